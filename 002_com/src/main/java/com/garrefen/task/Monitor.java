package com.garrefen.task;

import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.PersistentObject;

/**
 * Receives the progress of a long operation (a load, an extract, a
 * discovery): the objects read and written, messages, and the end.
 * checkBreak lets the monitor ask the operation to stop.
 */
public interface Monitor {

    public static final String code_id =
        "$Id: Monitor.java,v 1.1 2026/12/17 devuser Exp $";

    /** True when the operation should stop. */
    public boolean checkBreak();

    /** Whether monitorProgress messages are wanted. */
    public void setMonitorProgress(boolean b);

    /** The least severity of the messages wanted. */
    public void setMonitorSeverity(Severity severity);

    public void monitorProgress(String msg);

    public void monitorInputData(PersistentObject po);

    public void monitorInputData(PersistentObject po, String actionTaken);

    public void monitorInputData(String str);

    public void monitorOutputData(PersistentObject po);

    public void monitorOutputData(PersistentObject po, String actionTaken);

    public void monitorOutputData(String str);

    public void monitorErrorData(PersistentObject po);

    public void monitorErrorData(PersistentObject po, String str);

    public void monitorErrorData(String str);

    public void monitorOutputMsg(Message msg);

    public void monitorOutputMsg(String str);

    public void monitorWarningMsg(Message msg);

    public void monitorWarningMsg(String msg);

    public void monitorWarningMsg(Throwable th);

    public void monitorErrorMsg(Message msg);

    public void monitorErrorMsg(String msg);

    public void monitorErrorMsg(Throwable th);

    /** The operation ended with an exception. */
    public void monitorDeath(Throwable th);

    /** The operation ended. */
    public void monitorDone(GarrefenResult res);

    public void setProperty(String name, Object val);

    public Object getProperty(String name);
}
