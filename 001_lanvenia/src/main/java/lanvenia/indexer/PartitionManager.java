package lanvenia.indexer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanvenia.lexmorph.LiteMorph;
import lanvenia.retrieval.AccumulatorSet;
import lanvenia.retrieval.QueryEvaluator;
import lanvenia.retrieval.SearchRequest;
import lanvenia.util.FileLock;
import lanvenia.util.FileLockException;
import lanvenia.util.MetaFile;
import lanvenia.util.NovaLog;

/**
 *  Manages the partitions of one index directory: hands out partition
 *  numbers, keeps the list of active partitions, applies deletions and
 *  merges partitions.  There is one manager per index directory in a
 *  process.
 *  <p>
 *  The index directory holds, besides the partition files named by the
 *  make*File methods:
 *  <ul>
 *  <li><code>PL</code>, the partition list: the next partition number,
 *      the number of active partitions and their numbers (ints);
 *  <li><code>MF</code>, the field meta file shared by all partitions;
 *  <li><code>MERGES</code>, the merges in progress (see MergeFile).
 *  </ul>
 *  The partition list and the merge file are read and written under file
 *  locks in the lock directory, so several processes can share an index.
 */
public class PartitionManager {

  /**
   *  Opens (or creates) the index in the given directory, without
   *  loading any other process's lock directory.
   *  @param indexDir the index directory
   *  @param entryType the name of the postings entry type ("AWord", "Word", "Doc")
   */
  public PartitionManager(String indexDir, String entryType) throws IOException {
    this(indexDir, entryType, false, null);
  }

  protected PartitionManager(String indexDir, String entryType, boolean updating,
                             String lockDir) throws IOException {
    File dir = new File(indexDir);
    if (!dir.exists() && !dir.mkdirs())
      throw new IOException("Unable to create index directory: " + indexDir);
    this.indexDir = dir.getPath();
    this.entryName = (entryType == null) ? "AWord" : entryType;
    this.entryType = EntryFactory.getType(entryName);
    if (this.entryType < 0)
      this.entryType = EntryFactory.registerEntryType(entryName);
    if (this.entryType < 0)
      throw new IOException("Unknown entry type: " + entryName);
    this.updating = updating;
    this.lockDir = (lockDir == null) ? dir : new File(lockDir);
    if (!this.lockDir.exists())
      this.lockDir.mkdirs();
    listFile = new File(dir, "PL");
    listLock = new FileLock(this.lockDir, listFile);
    mergeFile = new MergeFile(this.lockDir, new File(dir, "MERGES"));
    metaFile = new MetaFile(new File(dir, "MF"));
    loadPartitions();
  }

  public static PartitionManager getManager(String indexDir) throws IOException {
    return getManager(indexDir, "AWord");
  }

  public static PartitionManager getManager(String indexDir, String entryType)
    throws IOException {
    return getManager(indexDir, entryType, false);
  }

  public static PartitionManager getManager(String indexDir, String entryType,
                                            boolean updating) throws IOException {
    return getManager(indexDir, entryType, updating, null);
  }

  /**
   *  Returns the manager of the given index directory, opening it if this
   *  process has not opened it yet.
   *  @param updating true if documents indexed again replace their older
   *         versions
   *  @param lockDir the directory for lock files, null for the index directory
   */
  public static PartitionManager getManager(String indexDir, String entryType,
                                            boolean updating, String lockDir)
    throws IOException {
    String key = new File(indexDir).getCanonicalPath();
    synchronized (managers) {
      PartitionManager m = (PartitionManager) managers.get(key);
      if (m == null) {
        m = new PartitionManager(indexDir, entryType, updating, lockDir);
        managers.put(key, m);
      }
      else if (updating) {
        m.updating = true;
      }
      return m;
    }
  }

  // ------------------------------------------------------------- file names

  public static File makeDictionaryFile(String dir, int part) {
    return new File(dir, "p" + part + ".dict");
  }

  public static File makePostingsFile(String dir, int part) {
    return new File(dir, "p" + part + ".post");
  }

  public static File makeTaxonomyFile(String dir, int part) {
    return new File(dir, "p" + part + ".tax");
  }

  public File makeDictionaryFile(int part) { return makeDictionaryFile(indexDir, part); }

  public File makePostingsFile(int part) { return makePostingsFile(indexDir, part); }

  public File makeTaxonomyFile(int part) { return makeTaxonomyFile(indexDir, part); }

  public File makeFieldFile(int part) { return new File(indexDir, "p" + part + ".fs"); }

  public File makeDeletedDocsFile(int part) { return new File(indexDir, "p" + part + ".del"); }

