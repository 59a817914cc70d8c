package com.sun.idm.rpc.sap.grc.ae51;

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
 * Implementation for the AccessEnforcer 5.1 interface. Every service client it creates is given
 * the base URL passed to the constructor.
 */
public final class AccessEnforcer51 implements AccessEnforcer
{
    public static final String code_id =
            "$Id: AccessEnforcer51.java,v 1.12 2008/11/05 21:56:38 devuser Exp $";
    
    /**
     * These public names repeat the service classes' constants. PROVISION_LOG and AUDIT_LOG are
     * also the log names and list keys that getProvisionStatus, getRequestState and getAttributes
     * compare against.
     */
    public  static final String SUBMIT_REQUEST = AE51SubmitRequest.SUBMIT_REQUEST;
    public  static final String PROVISION_LOG  = AE51ProvisionLog.PROVISION_LOG;
    public  static final String AUDIT_LOG      = AE51AuditLog.AUDIT_LOG;
    public  static final String SELECT_SYSTEM  = AE51SelectSystem.SELECT_SYSTEM;
    public  static final String WF_REQUEST_SUBMISSION = AE51WFRequestSubmission.WF_REQUEST_SUBMISSION;
    
    private String _baseUrl;
    private GenericObject _webSvcTypes;
    
    private static final String VERSION    = "5.1";
    
    public AccessEnforcer51(String baseUrl)
    {
        _baseUrl  = baseUrl;
    }
    
    /**
     * Get the version identifier for this AccessEnforcer implementation.  The 
     * version identifier should identify the AccessEnforcer version supported 
     * by the implementation (as opposed to the version of the implementation 
     * itself).
     * 
     * The version is specified as: <major>.<minor>
     * 
     * Examples: 5.1 5.3
     */
    public String getVersion()
    {
        return VERSION;
    }
    
    /**
     * Create the web service client for the given svcType, using the base URL
     * of this AccessEnforcer.
     * 
     * @param svcType
     * @return the service, or null if this AccessEnforcer has none for svcType
     */
    public AccessEnforcerService createWebService(
            AccessEnforcerServiceType svcType)
    {
        // Stays null for any svcType not listed below. A null svcType also gives null, because
        // equals is called on the constant.
        AccessEnforcerService svc = null;
        
        if (AccessEnforcerServiceType.SUBMIT_REQUEST.equals(svcType)) {
            svc = new AE51SubmitRequest(_baseUrl);
        } else if (AccessEnforcerServiceType.PROVISION_LOG.equals(svcType)) {
            svc = new AE51ProvisionLog(_baseUrl);
        } else if (AccessEnforcerServiceType.AUDIT_LOG.equals(svcType)) {
            svc = new AE51AuditLog(_baseUrl);
        } else if (AccessEnforcerServiceType.SELECT_SYSTEM.equals(svcType)) {
            svc = new AE51SelectSystem(_baseUrl);
        } else if (AccessEnforcerServiceType.WF_REQUEST_SUBMISSION.equals(svcType)) {
            svc = new AE51WFRequestSubmission(_baseUrl);
        }
        
        return svc;
    }
    
    /**
     * If this AccessEnforcer is implemented as a WebServices client to AccessEnforcer 
     * webservices interfaces, then this is the central place to define which
     * of those AccessEnforcer WebServices are available for usage.
     * 
     * This method returns the names of the various WebServices available in a 
     * GenericObject, listed under the attribute "ServiceTypes".
     * 
     * @return Generic Object with a list of strings that are AccessEnforcerServiceTypes
     */
    public GenericObject getWebServiceTypes()
    {
        // Built on the first call and cached. Later calls return the same object, so changes made
        // by one caller are seen by the next.
        if (_webSvcTypes == null) {
            _webSvcTypes = new GenericObject();
            // If an add throws, the exception is dropped, and the partly filled object is still
            // cached and returned.
            try {
                _webSvcTypes.add("ServiceTypes", AE51SubmitRequest.SUBMIT_REQUEST);
                _webSvcTypes.add("ServiceTypes", AE51ProvisionLog.PROVISION_LOG);
                _webSvcTypes.add("ServiceTypes", AE51AuditLog.AUDIT_LOG);
                _webSvcTypes.add("ServiceTypes", AE51SelectSystem.SELECT_SYSTEM);
                _webSvcTypes.add("ServiceTypes", AE51WFRequestSubmission.WF_REQUEST_SUBMISSION);
            } catch (GarrefenException e) {

            }
        }
        
        return _webSvcTypes;
    }
    
