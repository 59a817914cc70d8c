package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AEFeature;
import com.sun.idm.rpc.sap.grc.AEProvisionStatus;
import com.sun.idm.rpc.sap.grc.AERequestState;
import com.sun.idm.rpc.sap.grc.AccessEnforcer;
import com.sun.idm.rpc.sap.grc.AccessEnforcerObject;
import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.util.GarrefenException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * This AccessEnforcer52 provides a specific implementation of AccessEnforcer
 * interface for SAP AccessEnforcer 5.2 in order to communicate between AE and IDM
 */
    
public final class AccessEnforcer52 implements AccessEnforcer {
    
    public static final String code_id = 
        "$Id: AccessEnforcer52.java,v 1.2 2008/11/05 21:56:39 devuser Exp $";
    
    /**
     * These names are taken from the service classes, so log objects and their list keys use the
     * same strings the services use. getProvisionStatus, getRequestState and getAttributes depend
     * on that match.
     */
    public static final String SUBMIT_REQUEST = AE52SubmitRequest.SUBMIT_REQUEST;
    public static final String PROVISION_LOG = AE52ProvisionLog.PROVISION_LOG;
    public static final String AUDIT_LOG = AE52AuditLog.AUDIT_LOG;
    public static final String SELECT_SYSTEM = AE52SelectSystem.SELECT_SYSTEM;
    public static final String WF_REQUEST_SUBMISSION =
        AE52WFRequestSubmission.WF_REQUEST_SUBMISSION;
    
    // Base Url of Access Enforcer
    private String _baseUrl;
    
    // GO of activated AE web service types 
    private GenericObject _webSvcTypes;
    
    private static final String VERSION = "5.2"; 
    
    /**
     * The base URL is stored as given and passed to every service that createWebService builds.
     */
    public AccessEnforcer52(String baseUrl) {
        _baseUrl = baseUrl;
    }
    

    /** 
     * Returns the version of AccessEnforcer supported by this implementation
     * e.g. 5.2 
     * 
     * @return String
     */
    public String getVersion() {
        return VERSION;
    }
    
    
    /** 
     * Lists the values of the given object type: the fixed request types,
     * or the applications returned by the select system web service
     * 
     * @see com.sun.idm.rpc.sap.grc.AccessEnforcer#listObjects
     * @see com.sun.idm.rpc.sap.grc.AccessEnforcer#getObjects 
     */
    public GenericObject listObjects(AccessEnforcerObject type, Map options)
    throws GarrefenException {
        GenericObject retObj = null;
        
        // A null type returns null. A type that is neither REQUEST_TYPE nor APPLICATION returns an
        // empty object named after the type.
        if (type != null) {
            retObj = new GenericObject();
            String typeName = type.getName();
            retObj.setName(typeName);

            // Request types are a fixed list in this order, and no web service is called.
            if (AccessEnforcerObject.REQUEST_TYPE.equals(type)) {
                retObj.add(typeName, "NEW");
                retObj.add(typeName, "NEW_HIRE");
                retObj.add(typeName, "CHANGE");
                retObj.add(typeName, "DELETE");
                retObj.add(typeName, "LOCK");
                retObj.add(typeName, "UNLOCK");
                retObj.add(typeName, "INFORMATION");
                
            } else if (AccessEnforcerObject.APPLICATION.equals(type)) {

                // The select system service answers APPLICATION. Its result replaces the empty
                // object created above, and options must not be null here.
                AccessEnforcerService svc = 
                    this.createWebService(AccessEnforcerServiceType.SELECT_SYSTEM);
                
                GenericObject args = new GenericObject();
                Object appType = options.get("ApplicationType");
                Object sysType = options.get("SystemType");
                // Only filters that are present are passed, so an absent filter is left out
                // instead of being sent as null.
                if (appType != null) 
                    args.put("ApplicationType", appType);
                if (sysType != null)
                    args.put("SystemType", sysType);
                
                retObj = svc.callService(args);
            }
        }
        
        return retObj;
    }
    

    /** 
     * Unused for AE
     * 
     * @see com.sun.idm.rpc.sap.grc.AccessEnforcer#getObjects 
     */
    public GenericObject getObjects(AccessEnforcerObject type, Map options)
    throws GarrefenException {
        // This always returns null.
        GenericObject retObj = null;
        
        return retObj;
    }
    
    
    /** 
     * Method to test whether an AE feature is supported by this implementation
     * 
     * @return boolean
     */
    public boolean supports(AEFeature feature){
        // ToDo Implement features
        return false;
    }
    
    
    public GenericObject getFeatures(){
        // ToDo Implement features
        return null;
    }

