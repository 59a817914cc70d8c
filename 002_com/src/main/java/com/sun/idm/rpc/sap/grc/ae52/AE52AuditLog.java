/*
 * Queries a remote audit log web service and turns its answer into a tree of GenericObject values.
 * The constructor points a generated locator at the service endpoint. callService reads search
 * filters from a GenericObject, upper-cases most of them and calls getAuditLogs on a port from the
 * locator. It then copies each returned log entry, its request history and one level of child
 * history entries into nested GenericObjects and lists, and wraps remote failures in a
 * GarrefenException. getArgumentData builds the description of accepted arguments once and caches
 * it in a static field shared by all instances.
 */
package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AEAuditLogService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AEAuditLogService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.ArrayOfAuditLogDTO1;
import com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AuditLogDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AuditLogResult;
import com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.RequestHistoryDTO;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

/**
 *  Implements the Audit Log access enforcer 5.2 web service as document-literal
 *
 */
final class AE52AuditLog
    extends AccessEnforcerService
{

    public static final String code_id = "$Id: AE52AuditLog.java,v 1.3 2008/11/05 21:56:39 builduser Exp $";

    /**
     * Service name from the AUDIT_LOG service type; callService uses it both as the name of the
     * result object and as the key of its list of log entries.
     */
    final static String AUDIT_LOG = AccessEnforcerServiceType.AUDIT_LOG.getName();

    /**
     * Appended to the base URL with no separator, so the base URL must end with a slash: a base of
     * "X/" gives "X/AEAuditLogService_5_2/Config1?style=document".
     */
    private static final String AUDIT_LOG_PATH =
        "AEAuditLogService_5_2/Config1?style=document";

    /**
     * One locator per instance; the constructor fixes its endpoint, and each callService asks it
     * for a port.
     */
    private AEAuditLogService_5_2Locator _locator =
        new AEAuditLogService_5_2Locator();

    final static String FIRST_NAME    = "FirstName";
    final static String LAST_NAME     = "LastName";
    final static String ACTION        = "Action";
    final static String REQUEST_NUMBER  = "RequestNumber";
    final static String LOCALE        = "locale";

    /**
     * Keys under which callService stores each log and history field; AE52RequestState reads the
     * same keys back, so renaming one here changes what that class finds.
     */
    final static String AUDITLOG_REQUEST_ID    = "requestId";
    final static String AUDITLOG_LOG_DETAILS   = "logDetails";
    final static String AUDITLOG_STATUS        = "status";
    final static String AUDITLOG_REQUESTED_BY  = "requestedBy";
    final static String AUDITLOG_PRIORITY      = "priority";
    final static String AUDITLOG_SUBMITTED_BY  = "submittedBy";
    final static String AUDITLOG_CREATE_DATE   = "createDate";
    final static String AUDITLOG_REQUEST_HISTORY = "requestHst";
    final static String AUDITLOG_USER_ID       = "userId";
    final static String AUDITLOG_ACTION_VALUE  = "actionValue";
    final static String AUDITLOG_DEPENDENT_ID  = "dependentId";
    final static String AUDITLOG_DESCRIPTION  = "description";
    final static String AUDITLOG_DISPLAY_STRING  = "displayString";
    final static String AUDITLOG_ID              = "id";
    final static String AUDITLOG_PATH            = "path";
    final static String AUDITLOG_REQ_NO          = "reqNo";
    final static String AUDITLOG_STAGE           = "stage";
    final static String AUDITLOG_ACTION_DATE     = "actionDate";
    final static String AUDITLOG_CHILD_DTOS      = "childDTOs";

    /**
     *  Action values used by the Access Enforcer web service.
     */
    final static String ACTION_CREATED   = "USER CREATE";
    final static String ACTION_CHANGED   = "USER CHANGE";
    final static String ACTION_DELETED   = "USER DELETE";
    final static String ACTION_LOCKED    = "USER LOCKED";
    final static String ACTION_UNLOCKED  = "USER UNLOCKED";


    /**
     * Built on the first getArgumentData call and shared by every instance; volatile so other
     * threads see the stored object.
     */
    private static volatile GenericObject _attrs;

    AE52AuditLog( String baseUrl ) {
        super();

        // Must run before callService, because getConfig1Port_Document uses this address.
        _locator.setConfig1Port_DocumentEndpointAddress( baseUrl + AUDIT_LOG_PATH );
    }


    /**
     * Returns null when args is null, when the service returns no result, or when the result has
     * no log array. An empty log array yields a named object with no entries. Otherwise the object
     * named AUDIT_LOG holds, under the key AUDIT_LOG, a list with one GenericObject per log entry
     * in service order.
     */
    @Override
    public GenericObject callService( GenericObject args ) throws GarrefenException {
    	GenericObject auditLog = null;

        if (args != null) {
            String firstname = args.getString(FIRST_NAME);
            String lastname = args.getString(LAST_NAME);
            // Date filters are read and sent as plain text, upper-cased like the other filters; no
            // date parsing happens here.
            String fromDate = args.getString("ValidFrom");
            String toDate = args.getString("ValidTo");
            String action = args.getString(ACTION);
            String requestId = args.getString(REQUEST_NUMBER);
            String locale = args.getString(LOCALE);

            AuditLogResult result = null;
            Exception ex = null;

            try {
                AEAuditLogService_5_2Vi_Document port =
                    _locator.getConfig1Port_Document();
                // Every filter but the request number and locale is upper-cased, so "Smith" is
                // sent as "SMITH"; null filters stay null. A missing locale falls back to the JVM
                // default language, such as "en".
                result = port.getAuditLogs(requestId, (firstname != null) ? firstname.toUpperCase() : null,
                    (lastname != null) ? lastname.toUpperCase() : null,
                    (fromDate != null) ? fromDate.toUpperCase() : null,
                    (toDate != null) ? toDate.toUpperCase() : null,
                    (action != null) ? action.toUpperCase() : null,
                    (locale != null) ? locale : Locale.getDefault().getLanguage());
            } catch (ServiceException e) {
                // ServiceException comes from getting the port and RemoteException from the call
                // itself; both are kept so one error path can wrap them.
                ex = e;
            } catch (RemoteException e) {
                ex = e;
            }

            // Only these two checked exceptions are wrapped; runtime exceptions from the generated
            // stubs pass through unchanged.
            if (ex != null) {
                ErrorMessage msg = new ErrorMessage(
                    Severity.ERROR, "Access Enforcer web service error.");
                throw new GarrefenException(msg, ex);
            }

            if (result != null) {
            	ArrayOfAuditLogDTO1 log = result.getAuditLogDTO();
                if (log != null) {
                    auditLog = new GenericObject();
                    auditLog.setName(AUDIT_LOG);
                    AuditLogDTO[] logs = log.getAuditLogDTO();
					// A present but empty array leaves auditLog with its name and no AUDIT_LOG
					// key.
					if ((logs != null) && (logs.length > 0)) {
						ArrayList auditLogsList = new ArrayList( logs.length );
                    	for (int i = 0; i < logs.length; ++i) {

                            GenericObject auditLogGo = new GenericObject();
                            auditLogGo.put(AUDITLOG_REQUEST_ID, logs[i].getRequestId());
                            auditLogGo.put(AUDITLOG_LOG_DETAILS, logs[i].getLogDetails());
                            auditLogGo.put(AUDITLOG_STATUS, logs[i].getStatus());
                            auditLogGo.put(AUDITLOG_REQUESTED_BY, logs[i].getRequestedBy());
                            auditLogGo.put(AUDITLOG_PRIORITY, logs[i].getPriority());
                            auditLogGo.put(AUDITLOG_SUBMITTED_BY, logs[i].getSubmittedBy());

                            // The Calendar is turned into a Date with getTime; with no create date
                            // the key is left out rather than stored as null.
                            Calendar alogCreateDate = logs[i].getCreateDate();
                            if (alogCreateDate != null) {
                                auditLogGo.put(AUDITLOG_CREATE_DATE, alogCreateDate.getTime());
                            }

                            // History is copied only when non-empty, so an entry without history
                            // has no AUDITLOG_REQUEST_HISTORY key at all.
                            RequestHistoryDTO[] reqHist = logs[i].getRequestHst();
                            if ((reqHist != null) && (reqHist.length > 0)) {
                            	ArrayList reqHistList = new ArrayList( reqHist.length );
                            	for (int j = 0; j < reqHist.length; ++j) {
                            		GenericObject reqHstGo = new GenericObject();
                            		reqHstGo.put(AUDITLOG_USER_ID, reqHist[j].getUserId());
                            		reqHstGo.put(AUDITLOG_ACTION_VALUE, reqHist[j].getActionValue());
                            		reqHstGo.put(AUDITLOG_DEPENDENT_ID, reqHist[j].getDependentId());
                            		reqHstGo.put(AUDITLOG_DESCRIPTION, reqHist[j].getDescription());
                            		reqHstGo.put(AUDITLOG_DISPLAY_STRING, reqHist[j].getDisplayString());
                            		reqHstGo.put(AUDITLOG_ID, reqHist[j].getId());
                            		reqHstGo.put(AUDITLOG_PATH, reqHist[j].getPath());
                            		reqHstGo.put(AUDITLOG_REQ_NO, reqHist[j].getReqNo());
                            		reqHstGo.put(AUDITLOG_STAGE, reqHist[j].getStage());

                            		Calendar actionDate = reqHist[j].getActionDate();
                            		if (actionDate != null) {
                            			reqHstGo.put(AUDITLOG_ACTION_DATE, actionDate.getTime());
                            		}

                            		// Child entries get the same fields as their parent, but only
                            		// this one level is copied: a child's own getChildDTOs is not
                            		// read.
                            		RequestHistoryDTO[] childReqHist = reqHist[j].getChildDTOs();
                            		if ((childReqHist != null) && (childReqHist.length > 0)) {
                            			ArrayList childReqHistList = new ArrayList( childReqHist.length );
                            			for (int k = 0; k < childReqHist.length; ++k) {
                            				GenericObject childReqHistGo = new GenericObject();
                            				childReqHistGo.put(AUDITLOG_USER_ID, childReqHist[k].getUserId());
                            				childReqHistGo.put(AUDITLOG_ACTION_VALUE, childReqHist[k].getActionValue());
                            				childReqHistGo.put(AUDITLOG_DEPENDENT_ID, childReqHist[k].getDependentId());
                            				childReqHistGo.put(AUDITLOG_DESCRIPTION, childReqHist[k].getDescription());
                            				childReqHistGo.put(AUDITLOG_DISPLAY_STRING, childReqHist[k].getDisplayString());
                            				childReqHistGo.put(AUDITLOG_ID, childReqHist[k].getId());
                            				childReqHistGo.put(AUDITLOG_PATH, childReqHist[k].getPath());
                            				childReqHistGo.put(AUDITLOG_REQ_NO, childReqHist[k].getReqNo());
                            				childReqHistGo.put(AUDITLOG_STAGE, childReqHist[k].getStage());

                            				Calendar childActionDate = childReqHist[k].getActionDate();
                            				if (childActionDate != null) {
                            					childReqHistGo.put(AUDITLOG_ACTION_DATE, childActionDate.getTime());
                            				}
                            				childReqHistList.add(childReqHistGo);
                            			}
                            			reqHstGo.put(AUDITLOG_CHILD_DTOS, childReqHistList);
                            		}
                            		reqHistList.add(reqHstGo);
                            	}
                            	auditLogGo.put(AUDITLOG_REQUEST_HISTORY, reqHistList);
                            }

                            auditLogsList.add( auditLogGo );
                    	}

                    	auditLog.put(AUDIT_LOG, auditLogsList );

                	}
                }
            }
        }

        return auditLog;
    }


    /**
     * Maps each accepted argument name to STRING syntax. Later calls return the same cached
     * object, so a caller that changes it changes it for every instance.
     */
    @Override
    public GenericObject getArgumentData() {
        if (_attrs == null) {
            GenericObject attrs = new GenericObject();
            attrs.put(FIRST_NAME, Syntax.STRING);
            attrs.put(LAST_NAME, Syntax.STRING);
            attrs.put("RequestNumber", Syntax.STRING);
            attrs.put("Action", Syntax.STRING);
            attrs.put("ValidFrom", Syntax.STRING);
            attrs.put("ValidTo", Syntax.STRING);
            _attrs = attrs;
        }
        return _attrs;
    }


    @Override
    public String getName() {
        return( AUDIT_LOG );
    }


    /**
     * Ignores every argument; callService reads its inputs straight from args instead.
     */
    @Override
    protected void addAttribute( String attrName, Object attrVal,
        GenericObject args)
       throws GarrefenException
    {
        /* No input arguments for the audit log service */
    }

}
