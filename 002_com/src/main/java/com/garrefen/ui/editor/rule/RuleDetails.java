/*
 * Builds a panel that puts a rule editor above a tabbed pane holding a rule tester's input, result
 * and trace views, with the tester's toolbar along the top. The editor and tester are built from
 * the same rule, and the tester also gets the module's environment. A listener moves the user from
 * the input tab to the result tab when an execution finishes. After the constructor returns, three
 * chained tasks on the event queue select tabs 1, 2 and then 0. Saving goes to the editor.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.L10N;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Shows the rule source and the results when test executing it.
 */
public class RuleDetails extends JPanel
{
    public static final String code_id = "$Id: RuleDetails.java,v 1.6 2008/11/05 21:57:17 jdoe Exp $";
    
    private RuleEditor _ruleEditor;
    private transient RuleTester _ruleTester;
    private JTabbedPane _tabs;
    
    public RuleDetails(Module module, Rule rule)
    {
        super(new BorderLayout());
        
        _ruleEditor = new RuleEditor(module, rule);
        _ruleEditor.setShowButtons(false);
        _ruleEditor.setBorder(new TitledBorder("UI_RULE_DETAILS_RULE_SOURCE"));
        
        _ruleTester = 
            new RuleTester(module.getEnvironment(), rule);
        add(_ruleTester.getToolBar(), BorderLayout.NORTH);
        
        JSplitPane sourceTesterSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        add(sourceTesterSplit, BorderLayout.CENTER);
        sourceTesterSplit.setTopComponent(_ruleEditor);
        
        _tabs = new JTabbedPane();
        sourceTesterSplit.setBottomComponent(_tabs);
        
        _tabs.addTab("UI_EXPR_EVAL_INPUT", _ruleTester.getInputPanel());
        _tabs.addTab("UI_EXPR_EVAL_RESULT", new JScrollPane(_ruleTester.getResultText()));
        _tabs.addTab("UI_EXPR_EVAL_TRACE", new JScrollPane(_ruleTester.getTraceText()));
        
        // Switches only from the input tab (index 0) to the result tab (index 1), so a user
        // looking at the trace tab keeps that view.
        _ruleTester.addExecutionListener(new ExpressionEvaluator.ExecutionListener(){
            public void executionFinished()
            {
                if ( _tabs.getSelectedIndex() == 0 ) {
                    _tabs.setSelectedIndex(1);
                }
            }
        });
        
        L10N.localize(this);
        
        // Each step is queued from inside the previous one, so the three selections run in
        // separate event-queue passes in the order result, trace, input, and the panel ends on the
        // input tab.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _tabs.setSelectedIndex(1);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _tabs.setSelectedIndex(2);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                _tabs.setSelectedIndex(0);
                            }
                        });
                    }
                });
            }
        });
    }
    
    /**
     * Only the editor is saved, and a ValidationException from it reaches the caller unchanged.
     */
    public void save() throws ValidationException
    {
        _ruleEditor.save();
    }
	
}
