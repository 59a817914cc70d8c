package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Persistent object holding an encrypted counter value.
 */

public class SecureCounter extends PersistentObject
{
    public static final String code_id = "$Id: SecureCounter.java,v 1.8 2008/11/05 21:58:49 dev2 Exp $";

    /**
     * Kept only in encrypted form; this class stores and serializes it but never decrypts it.
     */
    private EncryptedData _value;
    
    public Type getType() {
        return Type.SECURE_COUNTER;
    }

    public EncryptedData getValue()
    {
        return _value;
    }

    public void setValue(EncryptedData value)
    {
        _value = value;
    }
       
    /**
     * Create an empty counter.
     */
    public SecureCounter()
    {
       super((IDMObjectClass) null);
    }

    /**
     * Create a SecureCounter from its XML representation.
     * @param e XML element of the SecureCounter
     * @throws GarrefenException if the xml could not be parsed.
     */
    public SecureCounter(Element e)
        throws GarrefenException
    {
        super((IDMObjectClass) null);
        parseXml( e );
    }

    
    private static final String EL_VALUE =  "SecureCounterValue";


    /**
     * Render the SecureCounter subclass elements to XML.
     * 
     * @param b StringBuffer to add XML to
     */
    protected void addSubclassElements( StringBuffer b )
    {
        // Always written at a fixed indent of 2, whatever the caller's indent is.
        XmlObjectFactory.toXml(b, 2, EL_VALUE, getValue());
    }

    
    /**
     * Extract the SecureCounter subclass elements from the
     * <code>Object</code> element.
     */
    protected void parseSubclassElements(Element e)
        throws GarrefenException
    {
        // Only SecureCounterValue children are read. Each one's first child element must build an
        // EncryptedData or the cast fails. A later value element replaces an earlier one, and an
        // empty one leaves the value unchanged.
        if (e != null) {
            for(Element child = XmlUtil.getChildElement(e); child != null;
                child = XmlUtil.getNextElement(child)) {
                String tag = child.getTagName();
                if (tag.equals(EL_VALUE)) {
                    Element e2 = XmlUtil.getChildElement(child);
                    if (e2 != null) {
                        EncryptedData data = (EncryptedData)
                            XmlObjectFactory.create(e2);
                        setValue(data);
                    }
                }
            }
        }
    }
}
