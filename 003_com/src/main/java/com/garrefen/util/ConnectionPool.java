/*
 * Keeps idle JDBC connections in buckets and reuses them. getConnection builds a "url,user" key
 * and asks getPooledConnection for a bucketed connection, validating it if asked. If none is
 * usable, it opens a new one through DriverManager and wraps it in a PooledConnection.
 * addPooledConnection puts a returned connection back, unless the pool is disabled or the
 * connection predates the last flush, as tracked by _version. Idle connections found past their
 * timeout go to one static ConnectionExpirer, whose daemon thread disconnects them off the pool's
 * lock. Each instance is also held weakly in _privatePools so flushPrivate and dumpPrivate can
 * reach it, and a lazily built singleton serves as the global pool.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 *
 * A connection pool which maintains JDBC driver connections.  This class
 * supports different pool buckets with different login IDs and passwords
 * against the same database.
 *
 */
public class ConnectionPool
{
    public static final String code_id = "$Id: ConnectionPool.java,v 1.17 2008/11/19 20:52:55 jdoe Exp $";
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Diagnostic trace
    //
    ///////////////////////////////////////////////////////////////////////////
    
    private static final String CLASS = "com.garrefen.util.ConnectionPool";
    /**
     * One trace shared by the static helpers, every pool instance and the expirer's background
     * thread.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Miscellaneous constants
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Idle timeout value meaning connections never time out.
     */
    public static final long NO_IDLE_TIMEOUT = -1;
    
    /**
     * Suggested idle timeout.
     */
    public static final long SANE_IDLE_TIMEOUT = 10 * 60;

    ///////////////////////////////////////////////////////////////////////////

    /**
     * This class contains the consumer which handles a queue of 
     * connections to be disconnected
     * 
     */
    static class ConnectionExpirer {
        /**
         * Capacity of the disposal queue; once 1000 connections are waiting, add throws
         * IllegalStateException and expireAsync only traces the dropped connection.
         */
        final int MAX_SIZE = 1000;
        private BlockingQueue<PooledConnection> _connQ = 
            new ArrayBlockingQueue<PooledConnection> ( MAX_SIZE );
        
        /**
         * Starts exactly one consumer thread per expirer; as a daemon it does not keep the JVM
         * alive at shutdown.
         */
        ConnectionExpirer() {
            Consumer consumer = new Consumer(_connQ);
            Thread consumerThread = new Thread(consumer);
            consumerThread.setName("ConnectionExpirer");
            consumerThread.setDaemon(true);
            consumerThread.start();
        }
        
        /**
         * Inner rather than static so consume can reach the enclosing expirer's expireNow.
         */
        class Consumer implements Runnable {
            private final BlockingQueue<PooledConnection> queue;
            
            Consumer( BlockingQueue<PooledConnection> connQueue ) {
               queue = connQueue;
            }
            /**
             * Loops for the life of the JVM: an interrupt is swallowed and the loop resumes, and
             * any other Throwable is traced so one failing connection cannot end the thread.
             */
            public void run() {
               final String method = "ConnectionExpirer:Consumer:run";
               while (true) {
                  try {
                      // take() will block until a connection is available
                      PooledConnection conn = queue.take(); 
                      if ( conn != null ) 
                          consume( conn );
                  }
                  catch (InterruptedException ex) { 
                      // ignored; keep consuming
                  }
                  catch (Throwable t) {
                      TRACE.caught1(method, t);
                  }
               }          
            }
            
            /**
             * Runs on the consumer thread, so the disconnect cost never falls on a caller of the
             * pool.
             */
            private void consume( PooledConnection conn ) {
               ConnectionExpirer.this.expireNow(conn);
            }
         }
        
        
        /**
         * Enqueue the connection for disconnection
         * @param conn
         */
        public synchronized void expireAsync ( PooledConnection conn ) {
            // Synchronized on the expirer, not on any pool, so buckets of different pools may
            // enqueue concurrently without touching each other's locks.
            final String method = "ConnectionExpirer:expireAsync";
            if ( conn == null )
                return;
            // The idle time is only computed when level-2 tracing is on, which avoids building a
            // Date on every expiry.
            if (TRACE.level2(method) ) {
                long now = new Date().getTime();
                TRACE.info2(method, "Connection exceeded idle timeout.  key={0}  idleTime={1} ms", 
                             conn.getKey(), conn.getIdleTime( now ));      
            }
            
            // expire is called before the add, so the connection is marked expired even when the
            // full queue then rejects it.
            try {
                conn.expire();
                _connQ.add( conn );
            }
            catch (IllegalStateException e) {
                // queue dropped a connection due to a full queue
                TRACE.info2(method,"Failed to enqueue a timed-out connection for disposal  key={0}", conn.getKey() );
                TRACE.caught1(method, e);
            }
        }
        
