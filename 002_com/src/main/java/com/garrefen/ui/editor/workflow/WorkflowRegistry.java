/*
 * Keeps a catalog of workflow applications, each with its argument definitions and their allowed
 * values, and reads and writes that catalog as nested XML. WorkflowRegistry holds Application
 * entries, an Application holds Argument entries, and an Argument may hold ValueDefinition entries
 * or other objects built by XmlObjectFactory. Each level parses its own element in parseXml and
 * writes it back in toXml, two spaces deeper than its parent. Lookups match applications by name,
 * by internal name, or by class name plus op argument. When nothing matches, getApplication with
 * discover set appends a new entry, so the list can grow during use.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.WFProcess;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class WorkflowRegistry extends AbstractXmlObject {

    public static final String code_id =
        "$Id: WorkflowRegistry.java,v 1.3 2009/03/06 20:16:06 jsmith Exp $";

    public static final String ELEMENT = "WorkflowRegistry";

    /**
     * Application entries in file or insertion order; the list stays null until parsing or
     * addApplication adds the first entry, and every lookup checks for that null.
     */
    List _applications;

    // ======================================================================
    //
    // Constructor
    // 
    // ======================================================================

    public WorkflowRegistry() {
    }

    public WorkflowRegistry(Element e) throws GarrefenException {
        parseXml(e);
    }
    
    public String getElementName() {
        return ELEMENT;
    }

    // ======================================================================
    //
    // Lookup
    // 
    // ======================================================================

    public List getApplicationNames() {
        // Returns null, not an empty list, when no application was ever added. Otherwise it
        // returns the display names in natural String order. Because a display name falls back to
        // the internal name and then the class name, only an entry with none of the three is left
        // out.
        List names = null;
        if (_applications != null) {
            names = new ArrayList();
            for (int i = 0; i < _applications.size(); i++) {
                Application app = (Application)_applications.get(i);
                String name = app.getDisplayName();
                if (name != null)
                    names.add(name);
            }
            Collections.sort(names);
        }
        return names;
    }

    public Application getApplication(String name) {
        Application found = null;
        String s;
        if (_applications != null) {
            for (int i = 0; i < _applications.size(); i++) {
                Application app = (Application)_applications.get(i);
                // Compares only the explicit name and the internal name, never the class name, and
                // returns the first entry in list order that matches either. A display name that
                // came from the class-name fallback does not resolve here.
                if (((s = app.getName()) != null) && s.equals(name))
                    found = app;
                else if (((s = app.getInternalName()) != null) && s.equals(name))
                    found = app;
                if (found != null)
                    return found;
            }
        }
        return found;
    }

    /**
     *  Convert an internal name to an external name.
     */

    public String getDisplayName(String internalName) {
        String name = null;
    
        // Yields null for a null input and for a name getApplication cannot resolve. For example,
        // an entry named "Approve Order" with internal name "approve" turns "approve" into
        // "Approve Order".
        if (internalName != null) {
            Application app = getApplication(internalName);
            if (app != null)
                name = app.getDisplayName();
        }
    
        return name;
    }

    public Application getApplication(WFProcess.Action action, boolean discover) {
        Application application = null;
        // The action's application string is matched against internal names and class names;
        // without one, the method returns null and never discovers.
        String className = action.getApplication();
        if (className != null) {
            String opName = null;
            // The op argument chooses among entries that share a class; only the first argument
            // named op counts, and its value is cast to String.
            WFProcess.Argument[] args = action.getArguments();
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if ("op".equals(args[i].getName())) {
                        opName = (String)args[i].getValue();
                        break;
                    }
                }
            }
            if (_applications != null) {
                String s;
                for (int i = 0; i < _applications.size(); i++) {
                    Application app = (Application)_applications.get(i);
                    // An internal-name match wins whatever the op. A class-name match also needs
                    // the entry's op to equal the action's op, unless the action has no op, in
                    // which case the first entry with that class matches. Example: class "Foo"
                    // with op "send" skips an entry of class Foo with op "recv" but accepts one
                    // with op "send".
                    if (((s = app.getInternalName()) != null) && s.equals(className))
                        application = app;
                    else if (((s = app.getClassName()) != null) && s.equals(className)) {
                        if ((opName == null) || opName.equals(app.getOp())) {
                            application = app;
                        }
                    }
                    if (application != null)
                        break;
                }
            }
            // With discover set, an unmatched action registers a new entry, which later lookups
            // find through the class-and-op branch.
            if ((application == null) && discover) 
                application = addApplication(className, opName);
        } 
        return application;
    }

    /**
     * Builds an entry with no internal name, so its application name is the class name. When an op
     * is given, " op=" and the op are appended to the name, so class Foo with op send gives "Foo
     * op=send". Calling this twice with the same values adds two entries.
     */
    public Application addApplication(String className, String op) {
        Application app = new Application();
        StringBuffer b = new StringBuffer();
        b.append(className);
        if (op != null) {
            b.append(" op=");
            b.append(op);
        }
        app.setName(b.toString());
        app.setClassName(className);
        app.setOp(op);
        // Discovered entries are flagged randomArguments and carry no argument definitions.
        app.setRandomArguments(true);
        if (_applications == null) 
            _applications = new ArrayList();
        _applications.add(app);
        return app;
    }

    // ======================================================================
    //
    // Parsing
    // 
    // ======================================================================

    public void parseXml(Element e) throws GarrefenException {
        // Every child element becomes an Application whatever its tag. Entries are appended to any
        // already present, so parsing twice into one registry duplicates them.
        for (Element child = XmlUtil.getChildElement(e); 
             child != null;
             child = XmlUtil.getNextElement(child)) {

            Application app = new Application(child);
            if (_applications == null)
                _applications = new ArrayList();
            _applications.add(app);
        }
    }

    // ======================================================================
    //
    // XML Generation
    //
    // ======================================================================

    public void toXml(StringBuffer b, int indent) {
        // Writes each application two spaces deeper, in list order; with no applications, only the
        // registry's own start and end tags are written.
        XmlUtil.addStartTag(b, indent, ELEMENT, true);
        if (_applications != null) {
            for (int i = 0; i < _applications.size(); i++) {
                Application app = (Application)_applications.get(i);
                app.toXml(b, indent+2);
            }
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    // ======================================================================
    //
    // Application
    // 
    // ======================================================================

    public static class Application extends AbstractXmlObject {

        public static final String ELEMENT = "WorkflowApplication";

        /**
         * _class is compared with an action's application string, _op with the action's op
         * argument, and _internal serves as a second lookup key next to _name.
         */
        String _name;
        String _internal;
        String _class;
        String _op;
        String _comments;
        /**
         * Set from the randomArguments attribute or by addApplication; _arguments stays null when
         * the element has no ArgumentDefinition children.
         */
        boolean _randomArguments;
        List _arguments;

        // ==== ATTRIBUTES =====

        private static final String ATT_NAME         = "name";
        private static final String ATT_INTERNAL     = "internal";
        private static final String ATT_CLASS        = "class";
        private static final String ATT_OP           = "op";
        private static final String ATT_RANDOM       = "randomArguments";

        // ==== ELEMENTS ====

        private static final String EL_COMMENTS      = "Comments";

        // ======================================================================
        //
        // Constructor
        // 
        // ======================================================================
        
        public Application() {
        }
        
        public Application(Element e) throws GarrefenException {
            parseXml(e);
        }

        public void setName(String s) { _name = s; }
        public void setClassName(String s) { _class = s; }
        public void setOp(String s) { _op = s; }
        public void setRandomArguments(boolean b) { _randomArguments = b; }
                
        // ======================================================================
        //
        // Utilities
        //
        // ======================================================================

        public String getElementName() {
            return ELEMENT;
        }

        public String getName() {
            return _name;
        }

        public String getInternalName() {
            return _internal;
        }

        public String getClassName() {
            return _class;
        }

        public String getOp() {
            return _op;
        }

        /**
         * Falls back from the internal name to the class name; getDisplayName puts the explicit
         * name in front of this chain, giving name, then internal, then class.
         */
        public String getApplicationName() {
            return (_internal != null) ? _internal : _class;
        }

        public String getDisplayName() {
            return (_name != null) ? _name : getApplicationName();
        }

        public String getComments() {
            return _comments;
        }

        public boolean isRandomArguments() {
            return _randomArguments;
        }

        public List getArguments() {
            return _arguments;
        }

        /**
         * Linear search returning the first argument whose name equals the given one; a null name
         * or no arguments gives null.
         */
        public Argument getArgument(String name) {
            Argument found = null;
            if (_arguments != null) {
                for (int i = 0; i < _arguments.size(); i++) {
                    Argument arg = (Argument)_arguments.get(i);
                    if ((arg.getName() != null) && arg.getName().equals(name)) {
                        found = arg;
                        break;
                    }
                }
            }
            return found;
        }

        // ======================================================================
        //
        // Parsing
        // 
        // ======================================================================

        public void parseXml(Element e) throws GarrefenException {
            // Each attribute is read afresh, but _arguments is only appended to, so reparsing an
            // existing Application keeps its earlier arguments.
            _name           = XmlUtil.getAttribute(e, ATT_NAME);
            _internal       = XmlUtil.getAttribute(e, ATT_INTERNAL);
            _class          = XmlUtil.getAttribute(e, ATT_CLASS);
            _op             = XmlUtil.getAttribute(e, ATT_OP);
            _randomArguments= XmlUtil.getBooleanAttribute(e, ATT_RANDOM);
        
            for (Element child = XmlUtil.getChildElement(e); 
                 child != null;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                // Only Comments and ArgumentDefinition children are recognized and other tags are
                // ignored; a later Comments element replaces an earlier one.
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals(Argument.ELEMENT)) {
                    Argument arg = new Argument(child);
                    if (_arguments == null)
                        _arguments = new ArrayList();
                    _arguments.add(arg);
                }
            }
        }

        // ======================================================================
        //
        // XML Generation
        //
        // ======================================================================
        
        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_INTERNAL, _internal);
            XmlUtil.addAttribute(b, ATT_CLASS, _class);
            XmlUtil.addAttribute(b, ATT_OP, _op);
            // Attributes are written in a fixed order, and then the start tag is closed by hand
            // with '>' and a newline.
            XmlUtil.addAttribute(b, ATT_RANDOM, _randomArguments);
            b.append(">\n");

            int indent2 = indent+2;

            if (_comments != null) {
                XmlUtil.addStartTag(b, indent2, EL_COMMENTS, false);
                XmlUtil.addContent(b, _comments);
                XmlUtil.addEndTag(b, 0, EL_COMMENTS);
            }

            if (_arguments != null) {
                for (int i = 0; i < _arguments.size(); i++) {
                    Argument arg = (Argument)_arguments.get(i);
                    arg.toXml(b,indent2);
                }
            }

            XmlUtil.addEndTag(b,indent,ELEMENT);
        }
    }

    // ======================================================================
    //
    // Argument
    // 
    // ======================================================================

    public static class Argument extends AbstractXmlObject {

        public static final String ELEMENT = "ArgumentDefinition";

        /**
         * _value is read from the value attribute as a String; _allowedValues mixes
         * ValueDefinition objects with objects built by XmlObjectFactory.
         */
        String _name;
        String _displayName;
        Object _value;
        String _comments;
        List _allowedValues;
        /**
         * _allowOthers comes from the AllowedValues element and stays false when that element is
         * absent; _hidden comes from the argument's own hidden attribute.
         */
        boolean _allowOthers;
        boolean _hidden;

        // ==== ATTRIBUTES ====

        private static final String ATT_NAME      = "name";
        private static final String ATT_DISPLAY   = "displayName";
        private static final String ATT_VALUE     = "value";

        // ==== ELEMENTS ====
        
        private static final String EL_COMMENTS   = "Comments";
        private static final String EL_ALLOWED    = "AllowedValues";
        private static final String ATT_OTHERS    = "allowOthers";
        private static final String ATT_HIDDEN    = "hidden";

        // ======================================================================
        //
        // Constructor
        // 
        // ======================================================================
        
        public Argument() {
        }
        
        public Argument(Element e) throws GarrefenException {
            parseXml(e);
        }

        // ======================================================================
        //
        // Utilities
        //
        // ======================================================================

        public String getElementName() {
            return ELEMENT;
        }

        public String getName() {
            return _name;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public void setDisplayName(String s) {
            _displayName = s;
        }

        public Object getValue() {
            return _value;
        }

        public boolean isHidden() {
            return _hidden;
        }

        public String getComments() {
            return _comments;
        }

        public void setComments(String s) {
            _comments = s;
        }

        // ======================================================================
        //
        // Parsing
        //
        // ======================================================================
        
        public void parseXml(Element e) throws GarrefenException {
            // Scalar fields are overwritten, but _allowedValues is only appended to, so parsing
            // twice into one Argument repeats its allowed values.
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _displayName = XmlUtil.getAttribute(e, ATT_DISPLAY);
            _value = XmlUtil.getAttribute(e, ATT_VALUE);
            _hidden = XmlUtil.getBooleanAttribute(e, ATT_HIDDEN);

            for (Element child = XmlUtil.getChildElement(e); 
                 child != null;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals(EL_ALLOWED)) {
                    // Several AllowedValues elements merge into one list, and the last one's
                    // allowOthers flag wins.
                    _allowOthers = XmlUtil.getBooleanAttribute(child, ATT_OTHERS);            
                    parseAllowedValues(child);
                }
            }
        }

        private void parseAllowedValues(Element e) throws GarrefenException {
            for (Element child = XmlUtil.getChildElement(e); 
                 child != null;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                Object value = null;
                // A ValueDefinition tag gets the local class and any other child goes to
                // XmlObjectFactory; a null result is dropped rather than stored.
                if (tag.equals(ValueDefinition.ELEMENT))
                    value = new ValueDefinition(child);
                else {
                    value = XmlObjectFactory.create(child);
                }
                if (value != null) {
                    if (_allowedValues == null)
                        _allowedValues = new ArrayList();
                    _allowedValues.add(value);
                }
            }
        }

        // ======================================================================
        //
        // XML Generation
        //
        // ======================================================================

        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_DISPLAY, _displayName);
            XmlUtil.addAttribute(b, ATT_HIDDEN, _hidden);
            // A String value is written as the value attribute; any other non-null value is
            // written as a nested element through XmlObjectFactory after the start tag closes.
            if (_value instanceof String) 
                XmlUtil.addAttribute(b, ATT_VALUE, _value);
            b.append(">\n");

            int indent2 = indent+2;

            if ((_value != null) && !(_value instanceof String)) 
                XmlObjectFactory.toXml(b, indent2, _value);

            if (_comments != null) {
                XmlUtil.addStartTag(b, indent2, EL_COMMENTS, false);
                XmlUtil.addContent(b, _comments);
                XmlUtil.addEndTag(b, 0, EL_COMMENTS);
            }
                

            // The AllowedValues block is written only when at least one value was parsed, so an
            // allowOthers flag without values is not written.
            if (_allowedValues != null) {
                int indent4 = indent2+2;
                XmlUtil.addOpenStartTag(b, indent2, EL_ALLOWED);
                XmlUtil.addAttribute(b, ATT_OTHERS, _allowOthers);
                b.append(">\n");
                for (int i = 0; i < _allowedValues.size(); i++) {
                    Object value = _allowedValues.get(i);
                    // ValueDefinition entries use their own toXml and anything else goes through
                    // XmlObjectFactory; both are written two levels below the argument.
                    if (value instanceof ValueDefinition)
                        ((ValueDefinition)value).toXml(b,indent4);
                    else 
                        XmlObjectFactory.toXml(b, indent4, value);
                }
                XmlUtil.addEndTag(b,indent,EL_ALLOWED);
            }

            XmlUtil.addEndTag(b,indent,ELEMENT);
        }
    }

    // ======================================================================
    //
    // Value Definition
    // 
    // ======================================================================

    public static class ValueDefinition extends AbstractXmlObject {

        public static final String ELEMENT = "ValueDefinition";

        /**
         * A named choice: _name and _value come from attributes and _comments from the last
         * Comments child, while other children are ignored.
         */
        String _name;
        String _value;
        String _comments;

        // ==== ATTRIBUTES =====
        
        private static final String ATT_NAME        = "name";
        private static final String ATT_VALUE       = "value";

        // ==== ELEMENTS ====
        
        private static final String EL_COMMENTS     = "Comments";

        public ValueDefinition() {}

        public ValueDefinition(Element e) throws GarrefenException {
            parseXml(e);
        }
        
        public String getElementName() {
            return ELEMENT;
        }
        
        public void parseXml(Element e) throws GarrefenException {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _value = XmlUtil.getAttribute(e, ATT_VALUE);
            
            for (Element child = XmlUtil.getChildElement(e); 
                 child != null;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals(EL_COMMENTS))
                    _comments = XmlUtil.getContent(child);
            }
        }

        public void toXml(StringBuffer b, int indent) {

            // Writes name and value as attributes and an optional Comments child, the same shape
            // parseXml reads.
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_VALUE, _value);
            b.append(">\n");

            int indent2 = indent+2;

            if (_comments != null) {
                XmlUtil.addStartTag(b, indent2, EL_COMMENTS, false);
                XmlUtil.addContent(b, _comments);
                XmlUtil.addEndTag(b, 0, EL_COMMENTS);
            }
            
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }
}
