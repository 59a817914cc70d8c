/*
 * Shows one Rule as a leaf node in the editor tree, using the rule icon and taking its label from
 * the rule.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.Icons;

/**
 * This class represents a rule node in the tree.
 */
public class RuleTreeNode extends EditorTreeNode
{

  public static final String code_id = 
    "$Id: RuleTreeNode.java,v 1.3 2009/03/06 20:16:50 user01 Exp $";
    
  public RuleTreeNode(Module module, Rule rule)
  {
    super(module, null);
    setUserObject(rule);
    setIcon(Icons.getIcon(Icons.OBJ_RULE));
  }

  public boolean getAllowsChildren()
  {
    // Rules are always leaves, so no child nodes are offered.
    return false;
  }

  public String getName()
  {
    // The name from the superclass is used only when the node has no user object.
    String name = super.getName();
    Object object = getUserObject();
    if (object != null)
    {
      name = ((Rule)object).getName();
    }
    return name;
  }

  public Rule getRule()
  {
    return (Rule)getUserObject();
  }

}
