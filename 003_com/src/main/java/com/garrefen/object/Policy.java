/*
 * Policy is a persistent object that holds an implementation name, a description, an assignment
 * message and a GenericObject map of named policy settings. XML parsing fills the map from a
 * GeoAttributes element, from a legacy Attributes element, or from both, and then renames legacy
 * setting keys to the current key constants. Serialization writes the implementation as an
 * attribute, and the description and the map as child elements, so legacy input is written back in
 * the GeoAttributes form. ObjectRef values in the map are passed to resolve whenever they are
 * stored or read. getAttributeValues maps summary and query attribute names onto these fields for
 * listing and searching.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * Policy is a object to hold the policy PersistentObject.
 * 
 */
public class Policy extends PersistentObject {

    public static final String code_id = "$Id: Policy.java,v 1.13 2008/11/05 21:58:49 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.Policy";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Current key names that parseSubclassElements uses as the targets when it renames legacy
     * setting keys.
     */
    public static final String MIN_NUMERIC = "Minimum Numeric";
    
    public static final String MIN_SPECIAL = "Minimum Special";
    
	public static final String MUST_NOT_CONTAIN = "Must Not Contain";
	
	public static final String MUST_NOT_CONTAIN_WORDS = "Must Not Contain Words";
	
	public static final String PASSWORD_HISTORY_DEPTH = "Number of Previous Passwords that Cannot be Reused";
    
	public static final String ALL_INTERFACES = "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";
	
    private String      _implementation;

    private String      _description;

    private Message     _assignmentMessage;

    private GenericObject    _attributes;

    /**
     * Default Constructor.
     */
    public Policy() {
        // The cast selects the superclass constructor that takes an IDMObjectClass, since a bare
        // null could match more than one overload.
        super((IDMObjectClass)null);
    }

    /**
     * Constructor.
     * 
     * @param e
     *            Element
     * @throws GarrefenException
     */
    public Policy(Element e) throws GarrefenException {        
        super((IDMObjectClass)null);
        parseXml(e);
    }

    /**
     * Visitor support methods
     */
    public void visit(Visitor v) throws GarrefenException {
        v.visitPolicy(this);
    }

    /**
     * Overrides the PersistentObject method.
     * 
     * @return Type.POLICY
     */
    public Type getType() {
        return Type.POLICY;
    }

    /**
     * Gets the Policy type
     * 
     * @return String
     */
    public String getPolicyType() {
        // Reads only the TYPE_STRING key from the settings map, unlike getAttributeValues, which
        // checks STRING_QUALITY_POLICY_TYPE first; a stored value that is not a String throws
        // ClassCastException.
        return (String)getPolicyAttribute(Attribute.TYPE_STRING.toString());
    }
    
    /**
     * Get the Policy implementation.
     * 
     * @return String
     */
    public String getImplementation() {
        return _implementation;
    }

    /**
     * Set the Policy implementation.
     * 
     * @param i
     *            String
     */
    public void setImplementation(String i) {
        _implementation = i;
    }

    /**
     * Get the Policy description.
     * 
     * @return String
     */
    public String getDescription() {
        if (_description != null)
            return _description;
        return null;
    }

    /**
     * Sets the Policy description.
     * 
     * @param d
     *            String
     */
    public void setDescription(String d) {
        _description = d;
    }

    /**
     * Get the Policy assignment message.
     * 
     * @return Message
     */
    public Message getAssignmentMessage() {
        return _assignmentMessage;
    }

    /**
     * Sets the Policy assignment message.
     * 
     * @param m
     *            Message
     */
    public void setAssignmentMessage(Message m) {
        _assignmentMessage = m;
    }

    /**
     * Get the Policy attributes.
     * 
     * @return GenericObject
     */
    public GenericObject getAttributes() {
    	// Each call passes every ObjectRef value to resolve again, then returns the live map
    	// itself, so a caller's edits change this policy.
    	if (_attributes != null) {
    		resolveObjectRefs(_attributes);
    	}
        return _attributes;
    }

    /**
     * Sets the Policy attributes.
     * 
     * @param wsa
     *            GenericObject
     */
    public void setAttributes(GenericObject wsa) {
        _attributes = wsa;
        resolveObjectRefs(_attributes);
    }

