/*
 * Adapts a highlighting Pipeline to HLProcessor: setDocument stores a key and field map, process
 * feeds them to the pipeline, and getTCS exposes the pipeline's indexer as a TokenCollectorStage.
 */
package com.sun.kt.search;

import java.util.Map;

import lanvenia.document.HLProcessor;
import lanvenia.pipeline.TokenCollectorStage;

class PHLP implements HLProcessor {
    protected Pipeline p;
    protected String k;
    protected Map m;

    protected static Log log=Log.getLog();
    protected static String logTag="PHLP";

    public PHLP(SearchEngine se) {
	 p=new Pipeline(se,-1,Pipeline.HIGHLIGHTING,0);
    }

    public TokenCollectorStage getTCS() {
	return (TokenCollectorStage)p.indexer;
    }

    public void setDocument(String k, Map m) {
	this.k=k;
	this.m=m;
    }

    /**
     * Uses the key and map from the latest setDocument call; indexing failures are logged, not
     * rethrown.
     */
    public void process() {
	try {
	    p.indexDoc(k, m);
	} catch (SearchEngineException se) {
	    log.error(logTag,1,"Error processing document for highlighting: "+k, se);
	}
    }

}
