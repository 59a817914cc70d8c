/*
 * Decides whether a named subject may reach a URL, using groups of user and group references and
 * URL access lists read from an XML element. Parsing builds Group and UrlAcl objects from the
 * children of the root element, then postProcess indexes groups by name, splits the lists into
 * exact-URL entries and pattern entries, and resolves each group reference to its Group object.
 * Resolution has to wait until every group is loaded, because a reference may name a group
 * declared later in the XML. A check tries the exact URL first and then the pattern lists in
 * document order; toXml writes groups and lists back out.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

/**
 * A class representing an authentication context made of groups
 * and URL access control lists.
 */
public class AuthContext extends AbstractXmlObject
{

    static public final String code_id = "$Id: AuthContext.java,v 1.4 2009/03/06 20:03:17 devuser Exp $";

    //////////////////////
    //
    // Groups
    //
    //////////////////////

    static public class Member
    {
        static public final String ATT_NAME = "name";
        static public final String EL_GROUP_REF = "GroupRef";
        static public final String EL_USER_REF = "UserRef";
        
        /**
         * Holds a user name when _isGroup is false and a group name when it is true.
         */
        String _name;
        boolean _isGroup;
        /**
         * Filled only by resolveGroupRef, so until the owning context has run postProcess every
         * group reference matches nobody.
         */
        Group _group;

        public Member()
        {
        }

        public boolean isGroup()
        {
            return _isGroup;
        }

        public String getName()
        {
            return _name;
        }
        
        /**
         * If this member is a group reference, resolve its name
         * against the groups of the context.  This is called after
         * all of the member info has been loaded.  An unknown group
         * leaves the _group pointer null.
         */
        private void resolveGroupRef(AuthContext context) {
            
            if (_isGroup) {
                _group = context.getGroup(_name);
            }
        }
        
        /**
         * A user reference is an exact, case-sensitive comparison with the name; a group reference
         * asks the resolved group, which may in turn walk nested groups.
         */
        public boolean isMember(String name) {

            boolean ismember = false;
            if (!_isGroup) {
                ismember = _name.equals(name);
            }
            else if (_group != null) {
                ismember = _group.isMember(name);
            }
            
            return ismember;
        }

        /**
         * Only the GroupRef tag marks a group reference; any other child tag, not just UserRef, is
         * read as a user reference.
         */
        public Member(Element e) throws GarrefenException
        {
            if (e.getTagName().equals(EL_GROUP_REF)) {
                _isGroup = true;
            }
            _name = XmlUtil.getAttribute(e, ATT_NAME);
        }

        /**
         * Writes a self-closing element whose tag comes from _isGroup, so parsing the output again
         * rebuilds the same kind of member.
         */
        public void toXml(StringBuffer b, int indent)
        {
            if (_isGroup) {
                XmlUtil.addOpenStartTag(b, indent, EL_GROUP_REF);
            }
            else {
                XmlUtil.addOpenStartTag(b, indent, EL_USER_REF);
            }
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            b.append("/>\n");
        }
    }

    static public class Group
    {
        static public final String ELEMENT = "AuthGroup";
        
        static public final String ATT_NAME = "name";
        static public final String ATT_ANONYMOUS = "anonymous";
        
        String _name;
        ArrayList _members;
        /**
         * When true, isMember returns true for any name without looking at the members.
         */
        boolean _anonymous;
        // true while the members are scanned, so a group reached again
        // through its own members adds nothing
        boolean _scanning;

        public Group()
        {
        }

        public String getName()
        {
            return _name;
        }

        public ArrayList getMembers()
        {
            return _members;
        }
        
        public boolean isMember(String name) {
            
            boolean ismember = false;
            
            // if anonymous all users are a member
            if (_anonymous) {
                ismember = true;
            }
            else if (_members != null && !_scanning){
                
                // Example: group A holds GroupRef B and B holds GroupRef A; asking A marks A,
                // scans into B, and B's scan of A returns false at once, so the search ends
                // instead of recursing forever. The finally block clears the flag even if a member
                // throws.
                _scanning = true;
                try {
                    int size = _members.size();
                    // Stops at the first member that matches, so the order of members only affects
                    // how much is scanned, not the answer.
                    for (int i=0; i<size && !ismember; i++) {
                        Member mem = (Member)_members.get(i);
                        ismember = mem.isMember(name);
                    }
                }
                finally {
                    _scanning = false;
                }
            }
            
            return ismember;
        }

        /**
         * Resolve the group refs of all members of this group.
         */
        private void resolveGroupRefs(AuthContext context) {
            
            if (_members != null) {
                int size = _members.size();
                for (int i=0; i<size; i++) {
                    Member mem = (Member)_members.get(i);
                    mem.resolveGroupRef(context);
                }
            }
        }
        
