/*
 * Wraps JDBC work in static helpers at three levels. Connection-level methods prepare a statement,
 * bind each parameter as a string, run it and close it. Map-driven methods read an "sql" key and
 * connection settings from an argument map, take a pooled connection, call the matching
 * Connection-level method and close the connection afterwards. A separate group finds a DataSource
 * through JNDI. Single-argument variants turn the argument into a one-element list with
 * buildParameters, while the Map variants take a "parameters" list or fall back to "arg1" through
 * extractParameters.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * All members are static and the class holds no mutable state; each call prepares and closes its
 * own statements.
 */
public class JdbcUtil
{
    //--------------------------------------------------------------------------
    //
    // CONSTANTS
    //
    //--------------------------------------------------------------------------

    public  static  final   String  code_id  = "$Id: JdbcUtil.java,v 1.12 2009/03/06 20:00:30 dev0001 Exp $";

    //--------------------------------------------------------------------------
    //
    // DEBUG
    //
    //--------------------------------------------------------------------------

                    static  final   String  CLASS           = "com.garrefen.util.JdbcUtil";
    /**
     * Shared trace channel; every traced method brackets its work with entry and exit calls on it,
     * and level checks gate the costlier trace output.
     */
    private static  final           Trace   TRACE           = TraceManager.getTrace(CLASS);

    //--------------------------------------------------------------------------
    //
    // CONSTANTS -- REQUEST ARGUMENTS
    //
    //--------------------------------------------------------------------------

    public  static  final   String  ARG_TYPE            = "type";
    /**
     * Keys looked up in the argument map by getConnection, extractParameters and the Map-driven
     * methods; values other than password and parameters are cast to String, so other types under
     * these keys raise ClassCastException.
     */
    public  static  final   String  ARG_DRIVER_CLASS    = "driverClass";
    public  static  final   String  ARG_DRIVER_PREFIX   = "driverPrefix";
    public  static  final   String  ARG_URL             = "url";
    public  static  final   String  ARG_HOST            = "host";
    public  static  final   String  ARG_PORT            = "port";
    public  static  final   String  ARG_DATABASE        = "database";
    public  static  final   String  ARG_USER            = "user";
    public  static  final   String  ARG_PASSWORD        = "password";
    public  static  final   String  ARG_SQL             = "sql";
    public  static  final   String  ARG_ARG1            = "arg1";
    public  static  final   String  ARG_ARG2            = "arg2";
    public  static  final   String  ARG_ARG3            = "arg3";
    public  static  final   String  ARG_PARAMS          = "parameters";

    //--------------------------------------------------------------------------
    //
    // CONSTANTS -- DRIVER DEFAULTS
    //
    //--------------------------------------------------------------------------

    public  static  final   String  TYPE_ORACLE         = "oracle";
    /**
     * Defaults getConnection applies when the map's type is "oracle"; the URL template's %h, %p
     * and %d markers are filled in by formatUrl.
     */
    public  static  final   String  ORACLE_DRIVER       = "oracle.jdbc.driver.OracleDriver";
    public  static  final   String  ORACLE_PREFIX       = "java:oracle:thin";
    public  static  final   String  ORACLE_URL          = "java:oracle:thin:@%h:%p:%d";

    //--------------------------------------------------------------------------
    //
    // SQL Execution Methods
    //
    //--------------------------------------------------------------------------

    // Unparameterized
    public static void sql(Connection c, String stmt, String arg)
        throws GarrefenException
    {
        // A null arg yields a null list, so nothing is bound and stmt must then have no
        // placeholders.
        parameterizedSql(c, stmt, buildParameters(arg));
    }

