/*
 * Reports the phases of view cycles as breakpoints and shows the current view's entries as
 * variables of the active stack frame. The constructor takes a mark and close releases it, so each
 * instance brackets one breakpoint context. Starts push a ViewCycle locatable. viewCycleEnd pops
 * whatever is on top of the stack. Watch expressions are not evaluated here and give an empty
 * result.
 */
package com.sun.idm.debugger.instrumentation;

import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.ExecutionStackUtil;
import com.sun.idm.debugger.common.Locatable;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.sun.idm.debugger.common.ViewCycle;
import com.sun.idm.debugger.common.WatchExpression;
import com.sun.idm.debugger.common.WatchExpressionResult;
import com.garrefen.object.GenericObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ViewBreakpointContext
    extends AbstractBreakpointContext
{
    
    public static final String code_id = "$Id: ViewBreakpointContext.java,v 1.14 2008/11/05 21:58:02 devuser Exp $";

    // --- instance vars

    private GenericObject _view;

    // --- constructors

    public ViewBreakpointContext() {
        // Taking the mark here makes the first context on the stack report its start; close must
        // be called later to balance it.
        markBreakpointStack();
    }

    // --- methods

    public void close() {
        unwindBreakpointStack();
    }

    public void viewCycleStart(String viewID, GenericObject view, Map options, ViewCycle.Phase phase) {
        // The view's own id is used only when the caller gave none.
        if (viewID == null && view != null) {
            viewID = view.getId();
        }
        _view = view;
        breakpointStart(new ViewCycle(phase, viewID, true));
    }

    public void customViewCycleStart(String viewID,
                                     GenericObject view,
                                     Map options,
                                     String className,
                                     String methodName)
    {

        if (viewID == null && view != null) {
            viewID = view.getId();
        }
        _view = view;
        breakpointStart(new ViewCycle(ViewCycle.Phase.CUSTOM, viewID, className, methodName, true));
    }

    public void viewCycleEnd(GenericObject view) {
        _view = view;
        // The end event reuses the top locatable so that the same object pushed by the matching
        // start is popped; with an empty stack, null is passed.
        List stack = getLocatableStack();
        Locatable last = null;
        if (stack.size() > 0) {
            last = (Locatable)stack.get(stack.size()-1);
        }
        breakpointEnd(last);
    }

    public ExecutionStack buildExecutionStack() {
        ExecutionStack stack = super.buildExecutionStack();
        ExecutionStackFrame frame = ExecutionStackUtil.findLastActiveStackFrame(stack);
        if (frame != null) {
            // Variables are attached only when a view is known; each entry becomes a variable that
            // supports path expressions, added only if not already defined.
            if (_view != null) {
                Variables variables = new Variables();
                for (Iterator it = _view.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry)it.next();
                    String key = (String)entry.getKey();
                    Object value = entry.getValue();
                    variables.addHardNullIfNotDefined(
                        new VariableInfo(key, value, null, true).setScopeSupportsPathExpressions(true));
                }
                frame.setVariables(variables);
            }
        }
        return stack;
    }

    protected WatchExpressionResult evalWatchImpl(WatchExpression expression) {
        // Watches are not evaluated for views; the result carries only the expression.
        return new WatchExpressionResult(expression, null, null);
    }
}
