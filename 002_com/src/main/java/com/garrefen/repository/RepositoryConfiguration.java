/*
 * Holds a data store's configuration, read from and written back to XML. Per-type data (a
 * delete-destroy interval and the names of inline attributes) is kept by type name, and store
 * settings are kept only once they are set. The constructor reads only the attributes named in
 * DEFAULTS and only TypeData children, and toXml writes the same shape back in sorted name order.
 * Getters fall back to defaults (interval 0, a null inline list, the DEFAULTS value), and setters
 * create a type's entry on demand.
 */
package com.garrefen.repository;

import com.garrefen.object.Type;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings a data store keeps per type: how long deleted objects are
 * kept before they are destroyed, and the attributes stored inline; and
 * the store's own settings (lock time-out, block sizes, length limits),
 * an attribute each, kept only when set (else the default holds).
 *
 * <pre>
 * &lt;RepositoryConfiguration lockTimeoutMillis='600000'&gt;
 *   &lt;TypeData name='User' deleteDestroyInterval='0'&gt;
 *     &lt;InlineAttribute name='email'/&gt;
 *   &lt;/TypeData&gt;
 * &lt;/RepositoryConfiguration&gt;
 * </pre>
 */
public class RepositoryConfiguration extends AbstractXmlObject {

    public static final String code_id =
        "$Id: RepositoryConfiguration.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ELEMENT = "RepositoryConfiguration";
    static final String EL_TYPE_DATA = "TypeData";
    static final String EL_INLINE = "InlineAttribute";
    static final String ATT_NAME = "name";
    static final String ATT_INTERVAL = "deleteDestroyInterval";

    /** The lock time-out (ms) of the objects a checkout or lock takes. */
    public static final String LOCK_TIMEOUT_MILLIS = "lockTimeoutMillis";

    /**
     * The store's settings and their defaults; 0 is no limit. Only the
     * lock time-out is used by the file store.
     */
    static final Map DEFAULTS = new LinkedHashMap();

    static {
        // DEFAULTS is a LinkedHashMap, so getSettingNames lists the lock time-out first and then
        // the unlimited settings in array order.
        DEFAULTS.put(LOCK_TIMEOUT_MILLIS, Long.valueOf(Repository.DEFAULT_LOCK_TIMEOUT));
        String[] unlimited = {
            "blockRowsList", "blockRowsGet", "maxConcurrentConnections", "maxXmlLength",
            "maxSummaryLength", "optimizeReplaceAttributes", "maxInList", "maxDelSet",
            "mcDBCall", "mcDeleteAttrval", "mcInsertAttrval", "mcUpdateAttrval"
        };
        // Each of these defaults to 0, which means no limit.
        for (int i = 0; i < unlimited.length; i++)
            DEFAULTS.put(unlimited[i], Long.valueOf(0));
    }

    /** type name -> TypeData */
    Map _types = new TreeMap();

    /** setting name -> Long, the settings set */
    Map _settings = new TreeMap();

    /**
     * One record per type: _interval starts at 0 and _inline starts empty, which is what toXml
     * writes for a type created only by a setter.
     */
    static class TypeData {
        long _interval;
        List _inline = new ArrayList();
    }

    public RepositoryConfiguration() {
    }

    /**
     * Only attributes whose names are DEFAULTS keys are read, so unknown attributes on the element
     * are ignored and _settings keys stay a subset of DEFAULTS.
     */
    public RepositoryConfiguration(Element e) {
        for (Iterator it = DEFAULTS.keySet().iterator(); it.hasNext(); ) {
            String name = (String)it.next();
            String value = XmlUtil.getAttribute(e, name);
            if (value != null)
                _settings.put(name, Long.valueOf(Util.atol(value)));
        }
        // Children other than TypeData are skipped, and inside a TypeData only InlineAttribute
        // children count.
        for (Element t = XmlUtil.getChildElement(e); t != null; t = XmlUtil.getNextElement(t)) {
            if (!EL_TYPE_DATA.equals(t.getTagName()))
                continue;
            TypeData d = new TypeData();
            d._interval = Util.atol(XmlUtil.getAttribute(t, ATT_INTERVAL));
            for (Element a = XmlUtil.getChildElement(t); a != null; a = XmlUtil.getNextElement(a)) {
                if (EL_INLINE.equals(a.getTagName()))
                    d._inline.add(XmlUtil.getAttribute(a, ATT_NAME));
            }
            // A later TypeData with the same name replaces the earlier one, since this is a plain
            // Map put.
            _types.put(XmlUtil.getAttribute(t, ATT_NAME), d);
        }
    }

