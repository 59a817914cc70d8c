package com.garrefen.object;

import com.garrefen.object.WFProcess.Action;
import com.garrefen.object.WFProcess.Activity;
import com.garrefen.object.WFProcess.Iteration;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * A WFCase represents an executing invocation of a workflow process.
 * It maintains the in-memory state of the case as it progresses,
 * and it is serialized to XML for persistent storage so that
 * execution can resume when a work item arrives.
 * 
 * A Case maintains a list of steps, each of which has its own state
 * and results.
 * 
 * Variables local to the case are maintained in the _variables GenericObject.
 */
public class WFCase extends VariableScope implements Extension {

    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: WFCase.java,v 1.16.8.1 2009/10/26 21:11:37 jdoe Exp $";

    /**
     * Element name used in XML serialization.
     */
    static public final String ELEMENT = "WFCase";

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * The object that owns this case.
     */
    Object _owner;

    /**
     * Name of this case.  Usually used to represent the subprocess name.
     */
    String _name;

    /**
     * A reference to the WFProcess that we're instantiating.  
     * This is for storage only, use the public accessor after 
     * the _process has been resolved.
     */
    ObjectRef _processRef;

    /** 
     * A resolved reference to the process we are executing.
     */
    WFProcess _process;

    /**
     * The result within which this case is invoked.
     * This is null for a root case.
     */
    Result _parent;

    /**
     * The title of this case.
     */
    String _title;

    /**
     * The steps of this case, indexed by step ID.
     */
    ArrayList _steps = new ArrayList();

    /**
     * Index of the first step considered when searching for join steps.
     */
    int _firstStep;

    /**
     * True if execution has completed.
     */
    boolean _complete;

    /**
     * True if execution was terminated before it could complete.
     */
    boolean _terminated;

    /**
     * The result of this case.
     */
    GarrefenResult _result;

    /**
     * The list of IDs of work items that were detected as no longer active.
     */
    List /* String */ _invalidItems;

    /**
     * The list of new and unprocessed work items.
     */
    List /* WorkItem */ _newItems;

    /**
     * Keeps track of automatic transitions (transitions that do
     * not take place through something like a user activity). 
     */
    List _autoTransitions;
    
    /**
     * Date/time the case was started, in milliseconds.
     * This is serialized in toXml().
     */
    long _startDate;
    
    /**
     * Date/time the case was ended, in milliseconds.
     * This is serialized in toXml().
     */    
    long _endDate;

    /** Invocation ID of this case when it has no parent result. */
    String _invocationID;

    /**
     * Flag which indicates whether or not work items that have been started by
     * this workflow case be set to be transient.
     */
    protected boolean _isTransient;

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public WFCase() {}
    
