/*
 * Modal dialog with one labelled text field; show blocks until the dialog closes, after which
 * getValue returns the text, or null if the dialog was cancelled.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.ui.editor.util.LinearLayout;
import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.ui.editor.util.SwingUtil;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that prompts for a single string.
 */
public class StringDialog extends SimpleDialog {

    public static final String code_id = "$Id: StringDialog.java,v 1.3 2009/03/06 20:16:47 dev0001 Exp $";

    JTextField _text;

    public StringDialog(JFrame owner, String title, String prompt, String value) {
        super(owner);
        init(title, prompt, value);
    }

    public StringDialog(JDialog owner, String title, String prompt, String value) {
        super(owner);
        init(title, prompt, value);
    }
    
    private void init(String title, String prompt, String value) {

        // Because the dialog is modal, show() returns only after it closes, so callers can read
        // getValue straight after it.
        setModal(true);
        setTitle(title);

        JPanel main = getMainPanel();
        main.setLayout(new LinearLayout(2));

        main.add(new JLabel(prompt));

        _text = new JTextField(40);
        // A null initial value leaves the field empty.
        _text.setText(value);
        main.add(_text);

        pack();
    }

    public String getValue() {
        String value = null;
        if (!isCanceled()) {
            // The text is read only when the dialog was not cancelled.
            value = SwingUtil.getText(_text);
        }
        return value;
    }

} // class StringDialog
