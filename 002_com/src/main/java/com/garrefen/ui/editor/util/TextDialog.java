/*
 * Modal one-line editor that shows the given text in a 20-column field. Pressing Enter stores the
 * field's text and closes the dialog, so getText returns the edited text, or the original text if
 * the dialog was closed any other way.
 */
package com.garrefen.ui.editor.util;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextDialog extends JDialog implements ActionListener
{
    public static final String code_id =
        "$Id: TextDialog.java,v 1.2 2008/11/05 21:57:19 jdoe Exp $";

    /**
     * Starts as the initial text and changes only when the field fires its action.
     */
    String _value;
    JTextField _text;

    public TextDialog(JFrame owner, String text)
    {
        super(owner, true);
        init(text);
    }

    public TextDialog(JDialog owner, String text)
    {
        super(owner, true);
        init(text);
    }

    private void init(String text)
    {
        _value = text;
        setResizable(false);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        getContentPane().add(panel, null);

        _text = new JTextField(text, 20);
        _text.addActionListener(this);
        panel.add(_text);

        pack();
    }

    /**
     * A JTextField fires this when the user presses Enter in it.
     */
    public void actionPerformed(ActionEvent e)
    {
        _value = _text.getText();
        dispose();
    }

    public String getText()
    {
        return _value;
    }
}
