package lanvenia.control;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import lanvenia.document.DocumentDescription;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.Lexicon;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.util.NovaLog;

/** Controller for the indexing process.
*
* <p>The indexer takes a list of extra locations and/or a file of document
* locations (or a directory) to index, and hands the documents round-robin
* to a set of indexing pipelines running in their own threads.</p>
*
*/
public class IndexingManager{

	/** Number of pipelines
	*/
	protected int nPipes;
	
	/** Index of the pipeline that receives the next document
	*/
	protected int next;
	protected IndexingPipeline[] pipelines;
	protected Thread[] pipelineThreads;
	protected Pipe[] inputPipes;
	protected PartitionManager partManager;

	/** Place to look for file locations to index.
	* If this is a file, every non-blank line is taken as a
	* file or directory location to be indexed by our pipelines.
	* If it is a directory, its contents are indexed.
	*/
	protected File stuffToIndex;
	
	protected File indexDir;
	
	/** Filter to remove junk files (css files, images, etc)
	*/
	protected IndexFileFilter filter;

	/** Was construction successful?
	*/
	protected boolean ok;
	
	/** Are we updating?
	*/
	protected boolean updating;

	/** list of extra file locations to index
	*/
	protected List extraStuff;
	
	/* Default language
	*/
	protected String lang;
	
	/* Default charEnc
	*/
	protected String charEnc;

	/** A null encoding defaults to "8859_1" and a null language to "en".
	*/
	public IndexingManager(int nPipes,
						int dictType,
						String postType,
						int nMB,
						int nMerge,
						String toIndex,
						String indexDirStr,
						String l,
						String e,
						String lexPath,
						boolean doUpdate,
						boolean makeTax)
	{
		// Builds with no extra locations and a null partition file directory.
		this(nPipes, dictType, postType, nMB, nMerge, toIndex, null, indexDirStr, null, l, e, lexPath, doUpdate, makeTax);
	}
	
	public IndexingManager(int nPipes,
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
		this(nPipes, dictType, postType, nMB, nMerge, toIndex, null, indexDirStr, partFileDir, l, e, lexPath, doUpdate, makeTax);
	}
	
	public IndexingManager(int nPipes,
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
		ok = true;
		
		updating = doUpdate;
		
		charEnc = e;
		lang = l;
			
		if (charEnc == null)
			charEnc = "8859_1";
		if (lang == null)
			lang = "en";
	
		next = 0;
		
		// These extensions name the junk files that the filter turns away.
		filter = new IndexFileFilter();
		filter.addExtension("gif");
		filter.addExtension("jpg");
		filter.addExtension("png");
		filter.addExtension("css");
		filter.addExtension("class");
		
		// A null toIndex is allowed, and then only the extras are indexed. A missing path sets ok
		// to false and returns before any pipeline is built, so callers must check ok.
		if (toIndex != null) {
			stuffToIndex = new File(toIndex);
			if (!stuffToIndex.exists()) {
				System.err.println("Couldn't find file or directory: " + toIndex);
				ok = false;
				return;
			}
		}
		
		extraStuff = extra;
		
		try {
		partManager = PartitionManager.getManager(indexDirStr, postType, doUpdate, partFileDir);
		} catch (IOException ioe)
		{
			log.error(logTag, 1, "Error getting partition manager");
			ok = false;
			return;
		}
		// Update mode turns on activateNew and async merging together. Otherwise both stay off,
		// and the merge runs once in indexDocuments.
		partManager.setMergeBlockSize(nMerge);
		partManager.setUpdating(updating);
		partManager.setActivateNew(updating);
		partManager.setMergeAsync(updating);
			
		this.nPipes = nPipes;
		pipelines = new IndexingPipeline[nPipes];
		pipelineThreads = new Thread[nPipes];
		inputPipes = new Pipe[nPipes];
			
		Lexicon lexicon = null;
		
		if (makeTax) 
		{
			// Without a lexicon path, makeTax is cleared so the loop below builds plain
			// IndexingPipelines.
			if (lexPath == null) {
				NovaLog.getNovaLog().error("MIP", 1, "No lexicon defined, building simple pipeline");
				makeTax = false;
			}
			else {
				// One lexicon is loaded once and shared by every pipeline.
				lexicon = new Lexicon(350000, 1000);
				lexicon.loadLexIndex(lexPath);
				lexicon.loadLex(lexPath);
				lexicon.setTestCategories(null);
				NovaLog.getNovaLog().log("MIP", 5, "Finished loading lexicons");
			}
		}
		
		for (int i=0; i<nPipes; i++) 
		{			
				if (makeTax) 
					pipelines[i] = 
						new MorphIndexingPipeline(
							"Pipe"+i, 
							indexDirStr,
							lexicon, 
							dictType, 
							partManager, 
							nMB);
				else
					pipelines[i] = 
						new IndexingPipeline(
							"Pipe"+i, 
							indexDirStr,
							dictType, 
							partManager, 
							nMB);
				pipelineThreads[i] = 
					new Thread(
						pipelines[i], 
						"Pipe"+i+" Thread");
				// Each thread starts at once and reads from the pipe stored here.
				inputPipes[i] = pipelines[i].getInput();
				pipelineThreads[i].start();
		}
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
		if (stuffToIndex != null) {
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

				// A read error ends the list just like end of file. Lines that are blank after
				// trimming are skipped.
				while (reader != null) {					
					try {					
						locString = reader.readLine();
						if (locString == null) break;
						locString = locString.trim();
					} catch (IOException ioe) {
						break;
					}
					if (locString.length() > 0) {
						handleLoc(locString, lang, charEnc);
					}
				}
				
				try {
					if (reader != null)
						reader.close();
				} catch (IOException ioe) {
				}
			} else indexDirectory(stuffToIndex, lang, charEnc);
		}
		// All pipelines must be drained and joined before mergeNew, so every document has reached
		// the partition manager first. Only a non-updating run merges here; updating runs set
		// async merging in the constructor instead.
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


	
	/** Handle a document or directory.
	* Can be used repeatedly if you choose not to use extras or stuffToIndex.
	* The default language and encoding are used.
	*/
	protected void handleLoc(String locString, String l, String en)
	{
		File locFile = new File(locString);
		if (locFile.isDirectory())
			indexDirectory(locFile, lang, charEnc);
		else if (filter.accept(locFile)) {
		    indexFile(locString, lang, charEnc);
		}
		else
			log.debug(logTag, 10, "Ignoring file: " + locString);
		
	}

