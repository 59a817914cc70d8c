package jalrador;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.MorphStage;
import lanvenia.pipeline.BlackHoleStage;
import lanvenia.pipeline.Pipe;
import lanvenia.pipeline.SBPipe;

/**
 * A class used for benchmarking morphological processing
 * and lexical indexing.  This class sets up a pipeline. The pipeline
 * as currently set up consists of a DocumentAnalyzer and a MorphStage.
 * The output of the MorphStage is dumped to a black hole; thus it is
 * an hermetically sealed Pipe. 
 * 
 * <br>
 *
 * A MorphTest object has as an instance <em>a morphPipe</em>, which has
 * an instance <em>a pipe</em>.  This pipe is used to inject documents
 * &mdash; as DocumentEvent objects &mdash; into the pipeline.  That is,
 * the pipe connects MorphTest to <em>a morphPipe</em> and 
 * <em>a morphPipe</em> knows about or contains the rest of the pipe.
 */

public class MorphPipe implements Runnable {
	SBPipe inputPipe ;
	DocumentAnalyzer analyzer ;
	MorphStage morphStage ;
	BlackHoleStage blackHole ;
	Lexicon lex = new Lexicon(300000,1000) ; // lex capacity, shrinkLimit
	
	int totalBytes, nDocs;
	
	static final int UNPACKALL=0, UNPACKCORE=1, KEEPPACKED=2 ;
	
	/** Create input pipe and analyzer
	 *  with MorphPipe embedding the black hole.
	 */
	public MorphPipe (){
		String dictPrefix = Lexicon.dictionaryPrefix() ;
		String defaultBinLex = "bigLif";
		
		boolean useBinLex = true ; // set to false to use jlf files only            
		// Only used when useBinLex is true. It picks which entry load follows loadLexIndex.
		int unpackAct = KEEPPACKED ;
		
		// try to load lex from binary file
		if (useBinLex) {
			System.out.println("restoring binary lex index " + defaultBinLex);
			// The index is loaded before every variant of the entry load.
			lex.loadLexIndex(dictPrefix + defaultBinLex) ;
			if (unpackAct == UNPACKCORE) {
				System.out.println ("fetching core lex entries") ;
				lex.loadCoreLex(dictPrefix + defaultBinLex) ;
			}
			else if (unpackAct == KEEPPACKED) {
				System.out.println("fetching lex entries but keeping packed") ;
				lex.loadPackedLex (dictPrefix + defaultBinLex) ;
			}
			else {
				System.out.println("loading all entries") ;
				lex.loadLex(dictPrefix + defaultBinLex) ;
			}
			System.out.println("finished restoring binary Lexicon " + defaultBinLex) ;
		}
		else { // load lex directly from jlf's
			System.out.println("loading default jlf files");
			lex.loadFile(dictPrefix + "corelifdict8.jlf") ;
			lex.loadFile(dictPrefix + "biglifworddict.jlf") ;
			lex.loadFile(dictPrefix + "ordinalsFixupDict.jlf") ;
			lex.loadFile(dictPrefix + "repairDict.jlf") ;
			System.out.println("Finished loading lexicons");
		}
		lex.setTestCategories (null) ;

		// Stages are built from the sink backwards because each one takes its downstream stage.
		// The black hole comes first, then morphStage, and the analyzer reading inputPipe comes
		// last.
		inputPipe = new SBPipe(32, "inPipe") ;
		blackHole = new BlackHoleStage() ;
		morphStage = new MorphStage (blackHole, lex) ;
		analyzer = new DocumentAnalyzer (inputPipe, morphStage) ;		
		
		totalBytes = 0 ;
		nDocs = 0 ;
		
	}
	
	/** Return the inner input pipe */
	public Pipe getPipe () { return inputPipe; }

	/** Run the DocumentAnalyzer */
	public void run(){
		analyzer.run();
	}
	
}
