/*
 * Makes a component a drag source. The constructor registers a gesture recognizer on the
 * component. When a gesture fires, dragGestureRecognized takes the fixed data, or else asks the
 * handler. It wraps a String in StringSelection and any other object in TransferableObject, then
 * starts the drag. dragEnter and dropActionChanged set the cursor through getCursor, and
 * dragDropEnd passes only successful moves on to the handler.
 */
package com.garrefen.ui.editor.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;

/**
 * This is a wrapper for any lightweight AWT/Swing component.  It 
 * implements basic Drag-n-Drop functionality.  This is an event dispatcher
 * - forwarding appropriate events to a handler. 
 * 
 * In order to implement a drag-able component, create a Dragable 
 * and provide a handler.  The handler will receive calls
 * to the drag functions, such as getDragableObject().
 * 
 */
public class Dragable
					implements DragGestureListener, DragSourceListener
{
	public static final String code_id = "$Id: Dragable.java,v 1.4 2008/11/05 21:57:19 devuser Exp $";

	public static interface Handler {
		public Object getDragableObject(DragGestureEvent e);		
		public void dragDropEnd(DragSourceDropEvent e);
	}
	
	Component _component;
	Handler _handler;
	DragSource _dragSource;
	Object _data;
	Cursor _cursor;
	boolean _trace;
	/**
	 * Bitmask of DnDConstants actions this source allows.
	 */
	private int _actions;
	
	/**
	 * The object must be both a Component and a Handler, or a ClassCastException is thrown.
	 */
	public Dragable(Object o) {
		this((Component) o, (Handler) o);
	}

	public Dragable(Component c, Handler handler) {
		this(c, null, handler);
	}

	/**
	 * These constructors default to move only.
	 */
	public Dragable(Component c, String data, Handler handler) {
		this(c, data, DnDConstants.ACTION_MOVE, handler);
	}
	
	public Dragable(Component c, Object data, int actions, Handler handler) {
		_actions = actions;
		_data = data;
		_handler = handler;

		_dragSource = DragSource.getDefaultDragSource();
		// The recognizer fires only for gestures whose action is in the same mask.
		_dragSource.createDefaultDragGestureRecognizer(c, _actions, this);		
	}
		
	public void setTrace(boolean b) { _trace = b; }
	
	public void dragGestureRecognized(DragGestureEvent e) {
		if (_trace) println("Dragable.dragGestureRecognized");
		int action = e.getDragAction();
		// Bits must overlap: a COPY gesture (1) against a MOVE-only mask (2) gives 0, so no drag
		// starts.
		if ((action & _actions) != 0) {
			Object o = _data;
			// Fixed data takes priority, so the handler is consulted only when no data was given.
			if (o == null && _handler != null) {
				o = _handler.getDragableObject(e);
			}
			// A null result means no drag starts.
			if (o != null) {
				Transferable trans;
				if (o instanceof String) {
					trans = new StringSelection((String) o);
				} else {
					TransferableObject to = new TransferableObject(o);
					to.setTrace(_trace);
					trans = to;
				}

				if (_trace) println("Dragable: Transferable " + trans);			
				
				try {
					// The drag starts with the no-drop cursor because no target has been entered
					// yet. An InvalidDnDOperationException is swallowed, so the gesture simply
					// does nothing.
					e.startDrag(getCursor(action, false), trans, this);
				} catch (InvalidDnDOperationException idoe) {
				}
			}
		}
	}
	
	public static void println(String msg) {
	System.out.println(msg);
	}
	
	/**
	 * Anything other than exactly MOVE or LINK, including COPY|MOVE, gets the copy cursors.
	 */
	private Cursor getCursor(int action, boolean dropable) {
		Cursor c;
		if (action == DnDConstants.ACTION_MOVE) {
			if (dropable) {
				c = DragSource.DefaultMoveDrop;
			} else {
				c = DragSource.DefaultMoveNoDrop;
			}
		} else if (action == DnDConstants.ACTION_LINK) {
			if (dropable) {
				c = DragSource.DefaultLinkDrop;
			} else {
				c = DragSource.DefaultLinkNoDrop;
			}
		} else {
			if (dropable) {
				c = DragSource.DefaultCopyDrop;
			} else {
				c = DragSource.DefaultCopyNoDrop;
			}
		}
		return c;
	}

	public void dragDropEnd(DragSourceDropEvent e) {
		// Copy drops and failed drops never reach the handler.
		if (e.getDropSuccess() &&
			e.getDropAction() == DnDConstants.ACTION_MOVE)
		{
			if (_handler != null) {
				_handler.dragDropEnd(e);
			}			
		}
	}

	public void dragEnter(DragSourceDragEvent e) {
		DragSourceContext context = e.getDragSourceContext();
		int action = e.getDropAction();

		// For example, a target proposing MOVE while _actions is COPY shows the move no-drop
		// cursor.
		if ((action & _actions) != 0) {
			context.setCursor(getCursor(action, true));
		} else {
			context.setCursor(getCursor(action, false));			
		}		
	}

	public void dragOver(DragSourceDragEvent e) { 	}
	
	public void dragExit(DragSourceEvent e) {	}

	public void dropActionChanged(DragSourceDragEvent e) {
		DragSourceContext context = e.getDragSourceContext();
		int action = e.getDropAction();
		// After the user changes the action, this always shows the no-drop variant, whatever
		// _actions allows.
		context.setCursor(getCursor(action, false));
	}	
	
}
