/*
 * Makes a component a drop target. The constructor attaches a DropTarget with this object as its
 * listener. Drag events are accepted while the proposed action overlaps _actions. On a drop, drop
 * picks a data flavor, reads the data, turns an InputStream into a String, hands the result to the
 * handler and reports completion. When _highlight is set, a green border marks the component on
 * entry, and it is removed on exit, on rejection and after a drop.
 */
package com.garrefen.ui.editor.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
* This is a wrapper for an AWT/Swing container component.  
* It makes the container component
* able to handler drop operations.  It serves as a dispatcher for
* the handlers of events via a special interface. 
*
* Create a Dropable to make a component able to handle drag-n-drop.
* Provide a Handler which will receive the drop callback.
* 
* When highlighting is enabled, the component has a border painted
* around it (GREEN) to indicate it is now a drop target.
*/
public class Dropable implements DropTargetListener {
	public static final String code_id = "$Id: Dropable.java,v 1.4 2008/11/05 21:57:19 devuser Exp $";

    public static interface Handler {
    	public void drop(DropTargetDropEvent e, Object data);
    }
    
    Component _component;
    Handler _handler;
    int _actions;
    boolean _highlight;
	boolean _trace;

    /**
     * The object must be both a Component and a Handler, or a ClassCastException is thrown.
     */
    public Dropable(Object o) {
    	this((Component) o, (Handler) o);
	}

    public Dropable(Component c, Handler handler) {
    	// Defaults to accepting both copy and move.
    	this(c, DnDConstants.ACTION_COPY_OR_MOVE, handler);
    }

    public Dropable(Component c, int actions, Handler handler) {
		_component = c;
		_actions = actions;
		_handler = handler;
		// The final true makes the target active at once. The DropTarget registers itself on the
		// component, so no reference is kept here.
		new DropTarget(c, actions, this, true);
    }   

	public void setTrace(boolean b) { _trace = b; }
    
    /**
     * Only JComponents get a border. When highlighting, the component must have a parent, since
     * getParent() is validated.
     */
    private void showBorder(boolean entered) {
		if (_highlight) {
		    if (_component instanceof JComponent) {
		    	JComponent jc = (JComponent) _component;
				if (entered) {
				    jc.setBorder(BorderFactory.createLineBorder(Color.green, 2));
				} else {
				    jc.setBorder(BorderFactory.createEmptyBorder());
				}
				// A border changes the component's insets, so the parent is laid out again before
				// the repaint.
				_component.getParent().validate();
				_component.repaint();
		    }
		}
    }
 
    /**
     * Every flavor passes, so isDragOk depends only on the action.
     */
    private boolean isFlavorSupported(DropTargetDragEvent e) {
    	return true;
    }
 
    /**
     * The first offered flavor wins. The string and plain-text checks are reached only when the
     * source lists no flavors at all.
     */
    private DataFlavor getDropFlavor(DropTargetDropEvent e) {
    	DataFlavor flavor = null;
    	DataFlavor[] flavors = e.getCurrentDataFlavors();
		
		if (flavors != null && flavors.length > 0) {
			flavor = flavors[0];			
	    } else if (e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
	    	flavor = DataFlavor.stringFlavor;
	    } else if (e.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
	    	flavor = DataFlavor.plainTextFlavor;
	    }
	    
	    if (_trace) println("Dropable.getDropFlavor: " + flavor);
	    return flavor;
    }
 
    private boolean isDragOk(DropTargetDragEvent e) {
    	boolean ok = false;
		if (isFlavorSupported(e)) {
	    	int action = e.getDropAction();
		    // For example, a proposed MOVE (2) against ACTION_COPY_OR_MOVE (3) gives 2, so the
		    // drag is accepted.
		    if ((action & _actions) != 0) ok = true;
		}
		if (_trace && !ok) println("Dropable.isDragOk: not ok");
		return ok;
    }
     
    public void dragEnter(DropTargetDragEvent e) {
		if (isDragOk(e)) {
		    showBorder(true);	    
		    // Accepts with the action the user proposed, not the full mask.
		    e.acceptDrag(e.getDropAction());
		} else {
		    e.rejectDrag();
		}
    }
 
    public void dragOver(DropTargetDragEvent e) {
		if (isDragOk(e)) {
		    e.acceptDrag(e.getDropAction());
		} else {
		    e.rejectDrag();
		}
    }
 
    public void dropActionChanged(DropTargetDragEvent e) {
		if (isDragOk(e)) {
			e.acceptDrag(e.getDropAction());
		} else {
			// The border is cleared when a change of action makes the drag invalid.
			showBorder(false);
		    e.rejectDrag();
		}
    }

	public void dragExit(DropTargetEvent e) {
		showBorder(false);
	}

	public void drop(DropTargetDropEvent e) {
		if (_trace) println("Dropable.drop: " + e);
    	DataFlavor flavor = getDropFlavor(e);
    	if (flavor == null) {
	    	e.rejectDrop();
    	} else {
	    	// This tests the source's allowed actions, not the proposed one, so a COPY|MOVE source
	    	// is accepted by a COPY-only target.
	    	int srcAction = e.getSourceActions();
    		if ((srcAction & _actions) == 0) {
			    e.rejectDrop();
    		} else {
	    		boolean complete = false;
	    		Object data = null;
	    		try {
					// acceptDrop must come before the transfer data is read. Any failure leaves
					// data null, which leads to dropComplete(false).
					e.acceptDrop(e.getDropAction());
					Transferable t = e.getTransferable();
					data = t.getTransferData(flavor);
				} catch (Throwable t) { }

				if (data != null) {
					Object drop = data;
					if (data instanceof InputStream) {
						// getString returns null on a read error, and that case also ends with
						// complete false.
						drop = getString((InputStream) data);
					}
				    if (drop != null) {
				    	if (_handler != null) {
							_handler.drop(e, drop);
				    	}
					    // The drop counts as complete even when no handler is set.
					    complete = true;
				    }
				}
				// This result is what the source sees as getDropSuccess, for example in
				// Dragable.dragDropEnd.
				e.dropComplete(complete);
	    	}
    	}

    	// Runs on every path, including rejected drops.
    	showBorder(false);
    }
    
    private String getString(InputStream is) {
    	String result = null;
    	InputStreamReader isr = null;
    	try {
    		// Java's "Unicode" charset reads UTF-16 using a byte-order mark. If that charset is
    		// missing, the platform default encoding is used.
    		isr = new InputStreamReader(is, "Unicode");
    	} catch (UnsupportedEncodingException e) {
    		isr = new InputStreamReader(is);
    	}
    	StringBuffer b = new StringBuffer();
    	try {
    		int ch;
    		while ((ch = isr.read()) >= 0) {
    			// Zero characters, such as NUL terminators, are dropped from the result.
    			if (ch > 0) {
    				b.append((char) ch);
    			}
    		}
    		result = b.toString();	    		
    	} catch (IOException ioe) {
    	} finally {
    		try {
    			// Closing the reader also closes the underlying stream.
    			isr.close();
    		} catch (IOException ioe) { }
    	}
    	return result;
    }
    
    public static void println(String msg) {
    System.out.println(msg);
    }
}
