package com.sun.kt.search;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.PartitionManager;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.retrieval.CollectionStats;

/**
 * The SearchEngine class is central to an IR engine. It indexes a corpus and
 * supports searching on the corpus.
 *
 * @see com.sun.kt.search.Pipeline
 * @see com.sun.kt.search.ResultSet
 * @see com.sun.kt.search.Result
 */
public class SearchEngine implements Searcher {
    /**
     * The tunable indexing properties.
     */
    protected IndexConfig iC;

    /**
     * The tunable query properties.
     */
    protected QueryConfig qC;
    
    /**
     * The Partition manager (and ultimately, the index). 
     */
    protected PartitionManager manager;
    
    /**
     * A pool of pipelines to index files or Maps.
     */
    protected LinkedList pipes;
    
    /**
     * The next pipeline to use for indexing.
     */
    protected int next;

    /**
     * The classlogger instance.
     */
	protected static Log log = Log.getLog(); 
	
	/**
	 * The log tag to identify the source of a log record.
	 */
	protected static String logTag = "SE";

    /**
     * Create an uninitialized SearchEngine.
     */
    protected SearchEngine() {
    }

    /**
     * Create a SearchEngine, using the same Properties file for both indexing
     * and query parameters.
     *
     * @param searchConfig the configuration properties file
     *
     * @exception SearchEngineException reports an error opening the index
     */
    public SearchEngine(Properties searchConfig)  throws SearchEngineException {
		// The same Properties supplies both indexing and query settings.
		this(searchConfig, searchConfig);
    }
    
