/*
 * Indexes documents named on the command line. It parses options for the index directory, the file
 * source, the dictionary and entry types, the pipeline count, memory and merge limits, the lock
 * directory, the lexicon and three flags. Leftover arguments are collected as files to index. It
 * then builds either a multi-language or a plain indexing manager with the same settings and calls
 * indexDocuments.
 */
package jalrador;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lanvenia.control.IndexingManager;
import lanvenia.control.MultiLangIndexingManager;
import lanvenia.indexer.EntryFactory;
import lanvenia.util.Getopt;
import lanvenia.util.NovaLog;

/**
 * Index a collection of documents on the command line.
 */
public class IndexTest {
    public static void usage() {
	System.out.println("Usage: java IndexTest [options] [file file....]" +
			   "\n -i < file list>   Directory or file list to index (Required)" +
			   "\n -c <encoding>    The default character encoding to use when reading files" +
			   "\n -g <lang>        The default ISO language code to use when processing files" +
			   "\n -d <index dir>   Directory containing index (Required)" +
			   "\n -w <dict type>   For wildcard expansion (BG, RT, P).  Default: P" +
			   "\n -e <entry type>  Postings entry type (AWord, Word, Doc).  Default: AWord" +
			   "\n -n <number>      Number of pipelines to use.  Default: 1" +
			   "\n -m <number>      The number of MB that each pipeline will store before dumping a partition" +
			   "\n -b <number>       The number of partitions to merge in one block" +
			   "\n -k <dir>          The directory to use for lock files" +
			   "\n -l <dir>         The files where the lexicon may be found" +
			   "\n -t               Build a lexical taxonomy when indexing" +
			   "\n -u               Treat documents as updates" +
			   "\n -x               Use the extended file format that specifies languages and encodings for the files");
    }


    public static void main(String [] args) {
	// Letters followed by a colon take an argument; t, u and x are bare flags.
	String flags = "i:c:g:d:w:e:l:k:n:m:b:tux";

	String stuff = null;
	String indexDir = null;
	String lockDir = null;
	int nPipes = 1;
	String entryType = "AWord";
	// P
	int dictType = 4;
	int nMB = 64;
	int nMerge = 20;
	boolean updating = false;
	boolean makeTax = false;

	Getopt gopt = new Getopt(args, flags);
	String lang = "en";
	// Defaults used when reading files, as the -c and -g usage lines describe.
	String charEnc = "8859_1";
	String lex = null;
	boolean mlFile = false;
	// With no arguments at all, usage is printed and nothing is indexed.
	if (args.length == 0) {
	    usage();
	    return;
	}
	NovaLog.getNovaLog();
	NovaLog.setStream(System.out);
	NovaLog.setStream(2, System.err);
	NovaLog.setLevel(3);
	Thread.currentThread().setName("IndexTest");
	for (int c = 0; (c = gopt.getopt()) != -1; ) {
	    switch(c) {
	    case 'i':
		stuff = gopt.optArg;
		break;
	    case 'c':
		charEnc = gopt.optArg;
		break;
	    case 'g':
		lang = gopt.optArg;
		break;
		
	    case 'd':
		indexDir = gopt.optArg;
		break;
	    // Unparsable numbers for -n, -m and -b only warn and fall back to their defaults of 1, 64
	    // and 20.
	    case 'n':
		try{
		    nPipes = Integer.parseInt(gopt.optArg);
		} catch (NumberFormatException nfe) {
		    NovaLog.warn("IndexTest", 0, "Unable to parse number of pipes. Using a single pipe.");
		    nPipes = 1;
		}
		break;
	    case 'm':
		try{
		    nMB = Integer.parseInt(gopt.optArg);
		} catch (NumberFormatException nfe) {
		    NovaLog.warn("IndexTest", 0, "Unable to parse memory limit. Using default of 64MB.");
		    nMB = 64;
		}
		break;
	    case 'e':
		entryType = gopt.optArg;
		// An entry type that EntryFactory maps to -1 stops the run before any indexing.
		if (EntryFactory.getType(entryType) == -1) {
		    NovaLog.warn("IndexTest", 0, "Unknown entry type: " + gopt.optArg);
		    usage();
		    return;
		}
		break;
	    case 'w':
		gopt.optArg = gopt.optArg.toLowerCase();
		// bg gives 2, p gives 4 and none gives 3; any other name prints usage and stops.
		if (gopt.optArg.equals("bg")) {
		    dictType = 2;
		} else if (gopt.optArg.equals("p")) {
		    dictType = 4;
		} else if (gopt.optArg.equals("none")) {
		    dictType = 3;
		} else {
		    NovaLog.warn("IndexTest", 0, "Unknown dictionary type: " + gopt.optArg);
		    usage();
		    return;
		}
		break;
	    case 'b':
		try{
		    nMerge = Integer.parseInt(gopt.optArg);
		} catch (NumberFormatException nfe) {
		    NovaLog.warn("IndexTest", 0, "Unable to parse merge block size. Using default of 20.");
		    nMerge = 20;
		}
		break;
	    case 'k':
		{
		    // A missing lock directory is created along with its parents; an existing path that
		    // isn't a directory ends the run.
		    lockDir = gopt.optArg;
		    File ld = new File(lockDir);
		    if (!ld.exists()) {
			ld.mkdirs();
		    } else if (!ld.isDirectory()) {
			NovaLog.error("IndexTest", 1, 
				      "Specified lock directory: " + lockDir + " is not a directory.");
			return;
		    }
		    break;
		}
	    case 'l':
		lex = gopt.optArg;
		break;
	    case 't':
		makeTax = true;
		break;
	    case 'u':
		updating = true;
		break;
	    case 'x':
		mlFile = true;
		break;
	    }
	}
	List clFiles = new ArrayList();
	// optInd points just past the parsed options, so each remaining argument is treated as a file
	// to index.
	for (int i = gopt.optInd; i < args.length; i++) {
	    clFiles.add(args[i]);
	}
	// The index directory is required; the documents may come from -i, from leftover arguments, or
	// from both.
	if (indexDir == null) {
	    NovaLog.warn("IndexTest", 0, "You must specify an index directory.");
	    usage();
	    return;
	}
	if (stuff == null && clFiles.size() == 0) {
	    NovaLog.warn("IndexTest", 0, "You must specify a directory or list of files to index with either the -i option or on the command line");
	    usage();
	    return;
	}
	IndexingManager im;
	// -x selects the manager for the extended file format that names each file's language and
	// encoding; both constructors take the same arguments in the same order.
	if (mlFile) {
	    im = new MultiLangIndexingManager(nPipes, dictType, entryType, nMB, nMerge, stuff,
					      clFiles, indexDir, lockDir,	      
					      lang, charEnc, lex, updating, makeTax);
	} else {
	    im = new IndexingManager(nPipes, dictType, entryType, nMB, nMerge, stuff,
				     clFiles, indexDir, lockDir,	      
				     lang, charEnc, lex, updating, makeTax);
	}
	// Indexing starts only after every option has passed validation.
	im.indexDocuments();
    }
}
