package com.garrefen.session;
import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.msgcat.Message;
import com.garrefen.notification.Notifier;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LoginInfo;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.object.WSUserUtil;
import com.garrefen.provision.Provisioner;
import com.garrefen.repository.Repository;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.server.RuleDrivenMembersCaches;
import com.garrefen.server.Server;
import com.garrefen.server.SubjectAuthCache;
import com.garrefen.server.ViewMaster;
import com.garrefen.task.TaskManager;
import com.garrefen.util.Util;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlParser;
import com.garrefen.util.XmlUtil;
import com.garrefen.view.ViewUtil;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalSession implements Session {

    Subject _subject; /* Every session has a subject */

    LoginInfo _loginInfo;

    ObjectCache _cache; /* contains this session's cache */

    Server _server; /* the server this session runs in */

    ObjectCache _serverCache; /* contains the server-wide cache */

    Repository _repo; /* repository interface */

    TaskManager _taskman; /* task manager */

    Provisioner _provisioner; /* provisioning interface */

    AccessPolicy _accessPolicy;

    SubjectAuthCache _subjectAuthCache; /* subject permissions cache */

    ViewMaster _viewMaster;

    com.garrefen.server.InternalSession _internal;

    /*
     * Set a session level option.
     */
    public void setOption( String option, String value ) throws GarrefenException {

        // A null or unrecognized option is ignored without error.
        if ( option != null ) {
            if ( option.equals( "testNotifier" ) ) {
                Notifier.setTestNotifier( value );
            } else if ( option.equals( "testNotificationFile" ) ) {
                Notifier.setTestFile( value );
            } else if ( option.equals( "trace" ) ) {
                // Tracing is on only for the exact string "true". Null or any other value,
                // including "TRUE", turns it off.
                boolean trace = (value != null && value.equals( "true" ));
                _taskman.setTrace( trace );
            }
        }
    }

    /*
     * Clears all options on this session.
     */
    public void resetOptions() {
        // Clears the test notifier, the test file and the time override. The trace flag set by
        // setOption is left as it is.
        Notifier.setTestNotifier( null );
        Notifier.setTestFile( null );
        // Null removes any time override.
        setCurrentTime( null );
        _taskman.restoreSchedulerCycleTimes();
    }

    /*
     * Clear this session's local cache.
     */
    public void clearCache() throws GarrefenException {

        // Only this session's cache is cleared. The server-wide cache is kept.
        _cache.clear();
    }

    /*
     * Clear the server side cache.
     */
    public void clearServerCache() throws GarrefenException {

        // The server-wide cache is shared beyond this session, so clearing it affects more than
        // this one.
        _serverCache.clear();
    }

    public void clearListCache( Type type, String ogNameOrId ) throws GarrefenException {
        Server.clearListCache( type, ogNameOrId );
    }

    /*
     * Returns the application name associated with this session or null if none.
     */
    public String getAppName() {
        return (_loginInfo != null) ? _loginInfo.getAppName() : null;
    }

    /*
     * Returns the login module group of this session's login, or null if none.
     */
    public ObjectRef getLoginModGrp() {
        return (_loginInfo != null) ? _loginInfo.getLoginModGrp() : null;
    }

    /*
     * Return the modification time of the type.
     */
    public long getModificationCounter( Type type ) throws GarrefenException {

        // This is the repository's last change time for the type, not a count of changes.
        return _repo.getLastChangeTime( type );
    }

    /*
     * Get the status of this server
     */
    public String getStatus() {

        StringBuffer sb = new StringBuffer();
        sb.append( "<Report>\n" );
        sb.append( "<preamble>\n" );
        sb.append( "<title>System Status Report</title>\n" );
        sb.append( "</preamble>\n" );

        // Failures are written into the report as an escaped ERROR section, so the closing tag is
        // still appended and the XML stays well formed.
        try {
            _taskman.getStatus( sb );
            XmlParser.getStatus( sb );
        } catch ( Exception e ) {
            sb.append( "<section><title>ERROR</title>\n" );
            sb.append( "<p>" );
            // Escaping keeps markup characters in the exception text from breaking the report XML.
            sb.append( XmlUtil.escape( e.toString() ) );
            sb.append( "</p>\n" );
            sb.append( "</section>\n" );
        }
        sb.append( "</Report>\n" );

        return sb.toString();
    }

    /*
     * Dump the contents of the caches in this session.
     */
    public void dump() {

        // Output goes to standard output through println, not to the caller.
        String xml = getStatus();
        println( xml );

        println( "*** SESSION CACHE ***" );
        xml = _cache.toXml();
        println( xml );

        println( "*** SERVER CACHE ***" );
        xml = _serverCache.toXml();
        println( xml );
    }

    /*
     * Prints a string to the current output device.
     */
    public void println( String msg ) {
        System.out.println( msg );
    }

    /*
     * Sets the current time of the server. This is just an alias for
     * _provisioner.setCurrentTime().
     */
    public void setCurrentTime( Date d ) {
        _provisioner.setCurrentTime( d );
    }

    /*
     * Returns a list of string arrays. The first element in each array is the name of
     * the command. The remaining elements are the names of its arguments.
     */
    public ArrayList getDebugCommands() throws GarrefenException {

        // Each entry is a command name followed by its argument labels. A command the subject is
        // not allowed to use is left out rather than reported as an error.
        ArrayList list = new ArrayList();

        /*
         * Get the status of this instance of the Garrefen system.
         */
        try {
            // checkSystemPermission signals denial by throwing, so the empty catch simply omits
            // the command.
            _accessPolicy.checkSystemPermission( _subject, new Permission( Type.SYSTEM, Right.VIEW ) );
            String[] getStatusCmd = { "Get Status" };
            list.add( getStatusCmd );
        } catch ( WSAuthorizationException e ) {
        }

        /*
         * Get an object by name or ID.
         */
        Type[] effTypes = _accessPolicy.getEffectiveTypes( _subject );
        boolean atLeastOne = false;
        // One type with the right is enough to offer the command. A null type array offers none of
        // these three groups.
        for ( int i = 0; (effTypes != null) && (i < effTypes.length); i++ ) {
            if ( _accessPolicy.hasRight( _subject, effTypes[i], Right.VIEW ) ) {
                atLeastOne = true;
                break;
            }
        }

        if ( atLeastOne ) {
            String[] getObjectCmd = { "Get Object", "Type", "Name or ID" };
            list.add( getObjectCmd );
        }

        /*
         * Check out an object by name or ID.
         */
        atLeastOne = false;
        for ( int i = 0; (effTypes != null) && (i < effTypes.length); i++ ) {
            if ( _accessPolicy.hasRight( _subject, effTypes[i], Right.MODIFY ) ) {
                atLeastOne = true;
                break;
            }
        }

        if ( atLeastOne ) {
            String[] checkoutObjectCmd = { "Checkout Object", "Type", "Name or ID" };
            list.add( checkoutObjectCmd );
        }

        /*
         * List objects in the repository.
         */
        atLeastOne = false;

        for ( int i = 0; (effTypes != null) && (i < effTypes.length); i++ ) {
            if ( _accessPolicy.hasRight( _subject, effTypes[i], Right.LIST ) ) {
                atLeastOne = true;
                break;
            }
        }

        if ( atLeastOne ) {
            String[] listObjectsCmd = { "List Objects", "Type" };
            String[] exportObjectsCmd = { "Export Objects", "Type" };
            String[] exportTypesetCmd = { "Export Typeset", "TypeSet" };
            list.add( listObjectsCmd );
            list.add( exportObjectsCmd );
            list.add( exportTypesetCmd );
        }

        /*
         * Display schema.
         */
        Right[] rights = getEffectiveTypeRights( getSubject(), "IDMSchemaConfig" );

        // is there anything in the rights list?
        List<Right> rightsList = Collections.emptyList();
        // Collections.emptyList and Arrays.asList cannot grow, so the fallback below builds a new
        // ArrayList before adding to it.
        if ( rights != null ) {
            rightsList = Arrays.asList( rights );
        }

        boolean viewSchemaAllowed = rightsList.contains( Right.VIEW );

        // Schema display needs VIEW on IDMSchemaConfig. Failing that, VIEW in the combined rights
        // of WarehouseQuery and WarehouseConfig is enough.
        if ( !viewSchemaAllowed ) { // fall back to the warehouse types

            rights = getEffectiveTypeRights( getSubject(), "WarehouseQuery" );

            // start with a new list
            rightsList = new ArrayList<Right>();

            if ( rights != null ) {
                rightsList.addAll( Arrays.asList( rights ) );
            }

            // also check the rights for the WarehouseConfig type
            rights = getEffectiveTypeRights( getSubject(), "WarehouseConfig" );

            if ( rights != null ) {
                rightsList.addAll( Arrays.asList( rights ) );
            }

            viewSchemaAllowed = rightsList.contains( Right.VIEW );
        }

        if ( viewSchemaAllowed ) {
            String[] displaySchemaCmd = { "Display Schema", "Schema" };
            list.add( displaySchemaCmd );
        }

        /*
         * Test Rule.
         */
        if ( _accessPolicy.hasRight( _subject, Type.RULE, Right.VIEW ) && _accessPolicy.hasRight( _subject, Type.USER, Right.VIEW ) ) {
            String[] testRuleCmd = { "Test Rule" };
            list.add( testRuleCmd );
        }

        /*
         * Snapshot.
         */
        if ( _accessPolicy.hasRight( _subject, Type.XML_DATA, Right.VIEW ) ) {
            String[] snapshotCmd = { "SnapShot" };
            list.add( snapshotCmd );
        }

        /*
         * User count.
         */
        if ( _accessPolicy.hasRight( _subject, Type.USER, Right.VIEW ) ) {
            String[] userCountCmd = { "User Count" };
            list.add( userCountCmd );
        }

        /*
         * Show MBeanInfo.
         */
        // Always there -- currently not protected from anything
        {
            // Added for every subject with no permission check.
            String[] showMBeanInfoCmd = { "Show MBeanInfo" };
            list.add( showMBeanInfoCmd );
        }

        /*
         * Clear Session Cache.
         */
        try {
            // This single SYSTEM MODIFY check gates every command up to Bulk Delete. One denial
            // drops them all.
            _accessPolicy.checkSystemPermission( _subject, new Permission( Type.SYSTEM, Right.MODIFY ) );
            String[] clearSessionCacheCmd = { "Clear Session Cache" };
            list.add( clearSessionCacheCmd );

            /*
             * Clear Server Cache.
             */
            String[] clearServerCacheCmd = { "Clear Server Cache" };
            list.add( clearServerCacheCmd );

            /*
             * Clear User Form Cache.
             */
            String[] clearUserFormCacheCmd = { "Clear User Form Cache" };
            list.add( clearUserFormCacheCmd );

            /*
             * Clear Resource Object List Cache.
             */
            String[] clearResourceCacheCmd = { "Clear Resource Object List Cache" };
            list.add( clearResourceCacheCmd );

            /*
             * Clear List Cache.
             */
            String[] clearListCacheCmd = { "Clear List Cache" };
            list.add( clearListCacheCmd );

            /*
             * Start Scheduler.
             */
            String[] startSchedulerCmd = { "Start Scheduler", "Cycle Time" };
            list.add( startSchedulerCmd );

            /*
             * Stop Scheduler.
             */
            String[] stopSchedulerCmd = { "Stop Scheduler" };
            list.add( stopSchedulerCmd );

            /*
             * Trace Scheduler.
             */
            String[] traceSchedulerCmd = { "Trace Scheduler" };
            list.add( traceSchedulerCmd );

            /*
             * Stop Tracing Scheduler.
             */
            String[] stopTracingSchedulerCmd = { "Stop Tracing Scheduler" };
            list.add( stopTracingSchedulerCmd );

            /*
             * Reload Properties.
             */
            String[] reloadPropertiesCmd = { "Reload Properties" };
            list.add( reloadPropertiesCmd );

            /*
             * Show Trace
             */
            String[] showTraceCmd = { "Show Trace" };
            list.add( showTraceCmd );

            /*
             * Show Trace List
             */
            String[] showTraceListCmd = { "Show Trace List" };
            list.add( showTraceListCmd );

            /*
             * Bulk Delete
             */
            String[] bulkDeleteCmd = { "Bulk Delete", "Type", "Organization" };
            list.add( bulkDeleteCmd );

        } catch ( WSAuthorizationException e ) {
        }

        return list;
    }

    /**
     * Returns the cache consistency number that the session uses to determine
     * whether it should clear one of its caches.
     * 
     * @return the cache consistency number that the session uses to determine whether 
     * it should clear one of its caches.
     * @throws GarrefenException on failure
     */
    public long getCacheConsistencyNumber() throws GarrefenException {
        // A null type asks for the server-wide number, which is not tied to one type.
        return _server.getCacheConsistencyNumber( null );
    }

    /**
     * Returns the cache consistency number that the session uses to determine
     * whether it should clear one of its caches. The cache consistency number
     * will change for the specified type if an object of that type has been
     * modified but will remain the same if an object of a different type has been
     * modified.
     * 
     * @return the cache consistency number that the session uses to determine whether 
     * it should clear one of its caches.
     * @throws GarrefenException on failure
     */
    public long getCacheConsistencyNumber( Type type ) throws GarrefenException {
        // The number changes only when an object of this type is modified, so a cache of one type
        // can be kept when other types change.
        return _server.getCacheConsistencyNumber( type );
    }

    /**
     * Loads an object from the server cache and returns a copy of it. The boolean
     * flags specify what to do if the object is not found or may not be viewed.
     */
    public PersistentObject loadObject( Type type, String id, boolean tolerateMissing, boolean tolerateAuthzFailure, Map options ) throws GarrefenException {

        // Every non-null result is either a clone or a fresh alias. The cached instance itself is
        // never returned, so changes made by the caller do not reach the server cache.
        PersistentObject obj = null;
        if ( tolerateMissing ) {
            obj = _serverCache.getObjectIfExists( type, id, options );
        } else {
            obj = _serverCache.getObject( type, id, options );
        }

        if ( obj != null ) {
            // The lock status is checked before any authorization test, so it runs even when the
            // caller may not view the user. The null connection means no resource is contacted.
            if ( Type.USER.equals( obj.getType() ) ) {
                // get the right method implementation for the current user subject
                obj.setRuleDrivenMembersCache( RuleDrivenMembersCaches.getCache( getSubject() ) );

                // send a null connection in since we don't need to really connect to change the status
                _internal.checkUpdateUserLockStatus( (WSUser) obj, null );
            }

            // With tolerateAuthzFailure, an object the subject may not view comes back as an alias
            // that carries only name and id. Without it, checkPermission throws instead.
            if ( tolerateAuthzFailure ) {
                boolean authorized = getSubjectAuthCache().testPermission( obj, Right.VIEW );
                if ( authorized ) {
                    obj = obj.cloneObject();
                } else {
                    // Create an alias object and populate the name and id.
                    PersistentObject alias = PersistentObject.create( type );
                    alias.setIsAlias( true );
                    alias.setName( obj.getName() );
                    RepositoryProxy.setId( alias, obj.getId() );

                    // One special case is when the object that we can't view
                    // is called 'Top' or 'All'.  Since these object are not
                    // aliases, we have to set the object group to null -- the
                    // viewer will show them as aliases.
                    if ( obj.getName().equalsIgnoreCase( "Top" ) || obj.getName().equalsIgnoreCase( "All" ) ) {
                        // Top and All are not aliases themselves. Dropping their groups makes the
                        // viewer show them as aliases.
                        alias.setMemberObjectGroups( null );
                    }

                    obj = alias;
                }
            } else {
                getSubjectAuthCache().checkPermission( obj, Right.VIEW );
                obj = obj.cloneObject();
            }

            // Get Path for Object Group if its getPath() returns null
            if ( Type.OBJECT_GROUP.equals( type ) ) {
                normalizeObjectGroup( obj );
            }
        }

        return obj;
    }

    private void normalizeObjectGroups( List objs ) throws GarrefenException {
        if ( objs != null ) {
            Iterator it = objs.iterator();
            while ( it.hasNext() ) {
                PersistentObject po = (PersistentObject) it.next();
                normalizeObjectGroup( po );
            }
        }
    }

    /**
     * Casts to ObjectGroup, so callers must pass only object-group objects. A null passes through
     * untouched. The path is filled only when it is missing, and it is then also recorded in this
     * session's cache.
     */
    private void normalizeObjectGroup( PersistentObject po ) throws GarrefenException {
        // Fill in the object group path so the viewer can display it.
        ObjectGroup org = (ObjectGroup) po;
        if ( org != null && org.getPath() == null ) {
            ViewUtil.normalizeObjectGroup( _viewMaster, org );
            _cache.addPath( org );
        }
    }

    public ArrayList loadObjects( Type type, AttributeCondition[] attrConds ) throws GarrefenException {

        ArrayList olist = null;
        ArrayList allowedlist = null;
        boolean authorized = false;
        PersistentObject object = null;

        boolean normalizeObjectGroups = Type.OBJECT_GROUP.equals( type );
        // Objects the subject may not view are dropped silently, unlike loadObject, which can
        // return aliases. The result is null, not empty, when nothing is found or allowed, except
        // for users with conditions.
        olist = _serverCache.getObjects( type, attrConds );

        if ( olist != null ) {
            for ( int i = 0; i < olist.size(); i++ ) {
                object = (PersistentObject) olist.get( i );

                // skip the Reset user
                if ( !object.getType().equals( Type.USER ) || !object.getId().equalsIgnoreCase( "#ID###Reset##" ) ) {

                    // Get Path for Object Group if its getPath() returns null
                    if ( normalizeObjectGroups ) {
                        normalizeObjectGroup( object );
                    }

                    if ( Type.USER.equals( object.getType() ) ) {
                        // get the right method implementation for the current user subject
                        object.setRuleDrivenMembersCache( RuleDrivenMembersCaches.getCache( getSubject() ) );

                        // send a null connection in since we don't need to really connect to change the status
                        _internal.checkUpdateUserLockStatus( (WSUser) object, null );
                    }

                    authorized = getSubjectAuthCache().testPermission( object, Right.VIEW );
                    if ( authorized ) {
                        if ( allowedlist == null ) {
                            allowedlist = new ArrayList();
                        }
                        allowedlist.add( object.cloneObject() );
                    }
                }
            }
        }

        // The list handed on here may still be null when no user matched directly.
        if ( Type.USER.equals( type ) && (attrConds != null) ) {
            allowedlist = (ArrayList) _internal.getRuleDrivenMemberList( type, attrConds, allowedlist, getCache() );
        }

        return allowedlist;
    }

    /**
     * Authenticate to the Resource
     * @throws GarrefenException 
     */
    public void resourceAuthenticate( String resId, HashMap loginProps ) throws GarrefenException {
        Resource res = (Resource) _serverCache.getObject( Type.RESOURCE, resId );
        // Raises SES_RESOURCE_NOT_FOUND with the id when the server cache returns no resource.
        if ( res == null ) {
            Object[] args = { resId };
            throw new GarrefenException( new Message( "SES_RESOURCE_NOT_FOUND", args ) );
        }

        // Authentication goes through the adapter proxy for the resource. Whatever it throws
        // reaches the caller.
        ResourceAdapter resAdapter = ResourceAdapterBase.getAdapterProxy( res, this );
        resAdapter.authenticate( loginProps );
    }

    /*
     * Get a resource object of the given type and id from the resource with
     * the given id.
     */
    public GenericObject getResourceObject( String resourceId, String objectType, String objectId, Map options ) throws GarrefenException {

        return _internal.getResourceObject( resourceId, objectType, objectId, options );
    }

    // List all resource objects of the specified type that are found on
    // each of the listed resources
    //
    //    options: parameter Map
    //    cacheList: If true, the list is to be cached
    //  cacheTimeout: optional timeout for the cached entry
    //  clearCacheIfExists: If true, the cached list will be cleared

    public ArrayList listResourceObjects( String objectType, ArrayList resourceList, Map options, String subjectName, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) throws GarrefenException {
        options = convertOptions( options, cacheList, cacheTimeout, clearCacheIfExists );
        return (ArrayList) _internal.listResourceObjects( objectType, resourceList, options );
    }

    // Conversion of arguments into options
    private static Map convertOptions( Map options, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) {
        if ( cacheList || clearCacheIfExists || cacheTimeout > 0 ) {
            if ( options == null ) {
                options = new HashMap();
            } else {
                options = new HashMap( options );
            }
            if ( cacheList ) {
                options.put( "cache", Boolean.TRUE );
            }
            if ( cacheTimeout > 0 ) {
                options.put( "cacheTimeout", new Long( cacheTimeout ) );
            }
            if ( clearCacheIfExists ) {
                options.put( "clearCache", Boolean.TRUE );
            }
        }
        return options;
    }

    // List all resource objects of the specified type that are found on the
    // resource
    //
    //    options: parameter Map
    //    cacheList: If true, the list is to be cached
    //  cacheTimeout: optional timeout for the cached entry
    //  clearCacheIfExists: If true, the cached list will be cleared

    public ArrayList listResourceObjects( String objectType, String resId, Map options, String subjectName, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) throws GarrefenException {
        options = convertOptions( options, cacheList, cacheTimeout, clearCacheIfExists );
        return (ArrayList) _internal.listResourceObjects( objectType, resId, options );
    }

    // Clear the corresponding users and resource list cache
    public void clearResourceObjectListCache( String subjectName, String objectType, String resId ) throws GarrefenException {

        _internal.clearResourceObjectListCache( subjectName, objectType, resId );
    }

    // Clear the resource object list caches selected by the options
    public void clearResourceObjectListCache( Map options ) throws GarrefenException {

        _internal.clearResourceObjectListCache( options );
    }

    // Return resource identity (account id)
    // for the user
    public String getResourceIdentity( String subjectName, String resId ) throws GarrefenException {

        String resIdentity = null;

        // subjectName is used as the user's name or id. The first account whose resource name
        // equals resId wins, and null is returned when none matches.
        WSUser user = (WSUser) _serverCache.getObject( Type.USER, subjectName );
        ResourceInfo[] rinfos = user.getResourceInfo();
        if ( rinfos != null ) {
            for ( int i = 0; i < rinfos.length; ++i ) {
                ResourceInfo rinfo = rinfos[i];
                String resName = rinfo.getResource().getName();
                if ( resName != null && resName.equals( resId ) ) {
                    resIdentity = rinfo.getAccountId();
                    break;
                }
            }
        }
        return resIdentity;
    }

    // Get all resource objects of the specified type that are found on
    // the resource
    //
    //    options: parameter Map
    //    cacheList: If true, the objects are to be cached
    //  cacheTimeout: optional timeout for the cached entry
    //  clearCacheIfExists: If true, the cached objects will be cleared

    public List getResourceObjects( String objectType, String resId, Map options, String subjectName, boolean cacheList, long cacheTimeout, boolean clearCacheIfExists ) throws GarrefenException {
        options = convertOptions( options, cacheList, cacheTimeout, clearCacheIfExists );
        return _internal.getResourceObjects( objectType, resId, options );
    }

    // Get all resource objects of the specified type that are found on
    // the resource
    //
    //    options: parameter Map

    public List getResourceObjects( String objectType, String resId, Map options ) throws GarrefenException {
        return _internal.getResourceObjects( objectType, resId, options );
    }

    // Clear all resource objects of the specified type that are found on
    // the resource for the specified subject
    //
    public void clearResourceObjectGetCache( String subjectName, String objectType, String resId ) throws GarrefenException {
        _internal.clearResourceObjectGetCache( subjectName, objectType, resId );
    }

    // Clear the cached resource objects selected by the options
    //
    //    options: parameter Map
    public void clearResourceObjectGetCache( Map options ) throws GarrefenException {
        _internal.clearResourceObjectGetCache( options );
    }

    /**
     * Generates a session ID.
     * @return A unique session id.
     */
    private String getSessionID() {
        // The VMID string is unique to this virtual machine. The "#SESS#" prefix marks the value
        // as a session id, and the case is normalized by Util.ignoreCase.
        StringBuffer sb = new StringBuffer( "#SESS#" );
        sb.append( Util.ignoreCase( new VMID().toString() ) );
        return sb.toString();
    }

    public Locale getLocale() {
        Locale locale = null;
        // Returns null when there is no subject or no locale option. The locale lives on the
        // subject, not on the session.
        if ( _subject != null ) {
            locale = (Locale) _subject.getOption( "locale" );
        }
        return locale;
    }

    public void setLocale( Locale locale ) {
        // Store the locale as a subject option
        if ( _subject != null ) {
            _subject.setOption( "locale", locale );
        }
    }

    /**
     * Count objects of type matching the given options
     * @param typeid object type, one of Type
     * @param options various map options
     *     conditions: List of Garrefen attribute conditions, all based on the object type
     * @returns number of objects
     * @throws GarrefenException if fatal error occurs
     */
    public int countObjects( Object typeid, Map options ) throws GarrefenException {
        boolean scoped = false;

        // check whether conditions are already present and determine if list is scoped
        List attrConds = QueryOptions.normalizeConditions( options );
        if ( attrConds != null ) {
            for ( int i = 0; i < attrConds.size(); i++ ) {
                AttributeCondition condition = (AttributeCondition) attrConds.get( i );
                String attr = condition.getAttrName();
                if ( attr.equals( Attribute.MEMBER_OBJECT_GROUPS.getName() ) ) {
                    scoped = true;
                    break;
                }
            }
        }

        // scoped in, else scope in with subject information
        if ( !scoped ) {
            HashMap ops = new HashMap();
            ops.put( "flatten", "true" ); // only needed for Organizations query
            WSUser subjectUser = (WSUser) getObject( Type.USER, getUser() );
            List groupRefs = WSUserUtil.getAllControlledObjectGroups( subjectUser, _internal, ops );
            // If the subject controls no groups (null), the count runs unscoped. An empty list
            // still adds an IN condition with no ids.
            if ( groupRefs != null ) {
                List idList = new ArrayList();
                for ( int j = 0; j < groupRefs.size(); j++ ) {
                    ObjectRef ref = (ObjectRef) groupRefs.get( j );
                    String id = ref.getId();
                    idList.add( id );
                }
                AttributeCondition atCond = new AttributeCondition( Attribute.MEMBER_OBJECT_GROUPS, AttributeCondition.Operator.IN, idList );
                if ( attrConds == null ) {
                    attrConds = new ArrayList();
                }
                attrConds.add( atCond );
                // Writes into the caller's map, so options must be non-null and mutable whenever
                // the query is unscoped.
                options.put( "conditions", attrConds );
            }
        }
        return _internal.countObjects( typeid, options );
    }

    private boolean isResetAdministrator() {
        boolean isReset = false;
        Subject subject = getSubject();
        if ( subject != null ) {
            String name = subject.getName();
            isReset = name.equals( "Reset" );
        }
        return isReset;
    }

    public ObjectRef getObjectGroupByRights( String type, List<String> rights ) throws GarrefenException {
        // Returns null when type or rights is null, or when this session has no subject
        // authorization cache.
        if ( type == null || rights == null ) {
            return null;
        }
        if ( _subjectAuthCache == null ) {
            return null;
        }

        Map opts = new HashMap();
        List<Right> realRights = new ArrayList<Right>();
        List<Permission> perms = new ArrayList<Permission>();

        // convert rights string names into Right objects
        for ( String right : rights ) {
            Right r = Right.findRight( right );
            realRights.add( r );
        }

        // create a single 'permission' with all the rights specified
        perms.add( new Permission( type, realRights.toArray( new Right[realRights.size()] ) ) );

        opts.put( "grantedPermissions", perms );
        ObjectGroup[] grps = _subjectAuthCache.getControlledObjectGroups( opts );
        if ( grps != null && grps.length > 0 ) {
            // return the first one found
            return new ObjectRef( grps[0] );
        }

        return null;
    }

}
