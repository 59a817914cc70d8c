/*
 * Loads a flat list of form component definitions from XML and answers naming and property
 * questions about them for the form editor. getRegistry reads the XML and casts the result of
 * XmlObjectFactory.create to FormRegistry, then keeps that instance for later calls. parseXml
 * turns each child element into a Component and gives it a back reference to the registry. A
 * Component resolves its effective properties lazily: the first getProperties or getProperty call
 * walks its extends chain through that registry, applies exclusions, merges missing details from
 * ancestor definitions and caches the result. Property and ValueDefinition hold the property
 * definitions and their allowed values, and every class writes itself back out through toXml.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.ui.editor.util.Selector;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.IOException;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 *
 * The FormRegistry defines the characteristics of the components that in the
 * end result in a structural Form / FormItem hierarchy.
 *
 * <p> The registry is embodied in the XML &lt;WorkflowRegistry&gt; element which has
 * &lt;HTMLComponent&gt; child elements.  All of these components are held in
 * the same flat list.  The semantics are:</p>
 *
 * <ul>
 * <li> A component that extends "Container" or "Panel" is a container.
 *
 * <li> The &lt;PropertyDefinition&gt; elements define the properties of
 *  each component.
 *
 * <li> A component inherits the properties of the component it extends, or
 *  of "Component" if it extends nothing.
 *
 * <li> Components select properties from their parents through the "primary"
 *  and "exclude" lists.
 *
 * <li> If "excludeProperties" is true, no properties are inherited.
 * </ul>
 */

public class FormRegistry extends AbstractXmlObject
{
    public static final String code_id = "$Id: FormRegistry.java,v 1.6 2008/11/05 21:57:04 dev0000 Exp $";
    /**
     * Root tag name, returned by getElementName and written by toXml around the components.
     */
    public static final String ELEMENT = "WorkflowRegistry";

    public static final String REGISTRY_FILE = "formRegistry.xml";
    /**
     * Built with the platform separator, so on Unix it reads config/formRegistry.xml; the
     * classpath fallback in getRegistry uses REGISTRY_FILE alone.
     */
    public static final String REGISTRY_PATH = "config" + File.separator + REGISTRY_FILE;

    public static final String CLASS_CONTAINER = "Container";
    public static final String CLASS_COMPONENT = "Component";

    /**
     * Filled lazily by getRegistry; it stays null after a failed load, so the next call tries both
     * sources again.
     */
    static FormRegistry _singleton;

    /**
     * Components in document order; null until parseXml sees a first child element, so every
     * reader checks for null.
     */
    List _components; // of Component

    //----------------------------------------------------------------------
    //
    // Constructor
    //
    //----------------------------------------------------------------------

    public FormRegistry()
    {
    }

    public FormRegistry(Element e) throws GarrefenException
    {
        // parseXml appends to _components rather than replacing it.
        parseXml(e);
    }

    //----------------------------------------------------------------------
    //
    // FormRegistry methods
    //
    //----------------------------------------------------------------------

    public static FormRegistry getRegistry()
    {
        // Returns the shared registry, loading it on first use. It reads the Garrefen resource
        // under config first, then formRegistry.xml from the classpath. The result is null when
        // neither source can be read or parsed.
        if (_singleton == null) {
            String sourceName = null;
            String registryFile = null;
            String xml = null;
            try {
                // Any exception from this lookup is only printed, so xml stays null and the
                // classpath fallback below still runs.
                xml = Util.readGarrefenResource(REGISTRY_PATH);
                if (xml != null) sourceName = REGISTRY_PATH;
            } catch (Exception ex) {
                FormRegistry.println(ex);
            }

            if (xml == null) {
                String resname = REGISTRY_FILE;
                // The name has no leading slash, so Class.getResourceAsStream resolves it relative
                // to this class's package.
                xml = readResourceString(resname);
                if (xml != null) sourceName = resname;
            }

            if (xml != null) {
                try {
                    // A result that is not a FormRegistry throws ClassCastException, which the
                    // catch below handles like a parse error, leaving _singleton null.
                    _singleton = (FormRegistry)XmlObjectFactory.create(xml);
                } catch (Exception e) {
                    FormRegistry.println("Unable to parse " + sourceName);
                    FormRegistry.println(e);
                }
            } else {
                FormRegistry.println("Unable to locate form registry file.");
            }
        }

        return _singleton;
    }

