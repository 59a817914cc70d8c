/*
 * Lays out a JLabel followed by a JTextField of the given column width, and passes text access and
 * action listeners through to the field.
 */
package com.garrefen.ui.editor.util;

import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LabeledText extends JPanel
{
    public static final String code_id = "$Id: LabeledText.java,v 1.2 2008/11/05 21:57:19 devuser Exp $";
 
    JLabel     _label;
    JTextField _text;
    
    public LabeledText(String label, String text, int columns)
    {
	setLayout(new LinearLayout(4));
	
	_label = new JLabel(label);
        _text  = new JTextField(text, columns);
        
        add(_label);
        add(_text);
    }
    
    /**
     * The listeners fire from the text field, which for a JTextField means when Enter is pressed.
     */
    public void addActionListener(ActionListener l)
    {
        _text.addActionListener(l);
    }
    
    public String getText()
    {
        return _text.getText();
    }
    
    public void setText(String text)
    {
        _text.setText(text);
    }
    
    public JTextField getTextField()
    {
        return _text;
    }
}
