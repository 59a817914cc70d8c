package lanvenia.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A NovaThreadLocal provides a mapping between threads and values.  Any value
 * stored in a NovaThreadLocal can be accessed by any thread, unlike the
 * use of java.lang.ThreadLocal.  Provides a WeakHashMap instance that maps
 * Thread keys to their respective value objects.
 */

public class NovaThreadLocal extends ThreadLocal {
   /**
    * Maps each Thread to an Entry and is shared by every thread that uses this object.
    */
   Map map;

   // We use a trivial entry class instead of simply storing our values directly _in_ the Map, to
   // distinguish "explicit nulls" from "no entry".
   static class Entry {
      Object value;
      Entry(Object o) {
         value= o;
      }
   }

   public NovaThreadLocal() {
      super();
      // A WeakHashMap lets an entry go once its Thread key is otherwise unreachable. The
      // synchronized wrapper is needed because any thread may read or write any other thread's
      // slot.
      map= Collections.synchronizedMap(new WeakHashMap(53));
   }

   /**
    * By default, THIS METHOD RETURNS NULL.
    */
   protected Object initialValue() {
      return null;
   }

   /**
    * Returns the value in the current thread's copy of this
    * thread-local variable.  If the variable has no value for the
    * current thread, it is <i>initialized</i> to the value returned
    * by a call to the <tt>initialValue</tt> method.
    *
    * @return the current thread's value of this thread-local
    */
   public Object get() {
      // Stores an entry on first access, so initialValue runs once per thread until remove or
      // clear.
      Entry ourEntry= ourEntry(true);
      return( ourEntry.value);
   }
   /**
    * Returns the value in the given thread's copy of this
    * thread-local variable.  If the variable has no value for the
    * given thread, it is <i>initialized</i> to the value returned
    * by a call to the <tt>initialValue</tt> method.
    *
    * @return the given thread's value of this thread-local
    */
   public Object get(Thread t) {
      Entry ourEntry= ourEntry(t, true);
      return( ourEntry.value);
   }

   /**
    * Sets the current thread's copy of this thread-local variable
    * to the specified value.
    *
    * @param value the value to be stored in the current threads copy of
    *        this thread-local.
    */
   public void set(Object value) {
      // Passes false so that initialValue is not called only to be overwritten.
      Entry ourEntry= ourEntry(false);
      ourEntry.value= value;
   }

   /**
    * Sets the given thread's copy of this thread-local variable
    * to the specified value.
    *
    * @param t target thread
    * @param value the value to be stored in the given thread's copy
    * of this thread-local.
    */
   public void set(Thread t, Object value) {
      Entry ourEntry= ourEntry(t, false);
      ourEntry.value= value;
   }

   /**
    * Removes the current thread's value for this thread-local
    * variable.
    */
   public void remove() {
      remove(Thread.currentThread());
   }

   /**
    * Removes t's value for this thread-local
    * variable.
    */
   public void remove(Thread t) {
      // After removal, the next get for t calls initialValue again.
      map.remove(t);
   }

   /**
    * Clears all data mapped by this thread local, for ALL threads!!!!
    */
   public void clear() {
      // Every thread's next get calls initialValue again.
      map.clear();
   }

   private Entry ourEntry(boolean initUponCreate) {
      return( ourEntry(Thread.currentThread(),initUponCreate));
   }

   private Entry ourEntry(Thread t, boolean initUponCreate) {
      synchronized(map) {
      Entry           ourEntry= (Entry) map.get(t);
      if(ourEntry==null) {
         // A stored Entry holding null is an explicit null. It differs from a missing key, which
         // triggers creation here.
         ourEntry= newEntry(initUponCreate ? initialValue() : null);
         // Check-then-put runs under the map's lock, so callers racing for the same thread share
         // one entry.
         map.put(t,ourEntry);
      }
      return( ourEntry);
      }
   }

   Entry newEntry(Object value) {
      return( new Entry(value));
   }

   public String toString() {
      StringBuffer    b= new StringBuffer();
      b.append("[");
      boolean         first= true;
      // Produces output like "[main: 5, worker-1: null]" in map iteration order.
      synchronized(map) {
      Iterator        i= map.entrySet().iterator();
      while(i.hasNext()) {
         if(!first) {
            b.append(", ");
         }
         Map.Entry  e= (Map.Entry) i.next();
         b.append(((Thread) e.getKey()).getName()+": "+((Entry) e.getValue()).value);
         first= false;
      }
      }
      b.append("]");
      return( b.toString());
   }
}
