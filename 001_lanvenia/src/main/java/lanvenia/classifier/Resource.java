/*
 * Keeps a process-wide registry of named, numbered resources: _hmResMap maps names and aliases to
 * resources, _hmResIDMap maps Integer IDs to them, and _nResCount supplies the next automatic ID.
 * Construction registers a resource in both maps, and rename, remapID, merge and deleteResource
 * update them as names and IDs change. Equality, hashing and compareTo go by _nID, while getID
 * maps the two sentinels to the integer extremes for ResourceComparator. Marks use per-set
 * generation counters, so ClearMarks resets a whole marker set in constant time.
 */
package lanvenia.classifier;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import lanvenia.util.BitBuffer;
import lanvenia.util.NovaLog;

public class Resource implements UOO, Markable {

  public static final int _ALL_BITS_ON = -1;
  static public int _nResCount=1;
  /**
   * Declared before the sentinels because their constructors register in both maps.
   */
  static public HashMap _hmResIDMap = new HashMap();
  static public HashMap _hmResMap = new HashMap();
  /**
   * Built first during this class's initialization with the counter at 1, so the sentinels take
   * IDs 1 and 2.
   */
  static public Resource _MIN_RESOURCE = new Resource("_MIN_RESOURCE_");
  static public Resource _MAX_RESOURCE = new Resource("_MAX_RESOURCE_");

  static public Class _C_RESOURCE=null;
  /**
   * Must follow the _C_RESOURCE = null initializer, which would otherwise overwrite the Class that
   * Init stores.
   */
  static public boolean _bResInitialized = Init();

  public String _sName = null;
  public ArrayList _alOtherNames=null;
  public int _nID = 0;
  public boolean _bDeleted = false;

  protected NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "Resource";

  //Marking stuff.
  public long[] _nMarkID = null;
  public int[] _nMarkPattern = null;
  /**
   * Valid marker_set arguments are 0 and 1; other values throw ArrayIndexOutOfBoundsException.
   */
  public final static int _NUM_MARKER_SETS = 2;
  public static long[] _nCurrentMarkID = new long[_NUM_MARKER_SETS];
  public static int[] _nDefaultPattern = new int[_NUM_MARKER_SETS];
  //End marking stuff.

  public Resource () {
    this(null,_nResCount++);
  }

  public Resource (String name) {
    this(name,_nResCount++);
  }

  /**
   * An explicit ID moves _nResCount past it so automatic IDs never reuse it: with the counter at
   * 4, ID 10 sets it to 11. A null name becomes "[10]" for that ID. An already registered name or
   * ID prints a message and exits with status 1.
   */
  public Resource (String name, int ID) {
    Resource tmp;
    _nID = ID;
    if (_nResCount <= _nID) _nResCount = _nID+1;
    if (name == null) _sName = "["+_nID+"]";
    else _sName = name;
    if ((tmp = (Resource) _hmResMap.get(_sName)) != null) {
      System.err.println("The resource '"+_sName+"' is already in use... exiting");
      System.exit(1);
    }
    if ((tmp = (Resource) _hmResIDMap.get(new Integer(_nID))) != null) {
      System.err.println("The resource ID '"+_nID+"' is already in use by "+tmp+"... exiting");
      System.exit(1);
    }
    _bDeleted = false;
    _hmResIDMap.put(new Integer(_nID),this);
    _hmResMap.put(_sName,this);
    // Fresh stamps are 0, equal to the initial generation, so until ClearMarks first runs getMark
    // returns the stored 0 pattern rather than the default.
    _nMarkID = new long[_NUM_MARKER_SETS];
    _nMarkPattern = new int[_NUM_MARKER_SETS];
  }

  public static boolean Init () {
    try {
      _C_RESOURCE = Class.forName("lanvenia.classifier.Resource");
    } catch (ClassNotFoundException e) {
      System.exit(1);
    }
    _MIN_RESOURCE = GetResource("_MIN_RESOURCE_");
    _MAX_RESOURCE = GetResource("_MAX_RESOURCE_");
    return true;
  }

  public void exportToTextStream(PrintStream ps) {
    if (_alOtherNames != null) {
      ps.print(" "+_alOtherNames.size());
      Iterator i = _alOtherNames.iterator();
      while (i.hasNext()) ps.print(" '"+((String)(i.next()))+"'");
    } else {
      ps.print(" 0");
    }
  }

