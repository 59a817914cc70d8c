/*
 * Shows XML text in a SourceEditor, turns it back into an object or expression on demand, and
 * offers right-click menus that insert generated XML. setObject serializes the given value into
 * the editor and records the resulting text as both the original and the last valid snapshot.
 * getValidObject, getValidExpression and buttonValidate reparse only when the text differs from
 * that snapshot. Parsing and the background validator both wrap the user's text in a fixed header
 * and an expression root, then shift reported line numbers back to the user's text. Menu commands
 * either expand a template, format a Javadoc member, or browse the repository for a rule on a
 * separate thread and insert a call to it on the event thread.
 */
package com.garrefen.ui.editor.rule;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExValueNode;
import com.garrefen.object.Library;
import com.garrefen.object.Rule;
import com.garrefen.ui.editor.framework.Environment;
import com.garrefen.ui.editor.framework.FrameworkUtil;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.lighthouse.RepositoryTreeSelector;
import com.garrefen.ui.editor.util.JavadocMemberSelector;
import com.garrefen.ui.editor.util.SourceEditor;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.ui.editor.util.ValidationException;
import com.garrefen.ui.editor.util.XmlTemplateRegistry;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlParseException;
import com.garrefen.util.XmlUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides a text editor, suitable for raw XML.
 */
public class XmlEditor extends JPanel implements BaseEditor {

    private static final long serialVersionUID = -1673580191426125558L;

    public static final String code_id = "$Id: XmlEditor.java,v 1.15 2008/11/05 21:57:17 devuser Exp $";

    /**
     * Holds the parsed expression; setObject and parse keep at most one of _expression and _object
     * non-null, and a failed parse leaves both as they were.
     */
    transient ExNode _expression;

    /**
     * Set only by setObject for values that are not an ExNode; any successful parse clears it, so
     * edited text always comes back as an expression.
     */
    Object _object;

    /**
     * Text last accepted as matching _expression or _object; while getText() equals it, the
     * getters skip reparsing.
     */
    String _valid;

    /**
     * Trimmed text from the last setObject call; isChanged compares against it, and parse never
     * updates it.
     */
    String _original;

    String _title;

    private transient SourceEditor _sourceEditor;

    JButton _validate;

    JPanel _buttons;

    List _actionListeners;

    private JPopupMenu _baseMenu;

    boolean _editable;

    private transient Environment _environment;

    private transient com.garrefen.ui.editor.util.Menus _menus;
    
    private transient XmlValidator _validator;
    
    private transient JavadocMemberSelector.ClientFacade _javadocClient;

    private static final class XmlValidator implements SourceEditor.Validator, Serializable {
        private static final long serialVersionUID = 9180453077917642604L;
        
        /**
         * When true, a <Rule> element directly under the wrapping expression root is accepted
         * instead of warned about.
         */
        private boolean _topLevelRule;
        
        public void setTopLevelRule(boolean topLevelRule) {
            _topLevelRule = topLevelRule;
        }
        
