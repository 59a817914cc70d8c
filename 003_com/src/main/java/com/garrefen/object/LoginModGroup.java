/*
 * Holds a persistent group of login-module entries: an ordered array of entry references plus an
 * optional constraint-rule reference. It reads them from DOM XML and writes them back as indented
 * XML text. Data comes in through parseSubclassElements, which hands each entry element to the
 * nested LoginConfigEntryRef, which fills its own fields, property maps, uid attributes and
 * contexts. toXml walks the same structure back out, using the same tag names the parsers read.
 * getAttributeValues also turns the entries into one display string. Every ControlFlag instance
 * lives in one static map shared by the whole process and is looked up by lowercase name when XML
 * is parsed.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Its own state is just two fields, both null until parsed or set; a null field simply leaves its
 * section out of the XML and the summaries.
 */
public class LoginModGroup extends PersistentObject
{
    public static final String code_id = "$Id: LoginModGroup.java,v 1.20 2008/11/05 21:58:49 devuser Exp $";
    private static final String CLASS = "com.garrefen.object.LoginModGroup";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
   
    private static final String TAG_CONTEXT = "Context";
    private static final String TAG_CONTEXTS = "Contexts";
    
    // used for sub-element parsing of the generic XML
    private LoginConfigEntryRef[] _loginConfigEntryRefs = null;
    /**
     * Whether this is null alone decides the UI_TRUE or UI_FALSE summary value in
     * getAttributeValues.
     */
    private ObjectRef _loginConstraint = null;
    
    /**
     * Leaves both entry refs and constraint null and passes a null object class to the superclass.
     */
    public LoginModGroup()
    {
        super((IDMObjectClass)null);
    }

    /**
     * Fills the object from e through the inherited parseXml, so a malformed entry surfaces here
     * as a GarrefenException.
     */
    public LoginModGroup(Element e) throws GarrefenException
    {
        super((IDMObjectClass)null);
        parseXml(e);
    }

    /** Gets the PersistentObject.Type - Type.LOGIN_MOD_GRP. */
    public Type getType()
    {
        // toXml() also uses this type's name for the XML header.
        return Type.LOGIN_MOD_GRP;
    }

    public LoginConfigEntryRef[] getLoginConfigEntryRefs() {
        return _loginConfigEntryRefs;
    }

    public void setLoginConfigEntryRefs(LoginConfigEntryRef[] loginConfigEntryRefs) {
        this._loginConfigEntryRefs = loginConfigEntryRefs;
    }

    public ObjectRef getLoginConstraint() {
        return _loginConstraint;
    }

    public void setLoginConstraint(ObjectRef loginConstraint) {
        this._loginConstraint = loginConstraint;
    }

    /**
     * Indexes the array directly, so lceIndex must lie in 0..length-1; returns null when there are
     * no entries or that slot is empty.
     */
    public LoginConfigEntryRef getLoginConfigEntryRef(int lceIndex) throws GarrefenException {
        LoginConfigEntryRef lceref = null;
        LoginConfigEntryRef[] lcerefs = getLoginConfigEntryRefs();

        if ( (lcerefs != null) && (lcerefs[lceIndex] != null) ) {
            lceref = lcerefs[lceIndex];
        }
        return lceref;
    }
    
    /**
     * Returns the <code>AuthnPropertyRef</code> for the specified <code>propName</code>.
     * 
     */
    public LoginConfigEntryRef.AuthnPropertyRef getAppAuthnPropertyRef(String propName) {
        final String METHOD = "getAppAuthnPropertyRef";
        if ( TRACE.level1(METHOD) ) {
            TRACE.entry1( METHOD );
        }
                        
        if ( propName != null ) {            
            LoginConfigEntryRef[] lcerefs = this.getLoginConfigEntryRefs();
            if ( lcerefs != null ){ 
                for ( int i = 0 ; i < lcerefs.length ; i++ ) {
                    LoginConfigEntryRef.AuthnPropertyRef[] aps = lcerefs[i].getAuthnPropertyRefs();                     
                    if ( aps != null ) {
                        for ( int j = 0; j < aps.length; j++ ) {
                            if ( aps[j].getName().equals(propName) ) {
                                return aps[j];
                            }                    
                        }
                    } 
                }
            }
        }
        
        TRACE.exit1( METHOD );
        return null;
    }

    // overrides PersistentObject method
    protected void parseSubclassElements(Element e) throws GarrefenException
    {
        final String METHOD = "parseSubclassElements";
        if ( TRACE.level1(METHOD) ) {
            TRACE.entry1( METHOD );
        }

        // Walks direct children only, and the node-type test skips text and comment nodes such as
        // indentation whitespace.
        for ( Node node = e.getFirstChild() ; (node != null) ; node = node.getNextSibling() ) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)node;
                String tag = child.getTagName();

