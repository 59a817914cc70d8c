/*
 * Launches the debugger window from the editor environment and keeps it in step with what the
 * editor has open. run either brings the existing window to the front or calls beginConnect.
 * beginConnect asks the environment to warn about unsaved items and obtains a DEBUGGER connection.
 * It then registers this bridge as an environment change listener and builds and shows a
 * DebuggerMainWindow seeded with the IDs of the open debuggable objects. The static
 * _previousLaunch is set on a successful connect and cleared, with the listener removed, when that
 * window closes. Environment events then reach stateChanged, which refreshes or closes the window.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.ObjectTypeAndName;
import com.garrefen.object.PersistentObject;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.lighthouse.SessionPanel;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DebuggerBridge implements Environment.ChangeListener {
    static public final String code_id = "$Id: DebuggerBridge.java,v 1.8 2008/11/05 21:56:27 devuser Exp $";
    
    // Allow only a single instance of DebuggerBridge/DebugMainWindow to exist
    // at a time.
    static private DebuggerBridge _previousLaunch;
    
    private Window _owner;
    private Environment _environment;
    private SessionPanel _sessionPanel;
    private DebuggerMainWindow _debuggerMainWindow;
    
    public DebuggerBridge(Window owner, Environment environment) {
        _owner = owner;
        _environment = environment;
    }
    
    /**
     * Does nothing further when notifyUnsavedItems returns false or no connection is obtained;
     * _previousLaunch then stays null, so a later run tries to connect again.
     */
    private void beginConnect() {
        // Gentle reminder to save artifacts...
        if (_environment.notifyUnsavedItems("DEBUGGER_LAUNCH_DIALOG_NOTIFY_UNSAVED",
                                            "UI_DEBUGGER_LAUNCH_DIALOG_TITLE",
                                            "UI_DEBUGGER_LAUNCH_DIALOG_UNSAVED_WARNING")) {
            
            // Try to connect
            Lighthouse connection = Lighthouse.getConnection(LoginInfo.ConnectionType.DEBUGGER,
                                                             _owner);
            if (connection != null) {
                // Set only once a connection exists, and in the same branch that assigns
                // _debuggerMainWindow, so run can dereference the previous launch's window.
                _previousLaunch = this;
                _environment.addChangeListener(this);
                _debuggerMainWindow = new DebuggerMainWindow(connection,
                                                             _environment.getWorkspace(),
                                                             getAdditionalSourceIDs());
                // windowClosed undoes the listener registration made just above and clears the
                // static launch, so the next run opens a fresh window instead of raising a closed
                // one.
                _debuggerMainWindow.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        _environment.removeChangeListener(DebuggerBridge.this);
                        _previousLaunch = null;
                    }
                });
                _debuggerMainWindow.run();
            }
        }
    }

    public void run() {
        if (_previousLaunch == null) {
            beginConnect();
        } else {
            _previousLaunch._debuggerMainWindow.toFront();
        }
    }
    
    /**
     * Walks the environment's sources and keeps only PersistentObjects with both an ID and a type
     * whose abstract type is rule, workflow process, workflow subprocess, form or library. Each
     * kept object becomes a type-name and object-name pair. The result is an empty list, not null,
     * when there are no sources or none match; duplicates are kept as found.
     */
    private List/*<ObjectTypeAndName>*/ getAdditionalSourceIDs() {
        List/*<ObjectTypeAndName>*/ rv = new ArrayList();
        List/*<ObjectSource>*/ sources = _environment.getSources();
        if (sources != null) {
            for(Iterator it = sources.iterator(); it.hasNext();) {
                
                ObjectSource source = (ObjectSource) it.next();
                Object object = source.getObject();
                if (object instanceof PersistentObject) {
                    PersistentObject persistentObject = (PersistentObject) object;
                    if (persistentObject.getId() != null && persistentObject.getType() != null) {
                        Lighthouse.AbstractType type =
                            Lighthouse.AbstractType.forObject(persistentObject);
                        if (type == Lighthouse.AbstractType.RULE ||
                            type == Lighthouse.AbstractType.WORKFLOW_PROCESS ||
                            type == Lighthouse.AbstractType.WORKFLOW_SUBPROCESS ||
                            type == Lighthouse.AbstractType.FORM ||
                            type == Lighthouse.AbstractType.LIBRARY) {
                            
                            ObjectTypeAndName sourceID = new ObjectTypeAndName(persistentObject.getType().getName(),
                                                                               persistentObject.getName());
                            rv.add(sourceID);
                        }
                    }
                }
            }
        }
        return rv;
    }
    
    /**
     * Skips the refresh when nothing debuggable is open unless alwaysRefresh is set. For example,
     * an open event with only non-debuggable objects does nothing, while a save with the same
     * objects still refreshes with an empty list.
     */
    private void synchronizeSources(boolean alwaysRefresh, boolean startDebugging) {
        List/*<ObjectTypeAndName>*/ additionalSourceIDs = getAdditionalSourceIDs();
        if ((additionalSourceIDs != null && additionalSourceIDs.size() > 0) || alwaysRefresh) {
            _debuggerMainWindow.getDebuggerState().actionRefreshOpenSources(
                additionalSourceIDs, startDebugging);
        }
    }

    /**
     * Saves always refresh, so edits reach the debugger even when no debuggable object remains
     * open. Opens refresh only if something debuggable is open. Editor closing closes the debugger
     * through its state action. Other event types are ignored. The listener is registered only
     * after _debuggerMainWindow is assigned, so it is non-null here.
     */
    public void stateChanged(Environment.ChangeEvent event) {
        if (event.getType() == Environment.EventType.OBJECTS_SAVED) {
            synchronizeSources(true, false);
        } else if (event.getType() == Environment.EventType.OBJECTS_OPENED) {
            synchronizeSources(false, false);
        } else if (event.getType() == Environment.EventType.EDITOR_CLOSING) {
            _debuggerMainWindow.getDebuggerState().actionCloseMainDebuggerWindow();
        }
    }
    
}
