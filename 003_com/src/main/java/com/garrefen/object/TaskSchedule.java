package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A simple object that defines a task schedule. A task schedule periodically
 * runs tasks defined by the contained task definition or template.
 */
public class TaskSchedule
    extends PersistentObject
{
    public static final String code_id = "$Id: TaskSchedule.java,v 1.17 2008/11/05 21:58:49 builder Exp $";


    //--------------------------------------------------------------------------
    //
    // Inner Classes
    //
    //--------------------------------------------------------------------------

    public static class RepetitionUnit
    {
        public static final RepetitionUnit SECOND =
            new RepetitionUnit("second", "UI_TASKS_XML_SCHED_SECONDS");
        public static final RepetitionUnit MINUTE =
            new RepetitionUnit("minute", "UI_TASKS_XML_SCHED_MINUTES");
        public static final RepetitionUnit HOUR =
            new RepetitionUnit("hour", "UI_TASKS_XML_SCHED_HOURS");
        public static final RepetitionUnit DAY =
            new RepetitionUnit("day", "UI_TASKS_XML_SCHED_DAYS");
        public static final RepetitionUnit WEEK =
            new RepetitionUnit("week", "UI_TASKS_XML_SCHED_WEEKS");
        public static final RepetitionUnit MONTH =
            new RepetitionUnit("month", "UI_TASKS_XML_SCHED_MONTHS");

        public static final RepetitionUnit[] ITEMS = {
            SECOND,
            MINUTE,
            HOUR,
            DAY,
            WEEK,
            MONTH
        };

        private String _name;
        private String _displayName;

        private RepetitionUnit(String name, String displayName)
        {
            _name = name;
            _displayName = displayName;
        }

        public String toString()
        {
            return _name;
        }

        public String getDisplayName()
        {
            return _displayName;
        }

        /**
         * Matching is exact and case sensitive. Null or unknown names give null, not an error.
         */
        public static RepetitionUnit fromString(String name)
        {
            if (name == null)
                return null;

            if (name.equals("second"))
                return SECOND;
            if (name.equals("minute"))
                return MINUTE;
            if (name.equals("hour"))
                return HOUR;
            if (name.equals("day"))
                return DAY;
            if (name.equals("week"))
                return WEEK;
            if (name.equals("month"))
                return MONTH;

            return null;
        }
    }


    /**
     * Same pattern as RepetitionUnit. toString is the persisted form and fromString its inverse.
     */
    public static class ResultOption
    {
        public static final ResultOption WAIT = new ResultOption("wait");
        public static final ResultOption DELETE = new ResultOption("delete");
        public static final ResultOption RENAME = new ResultOption("rename");
        public static final ResultOption TERMINATE = new ResultOption("terminate");

        public static final ResultOption ITEMS[] = {
            WAIT, DELETE, RENAME, TERMINATE
        };

        private String _name;

        private ResultOption(String name)
        {
            _name = name;
        }

        public String toString()
        {
            return _name;
        }

        /**
         * Null or unknown names give null rather than a default option.
         */
        public static ResultOption fromString(String name)
        {
            if (name == null)
                return null;

            if (name.equals("wait"))
                return WAIT;
            if (name.equals("delete"))
                return DELETE;
            if (name.equals("rename"))
                return RENAME;
            if (name.equals("terminate"))
                return TERMINATE;

            return null;
        }
    }


    //--------------------------------------------------------------------------
    //
    // Class Variables
    //
    //--------------------------------------------------------------------------

    /**
     * Trace resources
     */
    private static final String CLASS = "com.garrefen.object.TaskSchedule";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Initial value of _hosts for every schedule that has not been given a host list.
     */
    public static final List ANY_HOST = new ArrayList();

    static {
        ANY_HOST.add("localhost");
    }

    //--------------------------------------------------------------------------
    //
    // Instance Variables
    //
    //--------------------------------------------------------------------------

    /** The reference to the background task. */
    ObjectRef _definition;
    
    ObjectRef _group;

    /** The name of the scheduled task and its displayable name */
    String _taskName;
    String _taskDisplayName;
    
    String _description;

    /** The initial variables passed to any tasks run from this schedule. */
    GenericObject _variables;

    /** The start date for the task. */
    Date _startDate;

    /** Optional time of the day to run the task. */
    Date _dailyStartTime;

    /** Units used for repetition. */
    RepetitionUnit _repetitionUnit;

    /** Number of units between repetitions. */
    int _repetitionCount;
    
    boolean _skipMissedTimes;

    /** Prevents two executions from running simultaneously. */
    boolean _singleton;
    
    boolean _disabled;

    /** The Subject under which to execute the task. */
    Subject _subject;

    /** The tracking id for the task schedule. */
    String _trackingId;

    /** Controls what to do with the result. */
    ResultOption _resultOption = ResultOption.DELETE;

    /** Number of times repetition has been executed. */
    int _executionCount;

    /** A list of hosts to limit the execution to */
    List _hosts = ANY_HOST;

    /** True if this schedule is really a daemon */
    boolean _daemon;

    /** The maximum number of instances that can be run concurrently. */
    int _maxInstances;
    
    /**
     * A reference to a rule that is invoked to get the date of the next
     * repetition of the task.
     */
    private ObjectRef _nextRepetitionRule;

    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String ATT_NAME = "taskName";
    public static final String ATT_DISPLAYNAME = "taskDisplayName";
    public static final String ATT_START = "start";
    public static final String ATT_TIME = "time";
    public static final String ATT_REPC = "repetitionCount";
    public static final String ATT_REPU = "repetitionUnit";
    public static final String ATT_SINGLETON = "singleton";
    public static final String ATT_DISABLED = "disabled";
    public static final String ATT_RESULTOP = "resultOption";
    public static final String ATT_COUNT = "executionCount";
    public static final String ATT_DAEMON = "daemon";
    public static final String ATT_MAX = "maxInstances";
    public static final String ATT_SKIPMISSEDTIMES = "skipMissedTimes";

    private static final String EL_DEFINITION = "TaskDefinitionRef";
    private static final String EL_GROUP = "ObjectGroupRef";
    private static final String EL_DESCRIPTION = "Description";
    private static final String EL_VARIABLES = "Variables";
    private static final String EL_SUBJECT = "SubjectRef";
    private static final String EL_HOSTS = "Hosts";
    private static final String EL_REPETITION_RULE = "NextRepetitionRule";
    
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    /**
     * Default constructor.
     */
    public TaskSchedule()
    {
        super((IDMObjectClass)null);
    }

    /**
     * Construct a TaskSchedule from XML.
     *
     * @param e Element with TaskSchedule XML.
     */
    public TaskSchedule(Element e)
        throws GarrefenException
    {
        super((IDMObjectClass)null);
        // parseXml is final, so this call from the constructor cannot reach a subclass override
        // before the subclass is initialized.
        parseXml(e);
    }

    //--------------------------------------------------------------------------
    //
    // PersistentObject Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Provides the list of initial instances of this object type that should
     * be installed into any new repository during initialization.
     *
     * @return The list of initial instances of this object type that should
     * be installed into any new repository during initialization.
     */
    public static InitialInstance[] getInitialInstances()
    {
        return createLastModItemList(new TaskSchedule());
    }

    /**
     * Provides the object type.
     *
     * @return The object type.
     */
    public Type getType()
    {
        return Type.TASK_SCHEDULE;
    }

    /**
     * Provides a list of references to other persistent objects for this
     * TaskSchedule.  The list includes the following reference(s) in addition
     * to the superclass references:
     *  - TaskDefinition or TaskTemplate (if it is not null)
     *  - ObjectGroup (if it is not null)
     *  - NextRepetitionRule (if it is not null)
     *
     * @return The list of references to other persistent objects for this
     * TaskSchedule.
     */
    public ArrayList getReferences()
    {
        ArrayList refs = super.getReferences();

        if (_definition != null)
            refs.add(_definition);

        if (_group != null)
            refs.add(_group);

        if (_nextRepetitionRule != null)
            refs.add(_nextRepetitionRule);

        return refs;
    }

    /**
     * Invokes the visitTaskSchedule method on the supplied visitor.
     */
    public void visit(Visitor v)
        throws GarrefenException
    {
        v.visitTaskSchedule(this);
    }

    //--------------------------------------------------------------------------
    //
    // Public Methods
    //
    //--------------------------------------------------------------------------

    public ObjectRef getDefinitionRef()
    {
        return _definition;
    }

    public void setDefinitionRef(ObjectRef ref)
    {
        _definition = ref;
    }

    /**
     * If this task schedule is configured with a task definition, find that
     * task definition and return it.  This will return null if a task template
     * is configured.
     *
     * @return A task instance contained by this schedule (can be null if a
     * template is configured or if it is currently deleted).
     */
    public TaskDefinition getDefinition()
        throws GarrefenException
    {
        TaskDefinition def = null;
        // getDefinition and getTemplate resolve the same reference, and the resolved type decides
        // which one is non-null. At most one of them returns an object.
        PersistentObject obj = resolve(_definition);
        if ((obj != null) && (obj instanceof TaskDefinition))
            def = (TaskDefinition)obj;

        return def;
    }

    /**
     * Set a unique id to be associated with this task schedule.  This tracking
     * id can be used to link the task schedule with an external resource.
     */
    public void setTrackingId(String id)
    {
        _trackingId = id;
    }

    /**
     * @return The tracking id associated with this task schedule, or null if
     * none is configured.
     */
    public String getTrackingId()
    {
        return _trackingId;
    }

    /**
     * If this task schedule is configured with a task template reference, find
     * the task template and return it.  This will return null if a task
     * definition is configured.
     *
     * @return A task template contained by this schedule (can be null if a
     * definition is configured or if it is currently deleted).
     */
    public TaskTemplate getTemplate()
        throws GarrefenException
    {
        TaskTemplate tmp = null;
        PersistentObject obj = resolve(_definition);
        if ((obj != null) && (obj instanceof TaskTemplate))
            tmp = (TaskTemplate)obj;

        return tmp;
    }

    /**
     * @return The TaskDefinition (either the instance or the definition
     * contained in the template) used by this schedule, or null if none exists.
     */
    public TaskDefinition getEffectiveDefinition()
        throws GarrefenException
    {
        // Try the task definition first
        TaskDefinition def = getDefinition();
        // Fall back to the template's definition only when the reference does not resolve to a
        // TaskDefinition.
        if (def == null)
        {
            TaskTemplate tt = getTemplate();
            if (tt != null)
                def = tt.getDefinition();
        }

        return def;
    }

    /**
     * Both overloads write the same field, so setting a template replaces a definition and the
     * reverse.
     */
    public void setDefinition(TaskDefinition def)
    {
        _definition = new ObjectRef(def);
    }

    public void setDefinition(TaskTemplate tmp)
    {
        _definition = new ObjectRef(tmp);
    }

    public ObjectRef getGroupRef()
    {
        return _group;
    }

    public void setGroupRef(ObjectRef ref)
    {
        _group = ref;
    }

    public ObjectGroup getGroup()
        throws GarrefenException
    {
        return (ObjectGroup)resolve(_group);
    }

    public void setGroup(ObjectGroup group)
    {
        // Passing null clears the group reference.
        _group = (group == null) ? null : new ObjectRef(group);
    }

    public String getTaskName()
    {
        return _taskName;
    }

    public void setTaskName(String s)
    {
        _taskName = s;
    }

    public String getTaskDisplayName() {
        return _taskDisplayName;
    }

    public void setTaskDisplayName(String s) {
        _taskDisplayName = s;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String d)
    {
        _description = d;
    }

    public GenericObject getVariables()
    {
        return _variables;
    }

    public Object getVariable(String name)
    {
        // Null-safe when no variables are set.
        return (_variables == null) ? null : _variables.get(name);
    }

    public void setVariables(GenericObject vars)
    {
        _variables = vars;
    }

    public Date getStartDate()
    {
        return _startDate;
    }

    public void setStartDate(Date d)
    {
        _startDate = d;
    }

    /**
     * The stored time is kept for non-repeating schedules and toXml still writes it. Only this
     * getter hides it.
     */
    public Date getDailyStartTime()
    {
        // The daily start time is only reported for repeating schedules.
        if (getRepetitionCount() > 0)
            return _dailyStartTime;
        else
            return null;
    }

    public void setDailyStartTime(Date d)
    {
        _dailyStartTime = d;
    }

    public RepetitionUnit getRepetitionUnit()
    {
        return _repetitionUnit;
    }

    public void setRepetitionUnit(RepetitionUnit r)
    {
        _repetitionUnit = r;
    }

    public int getRepetitionCount()
    {
        return _repetitionCount;
    }

    public void setRepetitionCount(int c)
    {
        _repetitionCount = c;
    }
    
    /**
     * The flag only counts for repeating schedules. With a count of 0 or no unit this returns
     * false whatever was set.
     */
    public boolean doSkipMissedTimes() {
        return _skipMissedTimes
            && (_repetitionCount > 0)
            && (_repetitionUnit != null);
    }
    
    public void setSkipMissedTimes(boolean b) {
        _skipMissedTimes = b;
    }

    public Subject getSubject()
    {
        return _subject;
    }

    public void setSubject(Subject s)
    {
        _subject = s;
    }

    public boolean isSingleton()
    {
        return _singleton;
    }

    public void setSingleton(boolean b)
    {
        _singleton = b;
    }
    
    public boolean isDisabled() {
        return _disabled;
    }
    
    /**
     * Specifies whether or not this taskschedule is disabled.
     * @param   d       true, if this taskschedule is disabled; false, otherwise
     */
    public void setDisabled(boolean d) {
        _disabled = d;
    }

    public ResultOption getResultOption()
    {
        return _resultOption;
    }

    public void setResultOption(ResultOption o)
    {
        // A null option becomes DELETE, so this setter never stores null.
        if (o == null)
            o = ResultOption.DELETE;
        _resultOption = o;
    }

    public int getExecutionCount()
    {
        return _executionCount;
    }

    public void setExecutionCount(int c)
    {
        _executionCount = c;
    }

    /**
     * Sets the result of this task.  The result is not kept.
     */
    public void setResult(GarrefenResult res)
    {
    }

    /**
     * Gets the result of this task.  Always null.
     */
    public GarrefenResult getResult()
    {
        return null;
    }

    /**
     * Set the list of hosts to limit this TaskSchedule to.
     */
    public void setHosts(List hosts)
    {
        _hosts = hosts;
    }

    /**
     * @return This list of hosts that this TaskSchedule is limited to
     */
    public List getHosts()
    {
        return _hosts;
    }

    /**
     * @return True if this task schedule is really a daemon
     */
    public boolean isDaemon()
    {
        return _daemon;
    }

    /**
     * Specify whether this task schedule is really a daemon.
     */
    public void setDaemon(boolean b)
    {
        _daemon = b;
    }

    /**
     * @return The maximum number of copies of this task that can be run
     * concurrently.
     */
    public int getMaxInstances() {
        return _maxInstances;
    }

    /**
     * Set the maximum number of copies of this task that can be run
     * concurrently.
     */
    public void setMaxInstances(int i) {
        _maxInstances = i;
    }

    /**
     * @return The list of summary attributes (see the superclass method for
     * more details).
     */
    public List listSummaryAttributes()
    {
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.DATE);
        return sattrs;
    }

    /**
     * @return The list of queryable attributes (see the superclass method for
     * more details).
     */
    public List listQueryableAttributes()
    {
        // Every attribute added here has its own branch in getAttributeValues, so the two lists
        // must change together.
        List qattrs = super.listQueryableAttributes();
        qattrs.add(Attribute.DATE);
        qattrs.add(Attribute.DAEMON);
        qattrs.add(Attribute.DEFID);
        qattrs.add(Attribute.DISABLED);
        qattrs.add(Attribute.HOSTNAME);
        qattrs.add(Attribute.RULE_ID);
        qattrs.add(Attribute.TRACKINGID);
        return qattrs;
    }

    /**
     * Gets the specified attribute's values.
     *
     * @param  attrName  Name of requested attribute
     * @return Attribute value(s), if found; null, otherwise
     */
    protected WSAttribute getAttributeValues(String attrName) {

        final String METHOD = "getAttributeValues(String)";

        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;
        // A null name returns null without consulting the superclass.
        if (attrName != null) {

            Attribute attr = Attribute.findAttribute(attrName);

            if (Attribute.DATE.equals(attr)) {

                if (_startDate != null) {
                    // The date is exposed as a canonical date string, and absent when no start
                    // date is set.
                    String datestr = Util.getCanonicalDateString(_startDate);
                    wsa = new WSAttribute(Attribute.DATE, datestr);
                }
            }
            else

            if (Attribute.DAEMON.equals(attr)) {
                // Boolean flags are exposed as the strings "true" and "false".
                wsa = new WSAttribute(Attribute.DAEMON,
                                      (_daemon) ? "true" : "false");
            }
            else

            if (Attribute.DEFID.equals(attr)) {

                if (_definition != null) {
                    String defID = _definition.getId();
                    // A reference without an id gives no attribute rather than an empty one.
                    if (Util.length(defID) > 0) {
                        wsa = new WSAttribute(Attribute.DEFID, defID);
                    }
                }
            }
            else

            if (Attribute.DISABLED.equals(attr)) {
                wsa = new WSAttribute(Attribute.DISABLED,
                                      (_disabled) ? "true" : "false");
            }
            else

            if (Attribute.HOSTNAME.equals(attr)) {

                // An empty host list gives null, not an attribute with no values.
                int numHosts = Util.size(_hosts);
                for (int i = 0; i < numHosts; i++) {
                    if (wsa == null)
                        wsa = new WSAttribute(Attribute.HOSTNAME);
                    wsa.add(_hosts.get(i));
                }
            }
            else

            if (Attribute.RULE_ID.equals(attr)) {

                if (_nextRepetitionRule != null) {
                    String ruleID = _nextRepetitionRule.getId();
                    if (Util.length(ruleID) > 0) {
                        wsa = new WSAttribute(Attribute.RULE_ID, ruleID);
                    }
                }
            }
            else

            if (Attribute.TRACKINGID.equals(attr)) {

                if (_trackingId != null) {
                    wsa = new WSAttribute(Attribute.TRACKINGID, _trackingId);
                }
            }
            else {
                // Any attribute not handled above is left to the superclass.
                wsa = super.getAttributeValues(attrName);
            }
        }

        TRACE.exit2(METHOD, wsa);

        return wsa;
    }

    /**
     * Given a date, calculate the next repetition of this task from that date,
     * based on this task schedule's repetition unit and count.
     */
    public Date addOneRepetition(Date startDate)
    {
        // A null unit matches no branch below, and a count of 0 adds nothing. In both cases the
        // result is the same instant as startDate. startDate must not be null, because
        // Calendar.setTime rejects null.
        RepetitionUnit unit = getRepetitionUnit();
        int count = getRepetitionCount();
        int dayOfYear, year;

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Captured before the add, so the result can be compared against the original day and
        // year.
        dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        year = cal.get(Calendar.YEAR);

        if (unit == RepetitionUnit.SECOND)
            cal.add(Calendar.SECOND, count);
        else if (unit == RepetitionUnit.MINUTE)
            cal.add(Calendar.MINUTE, count);
        else if (unit == RepetitionUnit.HOUR)
            cal.add(Calendar.HOUR, count);
        else if (unit == RepetitionUnit.DAY)
            cal.add(Calendar.DAY_OF_MONTH, count);
        else if (unit == RepetitionUnit.WEEK)
            cal.add(Calendar.WEEK_OF_YEAR, count);
        else if (unit == RepetitionUnit.MONTH)
            cal.add(Calendar.MONTH, count);

        // When this adds anything, it keeps the time-of-day of startDate. DAY with count 2 from
        // Mar 30 10:00 gives Apr 1 10:00 in the default time zone, even across a daylight saving
        // change. MONTH clamps to the last valid day: Jan 31 plus 1 month gives Feb 28, or Feb 29
        // in a leap year.
        if ((_dailyStartTime != null)
            && ((cal.get(Calendar.DAY_OF_YEAR) != dayOfYear)
                || (cal.get(Calendar.YEAR) != year)))
        {
            Calendar src = Calendar.getInstance();
            src.setTime(_dailyStartTime);

            cal.set(Calendar.HOUR_OF_DAY, src.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, src.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, src.get(Calendar.SECOND));
        }

        return cal.getTime();
    }

    protected void setToStartTime(Date d)
    {
        // Without a daily start time the date is left untouched.
        if (_dailyStartTime != null)
        {
            // The Date passed in is changed in place; callers rely on this instead of a return
            // value. Only hour, minute and second are copied, so the date and milliseconds of d
            // stay. Example: d = 14:15:42.500 with daily time 03:00:00 gives the same day at
            // 03:00:00.500.
            Calendar target = Calendar.getInstance();
            target.setTime(d);

            Calendar src = Calendar.getInstance();
            src.setTime(_dailyStartTime);

            target.set(Calendar.HOUR_OF_DAY, src.get(Calendar.HOUR_OF_DAY));
            target.set(Calendar.MINUTE, src.get(Calendar.MINUTE));
            target.set(Calendar.SECOND, src.get(Calendar.SECOND));

            d.setTime(target.getTime().getTime());
        }
    }

    public Date getNextRepetitionDate()
    {
        final String METHOD = "TaskSchedule.getNextRepetitionDate";

        Date now = new Date();

        // Initial next date is one repetition from the start date.
        Date next = addOneRepetition(getStartDate());
        
        // If the next repetition time is in the past, find the nearest
        // one in the future.
        if (next.before(now)) {
            
            // When a task has a repetition count, we cannot just do
            // now + repeatCount because there may be a daylight savings
            // time adjustment or something similar.  So instead we
            // incrementally add one repetition at a time until we get
            // one in the future.
            //
            // Otherwise we just do a single one-repetition from now.
            if (_repetitionCount > 0 && _repetitionUnit != null) {
                if (_dailyStartTime != null)
                {
                    // A repeating schedule with a daily time restarts from today at that time
                    // instead of stepping from the original start date. Example: daily time 03:00,
                    // 1 DAY, now 14:00. Next becomes today 03:00, which is still in the past, so
                    // the loop below steps once to tomorrow 03:00.
                    next.setTime(now.getTime());
                    setToStartTime(next);
                }
                
                do {
                    next = addOneRepetition(next);
                } while (next.before(now));
            }
            else {
                // For a count of 0 or no unit this adds nothing, so a non-repeating schedule whose time has
                // passed gets the current time as its next date.
                next = addOneRepetition(now);
            }
        }

        ObjectRef ruleRef = getNextRepetitionRuleRef();
        if (ruleRef != null) {
            // Keep the computed date so it can be used when the rule gives nothing usable.
            Date calculatedNext = next;
            try {
                // The rule may only move the date into the future. A null, non-Date or past result
                // falls back to the computed date.
                next = invokeNextRepetitionRule(ruleRef, next);

                // If the custom rule gives no time or a past time, 
                // use the calculated next time.
                if (next == null || next.before(now)) {
                    next = calculatedNext;
                }

            } catch (GarrefenException e) {
                TRACE.caught1(METHOD, e);
                next = calculatedNext;
            }
            if (next != null) {
                return next;
            }
        }

        if (_trace) {
            println("Next execution time for " + getName() + " is " + Util.dateToString(next));
        }

        return next;
    }

    /**
     * Returns null when there is no object cache or when the rule returns something other than a
     * Date. It throws only when a cache exists but no rule matches the reference's name or id. The
     * rule receives "startDate" and "calculatedNextDate" as its arguments.
     */
    private Date invokeNextRepetitionRule(ObjectRef ruleRef, Date next) throws GarrefenException {
        ObjectCache c = getCache();
        if (c != null) {
            Rule rule = Rule.findRule(c, ruleRef.getNameOrId());
            if (rule != null) {
                Map args = new HashMap();
                args.put("startDate", getStartDate());
                args.put("calculatedNextDate", next);

                Object value = rule.eval(args);
                if (value instanceof Date) {
                    return (Date) value;
                }

            } else {
                throw new GarrefenException("Unresolved rule: " + ruleRef.getName());
            }
        }
        return null;
    }
    
    public ObjectRef getNextRepetitionRuleRef() {
        return _nextRepetitionRule;
    }

    public void setNextRepetitionRuleRef(ObjectRef nextRepetitionRule) {
        _nextRepetitionRule = nextRepetitionRule;
                
    }
    
    /**
     * A null rule leaves any existing reference in place. To clear it, pass null to
     * setNextRepetitionRuleRef.
     */
    public void setNextRepetitionRule(Rule rule) {
        if (rule != null) {
            setNextRepetitionRuleRef(new ObjectRef(rule));
        }
    }

    public Rule getNextRepetitionRule() throws GarrefenException {
        Rule rule = null;
        PersistentObject obj = resolve(_nextRepetitionRule);
        if ((obj != null) && (obj instanceof Rule))
            rule = (Rule)obj;

        return rule;
    }

    //--------------------------------------------------------------------------
    //
    // XmlObject Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Generate the XML representation of the specified persistent object into
     * the supplied string buffer.  The contents added to the buffer conform to
     * the XML DTD for TaskSchedule, TaskDefinitionRef, Description, and
     * Variables.  This method just adds the appropriate objects to the buffer
     * and does not close (e.g. "&lt;/Garrefen&gt;") the buffer.
     *
     * @param b  The non-null string buffer to add the object XML to.
     */
    public void toXml(StringBuffer b)
    {
        final String METHOD = "toXml";
        TRACE.entry1(METHOD);
        TRACE.variable3(METHOD, "this=", this);

        // Remembered so the trace below prints only what this call appended.
        int bufLen = b.length();

        addStartTag(b, false);

        // Add the attributes.
        XmlUtil.addAttribute(b, ATT_NAME, _taskName);
        XmlUtil.addAttribute(b, ATT_DISPLAYNAME, _taskDisplayName);
        XmlUtil.addAttribute(b, ATT_START, _startDate);
        XmlUtil.addAttribute(b, ATT_TIME, _dailyStartTime);
        XmlUtil.addAttribute(b, ATT_COUNT, _executionCount);
        XmlUtil.addAttribute(b, ATT_REPC, _repetitionCount);

        // A null unit is omitted here, and parseXml maps the missing attribute back to null
        // through fromString.
        if (_repetitionUnit != null)
            XmlUtil.addAttribute(b, ATT_REPU, _repetitionUnit.toString());

        XmlUtil.addAttribute(b, ATT_RESULTOP, _resultOption.toString());
        XmlUtil.addAttribute(b, ATT_SINGLETON, _singleton);
        XmlUtil.addAttribute(b, ATT_DAEMON, _daemon);
        XmlUtil.addAttribute(b, ATT_MAX, _maxInstances);
        // Written with the literal name, while parseXml reads it through ATT_DISABLED. The two
        // strings must stay equal or the flag will not round-trip.
        XmlUtil.addAttribute(b, "disabled", _disabled);
        XmlUtil.addAttribute(b, ATT_SKIPMISSEDTIMES, _skipMissedTimes);

        // Written through Attribute rather than XmlUtil. parseXml reads it back with the matching
        // Attribute.getAttribute.
        if (_trackingId != null)
            Attribute.addAttribute(b, Attribute.TRACKINGID, _trackingId);

        // The start tag stays open until this point, so every XML attribute must be added above
        // this line. Child elements go below it.
        b.append(">\n");

        // Add the references.
        if (_definition != null)
            _definition.toXml(b, 2, EL_DEFINITION);

        if (_group != null)
            _group.toXml(b, 2, EL_GROUP);
        
        if (_description != null)
            XmlUtil.addElement(b, 2, EL_DESCRIPTION, _description);

        // Add the variables.
        XmlObjectFactory.toXml(b, 2, EL_VARIABLES, _variables);

        // The subject is stored as its own XML string inside SubjectRef. parseXml hands that text
        // back to the Subject constructor.
        if (_subject != null)
        {
            // Convert the subject to a string.
            String xml = _subject.toXml();

            // Add the whole thing as an element.
            XmlUtil.addElement(b, 2, EL_SUBJECT, xml);
        }

        TRACE.variable3(METHOD, "_hosts=", _hosts);
        // A null or empty host list writes no Hosts element. On parse the field then keeps its
        // initial ANY_HOST value, so an empty list comes back as the single-entry "localhost"
        // list.
        if (_hosts != null &&
            (_hosts.size() > 0))
        {
            int bufLen2 = b.length();

            // Add the hosts.
            XmlObjectFactory.toXml(b, 2, EL_HOSTS, _hosts);

            if (TRACE.level3(METHOD))
                TRACE.info(0, METHOD, "wrote _hosts xml=" + b.substring(bufLen2));
        }

        if (_nextRepetitionRule != null) {
            _nextRepetitionRule.toXml(b, 2, EL_REPETITION_RULE);
        }

        // Common elements must come after this class's own children and before the end tag.
        addCommonElements(b);

        addEndTag(b);

        if (TRACE.level4(METHOD))
            TRACE.info(0, METHOD, "added xml=" + b.substring(bufLen));

        TRACE.exit1(METHOD);
    }

    /**
     * Parses the contents of the XML Element into the supplied
     * PersistentObject.  The Element must conform to the XML DTD for this
     * object.
     *
     * @param e  The element to parse.
     */
    protected final void parseXml(Element e)
        throws GarrefenException
    {
        final String METHOD = "parseXml";
        TRACE.entryMsg2(METHOD, "e={0}", e);

        // A null element leaves every field at its constructor default.
        if (e != null)
        {
            String s;
            Element hashel;

            // Get the persistent attributes.
            parsePersistentAttributes(e);

            // Get the attributes.
            _taskName = XmlUtil.getAttribute(e, ATT_NAME);
            _taskDisplayName = XmlUtil.getAttribute(e, ATT_DISPLAYNAME);
            _startDate = XmlUtil.getDateAttribute(e, ATT_START);
            _dailyStartTime = XmlUtil.getDateAttribute(e, ATT_TIME);
            _executionCount = XmlUtil.getIntAttribute(e, ATT_COUNT);
            _repetitionCount = XmlUtil.getIntAttribute(e, ATT_REPC);
            _trackingId = Attribute.getAttribute(e, Attribute.TRACKINGID);

            s = XmlUtil.getAttribute(e, ATT_REPU);
            _repetitionUnit = RepetitionUnit.fromString(s);

            _skipMissedTimes = XmlUtil.getBooleanAttribute(e, ATT_SKIPMISSEDTIMES);
            
            s = XmlUtil.getAttribute(e, ATT_RESULTOP);
            _resultOption = ResultOption.fromString(s);
            if (_resultOption == null)
                _resultOption = ResultOption.DELETE;

            _singleton = XmlUtil.getBooleanAttribute(e, ATT_SINGLETON);
            _disabled = XmlUtil.getBooleanAttribute(e, ATT_DISABLED);

            _daemon = XmlUtil.getBooleanAttribute(e, ATT_DAEMON);
            _maxInstances = XmlUtil.getIntAttribute(e, ATT_MAX);

            if (TRACE.level3(METHOD))
            {
                TRACE.variable(0, METHOD, "_taskName=", _taskName);
                TRACE.variable(0, METHOD, "_daemon=", _daemon);
                TRACE.variable(0, METHOD, "_disabled=", _disabled);
            }

            Node node = e.getFirstChild();

            // Walk through the child elements.
            for ( ; node != null; node = node.getNextSibling())
            {
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element child = (Element)node;
                    String tag = child.getTagName();

                    // Handle any child elements.
                    if (tag.equals(EL_DEFINITION))
                    {
                        Element refel = XmlUtil.getChildElement(child);
                        // A ref element with no child element leaves the current reference
                        // unchanged.
                        if (refel != null)
                            _definition = new ObjectRef(refel);
                    }
                    else if (tag.equals(EL_GROUP))
                    {
                        Element refel = XmlUtil.getChildElement(child);
                        if (refel != null)
                            _group = new ObjectRef(refel);
                    } else if (tag.equals(EL_DESCRIPTION))
                    {
                        _description = XmlUtil.getContent(child);
                    }
                    else if (tag.equals(EL_VARIABLES))
                    {
                        hashel = XmlUtil.getChildElement(child);
                        Object vars = XmlObjectFactory.create(hashel);

                        // A GenericObject is kept as is and a plain Map is wrapped. Any other
                        // result leaves _variables unchanged.
                        if (vars instanceof GenericObject) {
                            _variables = (GenericObject)vars;
                        }
                        else if (vars instanceof Map) {
                        	_variables = new GenericObject((Map)vars);
                        }
                    }
                    else if (tag.equals(EL_SUBJECT))
                    {
                        // Get the subject from contents of this element.
                        String substr = XmlUtil.getContent(child);
                        _subject = new Subject(substr);
                    }
                    else if (tag.equals(EL_HOSTS))
                    {
                        // Get the hosts from contents of this element.
                        hashel = XmlUtil.getChildElement(child);
                        Object list = XmlObjectFactory.create(hashel);
                        // The Hosts content must produce a List; anything else fails this cast
                        // with a ClassCastException.
                        _hosts = (List)list;

                        if (TRACE.level3(METHOD))
                        {
                            TRACE.variable(0, METHOD, "hashel=", hashel);
                            TRACE.variable(0, METHOD, "list=", list);
                            TRACE.variable(0, METHOD, "_hosts=", _hosts);
                        }
                    }
                    else if (tag.equals(EL_REPETITION_RULE)) {
                        Element refel = XmlUtil.getChildElement(child);
                        if (refel != null) {
                            _nextRepetitionRule = new ObjectRef(refel);
                        }
                    }
                    else
                    {
                        parseCommonElement(child);
                    }
                }
            }
        }

        TRACE.exit2(METHOD);
    }

}
