/*
 * Handles an SPML 2.0 Suspend request by disabling the identified object through
 * SessionUtil.disable. It follows the same path as the Resume executor: createResponse, a type
 * check in validateRequest, then executeRequest. That method validates the identifier, resolves it
 * with getTypeInfoCheckingForRepoID, refuses an effective date and disables the object at once.
 * Errors from the disable result are copied into the SuspendResponse.
 */
package com.sun.idm.rpc.spml2.suspend;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.garrefen.object.GarrefenResult;
import com.garrefen.session.Session;
import com.garrefen.session.SessionUtil;
import com.garrefen.util.GarrefenException;

import java.util.List;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlsuspend.SuspendRequest;
import org.openspml.v2.msg.spmlsuspend.SuspendResponse;
import org.openspml.v2.util.Spml2Exception;

/**
 * A class used to process a Suspend request in SPML 2.0.
 * 
 */
public class SuspendRequestExecutor extends BasicSpml2Executor {

  public static final String code_id = "$Id: SuspendRequestExecutor.java,v 1.9 2008/12/17 22:18:17 devuser Exp $";
  
  /**
   * Fully qualified class name, used only as the key for the trace logger.
   */
  private static final String CLASS = 
    "com.sun.idm.rpc.spml2.suspend.SuspendRequestExecutor";

  private static final Trace TRACE = TraceManager.getTrace(CLASS);
  
  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#validateRequest(org.openspml.v2.msg.spml.Request, org.openspml.v2.msg.spml.Response)
   */
  protected void validateRequest(Request request, Response response) throws Spml2Exception {
    if (!(request instanceof SuspendRequest)) {
      failRequest(response, "Expected a SuspendRequest.");
    }
  }

  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#executeRequest(org.openspml.v2.msg.spml.Request, org.openspml.v2.msg.spml.Response, com.garrefen.session.Session)
   */
  protected Response executeRequest(Request request, Response response, Session s) throws Spml2Exception {
    String METHOD = "executeRequest";
    // Exit is logged in the finally block, so every return and exception path is traced out.
    TRACE.entry1(METHOD);
    
    try {
      SuspendRequest req = (SuspendRequest)request;
      SuspendResponse resp = (SuspendResponse)response;
      
      PSOIdentifier psoID = req.getPsoID();
      
      // A null identifier, a null id string or an empty id such as "" (length 0) fails as
      // MALFORMED_REQUEST before the session is used.
      if ( (psoID == null) || 
           (psoID.getID() == null) || 
           (psoID.getID().length() <= 0) ) {
        return failRequest(response, ErrorCode.MALFORMED_REQUEST, "Missing object identifier");
      }
      
      TypeInfo tuple = getTypeInfoCheckingForRepoID(psoID, s);
      
      if(tuple.isError()) {
        // When the identifier cannot be resolved, tuple carries the error, and failRequest builds
        // the reply from it.
        return failRequest(response, tuple);
      }
     
      
      try {
        String effectiveDate = req.getEffectiveDate();

        // Delayed suspension is not offered: a non-null effective date fails with the
        // UNSUPPORTED_OPERATION code's text as the message, and nothing is disabled.
        if(effectiveDate != null) {
          failRequest(resp, ErrorCode.UNSUPPORTED_OPERATION.toString());
          return resp;
        } else {
          // Only the resolved id is passed; the object type in tuple is not checked before
          // disabling.
          GarrefenResult wr = SessionUtil.disable(s, 
                                                 tuple.getID(), 
                                                 null);
          if(!wr.isError()) {
            resp.setStatus(StatusCode.SUCCESS);
          } else {
            // A failed disable sets FAILURE without an error code; the messages are cast to String
            // and appended in list order.
            resp.setStatus(StatusCode.FAILURE);
            List errors = wr.getErrorMessages();
            if(errors != null) {
              for(int k = 0; k < errors.size(); ++k) {
                resp.addErrorMessage((String)errors.get(k));
              }
            }
          }
        }
        return resp;
        
      } catch (GarrefenException we) {
        // This is how we will report that it
        // was not found.
        resp.setStatus(StatusCode.FAILURE);
        // Any GarrefenException from disable is reported as NO_SUCH_IDENTIFIER.
        resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
        String errmsg = we.getMessage();
        if(errmsg != null) {
          resp.addErrorMessage(errmsg);
        }
        return resp;        
      }
    } catch (GarrefenException we) {
      // Wraps GarrefenExceptions from the steps before the inner try into the declared
      // Spml2Exception.
      throw new Spml2Exception(we);
    } finally {
      TRACE.exit1(METHOD);
    }
  } // end protected Response executeRequest

  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#createResponse(org.openspml.v2.msg.spml.Request)
   */
  protected Response createResponse(Request request) throws Spml2Exception {
    // The initial status is SUCCESS; each failure path must replace it.
    return new SuspendResponse(null, StatusCode.SUCCESS, null, null);
  }
}
