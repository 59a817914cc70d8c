package com.garrefen.util;

import java.sql.Connection;

/**
 * A pooled JDBC connection belonging to a KiddiePool.
 */
public class KiddieConnection extends PooledConnection
{
    public static final String code_id = "$Id: KiddieConnection.java,v 1.3 2009/03/06 20:01:16 jdoe Exp $";

    /** 
     * Constructor that takes the pool and a JDBC connection.
     */
    public KiddieConnection(KiddiePool pool, Connection con)
        throws InvalidArgument
    {
        if ( (pool == null) || (con == null) ) 
        {
            throw new InvalidArgument();
        }

        _pool = pool;
        pool.incCreateStats();
        // The connection is stamped with the pool's version at creation. The pool disconnects it
        // on return if its version is lower than the pool's current version.
        _version = pool.getVersion();
        _con = con;
    }
}

// class KiddieConnection
