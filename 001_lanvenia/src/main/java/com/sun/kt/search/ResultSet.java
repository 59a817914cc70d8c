package com.sun.kt.search;

import java.util.ArrayList;
import java.util.List;

import lanvenia.retrieval.AccumulatorSet;
import lanvenia.retrieval.CollectionStats;
import lanvenia.retrieval.Hit;
import lanvenia.retrieval.LocalQueryReader;
import lanvenia.retrieval.QueryEvaluator;
import lanvenia.retrieval.SearchRequest;

/**
 * This class contains all information about a result set, i.e., the documents
 * returned for a query.
 *
 * @see com.sun.kt.search.SearchEngine
 * @see com.sun.kt.search.Result
 */
public class ResultSet {
    /**
     * The query string for this result set.
     */
    protected String query;

    /**
     * The search engine to which this set applies.
     */
    protected SearchEngine e;

    /**
     * The search request.
     */
    protected SearchRequest sr;

    /**
     * The set of results (encapsulated in an AccumulatorSet).
     */
    protected AccumulatorSet as;

    /**
     * Passage selector.
     */
    protected PHLP hlpr;

    /**
     * The elapsed time for running this query (ms).
     */
    protected long queryTime;

    /**
     * Create a ResultSet for the given query string and search engine. If
     * query has a syntax error, the instance will not fully function.
     */
    protected ResultSet(String query, String sortOrder, List filters, CollectionStats cs, SearchEngine e) {
		this.query = query;
		this.e = e;
		// queryTime holds the start timestamp until it is turned into elapsed
		// milliseconds, on the early return below as well as on the last line.
		queryTime = System.currentTimeMillis();
		LocalQueryReader r = new LocalQueryReader();
		sr = r.makeSearchRequest(0, query, filters,
								 sortOrder, 30, 0, 50);
		// On a syntax error as stays null, so size gives 0 and getResults an empty list.
		if(sr.hasSyntaxError()) {
			queryTime = System.currentTimeMillis() - queryTime;
			return;
		}
		QueryEvaluator eval = new QueryEvaluator(sr, cs);
		eval.setFieldMultipliers(e.qC.fieldMults);
		eval.setWCTimeLimit(e.qC.maxWCTime);
		eval.setQueryTimeLimit(e.qC.proxLimit);
		eval.setMaxQueryTerms(e.qC.maxTerms);
		eval.setUpperCaseSensitve(e.qC.allUpperIsCI);
		eval.setAlwaysFindCaseVariants(e.qC.alwaysFindCaseVariants);
		// The query setting allows crossing, the evaluator flag forbids it, hence the negation.
		eval.noFieldCross = !e.qC.fieldCross;
		e.manager.checkHK();
		as = eval.evaluate(e.manager.getPartitionArray(), r.getLocalLiteMorph());
		// The evaluator may give no set; the index name is attached only when one exists.
		if(as != null)
			as.setIndexName(e.iC.indexName);
		queryTime = System.currentTimeMillis() - queryTime;
    }

    /**
     * Create an empty ResultSet.
     */
    protected ResultSet() {}

    /**
     * Create a ResultSet for the given query string, search engine and an
     * already evaluated accumulator set.
     */
    protected ResultSet(String query, SearchEngine e, AccumulatorSet as) {
		this.query = query;
		this.e = e;
		// sr stays null here.
		this.as = as;
    }

    /**
     * Get a List of up to n Results, starting with result start. This method
     * will return a zero length list if there are no results.
     *
     * @param start list start point
     * @param n list length
     *
     * @return A List of Results
     */
    public List getResults(int start, int n) throws SearchEngineException {
		// A set with no results gives a new empty list, never null.
		if(as == null)
			return new ArrayList();
		Hit[] h = as.getHits(start, n);
		if(h == null || h.length == 0)
			return new ArrayList();
		List ret = new ArrayList();
		for(int i = 0; i < h.length; i++)
			ret.add(new Result(this, h[i]));
		return ret;
    }

    /**
     * Determine if this query had a syntax error.
     */
    public boolean querySyntaxError() {
		return sr != null && sr.hasSyntaxError();
    }

    /**
     * Get the number of documents in the result set, or 0 if there are no
     * results.
     *
     * @see com.sun.kt.search.ResultSet#getNumDocs
     */
    public int size() {
		if(as == null)
			return 0;
		return as.size();
    }

    /**
     * Get the number of documents in this index.
     *
     * @see com.sun.kt.search.ResultSet#size
     */
    public int getNumDocs() {
		return e.manager.getNDocs();
    }

    /**
     * Get the elapsed time for this query.
     */
    public long getQueryTime() {
	return queryTime;
    }

    /**
     * Get the object that does passage selection for Results in this
     * ResultSet, invoked from class Result.
     */
    protected PHLP getHLPR() {
		// Created on first use and then shared by every Result of this set.
		if(hlpr == null)
			hlpr = new PHLP(e);
		return hlpr;
    }
}
