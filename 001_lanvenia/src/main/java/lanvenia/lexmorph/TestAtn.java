/*
 * Runs an interactive console for loading a lexicon, parsing text with a phrase extractor, and
 * inspecting or changing lexicon entries. main creates one shared TestAtn in the static field tst,
 * then reads one command per line from standard input and dispatches on its prefix to the instance
 * helpers or straight to the Lexicon and ATNPhraseExtractor objects. Trace output goes to the
 * extractor's scantraceFile, which starts as System.out and can be swapped for a file;
 * file-indexing helpers mirror their status lines there whenever it is not the console. Each
 * command's elapsed time is printed unless the first program argument is "-t".
 */
package lanvenia.lexmorph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.StringTokenizer;

class TestAtn {

    /**
     * Lexicon shared with the phrase extractor below; dictionaries loaded here are what parsing
     * and lookups see.
     */
    Lexicon testLex;
    ATNPhraseExtractor testATNPE;
    /**
     * Gates progress messages; the debug command also flips it together with the extractor's
     * scantrace flag.
     */
    boolean verbose;
    /**
     * Replaced by each file or string indexing call, so it holds only the most recent indexer.
     */
    FileIndexer indexer;
    /**
     * Result of the last "tokens" command; null leads that command to print "done." instead of the
     * values.
     */
    Value[] output;

    /**
     * Name of the active dribble dictionary, kept only for status messages; null means no dribble
     * is running.
     */
    String openDribbleDict = null;
    /**
     * Name of the file the trace stream currently writes to; null while tracing goes to the
     * console.
     */
    String openTraceFile = null;

    /**
     * The extractor is built on the lexicon just created, so both share one word store from the
     * start.
     */
    TestAtn() {
	// Sizes the lexicon with the given capacity arguments before any dictionary is loaded.
	testLex = new Lexicon(100000, 1000);
	testLex.setTestCategories (null);
	testATNPE = new ATNPhraseExtractor(testLex);
	verbose = true;
    }

    /**
     * Loads one dictionary file into the shared lexicon and, when verbose, reports the new word
     * count and the load time in milliseconds.
     */
    void loadAtnDict(String lxnam) {
	if (verbose)
	    System.out.println("starting to load Lexicon file " + lxnam);
	long startlex = System.currentTimeMillis();
	testLex.loadFile(lxnam);
	long endlex = System.currentTimeMillis();

	if (verbose) {
	    System.out.println("\ntotal lexicon has " + testLex.size()
		+ " words: loading took " + (endlex-startlex) + " msecs");
	}
    }

    /**
     * Acts on the shared static instance tst rather than on this; it does nothing when tracing
     * already goes to System.out, so it can be called before every trace change or at exit.
     */
    void closeTraceFile() {

	if ( (tst.testATNPE.scantraceFile) != System.out) {
	    // Flushing before close keeps buffered trace lines from being lost, and resetting to
	    // System.out afterwards stops later writes going to a closed stream.
	    tst.testATNPE.scantraceFile.flush();
	    tst.testATNPE.scantraceFile.close();
	    tst.testATNPE.scantraceFile = System.out;
	    System.out.println("trace file " + tst.openTraceFile + " closed ... using TTY stream");
	    tst.openTraceFile = null;
	}
    }

