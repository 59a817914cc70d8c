package com.garrefen.ui.editor.other;

import com.garrefen.object.EmailTemplate;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.lighthouse.RepositoryPanel;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * <p>A dialog for editing email template objects. Has a tabbed pane
 * with a regular editor tab, a repository tab, and an XML tab.</p>
 * @see EmailModule
 */
public class EmailDialog extends EditorDialog implements XmlObjectTab.Source {

	// For identifying this class in a binary executable.
	public static final String code_id = "$Id: EmailDialog.java,v 1.5 2008/11/05 21:57:15 devuser Exp $";
	
	/** The email template being edited. */
	transient EmailTemplate _template;	
	
	/** The tabbed pane that holds the various tabs. */
	JTabbedPane _tabs;

	/** The main panel for editing the email template. */
	EmailPanel _panel;
	
	/** The XML tab. */
	XmlObjectTab _xml;
	
	/** The tab for the repository panel. */
	RepositoryPanel _repo;

	/** Create an instance of EmailDialog owned by the specified JFrame. */
	public EmailDialog(JFrame owner, EmailModule module, Object obj) {
		super(owner, module, obj);
		init(module, obj);
	}
	
	/** Create an instance of EmailDialog owned by the specified JDialog. */
	public EmailDialog(JDialog owner, EmailModule module, Object obj) {
		super(owner, module, obj);
		init(module, obj);
	}
	
	/**
	 * Contructor initialization. Clones the object and builds the panel.
	 */
	private void init(EmailModule module, Object obj) {
		// Edits go to the object returned by cloneObject. That is the object getNewObject and
		// getXmlObject hand back.
		_template = (EmailTemplate)module.cloneObject(obj);
		rebuild();
	}
	
	/**
	 * This method rebuilds the entire panel. Invoked once during
	 * instance construction and also when the underlying XML is
	 * changed via the XML tab.
	 */
	private void rebuild() {
		
		// Everything is removed and rebuilt from _template. Earlier references to _tabs, _panel,
		// _repo and _xml point at discarded components after this runs.
		setTitle("Email Template: " + _template.getName());

		JPanel root = getMainPanel();
		root.removeAll();
		root.setLayout(new BorderLayout());
		
		_tabs = new JTabbedPane();
		root.add(_tabs, BorderLayout.CENTER);
		
		// true adds the Name field. setParent records this dialog as the panel's parent.
		_panel = new EmailPanel((EmailModule)getModule(), _template, true);
		_panel.setParent(this);
		_tabs.add(_panel, "Main");
		
		_repo = new RepositoryPanel(_template);
		_tabs.add(_repo, "Repository");
		
		_xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
		_tabs.add(_xml, "XML");

		pack();
	}
	
	/**
	 * Invoked when the dialog is committed.
	 */
	public void commit() throws ValidationException {
		// Runs in order: XML tab, then repository panel, then main panel. The main panel's values
		// are written to _template last.
		_xml.commit();
		_repo.commit();
		_panel.commit();
	}
	
	/**
	 * Returns the new object being edited.
	 */
	public Object getNewObject() {
		return _template;
	}
	
	/**
	 * Returns the email template object being edited.
	 * @see com.garrefen.ui.editor.rule.XmlObjectTab.Source#getXmlObject()
	 */
	public Object getXmlObject() {
		return _template;
	}
	
	/**
	 * The email template object has been updated in some way. This
	 * happens in the XML tab. It means the whole panel has to be
	 * rebuilt.
	 * @see com.garrefen.ui.editor.rule.XmlObjectTab.Source#setXmlObject(java.lang.Object)
	 */
	public void setXmlObject(Object obj) {

		// Null starts over with an empty template. A value of any other type keeps the current
		// template. The panel is rebuilt in every case.
		if (obj == null)
			_template = new EmailTemplate();
		else if (obj instanceof EmailTemplate)
			_template = (EmailTemplate)obj;

		// Because we're rebuilding the entire panel from
		// scratch we need to preserve the tab selected.
		// Otherwise it always goes back to the first tab.
		int tab = _tabs.getSelectedIndex();
		rebuild();
		_tabs.setSelectedIndex(tab);
	}

}
