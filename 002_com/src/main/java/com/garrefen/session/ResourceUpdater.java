/*
 * Brings every non-connector resource in the repository in line with a prototype resource
 * definition, then deletes legacy synchronization task definitions and a task template. process
 * copies the caller's argument map into fields, which every step method reads. For each resource
 * it can apply a type rename, which is checked in at once. It then picks a prototype, either by
 * adapter class name when an ActiveSync collapse is configured or by resource type, and passes a
 * lazily checked-out copy through a fixed chain of step methods. Each step takes the copy, or null
 * if nothing is checked out yet, and returns it. The copy is checked in once at the end, and is
 * unlocked in a finally block if any step fails.
 */
package com.garrefen.session;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.util.SyncMediator;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.adapter.ServerAffinity;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.MetaView;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.Syntax;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.XmlData;
import com.garrefen.repository.Repository;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.view.SynchronizationViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All per-run state lives in fields that process resets at the start of each call, so two process
 * calls on one instance must not overlap.
 */
public class ResourceUpdater implements ImportCommand
{
    public static final String code_id = "$Id: ResourceUpdater.java,v 1.32.8.2 2009/11/30 17:02:31 devuser Exp $";

    /**
     * Caches prototypes by adapter class name. It also stores null for a class whose load reported
     * an error, so that class is not loaded again during the run.
     */
    private HashMap _class2PrototypeMap;
    /**
     * Caches prototypes by resource type string. Only prototypes that were found are stored, so a
     * missing type is looked up again for each resource that has it.
     */
    private HashMap _type2PrototypeMap;
    private Repository _repo;  // Save a reference to the repository for convenience.

    /**
     * The owner name passed to every repository checkout, checkin, unlock, add, delete and rename
     * in this class. The unlock in process's finally block and the unlock calls in the migration
     * helpers use this same value.
     */
    private String _who;
    /**
     * These are string flags from the arguments. _updateAttributes and _removeAttributes must
     * equal "true" exactly, and _migrateIAPIConfig must too. _translateHostAccessAttributes is
     * compared to "true" ignoring case. _clearDisplayName acts on any non-null value.
     */
    private String _updateAttributes;
    private String _migrateIAPIConfig;
    private String _removeAttributes;
    private String _clearDisplayName;
    private String _translateHostAccessAttributes;

    /**
     * Maps old type string to new type string, and adapter class name to the class name of the
     * base resource to collapse into. _charRenames maps a one-character string to its replacement
     * text in resource names.
     */
    private Map _typeRenames;
    private Map _activeSyncCollapses;
    private Map _charRenames;
    /**
     * Each list holds rule maps keyed by "type" plus per-map-name entries. The two
     * updateAccountAttribute methods read them.
     */
    private List _updateAccountAttributes;
    private List _updateAccountAttributeTypes;

    ///////////
    //
    // ImportCommand
    //
    ///////////
    
    /**
     * Update each resource from its prototype resource, caching the prototypes.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException
    {
        // The caches and flags are rebuilt on every call, so prototypes loaded in an earlier run
        // are never reused.
        _repo = ctx.getRepository();
        _class2PrototypeMap = new HashMap();
        _type2PrototypeMap = new HashMap();
        _who = "ResourceUpdater";

        // The casts here throw ClassCastException if an argument has an unexpected type. Absent
        // keys simply leave the field null.
        _updateAttributes = (String)args.get("updateAttributes");
        _migrateIAPIConfig = (String)args.get("migrateIAPIConfig");
        _removeAttributes = (String)args.get("removeAttributes");
        _clearDisplayName = (String)args.get("clearDisplayName");
        _translateHostAccessAttributes = (String)args.get("translateHostAccessAttributes");
        _typeRenames = (Map)args.get("typeRenames");
        _activeSyncCollapses = (Map)args.get("collapseActiveSyncToBase");
        _charRenames = (Map)args.get("invalidCharRenames");
        _updateAccountAttributes = (List)args.get("updateAccountAttributes");
        _updateAccountAttributeTypes = (List)args.get("updateAccountAttributeTypes");

        // Only these two flags get a default, because updateResourceAttributes and
        // removeOldResourceAttributes call equals on them directly. The other flags are
        // null-checked where they are read.
        if (_updateAttributes == null) {
            _updateAttributes = "false";
        }

        if (_removeAttributes == null) {
            _removeAttributes = "false";
        }


        // A null result skips the per-resource loop. The legacy task cleanup after the loop still
        // runs.
        RepositoryResult resources = _repo.get(Type.RESOURCE);

        if (resources!=null) {
            while(resources.hasNext()) {

                // null means this resource has not been checked out in this iteration. Each step
                // method checks it out on first need and hands the same copy on to the next step.
                Resource updatedResource = null;
                RepositoryResult.Row row = resources.next();
                Resource resource = (Resource)row.getObject();
                String resourceType = resource.getTypeString();
                String className = resource.getAdapterClassName();

                // Connectors are skipped here.
                if ( resource.isConnector() ) {
                    continue;
                }

                // With typeRenames {"A": "B"}, a resource of type "A" is committed as type "B".
                // The local resourceType becomes "B", so the prototype lookup below uses the new
                // type.
                if ( _typeRenames != null ) {
                    String renamedType = (String)_typeRenames.get(resourceType);
                    if (renamedType != null) {
                        resourceType = renamedType;

                        // The rename is checked out and checked in as its own edit, before any
                        // prototype-driven change. It is committed even if no prototype is later
                        // found for the new type.
                        updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                        updatedResource.setTypeString(renamedType);

                        // The display string comes from the prototype for the new type when one
                        // exists. Otherwise the raw new type string is used as its display form.
                        Resource newResource = getPrototypeFromType(renamedType, ctx);
                        if ( newResource == null ) {
                            updatedResource.setTypeDisplayString(renamedType);
                        } else {
                            updatedResource.setTypeDisplayString(newResource.getTypeDisplayString());
                        }

                        // The checkin releases the lock, and the cache bump makes cached copies
                        // refresh. updatedResource is then reset so the later steps check out a
                        // fresh copy that already carries the new type string.
                        _repo.checkin(updatedResource, _who);
                        ctx.getServer().bumpCacheConsistencyNumber(Type.RESOURCE);
                        updatedResource = null;
                    }
                }

                Resource prototype = null;
                // When the resource's adapter class is a collapse key, the prototype is the one
                // loaded for the mapped class name, not the one for the resource type. A missing
                // prototype, or one that is not a sync source or has no facets, aborts the whole
                // run with an exception. No checkout is held at that point, because the rename
                // step cleared updatedResource.
                if ( _activeSyncCollapses != null ) {
                    String collapse2ClassName = (String)_activeSyncCollapses.get(className);
                    if ( collapse2ClassName != null ) {
                        prototype = getPrototypeFromClassName(collapse2ClassName);

                        if (prototype == null) {
                            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "RES_UPDATE_SRC_NOT_FOUND", collapse2ClassName);
                            throw new GarrefenException(msg);
                        }

                        if(( !prototype.getIsSource() ) || (prototype.getFacets()==null) ) {
                            ErrorMessage msg = new ErrorMessage(Severity.ERROR, "RES_UPDATE_SRC_NOT_ACTIVE_SYNC", prototype.getName());
                            throw new GarrefenException(msg);
                        }
                            // collapseActiveSync rewrites facets, adapter class and isSource on
                            // the checked-out copy. Because prototype is now non-null, the
                            // type-based lookup below is skipped.
                            updatedResource = collapseActiveSync(prototype, resource, updatedResource);
                    }
                }

                if ( prototype == null ) {
                    // Get the prototype for the current resource type.
                    prototype = getPrototypeFromType(resourceType, ctx);
                }

                // This path can only be reached when no collapse happened, so updatedResource is
                // null here and no lock is left behind. A type rename made above stays committed.
                if (prototype == null) {
                    ErrorMessage msg = new ErrorMessage(Severity.WARNING, "RES_UPDATE_RRT_NOT_FOUND", new Object[] {resource.getName(), resourceType});
                    System.out.println(msg.getMessage());
                    continue;
                }

                // checkedIn becomes true only after every step has run and any checkin has
                // succeeded. It also becomes true when nothing was checked out. On any exception
                // the finally block unlocks the resource. The exception then propagates out of
                // process, so the remaining resources are not processed.
                boolean checkedIn = false;
                try {
                // Begin editing the resource
                updatedResource = updateResourceAttributes(prototype, resource, updatedResource);
                // addNewResourceAttributes runs before removeOldResourceAttributes. Both compare
                // the original resource's attribute list, not the copy's, so attributes added here
                // are never candidates for removal.
                updatedResource = addNewResourceAttributes(prototype, resource, resourceType, updatedResource);
                updatedResource = translateHostAccessAttributes(resource, resourceType, updatedResource);
                updatedResource = removeOldResourceAttributes(prototype, resource, updatedResource);
                updatedResource = addTypeDisplayString(prototype, resource, resourceType, updatedResource);
                // addFacets runs after collapseActiveSync. It tests the copy's facets, so the
                // facets a collapse just set are kept rather than replaced by the prototype's.
                updatedResource = addFacets(prototype, resource, updatedResource);
                updatedResource = setSyncSource(prototype, resource, updatedResource);
                updatedResource = setStartupType(prototype, resource, updatedResource);
                updatedResource = addLoginConfigDisplayName(prototype, resource, updatedResource);
                updatedResource = setSupportsScanning(prototype, resource, updatedResource);
                updatedResource = addObjectTypes(prototype, resource, updatedResource);
                updatedResource = addDisplayNameToAttributes(prototype, resource, updatedResource);
                updatedResource = updateLDAPBaseContextResAttr(prototype, resource, updatedResource);
                // A name change is applied by a direct repository rename, independent of the
                // checkout. The copy's name is then aligned so the final checkin does not restore
                // the old name.
                updatedResource = fixBadCharacters(resource, updatedResource, ctx);
                updatedResource = fixContinueOnErrorFeature(prototype, resource, updatedResource);
                updatedResource = updateAccountAttributeMapNames(resource, updatedResource);
                updatedResource = updateAccountAttributeTypes(resource, updatedResource);
                updatedResource = updateFFASType(resource, updatedResource);
                updatedResource = updateSAPAccountAttributes(resource, updatedResource);
                updatedResource = updateMySQLResourceAttributes(resource, updatedResource);

                // Clear any existing resource display name if requested.
                if (_clearDisplayName != null) {
                    updatedResource = clearDisplayName(resource, updatedResource);
                }
                                                                            
                // Migrate sync settings of source resources
                if (updatedResource.getIsSource()) {
                    migrateIAPIConfigToIAPIXmlData(updatedResource);
                    migrateServerSelectionSettings(updatedResource);
                }

                // This step runs last and always checks out, so the checkin below always has an
                // object to store.
                updatedResource = migrateAndRemoveActiveSyncWizardAttributes(resource, updatedResource, ctx);

                if (updatedResource != null) {
                    _repo.checkin(updatedResource, _who);
                    ctx.getServer().bumpCacheConsistencyNumber(Type.RESOURCE);
                }
                checkedIn = true;
                } finally {
                    // The lock may belong to a checkout that never happened. A failing unlock is
                    // ignored so the original exception is the one that propagates.
                    if (!checkedIn) {
                        try {
                            _repo.unlock(Type.RESOURCE, resource.getId(), _who);
                        } catch (Exception ue) {
                            // The lock may not have been taken; the original error is kept.
                        }
                    }
                }
            }
        }
        
        // Runs once per process call after all resources, whether or not any resource was updated.
        removeOldSynchronizationTaskDefinitions();
    }

    /**
     * Remove old Task Definitions that were part of the
     * SourceAdapterRunManager.
     * @throws GarrefenException
     */
    private void removeOldSynchronizationTaskDefinitions() throws GarrefenException
    {
        // Remove the Task Definitions, if they exist
        String[] taskDefinitionIds = new String[]{
                "#ID#TaskDefinition:SourceAdapterRunnerTask",
                "#ID#TaskDefinition#IDMXSync"};

        // checkoutIfExists serves as the existence test, and only ids that exist are deleted.
        // Rerunning the command finds nothing and changes nothing.
        for ( int i = 0; i < taskDefinitionIds.length; i++)
        {
            String id = taskDefinitionIds[i];

            if ( _repo.checkoutIfExists(Type.TASK_DEFINITION, id, _who) != null )
            {
                _repo.delete(Type.TASK_DEFINITION, id, _who);
            }
        }
        
        // Remove the Task Template, if it exists
        String id = "#ID#TaskTemplate:SourceAdapterTemplate";
        // The template is handled the same way: it is checked out only if present, then deleted.
        if ( _repo.checkoutIfExists(Type.TASK_TEMPLATE, id, _who) != null )
        {
            _repo.delete(Type.TASK_TEMPLATE, id, _who);
        }
    }

