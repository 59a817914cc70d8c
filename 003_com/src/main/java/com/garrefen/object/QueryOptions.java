package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Options for repository queries, kept as named properties with
 * get/set accessors.
 */

public class QueryOptions extends GenericObject
{
    public static final String code_id =
        "$Id: QueryOptions.java,v 1.17.8.1 2009/10/26 21:11:37 sj201654 Exp $";
    
    private static final String CLASS = "com.garrefen.object.QueryOptions";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    public static final String ATT_USER_TYPE = "userType";
    
    public static final String USER_TYPE_ADMINISTRATOR = "administrator";
    
    public static final String USER_TYPE_APPROVER = "approver";

    public static final String USER_TYPE_REMEDIATOR = "RemediationWorkItem";
    
    public static final String ATT_PERMISSIONS = "permissions";
    
    public static final String ATT_SIMILAR_TO = "similarTo";

    public QueryOptions()
    {
    }

    public QueryOptions( Map options )
        throws GarrefenException
    {
        assimilate( options );
    }

    public void setSubject( Subject s ) {
        put( "subject", s );
    }

    /**
     * The static getters let a plain options Map be read the same way as a QueryOptions. Returns
     * null when the map is null, the key is missing or the value is not a Subject.
     */
    public static Subject getSubject( Map options )
    {
        Subject s = null;

        if ( options != null ) {
            Object o = options.get( "subject" );
            if ( o instanceof Subject )
                s = (Subject)o;
        }

        return s;
    }

    public Subject getSubject() {
        return getSubject( this );
    }

    /**
     * Sets the maximum number of rows to read from an unfiltered list.
     * 
     * @param   max  The maximum number of rows to read from an unfiltered list.
     */
    public void setUnfilteredMaxRows( int max ) {
        put( "unfilteredMaxRows", new Integer(max) );
    }
    
    public int getUnfilteredMaxRows()
    {
        return getUnfilteredMaxRows( this );
    }

    /**
     * Returns 0 when the map is null, the key is missing or the value is not an Integer, so a
     * count stored as a String or Long is ignored.
     */
    public static int getUnfilteredMaxRows( Map options )
    {
    	String METHOD = "getUnfilteredMaxRows";
    	TRACE.entryMsg1(METHOD, "options={0}", options);
        int maxRows = 0;

        if ( options != null ) {
            Object o = options.get( "unfilteredMaxRows" );
            if ( o instanceof Integer )
                maxRows = (Integer)o;
        }

    	TRACE.exit1(METHOD, maxRows);
        return maxRows;
    }

    /**
     * Sets the maximum number of rows returned from the query.
     * 
     * @param   max  The maximum number of rows returned from the query
     */
    public void setMaxRows( int max ) {
        put( "maxRows", new Integer(max) );
    }
    
    public int getMaxRows()
    {
        return getMaxRows( this );
    }

    /**
     * Same rules as getUnfilteredMaxRows: 0 unless an Integer is stored under "maxRows".
     */
    public static int getMaxRows( Map options )
    {
    	String METHOD = "getMaxRows";
    	TRACE.entryMsg1(METHOD, "options={0}", options);
        int maxRows = 0;

        if ( options != null ) {
            Object o = options.get( "maxRows" );
            if ( o instanceof Integer )
                maxRows = (Integer)o;
        }

    	TRACE.exit1(METHOD, maxRows);
        return maxRows;
    }

    /**
     * Hints to the query result layer that the results may be read
     * with a buffered iterator.
     *      
     * @param b
     *  "true" to request buffered results
     */
    public void setBuffered(boolean b)
    {
        put( "buffered", Boolean.valueOf( b ) );
    }
    
    /**
     * Sets the size of the blocks of rows read from the repository to
     * satisfy a query.
     * 
     * @param   size  The size of a block of rows to read from the 
     *  repository with each operation.
     */
    public void setBlockSize( int size )
    {
        put( "blockSize", new Integer(size) );
    }
    
    public int getBlockSize()
    {
        return getBlockSize( this );
    }

