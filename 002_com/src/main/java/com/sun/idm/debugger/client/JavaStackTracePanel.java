/*
 * Displays the Java stack trace of the execution frame currently selected in the shared State. The
 * constructor subscribes to State changes and rebuilds the panel contents on initialization and on
 * each stack selection change.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.garrefen.ui.editor.util.L10N;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JavaStackTracePanel extends JPanel {
    static public final String code_id = "$Id: JavaStackTracePanel.java,v 1.9 2008/11/05 21:56:27 devuser Exp $";

    private transient State _state;
    
    public JavaStackTracePanel(State state) {
        _state = state;
        _state.addChangeListener(new State.ChangeListener() {
            public void stateChanged(State.ChangeEvent event) {
                if (event.getType() == State.EventType.INITIALIZED ||
                    event.getType() == State.EventType.STACK_SELECTION_CHANGED) {

                    refresh(_state.getSelectedExecutionStackFrame());
                }
            }
        });
        setLayout(new BorderLayout());
    }
    
    /**
     * Clears the previous contents each time. A read-only monospaced text area in a scroll pane is
     * shown when the selected frame has a trace. When there is no selected frame, or the frame
     * returns a null trace, a localized not-available label is shown instead.
     */
    private void refresh(ExecutionStackFrame selected) {
        removeAll();
        String stackTrace = null;
        if (selected != null) {
            stackTrace = selected.getJavaStackTrace();
        }
        if (stackTrace == null) {
            add(new JLabel(L10N.localize("UI_DEBUGGER_STACK_TRACE_PANEL_NOT_AVAILABLE")),
                BorderLayout.CENTER);
        } else {
            JTextArea traceDisplay = new JTextArea(stackTrace);
            traceDisplay.setFont(new Font("Monospaced", Font.PLAIN, 12));
            traceDisplay.setEditable(false);
            JScrollPane traceScroll = new JScrollPane(traceDisplay);
            add(traceScroll, BorderLayout.CENTER);
        }
    }
    
}
