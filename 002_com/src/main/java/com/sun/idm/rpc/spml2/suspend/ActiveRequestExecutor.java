/*
 * Answers an SPML 2.0 Active query by reading the target object's view and reporting whether it is
 * enabled. The base executor gets the response from createResponse and type-checks the request
 * with validateRequest. It then calls executeRequest, which resolves the identifier to type, id
 * and form with getTypeInfoCheckingForRepoID, fetches the view from the session and fills the
 * ActiveResponse. Only objects of type "User" are supported.
 */
package com.sun.idm.rpc.spml2.suspend;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.garrefen.object.GenericObject;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlsuspend.ActiveRequest;
import org.openspml.v2.msg.spmlsuspend.ActiveResponse;
import org.openspml.v2.util.Spml2Exception;

/**
 * A class used to process an Active request in SPML 2.0.
 * 
 */
public class ActiveRequestExecutor extends BasicSpml2Executor {

  public static final String code_id = "$Id: ActiveRequestExecutor.java,v 1.9 2008/12/17 22:18:17 devuser Exp $";
  
  /**
   * Fully qualified class name, used only as the key for the trace logger below.
   */
  private static final String CLASS = 
    "com.sun.idm.rpc.spml2.suspend.ActiveRequestExecutor";

  private static final Trace TRACE = TraceManager.getTrace(CLASS);

  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#validateRequest(org.openspml.v2.msg.spml.Request, org.openspml.v2.msg.spml.Response)
   */
  protected void validateRequest(Request request, Response response) 
    throws Spml2Exception {

    if (!(request instanceof ActiveRequest)) {
      failRequest(response, "Expected a ActiveRequest.");
    }
  }

  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#executeRequest(org.openspml.v2.msg.spml.Request, org.openspml.v2.msg.spml.Response, com.garrefen.session.Session)
   */
  protected Response executeRequest(Request request, Response response, Session s) 
    throws Spml2Exception {
    String METHOD = "executeRequest";
    // The exit is traced in the finally block, so entry and exit pair up on every return and on
    // thrown exceptions.
    TRACE.entry1(METHOD);
    
    try {
      ActiveRequest req = (ActiveRequest)request;
      ActiveResponse resp = (ActiveResponse)response;
      
      PSOIdentifier psoID = req.getPsoID();
      
      // A null identifier, a null id string or an empty id such as "" (length 0) gets
      // MALFORMED_REQUEST before any repository access.
      if ( (psoID == null) || 
           (psoID.getID() == null) || 
           (psoID.getID().length() <= 0) ) {
        return failRequest(response, ErrorCode.MALFORMED_REQUEST, 
                           "Missing object identifier");
      }
      
      TypeInfo tuple = getTypeInfoCheckingForRepoID(psoID, s);
      
      if(tuple.isError()) {
        return failRequest(resp, tuple);
      }
      
      try {
        GenericObject inputs = new GenericObject();
        inputs.put("type", tuple.getType());
        inputs.put("id", tuple.getID());
        inputs.put("form", tuple.getForm());
        
        // A GarrefenException raised here is reported below as NO_SUCH_IDENTIFIER rather than
        // thrown.
        GenericObject view = s.getView(tuple.getRepoID(), inputs);
        
        // The type match is exact and case-sensitive, so "user" goes to the unsupported branch.
        if(tuple.getType().equals("User")) {          
          // Active is the inverse of the view's garrefen.disabled flag.
          boolean active = !view.getBoolean("garrefen.disabled");
            
          // For example, a view with garrefen.disabled set to true yields active false.
          resp.setStatus(StatusCode.SUCCESS);
          resp.setActive(active);
          return resp;
        
        } else {
          // This branch does not return; control leaves the try and reaches the final return of
          // response, which is the same object as resp.
          resp.addErrorMessage("Error: The repository type, " +
                               tuple.getType() +
                               ", is not supported.");
          resp.setStatus(StatusCode.FAILURE);
          resp.setError(ErrorCode.UNSUPPORTED_OPERATION);
        }
       
      } catch (GarrefenException we) {
        // This is how we will report that it
        // was not found.
        resp.setStatus(StatusCode.FAILURE);
        // Any GarrefenException from getView, such as for an unknown id, is reported in the
        // response rather than thrown.
        resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
        String errmsg = we.getMessage();
        if(errmsg != null) {
          resp.addErrorMessage(errmsg);
        }
        return resp;
      }
    } catch (GarrefenException we) {
      // Only GarrefenExceptions from steps outside the inner try reach here; they are wrapped so
      // callers see the declared Spml2Exception.
      throw new Spml2Exception(we);
    } finally {
      TRACE.exit1(METHOD);
    }
    
    return response;
  }

  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#createResponse(org.openspml.v2.msg.spml.Request)
   */
  protected Response createResponse(Request request) 
    throws Spml2Exception {
    // The response starts with status SUCCESS, so each failure path above must overwrite the
    // status.
    return new ActiveResponse(null, StatusCode.SUCCESS, null, null, null);
  }

 }
