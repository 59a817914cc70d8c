/*
 * Keeps at most one floating, non-modal workflow toolbox at a time, held in a static field.
 * showToolbox creates it on the first call, with the caller's window as owner, or just moves an
 * existing one to the caller's screen position. Closing the window clears the field, so the next
 * call builds a fresh toolbox.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A non-modal floating window that holds the workflow toolbox.
 */
public class ToolboxDialog extends JDialog {

    public static final String code_id =
	"$Id: ToolboxDialog.java,v 1.4 2008/11/05 21:57:22 builder Exp $";

    static ToolboxDialog _singleton;

    transient WorkflowModule _module;

    WorkflowToolbox _tools;

    public void println(Object o) {
	System.out.println(o);
    }

    //
    // Shows the single toolbox at the location of the given component,
    // creating it on first use.
    //
    public static void showToolbox(Component comp, WorkflowModule module) {

        Window owner = SwingUtil.getOwner(comp);

        // An existing toolbox is only moved; it is not shown again and keeps the module it was
        // built with.
        if (_singleton != null) {
	    _singleton.setLocation(comp.getLocationOnScreen());
        }
        else {
	    // The component's owner must be a JDialog or a JFrame, since any other owner is cast to
	    // JFrame.
	    if (owner instanceof JDialog) {
		_singleton = new ToolboxDialog((JDialog)owner, module);
	    } 
	    else {
		_singleton = new ToolboxDialog((JFrame)owner, module);
	    }
	    _singleton.setLocation(comp.getLocationOnScreen());
	    _singleton.show();
        }
    }

    public ToolboxDialog(JFrame owner, WorkflowModule module) {
        // false makes the dialog non-modal, so the editor stays usable while the toolbox is open.
        super(owner, false);
        init(module);
    }

    public ToolboxDialog(JDialog owner, WorkflowModule module) {
        super(owner, false);
        init(module);
    }

    private void init(WorkflowModule module) {

	setTitle("Workflow Toolbox");

	JPanel root = new JPanel();
	getContentPane().add(root, BorderLayout.CENTER);
	root.setLayout(new BorderLayout());

	_tools = new WorkflowToolbox(module);
        root.add(_tools, BorderLayout.CENTER);

	pack();
    }

    protected void processWindowEvent(WindowEvent e) {

	// The superclass handles the event first, and only then is the static reference dropped on
	// closing. The this == _singleton check stops a toolbox built directly through a constructor
	// from clearing the shared one.
	super.processWindowEvent(e);

	// forget the singleton once its window is being closed
 	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    if (this == _singleton) {
		_singleton = null;
	    }
	}
    }

}
