package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * AuditConfig
 *
 * This class contains the values associated with the Garrefen configuration object.
 * This configuration has a collection of data elements describing each of the
 * events that occur in the system.  This policy describes not only the type of events
 * but also which events should be persistently logged.
 * 
 * Auditing Events are organized in to groups, among them:
 *    <ul>
 *       <li>Resource Management : Resource CRUD Operations and configuration settings changes
 *        <li>Security Configuration Management : Cert/ Key pair and Policy configuration changes
 *        <li>Account Management : All Account CRUD Operations, password, enable, linking, etc
 *       <li>Task Management : Workflow Processes run within Lighthouse
 *       <li>Role Management : Management events for Roles
 *       <li>Lighthouse Logins / Logoffs
 *       <li>Other/Internal Events
 *    </ul>
 * 
 * Additionally, each of the Event Groups are broken down into an independant list of
 * specific events that occur within that Group
 *       
 */
public class AuditConfig extends PersistentObject {

	/* RCS Defintions */
	public static final String code_id = "$Id: AuditConfig.java,v 1.11 2008/11/05 21:58:49 devuser Exp $";
	
    public static final String NATIVE_CHANGE_GROUP = "Changes Outside Lighthouse";
    public static final String NATIVE_CHANGE_ACCOUNT = "ResourceAccount Changes Outside Lighthouse";
    public static final String RESOURCE_MGMT_GROUP = "Resource Management";
    public static final String SECURITY_MGMT_GROUP = "Security Management";
    public static final String ACCOUNT_MGMT_GROUP = "Account Management";
    public static final String TASK_MGMT_GROUP = "Task Management";
    public static final String ROLE_MGMT_GROUP = "Role Management";
    public static final String LOGIN_GROUP = "Lighthouse Logins/Logoffs";
    public static final String INTERNAL_GROUP = "Internal";
    public static final String PASSWORD_MGMT_GROUP = "Password Management";
    
    /**
     * Maps each group name to a UI message key. It is static and shared by every instance.
     */
    public static Hashtable _filterGroupDisplayNameTable = new Hashtable();

	/* Attributes */
	private FilterGroup[] _groups = null;
	private String _auditState = null;

