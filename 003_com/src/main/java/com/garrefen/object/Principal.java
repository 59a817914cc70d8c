/*
 * Holds the permissions and administrative delegation data of a persistent principal: admin group,
 * admin role and controlled object group references, two optional rule references, and references
 * to a user form, a view user form and named custom forms. The group lists are kept as ObjectRef
 * lists, each paired with an array of resolved objects that every mutator resets to null, so the
 * next getter resolves it again. getReferences and getAttributeValues expose this state to callers
 * outside the class, and hasCapabilities derives a flag from it. addCommonPrincipalElements writes
 * the state as XML elements, and parseCommonPrincipalElements reads those same elements back in
 * any order.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for persistent objects that hold permissions, admin groups,
 * admin roles, controlled object groups and form references.
 * 
 */
public abstract class Principal extends PersistentObject implements Serializable
{
    public static final String code_id = "$Id: Principal.java,v 1.22 2008/11/05 21:58:49 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.Principal";
    /**
     * Every traced method below passes its own method name to this Trace for entry and exit
     * records.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public final static String LOCALE_PROP = "idm_userLocale";
    public final static String LAST_LOGIN_LOCALE_PROP = "idm_lastLoginLocale";

    //----------------------------------------------------------------------
    //
    // Instance Variables
    //
    //----------------------------------------------------------------------

    /** The list of fine grained permissions. */
    protected Permission[] _permissions = null;

    /**
     * The list of ObjectGroups that can constrain a caller's administrative
     * capabilities.
     */
    protected List _controlledObjectGroupRefs = null;
    /**
     * Resolved objects for _controlledObjectGroupRefs; null means not yet resolved, and
     * getControlledObjectGroups fills it on demand.
     */
    protected ObjectGroup[] _controlledObjectGroups = null;
    /**
     * An alternative to the explicit list: hasCapabilities accepts either this rule reference or a
     * non-null list.
     */
    protected ObjectRef _controlledObjectGroupsRuleRef = null;

    /**
     * The list of AdminGroups that delegates the administrative capabilities.
     */
    protected List _adminGroupRefs = null;
    /**
     * Resolved objects for _adminGroupRefs, reset to null by the mutators and refilled by
     * getAdminGroups.
     */
    protected AdminGroup[] _adminGroups = null;
    /**
     * hasCapabilities accepts either this rule reference or a non-null _adminGroupRefs.
     */
    protected ObjectRef _adminGroupsRuleRef = null;

    /** List of AdminRole references that delegate administrative capabilities. */
    protected List _adminRoleRefs;

    /** References to the user form, the view user form and other custom forms. */
    protected ObjectRef _userFormRef = null;
    protected ObjectRef _viewUserFormRef = null;
    /**
     * Maps a form key to an ObjectRef. setCustomForm sends the two keys below to their dedicated
     * fields instead of this map. The map is created non-null, so the copy constructor and
     * getCustomFormKeys can iterate it without a check.
     */
    protected Map _userForms = new HashMap();

    /** Used to save/retrieve user/view forms through custom forms. */
    public static final String USER_FORM_NAME = "userForm";
    /**
     * Reserved keys that setCustomForm and getCustomForm route to _userFormRef and
     * _viewUserFormRef.
     */
    public static final String VIEW_USER_FORM_NAME = "viewUserForm";

    //////////////////////////////////////////////////
    //
    // XML Schema Element Names
    //
    //////////////////////////////////////////////////

    private static final String EL_PERMISSIONS = "Permissions";

    private static final String EL_CONTROLLED_OBJECT_GROUPS = "ControlledObjectGroups";

    private static final String EL_CONTROLLED_OBJECT_GROUPS_RULE = "ControlledObjectGroupsRule";

    private static final String EL_ADMIN_GROUPS = "AdminGroups";

    private static final String EL_ADMIN_GROUPS_RULE = "AdminGroupsRule";

    private static final String EL_ADMIN_ROLES = "AdminRoles";

    private static final String EL_USER_FORM = "UserForm";

    private static final String EL_VIEW_USER_FORM = "ViewUserForm";

    private static final String EL_CUSTOM_FORMS = "CustomForms";

    //----------------------------------------------------------------------
    //
    // Construction
    //
    //----------------------------------------------------------------------
    public Principal()
    {
        // The cast is needed because a bare null would match the IDMObjectClass, String and
        // Principal constructors alike.
        this((IDMObjectClass)null);
    }

    public Principal( IDMObjectClass objectClass )
    {
        super(objectClass);
    }

    public Principal( String name )
    {
        // The only two-argument constructor takes (IDMObjectClass, String), so this call resolves
        // to it with no cast.
        this(null, name);
    }

    public Principal( IDMObjectClass objectClass, String name )
    {
        this(objectClass);
        // The name is set after the superclass constructor has run with the object class.
        setName(name);
    }

