/*
 * Gives form and page scripts static helpers that query the repository through a LighthouseContext
 * or Session and return plain lists, maps, strings and booleans. Most name lookups funnel into the
 * private getObjectNames(LighthouseContext, Type, Map), which turns an options map with the keys
 * "conditions", "scopingOrg", "current" and "mergeCurrent" into QueryOptions, sorts the names and
 * merges in the caller's current values. Many public overloads only build that map through
 * addCurrent and addCondition, and several of them change a map the caller passed in. Other groups
 * cover organizations, permission checks, manager hierarchies walked with slice-and-retry queries,
 * role event dates, resource object listing with cache switches, cipher choices, audit
 * configuration, locales and delimited-string conversion. The only shared mutable state is the
 * lazily set logger, the cached admin display attribute and the two slice-size fields.
 */
package com.garrefen.ui;

import com.sun.idm.logging.audit.AuditLogPublisher;
import com.sun.idm.logging.audit.AuditRecordFormatter;
import com.sun.idm.logging.audit.LogKeyResolver;
import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.server.exporter.DataExporter;
import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.crypto.cipher.Cipher;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.MessageParameter;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.AdminGroup;
import com.garrefen.object.AdminRole;
import com.garrefen.object.Application;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AttributeCondition.Operator;
import com.garrefen.object.Configuration;
import com.garrefen.object.EncryptionKey;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.FieldIterator;
import com.garrefen.object.Form;
import com.garrefen.object.FormState;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Library;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Principal;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAction;
import com.garrefen.object.ResourceAssignment;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.Right;
import com.garrefen.object.Role;
import com.garrefen.object.RoleConfiguration;
import com.garrefen.object.Subject;
import com.garrefen.object.Syntax;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.object.ViewUtil;
import com.garrefen.object.WSUser;
import com.garrefen.object.WSUserUtil;
import com.garrefen.object.GarrefenResult;
import com.garrefen.policy.StringQualityPolicy;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.security.authn.ServerKeyStore;
import com.garrefen.server.Server;
import com.garrefen.object.ViewMaster;
import com.garrefen.session.LocalSession;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.task.ServerRegistry;
import com.garrefen.ui.util.RequestState;
import com.garrefen.ui.util.html.Container;
import com.garrefen.util.ListUtil;
import com.garrefen.util.Locales;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.PdfReportRenderer;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;
import com.garrefen.view.GatewayEncryptionKeyViewer;
import com.garrefen.view.WorkItemUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

//--------------------------------------------------------------------
// A wrapper to facilitate communication between the backend jsps and
//  garrefen server/gateway.
//--------------------------------------------------------------------
public class FormUtil {

    public static final String code_id = "$Id: FormUtil.java,v 1.127.8.22.2.1 2009/12/22 21:53:43 builder Exp $";
    /**
     * Used as the source class name for syslog events and as the MethodTimer label owner in merge
     * and getOrganizations.
     */
    private static final String CLASS = "com.garrefen.ui.FormUtil";

    //--------------------------------------------------------------------
    // Static Variables
    //--------------------------------------------------------------------

    private static Syslog _sysLog;

    /**
     * Logs a caught throwable as a warning event at ERROR severity and also prints it. The logger
     * is fetched on first use and kept in the static field; the field is not guarded, so
     * concurrent first calls may each fetch a logger and the last assignment stays.
     */
    private static final void syslogException(Throwable e)
    {
        if (_sysLog == null)
            _sysLog = SyslogManager.getLogger(Component.SERVER);

        // Reflective calls wrap the real failure in InvocationTargetException, so the target
        // exception is unwrapped first and both the logged event and the printed text carry the
        // underlying exception and its message.
        if (e instanceof InvocationTargetException) {
            e = ((InvocationTargetException)e).getTargetException();
        }
        String msg = e.getLocalizedMessage();
        _sysLog.warningEvent(CLASS, e, new ErrorMessage(
            Severity.ERROR, msg));
        // Besides the syslog event, the message goes to standard output followed by the localized
        // LG_SYSLOG_ERR_REF text on the next line.
        System.out.println(msg + "\n" + new Message("LG_SYSLOG_ERR_REF"));
    }

    /**
     * Returns null when the context, type or rights list is null. Otherwise the context is cast to
     * LocalSession, so any other LighthouseContext implementation fails here with a
     * ClassCastException instead of reaching the group lookup.
     */
    public static ObjectRef getObjectGroupByRights(LighthouseContext s,String type,List<String> rights) 
    throws GarrefenException 
    {
        if (s == null || type==null || rights==null) {
            return null;
        }
        
        LocalSession sess = (LocalSession)s;
        return sess.getObjectGroupByRights(type,rights);
    }

    /**
     * Returns null for a null context. An unknown type name throws UI_EXCEPTION_70 naming that
     * type; an id that does not exist is passed to getObjectIfExists, so absence does not throw at
     * this level.
     */
    public static PersistentObject getObject(LighthouseContext s,String typeName,String id) 
    throws GarrefenException 
    {
        if (s == null) {
            return null;
        }
        Type type = Type.findType(typeName);
        if (type == null) {
            throw new GarrefenException(new Message("UI_EXCEPTION_70", typeName));
        }
        return s.getObjectIfExists(type,id);
    }

    /**
     * Builds a lightweight reference carrying the object's type, id, name and display name. Null
     * comes back when the context is null or getObject finds nothing; an unknown type name still
     * throws from getObject.
     */
    public static ObjectRef getObjectRef(LighthouseContext s,String typeName,String id) 
    throws GarrefenException 
    {
        if (s == null) {
            return null;
        }
        ObjectRef ref = null;
        PersistentObject object = getObject(s,typeName,id);
        if (object != null) {
            ref = new ObjectRef(object.getType(),object.getId(),object.getName());
            ref.setdisplayName(object.getDisplayName());
        }
        return ref;
    }

    /**
     * Resolves each id through getObjectRef and keeps only the ones that exist, so the result can
     * be shorter than ids. The list is created lazily, so null, not an empty list, comes back when
     * ids is null or no id resolves. Every element of ids is cast to String.
     */
    public static List getObjectRefList(LighthouseContext s,String typeName,List ids) 
    throws GarrefenException 
    {
        List orefList = null;
        
        if (ids != null) {
            for (int i = 0;i < ids.size();i++) {
                String id = (String)ids.get(i);
                ObjectRef oref  = getObjectRef(s,typeName,id);
                if (oref != null) {
                    if (orefList == null) {
                        orefList = new ArrayList();
                    }
                    orefList.add(oref);
                }
            }
        }
        
        return orefList;
    }
    
    /**
     * Administrators get the name of their first member organization, and other users get
     * garrefen.organization from their user view. Returns null when an administrator belongs to no
     * organization.
     */
    public static String getMemberOrganization(LighthouseContext s) 
    throws GarrefenException 
    {
        String orgname = null;

        if (s == null) {
            return null;
        }
            
        Subject sub = s.getSubject();
        // The administrator test comes from the session subject, so the branch follows who is
        // logged in, not the stored user record.
        if (sub.isAdministrator()) {
            WSUser admin = (WSUser)s.getObject(Type.USER,s.getUser());
            List orgs = admin.getMemberObjectGroupRefs();
            if (orgs != null && orgs.size() > 0) {
                // Only the first membership counts; for an administrator in several organizations
                // the order of getMemberObjectGroupRefs decides which name is returned, and
                // getNameOrId falls back to the id when the reference has no name.
                ObjectRef ref = (ObjectRef)orgs.get(0);
                orgname = ref.getNameOrId();
            }
        } else {        
            // Other users are read through their user view, keyed "User:" plus the session user,
            // and the organization is taken from the view attribute rather than from group
            // membership.
            GenericObject view = s.getView("User:"+s.getUser(),null);
            orgname = view.getString("garrefen.organization");            
        }

        return orgname;
    }
    
    /** A class to compare String objects **/
    public static class StringComparator implements Comparator, Serializable
    {
        /**
         * Orders strings case-insensitively and tolerates nulls: two nulls are equal and a null
         * sorts before any string. For example compare(null, "a") is -1 and compare("B", "a") is
         * positive because "b" follows "a". Non-String arguments fail with ClassCastException.
         */
        public int compare(Object o1, Object o2) {
            int result = 0;
            String key1 = (String)o1;
            String key2 = (String)o2;
            if (key1 != null && key2 != null) {
                result = key1.compareToIgnoreCase(key2);
            } else if (key1 == null && key2 == null) {
                result = 0;
            } else if (key1 == null) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
            
        }

        /**
         * The comparator holds no state, so any two instances are treated as equal.
         */
        public boolean equals(Object obj)
        {
            return obj instanceof StringComparator;
        }
    }
    
    /**
     * The comparator is chosen from the first element only: a String first element sorts the whole
     * list case-insensitively with StringComparator, anything else uses natural ordering, which
     * needs every element to be mutually Comparable. The list is sorted in place and the same
     * object returned; null or empty input comes back unchanged.
     */
    public static List sort(List l)
    {
        if (null != l && !l.isEmpty())
            if (l.iterator().next() instanceof String)
                Collections.sort(l, new StringComparator());
            else
                Collections.sort(l);

        return l;
    }
    
    /**
     * The getObjectNames overloads below differ only in how they build the options map; all of
     * them end in the private getObjectNames(LighthouseContext, Type, Map), which does the query,
     * sorting and merging.
     */
    public static List getObjectNames(LighthouseContext s, String typeName)
    throws GarrefenException
    {
        return getObjectNames(s, typeName, (Map)null);
    }
    
    /**
     * The current values are stored as "current" so the returned names also include entries
     * already chosen on the form, even when the query no longer finds them.
     */
    public static List getObjectNames(LighthouseContext s, String typeName, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        addCurrent(options, current);
        return getObjectNames(s, typeName, options);
    }

    /**
     * A null options map is replaced by a new one; a map from the caller is changed in place,
     * since "current" is put into it.
     */
    public static List getObjectNames(LighthouseContext s, String typeName, List current, Map options)
    throws GarrefenException
    {
        if (options == null) {
            options = new HashMap();
        }
        addCurrent(options, current);
        return getObjectNames(s, typeName, options);
    }

    public static List getObjectNames(LighthouseContext s, String typeName, String attrName, String attrValue, List current)
    throws GarrefenException
    {
        return getObjectNames(s, typeName, attrName, attrValue, current, null);
    }

    /**
     * A null type name throws UI_EXCEPTION_15 here; an unknown name yields a null Type, which the
     * private overload rejects with the same message key.
     */
    public static List getObjectNames(LighthouseContext s, String typeName, String attrName, String attrValue, List current, Map options)
    throws GarrefenException
    { 
        if ( typeName == null ) {
            throw new GarrefenException( "UI_EXCEPTION_15" );
        }
        Type type = Type.findType( typeName );
        return getObjectNames(s, type, attrName, attrValue, current, options);
    }

    public static List getObjectNames( LighthouseContext s, Type type, String attrName, String attrValue, List current )
    throws GarrefenException
    {
        return getObjectNames(s, type, attrName, attrValue, current, null);
    }

    /**
     * Adds an equality condition attrName = attrValue on top of any conditions already in options.
     * addCondition does nothing for a null attrName, so then only "current" is added and every
     * object of the type is listed.
     */
    public static List getObjectNames( LighthouseContext s, Type type, String attrName, String attrValue, List current, Map options )
    throws GarrefenException
    { 
        if (options == null) {
            options = new HashMap();
        }
        addCurrent(options, current);
        addCondition(options, attrName, Operator.EQ.getName(), attrValue);
        return getObjectNames(s, type, options);
    }
    
    public static List getObjectNames(LighthouseContext s, String typeName, Map options)
    throws GarrefenException
    {
        // Same null check as the attribute overloads; the lookup result goes to the private
        // method, which also covers an unknown name.
        if (typeName == null) {
            throw new GarrefenException("UI_EXCEPTION_15");
        }
        
        Type type = Type.findType(typeName);
        return getObjectNames(s, type, options);
    }

    /**
     * Central query: builds QueryOptions from the map, lists only names, sorts them and merges
     * "current". Returns null for a null context, and null when the query found nothing and there
     * is nothing to merge.
     */
    private static List getObjectNames(LighthouseContext s, Type type, Map options)
            throws GarrefenException {
        final String METHOD = "getObjectNames";

        List list = null;

        if (s == null) {
            return null;
        }
        
        if (type == null) {
            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "UI_EXCEPTION_15");
            throw new GarrefenException(msg);
        }
        
        try {
            QueryOptions ops = new QueryOptions();
            QueryResult res = null;
            // Only names are fetched, because the result is reduced to the "name" column below.
            ops.setOnlyNames(true);
            
            // The administrator pseudo-type has no store of its own: it is queried as users on
            // whom both member admin groups and controlled object groups are present, and type is
            // switched to USER so listObjects gets a real type. countObjects applies the same
            // rule.
            if (type == Type.ADMINISTRATOR) {
                ops.addCondition(com.garrefen.object.Attribute.MEMBER_ADMIN_GROUPS, Operator.IS_PRESENT, null);
                ops.addCondition(com.garrefen.object.Attribute.CONTROLLED_OBJECT_GROUPS, Operator.IS_PRESENT, null);
                type = Type.USER;
            }
                    
            if (options != null) {
                Object scopingOrg = options.get("scopingOrg");
                // A scoping organization is honored only when given as a String; any other value
                // is ignored without error.
                if (scopingOrg!=null && scopingOrg instanceof String) {
                    ops.setScopingOrg((String)scopingOrg);
                }
                // "conditions" may be a List or a Map. List entries that are not
                // AttributeCondition are skipped; Map entries become name/value conditions, and
                // their values are cast to String, so a non-String value throws
                // ClassCastException.
                Object conds = options.get("conditions");
                if (conds != null) {
                    if (conds instanceof List) {
                        List condlist = (List)conds;
                        for (int i = 0; i < condlist.size();i++) {
                            Object cond = condlist.get(i);
                            if (cond instanceof AttributeCondition) {
                                ops.addCondition((AttributeCondition)cond);
                            }
                        }
                    } else if (conds instanceof Map) {
                        Map condmap = (Map)conds;
                        for (Iterator it = condmap.entrySet().iterator(); it.hasNext();) {
                            Entry entry = (Entry)it.next();
                            String key = (String)entry.getKey();
                            String value = (String)entry.getValue();
                            ops.addCondition(key, value);
                        }
                    }
                }
            }

            // Unless the caller gave a facets condition, only list resources
            // with the provisioning or active sync facet.
            if (Type.RESOURCE.equals(type)) {
                // Only a List-form "conditions" is scanned for a facets condition; a Map-form one
                // never counts as containing it, so the default facets filter is still added in
                // that case.
                boolean foundFacetsAttr = false;

                if (options != null) {
                    Object conditions = options.get("conditions");
                    if (conditions instanceof List) {
                        String facetsAttrName = Attribute.FACETS.getName();
                        for (Iterator condIter = ((List)conditions).iterator(); 
                                condIter.hasNext();) {
                            AttributeCondition attrCond = 
                                (AttributeCondition)condIter.next();
                            if (attrCond != null && 
                                    facetsAttrName.equals(attrCond.getAttrName())) {
                                foundFacetsAttr = true;
                                break;
                            }
                        }
                    }
                }

                if (!foundFacetsAttr) {
                    // Default filter: the facets attribute must be IN ("provision", "activesync").
                    List<String> provisioning_facets =
                        Arrays.asList(new String[] { "provision", "activesync" });
                    addCondition(ops, Attribute.FACETS.getName(), 
                            Operator.IN.getName(), provisioning_facets);
                }
            }
            
            // The name column of the result rows becomes the list of names.
            res = s.listObjects(type, ops);
            if (res != null) {
                list = res.toList("name");
                // An empty result becomes null, so callers and merge test for null rather than
                // emptiness; non-empty lists are sorted case-insensitively with StringComparator.
                if (list.size() > 0) {
                    Collections.sort(list, new StringComparator());
                } else {
                    list = null;
                }       
            }
            
        } catch (GarrefenException e) {
            throw e;
        }

