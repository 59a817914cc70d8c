/*
 * Wraps a physical JDBC Connection so a ConnectionPool can hand it out, take it back and age it.
 * Nearly every Connection call is forwarded to the wrapped _con, with trace entry and exit around
 * the older ones. Closing the wrapper hands it to the pool through addPooledConnection instead of
 * closing the link, while destroy is what really disconnects. The pool stamps an enqueue time
 * through setEnqueueTime, and isTimedOut compares the time since then with the idle timeout.
 * isValid checks the link either by running a given SQL text or by toggling auto-commit off and
 * back.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Severity;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

/**
 * A PooledConnection wraps the underlying Connection so that it can be
 * tracked and managed by the ConnectionPool.  When this wrapper closes
 * its connection, it puts itself back into the pool.
 *
 */
public class PooledConnection implements Connection
{
    /**
     * The class name serves both as the trace channel and as the source name passed to Debug in
     * isValid(String).
     */
    private static final String CLASS = "com.garrefen.util.PooledConnection";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String  code_id = "$Id: PooledConnection.java,v 1.10 2008/11/05 21:58:58 builder Exp $";

    
    /**
     * This is the pool that close() returns the wrapper to. It is null only for a wrapper built by
     * the no-arg constructor, and then close() closes the physical connection instead.
     */
    ConnectionPool _pool;
    /**
     * Holds the locator built by computeKey from the pool name and idle timeout, not the raw name
     * passed to the constructor.
     */
    String _key;
    Connection _con;
    /**
     * A copy of the pool's version taken once at construction; nothing here refreshes it later.
     */
    int _version; // pool may be versioned
    /**
     * Idle timeout in seconds. isTimedOut treats zero or any negative value, including this
     * default of -1, as no timeout.
     */
    long _idleTimeout = -1;
    /**
     * The time last stamped through setEnqueueTime, in the same unit as the now argument of
     * getIdleTime. It stays 0 until first set.
     */
    long _enqueueTime;
    /**
     * Cached auto-commit state, read at construction and kept in step by getAutoCommit and
     * setAutoCommit. isValid() puts the connection back to this value.
     */
    private boolean _autoCommit;


    /**
     * Leaves _pool, _key and _con null and _idleTimeout at -1, so close() takes the no-pool
     * branch.
     */
    PooledConnection()
    {
        String   METHOD = "PooledConnection()";
        TRACE.info1(METHOD, "from KiddieConnection ctor");
    }

    /**
     * Creates a PooledConnection
     * 
     *  @param pool A ConnectionPool for this connection.
     * 
     *  @param key A String name for this connection's pool.
     * 
     *  @param con Underlying physical connection.
     *  
     *  @throws GarrefenException  Throws when SQLException thrown.
     */
    PooledConnection(ConnectionPool pool, String key, Connection con )
        throws GarrefenException
    {
        // Passes -1 as the idle timeout, so a wrapper built this way never times out unless
        // setIdleTimeout changes it, and its key ends in ",-1".
        this(pool, key, -1L, con);
    }


    /**
     * Creates a PooledConnection
     * 
     *  @param pool A ConnectionPool for this connection.
     * 
     *  @param key A String name for this connection's pool.
     * 
     *  @param con Underlying physical connection.
     * 
     *  @param idleTimeout Idle timeout
     * 
     *  @throws GarrefenException  Throws when SQLException thrown.
     */
    PooledConnection(ConnectionPool pool, String key, long idleTimeout, Connection con )
        throws GarrefenException
    {
        String  METHOD = "PooledConnection(ConnectionPool,String,long,Connection)";
        TRACE.entry1(METHOD);

        // All three arguments are required; a null in any of them fails here before any field is
        // set.
        if ( pool==null || key==null || con==null )
        {
            GarrefenException we = new GarrefenException("Insufficient arguments", Severity.ERROR);
            TRACE.throwing1(METHOD, we);
            throw we;
        }

        _pool = pool;
        _version = pool.getVersion();
        // The stored key folds in the idle timeout, so pool name "db" with timeout 300 is kept as
        // "db,300". Wrappers for the same name with different timeouts therefore get different
        // keys.
        _key = computeKey(key, idleTimeout);
        _con  = con;
        _idleTimeout = idleTimeout;

        // _autoCommit must be seeded before any isValid() call, since that check toggles
        // auto-commit away from and back to the cached value.
        try
        {
            // need to get initial autocommit value
            _autoCommit = _con.getAutoCommit();
        }
        catch(SQLException e)
        {
            // The SQLException is wrapped, so callers only ever see a GarrefenException.
            GarrefenException we = new GarrefenException(e);
            TRACE.throwing1(METHOD, we);
            throw we;
        }

        TRACE.exit1(METHOD);
    }


