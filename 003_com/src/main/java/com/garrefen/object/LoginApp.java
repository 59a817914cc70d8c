/*
 * Holds one persistent login application configuration: a few flags, a subject timeout kept as the
 * raw attribute string, and a list of references to login module groups. XML round-trips through
 * the subclass hooks: the parse methods fill the fields and the reference list, and the add
 * methods write them back out. The references are resolved to LoginModGroup objects only on demand
 * and cached in _lmgs. That cache drives the choice of a group for a login request, which is made
 * by evaluating each group's optional constraint rule. The summary methods expose the group ids,
 * capped and later resolved to names, along with the timeout.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.expression.ExState;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LoginApp extends PersistentObject
{
    public static final String code_id = "$Id: LoginApp.java,v 1.21 2008/11/05 21:58:49 jdoe Exp $";

    // ---------------------------------------------------------------
    //
    // Private Data
    //
    // ---------------------------------------------------------------
    private static final String CLASS = "com.garrefen.object.LoginApp";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    /**
     * These are millisecond units, so _subjectTimeout is read as milliseconds; ONE_HOUR is
     * 3,600,000.
     */
    private static final int ONE_SECOND = 1000;
    private static final int ONE_MINUTE = 60 * ONE_SECOND;
    private static final int ONE_HOUR   = 60 * ONE_MINUTE;

    boolean _isIdPwdOnly;
    boolean _obfuscateLoginErrors; 
    boolean _disabled; 
    /**
     * Kept as the unparsed attribute text. It is converted to a number only in
     * getFormattedSubjectTimeout.
     */
    String      _subjectTimeout; 
    /**
     * Reference list as parsed from XML or assigned by the setters. It is the source that
     * getLoginModGrps and prepareForSerialization resolve.
     */
    private List _lmgRefs = null;
    /**
     * Resolved groups, filled lazily. Replacing _lmgRefs does not reset this array, so a
     * previously resolved array remains until it is reassigned.
     */
    LoginModGroup []  _lmgs = null;

    // ---------------------------------------------------------------
    //
    // XML Attributes, Elements
    // 
    // ---------------------------------------------------------------
    public static final String ATT_DISPLAYNAME        = "displayName";
    public static final String EL_LOGINMODGRPS        = "LoginModGroups";
    public static final String ATT_OBFUSCATE        = "obfuscateLoginErrors";
    public static final String ATT_DISABLED            = "disabled";
    public static final String ATT_TIMEOUT            = "subjectTimeout";
    public static final String ATT_IDPWDONLY        = "idPwdOnly";             
    
    // ---------------------------------------------------------------
    //
    // Constructor
    // 
    // ---------------------------------------------------------------

    public LoginApp() 
    {
        // No IDM object class is passed to the superclass for this type.
        super((IDMObjectClass)null);
    }

    public LoginApp(Element e) throws GarrefenException
    {
        super((IDMObjectClass)null);
        // The inherited parseXml handles the element, after the superclass constructor has run.
        parseXml(e);
    }

    // ---------------------------------------------------------------
    //
    // Access methods
    // 
    // ---------------------------------------------------------------

    /**
     * Get the object type (e.g. TYPE_SYSTEM_CONFIG)
     */
    public Type getType() { 
        return Type.LOGIN_APP; 
    }
    
    /**
     * Resolves only while _lmgs is null; later calls return the cached array without looking at
     * _lmgRefs again. The object cache is fetched first if needed, because resolveArray works
     * against it.
     */
    public LoginModGroup [] getLoginModGrps() throws GarrefenException
    {
    	final String METHOD = "getLoginModGrps";
    	TRACE.entry1(METHOD);

    	if ( _lmgs == null ) {
    		List loginModGrpRefs = getLoginModGrpRefs();
    		
            if ( _cache == null ) {   			
            	_cache = getCache();
    		}
    		
    		_lmgs = (LoginModGroup[]) resolveArray(loginModGrpRefs, _lmgs, 
    											          LoginModGroup.class);
    	}
    	TRACE.exit1(METHOD);
        return(_lmgs);
    }
    
    // Lookup a single login module group that can be used for the specified
    // login request data.  A single candidate is used as is; otherwise the
    // first group whose login constraint is absent or evaluates to true wins.
    public ObjectRef getLoginModGrp(GenericObject args) throws GarrefenException 
    {
    	final String METHOD = "getLoginModGrp";
    	TRACE.entryMsg1(METHOD, "args={0}", args);
    	
    	// A single candidate is returned without evaluating its constraint. The result is null
    	// when there are no groups or when none qualifies. Matches come back as a new reference
    	// built from the group id alone.
    	LoginModGroup []lmgs = getLoginModGrps();
    	ObjectRef lmgRef = null;
    	
    	// If we have a single login group candidate, we will use that.
		if ( lmgs != null ){
        	
			if (lmgs.length == 1 ) {
        		lmgRef = new ObjectRef(Type.LOGIN_MOD_GRP, lmgs[0].getId());
            } 
        	// Otherwise, locate the first one that satisfies an optional constraint.
			else {
		    	for (int i = 0; i < lmgs.length; i++) {	
		    						
		    		ObjectRef constraint = lmgs[i].getLoginConstraint();    		
		    		if ( constraint == null ) {						
		    			return new ObjectRef(Type.LOGIN_MOD_GRP, lmgs[i].getId());	
					} else {
						// A constraint that resolves to null is skipped, and that group is never
						// chosen. A resolved object that is not a Rule throws ClassCastException.
						Rule constraintRule = (Rule)resolve(constraint);
						if ( constraintRule != null ) {
							boolean success = evaluateRule(constraintRule, args);
							if ( success ) {												
								return new ObjectRef(Type.LOGIN_MOD_GRP, lmgs[i].getId());
							}
						}
					}
		    	}
			}	
        }
    	
    	TRACE.exit1(METHOD);            
        return(lmgRef);
    }
    
    // Evaluate the rule, ensure the result is returned as a boolean.
    private boolean evaluateRule(Rule rule, GenericObject args) throws GarrefenException 
    {
    	final String METHOD = "evaluateRule";
    	TRACE.entryMsg1(METHOD, "rule={0}, args={1}", rule, args);
    	
    	// Each evaluation gets a fresh ExState, so no evaluation state carries over between the
    	// constraints of different groups.
    	ExState state = new ExState();    	
    	Object result = rule.eval(state, args);
    	boolean bResult = Util.getBoolean(result);
    	
    	TRACE.exit1(METHOD, bResult);            
    	return bResult;
    }
    
    /**
     * Get the login module group references
     */
    public List getLoginModGrpRefs() { return _lmgRefs; }

    /**
     * Set the array of login module groups
     */
    public void setLoginModGrps(LoginModGroup [] lmgs) throws GarrefenException {
    	// A null array leaves the existing references untouched. Each new reference carries the
    	// group's name-or-id plus its id, and _lmgs itself is not updated here.
    	final String METHOD = "setLoginModGrps";
    	TRACE.entryMsg1(METHOD, "lmsg={0}", lmgs);
    	
    	if ( lmgs != null ) {
        	List loginModGrpRefs = new ArrayList();
            for (int i = 0; i < lmgs.length; i++) {
              ObjectRef objRef = new ObjectRef(Type.LOGIN_MOD_GRP, lmgs[i].getNameOrId());
                objRef.setId(lmgs[i].getId());
                loginModGrpRefs.add(objRef);	
            }
            setLoginModGrpRefs(loginModGrpRefs);
    	}
    	TRACE.exit1(METHOD);
    }

    /**
     * Set the login module group references
     */
    public void setLoginModGrpRefs(List loginModGrpRefs) {
    	this._lmgRefs = loginModGrpRefs;
    }

    /**
     * There is no bounds check, so an index outside the resolved array throws
     * ArrayIndexOutOfBoundsException. A null slot, or no groups at all, returns null.
     */
    public LoginModGroup getLoginModGrp(int ldIndex) throws GarrefenException
    {
    	final String METHOD = "getLoginModGrp";
    	TRACE.entryMsg1(METHOD, "ldIndex={0}", Integer.valueOf(ldIndex));

    	LoginModGroup lmg = null;
    	LoginModGroup []lmgs = getLoginModGrps();
        
        if ( lmgs != null && lmgs[ldIndex] != null ){
        	lmg = lmgs[ldIndex]; 
        }
        TRACE.exit1(METHOD, lmg);
        return(lmg);
    }
    
    public boolean isIdPwdOnly() { return(this._isIdPwdOnly);};
    public void setIsIdPwdOnly(boolean b) { this._isIdPwdOnly = b;};

	/**
	 * True exactly when the inherited hidden flag is off.
	 */
	public boolean isLoginInterface() {
		return !isHidden();
	}
    
    public String getSubjectTimeout() { return(this._subjectTimeout);}
    
    // Get the subject timeout in [hours, minutes, seconds].
    public List getFormattedSubjectTimeout() { 
    	// Splits a millisecond count into whole units, and any leftover below one second is
    	// dropped. For example, "5430000" becomes 1 hour with 1,830,000 left, then 30 minutes with
    	// 30,000 left, then 30 seconds, giving [1, 30, 30]. "0" gives [0, 0, 0], a null timeout
    	// returns null, and non-numeric text throws NumberFormatException.
    	final String METHOD = "getFormattedSubjectTimeout";
    	TRACE.entry1(METHOD);
    	
    	List subjectTimeout = null;
    	
    	if (this._subjectTimeout != null ) {	
			int hour = 0;
			int min = 0;
			int sec = 0;
			int timeout = new Integer(this._subjectTimeout).intValue();
			
	    	if ( timeout != 0 ) {
	        	hour = timeout / LoginApp.ONE_HOUR;				
	    		int remainder = timeout % LoginApp.ONE_HOUR;
	    		
	    		if ( remainder != 0 ) {	    		
	    			min = remainder / LoginApp.ONE_MINUTE;	    			
		    		remainder = remainder % LoginApp.ONE_MINUTE;
		    		
		    		if ( remainder != 0 ) {	    		
		    			sec = remainder / LoginApp.ONE_SECOND;
		    		}
	    		}
	    	}
	    	
	    	subjectTimeout = new ArrayList();
	    	subjectTimeout.add(new Integer(hour));
	    	subjectTimeout.add(new Integer(min));
	    	subjectTimeout.add(new Integer(sec));
    	}
    	
    	TRACE.exit1(METHOD);
        return(subjectTimeout); 
        } 
    public void setSubjectTimeout(String t) { this._subjectTimeout = t; }  
    
    public boolean obfuscateLoginErrors() {
		return _obfuscateLoginErrors;
	}

	public void setObfuscateLoginErrors(boolean obfuscateLoginErrors) {
		_obfuscateLoginErrors = obfuscateLoginErrors;
	}
	
	public boolean isDisabled()
    {
        return _disabled;
    }

    public void setDisabled(boolean disabled)
    {
        _disabled = disabled;
    }	
     
    // ---------------------------------------------------------------
    //
    // Other Capabilities
    // 
    // ---------------------------------------------------------------

    public  void    prepareForSerialization() 
    	throws GarrefenException {
    	// Unlike getLoginModGrps, this always resolves again from the current references, passing
    	// in the existing array.
    	final String METHOD = "prepareForSerialization";
    	TRACE.entry1(METHOD);
    	
    	List loginModGrpRefs = getLoginModGrpRefs();
    	this._lmgs = (LoginModGroup[]) resolveArray(loginModGrpRefs, _lmgs,
				                      LoginModGroup.class);
    	TRACE.exit1(METHOD);
    }
    
    // ---------------------------------------------------------------
    //
    // XML Generation/Parsing/Update Support
    // 
    // ---------------------------------------------------------------

    // 
    // Write objectclass-specific attributes in the 
    // opening tag of the elemnt
    //
    protected void addSubclassAttributes(StringBuffer b) {
        final String METHOD = "addSubclassAttributes";
        TRACE.entry2(METHOD);

        XmlUtil.addAttribute(b, ATT_TIMEOUT, this._subjectTimeout);
        XmlUtil.addAttribute(b, ATT_IDPWDONLY, this._isIdPwdOnly);
        XmlUtil.addAttribute(b, ATT_OBFUSCATE, this._obfuscateLoginErrors);
        
        // Only disabled is written conditionally, and only when true; the other attributes are
        // always emitted.
        if ( this._disabled ) 
        	XmlUtil.addAttribute(b, ATT_DISABLED, this._disabled);
        
        TRACE.exit2(METHOD);
    }

    //
    // Write objectclass-specific elements of fragment
    // 
    protected void addSubclassElements(StringBuffer b) {
        if (_lmgRefs != null) {
           ObjectRef.toXmlList(b, 2, EL_LOGINMODGRPS, _lmgRefs);
        }
    }

    //
    // Parse objectclass-specific attributes of fragment
    //
    protected void parseSubclassAttributes(Element e) 
    	throws GarrefenException
    {
        final String METHOD = "parseSubclassAttributes";
        TRACE.entryMsg2(METHOD,"e={0}",e);

        this._subjectTimeout = XmlUtil.getAttribute(e, ATT_TIMEOUT);
        this._isIdPwdOnly = XmlUtil.getBooleanAttribute(e, ATT_IDPWDONLY);
        this._obfuscateLoginErrors = XmlUtil.getBooleanAttribute(e, ATT_OBFUSCATE);
        this._disabled = XmlUtil.getBooleanAttribute(e, ATT_DISABLED);

        TRACE.exit2(METHOD);
    }

    // 
    // Parse objectclass-specific elements of fragment
    //
    protected void parseSubclassElements(Element e) 
    	throws GarrefenException
    {
        final String METHOD = "parseSubclassElements";
        TRACE.entry2(METHOD);

        if (e != null) {

            // Only direct children are visited, and text and comment nodes are skipped. If
            // LoginModGroups appears more than once, the last one replaces the earlier lists.
            // Every other element tag goes to the common parser.
            for (Node node = e.getFirstChild();
                 node != null;
                 node = node.getNextSibling())
            {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    
                    if (tag.equals(EL_LOGINMODGRPS)) {
                   	      _lmgRefs = ObjectRef.parseXmlList(child);
                    }
                    else {
                        parseCommonElement(child);
                    }
                }
            }
        }
        TRACE.exit2(METHOD);
    }

    // ******************************************************************
    //
    // PersistentObject Summary Methods
    //
    // ******************************************************************

    public List listSummaryAttributes() {
        // The list returned by the superclass is extended in place with the group and timeout
        // summaries.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.SUMMARY_LOGINMODGRPS);
        sattrs.add(Attribute.SUMMARY_LOGINAPP_SUBJ_TIMEOUT);
        return sattrs;
    }

    public WSAttributes getSummaryAttributes()
    {
        final String METHOD = "getSummaryAttributes";
        TRACE.entry1(METHOD);

        WSAttributes result = super.getSummaryAttributes();
        TRACE.variable3(METHOD, "superclass result", result);

        // The group summary keeps at most six values. truncate reports how many values it removed,
        // and that count is traced only at trace level 3.
        int maxValues = 6;
        TRACE.variable3(METHOD, "maxValues", maxValues);
        
        WSAttribute wsaSLMG = result.get(Attribute.SUMMARY_LOGINMODGRPS);
        if (wsaSLMG != null)
        {
            // Truncate the list of values.
            int numRemoved = wsaSLMG.truncate(maxValues);
            if (TRACE.level3(METHOD))
            {
                TRACE.info(METHOD, "Truncation removed {0} values from {1}",
                    Integer.valueOf(numRemoved), wsaSLMG);
            }
        }

        TRACE.exit1(METHOD, result);
        return result;
    }

    protected WSAttribute getAttributeValues(String attrName)
    {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);

        WSAttribute wsa = null;
        
        if (attrName != null)
        {
            Attribute attr = Attribute.findAttribute(attrName);
            
            // The group summary collects ids, not names, and skips empty ones. If no reference has
            // an id, wsa stays null and null is returned, without falling back to the superclass.
            if (Attribute.SUMMARY_LOGINMODGRPS.equals(attr))
            {
                List lmgs = getLoginModGrpRefs();
                int numLmgs = Util.size(lmgs);
                for (int i=0; i<numLmgs; i++)
                {
                    ObjectRef lmg = (ObjectRef)lmgs.get(i);
                    String lmgID = lmg.getId();
                    if (Util.length(lmgID) > 0)
                    {
                        if (wsa == null)
                        {
                            wsa = new WSAttribute(Attribute.SUMMARY_LOGINMODGRPS);
                        }
                        wsa.add(lmgID);
                    }
                }
            }
            else
            if (Attribute.SUMMARY_LOGINAPP_SUBJ_TIMEOUT.equals(attr))            
            {
                TRACE.variable4(METHOD, "subjectTimeout", this._subjectTimeout);
                // Built even when the timeout is null, so the attribute always exists for this
                // name.
                wsa = new WSAttribute(Attribute.SUMMARY_LOGINAPP_SUBJ_TIMEOUT, 
                				      this._subjectTimeout);
            }
            else
            if (wsa == null)
            {
                wsa = super.getAttributeValues(attrName);
            }
        }

        TRACE.exit2(METHOD, wsa);
        return wsa;
    }

    public static void resolveSummaryAttributes(ObjectCache cache, WSAttributes attrs)
            throws GarrefenException
    {
        final String METHOD = "resolveSummaryAttributes";
        TRACE.entryMsg1(METHOD, "cache={0}, attrs={1}", cache, attrs);

        PersistentObject.resolveSummaryAttributes(cache, attrs);
        // Group summaries hold ids (see getAttributeValues), so after the common resolution they
        // are passed to resolveIdsToNames with the group type.
        resolveIdsToNames(cache, Attribute.SUMMARY_LOGINMODGRPS.toString(), Type.LOGIN_MOD_GRP, attrs);

        TRACE.exit1(METHOD);
    }

    // ******************************************************************
    //
    // Visitor Pattern Methods
    //
    // ******************************************************************

    public void visit(Visitor v)
            throws GarrefenException
    {
        // Double dispatch: the visitor receives this object as a LoginApp.
        v.visitLoginApp(this);
    }
}
