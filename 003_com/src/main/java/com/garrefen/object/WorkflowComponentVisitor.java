/*
 * Walks a workflow process tree and hands each expression node and each local form it meets to a
 * FormItemVisitor. visitWorkflowComponent picks a visit method by runtime type. Each visit method
 * sends its node's expressions to visitExNode, which forwards them to the form item visitor's
 * expression visitor, and feeds child components back into visitWorkflowComponent. The walk is
 * therefore a depth-first recursion in the order written in each method. A null form item visitor
 * or expression visitor lets the walk run without reporting anything.
 */
package com.garrefen.object;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExNodeVisitor;

public class WorkflowComponentVisitor {
    
    public static final String code_id = "$Id: WorkflowComponentVisitor.java,v 1.11 2008/11/05 21:58:49 devuser Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Members 
    //
    //////////////////////////////////////////////////////////////////////

    private FormItemVisitor _formItemVisitor;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public WorkflowComponentVisitor(FormItemVisitor formItemVisitor) {
        // A null visitor is accepted; the walk still runs but reports nothing.
        setFormItemVisitor(formItemVisitor);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public FormItemVisitor getFormItemVisitor() {
        return _formItemVisitor;
    }
    
    public void setFormItemVisitor(FormItemVisitor formItemVisitor) {
        _formItemVisitor = formItemVisitor;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Visitor methods.
    // 

    protected void visitExNode(ExNode exnode) {
        // Looks both visitors up on every call, so replacing the form item visitor mid-walk
        // affects the next node.
        FormItemVisitor fiVisitor = getFormItemVisitor();
        if (fiVisitor != null) {
            ExNodeVisitor enVisitor = fiVisitor.getExpressionVisitor();
            if (enVisitor != null) {
                enVisitor.visitExNode(exnode);
            }
        }

    }

    /**
     * Null expressions are skipped here, so visitExNode and its overrides only ever receive
     * non-null nodes.
     */
    private void visitExNodeInternal(ExNode exnode) {
        if (exnode != null) {
            visitExNode(exnode);
        }
    }
    
    /**
     * Hands the whole form to the form item visitor; this class does not descend into it.
     */
    protected void visitFormItem(FormItem formItem) {
        FormItemVisitor fiVisitor = getFormItemVisitor();
        if (fiVisitor != null) {   
            fiVisitor.visitFormItem(formItem);
        }
    }

    /**
     * A null array is skipped, and a null element matches no instanceof branch in the dispatch, so
     * it is skipped too.
     */
    private void visitChildrenInternal(WorkflowComponent[] children) {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                visitWorkflowComponent(children[i]);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Traverser code to dispatch to the right method for each child element.
    //

    public void visitWorkflowComponent(WorkflowComponent child) {
        // Any component type not listed below, and null, matches no branch and is skipped
        // silently, so a new component class needs its own branch here to be walked.
        if (child instanceof WFProcess) {
            visitWFProcess((WFProcess) child);
        }
        else if (child instanceof WFProcess.Activity) {
            visitActivity((WFProcess.Activity) child);
        }
        else if (child instanceof WFProcess.Action) {
            visitAction((WFProcess.Action) child);
        }
        else if (child instanceof WFProcess.Iteration) {
            visitIteration((WFProcess.Iteration) child);
        }
        else if (child instanceof WFProcess.Argument) {
            visitArgument((WFProcess.Argument) child);
        }
        else if (child instanceof WFProcess.Return) {
            visitReturn((WFProcess.Return) child);
        }
        else if (child instanceof WFProcess.ActionResult) {
            visitActionResult((WFProcess.ActionResult) child);
        }
        else if (child instanceof WFProcess.Transition) {
            visitTransition((WFProcess.Transition) child);
        }
        else if (child instanceof Variable) {
            visitVariable((Variable) child);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Methods to call visitor for each type of node.  Subclasses can
    // override any one of these to change the behavior for that type.
    //
    
    protected void visitWFProcess(WFProcess process) {
        // Variables come before activities, and transitions are visited last; each child array
        // goes back through the type dispatch.
        visitExNodeInternal(process.getTitleExpression());
        visitExNodeInternal(process.getStatusExpression());
        visitChildrenInternal(process.getVariables());
        visitChildrenInternal(process.getActivities());
        visitChildrenInternal(process.getSubProcesses());
        visitChildrenInternal(process.getTransitions());
    }

    protected void visitActivity(WFProcess.Activity activity) {
        // The join break expression and form rule come after all of the activity's child actions
        // and transitions.
        visitExNodeInternal(activity.getTitleExpression());
        visitChildrenInternal(activity.getVariables());
        visitChildrenInternal(activity.getActions());

        visitChildrenInternal(activity.getTransitions());
        visitExNodeInternal(activity.getJoinBreakExpression());
        visitExNodeInternal(activity.getFormRule());
    }

    protected void visitAction(WFProcess.Action action) {
        visitExNodeInternal(action.getTitleExpression());
        visitExNodeInternal(action.getRequestExpression());
        visitExNodeInternal(action.getRequesterExpression());
        visitExNodeInternal(action.getDescriptionExpression());
        visitExNodeInternal(action.getTimeoutExpression());
        visitExNodeInternal(action.getExpression());
        visitExNodeInternal(action.getSubProcessExpression());
        visitExNodeInternal(action.getOwnerExpression());
        visitExNodeInternal(action.getNameExpression());

        // A local form goes to the form item visitor between the action's own expressions and its
        // form rule.
        Form form = action.getLocalForm();
        if (form != null) {
            visitFormItem(form);
        }

        visitExNodeInternal(action.getFormRule());
        visitExNodeInternal(action.getTrackingIdExpression());
        visitExNodeInternal(action.getTargetIdExpression());
        visitExNodeInternal(action.getTargetNameExpression());
        visitExNodeInternal(action.getTargetObjectClassExpression());

        visitChildrenInternal(action.getArguments());
        visitChildrenInternal(action.getVariables());
        visitChildrenInternal(action.getReturns());

        // The single iteration goes through the dispatch like any other child, so an override of
        // visitIteration also applies here.
        WFProcess.Iteration iteration = action.getIteration();
        if (iteration != null) {
            visitWorkflowComponent(iteration);        
        }

        // Results and the remaining expressions are visited after the iteration, keeping the
        // depth-first order.
        visitChildrenInternal(action.getResults());
        visitExNodeInternal(action.getCondition());
        visitExNodeInternal(action.getExposedVariables());
        visitExNodeInternal(action.getEditableVariables());
        visitExNodeInternal(action.getDelegatorExpression());
        visitExNodeInternal(action.getDelegatorsExpression());
    }

    protected void visitIteration(WFProcess.Iteration iteration) {
        visitExNodeInternal(iteration.getBreakExpression());
    }

    protected void visitArgument(WFProcess.Argument argument) {
        visitExNodeInternal(argument.getExpression());
    }

    protected void visitReturn(WFProcess.Return ret) {
        visitExNodeInternal(ret.getExpression());
    }

    protected void visitActionResult(WFProcess.ActionResult result) {
        visitExNodeInternal(result.getExpression());
    }

    protected void visitTransition(WFProcess.Transition transition) {
        visitExNodeInternal(transition.getCondition());
    }

    /**
     * Only the initializer is walked; a variable without one reports nothing.
     */
    protected void visitVariable(Variable variable) {
        visitExNodeInternal(variable.getInitializer());
    }
}
