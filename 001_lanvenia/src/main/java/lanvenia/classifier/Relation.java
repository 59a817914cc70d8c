/*
 * Models named relations as Resources arranged in a multi-parent hierarchy, each optionally paired
 * with an inverse, and keeps every constructed relation in the ID-ordered static set _tsRelSet.
 * Constructors wire both ends of each link: an inverse argument sets that relation's _relInverse
 * back to the new one, and a parent argument adds the new relation to the parent's child list. The
 * static initializers build two mirror trees rooted at _MOD and _INV_MOD, then Init re-reads each
 * from the name registry. Export writes the inverse flag, inverse ID and parent IDs after the base
 * alias data, and import and merge read that layout back by registry lookup.
 */
package lanvenia.classifier;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import lanvenia.util.BitBuffer;

public class Relation extends Resource {

  //Class variables
  public static final String _sPrettyMod = "(modified by)";
  /**
   * Declared before the built-in relations because static initializers run in textual order and
   * every Relation constructor adds itself here; the TreeSet orders by compareTo, that is by _nID.
   */
  public static TreeSet _tsRelSet = new TreeSet();

  /**
   * Basic relations
   * _MOD, _INV_MOD, _SUBSUMED_BY, _SUBSUMES, _PART_OF, _INV_PART_OF, _IS_A, _INV_IS_A,
   * _KIND_OF, _INV_KIND_OF, _INSTANCE_OF, _INV_INSTANCE_OF
   */
  public static Relation _MOD = new Relation("_MOD_");
  /**
   * Passing _MOD as inverse sets _MOD._relInverse back to this object, but only _INV_MOD gets
   * _bIsInverse set.
   */
  public static Relation _INV_MOD = new Relation("_INV_MOD_", _MOD);

  /**
   * Each built-in below names its inverse and parent: _KIND_OF sits under _IS_A, which sits under
   * _SUBSUMED_BY, which sits under _MOD, while the _INV_ relations form the mirror chain under
   * _INV_MOD.
   */
  public static Relation _SUBSUMED_BY = new Relation("_SUBSUMED_BY_",null,_MOD);
  public static Relation _SUBSUMES = new Relation("_SUBSUMES_",_SUBSUMED_BY,_INV_MOD);

  public static Relation _PART_OF = new Relation("_PART_OF_",null,_SUBSUMED_BY);
  public static Relation _INV_PART_OF = new Relation("_INV_PART_OF_",_PART_OF,_SUBSUMES);

  public static Relation _IS_A = new Relation("_IS_A_", null,_SUBSUMED_BY);
  public static Relation _INV_IS_A = new Relation("_INV_IS_A_",_IS_A,_SUBSUMES);

  public static Relation _KIND_OF = new Relation("_KIND_OF_",null,_IS_A);
  public static Relation _INV_KIND_OF = new Relation("_INV_KIND_OF_",_KIND_OF,_INV_IS_A);

  public static Relation _INSTANCE_OF = new Relation("_INSTANCE_OF_",null,_IS_A);
  public static Relation _INV_INSTANCE_OF = new Relation("_INV_INSTANCE_OF_",_INSTANCE_OF,_INV_IS_A);

  public static Class _C_RELATION = null;
  /**
   * Must follow the _C_RELATION = null initializer, since a later initializer would overwrite the
   * Class that Init stores; the built-ins above already exist, so Init's lookups find them.
   */
  public static boolean _bRelInitialized = Init();
  //instance variables
  public Relation _relInverse;
  /**
   * True only on the side built with, or imported with, an inverse flag; its partner keeps false
   * although both point at each other.
   */
  public boolean _bIsInverse = false;
  public ArrayList _alParents;
  public ArrayList _alChildren;

  /**
   * Auto-numbered constructors pass the current _nResCount and post-increment it; the base
   * constructor exits the process on a duplicate name or ID.
   */
  public Relation () {
    this(null,_nResCount++,null,null);
  }

  public Relation (String name) {
    this(name,_nResCount++,null,null);
  }

  public Relation (String name, int ID) {
    this(name,ID,null,null);
  }

  public Relation (String name, Relation inv) {
    this(name,_nResCount++,inv,null);
  }

