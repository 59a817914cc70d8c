/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garrefen.object;

class Type$1 {}