    public static String readResourceString(String name)
    {
        String result = null;
        InputStream is = FormRegistry.class.getResourceAsStream(name);
        if (is != null) {
            result = readStreamString(is);
        }
        return result;
    }

    public static String readStreamString(InputStream is)
    {
        String result = null;
        if (is != null) {
            try {
                // Util.readInputStream reports failure with the project's IOException; the stream
                // is closed in finally whether or not reading succeeded.
                result = Util.readInputStream(is);
            } catch (IOException ex) {
                FormRegistry.println("Unable to read stream: " + ex.toString());
            } finally {
                // A failed close is ignored so that a string already read is still returned.
                try { is.close(); } catch (java.io.IOException ex) { }
            }
        }
        return result;
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Gets a list of child component names for the specified parent component class.
     * @param parentComponentClassName The name of the parent ComponentClass.
     * @return A list of child component names for the specified parent component class.
     */
    public List getChildComponentNames(String parentComponentClassName)
    {
        // Set when any component under the requested parent declares parentUnique.
        boolean childUnique = false;
        List names = new ArrayList();
        List children = new ArrayList();

        if (_components != null) {
            // Each component lands in one of three groups: children of the requested parent, the
            // two base classes (skipped), or components with no parent attribute, which are listed
            // for every request.
            for (int i = 0; i < _components.size(); i++) {
                Component c = (Component)_components.get(i);
                String name = c.getName();
                
                if (null != c.getParent()) {
                    // equals is called on the component's parent, so a null
                    // parentComponentClassName matches no child; getComponentNames depends on
                    // this.
                    if (c.getParent().equals(parentComponentClassName)) {
                        children.add(name);
                        childUnique |= c.isParentUnique();
                    }
                }
                // Skip the base component classes; they are only used through
                // the components that extend them.
                else if (name.equals(CLASS_COMPONENT) || name.equals(CLASS_CONTAINER)) {
                    // Do not add.
                }
                else {
                    names.add(name);
                }
            }
        }

        // Example: components A and B have no parent, and C and D have parent P. Asking for P
        // gives [C, D] if C or D is parentUnique, otherwise [A, B, C, D].
        if (!children.isEmpty()) {
            if (childUnique) {
                // The list of components without a parent is dropped completely, so only the
                // children remain.
                names = children;
            }
            else {
                names.addAll(children);
            }
        }

        // Natural String order, which is case-sensitive: uppercase names sort before lowercase
        // ones.
        Collections.sort(names);
        return names;
    }

    /**
     * Gets a list of component names that are not inherently children of another component.
     * @return A list of component names that are not inherently children of another component.
     */
    public List getComponentNames()
    {
        // By not providing a specific parent component class, only those without one are returned.
        return getChildComponentNames(null);
    }

    /**
     * Gets a sorted list of names for all the components defined in the registry
     * that extend the Container or Panel component class.
     * @return A sorted list of names for all containers in the registry.
     */
    public List getContainerNames()
    {
        List names = new ArrayList();
        
        if (_components != null) {
            for (int i = 0; i < _components.size(); i++) {
                Component c = (Component)_components.get(i);
                
                // Only the direct extends value is checked, so a component that extends another
                // container component is not counted.
                if (c.isContainer()) {
                    names.add(c.getName());
                }
            }
        }
        
        Collections.sort(names);
        
        return names;
    }

    /**
     * Gets a sorted list of names for all the components defined in the registry
     * that extend the Container or Panel component class.
     * @return A sorted list of names for all containers in the registry.
     */
    public List getFormComponentNames()
    {
        // Returns the same list as getContainerNames.
        return getContainerNames();
    }
    
    public Component getComponent(String name)
    {
        Component component = null;
        // A linear scan where the first match wins if names repeat; a null name returns null, and
        // gatherProperties relies on that to end its walk.
        if (name != null && _components != null) {
            for (int i = 0; i < _components.size(); i++) {
                Component c = (Component)_components.get(i);
                if (name.equals(c.getName())) {
                    component = c;
                    break;
                }
            }
        }
        return component;
    }

    public List getAllComponents()
    {
        // Collections.unmodifiableList wraps the live list without copying it, so later parseXml
        // additions show through the view.
        return Collections.unmodifiableList(_components != null ? _components : Collections.EMPTY_LIST);
    }

    public void parseXml(Element e) throws GarrefenException
    {
        // Every child element becomes a Component, whatever its tag name.
        for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
            Component comp = new Component(child);
            // The back reference must be set before property resolution, because gatherProperties
            // looks up super components through it.
            comp.setRegistry(this);
            if (_components == null) _components = new ArrayList();
            _components.add(comp);
        }
    }

