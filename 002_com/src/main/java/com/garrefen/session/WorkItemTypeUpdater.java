/*
 * Adds the work item types listed in the "addWorkItemTypes" argument to the stored WorkItemTypes
 * configuration, as an import command. process reads the verbose flag and the list.
 * addWorkItemTypes then checks out the configuration, appends each type whose name is not yet
 * defined, and checks it back in under one lock name. When no configuration is stored, it imports
 * the sample work item type file through the session instead, and the list is ignored.
 */
package com.garrefen.session;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.WorkItemType;
import com.garrefen.object.WorkItemTypes;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkItemTypeUpdater implements ImportCommand {
    // Id string for id command.
    public static final String code_id = "$Id: WorkItemTypeUpdater.java,v 1.6 2008/11/05 21:56:55 devuser Exp $";
    
    private static final String LOCKER = "upgrade";
    
    public void process( ImporterContext ctx, Map args ) throws GarrefenException {
      // Only the exact String "true" turns on progress output; "TRUE" or a Boolean leaves it off.
      boolean verbose = "true".equals( args.get("verbose") );
      List addWorkItemTypes = (List)args.get( "addWorkItemTypes" );
      if ( addWorkItemTypes != null ) {
        addWorkItemTypes( ctx, addWorkItemTypes, verbose );
      } 
    }
    
    
    private void addWorkItemTypes( ImporterContext ctx, List addWorkItemTypes, boolean verbose ) throws GarrefenException {
        Repository _repo = ctx.getRepository();
        // This local shadows the class field, so checkout and checkin here both lock under
        // "WorkItemTypeUpdater" rather than "upgrade".
        String LOCKER = "WorkItemTypeUpdater";
        Session session = ctx.getSession();

        // checkoutIfExists returns null when no "WorkItemTypes" configuration is stored, which
        // selects the import branch below.
        Configuration config = (Configuration)_repo.checkoutIfExists( Type.CONFIGURATION, "WorkItemTypes", LOCKER );
        if ( config != null ) {
            WorkItemTypes workItemTypes = (WorkItemTypes) config.getExtension();
            // add the new work item to the config
            for (int i = 0; addWorkItemTypes != null && i < addWorkItemTypes.size(); i++) {
              GenericObject newWorkItemType = (GenericObject)addWorkItemTypes.get( i );
              String name = newWorkItemType.getString( "name" );
              // Names that are already defined are skipped, so running the upgrade again does not
              // add a type a second time.
              if (workItemTypes.getType(name) == null) {
                WorkItemType workItemType = new WorkItemType();
                String displayName = newWorkItemType.getString( "displayName");
                String extendsType = newWorkItemType.getString( "extends"); // WorkItem type that this one will extend
                if ( verbose ) {
                  System.out.println( "Adding new WorkItemType: " + name );
                  if ( extendsType != null ) {
                    System.out.println( "New WorkItemType " + name + " extends " + extendsType );
                  }
                }
                workItemType.setName(name);
                workItemType.setDisplayName(displayName);
                // The supertype list always has exactly one entry; with no "extends" value that
                // entry is null.
                List extendsList = new ArrayList();
                extendsList.add(extendsType);
                workItemType.setSuperTypes(extendsList);
                workItemTypes.addType(workItemType);
              }
            }
            // Checkin runs even when every listed name was already present and nothing was added.
            _repo.checkin( config, LOCKER );
        } else {
            //just import a new list from sample/workItemTypes.xml, which will contain all the
            //changes needed
          session.importObjects("sample/workItemTypes.xml", null, false);
          if ( verbose ) {
            System.out.println( "Added Initial WorkItemTypes" );
          }
        }
    }

    
}
