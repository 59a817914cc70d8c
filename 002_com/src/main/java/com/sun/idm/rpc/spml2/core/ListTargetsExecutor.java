/*
 * Answers an SPML v2 listTargets request from the target list held in the session's SPML
 * configuration, optionally narrowed by the requested profile. The response object passed in is
 * not used; the one built by the configuration is returned instead, after its status is adjusted.
 */
package com.sun.idm.rpc.spml2.core;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.sun.idm.rpc.spml2.Spml2Configuration;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.ListTargetsRequest;
import org.openspml.v2.msg.spml.ListTargetsResponse;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spml.Target;
import org.openspml.v2.util.Spml2Exception;

public class ListTargetsExecutor extends BasicSpml2Executor {

    public static final String code_id = "$Id: ListTargetsExecutor.java,v 1.10 2008/11/05 21:56:47 dev2 Exp $";

    private static final String CLASS =
            "com.sun.idm.rpc.spml2.core.ListTargetsExecutor";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    protected void validateRequest(Request request, Response response) throws Spml2Exception {
	if (! (request instanceof ListTargetsRequest) ) {
		failRequest(response, "Expected a ListTargetsRequest.");
	}
    }

    protected Response executeRequest(Request request, Response response, Session s)
            throws Spml2Exception {
        final String METHOD = "executeRequest";
        TRACE.entry1(METHOD);

	    try {
            Spml2Configuration spml2Config = getSpml2Config(s);
            ListTargetsRequest req = (ListTargetsRequest) request;
            String profile = null;
            // The profile is passed as its string form, and null is passed through when no profile
            // was requested.
            if (req.getProfile() != null) {
                 profile = req.getProfile().toString();
            }            
            ListTargetsResponse resp = spml2Config.getListTargetsResponse(profile);             
            Target []targets = resp.getTargets();
            // No targets means FAILURE. UNSUPPORTED_PROFILE is added only when a profile was
            // requested, so with no profile the response fails without an error code.
            if (targets == null || targets.length == 0) {
                resp.setStatus(StatusCode.FAILURE);
                if (profile != null) 
                    resp.setError(ErrorCode.UNSUPPORTED_PROFILE);
            }       
            if (!resp.isValid()) {
            }            
            return resp;                     
	    } catch (GarrefenException we) {
	        // Configuration errors are rethrown as Spml2Exception rather than recorded on a
	        // response.
	        throw new Spml2Exception(we);
	    } finally {
           // Runs on every exit, including the rethrow above.
           TRACE.exit1(METHOD);
        }
    }
   
    /**
     * This default response carries no request id.
     */
    protected Response createResponse(Request request) throws Spml2Exception {
	return new ListTargetsResponse(null, StatusCode.SUCCESS, null, null, null);
    }
}
