/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util.xml;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.msg.OCEtoMarshallableAdapter;
import org.openspml.v2.msg.OpenContentAttr;
import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.XMLMarshaller;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.util.Spml2Exception;

/**
 * Writes an SPML object as XML by reflection over its fields (see {@link Fields}); the output
 * is what {@link ReflectiveDOMXMLUnmarshaller} reads back. The core namespace is the default
 * one; the others take fixed prefixes declared on the elements that use them.
 */
public class ReflectiveXMLMarshaller implements XMLMarshaller {

    public String marshall(Marshallable object) throws Spml2Exception {
        return marshall(object, 0);
    }

    /** The XML of an object, each line indented by at least that many spaces. */
    public String marshall(Marshallable object, int indent) throws Spml2Exception {
        StringBuilder b = new StringBuilder();
        String[] qname = ObjectFactory.getInstance().getQName(object.getClass());
        try {
            write(b, object, qname[0], qname[1], indent, true);
        } catch (IllegalAccessException e) {
            throw new Spml2Exception(e);
        }
        return b.toString();
    }

    private void write(StringBuilder b, Object o, String ns, String local, int indent, boolean top)
        throws IllegalAccessException {
        if (o instanceof OCEtoMarshallableAdapter) {
            o = ((OCEtoMarshallableAdapter) o).getAdaptedObject();
        }
        String prefix = ObjectFactory.prefixOf(ns);
        String tag = prefix == null ? local : prefix + ":" + local;
        pad(b, indent).append('<').append(tag);
        if (top) {
            b.append(" xmlns=\"").append(ObjectFactory.NS_CORE).append('"');
        }
        if (prefix != null) {
            b.append(" xmlns:").append(prefix).append("=\"").append(ns).append('"');
        }
        List<Field> fields = Fields.of(o.getClass());
        String content = null;
        for (Field f : fields) {
            Object v = f.get(o);
            int kind = Fields.kind(f);
            if (kind == Fields.ATTRIBUTE && v != null) {
                b.append(' ').append(Fields.name(f)).append("=\"").append(XmlUtil.escape(v.toString())).append('"');
            } else if (kind == Fields.CONTENT) {
                content = (String) v;
            }
        }
        if (o instanceof Extensible) {
            for (OpenContentAttr a : ((Extensible) o).getOpenContentAttrs()) {
                b.append(' ').append(a.getName()).append("=\"").append(XmlUtil.escape(a.getValue())).append('"');
            }
        }
        StringBuilder children = new StringBuilder();
        for (Field f : fields) {
            Object v = f.get(o);
            if (v == null) {
                continue;
            }
            String fns = ObjectFactory.namespaceOf(f.getDeclaringClass());
            switch (Fields.kind(f)) {
            case Fields.TEXT_ELEMENT:
                Object[] texts = v instanceof String[] ? (String[]) v : new Object[] {v};
                for (Object t : texts) {
                    String fp = ObjectFactory.prefixOf(fns);
                    String ftag = fp == null ? Fields.name(f) : fp + ":" + Fields.name(f);
                    pad(children, indent + 2).append('<').append(ftag);
                    if (fp != null) {
                        children.append(" xmlns:").append(fp).append("=\"").append(fns).append('"');
                    }
                    children.append('>').append(XmlUtil.escape(t.toString())).append("</").append(ftag).append(">\n");
                }
                break;
            case Fields.CHILD:
                if (v.getClass().isArray()) {
                    for (int i = 0; i < Array.getLength(v); i++) {
                        write(children, Array.get(v, i), fns, Fields.name(f), indent + 2, false);
                    }
                } else {
                    write(children, v, fns, Fields.name(f), indent + 2, false);
                }
                break;
            case Fields.OWN_NAME:
                Object[] items = v instanceof List ? ((List) v).toArray() : v.getClass().isArray() ? toArray(v) : new Object[] {v};
                for (Object item : items) {
                    writeOwn(children, item, indent + 2);
                }
                break;
            default:
            }
        }
        if (o instanceof Extensible) {
            for (OpenContentElement e : ((Extensible) o).getOpenContentElements()) {
                writeOwn(children, e, indent + 2);
            }
        }
        if (children.length() == 0 && content == null) {
            b.append("/>\n");
        } else if (children.length() == 0) {
            b.append('>').append(XmlUtil.escape(content)).append("</").append(tag).append(">\n");
        } else {
            b.append(">\n");
            if (content != null) {
                pad(b, indent + 2).append(XmlUtil.escape(content)).append('\n');
            }
            b.append(children);
            pad(b, indent).append("</").append(tag).append(">\n");
        }
    }

    private void writeOwn(StringBuilder b, Object item, int indent) throws IllegalAccessException {
        Object o = item instanceof OCEtoMarshallableAdapter ? ((OCEtoMarshallableAdapter) item).getAdaptedObject() : item;
        String[] qname = ObjectFactory.getInstance().getQName(o.getClass());
        write(b, o, qname[0], qname[1], indent, false);
    }

    private static Object[] toArray(Object array) {
        Object[] a = new Object[Array.getLength(array)];
        for (int i = 0; i < a.length; i++) {
            a[i] = Array.get(array, i);
        }
        return a;
    }

    private static StringBuilder pad(StringBuilder b, int indent) {
        for (int i = 0; i < indent; i++) {
            b.append(' ');
        }
        return b;
    }
}
