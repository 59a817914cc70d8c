/*
 * Holds the settings of an outgoing email (SMTP host, addresses, subject, body, MIME type and
 * connection and authentication options) and the declared variables that go with them. Every
 * setter that feeds a variable clears the cached variable map, and getVariableMap rebuilds it on
 * the next lookup. The rebuilt map holds the standard settings as literal variables and then the
 * declared non-external variables. getVariable reads that map, evaluating an initializer if there
 * is one, while getBody(VariableResolver) expands references in the raw body. toXml and the parse
 * hooks convert between the fields and XML; a template that belongs to a Library is written as a
 * nested element carrying only its name.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExState;
import com.garrefen.util.VariableExpander;
import com.garrefen.util.VariableResolver;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Server-defined template that specifies settings for an email message.
 *  
 *
 */
public class EmailTemplate extends PersistentObject implements Library.Member
{
	public static final String code_id = "$Id: EmailTemplate.java,v 1.10 2008/11/05 21:58:49 devuser1 Exp $";

    //
    // The body of this template may reference the variables listed below;
    // they are expanded by getBody(VariableResolver).
    //

    // Email template parameters
    public static final String VAR_HOST = "smtpHost";
    /**
     * getVariableMap puts the _from value under both this name and VAR_FROM, and the _to value
     * under both VAR_TO_ADDRESS and VAR_TO.
     */
    public static final String VAR_FROM_ADDRESS = "fromAddress";
    public static final String VAR_FROM = "from";
    public static final String VAR_TO_ADDRESS = "toAddress";
    public static final String VAR_TO = "to";
    public static final String VAR_CC  = "cc";
    public static final String VAR_SUBJECT = "subject";
    public static final String VAR_BODY = "body";
    /**
     * Under this name the map holds the effective MIME type from getEffectiveMimeType, not the raw
     * _mimeType field.
     */
    public static final String VAR_MIME_TYPE = "mimeType";
    
    // These properties are used for general configuration of headers such as SMTP Authentiation.
    public static final String VAR_AUTH_ENABLED = "authEnabled";
    public static final String VAR_USER_ID      = "userId";
    public static final String VAR_PASSWORD     = "password";
    public static final String VAR_SSL 		    = "ssl";
    public static final String VAR_PORT 	    = "port";
    public static final String VAR_IGNORE_CERT 	= "ignoreCert";
    
	//
	// Instance data
    //

	String                _comments;
	/**
	 * Declared variables from setVariables or from parsed Variable elements; each one added by
	 * either path gets this template as its owner.
	 */
	List<Variable>        _variables;
	/**
	 * Lazily built lookup cache; null means it must be rebuilt from the current fields by
	 * getVariableMap.
	 */
	Map<String, Variable> _variableMap;

	private String  _from;
	private String  _to;
	private String  _cc;
	private String  _subject;
	private String  _body;
	private String  _smtpHost;    
	
	/**
	 * Consulted only when _mimeType is null, to choose "text/html" as the effective MIME type.
	 */
	private boolean _htmlEnabled;
	String          _mimeType;
	
    /**
     * When non-null, toXml writes the nested library form instead of the standalone object form.
     */
    private Library _library;

    //
    // Header properties
    //    
    
	private String _authEnabled;
	private String _userId;
	private String _password;
	private String _ssl;
	private String _port;
	private String _ignoreCert;
	
    //////////////////////////////////////////////////////////////////////
    //
    // XML
    // 
    //////////////////////////////////////////////////////////////////////

    // Parameters
	public static final String ATT_HOST          = "smtpHost";
    /**
     * These attribute names match the VAR_ names, so a stored attribute and the variable built
     * from it share one name.
     */
    public static final String ATT_FROM          = "fromAddress";
    public static final String ATT_TO            = "toAddress";
    public static final String ATT_CC            = "cc";
    public static final String ATT_HTML          = "htmlEnabled";
    public static final String ATT_MIME          = "mimeType";
    
    // These properties are used for general configuration of headers such as SMTP Authentiation.
    public static final String ATT_AUTH          = "authEnabled";
    public static final String ATT_USER_ID       = "userId";
    public static final String ATT_PASSWORD      = "password";
    public static final String ATT_SSL           = "ssl";
    public static final String ATT_PORT          = "port";
    public static final String ATT_IGNORE_CERT   = "ignoreCert";

