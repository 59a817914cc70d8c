package com.sun.idm.connector;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.AttributeValues;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAction;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.Syntax;
import com.garrefen.object.Type;
import com.garrefen.util.Binary;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.identityconnectors.common.script.Script;
import org.identityconnectors.common.script.ScriptBuilder;
import org.identityconnectors.common.security.GuardedByteArray;
import org.identityconnectors.common.security.GuardedString;
import org.identityconnectors.framework.api.ConfigurationProperties;
import org.identityconnectors.framework.api.ConfigurationProperty;

/**
 * Utility methods for coercing IdM attribute values into connector configuration
 * properties and coercing connector configuration properties into IdM attributes.
 */
public class Coercion {
    /**
     * Shared trace for this class; only the resource action lookup writes to it.
     */
    private static final Trace TRACE = TraceManager.getTrace(Coercion.class.getName());

    /**
     * Loads connector configuration properties with attribute values.
     *
     * @param configProps Connector configuration properties to load.
     * @param res Resource holding connector configuration attribute values.
     * @param cache ObjectCache to use when retrieving associated ResourceAction objects
     * @param forTest True for test connection
     */
    public static void loadConfigurationProperties(ConfigurationProperties configProps, Resource res,
            ObjectCache cache, boolean forTest) throws GarrefenException {
        try {
            // Attributes are matched against this list so that attributes with no matching
            // connector property are skipped, not passed to getProperty.
            List<String> configPropNames = configProps.getPropertyNames();
            ResourceAttribute[] resAttrs = res.getResourceAttributes();
            for (ResourceAttribute resAttr : resAttrs) {
                // Prefer the native name and fall back to the attribute name
                String propertyName = resAttr.getNativeName();
                // The attribute name is used only when there is no native name, so a native name
                // always wins even if a property with the attribute name exists.
                if (propertyName == null) {
                    propertyName = resAttr.getName();
                }

                // Only use the name if there is matching property
                if (configPropNames.contains(propertyName)) {
                    ConfigurationProperty configProp = configProps.getProperty(propertyName);
                    // Sets the property value using the coerced value
                    Class propClass = configProp.getType();
                    AttributeValues attrValues = resAttr.getAttrValues();

                    // Initialize with null
                    Object propertyValue = null;

                    // Set the property when there are attribute values
                    if (attrValues != null) {
                        // When the resource attribute is multi-valued the property
                        // is an array
                        if (resAttr.getMultiValued()) {
                            // Convert each object to the property base class
                            // and add it to an array with the same number of
                            // entries as the attribute value list
                            Class propBaseClass = propClass.getComponentType();
                            // The array has one slot per attribute value, and its component type
                            // comes from the property type. A null value coerces to null and
                            // leaves its slot null.
                            Object propertyValues = Array.newInstance(propBaseClass, attrValues.size());
                            for (int i = 0; i < attrValues.size(); i++) {
                                Object obj = attrValues.get(i);
                                obj = coerceIdMToConnectorPropertyObject(res, cache, resAttr, obj, propBaseClass, forTest);
                                // For a primitive component type the coerced wrapper, such as an
                                // Integer for int, is unwrapped by Array.set.
                                Array.set(propertyValues, i, obj);
                            }
                            propertyValue = propertyValues;
                        } else {
                            // A single-valued attribute passes only its first value; any further
                            // values are ignored.
                            propertyValue = coerceIdMToConnectorPropertyObject(res, cache, resAttr, attrValues.get(0), propClass, forTest);
                        }
                    }

                    // Every matching attribute sets the property, so a property whose attribute
                    // has no values is set to null, not left at its previous value.
                    configProps.setPropertyValue(propertyName, propertyValue);
                }
            }
        } catch (GarrefenException e) {
            // Re-throw GarrefenException without modification
            throw e;
        } catch (Exception e) {
            // Catch all for GarrefenException equivalent
            throw new GarrefenException(e);
        }
    }

