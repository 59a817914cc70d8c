package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.util.ObjectDialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

/** A dialog which edits an object on behalf of a module.  Basically a
 *  wrapper for ObjectDialog specific to an editor.
 */
public abstract class EditorDialog extends ObjectDialog {
	
	public static final String code_id = "$Id: EditorDialog.java,v 1.5 2008/11/05 21:57:06 devuser Exp $";
	
	Module _module;
 
	/**
	 * Use this constructor if the parent is a JFrame.
	 * 
	 * @param parent
	 * @param module
	 * @param obj the object to be edited
	 */
	public EditorDialog(JFrame parent, Module module, Object obj) {
		super(parent, obj);
		_module = module;
	}
	
	/**
	 * Use this constructor if the parent is a JDialog.
	 * 
	 * @param parent
	 * @param module
	 * @param obj the object to be edited
	 */
	public EditorDialog(JDialog parent, Module module, Object obj) {
		super(parent, obj);
		_module = module;
	}
	
	public Module getModule() { return _module; }
	
	/**
	 * Delegates to the module's environment, so it needs a module whose getEnvironment is already
	 * set.
	 */
	public Object cloneObject(Object obj) {
		Module m = getModule();
		Environment e = m.getEnvironment();
		return e.cloneObject(obj);
	}
	
}
