/*
 * Cancels a pending asynchronous SPML2 request. executeRequest takes the async request ID from a
 * CancelRequest, finds its task through getAsyncTask, asks the session to terminate it and marks
 * it terminated. A missing ID or an unknown task turns the SUCCESS response from createResponse
 * into FAILURE with an error code. Unexpected errors mark the response FAILURE and are rethrown as
 * Spml2Exception.
 */
package com.sun.idm.rpc.spml2.async;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.TaskInstance;
import com.garrefen.session.Session;

import org.openspml.v2.msg.XMLUnmarshaller;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlasync.CancelRequest;
import org.openspml.v2.msg.spmlasync.CancelResponse;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;

/**
* CancelRequestExecutor.java
*
* An implementation of the SPMLExecutor interface to perform cancellation 
* of asynchronous requests.
*
*/

public class CancelRequestExecutor extends AsyncSpml2Exector {

    public static final String code_id = "$Id: CancelRequestExecutor.java,v 1.8 2008/11/05 21:56:42 jsmith Exp $";

    final private static String CLASS = "com.sun.idm.rpc.spml2.async.CancelRequestExecutor";

    private final static Trace TRACE = TraceManager.getTrace(CLASS);

    public CancelRequestExecutor() {
    }

    @Override
    protected Response createResponse(Request request) throws Spml2Exception {
        // Echoes the cancel request's own ID and the ID of the request being canceled, starting
        // with SUCCESS. The cast fails for any request that is not a CancelRequest.
        return new CancelResponse(null, StatusCode.SUCCESS, request.getRequestID(), null,
                ((CancelRequest) request).getAsyncRequestID());
    }

    /**
     * Reads back the response XML that AsyncExecutorTask stores in the task's "response" variable.
     */
    private XMLUnmarshaller _unmarshaller = new ReflectiveDOMXMLUnmarshaller();

    /**
     * Attempt to cancel an asynchronous request.
     */
    @Override
    protected Response executeRequest(Request request, Response response, Session s) throws Spml2Exception {

        final String METHOD = "executeRequest";

        TRACE.entry1(METHOD);

        if (TRACE.level2(METHOD)) {
            TRACE.info2(METHOD, "request={0}", request2DisplayString(request));
            TRACE.info2(METHOD, "response={0}", response2DisplayString(response));
            TRACE.info2(METHOD, "session={0}", s);
        }

        try {
            CancelRequest cancelRequest = (CancelRequest) request;
            // A caller may pass its own response; one is built here only when none is given.
            if (response == null) {
                response = createResponse(request);
            }

            // retrieve the async requets r-id
            String asyncRequestID = cancelRequest.getAsyncRequestID();
            if (asyncRequestID == null) {
                response.setStatus(StatusCode.FAILURE);
                response.setError(ErrorCode.INVALID_IDENTIFIER);

                return response;
            }

            TaskInstance pendingTask = getAsyncTask(asyncRequestID, s);

            if (pendingTask == null) {
                response.setStatus(StatusCode.FAILURE);
                response.setError(ErrorCode.NO_SUCH_REQUEST);
                return response;
            }

            // Termination goes through the session by task ID; the flag is then also set on the
            // fetched instance.
            s.terminateTask(pendingTask.getId());
            pendingTask.setTerminated(true);

            String responseXml = (String) pendingTask.getVariable("response");
            Response pendingResponse = null;

            if (responseXml != null) {
                pendingResponse = (Response) _unmarshaller.unmarshall(responseXml);
            }

            // Update pending request information about the request
            // being canceled.

            if ((pendingResponse != null) && (!pendingResponse.getStatus().equals(StatusCode.FAILURE))) {
                // A pending response that is already in FAILURE keeps its status and messages
                // unchanged.
                pendingResponse.setStatus(StatusCode.FAILURE);
                pendingResponse.addErrorMessage("Request canceled.");
            }

            response.setStatus(StatusCode.SUCCESS);

        } catch (Throwable t) {

            // Any failure above lands here, including a ClassCastException for a request that is
            // not a CancelRequest.
            assert (response != null);

            TRACE.caught1(METHOD, t);

            // if we're here, something has gone wrong way down deep.
            if (response != null) {
                String errmsg = t.getMessage();
                if (errmsg != null) {
                    response.addErrorMessage(errmsg);
                }

                // When a response is available, it is marked FAILURE, carrying the exception
                // message if there is one, and the error is rethrown wrapped.
                response.setStatus(StatusCode.FAILURE);

                Spml2Exception s2e = new Spml2Exception(t);
                TRACE.throwing1(METHOD, s2e);
                throw s2e;
            }

            // Reached only when response is still null, for example when createResponse itself
            // failed; the method then returns null instead of throwing.
            response = null;

        } finally {
            if (TRACE.level2(METHOD)) {
                TRACE.info2(METHOD, "response={0}", response2DisplayString(response));
            }

            TRACE.exit1(METHOD);
        }

        return response;
    }
}
