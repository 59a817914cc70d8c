/*
 * Checks a dictionary file in one of two modes, chosen by whether -i is given. With an input file,
 * it cuts the UTF-8 text into fixed-size words, looks each one up and reports words the dictionary
 * lacks. It then reports dictionary terms that have no case variant among the input words. Without
 * an input file, it checks that each term is found again by name and by ID. It then walks the
 * terms in iteration order, looking for adjacent duplicates, wrong case-insensitive results, and a
 * built probe string that the dictionary finds.
 */
package jalrador;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;
import lanvenia.util.CharUtils;
import lanvenia.util.Getopt;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/**
 * Test acccess to every word in an input file
 */
public class FullDictTest {
    public static void usage() {
	System.out.println("Usage: java FullDictTest" +
			   "\n -d <dictionary file>   Dictionary to list" +
			   "\n -i <input file>        The input file used to create the dictionary" +
			   "\n -s <word size>         The word size used to create the dictionary" +
			   "\n -t <dict type>         Dictionary type (BG, P, NW).  Default: P");
    }
    public static void main(String[] args) throws IOException {
	if (args.length == 0) {
	    usage();
	    return;
	}
	NovaLog.getNovaLog();
	NovaLog.setStream(System.out);
	NovaLog.setStream(2, System.err);
	NovaLog.setLevel(1);

	// Letters followed by a colon take an argument; o is accepted, but no case below handles it,
	// so its argument is ignored.
	String flags = "d:t:o:i:s:";
	Getopt gopt = new Getopt(args, flags);

	String dictFile = null;
	String inputFile = null;
	int wordSize = 2;
	// P
	int dictType = DiskDictionary.PARTIAL;

	for (int c = 0; (c = gopt.getopt()) != -1; ) {
	    switch(c) {
	    case 'i':
		inputFile = gopt.optArg;
		break;
	    case 's':
		try{
		    wordSize = Integer.parseInt(gopt.optArg);
		} catch (NumberFormatException nfe) {
		    NovaLog.warn("FDT", 0, "Invalid word size: " + gopt.optArg + 
				 ", using default of 2");
		    wordSize = 2;
		}
		break;
	    case 'd':
		dictFile = gopt.optArg;
		break;
	    case 't':
		// Type names match case-insensitively; anything other than bg, p or nw prints usage and
		// ends the run.
		gopt.optArg = gopt.optArg.toLowerCase();
		if (gopt.optArg.equals("bg")) {
		    dictType = DiskDictionary.BIGRAM;
		} else if (gopt.optArg.equals("p")) {
		    dictType = DiskDictionary.PARTIAL;
		} else if (gopt.optArg.equals("nw")) {
		    dictType = DiskDictionary.NO_WILD;
		} else {
		    NovaLog.warn("FDT", 0, "Unknown dictionary type: " + gopt.optArg);
		    usage();
		    return;
		}
		break;
	    }
	}
	if (dictFile == null) {
	    usage();
	    return;
	}
	File f = new File(dictFile);
	DiskDictionary d = DiskDictionary.getDiskDictionary(dictType, null, f);
	if (inputFile != null) {
	    InputStreamReader r = new InputStreamReader(new FileInputStream(inputFile), "utf-8");
	    // Holds 1024 words of wordSize chars per read, so the buffer is always a whole number of
	    // words long.
	    char [] buff = new char[1024 * wordSize];
	    // Used only as a set of every word read, each mapped to the same placeholder, so the
	    // dictionary pass below can test membership.
	    Map wmap = new HashMap(2097152);
	    int words = 0;
	    while (true) {
		int read = r.read(buff, 0, buff.length);
		if (read == -1) {
		    break;
		}
		// A short read that isn't a multiple of wordSize drops its trailing chars; for example,
		// 1001 chars with size 2 gives 500 words and the last char is not looked up.
		int nWords = read / wordSize;
		Integer ph = new Integer(0);
		for (int i = 0, p = 0; i < nWords; i++, p+= wordSize) {
		    String w = new String(buff, p, wordSize);
		    wmap.put(w, ph);
		    ConceptInfo ci = d.getInfo(w);
		    if (ci == null) {
			System.out.println(Util.toHexDigits(w) + " in input file, not in dict");
		    } else {
			words++;
			if (words % 100000 == 0) {
			    NovaLog.log("FDT", 0, "Looked up: " + words);
			}
		    }
		}
	    }
	    NovaLog.log("FDT", 0, "Looked up: " + words);
	    r.close();
	    Iterator i = d.iterator();
	    while (i.hasNext()) {
		Map.Entry ent = (Map.Entry)i.next();
		ConceptInfo ci = (ConceptInfo)ent.getValue();
		//might be the case that the actual form is not found, but another case-variant is
		if (wmap.get(ci.getName()) == null) {
		    ConceptInfo [] cis = 
			d.getCaseInsensitive(ci.getName(), -1);
		    // A null result is reported as a failure and skips the variant check for that term.
		    if (cis == null) {
			System.out.println("getCI failed for: " + ci.toString(true));
			continue;
		    }
		    // A term is reported only when neither its own form nor any returned case variant
		    // occurs in the input.
		    boolean report = true;
		    for (int j = 0; j < cis.length; j++) {
			if (wmap.get(cis[j].getName()) != null) {
			    report = false;
			    break;
			}
		    }
		    if (report) {
			System.out.println(ci.toString(true) + 
					   " is in dict, but no case variant in file!");
		    }
		}
	    }
	    return;
	}
	// Each term gets a round trip: looking it up by name and then by ID must both give a
	// ConceptInfo equal to the iterated one.
	Iterator i = d.iterator();
	// One slot per term, filled in iteration order, so the pair scan below compares neighbours in
	// that order.
	String [] words = new String[d.size()];
	int c = 0;
	while (i.hasNext()) {
	    Map.Entry ent = (Map.Entry)i.next();
	    ConceptInfo ci = (ConceptInfo)ent.getValue();
	    words[c] = ci.getName();
	    ConceptInfo ci2 = d.getInfo(ci.getName());
	    if (ci2 == null) {
		System.out.println("null pointer for: " + ci + " (" + Util.toHexDigits(ci.getName()) + ")");
		// The slot is kept so this name is still checked below, and "Looked up" counts it too.
		c++;
		continue;
	    }
	    if (!ci.equals(ci2)) {
		System.out.println("mismatch by name: " + ci + " (" + 
				   Util.toHexDigits(ci.getName()) + ") " + ci2 + " ("
				   + Util.toHexDigits(ci2.getName()) + ")");
	    }
	    ci2 = d.getInfo(ci.getID());
	    if (!ci.equals(ci2)) {
		System.out.println("mismatch by ID:   " + ci + " " + ci2);
	    }
	    c++;
	}
	System.out.println("Looked up: " + c);
	StringBuffer b = new StringBuffer();
	// Stops one short of the end so each word has a successor w2; printed positions are 1-based.
	for (c = 0; c < words.length - 1; c++) {
	    String w1 = words[c];
	    String lw = CharUtils.toLowerCase(w1);
	    String w2 = words[c + 1];
	    if (w1.equals(w2)) {
		System.out.println("Duplicate entry: " + w1 + " (" + Util.toHexDigits(w1) + 
				   ") " + (c + 1) + " " + (c + 2));
	    }
	    // Every case-insensitive hit must lowercase to the same string as w1.
	    ConceptInfo [] cis = d.getCaseInsensitive(w1, -1);
	    if (cis != null) {
		for (int j = 0; j < cis.length; j++) {
		    if (!lw.equals(CharUtils.toLowerCase(cis[j].getName()))) {
			System.out.println("Incorrect CI lookup: " + Util.toHexDigits(w1) + " " +
					   j + " " + cis[j] + " (" + Util.toHexDigits(cis[j].getName()) + ") ");
		    }
		}
	    } else {
		System.out.println("Couldn't do CI lookup for: " + Util.toHexDigits(w1));
	    }
	    if (w1 != null && w2 != null) {
		b.setLength(0);
		int len1 = w1.length();
		int len2 = w2.length();
		String none = null;
		// When w2 is more than two chars longer, w1 plus w2's next char forms a probe; for
		// example, w1 "ab" and w2 "abcde" give "abc", which is reported if the dictionary finds
		// it.
		if (len2 > len1 + 2) {
		    b.append(w1);
		    b.append(w2.charAt(len1));
		    none = b.toString();
		}
		if (none != null) {
		    ConceptInfo nonci = d.getInfo(none);
		    if (nonci != null) {
			System.out.println("Found non-existant: " + w1 + " " + w2 + " " + nonci);
		    }
		}
	    }
	}
    }
}