    public String getElementName() {
        return ELEMENT;
    }

    /**
     * With create false, reading never adds an entry, so toXml does not write types that were only
     * queried. Setters pass true so they always get a record to change.
     */
    TypeData getData(Type type, boolean create) {
        TypeData d = (TypeData)_types.get(type.getName());
        if (d == null && create) {
            d = new TypeData();
            _types.put(type.getName(), d);
        }
        return d;
    }

    public long getDeleteDestroyInterval(Type type) {
        TypeData d = getData(type, false);
        return (d != null) ? d._interval : 0;
    }

    public void setDeleteDestroyInterval(Type type, long interval) {
        getData(type, true)._interval = interval;
    }

    public List getInlineAttributeNames(Type type) {
        TypeData d = getData(type, false);
        // Returns the stored list itself, so a caller's changes alter this configuration. Null (no
        // data for the type) differs from an empty list.
        return (d != null) ? d._inline : null;
    }

    public void setInlineAttributeNames(Type type, List names) {
        // A copy is stored, and null is stored as an empty list, so a later get returns an empty
        // list rather than null.
        getData(type, true)._inline = (names != null) ? new ArrayList(names) : new ArrayList();
    }

    /** The names of the store's settings. */
    public static List getSettingNames() {
        return new ArrayList(DEFAULTS.keySet());
    }

    /**
     * An unknown name throws rather than yielding 0.
     */
    public static long getDefault(String name) {
        Long value = (Long)DEFAULTS.get(name);
        if (value == null)
            throw new IllegalArgumentException("No repository setting " + name);
        return value.longValue();
    }

    /** The value set, else the default. */
    public long getSetting(String name) {
        Long value = (Long)_settings.get(name);
        // A name that is not a setting is never in _settings, so it reaches getDefault and throws.
        return (value != null) ? value.longValue() : getDefault(name);
    }

    public void setSetting(String name, long value) {
        // Keeps _settings limited to known names, which is what getSetting and the constructor
        // rely on.
        if (!DEFAULTS.containsKey(name))
            throw new IllegalArgumentException("No repository setting " + name);
        _settings.put(name, Long.valueOf(value));
    }

    public long getLockTimeout() {
        return getSetting(LOCK_TIMEOUT_MILLIS);
    }

    /**
     * Settings are written as attributes only when set, sorted by name (TreeMap). For example,
     * after setSetting("maxInList", 500) the root gets only maxInList with the value 500. Each
     * type is written with its interval even when it is 0, then its inline attributes in list
     * order.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addIndent(b, indent);
        b.append("<").append(ELEMENT);
        for (Iterator it = _settings.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            XmlUtil.addAttribute(b, (String)e.getKey(), e.getValue().toString());
        }
        b.append(">\n");
        for (Iterator it = _types.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            TypeData d = (TypeData)e.getValue();
            XmlUtil.addIndent(b, indent + 2);
            b.append("<").append(EL_TYPE_DATA);
            XmlUtil.addAttribute(b, ATT_NAME, (String)e.getKey());
            XmlUtil.addAttribute(b, ATT_INTERVAL, Long.toString(d._interval));
            b.append(">\n");
            for (int i = 0; i < d._inline.size(); i++) {
                XmlUtil.addIndent(b, indent + 4);
                b.append("<").append(EL_INLINE);
                XmlUtil.addAttribute(b, ATT_NAME, (String)d._inline.get(i));
                b.append("/>\n");
            }
            XmlUtil.addIndent(b, indent + 2);
            b.append("</").append(EL_TYPE_DATA).append(">\n");
        }
        XmlUtil.addIndent(b, indent);
        b.append("</").append(ELEMENT).append(">\n");
    }
}
