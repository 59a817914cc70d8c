package com.sun.idm.rpc.spml2.search;

import com.sun.idm.rpc.spml2.BasicSpml2Executor;
import com.sun.idm.rpc.spml2.Spml2Configuration;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.QueryClause;
import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spmlbulk.BulkDeleteRequest;
import org.openspml.v2.msg.spmlbulk.BulkModifyRequest;
import org.openspml.v2.msg.spmlsearch.SearchQuery;
import org.openspml.v2.msg.spmlsearch.SearchRequest;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLProfileException;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.util.Spml2Exception;

/**
 * This implementation of a desired spml2 iterator manages a list of user ids.  When forward
 * progressing through this iterator we optionally perform content matching on each
 * object found in this initial list.   If it matches, we allow the iterator to progress over
 * it.  If it does not match, we progress it forward to the next matching object (or reach
 * the end).
 */
public class SearchQueryIterator extends BasicSpml2Executor {
 public static final String code_id = "$Id: SearchQueryIterator.java,v 1.7 2008/11/05 21:56:50 devuser1 Exp $";

 /**
  * Counts only matched items handed out by preFetchNext, not ids scanned; it is compared against
  * maxSelect.
  */
 protected int count = 0;  // Count of records iterated, used to track maxSelect.
 protected Iterator<String> queryResult = null;
 /**
  * Bulk delete and bulk modify requests use this as their cap, so they stop after this many
  * matches.
  */
 protected int MAXMAXSELECT = 9999999;  // maxselect of zero is interpretted as unlimited
 protected int maxSelect = 0;
 protected Filter dsmlFilter = null;
 protected String objectclass = null;
 protected Request request = null;  // Kept to read each object's view when a filter must be matched.
 protected Session session = null;
 
