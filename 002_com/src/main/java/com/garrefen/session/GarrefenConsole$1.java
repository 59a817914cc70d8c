/*
 * Declares an empty, package-private class with no fields or methods.
 */
package com.garrefen.session;

class GarrefenConsole$1 {}
