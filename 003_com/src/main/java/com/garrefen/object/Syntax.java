package com.garrefen.object;

import com.garrefen.util.Binary;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Defines the syntax of <code>Attribute</code>s. Instances are singletons,
 * allowing the <code>==</code> operation in the cases when equality
 * may be assumed. Equals should be used only when the comparison operation is
 * to a <code>String</code> type.
 * 
 */
public final class Syntax {

    public static final String code_id = "$Id: Syntax.java,v 1.16 2008/11/05 21:58:49 devuser Exp $";
    
    /**
     * The <code>Syntax</code> for <code>Strings</code> objects.
     */
    public static final Syntax STRING = new Syntax("string");

    /**
     * The <code>Syntax</code> for <code>Integer</code> objects.
     */
    public static final Syntax INT = new Syntax("int");

    /**
     * The <code>Syntax</code> for <code>Boolean</code> objects.
     */
    public static final Syntax BOOLEAN = new Syntax("boolean");

    /**
     * The <code>Syntax</code> for <code>EncryptedData</code> objects.
     */
    public static final Syntax ENCRYPTED = new Syntax("encrypted");

    /**
     * The <code>Syntax</code> for unencrypted <code>EncryptedData</code> 
     * objects, like passwords.
     */
    public static final Syntax UNENCRYPTED = new Syntax("unencrypted");

    /**
     * The <code>Syntax</code> for X509 certificates.
     */
    public static final Syntax X509CERT = new Syntax("x509cert");

    /**
     * The <code>Syntax</code> for <code>Binary</code> objects. In
     * general these should be treated as binary blobs, and may
     * not be expected to actually be valid strings.
     */
    public static final Syntax BINARY = new Syntax("binary");
    
    /**
     * The <code>Syntax</code> for <code>GenericAttribute</code> objects.
     */
    public static final Syntax GENERIC = new Syntax("generic");
    
    /**
     * A lookup of all the valid <code>Syntaxes</code>s. The key in the
     * <code>Map</code> is the case-normalized <code>Syntax</code> name.
     */
    private static final Map STRING_SYNTAX;
    
    private static final Map CLASS_SYNTAX;
    
    // Initialize the Maps
    static {
        
        // Every constant meant to be found by name must be listed here. This includes UNENCRYPTED
        // and X509CERT, even though getSupportedSyntaxes leaves them out.
        final Syntax[] all = {
                STRING,
                INT,
                BOOLEAN,
                ENCRYPTED,
                UNENCRYPTED,
                X509CERT,
                BINARY,
                GENERIC
        };
        
        STRING_SYNTAX = new HashMap();
        for (int i = 0; i < all.length; i++) {
            final Syntax syn = all[i];
            // Keys are normalized with Util.ignoreCase, and findSyntax trims and normalizes its
            // input the same way, so " int " finds INT. Both sides must keep using the same
            // normalization.
            STRING_SYNTAX.put(Util.ignoreCase(syn.getName()), syn);
        }
        
        CLASS_SYNTAX = new HashMap();
        // Lookup is by exact class, so a subclass of a listed class has no syntax. UNENCRYPTED and
        // X509CERT are never returned from this map.
        CLASS_SYNTAX.put(String.class,         STRING);
        CLASS_SYNTAX.put(EncryptedData.class,  ENCRYPTED);
        CLASS_SYNTAX.put(Boolean.class,        BOOLEAN);
        CLASS_SYNTAX.put(Integer.class,        INT);
        CLASS_SYNTAX.put(Binary.class,         BINARY);
        CLASS_SYNTAX.put(GenericAttribute.class, GENERIC);
    }
    
    /**
     * Filled once in the second static block. allowedMulti is read only for STRING.
     */
    private final Collection allowed = new LinkedHashSet();
    private final Collection allowedMulti = new LinkedHashSet();

    /**
     * The name (in lowercase) of this <code>Syntax</code>.
     */
    private final String name;
    
    private Syntax(final String name) {
        super();
        // This is checked only when assertions are enabled.
        assert StringUtil.isNotBlank(name);
        this.name = name;
    }

    /**
     * @return The name of this <code>Syntax</code> in lowercase
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return The description of this <code>Syntax</code>.
     */
    public String getDescription() {
        return null;
    }

    /**
     * @return The String representation of this <code>Syntax</code>.
     */
    public String toString() {
        return getName();
    }
    
    /**
     * Looks up the <code>Syntax</code> that matches the given syntax string.
     * 
     * @param attributeType The name of an attribute type to lookup. May be null.
     * @return The <code>Syntax</code> associated with the given attribute type
     * name, or <code>null</code> if the attribute type is invalid.
     */
    public static Syntax findSyntax(final String attributeType) {
        return findSyntax(attributeType, false);
    }
    