    public WFCase(Element e) 
        throws GarrefenException {

        // A null element leaves an empty case.
        parseXml(e);
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Sets the result of the case.
     */
    public void setResult(GarrefenResult r) {
        _result = r;
    }

    /**
     * Has no effect; the terminated flag is only read from XML.
     */
    public void setTerminated(boolean b) {
        // !!! we're not using this right now
    }

    /**
     * Sets the IDs of work items that are no longer active.
     */
    public void setInvalidWorkItems(List items) {
        // The list is stored as given, not copied.
        _invalidItems = items;
    }
    
    public void addInvalidWorkItem(String id){
        if(_invalidItems==null){
            _invalidItems=new ArrayList();
        }
        // Duplicate IDs are ignored.
        if(!_invalidItems.contains(id)){
            _invalidItems.add(id);
        }
    }
    
    public String getInvocationID() {
        if (_parent == null) {
            return _invocationID;
        } else {
            return _parent.getInvocationID() + ".0";
        }
    }
    
    public void setInvocationID(String id) {
        _invocationID = id;
    }
    
    public void setNewWorkItems(List items) {
        _newItems = items;
    }
    
    public void addNewWorkItem(WorkItem item){
        if(_newItems==null){
          _newItems=new ArrayList();
        }
        // An item already in the list, by equals, is not added again.
        if(!_newItems.contains(item)){
          _newItems.add(item);
        }
    }
    
    public void removeNewWorkItem(WorkItem item) {
        if (_newItems != null) {
            _newItems.remove(item);
        }
    }

    /**
     * Records an automatic transition taken by this case.
     */
    public void addAutoTransition(String to) {
        // Duplicates are kept. isAutoTransitioned only checks membership.
        if (_autoTransitions == null) _autoTransitions = new ArrayList();
        _autoTransitions.add(to);
    }

    public void setOwner(Object o) {
        _owner = o;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Extension
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * @see Extension
     */
    public void listQueryableAttributes(List qattrs) {
        qattrs.add(Attribute.PROCESS_REFS);
    }

    /**
     * @see Extension
     */
    public void listSummaryAttributes(List sattrs) {
        // nothing to do
    }

    /**
     *  currently only PROCESS_REFS is supported
     */
    public WSAttribute getAttributeValues(String attrName) {
        WSAttribute ret = null;
        if (Attribute.PROCESS_REFS.equals(attrName)) {
            ret = new WSAttribute (Attribute.PROCESS_REFS);

            // Process IDs are gathered from this case and from the sub cases of step results,
            // recursively. Sub cases held by iteration results are not visited.
            buildProcessRefs(ret, this);
        }

        return ret;
    }
    
    /**
     *  traverse the case and build a list of subprocess IDs
     */
    private static void buildProcessRefs(WSAttribute processRefs, WFCase wfcase) {
        // the case itself
        ObjectRef processRef = wfcase._processRef;
        if (processRef != null) {
            String id = processRef.getId();
            // A process ref without an id adds nothing.
            if (id != null) 
                processRefs.add(id);
        }

        // traverse the steps
        List steps = wfcase._steps;
        if (steps != null) {
            Iterator it = steps.iterator();
            while (it.hasNext()) {
                Step step = (Step)it.next();

                // traverse the step results
                List results = step._results;
                if (results != null) {
                    Iterator it2 = results.iterator();
                    while (it2.hasNext()) {
                        Result result = (Result)it2.next();

                        // check if this result leads to a subcase, if so traverse the subcase
                        WFCase subcase = result._subcase;
                        if (subcase != null) {
                            buildProcessRefs(processRefs, subcase);
                        }
                    }
                }
            }
        }
    }

    /**
     * @see XmlSerialized
     */
    public String getElementName() {
        return ELEMENT;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * The object that owns this case.
     */
    public Object getOwner() { return _owner; }

    public ObjectRef getProcessRef() {
        return _processRef;
    }
    
    public void setProcessRef(ObjectRef ref){
        _processRef = ref;
    }

    public WFProcess getProcess() {
        return _process;
    }
    
    public void setProcess(WFProcess p) {
        _process = p;
    }

    public Result getParent() {
        return _parent;
    }

    public void setParent(Result res) {
        _parent = res;
    }

    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }

    public String getTitle() {
        return _title;
    }
    
    public void setTitle(String s) {
        _title = s;
    }

    /**
     * Locate the top level case from which this case was started.
     * The parent framework will work something like this:
     * 
     * TOP CASE 
     *   ... 
     *      Step ...
     *        Result ...
     *          SUBCASE _parent=Result
     *            ... 
     *               Step ...
     *                 Result ...
     *                   SUBCASE _parent=Result
     *                     ... 
     *   i.e. navigate up until until we find a case with no
     * Result linking to its originating Step.
     */
    public WFCase getRootCase() 
        throws com.garrefen.util.InternalError {

        WFCase root = null;
        // The recursion ends at the case with no parent result.
        if (_parent == null) {
            // it's the root
            root = this;
        }
        else {
            // go up to the Case in the parent Step
            Step step = _parent.getStep();
            // A sub case whose chain is broken raises InternalError instead of returning a partial
            // root.
            if (step == null)
                throw new com.garrefen.util.InternalError("Result has no Step");

            WFCase upcase = step.getCase();
            if (upcase == null)
                throw new com.garrefen.util.InternalError("Step has no Case");

            // up up and away
            root = upcase.getRootCase();
        }
        return root;
    }

    public boolean isPending() {
        // A case is pending while it is not complete and no step has been added yet.
        return (!_complete && (_steps == null || _steps.size() == 0));
    }

    public boolean isComplete() {
        return _complete;
    }

    public void setComplete(boolean b) {
        _complete = b;
        // Marking the case complete stamps the end date. Clearing the flag leaves the date
        // unchanged.
        if (b)
            setEndDate();
    }

    public boolean isTerminated() {
        return _terminated;
    }

    public GarrefenResult getResult() {
        // This never returns null. When no result is set, it returns a new empty result that is
        // not stored, so changes to it are lost.
        return (_result != null) ? _result : new GarrefenResult();
    }

    public List getInvalidWorkItems() {
        return _invalidItems;
    }
    
    public List getNewWorkItems() {
        return _newItems;
    }

    /**
     * Locates a case by name within this case and all of the
     * sub case hierarchy, searching the most recent steps first.
     */
    public WFCase findCase(String name) {

        WFCase found = null;

        // name must not be null. The most recent steps are searched first, and the first match
        // wins.
        if (name.equals(_name)) {
            found = this;
        }
        else if (_steps != null) {

            // start with the most recent step
            for (int i = _steps.size() - 1 ; 
                 i >= 0 && found == null ; i--) {

                Step s = (Step)_steps.get(i);
                int resmax = s.getResultCount();
                for (int j = 0 ; j < resmax && found == null ; j++) {

                    Result r = s.getResult(j);
                    found = findCase(r, name);
                }
            }
        }

        return found;
    }

    private WFCase findCase(Result result, String name) {

        WFCase found = null;

        // search the sub case of this result
        WFCase subcase = result.getSubCase();
        if (subcase != null) {
            found = subcase.findCase(name);
        }

        // now we might be an Iteration, look for subcases
        if (found == null) {
            int max = result.getIterationResultCount();
            for (int i = 0 ; i < max && found == null ; i++) {
                // Sub cases inside iteration results are searched too.
                found = findCase(result.getIterationResult(i), name);
            }
        }

        return found;
    }

    /**
     * Returns true if an automatic transition with the given name
     * was recorded for this case.
     */
    public boolean isAutoTransitioned(String name) {
        return (_autoTransitions != null && _autoTransitions.contains(name));
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Initialization 
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Resolves the process definition of this case and of all
     * of its sub cases.
     */
    public void resolveProcessDefinitions(LighthouseContext context)
        throws GarrefenException {

        // This case's own process is resolved before its sub cases. A sub case with a local
        // process finds it through its parent result's action, and that action is found through
        // the parent step's activity, which needs this case's process.
        resolveProcessDefinition(context, this);
        List steps = getSteps();
        if (steps != null) {
            for (int i = 0 ; i < steps.size() ; i++) {
                Step s = (Step)steps.get(i);

                int rmax = s.getResultCount();
                for (int j = 0 ; j < rmax ; j++) {
                    Result res = s.getResult(j);

                    WFCase sub = res.getSubCase();
                    if (sub != null)
                        sub.resolveProcessDefinitions(context);

                    int rmax2 = res.getIterationResultCount();
                    for (int k = 0 ; k < rmax2 ; k++) {
                        Result res2 = res.getIterationResult(k);

                        sub = res2.getSubCase();
                        if (sub != null)
                            sub.resolveProcessDefinitions(context);
                    }
                }
            }
        }
    }

    private void resolveProcessDefinition(LighthouseContext context, WFCase wfcase)
        throws GarrefenException {

        WFProcess p = wfcase.getProcess();
        if (p == null) {
            // see if we have a reference we can load from
            ObjectRef ref = wfcase.getProcessRef();
            if (ref != null) {
                // raiseError is true, so p is never null here.
                p = getProcess(context, ref, true);
                // The case name is set to the name of the stored process object. findCase matches
                // on this name.
                wfcase.setName(p.getName());
            }
            else {
                // we must have a local subprocess reference
                Result parent = wfcase.getParent();
                if (parent == null)
                    throw new com.garrefen.util.InternalError("Unable to determine process for case");
                
                Action action = parent.getAction();
                if (action == null)
                    throw new com.garrefen.util.InternalError("Result with no Action");

                String local = wfcase.getName();
                // A local sub process is looked up by the case name on the action that started it.
                // If there is no name, or the lookup fails, an error is thrown.
                if (local != null)
                    p = action.getLocalProcess(local);

                if (p == null)
                    throw new com.garrefen.util.InternalError("Unable to determine process for case");
            }
            wfcase.setProcess(p);
        }
    }

    public WFProcess getProcess(LighthouseContext context, ObjectRef ref, boolean raiseError)
        throws GarrefenException {

        WFProcess p = null;

        PersistentObject obj = null;
        Object ext = null;
        // A missing object, or one that is neither a TaskDefinition nor a Configuration, leaves p
        // null.
        obj = context.getObjectIfExists(ref.getType(), ref.getIdOrName());
        if (obj instanceof TaskDefinition) {
            TaskDefinition dfn= (TaskDefinition)obj;
            ext = dfn.getExtension();
        }
        else if (obj instanceof Configuration){
        	Configuration config=(Configuration)obj;
        	ext=config.getExtension();
        }

        if (ext instanceof WFProcess) {
        	p = (WFProcess)ext;
            // The process takes the name of the object that holds it.
            p.setName(obj.getName());
        }

        if (p == null && raiseError)
            throw new GarrefenException("Invalid external process reference: " +
                                       ref.getType().getName() + " " +
                                       ref.getNameOrId());

        return p;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Variables
    //
    //////////////////////////////////////////////////////////////////////

    private static final String ATT_NAME = "name";
    private static final String ATT_INVOCATION_ID = "invocationID";
    private static final String ATT_TITLE = "title";
    private static final String ATT_COMPLETE = "complete";
    private static final String ATT_TERMINATED = "terminated";
    private static final String ATT_PROCESS = "process";
    private static final String ATT_STARTDT = "startDate";
    private static final String ATT_ENDDT = "endDate";
    private static final String EL_VARIABLES = "Variables";
    private static final String EL_NEW_ITEMS = "NewWorkItems";
    private static final String EL_INVALID_ITEMS = "InvalidWorkItems";
    private static final String EL_AUTO_TRANSITIONS = "AutomaticTransitions";

    /**
     * A root case has no parent scope.
     */
    public VariableScope getParentScope() {
        return _parent;
    }
    
    /**
     * Returns true if the process defines the variable and it is
     * not external.  A root case treats any other variable as defined.
     */
    public boolean isVariableDefined(String name) 
        throws GarrefenException {

        boolean defined = false;

        if (_process != null) {
            Variable v = _process.getVariable(name);

            // ignore variables defined as being external to workflow
            defined = (v != null && !v.isExternal());

            // the root case accepts any other variable
            if (!defined && _parent == null) {
                defined = true;
            } 
        }

        return defined;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Steps
    //
    //////////////////////////////////////////////////////////////////////

    public ArrayList getSteps() {
        return _steps;
    }

    public int getFirstStep() {
        return _firstStep;
    }

    public void setFirstStep(int index) {
        _firstStep = index;
    }

    public int getStepCount() {
        return (_steps != null) ? _steps.size() : 0;
    }

    public Step getStep(int index) {
        Step step = null;
        // An index past the end gives null. A negative index makes the list throw.
        if (_steps != null && index < _steps.size())
            step = (Step)_steps.get(index);
        return step;
    }

    public Step getStartStep() 
        throws GarrefenException  {

        Step step = null;
        if (_steps != null && _steps.size() > 0) {
            // The start step is the step at index 0.
            step = (Step)_steps.get(0);
        }
        return step;
    }

    public Step addStep(Activity activity) 
        throws GarrefenException {

        Step s = new Step();

        if (_steps == null)
            _steps = new ArrayList();

        // the step ID is its position in the step list
        s.setId(_steps.size());
        addStep(s);

        // Only the activity ID is read back from XML. It is kept so the activity can be found
        // again after a reload.
        s.setActivityId(activity.getId());
        s.setActivity(activity);

        if (activity.isAndJoin()) {
            // joins are not recorded here
        }

        return s;
    }
    
    private void addStep(Step s) {
        if (_steps == null)
            _steps = new ArrayList();

        // The step is stored by its ID. Steps parsed from XML carry their own id, so the list
        // index must keep matching Step._id.
        Util.addElement(_steps, s.getId(), s);
        s.setCase(this);
    }

    /**
     * Finds the result holding the given work item ID by scanning
     * the steps and their results.
     */
    public Result getItemResult(String itemId) {
        Result result = null;
        if (_steps != null) {
            int size = _steps.size();
            for (int i = 0 ; i < size && result == null ; i++) {
                Step s = (Step)_steps.get(i);
                result = s.getItemResult(itemId);
            }
        }
        return result;
    }

    /**
     * Finds the step bound to the given activity, scanning from
     * the first step index.  Returns null if there is none.
     */
    public Step findJoinStep(Activity activity) {

        Step step = null;
        if (activity != null) {
            int max = getStepCount();
            // The scan starts at _firstStep, so steps before it are never matched. The first step
            // with the same activity ID wins.
            for (int i = getFirstStep() ; i < max ; i++) {
                Step s = getStep(i);
                if (s.getActivityId() == activity.getId()) {
                    step = s;
                    break;
                }
            }
        }
        return step;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Step Traversal
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Recursively visit the work items in a case.
     * Returns the list of Result objects that reference a work item,
     * including those in sub cases, or null if there are none.
     */
    public List getWorkItems() {
        List list = new ArrayList();
        getWorkItems(list);
        // This returns null rather than an empty list, so callers must check for null.
        if (list.size() == 0)
            list = null;
        return list;
    }
    
    /**
     * @param list - List to fill
     */
    private void getWorkItems(List list) {
        int max = getStepCount();
        for (int i = 0 ; i < max ; i++) {
            Step step = getStep(i);
            getWorkItems(step, list);
        }
    }
    
    /**
     * @param step - Step to get work items from.
     * @param list - List to fill
     */
    private void getWorkItems(Step step, List list) {
        int max = step.getResultCount();
        for (int i = 0 ; i < max ; i++) {
            Result res = step.getResult(i);
            getWorkItems(res, list);
        }
    }

    /**
     * @param result - Result to get work items from.
     * @param list - List to fill
     */
    private void getWorkItems(Result result, List list) {
        int count = 0;
        // A result counts if it has either a work item ID or a loaded work item.
        if (result.getWorkItemId() != null || result.getWorkItem() != null) {
            list.add(result);
        }

        WFCase subcase = result.getSubCase();
        if (subcase != null) {
            subcase.getWorkItems(list);
        }

        int max = result.getIterationResultCount();
        for (int i = 0 ; i < max ; i++) {
            getWorkItems(result.getIterationResult(i), list);
        }
    }

    public Date getNextTimeout() {
        Date timeout = null;
        // A completed case has no timeout.
        if (!isComplete()) {
            int max = getStepCount();
            for (int i = 0 ; i < max ; i++) {
                Date d = getNextTimeout(getStep(i));
                // The earliest timeout is kept. Null values are ignored.
                if (d != null && (timeout == null || d.before(timeout)))
                    timeout = d;
            }
        }
        return timeout;
        
    }    

    private Date getNextTimeout(Step step) {
        Date timeout = null;
        // Completed steps are skipped together with all of their results.
        if (!step.isComplete()) {
            int max = step.getResultCount();
            for (int i = 0 ; i < max ; i++) {
                Date d = getNextTimeout(step.getResult(i));
                if (d != null && (timeout == null || d.before(timeout)))
                    timeout = d;
            }
        }
        return timeout;
    }

    private Date getNextTimeout(Result result) {
        Date timeout = null;
        // A completed result is skipped together with its sub case and iteration results.
        if (!result.isComplete()) {
            timeout = result.getTimeout();

            WFCase subcase = result.getSubCase();
            if (subcase != null) {
                Date d = subcase.getNextTimeout();
                if (d != null && (timeout == null || d.before(timeout)))
                    timeout = d;
            }

            int max = result.getIterationResultCount();
            for (int i = 0 ; i < max ; i++) {
                Date d = getNextTimeout(result.getIterationResult(i));
                if (d != null && (timeout == null || d.before(timeout)))
                    timeout = d;
            }
        }
        return timeout;
    }

    /**
     * Record the current time as the case's start date.
     */
    public void setStartDate() {
        setStartDate(System.currentTimeMillis());
    }

    void setStartDate(long val) {
        this._startDate = val;
    }
    
    /**
     * The date the case was started as a number of milliseconds
     *
     * @return the date the case was started as a number of milliseconds or 0L if the case hasn't been started yet
     */
    public long getStartDate() {
        return this._startDate;
    }

    /**
     * Record the current time as the case's end date.
     */
    public void setEndDate() {
        setEndDate(System.currentTimeMillis());
    }
    
    void setEndDate(long val) {
        this._endDate = val;
    }

    /**
     * The date the case's end date as a number of milliseconds
     *
     * @return the date the case's end date as a number of milliseconds or 0L if the case hasn't been ended yet
     */
    public long getEndDate() {
        return this._endDate;
    }

    /**
     * When set to true work items created by workflow cases will be set 
     * to be transient.
     * 
     * @param b true or false.
     */
    public void setTransient(boolean b){
    	_isTransient=b;
    }
    
    /**
     * Whether or not work items created by this workflow case will be set to 
     * be transient.
     * 
     * @return true or false.
     */
    public boolean getTransient(){
    	return _isTransient;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * @see XmlSerialized
     */
    public void toXml(StringBuffer b, int indent) {

        XmlUtil.addOpenStartTag(b, indent, ELEMENT);

        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_TITLE, _title);
        XmlUtil.addAttribute(b, ATT_COMPLETE, _complete);
        XmlUtil.addAttribute(b, ATT_TERMINATED, _terminated);
        XmlUtil.addAttribute(b, ATT_INVOCATION_ID, _invocationID);
        XmlUtil.addAttribute(b, ATT_STARTDT, getStartDate());
        XmlUtil.addAttribute(b, ATT_ENDDT, getEndDate());        
        b.append(">\n");

        int indent2 = indent + 2;

        if (_processRef != null)
            _processRef.toXml(b, indent2);

        if (_result != null)
            _result.toXml(b, indent2);

        XmlObjectFactory.toXml(b, indent2, EL_VARIABLES, _variables);
        XmlObjectFactory.toXml(b, indent2, EL_NEW_ITEMS, _newItems);
        XmlObjectFactory.toXml(b, indent2, EL_INVALID_ITEMS, _invalidItems);
        XmlObjectFactory.toXml(b, indent2, EL_AUTO_TRANSITIONS, _autoTransitions);

        if (_steps != null && _steps.size() > 0) {
            int size = _steps.size();
            for (int i = 0 ; i < size ; i++) {
                Step s = (Step)_steps.get(i);
                // Null slots in the step list are skipped.
                if (s != null)
                    s.toXml(b, indent2);
            }
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    private void dumpit(StringBuffer b) {
        if (_parent == null) {
            String xml = b.toString();
            try {
                Util.writeFile("temp.xml", xml);
            }
            catch (Exception e) {}
        }
    }

    /**
     * @see XmlSerialized
     */
    public void parseXml(Element e) 
        throws GarrefenException {

        if (e != null) {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _title = XmlUtil.getAttribute(e, ATT_TITLE);
            _complete = XmlUtil.getBooleanAttribute(e, ATT_COMPLETE);
            _terminated = XmlUtil.getBooleanAttribute(e, ATT_TERMINATED);
            _invocationID = XmlUtil.getAttribute(e, ATT_INVOCATION_ID);
            setStartDate(XmlUtil.getLongAttribute(e, ATT_STARTDT));
            setEndDate(XmlUtil.getLongAttribute(e, ATT_ENDDT));

            // Child elements with other tags are ignored.
            for (Element child = XmlUtil.getChildElement(e) ; 
                 child != null ;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals("ObjectRef")) {
                    // Only the reference is restored. The process itself is found later by
                    // resolveProcessDefinitions.
                    _processRef = new ObjectRef(child);
                }
                else if (tag.equals(Step.ELEMENT)) {
                    // addStep also sets the step's back reference to this case.
                    addStep(new Step(child));
                }
                else if (tag.equals("GarrefenResult")) {
                    _result = new GarrefenResult(child);
                }
                else if (tag.equals(EL_NEW_ITEMS)) {
                    _newItems = getList(child);
                }
                else if (tag.equals(EL_INVALID_ITEMS)) {
                    _invalidItems = getList(child);
                }
                else if (tag.equals(EL_AUTO_TRANSITIONS)) {
                    _autoTransitions = getList(child);
                }
                else if (tag.equals("GarrefenResult")) {
                    _result = new GarrefenResult(child);
                }
                else if (tag.equals(EL_VARIABLES)) {
                    Element hashel = XmlUtil.getChildElement(child);
                    if (hashel != null) {
                        // The variables may come back as a GenericObject or a plain Map. A plain
                        // Map is wrapped.
                        Object map = XmlObjectFactory.create(hashel);
                        if (map instanceof GenericObject)
                            _variables = (GenericObject)map;
                        else if (map instanceof Map)
                            _variables = new GenericObject((Map)map);
                    }
    			}
            }
        }
    }

    private List getList(Element wrapper) 
        throws GarrefenException {

        List list = null;
        Element listel = XmlUtil.getChildElement(wrapper);
        if (listel != null) {
            Object o = XmlObjectFactory.create(listel);
            if (o instanceof List)
                list = (List)o;
        }
        return list;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Step
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * A step of a case, bound to the activity it executes.
     * It holds one result for each action of the activity.
     */
    public static class Step extends VariableScope {

        /**
         * The case that owns this step.
         */
        WFCase _case;

        /**
         * The execution states of a Step.
         */
        public static class State {
                
            /** 
             * Step initialized and ready for execution.
             */
            public static final State READY = new State("ready");

            /**
             * Step is being executed.
             */
            public static final State EXECUTING = new State("executing");

            /**
             * Step is waiting for a work item, sub-process, or timeout.
             */
            public static final State WAITING = new State("waiting");

            /**
             * Step has completed.
             */
            public static final State COMPLETE = new State("complete");

            /**
             * Step is inactive.
             */
            public static final State INACTIVE = new State("inactive");

            public static final State[] ITEMS = {
                READY, EXECUTING, WAITING, COMPLETE, INACTIVE 
            };

            private String _name;
            
            /**
             * The constructor is private, so only the five constants exist. That is why states are
             * compared with ==.
             */
            private State(String name) {
                _name = name;
            }

            public String toString() {
                return _name;
            }

            /**
             * A missing or unknown state string gives null, not READY. A step parsed that way
             * answers false to every isXxx state check.
             */
            public static State fromString(String name) {
                if (name == null)
                    return null;

                if (name.equals("ready"))
                    return READY;
                if (name.equals("executing"))
                    return EXECUTING;
                if (name.equals("waiting"))
                    return WAITING;
                if (name.equals("complete"))
                    return COMPLETE;
                if (name.equals("inactive"))
                    return INACTIVE;

                return null;
            }
        }

        /**
         * Locally unique ID of this step, its index in the case's step list.
         */
        int _id = -1;

        /**
         * The activity id this step corresponds to.
         */
        int _activityId = -1;
        
        /**
         * The activity this step corresponds to.
         */
        Activity _activity;
        
        /**
         * Current execution state.
         */
        State _state = State.READY;

        /**
         * Step indexes this step feeds.
         */
        int[] _feeds;

        /**
         * Step indexes joined into this step.
         */
        int[] _joins;

        /**
         * Transition indexes of this step.
         */
        int _transitions[];

        /**
         * Set if this step is in the middle of a join.
         */
        boolean _joinBreak;

        /**
         * Indicates if this step has been checked for completion.
         */
        boolean _completionChecked;

        /** Title of this step. */
        String _title;

        /*
         * Date/time this step was started.
         */
        long _startDate;

        /*  Date/time this step finished. */
        long _endDate;

        /**
         * Invocation ID.
         */
        String _invocationID;

        /**
         * Flag indicating if this step has been exported to the task.
         */
        boolean _exported;
 
        /**
         * The execution results of a step, indexed by action ID.
         */
        ArrayList _results;

        private static final String ELEMENT = "Step";
        private static final String ATT_ID = "id";
        private static final String ATT_NAME = "name";
        private static final String ATT_ACTIVITY = "activityId";
        private static final String ATT_STATE = "state";
        private static final String ATT_JOINS = "joins";
        private static final String ATT_FEEDS = "feeds";
        private static final String ATT_TRANS = "transitions";
        private static final String ATT_TITLE = "title";
        private static final String ATT_BREAK = "joinBreak";
        private static final String ATT_EXPORTED = "exported";
        private static final String EL_VARIABLES = "Variables";

        //////////////////////////////////////////////////////////////////////
        //
        // Constructors
        //
        //////////////////////////////////////////////////////////////////////

        public Step() {}

        public Step(Element e) 
            throws GarrefenException {

            parseXml(e);
        }

        //////////////////////////////////////////////////////////////////////
        //
        // VariableScope
        //
        //////////////////////////////////////////////////////////////////////

        public VariableScope getParentScope() {
            // A step's variables fall back to its case.
            return _case;
        }

        public boolean isVariableDefined(String name) 
            throws GarrefenException {

            boolean defined = false;

            Activity act = getActivity();
            if (act != null) {
                Variable v = act.getVariable(name);

                // ignore variables defined as being external to workflow
                defined = (v != null && !v.isExternal());
            }

            return defined;
        }

        public String getInvocationID() {
            // The step ID is appended to the case ID. For example, step 3 of case "5" is "5.3".
            // _case must be set before this is called.
            return _case.getInvocationID() + "." + _id;
        }

        //////////////////////////////////////////////////////////////////////
        //
        // Accessors
        //
        //////////////////////////////////////////////////////////////////////
    
        public String getElementName() {
            return ELEMENT;
        }

        public String getName() {
            // Any failure to resolve the activity is swallowed, and "anonymous" is returned.
            String name = "anonymous";
            try {
                Activity activity = getActivity();
                if(activity != null) {
                    name = activity.getName();
                }
            } catch (Exception e) {}

            return name;
        }
    
        public WFCase getCase() {
            return _case;
        }

        protected void setCase(WFCase c) {
            _case = c;
        }

        public int getId() {
            return _id;
        }

        protected void setId(int id) {
            _id = id;
        }

        public int getActivityId() {
            return _activityId;
        }

        protected void setActivityId(int id) {
            _activityId = id;
        }

        public Activity getActivity() 
            throws GarrefenException {
                                      
            // The activity is resolved lazily from the case's process by _activityId. This needs
            // _case to be set and its process resolved. An activity that cannot be found raises
            // InternalError.
            if (_activity == null) {
                WFProcess p = _case.getProcess();
                if (p != null)
                    _activity = p.getActivity(_activityId);

                if (_activity == null) {
                    String msg = "Unable to locate Activity for id " + Util.itoa(_activityId);
                    throw new com.garrefen.util.InternalError(msg);
                }
            }
            return _activity;
        }

        public String getActivityName(){
            // "???" is returned when the activity cannot be resolved, and "*unnamed*" when it has
            // no name.
            String name = "???";
            try{
            	Activity act = getActivity();
                if(act != null) {
                    name = act.getName();
                    if(name == null) {
                    	name = "*unnamed*";
                    }
                }
            }
            catch(Exception e) {}
            return name;
        }

        protected void setActivity(Activity act) {
            _activity = act;
        }

        public State getState() {
            return _state;
        }

        /**
         * Entering EXECUTING stamps the start date, and entering COMPLETE stamps the end date.
         * Entering either state again overwrites the earlier stamp.
         */
        private void setState(State s) {
            _state = s;
            if(s == State.EXECUTING) {
                setStartDate();
            }
            else if(s == State.COMPLETE) {
                setEndDate();
            }
        }

        public int[] getFeeds() {
            return _feeds;
        }

        public void setFeeds(int[] feeds) {
            _feeds = feeds;
        }

        public int[] getJoins() {
            return _joins;
        }

        public void setJoins(int[] joins) {
            _joins = joins;
        }

        /**
         * The array is copied to add one entry, so each add costs O(n). Duplicates are ignored and
         * insertion order is kept.
         */
        public void addJoin(int index) {
            // linear search and add
            int len = (_joins != null) ? _joins.length : 0;

            boolean exists = false;
            for (int i = 0 ; i < len ; i++) {
                if (_joins[i] == index) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                int[] newjoins = new int[len + 1];
                for (int i = 0 ; i < len ; i++) {
                    newjoins[i] = _joins[i];
                }
                newjoins[len] = index;
                _joins = newjoins;
            }
        }

        public int[] getTransitions() {
            return _transitions;
        }

        public void setTransitions(int[] trans) {
            _transitions = trans;
        }

        /**
         * This follows the same copy-and-append rule as addJoin.
         */
        public void addTransition(int index) {
            int len = (_transitions != null) ? _transitions.length : 0;

            boolean exists = false;
            for (int i = 0 ; i < len ; i++) {
                if (_transitions[i] == index) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                int[] newjoins = new int[len + 1];
                for (int i = 0 ; i < len ; i++) {
                    newjoins[i] = _transitions[i];
                }
                newjoins[len] = index;
                _transitions = newjoins;
            }
        }

        public boolean isCompletionChecked() {
            return _completionChecked;
        }

        public void setCompletionChecked(boolean b) {
            _completionChecked = b;
        }

        public String getTitle() {
            return _title;
        }
    
        public void setTitle(String s) {
            _title = s;
        }

        public boolean isJoinBreak() {
            return _joinBreak;
        }

        public void setJoinBreak(boolean b) {
            _joinBreak = b;
        }

        public void setExported(boolean b) {
            _exported = b;
        }

        public boolean getExported() {
            return _exported;
        }
    
        public List getResults() {
            return _results;
        }

        public int getResultCount() {
            return (_results != null) ? _results.size() : 0;
        }

        public Result getResult(int index) {
            Result res = null;
            // An index past the end gives null. A negative index makes the list throw.
            if (_results != null && index < _results.size()) {
                res = (Result)_results.get(index);
            }
            return res;
        }

        /**
         * Return the Result for a given Action by ID.
         * Results are indexed by action ID.
         */
        public Result getResultForAction(int actionId) {
            // This relies on results being indexed by action ID.
            return getResult(actionId);
        }

        public Result addResult(Action action) 
            throws GarrefenException {

            Result res = new Result();
            res.setActionId(action.getId());
            res.setAction(action);
            addResult(res);

            return res;
        }
    
        private void addResult(Result res) {
            if (_results == null)
                _results = new ArrayList();

            // Results are stored by action ID, so getResultForAction can use the action ID as the
            // list index.
            Util.addElement(_results,  res.getActionId(), res);
            res.setStep(this);
        }

        public Result getItemResult(String itemId) {
            Result result = null;
            if (_results != null) {
                int size = _results.size();
                for (int i = 0 ; i < size && result == null ; i++) {
                    Result res = (Result)_results.get(i);
                    result = res.getItemResult(itemId);
                }
            }
            return result;
        }
    
        // State helpers
    
        public boolean isReady() {
            return (getState() == State.READY);
        }    
        
        public void setReady() {
            setState(State.READY);
        }

        public boolean isExecuting() {
            return (getState() == State.EXECUTING);
        }    
        
        public void setExecuting() {
            setState(State.EXECUTING);
        }
        
        public boolean isWaiting() {
            return (getState() == State.WAITING);
        }

        public void setWaiting() {
            setState(State.WAITING);
        }
    
        public boolean isComplete() {
            return (getState() == State.COMPLETE);
        }    
        
        public void setComplete() {
            setState(State.COMPLETE);
        }

        public boolean isInactive() {
            return (getState() == State.INACTIVE);
        }    
        
        public void setInactive() {
            setState(State.INACTIVE);
        }

        /**
         * Record the current time as the step's start date.
         */
        public void setStartDate() {
            setStartDate(System.currentTimeMillis());
        }

        void setStartDate(long val) {
            this._startDate = val;
        }
        
        /**
         * The date the step was started as a number of milliseconds
         *
         * @return the date the step was started as a number of milliseconds or 0L if the step hasn't been started yet
         */
        public long getStartDate() {
            return this._startDate;
        }

        /**
         * Record the current time as the step's end date.
         */
        public void setEndDate() {
            setEndDate(System.currentTimeMillis());
        }
        
        void setEndDate(long val) {
            this._endDate = val;
        }

        /**
         * The date the step's end date as a number of milliseconds
         *
         * @return the date the step's end date as a number of milliseconds or 0L if the step hasn't been ended yet
         */
        public long getEndDate() {
            return this._endDate;
        }

        //////////////////////////////////////////////////////////////////////
        //
        // XMLSerialized
        //
        //////////////////////////////////////////////////////////////////////

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);

            // store the activity name in the XML as well;
            // the id still has to match the Process XML
            if (_activity != null) {
                // The name is written for readability only. parseXml reads just the id.
                XmlUtil.addAttribute(b, ATT_NAME, _activity.getName());
            }
            
            XmlUtil.addAttribute(b, ATT_ID, _id);
            XmlUtil.addAttribute(b, ATT_ACTIVITY, _activityId);
            XmlUtil.addAttribute(b, ATT_STATE, getState());
            XmlUtil.addAttribute(b, ATT_BREAK, _joinBreak);
            XmlUtil.addAttribute(b, ATT_TITLE, _title);
            XmlUtil.addAttribute(b, ATT_STARTDT, getStartDate());
            XmlUtil.addAttribute(b, ATT_ENDDT, getEndDate());
            XmlUtil.addAttribute(b, ATT_EXPORTED, _exported);
            addAttribute(b, ATT_FEEDS, _feeds);
            addAttribute(b, ATT_JOINS, _joins);
            addAttribute(b, ATT_TRANS, _transitions);
            b.append(">\n");

            int indent2 = indent + 2;

            if (_variables != null && _variables.size() > 0) {
                XmlUtil.addStartTag(b, indent2, EL_VARIABLES, true);
                XmlObjectFactory.toXml(b, indent2 + 2, _variables);
                XmlUtil.addEndTag(b, indent2, EL_VARIABLES);
            }

            if (_results != null) {
                int size = _results.size();
                if (size > 0) {
                    for (int i = 0 ; i < size ; i++) {
                        Result res = (Result)_results.get(i);
                        res.toXml(b, indent2);
                    }
                }
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }

        /**
         * The values are written space separated in one quoted attribute. For example, {2, 5}
         * gives " feeds='2 5'". A null array writes nothing. An empty array writes an empty value,
         * which getIntArrayAttribute reads back as null.
         */
        public void addAttribute(StringBuffer b, String name, int[] values) {

            if (values != null) {
                b.append(" ");
                b.append(name);
                b.append("='");
                for (int i = 0 ; i < values.length ; i++) {
                    if (i > 0) b.append(" ");
                    b.append(Util.itoa(values[i]));
                }
                b.append("'");
            }
        }

        private void parseXml(Element e) 
            throws GarrefenException {

            if (e != null) {
                // A missing id or activityId defaults to -1.
                _id = XmlUtil.getIntAttribute(e, ATT_ID, -1);
                _activityId = XmlUtil.getIntAttribute(e, ATT_ACTIVITY, -1);
                // A missing or unknown state leaves _state null.
                _state = State.fromString(XmlUtil.getAttribute(e, ATT_STATE));
                _title = XmlUtil.getAttribute(e, ATT_TITLE);
                _joins = getIntArrayAttribute(e, ATT_JOINS);
                _feeds = getIntArrayAttribute(e, ATT_FEEDS);
                _transitions = getIntArrayAttribute(e, ATT_TRANS);
                _joinBreak = XmlUtil.getBooleanAttribute(e, ATT_BREAK);
                _exported = XmlUtil.getBooleanAttribute(e, ATT_EXPORTED);
                setStartDate(XmlUtil.getLongAttribute(e, ATT_STARTDT));
                setEndDate(XmlUtil.getLongAttribute(e, ATT_ENDDT));

                for (Element child = XmlUtil.getChildElement(e) ; 
                     child != null ;
                     child = XmlUtil.getNextElement(child)) {

                    String tag = child.getTagName();
                    if (tag.equals(EL_VARIABLES)) {
                        Element ve = XmlUtil.getChildElement(child);
                        if (ve != null) {
                            Object map = XmlObjectFactory.create(ve);
                            if (map instanceof GenericObject)
                                _variables = (GenericObject)map;
                            else if (map instanceof Map)
                                _variables = new GenericObject((Map)map);
                        }
    			}
                    else if (tag.equals(Result.ELEMENT)) {
                        Result res = new Result(child);
                        addResult(res);
                    }
                }
            }
        }

        public int[] getIntArrayAttribute(Element e, String name) {

            int[] values = null;

            String value = XmlUtil.getAttribute(e, name);
            if (value != null) {

                // linear scan to count
                int count = 0;
                // The tokens are first counted so the array can be sized, then parsed in a second
                // pass. Tokens are split on whitespace. For example, "3 7 9" gives {3, 7, 9}.
                StringTokenizer toks = new StringTokenizer(value);
                while (toks.hasMoreTokens()) {
                    toks.nextToken();
                    count++;
                }

                if (count > 0) {
                    values = new int[count];
                    toks = new StringTokenizer(value);
                    for (int i = 0 ; 
                         i < count && toks.hasMoreTokens() ; 
                         i++) {

                        String tok = toks.nextToken();
                        values[i] = Util.atoi(tok);
                    }
                }
            }

            return values;
        }

    } // Step

    //////////////////////////////////////////////////////////////////////
    //
    // Result
    //
    //////////////////////////////////////////////////////////////////////
                             
    /**
     * A Result represents the result of a particular Action of a Step.
     * There will be one for each defined Action; iterations add
     * nested results.
     */
    public static class Result extends VariableScope {

        /**
         * Reference to our parent step.
         */
        Step _step;

        /**
         * A pointer to our parent if we are an Iteration result.
         * Otherwise we will be linked to a step.
         */
        Result _parent;

        /**
         * Index of this result.
         */
        int _index;

        /**
         * ID of the action this result belongs to.
         */
        int _actionId = -1;

        /**
         * The action that we're executing.
         * Only its name is serialized.
         */
        Action _action;

        /** Parameterized title of this result. */
        String _title;

        /**
         * True if this result has completed.
         */
        boolean _complete;

        /** 
         * ID of the work item assigned by the action, if any.
         */
        String _workItemId;
    
        /*
         * The timeout of the work item assigned by the action.
         */
        Date _timeout;    
    
        /*
         * The owner of the work item assigned to this result.
         */
        String _owner;
    
        /** 
         * The work item assigned by the action, if any.
         */
        WorkItem _workItem;
    
        /** 
         * The case started to work on this result, if any.
         */
        WFCase _subcase;

        /***
         * Arguments that are passed to the sub-process whenever a new 
         * case is initiated.
         */
        Map _arguments;

        /** 
         * Indicates whether work item results are pending.
         */
        boolean _itemResults;

        /**
         * Result objects created by Iterations.
         */
        ArrayList _results;

        private static final String ELEMENT = "Result";
        private static final String ATT_NAME = "name";
        private static final String ATT_ACTION = "actionId";
        private static final String ATT_COMPLETE = "complete";
        private static final String ATT_ITEM = "workItem";
        private static final String ATT_TITLE = "title";
        private static final String ATT_TIMEOUT = "timeout";
        private static final String ATT_OWNER = "owner";
        private static final String EL_VARIABLES = "Variables";
        private static final String EL_ARGUMENTS = "Arguments";

        //////////////////////////////////////////////////////////////////////
        //
        // Constructors
        //
        //////////////////////////////////////////////////////////////////////

        public Result() {}

        public Result(Element e) 
            throws GarrefenException {

            parseXml(e);
        }

        //////////////////////////////////////////////////////////////////////
        //
        // Accessors
        //
        //////////////////////////////////////////////////////////////////////

        /**
         * Builds the invocation ID from the step's ID, or from the parent
         * result's ID and this result's position among its iteration results.
         */
        public String getInvocationID() {
            String invID= null;

            if(_parent==null) { //can use step as parent.
                invID = "" + _step.getInvocationID() + ".0";
            } else {
                String parentID = _parent.getInvocationID();
                List iterationResults = _parent.getIterationResults();
                // The position is looked up on every call, so removing an earlier iteration result
                // shifts the IDs of the later ones.
                int indexInParent = iterationResults.indexOf(this);
                invID = "" + parentID + "." + indexInParent;
            }

            return invID;
        }
        
        public String getElementName() {
            return ELEMENT;
        }

        public String getName() {
            // Any failure to resolve the action is swallowed, and "anonymous" is returned.
            String name = "anonymous";
            try {
                Action action = getAction();
                if(action != null && action.getName() != null) {
                    name = action.getName();
                }
            } catch (Exception e) {}
            return name;
        }

        public Step getStep() {
            return _step;
        }

        protected void setStep(Step s) {
            _step = s;

            // iteration results share the step
            if (_results != null) {
                int size = _results.size();
                for (int i = 0 ; i < size ; i++) {
                    Result r = (Result)_results.get(i);
                    r.setStep(s);
                }
            }
        }
    

        public Result getParent() {
            return _parent;
        }

        protected void setParent(Result res) {
            _parent = res;
        }

        public int getActionId() {
            return _actionId;
        }

        public void setActionId(int id) {
            _actionId = id;
        }
        /**
         * @return the Action associated with this result.
         */
        public Action getAction() 
            throws GarrefenException {

            // The action is resolved lazily through the step's activity by _actionId. Without a
            // step, or if the lookup fails, InternalError is thrown.
            if (_action == null) {
                if (_step != null) {
                    Activity act = _step.getActivity();
                    _action = act.getAction(_actionId);
                }

                if (_action == null) {
                    String msg = "Unable to locate Action for id " + Util.itoa(_actionId);
                    throw new com.garrefen.util.InternalError(msg);
                }
            }
            return _action;
        }

        protected void setAction(Action act) {
            _action = act;
        }

        public boolean isComplete() {
           return _complete;
        }

        public String getTitle() {
           return _title;
        }
    
        public void setTitle(String s) {
           _title = s;
        }

        public void setComplete(boolean b) {
            _complete = b;
        }

        public String getWorkItemId() {
            return _workItemId;
        }

        public void setWorkItemId(String id) {
            _workItemId = id;
        }

        public String getOwner() {
            return _owner;
        }

        public void setOwner(String owner) {
            _owner = owner;
        }

        public WorkItem getWorkItem() {
            return _workItem;
        }

        public void setWorkItem(WorkItem item) {
            _workItem = item;
        }

        public boolean isItemResultsPending() {
            return _itemResults;
        }

        public void setItemResultsPending(boolean b) {
            _itemResults = b;
        }

        public WFCase getSubCase() {
            return _subcase;
        }

        public void setSubCase(WFCase c) {
            _subcase = c;
        }

        public Map getArguments() {
            return _arguments;
        }

        public void setArgument(String name, Object value) {
            if (_arguments == null)
                _arguments = new HashMap();

            _arguments.put(name, value);
        }
        
        public void setArguments(Map args) {
             _arguments = args;
        }

        public Object getArgument(String name) {
            return (_arguments != null) ? _arguments.get(name) : null;
        }

        public Result getItemResult(String itemId) {
            Result result = null;
            // The result's own work item is checked first, then the iteration results. The sub
            // case is searched only when there is no iteration list.
            if (_workItemId != null && _workItemId.equals(itemId)) {
                result = this;
            }
            else if (_results != null) {
                int size = _results.size();
                for (int i = 0 ; i < size && result == null ; i++) {
                    Result r = (Result)_results.get(i);
                    result = r.getItemResult(itemId);
                }
            }
            else if (_subcase != null) {
                result = _subcase.getItemResult(itemId);
            }
            return result;
        }

        public Date getTimeout() {
            return _timeout;
        }

        public void setTimeout(Date d) {
            _timeout = d;
        }
        
        public void setIndex(int i) {
            _index = i;
        }

        public int getIndex() {
            return _index;
        }

        //////////////////////////////////////////////////////////////////////
        //
        // VariableScope
        //
        //////////////////////////////////////////////////////////////////////

        public VariableScope getParentScope() {
            return _step;
        }

        /**
         * Determines if the variable is defined within the 
         * purview of this result: a non-external variable of the
         * Action, or the iteration variable.
         */
        public boolean isVariableDefined(String name) 
            throws GarrefenException {

            boolean defined = false;

            Action act = getAction();
            if (act != null) {
                Variable v = act.getVariable(name);
                if (v != null)
                    // ignore variables defined as being external to the workflow
                    defined = !v.isExternal();
                else {
                    // check for the iteration variable
                    String target = getIterationVariable();
                    // The action's iteration variable counts as defined even though the action
                    // does not declare it.
                    defined = (target != null && target.equals(name));
                }
            }

            return defined;
        }

        private String getIterationVariable() {
            String name = null;
            try {
                Action act = getAction();
                if (act != null) {
                    Iteration it = act.getIteration();
                    if (it != null)
                        name = it.getIterationVariable();
                }
            }
            catch (GarrefenException e) {}
            return name;
        }

        /**
         * Overrides VariableScope so that an iteration result computes
         * its iteration variable from the parent's iteration source.
         */
        public Object getLocalVariable(String name) {

            // An iteration result computes its iteration variable on the first read that finds no
            // value. The value is then cached in _variables. Because toXml leaves that variable
            // out, it is computed again after a reload.
            Object value = super.getLocalVariable(name);

            // this will only be set on iteration result
            if (value == null && _parent != null) {
                try {
                    Action act = getAction();
                    if (act != null) {
                        Iteration it = act.getIteration();
                        if (it != null && name.equals(it.getIterationVariable())) {

                            // evaluate the iteration source value
                            value = getIterationValue(it.getIterationSource());

                            // The cache map is created on demand for iteration results that have
                            // no variables yet.
                            if (_variables == null)
                                _variables = new GenericObject();

                            // cache the value
                            _variables.put(name, value);
                        }
                    }
                }
                catch (GarrefenException e) {}
            }

            return value;
        }

        /**
         * Returns the element of the parent's iteration source list
         * at this result's position among the parent's iteration results.
         */
        public Object getIterationValue(String srcname) 
            throws GarrefenException {

            Object value = null;

            // this references a variable visible from the parent result
            Object src = _parent.getVariable(srcname);
            if (src instanceof List) {
                List srclist = (List)src;
                
                // get the index of the result we represent in the 
                // iterations list
                List iterations = _parent.getIterationResults();

                // The position among the parent's iteration results selects the list element. For
                // example, with source [a, b, c], the third iteration result gets c. An index
                // outside the list gives null.
                int index = iterations.indexOf(this);
                if (index >= 0 && index < srclist.size())
                    value = srclist.get(index);
            }

            return value;
        }

        //////////////////////////////////////////////////////////////////////
        //
        // Iterations
        //
        //////////////////////////////////////////////////////////////////////

        public List getIterationResults() {
            return _results;
        }

        public int getIterationResultCount() {
            return (_results != null) ? _results.size() : 0;
        }

        public Result getIterationResult(int index) {
            // No bounds or null check is made here. Only call this with an index below
            // getIterationResultCount.
            return (Result)_results.get(index);
        }

        public Result addIterationResult() 
            throws GarrefenException {
            
            Result res = new Result();
            addIterationResult(res);

            if (_action == null) {
                String msg = "Unresolved action in result setup.";
                throw new com.garrefen.util.InternalError(msg);
            }

            // Iteration results use the same action as the result that holds them.
            res.setActionId(_actionId);
            res.setAction(_action);
            
            return res;
        }
    
        private void addIterationResult(Result res) {

            if (_results == null)
                _results = new ArrayList();

            _results.add(res);
            // The parent is linked first and then the step is shared. Without the step, getAction
            // on the new result could not resolve through the activity.
            res.setParent(this);

            // setting the parent should set the step too!
            res.setStep(_step);
        }

        //////////////////////////////////////////////////////////////////////
        //
        // XMLSerialized
        //
        //////////////////////////////////////////////////////////////////////

        public void toXml(StringBuffer b, int indent) {

            XmlUtil.addOpenStartTag(b, indent, ELEMENT);

            // store the action name in the XML as well
            if (_action != null) {
                XmlUtil.addAttribute(b, ATT_NAME, _action.getName());
            }

            XmlUtil.addAttribute(b, ATT_ACTION, _actionId);
            XmlUtil.addAttribute(b, ATT_TITLE, _title);
            XmlUtil.addAttribute(b, ATT_OWNER, _owner);
            XmlUtil.addAttribute(b, ATT_COMPLETE, _complete);
            XmlUtil.addAttribute(b, ATT_ITEM, _workItemId);
            XmlUtil.addAttribute(b, ATT_TIMEOUT, _timeout);

            // With no variables, arguments, iteration results or sub case, the element is closed
            // in short form.
            if ((_variables == null || _variables.size() == 0) && 
                (_arguments == null || _arguments.size() == 0) &&
                (_results == null || _results.size() == 0) &&
                _subcase == null) {

                // short form, no contents
                b.append("/>\n");
            }
            else {
                b.append(">\n");

                int indent2 = indent + 2;

                if (_variables != null) {
                    // A copy is made so that the iteration variable can be left out without
                    // changing the live variables. The id, form and formRef are carried over so
                    // the written object matches the live one.
                    GenericObject variables = new GenericObject();
                    variables.putAll(_variables);
                    variables.setId(_variables.getId());
                    variables.setForm(_variables.getForm());
                    variables.setFormRef(_variables.getFormRef());

                    // leave out the iteration variable
                    String itervar = getIterationVariable();
                    if (itervar != null)
                        variables.remove(itervar);

                    if (variables.size() > 0) {
                        XmlUtil.addStartTag(b, indent2, EL_VARIABLES, true);
                        XmlObjectFactory.toXml(b, indent2 + 2, variables);
                        XmlUtil.addEndTag(b, indent2, EL_VARIABLES);
                    }
                }

                if (_arguments != null && _arguments.size() > 0) {
                    XmlUtil.addStartTag(b, indent2, EL_ARGUMENTS, true);
                    XmlObjectFactory.toXml(b, indent2 + 2, _arguments);
                    XmlUtil.addEndTag(b, indent2, EL_ARGUMENTS);
                }

                if (_subcase != null)
                    _subcase.toXml(b, indent2);

                if (_results != null) {
                    int size = _results.size();
                    if (size > 0) {
                        for (int i = 0 ; i < size ; i++) {
                            Result res = (Result)_results.get(i);
                            res.toXml(b, indent2);
                        }
                    }
                }

                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

        private void parseXml(Element e) 
            throws GarrefenException {

            if (e != null) {

                _actionId = XmlUtil.getIntAttribute(e, ATT_ACTION, -1);
                _complete = XmlUtil.getBooleanAttribute(e, ATT_COMPLETE);
                _workItemId = XmlUtil.getAttribute(e, ATT_ITEM);
                _title = XmlUtil.getAttribute(e, ATT_TITLE);
                _owner = XmlUtil.getAttribute(e, ATT_OWNER);
                _timeout = XmlUtil.getDateAttribute(e, ATT_TIMEOUT);

                for (Element child = XmlUtil.getChildElement(e) ; 
                     child != null ;
                     child = XmlUtil.getNextElement(child)) {

                    String tag = child.getTagName();
                    if (tag.equals(WFCase.ELEMENT)) {
                        _subcase = new WFCase(child);
                        // The sub case's parent link is restored so that invocation IDs, root
                        // lookup and local process resolution work after a reload.
                        _subcase.setParent(this);
                    }
                    else if (tag.equals(EL_VARIABLES)) {
                        Element ve = XmlUtil.getChildElement(child);
                        if (ve != null) {
                            Object map = XmlObjectFactory.create(ve);
                            if (map instanceof GenericObject)
                                _variables = (GenericObject)map;
                            else if (map instanceof Map)
                                _variables = new GenericObject((Map)map);
                        }
                    }
                    else if (tag.equals(EL_ARGUMENTS)) {
                        Element ve = XmlUtil.getChildElement(child);
                        if (ve != null)
                            _arguments = (Map)XmlObjectFactory.create(ve);
                    }
                    else if (tag.equals(Result.ELEMENT)) {
                        Result res = new Result(child);
                        // Iteration results are appended in document order. That order fixes their
                        // positions, and the positions drive both the iteration values and the
                        // invocation IDs.
                        addIterationResult(res);
                    }
                }
            }
        }
    }

}