    String getKey()
    {
        // Returns the computed locator, for example "db,300", not the name the constructor
        // received.
        return _key;
    }

    int getVersion()
    {
        return _version;
    }

    /**
     * returns real handle
     *  not in Connection interface
     *  @return the real connection handle.
     */ 
    Connection getConnection()
    {
        // Calls made straight on this raw handle bypass the wrapper, so an auto-commit change made
        // there is not seen by _autoCommit until getAutoCommit() is called.
        return _con;
    }

    /**
     * disconnect from server.
     */
    void disconnect()
    {
        String   METHOD = "disconnect()";
        TRACE.entry1(METHOD);

        // A null _con, as after destroy() or a pool-less close(), is skipped. A failure while
        // closing is only traced, never thrown, so callers such as destroy() carry on.
        if (_con != null)
        {
            try
            {
                _con.close();
            }
            catch(SQLException e)
            {
                TRACE.caught1(METHOD, e);
            }
        }

        TRACE.exit1(METHOD);
    } // disconnect()


    /**
     * compute locator string for the connection.
     *  @param url the connection URL.
     *  @param idleTimeout The number of seconds to use as the idle timeout for the connection.
     *  @return a string for the key like &lt;url&gt;,&lt;idleTimeout&gt;
     */ 
    public static String computeKey(String url, long idleTimeout)
    {
        String   METHOD = "computeKey(String,long)";

        // The empty-string prefix makes this a string concatenation even for a null url, which
        // yields "null,300" for timeout 300. A negative timeout gives for example "db,-1".
        String retval = "" + url + "," + idleTimeout;

        TRACE.info1(METHOD, "computed key={0}", retval);

        return retval;
    }



    // ---------------------------------------------------------------------
    //
    //  Connection interface methods
    //
    // ---------------------------------------------------------------------
 
    // close this connection.
    public void close() throws SQLException
    {
        String  METHOD = "close()";
        TRACE.entry1(METHOD);

        // With a pool, the physical connection is not closed here; the wrapper itself is passed to
        // addPooledConnection.
        if ( _pool != null )
        {
            _pool.addPooledConnection(this);
        }
        else
        {
            TRACE.info1(METHOD, "WARNING: Connection without pool");
            // Without a pool, the physical connection is really closed and _con cleared, so this
            // wrapper cannot be reused.
            _con.close();
            _con = null;
        }

        TRACE.exit1(METHOD);
    }


    // for pool, destroy this connection.
    public void destroy()
    {
        String  METHOD = "destroy()";
        TRACE.entry1(METHOD);

        // Closes the physical link first, then counts the destruction in the pool's stats, then
        // drops the reference so later disconnect() calls do nothing.
        disconnect();

        if ( _pool != null )
        {
            _pool.incDestroyStats();
        }

        _con = null;

        TRACE.exit1(METHOD);
    }


    public void expire()
    {
        String  METHOD = "expire()";
        TRACE.entry1(METHOD);

        // Only records the expiry in the pool's stats. It neither closes nor clears the
        // connection; that is left to destroy().
        if ( _pool != null )
            _pool.incExpiredStats();

        TRACE.exit1(METHOD);
    }

    public PreparedStatement prepareStatement(String sql) 
        throws SQLException
    {
        String  METHOD = "prepareStatement(String)";
        TRACE.entry1(METHOD, sql);

        PreparedStatement retval = _con.prepareStatement(sql);

        TRACE.exit1(METHOD);

        return retval;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) 
        throws SQLException
    {
        String  METHOD = "prepareStatement(String,int,int)";
        TRACE.entry1(METHOD, sql);

        PreparedStatement retval = _con.prepareStatement(sql, resultSetType, resultSetConcurrency);

        TRACE.exit1(METHOD);

        return retval;
    }

    /**
     * clear sql warnings
     * @exception SQLException the underlying exception
     */
    public void clearWarnings() throws SQLException
    {
        String  METHOD = "clearWarnings()";
        TRACE.entry1(METHOD);

        _con.clearWarnings();
 
        TRACE.exit1(METHOD);
    }

    /**
     * commit a transaction.
     * @exception SQLException the underlying exception
     */
    public void commit() throws SQLException
    {
        String  METHOD = "commit()";
        TRACE.entry1(METHOD);

        _con.commit();

        TRACE.exit1(METHOD);
    }


