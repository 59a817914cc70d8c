/*
 * Holds the per-run data for a task built on a task definition: a reference to the definition,
 * variables, subject, owner, group, form, hosts, result and display fields. It is filled by one of
 * four constructors (empty, from XML, from a TaskSchedule, or from a TaskDefinition) and then by
 * setters. The definition, group and form are kept as ObjectRefs and are only turned into objects
 * by resolve inside their getters. For persistence it hands XML attributes and child elements to
 * the base class and parses them back. It also reports the references found in its variables and
 * exposes query and summary attributes.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The TaskTemplate class wraps a TaskDefinition and provides additional data
 * for use in executing a task -- variables, owner, result, and so on.
 */
public class TaskTemplate extends PersistentObject implements XmlObject {

    //////////////////////////////////////////////////////////////////////
    //
    // Class data
    //
    //////////////////////////////////////////////////////////////////////

    public static final String code_id =
	"$Id: TaskTemplate.java,v 1.19 2008/11/05 21:58:49 builder Exp $";

    private static final String CLASS = "com.garrefen.object.TaskTemplate";
    private static final Trace TRACE =
        TraceManager.getTrace(CLASS);

    //////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    //////////////////////////////////////////////////////////////////////

    /** The TaskDefinition on which this task is based. */
    ObjectRef _definition;

    /* The type of task (Approval, Notification, Workflow, etc.) */ 
    String _taskType;
    /**
     * Not set by any constructor and not written to or read from XML here, so it only lives in
     * memory.
     */
    String _taskTypeDisplayName;

    /** Template of a user or any data object */
    GenericObject _variables;

    /** The originating TrackingId that create task template */
    String _trackingId;

    /**
     * Written as its own child element and read back from a child tagged GarrefenResult.
     */
    GarrefenResult _result;
    Subject _subject;
    String _owner;
    ObjectRef _group;
    String _taskName;
    String _taskDisplayName;
    String _description;
    /**
     * May be null; it is written as the mode attribute only when set.
     */
    TaskDefinition.ExecMode _mode;
    /**
     * Resolved on demand by getForm, which expects a Configuration whose extension is a Form.
     */
    ObjectRef _formRef;
    String _visibility;
	/**
	 * Written to XML only when non-empty; on parsing it is replaced by whatever list the Hosts
	 * element holds.
	 */
	List _hosts;

    /**
     * These names are shared by the add and parse methods below, so renaming one leaves previously
     * stored XML unreadable for that field.
     */
    private static final String ATT_TASKNAME = "taskName";
    private static final String ATT_TASKDISPLAYNAME = "taskDisplayName";
    private static final String ATT_OWNER = "owner";
    private static final String ATT_MODE = "mode";

    private static final String EL_DEFINITION = "TaskDefinitionRef";
    private static final String EL_TASKGROUP = "TaskGroup";    
    private static final String EL_VARIABLES = "Variables";
    private static final String EL_DESCRIPTION = "Description";    
    private static final String EL_SUBJECT = "SubjectRef"; 
    private static final String EL_FORMREF = "FormRef";
	private static final String EL_HOSTS = "Hosts";

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public TaskTemplate() {
        super((IDMObjectClass)null);
    }

    public TaskTemplate(Element e) throws GarrefenException {
        super((IDMObjectClass)null);
        parseXml(e);
    }

