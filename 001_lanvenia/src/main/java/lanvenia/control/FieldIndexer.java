package lanvenia.control;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanvenia.document.DocumentAnalyzer;
import lanvenia.document.DocumentDescription;
import lanvenia.document.MarkUpAnalyzer_html;
import lanvenia.document.UniversalTokenizer;
import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.IndexStage;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.Lexicon;
import lanvenia.lexmorph.MorphStage;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Stage;
import lanvenia.pipeline.TokenCollectorStage;
import lanvenia.util.NovaLog;

/**
 * Indexes and analyzes documents incrementally.  Use:
 * <pre>
 * FieldIndexer fi = new FieldIndexer( fields, partManager );
 * fi.startDocument( key );
 * fi.indexField( name, value, type );
 * ...
 * fi.endDocument();
 * fi.dump();
 * fi.shutdown();
 * </pre>
 */
public class FieldIndexer extends DocumentAnalyzer {
   
    /**
     * Constructor with default settings.  No lexicon analysis.
     *
     * @param fields Lookup-table mapping field names to FieldInfo objects
     * @param partManager PartitionManager
     */
    public FieldIndexer( Map fields, PartitionManager partManager ) {
        // Defaults are dictType 4, "AWord" and 32 MB. With no lexicon, the tokenizer feeds
        // IndexStage directly.
        this( fields, partManager, 4, "AWord", 32, null, false );
    }


    /**
     * Constructor that allocates an index and tokenizer
     * @param fields Lookup-table mapping field names to FieldInfo objects
     * @param partManager PartitionManager
     * @param dictType type of dictionary, integer bitfield
     * @param postType type of postings list
     * @param nMB amount of memory in megabytes to allocate to index manager
     * @param lex the base filename for a lexicon in binary format
     * @param makeTax true to build a taxonomy, false for simple parsing
     */
    public FieldIndexer( Map fields, PartitionManager partManager,
                         int dictType, String postType, int nMB,
                         String lex, boolean makeTax ) {
        fieldMap = fields;
        text = new char[ 128 ];

        // A lexicon is built only when makeTax is set and lex is non-null. Otherwise IndexStage
        // gets a null lexicon and no MorphStage is made.
        if( makeTax ) {
            if( lex != null ) {
                lexicon = new Lexicon( 350000, 1000 );
                lexicon.loadLexIndex( lex );	 
                lexicon.loadLex( lex );		 
                lexicon.setTestCategories( null );
            } else 
                log.warn( logTag, 3, "No lexicon defined, building simple pipeline" );
            
        }

        // Built before the tokenizer because each stage takes its downstream stage. The chain is
        // tokenizer, then MorphStage if any, then IndexStage.
        indexer = new IndexStage( null, lexicon, dictType, partManager, nMB );

        if( lexicon != null ) {
            morpher = new MorphStage( indexer, lexicon );
            tok = new UniversalTokenizer( morpher, false, false );
        } else 
            tok = new UniversalTokenizer( indexer, false, false );
    }


    /**
     * Alternate Constructor that returns token stream to collector stage.  For client use.
     * @param fields Lookup-table mapping field names to FieldInfo objects
     * @param tokenCollector token stream between stages stored in collector stage
     */

    public FieldIndexer( Map fields, TokenCollectorStage tokenCollector ) {
        // No IndexStage here. indexer stays null, so getDownstream and the dump and shutdown
        // events reach only the collector.
        fieldMap = fields;
        text     = new char[ 128 ];
        tokenc   = tokenCollector;
        tok      = new UniversalTokenizer( tokenc, true, false, true );
    }

    /**
     * Index a document, given field values and order.
     *
     * @param fieldValues field name - field value (String|List<String>|FieldValue) mappings
     * @param order order in which fields are to be indexed, may contain
     * repeats but there must be an element in the array for each key
     * in the map.  If null, no order is imposed.
     *
     */         
    public void index( Map fieldValues, String[] order ) {
        String key = (String)fieldValues.get( "dockey" );
        if( key == null ) {
            log.error( logTag, 1, "No document key specified" );
            return;
        }

        startDocument( key );
        // With no order every entry is indexed in map iteration order, including "dockey", which
        // is then looked up as a field name. Null values send nothing.
        if( order == null ) {
            Iterator i = fieldValues.entrySet().iterator();
            while( i.hasNext() ) {
                Map.Entry me = (Map.Entry)i.next();
                indexField( (String)me.getKey(), me.getValue() );
            }
        } else {
            // Repeated names index the same value again. Names missing from the map are skipped.
            for( int i = 0; i < order.length; i++ ) {
                Object value = fieldValues.get( order[ i ] );
                if( value != null ) indexField( order[ i ], value );
            }
        }
        endDocument();
    }
 
    /**
     * Start a new document, ending any unfinished previous one.
     * @param key the name of the document
     */
    public void startDocument( String key ) {
        // An open document is closed first, so its size and end events still go out.
        if( inDoc ) {
            log.warn( logTag, 3, "Starting document " + key + " before finishing previous" );
            endDocument();
        }
        // Paired with the handleEvent(DE_MARKUP_END, MU_DOCUMENT, ...) call in endDocument.
        tok.handleEvent( DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_DOCUMENT, 0, 0, key );
        inDoc = true;
        docSize = 0;
    }

