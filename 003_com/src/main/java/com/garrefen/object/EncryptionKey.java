package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

public final class EncryptionKey extends PersistentObject
{
	public static final String code_id = "$Id: EncryptionKey.java,v 1.11 2009/01/22 23:32:32 devuser2 Exp $";

	private static final String CLASS = "com.garrefen.object.EncryptionKey";

	private EncryptedData _value;

    private String _keyCipherName;

    /**
     * This is also the value used when parsed XML has no dataCipher attribute.
     */
    private String _dataCipherName = "DESede";

    //////////////////////////////////////////////////////////////////////
    //
    // Construction
    // 
    //////////////////////////////////////////////////////////////////////

    /**
     * Creates an uninitialized instance.
     */
	public EncryptionKey()
	{ 
		super((IDMObjectClass)null);
    }
    
    /**
     * Creates an instance and converts a byte array to an
     * EncryptedData. 
     *
     */    
    public EncryptionKey(byte[] value, String cipher)
    throws GarrefenException
    {
        super((IDMObjectClass)null);
        // The DESede cipher uses the default encryption; any other
        // cipher is treated as an explicitly requested cipher.
        if(!cipher.equals("DESede")) {
            setValue(new EncryptedData(cipher, value));
        } else {
            setValue(new EncryptedData(true, value));
        }
        
        _keyCipherName = cipher;
    }

    /**
     * Creates an instance, encrypting the value with the given
     * password-based cipher when pbeEncrypt is set, otherwise with the
     * default DESede encryption.
     * 
     */
    public EncryptionKey(byte[] value, boolean pbeEncrypt, String cipher)
    throws GarrefenException {
        super((IDMObjectClass) null);
        // When pbeEncrypt is false, the cipher argument is ignored and the key is recorded as
        // DESede.
        if (pbeEncrypt) {
            setValue(new EncryptedData(cipher, value));
            _keyCipherName = cipher;
        } else {
            setValue(new EncryptedData(true, value));
            _keyCipherName = "DESede";
        }
    }


    /**
     * Creates an instance and converts the XML representation of an
     * EncryptedData to an EncryptedData. 
     *
     */    
    public EncryptionKey(Element e)
    throws GarrefenException
    {
        super((IDMObjectClass)null);
		parseXml(e); 
    }

    /**
     * Creates an instance and converts from an XML string.
     */
    public EncryptionKey(String xml)
    throws GarrefenException
    {
        super((IDMObjectClass)null);
		parseXml(xml); 
    }

	//////////////////////////////////////////////////////////////////////
    //
	// PersistentObject
    // 
	//////////////////////////////////////////////////////////////////////

    public Type getType() { return Type.ENCRYPTION_KEY; }

    //////////////////////////////////////////////////////////////////////
    //
    // Attributes
    // 
    //////////////////////////////////////////////////////////////////////

    public void setValue(EncryptedData value) { _value = value; }
    public EncryptedData getValue() { return _value; }

    // Decrypt the current value and re-encrypt it with the given cipher.
    public void pbeEncryptValue(String cipher) {
        // Requires a non-null value. The key cipher name changes together with the value, so the
        // keyCipher attribute written by addSubclassAttributes matches the new encryption.
        byte[] decryptedKey = _value.decrypt();
        
        _value = new EncryptedData(cipher, decryptedKey);
        _keyCipherName = cipher;
    }
    
    /**
     * Works like pbeEncryptValue but returns to the default encryption; it also requires a
     * non-null value.
     */
    public void defaultEncryptValue() {
        byte[] decryptedKey = _value.decrypt();                    
        _value = new EncryptedData(true, decryptedKey);
        _keyCipherName = "DESede";
    }

	//////////////////////////////////////////////////////////////////////
    //
	// XML
    // 
	//////////////////////////////////////////////////////////////////////

	protected void addSubclassAttributes(StringBuffer b) {
		// Nothing is written without a value, and the cipher names are written only together with
		// it.
		if (_value != null) { 
			XmlUtil.addAttribute(b, "value", _value.toString());
            XmlUtil.addAttribute(b, "keyCipher", _keyCipherName);
            XmlUtil.addAttribute(b, "dataCipher", _dataCipherName);
        }
	}

	protected void parseSubclassAttributes(Element e)
	throws com.garrefen.util.GarrefenException {
        
        EncryptedData ekey = new EncryptedData();
        ekey.fromString(XmlUtil.getAttribute(e, "value"));
        _value = ekey;
        
        String keyCipherName = XmlUtil.getAttribute(e, "keyCipher");
        
        // If the keyCipher attribute is missing, use the cipher recorded
        // in the EncryptedData if there is one, otherwise default to DESede.
        if (null != keyCipherName) {
            _keyCipherName = keyCipherName;
            // The attribute also sets the cipher on the parsed data, so the two stay in agreement.
            _value.setCipher(_keyCipherName);
        } else { 
            if (null != _value.getEncryptorCipher()) {
                _keyCipherName = _value.getEncryptorCipher();
            } else { 
                _keyCipherName = "DESede";
            }
        }

        String dataCipherName = XmlUtil.getAttribute(e, "dataCipher");

        if (null != dataCipherName) {
            _dataCipherName = dataCipherName;
        } else { 
            _dataCipherName = "DESede";
        }
	}

    public String getKeyCipherName() { 
        return _keyCipherName;
    }
    
    public void setKeyCipherName(String name) { 
        _keyCipherName = name;
    }

    public String getDataCipherName() {
        return _dataCipherName;
    }
    
    public void setDataCipherName(String cipherName) { 
        _dataCipherName = cipherName;
    }

}