    /**
     * Opens the named file through a FileIndexer, runs indexing with the extractor's current
     * scantrace setting, and reports elapsed time to the console and, if a trace file is open, to
     * it as well.
     */
    void tryIndexFile(String filNam) throws IOException {

	indexer = new FileIndexer(testATNPE, filNam);

	// A null tokenizer means the file could not be opened; the method returns normally rather than
	// throwing, so callers treat it as handled.
	if ( indexer.streamTokenizer() == null) {

	    System.out.println("TestAtn unable to open file " + filNam);
	    if ( (tst.testATNPE.scantraceFile) != System.out) {
		tst.testATNPE.scantraceFile.println("TestAtn unable to open file " + filNam);
	    }
	    return;
	}
	System.out.println("TestAtn opened file " + indexer.fileName + " for indexing");
	if ( (tst.testATNPE.scantraceFile) != System.out)
	    tst.testATNPE.scantraceFile.println("opened file " + indexer.fileName + " for indexing");
	long startIndex = System.currentTimeMillis();
	// Only the indexFile call is timed; opening the file and printing status lines fall outside
	// the measured span.
	indexer.indexFile(testATNPE.scantrace);
	long endIndex = System.currentTimeMillis();

	long tookTime = endIndex - startIndex;
	System.out.println("TestAtn finished indexing " + indexer.fileName + " in " + tookTime + " msecs");

	if ( (tst.testATNPE.scantraceFile) != System.out)
	    tst.testATNPE.scantraceFile.println("finished " + indexer.fileName + " in " + tookTime + " msecs");
    }

    /**
     * Indexes every entry returned by File.list for the directory, joining each name to the
     * directory path with the platform separator, e.g. "docs" and "a.txt" give "docs/a.txt" on
     * Unix.
     */
    void tryIndexDir(String dirname) {

	System.out.println("Extracting phrases from directory " + dirname);
	File dfile = new File (dirname);
	int filesDone = 0;
	if (dfile.isDirectory()) {
	    String dpath = dfile.getPath();
	    // list returns null if the directory cannot be read, which is reported separately from a
	    // path that is not a directory.
	    String[] fnames = dfile.list();
	    if (fnames == null) {
		System.out.println("couldn't list dir " + dirname);
		return;
	    }
	    int dirFiles = fnames.length;
	    System.out.println("Indexing " + dirFiles + " files in dir:" + dpath);
	    for (int i = 0; i < dirFiles; i++) {
		String fileNameStr = dpath + File.separator + fnames[i];
		try {
		    // Goes through the static tst, the same instance main uses; entries that are
		    // subdirectories are passed to tryIndexFile as well.
		    tst.tryIndexFile(fileNameStr);
		    // Counts every call that did not throw, including files tryIndexFile could not open,
		    // since that path returns without an exception.
		    filesDone +=1;
		}
		catch ( IOException e) {
		    System.out.println("IO error " + e.toString() + " in tryIndexDir with file " + fileNameStr);
		}
	    }
	    System.out.println("Indexed " + filesDone + " of " + dirFiles + " in dir:" + dpath);
	        
	} else {System.out.println("couldn't use dir " + dirname); }
    }

    /**
     * Parses text typed at the console rather than a file: the third FileIndexer argument set to
     * true selects the phrase-parser form for the given string.
     */
    void tryIndexString(String txtIn) throws IOException {

	boolean phraseParser = true;

	indexer = new FileIndexer(testATNPE, txtIn, phraseParser);

	if ( indexer.streamTokenizer() == null) {
	    System.out.println("TestAtn unable to make string tokenizer");
	    return;
	}

	indexer.indexFile(testATNPE.scantrace);
    }

    /**
     * Writes each char as a single byte by narrowing, which keeps only the low 8 bits, so 'A'
     * becomes 0x41 while a char above 0xFF loses its high byte.
     */
    void sendLine(OutputStream os, String str) throws IOException {
	for (int i = 0; i < str.length(); i++) {
	    os.write((byte)str.charAt(i));
	}
    }


    /**
     * Reads raw bytes until end of stream, a zero byte or a newline, dropping carriage returns;
     * bytes "ab\r\n" give "ab", and an immediately closed stream gives "".
     */
    String readLine(InputStream is) throws IOException {
	String instr = "";
	for ( int ch = is.read(); ((ch!=-1) && (ch!=0) && (ch!='\n')); ch = is.read()) {
	    // Each byte is widened to a char directly, so multi-byte encodings are not decoded here.
	    if (ch != '\r') {instr = instr + ((char) ch); }
	}
	return instr;
    }


