package com.garrefen.ui.editor.other;

import com.garrefen.object.Configuration;
import com.garrefen.object.Library;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.RepositoryPanel;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <p>Dialog for editing libraries, either standalone or wrapped
 * in a configuration object.</p>
 */
public class LibraryDialog extends EditorDialog implements XmlObjectTab.Source {

	// For identifying this class in a binary executable.
	public static final String code_id = "$Id: LibraryDialog.java,v 1.5 2008/11/05 21:57:15 devuser Exp $";

	/** The configuration that we're editing. */
	transient Configuration _config;
	
	/** The library object within the configuration that we're editing. */
	transient Library _library;
	
	/** The name field in the library form. */
	JTextField _name;

	/** The comments field in the library form. */
	JTextArea _comments;
	
	/** The repository panel. */
	RepositoryPanel _repo;
	
	/** The top level tab pane. */
	JTabbedPane _tabs;
	
	/** The XML tab on the dialog. */
	XmlObjectTab _xml;
	
	/** Constructs an instance of LibraryDialog. */
	public LibraryDialog(JFrame owner, Module module, Object obj) {
		super(owner, module, obj);
		init(module, obj);
	}

	/** Constructs an instance of LibraryDialog. */
	public LibraryDialog(JDialog owner, Module module, Object obj) {
		super(owner, module, obj);
		init(module, obj);
	}

	/**
	 * Common constructor initialization.
	 */
	private void init(Module module, Object obj) {
		
		// Anything that is not a Library is treated as a Configuration holding one in its
		// extension. A missing extension gets an empty Library so the form has something to show.
		if (obj instanceof Library) {
			_library = (Library)module.cloneObject(obj);
		} else {
			_config = (Configuration)module.cloneObject(obj);
			_library = (Library)_config.getExtension();
			if (_library == null) {
				_library = new Library();
				_config.setExtension(_library);
			}
		}
		
		rebuild();
	}
	
	/**
	 * Rebuilds the panel from scratch. Called during construction
	 * and also anytime the object is updated from the XML tab so
	 * that the other fields reflect the change.
	 */
	private void rebuild() {
		
		// A wrapped library is titled and named by its configuration, not by the library itself.
		String title = (_config != null) ? _config.getName() : _library.getName();
		setTitle("Library: " + title);

		JPanel root = getMainPanel();
		root.removeAll();
		root.setLayout(new BorderLayout());

		//
		// Create the top-level TabbedPane.
		//
		
		_tabs = new JTabbedPane();
		root.add(_tabs, BorderLayout.CENTER);
		
		FormPanel form = new FormPanel(true);
		_tabs.add(form, "Main");
		
		_name = new JTextField(40);
		form.add("Name", _name);
		
		if (_config != null)
			_name.setText(_config.getName());
		else
			_name.setText(_library.getName());
		
		_comments = new JTextArea(5, 40);
		form.add("Comments", _comments);

		_comments.setText(_library.getComments());

		// Only configurations get a Repository tab. A bare library shows just the Main and XML
		// tabs.
		if (_config != null) {
			_repo = new RepositoryPanel(_config);
			_tabs.add(_repo, "Repository");
		}
		
		_xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
		_tabs.add(_xml, "XML");

		pack();
	}
	
	/**
	 * Invoked when the dialog is closed using the OK button.
	 * We need to copy the state of the dialog back into the
	 * new object.
	 */
	public void commit() throws ValidationException {

		_xml.commit();
		// _repo is null when a bare library is edited.
		if (_repo != null)
			_repo.commit();

		// The name goes to the configuration when there is one. Comments always go to the library.
		if (_config != null)
			_config.setName(SwingUtil.getText(_name));
		else
			_library.setName(SwingUtil.getText(_name));
		_library.setComments(SwingUtil.getText(_comments));
	}
	
	/**
	 * Returns the edited function object.
	 */
	public Object getNewObject() {
		if (_config != null)
			return _config;
		return _library;
	}

	/**
	 * Returns the function object.
	 * @see com.garrefen.ui.editor.rule.XmlObjectTab.Source#getXmlObject()
	 */
	public Object getXmlObject() {
		return (_config != null) ? _config: _library;
	}

	/**
	 * The underlying function object has been updated from
	 * within the XML tab. Other fields on the panel need
	 * to reflect this change.
	 * @see com.garrefen.ui.editor.rule.XmlObjectTab.Source#setXmlObject(java.lang.Object)
	 */
	public void setXmlObject(Object obj) {

		// Null resets to an empty library, wrapped in a new configuration if one was being edited.
		// A Library result drops the configuration, and its Repository tab goes with it on
		// rebuild. A value of any other type keeps the current objects.
		if (obj == null) {
			_library = new Library();
			if (_config != null) {
				_config = new Configuration();
				_config.setExtension(_library);
			}
		}
		else if (obj instanceof Configuration) {
			_config = (Configuration)obj;
			_library = (Library)_config.getExtension();
			if (_library == null) {
				_library = new Library();
				_config.setExtension(_library);
			}
		}
		else if (obj instanceof Library) {
			_config = null;
			_library = (Library)obj;
		}

		// Because we're rebuilding the entire panel from
		// scratch we need to preserve the tab selected.
		// Otherwise it always goes back to the first tab.
		int tab = _tabs.getSelectedIndex();
		rebuild();
		_tabs.setSelectedIndex(Math.min(tab, _tabs.getTabCount() - 1));
	}
}
