/*
 * Reads a file of entries, each either a bare path or "language;encoding;path", and queues every
 * document on the inherited round-robin pipelines with that entry's language and encoding, or the
 * defaults when none is given. Extra locations and a directory given as toIndex use the defaults.
 * Once all input is queued, the pipelines are stopped and joined, new partitions are merged unless
 * updating, and the partition manager is shut down.
 */
package lanvenia.control;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import lanvenia.util.NovaLog;

/** Controller for the indexing process, multi-lingual data.
* Like IndexingManager, but method indexDocuments is different
* because handles different info per entry from file of pointers.
*
*/
public class MultiLangIndexingManager extends IndexingManager{

	public MultiLangIndexingManager(int nPipes,
						int dictType,
						String postType,
						int nMB,
						int nMerge,
						String toIndex,
						String indexDirStr,
						String partFileDir,
						String l,
						String e,
						String lexPath,
						boolean doUpdate,
						boolean makeTax)
	{
		super(nPipes, dictType, postType, nMB, nMerge, toIndex, null, indexDirStr, partFileDir, l, e, lexPath, doUpdate, makeTax);
	}
	
	public MultiLangIndexingManager(int nPipes,
						int dictType,
						String postType,
						int nMB,
						int nMerge,
						String toIndex,
						List extra,
						String indexDirStr,
						String partFileDir,
						String l,
						String e,
						String lexPath,
						boolean doUpdate,
						boolean makeTax)
	{
		super(nPipes, dictType, postType, nMB, nMerge, toIndex, extra, indexDirStr, partFileDir, l, e, lexPath, doUpdate, makeTax);
	}
	
	
	/** Index the stuff referenced in extras (if not null),
	* then the file in toIndex.
	*/
	public void indexDocuments()
	{
		String locString;
		if (!ok)
			return;
		
		if (extraStuff != null)
		{
			Iterator i = extraStuff.iterator();
			while (i.hasNext())
			{
				locString = (String) i.next();
				
				handleLoc(locString, lang, charEnc);
			}
		}
		if (stuffToIndex == null) 
			return;
			
		if (!stuffToIndex.exists()) 
			return;

		if (!stuffToIndex.isDirectory()) {
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(stuffToIndex));
			} catch (FileNotFoundException fnfe) {
				System.err.println("Cannot open file of document locations: " + stuffToIndex);
				reader = null;
			}

			while (reader != null) {					
				try {					
					locString = reader.readLine();
					if (locString == null) break;
					locString = locString.trim();
				} catch (IOException ioe) {
					break;
				}
				if (locString.length() > 0) {
					// locString is language;charEncoding;fileName
					String currLang = lang;
					String currEnc = charEnc;
					// Both separators are needed, and the first must not be at position 0;
					// otherwise the whole trimmed line is the path with default language and
					// encoding. Example: "fr;UTF8;/docs/a.txt" gives pos1 2, pos2 7, language
					// "fr", encoding "UTF8", path "/docs/a.txt".
					int pos1 = locString.indexOf(';');
					if (pos1 > 0)
					{
						int pos2 = locString.indexOf(';', pos1+1);
						if (pos2 > 0) {
							currLang = locString.substring(0, pos1);
							currEnc = locString.substring(pos1+1, pos2);
							locString = locString.substring(pos2+1);
						}
					}
						
						// This line's language and encoding apply to every file under a directory,
						// which handleLoc would not do because it always uses the defaults.
						File locFile = new File(locString);
						if (locFile.isDirectory())
							indexDirectory(locFile, currLang, currEnc);
						else if (filter.accept(locFile)) {
						indexFile(locString, currLang, currEnc);
						}
						else
							log.debug(logTag, 10, "Ignoring file: " + locString);
				}
			}
			
			try {
				if (reader != null)
					reader.close();
			} catch (IOException ioe) {
			}
		} else indexDirectory(stuffToIndex, lang, charEnc);
		
		// Pipelines are joined first, so every queued document reaches the partition manager
		// before mergeNew runs.
		shutdown();
		if (!updating)
			partManager.mergeNew();
			
		
		try {
			partManager.shutdown();
		} catch (IOException ioe)
		{
			log.error(logTag, 1, "Error shutting down partition manager.");
		}
		
	}

	/**
	 * Hides the parent's tag only for code in this class; inherited methods still log under "IM".
	 */
	protected static String logTag = "MLIM";
}
