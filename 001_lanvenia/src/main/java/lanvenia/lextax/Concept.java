/*
 * Represents one taxonomy node: an id plus four sorted, duplicate-free id lists (morph parents,
 * morph children, kind-of parents and kind-of children). Each list is an array with a separate
 * fill count, so it can hold spare capacity. Links are added one at a time with add or unioned
 * with another node's links through merge. encode and decode convert a node to and from a
 * BitBuffer, and remapIDs renumbers a node when taxonomies are combined.
 */
package lanvenia.lextax;

import java.util.Arrays;

import lanvenia.util.BitBuffer;
import lanvenia.util.Util;

public class Concept implements Comparable {
    protected int id;
    /**
     * Indexed by link type; an entry stays null until the first link of that type is added or
     * decoded, and only its first counts[type] slots are valid.
     */
    protected int[][] links;
    protected int[] counts;
    protected char[] name;

    protected DiskTaxonomy tax;

    public Concept(int id) {
        this.id = id;
        // 0 -- Morph Parent
        // 1 -- Morph Child
        // 2 -- KindOf Parent
        // 3 -- KindOf Child
        links = new int[4][];
        counts = new int[4];
    }

    public Concept(BitBuffer b) {
        links = new int[4][];
        counts = new int[4];

        decode(b);
    }

    /**
     * Inserts oid into the ascending list for link_type and returns 32, or returns 0 if oid is
     * already there. A missing list starts with capacity 4. A negative search result marks a
     * missing id, and -(p+1) recovers its insertion point.
     */
    public int add(int link_type, int oid) {
        int[] l = links[link_type];
        if(l == null) {
            l = new int[4];
            l[0] = oid;
            links[link_type] = l;
            counts[link_type] = 1;
            return 32;
        }

        int c = counts[link_type];
        int p = Util.binarySearch(l, 0, c -1, oid);
        if(p < 0) {
            p = -(p+1);
            // Grows once the insert would fill the array, to twice the new count, copying around
            // the gap at p; e.g. c = 3 in a length-4 array gives a new length of 8.
            if(c + 1 >= l.length) {
                int[] temp = new int[2*(c + 1)];
                if(p == c)
                    System.arraycopy(l, 0, temp, 0, c);
                else if(p == 0)
                    System.arraycopy(l, 0, temp, 1, c);
                else {
                    System.arraycopy(l, 0, temp, 0, p);
                    System.arraycopy(l, p, temp, p + 1, c - p);
                }
                l = temp;
                links[link_type] = l;
            }
            else {
                if(p != c)
                    System.arraycopy(l, p, l, p+1, c-p);
            }
            l[p] = oid;
            c++;
            counts[link_type] = c;
            return 32;
        }
        else // already exists
            return 0;
    }

    /**
     * Returns a copy trimmed to the filled length, so spare capacity is never exposed; null if no
     * link of this type was stored.
     */
    protected int[] getLinks(int link_type) {
        int[] l = links[link_type];
        if(l != null) {
            int[] ret = new int[counts[link_type]];
            System.arraycopy(l, 0, ret, 0, ret.length);
            return ret;
        }
        return null;
    }

    public int[] getMorphParents() {
        return getLinks(Taxonomy.MORPH_PARENT);
    }

    public int[] getKindOfParents() {
        return getLinks(Taxonomy.KINDOF_PARENT);
    }
    
    /**
     * Union of both parent kinds, with ids found in both lists kept once; null rather than empty
     * when there are none.
     */
    public int[] getParents() {
        int c1 = counts[Taxonomy.MORPH_PARENT];
        int c2 = counts[Taxonomy.KINDOF_PARENT];
        if(c1 + c2 == 0)
            return null;
        return merge(links[Taxonomy.MORPH_PARENT], c1, links[Taxonomy.KINDOF_PARENT], c2);
    }

    public int[] getMorphChildren() {
        return getLinks(Taxonomy.MORPH_CHILD);
    }

    public int[] getKindOfChildren() {
        return getLinks(Taxonomy.KINDOF_CHILD);
    }
    