    /**
     * This method coerces an Object with the given type of the property into an
     * Object with the required type of the property.
     *
     * @param res The associated Resource object
     * @param cache The ObjectCache object to use when retrieving
     the associated ResourceAction objects.
     * @param resAttr The resource attribute holding the value.
     * @param obj The Object to be coerced.
     * @param configPropertyClass The Class of the configuration property
     * @param forTest True for test connection
     */
    private static Object coerceIdMToConnectorPropertyObject(
            Resource res, ObjectCache cache, ResourceAttribute resAttr, Object obj, 
            Class configPropertyClass, boolean forTest) throws GarrefenException {
        // Return null when the object is null
        if (obj == null) {
            return null;
        }

        // Initialize with the null object
        Object result = null;

        // Script properties bypass syntax conversion. The attribute value names a resource action
        // whose text becomes the script, so a plain String target would never match here.
        if (Script.class.isAssignableFrom(configPropertyClass)) {
            // Attribute value is supposed to be a string naming a resource action
            if (obj != null) {
                if (!(obj instanceof String)) {
                    ErrorMessage errMsg = new ErrorMessage(Severity.ERROR, "Coercion failed for  " + resAttr.getName() +
                            ". The attribute value should be a string");
                    throw new GarrefenException(errMsg);
                }

                // The script is picked for this resource's type string, so one action can carry
                // different scripts per resource type.
                result =
                        coerceResourceActionToScript((String) obj, resAttr.isRequired(), res.getTypeString(), cache, forTest);
            }
        } else {
            // The value is first normalised to the attribute's declared syntax and then coerced to
            // the property class. Both steps must succeed.
            Syntax attrSyntax = Syntax.findSyntax(resAttr.getAttrType());
            result = Syntax.convertValue(attrSyntax, obj);

            try {
                result = coerce(result, configPropertyClass);
            } catch (NumberFormatException e) {
                ErrorMessage errMsg = new ErrorMessage(Severity.ERROR,
                        "Invalid format for attribute " + resAttr.getName() +
                        ".  Cannot parse as type " + configPropertyClass.getCanonicalName());
                throw new GarrefenException(errMsg);
            } catch (URISyntaxException e) {
                ErrorMessage errMsg = new ErrorMessage(Severity.ERROR,
                        "Invalid format for attribute " + resAttr.getName() +
                        ".  Cannot parse as type " + configPropertyClass.getCanonicalName());
                throw new GarrefenException(errMsg);
            } catch (UnsupportedOperationException e) {
                ErrorMessage errMsg = new ErrorMessage(Severity.ERROR,
                        "Coercion failed for  " + resAttr.getName() + ".  " +
                       "No known coercion from type " + obj.getClass().getCanonicalName() +
                       " to type " + configPropertyClass.getCanonicalName());
                throw new GarrefenException(errMsg);
            }
        }

        return result;
    }

    /**
     * Returns null when the action is missing or has no script text and the call is not a failing
     * test case. The property is then set to null and a save still goes through.
     */
    private static Object coerceResourceActionToScript(String actionName, boolean required, String resType, ObjectCache cache, boolean forTest) throws GarrefenException {
        String METHOD = "coerceResourceActionToScript";
        Object result = null;

        // A missing action is an error only for a test connection; on save it is traced and yields
        // null.
        ResourceAction action = (ResourceAction) cache.getObjectIfExists(Type.RESOURCE_ACTION, actionName);
        if (action == null) {
            TRACE.info3(METHOD, "Resource action '"+actionName+"' does not exist");
            // Throw an exception if testing
            if (forTest) {
                throw new GarrefenException(new Message("CN_ACTION_NOT_FOUND", actionName));
            }
        } else {
            TRACE.info3(METHOD, "Resource type is "+resType);
            String scriptText = action.getAction(resType);
            String scriptLanguage = action.getActionType(resType);
            if (scriptText == null || scriptText.length() == 0) {
                TRACE.info3(METHOD, "Resource action '"+actionName+"' does not have a script text");
                // Empty script text fails only when the attribute is required and this is a test;
                // otherwise the property gets null.
                if (required && forTest) {
                    throw new GarrefenException(new Message("CN_ACTION_NO_TEXT", actionName));
                }
            } else {
                // Text without a language always fails, test or save, because a Script cannot be
                // built without its language.
                if (scriptLanguage == null || scriptLanguage.length() == 0) {
                    TRACE.info3(METHOD, "Resource action '"+actionName+"' does not have a script language");
                    // Throw an exception because this is bad even in a save operation
                    throw new GarrefenException(new Message("CN_ACTION_NO_TYPE", actionName));
                }
                // Assign the script here
                ScriptBuilder builder = new ScriptBuilder();
                builder.setScriptText(scriptText);
                builder.setScriptLanguage(scriptLanguage);
                result = builder.build();
            }
        }

        return result;
    }