        /**
         * Each element goes through the single-connection overload, which re-enters the same
         * monitor; this is allowed because Java monitors are reentrant. A null or empty list does
         * nothing.
         */
        public synchronized void expireAsync ( List<PooledConnection> connections ) {
            if ( connections != null && connections.size() > 0 ) {
                for ( PooledConnection conn : connections ) {
                    expireAsync( conn );
                }
            }
        }
        
        /**
         * disconnect connection immediately, 
         * set the connection's underlying _con field to null
         * 
         */
        private void expireNow( PooledConnection conn ) {
            // If disconnect throws, the assignment of null to _con is skipped and the exception is
            // only traced.
            final String method = "ConnectionExpirer:Consumer:expireNow";
            try {
                conn.disconnect();
                conn._con = null; // clear the underlying connection
            }
            catch (Exception e) {
                TRACE.caught1(method, e);
            }
        }
        
        /**
         * Wait for the queue to empty,
         * only use this from time to time
         * 
         * @param waitTime (in ms)
         */
        void waitUntilEmpty ( long waitTime ) {
            // Polls once per second and counts each sleep as exactly 1000 ms. With waitTime 2500,
            // the loop sleeps at waited 0, 1000 and 2000, so it can wait about 3000 ms. An empty
            // queue only means the consumer has taken every item; the last one may still be
            // disconnecting.
            long waited = 0;
            while (waited < waitTime) {
                if ( _connQ.isEmpty() )
                    break;
                System.out.println("waiting for queue to empty ...");
                try {
                    Thread.sleep( 1000 );
                } 
                catch (Exception e) {
                    // keep waiting
                }
                waited += 1000;
            }
        }
    }

    /**
     * Built at class initialization and shared by every pool and bucket, so all expiries pass
     * through one queue and one thread.
     */
    static ConnectionExpirer _connectionExpirer = new ConnectionExpirer();
    
    
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Internal class to wrap up a pool of connections
     * for a given database and user.
     */
    protected static class Bucket {
        /**
         * Holds PooledConnection objects. addConnection inserts at index 0 and getConnection
         * removes from the end, so the connection returned longest ago is handed out first.
         */
        ArrayList _list;

        Bucket() {
            _list = new ArrayList();
        }

        /**
         * Takes connections from the oldest end, setting aside each timed-out one until it finds a
         * live one. Example: with list [C, B, A], where A is oldest and timed out and B is live, A
         * goes to the expirer, B is returned, and C stays. It returns null when the list is empty
         * or every entry has timed out.
         */
        PooledConnection getConnection() {
            PooledConnection con = null;
            List<PooledConnection> timedOutConnections = new ArrayList<PooledConnection>();
            
            while ( _list.size() > 0 ) {
                PooledConnection testConn = (PooledConnection)
                    _list.remove(_list.size()-1);
            
                // The clock is re-read for each candidate, so a long scan judges later entries
                // against a later time.
                long now = new Date().getTime();
                
                // check for timeout based on the last 
                // time this connection was used
                boolean isTimedOut = testConn.isTimedOut( now ); 
                if ( ! isTimedOut ) {
                  con = testConn;      
                  break;
                }
                timedOutConnections.add( testConn );
            }
            // Disposal is handed off asynchronously because the caller, getPooledConnection, holds
            // the pool's lock, and disconnects here would block every other borrower.
            if ( timedOutConnections.size() > 0 )
                _connectionExpirer.expireAsync( timedOutConnections );

            return con;
        }

