package com.garrefen.ui.editor.other;

import com.garrefen.object.EmailTemplate;
import com.garrefen.object.Variable;
import com.garrefen.ui.editor.framework.AbstractModule;
import com.garrefen.ui.editor.framework.DetailPanel;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.util.GarrefenException;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**
 * <p>A module for handling email template objects. Provides
 * tree menus, behaviors, and details panels for them.</p>
 */
public class EmailModule extends AbstractModule {

	// For identifying this file in a binary executable.
	public static final String code_id = "$Id: EmailModule.java,v 1.8 2008/11/05 21:57:15 devuser Exp $";

	/** Name of the object type handled by this module. */
	public static final String TYPE_EMAIL = "Email Template";

	/** The list type names. */
	List _types = new ArrayList();
	
	/**
	 * Constructs an instance of EmailModule.
	 */
	public EmailModule() {
		super();
		
		// This module handles exactly one type. getTypes returns this same list, not a copy.
		_types.add(TYPE_EMAIL);
	}
	
	/**
	 * Prints a message to the console.
	 */
	public void println(Object msg) {
		System.out.println(msg);
	}
	
	/**
	 * Returns the list of types that this module handles.
	 */
	public List getTypes() {
		return _types;
	}

	/**
	 * Determines whether the specified object is handled
	 * by this module. This will be true if the object is
	 * an email tempate.
	 */
	public boolean isHandler(Object obj) {
		return obj instanceof EmailTemplate;
	}
	
	public void layout(Object obj) {
	}

	/**
	 * Loads the email template into the details panel.
	 */
	public void loadObject(Object obj) throws GarrefenException {
		// Anything other than an email template is refused with a message key instead of being
		// loaded.
		if (!(obj instanceof EmailTemplate))
			throw new GarrefenException("UI_EXCEPTION_39");
		EmailTemplate et = (EmailTemplate)obj;
		addDetails(et, true);
	}
	
	/**
	 * Returns true if the specified object will be used as the
	 * content for a details panel.
	 */
	public boolean isDetailPanelRoot(Object o) {

		// Checked after unwrapping, so a wrapped template also counts as a root.
		o = unwrapPersistentObject(o);
		return o instanceof EmailTemplate;
	}

	/**
	 * Adds the specified object to the details panel associated
	 * with this module.
	 */
	protected void addDetails(Object o, boolean show) {

		o = unwrapPersistentObject(o);
		EmailTemplate et = (EmailTemplate)o;
		DetailPanel details = getDetails();

		// See whether the details are already loaded.
		if (details.getDetails(et) == null) {
			// A template already in the details panel keeps its existing panel, so repeated calls
			// never add a second entry for it.
			EmailDetailPanel edt = new EmailDetailPanel(this, et);
			details.addObject(this, et, edt, et.getName());
		}

		// With show false, the template is only registered and not brought forward.
		if (show)
			details.showDetails(et);
	}

	/**
	 * Called when the user has selected the new function.
	 */
	public Object newObject(String type) {
		// Every new template starts with this same name.
		EmailTemplate et = new EmailTemplate();
		et.setName("New Email Template");
		return et;
	}

	/**
	 * Email templates do not have promoted objects.
	 */
	public Object promoteObject(Object obj) {
		return null;
	}

	/**
	 * Invoked before saving this object to the server.
	 */
	public boolean preSave(Object obj) {
		
		// Copies details-panel edits into the template. Returns true even when obj has no details
		// panel, so saving is never stopped here.
		EmailDetailPanel edp = (EmailDetailPanel)getEnvironment().getDetails(obj);
		if (edp != null) {
			edp.commit();
		}

		return true;
	}

	/**
	 * Email templates do not have inner objects; the object
	 * is returned unchanged.
	 */
	public Object deleteObject(Object obj) {
		return obj;
	}

	/**
	 * Returns the editor tree node for the specified object.
	 */
	public EditorTreeNode getTreeNode(Object obj) {
		return new EmailTreeNode(this, (EmailTemplate)obj);
	}

	/**
	 * Called before an object is inserted into another.
	 */
	public void preInsert(Object parent, List objects) {
	}
	
	/**
	 * Nothing can be inserted into email templates.
	 */
	public Object insertObject(Object parent, Object child, int direction) {
		return null;
	}
	
	/**
	 * Called after an object is inserted into another.
	 * Nothing to do here.
	 */
	public void postInsert(Object parent) {
	}

	/**
	 * Returns the popup menu for the specified node.
	 */
	public JPopupMenu getTreeMenu(EditorTreeNode node) {
		return null;
	}

	/**
	 * Returns the editor dialog for viewing details about this
	 * email template.
	 * @see com.garrefen.ui.editor.framework.Module#getDialog(java.awt.Window, java.lang.Object)
	 */
	public EditorDialog getDialog(Window owner, Object object) {

		EditorDialog d = null;

		// Any changes on the details panel are copied back
		// to the original object before the dialog opens.
		preSave(object);
		
		// Returns null when the object is neither a template nor a Variable. It also returns null
		// when the owner is neither a JDialog nor a JFrame.
		if (object instanceof EmailTemplate) {
			if (owner instanceof JDialog)
				d = new EmailDialog((JDialog)owner, this, object);
			else if (owner instanceof JFrame)
				d = new EmailDialog((JFrame)owner, this, object);
		}
		else if (object instanceof Variable) {
			if (owner instanceof JDialog)
				d = new VariableDialog((JDialog)owner, this, (Variable)object);
			else if (owner instanceof JFrame)
				d = new VariableDialog((JFrame)owner, this, (Variable)object);
		}
		
		return d;
	}

	/**
	 * Called when an editor dialog that was opened against an
	 * original object returns a new object. The differences
	 * between the new and original objects need to be reconciled
	 * in the details panel.
	 */
	public void assimilateChanges(Object original, Object neu) {

		// Any other type, such as a Variable, is ignored. The original's details entry is removed
		// first. A fresh panel is then added for neu, and the tree node is swapped, so both views
		// point at the new object.
		if (neu instanceof EmailTemplate) {
			EmailTemplate et = (EmailTemplate)neu;
			DetailPanel dp = getDetails();
			
			dp.removeObject(original);
			EmailDetailPanel edp = new EmailDetailPanel(this, et);
			dp.addObject(this, et, edp, et.getName());
			
			EditorTree tree = getTree();
			tree.replaceNode(original, neu);
		}
	}

	/**
	 * Email templates are not validated; does nothing.
	 */
	public void validate(Object obj) throws GarrefenException {
	}

	/**
	 * Email templates can't be tested; does nothing.
	 * @see com.garrefen.ui.editor.framework.Module#test(java.lang.Object)
	 */
	public void test(Object obj) throws GarrefenException {
	}
}
