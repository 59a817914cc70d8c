package com.sun.idm.util;

import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.Type;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* Subclass of the DatabaseConnectionInfo class designed to deal with
* connection information specific to JDBC connections.
*/
public class JdbcConnectionInfo extends DatabaseConnectionInfo {

    /** This string identifies the version of the source.  */
    public static final String code_id =
        "$Id: JdbcConnectionInfo.java,v 1.14 2008/11/05 21:58:31 devuser Exp $";

    ///////////////////////////////////////////////////////////////
    //
    //  Constants
    //
    ///////////////////////////////////////////////////////////////

    /** Database types. **/
    public static final String DB_ORACLE = "oracle";
    public static final String DB_MYSQL = "mysql";
    public static final String DB_SQLSERVER = "sqlserver";
    public static final String DB_DB2 = "db2";
    public static final String DB_HSQL = "hsqldb";
    public static final String DB_POSTGRES = "postgresql";
    public static final String DB_SYBASE = "sybase";

    /**
    * The databases available.
    */
    public static final String[] DB_TYPES = new String[] {
            DB_ORACLE, DB_MYSQL, DB_SQLSERVER, DB_DB2, DB_HSQL, DB_POSTGRES, DB_SYBASE };

    /**
     * The name of the localhost server.
     */
    public static final String LOCALHOST = "localhost";

    ///////////////////////////////////////////////////////////////
    //
    //  Static Methods
    //
    ///////////////////////////////////////////////////////////////

    /**
     * This gets the default JDBC driver for a given database type.
     * @param dbRes
     *     The type of the database to get the driver for (ex Oracle)
     *
     * @return The default driver, or null if none was found.
     */
     public static String getDefaultDriver(String dbRes) {
         // Each getDefault* method passes a fixed key name ("driver", "url", "port", "host",
         // "testCmd") along with the database type, and returns null when no default is found.
         return DatabaseConnectionInfo.getDefault("driver", dbRes);
     }

    /**
     * This gets the default URL for a given database type.
     * @param dbRes
     *     The type of the database to get the URL for (ex Oracle)
     * 
     * @return The default URL, or null if none was found.
     */
     public static String getDefaultUrl(String dbRes) {
         return DatabaseConnectionInfo.getDefault("url", dbRes);
     }

    /**
     * This gets the default port for a given database type.
     * @param dbRes
     *     The type of the database to get the port for (ex Oracle)
     *
     * @return The default port, or null if none was found.
     */
     public static String getDefaultPort(String dbRes) {
         return DatabaseConnectionInfo.getDefault("port", dbRes);
     }

    /**
     * This gets the default host for a given database type.
     * @param dbRes
     *     The type of the database to get the default host for (ex Oracle)
     *
     * @return The default host, or null if none was found.
     */
     public static String getDefaultHost(String dbRes) {
         return DatabaseConnectionInfo.getDefault("host", dbRes);
     }

    /**
     * This gets the default SQL test for a given database type.
     * @param dbRes
     *     The type of the database to get the test for (ex Oracle)
     *
     * @return The default test, or null if none was found.
     */
     public static String getDefaultTestCommand(String dbRes) {
         return DatabaseConnectionInfo.getDefault("testCmd", dbRes);
     }

    ///////////////////////////////////////////////////////////////
    //
    //  Object Methods
    //
    ///////////////////////////////////////////////////////////////

    /**
     * This identifies the connection types handled by this class.
     *
     * @param type
     *     The connection type being checked.
     * 
     * @return true if this class handles the given type, otherwise false.
     */
    @Override
    public boolean isHandledType(String type) {
        // The match ignores case, so "jdbc" and "RESOURCE" are accepted too. A null type is never
        // handled.
        if (type != null &&
                (type.equalsIgnoreCase("JDBC") || type.equalsIgnoreCase("Resource"))) {
            return true;
        }
        return false;
    }

