/*
 * Builds a taxonomy file either for one index partition or for every partition dictionary found in
 * a directory. main parses options, loads the lexicon and morphology, and creates one in-memory
 * dictionary and taxonomy that every partition reuses. convertPartition copies a disk dictionary
 * into memory, classifies each of its terms, then writes a renumbered dictionary back over the
 * original file and a matching taxonomy file. convertDirectory resets the shared memory dictionary
 * after each partition.
 */
package jalrador;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;
import lanvenia.indexer.MemoryDictionary;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.Morph_en;
import lanvenia.lexmorph.WordToken;
import lanvenia.lextax.MemoryTaxonomy;
import lanvenia.util.Getopt;
import lanvenia.util.NovaLog;

public class TaxBuild {
    public static void usage() {
	System.out.println("Usage: java TaxBuild\n"+
			   " -t <dict type>         Dictionary type (BG, P, NW).  Default: P\n"+
			   " -p <partition number>  Partition to build taxonomy for\n"+
			   " -i <dir>               Index directory to make taxonomies in\n"+
			   " -l < file>              Lexicon file");
    }

    public static void main(String[] argv) {
	if (argv.length == 0) {
	    usage();
	    return;
	}
	log = NovaLog.getNovaLog();
	NovaLog.setStream(System.out);
	NovaLog.setStream(NovaLog.ERROR, System.err);
	NovaLog.setLevel(1);

	String optstr = "t:p:i:l:";
	Getopt gopt = new Getopt(argv, optstr);
	int c;
	// dictionary types: 2 = bigram, 3 = name, 4 = phrase
	int dictType = DiskDictionary.PARTIAL;
	int partNum = -1;
	String indexDir = null;
	String lexFile = null;
	while ((c = gopt.getopt()) != -1) {
	    switch (c) {
	    case 't':
		// Lowercasing makes -t case-insensitive, so "BG" and "bg" both select the bigram
		// dictionary.
		gopt.optArg = gopt.optArg.toLowerCase();
		if (gopt.optArg.equals("bg")) dictType = DiskDictionary.BIGRAM;
		else if (gopt.optArg.equals("p")) dictType = DiskDictionary.PARTIAL;
		else if (gopt.optArg.equals("nw")) dictType = DiskDictionary.NO_WILD;
		else {
		    NovaLog.warn(logTag, 0, "Unknown dictionary type: "+gopt.optArg);
		    usage();
		    return;
		}
		break;
	    case 'p':
		try {
		    partNum = Integer.parseInt(gopt.optArg);
		}
		catch (NumberFormatException nfe) {
		    NovaLog.error(logTag, 0, "Illegal partition number: "+gopt.optArg);
		    usage();
		    return;
		}
		break;
	    case 'i':
		indexDir = gopt.optArg;
		break;
	    case 'l':
		lexFile = gopt.optArg;
		break;
	    }
	}
	// The -p option is optional, but the index directory and the lexicon file are both required.
	if (indexDir == null) {
	    NovaLog.error(logTag, 0, "Index directory must be specified");
	    usage();
	    return;
	}
	if (lexFile == null) {
	    NovaLog.error(logTag, 0, "Lexicon must be specified");
	    usage();
	    return;
	}
	File dir = new File(indexDir);
	if ((!dir.exists()) || (!dir.isDirectory())) {
	    NovaLog.error(logTag, 0, "Bad index directory: "+dir);
	    usage();
	    return;
	}

	Lexicon lex = new Lexicon(350000, 1000);
	// The lexicon index and the lexicon entries are both read from the same file, index first.
	lex.loadLexIndex(lexFile);
	lex.loadLex(lexFile);
	lex.setTestCategories(null);
	Morph_en morph = new Morph_en();
	morph.initialize(lex);
	MemoryDictionary memDict = MemoryDictionary.getMemoryDictionary(dictType);
	MemoryTaxonomy memTax = new MemoryTaxonomy(lex, memDict, null);
	// Only a positive partition number converts a single partition, so -p 0 or no -p at all
	// converts the whole directory.
	if (partNum > 0) convertPartition(indexDir, partNum, dictType, lex, morph, memDict, memTax);
	else convertDirectory(dir, dictType, lex, morph, memDict, memTax);
    }

    protected static void convertDirectory(File dir, int dictType, Lexicon lex, Morph_en morph, 
					   MemoryDictionary memDict, MemoryTaxonomy memTax) {
	String dirName = dir.getAbsolutePath();
	//only look for dictionaries
	File[] files = dir.listFiles();
	for (int i=0;i<files.length;i++) {
	    String name = files[i].getName();
	    // Matches names such as "p12.dict": the text between the leading 'p' and the first '.'
	    // becomes partition 12. A name like "pfoo.dict" fails to parse and is skipped silently.
	    if (name.endsWith(".dict") && name.charAt(0) == 'p') {
		int ind = name.indexOf('.');
		if (ind > 0) {
		    String num = name.substring(1, ind);
		    try {
			int partNum = Integer.parseInt(num);
			convertPartition(dirName, partNum, dictType, lex, morph, memDict, memTax);
			// Clearing the memory dictionary stops one partition's terms from leaking into the
			// next partition's dump.
			memDict.reset();
		    }
		    catch (NumberFormatException nfe) {
		    }
		}
	    }
	}
    }

