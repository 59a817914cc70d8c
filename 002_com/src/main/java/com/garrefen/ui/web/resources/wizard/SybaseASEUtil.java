/*
 * Lists the names of the databases on a Sybase server. listDatabaseNames takes the driver, URL
 * template, host, port, user and password from the resource attribute map and has DBTypes load the
 * driver and fill in the URL. It then queries master.dbo.sysdatabases over a single JDBC
 * connection. The statement, result set and connection are released in the finally block on both
 * success and failure.
 */
package com.garrefen.ui.web.resources.wizard;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SybaseASEUtil {

    public static final String code_id = "$Id: SybaseASEUtil.java,v 1.2 2008/11/05 21:57:45 devuser Exp $";

    private static final String CLASS = "com.garrefen.ui.web.resources.wizard.SybaseASEUtil";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // Resource Attribute Definitions
    public static final String HOST = "Host";
    public static final String PORT = "Port";
    public static final String URL_TEMPLATE = "JDBC URL Template";
    public static final String DRIVER = "JDBC Driver";
    public static final String USER = "User";
    public static final String PASSWORD = "Password";

    /**
     * Returns a list of all of the databases on the target Sybase instance
     * @param options Attributes from the resource
     * @return A list of the database names on the target Sybase instance
     * @throws GarrefenException
     */
    public static List listDatabaseNames(Map options)
    throws GarrefenException {
        List dbnames = null;
        String METHOD = "listDatabaseNames";
        if (TRACE.level1(METHOD)) {
            TRACE.entry1(METHOD);
        }
        // The level check comes first, so optionsToString is only called when level 4 tracing is
        // enabled.
        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, DBTableUtil.optionsToString(options));
        }

        if (options == null) {
            return null;
        }
        String driver = null;
        String url = null;
        String host = null;
        String port = null;
        String user = null;
        String pass = null;
        // Empty database name: a template like jdbc:sybase:Tds:%h:%p/%d with host dbhost and port
        // 5000 becomes jdbc:sybase:Tds:dbhost:5000/, which connects to the server without naming a
        // database.
        String db = "";
        Object value = options.get(DRIVER);
        if (value != null) {
            driver = value.toString();
        }
        value = options.get(URL_TEMPLATE);
        if (value != null) {
            url = value.toString();
        }
        value = options.get(HOST);
        if (value != null) {
            host = value.toString();
        }
        value = options.get(PORT);
        if (value != null) {
            port = value.toString();
        }
        value = options.get(USER);
        if (value != null) {
            user = value.toString();
        }
        value = options.get(PASSWORD);
        // EncryptedData is decrypted before use because the driver needs the plain password; a
        // missing password is passed to getConnection as null.
        if (value != null) {
            if (value instanceof EncryptedData) {
                pass = ((EncryptedData) value).decryptToString();
            } else {
                pass = value.toString();
            }
        }

        // Unable to connect without driver, url, host, port and user
        if (driver == null || url == null || host == null || port == null || user == null) {
            // Missing settings give null rather than an exception, while a failure to connect or
            // query throws, so callers can tell the two apart.
            return null;
        }

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs = null;

        /** Returns a list of the database names using a SQL statement.
         **/
        try {
            // If the value is not a loadable class name, it is looked up as a DBTypes label; an
            // unknown or unloadable driver is ignored here and only fails at getConnection.
            DBTypes.registerDriver(driver);
            String connUrl = DBTypes.substituteUrl(url, host, port, db);
            conn = DriverManager.getConnection(connUrl, user, pass);
            try {
            	// Reads the database catalog in master, one row per database; only the name column
            	// is read, and distinct keeps each name once.
            	st = conn.prepareStatement("select distinct name from master.dbo.sysdatabases");
                st.execute();
                rs = st.getResultSet();
                // null when no result set came back; an empty list when it came back with no rows.
                if (rs != null) {
                    dbnames = new ArrayList();
                    while (rs.next()) {
                        String dbname = rs.getString(1);
                        dbnames.add(dbname);
                    }
                }
            } catch (SQLException e) {
                throw new GarrefenException(e);
            } finally {
                if (st != null) {
                	st.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including a driver that cannot load or a refused connection, reaches
            // the caller as a GarrefenException.
            throw new GarrefenException(e);
        } finally {
            // Closed one by one in separate try blocks, so an error closing the result set or
            // statement does not leave the connection open.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (st != null) {
                try {
                	st.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }

        return dbnames;
    }
}
