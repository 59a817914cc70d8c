/*
 * Base for connection descriptions held as a string-keyed map, plus a static registry that picks
 * the subclass for a given connection or database type. The registry instantiates each class named
 * in DATABASE_CONNECTION_CLASSES once as a prototype. getDatabaseConnectionInfo asks the
 * prototypes which one handles a connection's type, then constructs that class from the
 * GenericObject. addDefaults lets the first prototype that handles a database type fill in a view.
 * initialize supplies the per-database defaults and the database type map, which getDefault and
 * getDbTypes then read.
 */
package com.sun.idm.util;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class DatabaseConnectionInfo extends HashMap<String, Object> {
	public static final String code_id = "$Id: DatabaseConnectionInfo.java,v 1.8 2008/11/05 21:58:31 jdoe Exp $";

    public static final String TYPE = "type";

    public static final String CONNECTION_TYPE_JDBC = "JDBC";
    public static final String CONNECTION_TYPE_RESOURCE = "Resource";
    public static final String CONNECTION_TYPE_DATA_SOURCE = "Data Source";

    public static final String CONNECTION_TYPE_JDBC_I18N = "DB_CONNECTION_CONNECTION_TYPE_JDBC";
    public static final String CONNECTION_TYPE_RESOURCE_I18N = "DB_CONNECTION_CONNECTION_TYPE_RESOURCE";
    public static final String CONNECTION_TYPE_DATA_SOURCE_I18N = "DB_CONNECTION_CONNECTION_TYPE_DATA_SOURCE";

    public static final String CONNECTION_NAME = "name";
    public static final String CONNECTION_DISPLAY_NAME = "displayname";
    public static final String CONNECTION_DESCRIPTION = "description";
    public static final String RESOURCE_NAME_OR_ID = "resourceName";

    public static final String DATABASE_TYPE = "dbType";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String DRIVER = "driver";
    public static final String DATABASE = "database";
    public static final String CONNECT_URL = "url";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "passwd";
    public static final String ENCRYPTED_PASSWORD = "encPassword";
    public static final String TEST_CMD = "testCmd";

    /**
     * Order matters: _classes is filled index by index from this array, and
     * getDatabaseConnectionInfo uses the matching index to choose which class to construct.
     */
    public static final String[] DATABASE_CONNECTION_CLASSES = new String[] {
    		"com.sun.idm.util.DataSourceConnectionInfo",
    		"com.sun.idm.util.JdbcConnectionInfo" };

    
    public abstract boolean testConnection(LighthouseContext ctx) throws Exception;

    public abstract Map<String, String> toMap(LighthouseContext ctx) throws GarrefenException;

    public abstract boolean isHandledType(String type);

    public abstract void addDbTypeDefaults(GenericObject view, String dbType);

    public abstract boolean isHandledDbType(String dbType);

    public abstract String getUrl();
    
    /**
     * Prototype instances used only to call isHandledType and isHandledDbType; null until the
     * first lookup or an explicit initializeClasses call.
     */
    protected static volatile DatabaseConnectionInfo[] _classes = null;
    protected static Map<String, String> _dbTypes;
    protected static Map<String, String> _defaults;

    /**
     * Returns null when go is null, has no type entry, or no registered class handles the type;
     * otherwise returns a new instance built from go, not the prototype.
     */
    public static DatabaseConnectionInfo getDatabaseConnectionInfo(GenericObject go) throws Exception {
        if (go != null) {
            String type = (String)go.get(TYPE);
            if (type != null) {
            	if (_classes == null) {
            		initializeClasses();
            	}

            	DatabaseConnectionInfo databaseConnectionInfo = null;
            	for (int x = 0; x < _classes.length; x++) {
            		if (_classes[x].isHandledType(type)) {
            			databaseConnectionInfo = makeInstance(DATABASE_CONNECTION_CLASSES[x], go);
            			return databaseConnectionInfo;
            		}
            	}
            }
        }
    	return null;
    }

    public static void addDefaults(GenericObject view, String dbType) throws Exception {
    	if (_classes == null) {
    		initializeClasses();
    	}

        // Only the first class that handles dbType adds defaults.
        for (int x = 0; x < _classes.length; x++) {
        	if (_classes[x].isHandledDbType(dbType)) {
        	   _classes[x].addDbTypeDefaults(view, dbType);
        	   break;
        	}
        }
    }

    public static void initializeClasses() throws Exception {
        final String METHOD = "initializeClasses";
        // Fills a local array and assigns the volatile field only at the end, so readers never see
        // a partly filled registry.
        DatabaseConnectionInfo[] classes = new DatabaseConnectionInfo[DATABASE_CONNECTION_CLASSES.length];

        for (int x = 0; x < DATABASE_CONNECTION_CLASSES.length; x++) {
        	classes[x] = makeInstance(DATABASE_CONNECTION_CLASSES[x]);
        }
        _classes = classes;
    }

    /**
     * Null input leaves the existing type map and defaults as they were.
     */
    public static void initialize(GenericObject obj) {
        if (obj == null) return;
        GenericObject
          dbtypes = obj.getObject("dbtypes");
          _dbTypes = (Map<String, String>)dbtypes.toMap();
          _defaults = obj.toMap(1);
    }

    public static Map<String, String> getDbTypes() {
        return _dbTypes;
    }
    
    public static boolean isInitialized() {
       return (_defaults != null && _dbTypes != null);
    }

    /**
     * Defaults are keyed as dbType.type, so dbType "mydb" with type "port" reads "mydb.port";
     * returns null when uninitialised, absent or not a string.
     */
    protected static String getDefault(String type, String dbType) {
        if (_defaults == null) {
            return null;
        }
        Object obj =  _defaults.get(dbType + "." + type);
        if ((obj != null) && (obj instanceof String)) {
               return (String)obj;
        }
        
        return null;
    }

    /**
     * Needs a public no-argument constructor; reflection failures reach the caller as exceptions.
     */
    public static DatabaseConnectionInfo makeInstance(String className) throws Exception {
    	Class clazz = Class.forName(className);

    	return (DatabaseConnectionInfo)clazz.newInstance();
    }


    /**
     * Needs a public constructor taking exactly one GenericObject.
     */
    public static DatabaseConnectionInfo makeInstance(String className, GenericObject go) throws Exception {
    	Class clazz = Class.forName(className);

    	Constructor ctor = clazz.getConstructor(new Class[] { GenericObject.class });

    	return (DatabaseConnectionInfo)ctor.newInstance(new Object[] { go });
    }

    public DatabaseConnectionInfo() {
 	   super();
    }

    /**
     * Copies the entries of data.toMap() into this map; a null data throws NullPointerException.
     */
    public DatabaseConnectionInfo(GenericObject data) {
    	super(data.toMap());
    }

	public String getConnectionName() {
	   return getString(CONNECTION_NAME);
	}

	public String getConnectionDisplayName() {
	   return getString(CONNECTION_DISPLAY_NAME);
	}

	public String getConnectionDescription() {
	  return getString(CONNECTION_DESCRIPTION);
	}

	/**
	 * Casts the stored value, so a non-string entry throws ClassCastException; absent keys give
	 * null.
	 */
	public String getString(String key) {
	   return (String)get(key);
	}

	public GenericObject toGenericObject(LighthouseContext ctx, String name, String displayName) throws GarrefenException {
		GenericObject go = new GenericObject();
		go.put(CONNECTION_NAME, name);
		go.put(CONNECTION_DISPLAY_NAME, displayName);
		return go;
	}
	
	/**
	 * Lists only entries whose value is a non-null String; other values are skipped silently.
	 */
	public String dump() {
		Set s = keySet();
		Iterator iter = s.iterator();
		StringBuffer buf = new StringBuffer();
		buf.append("--- Start DatabaseConnectionInfo ---");
		while (iter.hasNext()) {
		    String key = (String)iter.next();
		    Object o = get(key);
		    if (o != null) {
		    	if (o instanceof String) {
		    		String str = (String)o;
		    		buf.append("key : [ " + key + " ] value [ " + str  + " ] ");    		
		    	}
		    }
		}
		buf.append("--- End DatabaseConnectionInfo ---");
		return buf.toString();
	}
	
	/**
	 * Unlike getString, never throws and never returns null: absent or non-string values become an
	 * empty string.
	 */
	protected String safeGet(String key) {
		Object val = get(key);
    	if (val != null && val instanceof String) {
			return (String)val;
		}
		return "";
	}

}