    /**
     * Create a statement for this connection.
     * @return a new SQL statement using this connection.
     * @exception SQLException the underlying exception
     */
    public Statement createStatement() throws SQLException
    {
        String  METHOD = "createStatement()";
        TRACE.entry1(METHOD);


        Statement retval = _con.createStatement();

        TRACE.exit1(METHOD);

        return retval;
    }

    public Statement createStatement(int resultType, int resultSetConcurrency) throws SQLException
    {
        String  METHOD = "createStatement(int,int)";
        TRACE.entry1(METHOD);


        Statement retval = _con.createStatement(resultType, resultSetConcurrency);

        TRACE.exit1(METHOD);

        return retval;
    }

    public boolean getAutoCommit() throws SQLException
    {
        String  METHOD = "getAutoCommit()";
        TRACE.entry1(METHOD);

        // The driver's value is read again on every call and written back to the cache, which
        // resyncs _autoCommit after any change made through the raw handle.
        _autoCommit = _con.getAutoCommit();

        TRACE.exit1(METHOD, _autoCommit);

        return _autoCommit;
    }
        
    public String getCatalog() throws SQLException
    {
        String  METHOD = "getCatalog()";
        TRACE.entry1(METHOD);

        String retval = _con.getCatalog();

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        String  METHOD = "getMetaData()";
        TRACE.entry1(METHOD);

        DatabaseMetaData retval = _con.getMetaData();

        TRACE.exit1(METHOD);

        return retval;
    }

