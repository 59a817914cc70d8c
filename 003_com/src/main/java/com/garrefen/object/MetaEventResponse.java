package com.garrefen.object;

import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The Class MetaEventResponse.
 */
public abstract class MetaEventResponse extends AbstractXmlObject {

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public abstract Message getDescription();

    /**
     * Gets the references.
     * 
     * @return the references
     */
    public abstract List getReferences();

    /**
     * Gets the type string.
     * 
     * @return the type string
     */
    public abstract String getTypeString();

    /**
     * The Class Delete.
     */
    public static class Delete extends MetaEventResponse {

        /** The globalDelete flag */
        private boolean globalDelete;

        /** The globalUnassign flag */
        private boolean globalUnassign;

        /** The globalUnlink flag */
        private boolean globalUnlink;

        /** The deleteIdmUser flag */
        private boolean deleteIdmUser;

        /** The forceDeleteIdmUser flag */
        private boolean forceDeleteIdmUser;

        /** The deleteTargets */
        private List deleteTargets;

        /** The unassignTargets */
        private List unassignTargets;

        /** The unlinkTargets */
        private List unlinkTargets;

        /** The Constant ELEMENT. */
        public static final String ELEMENT = "DeleteResponse";

        /** Attributes */
        private static final String ATT_DELETE_IDM_USER = "deleteIdmUser";

        private static final String ATT_FORCE_DELETE_IDM_USER = "forceDeleteIdmUser";

        private static final String ATT_GLOBAL_DELETE = "globalDelete";

        private static final String ATT_GLOBAL_UNASSIGN = "globalUnassign";

        private static final String ATT_GLOBAL_UNLINK = "globalUnlink";

        /** The Constant EL_DELETE_TARGETS. */
        private static final String EL_DELETE_TARGETS = "DeleteTargets";

        /** The Constant EL_UNASSIGN_TARGETS. */
        private static final String EL_UNASSIGN_TARGETS = "UnassignTargets";

        /** The Constant EL_UNLINK_TARGETS. */
        private static final String EL_UNLINK_TARGETS = "UnlinkTargets";

        /** The Constant TYPE. */
        public static final String TYPE = "delete";

        /**
         * Instantiates a new delete.
         * 
         * @param globalDelete
         * @param globalUnassign
         * @param globalUnlink
         * @param deleteIdmUser
         * @param forceDeleteIdmUser
         * @param deleteTargets
         * @param unassignTargets
         * @param unlinkTargets
         * @throws GarrefenException
         */
        public Delete(boolean globalDelete, boolean globalUnassign, boolean globalUnlink,
                        boolean deleteIdmUser, boolean forceDeleteIdmUser, List deleteTargets,
                        List unassignTargets, List unlinkTargets) throws GarrefenException {
            // Validation runs before the global flags clear any lists, so a request with only a
            // global flag set passes even with null or empty targets. A request is rejected only
            // when every flag is false and all three lists are null or empty.
            if (!globalDelete && !globalUnassign && !globalUnlink && !deleteIdmUser
                            && !forceDeleteIdmUser
                            && (null == deleteTargets || deleteTargets.isEmpty())
                            && (null == unassignTargets || unassignTargets.isEmpty())
                            && (null == unlinkTargets || unlinkTargets.isEmpty())) {
                throw new GarrefenException("EX_META_EVENT_RESPONSE_TARGET_REQUIRED",
                                Severity.WARNING);
            }
            this.globalDelete = globalDelete;
            this.globalUnassign = globalUnassign;
            this.globalUnlink = globalUnlink;
            this.deleteIdmUser = deleteIdmUser;
            this.forceDeleteIdmUser = forceDeleteIdmUser;
            // A global flag replaces any explicit targets with an empty list, so targets passed
            // alongside a global flag are dropped. The non-global lists are stored as passed, not
            // copied, so later changes by the caller show through.
            this.deleteTargets = (globalDelete) ? new ArrayList() : deleteTargets;
            this.unassignTargets = (globalUnassign) ? new ArrayList() : unassignTargets;
            this.unlinkTargets = (globalUnlink) ? new ArrayList() : unlinkTargets;
        }

