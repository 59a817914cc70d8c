/*
 * Runs a two-page wizard dialog. The first page picks a workspace directory, and the second
 * collects editor and debugger connection settings plus user credentials. Each page is checked by
 * commitPage as the user leaves it: the directory page asks before accepting a non-empty folder,
 * and the login page validates required fields and can test connections through Lighthouse. The
 * final commit writes the login info into a Workspace on the chosen directory and saves it. The
 * debugger panel's enabled state follows whether the editor connection is direct; when the editor
 * uses SOAP, the debugger reuses the editor's settings.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Credentials;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.util.Field;
import com.garrefen.ui.editor.util.FieldContext;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.RadioButtons;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.UIPersistence;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.ui.editor.util.WizardDialog;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Wizard for configuring the location of a workspace and connection info.
 */
public class WorkspaceWizard extends WizardDialog
{
	public static final String code_id =
		"$Id: WorkspaceWizard.java,v 1.7 2008/11/05 21:57:06 devuser Exp $";
		
	/**
	 * Filled into the URL field whenever a panel is given null or local connection info, so the
	 * field never starts blank.
	 */
	private static final String DEFAULT_URL =
		"http://localhost:8080/idm/servlet/rpcrouter2";

	private transient UIPersistence _uiPersistence;

	private WorkspacePanel _workspacePanel;
	private LoginPanel _loginPanel;

	/** Panel for entering information for one connection (editor or debugger) */
	private static class ConnectionPanel extends JPanel
	{
		private transient Field _connectionType;
		private transient Field _url;
		private JCheckBox _testConnection;
		
		/**
		 * Holds the ChangeListeners notified by doStateChanged, in the order they were added.
		 */
		private List _listeners = new ArrayList();
		
		/**
		 * When false, the type radios stay disabled, and null or local connection info is shown as
		 * SOAP instead of direct.
		 */
		private boolean _allowDirect;
		
