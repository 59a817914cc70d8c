/*
 * Applies one bulk modify request's modification list to every object its query matches.
 * SearchQueryIterator yields PSO identifiers, and each one is handed with the shared response to
 * the inherited doModifications along with the session's SPML2 configuration. The first Exception
 * stops processing and marks the response FAILURE with CUSTOM_ERROR and a message; it is returned
 * rather than thrown. Other Throwables are traced and reach the caller as a Spml2Exception.
 */
package com.sun.idm.rpc.spml2.bulk;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicModifyExecutor;
import com.sun.idm.rpc.spml2.Spml2Configuration;
import com.sun.idm.rpc.spml2.search.SearchQueryIterator;
import com.garrefen.object.GenericObject;
import com.garrefen.session.Session;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlbulk.BulkModifyRequest;
import org.openspml.v2.msg.spmlbulk.BulkModifyResponse;
import org.openspml.v2.util.Spml2Exception;

public class BulkModifyRequestExecutor extends BasicModifyExecutor {

	public static final String code_id = "$Id: BulkModifyRequestExecutor.java,v 1.8 2008/11/05 21:56:45 devuser Exp $";


	private final static String CLASS = "com.sun.idm.rpc.spml2.bulk.BulkModifyRequestExecutor";
	private final static Trace TRACE = TraceManager.getTrace(CLASS);


	@Override
	protected void validateRequest(Request request, Response response)
		throws Spml2Exception {
		// Only the request's type is checked here; anything else goes to failRequest with a
		// message.
		if (!(request instanceof BulkModifyRequest)) {
			failRequest(response, "Expected a BulkModifyRequest.");
		}
	}

        @Override
	protected Response executeRequest(Request request, Response response,
			Session session) throws Spml2Exception {
		final String METHOD = "executeRequest";
		TRACE.entry1(METHOD);
		try {
			try {
				BulkModifyRequest req = (BulkModifyRequest) request;
				GenericObject result = null;
				BulkModifyResponse resp = (BulkModifyResponse) response;
				try {
					// The iterator receives the request and the session, so the objects modified
					// are determined by that request's query and the caller's session.
					SearchQueryIterator sqi = new SearchQueryIterator(request, session);
					while (sqi.hasNext()) {
						PSOIdentifier psoID = sqi.next();
                                                // The configuration is fetched again for every
                                                // matched object, not once per request.
                                                Spml2Configuration spml2Config = getSpml2Config(session);		
                                                // The same modification list from the request is
                                                // applied to each identifier; earlier objects stay
                                                // modified if a later one fails.
                                                doModifications(req, resp, psoID, req.getModifications(), null, spml2Config, session);
					}
				} catch (Exception e) {
					TRACE.caught1(METHOD,e);
					resp.setStatus(StatusCode.FAILURE);
					resp.setError(ErrorCode.CUSTOM_ERROR);
					// The message falls back from the localized message, to the plain message, to
					// a built text. For example, a NullPointerException with no message becomes
					// "Exception while attempting modifications: java.lang.NullPointerException".
					String errmsg = e.getLocalizedMessage();
                    if ( errmsg == null ) {
                        errmsg = e.getMessage();
                    }
                    if ( errmsg == null ) {
                        errmsg = "Exception while attempting modifications: " + e.toString();
                    }
					if ( errmsg != null ) {
						resp.addErrorMessage(errmsg);
					}
				}
				return resp;
			} catch (Throwable t) {
		        // Traced before rethrowing so the wrapped exception shows up in the trace output.
		        Spml2Exception s2e = new Spml2Exception(t);
		        TRACE.throwing1(METHOD,s2e);
		        throw s2e;
			}
		} finally {
			TRACE.exit1(METHOD);
		}
	}

	@Override
	protected Response createResponse(Request request) throws Spml2Exception {
		// Starts as SUCCESS with the request's ID; only the failure handler in executeRequest
		// changes that status here.
		return new BulkModifyResponse(null, StatusCode.SUCCESS, request.getRequestID(), null);
	}


    public String bulkModifyResponse2DisplayString ( BulkModifyResponse resp ) {
        return bulkModifyResponse2DisplayString (resp, 0);
    }
    public String bulkModifyResponse2DisplayString ( BulkModifyResponse resp, int indent ) {

        String displayString = response2DisplayString(resp, indent);

        return displayString;

    }


    public String bulkModifyRequest2DisplayString ( BulkModifyRequest req ) {
        return bulkModifyRequest2DisplayString (req, 0);
    }
    public String bulkModifyRequest2DisplayString ( BulkModifyRequest req, int indent ) {

        // Unlike the response form above, the request form adds a trailing newline to the
        // base-class text.
        String displayString = request2DisplayString(req, indent);
        displayString = displayString + "\n";
        return displayString;
    }


}
