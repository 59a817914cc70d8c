/*
 * Public alias of the retrieval highlighter interface, adding no methods.
 */
package com.sun.kt.search;

public interface PassageHighlighter extends lanvenia.retrieval.PassageHighlighter {}
