/*
 * Lays out the debugger's panels around one shared State. The toolbar sits at the top above a
 * vertical split. Its upper half holds sources beside breakpoints. Its lower half holds the stack
 * beside a details area, with variables above last value. Each split is a RelativeSplitPane given
 * its own ratio. Every panel is constructed with the same State and gets its data through it.
 */
package com.sun.idm.debugger.client;

import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.RelativeSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class MainPanel extends JPanel {
    static public final String code_id = "$Id: MainPanel.java,v 1.12 2008/11/05 21:56:27 devuser Exp $";
    
    private transient State _state;
    private SourcesPanel _sources;
    private BreakpointsPanel _breakpoints;
    private StackPanel _stack;
    private VariablesPanel _variables;
    private LastValuePanel _lastValuePanel;
    
    /**
     * All five panels are created, and so subscribed to the State, before any layout. This happens
     * inside DebuggerMainWindow.init ahead of State.initializationFinished.
     */
    public MainPanel(State state) {
        _state = state;
        _sources = new SourcesPanel(_state);
        _breakpoints = new BreakpointsPanel(_state);
        _stack = new StackPanel(_state);
        _variables = new VariablesPanel(_state);
        _lastValuePanel = new LastValuePanel(_state);

        setLayout(new BorderLayout());
        
        // The outermost split; its top and bottom components are filled in below, once the inner
        // splits exist.
        JSplitPane topBottomSplit = new RelativeSplitPane(JSplitPane.VERTICAL_SPLIT, 0.5);
        add(topBottomSplit, BorderLayout.CENTER);
        
        add(buildToolBar(), BorderLayout.NORTH);
        
        JSplitPane stackVariablesSplit = new RelativeSplitPane(JSplitPane.HORIZONTAL_SPLIT, 0.25);
        JSplitPane sourcesBreakpointsSplit = new RelativeSplitPane(JSplitPane.HORIZONTAL_SPLIT, 0.75);
        

        topBottomSplit.setTopComponent(sourcesBreakpointsSplit);
        sourcesBreakpointsSplit.setLeftComponent(_sources);
        sourcesBreakpointsSplit.setRightComponent(_breakpoints);
        topBottomSplit.setBottomComponent(stackVariablesSplit);
        stackVariablesSplit.setLeftComponent(_stack);
        stackVariablesSplit.setRightComponent(buildContextDetails());
    }
    
    /**
     * Titled borders are added here rather than inside the panels, so only this layout labels the
     * variables and last-value views.
     */
    private Component buildContextDetails() {
        
        // Variables on top, last value on bottom
        JSplitPane detailsSplit = new RelativeSplitPane(JSplitPane.VERTICAL_SPLIT, 0.75);
        _variables.setBorder(new TitledBorder(
            L10N.localize("UI_DEBUGGER_VARIABLES_PANEL_TITLE")));
        _lastValuePanel.setBorder(new TitledBorder(
            L10N.localize("UI_DEBUGGER_LAST_VALUE_PANEL_TITLE")));
        detailsSplit.setTopComponent(_variables);
        detailsSplit.setBottomComponent(_lastValuePanel);

        return detailsSplit;
    }

    /**
     * Uses the same action objects as the window's menu bar, so toolbar buttons and menu items
     * always share one enabled state. The toolbar carries only the start, stop, resume and step
     * actions.
     */
    private JToolBar buildToolBar() {

        JToolBar toolBar = new JToolBar();
        DebuggerActions actions = _state.getDebuggerActions();
        
        toolBar.add(actions.getStartDebugging());
        toolBar.add(actions.getStopDebugging());
        toolBar.addSeparator();
        toolBar.add(actions.getResume());
        toolBar.add(actions.getStepInto());
        toolBar.add(actions.getStepOver());
        toolBar.add(actions.getStepOut());
        
        return toolBar;
    }
    
    /**
     * Accessors let code holding the window reach individual panels; the breakpoints and
     * last-value panels have none.
     */
    public SourcesPanel getSourcesPanel() {
        return _sources;
    }
    
    public StackPanel getStackPanel() {
        return _stack;
    }
    
    public VariablesPanel getVariablesPanel() {
        return _variables;
    }
}
