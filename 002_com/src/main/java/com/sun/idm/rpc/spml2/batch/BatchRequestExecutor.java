/*
 * Runs each request in an SPML batch through one shared UberExecutor and collects the per-request
 * responses, in order, into a BatchResponse. Members can appear directly or wrapped in an
 * OCEtoMarshallableAdapter; any other element is skipped. A "session" operational attribute on the
 * batch is copied onto each member that lacks its own. A failing member gets a FAILURE response.
 * With OnError.EXIT, processing stops, the direct members not yet reached get FAILURE responses,
 * and the batch status becomes FAILURE, but the response is still returned rather than thrown.
 */
package com.sun.idm.rpc.spml2.batch;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.sun.idm.rpc.spml2.UberExecutor;
import com.garrefen.object.GenericObject;
import com.garrefen.session.Session;

import java.util.Iterator;
import java.util.List;

import org.openspml.v2.msg.OCEtoMarshallableAdapter;
import org.openspml.v2.msg.spml.BatchableRequest;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlbatch.BatchRequest;
import org.openspml.v2.msg.spmlbatch.BatchResponse;
import org.openspml.v2.msg.spmlbatch.OnError;
import org.openspml.v2.provider.SPMLExecutor;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.OperationalNameValuePair;

public class BatchRequestExecutor extends BasicSpml2Executor {

	public static final String code_id = "$Id: BatchRequestExecutor.java,v 1.8 2008/11/05 21:56:44 devuser Exp $";


	private final static String CLASS = "com.sun.idm.rpc.spml2.batch.BatchRequestExecutor";
	private final static Trace TRACE = TraceManager.getTrace(CLASS);




	@Override
	protected void validateRequest(Request request, Response response)
		throws Spml2Exception {
		// Only the request's type is checked here; anything other than a BatchRequest goes to
		// failRequest with a message.
		if (!(request instanceof BatchRequest)) {
			failRequest(response, "Expected a BatchRequest.");
		}
	}

	/**
	 * Static, so every instance of this class and every call share the same UberExecutor to run
	 * the batch members.
	 */
	private static final SPMLExecutor _executor = new UberExecutor();

	@Override
	protected Response executeRequest(Request request, Response response,
			Session session) throws Spml2Exception {
		final String METHOD = "executeRequest";
		TRACE.entry1(METHOD);
		try {
			try {
				BatchRequest req = (BatchRequest) request;
				GenericObject result = null;
				BatchResponse resp = (BatchResponse) response;
				// Counts every element visited, skipped ones included, so when the loop stops it
				// equals the 0-based position just after the element being processed.
				int ocIndex = 0;
				try {
					OnError on = req.getOnError();
					BatchableRequest batchedRequest = null;

					//also account for session attributes specified on the batchrequest
					OperationalNameValuePair sessionONVP = req.findOperationalNVPByName("session");

					Iterator iRequests = req.getRequests().iterator();
					while (iRequests.hasNext()) {
						Object o = iRequests.next();
						ocIndex++;
						if ( o instanceof BatchableRequest) {
                            batchedRequest = (BatchableRequest) o;
				        }
						else if ( o instanceof OCEtoMarshallableAdapter) {
							OCEtoMarshallableAdapter oc = (OCEtoMarshallableAdapter) o;
						    Object adaptedObject = oc.getAdaptedObject();
						    if ( adaptedObject instanceof BatchableRequest) {
	                            batchedRequest = (BatchableRequest) adaptedObject;
						    } else {
						        continue;
						    }
				    	}
						else {
							continue;
						}
						Response batchedResponse = null;
						try {
							// add suport for login session object in a batched request if none exists already on the object
                                                        OperationalNameValuePair onvp = batchedRequest.findOperationalNVPByName("session");
							// The batch's session pair is added only when the member has none of
							// its own, and it is added to the member request object itself.
							if (onvp==null && sessionONVP!= null) {
								batchedRequest.addOpenContentElement(sessionONVP);
							}
							batchedResponse = _executor.execute(batchedRequest);
							resp.addResponse(batchedResponse);
						} catch (Throwable t) {
							t.printStackTrace();
							// If execute produced no response, a bare Response carrying the
							// member's request ID is created, so the failure is still reported
							// against that member.
							if ( batchedResponse == null ) {
								batchedResponse = new Response();
								batchedResponse.setRequestID(batchedRequest.getRequestID());
							}
							String errmsg = t.getMessage();
							if ( errmsg != null ) {
								batchedResponse.addErrorMessage(errmsg);
							}
							batchedResponse.setStatus(StatusCode.FAILURE);
							resp.addResponse(batchedResponse);

							// Rethrowing sends control to the outer catch, which ends the batch.
							// Any other OnError value lets the loop go on to the next member.
							if (on == OnError.EXIT) {
								throw t;
							}
						}
					}
				} catch (Throwable t) {
					// Every BatchableRequest held directly in the batch and not yet reached gets a
					// FAILURE response, added after any responses already recorded. Adapter-wrapped
					// requests get none here.
					Iterator iRequests = req.getRequests().iterator();
					// Example: for members A, B and C with B failing under EXIT, ocIndex is 2, so
					// only C (index 2) gets a FAILURE response. If the failure came before the
					// loop, ocIndex is 0 and every direct member gets one.
					int index = 0;
					while (iRequests.hasNext()) {
						BatchableRequest batchedRequest = null;
						Object o = iRequests.next();
						if ( index++ >= ocIndex && o instanceof BatchableRequest) {
						    batchedRequest = (BatchableRequest) o;
					        Response batchedResponse = new Response(StatusCode.FAILURE);
					        batchedResponse.setRequestID(batchedRequest.getRequestID());
					        resp.addResponse(batchedResponse);
						}
					}

					// The batch-level message and status are set here, and the response is
					// returned normally instead of being thrown.
					String errmsg = t.getMessage();
					if ( errmsg != null ) {
						resp.addErrorMessage(errmsg);
					}
					resp.setStatus(StatusCode.FAILURE);
				}
				return resp;
			} catch (Throwable t) {
				// Anything escaping the inner handling, such as a ClassCastException from the
				// casts above, reaches the caller as a Spml2Exception.
				throw new Spml2Exception(t);
			}
		} finally {
			TRACE.exit1(METHOD);
		}
	}

	@Override
	protected Response createResponse(Request request) throws Spml2Exception {
		// Starts as SUCCESS with the batch's request ID; executeRequest changes the batch status
		// only in its EXIT handling.
		return new BatchResponse(null, StatusCode.SUCCESS, request.getRequestID(), null);
	}


    public String batchResponse2DisplayString ( BatchResponse resp ) {
        return batchResponse2DisplayString (resp, 0);
    }
    public String batchResponse2DisplayString ( BatchResponse resp, int indent ) {

        String displayString = response2DisplayString(resp, indent);

        return displayString;

    }


    public String batchRequest2DisplayString ( BatchRequest req ) {
        return batchRequest2DisplayString (req, 0);
    }
    public String batchRequest2DisplayString ( BatchRequest req, int indent ) {

        // Unlike the response form above, the request form adds a trailing newline to the
        // base-class text.
        String displayString = request2DisplayString(req, indent);
        displayString = displayString + "\n";
        return displayString;
    }


	/**
	 * Iterates the request's open-content elements of class Request, which is a different source
	 * from the getRequests() list that executeRequest walks.
	 */
	public Iterator requestIterator( Request request ) {
		List requests = request.getOpenContentElements(Request.class);
        return requests.iterator();
	}

}
