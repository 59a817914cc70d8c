/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util.xml;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.msg.OCEtoMarshallableAdapter;
import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.XMLUnmarshaller;
import org.openspml.v2.msg.spml.Extensible;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads SPML XML into objects by reflection (see {@link Fields}): the root element names the
 * class through {@link ObjectFactory}; attributes and children fill the fields of the same
 * names; known elements that no field takes become open content.
 */
public class ReflectiveDOMXMLUnmarshaller implements XMLUnmarshaller {

    public Marshallable unmarshall(String xml) throws UnknownSpml2TypeException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new UnknownSpml2TypeException("Cannot parse SPML: " + e.getMessage(), e);
        }
        return unmarshall(root);
    }

    /** Reads an element of a registered type. */
    public Marshallable unmarshall(Element e) throws UnknownSpml2TypeException {
        Class c = ObjectFactory.getInstance().getClass(e.getNamespaceURI(), localName(e));
        if (c == null) {
            throw new UnknownSpml2TypeException("Unknown SPML element {" + e.getNamespaceURI() + "}" + localName(e));
        }
        return (Marshallable) read(c, e);
    }

    private Object read(Class c, Element e) throws UnknownSpml2TypeException {
        try {
            Constructor k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            fill(o, e);
            return o;
        } catch (UnknownSpml2TypeException x) {
            throw x;
        } catch (Exception x) {
            throw new UnknownSpml2TypeException("Cannot read " + c.getName() + ": " + x, x);
        }
    }

    private void fill(Object o, Element e) throws Exception {
        List<Field> fields = Fields.of(o.getClass());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            String name = a.getName();
            if (name.equals("xmlns") || name.startsWith("xmlns:")) {
                continue;
            }
            Field f = field(fields, localName(a));
            if (f != null && Fields.kind(f) == Fields.ATTRIBUTE) {
                f.set(o, Fields.parse(f.getType(), a.getValue()));
            } else if (o instanceof Extensible) {
                ((Extensible) o).addOpenContentAttr(name, a.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            Field f = field(fields, localName(c));
            if (f != null && Fields.kind(f) == Fields.TEXT_ELEMENT) {
                if (f.getType() == String[].class) {
                    append(o, f, c.getTextContent());
                } else {
                    f.set(o, c.getTextContent());
                }
                continue;
            }
            if (f != null && Fields.kind(f) == Fields.CHILD) {
                Class t = f.getType().isArray() ? f.getType().getComponentType() : f.getType();
                Object v = read(concrete(t, c), c);
                if (f.getType().isArray()) {
                    append(o, f, v);
                } else {
                    f.set(o, v);
                }
                continue;
            }
            Class k = ObjectFactory.getInstance().getClass(c.getNamespaceURI(), localName(c));
            if (k == null) {
                continue;
            }
            Object v = read(k, c);
            Field own = ownNameField(fields, k);
            if (own != null) {
                if (List.class.isAssignableFrom(own.getType())) {
                    ((List) own.get(o)).add(v);
                } else if (own.getType().isArray()) {
                    append(o, own, v);
                } else {
                    own.set(o, v);
                }
            } else if (o instanceof Extensible) {
                ((Extensible) o).addOpenContentElement(v instanceof OpenContentElement
                    ? (OpenContentElement) v : new OCEtoMarshallableAdapter(v));
            }
        }
        Field content = field(fields, "content");
        if (content != null && Fields.kind(content) == Fields.CONTENT) {
            content.set(o, text.toString().trim());
        }
    }

    /** The class to make for a child of a field's type: the registered one where it is abstract. */
    private Class concrete(Class t, Element c) {
        if (Modifier.isAbstract(t.getModifiers())) {
            Class k = ObjectFactory.getInstance().getClass(c.getNamespaceURI(), localName(c));
            if (k != null) {
                return k;
            }
        }
        return t;
    }

    private static Field ownNameField(List<Field> fields, Class k) {
        for (Field f : fields) {
            if (Fields.kind(f) != Fields.OWN_NAME) {
                continue;
            }
            Class t = f.getType().isArray() ? f.getType().getComponentType() : f.getType();
            // a list holds the nested messages (of a batch or status); open content stays open
            if ((List.class.isAssignableFrom(t) && !OpenContentElement.class.isAssignableFrom(k)) || t.isAssignableFrom(k)) {
                return f;
            }
        }
        return null;
    }

    private static void append(Object o, Field f, Object v) throws IllegalAccessException {
        Object old = f.get(o);
        int n = old == null ? 0 : Array.getLength(old);
        Object a = Array.newInstance(f.getType().getComponentType(), n + 1);
        if (old != null) {
            System.arraycopy(old, 0, a, 0, n);
        }
        Array.set(a, n, v);
        f.set(o, a);
    }

    private static Field field(List<Field> fields, String name) {
        for (Field f : fields) {
            if (Fields.name(f).equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }
}
