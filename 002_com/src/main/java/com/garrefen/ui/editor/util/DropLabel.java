package com.garrefen.ui.editor.util;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JLabel;

/**
 * This is a dropable label.
 * 
 * This demonstrates a simple handler of the drop event - it
 * will receive calls to the drop() method to process
 * the data which is dropped.
 */
public class DropLabel extends JLabel implements Dropable.Handler {
	public static final String code_id = "$Id: DropLabel.java,v 1.3 2009/03/06 20:16:07 devuser Exp $";

	public DropLabel(String s) {
		this(s, DnDConstants.ACTION_COPY);
	}

	public DropLabel(String s, int actions) {
		setText(s);		
		// Defaults to COPY. actions limits which drags this label accepts.
		new Dropable(this, actions, this);
	}

	/**
	 * Shows the dropped value's text; null clears the label.
	 */
	public void drop(DropTargetDropEvent e, Object data) {
		if (data == null) {
			setText("");
		} else {
			setText(data.toString());
		}
	}
}