    // ========================================
    // List features implementation
    // ========================================
    
    /**
     * provides the ability to query an AccessEnforcer for a list of objects.
     * AccessEnforcerObject.getName() specifies the name to use as 
     * the root of the GenericObject.
     * 
     * Parameters for this method are implementation specific.
     */
    public GenericObject listObjects(AccessEnforcerObject type, Map options) throws GarrefenException
    {
        // A null type returns null. A type that is neither REQUEST_TYPE nor APPLICATION returns an
        // empty GenericObject named after the type.
        GenericObject retObj = null;
        
        if (type != null) {
            retObj = new GenericObject();
            
            String typeName = type.getName();
            retObj.setName(typeName);
        
            // Each value is added under the type name, so the object carries one list of the seven
            // request types.
            if (AccessEnforcerObject.REQUEST_TYPE.equals(type)) {
                // Fixed list of supported request types
                retObj.add(typeName, "NEW");
                retObj.add(typeName, "NEW_HIRE");
                retObj.add(typeName, "CHANGE");
                retObj.add(typeName, "DELETE");
                retObj.add(typeName, "LOCK");
                retObj.add(typeName, "UNLOCK");
                retObj.add(typeName, "INFORMATION");
                
            } else if (AccessEnforcerObject.APPLICATION.equals(type)) {
                // Use AE51SelectSystem service to return applications
                AccessEnforcerService svc = 
                        createWebService(AccessEnforcerServiceType.SELECT_SYSTEM);
                
                GenericObject args = new GenericObject();
                
                // options must be non-null on this path. Only these two keys are forwarded, and an
                // absent key is left out of args rather than sent as null.
                Object appType = options.get("ApplicationType");
                Object sysType = options.get("SystemType");
                
                if (appType != null) {
                    args.put("ApplicationType", appType);
                }
                if (sysType != null) {
                    args.put("SystemType", sysType);
                }
                
                // The service result replaces retObj, so the name set above is not kept for
                // applications.
                retObj = svc.callService(args);
            }
        }
        
        return retObj;
    }
    
    /**
     * Not implemented by this AccessEnforcer; always returns null.
     */
    public GenericObject getObjects(AccessEnforcerObject type, Map options) throws GarrefenException
    {
        GenericObject retObj = null;
        
        return retObj;
    }

    
    // ================================================
    // Provision Status feature implementation
    // ================================================
    
    /**
     * Test the provision log for this request.
     * 
     * If the provisionLog has provision log data for the 
     * request, then return an AEProvisionStatus for it. The AEProvisionStatus can be used to access/test the 
     * provisioning status for this request and the individual actions.
     * 
     * Null if the provisionLog is null or does not have information. 
     *   
     * @param requestNo Request Number (ID) to retrieve the status of
     * @param provLog - generic object containing the complete provisioning log.
     * @return ProvisionStatus for the given request number.
     * @throws GarrefenException
     */
    public AEProvisionStatus getProvisionStatus(int requestNo, GenericObject provLog) 
        throws GarrefenException
    {
        // The number becomes its decimal string, for example 42 becomes "42", and that string is
        // compared exactly with requestNo.
        return getProvisionStatus(String.valueOf(requestNo), provLog);
    }
    
    /**
     * Test the provision log for this request.
     * 
     * If the provisionLog has provision log data for the 
     * request, then return an AEProvisionStatus for it. The AEProvisionStatus can be used to access/test the 
     * provisioning status for this request and the individual actions.
     * 
     * Null if the provisionLog is null or does not have information. 
     *   
     * @param requestNo Request Number (ID) to retrieve the status of
     * @param provLog - generic object containing the complete provisioning log.
     * @return ProvisionStatus for the given request number.
     * @throws GarrefenException if requestNo is empty or not a number
     */
    public AEProvisionStatus getProvisionStatus(String requestNo, GenericObject provLog) 
        throws GarrefenException
    {
        AEProvisionStatus status = null;
        
        // This check runs before provLog is looked at, so a bad number throws even when provLog is
        // null. Integer.parseInt accepts a sign and leading zeros, so "-5" and "007" pass.
        // Matching is by exact string, though, so "007" never finds an entry stored as "7". Values
        // outside the int range, such as "3000000000", are rejected.
        if ((requestNo == null) || (requestNo.length() <= 0) || !isNumber(requestNo)) {
            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "AE_REQUEST_INVALID", requestNo);
            throw new GarrefenException(msg);
        }
        