    /**
     * Returns true if a resourceType string is one of the Host Access
     * resources.
     * 
     * @param resourceType The type string of a resource
     */
    private boolean isHostAccessResource( String resourceType )
    {
        boolean isHostAccessRA = false;
        // Case-sensitive match on exactly three type strings. Any other value, including null,
        // returns false.
        if ( "ACF2".equals(resourceType) ||
             "RACF".equals(resourceType) ||
             "TopSecret".equals(resourceType) )
        {
            isHostAccessRA = true;
        }
        return isHostAccessRA;
    }
    
    /**
     * Adds the prototype's typeDisplayString to a resource that has none.
     *
     * @param resource The resource
     *
     * @return The modified resource or the resource itself if no 
     * modifications are required.
     */
     protected Resource addTypeDisplayString(Resource prototype, 
                                             Resource resource, 
                                             String resourceType,
                                             Resource updatedResource)
     throws GarrefenException
     {
        // Bail if the resource type string in the prototype doesn't match
        // the type string in the resource.
        if ( !Util.equalStrings(prototype.getTypeString(),resourceType) )
        {
            // The type strings differ when the prototype was chosen by adapter class during an
            // ActiveSync collapse. The display string is then left alone rather than taken from a
            // different type.
            return updatedResource;
        }
        
        String typeDisplayString = prototype.getTypeDisplayString();
        // Only fills a missing value. The test is on the original resource, and an existing
        // display string is never overwritten.
        if ((typeDisplayString != null) && (resource.getTypeDisplayString() == null))
        {
            // Checkout the resource if it hasn't been checked out already.
            if (updatedResource == null)
            {   
                updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
            }
            
            // Set the typeDisplayString
            StringBuffer buf = new StringBuffer();
            buf.append("\nSetting typeDisplayString to '");
            buf.append(typeDisplayString);
            buf.append("'");
            buf.append(" on resource: '");
            buf.append(updatedResource.getName() );
            buf.append("'");
            System.out.println(buf.toString());
            
            updatedResource.setTypeDisplayString(typeDisplayString);
        }
        return updatedResource;
     }


    /**
     * Adds the prototype's facets to a resource that has none.
     *
     * @param resource The resource
     *
     * @return The modified resource.
     */
     protected Resource addFacets(Resource prototype, 
                                  Resource resource, 
                                  Resource updatedResource)
     throws GarrefenException
     {
        String facets = prototype.getFacets();
        
        // Checkout the resource if it hasn't been checked out already.
        if ( updatedResource == null)
        {   
            // Unlike most steps, this checkout happens even when nothing changes. Later steps in
            // process rely on updatedResource being non-null from here on.
            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
        }
            
        // Tests the copy, not the original, so facets set earlier in the chain, such as by
        // collapseActiveSync, take precedence over the prototype's.
        if ( (facets != null) && (updatedResource.getFacets() == null ) )
        {
            StringBuffer buf = new StringBuffer();
            buf.append("\nSetting facets to '");
            buf.append(facets);
            buf.append("'");
            buf.append(" on resource: '");
            buf.append(updatedResource.getName() );
            buf.append("'");
            System.out.println(buf.toString());
            
            // Set the facets
            updatedResource.setFacets(facets);
        }
        
        return updatedResource;
     }

    /**
     * Set isSource on the resource to the prototype's value.
     *
     * @param resource The resource
     *
     * @return The modified resource 
     */
     protected Resource setSyncSource(Resource prototype, 
                                      Resource resource, 
                                      Resource updatedResource)
     throws GarrefenException
     {
        boolean isSource = prototype.getIsSource();
        
        // Checkout the resource if it hasn't been checked out already.
        if ( updatedResource == null)
        {   
            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
        }
            
        // Syncs in both directions. A resource marked as a source whose prototype is not a source
        // becomes false. After a collapse, the prototype is required to be a source and the copy
        // is already true, so nothing changes.
        if ( isSource != updatedResource.getIsSource() ) 
        {
            StringBuffer buf = new StringBuffer();
            buf.append("\nSetting syncSource to '");
            buf.append(isSource);
            buf.append("'");
            buf.append(" on resource: '");
            buf.append(updatedResource.getName() );
            buf.append("'");
            System.out.println(buf.toString());
            
            // Set the sync source flag
            updatedResource.setIsSource(isSource);
        }
        
        return updatedResource;
     }


    /**
     * This method sets startup type for particular resource locally
     *
     * @param prototype Prototype of this resource
     * @param resource Given resource
     * @param updatedResource already updated resource
     *
     * @return updatedResource Updated resource
     */

     protected Resource setStartupType(Resource prototype,
                                       Resource resource,
                                       Resource updatedResource)
     throws GarrefenException
     {
        // Only fills a missing startup type. A prototype with none leaves the resource untouched,
        // though the unconditional checkout above still happens.
        String startupType = prototype.getStartupType();

        // Checkout the resource if it hasn't been checked out already.
        if ( updatedResource == null)
        {
            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
        }

        // make sure we don't overwrite an existing value
        if ( ( updatedResource.getStartupType() == null ) && ( startupType != null)   )
        {
            StringBuffer buf = new StringBuffer();
            buf.append("\nSetting startupType to '");
            buf.append(startupType);
            buf.append("'");
            buf.append(" on resource: '");
            buf.append(updatedResource.getName() );
            buf.append("'");
            System.out.println(buf.toString());

            // Set the startup type
            updatedResource.setStartupType(startupType);
        }

        return updatedResource;
     }

    /**
     * Add LoginConfig DisplayName onto this resource
     *
     * @param resource The resource
     *
     * @return updatedResource  Newly updated resource
     */
     protected Resource addLoginConfigDisplayName(Resource prototype,
                                                  Resource resource,
                                                  Resource updatedResource)
     throws GarrefenException
     {
        LoginConfig.LoginConfigEntry lce = prototype.getLoginConfigEntry();
        // Nothing happens unless both the prototype and the original resource have a login config
        // entry. When they do, any differing display name on the resource, including a null one,
        // is replaced with the prototype's.
        if ( lce != null )
        {
           String displayName = lce.getDisplayName();
           if ( displayName != null )
           {
              LoginConfig.LoginConfigEntry reslce = resource.getLoginConfigEntry();
              if ( reslce != null )
              {
                   if (  !displayName.equals(reslce.getDisplayName()) )
                   {
                        // Checkout the resource if it hasn't been checked out already.
                        if ( updatedResource == null)
                        {
                            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                        }
                        StringBuffer buf = new StringBuffer();
                        buf.append("\nSetting LoginConfigEntry displayName to '");
                        buf.append(displayName);
                        buf.append("'");
                         buf.append(" on resource: '");
                         buf.append(updatedResource.getName() );
                         buf.append("'");
                         System.out.println(buf.toString());

                         updatedResource.setLoginConfigEntryDisplayName(displayName);
                    }
              }
           }
        }
        return updatedResource;
     }

    /**
     * Add DisplayName onto the attributes.
     *
     * @param resource The resource
     *
     * @return updatedResource  Newly updated resource
     */
     protected Resource addDisplayNameToAttributes(Resource prototype,
                                                   Resource resource,
                                                   Resource updatedResource)
     throws GarrefenException
     {
        // For each prototype attribute with a display name, the first same-named attribute on the
        // original resource that lacks one gets the prototype's display name.
        ResourceAttribute prototypeAttributes[] = prototype.getResourceAttributes();

        for (int i=0; i < prototypeAttributes.length; i++)
        {
           ResourceAttribute protoAttribute = prototypeAttributes[i];

           if ( protoAttribute.hasDisplayName() )
           {
              String protoAttributeName = protoAttribute.getName();
              String displayName = protoAttribute.getDisplayName();
              
              // Matching reads the original resource's attributes, so an attribute that exists
              // only on the copy, such as one just added by addNewResourceAttributes, is not
              // considered here.
              ResourceAttribute resourceAttributes[] = resource.getResourceAttributes();
              for (int j = 0; j < resourceAttributes.length; j++)
              {
                 ResourceAttribute resourceAttribute = resourceAttributes[j];
                 String resourceAttributeName = resourceAttribute.getName();

                 if ( resourceAttributeName.equals(protoAttributeName) && !(resourceAttribute.hasDisplayName()) )
                 {
                    // Checkout the resource if it hasn't been checked out already.
                    if ( updatedResource == null)
                    {
                        updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                    }                       
                       
                    // The same name is looked up in the checked-out copy so the display name lands
                    // on the object that will be checked in.
                    boolean attrFound = false;
                    ResourceAttribute[] updatedResAttrs = updatedResource.getResourceAttributes();
                    ResourceAttribute updatedResAttr = null;
                    for (int k = 0; k < updatedResAttrs.length; k++)
                    {
                       updatedResAttr = updatedResAttrs[k];
                       String updatedResAttrName = updatedResAttr.getName();

                       if ( updatedResAttrName.equals(protoAttributeName) )
                       {
                          attrFound = true;
                          break;
                       }
                    }    
                    
                    // Log
                    StringBuffer buf = new StringBuffer();
                    buf.append("Adding displayName attribute value '");
                    buf.append(displayName);
                    buf.append("' to ResourceAttribute '");
                    buf.append(resourceAttributeName);
                    buf.append("' for resource '");
                    buf.append(resource.getName());
                    buf.append("'.");
                    System.out.println(buf.toString());

                    if ( attrFound )
                    {
                       updatedResAttr.setDisplayName( displayName );
                    }
                    else
                    {
                       // If the copy has no attribute of that name, the original's attribute
                       // object is given the display name and added to the copy.
                       resourceAttribute.setDisplayName( displayName );
                       updatedResource.addResourceAttribute(resourceAttribute);
                    }
                    
                    // Only the first same-named attribute on the resource is handled per prototype
                    // attribute.
                    break;
                 }   
              }
           }
        }
        
        return updatedResource;
     }

