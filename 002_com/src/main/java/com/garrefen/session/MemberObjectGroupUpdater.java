package com.garrefen.session;

import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberObjectGroupUpdater
  implements ImportCommand
{
  public static final String code_id = "$Id: MemberObjectGroupUpdater.java,v 1.4 2009/03/06 20:15:16 devuser Exp $";
  
  private boolean _verbose = false;
  private boolean _noUpdate = false;

  private ImporterContext _ctx = null;

  // Disable unchecked warnings. This class imports schema defined in an
  // external format. The format does not define the Map structure.
  @SuppressWarnings( { "unchecked" })
  public void process(ImporterContext ctx,  Map args)
    throws GarrefenException
  {
    // Only the exact string "true" turns an option on; a Boolean value or "TRUE" leaves it off.
    _verbose = "true".equals(args.get("verbose"));
    _noUpdate = "true".equals(args.get("noUpdate"));
    _ctx = ctx;

    if (_verbose)
    {
      System.out.println("verbose  = " + _verbose);
      System.out.println("noUpdate = " + _noUpdate);
      System.out.println();
    }

    // Without an "addMissing" entry the command does nothing beyond the verbose output.
    GenericObject addMissing = (GenericObject)args.get("addMissing");
    if (addMissing != null)
    {
      doAddMissing(addMissing);
    }
    
    return;
  } 
  
  // This method assumes that 'addMissing' contains the addition of one or more
  // ObjectGroups to each of the specified set of objects.  Objects that cannot
  // be checked out are skipped.  ObjectGroups that do not exist are ignored.
  private void doAddMissing(GenericObject addMissing)
    throws GarrefenException
  {
    Session session = _ctx.getSession();
    Repository repo = _ctx.getRepository();
    // The lock owner is the session user when there is a session, otherwise this class name. The
    // same owner must be used for checkout, unlock and checkin.
    String LOCKER = "MemberObjectGroupUpdater";
    if (session != null)
    {
      LOCKER = session.getUser();
    }
    // Either list may be null or empty; in both cases no object is touched.
    List newObjectGroupNames = addMissing.getList("objectGroups");
    List objectsToModify = addMissing.getList("objects");
	List newObjectGroups = null;  // Will be a List<ObjectGroup>.

    if (_verbose)
    {
      System.out.println("operation   : addMissing");
      System.out.println("objectGroups: " + newObjectGroupNames);
      System.out.println("objects     : " + objectsToModify);
    }

    // Collect ObjectGroup objects to be added as members of the objects.
    if ((newObjectGroupNames != null) && (newObjectGroupNames.size() > 0 ))
    {
      newObjectGroups = new ArrayList();
      for (int i = 0 ; i < newObjectGroupNames.size(); i++)
      {
        String objectGroupNameOrId = (String)newObjectGroupNames.get(i);
	    // Each entry may be a name or an ID. Groups not in the repository are dropped, printed
	    // only in verbose mode.
	    ObjectGroup objGroup = (ObjectGroup)repo.getIfExists(Type.OBJECT_GROUP,
	                                                         objectGroupNameOrId);
		if (objGroup != null)
		{
		  newObjectGroups.add(objGroup);
		}
		else if (_verbose)
		{
		  System.out.println("WARNING: ObjectGroup " +
		                                              objectGroupNameOrId + " not found!");
		}
      }
	}

    // Process the list of objects to be modified.
    if ( ( (objectsToModify != null) && (objectsToModify.size() > 0) ) &&
         ( (newObjectGroups != null) && (newObjectGroups.size() > 0 ) ) )
    {
      // Objects are processed only when at least one object is listed and at least one group was
      // found.
      for (int iObj = 0; iObj < objectsToModify.size(); iObj++)
      {
        ObjectRef objRef = (ObjectRef)objectsToModify.get(iObj);
        PersistentObject po = null;
        // Check out the next object being modified.
        try
        {
          // Checkout locks the object under LOCKER. On failure the error is printed and the loop
          // moves to the next object, so one bad reference does not stop the rest.
          po = repo.checkout(objRef.getType(), objRef.getIdOrName(), LOCKER);
        }
        catch (GarrefenException e)
        {
          System.out.println("MemberObjectGroupUpdater: Checkout failure: " +
                                                                 e.toString());
          continue;
        }

        // Add the new ObjectGroup members.
        for (int iog = 0; iog < newObjectGroups.size(); iog++)
        {
          ObjectGroup og = (ObjectGroup)newObjectGroups.get(iog);
          if (_verbose)
          {
            System.out.println("Adding ObjectGroup '" + og.getName() +
                                                "' to object " + objRef);
          }
          po.addMemberObjectGroup((ObjectGroup)newObjectGroups.get(iog));
        }
        // Check in the updated object unless the 'noUpdate' option was specified.
        try
        {
          // With noUpdate the groups are still added to the in-memory copy, but that copy is
          // discarded and only the lock is released.
          if (_noUpdate)
          {
            // Unlock the object without updating it.
            repo.unlock(objRef.getType(), objRef.getIdOrName(), LOCKER);
            System.out.println("Object " + objRef + " not updated because of noUpdate option.");
          }
          else
          {
            repo.checkin(po, LOCKER);
          }
        }
        catch (GarrefenException e)
        {
          // A failed checkin or unlock is printed and processing continues with the next object.
          System.out.println("MemberObjectGroupUpdater: Checkin failure: " +
                                                                 e.toString());
        }
      }
	}
    return;
  }

}
