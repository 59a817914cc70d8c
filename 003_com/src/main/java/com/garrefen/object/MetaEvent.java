/*
 * Models one event rule made of an event type, an ordered set of source resource references each
 * paired with an optional detection rule reference, and a list of responses that addResponse
 * limits to one per concrete class. It is built either through the constructors and add methods or
 * from a DOM element. toXml writes the same element layout that parseXml, parseSource and
 * parseResponses read back. A source with no detection rule stands for native detection, and
 * getReferences gathers every referenced object from sources, rules and responses.
 */
package com.garrefen.object;

import com.garrefen.msgcat.Severity;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Describes how IdM responds to an event of a given type on a set of
 * source resources.
 */
public class MetaEvent extends AbstractXmlObject {

    public static final String code_id = "$Id: MetaEvent.java,v 1.7 2009/03/06 20:02:12 devuser Exp $";

    /**
     * getType is how parseXml turns the eventType attribute, written by toXml from getName, back
     * into one of these constants.
     */
    public static final class Type extends com.garrefen.util.Enum {

        private Type(final String name, final String displayName) {
            super(name, displayName, null);
        }

        public static Type getType(String name) {
            return (Type) com.garrefen.util.Enum.getEnumByName(Type.class, name);
        }

        public static final Type DELETE = new Type("delete",
                "META_EVENT_TYPE_DELETE");
        public static final Type ENABLE = new Type("enable",
                "META_EVENT_TYPE_ENABLE");
        public static final Type DISABLE = new Type("disable",
                "META_EVENT_TYPE_DISABLE");
    }

    private Type eventType;

    /**
     * Kept free of duplicates by addSourceResource. Its insertion order is what toXml writes and
     * what equals compares.
     */
    private List sourceResources = new ArrayList();

    /**
     * Maps each source to its detection rule reference. A null value is stored when no rule was
     * given, and detectEventNatively reads that as native detection.
     */
    private Map eventDetectionRules = new HashMap();

    /**
     * Can be set to null through setResponses, which is why getResponses and addResponse recreate
     * it before use.
     */
    private List responses = new ArrayList();

    static final String ELEMENT = "MetaEvent";

    private static final String ATT_EVENT_TYPE = "eventType";

    private static final String EL_EVENT_SOURCE = "EventSource";

    private static final String EL_SOURCE_RESOURCE = "SourceResource";

    private static final String EL_EVENT_DETECTION_RULE = "EventDetectionRule";

    private static final String EL_RESPONSES = "MetaEventResponses";

    public MetaEvent(Type eventType) {
        setEventType(eventType);
    }

    /**
     * A null element leaves every field at its default, including a null event type.
     */
    public MetaEvent(Element e) throws GarrefenException {
        parseXml(e);
    }

    /**
     * References come in this order: sources first, then non-null detection rules in HashMap
     * order, then each response's references. Nothing is de-duplicated, so a resource used as both
     * source and rule appears twice.
     */
    public List getReferences() {
        List refs = new ArrayList();

        if (null != sourceResources) {
            refs.addAll(sourceResources);
        }

        if (null != eventDetectionRules) {
            Iterator it = eventDetectionRules.values().iterator();
            while (it.hasNext()) {
                ObjectRef val = (ObjectRef)it.next();
                if (null != val) {
                    refs.add(val);
                }
            }
        }

        Iterator it = getResponses().iterator();
        while (it.hasNext()) {
            MetaEventResponse response = (MetaEventResponse)it.next();
            List responseRefs = response.getReferences();
            if (null != responseRefs) {
                refs.addAll(responseRefs);
            }
        }

        return refs;
    }

    public Type getEventType() {
        return eventType;
    }

    public void setEventType(Type eventType) {
        if (null == eventType) {
            throw new IllegalArgumentException(
                    "The event type cannot be null");
        }
        this.eventType = eventType;
    }

    /**
     * @return the sourceResources
     */
    public List getSourceResources() {
        return Collections.unmodifiableList(sourceResources);
    }

    /**
     * A repeated source keeps its first list position, but its rule is overwritten. Adding S with
     * rule R and then S with null leaves one S whose rule is null, so detectEventNatively(S)
     * becomes true.
     */
    public void addSourceResource(ObjectRef source, ObjectRef detectionRule) {
        if (null == source) {
            throw new IllegalArgumentException(
                    "The event source cannot be null");
        }
        if (! sourceResources.contains(source)) {
            sourceResources.add(source);
        }
        eventDetectionRules.put(source, detectionRule);
    }

    public void clearSourceResources() {
        // Both collections are cleared together so the rule map never holds a source missing from
        // the list.
        sourceResources.clear();
        eventDetectionRules.clear();
    }

    public ObjectRef getEventDetectionRule(ObjectRef source) {
        return (ObjectRef)eventDetectionRules.get(source);
    }

    /**
     * Returns true if IdM should detect the event natively based on the 
     * resource change event.
     */
    public boolean detectEventNatively(ObjectRef source) {
        // Also true for a source that was never added, since the map lookup returns null then too.
        return (null == eventDetectionRules.get(source));
    }

    /**
     * @return the responses
     */
    public List getResponses() {
        if (null == responses) {
            responses = new ArrayList();
        }
        // The returned list is a read-only view, so callers must go through addResponse to add to
        // it.
        return Collections.unmodifiableList(responses);
    }

    /**
     * @param responses the responses to set
     */
    public void setResponses(List responses) {
        // Stores the given list itself, without the per-class check that addResponse applies; null
        // is accepted.
        this.responses = responses;
    }

