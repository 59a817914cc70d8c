package lanvenia.control;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.indexer.IndexStage;
import lanvenia.indexer.PartitionManager;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.SBPipe;
import lanvenia.pipeline.Stage;
import lanvenia.util.NovaLog;

/** Control class for the simplest possible indexing pipeline.
* This consists of a document analyzer (tokenizer plus format conversion)
* and an IndexStage.
*/
public class IndexingPipeline implements Runnable
{
	String name;
	int nPT;
	PartitionManager partManager;
	Pipe inPipe;
	Stage[] stages;

	/**
	 * Lets subclasses fill in the fields themselves.
	 */
	protected IndexingPipeline() {}

	public IndexingPipeline(String n, String indexDir, int dictType, PartitionManager m, int nMB) 
	{
		init(n, indexDir, dictType, m, nMB, null);
	}
	
	public IndexingPipeline(String indexDir, int dictType, PartitionManager m, int nMB) 
	{
		init("pipeline", indexDir, dictType, m, nMB, null);
	}

	public IndexingPipeline(String indexDir, int dictType, PartitionManager m, int nMB, DocumentAnalyzer da) 
	{
		init("pipeline", indexDir, dictType, m, nMB, da);
	}
	
	public void init(String n, String indexDir, int dictType, PartitionManager m, int nMB, DocumentAnalyzer da)
	{
		name = n;
		partManager = m;

		inPipe = new SBPipe(32, name+"inPipe");
		nPT = 2;
		stages = new Stage[nPT];
		// The index stage is built first because the analyzer takes its successor stage. The index
		// stage gets no input pipe; it is fed by the stage before it.
		stages[1] = new IndexStage(null, dictType, partManager, nMB);
		if (da == null)
			stages[0] = new DocumentAnalyzer(inPipe, stages[1]);
		else {
			// A given analyzer is joined to the input pipe and the index stage in the same way.
			stages[0] = da;
			da.connect(inPipe, stages[1]);
		}
	}
	
    public Pipe getInput() 
	{
        return inPipe;
    } 

	public void run() 
	{
    	try {
    	    // Only stage 0 runs on this thread. The other stages are reached only as successors.
    	    stages[0].run();
    	} catch (Exception e) {
    	    NovaLog.getNovaLog().error("IndexingPipeline", 1, "Exception", e);
		}
	}
}
