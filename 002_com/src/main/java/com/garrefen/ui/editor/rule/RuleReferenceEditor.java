/*
 * Edits a reference to a rule by name, plus named arguments whose values are expressions. The
 * panel shows a name field with a Browse button, one row per argument and a New Argument button.
 * Three parallel lists hold each row's name field, value field and Delete button at the same
 * index. commit rebuilds the ExRule's children from those rows. Adding or deleting an argument
 * commits, rebuilds the layout and notifies listeners. Browse picks a rule on a separate thread
 * and applies the choice on the event thread.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExRule;
import com.garrefen.ui.editor.framework.Module;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.HorizontalLayout;
import com.garrefen.ui.editor.util.SmallButton;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class RuleReferenceEditor extends JPanel
    implements BaseEditor, ActionListener
{
    public static final String code_id = "$Id: RuleReferenceEditor.java,v 1.8 2008/11/05 21:57:17 jdoe Exp $";

    transient Module _module;
    transient ExRule     _rule;
    JTextField              _name;
    SmallButton             _browse;
    SmallButton             _newArg;
    /**
     * Parallel lists: index i in names, values and buttons always refers to the same argument row,
     * so removals must happen at the same index in all three.
     */
    List                    _argumentNames;
    List                    _argumentValues;
    List                    _argumentButtons;
    /**
     * Created on the first addActionListener, so it can be null when events are fired.
     */
    List                    _actionListeners;

    public RuleReferenceEditor(Module module, ExRule rule)
    {
        _module = module;
        _rule = rule;
        setLayout(new BorderLayout());
        rebuildLayout();
    }

    private void rebuildLayout()
    {
        // Every widget and the three row lists are recreated from _rule, so any edit not yet
        // committed is lost; callers commit first.
        removeAll();

        FormPanel form = new FormPanel();
        add(form, BorderLayout.CENTER);

        JPanel p = new JPanel();
        p.setLayout(new HorizontalLayout(2));
        _name = new JTextField(40);
        p.add(_name);
        // With no rule the name starts empty and no argument rows are shown.
        if ( _rule != null )
            _name.setText(_rule.getName());
        _browse = new SmallButton("Browse");
        p.add(_browse);
        _browse.addActionListener(this);

        form.add("Rule Name", p);

        _argumentNames = new ArrayList();
        _argumentValues = new ArrayList();
        _argumentButtons = new ArrayList();
        if ( _rule != null ) {
            ExNode[] children = _rule.getChildren();
            if ( children != null ) {
                for ( int i = 0; i < children.length; i++ ) {
                    ExNode arg = children[i];
                    // Only Argument children become rows, and commit rebuilds the children from
                    // those rows alone.
                    if ( arg instanceof ExRule.Argument )
                        addArgument(form, (ExRule.Argument)arg);
                }
            }
        }

        _newArg = new SmallButton("New Argument");
        _newArg.addActionListener(this);
        form.add("", _newArg);

        SwingUtil.packDialog(this);
    }

    private void addArgument(FormPanel form, ExRule.Argument arg)
    {
        JPanel p = new JPanel();
        p.setLayout(new HorizontalLayout(2));
        JTextField name = new JTextField(20);
        _argumentNames.add(name);
        name.setText(arg.getName());
        p.add(name);
        ValueField value = new ValueField(_module, "Rule Argument", 
            arg.getValueExpression(), null);
        value.setColumns(20);
        _argumentValues.add(value);
        p.add(value);
        SmallButton b = new SmallButton("Delete");
        b.addActionListener(this);
        value.add(b);
        _argumentButtons.add(b);
        form.add("", p);
    }

    public void addActionListener(ActionListener l)
    {
        if ( _actionListeners == null )
            _actionListeners = new ArrayList();
        _actionListeners.add(l);
    }
    
    public void removeActionListener(ActionListener l)
    {
        if ( _actionListeners != null )
            _actionListeners.remove(l);
    }

    private void fireActionPerformed()
    {
        // Listeners get an ACTION_PERFORMED event with this panel as source and no command string.
        SwingUtil.fireActionPerformed(_actionListeners, new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if ( src == _browse ) {
            // The selector runs off the event thread; RuleBrowser posts its result back with
            // invokeLater.
            new Thread(new RuleBrowser()).start();
        }
        else if ( src == _newArg ) {
            // Update _rule for arguments then add a new one.
            commit();
            if ( _rule == null )
                _rule = new ExRule();
            _rule.addChild(new ExRule.Argument());
            rebuildLayout();
            fireActionPerformed();
        }
        else {
            // A Delete button's index in _argumentButtons gives its row; for the second row psn is
            // 1, and that entry is removed from all three lists before commit so the argument
            // disappears.
            int psn = _argumentButtons.indexOf(src);
            if ( psn >= 0 ) {
                _argumentNames.remove(psn);
                _argumentValues.remove(psn);
                _argumentButtons.remove(psn);
                commit();
                rebuildLayout();
                fireActionPerformed();
            }
        }
    }

    public void setValue(Object s)
    {
        // Null clears the reference, and an ExRule is used as given; any other object, such as a
        // name from the browser, becomes a new ExRule named by toString() with no arguments.
        if ( s == null ) {
            _rule = null;
        }
        else if ( s instanceof ExRule ) {
            _rule = (ExRule)s;
        }
        else {
            _rule = new ExRule();
            _rule.setName(s.toString());
        }

        rebuildLayout();
    }

    private void filterArguments()
    {
        // Drops rows whose name text and value are both null; i is decremented after a removal so
        // the row that moved into slot i is checked too. Example: rows 0 and 1 both empty, row 0
        // is removed, i goes back to 0 and the old row 1 is checked next.
        for ( int i = 0; i < _argumentNames.size(); i++ ) {
            JTextField name = (JTextField)_argumentNames.get(i);
            ValueField value = (ValueField)_argumentValues.get(i);
            if ( ( SwingUtil.getText(name) == null ) &&
                 ( value.getValue() == null ) ) {
                _argumentNames.remove(i);
                _argumentValues.remove(i);
                if ( i < _argumentButtons.size() )
                    _argumentButtons.remove(i);
                i--;
            }
        }
    }

    public Object getValue()
        throws ValidationException
    {
        // Empty rows are removed before commit so they do not become blank arguments, but the
        // layout is not rebuilt here.
        filterArguments();

        commit();
        return _rule;
    }

    public void commit()
    {
        String name = SwingUtil.getText(_name);
        int nargs = _argumentNames.size();
        // A rule is created only once a name or an argument row exists; with neither, a null rule
        // stays null and getValue returns null.
        if ( ( _rule == null ) && ( ( name != null ) || ( nargs > 0 ) ) )
            _rule = new ExRule();
            
        if ( _rule != null ) {
            _rule.setName(name);
            // The children are cleared and rebuilt one Argument per row in row order, so they
            // always match the current rows.
            _rule.setChildren(null);

            for ( int i = 0; i < nargs; i++ ) {
                JTextField argname = (JTextField)_argumentNames.get(i);
                ValueField argvalue = (ValueField)_argumentValues.get(i);
                ExRule.Argument arg = new ExRule.Argument();
                arg.setName(SwingUtil.getText(argname));
                arg.setValueExpression(argvalue.getExpression());
                _rule.addChild(arg);
            }
        }
    }

    //
    // Inner classes
    //

    private class RuleBrowser
        implements Runnable
    {
        public void run()
        {
            try {
                String title = "Select Rule";
                Window owner = SwingUtil.getOwner(RuleReferenceEditor.this);
                RepositoryTreeSelector sel = 
                    RepositoryTreeSelector.getDialog(owner, title, 
                                                     Lighthouse.AbstractType.RULE, true);
                // Only one rule can be chosen, and the first selected name is used.
                sel.setMultiSelect(false);
                SwingUtil.showWindow(sel);
                List list = sel.getSelectionNames();
                if ( ( list != null ) && ( list.size() > 0 ) ) {
                    final String name = (String)list.get(0);
                    Runnable installer = 
                        new Runnable() {
                            public void run() {
                                setValue(name);
                                fireActionPerformed();
                            }
                        };
                    // setValue rebuilds Swing components, so the update is posted to the event
                    // dispatch thread instead of running on this worker thread.
                    SwingUtilities.invokeLater(installer);
                }
            }
            catch(Throwable t) {
                // Every Throwable from the selector is caught and shown in an error dialog instead
                // of ending the thread unreported.
                SwingUtil.displayError(t);
            }
        }
    }
}
