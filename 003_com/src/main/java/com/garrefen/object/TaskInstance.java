/*
 * Represents one run of a background task as a persistent object: it holds references to its
 * definition and schedule, its lifecycle state, dates and run time, its variables, its result, the
 * host fields and an optional extension object. Four hooks carry the fields to and from XML:
 * addSubclassAttributes and addSubclassElements write them, and parseSubclassAttributes and
 * parseSubclassElements read them back using the same attribute and element names.
 * listSummaryAttributes and listQueryableAttributes say which attributes are exposed, and
 * getAttributeValues turns each attribute name into a WSAttribute built from these fields. An
 * Extension object, when present, can add its own attributes and values to both.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A singular instance of background task.
 *
 */
public class TaskInstance extends PersistentObject {
    
    public static final String code_id = "$Id: TaskInstance.java,v 1.21.8.1 2009/10/26 21:11:37 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.TaskInstance";    
    /**
     * Shared trace channel named after the class, used by getSummaryAttributes and
     * getAttributeValues for entry, variable and exit tracing.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Public owner prefixes; setOwner, the owner XML attribute and the OWNER query attribute all
     * store and report the owner string exactly as given, without checking these prefixes.
     */
    public static final String OWNER_PREFIX_USER = "User:";
    public static final String OWNER_PREFIX_TEMP = "Temp:";
    
    public static final String VAR_RESULT_LIMIT = "TaskResultLimit";
    
    public static final String VAR_TASK_STATUS = "TaskStatus";

    /**
     * Pattern for an ISO-style UTC timestamp with literal 'T' and 'Z'; dates written to XML by
     * this class go through XmlUtil, and the DATE query attribute goes through
     * Util.getCanonicalDateString.
     */
    public static final String  DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    
    /**
     * Reference, not the loaded object; getDefinition resolves it on demand, and getReferences
     * adds it to the superclass references.
     */
    ObjectRef _definition;
    /**
     * Resolved on demand by getSchedule; unlike the definition, it is not added to getReferences.
     */
    ObjectRef _schedule;
    String _description;
    String _owner;
    /**
     * Starts as READY; parseSubclassAttributes assigns whatever TaskState.fromString returns, so
     * read the state through getState, which puts READY back if it finds null.
     */
    TaskState _state = TaskState.READY;
    /**
     * Reported by the TERMINATED query attribute, which also reports "with errors" when this is
     * false but the result has an error.
     */
    boolean _terminated;
    Date _startDate;
    /**
     * Plain int written as the execTime attribute; EXECUTION_TIME always reports it, even when it
     * is 0.
     */
    int _execTime;
    Date _expirationDate;
    Date _resumeDate;
    String _subject;
    String _trackingId;
    /**
     * Created on first use by setVariable, so getVariable returns null until then.
     */
    GenericObject _variables;
    /**
     * Created by getResult when null; the HAS_ERROR and TERMINATED lookups read the field
     * directly, so they do not create one.
     */
    GarrefenResult _result;
    String _host; // host where thread is running or responsible for
    /**
     * Elements may be of any type; ALLOWED_SERVERS reports each non-null element's toString, and
     * XML gets a Hosts element only when the list is non-empty.
     */
    List _hosts; // server hosts that are able to run this instance
    /**
     * When this is an Extension, setExtension gives it a back-reference to this task, and it adds
     * attributes to the summary and queryable lists and answers attribute lookups before the
     * superclass does.
     */
    XmlObject _extension;
    private String _progress;
    private String _outputDir; 
    private boolean _hasExtendedResult;
    /**
     * Has no default and may stay null; REQUESTED_STATE is reported only when it is set.
     */
    TaskState _requestedState;
    /**
     * Written to XML only when true; a missing attribute is read back through
     * Attribute.getBooleanAttribute.
     */
    boolean _processed = false;    
    /**
     * Written and read as the resultLimit XML attribute; RESULT_LIMIT always reports it.
     */
    int _resultLimit;  
    
