package com.sun.idm.debugger.common;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExNodeVisitor;
import com.garrefen.object.Configuration;
import com.garrefen.object.EmailTemplate;
import com.garrefen.object.Extension;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.FormItem;
import com.garrefen.object.FormItemVisitor;
import com.garrefen.object.Library;
import com.garrefen.object.Property;
import com.garrefen.object.Rule;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Variable;
import com.garrefen.object.WorkflowComponent;
import com.garrefen.object.WorkflowComponentVisitor;
import com.garrefen.object.XmlComponent;

import java.util.Iterator;
import java.util.List;

/**
 * This class represents the skeleton of a massive visitor pattern implementation.
 *
 * Note the recursive structure follows conventions "traverse..." and "visit..."
 * where the overriden phase by subclasses is "visit..".  This acts like a
 * nested dance move, where explicit calls to traverse.... should be made *only*
 * once to the highest level object -- nested calls to any traverse method will
 * cause lower level parts of the tree to be visited trice, etc.
 *
 * However,
 * subclasses can do the opposite, and *must* call the nested "traverse"
 * in order to causing the tree structure to be fully traversed.  This allows
 * maximal control for the subclasses using this class as a pure callback
 * handler without a state way of processing that interleaves with the
 * callbacks.
 *
 * @see ObjectLocationGenerator
 */
public abstract class ObjectLocationVisitor
{
///////////////////////////////////////////////////////////////////////////
//
//  Instance Data
//
///////////////////////////////////////////////////////////////////////////

    private boolean _visiting = true;

///////////////////////////////////////////////////////////////////////////
//
//  Visiting/abandon visiting APIs
//
///////////////////////////////////////////////////////////////////////////

    protected void setVisiting(boolean visiting)
    {
        // Setting this false during a visit stops the walk. Every traverse method and wrapped
        // visitor checks the flag before the callback and again before descending, and every list
        // loop checks it on each iteration. Only this method turns it back on.
        _visiting = visiting;
    }

///////////////////////////////////////////////////////////////////////////
//
//  Private Visitor Implementations
//
///////////////////////////////////////////////////////////////////////////

    private ExNodeVisitor EX_NODE_VISITOR = new ExNodeVisitor() {
        public void visitExNode(ExNode node) {
            // Pre-order: the subclass callback runs first, and the node's children are visited
            // only if that callback did not stop the traversal.
            if (_visiting) {
                ObjectLocationVisitor.this.visitLocatable(node);
                if (_visiting) {
                    super.visitExNode(node);
                }
            }
        }
    };


    /**
     * Wraps the ExNode visitor so that expressions inside form items reach the same visitLocatable
     * callback.
     */
    private class MyFormItemVisitor extends FormItemVisitor {

        public MyFormItemVisitor(ExNodeVisitor exNodeVisitor) {
            super(exNodeVisitor);
        }

        /** Visit any form item */
        public void visitFormItem(FormItem item) {
            if (_visiting) {
                // Pass through to subclass callbacks
                ObjectLocationVisitor.this.visitLocatable(item);

                if (_visiting)
                    super.visitFormItem(item);
            }
        }

        /** Visit any property */
        protected void visitProperty(Property property) {
            if (_visiting) {
                // Pass through to subclass callbacks
                ObjectLocationVisitor.this.visitLocatable(property);

                if (_visiting)
                    super.visitProperty(property);
            }
        }

        /** Don't know why these guys aren't public in FormItemVisitor */
        public void traverseProperty(Property property) {
            // Exposes the protected visit methods so that traverseObject can start directly at a
            // Property, FieldDisplay or XmlComponent.
            visitProperty(property);
        }

        /** Don't know why these guys aren't public in FormItemVisitor */
        public void traverseFieldDisplay(FieldDisplay display) {
            visitFieldDisplay(display);
        }

        /** Don't know why these guys aren't public in FormItemVisitor */
        public void traverseXmlComponent(XmlComponent component) {
            visitXmlComponent(component);
        }
    }

    /**
     * Fields are initialized in declaration order. EX_NODE_VISITOR must come before this one, and
     * this one before WORKFLOW_COMPONENT_VISITOR, because each is passed to the next. Reordering
     * them would pass null.
     */
    private MyFormItemVisitor FORM_ITEM_VISITOR =
        new MyFormItemVisitor(EX_NODE_VISITOR);

    private WorkflowComponentVisitor WORKFLOW_COMPONENT_VISITOR =
        new WorkflowComponentVisitor(FORM_ITEM_VISITOR) {
        /** Visit any workflow component */
        public void visitWorkflowComponent(WorkflowComponent component) {
            if (_visiting) {
                // Pass through to subclass callbacks
                ObjectLocationVisitor.this.visitLocatable(component);

                if (_visiting)
                    super.visitWorkflowComponent(component);
            }
        }
    };

///////////////////////////////////////////////////////////////////////////
//
//  Construction
//
///////////////////////////////////////////////////////////////////////////

    protected ObjectLocationVisitor()
    {
    }

///////////////////////////////////////////////////////////////////////////
//
//  Initial Entry Point
//
///////////////////////////////////////////////////////////////////////////