                if (tag.equals("LoginConfigEntryRefs")) {
                    setLoginConfigEntryRefs(parseLoginConfigEntryRefs(child));
                }

                if (tag.equals("LoginConstraintRule")) {
                    Element ref = XmlUtil.findElement(child, "ObjectRef");
                    if (ref != null) {
                        setLoginConstraint(new ObjectRef(ref));
                    }
                }
            }
        }

        TRACE.exit1( METHOD );
    }

    // parses the LoginConfigEntryRefs section
    private LoginConfigEntryRef[] parseLoginConfigEntryRefs(Element e) throws GarrefenException {

        final String METHOD = "parseLoginConfigEntryRefs";
        if ( TRACE.level1(METHOD) ) {
            TRACE.entry1( METHOD );
        }

        LoginConfigEntryRef[] loginConfigEntryRefs = null;
        LoginConfigEntryRef lcer;

        if (e != null) {
            NodeList nodes = e.getElementsByTagName("LoginConfigEntryRef");
            int len = nodes.getLength();

            for (int i = 0; i < len; i++) {
                Element attel = (Element)nodes.item(i);
                // A GarrefenException from parsing one entry propagates and aborts parsing of the
                // whole group.
                lcer = new LoginConfigEntryRef(attel);
                if (loginConfigEntryRefs == null) {
                    loginConfigEntryRefs = new LoginConfigEntryRef[len];
                }

                loginConfigEntryRefs[i] = lcer;
            }
        }
        TRACE.exit1( METHOD );
        return loginConfigEntryRefs;
    }

    public String toXml() 
    {
        StringBuffer b = new StringBuffer();
        // The header is named after getType(), so it always carries the LOGIN_MOD_GRP type name.
        addXmlHeader(b, getType().getName());
        toXml(b);

        return b.toString();
    }

    /**
     * Writes the start tag left open so subclass attributes can be appended, then closes it with
     * ">\n". Next come the entries section at indent 2, with each entry at 4, and the constraint
     * section at 2, with its ObjectRef at 4. Common elements and the end tag follow. The section
     * tag names match those parseSubclassElements reads.
     */
    public void toXml(StringBuffer b)
    {
        addStartTag(b, false); // handled below to close start tag
        addSubclassAttributes(b);
        b.append(">\n");

        if (_loginConfigEntryRefs != null) {
            XmlUtil.addStartTag(b, 2, "LoginConfigEntryRefs", true);
            // Every slot is dereferenced, so the array must not contain nulls.
            for (int i = 0; i < _loginConfigEntryRefs.length; i++) {
                _loginConfigEntryRefs[i].toXml(b);
            }
            XmlUtil.addEndTag(b, 2, "LoginConfigEntryRefs");
        }

        if (_loginConstraint != null) {
            XmlUtil.addStartTag(b, 2, "LoginConstraintRule", true);
            _loginConstraint.toXml(b, 4);
            XmlUtil.addEndTag(b, 2, "LoginConstraintRule");
        }

        addCommonElements(b);
        addEndTag(b);
    }

    /** Adds the login module and login constraint rule summary attributes. */
    public List listSummaryAttributes()
    {
        // Appends to whatever list the superclass returns, so the superclass attributes come first
        // and these two follow in this order.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.SUMMARY_LOGINMODS);
        sattrs.add(Attribute.SUMMARY_LOGINCONSTRAINTRULES);
        return sattrs;
    }
    
    
    /**
     * Override the getSummaryAttributes method so
     * we can truncate the number of values for the "SUMMARY_LOGINMODS"
     * attribute to the max number of values for the summary attributes.
     *
     */
    public WSAttributes getSummaryAttributes() {
        final String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);
        WSAttributes result = super.getSummaryAttributes();
        TRACE.variable3(METHOD, "superclass result", result);

        // Same limit of 6 that maxLoginMods uses in getAttributeValues; change the two together or
        // the display and the truncation disagree.
        final int maxValues = 6;
        TRACE.variable3(METHOD, "maxValues", maxValues);

        WSAttribute wsaSLM =
            result.get(Attribute.SUMMARY_LOGINMODS);
        if (wsaSLM != null) {
            // The returned removal count is used only for the trace message below.
            int numRemoved = wsaSLM.truncate(maxValues);
            if (TRACE.level3(METHOD)) {
                TRACE.info(METHOD, "Truncation removed {0} values from {1}",
                                   new Integer(numRemoved), wsaSLM);
            }
        }
        
        TRACE.exit1(METHOD, result);
        return result;
    }
    

    /**
     * Returns the WSAttribute object corresponding to a specified attrName.
     * @param attrName the target attribute name
     * @pre attrName != null
     * @return WSAttribute object corresponding to a specified attrName.
     *         Returns null if attrName == null.
     */
    protected WSAttribute getAttributeValues( String attrName )
    {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName );        
        WSAttribute wsa = null;
        
        if ( attrName != null ) {
            Attribute attr = Attribute.findAttribute( attrName );
            if ( Attribute.SUMMARY_LOGINMODS.equals(attr) ) {
                
                /**
                 * 1) Truncate the number of Login Modules to 6, appending "..." when more exist.
                 * 2) Display "resourceType(resouceName)".
                 */
                
                // Keep track of the number of login modules added to the list so that
                // we do no exceed the maximum value.
                int loginModsAdded = 0;
                // Entries past the sixth are replaced by a single "..." suffix.
                int maxLoginMods = 6;  
                int numLoginMods = Util.length( _loginConfigEntryRefs );
                            
                // With no entries, wsa stays null and null is returned for this attribute.
                if ( numLoginMods > 0 ) {

                    List list = new ArrayList();
                    StringBuffer sb = new StringBuffer();                    
                    // Trace with 8 entries: i=0..5 each append one entry, and loginModsAdded
                    // reaches 6. At i=6 the limit check appends "..." right after the sixth entry,
                    // with no separator, and the loop stops. With exactly 6 entries, no "..." is
                    // added.
                    for ( int i = 0; i < numLoginMods; i++ ) {
                        
                        if ( loginModsAdded >= maxLoginMods ) {
                            sb.append("...");
                            break;
                        }
                        loginModsAdded++;
                        
                        // The separator goes before every entry except the first, even when the
                        // entry itself adds no text. So a Lighthouse entry with an unmatched
                        // module name between A and B gives "A,  ,  B" in the string.
                        if ( i != 0 ) {
                            sb.append(",  ");
                        }
                        
                        String resType = _loginConfigEntryRefs[i].getAuthnResourceType();
                        // For the Lighthouse resource type, the module class name picks a
                        // localized message key. Only the two class names below add text; any
                        // other name adds nothing.
                        if ( "Lighthouse".equals(resType)  ) 
                        {
                            String name = _loginConfigEntryRefs[i].getName();
                            if ( "com.garrefen.security.authn.WSIdPwdLoginModule".equals(name) ) {                                 
                                Message msg = new Message( "RES_LIGHTHOUSE_USERID_PWD" );
                                sb.append( msg.getMessage() );
                            }
                            else if ( "com.garrefen.security.authn.WSX509CertLoginModule".equals(name) ) {

                                Message msg = new Message( "RES_LIGHTHOUSE_X509_CERT" );
                                sb.append( msg.getMessage() );                                    
                            }
                        } 
                        else 
                        {
                            // Every other resource type renders as type(name); for example, type X
                            // with resource name Y gives "X(Y)".
                            sb.append( _loginConfigEntryRefs[i].getAuthnResourceType() );
                            sb.append("(");
                            sb.append( _loginConfigEntryRefs[i].getAuthnResourceName() );
                            sb.append(")");
                        }                                                
                    }
                    
                    // The list holds exactly one string, so the loop below adds at most one value.
                    // An empty string, such as one Lighthouse entry with an unmatched module name,
                    // adds no value and leaves wsa null.
                    list.add( sb.toString() );                    
                    
                    // Add the non-empty values.
                    for ( int i = 0; i < Util.size(list); i++ ) {
                        String lm = (String)list.get(i);                            
                        if ( Util.length(lm) > 0 ) {
                            if ( wsa == null ) {
                                wsa = new WSAttribute(Attribute.SUMMARY_LOGINMODS);
                            }                     
                            wsa.add( lm );
                            TRACE.variable4( METHOD, "added lm", lm );                                
                        }
                    }                    
                }                
            }
            else if ( Attribute.SUMMARY_LOGINCONSTRAINTRULES.equals(attr) ) {
                
                // Always returns an attribute with exactly one value, whether or not a constraint
                // exists.
                wsa = new WSAttribute(Attribute.SUMMARY_LOGINCONSTRAINTRULES);
                if ( _loginConstraint != null ) {
                    wsa.add("UI_TRUE");
                }
                else {
                    wsa.add("UI_FALSE");
                }
            }
            else if ( wsa == null ) {
                wsa = super.getAttributeValues( attrName );
            }
        }
        
        TRACE.exit2( METHOD, wsa );
        return wsa;        
    }

    //--------------------------------------------------------------------------
    //
    // LoginConfigEntryRef class
    //
    //--------------------------------------------------------------------------

    public static class LoginConfigEntryRef
    {
        /**
         * Built from the enclosing class name, so this class's trace category is named under the
         * group's.
         */
        private static final String CLASS = LoginModGroup.CLASS + "$LoginConfigEntryRef";
        private static final Trace TRACE = TraceManager.getTrace( CLASS );
        
        private String _name;
        private String _authnResourceType;
        private String _authnResourceName;
        private String _authnResourceDisplayName;
        private String _authnResourceDisplayType;
        private AuthnPropertyRef[] _authnPropertyRefs;
        private String[] _uidAttributes;
        private ControlFlag _controlFlag;
        private ObjectRef _loginCorrelationRuleRef;
        private ObjectRef _newUserNameRuleRef;           
        /**
         * Holds context names as a raw List; toXml casts every element to String, so only Strings
         * may be stored.
         */
        private List _contexts;

        /**
         * Placeholder "?" values and the SUFFICIENT flag make a fresh entry serializable at once;
         * display fields, rules, uid attributes and contexts stay null.
         */
        public LoginConfigEntryRef() {
            _name = null;                
            _authnResourceType = null;                
            _authnResourceName = null;  
            _authnResourceDisplayName = null;                
            _authnResourceDisplayType = null;                
            _authnPropertyRefs = null;
            _uidAttributes = null;
            _loginCorrelationRuleRef = null;
            _newUserNameRuleRef = null;
            _contexts = null;                

            setControlFlag(ControlFlag.SUFFICIENT);
            setName("?");
            setAuthnResourceName("?");
            setAuthnResourceType("?");
        }            

        /**
         * Fields start at their Java defaults, and stay there if the string has no
         * LoginConfigEntryRef element.
         */
        public LoginConfigEntryRef(String xml) throws GarrefenException {
            parseXml(xml);
        }

        /**
         * Display name, display type and both rule refs stay null, and the contexts list is stored
         * as given, not copied. controlFlag must be non-null because equals is called on it.
         * ControlFlag does not override equals, so these tests compare identity: a flag that is
         * not one of the four constants leaves _controlFlag null.
         */
        public LoginConfigEntryRef(String name,String authnResourceType,
                                   String authnResourceName, 
                                   AuthnPropertyRef[] authnPropertyRefs,
                                   String[] uidAttributes, 
                                   List contexts,
                                   ControlFlag controlFlag) {
            this._name = name;                
            this._authnResourceType = authnResourceType;                
            this._authnResourceName = authnResourceName;                
            this._authnPropertyRefs = authnPropertyRefs;
            this._uidAttributes = uidAttributes;
            this._contexts = contexts;                

            if ( controlFlag.equals(ControlFlag.OPTIONAL) ) {
                this._controlFlag = ControlFlag.OPTIONAL;
            }

            if ( controlFlag.equals(ControlFlag.REQUIRED) ){
                this._controlFlag = ControlFlag.REQUIRED;
            }

            if ( controlFlag.equals(ControlFlag.REQUISITE) ) {
                this._controlFlag = ControlFlag.REQUISITE;
            }
            
            if ( controlFlag.equals(ControlFlag.SUFFICIENT) ) {
                this._controlFlag = ControlFlag.SUFFICIENT;
            }
        }

        public LoginConfigEntryRef(Element attel) throws GarrefenException {
           parseXml(attel);
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            this._name = name;
        }

        public String getAuthnResourceType() {
            return _authnResourceType;
        }

        public void setAuthnResourceType(String authnResourceType) {
            this._authnResourceType = authnResourceType;
        }

        public String getAuthnResourceName() {
            return _authnResourceName;
        }

        public void setAuthnResourceName(String authnResourceName) {
            this._authnResourceName = authnResourceName;
        }

        /**
         * After parsing from XML this falls back to the resource name when the attribute is
         * absent; after the other constructors it is null unless set.
         */
        public String getAuthnResourceDisplayName() {
            return _authnResourceDisplayName;
        }
        
        public String getAuthnResourceDisplayType() {
            return _authnResourceDisplayType;
        }

        public void setAuthnResourceDisplayName(String authnResourceDisplayName) {
            this._authnResourceDisplayName = authnResourceDisplayName;
        }  
        
        public void setAuthnResourceDisplayType(String authnResourceDisplayType) {
            this._authnResourceDisplayType = authnResourceDisplayType;
        }                

        public AuthnPropertyRef[] getAuthnPropertyRefs() {
            return _authnPropertyRefs;
        }

        public void setAuthnPropertyRefs(AuthnPropertyRef[] authnPropertyRefs) {
            this._authnPropertyRefs = authnPropertyRefs;
        }


        /**
         * Returns the mapName of the first property ref whose name equals propName, or null when
         * there is no match, no refs, or propName is null. Each ref name must be non-null, since
         * equals is called on it.
         */
        public String getAuthnPropertyRefMapName(String propName) {
            final String METHOD = "getAuthnPropertyRefMapName";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }
            
            if ( _authnPropertyRefs != null ){ 
                for ( int i = 0 ; i < _authnPropertyRefs.length ; i++ ) {
                    if ( _authnPropertyRefs[i].getName().equals(propName) ) {
                        return _authnPropertyRefs[i].getMapName();
                    }
                }
            }
            
            TRACE.exit1( METHOD );
            return null;
        }

        public String[] getUidAttributes() {
            return _uidAttributes;
        }

        public void setUidAttributes(String[] uidAttributes) {
            this._uidAttributes = uidAttributes;
        }

        /**
         * Rebuilds the array with the value appended; duplicates are kept and null is ignored. For
         * example, ["uid"] plus "mail" gives ["uid","mail"].
         */
        public void addUidAttribute(String uidAttribute) {
            if ( uidAttribute != null ) {
                ArrayList al = new ArrayList();
                if ( _uidAttributes != null ) {
                    al.addAll(Arrays.asList(_uidAttributes));
                }                        
                al.add(uidAttribute);
                this._uidAttributes = (String[])al.toArray(new String[al.size()]);
            }                
        }

        /**
         * Drops every entry equal to uidAttribute and replaces the array even when nothing
         * matched. Removing the last name leaves an empty array rather than null, and toXml then
         * omits the section.
         */
        public void removeUidAttribute(String uidAttribute) {
            
            final String METHOD = "removeUidAttribute";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }
                        
            ArrayList al = new ArrayList();
            if ( _uidAttributes != null ) {
                
                for ( int i = 0 ; i < _uidAttributes.length ; i++ ) {
                    if ( !_uidAttributes[i].equals(uidAttribute) ) {
                        al.add(_uidAttributes[i]);
                    }
                }                    
                this._uidAttributes = (String[])al.toArray(new String[al.size()]);                    
            }                       
            
            TRACE.exit1( METHOD );
        }

        /**
         * Returns the live list, not a copy, so changes a caller makes are what toXml later
         * writes.
         */
        public List getContexts() {
            
            final String METHOD = "getContexts";
            TRACE.entry1( METHOD );
            
            TRACE.exit1( METHOD, _contexts );
            return _contexts;
        }             

        /**
         * Builds a new list keeping the first occurrence of each name in order; for example,
         * ["a","b","a"] becomes [a,b]. A null array leaves the existing contexts untouched, which
         * is why parsing an empty Contexts section keeps earlier values.
         */
        public void setContexts(String[] value) {
            
            final String METHOD = "setContexts(String[])";
            TRACE.entry1( METHOD );
            
            if ( value != null ) {
                
                _contexts = new ArrayList();
                for ( int i = 0 ; i < value.length ; i++ ) {
                    if ( !_contexts.contains(value[i]) ) {
                        _contexts.add(value[i]);
                    }
                }                    
            }
            TRACE.exit1( METHOD );
        }

        /**
         * Stores the caller's list itself, with no de-duplication; null is ignored, so contexts
         * cannot be cleared through this method.
         */
        public void setContexts(List value) {
            
            final String METHOD = "setContexts(List)";
            TRACE.entry1( METHOD );            
            if ( value != null ) {
                _contexts = value;
            }            
            TRACE.exit1( METHOD );
        }
        
        /**
         * Creates the list on first use and ignores null and names already present.
         */
        public void addContext(String value) {
            final String METHOD = "addContext";
            TRACE.entry1( METHOD );

                if ( value != null ) {
                    if ( _contexts == null ) {
                        _contexts = new ArrayList();                            
                    }

                    if ( !_contexts.contains(value) ) {
                        _contexts.add( value );  
                    }
                }

            TRACE.exit1( METHOD );
        }
        
        /**
         * List.remove(Object) removes only the first equal element; duplicates can exist only
         * after setContexts(List).
         */
        public void removeContext(String value) {
            final String METHOD = "removeContext";
            TRACE.entry1( METHOD );

                if ( _contexts != null ) {
                    _contexts.remove(value);                           
                }

            TRACE.exit1( METHOD );
        }
        

        public ControlFlag getControlFlag() {
            return _controlFlag;
        }

        public void setControlFlag(ControlFlag controlFlag) {
            this._controlFlag = controlFlag;
        }          

        public ObjectRef getLoginCorrelationRuleRef() {
            return _loginCorrelationRuleRef;
        }

        public void setLoginCorrelationRuleRef(ObjectRef loginCorrelationRuleRef) {
            this._loginCorrelationRuleRef = loginCorrelationRuleRef;
        }


        public ObjectRef getNewUserNameRuleRef() {
            return _newUserNameRuleRef;
        }

        public void setNewUserNameRuleRef(ObjectRef newUserNameRuleRef) {
            this._newUserNameRuleRef = newUserNameRuleRef;
        }


        /**
         * Matches AuthnPropertyRef elements at any depth below e, reading name, mapName and the
         * wsAdminId boolean for each. Returns null rather than an empty array when none are found.
         */
        private AuthnPropertyRef[] parseAuthnXml(Element e) {
            
            final String METHOD = "parseAuthnXml";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }            
            
            AuthnPropertyRef[] authnPropertyRefs = null;
            ArrayList al = new ArrayList();

            if (e != null) {
                NodeList nodes = e.getElementsByTagName("AuthnPropertyRef");
                int len = nodes.getLength();

                for (int i = 0; i < len; i++) {
                    AuthnPropertyRef apMap = new AuthnPropertyRef();

                    Element attel = (Element)nodes.item(i);
                    apMap.setName(XmlUtil.getAttribute(attel, "name"));
                    apMap.setMapName(XmlUtil.getAttribute(attel, "mapName"));
                    apMap.setWsAdminId( XmlUtil.getBooleanAttribute(attel, "wsAdminId"));
                    al.add(apMap);
                } // for authn prop


                if (al.size() > 0) {
                    authnPropertyRefs = 
                        (AuthnPropertyRef[])al.toArray(new AuthnPropertyRef[al.size()]);
                }                        
            } 
            TRACE.exit1( METHOD );
            return authnPropertyRefs;
        }

        /**
         * Matches UidAttribute elements at any depth below e and returns their name attributes in
         * document order, or null when there are none.
         */
        private String[] parseUidAttributes(Element e) {
            
            final String METHOD = "parseUidAttributes";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }
            
            String[] uidAttributes = null;

            if (e != null) {
                NodeList nodes = e.getElementsByTagName("UidAttribute");
                int len = nodes.getLength();

                for (int i = 0; i < len; i++) {
                    Element attel = (Element)nodes.item(i);
                    String uidattr = XmlUtil.getAttribute(attel, "name");
                    if (uidAttributes == null) {
                        uidAttributes = new String[len];
                    }
                    uidAttributes[i] = uidattr;

                }
            }
            TRACE.exit1( METHOD );
            return uidAttributes;
        }

        /**
         * Duplicate names are kept here; setContexts(String[]) removes them afterwards.
         */
        private String[] parseContexts(Element e) {
            
            final String METHOD = "parseContexts";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }
            
            String[] ret = null;

            if (e != null) {
                NodeList nodes = e.getElementsByTagName("Context");
                int len = nodes.getLength();

                for (int i = 0; i < len; i++) {
                    Element attel = (Element)nodes.item(i);
                    String uidattr = XmlUtil.getAttribute(attel, "name");
                    if (ret == null) {
                        ret = new String[len];
                    }
                    ret[i] = uidattr;

                }
            }
            TRACE.exit1( METHOD );
            return ret;
        }            

        /**
         * Parses the string into a DOM and reads the first LoginConfigEntryRef element found in
         * it. Any exception, including a GarrefenException from the element parse, is rethrown as
         * a GarrefenException with the RP_DESERIALIZATION_FAILED key. A null string does nothing.
         */
        private void parseXml(String xml) throws GarrefenException {
            final String METHOD = "parseXml";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }
            
            if (xml != null) {
                try {
                    XmlUtil xu = XmlUtil.getDefault();
                    Document d = xu.parseString(xml);
                    Element e =
                        XmlUtil.findElement(d,"LoginConfigEntryRef");
                    if (e != null) {
                        parseXml(e);
                    }
                }
                catch (Exception e) {
                    throw new GarrefenException("RP_DESERIALIZATION_FAILED", e);
                }
            }
            TRACE.exit1( METHOD );
        }

        /**
         * Reads attributes first and then child sections. Resource type and name are read before
         * their display variants because the display values fall back to them.
         */
        private void parseXml(Element attel) throws GarrefenException
        {
            final String METHOD = "parseXml";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }

            setName(XmlUtil.getAttribute(attel, "name"));
            String resType = XmlUtil.getAttribute(attel, "authnResourceType");

            setAuthnResourceType(resType);
            
            String dispType = XmlUtil.getAttribute(attel, "authnResourceDisplayType");
            // For example, authnResourceType="X" with no authnResourceDisplayType attribute gives
            // display type "X".
            if ( dispType ==  null ) {
                dispType = resType;
            }
            setAuthnResourceDisplayType(dispType);
            
            String resName = XmlUtil.getAttribute(attel, "authnResourceName");         
            setAuthnResourceName(resName);

            String dispName = XmlUtil.getAttribute(attel, "authnResourceDisplayName");
            if ( dispName ==  null ) {
                dispName = resName;
            }
            setAuthnResourceDisplayName(dispName);


            String ctrl = XmlUtil.getAttribute(attel, "control");
            // The lookup is an exact, case-sensitive map key: "required" yields REQUIRED, but
            // "Required", an unknown value or a missing attribute yields null.
            setControlFlag(ControlFlag.findControlFlag(ctrl));

            // Direct children only; a repeated section overwrites the earlier one through its
            // setter. An empty Contexts section, or a rule with no ObjectRef, leaves earlier
            // values as they were.
            for ( Node node = attel.getFirstChild() ; (node != null) ; node = node.getNextSibling() ) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();

                    if (tag.equals("AuthnPropertyRefs")) {
                        setAuthnPropertyRefs(parseAuthnXml(child));
                    }

                    if (tag.equals("UidAttributes")) {
                        setUidAttributes(parseUidAttributes(child));
                    }                            

                    if (tag.equals("Contexts")) {
                        setContexts(parseContexts(child));
                    }

                    if (tag.equals("LoginCorrelationRule")) {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            setLoginCorrelationRuleRef(new ObjectRef(ref));
                        }
                    }

                    if (tag.equals("NewUserNameRule")) {
                        Element ref = XmlUtil.findElement(child, "ObjectRef");
                        if (ref != null) {
                            setNewUserNameRuleRef(new ObjectRef(ref));
                        }
                    }
                }
            }
            
            TRACE.exit1( METHOD );
        }

        /**
         * Writes the entry at indent 4, its sections at 6 and their items at 8. Empty arrays and
         * lists, and null rules, are left out. Section and attribute names match those
         * parseXml(Element) reads, so the output can be parsed back into an equal set of fields.
         */
        public void toXml(StringBuffer b)
        {
            final String METHOD = "toXml";
            if ( TRACE.level1(METHOD) ) {
                TRACE.entry1( METHOD );
            }
            
            XmlUtil.addOpenStartTag(b, 4, "LoginConfigEntryRef");
            XmlUtil.addAttribute(b, "name", _name);
            XmlUtil.addAttribute(b, "authnResourceType", _authnResourceType);
            XmlUtil.addAttribute(b, "authnResourceName", _authnResourceName);
            XmlUtil.addAttribute(b, "authnResourceDisplayName", _authnResourceDisplayName);
            XmlUtil.addAttribute(b, "authnResourceDisplayType", _authnResourceDisplayType);                    
            // toString gives the lowercase key that findControlFlag looks up, so a set flag
            // survives a write and re-parse; an unset flag passes null.
            XmlUtil.addAttribute(b, "control", (_controlFlag != null) ? _controlFlag.toString() : null);
            XmlUtil.closeStartTag(b);

            if (_authnPropertyRefs != null && _authnPropertyRefs.length > 0) {
                XmlUtil.addStartTag(b, 6, "AuthnPropertyRefs", true);
                for ( int i = 0 ; i < _authnPropertyRefs.length ; i++ ) {
                    _authnPropertyRefs[i].toXml(b);			       
                }
                XmlUtil.addEndTag(b, 6, "AuthnPropertyRefs");
            }

            if (_uidAttributes != null && _uidAttributes.length > 0) {
                XmlUtil.addStartTag(b, 6, "UidAttributes", true);
                for ( int j = 0; j<_uidAttributes.length; j++)
                {
                    XmlUtil.addOpenStartTag(b, 8, "UidAttribute");
                    XmlUtil.addAttribute(b, "name", _uidAttributes[j]);
                    XmlUtil.closeStartTagAndEndElement(b);
                }
                XmlUtil.addEndTag(b, 6, "UidAttributes");
            }

            if  (_contexts != null && _contexts.size() > 0) {
                XmlUtil.addStartTag(b, 6, "Contexts", true);

                // Each element is cast to String; a non-String in the list throws
                // ClassCastException here.
                Iterator iter = _contexts.iterator();
                while (iter.hasNext()) {
                    String name = (String)iter.next();
                    XmlUtil.addOpenStartTag(b, 8, "Context");
                    XmlUtil.addAttribute(b, "name", name);
                    XmlUtil.closeStartTagAndEndElement(b);

                }

                XmlUtil.addEndTag(b, 6, "Contexts");

            }

            if (_loginCorrelationRuleRef != null) {
                XmlUtil.addStartTag(b, 6, "LoginCorrelationRule", true);
                _loginCorrelationRuleRef.toXml(b, 8);
                XmlUtil.addEndTag(b, 6, "LoginCorrelationRule");
            }

            if (_newUserNameRuleRef != null) {
                XmlUtil.addStartTag(b, 6, "NewUserNameRule", true);
                _newUserNameRuleRef.toXml(b, 8);
                XmlUtil.addEndTag(b, 6, "NewUserNameRule");
            }

            XmlUtil.addEndTag(b, 4, "LoginConfigEntryRef");
            
            TRACE.exit1( METHOD );
        }

        // ---------------- inner class ---------------

        public static class AuthnPropertyRef
        {
            private static final String CLASS = LoginConfigEntryRef.CLASS + "$AuthnPropRef";
            private static final Trace TRACE = TraceManager.getTrace( CLASS );
            
            private String _name;
            private String _mapName;
            private boolean _wsAdminId;
            
            public AuthnPropertyRef() {
                _name = null;
                _mapName = null;
                _wsAdminId = false;
            }

            /**
             * wsAdminId keeps its default of false.
             */
            public AuthnPropertyRef(String name, String mapName) {
                this._name = name;
                this._mapName = mapName;
            }

            public String getName() {
                return _name;
            }

            public void setName(String name) {
                this._name = name;

            }

            public String getMapName() {
                return _mapName;
            }

            public void setMapName(String mapName) {
                this._mapName = mapName;
            }

            public boolean wsAdminId() {
                return _wsAdminId;
            }

            public void setWsAdminId(boolean wsAdminId) {
                this._wsAdminId = wsAdminId;
            }

            /**
             * Private, yet LoginConfigEntryRef.toXml can call it, because Java lets nested classes
             * of the same top-level class use each other's private members. It writes one
             * AuthnPropertyRef element at indent 8 with three attributes.
             */
            private void toXml(StringBuffer b)
            {
                final String METHOD = "toXml";
                if ( TRACE.level1(METHOD) ) {
                    TRACE.entry1( METHOD );
                }
                
                XmlUtil.addOpenStartTag(b, 8, "AuthnPropertyRef");
                XmlUtil.addAttribute(b, "name", _name);
                XmlUtil.addAttribute(b, "mapName", _mapName);
                XmlUtil.addAttribute(b, "wsAdminId", _wsAdminId);
                XmlUtil.closeStartTagAndEndElement(b);
                
                TRACE.exit1( METHOD );
            }
        } // AuthnPropertyRef

        /**
         * A fixed set of instances, each registered by name in a static map as it is created. The
         * protected constructors keep new instances out of the map unless a subclass goes through
         * addControlFlag.
         */
        public static class ControlFlag
        {
            private static final String CLASS = LoginConfigEntryRef.CLASS + "$ControlFlag";
            private static final Trace TRACE = TraceManager.getTrace( CLASS );
            
            private String _name = null;
            private String _displayName = null;
    
            /**
             * Must stay declared above the four constants: static initializers run in textual
             * order, so moving the constants first would make addControlFlag use a null map.
             */
            private static HashMap _flagMap = new HashMap();
            
            protected ControlFlag() {
            }
    
            protected ControlFlag(String name) {
                this._name = name; 
            }
    
            protected ControlFlag(String name, String displayName) {
                this._name = name; 
                this._displayName = displayName; 
            }
    
            private static final ControlFlag addControlFlag(String name) {
                ControlFlag controlFlag = new ControlFlag(name);
                _flagMap.put(name, controlFlag);
                return controlFlag;
            }
            
            private static final ControlFlag addControlFlag(String name, String displayName) {
                ControlFlag controlFlag = new ControlFlag(name, displayName);
                _flagMap.put(name, controlFlag);        
                return controlFlag;
            }
    
            /**
             * A null or unknown name returns null.
             */
            public static ControlFlag findControlFlag(String name) {
                return (ControlFlag)_flagMap.get(name);
            }
    
            /**
             * Scans names in sorted order and returns the first flag whose display name matches;
             * for example, "UI_REQUISITE" returns REQUISITE. A null or unknown display name
             * returns null. Every registered flag needs a non-null display name, because each one
             * is dereferenced.
             */
            public static ControlFlag findControlFlagByDisplayName(String displayName) {
                String[] controlFlags = getControlFlags();
                ControlFlag cf = null;
    
                for ( int i = 0; i < controlFlags.length; i++ ) {
                    ControlFlag tempCf = findControlFlag(controlFlags[i]);
                    if ( tempCf._displayName.equals(displayName) ) {
                        cf = tempCf;
                        break;
                    }
                }
    
                return cf;
            }
    
            /**
             * A new sorted array of the map keys on every call; with the four constants it is
             * optional, required, requisite, sufficient.
             */
            public static String[] getControlFlags() {            
                Set keySet = _flagMap.keySet(); 
                String[] flags = new String[keySet.size()];
                keySet.toArray(flags);
                Arrays.sort(flags);
    
                return flags;
            }
    
            /**
             * This name is what toXml writes as the control attribute.
             */
            public String toString() {
                return _name;
            }
    
            public String getDisplayName() {
                return _displayName;
            } 
            
            /**
             * Creating each constant also registers it in _flagMap under its lowercase name, which
             * is what findControlFlag and getControlFlags rely on.
             */
            public static final ControlFlag OPTIONAL = addControlFlag("optional", "UI_OPTIONAL");
            public static final ControlFlag REQUIRED = addControlFlag("required", "UI_REQUIRED");
            public static final ControlFlag REQUISITE = addControlFlag("requisite", "UI_REQUISITE");
            public static final ControlFlag SUFFICIENT = addControlFlag("sufficient", "UI_SUFFICIENT");
        } //ControlFlag

    } // LoginConfigEntryRef
            
} // LoginModGroup
