package com.garrefen.ui.editor.workflow;

import com.garrefen.msgcat.Message;
import com.garrefen.object.WFProcess;
import com.garrefen.object.WorkflowComponent;
import com.garrefen.object.WorkflowValidator;
import com.garrefen.ui.editor.framework.EditorTree;
import com.garrefen.ui.editor.framework.EditorTreeNode;
import com.garrefen.ui.editor.util.MessagePanel;
import com.garrefen.ui.editor.util.SwingUtil;

import java.util.Iterator;
import java.util.List;

/**
 * A panel used to display validation output.
 */

public class ValidationPanel extends MessagePanel {

    public static final String code_id =
	"$Id: ValidationPanel.java,v 1.3 2008/11/05 21:57:22 builder Exp $";

    // used to visualize components found in message locators
    private transient WorkflowModule _module;

    // the process to validate
    private transient WFProcess _process;

    private transient WorkflowValidator.Severity _severityThreshold;
    /**
     * When false, choosing a message does nothing.
     */
    private boolean _popupEditorDialogs;

    public ValidationPanel(WorkflowModule module, WFProcess process,
                           WorkflowValidator.Severity severityThreshold,
                           boolean popupEditorDialogs) {

        super();
        _module = module;
        _process = process;
        _severityThreshold = severityThreshold;
        _popupEditorDialogs = popupEditorDialogs;
    }

    public void run() {
        // Clearing first keeps repeated runs from piling up old messages.
        clear();
        checkProcess();
    }

    /**
     * obj is the Locator attached to the message by addWarning or addError. Any other type fails
     * the cast.
     */
    public void locateMessageObject(Object obj) {

        if (_popupEditorDialogs && obj != null) {

            WorkflowValidator.Locator loc = (WorkflowValidator.Locator)obj;
            WorkflowComponent wfobj = loc.getObject();
            WorkflowValidator.Property prop = loc.getProperty();

            EditorTree tree = _module.getTree();

            // Scroll the tree to the object if we can determine it is
            // actually in the tree.  If we have to go up the hierarchy
            // to find the next parent in the tree we just set that
            // node as the node and keep the original wfobj as what
            // to choose the dialog for.

            EditorTreeNode node = null;

            // lookup the first parent of this object that we can find
            for (WorkflowComponent find = wfobj; node == null && find != null; find = find.getParentComponent()) {
                node = tree.getNode(find);
            }

            if (node != null) {

                // select and show the node
                SwingUtil.showNode(tree, node);
                SwingUtil.selectNode(tree, node);

                // and pop up a dialog with the desired tab selected
                String tab = null;
                if (wfobj instanceof WFProcess.Action) {
                    if (WorkflowValidator.Property.EXPRESSION == prop) {
                        tab = "Script";
                    }
                    else if (WorkflowValidator.Property.CONDITION == prop) {
                        tab = "Conditional";
                    }
                }
                else if (wfobj instanceof WFProcess.Iteration) {
                    tab = "Iteration";
                }

                // The dialog opens on the object of the node that was found, which may be an
                // ancestor of the component in the message.
                _module.editObject(node.getUserObject(), tab);
            }
        }
    }

    private String formatMessage(WorkflowValidator.Locator loc, Message msg) {

        StringBuffer buf = new StringBuffer();

        formatObjectPath(buf, loc.getObject());
        buf.append(" :\n");
        buf.append(msg);

        return buf.toString();
    }

    /**
     * Writes the outermost parent first, separated by commas, so a path reads parent, then child.
     * This relies on the buffer being empty on the first call, as formatMessage ensures.
     */
    private void formatObjectPath(StringBuffer buf, WorkflowComponent obj) {

        if (obj != null) {
            formatObjectPath(buf, obj.getParentComponent());

            if (buf.length() > 0) buf.append(", ");

            formatObject(buf, obj);
        }
    }

    private static void formatObject(StringBuffer buf, WorkflowComponent obj) {
        if (obj != null) {
            String type = WFUtil.getTypeName(obj);
            String name = obj.getName();
            // A component without a name prints as "Unnamed" followed by its type name.
            if (name == null) {
                buf.append("Unnamed ").append(type);
            }
            else {
                buf.append(type).append(" '").append(name).append("'");
            }
        }
    }

    private void addValidationMessage(WorkflowValidator.ValidationMessage message) {

        WorkflowValidator.Locator loc = message.getLocation();
        Message msg = message.getMessage();
        WorkflowValidator.Severity sev = message.getSeverity();
        String str = formatMessage(loc, msg);

        // Severities that compare at or below WARNING are listed as warnings. Anything higher is
        // listed as an error.
        if (sev.compareTo(WorkflowValidator.Severity.WARNING) <= 0) {
            addWarning(str, loc);
        }
        else {
            addError(str, loc);
        }

    }

    private void checkProcess() {

        // A new validator is built on every run, so the results reflect the current process and
        // threshold.
        WorkflowValidator validator = new WorkflowValidator(null, _process,
                                                            _severityThreshold);
        List msgs = validator.validate();

        for (Iterator it = msgs.iterator(); it.hasNext(); ) {
            WorkflowValidator.ValidationMessage msg = 
                (WorkflowValidator.ValidationMessage)it.next();
            addValidationMessage(msg);
        }
    }

}
