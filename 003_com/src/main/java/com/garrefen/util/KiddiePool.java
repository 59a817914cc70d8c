package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.util.Iterator;
import java.util.List;

/**
 * This class implements a manager for KiddiePools.
 */
public class KiddiePool extends ConnectionPool
{
    public static final String code_id = "$Id: KiddiePool.java,v 1.5 2009/03/06 20:01:16 jdoe Exp $";

    private static final String CLASS = "com.garrefen.util.KiddiePool";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    ConnectionPool.Bucket _kiddiePool = new ConnectionPool.Bucket();

    /** 
     * Returns a connection from the KiddiePool.
     */
    public synchronized PooledConnection getPooledConnection()
    {
        // Returns null when the pool is disabled or no free connection is waiting; this method
        // never opens a new connection. The counters move only when a connection is handed out.
        PooledConnection con = null;

        // If the pool is disabled, return null.
        if ( !_disabled )
        {
            // Grab a connection from the KiddiePool.
            ConnectionPool.Bucket b = _kiddiePool;

            if ( b != null )
            {
                con = b.getConnection();
            }

            if ( con != null )
            {
                _active++;
                _serviced++;
            }
        }

        return con;
    }

    /** 
     * Returns a connection to the pool.
     */
    @Override
    protected synchronized void addPooledConnection(PooledConnection con)
    {
        // Disconnect the connection if the pool is disabled.
        if ( _disabled )
        {
            // A returned connection is disconnected when the pool is disabled or its version is
            // older than the pool's, and otherwise kept for reuse. In every case _active is
            // decremented afterward, pairing with the increment in getPooledConnection.
            con.disconnect();
        }
        else
        {
            // Grab the connection's version.
            int v = con.getVersion();
            if ( v < _version )
            {
                con.disconnect();
            }
            else
            {
                // If the KiddiePool was flushed since te connection was made
                // the KiddiePool may be null or all old KiddieConnection objects
                // may have expired.
                ConnectionPool.Bucket b = _kiddiePool;

                if ( b != null )
                {
                    b.addConnection(con);
                }
                else
                {
                    b = new ConnectionPool.Bucket();
                    b.addConnection(con);
                }
            }
        }

        // Remove the connection from the active bucket if it should be
        // connected or has been discarded.
        _active--;
    }

    /** 
     * Returns a connection from the KiddiePool.
     */
    public PooledConnection getConnection()
    {
        return getPooledConnection();
    }

    /** 
     * Disconnect all free and active connections and remove them from
     * free list. 
     * <p>
     * Note: getConnection() will still return an active connection 
     * that is active when KiddiePool is flushed. 
     */
    @Override
    public synchronized void flush()
    {
        final String METHOD = "flush";
        TRACE.entry1(METHOD);

        // Disconnect all connections in the bucket.

        ConnectionPool.Bucket bucket = _kiddiePool;
        TRACE.variable4(METHOD, "bucket", bucket);

        // Only idle connections are in the bucket, so connections checked out at this moment are
        // not disconnected here.
        List cons = bucket.getConnections();
        TRACE.variable4(METHOD, "bucket cons", cons);

        if ( cons != null )
        {
            Iterator it = cons.iterator();
            while ( it.hasNext() )
            {
                PooledConnection c = (PooledConnection)it.next();
                TRACE.variable4(METHOD, "disconnecting c", c);
                c.disconnect();
            }
        }

        // Replace the bucket with an empty one.
        _kiddiePool = new ConnectionPool.Bucket();
        
        super.flush();
        
        TRACE.exit1(METHOD);
    }

    @Override
    public int getFreeConnectionCount()
    {
        final String METHOD = "getFreeConnectionCount";
        TRACE.entry1(METHOD);

        ConnectionPool.Bucket b = _kiddiePool;
        TRACE.variable3(METHOD, "bucket b", b);

        // Counts only idle connections in the bucket; checked-out ones are tracked by _active
        // instead.
        List cons = b.getConnections();
        TRACE.variable3(METHOD, "cons", cons);

        int count = 0;
        if (cons != null) count = cons.size();
        TRACE.exit1(METHOD, count);

        return count;

    }  // getFreeConnectionCount()

    @Override
    protected void dumpConnections(StringBuffer sb)
    {
    }
} // class KiddiePool
