package com.garrefen.object;

import java.util.Collection;
import java.util.Iterator;

/**
 * ResourceAssignment is a simple class that contains a resource and an 
 * account type.  During assignment processing and form generation 
 * resources and account types are combined into a single string.  For
 * example an assigned resource named "NT1" with an alternate account 
 * type of "Local" will be expressed as "NT1|Local".
 *
 */
public class ResourceAssignment {

    public static final String code_id =
        "$Id: ResourceAssignment.java,v 1.6 2008/11/05 21:58:49 devuser1 Exp $";

    /** This marker is used to delimit a resource and account type */
    public static final String ACCOUNT_TYPE_MARKER = "|";
    public static final String ID_RULE_SUBTYPE = "IdentityRule";


    private Resource _resource;
    private String _accountType;

    /**
     * Constructs an instance of a ResourceAssignment.
     *
     * @param r resource to assign
     * @param accountType account type of the assignment
     */
    public ResourceAssignment(Resource r, String accountType) {
        _resource = r;
        _accountType = accountType;
    }

    /**
     * Constructs an instance of a ResourceAssignment.
     *
     * @param r resource to assign
     */
    public ResourceAssignment(Resource r) {
       this(r, null);
    }

    /**
     * Equality and hashCode both use the combined name, so different Resource instances with the
     * same name and account type are equal. The resource must be non-null, since getName reads its
     * name.
     */
    public boolean equals(Object o) {

        boolean areEqual = false;
        if ( o instanceof ResourceAssignment )
            areEqual = this.getName().equals(((ResourceAssignment)o).getName());

        return areEqual;

    }

    public int hashCode() {
        return getName().hashCode();
    }

    public Resource getResource() { return _resource; }

    public String getAccountType() { return _accountType; }

    public String getName() {
        return getName(_resource, _accountType);
    }
    
    /**
     * r must be non-null.
     */
    public static String getName(Resource r, String accountType) {
        return getName(r.getName(), accountType);
    }

    /**
     * For example, "NT1" with "Local" gives "NT1|Local", and "NT1" with a null type gives "NT1".
     */
    public static String getName(String resName, String accountType) {

        String name = resName;
        if ( accountType != null )
            name = name + ResourceAssignment.ACCOUNT_TYPE_MARKER + accountType;
        return name;

    }

    /**
     * Splits at the first marker only; any later markers stay in the account type. "NT1|Local"
     * gives {"NT1", "Local"}, while "NT1" gives {"NT1", null}. Index the result with RESOURCE_NAME
     * and ACCOUNT_TYPE. srcName must be non-null.
     */
    public static String[] parseNameComponents(String srcName) {
        String[] components = new String[2];
        int classMarker = srcName.indexOf(ResourceAssignment.ACCOUNT_TYPE_MARKER);
        if ( classMarker != -1 ) {
            components[0] = srcName.substring(0,classMarker);
            components[1] = srcName.substring(classMarker+1);
        } else {
            components[0] = srcName;
        }

        return components;
    }

    /**
     * Same split as parseNameComponents, but returns null for null input.
     */
    public static String getResourceName (String srcName) {
        String resourceName = null;
        if ( srcName != null ) {
            int classMarker = srcName.indexOf(ResourceAssignment.ACCOUNT_TYPE_MARKER);
            if ( classMarker != -1 ) {
                resourceName = srcName.substring(0,classMarker);
            } else {
                resourceName = srcName;
            }
        }
        return resourceName;
    }

    /**
     * An unqualified reference matches only an assignment without an account type. Account types
     * are compared ignoring case, unlike equals, which is case-sensitive.
     */
    public boolean refersTo(ObjectRef ref) {
        boolean doesReference = false;
        if ( ref != null ) {
            if ( ref.isReferencing(_resource) ) {
                String accountType = this.getAccountType();
                if ((accountType == null && !ref.isQualified())
                 || (accountType != null && accountType.equalsIgnoreCase(ref.getQualifier()))) {
                    doesReference = true;
                }
            }            
        }
        return doesReference;
    }

    /**
     * Adds to and returns the caller's collection. If either argument is null, names is returned
     * unchanged and may be null.
     */
    public static Collection getNames(Collection assignments, Collection names) {

        if ( ( names != null ) && ( assignments != null ) ) {
            Iterator iter = assignments.iterator();
            while ( iter.hasNext() ) {
                ResourceAssignment assignment = (ResourceAssignment)iter.next();
                names.add(assignment.getName());
            }
        }
        return names;
    }
    
    /**
     * Resource name component constant.
     */
    public static final int RESOURCE_NAME = 0;
    /**
     * Account type name component constant.
     */
    public static final int ACCOUNT_TYPE  = 1;
}
