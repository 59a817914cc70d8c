/*
 * Updates the AuditConfiguration configuration object during import by editing the GenericObject
 * held as its extension. process checks the object out and folds in the filter settings of any old
 * "Garrefen Audit Configuration" object, then deletes that object. It then applies the argument
 * keys in a fixed order: updateFilters, updateActions, addGroup or addGroupOrReplace,
 * addExtendedActions, and addExtendedTypes. The helper methods merge group events, string lists,
 * actions and types into the extension in place. GenericObjectIterator walks these lists, skipping
 * elements that are not GenericObjects and reporting the index of the last returned element so it
 * can be replaced in place.
 */
package com.garrefen.session;

import com.garrefen.object.AuditConfig;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 *  This ImportCommand adds modifies an existing AuditConfiguration objects type to reflect
 *  new audit actions that may have been installed with the product.
 *  
 */
public class AuditConfigUpdater implements ImportCommand
{
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final String code_id = "$Id: AuditConfigUpdater.java,v 1.11.8.1 2009/03/24 07:56:52 devuser2 Exp $";

    //////////////////////////////////////////////////
    //
    // Configuration Objects
    //
    //////////////////////////////////////////////////
    
    // Id of the System Configuration Object that stores the existing
    // Audit log settings. 
    private static String CONFIG_ID = "#ID#Configuration:AuditConfiguration";
    
    //////////////////////////////////////////////////
    //
    // Public Methods
    //
    //////////////////////////////////////////////////
    
    public AuditConfigUpdater(){}
    
