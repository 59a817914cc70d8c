/*
 * Shows a login dialog built around a SessionPanel, with Login and Cancel buttons. Login validates
 * the panel's fields and closes only when validation passes; otherwise it shows the error and
 * stays open. Cancel records the cancellation and closes. After the dialog returns, callers check
 * isCanceled and then read the credentials the panel collected.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LoginPrompt extends JDialog implements ActionListener {

    public static final String code_id = "$Id: LoginPrompt.java,v 1.11 2009/03/06 20:16:03 devuser Exp $";

    public static final String TITLE = "Login";

    JPanel _root;
    JButton _login;
    JButton _cancel;
    
    /**
     * If the user clicked 'Cancel'
     */
    boolean _canceled;
    SessionPanel _sessionPanel;

    /**
     * The null JFrame goes to the constructor that always asks for modality, so this dialog has no
     * owner but is still modal.
     */
    public LoginPrompt(Credentials login, ConnectionInfo conn) {
        this((JFrame)null, login, conn);
    }

    /**
     * With a dialog owner, the prompt is modal only when that owner is non-null.
     */
    public LoginPrompt(JDialog parent, Credentials login, ConnectionInfo conn) {
        super(parent, TITLE, parent != null);
        init(login, conn);
    }

    public LoginPrompt(JFrame parent, Credentials login, ConnectionInfo conn) {
        super(parent, TITLE, true);
        init(login, conn);
    }

    public void init(Credentials login, ConnectionInfo conn) {
        _root = new JPanel();
        _root.setLayout(new BorderLayout());
        getContentPane().add(_root, null);

        _sessionPanel = new SessionPanel(new GridBagLayout(), login, conn, false, true);
        _root.add(_sessionPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        _root.add(buttons, BorderLayout.SOUTH);

        _login = new JButton("Login");
        _login.addActionListener(this);
        buttons.add(_login);

        _cancel = new JButton("Cancel");
        _cancel.addActionListener(this);
        _cancel.setMnemonic(KeyEvent.VK_ESCAPE);
        buttons.add(_cancel);

        // Pressing Enter triggers Login through the default button.
        getRootPane().setDefaultButton(_login);

        L10N.localize(this);
        // pack runs after L10N.localize, so the size it computes includes any text that
        // localization changed.
        pack();

        // Set location of dialog to be centered.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so clamping it changes only the position math and not the
        // dialog. Example: on a 1280x800 screen a 400x300 dialog is placed at (440, 250). A dialog
        // taller than the screen gets y = 0.
        Dimension frameSize = getSize();
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * A failed validation leaves _canceled false and the dialog open. A successful Login also
     * leaves _canceled false.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == _login) {
            try {
                _sessionPanel.validateFields();
            	dispose();
            } catch (ValidationException ex) {
                ex.display(this);
            }
        } else
        if (src == _cancel) {
            _canceled = true;
            dispose();
        }
    }

    /**
     * True only after Cancel was pressed; closing the dialog any other way leaves it false.
     */
    public boolean isCanceled() { return _canceled; }

    public Credentials getCredentials() { return _sessionPanel.getCredentials(); }
}
