/*
 * Creates, lists, fetches and deletes named snapshots through the LighthouseContext given at
 * construction. create captures the current objects with SnapShot.getCurrent, names the result and
 * checks it in. getIdName and get read stored snapshots back, and remove deletes one by id. Each
 * public method writes a trace entry record, and an exit record only on normal return.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Map;

public class SnapShotUtil {

    public static final String code_id = "$Id: SnapShotUtil.java,v 1.5 2009/03/06 20:02:12 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.SnapShot";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public SnapShotUtil (LighthouseContext ctx) {
        setContext(ctx);
    }

    /**
     * Set once by the constructor and read by every method; none of them checks it for null.
     */
    LighthouseContext _ctx = null;

    private LighthouseContext getContext() { return _ctx; }
    private void setContext(LighthouseContext ctx) { _ctx = ctx; }

    ////////////////////////////////////////////////////////////////////////////
    //
    // public methods
    //
    ////////////////////////////////////////////////////////////////////////////

    public void create(String name)
        throws GarrefenException {

        final String METHOD = "create";
        TRACE.entry1(METHOD);

        LighthouseContext ctx = getContext();

        try {

            SnapShot data = SnapShot.getCurrent(ctx);

            data.setName(name);

            // An empty options map is passed. A null result counts as success, and the simulated
            // context returns null for every checkin.
            GarrefenResult wr = ctx.checkinObject(data, new HashMap());

            if ( (wr != null) && (wr.isError()) ) {
                // the checkin reported an error
                throw new GarrefenException(wr.getErrorMessage());
            }

        } catch (Throwable th) {
            // Every failure, including the one thrown above, is wrapped again, so callers only
            // ever see GarrefenException. On failure the exit trace is not written.
            GarrefenException we = new GarrefenException(th);
            TRACE.caught3(METHOD, th);
            TRACE.throwing3(METHOD, we);
            throw we;
        }

        TRACE.exit1(METHOD);
    }

    public void remove(String id)
        throws GarrefenException {

        final String METHOD = "remove";
        TRACE.entry1(METHOD,id);

        LighthouseContext ctx = getContext();

        // Failures from deleteObject propagate unwrapped and skip the exit trace.
        ctx.deleteObject(Type.SNAPSHOT, id, new HashMap());
        
        TRACE.exit1(METHOD);
    }

    /**
     * Returns snapshot ids mapped to their names, or an empty map when there are none. If two rows
     * share an id, the name read last is kept.
     */
    public Map getIdName()
        throws GarrefenException {

        final String METHOD = "getIdName";
        TRACE.entry1(METHOD);

        Map ret = new HashMap();

        LighthouseContext ctx = getContext();

        QueryOptions opts = new QueryOptions();
        opts.setOrderBy(Attribute.NAME);

        QueryResult qres = ctx.listObjects(Type.SNAPSHOT, opts);

        while ((qres != null) && (qres.hasNext())) {
            QueryResultRow row = qres.next();

            String id = row.getId();
            String name = row.getName();

            ret.put(id, name);
        }
        
        TRACE.exit1(METHOD,ret);
        return ret;
    }

    public SnapShot get(String id)
        throws GarrefenException {

        final String METHOD = "get";
        TRACE.entry1(METHOD,id);

        LighthouseContext ctx = getContext();

        // The result is cast to SnapShot. A null passes through, but an object of another class
        // stored under this id fails with ClassCastException.
        SnapShot snap = (SnapShot)ctx.getObjectIfExists(Type.SNAPSHOT, id);
        
        TRACE.exit1(METHOD);
        
        return snap;
    }

}
