package lanvenia.control;

import java.util.Iterator;
import java.util.Map;

import lanvenia.document.DocumentDescription;
import lanvenia.document.MarkUpAnalyzer;
import lanvenia.indexer.PartitionManager;
import lanvenia.util.NovaLog;

/**
 * Field indexer that also tokenizes a file named by the "sourcefile" value into the same document.
 */
public class FieldFileIndexer extends FieldIndexer {

    /**
     * Constructor
     * @param fields Lookup-table mapping field names to field data
     * @param partManager PartitionManager
     */
    public FieldFileIndexer( Map fields, PartitionManager partManager ) {
        super( fields, partManager );
    }


    /**
     * Constructor that allocates an index and tokenizer
     * @param fields Lookup-table mapping field names to field data
     * @param partManager PartitionManager
     */
    public FieldFileIndexer( Map fields, PartitionManager partManager,
                             int dictType, String postType, int nMB,
                             String lex, boolean makeTax) {

        super( fields, partManager, dictType, postType, nMB, lex, makeTax);

    }

    /**
     * Index a document, given field values and order.
     *
     * @param fieldValues field name - field value (String|List<String>) mappings
     * @param order order in which fields are to be indexed, may contain
     * repeats but there must be an element in the array for each key
     * in the map
     */
    public void index( Map fieldValues, String[] order ) {
        // Without "dockey" nothing is sent downstream and no document is started.
        String dockey = (String)fieldValues.get( "dockey" );
        if( dockey == null ) {
            NovaLog.error( logTag, 1, "No document key specified" );
            return;
        }

        // These two entries name the file to read, not fields, so they are read up front.
        String sourcefile = (String)fieldValues.get( "sourcefile" );
        String encoding = (String)fieldValues.get( "sourcefile-encoding" );

        startDocument( dockey );

        if( order == null ) {
            Iterator i = fieldValues.entrySet().iterator();
            while( i.hasNext() ) {
                Map.Entry me = (Map.Entry)i.next();
                String key = (String)me.getKey();
                // Excluded so they are not looked up as fields, where an unknown name logs a
                // warning. When an order is given, this filter does not apply.
                if( ! (key.equals( "sourcefile" )
                                || key.equals( "sourcefile-encoding" )) ) {
                    Object value = me.getValue();
                    if( value != null ) 
                        indexField( key, value );
                }
            }
        } else {
            for( int i = 0; i < order.length; i++ ) {
                Object value = fieldValues.get( order[ i ] );
                if( value != null ) indexField( order[ i ], value );
            }
        }
        
        // File text is added after all fields and before endDocument, so it lands in the same
        // document. Errors are logged, and the document is still ended.
        if( sourcefile != null ) {
            try {
                DocumentDescription desc = new DocumentDescription( sourcefile );
                try {
                    desc.setEncoding( encoding );
                    // tok is the tokenizer this indexer sends its own events to, so file text takes
                    // the same path as field text.
                    MarkUpAnalyzer mua = desc.getMarkUpAnalyzer( tok );
                    mua.analyzeDoc( true, false );
                } finally {
                    desc.close();
                }
            } catch( Exception e ) {
                NovaLog.error( logTag, 1, "Error indexing file: " + sourcefile, e );
            }
        }

        endDocument();
    }
}
