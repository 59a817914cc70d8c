/*
 * Holds a user's Credentials plus one ConnectionInfo per ConnectionType, and reads and writes both
 * as XML. Connection infos live in a map keyed by ConnectionType. On output, toStringMap turns the
 * keys into their names. On input, toEnumMap turns the names back into the constants. The
 * constructor that takes an Element calls parseXml, which rebuilds the map and credentials from
 * the child elements that toXml writes.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Login credentials and the connection info kept per connection type.
 */
public final class LoginInfo extends AbstractXmlObject {

    public static final String code_id = "$Id: LoginInfo.java,v 1.7 2008/11/05 21:57:12 devuser Exp $";

    /**
     * Only the two constants below can exist because the constructor is private. Their names are
     * the map keys that toXml writes and that toEnumMap looks up again.
     */
    public static final class ConnectionType extends com.garrefen.util.Enum {
        private ConnectionType(String name) {
            super(name, name, null);
        }
        public static final ConnectionType EDITOR = new ConnectionType("EDITOR");
        public static final ConnectionType DEBUGGER = new ConnectionType("DEBUGGER");
    }

    // Connection and session information for the BPE editor.
    private Credentials _credentials;
    /**
     * Starts empty, so a fresh LoginInfo still writes an empty mapping element. parseXml replaces
     * the whole map rather than merging into it.
     */
    private Map _connectionTypeMapping = new HashMap(); // key: ConnectionType value: ConnectionInfo

    public static final String WORKSPACE_KEY = "LoginInfo";

    public static final String ELEMENT = "BPELoginInfo";
    private static final String ELEMENT_CONNECTION_TYPE_MAPPING = "ConnectionTypeMapping";

    public LoginInfo() {}

    public LoginInfo(Element element) throws GarrefenException {
        parseXml(element);
    }

    public Credentials getCredentials() { return _credentials; }
    public void setCredentials(Credentials credentials) { _credentials = credentials; }

    /**
     * Returns null for a type that has never been set or parsed.
     */
    public ConnectionInfo getConnectionInfo(ConnectionType type) { return (ConnectionInfo)_connectionTypeMapping.get(type); }
    public void setConnectionInfo(ConnectionType type, ConnectionInfo info) { _connectionTypeMapping.put(type, info); }

    /**
     * Turns enum keys into their names so the map can be written as XML. Every key must be a
     * com.garrefen.util.Enum or the cast fails.
     */
    private static Map toStringMap(Map map) {
        Map rv = new HashMap();
        for (Iterator it=map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            com.garrefen.util.Enum enm = (com.garrefen.util.Enum)entry.getKey();
            rv.put(enm.getName(), entry.getValue());
        }
        return rv;
    }

    /**
     * Reverse of toStringMap. Each string key is resolved to the constant of enumClass with that
     * name, and its value is kept unchanged.
     */
    private static Map toEnumMap(Class enumClass, Map map) {
        Map rv = new HashMap();
        for (Iterator it=map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            String name = (String)entry.getKey();
            rv.put(com.garrefen.util.Enum.getEnumByName(enumClass, name), entry.getValue());
        }
        return rv;
    }

    /**
     * Walks only direct children and skips text nodes and unknown tags. If a tag repeats, the
     * later element overwrites the earlier one.
     */
    private void parseXml(Element element) throws GarrefenException {
        for (Node n=element.getFirstChild(); n != null; n=n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)n;
                String tag = child.getTagName();
                if (tag.equals(ELEMENT_CONNECTION_TYPE_MAPPING)) {
                    Map map = (Map)XmlObjectFactory.createWrappered(child);
                    _connectionTypeMapping = toEnumMap(ConnectionType.class, map);
                } else
                if (tag.equals("BPECredentials")) {
                    _credentials = (Credentials)XmlObjectFactory.create(child);
                }
            }
        }
    }

    /**
     * The mapping element is always written, even when empty. Credentials are written only when
     * set, so parsing the output of a LoginInfo without credentials leaves them null.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        b.append(">\n");
        
        XmlUtil.addStartTag(b, indent+2, ELEMENT_CONNECTION_TYPE_MAPPING, true);
        XmlObjectFactory.toXml(b, indent+4, toStringMap(_connectionTypeMapping));
        XmlUtil.addEndTag(b, indent+2, ELEMENT_CONNECTION_TYPE_MAPPING);
        
        if (getCredentials() != null)
            XmlObjectFactory.toXml(b, indent+2, getCredentials());

        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName() { return ELEMENT; }
}