	/** Index a given file
	*/
	protected void indexFile(String locString, String lang, String charEnc)
	{
		log.debug(logTag, 10, "Indexing: " + locString);
		DocumentEvent e =
					new DocumentEvent(
						1, 
						1, 
						0, 
						0,												
						new DocumentDescription(locString, lang, charEnc));
		// Documents go round-robin: with nPipes 3, successive files go to pipes 0, 1, 2, 0, and so
		// on. next always stays in 0..nPipes-1, so nPipes must be at least 1.
		inputPipes[next].add(e);
		next = (next + 1) % nPipes;
	}
	
	/** Indexes the contents of a directory. 
	* this is called recursively to index sub-directories.
	*/
	protected void indexDirectory(File dir, String lang, String charEnc)
	{
		
		log.debug(logTag, 10, "Directory: " + dir);
		
		// list() returns null when dir cannot be read or is not a directory; then nothing is
		// indexed.
		String[] contents = dir.list();
		if (contents != null) {
			File thisElement;
			String thisPath = dir.getPath();
			for (int i=0; i < contents.length; i++) {
				thisElement = new File(thisPath + File.separator + contents[i]);
				if (thisElement.isDirectory())
					indexDirectory(thisElement, lang, charEnc);
				else if (filter.accept(thisElement)) {
					indexFile(thisElement.getPath(), lang, charEnc);
				}
				else
					log.debug(logTag, 10, "Ignoring: " + thisElement.getPath());
			}
		}
	}
	

	/** Tell all pipelines to flush and shut down.
	* Necessary to ensure completion.
	*/
	protected void shutdown()
	{
		for (int i=0; i<nPipes; i++) 
		{
			// Each pipe is flushed and then sent the closing event, and only then are the threads
			// joined. Joining before every pipe had its closing event would wait forever.
			inputPipes[i].flush();
			inputPipes[i].add(new DocumentEvent(
									1,
									4,
									0,
									0));
		}

		for (int i = 0; i<nPipes; i++) 
		{
			try {
				// An interrupted join is ignored and the loop moves on, so that thread may still
				// be running when shutdown returns.
				pipelineThreads[i].join();
			}
			catch (InterruptedException ie) {
			}
		}
	}
	
    /**
     * This initializer runs before any constructor body, so log is usable inside the constructor.
     */
    protected NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "IM";
	
}
