/*
 * Indexes a list of files into a search collection. The first argument names the engine properties
 * file and the second a text file with one path per line. Each path is wrapped as an IndexableFile
 * read as 8859_1, turned into a field map by SEMain.makeDocMap and handed to the engine. A failure
 * on one document is logged and the loop moves on. The engine is closed once the list runs out.
 */
import com.sun.kt.search.IndexableFile;
import com.sun.kt.search.Log;
import com.sun.kt.search.SearchEngine;
import com.sun.kt.search.SearchEngineException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class Indexer extends SEMain {
    protected static String logTag = "Indexer";
    
    public Indexer()
    {
    }
    
    public static void main(String args[]) throws java.io.IOException{
	if (args.length < 2) {
	    System.err.println("Usage: java Indexer <properties file>  < file list>");
	    return;
	}

	InputStream s = new FileInputStream(args[0]);
	Properties props = new Properties();
	props.load(s);
	
	BufferedReader r = new BufferedReader(new FileReader(args[1]));
	
	Log.getLog();
	Log.setStream(System.out);
	Log.setStream(2, System.err);
	Log.setLevel(3);
	
	SearchEngine engine;
	try {
	    engine = new SearchEngine(props, null);
	} catch (SearchEngineException se) {
	    Log.error("Indexer", 1, "Error opening collection", se);
	    return;
	}
	
	String n;
	while ((n = r.readLine()) != null) {
	    IndexableFile file = new IndexableFile(n, "8859_1");
	    Map m = makeDocMap(file);
	    try {
		// The document key is the absolute path, the same value makeDocMap stores as dockey.
		engine.index(file.getAbsolutePath(), m);
	    } catch (SearchEngineException se) {
		Log.error("Indexer", 1, "Error indexing document " + file.getName(), se);
	    }
	}
	
	try {
	    engine.close();
	} catch (SearchEngineException se) {
	    Log.error("Indexer", 1, "Error closing engine", se);
	}
    }
}
