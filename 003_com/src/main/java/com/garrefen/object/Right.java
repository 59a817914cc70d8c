package com.garrefen.object;

import com.garrefen.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The Right class encapsulate simple rights.  Rights are associated
 * with capability names to determine whether an capability is
 * a granted given the rights of a workflow requester.
 **/
public class Right implements Cloneable
{
    /**
     * Only the right's name is compared, so a clone or any Right with the same name counts as
     * equal.
     */
    public static final String code_id = "$Id: Right.java,v 1.12 2008/11/05 21:58:49 devuser1 Exp $";

    private String _logDbKey = null;
    private String _rightName = null;
    private String _rightDisplayName = null;
    /**
     * Rights this right implies directly, or null when it implies none; implies() follows these
     * transitively.
     */
    private Right[] _implies = null;


    /**
     * Registry of every declared right, keyed by name. A later addRight with the same name
     * replaces the earlier entry.
     */
    static private HashMap _rightMap = new HashMap();
    /**
     * Maps a right name to the list built by getRightNamesThatImply; filled lazily and replaced by
     * the addRight overloads that take implied rights.
     */
    static HashMap _cachedImpliesMap = new HashMap();

    /**
     * Default Constructor
     */
    protected Right() {
    }
    
    /**
     * Used only by the addRight overload without display name or log key, so those stay null.
     */
    private Right( String rightName ) {
	_rightName = rightName;
    }

    private Right( String rightName, String rightDisplayName, String logDbKey ) {
	_rightName = rightName;
	_rightDisplayName = rightDisplayName;
	_logDbKey = logDbKey;
    }


    /**
     * @return name of Right
     */
    public String getName() {
	return _rightName;
    }

    /**
     * @return display name of the right
     */
    public String getDisplayName() {
        return _rightDisplayName;
    }


    /**
     * @return database key
     */
    public String getLogDbKey() {
	return _logDbKey;
    }

    public String toString() {
    	return getName();
    }

    public boolean equals(Object obj) {
    	if (obj instanceof Right && getName().equals(((Right)obj).toString())) {
    		return true;
    	}
    	return false;
    }

    public int hashCode() {
    	return getName() == null ? 0 : getName().hashCode();
    }

    /**
     * Registers a right that implies nothing but itself.
     */
    private static final Right addRight( String rightName, String rightDisplayName, String logDbKey ) {
	Right right = new Right( rightName, rightDisplayName, logDbKey );
	_rightMap.put( rightName, right );

	return right;
    }

    /**
     * A fresh cache map is installed so lists built before this right existed are rebuilt on the
     * next request.
     */
    private static final Right addRight( String rightName, Right[] implies ) {

	Right right = new Right( rightName );
	right._implies = implies;

	_rightMap.put( rightName, right );

	//	Clear out cache map so implies
	//	can ask for changes...
	_cachedImpliesMap = new HashMap();

	return right;
    }

    private static final Right addRight( String rightName, String rightDisplayName, String logDbKey, Right[] implies ) {

	Right right = new Right( rightName, rightDisplayName, logDbKey );
	right._implies = implies;

	_rightMap.put( rightName, right );

	//	Clear out cache map so implies
	//	can ask for changes...
	_cachedImpliesMap = new HashMap();

	return right;
    }

    /**
     * Find right object with provided rightName.
     *
     * @param rightName name of right to locate
     *
     * @return Right Right object with provided name.
     *          null if not found.
     **/
    public static Right findRight( String rightName ) {
	return (Right) _rightMap.get(rightName);
    }

    /**
     * Find right object with provided logDbKey.
     *
     * @param logDbKey key to locate
     *
     * @return Right Right object with provided logDbKey
     *          null if not found.
     **/
    public static Right findRightByLogDbKey( String logDbKey ) {
	// Linear scan in HashMap order; the first right whose key matches is returned, so log keys
	// must stay unique. A null key returns null without scanning.
	Collection c = _rightMap.values();
	if ( logDbKey != null ) {

		for (Iterator it = c.iterator() ; it.hasNext() ; ) {
			Right right = (Right)it.next();
			String dbKey = right.getLogDbKey();
			if ( ( dbKey != null ) && dbKey.equals( logDbKey ) ) {
				return right;
			}
		}
	}

	return null;
    }

    /**
     * List the rights that have been defined.
     *
     * @return list of Right
     */
    public static Right[] listRights() {
	Collection c = _rightMap.values();
	// Order follows HashMap iteration, not declaration order.
	return (Right[]) c.toArray( new Right[0] );
    }


    /**
     * Return an array of rights implied by the provided right.
     *
     * @param rightName
     *
     * @return Right[] array of rights implied by provided right
     *          null if there are not any implied rights
     **/
    public static Right[] getImplies( String rightName ) {

	// Only the direct implied rights are returned, not the transitive set, and the array is the
	// right's own, not a copy.
	Right right = findRight( rightName );
	if ( right != null ) {

	    if ( right._implies == null ) {
		return null;
	    }

	    //	Otherwise return array of implied rights
	    return right._implies;
	}

	//	Bogus rightName not found so return null
	return null;
    }


