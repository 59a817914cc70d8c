package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The object representing a resource account.
 * 
 */
@SuppressWarnings("unchecked")
public class ResourceAccount extends PersistentObject {

    public static final String code_id = "$Id: ResourceAccount.java,v 1.14 2008/11/05 21:58:49 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.ResourceAccount";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * A distinguished value of the _ownerId signifying that the account is
     * not owned by anyone.
     */
    public static final String OWNER_UNKNOWN = "__Unknown__";

    /** The user name of the account. */
    private String _accountId;
    /** The id of the resource owning this account. */
    private String _resourceId;
    /**
     * The id of the WSUser who owns this account. null if none.
     * May be the distinguished value OWNER_UNKNOWN.
     */
    private String _ownerId = OWNER_UNKNOWN;
    /**
     * The name of the WSUser who owns this account. null if none.
     */
    private String _ownerName;
    /** A list of WSUsers who could claim the account (array of user ids -- not WSUsers!). */
    private List _potentialOwners;
    /** The state of the account. */
    private Account.Situation _situation;
    
    /**
     * This is always a HashMap or null, because the setter copies other Map types and parsing
     * casts the result to HashMap.
     */
    private HashMap _currentAttributes;
    
    private HashMap _previousAttributes;

    public static final String EL_POTENTIAL_OWNERS = "PotentialOwners";
    public static final String EL_CURRENT_ATTRIBUTES = "CurrentAttributes";
    public static final String EL_PREVIOUS_ATTRIBUTES = "PreviousAttributes";

    /////////////////////////////////////////////////////////////////////////
    //
    // Constructors / Factories
    //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an empty resource account.
     */
    public ResourceAccount(Resource r, String accountId) {
        this(r.getId(), accountId);
    }

    /**
     * Constructs an resource account with the given attributes.
     */
    public ResourceAccount(Resource r, String accountId, Map attributes) {
        this(r.getId(), accountId);
        setCurrentAttributes(attributes);
    }

    /**
     * Constructs a persistent object from XML.
     */
    public ResourceAccount(String xml) throws GarrefenException {
        // No class is passed here. All fields come from the parsed XML.
        super((IDMObjectClass)null);
        parseXml(xml);
    }

    public ResourceAccount(Element e) throws GarrefenException {
        super((IDMObjectClass)null);
        parseXml(e);
    }

    /**
     * The name is computed from the two ids before the fields are set. The situation starts as
     * UNKNOWN and the owner id as OWNER_UNKNOWN.
     */
    protected ResourceAccount(String resourceId, String accountId) {
        super(null, getName(resourceId, accountId));
        _resourceId = resourceId;
        _accountId = accountId;
        _situation = Account.Situation.UNKNOWN;
    }

    /**
     * Gets the resource account name for a given resource.
     * Do not allow instances to be created with illegal names.
     * Just return null if an invalid resource ID is supplied.
     * Truncate the name if the combined name would be too long.
     */
    public static String getName(Resource r, String accountId) {
        final String METHOD = "getName";
        TRACE.entry2(METHOD, new Object[] { r, accountId });

        String name = getName(r.getId(), accountId);
        
        TRACE.exit2(METHOD, name);
        return name;
    }

    /**
     * Gets the resource account name for a given resourceId.
     * Do not allow instances to be created with illegal names.
     * Just return null if an invalid resource ID is supplied.
     * Truncate the name if the combined name would be too long.
     */
    public static String getName(String resourceId, String accountId) {
        String name = null;

        // If resourceId fails isId, the name is null. Otherwise accountId must not be null,
        // because its length is read.
        if (isId(resourceId)) {
            StringBuffer sb = new StringBuffer("@");
            sb.append(resourceId);
            int lenSuffix = sb.length();
            // The full name never exceeds 255 characters. Only the account id is shortened; the
            // "@" plus resource id suffix is always kept whole. For example, a 9-character
            // resource id gives a 10-character suffix, which leaves at most 245 characters for the
            // account id.
            int maxLenAccountId = 255 - lenSuffix;
            int lenAccountId = accountId.length();
            boolean truncating = false;
            
            if (accountId.length() > maxLenAccountId) {
                lenAccountId = maxLenAccountId;
                truncating = true;
            }

            // Inserting at position 0 puts the account id in front of the suffix, so "jdoe" with
            // resource id "R1" becomes "jdoe@R1".
            sb.insert(0, accountId.substring(0, lenAccountId));
            name = sb.toString();
        }

        return name;
    }
    