    /**
     * Starts from the schedule's own template if it has one, otherwise from the schedule's
     * definition reference, then lays each non-null schedule value on top. Example: a template
     * name "A" with a schedule name "B" gives "B", while a null schedule name keeps "A". A null
     * schedule leaves every field unset.
     */
    public TaskTemplate(TaskSchedule sched) throws GarrefenException {
        super((IDMObjectClass)null);

        if (sched != null) {

            // The definition is fetched before the template check but is only used in the
            // no-template branch, for auth type and subtype.
            TaskDefinition def = sched.getDefinition();
            TaskTemplate tmp = sched.getTemplate();

            if (tmp == null) {
                setDefinitionRef(sched.getDefinitionRef());
			    setAuthType(def.getAuthType());
			    setSubtype(def.getSubtype());
		    }
		    else {
			    // Copies the definition ref, auth type, group, name, description, subject and
			    // variables from the template. Its display name, task type, visibility, mode,
			    // owner, form and hosts are not copied.
			    setDefinitionRef(tmp.getDefinitionRef());
			    setAuthType(tmp.getAuthType());
			    setGroupRef(tmp.getGroupRef());
			    // Goes through setTaskName, so the template's name is truncated again.
			    setTaskName(tmp.getTaskName());
			    setDescription(tmp.getDescription());
			    setSubject(tmp.getSubject());
			    // Stores the template's own variables object, so merging schedule variables into
			    // it below also changes the template's variables.
			    setVariables(tmp.getVariables());
		    }

		    // Extract any values defined in the schedule
		    
		    if (sched.getGroupRef() != null)
			    setGroupRef(sched.getGroupRef());

		    if (sched.getTaskName() != null)
			    setTaskName(sched.getTaskName());

		    if (sched.getTaskDisplayName() != null)
			    setTaskDisplayName(sched.getTaskDisplayName());		    

		    if (sched.getDescription() != null)
			    setDescription(sched.getDescription());

		    if (sched.getSubject() != null)
			    setSubject(sched.getSubject());

		    // Schedule variables are merged into existing ones when there are any, and adopted as
		    // they are otherwise.
		    if (sched.getVariables() != null) {
			    GenericObject cur = getVariables();
			    if (cur == null)
				    setVariables(sched.getVariables());
			    else 
				    cur.assimilate(sched.getVariables());
		    }
	    }
    }

