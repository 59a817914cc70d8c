package com.garrefen.loader;

import com.garrefen.extractor.Extractor;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Extract;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.ResultError;
import com.garrefen.object.ResultItem;
import com.garrefen.object.ResultTable;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.task.AbstractMonitor;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Semaphore;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Runs a load as a background task: the task variable "loadConfig" is
 * the LoadConfig (as the load pages pass it) or names one, "inFile" may
 * replace its input file. A config without input that names a resource
 * loads the accounts of that resource (the pages' import). A stream the
 * config carries (an upload) is read at once; then the Semaphore in
 * "notifyWhenLaunchComplete", on which the launching page waits, is
 * signalled. The result holds the load's counts, or "fatalException"
 * when the load could not run; the users loaded and failed are kept as
 * the task's extended result as far as "resultLevel" (error, warning,
 * informational) asks.
 */
public class LoadExecutor extends Executor {

    public static final String code_id =
        "$Id: LoadExecutor.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.loader.LoadExecutor";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String VAR_LOAD_CONFIG = "loadConfig";
    public static final String VAR_IN_FILE = "inFile";
    public static final String VAR_NOTIFY = "notifyWhenLaunchComplete";
    public static final String VAR_RESULT_LEVEL = "resultLevel";

    public static final String RESULT_FATAL = "fatalException";

    public static final String LEVEL_ERROR = "error";
    public static final String LEVEL_WARNING = "warning";

    /** How long the launching page is signalled: it starts waiting after the launch returns. */
    static final long NOTIFY_MILLIS = 30000;
    static final long NOTIFY_INTERVAL = 100;

    public LoadExecutor() {
    }

    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        final String METHOD = "execute";
        Object arg = task.getVariable(VAR_LOAD_CONFIG);
        Object notify = task.getVariable(VAR_NOTIFY);
        // the semaphore and the upload live only in this server's memory
        task.setVariable(VAR_NOTIFY, null);
        InternalSession ctx = new InternalSession(Server.getServer(), task.getSubjectObject(), null);
        GarrefenResult result;
        LoadConfig config;
        try {
            if (arg == null)
                throw new GarrefenException(new Message("The task names no " + VAR_LOAD_CONFIG));
            if (arg instanceof LoadConfig)
                config = (LoadConfig)arg;
            else
                config = (LoadConfig)ctx.getObject(Type.LOAD_CONFIG, arg.toString());
            Object inFile = task.getVariable(VAR_IN_FILE);
            if (inFile != null)
                config.setInFile(inFile.toString());
            if (config.getInStream() != null)
                config.setInStream(new ByteArrayInputStream(readAll(config)));
            else if (config.getInFile() == null && config.getResourceRef() != null)
                config.setInStream(new ByteArrayInputStream(extract(config, ctx)));
        }
        finally {
            release(notify);
        }
        ResultMonitor monitor = new ResultMonitor(String.valueOf(task.getVariable(VAR_RESULT_LEVEL)));
        try {
            result = new Loader(ctx).load(config, monitor, task.getSubjectObject());
        }
        catch (GarrefenException e) {
            TRACE.caught1(METHOD, e);
            result = new GarrefenResult();
            result.setResult(RESULT_FATAL, new ResultError(e)).setStatus(ResultItem.Status.ERROR);
        }
        finally {
            config.setInStream(null);
        }
        if (!monitor._users.isEmpty())
            context.addExtendedResult(monitor._users);
        GarrefenResult taskResult = task.getResult();
        if (taskResult != null)
            taskResult.assimilate(result);
        else
            task.setResult(result);
    }

    /** The whole of the config's input stream. */
    static byte[] readAll(LoadConfig config) throws GarrefenException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            config.getInStream().transferTo(b);
        } catch (IOException e) {
            throw new GarrefenException("Cannot read the load input: " + e);
        }
        return b.toByteArray();
    }

    /** The accounts of the config's resource as an exchange file. */
    static byte[] extract(LoadConfig config, InternalSession ctx) throws GarrefenException {
        Extract extract = new Extract();
        extract.setResourceRef(config.getResourceRef());
        extract.setCache(ctx.getCache());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        extract.setOutputStream(b);
        new Extractor().extract(extract, ctx.getCache(), null);
        return b.toByteArray();
    }

    /**
     * Signals the launching page now and again for a while: it starts
     * waiting only once the launch has returned, and a signal given
     * before it waits is lost.
     */
    static void release(Object notify) {
        if (!(notify instanceof Semaphore))
            return;
        final Semaphore semaphore = (Semaphore)notify;
        semaphore.notifyAllWaiters();
        Thread t = new Thread("Load launch") {
            public void run() {
                for (long waited = 0; waited < NOTIFY_MILLIS; waited += NOTIFY_INTERVAL) {
                    try {
                        Thread.sleep(NOTIFY_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    semaphore.notifyAllWaiters();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Keeps a row per user for the extended result: one result per user,
     * a table named after the user with the status, and for a failure
     * the error.
     */
    static class ResultMonitor extends AbstractMonitor {

        GarrefenResult _users = new GarrefenResult();
        boolean _errorsOnly;

        ResultMonitor(String level) {
            _errorsOnly = LEVEL_ERROR.equals(level) || LEVEL_WARNING.equals(level);
        }

        void add(PersistentObject po, ResultItem.Status status, String error) {
            GarrefenResult row = new GarrefenResult();
            row.addResult(ResultItem.TABLE, new ResultTable(po.getName())).setStatus(status);
            if (error != null)
                row.addError(new Message(error));
            _users.addResult(GarrefenResult.ITEM_TYPE, row);
        }

        public void monitorOutputData(PersistentObject po, String actionTaken) {
            if (!_errorsOnly)
                add(po, ResultItem.Status.OK, null);
        }

        public void monitorErrorData(PersistentObject po, String str) {
            add(po, ResultItem.Status.ERROR, str);
        }
    }
}