        /**
         * Runs a SAX parse of the wrapped text and appends a Problem for each parser warning,
         * error and fatal error, plus a custom warning for misplaced <Rule> elements.
         */
        private void validateHelper(String xml, final List problems) {
            DefaultHandler handler = new DefaultHandler() {
                private Locator _locator;

                private List _elementStack = new ArrayList(10);

                // Builds the exception from the current locator so the custom warning carries the
                // position of the element being started.
                private void warning(final String msg) {
                    warning(new SAXParseException(msg, _locator));
                }

                public void error(final SAXParseException exception) {
                    problems.add(new SourceEditor.Problem(SourceEditor.Problem.Level.ERROR, exception.getLineNumber() - 4, exception.getMessage()));
                }

                public void fatalError(final SAXParseException exception) throws SAXParseException {
                    problems.add(new SourceEditor.Problem(SourceEditor.Problem.Level.FATAL, exception.getLineNumber() - 4, exception.getMessage()));
                    // Rethrowing stops the parse at the first fatal error, so no later problems
                    // are collected.
                    throw exception;
                }

                public void warning(final SAXParseException exception) {
                    problems.add(new SourceEditor.Problem(SourceEditor.Problem.Level.WARNING, exception.getLineNumber() - 4, exception.getMessage()));
                }

                public void setDocumentLocator(final Locator locator) {
                    _locator = locator;
                }

                public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
                    // Warns when a <Rule> is not a direct child of <Library> and is either nested
                    // below the root or seen while the editor is not a top-level rule. Example:
                    // with _topLevelRule true, the stack [expression] has size 1 and there is no
                    // warning; inside <rule> the stack is [expression, rule], size 2 with parent
                    // rule, so it warns; inside <Library> it does not.
                    if (localName.equals("Rule")) {
                        String parent = null;
                        if (_elementStack.size() > 0) {
                            parent = (String) _elementStack.get(_elementStack.size() - 1);
                        }
                        if (((_elementStack.size() > 1) || !_topLevelRule) && !parent.equals("Library")) {
                            warning("The <Rule> element defines a rule. Use <rule> to call a rule.");
                        }
                    }
                    // Pushed after the check so the parent looked up above is the enclosing
                    // element; endElement pops it again.
                    _elementStack.add(localName);
                }

                public void endElement(final String uri, final String localName, final String qName) {
                    if (_elementStack.size() > 0) {
                        _elementStack.remove(_elementStack.size() - 1);
                    }
                }
            };
            try {
                // The same handler is passed twice, taking both the parse callbacks and the
                // problem reports into the shared list.
                XmlUtil.saxParseString(wrapExNode(xml), handler, handler);
            } catch (XmlParseException e) {
                // Let's assume this is already reported in the problems list.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Re-checks the raw text, replaces the problem markers and optionally moves the selection
         * to the first error; empty or whitespace-only text just clears the markers.
         */
        public void validate(final SourceEditor editor, final boolean selectErrorLine) {
            final String text = editor.getRawText();
            if ((text != null) && (text.trim().length() > 0)) {
                final List problems = new ArrayList();
                validateHelper(text, problems);
                editor.clearProblemIndicators();
                int firstErrorLine = -1;
                for (final Iterator it = problems.iterator(); it.hasNext(); ) {
                    final SourceEditor.Problem problem = (SourceEditor.Problem) it.next();
                    SourceEditor.Problem previousProblemOnLine = null;

                    // Handle overlapping problem lines.  Give precedence to higher levels.
                    final SourceEditor.Ornament previousOrnament = editor.getOrnament(problem.getLine());
                    if (previousOrnament instanceof SourceEditor.Problem) {
                        previousProblemOnLine = (SourceEditor.Problem) previousOrnament;
                    }
                    if (problem.getLevel().equals(SourceEditor.Problem.Level.WARNING)) {
                        if (previousProblemOnLine == null) {
                            editor.addOrnament(problem);
                        }
                    } else {
                        if ((previousProblemOnLine == null) || previousProblemOnLine.getLevel().equals(SourceEditor.Problem.Level.WARNING)) {
                            editor.addOrnament(problem);
                        }
                        // Records the first error in report order, not the lowest line number, as
                        // the line to select.
                        if (firstErrorLine == -1) {
                            firstErrorLine = problem.getLine();
                        }
                    }
                }
                if (selectErrorLine && (firstErrorLine != -1)) {
                    editor.selectLine(firstErrorLine);
                }
            } else {
                editor.clearProblemIndicators();
            }
        }
    }

    public XmlEditor(final Environment env) {
        // Editable by default.
        this(env, true);
    }

