/*
 * An empty class that holds only a version identifier string.
 */
package com.garrefen.ui.editor.framework;

public class SelectionEvent {
	public static final String code_id = "$Id: SelectionEvent.java,v 1.3 2009/03/06 20:16:02 devuser Exp $";
}
