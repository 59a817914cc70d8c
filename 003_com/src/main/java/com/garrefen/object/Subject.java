package com.garrefen.object;

import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.WSCredentialsTimeoutException;
import com.garrefen.util.WSLoginException;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a subject to the system as validated by the <code>WSSession</code> class..
 */
public class Subject extends AbstractXmlObject {

    public static final String code_id = "$Id: Subject.java,v 1.11 2008/11/05 21:58:49 devuser Exp $";
    
    // For the login logging capability this contains the applciation that
    // was used to login to
    public static final String CLIENT_IP = "Client IP";
    public static final String SESSION_ID = "Session ID";
    public static final String APPLICATION = "loginApplication";
    public static final String XML_ELEMENT = "Subject";
    
    private String _name = null;

    // Principal refs are kept either as an array or, while being added to,
    // as a set; only one of the two is set at a time.
    private ObjectRef[] _principalRefsArray = null;
    private Set _principalRefsSet = null;
    private ObjectRef[] _adminRoleRefs = null;

    /**
     * Only addPrincipalRef, addAdminRoleRef and removePrincipalRefs honour this flag; the plain
     * setters do not.
     */
    private boolean _readOnly = false;

    // The timeout for this subject.  When 0, the subject never times out.
    private long _subjectTimeout = 0L;
    
    // Last access time for this subject.  used to calculate expiration.
    private long _lastAccessTime = 0L;
    
    private Map _options = null;
    
    // LoginModule Group associated with this subject.
    private ObjectRef _lmgRef = null;
    
    // The principles is an aggregate list containing all of the 
    // <object>Principal classes included in the current subject.
    protected List _subjectPrincipals = null;

   private static final String EL_OPTIONS = "Options";
    private static final String EL_PRINCIPALS = "Principals";
    private static final String EL_ADMIN_ROLES = "AdminRoles";
    
    public Subject() throws GarrefenException {
    }

    public Subject(String xml) throws GarrefenException {
        // A null string leaves an empty subject. A non-null one must yield a document or the
        // constructor throws.
        if (xml != null) {
            Element element = null;
            XmlUtil xu = XmlUtil.getDefault();
            Document d = xu.parseString(xml);
            if (d != null) {
                element = d.getDocumentElement();
                parseXml(element);
            }
            else {
                String msg = "Subject constructor:  XML Parser didn't return a document.";
                throw new GarrefenException(msg);
            }
        }
    }

    public Subject(Element e) throws GarrefenException {
        parseXml(e);
    }

    public String getElementName() {
        return XML_ELEMENT;
    }

    /**
     * Return true iff this subject represents an administrator.
     */
    public boolean isAdministrator() {
        boolean isAdmin = false;
        
        ObjectRef[] principalRefs = getPrincipalRefs();
        if (principalRefs != null) {
            for (int i = 0; i < principalRefs.length; i++) {
                if (principalRefs[i].getType() == Type.ADMIN_GROUP) {
                    isAdmin = true;
                    break;
                }
            }
        }
        
        // Any admin roles also make this subject an administrator.
        if (!isAdmin) {
            // Any non-null admin role array counts, even an empty one set through
            // setAdminRoleRefs.
            if (_adminRoleRefs != null)
                isAdmin = true;
        }
        
        return isAdmin;
    }

    public List getSubjectPrincipals() {
        return _subjectPrincipals;
    }

    public void setSubjectPrincipals(List subjectPrincipals) {
        _subjectPrincipals = subjectPrincipals;
    }

    /**
     * Get the admin role ObjectRefs associated with the Subject.
     */
    public ObjectRef[] getAdminRoleRefs() {
        return _adminRoleRefs;
    }

    /**
     * Add an admin role ObjectRef to the Subject.
     */
    public void addAdminRoleRef(ObjectRef arref) throws WSLoginException {
        if (!isReadOnly()) {
            ArrayList al = new ArrayList();
            if (_adminRoleRefs != null) {
                al.addAll(Arrays.asList(_adminRoleRefs));
            }
            // this prevents duplicates - and a copy of the ref is stored
            // rather than the caller's instance.
            if (!al.contains(arref)) {
                al.add(new ObjectRef(arref.getType(), arref.getId(), 
                                     arref.getName()));
                // The array is rebuilt for each new role, so an array returned earlier by
                // getAdminRoleRefs keeps its old contents.
                _adminRoleRefs =
                    (ObjectRef[])al.toArray(new ObjectRef[al.size()]);
            }
        }
        else {
            throw new WSLoginException("Subject is Read Only. No updates allowed.");
        }        
    }

