package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Message;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.directory.Attributes;
import javax.naming.spi.DirObjectFactory;
import javax.naming.spi.ObjectFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Maps XML elements into Java objects of the appropriate class. The
 * <code>create</code> methods will take an XML string or DOM <code>Element</code>
 * object and will return the Java object represented by the XML string or
 * element. The XML element is assumed to have a tag which is the name (minus
 * the package name) of the object's class, unless the element has an instanceOf
 * attribute specifying the class. If the tag name is the same as the class name
 * and there is no instanceOf attribute, then each object class outside the
 * com.garrefen.object package must register its constructor prior to use by
 * this factory. The constructor must have a
 * single argument of class <code>Element</code> which will be set to the XML
 * element which represents the object. It is the responsibility of the
 * constructor to pull out the relevant information from the XML element and
 * use it to define the object.
 * </p>
 * <p>
 * When using the instanceOf construct, a tag name can only be used to
 * instantiate one type of object. Additionally, these instances must always be
 * serialized with the same tag.
 * </p>
 * <p>
 * Alternatively, the <code>register</code> methods can be used to register
 * both construction and serialization behavior for various objects. A
 * <code>XmlObjectHandler</code> encapsulates both the construction and
 * serialization behavior for a method. As with registered constructors, the
 * first time a tag is used, it must consistently indicate the same class when
 * both serializing and deserializing.
 * </p>
 * <p>
 * Note that the serialization behavior provides quite a bit of flexibility.
 * The following points elaborate upon and constrain how the deserialization
 * and serialization relate to one another:
 * <ul>
 * <li>The serialized Java class does not have to match the class specified by
 * a tag</li>
 * <li>If a serializer registration is used, then the class of the object being
 * serialized must match the handled class of the registered handler.</li>
 * <li>If a constructor registration is used, then the object can only be
 * serialized using the tag originally used to determine the constructor</li>
 * </ul>
 * </p>
 * <p>
 * Finally, XmlObjectFactory acts as a <code>DirObjectFactory</code> When the
 * object stored in the <code>DirContext</code> is an <code>XmlObject</code>.
 * 
 */
public class XmlObjectFactory implements ObjectFactory, DirObjectFactory {

