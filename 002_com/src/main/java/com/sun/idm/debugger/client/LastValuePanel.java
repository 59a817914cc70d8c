/*
 * Displays the last value of the execution frame currently selected in the shared State, rendered
 * as XML. The constructor subscribes to State changes and rebuilds the contents on initialization
 * and on each stack selection change.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.util.XmlObjectFactory;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LastValuePanel extends JPanel {
    static public final String code_id = "$Id: LastValuePanel.java,v 1.8 2008/11/05 21:56:27 devuser Exp $";

    private transient State _state;
    
    public LastValuePanel(State state) {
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
     * Distinguishes two empty cases. With no selected frame a not-available label is shown. A
     * frame whose last value is null shows the literal "<null/>" instead. Any other value is
     * converted by XmlObjectFactory.toXml and shown read-only in monospace inside a scroll pane.
     */
    private void refresh(ExecutionStackFrame selected) {
        removeAll();
        if (selected == null) {
            add(new JLabel(L10N.localize("UI_DEBUGGER_LAST_VALUE_PANEL_NOT_AVAILABLE")),
                BorderLayout.CENTER);
        } else {
            Object lastValue = selected.getLastValue();
            String xml;
            if (lastValue == null) {
                xml = "<null/>";
            } else {
                xml = XmlObjectFactory.toXml(lastValue);
            }
            JTextArea display = new JTextArea(xml);
            display.setFont(new Font("Monospaced", Font.PLAIN, 12));
            display.setEditable(false);
            JScrollPane scroll = new JScrollPane(display);
            add(scroll, BorderLayout.CENTER);
        }
    }
}