    /**
     * Set the admin role ObjectRefs associated with the Subject.
     */
    public void setAdminRoleRefs(ObjectRef [] adminRoleRefs) {
         _adminRoleRefs = adminRoleRefs;
    }    

    /**
     * Get the principal ObjectRefs associated with the Subject.
     */
    public synchronized ObjectRef[] getPrincipalRefs() {
        // Principal refs live in exactly one of two forms. Reading turns a pending set into the
        // array and drops the set, so the next addPrincipalRef copies the array back into a fresh
        // set.
        if ((_principalRefsArray == null) && (_principalRefsSet != null)) {
            _principalRefsArray = (ObjectRef[])_principalRefsSet.toArray(new ObjectRef[_principalRefsSet.size()]);
            _principalRefsSet = null;
        }
        return _principalRefsArray;
    }

    //------------------------------------------------------------
    // getPrincipalRefs(Type type)
    // Gets a list of Principal Refs that are of the 
    // requested type.
    //
    // type... defines the type of the
    // principal ObjectRef that should be returned.
    //
    //  returns a list of Principal ObjectRefs.
    //  ObjectRefs for each principal of the type
    //  requested.
    //
    //  If no principals of that type are found or the type
    //  is null, null is returned.
    //-----------------------------------------------------------
    public ObjectRef[] getPrincipalRefs( Type type ) { 
        ObjectRef[] typePrincipalRefs = null;
        ArrayList plist = null;
        int i;
        
        ObjectRef[] principalRefs = getPrincipalRefs();
        if (( type != null ) &&
            ( principalRefs != null )) {
            for (i = 0; i < principalRefs.length; i++) {
                if (type == principalRefs[i].getType())
                {
                    if( plist == null ) plist = new ArrayList();
                    plist.add( principalRefs[i] );
                }
            }
            if (( plist != null ) && 
                ( plist.size() > 0 ))
            {
                typePrincipalRefs = new ObjectRef[plist.size()];
                plist.toArray(typePrincipalRefs);
            }
        }
      
        return typePrincipalRefs;
    }
   
    /**
     * Add a principal ObjectRef to this Subject.
     */
    public synchronized void addPrincipalRef(ObjectRef p) throws WSLoginException {
        if (!isReadOnly()) {
            if (_principalRefsSet == null) {
                _principalRefsSet = new LinkedHashSet();
            }
            // Folding the current array in before adding keeps every earlier ref in its first-seen
            // order. Clearing the array keeps only one form set at a time. The LinkedHashSet drops
            // a ref equal to one already held.
            if (_principalRefsArray != null) {
                _principalRefsSet.addAll(Arrays.asList(_principalRefsArray));
                _principalRefsArray = null;
            }
            // A new instance built from type, id and name only is stored, so later changes to the
            // caller's instance do not reach this subject.
            _principalRefsSet.add(new ObjectRef(p.getType(), p.getId(), p.getName()));
        }
        else {
            throw new WSLoginException("Subject is Read Only. No updates allowed.");
        }
    }

    /**
     * Remove all principal refs from this Subject.
     */
    protected void removePrincipalRefs() throws WSLoginException {
        if (isReadOnly())
            throw new WSLoginException("Subject is Read Only. No updates allowed.");

        setPrincipalRefs(null);
    }

    /**
     * Explicitly set the principal refs.
     */
    public synchronized void setPrincipalRefs(ObjectRef[] parray) {
        // No read-only check is made here, and the caller's array is kept without copying. A null
        // array leaves the subject with no principal refs.
        _principalRefsArray = parray;
        _principalRefsSet = null;
    }

    /**
     * @return True if this subject is read-only
     */
    private boolean isReadOnly() {
        return _readOnly;
    }

    /**
     * @param readOnly read-only flag
     */
    protected void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public String toString() {
        return getName();
    }
    
    /**
     * @return The name of this subject
     */
    public String getName() {
        return _name;
    }
    
    /**
     * @param name the name of this subject
     */
    protected void setName(String name) {
        _name = name;
    }

    /**
     * Set a login in progress name for the subject
     */
    public void setLoginInProgressName(String name) {
        // The read-only flag is not checked. For "jdoe" the name becomes "jdoe:LOGIN_IN_PROGRESS",
        // and a null name gives "null:LOGIN_IN_PROGRESS".
        _name = new StringBuilder().append(name).append(":").append(
                "LOGIN_IN_PROGRESS").toString();
    }
    
