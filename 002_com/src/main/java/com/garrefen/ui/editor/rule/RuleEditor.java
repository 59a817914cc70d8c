/*
 * Edits a Rule's expression and adds a "Configuration" display style that shows a
 * ConfigurationPanel for the rule. The style is offered as an item in the popup's Display menu.
 * EditEvents and save keep the rule's expression in step with the editor.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class RuleEditor extends ExpressionEditor
    implements ActionListener
{
    public static final String code_id = "$Id: RuleEditor.java,v 1.5 2008/11/05 21:57:17 jdoe Exp $";

    public static final String STYLE_CONFIGURATION = "Configuration";

    transient Rule      _rule;

    public RuleEditor(Module module, Rule rule)
    {
        super(module, rule.getExpression());
        _rule = rule;
    }

    protected void setStyle(String style)
    {
        // Ignores a null style and a request for the style already shown; any style other than
        // Configuration goes to the superclass.
        if ( ( style != null ) &&
             (  ( _style == null ) || ( ! _style.equals(style) ) ) ) {
            if ( style.equals(STYLE_CONFIGURATION) ) {
                // Replaces the whole editor content with a scroll pane around the configuration
                // panel, then records it in _style and _comp as the active view.
                removeAll();
                JScrollPane scroll = new JScrollPane();
                add(scroll, BorderLayout.CENTER);
                ConfigurationPanel cp =
                    new ConfigurationPanel(_module, null, _rule);
                SwingUtil.add(scroll, cp);
                cp.addMouseListener(new MyListener());
                _style = style;
                _comp = cp;
                revalidate();
            }
            else {
                super.setStyle(style);
            }
        }
    }

    protected JPopupMenu getMenu()
    {
        JPopupMenu menu = super.getMenu();
        
        JMenu style = SwingUtil.findMenu(menu, "Display");
        if ( style != null ) {
            JMenuItem item = SwingUtil.findItem(style, STYLE_CONFIGURATION);
            // Added only when missing, so calling getMenu repeatedly does not produce duplicate
            // Configuration items.
            if ( item == null ) {
                item = new JMenuItem(STYLE_CONFIGURATION);
                item.addActionListener(this);
                style.add(item);
            }
        }
        else {
            System.out.println("Unable to find Style menu");
        }

        return menu;
    }

    public void actionPerformed(ActionEvent e)
    {
        // An EditEvent carries the edited node, which becomes the rule's expression before the
        // superclass handles the event.
        if ( e instanceof EditEvent ) {
            EditEvent se = (EditEvent)e;
            _rule.setExpression(se.getNode());
        }

        super.actionPerformed(e);
    }

    void save()
        throws ValidationException
    {
        _rule.setExpression(getExpression());
    }

}
