/*
 * Builds editor tree nodes for meta views. A MetaView node gets one child node per attribute, made
 * by calling this same constructor on each MetaViewAttribute. Attribute nodes report that they
 * take no children, while a node for any other object keeps no name and allows children.
 */
package com.garrefen.ui.editor.metaview;

import com.garrefen.object.MetaView;
import com.garrefen.object.MetaViewAttribute;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.Icons;

import java.util.Iterator;
import java.util.List;

public class MetaViewTreeNode extends EditorTreeNode
{
    public static final String code_id = "$Id: MetaViewTreeNode.java,v 1.3 2009/03/06 20:16:51 devuser Exp $";

    private boolean _allowsChildren = true;

    public MetaViewTreeNode(Module module, Object object)
    {
        // The user object is set separately, after the super call.
        super(module, null);

        setUserObject(object);
        setIcon(Icons.getIcon(Icons.OBJ_METAVIEW));
        
        if (object instanceof MetaView)
        {
            setName(((MetaView)object).getName());
            walkMetaView((MetaView)object);
        }
        else if(object instanceof MetaViewAttribute)
        {
            setName(((MetaViewAttribute)object).getName());
            _allowsChildren = false;
        }
    }

    private void walkMetaView(MetaView metaView)
    {
        // Children are added in the list's order.
        List items = metaView.getMetaViewAttributes();
        Iterator itr = items.iterator();
        while (itr.hasNext())
        {
            MetaViewAttribute attribute = (MetaViewAttribute)itr.next();
            MetaViewTreeNode node = new MetaViewTreeNode(getModule(), attribute);
            node.setName(attribute.getName());
            add(node);
        }
    }

    public boolean getAllowsChildren()
    {
        return _allowsChildren;
    }

}