    /**
     * This method coerces an Object with the give type of the property 
     * into an Object with the syntax type.
     *
     * @param configProp The configuration property holding the value.
     * @param syntax The syntax type of Resource object property.
     * @param resAttr The resource attribute the value is coerced for.
     * @throws UnsupportedOperationException if the syntax is null
     */
    public static Object coerceConfigurationPropertyToIdmAttribute(
            ConfigurationProperty configProp, Syntax syntax, ResourceAttribute resAttr) throws GarrefenException {
        // Return null when the object is null
        Object obj = configProp.getValue();
        // A property with no value maps to null before the syntax is checked, so a null syntax is
        // not reported in this case.
        if (obj == null) {
            return null;
        }

        // Initialize with the null object
        Object result = null;

        // Determine if the object is an array and get the component type
        boolean isArray = obj.getClass().isArray();
        Class baseType = (isArray) ? obj.getClass().getComponentType() : obj.getClass();
        Class targetClass = null;
        // syntaxToClass returns null for a null syntax, so it can safely run before the check
        // below.
        targetClass = syntaxToClass(syntax);

        if (syntax == null) {
            // This is thrown outside the try block, so the caller sees the raw
            // UnsupportedOperationException, not a GarrefenException.
            throw new UnsupportedOperationException();
        }

        // Determine method to use or throw an exception
        try {
            // Special case for character arrays which should be coerced to Strings
            if (isArray && baseType == Character.TYPE && targetClass == String.class) {
                result = new String((char[]) obj);
            } else if (isArray && baseType == Character.class && targetClass == String.class) {
                Character[] characterArray = (Character[]) obj;
                char[] charArray = new char[characterArray.length];
                for (int i = 0; i < characterArray.length; i++) {
                    charArray[i] = characterArray[i].charValue();
                }
                result = new String(charArray);
            } else if (isArray && baseType == Byte.TYPE && targetClass == Binary.class) {
                // A byte array is one binary value, not a list of bytes
                result = coerce(obj, targetClass);
            } else if (isArray) {
                // Coerce each of the values and add to a new list
                List values = new ArrayList();
                int size = Array.getLength(obj);
                for (int i = 0; i < size; i++) {
                    Object element = Array.get(obj, i);
                    values.add(Coercion.coerce(element, targetClass));
                }
                result = values;
            } else {
                // Just coerce the single value
                result = coerce(obj, targetClass);
            }

            return result;

        } catch (NumberFormatException e) {
            ErrorMessage errMsg = new ErrorMessage(Severity.ERROR,
                    "Invalid format for attribute " + resAttr.getName() +
                    ".  Cannot parse as type " + targetClass.getCanonicalName());
            throw new GarrefenException(errMsg);
        } catch (URISyntaxException e) {
            ErrorMessage errMsg = new ErrorMessage(Severity.ERROR,
                    "Invalid format for attribute " + resAttr.getName() +
                    ".  Cannot parse as type " + targetClass.getCanonicalName());
            throw new GarrefenException(errMsg);
        } catch (UnsupportedOperationException e) {
            ErrorMessage errMsg = new ErrorMessage(Severity.ERROR,
                    "Coercion failed for  " + resAttr.getName() + ".  " +
                   "No known coercion from type " + obj.getClass().getCanonicalName() +
                   " to type " + targetClass.getCanonicalName());
            throw new GarrefenException(errMsg);
        }

    }

