/*
 * Holds a user name and an encrypted password and converts them to and from a BPECredentials XML
 * element. The user is stored as an attribute and the password in a nested Password element.
 * parseXml and toXml mirror each other, so the serialized form reads back into equivalent values.
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Credentials extends AbstractXmlObject {
    public static final String code_id = "$Id: Credentials.java,v 1.6 2008/11/05 21:57:12 jdoe Exp $";
	
	private String _user;
	private EncryptedData _password;
	
	public static final String ELEMENT = "BPECredentials";
	
	private static final String
		ATT_USER = "user",
		ELEMENT_PASSWORD = "Password";
	
	public Credentials() {}
	
	public Credentials(String user, EncryptedData pw) {
		setUser(user);
		setPassword(pw);
	}
	
	public Credentials(Element element) throws GarrefenException {
		parseXml(element);
	}
	
	public String getUser() {
		return _user;
	}
	
	public void setUser(String user) {
		_user = user;
	}
	
	public EncryptedData getPassword() {
		return _password;
	}
	
	public void setPassword(EncryptedData password) {
		_password = password;
	}
	
	//--------------------------------------------------------------------------
	//
	// XmlSerializable methods
	//
	//--------------------------------------------------------------------------
	
	private void parseXml(Element element) throws GarrefenException {
		_user = XmlUtil.getAttribute(element, ATT_USER);
		
        // Only direct children are scanned, and only element nodes named Password are used. With
        // several such elements the last one wins, and with none the password stays null.
        Node n = element.getFirstChild();
        while (n != null) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) n;
                String tag = child.getTagName();
                if (tag.equals(ELEMENT_PASSWORD)) {
                	// The Password element is handed to XmlObjectFactory.createWrappered, and the
                	// result is cast to EncryptedData.
                	_password = (EncryptedData) XmlObjectFactory.createWrappered(child);
                }
            }
            n = n.getNextSibling();
        }
	}
	
	public void toXml(StringBuffer b, int indent) {
		XmlUtil.addOpenStartTag(b, indent, getElementName());
		XmlUtil.addAttribute(b, ATT_USER, _user);
		b.append(">\n");

        // The Password element is omitted when no password is set, so reading it back leaves the
        // password null. The wrapper sits at indent + 2 and its content at indent + 4.
        if (getPassword() != null) {
        	XmlUtil.addStartTag(b, indent + 2, ELEMENT_PASSWORD, true);
        	XmlObjectFactory.toXml(b, indent + 4, getPassword());
        	XmlUtil.addEndTag(b, indent + 2, ELEMENT_PASSWORD);
        }
        
		XmlUtil.addEndTag(b, indent, getElementName());
	}
	
	public String getElementName() {
		return ELEMENT;
	}
}
