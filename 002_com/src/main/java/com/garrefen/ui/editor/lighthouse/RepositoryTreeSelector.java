/*
 * Builds a modal picker over one repository connection: the factories settle the type list and
 * obtain the connection, and the constructor fills a tree with one TypeNode per type, whose
 * ObjectNode and MemberNode children are read lazily. Each selection change recomputes
 * collectReferences to enable OK, and ok() stores that same list in _references and clears
 * _canceled before disposing, so the getSelection accessors read only what OK captured. The
 * _includeMembers flag is read in three places: the constructor, ObjectNode when deciding which
 * objects hold members, and collectReferences when dropping library nodes themselves. Each loader
 * hands back either a List or the Throwable it caught, and each installer shows the latter as an
 * error.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.Configuration;
import com.garrefen.object.Library;
import com.garrefen.object.Resource;
import com.garrefen.object.Rule;
import com.garrefen.ui.editor.util.LazyTree;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A modal dialog that picks objects from the repository of the editor connection. Objects are
 * grouped under their Lighthouse.AbstractType and each group is read when it is first opened.
 * Resources open to their account attributes. When members are included, rule pickers also show
 * the libraries with the rules they hold, which are chosen as "library:rule".
 * <p>
 * After the dialog closes the getSelection methods return what was chosen, or null when it was
 * canceled or nothing was chosen.
 */
public class RepositoryTreeSelector extends JDialog {

    public static final String code_id = "$Id: RepositoryTreeSelector.java,v 1.1 2026/12/17 01:30:00 devuser Exp $";

    /**
     * The types shown when no type is asked for: those the editor opens.
     */
    static final Lighthouse.AbstractType[] EDITABLE_TYPES = {
        Lighthouse.AbstractType.WORKFLOW_PROCESS,
        Lighthouse.AbstractType.WORKFLOW_SUBPROCESS,
        Lighthouse.AbstractType.FORM,
        Lighthouse.AbstractType.RULE,
        Lighthouse.AbstractType.EMAIL_TEMPLATE,
        Lighthouse.AbstractType.LIBRARY,
        Lighthouse.AbstractType.GENERIC_OBJECT,
        Lighthouse.AbstractType.CONFIGURATION,
        Lighthouse.AbstractType.METAVIEW,
    };

    /**
     * Read by both loadData methods through the enclosing instance, so every lazy read goes to
     * this one connection.
     */
    transient Lighthouse _connection;
    /**
     * When set, libraries become member containers and are left out of the result themselves, so
     * only the rules under them can be chosen.
     */
    boolean _includeMembers;
    JTree _tree;
    DefaultTreeModel _model;
    JButton _ok;
    /**
     * Starts true, so Cancel, the window close control, or OK with nothing collected all leave the
     * dialog canceled; only ok() with a non-empty list clears it.
     */
    boolean _canceled = true;

    /**
     * The chosen references, captured when OK is pressed.
     */
    List _references;

    //////////////////////////////////////////////////////////////////////////
    //
    // Factories
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * @param type The type to pick from, null for every type the editor opens.
     * @param includeMembers Also offer the rules held in libraries.
     */
    public static RepositoryTreeSelector getDialog(Window owner, String title,
                                                   Lighthouse.AbstractType type,
                                                   boolean includeMembers)
        throws GarrefenException {

        // A single type becomes a one-element array; null stays null so the array overload
        // substitutes EDITABLE_TYPES.
        Lighthouse.AbstractType[] types = (type != null) ? new Lighthouse.AbstractType[] { type } : null;
        return getDialog(owner, title, types, includeMembers);
    }

    public static RepositoryTreeSelector getDialog(Window owner, String title,
                                                   Lighthouse.AbstractType[] types,
                                                   boolean includeMembers)
        throws GarrefenException {

        // An empty array is treated like null, so a caller that asks for no types still gets the
        // editable set.
        if ( types == null || types.length == 0 )
            types = EDITABLE_TYPES;

        // Logs in on first use.
        Lighthouse con = Lighthouse.getConnection(LoginInfo.ConnectionType.EDITOR, owner);
        // A null connection becomes an exception, so no dialog is built without a source to read
        // from.
        if ( con == null )
            throw new GarrefenException("Not connected to the repository.");

        return getDialogForConnection(owner, title, con, types, includeMembers);
    }