    /**
     * Free-form status text; EXTENDED_STATUS is reported only when it is non-null, so an empty
     * string is still reported.
     */
    private  String _extendedStatus = null;

    //////////////////////////////////////////////////////////////////////
    //
    // Construction
    //
    //////////////////////////////////////////////////////////////////////

    public TaskInstance() {
        // Uses the same schema object class that getPrimaryObjectClass returns.
        super(IDMSchema.getObjectClass("TaskInstance"));
    }

    public TaskInstance(Element e) throws GarrefenException {
        // Runs the no-argument constructor first so the object class and field defaults are in
        // place before parsing overwrites the fields.
        this();
        parseXml(e);
    }

    public IDMObjectClass getPrimaryObjectClass() {
        return IDMSchema.getObjectClass("TaskInstance");
    }

    public Type getType() {
        return Type.TASK_INSTANCE;
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Overridden Methods
    //
    //////////////////////////////////////////////////////////////////////

    public ArrayList getReferences() {
        // Adds only the definition reference to the superclass list; a null definition adds
        // nothing.
        ArrayList refs = super.getReferences();
        if(_definition != null) refs.add(_definition);
        return refs;
    }

    public void visit(Visitor v) throws GarrefenException {
        // Double dispatch: the visitor receives this object through its task-instance callback.
        v.visitTaskInstance(this);
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////////////////////////

    public ObjectRef getDefinitionRef() {
        return _definition;
    }
    
    public void setDefinitionRef(ObjectRef ref) {
        _definition = ref;
    }

    public TaskDefinition getDefinition() throws GarrefenException {
        // The cast throws ClassCastException if the reference resolves to an object that is not a
        // TaskDefinition.
        return (TaskDefinition)resolve(_definition);
    }

    public void setDefinition(TaskDefinition def) {
        // Wraps the definition in a new reference, so a later getDefinition goes through resolve
        // again.
        _definition = new ObjectRef(def);
    }

    public ObjectRef getScheduleRef() {
        return _schedule;
    }
    
    public void setScheduleRef(ObjectRef ref) {
        _schedule = ref;
    }

    public TaskSchedule getSchedule() throws GarrefenException {
        // Same pattern as getDefinition: resolve the stored reference, then cast to TaskSchedule.
        return (TaskSchedule)resolve(_schedule);
    }

    public void setSchedule(TaskSchedule sched) {
        _schedule = new ObjectRef(sched);
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String d) {
        _description = d;
    }

    /**
     * Not written by addSubclassAttributes or addSubclassElements, so it is not carried through
     * XML by this class.
     */
    private boolean _isTransient = false;
    
    public boolean isTransient()
    {
        return _isTransient;
    }
    
    public void setTransient(boolean b)
    {
        _isTransient = b;
    }


    //////////////////////////////////////////////////////////////////////
    //
    // XML Elements and Attributes
    //
    //////////////////////////////////////////////////////////////////////

    private static final String ATT_STATE = "state";
    private static final String ATT_REQSTATE = "requestedState";
    private static final String ATT_OWNER = "owner";
    private static final String ATT_TERMINATED = "terminated";
    private static final String ATT_STARTED = "started";
    private static final String ATT_EXPIRES = "expires";
    private static final String ATT_RESUMES = "resumes";
    private static final String ATT_EXECTIME = "execTime";
    private static final String ATT_HOST = "hostname";	
	private static final String ATT_RESULT_LIMIT = "resultLimit";
    private static final String ATT_EXTENDED_STATUS = "extendedStatus";
    
    private static final String EL_DEFINITION = "TaskDefinitionRef";
    private static final String EL_SCHEDULE = "TaskScheduleRef";
    private static final String EL_DESCRIPTION = "Description";
    private static final String EL_VARIABLES = "Variables";
    private static final String EL_SUBJECT = "SubjectRef";
    private static final String EL_EXTENSION = "Extension";
    private static final String EL_HOSTS = "Hosts";

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String o) {
        _owner = o;
    }

    public TaskState getState() {
        // Puts READY back if parsing left the field null, so callers never get null.
        if (_state == null)
            _state = TaskState.READY;
        return _state;
    }

    public void setState(TaskState s) {
        // A null argument becomes READY, which keeps getState and the STATE attribute from ever
        // seeing null through this setter.
        if (s == null)
            s = TaskState.READY;
        _state = s;
    }

    public boolean isFinished() {
        // Compares by identity with ==, and reads the field directly instead of going through
        // getState.
        return (_state == TaskState.FINISHED);
    }

    public boolean isTerminated() {
        return _terminated;
    }

    public void setTerminated(boolean b) {
        _terminated = b;
    }
    
    public Date getStartDate() {
    	return _startDate;
    }
    
    public void setStartDate(Date d) {
        _startDate = d;
    }
    
    public Date getExpirationDate() {
        return _expirationDate;
    }
    
    public void setExpirationDate(Date d) {
        _expirationDate = d;
    }

    public int getExecutionTime() {
        return _execTime;
    }
    
    public void setExecutionTime(int t) {
        _execTime = t;
    }
    
    public void setResumeDate(Date d) {
        _resumeDate = d;
    }
    
    public Date getResumeDate() {
        return _resumeDate;
    }

    public String getSubject() {
        return _subject;
    }
    
    public void setSubject(String s) {
        _subject = s;
    }

    public Subject getSubjectObject() throws GarrefenException {
        // A new Subject is built from the stored string on every call; with no subject the result
        // is null, and the Subject constructor may throw.
        Subject sub = null;
        if (_subject != null)
            sub = new Subject(_subject);
        return sub;
    }
    

    public void setTrackingId(String id) {
        _trackingId = id;
    }
    
    public String getTrackingId() {
        return _trackingId;
    }
    
    public GenericObject getVariables() {
        return _variables;
    }
    
    public void setVariables(GenericObject vars) {
        _variables = vars;
    }
    
    public Object getVariable(String name) {
        // Returns null both when no variables exist and when the name is not set.
        return (_variables != null) ? _variables.get(name) : null;
    }

    public void setVariable(String name, Object value) {
        // Creates the map on the first write, so setting a variable on a fresh instance works.
        if (_variables==null) {
            _variables = new GenericObject();
        }
        _variables.put(name, value);
    }

    public GarrefenResult getResult() {
        // Never returns null; calling it on a fresh instance creates an empty result, which
        // addSubclassElements then writes because the field is no longer null.
        if (_result == null)
            _result = new GarrefenResult();
        return _result;
    }
    
    public void setResult(GarrefenResult res) {
        _result = res;
    }
    
    public String getHost() {
        return _host;
    }
    
    public void setHost(String h) {
        _host = h;
    }
    
    public XmlObject getExtension() {
        return _extension;
    }
    
    public void setExtension(XmlObject obj) {
        _extension = obj;
        // Only Extension instances get the owner link; other XmlObject values are stored without
        // one.
        if (obj instanceof Extension) {
            ((Extension)obj).setOwner(this);
        }
    }
    
    public List getHosts() {
        return _hosts;
    }
    
    public void setHosts(List l) {
        _hosts = l;
    }
    
    public void setResultLimit(int l) {
    	_resultLimit = l;
    }
    
    public int getResultLimit() {
    	return _resultLimit;
    }
    
    public void setExtendedStatus(String status) {
        _extendedStatus = status;
    }
    
    public String getExtendedStatus() {
        return _extendedStatus;
    }
    
    public String getProgress() {
        return _progress;
    }
    
    public void setProgress(String msg) {
        _progress = msg;
    }
    
    public void setProcessed (boolean processed) {
        _processed = processed;
    }
    
    public boolean getProcessed() {
        return _processed;
    }
    
    public String getOutputDir() {
        return _outputDir;
    }
    
    public void setOutputDir(String outputDir) {
        _outputDir = outputDir;
    }
    
    public boolean hasExtendedResult() {
        return _hasExtendedResult;
    }
    
    /**
     * Setter overload that shares the getter's name; it takes the flag and returns nothing.
     */
    public void hasExtendedResult(boolean b) {
        _hasExtendedResult = b;
    }
    
	/**
	 * Returns the summary attributes of the superclass plus the
	 * task instance summary attributes.
	 * 
	 * @return a List of summary attributes
	 */ 
    public List listSummaryAttributes() {
    	// Order: superclass attributes, then those shared with the queryable list, then
    	// summary-only attributes, then any the extension adds.
    	List sattrs = super.listSummaryAttributes();
    	listQueryableSummaryAttributes(sattrs);
    	
    	sattrs.add(Attribute.EXTENDED_STATUS);
    	sattrs.add(Attribute.REQUESTED_STATE);
    	sattrs.add(Attribute.START_DATE);
    	sattrs.add(Attribute.TERMINATED);
    	
        // If the extension is an Extension invoke it's listSummaryAttributes()
        // method
        if (_extension instanceof Extension)
            ((Extension) _extension).listSummaryAttributes(sattrs);
    	
        return sattrs;
    }

	/**
	 * Returns Attributes that are queryable on a TaskInstance
	 * 
	 * @return a List of queryable attributes
	 */ 

    public List listQueryableAttributes() {
    	// Shares DATE, DEFID, DEFNAME, DEFDISPLAYNAME, DESCRIPTION, OWNER and STATE with the
    	// summary list, then adds attributes that are only queryable.
    	List qattrs = super.listQueryableAttributes();
    	listQueryableSummaryAttributes(qattrs);
    	qattrs.add(Attribute.HAS_ERROR);
    	qattrs.add(Attribute.HOSTNAME);
    	qattrs.add(Attribute.SCHEDID);
    	qattrs.add(Attribute.TRACKINGID);

        // If the extension is an extension invoke it's listQueryableAttributes(List) method
        if (_extension instanceof Extension)
            ((Extension)_extension).listQueryableAttributes(qattrs);

    	return qattrs;
    }

    private void listQueryableSummaryAttributes(List attrs) {
    	// Does nothing when given a null list.
    	if ( attrs != null ) {
    		attrs.add(Attribute.DATE);
    		attrs.add(Attribute.DEFID);
    		attrs.add(Attribute.DEFNAME);
    		attrs.add(Attribute.DEFDISPLAYNAME);
    		attrs.add(Attribute.DESCRIPTION);
    		attrs.add(Attribute.OWNER);
    		attrs.add(Attribute.STATE);
    	}
    }

    public WSAttributes getSummaryAttributes() {
    	final String METHOD = "getSummaryAttributes";
    	// Traces entry with the literal method name, and traces exit with the METHOD constant.
    	TRACE.entry1("getSummaryAttributes");
    	WSAttributes result = super.getSummaryAttributes();
    	TRACE.variable3(METHOD, "superclass result", result);
    	// Remove the attribute "MemberObjectGroups" (if it exists)
    	// unless it has exactly one value.
    	WSAttribute wsaMOG = result.get(Attribute.MEMBER_OBJECT_GROUPS);
    	TRACE.variable4(METHOD, "wsaMOG", wsaMOG);
    	// Example: MemberObjectGroups with 0 or 2 values is removed; with exactly 1 value it is
    	// kept in the result.
    	if (wsaMOG != null) {
    		if (wsaMOG.size() != 1) {
    			result.remove(Attribute.MEMBER_OBJECT_GROUPS);
    			TRACE.variable3(METHOD, "removed wsaMOG", wsaMOG);
    		}
    	}
    	
		TRACE.exit1(METHOD, result);
    	return result;
    }

	/**
	 * Returns the <tt>WSAttribute</tt> for the given name.
	 * 
	 * @param attrName the name of the attribute that we're attempting to resolve
	 * @return <tt>WSAttribute</tt> object for the attribute or null if no value is available
	 */
    protected WSAttribute getAttributeValues(String attrName){
    	// Dispatches on the parsed Attribute, builds values from this object's fields, and returns
    	// null when the name is null or no value applies.
    	final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
    	WSAttribute wsa = null;
    	
    	if ( attrName != null ) {
    		// For an unrecognised name, none of the equals branches below match, so control
    		// reaches the final else, which tries the extension, then the superclass.
    		Attribute attr = Attribute.findAttribute(attrName);
    		if ( Attribute.DATE.equals(attr) ) {
    			// For a SUSPENDED task return the resume date
    			// For a FINISHED task return the expiration date
    			// For all other task states return null.
    			Date eventDate = null;
    			// Example: a RUNNING or READY task gives no date, so no DATE attribute is
    			// reported.
    			if ( TaskState.FINISHED == _state ) {
    				eventDate = _expirationDate;
    			} else if ( TaskState.SUSPENDED == _state ) {
    				eventDate = _resumeDate;
    			}
        		if ( null != eventDate ) {
		    		// Format the Date as a canonical date string.
					String datestr =  Util.getCanonicalDateString(eventDate);
        			wsa = new WSAttribute(Attribute.DATE, datestr);
        		}
    		} else if ( Attribute.DEFID.equals(attr) ) {
    			if ( null != _definition ) {
            		String defId = _definition.getId();
            		// Only non-empty ids are reported; the same length check guards the other
            		// string-valued branches that use Util.length.
            		if ( 0 < Util.length(defId) ) {
            			wsa = new WSAttribute(Attribute.DEFID, defId );
            		}    				
    			}
    		} else if ( Attribute.DEFNAME.equals(attr) ) {
    			if ( null != _definition ) {
            		String defName = _definition.getName();
            		if ( 0 < Util.length(defName) ) {
            			wsa = new WSAttribute(Attribute.DEFNAME, defName);
            		}    				
    			}
    		} else if ( Attribute.DEFDISPLAYNAME.equals(attr) ) {
    			if ( null != _definition ) {	
            		String defDisplayName = _definition.getDisplayName();
            		if ( 0 < Util.length(defDisplayName) ) {
            			wsa = new WSAttribute(Attribute.DEFDISPLAYNAME, defDisplayName);
            		}    				
    			}
    		} else if ( Attribute.DESCRIPTION.equals(attr) ) {
        		if ( 0 < Util.length(_description) ) {
        			wsa = new WSAttribute(Attribute.DESCRIPTION, _description);
        		}
            } else if (Attribute.EXTENDED_STATUS.equals(attr)) {
                if (null != _extendedStatus) {
                    wsa = new WSAttribute(Attribute.EXTENDED_STATUS, _extendedStatus);
                }
    		} else if ( Attribute.HAS_ERROR.equals(attr) ) {
    			// Reports only "true"; a task without errors has no HAS_ERROR attribute at all,
    			// rather than "false".
    			if ( null != _result && _result.hasError() ) {
    				wsa = new WSAttribute(Attribute.HAS_ERROR, "true");
    			}
    		} else if ( Attribute.HOSTNAME.equals(attr) ) {
    			if ( null != _host ) {
    				wsa = new WSAttribute(Attribute.HOSTNAME, _host);
    			}
    		} else if ( Attribute.OWNER.equals(attr) ) {
    			if ( null != _owner ) {
    				wsa = new WSAttribute(Attribute.OWNER, _owner);
    			}
    		} else if ( Attribute.SCHEDID.equals(attr) ) {
    			if ( null != _schedule ) {
            		String schedId = _schedule.getId();
            		if ( 0 < Util.length(schedId) ) {
            			wsa = new WSAttribute(Attribute.SCHEDID, schedId);
            		}    				
    			}
    		} else if ( Attribute.TRACKINGID.equals(attr) ) {
        		if ( 0 < Util.length(_trackingId) ) {
        			wsa = new WSAttribute(Attribute.TRACKINGID, _trackingId);
        		}
    		} else if ( Attribute.REQUESTED_STATE.equals(attr) ) {
    			if ( null != _requestedState ) {
    				wsa = new WSAttribute(Attribute.REQUESTED_STATE, _requestedState.toString());
    			}
    		} else if ( Attribute.START_DATE.equals(attr) ) {
    			if ( null != _startDate ) {
    				// Reported as epoch milliseconds in a string, unlike DATE, which uses a
    				// canonical date string, and EXPIRATION_DATE, which passes the Date object.
    				wsa = new WSAttribute(Attribute.START_DATE, String.valueOf(_startDate.getTime()));
    			}
    		} else if ( Attribute.STATE.equals(attr) ) {
				// Always reported, because getState falls back to READY.
				wsa = new WSAttribute(Attribute.STATE, getState().toString());
    		} else if ( Attribute.TERMINATED.equals(attr) ) {
    			// The Terminated attribute is also reported when the
    			// result has errors.
    			if ( _terminated ) {
    				wsa = new WSAttribute(Attribute.TERMINATED, "true");
    			} else if ( null != _result && _result.hasError() ) {
    				wsa = new WSAttribute(Attribute.TERMINATED, "with errors");
    			} 
    		} else if (Attribute.ALLOWED_SERVERS.equals(attr)) {
    			List<String> allowedServers = null;
				List servers = getHosts();
				// A null or empty host list produces no attribute; null entries are skipped, so a
				// list holding only nulls gives an attribute with no values.
				if (servers != null && servers.size() > 0) {
					allowedServers = new ArrayList<String>(servers.size());
					for (Object o : servers) {
						if (o != null) {
							allowedServers.add(o.toString());
						}
					}
					// Multi-VALUED
					wsa = new WSAttribute(Attribute.ALLOWED_SERVERS.getName(), allowedServers);					
				}			    			
    		} else if (Attribute.EXECUTION_TIME.equals(attr)) {
    				// Always reported, even when no run time has been recorded and the value is 0.
    				wsa = new WSAttribute(Attribute.EXECUTION_TIME, getExecutionTime());
    		} else if (Attribute.EXPIRATION_DATE.equals(attr)) {
    			Date expirationDate = getExpirationDate();
    			if ( null != expirationDate ) {
    				wsa = new WSAttribute(Attribute.EXPIRATION_DATE, expirationDate);
    			}
    		} else if (Attribute.RESULT_LIMIT.equals(attr)) {
    			wsa = new WSAttribute(Attribute.RESULT_LIMIT, getResultLimit());
    		} else if (Attribute.RESUME_DATE.equals(attr)) {
    			Date resumeDate = getResumeDate();
    			if ( null != resumeDate ) {
    				wsa = new WSAttribute(Attribute.RESUME_DATE, resumeDate);
    			}
    		} else if (Attribute.SUBJECT.equals(attr)) {
                // If the subject cannot be parsed or resolved against the cache, the exception is
                // swallowed and the attribute is left out.
                try {
                    Subject subject = getSubjectObject();
                    if (subject != null) {
                       WSUser user = subject.getUser(getCache());
                       if (user != null && user.getId() != null) {
                           wsa = new WSAttribute(Attribute.SUBJECT, user.getId());
                       }
                    }
                }
                catch (GarrefenException e) {
                    // can't resolve the subject, can't be returned.
                }
    		} else if (Attribute.TASK_DEFINITION_REF.equals(attr)) {
    			ObjectRef taskDefRef = getDefinitionRef();
    			if ( null != taskDefRef && null != taskDefRef.getId() ) {
    				wsa = new WSAttribute(Attribute.TASK_DEFINITION_REF, taskDefRef.getId());
    			}
    		} else if (Attribute.HAS_EXTENDED_RESULT.equals(attr)) {
    			// Always reported, as a boolean that defaults to false.
    			wsa = new WSAttribute(Attribute.HAS_EXTENDED_RESULT, hasExtendedResult());
    		} else if (Attribute.SERVER_ID.equals(attr)) {
    			String serverId = getHost();
    			if ( null != serverId ) {
    				wsa = new WSAttribute(Attribute.SERVER_ID, serverId);
    			}
            } else if (Attribute.PROCESSED.equals(attr)) {
                // Always reported, like HAS_EXTENDED_RESULT, so false values are visible too.
                wsa = new WSAttribute(Attribute.PROCESSED, getProcessed());
            } else {
                // Try the extension first.  If it doesn't have it, fall back
                // to the super class.
                if (wsa == null && _extension instanceof Extension) {
                    wsa = ((Extension)_extension).getAttributeValues(attrName);
                }
                
                // Add the task definition id to the process references
                if (Attribute.PROCESS_REFS.equals(attr) && _definition != null) {
                    String id = _definition.getId();
                    if (id != null) {
                        if (wsa == null)
                            wsa = new WSAttribute(Attribute.PROCESS_REFS);
                        wsa.add(id);
                    }
                }
                
                // The superclass is asked only when neither the extension nor the
                // process-reference step gave a value; for example, PROCESS_REFS with a definition
                // id never reaches super.
                if (wsa == null) {
                    // Okay, just use super
                    wsa = super.getAttributeValues(attrName);
                }
    		}
    	}// Attribute name not null 
        TRACE.exit2(METHOD, wsa);
    	return wsa;
    }// getAttributeValues(String)

    public TaskState getRequestedState() {
        return _requestedState;
    }

    public void setRequestedState(TaskState s) {
        _requestedState = s;
    }

    protected void addSubclassAttributes(StringBuffer b) {
        // Each attribute name here must match the one that parseSubclassAttributes reads back, or
        // that field is lost on a round trip.
        XmlUtil.addAttribute(b, ATT_STATE, _state);
        XmlUtil.addAttribute(b, ATT_REQSTATE, _requestedState);
        XmlUtil.addAttribute(b, ATT_OWNER, _owner);
        XmlUtil.addAttribute(b, ATT_TERMINATED, _terminated);
        XmlUtil.addAttribute(b, ATT_STARTED, _startDate);
        XmlUtil.addAttribute(b, ATT_EXPIRES, _expirationDate);
        XmlUtil.addAttribute(b, ATT_RESULT_LIMIT, _resultLimit);
        XmlUtil.addAttribute(b, ATT_RESUMES, _resumeDate);
        XmlUtil.addAttribute(b, ATT_EXECTIME, _execTime);
        XmlUtil.addAttribute(b, ATT_HOST, _host);
        // The tracking id is written only when it is non-null, and the processed flag only when it
        // is true, which keeps default values out of the XML.
        if ( _trackingId != null ) Attribute.addAttribute(b, Attribute.TRACKINGID, _trackingId);
        Attribute.addAttribute(b, Attribute.PROGRESS, _progress);
        Attribute.addAttribute(b, Attribute.HAS_EXTENDED_RESULT, _hasExtendedResult);
        XmlUtil.addAttribute(b, ATT_EXTENDED_STATUS, _extendedStatus);
        if ( _processed ) Attribute.addAttribute( b, Attribute.PROCESSED, _processed);
    }

    /**
     * Add XML elements for sub-classes.
     */
    protected void addSubclassElements(StringBuffer b) {
        // Elements are written at indent level 2; every optional element is guarded so nothing is
        // written for a missing value, except variables, extension and subject, whose null
        // handling is left to the helper calls.
        if (_definition != null)
            _definition.toXml(b, 2, EL_DEFINITION);

        if (_schedule != null)
            _schedule.toXml(b, 2, EL_SCHEDULE);

        if (_description != null)
            XmlUtil.addElement(b, 2, EL_DESCRIPTION, _description);
        
        XmlObjectFactory.toXml(b, 2, EL_VARIABLES, _variables);

        // A result is written only if one exists; reading getResult earlier would already have
        // created an empty one.
        if (_result != null)
            _result.toXml(b, 2);
        
        XmlUtil.addObject(b, 2, EL_EXTENSION, _extension);
        XmlUtil.addElement(b, 2, EL_SUBJECT, _subject);
        
        // An empty host list is left out, so after parsing _hosts stays at whatever it was before,
        // null on a fresh object.
        if (_hosts != null && _hosts.size() > 0) {
            XmlObjectFactory.toXml(b, 2, EL_HOSTS, _hosts);
        }
    }

    /**
     * Parse XML attributes for sub-classes.
     */
    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        // Every field is assigned whether or not its attribute is present, so missing attributes
        // reset fields to whatever the XmlUtil and Attribute helpers return for an absent value.
        _state = TaskState.fromString(XmlUtil.getAttribute(e, ATT_STATE));
        _requestedState = TaskState.fromString(XmlUtil.getAttribute(e, ATT_REQSTATE));
        _owner = XmlUtil.getAttribute(e, ATT_OWNER);
        _terminated = XmlUtil.getBooleanAttribute(e, ATT_TERMINATED);
        _startDate = XmlUtil.getDateAttribute(e, ATT_STARTED);
        _expirationDate = XmlUtil.getDateAttribute(e, ATT_EXPIRES);
        _resumeDate = XmlUtil.getDateAttribute(e, ATT_RESUMES);
        _execTime = XmlUtil.getIntAttribute(e, ATT_EXECTIME);
        _resultLimit = XmlUtil.getIntAttribute(e, ATT_RESULT_LIMIT);
        _trackingId = Attribute.getAttribute(e, Attribute.TRACKINGID);
        _host = XmlUtil.getAttribute(e, ATT_HOST);
        _progress = Attribute.getAttribute(e, Attribute.PROGRESS);
        _hasExtendedResult = Attribute.getBooleanAttribute( e, Attribute.HAS_EXTENDED_RESULT);
        _processed = Attribute.getBooleanAttribute( e, Attribute.PROCESSED);
        _extendedStatus = XmlUtil.getAttribute(e, ATT_EXTENDED_STATUS);
    }

