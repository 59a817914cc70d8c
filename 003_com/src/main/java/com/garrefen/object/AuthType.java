/*
 * Holds one authorization type read from an XML element: its name, display name, comma-separated
 * supertype names, audit key and rights. Its subtypes are not read from XML; AuthTypes fills them
 * through unresolve and addSubType, and isApplicable then answers from a map of this type's own
 * name plus those subtypes, which resolve builds on first use. toXml writes the same attributes
 * back, listing rights by name.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An object that defines an AuthType.
 */
public class AuthType extends AbstractXmlObject
{

    static public final String code_id = "$Id: AuthType.java,v 1.4 2009/03/06 20:03:17 devuser Exp $";

    static public final String APPROVAL = "Approval";
    static public final String ROLE_APPROVAL = "RoleApproval";
    static public final String RESOURCE_APPROVAL = "ResourceApproval";
    static public final String ORGANIZATION_APPROVAL = "OrganizationApproval";

    String _name;
    String _displayName;
    /**
     * Supertype names decoded from the extends attribute; null when that attribute is absent.
     */
    List _superTypes;
    String _auditKey;
    /**
     * Null when no right name could be resolved.
     */
    Right[] _rights;

    /**
     * A cached set of the sub types, this is derived from the
     * supertypes of the other types.
     */
    List _subTypes;
    /**
     * Name-to-name lookup built by resolve; null until first use, and reset by unresolve so the
     * next isApplicable rebuilds it.
     */
    Map _map;

    public static final String ELEMENT = "AuthType";

    public static final String ATT_NAME = "name";
    public static final String ATT_EXTENDS = "extends";
    public static final String ATT_DISPLAY_NAME = "displayName";
    public static final String ATT_RIGHTS = "rights";
    public static final String ATT_KEY = "auditKey";

    public AuthType()
    {
    }

    public AuthType(Element e)
    {
        parseXml(e);
    }

    public void setName(String s)
    {
        _name = s;
    }

    public void setDisplayName(String s)
    {
        _displayName = s;
    }

    public void setSuperTypes(List l)
    {
        _superTypes = l;
    }

    public void setAuditKey(String s)
    {
        _auditKey = s;
    }
    
    
    public void setRights(Right[] rights)
    {
        _rights = rights;
    }

    /**
     * Unknown names are dropped: if a list of three names yields two Right objects, the array
     * holds those two in list order; if none resolve, _rights stays null and toXml writes no
     * rights attribute.
     */
    public void setRights(String s)
    {
        _rights = null;
        if (s != null) {
            List l = Util.decodeCommaString(s);
            if (l != null) {
                // convert from names to rights, skipping unknown rights
                List rights = new ArrayList();
                for (int i=0; i<l.size(); i++) {
                    String name = (String)l.get(i);
                    Right r = Right.findRight(name);
                    if (r != null) {
                        rights.add(r);
                    }
                }
                if (rights.size() > 0) {
                    _rights = (Right[])rights.toArray(new Right[rights.size()]);
                }
            }
        }
    }    


    /**
     * Clears derived state so a fresh subtype computation starts from an empty list.
     */
    protected void unresolve() {
        _subTypes = null;
        _map = null;
    }

    /**
     * Null names are ignored and duplicates are skipped, so repeated propagation from AuthTypes
     * leaves a single entry per subtype.
     */
    protected void addSubType(String s)
    {
        if (s != null) {
            if (_subTypes == null) {
                _subTypes = new ArrayList();
            }
            if (!_subTypes.contains(s)) {
                _subTypes.add(s);
            }
        }
    }

    /**
     * Includes the type's own name, so isApplicable returns true for the type itself.
     */
    protected void resolve()
    {
        // add me and any of my subtypes in a fast map
        _map = new HashMap();
        _map.put(_name, _name);
        if (_subTypes != null) {
            for (int i=0; i<_subTypes.size(); i++) {
                String name = (String)_subTypes.get(i);
                _map.put(name, name);
            }
        }
    }

    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    public String getName()
    {
        return _name;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public String getDisplayNameOrName()
    {
        return (_displayName != null) ? _displayName : _name;
    }

    public List getSuperTypes()
    {
        return _superTypes;
    }

    public List getSubTypes()
    {
        return _subTypes;
    }

    /**
     * Example: type A with subtypes B and C answers true for A, B and C and false for any other
     * name.
     */
    public boolean isApplicable(String name)
    {
        if (_map == null)
            resolve();
        return (_map.get(name) != null);
    }

    public void parseXml(Element e) {

        _name = XmlUtil.getAttribute(e, ATT_NAME);
        _displayName = XmlUtil.getAttribute(e, ATT_DISPLAY_NAME);
        _auditKey = XmlUtil.getAttribute(e, ATT_KEY);
        
        String s = XmlUtil.getAttribute(e, ATT_EXTENDS);
        if (s != null) {
            _superTypes = Util.decodeCommaString(s);
        }

        setRights(XmlUtil.getAttribute(e, ATT_RIGHTS));
    }

    @Override
    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_DISPLAY_NAME, _displayName);
        String supers = Util.encodeCommaString(_superTypes);
        XmlUtil.addAttribute(b, ATT_EXTENDS, supers);
        XmlUtil.addAttribute(b, ATT_KEY, _auditKey);
        // Rights are written as one single-quoted attribute of comma-separated names, and left out
        // entirely when _rights is null.
        if (_rights != null) {
            b.append(" " + ATT_RIGHTS + "='");
            for (int i=0; i<_rights.length; i++) {
                if (i > 0) b.append(",");
                b.append(_rights[i].getName());                
            }
            b.append("'");
        }
        
        b.append("/>\n");
    }

}