  public Relation (String name, Relation inv, Relation parent) {
    this(name,_nResCount++,inv,parent);
  }

  /**
   * Links are stored on both ends, so constructing this relation also changes the parent's
   * _alChildren and the inverse's _relInverse.
   */
  public Relation (String name, int ID, Relation inv, Relation parent) {
    super(name,ID);
    _relInverse=inv;
    if (inv != null) {
      inv._relInverse = this;
      _bIsInverse=true;
    }
    _alParents = new ArrayList();
    _alChildren=new ArrayList();
    _tsRelSet.add(this);
    if (parent != null) {
      _alParents.add(parent);
      parent._alChildren.add(this);
    }
  }

  /**
   * Loads the Class object used by CastToRelation and IsRelation, exiting with status 1 if it
   * cannot be found, then reassigns each built-in field from the name registry.
   */
  public static boolean Init () {
    try {
      _C_RELATION = Class.forName("lanvenia.classifier.Relation");
    } catch (ClassNotFoundException e) {
      System.exit(1);
    }
    _MOD = (Relation) (Relation.GetResource("_MOD_"));
    _INV_MOD = (Relation) (Relation.GetResource("_INV_MOD_"));
    _SUBSUMED_BY = (Relation)(Relation.GetResource("_SUBSUMED_BY_"));
    _SUBSUMES = (Relation)(Relation.GetResource("_SUBSUMES_"));
    _PART_OF = (Relation)(Relation.GetResource("_PART_OF_"));
    _INV_PART_OF = (Relation)(Relation.GetResource("_INV_PART_OF_"));
    _IS_A = (Relation)(Relation.GetResource("_IS_A_"));
    _INV_IS_A = (Relation)(Relation.GetResource("_INV_IS_A_"));
    _KIND_OF = (Relation)(Relation.GetResource("_KIND_OF_"));
    _INV_KIND_OF = (Relation)(Relation.GetResource("_INV_KIND_OF_"));
    _INSTANCE_OF = (Relation)(Relation.GetResource("_INSTANCE_OF_"));
    _INV_INSTANCE_OF = (Relation)(Relation.GetResource("_INV_INSTANCE_OF_"));
    return true;
  }

  /**
   * The relation leaves the ordered set before its ID changes and rejoins afterwards; changing the
   * ID in place would leave it at a stale position where remove and contains could not find it.
   */
  public void remapID (int ID) {
    _tsRelSet.remove(this);
    super.remapID(ID);
    _tsRelSet.add(this);
  }

  /**
   * Example: "_IS_A_" gives "(ISA)" since every underscore is dropped; only _MOD gets the fixed
   * text.
   */
  public String getPrettyString () {
    StringBuffer ret = new StringBuffer();
    int i=-1;
    char c;
    if (this == _MOD) return(_sPrettyMod);
    // copy the name between parentheses, dropping underscores
    for (ret.append('('); (++i)<_sName.length();)
      switch (c = _sName.charAt(i)) {
      case '_' : {break;}
      default: {ret.append(c);break;}
      }
    ret.append(')');
    return(ret.toString());
  }

  /**
   * m takes this ID, name, alias list and parent list, the lists shared by reference so later
   * changes through either object show in both. Because m now compares equal to this, TreeSet.add
   * keeps the existing entry when this is already in the set. m's old name stops resolving; its
   * children and inverse stay as they were.
   */
  public void merge (Relation m) {
    _tsRelSet.remove(m);
    m._nID=_nID;
    _tsRelSet.add(m);
    _hmResMap.remove(m._sName);
    m._sName = _sName;
    m._alOtherNames=_alOtherNames;
    m._alParents=_alParents;
  }

  /**
   * Adding the same parent twice stores it twice in both lists.
   */
  public void addParent (Relation rel) {
    _alParents.add(rel);
    rel._alChildren.add(this);
  }

