package com.garrefen.object;

import com.garrefen.util.GarrefenException;

/**
 * Base interface for a class that notifies interested listeners of
 * repository changes and keeps their list caches up to date.
 */
public interface RepoChangeNotifier {
	
	/**
	 * Every method only requests a cache change from the notifiers. Each array form is the bulk
	 * counterpart of the single-object method beside it, and shutdown is expected to release the
	 * notifier's resources.
	 */
	public static final String code_id = "$Id: RepoChangeNotifier.java,v 1.5 2008/11/05 21:58:49 jdoe Exp $";

    /**
     * Requests that the notifier shut down and release its resources.
     * @throws GarrefenException if the shutdown fails
     */
    public void shutdown() throws GarrefenException ;

    /**
     * Request that the notifiers update their list cache to reflect the updated object.
     * 
     * @param object the persistent object to update in the list cache.
     */
    public void updateListCache(PersistentObject object);
    
    /**
     * Request that the notifiers update their list cache to reflect the updated objects.
     * 
     * @param objects the array of persistent object to update in the list cache.
     */
    public void updateListCache(PersistentObject[] objects);

    /**
     * Request that the notifiers update their list cache to reflect the addition of the specified object.
     * @param object the persistent object to add to the list cache.
     */
    public void addToListCache(PersistentObject object);

    /**
     * Request that the notifiers update their list cache to reflect the addition of the specified objects
     * having the specified type.
     * @param type an explicit type the objects belong to.
     * @param objects the array of persistent object to update in the list cache.
     */
    public void addToListCache(Type type, PersistentObject[] objects);
    
    /**
     * Request that the notifiers update their list cache to reflect the deletion of the specified named object
     * having the specified type.
     * @param type the type the named object belong to.
     * @param name the name of the persistent object to be deleted from the list cache.
     */
    public void deleteFromListCache(Type type, String name);

    /**
     * Request that the notifiers update their list cache to reflect the deletion of the specified named objects
     * having the specified type.
     * @param type the type the objects belong to.
     * @param names the array of persistent object names to be deleted from the list cache.
     */
    public void deleteFromListCache(Type type, String[] names);

    /**
     * Request that the notifiers update their list cache to reflect the renaming of the specified named object
     * of name oldName to newName having the specified type.
     * @param type the type the object belong to.
     * @param oldName the name of the persistent object to be deleted from the list cache.
     * @param newName the name of the persistent object to be added to the list cache.
     */
    public void renameInListCache(Type type, String oldName, String newName);
    
    /**
     * Request that the notifiers update their list cache to reflect the renaming of the specified 
     * named objects of names oldNames to newNames having the specified type.
     * @param type the type the objects belong to.
     * @param oldNames the name of the persistent object to be deleted from the list cache.
     * @param newNames the name of the persistent object to be added to the list cache.
     */
    public void renameInListCache(Type type, String[] oldNames, String[] newNames);
    
    /**
     * Request that the notifiers clear their cache or the by-name element of the cache.
     * @param type the type of the cached objects
     * @param name the name of the cached object
     */
    public void clearListCache(Type type, String name);



}
