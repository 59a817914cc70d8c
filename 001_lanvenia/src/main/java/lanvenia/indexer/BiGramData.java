/*
 * Collects an ascending list of IDs for one bigram as delta-coded gaps in a BitBuffer, and writes
 * the count followed by those bits.
 */
package lanvenia.indexer;

import java.io.DataOutput;
import java.io.IOException;

import lanvenia.util.BitBuffer;

class BiGramData
    implements Comparable
{
    protected BiGramData()
    {
    }

    public BiGramData(BiGram b)
    {
        bg = b;
        currID = 0;
        nIDs = 0;
        store = new BitBuffer();
    }

    public BiGramData(char c1, char c2, int n, BitBuffer b)
    {
        bg = new BiGram(c1, c2);
        nIDs = n;
        store = b;
    }

    public void add(int id)
    {
        // Only a repeat of the last added ID is dropped, and since currID starts at 0 the first
        // gap is the ID itself. Adding 3, 3, 7 stores gaps 3 and 4 and gives nIDs 2.
        if(id == currID)
        {
            return;
        } else
        {
            store.deltaEncode(id - currID);
            currID = id;
            nIDs++;
            return;
        }
    }

    public int compareTo(Object o)
    {
        return bg.compareTo(((BiGramData)o).bg);
    }

    public String toString()
    {
        return bg.toString() + " " + nIDs + " " + store.length();
    }

    public void write(DataOutput out)
        throws IOException
    {
        out.writeInt(nIDs);
        store.write(out);
    }

    protected BiGram bg;
    protected int currID;
    protected int nIDs;
    protected BitBuffer store;
}
