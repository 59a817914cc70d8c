/*
 * Tree node for one map, list or Configuration in a generic object graph; constructing it builds
 * child nodes for every non-leaf value below it. A Configuration is looked through to its
 * extension. Map children appear in sorted key order and list children in index order, and scalar
 * values get no nodes. A node's label is computed on demand from its position in the parent, so it
 * follows renames and reordering.
 */
package com.garrefen.ui.editor.genericobject;

import com.garrefen.object.Configuration;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.Icons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

//TODO: start using types in keys ?

public class GenericObjectTreeNode extends EditorTreeNode
{

	public static final String code_id = "$Id: GenericObjectTreeNode.java,v 1.9 2009/03/06 20:16:48 devuser Exp $";
	
	public GenericObjectTreeNode(Module module, Object obj)
	{
		super(module, (String) null);

		setUserObject(obj);

		// 10 = map icon, 11 = list icon
		if (obj instanceof Map || obj instanceof Configuration)
		{
			setIcon(Icons.getIcon(Icons.OBJ_GENERIC_OBJECT));
		}
		else if (obj instanceof List)
		{
			setIcon(Icons.getIcon(Icons.OBJ_LIST));
		}
		
		// Each child's constructor traverses its own value in turn, so the whole subtree is built
		// at construction.
		traverse(this, obj);
	}
	
	private void traverse(GenericObjectTreeNode parent, Object obj)
	{
		// TODO: start with type for subtypes of GenericObject where
		// TODO: type is needed, ref LDIF module in teaming

		if (obj instanceof Configuration)
		{
			obj = ((Configuration)obj).getExtension();
		}
		
		Module mod = parent.getModule();

		if (obj instanceof List)
		{
			List list = (List) obj;
			for (int i = 0; i < list.size() ; i++)
			{
				Object o = list.get(i);
				if (!GenericObjectUtil.isLeaf(o))
				{
					parent.add(new GenericObjectTreeNode(mod, o));
				}	
			}				
		}
		else if (obj instanceof Map)
		{
			Map map = (Map) obj;
			// Keys must be mutually comparable for the sort; mixed key types make Collections.sort
			// throw.
			List names = new ArrayList(map.keySet());
			Collections.sort(names);
			for (int i = 0; i < names.size(); i++)
			{
				Object o = map.get(names.get(i));
				if (!GenericObjectUtil.isLeaf(o))
				{
					parent.add(new GenericObjectTreeNode(mod, o));
				}	
				
			}
		}
		
	}
	public boolean getAllowsChildren()
	{
		return !isLeaf();
	}
	
	public boolean isLeaf()
	{
		return GenericObjectUtil.isLeaf(getUserObject());
	}
	
	public String toString()
	{
		return getName();
	}

	/**
	 * Example: a value under key items in a map parent is labelled "items", and the second element
	 * of a list parent is "[#1]". Roots and objects not found in the parent fall back to
	 * getObjectName.
	 */
	public String getName()
	{
		EditorTreeNode parentNode = (EditorTreeNode) getParent();
		Object parentObject = parentNode == null ? null : GenericObjectUtil.unwrap(parentNode.getUserObject());
		String name = null;
		if ((parentObject != null) && (getUserObject() != null))
		{
			name = GenericObjectUtil.computePathExpression(parentObject, getUserObject());
		}
		if (name == null)
		{
			name = GenericObjectUtil.getObjectName(getUserObject());
		}
		
		return name;
	}
	
	/**
	 * Walks up while the parent is still a GenericObjectTreeNode and returns the topmost one,
	 * which may be this node itself.
	 */
	public GenericObjectTreeNode getRootGenericObjectTreeNode()
	{
		GenericObjectTreeNode gotn = this;
		TreeNode node = gotn;
		while (node instanceof GenericObjectTreeNode)
		{
			gotn = (GenericObjectTreeNode) node;
			node = node.getParent();
		}
		
		return gotn;
	}

	
}
