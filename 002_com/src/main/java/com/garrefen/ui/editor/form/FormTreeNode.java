/*
 * Builds the form editor's tree from a form's object model. The object constructor stores a user
 * object, sets its icon and adds a child node for each FormItem in that object's item list, or in
 * the Form extension of a Configuration. Each child is built with the same constructor, so the
 * whole subtree is expanded at construction time. Display names and whether a node allows children
 * depend on the user object's type. getForm walks parent links to find the enclosing form.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.PersistentObject;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;

import java.util.List;

import javax.swing.ImageIcon;

public class FormTreeNode extends EditorTreeNode  {

	public static final String code_id = "$Id: FormTreeNode.java,v 1.4 2009/03/06 20:16:47 devuser Exp $";

	public FormTreeNode(Module module, String name) {
		super(module, name);
	}

	public FormTreeNode(Module module, Object obj) {
		// The name is passed as null because getName derives the label from the user object set on
		// the next line.
		super(module, null);
		setUserObject(obj);
		setIcon(getIcon(obj));
		walkItems(this);
	}

	private void walkItems(FormTreeNode parent) {
		Module module = parent.getModule();
		List items = null;
		Object obj = parent.getUserObject();
		if (obj instanceof FormItem) {
			items = ((FormItem)obj).getItems();
		} else if (obj instanceof Configuration) {
			// The extension is cast straight to Form. A null extension gives the node no children.
			Form form = (Form)((Configuration)obj).getExtension();
			items = (form != null) ? form.getItems() : null;
		}
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				FormItem item = (FormItem)items.get(i);
				// Each child's constructor runs walkItems on itself, so this recursion reaches
				// every nested item.
				parent.add(new FormTreeNode(module, item));
			}
		}

	}

	public static final void println(String msg) {
		System.out.println(msg);
	}

	public boolean getAllowsChildren() {
		boolean allowsChildren = false;
		Object obj = getUserObject();
		// A node built with only a name has no user object and accepts children.
		if (obj == null) {
			allowsChildren = true;
		} else if (obj instanceof PersistentObject ||
			obj instanceof Form ||
			obj instanceof Form.Loop) {
			allowsChildren = true;
		} else if (obj instanceof Form.Field) {
			Form.Field field = (Form.Field)obj;
			List items = field.getItems();
			// A Form.Field allows children only while it already has at least one item. Any type
			// not listed here disallows them.
			allowsChildren = (items != null && items.size() > 0);
		}
		return allowsChildren;
	}

	public String getName() {
		String name = super.getName();
		Object object = getUserObject();
		if (object instanceof FormItem) {
			name = FormUtil.getItemName((FormItem)object);
		} else if (object instanceof PersistentObject) {
			name = ((PersistentObject)object).getName();
		}
		return name;
	}

	public Form getForm() {
		Form form = null;
		EditorTreeNode node = this;
		// Checks this node before its ancestors and stops at the first Form found, whether it is
		// the node's own object or a Configuration's Form extension. Returns null after passing
		// the root without a match.
		while (node != null && form == null) {
			Object obj = node.getUserObject();
			if (obj instanceof Form) {
				form = (Form)obj;
			} else if (obj instanceof Configuration) {
				Configuration config = (Configuration)obj;
				Object ext = config.getExtension();
				if (ext instanceof com.garrefen.object.Form) {
					form = (Form)ext;
				}
			}
			node = (EditorTreeNode)node.getParent();
		}
		return form;
	}

	public static ImageIcon getIcon(Object o) {
		return Icons.getTreeIconForObject(o);
	}

}
