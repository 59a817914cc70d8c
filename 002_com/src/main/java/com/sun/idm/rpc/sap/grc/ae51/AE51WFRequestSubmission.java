/*
 * Submits a workflow request through a SOAP web service and returns the reply as a GenericObject.
 * The constructor points the generated locator at the service endpoint. callService copies four
 * string arguments into an InputParamsDTO, sends them with submitRequest, and flattens the
 * ResponseDTO into an object named after the service. getArgumentData describes those same four
 * arguments. Locator and transport failures are rethrown as a GarrefenException with a generic
 * message, and a null argument object or a null response yields null.
 */
package com.sun.idm.rpc.sap.grc.ae51;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.AEWFRequestSubmissionService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.AEWFRequestSubmissionService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.dto.InputParamsDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.dto.ResponseDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.dto.ResponseMessageParamsDTO;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Submits a workflow request. It accepts the following parameters:
 * <ul>
 *  <li><em>Priority</em><br>
 *      Priority of the request.</li>
 *  <li><em>RequestorId</em><br>
 *      User ID of the Requestor.</li>
 *  <li><em>RequestType</em><br>
 *      Type of the request.</li>
 *  <li><em>WorkflowType</em><br>
 *      Type of Workflow.</li>
 * </ul>
 * It will return the following values:
 * <ul>
 *   <li><em>ErrorCode</em><br>
 *       Return code from the service.</li>
 *   <li><em>ErrorMsg</em><br>
 *       Error message from the service.</li>
 *   <li><em>RequestNumber</em><br>
 *       Request number of the submitted request.</li>
 *   <li><em>Status</em><br>
 *       Status of the retrieved workflow request.</li>
 *   <li><em>MsgParams</em><br>
 *       Map of message params.</li>
 * </ul>
 */
final class AE51WFRequestSubmission extends AccessEnforcerService {
    static final String WF_REQUEST_SUBMISSION = AccessEnforcerServiceType.WF_REQUEST_SUBMISSION.getName();

    /**
     * The path is joined to baseUrl with no separator, so baseUrl must supply its own trailing
     * slash.
     */
    private static final String WF_REQUEST_SUBMISSION_PATH = "AEWFRequestSubmissionService_5_2/Config1?style=document";

    private AEWFRequestSubmissionService_5_2Locator _locator;

    static final String PRIORITY = "Priority";
    static final String REQUESTOR_ID = "RequestorId";
    static final String REQUEST_TYPE = "RequestType";
    static final String WORKFLOW_TYPE = "WorkflowType";
    static final String ERROR_CODE = "ErrorCode";
    static final String ERROR_MSG = "ErrorMsg";
    static final String REQUEST_NUMBER = "RequestNumber";
    static final String MSG_PARAMS = "MsgParams";
    static final String STATUS = "Status";

    /**
     * This is volatile so that another thread reading it sees a fully built descriptor, because
     * getArgumentData assigns it only after all four entries are in place.
     */
    private static volatile GenericObject _attrs;

    AE51WFRequestSubmission(String baseUrl) {
        super();

        _locator = new AEWFRequestSubmissionService_5_2Locator();
        _locator.setConfig1Port_DocumentEndpointAddress(baseUrl + WF_REQUEST_SUBMISSION_PATH);
    }

    @Override
    public GenericObject callService(GenericObject args) throws GarrefenException {
        GenericObject wfRequest = null;
        if (args != null) {
            ResponseDTO result = null;
            Exception ex = null;

            try {
                // Getting the port can throw ServiceException and submitRequest can throw
                // RemoteException, and both are caught below.
                AEWFRequestSubmissionService_5_2Vi_Document port = _locator.getConfig1Port_Document();
                InputParamsDTO params = new InputParamsDTO();

                // Each value is passed on exactly as args.getString returns it, so a missing key
                // sends null. Unlike AE51SubmitRequest, nothing is uppercased here.
                params.setPriority(args.getString(PRIORITY));
                params.setRequestorId(args.getString(REQUESTOR_ID));
                params.setRequestType(args.getString(REQUEST_TYPE));
                params.setWorkflowType(args.getString(WORKFLOW_TYPE));

                result = port.submitRequest(params);
            }
            catch(ServiceException e) {
                ex = e;
            }
            catch(RemoteException e) {
                ex = e;
            }

            // Both failure kinds share one message, and the original exception is kept as the
            // cause.
            if (ex != null) {
                ErrorMessage msg = new ErrorMessage(Severity.ERROR, "Access Enforcer web service error.");
                throw new GarrefenException(msg, ex);
            }

            if (result != null) {
                wfRequest = new GenericObject();
                wfRequest.setName(WF_REQUEST_SUBMISSION);

                // The service's error code is only copied into the result and never checked here,
                // so a rejected submission still returns an object. Callers must read ErrorCode
                // themselves.
                String status = result.getStatus();

                wfRequest.put(ERROR_CODE, result.getErrorCode());
                wfRequest.put(ERROR_MSG, result.getErrorMessage());
                wfRequest.put(REQUEST_NUMBER, result.getRequestId());
                wfRequest.put(STATUS, status);

                ResponseMessageParamsDTO[] responseMsgs = result.getMessageParamsDTO();
                // MsgParams is added only when at least one parameter came back. For example, the
                // pairs (a, 1) and (b, 2) become a nested object {a=1, b=2} under MsgParams.
                if(responseMsgs != null && responseMsgs.length > 0) {
                    GenericObject wfSubRequest = new GenericObject();
                    for(int i=0; i<responseMsgs.length; i++) {
                        String paramName = responseMsgs[i].getParamName();
                        String paramValue = responseMsgs[i].getParamValue();

                        // Put message as a map.
                        wfSubRequest.put(paramName, paramValue);
                    }

                    // Put the message map to the main request object.
                    wfRequest.put(MSG_PARAMS, wfSubRequest);
                }
            }
        }

        return wfRequest;
    }

    @Override
    public GenericObject getArgumentData() {
        // Two threads may each build a descriptor at the same time. Whichever write lands last is
        // kept, and both hold the same four entries.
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

    @Override
    protected void addAttribute(String attrName, Object attrVal, GenericObject args) throws GarrefenException {
        // No special attributes to add, so just return.
        return;
    }
}
