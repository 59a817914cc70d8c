/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openspml.v2.msg.Marshallable;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.util.EnumeratedType;

/**
 * How the reflective marshaller sees a class: its fields below {@link Extensible}, superclass
 * first. A simple value (string, URI, number, boolean, enumerated type) is an attribute named
 * after the field; a field named "content" is the element's text; "password" fields and string
 * arrays are text elements; an SPML object or array of them is a child element named after the
 * field (less a trailing underscore); lists and the fields named in {@link #OWN_NAMES} hold children written under their own
 * element names.
 */
class Fields {

    static final Set<String> TEXT = new HashSet<String>(Arrays.asList("password", "currentPassword"));
    static final Set<String> OWN_NAMES = new HashSet<String>(Arrays.asList("item", "items", "queryClause"));

    static final int ATTRIBUTE = 0, CONTENT = 1, TEXT_ELEMENT = 2, CHILD = 3, OWN_NAME = 4;

    static List<Field> of(Class c) {
        List<Class> chain = new ArrayList<Class>();
        for (Class k = c; k != null && k != Extensible.class && k != Object.class; k = k.getSuperclass()) {
            chain.add(0, k);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class k : chain) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** The XML name of a field: its Java name less a trailing underscore (for "final"). */
    static String name(Field f) {
        String n = f.getName();
        return n.endsWith("_") ? n.substring(0, n.length() - 1) : n;
    }

    static int kind(Field f) {
        Class t = f.getType();
        String n = f.getName();
        if (List.class.isAssignableFrom(t) || OWN_NAMES.contains(n)) {
            return OWN_NAME;
        }
        if (t == String.class) {
            return n.equals("content") ? CONTENT : TEXT.contains(n) ? TEXT_ELEMENT : ATTRIBUTE;
        }
        if (t == String[].class) {
            return TEXT_ELEMENT;
        }
        if (Marshallable.class.isAssignableFrom(t) || t.isArray()) {
            return CHILD;
        }
        return ATTRIBUTE;
    }

    static boolean isSimple(Class t) {
        return t == String.class || t == URI.class || t.isPrimitive() || t == Integer.class
            || t == Boolean.class || EnumeratedType.class.isAssignableFrom(t);
    }

    /** The attribute text of a simple value. */
    static Object parse(Class t, String s) {
        if (t == String.class) {
            return s;
        }
        if (t == URI.class) {
            return URI.create(s);
        }
        if (t == int.class || t == Integer.class) {
            return Integer.valueOf(s.trim());
        }
        if (t == boolean.class || t == Boolean.class) {
            return Boolean.valueOf(s.trim());
        }
        if (EnumeratedType.class.isAssignableFrom(t)) {
            return EnumeratedType.getConstant(t, s.trim());
        }
        return null;
    }
}
