/*
 * Shows one non-modal "Form Toolbox" dialog that wraps a FormToolbox for a FormModule and is
 * shared through a static field. showToolbox either moves the existing dialog to the component's
 * screen position or builds a new one owned by the component's window. Both constructors register
 * the new dialog as the shared one, and closing it clears that field so the next call builds a
 * fresh dialog. An existing dialog is only moved, so it keeps the module it was built with.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ToolboxDialog extends JDialog {

	public void println (Object oo) {System.out.println(oo);}

	public static final String code_id = "$Id: ToolboxDialog.java,v 1.4 2008/11/05 21:57:04 devuser Exp $";
	
	static ToolboxDialog _singleton;

	transient FormModule _module;
	
	FormToolbox _tools;
	
	public static void showToolbox(Component comp, FormModule mod) {
		Window owner = SwingUtil.getOwner(comp);
		
		if (_singleton != null) {
			_singleton.setLocation(comp.getLocationOnScreen());
		}
		else {
			if (owner instanceof JDialog) {
				_singleton = new ToolboxDialog((JDialog)owner, mod);
			}
			else {
				// Any owner that is not a JDialog is cast to JFrame here.
				_singleton = new ToolboxDialog((JFrame)owner, mod);
			}
			_singleton.setLocation(comp.getLocationOnScreen());
			_singleton.show();
		}
	}
	
	public ToolboxDialog(JFrame owner, FormModule mod) {
		// Non-modal, so the owner window stays usable while the toolbox is open.
		super(owner, false);
		init(mod);
		_singleton = this;
	}
	
	public ToolboxDialog(JDialog owner, FormModule mod) {
		super(owner, false);
		init(mod);
		_singleton = this;
	}
	
	private void init(FormModule mod) {
		setTitle("Form Toolbox");
		JPanel root = new JPanel();
		getContentPane().add(root, BorderLayout.CENTER);
		root.setLayout(new BorderLayout());
		_tools = new FormToolbox(mod);
		root.add(_tools, BorderLayout.CENTER);
		pack();
	}
	
	protected void processWindowEvent(WindowEvent e) {
		// Normal close handling runs first. The shared field is cleared only when it still points
		// at this dialog, so closing an older dialog leaves the current one registered.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (this == _singleton) {
				_singleton = null;
			}
		}
	}
}