    /** 
     * Method to create a <code>com.sun.idm.rpc.sap.grc.AccessEnforcerService</code>
     * object given the service type
     * 
     * @param svcType represents the AccessEnforcer Service type
     * 
     * @return <code>com.sun.idm.rpc.sap.grc.AccessEnforcerService</code>
     * 
     * @see com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType
     */
    
    public AccessEnforcerService createWebService(AccessEnforcerServiceType svcType) {
        // A null or unrecognised type yields null, so callers must check the result before calling
        // it.
        AccessEnforcerService svc = null;
        
        if (AccessEnforcerServiceType.SUBMIT_REQUEST.equals(svcType)) {
            svc = new AE52SubmitRequest(_baseUrl);
        
        } else if (AccessEnforcerServiceType.PROVISION_LOG.equals(svcType)) {
            svc = new AE52ProvisionLog(_baseUrl);
        
        } else if (AccessEnforcerServiceType.AUDIT_LOG.equals(svcType)) {
            svc = new AE52AuditLog(_baseUrl);
        
        } else if (AccessEnforcerServiceType.SELECT_SYSTEM.equals(svcType)) {
            svc = new AE52SelectSystem(_baseUrl);
            
        } else if (AccessEnforcerServiceType.WF_REQUEST_SUBMISSION.equals(svcType)) {
            svc = new AE52WFRequestSubmission(_baseUrl);
        }
        
        return svc;
    }

    

    /** 
     * Method to retrieve the list of supported <code>AccessEnforcerServiceType</code>
     * of this implementation
     * 
     * @return <code>com.garrefen.object.GenericObject</code>
     * 
     * @see com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType
     */
    public GenericObject getWebServiceTypes() {
        // The list is built on the first call and cached. Later calls return the same instance, so
        // a caller that changes it changes what every caller sees.
        if (_webSvcTypes == null) {
            _webSvcTypes = new GenericObject();

            // add declares GarrefenException. The five service type names go under "ServiceTypes"
            // in this fixed order.
            try {
                // ToDo need to add this to some resource
                _webSvcTypes.add("ServiceTypes", AE52SubmitRequest.SUBMIT_REQUEST);
                _webSvcTypes.add("ServiceTypes", AE52ProvisionLog.PROVISION_LOG);
                _webSvcTypes.add("ServiceTypes", AE52AuditLog.AUDIT_LOG);
                _webSvcTypes.add("ServiceTypes", AE52SelectSystem.SELECT_SYSTEM);
                _webSvcTypes.add("ServiceTypes", AE52WFRequestSubmission.WF_REQUEST_SUBMISSION);

            } catch (GarrefenException e) {
                // should never reach here as above are String object
            }
        }

        return _webSvcTypes;
    }


    /** 
     * Returns a <code>AEProvisionStatus</code> for the specified request number
     * 
     * @param requestNo the request number to search for
     * @param provLog to provide the provision logs
     * 
     * @return <code>com.sun.idm.rpc.sap.grc.AEProvisionStatus</code>
     * 
     * @throws GarrefenException when the request number is missing or not a number
     */
    public AEProvisionStatus getProvisionStatus(int requestNo, GenericObject provLog)
    throws GarrefenException {
        // The int becomes its decimal string and must equal "requestNo" exactly, e.g. 42 matches
        // "42" but not "042".
        return this.getProvisionStatus(String.valueOf(requestNo), provLog);
    }

    /** 
     * Returns a <code>AEProvisionStatus</code> for the specified request number
     * 
     * @param requestNo the request number to search for
     * @param provLog to provide the provision logs
     * 
     * @return <code>com.sun.idm.rpc.sap.grc.AEProvisionStatus</code>
     * 
     * @throws GarrefenException when the request number is missing or not a number
     */
    public AEProvisionStatus getProvisionStatus(String requestNo, GenericObject provLog)
    throws GarrefenException {
        AEProvisionStatus status = null;

        // The number is checked before provLog is looked at, so an invalid number throws even when
        // the log is null. Anything Integer.parseInt accepts passes, e.g. "-5" or "+7".
        if (requestNo == null || requestNo.length() <= 0 ||!isNumber(requestNo)) {
            ErrorMessage msg = new ErrorMessage(Severity.ERROR,
                "AE_REQUEST_INVALID", requestNo);
            throw new GarrefenException(msg);
        }
        // A null log, a missing list or no matching entry all return null instead of throwing.
        if (provLog != null) {
            List list = provLog.getList(PROVISION_LOG);

            if (list != null) {
                Iterator iter = list.iterator();

                while (iter.hasNext()) {
                    GenericObject go = (GenericObject) iter.next();
                    if (go != null) {
                        String reqNo = go.getString("requestNo");
                        // The comparison is case-sensitive and the first matching entry wins.
                        if (reqNo != null && requestNo.equals(reqNo)) {
                            status = new AE52ProvisionStatus(go);
                            break;
                        }
                    }
                }
            }
        }

        return status;
    }

