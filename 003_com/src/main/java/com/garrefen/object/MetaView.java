package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The MetaView class defines a consolidated view of Resources that are to be
 * managed as a single entity by a Service.
 *
 */
public class MetaView extends PersistentObject {

	public static final String code_id = "$Id: MetaView.java,v 1.25 2008/11/05 21:58:49 devuser Exp $";

    private static final String CLASS = MetaView.class.getName();
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Constant containing the name of the default MetaView.
     */
    public static final String DEFAULT_META_VIEW =
            "#ID#MetaView:UserMetaView";

    /**
     * Name of Admin GUI application.
     */
    public static final String APP_ADMIN_GUI = "adminGUI";
    /**
     * Name of End User GUI application.
     */
    public static final String APP_END_USER_GUI = "endUserGUI";
    /**
     * Name of ActiveSync application.
     */
    public static final String APP_ACTIVE_SYNC = "activeSync";
    /**
     * Name of SPML application.
     */
    public static final String APP_SPML = "spml";
    /**
     * Name of Bulk Actions application.
     */
    public static final String APP_BULK_ACTIONS = "bulkActions";
    /**
     * Name of Reconciliation application.
     */
    public static final String APP_RECONCILIATION = "reconciliation";
    /**
     * Name of Load From Resource application.
     */
    public static final String APP_LOAD_FROM_RESOURCE = "loadFromResource";
    /**
     * Name of Load From File application.
     */
    public static final String APP_LOAD_FROM_FILE = "loadFromFile";

    /**
     * GarrefenType.
     */
    private Type servicedType;

    /**
     * List of MetaViewAttributes
     */
    private List metaViewAttributes;

    /**
     * List of MetaEvents
     */
    private List metaEvents;

    /**
     * List of Enabled Applications.
     */
    private List enabledApplications;

    /**
     * Starts at -1 and is written to XML on every save, but equals and hashCode ignore it.
     */
    private long lastSeenResourceLastMod;


    //////////////////////////////
    //
    // List of available
    // MetaView applications
    //
    ///////////////////////////////

    /**
     * Static MetaViewApplications object for querying available application types.
     */
    public static final MetaViewApplications AVAILABLE_APPLICATIONS =
    	new MetaViewApplications();

    /**
	 * Registry of the available MetaView application types.
     */
    public static class MetaViewApplications {
        /**
         * This map is static, so every MetaViewApplications instance shares it, and each
         * constructor call refills the same eight keys with new ApplicationType objects.
         */
        static final HashMap _elements = new HashMap();

        /**
         * AVAILABLE_APPLICATIONS builds one instance when MetaView is first loaded, which fills
         * the shared registry. The display text of each type is fixed at that moment.
         */
        public MetaViewApplications() {
            ApplicationType type =
                new ApplicationType(MetaView.APP_ACTIVE_SYNC,
                                    "UI_META_VIEW_APP_ACTIVE_SYNC");
            _elements.put(MetaView.APP_ACTIVE_SYNC, type);
            
            type =
                new ApplicationType(MetaView.APP_BULK_ACTIONS,
                                    "UI_META_VIEW_APP_BULK_ACTIONS");
            _elements.put(MetaView.APP_BULK_ACTIONS, type);

            type =
                new ApplicationType(MetaView.APP_ADMIN_GUI,
                                    "UI_META_VIEW_APP_ADMIN_GUI");
            _elements.put(MetaView.APP_ADMIN_GUI, type);
            
            type =
                new ApplicationType(MetaView.APP_END_USER_GUI,
                                    "UI_META_VIEW_APP_END_USER_GUI");
            _elements.put(MetaView.APP_END_USER_GUI, type);
            
            type =
                new ApplicationType(MetaView.APP_SPML,
                                    "UI_META_VIEW_APP_SPML");
            _elements.put(MetaView.APP_SPML, type);

            type =
                new ApplicationType(MetaView.APP_LOAD_FROM_FILE,
                                    "UI_META_VIEW_APP_LOAD_FROM_FILE");
            _elements.put(MetaView.APP_LOAD_FROM_FILE, type);

            type =
                new ApplicationType(MetaView.APP_LOAD_FROM_RESOURCE,
                                    "UI_META_VIEW_APP_LOAD_FROM_RESOURCE");
            _elements.put(MetaView.APP_LOAD_FROM_RESOURCE, type);

            type =
                new ApplicationType(MetaView.APP_RECONCILIATION,
                                    "UI_META_VIEW_APP_RECONCILIATION");
            _elements.put(MetaView.APP_RECONCILIATION, type);
        }