        /**
         * Instantiates a new delete from XML.
         * 
         * @param e the XML element
         * @throws GarrefenException
         */
        public Delete(Element e) throws GarrefenException {
            // Building from XML skips the target check in the other constructor. A DeleteResponse
            // with all flags false and no targets loads without error and describes itself with
            // the no-op message.
            parseXml(e);
        }

        /* non-Javadoc)
         * @see com.garrefen.object.MetaEventResponse#getDescription()
         */
        @Override
        public Message getDescription() {
            Message msg = null;
            List msgList = new ArrayList();

            // The three calls must stay in this order, because getMessage appends in call order
            // and that order fixes the argument positions in the TWO_ARGS and THREE_ARGS messages.
            // For example, unassign and unlink without delete gives msgs = [unassign, unlink].
            Message deleteMsg = getMessage(msgList, globalDelete, getDeleteTargets(),
                            "META_EVENT_RESPONSE_DELETE_ALL_RESOURCES",
                            "META_EVENT_RESPONSE_DELETE_SOME_RESOURCES");
            getMessage(msgList, globalUnassign, getUnassignTargets(),
                            "META_EVENT_RESPONSE_UNASSIGN_ALL_RESOURCES",
                            "META_EVENT_RESPONSE_UNASSIGN_SOME_RESOURCES");
            getMessage(msgList, globalUnlink, getUnlinkTargets(),
                            "META_EVENT_RESPONSE_UNLINK_ALL_RESOURCES",
                            "META_EVENT_RESPONSE_UNLINK_SOME_RESOURCES");

            // The array holds zero to three entries, one for each of delete, unassign and unlink
            // that produced a message.
            Object[] msgs = msgList.toArray(new Object[msgList.size()]);

            // A forced user delete takes priority over deleteIdmUser and over the plain branch.
            if (isForceDeleteIdmUser()) {
                if (null != deleteMsg) {
                    // Only the delete part is passed, so unassign and unlink descriptions are left
                    // out of the forced message.
                    msg = new Message("META_EVENT_RESPONSE_FORCE_DELETE_USER_ONE_ARG", deleteMsg);
                }
                else {
                    msg = new Message("META_EVENT_RESPONSE_FORCE_DELETE_USER");
                }
            }
            else if (isDeleteIdmUser()) {

                // Exactly one of these four branches matches, since getMessage adds at most three
                // entries.
                if (0 == msgs.length) {
                    msg = new Message("META_EVENT_RESPONSE_DELETE_IDM_USER");
                }
                if (1 == msgs.length) {
                    msg = new Message("META_EVENT_RESPONSE_DELETE_IDM_USER_ONE_ARG", msgs);
                }
                if (2 == msgs.length) {
                    msg = new Message("META_EVENT_RESPONSE_DELETE_IDM_USER_TWO_ARGS", msgs);
                }
                if (3 == msgs.length) {
                    msg = new Message("META_EVENT_RESPONSE_DELETE_IDM_USER_THREE_ARGS", msgs);
                }
            }
            else {
                if (0 != msgs.length) {
                    if (1 == msgs.length) {
                        msg = new Message("META_EVENT_RESPONSE_DELETE_ONE_ARG", msgs);
                    }
                    if (2 == msgs.length) {
                        msg = new Message("META_EVENT_RESPONSE_DELETE_TWO_ARGS", msgs);
                    }
                    if (3 == msgs.length) {
                        msg = new Message("META_EVENT_RESPONSE_DELETE_THREE_ARGS", msgs);
                    }
                }
                else {
                    // Reached when no flag is set and all target lists are empty, as with a
                    // response built from XML.
                    msg = new Message("META_EVENT_RESPONSE_NOOP");
                }
            }
            return msg;
        }

        /**
         * Gets the type string.
         * 
         * @return the type string
         */
        @Override
        public String getTypeString() {
            return TYPE;
        }

        /**
         * Gets the message.
         * 
         * @param msgs
         * @param global
         * @param list
         * @param allKey
         * @param someKey
         * 
         * @return the message
         */
        private Message getMessage(List msgs, boolean global, List list, String allKey,
                        String someKey) {
            Message msg = null;
            // The global flag wins over the list, so a global action never falls back to the "some
            // resources" key. The list must be non-null; the callers pass the getters, which never
            // return null.
            if (global) {
                msg = new Message(allKey);
            }
            else if (!list.isEmpty()) {
                msg = new Message(someKey);
            }

            if (null != msg) {
                msgs.add(msg);
            }
            return msg;
        }

