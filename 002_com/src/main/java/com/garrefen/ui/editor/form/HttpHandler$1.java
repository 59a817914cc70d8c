/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.garrefen.ui.editor.form;

class HttpHandler$1 {}