        void addConnection( PooledConnection con ) {
            // Stamps the return time before the connection becomes available again.
            con.setEnqueueTime ( new Date().getTime() );
            // Add as first
            _list.add (0, con );
        }

        /**
         * Returns the live list rather than a copy; flush and the dump helpers iterate it directly
         * while holding the pool's monitor.
         */
        ArrayList getConnections() {
            return _list;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    HashMap _pool;
    /**
     * Each connection carries the version of its pool. flush increments this value so that
     * connections checked out before the flush are disconnected when they come back rather than
     * pooled.
     */
    int _version;
    /**
     * Statistics: _total counts connections created, _active those checked out, _serviced hits
     * from a bucket, _corrupted destroyed ones and _expired idle timeouts. flush resets all of
     * these except _active, because pre-flush connections still come back and decrement it.
     */
    int _total;
    int _active;
    int _serviced;
    int _corrupted;
    int _expired;


    // Pools can be disabled by a property.
    protected boolean _disabled;

    // The registered drivers.
    static Map _registeredDrivers = new HashMap();

    // A WeakReference to all of our private pools.
    static ArrayList _privatePools = new ArrayList();

    ///////////////////////////////////////////////////////////////////////////

    public static synchronized ConnectionPool getConnectionPool()
    {
        // Lazy creation under the class lock, so concurrent first callers get the same instance.
        if ( _singleton == null )
            _singleton = new ConnectionPool();

        return _singleton;
    }
    
    /**
     * Assigned only in getConnectionPool; until its first call, flushConnections and dumpGlobal do
     * nothing.
     */
    static ConnectionPool _singleton;


    /**
     * Public, so callers can build private pools next to the singleton. Every instance, the
     * singleton included, is listed weakly so it can still be garbage collected.
     */
    public ConnectionPool()
    {
        final String METHOD = "ConnectionPool()";
        TRACE.entry1(METHOD);

        _pool = new HashMap();
        _version = 1;
        _total = _corrupted = _active = _serviced = _expired = 0;

        // Read once here; a disabled pool never hands out bucketed connections and disconnects
        // every returned one, yet getConnection still opens new ones.
        _disabled = GarrefenProperties.getBoolean("connectionPool.disable");

        // Guarded because _privatePools is a static list shared by every constructor call and by
        // the static dump and flush helpers.
        synchronized ( _privatePools ) {
            _privatePools.add( new WeakReference( this ) );
        }

        TRACE.exit1(METHOD);
    }


    /**
     * Flushes only the global singleton; private pools need flushPrivate.
     */
    public static void flushConnections()
    {
        final String METHOD = "flushConnections()";
        TRACE.entry1(METHOD);

        if ( _singleton != null )
            _singleton.flush();

        TRACE.exit1(METHOD);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public int getVersion( )
    {
        final String METHOD = "getVersion()";
        TRACE.info1(METHOD, "_version={0}", new Integer(_version));

        return _version;        
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Driver management
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     *  Registers a JDBC driver with the DriverManager.
     *
     *  @param driverClass  The JDBC driver class to load.
     *
     */
    public static void registerDriver( String driverClass )
    throws GarrefenException
    {
        final String METHOD = "registerDriver(String)";
        TRACE.entry1(METHOD, driverClass);

        // With a null prefix, the DriverManager lookup is skipped and, unless the class is already
        // recorded, it is loaded by name.
        registerDriver(driverClass, null );

        TRACE.exit1(METHOD);
    }

    public static synchronized void registerDriver(String driverClass,
                                       String prefix)
        throws ConfigurationError
    {
        final String METHOD = "registerDriver(String,String)";
        TRACE.entryMsg1(METHOD, "driverClass={0}, prefix={1}", driverClass, prefix);

        Driver driver = null;

        // early exit if driver already loaded
        if ( _registeredDrivers.get( driverClass ) != null ) {
            TRACE.info1(METHOD,"early exit - driver {0} already registered", driverClass);
            TRACE.exit1(METHOD);
            return;
        }

        // getDriver finds an already registered driver that accepts this URL. Its SQLException,
        // meaning none matched, is only traced, and loading by class name follows.
        if ( prefix != null && prefix.length() > 0 ) {
            try {
                driver = DriverManager.getDriver( prefix );
            }
            catch (SQLException e) {
                TRACE.caught4(METHOD, e);
            }
        }

        if ( driver == null ) {
            try {
                // Loads the class, instantiates it and registers the instance; any failure along
                // the way becomes a ConfigurationError.
                Class driverClazz = Class.forName( driverClass );
                driver = (Driver) driverClazz.newInstance();
                DriverManager.registerDriver( driver );
            }
            catch (Exception e) {
                ConfigurationError ce = new ConfigurationError(e);
                TRACE.throwing1(METHOD, ce);
                throw ce;
            }
        }
        // Only reached once a driver has been found or registered, so later calls for the same
        // class name take the early exit.
        if (driver != null) {
            _registeredDrivers.put( driverClass, driverClass );
        }

        TRACE.exit1(METHOD);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Connection management
    //
    ///////////////////////////////////////////////////////////////////////////

    synchronized PooledConnection getPooledConnection( String key
                                                     , long   idleTimeout )
    {
        // The bucket key comes from computeKey applied to the "url,user" string and the idle
        // timeout. A disabled pool or an empty or missing bucket yields null, and the counters
        // move only on a hit.
        PooledConnection con = null;

        if ( ! _disabled ) {
            // Get the key out of the connection string/username pair.
            String newKey =
                PooledConnection.computeKey( key, idleTimeout );

            Bucket b = (Bucket) _pool.get( newKey );

            if ( b != null )
                con = b.getConnection();

            if ( con != null ) {
                ++_active;
                ++_serviced;
            }
        }

        return con;
    }


    /**
     * Decrements _active on every branch, balancing the increment made by getPooledConnection or
     * incCreateStats. Example: a connection created at version 1 returns after a flush raised
     * _version to 2; since 1 < 2, it is disconnected instead of pooled.
     */
    protected synchronized void addPooledConnection( PooledConnection con )
    {
        if ( _disabled ) {
            con.disconnect();
        }
        else {
            // If the version is current, stash it away.  If not then
            // disconnect it.
            int v = con.getVersion();

            if ( v < _version ) {
                con.disconnect();
            }
            else {
                // getPooledConnection looks buckets up by computeKey, so a returned connection is
                // found again only if getKey yields that same value.
                Bucket b = (Bucket) _pool.get( con.getKey() );

                if ( b != null ) {
                    b.addConnection( con );
                }
                else {
                    b = new Bucket();
                    b.addConnection( con );
                    _pool.put( con.getKey(), b );
                }
            }
        }

        --_active;
    }

    /**
     * A destroyed connection was checked out, so it leaves the active count as well.
     */
    public synchronized void incDestroyStats()
    {
        ++_corrupted;
        --_active;
    }

    public synchronized void incCreateStats()
    {
        ++_active;
        ++_total;
    }

    /**
     * Unlike incDestroyStats, _active is left unchanged, because expired connections were idle in
     * a bucket rather than checked out.
     */
    public synchronized void incExpiredStats()
    {
        ++_expired;
    }
    
    /**
     * The getters are synchronized so they read counters written under the same monitor by other
     * threads.
     */
    public synchronized int getActiveCount()
    {
        return _active;
    }

    public synchronized int getExpiredCount()
    {
        return _expired;
    }
    
    public synchronized int getCorruptedCount()
    {
        return _corrupted;
    }

    public synchronized int getTotalCount()
    {
        return _total;
    }

    public synchronized int getServicedCount()
    {
        return _serviced;
    }

    /**
     * The convenience overloads default checkConnection to true, validationSql to null and
     * idleTimeout to NO_IDLE_TIMEOUT. A null driverClass skips driver registration.
     */
    public Connection getConnection(
            String url, String user, String password )
            throws GarrefenException
    {
        return getConnection( null, null, url, user, password, true, null );
    }

    public Connection getConnection(
            String url, String user, String password, String validationSql )
            throws GarrefenException
    {
        return getConnection( null, null, url, user, password, true, validationSql );
    }

    public Connection getConnection(
            String url, String user, String password, boolean checkConnection )
            throws GarrefenException
    {
        return getConnection( null, null, url, user, password, checkConnection, null );
    }

    public Connection getConnection(
            String url, String user, String password, boolean checkConnection, String validationSql )
            throws GarrefenException
    {
        return getConnection( null, null, url, user, password, checkConnection, validationSql );
    }

    public Connection getConnection(
            String driverClass, String driverPrefix, String url, String user, String password )
            throws GarrefenException
    {
        return getConnection( driverClass, driverPrefix, url, user, password, true, null );
    }

    /**
     * Here the idle timeout follows validationSql, and checkConnection is fixed to true.
     */
    public Connection getConnection(
            String driverClass, String driverPrefix, String url, String user, String password, String validationSql, long idleTimeout )
            throws GarrefenException
    {
        return getConnection( driverClass, driverPrefix, url, user, password, true, validationSql, idleTimeout );
    }

    public Connection getConnection(
            String driverClass, String driverPrefix, String url, String user, String password, String validationSql )
            throws GarrefenException
    {
        return getConnection( driverClass, driverPrefix, url, user, password, true, validationSql, NO_IDLE_TIMEOUT );
    }

    public Connection getConnection(
            String driverClass, String driverPrefix, String url, String user, String password, boolean checkConnection )
            throws GarrefenException
    {
        return getConnection( driverClass, driverPrefix, url, user, password, checkConnection, null );
    }

    public Connection getConnection(
            String driverClass, String driverPrefix, String url, String user, String password, boolean checkConnection, String validationSql )
            throws GarrefenException
    {
        return getConnection( driverClass, driverPrefix, url, user, password, checkConnection, validationSql, NO_IDLE_TIMEOUT );
    }

    public Connection getConnection( String driverClass,
                                     String driverPrefix,
                                     String url,
                                     String user,
                                     String password,
                                     boolean checkConnection,
                                     String validationSql,
                                     long idleTimeout )
        throws GarrefenException
    {
        final String METHOD = "getConnection(String,String,String,String,String,boolean)";
        TRACE.entry1(METHOD);
        // The parameter trace is built only at level 3; the password is never appended.
        if ( TRACE.level3(METHOD) ) {
            StringBuffer sb = new StringBuffer( 196 );
            sb.append( "driverClass=" );
            sb.append( driverClass );
            sb.append( ", driverPrefix=" );
            sb.append( driverPrefix );
            sb.append( ", url=" );
            sb.append( url );
            sb.append( ", user=" );
            sb.append( user );
            sb.append( ", checkConnection=" );
            sb.append( checkConnection ? "true" : "false" );
            TRACE.info(0, METHOD, sb.toString());
        }
        // First lets look for pooled connections
        String key = url + "," + user ;

        PooledConnection con = getPooledConnection( key, idleTimeout );

        // Only reused connections are validated. An invalid one is destroyed, which counts as
        // corrupted and lowers _active, and a new one is opened in its place.
        if ( con != null && checkConnection && ! con.isValid(validationSql) )
        {
            TRACE.info4(METHOD,"destroying invalid connection for key ''{0}''",con.getKey());
            destroy( con );
            con = null;
        }

        /* If the connection is null, try to get one from the driver */
        if ( con == null ) {
            // Driver registration is attempted only when a new physical connection is actually
            // needed.
            if ( driverClass != null ) {
                registerDriver( driverClass, driverPrefix );
            }

            Connection jdbcCon = null;

            try {
                // The connection is opened outside the pool's lock. On SQLException the counters
                // are left unchanged and the error is rethrown wrapped.
                jdbcCon = DriverManager.getConnection( url, user, password );
            }
            catch (SQLException e) {
                GarrefenException we = new GarrefenException(e);
                TRACE.throwing1(METHOD, we);
                throw we;
            }

            // The wrapper records this pool, the key and the timeout; incCreateStats then counts
            // it as both created and active.
            con = new PooledConnection( this, key, idleTimeout, jdbcCon );
            TRACE.info4(METHOD,"created new connection for key ''{0}'",con.getKey());

            incCreateStats();
        }

        TRACE.exit1(METHOD);
        return con;
    }
    
    

    /**
     * Disconnects every idle connection, swaps in an empty map, resets the counters and bumps
     * _version; connections still checked out are dealt with when they are returned.
     */
    public synchronized void flush()
    {
        final String METHOD = "flush";
        TRACE.entry1(METHOD);

        Iterator i = _pool.entrySet().iterator();
        TRACE.variable3(METHOD, "_pool iterator", i);
        Map.Entry e;
        Bucket bucket;
        ArrayList cons;
        PooledConnection c;
        while ( i.hasNext() ) {
            // For each bucket, dispose all connections.
            e = (Map.Entry) i.next();
            bucket = (Bucket) e.getValue();
            TRACE.variable4(METHOD, "pool bucket", bucket);

            cons = bucket.getConnections();
            TRACE.variable4(METHOD, "pool bucket cons", cons);

            if ( cons != null ) {
                Iterator it = cons.iterator();

                while( it.hasNext() ) {
                    c = (PooledConnection) it.next();
                    TRACE.variable4(METHOD, "disconnecting c", c);
                    // Idle connections are only disconnected, not counted as corrupted or expired.
                    c.disconnect();     // Stats - Always disconnect.
                }
            }
        }

        // Create a new, empty pool.
        _pool = new HashMap();
        TRACE.variable4(METHOD, "Allocated new _pool", _pool);

        // Reset counters.
        _total = _corrupted = _serviced = _expired = 0;

        // Increment the pool version so active connections will be
        // disconnected at addPooledConnection().
        ++_version;
        TRACE.variable4(METHOD, "_total", _total);
        TRACE.variable4(METHOD, "_corrupted", _corrupted);
        TRACE.variable4(METHOD, "_serviced", _serviced);
        TRACE.variable4(METHOD, "_version", _version);
        TRACE.variable4(METHOD, "_expired", _expired);

        TRACE.exit1(METHOD);
    }


    /**
     * Not synchronized; a pooled connection is handed to its own destroy, while any other
     * connection is simply closed, with a close failure ignored.
     */
    public void destroy( Connection con )
    {
        final String METHOD = "destroy(Connection)";
        TRACE.entry1(METHOD);

        if ( con instanceof PooledConnection ) {
            PooledConnection pcon = (PooledConnection) con;
            TRACE.info3(METHOD,"destroying connection for key ''{0}'",pcon.getKey());
            pcon.destroy();
        }
        else {
            TRACE.info3(METHOD,"NOT A POOLED CONNECTION - attempting to close anyway");
            try { con.close(); }
            catch (SQLException e) {}
        }

        TRACE.exit1(METHOD);
    }




    public synchronized void dump()
    {
        StringBuffer sb = new StringBuffer( );

        dump( sb );
        println( sb.toString() );
    }

    /**
     * The header names the global pool only when this instance is the singleton.
     */
    public synchronized void dump( StringBuffer sb )
    {  
        if ( _singleton != this ) 
            sb.append("\nPrivate connection pool:\n");
        else
            sb.append("\nGlobal connection pool:\n");
        
        int freeConnectionCount = getFreeConnectionCount( );
        
        sb.append( "Pool version " + Util.itoa(_version) + "\n" );
        if ( _disabled )
            sb.append( "The pool has been disabled.\n" );
        sb.append( Util.itoa(_total) + " connections created.\n" );
        sb.append( Util.itoa(_active) + " connections active");
        
        // When every connection dates from after the last flush, _total equals _active + free +
        // _corrupted + _expired. Example: _total 5, free 2, _corrupted 1, _expired 0 and _active 4
        // gives 5 != 7; since 5-2-1-0 = 2 are new active ones, 4-2 = 2 actives predate the flush.
        // A difference of 0 prints "all".
        if ( _total != (_active + freeConnectionCount + _corrupted + _expired ) ) {
            sb.append( " (" );
            if ( (_total - freeConnectionCount - _corrupted - _expired) == 0 )
                sb.append("all");
            else
                sb.append( Util.itoa(_active
                        - (_total - freeConnectionCount - _corrupted - _expired)) );
            sb.append( " of these active connections have been created before the last flush)" );
        }
        sb.append( ".\n" );
        sb.append( Util.itoa(freeConnectionCount) + " connections in the pool.\n" );
        sb.append( Util.itoa(_serviced) + " requests serviced from the pool.\n" );
        sb.append( Util.itoa(_corrupted) + " connections disposed.\n" );
        sb.append( Util.itoa(_expired) + " connections expired due to exceeding idle time.\n" );

        dumpConnections( sb );
    }
    
    /**
     * Not synchronized itself; it is called from dump, which already holds the pool's monitor.
     */
    protected int getFreeConnectionCount( ) {
        final String METHOD = "getFreeConnectionCount";
        TRACE.entry2(METHOD);

        int freeConnectionCount = 0;
        Iterator i = _pool.entrySet().iterator();
        TRACE.variable3(METHOD, "pool iterator", i);
        Map.Entry e;
        Bucket bucket;
        ArrayList cons;
        while ( i.hasNext() ) {
            // For each bucket, count its free connections.
            e = (Map.Entry) i.next();
            bucket = (Bucket) e.getValue();
            TRACE.variable4(METHOD, "pool bucket", bucket);

            cons = bucket.getConnections();
            TRACE.variable4(METHOD, "pool bucket cons", cons);
            int count = (cons != null) ? cons.size() : 0;
            TRACE.variable4( METHOD, "pool bucket cons count", count );

            freeConnectionCount += count;
            TRACE.variable4( METHOD, "freeConnectionCount", freeConnectionCount );
        }
        TRACE.exit2( METHOD, freeConnectionCount );
        return freeConnectionCount;
    }
    
    
    /**
     * Reports each bucket's size and how many of its entries have already timed out and will go to
     * the expirer on the next getConnection.
     */
    protected void dumpConnections( StringBuffer sb )
    {
    
        Iterator i = _pool.entrySet().iterator();

        if ( i != null && i.hasNext() ) {
            sb.append( "Connections:\n" );
        }
        else {
            return;
        }

        while ( i.hasNext() ) {

            Map.Entry e = (Map.Entry) i.next();

            Bucket bucket = (Bucket) e.getValue();

            ArrayList cons = bucket.getConnections();

            int count = (cons != null ) ? cons.size() : 0 ;

            String key = (String) e.getKey();
            
            int numTimedOut = 0;
            
            if ( cons != null ) {
                for ( int iCon = 0 ; iCon < cons.size() ; iCon++ ) {
                    // Each connection is judged against a freshly read clock.
                    long now = new Date().getTime();
                    PooledConnection conn = (PooledConnection) cons.get(iCon);
                    if ( conn.isTimedOut(now) )
                        numTimedOut++;
                }
            }
            
            sb.append( key + " has " + Util.itoa(count) + " connections" );
            if ( numTimedOut > 0 )
                sb.append(" (of which " +  numTimedOut + " will expire before next use)");
            sb.append( "\n" );
        }
    }

    protected static void println( Object o )
    {
        Util.println(o);
    }

    public static void dumpGlobal() {
        if ( _singleton != null )
            _singleton.dump();
    }

    public static void dumpGlobal( StringBuffer sb) {
        if ( _singleton != null )
            _singleton.dump( sb );
    }

    /**
     * Prunes entries whose pool has been collected and skips the singleton, so that a report
     * combining it with dumpGlobal shows the global pool only once.
     */
    public static void dumpPrivate( StringBuffer sb ) {
        // Remove any private pool that have been GC'd.
        synchronized ( _privatePools ) {
        Iterator it = _privatePools.iterator();
        
        while ( it.hasNext() ) {
            WeakReference ref = (WeakReference) it.next();

            Object o = ref.get();
            if ( o == null )
                it.remove();
            else if ( o != _singleton )
                ((ConnectionPool) o).dump( sb );
        }
        }
    }

    /**
     * Unlike dumpPrivate, this also flushes the singleton, because the singleton is in
     * _privatePools too; collected pools are pruned along the way.
     */
    public static void flushPrivate() {
        final String METHOD = "flushPrivate()";
        TRACE.entry2(METHOD);

        synchronized ( _privatePools ) {
        Iterator it = _privatePools.iterator();

        while ( it.hasNext() ) {
            WeakReference ref = (WeakReference) it.next();

            Object o = ref.get();
            if ( o == null )
                it.remove();
            else
                ((ConnectionPool) o).flush();
        }
        }

        TRACE.exit2(METHOD);
    }
}