    /**
     * Gets the constraints for finding all the accounts on a resource.
     */
    public static AttributeCondition[] forResource(Resource r) {
        // This matches on the "@" plus resource id suffix that getName produces. Truncated names
        // still keep that suffix, so they are still found.
        return new AttributeCondition[] { new AttributeCondition(Attribute.NAME, AttributeCondition.Operator.ENDS_WITH, "@" + r.getId()) };
    }
    
    /**
     * Gets the constraints for finding all the unowned accounts on a resource.
     */
    public static AttributeCondition[] unownedOnResource(Resource r) {
        // Only accounts whose owner id is exactly OWNER_UNKNOWN match. An account with a null
        // owner id has a different value and is not selected.
        return new AttributeCondition[] { 
            new AttributeCondition(Attribute.NAME, AttributeCondition.Operator.ENDS_WITH, "@" + r.getId()),
            new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQUALS, OWNER_UNKNOWN) 
        };
    }
    
    public Type getType() {
        return Type.RESOURCE_ACCOUNT;
    }
    
    public String getResourceId() {
        return _resourceId;
    }
    
    public String getAccountId() {
        return _accountId;
    }
    
    public String getOwner() {
        return _ownerId;
    }

    /**
     * Set the owner of this resource account.
     * If user is null, the resource account will be unowned.
     */
    public void setOwner(WSUser user) throws InvalidArgument {
        final String METHOD = "setOwner(WSUser)";
        TRACE.entry2(METHOD, new Object[] { user });

        // A null user sets the owner id to OWNER_UNKNOWN and leaves the owner name null, so
        // getUnowned() then returns true.
        String userId = OWNER_UNKNOWN;
        String userName = null;
        
        if (null != user) {
            userId = user.getId();
            if (null == userId)
                throw new InvalidArgument("User has no id.");
            userName = user.getName();
            if (null == userName)
                throw new InvalidArgument("User has no name.");
        }
        // Both checks above run before any field changes, so an InvalidArgument leaves the current
        // owner id and name untouched.
        setOwnerId(userId);
        TRACE.info3(METHOD, "_ownerId=" + _ownerId);
        setOwnerName(userName);
        TRACE.info3(METHOD, "_ownerName=" + _ownerName);

        TRACE.exit2(METHOD);
    }
    
    protected void setOwnerId(String ownerId) {
        _ownerId = ownerId;
    }

    public String getOwnerName() {
        final String METHOD = "getOwnerName";
        
        TRACE.entry2(METHOD);
        
        // The owner name is looked up again on every call while an owner is set and a cache is
        // available, and the stored name is overwritten. If the lookup fails or finds no user, the
        // name stored earlier is returned as it is.
        if ((_ownerId != null) && (!getUnowned()) && (getCache() != null)) {
            try {
                WSUser owner = (WSUser)resolve(new ObjectRef(Type.USER, _ownerId));
                TRACE.info3(METHOD, "owner=" + owner);
                if (owner != null) { 
                    _ownerName = owner.getName();
                }
            } catch (GarrefenException e) {
                TRACE.caught1(METHOD, e);
            }
        }
        
        TRACE.exit2(METHOD, _ownerName);
        return _ownerName;
    }
    
    protected void setOwnerName(String name) {
        _ownerName = name;
    }
    
    public boolean getUnowned() {
        return OWNER_UNKNOWN.equals(_ownerId);
    }
    
    public void setUnowned(boolean b) {
        // Passing false does nothing. It does not clear the owner id or the owner name.
        if (b) {
            _ownerId = OWNER_UNKNOWN;
        }
    }
    
    public List getPotentialOwners() {
        return _potentialOwners;
    }
    
    /**
     * The list is stored as given, not copied. Later calls to addPotentialOwner add to the
     * caller's list.
     */
    public void setPotentialOwners(List list) {
        _potentialOwners = list;
    }

    /**
     * Adds a potential owner (user id) to this resource account.
     * @return true if the given user was added as an owner; false otherwise.
     */
    public boolean addPotentialOwner(WSUser user)
    throws GarrefenException {
        final String METHOD = "addPotentialOwner(WSUser)";
        TRACE.entry1(METHOD, new Object[] { user });
        
        boolean added = false;
        
        // Only user ids are stored. An id already in the list is not added again, and a null user
        // returns false.
        if (user != null) {
            TRACE.info3(METHOD, "_potentialOwners=" + _potentialOwners);
            
            if (_potentialOwners == null) {
                _potentialOwners = new ArrayList();
            }
            
            if (!_potentialOwners.contains(user.getId())) {
                _potentialOwners.add(user.getId());
                TRACE.info3(METHOD, "added potential owner=" + user.getName());
                added = true;
            }
        }
        
        TRACE.exit1(METHOD, Boolean.valueOf(added));
        return added;
    }
    
    /**
     * Adds the given users as potential owners for the resource account.
     * @return true if at least one user was added; false otherwise.
     * @throws GarrefenException
     */
    public boolean addPotentialOwners(List users)
    throws GarrefenException {
        final String METHOD = "addPotentialOwners";
        TRACE.entry1(METHOD, new Object[] { users });
        
        boolean addedAtLeastOne = false;
        
        // A null list returns false. Every element must be a WSUser, and null elements are skipped
        // by addPotentialOwner.
        for (int i = 0; users != null && i < users.size(); i++) {
            WSUser user = (WSUser)users.get(i);
            boolean addedThisOne = addPotentialOwner(user);
            if (addedThisOne) {
                addedAtLeastOne = true;

                TRACE.info4(METHOD, "added potential owner=" + user.getName());
            }
        }
        
        TRACE.exit1(METHOD, "addedAtLeastOne=" + addedAtLeastOne);
        return addedAtLeastOne;
    }
    
    public Account.Situation getSituation() {
        return _situation;
    }
    
    public void setSituation(Account.Situation s) {
        _situation = s;
    }
    
    public void setSituation(String s) {
        setSituation(Account.Situation.fromString(s));
    }
    
    public Map getCurrentAttributes() {
        return _currentAttributes;
    }
    
    /**
     * Any Map that is not a HashMap is copied into a new HashMap, which loses TreeMap key order. A
     * HashMap is kept by reference, and null clears the attributes.
     */
    public void setCurrentAttributes(Map attributeMap) {
        if ((attributeMap != null) && (!(attributeMap instanceof HashMap)))
            _currentAttributes = new HashMap(attributeMap);
        else
            _currentAttributes = (HashMap)attributeMap;
    }
    
    public Map getPreviousAttributes() {
        return _previousAttributes;
    }
    
    public void setPreviousAttributes(Map attributeMap) {
        if ((attributeMap != null) && (!(attributeMap instanceof HashMap)))
            _previousAttributes = new HashMap(attributeMap);
        else
            _previousAttributes = (HashMap)attributeMap;
    }
    
    /**
     * Gets the names of the query-able attributes of this object.
     * The values of these attributes may be obtained via
     * getAttributeValue(String attrName).
     */
    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        
        listQueryableSummaryAttributes(qattrs);
        
        return qattrs;
    }
    
    /**
     * Gets a list of summary attributes.
     */
    public List listSummaryAttributes() {
        List sattrs = super.listSummaryAttributes();
        
        listQueryableSummaryAttributes(sattrs);
        
        return sattrs;
    }
    
    /**
     * The same five attributes are appended to both the queryable and the summary lists built by
     * the superclass.
     */
    private void listQueryableSummaryAttributes(List attrs) {
        attrs.add(Attribute.SITUATION);
        attrs.add(Attribute.RESOURCE_ID);
        attrs.add(Attribute.ACCOUNT_ID);
        attrs.add(Attribute.OWNER);
        attrs.add(Attribute.USERID);
    }
    
    /**
     * Gets the value of the given attribute.
     */
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        
        WSAttribute wsa = null;

        if ((attrName != null)) {
            Attribute attr = Attribute.findAttribute(attrName);
            
            if (Attribute.SITUATION.equals(attr)) {
                if (_situation != null)
                    wsa = new WSAttribute(Attribute.SITUATION, _situation.getName());
            }
            else if (Attribute.RESOURCE_ID.equals(attr)) {
                if (_resourceId != null) {
                    wsa = new WSAttribute(Attribute.RESOURCE_ID, _resourceId);
                }
            }
            else if (Attribute.ACCOUNT_ID.equals(attr)) {
                if (_accountId != null)
                    wsa = new WSAttribute(Attribute.ACCOUNT_ID, _accountId);
            }
            else if (Attribute.OWNER.equals(attr)) {
                if (_ownerId != null)
                    wsa = new WSAttribute(Attribute.OWNER, _ownerId);
            }
            // The USERID attribute is always added; if unowned, it holds
            // the distinguished value OWNER_UNKNOWN.
            else if (Attribute.USERID.equals(attr)) {
                // The USERID value is never null when unowned. When owned, it comes from
                // getOwnerName and may be null.
                String userName = OWNER_UNKNOWN;
                if (!getUnowned()) userName = getOwnerName();
                wsa = new WSAttribute(Attribute.USERID, userName);
            }
            else if (wsa == null) {
                // Attribute names not handled above are passed to the superclass. A null attrName
                // returns null.
                wsa = super.getAttributeValues(attrName);
            }
        }
        
        TRACE.exit2(METHOD, wsa);
        return wsa;
    }
    
    public String toString() {
        return getName();
    }
    
    public boolean equals(Object o) {
        boolean bEquals = false;
        if (o == null) return false;
        
        // Objects that are not ResourceAccounts are compared by their
        // string form against this account's name.
        
        String raName = null;
        // Equality is by name only. A non-ResourceAccount, such as the String "jdoe@R1", is equal
        // when its toString() matches this account's name.
        if (o instanceof ResourceAccount) {
            raName = ((ResourceAccount)o).getName();
        } else {
            raName = o.toString();
        }

        bEquals = getName().equals(raName);
        
        return bEquals;
    }
     
    /////////////////////////////////////////////////////////////////////////
    //
    // ObjectBase methods
    //
    /////////////////////////////////////////////////////////////////////////

    protected void addSubclassAttributes(StringBuffer b) {
        Attribute.addAttribute(b, Attribute.RESOURCE_ID, _resourceId);
        Attribute.addAttribute(b, Attribute.ACCOUNT_ID, _accountId);
        // A null or empty owner id or owner name is left out of the XML. OWNER_UNKNOWN is written
        // as is.
        if (_ownerId != null && _ownerId.length() > 0)
            Attribute.addAttribute(b, Attribute.OWNER, _ownerId);
        if (_ownerName != null && _ownerName.length() > 0)
            Attribute.addAttribute(b, Attribute.USERID, _ownerName);
        if (_situation != null)
            Attribute.addAttribute(b, Attribute.SITUATION, _situation.getName());
    }
    
    protected void addSubclassElements(StringBuffer b) {
        int indent = 2;
        
        // Empty lists and maps are not written, so on parsing the field stays null instead of
        // becoming empty.
        if (_potentialOwners != null && _potentialOwners.size() > 0) {
            XmlUtil.addStartTag(b, indent+2, EL_POTENTIAL_OWNERS, true);
            XmlObjectFactory.toXml(b, indent+4, _potentialOwners);
            XmlUtil.addEndTag(b, indent+2, EL_POTENTIAL_OWNERS);
        }
        
        if (_currentAttributes != null && _currentAttributes.size() > 0) {
            XmlUtil.addStartTag(b, indent+2, EL_CURRENT_ATTRIBUTES, true);
            XmlObjectFactory.toXml(b, indent+4, _currentAttributes);
            XmlUtil.addEndTag(b, indent+2, EL_CURRENT_ATTRIBUTES);
        }
        
        if (_previousAttributes != null && _previousAttributes.size() > 0) {
            XmlUtil.addStartTag(b, indent+2, EL_PREVIOUS_ATTRIBUTES, true);
            XmlObjectFactory.toXml(b, indent+4, _previousAttributes);
            XmlUtil.addEndTag(b, indent+2, EL_PREVIOUS_ATTRIBUTES);
        }
    }
    
    protected void parseSubclassAttributes(Element e)
    throws GarrefenException {
        _resourceId = Attribute.getAttribute(e, Attribute.RESOURCE_ID);
        // If RESOURCE_ID is missing or empty, the RESOURCE attribute is used for the resource id
        // instead.
        if ((_resourceId == null) || (_resourceId.length() == 0)) {
            _resourceId = Attribute.getAttribute(e, Attribute.RESOURCE);
        }
        _accountId = Attribute.getAttribute(e, Attribute.ACCOUNT_ID);
        // This replaces the OWNER_UNKNOWN default with whatever the XML holds.
        _ownerId = Attribute.getAttribute(e, Attribute.OWNER);
        _ownerName = Attribute.getAttribute(e, Attribute.USERID);
        // The situation is read as a string and converted with Account.Situation.fromString.
        setSituation(Attribute.getAttribute(e, Attribute.SITUATION));
    }
    
    protected void parseSubclassElements(Element e)
    throws GarrefenException {
        // Only element children are examined. Each known wrapper holds one child element with the
        // serialized list or map, and tags not handled here go to parseCommonElement.
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)node;
                String tag = child.getTagName();
                if (tag.equals(EL_POTENTIAL_OWNERS)) {
                    Element list = XmlUtil.getChildElement(child);
                    // If the wrapper has no child element, the field keeps its previous value. The
                    // factory result must be a List here and a HashMap for the two attribute maps.
                    if (list != null)
                        _potentialOwners = (List)XmlObjectFactory.create(list);
                } else if (tag.equals(EL_CURRENT_ATTRIBUTES)) {
                    Element map = XmlUtil.getChildElement(child);
                    if (map != null)
                        _currentAttributes = (HashMap)XmlObjectFactory.create(map);
                } else if (tag.equals(EL_PREVIOUS_ATTRIBUTES)) {
                    Element map = XmlUtil.getChildElement(child);
                    if (map != null)
                        _previousAttributes = (HashMap)XmlObjectFactory.create(map);
                } else {
                    parseCommonElement(child);
                }
            }
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    //
    // Testing
    //
    /////////////////////////////////////////////////////////////////////////
    
    public static void main(String[] args) throws Exception {

        Resource r = new Resource();
        r.setName("TestResource");
        RepositoryProxy.setId(r, IDFactory.fakeID(Type.RESOURCE, r.getName()).toString());
        ResourceAccount ra = new ResourceAccount(r, "testAcct");
        WSUser testUser = new WSUser();
        testUser.setName("testUser");
        RepositoryProxy.setId(testUser, IDFactory.fakeID(Type.USER, testUser.getName()).toString());
        ra.setOwner(testUser);
        List dolls = new ArrayList();
        dolls.add("Barbie");
        dolls.add("Ken");
        dolls.add("G.I. Joe");
        ra.setPotentialOwners(dolls);
        
        Map attrMap = new TreeMap();
        attrMap.put("1", "one");
        List list = new ArrayList();
        list.add("one");
        list.add("two");
        list.add("three");
        // The clone keeps three elements under "3", because the same list is then cleared and
        // reused for "2".
        attrMap.put("3", ((ArrayList)list).clone());
        list.clear();
        list.add("one");
        list.add("two");
        attrMap.put("2", list);
        // A WSAttribute value and a null value are included so the round trip covers both.
        attrMap.put(Attribute.FULL_NAME.getName(), new WSAttribute(Attribute.FULL_NAME, "Millard Fillmore"));
        attrMap.put(Attribute.EMAIL.getName(), null);
        // The TreeMap is copied into a HashMap by setCurrentAttributes.
        ra.setCurrentAttributes(attrMap);
        
        String raXml = ra.toXml();
        println("Serialized as: " + raXml);
        
        PersistentObject po = PersistentObject.create(raXml);
        println("Deserialized as: " + po);
        println("currentAttributes=" + ((ResourceAccount)po).getCurrentAttributes());
        
        String ra2Xml = po.toXml();
        // Any difference between the first and second serialization fails the test.
        if (!raXml.equals(ra2Xml)) {
            throw new Exception("XML roundtrip failed.");
        }
        
        WSAttributes sumAttrs = ((ResourceAccount)po).getSummaryAttributes();
        println("summaryAttributes=" + sumAttrs);
    }
}