    // Elements
    public static final String EL_COMMENTS = "Comments";
    /**
     * Subject and body are stored as child elements rather than attributes.
     */
    public static final String EL_SUBJECT  = "subject";
    public static final String EL_BODY     = "body";

    //////////////////////////////////////////////////////////////////////
    //
    // Construction
    // 
    //////////////////////////////////////////////////////////////////////

    /**
     * Creates an uninitialized instance. 
     */
    public EmailTemplate() {
        super((IDMObjectClass)null);
    }

    public EmailTemplate(Element e) throws GarrefenException {
        super((IDMObjectClass)null);
        // Fills the fields from the element through the inherited parseXml.
        parseXml(e); 
    }

	//////////////////////////////////////////////////////////////////////
    //
	// PersistentObject
    // 
	//////////////////////////////////////////////////////////////////////

    public Type getType() { return Type.EMAIL_TEMPLATE; }
    public void visit(Visitor v) throws GarrefenException { v.visitEmailTemplate(this); }

    //////////////////////////////////////////////////////////////////////
    //
    // Attributes
    // 
    //////////////////////////////////////////////////////////////////////

    public String getFromAddress() { return getFrom(); }
    /**
     * Alias of setFrom, so it also clears the variable cache.
     */
    public void setFromAddress(String s) { setFrom(s); }

    public String getFrom() { return _from; }
    public void setFrom(String s) { 
    	_from = s; 
    	// Clearing the cache makes the next hasVariable or getVariable see the new address.
    	_variableMap = null;
    }

    public String getToAddress() { return getTo(); }
    public void setToAddress(String s) { setTo(s); }

    public String getTo() { return _to; }
    public void setTo(String s) { 
    	_to = s; 
    	_variableMap = null;
    }

    public String getCC() { return _cc; }
    public void setCC(String s) { 
    	_cc = s; 
    	_variableMap = null;
    }

    public String getSubject() { return _subject; }
    public void setSubject(String s) { 
    	_subject = s; 
    	_variableMap = null;    
    }

    public String getBody() { return _body; }
    public void setBody(String s) { 
    	_body = s; 
    	_variableMap = null;    
    }

    public String getSmtpHost() { return _smtpHost; }
    public void setSmtpHost(String s) { 
    	_smtpHost = s; 
    	_variableMap = null;    
    }

	public boolean isHtmlEnabled() { return _htmlEnabled; }
	public void setHtmlEnabled(boolean isEnabled) { 
		_htmlEnabled = isEnabled; 
	    _variableMap = null;
	}

	/**
	 * Returns the held list itself, so changes to it do not clear the variable cache.
	 */
	public List getVariables() { return _variables; }
	/**
	 * Detaches the old variables from this owner, attaches the new ones, then clears the cache so
	 * lookups see the new set.
	 */
	public void setVariables(List vars) {
		// Clear the owner attributes of the old set
		if (_variables != null) {
			for (Iterator it = _variables.iterator(); it.hasNext(); ) {
				Variable var = (Variable)it.next();
				var.setOwner(null);
			}
		}

		_variables = vars;

		// Set the owner of the new variables
		if (_variables != null) {
			for (Iterator it = _variables.iterator(); it.hasNext(); ) {
				Variable var = (Variable)it.next();
				var.setOwner(this);
			}
		}

	    _variableMap = null;
	}

	public String getComments() { return _comments; }
	/**
	 * The cache is not cleared here because comments never become a variable.
	 */
	public void setComments(String s) { _comments = s; }

	public void setMimeType(String s) { _mimeType = s; _variableMap = null;}
	public String getMimeType() { return _mimeType; }
	/**
	 * Example: _mimeType null and _htmlEnabled true gives "text/html"; with both unset the result
	 * is null, and the mimeType variable is then left out of the map.
	 */
	public String getEffectiveMimeType() {
		return _mimeType != null ? _mimeType : (_htmlEnabled ? "text/html" : null);
	}
	
	/**
	 * Authentication and connection options are kept as strings and written and read as XML
	 * attributes as they are.
	 */
	public void setAuthEnabled(String auth)
	{
		_authEnabled = auth;
		_variableMap = null;
	}
	
	public String getAuthEnabled()
	{
		return (_authEnabled);
	}
	
	public String getUserId()
	{
		return (_userId);
	}
	
	public void setUserId(String id)
	{
		_userId = id;
		_variableMap = null;
	}
	
	public String getPassword()
	{
		return (_password);
	}
	
	public void setPassword(String pass)
	{
		_password = pass;
		_variableMap = null;
	}
	