    // Parameterized
    public static void parameterizedSql(Connection c, String stmt, List params)
        throws GarrefenException
    {
        // The statement is closed even when binding or execution fails. SQLException is rethrown
        // wrapped in GarrefenException.
        try {
            PreparedStatement s = c.prepareStatement(stmt);
            try {
                bindParameters(s, params);
                // execute() accepts statements of any kind; any result set or update count it
                // produces is discarded here.
                s.execute();
            } finally { s.close(); }
        }
        catch (SQLException e) { throw new GarrefenException(e); }
    }

    public static int update(Connection c, String stmt, String arg)
        throws GarrefenException
    {
        // Returns the affected-row count from parameterizedUpdate; a null arg binds nothing.
        return parameterizedUpdate(c, stmt, buildParameters(arg));
    }

    public static int parameterizedUpdate(Connection c, String stmt, List params)
        throws GarrefenException
    {
        int updates = 0;
        try {
            PreparedStatement s = c.prepareStatement(stmt);
            try {
                bindParameters(s, params);
                // executeUpdate gives the number of affected rows, or 0 for statements that return
                // nothing, such as DDL.
                updates = s.executeUpdate();
            } finally { s.close(); }
        }
        catch (SQLException e) { throw new GarrefenException(e); }

        return updates;
    }

    /**
     * Binds a possibly long text value as a character stream at placeholder 1, sized by
     * arg.length(); with a null arg nothing is bound, so the statement must then have no
     * placeholder.
     */
    public static int updateLong(Connection c, String stmt, String arg) throws GarrefenException
    {
        int updates = 0;
        try {
            PreparedStatement s = c.prepareStatement(stmt);
            try {
                if (arg != null) {
                    s.setCharacterStream(1, new StringReader(arg), arg.length());
                }
                updates = s.executeUpdate();
            } finally { s.close(); }
        }
        catch (SQLException e) { throw new GarrefenException(e); }

        return updates;
    }

    /**
     * Takes ownership of an already prepared and bound statement: it is closed here whether
     * executeUpdate succeeds or fails, so callers must not reuse it.
     */
    public static int update(PreparedStatement s)
        throws GarrefenException
    {
        int updates = 0;
        try {
            try { updates = s.executeUpdate(); }
            finally { s.close(); }
        }
        catch (SQLException e) { throw new GarrefenException(e); }

        return updates;
    }

    /**
     * Streams len bytes of ASCII data from arg into placeholder 1; the stream is read during
     * execute and is not closed here, so closing it is left to the caller.
     */
    public static void sqlStream(Connection c, String stmt, InputStream arg, int len)
        throws GarrefenException
    {
        try {
            PreparedStatement s = c.prepareStatement(stmt);
            try {
                if (arg != null) { s.setAsciiStream(1, arg, len); }
                s.execute();
            } finally { s.close(); }
        }
        catch (SQLException e) { throw new GarrefenException(e); }
    }

    //--------------------------------------------------------------------------
    //
    // Query Methods
    //
    //--------------------------------------------------------------------------

    public static int queryInt(Connection c, String q, String arg)
        throws GarrefenException
    {
        // Wraps arg as the single parameter; see parameterizedQueryInt for how a missing row or
        // NULL maps to 0.
        return parameterizedQueryInt(c, q, buildParameters(arg));
    }

    /**
     * Traces entry and exit around the query; a SQLException is traced and wrapped in
     * GarrefenException, and the finally block has already closed the result set and statement by
     * then.
     */
    public static int parameterizedQueryInt(Connection c, String q, List params)
        throws GarrefenException
    {
        final String  METHOD          = "parameterizedQueryInt";
        int           value = 0;

        TRACE.entry1(METHOD, c, q, params);

        try {
            PreparedStatement s = c.prepareStatement(q);
            // Declared outside the inner try so the finally block closes it only if executeQuery
            // got as far as returning one.
            ResultSet rs = null;
            try {
                bindParameters(s, params);

                rs = s.executeQuery();
                // Only the first row's first column is read; any further rows and columns are
                // ignored.
                if (rs.next()) {
                    value = rs.getInt(1);
                    // getInt already returns 0 for SQL NULL; wasNull makes that explicit, so no
                    // row, a NULL and a stored 0 all give 0 and look the same to the caller.
                    if (rs.wasNull()) { value = 0; }
                }

            } finally {
                if (rs != null) { rs.close(); }
                // The result set is closed before its statement.
                s.close();
            }
        }
        catch (SQLException e) {
            TRACE.caught1(METHOD, e);
            throw new GarrefenException(e);
        }
        TRACE.exit1(METHOD, Integer.valueOf(value));
        return value;
    }

