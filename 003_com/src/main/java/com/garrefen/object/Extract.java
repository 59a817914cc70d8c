/*
 * Holds the settings for one extract run and writes them to and reads them from XML. Five object
 * references (a source resource, a role rule, a fixed role, a group rule and a fixed group) are
 * kept as ObjectRef values, resolved into objects when a typed getter is called, and reported
 * together by getReferences. Plain settings such as the correlation key, file paths, account
 * prefix, limits and output format become attributes, while the references become child elements.
 * Each parse method reads back what its matching add method writes. The two OutputStream fields
 * are only set and read through their accessors and are never written to XML.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class Extract extends PersistentObject
{
    static public final String code_id = "$Id: Extract.java,v 1.5 2008/11/05 21:58:49 jsmith Exp $";

    private ObjectRef _resource;

    private ObjectRef _roleRule;

    private ObjectRef _role;

    private ObjectRef _groupRule;

    private ObjectRef _group;

    private String _correlationKey;
    private String _logFile;
    private OutputStream _logStream;
    private String _outputFile;
    private OutputStream _outputStream;
    private String _accountPrefix;
    private int _maxErrors;
    private int _maxAccounts;
    /**
     * Package-visible and without an initializer, so it is false until parsing finds the exact
     * value "true" or the setter is called.
     */
    boolean _externalUsers;
    /**
     * Stays "XML" unless parsing finds a case-insensitive "XML" or "CSV".
     */
    private String _outputFormat = "XML";
    
    public Extract()
    {
        super((IDMObjectClass)null);
    }

    /**
     * Builds the extract straight from an element; any GarrefenException from the inherited
     * parseXml propagates out of the constructor.
     */
    public Extract(Element e)
        throws GarrefenException
    {
        super((IDMObjectClass)null);
        parseXml(e);
    }

    public Type getType()
    {
        return Type.EXTRACT;
    }

    public ArrayList getReferences()
    {
        // Appends to the list the base class returns, skipping null references, so the order is
        // resource, role rule, role, group rule, group; with none set, only the base references
        // come back.
        ArrayList refs = super.getReferences();

        if (_resource != null)
            refs.add(_resource);
        
        if (_roleRule != null)
          refs.add(_roleRule);

        if (_role != null)
            refs.add(_role);

        if (_groupRule != null)
          refs.add(_groupRule);

        if (_group != null)
          refs.add(_group);

        return refs;
    }

    public ObjectRef getResourceRef()
    {
        return _resource;
    }

    public Resource getResource()
        throws GarrefenException
    {
        // The cast throws ClassCastException if the reference resolves to an object that is not a
        // Resource; the other typed getters follow the same pattern with their own types.
        return (Resource)resolve(_resource);
    }

    public void setResourceRef(ObjectRef ref)
    {
        _resource = ref;
    }

    public void setResource(Resource res)
    {
        // Wraps the object in a new ObjectRef; use setResourceRef to store an existing reference
        // as it is.
        _resource = new ObjectRef(res);
    }
    
    public ObjectRef getRoleRef()
    {
        return _role;
    }

    public Role getRole()
        throws GarrefenException
    {
        return (Role)resolve(_role);
    }

    public void setRoleRef(ObjectRef ref)
    {
        _role = ref;
    }

    public void setRole(Role role)
    {
        _role = new ObjectRef(role);
    }
    
    public ObjectRef getGroupRef()
    {
        return _group;
    }

    public ObjectGroup getGroup()
        throws GarrefenException
    {
        return (ObjectGroup)resolve(_group);
    }

    public void setGroupRef(ObjectRef ref)
    {
        _group = ref;
    }

    public void setGroup(ObjectGroup group)
    {
        _group = new ObjectRef(group);
    }

    public ObjectRef getGroupRuleRef()
    {
        return _groupRule;
    }

    public Rule getGroupRule()
        throws GarrefenException
    {
        return (Rule)resolve(_groupRule);
    }

    public void setGroupRuleRef(ObjectRef ref)
    {
        _groupRule = ref;
    }

    public void setGroupRule(Rule rule)
    {
        _groupRule = new ObjectRef(rule);
    }

    public ObjectRef getRoleRuleRef()
    {
        return _roleRule;
    }

    public Rule getRoleRule()
        throws GarrefenException
    {
        return (Rule)resolve(_roleRule);
    }

    public void setRoleRuleRef(ObjectRef ref)
    {
        _roleRule = ref;
    }

    public void setRoleRule(Rule rule)
    {
        _roleRule = new ObjectRef(rule);
    }
    
    public String getCorrelationKey()
    {
        return _correlationKey;
    }

    public void setCorrelationKey(String key)
    {
        _correlationKey = key;
    }

    public String getLogFile()
    {
        return _logFile;
    }

    public void setLogFile(String path)
    {
        _logFile = path;
    }

    public OutputStream getLogStream()
    {
        return _logStream;
    }

    public void setLogStream(OutputStream s)
    {
        _logStream = s;
    }    

    public String getOutputFile()
    {
        return _outputFile;
    }

    public void setOutputFile(String path)
    {
        _outputFile = path;
    }

    public OutputStream getOutputStream()
    {
        return _outputStream;
    }

    public void setOutputStream(OutputStream s)
    {
        _outputStream = s;
    }    


    public String getAccountPrefix()
    {
        return _accountPrefix;
    }

    public void setAccountPrefix(String pre)
    {
        _accountPrefix = pre;
    }

    public int getMaxErrors()
    {
        return _maxErrors;
    }

    public void setMaxErrors(int n)
    {
        _maxErrors = n;
    }    

    public boolean isExternalUsers()
    {
        return _externalUsers;
    }

    public void setExternalUsers(boolean b)
    {
        _externalUsers = b;
    }

    public int getMaxAccounts()
    {
        return _maxAccounts;
    }

    public void setMaxAccounts(int n)
    {
        _maxAccounts = n;
    }
    
    public String getOutputFormat()
    {
        return _outputFormat;
    }

    public void setOutputFormat(String format)
    {
        // Stores the value as given, without the case folding parseSubclassAttributes applies, so
        // "csv" set here is written out as "csv" and only becomes "CSV" when read back.
        _outputFormat = format;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////

    protected void addSubclassAttributes(StringBuffer b)
    {
        XmlUtil.addAttribute(b, "correlation", _correlationKey);
        XmlUtil.addAttribute(b, "log", _logFile);
        XmlUtil.addAttribute(b, "output", _outputFile);
        XmlUtil.addAttribute(b, "prefix", _accountPrefix);
        XmlUtil.addAttribute(b, "outputFormat", _outputFormat);
        // Both limits are always written, even when they are zero.
        XmlUtil.addAttribute(b, "maxErrors", Util.itoa(_maxErrors));
        XmlUtil.addAttribute(b, "maxAccounts", Util.itoa(_maxAccounts));

        // The attribute appears only when the flag is true; its absence reads back as false.
        if (_externalUsers)
            XmlUtil.addAttribute(b, "externalUsers", "true");
    }

    protected void addSubclassElements(StringBuffer b)
    {
        // Each reference is written as a child element at indent level 2 under the tag that
        // parseSubclassElements maps back to the same field, so the tag names must stay in step
        // between the two methods.
        if (_resource != null)
            _resource.toXml(b, 2, "Source");
          
        if (_roleRule != null)
            _roleRule.toXml(b, 2, "RoleRule");
        
        if (_role != null)
            _role.toXml(b, 2, "FixedRole");
        
        if (_groupRule != null)
            _groupRule.toXml(b, 2, "GroupRule");
        
        if (_group != null)
            _group.toXml(b, 2, "FixedGroup");
    }

    protected void parseSubclassAttributes(Element e)
        throws GarrefenException
    {
        _correlationKey = XmlUtil.getAttribute(e, "correlation");
        _logFile = XmlUtil.getAttribute(e, "log");
        _outputFile = XmlUtil.getAttribute(e, "output");
        _accountPrefix = XmlUtil.getAttribute(e, "prefix");

        // These read the DOM attribute directly, which returns an empty string rather than null
        // when the attribute is absent, and Util.atoi decides what number that becomes.
        _maxErrors = Util.atoi(e.getAttribute("maxErrors"));
        _maxAccounts = Util.atoi(e.getAttribute("maxAccounts"));
        
        String of = XmlUtil.getAttribute(e, "outputFormat");
        // Matching ignores case, so "csv" or "Csv" becomes "CSV"; any other value, such as "JSON",
        // keeps the current format.
        if (of != null) {
            if (of.equalsIgnoreCase("XML")) {
                _outputFormat = "XML";
            } else if (of.equalsIgnoreCase("CSV")) {
                _outputFormat = "CSV";
            }
        }

        String s = XmlUtil.getAttribute(e, "externalUsers");
        // Only the exact lowercase string counts: "true" gives true, while "TRUE" or "yes" gives
        // false.
        _externalUsers = (s != null && s.equals("true"));
    }

    protected void parseSubclassElements(Element e)
        throws GarrefenException
    {
        // A null element leaves every reference unchanged.
        if(e != null)
        {
            for (Element el = XmlUtil.getChildElement(e); el != null; 
                 el = XmlUtil.getNextElement(el))
            {
                String tag = el.getTagName();
                // If a tag repeats, the later element overwrites the earlier reference; any tag
                // not listed here goes to parseCommonElement.
                if (tag.equals("Source"))
                    _resource = ObjectRef.parseXmlWrapper(el);
                else if (tag.equals("RoleRule")) 
                    _roleRule = ObjectRef.parseXmlWrapper(el);
                else if (tag.equals("FixedRole"))
                    _role = ObjectRef.parseXmlWrapper(el);
                else if (tag.equals("GroupRule")) 
                    _groupRule = ObjectRef.parseXmlWrapper(el);
                else if (tag.equals("FixedGroup"))
                    _group = ObjectRef.parseXmlWrapper(el);
                else    
                    parseCommonElement(el);
            }
        }
    }
}