	public void setSSL(String ssl)
	{
		_ssl = ssl;
		_variableMap = null;
	}
	
	/**
	 * Returns the raw _ssl string set by setSSL or parsed from the ssl attribute.
	 */
	public String getSSLEnabled()
	{
		return (_ssl);	
	}
	
	public String getPort()
	{
		return (_port);
	}
	
	public void setPort(String port)
	{
		_port = port;
		_variableMap = null;
	}
	
	public String getIgnoreCert()
	{
		return (_ignoreCert);
	}
	
	public void setIgnoreCert(String cert)
	{
		_ignoreCert = cert;
		_variableMap = null;
	}

	//////////////////////////////////////////////////////////////////////
    //
	// Variables
    // 
	//////////////////////////////////////////////////////////////////////

    /**
     * Get a map of all of the variables for this template. This includes the 
	 * parameters of the Email Template as well as the explicitly declared variables.
     */
	private Map<String, Variable> getVariableMap()
	{
		// The map is built only when missing, after construction or after any setter has cleared
		// it.
		if (_variableMap == null) {
			_variableMap = new HashMap<String, Variable>();

			// First add the standard parameters
			// Values from standard parameters are used literally - expressions will not be evaluated.
			addVariable(VAR_HOST, _smtpHost);
			addVariable(VAR_FROM_ADDRESS, _from);
			addVariable(VAR_TO_ADDRESS, _to);
			addVariable(VAR_FROM, _from);
			addVariable(VAR_TO, _to);
			addVariable(VAR_CC, _cc);
			addVariable(VAR_SUBJECT, _subject);
			addVariable(VAR_BODY, _body);
			addVariable(VAR_MIME_TYPE, getEffectiveMimeType());

			addVariable(VAR_AUTH_ENABLED, _authEnabled);
			addVariable(VAR_USER_ID, _userId);
		    addVariable(VAR_PASSWORD, _password);
		    addVariable(VAR_SSL, _ssl); 
			addVariable(VAR_PORT, _port);
			addVariable(VAR_IGNORE_CERT, _ignoreCert);
			
			// Then explicitly declared variables.

			// Don't add external variables
			if (_variables != null) {
				for (int i = 0; i < _variables.size(); i++) {
					Variable v = _variables.get(i);
					if (!v.isExternal()) {
						_variableMap.put(v.getName(), v);
					}
				}
			}
 		}

		return _variableMap;
	}

	private void addVariable(String name, String value) {
		// Only a null value is skipped; an empty string still creates a variable.
		if (value != null) {
			Variable v = new Variable();
			v.setName(name);
			v.setValue(value);
			_variableMap.put(name, v);
		}
	}

	/**
	 * Returns true if the object contains the variable of the given name
	 */
	public boolean hasVariable(String name)
	{
		// May rebuild the cache, so the answer reflects the latest setters.
		Map vars = getVariableMap();
		return vars.containsKey(name);
	}

	public Object getVariable(String name, ExState state)
	throws GarrefenException
	{
		Object value = null;
		
		Map vars = getVariableMap();
		Variable v = (Variable)vars.get(name);
		// An unknown name returns null, the same result as a known variable whose value is null.
		if (v != null) {
			ExNode exp = v.getInitializer();

			// Evaluate the initializer without storing the result in the variable.
			if (exp != null) {
				// The result is not stored back, so each call evaluates the initializer again with
				// the given state.
				value = exp.evalToObject(state);
			}
			else {
				// Return literal value
				value = v.getValue();
			}
		}

		return value;
	}

	public void setLibrary(Library lib) { _library = lib; }
	public Library getLibrary() { return _library; }

	//////////////////////////////////////////////////////////////////////
	//
	//  Expression Evaluation
	//
	//////////////////////////////////////////////////////////////////////

    /**
     * Produce a properly formatted email message body by expanding variable references.
     */
	public String getBody(VariableResolver res)
	throws GarrefenException
	{
		// Only the body is expanded here; getSubject and the address getters return their text
		// unexpanded.
		return VariableExpander.expand(_body, res);
	}

    //////////////////////////////////////////////////////////////////////
    //
    // Conversion
    // 
    //////////////////////////////////////////////////////////////////////
        
    /**
     * Convert to XML.
     */
    public void toXml(StringBuffer b) { toXml(b, 0); }