    /**
     * Single shared instance used by main and by the helper methods; the null check in main
     * creates it only once.
     */
    private static TestAtn tst = null;

    /**
     * Console reader over System.in with a one-character buffer, read one command line at a time.
     */
    private static BufferedReader in = null;

    public static void main(String args[]) {

	String argument = null;

	// Dictionaries loaded in this order by the "jlf" command, each path built from the lexicon's
	// dictionary prefix.
	String[] lexNames = { Lexicon.dictionaryPrefix() + "biglifworddict.jlf", Lexicon.dictionaryPrefix() + "biglifformdict.jlf", Lexicon.dictionaryPrefix() + "biglifnamedict.jlf", Lexicon.dictionaryPrefix() + "biglifsensedict.jlf", Lexicon.dictionaryPrefix() + "ordinalsFixupDict.jlf", Lexicon.dictionaryPrefix() + "repairDict.jlf"};

	// Guard so repeated calls to main reuse the existing instance, reader and trace stream instead
	// of rebuilding them.
	if ( tst == null) {
	    tst = new TestAtn();
	    in = new BufferedReader( new InputStreamReader(System.in),1);

	    tst.testATNPE.scantraceFile = System.out;
	}
	System.out.println("Enter command \n" +
	    "(add, binlex, check, closedoc, closeserver, cold, debug on/off, dir, dirlist, dribble, dump, exit, file, filelist, foundat, indexword, iserver, jlf, load, map, morph, names, opendoc, purge, reload, remove, roots, save, show, test, tokens, tracefile, usemorph, warm, wc, or ?);\n");
	try {

	    while (true) {

		String input = in.readLine();          // get command

		// A null line means standard input has ended, which is treated the same as "exit"; the
		// trace file is closed first so its buffered output is written.
		if (input == null || input.startsWith("exit")) {
		    tst.closeTraceFile();         //flush and close the trace output

		    return;               // exit if user enters "exit"
		}

		// Timestamp for the per-command timing printed after the dispatch; some branches reset it
		// to time only their own work.
		long start = System.currentTimeMillis();

		// Commands are matched by prefix in this order, so a longer name must not begin with an
		// earlier one plus its trailing space; "saveused" still reaches its own branch because
		// "save " needs the space.
		if (input.startsWith("cold")) {

		    if (tst.verbose) System.out.println("Cold starting test ATN");
		    tst.testATNPE.initializePhraseExtractor();
		    if (tst.verbose) System.out.println("lexicon is " + tst.testLex.size() + " words long");

		} else if (input.startsWith("binlex ")) {

		    // The text after "binlex " is a base name: the index is restored from it first, then
		    // the random access file is opened, then core words are reloaded from the sequential
		    // file.
		    argument = input.substring(7).trim();
		    if (tst.verbose) System.out.println("restoring bin lex Index for " + argument + ".bidx");
		    int icount = tst.testLex.loadLexIndex(argument);
		    if ( icount >  0 ) {
			System.out.println("restored index of " + icount + " objects");
		    } else {
			System.out.println("restoring index failed");
		    }
		    System.out.println("opening bin lex random access file " + argument + ".blex");
		    tst.testLex.openBinLexRAF(argument);
		    if (tst.testLex.binLexRAF != null)
			System.out.println("bin lex random file open");
		    // Reports only the entries added by this reload, e.g. a counter of 120 before and 5120
		    // after prints 5000.
		    int oldLoadedWE = tst.testLex.reloadedWordEntries;
		    System.out.println("reloading core words from sequential blex");
		    tst.testLex.loadCoreLex(argument);
		    System.out.println("reloaded " + (tst.testLex.reloadedWordEntries - oldLoadedWE) + " core word entries");


		} else if (input.startsWith("jlf")) {
		    if (tst.verbose)
			System.out.println("loading standard jlf dicts");

		    start = System.currentTimeMillis();
		    for ( int i = 0; (i < lexNames.length); i++) {
			tst.loadAtnDict(lexNames[i]);
		    }
		    long end = System.currentTimeMillis();

		    // Deferred entries are reloaded once after all six files, so entries that refer to
		    // words from a later file can be resolved.
		    tst.testLex.reloadDeferredEntries();

		    if (tst.verbose) {
			System.out.println("\nloading all lexicons made "
			   + tst.testLex.size() + " words: loading took " + (end-start)
			   + " msecs");

		    }

		} else if (input.startsWith("load ")) {

		    argument = input.substring(5).trim();
		    System.out.println("Loading lexicon file: " + argument);
		    tst.loadAtnDict(argument);
		    System.out.println("done");

		} else if (input.startsWith("check")) {

		    TryOpj.checkpoint();
		    System.out.print(" check ");

		} else if (input.startsWith("dir ")) {

		   argument = input.substring(4).trim();

		   tst.tryIndexDir(argument);

		} else if (input.startsWith("dirlist ")) {

		   // Each line of the listed file is one directory path, passed to tryIndexDir in order;
		   // an IOException while reading the list stops the remaining lines.
		   String dirsfilnam = input.substring(8).trim();
		   System.out.println("Extracting phrases from dirs listed in " + dirsfilnam);
		   try {
		       BufferedReader bufRdr = new BufferedReader(new FileReader(dirsfilnam));
		       if (bufRdr != null) {
			   String parseDir;
			   while ((parseDir = bufRdr.readLine()) != null) {
			       tst.tryIndexDir(parseDir);
			   }//end of dir list reading loop
			   bufRdr.close();
		       }//end of if  buffered reader ok
		   } //end of try making buffered reader
		   catch (IOException e) {
		       System.out.println("IO Error " + e.toString() + " in dirList with filelist " + dirsfilnam);
		   }
		} else if (input.startsWith("dribble")) {

		    String fileName = null;
		    // "dribble name" starts a dribble dictionary under that name; "dribble" alone turns
		    // off the current one, or reports none.
		    StringTokenizer tok = new StringTokenizer(input);

		    if (tok.hasMoreElements())
			tok.nextToken();  //skip command token

		    if (tok.hasMoreElements()) {
			fileName = tok.nextToken();   //start dribbling to this file
			tst.openDribbleDict = fileName;
			System.out.println("starting dictionary dribble file " + fileName);
		    } else {
			if (tst.openDribbleDict == null) {
			    System.out.println("No dribble dictionary in progress");
			} else {
			    System.out.println("turning off dictionary dribble file " + tst.openDribbleDict);
			    tst.openDribbleDict = null;
			}
		    }
		    // Called in both cases, so when no name was given it receives null, which follows the
		    // clearing path above.
		    tst.testLex.dictDribbleFile(fileName);

		} else if (input.startsWith("dump ")) {

		   argument = input.substring(5).trim();
		   System.out.println("dumping bin lex in " + argument);
		   // Writes the lexicon objects first and then their index; only an index count above zero
		   // counts as success.
		   int icount = tst.testLex.dumpLex(argument);
		   System.out.println("Wrote " + icount + " objects");
		   System.out.println("dumping bin lex Index for " + argument);
		   icount = tst.testLex.dumpLexIndex(argument);
		   if ( icount >  0 ) {
		       System.out.println("Wrote index of " + icount + " objects");
		   } else {
		       System.out.println("writing index failed");
		   }
		   System.out.println("No history file written .. use Lexicon");

		} else if (input.startsWith("file ")) {

		    argument = input.substring(5).trim();

		    try {
			tst.tryIndexFile(argument);
		    }
		    catch ( IOException e) {
			System.out.println("IO error " + e.toString() + " in file command with file " + argument);
		    }

		} else if (input.startsWith("filelist ")) {

		   // Like dirlist but each line is a file name; an IOException on one file is reported and
		   // the loop continues with the next line.
		   String filsnam = input.substring(9).trim();
		   System.out.println("Extracting phrases from files listed in " + filsnam);
		   try {
		       BufferedReader bufRdr = new BufferedReader(new FileReader(filsnam));
		       if (bufRdr != null) {
			   String parseFile;
			   while ((parseFile = bufRdr.readLine()) != null) {

			       try {
				   tst.tryIndexFile(parseFile);
			       }
			       catch ( IOException e) {
				   System.out.println("IO error " + e.toString() + " in fileList with file " + parseFile);
			       }
			   }//end of file list reading loop
			   bufRdr.close();
		       }//end of if  buffered reader ok
		   } //end of try making buffered reader
		   catch (IOException e) {
		       System.out.println("IO Error " + e.toString() + " reading filelist " + filsnam);
		   }
		} else if (input.startsWith("purge")) {

		   System.out.println("Purging words");
		   int icount = tst.testLex.purgeWords();
		   System.out.println("purged " + icount + "words");

		} else if (input.startsWith("test ")) {

		    // Everything after "test " is kept untrimmed, then a space, two newlines and char 16
		    // are appended, e.g. "test the cat" becomes "the cat \n\n" followed by char 16.
		    argument = input.substring(5) + " \n\n" + (char) 16;   //ctrl-P stops as if ETX

		   tst.tryIndexString(argument);

		} else if (input.startsWith("tokens ")) {

		    argument = input.substring(7);
		    // Same terminator as the test command, but the text goes straight to parseInput and
		    // the returned values are printed with Arrays.toString.
		    String toks = argument + " \n\n" + (char) 16;
		    System.out.println("TestAtn parseInput = (" + argument + ")");
		    tst.output = tst.testATNPE.parseInput(toks, tst.verbose);              
                                //ctrl-P stops as if ETX

		    System.out.println("TestAtn finished:");
		    if ( tst.output != null) {
			System.out.println(Arrays.toString(tst.output));
		    } else {
			System.out.println("done.");
		    }

		} else if (input.startsWith("tracefile")) {

		   String filsnam = "";
		   // Any open trace file is closed first, so switching files or turning tracing back to
		   // the console never leaves two streams open.
		   tst.closeTraceFile();

		   //if the command was just "tracefile", close the file and use tty
		   if (input.length() > 10) {
		       filsnam = input.substring(10);
		   }
		   if (filsnam != "") {
		       System.out.println("directing trace to " + filsnam);
			tst.openTraceFile = filsnam;
			PrintStream newps = null;
			// If the file cannot be created the error is printed and newps stays null, so the
			// trace stream is left on the console.
			try {
			    newps = new PrintStream(new FileOutputStream(filsnam));
			} catch (IOException e) {System.out.println("IO Error " + e.toString() + "  with trace file " + filsnam);
			}
			if (newps != null) {
			    tst.testATNPE.scantraceFile = newps;
			}
		    
		   }

		} else if (input.startsWith("warm ")) {

		   // Needs a trailing space after "warm"; a bare "warm" falls through to the
		   // unrecognized-command branch.
		   tst.testATNPE.warmStartIndexVars();

		   System.out.println("Warm started the testATN");

		} else if (input.startsWith("wc")) {

		   System.out.println("TestAtn Word Count = " + tst.testLex.size()
                        + " and atom size = " + tst.testLex.atomSize()
			+ " WordEntries made = " + tst.testLex.madeWordEntries
			+ " reloaded WordEntries = " + tst.testLex.reloadedWordEntries);
		} else if (input.startsWith("roots ")) {

		    // The word is taken untrimmed, so any extra spaces after "roots " become part of the
		    // lookup key.
		    argument = input.substring(6);
		    Lexicon.Word testword = tst.testLex.getWord(argument);
		    if (testword != null) {

			Lexicon.Word[] showRoots = testword.getDirectRoots();
			Lexicon.Word[] showParents = testword.nonRootParents();

			System.out.println(argument + ":  morphRoots = "
			    + Lexicon.printStringArray(showRoots)
			    + ":  nonMorphParents = "
			    + Lexicon.printStringArray(showParents));

		    } else {
			System.out.println(argument + " not found.");
		    }

		} else if (input.startsWith("show ")) {

		    argument = input.substring(5);
		    Lexicon.Word testword = tst.testLex.getWord(argument);
		    if (testword != null) {
			// Read before the later prints, which call hasWordEntry again, so both values appear
			// side by side in the verbose output.
			boolean hadWE = testword.hasWordEntry();
			System.out.println(argument + ".printEntryString() = "
					    + testword.printEntryString());
			if (tst.verbose) {
			    System.out.print("had WE = " + hadWE +
			    "; don't purge = " + testword.dontPurge +
			    "; index = " + testword.index + 
			    "; has WE " + testword.hasWordEntry()
			    );
			    // The author property is looked up through an atom made from this exact string,
			    // including its leading "; "; a missing value prints "missing".
			    Lexicon.Atom atom_author = tst.testLex.makeAtom("; author");
			    Value who = testword.getdict(atom_author);
			    String whoStr = "missing";  //this makes note of words w missing authors
			    if (who != null)
				whoStr = who.toString();
			    System.out.println("author was " + whoStr);

			    Lexicon.Atom atom_cstruct = tst.testLex.makeAtom("c-structure");
			    Value cs = testword.getdict(atom_cstruct);
			    if (cs != null)
				System.out.println("c-struct = " + cs.toString());
			}
		    } else {
			System.out.println(argument + " not found.");
		    }

		} else if (input.startsWith("add ")) {

		    argument = input.substring(4);
		    System.out.println("Adding entry: " + argument);
		    tst.testLex.makeEntry(argument);
		    System.out.println("done");

		} else if (input.startsWith("reload")) {

		    tst.testLex.reloadDeferredEntries();

		} else if (input.startsWith("remove ")) {

		    argument = input.substring(7);
		    Lexicon.Word temp = tst.testLex.getWord(argument);
		    if (temp != null) {
			System.out.println("Removing: " + argument);
			temp.removeWord();
			System.out.println("done");

		    } else {
			System.out.println(argument + " not in lexicon");
		    }

		} else if (input.startsWith("save ") && input.substring(5).trim().length() > 0) {

		    // The first token after "save " is the output file and an optional second token names
		    // the author whose entries are saved, defaulting to "morphserver"; the guard above
		    // rejects a blank argument, so nextToken has a token to return.
		    argument = input.substring(5).trim();
		    StringTokenizer tok = new StringTokenizer(argument);
		    String fileName = tok.nextToken();
		    String author = "morphserver";

		    if (tok.hasMoreElements())
			author = tok.nextToken();

		    System.out.println("Saving entries authored by " + author + " to: " + fileName);
		    tst.testLex.saveFile(fileName, author);
		    System.out.println("done");

		} else if (input.startsWith("saveused ")) {

		    argument = input.substring(9).trim();
		    StringTokenizer tok = new StringTokenizer(argument);
		    String fileName = tok.nextToken();
		    System.out.println("Saving all used entries to: " + fileName);
		    tst.testLex.saveFileWithProp(fileName, "wordclass");
		    System.out.println("done");

		} else if (input.equals("clear")) {
		    System.out.println("Clearing lexicon");
		    tst.testLex.clear();

		} else if (input.startsWith("size ")) {

		    // The argument is not trimmed, so it must be only digits; any exception, including a
		    // non-numeric value, prints the failure message and leaves the size unchanged.
		    argument = input.substring(5);
		    System.out.println("Setting lexicon size to: " + argument);
		    try {
			tst.testLex.setSize(new Integer(argument));	    
		    } catch (Exception e) {
			System.out.println("Setting lexicon size failed");
		    }

		} else if (input.startsWith("map ")) {
		    argument = input.substring(4).trim();

		    Lexicon.Word[] winners = null;

		    // Selectors are matched ignoring case; "guessedname" queries by attribute instead of
		    // by author, both with the value "guessed".
		    if (argument.equalsIgnoreCase("guessed")) {
			winners = tst.testLex.mapWordAuthor("guessed");
		    } else if (argument.equalsIgnoreCase("guessedname")) {
			winners = tst.testLex.mapWordAttrp("guessed");
		    } else if (argument.equalsIgnoreCase("morph")) {
			winners = tst.testLex.mapWordAuthor("morph");
		    } else if (argument.equalsIgnoreCase("morphserver")) {
			winners = tst.testLex.mapWordAuthor("morphserver");
		    } else {
			System.out.println("unrecognized lexicon map test");
		    }
		    if (winners != null) {
			System.out.println("found " + winners.length + " winning words\n" + Lexicon.printStringArray(winners));
		    }

		} else if (input.startsWith("morph ")) {

		    argument = input.substring(6).trim();

		    Lexicon.Word testword = tst.testLex.getWord(argument);
		    // Shows any existing entry before the remote morphology call, so the old and new forms
		    // can be compared.
		    if (testword != null) {
			System.out.println(argument + "has old Entry = "
					    + testword.printEntryString());
		    }

		    // The return value only reports whether the remote lookup succeeded; it is printed as
		    // worked or failed.
		    boolean morphWorked = tst.testLex.remoteMorphology(argument);
		    if (morphWorked) {
			System.out.println("morph of " + argument + " worked");
		    } else {
			System.out.println("morph of " + argument + " failed");
		    }

		} else if (input.startsWith("names")) {

		    int nguessed = 0;
		    int ngoodFirst = 0;
		    int ngoodLast = 0;
		    // Caps how many names each list prints; the header still gives the full count, e.g.
		    // 450 guessed names report 450 but show the first 300.
		    int maxNames = 300;

		    System.out.println("Reporting names found in run (showing max of " + maxNames + ")");

		    if (tst.testATNPE.guessedNames != null) {
			nguessed = tst.testATNPE.guessedNames.size();
			System.out.println("\nThere were " + nguessed + " guessed names:");
			if (nguessed > maxNames) nguessed = maxNames;
			for (int i = 0; i < nguessed; i++) {
			    Lexicon.Word nword = (Lexicon.Word)tst.testATNPE.guessedNames.elementAt(i);
			    System.out.print(nword.printString() + " ");
			}
			System.out.println();
		    }

		    if (tst.testATNPE.goodFirstNames != null) {
			ngoodFirst = tst.testATNPE.goodFirstNames.size();
			System.out.println("\nThere were " + ngoodFirst + " good first names:");
			if (ngoodFirst > maxNames) ngoodFirst = maxNames;
			for (int i = 0; i < ngoodFirst; i++) {
			    Lexicon.Word nword = (Lexicon.Word)tst.testATNPE.goodFirstNames.elementAt(i);
			    System.out.print(nword.printString() + " ");
			}
			System.out.println();
		    }

		    if (tst.testATNPE.goodLastNames != null) {
			ngoodLast = tst.testATNPE.goodLastNames.size();
			System.out.println("\nThere were " + ngoodLast + " good last names:");
			if (ngoodLast > maxNames) ngoodLast = maxNames;
			for (int i = 0; i < ngoodLast; i++) {
			    Lexicon.Word nword = (Lexicon.Word)tst.testATNPE.goodLastNames.elementAt(i);
			    System.out.print(nword.printString() + " ");
			}
			System.out.println();
		    }


		} else if (input.startsWith("usemorph")) {

		    //usemorph host:socket
		    String whitePlusColon = "\t\n\f\r :";
		    // Whitespace and colon both split tokens, so "usemorph host:4000" gives host "host"
		    // and port 4000.
		    StringTokenizer mportstk = new StringTokenizer(input.substring(8), whitePlusColon);

		    String newMorphHost = null;
		    if (mportstk.hasMoreTokens())
			newMorphHost = mportstk.nextToken();
		    // A missing or non-numeric port stays 0, and a missing host stays null; both are
		    // passed on unchanged.
		    int mport = 0;
		    String newMorphSocketStr = null;
		    if (mportstk.hasMoreTokens()) {
			newMorphSocketStr =  mportstk.nextToken();
		    }
		    if ( newMorphSocketStr != null) {
			try { mport = Integer.parseInt(newMorphSocketStr);
			} catch (NumberFormatException e) {
			    mport = 0;
			}
		    }

		    tst.testLex.OpenMorphSocket(newMorphHost, mport);

		} else if (input.startsWith("debug")) {

		    argument = input.substring(5);
		    // Only the exact text " off" turns debugging off; "debug", "debug on" or any other
		    // suffix turns it on.
		    if (argument.equals(" off")) {
			System.out.println("Debugging: off");
			tst.verbose = false;
			tst.testATNPE.scantrace = false;

			Lexicon.debug = false;
			//stop the lexicon trace output
			Lexicon.stopDebug();
		    } else {
			System.out.println("Debugging: on");
			tst.verbose = true;
			tst.testATNPE.scantrace = true;

			Lexicon.debug = true;
			//restart the lexicon trace output
			tst.closeTraceFile();  //forces use of tty tracefile
			Lexicon.startDebug();
		    }

		} else {
		  // Help and "?" print the command list without the unrecognized-input message; every
		  // other unmatched line gets both.
		  if(!input.startsWith("help") && !input.startsWith("?"))
		     System.out.println("Unrecognized input: " + input);
		  
		   System.out.println("Commands are:\n  add [a lexical entry], \n  binlex [load binary lexicon], \n  check [set a persistent Java checkpoint], \n  closedoc [tell conceptstore we're done],\n  closeserver [close the index server],\n  cold [coldstart ATN],\n  debug on [select verbose tracing], \n  debug off [select normal tracing], \n  dir [parse the files in the specified directory],\n  dirlist [take a file of directories for the dir command],\n  dribble [set or clear a dribble dictionary]\n  dump [bin lex file]\n  exit [exit the program]\n  file [parse the text in the specified file],\n  filelist [take a file of filenames for the file command],\n  foundat [found word at given start position],\n  help [lists the commands],\n  indexword [add word to index server],\n  iserver [given index & port, create an index server],\n  load [load a lexicon file], \n  jlf [load standard collection of dictionaries], \n  map {guessed | guessedname | morph | morphServer }" +
                    "[test onloaded lexicon], \n  morph [send a word string to morph server], \n  names [list the new names found in run],  \n  opendoc [send a filename to concept store],\n  purge [removes all words not marked as core] \n  remove [a word from the lexicon], \n  roots [show word's morphological and axiomatic parents], \n  save <" +
                    " file> {author} [saves all lex words by author], \n  show [the lexical properties of a word], \n" +
                    "  test [parse the rest of the input line as text], \n" +
		   "  tokens [parse the rest of the input line as tokens], \n" +
                    "  tracefile [write traces to this file], \n" +
                    "  usemorph [call morphology server at this socket number]," +
		   " \n  warm [warm restart phrase parser],\n" +
		   "  wc [show count of words and atoms in use],\n" +
                    "  ? [list the commands],\n");
		}
		long end = System.currentTimeMillis();
		// Passing "-t" as the first program argument suppresses the timing line for every command.
		if (args.length < 1 || !args[0].equals("-t")) {
		    System.out.println((end-start) + " msec");
		}

		System.out.println(" >");

	    } // while in.readLine
	} //try reader

	catch( IOException e) {
	    // An IOException from reading the console or from the test command ends the whole command
	    // loop, not just one command.
	    System.out.println("Some IO error " + e.toString() + "killed tester");
	}
    } // main()
} // class TestAtn
