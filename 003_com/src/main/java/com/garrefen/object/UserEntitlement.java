/*
 * Holds one user's entitlement record for an access review: a reference to the user, a status
 * string that starts at PENDING, review and access-scan identifiers, a cached user view, rule
 * output, attestation entries and an attestor hint. The protected hooks addSubclassAttributes and
 * addSubclassElements write these fields to XML, and parseSubclassAttributes and
 * parseSubclassElements read them back. The names in the fields near the end are used on both
 * sides, so they must stay the same. getAttributeValues maps query attribute names onto the
 * fields, and listQueryableAttributes and listSummaryAttributes advertise a subset of them.
 * Visitors reach this type through visit.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UserEntitlement extends PersistentObject {
    
    public static final String code_id = 
        "$Id: UserEntitlement.java,v 1.28 2008/11/05 21:58:49 devuser Exp $";
    
    // ------------------- Trace ------------------------
    
    private static final String CLASS = "com.garrefen.object.UserEntitlement";
    
    /**
     * Used only by getAttributeValues, to log its entry with the requested name and its exit with
     * the result.
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    // ------------------- Status Constants ------------------------
    
    public static final String PENDING = "PENDING";
    public static final String REMEDIATING = "REMEDIATING";
    public static final String APPROVED = "APPROVED";
    public static final String REJECTED = "REJECTED";
    public static final String CANCELLED = "CANCELLED";
    
    // ------------------- Instance Variables ------------------------
    
    private ObjectRef _userRef;
    
    // ----------------- Constructors ---------------------------
    
    public UserEntitlement() {
        // Registers the instance under the UserEntitlement object class, while
        // getPrimaryObjectClass reports the Entitlement class instead.
        super( IDMSchema.getObjectClass( "UserEntitlement" ) );
    }
    
    /**
     * A null user leaves the user reference unset rather than failing.
     */
    public UserEntitlement( WSUser user ) {
        this();
        if ( user != null ) {
            _userRef = new ObjectRef( user );
        }
    }
    
    /**
     * Runs the no-argument setup first so the object class is in place before parseXml fills the
     * fields from the element.
     */
    public UserEntitlement( Element e )
        throws GarrefenException
    {
        this();
        parseXml( e );
    }
    
    // ------------------ Interface Methods ----------------------
    
    public IDMObjectClass getPrimaryObjectClass() {
        return( IDMSchema.getObjectClass( "Entitlement" ) );
    }
    
    public Type getType() { 
        return( Type.USER_ENTITLEMENT ); 
    }
    
    // ----------------- Property Accessors ---------------------
    
    public ObjectRef getUser() { 
        return( _userRef ); 
    }
    
    /**
     * Null is ignored, so once a user is set this setter cannot clear it; each call builds a fresh
     * ObjectRef from the given user.
     */
    public void setUser( WSUser user ) {
        if ( user != null ) {
            _userRef = new ObjectRef( user );
        }
    }
    
    /**
     * Every new entitlement starts as PENDING. The status is a free string: setStatus accepts any
     * value, including REMEDIATING, which none of the transition methods here sets.
     */
    private String _status = PENDING;

    public String getStatus() { 
        return( _status ); 
    }
    
    public void setStatus( String status ) { 
        _status = status; 
    }
    
    /**
     * approve, reject and cancel overwrite the status whatever it was before, so no order of
     * transitions is enforced; for example, a rejected entitlement can later be approved.
     */
    public void approve() { 
        _status = APPROVED; 
    }
    
    public void reject() { 
        _status = REJECTED; 
    }
    
    public void cancel() { 
        _status = CANCELLED; 
    }
    
    private ObjectRef _attestationWorkflow = null;
    
    public void setAttestationWorkflow( TaskInstance task ) {
        if ( task != null ) { 
            _attestationWorkflow = new ObjectRef( task );
        }
    }
    
    /**
     * Unlike setAttestationWorkflow, which ignores null, this stores its argument as given and so
     * can clear the reference.
     */
    public void setAttestationWorkflowRef( ObjectRef objectRef ) {
        _attestationWorkflow = objectRef;
    }
    
    public ObjectRef getAttestationWorkflow() {
        return( _attestationWorkflow );
    }
    
    private String _parDefinitionId;                                    // The PAR Definition ID
    private String _parInstanceId;                                      // The PAR Instance ID
    private String _reviewName;                                         // The Review Name
    private Date   _parStartDate;                                       // The date the PAR instance started
    private String _accessScanDefinitionId;                             // The Definition ID for reference
    private String _accessScanInstanceId;                               // The Instance ID in the Access Scan
    
    public String getParDefinition() { 
        return( _parDefinitionId ); 
    }
    
    public void setParDefinition( String id ) {
        _parDefinitionId = id;
    }
    
    public String getParInstance() {
        return( _parInstanceId ); 
    }
    
    public void setParInstance( String id ) { 
        _parInstanceId = id;
    }
    
    public String getReviewName() { 
        return( _reviewName ); 
    }
    
    public void setReviewName( String name ) { 
        _reviewName = name; 
    }
    
    public Date getParStartDate() {
        return( _parStartDate );
    }
    
    public void setParStartDate( Date startDate ) {
        _parStartDate = startDate;
    }
    
    public String getAccessScanDefinition() { 
        return( _accessScanDefinitionId ); 
    }
    
    public void setAccessScanDefinition( String id ) { 
        _accessScanDefinitionId = id; 
    }
    
    public String getAccessScanInstance() { 
        return( _accessScanInstanceId ); 
    }
    
    public void setAccessScanInstance( String id ) { 
        _accessScanInstanceId = id;
    }
    
    /**
     * The setter keeps the caller's map itself, so later changes the caller makes to that map show
     * up here and in the serialized form.
     */
    private Map _userView;
    
    public Map getUserView() { 
        return( _userView ); 
    }
    
    public void setUserView( Map userView ) { 
        _userView = userView; 
    }
    
    private Map _ruleOutput;
    
    public Map getRuleOutput() {
        return( _ruleOutput );
    }
    
    /**
     * Returns null both when no rule output map was set and when the key is absent from it.
     */
    public Object getRuleOutput( String key ) {
        if ( _ruleOutput != null ) { 
            return( _ruleOutput.get( key ) ); 
        }
        return( null );
    }
    
    public void setRuleOutput( Map results ) {
        _ruleOutput = results;
    }
    
    /**
     * Stays null until a list is set or an entry is added; getAttestorNames and
     * addSubclassElements both treat null as "no entries".
     */
    private List _attestationEntries = null;                            // A List of AttestationEntry objects
    private String _attestorHint;                                       // The attestor hint
    
    public List getAttestationEntries() {
        return( _attestationEntries );
    }
    
    public void setAttestationEntries( List entries ) {
        _attestationEntries = entries;
    }
    
    /**
     * Creates an ArrayList on first use, then appends the entry; null entries are not rejected
     * here.
     */
    public void addAttestationEntry( AttestationEntry entry ) {
        if ( _attestationEntries == null ) {
            _attestationEntries = new ArrayList();
        }
        _attestationEntries.add( entry );
    }
    
    /**
     * Returns null, not an empty list, when there are no entries. Otherwise it returns one
     * attestor per entry in list order, keeping duplicates; for example, two entries whose
     * attestors are A and A yield [A, A]. The cast requires every element to be an
     * AttestationEntry.
     */
    public List getAttestorNames() {
        if ( _attestationEntries == null ) {
            return( null );
        }
        List names = new ArrayList();
        for ( int i=0; i<_attestationEntries.size(); i++ ) {
            AttestationEntry ae = (AttestationEntry)_attestationEntries.get( i );
            names.add( ae.getAttestor() );
        }
        return( names );
    }
    
    public String getAttestorHint() { 
        return( _attestorHint ); 
    }
    
    public void setAttestorHint( String hint ) { 
        _attestorHint = hint; 
    }
    
    // ------------------ General XML Methods ---------------------
    
    public void visit( Visitor v )
        throws GarrefenException
    {
        // Double dispatch: the visitor's visitUserEntitlement method handles this type.
        v.visitUserEntitlement( this );
    }
    
    private void resolveObjectRefs( GenericObject attrs ) {
        if ( attrs != null ) { 
            Iterator it = attrs.entrySet().iterator(); 
            while ( it.hasNext() ) { 
                Map.Entry entry = (Map.Entry)it.next(); 
                
                Object value = entry.getValue(); 
                if ( value instanceof ObjectRef ) { 
                    try { 
                        // REVIEW: Should we be looking at caching here? 
                        resolve( (ObjectRef)value ); 
                        entry.setValue( value ); 
                    } catch ( GarrefenException ex ) { 
                        // ignore
                    }
                }
            }
        }
    }
    
    /**
     * Extends the superclass list with the nine entitlement attributes that
     * listQueryableSummaryAttributes appends.
     */
    public List listQueryableAttributes() {
        List qattrs = super.listQueryableAttributes();
        listQueryableSummaryAttributes( qattrs );
        return( qattrs );
    }
    
    public List listSummaryAttributes() {
        List sattrs = super.listSummaryAttributes();
        listQueryableSummaryAttributes( sattrs );
        return( sattrs );
    }
    
    /**
     * Appends nine attributes. PAR_INSTANCE_NAME, ATTESTOR_HINT, USER_VIEW, RULE_OUTPUT, the
     * workflow and the target attributes are answered by getAttributeValues but are not listed
     * here. A null list is left untouched.
     */
    private void listQueryableSummaryAttributes( List attrs ) {
        if ( attrs != null ) {   
            attrs.add( Attribute.USERID );
            attrs.add( Attribute.USER_NAME );
            attrs.add( Attribute.ENTITLEMENT_STATUS );
            attrs.add( Attribute.PAR_DEFINITION_ID );
            attrs.add( Attribute.PAR_INSTANCE_ID );
            attrs.add( Attribute.PAR_START_DATE );
            attrs.add( Attribute.SCAN_DEFINITION_ID );
            attrs.add( Attribute.SCAN_INSTANCE_ID );
            attrs.add( Attribute.ATTESTOR );
        }
    }
    
    /**
     * Resolves the name to an Attribute and builds a WSAttribute from the matching field; names
     * not handled here fall through to the superclass, and a null name returns null. Several
     * branches return null instead of an attribute when the backing value is missing, so callers
     * must handle null.
     */
    protected WSAttribute getAttributeValues( String attrName ) {
        final String METHOD = "getAttributeValues(String)"; 
        
        TRACE.entryMsg2( METHOD, "attrName={0}", attrName );

        WSAttribute wsa = null;

        // REVIEW: Should we use a Visitor instead of an if/else statement?
        if ( attrName != null ) {
            // The resolved attribute is compared with each constant in turn, and the first match
            // decides the branch.
            Attribute attr = Attribute.findAttribute( attrName );
            
            if ( Attribute.USERID.equals( attr ) ) {
                ObjectRef userRef = getUser();
                if ( userRef != null ) {
                    wsa = new WSAttribute( Attribute.USERID, userRef.getId() );
                }
            } else if ( Attribute.USER_NAME.equals( attr ) ) {
                ObjectRef userRef = getUser();
                if ( userRef != null ) {
                    wsa = new WSAttribute( Attribute.USER_NAME, userRef.getName() );
                }
            } else if ( Attribute.PAR_DEFINITION_ID.equals( attr ) ) {
                wsa = new WSAttribute( Attribute.PAR_DEFINITION_ID, getParDefinition() );
            } else if ( Attribute.PAR_INSTANCE_ID.equals( attr ) ) {
                wsa = new WSAttribute( Attribute.PAR_INSTANCE_ID, getParInstance() );
            } else if ( Attribute.PAR_INSTANCE_NAME.equals( attr ) ) {
                wsa = new WSAttribute( Attribute.PAR_INSTANCE_NAME, getReviewName() );
            } else if ( Attribute.PAR_START_DATE.equals( attr ) ) {
                Date parStartDate = getParStartDate();
                if ( parStartDate != null ) {
                    wsa = new WSAttribute( Attribute.PAR_START_DATE, parStartDate );
                }
            } else if ( Attribute.SCAN_DEFINITION_ID.equals( attr ) ) {
                wsa = new WSAttribute( Attribute.SCAN_DEFINITION_ID, getAccessScanDefinition() );
            } else if ( Attribute.SCAN_INSTANCE_ID.equals( attr ) ) {
                wsa = new WSAttribute( Attribute.SCAN_INSTANCE_ID, getAccessScanInstance() );
            } else if ( Attribute.ATTESTOR.equals( attr ) ) {
                // This branch passes the attribute's name string rather than the constant. Its
                // value is the attestor list, which is null when there are no entries.
                wsa = new WSAttribute( Attribute.ATTESTOR.getName(), getAttestorNames() );
            } else if ( Attribute.ENTITLEMENT_STATUS.equals( attr ) ) {
                String status = getStatus();
                // A zero-length status yields no attribute: a status of "" returns null, while
                // "APPROVED" returns an attribute holding APPROVED.
                if ( Util.length( status ) > 0 ) {
                    wsa = new WSAttribute( Attribute.ENTITLEMENT_STATUS, status );
                }
            } else if ( Attribute.ATTESTOR_HINT.equals( attr ) ) {
                String hint = getAttestorHint();
                if ( Util.length( hint ) > 0 ) {
                    wsa = new WSAttribute( Attribute.ATTESTOR_HINT, hint );
                }
            } else if ( Attribute.USER_VIEW.equals( attr ) ) {                
                Map xresults = getUserView();
                if ( xresults != null ) {
                    wsa = new WSAttribute( Attribute.USER_VIEW, xresults );
                }
            } else if ( Attribute.RULE_OUTPUT.equals( attr ) ) {
                Map xresults = getRuleOutput();
                if ( xresults != null ) {
                    wsa = new WSAttribute( Attribute.RULE_OUTPUT, xresults );
                }
            } else if ( Attribute.ATTESTATION_WORKFLOW_INSTANCE.equals( attr ) ) {
                ObjectRef attestationWorkflow = getAttestationWorkflow();
                // Both the reference and its id must be present; a reference without an id yields
                // no attribute.
                if ( attestationWorkflow != null && attestationWorkflow.getId() != null ) {
                    wsa = new WSAttribute( Attribute.ATTESTATION_WORKFLOW_INSTANCE, 
                                           attestationWorkflow.getId() );
                }
            }
            else if ( Attribute.TARGET_ID.equals( attr ) ) {
                // The target of a user entitlement is its user, so target id and name come from
                // the same reference as USERID and USER_NAME, and the target object class is the
                // constant User.
                ObjectRef targetRef = getUser();
                if ( targetRef != null && targetRef.getId() != null ) {
                    wsa = new WSAttribute( Attribute.TARGET_ID, 
                                           targetRef.getId() );
                }
            } else if ( Attribute.TARGET_NAME.equals( attr ) ) {
                ObjectRef targetRef = getUser();
                if ( targetRef != null && targetRef.getName() != null ) {
                    wsa = new WSAttribute( Attribute.TARGET_NAME, 
                                           targetRef.getName() );
                }
            } else if ( Attribute.TARGET_OBJECT_CLASS.equals( attr ) ) {
                wsa = new WSAttribute( Attribute.TARGET_OBJECT_CLASS, "User" );
            } else {
                // Any attribute not handled above, including common ones, is delegated to the
                // superclass.
                wsa = super.getAttributeValues( attrName );
            }
        }
        
        TRACE.exit2( METHOD, wsa );
        return( wsa );
    }
        
    /**
     * The XML element and attribute names shared by the write and parse methods below. Renaming
     * one changes what is written, and data stored under the old name would no longer be read back
     * into that field.
     */
    private String EL_USER_REF = "UserRef";
    private String EL_ATTESTATION_WORKFLOW_REF = "AttestWorkflowRef";
    private String EL_USER_VIEW = "UserView";                           // The cached view
    private String EL_RULE_OUTPUT = "RuleOutput";                       // The ruleOutput
    private String EL_ATTESTOR_HINT = "AttestorHint";                   // The attestation hint
    private String EL_ATTESTATION_ENTRIES = "AttestationEntries";       // The attestation entries
    private String ATT_PAR_DEFINITION_ID = "parDefinitionId";           // The ID of the parDefinition
    private String ATT_PAR_INSTANCE_ID = "parInstanceId";               // The ID of the par instance
    private String ATT_PAR_INSTANCE_NAME = "parInstanceName";           // The Name of the Instance 
    private String ATT_PAR_START_DATE = "parStartDate";                 // The par start date
    private String ATT_SCAN_DEFINITION_ID = "scanDefinitionId";         // The ID of the access scan definition
    private String ATT_SCAN_INSTANCE_ID = "scanInstanceId";             // The ID of the access scan instance
    private String ATT_ENTITLEMENT_STATUS = "entitlementStatus";        // The status of the entitlement
    
    /**
     * Each attribute is written only when its field is non-null. The start date goes through
     * Attribute.addAttribute as a string from Util.dateToString with the DateToMillis format key,
     * and parsing reads parStartDate back with XmlUtil.getDateAttribute.
     */
    protected void addSubclassAttributes( StringBuffer b ) {
        if ( _parDefinitionId != null ) {
            XmlUtil.addAttribute( b, ATT_PAR_DEFINITION_ID, _parDefinitionId );
        }
        if ( _parInstanceId != null ) { 
            XmlUtil.addAttribute( b, ATT_PAR_INSTANCE_ID, _parInstanceId );
        }
        if ( _reviewName != null ) {
            XmlUtil.addAttribute( b, ATT_PAR_INSTANCE_NAME, _reviewName );
        }
        if ( _parStartDate != null ) {
            Attribute.addAttribute( b, Attribute.PAR_START_DATE, Util.dateToString( _parStartDate, "DateToMillis" ) );
        }
        if ( _accessScanDefinitionId != null ) {
            XmlUtil.addAttribute( b, ATT_SCAN_DEFINITION_ID, _accessScanDefinitionId );
        }
        if ( _accessScanInstanceId != null ) {
            XmlUtil.addAttribute( b, ATT_SCAN_INSTANCE_ID, _accessScanInstanceId );
        }
        // Because status defaults to PENDING, a newly built entitlement always writes this
        // attribute unless setStatus was given null.
        if ( _status != null ) {
            XmlUtil.addAttribute( b, ATT_ENTITLEMENT_STATUS, _status );
        }
    }
    
    /**
     * Writes child elements at indent 2, with map and list contents nested at indent 4. Each part
     * is skipped when its field is null, so the output holds only the elements that were set.
     */
    protected void addSubclassElements( StringBuffer b ) {
        if ( _userRef != null ) {
            _userRef.toXml( b, 2, EL_USER_REF );
        }
        if ( _attestationWorkflow != null ) {
            _attestationWorkflow.toXml( b, 2, EL_ATTESTATION_WORKFLOW_REF );
        }
        if ( _userView != null ) {
            XmlUtil.addStartTag( b, 2, EL_USER_VIEW, true );
            XmlObjectFactory.toXml( b, 4, _userView );
            XmlUtil.addEndTag( b, 2, EL_USER_VIEW );
        }
        if ( _ruleOutput != null ) {
            XmlUtil.addStartTag( b, 2, EL_RULE_OUTPUT, true );
            XmlObjectFactory.toXml( b, 4, _ruleOutput );
            XmlUtil.addEndTag( b, 2, EL_RULE_OUTPUT );
        }
        if ( _attestationEntries != null ) {
            XmlUtil.addStartTag( b, 2, EL_ATTESTATION_ENTRIES, true );
            XmlObjectFactory.toXml( b, 4, _attestationEntries );
            XmlUtil.addEndTag( b, 2, EL_ATTESTATION_ENTRIES );
        }
        if ( _attestorHint != null ) {
            XmlUtil.addElement( b, 2, EL_ATTESTOR_HINT, _attestorHint );
        }
    }
    
    /**
     * Every field is assigned from the element whether or not the attribute is there. Parsing
     * therefore replaces any earlier values, including the PENDING default of status.
     */
    protected void parseSubclassAttributes( Element e )
        throws GarrefenException
    {
        _parDefinitionId = XmlUtil.getAttribute( e, ATT_PAR_DEFINITION_ID );
        _reviewName = XmlUtil.getAttribute( e, ATT_PAR_INSTANCE_NAME );
        _parInstanceId = XmlUtil.getAttribute( e, ATT_PAR_INSTANCE_ID );
        _parStartDate = XmlUtil.getDateAttribute( e, ATT_PAR_START_DATE );
        _accessScanDefinitionId = XmlUtil.getAttribute( e, ATT_SCAN_DEFINITION_ID );
        _accessScanInstanceId = XmlUtil.getAttribute( e, ATT_SCAN_INSTANCE_ID );
        _status = XmlUtil.getAttribute( e, ATT_ENTITLEMENT_STATUS );
    }
    
    /**
     * Walks only the direct child element nodes and skips text and comment nodes. Known tags fill
     * their fields, and any other tag goes to parseCommonElement, so common elements may appear in
     * any order among these.
     */
    protected void parseSubclassElements( Element e )
        throws GarrefenException
    {
        if ( e != null ) {
            for ( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() ) {
                if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                    Element child = (Element) node;
                    String tag = child.getTagName();
                    if ( tag.equals( EL_USER_REF ) ) {
                        _userRef = ObjectRef.parseXmlWrapper( child );
                    } else if ( tag.equals( EL_ATTESTATION_WORKFLOW_REF ) ) {
                        _attestationWorkflow = ObjectRef.parseXmlWrapper( child );
                    } else if ( tag.equals( EL_USER_VIEW ) ) {
                        // The Map child of the wrapper is built by XmlObjectFactory and cast to
                        // HashMap, so the factory must return a HashMap for it. A wrapper with no
                        // Map child leaves the field unchanged.
                        Element ref = XmlUtil.findElement( child, "Map" );
                        if ( ref != null ) {
                            _userView = (HashMap)XmlObjectFactory.create( ref );
                        }
                    } else if ( tag.equals( EL_RULE_OUTPUT ) ) {
                        Element ref = XmlUtil.findElement( child, "Map" );
                        if ( ref != null ) {
                            _ruleOutput = (HashMap)XmlObjectFactory.create( ref );
                        }
                    } else if ( tag.equals( EL_ATTESTATION_ENTRIES ) ) {
                        // Likewise, the List child becomes the attestation entries; its items must
                        // be AttestationEntry objects for getAttestorNames to work.
                        Element ref = XmlUtil.findElement( child, "List" );
                        if ( ref != null ) {
                            _attestationEntries = (List)XmlObjectFactory.create( ref );
                        }
                    } else if ( tag.equals( EL_ATTESTOR_HINT ) ) {
                        _attestorHint = XmlUtil.getContent( child );
                    } else {
                        parseCommonElement( child );
                    }
                }
            }
        }
    }
}
