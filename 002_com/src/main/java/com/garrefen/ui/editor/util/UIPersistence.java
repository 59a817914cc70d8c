package com.garrefen.ui.editor.util;

import com.garrefen.object.GenericObject;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class accesses a file that is used to store some persistent UI state.
 * <p>Among other things, it is used to determine whether a given dialog has
 * been disabled.  When a UI dialog with a "Do not show again" checkbox is
 * disabled, it simply returns the default response without displaying.  For
 * all controllers/dialogs, one should consult the appropriate method in this
 * class as necessary.  This file controls that behavior.
 * <p>Some dialogs may contain fly-away lists (path history, filter history, etc).
 * This class is used to store these as well.
 * <p>For simplicity of implementation we store these choices in simple files,
 * IDM is not required.
 */
public class UIPersistence
{
  public static final String code_id = "$Id: UIPersistence.java,v 1.8 2008/11/05 21:57:19 builder Exp $";

  // The property name for the suppressed property of a dialog
  private static final String DIALOG_PROP_SUPPRESS = "suppress";
  
  // The property name for the history property of a field
  private static final String FIELD_PROP_HISTORY = "history";
  
  // Maps canonical path -> instance
  private static Map _fileToInstance = new HashMap();
  
  /**
   * Returns a singleton instance for the given file.
   */
  public static UIPersistence getInstance(File forFile) {
    // The file and its parent directories are created first so the canonical path is taken for an
    // existing file. An existing file is left untouched. Different File objects naming the same
    // file share one instance.
    try {
      forFile.getAbsoluteFile().getParentFile().mkdirs();
      forFile.createNewFile();      

      String key = forFile.getCanonicalPath();

      // The lookup and the insert run under one lock, so concurrent callers for one path get the
      // same instance and only one Saver thread is started for it.
      synchronized (_fileToInstance) {
        UIPersistence rv = (UIPersistence)_fileToInstance.get(key);
        if (rv == null) {
          rv = new UIPersistence(forFile);
          _fileToInstance.put(key, rv);
        }
        return rv;
      }      
    }
    catch (IOException e) {
      // A failure to create the file or resolve its path reaches the caller as an unchecked
      // exception, and no instance is returned.
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  //
  // Instance Members
  //
  ///////////////////////////////////////////////////////////////////////////

  /**
   * <p>A Saver is a daemon thread that saves the state of this file
   * as necessary.</p>
   */
  private class Saver extends Thread {
    Saver() {
    }
    
    /**
     * Wakes at least every 5 seconds and writes only if something changed since the last save.
     * wait releases the monitor, so other methods can update state in between. An interrupt is
     * printed and the loop keeps going. As a daemon it never keeps the JVM alive.
     */
    public void run() {
      while (true) {
        synchronized(UIPersistence.this) {
          try {
            UIPersistence.this.wait(5*1000);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          
          if (_dirty) {
            forceSave();
          }
        }
      }
    }
  }
  
  /**
   * Marks the state as dirty; the Saver thread will perform
   * the save on its next pass.
   */
  private void requestSave() {
    // Only sets the flag. The write happens up to about 5 seconds later on the Saver thread, or
    // sooner if forceSave is called.
    synchronized (this) {
      _dirty = true;
    }
  }

  /**
   * Forces the save to be made immediately.  This will typically
   * be called by the Saver daemon thread, but it is also public
   * in case immediate synchronous save behavior is desired.
   * <p>This writes the file out, so it may be expensive.  Typically
   * all processing apart from the write should be finished quickly.
   * Most callers should probably call requestSave rather than this
   * method.
   */
  public void forceSave()
  {
    // The snapshot goes into a fresh object under the instance lock, so it reflects one consistent
    // state. Removed dialogs and histories are absent from the written file. Clearing _dirty here
    // means a change made after the snapshot sets it again and is saved on a later pass.
    GenericObject obj = new GenericObject();
    
    synchronized(this) {
      storeDisabledDialogs(obj);
      storeFieldHistories(obj);
      _dirty = false;
    
    if (_file != null) {
      // Second lock so that we serialize after putting into the object.
      // Also useful to sync on the file to avoid concurrency if interleaved.
      synchronized (_file) {
        String text = obj.toXml();
        try { Util.writeFile(_file, text); }
        catch (GarrefenException e) { e.printStackTrace(); }
      }
    }
    }
  }
  
  
  /** The file where the state is stored, if any. */
  private File _file;
  
  /** True when there are changes that should be saved */
  private boolean _dirty;
  
  /** The set of dialogs that have been disabled. */
  private Set _disabledDialogs;
  
  /** 
   * Map of key -> fly-away list.  A fly-away list is a list of
   * values that has been entered, in last-accessed order.
   * It is useful since it helps to avoid data entry and makes
   * information easily available to the end user.
   */
  private Map _fieldHistories;
  
  /** The maximum history size for classes without a policy */
  private int _maxHistorySize;
  
  /**
   * An empty file yields empty state. A read or parse failure is printed and the instance starts
   * empty. The maximum history size defaults to 30.
   */
  private UIPersistence(File forFile) {
    _disabledDialogs = new HashSet();
    _fieldHistories = new HashMap();
    _maxHistorySize = 30;
    _dirty = false;
    
    _file = forFile;
    
    GenericObject obj = new GenericObject();
    if (forFile.exists()) {
      try {
        String data = Util.readFile(forFile);
        if (data.length() > 0) {
          obj = (GenericObject)XmlObjectFactory.create(data, true);
        }
      }
      catch (GarrefenException e) {
        e.printStackTrace();
      }
    }
    
    loadDisabledDialogs(obj);
    loadFieldHistories(obj);
    
    // Started only after loading, so the Saver never writes a partly loaded state.
    Thread t = new Saver();
    t.setDaemon(true);
    t.start();
  }
  
  ///////////////////////////////////////////////////////////////////////////
  //
  // Convenience Methods for Accessing Data
  //
  ///////////////////////////////////////////////////////////////////////////

  /** 
   * @return The maximum number of items that should be stored in 
   * fly-away history lists. 
   */
  public int getMaxHistorySize() {
    return _maxHistorySize;
  }
  /**
   * Applies on later adds and default reads; stored lists longer than the new size are trimmed
   * only on their next add.
   */
  public void setMaxHistorySize(int size) {
    _maxHistorySize = size;
  }

  /////////////////////////////////////////////////////////////////////
  //
  // Serialization
  //
  /////////////////////////////////////////////////////////////////////
  
  private static GenericObject getSubtree(GenericObject root, String name) {
    // A missing or non-GenericObject value is replaced by an empty subtree stored in root, so
    // callers always get a writable subtree. This mutates root.
    Object rv = root.get(name);
    if (!(rv instanceof GenericObject)) {
      rv = new GenericObject();
      root.put(name, rv);
    }
    return (GenericObject)rv;
  }
  private static GenericObject getDialogsSubtree(GenericObject root) {
    return getSubtree(root, "dialogs");
  }
  private static GenericObject getFieldsSubtree(GenericObject root) {
    return getSubtree(root, "fields");
  }
  
  /**
   * Loads the set of disabled dialogs from the given GenericObject,
   * and store it privately.
   */
  private void loadDisabledDialogs(GenericObject root) {
    // Each key of the dialogs subtree is taken as a dialog id. Only ids whose suppress value reads
    // true are added.
    GenericObject subtree = getDialogsSubtree(root);
    Set ids = subtree.keySet();
    for (Iterator iter = ids.iterator(); iter.hasNext(); ) {
      String id = (String)iter.next();
      if (subtree.getBoolean(id + "." + DIALOG_PROP_SUPPRESS)) {
        _disabledDialogs.add(id);
      }
    }    
  }
  
  /**
   * Stores the disabled dialogs into the given GenericObject.
   */
  private void storeDisabledDialogs(GenericObject root) {
    GenericObject subtree = getDialogsSubtree(root);
    for (Iterator iter = _disabledDialogs.iterator(); iter.hasNext(); ) {
      String id = (String)iter.next();
      // Only suppressed dialogs are written; a re-enabled dialog is absent and loads back as not
      // suppressed.
      subtree.put(id + "." + DIALOG_PROP_SUPPRESS, Boolean.TRUE);
    }    
  }
  
  /**
   * Loads the field histories from the given GenericObject,
   * and stores them privately.
   */
  private void loadFieldHistories(GenericObject root) {
    GenericObject subtree = getFieldsSubtree(root);
    Set ids = subtree.keySet();
    for (Iterator iter = ids.iterator(); iter.hasNext(); ) {
      String id = (String)iter.next();
      // Lists are taken as stored and are not trimmed to the maximum size on load.
      List items = subtree.getList(id + "." + FIELD_PROP_HISTORY);
      _fieldHistories.put(id, items);
    }
  }

  /**
   * Stores copies of the field histories into the given GenericObject.
   */
  private void storeFieldHistories(GenericObject root) {
    GenericObject subtree = getFieldsSubtree(root);
    for (Iterator iter = _fieldHistories.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iter.next();
      String id = (String)entry.getKey();
      List items = (List)entry.getValue();
      // A copy, so the snapshot does not share the live list that addFieldHistory keeps changing.
      subtree.put(
          id + "." + FIELD_PROP_HISTORY, 
          new ArrayList(items)
      );
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  //
  // Access
  //
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Returns true if the given dialog has been disabled.
   */
  public boolean isDialogSuppressed(String dialogID) {
    synchronized(this) {
      return _disabledDialogs.contains(dialogID);
    }
  }
  
  /**
   * Sets the suppressed status for the given dialog.  If true
   * then the dialog will be disabled.
   * If false, then future invocations may re-enable the dialog
   * again.
   */
  public void setDialogSuppressed(String dialogID, boolean suppressed) {
    synchronized(this) {
      if (suppressed) {
        _disabledDialogs.add(dialogID);
      }
      else {
        _disabledDialogs.remove(dialogID);
      }
    }
    // Saves synchronously, so the choice is on disk before this method returns.
    forceSave();
  }
  
  /**
   * Returns the history for the given fieldID, with a maximum size 
   * of getMaxHistorySize().  Returns an empty collection if there
   * is no history.
   */
  public Collection getFieldHistory(String fieldID) {
    return getFieldHistory(fieldID, _maxHistorySize);
  }
  
  /**
   * Returns the history for the given fieldID, returning the most
   * recent items with a maximum length of historySize.  Returns an 
   * empty collection if there is no history.
   */
  public Collection getFieldHistory(String fieldID, int historySize) {
    synchronized(this) {
      List rv = (List)_fieldHistories.get(fieldID);
      if (rv == null)
        rv = new ArrayList();
      
      // Returns a new list of the first historySize entries, most recent first. Changing it never
      // affects stored history. With 40 stored and historySize 10, entries 0 to 9 come back. A
      // negative historySize throws from the ArrayList constructor.
      List temp = new ArrayList(historySize); 
      for (int i = 0; (i < rv.size() && i < historySize); i++) {
        temp.add(rv.get(i));
      }
      rv = temp;
      
      return rv;
    }
  }
  
  /**
   * Returns the most recently added history item for the given fieldID.
   * Returns null if no history exists.
   */
  public Object getLastValue(String fieldID) {
    synchronized(this) {
      List rv = (List)_fieldHistories.get(fieldID);
      if (rv == null || rv.size() <= 0)
        return null;
      
      // Index 0 is the most recent entry because addFieldHistory inserts at the head.
      return rv.get(0);
    }
  }
  
  /**
   * Returns the last value, treated as a path, converted into a file.
   * <p>Returns null if no last value is available.
   */
  public File getLastFile(String fieldID) {
    // Assumes the stored value is a String; any other type throws ClassCastException.
    String str = (String)getLastValue(fieldID);
    if (str == null)
      return null;
    
    return new File(str);
  }
  
  /**
   * Add the given absolute path as a history value for the given field.
   * <p>Takes care of writing out the current state if there is a
   * file saved for this instance.
   * @see #addFieldHistory(String, Object)
   */
  public void addFieldHistory(String fieldID, File file) {
    if (file != null) {
      addFieldHistory(fieldID, file.getAbsolutePath());
    }
  }
  
  /**
   * Add a history value for the given field.  
   * <p>Takes care of writing out the current state if there is a
   * file saved for this instance.
   */
  public void addFieldHistory(String fieldID, Object value) {
    synchronized(this) {
      // A null value is ignored and no save is requested.
      if (value == null)
        return;
      
      List list = (List)_fieldHistories.get(fieldID);
      if (list == null) {
        list = new ArrayList();
        _fieldHistories.put(fieldID, list);
      }

      // Move the given element to the head of the list.
      list.remove(value);
      list.add(0, value);
    
      // Truncate to the desired length
      while (list.size() > _maxHistorySize) {
        list.remove(list.size() - 1);
      }
    }
    
    // Called outside the lock; the write is deferred to the Saver.
    requestSave();
  }
  
  /**
   * Clears all dialog and field state.
   */
  public void clear() {
    synchronized(this) {
      _disabledDialogs.clear();
      _fieldHistories.clear();
    }
    // Saves synchronously, so the file is emptied before this returns.
    forceSave();
  }
}
