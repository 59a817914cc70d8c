/*
 * Prints the postings of given terms in every active partition of an index opened from args[0] and
 * args[1]. args[2] picks the output: "Doc" prints each document with its frequency, "Word" also
 * prints word positions, and any other value prints only the headings. Each later argument is a
 * term, optionally preceded by a comma-separated field list and a colon. Field names are resolved
 * to IDs separately for each partition before that partition's entries are looked up.
 */
package jalrador;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.Entry;
import lanvenia.indexer.PartitionManager;
import lanvenia.indexer.PostingsIterator;

public class ListEntry {
	public static void main (String[] args) throws IOException {
		PartitionManager manager = PartitionManager.getManager(args[0], args[1]) ;
		
		String words[] = new String[args.length - 3] ;
		String fields[][] = new String[args.length - 3][] ;
		for (int j = 3 ; j < args.length ; j++) {
			String curr = args[j] ;
			String field = null ;
			
			int colIndex = curr.indexOf(':') ;
			// Only a colon after the first character splits off fields: "title,body:cat" gives
			// word "cat" and fields {title, body}, while ":cat" stays whole as the word.
			if (colIndex > 0) {
				field = curr.substring(0, colIndex) ;
				curr = curr.substring(colIndex + 1) ;
			}
			
			words[j - 3] = curr ;
			if (field != null) {
				StringTokenizer fieldTokens = new StringTokenizer(field, ",") ;
				fields[j - 3] = new String[fieldTokens.countTokens()] ;
				int k = 0 ;
				while (fieldTokens.hasMoreTokens())
					fields[j - 3][k++] = fieldTokens.nextToken() ;
			}
			else
				fields[j - 3] = null ;
		}
		
		Iterator partIterator = manager.getActiveIterator() ;
		int ind = 0 ;
		while (partIterator.hasNext()) {
			DiskPartition partition = (DiskPartition)partIterator.next() ;
			// Field IDs are rebuilt for each partition, and names the partition does not know (ID
			// -1) are dropped, which can leave an empty array rather than null.
			int fieldIDs[][] = new int[words.length][] ;
			for (int j = 0 ; j < words.length ; j++) {
				if (fields[j] != null) {
					ArrayList currFields = new ArrayList() ;
					for (int k = 0 ; k < fields[j].length ; k++) {
						int fieldID = partition.getFieldID(fields[j][k]) ;
						if (fieldID != -1)
							currFields.add(new Integer(fieldID)) ;
					}
						
					fieldIDs[j] = new int[currFields.size()] ;
					Iterator fieldIter = currFields.iterator() ;
					int k = 0 ;
					while (fieldIter.hasNext()) 
						fieldIDs[j][k++] = ((Integer)fieldIter.next()).intValue() ;
				}
				else
					fields[j] = null ;
			}
			System.out.println("Entries for partition: " + 
					partition.getPartitionNumber()) ;
			for (int j = 0 ; j < words.length ; j++) {
				Entry entry = partition.getEntry(words[j]) ;
				PostingsIterator iterator ;
				System.out.println(words[j] + ":") ;
				if (entry != null) {
					if (fieldIDs[j] != null)
						iterator = entry.iterator(null, fieldIDs[j], null) ;
					else
						iterator = entry.iterator(null, null) ;
					if (args[2].equals("Doc")) {
						while (iterator.next()) {	
							System.out.println(iterator.getDoc() + " " + iterator.getDocFreq()) ;
						}
					}
					else if (args[2].equals("Word")) {
						while (iterator.next()) {	
							System.out.println(iterator.getDoc() + " " + iterator.getDocFreq()) ;
							// Element 0 holds the position count, so the positions sit at indexes
							// 1 through wordPosns[0].
							int wordPosns[] = iterator.getWords() ;
							for (int w = 1 ; w <= wordPosns[0] ; w++)
								System.out.println("  " + wordPosns[w]) ;
						}
					}
				}
				else
					System.out.println("No entry") ;
			}
		}
	}
}
