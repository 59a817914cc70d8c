package com.garrefen.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * A class that implements throttling of several types of resources as
 * described by the properties files.  Resources are grouped into pools,
 * and each item in a pool may have a limit on the number of concurrent
 * users.  The acquire methods throw InterruptedException because a
 * caller may be interrupted while waiting for a permit.
 */
public class Quota	
implements GarrefenProperties.Listener
{
	//--------------------------------------------------------------------
	//
	// SYMBOLIC CONSTANTS
	//
	//--------------------------------------------------------------------

	public static final long WAIT_FOREVER = 0;
	/**
	 * An item limit of zero or less never blocks and makes release a no-op, but a pool default of
	 * zero means unknown items are not created and acquire returns false.
	 */
	public static final int NO_LIMIT = 0;

	/**
	 * The static initializer adds this pool only if construction did not already create it from
	 * Quota.poolNames, so the properties file can give it a positive default limit; otherwise
	 * unknown items here are refused.
	 */
	public static final String MAIN_POOL = "mainPool";

	public static final String code_id = "$Id: Quota.java,v 1.6 2008/11/05 21:58:58 dev0001 Exp $";

	//--------------------------------------------------------------------
	//
	// FIELDS
	//
	//--------------------------------------------------------------------

	// The keys are strings, the values are QuotaPools
	private static Map _pools = Collections.synchronizedMap(new HashMap());

	// fields that support the singleton life of this class
	private static Quota _singleton = new Quota();

	// On load, make sure that the main pool exists.
	static{

		// Make sure there is a "mainPool".
		_singleton.addPool(MAIN_POOL, NO_LIMIT);

	}


	//--------------------------------------------------------------------
	//
	// PRIVATE CLASSES
	//
	//--------------------------------------------------------------------
	private static class QuotaPool
	{
		/**
		 * When positive, an unknown item is created with this limit on its first acquire.
		 */
		int _defaultLimit;
		Map _items;

		public QuotaPool(String name, int defaultConcurrentUsageLimit)
		{
			_defaultLimit = defaultConcurrentUsageLimit;
			_items = Collections.synchronizedMap(new HashMap());
		}

		public boolean acquire(String itemName)
		throws InterruptedException
		{
			return acquire(itemName, WAIT_FOREVER);
		}

		public boolean acquire(String itemName,  long waitMillis)
		throws InterruptedException
		{
			boolean acquired = false;

			PoolItem item = null;

			// Consult the pool and, if necessary, create an item.
			// Consultation and mutation must be atomic.
			synchronized(_items) {

				// Scoop up any item that's for the this name.
				item = (PoolItem)_items.get(itemName);

				// If none exists, we can create one only if the 
				// default count is non-zero.
				if ((item == null) &&
					(_defaultLimit > 0)) {

					// Make one using the default cap.
					item = new PoolItem(itemName, _defaultLimit);

					// Add this item to the list.
					_items.put(itemName, item);

				} // if it doesn't exist

			} // synchronized( _items )

			// Do the acquire.  This can take very little time
			// or can wait around for the requested wait period.
			if (item != null) {

				// Zero or any negative wait blocks until a permit is free or the thread is
				// interrupted.
				if (waitMillis > 0) {

					// Returns false if no permit became free within waitMillis.
					acquired = item.acquire( waitMillis );

				} else {

					acquired = item.acquire();
				}

			} // if item


			// False when the item is unknown and the pool's default limit is not positive.
			return acquired;
		}

		public void release(String itemName)
		{
			// Each release must follow a true acquire on the same item, since the semaphore does
			// not cap its permits at the limit.
			PoolItem item = (PoolItem)_items.get(itemName);
			if (item != null) {
				item.release();
			}
		}
		
		/**
		 * An existing item keeps its limit and semaphore state; a new limit for it is ignored.
		 */
		public void add(String itemName, int concurrentUsageLimit) {
			PoolItem item = null;

			// Consult the pool and, if necessary, create an item.
			// Consultation and mutation must be atomic.
			synchronized(_items) {

				// Check for any item with the same name.
				item = (PoolItem)_items.get(itemName);

				if ( item == null ) {

					// Create the new item.
					item = new PoolItem(itemName, concurrentUsageLimit);

					// Put it in the pool.
					_items.put(itemName, item);

				} // if == null

			} // synchronized		
		}
		
		public boolean exists(String name) {
			return _items.get(name) != null;
		}

		private static class PoolItem
		{

			int _limit;
			java.util.concurrent.Semaphore _fifo;

			public PoolItem(String itemName,  int i)
			{
				_limit = i;

				// set-up the semaphore with the allowable throughput,
				// using fair (fifo) ordering
				_fifo = new java.util.concurrent.Semaphore(_limit, true);
			}

			public boolean acquire()
			throws InterruptedException
			{
				return acquire(WAIT_FOREVER);
			}

			public boolean acquire(long waitMillis) 
			throws InterruptedException
			{
				// Starts true so an item without a positive limit is granted at once.
				boolean acquired = true;

				// A non-positive limit is interpreted as no limit.
				if (_limit > 0) {

					// Acquire just one permit, waiting at most waitMillis,
					// or forever if no wait period was given
					if (waitMillis > 0) {
						// The semaphore is fair, so the timed attempt also waits in arrival order.
						acquired = _fifo.tryAcquire(waitMillis, TimeUnit.MILLISECONDS);
					}

					else {
						_fifo.acquire();
					}

				} // if limit > 0
				return acquired;
			}

			public void release()
			{
				// If the limit was negative or zero, this was a no-op
				// anyway, so don't release on a no limit item.
				if (_limit > 0) {
					_fifo.release();
				}
			}

		} // static class QuotaPool.PoolItem

	} // static class QuotaPool



	//--------------------------------------------------------------------
	//
	// CONSTRUCTORS
	//
	//--------------------------------------------------------------------

	// Private ctor to enforce singleton behavior.
	private Quota()
	{

		// Configure ourselves.
		propertiesFileChanged();

		// Listen for changes.
		GarrefenProperties.registerListener(this);
	}

	//--------------------------------------------------------------------
	//
	// Public Methods
	//
	//--------------------------------------------------------------------
	public void propertiesFileChanged()
	{
		// Load the item pools and members from the properties files.

		// Pool keys are stored in the "Quota.poolNames" property
		// and are comma-delimited.

		String poolNames = GarrefenProperties.getString("Quota.poolNames"); //$NON-NLS-1$

		// A missing or empty Quota.poolNames leaves existing pools alone, and a reload never
		// removes pools or changes the limits of existing items.
		if((poolNames != null) && (poolNames.length() > 0)) {

			List list = Util.commaDelimitedStringToList(poolNames);

			// Process the list from the properties.
			QuotaPool pool = null;

			// A pool might be there already because of the work done at the
			// Quota class' initializer  or it may be there because it was
			// read in before (e.g., the call to this is following a call to
			// update properties on change) and we don't want to replace the
			// pool object in case anyone else has a reference to it.
			for (Iterator it = list.iterator();it.hasNext();) {

				String name = (String)it.next();

				pool = getPool(name);

				// Create the pool if it isn't there yet.
				if (pool == null) {

					// Get the default limit for this type.
					int defaultLimit = GarrefenProperties.getInt("Quota.pool." + name + ".defaultLimit"); //$NON-NLS-1$ //$NON-NLS-2$

					// Create and add the pool
					addPool(name, defaultLimit );

					// Fetch it back into a variable.
					pool = getPool(name);
				}

				// If we have a pool to contribute to, get the member list.
				if (pool != null) {

					// Get any members that are NO_LIMIT
					String unlimItems = GarrefenProperties.getString("Quota.pool." + name + ".unlimitedItems"); //$NON-NLS-1$ //$NON-NLS-2$

					// Are there any?
					if ((unlimItems != null) && (unlimItems.length() > 0)) {

						// Get the list of members
						List unlimNames = Util.commaDelimitedStringToList(unlimItems);

						// Any members?
						if ((unlimNames != null) && (unlimNames.size() > 0)) {

							// Iterate the members adding them to the pool.
							for(Iterator its = unlimNames.iterator();its.hasNext();) {

								String item = (String)its.next();

								// If this item is already in the pool, skip it 
								// so we don't holus-bolus destroy their association.

								//  0 for unlimited
								// If an item is not there yet, add it.
								if (!pool.exists(item)) {

									// Unlimited items are added before limited ones, so a name
									// listed in both stays unlimited because the limited loop
									// skips items that already exist.
									addItem(name, item, NO_LIMIT );

								} // if !pool.exists

							} // for each unlimited item in a member list

						} // if list not null

					} // if unlimited items are specified


					// get any members that are limited 
					String limItems = 
						GarrefenProperties.getString("Quota.pool." + name + ".items"); //$NON-NLS-1$ //$NON-NLS-2$

					// Are there any?
					if ((limItems != null) && (limItems.length() > 0)) {

						// Get the list of members
						List limNames = Util.commaDelimitedStringToList(limItems);

						// Any members?
						if ((limNames != null) && (limNames.size() > 0)) {

							// Iterate the members adding them to the pool.
							for(Iterator its = limNames.iterator();its.hasNext();) {

								String item = (String)its.next();

								// If this item is already in the pool, skip it
								// so we don't destroy it existing quota state
								// during a runtime properties update
								if (!pool.exists(item)) {

									// For pool "p" and item "a b" this reads "Quota.pool.p.item.a
									// b.limit", using the raw item name while the item is stored
									// as "a_b".
									StringBuffer buffer = new StringBuffer();
									buffer.append("Quota.pool."); //$NON-NLS-1$
									buffer.append(name);
									buffer.append(".item."); //$NON-NLS-1$
									buffer.append(item);
									buffer.append(".limit"); //$NON-NLS-1$

									String prop = buffer.toString();

									// For each member, add it to this pool
									// Loaded from the members-specific limit.
									addItem(
											name, 
											item, 
											GarrefenProperties.getInt( prop ));

									// NOTE: Items already in the pool keep their
									// existing state and limit.
								}

							} // for each limited item in a member list

						} // if list not null

					} // if limited items are specified

				} // if pool not null

			} // for each pool from "Quota.poolNames"

		} // if poolNames found in properties file.

	} // end void propertiesFileChanged


	public static Quota getQuota()
	{
		return _singleton;
	}

	public static void addItem(String itemName, int concurrentUsageLimit)
	{
		addItem(MAIN_POOL, itemName, concurrentUsageLimit);    
	}

	/**
	 * Throws NullPointerException for a null name and NoSuchElementException if the pool has not
	 * been added.
	 */
	public static void addItem(
			String poolName,
			String itemName, 
			int concurrentUsageLimit)
	{

		// Check params
		if ((poolName == null) || (itemName == null))
			throw new NullPointerException();

		// Get the specified pool
		QuotaPool pool = getPool(poolName);

		// Did they ask for a pool that doesn't exist?
		if (pool == null)
			throw new NoSuchElementException();

		// The safe item name identifies the item within its pool.
		pool.add(makeSafeName(itemName), concurrentUsageLimit);

	} // static void addItem

	/**
	 * The lookup and the put happen under the _pools lock, so two callers cannot both create one
	 * pool; a duplicate name is ignored.
	 */
	public static void addPool(
			String poolName, 
			int defaultConcurrentUsageLimit)
	{        
		if (poolName == null) {
			throw new NullPointerException();
		}

		QuotaPool pool = null;
		synchronized(_pools) {
			pool = getPool(poolName);
			if(pool == null) {
				// The map key is the safe name, so every lookup must go through makeSafeName as
				// getPool does.
				_pools.put(makeSafeName(poolName), new QuotaPool(makeSafeName(poolName), defaultConcurrentUsageLimit));
			}
		}
	}


	public static boolean poolExists(String poolName)
	{
		if (poolName == null)
			throw new NullPointerException();

		QuotaPool pool = getPool(poolName);

		return (pool != null);
	}

	/**
	 * A null name returns null, because addPool never stores a null key.
	 */
	protected static QuotaPool getPool(String poolName)
	{		
		return (QuotaPool)_pools.get( makeSafeName(poolName) );
	}


	public static boolean itemExists(String poolName, String itemName)
	{
		boolean itemExists = false;

		if ((poolName == null) || (itemName == null))
			throw new NullPointerException();

		// Get the pool, then try to find the item
		QuotaPool pool = getPool(poolName);
		if (pool != null)
			itemExists = pool.exists(makeSafeName(itemName));

		return itemExists;
	}

	/**
	 * Spaces and commas become underscores, so "a b,c" and "a_b_c" name the same pool or item;
	 * null is returned unchanged.
	 */
	protected static String makeSafeName(String inName)
	{
		String name = inName;

		if(name != null) {
			name = name.replace(' ', '_');
			name = name.replace(',', '_');
		}

		return name;
	}

	/**
	 * Attempts to acquire a permit from the given pool and item, if 
	 * any are available.  If none are available, this call will wait 
	 * indefinitely until one becomes available.  If the pool doesn't
	 * exist or no item name is given, or the item has no limit, true
	 * will be returned immediately.  If the item doesn't exist and the
	 * pool has no default limit, false is returned.
	 * @param poolName
	 * @param itemName
	 * @return A boolean value that indicates whether the client is
	 * as yet allowed in.
	 * @throws InterruptedException Thrown if the thread is interrupted
	 * while waiting.
	 */
	public static boolean acquire(String poolName,  String itemName)
	throws InterruptedException
	{
		return acquire( makeSafeName(poolName), makeSafeName(itemName), WAIT_FOREVER );
	}

	public static boolean acquire(String poolName,  String itemName, long waitMillis)
	throws InterruptedException
	{
		// A missing pool or a null item grants access without taking a permit, and the matching
		// release is then a no-op.
		boolean acquired = false;

		// Unlike a null item name, a null pool name is rejected rather than granted.
		if (poolName == null)
			throw new NullPointerException();

		// Get the pool, then find the item
		QuotaPool pool = getPool(poolName);

		// If there is no such pool, don't limit access to it.
		if ((pool != null) && (itemName != null)) {

			// Get consent to use an item
			//    will block for roughly waitMillis milliseconds
			acquired = pool.acquire(makeSafeName(itemName), waitMillis );

		} else {

			// If we didn't have a pool of the given name
			acquired = true;

		}

		return acquired;
	}

	/**
	 * Attempts to acquire a permit from the pool MAIN_POOL and given 
	 * item.  If no item name is given or the item has no limit, true
	 * will be returned immediately.  If the item doesn't exist and the
	 * pool has no default limit, false is returned.
	 * @param itemName
	 * @return A boolean value that indicates whether the client is
	 *         as yet allowed in.
	 * @throws InterruptedException Thrown if the thread is interrupted
	 * while waiting.
	 */
	public static boolean acquire(String itemName)
	throws InterruptedException
	{
		// Unknown items in this pool return false unless the pool's default limit is positive.
		return acquire(MAIN_POOL, makeSafeName(itemName));
	}

	public static boolean acquire(String itemName, long waitMillis)
	throws InterruptedException
	{
		return acquire(MAIN_POOL, makeSafeName(itemName), waitMillis);
	}

	/**
	 * Releases any permit held from the given pool and item, if any.
	 * @param poolName
	 * @param itemName
	 */
	public static void release(String poolName,  String itemName)
	{
		// Releasing from a missing pool or with a null item does nothing, matching acquire, which
		// granted those without a permit.
		if (poolName == null)
			throw new NullPointerException();

		// Get the pool, then find the item
		QuotaPool pool = getPool(poolName);

		// If there is no such pool, don't limit access to it.
		if ((pool != null) && (itemName != null)) {

			// Release a permit for a item
			pool.release(makeSafeName(itemName));

		}

        // A non-existent pool doesn't keep anyone out so 
        // acquire returned true anyway and release is a no-op

	}

	/**
	 * Releases any permit held from the given pool MAIN_POOL and item, if any.
	 * @param itemName
	 */
	public static void release(String itemName)
	{
		release(MAIN_POOL, itemName);
	}
}