    /**
     * 0 unless an Integer is stored under "blockSize"; setBlockSize always stores one.
     */
    public static int getBlockSize(Map options)
    {
        String METHOD = "getBlockSize";
        TRACE.entryMsg1(METHOD, "options={0}", options);
        int blockSize = 0;

        if (options != null) {
            Object o = options.get( "blockSize" );
            if (o instanceof Integer) {
                blockSize = (Integer)o;
            }
        }

        TRACE.exit1(METHOD, blockSize);
        return blockSize;
    }

    /**
     * Stored as a Boolean because isNoCache ignores any other type, including the string "true".
     */
    public void setNoCache(boolean b)
    {
        put( "noCache", Boolean.valueOf( b ) );
    }

    /**
     * Sets the "orderBy" property from a single name, a List or an array.
     * Replaces any values previously set, including those added with
     * addOrderBy().  Lists and arrays are stored as an ArrayList.
     * A null argument clears the property value.
     * 
     * @param   name   name of the property, typically an attribute but can be
     * something like PasswordExpiration that is not an attribute.
     */
    public void setOrderBy( Object name ) {
        String METHOD = "setOrderBy(Object)";
        TRACE.entryMsg1(METHOD, "name={0}", name);
        
        if ( name == null )
            remove( "orderBy" );
        else {
            // An ArrayList is stored as given, without a copy, so the caller's list and this
            // property share later changes, including appends from addOrderBy. Other lists and
            // arrays are copied into a new ArrayList; Arrays.asList alone would be fixed-size and
            // addOrderBy could not append to it.
            if ( name instanceof ArrayList ) {
                put( "orderBy", name );
            } else if ( name instanceof List ) {
                put( "orderBy", new ArrayList( (List)name ) );
            } else if ( name instanceof Object[] ) {
                put( "orderBy", new ArrayList( Arrays.asList( (Object[])name ) ) );
            } else {    
                // A single value is kept as is; addOrderBy turns it into a list when a second name
                // arrives.
                put( "orderBy", name );
            }
        }

        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, "set orderBy=" + get("orderBy"));
        }
        
        TRACE.exit1(METHOD);
    }
    
    /**
     * Add a property name (such as an attribute) to the list of things that
     * might be used to order a query result.  The order of properties 
     * added defines the significance of the sort.
     * 
     * @param   name   name of the property, typically an attribute but can be
     *                 something like PasswordExpiration that is not an attribute.
     */
    public void addOrderBy( Object name )
    {
        // Example: addOrderBy("a") stores "a", then addOrderBy("b") replaces it with the list
        // ["a", "b"]; a third call appends to that list in place.
        Object o = get( "orderBy" );
        if ( o == null )
            put( "orderBy", name );
        else if ( o instanceof List )
            ((List)o).add( name );
        else {
            List l = new ArrayList();
            l.add( o );
            l.add( name );
            put( "orderBy", l );
        }
    }
    
    //
    // Names of the attributes that the query is ordered by
    //
    public List getOrderByAttributeNames()
    {
        return getOrderByAttributeNames( this );
    }

    
    /**
     * Never null: an empty list when no order-by entry resolves to an Attribute.
     */
    public static List getOrderByAttributeNames(Map options)
    {
        Attribute[] attributes = getOrderBy(options);
        
        List obattrlist = new ArrayList();
        if (attributes != null) {
            for (int i=0; i<attributes.length; i++) {
                obattrlist.add(attributes[i].getName());
            }
        }
    
        return obattrlist;
    }

    
    public Attribute[] getOrderBy()
    {
        return getOrderBy( this );
    }

    /**
     * Accepts an Attribute, a name resolved with Attribute.findAttribute, or a List of either.
     * Unresolved names and other types are dropped silently, and an array stored directly with put
     * is not recognized. Returns null, not an empty array, when nothing resolves.
     */
    public static Attribute[] getOrderBy( Map options )
    {
        String METHOD = "getOrderBy";
    	TRACE.entryMsg1(METHOD, "options={0}", options);
        Attribute[] obatts = null;

        if ( options != null ) {

            Object op = options.get( "orderBy" );
            TRACE.variable3(METHOD, "current orderBy", op);
            if ( op != null ) {

                List attlist = new ArrayList();
                if ( op instanceof Attribute ) {
                    attlist.add(op);
                } else if ( op instanceof String ) {
                    Attribute a = Attribute.findAttribute((String)op);
                    if ( a != null )
                        attlist.add(a);
                } else if ( op instanceof List ) {
                    Iterator it = ((List)op).iterator();
                    while ( it.hasNext() ) {
                        Object o = it.next();
                        if (o instanceof Attribute)
                            attlist.add(o);
                        else if ( o instanceof String ) {
                            Attribute a = Attribute.findAttribute((String)o);
                            if ( a != null )
                                attlist.add(a);
                        }        
                    }
                }

                if ( attlist != null && attlist.size() > 0 ) {
                    obatts = new Attribute[attlist.size()];
                    attlist.toArray(obatts);
                }
            }
        }

        TRACE.exit1(METHOD, obatts);
        return obatts;
    }

    /**
     * Define where the result returned will begin.
     * @param concatKey list of attributes appended together that define partial order of the search.
     *                  When not present, start with lowest possible value.
     */
    public void setStartAfter( Object concatKey ) {
        // Always stores an ArrayList, since getStartAfter throws IllegalStateException for any
        // other type. A value that is neither a List nor an array is converted with Util.toString
        // and wrapped in a one-element list.
        String METHOD = "setStartAfter";
        TRACE.entryMsg1(METHOD, "concatKey={0}", concatKey);

        if ( concatKey == null )
            remove( "startAfter" );
        else {

            if (concatKey instanceof List) {
                // ArrayLists are stored without a copy; their elements are not converted, so they
                // must already be Strings for getStartAfter.
                if (!(concatKey instanceof ArrayList)) {
                    concatKey = new ArrayList((List)concatKey);
                }
            } else if (concatKey instanceof Object[]) {
                concatKey = new ArrayList(Arrays.asList((Object[])concatKey));
            } else {
                String singleValue = Util.toString(concatKey);
                concatKey = new ArrayList(1);
                ((List)concatKey).add(singleValue);
            }

            put( "startAfter", concatKey );

            TRACE.variable4(METHOD, "startAfter", concatKey);
        }

        TRACE.exit1(METHOD);
    }
    
    /**
     * Return an array of Strings defining where the result returned will begin.
     * @return 
     *   startAfter elements out of the options map and converted into an array
     *   of String.  If the 'startAfter' value exists, then the array returned
     *   will be non-null and have at least one element, otherwise the method
     *   will return null.
     * 
     * This will throw an IllegalStateException under the following 
     * conditions:
     *   - startAfter is not an ArrayList
     *   - There are less than one elements in the ArrayList
     */
    public String[] getStartAfter()
    {
        return getStartAfter( this );
    }

    /**
     * Elements are copied with toArray into a String[], which throws ArrayStoreException for a
     * non-String element. An empty List passed to setStartAfter is stored and makes this throw
     * IllegalStateException.
     */
    public static String[] getStartAfter( Map options )
    {

        String METHOD = "getStartAfter";
        TRACE.entryMsg1(METHOD, "options={0}", options);
        String[] startAfter = null;

        if ( options != null ) {

            Object opValue = options.get("startAfter");
            TRACE.variable3(METHOD, "opValue", opValue);
            if ( opValue != null ) {

                if ( !(opValue instanceof ArrayList) ) {
                    throw new IllegalStateException("startAfter is not an ArrayList");
                }

                int numValues = Util.size((List)opValue);
                if ( numValues == 0 ) {
                    throw new IllegalStateException("startAfter is empty");
                }

                startAfter = new String[numValues];
                ((List)opValue).toArray(startAfter);

            }
        }

        TRACE.exit1(METHOD, startAfter);
        return startAfter;
    }

    /**
     * Define where the result returned will end before that limit.
     * @param concatKey list of attributes appended together that define partial order of the search.
     *                  When not present, end with highest possible value.
     * 
     * The "highValues" string is converted to a list with "highValues"
     * as its only element.
     */
    public void setEndBefore( Object concatKey )
    {
        String METHOD = "setEndBefore";
        TRACE.entryMsg1(METHOD, "concatKey={0}", concatKey);

        if ( concatKey == null ) {
            remove( "endBefore" );
        } else if ( "highValues" == concatKey ) {
            String singleValue = Util.toString(concatKey);
            concatKey = new ArrayList(1);
            ((List)concatKey).add(singleValue);

            put( "endBefore", concatKey );
            TRACE.variable4(METHOD, "endBefore", concatKey);
        } else {

            // Same conversion rules as setStartAfter; getEndBefore requires the stored value to be
            // an ArrayList.
            if (concatKey instanceof List) {
                if (!(concatKey instanceof ArrayList)) {
                    concatKey = new ArrayList((List)concatKey);
                }
            } else if (concatKey instanceof Object[]) {
                concatKey = new ArrayList(Arrays.asList((Object[])concatKey));
            } else {
                String singleValue = Util.toString(concatKey);
                concatKey = new ArrayList(2);
                ((List)concatKey).add(singleValue);
            }

            put( "endBefore", concatKey );

            TRACE.variable4(METHOD, "endBefore", concatKey);
        }

        TRACE.exit1(METHOD);
    }
    
    /**
     * Return an array of Strings defining where the result returned will end.
     * @return 
     *   endBefore elements out of the options map and converted into an array
     *   of String.  If the 'endBefore' value exists, then the array returned
     *   will be non-null and have at least one element, otherwise the method
     *   will return null.
     * 
     * This will throw an IllegalStateException under the following 
     * conditions:
     *   - endBefore is not an ArrayList
     *   - There are less than one elements in the ArrayList
     */
    public String[] getEndBefore()
    {
        return getEndBefore( this );
    }
    
    /**
     * Same rules as getStartAfter: null when absent, IllegalStateException for a non-ArrayList or
     * empty list, ArrayStoreException for a non-String element.
     */
    public static String[] getEndBefore( Map options )
    {

        String METHOD = "getEndBefore";
        TRACE.entryMsg1(METHOD, "options={0}", options);
        String[] endBefore = null;

        if ( options != null ) { 

            Object opValue = options.get("endBefore");
            TRACE.variable3(METHOD, "opValue", opValue);
            if ( opValue != null ) {

                if ( !(opValue instanceof ArrayList) ) {
                    throw new IllegalStateException("endBefore is not an ArrayList");
                }

                int numValues = Util.size((List)opValue);
                if ( numValues == 0 ) {
                    throw new IllegalStateException("endBefore is empty");
                }

                endBefore = new String[numValues];
                ((List)opValue).toArray(endBefore);

            }
        }

        TRACE.exit1(METHOD, endBefore);
        return endBefore;
    }

    /**
     * Adds an EQUALS condition for each name/value entry of the map.
     */
    public void addConditions( Map atts )
    {
        if ( atts != null ) {

            Iterator it = atts.entrySet().iterator();       
            while ( it.hasNext() ) {
                Map.Entry entry = (Map.Entry)it.next();
                // addCondition converts each key with toString and skips entries with a null key.
                addCondition( entry.getKey(), entry.getValue() );
            }
        }
    }
    
    /**
     * Null elements are skipped by addCondition.
     */
    public void addConditions( AttributeCondition[] conds )
    {
        String METHOD = "addConditions(AttributeCondition[])";
        TRACE.entryMsg1(METHOD, "conds={0}", conds);

        if ( conds != null ) {
            for ( int i = 0; i < conds.length; i++ ) {
                addCondition( conds[i] );
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Adds each AttributeCondition in the list; other elements are ignored.
     * 
     * @param conds A list of AttributeCondition instances
     */
    public void addConditions( List conds )
    {
        String METHOD = "addConditions(List)";
        if ( conds != null ) {

            Iterator it = conds.iterator();
            while ( it.hasNext() ) {

                Object o = it.next();

                if ( o instanceof AttributeCondition )
                    addCondition( (AttributeCondition)o );
            }
        }
    }

    /**
     * The stored value may be a single condition put there directly; it is wrapped in a new list
     * together with cond, so the order of addition is kept. An existing List is appended to in
     * place, so a list the caller put there is changed too.
     */
    public void addCondition( AttributeCondition cond )
    {
        String METHOD = "addCondition(AttributeCondition)";
        TRACE.entryMsg1(METHOD, "cond={0}", cond);
        if ( cond != null ) {
    
            Object o = get( "conditions" );
            TRACE.info3(METHOD, "current conditions", o);
            if ( o instanceof List )
                ((List)o).add( cond );
            else {
                List l = new ArrayList();
                if ( o instanceof AttributeCondition[] )
                    l.addAll( Arrays.asList( (AttributeCondition[])o ) );
                else if ( o != null )
                    l.add( o );
                l.add( cond );
                put( "conditions", l );
            }
            if (TRACE.level4(METHOD)) {
                TRACE.info(METHOD, "new conditions=" + get("conditions"));
            }
        }

        TRACE.exit1(METHOD);
    }
    
    /**
     * Adds condition in the form of WHERE attname equals value;
     *
     * @param attname a property name, typically the name of an attribute
     * @param value   anything
     */
    public void addCondition( Object attname, Object value )
    {
        addCondition( attname,
                      AttributeCondition.Operator.EQUALS,
                      value );
    }

    /**
     * Adds condition in the form of  WHERE attname relationship value;
     *
     * @param attname a property name, typically the name of an attribute
     * @param op      an operator defining the relationship between name and value
     * @param value   anything
     */
    public void addCondition( Object attname,
                              AttributeCondition.Operator op,
                              Object value )
    {
        // A null name is ignored without error; any other name is stored in its toString() form.
        if ( attname != null ) {
            addCondition( new AttributeCondition( attname.toString(), op, value ) );
        }
    }
    
    //
    // Conditions
    //
    
    public AttributeCondition[] getConditions()
    {
        return getConditions(this);
    }

    /**
     * Normalizes the conditions property where the attributes map is converted to a list.
     * 
     * @param  options  the query options
     * 
     * @return  the list of normalized conditions
     */
    public static List normalizeConditions(Map options) {
        // Changes options: the "attributes" entry is removed and "conditions" is replaced by the
        // merged list, with the attribute EQUALS conditions first. A second call therefore finds
        // only the merged list and returns an equal list. Keys of the attributes map must be
        // Strings or the cast throws ClassCastException.
        String METHOD = "getConditions";
        TRACE.entry1(METHOD, "options=" + options);
        
        List condlist = null;
        
        if (options != null) {
            
            // Convert the attributes map into EQUALS conditions.
            Object op = options.get("attributes");
            TRACE.variable3(METHOD, "attributes", op);
            if (op instanceof Map) {
                Iterator it = ((Map)op).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    String attrName = (String)entry.getKey();
                    Object attrValue = entry.getValue();
    
                    if (condlist == null)
                        condlist = new ArrayList();
                    condlist.add(new AttributeCondition(attrName,
                                                        AttributeCondition.Operator.EQUALS,
                                                        attrValue));
                }
            }
        
            // Accepts a single condition, a List whose non-condition elements are dropped, or an
            // AttributeCondition[].
            op = options.get("conditions");
            TRACE.variable3(METHOD, "conditions", op);
            if (op instanceof AttributeCondition) {
                if (condlist == null)
                    condlist = new ArrayList();
                condlist.add(op);
            } else if (op instanceof List) {
                Iterator it = ((List)op).iterator();
                while (it.hasNext()) {
                    Object ac = it.next();
                    if (ac instanceof AttributeCondition) {
                        if (condlist == null)
                            condlist = new ArrayList();
                        condlist.add(ac);
                    }
                }
            } else if (op instanceof AttributeCondition[]) {
                AttributeCondition[] attrConds = (AttributeCondition[])op;
                int numAttrConds = Util.length(attrConds);
                for (int i = 0; i < numAttrConds; i++) {
                    if (condlist == null)
                        condlist = new ArrayList(numAttrConds);
                    condlist.add(attrConds[i]);
                }
            }

            // Make sure we blow away the attributes property.
            options.remove("attributes");
            // Storing the merged list back means callers reading "conditions" directly see one
            // normalized form.
            options.put("conditions", condlist);
        }
        
        TRACE.exit1(METHOD, condlist);
        return condlist;
    }
    
    /**
     * Normalizes the conditions property where the attributes map is converted to a list.
     * 
     * @return  the list of normalized conditions
     */
    public List normalizeConditions()
    {
        return normalizeConditions(this);
    }
    
    /**
     * This method returns the normalized condition values from a Map of query options.
     * 
     * All of the following are supported:<BR/>
     * 
     * <PRE>
     *      options.put("attributes", Map);
     *      options.put("conditions", AttributeCondition);
     *      options.put("conditions", List<AttributeCondition>/AttributeCondition[]);
     * 
     *      converts all of the above to the key value "conditions" 
     *         with a list of the form <List<AttributeConditions>>.
     * </PRE>
     *      
     * @param  options  the query options
     * 
     * @return the array of normalized attribute conditions
     */
    public static AttributeCondition[] getConditions(Map options)
    {        
        // Not a pure read: the options map is normalized first. Returns null, not an empty array,
        // when there are no conditions.
        String METHOD = "getConditions(Map)";
        
        AttributeCondition[] conditions = null;
        
        if ( options != null ) {

            List condlist = normalizeConditions(options);
            
            if (condlist != null && condlist.size() > 0) {
                conditions = (AttributeCondition[])condlist.toArray(new AttributeCondition[condlist.size()]);
            }
        }
        
        TRACE.exit1(METHOD, conditions);
        return conditions;
    }
  
    //
    // Utility methods
    //
    
    public boolean isBuffered() 
    {
        return isBuffered( this );
    }

    /**
     * Only a Boolean counts; the string "true" reads as false here, unlike
     * PropertyList.getBoolean.
     */
    public static boolean isBuffered( Map options )
    {
        boolean buffered = false;

        if ( options != null ) { 
            Object o = options.get( "buffered" );
            if ( o instanceof Boolean )
                buffered = ( (Boolean)o ).booleanValue();
        }
        
        return buffered;
    }

    public boolean isNoCache() 
    {
        return isNoCache( this );
    }
    
    /**
     * Same rule as isBuffered: only a Boolean value counts.
     */
    public static boolean isNoCache( Map options )
    {
        boolean noCache = false;

        if ( options != null ) { 
            Object o = options.get( "noCache" );
            if ( o instanceof Boolean )
                noCache = ( (Boolean)o ).booleanValue();
        }
        
        return noCache;
    }

    // In some situations, we only want to get the identities of the
    // users that are returned by a query, not the full user
    public void setOnlyNames( boolean b )
    {
        // Stored as a Boolean because isOnlyNames ignores any other type.
        put( "onlyNames", (b ? Boolean.TRUE : Boolean.FALSE ) );
    }

    /**
     * A null map throws NullPointerException; the instance form writes to this object instead.
     */
    public static void setOnlyNames( Map map, boolean b )
    {
        map.put("onlyNames", (b ? Boolean.TRUE : Boolean.FALSE ) );
    }


    public boolean isOnlyNames()
    {
        return isOnlyNames( this );
    }

    /**
     * false unless a Boolean is stored; any other type, including the string "true", is ignored.
     */
    public static boolean isOnlyNames( Map options )
    {
        boolean onlyNames = false;

        if ( options != null ) {
            Object o = options.get( "onlyNames" );
            if ( o instanceof Boolean ) {
                onlyNames = ((Boolean)o).booleanValue();
            }
        }

        return onlyNames;
    }

    public static final String SCOPING_ORG                  = "scopingOrg";
    public static final String ATT_CONTROLLING_ADMINS        = "controllingAdmins";

    /** The scoping organization */
    public void setScopingOrg( String scopingOrg )
    {
        put( SCOPING_ORG, scopingOrg );
    }

    public String getScopingOrg()
    {
        return getScopingOrg( this );
    }

    /**
     * Only a String value is returned; any other type reads as null.
     */
    public static String getScopingOrg( Map options )
    {
        String s = null;

        if ( options != null ) {
            Object o = options.get( SCOPING_ORG );
            if ( o instanceof String )
                s = (String)o;
        }

        return s;
    }

}
