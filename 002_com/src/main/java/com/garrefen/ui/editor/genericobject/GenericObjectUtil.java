package com.garrefen.ui.editor.genericobject;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.framework.FrameworkUtil;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenericObjectUtil
{
	public static final String code_id = "$Id: GenericObjectUtil.java,v 1.14 2009/03/06 20:16:48 devuser Exp $";
	
	public static Object unwrap(Object obj)
	{
		return FrameworkUtil.unwrap(obj);
	}
	
	/**
	 * Anything that is not a Map or List after unwrapping is a leaf, including null.
	 */
	public static boolean isLeaf(Object obj)
	{
		obj = unwrap(obj);
		return !((obj instanceof Map) || (obj instanceof List));
	}
	
	/**
	 * Map keys render as ".key" and list indexes as "[#i]", with the leading dot dropped. For root
	 * {a: [x, y]} and y the result is "a[#1]". Returns "" when root is to, and null when to is
	 * unreachable. Matching is by identity.
	 */
	public static String computePathExpression(Object root, Object to)
	{
		String str = computePathExpressionHelper(root,  to);
		if (str == null)
		{
			return null;
		}

		if (str.startsWith("."))
		{
			return str.substring(1);
		}
		return str;
	}
	
	/**
	 * Replace every <code>old</code> reference in the given <code>root</code>
	 * with the given <code>neu</code> reference. The 'identity' of the object
	 * graph is maintained since we only change element references, not
	 * delete/add process. Identity of obj is presumed. The root could itself be
	 * obj, so we always return an object. The caller must use it.
	 */
	public static Object replace(Object root, Object old, Object neu)
	{
		// Maps and lists are changed in place. The graph must be acyclic, as the recursion keeps
		// no visited set. A match returns neu without descending into it.
		if (root == old)
		{
			return neu;
		}
		else if (root instanceof Map)
		{
			Map map = (Map) root;
			for (Iterator it = map.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) it.next();
				entry.setValue(replace(entry.getValue(), old, neu));
			}
			return map;
		}
		else if (root instanceof List)
		{
			List list = (List) root;
			for (int i = 0; i < list.size(); i++)
			{
				list.set(i, replace(list.get(i), old, neu));
			}
			return list;			
		}
		else if (root instanceof Configuration)
		{
			Configuration config = (Configuration) root;
			Object o = replace(config.getExtension(), old, neu);
			config.setExtension(o);
			return config;
		}
		return root;
	}
	
	private static String computePathExpressionHelper(Object from, Object to)
	{
		if (from == to)
		{
			return "";
		}
		else if (from instanceof List)
		{
			List list = (List) from;
			for (int i = 0; i < list.size(); i++)
			{
				Object child = list.get(i);
				String childExpr = computePathExpressionHelper(child, to);
				if (childExpr != null)
				{
					String name = "#" + i;
					return "[" + name + "]" + childExpr;
				}
			}
		}
		else if (from instanceof Map)
		{
			Map map = (Map) from;
			// If the same instance is reachable twice, the first entry met in iteration order
			// wins.
			for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				Object name = entry.getKey();
				Object child = entry.getValue();
				String childExpr = computePathExpressionHelper(child, to);
				if (childExpr != null)
				{
					return "." + name + childExpr; 
				}
			}
		}
		
		return null;
	}

	// TODO: change name to getObjectKey ?
	
	public static String getObjectName(Object obj)
	{
		String name = null;
		// The id wins over the name. With neither, String.valueOf is used, which gives "null" for
		// null.
		if ((obj != null) && (obj instanceof GenericObject))
		{
			GenericObject geo = (GenericObject) obj;
			if (geo.getId() != null)
			{
				name = geo.getId();
			}
			else if (geo.getName() != null)
			{
				name = geo.getName();
			}
		}
		if (name == null)
		{
			name = String.valueOf(obj);
		}
		
		return name; 
	}
	
	/**
	 * Validates a GenericObject key. A key may not contain any of the
	 * path-expression characters, ('[', ']', '.', '=') and it must not be
	 * <code>null</code> (not that it'd be hard to fix that).
	 * 
	 * TODO: introduce handling for special chars
	 */	
	public static boolean validateGenericObjectKey(Map map, Component parent, Object oldValue, Object newValue)
	{
		String specialChars = "[].=";

		if (newValue == null)
		{
			SwingUtil.displayError(parent, "A GenericObject key may not be null."); // TODO: i18n
			return false;
		}

		// Keeping the same key is allowed. Only a different key that already exists is rejected.
		if (!newValue.equals(oldValue) && map.containsKey(newValue))
		{
			SwingUtil.displayError(parent,
				newValue + " cannot " + "be used as a key " +
				"since it already exists."); // TODO i18n
			return false;
		}

		// A non-String newValue throws ClassCastException here.
		String newString = (String) newValue; // TODO fix if keys change
												// again
		for (int i = 0; i < specialChars.length(); i++)
		{
			if (newString.indexOf(specialChars.charAt(i)) >= 0)
			{
				String msg =
					newString
						+ " cannot be used as a GenericObject key "
						+ "since it contains one of the "
						+ "path-expression characters: "
						+ specialChars; // TODO: i18n
				SwingUtil.displayError(parent, msg);
				return false;
			}
		}
		
		return true;
	}	

}