    /**
     * Convert to XML at the given indentation.
     */
    public void toXml(StringBuffer b, int indent) {

		// A standalone template uses the inherited start tag; a library member writes only its
		// element name and a name attribute.
		if (_library == null) {
			addStartTag(b, false);
		}
		else {
			XmlUtil.addOpenStartTag(b, indent, getElementName());
			XmlUtil.addAttribute(b, "name", _name);
		}

        XmlUtil.addAttribute(b, ATT_HOST, _smtpHost);
        XmlUtil.addAttribute(b, ATT_FROM, _from);
        XmlUtil.addAttribute(b, ATT_TO, _to);
        XmlUtil.addAttribute(b, ATT_CC, _cc);
        // The HTML flag is written through the boolean overload, unlike the string attributes
        // around it.
        XmlUtil.addAttribute(b, ATT_HTML, _htmlEnabled);
        XmlUtil.addAttribute(b, ATT_MIME, _mimeType);
        
        XmlUtil.addAttribute(b, ATT_AUTH, _authEnabled);
        XmlUtil.addAttribute(b, ATT_USER_ID, _userId);
        XmlUtil.addAttribute(b, ATT_PASSWORD, _password);
        XmlUtil.addAttribute(b, ATT_SSL, _ssl);
        XmlUtil.addAttribute(b, ATT_PORT, _port);	
        XmlUtil.addAttribute(b, ATT_IGNORE_CERT, _ignoreCert);       

        // Both branches above leave the start tag open so the template attributes can be appended;
        // this closes it.
        b.append(">\n");

        // Child elements are indented two spaces past the template's own tag.
        int indent2 = indent + 2;
        
		XmlUtil.addElement(b, indent2, EL_COMMENTS, _comments);
		Variable.toXml(b, indent2, _variables);
        XmlUtil.addElement(b, indent2, EL_SUBJECT, _subject);
        XmlUtil.addElement(b, indent2, EL_BODY, _body);

        // Common elements and the inherited end tag are written only for a standalone template; a
        // library member closes with its element name.
        if (_library == null) {
			addCommonElements(b);
        	addEndTag(b);
        }
        else {
        	XmlUtil.addEndTag(b, indent, getElementName());
        }
    }

    protected void parseSubclassAttributes(Element e)
    throws GarrefenException {
	    // Each setting is read straight into its field, so the setters are bypassed and the
	    // variable cache is not cleared here.
	    _smtpHost = XmlUtil.getAttribute(e, ATT_HOST);
        _from = XmlUtil.getAttribute(e, ATT_FROM);
        _to = XmlUtil.getAttribute(e, ATT_TO);
        _cc = XmlUtil.getAttribute(e, ATT_CC);
        // htmlEnabled is the one setting parsed as a boolean; the others stay strings.
        _htmlEnabled = XmlUtil.getBooleanAttribute(e, ATT_HTML);
        _mimeType = XmlUtil.getAttribute(e, ATT_MIME);
        
        _authEnabled = XmlUtil.getAttribute(e, ATT_AUTH);
        _userId = XmlUtil.getAttribute(e, ATT_USER_ID);
        _password = XmlUtil.getAttribute(e, ATT_PASSWORD);
        _ssl = XmlUtil.getAttribute(e, ATT_SSL);
        _port = XmlUtil.getAttribute(e, ATT_PORT);
        _ignoreCert = XmlUtil.getAttribute(e, ATT_IGNORE_CERT);
    }

    protected void parseSubclassElements(Element e)
    throws GarrefenException {
        
    	// A null element leaves the fields unchanged.
    	if (e == null) return;
    		
    	// Only direct child elements are examined; text and other node types are skipped.
    	for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
            	Element child = (Element)node;

                String tag = child.getTagName();

                if (tag.equals(EL_COMMENTS)) {
                    _comments = XmlUtil.getContent(child);
                }
                else if (tag.equals(EL_SUBJECT)) {
                    _subject = XmlUtil.getContent(child);
                }
                else if (tag.equals(EL_BODY)) {
                    _body = XmlUtil.getContent(child);
                }
                else if (tag.equals("Variable")) {
                	// Variables are appended to any existing list rather than going through
                	// setVariables, so the owner is set here directly.
                	Variable v = new Variable(child);
					v.setOwner(this);
                	if (_variables == null)
                		_variables = new ArrayList<Variable>();
                	_variables.add(v);
                }
                else {
                	// Any other tag is handed to the inherited common-element parsing.
                	parseCommonElement(child);
                }
            }
    	}
    }
}
