/*
 * Models a reusable task definition as a persistent object that round-trips through XML and
 * exposes its settings as queryable attributes. Callers configure it through setters, several of
 * which normalize input (null or DEFAULT exec mode becomes ASYNC, null result option becomes
 * DELETE, form and extension get this object as owner). The add/parse hook pairs write and read
 * the same attribute names and child elements, so each new field needs matching entries in both.
 * Attribute lookups answer known names locally, then defer to the extension and finally to the
 * superclass. The nested ExecMode gives a fixed set of execution mode instances.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * TaskDefinition stores information about a reusable task.
 */
public class TaskDefinition extends PersistentObject {
    public static final String code_id = "$Id: TaskDefinition.java,v 1.18 2008/11/05 21:58:49 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.TaskDefinition";
    /**
     * Shared tracer for this class, used by getAttributeValues to log its entry argument and its
     * result.
     */
    private static final Trace TRACE  = TraceManager.getTrace( CLASS );

    
    /**
     * Tag name returned by getElementName for the serialized form of this object.
     */
    public static final String ELEMENT = "TaskDefinition";

    //
    // Standard task types.
    //
    public static final String TASK_TYPE_WORKFLOW = "Workflow";
    /**
     * Names matched by getTypeDisplayNameKey to choose a UI message key; new names there need a
     * branch too.
     */
    public static final String TASK_TYPE_REPORT = "Report";
    public static final String TASK_TYPE_MAINTENANCE = "Maintenance";
    public static final String TASK_TYPE_SCANNER = "Scanner";

    //
    // Bulk account tasks.
    //
    public static final String TASK_TYPE_EXTRACT = "ExtractTask";
    public static final String TASK_TYPE_IMPORT  = "ImportTask";
    public static final String TASK_TYPE_LOAD    = "LoadTask";
    public static final String TASK_TYPE_BULK    = "BulkTask";

    //
    // Reconcile bulk account task.
    //
    public static final String TASK_TYPE_RECONCILE = "Reconcile";
    
    //
    // Source adapters.
    //
    public static final String TASK_TYPE_SOURCE_ADAPTER = "SourceAdapterTask";
    
    //
    // Deferred task scanner.
    //
    public static final String TASK_TYPE_DEFERRED_TASK_SCANNER = "DeferredTaskScanner";
    
    //
    // Synchronization tasks.
    //
    public static final String TASK_TYPE_SYNCHRONIZER = "Synchronizer";
    
    //
    // Task configuration type.
    //
    public static final String TASK_TYPE_TASK_CONFIGURATION = "TaskConfiguration";


    /** Controls the visibility of this task to the task launcher. **/
    public static final String VISIBILITY_INVISIBLE = "invisible";
    public static final String VISIBILITY_RUN = "run";
    public static final String VISIBILITY_SCHEDULE = "schedule";
    /**
     * Launcher visibility value combining the run and schedule choices.
     */
    public static final String VISIBILITY_ALL = "runschedule";


    //////////////////////////////////////////////////////////////////////
    //
    // Instance data
    //
    //////////////////////////////////////////////////////////////////////

    Type _type;
    /**
     * Explicit task type, which may be null; getTaskType fills it lazily from the extension's
     * class when unset.
     */
    String _taskType;
    String _executor;
    boolean _suspendable;
    boolean _syncControlAllowed;
    
    /**
     * Indicates if the task should be executed synchronously or
     * asynchronously.
     */
    public static class ExecMode {

        /**
         * The constructor is private, so these four are the only instances; that is why
         * isSyncExecution and setExecMode can compare by identity with ==.
         */
        public static final ExecMode SYNC = new ExecMode("sync");

        public static final ExecMode ASYNC = new ExecMode("async");

        public static final ExecMode ASYNC_IMMEDIATE = new ExecMode("asyncImmediate");

        public static final ExecMode DEFAULT = new ExecMode("default");