    public XmlEditor(final Environment env, final boolean editable) {
        _environment = env;
        setLayout(new BorderLayout());
        _sourceEditor = new com.garrefen.ui.editor.util.SourceEditor(2, editable);
        _validator = new XmlValidator();
        _sourceEditor.setValidator(_validator);
        add(_sourceEditor.getComponent(), BorderLayout.CENTER);
        _buttons = new JPanel();
        _buttons.setLayout(new FlowLayout());
        _validate = new JButton("Validate");
        _validate.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                buttonValidate();
            }
        });
        _buttons.add(_validate);
        add(_buttons, BorderLayout.SOUTH);
        _editable = editable;
        // Goes through the overridden addMouseListener, which forwards to _sourceEditor, so this
        // call must stay after the source editor is created.
        addMouseListener(new MyMouseListener());
        try {
            // If the Javadoc data cannot be parsed, _javadocClient stays null and both the focus
            // listener and the context menu skip Javadoc features.
            _javadocClient = new JavadocMemberSelector.ClientFacade(_environment.getUIPersistence(), new JavadocMemberSelector.SelectionListener() {
                public void memberSelected(final JavadocMemberSelector.JavadocClass.Member member) {
                    doMemberSelected(member);
                }
            });
        } catch (final JavadocMemberSelector.JavadocParseException e) {
            e.printStackTrace();
        }
        _sourceEditor.addFocusListener(new FocusAdapter() {
            public void focusGained(final FocusEvent e) {
                if (_javadocClient != null) {
                    _javadocClient.setActive();
                }
            }
        });
        try {
            // On failure _menus stays null and the New submenu gets no template items.
            _menus = new com.garrefen.ui.editor.util.Menus(Diagram.class, "DiagramMenus.xml", "XML");
            _menus.setActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    final com.garrefen.ui.editor.util.Menus.Item item = (com.garrefen.ui.editor.util.Menus.Item) event.getSource();
                    doMenuItem(item);
                }
            });
            // Menu tooltips are drawn from the XML template registry and the rule registry
            // together.
            _menus.setTipSource(new com.garrefen.ui.editor.util.Menus.CompositeTipSource(new XmlTemplateRegistryTipSource(), RuleRegistry.getRegistry()));
        } catch (final com.garrefen.util.GarrefenException e) {
            System.out.println("ERROR: Unable to read menu resource file");
            System.out.println(e.toString());
        }
    }

    public boolean isEditable() {
        return _editable;
    }
    
    public void setTopLevelRule(boolean topLevelRule) {
        // Forwarded to the validator; it affects only the <Rule> placement warning.
        _validator.setTopLevelRule(topLevelRule);
    }

    public void setBaseMenu(final JPopupMenu menu) {
        _baseMenu = menu;
    }

    /**
     * Builds a new popup on each call: a New submenu holding the "New" items from the menu
     * resource, a Browse Javadoc submenu nested inside New, then the base menu's entries appended.
     */
    private JPopupMenu getMenu() {
        final JPopupMenu myMenu = new JPopupMenu();
        final JMenu expressionMenu = new JMenu("New");
        myMenu.add(expressionMenu);
        if (_menus != null) {
            final JMenuItem[] items = _menus.buildMenuItems("New");
            for (int i = 0; i < items.length; i++) {
                expressionMenu.add(items[i]);
            }
        }

        if (_javadocClient != null) {
            final JMenu javadocMenu = new JMenu("Browse Javadoc");
            expressionMenu.add(javadocMenu);
            _javadocClient.addJavadocLinks(_sourceEditor.getComponent(), javadocMenu);
        }

        if (_baseMenu != null) {
            SwingUtil.appendMenu(myMenu, _baseMenu);
        }
        return myMenu;
    }

    private static class XmlTemplateRegistryTipSource implements com.garrefen.ui.editor.util.Menus.TipSource {
        public String getTip(final com.garrefen.ui.editor.util.Menus.ItemDef def) {
            final XmlTemplateRegistry.XmlTemplate template = XmlTemplateRegistry.getInstance().findXPressTemplate(def);
            // Items without a matching template get no tip.
            if (template == null) {
                return null;
            } else {
                return template.getTip();
            }
        }
    }

    private class RuleBrowser extends Thread {
        /**
         * Runs off the event thread while the selection dialog and the repository fetch happen;
         * the chosen rule is handed back through invokeLater because Swing components are to be
         * changed on the event thread.
         */
        public void run() {
            try {
                final String title = "Select Rule";
                final Window owner = SwingUtil.getOwner(XmlEditor.this);
                final RepositoryTreeSelector sel = RepositoryTreeSelector.getDialog(owner, title, Lighthouse.AbstractType.RULE, true);
                sel.setMultiSelect(false);
                SwingUtil.showWindow(sel);
                final List list = sel.getSelectionReferences();
                if (list != null && list.size() > 0) {
                    final Lighthouse.Reference ref = (Lighthouse.Reference) list.get(0);
                    final ObjectSource src = new ObjectSource(ref);
                    final Object object = src.fetch();

                    final String memberName = ref.getMemberName();
                    String ruleName = null;
                    Rule rule = null;
                    // A directly stored rule is called by its reference name; a library member is
                    // addressed as name:member, so library Lib with member check gives Lib:check,
                    // and the rule is looked up in the unwrapped library. Any other case leaves
                    // the rule null and inserts nothing.
                    if (object instanceof Rule) {
                        ruleName = ref.getName();
                        rule = (Rule) object;
                    } else if (memberName != null) {
                        ruleName = ref.getName() + ":" + memberName;
                        final Library library = (Library) FrameworkUtil.unwrap(object);
                        if (library != null) {
                            rule = (Rule) library.getObject(memberName);
                        }
                    }
                    final String finalRuleName = ruleName;
                    final Rule finalRule = rule;
                    if (finalRule != null && finalRuleName != null) {
                        final Runnable installer = new Runnable() {
                            public void run() {
                                doRuleSelected(finalRuleName, finalRule);
                            }
                        };
                        SwingUtilities.invokeLater(installer);
                    }
                }
            } catch (final Throwable t) {
                // Any failure in selecting, fetching or casting is shown in an error dialog rather
                // than ending the thread silently.
                SwingUtil.displayError(t);
            }
        }
    }

    private void doMenuItem(final com.garrefen.ui.editor.util.Menus.Item item) {
        // The item named browse opens the rule browser; any other item is expanded from its XML
        // template into an empty buffer at indent 0 and inserted, and an item without a template
        // does nothing.
        final com.garrefen.ui.editor.util.Menus.ItemDef itemDef = item.getDefinition();
        if ("browse".equals(itemDef.getName())) {
            new RuleBrowser().start();
        } else {
            final XmlTemplateRegistry reg = XmlTemplateRegistry.getInstance();
            final XmlTemplateRegistry.XmlTemplate template = reg.findXPressTemplate(itemDef);
            if (template != null) {
                final XmlTemplateRegistry.Context context = reg.createInitialContext(new StringBuffer(), 0);
                template.processTemplate(context);
                _sourceEditor.insertAndIndent(context.getResult().toString(), -1, -1);
            }
        }
    }

    private void doMemberSelected(final JavadocMemberSelector.JavadocClass.Member member) {
        // Formats the chosen Javadoc member as XML at indent 0 and inserts it the same way as a
        // template.
        final String xml = _javadocClient.formatMemberAsXML(member, 0);
        _sourceEditor.insertAndIndent(xml, -1, -1);
    }

    private void doRuleSelected(final String ruleName, final Rule rule) {
        // Builds a call to the rule: its description as a comment, then one empty argument element
        // per declared argument, each optionally preceded by its comments and indented by 2.
        // Example: rule Lib:check with argument x gives <rule name='Lib:check'>, then an indented
        // <argument name='x'></argument>, then </rule>.
        final StringBuffer xml = new StringBuffer();
        final String description = rule.getDescription();
        if (description != null) {
            xml.append("<!-- " + description + " -->\n");
        }
        xml.append("<rule name='");
        xml.append(ruleName);
        xml.append("'>\n");
        final List arguments = rule.getArguments();
        if (arguments != null) {
            for (final Iterator it = arguments.iterator(); it.hasNext();) {
                final Rule.Argument argument = (Rule.Argument) it.next();
                final String comments = argument.getComments();
                if (comments != null) {
                    XmlUtil.addIndent(xml, 2);
                    xml.append("<!-- ").append(comments).append(" -->\n");
                }
                XmlUtil.addIndent(xml, 2);
                xml.append("<argument name='").append(argument.getName()).append("'>");
                xml.append("</argument>\n");
            }
        }
        xml.append("</rule>");
        _sourceEditor.insertAndIndent(xml.toString(), -1, -1);
    }

    /** Capture mouse events (common in a table) from the various components. */
    public void addMouseListener(final MouseListener ml) {
        super.addMouseListener(ml);
        _sourceEditor.addMouseListener(ml);
    }

    /** Capture mouse events (common in a table) from the various components. */
    public void removeMouseListener(final MouseListener ml) {
        super.removeMouseListener(ml);
        _sourceEditor.removeMouseListener(ml);
    }

    public XmlEditor(final Environment env, final String title) {
        this(env);
        // A null title leaves the border unchanged.
        if (title != null) {
            setTitle(title);
        }
    }

    public XmlEditor(final Environment env, final String title, final Object obj) {
        this(env);
        if (title != null) {
            setTitle(title);
        }
        if (obj != null) {
            setObject(obj);
        }
    }

    public XmlEditor(final Environment env, final Object obj) {
        this(env);
        if (obj != null) {
            setObject(obj);
        }
    }

    public void setTitle(final String title) {
        _title = title;
        if (title != null) {
            setBorder(new TitledBorder(title));
        } else {
            setBorder(null);
        }
    }

    public String getTitle() {
        return _title;
    }

    public void setObject(final Object obj) {
        String text = null;
        final StringBuffer b = new StringBuffer();
        _expression = null;
        _object = null;
        // Anything that is not an ExNode is serialized through XmlObjectFactory and kept as the
        // object; an ExNode serializes itself and is kept as the expression; null clears both and
        // loads empty text.
        if ((obj != null) && !(obj instanceof ExNode)) {
            _object = obj;
            XmlObjectFactory.toXml(b, 0, obj);
        } else if (obj != null) {
            _expression = (ExNode) obj;
            _expression.toXml(b, 0);
        }
        text = b.toString();
        _sourceEditor.setText(text);
        if (text != null) {
            text = text.trim();
        }
        // Both snapshots start equal, so isChanged and the getters treat the text as unedited as
        // long as getText() matches this trimmed text.
        _valid = text;
        _original = text;
    }

    public void setValue(final Object o) {
        setObject(o);
    }

    public Object getValue() throws ValidationException {
        return getValidObject();
    }

    public void addActionListener(final ActionListener l) {
        if (_actionListeners == null) {
            _actionListeners = new java.util.ArrayList();
        }
        _actionListeners.add(l);
    }

    public void buttonValidate() {
        // Runs a full parse only for its side effects: on failure the error markers are drawn, the
        // tab is selected and the exception is displayed.
        try {
            getValidExpression();
        } catch (final ValidationException e) {
            e.display();
        }
    }

    public boolean isChanged() {
        // Compared with the text from the last setObject, so text that was edited and successfully
        // parsed still counts as changed.
        final String newscript = _sourceEditor.getText();
        return !compare(newscript, _original);
    }

    public Object getValidObject() throws ValidationException {
        // Returns the stored object while the text is unchanged; after a reparse only a plain
        // value expression yields an object, through its actual value, any other expression is
        // rejected, and empty state returns null.
        Object obj = null;
        final String newscript = _sourceEditor.getText();
        if (!compare(newscript, _valid)) {
            parse();
        }
        if (_object != null) {
            obj = _object;

        } else if (_expression != null) {
            if (!(_expression instanceof ExValueNode)) {
                throw new ValidationException("Text entered is an expression, it must be an XML Object");
            }
            obj = ((ExValueNode) _expression).getActualValue();
        }
        return obj;
    }

    public ExNode getValidExpression() throws ValidationException {
        // Like getValidObject, but wraps a stored object in an ExValueNode instead of unwrapping,
        // so any text that parses is accepted.
        ExNode exp = null;
        final String newscript = _sourceEditor.getText();
        if (!compare(newscript, _valid)) {
            parse();
        }
        if (_expression != null) {
            exp = _expression;
        } else if (_object != null) {
            exp = new ExValueNode(_object);
        }
        return exp;
    }

    private boolean compare(final String s1, final String s2) {
        // Null-safe equality: two nulls match, a null and a non-null do not.
        return ((s1 == null) && (s2 == null)) || ((s1 != null) && (s1.equals(s2)));
    }

    private static String wrapExNode(final String rawXml) {
        // Adds exactly three lines before the user's text, which both line adjustments depend on;
        // changing the header's line count would misplace every reported problem.
        final StringBuffer b = new StringBuffer();
        b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        b.append("<!DOCTYPE expression");
        b.append(" PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n");
        b.append("<expression>\n");
        b.append(rawXml);
        b.append("</expression>\n");
        return b.toString();
    }

    private static ExNode parseExNode(final String rawXml) throws GarrefenException {
        try {
            return ExParser.parse(wrapExNode(rawXml), true);
        } catch (final XmlParseException e) {
            e.adjustLine(-3);
            throw e;
        }
    }

    public ExNode parse() throws ValidationException {
        ExNode exp = null;
        final String newscript = _sourceEditor.getText();
        if (newscript != null) {
            try {
                // Parses the raw text but stores getText() as the valid snapshot, because the
                // getters compare against getText().
                _expression = parseExNode(_sourceEditor.getRawText());
                exp = _expression;
                _object = null;
                _valid = newscript;
            } catch (final Throwable t) {
                // Validate so the error indicators get drawn.
                _sourceEditor.validateNow(true);
                // validationException always throws, so exp is never returned here and the
                // previous _expression, _object and _valid stay in place.
                validationException(t);
            }
        } else {
            _object = null;
            _expression = null;
        }
        return exp;
    }

    private void validationException(final Throwable t) throws ValidationException {
        // Selects this editor's tab first so the user sees the text the error refers to, then
        // always throws with the editor's title.
        final Container parent = getParent();
        if (parent instanceof JTabbedPane) {
            final JTabbedPane tabs = (JTabbedPane) parent;
            tabs.setSelectedComponent(this);
        }
        throw new ValidationException(getTitle(), t);
    }

    private String getFirstElement(final String script) {
        String ename = null;
        if (script != null) {
            char ch = script.charAt(0);
            if (ch == '<') {
                final StringBuffer b = new StringBuffer();
                int i = 1;
                while (i < script.length()) {
                    ch = script.charAt(i);
                    if ((ch == '>') || (ch == '/')) {
                        ename = b.toString();
                        if (ename.length() == 0) {
                            ename = null;
                        }
                        return ename;
                    } else {
                        b.append(ch);
                        i++;
                    }
                }
            }
        }
        return ename;
    }

    public void setShowButtons(final boolean show) {
        _buttons.setVisible(show);
    }

    // ----------------------------------------------------------------------
    //
    // MyMouseListener
    //
    // ----------------------------------------------------------------------

    class MyMouseListener extends MouseInputAdapter {
        public void mousePressed(final MouseEvent e) {
            // Rebuilds the popup on each right-button press so Javadoc links and the base menu
            // reflect the current state.
            if (SwingUtil.isRightButton(e)) {
                final JPopupMenu menu = getMenu();
                if (menu != null) menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
