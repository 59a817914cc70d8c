package lanvenia.indexer;

import lanvenia.util.BitBuffer;

/**
  * This is used to hold data about field occurrences for a FieldPostings list
  */

public class FieldData
{
    public FieldData(int f)
    {
        fieldID = f;

        nOccur = 0;

        ses = new BitBuffer();
    }

    protected int fieldID;
    protected int nOccur;
    protected BitBuffer ses;

    public void add(int start, int end)
    {
        // Stores start+1, then the span length counting both ends. For example, start 0 and end 4
        // write 1 and 5.
        ses.deltaEncode(start+1);
        ses.deltaEncode(end - start + 1);

        nOccur++;
    }

    public void reset()
    {
        nOccur = 0;
        ses.clear();
    }

    public String toString()
    {
        return fieldID + " " + nOccur;
    }
}
