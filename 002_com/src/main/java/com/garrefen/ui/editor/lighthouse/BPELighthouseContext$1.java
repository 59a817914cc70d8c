/*
 * Empty class in this package, with no fields or methods.
 */
package com.garrefen.ui.editor.lighthouse;

class BPELighthouseContext$1 {}
