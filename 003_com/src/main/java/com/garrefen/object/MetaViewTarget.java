package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Identifies one target for a single value. May also specify the
 * condition that must be met before the value is mastered on
 * this target, and whether the attribute is applied globally.
 * 
 */
public class MetaViewTarget
    extends AbstractXmlObject
{
    public static final String code_id = "$Id: MetaViewTarget.java,v 1.11 2009/03/06 20:02:12 developer Exp $";
 
    /**
     * Event type names are held in eventTypes and written as one comma-separated attribute.
     */
    public static final String CREATE = "create";
    
    public static final String UPDATE = "update";
    
    public static final String[] EVENT_TYPES = { CREATE, UPDATE };
    
    private ObjectRef target;
    
    private ObjectRef condition;
    
    private boolean global;
    
    private String targetAttributeName;
    
    /**
     * Null until setFlowsOnEventType is first called or the XML supplies eventTypes. Null means
     * the target flows on no event.
     */
    private List eventTypes;

    public static final String ELEMENT = "MetaViewTarget";

    public static final String ATT_GLOBAL = "global";

    public static final String ATT_TARGET_ATTRIBUTE_NAME = "targetAttributeName";
    
    public static final String ATT_EVENT_TYPES = "eventTypes";
    
    public static final String EL_TARGET_RESOURCE = "TargetResource";
    
    public static final String EL_CONDITION = "TargetCondition";

    /**
     * An attribute name is required. A null target ref marks the local IDM user target, as
     * fillInIDMUserTarget uses it.
     */
    public MetaViewTarget(ObjectRef tgt, String name, ObjectRef cond, boolean glbl)
    {
        if (null == name) {
            throw new IllegalArgumentException("Target attribute name cannot be null");
        }
        target = tgt;
        condition = cond;
        global = glbl;
        targetAttributeName = name;
    }
   
    /**
     * Unlike the other constructor, this one does not require a target attribute name.
     */
    public MetaViewTarget(Element e)
        throws GarrefenException
    {
        parseXml(e);
    }
    
    /**
     * Target ref first, then condition, with null ones skipped.
     */
    public List getReferences()
    {
        List refs = new ArrayList();
        if (null != target) {
            refs.add(target);
        }
        if (null != condition) {
            refs.add(condition);
        }
        return refs;
    }
    
    public ObjectRef getTargetRef()
    {
        return target;
    }
    
    public void setTargetRef(ObjectRef ref)
    {
        target = ref;
    }
    
    public ObjectRef getConditionRef()
    {
        return condition;
    }
    
    public void setConditionRef(ObjectRef cond)
    {
        condition = cond;
    }
    
    public boolean isGlobal()
    {
        return global;
    }
    
    public void setGlobal(boolean glbl)
    {
        global = glbl;
    }
    
    public String getTargetAttributeName()
    {
        return targetAttributeName;
    }
    
    public void setTargetAttributeName(String name)
    {
        targetAttributeName = name;
    }
    
    /**
     * @param event The event type to check.
     * @return True if events are routed to this target for the specified 
     *    event type, false if not.
     */
    public boolean flowsOnEventType(String event)
    {
        // Plain membership test. The event is not checked against EVENT_TYPES.
        return (null != eventTypes) && eventTypes.contains(event);
    }
    
    /**
     * 
     * @param event The event type to set.
     * @param flow The flow indicator.
     */
    public void setFlowsOnEventType(String event, boolean flow)
    {
        // Adding never creates a duplicate. Removing the last event leaves an empty list rather
        // than null.
        if (null == eventTypes) {
            eventTypes = new ArrayList();
        }
        if (flow) {
            if (!eventTypes.contains(event)) {        
                eventTypes.add(event);
            }
        }
        else{
            eventTypes.remove(event);
        }
    }
    
    //
    // Object methods
    //

    @Override
    public boolean equals(Object obj)
    {
        if ((null == obj) || !(obj instanceof MetaViewTarget)) {
            return false;
        }
        MetaViewTarget trgt = (MetaViewTarget)obj;
        if (!Util.equals(target, trgt.target)) {
            return false;
        }
        if (!Util.equals(condition, trgt.condition)) {
            return false;
        }
        if (global != trgt.global) {
            return false;
        }
        if (((null == targetAttributeName) && (null != trgt.targetAttributeName)) ||
            ((null != targetAttributeName) && !targetAttributeName.equals(trgt.targetAttributeName))) {
            return false;
        }
        // Null and empty lists differ here, and order matters. For example, create,update does not
        // equal update,create.
        if (((null == eventTypes) && (null != trgt.eventTypes)) ||
            ((null != eventTypes) && !eventTypes.equals(trgt.eventTypes))) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode()
    {
        return ((null != target) ? target.hashCode() : 0) ^
               ((null != condition) ? condition.hashCode() : 0) ^
               ((global) ? 1 : 0) ^
               ((null != targetAttributeName) ? targetAttributeName.hashCode() : 0) ^
               ((null != eventTypes) ? eventTypes.hashCode() : 0); 
    }
    
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        if (null != target) {
            buf.append(target.toString());
        }
        if (global) {
            // TODO: externalize?
            buf.append("global");
        }
        if (null != targetAttributeName) {
            // A dot appears only when something precedes the name. A global target named email
            // prints as global.email, and a local one as email.
            if ((null != target) || global) {
                buf.append('.');
            }
            buf.append(targetAttributeName);
        }
        return buf.toString();
    }
    
    //
    // AbstractXmlObject methods
    //

    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Outputs this object in a standard XML format suitable for
     * serialization.
     * 
     * @param xml A StringBuffer in which to append the XML string.
     * @param indent The indentation level of this object to allow the output
     *        of well-formed output.
     */
    @Override
    public void toXml(StringBuffer xml, int indent)
    {
        XmlUtil.addOpenStartTag(xml, indent, getElementName());
        XmlUtil.addAttribute(xml, ATT_GLOBAL, global);
        // An empty list writes no attribute, so after parsing it comes back as null.
        if ((null != eventTypes) && !eventTypes.isEmpty()) {
            XmlUtil.addAttribute(xml, ATT_EVENT_TYPES, Util.encodeCommaString(eventTypes));
        }
        XmlUtil.addAttribute(xml, ATT_TARGET_ATTRIBUTE_NAME, targetAttributeName);
        xml.append(">\n");
        
        if (null != target) {
            target.toXml(xml, indent + 2, EL_TARGET_RESOURCE);
        }
        if (null != condition) {
            condition.toXml(xml, indent + 2, EL_CONDITION);
        }
        XmlUtil.addEndTag(xml, indent, getElementName());
    }

    /**
     * Reads in an MetaViewTarget XML element and sets the object's fields based
     * on the attributes.
     * 
     * @param e The MetaViewTarget XML element.
     * 
     * @throws GarrefenException
     */
    void parseXml(Element e)
        throws GarrefenException
    {
        if (null != e) {
            // These values come from the outer element. Legacy attributes on a TargetResource
            // child can override them below.
            global = XmlUtil.getBooleanAttribute(e, ATT_GLOBAL);
            String events = XmlUtil.getAttribute(e, ATT_EVENT_TYPES);
            if (null != events) {
                eventTypes = Util.decodeCommaString(events);
            }
            targetAttributeName = XmlUtil.getAttribute(e, ATT_TARGET_ATTRIBUTE_NAME);
            
            for (Element child = XmlUtil.getChildElement(e); (null != child);
                 child = XmlUtil.getNextElement(child)) {
                String name = child.getTagName();
                if (EL_TARGET_RESOURCE.equals(name)) {
                    // The legacy attributes are read from the same child element before its
                    // reference is parsed.
                    parseLegacyTargetResourceAttrs(child);
                    target = ObjectRef.parseXmlWrapper(child);
                }
                else if (EL_CONDITION.equals(name)) {
                    condition = ObjectRef.parseXmlWrapper(child);
                }
            }
        }
    }

    /**
     * Reads in legacy MetaViewTarget XML element attributes that were in
     * the TargetResource element.
     *
     * @param e The TargetResource XML element.
     *
     * @throws GarrefenException
     */    
    private void parseLegacyTargetResourceAttrs(Element e)
        throws GarrefenException
    {
        // Provide support for the older attribute placement.
        String name = XmlUtil.getAttribute(e, ATT_TARGET_ATTRIBUTE_NAME);
        // Overrides only when the attribute is present. Otherwise the value from the outer element
        // stands.
        if (null != name) {
            targetAttributeName = XmlUtil.getAttribute(e, ATT_TARGET_ATTRIBUTE_NAME);
        }
        String value = XmlUtil.getAttribute(e, ATT_GLOBAL);
        if (null != value) {
            global = XmlUtil.getBooleanAttribute(e, ATT_GLOBAL);
        }
    }
    
}
