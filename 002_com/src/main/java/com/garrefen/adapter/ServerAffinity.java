/*
 * Holds the name, admin account, server and password of one affinity entry, set through the
 * setters, and writes them out as one ServerAffinity XML element.
 */
package com.garrefen.adapter;

import com.garrefen.util.EncryptedData;
import com.garrefen.util.XmlUtil;

/**
 * One administrator account a resource is reached with from one server:
 * kept on the resource as XML text.
 */
public class ServerAffinity {

    public static final String code_id =
        "$Id: ServerAffinity.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ELEMENT = "ServerAffinity";

    String _name;
    String _admin;
    EncryptedData _password;
    String _server;

    public ServerAffinity() {
    }

    public void setName(String name) { _name = name; }

    public void setAdmin(String admin) { _admin = admin; }

    public void setPassword(EncryptedData password) { _password = password; }

    public void setServer(String server) { _server = server; }

    /**
     * Writes name, admin and server as attributes of the opening tag and the password as XML
     * nested inside the element, with a newline after each tag; the password is left out when none
     * is set.
     */
    public String toXml() {
        StringBuffer b = new StringBuffer();
        b.append("<").append(ELEMENT);
        XmlUtil.addAttribute(b, "name", _name);
        XmlUtil.addAttribute(b, "admin", _admin);
        XmlUtil.addAttribute(b, "server", _server);
        b.append(">\n");
        if (_password != null)
            _password.toXml(b, 2);
        b.append("</").append(ELEMENT).append(">\n");
        return b.toString();
    }
}