        /**
         * Every child element becomes a Member whatever its tag; _members stays null when there
         * are no children.
         */
        public Group(Element e) throws GarrefenException
        {
            _name = XmlUtil.getAttribute(e, ATT_NAME);
            _anonymous = XmlUtil.getBooleanAttribute(e, ATT_ANONYMOUS);
            
            Element child = XmlUtil.getChildElement(e);
            while (child != null) {
                Member m = new Member(child);
                if (_members == null) _members = new ArrayList();
                _members.add(m);
                child = XmlUtil.getNextElement(child);
            }
        }

        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_NAME, _name);
            XmlUtil.addAttribute(b, ATT_ANONYMOUS, _anonymous);
            // A group with no members is written as a self-closing element, which parses back to a
            // null member list.
            if (_members == null) {
                b.append("/>\n");
            }
            else {
                b.append(">\n");
                int indent2 = indent + 2;
                if (_members != null) {
                    int size = _members.size();
                    for (int i=0; i<size; i++) {
                        Member m = (Member)_members.get(i);
                        m.toXml(b, indent2);
                    }
                }
                XmlUtil.addEndTag(b, indent, ELEMENT);
            }
        }
    }

    //////////////////////
    //
    // Access Control List
    //
    //////////////////////

    static public class UrlAcl
    {
        static public final String ELEMENT = "UrlAcl";
        static public final String ATT_URL = "url";
        static public final String ATT_REGEXP = "regexp";
        
        String _url;
        String _regexp;
        /**
         * Compiled from _regexp in parseXml; null when there is no regexp, in which case isMatch
         * falls back to exact comparison with _url.
         */
        Pattern _pattern;
        ArrayList _members;

        public UrlAcl()
        {
        }

        public UrlAcl(Element e) throws GarrefenException
        {
            parseXml(e);
        }
        
        /**
         * Resolve the group refs of all members of this acl.  This
         * is called after all of the member info has been loaded.
         */
        private void resolveGroupRefs(AuthContext context) {
            
            if (_members != null) {
                int size = _members.size();
                for (int i=0; i<size; i++) {
                    Member mem = (Member)_members.get(i);
                    mem.resolveGroupRef(context);
                }
            }
        }

        public String getUrl()
        {
            return _url;
        }

        public String getRegexp()
        {
            return _regexp;
        }

        /**
         * The pattern takes priority over _url when both are set, and matches() needs the whole
         * URL to match: "/admin/.*" accepts "/admin/users" but not "/app/admin/users". A list with
         * neither a url nor a regexp never matches.
         */
        public boolean isMatch(String url)
        {
            boolean match = false;
            if (_pattern == null) {
                if (_url != null) {
                    match = _url.equals(url);
                }
            }
            else {
                match = _pattern.matcher(url).matches();
            }
            return match;
        }
        
        /**
         * True as soon as any member matches the name; a list without members authorizes nobody.
         */
        public boolean isAuthorized(String name) {
            
            boolean authorized = false;

            if (_members != null) {
                int size = _members.size();
                for (int i=0; i<size && !authorized; i++) {
                    Member mem = (Member)_members.get(i);
                    authorized = mem.isMember(name);
                }
            }
            
            return authorized;
        }

        /**
         * Members are read before the regexp is compiled. A bad regexp is rethrown as
         * GarrefenException, so the constructor fails.
         */
        public void parseXml(Element e) throws GarrefenException
        {
            _url = XmlUtil.getAttribute(e, ATT_URL);
            _regexp = XmlUtil.getAttribute(e, ATT_REGEXP);
            
            Element child = XmlUtil.getChildElement(e);
            while (child != null) {
                Member m = new Member(child);
                if (_members == null) _members = new ArrayList();
                _members.add(m);
                child = XmlUtil.getNextElement(child);
            }

            // The regexp is compiled once here rather than on every isMatch call.
            if (_regexp != null) {
                try {
                    _pattern = Pattern.compile(_regexp);
                }
                catch (PatternSyntaxException ex) {
                    throw new GarrefenException(ex);
                }
            }
        }

        /**
         * The start and end tags are always written, even when there are no members.
         */
        public void toXml(StringBuffer b, int indent)
        {
            XmlUtil.addOpenStartTag(b, indent, ELEMENT);
            XmlUtil.addAttribute(b, ATT_URL, _url);
            XmlUtil.addAttribute(b, ATT_REGEXP, _regexp);
            b.append(">\n");
            int indent2 = indent + 2;
            if (_members != null) {
                int size = _members.size();
                for (int i=0; i<size; i++) {
                    Member m = (Member)_members.get(i);
                    m.toXml(b, indent2);
                }
            }
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }

    //////////////////////
    //
    // AuthContext
    //
    //////////////////////

    private ArrayList _groups;
    /**
     * _groups and _acls keep every parsed element in document order and are what toXml writes; the
     * maps and pattern list below are indexes derived from them by postProcess.
     */
    private ArrayList _acls;
    /**
     * Exact URL to list, for lists with a url; a later list with the same url replaces the earlier
     * one here, though both stay in _acls.
     */
    private HashMap _aclMap;
    /**
     * Lists without a url, kept in document order and tested one by one after the exact lookup.
     */
    private ArrayList _patterns;
    /**
     * Group name to Group; with duplicate names the later group wins, so references resolve to it.
     */
    private HashMap _groupMap;

    static public final String ELEMENT = "AuthContext";

    /**
     * Leaves every list null, so isAuthorized returns false for any subject until content is
     * parsed.
     */
    public AuthContext()
    {
    }

    public AuthContext(Element e) throws GarrefenException
    {
        parseXml(e);
    }

    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * A list found under the exact URL is asked first, but if it denies, every pattern list whose
     * regexp matches is still tried in order until one authorizes. Example: an exact list for "/a"
     * naming only bob and a pattern list ".*" naming alice; alice on "/a" is authorized through
     * the pattern.
     */
    public boolean isAuthorized(String subject, String domain, String url, String query) throws GarrefenException
    {
        // look for an exact url match first
        boolean authorized = false;

        if (_aclMap != null) {
            UrlAcl acl = (UrlAcl)_aclMap.get(url);
            if (acl != null)
                authorized = acl.isAuthorized(subject);
        }

        // if we didnt find a exact match then keep looking with the patterns
        if (!authorized && _patterns != null) {
            for (int i=0; i<_patterns.size(); i++) {
                UrlAcl acl = (UrlAcl)_patterns.get(i);
                if (acl.isMatch(url)) {
                    authorized = acl.isAuthorized(subject);
                    if (authorized)
                        break;
                }
            }
        }

        return authorized;
    }

    /**
     * Passes null for domain and query.
     */
    public boolean isAuthorized(String subject, String url) throws GarrefenException
    {
        return isAuthorized(subject, null, url, null);
    }

    /**
     * Returns null before any groups are parsed or when the name is unknown, which leaves the
     * referring member unresolved.
     */
    private Group getGroup(String name)
    {
        return (_groupMap != null) ? (Group)_groupMap.get(name) : null;
    }

    @Override
    public void toXml(StringBuffer b, int indent)
    {
        // Groups are written first and lists keep their document order, so pattern priority
        // survives writing and parsing again.
        XmlUtil.addStartTag(b, indent, ELEMENT, true);
        int indent2 = indent + 2;
        if (_groups != null) {
            int size = _groups.size();
            for (int i=0; i<size; i++) {
                Group g = (Group)_groups.get(i);
                g.toXml(b, indent2);
            }
        }
        if (_acls != null) {
            int size = _acls.size();
            for (int i=0; i<size; i++) {
                UrlAcl acl = (UrlAcl)_acls.get(i);
                acl.toXml(b, indent2);
            }
        }
        XmlUtil.addEndTag(b, indent, ELEMENT);
    }

    /**
     * A null element leaves the context empty and skips postProcess; child tags other than UrlAcl
     * and AuthGroup are ignored.
     */
    private void parseXml(Element e) throws GarrefenException
    {
        if (e != null) {

            Element child = XmlUtil.getChildElement(e);
            while (child != null) {
                String tag = child.getTagName();
                if (tag.equals(UrlAcl.ELEMENT)) {
                    UrlAcl acl = new UrlAcl(child);
                    if (_acls == null) 
                        _acls = new ArrayList();
                    _acls.add(acl);
                }
                else if (tag.equals(Group.ELEMENT)) {
                    Group g = new Group(child);
                    if (_groups == null) 
                        _groups = new ArrayList();
                    _groups.add(g);
                }
                child = XmlUtil.getNextElement(child);
            }
            // Runs only after all children are read, so references to groups declared later in the
            // XML still resolve.
            postProcess();
        }
    }

    /**
     * The order matters: _groupMap must be complete before any member calls getGroup during
     * resolution.
     */
    private void postProcess() {

        _aclMap = null;
        _patterns = null;

        if (_groups != null) {
            _groupMap = new HashMap();
            int size = _groups.size();
            for (int i=0; i<size; i++) {
                Group g = (Group)_groups.get(i);
                _groupMap.put(g.getName(), g);
            }
        }

        if (_acls != null) {
            int size = _acls.size();
            for (int i=0; i<size; i++) {
                UrlAcl acl = (UrlAcl)_acls.get(i);
                // A list with a url goes into the exact map even if it also has a regexp, so it is
                // reached only by an exact lookup and its pattern is never tested by isAuthorized.
                if (acl.getUrl() != null) {
                    if (_aclMap == null)
                        _aclMap = new HashMap();
                    _aclMap.put(acl.getUrl(), acl);
                }
                else {
                    if (_patterns == null)
                        _patterns = new ArrayList();
                    _patterns.add(acl);
                }
            }
        }

        // resolve the group refs in the groups and acls
        if (_groups != null) {
            int size = _groups.size();
            for (int i=0; i<size; i++) {
                Group g = (Group)_groups.get(i);
                // Each group's own GroupRef members are resolved as well as those of the lists, so
                // nested groups work at any depth.
                g.resolveGroupRefs(this);
            }
        }
        if (_acls != null) {
            int size = _acls.size();
            for (int i=0; i<size; i++) {
                UrlAcl acl = (UrlAcl)_acls.get(i);
                acl.resolveGroupRefs(this);
            }
        }
    }

}
