/*
 * Serves the debugger client's remote view: refreshView is the only supported operation, and it
 * hands the RPC server a DebuggerControl built for the calling session. The create, get, checkout,
 * checkin, commit and delete operations all throw the same GarrefenException. unlockView does
 * nothing, and the view has no form. SessionControl keeps the session's context so that the right
 * check in startDebugging runs against that session. Every DebuggerControl method then forwards to
 * the agent.
 */
package com.sun.idm.debugger.agent;

import com.sun.idm.debugger.common.DebuggerControl;
import com.sun.idm.debugger.common.DebuggerNotEnabledException;
import com.sun.idm.debugger.common.RPCView;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewHandler;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The view the debugger client talks to. Each refresh of it carries one
 * DebuggerControl call (see RPCView) to the server's DebuggerAgent, made
 * for the session of the view master: starting to debug needs the Run
 * Debugger right on System.
 */
public class DebuggerAgentViewer implements ViewHandler {

    public static final String code_id =
        "$Id: DebuggerAgentViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options)
        throws GarrefenException
    {
        // A new SessionControl is built on every refresh from the session passed in, so the
        // control never carries the context of an earlier caller.
        return RPCView.getInstance().getServer().doRefresh(view, DebuggerControl.class,
                                                           new SessionControl(session.getContext()));
    }

    /**
     * The view has no form, so getForm below returns null rather than building one.
     */
    public boolean isFormHandler() {
        return false;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) {
        return null;
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw unsupported();
    }

    public GenericObject getView(ViewMaster session, String name, Map options) throws GarrefenException {
        throw unsupported();
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        throw unsupported();
    }

    /**
     * Does nothing rather than throwing, because checkoutView always throws and so no lock can
     * exist to release.
     */
    public void unlockView(ViewMaster session, GenericObject view, Map options) {
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw unsupported();
    }

    public GarrefenResult commitView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        throw unsupported();
    }

    public GarrefenResult deleteView(ViewMaster session, String name, Map options) throws GarrefenException {
        throw unsupported();
    }

    /**
     * Returns the exception instead of throwing it. Callers write "throw unsupported()", which
     * lets the compiler see that those methods end there without a return value.
     */
    private GarrefenException unsupported() {
        return new GarrefenException("The debugger agent view is only refreshed");
    }

    /**
     * The agent as one session sees it.
     */
    private static final class SessionControl implements DebuggerControl {

        /**
         * The context of the view master that did the refresh; it may be null, which
         * startDebugging treats as lacking the right.
         */
        private final LighthouseContext _context;

        SessionControl(LighthouseContext context) {
            _context = context;
        }

        /**
         * The agent is looked up again on each call, so this object holds no reference to it
         * between calls.
         */
        private DebuggerAgent agent() {
            return DebuggerAgent.getAgent();
        }

        public void startDebugging() throws GarrefenException {
            // A null context fails the check the same way as a missing right. The exception is
            // thrown before the agent is touched, so a refused start leaves the agent's state
            // unchanged.
            if (_context == null || !_context.subjectHasRight(Type.SYSTEM.getName(), Right.RUN_DEBUGGER)) {
                throw new DebuggerNotEnabledException(
                    "Debugging needs the " + Right.RUN_DEBUGGER.getName() + " right on " + Type.SYSTEM.getName());
            }
            agent().startDebugging();
        }

        public void stopDebugging() {
            agent().stopDebugging();
        }

        public void setBreakpointPredicate(com.sun.idm.debugger.common.BreakpointPredicate predicate) {
            agent().setBreakpointPredicate(predicate);
        }

        public void setStepFilter(com.sun.idm.debugger.common.BreakpointPredicate filter) {
            agent().setStepFilter(filter);
        }

        public void resume(String javaThreadId) throws GarrefenException {
            agent().resume(javaThreadId);
        }

        public void stepInto(String javaThreadId) throws GarrefenException {
            agent().stepInto(javaThreadId);
        }

        public void stepOver(String javaThreadId) throws GarrefenException {
            agent().stepOver(javaThreadId);
        }

        public void stepOut(String javaThreadId) throws GarrefenException {
            agent().stepOut(javaThreadId);
        }

        public void setWatchExpressions(List watchExpressions) {
            agent().setWatchExpressions(watchExpressions);
        }

        /**
         * The timeout and join flag are passed to the agent unchanged; the result comes straight
         * from the agent.
         */
        public com.sun.idm.debugger.common.ExecutionState nextExecutionState(int timeout, boolean join) {
            return agent().nextExecutionState(timeout, join);
        }

        public void setClientSupportsReferenceSerialization(boolean clientSupports) {
            agent().setClientSupportsReferenceSerialization(clientSupports);
        }

        public com.sun.idm.debugger.common.ObjectSubValues getObjectSubValues(String objectId)
            throws GarrefenException {
            return agent().getObjectSubValues(objectId);
        }

        /**
         * Both element bounds are passed to the agent as given, without any range check here.
         */
        public List getListSubValues(String listId, int firstElement, int lastElement)
            throws GarrefenException {
            return agent().getListSubValues(listId, firstElement, lastElement);
        }

        public String getDetails(String objectId, int maxLength) throws GarrefenException {
            return agent().getDetails(objectId, maxLength);
        }
    }
}
