package com.sun.idm.exporter;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.Attribute;
import com.sun.idm.object.BagAttribute;
import com.sun.idm.object.ReferenceAttribute;
import com.sun.idm.object.ReferenceAttributeList;
import com.sun.idm.object.ReferenceBean;
import com.sun.idm.object.ScalarAttribute;
import com.sun.idm.object.ScalarAttributeList;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** This class is used to map Model field/attributes to local DB configurations used for the 
 *  IDM store.
 * @see <code>Field</code>, <code>Model.getAttribute</code>
 * @see com.sun.idm.object.Field
 * @see com.sun.idm.object.Model#getAttribute
 */
public class ModelInfo {

    private static final String CLASS = "com.sun.idm.exporter.ModelInfo";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);	

    // possible expressions for accessing fields in collections :
    // attribute    [index]            [key]            .member
    //
    // map-valued   admin[Business Organizations Administrator]
    // list-valued  assignedForms[0]
    // member-valued accounts[0].application
    //

    // regular expressions for field names
    private static final String RE_MAP = "[a-zA-Z0-9\\.\\-\\_]+\\[\\p{Alpha}+\\p{ASCII}*\\].*";
    /**
     * The trailing .* also accepts member paths such as accounts[0].application, so callers test
     * isMemberValued before isListValued. An empty index, as in accounts[], matches too.
     */
    private static final String RE_LIST = "[a-zA-Z0-9\\.\\-\\_]+\\[\\p{Digit}*\\].*";
    /**
     * Splitting accounts[3].name on either bracket gives accounts, 3 and .name. accounts[] gives
     * only accounts, since trailing empty strings are dropped. accounts[].name gives an empty key.
     */
    private static final String RE_SPLIT = "[\\[\\]]";
    /**
     * The collection needs an index, which may be empty. The member may contain dots but no
     * brackets, so only one level of nesting is recognised.
     */
    private static final String RE_MEMBER = "[a-zA-Z0-9\\.\\-\\_]+\\[\\p{Digit}*]\\.[a-zA-Z0-9\\.\\-\\_]+";
    /**
     * Splitting accounts[0].name gives accounts and name. A path without an [n]. separator stays
     * in one part.
     */
    private static final String RE_MEMBER_SPLIT = "\\[\\p{Digit}*\\]\\.";


    /** Gets the attribute name used to retrieve data from a model.  For example,
     *  account or accounts[0] would return account.
     * @see #getAttribute
     * @param path the field path
     */
    public static String getAttributeName (String path)
    {
        if (path == null) return null;
        // Returns everything before the first bracket; a path without brackets comes back whole.
        return path.split(RE_SPLIT)[0];
    }

    /** Gets the attribute key used to retrieve data from a model.  For example,
     *  accounts[0] would return 0.
     * @see #getAttribute
     * @param path the field path
     */
    public static String getAttributeKey (String path)
    {
        if (path == null) return null;
        String[] parts = path.split(RE_SPLIT);
        // The key is cut off at the next bracket, so a map key that contains a bracket is
        // truncated. accounts[] has no second part and returns null, while accounts[].name returns
        // an empty string.
        if (parts.length > 1) return parts[1];
        return null;
    }

    /** Gets the member used to retrieve data from a model.  For example,
     *  accounts[0].name returns name.
     * @see #getAttribute
     * @param path the field path
     */
    public static String getMember (String path)
    {
        if (path == null) return null;
        String[] parts = path.split(RE_MEMBER_SPLIT);
        // Null when the path has no indexed member, e.g. accounts[0].
        if (parts.length > 1) return parts[1];
        return null;
    }

    /** Gets the Collection name used to retrieve data from a model.  For example,
     *  accounts[0].name returns accounts.
     * @see #getAttribute
     * @param path the field path
     */
    public static String getCollectionName (String path)
    {
        if (path == null) return null;
        String[] parts = path.split(RE_MEMBER_SPLIT);
        if (parts.length > 1) return parts[0];
        return null;
    }


    /**
     * Builds a new bean that carries only the referenced id.
     */
    private static ReferenceBean getReference (ReferenceAttribute ra) {
        ReferenceBean ref = new ReferenceBean();
        ref.setId(ra.getId());
        return ref;
    }


    // getBeanAttribute iterates across foo[x].bar type field specifications
    // to get attribute data off a bean
    public static Object getBeanAttribute (Object bean, String attribute) throws Exception
    {
        if ((bean == null) || (attribute == null)) return null;

        String name = getAttributeName(attribute);
        String key = getAttributeKey(attribute);
        Class cls = bean.getClass();
        // getName is only used in the access error message; getField does the lookup. An empty
        // name makes charAt(0) throw before any lookup.
        String getName = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            // Member paths are tested first because they also match RE_LIST, so the order of these
            // three checks decides the branch. For accounts[3].name this gives list accounts, key
            // 3 and member name.
            if (isMemberValued(attribute)) {

                // get the list of data for fields of the form 
                // accounts[3].field

                List list = (List) getField(cls, bean, name);
                if (list == null) return null;

                String member = getMember(attribute) ;
                if ((member == null) || (member.length() == 0)) return list;

                // An empty index, as in accounts[].name, collects the member from every element in
                // list order. A null element contributes null, because the recursive call returns
                // null for a null bean.
                if ((key == null) || (key.length() <= 0)) {
                    // this is a list of lists : return all of the data
                    List<Object> data = new ArrayList<Object>();
                    for ( int i=0; i<list.size(); i++ ) {
                        Object ent = list.get(i);
                        data.add(getBeanAttribute(ent,member));
                    }
                    return data;
                }

                // The pattern allows digits only, but a number beyond int range throws
                // NumberFormatException, and an index past the end throws
                // IndexOutOfBoundsException. Both propagate to the caller.
                int index = Integer.parseInt(key);
                Object ent = list.get(index);
                return getBeanAttribute(ent,member);

            } else if (isListValued(attribute)) {

                // get the list of data for fields of the form
                // accounts[3]

                List list = (List) getField(cls, bean, name);
                if (list == null) return null;
                // accounts[] returns the whole list.
                if ((key == null) || (key.length() == 0)) return list;
                int index = Integer.parseInt(key);
                return list.get(index);

            } else if (isMapValued(attribute)) {

                // get the list of data for fields of the form
                // admin[riskAdmin]

                Map map = (Map) getField(cls, bean, name);
                if (map == null) return null;
                if (key == null) return map;
                return map.get(key);
            }

            // Without brackets the path is a plain property or public field.
            return getField(cls, bean, name);
            
        } catch (IllegalAccessException iae) {

            // Rethrown with the bean class, getter name and path so the failing expression can be
            // found; the original exception is not chained. Other reflection failures propagate
            // unchanged.
            throw new IllegalAccessException(cls.getName() + "." + getName + "() : " + attribute);
        }

    }


    // ==========================================================================
    // 
    // TypeInfo maintains information about a Model type :
    //   name        : the Model type
    //   isExport    : should we export this type of Model
    //   isQuery     : should we enable queries against the underlying database
    //   isQueue     : should we also push all modified objects through a JMS queue
    //   canPoll     : should we poll for objects of this type
    //   captureDelete: should we record the history of deleted objects of this type
    //   attributes  : a list of name/value/details for all of the addressable data
    //                 for the Model that is used for query purposes.  The name contains
    //                 a Model path; label contains the display name for the query;
    //                 the details descrive how to query the field (string, number, ...)
    //
    //
    // ==========================================================================

    public static class TypeInfo {

        private String _type;

        private String _name;

        private String _description;

        // polling interval
        private String _pollInterval;

        private boolean _isExport;      // export the model
        private boolean _isQuery;       // setup the model for queries to the local DB
        private boolean _isQueue;       // also notify through a JMS queue
        private boolean _canPoll;       // poll for objects of this type
        private boolean _captureDelete; // extract deleted object data

        // a AttrInfo list of all of the attributes for the Model
        private List _attributes;


        /**
         * Flags are written as their Boolean.toString text, "true" or "false".
         */
        public GenericObject toGenericObject ()
        {
            GenericObject go = new GenericObject();
            go.setName(_type);
            go.put("description", _description);
            go.put("canPoll", Boolean.toString(_canPoll));
            go.put("captureDelete", Boolean.toString(_captureDelete));
            go.put("exported", Boolean.toString(_isExport));
            go.put("queue", Boolean.toString(_isQueue));
            go.put("pollInterval", _pollInterval);
            go.put("queryable", Boolean.toString(_isQuery));
            go.put("attributes", _attributes);
            return go;
        }

        /**
         * The object's own name becomes the model type; go must not be null.
         */
        public TypeInfo (GenericObject go) {

            _type = go.getName();
            _name = go.getString("name");
            _description = go.getString("description");
            _canPoll = go.getBoolean("canPoll");
            _captureDelete = go.getBoolean("captureDelete");
            _isExport = go.getBoolean("exported");
            _isQueue = go.getBoolean("queue");
            _pollInterval = go.getString("pollInterval");
            _isQuery = go.getBoolean("queryable");
            _attributes = go.getList("attributes");
        }
        

        
        public String getType()               { return _type; }
        public String getName()               { return _name; }
        public String getPollInterval()       { return _pollInterval; }

        public boolean isExport()             { return _isExport; }
        public boolean isQuery()              { return _isQuery; }
        public boolean isQueue()              { return _isQueue; }
        public boolean canPoll()              { return _canPoll; }
        public boolean captureDelete()        { return _captureDelete; }

        public List getAttributes()           { return _attributes; }

        public void setType (String s)             { _type = s; }
        public void setName (String s)             { _name = s; }
        public void setPollInterval (String s)     { _pollInterval = s; }
        public void setExport (boolean b)          { _isExport = b; }
        public void setQuery (boolean b)           { _isQuery = b; }
        public void setQueue (boolean b)           { _isQueue = b; }
        public void setCanPoll (boolean b)         { _canPoll = b; }
        public void setCaptureDelete (boolean b)   { _captureDelete = b; }
        public void setAttributes (List l)         { _attributes = l; }

        public String toString ()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("TypeInfo:");
            buf.append(_type);
            buf.append("{");
            buf.append("name=");
            buf.append(_name);
            buf.append(",pollInterval=");
            buf.append(_pollInterval);
            buf.append(",isExport=");
            buf.append(_isExport);
            buf.append(",isQuery=");
            buf.append(_isQuery);
            buf.append(",isQueue=");
            buf.append(_isQueue);
            buf.append(",canPoll=");
            buf.append(_canPoll);
            buf.append(",captureDelete=");
            buf.append(_captureDelete);
            buf.append("}");
            return buf.toString();
        }
    }

    // ==========================================================================
    // 
    // AttrInfo defines the attributes exported to a local DB for a Model type:
    //   name    : the Model/Field name
    //   label   : a user friendly label
    //   isQuery : setup the field to be indexed in the local database
    //   isDisplay     : mark this field for display in the Audit Browser
    // 
    // 
    // ==========================================================================

    public static class AttrInfo {

        private String _name; // name
        private Object _label; // display label

        // states whether or not the field is used to construct a local database query
        private boolean _isQuery;

        // states whether or not the field is a used for display purposes
        private boolean _isDisplay;


        public GenericObject toGenericObject ()
        {
            GenericObject go = new GenericObject();
            go.setName(_name);
            go.put("label", _label);
            go.put("queryable", Boolean.toString(_isQuery));
            go.put("display", Boolean.toString(_isDisplay));
            return go;
        }

        public AttrInfo (GenericObject go) {
            _name = go.getName();
            _label = go.get("label");
            _isQuery = go.getBoolean("queryable");
            _isDisplay = go.getBoolean("display");
        }

        public String getName()               { return _name; }
        public Object getLabel()              { return _label; }
        public boolean isQuery()              { return _isQuery; }
        public boolean isDisplay()            { return _isDisplay; }

        public void setLabel (Object s)            { _label = s; }
        public void setName (String s)             { _name = s; }
        public void setQuery (boolean b)           { _isQuery = b; }
        public void setDisplay (boolean b)         { _isDisplay = b; }
    }


    /**
     * A selection on one subtype with its conditions and optional settings.
     */
    public static class SubCondition {

        String _subtype;
        List<AttributeCondition> _conditions;
        Map<String, Object> _options;

        
        /**
         * Leaves the options null; toString then leaves them out.
         */
        public SubCondition (String subType, List<AttributeCondition> conditions) {

            _subtype = subType;
            _conditions = conditions;
        }

        public SubCondition (String subType, List<AttributeCondition> conditions, Map<String, Object> opts) {

            _subtype = subType;
            _conditions = conditions;
            _options = opts;
        }
        
        public String getSubtype ()                     { return _subtype; }
        public List<AttributeCondition> getConditions ()  { return _conditions; }
        public Map<String, Object> getoptions ()        { return _options; }

        /**
         * For subtype Account, one condition and options {max=10} this gives "select Account
         * <condition>{max=10}". Each condition is preceded by a space; the options follow with no
         * separator.
         */
        public String toString ()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("select ");
            buf.append(getSubtype());

            if (_conditions != null) {

                // (ACCTTYPE LIKE '%SecurIdApp%') AND 
                for (AttributeCondition cond : _conditions) {
                    buf.append(" ");
                    buf.append(cond.toString());
                }
            }
            if (_options != null) {
                buf.append(_options.toString());
            }
            return buf.toString();
        }
    }



    /**
     * The whole path must match, so accounts[0], accounts[] and also accounts[0].application are
     * list-valued.
     */
    public static boolean isListValued (String path)
    {
        if (path == null) return false;
        return path.matches(RE_LIST);
    }


    /**
     * The key must start with a letter, so admin[riskAdmin] matches but accounts[0] does not.
     */
    public static boolean isMapValued (String path)
    {
        if (path == null) return false;
        return path.matches(RE_MAP);
    }


    /**
     * True only for one indexed collection followed by a single member, e.g.
     * accounts[0].application or accounts[].application.
     */
    public static boolean isMemberValued (String path)
    {
        if (path == null) return false;
        return path.matches(RE_MEMBER);
    }




    /**
     * A public no-argument getter is tried first; getMethod sees only public methods, inherited
     * ones included. Then public fields named _x and x are tried. If neither exists, a
     * NoSuchMethodException naming the getter is thrown.
     */
    private static Object getField (Class cls, Object bean, String fieldName) throws Exception
    {
        if ((bean == null) || (fieldName == null)) return  null;
        // fieldName must be non-empty, or charAt(0) throws.
        String getName = "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);

        // first try to see if a get method exists to get the field
        try {
            Method meth = cls.getMethod(getName);
            if (meth != null)
                return meth.invoke(bean);

        } catch (NoSuchMethodException nsm) {}

        // didn't find method, so we'll try the field now
        String[] names = new String[] { "_" + fieldName, fieldName};
        Field field = null;
        for ( int i=0; i<names.length; i++ ) {
            try {
                // The loop does not stop at the first hit, so a plain field x overrides _x when
                // both exist.
                field = cls.getField(names[i]);
            } catch (NoSuchFieldException nsf) {}
        }

        // didn't find a field either
        if (field != null)
            return field.get(bean);
        else
            throw new NoSuchMethodException(cls.getName() + "." + getName + "()");
    }




    /**
     * Unwraps the known attribute types; any other object is read as a bean with path as its
     * property. Scalar values and reference lists ignore path.
     */
    private static Object getSubAttribute (Object data, String path) throws Exception
    {
        if (data == null) return null;

        if (data instanceof Attribute) {

            // this is one of the defined attribute types
            if (data instanceof ScalarAttribute) {

                ScalarAttribute sa = (ScalarAttribute)data;
                return sa.getValue();

            } else if (data instanceof ScalarAttributeList) {

                ScalarAttributeList sal = (ScalarAttributeList)data;
                return sal.getValues();

            } else if (data instanceof BagAttribute) {

                BagAttribute ba = (BagAttribute)data;
                // With a path, only that bag entry is returned; otherwise a map from every
                // attribute name to its values.
                if (path != null) return ba.getValues(path);
                Map map = new HashMap();
                for ( String name : ba.getAttributeNames() ) {
                    map.put(name, ba.getValues(name));
                }
                return map;

            } else if (data instanceof ReferenceAttribute) {

                ReferenceAttribute ra = (ReferenceAttribute)data;
                if (path == null) return getReference(ra);   // returns the reference Bean

                // Only the id member can be read from a reference; any other member yields null.
                if ("id".equals(path)) return ra.getId();
                return null;

            } else if (data instanceof ReferenceAttributeList) {

                ReferenceAttributeList ral = (ReferenceAttributeList)data;
                return ral.getReferences();
            }

            // This is an Error, not an Exception, so the catch block in getAttribute neither
            // traces nor rethrows it as an Exception.
            throw new Error("ModelInfo unknown attribute type " + data);

        } else {

            // we have a java bean
            return getBeanAttribute(data, path);
        }
    }



    // enable field lookup within model 
    public static Object getAttribute (Model model, String attribute) throws Exception
    {
        final String METHOD = "getAttribute";
        if ((model == null) || (attribute == null)) return null;

        String name = getAttributeName(attribute);
        String key = getAttributeKey(attribute);

        // fetch the root model attribute
        Object attrVal = model.getAttribute(name);

        // The root lookup sits outside the try, so its failures are not traced here. The dispatch
        // matches getBeanAttribute, but members are resolved through getSubAttribute so attribute
        // wrappers get unwrapped. Member paths are tested first because they match the list
        // pattern as well.
        try {
            if (isMemberValued(attribute)) {

                // get a sub attribute that is a member of a collection
                List list = (List) attrVal;
                if (list == null) return null;

                String member = getMember(attribute) ;
                if ((member == null) || (member.length() == 0)) return list;

                // accounts[].name yields one entry per element, in list order.
                if ((key == null) || (key.length() <= 0)) {
                    // get all of the members of the parent list
                    List<Object> data = new ArrayList<Object>();
                    for ( int i=0; i<list.size(); i++ ) {
                        Object ent = list.get(i);
                        data.add(getSubAttribute(ent,member));
                    }
                    return data;
                }

                // A key beyond int range or an index past the end throws here and is traced below.
                int index = Integer.parseInt(key);
                Object ent = list.get(index);
                return getSubAttribute(ent,member);

            } else if (isListValued(attribute)) {

                List list = (List) attrVal;
                if (list == null) return null;
                if ((key == null) || (key.length() == 0)) return list;
                int index = Integer.parseInt(key);
                return list.get(index);

            } else if (isMapValued(attribute)) {

                Map map = (Map) attrVal;
                if (map == null) return null;
                if (key == null) return map;
                return map.get(key);
            }

            // no complex field types
            return attrVal;
            
        } catch (Exception e) {

            // The same exception is rethrown, so callers still see its original type.
            TRACE.info3(METHOD, "error getting data from " + model.getIdmType() + "." + attribute + " : " + e);
            throw e;
        }
    }
}