    /**
     *  Update LDAP baseContext resource attribute from  single-value to multi-value
     *  Add displayName, description
     *
     * @param resource
     *
     * @return updatedResource
     */
     protected Resource updateLDAPBaseContextResAttr(Resource prototype,
                                           Resource resource,
                                           Resource updatedResource)
     throws GarrefenException
     {

       // Applies only to resources whose type string is exactly "LDAP". The prototype's own
       // baseContext definition is not consulted.
       if ( "LDAP".equals(resource.getTypeString()) ) {

         ResourceAttribute resourceAttributes[] = resource.getResourceAttributes();
         for (int i=0; i < resourceAttributes.length; i++)
         {
             ResourceAttribute resourceAttribute = resourceAttributes[i];
             String resourceAttributeName = resourceAttribute.getName();
             if ( "baseContext".equals(resourceAttributeName) ) {
                // Acts only when the original's baseContext is single-valued. An already
                // multi-valued one is left exactly as it is.
                if (  !resourceAttribute.getMultiValued() ) {
                    // Checkout the resource if it hasn't been checked out already.
                    if ( updatedResource == null)
                    {
                        updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                    }

                    boolean attrFound = false;
                    ResourceAttribute[] updatedResAttrs = updatedResource.getResourceAttributes();
                    ResourceAttribute updatedResAttr = null;
                    for (int k = 0; k < updatedResAttrs.length; k++)
                    {
                       updatedResAttr = updatedResAttrs[k];
                       String updatedResAttrName = updatedResAttr.getName();

                       if ( "baseContext".equals(updatedResAttrName) )
                       {
                          attrFound = true;
                          break;
                       }
                    }

                    // Log
                    if ( attrFound ) {
                            StringBuffer buf = new StringBuffer();
                            buf.append("Updating ResourceAttribute '");
                            buf.append("baseContext' for resource '");
                            buf.append(resource.getName());
                            buf.append("'.");
                            System.out.println(buf.toString());

                            updatedResAttr.setMultiValued(true);
                            updatedResAttr.setDisplayName("RESATTR_BASE_CTXS");
                            updatedResAttr.setDescription("RESATTR_BASE_CTX_DESC");
                    }

                    // Stops at the first baseContext attribute whether or not the copy was
                    // changed.
                    break;

                }
             }
         }
       }

        return updatedResource;
     }

    /**
     * Collapse an ActiveSync resource into its base resource.
     *
     * @param prototype The resource's prototype
     * @param resource The resource
     *
     * @return The updated resource
     */
    private Resource collapseActiveSync(Resource prototype, Resource resource, Resource updatedResource)
        throws GarrefenException
    {
        StringBuffer buf;

        // Checkout the resource if it hasn't been checked out already.
        if ( updatedResource == null)
        {
            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
        }

        // Always overwrites the facets with this fixed value, replacing whatever the resource had.
        String facets = "provision,activesync";
        buf = new StringBuffer();
        buf.append("Setting facets value '");
        buf.append(facets);
        buf.append("' for resource '");
        buf.append(resource.getName());
        buf.append("'.");
        System.out.println(buf.toString());

        // Set the provision and activesync facets.
        updatedResource.setFacets(facets);

        buf = new StringBuffer();
        buf.append("Setting adapterClassName value '");
        buf.append(prototype.getAdapterClassName());
        buf.append("' for resource '");
        buf.append(resource.getName());
        buf.append("'.");
        System.out.println(buf.toString());

        // Collapse the class name to the base resource's class name.
        updatedResource.setAdapterClassName(prototype.getAdapterClassName());

        buf = new StringBuffer();
        buf.append("Setting syncSource value '");
        buf.append(true);
        buf.append("' for resource '");
        buf.append(resource.getName());
        buf.append("'.");
        System.out.println(buf.toString());


        // Mark the resource as a sync source.
        updatedResource.setIsSource(true);
        
        return updatedResource;
    }
    
    /**
     * Migrate settings stored on the Resource into the Synchronization Configuration object
     * for the Resource.
     * 
     * @param resource The Resource whose settings are to be migrated.
     */
    private void migrateServerSelectionSettings(Resource resource)
        throws GarrefenException
    {
        // configExists decides between checkin, for an existing and therefore locked
        // configuration, and add, for a new one.
        boolean configExists = true;
        
        String syncConfigName = SyncMediator.getSyncObjectName(resource);
        // The configuration name comes from SyncMediator for this resource. When the object
        // exists, checkoutIfExists leaves it checked out, so every path below must check it in or
        // unlock it.
        Configuration syncConfig = (Configuration)_repo.checkoutIfExists(Type.CONFIGURATION, syncConfigName, _who);
        if (syncConfig == null)
        {
            // Start by making a new, empty one, wired to the Resource
            configExists = false;
            syncConfig = new Configuration();
            syncConfig.setName(syncConfigName);
            syncConfig.setDisplayName(SyncMediator.getSyncObjectDisplayName(resource));
        }
        
        // Each missing level of the extension, activeSync and schedule chain is created, so a
        // brand-new configuration always gets the full structure.
        GenericObject extension = (GenericObject)syncConfig.getExtension();
        if (extension == null)
        {
            extension = new GenericObject();
            syncConfig.setExtension(extension);
        }
        
        GenericObject activeSyncSettings = extension.getObject(SynchronizationViewer.ACTIVESYNC);
        if (activeSyncSettings == null)
        {
            activeSyncSettings = new GenericObject();
            extension.put(SynchronizationViewer.ACTIVESYNC, activeSyncSettings);
        }
        
        GenericObject schedule = activeSyncSettings.getObject("schedule");
        if (schedule == null)
        {
            schedule = new GenericObject();
            activeSyncSettings.put("schedule", schedule);
        }
        
        // Check if already migrated - only simple check shall be whether the new parameter is present
        if (schedule.getString("servers") == null)
        {
            // A new configuration never has "servers", so it is always added. An existing one is
            // checked in only when this value was missing.
            schedule.put("servers", "viaGarrefenProperties");

            if (configExists)
            {
                _repo.checkin(syncConfig, _who);
            }
            else
            {
                _repo.add(syncConfig, _who);
            }
        }
        else if (configExists)
        {
            // The value was already present, so nothing changed and the lock is released without a
            // checkin.
            _repo.unlock(Type.CONFIGURATION, syncConfigName, _who);
        }        
    }
    
    /**
     * Take IAPI config data stored in a Configuration and migrate it into an XML data object.
     * @param resource The resource whose IAPI config is migrated
     * @throws GarrefenException
     */
    private void migrateIAPIConfigToIAPIXmlData(Resource resource) throws GarrefenException
    {
        // only execute migration when requested
        if ((_migrateIAPIConfig == null) || (!_migrateIAPIConfig.equals("true")))
        {
            return;
        }
 
        // The legacy name is "IAPI_" followed by the resource's Name attribute value. If that
        // value is null, Java string concatenation produces "IAPI_null".
        String oldObjName = "IAPI_" + resource.getResourceAttributeVal("Name");
        Configuration iapiConfig = (Configuration)_repo.checkoutIfExists(Type.CONFIGURATION,oldObjName, _who);
        if (iapiConfig != null) {
            
            // confirm this is actual IAPI data and that there is a map of RA data.
            Map resourceAdapterDataMap = (Map)iapiConfig.getExtension();
            // The configuration's extension is cast to Map and becomes the ResourceAdapterData
            // entry. A configuration without an extension is just unlocked.
            if (resourceAdapterDataMap != null) {
                // lookup sync data for this particular resource
                XmlData syncData = (XmlData)_repo.checkoutIfExists(Type.XML_DATA, SyncMediator.getSyncObjectName(resource), _who);
        
                // Sync data is created only when none exists. Existing sync data is never merged
                // with the legacy configuration, and both objects are unlocked unchanged.
                if (syncData == null) {
                    // create the new xml data object
                    // following the sync data naming convention from SyncMediator
                    syncData = new XmlData();
                    syncData.setName(SyncMediator.getSyncObjectName(resource));
                    syncData.setAuthType("SyncStatus");
                    syncData.setDisplayName(SyncMediator.getSyncObjectDisplayName(resource));
                    Map syncMap = new HashMap();
                    Map activeSyncMap = new HashMap();
                    // The resulting extension is nested two levels deep: the ActiveSync component
                    // name maps to a map whose "ResourceAdapterData" entry holds the legacy map.
                    activeSyncMap.put("ResourceAdapterData", resourceAdapterDataMap);
                    syncMap.put(Component.ACTIVESYNC.getName(), activeSyncMap);
                    syncData.setExtension(syncMap);
        
                    // The add runs before the delete, so if the add throws, the legacy
                    // configuration stays in the repository.
                    _repo.add(syncData, _who);
                    // migration successful, now delete migrated IAPI configuration object
                    _repo.delete(Type.CONFIGURATION, oldObjName, _who);
        
                } else {
                    // Sync data already exists; release the lock on it and on the legacy configuration.
                    _repo.unlock(Type.XML_DATA, SyncMediator.getSyncObjectName(resource), _who);
                    _repo.unlock(Type.CONFIGURATION, oldObjName, _who);
                }
            } else {
                _repo.unlock(Type.CONFIGURATION, oldObjName, _who);
            }
        }
    }


    /**
     * Loads the prototype resource whose resource type equals the
     * specified resource type.
     */
    private Resource getPrototypeFromType(String resourceType, ImporterContext ctx)
    	throws GarrefenException
    {
        // Misses are not cached, so each resource of a missing type triggers another lookup
        // through the session cache.
        Resource prototype = (Resource)_type2PrototypeMap.get(resourceType);
        if ( prototype == null)
        {
            prototype = ResourceManager.getResourceByType(ctx.getSession().getCache(), resourceType);
            if (prototype != null) {
                _type2PrototypeMap.put(resourceType, prototype);
            }
        }

        return prototype;
    }

