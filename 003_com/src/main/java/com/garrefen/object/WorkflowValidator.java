/*
 * Runs static checks over a WFProcess tree and collects messages, each naming a component, one of
 * its properties and a severity, and keeps only those that pass a severity threshold. validate
 * resets the shared message list and hands the root to checkProcess. From there the checks descend
 * through variables, activities, actions and the actions' arguments, results, returns and
 * iterations, then recurse into nested subprocesses, and every finding goes through addMessage.
 * Variable references found in "$(...)" strings and in expression trees are resolved by walking
 * outward from the component that holds them through its parent components, each of which
 * contributes its declared variables and a fixed set of built-in names. Transition checks cover
 * missing or unknown targets, duplicate unconditional targets, start points and unconditional
 * cycles. Subprocess names are looked up first among the root process's own subprocesses and then,
 * when a context was given, among stored definitions.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExDefvar;
import com.garrefen.expression.ExFunction;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExReference;
import com.garrefen.expression.ExSet;
import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class that performs various static checks on a Workflow.
 * Checks for problems/warnings with the following:
 * <ul>
 * <li> Referenced but undefined variables
 * <li> Unconditional transitions that loop
 * </ul>
 * 
 */
public class WorkflowValidator {
    
    /**
     * Version identifier of this source file. The String contains the
     * filename, version number, and date.
     */
    public static final String code_id = "$Id: WorkflowValidator.java,v 1.9 2008/11/05 21:58:49 builder Exp $";

    
    ////////////////////////////////////////////////////////////////////////
    //
    // Enums
    //
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Properties used to discriminate the location of a validation error.
     */
    public static final class Property extends com.garrefen.util.Enum {

        /**
         * Private, so the constants below are the only Property instances. A Property is paired
         * with a component in a Locator to say which field of that component a message is about.
         */
        private Property(String name) {
            super(name, null, null);
        }

        public static final Property NAME = new Property("name");

        public static final Property NAME_EXPR = new Property("nameExpression");

        public static final Property TYPE = new Property("type");

        public static final Property ACTIVITIES = new Property("activities");

        public static final Property TITLE = new Property("title");

        public static final Property TITLE_EXPR = new Property("titleExpression");

        public static final Property JOIN_BREAK_EXPR = new Property(
                "joinBreakExpression");

        public static final Property TO = new Property("to");

        public static final Property FROM = new Property("from");

        public static final Property CONDITION = new Property("condition");

        public static final Property OWNER = new Property("owner");

        public static final Property OWNER_EXPR = new Property(
                "ownerExpression");

        public static final Property EXPRESSION = new Property("expression");

        public static final Property SUBPROCESS = new Property("subProcess");

        public static final Property SUBPROCESS_EXPR = new Property(
                "subProcessExpression");

        public static final Property APPLICATION = new Property("application");

        public static final Property FORM_RULE = new Property("formRule");

        public static final Property FORM_REF = new Property("formRef");

        public static final Property LOCAL_FORM = new Property("localForm");

        public static final Property ARGUMENTS = new Property("arguments");

        public static final Property TIMEOUT = new Property("timeout");

        public static final Property TIMEOUT_EXPR = new Property("timeoutExpression");

        public static final Property ITERATION_VARIABLE = new Property(
                "iterationVariable");

        public static final Property ITERATION_SOURCE = new Property(
                "iterationSource");

        public static final Property BREAK_EXPR = new Property("breakExpression");

        public static final Property VALUE = new Property("value");

        public static final Property INITIALIZER = new Property("initializer");

        public static final Property TRANSITIONS = new Property("transitions");

        public static final Property REQUEST_EXPR = new Property("requestExpression");

        public static final Property REQUESTER_EXPR = new Property("requesterExpression");

        public static final Property DESCRIPTION_EXPR = new Property("descriptionExpression");

        public static final Property EXPOSED_VARIABLES = new Property("exposedVariables");

        public static final Property EDITABLE_VARIABLES = new Property("editableVariables");
    }
    
    /**
     * Pinpoints the location of a validation error or warning.
     */
    public static class Locator {
        /**
         * The component that holds the problem. _property may be null when the message concerns
         * the component as a whole, as with the start-point warnings and the no-script warning for
         * actions.
         */
        private WorkflowComponent _object;
        private Property _property;
        
        /**
         * Constructs a new Locator with the specified object & property.
         * @param object The WorkflowComponent that contains the problem.
         * @param property The property within the component with the problem.
         */
        public Locator(WorkflowComponent object, Property property) {
            _object = object;
            _property = property;
        }
        
        /**
         * @return The WorkflowComponent that contains the problem.
         */
        public WorkflowComponent getObject() { return _object; }
        
        /**
         * @return The property within the WorkflowComponent that contains
         * the problem.
         */
        public Property getProperty() { return _property; }
    }

    /**
     * Enumeration indicating how severe a validor message is.
     */
    public static final class Severity extends com.garrefen.util.Enum {

        /**
         * Private, so only the five constants below exist. addMessage ranks severities with the
         * Enum base's compareTo, so the filtering depends on how that base orders these instances.
         * validate handles NONE on its own by skipping every check.
         */
        private Severity(String name) {
            super(name, null, null);
        }
        
        /** Include all possible messages. */
        public static final Severity ALL = new Severity("all");
        
        /** Produce warnings and more severe messages. */
        public static final Severity WARNING = new Severity("warning");
        
        /** Produce error messages and more severe messages. */
        public static final Severity ERROR = new Severity("error");
        
        /** Only produce critical messages. */
        public static final Severity CRITICAL = new Severity("critical");
        
        /** Produce no messages. */
        public static final Severity NONE = new Severity("none");
    }
    
    /**
     * Represents a message produced by WorkflowValidator about a problem/
     * warning encountered while performing validation on a workflow.
     */
    public static class ValidationMessage {
        /**
         * Set only by the constructor and exposed only through getters, so a message does not
         * change once it has been added to the list.
         */
        private Locator _location;
        private Message _message;
        private Severity _severity;
        
        /**
         * Constructs a ValidationMessage with the specified parameters.
         * @param location The location of the problem in the workflow.
         * @param message The message associated with the problem.
         * @param severity The severity of the problem.
         */
        public ValidationMessage(Locator location, Message message, 
                                  Severity severity) {
            _location = location;
            _message = message;
            _severity = severity;
        }
        
        /**
         * @return The location of the problem in the workflow.
         */
        public Locator getLocation() { return _location; }
        
        /**
         * @return The message associated with the problem.
         */
        public Message getMessage() { return _message; }
        
        /**
         * @return The severity of the problem.
         */
        public Severity getSeverity() { return _severity; }
    }


    ////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////
    
    private static final String CLASS =
        "com.garrefen.object.WorkflowValidator";
    
