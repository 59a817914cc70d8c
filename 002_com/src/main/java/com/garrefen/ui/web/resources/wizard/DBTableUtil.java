/*
 * Reads table and column names from a database and checks that a table can be queried, using
 * connection settings held in an options map. checkAccess(Session, Map), getTableData and
 * getTableColumns each obtain a connection through getConnection and close it in a finally block.
 * getConnection either looks up a JNDI DataSource, built from String[] key=value properties, or
 * loads a JDBC driver and fills in a URL template. Missing connection settings or a missing Table
 * option yield null rather than an error. SQL failures become GarrefenException, except in
 * checkAccess, which returns a localized message. Tracing masks the password via optionsToString.
 */
package com.garrefen.ui.web.resources.wizard;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.session.Session;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Reflection;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.identityconnectors.common.StringUtil;

/**
 * The DBTableUtil class has utility methods for getting table data from
 * a database.
 * 
 */
public class DBTableUtil
{
    public static final String code_id = "$Id: DBTableUtil.java,v 1.12.8.3 2009/05/14 15:35:05 dev2 Exp $";

    private static final String CLASS = "com.garrefen.ui.web.resources.wizard.DBTableUtil";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * When this option is set, the connection comes from a JNDI DataSource of that name, and
     * driver, URL and user are not needed.
     */
    public static final String DATASOURCE = "Datasource";

    /**
     * The value must be a String[] of key=value entries, since getConnection casts it directly.
     */
    public static final String JNDI_PROPERTIES = "JNDI Properties";

    /**
     * Names the table that access checks and column listing work on.
     */
    private static final String TABLE = "Table";
    
    /**
     * Check to see if there is access to the table metioned in the options
     * @param options Options as specified in JDBCResourceMapper.
     * @return a null value of no error, or an error message.
     * @throws GarrefenException
     */
    public static String checkAccess( Session s, Map options )
        throws GarrefenException
    {
        final String METHOD = "checkAccess";
        Object value;
        String table = null;
        
        // A missing Table option returns null, the same value as a successful check, so callers
        // cannot tell the two apart.
        value = options.get(TABLE);
        if (value != null) {
            table = value.toString();
        } else {
            return null;
        }
        
        Connection con = null;
        try {
            con = getConnection( options );
            // Insufficient connection settings also count as no error.
            if (con == null) {
                return null;
            }
            
            checkAccess(con, table);
        } catch(SQLException e) {
            // Only SQL failures become a message, holding the table name and exception text.
            // GarrefenException from getConnection propagates to the caller.
            Message message = new Message("UI_RESOURCES_MODIFY_NO_TABLE_ACCESS",
                    new Object[]{table, e.toString()});
            return message.toString(s.getLocale());
        } finally {
            // Close failures are only traced, so they never replace the method's result.
            if (con != null) {
                try {
                    con.close();
                    con = null;
                } catch(SQLException expecteed) {
                    if (TRACE.level4(METHOD)) {
                        TRACE.caught4(METHOD, expecteed);
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Check that we have access to the required table.
     * @param conn The Connection
     * @param tableName The tablename
     * @throws SQLException If there is an issue with the table.
     */
    public static void checkAccess( Connection conn, String tableName )
        throws SQLException
    {
        // Access means the query executes without error. The returned rows are never read.
        String query = "Select '1' from " + tableName;
        PreparedStatement statement = null;
        try {
            statement = conn.prepareStatement(query);
            statement.executeQuery();
        } finally {
            // Always close the statement, even if the query failed.
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Return a map of list of tables.  The key is the table type, the value is
     * a list of table names.  To get a list of table names the caller should
     * be able to call <code>getTableData.get("TABLE")</code>.
     *
     * @param options Options as specified in JDBCResourceMapper.
     */
    public static Map getTableData(Map options)
            throws GarrefenException
    {
        final String METHOD = "getTableData";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, optionsToString(options));
        }

        Connection con = null;
        ResultSet res = null;
        HashMap tableData = new HashMap();
        try {
            con = getConnection(options);
            if (con == null) {
                return null;
            }
            DatabaseMetaData md = con.getMetaData();
            // Null patterns ask for every table in every catalog and schema visible to the
            // connection. The result groups names by type, e.g. {TABLE=[EMP, DEPT], VIEW=[V1]}.
            res = md.getTables(null, null, null, null);
            if (res != null) {
                while(res.next()) {
                    // Get the table name and type.
                    String tableName = res.getString("TABLE_NAME");
                    String tableType = res.getString("TABLE_TYPE");
                    if (tableName == null || tableType == null) {
                        // Skip invalid entries.
                        continue;
                    }
                    
                    // Each table type gets its list on first sight, and later names of that type
                    // are appended in metadata order.
                    ArrayList l = (ArrayList)tableData.get(tableType);
                    if (l == null) {
                        l = new ArrayList();
                        tableData.put(tableType, l);
                    }
                    l.add(tableName);
                }
            }
        } catch(SQLException ex) {
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, ex.toString());
            }
            throw new GarrefenException(ex);
        } finally {
            // The result set is closed before its connection, and a failure closing one does not
            // stop the other from closing.
            if (res != null) {
                try {
                    res.close();
                    res = null;
                } catch(SQLException e) {
                    if (TRACE.level4(METHOD)) {
                        TRACE.caught4(METHOD, e);
                    }
                }
            }
            if (con != null) {
                try {
                    con.close();
                    con = null;
                } catch(SQLException e) {
                    if (TRACE.level4(METHOD)) {
                        TRACE.caught4(METHOD, e);
                    }
                }
            }
        }
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, tableData.toString());
        }
        if (TRACE.level1(METHOD)) {
            TRACE.exit1(METHOD);
        }

        return tableData;
    }

    /**
     * Return a list of columns for a table.
     *
     * @param options Options as specified in JDBCResourceMapper.
     */
    public static List getTableColumns(Map options)
            throws GarrefenException
    {
        final String METHOD = "getTableColumns";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, optionsToString(options));
        }
        