    /**
     * This method converts a syntax object into an class. Syntax.STRING is
     * converted into String.class, Syntax.INT is converted into Integer.class,
     * Syntax.Boolean is converted into Boolean.class, Syntax.ENCRYPTED is converted
     * into EncryptedData.class, Syntax.BINARY is converted into Binary.class.
     *
     * @param syntax The syntax object to be converted
     */
    public static Class syntaxToClass(Syntax syntax) {
        // Only these five syntaxes map to a class; any other syntax gives null.
        Class targetClass = null;
        if (syntax == Syntax.STRING) {
            targetClass = String.class;
        } else if (syntax == Syntax.INT) {
            targetClass = Integer.class;
        } else if (syntax == Syntax.BOOLEAN) {
            targetClass = Boolean.class;
        } else if (syntax == Syntax.ENCRYPTED) {
            targetClass = EncryptedData.class;
        } else if (syntax == Syntax.BINARY) {
            targetClass = Binary.class;
        }
        return targetClass;
    }

    /**
     * This method converts a syntax object into an class. Syntax.STRING is
     * converted into String.class, Syntax.INT is converted into Integer.class,
     * Syntax.Boolean is converted into Boolean.class, Syntax.ENCRYPTED is converted
     * into GuardedString.class, Syntax.BINARY is converted into byte[].class.
     *
     * @param syntax The syntax object to be converted
     */
    public static Class syntaxToConnectorNativeClass(Syntax syntax) {
        // This is the connector-side counterpart of syntaxToClass. Only ENCRYPTED and BINARY
        // differ, mapping to GuardedString and byte[] in place of EncryptedData and Binary.
        Class targetClass = null;
        if (syntax == Syntax.STRING) {
            targetClass = String.class;
        } else if (syntax == Syntax.INT) {
            targetClass = Integer.class;
        } else if (syntax == Syntax.BOOLEAN) {
            targetClass = Boolean.class;
        } else if (syntax == Syntax.ENCRYPTED) {
            targetClass = GuardedString.class;
        } else if (syntax == Syntax.BINARY) {
            targetClass = byte[].class;
        }
        return targetClass;
    }

