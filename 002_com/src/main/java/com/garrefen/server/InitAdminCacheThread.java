/*
 * Refreshes the administrator cache and then empties every per-subject authorization cache in
 * AuthCache, either at once through initAdminCache or in the background when this thread is
 * started.
 */
package com.garrefen.server;

import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

/**
 * Fills the administrator cache, and drops the authorization caches
 * built from the administrators as they were before.
 */
public class InitAdminCacheThread extends Thread {

    public static final String code_id =
        "$Id: InitAdminCacheThread.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.server.InitAdminCacheThread";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    AdminCache _adminCache;
    AuthCache _authCache;

    public InitAdminCacheThread(AdminCache adminCache, AuthCache authCache) {
        super("InitAdminCacheThread");
        // As a daemon, the thread does not keep the JVM alive, so a refresh still running does not
        // hold up shutdown.
        setDaemon(true);
        _adminCache = adminCache;
        _authCache = authCache;
    }

    public void initAdminCache() throws GarrefenException {
        _adminCache.refresh();
        // If refresh throws, this is skipped and the existing authorization caches stay.
        _authCache.clear();
    }

    public void run() {
        try {
            initAdminCache();
        }
        catch (GarrefenException e) {
            // run cannot throw checked exceptions, so a failure is only traced.
            TRACE.caught1("run", e);
        }
    }
}