        Connection con = null;
        ResultSet res = null;
        String table = null;
        Object value;
        
        value = options.get(TABLE);
        if (value != null) {
            table = value.toString();
        } else {
            // No Table option gives null, unlike an unknown or column-less table, which gives an
            // empty list.
            return null;
        }
        
        ArrayList cols = new ArrayList();
        try {
            con = getConnection(options);
            if (con == null) {
                return null;
            }
            
            DatabaseMetaData md = con.getMetaData();
            // The table name is passed as a JDBC name pattern, so _ or % in it act as wildcards
            // and may match columns of several tables.
            res = md.getColumns(null, null, table, null);
            if (res != null) {
                while(res.next()) {
                    // Get the column name.
                    String colName = res.getString("column_name");
                    if (colName == null) {
                        // Skip invalid entries.
                        continue;
                    }
                    
                    cols.add(colName);
                }
            }
        } catch(SQLException ex) {
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, ex.toString());
            }
            throw new GarrefenException(ex);
        } finally {
            if (res != null) {
                try {
                    res.close();
                    res = null;
                } catch(SQLException e) {
                    if (TRACE.level4(METHOD)) {
                        TRACE.caught4(METHOD, e);
                    }
                }
            }
            if (con != null) {
                try {
                    con.close();
                    con = null;
                } catch(SQLException e) {
                    if (TRACE.level4(METHOD)) {
                        TRACE.caught4(METHOD, e);
                    }
                }
            }
        }
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, cols.toString());
        }
        if (TRACE.level1(METHOD)) {
            TRACE.exit1(METHOD);
        }
        
        return cols;
    }

    /**
     * Return a printable form of the options with the password hidden.
     *
     * @param options Options as specified in JDBCResourceMapper.
     */
    static String optionsToString(Map options)
    {
        // Null options print as "null", and a map without a Password key prints unchanged.
        if (options == null || !options.containsKey("Password")) {
            return String.valueOf(options);
        }
        // A copy is masked so the caller's map keeps the real password.
        Map copy = new HashMap(options);
        copy.put("Password", "********");
        return copy.toString();
    }

    /**
     * Return a connection to the database for we have enough information to
     * connect to it.
     *
     * @param options Options as specified in JDBCResourceMapper.
     */
    private static Connection getConnection( Map options )
        throws GarrefenException
    {
        final String METHOD = "getConnection";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, optionsToString(options));
        }

        // A null connection is what callers treat as "nothing to connect to".
        if (options == null) {
            return null;
        }

        Object value;
        String driver = null;
        String url = null;
        String host = null;
        String port = null;
        String db = null;
        String user = null;
        String pass = null;
        String datasource = null;
        String[] jndiProperties = null;
        
        value = options.get(DATASOURCE);
        if (value != null) {
            datasource = value.toString();
        }
        
        value = options.get(JNDI_PROPERTIES);
        if (value != null) {
            // Any value other than a String[] fails here with a ClassCastException.
            jndiProperties = (String[])value;
        }
        
        value = options.get("JDBC Driver");
        if (value != null) {
            driver = value.toString();
        }

        value = options.get("JDBC URL Template");
        if (value != null) {
            url = value.toString();
        }

        value = options.get("Host");
        if (value != null) {
            host = value.toString();
        }

        value = options.get("Port");
        if (value != null) {
            port = value.toString();
        }

        value = options.get("Database");
        if (value != null) {
            db = value.toString();
        }

        value = options.get("User");
        if (value != null) {
            user = value.toString();
        }

        value = options.get("Password");
        if (value != null) {
            // Encrypted passwords are decrypted to plain text, and any other type is used via
            // toString.
            if (value instanceof EncryptedData) {
                pass = ((EncryptedData)value).decryptToString();
            } else {
                pass = value.toString();
            }
        }

        // Without a datasource, driver, URL template and user are all required. Password, host,
        // port and database are optional.
        if (datasource == null) {
            if (driver == null || url == null || user == null) {
                if (TRACE.level1(METHOD)) {
                    TRACE.exit1(METHOD);
                }
                return null;
            }
        }

        Connection con = null;
        if (datasource != null) {
            // Malformed entries make arrayToHashtable throw before any lookup is tried.
            Hashtable<String, String> prop = arrayToHashtable(jndiProperties); 
            
            con = getDatasourceConnection(datasource, prop);
        } else {
            // The template and the host, port and database values go to DBTypes.substituteUrl, and
            // the URL it returns is the one connected to.
            url = DBTypes.substituteUrl(url, host, port, db);

            con = getDriverMangerConnection(driver, url, user, pass);
        }
        
        if (con == null) {
            if (TRACE.level1(METHOD)) {
                TRACE.exit1(METHOD);
            }
            return null;
        }
        
        Class clazz;
        Method m;
        // Set synonyms.
        clazz = Reflection.getClassIfExists("oracle.jdbc.OracleConnection");
        if (clazz != null && clazz.isInstance(con)) {
            m = Reflection.getMethod(clazz, "setIncludeSynonyms",
                    new Class[]{Boolean.TYPE});
            Reflection.invoke(m, con, new Object[]{Boolean.TRUE});
        }
        
        // Set auto commit
        try {
            // A driver that rejects turning auto-commit off is ignored, and the connection is
            // still returned.
            con.setAutoCommit(false);
        } catch (SQLException expected) {}
        
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, con.toString());
        }
        if (TRACE.level1(METHOD)) {
            TRACE.exit1(METHOD);
        }
        
        return con;
    }

    /**
     * Return a connection using the jdbc driver.
     *
     * @param driver Driver.
     * @param url URL
     * @param login Login
     * @param password Password
     */
    private static Connection getDriverMangerConnection(String driver, String url,
            String login, String password)
        throws GarrefenException
    {
        final String METHOD = "getDriverMangerConnection";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, url);
        }
        
        Connection ret = null;
        try {
            // Failures in driver registration or in connecting, of any exception type, are wrapped
            // in GarrefenException.
            DBTypes.registerDriver(driver);
            
            ret = DriverManager.getConnection(url, login, password);
        } catch (Exception e) {
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, e.toString());
            }
            throw new GarrefenException(e);
        }
        
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, ret.toString());
        }
        if (TRACE.level1(METHOD)) {
            TRACE.exit1(METHOD);
        }
        
        return ret;
    }

    /**
     * Return a connection using a datasource
     *
     * @param datasourceName Datasource Name.
     * @param env Properties for the initial context
     */
    private static Connection getDatasourceConnection(String datasourceName,
            Hashtable<?, ?> env)
        throws GarrefenException
    {
        final String METHOD = "getDatasourceConnection";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, datasourceName);
        }
        
        Connection ret = null;
        try {
            InitialContext ic = getInitialContext(env);
            // The name is looked up exactly as configured, and the object found must be a
            // DataSource or the cast fails and is wrapped below.
            DataSource ds = (DataSource)ic.lookup(datasourceName);
            ret = ds.getConnection();
        } catch (Exception e) {
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, e.toString());
            }
            throw new GarrefenException(e);
        }
        
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, ret.toString());
        }
        if (TRACE.level1(METHOD)) {
            TRACE.exit1(METHOD);
        }
        
        return ret;
    }

    /**
     * Return an initial context.
     *
     * @param env Enviroment properties for the context.
     */
    private static InitialContext getInitialContext(Hashtable<?, ?> env)
        throws NamingException
    {
        final String METHOD = "getInitialContext";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }

        InitialContext ic = null; 
        // With no properties, the no-argument InitialContext takes its environment from system
        // properties and resource files.
        if (env == null || env.size() == 0) {
            ic = new InitialContext();
        } else {
            ic = new InitialContext(env);
        }
        
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, ic.toString());
        }
        if (TRACE.level1(METHOD)) {
            TRACE.exit1(METHOD);
        }
        
        return ic;
    }

    /**
     * Convert an array of Strings to a Hashtable.  The format of the strings
     * is key=value and each value will be split.
     * 
     * @param entries Array of entries
     */
    public static Hashtable<String,String> arrayToHashtable(String[] entries)
        throws GarrefenException
    {
        final String METHOD = "arrayToHashtable";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        
        Hashtable<String,String> result = new Hashtable<String,String>();
        if (entries != null) {
            for(String entry : entries) {
                // Blank entries are skipped. For "a=b=c", the split at the first '=' gives key "a"
                // and value "b=c". The entries "ab", "=b" and "a=" each throw.
                if (StringUtil.isNotBlank(entry)) {
                    int firstEq = entry.indexOf('=');
                    if (firstEq == -1) {
                        throw new GarrefenException("Invalid value in JNDI entry",
                                Severity.ERROR);
                    }
                    if (firstEq == 0) {
                        throw new GarrefenException("First character cannot be =",
                                Severity.ERROR);
                    }

                    String key = entry.substring(0, firstEq);
                    // The value is null only when '=' is the last character, which the next check
                    // rejects.
                    String value = (firstEq == entry.length() - 1) ? null : entry.substring(firstEq + 1);
                    if (value == null) {
                        throw new GarrefenException("Value cannot be null",
                                Severity.ERROR);
                    }
                    
                    // A repeated key keeps the value from its later entry.
                    result.put(key, value);
                }
            }
        }

        if (TRACE.level1(METHOD)) {
            TRACE.exit1(METHOD);
        }

        return result;
    }
}
