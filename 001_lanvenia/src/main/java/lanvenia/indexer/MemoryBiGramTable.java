/*
 * Collects, for every lowercased character pair in the terms it is given, the IDs of the terms
 * containing that pair, keyed by BiGram, and writes them out. Each span is bounded by 0
 * characters, so "ab" yields the pairs (0,a), (a,b) and (b,0). write emits the entry count, each
 * BiGramData in sorted order, and then all pair characters packed into one buffer.
 */
package lanvenia.indexer;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;

import lanvenia.util.BitBuffer;
import lanvenia.util.CharUtils;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/** A hash of BiGramData */

public class MemoryBiGramTable extends HashMap
{
  public MemoryBiGramTable ()
  {}

  public void add (char []d, int b, int e, int id)
  {
    BiGram curr = new BiGram ();
    BiGramData data;
    char c1 = 0;
    char c2;

    for (int i = b; i <= e; i++)
    {
      // e is an exclusive end, and position e supplies the closing 0 character.
      if (i == e)
        c2 = 0;
      else
        c2 = CharUtils.toLowerCase[d[i]];

      curr.setChars (c1, c2);
      data = (BiGramData) get (curr);
      if (data == null) {
        data = new BiGramData (curr);
        put (curr, data);
        // The key just stored must not be changed by the next setChars call, so a fresh BiGram is
        // used for later lookups.
        curr = new BiGram ();
      }

      data.add (id);
      c1 = c2;
    }
  }

  public int write (DataOutput out) throws IOException
  {
    int nBits = 0;

    // nBits adds up the postings bits and the packed character bits, and is what the method
    // returns.
    out.writeInt (size ());   

    BiGramData []data = new BiGramData [size ()];
    Util.sort (values ().toArray (data));

    // write out the bigram data.  Compile list of bigram characters
    char []bigc = new char [data.length * 2];
    int p = 0;
    for (int i = 0; i < data.length; i++) {
      nBits += data[i].store.length ();
      data[i].write (out);
      bigc[p++] = data[i].bg.c1;
      bigc[p++] = data[i].bg.c2;
    }

    // write bigrams
    BitBuffer comp = new BitBuffer ();
    if (bigc.length > 0) {
      comp.encodeChars (bigc);        // compress them
      nBits += comp.length ();
    } else
      nBits += comp.encodeUTFLen (0);    // empty

    comp.write (out);

    return nBits;
  }

  protected static final NovaLog log = NovaLog.getNovaLog ();
  protected static final String logTag = "MBGT";
}
