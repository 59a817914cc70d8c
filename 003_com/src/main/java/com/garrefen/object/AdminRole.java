/*
 * Models an administrator role as a Principal subclass and converts it to and from XML. It adds
 * elements that say which objects the role controls, which rules it refers to, which users it is
 * assigned to and who may assign it. Writing goes through addSubclassAttributes and
 * addSubclassElements, which hand off to the toXml methods of three nested holder classes. Reading
 * goes the other way through parseSubclassAttributes, parseSubclassElements and the nested
 * parseXml methods, each matching child elements by tag name. includesExcludesTypeForOrg and
 * getControlledObjectSubGroupObjectGroups query the parsed sub-group list, and getAttributeValues
 * exposes three rule references as virtual single-valued attributes.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every constructor passes a null object class to Principal; the schema class is supplied instead
 * by getPrimaryObjectClass.
 */
public class AdminRole extends Principal
{

    //--------------------------------------------------------------------------
    //
    // Static Variables
    //
    //--------------------------------------------------------------------------

    public static final String code_id = "$Id: AdminRole.java,v 1.22 2008/11/05 21:58:49 jdoe Exp $";


    //--------------------------------------------------------------------------
    //
    // Static Inner Classes
    //
    //--------------------------------------------------------------------------

    public static class ControlledObjectSubGroup
    {
        /**
         * Group this sub group applies to; toXml writes it bare, without a wrapper tag, and
         * parseXml reads it back from a direct ObjectRef child.
         */
        ObjectRef _objectGroupRef = null;
        /**
         * Refs read from an IncludeObjects child; null when that element is absent. The setter
         * stores the given list by reference.
         */
        List _includeObjectRefs = null;
        /**
         * Refs read from an ExcludeObjects child; null when absent, and a null list makes toXml
         * omit the element.
         */
        List _excludeObjectRefs = null;

        //
        // XML Tags
        //
        private static final String EL_INCLUDE_OBJECTS           = "IncludeObjects";
        private static final String EL_EXCLUDE_OBJECTS           = "ExcludeObjects";

        /**
         * All three fields start null, so toXml on a fresh instance writes only the
         * ControlledObjectSubGroup start and end tags.
         */
        public ControlledObjectSubGroup() {}
        /**
         * Parsing runs inside the constructor, so a GarrefenException raised while reading a child
         * reaches the caller.
         */
        public ControlledObjectSubGroup(Element e) throws GarrefenException { parseXml(e); }

        public ObjectRef getObjectGroupRef() { return _objectGroupRef; }
        public void setObjectGroupRef(ObjectRef objectGroupRef) { _objectGroupRef = objectGroupRef; }

        public List getIncludeObjectRefs() { return _includeObjectRefs; }
        public void setIncludeObjectRefs(List includeObjectRefs) { _includeObjectRefs = includeObjectRefs; }

        public List getExcludeObjectRefs() { return _excludeObjectRefs; }
        public void setExcludeObjectRefs(List excludeObjectRefs) { _excludeObjectRefs = excludeObjectRefs; }

        /**
         * Writes the sub group at indent 4 and its parts at indent 6, which nests it inside the
         * ControlledObjectSubGroups wrapper that addSubclassElements writes at indent 2. The parts
         * are written in the order group ref, include list, exclude list, and any null part is
         * skipped.
         */
        public void toXml(StringBuffer b)
        {
            XmlUtil.addStartTag(b, 4, EL_CONTROLLED_OBJECT_SUB_GROUP, true);

            if (_objectGroupRef != null)
            {
                _objectGroupRef.toXml(b, 6);
            }

            if (_includeObjectRefs != null)
            {
                ObjectRef.toXmlList(b, 6, EL_INCLUDE_OBJECTS, _includeObjectRefs);
            }

            if (_excludeObjectRefs != null)
            {
                ObjectRef.toXmlList(b, 6, EL_EXCLUDE_OBJECTS, _excludeObjectRefs);
            }

            XmlUtil.addEndTag(b, 4, EL_CONTROLLED_OBJECT_SUB_GROUP);
        }

