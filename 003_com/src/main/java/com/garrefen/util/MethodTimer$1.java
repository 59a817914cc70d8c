/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garrefen.util;

class MethodTimer$1 {}
