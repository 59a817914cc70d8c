package com.garrefen.object;

import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PrivateKey holds the information that identifies a private key. 
 * 
 */
public class PrivateKey {

    public static final String code_id = "$Id: PrivateKey.java,v 1.5 2008/11/05 21:58:49 jdoe Exp $";
    
    // Application associated with the key.
    private String _application;

    // URL associated with the key.
    private String _url;

    // Garrefen accountId.
    private String _accountId;

    // Encrypted Password.
    private EncryptedData _password;

    /**
     * XML element and attribute names. toXml and parseXml must agree on them.
     */
    public static final String ELEMENT = "PrivateKey";
    public static final String ATT_URL = "url";
    public static final String ATT_APPLICATION = "application";
    public static final String ATT_ACCOUNTID = "accountId";
    public static final String ATT_PASSWORD = "password";
    public static final String ATT_ASCII = "asciipassword";

    /**
     * Default Constructor.
     */
    public PrivateKey() {
    }
    
    /**
     * Construc the PrivateKey Object from XML.
     * 
     * @param e
     *            XML representing the Key.
     * @throws GarrefenException
     */
    public PrivateKey(Element e) throws GarrefenException {
        parseXml(e);
    }

    /**
     * Get the application associated with the key.
     * 
     * @return String
     */
    public String getApplication() {
        return _application;
    }

    /**
     * Set the application associated with the key.
     * 
     * @param name
     *            Name of the application.
     */
    public void setApplication(String name) {
        _application = name;
    }

    /**
     * Get the URL associated with the private key.
     * 
     * @return String
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Set the URL associated with the private key.
     * 
     * @param url
     *            URL
     */
    public void setUrl(String url) {
        _url = url;
    }

    /**
     * Get the accountId associated with the private key.
     * 
     * @return String.
     */
    public String getAccountId() {
        return _accountId;
    }

    /**
     * Set the accountId associated with the private key.
     * 
     * @param id
     */
    public void setAccountId(String id) {
        _accountId = id;
    }

    /**
     * Get the password to unlock the key.
     * 
     * @return EncryptedData
     */
    public EncryptedData getPassword() {
        return _password;
    }

    /**
     * Set the encrypted object to hold the password to unlock the key.
     * 
     * @param p
     *            String password.
     */
    public void setPassword(String p) {
        // The plain text is handed to EncryptedData. parseXml builds the same kind of object from
        // the asciipassword attribute.
        _password = new EncryptedData(p);
    }

    /**
     * Set the encrypted password object to unlock the key.
     * 
     * @param p
     *            EncryptedData
     */
    public void setPassword(EncryptedData p) {
        _password = p;
    }

    /**
     * Generate the XML string.
     * 
     * @param b
     *            StringBuffer
     * @param indent
     *            indent the string by the number of spaces
     */
    public void toXml(StringBuffer b, int indent) {
        // Writes a single PrivateKey element with no children. The password goes out as the
        // EncryptedData string form under password, never under asciipassword, so parseXml reads
        // it back through fromString.
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_APPLICATION, _application);
        XmlUtil.addAttribute(b, ATT_URL, _url);
        XmlUtil.addAttribute(b, ATT_ACCOUNTID, _accountId);
        if (_password != null) {
            // Add the password.
            XmlUtil.addAttribute(b, ATT_PASSWORD, _password.toString());
        }
        b.append(">\n");
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * Parse the XML to intialize private key object.
     * 
     * @param e
     *            XML Element
     * @throws GarrefenException
     */
    public void parseXml(Element e) throws GarrefenException {
        // A null element leaves every field as it was.
        if (e != null) {
            // Get the attributes in a certain order.
            _url = XmlUtil.getAttribute(e, ATT_URL);
            _application = XmlUtil.getAttribute(e, ATT_APPLICATION);
            _accountId = XmlUtil.getAttribute(e, ATT_ACCOUNTID);
            EncryptedData epwd = null;
            {
                // DOM returns an empty string for a missing attribute, so empty and absent are
                // treated alike. asciipassword wins when both are present. With neither, any
                // password already held is kept.
                String a = e.getAttribute(ATT_ASCII);
                if (!a.equals("")) {
                    // Access the ascii password.
                    epwd = new EncryptedData(a);

                } else {
                    a = e.getAttribute(ATT_PASSWORD);
                    if (!a.equals("")) {
                        // Encrypted password.
                        epwd = new EncryptedData();
                        epwd.fromString(a);
                    }
                }
            }
            if (epwd != null)
                setPassword(epwd);
        }

    }

    /**
     * Parse an array of private keys from XML.
     * 
     * @param e
     *            parent element.
     * @return PrivateKey[] Array of PrivateKeys.
     * @throws GarrefenException
     */
    public static PrivateKey[] parseXmlArray(Element e) throws GarrefenException {

        // Matches PrivateKey elements at any depth below e, in document order. Returns null, not
        // an empty array, when there are none. A key that fails to parse aborts the whole call.
        ArrayList list = null;

        NodeList nodes = e.getElementsByTagName(ELEMENT);
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            Element ie = (Element)nodes.item(i);
            PrivateKey info = new PrivateKey(ie);
            if (list == null)
                list = new ArrayList();
            list.add(info);
        }

        PrivateKey[] arr = null;
        if (list != null)
            arr = (PrivateKey[])list.toArray(new PrivateKey[list.size()]);
        return arr;
    }
}
