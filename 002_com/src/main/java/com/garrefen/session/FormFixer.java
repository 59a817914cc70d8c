/*
 * Rewrites variable paths inside exported forms and workflow processes that are loaded from XML.
 * fixFile and fixDirectory read XML, build an object with XmlObjectFactory and hand it to
 * fixObject, which descends through processes, activities, actions, forms, items, fields, loops
 * and expression trees. Along the way, names, base contexts and string constants pass through
 * fixPath or fixBaseContext. Each visited element adds an entry to the shared _context list, which
 * trace prints before each message. With _test true, as it starts, the rewriting methods return
 * their input, so objects keep their loaded values and fixFile writes nothing back.
 */
package com.garrefen.session;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExValue;
import com.garrefen.expression.ExValueNode;
import com.garrefen.object.Configuration;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.Property;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.WFProcess;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class to fix paths in exported forms and workflows.
 */
public class FormFixer
{

	public static final String code_id = "$Id: FormFixer.java,v 1.4 2008/11/05 21:56:55 devuser Exp $";

	/** 
	 * Buffer used to keep track of fixer context.
	 */
	StringBuffer _buf = new StringBuffer();
	
	/** 
	 * Maintains a simple context dump capability.
	 */
	List _context = new ArrayList();

	/**
	 * while testing, do not write back a modified object.
	 */
	boolean _test = true;

	/**
	 * Builds "type name", or "type " when name is null, in the reused buffer and appends it to
	 * _context. Entries are only added, never removed, so the trail holds every element this fixer
	 * has visited, in visiting order.
	 */
	private void pushContext(String type, String name) {
		_buf.setLength(0);
		_buf.append(type);
		_buf.append(" ");
		if (name != null)
			_buf.append(name);
		
		_context.add(_buf.toString());
	}

	/**
	 * Prints the entries on one line without a newline, so trace can finish the line with its
	 * message.
	 */
	private void printContext() {
		for (int i=0; i<_context.size(); i++) {
			System.out.print((String)_context.get(i));
			System.out.print(" ");
		}
	}

	private void trace(String msg) {
		printContext();
		System.out.println(msg);
	}
	
	/**
	 * A Configuration or TaskDefinition is unwrapped to its extension and passed back in, so an
	 * extension holding a Form or WFProcess gets fixed. Null or any other type is ignored.
	 */
	public void fixObject(Object obj) {
		
		if (obj instanceof Form) {
			
			fixForm((Form)obj);
			
		} else if (obj instanceof WFProcess) {

			fixProcess((WFProcess)obj);

		} else if (obj instanceof Configuration) {
			
			fixObject(((Configuration)obj).getExtension());

		} else if (obj instanceof TaskDefinition) {

			fixObject(((TaskDefinition)obj).getExtension());
			
		}
	}

	/**
	 * Visits the local form of every action in every activity, then recurses into each subprocess.
	 * A null activity or action array is skipped.
	 */
	public void fixProcess(WFProcess p) {
		if (p != null) {
			pushContext("WFProcess", p.getName());

			WFProcess.Activity[] activities = p.getActivities();
			if (activities != null) {
				for (int i=0; i<activities.length; i++) {
					pushContext("Activity", activities[i].getName());

					WFProcess.Action[] actions = activities[i].getActions();
					if (actions != null) {
						
						for (int j=0; j<actions.length; j++) {
							fixForm(actions[j].getLocalForm());

						}
					}
					
				}
			}

			WFProcess[] subs = p.getSubProcesses();
			if (subs != null) {
				for (int i=0; i<subs.length; i++) {
					fixProcess(subs[i]);
				}
			}
			
		}

	}

	/**
	 * Order: display properties, items, form properties, then base context. setBaseContext is
	 * always called, with the unchanged value while _test is true.
	 */
	public void fixForm(Form form) {
		
		if (form != null) {
			pushContext("Form", form.getName());
	
	        fixFieldDisplay(form.getDisplay());
	        fixItems(form.getItems());
	        fixProperties(form.getProperties());
	        
	        form.setBaseContext(fixBaseContext(form.getBaseContext()));
		}
		
	}

