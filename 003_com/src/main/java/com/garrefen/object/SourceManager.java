/*
 * Forwards resource-management calls to a server-side SourceManager class that is found and called
 * only through reflection, so this class still loads where that one is absent. getSourceManager
 * must succeed once before the other methods do anything; it stores the server object and a local
 * singleton in static fields. The other methods look up a method on the server object's class on
 * first use, cache the Method in a static field and invoke it without a target instance. shutdown,
 * getResourceStatus and stopResource log and swallow failures, while getSourceManager and
 * startResource rethrow them as GarrefenException.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This stub implementation of the server-side SourceManager simply passes
 * method calls to the server implementation if it exists.
 */
public class SourceManager  {

    public static final String code_id = "$Id: SourceManager.java,v 1.5 2009/03/06 20:03:17 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.SourceManager";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * The instance handed to callers. It holds no state of its own; all forwarding goes through
     * the static fields.
     */
    private static SourceManager _singleton;
    /**
     * The value returned by the server's static getSourceManager. It is null until that call
     * succeeds, and while it is null every forwarding method does nothing.
     */
    private static Object _serverSourceManager;

    /**
     * Reflective handles, resolved lazily on first use and reused afterwards.
     */
    private static Method _shutdownMethod;
    private static Method _getStatusMethod;
    private static Method _startResourceMethod;
    private static Method _stopResourceMethod;

    /**
     * Only the first successful call uses its arguments; later calls return the cached singleton
     * and ignore them. After a failure both static fields stay null, so the next call tries again.
     */
    public static synchronized 
        SourceManager getSourceManager(
            Object repo, 
            Object cache, 
            Object access, 
            Object taskman) 
        throws GarrefenException {
        final String METHOD = "getSourceManager";

        if ( (_singleton == null) && (_serverSourceManager == null) ) {
            try {
                // The server class is resolved reflectively at run time; if it is absent, the
                // ClassNotFoundException surfaces wrapped in a GarrefenException.
                Class c = Class.forName("com.garrefen.server.SourceManager");

                // The server method is looked up by the runtime classes of the arguments, and
                // getMethod matches parameter types exactly. For example, passing a subclass
                // instance where the server declares its superclass makes the lookup fail.
                Class clRepo = ( (repo == null) ?
                    null : repo.getClass() );
                Class clCache = ( (cache == null) ?
                    null : cache.getClass() );
                Class clAccess = ( (access == null) ?
                    null : access.getClass() );
                Class clTaskman = ( (taskman == null) ?
                    null : taskman.getClass() );

                Method m = c.getMethod("getSourceManager", new Class[] {
                    clRepo, clCache, clAccess, clTaskman
                    } );

                // A null target means the server's getSourceManager is called as a static method.
                _serverSourceManager = 
                    m.invoke(null, new Object[] {
                        repo, cache, access, taskman
                    } );

                _singleton = new SourceManager();

            } catch (InvocationTargetException ite) {
                TRACE.throwing1(METHOD, ite);
                // The server's own GarrefenException is rethrown unwrapped; any other cause is
                // wrapped in a GarrefenException.
                Throwable target = ite.getTargetException();
                if (target instanceof GarrefenException) {
                    throw (GarrefenException)target;
                }
                throw new GarrefenException(target);
            } catch (Throwable th) {
                // Failures outside the invoked method, such as NoSuchMethodException or
                // IllegalAccessException, are wrapped here.
                TRACE.throwing1(METHOD, th);
                throw new GarrefenException(th);
            }
                
        }

        return _singleton;
    }

    public static synchronized void shutdown() {
        final String METHOD = "shutdown";

        if (_serverSourceManager != null) {
            try {
                // The method is looked up on the server object's runtime class and invoked without
                // a target, so it has to be static there. Any failure is only traced.
                if (_shutdownMethod == null) {
                    _shutdownMethod =
                        _serverSourceManager.getClass().getMethod(
                            "shutdown",
                            null);
                }

                _shutdownMethod.invoke(null, null);
            } catch (Throwable th) {
                TRACE.caught1(METHOD,th);
            }
        }
    }

    public static String getResourceStatus(String resourceName) {
        final String METHOD = "getResourceStatus";
        // The status stays empty when no server object exists or when the call fails, so callers
        // cannot tell those cases apart from a genuinely empty status.
        String status = "";
        if (_serverSourceManager != null) {

            try {
                if (_getStatusMethod == null) {
                    _getStatusMethod =
                        _serverSourceManager.getClass().getMethod(
                            "getResourceStatus",
                            new Class[]{String.class});
                }

                // The return value is cast to String. A return of another type fails the cast, is
                // caught below, and also leaves the status empty.
                status = (String)_getStatusMethod.invoke(null,
                                        new Object[] { 
                                            resourceName } );
            } catch (Throwable th) {
                TRACE.caught1(METHOD,th);
            }
        }
        return status;
    }

    /**
     * Unlike the other forwarding methods, this one rethrows failures, unwrapping the server's
     * GarrefenException as getSourceManager does. It returns true whenever it does not throw,
     * including when no server object exists.
     */
    public static boolean startResource(String resourceName) 
        throws GarrefenException {
        final String METHOD = "startResource";

        if (_serverSourceManager != null) {

            try {
                if (_startResourceMethod == null) {
                    _startResourceMethod =
                        _serverSourceManager.getClass().getMethod(
                            "startResource",
                            new Class[]{String.class});
                }

                _startResourceMethod.invoke(null,
                                        new Object[] { 
                                            resourceName } );
            } catch (InvocationTargetException ite) {
                TRACE.throwing1(METHOD, ite);
                Throwable target = ite.getTargetException();
                if (target instanceof GarrefenException) {
                    throw (GarrefenException)target;
                }
                throw new GarrefenException(target);
            } catch (Throwable th) {
                TRACE.throwing1(METHOD,th);
                throw new GarrefenException(th);
            }
        }
        return true;
    }

    /**
     * Returns true whether or not a server object exists and whether or not the call fails, since
     * failures are only traced.
     */
    public static boolean stopResource(String resourceName) {
        final String METHOD = "stopResource";

        if (_serverSourceManager != null) {

            try {
                if (_stopResourceMethod == null) {
                    _stopResourceMethod =
                        _serverSourceManager.getClass().getMethod(
                            "stopResource",
                            new Class[]{String.class});
                }

                _stopResourceMethod.invoke(null,
                                        new Object[] { 
                                            resourceName } );
            } catch (Throwable th) {
                TRACE.caught1(METHOD,th);
            }
        }
        return true;
    }

}
