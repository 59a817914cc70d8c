package com.garrefen.ui.editor.other;

import com.garrefen.object.EmailTemplate;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.Icons;

/**
 * <p>A tree node that represents an email template object
 * in the editor.</p>
 */
public class EmailTreeNode extends EditorTreeNode {
	
	// For identifying this file in a binary executable.
	public static final String code_id = "$Id: EmailTreeNode.java,v 1.3 2009/03/06 20:16:46 devuser Exp $";
	
	/**
	 * Constructs an instance of EmailTeeNode.
	 */
	public EmailTreeNode(Module module, EmailTemplate tmp) {
		super(module, null);

		// The template is set here as the user object, after the super constructor was given null.
		setUserObject(tmp);
		// Email icon
		setIcon(Icons.getIcon(Icons.OBJ_EMAIL));
		// The label is taken from the template name once, when the node is built.
		setName(tmp.getName());
	}
	
	/**
	 * Returns whether or not this treenode allows children to be
	 * added to it. Emails don't have any in our tree.
	 */
	public boolean getAllowsChildren() {
		// Always false, so this node is always a leaf.
		return false;
	}
}