 /**
  * Builds the whole id set up front and prefetches the first match, so hasNext() is meaningful as
  * soon as construction returns. Any failure is rethrown as an Spml2Exception.
  */
 public SearchQueryIterator(Request request, Session s) throws Spml2Exception {
     this.request = request;
     this.session = s;
     try {
         Spml2Configuration spml2Config = getSpml2Config(s);
   
         SearchQuery query = null;
   
         // For other request types the query stays null and maxSelect stays 0, so the repository
         // is searched with at most a request-level objectclass condition and no limit.
         if (request instanceof SearchRequest) { // === search requests
             query = ((SearchRequest) request).getQuery();
             maxSelect = ((SearchRequest) request).getMaxSelect();
         }
         else
           if (request instanceof BulkDeleteRequest) {
             query = ((BulkDeleteRequest) request).getQuery();
             maxSelect = MAXMAXSELECT;
         } 
         else {
             if (request instanceof BulkModifyRequest) {
                 query = ((BulkModifyRequest) request).getQuery();
                 maxSelect = MAXMAXSELECT;
             }
         }
   
         QueryOptions qOptions = new QueryOptions();
   
         // === If we were given a query, parse it into the qOptions attrconditions list
         if (query != null) {
             PSOIdentifier baseId = query.getBasePsoID();
             if (baseId != null) {
                 String id = getPsoIDString(baseId);
                 if (id != null) {
                     qOptions.put("id", id);
                 }
             }
   
             // attempt to describe doclass from the baseID
             objectclass = getObjectclassFromPsoID(baseId);
   
             if ( objectclass == null )
                 // Get the reconcile objectclass if we have it
                 objectclass = getObjectclassOperationalNVP(query);
   
             // === Look for a DSML Filter among the SPML query clauses
             QueryClause[] clauses = query.getQueryClauses();
             // Only the first Filter clause is used; later clauses are ignored.
             if (clauses != null && clauses.length != 0) {
                 for (int k = 0; k < clauses.length; k++) {
                     QueryClause clause = clauses[k];
                     if (clause instanceof Filter) {
                         dsmlFilter = (Filter) clause;
                         break;
                     }
                 }
             }
         }
   
         // If the query was passed without an explicit objectclass, see if the request was
         // given a 'reconcile' nvp corresponding to the reconcile objclass
         if ( objectclass == null )
             objectclass = getObjectclassOperationalNVP( request );
   
         if ( objectclass != null ) {
             // === put the objectclass that was found onto the qOptions with a special
             // operational name
             qOptions.addCondition(BasicSpml2Executor.INTERNAL_OBJECTCLASS_ATTR, objectclass);
         }
   
         String repoType = spml2Config.getObjectClassType( objectclass );
         if ( repoType == null ) {
             repoType = "User";  // default repository type
         }
   
         // Only names are needed, because the iterator turns each one into a PSO identifier.
         qOptions.setOnlyNames(true);
   
         // The row limit is pushed into the repository only without a filter. With a filter, rows
         // rejected later would still use up the limit, and fewer than maxSelect matches could
         // come back.
         if ( maxSelect > 0 && dsmlFilter == null ) {
             // This should limit the results returned by the API, but since we don't have a default
             // sort order in place, I'm not sure how repeatable this is
             qOptions.setMaxRows(maxSelect);
         }
   
         // === Execute the locally constructed query against the repository and collect the result names
         Set<String> ids = new HashSet<String>();
         
         if (dsmlFilter != null) {
             // === Analyze the dsmlFilter to see if it's composed of elements suitable for indexing the repo query
             DsmlQueryAnalyzer.index_level level = DsmlQueryAnalyzer.analyzeFilter(
                     dsmlFilter, repoType, spml2Config.getQueryMappings() );
             if (level == DsmlQueryAnalyzer.index_level.QUERY_FULLY_INDEXED ||
                     level == DsmlQueryAnalyzer.index_level.QUERY_PARTLY_INDEXED) {
                 // Convert the dsmlFilter into indexed queries
                 List<List<AttributeCondition>> queries = DsmlQueryAnalyzer.buildFilter(
                         dsmlFilter, repoType, spml2Config.getQueryMappings() );
                 // Once the filter is fully expressed as indexed queries it is cleared, so
                 // preFetchNext accepts every id without matching. A partly indexed filter is kept
                 // and applied again to each object.
                 if (level == DsmlQueryAnalyzer.index_level.QUERY_FULLY_INDEXED) {
                     // The dsmlFilter is fully converted into indexed queries.
                     dsmlFilter = null;
                 }
   
                 // Each sub-query runs separately and the results are unioned; the set drops ids
                 // returned by more than one sub-query.
                 for (List<AttributeCondition> subQuery : queries) {
                     QueryOptions newOptions = new QueryOptions(qOptions);
                     newOptions.addConditions(subQuery);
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
         
         // Initialize the iterator
         queryResult = ids.iterator();
         preFetchNext();
     } catch (Throwable t) {
         throw new Spml2Exception(t);
     }
 }

 // === Updates the set with results of the query result iterator
 private void updateSet(Set<String> ids, QueryResult qr) throws GarrefenException, NoSuchElementException {
     if (qr != null) {
       for (  ; qr.hasNext() ; ) {
           // Object names are collected here, and the PSO identifiers are built from them.
           ids.add(qr.next().getName());
       }
     }
 }
 
 
 protected PSOIdentifier preFetchedNext = null;

 /**
  * Used to move the underlying iterator to the next item to return, without returning that item.
  * This allows a calling entity to check 'hasNext'.  This function follows a consistent behavior,
  * leaving you with either a preloaded 'next' item, or bailing with preFetchedNext = null and
  * an underlying queryResult that is empty, ready to return false if hasNext() is called repeatedly,
  * and NoSuchElementException if next() is called.
  * 
  */
 public boolean preFetchNext() throws Spml2Exception
 {
     boolean foundMatch = false;
     
     try {
         PSOIdentifier psoID = null;
         // Stops when the ids run out, when maxSelect matches have been handed out (0 or less
         // means no cap), or when a match is found.
         while (queryResult.hasNext() && (maxSelect <= 0 || count < maxSelect ) && !foundMatch) {
            String r = queryResult.next();
            psoID = new PSOIdentifier( r, null, null );
   
            setObjectclassOnPsoID(psoID, objectclass);
   
            PSO pso = null;
            if ( dsmlFilter != null )
            {
                // The object's view gives the PSO the data that matches() tests the filter against.
                pso = doGetView( request, new Response(), psoID, getSpml2Config(session), session );
                if (matches(dsmlFilter, pso))
                    foundMatch = true;
            }
            else {
                foundMatch = true;
            }
            
            if (foundMatch) {
                count++;
                preFetchedNext = psoID;
                return true;
            }
         }
     } catch (Throwable t ) {
         throw new Spml2Exception( t );
     }

     // Reaching this point means nothing is left to hand out, so hasNext() stays false and next()
     // throws.
     preFetchedNext = null;  // Clear out the internal copy.
     return false;
 }
 
 public boolean hasNext() throws Spml2Exception {
     return preFetchedNext != null;
 }
 
 public PSOIdentifier next() throws Spml2Exception  {
     // Returns the prefetched item and prefetches the following one, so hasNext() always describes
     // the item after the one returned.
     if (preFetchedNext == null)
         throw new NoSuchElementException();
     
     PSOIdentifier psoID = preFetchedNext;
     preFetchNext(); // Setup for the next call.
     return psoID;
 }

 public void remove() {
     throw new UnsupportedOperationException();
 }


 /** === Do the found account details match our query filter criteria? === */
 private boolean matches(Filter dsmlFilter, PSO pso)
     throws DSMLProfileException {
 
     // === turn the PSO into a filterable DSML object    
     Extensible ext = pso.getData();
     // Only DSMLAttr open-content elements take part in the match; an object without any is tested
     // against an empty array.
     List list = ext.getOpenContentElements(DSMLAttr.class);
     DSMLAttr[] attrs = (DSMLAttr[]) list.toArray(new DSMLAttr[list.size()]);
 
     return dsmlFilter.matches(attrs);
 }


 ///////////////////////////
 //
 // Unused, overridding members of basic class
 //
 ///////////////////////////
 
 @Override
 protected Response createResponse(Request request) throws Spml2Exception {
     // This class is only iterated; it never builds or runs a request itself.
     return null;
 }

 @Override
 protected Response executeRequest(Request request, Response response, Session s) throws Spml2Exception {
     return null;
 }
 


 } // End class SearchQueryIterator
