/*
 * Submits a workflow request to the Access Enforcer 5.2 workflow-submission web service and maps
 * the reply into a named GenericObject. callService reads four string arguments, sends them in one
 * InputParamsDTO, and copies the reply's error code, error message, request ID and status into the
 * result. Any message parameters in the reply are copied as well, and the status is never judged
 * here. Transport failures are wrapped in a GarrefenException with a generic message.
 * getArgumentData lazily publishes a shared descriptor of the four arguments, and addAttribute
 * adds nothing.
 */
package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae52.websvc.requestsubmit.AEWFRequestSubmissionService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae52.websvc.requestsubmit.AEWFRequestSubmissionService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae52.websvc.requestsubmit.dto.InputParamsDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.requestsubmit.dto.ResponseDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.requestsubmit.dto.ResponseMessageParamsDTO;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Provides access to the AE52WFRequestSubmissionService, which submits a
 * workflow request using the Access Enforcer Web Services API.
 *
 */
final class AE52WFRequestSubmission extends AccessEnforcerService {
    /**
     * Serves as the name of each result object and as the value of getName.
     */
    static final String WF_REQUEST_SUBMISSION =
        AccessEnforcerServiceType.WF_REQUEST_SUBMISSION.getName();

    /**
     * Appended directly to the base URL, so the base URL must already end with the path separator.
     */
    private static final String WF_REQUEST_SUBMISSION_PATH =
        "AEWFRequestSubmissionService_5_2/Config1?style=document";

    /**
     * Endpoint fixed in the constructor; callService requests a port from it on each call.
     */
    private AEWFRequestSubmissionService_5_2Locator _locator;

    // Argument Names
    static final String PRIORITY = "Priority";
    /**
     * callService reads these four keys with getString and passes the values through as given,
     * without upper-casing or checks.
     */
    static final String REQUESTOR_ID = "RequestorId";
    static final String REQUEST_TYPE = "RequestType";
    static final String WORKFLOW_TYPE = "WorkflowType";

    // Response Types
    static final String ERROR_CODE = "ErrorCode";
    /**
     * Result keys for the reply fields; REQUEST_NUMBER holds the reply's request ID, and
     * MSG_PARAMS holds the nested parameter object.
     */
    static final String ERROR_MSG = "ErrorMsg";
    static final String REQUEST_NUMBER = "RequestNumber";
    static final String MSG_PARAMS = "MsgParams";
    static final String STATUS = "Status";

    /**
     * Volatile, so a descriptor that one thread assigns is seen fully built by other threads.
     */
    private static volatile GenericObject _attrs;

    AE52WFRequestSubmission(String baseUrl) {
        super();

        _locator = new AEWFRequestSubmissionService_5_2Locator();
        // Example: a base URL ending in "/" gives an endpoint ending in
        // "AEWFRequestSubmissionService_5_2/Config1?style=document".
        _locator.setConfig1Port_DocumentEndpointAddress(baseUrl
                + WF_REQUEST_SUBMISSION_PATH);
    }

    @Override
    public GenericObject callService(GenericObject args)
        throws GarrefenException {
        // Stays null when args is null, so the service is not contacted and null is returned.
        GenericObject wfRequest = null;

        if (args != null) {
            ResponseDTO result = null;
            Exception ex = null;
            try {
                AEWFRequestSubmissionService_5_2Vi_Document port =
                    _locator.getConfig1Port_Document();
                InputParamsDTO params = new InputParamsDTO();
                params.setPriority(args.getString(PRIORITY));
                params.setRequestorId(args.getString(REQUESTOR_ID));
                params.setRequestType(args.getString(REQUEST_TYPE));
                params.setWorkflowType(args.getString(WORKFLOW_TYPE));
                result = port.submitRequest(params);
            } catch (ServiceException e) {
                ex = e;
            } catch (RemoteException e) {
                ex = e;
            }

            // Both caught exception types are reported under one generic message, and the original
            // exception is kept as the cause.
            if (ex != null) {
                // Create a generic message for throwing the exception
                ErrorMessage msg =
                    new ErrorMessage(Severity.ERROR,
                            "Access Enforcer web service error.");
                throw new GarrefenException(msg, ex);
            }
            if (result != null) {
                wfRequest = new GenericObject();
                wfRequest.setName(AE52WFRequestSubmission.WF_REQUEST_SUBMISSION);
                // Every reply field is copied whatever the status, and nothing here throws on a
                // service-level error, so callers must read ErrorCode and Status to tell success
                // from failure.
                String status = result.getStatus();
                wfRequest.put(ERROR_CODE, result.getErrorCode());
                wfRequest.put(ERROR_MSG, result.getErrorMessage());
                wfRequest.put(REQUEST_NUMBER, result.getRequestId());
                wfRequest.put(STATUS, status);
                // Set values returned from the web service call
                ResponseMessageParamsDTO[] responseMsgs =
                    result.getMessageParamsDTO();
                // MsgParams is added only when the reply has at least one parameter, and each
                // parameter is stored under its own name. For example, a parameter X with value Y
                // becomes entry X=Y in the nested object.
                if ((responseMsgs != null) && (responseMsgs.length > 0)) {
                    GenericObject wfSubRequest = new GenericObject();
                    for (int i = 0; i < responseMsgs.length; i++) {
                        String paramName = responseMsgs[i].getParamName();
                        String paramValue = responseMsgs[i].getParamValue();
                        wfSubRequest.put(paramName, paramValue);
                    }
                    wfRequest.put(MSG_PARAMS, wfSubRequest);
                }
            }
        }
        return wfRequest;
    }

    @Override
    public GenericObject getArgumentData() {
        // Two threads may both build a descriptor here, but each one is fully filled before it is
        // assigned, so any thread sees the same four entries whichever assignment lands last.
        if (_attrs == null) {
            GenericObject attrs = new GenericObject();
            attrs.setName("Attributes");
            attrs.put(PRIORITY, Syntax.STRING);
            attrs.put(REQUESTOR_ID, Syntax.STRING);
            attrs.put(REQUEST_TYPE, Syntax.STRING);
            attrs.put(WORKFLOW_TYPE, Syntax.STRING);
            _attrs = attrs;
        }
        return _attrs;
    }

    @Override
    public String getName() {
        return WF_REQUEST_SUBMISSION;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sun.idm.rpc.sap.grc.AccessEnforcerService#addAttribute(java.lang.
     * String, java.lang.Object, com.garrefen.object.GenericObject)
     */
    @Override
    protected void addAttribute(String attrName, Object attrVal,
            GenericObject args) throws GarrefenException {
        // Nothing to do here.
    }
}
