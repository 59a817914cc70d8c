package com.garrefen.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presents a simple ID management utility class. This class maintains a list of 
 * all the object IDs given out, allowing for look-ups of IDs for objects and of 
 * objects for IDs.
 * <BR><BR>
 * Objects are held through weak references registered with a reference queue;
 * a daemon thread removes the IDs of collected objects from the underlying maps.
 */
public class ObjectID {

	public static final String code_id= "$Id: ObjectID.java,v 1.8 2008/11/05 21:58:58 jdoe Exp $";
	
	/**
	 * Implements the hashcode and equals to allow these to be used with a WeakRef object.
	 */
	private static class IdentityWeakKey {
		
		private int _hashCode;
		private WeakReference _ref;
		private Object _object;
		
		public IdentityWeakKey(int hashCode, WeakReference ref) {
			_hashCode= hashCode;
			_ref= ref;
		}
		
		public IdentityWeakKey(Object object) {
			_object= object;
		}
		
		@Override
		public int hashCode() {
			if(_object == null){
				return _hashCode;
			}else{
				return System.identityHashCode(_object);
			}
		}

		@Override
		public boolean equals(Object o) {
			if(o instanceof IdentityWeakKey) {
				IdentityWeakKey other= (IdentityWeakKey)o;
				
				if(this == other) {
					return true;
				}
				
				Object ref1= (this._object == null) ? this._ref.get() : this._object;
				Object ref2= (other._object == null) ? other._ref.get() : other._object;
				
				return ((ref1 != null) && (ref2 != null)) ? ref1 == ref2 : false;
			}else{
				return false;
			}
		}
		
	}

	/* Map which maps from IdentityWeakKey -> List*/
	private static Map  _objectToIDs = new HashMap();
	/* Map which maps from IDStr -> WR */
	private static Map  _idToObject = new HashMap();
	// Map which maps from WeakReference to IdentityWeakKey so it can be cleaned up.
	// When a WeakReference is added to _referenceQueue, it can be used to locate the 
	// other entries in the two maps.
	@SuppressWarnings("unchecked")
	private static Map _referenceToIdentityWeakKey = new HashMap();
	//  This is the queue on which the dead object references occur; 
	//  this information is used to remove dead objects from the maps.
	private static ReferenceQueue _referenceQueue= new ReferenceQueue();
	private static boolean _initialized= false;
	private static BigInteger _currentValue= new BigInteger("0");
	
	private static String nextID() {
		
		String rv= null;

		synchronized(ObjectID.class) {
			_currentValue= _currentValue.add(new BigInteger("1"));
			rv= _currentValue.toString();
		}
		
		return rv;
	}
	
	private static void init() {
		
		synchronized(ObjectID.class) {
			if(!_initialized) {
				
				Thread t= new Thread() {

					public void run() {
					
						while(true) {
							
							try {
								
								// Wait on the reference queue for a dead WeakReference.
								WeakReference next= (WeakReference)_referenceQueue.remove();

								synchronized(ObjectID.class) {
									
									IdentityWeakKey iwk= (IdentityWeakKey)_referenceToIdentityWeakKey.remove(next);
									List ids= (List)_objectToIDs.remove(iwk);
									Iterator it= ids.iterator();
									
									while(it.hasNext()) {
										_idToObject.remove(it.next());
									}
									
								}

							}catch(InterruptedException e) {
								e.printStackTrace();
							}

						}
						
					}
					
				};
				
				t.setDaemon(true);
				t.setName("ObjectID pruner daemon");
				t.start();

				_initialized= true;
			
			}
		}
		
	}
	
	/**
	 * Determines the number of objects on which this utility has IDs.
	 * @return The number of referenced objects.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized int getNumObjects() {
		
		int count= _objectToIDs.size();
		Set idToObjectSet= new HashSet();
		Iterator it= _idToObject.values().iterator();
		
		while(it.hasNext()) {
			WeakReference ref= (WeakReference)it.next();
			Object obj= ref.get();
			idToObjectSet.add((obj == null) ? (Object)ref : new IdentityWeakKey(obj));
		}
		
		if(count != idToObjectSet.size()) {
			throw new IllegalStateException("Counts aren't equal: " + count + " " + idToObjectSet.size());
		}
		
		if(count != _referenceToIdentityWeakKey.size()) {
			throw new IllegalStateException("Counts aren't equal: " + count + " " + _referenceToIdentityWeakKey.size());
		}
		
		return count;
		
	}
	
	/**
	 * Determines the object associated with the specified ID. If no 
	 * object is found for the ID, then null is returned.
	 * @param id ID of an object previously mapped to an object.
	 * @return The object mapped to the ID, or null if there is none or it has been collected.
	 */
	public static Object getObjectByID(String id) {
		
		WeakReference ref= null;

		synchronized(ObjectID.class) {
			ref= (WeakReference)_idToObject.get(id);
		}
		
		return (ref == null) ? null : ref.get();
	}
	
	public static String getIDForObject(Object object) {
		return getIDForObject(object, true);
	}

	/**
	 * Retrieves the ID for the specified object. If no ID exists for the 
	 * object, then an ID is generated and added to the object -> ID mapping.
	 * @param object An object for which to determine the ID.
	 * @param reuseIds true allows Ids to be reused; false does not.
	 * @return An ID for the specified object.
	 */
	@SuppressWarnings("unchecked")
	public static String getIDForObject(Object object, boolean reuseIds) {
		
		init();

		String rv= null;
		
		if(reuseIds) {
			
			IdentityWeakKey key= new IdentityWeakKey(object);
			
			synchronized(ObjectID.class) {
				List list= (List)_objectToIDs.get(key);
				rv= (list == null) ? null : (String)list.get(0); 
			}
			
		}
		
		if(rv == null) {

			// Obtain an instance ID.
			rv= nextID();

			synchronized(ObjectID.class) {
				
				List list= (List)_objectToIDs.get(new IdentityWeakKey(object));
				WeakReference ref;
				
				if(list == null) {
					
					list= new ArrayList();
					
					// NOTE: The Weak Reference is made against the _referenceQueue, allowing the
					// state of maps to be cleaned up.  When the weak ref is cleaned up,
					// the object no longer exists so this fact
					// can be used to clean up the map state.
					ref= new WeakReference(object, _referenceQueue);
					// create a new key based on the weak reference so the map does not hold the object strongly.
					int hash= System.identityHashCode(object);
					IdentityWeakKey key= new IdentityWeakKey(hash, ref);
					
					_objectToIDs.put(key, list);
					_referenceToIdentityWeakKey.put(ref, key);

				}else{
					
					ref= (WeakReference)_idToObject.get(list.get(0));

				}

				list.add(rv);
				_idToObject.put(rv, ref);

			}
			
		}
		
		return rv;
		
	}
	
}
