/*
 * Holds one taxonomy concept: its id, its link table, the <mod, cmad> heuristics, a mark and a
 * time. It writes the id and links to a BitBuffer and reads them back.
 */
package lanvenia.fulltax;

import lanvenia.util.BitBuffer;

// The full taxonomy concept object
public class Concept implements Comparable
{
    public int id;
    public boolean primitive;
    public int mod;
    public int cmad;
    public int estimated_children;
    
    public LinkTable links;
    public int mark;
    public long time; // 64-bit granularity

    public Concept(int c) 
    { 
        id      = c; 
        primitive = false; 
        cmad      = 0; mod  = 0; mark  = 0; 
        time      = 0; estimated_children = -1;
        links = new LinkTable(Taxonomy.NLINKS);
    }

    public Concept(BitBuffer b) 
    { 
        primitive = false; 
        cmad      = 0; mod  = 0; mark  = 0; 
        time      = 0; estimated_children = -1;
        links = new LinkTable(Taxonomy.NLINKS);
        decode(b);
    }
    
    /**
     * idMap is indexed by old id and must cover this concept's id.
     */
    protected void remapIDs(int[] idMap)
    {
        id = idMap[id];
        links.remapIDs(idMap);
    }
    
    public void   encode(BitBuffer b) 
    {
        // The id is stored plus one, and decode subtracts one, so ids round-trip.
        b.deltaEncode(id + 1);
        links.encode(b);
    }

    public void   decode(BitBuffer b) 
    {
        id = b.deltaDecode() - 1;
        links.decode(b);
    }

    /**
     * Orders concepts by id alone.
     */
    public int    compareTo(Object o) 
    {
        return id - ((Concept) o).id;
    }
    
    public String toString() { return "Concept:" + id; }
}