    /**
     * Return a list of right names that imply the provide rightName.
     *
     * @param rightName
     * 
     * @return  a list of right names that imply the provide rightName, includes the provided rightName.
     *          Returns null if rightName is not found.
     **/
    public static List getRightNamesThatImply( String rightName ) {

	if ( rightName == null ) {
	    return null;
	}

	// A cached list is handed out as is, so every caller for the same name shares one list.
	ArrayList rights = (ArrayList) _cachedImpliesMap.get( rightName );
	if ( rights != null ) {
	    return rights;
	}

	Right right = Right.findRight( rightName );
	// Unknown names yield null and are never cached.
	if ( ( right != null ) && ( _rightMap != null ) ) {

	    rights = new ArrayList();
	    // The right itself also passes implies() below, since every right implies itself, so its
	    // name is in the list twice until duplicates are removed. For "List" the result holds
	    // List, View, Connect, Disconnect and every right that implies View.
	    rights.add( rightName );

	    Iterator it = _rightMap.values().iterator();
	    while ( it.hasNext() ) {

		Right r = (Right) it.next();
		if ( r.implies( right ) ) {
		    rights.add( r.getName() );
		}
	    }

	    Util.removeDuplicates( rights );

	    _cachedImpliesMap.put( rightName, rights );
	}

	return rights;
    }

   /**
    * Returns true if this right implies the provided right.  All
    * rights imply themselves.  Implied rights are determined
    * by recursivly looking at the rights that this right implies.
    *
    * @param right
    *
    * @return boolean true if this right implies the provided right.
    **/
    public boolean implies( Right right ) {

	// A null right is implied by nothing.
	if ( right != null ) {

	    //	Return true if this is equal to right.
	    //  All rights imply themselves.
	    if ( this.equals( right ) ) {
		return true;
	    }

	    if ( _implies != null ) {
		// Depth-first recursion; it ends only because the declared implies graph has no cycles. A
		// cycle would recurse without end.
		for( int i=0; i < _implies.length; i++ ) {

		    //	Check if this implied right is the same as "right",
		    //	if so then return true
		    //	otherwise recursivelly check if the next implied
		    //	right implies "right"
		    if ( _implies[i].equals( right ) ) {
			return true;
		    } else {
			if ( _implies[i].implies( right ) ) {
			    return true;
			}
		    }
		}
	    }
	}

	return false;
    }

    /**
     * Method clone.
     * All objects point to the same static _rightMap so it does
     * not need to be created on every clone since it is not
     * modifiable from outside of the Right class.
     * 
     * Creates a shallow clone of this object.
     * 
     * @return Object
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        Right r = (Right)super.clone();
        
        //	Need to copy all these before making new per 
        //	object
        r._rightName = this.getName();
        // The implied array is shared with the original, not copied.
        r._implies = _implies;
        //	Are cached when statically loaded
        //	so don't need a deep copy
        _rightMap = _rightMap;
        r._rightDisplayName = this.getDisplayName();
        return r;
    }

    //
    //	Rights
    //

    static public final Right LIST = addRight( "List", "UI_RIGHT_LABEL_LIST", "LI" );
    /**
     * Static fields initialise in textual order, so LIST must be registered before this array
     * reads it. Placed above LIST, the array would hold null.
     */
    static Right[] impliesList = { Right.LIST };
    static public final Right VIEW = addRight( "View", "UI_RIGHT_LABEL_VIEW", "VW", impliesList );
    /**
     * Same ordering rule for VIEW. This one array instance is shared by every right declared with
     * it.
     */
    static Right[] impliesView = { Right.VIEW };
    static public final Right VIEW_ONLY = addRight( "View Only", "UI_RIGHT_LABEL_VIEW_ONLY", "VO", impliesView );
    static public final Right MODIFY = addRight( "Modify", "UI_RIGHT_LABEL_MODIFY", "MO", impliesView );
    static public final Right DELETE = addRight( "Delete", "UI_RIGHT_LABEL_DELETE", "DL", impliesView );
    static public final Right CREATE = addRight( "Create", "UI_RIGHT_LABEL_CREATE", "CT", impliesView );
    /**
     * Provision, Deprovision and Run Debugger imply only themselves, so holding them grants
     * neither View nor List.
     */
    static public final Right PROVISION = addRight( "Provision", "UI_RIGHT_LABEL_PROVISION", "PV" );
    static public final Right DEPROVISION = addRight( "Deprovision", "UI_RIGHT_LABEL_DEPROVISION", "DP" );
    static public final Right EXECUTE = addRight( "Execute", "UI_RIGHT_LABEL_EXECUTE", "LN", impliesView );
    static public final Right IMPORT = addRight( "Import", "UI_RIGHT_LABEL_IMPORT", "IM", impliesView );
    static public final Right EXPORT = addRight( "Export", "UI_RIGHT_LABEL_EXPORT", "EP", impliesView );
    static public final Right CHANGE_PASSWORD = addRight( "Change Password", "UI_RIGHT_LABEL_CHANGE_PASSWORD", "CP", impliesView );
    static public final Right RESET_PASSWORD = addRight( "Reset Password", "UI_RIGHT_LABEL_RESET_PASSWORD", "RP", impliesView );
    static public final Right BYPASS_VERIFY = addRight( "Bypass Verify", "UI_RIGHT_LABEL_BYPASS_VERIFY", "BV", impliesView );
    /**
     * Connect and Disconnect imply List directly, not View.
     */
    static public final Right CONNECT = addRight( "Connect", "UI_RIGHT_LABEL_CONNECT", "CN", impliesList );
    static public final Right DISCONNECT = addRight( "Disconnect", "UI_RIGHT_LABEL_DISCONNECT", "DC", impliesList );
    static public final Right ENABLE = addRight( "Enable", "UI_RIGHT_LABEL_ENABLE", "EN", impliesView );
    static public final Right DISABLE = addRight( "Disable", "UI_RIGHT_LABEL_DISABLE", "DS", impliesView );
    static public final Right RENAME = addRight( "Rename", "UI_RIGHT_LABEL_RENAME", "RE", impliesView );
    static public final Right APPROVE = addRight( "Approve", "UI_RIGHT_LABEL_APPROVE", "AP", impliesView );
    static public final Right REJECT = addRight( "Reject", "UI_RIGHT_LABEL_REJECT", "RJ", impliesView );
    static public final Right DELEGATE = addRight( "Delegate", "UI_RIGHT_LABEL_DELEGATE", "DG", impliesView );
    static public final Right UNLOCK = addRight( "Unlock", "UI_RIGHT_LABEL_UNLOCK", "UL", impliesView );