    /**
     * This is true only when the whole string parses as an int. Null and out-of-range values such
     * as "2147483648" give false.
     */
    protected boolean isNumber(String reqNo) {
        boolean isNumber = false;

        if (reqNo != null) {
            try {
                Integer.parseInt(reqNo);
                isNumber = true;
            } catch (NumberFormatException e) {
                isNumber = false;
            }
        }

        return isNumber;
    }



    /**
     * Returns the request state of the requested attribute.
     * 
     * @param filterAttr the attribute to filter on
     * @param filterVal the attribute value to filter on
     * @param auditLog the AuditLog to search on
     * 
     * @return <code>com.sun.idm.rpc.sap.grc.AERequestState</code>
     * 
     * @throws GarrefenException when the filterVal or filterAttr is not specified
     */
    public AERequestState getRequestState(String filterAttr, String filterVal, 
        GenericObject auditLog) throws GarrefenException {
        AERequestState state = null;
        ErrorMessage msg = null;

        if (filterVal == null || filterAttr == null) {
            msg = new ErrorMessage(Severity.ERROR, "AE_AUDITLOG_ATTR_REQUIRED_ERROR");

        } else if (auditLog != null) {
            // A log under any other name is not searched, so no state is found for it.
            if (auditLog.getName().equals(AUDIT_LOG)) {
                List list = auditLog.getList(AUDIT_LOG);

                if (list != null) {
                    Iterator iter = list.iterator();

                    while (iter.hasNext()) {
                        GenericObject go = (GenericObject) iter.next();
                        if (go != null) {
                            String attrVal = go.getString(filterAttr);
                            // Matching ignores case, unlike getProvisionStatus, and the first
                            // matching entry wins.
                            if (attrVal != null && filterVal.equalsIgnoreCase(attrVal)) {
                                 // found a match!
                                state = new AE52RequestState(go);
                                break;
                            }
                        }
                    }
                }
            }

        } else {
            msg = new ErrorMessage(Severity.ERROR, "AE_AUDITLOG_REQUIRED");
        }

        // This method never returns null: no match, an empty list or a log of another name all end
        // in an exception.
        if (state == null && msg == null) {
            msg = new ErrorMessage(Severity.ERROR, "AE_AUDITLOG_STATE_ERROR");
        }
        if (msg != null) {
            throw new GarrefenException(msg);
        }

        return state;
    }



    /**
     * Returns the request state of the requested attribute
     * 
     * @param requestNumber  the number to search on
     * @param auditLog the AuditLog to search on
     * 
     * @return <code>com.sun.idm.rpc.sap.grc.AERequestState</code>
     * 
     * @throws GarrefenException when the request number has not been specified
     */
    public AERequestState getRequestState(int requestNumber, GenericObject auditLog)
    throws GarrefenException {
        // attribute filter : requestId
        // attribute value : requestNumber
        return this.getRequestState("requestId", String.valueOf(requestNumber), auditLog);
    }



    /**
     * Returns the request state of the requested attribute
     * 
     * @param requestNumber  the number to search on
     * @param auditLog the AuditLog to search on
     * 
     * @return <code>com.sun.idm.rpc.sap.grc.AERequestState</code>
     * 
     * @throws GarrefenException when the request number has not been specified
     */
    public AERequestState getRequestState(String requestNumber, GenericObject auditLog)
        throws GarrefenException {
        // The request number is matched case-insensitively against each entry's "requestId".
        return this.getRequestState("requestId", requestNumber, auditLog);
    }

    
    

