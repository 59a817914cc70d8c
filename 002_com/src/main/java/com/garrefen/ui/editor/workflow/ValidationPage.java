/*
 * Validates a workflow process and shows the resulting messages in a dialog. init builds a
 * ValidationPanel that reports all severities, plus Done and Re-Validate buttons. run validates
 * once and either reports success in a message box or shows the dialog. Re-Validate reruns the
 * panel, keeping the dialog up while messages remain and closing it with a success box once none
 * do; Done only disposes.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.object.WorkflowValidator;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ValidationPage extends JDialog implements ActionListener {

    public static final String code_id =
	"$Id: ValidationPage.java,v 1.4 2008/11/05 21:57:22 builder Exp $";

    private transient WorkflowModule _module;

    // the process to validate
    private transient WFProcess _process;

    private JButton _doneButton;
    private JButton _revalidateButton;

    private ValidationPanel _validationPanel;

    public ValidationPage(JFrame owner, WorkflowModule module, WFProcess p) {
        super(owner);
        init(module, p);
    }

    public ValidationPage(JDialog owner, WorkflowModule module, WFProcess p) {
        super(owner);
        init(module, p);
    }

    /**
     * Builds the layout only; no validation happens until run is called.
     */
    private void init(WorkflowModule module, WFProcess p) {

        _module = module;
        _process = p;

        setTitle("Workflow Validation Messages");
        setSize(new Dimension(600, 400));

	JPanel root = new JPanel();
	getContentPane().add(root, null);
	root.setLayout(new BorderLayout());

        // Severity ALL reports every message. true lets a chosen message scroll the editor tree to
        // its component and open that component's editor.
        _validationPanel = new ValidationPanel(module, p,
                                               WorkflowValidator.Severity.ALL, true);
        root.add(_validationPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        root.add(buttons, BorderLayout.SOUTH);

        _doneButton = new JButton("Done");
        _revalidateButton = new JButton("Re-Validate");

        _doneButton.addActionListener(this);
        _revalidateButton.addActionListener(this);

        buttons.add(_doneButton);
        buttons.add(_revalidateButton);
    }

    /**
     * Run our validator and display the page if there are messages
     */
    public void run() {

        // The panel clears its old messages before validating, so the count reflects only this
        // run.
        _validationPanel.run();

        // With no messages the dialog itself is never shown; only the message box appears.
        if (_validationPanel.getMessageCount() == 0) {
            JOptionPane.showMessageDialog(null, "Process definition is valid.",
                                          "Validation Results", JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            SwingUtil.showWindow(this);
        }
    }

    private void buttonReValidate() {

        // Reruns validation against the same process, picking up any edits made since the last
        // run.
        _validationPanel.run();

        if (_validationPanel.getMessageCount() > 0) {
            // validate lays the dialog out again so the refreshed message list is displayed.
            validate();
        }
        else {
            JOptionPane.showMessageDialog(null, "Process definition is valid.",
                                          "Validation Results", JOptionPane.INFORMATION_MESSAGE);
            // The success box is modal, so the dialog closes only after the user dismisses it.
            dispose();
        }
    }


    //
    // ActionListener
    //

    public void actionPerformed(ActionEvent e) {

        // Both buttons share this listener, so the event source decides which action runs.
        if (e.getSource() == _doneButton) {
            dispose();
        }
        else if (e.getSource() == _revalidateButton) {
            buttonReValidate();
        }
    }

}