    /**
     * Parse XML elements for sub-classes.
     */
    protected void parseSubclassElements(Element e) throws GarrefenException {
        // Walks the direct children only, skipping text and comment nodes by checking the node
        // type.
        Node node = e.getFirstChild();
        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)node;
                String tag = child.getTagName();

                if (tag.equals(EL_DEFINITION)) {
                    // Reference elements wrap one child element; an empty wrapper leaves the
                    // existing reference unchanged.
                    Element refel = XmlUtil.getChildElement(child);
                    if (refel != null)
                        _definition = new ObjectRef(refel);
                }
                else if (tag.equals(EL_SCHEDULE)) {
                    Element refel = XmlUtil.getChildElement(child);
                    if (refel != null)
                        _schedule = new ObjectRef(refel);
                }
                else if (tag.equals(EL_DESCRIPTION)) {
                    _description = XmlUtil.getContent(child);
                }
                else if (tag.equals(EL_VARIABLES)) {
                    Element hashel = XmlUtil.getChildElement(child);
                    // Accepts either a GenericObject or a plain Map, which is wrapped; any other
                    // object leaves _variables as it was.
                    Object vars = XmlObjectFactory.create(hashel);
                    if (vars instanceof GenericObject) {
                        _variables = (GenericObject)vars;
                    }
                    else if (vars instanceof Map) {
                        _variables = new GenericObject((Map)vars);
                    }
                }
                else if (tag.equals(EL_SUBJECT)) {
                    _subject = XmlUtil.getContent(child);
                }
                else if (tag.equals("GarrefenResult")) {
                    _result = new GarrefenResult(child);
                }
                else if (tag.equals(EL_EXTENSION)) {
                    Element ext = XmlUtil.getChildElement(child);
                    if (ext != null)
                        setExtension((XmlObject)XmlObjectFactory.create(ext));
                }
                else if (tag.equals(EL_HOSTS)) {
                    Element hashel = XmlUtil.getChildElement(child);
                    Object list = XmlObjectFactory.create(hashel);
                    // Unchecked cast: a Hosts child that is not a List throws ClassCastException.
                    _hosts = (List) list;
                }
                else {
                    // Tags not handled here go to the superclass's shared element parser.
                    parseCommonElement(child);
                }
            }

            node = node.getNextSibling();
        }
    }

}