        // Merging of "current" defaults to on. Only an explicit Boolean false turns it off, which
        // getCapabilities and getAdminRoles set so they can filter the names first and merge
        // current afterwards themselves. A non-Boolean value here throws ClassCastException.
        boolean mergeCurrent = (options != null && options.get("mergeCurrent")!=null) ? ((Boolean)options.get("mergeCurrent")).booleanValue() : true;
        return merge(list,options!=null && mergeCurrent ? (List)options.get("current") : null);
    }

    /**
     * Stores the list under "current", replacing any earlier value; with a null map or null list
     * nothing happens, so an existing "current" survives a null argument.
     */
    private static void addCurrent(Map options, List current) {
        if (options != null && current != null) {
            options.put("current", current);
        }        
    }

    /**
     * Appends one condition to options "conditions", creating or normalizing that entry as needed.
     * A null opername means "equals"; a null map or attribute name does nothing. If "conditions"
     * is neither a List nor a Map, it is left as it was and the new condition is dropped.
     */
    private static void addCondition(Map options, String attrname, String opername, Object attrval)
    throws GarrefenException
    {
        AttributeCondition attrcond = null;
        Object conditions = null;
        if (options != null && attrname != null) {
            opername = opername!=null ? opername : "equals";
            boolean foundconds = false;
            conditions = options.get("conditions");
            if (conditions != null) {
                foundconds = true;
                if (conditions instanceof List) {
                    // The condition is appended to the list object already stored in the map, so
                    // every map that shares that list sees the new entry.
                    attrcond = new AttributeCondition(attrname,opername,attrval);
                    ((List)conditions).add(attrcond);
                } else if (conditions instanceof Map) {
                    // A Map of name/value pairs is rebuilt as a List of EQ conditions before the
                    // new one is added. For example {type=x} plus a NEQ condition on hidden
                    // becomes [type EQ x, hidden NEQ true], and the List replaces the Map under
                    // "conditions".
                    List condlist = new ArrayList();
                    Map condmap = (Map)conditions;
                    for (Iterator it = condmap.entrySet().iterator(); it.hasNext();) {
                        Entry entry = (Entry)it.next();
                        String name = (String)entry.getKey();
                        Object val = entry.getValue();
                        condlist.add(new AttributeCondition(name,Operator.EQ,val));
                    }
                    attrcond = new AttributeCondition(attrname,opername,attrval);
                    condlist.add(attrcond);
                    options.put("conditions", condlist);
                }
            }
            // No conditions yet: a fresh single-element list is stored.
            if (!foundconds) {
                attrcond = new AttributeCondition(attrname,opername,attrval);
                conditions = new ArrayList();
                ((List)conditions).add(attrcond);
                options.put("conditions", conditions);                
            }
        }
    }

    /**
     * Counts objects with the same type handling and the same "conditions" rules as
     * getObjectNames, but without scopingOrg, the default resource facets filter or merging of
     * "current".
     */
    public static int countObjects(LighthouseContext s, String typeName, Map options)
    throws GarrefenException
    { 
        if ( typeName == null ) {
            throw new GarrefenException( "UI_EXCEPTION_15" );
        }
        Type type = Type.findType( typeName );
        return countObjects(s, type, options);
    }

    private static int countObjects(LighthouseContext s, Type type, Map options)
    throws GarrefenException
    {
        // A null context counts as zero objects rather than an error; a null type, or an unknown
        // name from the public overload, throws UI_EXCEPTION_15.
        if ( s == null ) {
            return 0;
        }
        if ( type == null ) {
            throw new GarrefenException( "UI_EXCEPTION_15" );
        }
        int  count  = 0;

        try {
            QueryOptions ops = new QueryOptions();
            ops.setOnlyNames(true);
            
            if (type == Type.ADMINISTRATOR) {
                ops.addCondition(com.garrefen.object.Attribute.MEMBER_ADMIN_GROUPS, Operator.IS_PRESENT, null);
                ops.addCondition(com.garrefen.object.Attribute.CONTROLLED_OBJECT_GROUPS, Operator.IS_PRESENT, null);
                type = Type.USER;
            }
                    
            if (options != null) {
                Object conds = options.get("conditions");
                if (conds != null) {
                    if (conds instanceof List) {
                        List condlist = (List)conds;
                        for (int i = 0; i < condlist.size();i++) {
                            Object cond = condlist.get(i);
                            if (cond instanceof AttributeCondition) {
                                ops.addCondition((AttributeCondition)cond);
                            }
                        }
                    } else if (conds instanceof Map) {
                        Map condmap = (Map)conds;
                        for (Iterator it = condmap.entrySet().iterator(); it.hasNext();) {
                            Entry entry = (Entry)it.next();
                            String key = (String)entry.getKey();
                            String value = (String)entry.getValue();
                            ops.addCondition(key, value);
                        }
                    }
                }
            }
            
            count = s.countObjects(type, ops);
        } catch (GarrefenException e) {
            throw e;
        }
        return count;
    }

    /**
     * Appends to target each source element it does not already contain, so target's order comes
     * first. With target [a, b] and source [b, c] the result is [a, b, c]; a null target gives a
     * copy of source, a null source returns target unchanged. contains makes the cost proportional
     * to target size times source size, which the MethodTimer records.
     */
    private static List merge(List target, List source)
    {
        MethodTimer mt = new MethodTimer("merge",CLASS);

        if (source != null) {
            if (target == null) {
                target = new ArrayList(source);
            } else {
                for (int i = 0;i < source.size();i++) {
                    Object el = source.get(i);
                    if (!target.contains(el)) {
                        target.add(el);
                    }
                }
            }           
        }
        
        mt.exit(true);

        return target;
    }
    
    /**
     * Organizations go through getOrganizationsDisplayNames and come back as display names in
     * query order; every other type comes back as sorted object names. A null type name throws
     * UI_EXCEPTION_15.
     */
    public static List getObjectDisplayNames(LighthouseContext s, String typeName, Map options)
    throws GarrefenException {
        List displayNames = null;

        if (typeName == null) {
            throw new GarrefenException("UI_EXCEPTION_15");
        }

        Type type = Type.findType(typeName);
        
        if (Type.OBJECT_GROUP.equals(type)) {
            displayNames = getOrganizationsDisplayNames(s, options);
        } else {
            displayNames = getObjectNames(s, type, options );
        }

        return displayNames;
    }
    
    public static List getPolicies(LighthouseContext s)
    throws GarrefenException
    {
        // No type filter and no current policy: every policy name, sorted.
        return getPolicies(s, null, null);
    }
    
    /**
     * A non-null current policy is wrapped in a one-element list so it stays in the result even if
     * the query no longer returns it; with no current policy the options map stays null.
     */
    public static List getPolicies(LighthouseContext s, String currentPolicy)
            throws GarrefenException {
        Map options = null;
        if ( currentPolicy != null ) {
            List curlist = new ArrayList();
            curlist.add(currentPolicy);
            options = new HashMap();
            addCurrent(options, curlist);
        }
        return getPolicies(s, options);
    }

    /**
     * A non-null type adds an equality condition on the type string, and the current policy is
     * kept as in the other overload.
     */
    public static List getPolicies(LighthouseContext s, String type, String currentPolicy)
            throws GarrefenException {
        Map options = new HashMap();

        if (type != null) {
            addCondition(options, Attribute.TYPE_STRING.getName(),
                    Operator.EQ.getName(), type);
        }
        
        if ( currentPolicy != null ) {
            List current = new ArrayList();
            current.add(currentPolicy);
            addCurrent(options, current);
        }
        return getPolicies(s, options);
    }
        
    public static List getPolicies(LighthouseContext s, Map options) throws GarrefenException {
        // The "typeString" option is turned into an equality condition on the type-string
        // attribute; the key stays in the map.
        if ( options != null ) {
            Object type = options.get("typeString");
            if (type != null) {
                addCondition(options, Attribute.TYPE_STRING.getName(),
                        Operator.EQ.getName(), type.toString());
            }
        }
        return getObjectNames( s, Type.POLICY, options );
    }


    /**
     * Returns the GarrefenException message text when the value fails the policy, otherwise
     * "true", or null when map holds a "returnNull" string that parses to true. Only
     * GarrefenException is caught, so other errors propagate. The policy is fetched with
     * getObjectIfExists, so an unknown policy name hands a null Policy to check.
     */
    public static Object checkStringQualityPolicy(LighthouseContext s, String policy, Object value,
            Map map, List pwdhistory, String owner)
            throws GarrefenException {
        StringQualityPolicy sqp = new StringQualityPolicy();
        sqp.setContext(s);
        String error = null;
        Policy pol = (Policy)s.getObjectIfExists(Type.POLICY, policy);
        try {
            sqp.check(pol, value, map, pwdhistory, owner);
        } catch (GarrefenException we) {            
            error = we.getMessageOnly();
        }
        if ( error != null ) return error;        
        if ( map!=null && map.get("returnNull") != null ) {
            String retValue = (String)map.get("returnNull");
            if ( retValue != null && Boolean.valueOf(retValue) ) return null;          
        }
        return "true";
    }

    public static List getUsers(LighthouseContext s)
    throws GarrefenException
    {
        return getUsers(s, (Map)null );
    }
    
    public static List getUsers(LighthouseContext s, Map options) throws GarrefenException {
        // "exclude" is removed from the map before the query so it is not read as a query option,
        // which means the caller's map changes too.
        if ( options != null ) {
            Object exclude = options.get("exclude");
            if (exclude != null) {
                options.remove("exclude");
                if (exclude instanceof String) {
                    // Excluding administrators requires that member admin groups, controlled
                    // object groups and admin roles all be absent; excluding end users requires
                    // the first two be present, the same test the administrator pseudo-type uses.
                    // Any other "exclude" text is dropped without effect, and the comparison
                    // ignores case.
                    if (((String)exclude).equalsIgnoreCase("administrators")) {
                        addCondition(options,Attribute.MEMBER_ADMIN_GROUPS.getName(),Operator.NOT_PRESENT.getName(),null);
                        addCondition(options,Attribute.CONTROLLED_OBJECT_GROUPS.getName(),Operator.NOT_PRESENT.getName(),null);
                        addCondition(options,Attribute.ADMIN_ROLES.getName(),Operator.NOT_PRESENT.getName(),null);
                    } else if (((String)exclude).equalsIgnoreCase("endUsers")) {
                        addCondition(options,Attribute.MEMBER_ADMIN_GROUPS.getName(),Operator.IS_PRESENT.getName(),null);
                        addCondition(options,Attribute.CONTROLLED_OBJECT_GROUPS.getName(),Operator.IS_PRESENT.getName(),null);
                    }
                }                
            }
        }
        return getObjectNames( s, Type.USER, options );
    }

    /**
     * Uses the administrator pseudo-type, so this is the name-only query over users carrying both
     * admin attributes.
     */
    public static List getAdministrators(LighthouseContext lc) throws GarrefenException {
        return getObjectNames(lc,Type.ADMINISTRATOR,(Map)null);
    }

    /**
     * Display attribute for administrator lists, read once from UserUIConfig on the first call
     * that finds a config and then kept for the life of the class; later configuration changes are
     * not re-read here.
     */
    private static String summaryAttrName = null;
    
    /**
     * Returns a flat list of name and display-value pairs, [name1, value1, name2, value2, ...].
     * The value is the row's configured display attribute, or the name when that is absent. A row
     * is skipped when its value already appears anywhere in the list, names included. With rows
     * alice (display "Alice A") and bob (no display value) the result is [alice, "Alice A", bob,
     * bob]. Null comes back for a null session or no rows.
     */
    public static List getAdministrators(Session s,Map options) 
    throws GarrefenException 
    {
        if (s == null) {
            return null;
        }
    
        QueryResult res = s.getAdministrators(options);
        
        UserUIConfig uiconf = UserUIConfig.getUIConfig();
        if (uiconf!=null && summaryAttrName==null) {
            summaryAttrName = uiconf.getAdminDisplayAttribute();
        }
        
        List list = null;
        if (res != null) {
            while (res.hasNext()) {
                QueryResultRow row = res.next();                
                Object value = row.getAttribute(summaryAttrName);
                if (value == null) {
                    value = row.getName();
                }
                
                if (list == null) {
                    list = new ArrayList();
                }
                
                if (value!=null && !list.contains(value)) { 
                    String name = row.getName();
                    list.add(name);
                    list.add(value);
                }
            }       
        }       
        
        return list;
    }

    /**
     * Limits the query to administrators the session user may see by passing the user as
     * "subject", then adds each pair from existing whose key is missing, through mergeValueMaps.
     */
    public static List getAdministrators(Session s, List existing)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }
        
        HashMap options = new HashMap(1);
        options.put("subject", s.getUser());        
        List list = getAdministrators(s,options);       
        
        return mergeValueMaps(list,existing);
    }

    /**
     * Asks for administrators of type "approver" as seen by the session user, in the same
     * name/value pair form as getAdministrators.
     */
    public static List getApprovers(Session s)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }
        
        HashMap options = new HashMap(2);
        options.put("type", "approver");        
        options.put("subject", s.getUser());
        return getAdministrators(s,options);
    }
    
    /**
     * The pairs from existing are added as in the administrators overload, so a previously chosen
     * approver stays selectable.
     */
    public static List getApprovers(Session s, List existing)
    throws GarrefenException
    {
        List list = getApprovers(s);
        return mergeValueMaps(list,existing);
    }
    
    public static List getSimilarApprovers(Session s)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }
        
        // Uses the session user as the administrator to compare against.
        return getSimilarApprovers(s, s.getUser());
    }

    public static List getSimilarApprovers(Session s, String admin)
    throws GarrefenException
    {
        // A null session reaches getAdministrators, which returns null for it.
        Map options = new HashMap(2);
        options.put("type", "approver");
        options.put("similarTo", admin);
        return getAdministrators(s, options);
    }

    /**
     * Copies the controlled approver names into a mutable ArrayList, so the existing-merging
     * overload can add to it; null when the session or the array is null.
     */
    public static List getApproverNames(Session s)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }
        
        List anames = null;
        String[] names = s.listControlledApprovers();
        if (names != null) {
            anames = new ArrayList();
            for (int i = 0; i < names.length; i++) {
                anames.add(names[i]);
            }
        }
        
        return anames;
    }
    
    
    public static List getApproverNames(Session s, List existing)
    throws GarrefenException
    {
        List list = getApproverNames(s);
        
        // existing is added only when the list does not already contain all of it, and duplicates
        // are then removed, so the common case of nothing new skips the dedupe pass.
        if ( existing != null && existing.size() > 0 ) {
            if ( list == null ) {
                list = new ArrayList();
            }
            if (!list.containsAll(existing)) { 
                list.addAll(existing);
                Util.removeDuplicates(list);
            }
        }
        
        return list;
    }
    
    
    public static List getSimilarApproverNames(Session s)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add to or
        // remove from the result.
        String [] names = s.listSimilarApprovers(s.getUser());
        if (names == null) {
            return null;
        }
        
        return Arrays.asList(names);
    }

    public static List getSimilarApproverNames(Session s, String admin)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }
        // Same fixed-size list as the no-argument overload, but for the named administrator
        // instead of the session user.
        String[] names = s.listSimilarApprovers(admin);
        if (names != null) {
            return Arrays.asList(names);
        } else {
            return null;
        }
    }

    public static List getRoles(LighthouseContext s) 
    throws GarrefenException
    {
        // Every role name, sorted, with no current values to keep.
        return getRoles( s, (Map)null );
    }
    
    public static List getRoles(LighthouseContext s, String current) 
    throws GarrefenException
    {
        // A single current role is wrapped in a list; a null role passes a null list, which
        // addCurrent ignores.
        List curlist = null;
        if (current != null) {
            curlist = new ArrayList();
            curlist.add(current);
        }
        return getRoles( s, curlist );
    }

    public static List getRoles(LighthouseContext s, List current) 
    throws GarrefenException
    {
        Map options = new HashMap();
        addCurrent(options, current);
        return getRoles( s, options );
    }

    /**
     * All role overloads end here, so the usual "conditions", "current" and "mergeCurrent" keys
     * apply.
     */
    public static List getRoles(LighthouseContext s, Map options) 
    throws GarrefenException
    {
        return getObjectNames( s, Type.ROLE, options );
    }
    
    public static List getRoleTypeNames(LighthouseContext s, Map options) 
    throws GarrefenException
    {
        // Role type names come from RoleConfiguration, not from the object query used for roles.
        return RoleConfiguration.getRoleTypeNames(s, options);
    }
    
    /**
     * Scans role infos, each holding an "events" list of GenericObject whose name is the event
     * type and whose "date" is the event date, and keeps one date. Options: "event" filters by
     * type ignoring case, "roles" is a whitelist, "roleExclusions" a blacklist, "last",
     * "includePastEvents" and "noDateWins". Returns null for a null list or when nothing
     * qualifies.
     */
    public static Date findRoleEventDate(List roleInfos, Map options)
    throws GarrefenException {

        Date result = null;
        if (roleInfos == null) {
            return result;
        }

        GenericObject o = new GenericObject();
        if (options != null) {
            // Copying options into a GenericObject lets the flags be read with getBoolean and
            // getList whether or not the caller set them.
            o.assimilate(options);
        }

        String type = o.getString("event");
        List roles = o.getList("roles");
        List roleExclusions = o.getList("roleExclusions");
        boolean last = o.getBoolean("last");
        boolean includePastEvents = o.getBoolean("includePastEvents");
        boolean noDateWins = o.getBoolean("noDateWins");

        Date today = new Date();
        // Change today to be midnight for date compare.
        Calendar cal = Calendar.getInstance();
        // Only the hour and minute are zeroed, so "today" keeps the current seconds and
        // milliseconds; for example a call at 14:05:37.412 gives today at 00:00:37.412.
        cal.setTime(today);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        today = cal.getTime();

        List<GenericObject> roleInfoObjs = roleInfos;
        for (GenericObject roleInfo : roleInfoObjs) {

            List<GenericObject> events = roleInfo.getList("events");

            String roleName = roleInfo.getName();
            // An unnamed role info is treated as "", so a roles whitelist or an exclusion list can
            // still match it by the empty name.
            roleName = (roleName != null) ? roleName : "";
            // A role is skipped when a whitelist exists and lacks it, or when it is excluded; with
            // neither list every role is scanned.
            if ((roles != null && !roles.contains(roleName)) || (roleExclusions != null && roleExclusions.contains(roleName))) {
                continue;
            }

            if (events == null) {
                // A missing date wins over any date found so far.
                if (noDateWins) {
                    return null;
                } else {
                    // Without noDateWins a role with no events list simply contributes nothing.
                    continue;
                }
            }

            for (GenericObject event : events) {
                Date eventDate = event.getDate("date");
                String eventType = event.getName();
                // With no "event" option every event type counts; otherwise only events whose name
                // matches it, ignoring case.
                if (type != null && !type.equalsIgnoreCase(eventType)) {
                    continue;
                }
                if (eventDate == null) {
                    // A missing date wins over any date found so far.
                    if (noDateWins) {
                        return null;
                    } else {
                        continue;
                    }
                }
                // Unless past events are included, an event is dropped when Util.dateAfter(today,
                // eventDate) holds, with today truncated as above.
                if (!includePastEvents) {
                    if (Util.dateAfter(today, eventDate)) {
                        continue;
                    }
                }
                // The first qualifying date starts the result. By default it is replaced when
                // Util.dateAfter(result, eventDate) holds; with "last" it is replaced when
                // Util.dateAfter(eventDate, result) holds, so the two modes keep opposite ends of
                // the dates found.
                if (result == null) {
                    result = eventDate;
                } else if (last) {
                    if (Util.dateAfter(eventDate, result)) {
                        result = eventDate;
                    }
                } else {
                    if (Util.dateAfter(result, eventDate)) {
                        result = eventDate;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Recomputes the date of event eventName for roleName, writes it into that role info under
     * "events[eventName].date", and then recurses into the roles this one assigns. Returns the new
     * date, or null when an argument is null, the role is not in the list or it was already
     * handled in this chain.
     */
    public static Date setRoleEventDate(LighthouseContext s, List<GenericObject> roleInfos, String roleName,
            String eventName, Map options) throws GarrefenException {
        if (roleInfos == null || roleName == null || eventName == null) {
            return null;
        }

        GenericObject roleInfo = GenericObject.findObject(roleInfos, roleName);
        if (roleInfo == null) {
            return null;
        }

        GenericObject opts = new GenericObject();
        if (options != null) {
            opts.assimilate(options);
        }

        List processedRoles = opts.getList("processedRoles");
        // processedRoles carries the roles already handled down the recursion, so a role reached
        // twice through nesting is not recomputed.
        if (processedRoles != null && processedRoles.contains(roleName)) {
            // if this is a nested role, we may have already been set.
            return null;
        }

        boolean inheritLatestDate = opts.getBoolean("inheritLatestDate");

        List<String> assignedBy = roleInfo.getList("assignedBy");
        boolean directlyAssigned = roleInfo.getBoolean("directlyAssigned");
        boolean optional = "optional".equalsIgnoreCase(roleInfo.getString("assignmentType"));
        String roleType = roleInfo.getString("type");

        // The feature checked on the role type and the path written both derive from the event
        // name; for an event "start" they are "userAssignment.startDate" and "events[start].date".
        List features = new ArrayList();
        features.add("userAssignment." + eventName + "Date");

        String eventDatePath = "events[" + eventName + "].date";

        Date currentDate = roleInfo.getDate(eventDatePath);

        Date newDate = null;
        Date inheritedDate = null;

        // The inherited date comes from the roles listed in assignedBy, searched with noDateWins,
        // so one assigner without a date makes the inherited date null; "last" is passed only when
        // inheritLatestDate is set.
        if (Util.size(assignedBy) > 0) {
            Map searchOptions = new HashMap();
            searchOptions.put("event", eventName);
            searchOptions.put("roles", assignedBy);
            searchOptions.put("noDateWins", true);
            if (inheritLatestDate) {
                searchOptions.put("last", true);
            }
            inheritedDate = findRoleEventDate(roleInfos, searchOptions);
        }

        // The role's own date counts only when the role is assigned directly or optionally and its
        // role type supports the feature; otherwise the result is purely the inherited date.
        if ((directlyAssigned || optional) && RoleConfiguration.roleTypeSupportsFeatures(s, roleType, features)) {
            Date setDate = currentDate;
            // The current date gets its hour and minute replaced from the "hour" and "minute"
            // options before the window check.
            if (setDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(setDate);
                Integer hour = opts.getInt("hour") != 0 ? opts.getInt("hour") : 0;
                cal.set(Calendar.HOUR_OF_DAY, hour);
                Integer minute = opts.getInt("minute") != 1 ? opts.getInt("minute") : 1;
                cal.set(Calendar.MINUTE, minute);
                setDate = cal.getTime();
                // A date that falls after "beforeDate" or before "afterDate", by Util.dateAfter,
                // is discarded, which leaves the inherited date as the result.
                Date beforeDate = opts.getDate("beforeDate");
                Date afterDate = opts.getDate("afterDate");
                if ((beforeDate != null && Util.dateAfter(setDate, beforeDate))
                        || afterDate != null && Util.dateAfter(afterDate, setDate)) {
                    setDate = null;
                }
            }
            
            // Without inheritLatestDate the role's own date replaces the inherited one when
            // Util.dateAfter(setDate, inheritedDate) holds; with the flag it replaces it when
            // Util.dateAfter(inheritedDate, setDate) holds. A null inherited date always yields
            // the own date, and a discarded own date keeps the inherited one.
            newDate = inheritedDate;
            if (setDate != null) {
                if (inheritLatestDate) {
                    if (inheritedDate == null || Util.dateAfter(inheritedDate, setDate)) {
                        newDate = setDate;
                    }
                } else {
                    if (inheritedDate == null || Util.dateAfter(setDate, inheritedDate)) {
                        newDate = setDate;
                    }
                }
            }
        } else {
            newDate = inheritedDate;
        }

        // Written even when null, which clears a date the role info held before.
        roleInfo.put(eventDatePath, newDate);

        // Only roles that can carry their own date push it down: every role info whose assignedBy
        // names this role is recomputed with this role added to processedRoles.
        if (optional || directlyAssigned) {
            for (GenericObject nestedRole : roleInfos) {
                List nestedAssignedBy = nestedRole.getList("assignedBy");
                if (nestedAssignedBy != null && nestedAssignedBy.contains(roleName)) {
                    // The list is copied before the role is added, so a processedRoles list the
                    // caller passed in options is not changed.
                    processedRoles = (processedRoles != null) ? new ArrayList(processedRoles) : new ArrayList();
                    processedRoles.add(roleName);
                    opts.put("processedRoles", processedRoles);

                    setRoleEventDate(s, roleInfos, nestedRole.getName(), eventName, opts);
                }
            }
        } 

        return newDate;
    }

    
    public static List getApplications(LighthouseContext s) 
    throws GarrefenException
    {
        // Every application name, sorted, without current values.
        return getApplications( s, (Map)null );
    }
    
    public static List getApplications(LighthouseContext s, List current) 
    throws GarrefenException
    {
        // Keeps the given current applications in the result even if the query drops them.
        Map options = new HashMap();
        addCurrent(options, current);
        return getApplications( s, options );
    }
    
    public static List getApplications(LighthouseContext s, Map options) 
    throws GarrefenException
    {
        // All application overloads end in the shared name query, so the usual options keys apply.
        return getObjectNames( s, Type.APPLICATION, options );
    }

    /**
     * Returns a list of applications not currently assigned to the
     * role name passed in.
     * @param s The context
     * @param roleName The name of a role
     * @param current Optional list or null
     * @return List of applications
     * @throws GarrefenException
     */
    public static List getUnassignedApplications(LighthouseContext s, String roleName, List current)
    throws GarrefenException
    {
        // A single role name is wrapped as "currentRoles"; with a null role nothing is removed and
        // the result is simply all applications plus current.
        Map options = new HashMap();
        List list = new ArrayList(1);
        if ( roleName != null ) { 
            list.add(roleName);
            options.put("currentRoles", list );
        }
        addCurrent(options, current);
        return getUnassignedApplications( s, options );
    }

    public static List getUnassignedApplications(LighthouseContext s, String roleName) 
    throws GarrefenException
    {
        return getUnassignedApplications( s, roleName, null );   
    }
    
    /**
     * @param s
     * @param roleNames - a list of role names
     */
    public static List getUnassignedApplications(LighthouseContext s, List roleNames, List current) 
    throws GarrefenException
    {
        // Same as the single-role overload but with a list of role names taken as given.
        Map options = new HashMap();
        if ( roleNames != null ) { 
            options.put("currentRoles", roleNames );
        }
        addCurrent(options, current);
        return getUnassignedApplications( s, options );  
    }

    public static List getUnassignedApplications( LighthouseContext s, List roleNames, Map options ) 
    throws GarrefenException
    {
        // A null map is replaced; a caller's map gets "currentRoles" put into it.
        if ( options == null ) {
            options = new HashMap();
        }
        if ( roleNames != null ) { 
            options.put("currentRoles", roleNames );
        }
        return getUnassignedApplications( s, options );       
    }

    /**
     * Lists all applications, removes those belonging to any role in "currentRoles", then adds
     * back "current" and "original" and removes duplicates. options must not be null, since it is
     * read before any check. The added entries go at the end, so the result is not fully sorted.
     */
    public static List getUnassignedApplications( LighthouseContext s, Map options ) 
    throws GarrefenException
    {
        List current = (List)options.get("current");
        List currentRoles = (List)options.get("currentRoles");
        List original = (List)options.get("original");

        // getApplications receives the same map, so "current" is already merged into this list; a
        // current entry that belongs to one of the roles is removed below and then added again
        // from current.
        List list = getApplications( s, options );

        if ( list != null ) {
            if (currentRoles != null && currentRoles.size() > 0) {
                for (int j =  0; j < currentRoles.size(); j++) {
                    String roleName = (String)currentRoles.get(j);
                    Role role = null;
                    try {
                        // A role that cannot be read is treated like a missing one and removes
                        // nothing.
                        role = (Role)s.getObjectIfExists(Type.ROLE, roleName);
                    } catch (GarrefenException e) {
                        // ignore
                    }
                    if ( role != null ) {
                        Application[] roleApps = role.getApplications();
                        if ( roleApps != null ) {
                            for ( int i = 0; i < roleApps.length; i++ ) {
                                String name = roleApps[i].getName();
                                // Removal is by application name, and List.remove drops only the
                                // first occurrence.
                                list.remove(name);
                            }
                        }
                    }
                }
            }
        }
           
        if ( current != null && current.size() > 0 ) {
            if ( list == null ) {
                list = new ArrayList(); 
            }
            list.addAll(current);
        }
       
        if ( original != null && original.size() > 0 ) {
           if ( list == null) {
               list = new ArrayList();
           }
           list.addAll(original);
        }
        
        Util.removeDuplicates(list);   
        
        return list;
    }
   
    public static List getPrivateApplications(LighthouseContext s, String roleName) 
    throws GarrefenException
    {
        // Same result as getUnassignedApplications for the role with no current values.
        return getUnassignedApplications( s, roleName, null );        
    }

    public static List getResources(LighthouseContext s)
    throws GarrefenException
    {
        // Resource names, filtered by default to the provisioning and active sync facets in
        // getObjectNames.
        return getResources( s, (Map)null );
    }
    
    public static List getResources(LighthouseContext s, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        addCurrent(options, current);
        return getResources( s, options );
    }

    public static List getResources(LighthouseContext s, String matchType, String value)
    throws GarrefenException
    {
        return getResources(s, matchType, value, null);
    }

    /**
     * matchType is used as an attribute name and compared for equality with value; a null
     * matchType adds no condition and lists every resource with the default facets filter.
     */
    public static List getResources(LighthouseContext s, String matchType, String value, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        addCondition(options, matchType, Operator.EQ.getName(), value);
        addCurrent(options, current);
        return getResources( s, options );
    }

    public static List getResources(LighthouseContext s, Map options)
    throws GarrefenException
    {
        // Resource queries always pass through the facets default in getObjectNames unless options
        // already has a facets condition in List form.
        return getObjectNames( s, Type.RESOURCE, options );
    }
    
    public static List getResourcesSupportingContainerObjectTypes(LighthouseContext s)
    throws GarrefenException
    {
        return getResourcesSupportingContainerObjectTypes(s, (Map)null);
    }
    
    /**
     * Maps each resource name to itself and, for resources whose account-types flag parses true
     * through Util.getBoolean, also maps each composite assignment name to a localized
     * "UI_RESOURCE_WITH_ACCOUNT_TYPE" label built from resource and account type. Null comes back
     * when the query yields no rows. The locale is read from the subject's "locale" option for
     * each label.
     */
    public static Map getResourcesMap(LighthouseContext s, List current)
    throws GarrefenException
    {
        Map result = null;
        Map options = new HashMap();
         
        addCurrent(options, current);
        QueryResult qresult = s.listObjects(Type.RESOURCE, options);
         
        if ( qresult != null) {
            while ( qresult.hasNext() ) {
                QueryResultRow row = qresult.next();
                String resName = row.getName();
                
                if ( result == null ) {
                    result = new HashMap();
                }
                result.put(resName, resName);
           
                String hasAccountTypes = (String)row.getAttribute(Attribute.ACCOUNT_TYPES_ENABLED);
                if ( Util.getBoolean(hasAccountTypes) ) {
                   Resource res = (Resource)s.getObject(Type.RESOURCE, row.getId() );
                   if ( res != null ) {
                       List accountTypeNames = res.getAccountTypeNames();
                       if ( accountTypeNames != null ) {
                           for (int j = 0; j < accountTypeNames.size(); j++) {
                               String accountTypeName = (String) accountTypeNames.get(j);
                               Message msg = new Message("UI_RESOURCE_WITH_ACCOUNT_TYPE", resName, accountTypeName);
                               Locale locale = (Locale)s.getSubject().getOption("locale");
                               result.put(ResourceAssignment.getName(resName, accountTypeName),msg.toString(locale));
                           }
                       }     
                   }
                }
            }         
        }          
        return result;          
    }

    /**
     * Returns a flat list of id and name pairs, [id1, name1, id2, name2, ...], for resources whose
     * type string is in types; an empty list, not null, when none match.
     */
    public static List getResourcesByType(LighthouseContext s, List types)
            throws GarrefenException {
        List result = new ArrayList();

        QueryOptions options = new QueryOptions();
        options.addCondition(new AttributeCondition(Attribute.TYPE_STRING,
                AttributeCondition.Operator.IN, types));

        QueryResult qresult = s.listObjects(Type.RESOURCE, options);
         
        if ( qresult != null) {
            while ( qresult.hasNext() ) {
                QueryResultRow row = qresult.next();
                String resName = row.getName();
                String resId = row.getId();
                
                result.add(resId);
                result.add(resName);
            }         
        } 
        
        return result;
    }

    /**
     * Lists names of resources whose supports-container-object-types attribute is true. The
     * caller's map receives "attributes" and the only-names flag. The names go through a HashSet
     * to drop duplicates, so the returned order is not sorted; null when nothing matched or the
     * context is null.
     */
    public static List getResourcesSupportingContainerObjectTypes(LighthouseContext s, Map options)
    throws GarrefenException
    {
        if ( s== null ) {
            return null;
        }       
        Set resNames = null;
        
        if ( options == null ) {
            options = new HashMap();
        }
        Map searchAttrs = new HashMap();
        searchAttrs.put(Attribute.SUPPORTS_CONTAINER_OBJECT_TYPES.toString(), true);
        options.put("attributes", searchAttrs );
        QueryOptions.setOnlyNames(options, true);
        
        QueryResult qresult = s.listObjects(Type.RESOURCE, options);
         
        if (qresult != null) {
            while ( qresult.hasNext() ) {
                QueryResultRow row = qresult.next();
                String resName = row.getName();
                
                if (resNames == null) {
                    resNames = new HashSet();
                }
                resNames.add(resName);
            }         
        }     
        if ( resNames != null) {
            return new ArrayList(resNames);
        }
        return null;

    }
    
    public static List getResourcesSupportingObjectTypes(LighthouseContext s, List objectTypes)
    throws GarrefenException
    {
        return getResourcesSupportingObjectTypes(s,objectTypes,(Map)null);
    }
    
    public static List getResourcesSupportingObjectTypes(LighthouseContext s, List objectTypes, Map options)
    throws GarrefenException
    {
        if ( s== null ) {
            return null;
        }
       
        Set resNames = null;
        
        // One query runs per object type and the names are unioned. The same map gets its
        // "attributes" entry replaced on each pass, so after the call it holds the filter for the
        // last type. Null comes back when objectTypes is null or empty, or no resource matched.
        if (objectTypes!=null && objectTypes.size() > 0) {
            if ( options == null ) {
                options = new HashMap();

            }
            for (int i = 0; i < objectTypes.size(); i++) {
                Map searchAttrs = new HashMap();
                searchAttrs.put(Attribute.SUPPORTED_OBJECT_TYPES.toString(), (String)objectTypes.get(i) );
            options.put("attributes", searchAttrs );
            QueryOptions.setOnlyNames(options, true);
          
            QueryResult qresult = s.listObjects(Type.RESOURCE, options);
           
            if ( qresult != null) {
               while ( qresult.hasNext() ) {
                   QueryResultRow row = qresult.next();
               
                   String resName = row.getName();
               
                   if ( resNames == null ) {
                       resNames = new HashSet();
                   }
                   resNames.add(resName);
               }         
            }    
            }
        }
    
        if ( resNames != null) {
           return new ArrayList(resNames);
        }
        return null;
    }
    
    public static List getResourcesSupportingObjectTypes(LighthouseContext s, List objectTypes, List current)
    throws GarrefenException
    {
        return getResourcesSupportingObjectTypes(s,objectTypes,current,(Map)null);
    }
    
    public static List getResourcesSupportingObjectTypes(LighthouseContext s, List objectTypes, List current, Map options)
    throws GarrefenException
    {
        List list = null;
        // The current values are appended and duplicates removed, so they stay selectable even
        // when no longer supported; the list may be the one built above or a new one.
        list = getResourcesSupportingObjectTypes(s, objectTypes, options);
        if (current!=null && current.size()>0) {
            if (list == null) {
                list = new ArrayList();
            }
            list.addAll(current);
            Util.removeDuplicates(list);
        }  
        
        return list;
    }
    
    /**
     * @param s
     * @param roleName
     * @param current - optional or can be null
     * @return
     * @throws GarrefenException
     */
    public static List getUnassignedResources(LighthouseContext s, String roleName, List current)
    throws GarrefenException
    {
        // A single role name becomes "currentRoles"; current is kept through addCurrent.
        Map options = new HashMap();
        List list = new ArrayList(1);
        if ( roleName != null ) { 
            list.add(roleName);
            options.put("currentRoles", list );
        }
        addCurrent(options, current);        
        return getUnassignedResources( s, options );
    }
   
    /**
     * @param s
     * @param roleNames
     * @param current - optional or can be null
     * @return
     * @throws GarrefenException
     */
    public static List getUnassignedResources(LighthouseContext s, List roleNames, List current) throws GarrefenException
    {
        // A list of role names is passed through as "currentRoles" unchanged.
        Map options = new HashMap();
        if ( roleNames != null ) { 
            options.put("currentRoles", roleNames );
        }
        addCurrent(options, current);
        return getUnassignedResources( s, options );
    }
    
    public static List getUnassignedResources( LighthouseContext s, String roleName ) throws GarrefenException
    {
        // Same as the three-argument overload without current values.
        Map options = new HashMap();
        List list = new ArrayList(1);
        if ( roleName != null ) { 
            list.add(roleName);
            options.put("currentRoles", list );
        }
        return getUnassignedResources( s, options );
    }


    /**
     * Lists resources, removes those assigned to any role in "currentRoles" or any resource group
     * in "currentResourceGroups", then adds back "current" and "original" and removes duplicates.
     * options must not be null. Since the map also carries "current" into getResources, current
     * entries removed as assigned come back when current is added.
     */
    public static List getUnassignedResources(LighthouseContext s, Map options)
            throws GarrefenException {
        if (s == null) {
            return null;
        }
        
        List current = (List) options.get("current");
        List original = (List) options.get("original");
        List currentRoles = (List) options.get("currentRoles");
        List currentResourceGroups = (List) options.get("currentResourceGroups");

        // availableToOrgScope is list of organizations assigned
        // to the current user.
        // In multi-organizations deployment, resources need to be limited
        // by passed in 'availableToOrgScope'.
        Object obj = options.get("availableToOrgScope");
        List availableToOrgScope = null;
        
        // A single organization value is wrapped in a list, so "availableToOrgScope" accepts
        // either one value or a list.
        if (obj != null) {
            if (obj instanceof List) {
                availableToOrgScope = (List) obj;
            } else {
                availableToOrgScope = new ArrayList();
                availableToOrgScope.add(obj);
            }
        }

        // The organization scope becomes an IN condition on the resources' member organizations,
        // which is added to the caller's map.
        if (availableToOrgScope != null) {
            addCondition(options, Attribute.MEMBER_OBJECT_GROUPS.getName(),
                    Operator.IN.getName(), availableToOrgScope);
        }

        List list = getResources(s, options);
        if ( list != null && currentRoles != null && currentRoles.size() > 0 )  {
            for (int j =  0; j < currentRoles.size(); j++) {
                String roleName = (String)currentRoles.get(j);
                Role role = null;
                try {
                    // A role that cannot be read is treated like a missing one.
                    role = (Role)s.getObjectIfExists(Type.ROLE, roleName);
                } catch (GarrefenException e) {
                    // ignore
                }
                if ( role != null ) {
                    Set assignments = role.getResourceAssignments();
                    if ( assignments != null ) {
                        Iterator iter = assignments.iterator();
                        while (iter.hasNext()) {
                            ResourceAssignment assignment = (ResourceAssignment) iter.next();
                            list.remove(assignment.getName());                            
                        }
                    }
                }
            }
        }
        
        if ( list != null && currentResourceGroups != null && currentResourceGroups.size() > 0 )  {
            for (int j =  0; j < currentResourceGroups.size(); j++) {
                String resourceGroupName = (String)currentResourceGroups.get(j);
                Application resourceGroup = null;
                try {
                    // Resource groups are stored as applications, so they are fetched with the
                    // application type; unreadable ones are skipped.
                    resourceGroup = (Application)s.getObjectIfExists(Type.APPLICATION, resourceGroupName);
                } catch (GarrefenException e) {
                    // ignore
                }
                if ( resourceGroup != null ) {
                    Set assignments = resourceGroup.getResourceAssignments();
                    if ( assignments != null ) {
                        Iterator iter = assignments.iterator();
                        while (iter.hasNext()) {
                            ResourceAssignment assignment = (ResourceAssignment) iter.next();
                            list.remove(assignment.getName());                            
                        }
                    }
                }
            }
        }

        if ( current != null && current.size() > 0 ) {
            if ( list == null ) {
               list = new ArrayList();
            }
            list.addAll(current);           
        }
        
        if ( original != null && original.size() > 0 ) {
            if ( list == null ) {
                list = new ArrayList();
             }
             list.addAll(original); 
        }       
        
        // Duplicates introduced by current and original are removed last, after all removals and
        // additions.
        Util.removeDuplicates(list);
        
        return list;
    }

    public static List getPrivateResources(LighthouseContext s, String roleName) throws GarrefenException 
    {
      // Same as getUnassignedResources for the role with no current values.
      return getUnassignedResources( s, roleName, null );
    }

    public static List getOrganizations(LighthouseContext s)
    throws GarrefenException
    {
        // Display names without path prefixes, sorted with Util.sortList; the same pattern repeats
        // in the organization overloads below, which differ only in the prefix flag and current
        // values.
        Map options = new HashMap();
        options.put("pathPrefixes", false);
        List list = getOrganizationsDisplayNames(s, options);
        if (list!=null) {
            list = Util.sortList(list);
        }    
        return list;
    }

    public static List getOrganizationsWithPrefixes(LighthouseContext s)
    throws GarrefenException
    {
        // With prefixes each organization is shown by its path string instead of its display name.
        Map options = new HashMap();
        options.put("pathPrefixes", true);
        List list = getOrganizationsDisplayNames(s, options);
        if (list!=null) {
            list = Util.sortList(list);
        }    
        return list;
    }

    public static List getOrganizations(LighthouseContext s, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", false);
        addCurrent(options, current);
        
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }

    public static List getOrganizationsWithPrefixes(LighthouseContext s, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", true);
        addCurrent(options, current);
        
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
    public static List getOrganizations(LighthouseContext s, boolean pathPrefixes, List current)
    throws GarrefenException
    {
    	// The timer label records which options were used; with both it reads "getOrganizations(
    	// pathPrefixes current merge )".
    	StringBuffer sb = new StringBuffer();
    	sb.append("getOrganizations( ");
    	if (pathPrefixes) sb.append("pathPrefixes");
    	if (current != null) sb.append(" current merge");
    	sb.append(" )");   	
    	
		MethodTimer mt = new MethodTimer(sb.toString(),CLASS);
		    
		Map options = new HashMap();
		options.put("pathPrefixes", pathPrefixes);
		addCurrent(options, current);
		
    	List list = getOrganizationsDisplayNames(s, options);
    	if (list != null) {
    		list = Util.sortList(list);
        }    
    	
		mt.exit(true);
	
		return list;
    }
    
    public static List getOrganizations(LighthouseContext s, boolean pathPrefixes)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", pathPrefixes);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
    public static List getOrganizationsDisplayNames(LighthouseContext s)
    throws GarrefenException
    {
        // No "pathPrefixes" key is set, so each group is shown by getDisplayableName, and unlike
        // the other overloads the list is not sorted.
        Map options = new HashMap();
        return getOrganizationsDisplayNames(s, options);
    }
    
    public static List getOrganizationsDisplayNamesWithPrefixes(LighthouseContext s)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", true);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }

    public static List getOrganizationsDisplayNames(LighthouseContext s, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", false);
        addCurrent(options, current);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
    public static List getOrganizationsDisplayNamesWithPrefixes(LighthouseContext s, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", true);
        addCurrent(options, current);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
   public static List getOrganizationsDisplayNames(LighthouseContext s, boolean pathPrefixes, List current)
   throws GarrefenException
   {
       Map options = new HashMap();
       options.put("pathPrefixes", pathPrefixes);
       
       addCurrent(options, current);
       
       List list = getOrganizationsDisplayNames(s, options);
       if (list != null) {
    	   list = Util.sortList(list);
       }    
       return list;
   }
   
   /**
    * Reads "excluded", "current", "filterVirtual", "pathPrefixes" and "scopingOrg" from options.
    * pathPrefixes absent uses getDisplayableName, true the path string, false the display name
    * falling back to the name. Returns null for a null context, a null query result, or no values
    * after filtering and merging current. Values are in query order; the public wrappers sort
    * them.
    */
   public static List getOrganizationsDisplayNames(LighthouseContext s, Map options) 
   throws GarrefenException
   {
       List excluded = null;
       List current = null;
       boolean filterVirtual = false;
       Boolean pathPrefixes = null;
       if (options != null) {
           excluded = (List)options.get("excluded");
           current = (List)options.get("current");
           Boolean tmp = (Boolean)options.get("filterVirtual");
           if (tmp != null) {
               filterVirtual = tmp.booleanValue();
           }
           pathPrefixes = (Boolean)options.get("pathPrefixes");
       }
      
       String value = null;  
       List list = null;
       
       if ( s == null ) {
           return null;
       }
       List filteredognamelist = null;
       if ( options != null && options.get("scopingOrg")!=null) {
           // With a scoping organization an extra name query limits which groups may appear. That
           // query also merges "current", so current organization names pass this filter too.
           filteredognamelist = getObjectNames(s,Type.OBJECT_GROUP, options);
       }
       QueryResult res = s.getObjects(Type.OBJECT_GROUP, options);
     
       if (res != null) {
           list = new ArrayList();         
           while (res.hasNext()) {
               QueryResultRow row = res.next();               
               ObjectGroup g = (ObjectGroup) row.getObject();
               if ( filteredognamelist != null && !filteredognamelist.contains(g.getName()) ) {
                   continue;
               }         
               // The group whose id is "#ID#All" is always left out, then excluded names, then
               // virtual groups when filterVirtual is set.
               if (g.getId().equalsIgnoreCase("#ID#All")) {                
                   continue;
               } else if ( excluded != null && excluded.contains(g.getName()) ) {
                   continue;
               } else if (filterVirtual && g.isVirtual()) {
                   continue;
               }               
               if (pathPrefixes==null) {
                   value = g.getDisplayableName();
               } else if (pathPrefixes.booleanValue()) {
                   value = g.getPathString();
               } else {
                   value = g.getDisplayName();
                   if (value == null) {
                       value = g.getName();
                   }
               }               
               list.add(value);
           }
           
           if (list.size() <= 0) {
               list = null;
           }
           // Current values are appended only when missing; they are expected to be in the same
           // naming form as the list, since no conversion happens.
           if (current!=null && current.size()>0)
           {
               if (list==null) {
                   list = new ArrayList();
               }
               Iterator it = current.iterator();
               while(it.hasNext()) 
               {
            	   String orgVal = (String)it.next();
                   if (!list.contains(orgVal)) {
                       list.add(orgVal);
                   }
               }
           }
       }      
       
       return list;
   }
   
   
   public static List getOrganizationsDisplayNames(LighthouseContext s, boolean pathPrefixes)
   throws GarrefenException
   {
       Map options = new HashMap();
       options.put("pathPrefixes", pathPrefixes);
       List list = getOrganizationsDisplayNames(s, options);
       if (list != null) {
           list = Util.sortList(list);
       }    
       return list;
   }
   
   
   
   /*
    * Returns the organization display name shared by all of the given users.
    * It returns null if it does not find a user's organization name or
    * if the list has userIds from different organizations.
    */
   public static String getOrganizationDisplayableNameByUserId(LighthouseContext s, List userIds)
   throws GarrefenException {
       
       if (s == null) {
           return null;
       }
       
       String orgDisplayName=null;
       
       // Null or empty userIds give null. Each user is loaded; a user in no organization or in
       // more than one counts as not found, so the method gives up with null. Otherwise the first
       // organization's displayable name, or its name, must match for every user.
       for (int i=0; userIds!=null && i<userIds.size(); i++) {
           String currentDisplayName=null;
           String userId = (String) userIds.get(i);
           PersistentObject obj = s.getObject(Type.USER, userId);
           if (obj != null) {
               WSUser user = (WSUser)obj;
               ObjectGroup[] objGroups = user.getMemberObjectGroups();
               if (objGroups.length==1) {
                   ObjectGroup g = objGroups[0];
                   currentDisplayName = g.getDisplayableName();
                   if (currentDisplayName == null) {
                       currentDisplayName = g.getName();
                   }
               }
           }
           
           if (currentDisplayName==null) {
               //can't find the organization name
               return null;
           } else { 
               if (orgDisplayName != null && !orgDisplayName.equals(currentDisplayName)) {
                  //more than one organization in the list
                  return null; 
               }
               orgDisplayName = currentDisplayName;
           }
       }
      
       return orgDisplayName;
   }
   
    public static List getOrganizationsDisplayNamesWithRight(LighthouseContext s, String type,
        String targetRight)
        throws GarrefenException {
        return getOrganizationsDisplayNamesWithRight(s,type,targetRight,null);
    }
    
    public static List getOrganizationsDisplayNamesWithRight(LighthouseContext s, String type,
            String targetRight, Map options)
            throws GarrefenException {

        // The single right is wrapped in a one-element list for the rights overload.
        List l = new ArrayList(1);
        l.add(targetRight);

        return getOrganizationsDisplayNamesWithRights(s, type, l, options);
    }

    public static List getOrganizationsDisplayNamesWithRights(LighthouseContext s, String type,
            List targetRights) throws GarrefenException {
        // No options: plain display names, one per organization.
        return getOrganizationsDisplayNamesWithRights(s,type,targetRights,null);
    }
    
    /**
     * The shape of the result depends on options. With "includeId" it is pairs [id, display name,
     * ...]. With "returnMapList" it is pairs [display name, display name, ...]. Otherwise it is
     * one display name per organization. "pathPrefixes" keeps the same shapes but uses path
     * strings as the second value. Returns null when targetRights is null or empty. An unknown
     * right name throws GarrefenException.
     */
    public static List getOrganizationsDisplayNamesWithRights(LighthouseContext s, String type,
            List targetRights, Map options) throws GarrefenException {
        List orgNames = null;

        if ((targetRights != null) && (targetRights.size() > 0)) {
            Right[] tRights = new Right[targetRights.size()];

            // Every right name must resolve before any query runs; the first unknown one throws
            // "Invalid right".
            for (int j = 0; j < targetRights.size(); j++) {
                String rs = (String) targetRights.get(j);
                Right r = Right.findRight(rs);
                if (r == null) {
                    throw new GarrefenException("Invalid right");
                }
                tRights[j] = r;
            }

            if (options == null) {
                options = new HashMap();
            }

            // The right conditions replace any "conditions" the caller put in options, so only
            // those two conditions restrict this query.
            addRightConditions(s, type, tRights, options);

            QueryResult qr = s.listObjects(Type.OBJECT_GROUP, options);
            boolean pathPrefixes = getBooleanValue(options, "pathPrefixes");
            boolean includeId = getBooleanValue(options, "includeId");
            boolean returnMapList = getBooleanValue(options, "returnMapList");

            // With prefixes each group is loaded to build its path; otherwise the row's display
            // name is used directly, preceded by the id or a second copy of the display name
            // depending on the flags.
            if (pathPrefixes) {
                orgNames = getPathNames(s, qr, includeId, returnMapList);
            } else {
                orgNames = new ArrayList();
                while (qr.hasNext()) {
                    QueryResultRow row = qr.next();
                    if (includeId) {
                        orgNames.add(row.getId());
                    } else if ( returnMapList ) {
                        orgNames.add(row.getDisplayName());
                    }
                    orgNames.add(row.getDisplayName());
                }
            }
        }

        return orgNames;
    }
    
    /**
     * A Boolean is used as is; any other non-null value is parsed from its text, so "TRUE" gives
     * true and "yes" gives false; an absent key gives false. The map itself must not be null.
     */
    private static boolean getBooleanValue(Map map, String key) {
        boolean value = false;
        Object o = map.get(key);

        if (o instanceof Boolean) {
            value = ((Boolean) o);

        } else if (o != null) {
            value = Boolean.valueOf(o.toString());
        }

        return value;
    }
    
    /**
     * Restricts the organization query to groups the current subject controls and that grant all
     * of rights on the given type. An unknown type name throws GarrefenException.
     */
    private static void addRightConditions(LighthouseContext s, String type, Right[] rights, Map options) 
    throws GarrefenException {
        
        Type t = Type.findType(type);
        if (t == null) {
            throw new GarrefenException(new Message("UI_EXCEPTION_70", type));
        }
        
        List conditions = new ArrayList();
        
        // The groups must list the subject's name among their controlling admins and must hold a
        // single Permission that pairs the type with all the requested rights.
        AttributeCondition cond =
            new AttributeCondition("controllingAdmins", AttributeCondition.Operator.EQ,
                                   s.getSubject().getName());
        conditions.add(cond);
        
        Permission perm = new Permission(t, rights);
        List perms = new ArrayList();
        perms.add(perm);

        cond = new AttributeCondition("permissions",
                                      AttributeCondition.Operator.IN, perms);
        conditions.add(cond);
        
        options.put("conditions", conditions);
    }
    
    /**
     * Each row's group is loaded in full to get its path, one lookup per row. Returns null rather
     * than an empty list when the result has no rows.
     */
    private static List getPathNames(LighthouseContext s, QueryResult qr, boolean includeId, boolean returnMapList)
    throws GarrefenException
    {
        List names = null;
        
        while (qr.hasNext()) {
            QueryResultRow row = qr.next();
            String id = row.getId();
            ObjectGroup group =  (ObjectGroup)s.getObject(Type.OBJECT_GROUP, id);
            if (names == null) {
                names = new ArrayList();
            }
            if (includeId) {
                names.add(id);
            } else if (returnMapList) {
                names.add(group.getDisplayName());
            }
            names.add(getOrgPath( group ));            
        }
        
        return names;
    }
    
    /**
     * Null-tolerant wrapper: a null group gives a null path.
     */
    public static String getOrgPath( ObjectGroup group ) 
    throws GarrefenException {
        String path = null;
        if ( group != null ) {
            path = group.getPathString();
        }
        return path;
    }
    
    /**
     * Keeps the text after the last colon; with no colon lastIndexOf gives -1, so the whole string
     * is returned. "Top:Sales:East" gives "East".
     */
    public static String stripOrgPath(String path) {
        String name = null;
        
        if (path != null) {
            int lastdelim = path.lastIndexOf(":");
            name = path.substring(lastdelim + 1);
        }
       
        return name;
    }
    
    public static List getUnassignedOrganizations(LighthouseContext s, List current)
    throws GarrefenException
    {
        // Like the getUnassignedOrganizations overloads that follow, this runs the same query as
        // getOrganizations; nothing is removed for being assigned.
        Map options = new HashMap();
        options.put("pathPrefixes", false);
        addCurrent(options, current);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
    public static List getUnassignedOrganizations(LighthouseContext s)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", false);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
    public static List getUnassignedOrganizationsWithPrefixes(LighthouseContext s, List current)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", true);
        addCurrent(options, current);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
    public static List getUnassignedOrganizationsWithPrefixes(LighthouseContext s)
    throws GarrefenException
    {
        Map options = new HashMap();
        options.put("pathPrefixes", true);
        List list = getOrganizationsDisplayNames(s, options);
        if (list != null) {
            list = Util.sortList(list);
        }    
        return list;
    }
    
   public static List getUnassignedOrganizationsDisplayNames(LighthouseContext s, List current)
   throws GarrefenException
   {
       Map options = new HashMap();
       options.put("pathPrefixes", false);
       addCurrent(options, current);
       
       List list = getOrganizationsDisplayNames(s, options);
       if (list != null) {
           list = Util.sortList(list);
       }    
       return list;
   }
   
   public static List getUnassignedOrganizationsDisplayNames(LighthouseContext s)
   throws GarrefenException
   {
       Map options = new HashMap();
       options.put("pathPrefixes", false);
       List list = getOrganizationsDisplayNames(s, options);
       if (list != null) {
           list = Util.sortList(list);
       }    
       return list;
   }
   
   public static List getUnassignedOrganizationsDisplayNamesWithPrefixes(LighthouseContext s, List current)
   throws GarrefenException
   {
       Map options = new HashMap();
       options.put("pathPrefixes", true);
       addCurrent(options, current);
       List list = getOrganizationsDisplayNames(s, options);
       if (list != null) {
           list = Util.sortList(list);
       }    
       return list;
   }
   
   public static List getUnassignedOrganizationsDisplayNamesWithPrefixes(LighthouseContext s)
   throws GarrefenException
   {
       Map options = new HashMap();
       options.put("pathPrefixes", true);
       List list = getOrganizationsDisplayNames(s, options);
       if (list != null) {
           list = Util.sortList(list);
       }    
       return list;
   }   
   
   public static List getUnassignedOrganizationsDisplayNames(LighthouseContext s, Map options)
   throws GarrefenException
   {
       // Passes the caller's options through unchanged and only sorts the result.
       List list = getOrganizationsDisplayNames(s, options);
       if (list != null) {
           list = Util.sortList(list);
       }    
       return list;
   }  
   
    public static List getUnassignedCapabilities(LighthouseContext s) throws GarrefenException 
    {
       // No current values: the capability list as filtered by getCapabilities.
       return getUnassignedCapabilities( s, null ); 
    }
    
    /**
     * Walks the management tree from one manager, then keeps only the found users that match the
     * caller's options. firstLevel counts from 0 for direct reports and lastLevel -1 means no
     * limit. The walk uses a fresh empty map, so caller conditions do not prune the tree, only the
     * final result. Returns names sorted case-insensitively.
     */
    public static List getSubordinates(LighthouseContext s, String manager, Map options)
      throws GarrefenException
      {
          if (options == null) {
              options = new HashMap();
          }
          
          Integer firstlevel = (Integer)options.get("firstLevel");
          Integer lastLevel = (Integer)options.get("lastLevel");
    
          if ( firstlevel == null ) {
              // Retrieving direct reports.
              firstlevel = new Integer(0); 
          }
          
          if ( lastLevel == null ){
              // Use infinity as the last level.
              lastLevel = new Integer(-1); 
          }
        
          List list = new ArrayList(); 
          list.add(manager);
          List subordinates = getSubordinates( s, list, firstlevel.intValue(), lastLevel.intValue(), 0, new HashMap() );
          
          subordinates = getFilteredSubordinates( s, subordinates, options   );
          if ( subordinates.size() > 0 ) {
              Collections.sort(subordinates, new StringComparator());
          }
          return subordinates;
      }
    
    /**
     * Level current holds the reports of currentLevelUsers; they are included when current is at
     * least firstlevel and the walk goes deeper while current does not exceed lastLevel. With
     * firstlevel 1 and lastLevel 2, direct reports are skipped, the next two tiers are kept, and
     * the call at level 3 returns an empty list.
     */
    private static List getSubordinates(LighthouseContext s, List currentLevelUsers, int firstlevel, int lastLevel, int current, Map options) 
    throws GarrefenException
    {
        if(current<=lastLevel || lastLevel == -1 ) {
            List subordinates = getImmediateSubordinates(s, currentLevelUsers, options);
            // The walk stops at the first level with no reports; the deeper results are appended
            // after this level's names.
            if ( subordinates.size() > 0 ) {
                List subordinates_down = getSubordinates( s, subordinates, firstlevel, lastLevel, current + 1, options );
                List returnValue = new ArrayList();
                if (current >= firstlevel) {
                    returnValue.addAll(subordinates);
                }
                returnValue.addAll(subordinates_down);
                return returnValue;
            }
        }
        return new ArrayList();
    } 
   
    
    /**
     * Starting slice size for the manager query; the fields are not final, so changing stepSize
     * changes the starting size of every later call.
     */
    private static int STEP_SIZE = 10000;
    private static int stepSize = STEP_SIZE;
    /**
     * Queries direct reports of the given managers in slices of stepSize ids each. If any slice
     * throws, the whole level is retried with half the slice size: 10000, 5000, 2500, 1250, 625,
     * 312, 156, 78, 39, 19, 9, 4, 2, 1. Only a failure at size 1 rethrows. The reduced size is
     * kept for the current call only, so every call starts from stepSize.
     */
    private static List getImmediateSubordinates(LighthouseContext s, List currentLevelUsers, Map options)
    throws GarrefenException {
        // Starts each call from the shared starting size; the halved size lives only in the
        // parameter of the recursive overload.
        return getImmediateSubordinates(s, currentLevelUsers, options, stepSize);
    }

    private static List getImmediateSubordinates(LighthouseContext s, List currentLevelUsers, Map options, int stepSize)
    throws GarrefenException 
    {
        try {  
            // Names from slices that succeeded before a failure are discarded, because the retry
            // starts again at slice 0 with a new list.
            List subordinates = new ArrayList();
            for (int sliceStart = 0; sliceStart < currentLevelUsers.size(); sliceStart += stepSize) {
                // The last slice is shorter when the count is not a multiple of the size; 25000
                // managers at 10000 give slices of 10000, 10000 and 5000.
                int sliceLength = Math.min(stepSize, currentLevelUsers.size() - sliceStart);                                         
                subordinates.addAll(getSubordinateSlice(s, currentLevelUsers, sliceStart, sliceLength, options));
            }
            return subordinates;
        } catch (GarrefenException we) {
            if (stepSize == 1) {
                throw we;
            } else {
                stepSize = stepSize / 2; 
                return getImmediateSubordinates(s, currentLevelUsers, options, stepSize);
            }               
        }             
    }
    
    /**
     * Copies the slice of manager ids and queries users whose manager attribute is one of them.
     * The options map is copied shallowly, so a "conditions" list already inside it is shared with
     * the caller. A null result becomes an empty list so the caller's addAll works.
     */
    private static List getSubordinateSlice(LighthouseContext s, List managerIds,int sliceStart,int sliceLength, Map options)
    throws GarrefenException 
    {
        List selected = new ArrayList();
        for (int i = sliceStart; i < sliceStart + sliceLength; i++) {
            selected.add(managerIds.get(i));
        }
        Map currentOptions = new HashMap(options);
        addCondition(currentOptions, Attribute.IDM_MANAGER.getName(), Operator.IS_ONE_OF.getName(), selected);
        List subordinates = getObjectNames(s, Type.USER, currentOptions);
        if (subordinates == null) {
            return new ArrayList();
        } else {
            return subordinates;
        }       
    }
    
    /**
     * Separate starting slice size for the filtering pass, so its retries do not depend on the
     * walk's.
     */
    private static int stepSize2 = STEP_SIZE;
    /**
     * Second pass of getSubordinates. It keeps only the found users that also match the caller's
     * own options, using the same halving retry as getImmediateSubordinates, starting from its
     * own stepSize2.
     */
    private static List getFilteredSubordinates(LighthouseContext s, List currentLevelUsers, Map options)
       throws GarrefenException {
           // Starts the filter pass from the shared starting size; halving happens only in the
           // recursive overload's parameter.
           return getFilteredSubordinates(s, currentLevelUsers, options, stepSize2);
       }

    private static List getFilteredSubordinates(LighthouseContext s, List currentLevelUsers, Map options, int stepSize2)
       throws GarrefenException
       {
           try {  
               // As in the walk, a failure discards names already collected and restarts the whole
               // list at the smaller size.
               List subordinates = new ArrayList();
               for (int sliceStart = 0; sliceStart < currentLevelUsers.size(); sliceStart += stepSize2) {
                   int sliceLength = Math.min(stepSize2, currentLevelUsers.size() - sliceStart);                                         
                   subordinates.addAll(getFilteredSubordinateSlice(s, currentLevelUsers, sliceStart, sliceLength, options));
               }
               return subordinates;
           } catch (GarrefenException we) {
               if (stepSize2 == 1) {
                   throw we;
               } else {
                   stepSize2 = stepSize2 / 2; 
                   return getFilteredSubordinates(s, currentLevelUsers, options, stepSize2);
               }               
           }             
       }
       
       /**
        * Keeps users whose name is one of the slice and who also meet the caller's own conditions,
        * which are copied in from options; a null result becomes an empty list.
        */
       private static List getFilteredSubordinateSlice(LighthouseContext s, List managerIds,int sliceStart,int sliceLength, Map options)
       throws GarrefenException 
       {
           List selected = new ArrayList();
           for (int i = sliceStart; i < sliceStart + sliceLength; i++) {
               selected.add(managerIds.get(i));
           }
           Map currentOptions = new HashMap(options);
           addCondition(currentOptions, Attribute.NAME.getName(), Operator.IS_ONE_OF.getName(), selected);
           List subordinates = getObjectNames(s, Type.USER, currentOptions);
           if (subordinates == null) {
               return new ArrayList();
           } else {
               return subordinates;
           }       
       }
       


    
    /**
     * Lists admin role names except hidden ones, turning off the automatic merge so that
     * filterAdminRolesNotAssigned can filter first and add "current" afterwards. A caller's map
     * receives the hidden condition and the mergeCurrent flag.
     */
    public static List getAdminRoles( LighthouseContext s, Map options )
    throws GarrefenException
    {
        if (options == null) {
            options = new HashMap();
        }
        
        addCondition(options,Attribute.HIDDEN.getName(),Operator.NEQ.getName(),"true");
    
        options.put("mergeCurrent", Boolean.FALSE);
        List arlist = getObjectNames(s,Type.ADMIN_ROLE,options);
              
        return filterAdminRolesNotAssigned(s,arlist,options);            
    }
    
    /**
     * With "onlyAssignedToCurrentSubject", given as the string "true" ignoring case or as a
     * Boolean, keeps only roles the subject holds, created or may assign. Current values are then
     * added whether or not they pass. Without options the list comes back unchanged; a null
     * context gives null.
     */
    private static List filterAdminRolesNotAssigned(LighthouseContext s,List arlist,Map options)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }

        List filteredarlist = arlist;
        boolean onlyAssignedToCurrentSubject = false;
        
        if (options != null) {
            Object o = options.get("onlyAssignedToCurrentSubject");
            if (o != null) {
                if (o instanceof String) {
                    onlyAssignedToCurrentSubject = ((String)o).equalsIgnoreCase("true");
                } else if (o instanceof Boolean) {
                    onlyAssignedToCurrentSubject = ((Boolean)o).booleanValue();
                }
            }
            if (arlist != null && onlyAssignedToCurrentSubject) {
                filteredarlist = new ArrayList();
                Subject subj = s.getSubject();
                if (subj != null) {
                    List principals = subj.getSubjectPrincipals();
                    for (int i = 0; i < arlist.size(); i++) {
                        boolean assigned = false;
                        // Each candidate role is loaded by name, one lookup per name.
                        AdminRole ar = (AdminRole)s.getObject(Type.ADMIN_ROLE,(String)arlist.get(i));
                        // A principal that is itself an admin role matches by equality; any other
                        // principal matches when its admin role references include the role.
                        for (int j = 0; principals != null && j < principals.size(); j++) {
                            Principal principal = (Principal)principals.get(j);                            
                            if (principal instanceof AdminRole) {
                                if (principal.equals(ar)) {
                                    assigned = true;
                                    break;
                                }
                            } else {
                                List arrefs = principal.getAdminRoleRefs();
                                if (arrefs != null && arrefs.contains(ar)) {
                                    assigned = true;
                                    break;
                                }
                            }
                        }
                        // Creator matches by subject name; assigner matches by comparing an
                        // ObjectRef of type user and the subject's name with the role's assigner
                        // references.
                        ObjectRef subjoref = new ObjectRef(Type.USER,subj.getName());
                        if (assigned || 
                            (ar.getCreator()!=null && 
                             ar.getCreator().equals(subj.getName())) || 
                             (ar.getAssignerRefs()!=null && 
                              ar.getAssignerRefs().contains(subjoref))) {
                            filteredarlist.add(arlist.get(i));
                        }
                    }
                }
            }
            // Current values are appended after filtering, so entries already on the form stay
            // visible even when they fail the assignment test.
            List current = (List)options.get("current");
            if (current!=null) {
                if (filteredarlist==null) {
                    filteredarlist = new ArrayList();
                }
                for (int i = 0; i < current.size();i++) {
                    String curcap = (String)current.get(i); 
                    if (!filteredarlist.contains(curcap)) {
                        filteredarlist.add(curcap);
                    }
                }
            }
        }
        
        return filteredarlist;            
    }
    
    public static List getUnassignedAdminRoles(LighthouseContext s, List current) 
    throws GarrefenException
    {
        // No options: the hidden filter and current merging as in getAdminRoles.
        return getUnassignedAdminRoles(s, current, (Map)null );
    }
    
    public static List getUnassignedAdminRoles(LighthouseContext s, List current, Map options) 
    throws GarrefenException
    {
        // A caller's map receives "current" before getAdminRoles adds its own keys.
        if ( options == null ) { 
            options = new HashMap();
        }
        addCurrent(options, current);
        return getAdminRoles(s,options);
    }
     
    public static List getCapabilities(LighthouseContext s) throws GarrefenException 
    {
      // All capability names without current values, as filtered by getCapabilities.
      return getCapabilities(s, (Map)null );
    }
    
    public static List getCapabilities(LighthouseContext s, List current) throws GarrefenException 
    {   
        // No options: current values only.
        return getCapabilities(s,current,null);
    }
    
    public static List getCapabilities(LighthouseContext s, List current, Map options) throws GarrefenException 
    {
      if ( options == null ) { 
          options = new HashMap();
      }
      // A caller's map receives "current" in place.
      addCurrent(options, current);
      return getCapabilities(s,options);
    }
   
    public static List getCapabilities(LighthouseContext s, String matchType, String value) 
    throws GarrefenException 
    {
        Map options = new HashMap();
        // matchType is an attribute name compared with value for equality; a null matchType adds
        // nothing.
        addCondition(options, matchType, Operator.EQ.getName(), value);
        return getCapabilities( s, options );
    }

    /**
     * Same shape as getAdminRoles: hidden capabilities are left out, automatic merging is turned
     * off, and filterCapabilitiesNotAssigned adds "current" after filtering.
     */
    public static List getCapabilities(LighthouseContext s, Map options) throws GarrefenException 
    {
      if (options == null) {
          options = new HashMap();
      }
      
      addCondition(options,Attribute.HIDDEN.getName(),Operator.NEQ.getName(),"true");
      
      options.put("mergeCurrent", Boolean.FALSE);
      List caplist = getObjectNames(s,Type.ADMIN_GROUP,options);
      
      return  filterCapabilitiesNotAssigned(s,caplist,options);
    }
    
    /**
     * A reference matches when name equals either its name-or-id or its id-or-name, so a
     * capability can be found by name or by id. Neither refs nor name may be null.
     */
    private static boolean contains(List<ObjectRef> refs, String name) {
    	for (ObjectRef ref: refs) {
    		if (name.equals(ref.getNameOrId()) || name.equals(ref.getIdOrName())) {
    			return true;
    		}
    	}
    	
		return false;
    }

    /**
     * Same filtering contract as filterAdminRolesNotAssigned, but assignment is read from the
     * principals' admin group references, and creator and assigner checks come from the admin
     * group object itself.
     */
    private static List filterCapabilitiesNotAssigned(LighthouseContext s, List caplist, Map options)
    throws GarrefenException
    {
        if (s == null) {
            return null;
        }

        List filteredcaplist = caplist;
        boolean onlyAssignedToCurrentSubject = false;
        
        if (options != null) {
            Object o = options.get("onlyAssignedToCurrentSubject");
            if (o != null) {
                if (o instanceof String) {
                    onlyAssignedToCurrentSubject = ((String)o).equalsIgnoreCase("true");
                } else if (o instanceof Boolean) {
                    onlyAssignedToCurrentSubject = ((Boolean)o).booleanValue();
                }
            }
            if (caplist != null && onlyAssignedToCurrentSubject) {
                filteredcaplist = new ArrayList();
                Subject subj = s.getSubject();
                if (subj != null) {
                    List principals = subj.getSubjectPrincipals();
                    
                    // The subject's first user principal reference supplies its id for the
                    // assigner check; without one the subject name is used.
                    String subjectId = subj.getName();
                    ObjectRef[] refs = subj.getPrincipalRefs();
                    
                    if (refs != null) {
                    	for (int i = 0; i < refs.length; i++) {
                    		if (Type.USER.equals(refs[i].getType())) {
                    			subjectId = refs[i].getIdOrName();
                    			break;
                    		}
                    	}
                    }
                    
                    for (int i = 0; i < caplist.size(); i++) {
                    	String capName = (String) caplist.get(i);
                        boolean assigned = false;                        
                        for (int j = 0; principals != null && j < principals.size(); j++) {
                            Principal principal = (Principal)principals.get(j);                            
                            
                            List agrefs = principal.getAdminGroupRefs();
                            if (agrefs != null && contains(agrefs, capName)) {
                                assigned = true;
                                break;
                            }
                        }
                        
                        // The admin group is loaded only when no principal already grants it, so
                        // capabilities held directly cost no extra lookup.
                        if (!assigned) {
                            AdminGroup ag = (AdminGroup)s.getObject(Type.ADMIN_GROUP, capName);
                            
                            if (ag.getCreator()!=null && ag.getCreator().equals(subj.getName()) || 
                            	ag.getAssignerRefs() != null && contains(ag.getAssignerRefs(), subjectId)) {
                                assigned = true;
                            }
                        }
                        
                        if (assigned) {
                            filteredcaplist.add(caplist.get(i));
                        }
                    }
                }
            }
            // As for admin roles, current values are appended after filtering so existing
            // selections stay visible.
            List current = (List)options.get("current");
            if (current!=null) {
                if (filteredcaplist==null) {
                    filteredcaplist = new ArrayList();
                }
                for (int i = 0; i < current.size();i++) {
                    String curcap = (String)current.get(i); 
                    if (!filteredcaplist.contains(curcap)) {
                        filteredcaplist.add(curcap);
                    }
                }
            }
        }
        
        return filteredcaplist;            
    }
    
    public static List getUnassignedCapabilities(LighthouseContext s, List current) throws GarrefenException 
    {
      return getUnassignedCapabilities(s, current, (Map)null );
    }
    
    /**
     * currentName is removed after the list is built, taking out its first occurrence, so a
     * capability can be left out of its own choice list even when current contains it.
     */
    public static List getUnassignedCapabilities(LighthouseContext s, List current, String currentName) throws GarrefenException 
    {
      List list = getUnassignedCapabilities( s, current );
      if (currentName != null && list != null ) {
          list.remove(currentName);
      }
      return list;
    }
    
    public static List getUnassignedCapabilities(LighthouseContext s, List current, Map options) throws GarrefenException 
    {
      if ( options == null ) { 
          options = new HashMap();
      }
     
      // A caller's map receives "current" in place.
      addCurrent(options, current);
      
      return getCapabilities(s,options);
    }

    /**
     * The context argument is not used. Login apps from SessionFactory.getLoginApps are preferred;
     * login config apps are read only when there are none at all. Only apps marked as login
     * interfaces count, and names are sorted in natural, case-sensitive order.
     */
    public static List getLoginInterfaceDisplayNames(LighthouseContext notUsed) 
    throws GarrefenException 
    {
        List displayNames = new ArrayList();
        LoginApp[] apps = SessionFactory.getLoginApps();

        if (apps!=null && apps.length>0) {
            for (int i = 0; i< apps.length; i++) {
                if (apps[i].isLoginInterface()) {
                    displayNames.add(apps[i].getDisplayName());
                }
            }
        } else {
            LoginConfig.App[] lcapps = SessionFactory.getApps();
            if (lcapps != null) {
                for (int i = 0; i < lcapps.length; i++) {
                   if (lcapps[i].isLoginInterface()) {
                       displayNames.add(lcapps[i].getDisplayName());
                   }
                }
            }
        }
        
        Collections.sort(displayNames);
        return displayNames;
    }

    public static Boolean hasPermission(LighthouseContext s, String type, List rights) 
    throws GarrefenException 
    {
    	// Same check as hasAllPermissions: every right is required.
    	return hasPermission(s, type, rights, true, false);
    }
   
    public static Boolean hasAllPermissions(LighthouseContext s, String type, List rights) 
    throws GarrefenException 
    {
    	return hasPermission(s, type, rights, true, false);
    }  
    
    public static Boolean hasAnyPermission(LighthouseContext s, String type, List rights) 
    throws GarrefenException 
    {
    	// True as soon as one right is held.
    	return hasPermission(s, type, rights, false, false);
    }
    
    public static Boolean hasAllPermissionsSubType(LighthouseContext s, String type, List rights) 
    throws GarrefenException 
    {
    	// Like hasAllPermissions, but each right is checked against the type's auth subtypes.
    	return hasPermission(s, type, rights, true, true);
    }  
    
    public static Boolean hasAnyPermissionSubType(LighthouseContext s, String type, List rights) 
    throws GarrefenException 
    {
    	// Like hasAnyPermission, but each right is checked against the type's auth subtypes.
    	return hasPermission(s, type, rights, false, true);
    }
    
    /**
     * A null context or type gives false; a null or empty rights list gives true. In all-mode the
     * answer starts true and becomes false at the first right not held; in any-mode it starts
     * false and becomes true at the first right held. With rights [A, B] and only B held, all-mode
     * gives false and any-mode true.
     */
    private static Boolean hasPermission(LighthouseContext s, String type, List rights, 
    			boolean allPermissions, boolean checkAuthSubType) 
    throws GarrefenException 
    {
        if (s == null || type==null) {
            return false;
        }
        
        if (rights == null || rights.size() == 0) {
            return true;
        }
        
        Boolean hasPerm = allPermissions;
        for (int i = 0; i < rights.size(); i++) {
        	// Each name is resolved with Right.findRight just before its check, so the loop stops
        	// at the first deciding right without resolving the rest.
        	Right right = Right.findRight((String)rights.get(i));
        	boolean hasRight;
        	if (checkAuthSubType) {
        		hasRight = s.subjectHasRightToAnyAuthTypeSubType(type, right);
        	} else {        	
        		hasRight = s.subjectHasRight(type, right);
        	}
            if (!hasRight) {          
                if (allPermissions) {
                	hasPerm = false;
                	break;
                }
            } else {
                if (!allPermissions) {
                	hasPerm = true;
                	break;
                }
            }
        }
        return hasPerm;       
    }
    
    /**
     * Differs from hasAllPermissionsSubType in one case: a null rights list gives false here
     * instead of true. An empty list still gives true.
     */
    public static Boolean hasPermissionToAnyAuthTypeSubType(LighthouseContext s, String type, List rights) 
    throws GarrefenException
    {
       Boolean hasPerm = false;
       
       if (s == null || type == null || rights == null) {
           return hasPerm;
       }
       hasPerm = true;
       for (int i = 0; i < rights.size(); i++) {
           Right right = Right.findRight((String)rights.get(i));
           if (!s.subjectHasRightToAnyAuthTypeSubType(type,right)) {          
               hasPerm = false;
               break;
           }
       }
       return hasPerm;       
    }
    
    /**
     * A null context gives null rather than false; a null capability gives false without asking
     * the session.
     */
    public static Boolean hasCapability(LighthouseContext s, String capability)
    throws GarrefenException 
    {
        if (s == null) {
            return null;
        }
        
        List capabilities = null;
       
        if (capability != null) {
            capabilities = new ArrayList();
            capabilities.add(capability);
        }
        
        return capabilities != null ? s.subjectIsAssignedAdminGroups(capabilities) : false;  
    }
    
    /**
     * The list is passed as given, so a null or empty list is left to the session's handling.
     */
    public static Boolean hasCapabilities(LighthouseContext s, List capabilities)
    throws GarrefenException 
    {
        if (s == null) {
            return null;
        }
        return s.subjectIsAssignedAdminGroups(capabilities);  
    }
    
    
    public static Boolean controlsAtLeastOneOrganization(LighthouseContext s, List organizations)
    throws GarrefenException 
    {
        if (s == null) {
            return null;
        }
        // Null context gives null; otherwise the session decides whether the subject controls at
        // least one of the organizations.
        return s.subjectControlsObjectGroup(organizations);  
    }
    
    /**
     * Type names via toString; null when the type registry returns no array.
     */
    public static List getTypesWithRights(LighthouseContext s) 
    throws GarrefenException 
    {
        List typeNames = null;
        
        Type types[] = Type.getTypesWithRights();
        if (types != null) {
            typeNames = new ArrayList();
            for (int i = 0;i < types.length;i++) {
                typeNames.add(types[i].toString());
            }
        }
        
        return typeNames;
    }

    /**
     * Maps each type's name to its display name; null when the registry returns no array.
     */
    public static Map getTypeDisplayNamesWithRights(LighthouseContext s) 
    throws GarrefenException 
    {
        Map typeNames = null;
        
        Type types[] = Type.getTypesWithRights();
        if (types != null) {
            typeNames = new HashMap();
            for (int i = 0; i < types.length; i++) {
                typeNames.put(types[i].getName(),types[i].getDisplayName());                
            }
        }
        
        return typeNames;        
    }

    /**
     * Lists displayable names of objects of the given type whose member organizations contain
     * orgid, without duplicates. Null comes back for a null context, a null orgid, an unknown type
     * or no matches. Each row's full object is loaded to get its name.
     */
    public static List getTypeObjectsAvailableToOrg(LighthouseContext s, String typestr, String orgid)
    throws GarrefenException {

        if (s == null) {
            return null;
        }
        
        List orgtypeobjs = null;
        
        if (orgid != null) {        
            QueryOptions ops = new QueryOptions();
            ops.addCondition(Attribute.MEMBER_OBJECT_GROUPS, Operator.CONTAINS, orgid);

            Type type = Type.findType(typestr);
            if (type != null) {
                QueryResult qres = s.getObjects(type, ops);
                if (qres != null && qres.hasNext()) {
                    while (qres.hasNext()) {
                        QueryResultRow qrow = qres.next();
                        PersistentObject po = qrow.getObject();
                        if (po != null) {
                            if (orgtypeobjs == null) {
                                orgtypeobjs = new ArrayList();
                            }
                            if (!orgtypeobjs.contains(po.getDisplayableName())) {
                                orgtypeobjs.add(po.getDisplayableName());
                            }
                        }
                    }
                }
            }
            
        }
        
        return orgtypeobjs;        
    }

    
    /**
     * Returns the caller's map unchanged when all three cache arguments are null. Otherwise it
     * returns a copy, so the caller's map is not modified, with "cache" and "clearCache" parsed by
     * Boolean.valueOf and "cacheTimeout" as a Long. Boolean.valueOf("yes") is false, and a
     * non-numeric timeout throws NumberFormatException.
     */
    private static Map convertOptions(Map options,String cacheList,String cacheTimeout,String clearCacheIfExists) {
    
        if ( cacheList != null || clearCacheIfExists != null || cacheTimeout != null ) {
            if (options==null) {
                options = new HashMap();
            } else {
                options = new HashMap(options);
            }
            if (cacheList!=null) {
                options.put("cache", Boolean.valueOf(cacheList));
            }
            if (cacheTimeout!=null) {
                options.put("cacheTimeout", new Long(cacheTimeout));
            }
            if (clearCacheIfExists!=null) {
                options.put("clearCache", Boolean.valueOf(clearCacheIfExists));
            }
        }
        return options;
    }
    
    public static GenericObject getResourceObject(LighthouseContext session,
            String resourceId, String objectType, String objectId, Map options) 
    throws GarrefenException {
        
        // A null session gives null instead of a call.
        GenericObject resObject = null;
        if (session != null) {
            resObject = session.getResourceObject(resourceId, objectType, objectId, options);
        }
        
        return resObject;
    }

    public static GenericObject getResourceObject(String subjectString,
            String resourceId, String objectType, String objectId, Map options) 
    throws GarrefenException {
        
        // Builds a Subject from its string form and opens a session for the "Admin" application
        // with the "Administrator Interface" name; a null subject string or null session gives
        // null.
        GenericObject resObject = null;
        if (subjectString != null) {
            Subject subject = new Subject(subjectString);
            Session session = SessionFactory.getSession(subject, 
                    "Admin", "Administrator Interface");
            if (session != null) {
                resObject = FormUtil.getResourceObject(session, resourceId, objectType, objectId, options);
            }
        }
        
        return resObject;
    }

    public static List listResourceObjects(LighthouseContext session, 
            String objectType, List resourceList, Map options, String cacheList) 
    throws GarrefenException {
        // No clear-cache argument.
        return listResourceObjects(session, objectType, resourceList, options, cacheList, null);
    }

    public static List listResourceObjects(LighthouseContext session, 
            String objectType, List resourceList, Map options, String cacheList, String clearCacheIfExists) 
    throws GarrefenException {
        
        // Cache arguments are folded into a copy of options before the session lists objects
        // across the resources.
        List resList = null;
        if (session != null) {
            options = convertOptions(options,cacheList,null,clearCacheIfExists);
            resList = session.listResourceObjects(objectType, resourceList, options);
        }
        
        return resList;
    }

    public static List listResourceObjects(String subjectString,
            String objectType, List resourceList, Map options, String cacheList) 
    throws GarrefenException {
        // No clear-cache argument.
        return listResourceObjects(subjectString, objectType, resourceList, options, cacheList, null);
    }

    public static List listResourceObjects(String subjectString,
            String objectType, List resourceList, Map options, String cacheList, String clearCacheIfExists) 
    throws GarrefenException {
        
        List resList = null;
        if (subjectString != null) {
            Subject subject = new Subject(subjectString);
            Session session = SessionFactory.getSession(subject, 
                    "Admin", "Administrator Interface");
            // Opens a session from the subject string as in getResourceObject; a null subject
            // string gives null.
            resList = FormUtil.listResourceObjects(session, objectType, resourceList, options, cacheList, clearCacheIfExists);
        }
        
        return resList;
    }

    public static List listResourceObjects(LighthouseContext session, 
            String objectType, String resourceId, Map options, 
            String cacheList, String cacheTimeout, String clearCacheIfExists) 
    throws GarrefenException {
        List resList = null;
        // A null resource id returns null without calling the session.
        if (session != null && resourceId != null) {
            options = convertOptions(options,cacheList,cacheTimeout,clearCacheIfExists);
            resList = session.listResourceObjects(objectType, resourceId, options);
        }
        return resList;
    }

    public static List listResourceObjects(LighthouseContext session, 
            String objectType, String resourceId, Map options, String cacheList) 
    throws GarrefenException {
        // No cache timeout and no clear-cache argument.
        return listResourceObjects(session,objectType,resourceId,options,cacheList,null,null);
    }

    public static List listResourceObjects(LighthouseContext session, 
            String objectType, String resourceId, Map options, String cacheList, String clearCacheIfExists) 
    throws GarrefenException {
        // No cache timeout.
        return listResourceObjects(session,objectType,resourceId,options,cacheList,null,clearCacheIfExists);
    }

    public static List listResourceObjects(String subjectString,
            String objectType, String resourceId, Map options, 
            String cacheList, String cacheTimeout, String clearCacheIfExists) 
    throws GarrefenException {
        // Opens a session from the subject string, then defers to the single-resource session
        // overload.
        List resList = null;
        if (subjectString != null) {
            Subject subject = new Subject(subjectString);
            Session session = SessionFactory.getSession(subject, 
                    "Admin", "Administrator Interface");
            resList = FormUtil.listResourceObjects(session, objectType, resourceId, options, 
                    cacheList, cacheTimeout, clearCacheIfExists);
        }
        
        return resList;
    }

    public static List listResourceObjects(String subjectString,
            String objectType, String resourceId, Map options, String cacheList) 
    throws GarrefenException {
        // No cache timeout and no clear-cache argument.
        return listResourceObjects(subjectString,objectType,resourceId,options,cacheList,null,null);
    }

    public static List listResourceObjects(String subjectString,
            String objectType, String resourceId, Map options, String cacheList, String clearCacheIfExists) 
    throws GarrefenException {        
        // No cache timeout.
        return listResourceObjects(subjectString,objectType,resourceId,options,cacheList,null,clearCacheIfExists);
    }

    public static void clearResourceObjectListCache(LighthouseContext session,
            String objectType, List resourceList)
    throws GarrefenException {
        // Clears each resource's cache entry in turn; a null list does nothing.
        if (resourceList != null) {
            for (int i = 0; i < resourceList.size(); i++) {
                String resourceId = (String)resourceList.get(i);
                FormUtil.clearResourceObjectListCache(session, objectType, resourceId);
            }
        }
    }
    
    public static void clearResourceObjectListCache(LighthouseContext session,
            String objectType, String resourceId)
    throws GarrefenException {
        // Packs type and resource into the options map that the map-based overload sends to the
        // session.
        Map<String,Object> options = new HashMap<String,Object>();
        options.put("objectType", objectType);
        options.put("resourceId", resourceId);
        FormUtil.clearResourceObjectListCache(session, options);        
    }
    
    public static void clearResourceObjectListCache(LighthouseContext session,
            String objectType, String resourceId, 
            Map templateParameters)
        throws GarrefenException {
        // Adds the template parameters so only the cache entry for that parameter set is
        // addressed.
        Map<String,Object> options = new HashMap<String,Object>();
        options.put("objectType", objectType);
        options.put("resourceId", resourceId);
        options.put("templateParameters", templateParameters);
        FormUtil.clearResourceObjectListCache(session, options);        
    }
    
    public static void clearResourceObjectListCache(String subjectString,
            String objectType, List resourceList) 
    throws GarrefenException {

        // Same per-resource loop as the session overload, but each entry opens its own session
        // from the subject string.
        if (resourceList != null) {
            for (int i = 0; i < resourceList.size(); i++) {
                String resourceId = (String)resourceList.get(i);
                FormUtil.clearResourceObjectListCache(subjectString, objectType, resourceId);
            }
        }        
    }
        
    public static void clearResourceObjectListCache(String subjectString,
            String objectType, String resourceId)
    throws GarrefenException {
        // Packs type and resource into an options map for the subject-string overload.
        Map<String,Object> options = new HashMap<String,Object>();
        options.put("objectType", objectType);
        options.put("resourceId", resourceId);
        FormUtil.clearResourceObjectListCache(subjectString, options);        
    }
    
    public static void clearResourceObjectListCache(String subjectString,
            String objectType, String resourceId, Map templateParameters)
        throws GarrefenException {
        
        // Like the three-argument form with template parameters added.
        Map<String,Object> options = new HashMap<String,Object>();
        options.put("objectType", objectType);
        options.put("resourceId", resourceId);
        options.put("templateParameters", templateParameters);
        FormUtil.clearResourceObjectListCache(subjectString, options);        
    }

    public static void clearResourceObjectListCache(String subjectString,
            Map<String,Object> options) 
    throws GarrefenException {

        // Opens a session from the subject string; a null subject string does nothing.
        if (subjectString != null) {
            
            Subject subject = new Subject(subjectString);
            if (subject != null) {
                Session session = SessionFactory.getSession(subject, "Admin",
                        "Administrator Interface");
                FormUtil.clearResourceObjectListCache(session, options);
            }
        }
    }
    
    /**
     * Adds the session subject's name under "subject" to the caller's map before clearing, so the
     * map must be mutable and not null. A null session does nothing.
     */
    public static void clearResourceObjectListCache(LighthouseContext session,
            Map<String,Object> options) 
    throws GarrefenException {
        
        if (session != null) {
            options.put("subject", session.getSubject().getName());
            session.clearResourceObjectListCache(options);
        }
    }
    
    /**
     * Requires a resource id here; the overload with cache arguments below calls the session even
     * with a null id.
     */
    public static List getResourceObjects(LighthouseContext session,
            String objectType, String resourceId, Map options) 
    throws GarrefenException {
        
        List resObjects = null;
        if (session != null && resourceId != null) {
            resObjects = session.getResourceObjects(objectType, resourceId, options);
        }
        
        return resObjects;
    }

    public static List getResourceObjects(LighthouseContext session,
            String objectType, String resourceId, Map options, 
            String cacheList, String cacheTimeout, String clearCacheIfExists) 
    throws GarrefenException {
        
        List resObjects = null;
        if (session != null) {
            // Cache arguments are folded into a copy of options, as in listResourceObjects.
            options = convertOptions(options,cacheList,cacheTimeout,clearCacheIfExists);
            resObjects = session.getResourceObjects(objectType, resourceId, options);
        }
        
        return resObjects;
    }
    
    public static List getResourceObjects(String subjectString,
            String objectType, String resourceId, Map options) 
    throws GarrefenException {
        
        // Opens a session from the subject string; a null subject string gives null.
        List resObjects = null;
        if (subjectString != null) {
            Subject subject = new Subject(subjectString);
            Session session = SessionFactory.getSession(subject, 
                    "Admin", "Administrator Interface");
            resObjects = FormUtil.getResourceObjects(session, objectType, resourceId, options);
        }
        
        return resObjects;
    }

    public static List getResourceObjects(String subjectString,
            String objectType, String resourceId, Map options, 
            String cacheList, String cacheTimeout, String clearCacheIfExists) 
    throws GarrefenException {
        
        // Opens a session from the subject string and applies the cache arguments through the
        // session overload.
        List resObjects = null;
        if (subjectString != null) {
            Subject subject = new Subject(subjectString);
            Session session = SessionFactory.getSession(subject, 
                    "Admin", "Administrator Interface");
            resObjects = FormUtil.getResourceObjects(session, objectType, resourceId, 
                    options, cacheList, cacheTimeout, clearCacheIfExists);
        }
        
        return resObjects;
    }
    
    public static String getResourceIdentity(String subjectString, String resourceId)
    throws GarrefenException {
        
        // Any GarrefenException, including one from opening the session, ends as null, so a failed
        // login looks the same as a missing identity.
        String resIdentity = null;

        if (subjectString != null) {
            try {
                Subject subject = new Subject(subjectString);
                Session session = SessionFactory.getSession(subject, 
                        "Admin", "Administrator Interface");
                resIdentity = FormUtil.getResourceIdentity(session, resourceId);
                
            } catch (GarrefenException e) {
                // Just want to set resIdentity to null
            }
        }
        
        return resIdentity;
    }

    /**
     * Any GarrefenException while looking up the identity yields null, so a missing resource and a
     * failed lookup cannot be told apart.
     */
    public static String getResourceIdentity(Session session,
            String resourceId) throws GarrefenException {
        
        String resIdentity = null;
        if (session != null) {
            try {
                // The identity is looked up for the session subject's own name on the given
                // resource.
                resIdentity = session.getResourceIdentity(
                        session.getSubject().getName(), resourceId);
            }catch (GarrefenException e) {
                // Just want to set resIdentity to null
            }
        
            }
        
        return resIdentity;
    }    
    
    /**
     * Returns the account attribute names on the schema side that the rest of the code uses, one
     * per attribute type; null when the context, id or resource is missing or the resource has no
     * attribute types.
     */
    public static List getResourceSchemaAttributeNames(LighthouseContext context, String nameOrId) 
    throws GarrefenException {
        
        List names = null;        
        if (context != null && nameOrId != null) {
            Resource r = (Resource)context.getObject(Type.RESOURCE, nameOrId);
            if (r != null) {
                AccountAttributeType[] at = r.getAccountAttributeTypes();
                if (at != null && at.length > 0) {
                    names = new ArrayList(at.length);
                    for (int i = 0; i < at.length; i++) {
                        names.add(at[i].getName());
                    }
                }
            }            
        }        
        return names;        
    }

    /**
     * Same walk as getResourceSchemaAttributeNames, but returns each attribute's map name, the
     * name on the resource side.
     */
    public static List getResourceSchemaResourceAttributeNames(LighthouseContext context, String nameOrId) 
    throws GarrefenException {
        
        List names = null;        
        if (context != null && nameOrId != null) {
            Resource r = (Resource)context.getObject(Type.RESOURCE, nameOrId);
            if (r != null) {
                AccountAttributeType[] at = r.getAccountAttributeTypes();
                if (at != null && at.length > 0) {
                    names = new ArrayList(at.length);
                    for (int i = 0; i < at.length; i++) {
                        names.add(at[i].getMapName());
                    }
                }
            }            
        }        
        return names;        
    }

    /**
     * Any GarrefenException gives null.
     */
    public static List getResourceObjectTypeAttributeNames(LighthouseContext context, String resourceName, String objectType) {
        // A null context, name or type gives null without any lookup.
        List resObjTypeAttrNames = null;
        try {
            if (context != null && resourceName != null && objectType != null) {
                Resource r = (Resource)context.getObject(Type.RESOURCE, resourceName);
                resObjTypeAttrNames = r.getObjectTypeObjectAttributeNames(objectType);   
            }
        }catch (GarrefenException e) {
            // ignore
        }
        return resObjTypeAttrNames;
    }
    
    /**
     * Returns an empty list, never null, when arguments are missing, the resource has no object
     * types or the lookup throws GarrefenException. Null entries in the type array are skipped.
     */
    public static List getResourceObjectTypeDisplayNames(LighthouseContext context, String resourceName) {
        List resObjTypeNames = null;
        List result = new ArrayList();
        try {
            if (context != null && resourceName != null) {
                Resource r = (Resource)context.getObject(Type.RESOURCE, resourceName);
                Resource.ObjectType[] objectTypes = r.getObjectTypes();
                if (objectTypes != null) {
                    for (int i = 0; i < objectTypes.length; i++) {
                        Resource.ObjectType objectType = objectTypes[i];
                        if (objectType != null) {
                            result.add(objectType.getName());
                        }
                    }
                }
            }
        }catch (GarrefenException e) {
            // ignore
        }
        return result;
    }

    /**
     * getObjectIfExists is used, so a missing resource gives null instead of an exception.
     */
    public static Object getResourceAttributeFromResource(LighthouseContext context, 
            String resourceName, String resourceAttribute) 
    throws GarrefenException {
    	if (context != null && resourceName != null) {
    		Resource r = (Resource)context.getObjectIfExists(Type.RESOURCE, resourceName);
    		if (r != null) {
    			return r.getResourceAttributeVal(resourceAttribute);
    		}            
    	}        
    	
        return null;
    }

    /**
     * Returns the map name of the account attribute named leftHandSideName, or null when the
     * attribute is not defined on the resource.
     */
    public static Object getResourceAccountAttributeMapping(LighthouseContext context,
            String resourceName, String leftHandSideName)  throws GarrefenException {
    	if (context != null && resourceName != null) {
            Resource r = (Resource)context.getObject(Type.RESOURCE, resourceName);
            if (r != null) {
                AccountAttributeType attr = r.getAccountAttributeType(leftHandSideName);
                if (attr != null) {
                    return attr.getMapName();
                }
            }            
        }        
        
        return null;
    }
    
    /**
     * Returns the attribute's syntax as text; null when the resource or attribute is missing.
     */
    public static Object getResourceAccountAttributeType(LighthouseContext context,
            String resourceName, String leftHandSideName) 
    throws GarrefenException {
    	if (context != null && resourceName != null) {
            Resource r = (Resource)context.getObject(Type.RESOURCE, resourceName);
            if (r != null) {
                AccountAttributeType attr = r.getAccountAttributeType(leftHandSideName);
                if (attr != null) {
                    return attr.getSyntax().toString();
                }
            }            
        }        
        
        return null;
    }

    /**
     * Returns null without calling anything when the context, resource name or method name is
     * null; args are passed through as given.
     */
    public static Object callResourceMethod(LighthouseContext context, 
    										String resourceName,
                                			String methodName,
                                			Map args) 
    throws GarrefenException {
    	
    	Object retVal = null;
    	if (context != null && resourceName != null && methodName != null) {
    		retVal = context.callResourceMethod(resourceName, methodName, args);
        }
        
    	return retVal;
    }
    
    // This method takes a list of dn and returns a list of certain components of the dn
    public static List getListOfDnComponents(List dnlist, String componentName) {
        List complist = null;
        
        if (dnlist != null && componentName != null) {
            complist = new ArrayList();
            for (int i = 0; i < dnlist.size(); i++) {
                String comp = FormUtil.getDnComponent((String)dnlist.get(i), componentName);
                if (comp != null) {
                    complist.add(comp);
                }
            }
        } 
        if (complist != null && complist.size() > 1) {
            Collections.sort(complist);
        }
        return complist;
    }
    
    // This method takes a dn and returns a list of certain components of the dn
    public static List getListOfDnComponents(String dn, String componentName) {
        // The single result may be null when the component is not found; with one element no sort
        // happens.
        List complist = null;
        
        if (dn != null && componentName != null) {
            complist = new ArrayList();
            complist.add(getDnComponent(dn, componentName));        
        }
        if (complist != null && complist.size() > 1) {
            Collections.sort(complist);
        }
        return complist;
    }

    /**
     * Splits on commas with StringTokenizer, so commas inside values are not treated specially.
     * "cn" returns the first token's text after the first "CN=", ignoring case: "cn=Jo Smith,ou=x"
     * gives "Jo Smith". "domain" concatenates every token that starts with "dc=", ignoring case.
     * "rdn" and any other name return null.
     */
    public static String getDnComponent(String dn, String componentName) {
        String comp = null;

        if (dn != null && componentName != null) {
            StringTokenizer tok = new StringTokenizer(dn, ",");             
            if (tok != null) {
                List toklist = new ArrayList();
                while (tok.hasMoreTokens()) {
                    toklist.add(tok.nextToken());
                }
                if (componentName.equalsIgnoreCase("cn")) {
                    // The cn is read only from the first token; a dn whose first token lacks "CN="
                    // yields indexOf -1, so the substring starts at index 2.
                    String cn = (String)toklist.get(0);
                    comp = cn.substring(cn.toUpperCase(Locale.ENGLISH).indexOf("CN=")+3);
                    
                } else if (componentName.equalsIgnoreCase("rdn")) {
                    // not used for now
                    
                } else if (componentName.equalsIgnoreCase("domain")) {
                    StringBuffer dombuf = new StringBuffer();
                    for (int i = 0; i < toklist.size(); i++) {
                        String dncomp = (String)toklist.get(i);
                        if (dncomp.regionMatches(true, 0, "dc=", 0, 3)) {
                            dombuf.append(dncomp);
                        }
                    }
                    comp = dombuf.toString();
                }
            }
        }
        return comp;
    }

    /**
     * Each character of the delimiter string separates names, since StringTokenizer takes a
     * character set; names are trimmed. Names "a; b" with delimiter ";" and base "o=x" give
     * ["CN=a,o=x", "CN=b,o=x"], sorted. Null when any argument is null.
     */
    public static List buildDns(String names,String delimeter,String baseContext) {
        List dnlist = null;

        if (names != null && delimeter != null && baseContext != null) {
            StringTokenizer tok = new StringTokenizer(names,delimeter);
            if (tok != null) {
                List namelist = new ArrayList();
                while(tok.hasMoreTokens()) {
                    namelist.add(tok.nextToken().trim());
                }
                dnlist = buildDns(namelist,baseContext);
            }
        }
        if (dnlist != null && dnlist.size() > 1) {
            Collections.sort(dnlist);
        }
        return dnlist;
    }

    /**
     * Builds one dn per name and sorts them; a null name becomes a null entry, which natural
     * sorting cannot order.
     */
    public static List buildDns(List names,String baseContext) {

        List dnlist = null;

        if (names != null && baseContext != null) {
            dnlist = new ArrayList();
            for (int i = 0;i < names.size(); i++) {
                dnlist.add(buildDn((String)names.get(i),baseContext));
            }
        }
        if (dnlist != null && dnlist.size() > 1) {
            Collections.sort(dnlist);
        }
        return dnlist;
    }

    /**
     * Prepends "CN=" and appends the base after a comma, without escaping the name; null when
     * either part is null.
     */
    public static String buildDn(String name,String baseContext) {
        String dn = null;
        if (name != null && baseContext != null) {
            dn = "CN="+name+","+baseContext;
        }
        return dn;
    }

    /**
     * Loads the resource and asks its adapter proxy; a missing resource is not checked here before
     * the proxy call.
     */
    public static boolean isFeatureSupported(LighthouseContext ctx, String resourceName, String featureName)
    throws GarrefenException {
        
        Resource resource = (Resource)ctx.getObject(Type.RESOURCE, resourceName);
        ResourceAdapter proxy = ResourceAdapterBase.getAdapterProxy(resource, ctx);
        return proxy.isSupported(featureName);
    }
     
    public static List getAuditActions(LighthouseContext s, String objectType)
    throws GarrefenException {
        // Without the "ALL" entries.
        return getAuditActions(s, objectType, false);
    }

    /**
     * The resolver's list is changed in place: "ALL" and "UI_ATTR_ALL" are appended at the end,
     * only when includeAll is set and the list is not empty.
     */
    public static List getAuditActions(LighthouseContext s, String objectType, boolean includeAll)
    throws GarrefenException {
        LogKeyResolver resolver = new LogKeyResolver(s);
        List actions = resolver.getActionList(objectType);
        if (actions != null && actions.size() > 0 && includeAll) {
            actions.add("ALL");
            actions.add("UI_ATTR_ALL");
        }
        return actions;
    }

    public static List getAuditObjectTypes(LighthouseContext s)
    throws GarrefenException {
        // Object types known to the audit key resolver.
        LogKeyResolver resolver = new LogKeyResolver(s);
        return resolver.getObjectTypesList();
    }
        
    public static List getAuditStatusList(LighthouseContext s)
    throws GarrefenException {
        // Without the "ALL" entries.
        return getAuditStatusList(s, false);
    }
     
    public static List getAuditStatusList(LighthouseContext s, boolean includeAll)
    throws GarrefenException {
        // Appends "ALL" and "UI_ATTR_ALL" under the same rule as getAuditActions.
        LogKeyResolver resolver = new LogKeyResolver(s);
        List results = resolver.getStatusList();
        if (results != null && results.size() > 0 && includeAll) {
            results.add("ALL");
            results.add("UI_ATTR_ALL");
        }
        return results;
    }
    
    public static String getTypeDisplayName(LighthouseContext s, String typeName)
    throws GarrefenException {
        // Display name of an audit object type, as mapped by the resolver.
        LogKeyResolver resolver = new LogKeyResolver(s);        
        return resolver.mapObjectTypeToDisplayName(typeName);
    }
    
    public static List getTypeNamesWithEncryptedData()
    throws GarrefenException {
        // Names of types that hold encrypted data; an empty list when the registry returns no
        // array.
        Type[] types = Type.getTypesWithEncryptedData();
        List typeNames = new ArrayList();
        if ( types != null ){
            for (int i = 0; i < types.length; i++) {
                typeNames.add(types[i].getName());
            }
        }
        return typeNames;
    }
    
    public static String getCurrentServerKeyEncryption()
        throws GarrefenException {
        // Reads the server key's encryption setting from the system configuration.
        return ServerKeyStore.getPbeEncryptFromSysConfig();
    }
    
    public static String getCurrentObjectEncryption()
        throws GarrefenException {
        // The cipher used for current key data.
        return ServerKeyStore.getCurrentKeyDataCipher();
    }

    public static String getGatewayKeyEncryption()
        throws GarrefenException {
        // Reads the gateway key straight from the server cache rather than through a session.
        Server server = Server.getServer();
        ObjectCache cache = server.getCache();
        EncryptionKey gatewayKey = (EncryptionKey)cache.getObjectIfExists(Type.ENCRYPTION_KEY, GatewayEncryptionKeyViewer.GATEWAY_KEY_OBJECT);

        if ( null == gatewayKey ) {
            // No gateway key object: report the default cipher.
            return "DESede";
        } else {
            return gatewayKey.getDataCipherName();
        }
    }
    
    /**
     * Returns those of the encryption key ciphers that
     * Cipher.getAvailableCiphers() reports as available.
     * The names should match the ones in getAvailableEncryptionKeyCipherNames().
     */
    public static List<String> getAvailableEncryptionKeyCiphers(Session displaySession) {
        // The three encryption key ciphers.
        ArrayList<String> requestedCiphers = new ArrayList<String>();
        // The requested names are kept in this order; getAvailableEncryptionKeyCipherNames checks
        // the same three names.
        requestedCiphers.add("DESede");
        requestedCiphers.add("PBEWithMD5AndDES");
        requestedCiphers.add("PBEWITHSHA256And256BITAES-CBC-BC");

        return Cipher.getAvailableCiphers(requestedCiphers);
    }

    /*
     * The ciphers returned here should match the ones in getAvailableEncryptionKeyCiphers()
     */
    public static List<String> getAvailableEncryptionKeyCipherNames(Session displaySession) {

        // Labels are added in the fixed order of the checks below, one per available cipher, so a
        // missing cipher also drops its label.
        Locale locale = displaySession.getLocale();
        List<String> availableCiphers = getAvailableEncryptionKeyCiphers(displaySession);
        ArrayList<String> availableCipherNames = new ArrayList<String>();

        if ( availableCiphers.contains("DESede") ) {
            availableCipherNames.add( new Message("_FM_SERVER_ENCRYPTION_DEFAULT").getMessage(locale) );
        }

        if ( availableCiphers.contains("PBEWithMD5AndDES") ) {
            availableCipherNames.add( new Message("_FM_SERVER_ENCRYPTION_PASSWORD_DES").getMessage(locale) );
        }

        if ( availableCiphers.contains("PBEWITHSHA256And256BITAES-CBC-BC") ) {
            availableCipherNames.add( new Message("_FM_SERVER_ENCRYPTION_PASSWORD_AES").getMessage(locale) );
        }

        return availableCipherNames;
    }

    /**
     * Returns those of the data or gateway ciphers that
     * Cipher.getAvailableCiphers() reports as available.
     * The names should match the ones in getAvailableDataOrGatewayCipherNames().
     */
    public static List<String> getAvailableDataOrGatewayCiphers(Session displaySession) {
        // The four gateway data ciphers.
        ArrayList<String> requestedCiphers = new ArrayList<String>();
        // The requested names are kept in this order; getAvailableDataOrGatewayCipherNames checks
        // the same four names.
        requestedCiphers.add("DESede");
        requestedCiphers.add("AES_256_ECB");
        requestedCiphers.add("AES_192_ECB");
        requestedCiphers.add("AES_128_ECB");

        return Cipher.getAvailableCiphers(requestedCiphers);
    }

    /**
     * The ciphers returned here should match the ones in getAvailableDataOrGatewayCiphers()
     */
    public static List<String> getAvailableDataOrGatewayCipherNames(Session displaySession) {

        // Labels follow the fixed order of the checks below, one per available cipher.
        Locale locale = displaySession.getLocale();
        List<String> availableCiphers = getAvailableDataOrGatewayCiphers(displaySession);
        ArrayList<String> availableCipherNames = new ArrayList<String>();

        if ( availableCiphers.contains("DESede") ) {
            availableCipherNames.add( new Message("_FM_SERVER_ENCRYPTION_DEFAULT").getMessage(locale) );
        }

        if ( availableCiphers.contains("AES_256_ECB") ) {
            availableCipherNames.add( new Message("_FM_SERVER_ENCRYPTION_AES_256").getMessage(locale) );
        }

        if ( availableCiphers.contains("AES_192_ECB") ) {
            availableCipherNames.add( new Message("_FM_SERVER_ENCRYPTION_AES_192").getMessage(locale) );
        }

        if ( availableCiphers.contains("AES_128_ECB") ) {        
            availableCipherNames.add( new Message("_FM_SERVER_ENCRYPTION_AES_128").getMessage(locale) );
        }

        return availableCipherNames;
    }

    /**
     * Pairs startup types with display names by index and stops at the shorter array, so extra
     * entries in either array are dropped.
     */
    public static Map getStartupTypesMap() {
        HashMap startupTypes = new HashMap();
        int numStartupTypes = Util.length(Resource.STARTUP_TYPES);
        int numDisplayNames = Util.length(Resource.STARTUP_TYPES_DISPLAY_NAMES);
        for (int i = 0; (i < numStartupTypes) && (i < numDisplayNames); i++ ) {
            startupTypes.put( Resource.STARTUP_TYPES[i], Resource.STARTUP_TYPES_DISPLAY_NAMES[i] );
        }
        return startupTypes;   
    }
 
    /**
     * Returns "true" when the object exists, and also when reading it fails with
     * WSAuthorizationException, so an object the user may not read still counts as existing.
     * Otherwise null, not "false", including for unknown types or any other error.
     */
    public static String testObject(LighthouseContext s,String typeName,String id)
    {
        if (s == null) {
            return null;
        }
        String exists = null;
        try {
            Type type = Type.findType(typeName);
            PersistentObject o = s.getObjectIfExists(type,id);
            if (o != null) {
                exists = "true";
            }
        } catch (WSAuthorizationException e) {
            exists = "true";
        } catch (Throwable t) {
            // ignore
        }
        return exists;
    }

    public static String testUser(LighthouseContext s,String id)
    {
        // Same test for the User type.
        return testObject(s,"User",id);
    }

    
    /**
     * Both lists hold flat key/value pairs, as built by getAdministrators. Each pair of list2
     * whose key is not found anywhere in list1 is appended to list1 in place; a trailing unpaired
     * element of list2 is ignored. With list1 [a, A] and list2 [a, A, b, B] the result is [a, A,
     * b, B]. A null list1 returns list2 itself.
     */
    private static List mergeValueMaps(List list1, List list2)
    {
        List list = list1;
        if ( list2 != null && list2.size() > 0 ) {
            if ( list1 != null && list2.size() > 0 ) {
                int i = 0;
                int size = list2.size();
                while ((i + 1) < size)
                {
                    Object obj = list2.get(i);
                    if (!list1.contains(obj)) {
                        list1.add(obj);
                        i++;
                        list1.add(list2.get(i));
                        i++;
                    } else {
                        i = i + 2;
                    }
                }
            } else {
                list = list2;
            }
        }
        
        return list;
    }

    /**
     * src must be epoch milliseconds as text; "1000" gives the date one second after the epoch
     * formatted by Util.dateToString. Non-numeric, empty or null input gives null.
     */
    public static String formatDate(String src) {
        String fmt = null;
        
        if (src != null && src.length() > 0) {
            try {
                long l = Long.parseLong(src);
                Date d = new Date(l);
                fmt = Util.dateToString(d);
            } catch (NumberFormatException e) {
                // ignore
            }
            
        }
        
        return fmt;
    }
    
    /**
     * Reads the "Proxy Administrator" attribute of the named resource from the server cache and
     * opens a "Command Line Interface" session as that user. A resource without the attribute
     * throws UI_EXCEPTION_72; when the user is not in the cache the subject passed on is null.
     */
    public static Session getSessionForActiveSyncResource(String name) 
    throws GarrefenException {
        Session sess = null;

        try {
            Server server = Server.getServer();
            ObjectCache cache = server.getCache();
        
            Resource r = (Resource)cache.getObject(Type.RESOURCE,name);        
            String adminName = (String)r.getResourceAttributeVal("Proxy Administrator");
        
            if (adminName==null) {
                throw new GarrefenException(new Message("UI_EXCEPTION_72",name));
            }
            Subject subject = null;
            WSUser admin = (WSUser)cache.getObject(Type.USER,adminName);
            if (admin!= null) {
                subject = LoginModule.getSubject(cache,admin);
            }
            sess = SessionFactory.getSession(subject,"Command Line Interface","Admin");    
        } 
        catch (GarrefenException ex) {
            // fillInStackTrace replaces the recorded stack trace with the one at this point before
            // rethrowing.
            ex.fillInStackTrace();
            throw ex;
        } 
        return sess;
    }

/**
 * Returns the list of known servers.
 * 
 * @param s     the LighthouseContext currently in context
 * @return      a list of known server names
 */
    public static List listServers(LighthouseContext s) throws GarrefenException {
        // The registry's list of known servers, read through the given context.
        return ServerRegistry.listKnownServers(s);
    }
  /*
   * This method converts a date (in the form of a string) to a string of a pattern defined by
   * SimpleDateFormat (java.text.SimpleDateFormat) 
   * 
   * @param dateStr is a date object in the form of a string, as parsed to an object Date
   * @param simpleDateFormatPattern is a pattern which has to conform to SimpleDateFormatPattern
   * @return a string which represents the date conforming to the pattern defined by 
   * simpleDateFormatPattern (null is returned if one of the params is null)
   */
   public static String convertDateToString(String dateStr, String simpleDateFormatPattern) {
       String convertedDateStr = null;
       
       if((dateStr != null) && (simpleDateFormatPattern != null)) {
           // Parsing uses the deprecated Date(String) constructor, which throws
           // IllegalArgumentException for text it cannot read.
           Date date = new Date(dateStr);
           convertedDateStr = Util.dateToString(date, simpleDateFormatPattern);
       }
   
       return convertedDateStr;
   }

   /*
    * This method converts a date to a string of a pattern defined by
    * SimpleDateFormat (java.text.SimpleDateFormat)   
    * 
    * @param date is a date object
    * @param simpleDateFormatPattern is a pattern which has to conform to SimpleDateFormatPattern
    * @return a string which represents the date conforming to the pattern defined by 
    * simpleDateFormatPattern (null is returned if one of the params is null) 
    */
    public static String convertDateToString(Date date, String simpleDateFormatPattern) {
        String convertedDateStr = null;
       
       if((date != null) && (simpleDateFormatPattern != null)) {
           convertedDateStr = Util.dateToString(date, simpleDateFormatPattern);
       }
       return convertedDateStr;
   }
   

   /*
    * This method gets a date relative to the current date (depending on parameters ord, day and month)
    * and returns this date as a string in a pattern defined by simpleDateFormatPattern.
    * The pattern has to conform to SimpleDateFormatPattern (java.text.SimpleDateFormat)
    * and defaults to "yyyyMMdd HH:mm:ss".
    * (A call of this method is the same as call convertDateToString(Util.getRelativeDate(ord, day, mo),
    * simpleDateFormatPattern))
    */
    public static String getRelativeDateString(int ord, int day, int mo, String simpleDateFormatPattern) {
        // The relative date comes from Util.getRelativeDate(ord, day, mo) before the pattern
        // default is applied.
        Date date = Util.getRelativeDate(ord, day, mo);
        
        if (simpleDateFormatPattern==null) {
            simpleDateFormatPattern = "yyyyMMdd HH:mm:ss";
        }
                     
        return convertDateToString(date, simpleDateFormatPattern);
    }
   
   /*
   * This method gets a date relative to the current date (depending on parameters field and amount)
   * and returns this date as a string in a pattern defined by simpleDateFormatPattern. 
   * The pattern has to conform to SimpleDateFormatPattern (java.text.SimpleDateFormat)
   * and defaults to "yyyyMMdd HH:mm:ss".
   * (A call of this method is the same as call convertDateToString(Util.getRelativeDate(field, amount),
   * simpleDateFormatPattern)) 
   */
   public static String getRelativeDateString(int field, int amount, String simpleDateFormatPattern) {
       // The relative date comes from Util.getRelativeDate(field, amount).
       Date date = Util.getRelativeDate(field, amount);
       
       if (simpleDateFormatPattern == null) {
           simpleDateFormatPattern = "yyyyMMdd HH:mm:ss";
       }
       return convertDateToString(date, simpleDateFormatPattern);      
   }
  
	/**
	 * This method returns a Map of <repetitionUnitName, repetitionUnitDisplayName> entries.
	 * 
	 * @return A Map of repetition units
	 */
	public static Map getRepetitionUnitsMap() {
		// Maps each repetition unit's text form to its display name, skipping null entries.
		HashMap repUnitsMap = new HashMap();

		TaskSchedule.RepetitionUnit[] repUnits = TaskSchedule.RepetitionUnit.ITEMS;
		if (repUnits != null) {		
			for (int i = 0; i < repUnits.length; i++) {
				if (repUnits[i] != null) {
					repUnitsMap.put(repUnits[i].toString(), repUnits[i].getDisplayName());
				}
			}
		}
		return repUnitsMap;
	}

    /**
     * This method extracts a list of fully qualified names of the fields on the
     * given form (userForm by default).
     * 
     * Fields whose display class is a Container from the com.garrefen.ui.util.html
     * package are skipped.
     */
    public static List getFormFieldNames( LighthouseContext s, String processName )
        throws GarrefenException {


        List attributes = new ArrayList();

        ViewMaster vm = new ViewMaster(s);

        // A null process name falls back to "userForm".
        if ( processName == null ) {
            processName = "userForm";
        }
        
        Form form = ViewUtil.getForm( vm, processName );
        if ( form != null ) {
            // FormState over the form lets the iterator walk every field, including nested ones,
            // in the form's own order.
            FormState fs = new FormState( form, vm.getCache() );
            if ( fs != null ) {
                FieldIterator fi = fs.iterate();
                try {
                    while ( fi.hasNext() ) {
                        Form.Field field = fi.next();
                        if ( field != null ) {
                            FieldDisplay display = field.getDisplay();
                            if ( display != null ) {

                                String className = display.getClassName(); 
                                // The display class name is resolved inside the html package; a
                                // field whose class is a Container is left out. A class that fails
                                // to resolve is logged and the field is kept.
                                String fullClassName = "com.garrefen.ui.util.html." + className;
                                Class displayClass = null;

                                try {
                                    displayClass = Reflection.getClass( fullClassName );
                                    if (Container.class.isAssignableFrom( displayClass )) {
                                        continue;
                                    }
                                } catch(GarrefenException e) {
                                    syslogException( e );
                                }                             
                            }
                            String fieldName = field.getFullname();
                            if ( fieldName != null ) {
                                attributes.add( fieldName );
                            }
                        }   
                    }
                } finally {
                    // The field iterator is closed even when a field throws.
                    fi.close();
                }
            }
        }

        return attributes;

    }

    public static Map getAttributesSelectOptionGroupMap( LighthouseContext s )
        throws GarrefenException {
        // Form fields included, blank entry present, names qualified with "user." and
        // "user.accounts[...]", no common-attribute group.
        return getAttributesSelectOptionGroupMap(s, true, true, true, false, null, null);
    }

    public static Map getAttributesSelectOptionGroupMap( LighthouseContext s, Map additionalEntries, String additionalEntriesMsg )
    throws GarrefenException {
        // No form fields, no blank entry, short names, and attributes shared between resources
        // moved to a common group.
        return getAttributesSelectOptionGroupMap(s, false, false, false, true, additionalEntries, additionalEntriesMsg);
    }

    /**
     * Builds a map from group label to list of attribute names for grouped select options: the
     * localized form label, an optional label for additional entries, then one entry per resource
     * name. An empty-string key with empty value gives the blank choice.
     */
    private static Map getAttributesSelectOptionGroupMap( LighthouseContext s, boolean includeFormFields,
                                                            boolean includeBlankLine, boolean fullyQualifyNames,
                                                            boolean groupCommonAttributes,
                                                            Map additionalEntries, String additionalEntriesMsg )
        throws GarrefenException {
        
        HashMap attrMap = new HashMap();

        if( includeBlankLine ) {
            attrMap.put( "", "" );
        }

        if( includeFormFields ) {
            Message formMsg = new Message( "UI_TYPE_JAVA_FORM" );
            List formAttributes = getFormFieldNames( s, "userForm" );
            if( formAttributes != null ) {
                List fqFormAttributes = new ArrayList();
                Iterator iterator = formAttributes.iterator();
                while( iterator.hasNext() ) {
                    String attr = (String) iterator.next();
                    // The "user." prefix is added only when names are fully qualified.
                    fqFormAttributes.add( ( fullyQualifyNames ? "user." : "" ) + attr );
                }
                if( !fqFormAttributes.isEmpty() ) {
                    attrMap.put( formMsg.getMessage(), fqFormAttributes );
                }
            }
        }
        
        if (null != additionalEntries)
        {
            // Keys are sorted by their mapped display text with String.compareTo, which is
            // case-sensitive; every value must be a String.
            List additionalEntriesList = new ArrayList(additionalEntries.keySet());
            
            // Sort list
            Collections.sort(additionalEntriesList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return (((String)additionalEntries.get(o1)).compareTo((String)additionalEntries.get(o2)));
                } 
            });

            Message msg = new Message( additionalEntriesMsg );
            attrMap.put( msg.getMessage(), additionalEntriesList );
        }

        // Uses the default resource listing, so resources without the provisioning or active sync
        // facet are not shown.
        List resources = getResources( s );
        if( resources != null ) {
            HashMap allAttrs = new HashMap();
            List commonAttrs = new ArrayList();
            Iterator iterator = resources.iterator();
            while( iterator.hasNext() ) {
                String resource = (String) iterator.next();
                List fqResourceAttributes = getResourceAttributes( s, resource, fullyQualifyNames );
                // The first resource with an attribute owns it; when a later one has the same name
                // it moves to the common group, leaving both resources' lists. With R1 [a, b] and
                // R2 [b, c] the result is R1 [a], R2 [c], common [b]. A resource whose list
                // becomes empty is removed from the map or never added.
                if( groupCommonAttributes ) {
                    for( Iterator it = fqResourceAttributes.iterator(); it.hasNext(); ) {
                        String currentAttr = (String) it.next();
                        String alreadyOnResource = (String) allAttrs.get( currentAttr );
                        if( null != alreadyOnResource ) {
                            if( !commonAttrs.contains( currentAttr ) ) {
                                commonAttrs.add( currentAttr );
                            }
                            List alreadyOnResourceAttrs = (List) attrMap.get( alreadyOnResource );
                            if(null != alreadyOnResourceAttrs ) {
                                alreadyOnResourceAttrs.remove( currentAttr );
                                if( alreadyOnResourceAttrs.isEmpty() ) {
                                    attrMap.remove( alreadyOnResource );
                                }
                            }
                            it.remove();
                        } else {
                            allAttrs.put( currentAttr, resource );
                        }
                    }
                }
                if( !fqResourceAttributes.isEmpty() ) {
                    attrMap.put( resource, fqResourceAttributes );
                }
            }
            // The common group is sorted and always added when grouping, even when it is empty.
            if( groupCommonAttributes ) {
                Collections.sort( commonAttrs );
                Message commonMsg = new Message( "UI_COMMON_ATTRIBUTES" );
                attrMap.put( commonMsg.getMessage(), commonAttrs );
            }
        }
        
        return attrMap;
    }

    /**
     * Returns a two-level map: group label to a map from qualified name to short name. A form
     * field x maps "user.x" to "x"; resource AD's attribute email maps "user.accounts[AD].email"
     * to "email". Resources without schema attributes are left out.
     */
    public static Map getAttributesSelectValueMap( LighthouseContext s )
        throws GarrefenException {
        HashMap mapMap = new HashMap();

        Map formAttrMap = new HashMap();
        List formAttrList = getFormFieldNames( s, "userForm" );
        for( Iterator iterator = formAttrList.iterator(); iterator.hasNext(); ) {
            String formAttr = (String) iterator.next();
            String fqFormAttr = "user." + formAttr;
            formAttrMap.put( fqFormAttr, formAttr );
        }
        Message formMsg = new Message( "UI_TYPE_JAVA_FORM" );
        mapMap.put( formMsg.getMessage(), formAttrMap );

        List resources = getResources( s );
        if( resources != null ) {
            for( Iterator iterator = resources.iterator(); iterator.hasNext(); ) {
                String resource = (String) iterator.next();
                List resourceAttrs = getResourceSchemaAttributeNames( s, resource );
                if( resourceAttrs != null ) {
                    Map resourceAttrMap = new HashMap();
                    for( Iterator iterator1 = resourceAttrs.iterator(); iterator1.hasNext(); ) {
                        String resourceAttr = (String) iterator1.next();
                        resourceAttrMap.put( fullyQualifyResourceAttributeName( resourceAttr, resource ), resourceAttr );
                    }
                    mapMap.put( resource, resourceAttrMap );
                }
            }
        }

        return mapMap;
    }

    /**
     * Always returns a list, empty when the resource has no schema attributes.
     */
    private static List getResourceAttributes( LighthouseContext s, String resource, boolean fullyQualified )
        throws GarrefenException {
        List resourceAttributes = getResourceSchemaAttributeNames( s, resource );
        List fqResourceAttributes = new ArrayList();
        if( resourceAttributes != null ) {
            for( Iterator iterator1 = resourceAttributes.iterator(); iterator1.hasNext(); ) {
                String attr = (String) iterator1.next();
                if( fullyQualified ) {                
                    fqResourceAttributes.add( fullyQualifyResourceAttributeName( attr, resource ) );
                } else {
                    fqResourceAttributes.add( attr );
                }
            }
        }
        return fqResourceAttributes;
    }
    
    public static List getResourceAttributes( LighthouseContext s, String resource )
        throws GarrefenException {
        // Unqualified attribute names.
        return getResourceAttributes( s, resource, false );
    }
    
    /**
     * For attribute "email" on resource "AD" this gives "user.accounts[AD].email"; the resource
     * name is inserted unescaped.
     */
    private static String fullyQualifyResourceAttributeName( String attribute, String resource ) {
        StringBuffer fqAttr = new StringBuffer();
        fqAttr.append( "user.accounts[" );
        fqAttr.append( resource );
        fqAttr.append( "]." );
        fqAttr.append( attribute );
        return fqAttr.toString();
    }

    /**
     * Returns the version from the code_id of the named class.
     * 
     * Like other methods in the FormUtil class, it returns null if
     * an exception is encountered.
     * 
     */
    public static String getCodeIdVersion(String clazz) {
        String version = null;
        try {
            // Failures are logged through syslogException and result in null.
            String code_id = Util.getCodeId(clazz);
            version = Util.getVersionFromCodeId( code_id );
        } catch (Throwable t) {
            syslogException( t );
        }
        return version;
    }

    /**
     * Returns the version from the code_id of the given class.
     * 
     * Like other methods in the FormUtil class, it returns null if
     * an exception is encountered.
     * 
     */
    public static String getCodeIdVersion(Class clazz) {
        String version = null;
        try {
            // Failures are logged through syslogException and result in null.
            String code_id = Util.getCodeId(clazz);
            version = Util.getVersionFromCodeId( code_id );
        } catch (Throwable t) {
            syslogException( t );
        }
        return version;
    }    

    /**
     * Defaults to "string" when no definition is found. Names on "garrefen" or "global" give the
     * built-in attribute's type; resource attributes give the name of their syntax. A null session
     * gives null.
     */
    public static String getAccountAttributeType( LighthouseContext session, String fqAttrName ) {
        if ( session == null ) {
            return null;
        }

        String type = "string";
         
        Object attr = getAccountAttribute( session, fqAttrName );
        if ( attr instanceof Attribute ) {
            type = ((Attribute)attr).getType();
        }  else if ( attr instanceof AccountAttributeType ) {
            Syntax s = ((AccountAttributeType)attr).getSyntax();
            type = s.getName();
        }
        return type;
    }

    public static boolean isAccountAttributeMultiValued( LighthouseContext session, String fqAttrName ) {
        boolean mv = false;

        // "user.garrefen.roles" is always multi-valued and is answered without any lookup.
        if ( fqAttrName != null && fqAttrName.equals( "user.garrefen.roles" ) ) {
            return true;
        }

        // Unknown attributes are single-valued by default.
        Object attr = getAccountAttribute( session, fqAttrName );
        if ( attr instanceof Attribute ) {
            mv = ((Attribute)attr).getMultiValued();
        } else if ( attr instanceof AccountAttributeType ) {
            mv = ((AccountAttributeType)attr).isMulti();
        }
        
        return mv;
    }

    // attributes like garrefen.roles, garrefen.organization, accounts[Resource] ...
    private static Object getAccountAttribute( LighthouseContext session, String fqAttrName ) {
        Object attr = null;

        String resourceName = extractResourceName( fqAttrName );
        String attrName = extractAttributeName( fqAttrName );
        if ( "garrefen".equals( resourceName ) || "global".equals( resourceName ) ) {
            attr = Attribute.findAttribute( attrName );             
        } else {
            try {
                Resource resource = (Resource)session.getObjectIfExists( Type.RESOURCE, resourceName );
                if ( resource != null ) {
                    attr = resource.getAccountAttributeType( attrName );                                                
                }                                
            } catch (GarrefenException e) {
                // ignore
            }
        }  
        return attr;   
    }

    /**
     * Takes the text between the first and the last dot, then the part inside brackets if there is
     * one. "user.accounts[AD].email" gives "AD", and "user.garrefen.roles" gives "garrefen". A name
     * with fewer than two dots gives null.
     */
    private static String extractResourceName( String fqAttrName ) {
        String resourceName = null;
        if ( fqAttrName != null ) {
            int firstDotIndex = fqAttrName.indexOf( '.' );
            int lastDotIndex = fqAttrName.lastIndexOf( '.' );
            if ( firstDotIndex != -1 && lastDotIndex != -1 ) {
                if ( lastDotIndex > firstDotIndex ) {
                    resourceName = fqAttrName.substring( firstDotIndex + 1, lastDotIndex );
                    int firstBracketIndex = resourceName.indexOf( '[' );
                    int lastBracketIndex = resourceName.lastIndexOf( ']' );
                    if ( firstBracketIndex != -1 && lastBracketIndex != -1) {
                        if ( lastBracketIndex > firstBracketIndex ) {
                            resourceName = resourceName.substring( firstBracketIndex + 1, lastBracketIndex );
                        }
                    }
                }
            }       
        }
        return resourceName;
    }
    
    /**
     * Takes the text after the last dot: "user.accounts[AD].email" gives "email". A name without a
     * dot gives null.
     */
    private static String extractAttributeName( String fqAttrName ) {
        String attrName = null;
        if ( fqAttrName != null ) {
            int lastDotIndex = fqAttrName.lastIndexOf( '.' );
            if ( lastDotIndex != -1) {
                attrName = fqAttrName.substring( lastDotIndex + 1 );
            }
        }
        return attrName;
    }

    /**
     * Falls back to the JVM default locale when there is no session or it has no locale.
     */
    public static Locale getDisplayLocale( Session session ) {
        Locale locale = null;
        if ( session != null ) {
            locale = session.getLocale();
        }
        if ( locale == null ) {
            locale = Locale.getDefault();
        }  
        return locale;
    }

    /**
     * Returns a flat list [id1, label1, id2, label2, ...], not a map. Each label is the zone's
     * long name, in its daylight form when the zone is in daylight time now, followed by " (id)",
     * so every label is unique and no zone is lost in the label map. Labels sort with a collator
     * for the locale at IDENTICAL strength.
     */
    public static List getTimeZoneIdToDisplayNameMap( Locale locale ) {
        Map displayNameToTimeZone = new HashMap();
        String[] timeZoneIds = TimeZone.getAvailableIDs();
        Date now = new Date();
        for ( int i=0; i < timeZoneIds.length; i += 1 ) {
            String timeZoneId = timeZoneIds[ i ];
            TimeZone timeZone = TimeZone.getTimeZone( timeZoneId );
            boolean isDst = timeZone.useDaylightTime() ? timeZone.inDaylightTime( now ) : false;
            String displayName = timeZone.getDisplayName( isDst, TimeZone.LONG, locale );
            displayName = displayName.concat( " (" + timeZoneId +")" );
            displayNameToTimeZone.put( displayName, timeZone );
        }
        List names = new ArrayList( displayNameToTimeZone.keySet() );
        Collator collator = Collator.getInstance( locale );
        collator.setStrength( Collator.IDENTICAL );
        Collections.sort( names, collator );
        List idsAndNames = new ArrayList();
        for ( int i=0; i < names.size(); i += 1 ) {
            String name = (String)names.get( i );
            TimeZone timeZone = (TimeZone)displayNameToTimeZone.get( name );
            idsAndNames.add( timeZone.getID() );
            idsAndNames.add( name );
        }
        return idsAndNames;
    }
    
    public static final String getLocalizedHelpAsString(Session displaySession, Object help) {
        // The help object is localized with the session's locale.
        return RequestState.getLocalizedString(displaySession.getLocale(), help);
    }
    
    /**
     * Builds two-column text: each label plus ":" padded to the widest label length plus 5, then
     * the value and a newline. With labels "Name" and "Id" the widest is 4, so "Name:" and "Id:"
     * are padded to 9 characters. Null when either list is null or their sizes differ.
     */
    public static final String formatTransactionText(Locale locale, List attrNames, List attrValues) {
        if ((null == attrNames) || (null == attrValues) || (attrNames.size() != attrValues.size()))
        {
            return null;
        }
        
        StringBuffer buf = new StringBuffer();
        List attrNameStrings = new ArrayList();
        int maxWidth = 0;
        
        for (int i = 0; i < attrNames.size(); i++)
        {
            Object obj = attrNames.get(i);

            // The buffer is reused, so it is cleared before each label is formatted.
            buf.setLength(0);
            formatTransactionMessage(buf, locale, obj);
            attrNameStrings.add(buf.toString());
            
            if (buf.length() > maxWidth)
                maxWidth = buf.length();
        }        
        
        buf.setLength(0);

        for (int i = 0; i < attrNameStrings.size(); i++)
        {
            buf.append(Util.rpad(attrNameStrings.get(i) + ":", 5 + maxWidth, ' '));
            formatTransactionMessage(buf, locale, attrValues.get(i));

            buf.append("\n");
        }
        
        return buf.toString();
    }
    
    /**
     * Appends a value in localized form: MessageParameter and Message render for the locale, lists
     * render each element joined by ", ", null renders as the "UI_NONE" message, and any other
     * object is turned into text and used as a message key.
     */
    private static final void formatTransactionMessage(StringBuffer buf, Locale locale, Object message) {
        if (message instanceof MessageParameter)
        {
            MessageParameter msg = (MessageParameter)message;
            buf.append(msg.toString(locale));
        }
        else if (message instanceof Message)
        {
            Message msg = (Message)message;
            buf.append(msg.toString(locale));
        }
        else if (message instanceof List)
        {
            List list = (List)message;
            
            for (int i = 0; i < list.size(); i++)
            {
                formatTransactionMessage(buf, locale, list.get(i));
                if (i + 1 < list.size()) buf.append(", ");
            }            
        }
        else if (message == null)
        {
            formatTransactionMessage(buf, locale, "UI_NONE");
        }
        else
        {
            formatTransactionMessage(buf, locale, new Message(String.valueOf(message)));
        }
    }
    
    /**
     * Merges the messages locales for the given ids with the custom catalog locales, then returns
     * a flat list [id1, name1, ...] sorted by display name with a collator at IDENTICAL strength.
     * The map is inverted by display name, so two ids with the same name keep only one.
     */
    public static final List getInstalledLocales(List localeIds, Locale displayLocale)
    {
        List wpMessagesLocales = Locales.getWPMessagesLocales(localeIds);
        List customLocales = Locales.getCustomCatalogLocales();
        
        Set locales = new HashSet();
        locales.addAll(wpMessagesLocales);
        locales.addAll(customLocales);
        
        Map localeIdToDisplayName = Locales.localeIdToDisplayName(locales, displayLocale);
        
        Map displayNameToLocaleId = new HashMap();
        
        for(Iterator iterator = localeIdToDisplayName.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String localeId = (String)entry.getKey();
            String displayName = (String)entry.getValue();
            
            displayNameToLocaleId.put(displayName, localeId);
        }
        
        List names = new ArrayList(displayNameToLocaleId.keySet());
        
        Collator collator = Collator.getInstance(displayLocale);
        collator.setStrength(Collator.IDENTICAL);
        Collections.sort(names, collator);
        
        List idsAndNames = new ArrayList();
        for(int i = 0; i < names.size(); i++)
        {
            String name = (String)names.get(i);
            String localeId = (String)displayNameToLocaleId.get(name);
            
            idsAndNames.add(localeId);
            idsAndNames.add(name);
        }
        return idsAndNames;
    }
    
    /**
     * Returns each key as text in the GenericObject's key order; an empty list for a null object.
     */
    public static List getObjectAttributeNames(GenericObject obj)
    {
        List attrNames = new ArrayList();
        
        if (null != obj)
        {
            Set keySet = obj.keySet();
            
            for(Iterator iter = keySet.iterator(); iter.hasNext();)
            {
                Object key = iter.next();
                
                attrNames.add(key.toString());
            }
        }
        
        return attrNames;
    }
    
    public static List getAvailablePDFFonts()
    {
        return PdfReportRenderer.getInstalledFonts();
    }

    public static Map getAvailableCharsets()
    {
        return Charset.availableCharsets();
    }

    /**
     * Reads the "audit.publishers" class names from the system configuration extension and maps
     * each to the publisher's display name. A class that cannot be instantiated or read is logged
     * and skipped. A null context returns ListUtil.EMPTY_MAP; otherwise a new map.
     */
    public static Map getAuditPublisherMap(LighthouseContext context) 
    throws GarrefenException
    {
        Map publisherMap = ListUtil.EMPTY_MAP;

        if (null != context)
        {
            Configuration sysConfig = (Configuration)context.getObject(Type.CONFIGURATION, "#ID#Configuration:SystemConfiguration");
            GenericObject geo = (GenericObject)sysConfig.getExtension();
            
            List l = (List)geo.get("audit.publishers");
            
            publisherMap = new HashMap();
            
            if (null != l)
            {
                for(Iterator i = l.iterator(); i.hasNext();)
                {
                    String className = (String)i.next();
     
                    try
                    {
                        AuditLogPublisher publisher = (AuditLogPublisher)Reflection.instantiate(className);
                        String displayName = publisher.getDisplayName();
                        publisherMap.put(className, displayName);
                    }
                    catch (Throwable e) {
                        syslogException(e);
                    }
                }
            }
        }
        
        return publisherMap;
    }
    
    /**
     * Same as getAuditPublisherMap for "audit.formatters", but instantiation errors are not caught
     * here, so one unusable class name makes the whole call throw.
     */
    public static Map getAuditFormatterMap(LighthouseContext context) 
    throws GarrefenException
    {
        Map formatterMap = ListUtil.EMPTY_MAP;

        if (null != context)
        {
            Configuration sysConfig = (Configuration)context.getObject(Type.CONFIGURATION, "#ID#Configuration:SystemConfiguration");
            GenericObject geo = (GenericObject)sysConfig.getExtension();
            
            List l = (List)geo.get("audit.formatters");
            
            formatterMap = new HashMap();
            
            if (null != l)
            {
                for(Iterator i = l.iterator(); i.hasNext();)
                {
                    String className = (String)i.next();
                    
                    AuditRecordFormatter formatter = (AuditRecordFormatter)Reflection.instantiate(className);
                    String displayName = formatter.getDisplayName();
                    formatterMap.put(className, displayName);
                }
            }
        }
        
        return formatterMap;
    }

    /**
     * An empty list when the name is null or instantiation throws GarrefenException; other
     * exceptions propagate.
     */
    public static List getAuditPublisherOptions(String className)
    {
        List options = ListUtil.EMPTY_LIST;
        
        if (null != className)
        {
            try
            {
                AuditLogPublisher publisher = (AuditLogPublisher)Reflection.instantiate(className);
                options = publisher.getConfigurationOptions();
            }
            catch (GarrefenException e)
            {
            }
        }
        
        return options;
    }
    
    public static String getServletContextPath(RequestState request)
    {
        // Context path of the underlying servlet request.
        return request.getRequest().getContextPath();
    }

  /*
   * This method returns resources from End User Resources configuration
   * as a list of strings.
   * 
   * @param ctx is the context.
   * @return a list of the resources
   */
    public static List getEndUserResources(LighthouseContext ctx) throws GarrefenException {
        // Returns the configuration's extension list, or an empty list when the context is null or
        // the configuration or its extension is missing.
        List resources = new ArrayList();
        if (null != ctx)
        {
            Configuration conf = (Configuration)
                ctx.getObject(Type.CONFIGURATION, "#ID#Configuration:EndUserResources");
            if (null != conf)
            {
                resources = (List)conf.getExtension();
                if (null != resources)
                    return resources;
            }
        }
        return resources;
    }
    
    /**
     * <DL>
     *  <DD>
     *      This method retrieves a list of Library object names, appended to the <b>libraryName</b>,
     *      held in the <b>Library</b> object named <b>libraryName</b> that matches the <b>subtype</b>.
     *  </DD>
     *  <DD>
     *      Note: <i>A <b>Configuration</b> object is used as the representation of a <b>Library</b> object,
     *      because the <b>Library</b> is held as the extension of a <b>Configuration</b> object.</i>
     *  </DD>
     * </DL>
     * @param context the context.
     * @param libraryName the Library name whose objects are used.
     * @param subtype the subtype to be matched.
     * @return a List of qualifying item elements (in the form of 'libraryName:item').
     */
    public static final List getLibraryObjectNames(
            LighthouseContext context,
            String libraryName,
            String subtype) throws GarrefenException {
        List list = null;
        Configuration confObj = null;
        if (context != null && libraryName != null) {
            confObj =
                (Configuration) context.getObjectIfExists(Type.CONFIGURATION, libraryName);
            if (confObj != null) {
                Object obj = confObj.getExtension();
                if (obj instanceof Library) {
                    Library library =
                        (Library) obj;
                    List libElements = library.getItems();
                    if (libElements != null) {
                        Iterator iter = libElements.iterator();
                        while (iter.hasNext()) {
                            Object element = iter.next();
                            if (element instanceof PersistentObject) {
                                PersistentObject pObj =
                                    (PersistentObject) element;
                                String pObjSubType = pObj.getSubtype();
                                // The subtype must match exactly; items whose subtype is null
                                // never match.
                                if (pObjSubType != null
                                    && pObjSubType.equals(subtype)) {
                                    String pObjName = pObj.getName();
                                    if (list == null) {
                                        list = new ArrayList();
                                    }
                                    list.add(libraryName + ":" + pObjName);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    public static boolean isSubordinate(LighthouseContext ctx,String userName,Map options) throws GarrefenException {
        // Subordinate check handed to WSUserUtil with the same options.
        return WSUserUtil.isSubordinate(ctx,userName,options);
    }
  
  /**
   * Turns a millisecond count into hours, minutes and seconds for a localized summary message.
   * "5430000" gives 1 hour, 30 minutes and 30 seconds; leftover milliseconds are dropped. Null
   * input gives null and non-numeric text throws NumberFormatException.
   */
  public static String getSessionTimeoutString(String milliseconds, RequestState state ) {
      
      final int ONE_SECOND = 1000;
      final int ONE_MINUTE = ONE_SECOND * 60;
      final int ONE_HOUR = ONE_MINUTE * 60;
      
      String timeoutStr = null;
      List hms = new ArrayList();
      
      if ( null != milliseconds ) { 
          int timeout = Integer.parseInt( milliseconds );
          int hour = 0;
          int min = 0;
          int sec = 0;
          int remainder = 0;
          
          if( 0 != timeout ) {
              hour = timeout / ONE_HOUR;
              remainder = timeout % ONE_HOUR;
              if( 0 != remainder ) {
                  min = remainder / ONE_MINUTE;
                  remainder = remainder % ONE_MINUTE;
                  if( 0 != remainder ) {
                      sec = remainder / ONE_SECOND;
                  }
              }
          }

          hms.add(new Integer( hour ));
          hms.add(new Integer( min ));
          hms.add(new Integer( sec ));
          
          Message msg = new Message( "UI_LOGINAPPLIST_JSP_TIMEOUT_SUMMARY", hms.toArray() );
          timeoutStr = msg.getMessage( state.getLocale() );
      }
      
      return timeoutStr;      
  }

    /**
     * Maps each configuration name to the name of its extension, resolving references through the
     * server cache. Null references, missing configurations and extensions without a name are
     * skipped; configObjectRefs must not be null.
     */
    public static Map getConfigExtensionMap(List configObjectRefs)
            throws GarrefenException {
        
        Server server = Server.getServer();
        ObjectCache cache = server.getCache();
        HashMap extensionMap = new HashMap();
        
        Iterator iter = configObjectRefs.iterator();
        while (iter.hasNext()) {
            
            ObjectRef objectRef = (ObjectRef)iter.next();
            if (objectRef != null) {
                Configuration config = (Configuration)cache.resolve(objectRef);
                if (config != null) {
                    GenericObject extension = (GenericObject)config.getExtension();
                    if (extension != null) {
                        String extensionNameAttribute = extension.getName();
                        if (extensionNameAttribute != null) {
                            extensionMap.put(config.getName(), extensionNameAttribute);
                        }
                    }
                }
            }
        }
        
        return extensionMap;
    }
    
    /**
     * Resolves the configuration through the server cache and returns its extension, or null when
     * the reference or configuration is missing.
     */
    public static GenericObject getConfigExtension(ObjectRef objectRef)
    throws GarrefenException {
        GenericObject extension = null;
        
        if (objectRef != null) {
            Server server = Server.getServer();
            ObjectCache cache = server.getCache();
            
            Configuration config = (Configuration)cache.resolve(objectRef);
            if (config != null) {
                extension = (GenericObject)config.getExtension();
            }
        }
        
        return extension;
    }
    
    /**
     * Return a list of the names of the object types that can be exported.
     */
    public static List<String> getExportedTypes() {
        DataExporter exporter = DataExporter.getExporter();
        if (exporter != null) {
            Map<String, Object> types = exporter.getExportedTypes();
            if (types == null) {
                return null;
            }
            List<String> names = new ArrayList<String>();
            Iterator<String> iter = types.keySet().iterator();
            while (iter.hasNext()) {
                names.add(iter.next());
            }
            return names;
        }
        return null;
    }
    
    /**
     * Groups object names by subtype; rows without a subtype go under the null key. A null or
     * empty subtypes list applies no filter, so every object of the type is grouped.
     */
    public static Map<String, List> getObjectNamesBySubtype(LighthouseContext s, 
            String typeName, List<String> subtypes) 
    throws GarrefenException {
        Map<String, List> results = new HashMap<String, List>();
        QueryOptions ops = new QueryOptions();
        
        if (subtypes != null && subtypes.size() > 0) {
            ops.addCondition(Attribute.SUBTYPE, Operator.IN, subtypes);
        }
        
        QueryResult qresult = s.listObjects(
                com.garrefen.object.Type.findType(typeName), ops);

        if ( qresult != null) {
            while ( qresult.hasNext() ) {
                QueryResultRow row = qresult.next();
                String name = row.getName();
                String subtype = (String)row.getAttribute("subtype");
                
                List names = results.get(subtype);
                if (null == names) {
                    names = new ArrayList();
                    results.put(subtype, names);
                }
                
                names.add(name);
            }      
        } 
        
        return results;
            
    }

    public static boolean workItemTypeIsOrIsChildOf(LighthouseContext s, String selectedWorkItemType, String workItemType)
    throws GarrefenException {
        // A null context gives false without asking WorkItemUtil.
        if(null == s)
        {
            return false;
        }

        return WorkItemUtil.workItemTypeIsOrIsChildOf(s, selectedWorkItemType, workItemType);
    }

    /**
     * Returns null when the resource or its adapter is not found. Otherwise errors go under
     * "Errors" and the value of "wsResult" under "Results". A GarrefenException from the adapter is
     * caught and stored under "Errors", not thrown.
     */
    public static GenericObject callWebService(LighthouseContext ctx,
                                               String action,
                                               String objectType,
                                               String delegatingResourceName,
                                               String resourceName,
                                               GenericObject parameters)
            throws GarrefenException {

        GenericObject ret = null;
        if ((ctx != null) && (resourceName != null)) {
            // The resource is fetched with a condition that its auth type is "WebService".
            QueryOptions ops = new QueryOptions();
            ops.addCondition(Attribute.AUTH_TYPE, "WebService");
            Resource r = (Resource)ctx.getObject(Type.RESOURCE,
                    resourceName, ops);

            if (r != null) {
                ResourceAction ra = new ResourceAction();

                // The action is keyed by the resource's type string, and the object type, when
                // given, goes in as the "wsObjType" property.
                ra.putAction(r.getTypeString(), action);

                if (objectType != null) {
                    ra.setProperty("wsObjType", objectType);
                }

                com.garrefen.adapter.ResourceAdapter adapter =
                    com.garrefen.adapter.ResourceAdapterBase.getAdapterProxy(r,
                            ctx);
                if (adapter != null) {
                    try {
                        // The result object exists before the adapter runs, so a run with no error
                        // and an empty result returns an empty GenericObject rather than null.
                        ret = new GenericObject();
                        GarrefenResult res = adapter.run(ra, parameters);
                        if ((res != null) && res.hasError()) {
                            ret.put("Errors", res.getErrorMessage());
                        }
                        
                        if ((res != null) && (!res.isEmpty())) {
                            Object resObj = res.getNamedResultValue("wsResult");
                            ret.put("Results", resObj);
                        }
                    } catch (GarrefenException we) {
                        if (ret == null) {
                            ret = new GenericObject();
                        }
                        ret.put("Errors", we.getAllMessages());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Only "|" is escaped, because String.split reads the delimiter as a regular expression and
     * "|" alone would split between every character.
     */
    private static String escapeDelimiter(String delim) {
        String esc = null;
        if (delim != null) {
            esc = delim.replace("|","\\|");
        }
        return esc;
    }
    /**
     * With a delimiter, splits str into a fixed-size list: "a|b|c" with "|" gives [a, b, c], and
     * String.split drops trailing empty parts, so "a|b|" gives [a, b]. A null str with a delimiter
     * gives null. A null delimiter gives a one-element list holding str, even a null str.
     */
    public static List<String> getComplexFormat(String str,
                String delim) {

        List<String> retList = null;
        if (delim != null) {
            String escapedDelim = escapeDelimiter(delim);
            if (str != null) {
                retList = Arrays.asList(str.split(escapedDelim));
            }
        } else {
            retList = new ArrayList<String>();
            retList.add(str);
        }

        return retList;
    }

    public static List<GenericObject> convertListStrToGenObj(String format,
                                            String delim, String str)
                                                throws GarrefenException {
        // A single string is wrapped so the list overload does the work.
        List<String> strList = new ArrayList<String>();
        strList.add(str);
        return convertListStrToGenObj(format, delim, strList);
    }

    /**
     * Uses the format's parts as field names and stores the i-th value of each string under the
     * i-th name. Format "first|last", delimiter "|" and "Jo|Li" give {first=Jo, last=Li} named
     * "newattr0"; later objects are "newattr1" and so on. More values than names throws
     * IndexOutOfBoundsException.
     */
    public static List<GenericObject> convertListStrToGenObj(String format,
                                            String delim, List<String> strList)
                                                throws GarrefenException {
        List<GenericObject> goList = new ArrayList<GenericObject>();
        List<String> tokenList = getComplexFormat(format, delim);
        int namecount = 0;

        if ((strList != null) && (tokenList != null)) {
            for (String delimStr : strList) {
                List<String> delimList = getComplexFormat(delimStr, delim);
                if (delimList == null) continue;
                int count = 0;
                GenericObject genObj = new GenericObject();
                for (String val : delimList) {
                    genObj.put(tokenList.get(count++), val);
                }
                genObj.setName("newattr" + namecount++);
                goList.add(genObj);
            }
        }

        return goList;
    }

    public static List<String> convertListGenObjToStr(String format,
                                            String delim, List<GenericObject> genObjList)
                                            throws GarrefenException {
        // No date pattern: dates are written with toString.
        return convertListGenObjToStr(format,delim,genObjList,null);
    }
    
    /**
     * Inverse of convertListStrToGenObj: joins each object's values in format order with the raw
     * delimiter. A missing value becomes a single space so positions stay aligned: {first=Jo} with
     * "first|last" gives "Jo| ". Dates use dateFormat when given.
     */
    public static List<String> convertListGenObjToStr(String format,
                                            String delim, List<GenericObject> genObjList,
                                            String dateFormat)
                                            throws GarrefenException {
        List<String> strList = new ArrayList<String>();
        List<String> tokenList = getComplexFormat(format, delim);
        
        if ((genObjList != null) && (tokenList != null)) {
            for (GenericObject genObj : genObjList) {
                StringBuffer sb = new StringBuffer();
                boolean first = true;
                for (String token : tokenList) {
                    if (!first) {
                        sb.append(delim);
                    }
                    Object val = genObj.get(token);
                    if (val == null) {
                        sb.append(" ");
                    } else if (val instanceof Date) {
                        if (dateFormat == null) {
                            sb.append(val.toString());
                        } else {
                            sb.append(convertDateToString((Date)val,dateFormat));
                        }
                    } else {
                        sb.append(val);
                    }                                           
                    first = false;
                }
                strList.add(sb.toString());
            }
        }

        return strList;
    }
    
    /**
     * Reads the "IsSRMIntegrated" attribute of the resource with id "#ID#Resource:SRMWebServices".
     * A Boolean is used directly and any other value is parsed from its text. A missing context,
     * resource, attribute or value gives false.
     */
    public static boolean isSRMIntegrated(LighthouseContext ctx) throws GarrefenException {
	
	final String ATTR_NAME = "IsSRMIntegrated";

	boolean isIntegrated = false;

	if ( ctx != null ) {
	    Resource res = (Resource)ctx.getObjectIfExists(Type.RESOURCE, "#ID#Resource:SRMWebServices");

	    if ( res != null ) {
		ResourceAttribute attr = res.getResourceAttribute(ATTR_NAME);

		if ( attr != null ) {
		    Object objValue = attr.getValue();

		    if ( objValue instanceof Boolean ) {
			Boolean boolValue = (Boolean)objValue;
			isIntegrated = boolValue.booleanValue();
		    }
		    else if ( objValue != null ) {
			String strValue = objValue.toString();
			isIntegrated = Boolean.valueOf(strValue);
		    }
		}
	    }
	}

	return isIntegrated;
    }
}