    public Principal( Principal src )
        throws GarrefenException
    {
        // Superclass state is copied first; everything below copies only the principal-specific
        // fields.
        super(src);

        // The source's array is handed to setPermissions, which sets each Permission's principal
        // to this new object; the array is not duplicated here.
        setPermissions(src.getPermissions());
        // The reference lists are cloned, and the setters leave the resolved caches null, so the
        // copy resolves its groups itself on first access.
        setControlledObjectGroupRefs(ObjectRef
                .cloneObjectRefList(src.getControlledObjectGroupRefs()));
        // Rule and form references are passed through as the same objects; setAdminRoleRefs builds
        // a fresh list holding the source's ObjectRef entries.
        setControlledObjectGroupsRuleRef(src.getControlledObjectGroupsRuleRef());
        setAdminGroupRefs(ObjectRef.cloneObjectRefList(src
                .getAdminGroupRefs()));
        setAdminGroupsRuleRef(src.getAdminGroupsRuleRef());
        setAdminRoleRefs(src.getAdminRoleRefs());
        setUserFormRef(src.getUserFormRef());
        setViewUserFormRef(src.getViewUserFormRef());

        // Only the map entries are walked here, because the user and view forms were already
        // copied above; each value is wrapped in a new ObjectRef through setCustomForm.
        Iterator iter = src._userForms.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            setCustomForm(key, new ObjectRef(src.getCustomForm(key)));
        }
    }

    /**
     * Return a list of ObjectRef objects for all of the
     * ObjectRefs referenced from this Principal.
     */
    public ArrayList getReferences()
    {
        // Appends every non-null reference source to the superclass list, including both rule
        // references and all custom form values. Entries are appended as they are, so a reference
        // held in two places appears twice.
        ArrayList refs = super.getReferences();
        if (_controlledObjectGroupRefs != null)
            refs.addAll(_controlledObjectGroupRefs);
        if (_controlledObjectGroupsRuleRef != null)     
            refs.add(_controlledObjectGroupsRuleRef);
        if (_adminGroupRefs != null)
            refs.addAll(_adminGroupRefs);
        if (_adminGroupsRuleRef != null)        
            refs.add(_adminGroupsRuleRef);
        if (_adminRoleRefs != null)
            refs.addAll(_adminRoleRefs);
        if (_userFormRef != null)
            refs.add(_userFormRef);
        if (_viewUserFormRef != null)
            refs.add(_viewUserFormRef);
        if (_userForms != null)
            refs.addAll(_userForms.values());
        return refs;
    }

    public List listSummaryAttributes()
    {
        // hasCapabilities is not stored anywhere; getAttributeValues computes it when asked, so it
        // can appear in summaries as a virtual attribute.
        List sattrs = super.listSummaryAttributes();

        // Always include this virtual attribute
        addUniquely(sattrs, Attribute.HAS_CAPABILITIES);

        return sattrs;
    }

    public List listQueryableAttributes()
    {
        List qattrs = super.listQueryableAttributes();

        // The two rule attributes are answered by getAttributeValues but are not added to this
        // list.
        addUniquely(qattrs, Attribute.MEMBER_ADMIN_GROUPS);
        addUniquely(qattrs, Attribute.CONTROLLED_OBJECT_GROUPS);
        addUniquely(qattrs, Attribute.ADMIN_ROLES);
        addUniquely(qattrs, Attribute.HAS_CAPABILITIES);

        return qattrs;
    }

    public List listQueryableReferenceAttributes()
    {
		final String METHOD = "listQueryableReferenceAttributes";
		TRACE.entry1(METHOD);
		
        // Retrieve superclass reference attributes
        List qrefattrs = super.listQueryableReferenceAttributes();

        // Add the following attributes if not already defined
        addUniquely(qrefattrs, Attribute.CONTROLLED_OBJECT_GROUPS);
        addUniquely(qrefattrs, Attribute.MEMBER_ADMIN_GROUPS);
        addUniquely(qrefattrs, Attribute.ADMIN_ROLES);

		TRACE.exit1(METHOD, qrefattrs);
        return qrefattrs;
    }

    /**
     * Dispatches on the Attribute found for the name and builds a WSAttribute from in-memory
     * state; attributes not handled here go to the superclass. A null attrName, or a list with no
     * usable ids, yields null.
     */
    protected WSAttribute getAttributeValues( String attrName )
    {
		final String METHOD = "getAttributeValues(String)";
		TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
		
        WSAttribute wsa = null;

        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);

            // For example, a principal that has only admin role refs returns a WSAttribute holding
            // Boolean.TRUE.
            if (Attribute.HAS_CAPABILITIES.equals(attr)) {
                // "hasCapabilities" is calculated on the fly
                wsa =
                        new WSAttribute(Attribute.HAS_CAPABILITIES,
                                Boolean.valueOf(hasCapabilities()));
            } else if (Attribute.MEMBER_ADMIN_GROUPS.equals(attr)) {
                // Refs whose id has length zero are skipped, and the WSAttribute is created only
                // when the first usable id appears, so a list holding only unsaved refs gives
                // null.
                List list = _adminGroupRefs;

                for (int i = 0, size = Util.size(list); i < size; i++) {
                    ObjectRef ref = (ObjectRef) list.get(i);

                    // Duplicates are kept for admin groups: ids [a, a, b] give three values, while
                    // the controlled object group branch below would give two.
                    String refId = ref.getId();
                    if (Util.length(refId) > 0) {
                        if (wsa == null) {
                            wsa = new WSAttribute(Attribute.MEMBER_ADMIN_GROUPS);
                        }

                        wsa.add(refId);
                    }
                }
            } else if (Attribute.ADMIN_ROLES.equals(attr)) {
                List list = _adminRoleRefs;

                for (int i = 0, size = Util.size(list); i < size; i++) {
                    ObjectRef ref = (ObjectRef) list.get(i);

                    String refId = ref.getId();
                    if (Util.length(refId) > 0) {
                        if (wsa == null) {
                            wsa = new WSAttribute(Attribute.ADMIN_ROLES);
                        }

                        wsa.add(refId);
                    }
                }
            } else if (Attribute.CONTROLLED_OBJECT_GROUPS.equals(attr)) {
                List list = _controlledObjectGroupRefs;

                int size = Util.size(list);
                if (size > 0) {
                    // remove duplicates using a set
                    Set idSet = new HashSet(size);

                    for (int i = 0; i < size; ++i) {
                        ObjectRef ref = (ObjectRef) list.get(i);

                        String refId = ref.getId();
                        if (Util.length(refId) > 0) {
                            idSet.add(refId);
                        }
                    }
                    Iterator iter = idSet.iterator();
                    while (iter != null && iter.hasNext()) {
                        String refId = (String) iter.next();
                        if (wsa == null) {
                            wsa = new WSAttribute(Attribute.CONTROLLED_OBJECT_GROUPS);
                        }

                        wsa.add(refId);
                    }
                }
            } else if (Attribute.CONTROLLED_OBJECT_GROUPS_RULE.equals(attr)) {
            	// A rule yields a single value, its id; a rule ref whose id is null gives null.
            	ObjectRef ruleRef = getControlledObjectGroupsRuleRef();
            	if (ruleRef != null && ruleRef.getId() != null)
            		wsa = new WSAttribute(Attribute.CONTROLLED_OBJECT_GROUPS_RULE,
            				ruleRef.getId());
            } else if (Attribute.ADMIN_GROUPS_RULE.equals(attr)) {
            	ObjectRef ruleRef = getAdminGroupsRuleRef();
            	if (ruleRef != null && ruleRef.getId() != null)
            		wsa = new WSAttribute(Attribute.ADMIN_GROUPS_RULE,
            				ruleRef.getId());
            } else {
                // Anything else, including unknown names for which findAttribute finds nothing
                // matching above, is handled by the superclass.
                wsa = super.getAttributeValues(attrName);
            }
        }
			
		TRACE.exit2(METHOD, wsa);
        return wsa;
    }

    public List getEncryptedValues()
    {
        return super.getEncryptedValues();
    }

    //----------------------------------------------------------------------
    //
    // Permissions
    //
    //----------------------------------------------------------------------
    /**
     * Add a Permission to the set, automatically setting the principal
     * of the permission.
     */
    public void addPermission( Permission perm ) {
        // Builds a new array one element longer instead of growing the old one, so an array
        // returned earlier by getPermissions is left untouched. For example, two permissions
        // become a new array of three with perm last. Duplicates are not checked, and a null perm
        // throws a NullPointerException at setPrincipal.
        ArrayList al = new ArrayList();
        perm.setPrincipal(this);
        if (_permissions != null) {
            al.addAll(Arrays.asList(_permissions));
        }
        al.add(perm);
        _permissions = (Permission[]) al.toArray(new Permission[al.size()]);
    }

    /**
     * Remove a Permission from the set
     */
    public void removePermission( Permission perm ) {
        // Every element equal to perm is dropped, not just the first. A null array stays null, and
        // removing the only element leaves a zero-length array rather than null.
        ArrayList al = new ArrayList();
        if (_permissions != null) {
            for (int i = 0; i < _permissions.length; i++) {
                if (!_permissions[i].equals(perm)) {
                    al.add(_permissions[i]);
                }
            }
            _permissions = (Permission[]) al.toArray(new Permission[al.size()]);
        }
    }

    /**
     * Returns the internal array itself, so writes into it change this principal.
     */
    public Permission[] getPermissions() {
        return _permissions;
    }

    /**
     * Each permission is pointed back at this principal before the array is stored; null clears
     * the permissions.
     */
    public void setPermissions( Permission[] permissions ) {
        if (permissions != null) {
            for (int i = 0; i < permissions.length; ++i) {
                permissions[i].setPrincipal(this);
            }
        }
        _permissions = permissions;
    }

    //----------------------------------------------------------------------
    //
    // ControlledObjectGroups
    //
    //----------------------------------------------------------------------
    public ArrayList getControlledObjectGroupRefs()
    {
        // When the list is an ArrayList, the list itself is returned, so edits through it go
        // straight into this principal; any other List type is copied.
        if (_controlledObjectGroupRefs instanceof ArrayList) {
            return (ArrayList) _controlledObjectGroupRefs;
        }
        else if (_controlledObjectGroupRefs == null) {
            return null;
        }
        else {
            return new ArrayList(_controlledObjectGroupRefs);
        }
    }

    public void setControlledObjectGroupRefs( List refs )
    {
        // An empty list is stored as null, so hasCapabilities and XML output treat it the same as
        // no list.
        if ((refs != null) && (refs.size() == 0)) {
            refs = null;
        }
        _controlledObjectGroupRefs = refs;
        // Any resolved groups belong to the old list and must not be returned for the new one.
        _controlledObjectGroups = null;
    }

    public ObjectGroup[] getControlledObjectGroups() throws GarrefenException 
    {
        // resolveArray receives the refs, the current cache and the element class; its result is
        // stored back as the cache.
        _controlledObjectGroups =
                (ObjectGroup[]) resolveArray(_controlledObjectGroupRefs,
                        _controlledObjectGroups, ObjectGroup.class);
        return _controlledObjectGroups;
    }

    public void setControlledObjectGroups( ObjectGroup[] ogarray )
    {
        // Null clears both fields. Otherwise refs are built with ObjectRef.create and the given
        // array is kept as the cache. An empty array leaves an empty, non-null list, which
        // hasCapabilities counts as present, unlike setControlledObjectGroupRefs.
        _controlledObjectGroupRefs = null;
        _controlledObjectGroups = null;

        if (ogarray != null) {
            ArrayList oglist = new ArrayList();
            for (int i = 0; i < ogarray.length; i++) {
                oglist.add(ObjectRef.create(ogarray[i]));
            }
            _controlledObjectGroupRefs = oglist;
            _controlledObjectGroups = ogarray;
        }
    }

    public void addControlledObjectGroup( ObjectGroup og )
    {
        // A null group is ignored. No duplicate check is made, so adding the same group twice
        // stores two refs.
        if (og != null) {
            ObjectRef ref = ObjectRef.create(og);
            if (_controlledObjectGroupRefs == null) {
                _controlledObjectGroupRefs = new ArrayList();
            }
            _controlledObjectGroupRefs.add(ref);
            _controlledObjectGroups = null;
        }
    }

    public void removeControlledObjectGroup( ObjectGroup og )
    {
        // Only the first ref for which isReferencing matches is removed. The cache is cleared even
        // when nothing matched.
        if (_controlledObjectGroupRefs != null) {
            int size = _controlledObjectGroupRefs.size();
            for (int i = 0; i < size; i++) {
                ObjectRef ref = (ObjectRef) _controlledObjectGroupRefs.get(i);
                if (ref.isReferencing(og)) {
                    _controlledObjectGroupRefs.remove(i);
                    break;
                }
            }
        }
        _controlledObjectGroups = null;
    }

    public ObjectRef getControlledObjectGroupsRuleRef() {
		return _controlledObjectGroupsRuleRef;
	}

	public void setControlledObjectGroupsRuleRef(ObjectRef controlledObjectGroupsRuleRef) {
		this._controlledObjectGroupsRuleRef = controlledObjectGroupsRuleRef;
	}

	//----------------------------------------------------------------------
    //
    // AdminGroups
    //
    //----------------------------------------------------------------------
	public void clearAdminGroups()
    {
        _adminGroupRefs = null;
    }

    /**
     * Same return rules as getControlledObjectGroupRefs: null, the internal ArrayList itself, or a
     * copy.
     */
    public ArrayList getAdminGroupRefs()
    {
        if (_adminGroupRefs == null) {
            return null;
        }
        else if (_adminGroupRefs instanceof ArrayList) {
            return (ArrayList) _adminGroupRefs;
        }
        else {
            return new ArrayList(_adminGroupRefs);
        }
    }

    public void setAdminGroupRefs( List refs )
    {
        // Empty lists become null here too, and the resolved cache is discarded.
        _adminGroupRefs = (refs != null && refs.size() > 0) ? refs : null;
        _adminGroups = null;
    }

    public AdminGroup[] getAdminGroups() throws GarrefenException
    {
        _adminGroups =
                (AdminGroup[]) resolveArray(_adminGroupRefs, _adminGroups,
                        AdminGroup.class);
        return _adminGroups;
    }

    /**
     * Null clears everything; otherwise each group is wrapped in a new ObjectRef and the array
     * becomes the cache. An empty array leaves an empty, non-null list.
     */
    public void setAdminGroups( AdminGroup[] agarray ) throws GarrefenException 
    {
        _adminGroupRefs = null;
        _adminGroups = null;

        if (agarray != null) {
            _adminGroupRefs = new ArrayList();
            for (int i = 0; i < agarray.length; i++) {
                _adminGroupRefs.add(new ObjectRef(agarray[i]));
            }
            _adminGroups = agarray;
        }
    }

    /**
     * Appends without a duplicate check and clears the cache; null is ignored.
     */
    public void addAdminGroup( AdminGroup ag ) throws GarrefenException 
    {
        if (ag != null) {
            if (_adminGroupRefs == null) {
                _adminGroupRefs = new ArrayList();
            }
            ObjectRef ref = ObjectRef.create(ag);
            _adminGroupRefs.add(ref);
            _adminGroups = null;
        }
    }

    /**
     * Unlike addAdminGroup, a ref already in the list by ObjectRef.equals is not added again, and
     * the cache is cleared only when the list actually changes.
     */
    public void addAdminGroupRef( ObjectRef ref )
    {
    	if (ref != null) {
    		if (_adminGroupRefs == null) {
                _adminGroupRefs = new ArrayList();
            }
    		
    		if (!_adminGroupRefs.contains(ref)) {
    			_adminGroupRefs.add(ref);
    			_adminGroups = null;
    		}
    	}
    }

    /**
     * Removes only the first matching ref and always clears the cache.
     */
    public void removeAdminGroup( AdminGroup ag )
    {
        if (_adminGroupRefs != null) {
            int size = _adminGroupRefs.size();
            for (int i = 0; i < size; i++) {
                ObjectRef ref = (ObjectRef) _adminGroupRefs.get(i);
                if (ref.isReferencing(ag)) {
                    _adminGroupRefs.remove(i);
                    break;
                }
            }
        }
        _adminGroups = null;
    }

    public ObjectRef getAdminGroupsRuleRef() {
		return _adminGroupsRuleRef;
	}

	public void setAdminGroupsRuleRef(ObjectRef adminGroupsRuleRef) {
		this._adminGroupsRuleRef = adminGroupsRuleRef;
	}

	//----------------------------------------------------------------------
    //
    // AdminRoles
    //
    //----------------------------------------------------------------------
	/**
     * Return the List of <code>ObjectRef</code> entries for AdminRoles
     * which specify the administrative capabilities for this Principal.
     * 
     * @return List of <code>ObjectRef</code> entries; may be null
     */
    public List getAdminRoleRefs() {
        // Returns the stored list itself.
        return _adminRoleRefs;
    }

    /**
     * After resolve runs over the refs, the object held by each ref is collected; refs whose
     * object is still null are skipped, so the result can be shorter than the ref list. No refs
     * gives null rather than an empty list.
     */
    public List getAdminRoles() throws GarrefenException
    {
        if (_adminRoleRefs!=null)
        {
            resolve(_adminRoleRefs);
            Iterator it = _adminRoleRefs.iterator();
            List objects = new ArrayList(_adminRoleRefs.size());
            while(it.hasNext()){
                ObjectRef or = (ObjectRef)it.next();
                if (or.getObject() != null) {
                    objects.add(or.getObject());
                }
            }
            return objects;
        }
        
        return null;
    }

	/**
     * Set the List of <code>ObjectRef</code> entries for AdminRoles
     * which specify the administrative capabilities for this Principal.
     * 
     * @param adminRoles List of <code>PersistentObject</code> or
     * <code>ObjectRef</code> entries; may be null
     */
    public void setAdminRoles( List adminRoles ) {
        // PersistentObject entries are wrapped in new ObjectRefs, ObjectRef entries are kept as
        // they are, and anything else is dropped. For example, [role, "x", ref] gives two refs. A
        // null or empty input stores null, but a list holding only unsupported entries stores an
        // empty list.
        List refs = null;
        if (adminRoles != null && adminRoles.size() > 0)
        {
            refs = new ArrayList(adminRoles.size());
            for(int i=0; i < adminRoles.size(); i++){
                Object o = adminRoles.get(i);
                ObjectRef or = null;
                if (o instanceof PersistentObject)
                    or = new ObjectRef((PersistentObject)o);
                else
                if ( o instanceof ObjectRef)
                    or = (ObjectRef)o;
                
                if (or != null) {
                    refs.add(or);
                }
            }
        }
        
        _adminRoleRefs = refs;
    }

    /**
     * Same as setAdminRoles, so the copy constructor and the XML parser also get the wrapping and
     * filtering.
     */
    public void setAdminRoleRefs( List adminRoles ) {
        setAdminRoles(adminRoles);
    }
    
    //----------------------------------------------------------------------
    //
    // Custom Form
    //
    //----------------------------------------------------------------------

    /**
     * Return all the keys to forms that have been saved using 
     * setCustomForm, apart from the user form and the view user form.
     * If no forms are saved, this returns an empty list.
     * 
     * @return List of names of the forms.
     */
    public List getCustomFormKeys() {
    	// Returns a new list of the map keys, so changing it does not change the stored forms.
    	List list = new ArrayList();
    	list.addAll(_userForms.keySet());
    	
    	return list;
    }
    
    /**
     * Save a reference to a form using a map.
     * This replaces the form previously saved with this name.
     * 
     * @param  key   Key used to store the formRef that can later be
     * used to retrieve the form.
     * @param  formRef  Reference to the form to save to the
     * map.  If this is null, removes the entry from the Map.
     */
    public void setCustomForm(String key, ObjectRef formRef) {
    	// A null key is ignored rather than stored.
    	if (key == null)
    		return;

    	// The reserved names never reach the map; a null formRef for them clears the dedicated
    	// field.
    	if (USER_FORM_NAME.equals(key) || VIEW_USER_FORM_NAME.equals(key)) {
    		if (USER_FORM_NAME.equals(key))
    			setUserFormRef(formRef);
    		if (VIEW_USER_FORM_NAME.equals(key))
    			setViewUserFormRef(formRef);

    	} else {
	    	// A null ref removes the entry, so the map never holds null values through this
	    	// method.
	    	if (formRef == null)
	    		_userForms.remove(key);
	    	else
	    		_userForms.put(key, formRef);
    	}
    }

    /**
     * Get the saved reference to the form with the specified name.
     * 
     * @param key   Key used to store a form.
     * @return ObjectRef of the saved form. If none is, this
     * returns null.
     */
    public ObjectRef getCustomForm(String key) {
    	// Reserved names read the dedicated fields; any other key reads the map, and an unknown
    	// key gives null.
    	if (key == null)
    		return null;
    	else if (USER_FORM_NAME.equals(key))
    		return getUserFormRef();
    	else if (VIEW_USER_FORM_NAME.equals(key))
    		return getViewUserFormRef();
    	
    	return (ObjectRef) _userForms.get(key);
    }

    //----------------------------------------------------------------------
    //
    // UserForm
    //
    //----------------------------------------------------------------------
    public ObjectRef getUserFormRef()
    {
        return _userFormRef;
    }

    /**
     * Resolves the stored ref; if the resolved object is not a Configuration, the cast throws
     * ClassCastException.
     */
    public Configuration getUserForm() throws GarrefenException
    {
        ObjectRef ref = getUserFormRef();
        return ((ref != null) ? (Configuration) resolve(ref) : null);
    }
    
    /**
     * Returns the id, or else the name, of the userForm as set in the
     * ObjectRef. If the ref does not exist, return null.
     * 
     * @return The id or name of the userForm.
     */
    public String getUserFormId() {
        // Null when no ref is set; otherwise the ref's id, or its name when it has no id.
        String id = null;
        ObjectRef ref = getUserFormRef();
        if (ref != null) {
            id = ref.getIdOrName();
        }
        return id;
    }

    public void setUserFormRef( ObjectRef userFormRef )
    {
        _userFormRef = userFormRef;
    }

    public void setUserForm( Configuration userForm )
    {
        // Replaces any earlier ref with one built by ObjectRef.create from the form.
        setUserFormRef(ObjectRef.create(userForm));
    }

    //----------------------------------------------------------------------
    //
    // Capabilities
    //
    //----------------------------------------------------------------------
    /**
     * True when controlled object groups (or their rule) and admin groups
     * (or their rule) are set, or when admin roles are set.
     */
    public boolean hasCapabilities()
    {
        // Needs a scope (controlled groups or their rule) and a delegation (admin groups or their
        // rule), or any admin roles. For example, controlled group refs alone give false, adding
        // an admin groups rule makes it true, and admin role refs alone give true.
        return ((getControlledObjectGroupRefs() != null
        		|| getControlledObjectGroupsRuleRef() != null)
        		&& (getAdminGroupRefs() != null
        				|| getAdminGroupsRuleRef() != null))
                || getAdminRoleRefs() != null;
    }

    //----------------------------------------------------------------------
    //
    // ViewUserForm
    //
    //----------------------------------------------------------------------
    public ObjectRef getViewUserFormRef()
    {
        return _viewUserFormRef;
    }

    public Configuration getViewUserForm() throws GarrefenException
    {
        // Resolves the stored ref the same way as getUserForm, with the same cast.
        ObjectRef ref = getViewUserFormRef();
        return ((ref != null) ? (Configuration) resolve(ref) : null);
    }
    
    /**
     * Returns the id, or else the name, of the viewUserForm as set in the
     * ObjectRef. If the ref does not exist, return null.
     * 
     * @return The id or name of the viewUserForm.
     */
    public String getViewUserFormId() {
        // Null when no ref is set; otherwise the ref's id, or its name.
        String id = null;
        ObjectRef ref = getViewUserFormRef();
        if (ref != null) {
            id = ref.getIdOrName();
        }
        return id;
    }

    public void setViewUserFormRef( ObjectRef viewUserFormRef )
    {
        _viewUserFormRef = viewUserFormRef;
    }

    public void setViewUserForm( Configuration viewUserForm )
    {
        // Replaces any earlier ref with one built by ObjectRef.create from the form.
        setViewUserFormRef(ObjectRef.create(viewUserForm));
    }

    //----------------------------------------------------------------------
    //
    // toXml
    //
    //----------------------------------------------------------------------
    protected void addCommonPrincipalElements( StringBuffer b )
    {
        // Writes only the parts that are set, in a fixed order: permissions, admin groups and
        // their rule, controlled object groups and their rule, admin roles, the two form refs,
        // then custom forms. Elements are at indent 2 and their contents at indent 4.
        if (_permissions != null) {
            XmlUtil.addStartTag(b, 2, EL_PERMISSIONS, true);
            for (int i = 0; i < _permissions.length; i++) {
                _permissions[i].toXml(b, 4);
            }
            XmlUtil.addEndTag(b, 2, EL_PERMISSIONS);
        }

        // Lists set to null are left out entirely; the setters store empty lists as null, so those
        // are left out too.
        if (_adminGroupRefs != null) {
            ObjectRef.toXmlList(b, 2, EL_ADMIN_GROUPS, _adminGroupRefs);
        }

        // Each rule and form ref is written inside its own wrapper element, which the parser
        // unwraps by looking for the ObjectRef child.
        if (_adminGroupsRuleRef != null) {
            XmlUtil.addStartTag(b, 2, EL_ADMIN_GROUPS_RULE, true);
            _adminGroupsRuleRef.toXml(b, 4);
            XmlUtil.addEndTag(b, 2, EL_ADMIN_GROUPS_RULE);
        }

        if (_controlledObjectGroupRefs != null) {
            ObjectRef.toXmlList(b, 2, EL_CONTROLLED_OBJECT_GROUPS,
                    _controlledObjectGroupRefs);
        }

        if (_controlledObjectGroupsRuleRef != null) {
            XmlUtil.addStartTag(b, 2, EL_CONTROLLED_OBJECT_GROUPS_RULE, true);
            _controlledObjectGroupsRuleRef.toXml(b, 4);
            XmlUtil.addEndTag(b, 2, EL_CONTROLLED_OBJECT_GROUPS_RULE);
        }

        if (_adminRoleRefs != null) {
            ObjectRef.toXmlList(b, 2, EL_ADMIN_ROLES, _adminRoleRefs);
        }

        if (_userFormRef != null) {
            XmlUtil.addStartTag(b, 2, EL_USER_FORM, true);
            _userFormRef.toXml(b, 4);
            XmlUtil.addEndTag(b, 2, EL_USER_FORM);
        }

        if (_viewUserFormRef != null) {
            XmlUtil.addStartTag(b, 2, EL_VIEW_USER_FORM, true);
            _viewUserFormRef.toXml(b, 4);
            XmlUtil.addEndTag(b, 2, EL_VIEW_USER_FORM);
        }

        // The map is written as one serialized object, which the parser rebuilds through
        // XmlObjectFactory.create.
        if (_userForms != null && _userForms.size() > 0) {
	        XmlUtil.addStartTag(b, 2, EL_CUSTOM_FORMS, true);
	        XmlObjectFactory.toXml(b, 4, _userForms);
	        XmlUtil.addEndTag(b, 2, EL_CUSTOM_FORMS);
        }
    }

    //----------------------------------------------------------------------
    //
    // fromXml
    //
    //----------------------------------------------------------------------

    protected void parseCommonPrincipalElements( Element e )
        throws GarrefenException
    {
        // Walks only the direct child elements of e; unknown tags, text and comments are skipped.
        // The order of elements does not matter, and a repeated tag replaces the earlier value,
        // except CustomForms, whose entries are merged.
        if (e != null) {
            for (Node node = e.getFirstChild(); node != null; node =
                    node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) node;
                    String tag = child.getTagName();

                    if (tag.equals(EL_PERMISSIONS)) {
                        // Going through setPermissions sets the principal on each parsed
                        // permission.
                        setPermissions(parsePermissions(child));
                    } else if (tag.equals(EL_CONTROLLED_OBJECT_GROUPS)) {
                        ArrayList l = ObjectRef.parseXmlList(child);
                        // The setter turns an empty list into null and clears the resolved cache.
                        setControlledObjectGroupRefs(l);
                    } else if (tag.equals(EL_CONTROLLED_OBJECT_GROUPS_RULE)) {
                        // Rule refs are assigned directly; a wrapper with no ObjectRef child
                        // leaves the previous value in place.
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            _controlledObjectGroupsRuleRef = new ObjectRef(ref);
                        }
                    } else if (tag.equals(EL_ADMIN_GROUPS)) {
                        // Empty lists become null through the setter, the same as for controlled
                        // groups.
                        setAdminGroupRefs(ObjectRef.parseXmlList(child));
                    } else if (tag.equals(EL_ADMIN_GROUPS_RULE)) {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            _adminGroupsRuleRef = new ObjectRef(ref);
                        }
                    } else if (tag.equals(EL_ADMIN_ROLES)) {
                        // setAdminRoleRefs keeps the parsed ObjectRefs and stores null for an
                        // empty list.
                        setAdminRoleRefs(ObjectRef.parseXmlList(child));
                    } else if (tag.equals(EL_USER_FORM)) {
                        // userForm contains one element of type ObjectRef
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            _userFormRef = new ObjectRef(ref);
                        }
                    } else if (tag.equals(EL_VIEW_USER_FORM)) {
                        // view userForm contains one element of type ObjectRef
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            _viewUserFormRef = new ObjectRef(ref);
                        }
                    } else if(tag.equals(EL_CUSTOM_FORMS)) {
	                    // customForms contains one element of type Map
                        Element map = XmlUtil.getChildElement(child);
                        if (map != null) {
                        	// The rebuilt object is cast to HashMap and merged with putAll, so
                        	// existing entries with other keys survive, and a non-HashMap result
                        	// throws ClassCastException.
                        	HashMap tmp = (HashMap) XmlObjectFactory.create(map);
                        	_userForms.putAll(tmp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parse an XML Permissions element into an array of permissions.
     * Returns null when there are none.
     */
    public static Permission[] parsePermissions( Element e )
        throws GarrefenException
    {
        // getElementsByTagName finds Permission elements at any depth under e, in document order,
        // and each one becomes one Permission.
        ArrayList perms = null;

        if (e != null) {
            NodeList nodes = e.getElementsByTagName("Permission");
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Permission perm = new Permission();
                Element attel = (Element) nodes.item(i);

                // parse the type and rights attributes
                perm.setTypeName(attel.getAttribute("type"));

                // Rights are split on commas, with empty tokens skipped: "R1,,R2" gives an array
                // of length 2, each entry looked up with Right.findRight. Spaces are not trimmed,
                // and an empty attribute gives a zero-length array.
                StringTokenizer r =
                        new StringTokenizer(attel.getAttribute("rights"), ",");
                Right[] rights = new Right[r.countTokens()];
                int j = 0;
                while (r.hasMoreElements()) {
                    rights[j] = Right.findRight(r.nextToken());
                    ++j;
                }

                // If setRights rejects the array, the exception is swallowed and the permission is
                // still added below.
                try {
                    perm.setRights(rights);
                } catch (GarrefenException we) {
                    // invalid rights are ignored
                }

                // Parse each child - it should be either
                // <ObjectGroups> or <Objects>
                for (Node node = ((Element) nodes.item(i))
                        .getFirstChild(); node != null; node =
                        node.getNextSibling()) {
                    // Only handle elements; skip text, etc.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;
                        String tag = child.getTagName();

                        if (tag.equals("ObjectGroups")) {
                            perm.setObjectGroupRefs(ObjectRef
                                    .parseXmlArray(child));
                        } else if (tag.equals("Objects")) {
                            perm.setObjectRefs(ObjectRef.parseXmlArray(child));
                        }
                    }
                }

                // Set the daytime property.
                perm.setDayTime(attel.getAttribute("daytime"));

                // The list is created only when a Permission element exists, so input with none
                // returns null rather than an empty array.
                if (perms == null) {
                    perms = new ArrayList();
                }
                perms.add(perm);
            }
        }

        Permission[] perr = null;
        if (perms != null) {
            // The array keeps the document order of the Permission elements.
            perr = (Permission[]) perms.toArray(new Permission[0]);
        }

        return perr;
    }
}
