/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garrefen.ui.editor.jdic;

class JDICWebBrowser$1 {
}
