/*
 * Gives every Monitor callback an empty body, so a subclass overrides only the events it handles.
 * checkBreak always returns false, so a subclass never asks an operation to stop unless it
 * overrides that method. The progress flag and severity are only stored here, in protected fields
 * for subclasses to read. Properties live in a map created on the first setProperty, and both
 * property methods lock the monitor so that creation and lookups stay consistent across threads.
 */
package com.garrefen.task;

import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.PersistentObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A monitor that ignores everything; subclasses override what they
 * want to hear. It never asks for a break and keeps its properties in
 * a map.
 */
public abstract class AbstractMonitor implements Monitor {

    public static final String code_id =
        "$Id: AbstractMonitor.java,v 1.1 2026/12/17 devuser Exp $";

    protected boolean _progress;
    protected Severity _severity;
    /**
     * Stays null until a property is set, so a monitor that never gets one holds no map.
     */
    private Map _properties;

    public AbstractMonitor() {
    }

    public boolean checkBreak() { return false; }

    public void setMonitorProgress(boolean b) { _progress = b; }

    public void setMonitorSeverity(Severity severity) { _severity = severity; }

    public void monitorProgress(String msg) { }

    public void monitorInputData(PersistentObject po) { }

    public void monitorInputData(PersistentObject po, String actionTaken) { }

    public void monitorInputData(String str) { }

    public void monitorOutputData(PersistentObject po) { }

    public void monitorOutputData(PersistentObject po, String actionTaken) { }

    public void monitorOutputData(String str) { }

    public void monitorErrorData(PersistentObject po) { }

    public void monitorErrorData(PersistentObject po, String str) { }

    public void monitorErrorData(String str) { }

    public void monitorOutputMsg(Message msg) { }

    public void monitorOutputMsg(String str) { }

    public void monitorWarningMsg(Message msg) { }

    public void monitorWarningMsg(String msg) { }

    public void monitorWarningMsg(Throwable th) { }

    public void monitorErrorMsg(Message msg) { }

    public void monitorErrorMsg(String msg) { }

    public void monitorErrorMsg(Throwable th) { }

    public void monitorDeath(Throwable th) { }

    public void monitorDone(GarrefenResult res) { }

    public synchronized void setProperty(String name, Object val) {
        // Made under the lock, so two threads setting at once cannot each create a map and lose
        // the other's entry.
        if (_properties == null)
            _properties = new HashMap();
        _properties.put(name, val);
    }

    public synchronized Object getProperty(String name) {
        // Before any setProperty, every name yields null, just as an absent name would.
        return (_properties != null) ? _properties.get(name) : null;
    }
}
