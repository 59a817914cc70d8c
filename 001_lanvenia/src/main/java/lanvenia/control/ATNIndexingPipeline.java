package lanvenia.control;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.indexer.IndexStage;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.ATNPhraseExtractor;
import lanvenia.lexmorph.ATNStage;
import lanvenia.lexmorph.Lexicon;
import lanvenia.pipeline.SBPipe;
import lanvenia.pipeline.Stage;

/**
 * Three-stage pipeline. DocumentAnalyzer reads from inPipe and feeds ATNStage, which feeds
 * IndexStage with the shared lexicon.
 */
public class ATNIndexingPipeline extends IndexingPipeline {

    Lexicon lex;
    ATNPhraseExtractor atn;

    /**
     * Create a pipeline
     * @param pipeName name of pipeline
     * @param indexDir directory containing all index related files
     * @param manager PartitionManager
     * @param nMB memory to allocate for indexing
     * @param binaryLex if true, used binary format lexicon
     * @param dictPath path to dictionaries
     * @param dicts list of dictionary files
     * @param dictType type of dictionary that labels tokens with dictionary terms
     */
    public ATNIndexingPipeline( String pipeName,
                                String indexDir,
                                PartitionManager manager,
                                int nMB,
                                boolean binaryLex,
                                String dictPath,
                                String[] dicts,
                                int dictType ){
        init( pipeName, indexDir, manager, nMB, binaryLex, dictPath, dicts, dictType );
    }

    public ATNIndexingPipeline( String indexDir,
                                PartitionManager manager,
                                int nMB,
                                boolean binaryLex,
                                String dictPath,
                                String[] dicts,
                                int dictType ){
        init( "ATNpipeline", indexDir, manager, nMB, binaryLex, dictPath, dicts, dictType );
    }

    public void init( String pipeName,
                      String indexDir,
                      PartitionManager manager,
                      int nMB,
                      boolean binaryLex,
                      String dictPath,
                      String[] dicts,
                      int dictType ){
        name         = pipeName;
        partManager  = manager;

        inPipe       = new SBPipe( 32, name+"inPipe" );
        lex          = new Lexicon( 100000, 1000 );
        lex.setTestCategories( null );

        String dictPrefix = dictPath;
        // A null or empty dictPath falls back to the folder of the lanvenia.dictionaries setting.
        // Names are joined by plain concatenation, so dictPath must end with a separator.
        if( dictPrefix == null || dictPrefix.equals("") ){
            dictPrefix = Lexicon.dictionaryPrefix();
        }


        // Binary mode reads only dicts[0], so dicts must hold at least one entry. Later entries
        // are ignored.
        if( binaryLex ){
            String binLexPath = dictPrefix + dicts[0];
            // A result of zero or less counts as failure. Each failure here is only reported, and
            // loading carries on.
            if( lex.loadLexIndex( binLexPath ) <= 0 ){
                System.err.println( "restoring index " +
                                    binLexPath +
                                    " failed" );
            }
            lex.openBinLexRAF( binLexPath );
            // The opened file is checked after the call, but loadCoreLex still runs on the same
            // path.
            if( lex.binLexRAF == null ){
                System.err.println( "bin lex RAF " +
                                    binLexPath +
                                    " failed to open" );
            }
            lex.loadCoreLex( binLexPath );

            System.out.println( "ATNIndexingPipeline: loaded binary lexicon " +
                                binLexPath );
        }
        else{
            // Text mode loads every listed file in order. A null dicts array fails here.
            for( int i=0; i< dicts.length; i++ ){
                lex.loadFile( dictPrefix + dicts[i] );
            }
            System.out.println( "ATNIndexingPipeline: loaded " +
                                dicts.length +
                                " jlf lexicons from " +
                                dictPrefix );
        }
        System.out.println( "Finished loading lexicon files" );
        
        nPT          = 3;
        
        stages       = new Stage[nPT];
       
        // Stages are built last to first because each constructor takes its downstream stage.
        // IndexStage ends the chain with no downstream.
        stages[2]    = new IndexStage( null, lex, dictType,
                                       partManager,
                                       nMB );
        stages[1]    = new ATNStage( stages[2], lex );
        stages[0]    = new DocumentAnalyzer( inPipe, stages[1] );
        

    }


}