    /**
     * This method attemps to convert the original object into an object of given type.
     *
     * @param original The object to be converted.
     * @param clazz The class of the object after the conversion
     * @return The converted object
     * @throws UnsupportedOperationException when conversion is not supported
     * @throws NumberFormatException when the string cannot be parsed as a number
     */
    public static Object coerce(Object original, Class clazz)
            throws NumberFormatException, URISyntaxException, UnsupportedOperationException {
        Object result = null;
        Class originalClass = (original == null) ? null : original.getClass();
        boolean coerced = false;

        // Conversions only occur when the object is not null and the classes are different
        if (original == null) {
            // Null is always converted to null
            result = null;
            return result;
        } else if (originalClass == clazz) {
            // No conversion is necessary
            result = original;
            return result;
        } else if (clazz == File.class) {
            if (originalClass == String.class) {
                File file = new File((String) original);
                result = file;
                coerced = true;
            }
        } else if (clazz == BigInteger.class) {
            if (originalClass == String.class) {
                BigInteger v = new BigInteger((String) original);
                result = v;
                coerced = true;
            }
        } else if (clazz == BigDecimal.class) {
            if (originalClass == String.class) {
                BigDecimal v = new BigDecimal((String) original);
                result = v;
                coerced = true;
            }
        } else if (clazz == byte[].class) {
            if (originalClass == Binary.class) {
                Binary b = (Binary) original;
                byte[] byteArray = b.toDecodedByteArray();
                result = byteArray;
                coerced = true;
            } else if (originalClass == EncryptedData.class) {
                EncryptedData ed = (EncryptedData) original;
                // EncryptedData converted to byte[] yields the decrypted bytes, not the encrypted
                // form.
                byte[] byteArray = ed.decrypt();
                result = byteArray;
                coerced = true;
            } else if (originalClass == GuardedByteArray.class) {
                // Use an accessor to decrypt the original object
                GuardedByteArray gba = (GuardedByteArray) original;
                byte[] byteArray = decrypt(gba);
                result = byteArray;
                coerced = true;
            }
        } else if (clazz == Binary.class) {
            if (originalClass == byte[].class) {
                Binary b = new Binary((byte[]) original);
                result = b;
                coerced = true;
            }
        } else if (clazz == String.class) {
            if (originalClass == Double.class) {
                String s = ((Double) original).toString();
                result = s;
                coerced = true;
            } else if (originalClass == Float.class) {
                String s = ((Float) original).toString();
                result = s;
                coerced = true;
            } else if (originalClass == Boolean.class) {
                Boolean b = (Boolean) original;
                result = Boolean.toString(b.booleanValue());
                coerced = true;
            } else if (originalClass == Long.class) {
                String s = ((Long) original).toString();
                result = s;
                coerced = true;
            } else if (originalClass == Integer.class) {
                String s = ((Integer) original).toString();
                result = s;
                coerced = true;
            } else if (originalClass == BigInteger.class) {
                String s = ((BigInteger) original).toString();
                result = s;
                coerced = true;
            } else if (originalClass == BigDecimal.class) {
                String s = ((BigDecimal) original).toString();
                result = s;
                coerced = true;
            } else if (originalClass == File.class) {
                File file = (File) original;
                String s = file.getPath();
                result = s;
                coerced = true;
            } else if (originalClass == URI.class) {
                URI uri = (URI) original;
                String s = uri.toString();
                result = s;
                coerced = true;
            } else if (originalClass == Character.class) {
                Character c = (Character) original;
                char[] charArray = new char[1];
                charArray[0] = c;
                String s = new String(charArray);
                result = s;
                coerced = true;
            } else if (originalClass == GuardedString.class) {
                // GuardedString and EncryptedData converted to String yield the clear text.
                String s = decrypt((GuardedString) original);
                result = s;
                coerced = true;
            } else if (originalClass == EncryptedData.class) {
                EncryptedData ed = (EncryptedData) original;
                String s = ed.decryptToString();
                result = s;
                coerced = true;
            }
        } else if (clazz == Boolean.TYPE || clazz == Boolean.class) {
            if (originalClass == Boolean.class) {
                result = original;
                coerced = true;
            } else if (originalClass == Integer.class) {
                int val = ((Integer) original).intValue();
                if (val == 0) {
                    result = Boolean.FALSE;
                    coerced = true;
                } else if (val == 1) {
                    result = Boolean.TRUE;
                    coerced = true;
                } else {
                    // Only 0 and 1 map to booleans. For example, 2 or -1 throws.
                    throw new UnsupportedOperationException(val + " cannot be coerced to a boolean value");
                }
            } else if (originalClass == String.class) {
                String s = (String) original;
                // Only "true" or "false" in any case is accepted. For example, "TRUE" gives true,
                // while "yes" or "1" throws.
                if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                    result = Boolean.valueOf((String) original);
                    coerced = true;
                } else {
                    throw new UnsupportedOperationException(s + " cannot be coerced to a boolean value");
                }
            }
        } else if (clazz == Integer.TYPE || clazz == Integer.class) {
            if (originalClass == Integer.class) {
                result = original;
                coerced = true;
            } else if (originalClass == String.class) {
                // A string such as "12a" throws NumberFormatException, which the callers report as
                // an invalid format.
                result = Integer.valueOf((String) original);
                coerced = true;
            } else if (originalClass == Float.class) {
                // Float to Integer drops the fraction toward zero. For example, 3.9f gives 3 and
                // -3.9f gives -3.
                result = new Integer(((Float) original).intValue());
                coerced = true;
            } else if (originalClass == Long.class) {
                Long l = (Long) original;
                // A Long above Integer.MAX_VALUE is rejected. For example, 2147483648L throws,
                // while 2147483647L converts.
                if (l > Integer.MAX_VALUE) {
                    throw new UnsupportedOperationException("" + l + " is too large to coerce to Integer");
                }
                result = new Integer((int) l.longValue());
                coerced = true;
            } else if (originalClass == Boolean.class) {
                boolean val = ((Boolean) original).booleanValue();
                if (val) {
                    result = new Integer(1);
                } else {
                    result = new Integer(0);
                }
                coerced = true;
            }
        } else if (clazz == Long.TYPE || clazz == Long.class) {
            // Coerce long primitives to Longs
            if (originalClass == Long.class) {
                result = original;
                coerced = true;
            } else if (originalClass == String.class) {
                result = Long.valueOf((String) original);
                coerced = true;
            } else if (originalClass == Integer.class) {
                Integer i = (Integer) original;
                result = new Long(i.intValue());
                coerced = true;
            }
        } else if (clazz == Float.TYPE || clazz == Float.class) {
            // Coerce float primitives to Floats
            if (originalClass == Float.class) {
                result = original;
                coerced = true;
            } else if (originalClass == String.class) {
                result = Float.valueOf((String) original);
                coerced = true;
            } else if (originalClass == Integer.class) {
                result = new Float(((Integer) original).floatValue());
                coerced = true;
            }
        } else if (clazz == Double.TYPE) {
            // Coerce double primitives to Doubles
            if (originalClass == Double.class) {
                result = original;
                coerced = true;
            } else if (originalClass == String.class) {
                result = Double.valueOf((String) original);
                coerced = true;
            }
        } else if (clazz == Double.class) {
            // Coerce Double objects
            if (originalClass == String.class) {
                result = Double.valueOf((String) original);
                coerced = true;
            }
        } else if (clazz == Character.TYPE || clazz == Character.class) {
            // Coerce char primitives to Characters
            if (originalClass == String.class) {
                char[] charArray = ((String) original).toCharArray();
                // Only the first character is kept. For example, "abc" gives 'a'.
                Character c = new Character(charArray[0]);
                result = c;
                coerced = true;
            }
        } else if (clazz == char[].class) {
            // Coerce character arrays
            if (originalClass == String.class) {
                char[] charArray = ((String) original).toCharArray();
                result = charArray;
                coerced = true;
            }
        } else if (clazz == Character[].class) {
            // Coerce Character arrays
            if (originalClass == String.class) {
                char[] charArray = ((String) original).toCharArray();
                Character[] characterArray = new Character[charArray.length];
                for (int i = 0; i < charArray.length; i++) {
                    characterArray[i] = new Character(charArray[i]);
                }
                result = characterArray;
                coerced = true;
            }
        } else if (clazz == URI.class) {
            if (originalClass == String.class) {
                // A malformed string throws URISyntaxException, which the callers report as an
                // invalid format.
                URI uri = new URI((String) original);
                result = uri;
                coerced = true;
            }
        } else if (clazz == GuardedByteArray.class) {
            if (originalClass == EncryptedData.class) {
                EncryptedData ed = (EncryptedData) original;
                byte[] byteArray = ed.decrypt();
                GuardedByteArray gba = new GuardedByteArray(byteArray);
                result = gba;
                coerced = true;
            } else if (originalClass == String.class) {
                // String.getBytes() encodes with the platform default charset, so the stored bytes
                // depend on the JVM's settings.
                byte[] byteArray = ((String) original).getBytes();
                GuardedByteArray gba = new GuardedByteArray(byteArray);
                result = gba;
                coerced = true;
            }
        } else if (clazz == GuardedString.class) {
            if (originalClass == String.class) {
                char[] charArray = ((String) original).toCharArray();
                GuardedString gs = new GuardedString(charArray);
                result = gs;
                coerced = true;
            } else if (originalClass == EncryptedData.class) {
                EncryptedData ed = (EncryptedData) original;
                // The clear text goes straight to a char array for the GuardedString, without an
                // intermediate String.
                char[] charArray = ed.decryptToCharArray();
                GuardedString gs = new GuardedString(charArray);
                result = gs;
                coerced = true;
            }
        } else if (clazz == EncryptedData.class) {
            // Coerce EncryptedData objects
            if (originalClass == GuardedByteArray.class) {
                // Use an Accessor to access the GuardedObject
                GuardedByteArray gba = (GuardedByteArray) original;
                byte[] data = decrypt(gba);
                EncryptedData ed = new EncryptedData(false, data);
                result = ed;
                coerced = true;
            } else if (originalClass == GuardedString.class) {
                // Use an Accessor to access the GuardedObject
                GuardedString gs = (GuardedString) original;
                String data = decrypt(gs);
                EncryptedData ed = new EncryptedData(data);
                result = ed;
                coerced = true;
            } else if (originalClass == String.class) {
                EncryptedData ed = new EncryptedData((String) original);
                result = ed;
                coerced = true;
            }
        }

