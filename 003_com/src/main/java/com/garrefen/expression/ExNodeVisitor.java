package com.garrefen.expression;

/**
 * This class provides an abstraction for visiting all the nodes of an
 * expression.  It is FAIRLY generic, but is NOT complete, and very little
 * is done with the elements that are visited.
 */
public abstract class ExNodeVisitor
{
    /**
     * Post-order: every child is visited before the node itself. Nodes of other types are
     * traversed but not reported.
     */
    public void visitExNode(ExNode node)
    {
        ExNode[] children = node.getChildren();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                visitExNode(children[i]);
            }
        }
        

        if (node instanceof ExReference)
        {
            visitExReference((ExReference) node);
        }
        else if (node instanceof ExSet)
        {
            visitExSet((ExSet) node);            
        }
        else if (node instanceof ExFunction.ListMutator)
        {
            visitExFunction_ListMutator((ExFunction.ListMutator) node);                
        }
    }

    /* These methods can be overridden if something needs done.*/
    
    protected void visitExReference(ExReference node) { }

    protected void visitExSet(ExSet node) { }

    protected void visitExFunction_ListMutator(ExFunction.ListMutator node) { }
    
}