        public ApplicationType getType(String constant) {
            return (ApplicationType) _elements.get(constant);
        }

        public Collection getTypes() {
            // The values are copied before sorting, so the shared map is never reordered. Callers
            // get the types sorted by display text, not by constant.
            List list = new ArrayList(_elements.values());
            Collections.sort(list, new ApplicationTypeComparator());
            return list;
        }

    }

	/**
	 * Comparator class used to compare two ApplicationType objects
     */
    public static class ApplicationTypeComparator
        implements java.util.Comparator, Serializable {

        public int compare(Object o1, Object o2) {
        	if((o1 instanceof ApplicationType) &&
        	   (o2 instanceof ApplicationType)) {

        		ApplicationType target1 = (ApplicationType) o1;
        		ApplicationType target2 = (ApplicationType) o2;
                return target1.getMessage().compareTo(target2.getMessage());
            } else {
                return -1;
            }
        }
    }

    /**
	 * ApplicationType class that includes constant and message information
     * about a MetaTypeApplication.
     */
    public static class ApplicationType {
        private String _constant;
        private String _message;

        public ApplicationType(String constant, String messageKey) {
            _constant = constant;
            // The message text is looked up once here and kept. getMessage, toString and the
            // comparator all use this stored text.
            _message = new Message(messageKey).getMessage();
        }

        public String getMessage() {
            return _message;
        }

        public String toString() {
            return _message;
        }

        public String getConstant() {
            return _constant;
        }
    }

    /**
     * Constructor.
     */
    public MetaView() {
    	super((IDMObjectClass)null);
        metaViewAttributes = null;
        metaEvents = null;
        enabledApplications = null;
        lastSeenResourceLastMod = -1;
        // Default values; parsing only overwrites fields whose XML attribute is present.
        servicedType = Type.USER;
    }

    /**
     * Constructor.
     * @param e Element
     * @throws GarrefenException
     */
    public MetaView(Element e) throws GarrefenException {
    	super((IDMObjectClass)null);
        metaViewAttributes = null;
        metaEvents = null;
        enabledApplications = null;
        lastSeenResourceLastMod = -1;
        // The defaults must be set before parseXml. Any attribute missing from the element keeps
        // its default.
        servicedType = Type.USER;
        parseXml(e);
    }

    public Type getType() {
    	// This is the type of the MetaView object itself. The type of object the view manages is
    	// servicedType.
    	return Type.META_VIEW;
    }

    /**
     * Act as callback for Visitor.
     * @param v The Visitor object.
     * @throws GarrefenException
     */
    public void visit(Visitor v)
        throws GarrefenException {
        
        v.visitMetaView(this);
    }

    /**
     * Get all objects referenced.
     * @return ArrayList
     */
    public ArrayList getReferences() {
        // The getters never return null, so both loops are safe even when no attributes or events
        // were ever added.
        ArrayList refs = super.getReferences();

        // Add references from MetaViewAttributes
        Iterator it = getMetaViewAttributes().iterator();
        while (it.hasNext()) {
            MetaViewAttribute tgt = (MetaViewAttribute) it.next();
            refs.addAll(tgt.getReferences());
        }

        // Add references from MetaEvent
        it = getMetaEvents().iterator();
        while (it.hasNext()) {
            MetaEvent event = (MetaEvent) it.next();
            refs.addAll(event.getReferences());
        }

        return refs;
    }

    /**
     * Get the list of MetaViewAttribute for the MetaView.
     * @return List
     */
    public List getMetaViewAttributes() {
        if (null == metaViewAttributes) {
            metaViewAttributes = new ArrayList();
        }

        // The returned list is read-only, so all changes go through the add, remove and set
        // methods and their duplicate checks. Calling this getter also replaces a null list with
        // an empty one.
        return Collections.unmodifiableList(metaViewAttributes);
    }