    /**
     * At most one response of each concrete class is allowed. A second one throws a
     * WARNING-severity GarrefenException, and null is ignored.
     */
    public void addResponse(MetaEventResponse response) throws GarrefenException {
        if (null != response) {
            if (null == responses) {
                responses = new ArrayList();
            }
            // Classes are compared exactly, so a subclass of an existing response's class does not
            // count as a duplicate.
            Set existingResponseTypes = new HashSet();
            Iterator it = responses.iterator();
            while (it.hasNext()) {
                existingResponseTypes.add(it.next().getClass());
            }
            if (existingResponseTypes.contains(response.getClass())) {
                throw new GarrefenException("EX_META_EVENT_DUPLICATE_RESPONSE",
                        Severity.WARNING);
            }
            responses.add(response);
        }
    }

    @Override
    public boolean equals(Object o) {
        if ((null == o) || !(o instanceof MetaEvent)) {
            return false;
        }
        MetaEvent event = (MetaEvent)o;
        // List equality is order-sensitive, so the same sources added in a different order make
        // two events unequal.
        if (! sourceResources.equals(event.sourceResources)) {
            return false;
        }
        if (! eventType.equals(event.eventType)) {
            return false;
        }
        if (! Util.equals(eventDetectionRules, event.eventDetectionRules)) {
            return false;
        }
        if (! Util.equals(responses, event.responses)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null responses list hashes the same as an empty one.
        return sourceResources.hashCode() ^ eventType.hashCode() ^
                (null != eventDetectionRules ? eventDetectionRules.hashCode() : 0) ^
                (null != responses ? responses.hashCode() : Collections.EMPTY_LIST.hashCode());
    }

    public String toString() {
        return eventType + " on " + sourceResources.toString();
    }
    
    public String getElementName() {
        return ELEMENT;
    }

    public void toXml(StringBuffer b, int indent) {
        // At indent 0 the output nests as follows: MetaEvent at 0; each EventSource at 2, holding
        // SourceResource and, when present, EventDetectionRule at 4; then MetaEventResponses at 2
        // with its responses at 4.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_EVENT_TYPE, eventType.getName());
        b.append(">\n");

        if (null != sourceResources) {
            Iterator it = sourceResources.iterator();
            while (it.hasNext()) {
                ObjectRef sourceRef = (ObjectRef)it.next();
                XmlUtil.addStartTag(b, indent + 2, EL_EVENT_SOURCE, true);

                sourceRef.toXml(b, indent + 4, EL_SOURCE_RESOURCE);

                ObjectRef ruleRef = getEventDetectionRule(sourceRef);
                if (null != ruleRef) {
                    ruleRef.toXml(b, indent + 4, EL_EVENT_DETECTION_RULE);
                }

                XmlUtil.addEndTag(b, indent + 2, EL_EVENT_SOURCE);
            }
        }

        // The responses element is written even when there are no responses.
        XmlUtil.addStartTag(b, indent + 2, EL_RESPONSES, true);
        Iterator it = getResponses().iterator();
        while (it.hasNext()) {
            MetaEventResponse response = (MetaEventResponse)it.next();
            response.toXml(b, indent + 4);
        }
        XmlUtil.addEndTag(b, indent + 2, EL_RESPONSES);

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    private void parseXml(Element e) throws GarrefenException {
        if (null != e) {
            String eventTypeStr = XmlUtil.getAttribute(e, ATT_EVENT_TYPE);
            // Whatever getType returns goes through setEventType, so a null result throws
            // IllegalArgumentException.
            setEventType(Type.getType(eventTypeStr));

            // Child elements other than EventSource and MetaEventResponses are skipped.
            for (Element child = XmlUtil.getChildElement(e); child != null; 
                    child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                if (EL_EVENT_SOURCE.equals(tag)) {
                    parseSource(child);
                } else if (EL_RESPONSES.equals(tag)) {
                    parseResponses(child);
                }
            }
        }
    }

    private void parseSource(Element e) throws GarrefenException {
        ObjectRef sourceRef = null;
        ObjectRef ruleRef = null;

        // If a group repeats SourceResource or EventDetectionRule, the last one read wins.
        for (Element child = XmlUtil.getChildElement(e); child != null; 
                child = XmlUtil.getNextElement(child)) {
            String tag = child.getTagName();
            if (EL_SOURCE_RESOURCE.equals(tag)) {
                sourceRef = ObjectRef.parseXmlWrapper(child);
            } else if (EL_EVENT_DETECTION_RULE.equals(tag)) {
                ruleRef = ObjectRef.parseXmlWrapper(child);
            }
        }

        // A group with no SourceResource is dropped, together with any rule it held.
        if (null != sourceRef) {
            addSourceResource(sourceRef, ruleRef);
        }
    }

    private void parseResponses(Element e) throws GarrefenException {
        for (Element child = XmlUtil.getChildElement(e); child != null; 
                child = XmlUtil.getNextElement(child)) {
            String tag = child.getTagName();
            // Unrecognised tags are ignored. A second response of the same kind makes addResponse
            // throw, and that exception ends the whole parse.
            if ("DeleteResponse".equals(tag)) {
                addResponse(new MetaEventResponse.Delete(child));
            } else if ("EnableResponse".equals(tag)) {
                addResponse(new MetaEventResponse.Enable(child));
            } else if ("DisableResponse".equals(tag)) {
                addResponse(new MetaEventResponse.Disable(child));
            }
        }
    }

}