  /** The marker left when a partition has been merged away. */
  public File makeRemovedPartitionFile(int part) {
    return new File(indexDir, "p" + part + ".rem");
  }

  // --------------------------------------------------------- partition list

  /** Reads the partition list and loads the partitions not yet loaded,
   *  closing those no longer listed. */
  protected synchronized void loadPartitions() throws IOException {
    List nums = readList(true);
    Map newActive = new HashMap();
    for (Iterator i = nums.iterator(); i.hasNext(); ) {
      Integer n = (Integer) i.next();
      DiskPartition p = (DiskPartition) active.get(n);
      if (p == null) {
        try {
          p = new DiskPartition(n.intValue(), this);
        } catch (IOException ioe) {
          log.error(logTag, 1, "Unable to load partition " + n, ioe);
          continue;
        }
      }
      newActive.put(n, p);
    }
    for (Iterator i = active.values().iterator(); i.hasNext(); ) {
      DiskPartition p = (DiskPartition) i.next();
      if (!newActive.containsValue(p))
        p.close();
    }
    active = newActive;
    listModified = listFile.lastModified();
  }

  /** Reads the partition list file.  Sets nextPartNumber.
   *  @param lock take the list lock while reading */
  protected List readList(boolean lock) throws IOException {
    List ret = new ArrayList();
    if (lock) lockList();
    try {
      if (!listFile.exists()) return ret;
      DataInputStream in = new DataInputStream(new FileInputStream(listFile));
      try {
        nextPartNumber = in.readInt();
        int n = in.readInt();
        for (int i = 0; i < n; i++)
          ret.add(new Integer(in.readInt()));
      } finally {
        in.close();
      }
      return ret;
    } finally {
      if (lock) unlockList();
    }
  }

  protected void writeList(List nums) throws IOException {
    DataOutputStream out = new DataOutputStream(new FileOutputStream(listFile));
    try {
      out.writeInt(nextPartNumber);
      out.writeInt(nums.size());
      for (Iterator i = nums.iterator(); i.hasNext(); )
        out.writeInt(((Integer) i.next()).intValue());
    } finally {
      out.close();
    }
  }

  protected void lockList() throws IOException {
    try {
      listLock.acquireLock();
    } catch (FileLockException fle) {
      throw new IOException("Unable to lock partition list: " + fle.getMessage());
    }
  }

  protected void unlockList() throws IOException {
    try {
      listLock.releaseLock();
    } catch (FileLockException fle) {
      throw new IOException("Unable to unlock partition list: " + fle.getMessage());
    }
  }

  /** Changes the partition list on disk: removes <code>remove</code>, adds
   *  <code>add</code> (if not negative). */
  protected void updateList(List remove, int add) throws IOException {
    lockList();
    try {
      List nums = readList(false);
      if (remove != null) nums.removeAll(remove);
      if (add >= 0 && !nums.contains(new Integer(add))) nums.add(new Integer(add));
      writeList(nums);
    } finally {
      unlockList();
    }
  }

  /** Reserves and returns a new partition number. */
  public int getNextPartitionNumber() {
    synchronized (listLock) {
      try {
        lockList();
        try {
          List nums = readList(false);
          if (nextPartNumber < 1) nextPartNumber = 1;
          int ret = nextPartNumber++;
          writeList(nums);
          return ret;
        } finally {
          unlockList();
        }
      } catch (IOException ioe) {
        log.error(logTag, 1, "Error reading partition list", ioe);
        throw new RuntimeException("Unable to reserve a partition number", ioe);
      }
    }
  }

  /**
   *  Adds a partition just dumped from memory.  When updating, the
   *  documents it holds replace those with the same keys in the older
   *  partitions.
   *  @param partNumber the number of the new partition
   *  @param docKeys the keys of the documents in the new partition
   */
  public void addNewPartition(int partNumber, ArrayList docKeys) {
    DiskPartition np;
    synchronized (this) {
      try {
        np = new DiskPartition(partNumber, this);
      } catch (IOException ioe) {
        log.error(logTag, 1, "Unable to load new partition " + partNumber, ioe);
        return;
      }
      if (updating && docKeys != null && docKeys.size() > 0) {
        for (Iterator i = active.values().iterator(); i.hasNext(); ) {
          DiskPartition p = (DiskPartition) i.next();
          p.updatePartition(docKeys);
          p.writeDeletedMap();
        }
      }
      try {
        updateList(null, partNumber);
      } catch (IOException ioe) {
        log.error(logTag, 1, "Unable to write partition list", ioe);
      }
      active.put(new Integer(partNumber), np);
      newParts.add(new Integer(partNumber));
      listModified = listFile.lastModified();
    }
    if (activateNew)
      startMerge(mergeGeometric());
  }

