package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wavespace User class.
 */

public class WSUser extends Principal {

    // Debugging trace support.
    private static final Trace TRACE =
            TraceManager.getTrace("com.garrefen.object.WSUser");

    /**
     * Transient fields are left out of Java serialization. _privateServices is not transient.
     */
    private transient WSAttributes _attributes = new WSAttributes();

    private transient List<RoleInfo> _roleInfos;
    private List _privateServices;
    private transient ResourceInfo[] _resourceInfo;
    private transient ResourceIdentity[] _resourceIdentities;

    /**
     * Returns dates in document order, or null when no Timestamp yields a date. Unparseable
     * timestamps are skipped. getElementsByTagName matches nested elements at any depth.
     */
    private ArrayList parseResetHistory(Element e) {

        ArrayList list = null;
        NodeList nodes = e.getElementsByTagName("Timestamp");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element te = (Element) nodes.item(i);
            String datestr = XmlUtil.getContent(te);
            try {
                Date d = Util.stringToDate(datestr);
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(d);
            } catch (ParseException ex) {
            }
        }

        return list;
    }

    /**
     * Returns null, not an empty array, when there are no Answer elements. Auditor-interface
     * answers are migrated before the array is built.
     */
    private Answer[] parseAnswers(Element e) throws GarrefenException {

        Answer[] answers = null;
        ArrayList list = null;

        NodeList nodes = e.getElementsByTagName("Answer");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element ae = (Element) nodes.item(i);
            Answer a = new Answer(ae);
            if (list == null) {
                list = new ArrayList();
            }
            list.add(a);
        }

        // Migrate answers for the auditor login interface into the
        // admin interface
        if (list != null) {
            final String AUDITOR_LOGIN_INTERFACE =
                    "UI_LOGIN_CONFIG_DISPLAY_NAME_AUDITOR";
            final String ADMIN_LOGIN_INTERFACE =
                    "UI_LOGIN_CONFIG_DISPLAY_NAME_ADMIN_INTERFACE";
            final String ALL_INTERFACES =
                    "UI_LOGIN_CONFIG_DISPLAY_NAME_ALL_INTERFACES";
            boolean hasAuditorEntries = false;
            boolean hasAdminEntries = false;
            boolean hasDefaultEntries = false;

            // Check for the login interfaces
            for (int i = 0; i < list.size(); i++) {
                Answer answer = (Answer) list.get(i);
                if (AUDITOR_LOGIN_INTERFACE.equals(answer.getLoginInterface())) {
                    hasAuditorEntries = true;
                } else if (ADMIN_LOGIN_INTERFACE.equals(answer
                        .getLoginInterface())) {
                    hasAdminEntries = true;
                } else if (ALL_INTERFACES.equals(answer.getLoginInterface())) {
                    hasDefaultEntries = true;
                }
            }

            // Auditor-interface answers are folded into the admin interface. If any admin or
            // all-interfaces answers exist, the auditor ones are dropped. Otherwise they are
            // relabelled as admin so the answers stay usable.
            if (hasAuditorEntries) {
                if (hasAdminEntries || hasDefaultEntries) {
                    // The auditor entries are not needed as there is
                    // admin or default entries so remove them
                    for (int i = 0; i < list.size(); i++) {
                        Answer answer = (Answer) list.get(i);
                        if (AUDITOR_LOGIN_INTERFACE.equals(answer
                                .getLoginInterface())) {
                            // Removing shifts later answers down one slot, so the index steps back
                            // to recheck the same position. For example, with [auditor, admin,
                            // auditor], removal at index 0 makes i -1, then 0 again, which now
                            // holds admin.
                            list.remove(answer);
                            i--;
                        }
                    }
                } else {
                    // No default or admin entries so change the auditor
                    // entries to admin
                    for (int i = 0; i < list.size(); i++) {
                        Answer answer = (Answer) list.get(i);
                        if (AUDITOR_LOGIN_INTERFACE.equals(answer
                                .getLoginInterface())) {
                            answer.setLoginInterface(ADMIN_LOGIN_INTERFACE);
                        }
                    }
                }
            }
        }

        if (list != null) {
            // Only built when answers were found, so callers see null for none.
            answers = (Answer[]) list.toArray(new Answer[list.size()]);
        }

        return answers;
    }

    /**
     * Keyed by work item type, so a later Delegate with the same type replaces an earlier one.
     * Returns null when none are present.
     */
    private Map parseWorkItemDelegates(Element e) throws GarrefenException {

        Map delegates = null;

        NodeList nodes = e.getElementsByTagName("Delegate");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element ae = (Element) nodes.item(i);
            Delegate d = new Delegate(ae);
            if (delegates == null) {
                delegates = new HashMap();
            }
            delegates.put(d.getWorkItemType(), d);
        }

        return delegates;
    }

    /**
     * Unlike the map form, every Delegate is kept in document order, including repeated work item
     * types. Returns null when none exist.
     */
    private List parseWorkItemDelegateHistory(Element e) throws GarrefenException {

        List delegates = null;

        NodeList nodes = e.getElementsByTagName("Delegate");
        int len = nodes.getLength();

        for (int i = 0; i < len; i++) {
            Element ae = (Element) nodes.item(i);
            Delegate d = new Delegate(ae);
            if (delegates == null) {
                delegates = new ArrayList();
            }
            delegates.add(d);
        }

        return delegates;
    }

    /**
     * A null element or no RoleInfo children yields null.
     */
    private List<RoleInfo> parseRoleInfos(Element e) throws GarrefenException {

        List<RoleInfo> roleInfo = null;

        if (e != null) {
            NodeList nodes = e.getElementsByTagName("RoleInfo");
            int len = nodes.getLength();

            for (int i = 0; i < len; i++) {
                Element ae = (Element) nodes.item(i);
                RoleInfo ri = new RoleInfo(ae);
                if (roleInfo == null) {
                    roleInfo = new ArrayList<RoleInfo>();
                }
                roleInfo.add(ri);
            }
        }

        return roleInfo;
    }

    /**
     * Builds one RoleInfo per object reference in the element. Returns null for a null element or
     * an empty reference list.
     */
    private List<RoleInfo> parseRoleInfosFromRoles(Element e)
            throws GarrefenException {

        List<RoleInfo> roleInfos = null;

        if (e != null) {
            List<ObjectRef> roleRefs = ObjectRef.parseXmlList(e);

            if (roleRefs != null) {
                for (ObjectRef roleRef : roleRefs) {
                    RoleInfo ri = new RoleInfo(roleRef);
                    if (roleInfos == null) {
                        roleInfos = new ArrayList<RoleInfo>();
                    }
                    roleInfos.add(ri);
                }
            }
        }

        return roleInfos;
    }

    /**
     * args[0] is the path of a user XML file. The user read from it is printed, followed by its
     * XML form.
     */
    static void test(String[] args) throws Exception, GarrefenException {
        String xml = Util.readFile(args[0]);

        WSUser user = new WSUser(xml);

        System.out.println(user);
        System.out.print(user.toXml());
    }

    // //////////////////////////////////////////////////////////////////////
    // //
    // Inner Classes //
    // //
    // //////////////////////////////////////////////////////////////////////

    public static class Delegate {
        /**
         * Work item delegation for one work item type: who receives it, and the optional start and
         * end dates.
         */
        private static String EL_DELEGATE = "Delegate";

        private static String ATT_WORKITEM_TYPE = "workItemType";

        private static String EL_WORKITEM_TYPE_OBJECTS = "WorkItemTypeObjects";

        private static String EL_ADMINGROUPS = "AdminGroups";

        private static String EL_DELEGATE_TO = "DelegateTo";

        private static String ATT_DELEGATE_TYPE = "type";

        private static String EL_START_DELEGATION_ON = "StartDelegationOn";

        private static String EL_END_DELEGATION_ON = "EndDelegationOn";

        public static String MANAGER_TYPE = "manager";

        public static String DELEGATE_WORKITEMS_RULE_TYPE =
                "delegateWorkItemsRule";

        public static String SELECTED_USERS_TYPE = "selectedUsers";

        String _workItemType;

        List _workItemTypeObjectRefs;

        String _delegateType;

        List _delegateToRefs;

        Date _startDate;

        Date _endDate;

        /**
         * Every field starts null. isActive is false until both dates are set.
         */
        public Delegate() {
            _workItemType = null;
            _workItemTypeObjectRefs = null;
            _delegateType = null;
            _delegateToRefs = null;
            _startDate = null;
            _endDate = null;
        }

        /**
         * The work item type object list is shared with this delegate, not copied. Delegate-to
         * refs pass through setDelegateToRefs, which may swap user references for weak copies.
         */
        private Delegate cloneDelegate() {
            Delegate d = new Delegate();
            d.setWorkItemType(this.getWorkItemType());
            d.setWorkItemTypeObjectRefs(this.getWorkItemTypeObjectRefs());
            d.setDelegateType(this.getDelegateType());
            d.setDelegateToRefs(this.getDelegateToRefs());
            d.setStartDate(this.getStartDate());
            d.setEndDate(this.getEndDate());
            return d;
        }

        /**
         * Two null reference lists compare equal, and exactly one null compares unequal. The
         * remaining fields are compared with equals on this side.
         */
        public boolean equals(Object o) {
            if (!(o instanceof Delegate)) {
                return (false);
            }
            Delegate other = (Delegate) o;

            if ((!_workItemType.equals(other._workItemType)) ||
            // Only one is null
                ((_workItemTypeObjectRefs == null && other._workItemTypeObjectRefs != null) || (_workItemTypeObjectRefs != null && !_workItemTypeObjectRefs
                    .equals(other._workItemTypeObjectRefs))) ||
                    (!_endDate.equals(other._endDate)) ||
                    (!_startDate.equals(other._startDate)) ||
                    (!_delegateType.equals(other._delegateType)) ||
                    (((_delegateToRefs == null) ? true : false) != ((other._delegateToRefs == null) ? true
                            : false)) ||
                    (_delegateToRefs != null && !_delegateToRefs
                            .equals(other._delegateToRefs))) {
                return (false);
            }
            return (true);
        }

        public Delegate(Element e) throws GarrefenException {
            parseXml(e);
        }

        public String getWorkItemType() {
            return _workItemType;
        }

        public void setWorkItemType(String workItemType) {
            _workItemType = workItemType;
        }

        public List getWorkItemTypeObjectRefs() {
            return _workItemTypeObjectRefs;
        }

        public void setWorkItemTypeObjectRefs(List workItemTypeObjectRefs) {
            _workItemTypeObjectRefs = workItemTypeObjectRefs;
        }

        public String getDelegateType() {
            return _delegateType;
        }

        public void setDelegateType(String delegateType) {
            _delegateType = delegateType;
        }

        @SuppressWarnings("unchecked")
        public List getDelegateToRefs() {
            return _delegateToRefs;
        }

        @SuppressWarnings("unchecked")
        public void setDelegateToRefs(List delegateToRefs) {
            List delegateToWeakRefs = null;
            // Assigned first so that null, empty and non-user lists are kept exactly as given.
            _delegateToRefs = delegateToRefs;

            // References to users are stored as weak user references.
            if (delegateToRefs != null && delegateToRefs.size() > 0) {
                // The first element's type decides for the whole list. A user-typed list must hold
                // ObjectRefs and be an ArrayList, or the casts throw.
                Type refType = ((ObjectRef) delegateToRefs.get(0)).getType();
                if (Type.USER.equals(refType)) {
                    //Convert them to weak user references, use a copy
                    //to avoid changing the source object.
                    delegateToWeakRefs =
                            ObjectRef.copyReferences((ArrayList) delegateToRefs);
                    for (int i = 0; i < delegateToWeakRefs.size(); i++) {
                        ObjectRef objRef =
                                (ObjectRef) delegateToWeakRefs.get(i);
                        objRef.setIsWeak(true);
                    }

                    _delegateToRefs = delegateToWeakRefs;
                }
            }
        }

        public Date getStartDate() {
            return _startDate;
        }

        public void setStartDate(Date startDate) {
            _startDate = startDate;
        }

        public Date getEndDate() {
            return _endDate;
        }

        public void setEndDate(Date endDate) {
            _endDate = endDate;
        }

        /**
         * True only while a start date exists and lies ahead of now.
         */
        public boolean isPending() {
            return (_startDate != null && Util.dateAfter(_startDate,
                            new Date()));
        }

        /**
         * True only once an end date exists and now is past it.
         */
        public boolean isEnded() {
            return (_endDate != null && Util.dateAfter(new Date(), _endDate));
        }

        /**
         * A delegate with either date missing is never active. isPending and isEnded, by contrast,
         * treat a missing date as open-ended.
         */
        public boolean isActive() {
            Date curDate = new Date();

            if ((_startDate != null && Util.dateAfter(curDate, _startDate))
                    && (_endDate != null && Util.dateAfter(_endDate, curDate))) {
                return true;
            }
            return false;
        }

        /**
         * Children are written in the order parseXml reads them. DelegateTo is written only when a
         * delegate type is set, so refs without a type are not written.
         */
        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, EL_DELEGATE);
            XmlUtil.addAttribute(b, ATT_WORKITEM_TYPE, _workItemType);
            XmlUtil.closeStartTag(b);

            if (_workItemTypeObjectRefs != null) {
                XmlUtil.addStartTag(b, indent + 2, 
                                EL_WORKITEM_TYPE_OBJECTS, true);
                for (int i = 0; i < _workItemTypeObjectRefs.size(); i++) {
                    ObjectRef oref = (ObjectRef) _workItemTypeObjectRefs.get(i);
                    oref.toXml(b, indent + 4);
                }
                XmlUtil.addEndTag(b, indent + 2, EL_WORKITEM_TYPE_OBJECTS);
            }

            if (_delegateType != null) {
                XmlUtil.addOpenStartTag(b, indent + 2, EL_DELEGATE_TO);
                XmlUtil.addAttribute(b, ATT_DELEGATE_TYPE, _delegateType);
                // With no refs, the DelegateTo element is closed empty, keeping only the type
                // attribute.
                if (_delegateToRefs == null) {
                    XmlUtil.closeStartTagAndEndElement(b);
                } else {
                    XmlUtil.closeStartTag(b);
                    for (int i = 0; i < _delegateToRefs.size(); i++) {
                        ObjectRef oref = (ObjectRef) _delegateToRefs.get(i);
                        oref.toXml(b, indent + 4);
                    }
                    XmlUtil.addEndTag(b, indent + 2, EL_DELEGATE_TO);
                }
            }

            if (_startDate != null) {
                XmlUtil.addStartTag(b, indent + 2,
                                EL_START_DELEGATION_ON, false);
                XmlUtil.addContent(b, Util.getCanonicalDateString(_startDate));
                // Indent 0 keeps the end tag on the date's line, since the start tag was added
                // without a line break.
                XmlUtil.addEndTag(b, 0, EL_START_DELEGATION_ON);
            }

            if (_endDate != null) {
                XmlUtil.addStartTag(b, indent + 2,
                                EL_END_DELEGATION_ON, false); 
                XmlUtil.addContent(b, Util.getCanonicalDateString(_endDate));
                XmlUtil.addEndTag(b, 0, EL_END_DELEGATION_ON);
            }

            XmlUtil.addEndTag(b, indent, EL_DELEGATE);
        }

        /**
         * Only direct element children are examined, and unknown tags are ignored. An unparseable
         * date leaves that field unchanged, which is null on a new instance.
         */
        public void parseXml(Element e) throws GarrefenException {
            final String METHOD = "parseXml";
            TRACE.entryMsg2(METHOD, "e={0}", e);
            if (e != null) {
                _workItemType = XmlUtil.getAttribute(e, ATT_WORKITEM_TYPE);
                for (Node node = e.getFirstChild(); node != null;
                        node = node.getNextSibling()) {
                    if (node.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    Element child = (Element) node;
                    String tag = child.getTagName();
                    if (tag.equals(EL_ADMINGROUPS)) {
                        //Convert AdminGroups to workItem
                        List adminGroupRefs = ObjectRef.parseXmlList(child);
                        if (adminGroupRefs != null) {
                            ObjectRef oldRef =
                                    new ObjectRef(Type.ADMIN_GROUP,
                                            "#ID#Approver", "Approver");
                            ObjectRef newRef =
                                    new ObjectRef(Type.ADMIN_GROUP,
                                            "#ID#Approver Administrator",
                                            "Approver Administrator");
                            if (adminGroupRefs.contains(oldRef) ||
                                    adminGroupRefs.contains(newRef)) {
                                // A legacy AdminGroups child naming either Approver group forces
                                // the work item type to "workItem". This overrides the attribute
                                // read above. Matching relies on ObjectRef.equals.
                                _workItemType = "workItem";
                            }
                        }
                    } else if (tag.equals(EL_WORKITEM_TYPE_OBJECTS)) {
                        _workItemTypeObjectRefs = ObjectRef.parseXmlList(child);
                    } else if (tag.equals(EL_DELEGATE_TO)) {
                        _delegateType =
                                XmlUtil.getAttribute(child, ATT_DELEGATE_TYPE);
                        // Goes through the setter so user references are stored as weak
                        // references.
                        setDelegateToRefs(ObjectRef.parseXmlList(child));
                    } else if (tag.equals(EL_START_DELEGATION_ON)) {
                        String s = XmlUtil.getContent(child);

                        try {
                            _startDate = Util.stringToDate(s);
                        } catch (ParseException pe) {
                        }
                    } else if (tag.equals(EL_END_DELEGATION_ON)) {
                        String s = XmlUtil.getContent(child);
                        try {
                            _endDate = Util.stringToDate(s);
                        } catch (ParseException pe) {
                        }
                    }
                }
            }
        }
    } // end Delegate

    // //////////////////////////////////////////////////////////////////////
    // //
    // Inbuilt User Attributes //
    // //
    // //////////////////////////////////////////////////////////////////////

    private static Attribute[] _inbuiltAttrs = { Attribute.ACCOUNT_ID,
            Attribute.PASSWORD, Attribute.EMAIL };

    /**
     * Linear scan by name. name must be non-null, since equals is called on it.
     */
    public static Attribute getInbuiltAttr(String name) {
        for (int i = 0; i < _inbuiltAttrs.length; i++) {
            if (name.equals(_inbuiltAttrs[i].getName())) {
                return (_inbuiltAttrs[i]);
            }
        }

        return (null);
    }

    /**
     * Returns the live static array, so changes by a caller affect every lookup.
     */
    public static Attribute[] getInbuiltAttrs() {
        return (_inbuiltAttrs);
    }

    /**
     * Replaces the table shared by all WSUser instances.
     */
    public static void setInbuiltAttrs(Attribute[] userAttrs) {
        _inbuiltAttrs = userAttrs;
    }

    public static boolean isInbuiltAttribute(String name) {
        return (getInbuiltAttr(name) != null);
    }

    // //////////////////////////////////////////////////////////////////////
    // //
    // Debugging //
    // //
    // //////////////////////////////////////////////////////////////////////

    /**
     * For debugging only.
     */
    public void dumpSummary(String file) {
        // Any failure is printed to standard error and never propagates.
        try {
            Util.writeFile(file, toVerboseString());
        } catch (Throwable t) {
            System.err.println(t);
        }
    }

    /**
     * For debugging only.
     */
    public String toIdentityString() {
        // Based on object identity, so equal users print different values.
        return "WSUser@" + System.identityHashCode(this);
    }

    /**
     * For debugging only.
     */
    public String toVerboseString() {
        return toVerboseString("");
    }

    private String attributesToString(String indent) {
        StringBuffer buffer = new StringBuffer();
        String names[] = _attributes.getNames();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // For now we always output string attributes as strings
            String value = _attributes.getValueAsString(name);
            // TODO: indicate type of attribute
            buffer.append(indent + name + "=" + value + "\n");
        }
        return buffer.toString();
    }

    /**
     * For debugging only.
     */
    public String toVerboseString(String indent) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(indent).append(toIdentityString()).append(" accountId=")
                .append(getAccountId()).append("\n");
        buffer.append(indent).append("  attributes=\n");
        buffer.append(attributesToString(indent + "    "));

        String extraIndent = indent + "    ";

        buffer.append(indent).append("  resourceInfo=\n");
        // Each loop guards its own null array or list before reading the length.
        for (int i = 0; (_resourceInfo != null) && (i < _resourceInfo.length); ++i) {
            ResourceInfo resourceInfo = _resourceInfo[i];
            buffer.append(resourceInfo.toVerboseString(extraIndent));
        }

        // Resource identities follow the resourceInfo entries without a separate heading.
        for (int i = 0; (_resourceIdentities != null)	&& (i < _resourceIdentities.length); ++i) {
        	ResourceIdentity resourceIdentity = _resourceIdentities[i];
        	buffer.append(resourceIdentity.toVerboseString(extraIndent));
        }
        
        if (_roleInfos == null) {
            buffer.append(indent).append("  roleInfo=null\n");
        } else {
            buffer.append(indent).append("  roleInfo=\n");
            for (RoleInfo roleInfo : _roleInfos) {
                buffer.append(roleInfo.toVerboseString(extraIndent));
            }
        }

        buffer.append(indent).append("  Services:\n");
        for (int i = 0; (_privateServices != null)
                && (i < _privateServices.size()); ++i) {
            ObjectRef serviceRef = (ObjectRef) _privateServices.get(i);
            // Services whose reference resolves to null are omitted from the dump.
            Service service = (Service) serviceRef.getObject();
            if (service != null) {
                buffer.append(service.toVerboseString(extraIndent));
            }
        }

        return buffer.toString();
    }
}