    /**
     * Loads the prototype resource whose resource class name equals the
     * specified resource class name.
     */
    private Resource getPrototypeFromClassName(String className )
    {
        // A null from get is ambiguous. containsKey distinguishes a cached failed load, which
        // returns null at once, from a class name not yet seen.
        Resource prototype = (Resource)_class2PrototypeMap.get(className);
        if ( prototype == null )
        {
            if ( _class2PrototypeMap.containsKey(className) )
            {
                return prototype;
            }

            // Get the result object for error reporting.
            GarrefenResult result = new GarrefenResult();
            // Load errors are reported through result rather than thrown. An error stores null so
            // this method returns null, and the caller in process then throws
            // RES_UPDATE_SRC_NOT_FOUND.
            prototype = ResourceManager.loadPrototypeResource( className, false, result );
            if ( !result.hasError() )
            {
                _class2PrototypeMap.put(className, prototype);
            }
            else
            {
                prototype = null;
                _class2PrototypeMap.put(className, null);
            }
        }
        return prototype;
    }

    /**
     * Moves the parameterized input form into "Input Form" when the ActiveSync application is not
     * enabled and the resource does not use its input form. It then drops four wizard attributes
     * from every resource.
     */
    private Resource migrateAndRemoveActiveSyncWizardAttributes( Resource resource, 
                                                                 Resource updatedResource,
                                                                 ImporterContext importerContext )
    throws GarrefenException
    {
        // Checkout the resource if it hasn't been checked out already.
        if ( updatedResource == null)
        {
            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
        }
        
        Session session = importerContext.getSession();
        // A missing UserMetaView is treated the same as one whose activeSync application is
        // disabled.
        MetaView mv = (MetaView)session.getObjectIfExists(Type.CONFIGURATION, "#ID#MetaView:UserMetaView");
        // Util.getBoolean defaults to true, so an absent useInputForm skips the form migration.
        // Only a value read as false lets it proceed.
        if ((mv == null || !mv.isApplicationEnabled("activeSync")) 
                && !Util.getBoolean(resource.getResourceAttributeVal("useInputForm"), true))
        {
            String formName = (String)resource.getResourceAttributeVal("parameterizedInputForm");
            if (formName != null)
            {
                updatedResource.setResourceAttributeVal("Input Form", formName);
                // The user form is checked out by name and checked in on both branches, so it is
                // never left locked. Only a non-null Form extension has its comments cleared.
                Configuration userFormConfig 
                    = (Configuration)session.checkoutObject(Type.USER_FORM, formName);                
                Form userForm = (Form)userFormConfig.getExtension();
                if (userForm != null)
                {
                    userForm.setComments(null);
                    userFormConfig.setExtension(userForm);
                    session.checkinObject(userFormConfig);                    
                }
                else
                {
                    session.checkinObject(userFormConfig);
                }
            }
        }

        // These removals run for every resource, whatever the outcome of the form migration above.
        updatedResource.removeResourceAttribute("useInputForm");
        updatedResource.removeResourceAttribute("parameterizedInputForm");
        updatedResource.removeResourceAttribute("activeSyncConfigMode");
        updatedResource.removeResourceAttribute("activeSyncPostProcessForm");
        
        return updatedResource;
    }