    /**
     * Used only by checkVariableReference and getVariableNames, for entry, exit and variable
     * tracing while names are resolved.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    
    ////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ////////////////////////////////////////////////////////////////////////
    
    private WFProcess _process;

    /**
     * When null, getProcessIfExists returns null for every lookup, so a subprocess that cannot be
     * found locally is reported as a non-local warning rather than a not-found error.
     */
    private LighthouseContext _context;

    /**
     * Messages with a severity below this level are dropped.
     */
    private Severity _severityThreshold;
    
    /**
     * The current set of validation messages being generated. This is
     * initialized on each call to validate().
     */
    private List _messages;
    
    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Constructs a new WorkflowValidator with the given context and severity
     * level.
     * 
     * @param context The LighthouseContext the validator uses to look up
     * process definitions on the server.  For offline validation, this
     * parameter can be null.
     * @param process The workflow process to validate.
     * @param severityThreshold The minimum severity to include in the list
     * of messages that are returned from validate().
     */
    public WorkflowValidator(LighthouseContext context, WFProcess process, 
                              Severity severityThreshold) {
        // Only stores the arguments; no check runs until validate is called, and the same
        // validator can be run more than once.
        _context = context;
        _process = process;
        _severityThreshold = severityThreshold;
    }
    
    
    ////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Performs all of the validation checks on the workflow that was
     * specifed in the constructor.
     * 
     * @return A list of ValidationMessage objects that describe any problems/
     * warnings found by the validator.  Only messages with a severity
     * >= the severity threshold specified in the constructor will be 
     * included.
     */
    public List validate() {
        
        // Initialize the set that'll be returned with the messages.
        _messages = new ArrayList();
        
        // With a NONE threshold nothing is checked and the fresh empty list is returned. Otherwise
        // checkProcess walks the whole tree from the root, and addMessage drops anything below the
        // threshold.
        if (_severityThreshold != Severity.NONE) {
            checkProcess(_process);
        }

        // Returns the field's list itself. A later validate call assigns a new list rather than
        // clearing this one, so results already handed out are left as they were.
        return _messages;
    }

    
    ////////////////////////////////////////////////////////////////////////
    //
    // Private methods
    //
    ////////////////////////////////////////////////////////////////////////
    
    private void addMessage(Locator loc, Message msg, Severity severity) {
        // A message is kept when its severity compares at or above the threshold. For example,
        // with the threshold at ERROR, a WARNING is dropped, while ERROR and CRITICAL messages are
        // stored.
        if (severity.compareTo(_severityThreshold) >= 0) {
            _messages.add(new ValidationMessage(loc, msg, severity));
        }
    }
    
    private void warning(Locator loc, Message msg) {
        addMessage(loc, msg, Severity.WARNING);
    }
    
    /**
     * The String overloads wrap a bare message key in a Message with no arguments. Callers that
     * need an argument, such as a variable or target name, build the Message themselves.
     */
    private void warning(Locator loc, String msg) {
        warning(loc, new Message(msg));
    }
    
    private void error(Locator loc, Message msg) {
        addMessage(loc, msg, Severity.ERROR);
    }
    
    private void error(Locator loc, String msg) {
        error(loc, new Message(msg));
    }
    
    /**
     * Has only a Message form, because its one caller, the unconditional-cycle check, passes the
     * activity name as an argument.
     */
    private void critical(Locator loc, Message msg) {
        addMessage(loc, msg, Severity.CRITICAL);
    }
    
    private void checkProcess(WFProcess p) {
        // Checks the process's own fields first, then its title script, variables and activities,
        // and last its subprocesses, which call back into this method for each nested level.
        if (p.getName() == null) {
            error(new Locator(p, Property.NAME), 
                  "WF_VALIDATION_PROCESS_NO_NAME");
        }
        
        // A null activity array is only a warning; checkActivities then does nothing for this
        // process.
        if (p.getActivities() == null) {
            warning(new Locator(p, Property.ACTIVITIES), 
                    "WF_VALIDATION_PROCESS_NO_ACTIVITIES");
        }
        
        // Both a fixed title and a title expression are set. The expression is still checked for
        // references on the next statement.
        if ((p.getTitle() != null) && (p.getTitleExpression() != null)) {
            warning(new Locator(p, Property.TITLE), 
                    "WF_VALIDATION_BOTH_TITLE_AND_EXPR");
        }
        
        // The process itself is the scope, so references in the title expression resolve against
        // process variables and the process intrinsics, then outward through any parent
        // components. A null expression yields no references.
        checkScript(new Locator(p, Property.TITLE_EXPR), p, 
                    p.getTitleExpression());

        checkVariables(p.getVariables());
        
        checkActivities(p);
        
        checkSubProcesses(p);
    }
    
    private void checkSubProcesses(WFProcess p) {
        // Duplicate names are reported only among the direct subprocesses of p. An unnamed
        // subprocess skips the duplicate test but is still checked, and its own checkProcess call
        // reports the missing name.
        WFProcess[] subs = p.getSubProcesses();
        if (subs != null) {
            List names = new ArrayList();
            for (int i = 0; i < subs.length; i++) {
                WFProcess sub = subs[i];

                if (sub.getName() != null) {
                    // The first subprocess with a given name is kept, and every later one with
                    // that name gets the duplicate error. Every subprocess is recursed into
                    // whether or not its name is a duplicate.
                    if (names.contains(sub.getName())) {
                        error(new Locator(sub, Property.NAME), 
                                "WF_VALIDATION_DUPLICATE_PROCESS");
                    }
                    else {
                        names.add(sub.getName());
                    }
                }
                checkProcess(sub);
            }
        }
    }
        

