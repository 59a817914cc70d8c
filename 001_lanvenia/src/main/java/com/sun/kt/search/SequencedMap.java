package com.sun.kt.search;

import java.util.LinkedHashMap;

/**
 * A document map that keeps its fields in the order they were put.
 */
public class SequencedMap extends LinkedHashMap {}