    /**
     * Set the list of MetaViewAttributes for the MetaView.
     * @param attributes List
     * @throws GarrefenException
     */
    public void setMetaViewAttributes(List attributes)
        throws GarrefenException {

        // The old attributes are cleared first. Each new one then goes through
        // addMetaViewAttribute, so a duplicate name throws partway and leaves only the attributes
        // added before it.
        if (null != metaViewAttributes) {
            metaViewAttributes.clear();
        } else {
            metaViewAttributes = new ArrayList();
        }

        // A null list leaves the view with no attributes.
        if (null != attributes) {
            for (Iterator itr = attributes.iterator(); itr.hasNext(); ) {
                addMetaViewAttribute((MetaViewAttribute) itr.next());
            }
        }
    }

    /**
     * Get the named MetaViewAttribute or null if it doesn't exist.
     * @param attributeName String
     * @return MetaViewAttribute
     */
    public MetaViewAttribute getMetaViewAttribute(String attributeName) {
        MetaViewAttribute attr = null;

        if (null != attributeName && null != metaViewAttributes) {
            for (Iterator it = metaViewAttributes.iterator(); it.hasNext(); ) {
                MetaViewAttribute toGet = (MetaViewAttribute) it.next();
                if (attributeName.equals(toGet.getName())) {
                    attr = toGet;
                    break;
                }
            }
        }

        return attr;
    }

    /**
     * Add a MetaViewAttribute for the MetaView.
     * @param attribute MetaViewAttribute
     * @throws GarrefenException
     */
    public void addMetaViewAttribute(MetaViewAttribute attribute)
        throws GarrefenException {

        // A null attribute is ignored. Attribute names must be unique within the view, and a
        // repeat throws EX_META_VIEW_DUPLICATE_ATTRIBUTE.
        if (null != attribute) {
            MetaViewAttribute existing = getMetaViewAttribute(attribute.getName());
            if (null != existing) {
                throw new GarrefenException(
                    new Message("EX_META_VIEW_DUPLICATE_ATTRIBUTE",
                                attribute.getName()));
            } else {
                if (null == metaViewAttributes) {
                    metaViewAttributes = new ArrayList();
                }

                metaViewAttributes.add(attribute);
            }
        }
    }