    public int[] getChildren() {
        int c1 = counts[Taxonomy.MORPH_CHILD];
        int c2 = counts[Taxonomy.KINDOF_CHILD];
        if(c1 + c2 == 0)
            return null;
        return merge(links[Taxonomy.MORPH_CHILD], c1, links[Taxonomy.KINDOF_CHILD], c2);
    }

    /**
     * Writes id + 1, the list count, then for each list its count + 1 and the gaps between
     * successive ids plus one, starting from 0; the +1 offsets keep every coded value positive.
     * Example: links [3, 7, 12] give 4, then gaps 4, 5, 6.
     */
    public BitBuffer encode() {
        BitBuffer b = new BitBuffer();
 
        b.deltaEncode(id + 1);
        b.gammaEncode(links.length);
        for(int i = 0; i < links.length; i++) {
            int[] l = links[i];
            int c = counts[i];
            b.gammaEncode(c + 1);
            if(l != null) {
                int prev = 0;
                for(int j = 0; j < c; j++) {
                    int curr = l[j];
                    b.gammaEncode(curr - prev + 1);
                    prev = curr;
                }
            }
        }

        return b;
    }
    
    /**
     * Undoes encode's offsets and rebuilds each list by summing gaps; a list with count 0 keeps a
     * null array.
     */
    public void decode(BitBuffer b) {
        id = b.deltaDecode() - 1;
        int len = b.gammaDecode();
        for(int i = 0; i < len; i++) {
            int c = b.gammaDecode() - 1;
            if(c > 0) {
                int[] l = new int[c];
                int prev = 0;
                for(int j = 0; j < c; j++) {
                    prev += b.gammaDecode() - 1;
                    l[j] = prev;
                }
                links[i] = l;
            }
            counts[i] = c;
        }
    }

    protected void merge(Concept c) {
        for(int i=0; i < links.length; i++) {
            links[i] = merge(links[i], counts[i], c.links[i], c.counts[i]);
            counts[i] = links[i].length;
        }
    }

    /**
     * Linear merge of the ascending prefixes l1[0..c1) and l2[0..c2), emitting equal values once
     * and trimming the result. Example: [1, 4, 6] and [4, 9] fill 4 of 5 slots, giving [1, 4, 6,
     * 9]. A null array is accepted only with count 0.
     */
    protected static int[] merge(int[] l1, int c1, int[] l2, int c2) {
        int[] ret = new int[c1 + c2];
        int i1 = 0;
        int i2 = 0;
        int j = 0;

        while(i1 < c1 && i2 < c2) {
            int n1 = l1[i1];
            int n2 = l2[i2];
            if(n1 < n2)
                ret[j++] = l1[i1++];
            else if(n1 > n2)
                ret[j++] = l2[i2++];
            else {
                ret[j++] = l1[i1++];
                i2++;
            }
        }
        if(i1 < c1) {
            System.arraycopy(l1, i1, ret, j, c1 - i1);
            j += (c1 - i1);
        }
        if(i2 < c2) {
            System.arraycopy(l2, i2, ret, j, c2 - i2);
            j += (c2 - i2);
        }

        if(ret.length > j) {
            int[] tmp = new int[j];
            System.arraycopy(ret,0,tmp,0,j);
            ret = tmp;
        }

        return ret;
    }

    /**
     * Maps the node id and each link through id_map, then re-sorts each filled prefix because the
     * new numbering need not keep the old order.
     */
    protected void remapIDs(int[] id_map) {
        id = id_map[id];
        for(int i = 0; i < links.length; i++) {
            int[] l = links[i];
            if(l != null) {
                for(int j = 0; j < l.length; j++) {
                    int oid = l[j];
                    l[j] = id_map[oid];
                }
                Arrays.sort(l, 0, counts[i]);
            }
        }
    }

    public int compareTo(Object o) {
        return id - ((Concept)o).id;
    }

    public String toString() {
        return "Concept "+id;
    }
}
