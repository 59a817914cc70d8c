/*
 * Stores named attributes in a map whose values can be strings, other scalars, lists, nested
 * objects or plain maps, and lets callers read and write them with path strings such as a.b,
 * list[name], list[#2], list[*].x or list[attr=value]. The Map methods get, put and remove route
 * keys through getPath and setPath: getPath splits the path into tokens and walks them with
 * traversePath, while setPath walks the same tokens and creates intermediate objects and lists as
 * it goes. Aliases rename attribute names only at the getLocal, putLocal and removeLocal level.
 * The same tree can be flattened into a map of path keys by toMap and rebuilt from such a map by
 * assimilate, written and read as XML with toXml and parseXml, or written in a tag-per-attribute
 * form by toXmlNormalized.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML extensible, generic container of named attributes.  Attribute
 * values may be simple values, lists or nested objects, and can be
 * addressed with path expressions.
 *
 * GenericObject supports an optional form.  If the 'getForm' method is
 * called and the GenericObject does not have a Form, but has a FormRef whose
 * id starts with "file:", the form is read from that file and cached.
 */
public class GenericObject extends AbstractXmlObject implements java.util.Map {

    public static final String code_id = "$Id: GenericObject.java,v 1.26 2008/11/05 21:58:49 devuser Exp $";

    /**
     * Fully qualified class name, used only as the key passed to TraceManager.getTrace.
     */
    private static final String CLASS = "com.garrefen.object.GenericObject";

    /**
     * Trace channel for entry, exit and caught-exception events; setName, assimilate and
     * assimilateModifications are the methods that write to it.
     */
    private static final com.sun.idm.logging.trace.Trace TRACE =
            com.sun.idm.logging.trace.TraceManager.getTrace(CLASS);

    /**
     * Root tag written by toXml through getElementName, and the tag parseXml(String, boolean)
     * expects at the document root before it falls back to the root's first child.
     */
    public static final String ELEMENT = "Object";

    //////////////
    // CONSTANTS
    //////////////

    public static final int FLATTEN_NOTHING = 0;

    /**
     * Flattening levels for toMap: with FLATTEN_OBJECT_LISTS a list is expanded into indexed keys
     * only when it holds nested objects, maps or collections, FLATTEN_ALL expands every list, and
     * FLATTEN_NOTHING keeps each list as one value.
     */
    public static final int FLATTEN_OBJECT_LISTS = 1;

    public static final int FLATTEN_ALL = 2;

    /**
     * Syntax error codes returned by the path-writing setPath walker; any non-zero code makes the
     * public setPath throw a GarrefenException whose message carries the number and the path.
     */
    public static final int SYN_MISPLACED_DOT = 1;

    /**
     * Reported when a path step must descend into an object but finds a scalar, or when a named
     * list slot is given a value that is not a GenericObject.
     */
    public static final int SYN_NO_GEO = 2;

    /**
     * Reported when a dot arrives while the walker has neither a current object nor a pending
     * list.
     */
    public static final int SYN_NO_TARGET = 3;

    /**
     * Reported when a dot or the end of the path is reached with no pending attribute name, as in
     * a path that ends with a dot such as a. or contains a..b.
     */
    public static final int SYN_NO_NAME = 4;

    /**
     * Reported for a bracket that opens directly after a list step that has no selector yet, or
     * with no attribute name before it.
     */
    public static final int SYN_MISPLACED_LBRACKET = 5;

    /**
     * Reported for nested brackets such as a[x][y], where only a #n index may select a list inside
     * a list.
     */
    public static final int SYN_NAMED_LIST = 6;

    /**
     * Reported when a bracket is applied to an attribute or list slot that holds something other
     * than a list.
     */
    public static final int SYN_NO_LIST = 7;

    /**
     * Reported for empty brackets such as a[], or when the path ends while a list step still lacks
     * its selector.
     */
    public static final int SYN_NO_INDEX = 8;

    /**
     * Reported when two selectors follow one list step without a dot between them, as in a[x]y.
     */
    public static final int SYN_NO_DOT = 9;

    /**
     * Reported when a GenericObject stored at list[name] carries a different name attribute than
     * the selector.
     */
    public static final int SYN_MISMATCHED_NAMES = 10;

    ////////////
    // FIELDS
    ////////////

    String _id;

    /**
     * Form reference written to XML as a FormRef element; setFormRef, setForm and parseXml clear
     * the other field when they set one, but getForm caches a loaded form in _form while leaving
     * this reference in place.
     */
    ObjectRef _formRef;

    /**
     * Form object, set directly or cached by getForm; toXml writes it only when no reference is
     * set and _ignoreForm is false.
     */
    Form _form;

    /**
     * When true, toXml leaves out an embedded form and may then emit a self-closing element.
     */
    boolean _ignoreForm;

    /**
     * Attribute name to value map, created lazily on the first write or on the first call to
     * keySet, entrySet or values; while null, the read methods treat the object as empty.
     */
    Map _attributes;

    /**
     * Alias to real attribute name map consulted by getLocal, putLocal and removeLocal; null until
     * an alias is added or a map is set.
     */
    Map _aliases;

    /**
     * XML attribute and element names shared by toXml, toXmlAttribute and parseXml.
     */
    public static final String ATT_TYPE = "type";

    public static final String ATT_ID = "id";

    /**
     * The object's own name is stored as an ordinary attribute under this key, so getName,
     * setName, findObject and the list selectors all read the same entry, and toXml writes it on
     * the element instead of as a child.
     */
    public static final String ATT_NAME = "name";

    public static final String ATT_VALUE = "value";

    /**
     * Child element tags: toXml writes one Attribute element per entry and a FormRef wrapper
     * around the reference, and parseXml recognises the same tags.
     */
    public static final String EL_ATTRIBUTE = "Attribute";

    public static final String EL_FORMREF = "FormRef";

    /////////////////
    // CONSTRUCTORS
    /////////////////

    public GenericObject() {
    }
    
    /**
     * Create a GenericObject from a Map.
     */
    public GenericObject(Map map) throws GarrefenException {
        // Each key is treated as a path, so a flattened map from toMap with keys such as c[a].a
        // rebuilds the nested objects and lists.
        assimilate(map);
    }

    /**
     * Parse a GenericObject from XML.
     */
    public GenericObject(String xml) throws GarrefenException {
        parseXml(xml, false);
    }

    /**
     * Parse a GenericObject from XML, with an optional validation.
     */
    public GenericObject(String xml, boolean validate) throws GarrefenException {
        parseXml(xml, validate);
    }

    /**
     * Create a GenericObject from parsed XML.
     */
    public GenericObject(Element e) throws GarrefenException {
        parseXml(e);
    }

    /////////////////////
    // ACCESSOR SETTERS
    /////////////////////

    public void setId(String id) {
        _id = id;
    }

    /**
     * Setting a reference drops any form already held, so the next getForm call tries to load from
     * the reference again.
     */
    public void setFormRef(ObjectRef ref) {
        _formRef = ref;
        _form = null;
    }

    /**
     * Setting a form clears the reference, so toXml embeds this form instead of writing a FormRef.
     */
    public void setForm(Form f) {
        _form = f;
        _formRef = null;
    }

    public void setIgnoreForm(boolean b) {
        _ignoreForm = b;
    }

    private String toString(Object o) {
        return (o != null) ? o.toString() : null;
    }

    /**
     * Gives GenericObject:name when the object has a name attribute and falls back to
     * Object.toString otherwise; the name is read through getLocal, so an alias for name applies.
     */
    public String toString() {
        String name = getName();
        if (name == null) {
            return super.toString();
        }
        StringBuffer b = new StringBuffer();
        b.append("GenericObject");
        b.append(":");
        b.append(name);
        return b.toString();
    }

    /**
     * Starts the recursive display at indent zero with the object's own name as the first line.
     */
    public String toDisplayString() {
        StringBuffer b = new StringBuffer();
        int indent = 0;
        toDisplayString(b, indent, true);
        return b.toString();
    }

