package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class contains the constants and utilities related to the RoleConfiguration object.
 * The RoleConfiguration object is a customized version of the base Configuration object,
 * where the extension attribute contains the RoleConfiguration data.
 *  
 */
public class RoleConfiguration {
	public static final String code_id = "$Id: RoleConfiguration.java,v 1.11 2009/02/05 23:54:37 devuser2 Exp $";
	private static final String CLASS = "com.wavset.object.RoleConfiguration";
	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	/**
	 * Used for lookups through an ObjectCache; ObjectSource lookups use REPOSITORY_NAME instead.
	 */
	public static final String REPOSITORY_ID = "#ID#Configuration:RoleConfiguration";

	public static final String REPOSITORY_NAME = "Role Configuration";

	/**
	 * The keys below are read from the extension GenericObject, not from the Configuration itself.
	 */
	public static final String ROLE_LIST_COLUMNS = "listColumns";

	public static final String ROLE_ACTIONS = "actions";

	public static final String ROLE_LIST_PAGE_SIZE = "roleListPageSize";

	public static final String ROLE_LIST_MAX_ROWS = "roleListMaxRows";

	public static final String ROLEADMIN_DISABLED = "roleAdminDisabled";

    public static final String ROLE_SUB_TYPES = "types";

	public static final String BUSINESS_ROLE_NAME = "BusinessRole";

	public static final String IT_ROLE_NAME = "ITRole";

	public static final String ASSET_ROLE_NAME = "AssetRole";
	
	public static final String APPLICATION_ROLE_NAME = "ApplicationRole";

	/**
	 * ITRole is the default type.
	 */
	public static final String DEFAULT_ROLE_TYPE = IT_ROLE_NAME;

    /**
     *  Returns the RoleConfiguration if it exists as obtained from an
     *  ObjectCache.
     * 
     * @param cache	The ObjectCache to search for the RoleConfiguration.
     *  
     * @return 	The GenericObject containing the RoleConfiguration, null if
     * 			it doesn't exist.
     * 
     * @see RoleConfiguration#getConfiguration(ObjectSource)
     */
	public static GenericObject getConfiguration(ObjectCache cache)
		throws GarrefenException {
        final String METHOD = "getConfiguration(ObjectCache)";
        TRACE.entryMsg1(METHOD, "cache={0}", cache);
		GenericObject obj = null;
		// Looked up by repository ID; the extension is cast to GenericObject, so any other
		// extension type throws ClassCastException.
		Configuration config = (Configuration) cache.getObjectIfExists(
				Type.CONFIGURATION, REPOSITORY_ID);
        TRACE.variable3(METHOD, "config", config);
        if ( config != null ) {
            obj = (GenericObject) config.getExtension();
        }
        TRACE.exit1(METHOD, obj);
        return obj;
    }
        
    /**
     *  Returns the RoleConfiguration if it exists as obtained from an
     *  ObjectSource.
     * 
     * @param objSrc	The ObjectSource to search for the RoleConfiguration.
     *  
     * @return 	The GenericObject containing the RoleConfiguration, null if
     * 			it doesn't exist.
     * 
     * @see RoleConfiguration#getConfiguration(ObjectCache)
     */
    public static GenericObject getConfiguration(ObjectSource objSrc)
        throws GarrefenException {
        final String METHOD = "getConfiguration(ObjectSource)";
        TRACE.entryMsg1(METHOD, "objSrc={0}", objSrc);
		GenericObject obj = null;
		// Looked up by name rather than by ID.
		Configuration config = 
			(Configuration) objSrc.getObjectIfExists(Type.CONFIGURATION,
                                                     REPOSITORY_NAME);
        TRACE.variable3(METHOD, "config", config);
        if ( config != null ) {
            obj = (GenericObject) config.getExtension();
        }
        TRACE.exit1(METHOD, obj);
		return obj;
	}