    /**
     * Looks up the <code>Syntax</code> that matches the given syntax string,
     * providing a default in cases where the given attributeType name is
     * invalid.
     * 
     * @param attributeType The name of an attribute type to lookup. May be null.
     * @param defaultToString Whether to return {@link Syntax#STRING} if the
     * attribute type name is invalid.
     * @return The <code>Syntax</code> associated with the given attribute type
     * name, or <code>null</code> if the attribute type is invalid.
     */    
    public static Syntax findSyntax(final String attributeType, final boolean defaultToString) {

        Syntax ret = null;

        // Null, empty and whitespace-only names find nothing.
        if (StringUtil.isNotBlank(attributeType)) {
            final String attr = Util.ignoreCase(attributeType.trim());
            ret = (Syntax)STRING_SYNTAX.get(attr);
        }
        
        // If enabled, fail over to STRING ...
        if ((ret == null) && defaultToString) {
            ret = STRING;
        }

        return ret;
        
    }

    /**
     * Returns <code>true</code> if the: Provided object is equal to this; the
     * Provided object is itself a <code>Syntax</code> object; or the 
     * provided object is a <code>String</code> object whose syntax type
     * is equivalent to this.
     * 
     * @see Object#equals(java.lang.Object)
     * @see #findSyntax(String)
     */
    public boolean equals(final Object o) {
        // super.equals is identity. Matching by String runs one way only: "int" equals INT, but a
        // String never equals a Syntax.
        boolean ret = super.equals(o);
        if (!ret && (o != null) && (o instanceof String)) {
            final Syntax tmp = Syntax.findSyntax((String)o);
            ret = (tmp == this);
        }
        return ret;
    }

    /**
     * @return The hash code for the name associated with this syntax.
     * @see Object#hashCode()
     */
    public int hashCode() {
        return this.name.hashCode();
    }

    /**
     * Determines the Syntax of the given Object from its class.
     * 
     * @param obj The <code>Object</code> to lookup the associated syntax type.
     * @return The syntax associated with the object's class, or null if the 
     * class has no known syntax.
     * @throws NullPointerException If the the given object is null
     */
    public static Syntax getSyntaxOfObject(final Object obj) {
        return (Syntax)CLASS_SYNTAX.get(obj.getClass());
    }

    public static Syntax getSyntaxOfClass(final Class<?> clazz) {
        return (Syntax)CLASS_SYNTAX.get(clazz);
    }

    /**
     * Converts the given value to the class of the given syntax.
     *
     * @param  fieldValue  The value to convert, if necessary.
     * @return The correct class instance of the given fieldValue.
     */

    public static Object convertValue(final Syntax syntax, final Object fieldValue)
    throws GarrefenException {
        // Convert the given field value to the syntax class that the
        // field value string represents.
        Object convertedValue = null;
        // A null syntax is handled as STRING, and only in this branch does a null value stay null.
        if ((syntax == null) || (syntax == Syntax.STRING)) {
            if (fieldValue != null) {
                if (fieldValue instanceof String) {
                    convertedValue = fieldValue;
                } else {
                    convertedValue = fieldValue.toString();
                }
            }
        } else if (syntax == Syntax.INT) {
            if (fieldValue == null) {
                // Initialize to a value even though it conflicts 
                // with null semantics.
                convertedValue = new Integer(0);
            } else if (fieldValue instanceof String) {
                try {
                    final int i = Integer.parseInt( (String)fieldValue);
                    convertedValue = new Integer(i);
                } catch (final NumberFormatException e) {
                    // Description of the error is sufficient.
                    throw new GarrefenException(new StringBuffer().append("Type mismatch: ").append(e.toString()).toString());
                }
            } else if (fieldValue instanceof Integer) {
                convertedValue = fieldValue;
            } else {
                // Other types go through toString. A failure here surfaces as
                // NumberFormatException rather than the GarrefenException above. A Long 5 gives 5,
                // while a Double 1.5 throws.
                convertedValue = new Integer(fieldValue.toString());
            }
        } else if (syntax == Syntax.BOOLEAN) {
            // Initialize to a value even though it conflicts
            // with null semantics.
            convertedValue = Boolean.FALSE;
            if (fieldValue != null) {
                // Only "true" (ignoring case) is considered to be true.
                convertedValue = Boolean.valueOf(fieldValue.toString());
            }
        } else if (syntax == Syntax.ENCRYPTED) {
            if (fieldValue != null) {
                if (fieldValue instanceof EncryptedData) {
                    convertedValue = fieldValue;
                } else if (fieldValue instanceof String) {
                    convertedValue = new EncryptedData((String)fieldValue);
                } else {
                    convertedValue = new EncryptedData(fieldValue.toString());
                }
            }
        } else if (syntax == Syntax.BINARY) {
            if (fieldValue != null) {
                if (fieldValue instanceof Binary) {
                    convertedValue = fieldValue;
                } else if (fieldValue instanceof String) {
                    convertedValue = new Binary((String)fieldValue);
                } else if (fieldValue instanceof byte[]) {
                    convertedValue = new Binary((byte[])fieldValue);
                }
            }
        } else if (syntax == Syntax.GENERIC) {
            if (fieldValue != null) {
                if (fieldValue instanceof GenericAttribute) {
                    convertedValue = fieldValue;
                } else if (fieldValue instanceof String) {
                    convertedValue = new GenericAttribute((String)fieldValue);
                }
            }
        }

        // UNENCRYPTED and X509CERT match no branch above, so they always give null. Under BINARY
        // and GENERIC, values of unlisted types also give null.
        return convertedValue;
    }

