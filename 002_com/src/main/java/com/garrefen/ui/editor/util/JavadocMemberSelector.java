package com.garrefen.ui.editor.util;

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
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

/**
 * A window that lists the public constructors and methods of a Java class, so that a member can
 * be inserted into an expression as an XML &lt;new&gt; or &lt;invoke&gt; element. The member
 * data is read from the class itself. Editors take part through a ClientFacade: the one that last
 * had the focus is active and receives the chosen member.
 */
public class JavadocMemberSelector extends JDialog {

    public static final String code_id = "$Id: JavadocMemberSelector.java,v 1.1 2026/12/17 01:30:00 devuser Exp $";

    /**
     * UIPersistence field holding the classes browsed recently.
     */
    public static final String HISTORY_FIELD = "JavadocMemberSelector.classes";

    /**
     * The one dialog for the whole program; open() rebuilds it only when it is asked for from a
     * different owner window.
     */
    static JavadocMemberSelector _window;
    /**
     * Set by ClientFacade.setActive and read by showClass and insertSelection; while it is null,
     * nothing is inserted and no history is recorded.
     */
    static ClientFacade _activeClient;

    JTextField _className;
    JList _members;
    JLabel _status;
    JavadocClass _class;

    //////////////////////////////////////////////////////////////////////////
    //
    // Window
    //
    //////////////////////////////////////////////////////////////////////////

