package com.sun.kt.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import lanvenia.retrieval.AccumulatorSet;
import lanvenia.retrieval.CollectionStats;

/**
 * Enables searching across multiple search engines.
 * Important: If two engines have the same keys, Results
 * from both will be returned.
 */
public class MetaSearchEngine implements Searcher {
    protected List engines;
    protected static Log log=Log.getLog();
    protected String logTag="MSE";
    
    /**
     * Creates a MetaSearchEngine given a list of SearchEngines.
     */
    public MetaSearchEngine(List engines) {
	// The caller's list is copied. Elements that are not SearchEngines are logged and dropped, so
	// construction never fails on them.
	this.engines=new ArrayList();
	for (Iterator i=engines.iterator(); i.hasNext();) {
	    try {
		this.engines.add((SearchEngine)i.next());
	    } catch (ClassCastException cce) {
		log.warn(logTag,3,"Non SearchEngine on engine list");
	    }
	}
    }

    /**
     * Adds a SearchEngine to the MetaSearchEngine.
     * 
     * @param e The SearchEngine to add
     */
    public void add(SearchEngine e) {
	if (e!=null) {
	    // Adds lock the list so that search takes its size and statistics from the same set of
	    // engines.
	    synchronized (engines) {
		engines.add(e);
	    }
	}
    }

    /**
     * Adds a SearchEngine that is specified by a set of Properties
     * @param config The configuration of the SearchEngine to add
     */
    public void add(Properties config) {
	add(config,config);
    }
    
    /**
     * Adds a SearchEngine that is specified by a set of Properties
     * @param ic The index configuration of the SearchEngine to add
     * @param qc The query configuration of the SearchEngine to add
     **/
    public void add(Properties ic, Properties qc) {
	try {
	    synchronized(engines) {
		// A failure to open is only logged; the engine is not added and the caller sees no
		// exception.
		engines.add(new SearchEngine(ic,qc));
	    }
	} catch (SearchEngineException see) {
	    log.error(logTag,1,"Error opening engine");
	}
    }

    /**
     * Run a Query over all of the underlying search engines.  This
     * method computes global collection statistics and uses them to
     * run the query over all of the search engines.  Once that is
     * done it joins the results back into a single result set which
     * is returned to the user.
     *
     * @param query The query to run.
     * @param sortOrder A string describing how the results should
     * be sorted.  See SearchEngine for a list of acceptable formats.
     * @param filters A list of filters that should be applied to this
     * query.
     * @return A ResultSet describing the result of the query.
     */
    public ResultSet search(String query, String sortOrder, List filters) throws SearchEngineException {
	ResultSet [] res;
	CollectionStats cs;

	// Statistics are gathered over every engine's manager and passed to each search. Each engine
	// then scores with the same global figures, so their accumulators can be merged.
	synchronized(engines) {
	    res=new ResultSet[engines.size()];
	    List l=new ArrayList();
	    for (Iterator i=engines.iterator(); i.hasNext();) {
		l.add(((SearchEngine)i.next()).manager);
	    }
	    cs=new CollectionStats(l);
	}

	// Only indices below the snapshot size are used. The list only grows, so these stay valid, and
	// engines added after the snapshot are left out of this query.
	for (int i=0; i<res.length; i++) {
	    res[i]=((SearchEngine)engines.get(i)).search(query,sortOrder,filters,cs);
	}
	AccumulatorSet[] as=new AccumulatorSet[res.length];
	for (int i=0;i<res.length;i++) {
	    as[i]=res[i].as;
	}
	AccumulatorSet merged=AccumulatorSet.merge(as);
	// The merged set is tied to the first engine, so at least one engine is needed.
	return new ResultSet(query,(SearchEngine)engines.get(0), merged);
    }

    public void close() throws SearchEngineException {
	SearchEngineException ex=null;
	synchronized(engines) {
	    // Every engine is closed even if some fail. Only the last exception is rethrown, after all
	    // have been tried.
	    for (Iterator i=engines.iterator(); i.hasNext();) {
		try {
		    ((SearchEngine)i.next()).close();
		} catch (SearchEngineException see) {
		    ex=see;
		}
	    }
	}
	if (ex!=null) throw ex;
    }

    public int getNDocs() {
	int sum=0;
	synchronized(engines) {
	    for (Iterator i=engines.iterator(); i.hasNext();) {
		sum+=((SearchEngine)i.next()).getNDocs();
	    }
	}
	return sum;
    }

}
