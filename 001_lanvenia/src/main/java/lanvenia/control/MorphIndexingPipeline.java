package lanvenia.control;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.indexer.IndexStage;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.MorphStage;
import lanvenia.pipeline.SBPipe;
import lanvenia.pipeline.Stage;

/** Control class for a morph + indexing pipeline.
* This consists of a document analyzer (tokenizer plus format conversion)
* a MorphStage and and an IndexStage.
*/
public class MorphIndexingPipeline extends IndexingPipeline
{
	Lexicon lexicon;
	
	/** Builds nothing; the lexicon path is not used.
	*/
	public MorphIndexingPipeline(
		String indexDir, 
		String lex, 
		int dictType, 
		PartitionManager m, 
		int nMB) {
		
	}

	/** Builds nothing; the lexicon path is not used.
	*/
	public MorphIndexingPipeline(
		String n, 
		String indexDir, 
		String lex, 
		int dictType, 
		PartitionManager m, 
		int nMB) {
		
	}
	
	public MorphIndexingPipeline(
		String indexDir, 
		Lexicon lex, 
		int dictType, 
		PartitionManager m, 
		int nMB) {
			
			// Uses the default pipeline name.
			this("pipeline", indexDir, lex, dictType, m, nMB);
	}
	
	public MorphIndexingPipeline(
		String n, 
		String indexDir, 
		Lexicon lex, 
		int dictType, 
		PartitionManager m, 
		int nMB) 
	{
		// Fields are set here directly; the implicit super() is the no-arg constructor, so init
		// does not run.
		this.name = n;
		partManager = m;

		inPipe = new SBPipe(32, name+"inPipe");
		this.lexicon = lex;
		
		// With a lexicon there are three stages. Without one, MorphStage is left out and
		// IndexStage gets a null lexicon.
		if (lex != null) {
		nPT = 3;
		stages = new Stage[nPT];
		stages[2] = new IndexStage(null, lexicon, dictType, partManager, nMB);
		stages[1] = new MorphStage(stages[2], lexicon);
		stages[0] = new DocumentAnalyzer(inPipe, stages[1]);
		} 
		else {

			nPT = 2;
			stages = new Stage[nPT];
			stages[1] = new IndexStage(null, lexicon, dictType, partManager, nMB);
			stages[0] = new DocumentAnalyzer(inPipe, stages[1]);
		}
	}
}
