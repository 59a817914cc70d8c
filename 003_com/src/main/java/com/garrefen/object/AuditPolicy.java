/*
 * Holds an audit policy: a description, policy rules, an optional workflow reference, levels of
 * remediators, resource references with a restriction flag, an allowDynamic flag and a user-form
 * rule reference. The accessors read and replace these fields directly. addSubclassAttributes and
 * addSubclassElements write the fields to XML, and parseSubclassAttributes and
 * parseSubclassElements read them back under the same attribute and element names. Elements it
 * does not recognise go to parseCommonElement. getReferences and getAttributeValues extract the
 * ids of referenced objects, and listQueryableAttributes names the attributes that
 * getAttributeValues answers.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.util.IDMSchema;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AuditPolicy extends PersistentObject {

    @SuppressWarnings({"unused"})
    public static final String code_id = "$Id: AuditPolicy.java,v 1.30 2008/11/05 21:58:49 jdoe Exp $";
    /**
     * Class name used as the name of the trace channel below.
     */
    private static final String CLASS = "com.garrefen.object.AuditPolicy";
    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    String _description;
    /**
     * Each entry is a GenericObject that getAttributeValues expects to hold an ObjectRef under the
     * key "ruleRef".
     */
    List /*AuditPolicyRule*/ _rules;
    ObjectRef _workflowRef;
    /**
     * Written and parsed as the XML attribute allowDynamic, next to restrictResources for
     * _resourceRestriction.
     */
    private boolean _allowDynamic;
    boolean _resourceRestriction;
    List _resourceRefs;
    
    /**
     * Each entry is one level, held as a GenericObject whose "remediators" key holds a list of
     * ObjectRefs. getReferences and getAttributeValues both walk this two-level shape.
     */
    List _remediators; //list of remediation maps

    
    // Userform rule is specified in a separate element.
    private ObjectRef _userFormRuleRef;
    
    /**
     * These element names must match what parseSubclassElements compares against.
     * addSubclassElements writes the literals "Description" and "PolicyRules" directly, so
     * renaming these constants means changing those literals too.
     */
    private static final String EL_DESCRIPTION = "Description";
    private static final String EL_WORKFLOW_REF = "WorkflowRef";
    private static final String EL_REMEDIATORS = "Remediators";
    private static final String EL_POLICY_RULES = "PolicyRules";
    private static final String EL_RESOURCES = "Resources";
    
    private static final String ATT_RESTRICTED = "restrictResources";
    private static final String ATT_ALLOW_DYNAMIC = "allowDynamic";
    
    private static final String EL_USER_FORM_RULE_REF = "UserFormRuleRef";
    
    /**
     * Every field starts null or false until it is set through an accessor or parsed.
     */
    public AuditPolicy() {
    	super((IDMObjectClass) null);
    }

    /**
     * Fills the fields from the element by calling the inherited parseXml.
     */
    public AuditPolicy(Element e) throws GarrefenException {
    	super((IDMObjectClass) null);
        parseXml(e);
    }

    public Type getType() {
        return Type.AUDIT_POLICY;
    }

    @SuppressWarnings({"unchecked"})
    public ArrayList getReferences() {
        ArrayList refs = super.getReferences();
        
        List levels = getRemediators();
        if ( levels != null ) {
            // A non-null remediator list, even an empty one, turns a null base result into an
            // empty list. The result stays null only when the base returns null, there are no
            // remediators and there is no form rule.
            if ( refs == null ) {
                refs = new ArrayList();
            }
            for ( int i = 0; i < levels.size(); i++ ) {
                GenericObject object = (GenericObject)levels.get(i);
                if ( object != null ) {
                    List remediators = object.getList("remediators");
                    if ( remediators != null ) {
                        for ( int j = 0; j < remediators.size(); j++ ) {
                            ObjectRef ref = (ObjectRef)remediators.get(j);
                            if ( ref != null )
                                refs.add(ref);
                        }
                    }
                }
            }
        }
     
        // Get userform rule, if any.
        if (_userFormRuleRef != null) {
            if ( refs == null ) {
                refs = new ArrayList();
            }
            refs.add(_userFormRuleRef);
        }
        
        return refs;
    }

    public String getDescription() {
        return _description;
    }
    
    public void setDescription( String description ) {
        _description = description;
    }
    
    public ObjectRef getWorkflowRef() {
        return _workflowRef;
    }
    
    public void setWorkflowRef( ObjectRef ref ) {
        _workflowRef = ref;
    }
    
    public List getPolicyRules() {
        return _rules;
    }
    
    public void setPolicyRules( List rules ) {
        _rules = rules;
    }

    @SuppressWarnings({"unchecked"})
    private void resolveObjectRefs( GenericObject attrs ) {
        if ( attrs != null ) {
            Iterator it = attrs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Object value = entry.getValue();
                if ( value instanceof ObjectRef ) {
                    try {
                        this.resolve( (ObjectRef)value );
                        entry.setValue(value);
                    }
                    catch (GarrefenException ex) {}
                }
            }
        }
    }
    
    public void setRemediators( List remediators ) {
        _remediators = remediators;
    }
    
    public List getRemediators() {
        return _remediators;
    }
    
    /**
     * NOTE: This returns the userForm rule reference as stored.
     * It will not attempt to resolve the id to fetch the rule xml from the repository.
     */
    public ObjectRef getUserFormRuleRef() {
        return _userFormRuleRef;
    }
    
    /**
     * NOTE: This will only return the userForm rule id for a valid ObjectRef. 
     * It will not return name. It will not attempt to resolve the id to fetch the rule xml from the repository.
     */
    public String getUserFormRuleId() {
        if (_userFormRuleRef != null) {
            return _userFormRuleRef.getId();
        }
        return null;
    }

    /**
     * An ObjectRef is stored as given, and a String is treated as a rule id. For example, "abc"
     * becomes ObjectRef(RULE, "abc"). A value of any other type leaves the current reference
     * unchanged.
     */
    public void setUserFormRuleRef(Object userFormRule) {
        if (userFormRule == null) {
            _userFormRuleRef = null;
        } else if (userFormRule instanceof ObjectRef) {
            _userFormRuleRef = (ObjectRef)userFormRule;
        } else if (userFormRule instanceof String) {
            _userFormRuleRef = new ObjectRef(Type.RULE, (String)userFormRule);
        }
    }

    //--------------------------------------------------------------------------
    
    @SuppressWarnings({"unchecked"})
    public List listSummaryAttributes() {
        // Adds to the list returned by the base class, so that list must be mutable.
        List sattrs = super.listSummaryAttributes();
        sattrs.add(Attribute.DESCRIPTION);
        return sattrs;
    }

    @SuppressWarnings({"unchecked"})
    public List listQueryableAttributes() {
        // getAttributeValues below supplies the values for these three attributes.
        List qattrs = super.listQueryableAttributes();
        
        // Add any queryable attributes specific to this object type
        qattrs.add(Attribute.RULES);
        qattrs.add(Attribute.WORKFLOW_ID);
        qattrs.add(Attribute.REMEDIATORS);

        return qattrs;
    }
    
    /**
     * Returns null rather than an empty attribute when a known attribute has no values. Names it
     * does not handle fall through to the base class.
     */
    protected WSAttribute getAttributeValues(String attrName) {
    	final String METHOD = "getAttributeValues(String)";
    	TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        
    	WSAttribute wsa = null;
    	
        if (attrName != null) {
        	Attribute attr = Attribute.findAttribute(attrName);
        
	        if (Attribute.DESCRIPTION.equals(attr)) {
	            // A description is reported only when it is non-empty.
	            if (Util.length(_description) > 0) {
	                wsa = new WSAttribute(Attribute.DESCRIPTION, _description);
	            }
	           
	        } else if (Attribute.RULES.equals(attr)) {
	            @SuppressWarnings("unchecked") List<GenericObject> ruleRefs = getPolicyRules();
	            
	            // Collects the id of each rule's "ruleRef" and skips empty ids. The attribute is
	            // created on the first id found. Example: ids "r1", "" and "r2" give RULES [r1,
	            // r2], and no usable ids give null.
	            for (int i = 0; i < Util.size(ruleRefs); i++) {
	                GenericObject obj = ruleRefs.get(i);
	                
	                ObjectRef ref = (ObjectRef)obj.get("ruleRef");
	                String id = ref.getId();
	                
	                if (Util.length(id) > 0) {
	                    // Create the attribute if it has not yet been created
	                    if (wsa == null) {
	                        wsa = new WSAttribute(Attribute.RULES);
	                    }
	                    
	                    wsa.add(id);
	                }
	            }
	            
	        } else if (Attribute.WORKFLOW_ID.equals(attr)) {
	            ObjectRef wfRef = getWorkflowRef();
	            
	            // Without a workflow reference, the result stays null.
	            if (wfRef != null) {
	                wsa = new WSAttribute(Attribute.WORKFLOW_ID, wfRef.getId());
	            }
	            
	        } else if (Attribute.REMEDIATORS.equals(attr)) {
	            // Loop through all levels and collect the ids of any remediators found.
	            @SuppressWarnings("unchecked") List<GenericObject> remediatorList = getRemediators();
	            
	            // Flattens the remediator ids of all levels into one attribute in list order.
	            // Unlike RULES, the ids are not checked for emptiness.
	            for (int i = 0; i < Util.size(remediatorList); i++) {
	                GenericObject obj = remediatorList.get(i);
	                
	                if (obj != null) {
	                    @SuppressWarnings("unchecked") List<ObjectRef> rms = obj.getList("remediators");
	                    
	                    if (rms != null) {
	                        for (Iterator<ObjectRef> it = rms.iterator(); it.hasNext(); ) {
	                            ObjectRef ref = it.next();
	                            
	                            // Create the attribute if it has not yet been created
	                            if (wsa == null) {
	                                wsa = new WSAttribute(Attribute.REMEDIATORS);
	                            }            
	                            
	                            wsa.add(ref.getId());
	                        }
	                    }
	                }
	            }
	            
	        } else if (wsa == null) {	    
	        	// Reached for any attribute name not handled above, including names that
	        	// findAttribute does not match.
	        	wsa = super.getAttributeValues(attrName);
	        }
        }
 
        // Traces the result, which may be null, on the way out.
        TRACE.exit2(METHOD, wsa);
        
        return wsa;
    }
    
    //--------------------------------------------------------------------------
    
    /*********************************************************************
    //
    //  XML
    //
    *********************************************************************/

    protected void addSubclassAttributes( StringBuffer b ) {
        // Both flags are written every time, including when they are false.
        XmlUtil.addAttribute( b, ATT_RESTRICTED, _resourceRestriction );
        XmlUtil.addAttribute( b, ATT_ALLOW_DYNAMIC, _allowDynamic );
    }
    
    protected void addSubclassElements( StringBuffer b ) {
        
        if ( _description != null ) {
            XmlUtil.addStartTag( b, 2, "Description", false );
            XmlUtil.addContent( b, _description );
            XmlUtil.addEndTag( b, 0, "Description");
        }
        
        // An empty rule list is not written, so a round trip through XML leaves _rules null rather
        // than empty.
        if ( (_rules != null) && (_rules.size() > 0) ) {
            XmlUtil.addStartTag( b, 2, "PolicyRules", true );
            for ( int i = 0; i < _rules.size(); i++ ) {
                GenericObject go = (GenericObject)_rules.get(i);
                XmlObjectFactory.toXml(b, 2, go );
            }
            XmlUtil.addEndTag( b, 2, "PolicyRules");
        }
        
        if ( _workflowRef != null )
            _workflowRef.toXml( b, 2, EL_WORKFLOW_REF );
        
        // Unlike the rules, an empty remediator list still writes an empty Remediators element,
        // with each level indented by 4.
        if ( _remediators != null ) {
            XmlUtil.addStartTag( b, 2, EL_REMEDIATORS, true );
            for ( int i = 0; i < _remediators.size(); i++ ) {
                GenericObject go = (GenericObject)_remediators.get(i);
                XmlObjectFactory.toXml(b, 4, go );
            }
            XmlUtil.addEndTag( b, 2, EL_REMEDIATORS);
        }
        
        if ( _resourceRefs != null ) {
            ObjectRef.toXmlList( b , 2, EL_RESOURCES, _resourceRefs );
        }
        
        // Written under its own UserFormRuleRef element and read back by the matching branch in
        // parseSubclassElements.
        if (_userFormRuleRef != null) {
            _userFormRuleRef.toXml(b, 2, EL_USER_FORM_RULE_REF);
        }
    }

    @SuppressWarnings({"unchecked"})
    protected void parseSubclassAttributes( Element e ) 
            throws GarrefenException {
        // Reads the same two attribute names that addSubclassAttributes writes.
        _resourceRestriction = XmlUtil.getBooleanAttribute( e, ATT_RESTRICTED );
        _allowDynamic = XmlUtil.getBooleanAttribute( e, ATT_ALLOW_DYNAMIC );
    }
    
    // Parse policy-specific elements
    protected void parseSubclassElements( Element e ) 
            throws GarrefenException {
        // Scans only direct child elements and skips text and comment nodes. Tags are compared
        // case-sensitively. If a tag repeats, the last one wins because each match overwrites its
        // field.
        if ( e != null ) {
            for ( Node node = e.getFirstChild(); node != null; 
                  node = node.getNextSibling() ) {
                if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if ( tag.equals( EL_DESCRIPTION ) )
                        _description = XmlUtil.getContent( child );
                    else if ( tag.equals( EL_POLICY_RULES) )
                        _rules = XmlObjectFactory.createList(child);
                    else if ( tag.equals( EL_WORKFLOW_REF ) )
                        _workflowRef = ObjectRef.parseXmlWrapper(child);
                    else if ( tag.equals(EL_REMEDIATORS) )
                        _remediators = XmlObjectFactory.createList(child);
                    else if ( tag.equals(EL_RESOURCES) )
                        _resourceRefs = ObjectRef.parseXmlList( child );
                    else if (tag.equals(EL_USER_FORM_RULE_REF)) 
                        _userFormRuleRef = ObjectRef.parseXmlWrapper(child); 
                    else
                        parseCommonElement( child );
                }
            }
        }
    }

    public List getResources() { return _resourceRefs; } 

    public void setResources( List resources ) { 
        _resourceRefs = resources;
    }
    
    public boolean isResourceRestriction() {
        return _resourceRestriction;
    }

    public void setResourceRestriction( boolean resourceRestriction ) {
        _resourceRestriction = resourceRestriction;
    }

    public boolean isAllowDynamic() { return _allowDynamic; } 

    public void setAllowDynamic( boolean allowDynamic ) { _allowDynamic = allowDynamic; }

    @Override
    public IDMObjectClass getPrimaryObjectClass() {
        // Looks up the schema object class by the fixed name "AuditPolicy".
        return IDMSchema.getObjectClass("AuditPolicy");
    }
    
}
