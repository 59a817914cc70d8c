package com.sun.idm.rpc.spml2.search;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.sun.idm.rpc.spml2.Spml2Configuration;
import com.garrefen.msgcat.Message;
import com.garrefen.object.XmlData;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.List;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.ReturnData;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlsearch.IterateRequest;
import org.openspml.v2.msg.spmlsearch.IterateResponse;
import org.openspml.v2.msg.spmlsearch.ResultsIterator;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLProfileException;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.util.Spml2Exception;

/**
 * Returns the next page of results from a stored iterator, within the configured size and time
 * limits and the iterator's maxSelect. When results remain, it stores the iterator back for the
 * next call.
 */
public class IterateRequestExecutor extends BasicSpml2Executor {

  ////////////////////////////////////////////////////////////////////////////
  //
  // Constants
  //
  ////////////////////////////////////////////////////////////////////////////
  public static final String code_id = "$Id: IterateRequestExecutor.java,v 1.5.8.1 2009/03/19 17:03:23 dev00001 Exp $";
  private static final String CLASS =
    "com.sun.idm.rpc.spml2.search.IterateRequestExecutor";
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
    if (!(request instanceof IterateRequest)) {
      failRequest(response, "Expected a IterateRequest.");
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
    IterateRequest req = (IterateRequest) request;
    IterateResponse resp = (IterateResponse) response;

    try {
      ResultsIterator resultsIterator = req.getIterator();
      if (resultsIterator == null) {
        failRequest(response, ErrorCode.MALFORMED_REQUEST,
                               "an iterator must be specified");
        return response;
      }

      TimestampedIterator iterator =
        TimestampedIterator.retrieve(s, resultsIterator.getID());

      if (iterator == null) {
        throw new GarrefenException("SPML2_ITERATOR_EXPIRED");
      }

      Spml2Configuration spml2Config =
        getSpml2Config(s);

      // If the iterator ran out early, then output the saved PSO.
      int count = iterator.getCount();
      // A PSO read ahead when the previous call ran out of time is sent first and counted. For
      // identifier-only requests it is reduced to its ID.
      if (iterator.getSavedPSO() != null) {
        PSO pso = iterator.getSavedPSO();
        if (iterator.getReturnData() == ReturnData.IDENTIFIER) {
          PSOIdentifier psoID = pso.getPsoID();
          pso = new PSO();
          pso.setPsoID(psoID);
        }
        resp.addPSO(pso);
        count++;
      }
      // Cleared so that a later store does not carry forward the PSO that was just sent.
      iterator.setSavedPSO(null);

      int sizeLimit = spml2Config.getSearchSizeLimit();
      // Note: time limit is in seconds, so convert to ms.
      long timeLimit = new Date().getTime() +
                       (spml2Config.getSearchTimeLimit() * 1000);

      int maxSelect = iterator.getMaxSelect();

      // count resumes from earlier calls, so maxSelect caps the total across all pages, not one
      // page.
      while (iterator.hasNext() && isMoreToSelect(maxSelect, count)) {
        // If an objectclass was specified as part of the search, it needs to
        // be included in the PSO ID
        String prefix =
          (iterator.getObjectclass() == null) ? ""
                                              : iterator.getObjectclass() +
                                                ":";
        // With objectclass "user" and iterator value "jdoe", the PSO ID becomes "user:jdoe".
        String identifier = prefix + iterator.next();
        PSOIdentifier psoID = new PSOIdentifier(identifier, null, null);
        // Look up the PSO and make sure if it meets the filtering criteria.
        PSO pso = getNextPSO(s, req, resp, iterator, spml2Config, psoID);
        // The user may have been deleted or the list of pending changes was
        // empty, so this can return null.  If this happens then continue on
        // to the next PSO.
        if (pso != null) {
          if (iterator.getDsmlFilter() == null) {
            // Check to see if the size limit has already been reached.
            if (sizeLimit != 0 && count >= sizeLimit) {
              resp.addErrorMessage(new Message("SPML2_LIMIT_EXCEEDED",
                                               sizeLimit).toString(s.getLocale()));
              return resp;
            }
            if (iterator.getReturnData() == ReturnData.IDENTIFIER) {
              pso = new PSO();
              pso.setPsoID(psoID);
            }
            resp.addPSO(pso);
            count++;

            // Check to see if it is time to send back this set of results.
            if (isMoreToSelect(maxSelect, count) &&
                new Date().getTime() > timeLimit) {
              resp.setIterator(req.getIterator());
              iterator.setSavedPSO(null);
              iterator.setCount(count);
              updateIterator(s, req.getIterator().getID(), iterator,
                             spml2Config.getIteratorTimeout());
              return resp;
            }
          }
          // Apply the DSML filter to the PSO
          else if (matches(iterator.getDsmlFilter(), pso)) {
            // Check to see if the size limit has already been reached.
            if (sizeLimit != 0 && count >= sizeLimit) {
              resp.addErrorMessage(new Message("SPML2_LIMIT_EXCEEDED",
                                               sizeLimit).toString(s.getLocale()));
              return resp;
            }
            if (iterator.getReturnData() == ReturnData.IDENTIFIER) {
              pso = new PSO();
              pso.setPsoID(psoID);
            }
            resp.addPSO(pso);
            count++;

            // Check to see if it is time to send back this set of results.
            if (new Date().getTime() > timeLimit) {
              // Reads ahead to the next PSO that matches the filter, which shows that more results
              // exist and is sent first on the next call. Non-matching PSOs passed over here are
              // consumed.
              PSO savedPso = null;
              if (iterator.getDsmlFilter() != null) {
                while (iterator.hasNext()) {
                  PSOIdentifier nextPsoID = new PSOIdentifier(prefix +
                                                              iterator.next(),
                                                              null,
                                                              null);
                  // Look up the PSO and make sure if it meets the filtering
                  // criteria.
                  PSO nextPso = getNextPSO(s, req, resp, iterator, spml2Config,
                                           nextPsoID);
                  if (nextPso != null &&
                      matches(iterator.getDsmlFilter(), nextPso)) {
                    savedPso = nextPso;
                    break;
                  }
                }
              }

              if ((isMoreToSelect(maxSelect, count) && savedPso != null) ||
                  (iterator.getDsmlFilter() == null && iterator.hasNext())) {
                // We have a PSO so we know there are more results to process
                // when the client calls again
                resp.setIterator(req.getIterator());
                iterator.setSavedPSO(savedPso);
                iterator.setCount(count);
                updateIterator(s, req.getIterator().getID(), iterator,
                               spml2Config.getIteratorTimeout());
              }
              return resp;
            }
          }
        }
      }

      // Reached when the iterator is exhausted or maxSelect is met. The response carries no
      // iterator, and the stored iterator is not updated.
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
   * A maxSelect of 0 or less means no cap. For example, a maxSelect of 10 stops once count reaches
   * 10.
   */
  private boolean isMoreToSelect(int maxSelect, int count) {
    return maxSelect <= 0 || count < maxSelect;
  }

  /**
   * Stores the iterator's current position and count under key, with the given timeout.
   */
  private void updateIterator(Session s, String key,
                              TimestampedIterator iterator, long timeout)
    throws GarrefenException {
    XmlData data = new XmlData();
    data.setExtension(iterator);
    iterator.store(s, key, timeout);
  }

  /**
   * Without a filter, identifier-only results are built from the ID without a lookup. Otherwise
   * the view is fetched, because the filter needs the attributes. The result may be null.
   */
  private PSO getNextPSO(Session s, IterateRequest req, IterateResponse resp,
                         TimestampedIterator iterator, Spml2Configuration spml2Config,
                         PSOIdentifier psoID) throws Spml2Exception, GarrefenException {
    PSO pso = null;

    // There is no DSML filter, so lookup an identifier if necessary.
    if (iterator.getReturnData() == ReturnData.IDENTIFIER &&
        iterator.getDsmlFilter() == null) {
      pso = new PSO();
      pso.setPsoID(psoID);
    }
    // Add the objectclass to the PSOIdentifier before calling the getView.
    else {
      setObjectclassOnPsoID(psoID, iterator.getObjectclass());
      pso = doGetView(req, resp, psoID, spml2Config, s);

      if (iterator.getReturnData() == ReturnData.EVERYTHING) {
        // TODO: add ability to return everything (data, selection criteria)
      }
    }

    return pso;
  }

  // Apply the DSML filter to the PSO and return true if it matched
  private boolean matches(Filter dsmlFilter, PSO pso)
    throws DSMLProfileException {
    // Only the DSMLAttr open-content elements of the PSO data are tested against the filter.
    Extensible ext = pso.getData();
    List list = ext.getOpenContentElements(DSMLAttr.class);
    DSMLAttr[] attrs = (DSMLAttr[]) list.toArray(new DSMLAttr[list.size()]);
    return dsmlFilter.matches(attrs);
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
    return new IterateResponse(null, StatusCode.SUCCESS, null, null, null, null);
  }
}
