package com.sun.idm.rpc.spml2.search;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.sun.idm.rpc.spml2.Spml2Configuration;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.session.Session;
import com.garrefen.util.GUID;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.QueryClause;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.ReturnData;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlsearch.ResultsIterator;
import org.openspml.v2.msg.spmlsearch.SearchQuery;
import org.openspml.v2.msg.spmlsearch.SearchRequest;
import org.openspml.v2.msg.spmlsearch.SearchResponse;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLProfileException;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.util.Spml2Exception;

/**
 * Manages execution of SPML Search requests.
 * 
 * The PSOIDs returned from this search are prefixed with the objectclass
 * ("objectclass:") when one is known.
 */
public class SearchRequestExecutor extends BasicSpml2Executor {
 public static final String code_id = "$Id: SearchRequestExecutor.java,v 1.16 2008/11/06 16:45:38 devuser2 Exp $";
 
 private static final String CLASS = "com.sun.idm.rpc.spml2.search.SearchRequestExecutor";
 private static final Trace TRACE = TraceManager.getTrace(CLASS);

 @Override
 protected void validateRequest(Request request, Response response) throws Spml2Exception {
     if (!(request instanceof SearchRequest)) {
         failRequest(response, "Expected a SearchRequest.");
     }
 }


 /**
  * Runs the search against the repository, optionally filters the results with the
  * DSML filter, and fills the response.  When the configured time limit is exceeded
  * with more to select, the remaining results are stored for iteration.
  */
 @Override
 protected Response executeRequest(Request request, Response response, Session s) throws Spml2Exception {
     final String METHOD = "executeRequest";
     TRACE.entry1(METHOD);

     // The casts assume a SearchRequest and the SearchResponse from createResponse; any other type
     // fails with ClassCastException.
     SearchRequest req = (SearchRequest)request;
     SearchResponse resp = (SearchResponse)response;

     try {
        Filter dsmlFilter = null;
   
        ReturnData returnData = req.getReturnData();
   
        // With no returnData the full view of each object is fetched.
        if (returnData == null)
          returnData = ReturnData.EVERYTHING;
              
        Spml2Configuration spml2Config = getSpml2Config(s);
 
        String objectclass = null;
        SearchQuery q = req.getQuery();
        
        QueryOptions qOptions = new QueryOptions();
   
        if (q != null) {
           PSOIdentifier baseId = q.getBasePsoID();
           if (baseId != null) {
             String id = getPsoIDString(baseId);
             if (id != null) {
                 qOptions.put("id", id);
             }
           }
          
           // attempt to describe doclass from the baseID
           objectclass = getObjectclassFromPsoID(baseId);
           
           if ( objectclass == null )
               objectclass = getObjectclassOperationalNVP(q);
   
           QueryClause[] clauses = q.getQueryClauses();
           if (clauses != null && clauses.length != 0) {
               for (int k = 0; k < clauses.length; k++) {
                   QueryClause clause = clauses[k];
                   if (clause instanceof Filter) {
                       dsmlFilter = (Filter) clause;
                       break;
                   }  // Found the filter
               }  // Looking for the filter
           } // Inspecting the query clauses
        }  // Got a non-null query

        
        if ( objectclass == null )
            objectclass = getObjectclassOperationalNVP(req);
                    
        
        if ( objectclass != null ) {
            // === put the objectclass that was found onto the qOptions with a special
            // operational name
            qOptions.addCondition(BasicSpml2Executor.INTERNAL_OBJECTCLASS_ATTR, objectclass);
        }
        
        String repoType = spml2Config.getObjectClassType( objectclass );
        if ( repoType == null ) {
            repoType = "User";  // default repository type
        }
        
        // Only IDENTIFIER requests ask the repository for names only.
        if  (returnData == ReturnData.IDENTIFIER )
            qOptions.setOnlyNames(true);
  
        int maxSelect = req.getMaxSelect();
        // The row limit is pushed down only without a filter, because rows rejected by the filter
        // would otherwise count toward maxSelect.
        if ( maxSelect > 0 && dsmlFilter == null ) {
            // This should limit the results returned by the API, but since we don't have a default
            // sort order in place, I'm not sure how repeatable this is
            qOptions.setMaxRows(maxSelect);
        }
  
        Set<String> ids = new HashSet<String>();
        
        if (dsmlFilter != null) {
            // === Analyze the dsmlFilter to see if it's composed of elements suitable for indexing the repo query
            DsmlQueryAnalyzer.index_level level = DsmlQueryAnalyzer.analyzeFilter(
                    dsmlFilter, repoType, spml2Config.getQueryMappings() );
            
            String searchIndexRequired = spml2Config.getSearchIndexRequired();
            // The index requirement is enforced before any query runs. A violation throws, and the
            // catch below turns it into a failed response. Any other value, including none set,
            // imposes no requirement.
            if ("full".equalsIgnoreCase(searchIndexRequired) ) {
                // A full index setting is enforced: the filter must convert fully
                // to indexed queries.
                if (level != DsmlQueryAnalyzer.index_level.QUERY_FULLY_INDEXED)
                    throw new GarrefenException("SPML2_NOT_INDEXED");
            }
            else if ("partial".equalsIgnoreCase(searchIndexRequired) ) {
                // The filter must convert at least partially to indexed queries.
                if (level != DsmlQueryAnalyzer.index_level.QUERY_FULLY_INDEXED && level != DsmlQueryAnalyzer.index_level.QUERY_PARTLY_INDEXED)
                    throw new GarrefenException("SPML2_NOT_PARTLY_INDEXED");
            } else if ("none".equalsIgnoreCase(searchIndexRequired) ) {
                // No index requirement.
            }
            
            if (level == DsmlQueryAnalyzer.index_level.QUERY_FULLY_INDEXED || 
                    level == DsmlQueryAnalyzer.index_level.QUERY_PARTLY_INDEXED) {
                // Convert the dsmlFilter into indexed queries
                List<List<AttributeCondition>> queries = DsmlQueryAnalyzer.buildFilter(
                        dsmlFilter, repoType, spml2Config.getQueryMappings() );
                // A fully indexed filter is cleared so no object is fetched just for matching. A
                // partly indexed filter is still applied to every view.
                if (level == DsmlQueryAnalyzer.index_level.QUERY_FULLY_INDEXED) {
                    // The dsmlFilter is fully converted into indexed queries.
                    dsmlFilter = null;
                }

                // Each sub-query runs separately, and the set unions the ids and drops duplicates.
                for (List<AttributeCondition> query : queries) {
                    QueryOptions newOptions = new QueryOptions(qOptions);
                    newOptions.addConditions(query);
                    updateSet(ids, s.listObjects(repoType, newOptions));
                }
            } else {
                // The query cannot be processed using indexed queries.
                updateSet(ids, s.listObjects(repoType, qOptions));
            }
        }
        else {
            updateSet(ids, s.listObjects(repoType, qOptions));
        }
        
        int sizeLimit = spml2Config.getSearchSizeLimit();
        // The configured limit is in seconds; for example 30 gives a deadline 30000 ms from now. A
        // limit of 0 disables the time check.
        long timeLimit = (new Date()).getTime() + spml2Config.getSearchTimeLimit() * 1000;
        if (spml2Config.getSearchTimeLimit() == 0)
            timeLimit = 0;
        // Counts PSOs added to the response; maxSelect, the size limit and stored iterators all
        // use it.
        int count = 0;
        int timeout = spml2Config.getIteratorTimeout();
         //==== Get the desired data from each of the objects we've found, and build a response doc

         for (Iterator<String> iterator = ids.iterator(); iterator.hasNext() && isMoreToSelect(maxSelect, count);) {
             // === Fetch the queried data for one object
             String prefix = (objectclass == null) ? "" : (objectclass + ":");
             PSOIdentifier psoID = new PSOIdentifier(prefix + iterator.next(), null, null );
             PSO pso = getNextPSO(s, req, resp, dsmlFilter, returnData, spml2Config, objectclass, psoID);
             // An id with no PSO is skipped and does not count toward any limit.
             if (pso == null) {
                 continue;
             }
             
             if (dsmlFilter == null) {
                 // Checked before the add, so with a size limit of 100 the response holds 100 PSOs
                 // when the message is added.
                 if (sizeLimit != 0 && count >= sizeLimit) {
                     resp.addErrorMessage(new Message("SPML2_LIMIT_EXCEEDED",
                                 sizeLimit).toString(s.getLocale()));
                     // Returns without storing an iterator, so the remaining ids are not offered
                     // for iteration.
                     return(resp);
                 }
                 if (returnData == ReturnData.IDENTIFIER) {
                     pso = new PSO();
                     pso.setPsoID(psoID);
                 }
                 resp.addPSO(pso);
                 count++;
                 // Time is checked only after a PSO is added and only while more may be selected.
                 // The rest of the ids are then stored for iteration under a new GUID.
                 if ((isMoreToSelect(maxSelect, count) && timeLimit != 0 && (new Date()).getTime() > timeLimit)) { 
                     setupSearchIteration(s, req, resp, spml2Config, count, timeout, iterator, returnData, maxSelect, objectclass, dsmlFilter);
                     return(resp);
                 }
             } else {

                  // === Determine if the object's attributes pass our filter test
                  if (matches(dsmlFilter, pso)) {
                      if (sizeLimit != 0 && count >= sizeLimit) {
                          resp.addErrorMessage(new Message("SPML2_LIMIT_EXCEEDED",
                                      sizeLimit).toString(s.getLocale()));
                          break;
                      }
                      if (returnData == ReturnData.IDENTIFIER) {
                          pso = new PSO();
                          pso.setPsoID(psoID);
                      }
                      
                      resp.addPSO(pso);
                      count++;
                      if ((isMoreToSelect(maxSelect, count) && timeLimit != 0 && (new Date()).getTime() > timeLimit)) { 
                          setupSearchIteration(s, req, resp, spml2Config, count, timeout, iterator, returnData, maxSelect, objectclass, dsmlFilter);
                          break;
                      }
                  }
              }
        }
    } catch (GarrefenException we) {
        // Every GarrefenException, including index requirement failures, is reported as
        // NO_SUCH_IDENTIFIER. PSOs already added stay in the response.
        resp.setStatus(StatusCode.FAILURE);
        resp.setError(ErrorCode.NO_SUCH_IDENTIFIER);
        String errmsg = we.getMessage();
        if ( errmsg != null )
            resp.addErrorMessage( we.getMessage() );
    } finally {
        TRACE.exit1(METHOD);
    }

    return resp;

 }
 
