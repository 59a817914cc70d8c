/*
 * Prints the key of every document in a search collection. It loads engine settings from the
 * properties file named by the first argument and opens a SearchEngine on them. It then walks the
 * engine's document iterator, printing each key on its own line, and closes the engine.
 */
import com.sun.kt.search.DocumentIteratorResult;
import com.sun.kt.search.Log;
import com.sun.kt.search.SearchEngine;
import com.sun.kt.search.SearchEngineException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

public class DocList {
    public static void main(String args[]) throws java.io.IOException{
	if (args.length < 1) {
	    System.err.println("Usage: java DocList <properties file>");
	    return;
	}
	InputStream s = new FileInputStream(args[0]);
	Properties props = new Properties();
	props.load(s);
	
	Log.getLog();
	Log.setStream(System.out);
	Log.setStream(Log.ERROR, System.err);
	Log.setLevel(3);
	
	SearchEngine engine;
	try {
	    engine = new SearchEngine(props, null);
	} catch (SearchEngineException se) {
	    Log.error("Indexer", 1, "Error opening collection", se);
	    return;
	}
	// Each element is a DocumentIteratorResult, hence the cast. If opening the collection failed,
	// main has already returned, so engine is set here.
	Iterator i = engine.getDocumentIterator();
	while(i.hasNext()) {
	    DocumentIteratorResult r = (DocumentIteratorResult)i.next();
	    System.out.println(r.getDocKey());
	}
	try {
	    engine.close();
	} catch (SearchEngineException se) {
	    Log.error("Indexer", 1, "Error closing collection", se);
	}
    }
}
