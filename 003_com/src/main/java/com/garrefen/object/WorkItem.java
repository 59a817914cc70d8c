/*
 * Keeps the owner, process and activity names, a reference to the task, a completion flag, a
 * tracking id and a GenericObject of named variables for a persistent object. It fills the hooks
 * of PersistentObject: addSubclassAttributes and addSubclassElements write its fields to XML, and
 * parseSubclassAttributes and parseSubclassElements read them back. getAttributeValues answers
 * lookups for the attributes it adds to the summary and queryable lists, and hands any other name
 * to the parent. The variables object is created only when first needed.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A WorkItem is a manual step of a workflow case that waits for a person,
 * such as an approval. It names the process and activity it belongs to,
 * refers to the case, and carries the variables the owner reads and sets.
 * The owner completes the item; the case then takes up its variables.
 */
public class WorkItem extends PersistentObject {

    private static final String CLASS = "com.garrefen.object.WorkItem";

    /**
     * Shared by all instances; getAttributeValues logs its entry and its result through it.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //////////
    //
    // Constants
    //
    //////////

    public static final String EL_TASKREF = "TaskRef";
    public static final String EL_VARIABLES = "Variables";

    //////////
    //
    // Private vars
    //
    //////////

    String          _owner;
    String          _process;
    String          _activity;
    /** The workflow case (task instance) the item belongs to. */
    ObjectRef       _task;
    /**
     * Written as the COMPLETE attribute, and reported by getAttributeValues for both COMPLETE and
     * DIRTY lookups.
     */
    boolean         _complete;
    /**
     * Set here only from the TRACKINGID attribute when parsing; getAttributeValues is the only
     * member of this class that reads it.
     */
    String          _trackingId;
    /**
     * Null until setVariable is first called or a Variables element is parsed; while it is null,
     * getVariable returns null for any name.
     */
    GenericObject   _variables;

    //////////
    //
    // Constructors
    //
    //////////

    public WorkItem() {
        // Passes the WorkItem schema class to PersistentObject; getPrimaryObjectClass looks up the
        // same name.
        super(IDMSchema.getObjectClass("WorkItem"));
    }

    public WorkItem(Element e) throws GarrefenException {
        // Runs the no-arg constructor first, so the object class is set before the XML is parsed.
        this();
        parseXml(e);
    }

    public IDMObjectClass getPrimaryObjectClass() {
        return IDMSchema.getObjectClass("WorkItem");
    }

    public Type getType() {
        return Type.WORK_ITEM;
    }

    public void visit(Visitor v) throws GarrefenException {
        v.visitWorkItem(this);
    }