        /**
         * Builds a new list on each call: delete, then unassign, then unlink targets. A target
         * listed in more than one list appears more than once.
         */
        @Override
        public List getReferences() {
            List refs = new ArrayList();

            if (null != deleteTargets) {
                refs.addAll(deleteTargets);
            }
            if (null != unassignTargets) {
                refs.addAll(unassignTargets);
            }
            if (null != unlinkTargets) {
                refs.addAll(unlinkTargets);
            }

            return refs;
        }

        /**
         * Checks if is delete idm user.
         * 
         * @return true, if delete idm user is set
         */
        public boolean isDeleteIdmUser() {
            return deleteIdmUser;
        }

        /**
         * Checks if is force delete idm user.
         * 
         * @return true, if force delete idm user is set
         */
        public boolean isForceDeleteIdmUser() {
            return forceDeleteIdmUser;
        }

        /**
         * Checks if is global delete.
         * 
         * @return true, if global delete is set
         */
        public boolean isGlobalDelete() {
            return globalDelete;
        }

        /**
         * Checks if is global unassign.
         * 
         * @return true, if global unassign is set
         */
        public boolean isGlobalUnassign() {
            return globalUnassign;
        }

        /**
         * Checks if is global unlink.
         * 
         * @return true, if global unlink is set
         */
        public boolean isGlobalUnlink() {
            return globalUnlink;
        }

        /**
         * Gets the delete targets.
         * 
         * @return the delete targets
         */
        public List getDeleteTargets() {
            // Calling a getter replaces a null field with an empty list. After any getter call,
            // toXml writes an empty element for that list instead of omitting it.
            if (null == deleteTargets) {
                deleteTargets = new ArrayList();
            }
            // The result is a read-only view of the stored list, not a copy. Add and remove throw
            // UnsupportedOperationException.
            return Collections.unmodifiableList(deleteTargets);
        }

        /**
         * Gets the unassign targets.
         * 
         * @return the unassign targets
         */
        public List getUnassignTargets() {
            if (null == unassignTargets) {
                unassignTargets = new ArrayList();
            }
            return Collections.unmodifiableList(unassignTargets);
        }

