/*
 * Edits a Rule through a tabbed dialog that works on a copy made by the module's cloneObject. The
 * Main tab holds the name, description, comments and argument table. A Repository tab appears only
 * for rules with no library, and an XML tab sees the same rule through getXmlObject and
 * setXmlObject. commit writes back in a fixed order: the XML tab first, then the Main fields, then
 * the repository subtype. When the XML tab hands back a replacement rule, the whole layout is
 * rebuilt around it and the chosen tab is kept.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.object.Library;
import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.EditorDialog;
import com.garrefen.ui.editor.lighthouse.RepositoryPanel;
import com.garrefen.ui.editor.util.FormPanel;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class RuleDialog extends EditorDialog
    implements XmlObjectTab.Source
{
    public static final String code_id = "$Id: RuleDialog.java,v 1.7 2008/11/05 21:57:17 jdoe Exp $";

    /**
     * A list of subtypes.
     */
    private static String[] SUBTYPES =
    {
        "SUBTYPE_ACCOUNT_CORRELATION_RULE",
        "SUBTYPE_ACCOUNT_CONFIRMATION_RULE",
        "REVIEW_REQUIRED_RULE",
        "ATTESTORS_RULE",
        "AttestorEscalationRule",
        "USER_SCOPE_RULE"

    };

    /**
     * The working copy being edited; setXmlObject swaps in a new instance, and getNewObject
     * returns whichever instance is current.
     */
    transient Rule              _rule;
    JTabbedPane                 _tabs;
    JTextField                  _name;
    JTextField                  _description;
    /**
     * Stays null while the expression editor is switched off below, so commit leaves the rule's
     * expression as the XML tab set it.
     */
    ValueEditor                 _script;
    ArgumentTable               _arguments;
    JTextArea                   _comments;
    /**
     * Null for rules that belong to a library, since rebuild then skips the Repository tab; commit
     * checks for this.
     */
    RepoPanel                   _repo;
    XmlObjectTab                _xml;

    public RuleDialog(JFrame owner, RuleModule module, Object obj)
    {
        super(owner, module, obj);
        init(module, obj);
    }

    public RuleDialog(JDialog owner, RuleModule module, Object obj)
    {
        super(owner, module, obj);
        init(module, obj);
    }

    private void init(RuleModule module, Object obj)
    {
        // All edits go to this copy, and getNewObject returns it rather than the object passed in.
        _rule = (Rule)module.cloneObject(obj);
        rebuild();
    }

    private void rebuild()
    {
        setTitle("Rule: " + _rule.getName());

        JPanel root = getMainPanel();
        // rebuild may run again from setXmlObject, so the old widgets are cleared and every field
        // reference is replaced with a new component bound to the current _rule.
        root.removeAll();
        root.setLayout(new BorderLayout());
    
        _tabs = new JTabbedPane();
        root.add(_tabs, BorderLayout.CENTER);

        Box main = new Box(BoxLayout.Y_AXIS);
        _tabs.add(main, "Main");

        FormPanel form = new FormPanel(true);
        main.add(form);

        _name = new JTextField(30);
        _name.setText(_rule.getName());
        form.add("Name", _name);

        _description = new JTextField(40);
        _description.setText(_rule.getDescription());
        form.add("Description", _description);

        _comments = new JTextArea(5, 40);
        _comments.setText(_rule.getComments());
        form.add("Comments", _comments);

        _arguments = new ArgumentTable(getModule(), _rule);
        main.add(_arguments);
        
        // The expression editor is disabled; the expression is edited
        // through the XML tab instead.
        boolean includeRuleTab = false;
        if ( includeRuleTab )
        {
            _script = new ValueEditor(getModule(), _rule.getExpression(), null, 2, null);
            SwingUtil.requestFocus(this, _name);
        }

        // Only rules that are not part of a library get a repository tab.
        if ( _rule.getLibrary() == null )
        {
            // RepoPanel.commit writes the subtype to the outer _rule, not to the object passed
            // here, so a later setXmlObject does not leave it on a stale rule.
            _repo = new RepoPanel(_rule);
            _tabs.add("Repository", _repo);
        }

        // Passing this as the Source lets the XML tab read the rule and replace it via
        // setXmlObject.
        _xml = new XmlObjectTab(getModule().getEnvironment(), this, true);
        _xml.setTopLevelRule(true);
        _tabs.add(_xml, "XML");
        
        pack();
    }

    public Object getNewObject()
    {
        return _rule;
    }

    public void commit()
        throws ValidationException
    {
        // Runs before the setters below, so for name, description, comments and arguments the Main
        // tab values overwrite anything the XML tab wrote.
        _xml.commit();

        _rule.setName(SwingUtil.getText(_name));
        _rule.setDescription(SwingUtil.getText(_description));
        _rule.setComments(SwingUtil.getText(_comments));
        _rule.setArguments(_arguments.getArguments());

        if(_script != null) {
        	_rule.setExpression(_script.getExpression());
        }

        if ( _repo != null )
            _repo.commit();
    }

    //
    // XmlObjectTab.Source implementation
    //

    public Object getXmlObject()
    {
        return _rule;
    }

    public void setXmlObject(Object o)
    {
        // The library link is read from the old rule and put on the replacement, so a null input
        // becomes a blank Rule that still has the same library, and rebuild keeps or omits the
        // Repository tab as before.
        Library lib = _rule.getLibrary();
        if ( o == null)
            _rule = new Rule();
        else
            _rule = (Rule)o;

        _rule.setLibrary(lib);

        // rebuild creates a new JTabbedPane, so the index is saved first and set again; the tab
        // count stays the same because the library is carried over.
        int tab = _tabs.getSelectedIndex();
        rebuild();
        _tabs.setSelectedIndex(tab);
    }

    //
    // Inner classes
    //

    /**
     * Specialized RepositoryPanel for rules that allows the user to set
     * the rules subtype.
     */
    public class RepoPanel extends RepositoryPanel
    {
        Selector    _type;

        public RepoPanel(Rule obj)
        {
            super(obj);
        }

        public void addSubtypeField(FormPanel form)
        {
            Rule rule = (Rule)getObject();
            String current = rule.getSubtype();
            // Arrays.asList is fixed-size, so it is copied into an ArrayList before add; for a
            // current subtype such as "X" that is not listed, the selector gets seven entries.
            List types = new ArrayList(Arrays.asList(SUBTYPES));
            if ( ( current != null ) && ( ! types.contains(current) ) )
                types.add(current);
            _type = new Selector(types, current, "None");
            _type.setEditable(true);
            form.add("Subtype", _type);
        }

        public void commit()
            throws ValidationException
        {
            super.commit();
            // The field is editable, so typed text is trimmed and an all-blank entry such as "  "
            // becomes null, which clears the subtype.
            String sub = _type.getSelection();
            if ( sub != null ) {
                sub = sub.trim();
                if ( sub.length() == 0 )
                    sub = null;
            }
            _rule.setSubtype(sub);
        }
    }       
}
