/*
 * Edits one workflow Transition: its target activity, chosen from a combo box, plus its condition
 * expression and its comments. The Transition is cloned at construction, commit changes only the
 * clone, and getNewObject returns that clone. The combo box lists an empty entry followed by the
 * names of the parent process's activities. Commit turns the chosen name back into an activity
 * link when the process has an activity with that name.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.rule.ExpressionEditor;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A dialog used to edit a WFProcess.Transition
 */
public class TransitionDialog extends WorkflowDialog {

    public static final String code_id =
	"$Id: TransitionDialog.java,v 1.4 2008/11/05 21:57:22 builder Exp $";

    transient WFProcess.Transition _transition; // a clone of the object being edited

    JComboBox _to;
    ExpressionEditor _condition;
    JTextArea _comments;

    public TransitionDialog(JFrame owner, WorkflowModule module,
			    WFProcess.Transition trans) {
        super(owner, module, trans);
        init(module, trans);
    }

    public TransitionDialog(JDialog owner, WorkflowModule module,
                        WFProcess.Transition trans) {
        super(owner, module, trans);
        init(module, trans);
    }

    /**
     * The clone is made first because the title, combo selection, condition editor and comments
     * all read from it.
     */
    private void init(Module module, WFProcess.Transition trans) {

        // must clone the original object for undo
        _transition = (WFProcess.Transition)cloneObject(trans);

        // set the title
        setTitle("Transition to: " + _transition.getTo());

        FormPanel form = new FormPanel();
        JPanel root = getMainPanel();
        root.add(form);

        // to field
        Vector names = getToNames();
        // A null or unmatched target selects index 0, the empty entry.
        int index = getSelectedIndex(names, _transition.getTo());
        _to = new JComboBox(names);
        _to.setSelectedIndex(index);
        form.add("To", _to);

        _condition = new ExpressionEditor(module, _transition.getCondition());
        _condition.setBorder(BorderFactory.createTitledBorder("Condition"));
        root.add(_condition);

        // comments
	_comments = new JTextArea(5, 30);
        _comments.setText(_transition.getComments());
        _comments.setBorder(BorderFactory.createTitledBorder("Comments"));
	root.add(_comments);

        pack();
    }

    /**
     * Index 0 is always the empty string, and activity names follow in the order of the process's
     * activity array. With no parent process or no activities, the list holds only the empty
     * entry.
     */
    public Vector getToNames() {

	Vector names = new Vector();
	names.add("");   // empty entry for a transition without a target

        WFProcess p = getParentProcess();
        if (p != null) {
            WFProcess.Activity[] activities = p.getActivities();
            if (activities != null) {
                for (int i = 0; i < activities.length; i++)
                    names.add(activities[i].getName());
            }
        }
        return names;
    }

    /**
     * Searches linearly from index 1, skipping the empty entry, and returns the first match. For
     * example, names ["", "Start", "Review"] with "Review" give 2, while null or "Missing" give 0.
     * Duplicate activity names resolve to the first.
     */
    public int getSelectedIndex(Vector names, String name) {
	int index = 0;
	if (name != null) {
	    for (int i = 1; i < names.size(); i++) {
		String s = (String)names.elementAt(i);
		if (s.equals(name)) {
		    index = i;
		    break;
		}
	    }
	}
	return index;
    }

    public Object getNewObject() {
        return _transition;
    }

    public void commit() throws ValidationException {

        // The combo box always holds at least the empty entry, and the empty string stands for no
        // target.
        String to = _to.getSelectedItem().toString();

        // An empty selection clears the target activity.
        if (to == null || to.length() == 0) {
            _transition.setToActivity((WFProcess.Activity)null);
        }
        else {
            // Without a parent process, or when no activity has that name, only the name is
            // stored. Otherwise the transition is linked to the Activity object itself.
            WFProcess p = getParentProcess();
            if (p == null) {
                _transition.setTo(to);
            }
            else {
                WFProcess.Activity act = p.getActivity(to);
                if (act != null) {
                    _transition.setToActivity(act);
                }
                else {
                    _transition.setTo(to);
                }
            }
        }

 
	// modify the clone, not the original
        _transition.setCondition(_condition.getExpression());
        _transition.setComments(SwingUtil.getText(_comments));
    }

}