    /**
     * Create a SearchEngine, explicitly specifying indexing and query parameters.
     *
     * @param indexConfig configuration properties for indexing
     * @param queryConfig configuration properties for querying
     *
     * @exception SearchEngineException reports an error opening the index
     */
    public SearchEngine(Properties indexConfig, Properties queryConfig)
		throws SearchEngineException {
		iC = new IndexConfig(indexConfig);
		qC = new QueryConfig(queryConfig);
		try {
			// An IOException here is rethrown with the index directory in its message.
			manager = PartitionManager.getManager(iC.indexDir, iC.postingsType, true, iC.lockDir);
			manager.setUpdating(true);
			manager.setActivateNew(true);
			manager.setMergeAsync(iC.asyncMerges);
			manager.setMergeRate(iC.mergeRate);
			manager.setMergeBlockSize(iC.maxMergeSize);
		} catch(IOException ioe) {
			throw new SearchEngineException("Error opening index: " + iC.indexDir, ioe);
		}
		pipes = new LinkedList();
		// Pipeline IDs run from 0 to numPipelines - 1 and name each worker thread.
		for(int i = 0; i < iC.numPipelines; i++)
			pipes.add(new Pipeline(SearchEngine.this, iC.queueLength,
			                       Pipeline.INDEXING, i));
		// Field definitions go through one pipeline's tokenizer only, before any indexing; it is
		// then put back at the end of the pool.
		Pipeline p = (Pipeline)pipes.removeFirst();
		Iterator i = iC.fieldInfo.values().iterator();
		while(i.hasNext()) {
			FieldInfo fi = (FieldInfo)i.next();
			p.tok.handleEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_DEFINEFIELD, 0, 0, fi);
		}
		pipes.add(p);
    }

    /**
     * Index a Map representing a document, using a pipeline. See Pipeline's
     * index method for more information.
     *
     * @param key The document's unique key.
     * @param document A Map representing the document's fields and contents
     *
     * @exception SearchEngineException Thrown if there is an error indexing the
     * document.
     *
     * @see com.sun.kt.search.Pipeline
     */
    public void index(String key, Map document)
		throws SearchEngineException {
		Pipeline p;
		synchronized(pipes) {
			// Waits for a free pipeline; interrupts are swallowed.
			while(pipes.size() == 0)
				try {
					pipes.wait();
				} catch(InterruptedException ie) {
				}
			p = (Pipeline)pipes.removeFirst();
		}
		SearchEngineException error = null;
		try {
			// Indexing runs outside the pool lock so other threads can use other pipelines at
			// once.
			p.index(key, document);
		} catch(SearchEngineException e) {
			error = e;
		} finally {
			synchronized(pipes) {
				pipes.add(p);
				pipes.notifyAll();
			}
		}
		if(error != null)
			throw error;
    }
    
    /**
     * Flush all index state to disk, once all pipelines are back in the pool.
     *
     * @exception SearchEngineException Reports an error during flush.
     */
    public void flush() throws SearchEngineException {
		if(manager == null)
			return;
		synchronized(pipes) {
			// Waits until every pipeline is back, so none is in use by index or a caller of
			// getIndexingPipeline.
			while(pipes.size() != iC.numPipelines)
			try {
				pipes.wait();
			} catch(InterruptedException ie) {
			}
			Iterator i = pipes.iterator();
			while(i.hasNext())
				((Pipeline)i.next()).flush();
			pipes.notifyAll();
		}
    }

    /**
     * Delete a document from a search engine.
     *
     * @param key the primary key for the document to be deleted.
     */
    public void delete(String key) {
		if(manager == null)
			return;
		manager.deleteDocument(key);
    }

    /**
     * Delete a list of documents from a search engine.
     *
     * @param keys the list of primary keys for the documents to be deleted.
     */
    public void delete(List keys) throws SearchEngineException {
		if(manager == null)
			return;
		try {
			manager.deleteDocuments(keys);
		} catch(ClassCastException cce) {
			// A non-String key surfaces as a ClassCastException from the manager and is wrapped
			// here.
			throw new SearchEngineException("Non-String document key", cce);
		}
    }
    
    /**
     * Execute a query against this index, returning a ResultSet.
     *
     * @param query The query to execute
     * @param sortOrder The sort order for the results
     * @param filters The list of filters to use for selection
     *
     * @return A ResultSet containing the results
     */
    public ResultSet search(String query, String sortOrder, List filters) 
    	throws SearchEngineException {
    	return search(query, sortOrder, filters, null);
    }

    /**
     * Execute a query, with collection statistics.
     *
     * @param query The query to execute
     * @param sortOrder The sort order for the results
     * @param filters The list of filters to use for selection
     * @param cs The collection statistics used to produce scores for results
     *
     * @return A ResultSet containing the results
     */
    protected ResultSet search(String query, String sortOrder, List filters, CollectionStats cs)
    	throws SearchEngineException {
	    return new ResultSet(query, sortOrder, filters, cs, this);
    }
        
    /**
     * Purge deleted documents from partitions.
     */
    public void purge() {
		if(manager == null)
			return;
		manager.purge();
    }

    /**
     * Try to merge, using the geometric merge selection.
     *
     * @return true if a merge was done.
     */

    public boolean merge() {
		if(manager == null)
			return false;
		// No merge is done when the geometric selection gives no merger.
		PartitionManager.Merger m = manager.getMerger(manager.mergeGeometric());
		if(m == null)
			return false;
		m.merge();			// runs synchronously
		return true;
    }

    /**
     * Optimize an existing index by merging all partitions.
     */
    public void optimize() throws SearchEngineException {
		if(manager == null)
			return;
		try {
			manager.mergeAll();
		} catch(Exception e) {
			throw new SearchEngineException("Error optimizing index", e);
		}
    }

    /**
     * Recover the index in the configured index directory.
     *
     * @exception SearchEngineException Index could not be recovered.
     */
    public void recover() throws SearchEngineException {
	if(manager == null)
	    return;
	try {
	    manager.recover(iC.indexDir);
	} catch(IOException ioe) {
	    throw new SearchEngineException("Error recovering index", ioe);
	}
    }

    /**
     * Get an Iterator over documents in an index instance.
     */
    public Iterator getDocumentIterator() {
	return new DocumentIterator(this);
    }

    /**
     * Close the SearchEngine, shutting down all pipelines and the partition
     * manager.
     */
    public synchronized void close() throws SearchEngineException {
		synchronized(pipes) {
			while(pipes.size() != iC.numPipelines)
				try {
					pipes.wait();
				} catch(InterruptedException ie) {
				}			
			Iterator i = pipes.iterator();
			while(i.hasNext())
				((Pipeline)i.next()).shutDown();
		}
		try {
			// The manager shuts down only after every pipeline has been shut down.
			manager.shutdown();
		} catch(IOException ioe) {
			throw new SearchEngineException("Error closing engine", ioe);
		}
    }

    /**
     * Get the name of this SearchEngine's index.
     */
    public String getName() {
	return iC.indexName;
    }

    /**
     * Get the number of documents in the index this SearchEngine searches.
     */
    public int getNDocs() {
		return manager.getNDocs();
    }

    /**
     * Change the query configuration.
     */
    public void setQueryConfig(Properties queryConfig) {
		// The whole query configuration is replaced; a ResultSet reads qC only when it is built.
		qC = new QueryConfig(queryConfig);
    }
    
    /**
     * Get an indexing pipeline.
     */
    public Pipeline getIndexingPipeline() {
		// The caller owns the pipeline until returnIndexingPipeline; flush and close wait for it.
		Pipeline pipeline;
		synchronized(pipes) {
			while(pipes.size() == 0)
				try {
					pipes.wait();
				} catch(InterruptedException ie) {
				}			
			pipeline = (Pipeline)pipes.removeFirst();
		}
		return pipeline;
    }

    /**
     * Return an indexing pipeline.
     */
    public void returnIndexingPipeline(Pipeline p) {
	    // A pipeline from another engine is logged and dropped, so the pool holds only this
	    // engine's pipelines.
	    if(p.engine != this) {
		    log.error(logTag, 1, "Returning pipeline from " + p.engine +
		    		" to " + this + ": ignoring");
			return;
	    }
		synchronized(pipes) {
			pipes.add(p);
			pipes.notifyAll();
		}
    }
    
    /**
     * Get a string identifying the SearchEngine (for debugging). 
     */
    public String toString() {
	return "indexDir: " + iC.indexDir;
    }
}