    public void toXml(StringBuffer b, int indent)
    {
        // Writes each component's local properties only, not the resolved ones.
        XmlUtil.addStartTag(b, indent, ELEMENT, true);
        if (_components != null) {
            for (int i = 0; i < _components.size(); i++) {
                Component comp = (Component)_components.get(i);
                comp.toXml(b, indent+2);
            }
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    //----------------------------------------------------------------------
    //
    // Component
    //
    //----------------------------------------------------------------------

    public static class Component extends AbstractXmlObject
    {
        public static final String ELEMENT     = "HTMLComponent";
        /**
         * Needed by gatherProperties for every super lookup; it must be set before getProperties
         * or getProperty, unless excludeProperties is true.
         */
        FormRegistry _registry;

        String _name;
        String _extends;
        /**
         * Compared by getChildComponentNames to the requested parent class name.
         */
        String _parent;                 // name of parent component
        boolean _parentUnique;
        String _comments;
        /**
         * Resolved properties, built on the first getProperties or getProperty call and never
         * rebuilt afterwards.
         */
        List _properties;    // of Property
        /**
         * Properties declared directly in this component's element, in document order.
         */
        List _localProperties;    // of Property

        boolean _excludeAll;
        List _exclusions;    // of String, in list of String of property names
        // to exclude from the final properties list.

        List _primaries;      // of String
        List _secondaries;

        private static final String ATT_NAME = "name";
        private static final String ATT_EXTENDS = "extends";
        private static final String ATT_PRIMARY = "primary";
        private static final String ATT_EXCLUDE = "exclude";
        private static final String ATT_PARENT = "parent";
        private static final String ATT_PARENT_UNIQUE = "parentUnique";
        private static final String ATT_EXCLUDE_ALL = "excludeProperties";
        private static final String EL_COMMENTS   = "Comments";

        //--------------------------------------------------
        //
        // Constructors
        //
        //--------------------------------------------------

        public Component()
        {
        }

        public Component(Element e) throws GarrefenException
        {
            parseXml(e);
        }

        //--------------------------------------------------
        //
        // Component methods
        //
        //--------------------------------------------------

        public void setRegistry(FormRegistry reg)
        {
            _registry = reg;
        }

        public String getElementName()
        {
            return ELEMENT;
        }

        public String getName()
        {
            return _name;
        }

        public String getExtends()
        {
            return _extends;
        }

        public String getParent()
        {
            return _parent;
        }

        public boolean isParentUnique()
        {
            return _parentUnique;
        }

        public String getComments()
        {
            return _comments;
        }

        public List getLocalProperties()
        {
            return _localProperties;
        }

        public List getExclusions()
        {
            return _exclusions;
        }

        public boolean isExcludeAll()
        {
            return _excludeAll;
        }

        public List getPrimaryProperties()
        {
            return _primaries;
        }

        public boolean isContainer()
        {
            // Only the direct extends value counts; a deeper ancestor named Container or Panel is
            // not considered.
            return (CLASS_CONTAINER.equals(_extends) || "Panel".equals(_extends));
        }

        public Property getProperty(String name)
        {
            Property found = null;
            if (_properties == null) gatherProperties();
            for (int i = 0; i < _properties.size(); i++) {
                Property prop = (Property)_properties.get(i);
                // The null check skips definitions without a name attribute; a null argument
                // matches nothing.
                if (prop.getName() != null && prop.getName().equals(name)) {
                    found = prop;
                    break;
                }
            }
            return found;
        }

        public List getProperties()
        {
            if (_properties == null) gatherProperties();
            return _properties;
        }

        public List getPropertyNames()
        {
            List names = null;
            List properties = getProperties();
            if (properties != null) {
                names = new ArrayList();
                for (int i = 0; i < properties.size(); i++) {
                    Property p = (Property)properties.get(i);
                    names.add(p.getName());
                }
            }
            return names;
        }

        public List getPropertyItems()
        {
            List items = null;
            List properties = getProperties();
            if (properties != null) {
                items = new ArrayList();
                for (int i = 0; i < properties.size(); i++) {
                    Property p = (Property)properties.get(i);
                    items.add(new Selector.Item(p.getName(), p.getComments()));
                }
            }
            return items;
        }

        private void gatherProperties()
        {
            HashMap map = new HashMap();
            // Work on a copy so the inherited exclusions don't end up in _exclusions.
            List exclusions = (_exclusions != null) ? new ArrayList(_exclusions) : null;
            // The walk starts at this component, so its own definitions enter the map before any
            // inherited ones.
            gatherProperties(map, exclusions, this);
            // HashMap.values() has no defined order, so the list does not follow declaration
            // order; PropertySorter can order it by name.
            _properties = new ArrayList(map.values());
        }

        private void gatherProperties(Map map, List exclusions, Component c)
        {
            // Add all of the properties from this component and apply exclusions,
            // if necessary.  Do this because the exclusions that apply to this
            // component need to blanket all of the inherited components.
            // The exclusions that apply to component are applied when finding
            // properties that appear in parents.
            List props = c.getLocalProperties();
            if (props != null) {
                for (int i = 0; i < props.size(); i++) {
                    Property p = (Property)props.get(i);
                    String name = p.getName();
                    
                    // The list holds exclusions from this component and every descendant already
                    // walked. At the top call it is this component's own list, so its exclusions
                    // also remove its own local definitions of those names.
                    if (exclusions == null || !exclusions.contains(name)) {
                        Property existing = (Property)map.get(name);
                        // The first definition of a name wins. Because the walk climbs from the
                        // component to its ancestors, the most derived definition is kept and
                        // older ones only fill its gaps.
                        if (existing == null) {
                            map.put(p.getName(), p);
                        } else {
                            // This property is already defined in a child component.
                            // Get the definition of the child and merge with missing
                            // information from the definition of this component.
                            mergeProperty(p, existing);
                        }
                    }
                }
            }

            if (!c.isExcludeAll()) {
                String superName = c.getExtends();
                // With no extends, a component inherits from Component. Component itself then gets
                // a null name, getComponent returns null, and the walk ends there; an unknown
                // super name also ends it.
                if (superName == null && !CLASS_COMPONENT.equals(c.getName()))
                    superName = CLASS_COMPONENT;
                Component sup = _registry.getComponent(superName);
                if (sup != null) {
                    // Example: X extends Y with exclude="a", and Y declares a and b. Resolving X
                    // passes [a] into Y's step, so X gets only b plus whatever Component supplies.
                    // Exclusions are added here on the copied list, so _exclusions is not changed.
                    if (c.getExclusions() != null) {
                        if (exclusions == null) exclusions = new ArrayList();
                        exclusions.addAll(c.getExclusions());
                    }
                    gatherProperties(map, exclusions, sup);
                }
            }
        }

        private void mergeProperty(Property src, Property dest)
        {
            // Only gaps in the descendant's definition are filled. A null type takes the
            // ancestor's type, and allowOthers ends up true if either definition has it. The
            // writes go into the descendant's own local Property, so they also appear in its toXml
            // output.
            if (dest.getType() == null) {
                dest.setType(src.getType());
            }
            if (dest.getComments() == null) {
                dest.setComments(src.getComments());
            }
            if (dest.getAllowedValues() == null) {
                // Assigns the ancestor's list itself, so both definitions then refer to the same
                // List.
                dest.setAllowedValues(src.getAllowedValues());
            }
            if (!dest.isAllowOthers()) {
                dest.setAllowOthers(src.isAllowOthers());
            }
        }

        /** XmlObject interface **/

        public void parseXml(Element e) throws GarrefenException
        {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _extends = XmlUtil.getAttribute(e, ATT_EXTENDS);
            _parent = XmlUtil.getAttribute(e, ATT_PARENT);
            _parentUnique = XmlUtil.getBooleanAttribute(e, ATT_PARENT_UNIQUE);
            _excludeAll = XmlUtil.getBooleanAttribute(e, ATT_EXCLUDE_ALL);

            String s = XmlUtil.getAttribute(e, ATT_PRIMARY);
            // Split by Util.decodeCommaString; when the attribute is absent the field stays null,
            // and toXml then omits it.
            if (s != null) _primaries  = Util.decodeCommaString(s);

            s = XmlUtil.getAttribute(e, ATT_EXCLUDE);
            if (s != null) _exclusions  = Util.decodeCommaString(s);

            // Unknown child tags are ignored, and a later Comments element replaces an earlier
            // one.
            for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals(Property.ELEMENT)) {
                    Property prop = new Property(child);
                    if (_localProperties == null) _localProperties = new ArrayList();
                    _localProperties.add(prop);
                }
            }
        }

        /**
         * Writes back the attributes and the local properties as parsed; resolved and merged
         * values are not written separately.
         */
        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_EXTENDS, _extends);
            XmlUtil.addAttribute(b, ATT_PARENT, _parent);
            XmlUtil.addAttribute(b, ATT_PARENT_UNIQUE, _parentUnique);
            XmlUtil.addAttribute(b, ATT_EXCLUDE_ALL, _excludeAll);
            if (_primaries != null) XmlUtil.addAttribute(b, ATT_PRIMARY, Util.encodeCommaString(_primaries));
            if (_exclusions != null) XmlUtil.addAttribute(b, ATT_EXCLUDE, Util.encodeCommaString(_exclusions));
            b.append(">\n");

