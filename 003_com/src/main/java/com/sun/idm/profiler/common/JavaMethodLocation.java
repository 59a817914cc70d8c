/*
 * JavaMethodLocation gives one shared object per distinct method or constructor entry or exit
 * point, keyed by declaring class, name, parameter type names, begin flag, source name and line
 * number. Each public intern overload builds a MethodKey, either from reflection objects or from
 * raw values, and looks it up in a static table guarded by the class lock, so equal keys yield the
 * same instance. Because of that, identity serves as equality. cloneAndSetBegin reaches the
 * opposite begin/end twin through the same table. The nested XML and binary serializers both
 * rebuild locations by calling intern, so a deserialized location is the same object as a live one
 * with the same key.
 */
package com.sun.idm.profiler.common;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectFactory;
import com.sun.idm.profiler.common.binaryobject.BinaryObjectSerializer;
import com.sun.idm.profiler.common.binaryobject.BinarySerializationContext;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectHandler;
import com.garrefen.util.XmlUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Representation of the location of a call in 
 * a Java application.  
 */
public final class JavaMethodLocation
extends Location
implements Profilable
{   

    public static final String code_id = "$Id: JavaMethodLocation.java,v 1.3 2008/11/05 21:58:21 builder Exp $";
    
    /**
     * JavaMethodLocations are interned - this is the intern table
     */
    private static Map _interned;
    
    /**
     * Records data about the method we know
     */
    private MethodKey _methodKey;
    
    /**
     * The version of the object that represents the same method
     * with the opposite value from {@link #isBegin()}
     */
    private transient JavaMethodLocation _inverse;
    
    /**
     * The object associated with this JavaMethodLocation
     * by a profiling filter
     */
    private transient Object _filteredBoolean;
    
    /**
     * Tag name for an element
     */
    private static final String ELEMENT = "JavaMethodLocation";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_DECLARING_CLASS_NAME = "declaringClassName";

    /**
     * Tag name for attribute
     */
    private static final String ATT_METHOD_NAME = "methodName";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_PARAMETER_TYPE_NAMES = "parameterTypeNames";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_IS_BEGIN = "isBegin";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_SOURCE_NAME = "sourceName";
    
    /**
     * Tag name for attribute
     */
    private static final String ATT_LINE_NUMBER = "lineNumber";
    

    
    /**
     * Returns the interned JavaMethodLocation for the beginning of a method
     * 
     * @param method the method being invoked
     * @param sourceName the name of the file containing this method
     * @param lineNumber the line number for the beginning of this method
     */
    public static JavaMethodLocation intern (Method method,
                                             String sourceName,
                                             int lineNumber) 
    {
        // The reflection overloads always mark the location as a beginning; an end location comes
        // from cloneAndSetBegin(false) on the result or from the string overload with isBegin
        // false.
        return intern(getMethodKey(method, true, sourceName, lineNumber));
    }

    /**
     * Returns the interned JavaMethodLocation for the beginning of a constructor
     * 
     * @param constructor the constructor being invoked
     * @param sourceName the name of the file containing this constructor
     * @param lineNumber the line number for the beginning of this constructor
     */
    public static JavaMethodLocation intern (Constructor constructor,
                                             String sourceName,
                                             int lineNumber) 
    {
        // getMethodKey records constructors under the method name "<init>", so their canonical
        // name reads like "pkg.Foo.<init>(int)".
        return intern(getMethodKey(constructor, true, sourceName, lineNumber));
    }
    
    /**
     * Creates a JavaMethodLocation from known values
     * 
     * @param declaringClassName the fully qualified name
     * of the class which declared the method being invoked
     * @param methodName the name of the method, e.g. "<init>" for
     * constructors
     * @param parameterTypeNames the names of the classes this
     * method takes as parameters
     * @param isBegin <tt>true</tt> if this is the beginning of the method
     * @param sourceName the name of the file containing this method
     * @param lineNumber the line number for the beginning of this method, or the
     * line number for the ending of this method
     */
    public static JavaMethodLocation intern(String declaringClassName,
                                            String methodName,
                                            String[] parameterTypeNames,
                                            boolean isBegin,
                                            String sourceName,
                                            int lineNumber) 
    {
        // A null parameterTypeNames is turned into an empty array by MethodKey, so passing null
        // and passing a zero-length array intern to the same instance.
        return intern(new MethodKey(declaringClassName,
                                    methodName,
                                    parameterTypeNames,
                                    isBegin,
                                    sourceName,
                                    lineNumber));
    }
    
    /**
     * Lazy creation of the table, the lookup and the insert all run under one lock, so two threads
     * interning equal keys cannot both create an instance and break the identity-based equals.
     */
    private static JavaMethodLocation intern(MethodKey key) 
    {
        JavaMethodLocation rv;
        synchronized (JavaMethodLocation.class) {
            if (_interned == null) {
                _interned = new HashMap();
            }
            rv = (JavaMethodLocation) _interned.get(key);
            // Example: interning ("a.B", "m", {"int"}, true, "B.java", 10) twice creates and
            // stores the object on the first call, and the second call finds and returns that same
            // object.
            if (rv == null) {
                rv = new JavaMethodLocation(key);
                _interned.put(key, rv);
            }
        }
        return rv;
    }

    /**
     * The only caller is intern, which is what makes one instance per distinct key hold.
     */
    private JavaMethodLocation(MethodKey methodKey)
    {
        _methodKey = methodKey;
    }

    /**
     * Identity comparison is enough because intern never creates a second instance for an equal
     * MethodKey.
     */
    public boolean equals(Object o) 
    {
        return o == this;
    }
    
    public int hashCode() 
    {
        return System.identityHashCode(this);
    }
    
    public String toString()
    {
        return getCanonicalName();
    }
    
    /**
     * The name takes the form class, dot, method, then parameter names joined by commas in
     * parentheses, e.g. "com.x.Foo.bar(int,java.lang.String[])".
     */
    public String getCanonicalName()
    {
        return _methodKey.getCanonicalName();
    }
    
    public String getDeclaringClassName()
    {
        return _methodKey.getDeclaringClassName();
    }
    
    public String getMethodName()
    {
        return _methodKey.getMethodName();
    }
    
    public String[] getParameterTypeNames()
    {
        // This returns the array held inside the interned key, which is also used for hashing and
        // equality in the table, so callers must not modify its elements.
        return _methodKey.getParameterTypeNames();
    }
    
    public boolean isBegin()
    {
        return _methodKey.isBegin();
    }
    
    public String getSourceName()
    {
        return _methodKey.getSourceName();
    }
    
    public int getLineNumber()
    {
        return _methodKey.getLineNumber();
    }

    /**
     * If the flag already matches, this object is its own answer. Otherwise the twin with the
     * flipped flag and the same source name and line number is interned once and cached in
     * _inverse under this instance's lock, so later calls skip the table. Example: the begin
     * location of X.m(int) returns the end location of X.m(int), and asking that end location for
     * begin returns the original object through the table.
     */
    public Location cloneAndSetBegin(boolean begin) 
    {
        if (begin == isBegin()) {
            return this;
        }
        synchronized (this) {
            if (_inverse == null) {
                _inverse = intern(getDeclaringClassName(), 
                                  getMethodName(),
                                  getParameterTypeNames(),
                                  !isBegin(),
                                  getSourceName(),
                                  getLineNumber());
            }
            return _inverse;
        }
    }
    
    /**
     * _filteredBoolean is transient, and neither toXml nor the binary serializer writes it, so a
     * location read back keeps whatever value the shared instance already holds.
     */
    public Object getFilteredBoolean() 
    {
        return _filteredBoolean;
    }

    public void setFilteredBoolean(Object filtered)
    {
        _filteredBoolean = filtered;
    }
    
    /**
     * Given a method and a source location, return a tuple which
     * uniquely describes the method
     */
    private static MethodKey getMethodKey(Method method,
                                          boolean isBegin,
                                          String sourceName,
                                          int lineNumber) 
    {
        // Each parameter class goes through getCanonicalName, so a String[] parameter is keyed as
        // "java.lang.String[]" rather than the JVM form returned by Class.getName.
        Class[] params = method.getParameterTypes();
        String[] paramNames = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            paramNames[i] = getCanonicalName(params[i]);
        }
        return new MethodKey(getCanonicalName(method.getDeclaringClass()),
                             method.getName(),
                             paramNames,
                             isBegin,
                             sourceName,
                             lineNumber);
    }
    
    private static MethodKey getMethodKey(Constructor constructor,
                                          boolean isBegin,
                                          String sourceName,
                                          int lineNumber) 
    {
        Class[] params = constructor.getParameterTypes();
        String[] paramNames = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            paramNames[i] = getCanonicalName(params[i]);
        }
        // A constructor has no usable name of its own, so the fixed name "<init>" is stored in the
        // key.
        return new MethodKey(getCanonicalName(constructor.getDeclaringClass()),
                             "<init>",
                             paramNames,
                             isBegin,
                             sourceName,
                             lineNumber);
    }
    
    /**
     * Returns a more reader-friendly name for the class
     */
    private static String getCanonicalName(Class clazz) 
    {
        // Primitives and plain classes both return getName, which keeps "$" in nested class names.
        // Arrays recurse on the component type and append "[]" per dimension, e.g. int[][] becomes
        // "int" + "[]" + "[]" = "int[][]".
        if (clazz.isPrimitive()) {
            return clazz.getName();
        }
        if (clazz.isArray()) {
            return getCanonicalName(clazz.getComponentType()) + "[]";
        }
        return clazz.getName();
    }

    /**
     * Parses a previously-saved Element
     */
    private static JavaMethodLocation parseXml(Element element) 
    throws GarrefenException
    {
        // The attributes read here are the ones written by toXml. Parameter names arrive as one
        // comma-encoded string, which is split back with Util.decodeCommaString.
        String declaringClass = XmlUtil.getAttribute(element, ATT_DECLARING_CLASS_NAME);
        String methodName = XmlUtil.getAttribute(element, ATT_METHOD_NAME);
        String parameterTypeNamesStr = XmlUtil.getAttribute(element, ATT_PARAMETER_TYPE_NAMES);
        String[] parameterTypeNames = null;
        List parameterTypeList = Util.decodeCommaString(parameterTypeNamesStr);
        // When decoding yields null, parameterTypeNames stays null and MethodKey substitutes the
        // empty array, giving a zero-parameter location.
        if (parameterTypeList != null) {
            parameterTypeNames = (String[]) parameterTypeList.toArray(new String[parameterTypeList.size()]);
        }
        boolean isBegin = XmlUtil.getBooleanAttribute(element, ATT_IS_BEGIN);
        String sourceName = XmlUtil.getAttribute(element, ATT_SOURCE_NAME);
        int lineNumber = XmlUtil.getIntAttribute(element, ATT_LINE_NUMBER);
        // Parsing ends in intern, so an XML round trip returns the already existing instance when
        // one matches.
        return intern(declaringClass, methodName, parameterTypeNames, isBegin, sourceName, lineNumber);
    }
    
    /**
     * The output is a single self-closing element with one attribute per key field. The parameter
     * list is joined with Util.encodeCommaString, the counterpart of the decoding done in
     * parseXml.
     */
    public void toXml(StringBuffer b, int indent) 
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_DECLARING_CLASS_NAME, getDeclaringClassName());
        XmlUtil.addAttribute(b, ATT_METHOD_NAME, getMethodName());
        List names = Arrays.asList(getParameterTypeNames());
        XmlUtil.addAttribute(b, ATT_PARAMETER_TYPE_NAMES, Util.encodeCommaString(names));
        XmlUtil.addAttribute(b, ATT_IS_BEGIN, isBegin());
        XmlUtil.addAttribute(b, ATT_SOURCE_NAME, getSourceName());
        XmlUtil.addAttribute(b, ATT_LINE_NUMBER, getLineNumber());
        // The start tag is closed directly as empty, since a location has no child elements.
        b.append("/>\n");        
    }

    public String getElementName()
    {
        return ELEMENT;
    }
    
    /**
     * XmlSerializationHandler ties the element name to this class for XML object handling. Writing
     * delegates to the instance's toXml, and reading delegates to parseXml, so created objects are
     * interned.
     */
    static class XmlSerializationHandler
    implements XmlObjectHandler
    {
        public XmlSerializationHandler()
        {
            
        }
        
        public String getElementName()
        {
            return JavaMethodLocation.ELEMENT;
        }
        
        public Class getHandledClass()
        {
            return JavaMethodLocation.class;
        }
        
        public void toXml(StringBuffer b, int indent, Object obj)
        {
            // Any object that is not a JavaMethodLocation produces no output rather than an error.
            if (obj instanceof JavaMethodLocation) {
                JavaMethodLocation jml = (JavaMethodLocation) obj;
                jml.toXml(b, indent);
            }
        }
        
        public Object create(Element e)
        throws GarrefenException
        {
            return JavaMethodLocation.parseXml(e);
        }
    }
    
    /**
     * Binary form of a JavaMethodLocation: the string parts are
     * written as binary children, the begin flag as a byte and
     * the line number as an int.
     */
    static final class BinarySerializer
        implements BinaryObjectSerializer
    {
        public int getSerialVersion()
        {
            return 1;
        }
        
        public String getHandledClass()
        {
            return JavaMethodLocation.class.getName();
        }
        
        /**
         * Fields are read in exactly the order serializeObject writes them: declaring class,
         * method name, an int count, that many parameter names, the begin byte, the source name
         * and the line int. A change to either method must be mirrored in the other.
         */
        public Object deserializeObject(BinarySerializationContext context) 
            throws IOException, GarrefenException
        {
            
            DataInputStream din = context.getInputStream();
            String declaringClassName = (String) BinaryObjectFactory.createChild(context);
            String methodName = (String) BinaryObjectFactory.createChild(context);
            int paramTypesLength = din.readInt();
            String[] parameterTypeNames = new String[paramTypesLength];
            for (int i = 0; i < parameterTypeNames.length; i++) {
                parameterTypeNames[i] = (String) BinaryObjectFactory.createChild(context);
            }
            int beginByte = din.readByte();
            // Any nonzero byte counts as a beginning, while the writer only ever emits 1 or 0.
            boolean begin = beginByte != 0;
            String sourceName = (String) BinaryObjectFactory.createChild(context);
            int lineNumber = din.readInt();
            // As with XML, reading goes through intern, so binary snapshots share instances with
            // locations already in memory.
            return intern(declaringClassName, methodName, parameterTypeNames, begin, sourceName, lineNumber);
        }

 
        /**
         * The object is cast without a check, so passing anything other than a JavaMethodLocation
         * throws ClassCastException.
         */
        public void serializeObject(BinarySerializationContext context, 
                                    Object object) 
            throws IOException
        {
            DataOutputStream dout = context.getOutputStream();
            JavaMethodLocation ml = (JavaMethodLocation) object;
            BinaryObjectFactory.toBinaryChild(context, ml.getDeclaringClassName(), true);
            BinaryObjectFactory.toBinaryChild(context, ml.getMethodName(), true);
            String[] parameterTypes = ml.getParameterTypeNames();
            // The count precedes the names so the reader can size its array; a method with no
            // parameters writes 0 and no name children.
            dout.writeInt(parameterTypes.length);
            for (int i = 0; i < parameterTypes.length; i++) {
                BinaryObjectFactory.toBinaryChild(context, parameterTypes[i], true);
            }
            dout.writeByte(ml.isBegin() ? (byte) 1 : (byte) 0);
            BinaryObjectFactory.toBinaryChild(context, ml.getSourceName(), true);
            dout.writeInt(ml.getLineNumber());
        }

    }
    
    /**
     * MethodKey is the value tuple used as the intern table key. Declaring class, method name and
     * every parameter name must be non-null, because hashCode and equals dereference them. The
     * source name may be null and is compared null-safely.
     */
    private static class MethodKey
    {
        private static final String[] EMPTY_PARAMS = new String[0];
        
        private String _declaringClassName;
        private String _methodName;
        private String[] _parameterTypeNames;
        private boolean _isBegin;
        private String _sourceName;
        private int _lineNumber;

        public MethodKey(String declaringClassName,
                         String methodName,
                         String[] parameterTypeNames,
                         boolean isBegin,
                         String sourceName,
                         int lineNumber) 
        {
            // Substituting the shared empty array lets hashCode, equals and getCanonicalName use
            // the array length without a null check.
            if (parameterTypeNames == null) {
                parameterTypeNames = EMPTY_PARAMS;
            }
            _declaringClassName = declaringClassName;
            _methodName = methodName;
            _parameterTypeNames = parameterTypeNames;
            _isBegin = isBegin;
            _sourceName = sourceName;
            _lineNumber = lineNumber;
        }
        
        /**
         * Only class, method and parameter names feed the hash. Begin and end keys of one method
         * therefore share a bucket and are told apart by equals, which stays consistent because
         * equal keys have equal hashed fields. XOR ignores order, so (int,long) and (long,int)
         * hash alike, and an equal pair such as (int,int) cancels out to contribute zero.
         */
        public int hashCode() 
        {
            int rv = 0;
            rv ^= _declaringClassName.hashCode();
            rv ^= _methodName.hashCode();
            String[] params = _parameterTypeNames;
            for (int i = 0 ; i < params.length; i++) {
                rv ^= params[i].hashCode();
            }
            return rv;
        }

        /**
         * Fields are checked one by one and the first mismatch returns false. Parameter names are
         * compared position by position after checking the lengths match, so order matters here
         * even though it does not in hashCode.
         */
        public boolean equals(Object o) 
        {
            if (o instanceof MethodKey) {
                MethodKey other = (MethodKey) o;
                if (!_declaringClassName.equals(other._declaringClassName)) {
                    return false;
                }
                if (!_methodName.equals(other._methodName)) {
                    return false;
                }
                String[] thisParams = _parameterTypeNames;
                String[] otherParams = other._parameterTypeNames;
                if (thisParams.length != otherParams.length) {
                    return false;
                }
                for (int i = 0; i < thisParams.length; i++) {
                    if (!thisParams[i].equals(otherParams[i])) {
                        return false;
                    }
                }
                if (_isBegin != other._isBegin) {
                    return false;
                }
                // Two keys with null source names count as equal on that field, while null and
                // non-null differ.
                if (_sourceName == null) {
                    if (other._sourceName != null) {
                        return false;
                    }
                } else if (!_sourceName.equals(other._sourceName)) {
                    return false;
                }
                // The line number is part of identity, so the same method recorded at different
                // lines interns to different locations.
                if (_lineNumber != other._lineNumber) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
        
        public String getSourceName() 
        {
            return _sourceName;
        }
        
        public int getLineNumber() 
        {
            return _lineNumber;
        }

        public String getDeclaringClassName() 
        {
            return _declaringClassName;
        }

        public String getMethodName() 
        {
            return _methodName;
        }

        public String[] getParameterTypeNames() 
        {
            return _parameterTypeNames;
        }
        
        public boolean isBegin() 
        {
            return _isBegin;
        }
        
        /**
         * The canonical name is built without any caching, each time it is requested.
         */
        public String getCanonicalName()
        {
            StringBuffer rv = new StringBuffer();
            rv.append(_declaringClassName);
            rv.append(".");
            rv.append(_methodName);
            rv.append("(");
            for (int i = 0; i < _parameterTypeNames.length; i++) {
                rv.append(_parameterTypeNames[i]);
                // A comma is added only between entries, so a single parameter gives "(int)" and
                // none gives "()".
                if (i + 1 < _parameterTypeNames.length) {
                    rv.append(",");
                }
            }
            rv.append(")");
            return rv.toString();
        }
        
    }

}