    /**
     * A selector over the given connection, for a caller that holds its own (the debugger).
     */
    public static RepositoryTreeSelector getDialogForConnection(Window owner, String title,
                                                                Lighthouse con,
                                                                Lighthouse.AbstractType[] types,
                                                                boolean includeMembers) {

        // The default is repeated here because this factory is public and can be called directly
        // with null or empty types.
        if ( types == null || types.length == 0 )
            types = EDITABLE_TYPES;
        return new RepositoryTreeSelector(owner, title, con, types, includeMembers);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////////

    RepositoryTreeSelector(Window owner, String title, Lighthouse con,
                           Lighthouse.AbstractType[] types, boolean includeMembers) {

        // Application modality blocks the application's other windows while the picker is open;
        // DISPOSE_ON_CLOSE makes closing the window behave like Cancel.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        _connection = con;
        _includeMembers = includeMembers;

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Repository");
        // One group per requested type, in the order given; for example types {RULE} with
        // includeMembers true yields a Rules group followed by a Libraries group.
        for ( int i = 0; i < types.length; i++ )
            root.add(new TypeNode(types[i]));
        // Rule pickers that take library members also list the libraries.
        if ( includeMembers && types.length == 1 && types[0] == Lighthouse.AbstractType.RULE )
            root.add(new TypeNode(Lighthouse.AbstractType.LIBRARY));

        // With asksAllowsChildren set, the model decides leafness from getAllowsChildren, which
        // each node constructor fixes, rather than from the child count, so a group that has not
        // been read still shows as expandable.
        _model = new DefaultTreeModel(root, true);
        _tree = new JTree(_model);
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        _tree.setCellRenderer(new Renderer());
        // The nodes supply isLoaded, getWaitMessage, loadData and installData for this lazy
        // support.
        LazyTree.addLazyTreeSupport(_tree);

        _tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // OK is enabled only when the selection yields at least one reference, so
                // selecting only type groups, or library nodes in a member picker, keeps it
                // disabled.
                _ok.setEnabled(collectReferences().size() > 0);
            }
        });
        _tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Double-click confirms only when OK is already enabled and the clicked node
                // reports itself a leaf through its own isLeaf, so double-clicking a group or a
                // resource does not close the dialog; clicks outside any row give a null path.
                if ( e.getClickCount() == 2 && _ok.isEnabled() ) {
                    TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
                    if ( path != null && ((DefaultMutableTreeNode) path.getLastPathComponent()).isLeaf() )
                        ok();
                }
            }
        });
        // Multiple selection is the default; a caller can call setMultiSelect(false) before
        // showing the dialog.
        setMultiSelect(true);

        // A single type opens once the dialog shows.
        if ( types.length == 1 ) {
            // Because the root is hidden, the single group is row 0, so expanding row 0 opens it
            // and triggers its first read.
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    _tree.expandRow(0);
                }
            });
        }

        JScrollPane scroll = new JScrollPane(_tree);
        scroll.setPreferredSize(new Dimension(350, 400));
        getContentPane().add(scroll, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        _ok = new JButton("OK");
        // Stays disabled until the selection listener finds a reference.
        _ok.setEnabled(false);
        _ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        buttons.add(_ok);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only disposes, leaving _references null and _canceled true, so every
                // getSelection method returns null.
                dispose();
            }
        });
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter triggers OK as the dialog's default button.
        getRootPane().setDefaultButton(_ok);

        pack();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////

    public void setMultiSelect(boolean b) {

        // Discontiguous selection allows any mix of rows, for example objects from different type
        // groups.
        _tree.getSelectionModel().setSelectionMode(b ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                                                     : TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    public boolean isCanceled() { return _canceled; }

    /**
     * The chosen objects as ObjectSources of repository objects; a library member gives its
     * library.
     */
    public List getSelections() {

        // Entries are deduplicated by type and name, keeping the order of first occurrence, so
        // several members taken from one object yield a single ObjectSource; null is returned when
        // OK did not capture anything.
        List list = null;
        if ( _references != null ) {
            list = new ArrayList();
            List seen = new ArrayList();
            for ( int i = 0; i < _references.size(); i++ ) {
                Lighthouse.Reference ref = (Lighthouse.Reference) _references.get(i);
                String key = ref.getType() + ":" + ref.getName();
                if ( !seen.contains(key) ) {
                    seen.add(key);
                    list.add(new ObjectSource(ref));
                }
            }
        }
        return list;
    }

    /**
     * The chosen names; a library member is named "library:member".
     */
    public List getSelectionNames() {

        // Duplicates and order are kept; for example a library Utils with a selected rule check
        // gives "Utils:check", while a plain object gives just its name.
        List list = null;
        if ( _references != null ) {
            list = new ArrayList();
            for ( int i = 0; i < _references.size(); i++ ) {
                Lighthouse.Reference ref = (Lighthouse.Reference) _references.get(i);
                String name = ref.getName();
                if ( ref.getMemberName() != null )
                    name = name + ":" + ref.getMemberName();
                list.add(name);
            }
        }
        return list;
    }

    /**
     * The chosen Lighthouse.References; a member keeps its name in getMemberName.
     */
    public List getSelectionReferences() {
        // Returns a fresh list so callers cannot change the stored selection, though the Reference
        // objects themselves are shared.
        return (_references != null) ? new ArrayList(_references) : null;
    }

    private void ok() {

        // Recomputes from the current selection; an empty result still closes the dialog but
        // leaves it canceled with null selections.
        List refs = collectReferences();
        if ( refs.size() > 0 ) {
            _references = refs;
            _canceled = false;
        }
        dispose();
    }

    /**
     * Objects and members among the selected tree nodes; type nodes are skipped, and so are
     * libraries in a rule picker, where only their rules count.
     */
    List collectReferences() {

        List refs = new ArrayList();
        // JTree returns null rather than an empty array when nothing is selected, hence the check.
        TreePath[] paths = _tree.getSelectionPaths();
        if ( paths != null ) {
            for ( int i = 0; i < paths.length; i++ ) {
                Object node = paths[i].getLastPathComponent();
                if ( node instanceof MemberNode ) {
                    refs.add(((MemberNode) node).getReference());
                }
                else if ( node instanceof ObjectNode ) {
                    ObjectNode on = (ObjectNode) node;
                    // With _includeMembers a library node itself is skipped even when LIBRARY was
                    // one of the requested types, so only the MemberNode rules beneath it are
                    // returned.
                    if ( !(_includeMembers && on.getReference().getAbstractType() == Lighthouse.AbstractType.LIBRARY) )
                        refs.add(on.getReference());
                }
            }
        }
        return refs;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Tree nodes
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * A group of objects of one type, read on first expansion.
     */
    class TypeNode extends DefaultMutableTreeNode implements LazyTree.Node {

        Lighthouse.AbstractType _type;
        /**
         * Set by installData on success and on failure alike, so isLoaded reports true after a
         * failed read too.
         */
        boolean _loaded;

        TypeNode(Lighthouse.AbstractType type) {
            super(type.getPluralDisplayName(), true);
            _type = type;
        }

        /**
         * A type group is a branch even when the type has no objects.
         */
        public boolean isLeaf() { return false; }
        public boolean isLoaded() { return _loaded; }
        public String getWaitMessage() { return "Reading " + _type.getPluralDisplayName() + "..."; }

        public Object loadData() {
            try {
                // Failures are returned rather than thrown so installData can report them;
                // Collections.sort needs mutually comparable elements, and a ClassCastException
                // from it is caught and returned like any other failure.
                List refs = _connection.getObjects(_type);
                if ( refs != null )
                    Collections.sort(refs);
                return refs;
            }
            catch (Throwable t) {
                return t;
            }
        }

        public void installData(Object data) {

            _loaded = true;
            // Clearing first makes a repeated install replace the children instead of appending to
            // them.
            removeAllChildren();
            // A Throwable shows an error and leaves the group empty; a null result adds no
            // children either.
            if ( data instanceof Throwable )
                SwingUtil.displayError(RepositoryTreeSelector.this, (Throwable) data);
            else if ( data instanceof List ) {
                List refs = (List) data;
                for ( int i = 0; i < refs.size(); i++ )
                    add(new ObjectNode((Lighthouse.Reference) refs.get(i)));
            }
            // Tells the model that this node's children were replaced so the tree redraws the
            // group.
            _model.nodeStructureChanged(this);
        }
    }

    /**
     * One repository object. Resources, and libraries in a rule picker, open to their members.
     */
    class ObjectNode extends DefaultMutableTreeNode implements LazyTree.Node {

        Lighthouse.Reference _ref;
        boolean _loaded;

        ObjectNode(Lighthouse.Reference ref) {
            super(ref.getName(), true);
            _ref = ref;
            // Objects without members start as loaded, so only resources and, in a member picker,
            // libraries are ever read.
            _loaded = !isMemberContainer();
        }

        Lighthouse.Reference getReference() { return _ref; }

        /**
         * Resources hold members regardless of the flag; libraries do so only when _includeMembers
         * is set.
         */
        boolean isMemberContainer() {
            Lighthouse.AbstractType type = _ref.getAbstractType();
            return (type == Lighthouse.AbstractType.RESOURCE)
                || (_includeMembers && type == Lighthouse.AbstractType.LIBRARY);
        }

        /**
         * Overrides leafness for direct callers such as the double-click handler; the model itself
         * goes by getAllowsChildren.
         */
        public boolean isLeaf() { return !isMemberContainer(); }
        public boolean isLoaded() { return _loaded; }
        public String getWaitMessage() { return "Reading " + _ref.getName() + "..."; }

        public Object loadData() {

            List names = new ArrayList();
            try {
                // Fetches by id when the reference has one, otherwise by name; a resource yields
                // its account attribute names and a configuration whose extension is a Library
                // yields the names of its Rule items, skipping items of other kinds.
                Object obj = _connection.get(_ref.getType(), _ref.getId() != null ? _ref.getId() : _ref.getName());
                if ( obj instanceof Resource ) {
                    AccountAttributeType[] attrs = ((Resource) obj).getAccountAttributeTypes();
                    if ( attrs != null ) {
                        for ( int i = 0; i < attrs.length; i++ )
                            names.add(attrs[i].getName());
                    }
                }
                else if ( obj instanceof Configuration
                          && ((Configuration) obj).getExtension() instanceof Library ) {
                    List items = ((Library) ((Configuration) obj).getExtension()).getItems();
                    if ( items != null ) {
                        for ( int i = 0; i < items.size(); i++ ) {
                            Object item = items.get(i);
                            if ( item instanceof Rule )
                                names.add(((Rule) item).getName());
                        }
                    }
                }
            }
            catch (Throwable t) {
                return t;
            }
            // An object of neither kind yields an empty list, so the node opens with no children.
            return names;
        }

        public void installData(Object data) {

            _loaded = true;
            removeAllChildren();
            if ( data instanceof Throwable )
                SwingUtil.displayError(RepositoryTreeSelector.this, (Throwable) data);
            else if ( data instanceof List ) {
                List names = (List) data;
                for ( int i = 0; i < names.size(); i++ ) {
                    // Each member gets its own new reference built from the parent's, so setting
                    // the member name leaves the object's own reference without one.
                    Lighthouse.Reference ref = new Lighthouse.Reference(_ref);
                    ref.setMemberName((String) names.get(i));
                    add(new MemberNode(ref));
                }
            }
            _model.nodeStructureChanged(this);
        }
    }

    /**
     * A member of an object: a resource attribute or a rule in a library.
     */
    class MemberNode extends DefaultMutableTreeNode {

        Lighthouse.Reference _ref;

        MemberNode(Lighthouse.Reference ref) {
            // allowsChildren false makes each member a leaf in the model, labelled with its member
            // name.
            super(ref.getMemberName(), false);
            _ref = ref;
        }

        Lighthouse.Reference getReference() { return _ref; }
    }

    class Renderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                      boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {

            // The superclass first sets text, colors and the default icon; type nodes, and object
            // nodes with a known abstract type, then get that type's icon when it is not null,
            // while members keep the default leaf icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Icon icon = null;
            if ( value instanceof TypeNode )
                icon = ((TypeNode) value)._type.getIcon();
            else if ( value instanceof ObjectNode && ((ObjectNode) value)._ref.getAbstractType() != null )
                icon = ((ObjectNode) value)._ref.getAbstractType().getIcon();
            if ( icon != null )
                setIcon(icon);
            return this;
        }
    }
}