    static public Object convertValueList(final Syntax syntax, final Object fieldValue)
    throws GarrefenException {

        ArrayList al = null;
        
        if (fieldValue != null) {
            // Only an ArrayList or an array of objects is converted. Any other List, a primitive
            // array such as byte[], or a single value returns null. Each element goes through
            // convertValue, so a null element becomes 0 under INT.
            if (fieldValue instanceof ArrayList) {
                final ArrayList strList = (ArrayList)fieldValue;
                al = new ArrayList(strList.size());
                for (int i=0; i<strList.size(); i++) {
                    al.add(Syntax.convertValue(syntax, strList.get(i)));
                }
            } else if (fieldValue instanceof Object[]) {
                final Object[] strList = (Object[])fieldValue;
                al = new ArrayList(strList.length);
                for (int i=0; i<strList.length; i++) {
                    al.add(Syntax.convertValue(syntax, strList[i]));
                }
            }
        } 
        
        return al;
    }
    
    public static Syntax[] getSupportedSyntaxes() {
        
        // UNENCRYPTED and X509CERT are not supported.
        return new Syntax[] {
                STRING,
                INT,
                BOOLEAN,
                ENCRYPTED,
                GENERIC,
                BINARY };
    }
    
    static {
        
        // This block must stay below the constant declarations. Static initializers run in text
        // order, and the constants have to exist before their operator sets are filled.
        STRING.allowedMulti.add(AttributeCondition.Operator.IN);
        STRING.allowedMulti.add(AttributeCondition.Operator.IS_PRESENT);
        STRING.allowedMulti.add(AttributeCondition.Operator.NOT_PRESENT);
        
        STRING.allowed.add(AttributeCondition.Operator.EQUALS);
        STRING.allowed.add(AttributeCondition.Operator.NOT_EQUALS);
        STRING.allowed.add(AttributeCondition.Operator.STARTS_WITH);
        STRING.allowed.add(AttributeCondition.Operator.ENDS_WITH);
        STRING.allowed.add(AttributeCondition.Operator.CONTAINS);
        STRING.allowed.add(AttributeCondition.Operator.IS_PRESENT);
        STRING.allowed.add(AttributeCondition.Operator.NOT_PRESENT);
 
        INT.allowed.add(AttributeCondition.Operator.EQUALS);
        INT.allowed.add(AttributeCondition.Operator.NOT_EQUALS);
        INT.allowed.add(AttributeCondition.Operator.GE);
        INT.allowed.add(AttributeCondition.Operator.GREATER_THAN);
        INT.allowed.add(AttributeCondition.Operator.LE);
        INT.allowed.add(AttributeCondition.Operator.LESS_THAN);
        
        //BOOLEAN
        BOOLEAN.allowed.add(AttributeCondition.Operator.EQUALS);
        BOOLEAN.allowed.add(AttributeCondition.Operator.NOT_EQUALS);
        
        BINARY.allowed.add(AttributeCondition.Operator.IS_PRESENT);
        BINARY.allowed.add(AttributeCondition.Operator.NOT_PRESENT);

        GENERIC.allowed.add(AttributeCondition.Operator.IS_PRESENT);
        GENERIC.allowed.add(AttributeCondition.Operator.NOT_PRESENT);
    }
    
    public static List getAllowedOperators(final Syntax syntax, final boolean multiValued) {
        
        Collection allowed = null;
        
        // A null syntax gets the STRING operators, and multiValued matters only for STRING.
        // ENCRYPTED, UNENCRYPTED and X509CERT get an empty list.
        if ((syntax == null) || (Syntax.STRING == syntax)) {
            allowed = (multiValued) ? STRING.allowedMulti : STRING.allowed; 
        } else if (Syntax.INT == syntax) {
            allowed = INT.allowed;
        } else if (Syntax.BOOLEAN == syntax) {
            allowed = BOOLEAN.allowed;
        } else if (Syntax.BINARY == syntax) {
            allowed = BINARY.allowed;
        } else if (Syntax.GENERIC == syntax) {
            allowed = GENERIC.allowed;
        }
            
        // A copy is returned so callers cannot change the shared sets. The empty list is the
        // immutable shared one.
        return (allowed != null) ? new ArrayList(allowed) : Collections.EMPTY_LIST;
    }
    
    public static List getAllowedOperators(final String syntaxString, final boolean multiValued) {
        // An unknown or blank name finds no syntax and so falls back to the STRING operators:
        // "foo" gets the single-valued STRING list.
        final Syntax syntax = findSyntax(syntaxString);
        return getAllowedOperators(syntax, multiValued);
    }
}