    static public final Right BULK_CREATE = addRight( "Bulk Create", "UI_RIGHT_LABEL_BULK_CREATE", "BC", impliesView );
    static public final Right BULK_MODIFY = addRight( "Bulk Modify", "UI_RIGHT_LABEL_BULK_MODIFY", "BM", impliesView );
    static public final Right BULK_DELETE = addRight( "Bulk Delete", "UI_RIGHT_LABEL_BULK_DELETE", "BD", impliesView );
    static public final Right BULK_ENABLE = addRight( "Bulk Enable", "UI_RIGHT_LABEL_BULK_ENABLE", "BE", impliesView );
    static public final Right BULK_DISABLE = addRight( "Bulk Disable", "UI_RIGHT_LABEL_BULK_DISABLE", "BF", impliesView );

    static public final Right ASSIGN_CAPABILITIES = addRight( "Assign Capabilities", "UI_RIGHT_LABEL_ASSIGN_CAPABILITIES", "AC", impliesView );
    static public final Right ASSIGN_AUDIT_POLICIES = addRight( "Assign Audit Policies", "UI_RIGHT_LABEL_ASSIGN_AUDIT_POLICIES", "AA", impliesView );

    static public final Right CONTROL_ACTIVE_SYNC = addRight( "Control Active Sync", "UI_RIGHT_LABEL_CONTROL_ACTIVE_SYNC", "CA", impliesView );
    static public final Right MODIFY_ACTIVE_SYNC = addRight( "Modify Active Sync", "UI_RIGHT_LABEL_MODIFY_ACTIVE_SYNC", "MA", impliesView );

    static public final Right RUN_DEBUGGER = 
        addRight("Run Debugger", "UI_RIGHT_LABEL_RUN_DEBUGGER", "RD" );

    static public final Right UNASSIGN = addRight( "Unassign", "UI_RIGHT_LABEL_UNASSIGN", "UA", impliesView );
    static public final Right UNLINK = addRight( "Unlink", "UI_RIGHT_LABEL_UNLINK", "UN", impliesView );

    static public final Right BULK_UNASSIGN = addRight( "Bulk Unassign", "UI_RIGHT_LABEL_BULK_UNASSIGN", "BU", impliesView );
    static public final Right BULK_UNLINK = addRight( "Bulk Unlink", "UI_RIGHT_LABEL_BULK_UNLINK", "BL", impliesView );
    static public final Right BULK_DEPROVISION = addRight( "Bulk Deprovision", "UI_RIGHT_LABEL_BULK_DEPROVISION", "BP", impliesView );
    static public final Right BULK_CHANGE_PASSWORD = addRight( "Bulk Change Password", "UI_RIGHT_LABEL_BULK_CHANGE_PASSWORD", "BW", impliesView );
    static public final Right BULK_RESET_PASSWORD = addRight( "Bulk Reset Password", "UI_RIGHT_LABEL_BULK_RESET_PASSWORD", "BR", impliesView );

    static public final Right DEBUG = addRight( "Debug", "UI_RIGHT_LABEL_DEBUG", "DB", impliesView );
}