    /**
     * Returns the GenericObject containing the requested values for the requested attribute
     * 
     * @param log  the AE log be searching on
     * @param attrName the attribute to search on
     * 
     * @return <code>com.garrefen.object.GenericObject</code>
     * 
     * @throws GarrefenException when the log is not an AE log or the attribute is not valid for it
     */
    public GenericObject getAttributes(GenericObject log, String attrName) 
        throws GarrefenException {

        // A null log returns null without an error. An unknown log name leaves list null and ends
        // in AE_NOTLOG_OBJ.
        GenericObject data = null;
        ErrorMessage msg = null;

        if (log != null) {
            String name = log.getName();
            List list = null;
            String actionAttr = null;
            boolean dateAttr = false;

            if (PROVISION_LOG.equals(name)) {
                // If the attribute is not allowed, the loop below still runs, but the error is
                // thrown before any data is returned.
                if (!this.PROVLOG_ATTRS.contains(attrName)) {
                    msg = new ErrorMessage(Severity.ERROR, 
                        "AE_PROVLOG_ATTR_ERROR", attrName);
                }
                // Only "recDate" here and "actionDate" below are read as dates; every other
                // attribute is returned as stored.
                dateAttr = "recDate".equals(attrName);
                // this is a List, use key param to get value
                list = log.getList(PROVISION_LOG);
                actionAttr = "logAction";

            } else if (AUDIT_LOG.equals(name)) {
                if (!this.AUDITLOG_ATTRS.contains(attrName)) {
                    msg = new ErrorMessage(Severity.ERROR, 
                        "AE_AUDITLOG_ATTR_ERROR", attrName);
                }
                dateAttr = "actionDate".equals(attrName);
                // this is a List, use key param to get value
                list = log.getList(AUDIT_LOG);
                actionAttr = "actionValue";

            } else {
                msg = new ErrorMessage(Severity.ERROR, "AE_NOTLOG_OBJ"); 
            }

            if (list != null) {
                data = new GenericObject();
                // Results are keyed by the converted action, so entries with the same action
                // overwrite each other and the last one wins. For example, two CREATE_USER entries
                // leave only the later value under "Create".
                Iterator iter = list.listIterator();
                
                while (iter.hasNext()) {
                    GenericObject logGo = (GenericObject) iter.next();

                    Object logActionAttrVal = null;

                    if (dateAttr) {
                        // date attributes
                        try {
                            // An entry whose date cannot be read is skipped, and its action is not
                            // added.
                            logActionAttrVal =
                                logGo.getDate(attrName, false);

                        } catch (GarrefenException e) {
                            // can not be there
                            continue;
                        }

                    } else {
                        // string attributes
                        logActionAttrVal = logGo.get(attrName);
                    }

                    // convert AE values to IDM
                    // e.g. CREATE_USER to Create

                    String action = logGo.getString(actionAttr);
                    // The action attribute must be present, because convertAction calls indexOf on
                    // it.
                    String idmAction = AccessEnforcer52.convertAction(action); 
                    data.put(idmAction, logActionAttrVal);
                }
            }
        }

        if (msg != null) {
            GarrefenException e = new GarrefenException(msg);
            throw e;
        }

        return data;
    }


    /**
     * Converts from AE to IDM event values
     * @param action AE value
     */
    
    static final String convertAction(String action) {
        // Checks are substring matches taken in order. "UNLOCK" must be tested before "LOCK"
        // because it contains it, so "USER_UNLOCK" gives "Enable". Unmatched values are returned
        // unchanged, and a null action throws NullPointerException.
        String idmAction = action;

        if (action.indexOf("CREATE") >= 0) {
            idmAction = "Create";
        } else if (action.indexOf("CHANGE") >= 0) {
            idmAction = "Update";
        } else if (action.indexOf("ROLE DELETE") >= 0) {
            idmAction = "RoleDelete";
        } else if (action.indexOf("DELETE") >= 0) {
            idmAction = "Delete";
        } else if (action.indexOf("UNLOCK") >= 0) {
            idmAction = "Enable";
        } else if (action.indexOf("LOCK") >= 0) {
            idmAction = "Disable";
        } else if (action.indexOf("ROLE ADD") >= 0) {
            idmAction = "RoleAdd";
        } else if (action.indexOf("ROLE KEEP") >= 0) {
            idmAction = "RoleKeep";
        }
        return idmAction;
    }
    
    
    /**
     * These are the attribute names getAttributes accepts for a provision log.
     */
    private static final List PROVLOG_ATTRS = Arrays.asList(new String[]{
        "userId", 
        "logAction", 
        "description", 
        "newValue", 
        "changedBy", 
        "recDate", 
        "requestNo", 
        "system" 
    });
    /**
     * These are the attribute names getAttributes accepts for an audit log.
     */
    private static final List AUDITLOG_ATTRS = Arrays.asList(new String[]{
        "requestId", 
        "logDetails", 
        "status", 
        "requestedBy", 
        "priority", 
        "submittedBy", 
        "createDate", 
        "requestHst", 
        "userId", 
        "actionValue", 
        "dependentId", 
        "dependentId", 
        "displayString",
        "id", 
        "path", 
        "reqNo", 
        "stage", 
        "actionDate", 
        "childDTOs" 
    });
   
}
