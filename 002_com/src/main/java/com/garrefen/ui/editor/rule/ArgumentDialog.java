/*
 * Edits one rule argument in a form with three fields: name, value and comments. init clones the
 * given object through the module and fills the fields from that copy. commit writes the field
 * text back into the same copy, and getNewObject returns it to the caller.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ArgumentDialog extends EditorDialog {

    public static final String code_id = "$Id: ArgumentDialog.java,v 1.4 2008/11/05 21:57:16 devuser Exp $";

    public ArgumentDialog(JFrame parent, Module module, Object object) {
        super(parent, module, object);
        init(module, object);
    }

    public ArgumentDialog(JDialog parent, Module module, Object object) {
        super(parent, module, object);
        init(module, object);
    }

    private void init(Module module, Object object) {

        // The cast needs the module to return a Rule.Argument; any other type throws
        // ClassCastException here, before any field is built.
        _arg = (Rule.Argument)module.cloneObject(object);

        // A null name gives the bare title "Argument:" rather than "Argument: null".
        if (_arg.getName() == null) 
            setTitle("Argument:");
        else
            setTitle("Argument: " + _arg.getName());

        JPanel root = getMainPanel();

        FormPanel form = new FormPanel();
        root.add(form);

        _name = new JTextField(40);
        _name.setText(_arg.getName());
        form.add("Name", _name);

        _value = new JTextField(40);
        // The value may be any object: it is shown through toString and left blank when null, but
        // commit stores it back as field text.
        Object o = _arg.getValue();
        if ( o != null )
            _value.setText(o.toString());
        form.add("Value", _value);

        _comments = new JTextArea(10, 40);
        _comments.setText(_arg.getComments());
        form.add("Comments", _comments);

        pack();
    }

    public Object getNewObject() {
        return _arg;
    }

    /**
     * Copies the fields in this order; a ValidationException from a later getText call leaves the
     * earlier fields already set on the argument.
     */
    public void commit() throws ValidationException {
        _arg.setName(SwingUtil.getText(_name));
        _arg.setComments(SwingUtil.getText(_comments));
        _arg.setValue(SwingUtil.getText(_value, false));
    }

    /**
     * Transient, so the edited argument is left out if the dialog is serialized.
     */
    transient Rule.Argument _arg;
    JTextField _name;
    JTextField _value;
    JTextArea _comments;
}