    protected static void convertPartition(String dirName, int partNum, int dictType, Lexicon lex,
					   Morph_en morph, MemoryDictionary memDict, MemoryTaxonomy memTax) {
	//get file and check to see if exists
	File dictFile = PartitionManager.makeDictionaryFile(dirName, partNum);
	File taxFile = PartitionManager.makeTaxonomyFile(dirName, partNum);		
	// Because partitions with an existing taxonomy are skipped, a rerun over a directory only
	// converts the ones not yet done.
	if (taxFile.exists()) {
	    NovaLog.log(logTag, 0, "Partition "+partNum+" has existing taxonomy.");
	    return;
	}

	//get dictionary
	DiskDictionary dict;
	try {
	    dict = DiskDictionary.getDiskDictionary(dictType, null, dictFile);
	}
	catch (IOException ioe) {
	    NovaLog.error(logTag, 0, "Error opening dictionary: "+dictFile);
	    return;
	}

	int nEntries = dict.size();
	NovaLog.log(logTag, 0, "Converting partition: "+partNum+" with "+nEntries+" terms");
	int nDone = 0;
	NovaLog.log(logTag, 0, "Building in-memory dictionary");
	ConceptInfo ci = null;

	Iterator it = dict.iterator();
	while (it.hasNext()) {
	    ++nDone;
	    // Progress is logged every 10000 terms. For example, 10000 of 40000 prints "25.0". At that
	    // point ci still holds the previous entry, because it is updated after the log.
	    if ((nDone % 10000) == 0) {
		float pc = ((float)nDone / (float)nEntries) * 100.0f;
		NovaLog.log(logTag, 0, "Processed: "+perc.format(pc)+"% of the terms.  Last was "+ci.getName());
	    }
	    Map.Entry ent = (Map.Entry)it.next();
	    ci = (ConceptInfo)ent.getValue();
	    memDict.add(ci);
	}

	NovaLog.log(logTag, 0, "Built in-memory dictionary copy");
	NovaLog.log(logTag, 0, "Classifying terms");
	nDone = 0;
	// A second pass over the same disk dictionary classifies terms once the in-memory copy holds
	// every entry.
	it = dict.iterator();
	while (it.hasNext()) {
	    Map.Entry ent = (Map.Entry)it.next();
	    ++nDone;
	    if ((nDone % 10000) == 0) {
		float pc = ((float)nDone / (float)nEntries) * 100.0f;
		NovaLog.log(logTag, 0, "Processed: "+perc.format(pc)+"% of the terms.  Last was "+ci.getName());
	    }
	    ci = (ConceptInfo)ent.getValue();
	    //skip terms that already have a docid but no postings offset
	    if (ci.getDocID() != 0 && ci.getPostingsOffset() == 0) continue;
	    WordToken tok = new WordToken((String)ent.getKey());
	    //if we're not in the lexicon, try doing some morphology on us
	    Lexicon.Word word = lex.getWord(tok);
	    // Morphology is only tried for tokens missing from the lexicon that are not ignorable and
	    // are under 50 characters long.
	    if (word == null && !tok.isIgnoreable() && tok.getToken().length() < 50) {
		morph.morph(tok);
	    }
	    memTax.classify(tok);
	}
	// The final count is logged unless the total is an exact multiple of 10000.
	if ((nDone % 10000) != 0) {
	    NovaLog.log(logTag, 0, " Processed: "+nDone+" terms");
	}
	try {
	    dict.close();
	}
	catch (IOException ioe) {
	    NovaLog.error(logTag, 0, "Error closing dictionary: "+dictFile);
	}

	NovaLog.log(logTag, 0, "Dumping new dictionary and taxonomy");
	// The result array holds the renumbered entries, an int id map and the maximum offset boxed as
	// a Long, in that order.
	Object[] ret = memDict.getRenumberedEntries();
	ConceptInfo[] entries = (ConceptInfo[])ret[0];
	int[] idMap = (int[])ret[1];
	long maxOff = ((Long)ret[2]).longValue();
	// The document count is two to the power of one less than the dictionary's doc frequency bits.
	// For example, 20 bits gives 1 << 19 = 524288.
	int nDocs = 1 << (dict.getDocFreqBits() - 1);
	try {
	    // The renumbered dictionary overwrites the file it was read from. The taxonomy is written
	    // with the same id map, so its ids follow the new numbering. A failure here is only
	    // logged.
	    memDict.dump(dictFile, entries, nDocs, maxOff);
	    memTax.dump(partNum, idMap, taxFile);
	}
	catch (IOException ioe) {
	    NovaLog.error(logTag, 0, "Error dumping:  this is bad!", ioe);
	}
	NovaLog.log(logTag, 0, "Dump complete");
    }

    protected static String logTag = "TB";
    protected static NovaLog log;
    /**
     * One decimal place is shown, so 12.345 prints as "12.3".
     */
    protected static DecimalFormat perc = new DecimalFormat("#0.0");
}
