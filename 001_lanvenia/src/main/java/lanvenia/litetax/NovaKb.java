/*
 * Keeps a knowledge base of (object, relation, value) triples between taxonomy resources, with the
 * inverse triple added or removed alongside a link when the relation has an inverse. Transitive
 * queries walk these triples depth first, using resource marks cleared at the start of each public
 * call to skip nodes already seen. The triples can be written to and read from a text stream, or a
 * binary pair of files: a tax file with one delta-encoded record per object and a pos file holding
 * counts and record offsets.
 */
package lanvenia.litetax;

import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;

public class NovaKb
{
  public static final int _NKB_MARKER_SET = 0x1;
  public static final int _EMPTY = 0x0;
  /**
   * Used as both the mark key and the mark value that flags a resource as already visited during a
   * closure walk.
   */
  public static final int _VISITED = 0x1;

  public String _sName;
  public UOOTripleSet _uootSet;

  //
  // LOGGING SUPPORT
  protected NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "NovaKB";
  //
  // END OF LOGGING SUPPORT

  public NovaKb()
  {
    this("Unnamed KB");
  }

  public NovaKb(String sName)
  {
    _sName = sName;
    // All link storage goes through this set; every query, removal and export below reads it.
    _uootSet = new ORVSet();
    try
    {
      //below statements force class loading and initialization
      Class.forName("lanvenia.litetax.Resource");
      Class.forName("lanvenia.litetax.Concept");
      Class.forName("lanvenia.litetax.Relation");
    }
    catch (ClassNotFoundException e)
    {
      log.error(logTag, 1, "All required resource subclasses could not be loaded, exiting...");
      System.exit(1);
    }
  }

  public void setKbName(String sName)
  {
    _sName = sName;
  }

  public String toString()
  {
    return _sName;
  }

  public void clearLinkTable()
  {
    _uootSet.clearAllTriples();
  }

  public void addORVLink(Concept pObj, Relation pRel, Concept pVal)
  {
    addORVLink(pObj, pRel, pVal, true);
  }

  /**
   * With add_inv true and an inverse present, two triples are stored, e.g. cat kind-of animal also
   * stores animal inverse-kind-of cat.
   */
  public void addORVLink(Concept pObj, Relation pRel, Concept pVal, boolean add_inv)
  {
    _uootSet.addTriple(pObj, pRel, pVal);
    if (add_inv &&pRel._relInverse != null)
      _uootSet.addTriple(pVal, pRel._relInverse, pObj);
  }

  //returns ORV links g/t a root
  public Set getORVLinkSet(Concept pObj)
  {
    return _uootSet.getTripleSet(pObj);
  }

  //returns ORV links g/t a root and a relation
  public Set getORVLinkSet(Concept pObj, Relation pRel)
  {
    return _uootSet.getTripleSet(pObj, pRel);
  }

  //returns true iff an ORV link exists among the provided root, relation, and value
  public boolean isORVLink(Concept pObj, Relation pRel, Concept pVal)
  {
    return _uootSet.isTriple(pObj, pRel, pVal);
  }

  public void removeORVLink(Concept pObj, Relation pRel, Concept pVal)
  {
    // Removal always clears the inverse triple as well, whatever add_inv was when the link was
    // added.
    _uootSet.removeTriple(pObj, pRel, pVal);
    if (pRel._relInverse != null)
      _uootSet.removeTriple(pVal, pRel._relInverse, pObj);
  }

  public void removeORVLinkSet(Concept pObj, Relation pRel)
  {
    // Removes every link of pObj under pRel, plus the matching inverse triple of each.
    Iterator links = getORVLinkSet(pObj, pRel).iterator();

    while (links.hasNext())
    {
      ORV orv = (ORV)links.next();
      Concept obj = (Concept)orv._UOO_Object;
      Relation rel = (Relation)orv._UOO_Relation;
      Concept val = (Concept)orv._UOO_Value;

      _uootSet.removeTriple(obj, rel, val);
      if (rel._relInverse != null)
        _uootSet.removeTriple(val, rel._relInverse, obj);
    }
  }

  public void removeORVLinkSet(Concept pObj)
  {
    Iterator links = getORVLinkSet(pObj).iterator();
    while (links.hasNext())
    {
      ORV orv = (ORV)links.next();
      Concept obj = (Concept)orv._UOO_Object;
      Relation rel = (Relation)orv._UOO_Relation;
      Concept val = (Concept)orv._UOO_Value;

      _uootSet.removeTriple(obj, rel, val);
      if (rel._relInverse != null)
        _uootSet.removeTriple(val, rel._relInverse, obj);
    }
  }