        /**
         * All modes in a fixed order, for callers that need to enumerate them.
         */
        public static final ExecMode[] ITEMS = {
              SYNC
            , ASYNC
            , ASYNC_IMMEDIATE
            , DEFAULT
        };

        //--------------------------------------------------
        //
        // Instance
        //
        //--------------------------------------------------

        private String _name;

        private ExecMode(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        @Override
        public boolean equals(Object obj) {
            // Two modes are equal when their names match, including the case where both names are
            // null; any non-ExecMode argument gives false.
            boolean result = false;

            if (obj instanceof ExecMode) {
                ExecMode other = (ExecMode)obj;

                if (_name != null) {
                    result = _name.equals(other._name);
                } else {
                    result = other._name == null;
                }
            }

            return result;
        }

        /**
         * Maps a serialized name back to its shared instance, so parsed values stay identical to
         * the constants. Null, or a name outside the four known ones such as "SYNC" in capitals,
         * returns null rather than a default.
         */
        public static ExecMode fromString(String name) {
            if (name == null)
                return null;

            if (name.equals("sync"))
                return SYNC;
            else if (name.equals("async"))
                return ASYNC;
            else if (name.equals("asyncImmediate"))
                return ASYNC_IMMEDIATE;
            else if (name.equals("default"))
                return DEFAULT;
            return null;
        }
    }
    
    /**
     * Starts as ASYNC; setExecMode keeps it from being set to null or DEFAULT, but
     * parseSubclassAttributes assigns the result of ExecMode.fromString directly.
     */
    ExecMode _execMode = ExecMode.ASYNC;
    boolean _singleton;

    /** Execution limit for task instances. **/
    int _executionLimit; 

    /**
     * Read together with _resultOption; getAttributeValues reports this value even when it is
     * zero.
     */
    int _resultLimit;
    /**
     * getResultOption and setResultOption both turn null into DELETE, so readers through those
     * methods never see null.
     */
    TaskSchedule.ResultOption _resultOption = TaskSchedule.ResultOption.DELETE; 

    /**
     * Child objects owned by this definition; their setters link them back through setOwner.
     */
    Form _form;
    XmlObject _extension;
    String _description;
    
    /** The name of the quota to use.  If not specified the task name is used **/
    String _quotaName;
    
    /** Launcher visibility.  Value is one of 
     * TaskDefinition.VISIBILITY_* **/
    String _visibility;
    
    /** Flag indicating if the task reports progress information */
    boolean _reportsProgress;
    
    /** The progress interval; 5000 is used when not positive */
    int _progressInterval;
    
    /** A list of host names for which this task will run */
    List _hosts;
    
    /** The optional name of a result formatter **/
    String _resultFormatter;
    
    /** A list of the additional types of results of this task **/
    List _extendedResultTypes;
    
    /**
     * Serialized only when true, so its attribute is absent from the XML in the default case.
     */
    boolean _requiresExecutorDelete;
    
    /** boolean flag indicating if task is restartable */ 
    boolean _restartable;

    //////////////////////////////////////////////////////////////////////
    //
    // Extended results accessors
    //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Return the list of the additional types of results.
     */
    public List listExtendedResultTypes() {
        // Returns the stored list itself, not a copy, so changes by the caller show up in this
        // object and in later XML output.
        return _extendedResultTypes;
    }
    