  /**
   * With direct_only the live parent list is returned, so callers that modify it change this
   * relation. Otherwise ancestors are collected depth-first without removing duplicates: for
   * _KIND_OF the result is [_IS_A, _SUBSUMED_BY, _MOD]. An ancestor reachable by two paths appears
   * twice, and a cycle in the parent links would recurse without end.
   */
  public ArrayList getParents (boolean direct_only) {
    if (direct_only) return(_alParents);
    Iterator i = _alParents.iterator();
    ArrayList retset = new ArrayList();
    retset.addAll(_alParents);
    while(i.hasNext()) {
      retset.addAll (((Relation)(i.next())).getParents(false));
    }
    return(retset);
  }

  public ArrayList getDirectChildren () {
    return(_alChildren);
  }

  /**
   * Iterates over a second copy so appending descendants to children does not disturb the
   * iterator; _SUBSUMED_BY yields [_PART_OF, _IS_A, _KIND_OF, _INSTANCE_OF].
   */
  public ArrayList getAllChildren () {
    ArrayList children = (ArrayList)(_alChildren.clone());
    Iterator c = ((ArrayList)(children.clone())).iterator();
    while (c.hasNext()) children.addAll(((Relation)(c.next())).getAllChildren());
    return(children);
  }

  /**
   * Reflexive, so a relation counts as its own parent. Direct parents are checked before
   * recursing; _KIND_OF.hasParent(_MOD) is true through _IS_A and _SUBSUMED_BY. Matching goes by
   * equals, that is by ID.
   */
  public boolean hasParent (Relation rel) {
    if (this.equals(rel)) return(true);
    Iterator i = _alParents.iterator();
    while (i.hasNext()) {
      if (rel.equals(i.next())) return (true);
    }
    i = _alParents.iterator();
    while (i.hasNext()) {
      if (((Relation)(i.next())).hasParent(rel)) return (true);
    }
    return(false);
  }

  public void printDef(PrintStream ps, boolean print_all) {
    printDef(ps,print_all,false);
  }

  /**
   * Only the header prints unless print_all is set. With infer_parents, Par lines list every
   * ancestor from getParents(false), possibly repeated, and Dch lines list direct children;
   * without it only direct parents appear.
   */
  public void printDef(PrintStream ps, boolean print_all, boolean infer_parents) {
    Iterator i;
    ps.println("Relation: '"+this+"' ["+_nID+"]");
    if (print_all) {
      ArrayList par = getParents(!infer_parents);
      i=par.iterator();
      while (i.hasNext()) {
	ps.println("   +- Par: "+((Relation)(i.next())));
      }
      if (infer_parents) {
	i=getDirectChildren().iterator();
	while (i.hasNext()) {
	  ps.println("   +- Dch: "+((Relation)(i.next())));
	}
      }

      if (_relInverse != null) {
	ps.println("   +- Inv: "+_relInverse);
      }
    }
  }



  /**
   * Returns null both for null and for a Resource that is not a Relation, so callers test the
   * result instead of catching ClassCastException.
   */
  public static Relation CastToRelation (Resource r) {
    if (r == null) return(null);
    if (_C_RELATION.isAssignableFrom(r.getClass()))
      return((Relation)(r));
    else return(null);
  }

  /**
   * Unlike CastToRelation, a null argument throws NullPointerException from getClass.
   */
  public static boolean IsRelation (Resource r) {
    if (_C_RELATION.isAssignableFrom(r.getClass())) return(true);
    else return(false);
  }

  /**
   * Returns the live set, not a copy.
   */
  static public Set GetRelationSet() {
    return(_tsRelSet);
  }

  /**
   * If name belongs to a Resource that is not a Relation, the cast yields null and the new
   * Relation then collides with that name in the base constructor, which exits the process.
   */
  static public Relation GetOrCreateRelation (String name) {
    Relation r = CastToRelation(GetResource(name));
    if (r==null) {
      r = new Relation(name);
    }
    return(r);
  }

  /**
   * Parent and child links of other relations still refer to this object afterwards.
   */
  public void deleteResource() {
    _tsRelSet.remove(this);
    super.deleteResource();
  }