    /*
     * Builds an easily readable string representation of the object.
     */
    public void toDisplayString(StringBuffer b, int indent, boolean showName) {

        // The name becomes a heading line and everything below it is indented by two more spaces;
        // without a non-empty name, attributes print at the caller's indent with no heading.
        if (showName) {
            String goName = getName();
            if (goName != null && goName.length() > 0) {
                addIndent(b, indent);
                b.append(goName);
                b.append("\n");
                indent += 2;
            }
        }

        // Keys are sorted so the output order does not depend on the map's hashing; the name key
        // is skipped because it already appeared as the heading.
        boolean sort = true;

        if (_attributes != null) {
            if (sort) {
                Set keys = _attributes.keySet();
                List keylist = new ArrayList(keys);
                Collections.sort(keylist);
                Iterator it = keylist.iterator();
                while (it.hasNext()) {
                    String name = it.next().toString();
                    if (!name.equals(ATT_NAME)) {
                        Object value = _attributes.get(name);
                        addAttribute(b, indent, name, value);
                    }
                }
            } else {
                Iterator i = _attributes.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry e = (Map.Entry) i.next();
                    String name = e.getKey().toString();
                    if (!name.equals(ATT_NAME)) {
                        Object value = e.getValue();
                        addAttribute(b, indent, name, value);
                    }
                }
            }
        }
    }

    /**
     * Prints one attribute: a nested object prints under its own name rather than the attribute
     * key, a list holding at least one GenericObject prints one entry per element, and anything
     * else prints as key = value.
     */
    private void addAttribute(StringBuffer b, int indent, String name, Object value) {

        boolean done = false;
        if (value instanceof GenericObject) {
            ((GenericObject) value).toDisplayString(b, indent, true);
            done = true;
        } else if (value instanceof List) {
            List l = (List) value;

            if (l.size() > 0) {
                // A single nested object is enough to switch the whole list to per-element output;
                // a list of only scalars, or an empty list, falls through to the plain key = value
                // line, which shows the list's toString.
                boolean hasGO = false;
                for (Iterator iter = l.iterator(); iter.hasNext();) {
                    Object o = iter.next();
                    if (o instanceof GenericObject) {
                        hasGO = true;
                        break;
                    }
                }

                if (hasGO) {
                    int j = 0;
                    for (Iterator iter = l.iterator(); iter.hasNext();) {
                        Object o = iter.next();
                        addIndent(b, indent);
                        b.append(name);

                        if (o instanceof GenericObject) {
                            GenericObject go = (GenericObject) o;
                            String goName = go.getName();
                            b.append("[");
                            // Named objects are labelled by name and unnamed ones by position,
                            // e.g. the third element of accounts, if unnamed, prints as
                            // accounts[2] : with its attributes indented two more spaces and no
                            // heading of its own.
                            b.append((goName == null || goName.trim().length() == 0) ? Integer.toString(j) : goName);
                            b.append("] :\n");
                            go.toDisplayString(b, indent + 2, false);
                        } else {
                            b.append("[");
                            b.append(Integer.toString(j));
                            b.append("] = ");
                            b.append((o == null) ? "null" : o.toString());
                            b.append("\n");
                        }

                        j++;
                    }

                    done = true;
                }
            }
        }

        if (!done) {
            addIndent(b, indent);
            b.append(name);
            b.append(" = ");
            b.append((value == null) ? "null" : value.toString());
            b.append("\n");
        }

    }

    /**
     * Appends indent spaces; a zero or negative count appends nothing.
     */
    private void addIndent(StringBuffer b, int indent) {
        if (b != null && indent > 0) {
            for (int i = 0; i < indent; i++) {
                b.append(" ");
            }
        }
    }

    /////////////////////
    // ACCESSOR GETTERS
    /////////////////////

    public String getElementName() {
        return ELEMENT;
    }

    public String getId() {
        return _id;
    }

    public ObjectRef getFormRef() {
        return _formRef;
    }

    public Form getForm() {
        // Lazy load: only a reference id starting with file: is resolved, the rest of the id is
        // located with Util.findFile and parsed with XmlObjectFactory. Any failure, including a
        // parsed object that is not a Form, is swallowed and leaves _form null, so later calls try
        // again.
        if (_form == null && _formRef != null) {
            String id = _formRef.getId();
            if (id != null && id.startsWith("file:")) {
                String file = id.substring(5);
                try {
                    String path = com.garrefen.util.Util.findFile(file);
                    String xml = com.garrefen.util.Util.readFile(path);
                    _form = (Form) XmlObjectFactory.create(xml);
                } catch (Exception e) {
                    // ignore missing forms
                }
            }
        }
        return _form;
    }

    public Map getAttributes() {
        // Returns the live map rather than a copy, so changes through it bypass aliases and paths;
        // it is null until an attribute has been written.
        return _attributes;
    }

    ////////////////
    // DEBUG TOOLS
    ////////////////

    public void trace(String title) {
        // Output goes to standard output through println, and toXmlNoForm keeps any embedded form
        // out of the dump.
        if (title != null) {
            println("-----------------------------------------\n");
            println(title);
            println("-----------------------------------------\n");
        }
        String xml = toXmlNoForm();
        println(xml);
    }

    public void trace() {
        trace(null);
    }

    ////////////////////////////
    // ALIAS MANIPULATORS
    ////////////////////////////

    public void clearAliases() {
        // Dropping aliases leaves stored attributes under their real names; only later lookups by
        // alias stop resolving.
        _aliases = null;
    }

    /**
     * Add a single alias.
     */
    public void addAlias(String alias, String attribute) {
        // A null alias is ignored; a null attribute name removes the alias instead of mapping it.
        if (alias != null) {
            if (attribute != null) {
                // Create the alias.
                if (_aliases == null) {
                    _aliases = new HashMap();
                }
                _aliases.put(alias, attribute);
            } else {
                // Remove the alias.
                if (_aliases != null) {
                    _aliases.remove(alias);
                }
            }
        }
    }

    /**
     * Set the alias to attribute name map.
     */
    public void setAliases(Map aliases) {
        // The given map is used directly, and getLocal casts its values to String, so every value
        // must be a String attribute name.
        _aliases = aliases;
    }
    
    ////////////////////////////////////////////////////
    // PUBLIC UTILITIES
    ////////////////////////////////////////////////////
    
    /**
     * Given a list of (possibly path style) attribute names, remove those
     * attributes from the GenericObject.
     */
    public void filter(String[] names) throws GarrefenException {
        // Each name goes through setPath in remove mode, so path names reach into nested objects
        // and lists, and a path whose intermediate step is missing is skipped without error; a
        // malformed path still throws.
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                setPath(names[i], null, true);
            }
        }
    }

    /**
     * Given a GenericObject list attached some attribute (probably "accounts"), find the
     * object with the given name.
     */
    public static GenericObject findObject(List list, String name) {
        // Returns the first GenericObject in the list whose name equals the given one; a null name
        // matches the first object with no name, and non-GenericObject elements are skipped.
        GenericObject found = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (o instanceof GenericObject) {
                    GenericObject geo = (GenericObject) o;
                    String n = geo.getName();
                    if (name == null && n == null || name != null && n != null && name.equals(n)) {
                        found = geo;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Given a GenericObject list attached some attribute (probably "accounts"), find a match for
     * the given value in the given attribute.
     */
    public static GenericObject findObject(List list, String attname, Object value) {
        // Reads attname through get, so it may be a path; values are compared with equals, and a
        // null value matches the first object where the attribute is absent or null. setPath uses
        // this to resolve selectors such as [name=x].
        GenericObject found = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (o instanceof GenericObject) {
                    GenericObject geo = (GenericObject) o;
                    Object v = geo.get(attname);
                    if (value == null && v == null || value != null && v != null && value.equals(v)) {
                        found = geo;
                        break;
                    }
                }
            }
        }
        return found;
    }

    //////////////////////
    // java.util.Map API
    //////////////////////

    public void clear() {
        // Empties the map in place and keeps it; aliases and the form settings are untouched.
        if (_attributes != null) {
            _attributes.clear();
        }
    }

    /**
     * Checks only top-level keys, with no alias or path resolution, unlike get.
     */
    public boolean containsKey(Object key) {
        return (_attributes == null) ? false : _attributes.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return (_attributes == null) ? false : _attributes.containsValue(value);
    }

    /**
     * Creates the map if needed so callers get a live view that writes through to this object,
     * like keySet and values below.
     */
    public Set entrySet() {
        if (_attributes == null) {
            _attributes = new HashMap();
        }
        return _attributes.entrySet();
    }

    public Set keySet() {
        if (_attributes == null) {
            _attributes = new HashMap();
        }
        return _attributes.keySet();
    }

    /**
     * Delegates to getPath, so a key such as b.a or c[#0] is resolved as a path; non-String keys
     * are used through their toString.
     */
    public Object get(Object key) {
        if (key == null) {
            return null;
        }

        return getPath(key.toString());
    }

    public boolean isEmpty() {
        return (_attributes == null) ? true : _attributes.isEmpty();
    }

    /**
     * Reads the previous value through the same path first, then writes; a path syntax error
     * surfaces as IllegalArgumentException carrying the GarrefenException message, and a null key
     * fails in toString before anything is read.
     */
    public Object put(Object key, Object value) throws IllegalArgumentException {
        Object current = getPath(key.toString());
        try {
            setPath(key.toString(), value, false);
        } catch (GarrefenException e) {
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
        return current;
    }

    /**
     * Entries are applied one by one through assimilate; a path error stops at that entry and is
     * swallowed, so earlier entries stay applied and later ones are not applied.
     */
    public void putAll(Map src) throws UnsupportedOperationException {
        try {
            assimilate(src);
        } catch (GarrefenException e) {
            // errors are ignored
        }
    }

    /**
     * Returns the value that was at the path and then removes it; a missing intermediate step
     * removes nothing and raises no error.
     */
    public Object remove(Object key) throws IllegalArgumentException {
        Object current = getPath(key.toString());
        try {
            setPath(key.toString(), null, true);
        } catch (GarrefenException e) {
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
        return current;
    }

    /**
     * Counts only top-level attributes, including the name entry.
     */
    public int size() {
        return (_attributes == null) ? 0 : _attributes.size();
    }

    public Collection values() {
        if (_attributes == null) {
            _attributes = new HashMap();
        }
        return _attributes.values();
    }

    ////////////////////
    // COMPATIBILITY
    ////////////////////

    public Object put(Object key, boolean b) throws IllegalArgumentException {
        // Booleans and numbers are stored as their string forms, e.g. put(k, 42) stores the String
        // 42, which getBoolean and getLong convert back.
        String pszBool = b ? "true" : "false";
        return put(key, pszBool);
    }

    public Object put(Object key, int i) throws IllegalArgumentException {
        String pszInt = Integer.toString(i);
        return put(key, pszInt);
    }

    public Object put(Object key, long l) throws IllegalArgumentException {
        String pszLong = Long.toString(l);
        return put(key, pszLong);
    }
    
    /**
     * Add the given value to an attribute.  If current value of attribute is null, create
     * a single element list and put that on the attribute.
     */
    public void add(String path, Object value) throws GarrefenException {
        // Appending to an existing list changes that list in place, so any other holder of the
        // same list sees the new element; a scalar is wrapped with the new value into a new list,
        // e.g. x followed by add y gives [x, y].
        Object current = getPath(path);
        if (current == null) {
            List list = new ArrayList();
            list.add(value);
            setPath(path, list, false);
        } else {
            if (current instanceof List) {
                ((List) current).add(value);
            } else {
                List list = new ArrayList();
                list.add(current);
                list.add(value);
                setPath(path, list, false);
            }
                
        }
    }

    //////////////////////////
    // SCALAR VALUE ACCESSORs
    //////////////////////////

    /**
     * Returns the requested attribute.  The attribute can be referenced using a local
     * attribute name or an alias.  If there is both an alias match and a local attribute
     * name match, only the alias version will be checked.
     * @return The match or null if there is no match
     */
    public Object getLocal(String name) {
        // Plain names only: dots and brackets are not interpreted here, so getLocal of a.b looks
        // up a key literally named a.b.
        Object value = null;
        if (_attributes != null) {
            String actual = null;
            if (_aliases != null) {
                actual = (String) _aliases.get(name);
                if (actual != null) {
                    name = actual;
                }
            }
            value = _attributes.get(name);
        }
        return value;
    }

    /**
     * Writes under the aliased name when an alias exists, and stores a null value as a real entry
     * rather than removing the key, so containsKey still reports it.
     */
    public void putLocal(String name, Object value) throws GarrefenException {
        if (_attributes == null) {
            _attributes = new HashMap();
        }
        String actual = null;
        if (_aliases != null) {
            actual = (String) _aliases.get(name);
            if (actual != null) {
                name = actual;
            }
        }
        _attributes.put(name, value);
    }

    /**
     * Removes under the aliased name; nothing happens when the map has never been created.
     */
    public void removeLocal(String name) {
        if (_attributes != null) {
            String actual = null;
            if (_aliases != null) {
                actual = (String) _aliases.get(name);
                if (actual != null) {
                    name = actual;
                }
            }
            _attributes.remove(name);
        }
    }

    /**
     * Dates are formatted by Util.dateToString and encrypted values decrypted to text; every other
     * non-null value, lists included, gives its toString.
     */
    public String getString(String name) {
        String s = null;
        Object v = get(name);
        if (v instanceof Date) {
            s = com.garrefen.util.Util.dateToString((Date) v);
        } else if (v instanceof EncryptedData) {
            s = ((EncryptedData) v).decryptToString();
        } else {
            if (v != null) {
                s = v.toString();
            }
        }
        return s;
    }

    /**
     * A list value is returned as it is stored; a String is handed to Util.decodeCommaString; any
     * other type, or a missing value, yields null.
     */
    public List getList(String name) {
        List value = null;
        Object o = get(name);
        if (o instanceof List) {
            value = (List) o;
        } else if (o instanceof String) {
            value = com.garrefen.util.Util.decodeCommaString((String) o);
        }
        return value;
    }
    
    /**
     * Gets a List from the specified attribute, with each non-null element
     * converted to its string form.
     */
    public List getListOfStrings(String name) {
        // Builds a new list, leaving the stored one unchanged; null elements stay null.
        List list = getList(name);
        if (list != null) {
            List stringList = new ArrayList();
            for (int i = 0; i < list.size(); ++i) {
                Object o = list.get(i);
                if (o != null) {
                    o = o.toString();
                }
                stringList.add(o);
            }
            list = stringList;
        }
        return list;
    }

    /**
     * Returns null when the value is missing or is not a GenericObject, including when it is a
     * plain Map.
     */
    public GenericObject getObject(String name) {
        Object v = get(name);
        return (v instanceof GenericObject) ? (GenericObject) v : null;
    }
    
    /**
     * Gets the GenericObject for the specified attribute.  If the attribute
     * is not set, a new GenericObject is created and set in the GenericObject.
     */
    public GenericObject getObjectCreateIfNull(String name) {
        // Any non-object value at the name, such as a String, is replaced by the new empty object,
        // and since put goes through setPath, a path name creates the intermediate objects as
        // well.
        Object v = get(name);
        if (v instanceof GenericObject) {
            return (GenericObject) v;
        }

        // Create a new GenericObject and put this on the specified attribute
        // Return the GenericObject
        GenericObject geo = new GenericObject();
        this.put(name, geo);
        return geo;
    }

    /**
     * Only the exact lower-case string true counts as true, so TRUE or yes give false; numbers are
     * true when their int value is non-zero, so 0.5 gives false; a missing value is false.
     */
    public boolean getBoolean(String name) {
        boolean truth = false;
        Object v = get(name);
        if (v instanceof Boolean) {
            Boolean b = (Boolean) v;
            truth = b.booleanValue();
        } else if (v instanceof String) {
            String s = (String) v;
            truth = s.equals("true");
        } else if (v instanceof Number) {
            int ival = ((Number) v).intValue();
            truth = ival != 0;
        }

        return truth;
    }

    /**
     * An empty string yields null, a non-empty string is wrapped as new EncryptedData, and any
     * other type is wrapped from its toString.
     */
    public EncryptedData getEncrypted(String name) {
        EncryptedData ed = null;
        Object value = get(name);
        if (value != null) {
            if (value instanceof EncryptedData) {
                ed = (EncryptedData) value;

            } else if (value instanceof String) {
                String s = (String) value;
                if (s.length() > 0) {
                    ed = new EncryptedData((String) value);
                }

            } else {
                // OK, they did something bad.
                ed = new EncryptedData(value.toString());
            }
        }
        return ed;
    }

    /**
     * Get an attribute as a Date, returning null if it can't be parsed.
     *
     * @param name the GenericObject key
     * @return a Date or null
     */
    public java.util.Date getDate(String name) {
        // Uses the two-argument form with exceptions off, so an unparseable string gives null just
        // like a missing value.
        java.util.Date date = null;
        try {
            date = getDate(name, false);
        } catch (GarrefenException e) {
            /* Don't do anything. */
        }
        return date;
    }

    /**
     * Get an attribute as a Date, with controllable error handling.
     *
     * @param name the GenericObject key
     * @param throwExceptions true to throw an exception on an unparseable string,
     *                        false to return null instead
     * @return the date or null
     * @throws GarrefenException if the string can't be parsed and throwExceptions is set
     */
    public java.util.Date getDate(String name, boolean throwExceptions) throws GarrefenException {
        // Only Date and String values are converted; a String is parsed by Util.stringToDate, and
        // numbers or other types give null without an error even when throwExceptions is true.
        java.util.Date date = null;
        Object value = get(name);
        if (value != null) {
            if (value instanceof java.util.Date) {
                date = (java.util.Date) value;
            } else if (value instanceof String) {
                String s = value.toString();
                try {
                    date = com.garrefen.util.Util.stringToDate(s);
                } catch (java.text.ParseException e) {
                    if (throwExceptions) {
                        throw new GarrefenException("Invalid date format: " + s);
                    }
                }
            }
        }

        return date;
    }

    /**
     * Get an attribute as a Date, with controllable error handling and a
     * localized error message.
     *
     * @param name the GenericObject key
     * @param throwExceptions true to throw an exception on an unparseable string,
     *                        false to return null instead
     * @param locale to be used for the error message
     * @return the date or null
     * @throws GarrefenException if the string can't be parsed and throwExceptions is set
     */
    public java.util.Date getDate(String name, boolean throwExceptions, java.util.Locale locale)
                                 throws GarrefenException {
        // Same conversion as the two-argument form; only the message text differs, taken from the
        // message catalog key UI_INVALID_DATE_FORMAT for the given locale with the bad string as
        // its argument.
        java.util.Date date = null;
        Object value = get(name);
        if (value != null) {
            if (value instanceof java.util.Date) {
                date = (java.util.Date) value;
            } else if (value instanceof String) {
                String s = value.toString();
                try {
                    date = com.garrefen.util.Util.stringToDate(s);
                } catch (java.text.ParseException e) {
                    if (throwExceptions) {
                        String mess = com.garrefen.msgcat.Catalog.format(locale,
                                                                        "UI_INVALID_DATE_FORMAT",
                                                                        new Object[] { s });
                        throw new GarrefenException(mess);
                    }
                }
            }
        }

        return date;
    }

    /**
     * Conversion, including how a missing value is treated, is left entirely to Util.getInt.
     */
    public int getInt(String name) {
        Object v = get(name);
        return com.garrefen.util.Util.getInt(v);
    }

    /**
     * A missing value gives 0, numbers are truncated by longValue, strings go through
     * Long.parseLong, whose NumberFormatException propagates, and any other type throws
     * UnsupportedOperationException.
     */
    public long getLong(String name) {
        long value = 0;
        Object v = get(name);
        if (v instanceof Number) {
            value = ((Number) v).longValue();
        } else if (v instanceof String) {
            value = Long.parseLong((String) v);
        } else {
            if (v != null) {
                throw new UnsupportedOperationException();
            }
        }
        return value;
    }

    /**
     * Stores the name through putLocal, so a null name stores a null entry rather than removing
     * the key; any GarrefenException is only traced, not rethrown.
     */
    public void setName(String s) {
        final String METHOD = "setName";
        try {
            putLocal(ATT_NAME, s);
        } catch (GarrefenException e) {
            TRACE.caught4(METHOD, e);
        }
    }

    /**
     * Reads through getLocal and converts non-string names with toString, so a name stored as a
     * number still compares as text.
     */
    public String getName() {
        Object o = getLocal(ATT_NAME);
        return (o != null) ? o.toString() : null;
    }

    //////////////////////
    // PATH TRAVERSAL
    //////////////////////

    private Object getPath(String path) {
        // Paths without a dot or bracket take the direct route through getLocal; otherwise the
        // path is split with the delimiters kept as tokens, so a.b[#1] yields a . b [ #1 ], and
        // the first token names the top-level attribute where traversePath starts.
        Object result = null;

        if (path != null) {
            if (path.indexOf('.') >= 0 || path.indexOf('[') >= 0) {
                StringTokenizer toks = new StringTokenizer(path, ".[]", true);
                if (toks.hasMoreTokens()) {
                    String name = toks.nextToken();
                    result = traversePath(getLocal(name), toks);
                }
            } else {
                result = getLocal(path);
            }
        }

        return result;
    }

    /**
     * A token counts as a delimiter when it starts with a dot or a bracket; the tokenizers here
     * return each delimiter as a single-character token.
     */
    private boolean isDelimeter(String s) {
        boolean delim = false;
        if (s != null && s.length() > 0) {
            char first = s.charAt(0);
            delim = (first == '.' || first == '[' || first == ']');
        }
        return delim;
    }

    /**
     * Walks the remaining tokens from a starting value, remembering the last delimiter to decide
     * how the next name applies to a list. Nested GenericObjects hand the rest of the walk to a
     * recursive call, plain maps are read with get, and reaching null ends the walk with null. A
     * scalar reached while tokens remain is returned as it is and the rest of the path is not
     * used.
     */
    private Object traversePath(Object result, StringTokenizer toks) {
        if (result == null || toks == null) {
            return result;
        }

        String lastDelimiter = null;

        while (toks.hasMoreTokens() && result != null) {
            String name = toks.nextToken();
            if (isDelimeter(name)) {
                lastDelimiter = name;
                continue;
            }

            if (result instanceof GenericObject) {
                GenericObject geo = (GenericObject) result;
                return traversePath(geo.getLocal(name), toks);
            } else if (result instanceof Map) {
                Map map = (Map) result;
                result = map.get(name);
            } else if (result instanceof List) {
                List list = (List) result;

                if (lastDelimiter == null) {
                    println("GenericObject: no delimeter!");
                } else if (lastDelimiter.equals(".")) {
                    // find the object in the list with this name
                    int max = list.size();
                    // A dot before a name on a list selects the first GenericObject element with
                    // that name; no match leaves result null, which ends the walk.
                    result = null;
                    for (int i = 0; i < max; i++) {
                        Object o = list.get(i);
                        if (o instanceof GenericObject) {
                            GenericObject geo = (GenericObject) o;
                            if (geo.getName() != null && geo.getName().equals(name)) {
                                result = geo;
                                break;
                            }
                        }
                    }
                } else if (lastDelimiter.equals("[")) {
                    // Collects everything up to the matching close bracket into one selector,
                    // counting nested brackets, so [applications.ualDeployed=true] arrives as
                    // applications.ualDeployed=true and [a[#0]==x] keeps its inner brackets as
                    // a[#0]==x. The closing bracket itself is consumed but not appended.
                    StringBuffer sb = new StringBuffer(name.length() + 128);

                    // there may be nested brackets...
                    int count = 1;
                    boolean accumToBracket = true;
                    do {
                        sb.append(name);

                        name = toks.nextToken();
                        if ("]".equals(name)) {
                           accumToBracket = (--count > 0);

                        } else if ("[".equals(name)) {
                           count++;
                        }
                    } while (toks.hasMoreTokens() && accumToBracket);

                    name = sb.toString();

                    // Selector forms are tried in this order: * for every element, == for the
                    // first match, a single = for all matches, and otherwise #n for an index or a
                    // plain name.
                    if (name.equals("*")) {
                        // Special case: this is a long term path
                        // traversal of all element of a list ...
                        result = assembleList(list, toks);
                    } else if (name.indexOf("==") >= 0) {
                        // 'name' is a 'path==value' expression; find the
                        // first object whose attribute matches ...
                        int equals = name.indexOf("==");
                        String filterPath = name.substring(0, equals);
                        String filterValue = name.substring(equals + 2);
                        // E.g. [type==admin] splits at the first == into the path type and the
                        // value admin; only String attribute values can match, and the result is a
                        // single object, not a list.
                        result = searchList(list, filterPath, filterValue);
                    } else if (name.indexOf('=') >= 0) {
                        // Special case; this is a long term path
                        // traversal of all elements of list, filtered
                        // by some match ...
                        result = assembleFilteredList(list, name, toks);
                    } else {
                        // Conventional case...
                        int index = getCollectionIndex(name);
                        // A selector that is not #n is treated as a name, so [first] finds the
                        // element named first; #7 on a five-element list gives null rather than an
                        // exception.
                        if (index < 0) {
                            result = searchList(list, name);
                        } else {
                            try {
                                result = list.get(index);
                            } catch (IndexOutOfBoundsException e) {
                                result = null;
                            }
                        }
                    }
                    // The close bracket was already consumed by the loop above, so it is recorded
                    // here as the last delimiter.
                    lastDelimiter = "]";
                } else if (!lastDelimiter.equals("]")) {
                    println("GenericObject: invalid delimiter " + lastDelimiter);
                    return result;
                }
            } else {
                return result;
            }
        }

        return result;
    }

    /**
     * With no path after [*] the source list itself is returned. Otherwise the remaining path is
     * rebuilt as a string and walked afresh from each non-null element, keeping only non-null
     * results, so stuff[*].ref.name yields one name per element that has one, and null when none
     * do.
     */
    private List assembleList(List source, StringTokenizer toks) {
        List result = null;
        String path = assemblePath(toks);
        if (path == null) {
            result = source;
        } else {
            int max = source.size();
            for (int i = 0; i < max; i++) {
                Object target = source.get(i);
                if (target != null) {
                    toks = new StringTokenizer(path, ".[]", true);
                    Object value = traversePath(target, toks);
                    if (value != null) {
                        if (result == null) {
                            result = new ArrayList();
                        }
                        result.add(value);
                    }
                }
            }
        }
        return result;
    }

    // filter examples ...
    //   [accountId=ralph]
    //   [name=aview resource]
    //   [applications.ualDeployed=true]

    private List assembleFilteredList(List source, String filter, StringTokenizer toks) {
        // Splits the filter at its first =, so a=b=c matches attribute a against b=c. The
        // attribute is read with getString, which allows a path and formats dates. An absent
        // attribute matches only the filter value false, so [active=false] also selects objects
        // without active. Each match contributes itself, or the value of the trailing path if one
        // follows; null values are dropped, and no match returns null.
        List result = null;
        int equals = filter.indexOf('=');
        String filterPath = filter.substring(0, equals);
        String filterValue = filter.substring(equals + 1);
        String path = assemblePath(toks);
        int max = source.size();
        for (int i = 0; i < max; i++) {
            Object target = source.get(i);
            if (target != null && target instanceof GenericObject) {
                GenericObject geo = (GenericObject) target;
                String att = geo.getString(filterPath);
                boolean match = false;
                if (att != null) {
                    match = (att.equals(filterValue));
                } else {
                    match = (filterValue.equals("false"));
                }
                if (match) {
                    Object value = null;
                    if (path == null) {
                        value = geo;
                    } else {
                        toks = new StringTokenizer(path, ".[]", true);
                        value = traversePath(target, toks);
                    }
                    if (value != null) {
                        if (result == null) {
                            result = new ArrayList();
                        }
                        result.add(value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Take all remaining tokens in the list, and assemble them into a
     * string.
     */
    private String assemblePath(StringTokenizer toks) {
        // Leading close brackets and dots are dropped so the tail .ref.name becomes ref.name,
        // ready to be split again for each element; after the first real token every token,
        // delimiters included, is kept.
        StringBuffer b = new StringBuffer();
        boolean started = false;
        while (toks.hasMoreTokens()) {
            String tok = toks.nextToken();
            if (!started && !tok.equals("]") && !tok.equals(".")) {
                started = true;
            }
            if (started) {
                b.append(tok);
            }
        }
        return (b.length() > 0) ? b.toString() : null;
    }

    /**
     * Recognises only # followed by one or more digits and nothing else: #3 gives 3 and #03 gives
     * 3, while #, #-1, #1a and plain 3 give -1; a digit string too large for an int also gives -1.
     */
    private int getCollectionIndex(String tok) {
        int index = -1;

        int len = tok.length();
        if (tok == null || len <= 1 || tok.charAt(0) != '#') {
            return index;
        }

        boolean allChars = true;
        for (int i = 1; i < len; i++) {
            if (!Character.isDigit(tok.charAt(i))) {
                allChars = false;
                break;
            }
        }

        if (!allChars) {
            return index;
        }

        try {
            index = Integer.parseInt(tok.substring(1));
        } catch (NumberFormatException e) {
            // Don't really care at this point
        }

        return index;
    }

    // search of a list for GenericObject's with given name
    private GenericObject searchList(List list, String name) {
        // Null elements and non-object elements are skipped; objects without a name never match.
        GenericObject found = null;
        if (list != null && name != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o != null && o instanceof GenericObject) {
                    GenericObject geo = (GenericObject) o;
                    String geoname = geo.getName();
                    if (geoname != null && geoname.equals(name)) {
                        found = geo;
                        break;
                    }
                }
            }
        }
        return found;
    }

    // search of a list for GenericObject instances whose match attribute equals the given value
    private GenericObject searchList(List list, String matchPath, String matchValue) {
        // The attribute is read through get, so matchPath may itself be a path; non-String values
        // such as numbers or dates never match, even when their text would.
        GenericObject found = null;
        if (list != null && matchPath != null && matchValue != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o != null && o instanceof GenericObject) {
                    GenericObject geo = (GenericObject) o;
                    Object geoObj = geo.get(matchPath);
                    if (geoObj != null && geoObj instanceof String) {
                        String geoValue = (String) geoObj;
                        if (geoValue.equals(matchValue)) {
                            found = geo;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Paths without a dot or bracket write or remove the local attribute directly; everything else
     * goes to the token walker, starting at this object with the first token as the pending name,
     * and a positive code from the walker becomes a GarrefenException naming the code and the
     * whole path.
     */
    private void setPath(String path, Object value, boolean remove) throws GarrefenException {
        if (path != null) {
            if (path.indexOf('.') >= 0 || path.indexOf('[') >= 0) {
                StringTokenizer toks = new StringTokenizer(path, ".[]", true);
                if (toks.hasMoreTokens()) {
                    String name = toks.nextToken();
                    int error = setPath(this, name, toks, value, remove);
                    if (error > 0) {
                        throw new GarrefenException("Path syntax error " + com.garrefen.util.Util.itoa(error) + " : " + path);
                    }
                }
            } else {
                if (remove) {
                    removeLocal(path);
                } else {
                    putLocal(path, value);
                }
            }
        }
    }

    /**
     * A token-driven state machine: obj is the map being written into and name the pending
     * attribute in it, while targetList and targetListIndex hold a list and its selector once a
     * bracket has been seen. A dot turns the pending step into a new obj, a bracket turns it into
     * a list, and other tokens become the next name or selector. Missing steps are created as new
     * GenericObjects and lists, except when removing, where a missing step sets invalid and ends
     * the walk silently.
     */
    private int setPath(Map obj, String name, StringTokenizer toks, Object value, boolean remove)
            throws GarrefenException {
        // invalid marks a removal whose target does not exist; it ends the loop and skips the
        // final write without reporting an error.
        boolean invalid = false;
        int syntaxError = 0;
        List targetList = null;
        String targetListIndex = null;

        boolean accumToBracket = false;
        while (toks.hasMoreTokens() && syntaxError == 0 && !invalid) {
            String nexttok = toks.nextToken();
            if (nexttok.equals(".")) {
                // A dot after a list step resolves the selector to one element, which becomes the
                // new obj and clears the list state.
                if (targetList != null) {
                    if (targetListIndex == null) {
                        // error! no filter for list ...
                        syntaxError = SYN_MISPLACED_DOT;
                    } else {
                        // A #n selector takes the element at that position; when it is past the
                        // end or null, a new GenericObject is placed there with nulls padding the
                        // gap, e.g. e[#3].a on an empty list gives null, null, null and then the
                        // new object holding a.
                        int index = getCollectionIndex(targetListIndex);
                        if (index >= 0) {
                            Object o = getListCarefully(targetList, index);
                            if (o != null && !(o instanceof Map)) {
                                // error!
                                syntaxError = SYN_NO_GEO;
                            } else if (o != null) {
                                obj = (Map) o;

                                // obj is already in the list ...
                                targetList = null;
                                targetListIndex = null;
                            } else {
                                if (remove) {
                                    // no such object; we can pretend is has been removed ...
                                    invalid = true;
                                } else {
                                    // otherwise, add new object ...
                                    GenericObject child = new GenericObject();
                                    setListCarefully(targetList, index, child);
                                    obj = child;

                                    // obj is now in the list, ready for targetList ...
                                    targetList = null;
                                    targetListIndex = null;
                                }
                            }
                        } else {
                            // search for obj in list
                            Object o = null;
                            // Other selectors search the list: a==b and a=b both match attribute a
                            // against b, and a bare selector matches the name attribute, so [x] is
                            // the same as [name=x]. A new element built for a missing match is
                            // given that attribute, which for [name=x] names it x.
                            int idx = targetListIndex.indexOf("==");
                            String attrName = null;
                            String attrValue = null;
                            if (idx > 0) {
                                attrName = targetListIndex.substring(0, idx);
                                attrValue = targetListIndex.substring(idx + 2);
                            } else {
                                idx = targetListIndex.indexOf("=");
                                if (idx > 0) {
                                    attrName = targetListIndex.substring(0, idx);
                                    attrValue = targetListIndex.substring(idx + 1);
                                } else {
                                    attrName = "name";
                                    attrValue = targetListIndex;
                                }
                            }
                            o = findObject(targetList, attrName, attrValue);

                            if (o != null) {
                                obj = (GenericObject) o;
                                // obj is already in the list ...
                                targetList = null;
                                targetListIndex = null;
                            } else {
                                if (remove) {
                                    // no such object; we can pretend is has been removed ...
                                    invalid = true;
                                } else {
                                    // otherwise, add new object ...
                                    GenericObject child = new GenericObject();
                                    child.put(attrName, attrValue);
                                    targetList.add(child);
                                    obj = child;

                                    // obj is now in the list, ready for targetList ...
                                    targetList = null;
                                    targetListIndex = null;
                                }
                            }
                        }
                    }
                } else if (obj == null) {
                    // error!
                    syntaxError = SYN_NO_TARGET;
                } else if (name == null) {
                    // error!
                    syntaxError = SYN_NO_NAME;
                } else {
                    // A pending name before a dot is resolved in the current obj: a missing value
                    // becomes a new child object, a map becomes the next obj, a list waits for a
                    // selector, and a scalar is an error; so accounts.x.y reaches the same element
                    // as accounts[x].y.
                    Object current;
                    if (obj instanceof GenericObject) {
                        current = ((GenericObject) obj).getLocal(name);
                    } else {
                        current = obj.get(name);
                    }

                    if (current == null) {
                        if (remove) {
                            // no such object; we can pretend is has been removed ...
                            invalid = true;
                        } else {
                            // otherwise, add new object ...
                            GenericObject child = new GenericObject();
                            if (obj instanceof GenericObject) {
                                ((GenericObject) obj).putLocal(name, child);
                            } else {
                                obj.put(name, child);
                            }
                            obj = child;
                        }
                    } else if (current instanceof Map) {
                        obj = (Map) current;
                    } else if (current instanceof List) {
                        targetList = (List) current;
                        targetListIndex = null;
                        obj = null;
                    } else {
                        syntaxError = SYN_NO_GEO;
                    }
                }
                // The name has been consumed into obj or targetList, so a following name token
                // starts fresh.
                name = null;
            } else if (nexttok.equals("[")) {
                // Marks that the next name token opened a bracket, so it is gathered together with
                // any inner delimiters up to the matching close bracket.
                accumToBracket = true;
                // A bracket directly after a #n selector steps into a nested list at that
                // position, creating it when the slot is empty, as in m[#0][#1].
                if (targetList != null) {
                    // error!
                    if (targetListIndex == null) {
                        syntaxError = SYN_MISPLACED_LBRACKET;
                    } else {
                        int index = getCollectionIndex(targetListIndex);
                        if (index < 0) {
                            syntaxError = SYN_NAMED_LIST;
                        } else {
                            Object current = getListCarefully(targetList, index);
                            if (current == null) {
                                List l = new ArrayList();
                                setListCarefully(targetList, index, l);
                                targetList = l;
                            } else if (current instanceof List) {
                                targetList = (List) current;
                            } else {
                                syntaxError = SYN_NO_LIST;
                            }
                        }
                    }
                } else if (obj == null || name == null) {
                    // error!
                    syntaxError = SYN_MISPLACED_LBRACKET;
                } else {
                    // A bracket after a name makes that attribute the target list, creating an
                    // empty list when it is absent; obj is cleared because the next step selects
                    // inside the list.
                    Object current;
                    if (obj instanceof GenericObject) {
                        current = ((GenericObject) obj).getLocal(name);
                    } else {
                        current = obj.get(name);
                    }

                    if (current == null) {
                        if (remove) {
                            // no such object; we can pretend is has been removed ...
                            invalid = true;
                        } else {
                            // otherwise, new list ...
                            targetList = new ArrayList();
                            if (obj instanceof GenericObject) {
                                ((GenericObject) obj).putLocal(name, targetList);
                            } else {
                                obj.put(name, targetList);
                            }
                        }
                    } else if (current instanceof List) {
                        targetList = (List) current;
                    } else {
                        syntaxError = SYN_NO_LIST;
                    }
                    obj = null;
                }
                targetListIndex = null;
                name = null;
            } else if (nexttok.equals("]")) {
                // A close bracket reaches this branch only when no selector token came before it,
                // since the gathering loop below consumes the bracket of any non-empty selector;
                // a[] thus reports SYN_NO_INDEX.
                if (targetList != null && targetListIndex == null) {
                    syntaxError = SYN_NO_INDEX;
                }
            } else {
                // Assemble a bracketed expression such as
                // [applications.ualDeployed=true] into a single token ...
                accumToBracket = (accumToBracket && !nexttok.equals("]"));
                // Counting nested brackets keeps expressions like [a[#0]=x] whole; the loop stops
                // at the matching close bracket or when no tokens remain.
                if (accumToBracket) {
                    StringBuffer sb = new StringBuffer(nexttok.length() + 128);
                    int count = 1;
                    while (true) {
                        sb.append(nexttok);

                        nexttok = toks.nextToken();
                        if (nexttok.equals("[")) {
                          count++;
                        } else  if (nexttok.equals("]")) {
                          accumToBracket = (--count > 0);
                        }

                        if (!toks.hasMoreTokens() || !accumToBracket) {
                           break;
                        }
                    }
                    nexttok = sb.toString();
                    accumToBracket = false; // everything was accum'ed
                }

                // Outside a list the token is the next attribute name; inside one it is the list's
                // selector, and a second selector without a dot between them is an error.
                if (targetList == null) {
                    name = nexttok;
                } else {
                    if (targetListIndex != null) {
                        syntaxError = SYN_NO_DOT;
                    } else {
                        targetListIndex = nexttok;
                    }
                }
            }
        }

        // The final step writes or removes the value: at a list slot for a list step, otherwise
        // under name in obj.
        if (!invalid && syntaxError == 0) {
            if (targetList != null) {
                if (targetListIndex == null) {
                    // error! no filter for list ...
                    syntaxError = SYN_NO_INDEX;
                } else {
                    // A named final selector can only remove the element with that name or append
                    // a GenericObject whose name equals the selector, e.g. putting an object named
                    // x at list[x]; a null value with put does nothing, and removing a name no
                    // element carries does nothing.
                    int index = getCollectionIndex(targetListIndex);
                    if (index < 0) {
                        if (remove) {
                            // remove, based on index being a name value
                            Object o = findObject(targetList, targetListIndex);
                            if (o != null) {
                                targetList.remove(o);
                            }
                        } else {
                            if (value != null) {
                                // value must be a GenericObject named after the index
                                if (!(value instanceof GenericObject)) {
                                    syntaxError = SYN_NO_GEO;
                                } else {
                                    GenericObject geo = (GenericObject) value;
                                    if (!targetListIndex.equals(geo.getName())) {
                                        syntaxError = SYN_MISMATCHED_NAMES;
                                    } else {
                                        // add new element ...
                                        targetList.add(geo);
                                    }
                                }
                            }
                        }
                    } else {
                        // Indexed removal shifts later elements down and ignores indexes past the
                        // end; an indexed put overwrites the slot, padding with nulls first when
                        // the list is shorter.
                        if (remove) {
                            if (index < targetList.size()) {
                                targetList.remove(index);
                            }
                        } else {
                            setListCarefully(targetList, index, value);
                        }
                    }
                }
            } else if (obj != null) {
                // GenericObject targets go through the local methods so aliases apply; plain maps
                // are written with put and remove as they are.
                if (name != null) {
                    if (obj instanceof GenericObject) {
                        GenericObject geo = (GenericObject) obj;
                        if (remove) {
                            geo.removeLocal(name);
                        } else {
                            geo.putLocal(name, value);
                        }
                    } else {
                        if (remove) {
                            obj.remove(name);
                        } else {
                            obj.put(name, value);
                        }
                    }
                } else {
                    // error!
                    syntaxError = SYN_NO_NAME;
                }
            }
        }

        return syntaxError;
    }

    /**
     * Returns null for an index past the end so callers can treat it like an empty slot; callers
     * pass only non-negative indexes.
     */
    private Object getListCarefully(List list, int index) {
        Object o = null;
        if (list != null && index < list.size()) {
            o = list.get(index);
        }
        return o;
    }

    /**
     * Grows the list with nulls until the index exists, then sets it: on an empty list, index 2
     * adds three nulls and then replaces the last one; a negative index changes nothing.
     */
    private void setListCarefully(List list, int index, Object value) {
        if (list != null && index >= 0) {
            int max = list.size();
            if (index >= max) {
                for (int i = max; i <= index; i++) {
                    list.add(null);
                }
            }
            list.set(index, value);
        }
    }

    /**
     * Replace the current attributes Map, with the given attributes.
     */
    public void setAttributes(Map map) throws GarrefenException {
        // Existing attributes are removed first, but aliases and form settings survive; a failing
        // path in the new map stops partway and leaves the earlier entries already written.
        clear();
        assimilate(map);
    }

    /////////////////////
    // MAP ASSIMILATION
    /////////////////////

    /**
     * Assimilates a map.
     */
    public void assimilate(Map map) throws GarrefenException {
        // Every key goes through setPath, so flattened keys from toMap rebuild nested objects and
        // lists; keys are applied in the source map's iteration order.
        final String METHOD = "assimilate(Map)";
        TRACE.entry1(METHOD, "map=" + map);

        if (map != null) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = entry.getKey().toString();
                Object value = entry.getValue();
                setPath(name, value, false);
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Assimilates a map modification(s).
     */
    public void assimilateModifications(Map map) throws GarrefenException {
        final String METHOD = "assimilate(Map)";
        TRACE.entry1(METHOD, "map=" + map);

        if (map != null) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = entry.getKey().toString();
                Object value = entry.getValue();
                // A Modification value is applied to the value currently at that path and its
                // result stored; other values are stored unchanged, as assimilate does.
                if (value instanceof Modification) {
                    Modification m = (Modification) value;
                    Object current = getPath(name);
                    value = m.process(current);
                }
                setPath(name, value, false);
            }
        }

        TRACE.exit1(METHOD);
    }

    /**
     * Transform the geo into a Map, without flattening lists.
     */
    public Map toMap() {
        return toMap(null, FLATTEN_NOTHING);
    }
    
    /**
     * Transform the geo into a Map, with a boolean request for flattening lists.
     * This version can not disambiguate flattening 'any list' or 'only object lists';
     * for that use toMap(String context, int level)
     */
    public Map toMap(boolean flattenLists) {
        // true maps to FLATTEN_ALL, so lists of plain values are expanded as well.
        int level = (flattenLists) ? FLATTEN_ALL : FLATTEN_NOTHING;
        return toMap(null, level);
    }
    
    /**
     * Transform the geo into a Map, with a specifying an extent to list-to-flatten.
     */
    public Map toMap(int level) {
        return toMap(null, level);
    }

    /**
     * Transform the geo into a Map, with a specifying a root key context, and
     * without flattening lists.
     */
    public Map toMap(String context) {
        return toMap(context, FLATTEN_NOTHING);
    }

    /**
     * Transform the geo into a Map, with a specifying a root key context, and
     * specifying whether to avoid flattening lists--convert lists into a
     * numeric or name sub-key level.
     * This two argument version can not disambiguate flattening 'any list' or 'only object lists';
     * for that use toMap(String context, int level)
     */
    public Map toMap(String context, boolean flattenLists) {
        int level = (flattenLists) ? FLATTEN_ALL : FLATTEN_NOTHING;
        return toMap(context, level);
    }
    
    /**
     * Transform the geo into a Map, with a root key context and
     * an extent to list-flatting: 0 = no flatting, 1 = flatten object lists, 2 = any list
     */
    public Map toMap(String context, int level) {
        // Collects into one flat map: nested object keys are joined with dots and list elements
        // get [name] or [#i] suffixes, so the keys are paths that setPath accepts and assimilate
        // can rebuild from.
        Map map = new HashMap();
        toMap(map, context, level);
        return map;
    }

    /**
     * context is the path prefix for this object's attributes; it is null at the top, so top-level
     * keys are the bare attribute names.
     */
    private void toMap(Map map, String context, int level) {
        if (_attributes != null) {
            Iterator it = _attributes.entrySet().iterator();
            StringBuffer b = new StringBuffer();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = entry.getKey().toString();
                Object value = entry.getValue();

                String newcontext = name;
                if (context != null) {
                    b.setLength(0);
                    b.append(context);
                    b.append(".");
                    b.append(name);
                    newcontext = b.toString();
                }

                toMap(map, newcontext, value, level);
            }
        }
    }

    /**
     * A null value is kept as a null entry under its path, a nested object recurses with the path
     * as its prefix, and other values are stored unchanged unless they are lists to be flattened.
     */
    private void toMap(Map map, String context, Object value, int level) {
        if (value == null) {
            map.put(context, value);
        } else if (value instanceof GenericObject) {
            GenericObject child = (GenericObject) value;
            child.toMap(map, context, level);
        } else if (level != FLATTEN_NOTHING && value instanceof List) {
            List list = (List) value;

            // One pass decides the key form: names are used only if every element is a
            // GenericObject with a name, and a list counts as simple when it holds no objects,
            // maps or collections, null elements included.
            boolean useNames = true;
            boolean simpleList = true;
            int max = list.size();
            for (int i = 0; i < max; i++) {
                Object o = list.get(i);
                if (o instanceof GenericObject) {
                    simpleList = false;
                    if (((GenericObject) o).getName() == null) {
                        useNames = false;
                    }
                } else {
                    useNames = false;
                    if (o instanceof Map || o instanceof Collection) {
                        simpleList = false;
                    }
                }
            }

            // If it's a list of simple values and only object lists are
            // flattened, then put it in the map with the list as a value.
            if (simpleList && level == FLATTEN_OBJECT_LISTS) {
                // Under FLATTEN_OBJECT_LISTS a simple list such as groups stays one entry holding
                // the list, while FLATTEN_ALL gives one [#i] key per element; an empty list under
                // FLATTEN_ALL produces no key at all. A list of objects named a and b under c
                // gives keys like c[a].x and c[b].x.
                map.put(context, value);

            } else {
                StringBuffer b = new StringBuffer();
                for (int i = 0; i < max; i++) {
                    Object o = list.get(i);
                    b.setLength(0);
                    String newcon;
                    if (useNames) {
                        GenericObject geo = (GenericObject) o;
                        b.append(context);
                        b.append("[");
                        b.append(geo.getName());
                        b.append("]");
                        newcon = b.toString();
                    } else {
                        b.append(context);
                        b.append("[#");
                        b.append(com.garrefen.util.Util.itoa(i));
                        b.append("]");
                        newcon = b.toString();
                    }

                    // Each element recurses with the same level, so lists inside list elements are
                    // flattened too.
                    toMap(map, newcon, o, level);
                }
            }
        } else {
            map.put(context, value);
        }
    }

    /////////////////////////
    // SORTING
    /////////////////////////

    public static void sort(List list) {
        // Sorts in place by name, ignoring case, with unnamed objects first; every element must be
        // a GenericObject or the comparator's cast fails.
        if (list != null) {
            NameComparator c = new NameComparator();
            Collections.sort(list, c);
        }
    }

    /**
     * Sorts by the text of the attribute, read through get so attname may be a path; objects
     * lacking it come first.
     */
    public static void sort(List list, String attname) {
        if (list != null) {
            NameComparator c = new NameComparator(attname);
            Collections.sort(list, c);
        }
    }

    /**
     * Compares two GenericObjects by name or by one attribute's text, ignoring case, ordering a
     * null key before any non-null key and treating two nulls as equal.
     */
    private static class NameComparator implements Comparator, Serializable {

        String _attribute;

        public NameComparator() {
        }

        public NameComparator(String att) {
            _attribute = att;
        }

        public int compare(Object o1, Object o2) {
            int cmp = 0;

            GenericObject geo1 = (GenericObject) o1;
            GenericObject geo2 = (GenericObject) o2;
            String key1 = null;
            String key2 = null;

            // Attempt to use names for comp
            if (_attribute == null) {
                key1 = geo1.getName();
                key2 = geo2.getName();
            } else {
                Object a1 = geo1.get(_attribute);
                Object a2 = geo2.get(_attribute);
                if (a1 != null) {
                    key1 = a1.toString();
                }
                if (a2 != null) {
                    key2 = a2.toString();
                }
            }

            if (key1 != null && key2 != null) {
                cmp = key1.compareToIgnoreCase(key2);
            } else if (key1 == null && key2 == null) {
                cmp = 0;
            } else if (key1 == null) {
                cmp = -1;
            } else {
                cmp = 1;
            }

            return cmp;
        }
    }

    //////////////
    // XML STUFF
    //////////////

    public String toXmlNoForm() {
        // Suppresses the embedded form for one toXml call so the dump shows the reference, if any,
        // and the attributes.
        _ignoreForm = true;
        String xml = toXml();
        _ignoreForm = false;
        return xml;
    }

    public void toXml(StringBuffer b, int indent) {
        // The id and name are passed to XmlUtil as attributes of the Object element itself.
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_ID, _id);
        String name = getName();
        XmlUtil.addAttribute(b, ATT_NAME, name);
        // The element is self-closed when there is no form reference, no form to write, and no
        // attribute besides the name, e.g. an object holding only a name; otherwise a FormRef or
        // Form comes first, then one Attribute element per remaining key in sorted order.
        if (_formRef == null
             && (_form == null || _ignoreForm)
             && (_attributes == null
                  || _attributes.size() == 0
                  || (_attributes.size() == 1 && name != null))) {

            b.append("/>\n");

        } else {
            b.append(">\n");

            int indent2 = indent + 2;

            // A reference takes precedence over an embedded form, so at most one of them is
            // written.
            if (_formRef != null) {
                _formRef.toXml(b, indent2, EL_FORMREF);

            } else if (_form != null && !_ignoreForm) {
                _form.toXml(b, indent2, true);
            }

            boolean sort = true;

            if (_attributes != null) {
                if (sort) {
                    Set keys = _attributes.keySet();
                    List keylist = new ArrayList(keys);
                    Collections.sort(keylist);
                    Iterator it = keylist.iterator();
                    while (it.hasNext()) {
                        name = it.next().toString();
                        if (!name.equals(ATT_NAME)) {
                            Object value = _attributes.get(name);
                            toXmlAttribute(b, indent2, name, value);
                        }
                    }
                } else {
                    Iterator i = _attributes.entrySet().iterator();
                    while (i.hasNext()) {
                        Map.Entry e = (Map.Entry) i.next();
                        name = e.getKey().toString();
                        if (!name.equals(ATT_NAME)) {
                            Object value = e.getValue();
                            toXmlAttribute(b, indent2, name, value);
                        }
                    }
                }
            }
            XmlUtil.addEndTag(b, indent, getElementName());
        }
    }

    /**
     * Strings go into a value attribute, null gives an empty Attribute element, and any other
     * value, numbers and dates included, is written as a child element by XmlObjectFactory, which
     * parseXml turns back with XmlObjectFactory.create.
     */
    private void toXmlAttribute(StringBuffer b, int indent, String name, Object value) {
        XmlUtil.addOpenStartTag(b, indent, EL_ATTRIBUTE);
        XmlUtil.addAttribute(b, ATT_NAME, name);

        if (value instanceof String) {
            XmlUtil.addAttribute(b, ATT_VALUE, value.toString());
            b.append("/>\n");
        } else if (value == null) {
            b.append("/>\n");
        } else {
            b.append(">\n");
            XmlObjectFactory.toXml(b, indent + 2, value);
            XmlUtil.addEndTag(b, indent, EL_ATTRIBUTE);
        }
    }

    // ///////////////////////
    // PARSING ...
    // ///////////////////////

    public void parseXml(Element e) throws GarrefenException {
        // Reads into the current state without clearing it first, so parsing into an object that
        // already holds attributes merges them; the element's tag is not checked here.
        _id = XmlUtil.getAttribute(e, ATT_ID);

        String objname = XmlUtil.getAttribute(e, ATT_NAME);
        if (objname != null) {
            putLocal(ATT_NAME, objname);
        }

        // Children are handled by tag: Form and FormRef replace each other, Attribute adds one
        // entry, and any other tag is ignored.
        for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
            String tag = child.getTagName();
            if (tag.equals("Form")) {
                _form = new Form(child);
                _formRef = null;
            } else if (tag.equals(EL_FORMREF)) {
                // The FormRef wrapper holds the actual reference as its first child element; an
                // empty wrapper still clears the form but leaves _formRef as it was.
                Element refel = XmlUtil.getChildElement(child);
                if (refel != null) {
                    _formRef = new ObjectRef(refel);
                }
                _form = null;
            } else if (tag.equals(EL_ATTRIBUTE)) {
                String name = XmlUtil.getAttribute(child, ATT_NAME);
                if (name != null) {
                    // A value attribute takes precedence; only without one is the first child
                    // element turned into an object, and an Attribute with neither stores null.
                    Object value = XmlUtil.getAttribute(child, ATT_VALUE);
                    if (value == null) {
                        Element valel = XmlUtil.getChildElement(child);
                        if (valel != null) {
                            value = XmlObjectFactory.create(valel);
                        }
                    }
                    // An Attribute named name is dropped when the element already had a name
                    // attribute, so the element attribute wins.
                    if (!name.equals(ATT_NAME) || objname == null) {
                        putLocal(name, value);
                    }
                }
            }
        }
    }

    /**
     * A document whose root is not an Object element is treated as a wrapper and its first child
     * element is parsed instead.
     */
    public void parseXml(String xml, boolean validate) throws GarrefenException {
        XmlUtil xu = XmlUtil.getDefault();
        Document doc = xu.parseString(xml, validate);
        if (doc != null) {
            Element e = doc.getDocumentElement();
            if (e != null) {
                if (!e.getTagName().equals(getElementName())) {
                    e = XmlUtil.getChildElement(e);
                }
                parseXml(e);
            }
        }
    }

    /**
     * Produces XML where element names come from the attribute names instead of generic Attribute
     * elements.
     */
    public String toXmlNormalized() {
        StringBuffer b = new StringBuffer();
        toXmlNormalized(b, 0);
        return b.toString();
    }

    public void toXmlNormalized(StringBuffer b, int indent) {
        toXmlNormalized(b, indent, null);
    }

    public void toXmlNormalized(StringBuffer b, int indent, String name) {

        // The root tag is the object's class attribute when one exists and no name was passed in,
        // else object; in the first case the class attribute is not repeated as a child element.
        boolean usedClass = false;
        if (name == null) {
            name = getString("class");
            if (name != null) {
                usedClass = true;
            } else {
                name = "object";
            }
        }
        XmlUtil.addStartTag(b, indent, name, true);

        int indent2 = indent + 2;
        // The id child is written on every call, whatever its value; how a null id is rendered is
        // left to XmlUtil.addElement.
        XmlUtil.addElement(b, indent2, "id", _id);

        if (_attributes != null) {
            boolean sort = true;
            if (sort) {
                Set keys = _attributes.keySet();
                List keylist = new ArrayList(keys);
                Collections.sort(keylist);
                Iterator it = keylist.iterator();
                while (it.hasNext()) {
                    String attname = it.next().toString();
                    if (usedClass) {
                        if (attname.equals("class")) {
                            continue;
                        }
                    }
                    Object value = _attributes.get(attname);
                    toXmlNormalized(b, indent2, attname, value);
                }
            } else {
                Iterator i = _attributes.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry e = (Map.Entry) i.next();
                    String attname = e.getKey().toString();
                    if (usedClass) {
                        if (attname.equals("class")) {
                            continue;
                        }
                    }
                    Object value = e.getValue();
                    toXmlNormalized(b, indent2, attname, value);
                }
            }
        }

        XmlUtil.addEndTag(b, indent, name);
    }

    /**
     * Nested objects take the attribute name as their tag, lists get a wrapper element named after
     * the attribute, other non-null values become simple text elements, and null becomes an empty
     * element.
     */
    private void toXmlNormalized(StringBuffer b, int indent, String name, Object value) {
        if (value instanceof GenericObject) {
            ((GenericObject) value).toXmlNormalized(b, indent, name);
        } else if (value instanceof List) {
            XmlUtil.addStartTag(b, indent, name, true);
            int indent2 = indent + 2;
            List l = (List) value;
            for (int i = 0; i < l.size(); i++) {
                Object o = l.get(i);

                String elname = null;
                // Objects without a class attribute in a list whose name ends in s are tagged by
                // dropping the s, e.g. accounts gives account; objects with a class use it as
                // their tag, objects in other lists become object, and scalars get no name, so
                // XmlObjectFactory writes them in its own form.
                if (o instanceof GenericObject) {
                    GenericObject geo = (GenericObject) o;
                    String cname = geo.getString("class");
                    if (cname == null) {
                        // Singularize the list name ...
                        if (name.length() > 1 && name.endsWith("s")) {
                            elname = name.substring(0, name.length() - 1);
                        }
                    }
                }
                toXmlNormalized(b, indent2, elname, o);
            }
            XmlUtil.addEndTag(b, indent, name);
        } else if (value != null) {
            if (name != null) {
                XmlUtil.addElement(b, indent, name, value.toString());
            } else {
                XmlObjectFactory.toXml(b, indent, value);
            }
        } else {
            if (name != null) {
                XmlUtil.addIndent(b, indent);
                b.append("<");
                b.append(name);
                b.append("/>\n");
            } else {
                XmlUtil.addIndent(b, indent);
                b.append("<null/>\n");
            }
        }

    }

    /**
     * Hands this object to a static browse(GenericObject) method found by reflection on a UI
     * editor class; if that class is not available, or the call fails, the error is only printed.
     */
    public void browse() {
        String className = "com.garrefen.ui.editor.view.ViewEditorMain";
        Class javaClass = null;
        try {
            javaClass = Class.forName(className);
            Class[] argClasses = { GenericObject.class };
            Object[] args = { this };
            java.lang.reflect.Method method = javaClass.getMethod("browse", argClasses);
            method.invoke(null, args);
        } catch (Throwable t) {
            println(t.toString());
        }
    }

    /**
     * Runs test3 and prints any failure with its stack trace.
     */
    public static void main(String[] args) {
        try {
            test3(args);
        } catch (Throwable t) {
            println(t.toString());
            t.printStackTrace();
        }
    }

    /**
     * All console output in this class goes through here to standard output.
     */
    public static void println(String msg) {
        System.out.println(msg);
    }

    /**
     * Prints each entry as key=value, one per line, in the map's own iteration order.
     */
    public static void dumpMap(Map map) {
        if (map != null) {
            println("Map:");
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = entry.getKey().toString();
                Object value = entry.getValue();
                if (value != null) {
                    println(name + "=" + value.toString());
                } else {
                    println(name + "=null");
                }
            }
        }
    }

    /**
     * Command line tool that evaluates paths against an object read from a file.
     */
    public static void test1(String[] args) throws Exception {
        // Expects an object file and either a single path or a file of paths, one per line; -test
        // runs test2 instead, and more than two plain arguments are reported as unknown.
        if (args.length < 1) {
            println("geo [options] <objectFile> [ <path> | <pathFile> ]");
            println("options:");
            println("-test run built-in tests");
        } else {
            boolean test = false;
            String objFile = null;
            String pathFile = null;
            int psn = 0;
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-test")) {
                    test = true;
                } else {
                    if (objFile == null) {
                        objFile = args[i];
                    } else if (pathFile == null) {
                        pathFile = args[i];
                    } else {
                        println("Unknown option: " + args[i]);
                    }
                }
            }

            if (test) {
                test2();
            } else {
                if (pathFile == null) {
                    println("No path or path file specified.");
                } else {
                    String xml = com.garrefen.util.Util.readFile(objFile);
                    XmlUtil xu = XmlUtil.getDefault();
                    Document doc = xu.parseString(xml);
                    Element e = doc.getDocumentElement();
                    // A wrapper root element is unwrapped to its first child before the object is
                    // built.
                    if (e.getTagName().equals("Garrefen")) {
                        e = XmlUtil.getChildElement(e);
                    }
                    if (e != null) {
                        GenericObject geo = new GenericObject(e);
                        File f = new File(pathFile);
                        // An existing file is read as a list of paths; any other second argument
                        // is evaluated as a path itself.
                        if (f.isFile()) {
                            String paths = com.garrefen.util.Util.readFile(pathFile);
                            StringTokenizer toks = new StringTokenizer(paths, "\n");
                            while (toks.hasMoreTokens()) {
                                String path = toks.nextToken();
                                Object value = geo.get(path);
                                println(path + " = " + ((value == null) ? "null" : value.toString()));
                            }
                        } else {
                            Object value = geo.get(pathFile);
                            println(pathFile + " = " + ((value == null) ? "null" : value.toString()));
                        }
                    } else {
                        println("No object found in file");
                    }
                }
            }
        }
    }

    public static void test2() throws Exception {
        // Builds a tree with one path of each kind, then checks that toMap(true) followed by the
        // Map constructor gives back identical XML, e.g. d[#3] becomes a four-slot list that
        // flattens to one key per slot.
        GenericObject geo = new GenericObject();
        geo.put("a", "1");
        geo.put("b.a", "2");
        geo.put("b.b.a", "3");
        geo.put("c[a].a", "4");
        geo.put("c[b].a", "5");
        geo.put("d[#3]", "6");
        geo.put("e[#3].a", "7");
        // A null value is stored as a real entry, so foo appears in the XML and in the flattened
        // map.
        geo.put("foo", null);
        String xml = geo.toXml();
        println(xml);
        Map map = geo.toMap(true);
        dumpMap(map);
        GenericObject geo2 = new GenericObject(map);
        String xml2 = geo2.toXml();
        if (!xml.equals(xml2)) {
            println("XML inequal after map transformation");
        }

        List list = new ArrayList();
        for (int i = 0; i < 10; i++) {
            GenericObject level2 = new GenericObject();
            level2.put(ATT_NAME, "level2" + com.garrefen.util.Util.itoa(i));
            GenericObject level3 = new GenericObject();
            level3.put(ATT_NAME, "level3" + com.garrefen.util.Util.itoa(i));
            level2.put("ref", level3);
            list.add(level2);
        }
        GenericObject level1 = new GenericObject();
        level1.put("stuff", list);

        // stuff[*].ref.name walks ref.name from each of the ten level2 objects in order, giving
        // the level3 names that the loop compares against the expected values.
        List names = level1.getList("stuff[*].ref.name");
        for (int i = 0; i < 10; i++) {
            String name = (String) names.get(i);
            println(name);
            String expected = "level3" + com.garrefen.util.Util.itoa(i);
            if (!name.equals(expected)) {
                println("Unexpected name " + name);
            }
        }

        // [name=level25] keeps only the object with that name, and the filtered walk returns a
        // list, so getString gives the list's text form rather than a bare name.
        String s = level1.getString("stuff[name=level25].ref.name");
        println("S is " + s);
    }

    public static void test3(String[] args) {
        // Writes a nested user tree through paths, including list elements selected by name that
        // are created on first use, and prints it with toXmlNormalized, where the accounts list
        // elements are tagged account unless they carry a class attribute.
        GenericObject geo = new GenericObject();
        geo.put("user.garrefen.accountId", "jdoe");
        geo.put("user.garrefen.password", "xyzzy");
        geo.put("user.global.fullname", "Jane Doe");
        geo.put("user.global.email", null);
        geo.put("user.accounts[Solaris].homeDirectory", "/usr/jdoe");
        geo.put("user.accounts[LDAP].email", "jdoe@mail.example");
        geo.put("user.accounts[LDAP].class", "ldap");

        List l = new ArrayList();
        l.add("one");
        l.add("two");

        // Storing a list under an element of another list shows how lists of plain values appear
        // in the normalized XML.
        geo.put("user.accounts[Solaris].groups", l);

        println(geo.toXmlNormalized());
    }
}
