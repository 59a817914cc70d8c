/*
 * Answers an SPML asynchronous status request by looking up the stored task for the request's
 * async request ID, or all async tasks when no ID is given, and gathering each task's stored
 * "response" variable into one StatusResponse. createResponse builds the StatusResponse that
 * executeRequest then fills, and executeRequest casts its response argument to that type. Finished
 * tasks contribute their response as stored, while unfinished ones contribute a parsed copy whose
 * status is turned into PENDING unless it already reports FAILURE. When nothing usable is found,
 * the response is set to FAILURE with "Request(s) not found."
 */
package com.sun.idm.rpc.spml2.async;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.TaskInstance;
import com.garrefen.session.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openspml.v2.msg.XMLUnmarshaller;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlasync.StatusRequest;
import org.openspml.v2.msg.spmlasync.StatusResponse;
import org.openspml.v2.util.Spml2Exception;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;

public class StatusRequestExecutor extends AsyncSpml2Exector {


	public static final String code_id = "$Id: StatusRequestExecutor.java,v 1.9 2008/11/05 21:56:42 devuser Exp $";


	private final static String CLASS = "com.sun.idm.rpc.spml2.async.StatusRequestExecutor";
	private final static Trace TRACE = TraceManager.getTrace(CLASS);



	@Override
	protected Response createResponse(Request request) throws Spml2Exception {
		// The response starts as SUCCESS and echoes both the request ID and the async request ID
		// being asked about. The cast throws ClassCastException if the request is not a
		// StatusRequest.
		StatusResponse response = new StatusResponse(null, StatusCode.SUCCESS, request.getRequestID(),
                                                     null, ((StatusRequest) request).getAsyncRequestID());
		return response;
	}

	/**
	 * Turns task responses stored as XML strings back into Response objects. There is one instance
	 * per executor, and every call to executeRequest uses it.
	 */
	private XMLUnmarshaller _unmarshaller = new ReflectiveDOMXMLUnmarshaller();

	@Override
	protected Response executeRequest(Request request, Response response,
			Session session) throws Spml2Exception {
		final String METHOD = "executeRequest";
		TRACE.entry1(METHOD);
		if (TRACE.level2(METHOD)) {
		    TRACE.info2(METHOD,"request={0}",request2DisplayString(request));
		    TRACE.info2(METHOD,"response={0}",response2DisplayString(response));
		    TRACE.info2(METHOD,"session={0}",session);
		}


		StatusRequest statusRequest = (StatusRequest) request;
		StatusResponse statusResponse = (StatusResponse) response;

		try {

			String asyncRequestID = statusRequest.getAsyncRequestID();

    	    TaskInstance pendingTask = null;
        	List pendingTasks = null;
    		// With an ID, the list holds exactly one entry, which may be null; null entries are
    		// skipped in the loop, so an unknown ID ends in the "Request(s) not found." failure
    		// after the loop. Without an ID, the ID passed on is always null.
    		if (asyncRequestID != null) {
    	 	    pendingTask = getAsyncTask(asyncRequestID, session);
    	        pendingTasks = new ArrayList();
        		pendingTasks.add(pendingTask);
    		} else {
    	 	    pendingTasks = getAllAsyncTasks(asyncRequestID, session);
    		}

    		if (pendingTasks==null || pendingTasks.size() <= 0) {
    			// Return error
    			statusResponse.addErrorMessage("Request(s) not found.");
				statusResponse.setStatus(StatusCode.FAILURE);
				return statusResponse;
    		}

    		// Loop thru each request
			statusResponse.setStatus(StatusCode.SUCCESS);
			// Counts only the responses actually added. For example, a list holding just one null
			// task leaves it at 0, which triggers the failure at the end.
			int statusResponseCount = 0;
    		Iterator taskIterator = pendingTasks.iterator();
			while (taskIterator.hasNext()) {

    			pendingTask = (TaskInstance) taskIterator.next();
				if (pendingTask==null) {
					continue;
				}

				boolean done = pendingTask.isFinished();

				if (done) {
					// A finished task may hold its response either as XML text or as a Response
					// object; each form is handled below.
					Object resObject = pendingTask.getVariable("response");
					Response pendingResponse = null;
					String responseXml = null;
					// A finished task without a response ends the whole request at once with
					// FAILURE. Responses already added for earlier tasks stay in the response, and
					// later tasks are not examined.
					if (resObject == null) {
						statusResponse.addErrorMessage("No results found.");
						statusResponse.setStatus(StatusCode.FAILURE);
						return statusResponse;
					}
					else if (resObject instanceof String) {
						responseXml = (String) resObject;
						if (responseXml != null) {
					        pendingResponse = (Response) _unmarshaller.unmarshall(responseXml);
						}
					}
					else if (resObject instanceof Response) {
						pendingResponse = (Response) resObject;
					}
					else {
						// Problem
						throw new Spml2Exception("Wrong type response for completed request:" + resObject);
					}

			        if (pendingResponse != null) {
			        	statusResponseCount = statusResponseCount + 1;
			        	statusResponse.addResponse(pendingResponse);
    		        }

				}
				else {

					// For an unfinished task, the response variable is read only as XML text. A
					// task with no interim response adds nothing and is not counted.
					String responseXml = (String) pendingTask.getVariable("response");
			        Response pendingResponse = null;
			        if (responseXml != null) {
				        pendingResponse = (Response) _unmarshaller.unmarshall(responseXml);
				        if (pendingResponse != null) {
				        	// Change response status
        		            if ( (pendingResponse.getStatus() != null) && !(pendingResponse.getStatus().equals(StatusCode.FAILURE))) {
			                    pendingResponse.setStatus(StatusCode.PENDING);
        		            }
				        	statusResponseCount = statusResponseCount + 1;
				        	statusResponse.addResponse(pendingResponse);
    		            }
			        }

				}

    		}

	        // Reached when every task was null or had no usable response.
	        if ( statusResponseCount <= 0 ) {
	            statusResponse.addErrorMessage("Request(s) not found.");
				statusResponse.setStatus(StatusCode.FAILURE);
			}

			return statusResponse;

		} catch (Throwable t) {
			// Here response and statusResponse are the same object, so the caller's response
			// carries the message and FAILURE and also receives the wrapped exception.
			TRACE.caught1(METHOD,t);
			String errmsg = t.getMessage();
			if ( errmsg != null ) {
				response.addErrorMessage(errmsg);
			}
			response.setStatus(StatusCode.FAILURE);
	        Spml2Exception s2e = new Spml2Exception(t);
	        TRACE.throwing1(METHOD,s2e);
	        throw s2e;

		} finally {
		    // Runs on both the normal and the exception path, so the final response is always
		    // traced at level 2.
		    if (TRACE.level2(METHOD))
		        TRACE.info2(METHOD,"response={0}",response2DisplayString(statusResponse));
			TRACE.exit1(METHOD);
		}
	}


}