  /** Returns the active partitions, in partition number order. */
  public synchronized DiskPartition[] getPartitionArray() {
    List l = new ArrayList(active.values());
    Collections.sort(l);
    return (DiskPartition[]) l.toArray(new DiskPartition[l.size()]);
  }

  /** Returns an iterator over the active partitions. */
  public Iterator getActiveIterator() {
    DiskPartition[] parts = getPartitionArray();
    List l = new ArrayList();
    for (int i = 0; i < parts.length; i++) l.add(parts[i]);
    return l.iterator();
  }

  public MetaFile getMetaFile() { return metaFile; }

  /** Returns the number of (undeleted) documents in the index. */
  public synchronized int getNDocs() {
    int n = 0;
    for (Iterator i = active.values().iterator(); i.hasNext(); )
      n += ((DiskPartition) i.next()).getNDocs();
    return n;
  }

  /** Returns the average document length over the index. */
  public synchronized float getAvgLen() {
    double tot = 0;
    int n = 0;
    for (Iterator i = active.values().iterator(); i.hasNext(); ) {
      DiskPartition p = (DiskPartition) i.next();
      tot += (double) p.getAvgLen() * p.getMaxSequenceNum();
      n += p.getMaxSequenceNum();
    }
    return n == 0 ? 0 : (float) (tot / n);
  }

  /** Returns the name of the index: the name of its directory. */
  public String getName() { return new File(indexDir).getName(); }

  // --------------------------------------------------------------- settings

  public void setUpdating(boolean b) { updating = b; }

  /** If true, merges are considered each time a new partition is added. */
  public void setActivateNew(boolean b) { activateNew = b; }

  /** If true, merges run in their own thread. */
  public void setMergeAsync(boolean b) { mergeAsync = b; }

  /** The number of partitions of about the same size that trigger a merge. */
  public void setMergeRate(int n) { if (n > 1) mergeRate = n; }

  /** The largest number of partitions merged at once. */
  public void setMergeBlockSize(int n) { if (n > 1) mergeBlockSize = n; }

  // ------------------------------------------------------------ maintenance

  /** Deletes the document with the given key from every partition. */
  public synchronized void deleteDocument(String key) {
    for (Iterator i = active.values().iterator(); i.hasNext(); ) {
      DiskPartition p = (DiskPartition) i.next();
      if (p.deleteDocument(key))
        p.writeDeletedMap();
    }
  }

  /** Deletes the documents with the given keys (Strings). */
  public synchronized void deleteDocuments(List keys) {
    for (Iterator i = active.values().iterator(); i.hasNext(); ) {
      DiskPartition p = (DiskPartition) i.next();
      boolean changed = false;
      for (Iterator k = keys.iterator(); k.hasNext(); ) {
        if (p.deleteDocument((String) k.next()))
          changed = true;
      }
      if (changed)
        p.writeDeletedMap();
    }
  }

