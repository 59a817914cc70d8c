/*
 * Edits a clone of the given object in a dialog whose title comes from the object's place in the
 * environment's tree. The tabs are rebuilt from the current object: persistent objects get a Main
 * name field and a Repository tab, and every object gets an XML tab. The XML tab reads and
 * replaces the object through the Source methods, and each replacement rebuilds the tabs. commit
 * writes the XML tab's state and then the repository and name fields into the clone, and
 * getNewObject hands that clone back.
 */
package com.garrefen.ui.editor.genericobject;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.PersistentObject;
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
import javax.swing.JTextField;

public class GenericObjectDialog extends EditorDialog
	implements XmlObjectTab.Source
	{
        
	public static final String code_id = 
		"$Id: GenericObjectDialog.java,v 1.10 2009/03/06 20:16:48 devuser Exp $";
        
    Object        _object;
	JTextField    _name;
    RepositoryPanel _repo;
    JTabbedPane   _tabs;
    XmlObjectTab  _xml;	

    public GenericObjectDialog(JFrame owner, Module module, Object obj) {
    	super(owner, module, obj);
		init(module, obj);
		}

    public GenericObjectDialog(JDialog owner, Module module, Object obj) {
    	super(owner, module, obj);
		init(module, obj);
		}

	private void init(Module module, Object obj) {
		// The clone keeps the caller's object untouched until the dialog result is taken from
		// getNewObject.
		_object = module.cloneObject(obj);
		String name = GenericObjectUtil.getObjectName(_object);
		// If the object is in a hierarchy, set the path name.
		GenericObjectTreeNode node = (GenericObjectTreeNode)getModule().getEnvironment().getTree().getNode(obj);
		if (node != null) {
			GenericObjectTreeNode n = node.getRootGenericObjectTreeNode();
			Object rootObject = GenericObjectUtil.unwrap(n.getUserObject());
			String expr = GenericObjectUtil.computePathExpression(rootObject, obj);
			name = n.getName();
			if (expr != null && expr.length() > 0) {
				name = name + " " + expr;
				}
			}
		setTitle(name);
		rebuild();
		}

	private void rebuild() {
		JPanel root = getMainPanel();
		// Clearing the panel lets rebuild run again after setXmlObject. _name and _repo are
		// replaced only for persistent objects.
		root.removeAll();
		root.setLayout(new BorderLayout());

		_tabs = new JTabbedPane();
		root.add(_tabs, BorderLayout.CENTER);
				
		if (_object instanceof PersistentObject) {
			PersistentObject po = (PersistentObject)_object;
			
			FormPanel form = new FormPanel(true);
			_tabs.add(form, "Main");
			_name = new JTextField(40);
			form.add("Name", _name);
			_name.setText(po.getName());

			_repo = new RepositoryPanel(po);
			_tabs.add(_repo, "Repository");
			}
		
		_xml = new XmlObjectTab
			(getModule().getEnvironment(), this, getModule().getEnvironment().isModifyEnabled());
		_tabs.add(_xml, "XML");

	    pack();
		}
    
    public void commit() throws ValidationException {
    	// The XML tab commits first, and the name field is written last, after the repository
    	// panel.
    	_xml.commit();
    	
   		if (_object instanceof PersistentObject) {
   			PersistentObject po = (PersistentObject)_object;
			_repo.commit();
    		po.setName(SwingUtil.getText(_name));
    		}

		}
    
	public Object getNewObject() {
		return _object;
		}
	
	// -------------------------------------------------------------------------
	//
	// XmlObjectTab.Source
	//
	// -------------------------------------------------------------------------
	
	   public Object getXmlObject() {
			return _object;
			}

	   public void setXmlObject(Object obj) {
			// For a persistent object, the result is always a Configuration. Any other value
			// becomes a new Configuration that keeps the current name, and a leaf extension is
			// swapped for an empty GenericObject.
			if (_object instanceof PersistentObject) {
				// Make sure the configuration carries a GenericObject extension.
				Configuration config;
				if (obj instanceof Configuration) {
					config = (Configuration)obj;
					}
				else {
					config = new Configuration();
					config.setName(((PersistentObject)_object).getName());
					obj = config;
					}
				
				if (GenericObjectUtil.isLeaf(config.getExtension())) {
					config.setExtension(new GenericObject());
					}
				}
			else if (GenericObjectUtil.isLeaf(obj)) {
				obj = new GenericObject();
				}
			else {
				if (obj instanceof PersistentObject) {
					obj = new GenericObject();
					}
				}
			_object = obj;
			// The selected tab index is saved because rebuild recreates every tab, and it is
			// selected again afterwards.
			int tab = _tabs.getSelectedIndex();
			rebuild();
			_tabs.setSelectedIndex(tab);
			}

}
