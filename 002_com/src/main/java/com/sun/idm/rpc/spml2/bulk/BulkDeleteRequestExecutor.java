/*
 * Deletes every object matched by a bulk delete request's query: SearchQueryIterator yields PSO
 * identifiers, and each one is passed with the shared response to the inherited doDelete. The
 * first Exception stops further deletes and marks the response FAILURE with CUSTOM_ERROR; it is
 * returned rather than thrown, and deletes already made are not undone here. Other Throwables
 * reach the caller wrapped in a Spml2Exception.
 */
package com.sun.idm.rpc.spml2.bulk;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.sun.idm.rpc.spml2.search.SearchQueryIterator;
import com.garrefen.session.Session;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlbulk.BulkDeleteRequest;
import org.openspml.v2.msg.spmlbulk.BulkDeleteResponse;
import org.openspml.v2.util.Spml2Exception;

public class BulkDeleteRequestExecutor extends BasicSpml2Executor {

	public static final String code_id = "$Id: BulkDeleteRequestExecutor.java,v 1.8 2008/11/05 21:56:45 devuser Exp $";


	private final static String CLASS = "com.sun.idm.rpc.spml2.bulk.BulkDeleteRequestExecutor";
	private final static Trace TRACE = TraceManager.getTrace(CLASS);



	@Override
	protected void validateRequest(Request request, Response response)
		throws Spml2Exception {
		// Only the request's type is checked here; anything else goes to failRequest with a
		// message.
		if (!(request instanceof BulkDeleteRequest)) {
			failRequest(response, "Expected a BulkDeleteRequest.");
		}
	}

	@Override
	protected Response executeRequest(Request request, Response response,
									  Session session) throws Spml2Exception {
		final String METHOD = "executeRequest";
		TRACE.entry1(METHOD);
		try {
			try {
				BulkDeleteRequest req = (BulkDeleteRequest) request;
				BulkDeleteResponse resp = (BulkDeleteResponse) response;
				try {
					// The iterator receives the request and the session, so the objects matched
					// are determined by that request's query and the caller's session.
					SearchQueryIterator sqi = new SearchQueryIterator (request, session);
					while (sqi.hasNext()) {
						PSOIdentifier psoID = sqi.next();
						doDelete(req, resp, psoID, session);
					}
				} catch (Exception e) {
                    resp.setStatus(StatusCode.FAILURE);
                    resp.setError(ErrorCode.CUSTOM_ERROR);

                    String errmsg = e.getMessage();
					if ( errmsg != null ) {
						resp.addErrorMessage(errmsg);
					}
				}
				return resp;
			} catch (Throwable t) {
				throw new Spml2Exception(t);
			}
		} finally {
			TRACE.exit1(METHOD);
		}
	}

	@Override
	protected Response createResponse(Request request) throws Spml2Exception {
		// Starts as SUCCESS with the request's ID; only the failure handler in executeRequest
		// changes that status here.
		return new BulkDeleteResponse(null, StatusCode.SUCCESS, request.getRequestID(), null);
	}


	public String bulkDeleteResponse2DisplayString( BulkDeleteResponse resp ) {
		return bulkDeleteResponse2DisplayString (resp, 0);
	}
	public String bulkDeleteResponse2DisplayString( BulkDeleteResponse resp, int indent ) {

		String displayString = response2DisplayString(resp, indent);

		return displayString;

	}


	public String bulkDeleteRequest2DisplayString ( BulkDeleteRequest req ) {
		return bulkDeleteRequest2DisplayString (req, 0);
	}
	public String bulkDeleteRequest2DisplayString ( BulkDeleteRequest req, int indent ) {

		// Unlike the response form above, the request form adds a trailing newline to the
		// base-class text.
		String displayString = request2DisplayString(req, indent);
		displayString = displayString + "\n";
		return displayString;
	}


}
