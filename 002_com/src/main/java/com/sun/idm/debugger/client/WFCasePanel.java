/*
 * Shows the workflow case of the stack frame selected in the shared State as read-only XML, or a
 * "not available" label when there is no frame or case. Refresh runs on initialization and on
 * stack selection changes; it reuses the text area once one exists and keeps the vertical scroll
 * offset across updates.
 */
package com.sun.idm.debugger.client;

import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.garrefen.object.WFCase;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.util.XmlObjectFactory;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A panel which displays the case of the currently selected ExecutionStackFrame.
 */
public class WFCasePanel extends JPanel {
	public static final String code_id =
		"$Id: WFCasePanel.java,v 1.8 2008/11/05 21:56:27 devuser Exp $";
	
	private transient State _state;
	private JTextArea _display;
	private JScrollPane _scroll;
	
	public WFCasePanel(State state) {
		super();
		_state = state;
		_state.addChangeListener(new State.ChangeListener() {
			public void stateChanged(State.ChangeEvent event) {
				if (event.getType() == State.EventType.INITIALIZED ||
					event.getType() == State.EventType.STACK_SELECTION_CHANGED) {
					refresh(_state.getSelectedExecutionStackFrame());
				}				
			}
		});
		// The panel holds nothing until the first refresh.
		setLayout(new BorderLayout());
	}
	
	private void refresh(ExecutionStackFrame selected) {
		WFCase wfcase = null;
		if (selected != null) {
			wfcase = selected.getWorkflowCase();
		}
		
		if (_display == null) {
			// Without a text area the panel holds nothing or only the label, which is cleared so a
			// single component occupies the center.
			removeAll();
		}
		
		if (wfcase == null) {
			removeAll();
			// Clearing _display makes the next case build a new text area, and makes any pending
			// scroll restore skip.
			_display = null;
			add(new JLabel(L10N.localize("UI_DEBUGGER_WFCASE_PANEL_NOT_AVAILABLE")), BorderLayout.CENTER);
		}
		else {
			String xml = XmlObjectFactory.toXml(wfcase);
			if (_display == null) {
				_display = new JTextArea(xml);
				_display.setFont(new Font("Monospaced", Font.PLAIN, 12));
				_display.setEditable(false);
				_scroll = new JScrollPane(_display);
				add(_scroll, BorderLayout.CENTER);
			}
			else {
				// The offset is read before setText and reapplied later on the event queue.
				final int pos = _scroll.getVerticalScrollBar().getValue();
				_display.setText(xml);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (_display != null) {
							_scroll.getVerticalScrollBar().setValue(pos);
						}
					}
				});
			}
		}
		// Needed because components may have been removed or added above.
		revalidate();
		repaint();
	}
}
