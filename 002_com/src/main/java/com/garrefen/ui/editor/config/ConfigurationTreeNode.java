/*
 * Represents one Configuration in the editor tree as a leaf with the configuration icon. The
 * object is kept as the node's user object, and getName reads its name each time it is asked, so a
 * renamed configuration shows its new name.
 */
package com.garrefen.ui.editor.config;

import com.garrefen.object.Configuration;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.Icons;

public class ConfigurationTreeNode extends EditorTreeNode
{
    public static final String code_id = "$Id: ConfigurationTreeNode.java,v 1.5 2008/11/05 21:57:01 devuser Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////

    public ConfigurationTreeNode(Module module, Object obj)
    {
        // The superclass gets null, and the real object is attached just after through
        // setUserObject.
        super(module, null);

        setUserObject(obj);
        setIcon(Icons.getIcon(Icons.OBJ_CONFIGURATION));
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Overrides
    //
    //////////////////////////////////////////////////////////////////////
 
    public boolean getAllowsChildren()
    {
	// A Configuration is always a leaf in the tree.
	return false;
    }

    public String getName()
    {
        String  name = super.getName();
        Configuration object = (Configuration)getUserObject();

        // With no user object set, the name from the superclass is used instead.
        if( object != null ) {
            name = object.getName();
        }

        return name;
    }
}
