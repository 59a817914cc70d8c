package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The AdminGroup class is a class that represents a role or group
 * of administrators within the system.
 * <p>
 * Oddly enough, AdminGroups are related to other AdminGroups in the
 * manner described by the superclass (<code>Principal</code>).
 * 
 * @see Principal
 *
  */
public class AdminGroup extends Principal
{
    public final static String code_id = "$Id: AdminGroup.java,v 1.18 2008/11/05 21:58:49 devuser Exp $";

    private static final Trace TRACE = TraceManager.getTrace(AdminGroup.class.getName());

    private static final long serialVersionUID = 7013408624795607978L;

    /**
     * Identifying string for this object type.
     */
    public final static String ADMIN_GROUP = "Admin";

    /**
     * Identifying string for this object type.
     */
    public final static String ENDUSER_GROUP = "EndUser";

    private String _description;

    /**
     * List of <code>ObjectRefs</code> of the <code>AdminGroup</code> that are allowed to assign the
     * admin role represented by this AdminGroup.
     */
    private List _assignerRefs;
    
    //--------------------------------------------------------------------------
    //
    // Attribute names
    //
    //--------------------------------------------------------------------------

    private static final String ATT_DESCRIPTION = "description";

    //--------------------------------------------------------------------------
    //
    // XML tags
    //
    //--------------------------------------------------------------------------

    private static final String EL_ASSIGNERS = "Assigners";

    // ----------------------------------------------------------
    //
    // Constructors
    //
    // ----------------------------------------------------------

    public AdminGroup()
    {
        // No object class is passed up; getPrimaryObjectClass looks it up by name when asked.
        super((com.sun.idm.object.IDMObjectClass) null);
    }

    public AdminGroup( Element e )
        throws GarrefenException
    {
        super((com.sun.idm.object.IDMObjectClass) null);
        parseXml( e );
    }

    public AdminGroup(String name)
    {
        super((com.sun.idm.object.IDMObjectClass) null);
        setName(name);
    }

    // ----------------------------------------------------------
    //
    // PersistentObject Implementation
    //
    // ----------------------------------------------------------

    public com.sun.idm.object.IDMObjectClass getPrimaryObjectClass() {
        return com.sun.idm.util.IDMSchema.
                                   getObjectClass("AdminGroup");
    }

    public Type getType()
    {
        return Type.ADMIN_GROUP;
    }

    public List listQueryableAttributes()
    {
        // Removes the referral attributes from the list returned by the superclass, so they are
        // not offered for queries.
        List qattrs = super.listQueryableAttributes();

        // remove referral attrs
        qattrs.remove(Attribute.ADMIN_ROLES);
        qattrs.remove(Attribute.CONTROLLED_OBJECT_GROUPS);

        return qattrs;
    }

    /**
     * Return the references of this object, including the assigner references.
     */
    public java.util.ArrayList getReferences()
    {
        // Assigner references are appended after the superclass references. getAuthReferences
        // gives the list without them.
        ArrayList refs = getAuthReferences();
        if (_assignerRefs != null) {
            refs.addAll(_assignerRefs);
        }
        return refs;
    }
    
    /**
     * Return the references of this object as defined by the superclass.
     */
    public java.util.ArrayList getAuthReferences()
    {
        return super.getReferences();
    }

    /**
     * True for any list that is not null, even an empty one.
     */
    public boolean containsAdminGroupRefs() {
        return (getAdminGroupRefs() != null);
    }
    public boolean containsNonHiddenAdminGroupRefs() 
    {
        boolean containsrefs = false;
        // Every reference is resolved. A GarrefenException from any of them ends the scan, and the
        // result is false unless a visible group was already found.
        try {
            ArrayList agrefs = getAdminGroupRefs();
            if (agrefs != null) {
                for (int i = 0; i < agrefs.size(); i++) {
                    AdminGroup ag = (AdminGroup)resolve((ObjectRef)agrefs.get(i));
                    if (!(ag.isHidden()))
                    {
                        containsrefs = true;
                        break;
                    }
                }
            }
        }
        catch (GarrefenException e) {}
        
        return containsrefs;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public List getAssignerRefs()
    {
        return _assignerRefs;
    }

    public void setAssignerRefs(List assignerRefs)
    {
        _assignerRefs = assignerRefs;
    }

    // ----------------------------------------------------------
    //
    // Public API
    //
    // ----------------------------------------------------------

    public void visit(Visitor v) throws GarrefenException
    {
        v.visitAdminGroup(this);
    }

    /**
     * Returns true if this AdminGroup is a member 
     * of the input AdminGroup (ag).
     */
    public boolean adminGroupMember(AdminGroup ag)
                    throws GarrefenException
    {
        boolean member = false;
        // Walks the refs in two passes: first a direct check that needs no resolving, then a
        // recursive check through each member group. Membership is therefore transitive.
        List list = _adminGroupRefs;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ObjectRef ref = (ObjectRef)(list.get(i));
                if (ref.isReferencing(ag)) {
                    member = true;
                    break;
                }
            }
            if (!member) {
                for (int i = 0; i < size; i++) {
                    ObjectRef ref = (ObjectRef)(list.get(i));
                    AdminGroup memberag =
                        (AdminGroup)resolve(ref);
                    // References that resolve to nothing are skipped. Resolution exceptions
                    // propagate to the caller.
                    if (memberag != null) {
                        if (memberag.adminGroupMember(ag)) {
                            member = true;
                            break;
                        }
                    }
                }
            }
        }
        return member;
    }

    // ----------------------------------------------------------
    //
    // XML
    //
    // ----------------------------------------------------------

    protected void addSubclassAttributes( StringBuffer b )
    {
        XmlUtil.addAttribute( b, ATT_DESCRIPTION, _description );
    }

    protected void addSubclassElements( StringBuffer b )
    {
        // Assigners are written before the common principal elements; a null list writes no
        // Assigners element.
        if ( _assignerRefs != null )
        {
            ObjectRef.toXmlList( b, 2, EL_ASSIGNERS, _assignerRefs );
        }
        addCommonPrincipalElements( b );
    }

    protected void parseSubclassAttributes( Element e ) throws GarrefenException
    {
        _description = XmlUtil.getAttribute( e, ATT_DESCRIPTION );
    }

    protected void parseSubclassElements( Element e ) throws GarrefenException
    {
        if ( e != null )
        {
            // Look for child elements
            for( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() )
            {
                // Only care about element nodes
                if( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    // Only the Assigners child is handled here; any other child element passes the
                    // whole parent element to parseCommonPrincipalElements.
                    if( tag.equals( EL_ASSIGNERS ) )
                    {
                        setAssignerRefs( ObjectRef.parseXmlList( child ) );
                    } else {
                        parseCommonPrincipalElements(e);
                    }
                }
            }
        }
    }

}