    //////////
    //
    // Getters and Setters
    //
    //////////

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String owner) {
        _owner = owner;
    }

    public String getProcessName() {
        return _process;
    }

    public void setProcessName(String name) {
        _process = name;
    }

    public String getActivityName() {
        return _activity;
    }

    public void setActivityName(String name) {
        _activity = name;
    }

    public ObjectRef getTaskRef() {
        return _task;
    }

    public void setTaskRef(ObjectRef ref) {
        _task = ref;
    }

    public boolean isComplete() {
        return _complete;
    }

    public void setComplete(boolean b) {
        _complete = b;
    }

    public GenericObject getVariables() {
        return _variables;
    }

    public Object getVariable(String name) {
        return (_variables != null) ? _variables.get(name) : null;
    }

    public void setVariable(String name, Object value) {
        // Creates the variables object lazily, so the first set on a fresh item allocates it.
        if (_variables == null) {
            _variables = new GenericObject();
        }
        _variables.put(name, value);
    }

    //////////
    //
    // Attributes
    //
    //////////

    public List listSummaryAttributes() {
        // Appends to the parent's list, so the parent's summary attributes come first; add is
        // called on the returned list, so it must be modifiable.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.OWNER);
        sattrs.add(Attribute.PROCESS);
        sattrs.add(Attribute.ACTIVITY);
        sattrs.add(Attribute.COMPLETE);
        sattrs.add(Attribute.TASK_NAME);
        return sattrs;
    }

    public List listQueryableAttributes() {
        // DIRTY is queryable here, and getAttributeValues answers it from the completion flag.
        List qattrs = super.listQueryableAttributes();
        qattrs.add(Attribute.OWNER);
        qattrs.add(Attribute.TASKID);
        qattrs.add(Attribute.DIRTY);
        qattrs.add(Attribute.TRACKINGID);
        return qattrs;
    }

    /**
     * A completed item is dirty: its case has yet to take up the result.
     */
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        WSAttribute wsa = null;

        // A null name yields null without asking the parent.
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);
            if (Attribute.OWNER.equals(attr)) {
                // Only a value whose length is above zero produces an attribute; otherwise wsa
                // stays null.
                if (Util.length(_owner) > 0)
                    wsa = new WSAttribute(Attribute.OWNER, _owner);
            }
            else if (Attribute.PROCESS.equals(attr)) {
                if (Util.length(_process) > 0)
                    wsa = new WSAttribute(Attribute.PROCESS, _process);
            }
            else if (Attribute.ACTIVITY.equals(attr)) {
                if (Util.length(_activity) > 0)
                    wsa = new WSAttribute(Attribute.ACTIVITY, _activity);
            }
            else if (Attribute.TASK_NAME.equals(attr)) {
                // Task name and task id both come from the task reference; with no reference,
                // neither attribute is produced.
                String taskName = (_task != null) ? _task.getName() : null;
                if (Util.length(taskName) > 0)
                    wsa = new WSAttribute(Attribute.TASK_NAME, taskName);
            }
            else if (Attribute.TASKID.equals(attr)) {
                String taskId = (_task != null) ? _task.getId() : null;
                if (Util.length(taskId) > 0)
                    wsa = new WSAttribute(Attribute.TASKID, taskId);
            }
            else if (Attribute.COMPLETE.equals(attr) || Attribute.DIRTY.equals(attr)) {
                // An incomplete item yields null rather than "false". The attribute is built with
                // whichever of COMPLETE or DIRTY was asked for; for example, a completed item
                // queried for DIRTY returns DIRTY=true.
                if (_complete)
                    wsa = new WSAttribute(attr, "true");
            }
            else if (Attribute.TRACKINGID.equals(attr)) {
                if (Util.length(_trackingId) > 0)
                    wsa = new WSAttribute(Attribute.TRACKINGID, _trackingId);
            }
            else {
                // Every other name, including one findAttribute does not know, falls back to the
                // parent.
                wsa = super.getAttributeValues(attrName);
            }
        }

        TRACE.exit2(METHOD, wsa);
        return wsa;
    }

    //////////
    //
    // XML Serialization
    //
    //////////

    protected void addSubclassAttributes(StringBuffer b) {
        // Scalar fields become attributes of the item's own element; _task and _variables go into
        // child elements instead.
        Attribute.addAttribute(b, Attribute.OWNER, _owner);
        Attribute.addAttribute(b, Attribute.PROCESS, _process);
        Attribute.addAttribute(b, Attribute.ACTIVITY, _activity);
        Attribute.addAttribute(b, Attribute.COMPLETE, _complete);
        Attribute.addAttribute(b, Attribute.TRACKINGID, _trackingId);
    }

    protected void addSubclassElements(StringBuffer b) {
        // The task reference is written at indent 2 under the TaskRef tag; parseSubclassElements
        // reads the first child element of TaskRef as the ObjectRef.
        if (_task != null)
            _task.toXml(b, 2, EL_TASKREF);

        // The variables are written under a Variables element whose single child is the serialized
        // GenericObject.
        if (_variables != null)
            XmlObjectFactory.toXml(b, 2, EL_VARIABLES, _variables);
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        _owner = Attribute.getAttribute(e, Attribute.OWNER);
        _process = Attribute.getAttribute(e, Attribute.PROCESS);
        _activity = Attribute.getAttribute(e, Attribute.ACTIVITY);
        // COMPLETE is read with the boolean reader, matching the boolean form written by
        // addSubclassAttributes.
        _complete = Attribute.getBooleanAttribute(e, Attribute.COMPLETE);
        _trackingId = Attribute.getAttribute(e, Attribute.TRACKINGID);
    }

    protected void parseSubclassElements(Element e) throws GarrefenException {
        // Walks only direct children and skips text and other non-element nodes.
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)node;
                String tag = child.getTagName();

                if (tag.equals(EL_TASKREF)) {
                    Element refel = XmlUtil.getChildElement(child);
                    // A TaskRef with no child element leaves _task unchanged.
                    if (refel != null)
                        _task = new ObjectRef(refel);
                }
                else if (tag.equals(EL_VARIABLES)) {
                    Object vars = XmlObjectFactory.create(XmlUtil.getChildElement(child));
                    // A plain Map is wrapped in a new GenericObject; any other result leaves
                    // _variables unchanged.
                    if (vars instanceof GenericObject)
                        _variables = (GenericObject)vars;
                    else if (vars instanceof Map)
                        _variables = new GenericObject((Map)vars);
                }
                else {
                    // Elements this class does not handle go to the parent's common-element
                    // parser.
                    parseCommonElement(child);
                }
            }
        }
    }
}