  /**
   * After the base alias data: inverse flag, then 1 and the inverse ID or the placeholder 0 0,
   * then the parent count and parent IDs. Example: no aliases, marked inverse, inverse ID 7, one
   * parent 5 gives " 0 1 1 7 1 5".
   */
  public void exportToTextStream(PrintStream ps) {
    super.exportToTextStream(ps);
    ps.print(" "+(_bIsInverse?1:0));
    if (_relInverse == null) ps.print(" 0 0");
    else ps.print(" 1 "+_relInverse.getActualID());
    ps.print(" "+_alParents.size());
    Iterator i=_alParents.iterator();
    while(i.hasNext()) ps.print(" " + ((UOO)(i.next())).getActualID());
  }

  /**
   * IDs resolve against the registry, so an inverse or parent not yet loaded is skipped without
   * notice, and parents are appended to whatever _alParents already holds.
   */
  public void importFromTextStream(StreamTokenizer st) throws IOException {
    super.importFromTextStream(st);
    int type = st.nextToken();
    // Every field is read as a number through nval; the token type from nextToken is not checked.
    _bIsInverse=(((int)(st.nval))==1);
    type = st.nextToken();
    if (((int)(st.nval))==1) {
      type = st.nextToken();
      _relInverse = (Relation) Relation.GetResource((int)(st.nval));
      // Sets the back-link so both relations refer to each other, as the constructor does.
      if (_relInverse != null) _relInverse._relInverse=this;
    }
    else {
      // Consumes the placeholder token so the parent count is read from the right position.
      type = st.nextToken();
      _relInverse=null;
    }
    type = st.nextToken();
    int count = (int)(st.nval);
    Relation parent;
    for (int i=0;i<count;i++) {
      type = st.nextToken();
      if ((parent = (Relation)Relation.GetResource((int)(st.nval)))!= null) {
	_alParents.add(parent);
	parent._alChildren.add(this);
      }
    }
  }

  /**
   * Same fields as the text form, but one bit says whether an inverse ID follows, and each count
   * and ID is delta-encoded plus one, the readers subtracting one again; two parents write 3.
   */
  public void exportToBitBuffer(BitBuffer b) {
    super.exportToBitBuffer(b);
    b.push(_bIsInverse);
    if (_relInverse == null) b.push(false);
    else {
      b.push(true);
      b.deltaEncode(_relInverse.getActualID()+1);
    }
    b.deltaEncode(_alParents.size()+1);
    Iterator i=_alParents.iterator();
    while(i.hasNext()) b.deltaEncode(((UOO)(i.next())).getActualID()+1);
  }

  public void importFromBitBuffer(BitBuffer b) {
    super.importFromBitBuffer(b);
    _bIsInverse = b.pop();
    if (b.pop()) {
      _relInverse = (Relation) Relation.GetResource(b.deltaDecode()-1);
      if (_relInverse != null) _relInverse._relInverse=this;
    }
    else {
      _relInverse=null;
    }
    int count = b.deltaDecode()-1;
    Relation parent;
    for (int i=0;i<count;i++) {
      if ((parent = (Relation)Relation.GetResource(b.deltaDecode()-1))!= null) {
	_alParents.add(parent);
	parent._alChildren.add(this);
      }
    }
  }

  /**
   * Each stored ID is an old ID translated through IDMap, Integer to Integer, before lookup. An
   * inverse ID missing from IDMap leaves _relInverse unchanged, whereas every parent ID must be
   * present, since its mapping is unboxed without a check.
   */
  public void mergeFromBitBuffer(BitBuffer b, HashMap IDMap) {
    super.mergeFromBitBuffer(b, IDMap);
    _bIsInverse = b.pop();
    if (b.pop()) {
      int val=b.deltaDecode()-1;
      Integer Irel = (Integer) IDMap.get(new Integer(val));
      if (Irel != null) {
          int irel = Irel.intValue();
          _relInverse = (Relation)Relation.GetResource(irel);
          if (_relInverse != null) _relInverse._relInverse=this;
      }
    }
    else {
      _relInverse=null;
    }
    int count = b.deltaDecode()-1;
    Relation parent;
    for (int i=0;i<count;i++) {
      int val=b.deltaDecode()-1;
      Integer Irel = (Integer)IDMap.get(new Integer(val));
      int irel = Irel.intValue();
      if ((parent=(Relation)Relation.GetResource(irel))!= null) {
	_alParents.add(parent);
	parent._alChildren.add(this);
      }
    }
  }
}