  //get the transitive link closure of a link specific to the concept
  //pRoot. if the "direct" flag is set, then only links that are one "hop"
  //away are returned, otherwise recursive closure is computed.
  public Set getTransitiveLinkClosure(Concept pRoot, Relation pRel, boolean direct)
  {
    // Marks are reset first so that a previous walk's visited flags do not cut this one short.
    Resource.ClearMarks(_VISITED);
    Resource.SetDefaultMark(_VISITED, _EMPTY);
    return getTransitiveLinkClosureInternal(pRoot, pRel, direct);
  }

  protected Set getTransitiveLinkClosureInternal(Concept pRoot, Relation pRel, boolean direct)
  {
    Set ret_set = ORV.GetValues(getORVLinkSet(pRoot, pRel));
    pRoot.addMark(_VISITED, _VISITED);

    if (!direct)
    {
      // The recursion adds to ret_set, so the loop iterates a clone instead; the cast assumes
      // ORV.GetValues returns a TreeSet.
      Iterator i = ((TreeSet)((TreeSet)ret_set).clone()).iterator();
      while (i.hasNext())
      {
        Concept cst = (Concept)i.next();
        // A concept already expanded, including the root, is skipped, which stops cycles and
        // repeated subtrees.
        if (cst.containsMark(_VISITED, _VISITED)) continue;
        ret_set.addAll(getTransitiveLinkClosureInternal(cst, pRel, direct));
      }
    }
    return ret_set;
  }

  public boolean isInTransitiveLinkClosure(Concept pRoot, Relation pRel, Concept pTarget, boolean direct)
  {
    Resource.ClearMarks(_VISITED);
    Resource.SetDefaultMark(_VISITED, _EMPTY);
    return isInTransitiveLinkClosureInternal(pRoot, pRel, pTarget, direct);
  }

  public boolean isInTransitiveLinkClosureInternal(Concept pRoot, Relation pRel, Concept pTarget, boolean direct)
  {
    // A direct link answers at once; only otherwise is the root marked and, when direct is false,
    // its values searched.
    if (isORVLink(pRoot, pRel, pTarget)) return true;

    pRoot.addMark(_VISITED, _VISITED);

    if (!direct)
    {
      Iterator i = getORVLinkSet(pRoot, pRel).iterator();
      while (i.hasNext())
      {
        Concept cst = (Concept)(((ORV)i.next())._UOO_Value);
        if (cst.containsMark(_VISITED, _VISITED)) continue;
        // The recursion passes false so deeper levels keep searching rather than stopping after
        // one hop.
        if (isInTransitiveLinkClosureInternal(cst, pRel, pTarget, false)) return true;
      }
    }

    return false;
  }

  public void exportToTextStream(PrintStream ps)
  {
    Set triples = _uootSet.getAllTriples();
    Iterator i = triples.iterator();
    // Text format: the triple count on the first line, then one line of object, relation and value
    // IDs per triple, inverse triples included.
    ps.println(triples.size());
    while (i.hasNext())
    {
      ORV orv = (ORV)i.next();
      ps.println(orv._UOO_Object.getActualID()+" "+
                 orv._UOO_Relation.getActualID()+" "+
                 orv._UOO_Value.getActualID());
    }
  }

  public void importFromTextStream(StreamTokenizer st) throws IOException
  {
    int type;
    type = st.nextToken();
    int links = (int)st.nval;
    while (--links >= 0)
    {
      type = st.nextToken(); int o = (int)st.nval;
      type = st.nextToken(); int r = (int)st.nval;
      type = st.nextToken(); int v = (int)st.nval;

      Resource obj = Resource.GetResource(o);
      Resource rel = Resource.GetResource(r);
      Resource val = Resource.GetResource(v);
      // Triples are added as read, with no inverse added, since the export already wrote both
      // directions.
      _uootSet.addTriple(obj, rel, val);
    }
  }