    /**
     * Return true if both const subjects have the same name.
     */
    public boolean equals(Object anObject) {
        // Equality rests on the name alone, so any two subjects with the same name are equal, and
        // so are two subjects that both have a null name.
        boolean bEquals = (this == anObject);
        if (!bEquals && anObject instanceof Subject) {
            Subject subj = (Subject)anObject;
            String subjName = subj.getName();
            String thisName = getName();
            if (thisName == null) {
                bEquals = (subjName == null);
            } else {
                bEquals = thisName.equals(subjName);
            }
        }
        return bEquals;
    }

    /**
     * Sets an optional attribute for this subject.
     * 
     * @param name  The name of the attribute to set.
     * @param value The value of the attribute to set.
     */
    public void setOption(String name, Object value) {
        // A null name or value is ignored, so this never removes an option; setOptions or clear
        // replace the whole map instead.
        if (name != null && value != null) {
            if (_options == null) {
                _options = new HashMap();
            }
            _options.put(name, value);
        }
    }
    
    /**
     * Returns the value of the specified optional attribute.
     * 
     * @param name  The attribute name.
     * @return  The attribute value.
     */
    public Object getOption(String name) {
        Object val = null;
        if (_options != null) {
            val = _options.get(name);
        }
        return val;
    }

    /**
     * Sets the map of optional attributes.
     * 
     * @param options   The map of optional attributes.
     */
    public void setOptions(Map options) {
        _options = options;
    }

    /**
     * Returns the map of optional attributes.
     * 
     * @return  The map of optional attributes.
     */
    public Map getOptions() {
        return _options;
    }
    
    /**
     * Gets the WSUser for this subject.
     */
    public WSUser getUser(ObjectCache cache) throws GarrefenException {
        WSUser user = null;

        ObjectRef[] principalRefs = getPrincipalRefs();
        if (principalRefs != null) {
            for (int i = 0; i < principalRefs.length; i++) {
                ObjectRef ref = principalRefs[i];
                if (ref.getType() == Type.USER) {
                    // Only the first USER ref is used. Its resolved object wins; otherwise the
                    // cache is asked by id or name. With neither, the result is null.
                    user = (WSUser)(ref.getObject());
                    if ((user == null) && (cache != null)) {
                        user = (WSUser)cache.getObject(Type.USER, ref.getIdOrName());
                    }
                    return user;
                }
            }
        }
        return user;
    }
    
    /**
     * Return the subject timeout for this subject in msec.  If it is zero
     * the subject does not time out.  If non zero the subject only remains
     * valid for that duration after its last access time.
     */
    public long getSubjectTimeout() {
        return _subjectTimeout;
    }

    /**
     * Set the subject timeout for the object.
     */
    public void setSubjectTimeout(long subjectTimeout) {
        _subjectTimeout = subjectTimeout;
    }

    /**
     * Get the last access time in msec.
     */
    public long getLastAccessTime() {
        return _lastAccessTime;
    }

    /**
     * Set the last access time in msec.
     */
    public void setLastAccessTime(long lastAccessTime) {
        _lastAccessTime = lastAccessTime;
    }

    /**
     * Update the last access time based on current time in msec since 1970.
     */
    public void updateLastAccessTime() {
        _lastAccessTime = System.currentTimeMillis();
    }

    /**
     * Check if subject timed out.  Return true if a timeout is set and the
     * current time in msec is past the last access time plus the timeout.
     */
    public boolean isTimedOut() {
        long curTime = System.currentTimeMillis();
        // Zero disables the check. With last access 1000 and timeout 500, the subject times out
        // only once the current time passes 1500; at exactly 1500 it is still valid.
        if ((getSubjectTimeout() != 0) && 
            (curTime > (getLastAccessTime() + getSubjectTimeout()))) {
            return true;
        }
        else {
            return false;
        }
    }

    
    //------------------------------------------------------------
    // Class: Subject
    // Method: checkSubjectTimeout
    // Purpose: throws a WSCredentialsTimeoutException if the associated
    //          Subject has timed out.
    //------------------------------------------------------------
    public void checkSubjectTimeout()
        throws GarrefenException {
        
        if( isTimedOut() ) {
            throw new WSCredentialsTimeoutException(new Message("AN_LOGIN_TIMEOUT_MSG", null));
        }
        
    }
    