        /**
         * Reads only direct element children, so text and comment nodes and unknown tags are
         * skipped. When a tag repeats, the last occurrence wins. A null element leaves every field
         * as it was.
         */
        public void parseXml(Element e)
            throws GarrefenException
        {
            if (e != null)
            {
    	        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
                {
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                    	Element child = (Element)node;
    	                String tag = child.getTagName();

    	                // Only a direct ObjectRef child sets the group ref; refs inside
    	                // IncludeObjects or ExcludeObjects are one level deeper and go to the
    	                // lists instead.
    	                if (tag.equals("ObjectRef"))
                        {
    	                    _objectGroupRef = new ObjectRef(child);
    	                }
                        else
                        if (tag.equals(EL_INCLUDE_OBJECTS))
                        {
                        	_includeObjectRefs = ObjectRef.parseXmlList(child);
                        }
                        else
                        if (tag.equals(EL_EXCLUDE_OBJECTS))
                        {
                        	_excludeObjectRefs = ObjectRef.parseXmlList(child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Controlled Objects
     *
     */
    public static class ControlledObjects
    {
        /**
         * Null until parsed or set; toXml passes it to XmlUtil.addAttribute whether or not it is
         * null.
         */
        Type _type = null;
        List _objectRefList = null;
        String _searchContext = null;
        ObjectRef _searchContextRuleRef = null;
        String _searchFilter = null;
        ObjectRef _searchFilterRuleRef = null;
        ObjectRef _afterSearchFilterRuleRef = null;

        //
        // XML Tags
        //
        private static final String EL_CONTROLLED_OBJECTS        = "ControlledObjects";
        private static final String EL_OBJECTS                   = "Objects";
        private static final String EL_SEARCH_CONTEXT_RULE       = "SearchContextRule";
        private static final String EL_SEARCH_FILTER_RULE        = "SearchFilterRule";
        private static final String EL_AFTER_SEARCH_FILTER_RULE  = "AfterSearchFilterRule";

        //
        // XML Attributes
        //
        private static final String ATTR_TYPE                    = "type";
        private static final String ATTR_SEARCH_CONTEXT          = "searchContext";
        private static final String ATTR_SEARCH_FILTER           = "searchFilter";

        public ControlledObjects() {}
        public ControlledObjects(Element e) throws GarrefenException { parseXml(e); }

        public Type getType() { return _type; }
        /**
         * Resolves the name through Type.getType, which can throw GarrefenException, whereas
         * parseXml resolves the attribute text through Type.findType.
         */
        public void setType(String type) throws GarrefenException { setType(Type.getType(type)); }
        public void setType(Type type) { _type = type; }

        public List getObjectRefList() { return _objectRefList; }
        public void setObjectRefList(List objectRefList) { _objectRefList = objectRefList; }

        public String getSearchContext() { return _searchContext; }
        public void setSearchContext(String searchContext) { _searchContext = searchContext; }

        public ObjectRef getSearchContextRuleRef() { return _searchContextRuleRef; }
        public void setSearchContextRuleRef(ObjectRef searchContextRuleRef) { _searchContextRuleRef = searchContextRuleRef; }

        public String getSearchFilter() { return _searchFilter; }
        public void setSearchFilter(String searchFilter) { _searchFilter = searchFilter; }

        public ObjectRef getSearchFilterRuleRef() { return _searchFilterRuleRef; }
        public void setSearchFilterRuleRef(ObjectRef searchFilterRuleRef) { _searchFilterRuleRef = searchFilterRuleRef; }

        public ObjectRef getAfterSearchFilterRuleRef() { return _afterSearchFilterRuleRef; }
        public void setAfterSearchFilterRuleRef(ObjectRef afterSearchFilterRuleRef) { _afterSearchFilterRuleRef = afterSearchFilterRuleRef; }

        /**
         * The type attribute is always written, and searchContext and searchFilter only when
         * non-null. If none of the four child references is set, the start tag is closed as an
         * empty element. Otherwise the children go at indent 4, followed by an end tag at indent
         * 2. Each rule reference is wrapped in its own tag, which parseXml unwraps by finding the
         * ObjectRef inside it.
         */
        public void toXml(StringBuffer b)
        {
            XmlUtil.addOpenStartTag(b, 2, EL_CONTROLLED_OBJECTS);
            XmlUtil.addAttribute(b, ATTR_TYPE, _type);
            if (_searchContext != null)
            {
                XmlUtil.addAttribute(b, ATTR_SEARCH_CONTEXT, _searchContext);
            }
            if (_searchFilter != null)
            {
                XmlUtil.addAttribute(b, ATTR_SEARCH_FILTER, _searchFilter);
            }

            if ((_objectRefList == null) &&
                (_searchContextRuleRef == null) &&
                (_searchFilterRuleRef == null) &&
                (_afterSearchFilterRuleRef == null))
            {
                XmlUtil.closeStartTagAndEndElement(b);
            }
            else
            {
                XmlUtil.closeStartTag(b);
                if (_objectRefList != null)
                {
                    ObjectRef.toXmlList(b, 4, EL_OBJECTS, _objectRefList);
                }
                if (_searchContextRuleRef != null)
                {
                    XmlUtil.addObject(b, 4, EL_SEARCH_CONTEXT_RULE, _searchContextRuleRef);
                }
                if (_searchFilterRuleRef != null)
                {
                    XmlUtil.addObject(b, 4, EL_SEARCH_FILTER_RULE, _searchFilterRuleRef);
                }
                if (_afterSearchFilterRuleRef != null)
                {
                    XmlUtil.addObject(b, 4, EL_AFTER_SEARCH_FILTER_RULE, _afterSearchFilterRuleRef);
                }

                XmlUtil.addEndTag(b, 2, EL_CONTROLLED_OBJECTS);
            }
        }

        /**
         * The three attribute fields are overwritten on every parse, so attributes missing from
         * the XML replace earlier values with whatever XmlUtil.getAttribute returns for them. The
         * list and rule fields change only when their tag is present.
         */
        public void parseXml(Element e)
            throws GarrefenException
        {
            if (e != null)
            {
                _type = Type.findType(XmlUtil.getAttribute(e, ATTR_TYPE));
                _searchContext = XmlUtil.getAttribute(e, ATTR_SEARCH_CONTEXT);
                _searchFilter = XmlUtil.getAttribute(e, ATTR_SEARCH_FILTER);

    	        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
                {
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                    	Element child = (Element)node;
    	                String tag = child.getTagName();

                        if (tag.equals(EL_OBJECTS))
                        {
                            _objectRefList = ObjectRef.parseXmlList(child);
                        }
                        else
                        if (tag.equals(EL_SEARCH_CONTEXT_RULE))
                        {
                            // A rule wrapper without an ObjectRef inside leaves the field
                            // unchanged rather than clearing it; the same holds for the two rule
                            // tags below.
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if (ref != null)
                            {
                                _searchContextRuleRef = new ObjectRef(ref);
                            }
                        }
                        else
                        if (tag.equals(EL_SEARCH_FILTER_RULE))
                        {
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if (ref != null)
                            {
                                _searchFilterRuleRef = new ObjectRef(ref);
                            }
                        }
                        else
                        if (tag.equals(EL_AFTER_SEARCH_FILTER_RULE))
                        {
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if (ref != null)
                            {
                                _afterSearchFilterRuleRef = new ObjectRef(ref);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Controlled Contextual Users
     *
     */
    public static class AssignToUsers
    {
        /**
         * Users this role is assigned to, read from the Users child and written back under the
         * same tag.
         */
        List _userRefList = null;
        ObjectRef _speUserIsAssignedRuleRef = null;
        ObjectRef _userIsAssignedRuleRef = null;

        //
        // XML Tags
        //
        private static final String EL_ASSIGN_TO_USERS           = "AssignToUsers";
        private static final String EL_USERS                     = "Users";
        private static final String EL_SPE_USER_IS_ASSIGNED_RULE = "SPEUserIsAssignedRule";
        private static final String EL_USER_IS_ASSIGNED_RULE     = "UserIsAssignedRule";

        public AssignToUsers() {}
        public AssignToUsers(Element e) throws GarrefenException { parseXml(e); }

        public List getUserRefList() { return _userRefList; }
        public void setUserRefList(List userRefList) { _userRefList = userRefList; }

        public ObjectRef getUserIsAssignedRuleRef() { return _userIsAssignedRuleRef; }
        public void setUserIsAssignedRuleRef(ObjectRef userIsAssignedRuleRef) { _userIsAssignedRuleRef = userIsAssignedRuleRef; }

        public ObjectRef getSPEUserIsAssignedRuleRef() { return _speUserIsAssignedRuleRef; }
        public void setSPEUserIsAssignedRuleRef(ObjectRef speUserIsAssignedRuleRef) { _speUserIsAssignedRuleRef = speUserIsAssignedRuleRef; }

        /**
         * Always writes the AssignToUsers start and end tags at indent 2, even when every field is
         * null. The parts go at indent 4 in the order Users, SPEUserIsAssignedRule,
         * UserIsAssignedRule.
         */
        public void toXml(StringBuffer b) 
        { 
            XmlUtil.addStartTag(b, 2, EL_ASSIGN_TO_USERS, true);

            if (_userRefList != null)
            {
                ObjectRef.toXmlList(b, 4, EL_USERS, _userRefList);
            }

            if (_speUserIsAssignedRuleRef != null)
            {
                XmlUtil.addObject(b, 4, EL_SPE_USER_IS_ASSIGNED_RULE, _speUserIsAssignedRuleRef);
            }

            if (_userIsAssignedRuleRef != null)
            {
                XmlUtil.addObject(b, 4, EL_USER_IS_ASSIGNED_RULE, _userIsAssignedRuleRef);
            }

            XmlUtil.addEndTag(b, 2, EL_ASSIGN_TO_USERS); 
        }

        /**
         * Follows the same pattern as ControlledObjects.parseXml. Direct element children are
         * matched by tag, and rule refs are unwrapped from their wrapper tags. A wrapper without
         * an ObjectRef changes nothing, and a null element leaves all fields as they were.
         */
        public void parseXml(Element e)
            throws GarrefenException
        {
            if (e != null)
            {
    	        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
                {
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                    	Element child = (Element)node;
    	                String tag = child.getTagName();

    	                if (tag.equals(EL_USERS))
                        {
                            _userRefList = ObjectRef.parseXmlList(child);
                        }
    	                else
                        if (tag.equals(EL_SPE_USER_IS_ASSIGNED_RULE))
                        {
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if (ref != null)
                            {
                                _speUserIsAssignedRuleRef = new ObjectRef(ref);
                            }
                        }
                        else
                        if (tag.equals(EL_USER_IS_ASSIGNED_RULE))
                        {
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if (ref != null)
                            {
                                _userIsAssignedRuleRef = new ObjectRef(ref);
                            }
                        }
                    }
                }
            }
        }
    }


    //--------------------------------------------------------------------------
    //
    // Static Variables
    //
    //--------------------------------------------------------------------------

    private static final String CLASS =
        "com.garrefen.object.AdminRole";

    /**
     * Trace channel keyed by the fully qualified class name; used for entry, variable and exit
     * tracing in the query-attribute and attribute-value methods.
     */
    private static final Trace TRACE =
        TraceManager.getTrace(CLASS);

    /**
     * Fixed explicitly, so Java serialization uses this id instead of deriving one from the class
     * structure.
     */
    private static final long serialVersionUID = -3290826269013354271L;


    //--------------------------------------------------------------------------
    //
    // Static Constants
    //
    //--------------------------------------------------------------------------

    public static final String INCLUDE = "include";

    /**
     * INCLUDE and EXCLUDE are the only command values getControlledObjectSubGroupObjectGroups acts
     * on; any other string, or null, gives a null map.
     */
    public static final String EXCLUDE = "exclude";

    public static final String USER_ADMIN_ROLE = "AdminRole:User";


    //--------------------------------------------------------------------------
    //
    // Instance Variables
    //
    //--------------------------------------------------------------------------

    private boolean _excludeAllControlledChildObjectGroups;
    /**
     * setControlledObjectSubGroups keeps this null rather than empty, so addSubclassElements can
     * decide on a null test alone whether to write the wrapper.
     */
    private List _controlledObjectSubGroups = null;
    /**
     * This field and the next two are transient, so Java serialization skips them and they come
     * back null after deserialization. The sub-group list, the assigner refs and the boolean flag
     * are not transient.
     */
    private transient ControlledObjects _controlledObjects = null;
    private transient ObjectRef _adminGroupsOnObjectRuleRef = null;
    private transient AssignToUsers _assignToUsers = null;
    /**
     * Assigners of this role. getReferences reports them together with the inherited references,
     * while getAuthReferences leaves them out.
     */
    private List _assignerRefs;

    //
    // XML Tags
    //
    private static final String EL_CONTROLLED_OBJECT_SUB_GROUPS = "ControlledObjectSubGroups";
    private static final String EL_CONTROLLED_OBJECT_SUB_GROUP = "ControlledObjectSubGroup";
    private static final String EL_CONTROLLED_OBJECTS = "ControlledObjects";
    private static final String EL_CAPABILITIES_ON_OBJECT_RULE = "AdminGroupsOnObjectRule";
    private static final String EL_ASSIGN_TO_USERS = "AssignToUsers";
    private static final String EL_ASSIGNERS = "Assigners";

    //
    // XML Attributes
    //
    private static final String ATT_EXCLUDE_ALL_CONTROLLED_CHILD_OBJECT_GROUPS = "excludeAllControlledChildObjectGroups";


    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public AdminRole()
    {
        // The cast selects the superclass constructor that takes an IDMObjectClass when the
        // argument is a bare null.
        super((IDMObjectClass)null);
    }

    public AdminRole(Element e)
        throws GarrefenException
    {
        super((IDMObjectClass)null);
        // Parsing starts after super returns and the field initializers have run, so it fills
        // fields that are at their defaults; a GarrefenException propagates out of the
        // constructor.
        parseXml(e);
    }

    public AdminRole(String name)
    {
        super((IDMObjectClass)null);
        setName(name);
    }


    //--------------------------------------------------------------------------
    //
    // Accessors
    //
    //--------------------------------------------------------------------------

    /**
     * Return the primary identifying object class for this class, which
     * is the "AdminRole" object class.
     * @return the primary object class for the object.
     */
    public IDMObjectClass getPrimaryObjectClass()
    {
        // Looked up from the schema on each call rather than held in a field.
        return IDMSchema.getObjectClass("AdminRole");
    }

    /**
     * Always ADMIN_ROLE, independent of the object class handed to the superclass.
     */
    public Type getType()
    {
        return Type.ADMIN_ROLE;
    }

    /**
     * Starts from the inherited references and appends every assigner ref to that list. With no
     * assigners the result holds just what getAuthReferences returns.
     */
    public ArrayList getReferences() {
        ArrayList refs = getAuthReferences();
        if (_assignerRefs != null) refs.addAll(_assignerRefs);
        return refs;
    }

    public ArrayList getAuthReferences() {
        return super.getReferences();
    }

    public boolean allControlledChildObjectGroupsAreExcluded()
    {
        return _excludeAllControlledChildObjectGroups;
    }

    public void setExcludeAllControlledChildObjectGroups(boolean excludeAllControlledChildObjectGroups)
    {
        _excludeAllControlledChildObjectGroups = excludeAllControlledChildObjectGroups;
    }

    public List getControlledObjectSubGroups()
    {
        return _controlledObjectSubGroups;
    }

    /**
     * Normalizes an empty or null argument to null; a list with entries is stored by reference.
     * parseSubclassElements assigns the field directly, but its helper also returns null when it
     * finds no sub groups.
     */
    public void setControlledObjectSubGroups(List controlledObjectSubGroups)
    {
        if ((controlledObjectSubGroups != null) && (controlledObjectSubGroups.size() > 0))
        {
            _controlledObjectSubGroups = controlledObjectSubGroups;
        }
        else
        {
            _controlledObjectSubGroups = null;
        }
    }

    /**
     * Returns true when a sub group for ogref lists a ref of the given type in its exclude list
     * or, failing that, in its include list. A null ogref or no sub groups gives false. Several
     * sub groups may share ogref, and each one is checked until one matches. Example: a sub group
     * for group G whose exclude list holds one ref of type USER, queried with G and USER, returns
     * true at the exclude check.
     */
    public boolean includesExcludesTypeForOrg(Type type, ObjectRef ogref)
    {
        boolean includesExcludes = false;

        if (ogref != null)
        {
            List cosglist = getControlledObjectSubGroups();
            for (int i = 0; (cosglist != null) && (i < cosglist.size()); i++)
            {
                ControlledObjectSubGroup cosg = (ControlledObjectSubGroup)cosglist.get(i);
                // ObjectRef.equals decides which sub groups belong to ogref.
                if (ogref.equals(cosg.getObjectGroupRef()))
                {
                    // Now see if the type exists in the ExcludeObjectRefs list
                    List excludeList = cosg.getExcludeObjectRefs();
                    for (int j = 0; (excludeList != null) && (j < excludeList.size()); j++)
                    {
                        ObjectRef exoref = (ObjectRef)excludeList.get(j);
                        // Compared as exoref.getType().equals(type), so every listed ref must have
                        // a non-null type; the include check below does the same.
                        if (exoref.getType().equals(type))
                        {
                            includesExcludes = true;
                            break;
                        }
                    }

                    // If not found in the Exclude list, try the Include list
                    if ( !includesExcludes )
                    {
                        List includeList = cosg.getIncludeObjectRefs();
                        for (int k = 0; (includeList != null) && (k < includeList.size()); k++)
                        {
                            ObjectRef inoref = (ObjectRef)includeList.get(k);
                            if (inoref.getType().equals(type))
                            {
                                includesExcludes = true;
                                break;
                            }
                        }
                    }

                    // Stops at the first sub group that matched; otherwise later sub groups with
                    // the same group ref are still examined.
                    if (includesExcludes)
                    {
                        break;
                    }
                }
            }
        }

        return includesExcludes;
    }

    /**
     * Builds a map from each sub group's group id to the object-group-typed refs in its include
     * list (command INCLUDE) or its exclude list (command EXCLUDE). Sub groups with no such refs
     * get no entry, and a repeated group id keeps the last list. The result is null rather than
     * empty when nothing qualifies.
     */
    public Map getControlledObjectSubGroupObjectGroups(String command)
        throws GarrefenException
    {
        Map oginfo = null;
        List oglist = null;

        if (command != null)
        {
            List cosglist = getControlledObjectSubGroups();
            if (cosglist != null)
            {
                for (int i = 0; i < cosglist.size(); i++)
                {
                    ControlledObjectSubGroup cosg = (ControlledObjectSubGroup)cosglist.get(i);

                    // This ref must be non-null whenever the sub group yields a list, because its
                    // id becomes the map key.
                    ObjectRef cogref = cosg.getObjectGroupRef();

                    // Collect the object groups of each sub group separately
                    oglist = null;

                    if (INCLUDE.equals(command))
                    {
                        // If this is an include list, we want the Include list group refs
                        List includeoreflist = cosg.getIncludeObjectRefs();

                        if (includeoreflist != null)
                        {
                            for (int j = 0; j < includeoreflist.size(); j++)
                            {
                                ObjectRef includeoref = (ObjectRef)includeoreflist.get(j);
                                if (Type.OBJECT_GROUP.equals(includeoref.getType()))
                                {
                                    if (oglist == null)
                                    {
                                        oglist = new ArrayList();
                                    }

                                    oglist.add(includeoref);
                                }
                            }
                        }

                    }
                    else
                    if (EXCLUDE.equals(command))
                    {
                        List excludeoreflist = cosg.getExcludeObjectRefs();

                        if (excludeoreflist != null)
                        {
                            for (int j = 0; j < excludeoreflist.size(); j++)
                            {
                                ObjectRef excludeoref = (ObjectRef)excludeoreflist.get(j);
                                if (Type.OBJECT_GROUP.equals(excludeoref.getType()))
                                {
                                    if (oglist == null)
                                    {
                                        oglist = new ArrayList();
                                    }

                                    oglist.add(excludeoref);
                                }
                            }
                        }

                        // For EXCLUDE, refs also present in the include list, found by
                        // List.contains and so by equals, are dropped. Example: include [G1, U1]
                        // and exclude [G1, G2], where G1 and G2 are object groups. The exclude
                        // pass collects [G1, G2], filtering leaves [G2], and the map gets groupId
                        // -> [G2]. When there is no include list, the exclude list is kept whole.
                        if (oglist != null)
                        {
                            // Remove any Exclude items that are also in the Include list.
                            List newoglist = new ArrayList();
                            List includeoreflist = cosg.getIncludeObjectRefs();
                            if (includeoreflist != null)
                            {
                                for (int k = 0; k < oglist.size(); k++)
                                {
                                    ObjectRef ogref = (ObjectRef)oglist.get(k);
                                    if ( !includeoreflist.contains(ogref) )
                                    {
                                        newoglist.add(ogref);
                                    }
                                }
                                oglist = newoglist;
                            }
                        }

                    }

                    // After filtering the list can be empty but non-null, so an exclude list whose
                    // groups are all included still produces a map entry with an empty list.
                    if (oglist != null)
                    {
                        if (oginfo == null)
                        {
                            oginfo = new HashMap();
                        }

                        oginfo.put(cogref.getId(), oglist);
                    }

                }
            }
        }

        return oginfo;
    }

    public ControlledObjects getControlledObjects()
    {
        return _controlledObjects;
    }

    public void setControlledObjects(ControlledObjects controlledObjects)
    {
        _controlledObjects = controlledObjects;
    }

    public ObjectRef getAdminGroupsOnObjectRuleRef()
    {
        return _adminGroupsOnObjectRuleRef;
    }

    public void setAdminGroupsOnObjectRuleRef(ObjectRef adminGroupsOnObjectRuleRef)
    {
        _adminGroupsOnObjectRuleRef = adminGroupsOnObjectRuleRef;
    }

    public AssignToUsers getAssignToUsers()
    {
        return _assignToUsers;
    }

    public void setAssignToUsers(AssignToUsers assignToUsers)
    {
        _assignToUsers = assignToUsers;
    }

    public List getAssignerRefs() {
        return _assignerRefs;
    }

    public void setAssignerRefs(List assignerRefs) {
        _assignerRefs = assignerRefs;
    }

    /**
     * Edits the list returned by the superclass in place: it removes the Admin Roles attribute and
     * adds the two rule attributes that getAttributeValues resolves locally.
     */
    public List listQueryableAttributes()
    {
        final String METHOD = "listQueryableAttributes";
        TRACE.entry1(METHOD);

        List qattrs = super.listQueryableAttributes();
        TRACE.variable3(METHOD, "superclass qattrs", qattrs);

        // An AdminRole does not have the usual Admin Roles attribute.
        qattrs.remove(Attribute.ADMIN_ROLES);

        // Add the virtual Admin Groups Rule attribute, taken from the
        // Admin Groups Rule reference.
        qattrs.add(Attribute.ADMIN_GROUPS_RULE);

        // Add the reference to the Controlled Object Groups Rule.
        qattrs.add(Attribute.CONTROLLED_OBJECT_GROUPS_RULE);

        TRACE.exit1(METHOD, qattrs);

        return qattrs;
    }

    /**
     * Marks the same two rule attributes as reference-valued, on top of whatever the superclass
     * already lists.
     */
    public List listQueryableReferenceAttributes()
    {
        final String METHOD = "listQueryableReferenceAttributes";
        TRACE.entry1(METHOD);

        List qrefattrs = super.listQueryableReferenceAttributes();
        qrefattrs.add(Attribute.ADMIN_GROUPS_RULE);
        qrefattrs.add(Attribute.CONTROLLED_OBJECT_GROUPS_RULE);

        TRACE.exit1(METHOD, qrefattrs);

        return qrefattrs;
    }

    /**
     * Resolves three rule attributes locally, each to a single-valued WSAttribute holding the
     * referenced rule's id. A missing reference, or an id for which Util.length is not positive,
     * yields null. Every other name goes to the superclass, and a null name returns null without
     * consulting it. The admin-groups and controlled-object-groups rule refs come from inherited
     * getters.
     */
    protected WSAttribute getAttributeValues(String attrName)
    {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;

        if (attrName != null)
        {
            if (Attribute.ADMIN_GROUPS_RULE.equals(attrName))
            {
                ObjectRef ruleRef = getAdminGroupsRuleRef();

                if (ruleRef != null)
                {
                    String ruleId = ruleRef.getId();

                    if (Util.length(ruleId) > 0)
                    {
                        wsa = new WSAttribute(Attribute.ADMIN_GROUPS_RULE, ruleId);
                    }
                }
            }
            else
            if (Attribute.CONTROLLED_OBJECT_GROUPS_RULE.equals(attrName))
            {
                ObjectRef ruleRef = getControlledObjectGroupsRuleRef();

                if (ruleRef != null)
                {
                    String ruleId = ruleRef.getId();

                    if (Util.length(ruleId) > 0)
                    {
                        wsa = new WSAttribute(Attribute.CONTROLLED_OBJECT_GROUPS_RULE, ruleId);
                    }
                }
            }
            else
            if (Attribute.ADMIN_GROUPS_ON_OBJECT_RULE.equals(attrName))
            {
                ObjectRef ruleRef = getAdminGroupsOnObjectRuleRef();

                if (ruleRef != null)
                {
                    String ruleId = ruleRef.getId();

                    if (Util.length(ruleId) > 0)
                    {
                        wsa = new WSAttribute(Attribute.ADMIN_GROUPS_ON_OBJECT_RULE, ruleId);
                    }
                }
            }
            else
            {
                wsa = super.getAttributeValues(attrName);
            }
        }

        TRACE.exit2(METHOD, wsa);

        return wsa;
    }

    /**
     * Double dispatch: hands this role to the visitor's AdminRole-specific method, and any
     * GarrefenException from the visitor propagates.
     */
    public void visit(Visitor v) throws GarrefenException { v.visitAdminRole(this); }


    //--------------------------------------------------------------------------
    //
    // Abstract Method Implementations
    //
    //--------------------------------------------------------------------------

    /**
     * Add the Admin Role XML attributes
     */
    protected void addSubclassAttributes(StringBuffer b)
    {
        // The flag is written on every role, false included, so the attribute is always present in
        // the output.
        XmlUtil.addAttribute(b, ATT_EXCLUDE_ALL_CONTROLLED_CHILD_OBJECT_GROUPS, _excludeAllControlledChildObjectGroups);
    }

    /**
     * Add the Admin Role XML elements
     */
    protected void addSubclassElements(StringBuffer b)
    {
        // Common principal elements are written first, then the role elements in a fixed order.
        // parseSubclassElements matches by tag and does not rely on this order.
        addCommonPrincipalElements(b);

        // A null list, which the setter also produces for an empty one, means the
        // ControlledObjectSubGroups wrapper is omitted. Each sub group writes itself at indent 4
        // inside it.
        if (_controlledObjectSubGroups != null)
        {
            XmlUtil.addStartTag(b, 2, EL_CONTROLLED_OBJECT_SUB_GROUPS, true);

            for (int i = 0; i < _controlledObjectSubGroups.size(); i++)
            {
                ((ControlledObjectSubGroup)_controlledObjectSubGroups.get(i)).toXml(b);
            }

            XmlUtil.addEndTag(b, 2, EL_CONTROLLED_OBJECT_SUB_GROUPS);
        }

        if (_controlledObjects != null)
        {
            _controlledObjects.toXml(b);
        }

        if (_adminGroupsOnObjectRuleRef != null)
        {
            // The ref is wrapped in an AdminGroupsOnObjectRule element, which
            // parseSubclassElements unwraps by finding the ObjectRef inside it.
            XmlUtil.addObject(b, 2, EL_CAPABILITIES_ON_OBJECT_RULE, _adminGroupsOnObjectRuleRef);
        }

        if (_assignToUsers != null)
        {
            _assignToUsers.toXml(b);
        }

        if (_assignerRefs != null) {
            ObjectRef.toXmlList(b, 2, EL_ASSIGNERS, _assignerRefs);
        }
    }

    /**
     * Parse the Admin Role XML attributes
     */
    protected void parseSubclassAttributes(Element e)
        throws GarrefenException
    {
        // The value from XmlUtil.getBooleanAttribute is assigned on every parse, overwriting the
        // flag whether or not the attribute is present.
        setExcludeAllControlledChildObjectGroups(XmlUtil.getBooleanAttribute(e, ATT_EXCLUDE_ALL_CONTROLLED_CHILD_OBJECT_GROUPS));
    }

    /**
     * Parse the Admin Role XML elements
     */
    protected void parseSubclassElements(Element e)
        throws GarrefenException
    {
        // Scans direct children with independent if tests, so each child is compared against all
        // five tags. A repeated tag replaces the earlier value, and the nested holders are created
        // fresh for each matching child.
        if (e != null)
        {
	        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
            {
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
	                Element child = (Element)node;
	                String tag = child.getTagName();

                    if (tag.equals(EL_CONTROLLED_OBJECT_SUB_GROUPS))
                    {
                        _controlledObjectSubGroups = parseControlledObjectSubGroups(child);
                    }

                    if (tag.equals(EL_CONTROLLED_OBJECTS))
                    {
                        _controlledObjects = new ControlledObjects();
                        _controlledObjects.parseXml(child);
                    }

    	            if (tag.equals(EL_CAPABILITIES_ON_OBJECT_RULE))
                    {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
    	                if (ref != null)
                        {
    	                    _adminGroupsOnObjectRuleRef = new ObjectRef(ref);
    	                }
                    }

                    if (tag.equals(EL_ASSIGN_TO_USERS))
                    {
                        _assignToUsers = new AssignToUsers();
                        _assignToUsers.parseXml(child);

                    }

                    if (tag.equals(EL_ASSIGNERS)) {
                        setAssignerRefs(ObjectRef.parseXmlList(child));
                    }
                }
            }

            // The common principal elements are read from the same element after the role-specific
            // pass, mirroring addSubclassElements, which writes them first.
            parseCommonPrincipalElements(e);
        }
    }


    //--------------------------------------------------------------------------
    //
    // Parse Utility Methods
    //
    //--------------------------------------------------------------------------

    private List parseControlledObjectSubGroups(Element e)
        throws GarrefenException
    {
        // Stays null when no sub group elements are found, which keeps the null-instead-of-empty
        // rule that setControlledObjectSubGroups enforces.
        List cosglist = null;

        // getElementsByTagName matches descendants at any depth, in document order, not only the
        // direct children of the wrapper.
        NodeList nodes = e.getElementsByTagName(EL_CONTROLLED_OBJECT_SUB_GROUP);
        int len = nodes.getLength();
        for (int i = 0; i < len; i++)
        {
            Element cosge = (Element)nodes.item(i);
            ControlledObjectSubGroup cosg = new ControlledObjectSubGroup(cosge);

            if (cosglist == null)
            {
                cosglist = new ArrayList();
            }

            cosglist.add(cosg);
        }

        return cosglist;
    }

}