        // Throw an exception if the object was not coerced
        if (!coerced) {
            // original is non-null here because null returned at the top.
            throw new UnsupportedOperationException(original.getClass().getCanonicalName()
                    + " to " + clazz.getCanonicalName());
        }

        return result;
    }

    /**
     * This is the fallback class-to-syntax table for classes the Syntax class itself does not map.
     * It is filled once in the static block and only read afterwards.
     */
    private static final Map EXTENDED_CLASS_SYNTAX = new HashMap();

    static {
        // Primitive boolean and int map to the same syntaxes as their wrappers.
        EXTENDED_CLASS_SYNTAX.put(Boolean.TYPE, Syntax.BOOLEAN);
        EXTENDED_CLASS_SYNTAX.put(Integer.TYPE, Syntax.INT);
        // Numeric, file, character, URI and long types are stored as STRING and read back through
        // coerce from String. For example, Long 5 is stored as "5" and Long.valueOf gives 5 again.
        EXTENDED_CLASS_SYNTAX.put(Double.TYPE, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(Double.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(BigInteger.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(BigDecimal.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(File.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(Character.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(Character.TYPE, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(Float.TYPE, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(Float.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(URI.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(Long.class, Syntax.STRING);
        EXTENDED_CLASS_SYNTAX.put(Long.TYPE, Syntax.STRING);
        // byte[] is stored as BINARY and converted back through the byte[]/Binary branches of
        // coerce.
        EXTENDED_CLASS_SYNTAX.put(byte[].class, Syntax.BINARY);
        // Guarded values are stored as ENCRYPTED and converted back through the EncryptedData
        // branches of coerce.
        EXTENDED_CLASS_SYNTAX.put(GuardedByteArray.class, Syntax.ENCRYPTED);
        EXTENDED_CLASS_SYNTAX.put(GuardedString.class, Syntax.ENCRYPTED);
        // A Script property is stored as a STRING that names a resource action, not as script
        // text.
        EXTENDED_CLASS_SYNTAX.put(Script.class, Syntax.STRING);
    }

    /**
     * Returns null when neither the Syntax class nor the extended table knows the class. The
     * Syntax class mapping always takes precedence.
     */
    public static Syntax getSyntaxOfClass(Class clazz) throws GarrefenException {
        // First check Syntax class and then the extended class syntax
        Syntax syntax = Syntax.getSyntaxOfClass(clazz);
        if (syntax == null) {
            syntax = (Syntax) EXTENDED_CLASS_SYNTAX.get(clazz);
        }
        return syntax;
    }

    /*
     * A simplified interface to decrypting a GuardedByteArray.
     */
    private static byte[] decrypt(GuardedByteArray guardedByteArray) {
        byte[] result = null;
        final ByteArrayOutputStream clearStream = new ByteArrayOutputStream();
        GuardedByteArray.Accessor accessor = new GuardedByteArray.Accessor() {
            public void access(byte[] clearBytes) {
                // The clear bytes are copied out inside the callback, the only place they are
                // handed over. toByteArray returns a separate copy.
                clearStream.write(clearBytes, 0, clearBytes.length);
            }
        };
        guardedByteArray.access(accessor);
        result = clearStream.toByteArray();
        return result;
    }

    /*
     * A simplified interface to decrypting or accessing a GuardedString into a
     * String.
     *
     * The use of this method typecasts an intended short-lived instance of a
     * String and may become an attack vector if the guardedString is big
     * enough. Use sparingly.
     */
    private static String decrypt(GuardedString guardedString) {
        String result = null;
        // A one-element array holds the result because the anonymous accessor can only capture
        // final locals.
        final String[] clearText = new String[1];
        GuardedString.Accessor accessor = new GuardedString.Accessor() {
            public void access(char[] clearChars) {
                clearText[0] = new String(clearChars);
            }
        };
        guardedString.access(accessor);
        result = clearText[0];
        return result;
    }
}
