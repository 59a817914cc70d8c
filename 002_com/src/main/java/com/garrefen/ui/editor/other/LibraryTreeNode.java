/*
 * Tree node for a library or an expression. The constructor picks an expression or library icon.
 * For a Library, or a Configuration wrapping one, it fills in children from the library's items.
 * Nested libraries and expression nodes become LibraryTreeNodes, so the recursion runs through the
 * constructor, while other items are built by the environment. Expression nodes are leaves, and
 * the display name comes from whichever model type is held.
 */
package com.garrefen.ui.editor.other;

import com.garrefen.expression.ExDefun;
import com.garrefen.expression.ExDefvar;
import com.garrefen.expression.ExNode;
import com.garrefen.object.Configuration;
import com.garrefen.object.Library;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.Icons;

import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

public class LibraryTreeNode extends EditorTreeNode {

    public static final String code_id = 
	"$Id: LibraryTreeNode.java,v 1.3 2009/03/06 20:16:46 devuser Exp $";

    public LibraryTreeNode(Module module, Object obj) {
        super(module, null);
        setUserObject(obj);
        ImageIcon icon;
	if (obj instanceof ExNode) 
	    icon = Icons.getIcon(Icons.OBJ_EXPRESSION);
        else 
            icon = Icons.getIcon(Icons.OBJ_LIBRARY);
        setIcon(icon);

        Library lib = null;
        if (obj instanceof Library) 
            lib = (Library)obj;
        else if (obj instanceof Configuration) 
                lib = (Library)((Configuration)obj).getExtension();
        if (lib != null)
            walkLibrary(this, lib);
    }

    /**
     * Items are visited in list order, so child nodes follow the library's item order. A null item
     * list adds no children, and items for which the environment returns no node are skipped.
     */
    private void walkLibrary(LibraryTreeNode parent, Library lib) {
        Module mod = parent.getModule();
        List items = lib.getItems();
        if (items !=  null) {
            Iterator it = items.iterator();
            while(it.hasNext()) {
                Object o = it.next();
                if ((o instanceof Library) ||
                    (o instanceof ExNode)) 
                    parent.add(new LibraryTreeNode(mod, o));
                else {
                    Environment env = mod.getEnvironment();
                    EditorTreeNode memberNode = env.makeTreeNode(o);
                    if (memberNode != null) 
                        parent.add(memberNode);
                }
            }
        }
    }

    public boolean getAllowsChildren() {
	// Expression nodes are leaves. Libraries and configurations may hold children.
	return !(getUserObject() instanceof ExNode);
    }

    public String getName() {
	// The name held by the model object wins; objects of any other type fall back to the
	// superclass name.
	String name = super.getName();
	Object object = getUserObject();
        if (object instanceof Configuration) 
            name = ((Configuration) object).getName();
        else if (object instanceof Library)
            name = ((Library)object).getName();
        else if (object instanceof ExDefun)
            name = ((ExDefun)object).getName();
        else if (object instanceof ExDefvar)
            name = ((ExDefvar)object).getName();
	return name;
    }
    
}
