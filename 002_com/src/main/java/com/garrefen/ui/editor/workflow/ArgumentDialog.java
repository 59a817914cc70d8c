/*
 * Edits a copy of a workflow argument through a name field and a single value field. The value
 * field starts with the argument's expression, or its from value shown as "$(name)", or its plain
 * value. Commit stores the field's result back as either an expression or a value.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.expression.ExNode;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ArgumentDialog extends WorkflowDialog {
    public static final String code_id = "$Id: ArgumentDialog.java,v 1.4 2008/11/05 21:57:22 devuser Exp $";
    transient WFProcess.Argument _argument;

    JTextField _name;
    ValueField _value;
    JTextArea _comments;


    public ArgumentDialog(JFrame owner, WorkflowModule module, WFProcess.Argument arg) {
        super(owner, module, arg);
        init(module, arg);
    }

    public ArgumentDialog(JDialog owner, WorkflowModule module, WFProcess.Argument arg) {
        super(owner, module, arg);
        init(module, arg);
    }

    private void init(Module module, WFProcess.Argument arg) {
        // Edits go to this clone, which getNewObject returns.
        _argument = (WFProcess.Argument) cloneObject(arg);
        setTitle("Argument: " + _argument.getName());

        FormPanel form = new FormPanel();
        JPanel root = getMainPanel();
        root.add(form);

        _name = new JTextField(arg.getName(), 40);
        form.add("Name", _name);

        // An expression takes precedence; otherwise a non-empty from value replaces the plain
        // value, so from "total" shows as "$(total)".
        Object value = arg.getExpression();
        if (value == null) {
            value = arg.getValue();
            String from = arg.getFrom();
            if (from != null && from.length() > 0)
                value = "$(" + from + ")";
        }

        _value = new ValueField(module, "Argument Value", value, null);
        form.add("Value", _value);

        // Only an argument that already has a name gets focus in its value field.
        if (arg.getName() != null) {
            SwingUtil.requestFocus(this, _value.getTextField());
        }

        pack();
    }

    public Object getNewObject() {
        return _argument;
    }

    public void commit() throws ValidationException {
        _argument.setName(SwingUtil.getText(_name));

        // Exactly one of expression and value is kept: an ExNode result clears the value, and
        // anything else clears the expression.
        Object o = _value.getValue();
        if (o instanceof ExNode) {
            _argument.setExpression((ExNode)o);
            _argument.setValue(null);
        }
        else {
            _argument.setValue(o);
            _argument.setExpression(null);
        }
    }
}