    static {
        _filterGroupDisplayNameTable.put(NATIVE_CHANGE_GROUP, "UI_NATIVE_CHANGE_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(NATIVE_CHANGE_ACCOUNT, "UI_NATIVE_CHANGE_ACCOUNT_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(RESOURCE_MGMT_GROUP, "UI_RESOURCE_MGMT_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(SECURITY_MGMT_GROUP, "UI_SECURITY_MGMT_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(ACCOUNT_MGMT_GROUP, "UI_ACCOUNT_MGMT_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(TASK_MGMT_GROUP, "UI_TASK_MGMT_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(ROLE_MGMT_GROUP, "UI_ROLE_MGMT_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(LOGIN_GROUP, "UI_LOGIN_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(INTERNAL_GROUP, "UI_INTERNAL_GROUP_DISPLAYNAME");
        _filterGroupDisplayNameTable.put(PASSWORD_MGMT_GROUP, "UI_PASSWORD_MGMT_GROUP_DISPLAYNAME");
    }
	
	/* Initial state of the object */
	static protected AuditConfig initial;

	static {
		// The shared initial configuration has a fixed name and id and starts with no groups.
		initial = new AuditConfig("Garrefen Audit Configuration");
		initial.setId("#ID#Garrefen Audit Configuration");
	}


	/**
	 * Creates a new empty instance of AuditConfig
	 */
	public AuditConfig () {
		
		// IDMObject objectclass is null and uses default set of global attributes.
		super((IDMObjectClass)null);
	}
	
	/**
	 * Creates a new instance of AuditConfig with the given name
	 */
	private AuditConfig (String name) {
		
		// IDMObject objectclass is null and uses default set of global attributes.
		super(null, name);
	}
    
    /**
     * Convenience constructor for unmarshalling.
     */
    public AuditConfig(Element e) throws GarrefenException {
        super((IDMObjectClass)null);
        parseXml(e);
    }

	/**
	 * Returns the Type of this Object
	 * 
	 * @return Type
	 * 
	 * @see com.garrefen.object.Type
	 */
	public Type getType() {
		return Type.AUDIT_CONFIG;
	}
	
	/**
	 * Returns the number of audit group policies contain in this configuration
	 * 
	 * @return int representing the size of the number of groups
	 */
	public int size() {
		
		int size = 0;
		
		if (null != _groups) {
			size = _groups.length;
		}
		
		return size;
	}
	
	/**
	 * Returns value indicating whether or not auditing is enabled
	 * or disabled. 
	 * 
	 * @return String - If true, returns a String representation of 
	 *  "true". Will return String "false" when not enabled.
	 */
	public String getAuditState() {
		
		// The getter fills in the default, so a config loaded without an audit state attribute
		// reads and writes back as "false".
		if (null == _auditState) {
			_auditState = "false";
		}
		
		return _auditState;
	}
	
	/**
	 * Sets and indicates whether the Lighthouse System will be performing
	 * auditing on any event within the system. 
	 * 
	 * @param state - String "true" = audit engine enabled. "false" = audit engine
	 * disabled. 
	 */
	public void setAuditState(String state) {	
		
		// Once a state exists, whatever is passed, including null, replaces it when it differs. A
		// stored null reads back as "false" through getAuditState.
		if (null != _auditState) {
			
			// If the value is diff from the new state, then we can set it to
			// automatically update.
			if ( !_auditState.equals(state) ) {
				_auditState = state; 	
			}
		} else {
			
			if (null == state) {
				_auditState = "false";
			} else {
				_auditState = state;
			}
		}
		
	}
	
	public void setGroups(FilterGroup[] groups) {
		_groups = groups;
	}
	
	public FilterGroup[] getGroups() {
		return _groups;
	}
	
	public FilterGroup getGroup(String Name) {
		
		FilterGroup group = null;
		
		// _groups must be non-null, and every group needs a non-null name. With duplicate names
		// the last match is returned.
		for ( int i = 0; i < _groups.length; i++) {
			
			if (_groups[i].getName().equals(Name)) {
				group = _groups[i];
			}
		}
		
		return group;
	}
	
	public String[] getGroupNames() {
	
    	ArrayList groupNames = new ArrayList();
    	
		for ( int i = 0; i < _groups.length; i++) {
			
			groupNames.add(_groups[i].getName());
		}
    	 
    	// Names come back in the same order as the groups. _groups must be non-null.
    	return (String[]) groupNames.toArray(new String[groupNames.size()]);
	}
    
    /**
     * Enable or disable the Success state for a Filter Group
     *
     * @param groupName
     * @param state
     */
    public void setSuccess(String groupName, boolean state) {
        
        // Requests for the Internal group are ignored without notice. Any other name must match an
        // existing group, because getGroup returns null otherwise and the next call then fails.
        // groupName must not be null.
        if (!groupName.equals(this.INTERNAL_GROUP)) {
            FilterGroup group = this.getGroup(groupName);
            group.setSuccess(state);
        }
    }

    /**
     * Enable or disable the Failure state for a Filter Group
     *
     * @param groupName
     * @param state
     */
    public void setFailure(String groupName, boolean state) {

        // As in setSuccess, the Internal group is never changed here, and the name must match an
        // existing group.
        if (!groupName.equals(this.INTERNAL_GROUP)) {
            FilterGroup group = this.getGroup(groupName);
            group.setFailure(state);
        }
    }
	
	
	public void setGroup(FilterGroup group) {
		
		// Every group with the same name is replaced. If none matches, nothing is added; use
		// addGroup for that.
		for ( int i = 0; i < _groups.length; i++) {
			
			if (_groups[i].getName().equals(group.getName())) {
				_groups[i] = group;
			}
		}	
	}
	
    /**
	 * Add the supplied {@link FilterGroup} to the {@link AuditConfig}
	 * @param filter - {@link FilterGroup}
	 */
	public void addGroup(FilterGroup filter) {
		// A new array is built on each call. Arrays obtained earlier from getGroups keep the old
		// contents, and duplicate names are not rejected.
		ArrayList al = new ArrayList();
		if (_groups != null) {
			al.addAll(Arrays.asList(_groups));
		}
		al.add(filter);
		_groups = (FilterGroup[]) al.toArray(new FilterGroup[al.size()]);
	}
	
    /**
	 * Remove the supplied {@link FilterGroup} from the {@link AuditConfig}
	 * @param filter - {@link FilterGroup}
	 */
	public void removeGroup(FilterGroup filter) {
		
		ArrayList al = new ArrayList();
        String filterName = filter.getName();
        
		if (_groups != null) {
            
            for (int i=0; i < _groups.length; i++) {
                
                // Matching is by name, not identity, so every group sharing the name is dropped.
                // Objects.equals tolerates null names on either side.
                if (!Objects.equals(_groups[i].getName(), filterName)) {
                    al.add(_groups[i]);
                }
            }
            
            _groups = (FilterGroup[]) al.toArray(new FilterGroup[al.size()]);
		}
	}	
    
    /**
     * Adds the Subclass attributes
     */
    protected void addSubclassAttributes(StringBuffer b) {
        // Goes through the getter, so the attribute is always written, as "false" when unset.
        Attribute.addAttribute(b, Attribute.AUDIT_STATE, this.getAuditState());
    }

    /**
     * Output all of the elements of this filter in XML format.
     */
    protected void addSubclassElements(StringBuffer b) {

        if (_groups != null) {
            for (int i = 0; i < _groups.length; i++) 
            {
                FilterGroup group = _groups[i];
                b.append(group.toXml());
            }
        }
    }
    
    protected void parseSubclassAttributes(Element e) throws GarrefenException 
    {
        // May leave _auditState null when the attribute is absent. The getter covers that case.
        _auditState = Attribute.getAttribute(e, Attribute.AUDIT_STATE);
    }
    
    /**
     * Parse the Subclass elements
     * 
     *  @param e - {@link Element} containing XML fragment representing
     *  this Audit Config policy
     */
    protected void parseSubclassElements(Element e) throws GarrefenException
    {
        if (e != null) 
        {
            ArrayList al = new ArrayList();
            
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
            {  
                
                if (node.getNodeType() == Node.ELEMENT_NODE) 
                {
                    Element child = (Element) node;
                    String tag = child.getTagName();
                    if (tag.equals("FilterGroup")) 
                    {
                        al.add(new FilterGroup(child));
                    }
                }
            }
            
            // The whole group list is replaced on every parse. Only FilterGroup children count,
            // and a null element leaves the existing groups unchanged.
            _groups = (FilterGroup[]) al.toArray(new FilterGroup[al.size()]);
        }
    }
	
    /**
     * 
     * FilterGroup is encapsulation of a set of filters representing
     * a particular Lighthouse Event. This encapsulation is a logical grouping 
     * of filters based on the event being recorded. 
     */
    public static class FilterGroup {
    	String _name = null;
        boolean _success = false;
        boolean _failure = false;
    	
    	private EventFilter[] _filters = null;
    	
    	public FilterGroup(String Name) {
    		_name = Name;
    	}
        
        public FilterGroup(Element e) throws GarrefenException {
            parseXml(e);
        }
    	
    	public void setFilters(EventFilter[] filters) {
    		_filters = filters;
    	}
    	
    	public EventFilter[] getFilters() {
    		return _filters;
    	}
    	
    	public EventFilter getFilter(String name) {
    		
    		EventFilter filter = null;
    		
    		// A null filter list is tolerated and yields null, as does an unknown name. With
    		// duplicate names the last match wins.
    		for ( int i = 0; (_filters != null) && ( i < _filters.length ); i++) {
    			
    			if (_filters[i].getName().equals(name)) {
    				filter = _filters[i];
    			}
    		}	
    		
    		return filter;
    	}
    	
    	public String getName() {
    		return _name;
    	}
        
        public String getDisplayName(String name) {

            // The lookup uses the argument, not this group's own name. Names without an entry in
            // the table are returned unchanged.
            if ( _filterGroupDisplayNameTable.containsKey(name) ) {
                return (String) _filterGroupDisplayNameTable.get(name);
            }

            return name;
        }
    	
    	public void setName(String name) {
    		_name = name; 
    	}
        
        /**
         * A group counts as enabled when either success or failure recording is on.
         */
        public boolean getState() {
            boolean isEnabled = false;
            
            if (successEnabled() || failureEnabled()) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
            
            return isEnabled;
        }
    	
    	public ArrayList getFilterNames() {
    		
    		ArrayList nameList = new ArrayList();
    		
    		// Returns an empty list rather than null when no filters are set.
    		if (null != _filters ) {
    			
    			for ( int i = 0; i < _filters.length; i++) {
    				
    				EventFilter filter = _filters[i];
    				nameList.add(filter.getName());
    			}
    		}
    		
    		return nameList;
    	}
        
        public boolean successEnabled() {
            return _success;
        }
        
        public boolean failureEnabled() {
            return _failure;
        }
        
        public void setSuccess(boolean state) {
            
            _success = state;
            
            EventFilter[] filters = this.getFilters();
            
            // This cascades the flag to every filter in the group. The filters array must be set:
            // a group parsed from XML always has one, possibly empty, but a group built by name
            // has none until setFilters or addFilter is called.
            for (int i=0; i < filters.length; i++) {
                EventFilter filter = filters[i];
                filter.setSuccess(state);
            }
        }
        
        public void setFailure(boolean state) { 
            _failure = state;
            EventFilter[] filters = this.getFilters();
            
            // Same cascade and precondition as setSuccess: all filters take the group's failure
            // flag.
            for (int i=0; i < filters.length; i++) {
                EventFilter filter = filters[i];
                filter.setFailure(state);
            }
        }
        
    	/**
    	 * Add a new {@link EventFilter} to the {@link FilterGroup}
    	 * @param filter
    	 */
    	public void addFilter(EventFilter filter) {
    		ArrayList al = new ArrayList();
    		if (_filters != null) {
    			al.addAll(Arrays.asList(_filters));
    		}
    		al.add(filter);
    		_filters = (EventFilter[]) al.toArray(new EventFilter[al.size()]);
    	}
        
        /**
    	 * Remove the supplied Filter {@link EventFilter} from the {@link FilterGroup}
    	 * @param filter {@link EventFilter}
    	 */
    	public void removeFilter(EventFilter filter) {
    		
    		ArrayList al = new ArrayList();
            String filterName = filter.getName();
            
    		if (_filters != null) {
                
                for (int i=0; i < _filters.length; i++) {
                    
                    // Matching is by name, so every filter with that name is removed. Stored
                    // filters must have non-null names.
                    if (!_filters[i].getName().equals(filterName) ) {
                        al.add(_filters[i]);
                    }
                }

    			_filters = (EventFilter[]) al.toArray(new EventFilter[al.size()]);
    		}
    	}   	
    	
        public String toXml() {
            StringBuffer b = new StringBuffer();
            toXml(b);
            return b.toString();
        }
        
    	/**
    	 * Translate this filter to XML.
    	 *
    	 * @see FilterGroup(Element)
    	 */
    	public void toXml(StringBuffer b) {
    		
    		b.append("<FilterGroup");
    		XmlUtil.addAttribute(b, "GroupName", this.getName());
    		// The group's own flags are written here; parseXml reads them back under the same
    		// names.
    		XmlUtil.addAttribute(b, "SuccessState", this._success);
    		XmlUtil.addAttribute(b, "FailureState", this._failure);
    		b.append(">\n");
    		
            if (_filters != null) {
                for (int i = 0; i < _filters.length; i++) 
                {
                    EventFilter filter = _filters[i];
                    b.append(filter.toXml());
                }
            }
    		
    		b.append("</FilterGroup>\n");
    	}
        
        private void parseXml(Element e) throws GarrefenException {
            
            if (e != null) 
            {
                ArrayList al = new ArrayList();
                
                this._name = XmlUtil.getAttribute(e, "GroupName");
                String suc = null;
                suc = XmlUtil.getAttribute(e, "SuccessState");
                // Boolean.valueOf yields true only for "true" in any letter case. A missing
                // attribute (null) or any other text gives false.
                Boolean success = Boolean.valueOf(suc);
                this._success = success;
                String fail = null;
                fail = XmlUtil.getAttribute(e, "FailureState");
                Boolean failure = Boolean.valueOf(fail);
                this._failure = failure;
                
                for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
                {  
                    
                    if (node.getNodeType() == Node.ELEMENT_NODE) 
                    {
                        Element child = (Element) node;
                        String tag = child.getTagName();
                        if (tag.equals("Filter")) 
                        {
                            al.add(new EventFilter(child));
                        }
                    }
                }
                
                // An element with no Filter children leaves an empty array, not null, so the
                // cascading setters and the loops above work on parsed groups.
                this._filters = (EventFilter[]) al.toArray(new EventFilter[al.size()]);
            }

        }
        
    }
    /**
     * EventFilter represents a rule on which Events to capture within
     * the repository or persistent store of the Audit log. This class
     * contains a bitmask which is used to determine what Events (represented by the bits 
     * in the column) are "excluded" or not captured within the persistent store.
     * 
     * Internally, there is a Master Event Store bit column that represents
     * ALL events within Lighthouse. There are three core sub-bit columns which 
     * make up this master bit column. They are:
     * <ul> 
     *    <li>Objects
     *    <li>Actions
     *    <li>Status
     * </ul>
     * Each of these values are OR'd in one master mask value to make up the master
     * column.
     * 
	 * Example:
	 * <xmp>
	 * <Filter fname="User Password Change"
	 * 			 objecttype="1" action="64" status="1"
	 * 			 filtermask="65" SuccessState="true"
	 *           FailureState="false">
	 * </Filter>
	 * </xmp>
     */
    public static class EventFilter
    {
    	private String _filterName = null;
    	private long _objectType = 0L;
    	private long _actionType = 0L;
    	private long _statusType = 0L;
    	private long _filterMask = 0L;
        
        /**
         * Both flags default to false until they are set or parsed.
         */
        private boolean _success;
        private boolean _failure;
        
        public boolean successEnabled() {
            return _success;
        }
        
        public boolean failureEnabled() {
            return _failure;
        }
    	
        /**
         * Instantiates an empty Filter object for internal use. 
         * Should use EventFilter(...) constructor.
         */
        public EventFilter(){
        }
        
        public EventFilter(long objectType, long actionType, long statusType) {
            this();
        	_objectType = objectType;
        	_actionType = actionType;
        	_statusType = statusType;
        	// The entry mask is the OR of the three columns. For the class example, objecttype 1,
        	// action 64 and status 1 give 1 | 64 | 1 = 65, which matches filtermask="65".
        	_filterMask = _objectType|_actionType|_statusType;
        }
        
    	public EventFilter(String name, long objectType, long actionType, long statusType) {
            this(objectType, actionType, statusType);
    		_filterName = name;
    	}
    	
        public EventFilter(String name, long objectType, long actionType) {
            // A status of 0 adds no bits, so the mask is just objectType | actionType.
            this(objectType, actionType, 0);
            _filterName = name;
        }
        
        public EventFilter(Element e) throws GarrefenException {
            this();

            parseXml(e);
        }
        
        public void setSuccess(String state) {
            // This match is case-sensitive, so "TRUE" disables the flag here even though the group
            // parser would accept it. A null state throws, so callers must check for null first,
            // as parseXml does.
            if (state.equals("true")) {
                this.setSuccess(true);
            } else {
                this.setSuccess(false);
            }
        }
        
        public void setSuccess(boolean state) {
            this._success = state;
        }
        
        public void setFailure(String state) {
            if (state.equals("true")) {
                this.setFailure(true);
            } else {
                this.setFailure(false);
            }
        }
        
        public void setFailure(boolean state) {
            this._failure = state;
        }
    	
    	/**
    	 * Returns the value of the Event Type captured within the Audit
    	 * persistent store. This bitmask represents the Object captured
    	 * by the underlying Event mask
    	 * @return long value of the Object captured
    	 */
    	public long getObject() {
    		return this._objectType;
    	}
    	
    	/**
    	 * Returns the bitmask in the form of a long value which indicates
    	 * the Status of the event captured. Similar to Event Type, this
    	 * field allows for finer selectivity on the event captures. 
    	 * 
    	 *  @return long - returns the value contained in the Status column
    	 *  of the mask. 
    	 */
    	public long getStatus() {
    		return this._statusType;
    	}
    	
    	public void setStatus(long statusMask) {
    		
    		_statusType = statusMask;
        	// Rebuilds the mask from all three columns. For example, object 1, action 64 and a new
        	// status of 2 give 67. Any mask loaded from XML is overwritten here.
        	_filterMask = _objectType|_statusType|_actionType;
    	}
    	
    	/**
    	 * Returns the bitmask in the form of a long value which indicates
    	 * the Action of the event captured. Similar to Event Type, this
    	 * field allows for finer selectivity on the event captures. 
    	 * 
    	 *  @return long - returns the value contained in the Action column
    	 *  of the mask. 
    	 */
    	public long getAction() {
    		return this._actionType;
    	}
    	
    	public String getName() {
    		return _filterName;
    	}
        
    	
    	/**
    	 * Returns the bit column representing the current Filter mask.
    	 * This bitmask will be used in comparison to the Audit Event bit column
    	 * to determine whether or not to store the Audit Event in the
    	 * Audit Log persistent store.
    	 * 
    	 * @return long value of the Entry Mask bit column
    	 */
    	public long getEntryMask() {
    		return  this._filterMask;
    	}
    	
        public String toXml() {
            StringBuffer b = new StringBuffer();
            toXml(b);
            return b.toString();
        }
        
    	/**
    	 * Translate this filter to XML.
    	 *
    	 * @see EventFilter(Element)
    	 */
    	public void toXml(StringBuffer b) {
    		
    		b.append("    <Filter");
    		
    		XmlUtil.addAttribute(b, "fname", this._filterName);
    		// The mask is written explicitly alongside its parts so that a reload restores it
    		// unchanged (see parseXml).
    		XmlUtil.addAttribute(b, "filtermask", String.valueOf(this._filterMask));
    		XmlUtil.addAttribute(b, "objecttype", String.valueOf(this._objectType));
    		XmlUtil.addAttribute(b, "action", String.valueOf(this._actionType));
    		XmlUtil.addAttribute(b, "status", String.valueOf(this._statusType));
            // These attribute names must match the ones parseXml reads back.
            XmlUtil.addAttribute(b, "FailureState", this._failure);
            XmlUtil.addAttribute(b, "SuccessState", this._success);
    		b.append(">\n");
    		
    		b.append("    </Filter>\n");
    	}
        
        /**
         * Parses the supplied Element and sets the fields of this filter
         * from its attributes.
         * @param e - Element parse
         */
        private void parseXml (Element e) throws GarrefenException {
            
            if (null != e) {
                
                String name = XmlUtil.getAttribute(e, "fname");
                if (null != name) {
                    this._filterName = name;
                }    
                
                String action = XmlUtil.getAttribute(e, "action");
                if (null != action) {
                    this._actionType = Long.parseLong(action);
                }
               
                String oType = XmlUtil.getAttribute(e, "objecttype");
                if (null != oType) {
                    this._objectType = Long.parseLong(oType);
                }
                
                String status = XmlUtil.getAttribute(e, "status");
                if (null != status) {
                    this._statusType = Long.parseLong(status);
                }
                
                String filtermask = XmlUtil.getAttribute(e, "filtermask");
                if (null != filtermask) {
                    // The stored mask is taken as written and is not rebuilt from objecttype,
                    // action and status, so a mask that disagrees with its parts survives a load.
                    // If the attribute is absent, the mask stays 0 even when the parts were read.
                    this._filterMask = Long.parseLong(filtermask);
                }
                
                String success = XmlUtil.getAttribute(e, "SuccessState");
                if (null != success) {
                    this.setSuccess(success);
                }
                
                String failure = XmlUtil.getAttribute(e, "FailureState");
                if (null != failure) {
                    this.setFailure(failure);
                }
            }
        }
    }	
}
