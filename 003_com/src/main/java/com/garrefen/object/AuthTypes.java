/*
 * Holds a collection of AuthType objects read from an XML element and computes, for each one,
 * every type that extends it directly or through other types. Parsing adds each AuthType child
 * through addType, which keeps a list and a name index; resolve then clears each type's derived
 * state and walks each type's supertypes, pushing its name into every ancestor's subtype list. A
 * supertype name with no declared type gets a placeholder type added to the collection. A
 * command-line entry point reads a file, builds the object and prints each type with its subtypes.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An object that defines the AuthTypes.
 */
public class AuthTypes extends AbstractXmlObject {

    static public final String code_id = "$Id: AuthTypes.java,v 1.3 2009/03/06 20:02:12 devuser Exp $";

    static public final String OBJECT_NAME = "AuthorizationTypes";
    /**
     * _types keeps document order plus any placeholders added later; _typeMap indexes by name, and
     * with duplicate names the later type wins there.
     */
    List _types;
    Map _typeMap;

    static public final String ELEMENT = "AuthTypes";

    public AuthTypes() {
    }

    /**
     * Resolves straight after parsing so subtypes are ready; with the no-arg constructor, resolve
     * must be called after the last addType.
     */
    public AuthTypes(Element e) {
        parseXml(e);
        resolve();
    }

    /**
     * Types that are null or have no name are ignored.
     */
    public void addType(AuthType t) {
        if (t != null && t.getName() != null) {
            if (_types == null) {
                _types = new ArrayList();
            }
            _types.add(t);

            if (_typeMap == null) {
                _typeMap = new HashMap();
            }
            _typeMap.put(t.getName(), t);
        }
    }

    /**
     * Every type is unresolved first so running resolve again does not keep stale subtypes.
     */
    public void resolve() {
        if (_types != null) {
            Iterator it = _types.iterator();
            while (it.hasNext()) {
                AuthType t = (AuthType) it.next();
                t.unresolve();
            }

            // Walks a copy because getSuperType may append placeholder types to _types during the
            // walk, which would break an iterator over the live list.
            List copy = new ArrayList(_types);
            it = copy.iterator();
            while (it.hasNext()) {
                AuthType t = (AuthType) it.next();
                List supers = t.getSuperTypes();
                if (supers != null) {
                    Iterator it2 = supers.iterator();
                    while (it2.hasNext()) {
                        setSubType((String) it2.next(), t);
                    }
                }
            }
        }
    }

    /**
     * Example: with A, B extends A, and C extends B, processing B gives A [B]; processing C gives
     * B [C] and then recurses so A becomes [B, C]. The early return when the subtype is already
     * known stops repeated work and ends cycles such as A extends B, B extends A.
     */
    private void setSubType(String typeName, AuthType sub) {
        AuthType type = getSuperType(typeName);
        List known = type.getSubTypes();
        if (known != null && known.contains(sub.getName()))
            return;
        type.addSubType(sub.getName());
        List supers = type.getSuperTypes();
        if (supers != null) {
            Iterator it = supers.iterator();
            while (it.hasNext()) {
                setSubType((String) it.next(), sub);
            }
        }
    }

    /**
     * Creates and registers a placeholder holding only the name when no type is declared; the
     * warning is printed only when Type.findType also returns null, but the placeholder is created
     * either way.
     */
    private AuthType getSuperType(String name) {
        AuthType type = getType(name);
        if (type == null) {
            Type repoType = Type.findType(name);
            if (repoType == null)
                println("WARNING: Unknown AuthType " + name);

            type = new AuthType();
            type.setName(name);
            addType(type);
        }
        return type;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    public AuthType getType(String name) {
        return (_typeMap != null) ? (AuthType) _typeMap.get(name) : null;
    }

    /**
     * Child elements other than AuthType are ignored.
     */
    public void parseXml(Element e) {
        for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
            String tag = child.getTagName();
            if (tag.equals(AuthType.ELEMENT)) {
                addType(new AuthType(child));
            }
        }
    }

    @Override
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addStartTag(b, indent, ELEMENT, true);
        if (_types != null) {
            Iterator it = _types.iterator();
            while (it.hasNext()) {
                AuthType t = (AuthType) it.next();
                t.toXml(b, indent + 2);
            }
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * Prints one line per type as its name, then a colon and its comma-separated subtypes when it
     * has any, for example "A: B,C".
     */
    @Override
    public void dump() {
        if (_types != null) {
            StringBuffer b = new StringBuffer();
            Iterator it = _types.iterator();
            while (it.hasNext()) {
                b.setLength(0);
                AuthType t = (AuthType) it.next();
                b.append(t.getName());
                List subs = t.getSubTypes();
                if (subs != null) {
                    b.append(": ");
                    for (int i = 0; i < subs.size(); i++) {
                        if (i > 0)
                            b.append(",");
                        b.append((String) subs.get(i));
                    }
                }
                println(b.toString());
            }
        }
    }

    public static void println(Object o) {
        System.out.println(o);
    }

    /**
     * Any failure, including a root element that is not an AuthTypes, is printed with its stack
     * trace instead of being thrown.
     */
    public static void main(String[] args) {
        try {
            if (args.length < 1) {
                println("AuthTypes <inputFile>");
            } else {
                String xml = Util.readFile(args[0]);
                AuthTypes types = (AuthTypes) XmlObjectFactory.create(xml);
                types.dump();
            }
        } catch (Throwable t) {
            println(t);
            t.printStackTrace();
        }
    }

}
