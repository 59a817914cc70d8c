/*
 * Describes one configuration option a publisher declares (its key, display type, label, help key,
 * select choices and whether configure requires it) and also exposes that data as a read-only Map.
 * The shorter constructors all lead to the six-argument one, which stores the fields and builds a
 * backing map. Every Map read delegates to that map, and every Map write throws
 * UnsupportedOperationException.
 */
package com.sun.idm.logging.audit;

import com.garrefen.util.ListUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Configuration options for audit publishers */
public class PublisherOption implements Map {
    public static final String code_id = "$Id: PublisherOption.java,v 1.6 2008/11/05 21:58:10 devuser1 Exp $";

    public static final String CLASS = "com.sun.idm.logging.audit.PublisherOption";

    /**
     * Display-type constants for the type field; the constructor does not check that a given type
     * is one of them.
     */
    public static final String DISPLAY_TYPE_TEXT = "text";

    public static final String DISPLAY_TYPE_CHECKBOX = "checkbox";

    public static final String DISPLAY_TYPE_TEXTAREA = "textarea";

    public static final String DISPLAY_TYPE_SECRET_TEXT = "secret";

    public static final String DISPLAY_TYPE_SELECT = "select";

    private final String name;

    private final String type;

    private final boolean isRequired;

    private final String displayName;

    private final String help;

    /**
     * Stored as passed, not copied; getSelectValues returns this same reference.
     */
    private final Map selectValues;

    /**
     * Backing map for the Map methods; the help text sits under key helpKey, not help.
     */
    private final Map map;

    /**
     * Built on first toString call and cached, which holds because every field it reads is final.
     */
    private String _toString;

    /**
     * The shorter constructors default isRequired to false and displayName, helpKey and select
     * values to null.
     */
    public PublisherOption(String name, String type) {
        this(name, type, false, null, null);
    }

    public PublisherOption(String name, String type, boolean isRequired) {
        this(name, type, isRequired, null, null);
    }

    public PublisherOption(String name, String type, boolean isRequired, String displayName) {
        this(name, type, isRequired, displayName, null);
    }

    public PublisherOption(String name, String type, boolean isRequired, String displayName, String helpKey) {
        this(name, type, isRequired, displayName, helpKey, null);
    }

    public PublisherOption(String name, String type, boolean isRequired, String displayName, String helpKey,
            Map values) {
        this.name = name;
        this.type = type;
        this.isRequired = isRequired;
        this.displayName = displayName;
        this.help = helpKey;
        this.selectValues = values;

        // isRequired is stored as the string "true" or "false", so get("isRequired") yields a
        // String while isRequired() yields a boolean.
        map = ListUtil.map("name", name, "type", type, "isRequired", (isRequired ? "true" : "false"), "displayName",
                displayName, "helpKey", helpKey, "selectValues", values);
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public Set entrySet() {
        return map.entrySet();
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * Answers false directly instead of asking the backing map.
     */
    public boolean isEmpty() {
        return false;
    }

    public Set keySet() {
        return map.keySet();
    }

    /**
     * Writes are rejected so an option cannot change after construction.
     */
    public Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map t) {
        throw new UnsupportedOperationException();
    }

    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    public int size() {
        return map.size();
    }

    public Collection values() {
        return map.values();
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHelp() {
        return help;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public Map getSelectValues() {
        return selectValues;
    }

    public String toString() {
        if (null == _toString) {
            // Starts from Object's class-name-and-hash form, then appends optional fields only
            // when non-null, giving e.g. "...: name=file, type=text, isRequired=true" for an
            // option with no label, help or choices.
            StringBuffer sb = new StringBuffer(super.toString());
            sb.append(": name=").append(name);
            sb.append(", type=").append(type);
            sb.append(", isRequired=").append(isRequired);

            if (null != displayName) {
                sb.append(", displayName=").append(displayName);
            }
            if (null != help) {
                sb.append(", help=").append(help);
            }
            if (null != selectValues) {
                sb.append(", selectValues=").append(selectValues);
            }
            _toString = sb.toString();
        }
        return _toString;
    }
}