	/**
	 * Merges the supplied filter, action, type and group updates into the AuditConfiguration
	 * extension. It first migrates and deletes any old-style "Garrefen Audit Configuration".
	 */
	public void process(ImporterContext ctx, Map args) throws GarrefenException 
	{    
        Repository _repo = ctx.getRepository();
        String LOCKER = "AuditConfigUpdater";
        Session session = ctx.getSession();
        // The lock owner is the session user when there is a session, otherwise the class name.
        // The same name is used for every checkout, delete and checkin below.
        if ( session != null ) LOCKER = session.getUser();  
        
        Configuration auditConfig40 = (Configuration)_repo.checkout(Type.CONFIGURATION, CONFIG_ID, LOCKER);
        
        try {
            GenericObject configObject =  (GenericObject)auditConfig40.getExtension();
        
            // migrate the filter settings of an existing old-style audit configuration, then delete it.
            
            AuditConfig pre40AuditConfig = (AuditConfig)_repo.getIfExists(Type.AUDIT_CONFIG, "Garrefen Audit Configuration");
            
            if ( pre40AuditConfig != null )
            {
                // The old object is checked out only after getIfExists finds it, so delete runs
                // under LOCKER. If migration or delete throws, the old object is checked back in
                // to release that lock before the exception propagates.
                pre40AuditConfig = (AuditConfig)_repo.checkout(Type.AUDIT_CONFIG, "Garrefen Audit Configuration", LOCKER);
                try {
                AuditConfig.FilterGroup[] groups = pre40AuditConfig.getGroups();
                
                if ( groups != null )
                {
                    for ( int i = 0 ; i < groups.length ; i++ )
                    {
                        AuditConfig.FilterGroup group = groups[i];
                        // Each old group's enabled state and success/failure flags are copied onto
                        // the new-style group of the same name by assimilateGroupSettings.
                        assimilateGroupSettings(group, configObject);
                    }
                }
                
                _repo.delete(Type.AUDIT_CONFIG, "Garrefen Audit Configuration", LOCKER);
                } catch (Exception e) {
                    _repo.checkin(pre40AuditConfig, LOCKER);
                    throw e;
                }
            }
        
            // now look for new filters to add...
            List obj = ( args == null ) ? null : (List)args.get("updateFilters");
        
            // Each updateFilters entry names a group through groupName. If the extension already
            // has that group, its events are merged; otherwise the group is created from the
            // entry.
            if ( obj != null )
            {
                GenericObjectIterator git = new GenericObjectIterator("updateFilters", obj);
          
                while ( git.hasNext() )
                {
                    GenericObject filter = (GenericObject)git.next();
                    String name = filter.getString("groupName");
              
                    // check existing configuration, merge event if group and object type exist
              
                    GenericObject group = configObject.getObject(GROUP_PREFIX + name + "]");
              
                    if ( group != null )
                    {
                        mergeGroupEvents(group, filter);
                    }
                    else
                    {
                        // no existing configuration, add our new definitions...
                        addNewFilters(configObject, name, filter);
                    }
                }
            }
        
            // check to see if we have any new extended action named values to add..
             obj = ( args == null ) ? null : (List)args.get("updateActions");
          
            // Each updateActions entry carries extendedAction and newValue, and the first existing
            // extended action with that name gets its logDbKey replaced. Entries missing either
            // value are skipped. If the extension has no extendedActions list, the loop ends at
            // the first entry that has both values.
            if ( obj != null && configObject != null )
            {
                GenericObjectIterator git = new GenericObjectIterator("updateActions", obj);
      
                while ( git.hasNext() )
                {
                    GenericObject filter = (GenericObject)git.next();
                    String name = filter.getString("extendedAction");
                    String value = filter.getString("newValue");
                    
                    if ( name != null && value != null )
                    {                                      
                        List<GenericObject> extActs = (List<GenericObject>)configObject.getList("extendedActions");
                        
                        if ( extActs == null )
                        {
                            System.out.println("no extendedActions");
                            break;
                        }
                        
                        Iterator<GenericObject> it = extActs.iterator();
                        while (it.hasNext()) 
                        {
                            GenericObject go = it.next();                          

                            if ( name.equals( go.getName() ) ) 
                            {
                                String val = go.getString("logDbKey");
                                go.put("logDbKey", value);
                                break;
                            }                                              
                        }
                    }
                }
            }

            // we may also need to add a new Filter Group, if so, an objected named 'addGroup' needs to be passed into
            // this command or 'addGroupOrReplace' can be used to replace an existing group.
            
            GenericObject newGroup = null;
            // addGroup takes precedence. addGroupOrReplace is read only when addGroup is absent,
            // and only addGroupOrReplace sets replace.
            boolean replace = false;
          
            if ( args != null ) 
            {
                newGroup = (GenericObject)args.get("addGroup");

                if ( newGroup == null )
                {
                    newGroup = (GenericObject)args.get("addGroupOrReplace");

                    // if addGroupOrReplace exists, the *only* difference from 'addGroup' is that it replaces any group
                    // of the same name.

                    if ( newGroup != null ) replace = true;
                }
            }

            if ( newGroup != null )
            {
                boolean found = false;
                String newGroupName = newGroup.getString("name");
                // Existing groups are compared by their name value. With addGroup, a group of the
                // same name is left untouched and the new one is not added. With
                // addGroupOrReplace, every same-named group is overwritten in place.
                List groups = configObject.getList(GROUP_PREFIX);
      
                if ( groups != null )
                {
                    GenericObjectIterator git = new GenericObjectIterator(GROUP_PREFIX, groups);

                    while ( git.hasNext() ) 
                    {
                        GenericObject group = (GenericObject)git.next();
                        String existingName = group.getString("name");
                        
                        if ( newGroupName.compareTo(existingName) == 0 ) 
                        {
                            found = true;
                            
                            if ( replace )
                            {
                                // git.index() is the position of the element returned by the last
                                // next(), because hasNext has not yet been called again.
                                groups.set(git.index(), newGroup);
                            }
                        }                              
                    }
                }
                
                if ( !found )
                {
                    // When no group list exists, a new one is stored under "filterConfiguration"
                    // before the group is appended.
                    if ( groups == null ) configObject.put("filterConfiguration", groups = new ArrayList());
                    groups.add(newGroup);
                }
            }  
          
            List auditActions = null;
          
            if ( args != null ) 
            {
                auditActions = (List)args.get("addExtendedActions");

                if ( auditActions != null )
                {
                    // Actions are merged by name: a same-named entry is replaced at its position,
                    // otherwise the new one is appended. A missing extendedActions list is created
                    // first.
                    List current = configObject.getList("extendedActions");
                    if ( current == null ) configObject.put("extendedActions", current = new ArrayList());
                    GenericObjectIterator git = new GenericObjectIterator("extendedActions", auditActions);
            
                    while ( git.hasNext() )
                    {
                        GenericObject newAction = (GenericObject)git.next();
                        mergeNewAction(newAction, current);
                    }
                }
            }  

            List auditTypes = null;

            if ( args != null )
            {
                auditTypes = (List)args.get("addExtendedTypes");

                if ( auditTypes != null )
                {
                    // Types follow the same by-name replace-or-append rule, with a missing
                    // extendedTypes list created first.
                    List current = configObject.getList("extendedTypes");
                    if ( current == null ) configObject.put("extendedTypes", current = new ArrayList());
                    GenericObjectIterator git = new GenericObjectIterator("extendedTypes", auditTypes);

                    while ( git.hasNext() )
                    {
                        GenericObject newType = (GenericObject)git.next();
                        mergeNewType(newType, current);
                    }
                }
            }
        }
        catch (Exception x )
        {
            // Any failure is rethrown as GarrefenException. The finally block still checks the
            // object in, releasing the lock either way.
            throw new GarrefenException(x);
        }
        finally
        {
            _repo.checkin(auditConfig40, LOCKER);
        }
  }
    