  /**
   * Aliases read here join _alOtherNames only and are not entered in _hmResMap, unlike addAlias.
   */
  public void importFromTextStream(StreamTokenizer st) throws IOException {
    int type = st.nextToken();
    int count = (int)(st.nval);
    for (int i=0;i<count;i++) {
      type = st.nextToken();
      System.out.println("Getting aliases for: " + this);
      if (_alOtherNames==null) _alOtherNames=new ArrayList();
      _alOtherNames.add(st.sval);
    }
  }

  /**
   * A resource without aliases writes 1, since the count is stored plus one.
   */
  public void exportToBitBuffer(BitBuffer b) {
    if (_alOtherNames != null) {
      b.deltaEncode(_alOtherNames.size()+1);
      Iterator i = _alOtherNames.iterator();
      while (i.hasNext()) b.encodeUTF((String)(i.next()));
    } else {
      b.deltaEncode(1);
    }
  }

  public void importFromBitBuffer(BitBuffer b) {
    int count = b.deltaDecode()-1;
    for (int i=0;i<count;i++) {
      System.out.println("Getting aliases for: " + this);
      if (_alOtherNames==null) _alOtherNames=new ArrayList();
      _alOtherNames.add(b.decodeUTF());
    }
  }

  /**
   * IDMap is not consulted; aliases are read as in importFromBitBuffer.
   */
  public void mergeFromBitBuffer(BitBuffer b, HashMap IDMap) {
    int count = b.deltaDecode()-1;
    for (int i=0;i<count;i++) {
      System.out.println("Getting aliases for: " + this);
      if (_alOtherNames==null) _alOtherNames=new ArrayList();
      _alOtherNames.add(b.decodeUTF());
    }
  }

  public String toString () {
    return (_sName);
  }

  public String getPrettyString () {
    return (_sName);
  }

  /**
   * Hash, equals and compareTo use _nID only, so objects with the same ID are interchangeable in
   * maps and sets.
   */
  public int hashCode () {
    return(_nID);
  }

  /**
   * The sentinels report the int extremes so ResourceComparator places them first and last;
   * compareTo uses the raw _nID instead.
   */
  public int getID() {
    if (this == _MIN_RESOURCE) return(Integer.MIN_VALUE);
    if (this == _MAX_RESOURCE) return(Integer.MAX_VALUE);
    return (_nID);
  }

  public int getActualID() {
    return(_nID);
  }

  /**
   * obj must be a Resource: another type throws ClassCastException, null throws
   * NullPointerException.
   */
  public boolean equals(Object obj) {
    return(((Resource)obj)._nID == _nID);
  }

  public int compareTo (Object o) {
    Resource r = (Resource) o;
    if (_nID < r._nID) return(-1);
    else if (_nID > r._nID) return(1);
    else return(0);
  }

  /**
   * Only the ID map changes, as the name is unchanged; the old ID entry goes first so it no longer
   * resolves.
   */
  public void remapID (int ID) {
    _hmResIDMap.remove(new Integer(_nID));
    _nID = ID;
    if (_nResCount <= _nID) _nResCount = _nID+1;
    _hmResIDMap.put(new Integer(_nID),this);
  }

  /**
   * Bumping the generation makes every stored mark in that set stale at once, so getMark falls
   * back to the default without visiting any resource.
   */
  public static void ClearMarks(int marker_set) {
    _nCurrentMarkID[marker_set]++;
  }

  public static void SetDefaultMark(int pattern, int marker_set) {
    _nDefaultPattern[marker_set] = pattern;
  }

  public void setMark (int pattern,int marker_set) {
    _nMarkID[marker_set]=_nCurrentMarkID[marker_set];
    _nMarkPattern[marker_set]=pattern;
  }

  /**
   * On a stale stamp the mark restarts from the default: default 0b0001 with pattern 0b0100 gives
   * 0b0101.
   */
  public void addMark (int pattern,int marker_set) {
    if (_nMarkID[marker_set]==_nCurrentMarkID[marker_set])
      _nMarkPattern[marker_set] |= pattern;
    else {
      _nMarkID[marker_set]=_nCurrentMarkID[marker_set];
      _nMarkPattern[marker_set]=pattern | _nDefaultPattern[marker_set];
    }
  }

