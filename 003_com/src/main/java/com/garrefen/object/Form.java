package com.garrefen.object;

import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.garrefen.expression.ExEnvironment;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.expression.ExState;
import com.garrefen.expression.ExValueNode;
import com.garrefen.msgcat.Message;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObject;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Form extends FormItem implements Extension, Library.Member
{
    public static final String code_id = "$Id: Form.java,v 1.13 2008/11/05 21:58:49 devuser Exp $";

    public static final String ELEMENT = "Form";

    /**
     * The owner of this object, for objects at the root of the configuration.
     */
    Object _owner;

    /**
     * A list of ObjectReferences to Library or other Form objects.
     * All unresolved references should already have been resolved and
     * copied into _resolvedIncludes. We hold references to the
     * usresolved objects so they can be exported back to the
     * XML file.
     */
    List _includes;
    List _resolvedIncludes;

    /**
     * When true, the default buttons on the form are not rendered.
     */
    boolean _noDefaultButtons;

    /**
     * An expression environment containing all of the nodes for the form.
     * See the associated link() methods for each class.
     */
    ExEnvironment _exprEnv = new ExEnvironment();

    /**
     * Describes how to display the form.
     */
    FieldDisplay _display;

    /**
     * Custom properties
     */
    List _properties;

    /**
     * The catalog where help text is found for form elements.
     */
    String _helpCatalog;

    /**
     * A mapping from a namespace name used in the names associated
     * with things in the form to the full path that namespace represents.
     * Example:  "role" => "roleAttributes"
     * These appear in Namespace child elements of a form.
     */
    Map _namespaces;

    /**
     * The base context that is prepended to names in this form.
     */
    String _baseContext;

    /**
     * A map that can be used to quickly find all fields that match a
     * name. The keys used to fetch the list of fields are the full names
     * (because fields from multiple forms might be flatted into one)
     * and simple names (for backward compatibility).
     */
    Map _nameMap;

    /**
     * Description of the form.
     */
    String _description;

    /**
     * When true, enable form interpretation tracing.
     */
    boolean _trace;

    /**
     * The library (if any) that this form is a member of.
     */
    private Library _library;

    // Element attributes
    public static final String ATT_NAME = "name";
    public static final String ATT_HELP = "help";
    public static final String ATT_VALUE = "value";
    public static final String ATT_BASE = "baseContext";
    public static final String ATT_DEFBUTTONS = "noDefaultButtons";
    public static final String ATT_TRACE = "trace";

    // Element tags
    public static final String EL_INCLUDE = "Include";
    public static final String EL_PROPERTIES = "Properties";
    public static final String EL_DESCRIPTION = "Description";
    public static final String EL_COMMENTS = "Comments";
    public static final String EL_NAMESPACE = "Namespace";

    // Display property names
    public static final String ATT_TITLE = "title";
    public static final String ATT_SUBTITLE = "subTitle";

    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    public Form()
    {
    }

    public Form(Element e) throws GarrefenException
    {
        parseXml(e);
    }

    //--------------------------------------------------------------------------
    //
    // Object overwrites
    //
    //--------------------------------------------------------------------------

    public String toString()
    {
        // The name is preferred. An empty or null name falls back to the title, and then to the
        // default object string.
        String s = getName();
        if (s == null || s.length() == 0)
            s = getTitle();
        if (s == null || s.length() == 0)
            s = super.toString();
        return s;
    }

    //--------------------------------------------------------------------------
    //
    // Setter/Adders
    //
    //--------------------------------------------------------------------------

    public Object getOwner()
    {
        return _owner;
    }

    public void setDescription(String s)
    {
        _description = s;
    }

    public void setTitle(String s)
    {
        // Creating the display here also sets the "EditForm" class, unlike the Field setters,
        // which create a display with no class.
        if (_display == null) {
            setDisplay(new FieldDisplay());
            _display.setClassName("EditForm");
        }
        _display.setProperty(ATT_TITLE, s);
    }

    public void setSubTitle(String s)
    {
        if (_display == null) {
            setDisplay(new FieldDisplay());
            _display.setClassName("EditForm");
        }
        _display.setProperty(ATT_SUBTITLE, s);
    }

    public void setHelpCatalog(String s)
    {
        _helpCatalog = s;
    }

    public void setBaseContext(String s)
    {
        _baseContext = s;
    }

    public void setIncludes(List l)
    {
         _includes = l;
    }

    public void addItem(int index, FormItem item)
    {
        if (null != item) {
            super.addItem(index, item);

            // A Field updates the name map only if it has already been built; otherwise the map
            // will include the field when it is first built. An Expression is linked at once so
            // that later items can refer to it. Null items are ignored.
            if ( item instanceof Field ) {
                // If _nameMap is already built, add to it.
                if ( null != _nameMap ) {
                    buildFieldNameMap(_nameMap, (Field)item);
                }
            } else if ( item instanceof Expression ) {
                // Link the expression node into the form environment.
                Expression ex = (Expression) item;
                _exprEnv.link(ex.getNode());
            }
        }
    }

    public void addItem( FormItem item )
    {
        addItem(-1, item);
    }

    /**
     * Items and the name map are dropped together. The environment is only unresolved, so nodes
     * already linked stay in it and are resolved again on the next resolve.
     */
    public void clearItems()
    {
        _items = null;
        _nameMap = null;
        // Blow away the expression environment and re-spool it as objects
        // are interpreted.
        _exprEnv.unresolve();
    }

    /**
     * Only Field items are replaced. Expressions, loops, pages and references already in _items
     * stay, in their original order, and the new fields are appended after them.
     */
    public void setFields(List fields)
    {
        // Blow out any fields that already exist.
        if ( null != _items ) {
            List newItems = new ArrayList();
            Iterator it = _items.iterator();
            while ( it.hasNext() ) {
                Object o = it.next();
                if ( !(o instanceof Field) )
                    newItems.add(o);
            }
            _items = newItems;
        }

        // Blow in the field objects contained in the Field List
        // passed in as the argument
        if ((fields != null) && (fields.size() > 0))
            addItems(fields);

        // Evaluate the filled-in fields.
        try {
            // The environment is unresolved first so that every linked node, including nodes from
            // items that were kept, is evaluated again against the new fields. A resolve failure
            // is only printed and does not stop the update.
            _exprEnv.unresolve();
            _exprEnv.resolve();
        } catch (GarrefenException e) {
            println("Form.setFields, unexpected exception");
            println(e.toString());
        }
        // The name map is dropped after the update and rebuilt on the next getFields() call.
        // addItems() may have added the new fields to the old map, but that map also still holds
        // the removed fields.
        _nameMap = null;
    }

    public void setNoDefaultButtons(boolean b)
    {
        _noDefaultButtons = b;
    }

    public void setTrace(boolean b)
    {
        _trace = b;
    }

    public void setOwner(Object o)
    {
        this._owner = o;
    }

    // ------------------------------------------------------------
    //
    // Extension interface
    //
    // ------------------------------------------------------------

    public void listQueryableAttributes(List qattrs) {/* none */}

    public void listSummaryAttributes(List sattrs)
    {
        sattrs.add(Attribute.DESCRIPTION);
    }

    public WSAttribute getAttributeValues(String attrName)
    {
        WSAttribute wsa = null;

        // Only the description is exposed, and only when it is non-empty. Any other name, and an
        // empty description, give null.
        if (Attribute.DESCRIPTION.equals(attrName)) {
            if (Util.length(_description) > 0) {
                wsa = new WSAttribute(Attribute.DESCRIPTION, _description);
            }
        }

        return wsa;
    }

    // ------------------------------------------------------------
    //
    // Library.Member interface
    //
    // ------------------------------------------------------------

    public void setLibrary(Library lib)
    {
        _library = lib;
    }

    public Library getLibrary()
    {
        return _library;
    }

    /**
     * Given the current state of the form environment, resolve
     * all the expressions in the form.
     **/
    public void resolveExpressions()
    {
        // Resolution errors are printed as warnings and are not rethrown, so callers cannot tell
        // whether resolution succeeded.
        if (_exprEnv != null) {
            try {
                _exprEnv.resolve();
            }
            catch (GarrefenException e) {
                System.out.println("WARNING: Form.resolveExpressions: " + e.toString());
            }
        }
    }

    /**
     * Expression nodes created while parsing a form are simply
     * linked together in the environment.  Later, within the
     * form interpreter, the environment is unresolved and the
     * nodes are resolved to their runtime values.
     */
    public void link(ExEnvironment env)
    {
        // Children, display and properties are all linked before the single resolve pass, so every
        // node is in the environment when resolution runs.
        super.link(env);

        if (_display != null)
            _display.link(env);

        if (_properties != null)
            Property.link(env, _properties);

        resolveExpressions();
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public ExEnvironment getEnvironment()
    {
        return _exprEnv;
    }

    public String getDescription()
    {
        return _description;
    }

    public boolean isNoDefaultButtons()
    {
        return _noDefaultButtons;
    }

    public boolean isTrace()
    {
        return _trace;
    }

    public List getIncludes()
    {
        return _includes;
    }

    public String getBaseContext()
    {
        return _baseContext;
    }

    public List getResolvedIncludes()
    {
        return _resolvedIncludes;
    }

    public void setResolvedIncludes(List l)
    {
        _resolvedIncludes = l;
    }

    public void addResolvedInclude(Object o)
    {
        // Only Form and Library objects are accepted. Anything else is ignored without an error.
        if ( (o instanceof Form) || (o instanceof Library) ) {
            if ( null == _resolvedIncludes )
                _resolvedIncludes = new ArrayList();
            _resolvedIncludes.add( o );
        }
    }

    /**
     * Build the internal field map used to quickly find the fields
     * that match a name.
     */
    private void buildFieldNameMap(Map map, List items )
    {
        if (items != null) {
            Iterator it = items.iterator();
            while(it.hasNext()) {
                Object o = it.next();
                if (o instanceof Field) {
                    Field f = (Field)o;
                    buildFieldNameMap(map, f);
                } else if ( o instanceof Loop ) {
                    // Loop contents are walked too, so fields inside a FieldLoop can be found by
                    // name even though they are not direct form items. Page items and other item
                    // kinds are not walked here.
                    Loop loop = (Loop)o;
                    buildFieldNameMap(map, loop.getItems());
                }
            }
        }
    }

    /**
     * Each named field is filed under two keys: its simple name and its fullname. When both are
     * the same string, both lookups return the same list, so the field is stored once. A field
     * with a null name gets no entry, but its nested items are still walked below.
     */
    private void buildFieldNameMap(Map map, Field field )
    {
        // Get the Name key for this field.
        String name = field.getName();
        if ( null != name ) {
            // If there is no map entry for this field name,
            // create a new list
            List fields = (List)map.get(name);
            if (null == fields) {
                fields = new ArrayList();
                map.put(name, fields);
            }
            // contains() relies on Field.equals(), which compares names. So once a list holds a
            // field, another field with the same name is not added to that list. Each list
            // therefore keeps the first field found for a name in item order.
            if ( !fields.contains(field) )
                fields.add(field);

            // Get the fullname key for this field.
            String fullName = field.getFullname();
            // The fullname comes from the owning form's namespaces. For example, "role:x" with
            // namespace role => roleAttributes is filed under "roleAttributes.x" as well as under
            // "role:x". Field.getFullname() caches its result on first call.
            fields = (List)map.get(fullName);
            if (null == fields) {
                fields = new ArrayList();
                map.put(fullName, fields);
            }
            if ( !fields.contains(field) )
                fields.add(field);
        }

        // Fields can hold nested subfields, so nested fields are reachable through the same map as
        // top-level ones.
        buildFieldNameMap(map, field.getItems());
    }

    ////
    //
    //  Field Query API
    //
    ////

    public boolean hasFields()
    {
        return _items != null;
    }

    /**
     * Find a specific field by name. The name can be the name
     * that is in the form definition, or the fullname.
     *
     * @param   name The name or unique name of the field.
     *
     * @return A specific field in the form matching the name, or null.
     *
     * @seealso Form:getFields()
     */
    public Field getField(String name)
    {
        Field field = null;

        // getFields() returns the shared list stored in the map, or null when nothing matches.
        // Callers that change that list change the map.
        List fields = getFields(name);
        if ((null != fields) && !fields.isEmpty()) {
            // When several fields share a key, this returns the first one in the map's list, which
            // is the first one found in item order.
            field = (Field)fields.iterator().next();
        }

        return field;
    }

    /**
     * Find the fields that match the given name.  The name can be
     * the simple field name or the fullname.
     *
     * @seealso Form:getField()
     */
    public List getFields(String name)
    {
        // The map is built lazily on the first lookup and kept until clearItems() or setFields()
        // sets it to null. addItem() only adds a Field to the map if the map already exists. Any
        // other change to _items after the map is built is not reflected until the map is dropped.
        if (_nameMap == null) {
            _nameMap = new HashMap();
            buildFieldNameMap(_nameMap, _items);
        }
        return (List) _nameMap.get(name);
    }

    ////
    //
    //  Flat-out Getters and Setters
    //
    ////

    public FieldDisplay getDisplay()
    {
        return _display;
    }

    public void setDisplay(FieldDisplay d)
    {
        FieldDisplay.clearOwner(_display);
        _display = d;
        FieldDisplay.setOwner(_display, this);
    }

    /**
     * Form title.
     */
    public String getTitle()
    {
        String title = null;
        if (_display != null) {
            Object o = _display.getProperty("title");
            if (o != null)
                title = o.toString();
        }
        return title;
    }

    /**
     * Form sub title.
     */
    public String getSubTitle()
    {
        String subTitle = null;
        if (_display != null) {
            Object o = _display.getProperty("subTitle");
            if (o != null)
                subTitle = o.toString();
        }
        return subTitle;
    }

    /**
     * Basename of the help catalog used for help text lookups.
     */
    public String getHelpCatalog()
    {
        return _helpCatalog;
    }

    /**
     * Resolve a namespace name back to the full name it represents.
     * for example "role" to "roleAttributes".
     */
    public String resolveNamespace(String key)
    {
        String prefix = null;
        if (( _namespaces != null ) && ( key != null ) )
            prefix = (String)_namespaces.get(key);
        return prefix;
    }

    public Map getNamespaces()
    {
        return _namespaces;
    }

    /**
     * Return the fullname of a name within the context of this
     * form. The input name may or may not be qualified with a namespace.
     */
    public String getFullname(String name)
    {
        // Only the first colon matters. Worked cases: ":a.b" gives "a.b"; "role:x" with role =>
        // roleAttributes gives "roleAttributes.x"; "zz:x" with no such namespace gives "zz:x"
        // unchanged; "x" gives "x". A null name gives null.
        String fullname = null;

        if (name != null) {
            int colon = name.indexOf(":");
            if (colon != -1) {
                // A leading colon means the name is already rooted. The colon is dropped and no
                // namespace lookup is done.
                if (colon == 0) {
                    // local reference to the root databack
                    fullname = name.substring(1);
                }
                else {
                    // reference to some subtree
                    String namespace = name.substring(0, colon);
                    String expansion = resolveNamespace(namespace);
                    if (expansion != null) {
                        String leafname = name.substring(colon + 1);
                        StringBuffer b = new StringBuffer();
                        b.append(expansion);
                        b.append(".");
                        b.append(leafname);
                        fullname = b.toString();
                    }
                }
            }
            // This covers both names without a colon and names whose namespace is not declared. In
            // both cases the input is returned as given.
            if (fullname == null) {
                // no namespace qualifier on this one
                fullname = name;
            }
        }
        return fullname;
    }

    /**
     * List of arbitrary custom properties that have been added
     * to this field.
     */
    public List getProperties()
    {
        return _properties;
    }

    public void setProperties(List props)
    {
        Property.clearOwner(_properties);
        _properties = props;
        Property.setOwner(_properties, this);
    }

    public Property getPropertyObject(String name)
    {
        return Property.getProperty(_properties, name);
    }

    public Object getProperty(ExState state, String name)
        throws GarrefenException
    {
        Object value = null;
        Property p = getPropertyObject(name);
        if (p != null) {
            value = p.getValue(state);
        }
        return value;
    }

    public Object getProperty(String name)
    {
        Object value = null;
        try {
            // A null state is passed. An exception would be discarded and null returned.
            value = getProperty(null, name);
        }
        catch (GarrefenException e) {
            // ignore it, can never happen
        }
        return value;
    }

    public void setProperty(String name, Object value)
    {
        setProperties(Property.setProperty(_properties, name, value));
    }

    //
    // -----------------------------------------------------------------
    //

    public void toXml(StringBuffer b, int indent)
    {
        toXml(b, indent, false);
    }

    public Form cloneNoFields()
        throws GarrefenException
    {
        // The copy is made by writing this form to XML without its direct fields and parsing the
        // result back. It therefore has a new expression environment and no resolved includes,
        // because includeResolved is false. Anything that toXml() does not write is not copied.
        MethodTimer mt = new MethodTimer("cloneNoFields()", getClass());

        StringBuffer sb = new StringBuffer();
        addXmlHeader(sb, getElementName());
        // If the parsed document has no root element, null is returned. The factory result is cast
        // to Form, so the root element must produce a Form.
        toXml(sb, 0, false, true);

        XmlUtil xu = XmlUtil.getDefault();
        Document doc = xu.parseString(sb.toString());
        Element e = doc.getDocumentElement();
        Object clone = null;
        if (e != null)
            clone = XmlObjectFactory.create(e);
        mt.exit(false);
        return (Form)clone;
    }
    
    /**
     * Serialize the form, optionally including the resolved includes.
     */
    public void toXml(StringBuffer b, int indent, boolean includeResolved)
    {
        toXml(b, indent, includeResolved, false);
    }
    
    public void toXml(StringBuffer b, int indent, boolean includeResolved,
                                                  boolean stripFields)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_HELP, _helpCatalog);
        XmlUtil.addAttribute(b, ATT_BASE, _baseContext);
        XmlUtil.addAttribute(b, ATT_DEFBUTTONS, _noDefaultButtons);
        XmlUtil.addAttribute(b, ATT_TRACE, _trace);

        // The static location read from the source is the fallback. For any object that the lookup
        // does not treat as anonymous, the dynamic result replaces it, even when that result is
        // null. In that case no location attribute is written.
        ObjectLocation location = _location;

        // Record the dynamically computed location information associated with
        // this object in the XML views of any non-anonymous objects.
        if (!ObjectLocationDynamicLookup.isAnonymous(this))
        {
            // Look up dynamic location information and use it to override the
            // static information already computed for this object.
            ObjectLocation computedLocation =
                ObjectLocationDynamicLookup.getObjectLocationDynamically(this);

            location = computedLocation;
        }

        // Record the location information in the XML.
        if (location != null)
        {
            location.addLocationAttribute(b);
        }

        b.append(">\n");

        int indent2 = indent + 2;

        XmlUtil.addElement(b, indent2, EL_DESCRIPTION, _description);
        XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);

        if (_display != null)
            _display.toXml(b, indent2);

        Property.toXml(b, indent2, EL_PROPERTIES, _properties);

        // namespaces
        if (_namespaces != null) {
            // Namespaces are stored in a HashMap, so they are written in the map's iteration
            // order, not in the order they were read.
            Iterator it = _namespaces.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                String name = (String)entry.getKey();
                String value = (String)entry.getValue();
                XmlUtil.addOpenStartTag(b, indent2, EL_NAMESPACE);
                XmlUtil.addAttribute(b, ATT_NAME, name);
                XmlUtil.addAttribute(b, ATT_VALUE, value);
                b.append("/>\n");
            }
        }

        // .. includes ...
        if ((_includes != null && _includes.size() > 0) ||
            (includeResolved &&
             (_resolvedIncludes != null && _resolvedIncludes.size() > 0)))
        {
            int indent4 = indent2 + 2;
            // The Include element is written when there are references, or when resolved includes
            // exist and includeResolved is true. References are written first, then resolved
            // includes.
            XmlUtil.addStartTag(b, indent2, EL_INCLUDE, true);
            if (_includes != null) {
                for (int i = 0; i < _includes.size(); i++) {
                    // Every entry in _includes must be an ObjectRef, and every entry in
                    // _resolvedIncludes must be an XmlObject. Any other element type makes these
                    // casts throw ClassCastException during serialization.
                    ObjectRef ref = (ObjectRef)_includes.get(i);
                    ref.toXml(b, indent4);
                }
            }
            if (includeResolved && _resolvedIncludes != null) {
                for (int i = 0; i < _resolvedIncludes.size(); i++) {
                    // Nested forms are written with their own resolved includes as well, so a
                    // whole include tree is inlined in one pass.
                    XmlObject obj = (XmlObject)_resolvedIncludes.get(i);
                    if ( obj instanceof Form ) {
                        ((Form)obj).toXml(b, indent4, true);
                    } else {
                        obj.toXml(b, indent4);
                    }
                }
            }
            XmlUtil.addEndTag(b, indent2, EL_INCLUDE);
        }

        // Add the FormItems of the form
        if (null != _items) {
            int max = _items.size();
            for ( int i = 0 ; i < max ; i++ ) {
                FormItem item = (FormItem) _items.get(i);
                
                // Only direct Field items are skipped. Fields inside a Loop, a Page or a Field are
                // written with their container, and non-field items such as expressions are kept.
                if ((stripFields) && (item instanceof Field)) {
                    continue;
                }

                item.toXml(b, indent2);
            }
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    // -----------------------------------------------------------------

    /**
     * Promote certain values to display properties.  We began to
     * put these things at the Form level rather than the display level.
     */
    private void promoteProperty(String name, Object value)
    {
        // Null values and empty strings are ignored, so an absent attribute never creates a
        // Display. Non-string values, such as expression nodes, are promoted even when they would
        // print as empty.
        if (value != null && (!(value instanceof String) || ((String)value).length() > 0)) {
            if (_display == null) {
                setDisplay(new FieldDisplay());
                _display.setClassName("EditForm");
            }

            // An explicit Display property always wins. A value promoted from a form attribute
            // only fills a property that is still unset. This is why parseOldXml() runs after the
            // child elements are parsed.
            if (_display.getPropertyObject(name) == null)
                _display.setProperty(name, value);
        }
    }

    private void parseOldXml(Element e)
        throws GarrefenException
    {
        promoteProperty(ATT_TITLE, XmlUtil.getAttribute(e, ATT_TITLE));
        promoteProperty(ATT_SUBTITLE, XmlUtil.getAttribute(e, ATT_SUBTITLE));
    }

    private void parseXml(Element e)
        throws GarrefenException
    {
        if (e != null) {
            parseCommonAttributes(e);
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _baseContext = XmlUtil.getAttribute(e, ATT_BASE);
            _helpCatalog = XmlUtil.getAttribute(e, ATT_HELP);
            _noDefaultButtons = XmlUtil.getBooleanAttribute(e, ATT_DEFBUTTONS);
            _trace = XmlUtil.getBooleanAttribute(e, ATT_TRACE);
            // _items is reset so that a parse on a reused object does not append to earlier items.
            // _includes, _resolvedIncludes, _namespaces and _properties are not reset here.
            _items = null;

            for (Element child = XmlUtil.getChildElement(e) ;
                 child != null ;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals(EL_DESCRIPTION)) {
                    _description = XmlUtil.getContent(child);
                }
                else if (tag.equals("Display")) {
                    setDisplay(new FieldDisplay(_exprEnv, child));
                }
                else if (tag.equals(EL_NAMESPACE)) {
                    String name = XmlUtil.getAttribute(child, ATT_NAME);
                    String value = XmlUtil.getAttribute(child, ATT_VALUE);
                    // A Namespace element missing either its name or its value is skipped without
                    // an error. A repeated name replaces the earlier mapping.
                    if (name != null && value != null) {
                        if (_namespaces == null)
                            _namespaces = new HashMap();
                        _namespaces.put(name, value);
                    }
                }
                else if (tag.equals(EL_INCLUDE)) {
                    for (Element include = XmlUtil.getChildElement(child);
                         include != null;
                         include = XmlUtil.getNextElement(include)) {

                        String itag = include.getTagName();
                        // ObjectRef children are kept in _includes so they are written back as
                        // references. Any other child element is built directly by the factory and
                        // goes into _resolvedIncludes, where toXml() writes it only when
                        // includeResolved is true.
                        if (itag.equals("ObjectRef")) {
                            ObjectRef ref = new ObjectRef(include);
                            if (_includes == null)
                                _includes = new ArrayList();
                            _includes.add(ref);
                        }
                        else {
                            // This may be an embedded form or library
                            // skip the intermediate ObjectRef and just
                            // copy the embedded object
                            Object obj = XmlObjectFactory.create(include);
                            if (_resolvedIncludes == null)
                                _resolvedIncludes = new ArrayList();
                            _resolvedIncludes.add(obj);
                        }
                    }
                }
                else if (tag.equals(EL_PROPERTIES)) {
                    setProperties(Property.parseXmlList(child, getEnvironment()));
                }
                else {
                    // TODO: should be more picky about ordering
                    super.parseChild(child, _exprEnv);
                }
            }

            // This must run after the child loop. Otherwise a title or subTitle attribute would be
            // set first and then replaced by the Display element's values.
            parseOldXml(e);
            
            // All expressions found while parsing were linked into _exprEnv as they were read.
            // This resolves them once against the empty environment. Resolution errors are only
            // printed, and the form is still built.
            resolveExpressions();
        }
    }

    //--------------------------------------------------------------------------
    //
    // DisplayType class for backward compatibility
    //
    //--------------------------------------------------------------------------

    private static class DisplayType
    {
        private String _name;
        private Syntax _defaultSyntax;

        /**
         * This list is created in its own initializer, which runs before the TEXT, SECRET_TEXT and
         * other static fields below because it is declared above them. Each of those fields calls
         * addType() while the class initializes. If this declaration were moved below them,
         * addType() would find a null list and class initialization would fail.
         */
        private static ArrayList _types = new ArrayList();

        //
        // -----------------------------------------------------------------
        //

        private DisplayType(String name, Syntax defaultSyntax)
        {
            _name = name;
            _defaultSyntax = defaultSyntax;
        }
        
        public String getName()
        {
            return _name;
        }

        public Syntax getDefaultSyntax()
        {
            return _defaultSyntax;
        }

        /**
         * Return the xml name of the data type that this forces
         * the field to use. Added for backward compatibility
         * with arcane system config usage.
         */
        public String getDefaultDataType()
        {
            return ( null != _defaultSyntax ) ? _defaultSyntax.getName() : null;
        }

        public static DisplayType getDisplayType(String name)
        {
            DisplayType type = null;
            if (name != null && _types != null) {
                int max = _types.size();
                for (int i = 0; i < max; i++) {
                    DisplayType dt = (DisplayType)_types.get(i);
                    if (dt.getName().equals(name)) {
                        type = dt;
                        break;
                    }
                }
            }
            return type;
        }

        private static ArrayList getDisplayTypes()
        {
            return _types;
        }

        private static DisplayType addType(String name, Syntax defaultDataType)
        {
            DisplayType dtype = new DisplayType(name, defaultDataType);
            _types.add(dtype);
            return dtype;
        }

        // Basic text fields
        public static DisplayType TEXT = addType("text", Syntax.STRING);
        public static DisplayType SECRET_TEXT = addType("secrettext", Syntax.ENCRYPTED);
        public static DisplayType TEXTAREA = addType("textarea", Syntax.STRING);

        // Text fields derived from another source
        public static DisplayType READONLY_TEXT = addType("readonlytext", Syntax.STRING);
        public static DisplayType READONLY_TEXTAREA = addType("readonlytextarea", Syntax.STRING);

        // Selections
        public static DisplayType SELECT = addType("select", Syntax.STRING);
        public static DisplayType MULTISELECT = addType("multiselect", Syntax.STRING);
        public static DisplayType RADIO = addType("radio", Syntax.STRING);
        public static DisplayType CHECKBOX = addType("checkbox", Syntax.BOOLEAN);
        public static DisplayType LEFTCHECKBOX = addType("leftcheckbox", Syntax.BOOLEAN);

        // Actionable selections
        public static DisplayType ACTION_SELECT = addType("actionselect", Syntax.STRING);
        public static DisplayType ACTION_MULTISELECT = addType("actionmultiselect", Syntax.STRING);
        public static DisplayType ACTION_RADIO = addType("actionradio", Syntax.STRING);
        public static DisplayType ACTION_CHECKBOX = addType("actioncheckbox", Syntax.BOOLEAN);
        public static DisplayType ACTION_LEFTCHECKBOX = addType("actionleftcheckbox", Syntax.BOOLEAN);

        // Buttons
        public static DisplayType ACTION_BUTTON = addType("actionbutton", Syntax.STRING);
        public static DisplayType PAGE_BUTTON = addType("pagebutton", Syntax.STRING);

        // Other display
        public static DisplayType LABEL = addType("label", Syntax.STRING);
        public static DisplayType SECTIONLABEL = addType("sectionlabel", Syntax.STRING);
        public static DisplayType DATEPICKER = addType("datepicker", Syntax.STRING);
        public static DisplayType DATERANGE= addType("daterange", Syntax.STRING);
        public static DisplayType LINK = addType("link", Syntax.STRING);

    }

    //--------------------------------------------------------------------------
    //
    // Expression
    //
    // Embedded expression node.
    //
    //--------------------------------------------------------------------------
    public static class Expression extends FormItem
    {
        ExNode _node;

        public Expression()
        {
        }

        public Expression(Element e)
            throws GarrefenException
        {
            parseXml(e);
        }

        public Expression(Element e, FormItem parent)
            throws GarrefenException
        {
            setParent(parent);
            parseXml(e);
        }

        public void link(ExEnvironment env)
        {
            env.link(_node);
        }

        public String getElementName()
        {
            return "expression";
        }

        public ExNode getNode()
        {
            return _node;
        }

        public void setNode(ExNode n)
        {
            ExNode.clearOwner(_node);
            _node = n;
            ExNode.setOwner(_node, this);
        }

        public void parseXml(Element e)
            throws GarrefenException
        {
            // The node is linked as soon as it is parsed, so that fields added after this
            // declaration can refer to it. If the item has no form yet, as with the
            // single-argument constructor, it is not linked here and needs a later link() call.
            setNode(ExParser.parse(e));
            // link it immediately since we're just declaring it so that
            // it can be referenced by Field objects added later
            Form form = getForm();
            if (form != null) {
                ExEnvironment env = form.getEnvironment();
                if (env != null)
                    env.link(_node);
            }
        }

        public void toXml(StringBuffer b, int indent)
        {
            if (_node != null)
                _node.toXml(b, indent);
        }

    }

    //
    // -----------------------------------------------------------------
    //

    /**
     * An item in a form that refers to something by name.
     * The name and base context may be given directly as attributes
     * or as properties.
     */
    public static abstract class Reference extends FormItem
    {
        //
        // -----------------------------------------------------------------
        //

        // References are always addressed by name
        private static final String ATT_NAME = "name";

        // The base context that modifies name resolution
        private static final String ATT_CONTEXT = "baseContext";

        // If used, baseContext is a property of ref.
        String _baseContext;

        // Generic properties
        List _properties;

        public Reference()
        {
        }

        public Reference(String name)
        {
            _name = name;
        }

        //
        // -----------------------------------------------------------------
        //

        // name is stored directly in FormItem, this defaults
        // to null for subclasses that don't require a name
        public String getName()
        {
            String name = null;
            try {
                name = getName(null);
            }
            catch (GarrefenException we) {
                //shouldn't get an exception here
            }
            return name;
        }

        /**
         * Return the name of the object being referenced
         *
         * It may be stored directly in _name or in a property if
         * we were parametized with an expression.
         */
        public String getName(ExState state)
            throws GarrefenException
        {
            String name = null;
            // A literal name attribute takes priority. The "name" property, which may be an
            // expression, is consulted only when the attribute is absent. getName() with no
            // arguments evaluates with a null state.
            if (_name != null) {
                name = _name;
            }
            else {
                Object o = getProperty(ATT_NAME, state);
                name = (o != null) ? o.toString() : null;
            }
            return name;
        }

        public void setName(String s)
        {
            _name = s;
        }

        public String getBaseContext()
        {
            String baseContext = null;
            try {
                baseContext = getBaseContext(null);
            }
            catch (GarrefenException we) {
                //should not occur    
            }
            return baseContext;
        }

        public String getBaseContext(ExState state)
            throws GarrefenException
        {
            String baseContext = null;
            // Same rule as the name: the baseContext attribute wins over the baseContext property.
            if (_baseContext != null) {
                baseContext = _baseContext;
            }
            else {
                Object o = getProperty(ATT_CONTEXT, state);
                baseContext = (o != null) ? o.toString() : null;
            }
            return baseContext;
        }

        public void setBaseContext(String s)
        {
            _baseContext = s;
        }

        //
        // -----------------------------------------------------------------
        //

        public List getProperties()
        {
            return _properties;
        }

        public Object getProperty(String name)
        {
            return Property.getPropertyValue(_properties, name);
        }

        /**
         * Return the value of a named property, possibly ussing an
         * evaulation stack to evaluate the value.
         */
        public Object getProperty(String name, ExState state)
            throws GarrefenException
        {
            Object v = null;
            // This returns null for an unknown name, so a missing property reads the same as a
            // property that evaluates to null.
            Object p = Property.getProperty(_properties, name);
            if (p instanceof Property) {
                v = ((Property)p).getValue(state);
            }
            return v;
        }

        public void setProperties(List props)
        {
            Property.clearOwner(_properties);
            _properties = props;
            Property.setOwner(_properties, this);
        }

        //
        // -----------------------------------------------------------------
        //

        public void parseXml(Element e)
            throws GarrefenException
        {
            ExEnvironment env = null;
            Form form = getForm();
            if (form != null)
                env = form.getEnvironment();

            parseCommonAttributes(e);
            
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _baseContext = XmlUtil.getAttribute(e, ATT_CONTEXT);

            // Properties are read from the children of this element itself. The environment is
            // null when the reference has no form yet, and then nothing is linked here.
            setProperties(Property.parseXmlList(e, env));

            // Comments are provided uniformly at the FormItem level
            Element comments = XmlUtil.findElement(e, "Comments");
            if ( comments != null )
                _comments = XmlUtil.getContent(comments);
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, getElementName());
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_CONTEXT, _baseContext);
            addCommonAttributes(b);

            // With no properties and no comments the element is closed on one line. Otherwise
            // comments are written before properties.
            if (_properties == null && _comments == null) {
                XmlUtil.closeStartTagAndEndElement(b);
            }
            else {
                int indent2 = indent + 2;
                b.append(">\n");
                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
                if (_properties != null) {
                    for (int i = 0; i < _properties.size(); i++) {
                        Property p = (Property)_properties.get(i);
                        p.toXml(b, indent2);
                    }
                }
                XmlUtil.addEndTag(b, indent, getElementName());
            }
        }

        public void link(ExEnvironment env)
        {
            Property.link(env, _properties);
        }

    }

    //
    // -----------------------------------------------------------------
    //

    /**
     * A reference to a field.
     * The context property is used to resolve the field's name.
     */
    public static class FieldRef extends Reference
    {
        public static final String ELEMENT = "FieldRef";

        //
        // -----------------------------------------------------------------
        //

        public FieldRef()
        {
            super();
        }

        public FieldRef(String name)
        {
            super(name);
        }

        public FieldRef(Element e)
            throws GarrefenException
        {
            parseXml(e);
        }

        public FieldRef(Element e, FormItem parent)
            throws GarrefenException
        {
            setParent(parent);
            parseXml(e);
        }

        //
        // -----------------------------------------------------------------
        //

        public String getElementName()
        {
            return ELEMENT;
        }
    }

    //
    // -----------------------------------------------------------------
    //

    /**
     * A reference to a form.
     */
    public static class FormRef extends Reference
    {
        public static final String ELEMENT = "FormRef";

        public FormRef()
        {
            super();
        }

        public FormRef(String name)
        {
            super(name);
        }

        public FormRef(Element e)
            throws GarrefenException
        {
            parseXml(e);
        }

        public FormRef(Element e, FormItem parent)
            throws GarrefenException
        {
            setParent(parent);
            parseXml(e);
        }

        public String getElementName()
        {
            return ELEMENT;
        }
    }

    //
    // -----------------------------------------------------------------
    //

    /**
     * Describes a page section. Pages are layout devices holding
     * an optional display and a list of form items.
     */
    public static class Page extends FormItem
    {
        public static final String ELEMENT = "Page";

        FieldDisplay _display;

        //
        // -----------------------------------------------------------------
        //

        public Page()
        {
            super();
        }

        public Page(Element e)
            throws GarrefenException
        {
            parseXml(e);
        }

        public Page(Element e, FormItem parent)
            throws GarrefenException
        {
            setParent(parent);
            parseXml(e);
        }

        public void link(ExEnvironment env)
        {
            super.link(env);
            if (_display != null)
                _display.link(env);
        }

        //
        // -----------------------------------------------------------------
        //

        public String getElementName()
        {
            return ELEMENT;
        }

        public FieldDisplay getDisplay()
        {
            return _display;
        }

        public void setDisplay(FieldDisplay d)
        {
            FieldDisplay.clearOwner(_display);
            _display = d;
            FieldDisplay.setOwner(_display, this);
        }

        //
        // -----------------------------------------------------------------
        //

        public void parseXml(Element e)
            throws GarrefenException
        {
            ExEnvironment env = null;
            Form form = getForm();
            if (form != null)
                env = form.getEnvironment();

            // The name is read before the common attributes and before the children. Display
            // children build this page's own display, and every other child is passed to the
            // generic item parser.
            _name = XmlUtil.getAttribute(e, ATT_NAME);

            parseCommonAttributes(e);
            
            for (Element child = XmlUtil.getChildElement(e) ;
                 child != null ;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals("Display")) {
                    setDisplay(new FieldDisplay(env, child));
                }
                else {
                    super.parseChild(child, env);
                }
            }
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            addCommonAttributes(b);
            XmlUtil.closeStartTag(b);
            int indent2 = indent + 2;

            XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
            if (_display != null) {
            }

            if (_items != null) {
                for (int i = 0; i < _items.size(); i++) {
                    FormItem item = (FormItem)_items.get(i);
                    item.toXml(b, indent2);
                }
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    //
    // -----------------------------------------------------------------
    //

    /**
     * Defines a loop that will repeat the same contents
     * for every item in a list.
     *
     * <FieldLoop for="instanceName" in="expression">
     *   <Field .../>
     *   <...>
     * </FieldLoop>
     */
    public static class Loop extends FormItem
    {
        public static final String ELEMENT = "FieldLoop";

        private static final String ATT_FOR = "for";
        private static final String ATT_IN = "in";

        /**
         * The name of the loop instance.
         */
        String _for;

        /**
         * The attribute name that contains a list that will be iterated.
         * This can also be given as an expression returning a list.
         */
        String _in;
        ExNode _inExpression;

        /**
         * List of items to repeat for each loop iteration.
         */
        List _items;

        //
        // -----------------------------------------------------------------
        //

        public Loop()
        {
            super();
        }

        public Loop(Element e)
            throws GarrefenException
        {
            parseXml(e);
        }

        public Loop(Element e, FormItem parent)
            throws GarrefenException
        {
            setParent(parent);
            parseXml(e);
        }

        public void link(ExEnvironment env)
        {
            // The in-expression is linked after the inherited item linking. env.link() is called
            // even when there is no in-expression.
            super.link(env);

            env.link(_inExpression);
        }

        //
        // -----------------------------------------------------------------
        //

        public String getElementName()
        {
            return ELEMENT;
        }

        public String getForName()
        {
            return _for;
        }

        public void setForName(String s)
        {
            _for = s;
        }

        public String getInName()
        {
            return _in;
        }

        public void setInName(String s)
        {
            _in = s;
        }

        public ExNode getInExpression()
        {
            return _inExpression;
        }

        public void setInExpression(ExNode n)
        {
            ExNode.clearOwner(_inExpression);
            _inExpression = n;
            ExNode.setOwner(_inExpression, this);
        }

        public List getItems()
        {
            return _items;
        }

        protected List getItemList()
        {
            // Items are kept in this class's own _items field. getItems() returns null until an
            // item is added, while this method always returns a list.
            if (_items == null)
                _items = new ArrayList();
            return _items;
        }

        //
        // -----------------------------------------------------------------
        //

        public void parseXml(Element e)
            throws GarrefenException
        {
            ExEnvironment env = null;
            Form form = getForm();
            if (form != null)
                env = form.getEnvironment();

            _for = XmlUtil.getAttribute(e, ATT_FOR);
            _in = XmlUtil.getAttribute(e, ATT_IN);

            parseCommonAttributes(e);
            
            // Only Field, FieldRef, FormRef, nested FieldLoop, Comments and expression children
            // are recognised. Any other tag is skipped without an error. Items keep document
            // order.
            _items = null;

            for (Element child = XmlUtil.getChildElement(e) ;
                 child != null ;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                FormItem item = null;
                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                }
                else if (tag.equals(Field.ELEMENT)) {
                    item = new Field(child, this);
                }
                else if (tag.equals(FieldRef.ELEMENT)) {
                    item = new FieldRef(child, this);
                }
                else if (tag.equals(FormRef.ELEMENT)) {
                    item = new FormRef(child, this);
                }
                else if (tag.equals(ELEMENT)) {
                    item = new Loop(child, this);
                }
                else if (tag.equals("expression")) {
                    // A second expression child replaces the first. The previous node is released
                    // from this loop's ownership before the new one is set.
                    setInExpression(ExParser.parse(child));
                    if (env != null)
                        env.link(_inExpression);
                }

                if (item != null) {
                    if (_items == null)
                        _items = new ArrayList();
                    _items.add(item);
                }
            }
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_FOR, _for);
            XmlUtil.addAttribute(b, ATT_IN, _in);
            addCommonAttributes(b);
            XmlUtil.closeStartTag(b);

            int indent2 = indent + 2;
            XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);

            if (_inExpression != null) {
                String wrapper = "expression";
                XmlUtil.addStartTag(b, indent2, wrapper, true);
                _inExpression.toXml(b, indent2 + 2);
                XmlUtil.addEndTag(b, indent2, wrapper);
            }

            if ( _items != null ) {
                for ( int i = 0 ; i < _items.size() ; i++ ) {
                    FormItem item = (FormItem)_items.get(i);
                    item.toXml(b, indent2);
                }
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    //--------------------------------------------------------------------------
    //
    // FieldMap
    //
    // Poor man's version of Field.  We need to be able to reference
    // another field without actually exposing it at this level of the Form
    // Instances are:
    //
    //     <FieldMap name='originAttribute' source='targetName' readOnly='true'>
    //
    // If "readOnly" is set to true the mapped value will not be editable.
    //
    //--------------------------------------------------------------------------
    public static class FieldMap extends FormItem {

        // The name of the field, externally referenced, defined in super.
        // The source of the field, internally referenced.
        String _source;
        // This flag tells the display code that the value can not be edited.
        boolean _readOnly;
        	
        public static final String ELEMENT = "FieldMap";
        public static final String ATT_NAME = "name";
        public static final String ATT_SOURCE = "source";
        public static final String ATT_READ_ONLY = "readOnly";

        public FieldMap()
        {
        }

        public FieldMap(Element e)
            throws GarrefenException
        {
            parseXml(e);
        }

        //
        // -----------------------------------------------------------------
		//

        public String getElementName()
        {
            return ELEMENT;
        }

		public String getSource() {
			return _source;
		}

		public boolean isReadOnly() {
			return _readOnly;
		}
        
		public void setSource(String _source) {
			this._source = _source;
		}

		public void setReadOnly(boolean _readOnly) {
			this._readOnly = _readOnly;
		}

        //
        // -----------------------------------------------------------------
        //

        public void parseXml(Element e)
            throws GarrefenException
        {
            // Parse the external name and the internal source.
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _source = XmlUtil.getAttribute(e, ATT_SOURCE);
            _readOnly = XmlUtil.getBooleanAttribute(e, ATT_READ_ONLY);

            parseCommonAttributes(e);

            // Only one child element is expected, a comments block.
            Element child = XmlUtil.getChildElement(e);
            // Only the first child element is passed to parseChild, and no environment is given,
            // so any expression under a FieldMap is not linked. Later siblings are ignored.
            if ( null != child )
                parseChild(child, null);
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_SOURCE, _source);
            XmlUtil.addAttribute(b, ATT_READ_ONLY, _readOnly);
            addCommonAttributes(b);
            
            // Without comments the element is self-closed. Otherwise a Comments child is written
            // and the element is closed.
            if ( null == _comments )
            	b.append("/>\n");
            else {
            	b.append(">\n");
            	XmlUtil.addElement(b, indent+2, EL_COMMENTS, _comments);
                XmlUtil.addEndTag(b, indent, ELEMENT);            	
            }
        }

    }
    
    //--------------------------------------------------------------------------
    //
    // Field
    //
    // Describes a field with a name, a prompt, a data type,
    // a list of constraints, a default value, and rules for
    // determining if it is required or hidden.  The control type
    // is optional and not normally specified except in cases where
    // a special control is required.
    //
    // The control should be parameterized using Property elements.
    //
    // A field can contain an inline set of subfields.
    //
    //--------------------------------------------------------------------------

    public static class Field extends FormItem
    {
        public static final String ELEMENT = "Field";

        public static final String ATT_NAME = "name";
        public static final String ATT_TYPE = "type";
        public static final String ATT_REQUIRED = "required";
        public static final String ATT_RESACCTATTR = "resacctattr";
        public static final String ATT_CONFIRM = "confirm";
        public static final String ATT_BUTTON = "button";
        public static final String ATT_LIBRARY = "library";

        public static final String EL_DISPLAY = "Display";
        public static final String EL_PROPERTIES = "Properties";

        public static final String EL_DISABLE = "Disable";
        public static final String EL_HIDDEN = "Hidden"; // old, use Disable
        public static final String EL_DEFAULT = "Default";
        public static final String EL_DERIVE = "Derivation";
        public static final String EL_EXPANSION = "Expansion";
        public static final String EL_VALIDATION = "Validation";

        public static final String EL_CONSTRAINTS = "Constraints"; // old, use properties

        // obsolete attributes
        public static final String ATT_DISPLAYTYPE = "displaytype";
        public static final String ATT_PROMPT = "prompt";
        public static final String ATT_DEFAULT = "default";
        public static final String ATT_NOWRAP = "nowrap";
        public static final String ATT_AVAILABLETITLE = "availabletitle";
        public static final String ATT_SELECTEDTITLE = "selectedtitle";
        public static final String ATT_SIZE = "size";
        public static final String ATT_MAXLEN = "maxlen";
        public static final String ATT_ROWS = "rows";
        public static final String ATT_COLUMNS = "columns";
        public static final String ATT_LABELS = "labels";
        public static final String ATT_HIDDEN = "hidden";
        public static final String ATT_HELP = "help";
        public static final String EL_HELP = "Help";

        /**
         * The name that is qualified with the namespace
         * that encloses the field.
         */
        String _fullname;

        /**
         * Enumerated syntax type.
         */
        Syntax _syntax;

        /**
         * Generic properties to be merged into the display.
         */
        List _properties;

        /**
         * Used to initialize the defaultValue attribute of a Variable.
         */
        ExNode _default;

        /**
         * Used to determine the contents of the Field based
         * on state.
         */
        ExNode _derivation;

        /**
         * Used to merge form contents based on state.
         */
        ExNode _expansion;

        /**
         * Used to determine whether or not the field
         * is required to be filled in and valid.
         */
        ExNode _validation;

        /**
         * Older forms used a Hidden property and a Constraints
         * property.  These were combined into the "Disable" and
         * "allowedValues" properties.  Hidden made the field
         * disabled, Constraints set the allowedValues on the
         * Display for it.
         *
         * If this is true, the field will be ignored.
         */
        ExNode _disable;

        /**
         * Optional confirmation field.
         * If this is not null, then an extra hidden field is
         * added to the display.
         */
        String _confirmation;

        /**
         * If specified, the constraints are a fixed set of values.
         * In this case, allowedValues should be NULL.
         */
        Value[] _values;

        /**
         * Additional options that describe how to display
         * the field.
         */
        FieldDisplay _display;

        /**
         * Indicates that the Field is a button rather than
         * an editable field.
         */
        boolean _button;

        /**
         * Indicates that the Field is a direct UI implementation
         * of a resource account attribute.
         */
        boolean _resourceAccountAttribute;

        /**
         * Offically, a field is never part of a library. This
         * flag is for processing purposes. It is set to true
         * when fields are extracted from a library and added
         * directly to a form.
         */
        boolean _library;

        //
        // -----------------------------------------------------------------
        //

        public Field()
        {
        }

        public Field(Element e)
            throws GarrefenException
        {
            parseXml(e);
        }

        public Field(Element e, FormItem parent)
            throws GarrefenException
        {
            setParent(parent);
            parseXml(e);
        }


        /**
         * Returns a copy of the Field with a different parent object.
         * Used for Library members.
         */
        public Field cloneObject(FormItem parent)
            throws GarrefenException
        {
            // The field is copied by writing it to XML and parsing it back under the new parent.
            // The copy's expressions are then linked into the parent's form environment, if the
            // parent has one, instead of sharing nodes with the original. Fixed values already
            // moved into allowedValues come back as a Display property, not as FieldValue
            // elements.
            Field copy = null;

            // TODO: more efficient way to clone
            StringBuffer b = new StringBuffer();
            toXml(b, 0);
            String xml = b.toString();
            XmlUtil xu = XmlUtil.getDefault();
            Document doc = xu.parseString(xml);
            Element e = doc.getDocumentElement();
            if (e != null)
                copy = new Field(e, parent);

            return copy;
        }

        //
        // -----------------------------------------------------------------
        //

        /**
         * Recursively link all subnodes into the objects expression
         * environment.
         */
        public void link(ExEnvironment env)
        {
            // Every expression the field owns is linked, including those under Display,
            // properties, and each fixed value's expansion groups. Nodes are passed to env.link()
            // even when they are null.
            super.link(env);
            env.link(_default);
            env.link(_derivation);
            env.link(_validation);
            env.link(_expansion);
            env.link(_disable);
            if (_display != null)
                _display.link(env);

            Property.link(env, _properties);

            if (_values != null) {
                for (int i = 0; i < _values.length; i++)
                    _values[i].link(env);
            }
        }

        //
        // -----------------------------------------------------------------
        //

        public void setConfirmation(String s)
        {
            _confirmation = s;
        }

        public void setSyntax(Syntax syntax)
        {
            _syntax = syntax;
        }
        
        /**
         * Set the Display class name based on the Syntax.
         * Syntaxes other than boolean use a Text display.
         */
        public void deriveDisplayFromSyntax()
        {
            // Boolean fields become checkboxes. Encrypted fields become text marked secret. Every
            // other syntax, including a null syntax, becomes plain text.
            if ( _syntax == Syntax.BOOLEAN ) {
                // Make it a check box
                setDisplayClass("Checkbox");
            } else if ( _syntax == Syntax.ENCRYPTED) {
                // NOTE: not setting Confirmation
                setDisplayClass("Text");
                setDisplayProperty("secret", "true");
            } else {
                setDisplayClass("Text");
            }
        }

        /**
         * Set the expression node with this object as owner.
         * This node will not be linked immediately.
         */
        public void setDisableExpression(ExNode n)
        {
            ExNode.clearOwner(_disable);
            _disable = n;
            ExNode.setOwner(_disable, this);
        }

        /**
         * Set the expression node with this object as owner.
         * This node will not be linked immediately.
         */
        public void setDefaultExpression(ExNode n)
        {
            ExNode.clearOwner(_default);
            _default = n;
            ExNode.setOwner(_default, this);
        }

        /**
         * Set the expression node with this object as owner.
         * This node will not be linked immediately.
         */
        public void setDerivationExpression(ExNode n)
        {
            ExNode.clearOwner(_derivation);
            _derivation = n;
            ExNode.setOwner(_derivation, this);
        }

        /**
         * Set the expression node with this object as owner.
         * This node will not be linked immediately.
         */
        public void setExpansionExpression(ExNode n)
        {
            ExNode.clearOwner(_expansion);
            _expansion = n;
            ExNode.setOwner(_expansion, this);
        }

        /**
         * Set the expression node with this object as owner.
         * This node will not be linked immediately.
         */
        public void setValidationExpression(ExNode exp)
        {
            ExNode.clearOwner(_validation);
            _validation = exp;
            ExNode.setOwner(_validation, this);
        }

        /**
         * Allowed values entered in UI for a managed resource account attribute.
         * For example, loginDisabled.
         */
        public void setFixedValues(Value[] values)
        {
            _values = values;
        }

        /**
         * Set whether Field is a direct UI implementation of a readAttribute
         */
        public void setResourceAccountAttribute( boolean b )
        {
            _resourceAccountAttribute = b;
        }
        
        public void setProperties(List props)
        {
            Property.clearOwner(_properties);
            _properties = props;
            Property.setOwner(_properties, this);
        }

        public void setLibrary(boolean b)
        {
            _library = b;
        }

        //
        // -----------------------------------------------------------------
        //

        public String getElementName()
        {
            return ELEMENT;
        }

        public String getFullname()
        {
            // The result is cached on first call. If this runs before the field has a form, the
            // plain name is cached and later namespace declarations are not applied. _fullname is
            // not reset when setName() changes _name.
            if ( _fullname == null ) {
                Form form = getForm();
                if ( form != null )
                    _fullname = form.getFullname(_name);
                else
                    _fullname = _name;
            }
            return _fullname;
        }

        public Syntax getSyntax()
        {
            return _syntax;
        }

        public Property getPropertyObject(String name)
        {
            return Property.getProperty(_properties, name);
        }

        public List getProperties()
        {
            return _properties;
        }

        /**
         * Return the Data Type associated with this field.
         * This is the name of an enumerated DataType.
         */
        public String getType()
        {
            return (_syntax != null) ? _syntax.getName() : null;
        }

        public void setType(String type)
        {
            _syntax = Syntax.findSyntax(type);
        }

        /**
         * Returns the name of any field that this field is a confirmation of.
         */
        public String getConfirmation()
        {
            return _confirmation;
        }

        public boolean isResourceAccountAttribute()
        {
            return _resourceAccountAttribute;
        }

        /**
         * Equal if the same object or if the names are the same.
         */
        public boolean equals(Object obj)
        {
            boolean equals = false;

            if (obj instanceof Field) {
                Field other = (Field)obj;
                // Two different Field objects with the same name are equal here, and two unnamed
                // fields are equal to each other. List operations such as contains() and indexOf()
                // therefore treat same-named fields as one. This includes the name-map lists in
                // Form.
                equals = this == other ||
                    ((_name == null && other.getName() == null) ||
                     ((_name != null && other.getName() != null) &&
                      _name.equals(other.getName())));
            }

            return equals;
        }

        public boolean isLibrary()
        {
            return _library;
        }

        /**
         * Return the expression used to prime the value in the "committed".
         */
        public ExNode getDefaultExpression()
        {
            return _default;
        }

        public ExNode getDerivationExpression()
        {
            return _derivation;
        }

        /**
         * Return the expression used to merge form contents.
         */
        public ExNode getExpansionExpression()
        {
            return _expansion;
        }

        /**
         * Return the expression used to validate the field.
         */
        public ExNode getValidationExpression()
        {
            return _validation;
        }

        public ExNode getDisableExpression()
        {
            return _disable;
        }

        /**
         * Return true if this Field is disabled.
         * This is equivalent to the old "hidden" attribute.
         */
        public boolean isDisabled(FormState state)
            throws GarrefenException
        {
            boolean disabled = false;
            if ( _disable != null )
                disabled = _disable.evalToBoolean(state);
            return disabled;
        }

        /**
         * Return the default value associated with this field.
         *
         * This does not return an enumerated constraint if
         * those are present, it doesn't care.
         */
        public Object getDefault(FormState state)
            throws GarrefenException
        {
            Object def = null;
            if ( _default != null )
                def = _default.evalToObject(state);
            return def;
        }

        /**
         * Return the fixed constraints for this field as a list
         * of their values, or null if there are none.
         */
        public List getConstraints(FormState state)
            throws GarrefenException
        {
            List constraints = null;

            // This returns the raw value of each fixed Value, in order. It returns null once the
            // values have been converted into allowedValues.
            if (_values != null) {
                constraints = new ArrayList();
                for (int i = 0; i < _values.length; i++)
                    constraints.add(_values[i].getValue());
            }

            return constraints;
        }

        /**
         * Return an array of Values that represents a fixed set
         * of constraints, or null if this field has no known
         * fixed set of constraints.
         */
        public Value[] getFixedValues()
        {
            return _values;
        }

        //
        // -----------------------------------------------------------------
        //

        protected Value getValue(FormState state, Object input, Value[] values)
            throws GarrefenException
        {
            Value value = null;

            // Only validate against fixed values.
            if (values != null && input != null) {

                // The loop stops at the first match. String constants are compared
                // case-insensitively against input.toString(), so the constant "Yes" matches the
                // input "YES". Other constants use equals().
                for (int i = 0; i < values.length && value == null; i++) {
                    Object v = values[i].getValue();
                    // if a string, case insensitive
                    if (v instanceof String) {
                        // The input could be a string or an arbitrary object.
                        // This is converting both to strings and doing a case
                        // insensitive match.
                        if (((String)v).equalsIgnoreCase(input.toString()))
                            value = values[i];
                    }
                    else if (v != null && v.equals(input))
                        value = values[i];
                }

                // When nothing matches, tolerant states get the raw input wrapped in a new Value.
                // Otherwise InvalidFieldValue is thrown. When values or input is null, there is no
                // validation and null is returned.
                if (value == null) {
                    if (!state .isTolerateInvalid())
                        throw new InvalidFieldValue(getPrompt(), input);

                    // Just return what was passed.
                    value = new Value();
                    value.setValue(input);
                }
            }
            return value;
        }

        /**
         * Return a list of matching values.
         */
        protected Value[] getValues(FormState state, List src, Value[] values)
            throws GarrefenException
        {
            // All invalid entries are collected before anything is thrown, so one exception
            // reports every bad value. The result is null when nothing was kept, including for an
            // empty or null source.
            Value[] vals = null;
            ArrayList invalid = null;
            ArrayList al = new ArrayList();
            boolean found = false;

            // Only validate against fixed values.
            if (src != null && values != null) {
                for (int i = 0; i < src.size(); i++) {
                    Object srcval = src.get(i);
                    found = false;
                    for (int j = 0; j < values.length; j++) {
                        Object constval = values[j].getValue();
                        if (srcval instanceof String) {
                            String s = (constval != null) ? constval.toString() : null;
                            if (((String)srcval).equalsIgnoreCase(s)) {
                                // Value does not override equals(), so this is an identity check.
                                // It stops one constant from being added twice when several inputs
                                // match it. For example, inputs "A" and "a" against the constant
                                // "a" give one entry.
                                if (!al.contains(values[j]))
                                    al.add(values[j]);
                                found = true;
                                break;
                            }
                        }
                        else if (srcval != null && srcval.equals(constval)) {
                            if (!al.contains(values[j]))
                                al.add(values[j]);
                            found = true;
                            break;
                        }
                    }

                    // In tolerant mode, an unmatched input is kept as a new Value holding the
                    // input itself, so the result may mix matched constants and raw inputs.
                    if (!found) {
                        // if we couldn't confirm this one, remember it
                        if (state.isTolerateInvalid()) {
                            Value val = new Value();
                            val.setValue(src.get(i));
                            al.add(val);
                        }
                        else {
                            if (invalid == null)
                                invalid = new ArrayList();
                            invalid.add(src.get(i));
                        }
                    }
                }
            }

            // if anything was invalid then we have to fail
            if (invalid != null) {
                Object[] msgs = invalid.toArray(new Object[invalid.size()]);
                throw new InvalidFieldValue(getPrompt(), msgs);
            }

            if (al.size() > 0)
                vals = (Value[])al.toArray(new Value[al.size()]);

            return vals;
        }

        public FieldDisplay getDisplay()
        {
            return _display;
        }

        public void setDisplay(FieldDisplay d)
        {
            FieldDisplay.clearOwner(_display);
            _display = d;
            FieldDisplay.setOwner(_display, this);
        }

        public void setDisplayClass(String name)
        {
            if (_display == null)
                setDisplay(new FieldDisplay());
            _display.setClassName(name);
        }

        public void setDisplayProperty(String name, Object value)
        {
            if (_display == null)
                setDisplay(new FieldDisplay());
            _display.setProperty(name, value);
        }

        /**
         * Indicates if the field is actually an ACTION_BUTTON
         * which does not gather data.
         */
        public boolean isButton()
        {
            return _button;
        }

        public void setButton(boolean b)
        {
            _button = b;
        }

        /**
         * Return true if this field is required to be visible and have a
         * non-null value.
         */
        public boolean isRequired()
        {
            boolean req = false;
            try {
                req = isRequired(null);
            }
            catch (GarrefenException e) {
                // ignore it, this can never happen
            }
            return req;
        }

        public boolean isRequired(ExState state)
            throws GarrefenException
        {
            boolean req = false;

            // Required is now a property that can evaluate
            // to a boolean;
            if ( _display != null ) {
                // The "required" property may be an expression, so it is evaluated with the given
                // state and then converted to a boolean. Without a Display the field is never
                // required.
                Object o = _display.getProperty(state, "required");
                req = Util.getBoolean(o);
            }

            return req;
        }

        /**
         * Return a boolean expression that if true forces
         * the field to be omitted.
         */
        public ExNode getHiddenExpression()
        {
            return _disable;
        }

        public void setDefault(Object o)
        {
            if (o == null)
                setDefaultExpression(null);
            else
                setDefaultExpression(new ExValueNode(o));
        }

        public boolean isHidden()
        {
            // A field with no Display is treated as hidden. Any setter that creates a Display,
            // such as setHelp() or setPrompt(), therefore makes the field visible.
            return (_display == null);
        }

        public void setHelp(String s)
        {
            if (_display == null)
                setDisplay(new FieldDisplay());
            _display.setProperty("help", s);
        }

        public String getHelp()
        {
            String help = null;
            if (_display != null) {
                Object o = _display.getProperty("help");
                if (o != null)
                    help = o.toString();
            }
            return help;
        }

        public void setPrompt(String s)
        {
            if (_display == null)
                setDisplay(new FieldDisplay());
            _display.setProperty("title", s);
        }

        public String getPrompt()
        {
            String prompt = null;
            if (_display != null)
                prompt = (String)_display.getProperty("title");
            return prompt;
        }

        public void setSize(int size)
        {
            if (_display == null)
                setDisplay(new FieldDisplay());
            // Sizes are stored as strings in the display, in the same form as they would appear in
            // XML.
            _display.setProperty("size", Util.itoa(size));
        }

        public void setMaxlen(int len)
        {
            if (_display == null)
                setDisplay(new FieldDisplay());
            _display.setProperty("maxLength", Util.itoa(len));
        }

        public void setRequired(boolean b)
        {
            // Setting false without a Display does nothing, because a field with no Display
            // already reports not required.
            if (b) {
                if (_display == null)
                    setDisplay(new FieldDisplay());
                _display.setProperty("required", "true");
            }
            else if (_display != null) {
                _display.setProperty("required", "false");
            }
        }

        //
        // -----------------------------------------------------------------
        //

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_CONFIRM, _confirmation);
            XmlUtil.addAttribute(b, ATT_TYPE, getType());
            XmlUtil.addAttribute(b, ATT_BUTTON, _button);
            XmlUtil.addAttribute(b, ATT_LIBRARY, _library);
            XmlUtil.addAttribute(b, ATT_RESACCTATTR, _resourceAccountAttribute);
            addCommonAttributes(b);

            // Nothing but attributes
            if ( _values == null &&
                 _default == null &&
                 _expansion == null &&
                 _disable == null &&
                 _validation == null &&
                 _derivation == null &&
                 _display == null &&
                 _properties == null &&
                 _items == null &&
                 _comments == null ) {
                // The element is self-closed only when every child part is absent. Child parts are
                // written in a fixed order: Comments, Display, Properties, Default, Derivation,
                // Expansion, Disable, Validation, FieldValues, nested items.
                b.append("/>\n");
            }
            else {
                b.append(">\n");
                int indent2 = indent + 2;

                XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);

                if (_display != null)
                    _display.toXml(b, indent2);

                Property.toXml(b, indent2, EL_PROPERTIES, _properties);

                addExpression(b, indent2, EL_DEFAULT, _default);

                addExpression(b, indent2, EL_DERIVE, _derivation);

                addExpression(b, indent2, EL_EXPANSION, _expansion);

                addExpression(b, indent2, EL_DISABLE, _disable);

                addExpression(b, indent2, EL_VALIDATION, _validation);

                if (_values != null) {
                    for (int i = 0; i < _values.length; i++) {
                        _values[i].toXml(b, indent2);
                    }
                }

                if (_items != null) {
                    for (int i = 0; i < _items.size(); i++) {
                        FormItem item = (FormItem)_items.get(i);
                        item.toXml(b, indent2);
                    }
                }

                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

        private void addExpression(StringBuffer b, int indent, String tag, ExNode node)
        {
            if (node != null) {
                XmlUtil.addStartTag(b, indent, tag, true);
                node.toXml(b, indent + 2);
                XmlUtil.addEndTag(b, indent, tag);
            }
        }

        //
        // Parsing
        //

        private void parseXml(Element e)
            throws GarrefenException
        {
            ArrayList values = null;
            ExEnvironment env = null;
            Form form = getForm();
            if (form != null)
                env = form.getEnvironment();

            _name = XmlUtil.getAttribute(e, ATT_NAME);

            // REVISIT: may need to be more flexible if we add field
            // references, if we do we will have to resolve this later
            _confirmation = XmlUtil.getAttribute(e, ATT_CONFIRM);

            // Are you an ACTION_BUTTON?
            _button = XmlUtil.getBooleanAttribute(e, ATT_BUTTON);

            _library = XmlUtil.getBooleanAttribute(e, ATT_LIBRARY);

            _resourceAccountAttribute = XmlUtil.getBooleanAttribute(e, ATT_RESACCTATTR);

            // Handle data type enum
            Syntax syntax = Syntax.findSyntax(XmlUtil.getAttribute(e, ATT_TYPE));
            setSyntax(syntax);

            parseCommonAttributes(e);

            for (Element child = XmlUtil.getChildElement(e) ;
                 child != null ;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals("Comments")) {
                    _comments = XmlUtil.getContent(child);
                }
                else if (tag.equals("Display")) {
                    setDisplay(new FieldDisplay(env, child));
                }
                else if (tag.equals(EL_DEFAULT)) {
                    setDefaultExpression(parseExpression(env, child));
                }
                else if (tag.equals(EL_EXPANSION) ||
                         tag.equals("expression")) {
                    // "Expansion" and "expression" wrappers both set the expansion expression, and
                    // "Hidden" and "Disable" both set the disable expression. When several appear,
                    // the last one in document order wins. On output they are always written as
                    // Expansion and Disable.
                    setExpansionExpression(parseExpression(env, child));
                }
                else if (tag.equals(EL_HIDDEN) || tag.equals(EL_DISABLE)) {
                    setDisableExpression(parseExpression(env, child));
                }
                else if (tag.equals(EL_DERIVE)) {
                    setDerivationExpression(parseExpression(env, child));
                }
                else if (tag.equals(EL_VALIDATION)) {
                    setValidationExpression(parseExpression(env, child));
                }
                else if (tag.equals(Value.ELEMENT)) {
                    Value v = new Value(child, env);
                    if (values == null)
                        values = new ArrayList();
                    values.add(v);
                }
                else if (tag.equals(EL_PROPERTIES)) {
                    setProperties(Property.parseXmlList(child, env));
                }
                else {
                    // Nested form items
                    FormItem item = null;
                    // Inside a Field, only Field, FieldLoop, FieldRef and FormRef children become
                    // nested items. Any other unrecognised tag is ignored without an error.
                    if (tag.equals(Field.ELEMENT))
                        item = new Field(child, this); // harmless, still allow
                    else if (tag.equals(Loop.ELEMENT))
                        item = new Loop(child, this);
                    else if (tag.equals(FieldRef.ELEMENT))
                        item = new FieldRef(child, this);
                    else if (tag.equals(FormRef.ELEMENT))
                        item = new FormRef(child, this);

                    if (item != null) {
                        if (_items == null)
                            _items = new ArrayList();
                        _items.add(item);
                    }
                }
            }

            // Fixed values are first collected in document order. convertAllowedValues() may then
            // fold them into the display and clear _values.
            if (values != null) {
                _values = (Value[])values.toArray(new Value[values.size()]);
                convertAllowedValues();
            }

            // This runs after all child elements, so explicit Display properties and Default
            // elements take precedence over the equivalent attributes.
            parseOldXml(env, e);

            // A Display with no class after parsing is either given "Text" or removed. It is
            // removed when it holds no properties, and then the field counts as hidden (isHidden()
            // checks for a null display). Values promoted by parseOldXml() count as properties, so
            // they keep the display.
            if ((_display != null) && (_display.getClassName() == null)) {
                // Fix up a display class if the real form declaration assumed
                // that class would be assigned based on the Syntax.
                if (_display.getProperties() == null || 
                    _display.getProperties().size() == 0) {
                    _display = null;
                } else
                    _display.setClassName("Text");
            }
        }

        private ExNode parseExpression(ExEnvironment env, Element wrapper)
            throws GarrefenException
        {
            ExNode exp = null;
            // Only the first child element of the wrapper is parsed. An empty wrapper gives a null
            // expression, which clears any expression set before.
            Element exel = XmlUtil.getChildElement(wrapper);
            if (exel != null) {
                exp = ExParser.parse(exel);
                // env will be null if this is being done before the item
                // has been added to a parent
                if (env != null)
                    env.link(exp);
            }
            return exp;
        }

        /**
         * Convert the fixed values into the "allowedValues" display
         * property, unless any of them have expansions.
         */
        private void convertAllowedValues()
        {
            if (_values != null) {
                // check for expansions, if any are present, then don't convert
                boolean expansions = false;
                // If even one value carries an expansion group, none of the values are converted.
                // All of them stay as FieldValue entries, so the expansions are kept.
                for (int i = 0; i < _values.length; i++) {
                    if (_values[i].getExpansions() != null) {
                        expansions = true;
                        break;
                    }
                }
                // After conversion, getFixedValues() returns null and the values exist only as the
                // "allowedValues" display property. Null values are dropped from that list. If
                // every value was null, no property is set, but _values is still cleared.
                if (!expansions) {
                    // No expansions, convert the values into allowedValues in the
                    // Display object.
                    List allowed = new ArrayList();
                    for (int i = 0; i < _values.length; i++) {
                        Object value = _values[i].getValue();
                        if (value != null) {
                            allowed.add(value);
                        }
                    }
                    if (allowed.size() > 0)
                        setDisplayProperty("allowedValues", allowed);

                    _values = null;
                }
            }
        }

        private void parseOldXml(ExEnvironment env, Element e)
            throws GarrefenException
        {
            int i;
            boolean b;
            String s;

            s = XmlUtil.getAttribute(e, ATT_DEFAULT);
            // The default attribute is used only when no Default element was parsed. It becomes a
            // constant expression that holds the attribute string.
            if (s != null && _default == null)
                setDefault(s);

            b = XmlUtil.getBooleanAttribute(e, ATT_NOWRAP);
            if (b)
                promoteProperty("noNewRow", "true");

            i = XmlUtil.getIntAttribute(e, ATT_SIZE);
            if (i > 0)
                setSize(i);

            i = XmlUtil.getIntAttribute(e, ATT_MAXLEN);
            if (i > 0)
                setMaxlen(i);

            // Only a true "required" attribute is promoted. A false attribute leaves any Display
            // setting unchanged.
            b = XmlUtil.getBooleanAttribute(e, ATT_REQUIRED);
            if (b)
                promoteProperty("required", "true");

            promoteProperty("help", XmlUtil.getAttribute(e, ATT_HELP));
            promoteProperty("title", XmlUtil.getAttribute(e, ATT_PROMPT));
            promoteProperty("rows", XmlUtil.getAttribute(e, ATT_ROWS));
            promoteProperty("columns", XmlUtil.getAttribute(e, ATT_COLUMNS));
            promoteProperty("labels", XmlUtil.getAttribute(e, ATT_LABELS));
            promoteProperty("availableTitle", XmlUtil.getAttribute(e, ATT_AVAILABLETITLE));
            promoteProperty("selectedTitle", XmlUtil.getAttribute(e, ATT_SELECTEDTITLE));

            for (Element child = XmlUtil.getChildElement(e) ;
                 child != null ;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                // Hidden children were already handled in parseXml(). They are parsed here only
                // when no disable expression was set there.
                if (tag.equals(EL_HIDDEN) && _disable == null) {
                    ExNode exp = parseExpression(env, child);
                    setDisableExpression(exp);
                }
                else if (tag.equals(EL_CONSTRAINTS)) {
                    // A Constraints expression becomes "allowedValues" only if that property is
                    // still unset. Values converted from FieldValue children were set earlier and
                    // therefore win.
                    ExNode exp = parseExpression(env, child);
                    promoteProperty("allowedValues", exp);
                }
            }

            // older support for partial prebuilt types
            s = XmlUtil.getAttribute(e, ATT_DISPLAYTYPE);
            // An unknown displaytype name is ignored. Names are matched case-sensitively against
            // the registered DisplayType names.
            if (s != null) {
                DisplayType dt = DisplayType.getDisplayType(s);
                if (dt != null) {
                    promoteDisplayType(dt);
                }
            }

            // a hidden field has no display
            if (XmlUtil.getBooleanAttribute(e, ATT_HIDDEN))
                _display = null;

        }

        /**
         * Promote certain attribute values to Display properties,
         * since that's where most of it belongs.
         */
        private void promoteProperty(String name, Object value)
        {
            // Same rule as the form-level promoteProperty(), except that a newly created Display
            // gets no class name here.
            if (value != null && (!(value instanceof String) || ((String)value).length() > 0)) {
                if (_display == null)
                    setDisplay(new FieldDisplay());

                if (_display.getPropertyObject(name) == null)
                    _display.setProperty(name, value);
            }
        }

        /**
         * Promote certain display types that may be used to
         * define a more complete set of display properties.
         */
        private void promoteDisplayType(DisplayType type)
        {
            // This always creates a Display. Types with no branch below, such as leftcheckbox, the
            // action buttons, link, daterange and datepicker, leave className null. The display
            // class then stays unset, and parseXml() later either drops the display or makes it
            // "Text". setDefaultProperty calls do not override properties that were declared
            // explicitly.
            if (_display == null)
                setDisplay(new FieldDisplay());

            // Add a Display class and set a few properties
            String className = null; 
            
            // Action variants use the same class as their plain counterpart and differ only by the
            // action flag. The class chosen here is applied only when the Display did not declare
            // one.
            if (type == DisplayType.LABEL) {
                className = "Label";
                _display.setDefaultProperty("noWrap", "true");
            }
            else if (type == DisplayType.SECTIONLABEL) {
                className = "SectionHead";
            }
            else if (type == DisplayType.TEXT) {
                className = "Text";
            }
            else if (type == DisplayType.SECRET_TEXT) {
                className = "Text";
                _display.setDefaultProperty("secret", "true");
            }
            else if (type == DisplayType.TEXTAREA) {
                className = "TextArea";
            }
            else if (type == DisplayType.READONLY_TEXT) {
                className = "Text";
                _display.setDefaultProperty("readOnly", "true");
            }
            else if (type == DisplayType.READONLY_TEXTAREA) {
                className = "TextArea";
                _display.setDefaultProperty("readOnly", "true");
            }
            else if (type == DisplayType.SELECT) {
                className = "Select";
            }
            else if (type == DisplayType.MULTISELECT) {
                className = "AppletMultiSelect";
            }
            else if (type == DisplayType.RADIO) {
                className = "Radio";
            }
            else if (type == DisplayType.CHECKBOX) {
                className = "Checkbox";
                _display.setDefaultProperty("alignment", "left");
            }
            else if (type == DisplayType.ACTION_SELECT) {
                className = "Select";
                _display.setAction(true);
            }
            else if (type == DisplayType.ACTION_MULTISELECT) {
                className = "AppletMultiSelect";
                _display.setAction(true);
            }
            else if (type == DisplayType.ACTION_RADIO) {
                className = "Radio";
                _display.setAction(true);
            }
            else if (type == DisplayType.ACTION_CHECKBOX) {
                className = "Checkbox";
                _display.setAction(true);
                _display.setDefaultProperty("alignment", "left");
            }
                                    
            // Only set the class if none was declared
            if ( _display.getClassName() == null )
                _display.setClassName(className);
        }
    }

    //--------------------------------------------------------------------------
    //
    // Value
    //
    // This is used to stored both allowed values and expantion values (the
    // form key values).
    //
    //--------------------------------------------------------------------------
    public static class Value
    {
        Object _value;
        ExpansionGroup[] _expansions;

        public static final String ELEMENT = "FieldValue";
        public static final String ATT_VALUE = "value";

        //
        // -----------------------------------------------------------------
        //

        public Value()
        {
        }

        public Value(Element e, ExEnvironment env)
            throws GarrefenException
        {
            parseXml(e, env);
        }

        //
        // -----------------------------------------------------------------
        //

        public void link(ExEnvironment env)
        {
            if (_expansions != null) {
                for (int i = 0; i < _expansions.length; i++)
                    _expansions[i].link(env);
            }
        }

        //
        // -----------------------------------------------------------------
        //

        public Object getValue()
        {
            return _value;
        }

        public void setValue(Object s)
        {
            _value = s;
        }

        public ExpansionGroup[] getExpansions()
        {
            return _expansions;
        }

        //
        // -----------------------------------------------------------------
        //

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_VALUE, _value);

            if (_expansions == null) {
                b.append("/>\n");
            }
            else {
                b.append(">\n");

                int indent2 = indent + 2;
                for (int i = 0; i < _expansions.length; i++)
                    _expansions[i].toXml(b, indent2);

                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

        //
        // -----------------------------------------------------------------
        //

        public void parseXml(Element e, ExEnvironment env)
            throws GarrefenException
        {
            ArrayList expansions = null;
            _value = XmlUtil.getAttribute(e, ATT_VALUE);
            // Child nodes are walked directly, and only ExpansionGroup elements are used. Text and
            // other elements are ignored. The value attribute is kept as a String.
            for (Node node = e.getFirstChild() ;
                 node != null ;
                 node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals(ExpansionGroup.ELEMENT)) {
                        ExpansionGroup eg = new ExpansionGroup(child, env);
                        if (expansions == null)
                            expansions = new ArrayList();
                        expansions.add(eg);
                    }
                }
            }

            if (expansions != null) {
                _expansions = (ExpansionGroup[])
                    expansions.toArray(new ExpansionGroup[expansions.size()]);
            }
        }
    }

    //--------------------------------------------------------------------------
    //
    // ExpansionGroup
    //
    //--------------------------------------------------------------------------
    public static class ExpansionGroup {

        ExNode _expression;
        Expansion[] _expansions;

        public static final String ELEMENT = "ExpansionGroup";

        //
        // -----------------------------------------------------------------
        //

        public ExpansionGroup()
        {
        }

        public ExpansionGroup(Element e, ExEnvironment env)
            throws GarrefenException
        {
            parseXml(e, env);
        }

        //
        // -----------------------------------------------------------------
        //

        public void link(ExEnvironment env)
        {
            env.link(_expression);
            if (_expansions != null) {
                for (int i = 0; i < _expansions.length; i++)
                    _expansions[i].link(env);
            }
        }

        //
        // -----------------------------------------------------------------
        //

        public boolean isActive(FormState s)
            throws GarrefenException
        {
            boolean active = false;
            // A group with no expression always applies. Otherwise the expression decides,
            // evaluated against the current form state.
            if (_expression == null) {
                // no expression, always active
                active = true;
            }
            else {
                active = _expression.evalToBoolean(s);
            }
            return active;
        }

        public ExNode getExpression()
        {
            return _expression;
        }

        public Expansion[] getExpansions()
        {
            return _expansions;
        }

        //
        // -----------------------------------------------------------------
        //

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addStartTag(b, indent, ELEMENT, true);

            int indent2 = indent + 2;

            if (_expression != null) {
                String wrapper = "expression";
                XmlUtil.addStartTag(b, indent2, wrapper, true);
                _expression.toXml(b, indent2 + 2);
                XmlUtil.addEndTag(b, indent2, wrapper);
            }

            if (_expansions != null) {
                for (int i = 0; i < _expansions.length; i++)
                    _expansions[i].toXml(b, indent2);
            }

            XmlUtil.addEndTag(b, indent, ELEMENT);
        }

        //
        // -----------------------------------------------------------------
        //

        public void parseXml(Element e, ExEnvironment env)
            throws GarrefenException
        {
            ArrayList expansions = null;
            for (Element child = XmlUtil.getChildElement(e) ;
                 child != null ;
                 child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
                if (tag.equals("expression")) {
                    // A later expression child replaces an earlier one. The old node is released
                    // from ownership before the new one is parsed and linked.
                    ExNode.clearOwner(_expression);
                    _expression = ExParser.parse(child);
                    ExNode.setOwner(_expression, this);
                    if (env != null)
                        env.link(_expression);
                }
                else if (tag.equals(Expansion.ELEMENT)) {
                    Expansion ex = new Expansion(child, env);
                    if (expansions == null)
                        expansions = new ArrayList();
                    expansions.add(ex);
                }
            }

            if (expansions != null) {
                _expansions = (Expansion[])
                    expansions.toArray(new Expansion[expansions.size()]);
            }
        }
    }

    //--------------------------------------------------------------------------
    //
    // Expansion
    //
    //--------------------------------------------------------------------------
    public static class Expansion
    {
        String _name;
        String _value;
        ExNode _expression;

        public static final String ELEMENT = "FieldExpansion";
        public static final String ATT_NAME = "name";
        public static final String ATT_VALUE = "value";

        //
        // -----------------------------------------------------------------
        //

        public Expansion()
        {
        }

        public Expansion(Element e, ExEnvironment env)
            throws GarrefenException
        {
            parseXml(e, env);
        }

        //
        // -----------------------------------------------------------------
        //

        public void link(ExEnvironment env)
        {
            env.link(_expression);
        }

        //
        // -----------------------------------------------------------------
        //

        public String getName()
        {
            return _name;
        }

        public void setName(String s)
        {
            _name = s;
        }

        public ExNode getExpression()
        {
            return _expression;
        }

        /**
         * Return the value of this expansion.  If there is no expression
         * this will simply return the value supplied in the "value"
         * attribute.  If there is an expression, it will be evaluated and
         * the result returned.
         */
        public Object getValue(FormState s)
            throws GarrefenException
        {
            // An expression, when present, overrides the literal value attribute, even if it
            // evaluates to null.
            Object value = _value;
            if (_expression != null) {
                value = _expression.evalToObject(s);
            }
            return value;
        }

        public void setValue(String s)
        {
            _value = s;
        }

        //
        // -----------------------------------------------------------------
        //

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_VALUE, _value);

            if (_expression == null) {
                b.append("/>\n");
            }
            else {
                b.append(">\n");

                int indent2 = indent + 2;
                String wrapper = "expression";
                XmlUtil.addStartTag(b, indent2, wrapper, true);
                _expression.toXml(b, indent2 + 2);
                XmlUtil.addEndTag(b, indent2, wrapper);
                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }

        //
        // -----------------------------------------------------------------
        //

        public void parseXml(Element e, ExEnvironment env)
            throws GarrefenException
        {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _value = XmlUtil.getAttribute(e, ATT_VALUE);

            // Only the first expression element found is used. It is linked only when an
            // environment is given.
            Element exel = XmlUtil.findElement(e, "expression");
            if (exel != null) {
                ExNode.clearOwner(_expression);
                _expression = ExParser.parse(exel);
                ExNode.setOwner(_expression, this);
                if (env != null)
                    env.link(_expression);
            }
        }
    }

    //
    // -----------------------------------------------------------------
    //

    public static class InvalidFieldValue extends GarrefenException
    {
        public InvalidFieldValue(String field, Object value)
        {
            // value.toString() is called on the input, so this constructor needs a non-null value.
            // getValue() only calls it with a non-null input.
            Message msg = new Message("Invalid value '" + value.toString() +
                                      "' for field " + field + ".");
            addMessage(msg);
        }

        public InvalidFieldValue(String field, Object[] values)
        {
            // Values are quoted and separated by commas. For example, {"x","y"} gives "Invalid
            // value(s) 'x', 'y' for field Prompt." A null array gives empty quotes text: "Invalid
            // value(s)  for field Prompt."
            StringBuffer buf = new StringBuffer();
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    buf.append("'" + values[i] + "'");
                    if (i != values.length - 1)
                        buf.append(", ");
                }
            }

            Message msg = new Message("Invalid value(s) " + buf.toString() +
                                      " for field " + field + ".");
            addMessage(msg);
        }
    }

    //--------------------------------------------------------------------------
    //
    // TEST
    //
    //--------------------------------------------------------------------------

    public static void main(String[] args) 
    {
        // Flags may appear anywhere. The first non-flag argument is the form file and the second
        // is the input map file. With fewer than two arguments only usage is printed.
        if (args.length < 2) {
            println("form [-derive] [-trace] [-echo] <formFile> <inputMapFile>");
        }
        else {
            try {
                boolean derive = false;
                boolean trace = false;
                boolean echo = false;
                String formFile = null;
                String inputFile = null;

                int psn = 0;
                for (int i = 0; i < args.length; i++) {
                    if (args[i].equals("-derive"))
                        derive = true;
                    else if (args[i].equals("-trace"))
                        trace = true;
                    else if (args[i].equals("-echo"))
                        echo = true;
                    else {
                        if (formFile == null)
                            formFile = args[i];
                        else if (inputFile == null)
                            inputFile = args[i];
                        else
                            println("Unknown option: " + args[i]);
                    }
                }
                String xml = Util.readFile(formFile);
                XmlUtil xu = XmlUtil.getDefault();
                Document doc = xu.parseString(xml);
                Element e = doc.getDocumentElement();
                // A Garrefen wrapper is skipped by using its first child element as the
                // configuration root.
                if (e.getTagName().equals("Garrefen")) {
                    // first child is a "Garrefen" tag
                    e = XmlUtil.getChildElement(e);
                }

                if (e != null) {
                    Configuration config = (Configuration)PersistentObject.create(e);
                    // Echo mode only round-trips the configuration to XML and does not run the
                    // form.
                    if (echo) {
                        String echoXml = config.toXml();
                        println(echoXml);
                    }
                    else {
                        Form form = (Form)config.getExtension();

                        FormState state = new FormState(form, null);
                        state.setTrace(trace);
                        if (inputFile != null) {
                            xml = Util.readFile(inputFile);
                            state.setInputs((Map)XmlObjectFactory.create(xml));
                        }

                        // Without -derive the form is expanded. With -derive it is derived. Both
                        // print the resulting output map as XML.
                        if (!derive) {
                            state.expand();
                            Map outputs = state.getOutputs();
                            String outXml = XmlObjectFactory.toXml(outputs);
                            println(outXml);
                        }
                        else {
                            state.derive();
                            Map outputs = state.getOutputs();
                            String outXml = XmlObjectFactory.toXml(outputs);
                            println(outXml); 
                        }
                    }
                }
            }
            catch (Exception e)
            {
                println(e.toString());
                e.printStackTrace();
            }
        }
    }

}