    /**
     * Copies description, auth type, subtype, task type, visibility and exec mode from the
     * definition, but keeps the definition itself only as a reference.
     */
    public TaskTemplate(TaskDefinition def) throws GarrefenException {
        super((IDMObjectClass)null);

        if (def != null) {
            setDefinition(def);
            setDescription(def.getDescription());
            setAuthType(def.getAuthType());
            setSubtype(def.getSubtype());
            setTaskType(def.getTaskType());
            setVisibility(def.getVisibility());
            setExecMode(def.getExecMode());
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////

    public void setDefinition(TaskDefinition def) {
	// Stores a new ObjectRef built from the definition rather than the object, so getDefinition
	// has to resolve it again.
	if (def == null)
	    _definition = null;
	else
	    _definition = new ObjectRef(def);
    }

    public void setDefinitionRef(ObjectRef ref) {
	_definition = ref;
    }

    public void setTaskType(String s) {
        _taskType = s;
    }

    public void setTaskTypeDisplayName(String s) {
        _taskTypeDisplayName = s;
    }

    public void setGroup(ObjectGroup g) {
        if (g == null)
            _group = null;
        else
            _group = new ObjectRef(g);
    }

    public void setGroupRef(ObjectRef ref) {
        _group = ref;
    }

    /**
     * Builds a reference from the name with the object-group type; no lookup happens here, so the
     * name is not checked.
     */
    public void setGroup(String name) {
        if (name == null)
            _group = null;
        else
            _group = new ObjectRef(Type.OBJECT_GROUP, name);
    }

    /**
     * The name is shortened by the utility against a limit of 128 on its UTF-8 encoded form. If
     * that throws InvalidArgument, the exception is only traced and the stored name becomes null,
     * so bad input clears any earlier name.
     */
    public void setTaskName(String s) {
        final String METHOD = "setTaskName(String)";
        TRACE.entry1(METHOD);
        String taskName = null;
        try {
            taskName = Util.truncateEncodedString(s, "UTF-8", 128);
        }
        catch (InvalidArgument ia) {
            TRACE.caught1(METHOD, ia);
        }
	    _taskName = taskName;
        TRACE.exit1(METHOD);
    }

    public void setTaskDisplayName(String s) {
	    _taskDisplayName = s;
    }    

    public void setVariables(GenericObject vars) {
	_variables = vars;
    }

    /**
     * With no current variables, the given object is stored as it is, even if null. With override,
     * the given values are merged into the current object. Without override, the current values
     * are merged into the given object, which then replaces the current one, so the caller's
     * object is changed and kept. A null argument with existing variables changes nothing.
     */
    public void assimilateVariables(GenericObject vars, 
				    boolean override)
	throws GarrefenException {
	if (_variables == null)
	    _variables = vars;
	else if (vars != null) {
	    if (override) {
		_variables.assimilate(vars.toMap(0));
	    }
	    else {
		vars.assimilate(_variables.toMap(2));
		_variables = vars;
	    }
	}
    }

    public void setResult(GarrefenResult res) {
        _result = res;
    }

    public void setSubject(Subject subject) {
        _subject = subject;
    }

    /**
     * Parses a subject from its string form; if the Subject constructor throws, the previous
     * subject stays in place.
     */
    public void setSubject(String s) throws GarrefenException {
        if (s == null)
            _subject = null;
        else
            _subject = new Subject(s);
    }
    
    public void setOwner(String owner) {
        _owner = owner;
    }        

    public void setDescription(String s) {
	    _description = s;
    }
    
    /**
     * Both setMode overloads only forward to setExecMode, so either name writes the same field.
     */
    public void setMode(TaskDefinition.ExecMode mode) {
	    setExecMode(mode);
    }

	public void setExecMode(TaskDefinition.ExecMode mode) {
		_mode = mode;
	}

    public void setMode(String s) {
	    setExecMode(s);
    }

	/**
	 * Null clears the mode; any other string is converted by ExecMode.fromString and its result is
	 * stored unchanged.
	 */
	public void setExecMode(String s) {
		if (s == null)
			_mode = null;
		else
			_mode = TaskDefinition.ExecMode.fromString(s);
	}

    public void setVisibility(String s) {
	    _visibility = s;
    }

    public TaskDefinition getDefinition() throws GarrefenException {
        // Each call resolves the stored reference again; nothing is cached here.
        return (TaskDefinition)resolve(_definition);
    }

    public ObjectRef getDefinitionRef() {
        return _definition;
    }

    public String getDefinitionName() {
        // Reads the name from the reference itself, so no lookup or resolve is needed.
        return (_definition != null ? _definition.getName() : null);
    }

    public String getTaskType() {
        return _taskType;
    }

    public String getTaskTypeDisplayName() {
        return _taskTypeDisplayName;
    }

    public ObjectGroup getGroup() throws GarrefenException {
        return (ObjectGroup)resolve(_group);
    }

    public ObjectRef getGroupRef() {
        return _group;
    }    

    public GenericObject getVariables() {
        return _variables;
    }

    public GarrefenResult getResult() {
        return _result;
    }    
      
    public Subject getSubject() {
        return _subject;
    }    
    
    public String getOwner() {
        return _owner;
    }            

    public String getTaskName() {
        return _taskName;
    }    
    
    public String getTaskDisplayName() {
        return _taskDisplayName;
    }    

    public String getDescription() {
        return _description;
    }    
    
    public TaskDefinition.ExecMode getMode() { 
	    return getExecMode();
    }
    
    public TaskDefinition.ExecMode getExecMode() { 
        return _mode;
    }

    public Object getVariable(String name) {
	// Returns null both when there are no variables and when the name is absent, so callers cannot
	// tell these cases apart.
	return (_variables == null ? null : _variables.get(name));
    }

    public void setVariable(String name, Object value) {
	// A null name is ignored; the variable set is created on first use, and a null value is passed
	// to put.
	if (name != null) {
	    if (_variables == null)
		_variables = new GenericObject();
	    _variables.put(name, value);
	}
    }

    public String getVisibility() {
	    return _visibility;
    }

    public ObjectRef getFormRef() {
	    return _formRef;
    }

    public void setFormRef(ObjectRef ref) {
	    _formRef = ref;
    }

    public Form getForm() throws GarrefenException {
        // Returns the Form only when the resolved object is a Configuration whose extension is a
        // Form; any other object yields null.
        Form form = null;
	    PersistentObject obj = resolve(_formRef);
        if (obj instanceof Configuration) {
            Object ext = ((Configuration)obj).getExtension();
            if (ext instanceof Form) {
                form = (Form)ext;            
            }
	    }
        return form;
    }
    
    public List getHosts() {
	    // The list is returned and stored by reference, so later changes by the caller show up in
	    // this template.
	    return _hosts;
    }

	public void setHosts(List l) {
		_hosts = l;
	}

    public void setTrackingId(String id) {
        _trackingId = id;
    }
    
    public String getTrackingId() {
        return _trackingId;
    }    

    //////////////////////////////////////////////////////////////////////
    //
    // Overrides
    //
    //////////////////////////////////////////////////////////////////////

    public Type getType() {
        return Type.TASK_TEMPLATE;
    }

    /**
     * Adds the definition and group refs to the base-class references, then scans the variables up
     * to three levels deep. At the top level it accepts an ObjectRef, a list of refs, or a
     * GenericObject. Inside that object it accepts attribute values that are refs or lists of
     * refs, and for nested GenericObjects only their "value" entry. Example: a list [refA, "x",
     * refB] contributes only refA, because each list scan stops at the first element that is not
     * an ObjectRef. The form ref and subject are not added.
     */
    public ArrayList getReferences() {

        ArrayList refs = super.getReferences();
        
        if (_definition != null)
            refs.add(_definition);

        if (_group != null)
            refs.add(_group);

        GenericObject go = getVariables();
        if (go != null) {
            Set keySet = go.keySet();
            Iterator it = keySet.iterator();
            while (it.hasNext()) {
                // Keys are cast to String, so a key of another type throws ClassCastException.
                String key = (String)it.next();
                // Looks each value up again by name through getVariable rather than taking it from
                // the iteration.
                Object o = getVariable(key);
                if (o == null)
                    continue;
                if (o instanceof ObjectRef) {
                    refs.add(o);
                }
                else if (o instanceof List) {
                    List l = (List)o;
                    for (int i = 0; i < l.size(); i++) {
                        Object lo = l.get(i);
                        if (!(lo instanceof ObjectRef))
                            break;
                        refs.add(lo);
                    }
                }
                else if (o instanceof GenericObject) {
                    GenericObject geo = (GenericObject)o;
                    Map attrs = geo.getAttributes();
                    Iterator it2 = attrs.entrySet().iterator();
                    if (it2 != null) {
                        while (it2.hasNext()) {
                            Map.Entry entry = (Map.Entry)it2.next();
                            Object val = entry.getValue();
                            if (val instanceof ObjectRef) {
                                refs.add(val);
                            }
                            else if (val instanceof List) {
                                List l = (List)val;
                                for (int i = 0; i < l.size(); i++) {
                                    Object lo = l.get(i);
                                    if (!(lo instanceof ObjectRef))
                                        break;
                                    refs.add(lo);
                                }
                            }
                            else if (val instanceof GenericObject) {
                                GenericObject geo2 = (GenericObject)val;
                                // At this depth only the "value" entry is examined; the nested
                                // object's other attributes are ignored.
                                Object val2 = geo2.get("value");
                                if (val2 == null)
                                    continue;
                                if (val2 instanceof ObjectRef) {
                                    refs.add(val2);
                                }
                                else if (val2 instanceof List) {
                                    List l2 = (List)val2;
                                    for (int i = 0; i < l2.size(); i++) {
                                        Object lo = l2.get(i);
                                        if (!(lo instanceof ObjectRef))
                                            break;
                                        refs.add(lo);
                                    }
                                }                                
                            }
                        }
                    }
                }
            }
        }
                
        return refs;
    }

    public void visit(Visitor v) throws GarrefenException {
        v.visitTaskTemplate(this) ;
    }

    public List listQueryableAttributes() {
        // Each attribute added here has its own branch in getAttributeValues, so adding one there
        // keeps query values available.
        List qattrs = super.listQueryableAttributes();
        qattrs.add(Attribute.DEFID);
        qattrs.add(Attribute.DEFNAME);
        qattrs.add(Attribute.DEFDISPLAYNAME);
        qattrs.add(Attribute.TASK_TYPE);
        return qattrs;
    }

    public List listSummaryAttributes() {
        // Description and visibility appear only in the summary list, not among the queryable
        // attributes.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.DEFNAME);
        sattrs.add(Attribute.DEFDISPLAYNAME);
        sattrs.add(Attribute.DESCRIPTION);        
        sattrs.add(Attribute.TASK_TYPE);
        sattrs.add(Attribute.VISIBILITY);
        return sattrs;
    }    

    /**
     * Answers for the template's own attributes and passes any other name to the base class.
     * Definition id, name and display name come from the stored reference, not the resolved
     * definition, and are returned only when non-empty. Description, task type and visibility are
     * returned when non-null. Example: asking for the description when none is set returns null
     * without consulting the base class; a null attrName also returns null.
     */
    protected WSAttribute getAttributeValues(String attrName) {

        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        WSAttribute wsa = null;

        if (attrName != null) {
            // If the lookup yields none of the attributes tested below, every equals check fails
            // and the name falls through to the base class.
            Attribute attr = Attribute.findAttribute(attrName); 
            if (Attribute.DEFID.equals(attr)) {
                ObjectRef defRef = getDefinitionRef();
                if (defRef != null) {
                    String defId = defRef.getId();
                    // Util.length is used so that an empty id, as well as a missing one, yields no
                    // attribute.
                    if (Util.length(defId) > 0) {
                        wsa = new WSAttribute(Attribute.DEFID, defId);
                    }
                }
            }
            else if (Attribute.DEFNAME.equals(attr)) {
                ObjectRef defRef = getDefinitionRef();
                if (defRef != null) {
                    String defName = defRef.getName();
                    if (Util.length(defName) > 0) {
                        wsa = new WSAttribute(Attribute.DEFNAME, defName);
                    }
                }
            }
            else if (Attribute.DEFDISPLAYNAME.equals(attr)) {
                ObjectRef defRef = getDefinitionRef();
                if (defRef != null) {
                    String defDisplayName = defRef.getDisplayName();
                    if (Util.length(defDisplayName) > 0) {
                        wsa = new WSAttribute(Attribute.DEFDISPLAYNAME, defDisplayName);
                    }
                }
            }
            else if (Attribute.DESCRIPTION.equals(attr)) {
                if (_description != null) {
                    wsa = new WSAttribute(Attribute.DESCRIPTION, _description);
                }                
            } 
            else if (Attribute.TASK_TYPE.equals(attr)) {
                if (_taskType != null) {
                    wsa = new WSAttribute(Attribute.TASK_TYPE, _taskType);
                }                
            }
            
            else if (Attribute.VISIBILITY.equals(attr)) {
                if (_visibility != null) {
                    wsa = new WSAttribute(Attribute.VISIBILITY, _visibility);
                }                
            }
            else {
                wsa = super.getAttributeValues(attrName);
            }
        }

        TRACE.exit2(METHOD, wsa);
        return wsa;
    }    

    //////////////////////////////////////////////////////////////////////
    //
    // XML methods
    //
    //////////////////////////////////////////////////////////////////////

    protected void addSubclassAttributes(StringBuffer b) {
	    // Owner, task name and display name use the local attribute names, while task type,
	    // visibility and tracking id use the shared Attribute names. Mode and tracking id are
	    // written only when set.
	    XmlUtil.addAttribute(b, ATT_OWNER, _owner);
	    XmlUtil.addAttribute(b, ATT_TASKNAME, _taskName);
	    XmlUtil.addAttribute(b, ATT_TASKDISPLAYNAME, _taskDisplayName);
        Attribute.addAttribute(b, Attribute.TASK_TYPE, _taskType);
        if (_mode != null)
            XmlUtil.addAttribute(b, ATT_MODE, _mode.toString());
        Attribute.addAttribute(b, Attribute.VISIBILITY, _visibility);
        if (_trackingId != null)
            Attribute.addAttribute(b, Attribute.TRACKINGID, _trackingId);
    }

    protected void addSubclassElements(StringBuffer b) {
	    // Element order here does not matter for reading back, because parseSubclassElements
	    // dispatches on tag name.
	    if (_definition != null)
	        _definition.toXml(b, 2, EL_DEFINITION);
	    if (_formRef != null)
	        _formRef.toXml(b, 2, EL_FORMREF);
        // Called even when the variables are null, so the null case is left to XmlObjectFactory.
        XmlObjectFactory.toXml(b, 2, EL_VARIABLES, _variables);
        if (_result != null)
            _result.toXml(b, 2);
        if (_subject != null) {
            // The subject is stored as its XML text inside a SubjectRef element and is rebuilt
            // from that text by the Subject constructor when parsed.
            String xml = _subject.toXml();
            XmlUtil.addElement(b, 2, EL_SUBJECT, xml);
        }        
        if (_group != null)
    		_group.toXml(b, 2, EL_TASKGROUP);
        if (_description != null)            
            XmlUtil.addElement(b, 2, EL_DESCRIPTION, _description);
        if (_hosts != null && _hosts.size() > 0) 
            XmlObjectFactory.toXml(b, 2, EL_HOSTS, _hosts);
    }

    protected void parseSubclassAttributes(Element e)
	    throws GarrefenException {
	    // Every attribute except mode is assigned unconditionally, so a missing attribute
	    // overwrites the field with whatever the getter returns for absence. A missing mode leaves
	    // the current value in place.
	    _owner = XmlUtil.getAttribute(e, ATT_OWNER);
	    _taskName = XmlUtil.getAttribute(e, ATT_TASKNAME);
	    _taskDisplayName = XmlUtil.getAttribute(e, ATT_TASKDISPLAYNAME);
        _taskType = Attribute.getAttribute(e, Attribute.TASK_TYPE);
        _visibility = Attribute.getAttribute(e, Attribute.VISIBILITY);
        _trackingId = Attribute.getAttribute(e, Attribute.TRACKINGID);
        String s = XmlUtil.getAttribute(e, ATT_MODE);
        if (s != null)
            _mode = TaskDefinition.ExecMode.fromString(s);
    }

    protected void parseSubclassElements(Element e)
	    throws GarrefenException {
	    // Walks the direct child elements and dispatches on tag name; any unrecognised tag is
	    // passed to parseCommonElement.
	    for (Element child = XmlUtil.getChildElement(e);
        child != null; 
        child = XmlUtil.getNextElement(child)) {

            String tag = child.getTagName();            
            
            if (tag.equals(EL_DEFINITION)) {
                _definition = ObjectRef.parseXmlWrapper(child);
            }                
          	else if (tag.equals(EL_FORMREF)) {
          		    _formRef = ObjectRef.parseXmlWrapper(child);
            }
            else if (tag.equals(EL_TASKGROUP)) {
                _group = ObjectRef.parseXmlWrapper(child);                    
            }
            else if (tag.equals(EL_DESCRIPTION)) {
                _description = XmlUtil.getContent(child);
            }
            else if (tag.equals("GarrefenResult"))
                _result = new GarrefenResult(child);
            else if (tag.equals(EL_VARIABLES)) {
                // The Variables element wraps a single child that XmlObjectFactory turns into an
                // object. A GenericObject is used directly and any other Map is wrapped, while any
                // other type leaves the variables unchanged.
                Element hashel = XmlUtil.getChildElement(child);
                Object vars = XmlObjectFactory.create(hashel);
                if (vars instanceof GenericObject) {
                    _variables = (GenericObject)vars;
                }
                else {
            	    if (vars instanceof Map) {
            		    _variables = new GenericObject((Map)vars);
            	    }
                }
            }
            else if (tag.equals(EL_SUBJECT)) {
                String s = XmlUtil.getContent(child);
                // The Subject constructor may throw here, which ends parsing of the remaining
                // children.
                _subject = new Subject(s);
            }
            else if (tag.equals(EL_HOSTS)) {
                Element hashel = XmlUtil.getChildElement(child);
                Object list = XmlObjectFactory.create(hashel);
                // The created object is cast to List, so a non-list value throws
                // ClassCastException, while a null result stores null.
                _hosts = (List)list;
            }         
            else {
                // Elements shared with other object types are handled by the common parser instead
                // of this class.
                parseCommonElement(child);
            }
        }
    }

}