 /**
  * @param maxSelect
  * @param count
  * @return true if count has not yet reached max select limit
  */
 private boolean isMoreToSelect(int maxSelect, int count) {
     // A maxSelect of 0 or less means no limit.
     return maxSelect <= 0 || count < maxSelect;
 }

 /**
  * @param s
  * @param req
  * @param resp
  * @param dsmlFilter
  * @param returnData
  * @param spml2Config
  * @param objectclass
  * @param psoID
  * @return next PSO based on PSO ID, or null.
  * @throws Spml2Exception
  * @throws GarrefenException
  */
 private PSO getNextPSO(Session s, SearchRequest req, SearchResponse resp, Filter dsmlFilter, ReturnData returnData,
         Spml2Configuration spml2Config, String objectclass, PSOIdentifier psoID) throws Spml2Exception, GarrefenException {
     PSO pso = null;
     // Without a filter an identifier-only result needs no view. With a filter the view is fetched
     // anyway, because matching needs its attributes.
     if (returnData == ReturnData.IDENTIFIER && dsmlFilter == null) {
         pso = new PSO();
         pso.setPsoID(psoID);
         
     } else {

         setObjectclassOnPsoID(psoID, objectclass);

         // TODO: pass the dsmlFilter and see if we can use it for full multivalued attributes
         // in the response, etc.

         pso = doGetView(req, resp, psoID, spml2Config, s);
         if (returnData == ReturnData.EVERYTHING) {
             // TODO: Perhaps extract only the dsml attributes from the PSO which are not
             // candidates for indexed searches.
         }
     }
  
     return pso;
 }