    /**
     * Returns a List of GenericObjects representing the role sub types.
     * 
     * @param source	The ObjectSource to obtain the RoleConfiguration.
     * 
     * @return The role sub types.
     *  
     * @throws GarrefenException
     */
	public static List<GenericObject> getRoleSubTypes(ObjectSource source)
		throws GarrefenException {
        final String METHOD = "getRoleSubTypes(ObjectSource)";
        TRACE.entryMsg1(METHOD, "source={0}", source);
		List types = null;
		GenericObject cfg = getConfiguration(source);
		if ( cfg != null ) {
			// An unchecked raw List is returned; null when there is no configuration or no types
			// entry.
			types = cfg.getList(ROLE_SUB_TYPES);
		}
        TRACE.exit1(METHOD, types);
		return types;
	}

    /**
     * Returns a GenericObject representing the role sub type with 
     * the specified name.
     * 
     * @param source    The ObjectSource to obtain the RoleConfiguration.
     * @param roleTypeName The name of the role type.
     * 
     * @return The role sub type GenericObject or null if the role sub type
     *         could not be found.
     *  
     * @throws GarrefenException
     */
    public static GenericObject getRoleType(ObjectSource source, String roleTypeName)
        throws GarrefenException {
        GenericObject result = null;
        // A null source or name yields null without reading the configuration.
        if (source != null && roleTypeName != null)
        {
            List<GenericObject> roleTypes = getRoleSubTypes(source);
            if (roleTypes == null || roleTypes.isEmpty())
            {
                result = null;
            }
            else
            {
                for (GenericObject roleType : roleTypes)
                {
                    // Names match ignoring case, and the first match wins.
                    if (roleType.getName().equalsIgnoreCase(roleTypeName))
                    {
                        result = roleType;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a List of role sub type names optionally filtered by some 
     * features.
     *  
     * @param source The ObjectSource to obtain the RoleConfiguration.
     * @param options A Map with the following possible fields:
     *          type: Can be one of 'name', 'displayName', 'valueMap'.  
     *          features: The List of features to filter by.
     *
     * @return The List of role subtype names.
     * 
     * @throws GarrefenException
     */
    public static List getRoleTypeNames(ObjectSource source, Map options)
        throws GarrefenException {
        // Result is null when the source is null or no types list exists, including an empty one.
        // Once any type is seen the list is created before filtering, so filtering everything out
        // returns an empty list.
        List roleTypeNames = null;
        String nameType = null;
        List<String> features = null;
        if (source != null)
        {
            // If no options were supplied just use the default type.
            if (options != null)
            {
                // A missing type option means "name"; with no options at all nameType stays null,
                // which also selects names.
                nameType = options.get("type") != null ? 
                    (String)options.get("type") : "name";
    
                features = (List) options.get("features");
            }
    
            List<GenericObject> roleTypes = getRoleSubTypes(source);
            if (roleTypes == null)
            {
                return roleTypeNames;
            }
            
            for (GenericObject roleType : roleTypes)
            {
                if (roleTypeNames == null) // roleTypeNames contains the results
                {
                    roleTypeNames = new ArrayList();
                }
                
                // Filter by features, if necessary.
                if (features != null)
                {
                    boolean featuresMatch = true;
                    // Example: type "ITRole" with feature "x" reads property
                    // "types.ITRole.features.x".
                    String prefix = "types." + roleType.getName() + ".features.";
                    for (String feature : features)
                    {
                        // Each feature reads the configuration again through getProperty.
                        Object o = getProperty(source, prefix + feature);
                        // A missing value, Boolean false or a String other than exactly "true" fails
                        // the type; the loop keeps checking the remaining features anyway.
                        if (o == null || Boolean.FALSE.equals(o) || (o instanceof String && !o.equals("true")))
                        {
                            featuresMatch = false;
                        }
                    }
    
                    if (!featuresMatch)
                    {
                        continue; // Move to the next item in the list of role types
                    }
                }
    
                // By default, use the role name
                if (nameType == null || nameType.equalsIgnoreCase("name"))
                {
                    roleTypeNames.add(roleType.getName());
                }
                else if (nameType.equalsIgnoreCase("displayName"))
                {
                    roleTypeNames.add(roleType.getString("displayName"));
                }
                else if (nameType.equalsIgnoreCase("valueMap"))
                {
                    // Name and display name are added as a pair, so two matching types give four
                    // entries. An unrecognised type option adds nothing.
                    roleTypeNames.add(roleType.getName());
                    roleTypeNames.add(roleType.get("displayName"));
                }
            }
        }
        return roleTypeNames;
    }
    
    /**
     * Returns a boolean noted if a role type supports a list of features.
     *  
     * @param source The ObjectSource to obtain the RoleConfiguration.
     * @param roleTypeName name of the role type
     * @param features A list of features to check for support.
     *  
     * @return True if the role type supports all of the provided features.
     * 
     * @throws GarrefenException
     */
    public static boolean roleTypeSupportsFeatures(ObjectSource source, 
                                                   String roleTypeName, 
                                                   List<String> features)
        throws GarrefenException {
        
        // The result stays true when the source is null, the type is not found, or the feature
        // list is empty.
        boolean supportsFeatures = true;
        
        if (source != null)
        {
            GenericObject roleType = getRoleType(source, roleTypeName);
            if (roleType != null)
            {
                // The stored type name is used, not the argument, because getRoleType matched
                // ignoring case.
                String prefix = "types." + roleType.getName() + ".features.";
                for (String feature : features)
                {
                    Object o = getProperty(source, prefix + feature);
                    // Unlike getRoleTypeNames, checking stops at the first failing feature.
                    if (o == null || Boolean.FALSE.equals(o) || (o instanceof String && !o.equals("true")))
                    {
                        supportsFeatures = false;
                        break;
                    }
                }
            }
        }
        return supportsFeatures;
    }
    
    /**
     * Indicates if role administration is disabled.
     * @param source The source from which to extract information from RoleConfiguration object.
     * @return true if role administration is disabled, false otherwise.
     * @throws GarrefenException
     */
    public static boolean areRoleAdminsDisabled(final ObjectSource source)
    	throws GarrefenException {
    	
    	boolean rv = false;
    	
    	if (source != null) {
    		// A missing setting or null source counts as not disabled.
    		Object value = getProperty(source, ROLEADMIN_DISABLED);
    		if (value != null) {
    			if (value instanceof String) {
    				rv = "true".equalsIgnoreCase((String)value);
    			} else {
    				// Non-String values are compared through toString, so Boolean.TRUE also counts
    				// as disabled.
    				rv = "true".equalsIgnoreCase(value.toString());
    			}
    		}
    	}    	
    	
    	return rv;
    }

	public static Object getProperty(ObjectCache cache, String name)
			throws GarrefenException {
        final String METHOD = "getProperty(ObjectCache,String)";
        TRACE.entryMsg1(METHOD, "cache={0}, name={1}", cache, name);
 		// Null when the configuration is absent or the key is not set.
 		Object value = null;
		GenericObject obj = getConfiguration(cache);
        TRACE.variable3(METHOD, "obj", obj);
		if (obj != null) {
			value = obj.get(name);
		}
        TRACE.exit1(METHOD, value);
		return value;
	}

    public static Object getProperty(ObjectSource objSrc, String name)
        throws GarrefenException {
        final String METHOD = "getProperty(ObjectSource,String)";
        TRACE.entryMsg1(METHOD, "objSrc={0}, name={1}", objSrc, name);
        Object value = null;
        GenericObject obj = getConfiguration(objSrc);
        TRACE.variable3(METHOD, "obj", obj);
        if (obj != null) {
            value = obj.get(name);
        }
        TRACE.exit1(METHOD, value);
        return value;
    }
    public static String get(ObjectCache cache, String name)
    	throws GarrefenException {
    	Object value = getProperty(cache, name);
    	// The value is converted with toString; a missing value stays null.
    	return (value != null) ? value.toString() : null;
    }
}
