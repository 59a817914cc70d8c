/*
 * Asks the user for one line of text, normally a password, through a small modal Swing dialog,
 * falling back to standard input when no display is available. The constructor builds, centers and
 * shows the dialog; because it is modal, the constructor returns only after the dialog is
 * disposed, when getResult holds the entered text or null. actionPerformed sets that result when
 * Enter is pressed in the field, and promptForPassword wraps whichever text it obtained in an
 * EncryptedData.
 */
package com.garrefen.session;

import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class Prompter extends JDialog implements ActionListener
{
    public static final String code_id = "$Id: Prompter.java,v 1.4 2009/03/06 20:15:16 jdoe Exp $";

    String _title;
    String _prompt;
    boolean _password;
    String _result;
    LabeledTextField _field;

    /**
     * Null when the dialog was closed without a non-empty entry.
     */
    public String getResult() { return _result; }

    public Prompter(String title, String prompt, boolean password)
    {
        this(title, prompt, password, 400, 80);
    }

    public Prompter(String title, String prompt, boolean password, int width, int height)
    {
        _title = title;
        _prompt = prompt;
        _password = password;
        initFrame(width, height);
    }

    private void initFrame(int width, int height)
    {
        try {
            // A failure to switch look and feel is printed and the current one is kept.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Closing the window disposes it, which ends the modal wait with the result still null.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        try {
            initComponents(width, height);
        } catch (Exception e) {
            // A failure while building the components is printed, and the dialog is still packed
            // and shown.
            e.printStackTrace();
        }  
        // pack resizes the dialog to its components' preferred sizes, replacing the size set in
        // initComponents.
        pack();
    
        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // Clamping keeps the offsets below from going negative; e.g. a 400 by 80 dialog on a 1920
        // by 1080 screen is placed at (760, 500).
        if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        setModal(true);
        // On a modal dialog show blocks until dispose, so all input handling happens before the
        // constructor returns.
        show();
    }

    private void initComponents(int width, int height)
    {
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());
        setSize(new Dimension(width, height));

        if (_title == null) {
            setTitle("Prompt");
        } else {
            setTitle(_title);
        }

        JPanel main = new JPanel();
        main.setLayout(new FlowLayout());
        contentPane.add(main, BorderLayout.CENTER);

        _field = new LabeledTextField(_prompt, null, 20, _password);
        _field.addActionListener(this);
        main.add(_field);
    }

    public static void main(String[] args)
    {
        // Console Test
        EncryptedData ep = promptForPassword();
        // Prints the decrypted text so the prompt can be checked by hand.
        println("Value entered was: " + ((ep == null) ? null : ep.decryptToString()));
        System.exit(0);
    }

    /** 
        Prompt for a password entry
    **/
    public static EncryptedData promptForPassword()
    {
        return promptForPassword(null, null);
    }

    public static EncryptedData promptForPassword(String title, String prompt)
    {
        EncryptedData ep = null;
        if (title == null) {
            title = "Password";
        }
        if (prompt == null) {
            prompt = "Enter Password";
        }
        try {
            // Graphical call
            Prompter p = new Prompter(title, prompt, true);
            String sp = p.getResult();
            if (sp != null) {
                ep = new EncryptedData(sp);
            }
        } catch (InternalError | HeadlessException ex) {
            // Console call
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Creating the dialog throws HeadlessException where no display exists, and this path
            // then reads one line with the typed text echoed. An IOException or end of input
            // leaves the result null.
            System.out.print(prompt + ": ");
            try {
                String line = in.readLine();            
                if (line != null) {
                    ep = new EncryptedData(line);
                }
            } catch (IOException ex2) { }
        }
        return ep;
    }

    public static void println(Object o)
    {
        Util.println(o);
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // The source is checked by identity against the field's own text component.
        if (_field.hasTextField(src)) {
            String value = _field.getText();
            // An empty entry is ignored and the dialog stays open until something is typed or it
            // is closed.
            if (value!=null && value.length()>0) {
                _result = value;
                dispose();
            }
        }
    }

    public static class LabeledTextField extends JPanel
    {
        JLabel _label;
        JTextField _text;

        public LabeledTextField(String label, String text, int columns, boolean password)
        {
            this.setLayout(new FlowLayout());

            _label = new JLabel(label);

            if (password) {
                // JPasswordField masks the typed characters, while getText still returns the plain
                // text.
                _text = new JPasswordField(text, columns);
            } else {
                _text = new JTextField(text, columns);
            }

            add(_label);
            add(_text);
        }

        public String getText() { return _text.getText(); }
        public void setText(String s) { _text.setText(s); }
        public void addActionListener(ActionListener l) { _text.addActionListener(l); }

        /**
         * Compares by reference, so only the exact text component created here matches.
         */
        public boolean hasTextField(Object t) { return (_text==t); }
    }

}
