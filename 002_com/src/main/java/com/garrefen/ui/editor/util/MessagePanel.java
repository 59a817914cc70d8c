/*
 * Shows a scrollable list of message rows, each an icon button followed by text. A click on a
 * row's button passes that row's attached object to locateMessageObject, and a count of rows is
 * kept until clear.
 */
package com.garrefen.ui.editor.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Simple panel that can be used to show messages, supporting pictures.
 */
public class MessagePanel extends JScrollPane
    implements ActionListener
{
    /** The CVS Id**/
    public static final String code_id = "$Id: MessagePanel.java,v 1.3 2009/03/06 20:16:45 devuser Exp $"; 

    private static class MessageButton extends SmallButton
    {
        /**
         * The object handed to locateMessageObject when this button is clicked; when null, a click
         * does nothing.
         */
        Object _obj;

        public MessageButton(Icon icon, Object obj)
        {
            super(icon);
            _obj = obj;
        }

        public Object getObject()
        {
            return _obj;
        }
    }

    private JPanel _main;
    private int    _messageCount;

    public MessagePanel()
    {
        _main = new JPanel();
        // Rows stack top to bottom in the order added, two pixels apart.
        _main.setLayout(new LinearLayout(LinearLayout.VERTICAL, 2));
        setViewportView(_main);
    }

    public void clear()
    {
        _main.removeAll();
        _messageCount = 0;
    }

    private void addMessage(Icon icon, Object obj, String text)
    {
        JPanel p = new JPanel();
        // Each row runs left to right, with the button and then the text eight pixels apart.
        p.setLayout(new LinearLayout(8));
        MessageButton b = new MessageButton(icon, obj);
        b.addActionListener(this);
        p.add(b);
        if (text != null)
        {
            // Text with no newline gets a single label. Otherwise each line gets its own label in
            // a column, and StringTokenizer skips empty tokens, so "a\n\nb" yields two labels.
            if (text.indexOf("\n") == -1)
                p.add(new JLabel(text));
            else
            {
                JPanel mp = new JPanel();
                mp.setLayout(new LinearLayout(LinearLayout.VERTICAL, 2));
                StringTokenizer toks = new StringTokenizer(text, "\n");
                while (toks.hasMoreTokens())
                    mp.add(new JLabel(toks.nextToken()));
                p.add(mp);
            }
        }
        _main.add(p);
        // Rows with null text, which show only a button, are counted too.
        _messageCount++;
    }

    public void addMessage(String text, Object obj)
    {
        addMessage(Icons.getIcon(Icons.YELLOW_BUTTON), obj, text);
    }

    public void addWarning(String text, Object obj)
    {
        addMessage(Icons.getIcon(Icons.YELLOW_BUTTON), obj, text);
    }

    public void addError(String text, Object obj)
    {
        addMessage(Icons.getIcon(Icons.RED_BUTTON), obj, text);
    }

    public int getMessageCount()
    {
        return _messageCount;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof MessageButton)
        {
            MessageButton b = (MessageButton)e.getSource();
            Object obj = b.getObject();
            if (obj != null)
                locateMessageObject(obj);
        }
    }

    /**
     * Receives the non-null object of a clicked message. It does nothing here, so a subclass must
     * override it to react.
     */
    public void locateMessageObject(Object obj)
    {
    }
}