    /**
     * This adds dbType defaults for a dbType to a GenericObject.
     * @param view
     *     The GenericObject to add the keys to.
     * @param dbType
     *     The type of the database to add defaults for (ex Oracle)
     */
    @Override
    public void addDbTypeDefaults(GenericObject view, String dbType) {
        // All five keys are always written. Any default that is not found is stored as null.
        view.put("defaultPort", getDefaultPort(dbType));
        view.put("defaultDriver", getDefaultDriver(dbType));
        view.put("defaultUrl", getDefaultUrl(dbType));
        view.put("defaultTestCommand", getDefaultTestCommand(dbType));
        view.put("defaultHost", getDefaultHost(dbType));
    }

    /**
     * This returns whether or not a database type is handled by this class.
     * @param dbType
     *     The database type being checked.
     *
     * @return true if this class handles the given type, otherwise false.
     */
    @Override
    public boolean isHandledDbType(String dbType) {
        if (dbType != null) {
            for (int x = 0; x < DB_TYPES.length; ++x) {
                // The match ignores case, unlike dbTypeFromResourceType, which needs exact
                // spellings such as "SQL Server".
                if (DB_TYPES[x].equalsIgnoreCase(dbType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This gets the dbType that matches a particular jdbc resource.
     *
     * @param type
     *    The jdbc resource type, such as Oracle, MySQL, Sybase, DB2 or SQL Server.
     * @return The corresponding dbType string, "unknown" if the type is not
     *    recognized, or null if the type is null.
     */
    public String dbTypeFromResourceType(String type) {
        if (type == null) {
            return null;
        }
        // Matching is case sensitive, so "oracle" or "MYSQL" map to "unknown". The hsqldb and
        // postgresql types have no resource spelling here.
        if ("Oracle".equals(type)) {
            return DB_ORACLE;
        } else if ("MySQL".equals(type)) {
            return DB_MYSQL;
        } else if ("Sybase".equals(type)) {
            return DB_SYBASE;
        } else if ("DB2".equals(type)) {
            return DB_DB2;
        } else if ("SQL Server".equals(type)) {
            return DB_SQLSERVER;
        } else {
            return "unknown";
        }
    }

    /** WARNING: USE THE SAFE ACCESSORS!!! **/

    /**
     * Constructor.
     */
    public JdbcConnectionInfo() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param resourceId
     *     Id of an account resource to use when populating.
     */
    public JdbcConnectionInfo(String resourceId) {
        super();
        this._resourceId = resourceId;
    }

    /**
     * Constructor.
     * 
     * @param data
     *     The GenericObject to create a JdbcConnectionInfo from.
     * This will do any necessary decryption of keys in the object.
     */
    public JdbcConnectionInfo(GenericObject data) {
        super(data);
        // A plain "passwd" already in the data wins. The encrypted value is decrypted into
        // "passwd" only when no plain value is present.
        Object obj = get("encPassword");
        if (obj != null && obj instanceof EncryptedData && get("passwd") == null) {
            EncryptedData ed = (EncryptedData)obj;
            put("passwd", ed.decryptToString());
        }
        // The resource name also serves as the id that bindResource later looks up.
        _resourceId = getString("resourceName");
    }

    /**
    * This binds the URL.  It replaces:
    * %h -> host
    * %p -> port
    * %l -> login
    * %d -> database
    * @return The newly substituted URL.
    */
    private String bindUrl(String url) {
        String dbType = getString("dbType");
        String host = safeGet("host");
        String port = getString("port");
        String login = safeGet("login");
        getPassword();
        String database = safeGet("database");

        // An explicit port wins, and the dbType default is used only when none is set.
        if (port == null) {
            port = getDefaultPort(dbType);
        }
        if (url == null) {
            return url;
        }

        String tmp = url.replace("%h", host);
        tmp = tmp.replace("%p", port != null ? port : "");
        tmp = tmp.replace("%l", login);
        tmp = tmp.replace("%d", database);
        return tmp;
    }

    /**
    * This returns the JDBC URL string for this object.
    * @return The URL string for this DB connection, or null if none was found.
    */
    @Override
    public String getUrl() {
        String url = getString("url");
        // An explicit URL template takes precedence over the dbType default. Either one still has
        // its placeholders bound.
        if(url == null) {
            url = getDefaultUrl(getString("dbType"));
        }

        return bindUrl(url);
    }

    private String getPassword() {
        // A plain "passwd" takes precedence over "encPassword". A value of any other type under
        // "encPassword" yields null.
        Object obj = get("passwd");
        if (obj == null) {
            obj = get("encPassword");
            if (obj != null && obj instanceof EncryptedData) {
                return ((EncryptedData)obj).decryptToString();
            } else {
                return null;
            }
        } else {
            return obj.toString();
        }
    }

    /**
     * This allows a test of the connection defined by the object.
     * @return true if the test passed, or exception otherwise.
     */
    @Override
    public boolean testConnection(LighthouseContext ctx) throws Exception {
        // This runs first so that, for a "Resource" type, the resource's host, login, driver and
        // URL replace the stored values before they are read.
        bindResource(ctx);
        
        String name = getString("name");
        String dbType = getString("dbType");
        String driverClass = getString("driver");
        if (driverClass == null) {
            driverClass = getDefaultDriver(dbType);
        }
        if (driverClass == null) {
            throw new GarrefenException(new Message("DB_CONNECTION_MISSING_DEFAULT", name, "driverClass"));
        }
        // Loading the class lets the driver register itself with DriverManager before
        // getConnection is called.
        Class.forName(driverClass);

        String testCommand = getString("testCmd");
        if (testCommand == null) {
            testCommand = getDefaultTestCommand(dbType);
        }
        if (testCommand == null || testCommand.length() == 0) {
            throw new GarrefenException(new Message("DB_CONNECTION_MISSING_DEFAULT", name, "testCommand"));
        }
        String url = getString("url");
        if (url == null) {
            url = getDefaultUrl(dbType);
        }
        if (url == null || url.length() == 0) {
            throw new GarrefenException(new Message("DB_CONNECTION_MISSING_DEFAULT", name, "url"));
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = DriverManager.getConnection(bindUrl(url), getString("login"), getPassword());
            stmt = conn.createStatement();
            rs = stmt.executeQuery(testCommand);
            // Success only means the query executed. The result rows are never read.
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            // Resources close in the reverse order they were opened, and closing runs on both the
            // success and the failure path.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * This converts the connection information to a GenericObject.
     * @param ctx
     *         The LighthouseContext to use to fetch any needed objects
     * @param name
     *         The name of the connection
     * @param displayName
     *         The user displayName for the connection.
     *
     * @return a GenericObject that contains the connection information.
     */
    @Override
    public GenericObject toGenericObject(LighthouseContext ctx, String name,
            String displayName) throws GarrefenException {
        GenericObject go = super.toGenericObject(ctx, name, displayName);
        Iterator<String> keys = this.keySet().iterator();

        boolean passwordIncluded = false;

        while (keys.hasNext()) {
            String key = keys.next();
            // The plain password leaves this loop only in encrypted form, under "encPassword".
            if ("passwd".equalsIgnoreCase(key)) {
                go.put("encPassword", new EncryptedData(getString(key)));
                passwordIncluded = true;
            } else if ("encPassword".equalsIgnoreCase(key)) {
                // A stored encrypted value is skipped here, so a plain "passwd" re-encrypted above
                // always takes precedence over it.
                continue;
            } else if ("resourceName".equalsIgnoreCase(key)) {
                String nameOrId = safeGet(key);
                if (nameOrId != null) {
                    // The saved value is the resource id when the name resolves, so a later rename
                    // does not break the link. Otherwise the given name is kept.
                    Resource rsrc 
                        = (Resource)ctx.getObjectIfExists(Type.RESOURCE, nameOrId);
                    if (rsrc != null) {
                        go.put(key, rsrc.getId());
                    } else {
                        // Resource not found; keep the name as given.
                        go.put(key, nameOrId);
                    }
                }
            } else {
                go.put(key, safeGet(key));
            }
        }

        // Keep an encrypted password that has no plain text counterpart.
        if (!passwordIncluded && this.get("encPassword") != null) {
            go.put("encPassword", this.get("encPassword"));
        }

        // Add type information
        String type = (String) this.get("type");
        // The type is normalised to its canonical case, and a message key for display is added.
        // Other types are left as super.toGenericObject produced them.
        if (type != null && type.equalsIgnoreCase("JDBC")) {
            go.put("type", "JDBC");
            go.put("typei18n", "DB_CONNECTION_CONNECTION_TYPE_JDBC");
        } else if (type != null && type.equalsIgnoreCase("Resource")) {
            go.put("type", "Resource");
            go.put("typei18n", "DB_CONNECTION_CONNECTION_TYPE_RESOURCE");
        }
        return go;
    }

    /**
     * This gets a map of the connection settings, with the URL bound
     * and the encrypted password decrypted.
     * 
     * @return A map containing the settings for the connection.
     */
    @Override
    public Map<String,String> toMap(LighthouseContext ctx) throws GarrefenException {
        Map<String,String> map = new HashMap<String,String>();
        // The resource is bound only when a resource id was given. bindResource still does nothing
        // unless the type is "Resource".
        if (_resourceId != null) {
            bindResource(ctx);
        }
        Iterator<String> keys = this.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("url".equalsIgnoreCase(key)) {
                map.put(key, bindUrl(getString(key)));
            } else if ("encPassword".equalsIgnoreCase(key)) {
                // The encrypted key is exposed as "passwd" with its decrypted value. No
                // "encPassword" entry is written.
                map.put("passwd", this.getPassword());
            } else {
                map.put(key, safeGet(key));
            }
        }
        // This covers objects with no "url" key by falling back to the bound default for the
        // dbType.
        if (map.get("url") == null) {
            map.put("url", this.getUrl());
        }
        return map;
    }

    /**
     * Bind to the specified resource.
     * This will use the resource name passed to the constructor.
     * 
     * @param ctx  A context to find the resource in.
     */
    private void bindResource(LighthouseContext ctx) throws GarrefenException {
        String type = (String) this.get("type");
        // For every other type this method changes nothing.
        if (type != null && type.equalsIgnoreCase("Resource")) {
            Resource rsrc = (Resource)ctx.getObjectIfExists(Type.RESOURCE, _resourceId);
            if (rsrc == null) {
                throw new ItemNotFound(new Message("DB_CONNECTION_MISSING_RESOURCE", _resourceId));
            }
            rsrc.getInstanceParameters();  /** Populates resource attributes **/
      
            String resourceType = rsrc.getTypeString();
            // Only these two resource types are accepted, compared without regard to case.
            if (!"Database Table".equalsIgnoreCase(resourceType) 
                    && !"ScriptedJDBC".equalsIgnoreCase(resourceType)) {
                throw new GarrefenException(
                        new Message("DB_CONNECTION_INVALID_RESOURCE_TYPE", _resourceId, resourceType));
            }

            // These values overwrite whatever connection settings were stored before.
            ResourceAttribute attr = rsrc.getResourceAttribute("Host");
            put("host", attr.getValue());
            attr = rsrc.getResourceAttribute("Port");
            put("port", attr.getValue());
            attr = rsrc.getResourceAttribute("User");
            put("login", attr.getValue());
            attr = rsrc.getResourceAttribute("Password");
            Object obj = attr.getValue();
            // The password goes under "encPassword" or "passwd" depending on its runtime type,
            // matching what getPassword reads.
            if (obj != null && obj instanceof EncryptedData) {
                put("encPassword", attr.getValue());
            } else if (obj instanceof String) {
                put("passwd", attr.getValue());
            }
            attr = rsrc.getResourceAttribute("JDBC Driver");
            put("driver", attr.getValue());
            attr = rsrc.getResourceAttribute("Database");
            put("database", attr.getValue());
            attr = rsrc.getResourceAttribute("JDBC URL Template");
            put("url", attr.getValue());
            obj = rsrc.getProperty("dbType");
            if (obj != null) {
                String dbType = dbTypeFromResourceType(obj.toString());
                put("dbType", dbType);
                // The test command is always reset to the dbType default, even when a custom
                // "testCmd" was stored. An unrecognised type maps to "unknown".
                put("testCmd", getDefaultTestCommand(dbType));
            }
        }
    }

    ///////////////////////////////////////////////////////////////
    //
    //  Instance Data
    //
    ///////////////////////////////////////////////////////////////

    private String _resourceId;
}