  public void exportToBinaryStream(RandomAccessFile pos, RandomAccessFile tax, int[] id_map, Object[] conc_array)
    throws IOException
  {
    int nexport = 0, prev_pos = 0;
    int pos_exp = 0;
    BitBuffer b = new BitBuffer();
    BitBuffer posb = new BitBuffer();
    BitBuffer tempb = new BitBuffer();

    for (int i = 0; i < conc_array.length; i++)
    {
      SortedSet triples = _uootSet.getTripleSet((UOO)conc_array[i]);
      Iterator it = triples.iterator();
      // A concept with no triples writes no tax record and no pos offset.
      ORV orv = it.hasNext() ? (ORV)it.next() : null;

      if (orv != null)
      {
        UOO cur_obj = orv._UOO_Object;
        UOO cur_rel = orv._UOO_Relation;
        UOO obj = cur_obj, rel = cur_rel, val = orv._UOO_Value;
        ArrayList al_rel = new ArrayList(), al_val = new ArrayList();
        ArrayList al_rel_val = new ArrayList();

        //group the values of this object by relation
        while (obj != null && obj == cur_obj)
        {
          // Consecutive triples with the same relation are gathered into one value list; this
          // relies on the triple set keeping triples with equal relations adjacent.
          while (obj != null && rel != null &&
                 obj == cur_obj && rel == cur_rel)
          {
            nexport++;
            al_val.add(val);

            if (it.hasNext())
            {
              orv = (ORV)it.next();
              obj = orv._UOO_Object;
              rel = orv._UOO_Relation;
              val = orv._UOO_Value;
            }
            else
            {
              orv = null;
              obj = rel = val = null;
            }
          }
          al_rel.add(cur_rel);
          al_rel_val.add(al_val);
          cur_rel = rel;
          al_val = new ArrayList();
        }

        int num_rels = al_rel.size();

        //position of this record in the tax file, delta encoded
        int cur_pos = (int)tax.getFilePointer();

        // Record offsets are stored as gaps plus one: records at bytes 0, 12 and 30 give 1, 13 and
        // 19.
        posb.deltaEncode(cur_pos-prev_pos + 1);

        pos_exp++;
        prev_pos = cur_pos;

        b.clear();
        // The object is written through id_map, while the relation ID below is stored negated and
        // not remapped.
        b.deltaEncode(id_map[cur_obj.getActualID()]+1); //Object
        b.deltaEncode(num_rels+1); //number of relations

        for (int rc = 0; rc < num_rels; ++rc)
        {
          cur_rel = (UOO)al_rel.get(rc);
          al_val = (ArrayList)al_rel_val.get(rc);
          int num_vals = al_val.size();
          // Import reads this back as r and looks the relation up by -r, restoring the original
          // ID.
          b.deltaEncode(-cur_rel.getActualID()+1);   //relation
          b.deltaEncode(num_vals+1);  //number of values

          int val_count = 0, prev = 0;
          Object[] values = al_val.toArray();
          Arrays.sort(values, new Resource.RemappingResComparator(id_map));
          while (val_count < num_vals)
          {
            int cur = id_map[((UOO)values[val_count++]).getActualID()];
            // Values are sorted by mapped ID and stored as gaps plus one: mapped IDs 3, 7, 8 give
            // 4, 5, 2.
            b.deltaEncode(cur - prev+1);  //value
            prev = cur;
          }
        }
        b.write(tax);
      }
    }

    tempb.clear();
    // number of resources
    tempb.deltaEncode(conc_array.length+1);
    tempb.write(pos);

    tempb.clear();
    // number of links
    tempb.deltaEncode(_uootSet.size()+1);
    tempb.write(pos);

    posb.write(pos);

    log.log(logTag, 2, "Exported "+_uootSet.size()+":"+nexport+" resources and "+
             pos_exp+":"+conc_array.length+" links");
  }

  public void importFromBinaryStream(RandomAccessFile pos, RandomAccessFile tax)
    throws IOException
  {
    BitBuffer b = new BitBuffer();

    b.read(pos);
    // The resource count and the record offsets in pos are read past; only the link count drives
    // the loop.
    int num_resources = b.deltaDecode()-1;

    //ignore the size info
    b.read(pos);
    int num_links = b.deltaDecode()-1;
    log.log(logTag, 2, "Reading "+num_links+" links");

    while (num_links > 0)
    {
      // Each pass reads the next object record from tax and adds one triple per value, lowering
      // num_links until it reaches zero.
      b.read(tax);
      int o = b.deltaDecode()-1;
      int num_rels = b.deltaDecode()-1;

      for (int rc = 0; rc < num_rels; ++rc)
      {
        int r = b.deltaDecode()-1;
        int num_vals = b.deltaDecode()-1;
        for (int vc = 0, sum = 0; vc < num_vals; ++vc)
        {
          // Running sum undoes the gap encoding: gaps 4, 5, 2 decode to 3, 7, 8.
          sum += b.deltaDecode()-1;
          int v = sum;
          Resource obj = Resource.GetResource(o);
          Resource rel = Resource.GetResource(-r);
          Resource val = Resource.GetResource(v);
          _uootSet.addTriple(obj, rel, val);
          num_links--;
        }
      }
    }
    // A nonzero count here means the records held a different number of values than the pos header
    // stated.
    if (num_links != 0)
      log.warn(logTag, 1, "Some links not read");
  }

  public void printLinkTable(PrintStream ps, Concept root, boolean printAll)
  {
    final Concept r = root;
    final PrintStream p = ps;

    Iterator i = _uootSet.getTripleSet(r).iterator();
    while (i.hasNext())
    {
      ORV orv = (ORV)i.next();
      //skip inverse links unless all links are requested
      if (!printAll && ((Relation)orv._UOO_Relation)._bIsInverse)
        continue;

      // Inverse links are shown only when printAll is set, tagged with [INV].
      p.println("   +-"+(((Relation)orv._UOO_Relation)._bIsInverse ? " [INV] " : " ")+
                                        "link: <"+
                                        orv._UOO_Relation+" : "+
                                        orv._UOO_Value+">");
    }
  }
}
