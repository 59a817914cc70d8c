/*
 * Edits one WFProcess.ActionResult: its name, type, value or expression, target result name and
 * overwrite flag. init fills the fields from the result, and commit writes them onto the object
 * returned by cloneObject, which getNewObject hands back. The static helpers map stored type names
 * to display names and are also used by the results table.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.expression.ExNode;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.rule.ValueField;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ResultDialog extends WorkflowDialog 
{
    ////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////

    public static final String code_id = 
        "$Id: ResultDialog.java,v 1.4 2008/11/05 21:57:22 devuser Exp $";

    ////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ////////////////////////////////////////////////////////////////////////

    transient WFProcess.ActionResult _result;
    JTextField _name;
    JComboBox _type;
    ValueField _value;
    JTextField _targetResult;
    LabeledCheckbox _overwrite;
    JTextArea _comments;

    /**
     * TYPE_NAMES and DISPLAY_NAMES are parallel arrays: index i in one matches index i in the
     * other, and the combo box lists DISPLAY_NAMES in that order.
     */
    public static final String[] TYPE_NAMES = new String[] {
        "data",  //$NON-NLS-1$
        "message",  //$NON-NLS-1$
        "error"  //$NON-NLS-1$
    };

    public static final String[] DISPLAY_NAMES = new String[] {
        "Data",  //$NON-NLS-1$
        "Message",  //$NON-NLS-1$
        "Error",  //$NON-NLS-1$
    };

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////////////////////////////////////

    public ResultDialog(JFrame owner, WorkflowModule module, WFProcess.ActionResult result)
    {
        super(owner, module, result);
        init(result);
    }

    public ResultDialog(JDialog owner, WorkflowModule module, WFProcess.ActionResult result)
    {
        super(owner, module, result);
        init(result);
    }

    private void init(WFProcess.ActionResult result)
    {
        _result = (WFProcess.ActionResult)cloneObject(result);
        setTitle("Result: " + _result.getName());

        FormPanel form = new FormPanel();
        JPanel root = getMainPanel();
        root.add(form);

        _name = new JTextField(result.getName(), 40);
        form.add("Name", _name);

        Vector types = new Vector(Arrays.asList(DISPLAY_NAMES));
        String type = result.getType();
        // A null type is shown as data, and a type not in TYPE_NAMES falls back to index 0, so an
        // unknown stored type appears as Data.
        if (type == null) {
            type = "data";  //$NON-NLS-1$
        }
        int dispindex = indexOf(TYPE_NAMES, type);
        if (dispindex < 0) {
            dispindex = 0;
        }
        _type = new JComboBox(types);
        _type.setSelectedIndex(dispindex);
        form.add("Type", _type);

        // An expression takes precedence over a literal value when both are set.
        Object value = result.getExpression();
        if (value == null) {
            value = result.getValue();
        }
        _value = new ValueField(getModule(), "Value", value, null);
        form.add("Value", _value);

        JPanel b = new JPanel();
        b.setLayout(new LinearLayout(SwingConstants.HORIZONTAL, 4));

        _targetResult = new JTextField(result.getResultName(), 40);
        b.add(_targetResult);

        _overwrite = new LabeledCheckbox("Overwrite", result.isOverwrite());
        b.add(_overwrite);
        form.add("Target Result", b);

        pack();
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////

    public static String getDisplayName(String typeName) 
    {
        // Maps a stored type to its label: "message" gives "Message", null gives "Data", and an
        // unknown type such as "custom" is returned unchanged.
        String displayName = null;
        // A missing type is displayed as Data.
        if (typeName == null) {
            typeName = "data";  //$NON-NLS-1$
        }
        int index = indexOf(TYPE_NAMES, typeName);
        if (index >= 0) {
            displayName = DISPLAY_NAMES[index];
        }
        else {
            displayName = typeName;
        }
        return displayName;
    }

    /**
     * Linear search for the first element equal to s, skipping null elements. It returns -1 when
     * nothing matches; for example, indexOf(TYPE_NAMES, "error") is 2.
     */
    public static int indexOf(String[] array, String s) {
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if ((array[i] != null) && array[i].equals(s)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public Object getNewObject() {
        return _result;
    }

    public void commit() throws ValidationException 
    {
        _result.setName(SwingUtil.getText(_name));
        _result.setResultName(SwingUtil.getText(_targetResult));
        _result.setOverwrite(_overwrite.isSelected());

        // The combo index maps back to TYPE_NAMES by position; for example, index 1 stores
        // "message".
        int index = _type.getSelectedIndex();
        if (index < TYPE_NAMES.length) {
            _result.setType(TYPE_NAMES[index]);
        }
        else {
            _result.setType((String)_type.getSelectedItem());
        }

        // Exactly one of expression and value is kept: an ExNode becomes the expression and clears
        // the value, and anything else becomes the value and clears the expression.
        Object o = _value.getValue();
        if (o instanceof ExNode) {
            _result.setExpression((ExNode)o);
            _result.setValue(null);
        }
        else {
            _result.setExpression(null);
            _result.setValue(o);
        }
    }
}
