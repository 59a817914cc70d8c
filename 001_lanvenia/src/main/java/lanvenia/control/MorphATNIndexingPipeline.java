package lanvenia.control;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.indexer.IndexStage;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.ATNPhraseExtractor;
import lanvenia.lexmorph.ATNStage;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.MorphStage;
import lanvenia.pipeline.SBPipe;
import lanvenia.pipeline.Stage;

/** Control class for a morph + ATN indexing pipeline.
* This consists of a document analyzer (tokenizer plus format conversion)
* a MorphStage 
* an ATNStage
* and an IndexStage
*/
public class MorphATNIndexingPipeline extends IndexingPipeline
{
	Lexicon lex;
	ATNPhraseExtractor atn;

	public MorphATNIndexingPipeline(String n, 
									String indexDir, 
									PartitionManager m, 
									int nMB,
									boolean binaryLex,
									String dictPath,
									String[] dicts,
									int dictType
									) 
	{
		// The base init is never called; the implicit super() is the protected no-arg constructor.
		init(n, indexDir, m, nMB, binaryLex, dictPath, dicts, dictType);
	}
	
	public MorphATNIndexingPipeline(String indexDir, 
									PartitionManager m, 
									int nMB,
									boolean binaryLex,
									String dictPath,
									String[] dicts,
									int dictType
									) 
	{
		init("ATNpipeline", indexDir, m, nMB, binaryLex, dictPath, dicts, dictType);
	}
	
	public void init(String n, 
					 String indexDir, 
					 PartitionManager m, 
					 int nMB,
					 boolean binaryLex,
					 String dictPath,
					 String[] dicts,
					 int dictType									
					 )
	{
		name = n;
		partManager = m;

		inPipe = new SBPipe(32, name+"inPipe");
		
		lex = new Lexicon(100000, 1000);
		lex.setTestCategories(null);
		
		String dictPrefix = dictPath;
		// A null or empty path falls back to the folder of the lanvenia.dictionaries setting. The
		// prefix is joined straight onto each name, so it must end with a separator.
		if (dictPrefix==null || dictPrefix.equals(""))
			dictPrefix = Lexicon.dictionaryPrefix();
			
		if (binaryLex) {
			// Binary mode reads only dicts[0], so dicts must not be empty. Text mode loads every
			// entry in order.
			String binLexPath = dictPrefix + dicts[0];
			// Load failures are only reported to stderr, and construction goes on.
			if (lex.loadLexIndex(binLexPath) <= 0)
				System.err.println("restoring index " + binLexPath + " failed");
            lex.openBinLexRAF(binLexPath);
            if (lex.binLexRAF == null)
                System.err.println("bin lex RAF " + binLexPath + " failed to open");
            lex.loadCoreLex(binLexPath);
			System.out.println("ATNIndexingPipeline: loaded binary lexicon " + binLexPath);
		} 
		else {
			for(int i = 0; i<dicts.length; i++)
			{
				lex.loadFile(dictPrefix + dicts[i]);
			}
			System.out.println("ATNIndexingPipeline: loaded " + dicts.length + " jlf lexicons from " + dictPrefix);
		}

		System.out.println("Finished loading lexicon files");
		
		atn = new ATNPhraseExtractor(lex);
		
		nPT = 4;
		stages = new Stage[nPT];
		// Stages are built last to first because each constructor takes the next stage.
		stages[3] = new IndexStage(null, lex, dictType, partManager, nMB);
		stages[2] = new ATNStage(stages[3], lex);
		stages[1] = new MorphStage(stages[2], lex);
		stages[0] = new DocumentAnalyzer(inPipe, stages[1]);
	}
}
