/*
 * Command-line indexer that takes its settings from options rather than from the properties file
 * alone. It parses the options, checks that a properties file, an index directory and something to
 * index were given, and writes the index and lock directories, pipeline count and memory size into
 * the loaded properties. It then opens a SearchEngine and indexes the files named on the command
 * line, followed by each path listed in the -i file. Errors on single documents are logged and
 * skipped. The engine is closed on every path that opened it.
 */
import com.sun.kt.search.IndexableFile;
import com.sun.kt.search.Log;
import com.sun.kt.search.SearchEngine;
import com.sun.kt.search.SearchEngineException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lanvenia.util.Getopt;

public class WSIndexer {
    public static void usage() {
	System.out.println("Usage: java WSIndexer " +
			   "[options] [file file....]\n" +
			   " -p <properties file> " + 
			   "Properties file" +
			   " -i < file list>       " + 
			   "Directory or file list to index (Required)\n" + 
			   " -c <encoding>        " + 
			   "The default character encoding " +
			   "to use when reading files\n" +
			   " -d <index dir>       " + 
			   "Directory containing index (Required)\n" +
			   " -n <number>          " + 
			   "Number of pipelines to use.  Default: 1\n" + 
			   " -m <number>          " + 
			   "The number of MB that each pipeline " +
			   "will store before dumping a partition\n" +
			   " -k <dir>              " + 
			   "The directory to use for lock files\n");
    }

    /**
     * Builds the document map with every value but the file stored as a String. The date comes
     * from Date.toString, and the length goes through Float, so 1234 bytes becomes "1234.0".
     * Unlike SEMain.makeDocMap, dockey is the path exactly as given, not made absolute.
     */
    public static Map getDocMap(String file, String encoding) {
	File f = new File(file);
	Map m = new HashMap();

	m.put("dockey", file);
	m.put("enc", encoding);
	m.put("date", new Date(f.lastModified()).toString());
	m.put("length", new Float(f.length()).toString());
	m.put("filename", file);
	m.put("file", new IndexableFile(file, encoding));
	m.put("collection", "ws");
	return m;
    }
	
