package com.garrefen.object;

import com.garrefen.expression.ExBlock;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExScript;
import com.garrefen.expression.ExValueNode;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WFProcess extends WorkflowComponent implements Extension {

    public static final String code_id = "$Id: WFProcess.java,v 1.22.8.2 2009/10/26 21:11:37 builder Exp $";

    private static final String CLASS = "com.garrefen.object.WFProcess";

    // Predefined workflow variables.

    /**
     * The name of the variable containing output trace
     **/
    public static final String VAR_TRACE = "WF_TRACE";

    /**
     * The name of the variable containing session application 
     **/
    public static final String VAR_APPLICATION = "WF_SESSION_APPLICATION";

    /**
     * The name of the variable containing the workflow case owner.
     **/
    public static final String VAR_CASE_OWNER = "WF_CASE_OWNER";

    /**
     * The name of the variable containing the action timeout
     **/
    public static final String VAR_ACTION_TIMEOUT = "WF_ACTION_TIMEOUT";

    /**
     * The name of the variable containing the action error string
     **/
    public static final String VAR_ACTION_ERROR = "WF_ACTION_ERROR";

    /**
     * The name of the variable containing the action result
     **/
    public static final String VAR_ACTION_RESULT = "WF_ACTION_RESULT";

    /**
     * The name of the variable indicating action errors should be suppressed
     **/
    public static final String VAR_ACTION_SUPPRESSED = "WF_ACTION_SUPPRESSED";

    /**
     * The name of the variable for the implicit request context.
     **/
    public static final String VAR_CONTEXT = "WF_CONTEXT";

    /**
     * The name of the variable containing the case completion result
     **/
    public static final String VAR_CASE_RESULT = "WF_CASE_RESULT";

    /**
     * The name of the variable indicating the workflow case was terminated.
     **/
    public static final String VAR_CASE_TERMINATED = "WF_TERMINATED";

    public static final String WF_AUDIT_ATTRIBUTES = "WF_AUDIT_ATTRIBUTES";
    public static final String WF_AUDIT = "WF_AUDIT";

    public static final String WF_AUDIT_OBJECT_TYPE = "WorkflowCase";
    public static final String WF_AUDIT_ATTR_WORKFLOW = "workflow";
    public static final String WF_AUDIT_ATTR_INSTANCEID = "instanceid";
    public static final String WF_AUDIT_ATTR_PROCESS = "process";
    public static final String WF_AUDIT_ATTR_ACTIVITY = "activity";
    public static final String WF_AUDIT_ATTR_MATCH = "match";
    public static final String WF_AUDIT_ATTR_COND = "attrName";
    public static final String WF_AUDIT_ATTR_ORGANIZATION = "organization";

    /**
     * The name for a variable holding a signature for the Participants
     * of a Transaction.
     **/
    public static final String VAR_TRANSACTION_SIGNATURE = "WF_TRANSACTION_SIGNATURE";

    public static final String ELEMENT = "WFProcess";

    /**
     * Activity name that is implicitly the start activity.
     **/
    public static final String START_ACTIVITY_NAME = "start";

    /**
     * Activity name that is implicitly the end activity.
     **/
    public static final String END_ACTIVITY_NAME = "end";

    //
    // Attributes
    //

    /**
     * The owning object.
     */
    Object _owner;

    /**
     * Friendly application title.
     */
    String _title;

    /**
     * Expression that evaluates to the friendly application title.
     */
    ExNode _titleExpression;

    /**
     * Process level comments (not required for the engine)
     */
    String _comments;

    /**
     * Process level variables.
     */
    Variable _variables[];

    /**
     * Activities in this process.
     */
    Activity _activities[];

    /**
     * Sub-processes.
     */
    WFProcess _subprocesses[];

    /**
     * Process level transitions.
     */
    Transition _transitions[];

    /**
     * Trace output destination.
     */
    String _trace;

    /**
     * Maximum number of steps to execute in a workflow
     */
    int _maxSteps;

    /**
     * Indicates if we should audit this workflow
     */
    boolean _audit;

    /**
     * Expression used to set the status of this Process.
     **/
    ExNode _statusExpression;

    //
    // XML Element and Attribute symbols
    //
    public static final String ATT_NAME = "name";
    public static final String ATT_TITLE = "title";
    public static final String ATT_TRACE = "trace";
    public static final String EL_REPORT_TITLE = "ReportTitle";
    public static final String EL_COMMENTS = "Comments";
    public static final String ATT_MAX_STEPS = "maxSteps";
    public static final String ATT_AUDIT = "audit";
    public static final String EL_STATUS_EXPRESSION = "Status";

    //==============================
    // 
    // Constructors.
    //
    public WFProcess() {

    }

    public WFProcess(Element el) throws GarrefenException {
        // parseXml already ends with postProcess. This second call assigns the same ids and
        // resolves the same targets again.
        parseXml(el);
        postProcess();
    }

    //==============================
    //
    // Standard support 
    //

    public String toString() {
        // For a process named "approve" this yields "WFProcess:approve".
        StringBuffer b = new StringBuffer();
        b.append(Util.getBaseName(CLASS));
        b.append(":");
        b.append(getName());
        return b.toString();
    }

    /**
     * Set the owning object.
     **/
    public void setOwner(Object owner) {
        _owner = owner;
    }

    /**
     * Get the owning object.
     **/
    public Object getOwner() {
        return _owner;
    }

    /**
     * No attributes are listed as queryable.
     */
    public void listQueryableAttributes(List li) {
    }

    /**
     * No attributes are listed for summaries.
     */
    public void listSummaryAttributes(List li) {
    }

    /**
     * This always returns null; no attribute values are exposed.
     */
    public WSAttribute getAttributeValues(String name) {
        return null;
    }

    //==============================
    //
    // WorkflowComponent abstract
    //

    public String getElementName() {
        return ELEMENT;
    }

    //==============================
    //
    // Properties
    //
    //==============================

    /**
     * Set the maximum number of steps that can be run in the workflow.
     * @param numSteps number of steps.
     */
    public void setMaxSteps(int numSteps) {
        _maxSteps = numSteps;
    }

    /**
     * Get the maximum number of steps that can be run in the workflow
     * @return number of steps.
     */
    public int getMaxSteps() {
        return _maxSteps;
    }

    /**
     * Set to indicate if the workflow should be audited.
     * @param b true if workflow audits, false otherwise.
     */
    public void setAudit(boolean b) {
        _audit = b;
    }

    /**
     * Get to indicate if the workflow should be audited.
     * @return true if workflow audits, false otherwise.
     */
    public boolean isAudit() {
        return _audit;
    }

    /**
     * Set the destination of trace output.
     * @param destination trace output destination.
     */
    public void setTrace(String destination) {
        _trace = destination;
    }

    /**
     * Get the destination of trace output.
     * @return trace output destination.
     */
    public String getTrace() {
        return _trace;
    }

    /**
     * Get the friendly title of this process.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Set the friendly title of this process.
     */
    public void setTitle(String s) {
        _title = s;
    }

    /**
     * Get the report title expression, used for summary displays
     */
    public ExNode getTitleExpression() {
        return _titleExpression;
    }

    /**
     * Set the report title expression, used for summary displays  
     */
    public void setTitleExpression(ExNode node) {
        // The old node's owner link is released before the new node is stored and claimed. Every
        // expression setter in this file follows the same order.
        ExNode.clearOwner(_titleExpression);
        _titleExpression = node;
        ExNode.setOwner(_titleExpression, this);
    }

    /**
     * Get expression to evaluate to set the status.
     */
    public ExNode getStatusExpression() {
        return _statusExpression;
    }

    /**
     * Set expression to evaluate to set the status.
     */
    public void setStatusExpression(ExNode node) {
        ExNode.clearOwner(_statusExpression);
        _statusExpression = node;
        ExNode.setOwner(_statusExpression, this);
    }

    /**
     * Get the process which is the parent of this sub-process or null if
     * the process is the parent.
     * @return parent process or null.
     */
    public WFProcess getParent() {
        return (WFProcess) getParentComponent();
    }

    /**
     * Set the parent process of this sub-process.
     */
    public void setParent(WFProcess p) {
        setParentComponent(p);
    }

    /**
     * Set the process comments.  Something about the workflow meant to
     * describe to interested parties.
     */
    public void setComments(String s) {
        _comments = s;
    }

    /**
     * Get the process comments.
     */
    public String getComments() {
        return _comments;
    }

    /**
     * Get transitions for this workflow
     * @return array of transitions.
     */
    public Transition[] getTransitions() {
        return _transitions;
    }

    /**
     * Set transitions
     */
    public void setTransitions(Transition trans[]) {
        // The array is stored as given, and every element is re-parented to this process, so no
        // element may be null.
        _transitions = trans;
        if (trans != null) {
            for (int i = 0; i < trans.length; i++) trans[i].setProcess(this);
        }
    }

    /**
     * Get variables assigned to the workflow
     * @return array of variables.
     */
    public Variable[] getVariables() {
        return _variables;
    }

    /**
     * Set the variables for this workflow
     */
    public void setVariables(Variable vars[]) {
        _variables = vars;
        if (vars != null) {
            // Variables are owned by this process; the same array is stored.
            for (int i = 0; i < vars.length; i++) vars[i].setOwner(this);
        }
    }

    /**
     * Get activities for this workflow
     * @return array of activities
     */
    public Activity[] getActivities() {
        return _activities;
    }

    /**
     * Set activities.
     */
    public void setActivities(Activity acts[]) {
        _activities = acts;
        if (acts != null) {
            for (int i = 0; i < acts.length; i++) acts[i].setProcess(this);
        }
    }

    /**
     * Get sub-processes.
     * @return array of sub-processes.
     */
    public WFProcess[] getSubProcesses() {
        return _subprocesses;
    }

    /**
     * Set a list of local subprocesses.
     */
    public void setSubProcesses(WFProcess processes[]) {
        // Each sub-process gets this process as its parent. getLocalProcess depends on that link
        // to reach the root.
        _subprocesses = processes;
        if (processes != null) {
            for (int i = 0; i < processes.length; i++) {
                processes[i].setParent(this);
            }
        }
    }

    /**
     * Get the activity at index id
     * @param id index into activity array.
     * @return activity, or null if there is not one found at that index
     */
    public Activity getActivity(int id) {
        Activity a = null;
        // The id is the index assigned by postProcess. An index at or beyond the array length, or
        // a missing array, gives null.
        if ((_activities != null) && (id < _activities.length))
            a = _activities[id];
        return a;
    }

    /**
     * Get the activity with the name.
     * @param name name of the activity to get.
     * @return activity, or null if we cant find the activiy w/ name.
     */
    public Activity getActivity(String name) {
        Activity activity = null;
        if (_activities != null) {
            for (int i = 0; i < _activities.length; i++) {
                Activity a = _activities[i];
                // Activities without a name are skipped, so a null name never matches.
                if ((a.getName() != null) && a.getName().equals(name)) {
                    activity = a;
                    break;
                }
            }
        }
        return activity;
    }

    /**
     * Get the activity with the name "start".
     * @return activity, or null if we cant find the activity.
     */
    public Activity getStartActivity() {
        Activity start = null;
        if (_activities != null) {
            for (int i = 0; i < _activities.length; i++) {
                Activity a = _activities[i];
                // There is no break, so when several activities are named "start" the last one in
                // array order is returned.
                if (a.isStart()) {
                    start = a;

                }
            }
        }
        return start;
    }

    /**
     * Return a list of the indexes of activities that feed the activity
     * at index.
     * @param id activity id to get feed activities for
     * @return array of activity indexes that feed the activity, or null if none.
     */
    public int[] getActivityFeeds(int id) {
        // Only activity-level transitions are scanned; process-level transitions are not counted.
        // An activity with two transitions into the same target is listed twice. For example, with
        // 0 -> 2, 1 -> 2 and 1 -> 2 again, feeds of 2 are [0, 1, 1]. When nothing feeds the
        // activity the result is null, not an empty array.
        ArrayList feeds = null;
        if (_activities != null) {
            for (int i = 0; i < _activities.length; i++) {
                Activity a = _activities[i];

                Transition transitions[] = a.getTransitions();
                if (transitions != null) {
                    for (int j = 0; j < transitions.length; j++) {
                        Transition t = transitions[j];
                        Activity to = t.getToActivity();
                        // The comparison uses getId, so this depends on postProcess having
                        // assigned ids and resolved _toActivity.
                        if (to != null && to.getId() == id) {
                            if (feeds == null) feeds = new ArrayList();
                            feeds.add(new Integer(i));
                        }
                    }
                }
            }
        }
        int feedarray[] = null;
        if (feeds != null) {
            int size = feeds.size();
            feedarray = new int[size];
            for (int i = 0; i < size; i++)
                feedarray[i] = ((Integer) feeds.get(i)).intValue();
        }
        return feedarray;
    }

    /**
     * Find the sub-process with the name.
     * @param name name of the sub-process.
     * @return process, or null if not found.
     */
    public WFProcess getSubProcess(String name) {
        WFProcess process = null;
        if (_subprocesses != null) {
            // The search is depth first. Each child is checked by name, then its whole subtree is
            // searched, before the next sibling is tried. The loop stops at the first match, so an
            // earlier subtree shadows a later child with the same name.
            for (int i = 0; i < _subprocesses.length && process == null; i++) {
                WFProcess p = _subprocesses[i];
                if ((p.getName() != null) && p.getName().equals(name)) {
                    process = p;
                } else {
                    // Search child subprocess for the name.
                    process = p.getSubProcess(name);
                }
            }
        }
        return process;
    }

    /**
     * Get the variable in this process with the given name
     * @param name name of variable to get.
     * @return Variable, or null if not found.
     */
    public Variable getVariable(String name) {
        Variable variable = null;
        if (_variables != null) {
            for (int i = 0; i < _variables.length; i++) {
                Variable v = _variables[i];
                // Each variable must have a non-null name, because equals is called on it. A null
                // argument simply finds nothing.
                if (v.getName().equals(name)) {
                    variable = v;
                    break;
                }
            }
        }
        return variable;
    }

    /**
     * Normal workflow scenario is for there to be a start activity 
     * (an activity named "start").  When there is none, the first
     * activity that has no inbound transitions is used.
     **/
    public Activity getEffectiveStartActivity() throws GarrefenException {
        // A named start activity always takes precedence. Without one, the first activity in array
        // order with no inbound transition is used. If every activity has an inbound transition,
        // the result is null.
        Activity start = getStartActivity();
        if ((start == null) && (_activities != null)) {
            List<Activity> starts = new ArrayList<Activity>();
            for (int i = 0; i < _activities.length; i++) {
                Activity a = _activities[i];
                // Inbound edges are judged from resolved _toActivity links, so transitions whose
                // target could not be resolved do not count.
                if (!hasInboundTransitions(a)) {
                    starts.add(a);
                }
            }
            if (starts.size() > 0) start = starts.get(0);
        }
        return start;
    }

    private boolean hasInboundTransitions(Activity act) {
        // This is only called while _activities is non-null. The activity loop below does not
        // check for null. Process-level transitions are checked first.
        boolean inbound = false;

        // Process transitions.
        inbound = hasInboundTransitions(act, _transitions);

        // Scan activity transitions.
        for (int i = 0; i < _activities.length && !inbound; i++) {
            Activity a = _activities[i];

            // Skip current activity.
            if (a != act) {
                // The activity's own transitions are skipped, so an activity whose only inbound
                // edge is a transition to itself still counts as having no inbound transitions.
                inbound = hasInboundTransitions(act, a.getTransitions());
            }
        }
        return inbound;
    }

    private boolean hasInboundTransitions(Activity act, Transition trans[]) {
        boolean inbound = false;
        if (trans != null) {
            for (int i = 0; i < trans.length && !inbound; i++) {
                Transition t = trans[i];
                // Targets are compared by identity with the resolved activity, not by name.
                inbound = (t.getToActivity() == act);
            }
        }
        return inbound;
    }

    //==============================
    //
    // XML Parsing/Serialization
    //
    //==============================

    public void toXml(StringBuffer b, int indent) {
        // Children are written in a fixed order: Comments, ReportTitle, Status, variables,
        // transitions, activities, sub-processes, then annotations. parseXml accepts them in any
        // order.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_TITLE, _title);
        XmlUtil.addAttribute(b, ATT_TRACE, _trace);
        XmlUtil.addAttribute(b, ATT_MAX_STEPS, _maxSteps);
        XmlUtil.addAttribute(b, ATT_AUDIT, _audit);
        addCommonAttributes(b);
        b.append(">\n");
        {
            int indent2 = indent + 2;
            XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
            if (_titleExpression != null) {
                // ReportTitle element
                XmlUtil.addStartTag(b, indent2, EL_REPORT_TITLE, true);
                _titleExpression.toXml(b, indent2 + 2);
                XmlUtil.addEndTag(b, indent2, EL_REPORT_TITLE);
            }
            if (_statusExpression != null) {
                // Status element
                XmlUtil.addStartTag(b, indent2, EL_STATUS_EXPRESSION, true);
                _statusExpression.toXml(b, indent2 + 2);
                XmlUtil.addEndTag(b, indent2, EL_STATUS_EXPRESSION);
            }
            if (_variables != null) {
                for (int i = 0; i < _variables.length; i++) {
                    _variables[i].toXml(b, indent2);
                }
            }
            if (_transitions != null) {
                for (int i = 0; i < _transitions.length; i++) {
                    Transition t = _transitions[i];
                    if (t != null) t.toXml(b, indent2);
                }
            }
            if (_activities != null) {
                for (int i = 0; i < _activities.length; i++) {
                    b.append("\n");
                    _activities[i].toXml(b, indent2);
                }
            }
            // Each sub-process is written as a nested WFProcess element and is parsed back through
            // the recursive constructor.
            if (_subprocesses != null) {
                b.append("\n");
                for (int i = 0; i < _subprocesses.length; i++) {
                    b.append("\n");
                    _subprocesses[i].toXml(b, indent2);
                }
            }
            serializeAnnotations(b, indent2);
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    public void parseXml(Element el) throws GarrefenException {
        List variables = null;
        List activities = null;
        List<Action> actions = null;
        List subs = null;
        List transitions = null;
        _name = XmlUtil.getAttribute(el, ATT_NAME);
        _title = XmlUtil.getAttribute(el, ATT_TITLE);
        _trace = XmlUtil.getAttribute(el, ATT_TRACE);
        // When the attributes are absent, maxSteps defaults to 0 and audit to false.
        _maxSteps = XmlUtil.getIntAttribute(el, ATT_MAX_STEPS, 0);
        _audit = XmlUtil.getBooleanAttribute(el, ATT_AUDIT, false);
        parseCommonAttributes(el);
        Node n = el.getFirstChild();
        while (n != null) {
            if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                Element child = (Element) n;
                String tag = child.getTagName();
                if (tag.equals("Variable")) {
                    Variable v = new Variable(child);
                    if (variables == null) variables = new ArrayList();
                    variables.add(v);
                } else if (tag.equals(Activity.ELEMENT)) {
                    Activity a = new Activity(child);
                    // The parent is set as soon as the activity is parsed, and again by
                    // setActivities below, with the same process.
                    a.setProcess(this);
                    if (activities == null) activities = new ArrayList();
                    activities.add(a);
                } else if (tag.equals(WFProcess.ELEMENT)) {
                    // The nested constructor parses and post-processes the sub-process on its own.
                    // Its transitions are therefore resolved against its own activities before the
                    // parent is set.
                    WFProcess p = new WFProcess(child);
                    p.setParent(this);
                    if (subs == null) subs = new ArrayList();
                    subs.add(p);
                } else if (tag.equals(EL_REPORT_TITLE)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) setTitleExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_STATUS_EXPRESSION)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) setStatusExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals(Transition.ELEMENT)) {
                    Transition t = new Transition(child);
                    if (transitions == null) transitions = new ArrayList();
                    // Process-level transitions get the process as parent. Activity transitions
                    // get their activity instead.
                    t.setProcess(this);
                    transitions.add(t);
                } else if (tag.equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                }
            }
            n = n.getNextSibling();
        }
        if (variables != null)
            setVariables((Variable[]) variables.toArray(new Variable[variables
                    .size()]));
        if (activities != null)
            setActivities((Activity[]) activities
                    .toArray(new Activity[activities.size()]));
        if (subs != null)
            setSubProcesses((WFProcess[]) subs.toArray(new WFProcess[subs
                    .size()]));
        if (transitions != null)
            setTransitions((Transition[]) transitions
                    .toArray(new Transition[transitions.size()]));
        // This must run after setActivities and setTransitions, because postProcess reads
        // _activities and _transitions to assign ids and resolve transition targets by name.
        postProcess();
    }

    private void postProcess() {
        // Fill in activity indexes used when running in the engine.
        if (_activities != null) {
            for (int i = 0; i < _activities.length; i++) {
                Activity activity = _activities[i];
                // The activity id is its index in _activities. It overrides any "id" attribute
                // read in Activity.parseXml, so getActivity(int) and getActivityFeeds stay
                // consistent with array order.
                activity.setId(i);

                // Fill in index into actions used when running in the engine.
                Action actions[] = activity.getActions();
                if (actions != null) {
                    for (int j = 0; j < actions.length; j++) {
                        Action a = actions[j];
                        // Action ids are indexes within their own activity, starting at 0 for each
                        // activity. They are not unique across the process.
                        a.setId(j);
                    }
                }

                // Resolve transition targets to activities.
                Transition transitions[] = activity.getTransitions();
                if (transitions != null) {
                    for (int j = 0; j < transitions.length; j++) {
                        Transition t = transitions[j];
                        String to = t.getTo();
                        if (to != null) {
                            Activity toact = getActivity(to);
                            if (toact != null) {
                                t.setToActivity(toact);
                            } else {
                                // An unresolved target is only printed to standard output. The
                                // transition keeps its name but getToActivity stays null, so
                                // getActivityFeeds and hasInboundTransitions ignore it.
                                System.out
                                        .println("Unresolved workflow transition to '"
                                                + to + "'");
                            }
                        }
                    }
                }
            }
        }

        // Resolve process level transitions.
        if (_transitions != null) {
            // Process-level transitions resolve only against this process's own activities.
            // Activities inside sub-processes are not found by getActivity(String).
            for (int i = 0; i < _transitions.length; i++) {
                Transition t = _transitions[i];
                String to = t.getTo();
                if (to != null) {
                    Activity toact = getActivity(to);
                    if (toact != null) {
                        t.setToActivity(toact);
                    } else {
                        System.out
                                .println("Unresolved workflow transition to '"
                                        + to + "'");
                    }
                }
            }
        }
    }

    //
    // Visual editor state for an activity
    //
    public static class Editor {

        public static final String ELEMENT = "WorkflowEditor";
        public static final String ATT_X = "x";
        public static final String ATT_Y = "y";

        //==============================
        // 
        // Constructors
        //
        public Editor() {

        }

        public Editor(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        // 
        // Properties
        //
        public int getX() {
            return _x;
        }

        public int getY() {
            return _y;
        }

        public void setX(int x) {
            _x = x;
        }

        public void setY(int y) {
            _y = y;
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_X, _x);
            XmlUtil.addAttribute(b, ATT_Y, _y);
            b.append("/>\n");
        }

        public void parseXml(Element el) throws GarrefenException {
            _x = XmlUtil.getIntAttribute(el, ATT_X);
            _y = XmlUtil.getIntAttribute(el, ATT_Y);
        }

        //==============================
        // 
        // Members
        //

        int _x;
        int _y;

    } // Editor

    //
    // Workflow Activity
    //

    public static class Activity extends WorkflowComponent {

        // activity id - set if the activity is part of a WFProcess
        int _id;

        //
        // Members
        //

        /**
         * Expression evaluates to "friendly" title.
         */
        ExNode _titleExpression;

        /**
         * and join, when true we wait for all transitions to execute before
         * executing this activity.
         */
        boolean _andJoin;

        /**
         * and split, when true we execute all transition activities in
         * parallel.
         */
        boolean _andSplit;

        /**
         * Array of Variables.
         */
        Variable _variables[];

        /**
         * Array of Actions.
         */
        Action _actions[];

        /**
         * Array of Transitions.
         */
        Transition _transitions[];

        /**
         * If the present state of the activity should be audited.
         */
        boolean _audit;

        /**
         * Indicates whether or not the activity is hidden in the GUI.
         */
        boolean _hidden;

        /**
         * Conditional expression used to break an and join.
         */
        ExNode _breakExpression;

        /**
         * Editor state for the activity, used in the visual editor.
         */
        Editor _editState;

        /**
         * Activity level comments.
         */
        String _comments;

        /**
         * If Activity contains a Form, this holds the expression used to conditionally 
         * include it in a workflow or not.
         */
        ExNode _formRule;

        //
        // XML Tags and Attributes
        //
        public static final String ELEMENT = "Activity";
        public static final String ATT_ID = "id";
        public static final String ATT_NAME = "name";
        public static final String ATT_AUDIT = "audit";
        public static final String ATT_JOIN = "andJoin";
        public static final String ATT_SPLIT = "andSplit";
        public static final String ATT_HIDDEN = "hidden";
        public static final String EL_REPORT_TITLE = "ReportTitle";
        public static final String EL_BREAK = "JoinBreak";
        public static final String EL_COMMENTS = "Comments";
        public static final String EL_FORM_RULE = "FormRule";

        //==============================
        // 
        // Constructors
        //
        public Activity() {

        }

        public Activity(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        // 
        // WorkflowComponent abstract
        //

        public String getElementName() {
            return ELEMENT;
        }

        //==============================
        // 
        // Properties
        //
        public WFProcess getProcess() {
            return (WFProcess) getParentComponent();
        }

        /**
         * Set the process this Activity belongs to
         **/
        public void setProcess(WFProcess p) {
            setParentComponent(p);
        }

        public boolean isAudit() {
            return _audit;
        }

        public void setAudit(boolean b) {
            _audit = b;
        }

        public int getId() {
            return _id;
        }

        protected void setId(int i) {
            _id = i;
        }

        public boolean isHidden() {
            return _hidden;
        }

        public void setHidden(boolean b) {
            _hidden = b;
        }

        public Variable[] getVariables() {
            return _variables;
        }

        /**
         * Assign array of Variables Also set the owner
         */
        public void setVariables(Variable vars[]) {
            _variables = vars;
            if (vars != null) {
                for (int i = 0; i < vars.length; i++) {
                    vars[i].setOwner(this);
                }
            }
        }

        public Action[] getActions() {
            return _actions;
        }

        /**
         * Assign array of Actions
         */
        public void setActions(Action actions[]) {
            _actions = actions;
            if (actions != null) {
                for (int i = 0; i < actions.length; i++)
                    actions[i].setActivity(this);
            }
        }

        public Transition[] getTransitions() {
            return _transitions;
        }

        /**
         * Assign array of Transitions Also set the owner
         */
        public void setTransitions(Transition trans[]) {
            // An activity's transitions take the activity as parent, so Transition.getProcess
            // returns null for them.
            _transitions = trans;
            if (trans != null) {
                for (int i = 0; i < trans.length; i++) {
                    trans[i].setActivity(this);
                }
            }
        }

        public boolean isAndJoin() {
            return _andJoin;
        }

        public void setAndJoin(boolean b) {
            _andJoin = b;
        }

        public boolean isAndSplit() {
            return _andSplit;
        }

        public void setAndSplit(boolean b) {
            _andSplit = b;
        }

        public boolean isStart() {
            // Start and end are recognised only by the exact names "start" and "end". A null name
            // is neither.
            return (_name != null && _name.equals(START_ACTIVITY_NAME));
        }

        public boolean isEnd() {
            return (_name != null && _name.equals(END_ACTIVITY_NAME));
        }

        /**
         * Get the Action at index id;
         **/
        public Action getAction(int id) {
            Action action = null;
            // Both bounds are checked, so a negative or too-large index gives null.
            if ((_actions != null) && (id >= 0)
                    && (id < _actions.length)) {
                action = _actions[id];
            }
            return action;
        }

        /**
         * Get the Variable with name, or null if not found.
         **/
        public Variable getVariable(String name) {
            Variable variable = null;
            if (_variables != null) {
                for (int i = 0; i < _variables.length; i++) {
                    Variable v = _variables[i];
                    if (v.getName().equals(name)) {
                        variable = v;
                        break;
                    }
                }
            }
            return variable;
        }

        public ExNode getTitleExpression() {
            return _titleExpression;
        }

        public void setTitleExpression(ExNode node) {
            ExNode.clearOwner(_titleExpression);
            _titleExpression = node;
            ExNode.setOwner(_titleExpression, this);
        }

        public ExNode getJoinBreakExpression() {
            return _breakExpression;
        }

        public void setJoinBreakExpression(ExNode node) {
            ExNode.clearOwner(_breakExpression);
            _breakExpression = node;
            ExNode.setOwner(_breakExpression, this);
        }

        public Editor getEditState() {
            return _editState;
        }

        public void setEditState(Editor e) {
            _editState = e;
        }

        /**
         * Set Activity level comments.
         **/
        public void setComments(String s) {
            _comments = s;
        }

        /**
         * Get Activity level comments.
         **/
        public String getComments() {
            return _comments;
        }

        /**
         * Set the expression used to determine if the embedded form should be used.
         **/
        public void setFormRule(ExNode node) {
            ExNode.clearOwner(_formRule);
            _formRule = node;
            ExNode.setOwner(_formRule, this);
        }

        /**
         * Get the expression used to determine if the embedded form should be used.
         **/
        public ExNode getFormRule() {
            return _formRule;
        }

        /**
         * Get the Form for this activity, when the form rule is a value
         * holding a Form; otherwise null.
         **/
        public Form getForm() {
            Form form = null;
            if (_formRule instanceof ExValueNode) {
                // A form is returned only when the rule is a literal value node holding a Form. A
                // computed rule always gives null here.
                Object o = ((ExValueNode) _formRule).getActualValue();
                if (o instanceof Form) form = (Form) o;
            }

            return form;
        }

        //==============================
        // 
        // XML Parsing/Serialization
        //
        private void parseXml(Element el) throws GarrefenException {
            ArrayList variables = null;
            ArrayList actions = null;
            ArrayList transitions = null;
            // A missing id attribute leaves -1. postProcess later replaces it with the array
            // index.
            _id = XmlUtil.getIntAttribute(el, ATT_ID, -1);
            _name = XmlUtil.getAttribute(el, ATT_NAME);
            _audit = XmlUtil.getBooleanAttribute(el, ATT_AUDIT);
            _andJoin = XmlUtil.getBooleanAttribute(el, ATT_JOIN);
            _andSplit = XmlUtil.getBooleanAttribute(el, ATT_SPLIT);
            _hidden = XmlUtil.getBooleanAttribute(el, ATT_HIDDEN);
            parseCommonAttributes(el);
            for (Element child = XmlUtil.getChildElement(el); child != null; child = XmlUtil
                    .getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals("Variable")) {
                    Variable v = new Variable(child);
                    if (variables == null) variables = new ArrayList();
                    variables.add(v);
                } else if (tag.equals(Action.ELEMENT)
                        || tag.equals(Action.MANUAL_ELEMENT)) {
                    Action a = new Action(child);
                    // Each action is parented immediately, and again by setActions once the array
                    // is built.
                    a.setActivity(this);
                    if (actions == null) actions = new ArrayList();
                    actions.add(a);
                } else if (tag.equals(Transition.ELEMENT)) {
                    Transition t = new Transition(child);
                    if (transitions == null) transitions = new ArrayList();
                    t.setActivity(this);
                    transitions.add(t);
                } else if (tag.equals(EL_REPORT_TITLE)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) setTitleExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_BREAK)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setJoinBreakExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_FORM_RULE)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) {
                        setFormRule(ExParser.parse(exel));
                    }
                } else if (tag.equals(Editor.ELEMENT)) {
                    _editState = new Editor(child);
                } else if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                }
            }
            if (variables != null) {
                setVariables((Variable[]) variables.toArray(new Variable[variables
                        .size()]));
            }
            if (actions != null) {
                setActions((Action[]) actions.toArray(new Action[actions.size()]));
            }
            if (transitions != null) {
                setTransitions((Transition[]) transitions
                        .toArray(new Transition[transitions.size()]));
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            // Unlike Action.toXml, the id is omitted while it is still the unassigned value -1.
            if (_id >= 0) XmlUtil.addAttribute(b, ATT_ID, _id);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_AUDIT, _audit);
            XmlUtil.addAttribute(b, ATT_JOIN, _andJoin);
            XmlUtil.addAttribute(b, ATT_SPLIT, _andSplit);
            XmlUtil.addAttribute(b, ATT_HIDDEN, _hidden);
            addCommonAttributes(b);
            b.append(">\n");
            {
                int indent2 = indent + 2;
                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
                // Children are written as Comments, FormRule, ReportTitle, variables, actions,
                // JoinBreak, transitions, editor state, then annotations.
                if (_formRule != null) {
                    // FormRule element
                    _formRule.toXml(b, indent2, EL_FORM_RULE);
                }
                if (_titleExpression != null) {
                    // Report title expression
                    _titleExpression.toXml(b, indent2, EL_REPORT_TITLE);
                }
                if (_variables != null) {
                    for (int i = 0; i < _variables.length; i++) {
                        _variables[i].toXml(b, indent2);
                    }
                }
                if (_actions != null) {
                    for (int i = 0; i < _actions.length; i++) {
                        Action a = _actions[i];
                        if (a != null) a.toXml(b, indent2);
                    }
                }
                if (_breakExpression != null) {
                    // JoinBreak
                    _breakExpression.toXml(b, indent2, EL_BREAK);
                }

                if (_transitions != null) {
                    for (int i = 0; i < _transitions.length; i++) {
                        Transition t = _transitions[i];
                        if (t != null) t.toXml(b, indent2);
                    }
                }
                if (_editState != null) _editState.toXml(b, indent2);
                serializeAnnotations(b, indent2);
            }
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }

    } // Activity

    //
    // Workflow Action
    //

    public static class Action extends WorkflowComponent {

        // action id - set if the action is part of a WFProcess
        int _id = -1;

        /**
         * Action title expression.
         */
        ExNode _titleExpression;

        /**
         * Indicates if the action is manual.
         */
        boolean _manual;

        /**
         * Expression used to describe requested work (has access to variables).
         */
        ExNode _requestExpression;

        /**
         * Expression used to describe requester (has access to variables).
         */
        ExNode _requesterExpression;

        /**
         * Expression used to describe task (has access to variables).
         */
        ExNode _descriptionExpression;

        /**
         * Timeout value.
         */
        int _timeout;

        /**
         * Expression for the timeout value.
         */
        ExNode _timeoutExpression;

        /**
         * Expression for the current action.
         */
        ExNode _expression;

        /**
         * Name of a sub-process defined within this process.
         */
        String _subprocess;

        /**
         * Expression that evaluates to a subprocess.
         */
        ExNode _subprocessExpression;

        /**
         * Application class name, or a specialized application name.
         */
        String _application;

        /**
         * Owner name.
         */
        String _owner;

        /**
         * Owner expression.
         */
        ExNode _ownerExpression;

        /**
         * Used with work item support, the work item delegator expression.
         */
        ExNode _delegatorExpression;

        /**
         * Used with work item support, the work item delegators expression.
         */
        ExNode _delegatorsExpression;

        /**
         * Used with work item support, the work item name expression.
         */
        ExNode _nameExpression;

        /**
         * Used with work item support, work item tracking identifier expression.
         */
        ExNode _trackingIdExpression;

        /**
         * Used with work item support, provides the target id for the work item
         */
        ExNode _targetIdExpression;

        /**
         * Used with work item support, provides the target name for the work item
         */
        ExNode _targetNameExpression;

        /**
         * Used with work item support, provides the target object class for the work item
         */
        ExNode _targetObjectClassExpression;

        /**
         * Local form
         **/
        Form _localForm;

        /**
         * "ObjectRef" to reference form defined elsewhere.
         **/
        ObjectRef _formRef;

        /**
         * If Action contains a Form, this holds the expression used to conditionally 
         * include it in a workflow or not.
         */
        ExNode _formRule;

        /**
         * Arguments for the current action.
         */
        Argument _arguments[];

        /**
         * Variables for this action...
         */
        Variable _variables[];

        /**
         * Return Expressions for the current action.
         */
        Return _returns[];

        /**
         * Iteration clause.
         */
        Iteration _iteration;

        /**
         * Named Result objects (e.g. specific results from Java action).
         */
        ActionResult _results[];

        /**
         * Indicates if the action is hidden in the GUI.
         */
        boolean _hidden;

        /**
         * Condition for the action.
         */
        ExNode _condition;

        /**
         * Whether to check error variables.
         */
        boolean _checkError;

        /**
         * Action level comments.
         */
        String _comments;

        /**
         * If TRUE the Action will be executed synchronously within the scope
         * of the current case execution.
         **/
        boolean _syncExec;

        /**
         * If TRUE the Action will be executed as a transient workflow.
         **/
        boolean _transient;

        /**
         * An expression that evaluates to a List of the variables that were exposed by the work
         * item that completed this manual action.
         **/
        ExNode _exposedVariables;

        /**
         * An expression that evaluates to a List of the variables whose values were edited by the work
         * item that completed this manual action.
         **/
        ExNode _editableVariables;

        /**
         * List of performer view information objects.
         **/
        List _views;

        /**
         * If Action timesout, do we ignore it or push error.
         **/
        boolean _ignoreTimeout;

        /**
         * If Action creates a work item, this indicates a specific type associated
         * with the WorkItem.
         **/
        String _itemType;

        /**
         * If Action creates a work item, the authorization type for it.
         **/
        String _authType;

        /**
         * If Action creates a work item, this describes how the item can be completed.
         **/
        String _autoCompleted;

        //
        // Static variables
        //
        // Element Strings
        //
        public static final String ELEMENT = "Action";
        public static final String ATT_ID = "id";
        public static final String ATT_NAME = "name";
        public static final String ATT_APPLICATION = "application";
        public static final String ATT_SUB = "process";
        public static final String ATT_TIMEOUT = "timeout";
        public static final String ATT_HIDDEN = "hidden";
        public static final String ATT_SYNCEXEC = "syncExec";
        public static final String ATT_TRANSIENT = "transient";
        public static final String ATT_CHECK = "checkError";
        public static final String ATT_IGNORE_TIMEOUT = "ignoreTimeout";
        public static final String ATT_ITEM_TYPE = "itemType";
        public static final String ATT_AUTH_TYPE = "authType";
        public static final String ATT_AUTO_COMPLETED = "autoCompleted";
        public static final String DEP_CLASS = "class";
        public static final String DEP_APPCLASS = "applicationClass";
        public static final String MANUAL_ELEMENT = "ManualAction";
        public static final String EL_OWNER = "Owner";
        public static final String EL_WORKITEM_NAME = "WorkItemName";
        public static final String EL_WORKITEM_TRACKING_ID = "WorkItemTrackingId";
        public static final String EL_WORKITEM_TARGET_ID = "TargetId";
        public static final String EL_WORKITEM_TARGET_NAME = "TargetName";
        public static final String EL_WORKITEM_TARGET_OBJECT_CLASS = "TargetObjectClass";
        public static final String EL_FORMREF = "FormRef";
        public static final String EL_FORM_RULE = "FormRule";
        public static final String EL_REPORT_TITLE = "ReportTitle";
        public static final String EL_TIMEOUT = "Timeout";
        public static final String EL_SCRIPT = "script";
        public static final String EL_CONDITION = "Condition";
        public static final String EL_COMMENTS = "Comments";
        public static final String EL_SUB_PROCESS = "SubProcess";
        public static final String EL_EXTPROC = "ExternalProcess";
        public static final String EL_REQUEST = "WorkItemRequest";
        public static final String EL_REQUESTER = "WorkItemRequester";
        public static final String EL_DESCRIPTION = "WorkItemDescription";
        public static final String EL_DELEGATOR = "WorkItemDelegator";
        public static final String EL_DELEGATORS = "WorkItemDelegators";
        public static final String EL_EXPOSED_VARIABLES = "ExposedVariables";
        public static final String EL_EDITABLE_VARIABLES = "EditableVariables";
        public static final String EL_VIEWS = "ViewVariables";

        //==============================
        // 
        // Constructors
        //
        public Action() {

        }

        public Action(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        // 
        // General properties and constants.
        //
        public Activity getActivity() {
            return (Activity) getParentComponent();
        }

        public void setActivity(Activity a) {
            setParentComponent(a);
        }

        public int getId() {
            return _id;
        }

        protected void setId(int i) {
            _id = i;
        }

        public boolean isManual() {
            return _manual;
        }

        public void setManual(boolean b) {
            _manual = b;
        }

        public ExNode getExpression() {
            return _expression;
        }

        /**
         * Set the action expression.
         * @param node
         */
        public void setExpression(ExNode node) {
            ExNode.clearOwner(_expression);
            _expression = node;
            ExNode.setOwner(_expression, this);
        }

        /**
         * Add an expression, combining it with any existing one in a block.
         * @param node
         */
        public void addExpression(ExNode node) {
            if (_expression == null) {
                setExpression(node);
            } else {
                // A second expression turns the current one into a block. The existing expression
                // stays first and the new one second, so document order is kept. With three
                // expression children e1, e2, e3 the result is Block(Block(e1, e2), e3).
                ExBlock b = new ExBlock();
                b.addChild(_expression);
                b.addChild(node);
                setExpression(b);
            }
        }

        public String getSubProcess() {
            return _subprocess;
        }

        public void setSubProcess(String s) {
            _subprocess = s;
        }

        public ExNode getSubProcessExpression() {
            return _subprocessExpression;
        }

        /**
         * Just as we can use expressions to dynamically resolve an
         * application we can do the same for a sub-process
         **/
        public void setSubProcessExpression(ExNode node) {
            ExNode.clearOwner(_subprocessExpression);
            _subprocessExpression = node;
            ExNode.setOwner(_subprocessExpression, this);
        }

        public boolean isSubProcess() {
            // An action counts as a sub-process call when either the name or the expression is
            // set.
            return (_subprocess != null || _subprocessExpression != null);
        }

        public String getApplication() {
            return _application;
        }

        public void setApplication(String s) {
            _application = s;
        }

        public String getOwner() {
            return _owner;
        }

        public void setOwner(String s) {
            _owner = s;
        }

        public ExNode getOwnerExpression() {
            return _ownerExpression;
        }

        public void setOwnerExpression(ExNode node) {
            ExNode.clearOwner(_ownerExpression);
            _ownerExpression = node;
            ExNode.setOwner(_ownerExpression, this);
        }

        /**
         * Get the work item delegator expression.
         * @return expression for the delegator.
         */
        public ExNode getDelegatorExpression() {
            return _delegatorExpression;
        }

        public void setDelegatorExpression(ExNode node) {
            ExNode.clearOwner(_delegatorExpression);
            _delegatorExpression = node;
            ExNode.setOwner(_delegatorExpression, this);
        }

        /**
         * Get the work item delegators expression.
         * @return expression for the delegators.
         */
        public ExNode getDelegatorsExpression() {
            return _delegatorsExpression;
        }

        public void setDelegatorsExpression(ExNode node) {
            ExNode.clearOwner(_delegatorsExpression);
            _delegatorsExpression = node;
            ExNode.setOwner(_delegatorsExpression, this);
        }

        /**
         * Get the work item name expression.
         * @return expression for the work item name.
         */
        public ExNode getNameExpression() {
            return _nameExpression;
        }

        public void setNameExpression(ExNode node) {
            ExNode.clearOwner(_nameExpression);
            _nameExpression = node;
            ExNode.setOwner(_nameExpression, this);
        }

        /**
         * Get the work item tracking identifier expression.
         * @return expression for the tracking identifier.
         */
        public ExNode getTrackingIdExpression() {
            return _trackingIdExpression;
        }

        public void setTrackingIdExpression(ExNode node) {
            ExNode.clearOwner(_trackingIdExpression);
            _trackingIdExpression = node;
            ExNode.setOwner(_trackingIdExpression, this);
        }

        /**
         * Get the work item target id expression.
         * @return expression for the target id.
         */
        public ExNode getTargetIdExpression() {
            return _targetIdExpression;
        }

        public void setTargetIdExpression(ExNode node) {
            ExNode.clearOwner(_targetIdExpression);
            _targetIdExpression = node;
            ExNode.setOwner(_targetIdExpression, this);
        }

        /**
         * Get the work item target name expression.
         * @return expression for the target name.
         */
        public ExNode getTargetNameExpression() {
            return _targetNameExpression;
        }

        public void setTargetNameExpression(ExNode node) {
            ExNode.clearOwner(_targetNameExpression);
            _targetNameExpression = node;
            ExNode.setOwner(_targetNameExpression, this);
        }

        /**
         * Get the work item target object class expression.
         * @return expression for the target object class.
         */
        public ExNode getTargetObjectClassExpression() {
            return _targetObjectClassExpression;
        }

        public void setTargetObjectClassExpression(ExNode node) {
            ExNode.clearOwner(_targetObjectClassExpression);
            _targetObjectClassExpression = node;
            ExNode.setOwner(_targetObjectClassExpression, this);
        }

        public Argument[] getArguments() {
            return _arguments;
        }

        /**
         * Assign array of Arguments Also set the owner
         */
        public void setArguments(Argument args[]) {
            _arguments = args;
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    args[i].setAction(this);
                }
            }
        }

        public Variable[] getVariables() {
            return _variables;
        }

        /**
         * Assign array of Variables Also set the owner
         */
        public void setVariables(Variable vars[]) {
            _variables = vars;
            if (vars != null) {
                for (int i = 0; i < vars.length; i++) {
                    vars[i].setOwner(this);
                }
            }
        }

        public Return[] getReturns() {
            return _returns;
        }

        /**
         * Assign array of Returns
         */
        public void setReturns(Return rets[]) {
            _returns = rets;
            if (rets != null) {
                for (int i = 0; i < rets.length; i++) {
                    rets[i].setAction(this);
                }
            }
        }

        public ActionResult[] getResults() {
            return _results;
        }

        /**
         * Assign array of Result objects for the action
         */
        public void setResults(ActionResult results[]) {
            _results = results;
            if (results != null) {
                for (int i = 0; i < results.length; i++) {
                    results[i].setAction(this);
                }
            }
        }

        public Iteration getIteration() {
            return _iteration;
        }

        /**
         * Assign iteration element
         */
        public void setIteration(Iteration it) {
            _iteration = it;
            if (_iteration != null) _iteration.setAction(this);
        }

        /**
         * Return an Argument with the given name, or null if not found.
         **/
        public Argument getArgument(String name) {
            Argument arg = null;
            if (_arguments != null) {
                for (int i = 0; i < _arguments.length; i++) {
                    Argument a = _arguments[i];
                    if (a.getName().equals(name)) {
                        arg = a;
                        break;
                    }
                }
            }
            return arg;
        }

        /**
         * Return a Variable with the given name, or null if not found.
         **/
        public Variable getVariable(String name) {
            Variable variable = null;
            if (_variables != null) {
                for (int i = 0; i < _variables.length; i++) {
                    Variable v = _variables[i];
                    if (v.getName().equals(name)) {
                        variable = v;
                        break;
                    }
                }
            }
            return variable;
        }

        /**
         * Find the local sub-process with the name, searching from the
         * root process.
         **/
        public WFProcess getLocalProcess(String name) throws GarrefenException {
            // The search starts at the root process, reached by walking parent links, so a
            // sub-process is found from any depth. The root's own name is never matched, only its
            // descendants. A missing match returns null.
            WFProcess process = null;
            Activity activity = getActivity();
            if (activity == null) {
                // Both the activity link and its process link are needed to reach the root. Either
                // one missing is reported as an exception rather than a null result.
                String msg = "Unable to resolve process, action activity not set.";
                throw new GarrefenException(msg);
            } else {
                WFProcess rootProcess = activity.getProcess();
                if (rootProcess == null) {
                    String msg = "Unable to resolve process, activity process not set.";
                    throw new GarrefenException(msg);
                }

                // Navigate to root process, then try to get process by name.
                while (rootProcess.getParent() != null)
                    rootProcess = rootProcess.getParent();

                // Get subprocess w/ name.  Parent knows children sub-processes.
                process = rootProcess.getSubProcess(name);
            }
            return process;
        }

        /**
         * Get Reference to the Form definition associated
         * with this Action.
         *
         **/
        public ObjectRef getFormRef() {
            return _formRef;
        }

        /**
         * Set reference to named Form.
         *
         **/
        public void setFormRef(ObjectRef ref) {
            _formRef = ref;
        }

        /**
         * Get the local Form for this action, or null.
         *
         **/
        public Form getLocalForm() {
            return _localForm;
        }

        /**
         * Set local form.
         *
         **/
        public void setLocalForm(Form f) {
            _localForm = f;
            if (_localForm != null) {
                _localForm.setOwner(this);
            }
        }

        /**
         * Set the expression used to determine if the embedded form should be used.
         **/
        public void setFormRule(ExNode node) {
            ExNode.clearOwner(_formRule);
            _formRule = node;
            ExNode.setOwner(_formRule, this);
        }

        /**
         * Get the expression used to determine if the embedded form should be used.
         **/
        public ExNode getFormRule() {
            return _formRule;
        }

        public ExNode getTitleExpression() {
            return _titleExpression;
        }

        public void setTitleExpression(ExNode node) {
            ExNode.clearOwner(_titleExpression);
            _titleExpression = node;
            ExNode.setOwner(_titleExpression, this);
        }

        public ExNode getRequestExpression() {
            return _requestExpression;
        }

        public void setRequestExpression(ExNode node) {
            ExNode.clearOwner(_requestExpression);
            _requestExpression = node;
            ExNode.setOwner(_requestExpression, this);
        }

        /**
         * Get the work item requester expression.
         * @return expression for the requester.
         */
        public ExNode getRequesterExpression() {
            return _requesterExpression;
        }

        public void setRequesterExpression(ExNode node) {
            ExNode.clearOwner(_requesterExpression);
            _requesterExpression = node;
            ExNode.setOwner(_requesterExpression, this);
        }

        public ExNode getDescriptionExpression() {
            return _descriptionExpression;
        }

        public void setDescriptionExpression(ExNode node) {
            ExNode.clearOwner(_descriptionExpression);
            _descriptionExpression = node;
            ExNode.setOwner(_descriptionExpression, this);
        }

        public int getTimeout() {
            return _timeout;
        }

        public void setTimeout(int i) {
            _timeout = i;
        }

        public ExNode getTimeoutExpression() {
            return _timeoutExpression;
        }

        public void setTimeoutExpression(ExNode node) {
            ExNode.clearOwner(_timeoutExpression);
            _timeoutExpression = node;
            ExNode.setOwner(_timeoutExpression, this);
        }

        public boolean isHidden() {
            return _hidden;
        }

        public void setHidden(boolean b) {
            _hidden = b;
        }

        public ExNode getCondition() {
            return _condition;
        }

        public void setCondition(ExNode node) {
            ExNode.clearOwner(_condition);
            _condition = node;
            ExNode.setOwner(_condition, this);
        }

        /**
         * Set Action level comments.
         **/
        public void setComments(String s) {
            _comments = s;
        }

        /**
         * Get Action level comments.
         **/
        public String getComments() {
            return _comments;
        }

        /**
         * Set to TRUE to indicate the action should be executed synchronously
         * within the scope of the currently executing case.
         **/
        public void setSyncExec(boolean b) {
            _syncExec = b;
        }

        /**
         * If TRUE the action should be executed synchronously within the scope
         * of the currently executing case.
         **/
        public boolean isSyncExec() {
            return _syncExec;
        }

        /**
         * If TRUE the action should be executed as a transient workflow.
         **/
        public void setTransient(boolean b) {
            _transient = b;
        }

        /**
         * If TRUE the action should be executed as a transient workflow.
         **/
        public boolean isTransient() {
            return _transient;
        }

        /**
         * Set to true if the action error results should be checked.
         **/
        public void setCheckError(boolean b) {
            _checkError = b;
        }

        /**
         * If true the action error results should be checked.
         **/
        public boolean isCheckError() {
            return _checkError;
        }

        /**
         * An expression that evaluates to a List of the variables that were exposed by the work
         * item that completed this manual action.
         **/
        public ExNode getExposedVariables() {
            return _exposedVariables;
        }

        /**
         * An expression that evaluates to a List of the variables that were exposed by the work
         * item that completed this manual action.
         **/
        public void setExposedVariables(ExNode expression) {
            ExNode.clearOwner(_exposedVariables);
            _exposedVariables = expression;
            ExNode.setOwner(_exposedVariables, this);
        }

        /**
         * An expression that evaluates to a List of the variables whose values were edited by the work
         * item that completed this manual action.
         **/
        public ExNode getEditableVariables() {
            return _editableVariables;
        }

        /**
         * An expression that evaluates to a List of the variables whose values were edited by the work
         * item that completed this manual action.
         **/
        public void setEditableVariables(ExNode expression) {
            ExNode.clearOwner(_editableVariables);
            _editableVariables = expression;
            ExNode.setOwner(_editableVariables, this);
        }

        /**
         * List of variable view information objects, type of List.
         **/
        public void setViews(List views) {
            _views = views;
        }

        /**
         * List of variable view information objects, type of List.
         **/
        public List getViews() {
            return _views;
        }

        /**
         * If TRUE the action will ignore timeouts.
         **/
        public void setIgnoreTimeout(boolean b) {
            _ignoreTimeout = b;
        }

        /**
         * If TRUE timed out WorkItems owned by the action are ignored.
         **/
        public boolean isIgnoreTimeout() {
            return _ignoreTimeout;
        }

        /**
         * Set the type of the WorkItem object that can be associated with
         * the action.
         **/
        public void setItemType(String s) {
            _itemType = s;
        }

        /**
         * Get the type of the WorkItem object that can be associated with
         * the action.
         **/
        public String getItemType() {
            return _itemType;
        }

        /**
         * Set the authorization type for the WorkItem object that can be associated with
         * the action.
         **/
        public void setAuthType(String s) {
            _authType = s;
        }

        /**
         * Get the authorization type for the WorkItem object that can be associated with
         * the action.
         **/
        public String getAuthType() {
            return _authType;
        }

        /**
         * Set the auto completed mode for the WorkItem object that can be associated with
         * the action.
         **/
        public void setAutoCompleted(String s) {
            _autoCompleted = s;
        }

        /**
         * Get the auto completed mode for the WorkItem object that can be associated with
         * the action.
         **/
        public String getAutoCompleted() {
            return _autoCompleted;
        }

        //==============================
        //
        // Parse / Serialize
        //
        //==============================

        public String getElementName() {
            // Manual actions are serialised under the ManualAction tag, not Action.
            return _manual ? MANUAL_ELEMENT : ELEMENT;
        }

        public void parseXml(Element el) throws GarrefenException {
            ArrayList arguments = null;
            ArrayList variables = null;
            ArrayList returns = null;
            ArrayList results = null;

            // The manual flag comes only from the tag name, and getElementName maps it back, so
            // ManualAction round-trips.
            _manual = el.getTagName().equals(MANUAL_ELEMENT);
            _id = XmlUtil.getIntAttribute(el, ATT_ID, -1);
            _name = XmlUtil.getAttribute(el, ATT_NAME);
            _application = XmlUtil.getAttribute(el, ATT_APPLICATION);
            _subprocess = XmlUtil.getAttribute(el, ATT_SUB);
            _timeout = XmlUtil.getIntAttribute(el, ATT_TIMEOUT);
            _hidden = XmlUtil.getBooleanAttribute(el, ATT_HIDDEN);
            _syncExec = XmlUtil.getBooleanAttribute(el, ATT_SYNCEXEC);
            _checkError = XmlUtil.getBooleanAttribute(el, ATT_CHECK);
            _ignoreTimeout = XmlUtil.getBooleanAttribute(el,
                    ATT_IGNORE_TIMEOUT);
            _itemType = XmlUtil.getAttribute(el, ATT_ITEM_TYPE);
            _authType = XmlUtil.getAttribute(el, ATT_AUTH_TYPE);
            _autoCompleted = XmlUtil.getAttribute(el, ATT_AUTO_COMPLETED);
            _transient = XmlUtil.getBooleanAttribute(el, ATT_TRANSIENT);

            // Deprecated class attributes override the application
            String s = XmlUtil.getAttribute(el, DEP_APPCLASS);
            if (s != null) _application = s;
            s = XmlUtil.getAttribute(el, DEP_CLASS);
            // The deprecated attributes are read after "application" and override it. "class" is
            // applied last, so when both deprecated attributes are present, "class" wins.
            if (s != null) _application = s;
            parseCommonAttributes(el);
            for (Element child = XmlUtil.getChildElement(el); child != null; child = XmlUtil
                    .getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals(Argument.ELEMENT)) {
                    Argument arg = new Argument(child);
                    if (arguments == null) arguments = new ArrayList();
                    arguments.add(arg);
                } else if (tag.equals("Variable")) {
                    Variable v = new Variable(child);
                    if (variables == null) variables = new ArrayList();
                    variables.add(v);
                } else if (tag.equals(Return.ELEMENT)) {
                    Return ret = new Return(child);
                    if (returns == null) returns = new ArrayList();
                    returns.add(ret);
                } else if (tag.equals(ActionResult.ELEMENT)) {
                    ActionResult res = new ActionResult(child);
                    if (results == null) results = new ArrayList();
                    results.add(res);
                } else if (tag.equals(EL_OWNER)) {
                    _owner = XmlUtil.getAttribute(child, ATT_NAME);
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) setOwnerExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_DELEGATOR)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setDelegatorExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_DELEGATORS)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setDelegatorsExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_WORKITEM_NAME)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) setNameExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_WORKITEM_TRACKING_ID)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setTrackingIdExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_WORKITEM_TARGET_ID)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setTargetIdExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_WORKITEM_TARGET_NAME)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setTargetNameExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_WORKITEM_TARGET_OBJECT_CLASS)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setTargetObjectClassExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_FORMREF)) {
                    Element refel = XmlUtil.getChildElement(child);
                    if (refel != null) {
                        _formRef = new ObjectRef(refel);
                    }
                } else if (tag.equals("Form")) {
                    setLocalForm(new Form(child));
                } else if (tag.equals(Iteration.ELEMENT)) {
                    setIteration(new Iteration(child));
                } else if (tag.equals(EL_FORM_RULE)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) {
                        setFormRule(ExParser.parse(exel));
                    }
                } else if (tag.equals(EL_REPORT_TITLE)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) {
                        setTitleExpression(ExParser.parse(exel));
                    }
                } else if (tag.equals(EL_REQUEST)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setRequestExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_REQUESTER)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setRequesterExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_DESCRIPTION)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setDescriptionExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_CONDITION)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null) setCondition(ExParser.parse(exel));
                } else if (tag.equals(EL_TIMEOUT)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setTimeoutExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_SUB_PROCESS)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setSubProcessExpression(ExParser.parse(exel));
                } else if (tag.equals(EL_EXTPROC)) {
                    // An external process reference is stored as a value node in the subprocess
                    // expression. toXml writes it back under SubProcess, not ExternalProcess.
                    ObjectRef ref = ObjectRef.parseXmlWrapper(child);
                    if (ref != null) {
                        setSubProcessExpression(new ExValueNode(ref));
                    }
                } else if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals(EL_EXPOSED_VARIABLES)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setExposedVariables(ExParser.parse(exel));
                } else if (tag.equals(EL_EDITABLE_VARIABLES)) {
                    Element exel = XmlUtil.getChildElement(child);
                    if (exel != null)
                        setEditableVariables(ExParser.parse(exel));
                } else if (tag.equals(EL_VIEWS)) {
                    // Parse an object with a List as the value.
                    Element mapel = XmlUtil.getChildElement(child);
                    if (mapel != null) {
                        // The views are kept only when the wrapped object is a List. Anything else
                        // leaves _views unchanged.
                        Object o = XmlObjectFactory.create(mapel);
                        if (o instanceof List) {
                            _views = (List) o;
                        }
                    }
                } else if (tag.equals("expression")) {
                    // Both "expression" and "script" children are parsed from the element itself,
                    // not its child. Every unrecognised child element also ends up as an
                    // expression, so a misspelt tag is treated as an expression, not ignored.
                    addExpression(ExParser.parse(child));
                } else if (tag.equals(EL_SCRIPT)) {
                    addExpression(ExParser.parse(child));
                } else if (tag.equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                } else {
                    // Any other element is taken as an expression.
                    addExpression(ExParser.parse(child));
                }
            }

            // Glue in the provision and notification apps with the WorkflowServices
            // facade.
            if (_application != null) {
                // The provision shortcut is rewritten into a call on the WorkflowServices facade.
                // It prepends an "op" argument of "provision", declares an ACCOUNT_CREATED
                // variable, and adds a Return that copies that variable into WF_ACCOUNT_CREATED.
                // toXml writes the rewritten class name, so parsing the output again does not
                // match here and the synthetic entries are not added twice.
                if (_application.equals("provision")) {
                    // Construct "op" argument.
                    _application = "com.garrefen.session.WorkflowServices";
                    // For the notify shortcut only the "op" argument is added; no variable or
                    // return is created.
                    Argument main = new Argument();
                    main.setName("op");
                    main.setValue("provision");
                    if (arguments == null) arguments = new ArrayList();
                    // Index 0 keeps "op" ahead of every argument declared in the XML. The declared
                    // arguments shift one place to the right.
                    arguments.add(0, main);

                    // Construct "ACCOUNT_CREATED" variable.
                    Variable var = new Variable();
                    var.setName("ACCOUNT_CREATED");
                    if (variables == null) variables = new ArrayList();
                    variables.add(var);

                    // Construct "ACCOUNT_CREATED" return.
                    Return ret = new Return();
                    ret.setFrom("ACCOUNT_CREATED");
                    ret.setTo("WF_ACCOUNT_CREATED");
                    if (returns == null) returns = new ArrayList();
                    returns.add(ret);
                } else if (_application.equals("notify")
                        || _application
                                .equals("com.garrefen.provision.WorkflowNotifier")) {
                    // Both the short "notify" name and the full notifier class name map to the
                    // same facade with "op" = "notify".
                    _application = "com.garrefen.session.WorkflowServices";
                    Argument main = new Argument();
                    main.setName("op");
                    main.setValue("notify");
                    if (arguments == null) arguments = new ArrayList();
                    arguments.add(0, main);
                } else if (_application
                        .equals("com.garrefen.provision.NewValidator")) {
                    // The validator shortcut inserts two leading arguments, "op" = "validate" at
                    // index 0 and "NewValidator" = "true" at index 1. Any declared arguments
                    // follow them in document order.
                    _application = "com.garrefen.session.WorkflowServices";
                    if (arguments == null) arguments = new ArrayList();
                    Argument main = new Argument();
                    main.setName("op");
                    main.setValue("validate");
                    arguments.add(0, main);
                    main = new Argument();
                    main.setName("NewValidator");
                    main.setValue("true");
                    arguments.add(1, main);
                }
            }
            // The arrays are built only after the shortcut handling, so the synthetic arguments,
            // variable and return are owned by this action like any parsed entry.
            if (arguments != null) {
                setArguments((Argument[]) arguments.toArray(new Argument[arguments
                        .size()]));
            }
            if (variables != null) {
                setVariables((Variable[]) variables.toArray(new Variable[variables
                        .size()]));
            }
            if (returns != null) {
                setReturns((Return[]) returns.toArray(new Return[returns.size()]));
            }
            if (results != null) {
                setResults((ActionResult[]) results
                        .toArray(new ActionResult[results.size()]));
            }
        }

        public List getNameList(Element wrapper) throws GarrefenException {
            List names = null;
            for (Element child = XmlUtil.getChildElement(wrapper); child != null; child = XmlUtil
                    .getNextElement(child)) {
                // Only children that the factory turns into Strings are collected. When there are
                // none the result is null, not an empty list.
                Object o = XmlObjectFactory.create(child);
                if (o instanceof String) {
                    if (names == null) names = new ArrayList();
                    names.add((String) o);
                }
            }
            return names;
        }

        public void addNameList(StringBuffer b, int indent, String wrapper,
                List names) {
            // Nothing is written for a null or empty list. Non-String entries are skipped.
            if (names != null && names.size() > 0) {
                XmlUtil.addStartTag(b, indent, wrapper, true);
                indent += 2;
                for (int i = 0; i < names.size(); i++) {
                    Object o = names.get(i);
                    if (o instanceof String) XmlObjectFactory.toXml(b, indent, o);
                }
                // The indent is restored so the end tag lines up with the start tag.
                indent -= 2;
                XmlUtil.addEndTag(b, indent, wrapper);
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, getElementName());
            // The id is always written, including -1 for an action not yet numbered by
            // postProcess.
            XmlUtil.addAttribute(b, ATT_ID, _id);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_APPLICATION, _application);
            XmlUtil.addAttribute(b, ATT_SUB, _subprocess);
            // A zero timeout is not written.
            if (_timeout != 0) XmlUtil.addAttribute(b, ATT_TIMEOUT, _timeout);
            XmlUtil.addAttribute(b, ATT_HIDDEN, _hidden);
            XmlUtil.addAttribute(b, ATT_SYNCEXEC, _syncExec);
            XmlUtil.addAttribute(b, ATT_CHECK, _checkError);
            XmlUtil.addAttribute(b, ATT_IGNORE_TIMEOUT, _ignoreTimeout);
            XmlUtil.addAttribute(b, ATT_ITEM_TYPE, _itemType);
            XmlUtil.addAttribute(b, ATT_AUTH_TYPE, _authType);
            XmlUtil.addAttribute(b, ATT_AUTO_COMPLETED, _autoCompleted);
            XmlUtil.addAttribute(b, ATT_TRANSIENT, _transient);
            addCommonAttributes(b);
            b.append(">\n");
            {
                int indent2 = indent + 2;
                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);

                // ReportTitle element
                if (_titleExpression != null)
                    _titleExpression.toXml(b, indent2, EL_REPORT_TITLE);

                // WorkItemRequest element?
                if (_requestExpression != null)
                    _requestExpression.toXml(b, indent2, EL_REQUEST);

                // WorkItemRequester element?
                if (_requesterExpression != null)
                    _requesterExpression.toXml(b, indent2, EL_REQUESTER);

                // WorkItemDescription element?
                if (_descriptionExpression != null)
                    _descriptionExpression.toXml(b, indent2, EL_DESCRIPTION);

                if (_iteration != null) _iteration.toXml(b, indent2);
                // The Owner element carries the literal name as an attribute and the expression as
                // its child. It is self-closing when there is no expression.
                if (_owner != null || _ownerExpression != null) {
                    XmlUtil.addOpenStartTag(b, indent2, EL_OWNER);
                    XmlUtil.addAttribute(b, ATT_NAME, _owner);
                    if (_ownerExpression == null) {
                        b.append("/>\n");
                    } else {
                        b.append(">\n");
                        _ownerExpression.toXml(b, indent2 + 2);
                        XmlUtil.addEndTag(b, indent2, EL_OWNER);
                    }
                }

                // WorkItemDelegator element
                if (_delegatorExpression != null)
                    _delegatorExpression.toXml(b, indent2, EL_DELEGATOR);
                // WorkItemDelegators element
                if (_delegatorsExpression != null)
                    _delegatorsExpression.toXml(b, indent2, EL_DELEGATORS);

                if (_nameExpression != null) {
                    XmlUtil.addStartTag(b, indent2, EL_WORKITEM_NAME, true);
                    _nameExpression.toXml(b, indent2 + 2);
                    XmlUtil.addEndTag(b, indent2, EL_WORKITEM_NAME);
                }
                if (_trackingIdExpression != null) {
                    XmlUtil.addStartTag(b, indent2,
                            EL_WORKITEM_TRACKING_ID, true);
                    _trackingIdExpression.toXml(b, indent2 + 2);
                    XmlUtil.addEndTag(b, indent2, EL_WORKITEM_TRACKING_ID);
                }
                if (_targetIdExpression != null) {
                    XmlUtil.addStartTag(b, indent2, EL_WORKITEM_TARGET_ID,
                            true);
                    _targetIdExpression.toXml(b, indent2 + 2);
                    XmlUtil.addEndTag(b, indent2, EL_WORKITEM_TARGET_ID);
                }
                if (_targetNameExpression != null) {
                    XmlUtil.addStartTag(b, indent2, EL_WORKITEM_TARGET_NAME,
                            true);
                    _targetNameExpression.toXml(b, indent2 + 2);
                    XmlUtil.addEndTag(b, indent2, EL_WORKITEM_TARGET_NAME);
                }
                if (_targetObjectClassExpression != null) {
                    XmlUtil.addStartTag(b, indent2,
                            EL_WORKITEM_TARGET_OBJECT_CLASS, true);
                    _targetObjectClassExpression.toXml(b, indent2 + 2);
                    XmlUtil.addEndTag(b, indent2,
                            EL_WORKITEM_TARGET_OBJECT_CLASS);
                }
                if (_formRef != null) {
                    _formRef.toXml(b, indent2, EL_FORMREF);
                }

                if (_localForm != null) {
                    _localForm.toXml(b, indent2);
                }

                if (_formRule != null) {
                    // FormRule element
                    _formRule.toXml(b, indent2, EL_FORM_RULE);
                }

                if (_condition != null)
                    _condition.toXml(b, indent2, EL_CONDITION);
                if (_timeoutExpression != null)
                    _timeoutExpression.toXml(b, indent2, EL_TIMEOUT);
                if (_expression != null) {
                    String wrapper = null;
                    // An ExScript is written without a wrapper, so it comes back through the
                    // "script" branch of parseXml. Any other node, including a block built by
                    // addExpression, is wrapped in "expression" and read back as one expression.
                    if (!(_expression instanceof ExScript))
                        wrapper = "expression";
                    _expression.toXml(b, indent2, wrapper);
                }
                if (_arguments != null) {
                    for (int i = 0; i < _arguments.length; i++) {
                        _arguments[i].toXml(b, indent2);
                    }
                }
                if (_variables != null) {
                    for (int i = 0; i < _variables.length; i++) {
                        _variables[i].toXml(b, indent2);
                    }
                }
                if (_returns != null) {
                    for (int i = 0; i < _returns.length; i++) {
                        _returns[i].toXml(b, indent2);
                    }
                }
                if (_results != null) {
                    for (int i = 0; i < _results.length; i++) {
                        _results[i].toXml(b, indent2);
                    }
                }
                if (_subprocessExpression != null) {
                    _subprocessExpression.toXml(b, indent2, EL_SUB_PROCESS);
                }
                if (_exposedVariables != null) {
                    _exposedVariables.toXml(b, indent2, EL_EXPOSED_VARIABLES);
                }
                if (_editableVariables != null) {
                    _editableVariables.toXml(b, indent2,
                            EL_EDITABLE_VARIABLES);
                }
                if (_views != null) {
                    XmlObjectFactory.toXml(b, indent2, EL_VIEWS, _views);
                }
                serializeAnnotations(b, indent2);
            }
            XmlUtil.addEndTag(b, indent, getElementName());
        }

    } // Action

    // 
    // Iteration element support for Action.
    //
    public static class Iteration extends WorkflowComponent {

        //
        // Members
        //

        String _iterationVariable;
        String _iterationSource;
        ExNode _breakExpression;

        //
        // Static variables.
        //
        // XML Element and Attribute symbols
        //
        public static final String ELEMENT = "Iterate";
        public static final String ATT_ITERVAR = "for";
        public static final String ATT_ITERSRC = "in";
        public static final String EL_BREAK = "Break";

        //==============================
        // 
        // Constructors
        //
        public Iteration() {

        }

        public Iteration(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        //
        // WorkflowComponent abstract support
        //

        public String getElementName() {
            return ELEMENT;
        }

        //==============================
        //
        // General properties and constants.
        //
        public String getIterationVariable() {
            return _iterationVariable;
        }

        public void setIterationVariable(String s) {
            _iterationVariable = s;
        }

        public String getIterationSource() {
            return _iterationSource;
        }

        public void setIterationSource(String s) {
            _iterationSource = s;
        }

        public ExNode getBreakExpression() {
            return _breakExpression;
        }

        public void setBreakExpression(ExNode node) {
            ExNode.clearOwner(_breakExpression);
            _breakExpression = node;
            ExNode.setOwner(_breakExpression, this);
        }

        public void setAction(Action a) {
            setParentComponent(a);
        }

        public Action getAction() {
            return (Action) getParentComponent();
        }

        //==============================
        // 
        // XML Parsing/Serialization
        //
        private void parseXml(Element el) throws GarrefenException {
            _iterationVariable = XmlUtil.getAttribute(el, ATT_ITERVAR);
            _iterationSource = XmlUtil.getAttribute(el, ATT_ITERSRC);
            parseCommonAttributes(el);
            // The Break element is read separately from the annotation loop below. Only its first
            // child element becomes the break expression.
            Element be = XmlUtil.findElement(el, EL_BREAK);
            if (be != null) {
                Element exel = XmlUtil.getChildElement(be);
                if (exel != null) setBreakExpression(ExParser.parse(exel));
            }
            for (Element child = XmlUtil.getChildElement(el); child != null; child = XmlUtil
                    .getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                }
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_ITERVAR, _iterationVariable);
            XmlUtil.addAttribute(b, ATT_ITERSRC, _iterationSource);
            addCommonAttributes(b);
            // The element is self-closing only when there is neither a break expression nor an
            // annotation.
            if (_breakExpression == null && !hasAnnotations()) {
                b.append("/>\n");
            } else {
                b.append(">\n");
                int indent2 = indent + 2;
                if (_breakExpression != null) {
                    XmlUtil.addStartTag(b, indent2, EL_BREAK, true);
                    _breakExpression.toXml(b, indent2 + 2);
                    XmlUtil.addEndTag(b, indent2, EL_BREAK);
                }
                serializeAnnotations(b, indent2);
                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

    } // Iteration

    //
    // Workflow Action Argument
    //
    public static class Argument extends WorkflowComponent {

        String _from;
        Object _value;
        ExNode _expression;
        String _comments;

        //
        // Static variables.
        //
        // XML Element and Attribute symbols
        //
        public static final String ELEMENT = "Argument";
        public static final String ATT_NAME = "name";
        public static final String ATT_FROM = "from";
        public static final String ATT_VALUE = "value";
        public static final String EL_COMMENTS = "Comments";

        //==============================
        // 
        // Constructors
        //
        public Argument() {

        }

        public Argument(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        //
        // WorkflowComponent abstract support
        //

        public String getElementName() {
            return ELEMENT;
        }

        // 
        // Externally reachable methods.
        //
        public void setAction(Action a) {
            setParentComponent(a);
        }

        public Action getAction() {
            return (Action) getParentComponent();
        }

        public void setValue(Object v) {
            _value = v;
        }

        public void setExpression(ExNode node) {
            ExNode.clearOwner(_expression);
            _expression = node;
            ExNode.setOwner(_expression, this);
        }

        public void setComments(String s) {
            _comments = s;
        }

        public void setFrom(String s) {
            _from = s;
        }

        public String getFrom() {
            return _from;
        }

        public Object getValue() {
            return _value;
        }

        public ExNode getExpression() {
            return _expression;
        }

        public String getComments() {
            return _comments;
        }

        //==============================
        // 
        // XML Parsing/Serialization
        //
        private void parseXml(Element el) throws GarrefenException {
            _name = XmlUtil.getAttribute(el, ATT_NAME);
            _from = XmlUtil.getAttribute(el, ATT_FROM);
            // The attribute gives a String value. A non-expression child element parsed below
            // replaces it with whatever object that element yields.
            _value = XmlUtil.getAttribute(el, ATT_VALUE);
            parseCommonAttributes(el);
            for (Element child = XmlUtil.getChildElement(el); child != null; child = XmlUtil
                    .getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                } else {
                    // A child that parses to an expression sets the expression; anything else
                    // becomes the literal value. When there are several such children, the last of
                    // each kind is kept.
                    Object o = ExParser.parseAnything(child);
                    if (o instanceof ExNode) {
                        setExpression((ExNode) o);
                    } else {
                        _value = o;
                    }
                }
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_FROM, _from);
            addCommonAttributes(b);
            boolean inlineValue = false;
            // The value goes into an attribute only when there is no expression and the value is
            // null or a String. Other values and expressions are written as child content.
            if (_expression == null
                    && (_value == null || (_value instanceof String))) {
                XmlUtil.addAttribute(b, ATT_VALUE, _value);
                inlineValue = true;
            }
            // The element is self-closing only when the value was written inline and there are no
            // comments or annotations.
            if (inlineValue && _comments == null && !hasAnnotations()) {
                b.append("/>\n");
            } else {
                int indent2 = indent + 2;
                b.append(">\n");
                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);

                //
                // Serialize data if it wasn't shown in the element attributes.
                if (_value != null) {
                    XmlObjectFactory.toXml(b, indent + 2, _value);
                } else if (_expression != null) {
                    _expression.toXml(b, indent2);
                }
                serializeAnnotations(b, indent2);
                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

    } // Argument

    //
    // Workflow Return from Action
    //
    public static class Return extends WorkflowComponent {

        String _to;
        String _from;
        boolean _append;
        ExNode _expression;
        String _comments;

        //
        // Static variables.
        //
        // XML Element and Attribute symbols
        //
        public static final String ELEMENT = "Return";
        public static final String ATT_NAME = "name";
        public static final String ATT_FROM = "from";
        public static final String ATT_TO = "to";
        public static final String ATT_APPEND = "append";
        public static final String ATT_APPENDTO = "appendTo";
        public static final String EL_COMMENT = "Comment";

        //==============================
        // 
        // Constructors
        //
        public Return() {

        }

        public Return(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        //
        // WorkflowComponent abstract support
        //

        public String getElementName() {
            return ELEMENT;
        }

        //==============================
        //
        // General properties and constants.
        //
        public void setAction(Action a) {
            setParentComponent(a);
        }

        public Action getAction() {
            return (Action) getParentComponent();
        }

        public String getFrom() {
            return _from;
        }

        public void setFrom(String s) {
            _from = s;
        }

        public String getTo() {
            return _to;
        }

        public void setTo(String s) {
            _to = s;
        }

        public boolean isAppend() {
            return _append;
        }

        public void setAppend(boolean b) {
            _append = b;
        }

        public ExNode getExpression() {
            return _expression;
        }

        public void setExpression(ExNode node) {
            ExNode.clearOwner(_expression);
            _expression = node;
            ExNode.setOwner(_expression, this);
        }

        public void setComments(String s) {
            _comments = s;
        }

        public String getComments() {
            return _comments;
        }

        /**
         * The return name is an alias for the target variable.
         */
        public void setName(String s) {
            setTo(s);
        }

        public String getName() {
            return getTo();
        }

        //==============================
        // 
        // XML Parsing/Serialization
        //
        private void parseXml(Element el) throws GarrefenException {
            _to = XmlUtil.getAttribute(el, ATT_TO);
            _append = XmlUtil.getBooleanAttribute(el, ATT_APPEND);
            String s = XmlUtil.getAttribute(el, ATT_APPENDTO);
            // "appendTo" takes over the target from "to" and forces append to true, whatever the
            // "append" attribute said.
            if (s != null) {
                _to = s;
                _append = true;
            }
            _from = XmlUtil.getAttribute(el, ATT_FROM);
            if (_from == null) {
                // When "from" is absent, the "name" attribute supplies the source.
                _from = XmlUtil.getAttribute(el, ATT_NAME);
            }
            parseCommonAttributes(el);
            for (Element child = XmlUtil.getChildElement(el); child != null; child = XmlUtil
                    .getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                } else {
                    // Any child other than Comments or Annotation becomes the expression, and the
                    // last one wins.
                    setExpression(ExParser.parse(child));
                }
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            // Only "from", "to" and "append" are written. An element parsed with "appendTo" or
            // "name" is therefore written back in its normalised form.
            XmlUtil.addAttribute(b, ATT_FROM, _from);
            XmlUtil.addAttribute(b, ATT_TO, _to);
            XmlUtil.addAttribute(b, ATT_APPEND, _append);
            addCommonAttributes(b);
            if (_expression == null && _comments == null && !hasAnnotations()) {
                b.append("/>\n");
            } else {
                int indent2 = indent + 2;
                b.append(">\n");
                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
                if (_expression != null) {
                    _expression.toXml(b, indent2 + 2);
                }
                serializeAnnotations(b, indent2);
                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

    }; // Return

    //
    // ActionResult, a named result command
    //
    public static class ActionResult extends WorkflowComponent {

        String _resultName;
        String _type;
        Object _value;
        ExNode _expression;
        boolean _overwrite;
        String _comments;

        //
        // Static variables.
        //
        // XML Element and Attribute symbols
        //
        public static final String ELEMENT = "ActionResult";
        public static final String ATT_RESNAME = "resultName";
        public static final String ATT_NAME = "name";
        public static final String ATT_TYPE = "type";
        public static final String ATT_VALUE = "value";
        public static final String ATT_OVERWRITE = "overwrite";
        public static final String EL_COMMENT = "Comment";

        //==============================
        // 
        // Constructors
        //
        public ActionResult() {

        }

        public ActionResult(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        //
        // WorkflowComponent abstract support
        //

        public String getElementName() {
            return ELEMENT;
        }

        //==============================
        //
        // General properties and constants.
        //
        public void setAction(Action a) {
            setParentComponent(a);
        }

        public Action getAction() {
            return (Action) getParentComponent();
        }

        public String getResultName() {
            return _resultName;
        }

        public void setResultName(String s) {
            _resultName = s;
        }

        public String getType() {
            return _type;
        }

        public void setType(String s) {
            _type = s;
        }

        public Object getValue() {
            return _value;
        }

        public void setValue(Object v) {
            _value = v;
        }

        public ExNode getExpression() {
            return _expression;
        }

        public void setExpression(ExNode node) {
            ExNode.clearOwner(_expression);
            _expression = node;
            ExNode.setOwner(_expression, this);
        }

        public boolean isOverwrite() {
            return _overwrite;
        }

        public void setOverwrite(boolean b) {
            _overwrite = b;
        }

        public void setComments(String s) {
            _comments = s;
        }

        public String getComments() {
            return _comments;
        }

        //==============================
        // 
        // XML Parsing/Serialization
        //
        private void parseXml(Element el) throws GarrefenException {
            _resultName = XmlUtil.getAttribute(el, ATT_RESNAME);
            _name = XmlUtil.getAttribute(el, ATT_NAME);
            _type = XmlUtil.getAttribute(el, ATT_TYPE);
            _value = XmlUtil.getAttribute(el, ATT_VALUE);
            _overwrite = XmlUtil.getBooleanAttribute(el, ATT_OVERWRITE);
            parseCommonAttributes(el);
            for (Element child = XmlUtil.getChildElement(el); child != null; child = XmlUtil
                    .getNextElement(child)) {
                String tag = child.getTagName();
                // toXml writes the comments as EL_COMMENTS
                if (tag.equals(EL_COMMENT) || tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                } else {
                    // The split between expression and value follows Argument.parseXml, and the
                    // last child of each kind wins.
                    Object o = ExParser.parseAnything(child);
                    if (o instanceof ExNode) {
                        setExpression((ExNode) o);
                    } else {
                        _value = o;
                    }
                }
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_RESNAME, _resultName);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_TYPE, _type);
            // Only a String value fits in the attribute. Other values are written as a child
            // element below.
            if (_value instanceof String)
                XmlUtil.addAttribute(b, ATT_VALUE, _value);
            XmlUtil.addAttribute(b, ATT_OVERWRITE, _overwrite);
            addCommonAttributes(b);
            XmlUtil.closeStartTag(b);
            {
                int indent2 = indent + 2;
                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
                // An expression takes precedence over a non-String value, so when both are set
                // only the expression is written.
                if (_expression != null) {
                    _expression.toXml(b, indent2);
                } else if (_value != null && !(_value instanceof String)) {
                    XmlObjectFactory.toXml(b, indent2, _value);
                }
                serializeAnnotations(b, indent2);
            }
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }

    } // ActionResult

    //
    // Workflow Transition
    //
    public static class Transition extends WorkflowComponent {

        String _to;
        ExNode _condition;
        Activity _toActivity;
        String _comments;

        //
        // Static variables.
        //
        // XML Element and Attribute symbols
        //
        public static final String ELEMENT = "Transition";
        public static final String ATT_TO = "to";
        public static final String EL_COMMENTS = "Comments";

        //
        // Constructors
        //

        public Transition() {

        }

        public Transition(Element el) throws GarrefenException {
            parseXml(el);
        }

        //==============================
        //
        // WorkflowComponent abstract support
        //

        public String getElementName() {
            return ELEMENT;
        }

        //==============================
        // 
        // Externally reachable API
        //
        public String getTo() {
            return _to;
        }

        public void setTo(String s) {
            _to = s;
            // Changing the target name drops the resolved activity, so a stale link is never kept.
            // The link is restored only by setToActivity or postProcess.
            _toActivity = null;
        }

        public Activity getToActivity() {
            return _toActivity;
        }

        public void setToActivity(Activity to) {
            _toActivity = to;
            if (to != null) {
                // The target name is kept in step with the resolved activity, so toXml writes the
                // name of the linked activity. A null activity clears the name as well.
                _to = to.getName();
            } else {
                _to = null;
            }
        }

        /**
         * This is an alias for the condition.
         */
        public ExNode getExpression() {
            return _condition;
        }

        public ExNode getCondition() {
            return _condition;
        }

        public void setCondition(ExNode node) {
            ExNode.clearOwner(_condition);
            _condition = node;
            ExNode.setOwner(_condition, this);
        }

        public void setComments(String s) {
            _comments = s;
        }

        public String getComments() {
            return _comments;
        }

        public void setProcess(WFProcess p) {
            setParentComponent(p);
        }

        public WFProcess getProcess() {
            WorkflowComponent p = getParentComponent();
            // A transition's parent is either a process or an activity. Each getter returns null
            // when the parent is of the other kind.
            return (p instanceof WFProcess) ? (WFProcess) p : null;
        }

        public void setActivity(Activity a) {
            setParentComponent(a);
        }

        public Activity getActivity() {
            WorkflowComponent p = getParentComponent();
            return (p instanceof Activity) ? (Activity) p : null;
        }

        /**
         * The transition name is its target activity name. setName therefore also drops the
         * resolved activity.
         */
        public String getName() {
            return getTo();
        }

        public void setName(String s) {
            setTo(s);
        }

        //==============================
        // 
        // XML Parsing/Serialization
        //
        private void parseXml(Element el) throws GarrefenException {
            _to = XmlUtil.getAttribute(el, ATT_TO);
            parseCommonAttributes(el);
            for (Element child = XmlUtil.getChildElement(el); child != null; child = XmlUtil
                    .getNextElement(child)) {
                if (child.getTagName().equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (child.getTagName().equals("Annotation")) {
                    new Annotation(child).attachTo(this);
                } else {
                    // Any child other than Comments or Annotation is the condition. If there are
                    // several, the last one replaces the earlier ones.
                    setCondition(ExParser.parse(child));
                }
            }
        }

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_TO, _to);
            addCommonAttributes(b);
            // The element is self-closing only when there is no condition, comment or annotation
            // to write.
            if (_condition == null && _comments == null && !hasAnnotations()) {
                b.append("/>\n");
            } else {
                b.append(">\n");
                int indent2 = indent + 2;
                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
                if (_condition != null) _condition.toXml(b, indent2);
                serializeAnnotations(b, indent2);
                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

    } // Transition

}
