/*
 * Handles an SPML v2 delete request by resolving its psoID to a type and id, asking the generic
 * message handler's deleteView to remove that view, and reporting the outcome on a DeleteResponse.
 * executeRequest reuses the given response, or creates one when it is null, and resets it to
 * SUCCESS with the request's id before any check runs. Inside the main block errors are not
 * thrown: a missing id, a type-resolution error, an objectNotFound result and any exception each
 * end as FAILURE on the returned response.
 */
package com.sun.idm.rpc.spml2.core;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.garrefen.object.GenericObject;
import com.garrefen.rpc.GenericMessageHandler;
import com.garrefen.session.Session;

import org.openspml.v2.msg.spml.DeleteRequest;
import org.openspml.v2.msg.spml.DeleteResponse;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.util.Spml2Exception;

public class DeleteRequestExecutor extends BasicSpml2Executor
{
    public static final String code_id = "$Id: DeleteRequestExecutor.java,v 1.17 2008/11/05 21:56:47 dev2 Exp $";

    private static final String CLASS =
            "com.sun.idm.rpc.spml2.core.DeleteRequestExecutor";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    protected void validateRequest(Request request, Response response)
	    throws Spml2Exception {
	if (!(request instanceof DeleteRequest)) {
	    failRequest(response, "Expected a DeleteRequest.");
	}
    }

    protected Response createResponse(Request request) throws Spml2Exception {
	return new DeleteResponse(null, StatusCode.SUCCESS, request.getRequestID(), null); 		
    }
    
    protected Response executeRequest(Request request, Response response, Session s) throws Spml2Exception { 
        final String METHOD = "executeRequest";
        TRACE.entry1(METHOD);
        DeleteResponse resp = null;
        if(response == null){
            resp = (DeleteResponse)createResponse(request); 
        }else{
            resp = (DeleteResponse)response;
            resp.setRequestID(request.getRequestID()); 
            resp.setStatus(StatusCode.SUCCESS); 
        }

        try {            
            DeleteRequest req = (DeleteRequest) request;
            PSOIdentifier reqpsoid = req.getPsoID();
            
            // An empty id string counts as missing, just like a null psoID or a null id.
            if (null == reqpsoid ||
                reqpsoid.getID() == null ||
                reqpsoid.getID().length() <= 0 )
                return failRequest(resp, ErrorCode.MALFORMED_REQUEST, "Missing object identifier");

            // The resolver reports problems through isError instead of returning null; such a
            // result is handed to failRequest as it is.
            TypeInfo tfi = getTypeInfoCheckingForRepoID(reqpsoid, s);
            if (tfi.isError()) {
                return failRequest(resp, tfi);
            }

            GenericObject inputs = new GenericObject();
            inputs.put("type", tfi.getType());
            inputs.put("id", tfi.getID());
            inputs.put("form", tfi.getForm());

            GenericMessageHandler genericHandler = getGenericMessageHandler();
            GenericObject result = genericHandler.deleteView(s, inputs);
            // The handler signals a missing object with the string "true" under objectNotFound
            // rather than by throwing, and that becomes NO_SUCH_IDENTIFIER.
            if ("true".equals(result.get("objectNotFound"))) {
                resp.setStatus(StatusCode.FAILURE);
                resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
                resp.addErrorMessage("Object Not Found");
                return resp;
            } else {
                assimilateResult(resp, result, false);
            }
        } catch (Throwable t) {
	    // Any exception, including one from the resolver or from deleteView, becomes CUSTOM_ERROR
	    // with its message.
	    resp.setStatus(StatusCode.FAILURE);
            resp.setError(ErrorCode.CUSTOM_ERROR);           
            resp.addErrorMessage(t.getMessage());
            return resp;
        }

        resp.setStatus(StatusCode.SUCCESS);
        return resp;
    }
    
}