    public int getTransactionIsolation() throws SQLException
    {
        String  METHOD = "getTransactionIsolation()";
        TRACE.entry1(METHOD);

        int retval = _con.getTransactionIsolation();

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public Map getTypeMap()  throws SQLException
    {
        String  METHOD = "getTypeMap()";
        TRACE.entry1(METHOD);

        Map retval = _con.getTypeMap();

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public SQLWarning getWarnings() throws SQLException
    {
        String  METHOD = "getWarnings()";
        TRACE.entry1(METHOD);

        SQLWarning retval = _con.getWarnings();

        TRACE.exit1(METHOD);

        return retval;
    }

    public boolean isClosed() throws SQLException
    {
        String  METHOD = "isClosed()";
        TRACE.entry1(METHOD);

        boolean retval = _con.isClosed();

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public boolean isReadOnly() throws SQLException
    {
        String  METHOD = "isReadOnly()";
        TRACE.entry1(METHOD);

        boolean retval = _con.isReadOnly();

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public String nativeSQL(String sql) throws SQLException
    {
        String  METHOD = "nativeSQL(String)";
        TRACE.entry1(METHOD, sql);

        String retval = _con.nativeSQL(sql);

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        String  METHOD = "prepareCall(String)";
        TRACE.entry1(METHOD, sql);

        CallableStatement retval = _con.prepareCall(sql);

        TRACE.exit1(METHOD);

        return retval;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        String  METHOD = "prepareCall(String,int,int)";
        TRACE.entry1(METHOD, sql);

        CallableStatement retval = _con.prepareCall(sql, resultSetType, resultSetConcurrency);

        TRACE.exit1(METHOD);

        return retval;
    }

    public void rollback() throws SQLException
    {
        String  METHOD = "rollback())";
        TRACE.entry1(METHOD);

        _con.rollback();

        TRACE.exit1(METHOD);
    }


    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        String  METHOD = "setAutoCommit(boolean)";
        TRACE.entry1(METHOD, Boolean.valueOf(autoCommit));

        // The driver is changed first; if it throws, the cache keeps its old value, so cache and
        // driver stay in agreement.
        _con.setAutoCommit(autoCommit);
        _autoCommit = autoCommit;

        TRACE.exit1(METHOD);
    }

    public void setCatalog(String catalog) throws SQLException
    {
        String  METHOD = "setCatalog(String)";
        TRACE.entry1(METHOD, catalog);

        _con.setCatalog(catalog);

        TRACE.exit1(METHOD);
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        String  METHOD = "setReadOnly(boolean)";
        TRACE.entry1(METHOD, Boolean.valueOf(readOnly));

        _con.setReadOnly(readOnly);

        TRACE.exit1(METHOD);
    }
 
    public void setTransactionIsolation(int level) throws SQLException
    {
        String  METHOD = "setTransactionIsolation(int)";
        TRACE.entry1(METHOD, Integer.valueOf(level));

        _con.setTransactionIsolation(level);

        TRACE.exit1(METHOD);
    }


    public void setTypeMap(Map map) throws SQLException
    {
        String  METHOD = "setTypeMap(Map)";
        TRACE.entryMsg1(METHOD, "TypeMap={0}", map);

        _con.setTypeMap(map);

        TRACE.exit1(METHOD);
    }



    /**
     * Get the time this connection has been idle, measured from its
     * enqueue time.  This number does not include connection creation
     * time.  It also does not include active time either.
     * @param now The current system time.
     * @return The idle time of this connection.
     */
    public long getIdleTime(long now)
    {
        String  METHOD = "getIdleTime(long)";
        TRACE.entry1(METHOD, Long.valueOf(now));

        // Measured from the last setEnqueueTime stamp. If none was ever set the stamp is 0 and the
        // result equals now. Example: stamp 1000 and now 4500 give 3500.
        long enqueueTime = getEnqueueTime();
        long timeWaiting = now - enqueueTime;
        
        TRACE.exit1(METHOD, timeWaiting);

        return timeWaiting;
    }

    /**
     * Check of this connection is currently timed out.
     * @param now The current system time.
     * @return true if the idle time has reached the idle timeout.
     */
    public boolean isTimedOut(long now)
    {
        String  METHOD = "isTimedOut(long)";
        TRACE.entry1(METHOD, Long.valueOf(now));

        boolean timedOut = false;
        long idleTimeout = getIdleTimeout();
        // The timeout is in seconds and the idle time in thousandths of that unit, hence the
        // multiply by 1000. Example: timeout 30, stamp 1000 and now 31000 give 30000 >= 30000, so
        // the connection is timed out; at now 30999 it is not. A timeout of 0 or below
        // short-circuits and skips getIdleTime.
        if ((idleTimeout > 0) && ((timedOut = (getIdleTime(now) >= (idleTimeout * 1000L)))))
        {
            timedOut = true;
        }
        
        TRACE.exit1(METHOD, timedOut);
        return timedOut;
    }

    public boolean isValid(String module)
    {
        String  METHOD = "isValid(String)";
        TRACE.entry1(METHOD, module);

        boolean valid = false;

        // A null or blank test string falls back to the auto-commit toggle check in isValid().
        if ((module != null) && (module.trim().length() != 0))
        {
            Statement stmt = null;

            try
            {
                stmt = _con.createStatement();
                // Validity is execute's own return value, so only SQL that yields a result set
                // counts as valid. An update or DDL statement still runs, but it leaves valid
                // false and is logged.
                if ((valid = stmt.execute(module)) == false)
                {               
                    Debug.info(Debug.ALWAYS,
                            CLASS, 
                            "isValid() sql was not a query", 
                            module);
                }
            }
            catch(Throwable e)
            {
                // a failure leaves the connection marked invalid
            }
            finally
            {
                // stmt is still null only when createStatement itself threw, so this branch logs
                // that case. Otherwise the statement is closed, and any failure to close is
                // ignored and leaves valid unchanged.
                if (stmt == null)
                {
                    Debug.info(Debug.ALWAYS, CLASS, "isValid() threw exception while creating Statement from", module);
                }
                else
                {
                    try 
                    {
                        stmt.close();
                        stmt = null;
                    } 
                    catch(Throwable th){}
                }
            }
        }
        else
        {
            valid = isValid();
        }
        
        TRACE.exit1(METHOD, valid);
        
        return valid;
    }

    public boolean isValid()
    {
        String  METHOD = "isValid()";
        TRACE.entry1(METHOD);

        boolean valid = false;

        try
        {
            // Flipping auto-commit and then setting it back forces two driver calls without
            // running SQL, and leaves the link in the cached _autoCommit state. Any Throwable from
            // either call yields false.
            _con.setAutoCommit(!_autoCommit);
            _con.setAutoCommit(_autoCommit);
            valid = true;
        }
        catch(Throwable t)
        {
            TRACE.caught1(METHOD, t);
        }

        TRACE.exit1(METHOD, valid);

        return valid;
    }
    
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
                                                                            throws SQLException
    {
        String  METHOD = "createStatement(int,int,int)";
        TRACE.entry1(METHOD);

        Statement retval = _con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);

        TRACE.exit1(METHOD, retval);

        return retval;
    }
    
    public int getHoldability() throws SQLException
    {
        String  METHOD = "getHoldability()";
        TRACE.entry1(METHOD);

        int retval = _con.getHoldability();

        TRACE.exit1(METHOD, retval);

        return retval;
    }
    
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, 
                                                     int resultSetHoldability) throws SQLException
    {
        String  METHOD = "prepareCall(String,int,int,int)";
        TRACE.entry1(METHOD, sql);

        CallableStatement retval = _con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException
    {
        String  METHOD = "prepareStatement(String,int,int,int)";
        TRACE.entry1(METHOD, sql);

        PreparedStatement retval = _con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        String  METHOD = "prepareStatement(String,int)";
        TRACE.entry1(METHOD, sql);

        PreparedStatement retval = _con.prepareStatement(sql, autoGeneratedKeys);

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        String  METHOD = "prepareStatement(String,int[])";
        TRACE.entry1(METHOD, sql);

        PreparedStatement retval = _con.prepareStatement(sql, columnIndexes);

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        String  METHOD = "prepareStatement(String,String[])";
        TRACE.entry1(METHOD, sql);

        PreparedStatement retval = _con.prepareStatement(sql, columnNames);

        TRACE.exit1(METHOD, retval);

        return retval;
    }

    public void releaseSavepoint(Savepoint sp) throws SQLException
    {
        String  METHOD = "releaseSavepoint(Savepoint)";
        TRACE.entry1(METHOD);

        _con.releaseSavepoint(sp);

        TRACE.exit1(METHOD);
    }

    public void rollback(Savepoint sp) throws SQLException
    {
        String  METHOD = "rollback(Savepoint)";
        TRACE.entry1(METHOD);

        _con.rollback(sp);

        TRACE.exit1(METHOD);
    }

    public void setHoldability(int holdability) throws SQLException
    {
        String  METHOD = "setHoldability(int)";
        TRACE.entry1(METHOD, Integer.valueOf(holdability));

        _con.setHoldability(holdability);

        TRACE.exit1(METHOD);
    }
    
    public Savepoint setSavepoint() throws SQLException
    {
        String  METHOD = "setSavepoint()";
        TRACE.entry1(METHOD);

        Savepoint retval = _con.setSavepoint();

        TRACE.exit1(METHOD, retval);

        return retval;
    }
    
    public Savepoint setSavepoint(String name) throws SQLException
    {
        String  METHOD = "setSavepoint(String)";
        TRACE.entry1(METHOD, name);

        Savepoint retval = _con.setSavepoint(name);

        TRACE.exit1(METHOD, retval);

        return retval;
    }
    
    

    /**
     * Get the enqueue time for this connection.
     * @return The enqueue time of this connection.
     */
    public long getEnqueueTime()
    {
        return _enqueueTime;
    }

    /**
     * Set the enqueue time for this connection.
     * @param enqueueTime The enqueue time of this connection.
     */
    public void setEnqueueTime(long enqueueTime)
    {
        // This sets the base that getIdleTime and isTimedOut measure from, so it must use the same
        // clock as the now passed to them.
        this._enqueueTime = enqueueTime;
    }


    public long getIdleTimeout()
    {
        return _idleTimeout;
    }

    public void setIdleTimeout(long idleTimeout)
    {
        // Takes seconds; 0 or below switches isTimedOut off. The key computed at construction
        // keeps the old timeout.
        this._idleTimeout = idleTimeout;
    }

    //
    // JDBC 4.0 and 4.1 methods, delegated to the wrapped connection.
    //

    public java.sql.Clob createClob() throws SQLException
    {
        // The methods from here on forward with no tracing and no checks, so driver exceptions
        // pass through unchanged.
        return _con.createClob();
    }

    public java.sql.Blob createBlob() throws SQLException
    {
        return _con.createBlob();
    }

    public java.sql.NClob createNClob() throws SQLException
    {
        return _con.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException
    {
        return _con.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException
    {
        return _con.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException
    {
        _con.setClientInfo(name, value);
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException
    {
        _con.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException
    {
        return _con.getClientInfo(name);
    }

    public java.util.Properties getClientInfo() throws SQLException
    {
        return _con.getClientInfo();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        return _con.createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return _con.createStruct(typeName, attributes);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Returns this wrapper when it already satisfies iface, for example Connection.class or
        // PooledConnection.class, and asks the driver's connection only otherwise.
        if (iface.isInstance(this))
            return iface.cast(this);
        return _con.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // True for any interface this wrapper implements or that the wrapped connection reports,
        // matching the two-step lookup in unwrap.
        return iface.isInstance(this) || _con.isWrapperFor(iface);
    }

    public void setSchema(String schema) throws SQLException
    {
        _con.setSchema(schema);
    }

    public String getSchema() throws SQLException
    {
        return _con.getSchema();
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException
    {
        // Goes straight to the driver; no pool method is called, so the pool is not told of the
        // abort.
        _con.abort(executor);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
    {
        _con.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException
    {
        return _con.getNetworkTimeout();
    }
}
