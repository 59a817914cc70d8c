/*
 * Builds a modal dialog tied to a WorkflowModule. Both constructors pass the owner window to
 * SimpleDialog and then run the same init, which marks the dialog modal, stores the module and
 * sizes the dialog with pack.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.ui.editor.util.SimpleDialog;
import com.garrefen.workflow.WorkflowContext;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SimulatorDialog extends SimpleDialog {

    public static final String code_id =
	"$Id: SimulatorDialog.java,v 1.4 2008/11/05 21:57:22 builder Exp $";

    transient WorkflowModule _module;

    public SimulatorDialog(JFrame owner, WorkflowModule module,
                           String appname, WorkflowContext context) {

        super(owner);
        init(module, appname, context);
    }

    public SimulatorDialog(JDialog owner, WorkflowModule module,
                           String appname, WorkflowContext context) {
        super(owner);
        init(module, appname, context);
    }

    private void init(WorkflowModule module, String appname,
                      WorkflowContext context) {

        // Modal, so while shown it blocks input to the other windows of the application.
        setModal(true);
        _module = module;

        pack();
    }

}
