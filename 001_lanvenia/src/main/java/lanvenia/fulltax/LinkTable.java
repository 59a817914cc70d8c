package lanvenia.fulltax;

import java.util.Arrays;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;
import lanvenia.util.Util;

/* This is the basic inverted list table that maintain links between
 different lists. 
 */

public class LinkTable {

  protected int[][] links;
  protected int[] counts;
  protected int numLinks;

  public LinkTable(int sz) {
    links = new int[sz][];
    counts = new int[sz];
    numLinks = sz;
  }

  /* add a link to the table
     return number of changed bits
     if it is already there, then no change
     if it is new, then one word (32)    */

  public int add(int tag, int id) {
    int tid = getIndex(tag);
    if( tid < 0 || tid >= numLinks ) {
      log.warn(logTag, 0, "Add link error: req:"+tag+"/sz:"+numLinks);
      return 0;
    }

    int[] l = links[tid];
    if( l == null ) {
      l = new int[4];
      l[0] = id;
      links[tid] = l;
      counts[tid] = 1;
      return 32;
    }
    else {
      int c = counts[tid];
      // The search bounds are inclusive, so c-1 is the last valid element. Only the first
      // counts[tid] entries are meaningful.
      int p = Util.binarySearch(l,0,c-1,id);
      // p is the position where we find the key.
      // if not found, p is negative index +1.

      if( p >= 0 ) return 0;  // duplicate, no changes.

      // p is the place to insert the new key
      p = -(p+1);

      // The list always keeps at least one spare slot. For example, with c=3 in a 4-slot array it
      // grows to 8 before the insert.
      if( c+1 >= l.length ) {
	int[] temp = new int[(c+1)*2];
	if( p == c )  // attach @ end.
	  System.arraycopy(l,0,temp,0,c);
	else if( p == 0 )  // attach @ beginning.
	  System.arraycopy(l,0,temp,1,c);
	else {
	  System.arraycopy(l,0,temp,0,p);
	  System.arraycopy(l,p,temp,p+1,c-p);
	}
	l = temp;
	links[tid] = l;
      }
      else 
	if( p != c ) System.arraycopy(l,p,l,p+1,c-p);  // not @ end.
      l[p] = id;
      c++;
      counts[tid] = c;
      return 32;
    }
  }

  public int remove(int tag, int id) 
  {
    int tid = getIndex(tag);
    if( tid < 0 || tid >= numLinks ) 
    {
      log.warn(logTag, 0, "Remove link error: req:"+tag+"/sz:"+numLinks);
      return 0;
    }

    int l[] = links[tid];
    if( l == null ) return 0;

    int c = counts[tid];
    int p = Util.binarySearch(l,0,c-1,id);
    if( p >= 0 ) {
      // shift everything up
      System.arraycopy(l,p+1,l,p,c-p-1);
      counts[tid]--;
      return -32;
    }
    else 
      return 0;
  }

  // remove everything for this tag.

  public int remove(int tag) 
  {
    int tid = getIndex(tag);
		int sz=0;
    if( tid < 0 || tid >= numLinks ) {
      log.warn(logTag, 0, "Remove link error: req:"+tag+"/sz:"+numLinks);
      return 0;
    }

    if( links[tid] != null ) {
      sz = counts[tid];
			// The array is kept for reuse. Only the count is cleared, so the list reads as empty.
			counts[tid] = 0;
    }
    return -(sz*32);
  }

  // test if link id is set for this "tag"
  protected boolean isLink(int link, int id) 
  {
    for(int i=0; i<numLinks; i++)
      if( (link & (1<<i)) != 0 ) {
        // find it, search it.
        int[] l = links[i];
				if( l != null &&
						Util.binarySearch(l, 0, counts[i]-1, id) >= 0)
	        return true;
      }
    return false;
  }

  // OR all the incoming link-ids and return result from the selected tags
  // they are also SORTED, for quick searching.

  protected int[] getLinks(int link) 
  {
    int[] ret = new int[0];
    // Shifting stops once no bits remain. A mask with the sign bit set is not > 0, so it selects
    // nothing.
    for(int i=0; i<numLinks && link > 0; i++,link>>=1) {
      if( links[i] != null && (link&1) != 0 ) {
        ret = merge(ret, ret.length, links[i], counts[i]);
      }
    }
    return ret;
  }


  protected int getLinkCount(int link) 
  {
    int count = 0;
    for(int i=0; i<numLinks && link > 0; i++,link>>=1) {
      if( links[i] != null && (link&1) != 0 ) {
        // Ids shared by several tags are counted once per tag here. getLinks counts them only
        // once.
        count += counts[i];
      }
    }
    return count;
  }