        /**
         * Gets the unlink targets.
         * 
         * @return the unlink targets
         */
        public List getUnlinkTargets() {
            if (null == unlinkTargets) {
                unlinkTargets = new ArrayList();
            }
            return Collections.unmodifiableList(unlinkTargets);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            if (null == o) {
                return false;
            }
            if (o instanceof Delete) {
                Delete del = (Delete) o;

                // The five flags are compared first, and lists are compared only when all flags
                // match.
                if ((deleteIdmUser == del.deleteIdmUser)
                                && (forceDeleteIdmUser == del.forceDeleteIdmUser)
                                && (globalDelete == del.globalDelete)
                                && (globalUnassign == del.globalUnassign)
                                && (globalUnlink == del.globalUnlink)) {
                    // Comparing through the getters makes a null list equal to an empty one.
                    if (Util.equals(getDeleteTargets(), del.getDeleteTargets())
                                    && Util.equals(getUnassignTargets(), del.getUnassignTargets())
                                    && Util.equals(getUnlinkTargets(), del.getUnlinkTargets())) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Each flag adds 0 or 1 by XOR. A null list hashes as an empty list, matching equals.
            return ((deleteIdmUser) ? 1 : 0) ^ ((forceDeleteIdmUser) ? 1 : 0)
                            ^ ((globalDelete) ? 1 : 0) ^ ((globalUnassign) ? 1 : 0)
                            ^ ((globalUnlink) ? 1 : 0)
                            ^ ((null != deleteTargets) ? deleteTargets.hashCode()
                                            : Collections.EMPTY_LIST.hashCode())
                            ^ ((null != unassignTargets) ? unassignTargets.hashCode()
                                            : Collections.EMPTY_LIST.hashCode())
                            ^ ((null != unlinkTargets) ? unlinkTargets.hashCode()
                                            : Collections.EMPTY_LIST.hashCode());
        }

        /**
         * Gets the XML element name.
         * 
         * @return the XML element name
         */
        @Override
        public String getElementName() {

            return ELEMENT;
        }

        /**
         * Writes this response as XML.
         */
        @Override
        public void toXml(StringBuffer b, int indent) {

            // The attribute names here must match those read in parseXml, or a written response
            // will not read back with the same flags.
            XmlUtil.addOpenStartTag(b, indent, getElementName());
            XmlUtil.addAttribute(b, ATT_DELETE_IDM_USER, deleteIdmUser);
            XmlUtil.addAttribute(b, ATT_FORCE_DELETE_IDM_USER, forceDeleteIdmUser);
            XmlUtil.addAttribute(b, ATT_GLOBAL_DELETE, globalDelete);
            XmlUtil.addAttribute(b, ATT_GLOBAL_UNASSIGN, globalUnassign);
            XmlUtil.addAttribute(b, ATT_GLOBAL_UNLINK, globalUnlink);
            b.append(">\n");

            // A null list writes no element, and parseXml then leaves that field null.
            if (null != deleteTargets) {
                ObjectRef.toXmlList(b, indent + 2, EL_DELETE_TARGETS, getDeleteTargets());
            }
            if (null != unassignTargets) {
                ObjectRef.toXmlList(b, indent + 2, EL_UNASSIGN_TARGETS, getUnassignTargets());
            }
            if (null != unlinkTargets) {
                ObjectRef.toXmlList(b, indent + 2, EL_UNLINK_TARGETS, getUnlinkTargets());
            }

            XmlUtil.addEndTag(b, indent, getElementName());
        }

        /**
         * Reads the flags and target lists from the XML element.
         */
        protected void parseXml(Element e) throws GarrefenException {
            if (null != e) {
                // No target check is done here. Whatever the element holds is taken as is.
                deleteIdmUser = XmlUtil.getBooleanAttribute(e, ATT_DELETE_IDM_USER);
                forceDeleteIdmUser = XmlUtil.getBooleanAttribute(e, ATT_FORCE_DELETE_IDM_USER);
                globalDelete = XmlUtil.getBooleanAttribute(e, ATT_GLOBAL_DELETE);
                globalUnassign = XmlUtil.getBooleanAttribute(e, ATT_GLOBAL_UNASSIGN);
                globalUnlink = XmlUtil.getBooleanAttribute(e, ATT_GLOBAL_UNLINK);

                // Get the first child element from the current node...
                Element child = XmlUtil.getChildElement(e);

                while (child != null) {
                    String tag = child.getTagName();
                    // Unknown child tags are skipped. If a tag repeats, the last occurrence
                    // replaces the earlier list.
                    if (EL_DELETE_TARGETS.equals(tag)) {
                        deleteTargets = ObjectRef.parseXmlList(child);
                    }
                    else if (EL_UNASSIGN_TARGETS.equals(tag)) {
                        unassignTargets = ObjectRef.parseXmlList(child);
                    }
                    else if (EL_UNLINK_TARGETS.equals(tag)) {
                        unlinkTargets = ObjectRef.parseXmlList(child);
                    }
                    // Get the next sibling element...
                    child = XmlUtil.getNextElement(child);
                }
            }
        }
    }

    /**
     * The Class EnableDisable.
     */
    public static abstract class EnableDisable extends MetaEventResponse {

        /** The idmUserTarget flag */
        private boolean idmUserTarget;

        /** The global flag */
        private boolean global;

        /** The resourceTargets */
        private List resourceTargets;

        /** Attributes */
        private static final String ATT_GLOBAL = "global";

        private static final String ATT_IDM_USER_TARGET = "idmUserTarget";

        /** The Constant EL_RESOURCE_TARGETS. */
        private static final String EL_RESOURCE_TARGETS = "ResourceTargets";

        /**
         * Instantiates a new enable/disable response.
         * 
         * @param idmUserTarget
         * @param global
         * @param resourceTargets
         * @throws GarrefenException
         */
        public EnableDisable(boolean idmUserTarget, boolean global, List resourceTargets)
                        throws GarrefenException {
            // Same rule as Delete: at least one flag or a non-empty target list is required. The
            // check runs before global clears the list.
            if (!idmUserTarget && !global
                            && (null == resourceTargets || resourceTargets.isEmpty())) {
                throw new GarrefenException("EX_META_EVENT_RESPONSE_TARGET_REQUIRED",
                                Severity.WARNING);
            }
            this.idmUserTarget = idmUserTarget;
            this.global = global;
            // Global drops any explicit resource targets. Otherwise the caller's list is stored as
            // passed.
            this.resourceTargets = (global) ? new ArrayList() : resourceTargets;
        }

        /**
         * Instantiates an empty enable/disable response.
         */
        public EnableDisable() {
        }

        /**
         * Gets the message.
         * 
         * @param userAndResourcesKey
         * @param allResourcesKey
         * @param userAndSomeResourcesKey
         * @param userKey
         * @param someResourcesKey
         * 
         * @return the message
         */
        protected Message getDescription(String userAndResourcesKey, String allResourcesKey,
                        String userAndSomeResourcesKey, String userKey, String someResourcesKey) {

            Message msg = null;
            // Branch order sets priority: user plus global, then global alone, then user plus some
            // resources, then user alone, then some resources. If nothing is set, the no-op
            // message is used.
            if (isIdmUserTarget() && isGlobal()) {
                msg = new Message(userAndResourcesKey);
            }
            else if (isGlobal()) {
                msg = new Message(allResourcesKey);
            }
            else if (isIdmUserTarget() && !getResourceTargets().isEmpty()) {
                msg = new Message(userAndSomeResourcesKey);
            }
            else if (isIdmUserTarget()) {
                msg = new Message(userKey);
            }
            else if (!getResourceTargets().isEmpty()) {
                msg = new Message(someResourcesKey);
            }
            else {
                msg = new Message("META_EVENT_RESPONSE_NOOP");
            }
            return msg;
        }

        @Override
        public List getReferences() {

            // Unlike Delete, this returns a read-only view of the stored list rather than a new
            // list.
            return getResourceTargets();
        }

        /**
         * Checks if is global.
         * 
         * @return global
         */
        public boolean isGlobal() {
            return global;
        }

        /**
         * Checks if is idm user target.
         * 
         * @return idmUserTarget
         */
        public boolean isIdmUserTarget() {
            return idmUserTarget;
        }

        /**
         * Gets the resource targets.
         * 
         * @return the resource targets
         */
        public List getResourceTargets() {
            if (null == resourceTargets) {
                resourceTargets = new ArrayList();
            }
            return Collections.unmodifiableList(resourceTargets);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            if (null == o) {
                return false;
            }

            if (o instanceof EnableDisable && getClass() == o.getClass()) {
                EnableDisable ed = (EnableDisable) o;
                // Flags are compared first. The list comparison goes through the getter, so a null
                // list equals an empty one.
                if ((idmUserTarget == ed.idmUserTarget) && (global == ed.global)) {
                    if (!Util.equals(getResourceTargets(), ed.getResourceTargets())) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Flags contribute 0 or 1 by XOR. A null list hashes as an empty list, matching equals.
            return ((idmUserTarget) ? 1 : 0) ^ ((global) ? 1 : 0)
                            ^ ((null != resourceTargets) ? resourceTargets.hashCode()
                                            : Collections.EMPTY_LIST.hashCode());
        }

        /**
         * Writes this response as XML.
         */
        @Override
        public void toXml(StringBuffer b, int indent) {

            XmlUtil.addOpenStartTag(b, indent, getElementName());
            XmlUtil.addAttribute(b, ATT_GLOBAL, global);
            XmlUtil.addAttribute(b, ATT_IDM_USER_TARGET, idmUserTarget);
            b.append(">\n");

            // This reads the field directly, so a list the getter has never touched is omitted. A
            // list that has been read through the getter is written, even when empty.
            if (null != resourceTargets) {
                ObjectRef.toXmlList(b, indent + 2, EL_RESOURCE_TARGETS, resourceTargets);
            }

            XmlUtil.addEndTag(b, indent, getElementName());
        }

        /**
         * Reads the flags and resource targets from the XML element.
         */
        protected void parseXml(Element e) throws GarrefenException {
            if (null != e) {
                global = XmlUtil.getBooleanAttribute(e, ATT_GLOBAL);
                idmUserTarget = XmlUtil.getBooleanAttribute(e, ATT_IDM_USER_TARGET);

                // Get the first child element from the current node...
                Element child = XmlUtil.getChildElement(e);

                while (child != null) {
                    String tag = child.getTagName();
                    if (EL_RESOURCE_TARGETS.equals(tag)) {
                        resourceTargets = ObjectRef.parseXmlList(child);
                    }
                    // Get the next sibling element...
                    child = XmlUtil.getNextElement(child);
                }
            }
        }
    }

    /**
     * The Class Disable.
     */
    public static class Disable extends EnableDisable {
        /** The Constant ELEMENT. */
        public static final String ELEMENT = "DisableResponse";

        /** The Constant TYPE. */
        public static final String TYPE = "disable";

        /**
         * Instantiates a new disable.
         * 
         * @param idmUserTarget
         * @param global
         * @param resourceTargets
         * @throws GarrefenException
         */
        public Disable(boolean idmUserTarget, boolean global, List resourceTargets)
                        throws GarrefenException {
            super(idmUserTarget, global, resourceTargets);
        }

        /**
         * Instantiates a new disable from XML.
         * 
         * @param e the XML element
         * @throws GarrefenException
         */
        public Disable(Element e) throws GarrefenException {
            // This implicitly runs the no-argument EnableDisable constructor, which skips the
            // target check. Any DisableResponse element loads, including one with nothing set.
            super.parseXml(e);
        }

        /**
         * Gets the XML element name.
         * 
         * @return the XML element name
         */
        @Override
        public String getElementName() {
            return ELEMENT;
        }

        /* non-Javadoc)
         * @see com.garrefen.object.MetaEventResponse#getTypeString()
         */
        @Override
        public String getTypeString() {
            return TYPE;
        }

        /* non-Javadoc)
         * @see com.garrefen.object.MetaEventResponse#getDescription()
         */
        @Override
        public Message getDescription() {
            // Keys must follow the parameter order of EnableDisable.getDescription: user and all,
            // all, user and some, user only, some.
            return getDescription("META_EVENT_RESPONSE_DISABLE_USER_AND_RESOURCE_ACCOUNTS",
                            "META_EVENT_RESPONSE_DISABLE_RESOURCE_ACCOUNTS",
                            "META_EVENT_RESPONSE_DISABLE_USER_AND_SOME_RESOURCES",
                            "META_EVENT_RESPONSE_DISABLE_USER",
                            "META_EVENT_RESPONSE_DISABLE_SOME_RESOURCES");
        }
    }

    /**
     * The Class Enable.
     */
    public static class Enable extends EnableDisable {
        /** The Constant ELEMENT. */
        public static final String ELEMENT = "EnableResponse";

        /** The Constant TYPE. */
        public static final String TYPE = "enable";

        /**
         * Instantiates a new enable.
         * 
         * @param idmUserTarget
         * @param global
         * @param resourceTargets
         * @throws GarrefenException
         */
        public Enable(boolean idmUserTarget, boolean global, List resourceTargets)
                        throws GarrefenException {
            super(idmUserTarget, global, resourceTargets);
        }

        /**
         * Instantiates a new enable from XML.
         * 
         * @param e the XML element
         * @throws GarrefenException
         */
        public Enable(Element e) throws GarrefenException {
            // This implicitly runs the no-argument EnableDisable constructor, which skips the
            // target check. Any EnableResponse element loads, including one with nothing set.
            super.parseXml(e);
        }

        /**
         * Gets the XML element name.
         * 
         * @return the XML element name
         */
        @Override
        public String getElementName() {
            return ELEMENT;
        }

        /* non-Javadoc)
         * @see com.garrefen.object.MetaEventResponse#getTypeString()
         */
        @Override
        public String getTypeString() {
            return TYPE;
        }

        /* non-Javadoc)
         * @see com.garrefen.object.MetaEventResponse#getDescription()
         */
        @Override
        public Message getDescription() {
            // Keys must follow the parameter order of EnableDisable.getDescription: user and all,
            // all, user and some, user only, some.
            return getDescription("META_EVENT_RESPONSE_ENABLE_USER_AND_RESOURCE_ACCOUNTS",
                            "META_EVENT_RESPONSE_ENABLE_RESOURCE_ACCOUNTS",
                            "META_EVENT_RESPONSE_ENABLE_USER_AND_SOME_RESOURCES",
                            "META_EVENT_RESPONSE_ENABLE_USER",
                            "META_EVENT_RESPONSE_ENABLE_SOME_RESOURCES");
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    //
    // Id
    //
    // ///////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: MetaEventResponse.java,v 1.7 2008/11/05 21:58:49 builder Exp $";
}
