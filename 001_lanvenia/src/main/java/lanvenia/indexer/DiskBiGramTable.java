package lanvenia.indexer;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import lanvenia.util.BitBuffer;
import lanvenia.util.CharUtils;
import lanvenia.util.Util;

/** The bigram table written by MemoryBiGramTable, read back for wild card
 *  matching: for each bigram of lower-case chars (char 0 marks the ends of
 *  a term) the ids of the terms (or documents) holding it.
 *  Layout: int count; per bigram, in sorted order, int number of ids and a
 *  BitBuffer of delta-coded ids; then a BitBuffer with the char pairs. */
public class DiskBiGramTable
{
  public DiskBiGramTable(DataInput in) throws IOException
  {
    int n = in.readInt();
    nIDs = new int[n];
    stores = new BitBuffer[n];
    for (int i = 0; i < n; i++) {
      nIDs[i] = in.readInt();
      stores[i] = new BitBuffer(in);
    }
    BitBuffer comp = new BitBuffer(in);
    bigrams = comp.decodeChars();
  }

  /** Skips a table written at the current position of the file. */
  public static void skip(RandomAccessFile in) throws IOException
  {
    int n = in.readInt();
    for (int i = 0; i < n; i++) {
      in.readInt();
      skipBuffer(in);
    }
    skipBuffer(in);
  }

  protected static void skipBuffer(RandomAccessFile in) throws IOException
  {
    int nBits = in.readInt() + 1;
    in.seek(in.getFilePointer() + 4L * ((nBits + 31) / 32));
  }

  /** The ids of the terms that can match a wild card pattern ('*' and '?'),
   *  or null if none can. */
  public int[] getMatching(char[] pattern)
  {
    boolean starts = pattern.length > 0 && pattern[0] != '*';
    boolean ends = pattern.length > 0 && pattern[pattern.length - 1] != '*';
    return getMatching(pattern, starts, ends);
  }

  /** The ids of the values holding all the bigrams of the pattern, or null
   *  if none does.
   *  @param starts the pattern is at the start of the value
   *  @param ends the pattern is at the end of the value */
  public int[] getMatching(char[] pattern, boolean starts, boolean ends)
  {
    // The pattern with its end markers; wild chars break bigrams.
    char[] p = new char[pattern.length + 2];
    int n = 0;
    p[n++] = starts ? 0 : '*';
    for (int i = 0; i < pattern.length; i++) {
      char c = pattern[i];
      p[n++] = (c == '*' || c == '?') ? '*' : CharUtils.toLowerCase[c];
    }
    p[n++] = ends ? 0 : '*';
    int[] ret = null;
    boolean any = false;
    for (int i = 0; i + 1 < n; i++) {
      if (p[i] == '*' || p[i + 1] == '*' || (p[i] == 0 && p[i + 1] == 0))
        continue;
      any = true;
      int b = find(p[i], p[i + 1]);
      if (b < 0)
        return null;
      ret = (ret == null) ? getIDs(b) : Util.intersect(ret, getIDs(b));
      if (ret.length == 0)
        return null;
    }
    if (!any) {
      // No whole bigram: the values holding every literal char in any bigram.
      for (int i = 1; i + 1 < n; i++) {
        if (p[i] == '*')
          continue;
        int[] withChar = null;
        for (int b = 0; b < nIDs.length; b++)
          if (bigrams[2 * b] == p[i] || bigrams[2 * b + 1] == p[i])
            withChar = Util.union(withChar, getIDs(b));
        if (withChar == null)
          return null;
        ret = (ret == null) ? withChar : Util.intersect(ret, withChar);
        if (ret.length == 0)
          return null;
      }
    }
    return ret;
  }

  /** The index of a bigram, -1 if it is not in the table. */
  protected int find(char c1, char c2)
  {
    int lo = 0, hi = nIDs.length - 1;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      int cmp = bigrams[2 * mid] - c1;
      if (cmp == 0)
        cmp = bigrams[2 * mid + 1] - c2;
      if (cmp < 0)
        lo = mid + 1;
      else if (cmp > 0)
        hi = mid - 1;
      else
        return mid;
    }
    return -1;
  }

  /** The ids of a bigram, ascending. */
  protected int[] getIDs(int b)
  {
    synchronized (stores[b]) {
      BitBuffer s = BitBuffer.share(stores[b]);
      int[] ret = new int[nIDs[b]];
      int id = 0;
      for (int i = 0; i < ret.length; i++) {
        id += s.deltaDecode();
        ret[i] = id;
      }
      return ret;
    }
  }

  /** Writes the union of the tables, their ids translated through the maps. */
  public static void merge(DiskBiGramTable[] tables, int[][] idMaps, RandomAccessFile out)
    throws IOException
  {
    merge(tables, idMaps, null, out);
  }

  /**
   *  Writes the union of the tables.  The ids of table i go through
   *  idMaps[i] (if not null; ids mapped below 1 are dropped), then the
   *  number of ids of the tables before it (the sum of incr[0..i-1]) is
   *  added, if incr is given.
   */
  public static void merge(DiskBiGramTable[] tables, int[][] idMaps, int[] incr,
                           RandomAccessFile out)
    throws IOException
  {
    MemoryBiGramTable merged = new MemoryBiGramTable();
    java.util.Map ids = new java.util.HashMap();
    int offset = 0;
    for (int t = 0; t < tables.length; t++) {
      DiskBiGramTable table = tables[t];
      int[] map = (idMaps == null) ? null : idMaps[t];
      for (int b = 0; table != null && b < table.nIDs.length; b++) {
        BiGram bg = new BiGram(table.bigrams[2 * b], table.bigrams[2 * b + 1]);
        int[] old = table.getIDs(b);
        int[] l = (int[]) ids.get(bg);
        int start = (l == null) ? 0 : l.length;
        l = (l == null) ? new int[old.length] : Util.expandInt(l, l.length + old.length);
        int k = start;
        for (int i = 0; i < old.length; i++) {
          int id = old[i];
          if (map != null)
            id = (id < map.length) ? map[id] : -1;
          if (id < 1)
            continue;
          l[k++] = id + offset;
        }
        ids.put(bg, Util.expandInt(l, k));
      }
      if (incr != null)
        offset += incr[t];
    }
    for (java.util.Iterator i = ids.entrySet().iterator(); i.hasNext(); ) {
      java.util.Map.Entry e = (java.util.Map.Entry) i.next();
      int[] l = (int[]) e.getValue();
      if (l.length == 0)
        continue;
      Arrays.sort(l);
      BiGramData d = new BiGramData((BiGram) e.getKey());
      for (int j = 0; j < l.length; j++)
        d.add(l[j]);
      merged.put(e.getKey(), d);
    }
    merged.write(out);
  }

  /** The bigrams, two chars each, in sorted order. */
  public char[] bigrams;
  protected int[] nIDs;
  protected BitBuffer[] stores;
}
