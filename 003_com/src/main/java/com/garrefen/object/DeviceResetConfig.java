/*
 * Holds the settings for a device reset connection (server, user, password, port and two timeouts)
 * and converts them to and from one self-closing XML element. The Element constructor fills the
 * fields through parseXml, which prefers an encrypted password attribute and falls back to a plain
 * ASCII one. toXml writes the values back through the getters, and the port and timeout getters
 * supply defaults, so missing values are written as defaults rather than as null.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

public class DeviceResetConfig extends AbstractXmlObject {
    
    //////
    //
    // Class Variables
    //
    //////
    
    public static final String           code_id  = "$Id: DeviceResetConfig.java,v 1.4 2008/11/05 21:58:49 jdoe Exp $";
    public static final String          ELEMENT = "DeviceResetConfig";
    public static final String ID = "#ID#Configuration.DeviceResetConfig";
    
    
    //attribute values
    String _serverName, _userName ,_port, _timeout, _idleTimeout;
    EncryptedData _cred;
    
    //////
    //
    // Constructors
    //
    //////

    public DeviceResetConfig() {
    }

    public DeviceResetConfig(Element e)
        throws GarrefenException {
        
        parseXml(e);
    }
    
    //////
    //
    // Methods
    //
    //////
    
    //
    //  Implement AbstractXmlObject.getElementName()
    //
    
    /**
     *  Identifies the XML element name for this class.
     */
    public String getElementName() {
        return ELEMENT;
    }
    
    public String getServerName()
    {
        return _serverName;
    }
    public void setServerName(String server)
    {
        _serverName = server;
    }
   
    public String getUserName()
    {
        return _userName;
    }
    
    public void setUserName(String userName)
    {
        _userName = userName;
    }

    public EncryptedData getPassword()
    {
        return _cred;
    }
    
    public void setPassword(EncryptedData password)
    {
        // A null password is ignored and the current credential stays. parseXml passes null when
        // neither password attribute has a value, so a freshly parsed object keeps _cred null.
        if(password != null) 
            _cred = password;
    }
    
    public String getPort()
    {
       // Lazy default: a null port is replaced by "23" and stored in the field, so later reads and
       // toXml see the same value. For example, parsing XML with no port attribute and then
       // calling toXml writes port="23".
       if(_port == null) _port = "23";
       return _port;
    }
    
    public void setPort(String port)
    {
        _port = port;
    }
    
    public String getTimeout()
    {
        // Same lazy default as getPort. The value stays a string and is not checked for being
        // numeric.
        if(_timeout == null) _timeout = "30000";
        return _timeout;
    }
    
    public void setTimeout(String timeout)
    {
        _timeout = timeout;
    }
    
    public String getIdleTimeout()
    {
        if(_idleTimeout == null) _idleTimeout = "90000";
        return _idleTimeout;
    }
    
    public void setIdleTimeout(String idleTimeout)
    {
        _idleTimeout = idleTimeout;
    }
    
    //
    // XmlObject
    //
    
    //
    // XML Constants
    //

    // DeviceResetConfig XML Attributes
    public static final String ATT_SERVERNAME     = "serverName";
    public static final String ATT_USER           = "user";
    public static final String ATT_PASSWORD       = "password";
    public static final String ATT_CT_PASSWORD       = "asciipassword";
    public static final String ATT_PORT          = "port";
    public static final String ATT_TIMEOUT          = "timeout";
    public static final String ATT_IDLE_TIMEOUT          = "idleTimeout";

    
    /**
     * Appends an XML representation of this DeviceResetConfig object.
     * 
     * @param b The StringBuffer to build the XML into.
     * @param indent Number of spaces by which to indent XML.
     */
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_SERVERNAME, getServerName());
        XmlUtil.addAttribute(b, ATT_USER, getUserName());
        XmlUtil.addAttribute(b, ATT_PASSWORD, getPassword());
        XmlUtil.addAttribute(b, ATT_PORT, getPort());
        XmlUtil.addAttribute(b, ATT_TIMEOUT, getTimeout());        
        XmlUtil.addAttribute(b, ATT_IDLE_TIMEOUT, getIdleTimeout());
        // The start tag opened above is closed with "/>" rather than a separate end tag, so the
        // element carries no child content, only attributes.
        b.append("/>\n");
    }

    /**
     * Parses an XML representation of a DeviceResetConfig object into this object.
     * 
     * @param e XML element.
     * 
     * @throws GarrefenException Xml is invalid.
     */
    private void parseXml(Element e) throws GarrefenException {
        if (e != null) {
            setServerName(XmlUtil.getAttribute(e, ATT_SERVERNAME));
            setUserName(XmlUtil.getAttribute(e, ATT_USER));
            
            EncryptedData epwd = null;
            String pwd = XmlUtil.getAttribute(e, ATT_PASSWORD);
            // An empty password attribute counts as missing, so control falls through to the ASCII
            // password attribute.
            if (pwd != null && !pwd.equals(""))
            {
                epwd = new EncryptedData();
                // The attribute text is already in encrypted form and is loaded with fromString.
                // The ASCII branch below instead wraps plain text through the constructor.
                epwd.fromString(pwd);
            }
            else
            {
                pwd = Attribute.getAttribute(e, Attribute.ASCII_PASSWORD);
                if (pwd != null && !pwd.equals(""))
                {
                    // Only ATT_PASSWORD is written by toXml, so a password read from the ASCII
                    // attribute is written back under the password attribute.
                    epwd = new EncryptedData(pwd);
                }
            }
            setPassword(epwd);
                        
            // Missing attributes set these fields to null, and the getters then supply their
            // defaults.
            setPort(XmlUtil.getAttribute(e, ATT_PORT));
            setTimeout(XmlUtil.getAttribute(e, ATT_TIMEOUT));
            setIdleTimeout(XmlUtil.getAttribute(e, ATT_IDLE_TIMEOUT));            
        }
    }

}
