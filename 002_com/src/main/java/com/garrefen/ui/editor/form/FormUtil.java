/*
 * Helper routines the form editor uses to change the Form model. They lazily create FieldDisplay
 * objects with default class names, and read and write display properties such as "required" and
 * "allowedValues". They also change a parent's item list by object identity through indexOf, for
 * insert, remove, replace and move. getItemName builds the labels that FormTreeNode shows, and
 * clearPersistentState resets repository metadata so a copy can be saved as a new object.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.expression.ExDefun;
import com.garrefen.expression.ExDefvar;
import com.garrefen.expression.ExNode;
import com.garrefen.object.Configuration;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Property;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.List;

public class FormUtil {

	public static final String code_id = "$Id: FormUtil.java,v 1.7 2008/11/05 21:57:04 devuser Exp $";

	public FormUtil() { }

	public static FieldDisplay getDisplay(Form.Field field) {
		// When the field has no display, a "Text" display is created and stored on the field, so
		// the result is never null and later reads see the same object.
		FieldDisplay d = field.getDisplay();
		if (d == null) {
			d = new FieldDisplay();
			d.setClassName("Text");
			field.setDisplay(d);
		}
		return d;
	}

	public static FieldDisplay getDisplay(Form form) {
		FieldDisplay d = form.getDisplay();
		if (d == null) {
			d = new FieldDisplay();
			d.setClassName("EditForm");
			form.setDisplay(d);
		}
		return d;
	}

    public static FieldDisplay getDisplay(Configuration config) {
		FieldDisplay disp = null;
		if (config != null) {
			// The extension is cast to Form. An empty Form is attached when the Configuration has
			// none, so only a null config returns null.
			Form form = (Form) config.getExtension();
			if (form == null) {
				form = new Form();
				config.setExtension(form);
			}
			disp = getDisplay(form);
       	}
       	return disp;
    }

	public static void setAllowedValues(Form.Field field, ExNode node) {
		FieldDisplay disp = field.getDisplay();
		// A display is created only when there is a non-null node to store, so clearing a field
		// that has no display leaves it unchanged.
		if (disp == null && node != null) {
			disp = getDisplay(field);
		}
		if (disp != null) {
			if (node == null) {
				disp.removeProperty("allowedValues");
			} else {
				Property p = disp.getPropertyObject("allowedValues");
				// An existing Property object is kept and only gets the new expression.
				if (p != null) {
					p.setExpression(node);
				} else {
					p = new Property("allowedValues", node);
					disp.setProperty(p);
				}
			}
		}
	}

	public static Object getPropertyValue(FieldDisplay d, String name) {
		Object rv = null;
		if (d != null) {
			Property p = d.getPropertyObject(name);
			if (p != null) {
				// The property's expression wins over its plain value; the value is returned only
				// when no expression is set. A null display or missing property gives null.
				rv = p.getExpression();
				if (rv == null) rv = p.getValue();
			}
		}
		return rv;
	}

	public static void setPropertyValue(FieldDisplay d, String name, Object value) {
		if (d != null) {
			// A null value removes the property rather than storing null.
			if (value == null) {
				d.removeProperty(name);
			} else {
				d.setProperty(name, value);
			}
		}
	}

	public static boolean getBoolean(Object o) {
		boolean b = false;
		// Only a Boolean or the exact, case-sensitive string "true" count as true. Null, "TRUE"
		// and any other type are false.
		if (o instanceof Boolean) {
			b = ((Boolean)o).booleanValue();
		} else if (o instanceof String) {
			b = ((String)o).equals("true");
		}
		return b;
	}

	public static boolean isRequired(Form.Field field) {
		boolean required = false;
		FieldDisplay d = field.getDisplay();
		if (d != null) {
			required = getBoolean(d.getProperty("required"));
		}
		return required;
	}

	public static void setRequired(Form.Field field, boolean b) {
		FieldDisplay d = field.getDisplay();
		// Only true is stored. False removes the property, and no display is created just to
		// record false.
		if (d == null && b) {
			d = getDisplay(field);
		}
		if (d != null) {
			if (b) {
				d.setProperty("required", Boolean.valueOf(b));
			} else {
				d.removeProperty("required");
			}
		}
		return;
	}

	public static int indexOf(List list, Object obj) {
		int index = -1;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Compares by reference, not equals(), so an equal but distinct object is not
				// found. A null list or missing object gives -1.
				if (list.get(i) == obj) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Remove an item from the parent's item list.
	 * @param parent	A Form or a Form.Field.
	 * @param item		The item to remove.
	 * @return	The item that should be selected, or null.
	 */
	public static FormItem remove(FormItem parent, FormItem item) {
		FormItem next = null;
		boolean found = false;
		List items = parent.getItems();
		if (items != null) {
			int max = items.size();
			// The loop ends once the item is found, because the removal shifts later items and
			// makes max stale.
			for (int i = 0; i < max && !found; i++) {
				FormItem it = (FormItem)items.get(i);
				if (it == item) {
					found = true;
					// The next selection prefers the following item, then the previous one. In
					// [a,b,c], removing b selects c, and removing c selects b.
					if (i + 1 < max) {
						next = (FormItem)items.get(i+1);
					} else if (i > 0) {
						next = (FormItem)items.get(i-1);
					}
					items.remove(i);
				}
			}
		}
		// Removing the only item selects the parent. An item that is not in the list returns null
		// and changes nothing.
		if (found && next == null) next = parent;
		return next;
	}

	public static int insert(FormItem parent,
								FormItem sibling, FormItem item, boolean before) {
		int index = -1;
		List items = parent.getItems();
		if (items != null) {
			// The sibling is matched by reference. If it is missing, or the parent has no list,
			// nothing is inserted and -1 is returned.
			index = indexOf(items, sibling);
			if (index >= 0) {
				// The result is where the item went: with the sibling at 2, before gives 2 and
				// after gives 3.
				if (!before) index++;
				parent.addItem(index, item);
			}
		}
		return index;
	}

	/**
	 * Return a name for a particular object in a form.
	 */
	public static String getItemName(Object item) {
		String name = null;
		if (item != null) {
			if (item instanceof com.garrefen.object.Configuration) {
				name = ((com.garrefen.object.Configuration)item).getName();
				if (name == null) name = "Form";
			} else if (item instanceof Form) {
				name = ((Form)item).getName();
				if (name == null) name = "Form";
			} else if (item instanceof Form.Field) {
				Form.Field field = (Form.Field)item;
				String className = null;
				FieldDisplay disp = field.getDisplay();
				if (disp != null) {
					className = disp.getClassName();
					Object o = disp.getProperty("title");
					if (o != null) {
						name = o.toString();
					}
				}
				if (name == null) name = field.getPrompt();
				if (name == null) name = field.getName();
				// The label is the title, else the prompt, else the name, followed by the display
				// class in parentheses. Title "Age" with class "Text" gives "Age (Text)", a class
				// with no name gives " (Text)", and both null leave the name null.
				if (className != null || name != null) {
					StringBuffer b = new StringBuffer();
					if (name != null) {
						b.append(name);
					}
					if (className != null) {
						b.append(" (");
						b.append(className);
						b.append(")");
					}
					name = b.toString();
				}
			} else if (item instanceof Form.Expression) {
				Form.Expression exp = (Form.Expression)item;
				ExNode node = exp.getNode();
				if ((Object)node instanceof ExDefvar) {
					ExDefvar defvar = (ExDefvar)(Object)node;
					name = defvar.getName() + " (Variable)";
				} else if (node instanceof ExDefun) {
					ExDefun defun = (ExDefun)node;
					name = defun.getName() + " (Function)";
				}
			} else if (item instanceof Form.Loop) {
				Form.Loop loop = (Form.Loop)item;
				// getForName is concatenated as is, so a null loop variable yields "Loop for
				// null".
				name = "Loop for " + loop.getForName();
				if (loop.getInName() != null) {
					name += " in " + loop.getInName();
				}
			} else if (item instanceof Form.FieldRef) {
				name = ((Form.FieldRef)item).getName();
			} else if (item instanceof Form.FormRef) {
				name = ((Form.FormRef)item).getName();
			} else {
				name = "Unrecognized item " + item.getClass().getName();
			}
		}
		return name;
	}

	/**
	 * Replace one item with another.
	 * @param parent	An item that contains a list of form items, such as a Form or a Form.Field.
	 */
	public static void replace(FormItem parent, FormItem old, FormItem neu)
		throws GarrefenException {
		List items = parent.getItems();
		// A parent with no item list is left unchanged without error. An old item that is absent
		// by reference throws GarrefenException. The new item takes the old item's slot and is
		// then given this parent.
		if (items != null) {
			int index = indexOf(items, old);
			if (index < 0) {
				throw new GarrefenException("UI_EXCEPTION_20");
			}
			items.set(index, neu);
			neu.setParent(parent);
		}
		return;
	}

	public static void move(FormItem parent, FormItem item, boolean up) {
		List items = parent.getItems();
		if (items != null) {
			// Moves the item by removing it and reinserting it one slot over. Moving the first
			// item up, moving the last item down, or moving an item that is not found does
			// nothing.
			int index = indexOf(items, item);
			if (index >= 0) {
				if (up) {
					if (index > 0) {
						items.remove(index);
						items.add(index-1, item);
					}
				} else {
					if (index < items.size()-1) {
						items.remove(index);
						items.add(index+1, item);
					}
				}
			}
		}
		return;
	}

	/**
	 * Clears the repository id, lock and modification info of an object
	 * so that it can be saved again as a new object.
	 */
	public static void clearPersistentState(PersistentObject obj) {
		try {
			// Clears the id, lock, creator, dates and modification count. The create date is set
			// to now at the end, overriding the null set earlier, so the copy carries a fresh
			// creation time.
			com.garrefen.object.RepositoryProxy.setId(obj, (String)null);
			com.garrefen.object.RepositoryProxy.setLockInfo(obj, (com.garrefen.object.LockInfo)null);
			com.garrefen.object.RepositoryProxy.setCreator(obj, null);
			com.garrefen.object.RepositoryProxy.setCreateDate(obj, (Date)null);
			com.garrefen.object.RepositoryProxy.setLastMod(obj, 0L);
			com.garrefen.object.RepositoryProxy.setLastModDate(obj, (Date)null);
			com.garrefen.object.RepositoryProxy.setLastModifier(obj, null);
			com.garrefen.object.RepositoryProxy.setCreateDate(obj, new Date());
		} catch (GarrefenException e) {
			// ignored
		}
	}

}
