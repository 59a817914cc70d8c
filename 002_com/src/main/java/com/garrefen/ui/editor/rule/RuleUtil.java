/*
 * Helpers for the rule editor that work on expression trees. They deep-copy nodes and other
 * objects, build short display labels for nodes, edit a parent's child array, and summarize lists
 * and maps as text. insertNode and removeNode build a new array and hand it to the parent's
 * setChildren. replaceNode instead writes into the array that getChildren returns, and it is the
 * only helper here that sets a child's parent.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExBlock;
import com.garrefen.expression.ExCall;
import com.garrefen.expression.ExDefun;
import com.garrefen.expression.ExDefvar;
import com.garrefen.expression.ExFunction;
import com.garrefen.expression.ExInvoke;
import com.garrefen.expression.ExNew;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExRule;
import com.garrefen.expression.ExSet;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.object.Rule;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RuleUtil
{

	public static final String code_id = 
		"$Id: RuleUtil.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";


	/**
	 * Returns a deep copy, or null if any step throws; the failure is printed to standard output
	 * and never rethrown. A Rule source gets its library copied onto the clone, so the clone must
	 * also be a Rule.
	 */
	public static Object cloneObject(Object src)
		{
		Object clone = null;
		try
		{
			// Expression nodes are cloned by writing them to XML
			// and parsing the result.
			
			if ( src instanceof ExNode )
			{
				StringBuffer b = new StringBuffer();
				ExNode node = (ExNode)src;
				node.toXml(b, 0);
				clone = ExParser.parse(b.toString(), false);
			}
			else
			{
				clone = XmlObjectFactory.clone(src);
			}
			
			// Fix the library; assume it's the same as the
			// object being cloned.
		
			if (src instanceof Rule)
			{
				((Rule)clone).setLibrary(((Rule)src).getLibrary());
			}
		}
		
		catch (Throwable t)
		{
			System.out.println("Unable to clone object: " + t.toString());
		}
		
		return clone;
		}

	public static String getNodeName(ExNode xnode)
	{
		// The function name is the default label. The first matching instanceof branch below
		// overrides it, so a subtype must be tested before its supertype. Unmatched types, blocks,
		// and ExSet nodes with a null name keep the default.
		String name = xnode.getFunctionName();
		
		// A reference that has children falls through to the later checks instead of using its own
		// name.
		if (xnode instanceof ExReference &&
		    xnode.getChildren() == null)
		{
			ExReference ref = (ExReference)xnode;
			name = ref.getName();
		}
		else if (xnode instanceof ExValueNode)
		{
			ExValueNode vnode = (ExValueNode)xnode;
			ExValue v = vnode.getValue();
			if (v != null)
			{
				Object o = v.getObject();
				if (o == null)
				{
					name = "null";
				}
				else if (o instanceof String)
				{
					// String constants are quoted: abc becomes "abc", which tells them apart from
					// numbers such as 12.
					name = "\"" + o.toString() + "\"";
				}
				else if (o instanceof List)
				{
					name = "List";
				}
				else if (o instanceof Map)
				{
					name = "Map";
				}
				else if (o instanceof Table)
				{
					// The check is against the Table class of this package.
					name = "Table";
				}
				else
				{
					name = o.toString();
				}
			}
		}
		else if (xnode instanceof ExRule)
		{
			ExRule rule = (ExRule)xnode;
			name = rule.getName();
			if (name == null)
			{
				name = "Rule";
			}
			else
			{
				name = "Rule " + name;
			}
		}
		else if (xnode instanceof ExRule.Argument)
		{
			ExRule.Argument arg = (ExRule.Argument)xnode;
			name = arg.getName();
			if (name == null)
			{
				name = "argument";
			}
			else
			{
				name = "argument " + name;
			}
		}
		else if (xnode instanceof ExCall)
		{
			ExCall call = (ExCall)xnode;
			name = call.getName();
			if (name == null)
			{
				name = "Call";
			}
			else
			{
				name = "Call " + name;
			}
		}
		else if (xnode instanceof ExDefvar)
		{
			ExDefvar def = (ExDefvar)xnode;
			name = "Variable:  " + def.getName();
		}
		else if (xnode instanceof ExDefun)
		{
			ExDefun def = (ExDefun)xnode;
			name = "Function:  " + def.getName();
		}
		else if (xnode instanceof ExFunction.f_cond)
		{
			name = "if";
		}
		else if (xnode instanceof ExFunction.f_substr)
		{
			ExFunction.f_substr sub = (ExFunction.f_substr)xnode;
			int start = sub.getStart();
			int len = sub.getLength();
			ExNode [] children = sub.getChildren();
			// With no children or one child, the start is shown, and so is the length unless it is
			// 0. For example, start 2 and len 0 give "substr(2)", while start 2 and len 3 give
			// "substr(2, 3)".
			if (children == null || children.length == 1)
			{
				if (len == 0)
				{
					name = "substr(" + Util.itoa(start) + ")";
				}
				else
				{
					name = "substr(" + Util.itoa(start) + ", " +
						Util.itoa(len) + ")";
				}
			}
			else if (children.length == 2)
			{
				if (len == 0)
				{
					name = "substr";
				}
				else
				{
					name = "substr(*, " + Util.itoa(len) + ")";
				}
			}
			else
			{
				name = "substr";
			}
		}
		else if (xnode instanceof ExBlock)
		{
			// Labelling blocks as "then"/"else" inside a conditional
			// is switched off.

			boolean trackConditionalContext = false;

			if (trackConditionalContext)
			{
				ExNode parent = xnode.getParent();
				if (parent instanceof ExFunction.f_cond)
				{
					ExNode [] siblings = parent.getChildren();
					if (siblings.length > 1)
					{
						if (siblings[1] == xnode)
						{
							name = "then";
						}
						else if (siblings.length > 2 && siblings[2] == xnode)
						{
							name = "else";
						}
					}
				}
			}
		}
		else if (xnode instanceof ExInvoke)
		{
			ExInvoke inv = (ExInvoke)xnode;
			String method = inv.getMethodName();
			if (method == null)
			{
				name = "invoke";
			}
			else
			{
				name = method;
			}
		}
		else if (xnode instanceof ExNew)
		{
			ExNew neu = (ExNew)xnode;
			String classname = neu.getClassName();
			if (classname == null)
			{
				name = "new";
			}
			else
			{
				// Ok to crudely get the last part of the classname
				// for a label.
				int colon = classname.lastIndexOf(".");
				// The trailing segment is kept only when a dot sits neither first nor last.
				// "java.util.ArrayList" gives "new  ArrayList", while "Foo" or "a.b." stay whole.
				if (colon > 0 && colon < classname.length()-1)
				{
					classname = classname.substring(colon + 1);
				}
				name = "new  " + classname;
			}
		}
		else if (xnode instanceof ExSet)
		{
			ExSet set = (ExSet)xnode;
			if (set.getName() != null)
			{
				name = "set  " + set.getName();
			}
		}
		
		return name;
	}
	
	// Maintain a list of subnodes of a node.
	
	public static void insertNode(ExNode parent, ExNode child, int index)
	{
		// A null child array becomes a one-element array and the index is ignored. An index at or
		// past the end appends, and a negative index makes ArrayList.add throw. The child's parent
		// is not set here.
		ExNode [] children = parent.getChildren();
		if (children == null)
		{
			ExNode [] nodes = new ExNode [ 1 ];
			nodes[0] = child;
			parent.setChildren(nodes);
		}
		else
		{
			List clist = new ArrayList(Arrays.asList(children));
			if (index >= clist.size())
			{
				clist.add(child);
			}
			else
			{
				clist.add(index, child);
			}
			parent.setChildren((ExNode []) clist.toArray(new ExNode[clist.size()]));
		}
	}
	
	public static boolean replaceNode(ExNode parent, ExNode old, ExNode neu)
	{
		// Matches by identity, so every slot holding old is replaced and neu's parent is set each
		// time; old's parent is left unchanged. The result is true if at least one slot matched.
		boolean replaced = false;
		ExNode [] children = parent.getChildren();
		if (children != null)
		{
			for (int i = 0 ; i < children.length ; i++)
			{
				ExNode c = children[i];
				if (c == old)
				{
					children[i] = neu;
					neu.setParent(parent);
					replaced = true;
				}
			}
		}
		
		return replaced;
	}

	public static void removeNode(ExNode parent, ExNode child)
	{
		ExNode [] children = parent.getChildren();
		if (children != null)
		{
			// List.remove uses equals and drops only the first match. Removing the last child
			// leaves an empty array rather than null.
			List clist = new ArrayList(Arrays.asList(children));
			clist.remove(child);
			parent.setChildren((ExNode []) clist.toArray(new ExNode[clist.size()]));
		}
	}

	public static void setChildren(ExNode parent, List children)
	{
		// An empty or null list is stored as null, which matches the null check that insertNode
		// makes for a childless parent.
		if (children == null || children.size() == 0)
		{
			parent.setChildren(null);
		}
		else
		{
			parent.setChildren((ExNode[])children.toArray(new ExNode[children.size()]));
		}
	}
	
	public static String getListSummary(List list)
	{
		// Returns null for a null or empty list. A null element adds nothing but its separator.
		String summary = null;
		
		if (list != null && list.size() > 0)
		{
			StringBuffer b = new StringBuffer();
			int maxchars = 128;
			
			b.append("[");
			for (int i = 0 ; i < list.size() ; i++)
			{
				Object el = list.get(i);
				if (i > 0)
				{
					b.append(", ");
				}
				if (el != null)
				{
					b.append(el.toString());
				}
				// The limit is checked after each element is appended, so the text can run one
				// whole element past 128 characters before ", ..." and "]" close it.
				if (b.length() > maxchars)
				{
					b.append(", ...");
					break;
				}
			}
			b.append("]");
			summary = b.toString();
		}
		
		return summary;
	}
	
	public static String getMapSummary(Map map)
	{
		String summary = null;
		
		if (map != null)
		{
			// Unlike the list summary, this text has no length limit.
			summary = map.toString();
		}
		
		return summary;
	}
	
}