            int indent2 = indent + 2;
            if (_comments != null) {
                XmlUtil.addStartTag(b, indent2, EL_COMMENTS, false);
                XmlUtil.addContent(b, _comments);
                XmlUtil.addEndTag(b, 0, EL_COMMENTS);
            }
            if (_localProperties != null) {
                for (int i = 0; i < _localProperties.size(); i++) {
                    Property prop = (Property)_localProperties.get(i);
                    prop.toXml(b, indent2);
                }
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }

    }

    /**
     * Orders Property objects by name with String.compareTo, for example to sort the unordered
     * list from getProperties.
     */
    public static class PropertySorter implements Comparator, Serializable
    {
        public int compare(Object o1, Object o2)
        {
            String n1 = ((Property)o1).getName();
            String n2 = ((Property)o2).getName();
            return n1.compareTo(n2);
        }

        public boolean equals(Object obj)
        {
            return true;
        }
    }

    //----------------------------------------------------------------------
    //
    // Property
    //
    //----------------------------------------------------------------------

    public static class Property extends AbstractXmlObject
    {
        public static final String ELEMENT  = "PropertyDefinition";
        String _name;
        String _type;
        String _comments;
        /**
         * Holds ValueDefinition objects, plus whatever XmlObjectFactory.create builds for any
         * other tag inside AllowedValues.
         */
        List _allowedValues; // of ValueDefinition or other XML objects
        /**
         * Read from the AllowedValues element; stays false when the definition has no such
         * element.
         */
        boolean _allowOthers;

        private static final String ATT_NAME   = "name";
        private static final String ATT_TYPE = "type";
        private static final String ATT_OTHERS = "allowOthers";
        private static final String EL_COMMENTS     = "Comments";
        private static final String EL_ALLOWED = "AllowedValues";

        public Property()
        {
        }

        public Property(Element e) throws GarrefenException
        {
            parseXml(e);
        }

        public String getElementName()
        {
            return ELEMENT;
        }

        public String getName()
        {
            return _name;
        }

        public String getType()
        {
            return _type;
        }

        public void setType(String type)
        {
            _type = type;
        }

        public String getComments()
        {
            return _comments;
        }

        public void setComments(String comments)
        {
            _comments = comments;
        }

        public List getAllowedValues()
        {
            return _allowedValues;
        }

        public void setAllowedValues(List values)
        {
            _allowedValues = values;
        }

        public boolean isAllowOthers()
        {
            return _allowOthers;
        }

        public void setAllowOthers(boolean allowOthers)
        {
            _allowOthers = allowOthers;
        }

        /** XmlObject interface **/

        public void parseXml(Element e) throws GarrefenException
        {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _type = XmlUtil.getAttribute(e, ATT_TYPE);
            for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                } else if (tag.equals(EL_ALLOWED)) {
                    // Several AllowedValues elements all add to one list, and the last element's
                    // allowOthers value wins.
                    _allowOthers = XmlUtil.getBooleanAttribute(child, ATT_OTHERS);
                    parseAllowedValues(child);
                }
            }
        }

        private void parseAllowedValues(Element e) throws GarrefenException
        {
            for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                // Anything other than a ValueDefinition is parsed as a generic XML object.
                Object value = null;
                if (tag.equals(ValueDefinition.ELEMENT))
                    value = new ValueDefinition(child);
                else {
                    // Any tag other than ValueDefinition goes through the factory; null results
                    // are skipped by the check below.
                    value = XmlObjectFactory.create(child);
                }
                if (value != null) {
                    if (_allowedValues == null) _allowedValues = new ArrayList();
                    _allowedValues.add(value);
                }
            }
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_TYPE, _type);
            b.append(">\n");

            int indent2 = indent + 2;
            if (_comments != null) {
                XmlUtil.addStartTag(b, indent2, EL_COMMENTS, false);
                XmlUtil.addContent(b, _comments);
                XmlUtil.addEndTag(b, 0, EL_COMMENTS);
            }
            // AllowedValues is written only when at least one value was parsed, so an empty
            // AllowedValues element is written back as absent, along with its allowOthers flag.
            if (_allowedValues != null) {
                int indent4 = indent2 + 2;
                XmlUtil.addOpenStartTag(b, indent2, EL_ALLOWED);
                XmlUtil.addAttribute(b, ATT_OTHERS, _allowOthers);
                b.append(">\n");
                for (int i = 0; i < _allowedValues.size(); i++) {
                    Object value = _allowedValues.get(i);
                    // ValueDefinition writes itself; any other value object is written through
                    // XmlObjectFactory.toXml.
                    if (value instanceof ValueDefinition)
                        ((ValueDefinition)value).toXml(b, indent4);
                    else
                        XmlObjectFactory.toXml(b, indent4, value);
                }
                XmlUtil.addEndTag(b, indent, EL_ALLOWED);
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    //----------------------------------------------------------------------
    //
    // ValueDefinition
    //
    //----------------------------------------------------------------------

    public static class ValueDefinition extends AbstractXmlObject
    {
        /**
         * One named value that a property may take, with an optional description.
         */
        public static final String ELEMENT  = "ValueDefinition";
        String _name;
        String _value;
        String _comments;

        private static final String ATT_NAME   = "name";
        private static final String ATT_VALUE = "value";
        private static final String EL_COMMENTS     = "Comments";

        public ValueDefinition()
        {
        }

        public ValueDefinition(Element e) throws GarrefenException
        {
            parseXml(e);
        }

        public String getElementName()
        {
            return ELEMENT;
        }

        public String getName()
        {
            return _name;
        }

        public String getValue()
        {
            return _value;
        }

        public String getComments()
        {
            return _comments;
        }

        /** XmlObject interface **/

        public void parseXml(Element e) throws GarrefenException
        {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _value = XmlUtil.getAttribute(e, ATT_VALUE);
            for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                // Only a Comments child is read; any other child is ignored.
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                }
            }
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_VALUE, _value);
            b.append(">\n");

            int indent2 = indent + 2;
            if (_comments != null) {
                XmlUtil.addStartTag(b, indent2, EL_COMMENTS, false);
                XmlUtil.addContent(b, _comments);
                XmlUtil.addEndTag(b, 0, EL_COMMENTS);
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

}
