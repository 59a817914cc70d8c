/*
 * Editor for a single Variable. init keeps the result of cloneObject(variable) as the object to
 * edit and builds a form with the name, Input and External checkboxes, a value field and comments.
 * commit writes the form into that kept object, which getNewObject returns to the caller.
 */
package com.garrefen.ui.editor.other;

import com.garrefen.expression.ExNode;
import com.garrefen.object.Variable;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.HorizontalLayout;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class VariableDialog extends EditorDialog
{
    public static final String code_id =
        "$Id: VariableDialog.java,v 1.4 2008/11/05 21:57:15 devuser Exp $";

    /**
     * The object that commit writes into and getNewObject returns. It is transient, so it is not
     * serialized with the dialog.
     */
    transient Variable _variable;
    JTextField _name;
    ValueField _value;
    JTextArea _comments;
    LabeledCheckbox _input;
    LabeledCheckbox _external;

    public VariableDialog(JFrame owner, Module module, Variable variable) {
        super(owner, module, variable);
        init(variable);
    }

    public VariableDialog(JDialog owner, Module module, Variable variable) {
        super(owner, module, variable);
        init(variable);
    }

    private void init(Variable variable) {

        _variable = (Variable)cloneObject(variable);
        setTitle("Variable: " + _variable.getName());

        JPanel root = getMainPanel();
        FormPanel form = new FormPanel();
        root.add(form);

        // The name, the flags and the value are seeded from the passed variable, while the title
        // and the comments come from _variable.
        _name = new JTextField(variable.getName(), 40);

	JPanel b = new JPanel();
	b.setLayout(new HorizontalLayout(8));
	b.add(_name);
	_input = new LabeledCheckbox("Input", variable.isInput());
	b.add(_input);
	_external = new LabeledCheckbox("External", variable.isExternal());
	b.add(_external);

        form.add("Name", b);
        
        // The value field shows the initializer expression when there is one, otherwise the plain
        // value; commit splits the two apart again.
        Object value = variable.getInitializer();
        if (value == null)
            value = variable.getValue();
        _value = new ValueField(getModule(), "Value", value, null);
        form.add("Value", _value);

        _comments = new JTextArea();
        _comments.setText(_variable.getComments());
	_comments.setColumns(40);
	_comments.setRows(5);
        form.add("Comments", _comments);

        // Focus goes to the value's text field only when the edited variable already has a name.
        if (_variable.getName() != null)
            SwingUtil.requestFocus(this, _value.getTextField());

        pack();
    }

    public Object getNewObject() {
        return _variable;
    }

    /**
     * Copies every field into _variable. The value field's result chooses the mode: an ExNode
     * becomes the initializer and clears the plain value, and anything else, null included,
     * becomes the plain value and clears the initializer. At most one of the two is set
     * afterwards.
     */
    public void commit() throws ValidationException {
        _variable.setName(SwingUtil.getText(_name));
        _variable.setComments(SwingUtil.getText(_comments));
        _variable.setInput(_input.isSelected());
        _variable.setExternal(_external.isSelected());

        Object o = _value.getValue();
        if (o instanceof ExNode) {
            _variable.setInitializer((ExNode)o);
            _variable.setValue(null);
        } else {
            _variable.setInitializer(null);
            _variable.setValue(o);
        }
    }

}