    public final void traverseObject(Object object)
    {
        // The first matching instanceof wins, so the order of these tests matters for types that
        // match more than one branch. Null and unlisted types are ignored.
        if (_visiting) {
            if (object instanceof Rule) {
                traverseRule((Rule)object);
            }
            else if (object instanceof Rule.Argument) {
                traverseRuleArgument((Rule.Argument)object);
            }
            else if (object instanceof TaskDefinition) {
               traverseTaskDefinition((TaskDefinition)object);
            }
            else if (object instanceof Configuration) {
                traverseConfiguration((Configuration)object);
            }
            else if (object instanceof EmailTemplate) {
                traverseEmailTemplate((EmailTemplate)object);
            }
            else if (object instanceof Library) {
                traverseLibrary((Library)object);
            }
            else if (object instanceof WorkflowComponent) {
                traverseWorkflowComponent((WorkflowComponent)object);
            }
            else if (object instanceof FormItem) {
                traverseFormItem((FormItem)object);
            }
            else if (object instanceof ExNode) {
                traverseExNode((ExNode)object);
            }
            else if (object instanceof Property) {
                FORM_ITEM_VISITOR.traverseProperty((Property)object);
            }
            else if(object instanceof FieldDisplay) {
                FORM_ITEM_VISITOR.traverseFieldDisplay((FieldDisplay)object);
            }
            else if (object instanceof XmlComponent) {
                FORM_ITEM_VISITOR.traverseXmlComponent((XmlComponent)object);
            }
        }
    }

    private void traverseRule(Rule rule)
    {
        if (_visiting) {
            // Rule arguments are visited before the rule's expression.
            visitLocatable(rule);
            if (_visiting) {
                List arguments = rule.getArguments();

                if (arguments != null) {
                    for (Iterator it = arguments.iterator(); (
                        it.hasNext() && _visiting);) {
                        Rule.Argument arg = (Rule.Argument)it.next();
                        traverseObject(arg);
                    }
                }
                // No flag check is needed here, because traverseObject checks _visiting itself.
                traverseObject(rule.getExpression());
            }
        }
    }

    private void traverseRuleArgument(Rule.Argument arg)
    {
        if (_visiting) {
            visitLocatable(arg);
        }
    }

    private void traverseTaskDefinition(TaskDefinition def)
    {
        // The TaskDefinition itself is never passed to visitLocatable. Only its extension and form
        // are traversed, in that order. Configuration, EmailTemplate and Library are also only
        // walked through to their contents.
        traverseObject(def.getExtension());

        traverseObject(def.getForm());
    }

    private void traverseConfiguration(Configuration config)
    {
        traverseObject(config.getExtension());
    }

    private void traverseEmailTemplate(EmailTemplate template)
    {
        List variables = template.getVariables();

        if (variables != null) {
            for (Iterator it = variables.iterator(); (it.hasNext() &&
                _visiting);) {
                traverseObject(it.next());
            }
        }
    }

    private void traverseLibrary(Library library)
    {
        List items = library.getItems();

        if (items != null) {
            for (Iterator it = items.iterator(); (it.hasNext() && _visiting);) {
                traverseObject(it.next());
            }
        }
    }

    private void traverseExNode(ExNode node)
    {
        EX_NODE_VISITOR.visitExNode(node);
    }

    private void traverseWorkflowComponent(WorkflowComponent component)
    {
        WORKFLOW_COMPONENT_VISITOR.visitWorkflowComponent(component);
    }

    private void traverseFormItem(FormItem formItem)
    {
        FORM_ITEM_VISITOR.visitFormItem(formItem);
    }

///////////////////////////////////////////////////////////////////////////
//
//  Leaf Node Visitor (for being overridden by subclasses)
//
///////////////////////////////////////////////////////////////////////////

    /** Visit any locatable */
    protected void visitLocatable(Locatable locatable)
    {
        // Passed off to subclasses...
    }

///////////////////////////////////////////////////////////////////////////
//
//  Utilites
//
///////////////////////////////////////////////////////////////////////////

    /** Return the parent of the objects, or null if there isn't one. */
    private static Object getParent(Object child)
    {
        // For an ExNode, the owner takes precedence over the parent node.
        if (child instanceof ExNode) {
            Object owner = ((ExNode)child).getOwner();
            if (owner != null)
                return owner;
            owner = ((ExNode)child).getParent();
            if (owner != null)
                return owner;
        }
        // Each test falls through to the next one when its owner is null, so an object that is an
        // instance of several of these types gets every matching link tried.
        if (child instanceof Rule.Argument) {
            Rule.Argument arg = (Rule.Argument)child;
            Rule rule = arg.getRule();
            if (rule != null)
                return rule;
        }
        if (child instanceof Variable) {
            Object owner = ((Variable)child).getOwner();
            if (owner != null)
                return owner;
        }
        if (child instanceof WorkflowComponent) {
            Object owner = ((WorkflowComponent)child).getParentComponent();
            if (owner != null)
                return owner;
        }
        if (child instanceof Extension) {
            Object owner = ((Extension)child).getOwner();
            if (owner != null)
                return owner;
        }
        if (child instanceof Library.Member) {
            Object owner = ((Library.Member)child).getLibrary();
            if (owner != null)
                return owner;
        }
        if (child instanceof FormItem) {
            Object owner = ((FormItem)child).getParent();
            if (owner != null)
                return owner;
        }
        if (child instanceof Property) {
            Object owner = ((Property)child).getOwner();
            if (owner != null)
                return owner;
        }
        if (child instanceof XmlComponent) {
            Object owner = ((XmlComponent)child).getOwner();
            if (owner != null)
                return owner;
        }

        // Null marks the object as a root.
        return null;
    }

    /** Return the root Object, which may be the parameter itself */
    public static Object getRoot(Object child)
    {
        Object root = child;
        // Climbs owner links until none is left. For example, an ExNode inside a Rule.Argument
        // resolves to the argument's Rule and then to whatever owns that Rule.
        for (Object parent = getParent(root); parent != null;
            parent = getParent(root)) {
            root = parent;
        }
        return root;
    }
}