    /**
     * Builds a new group under the key path GROUP_PREFIX + name + "]" from an updateFilters entry;
     * for name "Login" the keys are filterConfiguration[Login].enabled and so on. The group-level
     * enabled, displayName, failure and success values are rewritten with the same values on every
     * pass. Each newEnabledEvents element becomes a fresh object holding only its actions,
     * objectType and results, and is appended to the group's enabledEvents. If the list yields no
     * GenericObject, nothing at all is written.
     */
    private void addNewFilters(GenericObject configObject, String name, GenericObject newGroup) 
    throws GarrefenException
    {
        // add new filter definitions   
        List newFilters = newGroup.getList("newEnabledEvents");
              
        GenericObjectIterator git = new GenericObjectIterator("newEnabledEvents", newFilters);
                
        boolean isEnabled = newGroup.getBoolean("enabled");
        boolean isSuccess = newGroup.getBoolean("success");
        boolean isFailure = newGroup.getBoolean("failure");
        String newDisplayName = newGroup.getString("displayName");
        
        while ( git.hasNext() )
        {
            GenericObject newFilter = (GenericObject)git.next();
            String newType = newFilter.getString("objectType");
            List newActions = newFilter.getList("actions");
            List newResults = newFilter.getList("results");
            
            GenericObject newEnabledEvents = new GenericObject();
            newEnabledEvents.put("actions", newActions);
            newEnabledEvents.put("objectType", newType);
            newEnabledEvents.put("results", newResults);
           
            // add the new group 'root'
            configObject.put(GROUP_PREFIX + name + "].enabled", isEnabled );                    
            configObject.put(GROUP_PREFIX + name + "].displayName", newDisplayName);
            configObject.put(GROUP_PREFIX + name + "].failure", isFailure);
            configObject.put(GROUP_PREFIX + name + "].success", isSuccess);
            
            // add a new filter entry
            configObject.add(GROUP_PREFIX + name + "].enabledEvents", newEnabledEvents);
        }
    }
    
