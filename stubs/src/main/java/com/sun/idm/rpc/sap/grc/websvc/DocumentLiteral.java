/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.websvc;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.message.SOAPBodyElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One document/literal call of an Access Enforcer port on Axis 1.4.
 * <p>
 * The request body is one element named after the operation, in the namespace of the service,
 * holding one unqualified child per argument. The answer body is the element
 * <code>&lt;operation&gt;Response</code> holding one child <code>Response</code>. A bean travels
 * as one child element per field, named after the field, in field order; an array field as one
 * element per item, all named after the field; a Calendar as xsd:dateTime. Null values are left
 * out. Reading back, an array field whose items are all absent becomes an empty array.
 */
public final class DocumentLiteral {

    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

    private DocumentLiteral() {
    }

    /**
     * Calls the operation at the endpoint, with the stub's timeout and credentials, and reads the
     * Response element into a new instance of resultType; null when the answer has no Response
     * element. A SOAP fault, a failed connection or an answer that does not fit resultType is
     * thrown as AxisFault.
     */
    public static Object invoke(Stub stub, URL endpoint, String namespace, String operation,
                                String[] names, Object[] values, Class resultType) throws RemoteException {
        Element result = null;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element op = doc.createElementNS(namespace, "ns:" + operation);
            op.setAttributeNS(XMLNS, "xmlns:ns", namespace);
            for (int i = 0; i < names.length; i++) {
                if (values[i] != null) {
                    write(op, names[i], values[i]);
                }
            }

            Call call = stub._createCall();
            call.setTargetEndpointAddress(endpoint);
            if (stub.getTimeout() > 0) {
                call.setTimeout(Integer.valueOf(stub.getTimeout()));
            }
            if (stub.getUsername() != null) {
                call.setUsername(stub.getUsername());
                call.setPassword(stub.getPassword());
            }
            call.setOperationStyle(Style.DOCUMENT);
            call.setOperationUse(Use.LITERAL);
            call.setUseSOAPAction(true);
            call.setSOAPActionURI(namespace + "/" + operation);
            Vector answer = (Vector) call.invoke(new Object[] { new SOAPBodyElement(op) });

            if ((answer == null) || answer.isEmpty()) {
                throw new AxisFault("No answer to " + operation);
            }
            Element body = ((SOAPBodyElement) answer.get(0)).getAsDOM();
            if (!(operation + "Response").equals(body.getLocalName())) {
                throw new AxisFault("Unexpected answer " + body.getLocalName() + " to " + operation);
            }
            List children = children(body, "Response");
            if (!children.isEmpty()) {
                result = (Element) children.get(0);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (ServiceException e) {
            throw new AxisFault("Cannot call " + operation, e);
        } catch (ParserConfigurationException e) {
            throw new AxisFault("Cannot call " + operation, e);
        } catch (Exception e) {
            // getAsDOM declares Exception
            throw new AxisFault("Unreadable answer to " + operation, e);
        }
        return (result != null) ? read(result, resultType) : null;
    }

    /**
     * Appends the value as a child element of parent named name.
     */
    private static void write(Element parent, String name, Object value) throws AxisFault {
        Element e = parent.getOwnerDocument().createElementNS(null, name);
        parent.appendChild(e);
        if (value instanceof String) {
            e.setTextContent((String) value);
        } else if (value instanceof Calendar) {
            e.setTextContent(datatypes().newXMLGregorianCalendar(gregorian((Calendar) value)).toXMLFormat());
        } else {
            Field[] fields = fields(value.getClass());
            for (int i = 0; i < fields.length; i++) {
                Object v = get(fields[i], value);
                if (v == null) {
                    continue;
                }
                if (v.getClass().isArray()) {
                    for (int j = 0; j < Array.getLength(v); j++) {
                        Object item = Array.get(v, j);
                        if (item != null) {
                            write(e, fields[i].getName(), item);
                        }
                    }
                } else {
                    write(e, fields[i].getName(), v);
                }
            }
        }
    }

    /**
     * The element read as an instance of type.
     */
    private static Object read(Element e, Class type) throws AxisFault {
        if (type == String.class) {
            return e.getTextContent();
        }
        if (type == Calendar.class) {
            try {
                return datatypes().newXMLGregorianCalendar(e.getTextContent().trim()).toGregorianCalendar();
            } catch (IllegalArgumentException ex) {
                throw new AxisFault("Not a date: " + e.getTextContent());
            }
        }
        Object bean;
        try {
            Constructor c = type.getDeclaredConstructor();
            c.setAccessible(true);
            bean = c.newInstance();
        } catch (Exception ex) {
            throw new AxisFault("Cannot make " + type.getName(), ex);
        }
        Field[] fields = fields(type);
        for (int i = 0; i < fields.length; i++) {
            List items = children(e, fields[i].getName());
            Class ft = fields[i].getType();
            Object v = null;
            if (ft.isArray()) {
                v = Array.newInstance(ft.getComponentType(), items.size());
                for (int j = 0; j < items.size(); j++) {
                    Array.set(v, j, read((Element) items.get(j), ft.getComponentType()));
                }
            } else if (!items.isEmpty()) {
                v = read((Element) items.get(0), ft);
            }
            try {
                fields[i].set(bean, v);
            } catch (IllegalAccessException ex) {
                throw new AxisFault("Cannot set " + fields[i], ex);
            }
        }
        return bean;
    }

    /**
     * The fields carried on the wire: the instance fields of the class, leaving out the
     * bookkeeping fields of the generated equals and hashCode (names beginning "__").
     */
    private static Field[] fields(Class type) {
        List list = new ArrayList();
        Field[] all = type.getDeclaredFields();
        for (int i = 0; i < all.length; i++) {
            int mod = all[i].getModifiers();
            if (!Modifier.isStatic(mod) && !all[i].isSynthetic() && !all[i].getName().startsWith("__")) {
                all[i].setAccessible(true);
                list.add(all[i]);
            }
        }
        return (Field[]) list.toArray(new Field[list.size()]);
    }

    private static Object get(Field f, Object bean) throws AxisFault {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new AxisFault("Cannot read " + f, e);
        }
    }

    private static List children(Element parent, String name) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.ELEMENT_NODE)
                && name.equals((n.getLocalName() != null) ? n.getLocalName() : n.getNodeName())) {
                list.add(n);
            }
        }
        return list;
    }

    private static GregorianCalendar gregorian(Calendar c) {
        if (c instanceof GregorianCalendar) {
            return (GregorianCalendar) c;
        }
        GregorianCalendar g = new GregorianCalendar(c.getTimeZone());
        g.setTimeInMillis(c.getTimeInMillis());
        return g;
    }

    private static DatatypeFactory datatypes() throws AxisFault {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new AxisFault("No XML datatypes", e);
        }
    }
}