    /**
     * Set the list of the additional types of results; non-ArrayList
     * lists are copied into an ArrayList.
     */
    public void setExtendedResultTypes( List types ) {
        // An ArrayList argument is kept by reference and shared with the caller; any other List is
        // copied, and null clears the field.
        if ( ( types != null ) && ( !( types instanceof ArrayList ) ) ) {
            types = new ArrayList( types );
        }
        
        _extendedResultTypes = types;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Executor delete accessors
    //
    //////////////////////////////////////////////////////////////////////

    public boolean requiresExecutorDelete() {
        return _requiresExecutorDelete;
    }

    void setRequiresExecutorDelete( boolean b ) {
        _requiresExecutorDelete = b;
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public TaskDefinition() {
        // Binds this instance to the schema object class of the same name that
        // getPrimaryObjectClass returns.
        super(IDMSchema.getObjectClass("TaskDefinition"));
    }

    public TaskDefinition(Element e) throws GarrefenException {
        this();
        // Fills the fields from the element through the inherited parseXml, after the no-argument
        // constructor has set the object class.
        parseXml(e);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Integration with idm layer
    //
    //////////////////////////////////////////////////////////////////////

    @Override
    public IDMObjectClass getPrimaryObjectClass() {
        return IDMSchema.getObjectClass("TaskDefinition");
    }

    @Override
    public Type getType() {
        // Falls back to Type.TASK_DEFINITION, so a definition without an explicit wstype never
        // reports a null type.
        return _type != null ? _type : Type.TASK_DEFINITION;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    public void setType(Type t) {
        _type = t;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Visitor
    //
    //////////////////////////////////////////////////////////////////////

    @Override
    public void visit(Visitor v) throws GarrefenException {
        v.visitTaskDefinition(this);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns the task type.  If it is not set, look
     * at the class of the extension and use that name.
     */
    public String getTaskType() {
        // The derived name is cached in _taskType, so replacing the extension later does not
        // change it, and addSubclassAttributes will then serialize the derived name as if it had
        // been set explicitly.
        if ((_taskType == null) && (_extension != null)) {
            _taskType = Util.getBaseName(_extension.getClass());
        }

        return _taskType;
    }

    public void setTaskType(String name) {
        _taskType = name;
    }

    public String getExecutor() {
        return _executor;
    }

    public void setExecutor(String name) {
        _executor = name;
    }

    public Form getForm() {
        return _form;
    }

    public void setForm(Form f) {
        _form = f;
        // Links the form back to this definition as its owner; a null form just clears the field.
        if (f != null)
            f.setOwner(this);
    }

    public boolean isSuspendable() {
        return _suspendable;
    }

    public void setSuspendable(boolean b) {
        _suspendable = b;
    }
    
    public boolean isSyncControlAllowed() {
        return _syncControlAllowed;
    }

    public void setSyncControlAllowed(boolean b) {
        _syncControlAllowed = b;
    }

    public ExecMode getExecMode() {
        return _execMode;
    }

    public void setExecMode(ExecMode mode) {
        // Both null and DEFAULT collapse to ASYNC; for example setExecMode(ExecMode.DEFAULT)
        // followed by getExecMode() returns ASYNC.
        if (( mode == null ) || (mode == ExecMode.DEFAULT)) {
            mode = ExecMode.ASYNC;
        }
        
        _execMode = mode;
    }

    public boolean isSyncExecution() {
        // Identity comparison is enough because ExecMode instances are only the shared constants.
        return getExecMode() == ExecMode.SYNC;
    }

    public boolean isSingleton() {
        return _singleton;
    }

    public void setSingleton(boolean b) {
        _singleton = b;
    }

    public int getExecutionLimit() {
        return _executionLimit;
    }

    /**
     * Despite the getter-style name, this stores its argument exactly like setExecutionLimit.
     */
    public void getExecutionLimit(int i) {
        _executionLimit = i;
    }

    public void setExecutionLimit(int i) {
        _executionLimit = i;
    }

    public int getResultLimit() {
        return _resultLimit;
    }

    public TaskSchedule.ResultOption getResultOption() {
        // Falls back to DELETE when the field is null.
        return _resultOption != null  ? _resultOption 
                                      : TaskSchedule.ResultOption.DELETE;
    }

    public void setResultOption(TaskSchedule.ResultOption o) {
        if (o == null)
            o = TaskSchedule.ResultOption.DELETE;

        _resultOption = o;
    }

    public void setResultLimit(int l) {
        _resultLimit = l; 
    }

    public XmlObject getExtension() {
        return _extension;
    }

    public void setExtension(XmlObject obj) {
        _extension = obj;
        // Only extensions that are Extension instances get an owner link; other XmlObject values
        // are stored as they are.
        if (obj instanceof Extension)
            ((Extension)obj).setOwner(this);
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String s) {
        _description = s;
    }
    
    public void setQuotaName( String s ) {
        _quotaName = s;
    }

    public String getQuotaName() {
        String s = _quotaName;
        // With no explicit quota name, the object's own name from getName is used, so a task named
        // "nightly" without quotaName reports "nightly".
        if ( s == null )
            s = getName();
        return s;
    }

    public void setVisibility(String s) {
        _visibility = s;
    }

    public String getVisibility() {
        return _visibility;
    }

    public boolean reportsProgress() {
        return _reportsProgress;
    }
    
    public void setReportsProgress(boolean b) {
        _reportsProgress = b;
    }
    
    public int getProgressInterval() {
        int pi = _progressInterval;
        // Zero and negative values both mean unset; for example 0 or -1 give 5000 while 250 gives
        // 250, and the stored field is left unchanged.
        if ( pi <= 0 )
            pi = 5000;
        return pi;
    }
    
    public void setProgressInterval(int l) {
        _progressInterval = l;
    }
    
    public List getHosts() { 
        return _hosts; 
    }
    
    public void setHosts(List l) { 
        _hosts = l; 
    }
    
    public String getResultFormatter() { 
        return _resultFormatter; 
    }
    
    public void setResultFormatter(String s) {
        _resultFormatter = s; 
    }

    /**
     * Indicates if the task is restartable. 
     */
    public void setRestartable( boolean b ) {
        _restartable = b;
    }
    
    /**
     * Returns true if the task is restartable. 
     */
    public boolean isRestartable() {
        return _restartable;
    }
    
    // Queryable Attributes
    @Override
    public List listQueryableAttributes() {
        // Extends the list built by the superclass in place, then lets an Extension append its own
        // queryable names to the same list.
        List qattrs = super.listQueryableAttributes();
        qattrs.add(Attribute.TASK_TYPE);
        qattrs.add(Attribute.EXTENSION_CLASS);

        if (_extension instanceof Extension)
            ((Extension)_extension).listQueryableAttributes(qattrs);

        return qattrs;
    }

    @Override
    public List listSummaryAttributes() {
        // Same pattern as listQueryableAttributes: the superclass summary list is extended in
        // place and an Extension may add more names.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.DESCRIPTION);
        sattrs.add(Attribute.VISIBILITY);
        sattrs.add(Attribute.CREATE_DATE);
        sattrs.add(Attribute.EXTENSION_CLASS);
        
        if (_extension instanceof Extension) {
            ((Extension)_extension).listSummaryAttributes(sattrs);
        }

        return sattrs;
    }    

    @Override
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(attrName)";
        TRACE.entryMsg2(METHOD , "attrName={0}" , attrName);

        WSAttribute wsa = null;
        // A null name gives null without consulting the extension or the superclass.
        if (attrName != null) {
            if (Attribute.DESCRIPTION.equals(attrName)) {
                // Each text attribute yields null when empty, so an empty description reports the
                // same as a missing one.
                if (Util.length(_description) > 0) {
                    wsa = new WSAttribute(Attribute.DESCRIPTION, _description);
                }
            } else if (Attribute.VISIBILITY.equals(attrName)) {
                if (Util.length(_visibility) > 0) {
                    wsa = new WSAttribute(Attribute.VISIBILITY, _visibility);
                }
            } else if (Attribute.CREATE_DATE.equals(attrName)) {
                if (_createDate != null) {
                    wsa = new WSAttribute(Attribute.CREATE_DATE, _createDate);
                }
            } else if (Attribute.TASK_TYPE.equals(attrName)) {
                // Goes through getTaskType, so a task with only an extension still reports a type
                // derived from its class.
                String taskType = getTaskType();
                if (Util.length(taskType) > 0) {
                    wsa = new WSAttribute(Attribute.TASK_TYPE, taskType);
                }
            } else if (Attribute.EXTENSION_CLASS.equals(attrName)) {
                if (_extension != null) {
                    wsa = new WSAttribute(Attribute.EXTENSION_CLASS,
                                          Util.getBaseName(_extension.getClass()));
                }
            } 
            else if (Attribute.EXECUTOR.equals(attrName)) {
                String executor = getExecutor();
                if (executor != null) { 
                    wsa = new WSAttribute(Attribute.EXECUTOR, executor);
                }
            }
            else if ( Attribute.RESULT_LIMIT.equals( attrName ) ) {
                // Always produces a value, even when the limit is zero, unlike the text attributes
                // above.
                wsa = new WSAttribute( Attribute.RESULT_LIMIT, Integer.valueOf( getResultLimit() ) );
            }
            else {
                // Names not handled here go to an Extension first; the superclass is asked only
                // when the extension has no value or is absent.
                if (_extension instanceof Extension) {
                    wsa = ((Extension)_extension).getAttributeValues(attrName);
                }

                if (wsa == null) {
                    wsa = super.getAttributeValues(attrName);
                }
            }
        }

        TRACE.exit2(METHOD , wsa);
        return wsa;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XML Serialization
    //
    //////////////////////////////////////////////////////////////////////

    private static final String ATT_WSTYPE = "wstype";
    private static final String ATT_EXECUTOR = "executor";
    private static final String ATT_REQUIRES_EXECUTOR_DELETE = "requiresExecutorDelete";
    private static final String ATT_SINGLETON = "singleton";
    private static final String ATT_SUSPENDABLE = "suspendable";
    private static final String ATT_RESTARTABLE = "restartable";
    private static final String ATT_ALLOWSYNC = "syncControlAllowed";
    private static final String ATT_EXECMODE = "execMode";
    private static final String ATT_EXECLIMIT = "execLimit";
    private static final String ATT_RESULTLIMIT = "resultLimit";
    public static final String ATT_RESULTOP = "resultOption";
    public static final String ATT_QUOTANAME = "quotaName";
    public static final String ATT_REPORTS_PROGRESS = "reportsProgress";
    public static final String ATT_PROGRESS_INTERVAL = "progressInterval";
    public static final String ATT_FORMATTER = "resultFormatter";
    
    private static final String EL_EXTENSION = "Extension";
    private static final String EL_DESCRIPTION = "Description";
    private static final String EL_HOSTS = "Hosts";
    private static final String EL_EXTENDED_RESULT_TYPES = "ExtendedResultTypes";

    @Override
    protected void addSubclassAttributes(StringBuffer b) {
        // wstype is written only for an explicit type, so getType's default is not stored and
        // parsing leaves _type null again.
        if (_type != null)
            XmlUtil.addAttribute(b, ATT_WSTYPE, _type.getName());

        Attribute.addAttribute(b, Attribute.TASK_TYPE, _taskType);
        XmlUtil.addAttribute(b, ATT_EXECUTOR, _executor);
        
        // Written only when true, matching the comment on the field; parsing reads it back with
        // getBooleanAttribute either way.
        if ( _requiresExecutorDelete ) {
            XmlUtil.addAttribute(b, ATT_REQUIRES_EXECUTOR_DELETE, _requiresExecutorDelete);
        }
        
        XmlUtil.addAttribute(b, ATT_SINGLETON, _singleton);
        XmlUtil.addAttribute(b, ATT_SUSPENDABLE, _suspendable);
        XmlUtil.addAttribute(b, ATT_RESTARTABLE, _restartable);
        XmlUtil.addAttribute(b, ATT_ALLOWSYNC, _syncControlAllowed);
        // The mode goes out through its toString name, which is the same string
        // ExecMode.fromString accepts on parse.
        XmlUtil.addAttribute(b, ATT_EXECMODE, _execMode);
        XmlUtil.addAttribute(b, ATT_EXECLIMIT, _executionLimit);
        XmlUtil.addAttribute(b, ATT_RESULTLIMIT, _resultLimit);
        
        // A null option is skipped rather than written as DELETE, so a null field stays null when
        // parsed back.
        if ( _resultOption != null )
            XmlUtil.addAttribute(b, ATT_RESULTOP, _resultOption.toString());

        XmlUtil.addAttribute(b, ATT_QUOTANAME, _quotaName);
        Attribute.addAttribute(b, Attribute.VISIBILITY, _visibility);
        
        XmlUtil.addAttribute(b, ATT_REPORTS_PROGRESS, _reportsProgress);
        // The raw stored interval is written, not the 5000 default from getProgressInterval.
        XmlUtil.addAttribute(b, ATT_PROGRESS_INTERVAL, _progressInterval);
        XmlUtil.addAttribute(b, ATT_FORMATTER, _resultFormatter);
    }

    @Override
    protected void addSubclassElements(StringBuffer b) {
        // Child elements are written at indent level 2, in the order form, extension, description,
        // hosts, extended result types.
        if (_form != null)
            _form.toXml(b, 2);

        XmlUtil.addObject(b, 2, EL_EXTENSION, _extension);
        XmlUtil.addElement(b, 2, EL_DESCRIPTION, _description);
        
        // Empty or null lists are omitted, so on parse the corresponding field is simply not
        // assigned.
        if (_hosts != null && _hosts.size() > 0) {
            XmlObjectFactory.toXml(b, 2, EL_HOSTS, _hosts);
        }
        
        if ( _extendedResultTypes != null && _extendedResultTypes.size() > 0 ) {
            XmlObjectFactory.toXml( b, 2, EL_EXTENDED_RESULT_TYPES, _extendedResultTypes );
        }
    }

    @Override
    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        String wstype = XmlUtil.getAttribute(e, ATT_WSTYPE);
        // A wstype that Type.findType does not recognize aborts parsing with a GarrefenException
        // naming the value.
        if (wstype != null) {
            _type = Type.findType(wstype);
            if (_type == null) {
                Message msg = new Message ("Unknown Garrefen type " + wstype);
                throw new GarrefenException(msg);
            }
        }

        _taskType = Attribute.getAttribute(e, Attribute.TASK_TYPE);
        // When the task type attribute is missing or empty, the generic type attribute is read
        // instead.
        if (Util.length(_taskType) == 0) {
            _taskType = Attribute.getAttribute(e, Attribute.TYPE);
        }

        _executor = XmlUtil.getAttribute(e, ATT_EXECUTOR);
        _requiresExecutorDelete = XmlUtil.getBooleanAttribute(e, ATT_REQUIRES_EXECUTOR_DELETE);
        _singleton = XmlUtil.getBooleanAttribute(e, ATT_SINGLETON);
        _suspendable = XmlUtil.getBooleanAttribute(e, ATT_SUSPENDABLE);
        _restartable = XmlUtil.getBooleanAttribute(e, ATT_RESTARTABLE);
        _syncControlAllowed = XmlUtil.getBooleanAttribute(e, ATT_ALLOWSYNC);
        // Absent or unknown names yield null here, since this assignment does not pass through
        // setExecMode.
        _execMode = ExecMode.fromString(XmlUtil.getAttribute(e, ATT_EXECMODE));
        _executionLimit = XmlUtil.getIntAttribute(e, ATT_EXECLIMIT);
        _resultLimit = XmlUtil.getIntAttribute(e, ATT_RESULTLIMIT);
        
        String s = XmlUtil.getAttribute(e, ATT_RESULTOP);
        // The string is handed to ResultOption.fromString as read; getResultOption still defaults
        // to DELETE if this produces null.
        _resultOption = TaskSchedule.ResultOption.fromString(s);
        
        _quotaName = XmlUtil.getAttribute(e,ATT_QUOTANAME);
        _visibility = Attribute.getAttribute(e, Attribute.VISIBILITY);

        _reportsProgress = XmlUtil.getBooleanAttribute(e, ATT_REPORTS_PROGRESS);
        _progressInterval = XmlUtil.getIntAttribute(e, ATT_PROGRESS_INTERVAL);
        _resultFormatter = XmlUtil.getAttribute(e, ATT_FORMATTER);
    }

    @Override
    protected void parseSubclassElements(Element e) throws GarrefenException {
        // Walks only direct element children; text, comments and other node types are skipped.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)n;
                String tag = child.getTagName();
                if (tag.equals("Form")) {
                    // Uses setForm so the parsed form gets this definition as its owner.
                    setForm(new Form(child));
                } else if (tag.equals(EL_EXTENSION)) {
                    // The Extension element wraps a single child holding the real object; an empty
                    // wrapper leaves the extension unchanged.
                    Element ext = XmlUtil.getChildElement(child);
                    if (ext != null)
                        setExtension((XmlObject)XmlObjectFactory.create(ext));
                } else if (tag.equals(EL_DESCRIPTION)) {
                    _description = XmlUtil.getContent(child);
                } else if (tag.equals(EL_HOSTS)) {
                    // Pull out the Collection element added by XmlObjectFactory
                    Element hashel = XmlUtil.getChildElement(child);
                    // The factory rebuilds the collection written by XmlObjectFactory.toXml in
                    // addSubclassElements and the result is cast to List.
                    Object list = XmlObjectFactory.create(hashel);
                    _hosts = (List) list;
                } else if ( tag.equals( EL_EXTENDED_RESULT_TYPES ) ) {
                    // Pull out the Collection element added by XmlObjectFactory
                    Element hashel = XmlUtil.getChildElement(child);
                    Object list = XmlObjectFactory.create(hashel);                    
                    _extendedResultTypes = (List) list; 
                } else {
                    // Any other tag goes to parseCommonElement, which takes the child elements not
                    // handled above.
                    parseCommonElement(child);
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Display Name Helpers
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Get the type display message name corresponding to the give taskDefinition
     * type or null.
     */
    static public String getTypeDisplayNameKey(String name) {

        String result = null;
        
        // Unknown types have no display message name
        if (name == null) {
            // Null gives no key, as do names without a branch below, such as
            // TASK_TYPE_TASK_CONFIGURATION, TaskConfiguration.
            return (null);
        }

        // Exact, case-sensitive comparison against the type constants; for example "Report" gives
        // the report key while "report" falls through to null.
        if (name.equals(TASK_TYPE_REPORT)) {
            result = "UI_TASKTYPE_XML_REPORT";
        } else if (name.equals(TASK_TYPE_WORKFLOW)) {
            result = "UI_TASKTYPE_XML_WORKFLOW";
        } else if (name.equals(TASK_TYPE_MAINTENANCE)) {
            result = "UI_TASKTYPE_XML_MAINTENANCE";
       } else if (name.equals(TASK_TYPE_SCANNER)) {
            result = "UI_TASKTYPE_XML_SCANNER";
        } else if (name.equals(TASK_TYPE_EXTRACT)) {
            result = "UI_TASKTYPE_XML_EXTRACT";
        } else if (name.equals(TASK_TYPE_LOAD)) {
            result = "UI_TASKTYPE_XML_LOAD";
        } else if (name.equals(TASK_TYPE_BULK)) {
            result = "UI_TASKTYPE_XML_BULK";
        } else if (name.equals(TASK_TYPE_RECONCILE)) {
            result = "UI_TASKTYPE_XML_RECONCILE";
        } else if (name.equals(TASK_TYPE_SOURCE_ADAPTER)) {
            result = "UI_TASKTYPE_XML_SOURCE_ADAPTER";
        } else if (name.equals(TASK_TYPE_DEFERRED_TASK_SCANNER)) {
            result = "UI_TASKTYPE_XML_DEFERRED_TASK_SCANNER";
        } else if (name.equals(TASK_TYPE_IMPORT)) {
            result = "UI_TASKTYPE_XML_IMPORT";
        } else if (name.equals(TASK_TYPE_SYNCHRONIZER)) {
            result = "UI_TASKTYPE_XML_SYNCHRONIZER";                
        }

        return result;
    }

}
