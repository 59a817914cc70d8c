/*
 * Shows the editor options as a form dialog. init loads the options object from Options, reads the
 * form definition from a resource next to this class, binds both to the dialog and sizes the
 * window. commit writes the edited model back through Options.saveOptions.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.Registry;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.ui.editor.xmlform.FormDialog;
import com.garrefen.util.GarrefenException;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class OptionsDialog extends FormDialog {
	public OptionsDialog(JFrame owner) throws GarrefenException {
		super(owner);
		init();
	}
	
	public OptionsDialog(JDialog owner) throws GarrefenException {
		super(owner);
		init();
	}
	
	static public final String code_id = "$Id: OptionsDialog.java,v 1.4 2008/11/05 21:57:06 devuser Exp $";
	
	GenericObject _options;
	
	transient Form _form;
	
	private void init() throws GarrefenException {
		this.setTitle("Editor Options");
		_options = Options.getOptions();
		_form = (Form)Registry.read(OptionsDialog.class, "editorOptionsForm.xml");
		setModel(_options);
		setForm(_form);
		pack();
	}
	
	@Override
	public void commit() throws ValidationException {
		GenericObject o = getModel();
		try {
			Options.saveOptions(o);
		} catch (GarrefenException e) {
			// commit may only throw ValidationException, so the checked save error is wrapped in
			// one.
			throw new ValidationException(e);
		}
	}	
}
