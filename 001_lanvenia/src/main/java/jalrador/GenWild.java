/*
 * Rewrites one partition's dictionary into another dictionary type. It opens the old dictionary
 * with the old type and copies every ConceptInfo into a dumpable dictionary of the new type. That
 * dictionary is written to a file beside the old one with ".new" added. It then stores the new
 * type in the postings file header and puts the new dictionary file in place of the old one.
 */
package jalrador;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;
import lanvenia.indexer.PartitionManager;
import lanvenia.util.NovaLog;

/**
 * Tool to change the dictionary type in a dictionary file.
 * Uses trickery to rebuild the dictionary by making use of the
 * DumpableDictionaries.
 */
public class GenWild {
    public static void main(String [] args) throws IOException, NumberFormatException {
	if (args.length < 5) {
	    System.out.println("Usage: java GenWild <old dict type> <new dict type> <index dir> <entry type> <partition number>");
	    return;
	}
	NovaLog.getNovaLog();
	NovaLog.setStream(System.out);
	NovaLog.setLevel(2);
	String oldType = args[0].toLowerCase();
	String newType = args[1].toLowerCase();
	int part = Integer.parseInt(args[4]);

	File inDict = PartitionManager.makeDictionaryFile(args[2], part);
	File post = PartitionManager.makePostingsFile(args[2], part);
	String outPath = inDict.getCanonicalPath();

	// The output path is the input's canonical path with ".new" appended; a dictionary at /x/d is
	// written to /x/d.new.
	File outDict = new File(outPath + ".new");
	if (inDict.equals(outDict)) {
	    System.err.println("Input and output files must be different.");
	    return;
	}
	// Type names match case-insensitively; bg and p choose their types, and any other text falls
	// back to NO_WILD, for both the old and new type.
	int oldDictType;
	if (oldType.equals("bg")) {
	    oldDictType = DiskDictionary.BIGRAM;
	} else if (oldType.equals("p")) {
	    oldDictType = DiskDictionary.PARTIAL;
	} else {
		oldDictType = DiskDictionary.NO_WILD;
	}
	int newDictType;
	if (newType.equals("bg")) {
	    newDictType = DiskDictionary.BIGRAM;
	} else if (newType.equals("p")) {
	    newDictType = DiskDictionary.PARTIAL;
	} else {
		newDictType = DiskDictionary.NO_WILD;
	}
	DiskDictionary oldDict = DiskDictionary.getDiskDictionary(oldDictType, null, inDict);	
	System.out.println("Rewriting: " + inDict + " to " + outDict);
	// Two to the power of one less than the old dictionary's doc-frequency bits; for example, 20
	// bits gives 1 << 19 = 524288, which is handed to the new dictionary.
	int nDocs = (1 << (oldDict.getDocFreqBits() - 1));
	DiskDictionary newDict = DiskDictionary.getDumpableDictionary(newDictType, outDict, nDocs);
	Iterator i = oldDict.iterator();
	int c = 0;
	while (i.hasNext()) {
	    // c is bumped before each add, so progress prints after every 50000th term.
	    c++;
	    ConceptInfo ci = (ConceptInfo)((Map.Entry)i.next()).getValue();
	    newDict.addTerm(ci);
	    if (c % 50000 == 0) {
		System.out.println("Added " + c + " entries.");
	    }
	}
	System.out.println("Dumping: " + outDict);
	// Both dictionaries are closed before the postings header is changed and the files are
	// swapped.
	newDict.close();
	oldDict.close();
	// the postings file header records the dictionary type right after a UTF string
	RandomAccessFile postFile = new RandomAccessFile(post, "rw");
	postFile.readUTF();
	// RandomAccessFile overwrites the four bytes right after the UTF string in place and leaves
	// the rest of the postings file unchanged.
	postFile.writeInt(newDictType);
	postFile.close();
	// Deleting first frees the original name so the .new file can be renamed to the dictionary
	// path.
	inDict.delete();
	outDict.renameTo(inDict);	
    }
}
