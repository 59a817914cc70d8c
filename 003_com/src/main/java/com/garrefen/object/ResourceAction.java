/*
 * Stores, per resource type, which action to run and how to run it, as a persistent object whose
 * XML body is a list of ResTypeAction elements. Entries live in a TreeMap keyed by resource type.
 * putAction adds or replaces an entry, removeAction drops one, and each per-type getter goes
 * through getResTypeAction and returns null when the map was never created or has no entry for
 * that type. The PersistentObject hooks addSubclassElements and parseSubclassElements write and
 * read the map, handing each entry to ResTypeAction.toXml and ResTypeAction.parseXml. getTimeout
 * is the only lookup with a non-null default.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ResourceAction extends PersistentObject
{
    public static final String code_id =
    "$Id: ResourceAction.java,v 1.12 2008/11/05 21:58:49 devuser1 Exp $";

    /**
     * Created lazily by the first put or parsed entry, so it stays null on an empty object and
     * every reader checks for null first. A TreeMap rejects null keys, which is why both putAction
     * methods skip a null resType. Because it is a TreeMap, entries are kept sorted by resource
     * type.
     */
    protected Map _resTypeActions;    // keyed on resource type

    // default timeout is 60 seconds
    private static final int DEFAULT_TIMEOUT = 60 * 1000;

    //---------------------------------------------------------------------------
    //
    // Methods
    //
    //---------------------------------------------------------------------------

    public ResourceAction() { super((IDMObjectClass)null); }

    public ResourceAction(String xml) throws GarrefenException {
    	// The cast selects the PersistentObject constructor that takes an IDMObjectClass and
    	// passes null for it.
    	super((IDMObjectClass)null);
        parseXml(xml);
    }

    public ResourceAction(Element e) throws GarrefenException {
    	super((IDMObjectClass)null);
        parseXml(e);
    }

    public Type getType() { return Type.RESOURCE_ACTION; }

    protected void addSubclassAttributes(StringBuffer buf) {
    }

    /**
     * Writes one ResTypeAction element per map entry at indent 2, in the map's sorted
     * resource-type order. Nothing is written when the map is null or empty, and null entries are
     * skipped.
     */
    protected void addSubclassElements(StringBuffer buf) {
        if (_resTypeActions != null && !_resTypeActions.isEmpty()) {
            Iterator iter = _resTypeActions.values().iterator();
            while (iter.hasNext()) {
                ResTypeAction resTypeAction = (ResTypeAction)iter.next();
                if (resTypeAction != null) {
                    resTypeAction.toXml(buf, 2);
                }
            }
        }
    }

    protected void parseSubclassAttributes(Element e) throws GarrefenException {
    }

    /**
     * Walks only the direct children of the element, ignoring text nodes and any element not named
     * ResTypeAction. Each match becomes a ResTypeAction stored under its restype attribute, so a
     * later element with the same resource type replaces an earlier one.
     */
    protected void parseSubclassElements(Element e) throws GarrefenException {
        if (e != null) {
            Node node = e.getFirstChild();
            while (node != null) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element)node;
                    String tag = child.getTagName();
                    if (tag.equals(ResTypeAction.EL_RESTYPEACTION)) {
                        ResTypeAction resTypeAction = new ResTypeAction(child);
                        if (resTypeAction != null) {
                            if (_resTypeActions == null) {
                                _resTypeActions = new TreeMap();
                            }
                            _resTypeActions.put(resTypeAction.getResourceType(),
                                                resTypeAction);
                        }
                    }
                }
                node = node.getNextSibling();
            }
        }
    }

    /**
     * Returns the action text for the resource type, or null when there is no entry.
     */
    public String getAction(String resType) {
        String action = null;
        ResTypeAction resTypeAction = getResTypeAction(resType);
        if (resTypeAction != null) {
            action = resTypeAction.getAction();
        }
        return action;
    }

    /**
     * Adds or replaces the entry for resType with one that has only the resource type and action
     * set. Any earlier timeout, run-as settings or execution mode for that type are therefore
     * discarded. Nothing happens if either argument is null.
     */
    public void putAction(String resType, String action) {
        if ((resType != null) && (action != null)) {
            if (_resTypeActions == null) {
                _resTypeActions = new TreeMap();
            }
            _resTypeActions.put(resType, new ResTypeAction(resType, action));
        }
    }

    /**
     * Works like the two-argument form but also records the action type, run-as user and password,
     * and timeout. The timeout is kept as a string and is only parsed when getTimeout is called.
     * Execution mode is not a parameter, so it is left null.
     */
    public void putAction(String resType, String action, String actionType,
                          String runAsUser, EncryptedData runAsPassword,
                          String timeout) {
        if ((resType != null) && (action != null)) {
            if (_resTypeActions == null) {
                _resTypeActions = new TreeMap();
            }
            _resTypeActions.put(resType, new ResTypeAction(resType, action,
                                                           actionType, runAsUser,
                                                           runAsPassword,
                                                           timeout));
        }
    }

    /**
     * Removes the entry and returns its action text, or null if there was no map or no entry for
     * resType.
     */
    public String removeAction(String resType) {
        String s = null;
        if (_resTypeActions != null) {
            ResTypeAction resTypeAction =
                (ResTypeAction)_resTypeActions.remove(resType);
            if (resTypeAction != null) {
                s = resTypeAction.getAction();
            }
        }
        return s;
    }

    
    /**
     * Converts the stored timeout string to an int, falling back to DEFAULT_TIMEOUT. For example,
     * "120000" yields 120000, while "0", "-5", a missing timeout or a missing entry all yield
     * 60000. A non-numeric string is not caught here, so Integer.parseInt throws
     * NumberFormatException to the caller, unlike ResTypeAction.getIntTimeout.
     */
    public int getTimeout(String resType) {
        String timeoutStr = null;
        ResTypeAction resTypeAction = getResTypeAction(resType);
        if (resTypeAction != null) {
            timeoutStr = resTypeAction.getTimeout();
        }

        int timeout = DEFAULT_TIMEOUT;
        if (timeoutStr != null) {
            timeout = Integer.parseInt(timeoutStr);
            if (timeout <= 0) {
                timeout = DEFAULT_TIMEOUT;
            }
        }

        return timeout;
    }

    public String getActionType(String resType) {
        String actionType = null;
        ResTypeAction resTypeAction = getResTypeAction(resType);
        if (resTypeAction != null) {
            actionType = resTypeAction.getActionType();
        }
        return actionType;
    }

    /**
     * The execution mode can only come from parsed XML or from setExecMode on the entry, since
     * neither putAction method sets it.
     */
    public String getExecMode(String resType) {
        String execMode = null;

        ResTypeAction resTypeAction = getResTypeAction(resType);
        if (resTypeAction != null) {
            execMode = resTypeAction.getExecMode();
        }

        return execMode;
    }

    public String getRunAsUser(String resType) {
        String runAs = null;
        ResTypeAction resTypeAction = getResTypeAction(resType);
        if (resTypeAction != null) {
            runAs = resTypeAction.getRunAsUser();
        }
        return runAs;
    }

    public EncryptedData getRunAsPassword(String resType) {
        EncryptedData runAsPass = null;
        ResTypeAction resTypeAction = getResTypeAction(resType);
        if (resTypeAction != null) {
            runAsPass = resTypeAction.getRunAsPassword();
        }
        return runAsPass;
    }

    /**
     * Shared lookup behind every per-type getter. It returns null while the map is unset. Once the
     * map exists, a null resType reaches TreeMap.get, which throws NullPointerException for a null
     * key under natural ordering.
     */
    public ResTypeAction getResTypeAction(String resType) {
        ResTypeAction ret = null;
        if (_resTypeActions != null) {
            ret = (ResTypeAction)_resTypeActions.get(resType);
        }
        return ret;
    }

    //**** Nested Class ****// 

    public static class ResTypeAction {

        /**
         * Attribute and element names shared by toXml and parseXml; both sides must use the same
         * names for an entry to survive a write and re-read.
         */
        private static final String AT_RESTYPE = "restype";
        private static final String AT_TIMEOUT = "timeout";
        public static final String EL_RESTYPEACTION = "ResTypeAction";
        private static final String EL_RUNAS_PASS = "RunAsPassword";
        private static final String EL_ACTION = "act";
        private static final String AT_RUN_AS_USER = "runAsUser";
        private static final String AT_ACTION_TYPE = "actionType";
        private static final String AT_EXEC_MODE = "execMode";

        private String _resourceType;
        private String _action;
        private String _timeout;
        private String _actionType;
        private String _runAsUser;
        private String _execMode;
        private EncryptedData _runAsPassword;

        /**
         * Used only to record a failure to rebuild the run-as password in parseXml.
         */
        private static final Trace tr = TraceManager.getTrace(ResTypeAction.class.getName());

        public ResTypeAction(String resourceType, String action) {
            _resourceType = resourceType;
            _action = action;
        }

        public ResTypeAction(String resourceType, String action, String timeout) {
            _resourceType = resourceType;
            _action = action;
            _timeout = timeout;
        }

        public ResTypeAction(String resourceType, String action, String actionType,
                             String runAsUser, EncryptedData runAsPassword,
                             String timeout) {
            _resourceType = resourceType;
            _action = action;
            _actionType = actionType;
            _runAsUser = runAsUser;
            _runAsPassword = runAsPassword;
            _timeout = timeout;
        }

        /**
         * Leaves every field null when the element is null, because parseXml then does nothing.
         */
        public ResTypeAction(Element e) {
            parseXml(e);
        }

        public String getResourceType() {
            return _resourceType;
        }

        public String getAction() {
            return _action;
        }

        public String getTimeout() {
            return _timeout;
        }

        public String getActionType() {
            return _actionType;
        }

        public String getRunAsUser() {
            return _runAsUser;
        }

        public String getExecMode() {
            return _execMode;
        }

        public EncryptedData getRunAsPassword() {
            return _runAsPassword;
        }

        public void setResourceType(String resourceType) {
            _resourceType = resourceType;
        }

        public void setAction(String action) {
            _action = action;
        }

        public void setTimeout(String timeout) {
            _timeout = timeout;
        }

        public void setRunAsUser(String userName) {
            _runAsUser = userName;
        }

        /**
         * Accepts either an EncryptedData, which is stored as is, or a String, which is wrapped in
         * a new EncryptedData. A null argument clears the password, and a non-null object of any
         * other type leaves the current password unchanged. parseXml relies on the null case, so a
         * password element that cannot be rebuilt ends up clearing the password.
         */
        public void setRunAsPassword(Object pass) {
            if (pass != null) {
                if (pass instanceof EncryptedData) {
                    _runAsPassword = (EncryptedData)pass;
                }
                if (pass instanceof String) {
                    _runAsPassword = new EncryptedData((String)pass);
                }
            } else {
                _runAsPassword = null;
            }
        }

        public void setActionType(String actionType) {
            _actionType = actionType;
        }

        public void setExecMode(String execMode) {
            _execMode = execMode;
        }

        /**
         * Parses the timeout leniently. A non-numeric value such as "abc", or a missing timeout
         * (parseInt(null) also throws NumberFormatException), yields 0 instead of an exception.
         * Negative numbers are returned unchanged.
         */
        public int getIntTimeout() {
            int ret = 0;
            try {
                ret = Integer.parseInt(getTimeout());
            } catch (NumberFormatException e) {
                // ignore
            }
            return ret;
        }

        /**
         * Writes the element with restype, timeout, actionType and runAsUser attributes, adding
         * execMode only when it is set. Next comes an optional RunAsPassword child wrapping the
         * serialized EncryptedData, and last the act element holding the action text. The
         * RunAsPassword child and its content use fixed indents 2 and 4 rather than values derived
         * from indent. parseXml reads this same layout back.
         */
        public void toXml(StringBuffer b, int indent) {
            XmlUtil.addOpenStartTag(b, indent, EL_RESTYPEACTION);
            XmlUtil.addAttribute(b, AT_RESTYPE, _resourceType);
            XmlUtil.addAttribute(b, AT_TIMEOUT, _timeout);
            XmlUtil.addAttribute(b, AT_ACTION_TYPE, _actionType);
            XmlUtil.addAttribute(b, AT_RUN_AS_USER, _runAsUser);
            if ( _execMode != null )
                XmlUtil.addAttribute( b, AT_EXEC_MODE, _execMode );
            XmlUtil.closeStartTag(b);
            if (_runAsPassword != null ) {
                XmlUtil.addStartTag(b, 2, EL_RUNAS_PASS, true);
                XmlObjectFactory.toXml(b, 4, _runAsPassword );
                XmlUtil.addEndTag(b, 2, EL_RUNAS_PASS);
            }
            XmlUtil.addElement(b, indent + 2, EL_ACTION, _action);
            XmlUtil.addEndTag(b, indent, EL_RESTYPEACTION);
        }

        /**
         * Reads the attributes into the fields, overwriting earlier values, then scans the direct
         * child elements. The act element supplies the action text, and RunAsPassword must hold
         * one child element that XmlObjectFactory turns back into an object. If that creation
         * fails, the exception is traced and setRunAsPassword receives null, clearing the
         * password. If the inner element is absent, the password is left as it was. With repeated
         * act elements, the last one's content wins.
         */
        public void parseXml(Element e) {
            final String METHOD = "parseXml";
            if (e != null) {
                _resourceType = XmlUtil.getAttribute(e, AT_RESTYPE);
                _timeout = XmlUtil.getAttribute(e, AT_TIMEOUT);
                _runAsUser = XmlUtil.getAttribute(e, AT_RUN_AS_USER);
                _actionType = XmlUtil.getAttribute(e, AT_ACTION_TYPE);
                _execMode = XmlUtil.getAttribute(e, AT_EXEC_MODE);
                Node node = e.getFirstChild();
                while (node != null) {
                    if (node.getNodeType() == Element.ELEMENT_NODE) {
                        Element child = (Element)node;
                        String tag = child.getTagName();
                        if (tag.equals(EL_ACTION)) {
                            _action = XmlUtil.getContent(child);
                        }
                        if (tag.equals(EL_RUNAS_PASS)) {
                            // Should contain an encrypted object
                            Element runAsPw = XmlUtil.getChildElement(child);
                            if (runAsPw != null) {
                                Object pw = null;
                                try {
                                    pw = XmlObjectFactory.create(runAsPw);
                                } catch (GarrefenException we) {
                                    tr.caught4(METHOD, we);
                                }
                                setRunAsPassword(pw);
                            }
                        }
                    }
                    node = node.getNextSibling();
                }
            }
        }
    }
}
