package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.msgcat.Catalog;
import com.garrefen.util.InvalidArgument;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An object that represents an account on a resource.
 */

public class Account extends PersistentObject
{
    public static final String code_id = "$Id: Account.java,v 1.25 2008/11/05 21:58:49 builder Exp $";
    private static final String CLASS = "com.garrefen.object.Account";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);    
    
	/** Indicates the account is unowned **/
	public static final String OWNER_UNKNOWN = "__Unknown__";	

    public static final String EL_POTENTIAL_OWNERS = "PotentialOwners";
    public static final String EL_CURRENT_ATTRIBUTES = "CurrentAttributes";
    public static final String EL_PREVIOUS_ATTRIBUTES = "PreviousAttributes";
    public static final String EL_EXPLANATION = "Explanation";
    public static final String EL_TEMPLATE_PARAMETERS = "ResourceInstanceParameters";

    /**
     * The AccountType of the account.
     */
    private String _accountType;
    public String getAccountType() { return _accountType; }
    public void setAccountType(String accountType) { _accountType = accountType; }

	/**
	 * The ID of the resource the account exists on.
	 */
	private String _resourceId;

	/**
	 * The type of resource the account exists on: The same as {@link Resource#getTypeString}.
	 */
	private String _resourceType;
	
	/**
	 * The name of the resource the account exists on.
	 */
	private String _resourceName;
	public String getResourceName() { return _resourceName; }
	
	public String getResourceType() { return _resourceType; }

    /**
     * A Map of the resource's instance parameters taken from the resource.
     */
	private Map _resourceTemplateParams;

	public Map getResourceParameters() {
	    return _resourceTemplateParams;
	}

	/**
	 * The ID of the owner (User) of {@link Account}.
	 */
	private String _ownerId = OWNER_UNKNOWN;
	
	/**
	 * The display name of the owner (User) of {@link Account}.
	 */
	private String _ownerName;
	
	/**
	 * A List of user IDs that are potential owners of the accounts
     */
	private List _potentialOwners;

	/**
	 * A GarrefenResult that explains how an account was matched to user(s).
	 */
	private GarrefenResult _explain;
	
	/**
	 * The relationship between this resource account and Garrefen users.
	 */
	private Situation _situation;
	
	/**
	 * The original situation of this resource account when it first associated with Garrefen users.
	 */
	private Situation _initialSituation;
	
	/**
	 * The last time the account situation changed.
	 */
	private Date _lastSituationChange;
    
    /**
     * Current values for some account Attributes.
     */
    private HashMap _currentAttributes;
    
    /**
     * Previous values for some account Attributes.
     */
    private HashMap _previousAttributes;
    
    /**
     * Indicates whether this account still exists on the resource.
     * See {@link #getAccountExists}.
     */
    private boolean _accountExists = true;    
    
    /**
     * Flag indicating that the account is disabled.
     */
    private Boolean _accountDisabled = null;
    
    /**
     * A possibly-normalized version of the account ID specified by the client.
     */
    private String _normalizedId;
    
    /**
     * Unique id returned by the Resource Adapter for native change events.
     */
    private String _nativeGUID;    
    
    /**
     * Gets the userId(s) of potential owner(s) of the account.
	 * A List of user IDs that are potential owners of the account.
     */
    public List getPotentialOwners() { return _potentialOwners; }
    
    /**
     * Sets the userId(s) of potential owner(s) of the account
	 * A List of user IDs that are potential owners of the account.
     */
    public void setPotentialOwners(List f) {
        // The old list is dropped first. A null or empty argument leaves the list null, and
        // addPotentialOwner skips null and duplicate ids.
        _potentialOwners = null;
        addPotentialOwners(f);
    }
    
    /**
     * Gets the userId of owner (User) of {@link Account}.
     */
    public String getOwner() { return _ownerId; }

    /**
     * Gets the display name of the owner (User) of {@link Account}.
     */
    public String getOwnerName() { 
    	final String METHOD = "getOwnerName";
    	TRACE.entry2(METHOD);
        // The owner is looked up lazily, and only when the account is owned and a cache is
        // available. A found name is kept in _ownerName. A failed lookup is traced and returns
        // null, so later calls try again.
        if (_ownerName == null && _ownerId != null && hasOwner() && getCache() != null) {
        	try {
            	WSUser owner = (WSUser) resolve(new ObjectRef(Type.USER, _ownerId));                            
            	TRACE.info3(METHOD, "owner="+owner);                
            	if (owner != null) _ownerName = owner.getName();
            } catch (GarrefenException we) {
                TRACE.caught1(METHOD, we);
            }
        }
        TRACE.exit2(METHOD, _ownerName);
        return _ownerName;
    }

    /**
     * Sets the display name of the owner of the account.
     */
    protected void setOwnerName(String s) { 
    	_ownerName = s; 
    }

    /**
     * Sets the unique ID of the owner of the account.
     */
    protected void setOwnerId(String id) {
        // A null id becomes OWNER_UNKNOWN, so this setter never leaves the owner id null.
        _ownerId = id != null ? id : OWNER_UNKNOWN;
    }
    
    /**
     * Sets the given user as the owner of the account, or clears the owner if null.
     * The user's name is used as the id if the user has no id.
     */
    public void setOwner(WSUser user) throws InvalidArgument {		
		final String METHOD = "setOwner(WSUser)";
		TRACE.entry2(METHOD, new Object[] { user });
		String userId = null;
		String userName = null;
		
    	if (user != null) {
        	userName = user.getName();
        	// The user must have a name. The id falls back to the name when the user has none.
        	if (userName == null) throw new InvalidArgument("User has no name.");
        	userId = user.getId();
        	if (userId == null) {
        		if (TRACE.level3(METHOD))
        			TRACE.info3(METHOD, "User "+user+" has no id.");
				userId = userName;
			}				
		}
		// With a null user the id becomes OWNER_UNKNOWN and the name becomes null.
		setOwnerId(userId);
		TRACE.info3(METHOD, "_ownerId="+_ownerId);
		setOwnerName(userName);
		TRACE.info3(METHOD, "_ownerName="+_ownerName);
		TRACE.exit2(METHOD); 	
    }

    /**
     * Determines if the account is unowned
     * 
     * <p>See {@link Account#OWNER_UNKNOWN}
     */
    public boolean getUnowned() { return _ownerId == null || _ownerId.equals(OWNER_UNKNOWN); }
    
    /**
     * Marks the account as unowned if the argument is true
     * 
     * <p>See {@link Account#OWNER_UNKNOWN}
     */
    public void setUnowned(boolean b) { 
        // Passing false leaves the current owner in place.
        if (b) _ownerId = OWNER_UNKNOWN; 
    }
    
    /**
     * Determines if the account has an owner
     * 
     * <p>See {@link Account#OWNER_UNKNOWN}
     */
    public boolean hasOwner() {
        return _ownerId != null && !_ownerId.equals(OWNER_UNKNOWN);
    }

    /**
     * Adds a potential owner of the account.
     * Returns true if the id was added.
     */
    public boolean addPotentialOwner(String id) { 
		final String METHOD = "addPotentialOwner(String)";
		TRACE.entry1(METHOD, new Object[] { id }); 
        boolean added = false;
		if (id != null) {
			if (TRACE.level3(METHOD))
				TRACE.info3(METHOD, "_potentialOwners="+_potentialOwners);
			if (_potentialOwners == null)
				_potentialOwners = new ArrayList();
			// Duplicates, compared with equals, are ignored, so the list keeps insertion order
			// without repeats.
			if (!_potentialOwners.contains(id)) {
				_potentialOwners.add(id);
				TRACE.info3(METHOD, "added potential owner id="+id);
                added = true;
			}
		}
		if (TRACE.level1(METHOD))
			TRACE.exit1(METHOD, added);
        return added;
    }


    /**
     * Adds a user as a potential owner of the account.
     * Returns true if the user's id was added.
     */
    public boolean addPotentialOwner(WSUser user) {
		final String METHOD = "addPotentialOwner(WSUser)"; 
		if (TRACE.level1(METHOD))
			TRACE.entry1(METHOD, "user="+user); 
		boolean added = false;
		if (user != null) {
			// A user with a null id adds nothing and returns false.
			added = addPotentialOwner(user.getId());
		}
		if (TRACE.level1(METHOD))
			TRACE.exit1(METHOD, added);
    	return added;
    }

    /**
     * Adds potential owners of the account.
     * The list may hold user ids or WSUser objects.
     * Returns true if at least one was added.
     */
    public boolean addPotentialOwners(List users) {
		final String METHOD = "addPotentialOwners";
		TRACE.entry1(METHOD, new Object[] { users }); 
        boolean addedAtLeastOne = false;
    	for (int i = 0; users != null && i < users.size(); i++) {
    		Object item = users.get(i);
    		// Items other than WSUser are stored by their string form. A WSUser contributes its
    		// id, so one without an id is skipped.
    		String id = Util.toString(item);
    		String name = id;
    		if (item instanceof WSUser) {
    			id = ((WSUser)item).getId();
    			name = ((WSUser)item).getName();
    		}
			boolean addedThisOne = addPotentialOwner(id);
            if (addedThisOne) {
                addedAtLeastOne = true;
    			TRACE.info4(METHOD, "added potential owner="+name);
            }
		}
		TRACE.exit1(METHOD, "addedAtLeastOne="+addedAtLeastOne);
		return addedAtLeastOne;
    }

    /**
     * Gets the GarrefenResult that explains how the account
     * was correlated to the users.
     */
    public GarrefenResult getExplanation() { return _explain; }
    
    /**
     * Sets the GarrefenResult that explains how the account
     * was correlated to the users.
     * @param explanation The object that explains how the account was 
     *        correlated to the user.
     */
    public void setExplanation(GarrefenResult explanation) { 
		_explain = explanation; 
    }

    /**
     * Gets a representation of how this resource account relates to Garrefen users.
     */
    public Situation getSituation() { return _situation; }
    public void setSituation(Situation s) { _situation = s; }
    public void setSituation(String s) { setSituation(Situation.fromString(s)); }

    /**
     * Gets a representation of how this resource account related to Garrefen users
     * when it was first imported into Garrefen.
     */
    public Situation getInitialSituation() { return _initialSituation; }
    public void setInitialSituation(Situation s) { _initialSituation = s; }
    public void setInitialSituation(String s) { setInitialSituation(Situation.fromString(s)); }
    
    /**
     * Gets the last time the account situation changed.
     */
    public Date getSituationChangeTime() { return _lastSituationChange; }
    public void setSituationChangeTime(Date time) { _lastSituationChange = time; }

    /**
     * Current values for some account attributes.
     */
    public Map getCurrentAttributes() { return _currentAttributes; }
    public void setCurrentAttributes(Map attrs) { 
    	// The field is a HashMap, and parseSubclassElements casts to HashMap, so other Map types
    	// are copied. A HashMap argument is kept by reference, so later changes by the caller show
    	// through.
    	if (attrs != null && !(attrs instanceof HashMap)) {
    		_currentAttributes = new HashMap(attrs);
    	} else {
    		_currentAttributes = (HashMap)attrs;
    	}
    }

    /**
     * Previous values for some account attributes.
     */
    public Map getPreviousAttributes() { return _previousAttributes; }
    public void setPreviousAttributes(Map attrs) { 
    	// Same rule as setCurrentAttributes: non-HashMap maps are copied, and a HashMap is kept by
    	// reference.
    	if (attrs != null && !(attrs instanceof HashMap)) {
    		_previousAttributes = new HashMap(attrs);
    	} else {
    		_previousAttributes = (HashMap)attrs;
    	}
    }
	
	/**
	 * Indicates whether this account still exists on the resource.
	 */
	public boolean getAccountExists() { return _accountExists; }
    public void setAccountExists(boolean b) { _accountExists = b; }    
    
    /**
     * Determine whether or not this Account is disabled.     
     */
    public Boolean getAccountDisabled() { return _accountDisabled; }
    
    /**
     * Set whether or not this Account is disabled.
     */
    public void setAccountDisabled(Boolean b) { _accountDisabled = b; }
    
    /**
     * Gets the account's possibly-normalized ID, which is stored in the
     * accountId account attribute.  This method will fall back to the main
     * account ID if the normalized ID is not set.
     */
    public String getNormalizedId() { 
        // setNormalizedId stores null whenever the normalized id matches the account id. A null
        // normalized id therefore means it is the same as the raw id.
        return _normalizedId != null ? _normalizedId : _accountId; 
    }
    
    /**
     * Sets or clears the normalized ID.
     * @see #getNormalizedId
     */
    public void setNormalizedId(String normalizedId) {
        // Clear normalized ID if it is identical to the actual account ID.
        _normalizedId = normalizedId != null && !normalizedId.equals(_accountId) ? normalizedId : null;
    }
    
    /**
     * Unique id returned by the Resource Adapter for native change events.
     */
    public String getNativeGUID () {
        return _nativeGUID;
    }
    
    public void setNativeGUID (String id) {
        _nativeGUID = id;
    }
    
    /**
     * Creates an empty account.
     */
    public Account() { super((IDMObjectClass)null); }
    
    public Account(Resource r, String accountId) {
        this(r, accountId, (String)null);
    }
    
	/**
     * Creates an account with a unique name for the given account id on the given resource.
	 */
    public Account(Resource r, String accountId, String accountGUID) {
        super((IDMObjectClass)null);
        // The name is Type.ACCOUNT's name followed by a VMID, which is unique across Java VMs. It
        // is not the resource-based name built by getName(String, String).
        setName(getUniqueName());
        // Denormalize resource name and type.
        _resourceType = r.getTypeString();
        _resourceName = r.getName();
        _resourceId = r.getId();
        // The parameter map is held as returned by the resource. refreshResourceData later updates
        // the name and type but not these parameters.
        _resourceTemplateParams = r.getInstanceParameters();

        _accountId = accountId;
        _nativeGUID = accountGUID;
        
        // Only this constructor sets UNKNOWN. The no-argument and XML constructors leave the
        // situation null or as parsed.
        _situation = Situation.UNKNOWN;
    }
    
    /** Create an account and then populate it with an Xml file **/
    public Account(String xml) throws GarrefenException {
        super((IDMObjectClass)null);
        parseXml(xml);
    }

    /** Create an account and then populate it with an XML DOM **/
    public Account(Element e) throws GarrefenException {
        super((IDMObjectClass)null);
        parseXml(e);
    }

    private String getUniqueName() {
        StringBuffer sb = new StringBuffer(Type.ACCOUNT.getName());
        sb.append(new VMID());
        
        return sb.toString();
    }
    
    /** Returns a unique account name **/
    public static String getName(Resource r, String accountId) {
        final String METHOD="getName";
        if (TRACE.level2(METHOD)) TRACE.entry(0l, METHOD, "r="+r+", accountId="+accountId);
        String name = getName(r.getId(), accountId);
        TRACE.exit2(METHOD,name);
        return name;
    }
    
    /**
     * Returns null when resourceId is not an id. Otherwise the result is the accountId bytes, then
     * "@", then resourceId, capped at 128 bytes of UTF-8. Example: a 20-character resourceId
     * leaves 128 - 21 = 107 bytes for the account id, and a longer account id is cut at byte 107.
     */
    public static String getName(String resourceId, String accountId) {
        String name = null;
        if (isId(resourceId)) {
	        try {
                // Max length of 128 bytes in UTF8.
		        int lenSuffix = resourceId.length() + "@".length();
	            int accountIdMaxBytes = 128 - lenSuffix;
	            byte[] accountIdBytes = accountId.getBytes("UTF-8");
	            int accountIdLength = accountIdBytes.length;
	            // The limit counts UTF-8 bytes, not characters, so a two-byte character uses two
	            // of the budget.
	            if (accountIdLength > accountIdMaxBytes) accountIdLength = accountIdMaxBytes;
	            // A cut inside a multi-byte character moves back to that character's first byte.
	            while (accountIdLength > 0 && accountIdLength < accountIdBytes.length
	                   && (accountIdBytes[accountIdLength] & 0xC0) == 0x80) accountIdLength--;
	            ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
	            baos.write(accountIdBytes, 0, accountIdLength);
	            baos.write((int)'@');
	            baos.write(resourceId.getBytes("UTF-8"));
	            name = baos.toString("UTF-8");
	        } catch (IOException ex) {
	            // ByteArrayOutputStream writes to memory and UTF-8 is always supported, so the
	            // checked exception is rethrown unchecked.
	            throw new IllegalStateException(ex.getMessage());
	        }
        }
        return name;
    }

    public static String getDisplayName(Resource r, String accountId) {
    	return getDisplayName(r, accountId, (WSUser)null);
    }

    public static String getDisplayName(String resoName, String accountId) {
    	return getDisplayName(resoName, accountId, (WSUser)null);
    }
    
    public String getDisplayName() {
    	return getDisplayName(_resourceName, _accountId, (WSUser)null);
    }
    
    public static String getDisplayName(Resource r, String accountId, WSUser account) {
    	return getDisplayName(r.getName(), accountId, account);
    }
    
    /**
     * Examples: accountId "jd1" on resource "LDAP" gives "jd1@LDAP". With a user named "jdoe" it
     * gives "jdoe (jd1@LDAP)". An empty user name counts as none.
     */
    private static String getDisplayName(String resoName, String accountId, WSUser account) {
        // Prefix with the user's name when one is given.
        String shortName = account != null ? account.getName() : null;
        if (shortName != null && shortName.length() == 0) shortName = null;
        String uniqueIdentifier = null;
        if (accountId != null && accountId.length() > 0) uniqueIdentifier = accountId;
        StringBuffer sb = new StringBuffer();
        if (shortName != null) {
            sb.append(shortName);
            sb.append(" (");
        }
        sb.append(uniqueIdentifier+"@"+resoName);
        if (shortName != null) sb.append(")");
        return sb.toString();
    }
    
    public static AttributeCondition[] forResource(Resource r) {
        return new AttributeCondition[] { 
            new AttributeCondition(Attribute.RESOURCE_ID, AttributeCondition.Operator.EQUALS, r.getId())
        };
    }
    
    public static AttributeCondition[] unownedOnResource(Resource r) {
        return new AttributeCondition[] {
                new AttributeCondition(Attribute.RESOURCE_ID, AttributeCondition.Operator.EQUALS, r.getId()),
                new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQUALS, OWNER_UNKNOWN)
        };
    }
    
    /**
     * Returns AttributeConditions for an existing Account on the specified Resource.
     * @param r The Resource.
     * @return The existing Account's AttributeConditions.
     */
    public static AttributeCondition[] existsOnResource(Resource r) {
        return new AttributeCondition[] {
            new AttributeCondition(Attribute.RESOURCE_ID, AttributeCondition.Operator.EQUALS, r.getId()),
            new AttributeCondition(Attribute.ACCOUNT_EXISTS, AttributeCondition.Operator.EQUALS, "true")
        };
    }
    
    /**
     * Returns the AttributeCondition for the specified GUID.
     * @param guid The native GUID returned by the Resource Adapter.
     * @return The GUID's AttributeCondition.
     */
    public static AttributeCondition[] withGUID(String guid) {
        return new AttributeCondition[] { 
            new AttributeCondition(Attribute.NATIVE_GUID, AttributeCondition.Operator.EQUALS, guid)
        };
    }
    
    /**
     * Returns a GUID AttributeCondition and a Resource ID AttributeCondition.
     * @param r The Resource.
     * @param guid The native GUID returned by the Resource Adapter.
     * @return The AttributeCondition array.
     */
    public static AttributeCondition[] withResourceAndGUID(Resource r, String guid) {
        return new AttributeCondition[] {
            new AttributeCondition(Attribute.NATIVE_GUID, AttributeCondition.Operator.EQUALS, guid),
            new AttributeCondition(Attribute.RESOURCE_ID, AttributeCondition.Operator.EQUALS, r.getId())
        };
    }

    /**
     * Returns a Account ID AttributeCondition and a Resource ID AttributeCondition.
     * @param r The Resource.
     * @param acctId The ID of the account on the Resource.
     * @return The AttributeCondition array.
     */
    public static AttributeCondition[] withResourceAndAccountId(Resource r, String acctId) {
        return new AttributeCondition[] {
            new AttributeCondition(Attribute.RESOURCE_ID, AttributeCondition.Operator.EQUALS, r.getId()),
            new AttributeCondition(Attribute.ACCOUNT_ID, AttributeCondition.Operator.EQUALS, acctId)
        };
    }

    public Type getType() { return Type.ACCOUNT; }
    
    /**
     * Get the ID of the resource the user has an account on.
     */
    public String getResourceId() { return _resourceId; }

    /**
     * Reset resource name and type from the given resource if it is this account's resource.
     */
    public void refreshResourceData(Resource r) {
    	// The name and type are updated only when the given resource has this account's resource
    	// id.
    	if (_resourceId.equals(r.getId())) {
    		_resourceName = r.getName();
    		_resourceType = r.getTypeString();	
    	}
    }
    
    private String _accountId = null;
    public String getAccountId() { return _accountId; }
    /**
     * setNormalizedId compares against this value, so set the account id first. Changing the id
     * afterwards leaves any earlier normalized id in place.
     */
    void setAccountId(String id) { _accountId = id; }
    
    public String toString() { return getName(); }

    /**
     * Equality is by getName(). Any non-Account is compared by its toString, so an Account equals
     * a String holding its name, but not the other way round.
     */
    public boolean equals(Object o) { 
        boolean bEquals = this == o;
        
        if (!bEquals) {
        	String raName = null;
        	if (o instanceof Account) {
        		raName = ((Account)o).getName();	
        	} else if (o != null) {
        		raName = o.toString();
        	}
        	bEquals = getName().equals(raName);
        }
        
        return bEquals;
    }
    
    public void visit(Visitor v) throws GarrefenException { v.visitAccount(this); }
    
    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        listQueryableSummaryAttributes(qattrs);        
        // Every instance parameter name is also queryable. getAttributeValues looks these names up
        // in the same map before falling back to the superclass.
        if (_resourceTemplateParams != null) {
        	Iterator iter = _resourceTemplateParams.entrySet().iterator();
        	while (iter.hasNext()) {
        		Map.Entry entry = (Map.Entry)iter.next();
            	qattrs.add((String)entry.getKey());
        	}
        } 
        return qattrs;
    }

    private void listQueryableSummaryAttributes(List attrs) {
        attrs.add   (Attribute.SITUATION);
        attrs.add   (Attribute.SITUATION_CHANGED);
        attrs.add   (Attribute.DISCOVERED_SITUATION);
        attrs.add   (Attribute.ACCOUNT_ID);
        attrs.add   (Attribute.NATIVE_GUID);
        attrs.add   (Attribute.RESOURCE_ID);
        attrs.add   (Attribute.RESOURCE);
        attrs.add   (Attribute.TYPE_STRING);
        attrs.add   (Attribute.OWNER);
        attrs.add   (Attribute.USERID);        
        attrs.add   (Attribute.ACCOUNT_EXISTS);
        attrs.add   (Attribute.DISABLED);
    }

    public List listSummaryAttributes() {
        List sattrs = super.listSummaryAttributes();
        listQueryableSummaryAttributes(sattrs);
        // NATIVE_ID is a summary attribute but not a queryable one.
        sattrs.add  (Attribute.NATIVE_ID);
        return sattrs;
    }

    /** Returns the value of the named attribute, or null if it has none. **/
    protected WSAttribute getAttributeValues(String attrName) {
    	final String METHOD = "getAttributeValues(String)";
        WSAttribute wsa = null;
        if (attrName != null) {
        	 Attribute attr = Attribute.findAttribute(attrName);
        	 
        	 if (Attribute.SITUATION.equals(attr)) {
        	 	if (_situation != null) {
        	 		wsa = new WSAttribute(Attribute.SITUATION, _situation.getName());
        	 	}
        	 	
        	 } else if (Attribute.SITUATION_CHANGED.equals(attr)) {
        	 	if (_lastSituationChange != null) {
        	 		String timestamp = Util.getCanonicalDateString(_lastSituationChange);
        	 		wsa = new WSAttribute(Attribute.SITUATION_CHANGED, timestamp);
        	 	}

        	 } else if (Attribute.DISCOVERED_SITUATION.equals(attr)) {
        	 	if (_initialSituation != null) {
        	 		wsa = new WSAttribute(Attribute.DISCOVERED_SITUATION, _initialSituation.getName());
        	 	}

        	 } else if (Attribute.ACCOUNT_ID.equals(attr)) {
        		// ACCOUNT_ID reports the normalized id and NATIVE_ID the raw id, matching
        		// addSubclassAttributes.
        		String normalizedId = getNormalizedId();
        		if (Util.length(normalizedId) > 0) {
        			wsa = new WSAttribute(Attribute.ACCOUNT_ID, getNormalizedId());
        		}
        		
        	 } else if (Attribute.NATIVE_ID.equals(attr)) {
        		 if (Util.length(_accountId) > 0) {
        			 wsa = new WSAttribute(Attribute.NATIVE_ID, _accountId);
        		 }
        		
        	 } else if (Attribute.NATIVE_GUID.equals(attr)) {
        		if (Util.length(_nativeGUID) > 0) {
        			wsa = new WSAttribute(Attribute.NATIVE_GUID, _nativeGUID);
        		}        		

         	 } else if (Attribute.RESOURCE_ID.equals(attr)) {
            	if (Util.length(_resourceId) > 0) {
            		wsa = new WSAttribute(Attribute.RESOURCE_ID, _resourceId);
            	}
            	
			 } else if (Attribute.RESOURCE_REF.equals(attr)) {
                String resourceId = getResourceId();
                if (Util.length(resourceId) > 0) {
                    wsa = new WSAttribute(Attribute.RESOURCE_REF, resourceId);
                }

        	 } else if (Attribute.RESOURCE.equals(attr)) {
        		if (Util.length(_resourceName) > 0) {
        			wsa = new WSAttribute(Attribute.RESOURCE, _resourceName);
        		}
        		 
        	 } else if (Attribute.TYPE_STRING.equals(attr)) {
        		if (Util.length(_resourceType) > 0) {
        			wsa = new WSAttribute(Attribute.TYPE_STRING, _resourceType);
        		}

        	 } else if (Attribute.OWNER.equals(attr)) {
	        	if (Util.length(_ownerId) > 0) {
	        		wsa = new WSAttribute(Attribute.OWNER, _ownerId);
	        	}
 
			 } else if (Attribute.USERID.equals(attr)) {
				 // USERID always yields a value. It is OWNER_UNKNOWN when the account is unowned,
				 // otherwise the looked-up name, which may be null if the lookup fails.
				 String userName = OWNER_UNKNOWN;
				 if (hasOwner()) {
					 userName = getOwnerName();
				 }
		         wsa = new WSAttribute(Attribute.USERID, userName);
		            
        	 } else if (Attribute.ACCOUNT_EXISTS.equals(attr)) {
	        	// ACCOUNT_EXISTS is always present, as "true" or "false".
	        	wsa = new WSAttribute(Attribute.ACCOUNT_EXISTS, _accountExists ? "true" : "false");

	         } else if (Attribute.DISABLED.equals(attr)) {
        		 if (_accountDisabled != null) {
        			 wsa = new WSAttribute(Attribute.DISABLED,  _accountDisabled);        	 			
        		 }
			 } else if (Attribute.RESOURCE_ACCOUNT_TYPE.equals(attr)) {
		    	String accountType = getAccountType();
				if (accountType != null) {
					wsa = new WSAttribute(Attribute.RESOURCE_ACCOUNT_TYPE, accountType); 
				}
			} else {
		    	// Instance parameters take precedence over superclass attributes of the same name.
		    	if (_resourceTemplateParams != null) {
		    		Object value = _resourceTemplateParams.get(attrName);
		    		if (value != null) {
		    			wsa = new WSAttribute(attrName, value);
		    		}
		    	}
		    	if (wsa == null) {
		    		wsa = super.getAttributeValues(attrName);
		    	}
			}
        }
        return wsa;
    }

    protected void addSubclassAttributes(StringBuffer b) {
        Attribute.addAttribute(b, Attribute.TYPE_STRING, _resourceType);
        Attribute.addAttribute(b, Attribute.RESOURCE_ID, _resourceId);
        Attribute.addAttribute(b, Attribute.RESOURCE, _resourceName);
        Attribute.addAttribute(b, Attribute.ACCOUNT_ID, getNormalizedId());
        // NATIVE_ID is written only when a distinct normalized id exists. parseSubclassAttributes
        // reads ACCOUNT_ID as the raw id when NATIVE_ID is absent, so the pair round-trips.
        if (_normalizedId != null) {
            Attribute.addAttribute(b, Attribute.NATIVE_ID, _accountId);
        }
        if (_nativeGUID != null && _nativeGUID.length() > 0) {
            Attribute.addAttribute(b, Attribute.NATIVE_GUID, _nativeGUID);
        }
        if (_ownerId != null && _ownerId.length() > 0) {
            Attribute.addAttribute(b, Attribute.OWNER, _ownerId);
        }
        if (_ownerName != null && _ownerName.length() > 0) {
            Attribute.addAttribute(b, Attribute.USERID, _ownerName);
        }
        if (_situation != null) {
        	Attribute.addAttribute(b, Attribute.SITUATION, _situation.getId());
        }
        if (_lastSituationChange != null) {
	 		String timestamp = Util.getCanonicalDateString(_lastSituationChange);
        	Attribute.addAttribute(b, Attribute.SITUATION_CHANGED, timestamp);        	
        }
        if (_initialSituation != null) {
        	Attribute.addAttribute(b, Attribute.DISCOVERED_SITUATION, _initialSituation.getId());
        }
        Attribute.addAttribute(b,Attribute.ACCOUNT_EXISTS,_accountExists);
        Attribute.addAttribute(b,Attribute.DISABLED,_accountDisabled);
    }

    protected void addSubclassElements(StringBuffer b) {
        int indent = 2;
        if (_potentialOwners != null && _potentialOwners.size() > 0) {
            // This literal tag must match the one parseSubclassElements checks.
            // EL_POTENTIAL_OWNERS holds the same text.
            XmlUtil.addStartTag(b, indent + 2, "PotentialOwners", true);
            XmlObjectFactory.toXml(b, indent + 4, _potentialOwners);
            XmlUtil.addEndTag(b, indent + 2, "PotentialOwners");
        }
        if (_currentAttributes != null && _currentAttributes.size() > 0) {
            XmlUtil.addStartTag(b, indent + 2, EL_CURRENT_ATTRIBUTES, true);
            XmlObjectFactory.toXml(b, indent + 4, _currentAttributes);
            XmlUtil.addEndTag(b, indent + 2, EL_CURRENT_ATTRIBUTES);
        }
        if (_previousAttributes != null && _previousAttributes.size() > 0) {
            XmlUtil.addStartTag(b, indent + 2, EL_PREVIOUS_ATTRIBUTES, true);
            XmlObjectFactory.toXml(b, indent + 4, _previousAttributes);
            XmlUtil.addEndTag(b, indent + 2, EL_PREVIOUS_ATTRIBUTES);
        }
        if (_explain != null) {
            XmlUtil.addStartTag(b, indent + 2, EL_EXPLANATION, true);
            XmlObjectFactory.toXml(b, indent + 4, _explain);
            XmlUtil.addEndTag(b, indent + 2, EL_EXPLANATION);
        }
        // Unlike the other elements, instance parameters are written even when the map is empty.
        if (_resourceTemplateParams != null) {
            XmlUtil.addStartTag(b, indent + 2, EL_TEMPLATE_PARAMETERS, true);
            XmlObjectFactory.toXml(b, indent + 4, _resourceTemplateParams);
            XmlUtil.addEndTag(b, indent + 2, EL_TEMPLATE_PARAMETERS);
        }
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        _resourceType   = Attribute.getAttribute(e, Attribute.TYPE_STRING);
        _resourceId   = Attribute.getAttribute(e, Attribute.RESOURCE_ID);
        _resourceName = Attribute.getAttribute(e, Attribute.RESOURCE);
        // Override the resource ID if the resource name looks like one.
        if (isId(_resourceName)) _resourceId = _resourceName;
        
        String id = Attribute.getAttribute(e, Attribute.ACCOUNT_ID);
        // If there is a NATIVE_ID set it as the account id and set the
        // normalized account id to the ACCOUNT_ID value read above
        String rawId = Attribute.getAttribute(e, Attribute.NATIVE_ID);
        // This mirrors addSubclassAttributes: without NATIVE_ID, ACCOUNT_ID holds the raw id and
        // there is no separate normalized id.
        if (rawId == null) {
            _accountId = id;
        } else {
            _accountId = rawId;
            _normalizedId = id;
        }
        _nativeGUID = Attribute.getAttribute(e, Attribute.NATIVE_GUID);
        // This is assigned directly, not through setOwnerId, so a missing OWNER attribute leaves
        // null instead of OWNER_UNKNOWN. getUnowned and hasOwner both treat null as unowned.
        _ownerId = Attribute.getAttribute(e, Attribute.OWNER);
        _ownerName = Attribute.getAttribute(e, Attribute.USERID);
        // A missing or unknown situation string yields a null situation.
        setSituation(Attribute.getAttribute(e, Attribute.SITUATION));
        _lastSituationChange = XmlUtil.getDateAttribute(e, Attribute.SITUATION_CHANGED.getXmlName());
        setInitialSituation(Attribute.getAttribute(e, Attribute.DISCOVERED_SITUATION));
        setAccountExists(Attribute.getBooleanAttribute(e, Attribute.ACCOUNT_EXISTS));
        String disabled = Attribute.getAttribute(e, Attribute.DISABLED);
        // An absent attribute leaves _accountDisabled null, meaning unknown rather than false.
        if (disabled != null) {
        	setAccountDisabled(XmlUtil.getBooleanValue(disabled) ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    protected void parseSubclassElements(Element e) throws GarrefenException {
        String tag = null;
        Element list = null;
        Element map = null;
        Element explanation = null;
        Element params = null;

        // Only the first child element of each wrapper is read. Tags not listed here go to
        // parseCommonElement.
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)node;
                tag = child.getTagName();
                if (tag.equals("PotentialOwners")) {
                    list = XmlUtil.getChildElement(child);
                    if (list != null) {
                        // These casts assume the types that addSubclassElements wrote.
                        _potentialOwners = (List)XmlObjectFactory.create(list);
                    }
                    
                } else if (tag.equals(EL_CURRENT_ATTRIBUTES)) {
                    map = XmlUtil.getChildElement(child);
                    if (map != null) {
                        _currentAttributes = (HashMap)XmlObjectFactory.create(map);
                    }
                    
                } else if (tag.equals(EL_PREVIOUS_ATTRIBUTES)) {
                    map = XmlUtil.getChildElement(child);
                    if (map != null) {
                        _previousAttributes = (HashMap)XmlObjectFactory.create(map);
                    }
                    
                } else if (tag.equals(EL_EXPLANATION)) {
                    explanation = XmlUtil.getChildElement(child);
                    if (explanation != null) {
                        _explain = (GarrefenResult)XmlObjectFactory.create(explanation);
                    }
                } else if (tag.equals(EL_TEMPLATE_PARAMETERS)) { 
                    params = XmlUtil.getChildElement(child);
                    if (params != null) {
                        _resourceTemplateParams = (Map)XmlObjectFactory.create(params);
                    }
                } else {
                    parseCommonElement(child);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Resource r = new Resource();
        r.setName(
            "TestResourceTestResourceTestResourceTestResource");
        RepositoryProxy.setId(r, IDFactory.fakeID(Type.RESOURCE, r.getName()).toString());
        Account ra = new Account(r, "CN=F\u015b\u0144\u015b\u0144\u015b\u0144\ufffdL\u015b\u0144\u015b\u0144\u015b\u0144\ufffd\u015b\u0144,OU=people,OU=Latin2,OU=OrgE,DC=qatest,DC=test,DC=example");
        String name = ra.getName();
        println("name=" + name 
                + ", length=" + (name == null ? 0 : name.length())
                + ", lengthInUTF8=" + Util.lengthInUTF8(name));        
        // This checks the 128-byte UTF-8 name limit, and further down checks that the XML round
        // trip reproduces the same text.
        if (name.getBytes("UTF-8").length > 128) throw new IllegalStateException();
       	WSUser testUser = new WSUser();
        testUser.setName("testUser");
        RepositoryProxy.setId(testUser, IDFactory.fakeID(Type.USER, testUser.getName()).toString());        
		ra.setOwner(testUser);
		
		List dolls = new ArrayList();
		dolls.add("Barbie");
		dolls.add("Ken");
		dolls.add("G.I. Joe");
		ra.setPotentialOwners(dolls);
        
        // Entries are added in sorted order, but setCurrentAttributes copies a TreeMap into a
        // HashMap.
        Map attrMap = new TreeMap(); // will sort automatically
        attrMap.put("1", "one");
        List list = new ArrayList();
        list.add("one");
        list.add("two");
        list.add("three");
        attrMap.put("3", ((ArrayList)list).clone());
        list.clear();
        list.add("one");
        list.add("two");
        attrMap.put("2", list);
        attrMap.put(Attribute.FULL_NAME.getName(), new WSAttribute(Attribute.FULL_NAME, "Millard Fillmore"));
		attrMap.put(Attribute.EMAIL.getName(), null);
        ra.setCurrentAttributes(attrMap);

		String raXml = ra.toXml();
		PersistentObject po = PersistentObject.create(raXml);
		String ra2Xml = po.toXml();
		if (!raXml.equals(ra2Xml))
			throw new Exception("XML roundtrip failed.");
    }

    @Override
    public IDMObjectClass getPrimaryObjectClass() {
        return IDMSchema.getObjectClass("Account");
    }


    /**
     * The class represents a situation on a resource, i.e. how a resource
     * account relates to Garrefen users, together with the responses that
     * may be applied to an account in that situation.
     */
    public static class Situation {
        
        /**
         * The types of responses Garrefen users can apply to these situations.
         */
        public static final String RESPONSE = "response";
        
        public static final String DO_NOTHING = "do nothing";
        public static final String REPORT = "report";
        public static final String ACCEPT = "accept";
        public static final String REJECT = "reject";
        
        
        private static Map _responseMsgMap = new HashMap();
        static {
            // Message keys for the legacy response values.
            _responseMsgMap.put(DO_NOTHING, "AR_RESPONSE_DO_NOTHING");
            _responseMsgMap.put(REPORT, "AR_RESPONSE_REPORT");
            _responseMsgMap.put(ACCEPT, "AR_RESPONSE_ACCEPT");
            _responseMsgMap.put(REJECT, "AR_RESPONSE_REJECT");
        }
        
        private static Map _situationMap = new HashMap();
        private static Map _nameMap;
        
        /**
         * Static fields are initialized in textual order. This map, the response map and
         * _maxNameLength must stay above the define calls below. If the zero initializer moved
         * after them, it would reset the computed maximum.
         */
        private static int _maxNameLength = 0;
        
        public static final Situation UNKNOWN = define("UNKNOWN", null);
        public static final Situation CONFIRMED = define("CONFIRMED", null);
        public static final Situation COLLISION = define("COLLISION", null);
        public static final Situation FOUND = define("FOUND", new Response[] {Response.DO_NOTHING, Response.LINK_ACCOUNT});
        public static final Situation MISSING = define("MISSING", new Response[] {Response.DO_NOTHING, Response.UNLINK_ACCOUNT, Response.CREATE_ACCOUNT});
        public static final Situation DELETED = define("DELETED", new Response[] {Response.DO_NOTHING, Response.UNLINK_ACCOUNT, Response.CREATE_ACCOUNT});
        public static final Situation UNASSIGNED = define("UNASSIGNED",
                                                          new Response[] { Response.DO_NOTHING,
                                                                           Response.LINK_ACCOUNT,
                                                                           Response.DELETE_ACCOUNT,
                                                                           Response.DISABLE_ACCOUNT });
        public static final Situation UNMATCHED = define("UNMATCHED",
                                                         new Response[] { Response.DO_NOTHING,
                                                                          Response.CREATE_NEW_USER,
                                                                          Response.DELETE_ACCOUNT,
                                                                          Response.DISABLE_ACCOUNT });
        public static final Situation DISPUTED = define("DISPUTED", new Response[] {Response.DO_NOTHING, Response.DELETE_ACCOUNT, Response.DISABLE_ACCOUNT});
        
        /**
         * The maximum length of any situation name.
         */
        public static final int MAX_NAME_LENGTH = _maxNameLength;
        
        
        public static String getResponseName(Locale locale, String response) {
            String localizedName = null;
            // Only the four legacy strings have keys, so any other response gives null. The key
            // itself is the fallback text when the catalog has no entry.
            String key = (String)_responseMsgMap.get(response);
            if (key != null) {
                localizedName = Catalog.format(locale, key, null, key);
            }
            return localizedName;
        }
        
        
        private static Situation define(String s, Response[] possibleResponses) {
            Situation sitch =
                new Situation(Util.ignoreCase(s), possibleResponses);
            
            // Determine maximum name length.
            int nameLength = sitch.getName().length();
            if (nameLength > _maxNameLength) _maxNameLength = nameLength;
            
            // Cache by ID.
            Situation prevById = (Situation)_situationMap.put(Util.ignoreCase(sitch.getId()), sitch);
            if (prevById != null) {
                String msg = "Situation id '" + sitch.getId() + "' is not unique.";
                Util.println(msg);
            }
            
            // Also cache by Name.
            String byName = Util.ignoreCase(sitch.getName());
            // A name equal to a key already present keeps the earlier entry, so an id wins over a
            // name when the two collide.
            if (!_situationMap.containsKey(byName)) _situationMap.put(byName, sitch);
            
            return sitch;
        }
        
        
        /**
         * The map holds each situation under both its id key and its name key. The array may
         * therefore contain the same Situation more than once, in hash order.
         */
        public static Situation[] listSituations() {
            Collection values = _situationMap.values();
            Situation[] entries = new Situation[values.size()];
            values.toArray(entries);
            return entries;
        }
        
        
        /**
         * Returns ids and names mixed together, as normalized by Util.ignoreCase, sorted.
         */
        public static String[] listSituationNames() {
            Set keySet = _situationMap.keySet();
            String[] keys = new String[keySet.size()];
            keySet.toArray(keys);
            Arrays.sort(keys);
            return keys;
        }


        public static Map getNameMap() {
            // The map is built once and cached. Later calls return the same map object, so changes
            // a caller makes to it persist.
            if (_nameMap == null) {
                _nameMap = new TreeMap();
                Iterator iter = _situationMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String name = (String)entry.getKey();
                    Situation situation = (Situation)entry.getValue();
                    // Map every key, whether id or name, to the situation's message id.
                    _nameMap.put(name, situation.getMsgId());
                }
            }
            return _nameMap;
        }
        

        
        private String _id;
        private String _msgId;
        private String _descMsgId;
        private String _errMsgId;
        private String _helpMsgId;
        
        private List _responses;
        
        
        public String getId() { return _id; }
        public String getMsgId() { return _msgId; }
        public String getDescMsgId() { return _descMsgId; }
        public String getErrMsgId() { return _errMsgId; }
        public String getHelpMsgId() { return _helpMsgId; }
        public List getPossibleResponses() { return _responses; }
        
        
        private Situation(String s, Response[] possibleResponses) {
            _id = s;
            
            // Each message id is a fixed prefix plus the id as passed in, which define has already
            // run through Util.ignoreCase.
            _msgId = "AR_SITUATION_NAME_" + s;
            _descMsgId = "AR_SITUATION_DESC_" + s;
            _errMsgId = "AR_SITUATION_MSG_" + s;
            _helpMsgId = "AR_SITUATION_HELP_" + s;
            
            // A null array leaves _responses null, as for UNKNOWN, CONFIRMED and COLLISION.
            // getPossibleResponses then returns null, and getResponse falls back to DO_NOTHING.
            if (possibleResponses != null) {
                _responses = new ArrayList(possibleResponses.length);
                for (int i = 0; i < possibleResponses.length; i++) {
                    _responses.add(possibleResponses[i]);
                }
            }
        }
        
        public String toString() { return getName(); }
        public String toString(Locale locale) { return getName(locale); }
        
        public String getName() { return getName((Locale)null); }
        public String getName(Locale locale) {
            String s = null;
            // The constructor always sets _msgId. The catalog falls back to _msgId itself when it
            // has no text.
            if (_msgId != null) s = Catalog.format(locale, _msgId, null, _msgId);
            return s;
        }
        
        /**
         * Gets the parameter that can be used to customize this situation in forms and views.
         * The parameter is constructed from the given base parameter and the situation ID.
         * @param baseParameter The parameter before the situation ID.
         * @return The full situation-customized parameter.
         */
        public String qualifyParameter(String baseParameter) {
            // Example: baseParameter "display" with id FOUND gives "displayFoundAccount". The case
            // of _id does not matter, since the first letter is upper-cased and the rest
            // lower-cased.
            String qualifiedParameter = null;
            // Change "FOO" to "Foo" and append "Account".
            qualifiedParameter = baseParameter +
                                    _id.substring(0, 1).toUpperCase() +
                                        _id.substring(1).toLowerCase() +
                                            "Account";
            return qualifiedParameter;
        }

        /**
         * Gets the Situation associated with an id or name.
         * @param name The String containing a known non-localized id or name.
         */
        public static Situation fromString( String name ) {
            Situation sitch = null;
            // Null or empty input returns null. The lookup key is normalized with Util.ignoreCase,
            // the same way define stored the ids and names.
            if ((name != null) && (name.length() > 0)) {
                sitch = (Situation)_situationMap.get(Util.ignoreCase(name));
            }
            return sitch;
        }
        
        
        /**
         * Translate the given obsolete ACCEPT and REJECT responses into the respective situation-specific response.
         * @param oldResponse The obsolete response ("accept" or "reject").
         * @return The situation-specific message key, or the original response if not translated.
         */
        private String translateOldResponse(String oldResponse) {
            // Accept or reject in a situation with no mapping below, and any other string, are
            // returned unchanged.
            String newResponse = oldResponse;

            // DO_NOTHING is code for no response.
            if (oldResponse == null || DO_NOTHING.equalsIgnoreCase(oldResponse)) {
                // Null and "do nothing" both become the DO_NOTHING message key.
                newResponse = Response.DO_NOTHING.getMessageKey();
            }
            
            // Translate old accept.
            else if (ACCEPT.equalsIgnoreCase(oldResponse)) {
                // Found and unassigned accounts offer "link" for the old "accept" option.
                if ((this == Situation.FOUND) || (this == Situation.UNASSIGNED)) {
                    newResponse = Response.LINK_ACCOUNT.getMessageKey();
                }
                // Missing and deleted accounts offer "unlink" for the old "accept" option.
                else if ((this == Situation.DELETED) || (this == Situation.MISSING)) {
                    newResponse = Response.UNLINK_ACCOUNT.getMessageKey();
                }
                // Unmatched accounts offer "create new user" for the old "accept" option.
                else if (this == Situation.UNMATCHED) {
                    newResponse = Response.CREATE_NEW_USER.getMessageKey();
                }
            }
            
            // Translate old reject.
            else if (REJECT.equalsIgnoreCase(oldResponse)) {
                // Unassigned, unmatched and disputed accounts offer "delete" for the old "reject" option.
                if ((this == Situation.UNASSIGNED) || (this == Situation.UNMATCHED) || (this == Situation.DISPUTED)) {
                    newResponse = Response.DELETE_ACCOUNT.getMessageKey();
                }
                // Deleted or missing accounts offer "create" for the old "reject" option.
                else if ((this == Situation.MISSING) || (this == Situation.DELETED)) {
                    newResponse = Response.CREATE_ACCOUNT.getMessageKey();
                }
            }
            
            return newResponse;
        }
        

        /**
         * Get Response by code for this Situation.
         * @param responseKey
         */
        public Response getResponse(String responseKey) {
            // Matching uses Response.equals with a String, which accepts either the message key or
            // the id, ignoring case. This method never returns null: an unknown, null or
            // untranslatable key ends as DO_NOTHING. Example: UNMATCHED given "accept" translates
            // to AR_RESPONSE_CREATE_NEW_USER, which matches on the second pass.
            Response response = null;
            for (int i = 0; (_responses != null) && (i < _responses.size()); i++) {
                Response supported = (Response)_responses.get(i);
                if (supported.equals(responseKey)) {
                    response = supported;
                    break;
                }
            }
            
            // If no possible response matches, maybe it was an obsolete accept or reject.
            if (response == null) {
                String newResponseKey = translateOldResponse(responseKey);
                // Try again with the translated key.
                // Careful for infinite loops.
                if ((responseKey == null) || responseKey.equalsIgnoreCase(newResponseKey)) {
                    response = Response.DO_NOTHING;
                }
                else {
                    response = getResponse(newResponseKey);
                }
            }
            return response;
        }
    }
    
    
    
    /**
     * A response that can be applied to an account in a situation.
     */
    public static class Response {
        
        private static Map _defined;
        private static Map _definedById;
        
        /**
         * This response adds an authenticator for this Account in the linked Garrefen User.
         */
        public static final Response LINK_ACCOUNT =
            defineResponse("LINK_ACCOUNT", "AR_RESPONSE_LINK_ACCOUNT_TO_USER", true, false);
        
        /**
         * This response removes an authenticator for this Account in the linked Garrefen User.
         */
        public static final Response UNLINK_ACCOUNT =
            defineResponse("UNLINK_ACCOUNT", "AR_RESPONSE_UNLINK_ACCOUNT_FROM_USER", true, true);

        /**
         * This response creates an Account for this User if it doesn't exist.
         */
        public static final Response CREATE_ACCOUNT =
            defineResponse("CREATE_ACCOUNT", "AR_RESPONSE_CREATE_ACCOUNT_FOR_USER", true, false);

        /**
         * This response deletes the Account for this User if it exists.
         */
        public static final Response DELETE_ACCOUNT =
            defineResponse("DELETE_ACCOUNT", "AR_RESPONSE_DELETE_ACCOUNT", false, false);

        /**
         * This response schedules the Account of this User for disable.
         */
        public static final Response DISABLE_ACCOUNT =
            defineResponse("DISABLE_ACCOUNT", "AR_RESPONSE_DISABLE_ACCOUNT", false, false);

        /**
         * This response creates a new User for this Account.
         */
        public static final Response CREATE_NEW_USER =
            defineResponse("CREATE_NEW_USER", "AR_RESPONSE_CREATE_NEW_USER", false, false);
        
        /**
         * This response takes no action.
         */
        public static final Response DO_NOTHING =
            defineResponse("DO_NOTHING", "AR_RESPONSE_DO_NOTHING", false, false);

        

        private static Response defineResponse(String id, String key, boolean updatesUser, boolean preventedByPendingUpdate) {

            // Make sure maps are initialized.
            if (_defined == null) _defined = new HashMap();
            if (_definedById == null) _definedById = new HashMap();

            // Each response is cached under both its id and its message key, after
            // Util.ignoreCase, so fromString accepts either form.
            Response response = new Response(id, key, updatesUser, preventedByPendingUpdate);

            // Cache by ID.
            _definedById.put(Util.ignoreCase(id), response);

            // Cache by Message Key.
            _defined.put(Util.ignoreCase(key), response);

            return response;
        }

        
        /**
         * Retrieves a list of the names of all responses.
         */
        public static String[] listNames() {
            // Returns the normalized message keys, not the ids, sorted.
            Set keySet = _defined.keySet();
            String[] keys = new String[keySet.size()];
            keySet.toArray(keys);
            Arrays.sort(keys);
            return keys;
        }
        
        /**
         * Retrieves a list of all responses.
         */
        public static Response[] listResponses() {
            Collection values = _defined.values();
            Response[] entries = new Response[values.size()];
            values.toArray(entries);
            return entries;
        }
        
        /**
         * This returns the response definition of a known local response, from the ID or message Key.
         * @param msgKey The message key or ID of the Response.
         */
        public static Response fromString(String msgKey) {
            Response response = null;
            // Null or empty input returns null. The message key lookup comes first, then the id.
            if ((msgKey != null) && (msgKey.length() > 0)) {
                // Don't try to map if we're not initialized, or if the string parameter is empty.
                if (_defined != null) response = (Response)_defined.get(Util.ignoreCase(msgKey));
                
                // Maybe it's an ID or name.
                if ((response == null) && (_definedById != null)) {
                    response = (Response)_definedById.get(Util.ignoreCase(msgKey));
                }
            }
            return response;
        }

        /**
         * Retrieves a map of the messageKeys and the names of all responses.
         */
        public static Map getNameMap() {
            // Returns a new copy on each call, keyed by normalized message key.
            return new TreeMap(_defined);
        }

        
        /**
         * Get the unique system ID of the Response.
         */
        public String getId() { 
            return _id; 
        }
    
        /**
         * Get the messageKey, which is the "display" form of the Response name,
         * and which can be seen by the user.
         */
        public String getMessageKey() { 
            return _msgKey;
        }

        /**
         * Returns true if the response updates a user to which the an authContext belongs.
         * Returns false if the response does not update a user.
         */
        public boolean updatesUser() { 
            return _updatesUser; 
        }

        /**
         * Returns true if the response is prevented by a pending user update or "in-flight" TaskInstance.
         * Returns false if the response is not prevented by user updates.
         */
        public boolean preventedByPendingUpdate() { 
            return _preventedByPendingUpdate; 
        }
        
        
        private Response(String id, String key, boolean updatesUser, boolean preventedByPendingUpdate) {
            _id = id;
            _msgKey = key;
            _updatesUser = updatesUser;
            _preventedByPendingUpdate = preventedByPendingUpdate;
        }
            
        /**
         * Display text for the message key with a null locale.
         */
        public String toString() { return Catalog.format(_msgKey, (Locale)null); }
    
        public boolean equals( Object o ) { 
            
            boolean equal = false;
            
            // Another Response compares by identity. Anything else compares by its string form
            // against the message key or the id, ignoring case. A String never equals a Response
            // in the other direction, so call this on the Response.
            if ( o instanceof Response ) {
                
                equal = (this == o);
            }
            else {
                
                String key = Util.toString( o );
                equal = ( _msgKey.equalsIgnoreCase( key ) || _id.equalsIgnoreCase( key ) );
            }
            
            return equal;
        }

        /** A name for this responses */
        private String _id;
        
        /** The message key used to retrieve this responses display string */
        private String _msgKey;
    
        /** Boolean used to determine if a response will update the User who owns the account */
        private boolean _updatesUser;
    
        /** Boolean used to determine if a response is prevented by a pending update. */
        private boolean _preventedByPendingUpdate;
    
    }
    
    
}