 /**
  * @param s
  * @param req
  * @param resp
  * @param spml2Config
  * @param count
  * @param timeout
  * @param iterator
  * @param returnData
  * @param maxSelect
  * @param objectclass
  * @param dsmlFilter
  * @throws GarrefenException
  * @throws Spml2Exception
  */
 private void setupSearchIteration(Session s, SearchRequest req, SearchResponse resp, Spml2Configuration spml2Config,
         int count, int timeout, Iterator<String> iterator, ReturnData returnData, int maxSelect, String objectclass,
         Filter dsmlFilter) throws GarrefenException, Spml2Exception {
     // Out of time with more to search for.
     
     String guid = (new GUID()).toString();
     // With a filter, the iterator is advanced to the next confirmed match, which is saved so the
     // stored iterator resumes with it. If no match remains, no iterator is stored and the
     // response carries none.
     PSO savedPso = null;
     if (dsmlFilter != null) {
         // Pull out the next PSO that matches the remaining iterator
         while (iterator.hasNext()) {
             String prefix = (objectclass == null) ? "" : (objectclass + ":");
             PSOIdentifier psoID = new PSOIdentifier(prefix + iterator.next(), null, null );
             PSO pso = getNextPSO(s, req, resp, dsmlFilter, returnData, spml2Config, objectclass, psoID);
             
             if (pso != null && matches(dsmlFilter, pso)) {
                 savedPso = pso;
                 break;
             }
         }
     }
     
     // Without a filter an iterator is stored even if no ids remain.
     if (dsmlFilter == null || savedPso != null) {
         ResultsIterator resultsIterator = new ResultsIterator(guid);
         resp.setIterator(resultsIterator);
         TimestampedIterator tsi = new TimestampedIterator(iterator, returnData, maxSelect, objectclass, dsmlFilter, savedPso);
         // The count carries over so maxSelect keeps applying across later iteration requests.
         tsi.setCount(count);
         tsi.store(s, guid, timeout);
     }  // end if a next object was found in the filter
     
 }

 // === Updates the set with results of the query result iterator
 private void updateSet(Set<String> ids, QueryResult qr) throws GarrefenException, NoSuchElementException {
     if (qr != null) {
       for (  ; qr.hasNext() ; ) {
           // Unlike SearchQueryIterator, this collects object ids rather than names.
           ids.add(qr.next().getId());
       }
     }
 }


 /** === Do the found account details match our query filter criteria? === */
 private boolean matches(Filter dsmlFilter, PSO pso)
     throws DSMLProfileException {
 
     // === turn the PSO into a filterable DSML object    
     Extensible ext = pso.getData();
     List list = ext.getOpenContentElements(DSMLAttr.class);
     DSMLAttr[] attrs = (DSMLAttr[]) list.toArray(new DSMLAttr[list.size()]);
 
     return dsmlFilter.matches(attrs);
 }



 @Override
 protected Response createResponse(Request request) throws Spml2Exception {
     // Starts as SUCCESS; the error handling in executeRequest overwrites the status on failure.
     return new SearchResponse(null, StatusCode.SUCCESS, null, null, null, null);
 }

} // End class SearchRequestExecutor
