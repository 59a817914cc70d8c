/*
 * Merges the partitions numbered begin through end, inclusive, of the index opened from the given
 * directory and type, then logs the merge time in seconds and shuts the manager down.
 */
package jalrador;

import java.io.IOException;
import java.util.ArrayList;

import lanvenia.indexer.PartitionManager;
import lanvenia.util.NovaLog;

public class Merge {
	public static void main (String[] args) throws NumberFormatException, IOException {
		if (args.length < 4) {
			System.out.println("Usage: java Merge <dir> <type> <begin> <end>") ;
			return ;
		}
		
		NovaLog.getNovaLog() ;
		NovaLog.setStream(System.out) ;
		NovaLog.setLevel(3) ;
		
		PartitionManager manager = PartitionManager.getManager(args[0], args[1]) ;
		int begin = Integer.parseInt(args[2]), end = Integer.parseInt(args[3]) ;
		manager.setMergeBlockSize(60) ;
		
		
		ArrayList parts = new ArrayList() ;
		// When begin exceeds end, the list handed to getMerger is empty.
		for (int i = begin ; i <= end ; i++) {
			parts.add(new Integer(i)) ;
		}
		
		long start = System.currentTimeMillis() ;
		PartitionManager.Merger m = manager.getMerger(parts) ;
			
		m.merge() ;
	
		NovaLog.log("Merge", 1, "Merge took: " + 
				(System.currentTimeMillis() - start) / (float)1000) ;
		manager.shutdown() ;
	}
}