  /** Rewrites every partition that has deleted documents without them. */
  public void purge() {
    DiskPartition[] parts = getPartitionArray();
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].deletions.getNDeleted() > 0) {
        ArrayList l = new ArrayList();
        l.add(new Integer(parts[i].partNumber));
        new Merger(l).merge();
      }
    }
  }

  /**
   *  Chooses partitions to merge: when mergeRate partitions have about
   *  the same size (the same power of mergeRate documents), up to
   *  mergeBlockSize of the smallest such partitions are chosen.
   *  Partitions in a merge already in progress are never chosen.
   *  @return the numbers of the chosen partitions, or null
   */
  public synchronized ArrayList mergeGeometric() {
    List nums = new ArrayList(active.keySet());
    try {
      mergeFile.read();
      mergeFile.filter(nums);
    } catch (Exception e) {
      log.warn(logTag, 2, "Unable to read merge file", e);
      return null;
    }
    Map levels = new HashMap();
    for (Iterator i = nums.iterator(); i.hasNext(); ) {
      Integer n = (Integer) i.next();
      DiskPartition p = (DiskPartition) active.get(n);
      int level = 0;
      for (int s = p.getMaxSequenceNum(); s >= mergeRate; s /= mergeRate) level++;
      Integer lk = new Integer(level);
      List l = (List) levels.get(lk);
      if (l == null) levels.put(lk, l = new ArrayList());
      l.add(n);
    }
    List keys = new ArrayList(levels.keySet());
    Collections.sort(keys);
    for (Iterator i = keys.iterator(); i.hasNext(); ) {
      List l = (List) levels.get(i.next());
      if (l.size() >= mergeRate) {
        Collections.sort(l);
        ArrayList ret = new ArrayList();
        for (int j = 0; j < l.size() && j < mergeBlockSize; j++) ret.add(l.get(j));
        return ret;
      }
    }
    return null;
  }

  /** Merges all the active partitions into one. */
  public void mergeAll() {
    ArrayList nums;
    synchronized (this) {
      nums = new ArrayList(active.keySet());
    }
    if (nums.size() > 1) {
      Collections.sort(nums);
      new Merger(nums).merge();
    }
  }

  /** Merges the partitions added since this manager was opened into one. */
  public void mergeNew() {
    ArrayList nums;
    synchronized (this) {
      nums = new ArrayList();
      for (Iterator i = newParts.iterator(); i.hasNext(); ) {
        Object n = i.next();
        if (active.containsKey(n)) nums.add(n);
      }
    }
    if (nums.size() > 1)
      new Merger(nums).merge();
  }

  /** Returns a merger for the given partition numbers, null if there are none. */
  public Merger getMerger(ArrayList partNumbers) {
    if (partNumbers == null || partNumbers.size() == 0) return null;
    return new Merger(partNumbers);
  }

  protected void startMerge(ArrayList nums) {
    final Merger m = getMerger(nums);
    if (m == null) return;
    if (!mergeAsync) {
      m.merge();
      return;
    }
    Thread t = new Thread(new Runnable() {
        public void run() { m.merge(); }
      }, "Merger");
    synchronized (mergeThreads) {
      mergeThreads.add(t);
    }
    t.start();
  }

  /** Merges a set of partitions into a new one, which replaces them. */
  public class Merger {
    protected List nums;

    public Merger(List partNumbers) {
      nums = new ArrayList(partNumbers);
    }

    public void merge() {
      try {
        mergeFile.lock();
        try {
          mergeFile.read();
          List free = mergeFile.filter(new ArrayList(nums));
          if (free.size() != nums.size()) {
            log.log(logTag, 2, "Partitions already being merged: " + nums);
            return;
          }
          mergeFile.addMerge(nums);
          mergeFile.write();
        } finally {
          mergeFile.unlock();
        }
      } catch (Exception e) {
        log.error(logTag, 1, "Unable to register merge of " + nums, e);
        return;
      }
      try {
        doMerge();
      } finally {
        try {
          mergeFile.lock();
          try {
            mergeFile.read();
            mergeFile.removeMerge(nums);
            mergeFile.write();
          } finally {
            mergeFile.unlock();
          }
        } catch (Exception e) {
          log.error(logTag, 1, "Unable to unregister merge of " + nums, e);
        }
      }
    }

    protected void doMerge() {
      synchronized (PartitionManager.this) {
        List parts = new ArrayList();
        for (Iterator i = nums.iterator(); i.hasNext(); ) {
          Integer n = (Integer) i.next();
          DiskPartition p = (DiskPartition) active.get(n);
          if (p == null) {
            log.warn(logTag, 1, "Partition not active, not merged: " + n);
            return;
          }
          // Deletions made by other processes are taken in before merging.
          p.readDeletedMap(true);
          parts.add(p);
        }
        if (parts.size() == 0) return;
        int newNum;
        try {
          newNum = ((DiskPartition) parts.get(0)).merge(parts, entryName, mergeSpace);
        } catch (Exception e) {
          log.error(logTag, 1, "Error merging " + nums, e);
          return;
        }
        DiskPartition np = null;
        if (newNum >= 0) {
          try {
            np = new DiskPartition(newNum, PartitionManager.this);
          } catch (IOException ioe) {
            log.error(logTag, 1, "Unable to load merged partition " + newNum, ioe);
            DiskPartition.reap(PartitionManager.this, newNum);
            return;
          }
        }
        try {
          updateList(nums, newNum);
        } catch (IOException ioe) {
          log.error(logTag, 1, "Unable to write partition list", ioe);
          return;
        }
        for (Iterator i = parts.iterator(); i.hasNext(); ) {
          DiskPartition p = (DiskPartition) i.next();
          Integer n = new Integer(p.partNumber);
          active.remove(n);
          newParts.remove(n);
          p.close();
          p.delete();
        }
        if (np != null) {
          active.put(new Integer(newNum), np);
          newParts.add(new Integer(newNum));
        }
        listModified = listFile.lastModified();
        log.log(logTag, 2, "Merged " + nums + " into " + newNum);
      }
    }
  }

  /**
   *  Housekeeping before a query: takes in partitions added or merged and
   *  documents deleted by other processes.
   */
  public synchronized void checkHK() {
    if (listFile.lastModified() != listModified) {
      try {
        loadPartitions();
      } catch (IOException ioe) {
        log.error(logTag, 1, "Unable to reload partition list", ioe);
      }
    }
    for (Iterator i = active.values().iterator(); i.hasNext(); ) {
      DiskPartition p = (DiskPartition) i.next();
      Long mod = new Long(p.delFile.lastModified());
      if (!mod.equals(delModified.get(p))) {
        p.readDeletedMap(true);
        delModified.put(p, mod);
      }
    }
  }

  /**
   *  Recovers an index after a crash: removes stale locks and the record
   *  of unfinished merges, and the files of partitions that are not in
   *  the partition list (left by unfinished dumps and merges).
   */
  public synchronized void recover(String dir) throws IOException {
    File d = new File(dir);
    File[] locks = lockDir.listFiles();
    for (int i = 0; locks != null && i < locks.length; i++)
      if (locks[i].getName().endsWith(".lock")) locks[i].delete();
    new File(d, "MERGES").delete();
    List nums = readList(true);
    File[] files = d.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      String name = files[i].getName();
      int dot = name.indexOf('.');
      if (!name.startsWith("p") || dot < 2) continue;
      try {
        Integer n = new Integer(Integer.parseInt(name.substring(1, dot)));
        if (!nums.contains(n)) files[i].delete();
      } catch (NumberFormatException nfe) {
      }
    }
    loadPartitions();
  }

  /**
   *  Evaluates a query over the active partitions.
   *  @param fields the fields whose matches get a multiplier
   *  @param fieldMultipliers the multiplier of each field
   *  @param timeLimitMs the time limit for the query (ms)
   *  @param sliceTimeLimitMs the time limit for wild card expansion (ms)
   */
  public AccumulatorSet evaluateQuery(SearchRequest q, LiteMorph morph, String[] fields,
                                      float[] fieldMultipliers, int timeLimitMs,
                                      int sliceTimeLimitMs) {
    QueryEvaluator eval = new QueryEvaluator(q);
    if (fields != null) {
      Map mults = new HashMap();
      for (int i = 0; i < fields.length; i++)
        mults.put(fields[i], new Float(fieldMultipliers[i]));
      eval.setFieldMultipliers(mults);
      // the multipliers weigh passages within one field
      eval.noFieldCross = true;
    }
    eval.setQueryTimeLimit(timeLimitMs);
    eval.setWCTimeLimit(sliceTimeLimitMs);
    checkHK();
    return eval.evaluate(getPartitionArray(), morph);
  }

  // --------------------------------------------------------------- shutdown

  /** Waits for merges in progress, then closes all partitions. */
  public void shutdown() throws IOException {
    while (true) {
      Thread t;
      synchronized (mergeThreads) {
        if (mergeThreads.size() == 0) break;
        t = (Thread) mergeThreads.remove(0);
      }
      try {
        t.join();
      } catch (InterruptedException ie) {
        break;
      }
    }
    synchronized (this) {
      for (Iterator i = active.values().iterator(); i.hasNext(); )
        ((DiskPartition) i.next()).close();
      active.clear();
    }
    synchronized (managers) {
      for (Iterator i = managers.values().iterator(); i.hasNext(); )
        if (i.next() == this) i.remove();
    }
  }

  public void close() throws IOException {
    shutdown();
  }

  public String toString() {
    return "PM: " + indexDir;
  }

  /** The code of the postings entry type. */
  public int entryType;
  /** The name of the postings entry type. */
  public String entryName;
  public String indexDir;
  public File lockDir;
  public MetaFile metaFile;
  /** Bytes of memory available to a merge. */
  public int mergeSpace = 8 * 1024 * 1024;
  /** True if a document indexed again replaces the older version. */
  public boolean updating;

  protected boolean activateNew;
  protected boolean mergeAsync;
  protected int mergeRate = 5;
  protected int mergeBlockSize = 20;

  protected int nextPartNumber = 1;
  protected File listFile;
  protected FileLock listLock;
  protected long listModified;
  protected MergeFile mergeFile;
  /** Active partitions by number (Integer). */
  protected Map active = new HashMap();
  /** Numbers of the partitions added by this process. */
  protected List newParts = new ArrayList();
  protected Map delModified = new HashMap();
  protected List mergeThreads = new ArrayList();

  protected static Map managers = new HashMap();

  protected static NovaLog log = NovaLog.getNovaLog();
  protected static String logTag = "PM";
}