    /**
     * A String is indexed as PLAIN. A List recurses per element, so it may nest lists and
     * FieldValues. A FieldValue uses its own type. Any other value, including null, is ignored.
     */
    protected void indexField( String name, Object value ) {
        if( value instanceof String ) {
            indexField( name, value, PLAIN );
        } else if( value instanceof List ) {
            Iterator j = ((List)value).iterator();
            while( j.hasNext() ) {
                indexField( name, j.next() );
            }
        } else if( value instanceof FieldValue ) {
            indexField( name, ((FieldValue)value).value, 
                ((FieldValue)value).type );
        }
    }

    /**
     * Index a value for the named field with the given token type.
     * The name is used to look up a field descriptor; unknown names are
     * ignored.  Name of field may be null, in which case the text is
     * indexed without a field.
     */
    public void indexField( String name, Object value, int type ) {
        // A null name leaves fi null, so the text is indexed without field events.
        FieldInfo fi = null;
        if( name != null ) fi = (FieldInfo)fieldMap.get( name );
        if( fi == null && name != null ) {
            log.warn( logTag, 3, "Unknown field name: " + name + ", ignoring." );
            return;
        }

        if( value instanceof String )
            handleText( fi, (String)value, type );
        else if( value instanceof List ) {
            // Only types 4 and 5 accept several values. Any other type indexes the first element
            // only.
            int fieldType = fi != null ? fi.getType() : 0;
            if( fi != null && fieldType != 4 
                    && fieldType != 5 ) {
                log.warn( logTag, 3, "Multi-valued non-character field: " + name +
                        " " + value + ", using first value only." );
                // An empty list or a non-String first element throws here. The exception is
                // swallowed, so nothing is indexed.
                try {
                    String val = (String)((List)value).get( 0 );
                    handleText( fi, val, type );
                } catch( Exception e ) { }
                return;
            }
            Iterator j = ((List)value).iterator();
            while( j.hasNext() ) {
                // Non-String elements are skipped. The rest are still indexed.
                try {
                    handleText( fi, (String)(j.next()), type );    
                } catch( ClassCastException cce ) { }
            }
        }
    }

    protected void handleText( FieldInfo fi, String val, int type ) {
        // The start and end events with code 33 bracket the text so downstream stages tie its
        // tokens to this field.
        if( fi != null ) 
            tok.handleEvent( DocumentEvent.DE_MARKUP_BEGIN, DocumentEvent.MU_FIELD, 0, 0, 
                             (Object)fi );

        int len = val.length();
        // The buffer grows to exactly len and never shrinks. For example, 128 chars and a 200-char
        // value gives a new 200-char buffer.
        if( text.length <= len ) text = new char[ len ];
        val.getChars( 0, len, text, 0 );
        // Types other than PLAIN and HTML tokenize nothing, but field events are still sent and
        // docSize still grows.
        switch( type ) {
            case PLAIN: 
                tok.handleText( text, 0, len, 0 );
                break;
            case HTML: 
                // Created on first HTML value and reused for the rest of the indexer's life.
                if( htmlMUA == null ) 
                    htmlMUA = new MarkUpAnalyzer_html( tok );
                htmlMUA.analyzeChars( text, 0, len );
                break;
        }

        if( fi != null )
            tok.handleEvent( DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_FIELD, 0, 0, null );
        
        // Pushes this value's buffered text downstream before the next value starts.
        tok.flush();
        // Counts raw characters, including HTML markup.
        docSize += val.length();
    }

    /**
     * End a document previously sent to <code>startDocument</code>
     */
    public void endDocument() {
        // Without an open document nothing is sent, so repeated calls add no events.
        if( !inDoc ) return;

        // The size goes out before the end event so it is attached to the open document.
        tok.handleEvent( DocumentEvent.DE_CONTROL, DocumentEvent.CO_DOCSIZE, 0, 0, new Long( docSize ) );
        tok.handleEvent( DocumentEvent.DE_MARKUP_END, DocumentEvent.MU_DOCUMENT, 0, 0, null );
        inDoc = false;
    }

    /**
     * Tell the index to dump itself.
     */
    public void dump() {
        tok.handleEvent( DocumentEvent.DE_CONTROL, DocumentEvent.CO_DUMP, 0, 0, null );
    }

    /**
     * Dump the index and then dispose of it.
     */
    public void shutdown() {
        // Sends the same event as dump first, so a separate dump call beforehand is not required.
        tok.handleEvent( DocumentEvent.DE_CONTROL, DocumentEvent.CO_DUMP, 0, 0, null );
        tok.handleEvent( DocumentEvent.DE_CONTROL, DocumentEvent.CO_SHUTDOWN, 0, 0, null );
    }

    public void processDescription( DocumentDescription description, 
            boolean stripPunctuation, boolean sentenceAnalysis ) {
        try {
            FieldIndexable fi = (FieldIndexable)description;
            fi.index( this );
        } catch( ClassCastException cce ) {
            // Any other description type cannot be indexed by field.
            throw new UnsupportedOperationException( 
    "FieldIndexer requires a FieldIndexable document description." );
        }
    }

    public Stage getDownstream() { 
        // A collector, when present, takes precedence over the index stage.
        return tokenc != null ? tokenc : indexer; 
    }

    protected Map fieldMap;
    protected Stage indexer, morpher, tokenc;
    protected UniversalTokenizer tok;
    protected MarkUpAnalyzer_html htmlMUA;
    protected Lexicon lexicon;
    protected char[] text;
    protected boolean inDoc;
    protected long docSize;

    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "FI";
    /**
     * Must match FieldValue.PLAIN and HTML, because a FieldValue's type is passed straight into
     * the switch in handleText.
     */
    public static final int PLAIN = 1;
    public static final int HTML = 2;
}
