/*
 * Runs an interactive query loop over one or more search collections. With one properties file it
 * searches a single SearchEngine; with several it builds one engine per file and joins them in a
 * MetaSearchEngine. Each input line is made into a colon command and handled by processCommand,
 * which runs searches, changes the hit count, sort and display settings, or quits. Hits are
 * printed through the inner DisplaySpec, which prints the chosen fields and, when passage display
 * is on, rebuilds the document map to print highlighted passages.
 */
import com.sun.kt.search.IndexableFile;
import com.sun.kt.search.Log;
import com.sun.kt.search.MetaSearchEngine;
import com.sun.kt.search.Passage;
import com.sun.kt.search.PassageHighlighter;
import com.sun.kt.search.Result;
import com.sun.kt.search.ResultSet;
import com.sun.kt.search.SearchEngine;
import com.sun.kt.search.SearchEngineException;
import com.sun.kt.search.Searcher;
import com.sun.kt.search.SimpleHighlighter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class Query extends SEMain {
    /**
     * Shared logger, assigned in main before any Query is built; the second constructor and
     * processCommand write through it.
     */
    protected static Log log;
    protected static String logTag = "QT";
    
    protected DecimalFormat scoreForm;
    protected boolean displayPassage;
    protected boolean complexPassDisplay;
    protected DisplaySpec displaySpec;
    protected String sortSpec;
    protected String prompt;
    /**
     * Queries always go to searcher. Only one of engine and meta is set, depending on the
     * constructor used, and displayResults and processCommand test engine for null to choose
     * between them.
     */
    protected Searcher searcher;
    protected SearchEngine engine;
    protected MetaSearchEngine meta;
    /**
     * Most results shown per query; main sets it to 30 and the :n command changes it.
     */
    protected int nHits;
    /**
     * Running totals for the average query time printed when input ends.
     */
    protected long totalTime;
    protected long nQueries;

    public Query(String pf, String ds, String ss) throws java.io.IOException, SearchEngineException {
	Properties props = new Properties();
	loadProps(props, pf);
	engine = new SearchEngine(props,props);
	searcher = engine;
	displaySpec = new DisplaySpec(ds);
	sortSpec = ss;
	scoreForm = new DecimalFormat("###0.000");
	displayPassage = false;
    }

    /**
     * An engine that cannot be built is logged and skipped, so meta may wrap fewer engines than
     * files given. A file that cannot be read still throws IOException out of the constructor.
     */
    public Query(String pfs[], String ds, String ss) throws java.io.IOException, SearchEngineException {
	List l = new ArrayList();
	for (int i = 0; i < pfs.length; i++) {
	    Properties props = new Properties();
	    loadProps(props, pfs[i]);
	    try {
		l.add(new SearchEngine(props, props));
	    } catch (SearchEngineException see) {
		log.error(logTag, 0, "Error making search engine for: " +
			  pfs[i]);
	    }
	}
	meta = new MetaSearchEngine(l);
	searcher = meta;
	displaySpec = new DisplaySpec(ds);
	sortSpec = ss;
	scoreForm = new DecimalFormat("###0.000");
	displayPassage = false;
    }
    
    public void help()
    {
	System.out.println(":n <num>                Set number of hits to return\n" +
			   ":dp                     Toggle passage display\n" + 
                           ":c                      Complex passage display\n" +
			   ":h                      Display this message\n" +
			   ":sort <sortspec>        Specify the sort order for hits\n" +
			   ":display <displayspec>  Specify the fields to be displayed for hits\n" +
			   ":props < file>           Set the query properties from the file\n" +
			   ":q                      Quit\n" + 
			   "No command means query");
    }			   
    
    public static void usage() {
	System.out.println("Usage: java Query <query properties> {<query properties>...}");
    }

    /**
     * The stream is closed even when load throws, and the IOException still reaches the caller.
     */
    private static void loadProps(Properties props, String file) throws IOException {
	FileInputStream in = new FileInputStream(file);
	try {
	    props.load(in);
	} finally {
	    in.close();
	}
    }
    
    /**
     * Shows the passage toggles in the prompt: passage display adds 'd' and complex display adds
     * 'c', so both on gives "dc> " and both off gives "> ".
     */
    public void setPrompt()
    {
	StringBuffer v = new StringBuffer();

	if (displayPassage)
	    v.append('d');
	if (complexPassDisplay)
	    v.append('c');
	v.append("> ");
	prompt = v.toString();
    }
    
    /**
     * Fetches results 0 up to nHits and prints the query time. It then prints a count line of
     * results shown, the set's size and total documents, e.g. "30/125/4000", and formats each hit.
     * Totals are only updated when the results could be fetched.
     */
    public void displayResults(ResultSet set)
    {
	List results;
	try {
	    results = set.getResults(0, nHits);
	} catch (SearchEngineException se) {
	    log.error(logTag, 1, "Error getting search results", se);
	    return;
	}
	
	System.out.println("Query took: " + set.getQueryTime() + " ms");
	totalTime += set.getQueryTime();
	nQueries++;
	// engine is null only when several property files were given, so the document count then comes
	// from meta.
	System.out.println(results.size() + "/" + set.size() + "/" +
	                   (engine == null ?
			      meta.getNDocs() :
			      engine.getNDocs()));
	Iterator i = results.iterator();
	while(i.hasNext()) {
	    Result r = (Result)i.next();
	    displaySpec.format(r);
	    if (displayPassage)
		displaySpec.displayPassages(r);
	}
    }
    
    /**
     * Returns -1 to quit, 0 for an unrecognized command and 1 otherwise. Tests are prefix matches,
     * so order matters: ":qu" is checked before ":q", which means ":quit" runs a search rather
     * than quitting. ":h" is checked before ":dp" and ":c", and anything starting ":hg" falls
     * through to unknown.
     */
    protected int processCommand(String q)
    {
	if (q.startsWith(":qu")) {
	    // Each command takes its argument as the text after the first space. With no space,
	    // indexOf gives -1 and the whole string is kept.
	    q = q.substring(q.indexOf(' ') + 1).trim();
	    try {
		ResultSet r = searcher.search(q, sortSpec, null);
		displayResults(r);
	    } catch (SearchEngineException se) {
		log.error(logTag, 1, "Error running search", se);
	    }
	} else if (q.startsWith(":n")) {
	    try {
		// A non-numeric argument such as ":n abc" leaves nHits unchanged and only logs a warning.
		nHits = Integer.parseInt(q.substring(q.indexOf(' ') + 1).trim());
	    } catch (NumberFormatException nfe) {
		log.warn(logTag, 1, "Invalid number of hits: " +
			 q.substring(q.indexOf(' ') + 1).trim());
	    }
	} else if (q.startsWith(":sort")) {
	    sortSpec = q.substring(q.indexOf(' ') + 1).trim();
	} else if (q.startsWith(":display")) {
	    displaySpec = new DisplaySpec(q.substring(q.indexOf(' ') + 1).trim());
	} else if (q.startsWith(":props")) {
	    q = q.substring(q.indexOf(' ') + 1).trim();
	    // With a single engine, the file replaces that engine's query settings. With several
	    // engines, the file instead adds another collection to meta.
	    if (engine != null) {
		log.log(logTag, 0, "Resetting query properties");
		try {
		    Properties props = new Properties();
		    loadProps(props, q);
		    engine.setQueryConfig(props);
		} catch (IOException ioe) {
		    log.warn(logTag, 1, "Error loading properties file: " + q, ioe);
		}
	    } else {
		log.log(logTag, 0, "Adding new engine for searching");
		try {
		    Properties props = new Properties();
		    loadProps(props, q);
		    meta.add(props);
		} catch (IOException ioe) {
		    log.warn(logTag, 1, "Error loading properties file: " + q, ioe);
		}
	    }
	} else if (q.startsWith(":q")) {
	    try {
		if (engine != null)
		    engine.close();
		else
		    meta.close();
	    } catch (SearchEngineException se) {
		log.error(logTag, 1, "Error closing search engine", se);
	    }
	    // main returns as soon as it sees -1, ending the loop after the engine is closed.
	    return -1;
	} else if (q.startsWith(":h") && !q.startsWith(":hg"))
	    help();
	else if (q.startsWith(":dp")) {
	    displayPassage = !displayPassage;
	    setPrompt();
	} else if (q.startsWith(":c")) {
	    complexPassDisplay = !complexPassDisplay;
	    setPrompt();
	}
	else
	    return 0;
	return 1;
    }
    
    public static void main(String[] args) throws java.io.IOException, NumberFormatException, SearchEngineException {
	if (args.length == 0) {
	    usage();
	    return;
	}
	log = Log.getLog();
	log.setStream(System.out);
	log.setLevel(3);
	// One argument gives a single-engine Query, more give a meta Query. Both start by showing
	// score, dockey and date, sorted by "-score".
	Query qt = args.length == 1 ? new Query(args[0], "score,dockey,date", "-score") : new Query(args, "score,dockey,date", "-score");
	BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
	// The constructors leave nHits at 0, so it must be set before the first query.
	qt.nHits = 30;
	
	qt.setPrompt();
	System.out.print(qt.prompt);
	System.out.flush();
	String q;
	while((q = input.readLine()) != null) {
	    if (q.length() == 0) {
		System.out.print(qt.prompt);
		System.out.flush();
		continue;
	    }
	    // Any line not starting with ':' becomes a query. For example, "cat dog" turns into ":qu
	    // cat dog", and so does " :n 5" because of its leading space. Commands are trimmed; query
	    // lines are left as they are, since processCommand trims the query text itself.
	    if (q.indexOf(':') != 0)
		q = ":qu " + q;
	    if (!q.startsWith(":qu"))
		q = q.trim();
	    int ret = qt.processCommand(q);
	    switch(ret) {
	    case -1:
		return;
	    case 0:
		System.out.println("Unknown command");
		break;
	    default:
		break;
	    }
	    System.out.print(qt.prompt);
	    System.out.flush();
	}
	// If no query ran, nQueries is 0 and the float division prints NaN rather than throwing.
	System.out.println("Average time over " + qt.nQueries + " queries: " +
			   (((float)qt.totalTime)/qt.nQueries) + " ms");
    }
    
    /**
     * Holds the list of fields to print for each hit, parsed from a spec such as
     * "score,dockey,date".
     */
    protected class DisplaySpec {
	protected String fields[];
	protected PassageHighlighter th;
	
	public DisplaySpec(String s) {
	    th = new SimpleHighlighter("<font color=\"#FF0000\">", "</font>",
	                               "<b>", "</b>");

	    // Both comma and space split fields, so "score, dockey" yields two names. countTokens
	    // sizes the array exactly before filling it.
	    StringTokenizer tok = new StringTokenizer(s, ", ");
	    fields = new String[tok.countTokens()];
	    int i = 0;
	    while(tok.hasMoreTokens()) {
		fields[i++] = tok.nextToken();
	    }
	}
	
	/**
	 * Prints the fields on one line separated by spaces. "score" is printed with three decimals
	 * and "indexName" is taken from the result. The tokens \n and \t print a newline or tab, and
	 * any other name is looked up as a stored field. Newlines in string values become spaces, and
	 * a missing field prints as "null".
	 */
	public void format(Result r){
	    for (int i = 0; i < fields.length; i++) {
		if (i > 0)
		    System.out.print(" ");
		String fn = fields[i];
		if (fn.equals("score"))
		    System.out.print(scoreForm.format(r.getScore()));
		else if (fn.equals("indexName"))
		    System.out.print(r.getIndexName());
		else if (fn.equals("\\n"))
		    System.out.print('\n');
		else if (fn.equals("\\t"))
		    System.out.print('\t');
		else {
		    Object val = r.getField(fn);
		    if (val instanceof String)
			val = ((String)val).replace('\n', ' ').trim();
		    System.out.print(val);
		}
	    }
	    System.out.println("");
	}
	
	// Display passages with the matching terms highlighted.
	protected void displayPassages(Result r)
	{
	    // Rebuilds the document map from the stored dockey and enc fields so passages can be drawn
	    // from the file. A hit without a dockey prints no passages, and an empty encoding is
	    // turned into null.
	    String filename = (String)r.getField("dockey");
	    String enc = (String)r.getField("enc");
	    if (filename == null || filename.equals(""))
		return;
	    if (enc != null && enc.equals(""))
		enc = null;
	    Map doc = makeDocMap(new IndexableFile(filename, enc));
	    
	    if (complexPassDisplay) {
		// Do it the hard way
		
		// Ask for passages from specific fields as well as from outside any field
		r.addPassageField("NonField", 1, 10, 256, true);
		r.addPassageField("title", 2, -1, 256, true);
		r.addPassageField("to", 2, -1, 256, true);
		r.addPassageField("from", 2, -1, 256, true);
		r.addPassageField("subject", 2, -1, 256, true);
		r.addPassageField("h1", 2, -1, 256, true);
		r.addPassageField("h2", 2, -1, 256, true);
		
		Map mp = r.getPassages(doc, true, 1, 10, 256, true);
		Iterator i = mp.entrySet().iterator();
		while(i.hasNext()) {
		    Map.Entry me = (Map.Entry)i.next();
		    List passages = (List)me.getValue();
		    if (passages != null && passages.size() > 0) {
			System.out.println("Hits from " + me.getKey());
			Iterator p = passages.iterator();
			   
			// Limit the number displayed
			for (int k = 0; p.hasNext() && k < 4; k++) {
			    Passage pass = (Passage)p.next();
			    pass.highlightPassage("<font color=\"#FF0000\">",
						  "</font>",
						  "<b>", "</b>", true);		      
			    String mTerms[] = pass.getMatchingTerms();
			      
			    // Report score and matching terms
			    System.out.print("  " + scoreForm.format(pass.getScore()));
			    for (int l = 0; l < mTerms.length; l++) {
				System.out.print(" " + mTerms[l]);
			    }
			    System.out.println("");
			      
			    // Format nicely
			    String hp = pass.getHLValue(true);
			    // Passage text is flattened to one line, then wrapped at column 72 with a
			    // three-space indent.
			    hp = hp.replace('\n', ' ');
			    hp = reformat(hp, "   ", 72);
			    System.out.println(hp);
			}
		    }
		}
	    } 
	    else {
		// Each hit will have up to 10 passages of 512 or fewer characters.
		List p = r.getPassages(doc, 10, 512);
		Iterator i = p.iterator();
		while(i.hasNext()) {
		    Passage pass = (Passage)i.next();
		    pass.highlightPassage("<font color=\"#FF0000\">",
					  "</font>",
					  "<b>", "</b>", true);		      
		    String mTerms[] = pass.getMatchingTerms();
		    
		    // Report score and matching terms
		    System.out.print("  " + scoreForm.format(pass.getScore()));
		    for (int l = 0; l < mTerms.length; l++) {
			System.out.print(" " + mTerms[l]);
		    }
		    System.out.println("");
		    
		    // Format nicely
		    String hp = pass.getHLValue(true);
		    // Same flattening and wrapping as the complex branch.
		    hp = hp.replace('\n', ' ');
		    hp = reformat(hp, "   ", 72);
		    System.out.println(hp);
		}
	    }
	}
	
	/**
	 * Word-wraps text into lines that start with prefix. A word starts a new line when the column
	 * plus its length would reach column; with prefix "   " and column 72, a line at column 60
	 * takes an 11-letter word (71) but wraps a 12-letter one (72). Every word is followed by a
	 * space, so lines keep a trailing space. A word longer than the width still gets a line of its
	 * own; if that is the first word, it leaves a line holding only the prefix.
	 */
	public String reformat(String text, String prefix, int column)
	{
	    StringBuffer output = new StringBuffer();
	    output.append(prefix);
	    int currCol = prefix.length();
	    StringTokenizer tok = new StringTokenizer(text);
	    while(tok.hasMoreTokens()) {
		String curr = tok.nextToken();
		if (currCol + curr.length() >= column) {
		    output.append("\n" + prefix);
		    currCol = prefix.length();
		}
		output.append(curr + " ");
		currCol += curr.length() + 1;
	    }
	    return output.toString();
	}
    }
}
