/*
 * Calls the audit log web service with search values taken from a GenericObject and turns the
 * reply into nested GenericObjects. The constructor points a per-instance locator at the base URL
 * plus the service path. callService gets a port from that locator, sends the search values, and
 * copies each log entry, its request history entries and their child entries into lists stored
 * under the attribute key constants. getArgumentData declares every accepted argument as a string
 * and caches that description in a static field shared by all instances. AE51RequestState reads
 * entries back through these same key constants, so renaming one changes both sides.
 */
package com.sun.idm.rpc.sap.grc.ae51;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog.AEAuditLogService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog.AEAuditLogService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog.ArrayOfAuditLogDTO1;
import com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog.AuditLogDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog.AuditLogResult;
import com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog.RequestHistoryDTO;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.rpc.ServiceException;

/**
 * Retrieves the audit log.
 *
 */
final class AE51AuditLog extends AccessEnforcerService
{
    public static final String code_id = "$Id: AE51AuditLog.java,v 1.7 2008/11/05 21:56:38 devuser Exp $";

    /**
     * Serves three roles: the name of the returned object, the key under which the entry list is
     * stored in it, and the value getName returns.
     */
    static final String AUDIT_LOG = AccessEnforcerServiceType.AUDIT_LOG.getName();

    /** Path to the audit log web service. */
    private static final String AUDIT_LOG_PATH = "AEAuditLogService_5_2/Config1?style=document";

    /** Audit log locator **/
    private AEAuditLogService_5_2Locator _locator = new AEAuditLogService_5_2Locator();

    /* These constants represent the audit log search attributes. */
    /** The audit log attribute for the user's first name. */
    static final String FIRST_NAME = "FirstName";
    /** The audit log attribute for the user's last name. */
    static final String LAST_NAME = "LastName";
    /** The audit log attribute for the user's action. */
    static final String ACTION = "Action";
    /** The audit log attribute for a request number. */
    static final String REQUEST_NUMBER = "RequestNumber";

    /* These constants represent the expected Access Enforcer attributes. */
    static final String AUDITLOG_REQUEST_ID = "requestId";
    static final String AUDITLOG_LOG_DETAILS = "logDetails";
    static final String AUDITLOG_STATUS = "status";
    static final String AUDITLOG_REQUESTED_BY = "requestedBy";
    static final String AUDITLOG_PRIORITY = "priority";
    static final String AUDITLOG_SUBMITTED_BY = "submittedBy";
    static final String AUDITLOG_CREATE_DATE = "createDate";
    static final String AUDITLOG_REQUEST_HISTORY = "requestHst";
    
    // constants for RequestHistoryDTO
    static final String AUDITLOG_USER_ID = "userId";
    static final String AUDITLOG_ACTION_VALUE = "actionValue";
    static final String AUDITLOG_DEPENDENT_ID = "dependentId";
    static final String AUDITLOG_DESCRIPTION = "description";
    static final String AUDITLOG_DISPLAY_STRING = "displayString";
    static final String AUDITLOG_ID = "id";
    static final String AUDITLOG_PATH = "path";
    static final String AUDITLOG_REQ_NO = "reqNo";
    static final String AUDITLOG_STAGE = "stage";
    static final String AUDITLOG_ACTION_DATE = "actionDate";
    static final String AUDITLOG_CHILD_DTOS = "childDTOs";
    
    // Action values specified during a call to the audit log.
    /** An action value for creating an Access Enforcer user. */
    static final String ACTION_CREATED = "USER CREATE";
    /** An action value for changing an Access Enforcer user. */
    static final String ACTION_CHANGED = "USER CHANGE";
    /** An action value for deleting an Access Enforcer user. */
    static final String ACTION_DELETED = "USER DELETE";
    /** An action value for locking an Access Enforcer user. */
    static final String ACTION_LOCKED = "USER LOCKED";
    /** An action value for unlocking an Access Enforcer user. */
    static final String ACTION_UNLOCKED = "USER UNLOCKED";

    /**
     * Holds the argument description, built when first needed and then reused by every instance;
     * volatile so a finished object set by one thread is seen by others.
     */
    private static volatile GenericObject _attrs;

    /**
     * Object constructor.
     */
    AE51AuditLog(String baseUrl)
    {
        // The path is appended with no separator, so the base URL must end with a slash; a base of
        // "x/" gives "x/AEAuditLogService_5_2/Config1?style=document".
        _locator.setConfig1Port_DocumentEndpointAddress(
                baseUrl + AUDIT_LOG_PATH);
    }