    /*----------------------------------------------------------
     * Clears out the Subject Object to enable reuse.
     * WARNING:  This method should only be used in special
     * circumstances when it is know NO ONE else uses this
     * object.
     *---------------------------------------------------------*/
    public void clear() throws WSLoginException {
        
        // Read-only is lifted first because removePrincipalRefs throws on a read-only subject.
        // Admin role refs, the login module group and the subject principals are not reset here.
        setReadOnly( false );
        removePrincipalRefs();
        setSubjectTimeout(0);
        setLastAccessTime(0);
        setName(null);
        setOptions(null);
    }
    
    /**
     * @return The name of the login application for this subject
     */
    public String getLoginApplication() {
        return (String)getOption(APPLICATION);
    }

    /**
     * @return The LoginModule Group
     */
    public ObjectRef getLoginModGrp() {
        return _lmgRef;
    }

    /**
     * @param ref Set the LoginModuleGroup
     */
    public void setLoginModGrp(ObjectRef ref) {
        _lmgRef = ref;
    }

    /**
     * Populate this subject from its XML element.
     */
    private void parseXml(Element e) throws GarrefenException {
        if (e != null) {
            // DOM getAttribute returns an empty string for a missing attribute, so an element
            // without a name gives an empty name rather than null. The length tests below treat
            // such attributes as absent.
            setName(e.getAttribute("name"));
            boolean b = XmlUtil.getBooleanAttribute(e, "readOnly");
            setReadOnly(b);
            String s = e.getAttribute("subjectTimeout");
            if ((s != null) && (s.length() > 0)) {
                // A non-numeric value raises NumberFormatException straight out of parsing, not a
                // GarrefenException.
                setSubjectTimeout(Long.parseLong(s));
            }
            s = e.getAttribute("loginModGroup");
            if ((s != null) && (s.length() > 0)) {
                // toXml writes only the ref's id under this attribute; it is read back as a ref of
                // type LOGIN_MOD_GRP.
                setLoginModGrp(new ObjectRef(Type.LOGIN_MOD_GRP, s));
            }
            
            s = e.getAttribute("lastAccessTime");
            if ((s != null) && (s.length() > 0)) {
                setLastAccessTime(Long.parseLong(s));
            }
            
            // Children are read in document order. A repeated tag replaces the earlier value, and
            // unknown tags are ignored.
            for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals(EL_ADMIN_ROLES)) {
                        setAdminRoleRefs(ObjectRef.parseXmlArray(child));
                    } else if (tag.equals(EL_PRINCIPALS)) {
                        setPrincipalRefs(ObjectRef.parseXmlArray(child));
                    } else if (tag.equals(EL_OPTIONS)) {
                        // Options wraps one element holding the map's XML, as written by toXml.
                        // Anything that does not create a Map fails the cast with
                        // ClassCastException.
                        Element hashel = XmlUtil.getChildElement(child);
                        if (hashel != null) {
                            Object map = XmlObjectFactory.create(hashel);
                            _options = (Map)map;
                        }
                    }
                }
            }
        }        
    }
    
    /**
     * Serialize this object to XML.
     */
    public String toXml() {
        StringBuffer b = new StringBuffer();
        toXml(b);
        return b.toString();
    }

    /**
     * Serialize this object to XML.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, XML_ELEMENT);
        // _subjectPrincipals is not written, so it does not survive a round trip through XML.
        XmlUtil.addAttribute(b, "name", _name);
        XmlUtil.addAttribute(b, "readOnly", _readOnly);
        XmlUtil.addAttribute(b, "subjectTimeout", Long.toString(_subjectTimeout));
        if (_lmgRef != null) {
            XmlUtil.addAttribute(b, "loginModGroup", _lmgRef.getId());
        }
        XmlUtil.addAttribute(b, "lastAccessTime", Long.toString(_lastAccessTime));
        XmlUtil.closeStartTag(b);
        
        if (_adminRoleRefs != null)
            ObjectRef.toXmlList(b, indent+2, EL_ADMIN_ROLES, _adminRoleRefs);
        
        // Going through getPrincipalRefs includes refs still held in the pending set.
        ObjectRef[] principalRefs = getPrincipalRefs();            
        if (principalRefs != null) {
            ObjectRef.toXmlList(b, indent+2, EL_PRINCIPALS, principalRefs);
        }
        
        if (_options != null) {
            XmlUtil.addStartTag(b, indent+2, EL_OPTIONS, true);
            XmlObjectFactory.toXml(b, indent+4, _options);
            XmlUtil.addEndTag(b, indent+2, EL_OPTIONS);
        }
        
        XmlUtil.addEndTag(b, indent, XML_ELEMENT);
    }
}
