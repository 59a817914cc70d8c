package com.garrefen.ui.editor.rule;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class RuleReferenceEditor$1 {}