    public static void main(String args[]) {
	// Every option handled below reads its value from gopt.optArg.
	String flags = "p:i:c:d:k:n:m:";
	String propsFile = null;
	String stuff = null;
	String indexDir = null;
	String lockDir = null;
	int nPipes = 1;
	int nMB = 64;

	Getopt gopt = new Getopt(args, flags);
	int c;
	// Default encoding, used for every file unless -c changes it.
	String charEnc = "8859_1";

	if (args.length == 0) {
	    usage();
	    return;
	}
	Log.getLog();
	Log.setStream(System.out);
	Log.setStream(Log.ERROR, System.err);
	Log.setLevel(3);

	Thread.currentThread().setName("WSIndexer");

	while((c = gopt.getopt()) != -1) {
	    switch(c) {
	    case 'c':
		charEnc = gopt.optArg;
		break;
	    case 'p':
		propsFile = gopt.optArg;
		break;
	    case 'i':
		stuff = gopt.optArg;
		break;
	    case 'd':
		indexDir = gopt.optArg;
		// The lock directory defaults to the index directory only if -k has not been seen yet. A
		// -k given before or after -d wins either way.
		if (lockDir == null)
		    lockDir = indexDir;
		break;
	    case 'k':
		lockDir = gopt.optArg;
		// A missing lock directory is created. A path that exists but is not a directory ends the
		// run.
		File ld = new File(lockDir);
		if (!ld.exists())
		    ld.mkdirs();
		else if (!ld.isDirectory()) {
		    Log.error("WSIndexer", 1,
			      "Specified lock directory: " + lockDir +
			      " is not a directory.");
		    return;
		}
		break;
	    case 'n':
		try {
		    // Bad values for -n or -m fall back to the defaults of 1 pipeline and 64 MB.
		    nPipes = Integer.parseInt(gopt.optArg);
		} catch (NumberFormatException nfe) {
		    Log.warn("WSIndexer", 0,
			     "Unable to parse number of pipes. Using a single pipe.");
		    nPipes = 1;
		}
		break;
	    case 'm':
		try {
		    nMB = Integer.parseInt(gopt.optArg);
		} catch (NumberFormatException nfe) {
		    Log.warn("WSIndexer", 0,
			     "Unable to parse memory limit. Using default of 64MB.");
		    nMB = 64;
		}
		break;
	    }
	}

	// Add command line files
	List clFiles = new ArrayList();
	// Arguments from gopt.optInd onward are not options and are taken as files to index.
	for (int i = gopt.optInd; i < args.length; i++)
	    clFiles.add(args[i]);

	if (propsFile == null) {
	    Log.warn("WSIndexer", 0, "You must specify a properties file.");
	    usage();
	    return;
	}
	if (indexDir == null) {
	    Log.warn("WSIndexer", 0, "You must specify an index directory.");
	    usage();
	    return;
	}
	// At least one source is needed: an -i list, command-line files, or both.
	if (stuff == null && clFiles.size() == 0) {
	    Log.warn("WSIndexer", 0, "You must specify a directory or " +
		     "list of files to index with either the -i option or on the " +
		     "command line");
	    usage();
	    return;
	}
	
	Properties indexProps = new Properties();
	
	try {
	    FileInputStream f = new FileInputStream(propsFile);
	    try {
		indexProps.load(f);
	    } finally {
		f.close();
	    }
	} catch (java.io.IOException ioe) {
	    Log.error("WSIndexer", 0, "Error loading properties file: " +
		      propsFile);
	    return;
	}
	// Values from the options override any keys of the same name in the properties file. lockDir
	// cannot be null here, because indexDir is set and -d fills lockDir when -k was not given.
	indexProps.setProperty("indexDir", indexDir);
	indexProps.setProperty("lockDir", lockDir);
	indexProps.setProperty("numPipelines", String.valueOf(nPipes));
	indexProps.setProperty("inMemSize", String.valueOf(nMB));

	SearchEngine engine;
	try {
	    engine = new SearchEngine(indexProps, null);
	} catch (SearchEngineException se) {
	    Log.error("WSIndexer", 1, "Error opening collection", se);
	    return;
	}
	// Now index command line files
	Iterator i = clFiles.iterator();
	while(i.hasNext()) {
	    String f = (String)i.next();
	    try {
		engine.index(f, getDocMap(f, charEnc));
	    } catch (SearchEngineException se) {
		Log.error("WSIndexer", 1, "Error indexing: " + f, se);
	    }
	}
	// Without -i there is nothing more to index, so the engine is closed here.
	if (stuff == null) {
	    try {
		engine.close();
	    } catch (SearchEngineException se) {
		Log.error("WSIndexer", 1, "Error closing engine", se);
	    }
	    return;
	}

	// Now index files in file list
	BufferedReader r;
	try {
	    // The list is read with the platform default charset, one path per line; each line is
	    // passed as is, blank ones included.
	    r = new BufferedReader(new InputStreamReader(new FileInputStream(stuff)));
	} catch (IOException ioe) {
	    Log.error("WSIndexer", 0, "Error opening file list", ioe);
	    return;
	}
	// An IOException while reading stops the rest of the list, but the reader is still closed and
	// the engine is closed afterwards.
	try {
	    String l;
	    while((l = r.readLine()) != null) {
		try {
		    engine.index(l, getDocMap(l, charEnc));
		} catch (SearchEngineException se) {
		    Log.error("WSIndexer", 1, "Error indexing: " + l, se);
		}
	    }
	} catch (IOException ioe) {
	    Log.error("WSIndexer", 0, "Error reading file list", ioe);
	} finally {
	    try {
		r.close();
	    } catch (IOException ioe) {
		Log.error("WSIndexer", 0, "Error closing file list", ioe);
	    }
	}
	try {
	    engine.close();
	} catch (SearchEngineException se) {
	    Log.error("WSIndexer", 1, "Error closing engine", se);
	}
    }
}