        if (provLog != null) {
            // See whether the provision log contains an entry for this request
            List list = provLog.getList(PROVISION_LOG);
            if (list != null) {
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    GenericObject go = (GenericObject) iter.next();
                    if (go != null) {
                        String reqNo = go.getString("requestNo");
                        if ((reqNo != null) && requestNo.equals(reqNo)) {
                            status = new AE51ProvisionStatus(go);
                            break;
                        }
                    }
                }
            }
            
        }
        return status;
    }
    
    /**
     * Returns true only for text that Integer.parseInt accepts. For example " 12" with a space, or
     * an empty string, gives false.
     */
    protected boolean isNumber(String reqNo)
    {
        boolean isNumber = false;
        if (reqNo != null) {
            try {
                // Integer.parseInt() throws NumberFormatException if not a number
                Integer.parseInt(reqNo);
                isNumber = true;
            } catch (NumberFormatException e) {
            }
        }
        return isNumber;
    }

    
    // =======================================
    // Feature based implementation
    // =======================================

    /**
     * Identify whether this AccessEnforcer implements the specified feature.
     * If it is not supported return false.
     */
    public boolean supports(AEFeature feature) 
    {
        // Returns false for every feature, including null.
        return false;
    }

    /**
     * No features are reported by this AccessEnforcer; returns null.
     */
    public GenericObject getFeatures() 
    {
        return null;
    }
    
    // =======================================
    // AuditLog Feature implementation
    // =======================================

    /*
     * Search the audit log for the entry whose filterAttr value matches
     * filterVal (ignoring case) and determine its AERequestState.
     */
    public AERequestState getRequestState(String filterAttr, String filterVal, 
                                          GenericObject auditLog)
        throws GarrefenException
    {
        AERequestState state = null;
        ErrorMessage msg = null;
        // Every path ends in either a non-null state or a GarrefenException. Errors are gathered in
        // msg and thrown once at the end.
        if ((filterVal == null) || (filterAttr == null))
        {
            msg = new ErrorMessage(Severity.ERROR, "AE_AUDITLOG_ATTR_REQUIRED_ERROR");
        }
        else if (auditLog != null)
        {
            // The audit log must have a non-null name. A log with any other name yields no state
            // and ends in AE_AUDITLOG_STATE_ERROR.
            if (auditLog.getName().equals(AUDIT_LOG))
            {
                List list = auditLog.getList(AUDIT_LOG);
                if (list != null)
                {
                    Iterator iter = list.iterator();
                    while (iter.hasNext())
                    {
                        GenericObject go = (GenericObject)iter.next();
                        if (go != null)
                        {
                            String attrVal = go.getString(filterAttr);
                            // Comparison ignores case, so "abc" matches "ABC". The first matching
                            // entry wins.
                            if ((attrVal != null) && filterVal.equalsIgnoreCase(attrVal))
                            {
                                state = new AE51RequestState(go);
                                break;  // break out of while
                            }
                        }

                    }// end of while
                }
            }
        } 
        else
        {
            msg = new ErrorMessage(Severity.ERROR, "AE_AUDITLOG_REQUIRED");
        }

        // No match, an empty or missing list, and a wrongly named log all arrive here, so this
        // method never returns null.
        if ((state == null) && (msg == null))
        {
            msg = new ErrorMessage(Severity.ERROR, "AE_AUDITLOG_STATE_ERROR");
        }

        if (msg != null)
        {
            throw new GarrefenException(msg);
        }
        return state;
    }
    
    /**
     * For this AccessEnforcer, given the auditLog find the request by
     * finding the requestId and then query its state.
     * 
     * Once the request is found, AE specific code is used to determine the state.
     *  
     * @param requestNumber
     * @return requestState
     * @throws GarrefenException if auditLog is null or the request is not found
     */
    public AERequestState getRequestState(int requestNumber, GenericObject auditLog)
        throws GarrefenException
    {
       // Filters audit log entries on their "requestId" attribute.
       return getRequestState("requestId", String.valueOf(requestNumber), auditLog);
    }
    
    /*
     * Same as getRequestState(int, GenericObject) for a request number given as a string.
     */
    public AERequestState getRequestState(String requestNumber, GenericObject auditLog)
        throws GarrefenException
    {
        return getRequestState("requestId", requestNumber, auditLog);
    }
    
    /**
     * For this AccessEnforcer, given a log, determine the actions that were performed.
     * 
     * The log may be a provision log or an audit log. Each entry's action
     * is converted to an IdM action name and mapped to the value of attrName
     * in that entry.
     * @param log - Either provision log or audit log 
     * @param attrName - the log attribute to collect for each action
     * @return task attribute data
     * @throws GarrefenException if log is not a known log or attrName is not a log attribute
     */
    public GenericObject getAttributes(GenericObject log, String attrName) 
                        throws GarrefenException
    {
      GenericObject data = null;
      ErrorMessage msg = null;
      if (log != null) {
        String name = log.getName();
        List list = null;
        String actionAttr = null;
        
        // A null log returns null with no exception. An invalid attrName still lets the loop run,
        // but the result is discarded when msg is thrown at the end. An unknown log name leaves
        // list null, so only the error is thrown.
        boolean dateAttr = false; // if the attr is date type
        if (PROVISION_LOG.equals(name)) {
          if (!PROVLOG_ATTRS.contains(attrName) ) {
            msg = new ErrorMessage(Severity.ERROR, "AE_PROVLOG_ATTR_ERROR", attrName);
          }
          // Only the date attribute of each log type goes through getDate. An entry whose date
          // cannot be read is skipped.
          dateAttr = "recDate".equals(attrName);
          list = log.getList(PROVISION_LOG);
          actionAttr = "logAction";
        }
        else if (AUDIT_LOG.equals(name)){
          if (!AUDITLOG_ATTRS.contains(attrName)) {
            msg = new ErrorMessage(Severity.ERROR, "AE_AUDITLOG_ATTR_ERROR", attrName);
          }
          dateAttr = "actionDate".equals(attrName);
          list = log.getList(AUDIT_LOG);
          actionAttr = "actionValue";
        }
        else {
          msg = new ErrorMessage(Severity.ERROR, "AE_NOTLOG_OBJ");
        }
        
        // Entries and their action values must be non-null here. Results are keyed by IdM action,
        // so when two entries map to the same action (two CHANGE entries, say) only the later
        // value is kept.
        if (list != null) {
          data = new GenericObject();
          Iterator iter = list.listIterator();
          while (iter.hasNext()) {
            GenericObject logGo = (GenericObject) iter.next();
            Object logActionAttrVal = null;
            if (dateAttr) {
              try {
                logActionAttrVal = logGo.getDate(attrName, false);
              }
              catch (GarrefenException e) {
                continue;
              }
            }
            else {
              logActionAttrVal = logGo.get(attrName);
            }
            
            String action = logGo.getString(actionAttr);
            String idmAction = convertAction(action);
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
    * Substring match, tested in this order and case-sensitive, so "create" is not converted.
    * UNLOCK must be tested before LOCK because "UNLOCK" contains "LOCK". An unmatched action is
    * returned unchanged, and a null action throws NullPointerException.
    */
   static final String convertAction(String action) 
   {
     String idmAction = action;
     if (action.indexOf("CREATE") >= 0) {
       idmAction = "Create";
     }
     else if (action.indexOf("CHANGE") >= 0) {
       idmAction = "Update";
     }
     else if (action.indexOf("ROLE DELETE") >= 0) {
       idmAction = "RoleDelete";
     }
     else if (action.indexOf("DELETE") >= 0) {
       idmAction = "Delete";
     }
     else if (action.indexOf("UNLOCK") >= 0) {
       idmAction = "Enable";
     }
     else if (action.indexOf("LOCK") >= 0) {
       idmAction = "Disable";
     }
     else if (action.indexOf("ROLE ADD") >= 0) {
       idmAction = "RoleAdd";
     }
     else if (action.indexOf("ROLE KEEP") >= 0) {
       idmAction = "RoleKeep";
     }
     
     return idmAction;
   }
   
    /**
     * Permitted attrName values for each log type. contains uses equals, so names must match
     * exactly, including case.
     */
    private static final List PROVLOG_ATTRS = Arrays.asList(new String[] {"userId", "logAction", "description", "newValue", 
      "changedBy", "recDate", "requestNo", "system"});
    
    private static final List AUDITLOG_ATTRS = Arrays.asList(new String[] {  "requestId", "logDetails", "status", "requestedBy", "priority",
        "submittedBy", "createDate", "requestHst", "userId", "actionValue", "dependentId",
        "dependentId", "displayString", "id", "path", "reqNo", "stage", "actionDate", "childDTOs"});
}
