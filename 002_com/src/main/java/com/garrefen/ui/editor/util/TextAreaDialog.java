/*
 * Shows a string in a scrollable JTextArea placed in the centre of SimpleDialog's main panel, and
 * reads the current text back through SwingUtil.
 */
package com.garrefen.ui.editor.util;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextAreaDialog extends SimpleDialog 
{
    public static final String code_id =
        "$Id: TextAreaDialog.java,v 1.2 2008/11/05 21:57:19 jdoe Exp $";

    JTextArea _text;

    public TextAreaDialog(JFrame owner, String text)
    {
        super(owner);
        init(text);
    }

    public TextAreaDialog(JDialog owner, String text)
    {
        super(owner);
        init(text);
    }

    /**
     * pack sizes the dialog to the text area's preferred size, which follows the length and number
     * of lines of the given text.
     */
    private void init(String text)
    {
        JPanel panel = getMainPanel();

        _text = new JTextArea(text);
        panel.add(new JScrollPane(_text), BorderLayout.CENTER);

        pack();
    }

    /**
     * Setting the main panel's preferred size and packing again replaces the size that init chose
     * from the text.
     */
    public void setInitialSize(int width, int height)
    {
        JPanel panel = getMainPanel();
        panel.setPreferredSize(new Dimension(width, height));
        pack();
    }

    public void setEditable(boolean editable)
    {
        _text.setEditable(editable);
    }

    public String getText()
    {
        return SwingUtil.getText(_text);
    }
}
