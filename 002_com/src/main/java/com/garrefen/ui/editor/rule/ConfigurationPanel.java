/*
 * Shows a rule's settings, with a comments area on top and its argument table filling the rest.
 * Edits to the comments reach the rule only when commit or actionPerformed copies the text across.
 * The argument table is built over the same rule object.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class ConfigurationPanel extends JPanel implements ActionListener {

    public static final String code_id = "$Id: ConfigurationPanel.java,v 1.4 2008/11/05 21:57:16 devuser Exp $";

    public ConfigurationPanel(Module module, EditorDialog parent, Rule rule) {

        _module = module;
        _rule = rule;

        setLayout(new BorderLayout());

        _comments = new JTextArea(5, 40);
        _comments.setBorder(new TitledBorder("Comments"));
        add(_comments, BorderLayout.NORTH);
        _comments.setText(rule.getComments());

        // The table's model gives the rule an argument list if it had none, so building the panel
        // can change the rule.
        _arguments = new ArgumentTable(module, _rule);
        add(_arguments, BorderLayout.CENTER);
    }

    /**
     * Forwarding to both children lets a listener hear mouse events over the text area and the
     * table, not only over the panel's own background.
     */
    public void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        _comments.addMouseListener(listener);
        _arguments.addMouseListener(listener);
    }

    /**
     * Removes the listener from the same three components that addMouseListener added it to,
     * keeping the two methods in step.
     */
    public void removeMouseListener(MouseListener listener) {
        super.removeMouseListener(listener);
        _comments.removeMouseListener(listener);
        _arguments.removeMouseListener(listener); 
    }

    /**
     * Overwrites the rule's comments with the area's current text.
     */
    public void commit() {
        _rule.setComments(SwingUtil.getText(_comments));
    }

    /**
     * Does the same copy as commit, so any action event this panel is registered for saves the
     * comments.
     */
    public void actionPerformed(ActionEvent e) {
        _rule.setComments(SwingUtil.getText(_comments));
    }

    EditorDialog _parent;
    transient Module _module;
    transient Rule _rule;
    ArgumentTable _arguments;
    JTextArea _comments;
}