	/**
	 * Each element is cast to FormItem, so the list must hold only FormItem objects, and unmatched
	 * item types are passed over. Fields and loops bring their nested items back here.
	 */
	public void fixItems(List items) {
		if (items != null) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				FormItem item = (FormItem)it.next();
				if (item instanceof Form.Field) {
					fixField((Form.Field)item);
					
				} else if (item instanceof Form.FieldRef) {
					fixFieldRef((Form.FieldRef)item);

				} else if (item instanceof Form.FormRef) {
					fixFormRef((Form.FormRef)item);

				} else if (item instanceof Form.Expression) {
					fixExpression(((Form.Expression)item).getNode());

				} else if (item instanceof Form.Loop) {
					fixLoop((Form.Loop)item);
				}
			}
		}
		
	}

	public void fixFieldRef(Form.FieldRef ref) {
		if (ref != null) {
			pushContext("FieldRef", ref.getName());
			ref.setBaseContext(fixBaseContext(ref.getBaseContext()));
		}
		
	}

	public void fixFormRef(Form.FormRef ref) {
		if (ref != null) {
			pushContext("FormRef", ref.getName());
			ref.setBaseContext(fixBaseContext(ref.getBaseContext()));
		}
		
	}

	/**
	 * The loop's in-name is treated as a path, while its in-expression and body items are walked
	 * like any others.
	 */
	public void fixLoop(Form.Loop loop) {
		if (loop != null) {
			pushContext("Loop", loop.getForName());

			loop.setInName(fixPath(loop.getInName()));
			fixExpression(loop.getInExpression());
			fixItems(loop.getItems());
		}

	}

	public void fixField(Form.Field field) {
		if (field != null) {
			pushContext("Field", field.getName());

			// check name
			field.setName(fixPath(field.getName()));
			
			// check expressions
	        fixExpression(field.getDefaultExpression());
	        fixExpression(field.getDerivationExpression());
	        fixExpression(field.getExpansionExpression());
	        fixExpression(field.getValidationExpression());
	        fixExpression(field.getDisableExpression());

	        fixFieldDisplay(field.getDisplay());
	        fixItems(field.getItems());
	        fixProperties(field.getProperties());
		}
		
	}

	public void fixFieldDisplay(FieldDisplay disp) {
		if (disp != null) {
			pushContext("FieldDisplay", null);
			fixProperties(disp.getProperties());
		}
	}

	public void fixProperties(List props) {
		if (props != null) {
			pushContext("Properties", null);
			Iterator it = props.iterator();
			while (it.hasNext()) {
				Property p = (Property)it.next();
				fixExpression(p.getExpression());
			}
		}
		
	}

	/**
	 * Handles three cases: a value node holding a string constant, a reference, or any other node
	 * whose children are walked. When fixString returns a different string, the interned flag is
	 * cleared around setString and then restored. Any Throwable leaves the value as it was.
	 */
	public void fixExpression(ExNode node) {
		
		if (node instanceof ExValueNode) {
			ExValueNode evn = (ExValueNode)node;
			ExValue ev = evn.getValue();
			if (ev != null) {
				if (ev.isString()) {
					pushContext("String", null);

				    String old = ev.getString();
				    String neu = fixString(old);
				    
				    if (!old.equals(neu)) {
					    try {
						    boolean interned = ev.isInterned();
						    ev.setInterned(false);
					    	ev.setString(neu);
					    	ev.setInterned(interned);
					    	
					    } catch (Throwable t) {
					    }
				    }
				}
			}

		} else if (((Object)node) instanceof ExReference) {
			ExReference ref = (ExReference)(Object)node;
			// A reference without children or a defvar has its name fixed as a path. With
			// children, only the first child is visited.
			ExNode[] children = ref.getChildren();
			if (children == null) {
				if (ref.getDefvar() == null) {
					pushContext("Reference", null);
					ref.setName(fixPath(ref.getName()));
				}
				
			} else {
				fixExpression(children[0]);
			}
		} else if (node != null) {
			ExNode[] children = node.getChildren();
			if (children != null) {
				for (int i=0; i<children.length; i++)
					fixExpression(children[i]);
			}
		}
	}

	
	/**
	 * Order matters for "variables.user": it is checked before the prefix branch and becomes null,
	 * whereas the prefix branch would turn it into "user". For example, "variables.accounts" gives
	 * "accounts", "form.x" is traced as ignored and kept, and null is returned untouched.
	 */
	public String fixBaseContext(String context) 
	{
		String neu = context;

		if (context!=null) {
			
			if (context.equals("variables")) {
				trace("removing baseContext 'variables'");
				neu = null;

			} else if (context.equals("variables.user")) {
				trace("removing baseContext 'variables.user'");
				neu = null;

			} else if (context.startsWith("variables.")) {
				trace("pruning 'variables.' from baseContext '" + context + "'");
				neu = context.substring("variables.".length());

			} else {
				trace("ignoring baseContext '" + context + "'");
	
			}
		}
		
		return _test ? context : neu;
	}
	
	/**
	 * Remove "variables." and "variables.user." prefixes from
	 * paths.  Add "user." to "garrefen." "accountInfo." and "global."
	 * (and "accounts.") to normalize the variables.user view.
	 */
	public String fixPath(String path) 
	{
		String neu = path;

		// The two branches exclude each other, so a path starting with "variables." never gets
		// "user." added. For example, "variables.garrefen.email" becomes "garrefen.email" and
		// "global.x" becomes "user.global.x"; null is returned as null.
		if (path != null && path.startsWith("variables.")) {
			trace("pruning 'variables.' from path '" + path + "'");
			neu = path.substring("variables.".length());
			
		} else if (isUserViewPath(path)) {
			trace("adding 'user.' prefix to path '" + path + "'");
			neu = "user." + path;
		}

		return _test ? path : neu;
	}

	/**
	 * A path starting with any of these prefixes gets "user." prepended by fixPath.
	 */
	private final static String[] USER_VIEW_PREFIXES = {
		"garrefen.", "accountInfo.", "global.", "accounts." };

	public boolean isUserViewPath(String path)
	{
		boolean isPath = false;
		
		if (path != null) {
			// Each prefix ends with a dot, so "garrefen" alone or "garrefenX.y" does not match. Null
			// yields false.
			for (int i=0; i<USER_VIEW_PREFIXES.length; i++) {
				
				if (path.startsWith(USER_VIEW_PREFIXES[i])) {
					isPath = true;
					break;
				}
			}
		}
		
		return isPath;
	}
	
	/**
	 * fixPath already applies the _test check, so this second check changes nothing. With _test
	 * false, "global.a" becomes "user.global.a".
	 */
	public String fixString(String path) {
		
		String neu = fixPath(path);

		return _test ? path : neu;
	}

	/**
	 * Parses the whole file into one object and fixes it in place. The object is serialized back
	 * over the same path only when _test is false. A GarrefenException stops fixDirectory at that
	 * file.
	 */
	public void fixFile(String path) throws GarrefenException
	{
		String xml = Util.readFile(path);
		Object o = XmlObjectFactory.create(xml);
		
		fixObject(o);

		if (!_test) {
			xml = XmlObjectFactory.toXml(o);
			Util.writeFile(path, xml);
		}
	}
	
	/**
	 * Fix all .xml files within a directory.
	 */
	public void fixDirectory(String dirpath) throws GarrefenException
	{
		// A null path means the current directory. The suffix test has no dot, so any name ending
		// in "xml" is read, and a path that is not a directory does nothing.
		if (dirpath == null)
			dirpath = ".";

		File dir = new File(dirpath);
		if (dir.isDirectory()) {

			File[] files = dir.listFiles();
			if (files != null) {
				for (int i=0; i<files.length; i++) {
					String filepath = files[i].getPath();
					if (filepath.endsWith("xml")) {
						println("Examining " + filepath);
						fixFile(filepath);
					}
				}
			}

		}
	}

	/**
	 * Returns the first position at or after start where every character of token matches, or -1.
	 * Example: buffer "abcde", token "cd", start 0 gives max 4, so positions 0 to 3 are tried and
	 * 2 matches. An empty token matches at start whenever start is at most the buffer length.
	 */
	public int indexOf(StringBuffer b, String token, int start) 
	{
		int result = -1;
		// last position where the whole token still fits
		int max = b.length() - token.length() + 1;
		for (int psn=start; psn<max; psn++) {
			boolean match = true;
			for (int i=0; i<token.length(); i++) {
				char ch = token.charAt(i);
				if (ch != b.charAt(psn+i)) {
					match = false;
					break;
				}
			}
			if (match) {
				result = psn;
				break;
			}
		}
		return result;
	}

	/**
	 * Only the first argument is used. A directory is processed file by file, an existing file
	 * alone, and a missing path does nothing. Any Throwable is printed rather than thrown.
	 */
	public static void main(String[] args) 
	{
		try {
			if (args.length == 0) {
				println("fixform <filePath> | <directoryPath>");
				
			} else {
				String path = args[0];

				FormFixer fixer = new FormFixer();
				
				File f = new File(path);
				if (f.isDirectory()) {
					fixer.fixDirectory(path);
				
				} else if (f.exists()) {
					fixer.fixFile(path);
					
				}
			}

		} catch (Throwable t) {
			println (t.toString());
		}
	}

	public static void println(String msg) {
		System.out.println(msg);
	}

}
