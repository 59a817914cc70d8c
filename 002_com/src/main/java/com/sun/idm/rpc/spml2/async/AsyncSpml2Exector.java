/*
 * Gives asynchronous SPML2 executors two ways to look up task instances through a Session. One
 * looks up a task by the request ID used as the task instance ID; the other lists every task
 * instance whose definition name is "SPML2Request". Both trace entry and exit, and wrap any
 * failure, including one from the session, in a Spml2Exception.
 */
package com.sun.idm.rpc.spml2.async;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.util.Spml2Exception;

/**
* AsyncSpml2Exector.java
*
* Base class for SPML2 executors that look up the task instances
* of asynchronous requests.
*
*/

abstract public class AsyncSpml2Exector extends BasicSpml2Executor {

    public static final String code_id = "$Id: AsyncSpml2Exector.java,v 1.7 2009/03/06 20:16:53 jsmith Exp $";

    final private static String CLASS = "com.sun.idm.rpc.spml2.async.AsyncSpml2Exector";

    private final static Trace TRACE = TraceManager.getTrace(CLASS);

    protected AsyncSpml2Exector() {
        // intentionally left blank
    }

    /**
     * Retrieve a TaskInstance for a TaskIntance known to be an asynchronous spml2 request.
     * 
     * throws Spml2Exception
     */
    protected TaskInstance getAsyncTask(String requestId, Session s) throws Spml2Exception {

        final String METHOD = "getAsyncTask";

        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD);
            TRACE.info3(METHOD, "requestId={0}", requestId);
            TRACE.info3(METHOD, "session={0}", s);
        }

        try {
            // The async request ID is used directly as the task instance ID. An unknown ID yields
            // null here, which CancelRequestExecutor turns into NO_SUCH_REQUEST.
            TaskInstance task = (TaskInstance) s.getObjectIfExists(Type.TASK_INSTANCE, requestId);
            // retrieved (or null if it wasn't found )

            TRACE.info3(METHOD, "task={0}", task);

            return task;
        } catch (Throwable t) {
            throw new Spml2Exception(t);
        } finally {
            TRACE.exit2(METHOD);
        }
    }

    /*
     * throws Spml2Exception
     */
    protected List getAllAsyncTasks(String requestId, Session s) throws Spml2Exception {

        final String METHOD = "getAllAsyncTasks";

        if (TRACE.level2(METHOD)) {
            TRACE.entry2(METHOD);
            TRACE.info3(METHOD, "requestId={0}", requestId);
            TRACE.info3(METHOD, "session={0}", s);
        }

        List taskList = new ArrayList();

        try {
            RepositoryResult tasks = null;

            // look across all processes
            AttributeCondition[] criteria = { new AttributeCondition("defName", "equals", "SPML2Request") };

            // The only filter is defName equal to "SPML2Request"; requestId takes no part in this
            // query.
            tasks = s.listObjects(Type.TASK_INSTANCE, criteria);

            while (tasks.hasNext()) {
                RepositoryResult.Row row = tasks.next();
                String taskId = row.getIdOrName();
                // Each row is fetched again as a full object. A task that comes back null, for
                // example one removed between the listing and this fetch, is skipped.
                TaskInstance task = (TaskInstance) s.getObjectIfExists(Type.TASK_INSTANCE, taskId);

                if (task != null) {
                    taskList.add(task);
                }
            }

            TRACE.info3(METHOD, "taskList={0}", taskList);

            return taskList;
        } catch (Throwable t) {
            throw new Spml2Exception(t);
        } finally {
            TRACE.exit2(METHOD);
        }

    }

}
