/*
 * Merges new interface definitions from the "addMissing" argument into the extension map of one
 * fixed configuration object, storing each under the key "interfaces[name]". process reads the
 * verbose and noUpdate flags into fields and stores the context, then calls doAddMissing.
 * doAddMissing checks out the configuration under a locker name and adds only entries whose key is
 * absent. It then either unlocks the object (noUpdate or nothing added) or checks it in and bumps
 * the configuration cache number. configObj is set to null after each successful unlock or
 * checkin, so the finally block unlocks it only when that step was not reached.
 */
package com.garrefen.session;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

public class PSComponentInterfacesUpdater
  implements ImportCommand
{
  public static final String code_id = "$Id: PSComponentInterfacesUpdater.java,v 1.2 2008/11/05 21:56:55 devuser Exp $";
  
  private boolean _verbose = false;
  private boolean _noUpdate = false;

  /**
   * Set by process before doAddMissing reads it, so doAddMissing must only be called through
   * process.
   */
  private ImporterContext _ctx = null;

  // Disable unchecked warnings. This class imports schema defined in an
  // external format. The format does not define the Map structure.
  @SuppressWarnings( { "unchecked" })
  public void process(ImporterContext ctx,  Map args)
    throws GarrefenException
  {
    // Only the exact String "true" enables a flag; a Boolean true or "TRUE" leaves it false.
    _verbose = "true".equals(args.get("verbose"));
    _noUpdate = "true".equals(args.get("noUpdate"));
    _ctx = ctx;

    if (_verbose)
    {
      System.out.println("verbose  = " + _verbose);
      System.out.println("noUpdate = " + _noUpdate);
      System.out.println();
    }

    GenericObject addMissing = (GenericObject)args.get("addMissing");
    if (addMissing != null)
    {
      doAddMissing(addMissing);
    }
    
    return;
  } 
  
  // This method performs the specific logic to process the addition of new PS
  // Component Interfaces to the system.
  private void doAddMissing(GenericObject addMissing)
    throws GarrefenException
  {
    String CONFIG_ID = "#ID#Configuration:PSComponentInterfaces";

    Session session = _ctx.getSession();
    Repository repo = _ctx.getRepository();
    // The lock owner is the class name when there is no session, otherwise the session user. The
    // same value must be passed to checkout, unlock and checkin so the lock matches.
    String LOCKER = "PSComponentInterfacesUpdater";
    if (session != null)
    {
      LOCKER = session.getUser();
    }

    Configuration configObj = null;
    String configObjName = null;
    try
    {
      // Get the Object from the Repository.
      configObj = (Configuration)repo.checkout(Type.CONFIGURATION, CONFIG_ID, LOCKER);
      configObjName = configObj.getName();
      GenericObject configMap = (GenericObject)configObj.getExtension();

      boolean dirty = false;
      List newInterfaces = addMissing.getList("interfaces");

      if (_verbose)
      {
        System.out.println("operation   : addMissing");
        System.out.println("interfaces: " + newInterfaces);
      }

      // A null or empty list skips the loop and leaves dirty false, so the object is only
      // unlocked.
      if ((newInterfaces != null) && (newInterfaces.size() > 0))
      {
        for (int i = 0; i < newInterfaces.size(); i++)
	    {
		  GenericObject intfcDefn = (GenericObject)newInterfaces.get(i);
		  String newIntfcName = intfcDefn.getName();
		  // Existing entries are never replaced. For example, with "A" already present and a list
		  // of [A, B], only "B" is put and dirty becomes true; a name repeated in the list is
		  // skipped the second time.
		  if (configMap.get("interfaces[" + newIntfcName + "]") != null)
		  {
		    if (_verbose)
			{
	          System.out.println("Interface " + newIntfcName +
                                                  " already present.   Skipping.");
		    }
		  }
		  else
		  {
		    configMap.put("interfaces[" + newIntfcName + "]", intfcDefn);
			dirty = true;
            if (_verbose)
            {
		      System.out.println("Interface " + newIntfcName + " added.");
            }
		  }
		}
      }
      try
      {
          // noUpdate is checked before dirty, so any additions made above are discarded.
          if (_noUpdate)
          {
            // Unlock the object without updating it.
            repo.unlock(configObj.getType(), configObj.getIdOrName(), LOCKER);
			configObj = null;
		    System.out.println("Configuration Object '" + configObjName + 
                                           "' not updated because of noUpdate option.");
		  }
		  else if (dirty)
		  {
            // Save the updated object.
            repo.checkin(configObj, LOCKER);
			configObj = null;  // Nothing left to unlock.
            if (_verbose)
            {
		      System.out.println("Configuration Object '" + configObjName + 
                                                 "' successfully updated.");
            }
            // Trigger reload of cached configurations.
            _ctx.getServer().bumpCacheConsistencyNumber(Type.CONFIGURATION);
          }
		  else
		  {
            // Unlock the object.
            repo.unlock(configObj.getType(), configObj.getIdOrName(), LOCKER);
			configObj = null;  // Nothing left to unlock.
            if (_verbose)
            {
		      System.out.println("No changes found for Configuration Object '" +
                                                            configObjName + "'");
            }
          }
      }
      catch (GarrefenException e)
      {
        // A failed unlock or checkin is only printed. Because configObj is nulled only after the
        // call returns, the finally block then tries the unlock again.
        System.out.println("PSComponentInterfaces: Checkin failure: " +
                                                                 e.toString());
      }
    }
	finally
	{
	  // Also reached when checkout succeeds but a later step throws, such as a failed cast of an
	  // interface entry. If checkout itself throws, configObj is still null and nothing is
	  // unlocked.
	  if (configObj != null)
	  {
        // Apparently we failed to completely process the configuration object.
        // Make sure we unlock the object.
        repo.unlock(configObj.getType(), configObj.getIdOrName(), LOCKER);
		configObj = null;
	    System.out.println("Error: Configuration Object '" + configObjName + "' not updated for Unknown reason.");
      }
    }
	
    return;
  }
}
