/*
 * Base for workflow editor dialogs. It narrows the generic editor module to a WorkflowModule and
 * adds two workflow-aware services. Cloning delegates to the module and then restores the owner
 * link of a process, activity or action. Parent-process lookup climbs the chain of open dialogs
 * before it asks the module.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.ObjectDialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class WorkflowDialog extends EditorDialog {
    public static final String code_id =
        "$Id: WorkflowDialog.java,v 1.5 2008/11/05 21:57:22 jsmith Exp $";
    
    public WorkflowDialog(JFrame frame, Module module, Object object) {
        super(frame, module, object);
    }

    public WorkflowDialog(JDialog dialog, Module module, Object object) {
        super(dialog,module,object);
    }

    /**
     * The cast requires the dialog to be built with a WorkflowModule; any other Module throws
     * ClassCastException here and in getRegistry.
     */
    public WorkflowModule getWorkflowModule() { 
        return (WorkflowModule)getModule();
    }

    public WorkflowRegistry getRegistry() {
        return getWorkflowModule().getRegistry();
    }

    //
    // Object clone support.
    //

    public Object cloneObject(Object src) {
        // The clone's owner is copied from the source, so a copied activity still reports the same
        // process as the original.
        Object clone = getModule().cloneObject(src);
        if (clone instanceof WFProcess) {
            WFProcess parent = ((WFProcess)src).getParent();
            ((WFProcess)clone).setParent(parent);
        }
        else if (clone instanceof WFProcess.Activity) {
            WFProcess parent = ((WFProcess.Activity)src).getProcess();
            ((WFProcess.Activity)clone).setProcess(parent);
        }
        else if (clone instanceof WFProcess.Action) {
            WFProcess.Activity parent = ((WFProcess.Action)src).getActivity();
            ((WFProcess.Action)clone).setActivity(parent);
        }
        return clone;
    }

    /**
     *  Find the parent process, if any, of the current object.
     */

    public WFProcess getParentProcess() {
        WFProcess process = null;

        ObjectDialog dialog = this;

        // Walks outward from this dialog: the first dialog whose object resolves to a process ends
        // the loop, and reaching a null parent dialog ends it with nothing found.
        while ((process == null) && (dialog != null)) {
            process = getParentProcess(dialog.getObject());
            if (process == null)
                dialog = dialog.getParentDialog();
        }

        // Try the module iff the search of the parent stack failed.

        if (process == null) {
            WorkflowModule module = (WorkflowModule)getModule();
            // The fallback is asked about this dialog's own object, not about any parent dialog's
            // object.
            process = module.getParentProcess(getObject());
        }

        return process;
    }

    private WFProcess getParentProcess(Object obj) {
        WFProcess process = null;

        // A process resolves to itself, not to its parent; an action whose activity is null, and
        // any other object, yield null.
        if (obj instanceof WFProcess)
            process = (WFProcess)obj;
        else if (obj instanceof WFProcess.Activity)
            process = ((WFProcess.Activity)obj).getProcess();
        else if (obj instanceof WFProcess.Action) {
            WFProcess.Activity act = ((WFProcess.Action)obj).getActivity();
            if (act != null) 
                process = act.getProcess();
        }

        return process;
    }

}
