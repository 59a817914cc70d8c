/*
 * Builds a form of three text fields (server, user, password) through one FieldContext, pre-filled
 * from the given ConnectionInfo and Credentials, with the server field shown read-only.
 * validateFields checks the fields held by that context, including the two marked required.
 * getCredentials reads the user and password fields back into a new Credentials object. The stored
 * password is decrypted into its field for display and wrapped again in EncryptedData on the way
 * out.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.ui.editor.util.Field;
import com.garrefen.ui.editor.util.FieldContext;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.EncryptedData;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SessionPanel
        extends JPanel
{
    public static final String code_id = "$Id: SessionPanel.java,v 1.8 2008/11/05 21:57:12 devuser Exp $";

    /**
     * Every field added below is registered here, so validateFields can check them all in one
     * call.
     */
    private transient FieldContext _fieldContext;
    private transient Field _sessionConnection;
    private transient Field _sessionUser;
    private transient Field _sessionPassword;

    public SessionPanel(GridBagLayout layout, 
                        Credentials login,
                        ConnectionInfo conn,
                        boolean border,
                        boolean padTop)
    {
        super(layout);
        _fieldContext = new FieldContext();
        if ( border )
            setBorder(new TitledBorder("UI_DEBUG_DIALOG_SESSION"));
        if (padTop)
        {
            // When padTop is set, a blank label row comes before the server field and pushes the
            // three fields down one row.
            _fieldContext.addField(this, " ", new JLabel(" "));
        }
        _sessionConnection = _fieldContext.addTextField(this, "UI_DEBUG_DIALOG_SESSION_SERVER");
        _sessionUser = _fieldContext.addTextField(this, "UI_DEBUG_DIALOG_SESSION_USER");
        _sessionPassword = _fieldContext.addTextField(this, "UI_DEBUG_DIALOG_SESSION_PASSWORD", true);

        // Connection is not allowed to be changed here.
        _sessionConnection.getTextField().setText(conn.toString());
        _sessionConnection.setEnabled(false);
        _sessionUser.getTextField().setText(login.getUser());
        // With no stored password the password field is left empty rather than calling
        // decryptToString on null.
        if ( login.getPassword() != null )
            _sessionPassword.getTextField().setText(login.getPassword().decryptToString());

        _sessionUser.setRequired(true);
        _sessionPassword.setRequired(true);
    }

    public void validateFields()
        throws ValidationException
    {
        _fieldContext.validateFields();
    }

    public Credentials getCredentials()
    {
        // Fresh Credentials are built from whatever the user and password fields hold now, so
        // edits made since construction are picked up; the connection is not part of the result.
        Credentials rv =
            new Credentials(
                SwingUtil.getText(_sessionUser.getTextField()),
                new EncryptedData(SwingUtil.getText(_sessionPassword.getTextField())));

        return rv;
    }

}
