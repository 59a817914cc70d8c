/*
 * Persistent settings object holding a server name, user name, encrypted password and configured
 * flag, plus RemedyTemplate instances keyed by template name. The PersistentObject hooks write the
 * scalar settings as XML attributes and each template as a nested element. Parsing reads them back
 * the same way and rebuilds templates from RemedyTemplate child elements. Flag getters return the
 * string "false" rather than null when unset.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RemedyConfig extends PersistentObject
{

    public static final String code_id = "$Id: RemedyConfig.java,v 1.8 2008/11/05 21:58:49 jdoe Exp $";

    /* Instance variables */
    private String _remedyState             = null;
    private String _serverName              = null;
    private String _userName                = null;
    private EncryptedData _password         = null;
    private String _isConfigured            = null;
    /**
     * Keyed by each template's name at the time it was stored; a second template with the same
     * name replaces the first, and renaming a stored template does not re-key it.
     */
    private HashMap _templateMap            = new HashMap();

    public static final String ELEMENT = "RemedyConfig";

    // Define Properties attributes
    private static final String ATT_IS_CONFIGURED     = "isConfigured";
    private static final String ATT_REMEDY_SERVER     = "RemedyServer";
    private static final String ATT_USER_NAME         = "UserName";
    private static final String ATT_SCHEMA            = "Schema";
    private static final String ATT_PASSWORD          = "Password";
    private static final String ATT_NAME              = "name";

    private static final String EL_FORM               = "RemedyTemplate";
   //----------------------------------------------------------------------------
   //
   // Constructors
   //
   //----------------------------------------------------------------------------

    public RemedyConfig(Element e) throws GarrefenException {
        // The no-argument constructor runs first, so the default name and the empty template map
        // exist before parsing fills them.
        this();
        parseXml(e);
    }

    public RemedyConfig()
    {
        super((IDMObjectClass)null);
        setName("Garrefen Remedy Config");
    }

   /* *******************************************************************
    *
    * Getters/Setters
    *
    * *******************************************************************
    */ 
    public Type getType() { return Type.REMEDY_CONFIG; }

    /**
     * Returns a string flag, not a boolean, and gives "false" when nothing was set.
     */
    public String isConfigured()
    {
        if (_isConfigured == null)
            return "false";
        return _isConfigured; 
    }
    public void setIsConfigured(String value)
    {
        if (value == null)
            _isConfigured = "false";
        else
            _isConfigured = value;
    }

    /**
     * Lazily sets an unset state to "false"; nothing in this class sets any other value.
     */
    public String getRemedyState()
    {
        if (_remedyState == null)
            _remedyState = "false";
        return _remedyState; 
    }

    public String getServer()
    {
        return _serverName;
    }
    public void setServer(String serverName)
    {
       _serverName = serverName;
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
        return _password;
    }

    private String getPasswordString()
    {
        return _password.toString();
    }
    /**
     * A String is wrapped in a new EncryptedData; any other type, including null, leaves the
     * current password unchanged.
     */
    public void setPassword(Object password)
    {
        if (password instanceof EncryptedData)
            _password = (EncryptedData) password;
        else if (password instanceof String)
            _password = new EncryptedData((String) password);
    }

   public void setTemplate(RemedyTemplate form)
   {
       if (form != null)
       {
           String formName = form.getName();
           _templateMap.put(formName,form);
       } 
   }
   public RemedyTemplate getTemplate(String name)
   {
       return (RemedyTemplate)_templateMap.get(name); 
   }
   public RemedyTemplate removeTemplate(String name)
   {
       return (RemedyTemplate)_templateMap.remove(name); 
   }
   /**
    * Returns a new list, so callers can change it without touching the map; order follows HashMap
    * iteration, not insertion.
    */
   public ArrayList getTemplates()
   {
       ArrayList list = null;
       if (_templateMap !=null)
       {
           Collection c = _templateMap.values();
           if (c != null)
               list = new ArrayList(c);
       }
       return list;
   }
   
    
   //----------------------------------------------------------------------------
    //
    // PersistentObject Overrides
    //
    //----------------------------------------------------------------------------
      /**
     * Add object specific attributes to the XML representation.
     */  
    protected void addSubclassAttributes(StringBuffer b)
    {
        // isConfigured() is written rather than the field, so a missing flag serializes as
        // "false".
        XmlUtil.addAttribute(b, ATT_IS_CONFIGURED, isConfigured());
        XmlUtil.addAttribute(b, ATT_USER_NAME, getUserName());
        XmlUtil.addAttribute(b, ATT_PASSWORD, getPassword());
        XmlUtil.addAttribute(b, ATT_REMEDY_SERVER, getServer());
    }

    /**
     * Override to add object specific elements to the XML representation.
     */
    protected void addSubclassElements(StringBuffer b)
    {
        final int  indent = 2;
        int     indent2 = indent + 2;
        
        // Templates are written at indent 4 (base 2 plus 2); the map key is not used, since each
        // template writes its own name attribute.
        if (_templateMap != null)
        {
            Iterator i = _templateMap.entrySet().iterator();
            while(i.hasNext())
            {
                Map.Entry e = (Map.Entry)i.next();
                String name = (String) e.getKey();
                RemedyTemplate form = (RemedyTemplate) e.getValue();
                form.toXml(b, indent2);
                b.append("\n");
            }
        }
    }

    /**
     * Override to parse object specific attributes from the XML
     * representation.
     */
    protected void parseSubclassAttributes(Element e)
        throws GarrefenException {
        // If the attribute lookup returns null, setIsConfigured stores "false".
        String isConfigured = XmlUtil.getAttribute(e, ATT_IS_CONFIGURED);
        setIsConfigured(isConfigured);
        setServer(XmlUtil.getAttribute(e, ATT_REMEDY_SERVER));
        setUserName(XmlUtil.getAttribute(e, ATT_USER_NAME));
        String password = XmlUtil.getAttribute(e, ATT_PASSWORD);
        // The attribute text is loaded through fromString rather than the String wrapping that
        // setPassword uses, and a new EncryptedData is stored on every parse.
        EncryptedData ed = new EncryptedData();
        ed.fromString(password);
        setPassword(ed);
    }
    /**
     * Override to parse object specific elements from the XML
     * representation.
     */
    protected void parseSubclassElements(Element e)
        throws GarrefenException {
        XmlUtil.getContent(e);

        // Inherited persistent attributes and common elements are parsed here as well, then each
        // RemedyTemplate child is added in document order. Templates are added on top of any
        // already in the map, a later duplicate name wins, and child elements with other tags are
        // ignored.
        if (e != null) {
            parsePersistentAttributes(e);
            parseCommonElements(e);
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals(EL_FORM)) {
                        RemedyTemplate form = new RemedyTemplate(child);
                        setTemplate(form);
                    } 
                }
            }
        }
    }

}