    /**
     * Check if resource attribute descriptions, display names, facets, multi value flags or
     * validation policies have been changed in prototype resource definitions.
     * If so, log the old and new values for the given resource attribute, then update it in the DB.
     * @param prototype Updated resource prototype that's used to check for resource attribute changes.
     * @param resource Old resource definition.
     * @param updatedResource Resource object to update in the DB.
     * @return The updated resource.
     * @throws GarrefenException
     */
    private Resource updateResourceAttributes(Resource prototype, Resource resource,
            Resource updatedResource)
            throws GarrefenException
    {
        // Case-sensitive. process defaults a missing argument to "false", so equals cannot hit
        // null here.
        if (!_updateAttributes.equals("true"))
            return updatedResource;
        
        // Each prototype attribute is compared with the first original attribute of the same name.
        // Prototype attributes with no match are left for addNewResourceAttributes.
        ResourceAttribute prototypeAttributes[] = prototype.getResourceAttributes();
        ResourceAttribute resourceAttributes[] = resource.getResourceAttributes();
        for (int i = 0; i < prototypeAttributes.length; i++)
        {
            ResourceAttribute protoAttribute = prototypeAttributes[i];
            boolean attributeFound = false;
            String protoAttrName = protoAttribute.getName();

            ResourceAttribute resourceAttribute = null;
            for (int j = 0; j < resourceAttributes.length; j++)
            {
                resourceAttribute = resourceAttributes[j];
                String resAttrName = resourceAttribute.getName();

                if (resAttrName.equals(protoAttrName))
                {
                    // Preparing to update the attribute
                    attributeFound = true;
                    StringBuffer buf = null;

                    // Check description
                    String pDescription = protoAttribute.getDescription();
                    String rDescription = resourceAttribute.getDescription();

                    // This is a null-safe inequality over three cases. For example, a resource
                    // description "Host" with a prototype description of null counts as changed,
                    // and the copy's description becomes null.
                    if (((rDescription == null) && (pDescription != null))
                      || ((pDescription == null) && (rDescription != null))
                      || ((rDescription != null) && (pDescription != null) && !rDescription.equals(pDescription)))
                    {
                        // Checkout the resource if it hasn't been checked out already.
                        if ( updatedResource == null)
                            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                        
                        //RESOURCE DIRECTLY UPDATED
                        updatedResource.setResourceAttributeDescription(resourceAttribute,pDescription);

                        buf = new StringBuffer();
                        buf.append("\nChanging ResourceAttribute ");
                        buf.append(resourceAttribute.getName());
                        buf.append("'s description on Resource ");
                        buf.append(resource.getName());
                        buf.append("\n");
                        buf.append("From: '");
                        buf.append(rDescription);
                        buf.append("'\n");
                        buf.append("To: '");
                        buf.append(pDescription);
                        buf.append("'");
                        System.out.println(buf.toString());
                    }

                    // Check display name
                    String pDisplayName = protoAttribute.getDisplayName();
                    String rDisplayName = resourceAttribute.getDisplayName();

                    // Display names follow the same mirroring rule as descriptions, so a prototype
                    // without a display name clears the resource's.
                    if (((rDisplayName == null) && (pDisplayName != null))
                      || ((pDisplayName == null) && (rDisplayName != null))
                      || ((rDisplayName != null) && (pDisplayName != null) && !rDisplayName.equals(pDisplayName)))
                    {
                        // Checkout the resource if it hasn't been checked out already.
                        if ( updatedResource == null)
                            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                        
                        //RESOURCE DIRECTLY UPDATED
                        updatedResource.setResourceAttributeDisplayName(resourceAttribute,pDisplayName);

                        buf = new StringBuffer();
                        buf.append("\nChanging ResourceAttribute ");
                        buf.append(resourceAttribute.getName());
                        buf.append("'s displayName on Resource ");
                        buf.append(resource.getName());
                        buf.append("\n");
                        buf.append("From: '");
                        buf.append(rDisplayName);
                        buf.append("'\n");
                        buf.append("To: '");
                        buf.append(pDisplayName);
                        buf.append("'");
                        System.out.println(buf.toString());
                    }

                    // Check facets
                    String pFacets = protoAttribute.getFacets();
                    String rFacets = resourceAttribute.getFacets();

                    // Facets are mirrored the same way, including clearing them when the prototype
                    // has none.
                    if (((rFacets == null) && (pFacets != null))
                      || ((pFacets == null) && (rFacets != null))
                      || ((rFacets != null) && (pFacets != null) && !rFacets.equals(pFacets)))
                    {
                        // Checkout the resource if it hasn't been checked out already.
                        if ( updatedResource == null)
                            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                        
                        //RESOURCE DIRECTLY UPDATED
                        updatedResource.setResourceAttributeFacets(resourceAttribute, pFacets);

                        buf = new StringBuffer();
                        buf.append("\nChanging ResourceAttribute ");
                        buf.append(resourceAttribute.getName());
                        buf.append("'s facets on Resource ");
                        buf.append(resource.getName());
                        buf.append("\n");
                        buf.append("From: '");
                        buf.append(rFacets);
                        buf.append("'\n");
                        buf.append("To: '");
                        buf.append(pFacets);
                        buf.append("'");
                        System.out.println(buf.toString());
                    }

                    // Set the multi value true
                    boolean pMulti = protoAttribute.getMultiValued();
                    boolean rMulti = resourceAttribute.getMultiValued();

                    // we should only worry about fixing the attribute when it
                    // doesn't match what is expected to avoid overwriting invalid values
                    if (pMulti && !rMulti)
                    {
                        if ( updatedResource == null)
                            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
                        
                        //RESOURCE DIRECTLY UPDATED
                        updatedResource.setResourceAttributeMultiValued(resourceAttribute, pMulti);

                        buf = new StringBuffer();
                        buf.append("\nChanging ResourceAttribute ");
                        buf.append(resourceAttribute.getName());
                        buf.append("'s multi value field on Resource ");
                        buf.append(resource.getName());
                        buf.append("\nFrom: '");
                        buf.append(rMulti);
                        buf.append("'");
                        buf.append("\nTo: '");
                        buf.append(pMulti);
                        buf.append("'");
                        System.out.println(buf.toString());
                    }

                    // add validation policy ref
                    ObjectRef pValidationPolicy = protoAttribute.getValidationPolicyRef();
                    ObjectRef rValidationPolicy = resourceAttribute.getValidationPolicyRef();

                    // we should only worry about fixing the attribute when it
                    // doesn't match what is expected to avoid overwriting invalid values
                    if (pValidationPolicy != null &&  rValidationPolicy == null)
                    {
                        if ( updatedResource == null)
                            updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);

                        //RESOURCE DIRECTLY UPDATED
                        updatedResource.setResourceAttributeValidationPolicy(resourceAttribute, pValidationPolicy);

                        buf = new StringBuffer();
                        buf.append("\nChanging ResourceAttribute ");
                        buf.append(resourceAttribute.getName());
                        buf.append("'s validation policy on Resource ");
                        buf.append(resource.getName());
                        buf.append("\nFrom: '");
                        buf.append(rValidationPolicy);
                        buf.append("'");
                        buf.append("\nTo: '");
                        buf.append(pValidationPolicy);
                        buf.append("'");
                        System.out.println(buf.toString());
                    }
                    // Only the first same-named resource attribute is compared for each prototype
                    // attribute.
                    break;
                }
            }
        }
        return updatedResource;
    }

    /**
     * Adds every prototype attribute whose name the original resource lacks, each as a copy so that
     * the cached prototype stays unchanged; the three names tested below get special values.
     */
    private Resource addNewResourceAttributes(Resource prototype, Resource resource, String resourceType,
            Resource updatedResource) throws GarrefenException {

        ResourceAttribute prototypeAttributes[] = prototype.getResourceAttributes();
        ResourceAttribute resourceAttributes[] = resource.getResourceAttributes();

        for (int i = 0; i < prototypeAttributes.length; i++) {
            ResourceAttribute protoAttribute = prototypeAttributes[i];
            boolean attributeFound = false;
            String protoAttrName = protoAttribute.getName();

            // Presence is tested against the original resource's attributes, not the copy's, by
            // exact name match.
            for (int j = 0; j < resourceAttributes.length; j++) {
                ResourceAttribute resourceAttribute = resourceAttributes[j];
                String resAttrName = resourceAttribute.getName();
                if (resAttrName.equals(protoAttrName)) {
                    attributeFound = true;
                    break;
                }
            }

            if (!attributeFound) {
                // Checkout the resource if it hasn't been checked out already.
                if (updatedResource == null)
                    updatedResource = (Resource) _repo.checkout(Type.RESOURCE, resource.getId(), _who);

                // Add new resource attribute
                StringBuffer buf = new StringBuffer();
                buf.append("Adding new attribute: '");
                buf.append(protoAttribute.getName());
                buf.append("'");
                buf.append(" to resource: '");
                buf.append(resource.getName());
                buf.append("'");
                System.out.println(buf.toString());

                // For RACF the new "Multi-valued Attrs" attribute starts as FALSE instead of the
                // prototype's value. The clone keeps the cached prototype unchanged.
                if (("RACF".equals(resourceType)) && ("Multi-valued Attrs".equals(protoAttrName))) {
                    ResourceAttribute clone = new ResourceAttribute (protoAttribute.toXml());
                    clone.setValue(Boolean.FALSE);
                    updatedResource.addResourceAttribute(clone);
                } else if ("processRule".equals(protoAttrName)) {
                    protoAttribute = new ResourceAttribute(protoAttribute.toXml());
                    updatedResource.addResourceAttribute(protoAttribute);

                    // Carry over the value of the legacy 'Process to run with changes' attribute

                    String resourceTypeString = resource.getTypeString();
                    String RA_PROCESS_NAME = "Process to run with changes";
                    String [] migratedASResources = {"Windows Active Directory ActiveSync",
                            "Database Table", "LDAP", "LDAP Listener ActiveSync",
                            "LDAP Role ActiveSync", "Remedy", "SAP HR ActiveSync",
                            "SiteMinderLDAP"};

                    List migratedASResourcesList = Arrays.asList(migratedASResources);
                    // Only the listed type strings carry over the legacy value. For example, an
                    // LDAP resource whose "Process to run with changes" is "MyProc" gives
                    // processRule the value "MyProc", and the legacy attribute is removed from the
                    // copy.
                    if (migratedASResourcesList.contains(resourceTypeString)) {

                        // Grab value
                        String processName = (String)resource.getResourceAttributeVal(RA_PROCESS_NAME);

                        // Apply value to the processRule
                        if (processName != null) {
                            protoAttribute.setValue(processName);
                        }

                        // Remove the legacy RA argument
                        updatedResource.removeResourceAttribute(RA_PROCESS_NAME);
                    }
                    updatedResource.addResourceAttribute(protoAttribute);

                } else if ("deleteRule".equals(protoAttrName)) {
                    protoAttribute = new ResourceAttribute(protoAttribute.toXml());

                    // Remove the RA for the non-ActiveSync resources that migrated to ActiveSync
                    String [] migratedASResources = {
                            "Windows Active Directory ActiveSync", "Windows Active Directory",
                            "Domino Gateway", "LDAP", "LDAP Listener ActiveSync",
                            "LDAP Role ActiveSync", "SiteMinderLDAP", "TopSecret"};

                    List migratedASResourcesList = Arrays.asList(migratedASResources);
                    // The list of types for deleteRule differs from the processRule list; for
                    // example, "Windows Active Directory" and "TopSecret" appear only here.
                    if (migratedASResourcesList.contains(resource.getTypeString())) {

                        String RA_UPDATE_IF_DELETE = "Process deletes as updates";
                        String legacyValue = (String)resource.getResourceAttributeVal(RA_UPDATE_IF_DELETE);

                        // Unless the legacy value is true, set the delete rule value
                        if (legacyValue==null || (!legacyValue.startsWith("1") && !legacyValue.toLowerCase().startsWith("t"))) {
                            protoAttribute.setValue("ActiveSync has isDeleted set");
                        }

                        // Remove the legacy RA argument
                        updatedResource.removeResourceAttribute(RA_UPDATE_IF_DELETE);
                    }
                    updatedResource.addResourceAttribute(protoAttribute);

                } else {
                    updatedResource.addResourceAttribute(new ResourceAttribute(protoAttribute.toXml()));
                }
            }
        }

        return updatedResource;
    }

    private Resource removeOldResourceAttributes(Resource prototype, Resource resource, Resource updatedResource) throws GarrefenException {
        // Case-sensitive "true" only. process defaults a missing argument to "false".
        if (_removeAttributes.equals("true")) {

            ResourceAttribute prototypeAttributes[] = prototype.getResourceAttributes();
            ResourceAttribute resourceAttributes[] = resource.getResourceAttributes();

            // Step through the resource attributes and remove attributes missing from the prototype.

            for (int i = 0; i < resourceAttributes.length; i++) {
                boolean attributeFound = false;
                ResourceAttribute resourceAttribute = resourceAttributes[i];
                String resAttrName = resourceAttribute.getName();

                // Every original attribute whose name is absent from the prototype is removed from
                // the copy by name. For example, a resource with "A", "B" and a prototype with "A"
                // loses "B".
                for (int j = 0; j < prototypeAttributes.length; j++) {
                    ResourceAttribute protoAttribute = prototypeAttributes[j];
                    String protoAttrName = protoAttribute.getName();

                    if (protoAttrName.equals(resAttrName)) {
                        attributeFound = true;
                        break;
                    }
                }

                if (!attributeFound) {
                    // Checkout the resource if it hasn't been checked out already.
                    if (updatedResource == null) {
                        updatedResource = (Resource) _repo.checkout(Type.RESOURCE, resource.getId(), _who);                       
                    }

                    // Remove the old resource attribute
                    StringBuffer buf = new StringBuffer();
                    buf.append("Removing deprecated attribute: '");
                    buf.append(resourceAttribute.getName());
                    buf.append("'");
                    buf.append(" from resource: '");
                    buf.append(resource.getName());
                    buf.append("'");
                    System.out.println(buf.toString());

                    updatedResource.removeResourceAttribute(resAttrName);
                }
            }
        }

        return updatedResource;
    }

    private Resource translateHostAccessAttributes(Resource resource, String resourceType, 
        Resource updatedResource) throws GarrefenException 
    {
        //bail if the translate flag was not given to overlay, or this is not host access resource
        if ( !("true".equalsIgnoreCase(_translateHostAccessAttributes) && isHostAccessResource(resourceType)) ) {
            return updatedResource;
        }
        
        // Go through two potential sets of old attributes and migrate to new server affinity
        // Admin1 thru Admin4 and User
        
        // Do the easy case first. Convert username and password into a affinity
        String oldUser = (String)resource.getResourceAttributeVal("User");
        EncryptedData oldPassword = (EncryptedData)resource.getResourceAttributeVal("Password");

        // User and Password must both be present. The single affinity uses this server's id from
        // Util.getServerId() rather than a stored server name.
        if (oldUser != null && oldPassword != null) {
            ServerAffinity affinity = new ServerAffinity();
            affinity.setAdmin(oldUser);
            affinity.setName("newAffinityAdmin1");
            affinity.setPassword(oldPassword);
            affinity.setServer(Util.getServerId());
            String serialized = affinity.toXml();
            List affinityList = new ArrayList();
            affinityList.add(serialized);
            
            // Checkout the resource if it hasn't been checked out already.
            if (updatedResource == null) {
                updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
            }
            
            updatedResource.setResourceAttributeVal("User Server Affinity List", affinityList);
        }

        
        
        // Convert Admin1 thru Admin4 into a list of affinities
        List affinityList = new ArrayList();
        
        // 1
        String admin = (String)resource.getResourceAttributeVal("Admin1");
        EncryptedData password = (EncryptedData)resource.getResourceAttributeVal("Password1");
        String server = (String)resource.getResourceAttributeVal("Server1");
        if (admin != null && password != null && server != null) {
            ServerAffinity affinity = new ServerAffinity();
            affinity.setAdmin(admin);
            affinity.setName("newAffinityAdmin1");
            affinity.setPassword(password);
            affinity.setServer(server);
            affinityList.add(affinity.toXml());
        }

        // 2
        admin = (String)resource.getResourceAttributeVal("Admin2");
        password = (EncryptedData)resource.getResourceAttributeVal("Password2");
        server = (String)resource.getResourceAttributeVal("Server2");
        if (admin != null && password != null && server != null) {
            ServerAffinity affinity = new ServerAffinity();
            affinity.setAdmin(admin);
            affinity.setName("newAffinityAdmin2");
            affinity.setPassword(password);
            affinity.setServer(server);
            affinityList.add(affinity.toXml());
        }

        // 3
        admin = (String)resource.getResourceAttributeVal("Admin3");
        password = (EncryptedData)resource.getResourceAttributeVal("Password3");
        server = (String)resource.getResourceAttributeVal("Server3");
        if (admin != null && password != null && server != null) {
            ServerAffinity affinity = new ServerAffinity();
            affinity.setAdmin(admin);
            affinity.setName("newAffinityAdmin3");
            affinity.setPassword(password);
            affinity.setServer(server);
            affinityList.add(affinity.toXml());
            
        }

        // 4
        admin = (String)resource.getResourceAttributeVal("Admin4");
        password = (EncryptedData)resource.getResourceAttributeVal("Password4");
        server = (String)resource.getResourceAttributeVal("Server4");
        if (admin != null && password != null && server != null) {
            ServerAffinity affinity = new ServerAffinity();
            affinity.setAdmin(admin);
            affinity.setName("newAffinityAdmin4");
            affinity.setPassword(password);
            affinity.setServer(server);
            affinityList.add(affinity.toXml());
        }

        // A non-empty Admin list replaces the list set from User and Password. For example, a
        // resource with User/Password and complete Admin2 and Admin3 ends with two affinities,
        // named for slots 2 and 3.
        if (affinityList.size() > 0) {
            // Checkout the resource if it hasn't been checked out already.
            if (updatedResource == null) {
                updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
            }
            
            updatedResource.setResourceAttributeVal("User Server Affinity List", affinityList);
        }
        
            
        return updatedResource;
    }

    /**
     * This method marks the resource with the supports scanning flag
     * for resources that support scanning.
     *
     * @param prototype The updated prototype for this resource.
     *
     * @param resource The old resource definition.
     *
     * @param updatedResource Updated resource obtained from checkout.
     *
     * @return updatedResource The updated resource.
     *
     * @throws GarrefenException
     */
    private Resource setSupportsScanning(Resource prototype,
            Resource resource, Resource updatedResource)
            throws GarrefenException
    {

        // One-way. The flag is only turned on when the prototype supports scanning, and never
        // cleared.
        if (prototype.supportsScanning() && !resource.supportsScanning()) {
            
            //Checkout the resource if it hasn't been checked out already.
            if ( updatedResource == null) {
                updatedResource = (Resource)_repo.checkout(Type.RESOURCE, resource.getId(), _who);
            }

            // Log
            StringBuffer buf = new StringBuffer();
            buf.append("Adding supportsScanning attribute");
            buf.append(" to resource: '");
            buf.append(resource.getName());
            buf.append("'");
            System.out.println(buf.toString());

            updatedResource.setSupportsScanning(true);
        }
        
        return updatedResource;
    }

    private Resource fixContinueOnErrorFeature(Resource prototype, Resource resource, Resource updatedResource)
    {
        String continueOnError = "CONTINUE_ON_ERROR";

        // Resource types that get the continueOnError feature.
        String resourceTypeString = resource.getTypeString();
        String [] impactedResources = {"GCOS", "NonStop Kernel OS", "AIX", "SP2", "NIS",
                "Generic SVID", "HP-UX", "Linux", "Red Hat Linux",
                "SecurID ACE/Server Unix", "Solaris", "VMS", "ACF2",
                "RACF", "ScriptedHost", "TopSecret", "LDAP",
                "LDAP Listener ActiveSync", "LDAP ActiveSync",
                "LDAP Role ActiveSync", "SiteMinderLDAP",
                "Sun Java System Communications Services"};

        List impactedResourceList = Arrays.asList(impactedResources);
        if (impactedResourceList.contains(resourceTypeString)) {

            // Verify that the continueOnError feature exists
            Resource.Feature feature = resource.getFeature(continueOnError);
            if (feature == null) {
                // Create it and set the allowed value
                feature = new Resource.Feature();
                feature.setName(continueOnError);
                // The new feature is denied exactly when the prototype does not allow
                // CONTINUE_ON_ERROR.
                feature.setDenied(!prototype.isFeatureAllowed(continueOnError));
                updatedResource.addFeature(feature);
            }
        }
        return updatedResource;
    }

    private Resource addObjectTypes(Resource prototype, Resource resource,
            Resource updatedResource) throws GarrefenException
    {
        // A prototype with no object types leaves the resource untouched.
        Resource.ObjectType objtypes [] = prototype.getObjectTypes();
        List curObjTypeNames = resource.getObjectTypeNames();
        if (objtypes != null) {
            // A resource with no object type names gets the prototype's whole array set at once.
            // The merge below applies only when names exist.
            if (curObjTypeNames == null) {
                // Checkout the resource if it hasn't been checked out already.
                if (updatedResource == null) {
                    updatedResource = (Resource) _repo.checkout(
                            Type.RESOURCE, resource.getId(), _who);
                }

                // Add new Object Types
                for (int i = 0; i < objtypes.length; i++) {
                    // Log new Object Type
                    Resource.ObjectType objtype = objtypes[i];
                    StringBuffer buf = new StringBuffer();
                    buf.append("Adding new object type: '");
                    buf.append(objtype.getName());
                    buf.append("'");
                    buf.append(" to resource: '");
                    buf.append(resource.getName());
                    buf.append("'");
                    System.out.println(buf.toString());
                }

                updatedResource.setObjectTypes(objtypes);
            } else {
                // Checkout the resource if it hasn't been checked out already.
                if (updatedResource == null) {
                    updatedResource = (Resource) _repo.checkout(
                            Type.RESOURCE, resource.getId(), _who);
                }

                // The merge uses the copy's object types. If the copy has none, nothing at all is
                // merged or filled in.
                Resource.ObjectType resObjTypes[] = updatedResource.getObjectTypes();
                if ((resObjTypes != null) && (resObjTypes.length > 0)) {
                    Resource.ObjectType objType = null;
                    Resource.ObjectType resObjType = null;

                    // Go through the prototype object types
                    if ((objtypes != null) && (objtypes.length > 0)) {
                        for (int i = 0; i < objtypes.length; i++) {
                            boolean foundType = false;
                            objType = objtypes[i];
                            String objTypeName = objType.getName();
                            for (int j = 0; j < resObjTypes.length; j++) {
                                resObjType = resObjTypes[j];
                                String resObjTypeName = resObjType.getName();
                                // Exact name match. After the break, resObjType holds the matching
                                // resource type, which the else branch below updates.
                                if (objTypeName.equals(resObjTypeName)) {
                                    foundType = true;
                                    break;
                                }
                            }

                            if (!foundType) {
                                // Log
                                StringBuffer buf = new StringBuffer();
                                buf.append("Adding new object type: '");
                                buf.append(objType.getName());
                                buf.append("'");
                                buf.append(" to resource: '");
                                buf.append(resource.getName());
                                buf.append("'");
                                System.out.println(buf.toString());

                                updatedResource.addObjectType(objType);
                            } else {
                                // Check if object type nameKeys needs to be updated.
                                String protoObjTypeNameKey = objType.getNameKey();
                                // A non-null prototype nameKey replaces any different value on the
                                // resource's type.
                                if ( protoObjTypeNameKey != null &&
                                     !protoObjTypeNameKey.equals(resObjType.getNameKey()) )
                                {
                                    resObjType.setNameKey(protoObjTypeNameKey);   
                                }
                                
                                List objAttrs = objType.getObjectAttributes();
                                List resObjAttrs = resObjType.getObjectAttributes();

                                // Go through object attributes
                                if ((objAttrs != null) && (resObjAttrs != null)) {
                                    for (int k = 0; k < objAttrs.size(); k++) {
                                        Resource.ObjectType.ObjectAttribute objAttr = (Resource.ObjectType.ObjectAttribute) objAttrs
                                                .get(k);
                                        boolean foundAttr = false;
                                        String objAttrName = objAttr.getName();

                                        // The dn attribute is not added.
                                        if ("dn".equalsIgnoreCase(objAttrName)
                                                || "distinguishedname".equalsIgnoreCase(objAttrName))
                                        {
                                            continue;
                                        }

                                        Resource.ObjectType.ObjectAttribute resObjAttr = null;
                                        for (int l = 0; l < resObjAttrs.size(); l++) {
                                            resObjAttr = (Resource.ObjectType.ObjectAttribute) resObjAttrs
                                                    .get(l);
                                            String resObjAttrName = resObjAttr.getName();

                                            if (objAttrName.equals(resObjAttrName)) {
                                                foundAttr = true;
                                                break;
                                            }
                                        }

                                        if (!foundAttr) {
                                            // Add the new object attribute
                                            StringBuffer buf = new StringBuffer();
                                            buf.append("Adding new attribute: '");
                                            buf.append(objAttr.getName());
                                            buf.append("'");
                                            buf.append(" to object type: '");
                                            buf.append(objType.getName());
                                            buf.append("'");
                                            buf.append(" in resource: '");
                                            buf.append(resource.getName());
                                            buf.append("'");
                                            System.out.println(buf.toString());

                                            resObjType.addObjectAttribute(objAttr);
                                        } else {
                                            // Figure out naming attr and update it if needed.
                                            String resObjAttrNamingAttr = resObjAttr
                                                    .getNamingAttr();
                                            String objAttrNamingAttr = objAttr
                                                    .getNamingAttr();

                                            // Fills the naming attr only when the resource
                                            // attribute has none. An existing value is never
                                            // replaced.
                                            if ((resObjAttrNamingAttr == null)
                                                    && (objAttrNamingAttr != null))
                                            {
                                                // Update the object attribute
                                                // with naming attr.
                                                StringBuffer buf = new StringBuffer();
                                                buf
                                                        .append("Adding naming attribute value: '");
                                                buf.append(objAttrNamingAttr);
                                                buf
                                                        .append("' to object attribute: '");
                                                buf.append(objAttr.getName());
                                                buf.append("' of object type: '");
                                                buf.append(objType.getName());
                                                buf.append("'");
                                                buf.append(" in resource: '");
                                                buf.append(resource.getName());
                                                buf.append("'");
                                                System.out.println(buf.toString());

                                                resObjAttr.setNamingAttr(objAttrNamingAttr);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Fill in missing settings on the resource object types
                    for (int i = 0; i < resObjTypes.length; i++) {
                        resObjType = resObjTypes[i];

                        // Add the missing saveas feature where it applies
                        if ((updatedResource.getObjectTypeFeatureNames(resObjType.getName()) != null) &&
                            (!updatedResource.getObjectTypeFeatureNames(resObjType.getName())
                            .contains("saveas")) &&
                            (("LDAP".equals(updatedResource.getTypeString())) ||
                            ("AIX".equals(updatedResource.getTypeString())) ||
                            ("HP-UX".equals(updatedResource.getTypeString())) ||
                            (("Solaris".equals(updatedResource.getTypeString())) &&
                            ("group".equalsIgnoreCase(resObjType.getName())))))
                        {
                            // Log
                            StringBuffer buf = new StringBuffer();
                            buf.append("Adding new feature: '");
                            buf.append("saveas");
                            buf.append("'");
                            buf.append(" to object type: '");
                            buf.append(resObjType.getName());
                            buf.append("'");
                            buf.append(" in resource: '");
                            buf.append(resource.getName());
                            buf.append("'");
                            System.out.println(buf.toString());

                            resObjType.addObjectFeature
                                ("saveas");
                        }

                        // Set resource object type id attribute if not
                        // already set.
                        String resObjTypeIdAttr = resObjType.getObjectIdAttr();
                        // The id, display-name and object-class attrs are each filled from the
                        // first same-named prototype type that has a non-null value. Existing
                        // values are kept.
                        if (resObjTypeIdAttr == null) {
                            for (int j = 0; j < objtypes.length; j++) {
                                Resource.ObjectType objtype = objtypes[j];
                                if (objtype.getName().equals(resObjType.getName())) {
                                    // Update the resource object type
                                    // with id attr.
                                    String objtypeIdAttr = objtype.getObjectIdAttr();
                                    if (objtypeIdAttr != null) {
                                        StringBuffer buf = new StringBuffer();
                                        buf.append("Adding 'idAttr=");
                                        buf.append(objtypeIdAttr);
                                        buf.append("'");
                                        buf.append(" to object type: '");
                                        buf.append(resObjType.getName());
                                        buf.append("'");
                                        buf.append(" in resource: '");
                                        buf.append(resource.getName());
                                        buf.append("'");
                                        System.out.println(buf.toString());

                                        resObjType.setObjectIdAttr(objtypeIdAttr);
                                        break;
                                    }
                                }
                            }
                        }

                        // Set resource object type display name
                        // attribute if not already set.
                        String resObjTypeDisplayNameAttr = resObjType.getObjectDisplayNameAttr();
                        if (resObjTypeDisplayNameAttr == null) {
                            for (int j = 0; j < objtypes.length; j++) {
                                Resource.ObjectType objtype = objtypes[j];
                                if (objtype.getName().equals(resObjType.getName())) {
                                    // Update the resource object type
                                    // with display name attr.
                                    String objtypeDisplayNameAttr = objtype.getObjectDisplayNameAttr();
                                    if (objtypeDisplayNameAttr != null) {
                                        StringBuffer buf = new StringBuffer();
                                        buf.append("Adding 'displayNameAttr=");
                                        buf.append(objtypeDisplayNameAttr);
                                        buf.append("'");
                                        buf.append(" to object type: '");
                                        buf.append(resObjType.getName());
                                        buf.append("'");
                                        buf.append(" in resource: '");
                                        buf.append(resource.getName());
                                        buf.append("'");
                                        System.out.println(buf.toString());

                                        resObjType.setObjectDisplayNameAttr(objtypeDisplayNameAttr);
                                        break;
                                    }
                                }
                            }
                        }

                        // Set resource object type class attribute if not
                        // already set.
                        String resObjTypeObjectClassAttr = resObjType.getObjectClassAttr();
                        if (resObjTypeObjectClassAttr == null) {
                            for (int j = 0; j < objtypes.length; j++) {
                                Resource.ObjectType objtype = objtypes[j];
                                if (objtype.getName().equals(resObjType.getName())) {
                                    // Update the resource object type
                                    // with object class attr.
                                    String objtypeObjectClassAttr = objtype.getObjectClassAttr();
                                    if (objtypeObjectClassAttr != null) {
                                        StringBuffer buf = new StringBuffer();
                                        buf.append("Adding 'objectClassAttr=");
                                        buf.append(objtypeObjectClassAttr);
                                        buf.append("'");
                                        buf.append(" to object type: '");
                                        buf.append(resObjType.getName());
                                        buf.append("'");
                                        buf.append(" in resource: '");
                                        buf.append(resource.getName());
                                        buf.append("'");
                                        System.out.println(buf.toString());

                                        resObjType.setObjectClassAttr(objtypeObjectClassAttr);
                                        break;
                                    }
                                }
                            }
                        }

                        // Add the missing find feature to the
                        // organization and organizational unit object
                        // types for LDAP, and to the organizational unit
                        // and container object types for Windows AD
                        if ((updatedResource.getObjectTypeFeatureNames(resObjType.getName()) != null) &&
                            (!updatedResource.getObjectTypeFeatureNames(resObjType.getName())
                            .contains("find") &&
                            ((("LDAP".equals(updatedResource.getTypeString())) &&
                            (("organization".equalsIgnoreCase(resObjType.getName())) ||
                            ("organizational unit".equalsIgnoreCase(resObjType.getName())))) ||
                            (("Windows Active Directory".equals(updatedResource.getTypeString())) &&
                            (("organizational unit".equalsIgnoreCase(resObjType.getName())) ||
                            ("container".equalsIgnoreCase(resObjType.getName())))))))
                        {
                            // Log
                            StringBuffer buf = new StringBuffer();
                            buf.append("Adding new feature: '");
                            buf.append("find");
                            buf.append("'");
                            buf.append(" to object type: '");
                            buf.append(resObjType.getName());
                            buf.append("'");
                            buf.append(" in resource: '");
                            buf.append(resource.getName());
                            buf.append("'");
                            System.out.println(buf.toString());

                            resObjType.addObjectFeature
                                ("find");
                        }
                        
                        //Remove grouptype from Windows NT group object types
                        if ("Windows NT".equals(updatedResource.getTypeString()) 
                                && ("group".equalsIgnoreCase(resObjType.getName()))) {

                          List copyAttrList = resObjType.getObjectAttributes();
                          if (copyAttrList != null && copyAttrList.size() > 0) {
                            Iterator iter = copyAttrList.iterator();
                            Resource.ObjectType.ObjectAttribute objAttr = null;
                            boolean found = false;
                            while(iter.hasNext()) {
                              objAttr  = (Resource.ObjectType.ObjectAttribute) iter.next();
                              if ("grouptype".equalsIgnoreCase(objAttr.getName())) {
                                found = true;
                                break; //found it
                              }
                            }
                            //Remove grouptype
                            if (found)  {
                                // Log
                                StringBuffer buf = new StringBuffer();
                                buf.append("Removing '");
                                buf.append(objAttr.getName());
                                buf.append("' from object type: '");
                                buf.append(resObjType.getName());
                                buf.append("'");
                                buf.append(" in resource: '");
                                buf.append(resource.getName());
                                buf.append("'");
                                System.out.println(buf.toString());
                                
                                copyAttrList.remove(objAttr);
                                resObjType.setObjectAttributes(copyAttrList);
                            }
                          }
                        }
                    }
                }
            }
        }
        return updatedResource;
    }

    private Resource fixBadCharacters(Resource resource,
            Resource updatedResource, ImporterContext ctx)
            throws GarrefenException
    {
        StringBuffer newName = new StringBuffer(resource.getName());
        // A null result means the name has no characters from the given set, and the resource is
        // not renamed.
        String badChars = Util.findIllegals(newName.toString(),"'=.|[],:$\"" );

        if (badChars != null)
        {
            badChars = badChars.trim();
            int index = 0;
            // The loop reads the characters at even positions of the trimmed string returned by
            // Util.findIllegals and replaces each through _charRenames.
            for (int i = 0;i < badChars.length();i++,i++)
            {
                // Each search starts at the previous replacement position, so repeated characters
                // are replaced left to right at successive occurrences.
                index = newName.toString().indexOf(badChars.charAt(i),index);
                String replacement = (String)_charRenames.get(String.valueOf(badChars.charAt(i)));
                newName.replace(index,index+1,replacement);
            }

            // The rename goes straight to the repository by id, outside the checkout, and the
            // cache number is bumped so cached copies pick up the new name.
            _repo.rename(Type.RESOURCE, resource.getId(), newName.toString(), _who);

            // If an updated resource was fetched, update the name attribute for future updates.
            if ( updatedResource != null)
            {
                updatedResource.setName(newName.toString());
            }
            ctx.getServer().bumpCacheConsistencyNumber(Type.RESOURCE);

            StringBuffer buf = new StringBuffer();
            buf.append("Renaming resource: '");
            buf.append(resource.getName());
            buf.append("'");
            buf.append(" to '");
            buf.append(newName.toString());
            buf.append("'");

            System.out.println(buf.toString());
        }
        return updatedResource;
    }

    /**
     * This method updates the right hand side of non-default
     * account attribute map names for specified resources.
     * The new values are specified in the importer overlay.
     *
     * @param resource The old resource definition.
     *
     * @param updatedResource Updated resource obtained from checkout.
     *
     * @return updatedResource The updated resource.
     */
    private Resource updateAccountAttributeMapNames(Resource resource,
            Resource updatedResource)
    {
        // Nothing happens unless a rule list was supplied. In process the copy is always non-null
        // by this step.
        if ( updatedResource != null   && resource != null &&  _updateAccountAttributes != null )
        {
            // Iterate through potential resource type rules for account attribute map name updates.
            Iterator iter = _updateAccountAttributes.iterator();
            while ( iter.hasNext() )
            {
                Map updatedAttrs = (Map)iter.next();
                // Each rule map matches one resource type by its "type" entry, and can hold
                // explicit old-name to new-name entries, a "pattern" and "replacePattern" pair,
                // and a "resourceAttributesToUpdate" list.
                String resType = (String)updatedAttrs.get("type");

                if ( resType != null && resType.equals(resource.getTypeString()) )
                {
                    StringBuffer outbuf = new StringBuffer("Renaming Account Attribute Map Names (RHS) for resource: '");
                    outbuf.append(resource.getName());
                    outbuf.append("'");
                    System.out.println(outbuf.toString());

                    // For patterns
                    String patternStr = (String)updatedAttrs.get("pattern");
                    String replacePattern = (String)updatedAttrs.get("replacePattern");

                    boolean hasPatterns = (patternStr != null) && (replacePattern != null);
                    Pattern pattern = null;
                    if ( hasPatterns )
                    {
                        // Both pattern and replacePattern must be present for pattern renaming. An
                        // invalid regular expression throws PatternSyntaxException, which
                        // propagates out of process.
                        pattern = Pattern.compile(patternStr);
                    }

                    // Resolve values of affected ResourceAttributes
                    Map resAttrMap = null;
                    List resAttrsToUpdate = (List)updatedAttrs.get("resourceAttributesToUpdate");
                    if ( resAttrsToUpdate != null && resAttrsToUpdate.size() > 0 )
                    {
                        ResourceAttribute[] resAttrs = resource.getResourceAttributes();
                        if ( resAttrs != null )
                        {
                            // The map runs from attribute value to attribute name, so later it can
                            // find resource attributes whose value is an old map name. If two
                            // attributes hold the same value, the later one wins.
                            resAttrMap = new HashMap(resAttrsToUpdate.size());
                            for(int i = 0; i < resAttrs.length; i++ )
                            {
                                String attrName = resAttrs[i].getName();
                                if ( resAttrsToUpdate.indexOf(attrName) >= 0 )
                                {
                                    // Map the attribute value to the attribute name.
                                    Object value = resAttrs[i].getValue();
                                    if ( value != null )
                                        resAttrMap.put(value, attrName);
                                }
                            }
                        }
                    }

                    // Get the AccountAttributeTypes from the resource so we can update them.
                    AccountAttributeType[] acctAttrs = resource.getAccountAttributeTypes();

                    // Iterate through the account attributes
                    for(int i = 0; i < acctAttrs.length; i++)
                    {
                        String mapName = acctAttrs[i].getMapName();
                        String newMapName = null;

                        // Find the new name in our update list
                        if ( updatedAttrs.containsKey(mapName))
                        {
                            newMapName = (String)updatedAttrs.get(mapName);
                        }
                        else if ( hasPatterns )
                        {
                            Matcher m = pattern.matcher(mapName);
                            if ( m.matches() )
                                newMapName = m.replaceAll(replacePattern);
                        }

                        // If the account attribute map name needs to be updated
                        if ( newMapName != null )
                        {
                            // Update the map name for the account attr
                            acctAttrs[i].setMapName(newMapName);

                            // Log the update
                            System.out.println("\tRenamed AccountAttribute '"+mapName+"' to '"+newMapName+"'");

                            // See if there were any RA attrs with the old name associated
                            if ( resAttrMap != null && resAttrMap.containsKey(mapName) )
                            {
                                // If a resource attribute held the old map name, its value becomes
                                // the new name. A failure there is printed and the renaming
                                // continues.
                                try {
                                    String attrName = (String)resAttrMap.get(mapName);
                                    updatedResource.setResourceAttributeVal(attrName, newMapName);
                                    System.out.println("\tChanged ResourceAttribute '" + attrName
                                            + "' from '" + mapName + "' to '" + newMapName + "'");
                                } catch (GarrefenException e) {
                                    System.out.println("\tERROR: " + e.getAllMessages());
                                }
                            }
                        }
                        else
                        {
                            System.out.println(mapName+" not renamed. Check resource "+resource.getName()+" to correct the attribute name.");
                        }
                    }

                    // Update the attributes
                    updatedResource.setAccountAttributeTypes(acctAttrs);
                }
            }
        }
        return updatedResource;
    }

    private Resource updateAccountAttributeTypes(Resource resource, Resource updatedResource)
    {
        // Like the map-name update, this only acts for rules whose "type" equals the resource's
        // type string, and it edits the original's array before setting it on the copy.
        if (updatedResource != null && resource != null && _updateAccountAttributeTypes != null)
        {
            // Iterate through potential resource type rules for account attribute type changes
            Iterator iter = _updateAccountAttributeTypes.iterator();
            while (iter.hasNext())
            {
                Map updatedAttrs = (Map) iter.next();
                String resType = (String) updatedAttrs.get("type");
                if (resType != null && resType.equals(resource.getTypeString())) {
                    StringBuffer outbuf = new StringBuffer("Changing Account Attribute types for resource: '");
                    outbuf.append(resource.getName());
                    outbuf.append("'");
                    System.out.println(outbuf.toString());

                    // Get the AccountAttributeTypes from the resource so we can update them.
                    AccountAttributeType[] acctAttrs = resource.getAccountAttributeTypes();

                    // Iterate through the account attributes
                    for (int i = 0; i < acctAttrs.length; i++) {
                        String mapName = acctAttrs[i].getMapName();
                        String newType = null;

                        // Find the new type in our update list
                        if (updatedAttrs.containsKey(mapName)) {
                            newType = (String) updatedAttrs.get(mapName);
                        }

                        // If the account attribute type needs to be updated
                        if (newType != null) {
                            // Make sure the type matches.
                            if (newType.toLowerCase().equals("complex"))
                                newType = "generic";

                            
                            // Update the type name for the account attr
                            acctAttrs[i].setSyntax(newType);

                            // Log the update
                            System.out.println("\tChange Account Attribute '" + mapName
                                    + "' type to '" + newType + "'");
                        } else {
                            System.out.println(mapName + " not changed. Check resource "
                                    + resource.getName() + " to correct the attribute name.");
                        }
                    }

                    // Update the attributes
                    updatedResource.setAccountAttributeTypes(acctAttrs);
                }
            }
        }
        return updatedResource;
    }

    private Resource updateFFASType(Resource resource, Resource updatedResource) throws GarrefenException
    {
        // Converts the legacy file format to the newer attributes. "pipe" becomes delimited with
        // "|", and "ldif" keeps its format with the delimiter and qualifier cleared. "delimited"
        // and "custom" are left as they are, so a rerun changes nothing for them.
        if ("FlatFileActiveSync".equals(resource.getTypeString())) {
            String format = (String) resource.getResourceAttributeVal("fileFormat");
            if (format != null && !"csv".equalsIgnoreCase(format)) {
                if ("pipe".equalsIgnoreCase(format)) {
                    updatedResource.setResourceAttributeVal("fileFormat", "delimited");
                    updatedResource.setResourceAttributeVal("fieldDelimiter", "|");
                    updatedResource.setResourceAttributeVal("textQualifier", "\"");
                } else if ("ldif".equalsIgnoreCase(format)) {
                    updatedResource.setResourceAttributeVal("fieldDelimiter", "");
                    updatedResource.setResourceAttributeVal("textQualifier", "");
                } else if (!("delimited".equalsIgnoreCase(format) || "custom".equalsIgnoreCase(format))) {
                    // Any other non-empty format, such as a parser name, becomes "custom", and the
                    // old value moves to customParser.
                    updatedResource.setResourceAttributeVal("fileFormat", "custom");
                    updatedResource.setResourceAttributeVal("customParser", format);

                    // These are not applicable anymore (prevent confusion).
                    updatedResource.setResourceAttributeVal("fieldDelimiter", "");
                    updatedResource.setResourceAttributeVal("textQualifier", "");
                }
            } else {
                // No format or csv: use comma delimited.
                updatedResource.setResourceAttributeVal("fileFormat", "delimited");
                updatedResource.setResourceAttributeVal("fieldDelimiter", ",");
                updatedResource.setResourceAttributeVal("textQualifier", "\"");
            }
        }

        return updatedResource;
    }

    private Resource updateSAPAccountAttributes(Resource resource, Resource updatedResource) throws GarrefenException
    {
        StringBuffer sb;
        
        // Applies to both "SAP" and "Access Enforcer" type strings.
        if (("SAP".equals(resource.getTypeString()) || "Access Enforcer".equals(resource.getTypeString())))
        {
            AccountAttributeType[] accountAttributes = resource.getAccountAttributeTypes();
            
            boolean noPwdFound = false;
            boolean wrngLogonFound = false;

            // Scans the original resource's account attributes, so the lock attributes are
            // detected even after a previous run and are not added twice.
            for (int i = 0; i < accountAttributes.length; i++)
            {
                AccountAttributeType accountAttribute = accountAttributes[i];
                
                String acctAttrMapName = accountAttribute.getMapName();
                
                // SAP account attributes which are not longer supported.
                if ("ResetFailedLoginCount".equals(acctAttrMapName))
                {
                    // Removal goes by both name and map name on the copy.
                    updatedResource.removeAccountAttributeType(accountAttribute.getName(), acctAttrMapName);
                    
                    sb = new StringBuffer();
                    sb.append("Removing ").append(resource.getTypeString());
                    sb.append(" Account Attribute: ResetFailedLoginCount");
                    System.out.println(sb.toString());
                }
                
                // Note whether the lock attributes already exist.
                if ("ISLOCKED->NO_USER_PW".equals(acctAttrMapName))
                    noPwdFound = true;
                else
                if ("ISLOCKED->WRNG_LOGON".equals(acctAttrMapName))
                    wrngLogonFound = true;
            }
                        
            // Check for new attributes, and if they don't exist, add them.
            if (!noPwdFound)
            {       
                // Each lock attribute is added as an optional boolean when its map name is absent
                // from the original.
                AccountAttributeType newAcctAttr = new AccountAttributeType();
                newAcctAttr.setName("accountLockedNoPwd");
                newAcctAttr.setMapName("ISLOCKED->NO_USER_PW");
                newAcctAttr.setSyntax(Syntax.BOOLEAN);
                newAcctAttr.setMapType(Syntax.BOOLEAN.getName());
                newAcctAttr.setRequired(false);
                
                updatedResource.putAccountAttributeType(newAcctAttr);
                
                sb = new StringBuffer();
                sb.append("Adding ").append(resource.getTypeString());
                sb.append(" Account Attribute: ").append("ISLOCKED->NO_USER_PW");
                System.out.println(sb.toString());
            }
                
            if (!wrngLogonFound)
            {
                AccountAttributeType newAcctAttr = new AccountAttributeType();
                newAcctAttr.setName("accountLockedWrngPwd");
                newAcctAttr.setMapName("ISLOCKED->WRNG_LOGON");
                newAcctAttr.setSyntax(Syntax.BOOLEAN);
                newAcctAttr.setMapType(Syntax.BOOLEAN.getName());
                newAcctAttr.setRequired(false);
                
                updatedResource.putAccountAttributeType(newAcctAttr);
                
                sb = new StringBuffer();
                sb.append("Adding ").append(resource.getTypeString());
                sb.append(" Account Attribute: ").append("ISLOCKED->WRNG_LOGON");
                System.out.println(sb.toString());
            }
        }
        
        return updatedResource;
    }

    private Resource updateMySQLResourceAttributes(Resource resource, Resource updatedResource) throws GarrefenException {
        // Each old lowercase attribute is copied to its new name only when it has a value. All six
        // old names, including "prefix", which is not copied, are then removed.
        if (("MySQL".equals(resource.getTypeString()))) {

            // Copy the old value to the new attribute name
            String host = (String) resource.getResourceAttributeVal("host");
            if (host != null) {
                updatedResource.setResourceAttributeVal("Host", host);
            }

            // Copy the old value to the new attribute name
            String port = (String) resource.getResourceAttributeVal("port");
            if (port != null) {
                updatedResource.setResourceAttributeVal("Port", port);
            }

            // Copy the old value to the new attribute name
            EncryptedData password = (EncryptedData) resource.getResourceAttributeVal("password");
            if (password != null) {
                updatedResource.setResourceAttributeVal("Password", password);
            }

            // Copy the old value to the new attribute name
            String usermodel = (String) resource.getResourceAttributeVal("usermodel");
            if (usermodel != null) {
                updatedResource.setResourceAttributeVal("Usermodel", usermodel);
            }

            // Copy the old value to the new attribute name
            String driver = (String) resource.getResourceAttributeVal("driver");
            if (driver != null) {
                updatedResource.setResourceAttributeVal("JDBC Driver", driver);
            }

            // Remove old Attributes (driver, prefix, host, port, password, usermodel)
            updatedResource.removeResourceAttribute("driver");
            updatedResource.removeResourceAttribute("prefix");
            updatedResource.removeResourceAttribute("host");
            updatedResource.removeResourceAttribute("port");
            updatedResource.removeResourceAttribute("password");
            updatedResource.removeResourceAttribute("usermodel");

            System.out.println("Updated MySQL Attributes.");
        }
        return updatedResource;
    }

    /**
     * Clear any existing Display Name.
     * @param resource The old resource definition.
     * @param updatedResource Updated resource obtained from checkout.
     * @return updatedResource The updated resource.
     */
    private Resource clearDisplayName(Resource resource, Resource updatedResource)
    {
        // Clear the existing displayName.
        updatedResource.setDisplayName((String)null);

        // Log the change
        StringBuffer buf = new StringBuffer();
        // The message shows the name read from the original resource, which can be the pre-rename
        // name if fixBadCharacters renamed it earlier in the chain.
        buf.append("Removing Display Name from resource: '");
        buf.append(resource.getName());
        buf.append("'");
        System.out.println(buf.toString());

        return updatedResource;
    }
}