  public int getMark(int marker_set) {
    if (_nMarkID[marker_set] == _nCurrentMarkID[marker_set])
      return _nMarkPattern[marker_set];
    else return _nDefaultPattern[marker_set];
  }

  /**
   * True when every bit of pattern is set in the mark: mark 0b0110 fills the only clear bit of
   * ~0b0100, giving -1, while pattern 0b1000 leaves bit 3 clear.
   */
  public boolean containsMark (int pattern,int marker_set) {
    return ((getMark(marker_set)|~pattern) == _ALL_BITS_ON);
  }

  /**
   * Aliases stay mapped; only the primary name entry moves.
   */
  public void rename (String name) {
    _hmResMap.remove(_sName);
    _sName=name;
    _hmResMap.put(_sName,this);
  }

  /**
   * A clash is only reported: the entry is then overwritten, so the alias resolves to this
   * resource.
   */
  public void addAlias (String name) {
    if (_hmResMap.get(name)!=null) {
      System.err.println("The resource/alias '"+name+"' is already in use");
    }
    if (_alOtherNames==null) {
      _alOtherNames=new ArrayList();
    }
    _alOtherNames.add(name);
    _hmResMap.put(name,this);
  }

  public int getNumAliases () {
    if (_alOtherNames!=null) return(_alOtherNames.size());
    else return(0);
  }

  public String getAlias(int i) {
    if (_alOtherNames!=null) return((String)(_alOtherNames.get(i)));
    else return(null);
  }

  /**
   * m adopts this ID, name and alias list, shared by reference, and its old name stops resolving;
   * the ID map is left as it was.
   */
  public void merge (Resource m) {
    m._nID=_nID;
    _hmResMap.remove(m._sName);
    m._sName = _sName;
    m._alOtherNames=_alOtherNames;
  }

  public void printDef(PrintStream ps, boolean print_all) {
    ps.println("Resource: '"+this+"' ["+_nID+"]");
  }

  public static Resource GetResource (int index) {
    return ((Resource)(_hmResIDMap.get(new Integer(index))));
  }

  public static Resource GetResource (String name) {
    return ((Resource)(_hmResMap.get(name)));
  }

  public static Resource GetOrCreateResource (String name) {
    Resource r = GetResource(name);
    if (r==null) {
      r = new Resource(name);
    }
    return(r);
  }

  /**
   * Derived from the counter, so deleted resources and IDs skipped by explicit numbering are
   * counted.
   */
  public static int GetNumResources() {
    return(_nResCount-1);
  }

  /**
   * Returns the live set of Integer IDs, not Resource objects.
   */
  public static Set GetAllResources() {
    return(_hmResIDMap.keySet());
  }

  /**
   * The name entry is removed before the name gets its prefix, since the map is keyed by the old
   * name; the object survives with _bDeleted set.
   */
  public void deleteResource() {
    _hmResMap.remove(_sName);
    _sName="Deleted:"+_sName;
    _hmResIDMap.remove(new Integer(_nID));
    int nalias = getNumAliases();
    for (int i=0; i<nalias; i++) {
      _hmResMap.remove(getAlias(i));
    }
    _bDeleted = true;
  }

  /**
   * An unknown name makes GetResource return null, so the call throws NullPointerException.
   */
  public static void DeleteResource(String name) {
    Resource.GetResource(name).deleteResource();
  }

  public static class ResourceComparator implements Comparator {
    public boolean equals (Object obj) {
      return(this == obj);
    }
    /**
     * Example: IDs 3, -3 and 2 sort as 2, -3, 3. Negating Integer.MIN_VALUE overflows back to
     * itself, so _MIN_RESOURCE keeps a negative absolute value and still sorts first.
     */
    public int compare (Object o1, Object o2) {
      // Orders by absolute ID first, then negative before positive.
      int uoo1 = ((UOO)o1).getID();
      int uoo2 = ((UOO)o2).getID();
      int abs_uoo1 = (uoo1<0)?-uoo1:uoo1;
      int abs_uoo2 = (uoo2<0)?-uoo2:uoo2;
      if (abs_uoo1 < abs_uoo2) return(-1);
      else if (abs_uoo1 > abs_uoo2) return(1);
      else if (uoo1 < uoo2) return(-1);
      else if (uoo1 > uoo2) return(1);
      else return(0);
    }
  }

  public static void main (String a[]) {
    System.out.println("Init test: "+_C_RESOURCE+", "+_bResInitialized);
  }
}
