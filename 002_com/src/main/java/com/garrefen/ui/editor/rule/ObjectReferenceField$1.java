/*
 * Declares an empty package-private class that has no members and no behavior.
 */
package com.garrefen.ui.editor.rule;

class ObjectReferenceField$1 {

}
