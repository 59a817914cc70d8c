/*
 * Adds a bigram table to the dictionary dump: each selected term's text goes into a
 * MemoryBiGramTable, which is written to the dictionary stream.
 */
package lanvenia.indexer;

import java.io.DataOutput;
import java.io.IOException;

public class BGMemoryDictionary extends MemoryDictionary
{
    public BGMemoryDictionary(int _type)
    {
        dictType = _type;
    }

    protected void dumpExtra(ConceptInfo entries[], char termText[], int termTextStarts[], DataOutput dictStream) throws IOException
    {
        MemoryBiGramTable table = new MemoryBiGramTable();
        for(int i = 0; i < termTextStarts.length - 1; i++)
        {
            ConceptInfo curr = entries[i];
            // A term is added under its position plus one, unless it has a nonzero docID and a
            // zero postings offset.
            if(curr.docID == 0 || curr.postOff != 0L)
                table.add(termText, termTextStarts[i], termTextStarts[i + 1], i + 1);
        }

        int nBits = table.write(dictStream);
        log.debug(logTag, 10, "Bigram bits: " + nBits);
    }

    protected static String header = "LanveNia v1.0 Dictionary: Bigram\n";
    protected static String logTag = "BGMD";

}
