/*
 * Handles an SPML 2.0 Resume request by enabling the identified object through SessionUtil.enable.
 * The base executor builds the response with createResponse and type-checks the request with
 * validateRequest. executeRequest then validates the identifier, resolves it with
 * getTypeInfoCheckingForRepoID and rejects any effective date. Otherwise it enables the object at
 * once and copies any result errors into the ResumeResponse.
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
import org.openspml.v2.msg.spmlsuspend.ResumeRequest;
import org.openspml.v2.msg.spmlsuspend.ResumeResponse;
import org.openspml.v2.util.Spml2Exception;

/**
 * A class used to process a Resume request in SPML 2.0.
 * 
 */
public class ResumeRequestExecutor extends BasicSpml2Executor {
  
  public static final String code_id = "$Id: ResumeRequestExecutor.java,v 1.9 2008/12/17 22:18:17 devuser Exp $";
  
  /**
   * Fully qualified class name, used only as the key for the trace logger.
   */
  private static final String CLASS = 
    "com.sun.idm.rpc.spml2.suspend.ResumeRequestExecutor";

  private static final Trace TRACE = TraceManager.getTrace(CLASS);
  
  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#validateRequest(org.openspml.v2.msg.spml.Request, org.openspml.v2.msg.spml.Response)
   */
  protected void validateRequest(Request request, Response response) 
    throws Spml2Exception {

    if (!(request instanceof ResumeRequest)) {
      failRequest(response, "Expected a ResumeRequest.");
    }
  }

  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#executeRequest(org.openspml.v2.msg.spml.Request, org.openspml.v2.msg.spml.Response, com.garrefen.session.Session)
   */
  protected Response executeRequest(Request request, Response response, Session s) 
    throws Spml2Exception {
    String METHOD = "executeRequest";
    // Paired with exit1 in the finally block, so every return and thrown exception is traced out.
    TRACE.entry1(METHOD);
    
    try {
      ResumeRequest req = (ResumeRequest)request;
      ResumeResponse resp = (ResumeResponse)response;
      
      PSOIdentifier psoID = req.getPsoID();
      
      // An id of "" counts as missing (length 0), as does a null identifier or id string; no
      // lookup happens then.
      if ((psoID == null) || 
          (psoID.getID() == null) || 
          (psoID.getID().length() <= 0)) {
        return failRequest(response, ErrorCode.MALFORMED_REQUEST, 
                           "Missing object identifier");
      }
      
      TypeInfo tuple = getTypeInfoCheckingForRepoID(psoID, s);
      
      if(tuple.isError()) {
        return failRequest(resp, tuple);
      }
      
      try {
        String effectiveDate = req.getEffectiveDate();
        
        // Scheduled resumption is not offered: any non-null effective date fails the request with
        // the UNSUPPORTED_OPERATION code's text as the message, and nothing is enabled.
        if(effectiveDate != null) {
          // An effective date is not supported
          failRequest(resp, ErrorCode.UNSUPPORTED_OPERATION.toString());
          return resp;
        } else {
          // Only tuple.getID() is passed, so the object's type from tuple is not checked here.
          GarrefenResult wr = SessionUtil.enable(s, 
                                                tuple.getID(),
                                                null);
          if(!wr.isError()) {
            resp.setStatus(StatusCode.SUCCESS);
          } else {
            // A failed enable sets the status only, with no error code; each message is cast to
            // String and appended in list order.
            resp.setStatus(StatusCode.FAILURE);
            List errors = wr.getErrorMessages();
            if(errors != null) {
              for(int k = 0; k < errors.size(); ++k) {
                resp.addErrorMessage((String) errors.get(k));
              }
            }
          }
        }
        return resp;

      } catch (GarrefenException we) {
        // This is how we will report that it
        // was not found.
        resp.setStatus(StatusCode.FAILURE);
        // A GarrefenException from enable is reported as NO_SUCH_IDENTIFIER, whatever its cause.
        resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
        String errmsg = we.getMessage();
        if (errmsg != null) {
          resp.addErrorMessage(errmsg);
        }
        return resp;
      }
      
    } catch (GarrefenException we) {
      // GarrefenExceptions from the steps before the inner try are wrapped to fit the declared
      // Spml2Exception.
      throw new Spml2Exception(we);
    } finally {
      TRACE.exit1(METHOD);
    }
  }

  /* (non-Javadoc)
   * @see com.sun.idm.rpc.spml2.BasicSpml2Executor#createResponse(org.openspml.v2.msg.spml.Request)
   */
  protected Response createResponse(Request request) 
    throws Spml2Exception {
      // The status starts as SUCCESS, so the failure paths above overwrite it.
      return new ResumeResponse(null, StatusCode.SUCCESS, null, null);
  }
}