    /**
     * Remove a MetaViewAttribute for the MetaView.
     * @param attributeName String
     */
    public void removeMetaViewAttribute(String attributeName) {
        // Names are unique, so at most one attribute can match, and the loop stops after the first
        // one.
        if (null != attributeName && null != metaViewAttributes) {
            for (Iterator it = metaViewAttributes.iterator(); it.hasNext(); ) {
                MetaViewAttribute toRemove = (MetaViewAttribute) it.next();
                if (attributeName.equals(toRemove.getName())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Clears all MetaViewAttributes from the MetaView.
     */
    public void clearMetaViewAttributes() {
        if (null != metaViewAttributes) {
            metaViewAttributes.clear();
        }
    }

    /**
     * Get the list of MetaEvent for the MetaView.
     * @return List
     */
    public List getMetaEvents() {
        if (null == metaEvents) {
            metaEvents = new ArrayList();
        }

        // The list is read-only, so new events must go through addMetaEvent to get the
        // duplicate-source check.
        return Collections.unmodifiableList(metaEvents);
    }

    /**
     * Get the list of MetaEvent for the MetaView for the given Event Type.
     * @param type Event Type
     * @return List
     */
    public List getMetaEvents(MetaEvent.Type type) {
        // A new list is built on each call, so callers may change it. The type must not be null.
        List events = new ArrayList();

        Iterator it = getMetaEvents().iterator();
        while (it.hasNext()) {
            MetaEvent event = (MetaEvent) it.next();
            if (type.equals(event.getEventType())) {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * Get the MetaEvent of the given type for the given Resource, or null if
     * it doesn't exist.
     * @param type The MetaEvent Type
     * @param resource The Resource that this MetaEvent applies to.
     * @return MetaEvent
     */
    public MetaEvent getMetaEvent(MetaEvent.Type type, Resource resource) {

        MetaEvent match = null;
        Iterator it = getMetaEvents().iterator();
        while (it.hasNext()) {
            MetaEvent event = (MetaEvent) it.next();
            if (type.equals(event.getEventType())) {
                List sources = event.getSourceResources();
                // Resources are matched by ObjectRef equality. The first event in list order wins.
                if (null != sources && sources.contains(new ObjectRef(resource))) {
                    match = event;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Add a MetaEvent for the MetaView.
     * @param event MetaEvent
     * @throws GarrefenException
     */
    public void addMetaEvent(MetaEvent event) throws GarrefenException {

        if (null != event) {
            // Within one event type, no source resource may belong to two events; events of
            // different types may share sources. For example, if a type-T event already covers
            // {R1, R2}, adding a type-T event for {R2, R3} throws, but a type-U event for {R2, R3}
            // is accepted. This rule keeps getMetaEvent from finding more than one match.
            List currentEvents = getMetaEvents(event.getEventType());
            Set currentSources = new HashSet();

            Iterator it = currentEvents.iterator();
            while (it.hasNext()) {
                MetaEvent currentEvent = (MetaEvent) it.next();
                currentSources.addAll(currentEvent.getSourceResources());
            }

            if (Util.containsAny(event.getSourceResources(), currentSources)) {
                throw new GarrefenException(
                        new Message("EX_META_VIEW_DUPLICATE_EVENT",
                                    event.getEventType().getDisplayName()));
            } else {
                if (null == metaEvents) {
                    metaEvents = new ArrayList();
                }

                metaEvents.add(event);
            }
        }
    }

    /**
     * Remove a MetaEvent for the MetaView.
     * @param event MetaEvent
     */
    public void removeMetaEvent(MetaEvent event) {
        if (null != event && null != metaEvents) {
            metaEvents.remove(event);
        }
    }

    /**
     * Set the list of MetaEvents for the MetaView.
     * @param events List
     */
    public void setMetaEvents(List events) {
        // The caller's list is stored as is, with no duplicate-source check. Later add, remove and
        // clear calls change that same list.
        this.metaEvents = events;
    }

    /**
     * Clears all MetaEvents from the MetaView.
     */
    public void clearMetaEvents() {
        if (null != metaEvents) {
            metaEvents.clear();
        }
    }

    /**
     * Get the Service Type this MetaView supports.
     * @return The Service Type.
     */
    public Type getServicedType() {
        return this.servicedType;
    }

    /**
     * Set the Service Type this MetaView supports.
     * @param servicedType The Service Type.
     */
    public void setServicedType(Type servicedType) {
        // equals and hashCode dereference servicedType, so it must never be null.
        if (null == servicedType) {
            throw new IllegalArgumentException("Service type cannot be null.");
        }

        this.servicedType = servicedType;
    }

    /**
     * @return The list applications that should use this MetaView.
     */
    public List getEnabledApplications() {
        // May be null. isApplicationEnabled treats null as no application enabled. This is the
        // stored list, not a copy.
        return this.enabledApplications;
    }

    public void setEnabledApplications(List enabledApplications) {
        this.enabledApplications = enabledApplications;
    }
    
    public boolean isApplicationEnabled(String app) {
        // Entries are compared with the APP_ constant strings.
        return null != this.enabledApplications &&
               this.enabledApplications.contains(app);
    }
    
    public long getLastSeenResourceLastMod() {
        return lastSeenResourceLastMod;
    }
    
    public void setLastSeenResourceLastMod(long lastSeenResourceLastMod) {
        this.lastSeenResourceLastMod = lastSeenResourceLastMod;
    }

    /**
     * Get a Set of MetaViewAttributes associated with a source attribute.
     * @param resourceRef ObjectRef
     * @param attrName String
     * @return Set
     */
    public Set getAttributesWithSource(ObjectRef resourceRef, String attrName) {
        // attrName must not be null. The result is a set, so an attribute with several matching
        // sources appears once.
        Set attrs = new HashSet();
        
        Iterator it = getMetaViewAttributes().iterator();
        while (it.hasNext()) {
            MetaViewAttribute attr = (MetaViewAttribute) it.next();
            
            List sources = attr.getSources();
            Iterator it2 = sources.iterator();
            while (it2.hasNext()) {
                MetaViewSource source = (MetaViewSource) it2.next();
                if (attrName.equals(source.getSourceAttributeName()) &&
                    resourceRef.equals(source.getSourceRef())) {
                    
                    attrs.add(attr);
                }
            }
        }
        
        return attrs;
    }

    /**
     * Get a Set of MetaViewAttributes associated with a target attribute.
     * @param resourceRef ObjectRef
     * @param attrName String
     * @return Set
     */
    public Set getAttributesWithTarget(ObjectRef resourceRef, String attrName) {
        // attrName must not be null. Only targets whose ref equals resourceRef match; global
        // targets are not treated specially.
        Set attrs = new HashSet();
        
        Iterator it = getMetaViewAttributes().iterator();
        while (it.hasNext()) {
            MetaViewAttribute attr = (MetaViewAttribute) it.next();
            
            List targets = attr.getTargets();
            Iterator it2 = targets.iterator();
            while (it2.hasNext()) {
                MetaViewTarget target = (MetaViewTarget) it2.next();
                if (attrName.equals(target.getTargetAttributeName()) &&
                    resourceRef.equals(target.getTargetRef())) {
                    
                    attrs.add(attr);
                }
            }
        }
        
        return attrs;
    }

    /**
     * Determine if the given attribute name represents a source attribute for
     * this MetaView for the given Resource.
     * @param resource Resource
     * @param attrName String
     * @return boolean True if attribute is a source attribute, false otherwise.
     */
    public boolean isSourceAttribute(Resource resource, String attrName) {
        ObjectRef resourceRef = new ObjectRef(resource);
        return !getAttributesWithSource(resourceRef, attrName).isEmpty();
    }

    /**
     * Determine if the given attribute name represents a target attribute for
     * this MetaView for the given Resource.
     * @param resource Resource
     * @param attrName String
     * @return boolean True if attribute is a target attribute, false otherwise.
     */
    public boolean isTargetAttribute(Resource resource, String attrName) {
        // Unlike getAttributesWithTarget, a global target matches any resource here, not just the
        // one in its own ref.
        ObjectRef resourceRef = new ObjectRef(resource);
        
        Iterator it = getMetaViewAttributes().iterator();
        while (it.hasNext()) {
            MetaViewAttribute attr = (MetaViewAttribute) it.next();
            
            List targets = attr.getTargets();
            Iterator it2 = targets.iterator();
            while (it2.hasNext()) {
                MetaViewTarget target = (MetaViewTarget) it2.next();
                if (attrName.equals(target.getTargetAttributeName()) &&
                    (target.isGlobal() || resourceRef.equals(target.getTargetRef()))) {
                    
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Determine if the given attribute name represents a global target attribute
     * for this MetaView.
     * @param attrName String
     * @return boolean True if attribute is a target attribute, false otherwise.
     */
    public boolean isGlobalTargetAttribute(String attrName) {
        Iterator it = getMetaViewAttributes().iterator();
        while (it.hasNext()) {
            MetaViewAttribute attr = (MetaViewAttribute) it.next();
            
            List targets = attr.getTargets();
            Iterator it2 = targets.iterator();
            while (it2.hasNext()) {
                MetaViewTarget target = (MetaViewTarget) it2.next();
                // attrName must not be null.
                if (attrName.equals(target.getTargetAttributeName()) &&
                    target.isGlobal()) {
                    
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Get a list of ResponseDefinitions for a given MetaEvent Type and Resource
     * that have been previously configured.  If no ResponseDefinition is
     * configured for the specified MetaEvent Type and Resource then null is
     * returned.
     * @param type The MetaEvent Type
     * @param resource The Resource that this MetaEvent applies to.
     * @return The List of ResponseDefinitions for the specified MetaEvent Type
     *         and Resource, or null if undefined.
     */
    public List getResponses(MetaEvent.Type type, Resource resource) {
        TRACE.entry1("getResponses", type, resource);
        List responses = null;
        MetaEvent event = getMetaEvent(type, resource);
        if (null != event) {
            responses = event.getResponses();
            // An empty response list is reported as null, so callers only need to test for null.
            if (responses.isEmpty()) {
                responses = null;
            }
        }

        TRACE.exit1("getResponses", responses);
        return responses;
    }


    /**
     * Determine if this MetaView is equal to another by comparing all of
     * its attributes.
     * @param o Object to compare MetaView against
     * @return boolean True if equal, false otherwise.
     */
    public boolean equals(Object o) {
        if (null == o || !(o instanceof MetaView)) {
            return false;
        }

        MetaView mv = (MetaView) o;

        // lastSeenResourceLastMod is not compared. Lists are compared in order, and a null list
        // equals an empty one because the getters create empty lists.
        if (!servicedType.equals(mv.servicedType)) {
            return false;
        }

        if (!getMetaViewAttributes().equals(mv.getMetaViewAttributes())) {
            return false;
        }

        if (!getMetaEvents().equals(mv.getMetaEvents())) {
            return false;
        }

        // Here null and an empty list differ: a view with no application list does not equal one
        // with an empty list.
        if ((null == enabledApplications && null != mv.enabledApplications) ||
            (null != enabledApplications &&
             !enabledApplications.equals(mv.enabledApplications))) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // This uses the same fields as equals, so equal views hash alike. A null
        // enabledApplications list adds 0.
        return servicedType.getName().hashCode() ^
               getMetaViewAttributes().hashCode() ^
               getMetaEvents().hashCode() ^
               ((null != enabledApplications) ?
                enabledApplications.hashCode() : 0);
    }

    /**** XML Support ****/

    public static final String ELEMENT = "MetaView";

    public static final String ATT_SERVICED_TYPE = "servicedType";
    public static final String ATT_ENABLED_APPLICATIONS = "enabledApplications";
    public static final String ATT_LAST_SEEN_RESOURCE_LAST_MOD = "lastSeenResourceLastMod";

    public String getElementName() {
        return ELEMENT;
    }

    protected void addSubclassAttributes(StringBuffer b) {
        if (null != servicedType) {
            XmlUtil.addAttribute(b, ATT_SERVICED_TYPE, servicedType.getName());
        }

        if (null != enabledApplications) {
            XmlUtil.addAttribute(b, ATT_ENABLED_APPLICATIONS,
                                 Util.encodeCommaString(enabledApplications));
        }
        
        // Written even when it is still -1.
        XmlUtil.addAttribute(b, ATT_LAST_SEEN_RESOURCE_LAST_MOD,
                             lastSeenResourceLastMod);

    }

    protected void addSubclassElements(StringBuffer b) {
        if (null != metaViewAttributes) {
            for (Iterator it = metaViewAttributes.iterator(); it.hasNext(); ) {
                MetaViewAttribute attr = (MetaViewAttribute) it.next();
                // Child elements are nested two levels deep.
                attr.toXml(b, 2);
            }
        }

        if (null != metaEvents) {
            for (Iterator it = metaEvents.iterator(); it.hasNext(); ) {
                MetaEvent event = (MetaEvent) it.next();
                event.toXml(b, 2);
            }
        }

    }


    protected void parseSubclassAttributes(Element e)
        throws GarrefenException {

        String type = XmlUtil.getAttribute(e, ATT_SERVICED_TYPE);
        if (type != null) {
            // An unknown type name fails the parse. A missing attribute keeps the default USER.
            servicedType = Type.findType(type);
            if (servicedType == null) {
                Message msg = new Message("Unknown Garrefen type " + type);
                throw new GarrefenException(msg);
            }
        }

        String apps= XmlUtil.getAttribute(e, ATT_ENABLED_APPLICATIONS);
        if (apps != null) {
            // The parsed list replaces any earlier list.
            enabledApplications = Util.decodeCommaString(apps);
        }

        String lastMod = XmlUtil.getAttribute(e, ATT_LAST_SEEN_RESOURCE_LAST_MOD);
        if (null != lastMod) {
            try {
                // A malformed number is ignored, so the previous value, -1 by default, stays.
                lastSeenResourceLastMod = Long.parseLong(lastMod);
            } catch(NumberFormatException nfe) {
                // Do nothing.
            }
        }
    }

    protected void parseSubclassElements(Element e)
        throws GarrefenException {

        if (e != null) {
            for (Element child = XmlUtil.getChildElement(e);
                 child != null;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();

                if ("MetaViewAttribute".equals(tag)) {
                    // Parsing goes through the add methods, so duplicate attribute names or
                    // overlapping event sources in the XML fail the whole parse.
                    addMetaViewAttribute(new MetaViewAttribute(child));

                } else if ("MetaEvent".equals(tag)) {
                    addMetaEvent(new MetaEvent(child));
                    
                } else {
                    // Any other child tag is handed to the base class.
                    parseCommonElement(child);
                }
            }
        }
    }
}