    /**
     * Replaces the first action in current whose name equals the new action's name, at the same
     * index, or appends the new action when none matches. compareTo is called on each existing
     * name, so every existing element is expected to have a name.
     */
    void mergeNewAction(GenericObject newAction, List current)
    {
        String newActionName = newAction.getString("name");
        GenericObjectIterator git = new GenericObjectIterator("newAction", current);
        
        boolean found = false; 
      
        if ( current != null )
        {
            while ( git.hasNext() ) 
            {
                GenericObject go = (GenericObject)git.next();
                String name = go.getString("name");
         
                if ( name.compareTo(newActionName) == 0 ) 
                {
                    // git.set writes through to the backing list at the index of the element just
                    // returned.
                    git.set(git.index(), newAction);
                    found = true;
                    break;
                }                              
            }
        }

        // not found.. append it to list.
        if ( !found )
        {
            current.add(newAction);
        }
    }

    /**
     * Applies the same rule as mergeNewAction to extended types: the first same-named entry is
     * replaced in place, otherwise the new type is appended.
     */
    void mergeNewType(GenericObject newType, List current)
    {
        String newTypeName = newType.getString("name");
        GenericObjectIterator git = new GenericObjectIterator("newType", current);

        boolean found = false;

        if ( current != null )
        {
            while ( git.hasNext() )
            {
                GenericObject go = (GenericObject)git.next();
                String name = go.getString("name");

                if ( name.compareTo(newTypeName) == 0 )
                {
                    current.set(git.index(), newType);
                    found = true;
                    break;
                }
            }
        }

        // not found.. append it to the list.
        if ( !found )
        {
            current.add(newType);
        }
    }
    
    /**
     * For each new filter, every existing enabled event with the same objectType gets its actions
     * and results merged by mergeLists. All matches are updated, not just the first. A new filter
     * whose objectType matches none is appended as the whole entry object, including any extra
     * keys it carries.
     */
    private void mergeGroupEvents(GenericObject existingGroup, GenericObject newGroup)
    {    
        List enabledEvents = existingGroup.getList("enabledEvents");
        
        List newFilters = newGroup.getList("newEnabledEvents");         
        GenericObjectIterator git = new GenericObjectIterator("newEnabledEvents", newFilters);
      
        while ( git.hasNext() )
        {
            GenericObject newFilter = (GenericObject)git.next();
            String newType = newFilter.getString("objectType");            
            boolean objectTypeFound = false;
            GenericObjectIterator git2 = new GenericObjectIterator("enabledEvents", enabledEvents);
        
            while ( git2.hasNext() ) 
            {
            GenericObject existing = (GenericObject)git2.next();
            String objectType = existing.getString("objectType");         
         
            if ( newType.equals(objectType) )
            {      
                 List newActions = newFilter.getList("actions");
                 List existingActions = existing.getList("actions");                    
                 // mergeLists returns null when either list is null, and that null is what gets
                 // stored here.
                 existing.put("actions", mergeLists(existingActions, newActions));
                 List newResults = newFilter.getList("results");
                 List existingResults = existing.getList("results");    
                 existing.put("results", mergeLists(existingResults, newResults));
                 
                 objectTypeFound = true;
            }
         }
         
         if ( !objectTypeFound )
         {
             // need to add this group.
             enabledEvents.add(newFilter);
         }
        }      
    }
    
    /**
     * Returns a union of two string lists: the existing items in order, followed by new items not
     * already present. If either list contains "ALL", the result is just [ALL], and null is
     * returned when either argument is null. For example, [create, delete] and [delete, modify]
     * give [create, delete, modify], while [create] and [ALL] give [ALL].
     */
    private List mergeLists(List existing, List newList)
    {
        List updatedList = null;
        
        if ( existing != null && newList != null )
        {
            if ( existing.contains("ALL") || newList.contains("ALL") )
            {        
                updatedList = new ArrayList();
                updatedList.add("ALL");            
            }
            else
            {
                updatedList = new ArrayList(existing);
                
                for ( int i = 0 ; i < newList.size() ; i++ )
                {
                    String s = (String)newList.get(i);
                    
                    // if it doesn't exist append it...
                    if ( ! updatedList.contains(s) ) updatedList.add(s);
                }
            }
        }
        
        return updatedList;
    }
    
