package com.garrefen.loader;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.GarrefenException;

/**
 * Runs a load as a background task: the task variable "loadConfig" names
 * the LoadConfig, "inFile" may replace its input file.
 */
public class LoadExecutor extends Executor {

    public static final String code_id =
        "$Id: LoadExecutor.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String VAR_LOAD_CONFIG = "loadConfig";
    public static final String VAR_IN_FILE = "inFile";

    public LoadExecutor() {
    }

    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        Object name = task.getVariable(VAR_LOAD_CONFIG);
        if (name == null)
            throw new GarrefenException(new Message("The task names no " + VAR_LOAD_CONFIG));
        InternalSession ctx = new InternalSession(Server.getServer(), task.getSubjectObject(), null);
        LoadConfig config = (LoadConfig)ctx.getObject(Type.LOAD_CONFIG, name.toString());
        Object inFile = task.getVariable(VAR_IN_FILE);
        if (inFile != null)
            config.setInFile(inFile.toString());
        GarrefenResult result = new Loader(ctx).load(config, null, task.getSubjectObject());
        GarrefenResult taskResult = task.getResult();
        if (taskResult != null)
            taskResult.assimilate(result);
        else
            task.setResult(result);
    }
}
