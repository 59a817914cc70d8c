package com.garrefen.session;

import com.garrefen.object.ObjectCache;

public interface ServerListener {

    public static final String code_id =
        "$Id: ServerListener.java,v 1.5 2008/11/05 21:56:55 devuser Exp $";

    /**
     * Tell the server to shutdown.
     */
    public void shutdown();

    /**
     * Start the server with the given system object cache.
     */
    public void start(ObjectCache systemCache) ;
}