    /**
     * This is the start of the path key for a named filter group. Callers append the name and "]",
     * giving for example "filterConfiguration[Login]", and may add ".enabled" or a similar suffix
     * after it.
     */
    private static String GROUP_PREFIX = "filterConfiguration[";
    
    /**
     * Copies one old-style filter group's state onto the new-style group of the same name. The
     * Internal group is skipped, and a name with no matching new group is only reported. An
     * enabled group is marked enabled, and each of its enabled events gets results derived from
     * the old success and failure flags. A disabled group is only marked disabled, and its events
     * are left as they are.
     */
    private void assimilateGroupSettings(AuditConfig.FilterGroup group, GenericObject newConfig)
    throws GarrefenException
    {
        String name = group.getName();
        
        if ( "Internal".equals(name) )
        {
            return;
        }
        
        GenericObject newGroup = newConfig.getObject("filterConfiguration[" + name + "]");
        
        if ( newGroup == null )
        {
            System.out.println("Audit Group: " + name + " not found!");
            return;
        }
        
        boolean isEnabled = group.getState();
        
        if ( isEnabled )
        {
           boolean success = group.successEnabled();
           boolean failure = group.failureEnabled();
           
           // now get the event definitions and set their results...
           List enabledEvents = newGroup.getList("enabledEvents");
           GenericObjectIterator git = new GenericObjectIterator("enabledEvents", enabledEvents);
           
           // enable the group. 
           newGroup.put("enabled", "true");
           
           while ( git.hasNext() )
           {
               GenericObject event = (GenericObject)git.next();
      
               ArrayList statusList = new ArrayList();    
               
               // Both flags give [ALL], one flag gives [Success] or [Failure], and neither gives
               // an empty list, which still replaces the previous results.
               if ( success && failure )
		       {
		          statusList.add("ALL");
		       }
			   else if ( success )
			   {
				  statusList.add("Success");
			   }
			   else if ( failure )
			   {
				  statusList.add("Failure");
			   }
 
			   event.put("results", statusList);
			} 			
        } 
        else 
        {
            newGroup.put("enabled", Boolean.FALSE);
        } 		
    } 
    
    /**
     * Iterates a list and yields only GenericObject elements, printing a message for each element
     * of another type it skips. hasNext fetches ahead into _ahead and advances _idx past it, so
     * after next() the returned element sits at _idx - 1. That position is what index() reports
     * and what set uses to replace an element of the backing list. remove only drops a fetched but
     * unreturned element; the backing list is not changed.
     */
    static class GenericObjectIterator implements Iterator
    {
       String _elementType = null;
       List _data = null;
       int _idx = 0;
       Object _ahead = null;
       
       GenericObjectIterator(String elementType, List data)
       {
         _elementType = elementType;
         _data = data;
       }
       
       public boolean hasNext()
       {
         // A pending lookahead makes repeated hasNext calls return true without advancing further.
         if ( _ahead != null ) return true;
         
         while ( _idx < _data.size() )
         {
             _ahead = _data.get(_idx++);
        
             if ( _ahead instanceof GenericObject ) return true;
          
             // give feedback..
             System.out.println("AuditConfigUpdater skipping element in list " + _elementType +
                ", unexpected element type : " + _ahead.getClass().getName());
          
             _ahead = null;
         }
         
         return false;
       }
       
       public Object next()
       {
          // next only returns what hasNext fetched, so calling next without hasNext first throws
          // NoSuchElementException even when elements remain.
          if ( _ahead != null )
          {
            GenericObject go = (GenericObject) _ahead;
            _ahead = null;
            return go;
          }
          
          throw new NoSuchElementException();
       }
        
       public void remove()
       {
            _ahead = null;
       }         
       
       public void set(int idx, Object val) { _data.set(idx, val); }
       
       public int index() { return _idx -1; }
    }
}