    public static Date queryDate(Connection c, String q, String arg)
        throws SQLException
    {
        // Unlike the int query, SQLException is declared rather than wrapped, so callers handle it
        // directly.
        return parameterizedQueryDate(c, q, buildParameters(arg));
    }

    public static Date parameterizedQueryDate(Connection c, String q, List params)
        throws SQLException
    {
        final String  METHOD          = "parameterizedQueryDate";
        Timestamp     value           = null;

        TRACE.entry1(METHOD, c, q, params);

        // If prepareStatement throws, nothing is open yet, which is why it sits outside the
        // try/finally.
        PreparedStatement s = c.prepareStatement(q);
            ResultSet rs = null;
            try {
                bindParameters(s, params);

                rs = s.executeQuery();
                // Timestamp is a java.util.Date subclass, so it is returned as Date without
                // conversion; no row or a NULL column yields null.
                if (rs.next()) { value = rs.getTimestamp(1); }
            } finally {
                if (rs != null) { rs.close(); }
                s.close();
            }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static String queryString(Connection c, String q, String arg)
        throws SQLException
    {
        return parameterizedQueryString(c, q, buildParameters(arg));
    }

    public static String parameterizedQueryString(Connection c, String q, List params)
        throws SQLException
    {
        final String  METHOD          = "parameterizedQueryString";
        String        value   = null;

        TRACE.entry1(METHOD, c, q, params);

        PreparedStatement s = c.prepareStatement(q);
            ResultSet rs = null;
            try {
                bindParameters(s, params);

                rs = s.executeQuery();
                // No row or a NULL first column yields null.
                if (rs.next()) { value = rs.getString(1); }
            } finally {
                if (rs != null) { rs.close(); }
                s.close();
            }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static Clob queryClob(Connection c, String q, String arg)
        throws SQLException
    {
        return parameterizedQueryClob(c, q, buildParameters(arg));
    }

    /**
     * Same flow as the string query, returning the driver's Clob object for the first column of
     * the first row.
     */
    public static Clob parameterizedQueryClob(Connection c, String q, List params)
        throws SQLException
    {
        final String  METHOD          = "parameterizedQueryClob";
        TRACE.entry1(METHOD, c, q, params);

        Clob      value   = null;

        PreparedStatement s = c.prepareStatement(q);
            ResultSet rs = null;
            try {
                bindParameters(s, params);

                rs = s.executeQuery();
                if (rs.next()) { value = rs.getClob(1); }

            } finally {
                if (rs != null) { rs.close(); }
                s.close();
            }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static String queryClobString(Connection c, String q, String arg)
        throws SQLException
    {
        return parameterizedQueryClobString(c, q, buildParameters(arg));
    }

    public static String parameterizedQueryClobString(Connection c, String q, List params)
        throws SQLException
    {
        final String  METHOD          = "parameterizedQueryClobString";
        TRACE.entry1(METHOD, c, q, params);

        String value = null;

        // parameterizedQueryClob opens and closes its own statement; this method then reads the
        // Clob it returns.
        Clob clob = parameterizedQueryClob(c, q, params);
        if (clob != null) {
            long len = clob.length();
            // Clob positions start at 1, so this reads the whole value; its long length is cast to
            // int for getSubString.
            value = clob.getSubString(1, (int) len);
        }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static List queryList(Connection c, String q, String arg)
        throws SQLException
    {
        return parameterizedQueryList(c, q, buildParameters(arg));
    }

    public static List parameterizedQueryList(Connection c, String q, List params)
        throws SQLException
    {
        final String  METHOD          = "parameterizedQueryList";
        // Left null until the first row arrives, so a query with no rows returns null rather than
        // an empty list.
        List          value = null;

        TRACE.entry1(METHOD, c, q, params);

        PreparedStatement s = c.prepareStatement(q);
            ResultSet rs = null;
            try {
                bindParameters(s, params);

                rs = s.executeQuery();

                while (rs.next()) {
                    if (value == null) { value = new ArrayList(); }
                    // Each row adds its first column as a string, in result order; a NULL column
                    // adds a null entry.
                    value.add(rs.getString(1));
                }
            } finally {
                if (rs != null) { rs.close(); }
                s.close();
            }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static List queryRecords(Connection c, String q, String arg)
        throws SQLException
    {
        return parameterizedQueryRecords(c, q, buildParameters(arg));
    }

    public static List parameterizedQueryRecords(Connection c, String q, List params)
        throws SQLException
    {
        final String  METHOD          = "parameterizedQueryRecords";
        // Null until the first row arrives, as in parameterizedQueryList.
        List          value = null;

        TRACE.entry1(METHOD, c, q, params);

        PreparedStatement s = c.prepareStatement(q);
            ResultSet rs = null;
            try {
                bindParameters(s, params);

                rs = s.executeQuery();
                // Metadata is read once, before the row loop, and its column count and names are
                // reused for every row.
                ResultSetMetaData meta = rs.getMetaData();
                int columnCount = meta.getColumnCount();

                while (rs.next()) {
                    if (value == null) { value = new ArrayList(); }
                    HashMap row = new HashMap();
                    for (int i = 1; i <= columnCount; i++)
                    {
                        // Keys are metadata column names and values are strings, so two columns
                        // with the same name leave only the later value. Example: a row (1, x) for
                        // columns a and b gives {a=1, b=x}.
                        row.put(meta.getColumnName(i), rs.getString(i));
                    }
                    TRACE.variable4(METHOD, "row", row);
                    value.add(row);
                }
            } finally {
                if (rs != null) { rs.close(); }
                s.close();
            }

        TRACE.exit1(METHOD, value);
        return value;
    }

    //--------------------------------------------------------------------------
    //
    // DataSource Connection
    //
    //--------------------------------------------------------------------------

    public static DataSource getDataSourceObject(String factoryClass, String path)
        throws ConfigurationError
    {
        // Delegates with no provider URL, so the lookup uses only factoryClass plus whatever JNDI
        // defaults the environment supplies.
        return getDataSourceObject(factoryClass, path, (String) null);
    }

    public static DataSource getDataSourceObject(String factoryClass, String path, String providerUrl)
        throws ConfigurationError
    {
        Properties properties = null;

        if (providerUrl != null)
        {
            properties = new Properties();
            // Only the provider URL is set; a null providerUrl passes null properties on, and the
            // next overload replaces them with an empty set.
            properties.put(Context.PROVIDER_URL, providerUrl);
        }

        return getDataSourceObject(factoryClass, path, properties);
    }


    public static DataSource getDataSourceObject(String factoryClass, String path, Properties props)
        throws ConfigurationError
    {
        final String METHOD = "getDataSourceObject";
        TRACE.entry1(METHOD, factoryClass, path, props);

        DataSource ds = null;
        Context ctx = null;

        try {
            // The caller's properties are copied into a new object, so setting the factory below
            // never changes the Properties the caller passed in.
            if (props == null) {
                props = new Properties();
            } else {
                Properties temp = new Properties();
                temp.putAll(props);
                TRACE.variable3(METHOD, "temp", temp);
                props = temp;
            }

            // Override any internal provider specified factory
            if (factoryClass != null) {
                // A non-null factoryClass replaces any factory already present in props; null
                // keeps whatever props or the environment give.
                props.setProperty(Context.INITIAL_CONTEXT_FACTORY, factoryClass);
            }
            TRACE.variable3(METHOD, "props", props);

            /* Get a handle of the application server's naming context. */
            ctx = new InitialContext(props);
            // The context name and environment are fetched only when those trace levels are on, so
            // the extra naming calls are skipped otherwise.
            if (TRACE.level3(METHOD)) {
                TRACE.variable(0L, METHOD, "ctxName",
                        ctx.getNameInNamespace());
                if (TRACE.level4(METHOD)) {
                    TRACE.variable(0L, METHOD, "ctxEnv=", ctx.getEnvironment());
                }
            }

            /* Look up the DataSource by its JNDI name. */
            Object o = ctx.lookup(path);
            TRACE.variable(3L, METHOD, "o=", o);
            // A null lookup result and an object of another type are both reported as
            // ConfigurationError, printed and traced before being thrown.
            if (o == null) {
                String msg = "DataSource '" + path + "' was not found.";
                ConfigurationError ce = new ConfigurationError(msg);
                println(ce);
                TRACE.throwing1(METHOD, ce);
                throw ce;
            }
            if (!(o instanceof DataSource)) {
                String msg = "Object at '" + path + "' was not a DataSource.";
                ConfigurationError ce = new ConfigurationError(msg);
                println(ce);
                TRACE.throwing1(METHOD, ce);
                throw ce;
            }

            // Cast it for return.
            ds = (DataSource) o;
        }

        catch (NamingException ex)  {
            println(ex);
            TRACE.caught1(METHOD, ex);
            // The naming failure is kept as the cause of the ConfigurationError; the message
            // itself names only the path.
            StringBuffer sb = new StringBuffer();
            sb.append("Failed to load JDBC DataSource '");
            sb.append(path);
            sb.append("':  ");
            ConfigurationError ce = new ConfigurationError(sb.toString(), ex);
            TRACE.throwing1(METHOD, ce);
            throw ce;
        }
        finally {
            // Runs on success and on every failure path; a close failure is only traced, so it
            // cannot replace the result or the error being thrown.
            if (ctx != null) {
                try { ctx.close(); }
                catch (NamingException e) { TRACE.caught1(METHOD, e); }
            }
        }

        TRACE.exit1(METHOD, ds);

        return ds;
    }

    /**
     * Console output used by the DataSource lookup, closeConnection and dumpArguments.
     */
    static void println(Object o) { Util.println(o); }

    //--------------------------------------------------------------------------
    //
    // Connection Pooling
    //
    //--------------------------------------------------------------------------

    public static String formatUrl(String template, String host, String port, String database)
    {
        final String METHOD = "formatURL";
        TRACE.entry1(METHOD, template, host, port, database);

        String url = null;

        // Substitution runs only if at least one of host, port and database is non-null; otherwise
        // the template comes back untouched, markers included. template must be non-null when
        // substitution runs.
        if ((host != null) || (port != null) || (database != null)) {
            StringBuffer b = new StringBuffer();
            int len = template.length();
            for (int i = 0; i < len; i++) {
                char ch = template.charAt(i);
                // A '%' reads the next character: %% gives one '%', %h, %p and %d insert host,
                // port and database, any other character drops both, and a trailing lone '%' is
                // dropped. Example: "x:@%h:%p:%d" with db1, 1521, orcl gives "x:@db1:1521:orcl"; a
                // null value is appended as "null".
                if (ch != '%') {
                    b.append(ch);
                } else if (i + 1 < len) {
                    ch = template.charAt(++i);
                    if (ch == '%') { b.append(ch); }
                    else if (ch == 'h') { b.append(host); }
                    else if (ch == 'p') { b.append(port); }
                    else if (ch == 'd') { b.append(database); }
                }
            }
            url = b.toString();
        }
        else { url = template; }

        TRACE.exit1(METHOD, url);
        return url;
    }

    public static Connection getConnection(Map args)
        throws GarrefenException
    {
        final String METHOD = "getConnection";
        // Only the key set is traced, which keeps the password value out of the trace.
        TRACE.entry1(METHOD, args.keySet());

        Connection con = null;

        // DEFAULT DRIVER CONFIGURATION
        String type         = (String) args.get(ARG_TYPE);

        String driverClass  = (String) args.get(ARG_DRIVER_CLASS);
        String driverPrefix = (String) args.get(ARG_DRIVER_PREFIX);
        String url          = (String) args.get(ARG_URL);

        TRACE.variable3(METHOD, ARG_TYPE, type);

        // An unrecognised type leaves the type defaults null, so only explicitly given
        // driverClass, driverPrefix and url apply.
        if (type != null)
        {
            String typeClass = null;
            String typePrefix = null;
            String typeUrl = null;
            if (type.equals(TYPE_ORACLE))
            {
                typeClass = ORACLE_DRIVER;
                typePrefix = ORACLE_PREFIX;
                typeUrl = ORACLE_URL;
            }

            // Explicit arguments take precedence over the type defaults
            if (driverClass == null)  { driverClass = typeClass; }
            if (driverPrefix == null) { driverPrefix = typePrefix; }
            if (url == null)          { url = typeUrl; }
        }

        TRACE.variable3(METHOD, ARG_DRIVER_CLASS, driverClass);
        TRACE.variable3(METHOD, ARG_DRIVER_PREFIX, driverPrefix);
        TRACE.variable3(METHOD, ARG_URL, url);

        // Formatting runs after the defaults are applied, so both a type template and an explicit
        // url get %h, %p and %d filled from the map.
        url = formatUrl(url, (String) args.get(ARG_HOST),
                             (String) args.get(ARG_PORT),
                             (String) args.get(ARG_DATABASE));

        String user = (String) args.get(ARG_USER);
        String pass = null;

        Object o = args.get(ARG_PASSWORD);
        // An EncryptedData password is decrypted just before use; any other non-null value is used
        // through toString, and a missing one leaves pass null.
        if (o instanceof EncryptedData) {
            pass = ((EncryptedData) o).decryptToString();
        }
        else if (o != null) {
            pass = o.toString();
        }

        // The user is traced but the password never is.
        TRACE.variable3(METHOD, ARG_USER, user);

        // The connection comes from the pool object returned by
        // ConnectionPool.getConnectionPool(); the Map methods pass it to closeConnection in a
        // finally block.
        con = ConnectionPool.getConnectionPool().getConnection(driverClass, driverPrefix, url, user, pass);

        TRACE.exit1(METHOD, con);
        return con;
    }

    public static void closeConnection(Connection con)
    {
        final String METHOD = "closeConnection";
        TRACE.entry1(METHOD, con);

        // Null is accepted so callers can close in a finally block without checking; a close
        // failure is traced and printed as a warning but never thrown.
        if (con != null) {
            try { con.close(); }
            catch (SQLException e) {
                TRACE.caught1(METHOD, e);
                println("WARNING: Exception closing JDBC connection\n" + e.toString());
            }
        }

        TRACE.exit1(METHOD);
    }

    //--------------------------------------------------------------------------
    //
    // PRIVATE METHODS
    //
    //--------------------------------------------------------------------------

    private static void bindParameters(PreparedStatement s, List params)
        throws SQLException
    {
        final String  METHOD          = "bindParameters";
        TRACE.entry2(METHOD, s, params);

        // A null list binds nothing, leaving the statement's placeholders unset.
        if (params != null) {
            Iterator iter = params.iterator();
            int paramNum = 1;

            while (iter.hasNext()) {
                Object param = iter.next();

                TRACE.variable4(METHOD, "paramNum", Integer.valueOf(paramNum));
                TRACE.variable4(METHOD, "param", param);
                // Each value is bound with setString at consecutive 1-based positions in list
                // order, so non-strings go in through toString and elements must be non-null.
                // Example: ["7", 12] binds '7' at 1 and '12' at 2.
                s.setString(paramNum++, param.toString());
            }
        }

        TRACE.exit2(METHOD);
    }

    private static List buildParameters(String param)
    {
        final String  METHOD          = "buildParameters";
        List          params = null;

        TRACE.entry2(METHOD, param);

        // Null stays null rather than becoming an empty list; bindParameters treats a null list as
        // nothing to bind.
        if (param != null) {
            params = new ArrayList(1);
            params.add(param);
        }

        TRACE.exit2(METHOD, params);
        return params;
    }

    private static List extractParameters(Map args)
    {
        final String  METHOD          = "extractParameters";
        List          parameters      = null;

        TRACE.entry2(METHOD, args.keySet());

        parameters = (List) args.get(ARG_PARAMS);
        TRACE.variable3(METHOD, ARG_PARAMS, parameters);

        // Allow for a single parameter given as arg1
        if (parameters == null) {
            // A "parameters" list, when present, wins and arg1 is ignored; otherwise a non-null
            // arg1 becomes a one-element list, and with neither the result is null.
            String arg = (String) args.get(ARG_ARG1);
            TRACE.variable3(METHOD, ARG_ARG1, arg);
            if (arg != null) {
                parameters = new ArrayList(1);
                parameters.add(arg);
            }
        }

        TRACE.exit2(METHOD, parameters);
        return parameters;
    }

    //--------------------------------------------------------------------------
    //
    // Query Methods
    //
    //--------------------------------------------------------------------------

    public static int queryInt(Map args)
        throws GarrefenException
    {
        final String  METHOD          = "queryInt";
        int           value = 0;

        TRACE.entry1(METHOD, args.keySet());

        // Any non-null "trace" entry prints the arguments, leaving out the session token and
        // password.
        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        // Allow parameters to be in arg1 or parameters.
        String q = (String) args.get(ARG_SQL);
        // Without an "sql" entry no connection is opened and the default 0 is returned.
        if (q != null) {
            // getConnection runs outside the try, so if it fails there is no connection to close.
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // GarrefenException from the query passes through unchanged; the finally block
                // still closes the connection.
                value = parameterizedQueryInt(c, q, params);
            } finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, Integer.valueOf(value));
        return value;
    }

    public static Date queryDate(Map args)
        throws GarrefenException
    {
        final String  METHOD          = "queryDate";
        Date          value           = null;

        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        String q = (String) args.get(ARG_SQL);
        // Without an "sql" entry this returns null without opening a connection.
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                value = parameterizedQueryDate(c, q, params);
            }
            catch (SQLException e) {
                TRACE.caught1(METHOD, e);
                throw new GarrefenException(e);
            }
            finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static String queryString(Map args)
        throws GarrefenException
    {
        final String  METHOD          = "queryString";
        String        value = null;

        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        String q = (String) args.get(ARG_SQL);
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // No row or a NULL first column gives null, the same as a missing "sql" entry.
                value = parameterizedQueryString(c, q, params);
            }
            catch (SQLException e) {
                TRACE.caught1(METHOD, e);
                throw new GarrefenException(e);
            }
            finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static Clob queryClob(Map args)
        throws GarrefenException
    {
        final String  METHOD          = "queryClob";
        Clob          value           = null;

        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        String q = (String) args.get(ARG_SQL);
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // The Clob is returned after the finally block has closed its connection.
                value = parameterizedQueryClob(c, q, params);
            }
            catch (SQLException e) {
                TRACE.caught1(METHOD, e);
                throw new GarrefenException(e);
            }
            finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static String queryClobString(Map args)
        throws GarrefenException
    {
        final String  METHOD          = "queryClobString";
        String        value           = null;

        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        String q = (String) args.get(ARG_SQL);
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // The Clob is read into a String inside the try, before the connection is closed.
                value = parameterizedQueryClobString(c, q, params);
            }
            catch (SQLException e) {
                TRACE.caught1(METHOD, e);
                throw new GarrefenException(e);
            }
            finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, value);
        return value;
    }

    public static List queryList(Map args)
        throws GarrefenException
    {
        final String  METHOD          = "queryList";
        List          values          = null;

        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        String q = (String) args.get(ARG_SQL);
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // Returns null, not an empty list, when the query yields no rows.
                values = parameterizedQueryList(c, q, params);
            }
            catch (SQLException e) {
                TRACE.caught1(METHOD, e);
                throw new GarrefenException(e);
            }
            finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, values);
        return values;
    }

