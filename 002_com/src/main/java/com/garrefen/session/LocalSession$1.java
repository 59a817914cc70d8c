/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garrefen.session;

class LocalSession$1 {
}