    /**
     * Walks the entries and passes each ObjectRef value to resolve. A GarrefenException is
     * swallowed, so one unresolvable reference does not stop the rest and stays in the map as it
     * was; a null map does nothing.
     */
    private void resolveObjectRefs(GenericObject attrs) {
        if (attrs != null) {
            Iterator it = attrs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Object value = entry.getValue();
                if (value instanceof ObjectRef) {
                    try {
                        resolve((ObjectRef)value);
                        entry.setValue(value);
                    } catch (GarrefenException ex) {
                    	// Ignore
                    }
                }
            }
        }
    }

    
    /**
     * For a given generic object attribute, return the value.
     * 
     * @param name
     *            name of the generic object attribute
     * @return Object value of the attribute.
     */
    public Object getPolicyAttribute(String name) {
        // Returns the stored object itself after trying to resolve it when it is an ObjectRef; a
        // failed resolve is ignored. Null is returned when there is no map or no such key.
        if (_attributes != null) {
            Object value = _attributes.get(name);
            if (value instanceof ObjectRef) {
                try {
                    resolve((ObjectRef)value);
                } catch (GarrefenException ex) {
                	// Ignore
                }
            }
            return value;
        }
        return null;
    }

    /**
     * Remove the specified attribute from the attributes.
     * 
     * @param name
     *            attribute name
     */
    public void removePolicyAttribute(String name) {
        if (_attributes != null) {
            _attributes.remove(name);
        }
    }

    /**
     * Remove the specified attributes from the attributes.
     * 
     * @param names
     *            array of String
     */
    public void removePolicyAttributes(String[] names) {
        // A null array discards the whole map, while an empty array removes nothing, so
        // removePolicyAttributes(null) and removePolicyAttributes(new String[0]) behave very
        // differently.
        if (names == null) {
            _attributes = null;
        } else {
            for (int i = 0; i < names.length; i++) {
                removePolicyAttribute(names[i]);
            }
        }
    }

    /**
     * Store an object into the generic object, using the supplied name and
     * object
     * 
     * @param name
     *            attribute name
     * @param value
     *            value of the attribute
     * @throws GarrefenException
     */
    public void setPolicyAttribute(String name, Object value) throws GarrefenException {
        // The map is created on first use, so setting a value on a policy parsed without settings
        // works.
        if (_attributes == null) {
            _attributes = new GenericObject();
        }
        // Unlike the getters, a resolve failure propagates here and the put is skipped, although
        // the map may already have been created empty.
        if (value instanceof ObjectRef) {
            resolve((ObjectRef)value);
        }
        _attributes.put(name, value);
    }

    /**
     * Store a multi-valued object into the generic object, using the supplied
     * name and object
     * 
     * @param name
     *            attribute name
     * @param values
     *            value of the attribute
     */
    public void setPolicyAttribute(String name, Object[] values) {
        // The map is created even when values is null and the key is only being removed.
        if (_attributes == null) {
            _attributes = new GenericObject();
        }
        if (values != null) {
            // Arrays.asList gives a fixed-size list backed by the caller's array; copying it into
            // a new ArrayList makes the stored value growable and separate from that array.
            List list = new ArrayList(Arrays.asList(values));
            _attributes.put(name, list);
        } else {
            _attributes.remove(name);
        }
    }

    public List listSummaryAttributes() {
        // Extends the superclass list, so each of these names must also be handled in
        // getAttributeValues or passed on to the superclass.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.CLASS);
        sattrs.add(Attribute.TYPE_STRING);
        sattrs.add(Attribute.TYPE_DISPLAY_STRING);
        sattrs.add(Attribute.DESCRIPTION);
        return sattrs;
    }

    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        qattrs.add(Attribute.CLASS);
        qattrs.add(Attribute.TYPE_STRING);
        return qattrs;
    }

    /**
     * Returns null for a null name and for a known name whose value is unset. CLASS always yields
     * a WSAttribute, even when the implementation is null. Names this class does not handle go to
     * the superclass.
     */
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";

        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);
            if (Attribute.CLASS.equals(attr)) {
                wsa = new WSAttribute(Attribute.CLASS, getImplementation());
            } else if (Attribute.DESCRIPTION.equals(attr)) {
                if (_description != null) {
                    wsa = new WSAttribute(Attribute.DESCRIPTION, getDescription());
                }
            } else if (Attribute.TYPE_STRING.equals(attr)) {
                // The quality-policy type key takes precedence. If a map holds both that key and
                // TYPE_STRING, the quality-policy value is reported.
                String policyType = (String)getPolicyAttribute(Attribute.STRING_QUALITY_POLICY_TYPE.toString());
                if (policyType == null) {
                	policyType = (String)getPolicyAttribute(Attribute.TYPE_STRING.toString());
                }
                if (policyType != null) {
                    wsa = new WSAttribute(Attribute.TYPE_STRING, policyType);
                }
            } else if (Attribute.TYPE_DISPLAY_STRING.equals(attr)) {
                String policyType = (String)getPolicyAttribute(Attribute.TYPE_DISPLAY_STRING.toString());
                if (policyType != null) {
                    wsa = new WSAttribute(Attribute.TYPE_DISPLAY_STRING, policyType);
                }
            } else {
                if (wsa == null) {
                    wsa = super.getAttributeValues(attrName);
                }
            }
        }

        TRACE.exit2(METHOD, wsa);

        return wsa;
    }

    protected void addSubclassAttributes(StringBuffer b) {
        // Writes the implementation under the same attribute name that parseSubclassAttributes
        // reads back.
        Attribute.addAttribute(b, Attribute.CLASS, _implementation);
    }

    protected void addSubclassElements(StringBuffer b) {
        if (_description != null) {
            b.append("  <Description>");
            XmlUtil.addContent(b, _description);
            b.append("</Description>\n");
        }
        if (_attributes != null) {
            // The map is written at indent level 2 inside GeoAttributes, which is the only form
            // parseSubclassElements reads back as the current format.
            b.append("  <GeoAttributes>");            
            XmlObjectFactory.toXml(b, 2, _attributes);
            b.append("</GeoAttributes>\n");
        }
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException {
        if (e != null) {
            // DOM getAttribute returns an empty string for an absent attribute, so absent and
            // empty both end up as a null implementation.
            String s = e.getAttribute(Attribute.CLASS.getName());
            if (s != null && s.length() == 0)
                s = null;
            _implementation = s;
        }
    }

    protected void parseSubclassElements(Element e) throws GarrefenException {
        if (e != null) {
        	// We will handle parsing the legacy WSAttributes
            // on our own so that the policy def works in 
            // both cases (new or legacy xml). 
        	WSAttributes oldattrs = null;        	
        	
            // Only element children are examined. A repeated GeoAttributes or Description element
            // replaces the earlier one, and any other tag goes to the shared parseCommonElement
            // handling.
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals("GeoAttributes")) {
                        _attributes = (GenericObject)XmlObjectFactory.createWrappered(child);
                    } else if (tag.equals("Description")) {
                        _description = XmlUtil.getContent(child);
                    } else if (tag.equals("Attributes")) {
                    	oldattrs = new WSAttributes(child);
                    } else {
                        parseCommonElement(child);
                    }
                }
            }
            // Legacy attributes are merged after the loop, so the result does not depend on
            // whether Attributes comes before or after GeoAttributes in the XML.
            if (oldattrs != null) {
            	if (_attributes == null) {
            		_attributes = new GenericObject();
            	}
            	oldattrs.toMap(_attributes);
            }
            // Rewrites legacy keys to the current constants. For example, a map holding "Minimum
            // Non-Alphabetic"=2 ends with MIN_NUMERIC=2 and no old key. If both the old and new
            // keys are present, put overwrites the new key's value with the old one.
            if (_attributes != null && _attributes.size() > 0) {
            	String nonAlpha = "Minimum Non-Alphabetic";
            	Object attr = _attributes.get(nonAlpha);
            	if (attr != null) {
            		_attributes.remove(nonAlpha);
            		_attributes.put(MIN_NUMERIC, attr);
            	}

            	String nonAlphanumeric = "Minimum special charactors";
            	attr = _attributes.get(nonAlphanumeric);
            	if (attr != null) {
            		_attributes.remove(nonAlphanumeric);
            		_attributes.put(MIN_SPECIAL, attr);
            	}

            	attr = _attributes.get("Must not contain");
            	if (attr != null) {
            		_attributes.remove("Must not contain");
            		_attributes.put(MUST_NOT_CONTAIN, attr);
            	}

            	attr = _attributes.get("Must not contain words");
            	if (attr != null) {
            		_attributes.remove("Must not contain words");
            		_attributes.put(MUST_NOT_CONTAIN_WORDS, attr);
            	}
            }
        }
    }
}