  protected void remapIDs(int[] idMap) 
  {
    // re-shuffle all the IDs in the table.
    // the order is totally re-arranged by this process,
    // the new order is entirely based on the order of the new IDs
    //
    for(int i=0; i<numLinks; i++) {
      int[] l = links[i];
      int c = counts[i];
      if( l != null ) {
        // Every stored id must be a valid index into idMap. The order changes, so each list is
        // sorted again to keep binary search working.
        for(int j=0; j<c; j++)
          l[j] = idMap[l[j]];  // new number!
        Arrays.sort(l,0,c);  // sort again
      }
    }
  }


  // duplicate the link table

  protected Object clone() {
    LinkTable lt = new LinkTable(numLinks);
    for(int i=0; i<numLinks; i++) {
      if( links[i] == null ) continue;
      lt.links[i] = new int[links[i].length];
      System.arraycopy(links[i],0,lt.links[i],0,counts[i]);
			lt.counts[i] = counts[i];
    }
    return lt;
  }


/* The encoding specific for link table
 * we assume that everything in the link table is sorted.
 *  
 * encode the link table into gamma code.
 * length of list
 * length of each sublist 
 * COntent of each sublist (as gaps)..
 */
  public void encode(BitBuffer b) 
  {
    //
    // encode the link table length
    //
    b.gammaEncode(numLinks);

    for(int i=0; i<numLinks; i++) 
    {
      int[] l = links[i];
      int c = counts[i];

			// lengths and gaps are stored +1,
			// since gamma code cannot encode zero
			//
      b.gammaEncode(c+1);

			if( l != null )
			{
        // The first gap is taken from 0. Lists must be sorted and non-negative, so each gap+1 is
        // at least 1. For example, ids 3,5,9 write a length of 4, then 4,3,5.
        int prev = 0;
        for(int j=0; j<c; j++) 
        {
          int curr = l[j];
          b.gammaEncode(curr-prev+1);
          prev = curr;
        }
      }
    }
  }


  //
  // decode the link table
  //
  public void decode(BitBuffer b) 
  {
    int len = b.gammaDecode();

    if( len != numLinks )
    {
      numLinks = len;
      links = new int[numLinks][];
      counts = new int[numLinks];
    }

    for(int i=0; i<numLinks; i++) 
    {
      int c = b.gammaDecode() - 1;

      // When c is 0, links[i] keeps any earlier array. The zero count still makes it read as
      // empty.
      if( c > 0 )
		  {
        // Arrays are decoded at exact size, so the next add grows them.
        int l[] = new int[c];
        int prev = 0;
        for(int j=0; j<c; j++) 
	  		{
          prev+=b.gammaDecode()-1;
          l[j] = prev;
        }

        links[i] = l;
      }

      counts[i] = c;
    }
  }


  // merge two lists with duplicates removed.
  protected static int[] merge(int[] l1, int l1count, int[] l2, int l2count) 
  {
    int idx1 = 0;
    int idx2 = 0;
    int[] ret = new int[l1count+l2count];
    int j=0;
    for( ; idx1 < l1count && idx2 < l2count; ) {
      int v1 = l1[idx1];
      int v2 = l2[idx2];
      if( v1 < v2 ) {
	ret[j++] = v1;
	idx1++;
      }
      else if( v1 > v2 ) {
	ret[j++] = v2;
	idx2++;
      }
      else {  // v1 == v2
	ret[j++] = v1;
	idx1++; idx2++;
      }
    }
    if( idx1 < l1count ) {
      System.arraycopy(l1,idx1,ret,j,l1count-idx1);
      j+= (l1count-idx1);
    }
    if( idx2 < l2count ) {
      System.arraycopy(l2,idx2,ret,j,l2count-idx2);
      j+= (l2count-idx2);
    }

    if( ret.length > j ) {
      int[] temp = new int[j];
      System.arraycopy(ret,0,temp,0,j);
      ret = temp;
    }
    return ret;
  }


  public String toString() 
  {
    StringBuffer linklist = new StringBuffer();
    for(int i=0; i<numLinks; i++) 
    {
      linklist.append(i+": ");
      for(int j=0; j<counts[i]; j++)
        linklist.append(links[i][j]+" ");
      linklist.append("\n");
    }
    return linklist.toString();
  }


  /**
   * A tag is a bit mask. Its index is the position of its lowest set bit among the first numLinks
   * bits, so tag 8 gives 3. A tag of zero, or one with no set bit below numLinks, gives -1.
   */
  public int getIndex(int id) {
    int res = -1;
    for(int j=0, toshift=id; j<numLinks && toshift !=0; j++, toshift >>=1) {
      if( (toshift & 1) != 0 )
      {
        res = j;
        break;
      }
    }
    return res;
  }

	public static String PrintIntArray(int[] a)
	{
		StringBuffer sb = new StringBuffer("[ ");
		for(int i=0; i<a.length; i++)
		{
			sb.append(a[i]+" ");
		}
		sb.append("]");
		return sb.toString();
	}



	protected static NovaLog log = NovaLog.getNovaLog();
	protected static String logTag = "FT/LT";


}