    /**
     * Checks names and contents of each activity, then works out which activities have no inbound
     * transition and decides whether those are valid entry points.
     */
    private void checkActivities(WFProcess p) {
        List names = new ArrayList();
        WFProcess.Activity[] activities = p.getActivities();
        if (activities != null) {
            // Make sure they all have unique names.
            List starts = new ArrayList();
            // The activity literally named "start" is taken as the intended entry point. If
            // several are named "start", the last one in array order wins.
            WFProcess.Activity start = null;
            for (int i = 0; i < activities.length; i++) {
                WFProcess.Activity act = activities[i];
                if (act.getName() == null) {
                    error(new Locator(act, Property.NAME), 
                          "WF_VALIDATION_ACTIVITY_NO_NAME");
                }
                else {
                    // Duplicate activity names are errors, while duplicate action names inside an
                    // activity are only warnings. An unnamed activity gets its own error and is
                    // never compared for duplicates.
                    if (names.contains(act.getName())) {
                        error(new Locator(act, Property.NAME), 
                                "WF_VALIDATION_DUPLICATE_ACTIVITY");
                    }
                    else {
                        names.add(act.getName());
                    }
                }
                
                // Runs for every activity, including unnamed and duplicate ones, so their contents
                // are still checked.
                checkActivity(act);
                
                if ("start".equals(act.getName())) {
                    start = act;
                }
                
                // Activities nothing leads to are collected as candidate start points. An activity
                // that transitions to itself counts as having an inbound transition and is never a
                // candidate.
                if (!hasInboundTransition(act)) {
                    starts.add(act);
                }
            }
            
            // Example: activities start, A and B, with only start→A. The candidates are start and
            // B, so B gets NO_INBOUND. Without any activity named "start", two or more candidates
            // each get AMBIGUOUS_START. A single candidate, or none, produces no message.
            if (starts.size() > 0) {
                if (start == null) {
                    if (starts.size() > 1) {
                        // Ambiguous start points.
                        for (int i = 0; i < starts.size(); i++) {
                            WFProcess.Activity a = 
                                (WFProcess.Activity) starts.get(i);
                            Locator loc = new Locator(a, null);
                            warning(loc, "WF_VALIDATION_AMBIGUOUS_START");
                        }
                    }
                }
                else {
                    for (int i = 0; i < starts.size(); i++) {
                        WFProcess.Activity a = 
                            (WFProcess.Activity) starts.get(i);
                        // Compares by identity, so only the activity chosen as start is excused.
                        // Every other candidate is warned.
                        if (a != start) {
                            // Activity other than start that nothing leads to.
                            Locator loc = new Locator(a, null);
                            warning(loc, "WF_VALIDATION_NO_INBOUND");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Scans the transitions of every activity in the same process, and then the process-level
     * transitions. Each loop stops as soon as one transition targets act, by object or by name.
     */
    private boolean hasInboundTransition(WFProcess.Activity act) {
        boolean hasInbound = false;
        // Only called from checkActivities after getActivities returned a non-null array, so
        // others is not null here.
        WFProcess.Activity[] others = act.getProcess().getActivities();
        for (int i = 0; (i < others.length) && !hasInbound; i++) {
            WFProcess.Activity other = others[i];
            WFProcess.Transition[] trans = other.getTransitions();
            if (trans != null) {
                for (int j = 0; (j < trans.length) && !hasInbound; j++) {
                    WFProcess.Transition t = trans[j];
                    if (isReferencing(t, act)) {
                        hasInbound = true;
                    }
                }
            }
        }
        
        // Also check the process transitions.
        WFProcess p = act.getProcess();
        // Transitions declared on the process itself can also lead into an activity. The
        // !hasInbound test skips this scan once a match was already found.
        WFProcess.Transition[] autoTransitions = p.getTransitions();
        if (autoTransitions != null) {
            for (int i = 0; (i < autoTransitions.length) && !hasInbound; i++) {
                WFProcess.Transition t = autoTransitions[i];
                if (isReferencing(t, act)) {
                    hasInbound = true;
                }
            }
        }
        
        return hasInbound;
    }

    /**
     * Checks the activity's variables and scripts, its actions, and then its outgoing transitions.
     * All activity-level scripts use the activity as the scope, so references resolve against its
     * variables and then outward.
     */
    private void checkActivity(WFProcess.Activity act) {
        
        checkVariables(act.getVariables());
        
        checkScript(new Locator(act, Property.TITLE_EXPR), act,
                act.getTitleExpression());
        
        checkScript(new Locator(act, Property.JOIN_BREAK_EXPR), act,
                act.getJoinBreakExpression());
        
        checkScript(new Locator(act, Property.FORM_RULE), act,
                act.getFormRule());
        
        // A join break expression is reported unless the activity is an and-join. The expression
        // is still checked for references above.
        if ( (act.getJoinBreakExpression() != null) && !act.isAndJoin() )  {
            warning(new Locator(act, Property.JOIN_BREAK_EXPR), 
                    "WF_VALIDATION_JOIN_BREAK_NO_AND");
        }
        
        WFProcess.Action[] actions = act.getActions();
        if (actions != null) {
            // Action names only need to be unique within this activity. A repeated name is a
            // warning, and every action, named or not, is passed to checkAction.
            List names = new ArrayList();
            for (int i = 0; i < actions.length; i++) { 
                WFProcess.Action action = actions[i];
                if (action.getName() != null) {
                    if (names.contains(action.getName())) {
                        warning(new Locator(action, Property.NAME), 
                                "WF_VALIDATION_DUPLICATE_ACTION");
                    }
                    else {
                        names.add(action.getName());
                    }
                }
                checkAction(action);
            }
        }
        
        WFProcess p = act.getProcess();
        WFProcess.Transition[] transitions = act.getTransitions();
        if (transitions != null) {
            // An and-split with exactly one outgoing transition is warned. A count of zero is not
            // reported here.
            if (transitions.length == 1) {
                if (act.isAndSplit()) {
                    warning(new Locator(act, Property.TRANSITIONS), 
                            "WF_VALIDATION_AND_SPLIT_ONE_TRANS");
                }
            }
            
            // Starts a fresh visited set for each activity, so every activity is tested on its own
            // for an unconditional path that returns to it.
            if (checkUnconditionalCycle(act, act, new HashSet())) {
                critical(new Locator(act, Property.TRANSITIONS), 
                         new Message(
                        "WF_VALIDATION_ACTIVITY_UNCONDITIONAL_CYCLE", 
                        act.getName()));
            }
            
            // Holds the targets of the unconditional transitions seen so far, so that a second
            // unconditional transition to the same target can be reported.
            List tos = new ArrayList();
            for (int i = 0; i < transitions.length; i++) {
                WFProcess.Transition trans = transitions[i];
                String to = trans.getTo();
                // A missing target is an error. A target name that is not an activity of the
                // enclosing process is a different error that carries the name.
                if (to == null) {
                    error(new Locator(trans, Property.TO), 
                          "WF_VALIDATION_TRANS_NO_TARGET");
                }
                else if (p.getActivity(to) == null) {
                    error(new Locator(trans, Property.TO), 
                          new Message("WF_VALIDATION_TRANS_UNKNOWN_TARGET", 
                                      to));
                }
                else {
                    // A conditional transition is never counted toward duplicates, because its
                    // condition may fail. Example: conditional to B, then unconditional to B,
                    // gives no warning. Two unconditional transitions to B warn on the second.
                    if (trans.getCondition() != null) {
                        checkScript(new Locator(trans, Property.CONDITION), 
                                act, trans.getCondition());
                    }
                    else if (tos.contains(to)) {
                        warning(new Locator(trans, Property.TO), 
                                new Message(
                                        "WF_VALIDATION_TRANS_UNCOND_TO_SAME_TARGET", 
                                        to));
                    }
                    else {
                        // Only keep track of it if the transition is 
                        // unconditional.  If it has a condition, then it's
                        // possible that the condition will fail.
                        tos.add(to);
                    }
                }
            }
        }
    }
    
    /**
     * Recursively check for an unconditional loop.
     * @param startActivity The activity that should not be reached again.
     * @param currentActivity The currently-visited activity.
     * @param visited The set of previously-visited activities.
     */
    private boolean checkUnconditionalCycle(WFProcess.Activity startActivity,
                                             WFProcess.Activity currentActivity, 
                                             Set visited) {
        
        // Set.add returns false when the activity was already visited. The first call always adds
        // startActivity, so a later revisit of startActivity means the unconditional path has
        // closed back on it.
        boolean firstVisit = visited.add(currentActivity);
        boolean rv = false;
        // Reaching an already visited activity other than startActivity returns false; that loop
        // does not pass through the start and is reported when that activity is checked itself.
        if (!firstVisit && startActivity.equals(currentActivity)) {
            rv = true;
        }
        else if (firstVisit) {
            WFProcess p = currentActivity.getProcess();
            WFProcess.Transition[] transitions = currentActivity.getTransitions();
            if (transitions != null) {
                for (int i = 0; i < transitions.length; i++) {
                    WFProcess.Transition transition = transitions[i];
                    // Only unconditional transitions to a target name that resolves to an activity
                    // are followed. Conditional, untargeted and unknown-target transitions add
                    // nothing.
                    if (transition.getCondition() == null) {
                        String toStr = transition.getTo();
                        if (toStr != null) {
                            WFProcess.Activity to = p.getActivity(toStr);
                            if (to != null) {
                                if (checkUnconditionalCycle(startActivity, to, 
                                        visited)) {
                                    rv = true;
                                    break;
                                }
                            }
                        }
                    }
                    
                    // For an activity that is not an and-split, the loop ends after the first
                    // transition whether or not that transition was followed. Example: A's first
                    // transition is unconditional to B, and B's first is unconditional to A, so A
                    // is revisited and a cycle is reported.
                    if (!currentActivity.isAndSplit()) {
                        // Only need to check the first transition
                        // if this isn't an and split.
                        break;
                    }
                }
            }
        }
        
        return rv;
    }
    
    private static boolean isReferencing(WFProcess.Transition trans, 
                                         WFProcess.Activity act) {
        // Matches either the transition's resolved target activity by identity or the target name
        // against the activity's name. An unnamed activity can only match by identity.
        return ((trans.getToActivity() == act) || 
                ((act.getName() != null) && act.getName().equals(trans.getTo())));
    }
    
    /**
     * Manual actions are warned about script, subprocess, application and argument settings.
     * Non-manual actions are warned about owner, timeout and form settings. Both kinds then go
     * through the same subprocess, form, iteration and script checks.
     */
    private void checkAction(WFProcess.Action action) {

        if (action.isManual()) {
            // A timeout of 0 counts as unset, so a manual action is warned only when a non-zero
            // timeout and a timeout expression are both given.
            if ((action.getTimeout() != 0) &&
                (action.getTimeoutExpression() != null)) {
                warning(new Locator(action, Property.TIMEOUT), 
                        "WF_VALIDATION_ACTION_TIMEOUT_AND_EXPR");
            }
            
            String owner = action.getOwner();
            // A manual action needs an owner name or an owner expression. Having neither, or
            // having both, is a warning.
            if ((owner == null) && (action.getOwnerExpression() == null)) {
                warning(new Locator(action, Property.OWNER), 
                        "WF_VALIDATION_ACTION_MANUAL_NO_OWNER");
            }
            
            if ((owner != null) && (action.getOwnerExpression() != null)) {
                warning(new Locator(action, Property.OWNER), 
                        "WF_VALIDATION_ACTION_OWNER_NAME_AND_EXPR");
            }
            
            // The owner string may contain "$(name)" references, which are resolved with the
            // action as the scope.
            if (owner != null) {
                checkMacro(new Locator(action, Property.OWNER), action,
                           owner);
                ObjectRef ref = new ObjectRef(Type.USER, owner);
                checkReference(new Locator(action, Property.OWNER), ref);
            }
            
            if (action.getExpression() != null) {
                warning(new Locator(action, Property.EXPRESSION), 
                        "WF_VALIDATION_ACTION_MANUAL_HAS_SCRIPT");
            }
            
            if (action.getSubProcess() != null) {
                warning(new Locator(action, Property.SUBPROCESS), 
                        "WF_VALIDATION_ACTION_MANUAL_HAS_SUBPROCESS");
            }
            
            if (action.getSubProcessExpression() != null) {
                warning(new Locator(action, Property.SUBPROCESS_EXPR), 
                        "WF_VALIDATION_ACTION_MANUAL_HAS_SUBPROCESS_EXPR");
            }
            
            if (action.getApplication() != null) {
                warning(new Locator(action, Property.APPLICATION), 
                        "WF_VALIDATION_ACTION_MANUAL_HAS_APPLICATION");
            }
            
            // When a form rule is set, a local form and a form ref are each reported against it.
            // Example: all three set gives the two FORMRULE warnings and not
            // LOCALFORM_AND_FORMREF, which is reported only when there is no form rule.
            if (action.getFormRule() != null) {
                if (action.getLocalForm() != null) {
                    warning(new Locator(action, Property.FORM_RULE), 
                            "WF_VALIDATION_ACTION_FORMRULE_AND_LOCALFORM");
                }
                if (action.getFormRef() != null) {
                    warning(new Locator(action, Property.FORM_RULE), 
                            "WF_VALIDATION_ACTION_FORMRULE_AND_FORMREF");
                }
            }
            else if ((action.getLocalForm() != null) && 
                     (action.getFormRef() != null)) {
                warning(new Locator(action, Property.LOCAL_FORM), 
                        "WF_VALIDATION_ACTION_LOCALFORM_AND_FORMREF");
            }
            
            if (action.getArguments() != null) {
                warning(new Locator(action, Property.ARGUMENTS),
                        "WF_VALIDATION_ACTION_MANUAL_HAS_ARGUMENTS");
            }
        }
        else {
            if (action.getOwner() != null) {
                warning(new Locator(action, Property.OWNER),
                        "WF_VALIDATION_ACTION_NON_MANUAL_HAS_OWNER");
            }
            
            if (action.getOwnerExpression() != null) {
                warning(new Locator(action, Property.OWNER_EXPR),
                        "WF_VALIDATION_ACTION_NON_MANUAL_HAS_OWNER_EXPR");
            }
            
            // Any non-zero timeout on a non-manual action is warned. A 0 is treated as unset, as
            // in the manual branch.
            if (action.getTimeout() != 0) {
                warning(new Locator(action, Property.TIMEOUT),
                        "WF_VALIDATION_ACTION_NON_MANUAL_HAS_TIMEOUT");
            }
            
            if (action.getTimeoutExpression() != null) {
                warning(new Locator(action, Property.TIMEOUT_EXPR),
                        "WF_VALIDATION_ACTION_NON_MANUAL_HAS_TIMEOUT_EXPR");
            }
            
            if (action.getLocalForm() != null) {
                warning(new Locator(action, Property.LOCAL_FORM),
                        "WF_VALIDATION_ACTION_NON_MANUAL_HAS_LOCALFORM");
            }
            
            if (action.getFormRef() != null) {
                warning(new Locator(action, Property.FORM_REF),
                        "WF_VALIDATION_ACTION_NON_MANUAL_HAS_FORMREF");
            }
            
            if (action.getFormRule() != null) {
                warning(new Locator(action, Property.FORM_RULE),
                        "WF_VALIDATION_ACTION_NON_MANUAL_HAS_FORMRULE");
            }
            
            // The branches run in priority order. A script action is warned about subprocess,
            // application and arguments; otherwise a subprocess action is warned about an
            // application; otherwise an action with no application, results or returns gets a
            // warning on the action as a whole.
            if (action.getExpression() != null) {
                if (action.getSubProcess() != null) {
                    warning(new Locator(action, Property.SUBPROCESS),
                            "WF_VALIDATION_ACTION_SCRIPT_HAS_SUBPROCESS");
                }
                
                if (action.getSubProcessExpression() != null) {
                    warning(new Locator(action, Property.SUBPROCESS_EXPR), 
                            "WF_VALIDATION_ACTION_SCRIPT_HAS_SUBPROCESS_EXPR");
                }
                
                if (action.getApplication() != null) {
                    warning(new Locator(action, Property.APPLICATION),
                            "WF_VALIDATION_ACTION_SCRIPT_HAS_APPLICATION");
                }
                
                if (action.getArguments() != null) {
                    warning(new Locator(action, Property.ARGUMENTS),
                            "WF_VALIDATION_ACTION_SCRIPT_HAS_ARGUMENTS");
                }
            }
            else if (action.isSubProcess()) {
                if (action.getApplication() != null) {
                    warning(new Locator(action, Property.APPLICATION),
                            "WF_VALIDATION_ACTION_SUBPROCESS_HAS_APPLICATION");
                }
            }
            else if ((action.getApplication() == null) && 
                     (action.getResults() == null) &&
                     (action.getReturns() == null)) {
                warning(new Locator(action, null),
                        "WF_VALIDATION_ACTION_NO_SCRIPT_RETURNS_RESULTS");
            }
        }
        
        // A subprocess name that cannot be resolved is only a warning when there is no context to
        // search. With a context it is an error. The check runs for manual and non-manual actions
        // alike.
        if (action.getSubProcess() != null) {
            String name = action.getSubProcess();
            WFProcess p = findSubProcess(action);
            if (p == null) {
                if (_context == null) {
                    // Non-local subproc.
                    warning(new Locator(action, Property.SUBPROCESS), 
                            new Message("WF_VALIDATION_NON_LOCAL_SUBPROCESS", 
                                        name));
                }
                else {
                    error(new Locator(action, Property.SUBPROCESS), 
                          new Message("WF_VALIDATION_SUBPROCESS_NOT_FOUND", 
                                      name));
                }
            }
        }
        
        if (action.getApplication() != null) {
        }
        
        if (action.getFormRef() != null) {
            checkReference(new Locator(action, Property.FORM_REF), 
                           action.getFormRef());
        }

        // An iteration needs both a variable and a source. The source must also resolve as a
        // variable from the action's scope; a null source skips that resolution, since
        // checkVariableReference ignores null names.
        WFProcess.Iteration it = action.getIteration();
        if (it != null) {
            if (it.getIterationVariable() == null) {
                error(new Locator(it, Property.ITERATION_VARIABLE), 
                      "WF_VALIDATION_MISSING_ITERATION_VARIABLE");
            }
            if (it.getIterationSource() == null) {
                error(new Locator(it, Property.ITERATION_SOURCE), 
                      "WF_VALIDATION_MISSING_ITERATION_SOURCE");
            }
            
            checkVariableReference(new Locator(it, Property.ITERATION_SOURCE),
                                   action, it.getIterationSource());
            
            // The break expression is checked with the action as the scope. Since the iteration
            // variable counts as resolved there, the break expression can refer to it.
            checkScript(new Locator(it, Property.BREAK_EXPR), action, 
                    it.getBreakExpression());
        }
        
        // The nested lists are checked next. Each helper does nothing on a null array and reports
        // duplicate names within its own list.
        checkArguments(action.getArguments());
        
        checkVariables(action.getVariables());
        
        checkReturns(action.getReturns());
        
        checkResults(action.getResults());
        
        // Every script-valued field of the action is checked with the action as the scope.
        // checkScript yields no references for a null expression, so unset fields add nothing.
        checkScript(new Locator(action, Property.TITLE_EXPR), action, 
                action.getTitleExpression());
        
        checkScript(new Locator(action, Property.TIMEOUT_EXPR), action, 
                action.getTimeoutExpression());
        
        checkScript(new Locator(action, Property.EXPRESSION), action, 
                action.getExpression());
        
        checkScript(new Locator(action, Property.OWNER_EXPR), action, 
                action.getOwnerExpression());
        
        checkScript(new Locator(action, Property.FORM_RULE), action, 
                action.getFormRule());
        
        checkScript(new Locator(action, Property.CONDITION), action, 
                action.getCondition());
        
        checkScript(new Locator(action, Property.SUBPROCESS_EXPR), action, 
                action.getSubProcessExpression());
        
        checkScript(new Locator(action, Property.NAME_EXPR), action, 
                action.getNameExpression());
        
        checkScript(new Locator(action, Property.REQUEST_EXPR), action, 
                action.getRequestExpression());
        
        checkScript(new Locator(action, Property.REQUESTER_EXPR), action, 
                action.getRequesterExpression());
        
        checkScript(new Locator(action, Property.DESCRIPTION_EXPR), action, 
                action.getDescriptionExpression());
        
        checkScript(new Locator(action, Property.EXPOSED_VARIABLES), action, 
                action.getExposedVariables());
        
        checkScript(new Locator(action, Property.EDITABLE_VARIABLES), action, 
                action.getEditableVariables());
    }

    /**
     * Returns a reference of the given type if the name starts with the
     * type's prefix, otherwise null.
     */
    private ObjectRef checkPrefix(Type type, String name) {
        // Example: when the type's name is T and name is "T:approve", this returns a reference of
        // that type to "approve". A name without that exact prefix returns null, and a null name
        // would fail on startsWith.
        ObjectRef ref = null;
        String prefix = type.getName() + ":";
        if (name.startsWith(prefix)) {
            ref = new ObjectRef(type, name.substring(prefix.length()));
        }
        return ref;
    }
    
    /**
     * Looks up the referenced object and returns its workflow process, if
     * it has one.  Returns null when there is no context.
     */
    private WFProcess getProcessIfExists(Locator loc, ObjectRef ref) {
        // Without a context, returns null at once. Otherwise it fetches the object. A lookup
        // failure adds an error to the messages and leaves obj null, so null is returned.
        WFProcess p = null;
        if (_context != null) {
            PersistentObject obj = null;
            
            try {
                obj = 
                    _context.getObjectIfExists(ref.getType(), ref.getIdOrName());
            }
            catch (GarrefenException e) {
                error(loc, 
                      new Message("WF_VALIDATION_SYSTEM_ERROR_RETRIEVING_PROCESS", 
                                  e));
            }

            Object ext = null;
            // Only task definitions and configurations are looked at. Any other object, or a
            // missing one, leaves ext null, and the method returns null.
            if (obj instanceof TaskDefinition) {
                ext = ((TaskDefinition) obj).getExtension();
            }
            else if (obj instanceof Configuration) {
                ext = ((Configuration) obj).getExtension();
            }
            
            // The workflow is found in the object's extension. The stored object's name is
            // assigned to the returned process before it is returned.
            if (ext instanceof WFProcess) {
                p = (WFProcess) ext;
                p.setName(obj.getName());
            }
        }
        
        return p;
    }
    
    
    
    /**
     * Find a subprocess with the given name.  If the intrinsic subprocess
     * with the name is not found, attempt to locate an existing process 
     * definition.  Intrinsic subprocesses are looked up on the top-level
     * process.
     * 
     * @param action The action where the subprocess name is referenced.
     */
    private WFProcess findSubProcess(WFProcess.Action action) {
        // Looks in the root process's own subprocesses first, then in stored definitions. A name
        // carrying a type prefix is looked up only as that type; a name without one is tried as a
        // configuration and then as a task definition.
        String name = action.getSubProcess();

        WFProcess found = null;
        WFProcess.Activity act = action.getActivity();
        if (act != null) {
            WFProcess p = act.getProcess();
            // Climbs getParent to the outermost process, so a subprocess declared at the top level
            // can be named from an action at any depth.
            while ((p != null) && (p.getParent() != null)) {
                p = p.getParent();
            }
            found = p.getSubProcess(action.getSubProcess());
        }
        Locator loc = new Locator(action, Property.SUBPROCESS);
        if (found == null) {
            // Each prefix is stripped before the lookup. Example: for "T:x", where T is the
            // task-definition type's name, the configuration test fails, the task-definition test
            // matches, and only "x" is fetched as a task definition.
            ObjectRef ref = checkPrefix(Type.CONFIGURATION, name);
            if (ref == null) {
                ref = checkPrefix(Type.TASK_DEFINITION, name);
            }
            if (ref != null) {
                found = getProcessIfExists(loc, ref);
            }
            else {
                // The name didn't contain a type prefix, so try both.
                found = getProcessIfExists(loc, new ObjectRef(Type.CONFIGURATION, name));
                if (found == null) {
                    found = getProcessIfExists(loc, new ObjectRef(Type.TASK_DEFINITION, name));
                }
            }
        }
        
        return found;
    }
    
    /**
     * The first variable with a name is kept and later ones with the same name are errors. Every
     * variable, including unnamed and duplicate ones, is then checked one by one.
     */
    private void checkVariables(Variable[] vars) {
        if (vars != null) {
            List names = new ArrayList();
            for (int i = 0; i < vars.length; i++) {
                Variable var = vars[i];
                String name = var.getName();
                if (name != null) {
                    if (names.contains(name)) {
                        error(new Locator(var, Property.NAME), 
                              new Message("WF_VALIDATION_DUPLICATE_VARIABLE", 
                                          name));
                    }
                    else {
                        names.add(name);
                    }
                }
                checkVariable(var);
            }
        }
    }
    
    /**
     * A missing name is an error, and a value that coexists with an initializer is a warning. Both
     * the value and the initializer are then scanned for references, with the variable as the
     * scope.
     */
    private void checkVariable(Variable var) {
        
        if (var.getName() == null) {
            error(new Locator(var, Property.NAME), 
                    "WF_VALIDATION_VARIABLE_NO_NAME");
        }
        
        if ((var.getValue() != null) && (var.getInitializer() != null)) {
            warning(new Locator(var, Property.VALUE), 
                    new Message("WF_VALIDATION_VARIABLE_VALUE_AND_INITIALIZER", 
                                var.getName()));
        }
        
        checkMacro(new Locator(var, Property.VALUE), var,
                   var.getValue());
        
        checkScript(new Locator(var, Property.INITIALIZER), var,
                    var.getInitializer());
    }
    
    private void checkMacro(Locator locator, WorkflowComponent scope, 
                             Object value) {
        // Only String values are scanned, and only those containing "$(". Values of any other
        // type, and strings without that marker, are ignored.
        if ((value != null) && (value instanceof String)) {
            String s = (String) value;
            if (s.indexOf("$(") >= 0) {
                // parseReferences returns null rather than an empty list when no reference with a
                // non-empty name was found, for example for "$()".
                List refs = parseReferences(s);
                if (refs != null) {
                    for (int i = 0; i < refs.size(); i++) {
                        String ref = (String) refs.get(i);
                        checkVariableReference(locator, scope, ref);
                    }
                }
            }
        }
    }
    
    /**
     * Collects names written as "$(name)". "$$" skips the second dollar, so "$(a) $$(b)" yields
     * only "a". A missing ")" takes the rest of the string, so "$(abc" yields "abc". "$()" yields
     * nothing.
     */
    private List parseReferences(String src) {
        List refs = null;
        if (src != null) {
            int max = src.length();
            for (int i = 0; i < max; i++) {
                char ch = src.charAt(i);
                if (ch == '$') {
                    // Move to the next character.
                    i++;
                    if (i < max) {
                        // If the next character is another $, continue.
                        char next = src.charAt(i);
                        if (next != '$') {
                            // If the next character is a (, we have a 
                            // reference.
                            if (src.charAt(i) == '(') {
                                i++; // Move past the (
                                int start = i;
                                int end = start;
                                while ((end < max) && 
                                       (src.charAt(end) != ')')) {
                                    end++;
                                }
                                if (end > start) {
                                    String name = src.substring(start, end);
                                    if (refs == null) {
                                        refs = new ArrayList();
                                    }
                                    refs.add(name);
                                }
                                // Leaves i on the ")" or on max, and the loop's increment moves
                                // past it. A "$" not followed by "(" is skipped together with the
                                // character after it.
                                i = end; // for loop will advance past the )
                            }
                        }
                    }
                }
            }
        }
        
        return refs;
    }
    
    /**
     * Remove an index or a field reference.
     */
    private String getVariableBase(String name) {
        // Cuts at the first "." and then at the first "[". Example: "user.name[0]" becomes "user",
        // and "list[2].x" becomes "list[2]" and then "list".
        int index = name.indexOf('.');
        if (index != -1) {
            name = name.substring(0, index);
        }
        index = name.indexOf('[');
        if (index != -1) {
            name = name.substring(0, index);
        }
        return name;
    }
    
    /**
     * Resolves a variable name by its base, first through a subprocess for returns, then through
     * scope and each parent component in turn, also accepting an action's iteration variable. An
     * unresolved name is only a warning; a null name is ignored.
     */
    private void checkVariableReference(Locator locator, WorkflowComponent scope, 
            String name) {

        final String METHOD = "checkVariableReference";
        TRACE.entryMsg2(METHOD, "locator={0}, scope={1}, name={2}", locator, scope, name);
        if (name != null) {
            boolean resolved = false;
            
            // A return's "from" names a variable of the called subprocess, so when the action
            // names a subprocess, that subprocess's variables are tried first. If no subprocess is
            // found, resolution continues with the normal scope chain.
            if (scope instanceof WFProcess.Return) {
                TRACE.info3(METHOD, "scope is a Return");
                WFProcess.Return ret = (WFProcess.Return) scope;
                if (ret.getAction().getSubProcess() != null) {
                    // Get the set of names from the subprocess.
                    TRACE.info3(METHOD, "action is a SubProcess");
                    WFProcess p = findSubProcess(ret.getAction());
                    TRACE.variable3(METHOD, "subProcess", p);
                    if (p != null) {
                        resolved = getVariableNames(p).contains(getVariableBase(name));
                        TRACE.variable3(METHOD, "set resolved", resolved);
                    }
                }
            }

            // Ends when the name resolves or the chain runs out at a null parent. Components that
            // are not a process, activity or action contribute no names.
            while (!resolved && (scope != null)) {
                resolved = getVariableNames(scope).contains(getVariableBase(name));
                TRACE.variable3(METHOD, "resolved", resolved);
                // Check for iteration variable.
                if (!resolved && (scope instanceof WFProcess.Action)) {
                    TRACE.info3(METHOD, "scope is an Action");
                    WFProcess.Action action = (WFProcess.Action) scope;
                    TRACE.variable3(METHOD, "action", action);
                    WFProcess.Iteration it = action.getIteration();
                    TRACE.variable3(METHOD, "iteration", it);
                    if (it != null) {
                        Object iterationVariable = it.getIterationVariable();
                        TRACE.variable3(METHOD, "iterationVariable", iterationVariable);
                        if (iterationVariable != null) {
                            // Compares the iteration variable with the full name rather than its
                            // base. Example: iteration variable "item" resolves "item" but not
                            // "item.id".
                            resolved = iterationVariable.equals(name);
                            TRACE.variable3(METHOD, "set resolved", resolved);
                        }
                    }
                }

                if (!resolved) {
                    // Only moves outward when unresolved, so the loop exits with scope still on
                    // the component that resolved the name.
                    scope = scope.getParentComponent();
                    TRACE.variable3(METHOD, "set scope to parent component", scope);
                }
            }
            
            // If not resolved, warn user.
            TRACE.variable3(METHOD, "resolved", resolved);
            // Reported at the locator given by the caller, with the unresolved name as its
            // argument.
            if (!resolved) {
                TRACE.variable3(METHOD, "warning about unresolved variable", name);
                warning(locator, 
                        new Message("WF_VALIDATION_UNRESOLVED_VARIABLE", name));
            }
        }
        TRACE.exit2(METHOD);
    }
    
    /**
     * Builds a fresh set on each call. A process adds the workflow intrinsics, an activity the
     * action-outcome intrinsics, and an action WF_ACTION_RESULT. Declared variables are added by
     * base name, and any other component gives an empty set.
     */
    private Set getVariableNames(WorkflowComponent owner) {
        final String METHOD = "getVariableNames";
        TRACE.entryMsg2(METHOD, "owner={0}", owner);
        Set rv = new HashSet();
        
        Variable[] vars = null;
        if (owner instanceof WFProcess) {
            // Intrinsics.
            rv.add("WF_TRACE");
            // These names count as declared in every process, so references to them never produce
            // an unresolved-variable warning.
            rv.add("WF_SESSION_APPLICATION");
            rv.add("WF_CASE_OWNER");
            rv.add("WF_CASE_RESULT");
            rv.add("WF_TERMINATED");
            rv.add("WF_CONTEXT");
            rv.add("WF_TRANSACTION_SIGNATURE");
            
            vars = ((WFProcess) owner).getVariables();
        }
        else if (owner instanceof WFProcess.Activity) {
            // Visible only from an activity and from components nested below it in the scope
            // chain.
            rv.add("WF_ACTION_TIMEOUT");
            rv.add("WF_ACTION_ERROR");
            rv.add("WF_ACTION_SUPPRESSED");

            vars = ((WFProcess.Activity) owner).getVariables();
        }
        else if (owner instanceof WFProcess.Action) {
            rv.add("WF_ACTION_RESULT");
            
            vars = ((WFProcess.Action) owner).getVariables();
        }

        if (vars != null) {
            for (int i = 0; i < vars.length; i++) {
                String name = vars[i].getName();
                if (name != null) {
                    // Stored by base name, so a variable declared as "a.b" resolves any reference
                    // whose base is "a".
                    rv.add(getVariableBase(name));
                }
            }
        }
        
        TRACE.exit2(METHOD, rv);
        return rv;
    }
    
    /**
     * Duplicate argument names are errors. Unnamed arguments are still checked, and checkArgument
     * reports their missing name.
     */
    private void checkArguments(WFProcess.Argument[] args) {
        if (args != null) {
            List names = new ArrayList();
            for (int i = 0; i < args.length; i++) {
                WFProcess.Argument arg = args[i];
                String name = arg.getName();
                if (name != null) {
                    if (names.contains(name)) {
                        error(new Locator(arg, Property.NAME), 
                              new Message("WF_VALIDATION_DUPLICATE_ARGUMENT", 
                                          name));
                    }
                    else {
                        names.add(name);
                    }
                }
                checkArgument(arg);
            }
        }
    }
    
    /**
     * A missing name is an error and a value together with an expression is a warning. Both are
     * still scanned, with the argument as the scope.
     */
    private void checkArgument(WFProcess.Argument arg) {
        if (arg.getName() == null) {
            error(new Locator(arg, Property.NAME), 
                  "WF_VALIDATION_ARGUMENT_NO_NAME");
        }
                
        if ((arg.getValue() != null) && (arg.getExpression() != null)) {
            warning(new Locator(arg, Property.VALUE), 
                    new Message("WF_VALIDATION_ARGUMENT_VALUE_AND_EXPR", 
                                arg.getName()));
        }
        
        checkMacro(new Locator(arg, Property.VALUE), arg,
                   arg.getValue());
        
        checkScript(new Locator(arg, Property.EXPRESSION), 
                arg, arg.getExpression());
    }
    
    /**
     * Duplicate result names are errors. Every result, named or not, goes through checkResult.
     */
    private void checkResults(WFProcess.ActionResult[] results) {
        if (results != null) {
            List names = new ArrayList();
            for (int i = 0; i < results.length; i++) {
                WFProcess.ActionResult result = results[i];
                String name = result.getName();
                if (name != null) {
                    if (names.contains(name)) {
                        error(new Locator(result, Property.NAME), 
                              new Message("WF_VALIDATION_DUPLICATE_RESULT", 
                                          name));
                    }
                    else {
                        names.add(name);
                    }
                }
                checkResult(result);
            }
        }
    }
    
    /**
     * Only a string that begins with "$(" counts. Example: "$(t)" is a macro, while "x$(t)" and
     * null are not.
     */
    private boolean isMacro(String s) {
        return (s != null) && s.startsWith("$(");
    }
    
    /**
     * Example: a type of "$(t)" only has "t" resolved, and the allowed-type test is skipped. A
     * type of "text" is reported as unsupported. A null type passes both checks.
     */
    private void checkResult(WFProcess.ActionResult result) {
        String type = result.getType();
        checkMacro(new Locator(result, Property.TYPE), result, type);
        if ((type != null) && !isMacro(type)) {
            // The only literal result types accepted. The comparison is case-sensitive, so "Data"
            // is rejected.
            String[] types = { "data", "message", "error" };
            boolean found = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(type)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                error(new Locator(result, Property.TYPE), 
                      new Message(
                      "WF_VALIDATION_UNSUPPORTED_RESULT_TYPE", type));
            }
        }
        
        // Value and expression together are only a warning. Both are still scanned with the result
        // as the scope.
        if ((result.getValue() != null) && (result.getExpression() != null)) {
            warning(new Locator(result, Property.VALUE), 
                    "WF_VALIDATION_RESULT_VALUE_AND_EXPR");
        }
        
        checkMacro(new Locator(result, Property.VALUE), result, 
                   result.getValue());
        
        checkScript(new Locator(result, Property.EXPRESSION), result, 
                result.getExpression());
        
        // An overwriting result must name what it writes to, so overwrite with no name is an
        // error.
        if (result.isOverwrite() && (result.getName() == null)) {
            error(new Locator(result, Property.NAME), 
                  "WF_VALIDATION_RESULT_NO_NAME_OVERWRITE");
        }
    }
    
    /**
     * Two returns with the same target are errors. Every return is then checked in full.
     */
    private void checkReturns(WFProcess.Return[] returns) {
        if (returns != null) {
            List names = new ArrayList();
            for (int i = 0; i < returns.length; i++) {
                WFProcess.Return ret = returns[i];
                String to = ret.getTo();
                if (to != null) {
                    if (names.contains(to)) {
                        error(new Locator(ret, Property.TO), 
                              new Message("WF_VALIDATION_DUPLICATE_RETURN", 
                                          to));
                    }
                    else {
                        names.add(to);
                    }
                }
                checkReturn(ret);
            }
        }
    }
    
    /**
     * A return needs a target and exactly one of "from" or an expression. Having neither and
     * having both are each errors.
     */
    private void checkReturn(WFProcess.Return ret) {
        if (ret.getTo() == null) {
            error(new Locator(ret, Property.TO), 
                  "WF_VALIDATION_RETURN_MISSING_TARGET");
        }
        if ((ret.getFrom() == null) && (ret.getExpression() == null)) {
            error(new Locator(ret, Property.FROM), 
                  "WF_VALIDATION_RETURN_MISSING_VALUE");
        }
        if ((ret.getFrom() != null) && (ret.getExpression() != null)) {
            error(new Locator(ret, Property.FROM), 
                  "WF_VALIDATION_RETURN_VALUE_AND_EXPR");
        }

        checkMacro(new Locator(ret, Property.FROM), ret, ret.getFrom());
        // A macro "from" is resolved only through its "$(...)" references. A plain "from" is
        // resolved as a variable name, with the return as the scope, which lets
        // checkVariableReference look in the called subprocess first.
        if (!isMacro(ret.getFrom())) {
            checkVariableReference(new Locator(ret, Property.FROM), ret, 
                                   ret.getFrom());
        }
        
        checkScript(new Locator(ret, Property.EXPRESSION), ret, 
                ret.getExpression());
        
        // The target names a variable of the calling workflow, so resolution starts at the
        // action's activity and skips the action's own variables and iteration variable.
        checkMacro(new Locator(ret, Property.TO), ret.getAction().getActivity(), 
                   ret.getTo());
        if (!isMacro(ret.getTo())) {
            checkVariableReference(new Locator(ret, Property.TO),
                                   ret.getAction().getActivity(),
                                   ret.getTo());
        }
    }
    
    /**
     * Every variable that the expression tree references, and does not define locally, is resolved
     * from scope and reported at location. A null script gives an empty set and no checks.
     */
    private void checkScript(Locator location, WorkflowComponent scope, 
                              ExNode script) {
        Set refs = parseReferences(script);
        
        for (Iterator it = refs.iterator(); it.hasNext();) {
            String ref = (String) it.next();
            checkVariableReference(location, scope, ref);
        }
    }
    
    /**
     * A new set for each top-level call, so references from different scripts are never mixed.
     */
    private Set parseReferences(ExNode node) {
        Set refs = new HashSet();
        parseReferences(node, refs);
        return refs;
    }

    /**
     * Parse the script to find all referenced variables.  This method will
     * parse all children and keep those that are referenced in each child,
     * but not locally defined from the parent's point of view.
     */
    private void parseReferences(ExNode node, Set refs) {
        // Example: for a node whose children are a definition of x, a reference to x and a
        // reference to y, only y is kept. Definitions hide names only among the node's own
        // subtree, never beyond it.
        if (node != null) {
            String name = null;
            if (node instanceof ExReference) {
                name = ((ExReference) node).getName();
            }
            else if (node instanceof ExSet) {
                name = ((ExSet) node).getName();
            }
            else if (node instanceof ExFunction.ListMutator) {
                name = ((ExFunction.ListMutator) node).getName();
            }
            
            // The node's own reference is added directly to refs, so it is not filtered by
            // definitions made at this node; the caller one level up filters it.
            if (name != null) {
                // Strip off field and array dereference.
                name = getVariableBase(name);
                refs.add(name);
            }

            Set childrenVars = new HashSet();
            Set locallyDefined = new HashSet();
            // A definition or loop node hides its own variable from everything beneath it, so the
            // loop variable of a dolist counts as defined inside its body.
            if (node instanceof ExDefvar) {
                // Add the defined variable to the locally defined set.
                locallyDefined.add(((ExDefvar) node).getName());
            }
            else if (node instanceof ExFunction.f_dolist) {
                // Add the local variable for the dolist to the set.
                locallyDefined.add(((ExFunction.f_dolist) node).getName());
            }
            
            ExNode[] children = node.getChildren();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    ExNode child = children[i];
                    // A definition among the children hides the name from all siblings, whatever
                    // their order: a reference that comes before the definition is also dropped.
                    if (child instanceof ExDefvar) {
                        locallyDefined.add(((ExDefvar) child).getName());
                    }
                    else if (child instanceof ExFunction.f_dolist) {
                        locallyDefined.add(((ExFunction.f_dolist) child).getName());
                    }
                    parseReferences(child, childrenVars);
                }
            }
            
            // Remove locally defined, then keep the rest.
            childrenVars.removeAll(locallyDefined);
            // The children's references, minus the names defined at this level, are merged into
            // the caller's set. Deeper definitions were already removed inside the recursive
            // calls.
            refs.addAll(childrenVars);
        }
    }

    
    /**
     * Checks a reference to an existing object; currently performs no check.
     */
    private void checkReference(Locator locator, ObjectRef ref) {
    }
}
