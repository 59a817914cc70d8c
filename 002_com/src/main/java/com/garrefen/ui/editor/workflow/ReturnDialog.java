/*
 * Edits one workflow Return in a form dialog with To text plus an Append checkbox, From text, and
 * a value field limited to expressions. Construction clones the Return and builds the fields.
 * Commit copies the field values onto the clone, and getNewObject hands that clone back, so the
 * Return passed in is not changed by this dialog.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ReturnDialog extends WorkflowDialog {

    public static final String code_id =
	"$Id: ReturnDialog.java,v 1.4 2008/11/05 21:57:22 builder Exp $";

    transient WFProcess.Return _return; // a clone of the object being edited

    JTextField _from;
    JTextField _to;
    LabeledCheckbox _append;
    ValueField _value;
    JTextArea _comments;

    public ReturnDialog(JFrame owner, WorkflowModule module,
			WFProcess.Return ret) {
        super(owner, module, ret);
        init(module, ret);
    }

    public ReturnDialog(JDialog owner, WorkflowModule module,
                        WFProcess.Return ret) {
        super(owner, module, ret);
        init(module, ret);
    }

    /**
     * Both constructors call this once the superclass is built, so cloneObject and getMainPanel
     * are usable. The clone has to be stored before the title and value field are set up, because
     * both read from it.
     */
    private void init(Module module, WFProcess.Return ret) {

        // must use a clone of the original object for undo
        _return = (WFProcess.Return)cloneObject(ret);

        // set the title
        setTitle("Return: " + _return.getTo());

        FormPanel form = new FormPanel();
        JPanel root = getMainPanel();
        root.add(form);

        // to field with append checkbox
        JPanel b = new JPanel();
        b.setLayout(new LinearLayout(LinearLayout.HORIZONTAL, 4));
        _to = new JTextField(ret.getTo(), 40);
        b.add(_to);
        _append = new LabeledCheckbox("Append", ret.isAppend());
        b.add(_append);
        form.add("To", b);

        // from field
        _from = new JTextField(ret.getFrom(), 40);
        form.add("From", _from);

        // Only the "Expression" value type is offered to the value field, so a Return's value can
        // only be entered as an expression.
        List vtypes = new ArrayList();
        vtypes.add("Expression");
        _value = new ValueField(module, "Value",
                                _return.getExpression(), vtypes);
        form.add("Value", _value);

        pack();
    }

    public Object getNewObject() {
        return _return;
    }

    /**
     * Writes all four inputs onto the clone in order. If a ValidationException is raised partway,
     * it goes to the caller, and any setters that already ran stay applied to the clone.
     */
    public void commit() throws ValidationException {
        // modify the clone, not the original
        _return.setFrom(SwingUtil.getText(_from));
        _return.setTo(SwingUtil.getText(_to));
        _return.setAppend(_append.isSelected());
	_return.setExpression(_value.getExpression());
    }

}
