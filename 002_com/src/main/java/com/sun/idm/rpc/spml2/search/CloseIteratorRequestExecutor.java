package com.sun.idm.rpc.spml2.search;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlsearch.CloseIteratorRequest;
import org.openspml.v2.msg.spmlsearch.CloseIteratorResponse;
import org.openspml.v2.msg.spmlsearch.ResultsIterator;
import org.openspml.v2.util.Spml2Exception;

/**
 * Serves an SPML2 closeIterator request by looking up the session's stored iterator under the ID
 * the client sent.
 */
public class CloseIteratorRequestExecutor extends BasicSpml2Executor {

  ////////////////////////////////////////////////////////////////////////////
  //
  // Constants
  //
  ////////////////////////////////////////////////////////////////////////////
  public static final String code_id = "$Id: CloseIteratorRequestExecutor.java,v 1.1 2008/12/17 22:14:37 dev00001 Exp $";
  private static final String CLASS =
    "com.sun.idm.rpc.spml2.search.CloseIteratorRequestExecutor";
  private static final Trace TRACE = TraceManager.getTrace(CLASS);

  ////////////////////////////////////////////////////////////////////////////
  //
  // Methods for SpmlRequestExecutor
  //
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Assert that the given request is of the correct type and version.
   *
   * @param request asserted request
   * @param response response so far
   * @exception Spml2Exception when request is bad
   */
  protected void validateRequest(Request request, Response response)
    throws Spml2Exception
  {
    if (!(request instanceof CloseIteratorRequest)) {
      failRequest(response, "Expected a CloseIteratorRequest.");
    }
  }

  /**
   * Peform the request.
   *
   * @param request the validated request
   * @return a response, fully instanciated except for responseID property
   * @exception Spml2Exception for true failure
   */
  protected Response executeRequest(Request request, Response response, 
                                    Session s)
    throws Spml2Exception
  {
    final String METHOD = "executeRequest";
    TRACE.entry1(METHOD);
    CloseIteratorRequest req = (CloseIteratorRequest) request;
    CloseIteratorResponse resp = (CloseIteratorResponse) response;
    
    try {
      ResultsIterator resultsIterator = req.getIterator();
      // A request without an iterator element is malformed. The early return keeps the lookup
      // below from running with no ID.
      if (resultsIterator == null) {
        failRequest(response, ErrorCode.MALFORMED_REQUEST,
                               "an iterator must be specified");
        return response;
      }

      TimestampedIterator iterator =
        TimestampedIterator.retrieve(s, resultsIterator.getID());

      // A null lookup means the iterator has expired or was never stored. Throwing sends it to the
      // catch below, which reports it as NO_SUCH_IDENTIFIER.
      if (iterator == null) {
        throw new GarrefenException("SPML2_ITERATOR_EXPIRED");
      }

      return resp;
    }
    catch (GarrefenException we) {
      resp.setStatus(StatusCode.FAILURE);
      resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
      String errmsg = we.getMessage();
      if (errmsg != null) {
        resp.addErrorMessage(errmsg);
      }
      
      return resp;
    }
    finally {
      TRACE.exit1(METHOD);
    }
  }

  /**
   * Build the proper type of response object for this request.
   *
   * @param request inbound message
   * @return valid response for the given request
   */
  protected Response createResponse(Request request)
    throws Spml2Exception
  {
    // The response starts as SUCCESS, and executeRequest overwrites the status only on failure.
    return new CloseIteratorResponse(null, StatusCode.SUCCESS, null, null);
  }
}
