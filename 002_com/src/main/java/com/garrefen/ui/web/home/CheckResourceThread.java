/*
 * Runs one resource's configuration test on its own thread and records the result in one slot of a
 * ResourceStatus array shared with the caller. ResourceStatusTable creates the array, sets each
 * slot to 0, passes each thread its index, starts the threads and polls the slots. Here, run first
 * writes the name and type. It then writes status 1 if the test returns, or -1 if no adapter proxy
 * comes back or anything throws. If the resource is null, the slot is never touched.
 */
package com.garrefen.ui.web.home;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.object.Resource;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;

import javax.servlet.ServletRequest;

public class CheckResourceThread extends Thread {
    public static final String code_id = "$Id: CheckResourceThread.java,v 1.7 2008/11/05 21:57:37 devuser Exp $";

    private static final String CLASS = "com.garrefen.ui.web.home.CheckResourceThread";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    int _threadNumber;

    ResourceStatus[] _threadStatus;

    Resource _resource;

    Session _wsSess;

    public CheckResourceThread(Resource resource, ServletRequest request,
            int threadNum, ResourceStatus[] threadStatus, Session session) {
        super("Thread for Resource Checking");
        // The thread is non-daemon, so the JVM will not exit while a check is still writing its
        // result.
        setDaemon(false);
        _resource = resource;
        _threadStatus = threadStatus;
        _threadNumber = threadNum;
        _wsSess = session;
    }

    public void shutdown() {

    }

    public void run() {
        final String METHOD = "run";

        TRACE.entry2(METHOD);

        if (_resource != null) {
            String name = _resource.getName();
            String typeString = _resource.getTypeOrDisplayString();

            // Name and type are written before the status. Because the status field is volatile, a
            // poller that sees a non-zero status also sees these values.
            _threadStatus[_threadNumber].setResourceName(name);
            _threadStatus[_threadNumber].setResourceType(typeString);

            try {
                ResourceAdapter ra = ResourceAdapterBase.getAdapterProxy(
                        _resource, _wsSess);

                // A missing adapter proxy counts as a failure but leaves no error message, so the
                // slot's message stays null.
                if (ra == null) {
                    _threadStatus[_threadNumber]
                            .setStatus(-1);
                } else {
                    // Failure is signalled only by an exception. If the call returns normally, the
                    // resource is marked as a success.
                    ra.testConfiguration();

                    _threadStatus[_threadNumber]
                            .setStatus(1);
                }
            } catch (Exception e) {

                // The message is set before the status so that the poller has the exception text
                // when it first sees -1.
                _threadStatus[_threadNumber].setErrorMessage(e.toString());
                _threadStatus[_threadNumber].setStatus(-1);

            }
        }

        TRACE.exit3(METHOD);
    }

    private void traceInfo(final String method, final String info) {
        if (TRACE.level4(method)) {
            TRACE.info4(method, info);
        }
    }

    private void traceException(final String method, final Throwable th) {
        if (TRACE.level2(method)) {
            TRACE.caught2(method, th);
        }
    }

    private void traceGarrefenResult(final String method,
            final GarrefenResult result) {
        if (TRACE.level1(method)) {
            TRACE.info1(method, result.toXml());
        }
    }

}