    /**
     * Returns null when args is null, the service returns no result, or the result has no log
     * array. Otherwise it returns an object named after this service, which gets the entry list
     * only when at least one entry came back. Service and remote failures are rethrown as
     * GarrefenException.
     */
    public GenericObject callService(GenericObject args)
        throws GarrefenException
    {
        // This stays null, and is returned as null, when args is null, the service returns no
        // result, or the result carries no log array wrapper.
        GenericObject auditLog = null;
        if (args != null)
        {
            String firstname = args.getString(FIRST_NAME);
            String lastname = args.getString(LAST_NAME);
            // ValidFrom and ValidTo are literal keys that must match those declared in
            // getArgumentData; they are forwarded as strings and never parsed here.
            String fromDate = args.getString("ValidFrom");
            String toDate = args.getString("ValidTo");
            String action = args.getString(ACTION);
            // The request number is the only search value sent exactly as given, with no case
            // change.
            String requestId = args.getString(REQUEST_NUMBER);
            
            // service result
            AuditLogResult result = null;
            
            // Either failure type is held here so that one GarrefenException wraps it and keeps it
            // as the cause.
            Exception ex = null;
            try
            {
                // A new port is obtained from the locator on every call, so endpoint changes made
                // on the locator apply to the next call.
                AEAuditLogService_5_2Vi_Document port =
                    _locator.getConfig1Port_Document();
                
                // NOTE: all the search args except the request id are upperCased
                result = port.getAuditLogs(requestId,
                        (firstname != null) ? firstname.toUpperCase() : null,
                                (lastname != null) ? lastname.toUpperCase() : null,
                        (fromDate != null) ? fromDate.toUpperCase() : null,
                        (toDate != null) ? toDate.toUpperCase() : null,
                        (action != null ) ? action.toUpperCase() : null);
            } catch (ServiceException e) {
                ex = e;
            } catch (RemoteException e) {
                ex = e;
            }
            
            // Only ServiceException and RemoteException are caught above, so any runtime exception
            // from the port passes out unwrapped.
            if(ex != null ) {
                ErrorMessage msg = new ErrorMessage(Severity.ERROR, "Access Enforcer web service error.");
                // The original exception becomes the cause, so its detail is kept beneath the
                // generic error message.
                throw new GarrefenException(msg, ex);
            }
            
            if(result != null) {
                
                // The inner array is unwrapped in two steps: first the wrapper object from the
                // result, then the array from that wrapper.
                ArrayOfAuditLogDTO1 log = result.getAuditLogDTO();
                if(log != null) {
                    // The named object is created as soon as the wrapper exists, so an empty or
                    // null inner array yields an object with a name but no entry list under
                    // AUDIT_LOG.
                    auditLog = new GenericObject();
                    auditLog.setName(AUDIT_LOG);
                    
                    AuditLogDTO[] logs = log.getAuditLogDTO();
                    
                    // For example, a reply with 3 entries produces a list of 3 GenericObjects, in
                    // the order the service sent them.
                    if (logs != null && logs.length > 0) {
                        ArrayList auditLogsList = new ArrayList(logs.length);
                        
                        for (int i = 0; i < logs.length; i++) {
                            
                            // create genericObject for auditLog{}
                            GenericObject auditLogGo = new GenericObject();
                            // Each value is stored exactly as the DTO getter returns it, with no
                            // conversion or check.
                            auditLogGo.put(AUDITLOG_REQUEST_ID, logs[i].getRequestId());
                            auditLogGo.put(AUDITLOG_LOG_DETAILS, logs[i].getLogDetails());
                            auditLogGo.put(AUDITLOG_STATUS, logs[i].getStatus());
                            auditLogGo.put(AUDITLOG_REQUESTED_BY, logs[i].getRequestedBy());
                            auditLogGo.put(AUDITLOG_PRIORITY, logs[i]. getPriority());
                            auditLogGo.put(AUDITLOG_SUBMITTED_BY, logs[i].getSubmittedBy());
                            
                            // createDate is a Calendar object
                            Calendar alogCreateDate = logs[i].getCreateDate();
                            if (alogCreateDate != null) {
                                // The Calendar is stored as a Date via getTime, which is what
                                // AE51RequestState.getCreateDate reads; when the service sends no
                                // date, the key is left out entirely.
                                auditLogGo.put(AUDITLOG_CREATE_DATE,alogCreateDate.getTime());
                            } 
                            
                            RequestHistoryDTO[] reqHist = logs[i].getRequestHst(); 
                            
                            // The request history key is written only when at least one history
                            // entry exists, so callers must handle its absence.
                            if (reqHist != null && reqHist.length > 0) {
                                ArrayList reqHistList = new ArrayList(reqHist.length);
                                 for (int j = 0; j < reqHist.length; j++) {
                                     // auditlog{}{requestHst} 
                                     GenericObject reqHstGo = new GenericObject();
                                     reqHstGo.put(AUDITLOG_USER_ID, reqHist[j].getUserId());
                                     reqHstGo.put(AUDITLOG_ACTION_VALUE, reqHist[j].getActionValue());
                                     reqHstGo.put(AUDITLOG_DEPENDENT_ID, reqHist[j].getDependentId());
                                     reqHstGo.put(AUDITLOG_DESCRIPTION, reqHist[j]. getDescription());
                                     reqHstGo.put(AUDITLOG_DISPLAY_STRING, reqHist[j].getDisplayString());
                                     reqHstGo.put(AUDITLOG_ID, reqHist[j].getId());
                                     reqHstGo.put(AUDITLOG_PATH, reqHist[j].getPath());
                                     reqHstGo.put(AUDITLOG_REQ_NO, reqHist[j].getReqNo());
                                     reqHstGo.put(AUDITLOG_STAGE, reqHist[j].getStage());
                                     Calendar actionDate = reqHist[j].getActionDate();
                                     if (actionDate != null) {
                                         // Action dates receive the same Calendar to Date
                                         // conversion, and the key is skipped when the date is
                                         // missing.
                                         reqHstGo.put(AUDITLOG_ACTION_DATE, actionDate.getTime());
                                     } 
                                     
                                     // Only one level of children is copied; any children that a
                                     // child entry itself carries are not read.
                                     RequestHistoryDTO[] childReqHist = reqHist[j].getChildDTOs();
                                     if (childReqHist != null && childReqHist.length > 0) {
                                         ArrayList childReqHistList = new ArrayList(childReqHist.length);
                                     for (int k = 0; k < childReqHist.length; k++) {
                                         // create genericObject for auditLog{}{requestHst}{childDTOs}[]
                                         GenericObject childReqHistGo = new GenericObject();
                                         // Each child entry is given the same keys as its parent
                                         // history entry, so one reader can handle both levels.
                                         childReqHistGo.put(AUDITLOG_USER_ID, childReqHist[k].getUserId());
                                         childReqHistGo.put(AUDITLOG_ACTION_VALUE, childReqHist[k].getActionValue());
                                         childReqHistGo.put(AUDITLOG_DEPENDENT_ID, childReqHist[k].getDependentId());
                                         childReqHistGo.put(AUDITLOG_DESCRIPTION, childReqHist[k].getDescription());
                                         childReqHistGo.put(AUDITLOG_DISPLAY_STRING, childReqHist[k].getDisplayString());
                                         childReqHistGo.put(AUDITLOG_ID, childReqHist[k].getId());
                                         childReqHistGo.put(AUDITLOG_PATH, childReqHist[k].getPath());
                                         childReqHistGo.put(AUDITLOG_REQ_NO, childReqHist[k].getReqNo());
                                         childReqHistGo.put(AUDITLOG_STAGE, childReqHist[k].getStage());
                                         
                                        // actionDate is a Calendar object
                                        Calendar childActionDate = childReqHist[k].getActionDate();
                                        if (childActionDate != null) {
                                            childReqHistGo.put(AUDITLOG_ACTION_DATE, childActionDate.getTime());
                                        }

                                        childReqHistList.add(childReqHistGo);
                                    }
                                    // The child list is attached only when children exist, so a
                                    // history entry with no children has no childDTOs key.
                                    reqHstGo.put(AUDITLOG_CHILD_DTOS,childReqHistList);
                                 }
                                 
                                // Every history entry is added, whether or not it had children.
                                reqHistList.add(reqHstGo);
                                }
                                // The history list is attached to the log entry only after all its
                                // history entries are built.
                                auditLogGo.put(AUDITLOG_REQUEST_HISTORY, reqHistList);
                                
                            }
                            // Every log entry is added, whether or not it has dates or history.
                            auditLogsList.add(auditLogGo);
                            
                        }
                        
                        // set the ArrayOfAuditLogDTO1{} genericObject
                        auditLog.put(AUDIT_LOG,auditLogsList );
                    }
                }
            }
        }

        // Returns either null or the named object described above; a thrown exception means the
        // service call itself failed.
        return auditLog;
    }
    
    /**
     * Describes the accepted arguments by name, each with string syntax; the keys must match those
     * read in callService.
     */
    public GenericObject getArgumentData()
    {
        if (_attrs == null)
        {
            GenericObject attrs = new GenericObject();
            attrs.put(FIRST_NAME, Syntax.STRING);
            attrs.put(LAST_NAME, Syntax.STRING);
            attrs.put(REQUEST_NUMBER, Syntax.STRING);
            attrs.put(ACTION, Syntax.STRING);
            // These two literal names must stay identical to those read in callService.
            attrs.put("ValidFrom", Syntax.STRING);
            attrs.put("ValidTo", Syntax.STRING);
            _attrs = attrs;
        }
        
        return _attrs;
    }
    
    public String getName()
    {
        return AUDIT_LOG;
    }
    
    /**
     * Does nothing, so no attribute is ever added for this service.
     */
    protected void addAttribute(String attrName,
                                Object attrVal,
                                GenericObject args)
        throws GarrefenException
    {
        // no attributes to add
    }

}