    ///////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ///////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: XmlObjectFactory.java,v 1.13.8.1 2009/10/26 21:11:38 devuser1 Exp $";
    private static final String CLASS = "com.garrefen.util.XmlObjectFactory";
    // Trace
    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);

    private static final String CLASSNAME = Util.getBaseName(CLASS);

    public static final String DEFAULT_PACKAGE = "com.garrefen.object";

    public static final String WRAPPER_ELEMENT = "Garrefen";

    public static final String CLASS_ATTRIBUTE = "instanceOf";

    public static final String OLD_CLASS_ATTRIBUTE = "class";

    public static final String REF_ADDR_TYPE = WRAPPER_ELEMENT
            + XmlObjectFactory.CLASSNAME;

    // Mapping of registered XML tags to pre-registered constructors.
    private static HashMap _staticConstructors;

    // Mapping of XML tags to constructors or handlers. This mapping is built up
    // whenever objects
    // are deserialized.
    private static HashMap _constructors;

    // Mapping of classes to XmlObjectHandler instances. This is only populated
    // from registered
    // handlers--there is no way to derive the class from the Element alone.
    private static HashMap _serializers;

    /*
     * This is registered at the same time constructors are looked up or
     * registered. If the constructor cannot be loaded, then you will get a
     * warning message
     */
    private static String[][] _initialRegistration = new String[][] {
            {"Attribute", "com.garrefen.object.WSAttribute"},
            {"Component", "com.garrefen.object.XmlComponent"},
            {"Display", "com.garrefen.object.FieldDisplay"},
            {"EncryptedData", "com.garrefen.util.EncryptedData"},
            {"Binary", "com.garrefen.util.Binary"},
            {"ErrorMessage", "com.garrefen.msgcat.ErrorMessage"},
            {"ExtendedResultInfo", 
             "com.garrefen.ui.util.html.ExtendedResultInfo"},
            {"FormRegistry", "com.garrefen.ui.editor.form.FormRegistry"},
            {"Log", "com.garrefen.object.LogRecord"},
            {"Syslog", "com.garrefen.object.SyslogRecord"},
            {"Message", "com.garrefen.msgcat.Message"},
            {"DateTime", "com.garrefen.msgcat.DateTime"},
            {"Number", "com.garrefen.msgcat.Number"},
            {"CustomCatalog", "com.garrefen.msgcat.CustomCatalog"},
            {"Object", "com.garrefen.object.GenericObject"},
            {"GenericAttribute", "com.garrefen.object.GenericAttribute"},
            {"Question", "com.garrefen.policy.LighthouseAccountPolicy$Question"},
            {"Report", "com.garrefen.util.Report"},
            {
                    "RepositoryConfiguration",
                    "com.garrefen.repository.RepositoryConfiguration"},
            {"Subject", "com.garrefen.object.Subject"},
            {"BulkOpTaskState",
                    "com.garrefen.bulkop.BulkOpTask$BulkOpTaskState"},
            {"Op", "com.garrefen.bulkop.BulkOpTask$Op"},
            {"OpField", "com.garrefen.bulkop.BulkOpTask$OpField"},
            {"TaskEvent", "com.garrefen.task.TaskEvent"},
            {"TimePeriod", "com.garrefen.util.Util$TimePeriod"},
            {"User", "com.garrefen.object.WSUser"},
            {"Answer", "com.garrefen.object.Answer"},
            /* Folowing are from workflow framework */
            {"WorkflowRegistry",
                    "com.garrefen.ui.editor.workflow.WorkflowRegistry"},
            {"Activity", "com.garrefen.object.WFProcess$Activity"},
            {"Action", "com.garrefen.object.WFProcess$Action"},
            {"ManualAction", "com.garrefen.object.WFProcess$Action"},
            {"Return", "com.garrefen.object.WFProcess$Return"},
            {"ActionResult", "com.garrefen.object.WFProcess$ActionResult"},
            {"Argument", "com.garrefen.object.WFProcess$Argument"},
            {"Transition", "com.garrefen.object.WFProcess$Transition"},
            {"Field", "com.garrefen.object.Form$Field"},
            {"TrackedEventTimer", "com.sun.idm.stat.TrackedEventTimer"},
            {"TrackedEventsForServer", "com.sun.idm.stat.TrackedEventsForServer"},
            {"TrackedEventsForInterval", "com.sun.idm.stat.TrackedEventsForInterval"},
            {"NamedValue", "com.garrefen.util.NamedValue"}};

    static {
        _staticConstructors = new HashMap();
        _constructors = new HashMap();
        _serializers = new HashMap();

        if (_initialRegistration != null) {
            for (int i = 0; i < _initialRegistration.length; i++) {
                String[] tuple = _initialRegistration[i];
                register(tuple[0], tuple[1], true);
            }
        }

        // Register all the XmlObjectHandler objects
        register(new XmlString(), true);
        register(new XmlInteger(), true);
        register(new XmlLong(), true);
        register(new XmlBoolean(), true);
        register(new XmlDate(), true);
        register(new XmlArrayList(), true);
        register(new XmlHashMap(), true);
        register(new XmlNull(), true);
        register(new XmlX509Certificate(), true);
        register(new XmlLocale(), true);
    }

    static void reinit() {
        final String METHOD = "reinit";
        int staticSize = _staticConstructors != null ? _staticConstructors
                .size() : 0;
        int dynamicSize = _constructors != null ? _constructors.size() : 0;
        TRACE.info1(METHOD, "sizeof(statics) = " + staticSize);
        TRACE.info1(METHOD, "sizeof(dynamic) = " + dynamicSize);

        _staticConstructors = new HashMap();
        _constructors = new HashMap();
        _serializers = new HashMap();

        if (_initialRegistration != null) {
            for (int i = 0; i < _initialRegistration.length; i++) {
                String[] tuple = _initialRegistration[i];
                register(tuple[0], tuple[1], true);
            }
        }

        // Register all the XmlObjectHandler objects
        register(new XmlString(), true);
        register(new XmlInteger(), true);
        register(new XmlLong(), true);
        register(new XmlBoolean(), true);
        register(new XmlDate(), true);
        register(new XmlArrayList(), true);
        register(new XmlHashMap(), true);
        register(new XmlNull(), true);
        register(new XmlX509Certificate(), true);
        register(new XmlLocale(), true);

    }

    ///////////////////////////////////////////////////////////////////
    //
    // Public Methods
    //
    ///////////////////////////////////////////////////////////////////

    /**
     * Create an object from an XML string. The string must be an XML DOM object
     * of just the object then the proper Java object will be created. If
     * the object is wrappered, then the element inside the wrapper is
     * used. This method does not validate the XML.
     * 
     * @param xml
     *            the string containing the XML
     * @throws GarrefenException
     *             if there are any parsing exceptions
     */
    public static Object create(String xml) throws GarrefenException {
        return create(xml, false);
    }

    /**
     * Create an object from an XML string. The string must be an XML DOM object
     * of just the object then the proper Java object will be created. If
     * the object is wrappered, then the element inside the wrapper is
     * used.
     * 
     * @param xml
     *            the string containing the XML
     * @param validate
     *            true if the XML parser need to validate against DTD or Schema
     * @throws GarrefenException
     *             if there are any parsing exceptions
     */
    public static Object create(String xml, boolean validate)
            throws GarrefenException {
        final String METHOD = "create";
        TRACE.entry1(METHOD);
        TRACE.info4(METHOD, "xml={0}", xml);
        TRACE.info4(METHOD, "validate={0}", Boolean.valueOf(validate));

        Object o = null;

        if (xml != null) {
            XmlUtil xu = XmlUtil.getDefault();
            Document doc = xu.parseString(xml, validate);

            if (doc == null) {
                String msg = "XmlObjectFactory.create():  XML Parser didn't return a document.";
                throw new GarrefenException(msg);
            }

            Element e = doc.getDocumentElement();
            if (e != null) {
                if (e.getTagName().equals(WRAPPER_ELEMENT)) {
                    e = XmlUtil.getChildElement(e);
                }

                if (e != null) {
                    o = XmlObjectFactory.create(e);
                }
            }
        }

        TRACE.exit1(METHOD, o);
        return (o);
    }

    /**
     * Construct an object from a DOM element representing an XML serialized
     * version of the object.
     * 
     * @param element
     *            the DOM element which represents the object
     */
    public static Object create(Element element) throws GarrefenException {
        Object obj = null;

        final String METHOD = "create(Element)";
        TRACE.entryMsg1(METHOD, "element={0}", element);

        if (element != null) {
            Registration reg = getConstructor(element);

            XmlObjectHandler handler = reg.getHandler();
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "handler=" + handler);
            }

            // If there's a handler, the user is promising to create an instance
            // of the
            // registered class.
            if (handler != null) {
                obj = handler.create(element);
            } else {
                try {
                    Constructor con = reg.getConstructor();

                    if (con == null) {
                        Message msg = new Message(
                                "Don't know how to create object for XML element "
                                        + element.getTagName() + ".");
                        throw new GarrefenException(msg);
                    }

                    Element[] args = {element};
                    obj = con.newInstance(args);
                } catch (InvocationTargetException ex) {
                    Throwable t = ex.getTargetException();
                    if (t instanceof GarrefenException) {
                        throw ((GarrefenException) t);
                    } else {
                        throw new InternalError(t);
                    }
                } catch (IllegalAccessException ex) {
                    Message msg = new Message(
                            "Registered constructor for element"
                                    + element.getTagName()
                                    + " is not public.");
                    throw new GarrefenException(msg);
                } catch (InstantiationException ex) {
                    throw new GarrefenException(ex);
                }
            }
        }

        TRACE.exit1(METHOD, obj);
        return (obj);
    }

    /**
     * Create a payload inside a wrapper element.
     **/
    public static Object createWrappered(Element element)
            throws GarrefenException {
        Object o = null;

        if (element != null) {
            Element child = XmlUtil.getChildElement(element);

            // Better only see 1
            if (child != null) {
                o = XmlObjectFactory.create(child);
            }
        }

        return (o);
    }

    public static List createList(Element element) throws GarrefenException {
        List list = null;

        if (element != null) {
            for (Element child = XmlUtil.getChildElement(element); child != null; child = XmlUtil
                    .getNextElement(child)) {
                Object o = XmlObjectFactory.create(child);

                if (list == null) {
                    list = new ArrayList();
                }

                list.add(o);
            }
        }

        return (list);
    }

    /**
     * Clone the object using XML serialization.
     **/
    public static Object clone(Object src) throws GarrefenException {
        Object clone = null;

        if (src != null) {
            String xml = XmlObjectFactory.toXml(src);
            clone = XmlObjectFactory.create(xml);
        }

        return (clone);
    }

    /**
     * Test to see if the input string represents an XML element which has a
     * handler defined for it.
     * 
     */
    public static boolean isXmlObject(String name) {
        boolean isXmlObject = false;
        if (getCachedConstructor(name) != null) {
            isXmlObject = true;
        } else {
            String className = DEFAULT_PACKAGE + "." + name;
            Class c = Reflection.getClassIfExists(className);
            isXmlObject = (c != null);
        }
        return isXmlObject;
    }

    /**
     * Generate the XML element representing this object.
     * 
     * @param b
     *            the buffer to which the XML is appended
     * @param indent
     *            indent WS to prepend to any tag in the first line
     * @param obj
     *            the object to serialize
     */
    public static void toXml(StringBuffer b, int indent, Object obj) {
        final String METHOD = "toXml";
        TRACE.entry1(METHOD, obj);

        int bufLen = b.length();
        if (obj != null) {
            // If this is an XmlObject, we might as well go with that.
            // Otherwise, use an XmlObjectHandler to do the real work.
            if (obj instanceof XmlObject) {
                ((XmlObject) obj).toXml(b, indent);
            } else {

                Class cl = null;

                if (obj instanceof X509Certificate) {
                    cl = X509Certificate.class;
                } else {
                    cl = obj.getClass();
                }
                Registration reg = (Registration) _serializers.get(cl);
                if (reg != null) {
                    XmlObjectHandler handler = reg.getHandler();
                    if (handler != null) {
                        handler.toXml(b, indent, obj);
                    } else {
                        String msg = "Registered serializer " + reg
                                + " has no handler for class "
                                + obj.getClass().getName();
                        TRACE.info1(METHOD, msg);
                    }
                } else {
                    String msg = "No registered serializer for class "
                            + obj.getClass().getName();
                    TRACE.info1(METHOD, msg);
                }
            }
        } else {
            XmlNull.toXml(b, indent);
        }

        if (TRACE.level4(METHOD)) {
            TRACE.info4(METHOD, "appended text=" + b.substring(bufLen));
        }
        TRACE.exit1(METHOD, b);
    }

    /**
     * Generate the wrappered XML element representing this object.
     * 
     * @param b
     *            the buffer to which the XML is appended
     * @param indent
     *            indent spaces to prepend before any tag
     * @param wrapper
     *            the wrapper element to use
     * @param obj
     *            the object to serialize
     */
    public static void toXml(StringBuffer b, int indent, String wrapper,
            Object obj) {

        if (obj != null) {
            XmlUtil.addStartTag(b, indent, wrapper, true);
            XmlObjectFactory.toXml(b, indent + 2, obj);
            XmlUtil.addEndTag(b, indent, wrapper);
        }
    }

    /**
     * Generate the XML element representing this object.
     * 
     * @param obj
     *            the object to serialize
     */
    public static String toXml(Object obj) {
        String s = null;

        if (obj != null) {
            StringBuffer b = new StringBuffer();
            XmlObjectFactory.toXml(b, 0, obj);
            s = b.toString();
        }

        return (s);
    }

    public static void dumpFile(Object obj, String file) {
        try {
            Util.writeFile(file, toXml(obj));
        } catch (Throwable t) {
            System.out.println(t);
        }
    }

    public static void dump(Object obj) {
        try {
            System.out.println(XmlObjectFactory.toXml(obj));
        } catch (Throwable t) {
            System.out.println(t);
        }
    }

    /**
     * Registers the constructor of the specified class to be used for
     * creating objects with the specified element name. The object class must
     * extend <code>XmlObject</code> and must have a constructor with a
     * single argument of type <code>org.w3c.dom.Element</code>.
     * 
     * @param elementName
     *            the name of the XML element
     * @param className
     *            the name of the XmlObject subclass
     **/
    public static void register(String elementName, String className) {
        register(elementName, className, false);
    }

    private static void register(String elementName, String className,
            boolean isStatic) {

        try {
            Registration reg = buildRegistration(className);
            if (isStatic) {
                _staticConstructors.put(elementName, reg);
            } else {
                _constructors.put(elementName, reg);
            }
        } catch (GarrefenException e) {
            Util.println("XmlObjectFactory: Warning, unable to register class "
                    + className + " for element " + elementName);
            Util.println(e.toString());
        }
    }

    /**
     * Register a general XML object handler.
     **/
    public static void register(XmlObjectHandler handler) {
        register(handler, false);
    }

    /**
     * Register hander. If static then the handler is put in the static
     * constructor table, otherwise in the dynamic one.
     * 
     * @param handler
     *            XmlObjectHandler
     * @param isStatic
     *            Whether to register in the static constructor table.
     */
    public static void register(XmlObjectHandler handler, boolean isStatic) {
        if (handler != null) {
            // Register the constructor so it can be used for deserializing.
            String elname = handler.getElementName();

            if (elname != null) {
                Registration reg = getCachedConstructor(elname);

                if (reg == null) {
                    reg = new Registration(handler);
                    if (isStatic) {
                        _staticConstructors.put(elname, reg);
                    } else {
                        _constructors.put(elname, reg);
                    }
                }
            }

            // Register with the Class we can serialize.
            Class c = handler.getHandledClass();
            if (c != null) {
                Registration reg = (Registration) _serializers.get(c);

                if (reg == null) {
                    reg = new Registration(handler);
                    _serializers.put(c, reg);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    //
    // ObjectFactory Interface
    //
    ///////////////////////////////////////////////////////////////////

    /**
     * Returns an object instance using the factory. Delegates to the method
     * that takes Attributes.
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx,
            Hashtable environment) throws Exception {

        return (getObjectInstance(obj, name, nameCtx, environment, null));
    }

    /**
     * Returns an object instance using the factory. This deserializes the
     * object from the XML held in a Reference.
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx,
            Hashtable environment, Attributes attrs) throws Exception {
        final String METHOD = "getObjectInstance";
        TRACE.entryMsg1(METHOD,
                "obj={0}, name={1}, nameCtx={2}, environment={3}, attrs={4}",
                obj, name, nameCtx, environment, attrs);

        Object retObj = null;

        boolean isAReference = obj instanceof Reference;
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "isAReference=" + isAReference);
        }

        if (isAReference) {
            // LDAP Deserialization of object.
            Reference ref = (Reference) obj;
            RefAddr refAddr = ref.get(REF_ADDR_TYPE);
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "refAddr=" + refAddr);
            }

            if (refAddr instanceof StringRefAddr) {
                Object content = refAddr.getContent();
                if (content instanceof String) {
                    String xmlString = (String) content;
                    retObj = XmlObjectFactory.create(xmlString);
                }
            }

        }

        return retObj;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // JNDI References
    //
    ////////////////////////////////////////////////////////////////////////

    /**
     * This is used to serialize an Object
     * 
     * @see javax.naming.spi.ObjectFactory
     */
    public static Reference getReference(Object o) throws NamingException {
        final String METHOD = "getReference";
        TRACE.entryMsg1(METHOD, "o={0}", o);

        Reference ref = null;

        String xmlString = toXml(o);

        if (xmlString != null) {

            String className = o.getClass().getName();

            RefAddr refAddr = new StringRefAddr(REF_ADDR_TYPE, xmlString);
            String factoryName = XmlObjectFactory.class.getName();
            String factoryLocation = null;

            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "className=" + className + ", refAddr="
                        + refAddr + ", factoryName=" + factoryName
                        + ", factoryLocation=" + factoryLocation);
            }

            ref = new Reference(className, refAddr, factoryName, factoryLocation);

        }

        TRACE.exit1(METHOD, ref);

        return ref;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Internal Classes
    //
    ////////////////////////////////////////////////////////////////////////

    // Internal class that is meant to hold registered constructors and handlers
    private static class Registration {

        Class _class;

        Constructor _constructor;

        XmlObjectHandler _handler;

        Registration(Class c, Constructor con) {
            _class = c;
            _constructor = con;
        }

        Registration(XmlObjectHandler h) {
            _handler = h;
        }

        public Class getConstructorClass() {
            return (_class);
        }

        public Constructor getConstructor() {
            return (_constructor);
        }

        public XmlObjectHandler getHandler() {
            return (_handler);
        }
    }

    private static synchronized Registration getCachedConstructor(String key) {
        Registration reg = (Registration) _staticConstructors.get(key);
        if (reg == null) {
            reg = (Registration) _constructors.get(key);
        }

        return reg;
    }

    // Find or construct the appropriate constructor or handler for this.
    // The rules are:
    // - If the XML has an "instanceOf" attribute, then we look to see if we have
    // a "generic" reference to that class. If not, we attempt to create one
    // based on the class name specified in the attribute.
    // - If no "instanceOf" attribute, then we use the XML tag name to guess at the
    // class name.
    // The handler/constructor must be unique for the given tag. It can't be
    // used to construct different objects.
    private static Registration getConstructor(Element element)
            throws GarrefenException {
        final String METHOD = "getConstructor";
        TRACE.entryMsg2(METHOD, "element={0}", element);

        Registration reg = null;

        String elname = element.getTagName();

        // First, check if there's a class attribute.
        String classAtt = XmlUtil.getAttribute(element, CLASS_ATTRIBUTE);
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "elname=" + elname);
            TRACE.info3(METHOD, "classAtt=" + classAtt);
        }

        // Special case for <DataStore> elements, which use the
        // OLD_CLASS_ATTRIBUTE instead of the CLASS_ATTRIBUTE.
        if (null == classAtt && "DataStore".equalsIgnoreCase(elname)) {
            classAtt = XmlUtil.getAttribute(element, OLD_CLASS_ATTRIBUTE);
            if (TRACE.level3(METHOD)) {
                TRACE.info3(METHOD, "old classAtt=" + classAtt);
            }
            if (classAtt != null) {
                try {
                    Class.forName(classAtt);
                } catch (ClassNotFoundException ex) {
                    TRACE.caught1(METHOD, ex);
                    classAtt = null;
                }
            } else {
                // Fall back to a placeholder class name.
                classAtt = "com.garrefen.object.Fake";
            }
        }

        // If there's a class attribute, use it to register the tag
        // (aka elname)
        // if there is no class attribute, use the tag
        String regName = classAtt != null ? classAtt : elname;
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "classAtt=" + classAtt);
            TRACE.info3(METHOD, "regName=" + regName);
        }

        // Look for an existing registration.
        reg = getCachedConstructor(regName);

        // Retry the generic Object registration when the generic Object
        // element is not registered.
        if ((reg == null) && "Object".equals(regName)) {
            synchronized (XmlObjectFactory.class) {
                register(regName, "com.garrefen.object.GenericObject", true);
            }
            reg = getCachedConstructor(regName);
        }

        if (reg == null) {
            // If there was no class attribute, use the tag to
            // construct a package based class name (i.e. assume
            // that the class name is the same as the tag and that
            // the class is in the com.garrefen.object package e.g.
            // com.garrefen.object. User)
            String className = classAtt;
            if (className == null) {
                className = DEFAULT_PACKAGE + "." + elname;
            }

            reg = buildRegistration(className);

            synchronized (XmlObjectFactory.class) {
                _constructors.put(regName, reg);
            }
        }

        TRACE.exit2(METHOD, reg);

        return (reg);
    }

    private static Registration buildRegistration(String name)
            throws GarrefenException {
        final String METHOD = "buildRegistration";
        Registration reg = null;
        try {
            Class c = Class.forName(name);
            Class[] conArgClass = {Element.class};
            Constructor con = c.getConstructor(conArgClass);
            reg = new Registration(c, con);
            return reg;
        } catch (ClassNotFoundException e) {
            Message msg = new Message("Class '" + name + "' not found.");
            throw new GarrefenException(msg);
        } catch (NoSuchMethodException e) {
            Message msg = new Message("Class " + name + " does not have"
                    + " an Element constructor.");
            throw new GarrefenException(msg);
        } catch (ClassCastException e) {
            Message msg = new Message("Class " + name
                    + "is not an XmlObject extension.");
            throw new GarrefenException(msg);
        } catch (SecurityException e) {
            Message msg = new Message("Access to class " + name
                    + "was denied.");
            throw new GarrefenException(msg);
        } catch (LinkageError e) {
            Message msg = new Message("Error linking class " + name + ".");
            throw new GarrefenException(msg, e);
        } catch (Throwable t) {
            throw new GarrefenException(new Message("Error loading class " + name + "."), t);
        }
    }

    private static void dumpConstructors(Class c) {
        println("Constructors for " + c.getName());
        Constructor[] cons = c.getConstructors();
        if (cons == null) {
            println("  no constructors!");
        } else {
            for (int i = 0; i < cons.length; i++) {
                Constructor con = cons[i];
                println("  Constructor:");
                Class[] params = con.getParameterTypes();
                if (params == null) {
                    println("    no args");
                } else {
                    for (int j = 0; j < params.length; j++) {
                        println("  arg: " + params[j].getName());
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Debugging Routines
    //
    //////////////////////////////////////////////////////////////////////

    protected static void println(Object o) {
        Util.println(o);
    }
}