		public ConnectionPanel(FieldContext fieldContext, String title, boolean allowDirect)
		{
			_allowDirect = allowDirect;
			
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			JPanel subPanel = new JPanel(new SwingUtil.BoxGridBagLayout());
			
			RadioButtons buttons = new RadioButtons();
			buttons.setNames(Arrays.asList(new String[] {
					"UI_EDITOR_LOGIN_CONNECTION_DIRECT",
					"UI_EDITOR_LOGIN_CONNECTION_SOAP",
			}));
			// The radio button names follow a fixed order: index 0 means direct and index 1 means
			// SOAP, which isDirect and setDirect rely on.
			_connectionType = fieldContext.addField(subPanel, "UI_EDITOR_LOGIN_CONNECTION_TYPE", buttons);
			buttons.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					doStateChanged();
				}
			});
			buttons.setSelectedIndex(0);
			
			_url = fieldContext.addTextField(subPanel, "UI_EDITOR_LOGIN_CONNECTION_SOAP_URL");
			_url.setRequired(true);

			add(subPanel);
			
			_testConnection = new JCheckBox("UI_EDITOR_LOGIN_CONNECTION_TEST", true);
			_testConnection.setSelected(true);
			_testConnection.setAlignmentX(Component.CENTER_ALIGNMENT);
			add(_testConnection);
			_testConnection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					doStateChanged();
				}
			});
			
			setBorder(new TitledBorder(title));
			
			// For the debugger panel this switches from index 0 to SOAP. No listeners are
			// registered yet, so only the enabled state is refreshed.
			setDirect(allowDirect);
			
			// This is needed when setDirect found no change and so never called doStateChanged, as
			// happens for the editor panel.
			updateEnabledState();
		}
		
		public void addChangeListener(ChangeListener l)
		{
			_listeners.add(l);
		}
		
		@Override
		public void setEnabled(boolean b)
		{
			// The equality guard stops a loop. LoginPanel reacts to this panel's change events by
			// calling setEnabled on the debugger panel, so firing again on an unchanged value
			// would recurse.
			if (isEnabled() != b) {
				super.setEnabled(b);
				doStateChanged();
			}
		}
		
		public boolean isTestConnection()
		{
			return _testConnection.isSelected();
		}
		
		public boolean isDirect()
		{
			return _connectionType.getRadioButtons().getSelectedIndex() == 0;
		}
		
		public void setDirect(boolean direct)
		{
			if (isDirect() != direct) {
				_connectionType.getRadioButtons().setSelectedIndex(direct ? 0 : 1);
				doStateChanged();
			}
		}
		
		public String getSOAPURL()
		{
			return SwingUtil.getText(_url.getTextField());
		}
		
		public void setSOAPURL(String url)
		{
			_url.getTextField().setText(url);
		}
		
		public void setConnectionInfo(ConnectionInfo info)
		{
			// If direct is not allowed, null or local info becomes SOAP at DEFAULT_URL. Any other
			// info must be a SOAPConnectionInfo, or the cast below throws ClassCastException.
			if (info instanceof ConnectionInfo.LocalConnectionInfo || info == null) {
				setDirect(_allowDirect);
				setSOAPURL(DEFAULT_URL);
			}
			else {
				ConnectionInfo.SOAPConnectionInfo soap = (ConnectionInfo.SOAPConnectionInfo)info;
				setDirect(false);
				setSOAPURL(soap.getURL());
			}
		}
		
		public ConnectionInfo getConnectionInfo()
		{
			ConnectionInfo rv;
			if (isDirect()) {
				rv = new ConnectionInfo.LocalConnectionInfo();
			}
			else {
				rv = new ConnectionInfo.SOAPConnectionInfo(getSOAPURL());
			}
			return rv;
		}
		
		private void updateEnabledState()
		{
			// The URL is editable only for SOAP on an enabled panel, and the type can be changed
			// only where direct is allowed.
			_url.setEnabled(!isDirect() && isEnabled());
			_connectionType.setEnabled(_allowDirect && isEnabled());
			_testConnection.setEnabled(isEnabled());
		}
		
		private void doStateChanged()
		{
			updateEnabledState();
			
			// Enabled states are updated before listeners fire, so a listener that calls isDirect
			// or isEnabled sees the new state.
			SwingUtil.fireStateChanged(_listeners, new ChangeEvent(this));
		}
	}
	
	/** Panel with UI for entering user credentials */
	private static class CredentialsPanel extends JPanel
	{
		private transient Field _user;
		private transient Field _password;
		private JCheckBox _rememberPassword;

		public CredentialsPanel(FieldContext fieldContext)
		{
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			JPanel subPanel = new JPanel(new SwingUtil.BoxGridBagLayout());
			
			_user = fieldContext.addTextField(subPanel, "UI_EDITOR_LOGIN_CREDENTIALS_USER");
			
			_password = fieldContext.addTextField(subPanel, "UI_EDITOR_LOGIN_CREDENTIALS_PASSWORD", true);
			
			_user.setRequired(true);
			_password.setRequired(true);
			
			add(subPanel);
			
			_rememberPassword = new JCheckBox(
					"UI_EDITOR_LOGIN_CREDENTIALS_REMEMBER_PASSWORD", true);
			_rememberPassword.setAlignmentX(Component.CENTER_ALIGNMENT);
			add(_rememberPassword);
			
			setBorder(new TitledBorder("UI_EDITOR_LOGIN_CREDENTIALS_BORDER"));
		}
		
		private String getUser()
		{
			return SwingUtil.getText(_user.getTextField());
		}
		
		private void setUser(String user)
		{
			_user.getTextField().setText(user);
		}
		
		private EncryptedData getPassword()
		{
			String str = SwingUtil.getText(_password.getTextField());
			// A null text value gives a null password rather than an EncryptedData wrapping
			// nothing.
			return str == null ? null : new EncryptedData(str);
		}
		
		private void setPassword(EncryptedData data)
		{
			String str = null;
			
			if (data != null) {
				// The stored password is decrypted back to plain text so it can be shown in the
				// password field.
				str = data.decryptToString();
			}
			
			_password.getTextField().setText(str);
		}
		
		private boolean isRememberPassword()
		{
			return _rememberPassword.isSelected();
		}
		
		public Credentials getCredentials(boolean prunePassword)
		{
			Credentials creds = new Credentials();
			
			creds.setUser(getUser());
			// With prunePassword false the password is always included, which is needed for
			// connection tests. With true, it is kept only if "remember" is checked. For example,
			// getLoginInfo passes true, so an unchecked box yields credentials holding only the
			// user.
			if (!prunePassword || isRememberPassword()) {
				creds.setPassword(getPassword());
			}
			return creds;
		}
		
		public void setCredentials(Credentials creds)
		{
			// Null credentials clear both the user and password fields.
			setUser(creds == null ? null : creds.getUser());
			setPassword(creds == null ? null : creds.getPassword());
		}
	}

	/** Composite of panels for entering all login info for workspace */
	private static class LoginPanel extends JPanel
	{
		/**
		 * One context is shared by all three sub-panels, so a single validateFields call covers
		 * every required field on the page.
		 */
		private transient FieldContext _fieldContext = new FieldContext();
		
		private ConnectionPanel _editorConnectionPanel;
		private ConnectionPanel _debuggerConnectionPanel;
		private CredentialsPanel _credentialsPanel;
		
		public LoginPanel()
		{
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(new CompoundBorder(
					new TitledBorder("UI_EDITOR_LOGIN_BORDER"),
					new EmptyBorder(5, 5, 5, 5)));

			JTextArea label = new JTextArea(L10N.localize("UI_EDITOR_WORKSPACE_LOGIN_LABEL"), 3, 30);
			label.setEditable(false);
			label.setLineWrap(true);
			label.setWrapStyleWord(true);
			// The text area uses the panel's background so the read-only wrapped text looks like a
			// label.
			label.setBackground(getBackground());
			label.setMaximumSize(label.getPreferredSize());
			add(SwingUtil.createBoxAlignmentWrapper(label, 1, -1));

			add(Box.createVerticalStrut(20));
			
			_editorConnectionPanel = new ConnectionPanel(_fieldContext, "UI_EDITOR_CONNECTION_BORDER", true);
			add(SwingUtil.createBoxAlignmentWrapper(_editorConnectionPanel, 1, -1));
			add(Box.createVerticalStrut(10));
			
			_debuggerConnectionPanel = new ConnectionPanel(_fieldContext, "UI_DEBUGGER_CONNECTION_BORDER", false);
			add(SwingUtil.createBoxAlignmentWrapper(_debuggerConnectionPanel, 1, -1));
			
			add(Box.createVerticalStrut(10));

			_credentialsPanel = new CredentialsPanel(_fieldContext);
			add(SwingUtil.createBoxAlignmentWrapper(_credentialsPanel, 1, -1));

			add(Box.createVerticalStrut(20));
			add(Box.createGlue());
			
			JLabel required = new JLabel("UI_SWING_EDITFORM_JAVA_REQUIRED_FIELD_MSG");
			required.setForeground(Color.red);
			add(SwingUtil.createBoxAlignmentWrapper(required, 1, 0));
			
			_editorConnectionPanel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					doStateChanged(e);
				}
			});
			_debuggerConnectionPanel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					doStateChanged(e);
				}
			});
		}
		
		/**
		 * The event source is ignored. Whichever panel fired, the debugger panel is enabled
		 * exactly when the editor connection is direct.
		 */
		private void doStateChanged(ChangeEvent e)
		{
			_debuggerConnectionPanel.setEnabled(_editorConnectionPanel.isDirect());
		}
		
		public void commit() throws ValidationException
		{
			// Validation comes first, so a missing required field throws before any connection
			// test is attempted.
			_fieldContext.validateFields();
			
			Window owner = SwingUtil.getOwner(this);
			// Passing false keeps the password even when "remember" is unchecked, so the tests can
			// authenticate.
			Credentials creds = _credentialsPanel.getCredentials(false);
			
			try
			{
				// The editor connection is tested whenever its box is checked, whatever its
				// connection type.
				if (_editorConnectionPanel.isTestConnection()) {
					Lighthouse.testConnection(owner, creds, _editorConnectionPanel.getConnectionInfo());
				}
				
				// If editor connection is local, must test debugger connection too.
				if (_editorConnectionPanel.isDirect() && _debuggerConnectionPanel.isTestConnection()) {
					Lighthouse.testConnection(owner, creds, _debuggerConnectionPanel.getConnectionInfo());
				}
			}
			catch (GarrefenException e)
			{
				// A failed connection test reaches the wizard as a ValidationException, the same
				// way a field error does.
				throw new ValidationException(e);
			}
		}
		
		public LoginInfo getLoginInfo(boolean prunePassword)
		{
			LoginInfo rv = new LoginInfo();
			
			rv.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, _editorConnectionPanel.getConnectionInfo());
			
			// With a SOAP editor connection the debugger panel is disabled and ignored, and the
			// debugger entry gets a second copy of the editor's info.
			if (_editorConnectionPanel.isDirect()) {
				rv.setConnectionInfo(LoginInfo.ConnectionType.DEBUGGER, _debuggerConnectionPanel.getConnectionInfo());
			}
			else {
				rv.setConnectionInfo(LoginInfo.ConnectionType.DEBUGGER, _editorConnectionPanel.getConnectionInfo());
			}
			
			rv.setCredentials(_credentialsPanel.getCredentials(prunePassword));
			
			return rv;
		}
		
		public void setLoginInfo(LoginInfo loginInfo)
		{
			// A null loginInfo resets every panel to its defaults: direct where allowed,
			// DEFAULT_URL, and empty credentials.
			_editorConnectionPanel.setConnectionInfo(loginInfo == null ? null : loginInfo.getConnectionInfo(LoginInfo.ConnectionType.EDITOR));
			_debuggerConnectionPanel.setConnectionInfo(loginInfo == null ? null : loginInfo.getConnectionInfo(LoginInfo.ConnectionType.DEBUGGER));
			_credentialsPanel.setCredentials(loginInfo == null ? null : loginInfo.getCredentials());
		}
	}

	public WorkspaceWizard(UIPersistence uiPersistence)
	{
		init(uiPersistence);
	}
	
	public WorkspaceWizard(Dialog owner, UIPersistence uiPersistence)
	{
		super(owner);
		init(uiPersistence);
	}
	
	public WorkspaceWizard(Frame owner, UIPersistence uiPersistence)
	{
		super(owner);
		init(uiPersistence);
	}
	
	/**
	 * All three constructors share this setup. The login fields get their defaults before the
	 * pages are added in order, with workspace first and login second.
	 */
	private void init(UIPersistence uiPersistence)
	{
		_uiPersistence = uiPersistence;
		
		_workspacePanel = new WorkspacePanel(
				_uiPersistence,
				"UI_EDITOR_WORKSPACE_LOCATION_BORDER",
				"UI_EDITOR_WORKSPACE_LOCATION_LABEL",
				false);
		_loginPanel  = new LoginPanel();
		
		setLoginInfo(null);
		
		addPage(_workspacePanel);
		addPage(_loginPanel);
		
		setTitle("UI_EDITOR_WORKSPACE_WIZARD_TITLE");
	}

	@Override
	protected boolean commitPage() throws ValidationException
	{
		// The current page is identified by reference, so only the two pages added in init are
		// expected here.
		Component currentPage = getCurrentPageComponent();
		if (currentPage == _workspacePanel) {
			_workspacePanel.commit();
			File dir = _workspacePanel.getWorkspaceDirectory();
			// Returning false without an exception refuses the page change quietly when the user
			// declines the warning.
			if (!checkEmpty(dir)) {
				return false;
			}
		}
		else if (currentPage == _loginPanel) {
			_loginPanel.commit();
		}
		else {
			// This fails the commit if the current page is neither of the two pages built in init.
			throw new ValidationException("Missing case");
		}
		return true;
	}
	
	private boolean checkEmpty(File dir)
	{
		// A directory that does not exist is accepted as is. A null listFiles result counts as
		// non-empty and triggers the prompt. For example, a folder holding one file shows the
		// yes/no warning, and only YES returns true.
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null || files.length > 0) {
				int choice = SwingUtil.showOptionDialog(
						this,
						L10N.localize("UI_EDITOR_WORKSPACE_NOT_EMPTY_WARNING", dir.getAbsolutePath()),
						L10N.localize("UI_EDITOR_WORKSPACE_NOT_EMPTY_TITLE"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						null,
						null);
				return choice == JOptionPane.YES_OPTION;
			}		
		}
		return true;
	}
	
	public File getWorkspaceDirectory()
	{
		return _workspacePanel.getWorkspaceDirectory();
	}
	
	public void setWorkspaceDirectory(File dir)
	{
		_workspacePanel.setWorkspaceDirectory(dir);
	}
	
	public void setLoginInfo(LoginInfo info)
	{
		_loginPanel.setLoginInfo(info);
	}
	
	public LoginInfo getLoginInfo()
	{
		// The password is always pruned here, so a password the user chose not to remember is
		// never handed to callers or saved.
		return _loginPanel.getLoginInfo(true);
	}

	// ==================================================================
	// WizardDialog overrides
	// ==================================================================
	
	@Override
	public boolean commit() throws ValidationException
	{
		// The workspace is built on whatever directory the first page currently holds.
		Workspace ws = new Workspace(getWorkspaceDirectory());
		
		// The pruned login info is stored under the "LoginInfo" key.
		ws.putObject("LoginInfo", getLoginInfo());
		
		try {
			ws.save();
			return true;
		}
		catch (GarrefenException e)
		{
			// A failed save is surfaced as a ValidationException, the same as a page validation
			// error.
			throw new ValidationException(e);
		}
	}

    public void run()
    {
    	// Localization runs before pack so the packed size is computed from the text this call
    	// sets on the components.
    	L10N.localize(this);
        pack();
        SwingUtil.showWindow(this);
    }
}