    public static List queryRecords(Map args)
        throws GarrefenException
    {
        final String  METHOD          = "queryRecords";
        List          values          = null;

        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        String q = (String) args.get(ARG_SQL);
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // Each element is a HashMap from column name to string value; no rows gives null.
                values = parameterizedQueryRecords(c, q, params);
            }
            catch (SQLException e) {
                TRACE.caught1(METHOD, e);
                throw new GarrefenException(e);
            }
            finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, values);
        return values;
    }

    public static void sql(Map args)
        throws GarrefenException
    {
        final String  METHOD  = "sql";
        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments(METHOD, args); }

        String q = (String) args.get(ARG_SQL);
        // Nothing is opened or executed without an "sql" entry.
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // parameterizedSql already wraps SQLException in GarrefenException, so no extra
                // catch is needed here.
                parameterizedSql(c, q, params);
            } finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD);
    }

    public static int update(Map args)
        throws GarrefenException
    {
        final String  METHOD  = "sql";
        int updates = 0;

        TRACE.entry1(METHOD, args.keySet());

        if (args.get("trace") != null) { dumpArguments("update", args); }

        String q = (String) args.get(ARG_SQL);
        if (q != null) {
            Connection c = getConnection(args);
            try {
                List params = extractParameters(args);
                // Returns the affected-row count, or 0 when no "sql" entry is given.
                updates = parameterizedUpdate(c, q, params);
            } finally { closeConnection(c); }
        }

        TRACE.exit1(METHOD, Integer.valueOf(updates));

        return updates;
    }

    //--------------------------------------------------------------------------
    //
    // Tracing
    //
    //--------------------------------------------------------------------------

    public static void dumpArguments(String method, Map map)
    {
        // Prints through println rather than the trace, so the output appears whatever the trace
        // level.
        println("Calling " + method);

        if (map != null) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name  = (String) entry.getKey();
                Object value = entry.getValue();
                // Keys named sessionToken or password are skipped, so their values are never
                // printed; every key must be a String, or the cast above fails.
                if (!name.equals("sessionToken") && !name.equals(ARG_PASSWORD)) {
                    println("    " + name + " = " + value);
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    //
    // Cleanup
    //
    //--------------------------------------------------------------------------

    public static void closeStatement(PreparedStatement stmt)
    {
        final String METHOD = "closeStatement";
        TRACE.entry1(METHOD, stmt);

        // A null statement is ignored and a close failure is traced and swallowed; unlike
        // closeConnection, no warning is printed.
        if (stmt != null) {
            try { stmt.close(); }
            catch (SQLException e) { TRACE.caught1(METHOD, e); }
        }

        TRACE.exit1(METHOD);
    }

    public static void closeResult(ResultSet res)
    {
        final String METHOD = "closeResult";
        TRACE.entry1(METHOD, res);

        // Follows the same pattern as closeStatement, for result sets.
        if (res != null) {
            try { res.close(); }
            catch (SQLException e) { TRACE.caught1(METHOD, e); }
        }

        TRACE.exit1(METHOD);
    }
}