    JavadocMemberSelector(Window owner) {

        // Modeless, so the user can keep editing while the list stays open.
        super(owner, "Browse Javadoc", ModalityType.MODELESS);
        // Hiding instead of disposing lets open() show the same dialog again with its last class
        // still listed.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        JPanel top = new JPanel(new BorderLayout(5, 0));
        top.add(new JLabel("Class"), BorderLayout.WEST);
        _className = new JTextField(30);
        // Pressing Enter in the field and clicking Show run the same trimmed lookup.
        _className.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showClass(_className.getText().trim());
            }
        });
        top.add(_className, BorderLayout.CENTER);
        JButton show = new JButton("Show");
        show.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showClass(_className.getText().trim());
            }
        });
        top.add(show, BorderLayout.EAST);
        getContentPane().add(top, BorderLayout.NORTH);

        _members = new JList();
        _members.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _members.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click inserts the member under the pointer, because the first click of
                // the pair has already selected it.
                if ( e.getClickCount() == 2 )
                    insertSelection();
            }
        });
        JScrollPane scroll = new JScrollPane(_members);
        scroll.setPreferredSize(new Dimension(550, 350));
        getContentPane().add(scroll, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout());
        _status = new JLabel(" ");
        bottom.add(_status, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton insert = new JButton("Insert");
        insert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertSelection();
            }
        });
        buttons.add(insert);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        buttons.add(close);
        bottom.add(buttons, BorderLayout.EAST);
        getContentPane().add(bottom, BorderLayout.SOUTH);

        // Sizes the dialog to the scroll pane's preferred 550 by 350 plus the top and bottom rows.
        pack();
    }

    /**
     * Shows the members of the named class; a class that can't be read leaves a message.
     */
    void showClass(String name) {

        // Writes the name back to the field so a class opened from a menu is shown there.
        _className.setText(name);
        try {
            _class = JavadocClass.parse(name);
            _members.setListData(_class.getMembers().toArray());
            _status.setText(_class.getMembers().size() + " members");
            // Only names that loaded are recorded in history; failures are not remembered.
            if ( _activeClient != null )
                _activeClient.remember(name);
        }
        catch (JavadocParseException e) {
            // The old class and list are cleared so the error message is not shown beside members
            // of a previous class.
            _class = null;
            _members.setListData(new Object[0]);
            _status.setText(e.getMessage());
        }
    }

    void insertSelection() {

        Object o = _members.getSelectedValue();
        // Does nothing when no row is selected or no client is active.
        if ( o instanceof JavadocClass.Member && _activeClient != null )
            _activeClient._listener.memberSelected((JavadocClass.Member) o);
    }

    static void open(Component c, String className) {

        Window owner = SwingUtil.getOwner(c);
        // A dialog owned by another window is disposed and replaced, so the dialog stays tied to
        // the window it was last opened from.
        if ( _window == null || _window.getOwner() != owner ) {
            if ( _window != null )
                _window.dispose();
            _window = new JavadocMemberSelector(owner);
        }
        // With a null name, the dialog shows whatever class it held before.
        if ( className != null )
            _window.showClass(className);
        // Centred only when it goes from hidden to shown, so a dialog the user has moved stays
        // where it is; toFront raises it every time.
        if ( !_window.isVisible() ) {
            SwingUtil.centerWindow(_window);
            _window.setVisible(true);
        }
        _window.toFront();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Told the member the user chose.
     */
    public interface SelectionListener {
        public void memberSelected(JavadocClass.Member member);
    }

    /**
     * The class data could not be read.
     */
    public static class JavadocParseException extends GarrefenException {

        public JavadocParseException(String msg) {
            super(msg);
        }

        public JavadocParseException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * The public constructors and methods of one class, sorted with the constructors first, then
     * by name.
     */
    public static class JavadocClass {

        String _name;
        List _members = new ArrayList();

        JavadocClass(String name) {
            _name = name;
        }

        public String getName() { return _name; }

        public List getMembers() { return _members; }

        public static JavadocClass parse(String className) throws JavadocParseException {

            // A null or empty name fails before any class is looked up.
            if ( className == null || className.length() == 0 )
                throw new JavadocParseException("No class name");

            Class c;
            try {
                // With initialize false the class is loaded without running its static
                // initialisers; only classes visible to the loader of this dialog can be listed.
                c = Class.forName(className, false, JavadocMemberSelector.class.getClassLoader());
            }
            catch (ClassNotFoundException e) {
                throw new JavadocParseException("Class not found: " + className, e);
            }
            catch (LinkageError e) {
                throw new JavadocParseException("Class can't be read: " + className, e);
            }
            // Classes that are not public are refused with a message, not listed.
            if ( !Modifier.isPublic(c.getModifiers()) )
                throw new JavadocParseException("Class is not public: " + className);

            JavadocClass jc = new JavadocClass(c.getName());
            try {
                // Abstract classes and interfaces get no constructor entries, since new cannot
                // create them.
                if ( !Modifier.isAbstract(c.getModifiers()) && !c.isInterface() ) {
                    Constructor[] cons = c.getConstructors();
                    for ( int i = 0; i < cons.length; i++ )
                        jc._members.add(new Member(jc, Member.CONSTRUCTOR, c.getSimpleName(), true,
                                                   cons[i].getParameterTypes(), null));
                }
                // getMethods returns public methods including inherited ones, those of Object
                // among them.
                Method[] methods = c.getMethods();
                for ( int i = 0; i < methods.length; i++ ) {
                    Method m = methods[i];
                    // Bridge and synthetic methods are skipped, so a generic or covariant override
                    // is listed once, under its declared types.
                    if ( m.isSynthetic() || m.isBridge() )
                        continue;
                    jc._members.add(new Member(jc, Member.METHOD, m.getName(),
                                               Modifier.isStatic(m.getModifiers()),
                                               m.getParameterTypes(), m.getReturnType()));
                }
            }
            catch (LinkageError e) {
                throw new JavadocParseException("Class can't be read: " + className, e);
            }
            catch (SecurityException e) {
                throw new JavadocParseException("Class can't be read: " + className, e);
            }

            // Sorts by kind (constructors, 0, before methods, 1), then name, then the full
            // signature text, e.g. "int indexOf(int)" before "int indexOf(java.lang.String)".
            java.util.Collections.sort(jc._members, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Member m1 = (Member) o1;
                    Member m2 = (Member) o2;
                    if ( m1.getKind() != m2.getKind() )
                        return m1.getKind() - m2.getKind();
                    int byName = m1.getName().compareTo(m2.getName());
                    if ( byName != 0 )
                        return byName;
                    return m1.toString().compareTo(m2.toString());
                }
            });
            return jc;
        }

        /**
         * A constructor or a method.
         */
        public static class Member {

            public static final int CONSTRUCTOR = 0;
            public static final int METHOD = 1;

            JavadocClass _class;
            int _kind;
            String _name;
            boolean _static;
            String[] _parameterTypes;
            String _returnType;

            Member(JavadocClass jc, int kind, String name, boolean isStatic, Class[] params, Class ret) {
                _class = jc;
                _kind = kind;
                _name = name;
                _static = isStatic;
                _parameterTypes = new String[params.length];
                for ( int i = 0; i < params.length; i++ )
                    _parameterTypes[i] = params[i].getTypeName();
                // Null for constructors; toString appends a return type only for methods, so it is
                // never printed for them.
                _returnType = (ret != null) ? ret.getTypeName() : null;
            }

            public JavadocClass getJavadocClass() { return _class; }
            public int getKind() { return _kind; }
            public String getName() { return _name; }
            public boolean isStatic() { return _static; }
            public String[] getParameterTypes() { return _parameterTypes; }
            public String getReturnType() { return _returnType; }

            public String toString() {
                StringBuffer b = new StringBuffer();
                // A static method renders as "static java.lang.String valueOf(int)" and a
                // constructor as "String(java.lang.String)".
                if ( _kind == METHOD ) {
                    if ( _static )
                        b.append("static ");
                    b.append(_returnType).append(" ");
                }
                b.append(_name).append("(");
                for ( int i = 0; i < _parameterTypes.length; i++ ) {
                    if ( i > 0 )
                        b.append(", ");
                    b.append(_parameterTypes[i]);
                }
                b.append(")");
                return b.toString();
            }
        }
    }

    /**
     * What an editor holds: its listener and its place in the menus.
     */
    public static class ClientFacade {

        UIPersistence _persistence;
        SelectionListener _listener;

        public ClientFacade(UIPersistence persistence, SelectionListener listener)
            throws JavadocParseException {

            // A listener is required because insertSelection calls it without checking for null.
            if ( listener == null )
                throw new JavadocParseException("No selection listener");
            _persistence = persistence;
            _listener = listener;
        }

        /**
         * Makes this client the one that receives the chosen members.
         */
        public void setActive() {
            // The active client is static, so activating one deactivates any other; the latest
            // call wins.
            _activeClient = this;
        }

        /**
         * Adds to the menu: the class named by the text selected in the component, the classes
         * browsed recently, and an item that asks for a class name.
         */
        public void addJavadocLinks(final Component c, JMenu menu) {

            List names = new ArrayList();
            if ( c instanceof JTextComponent ) {
                String sel = ((JTextComponent) c).getSelectedText();
                // Only a dotted name qualifies: "java.lang.String" is added, "String" alone is
                // not.
                if ( sel != null && isClassName(sel.trim()) )
                    names.add(sel.trim());
            }
            if ( _persistence != null ) {
                Collection history = _persistence.getFieldHistory(HISTORY_FIELD);
                if ( history != null ) {
                    for ( Iterator it = history.iterator(); it.hasNext(); ) {
                        Object o = it.next();
                        // Duplicates are skipped, so a selected class that is also in the history
                        // appears once, in first place.
                        if ( o != null && !names.contains(o.toString()) )
                            names.add(o.toString());
                    }
                }
            }

            for ( int i = 0; i < names.size(); i++ ) {
                final String name = (String) names.get(i);
                JMenuItem item = new JMenuItem(name);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Activating before open lets showClass record the name in this client's
                        // history and sends a later insert to this client's listener.
                        setActive();
                        open(c, name);
                    }
                });
                menu.add(item);
            }
            // The separator is added only when class items sit above "Class...".
            if ( names.size() > 0 )
                menu.addSeparator();

            JMenuItem item = new JMenuItem("Class...");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setActive();
                    // Cancel gives null and a blank answer is ignored; the input starts as
                    // java.lang.String.
                    String name = JOptionPane.showInputDialog(SwingUtil.getOwner(c), "Class name:",
                                                              "java.lang.String");
                    if ( name != null && name.trim().length() > 0 )
                        open(c, name.trim());
                }
            });
            menu.add(item);
        }

        /**
         * Records the name in the persisted history only when the client was given a
         * UIPersistence.
         */
        void remember(String className) {
            if ( _persistence != null )
                _persistence.addFieldHistory(HISTORY_FIELD, className);
        }

        /**
         * A &lt;new&gt; element for a constructor and an &lt;invoke&gt; element for a method,
         * with one placeholder per argument; an instance method's first child stands for the
         * object it is called on.
         */
        public String formatMemberAsXML(JavadocClass.Member member, int indent) {

            StringBuffer b = new StringBuffer();
            String pad = indent(indent);
            String className = member.getJavadocClass().getName();
            String element;
            if ( member.getKind() == JavadocClass.Member.CONSTRUCTOR ) {
                element = "new";
                b.append(pad).append("<new class='").append(className).append("'>\n");
            }
            else {
                element = "invoke";
                b.append(pad).append("<invoke name='").append(member.getName()).append("'");
                // Static methods name their class in an attribute; instance methods get a <ref>
                // child naming a variable for the object instead.
                if ( member.isStatic() )
                    b.append(" class='").append(className).append("'");
                b.append(">\n");
                if ( !member.isStatic() )
                    b.append(pad).append("  <ref>").append(variableName(className)).append("</ref>\n");
            }
            String[] params = member.getParameterTypes();
            // Each parameter gets one placeholder line, indented two spaces beyond the element.
            for ( int i = 0; i < params.length; i++ )
                b.append(pad).append("  ").append(placeholder(params[i])).append("\n");
            b.append(pad).append("</").append(element).append(">\n");
            return b.toString();
        }

        private static String placeholder(String type) {

            // char and Character are treated as text, like String.
            if ( type.equals("java.lang.String") || type.equals("char") || type.equals("java.lang.Character") )
                return "<s></s>";
            if ( Arrays.asList(new String[] { "int", "long", "short", "byte",
                                              "java.lang.Integer", "java.lang.Long",
                                              "java.lang.Short", "java.lang.Byte" }).contains(type) )
                return "<i>0</i>";
            if ( type.equals("boolean") || type.equals("java.lang.Boolean") )
                return "<Boolean>false</Boolean>";
            // Every other type, including float, double and arrays, gets <null/> with a comment
            // naming the type, e.g. "<null/> <!-- double -->".
            return "<null/> <!-- " + type + " -->";
        }

        private static String variableName(String className) {

            // Drops the package and lower-cases the first letter: "java.util.HashMap" gives
            // "hashMap", a name without dots is used whole, and "java.util.Map$Entry" gives
            // "map$Entry".
            String simple = className.substring(className.lastIndexOf('.') + 1);
            return Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
        }

        private static String indent(int n) {

            StringBuffer b = new StringBuffer();
            for ( int i = 0; i < n; i++ )
                b.append(' ');
            return b.toString();
        }

        private static boolean isClassName(String s) {
            // Needs one or more identifier segments each followed by a dot, then a final
            // identifier: "java.lang.String" matches, "String" and "java.lang." do not.
            return s.matches("([A-Za-z_$][A-Za-z0-9_$]*\\.)+[A-Za-z_$][A-Za-z0-9_$]*");
        }
    }
}
