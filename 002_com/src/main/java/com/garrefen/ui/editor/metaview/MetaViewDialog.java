/*
 * Edits a MetaView in a dialog with three tabs: Main, Repository and XML. init takes the object
 * from module.cloneObject, and rebuild builds all three tabs from _metaView. The XML tab reads and
 * writes the object through getXmlObject and setXmlObject. setXmlObject rebuilds every tab and
 * keeps the tab the user had selected. commit hands the Main panel's edits back to it.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaView;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.lighthouse.RepositoryPanel;
import com.garrefen.ui.editor.rule.XmlObjectTab;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MetaViewDialog extends EditorDialog implements XmlObjectTab.Source {
	public static final String code_id = "$Id: MetaViewDialog.java,v 1.5 2008/11/05 21:57:13 devuser Exp $";
	
	transient MetaView _metaView;
	JTabbedPane _tabs;
	MetaViewPanel _panel;
	XmlObjectTab _xml;
	RepositoryPanel _repo;
		
	public MetaViewDialog(JDialog parent, MetaViewModule module, Object object) {
		super(parent, module, object);
		init(module, object);
	}
	
	public MetaViewDialog(JFrame parent, MetaViewModule module, Object object) {
		super(parent, module, object);
		init(module, object);
	}
	
	private void init(MetaViewModule module, Object object) {
		// The dialog edits whatever module.cloneObject returns, not the object that was passed in.
		_metaView = (MetaView)(module.cloneObject(object));
		rebuild();
	}
	
	private void rebuild() {
		setTitle("MetaView: " + _metaView.getName());
		
		JPanel root = getMainPanel();
		// rebuild runs again after every setXmlObject, so the old components are removed before
		// new ones are added.
		root.removeAll();
		root.setLayout(new BorderLayout());
		_tabs = new JTabbedPane();
		root.add(_tabs, BorderLayout.CENTER);
		
		_panel = new MetaViewPanel((MetaViewModule)getModule(), _metaView, true);
		_panel.setParent(this);
		_tabs.add(_panel, "Main");
		
		_repo = new RepositoryPanel(_metaView);
		_tabs.add(_repo, "Repository");
		
		// The XML tab uses this dialog as its Source, so it reads and writes _metaView as it
		// currently stands.
		_xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
		_tabs.add(_xml, "XML");
		
		pack();
	}
	
	// Source interface
	
	public Object getXmlObject() {
		return _metaView;
	}
	
	public void setXmlObject(Object o) {
		// A null argument gives a fresh empty MetaView. A non-MetaView argument leaves _metaView
		// unchanged, but the tabs are still rebuilt.
		if (o == null) {
			_metaView = new MetaView();
		} else if (o instanceof MetaView) {
			_metaView = (MetaView)o;
		}
		// rebuild creates a new JTabbedPane, which starts on its first tab. Saving the index first
		// and restoring it keeps the user on the same tab, for example the XML tab at index 2.
		int tab = _tabs.getSelectedIndex();
		rebuild();
		_tabs.setSelectedIndex(tab); // edits in the XML probably invalidate the Main tab.
	}
	
	// EditorDialog
	
	public Object getNewObject() {
		return getXmlObject();
	}
	
	public void commit() throws ValidationException {
		try {
			_panel.commit();
		} catch (GarrefenException e) {
			// The Main panel's GarrefenException is wrapped as the ValidationException that
			// EditorDialog's commit declares.
			throw new ValidationException(e);
		}
	}
}
