package com.garrefen.session;

import com.garrefen.exception.ItemNotFound;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuthType;
import com.garrefen.object.AuthTypes;
import com.garrefen.object.Configuration;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Principal;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This upgrade command is used to upgrade authTypes.  It currently has the
 * following capabilities:
 * - Adding authTypes to the AuthTypes object.
 * - Replacing authTypes for objects.
 * - Replacing authTypes for an object through one or more attribute conditions.
 * 
 * An example of how this command can be used to add 3 authTypes and change the 
 * authTypes for some accounts in the repository is as follows:
 * 
 * - <Property name='verbose' value='true'/>
 * 
 * - <Property name='addAuthTypes'>
 *    <Map>
 *      <MapEntry key='TypeA'><List></List></MapEntry>
 *      <MapEntry key='TypeB'><List><String value='TypeA'/></List></MapEntry>
 *      <MapEntry key='TypeC'><List><String value='TypeB'/></List></MapEntry>
 *    </Map>
 *   </Property>
 * 
 * - <Property name='replaceAuthTypePerObject'>
 *    <List>
 *      <Map>
 *        <MapEntry key='Type' value='System:Linux'/>
 *        <MapEntry key='AttrConds'>
 *          <List>
 *            <Map>
 *              <MapEntry key='Attribute' value='[.RegionHostDomain]'/>
 *              <MapEntry key='Operator' value='CONTAINS_ALL'/>
 *              <MapEntry key='Operand' value='JAPAN'/>
 *            </Map>
 *          </List>
 *        </MapEntry>
 *        <MapEntry key='NewAuthType' value='SystemLinux:LOCAL, SystemLinux:Samba, SystemLinux:NIS'/>
 *      </Map>
 *    </List>
 *   </Property>
 * 
 * - <Property name='replaceAuthTypes'>
 *    <Map>
 *      <MapEntry key='actions.SystemLinux:RemoteOnly'><String value='RemoteOnly'/></MapEntry>
 *      <MapEntry key='newType.SystemLinux:RemoteOnly'><String value='SystemLinux:LOCAL, SystemLinux:Samba, SystemLinux:NIS'/></MapEntry>
 *      <MapEntry key='repoTypes.SystemLinux:RemoteOnly'>
 *        <List>
 *          <String value='System:Linux'/>
 *          <String value='View'/>
 *        </List>
 *      </MapEntry>
 *    </Map>
 *   </Property>
 */
public class AuthTypeUpdater implements ImportCommand {

    public static final String code_id = "$Id: AuthTypeUpdater.java,v 1.8 2008/11/05 21:56:55 devuser Exp $";
    
    /**
     * Lock owner passed to every checkout, checkin and unlock in the rename and per-object
     * methods, so each unlock releases a lock taken under the same name. addAuthTypes shadows it
     * with its own local value.
     */
    private static final String LOCKER = "upgrade";

    /**
     * Perform authTypes updates.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        
        // Only the exact string "true" turns verbose on. A Boolean value or any other string
        // leaves it off.
        boolean verbose = "true".equals(args.get("verbose"));
        
        // Perform all of the beginning auth types additions.
        Map addAuthTypes = (Map)args.get("addAuthTypes");
        // Additions run before both kinds of replacement, so auth types added in the same run are
        // already in the AuthTypes object when objects are switched to them.
        if (addAuthTypes != null)
            addAuthTypes(ctx, addAuthTypes, verbose);
        
        // Perform all simple replacements of authTypes within objects.
        Map replaceAuthTypes = (Map)args.get("replaceAuthTypes");
        if (replaceAuthTypes != null)
            replaceAuthTypes(ctx, replaceAuthTypes, verbose);
        
        // Change the authType of some objects, but not all of them.  For example,
        // you can change the authType of all System:Linux objects with 
        // RegionHostDomain == JAPAN.
        List replaceAuthTypePerObject = (List)args.get("replaceAuthTypePerObject");
        if (replaceAuthTypePerObject != null)
            replaceAuthTypePerObject(ctx, replaceAuthTypePerObject, verbose);
    }

    /**
     * Change all old Auth Types to new Auth Types.
     * @param ctx A reference to the ImporterContext.
     * @param repoType The type for the repository objects to check for auth types.
     * @param oldTypeName The name of the old authType.
     * @param newTypeName The name of the new authType.
     * @param verbose Display every action performed if true.
     * @throws GarrefenException
     */
    private void renameObjectAuthTypes(ImporterContext ctx, Type repoType, 
                                       String oldTypeName, String newTypeName, boolean verbose)
        throws GarrefenException {
        
        Repository repo = ctx.getRepository();

        // Every object of the type is listed. Each row is then fetched by id, and only objects
        // whose auth type matches are locked.
        RepositoryResult results = repo.list(repoType);
        if (results != null) {
            boolean changed = false;
    
            while (results.hasNext()) {
                RepositoryResult.Row row = results.next();
                if (row != null) {
                    PersistentObject obj = repo.get(repoType, row.getId());
                    // The match is tested on the unlocked copy, so objects that need no change are
                    // never checked out.
                    if (oldTypeName.equals(obj.getAuthType())) {
                        if (verbose)
                            System.out.println("Changing authType for '" + obj.getName() + "(" + obj.getId() + ")'" +
                                          " from '" + oldTypeName + "' to '" + newTypeName + "'");
                        // The locked copy is re-read from the repository and set without
                        // re-testing its old auth type.
                        obj = repo.checkout(repoType, obj.getId(), LOCKER);
                        // If setAuthType or checkin throws, the finally block releases the lock.
                        // On success the checkin is left to release it, so unlock is not called.
                        boolean success = false;
                        try {
                            obj.setAuthType(newTypeName);
                            repo.checkin(obj, LOCKER);
                            success = true;
                            changed = true;
                        } finally {
                            if (!success) {
                                repo.unlock(repoType, obj.getId(), LOCKER);
                            }
                        }
                    }
                }
            }
    
            // The cache number is bumped once per type, and only if at least one object was
            // checked in. A type with no matches leaves caches untouched.
            if (changed) {
                ctx.getServer().bumpCacheConsistencyNumber(repoType);
            }
        }
    }
    
    /**
     * Change all old Auth Types in the permissions array to new Auth Types.
     * @param ctx A reference to the ImporterContext.
     * @param principalType The type for the repository objects to check for 
     *  auth types in permissions arrays (AdminGroup or AdminRole).
     * @param oldTypeName The name of the old authType.
     * @param newTypeName The name of the new authType.
     * @param verbose Display every action performed if true.
     * @throws GarrefenException
     */
    private void renamePermissionAuthTypes(ImporterContext ctx, Type principalType, 
                                           String oldTypeName, String newTypeName, boolean verbose)
        throws GarrefenException {
        
        Repository repo = ctx.getRepository();
        
        RepositoryResult results = repo.list(principalType);
        
        if (results != null) {
            boolean changed = false;
    
            while (results.hasNext()) {
                RepositoryResult.Row row = results.next();
                if (row != null) {
                    Principal principal = (Principal) repo.get(principalType, row.getId());
                    boolean needsUpdate = false;
                    Permission[] perms = principal.getPermissions();
                    if (perms != null) {
                        // This pass only detects whether any permission uses the old type, so it
                        // stops at the first match.
                        for (int i=0; i < perms.length && !needsUpdate; i++) {
                            Permission perm = perms[i];
                            if (oldTypeName.equals(perm.getTypeName())) {
                                needsUpdate = true;
                            }
                        }
                    }
                    
                    if (needsUpdate) {
                        if (verbose)
                            System.out.println("Changing permission auth type for '" + principal.getName() + "(" + principal.getId() + ")'" +
                                          " from '" + oldTypeName + "' to '" + newTypeName + "'");
                        principal = (Principal) repo.checkout(principalType, principal.getId(), LOCKER);
                        boolean success = false;
                        try {
                            // Permissions are re-read from the checked-out copy, and every
                            // matching entry is renamed, not only the first. Entries are changed
                            // in place and the principal is checked in.
                            perms = principal.getPermissions();
                            if (perms != null) {
                                for (int i=0; i < perms.length; i++) {
                                    Permission perm = perms[i];
                                    if (oldTypeName.equals(perm.getTypeName())) {
                                        perm.setTypeName(newTypeName);
                                    }
                                }
                            }
                            repo.checkin(principal, LOCKER);
                            success = true;
                            changed = true;
                        } finally {
                            if (!success) {
                                repo.unlock(principalType, principal.getId(), LOCKER);
                            }
                        }
                    }
                }
            }
            
            if (changed) {
                ctx.getServer().bumpCacheConsistencyNumber(principalType);
            }
        }
    }

    
    /**
     * Replaces a list of auth types in the current repository with a new
     * auth type.
     * 
     * @param ctx A reference to the ImporterContext.
     * @param replaceAuthTypes A data structure containing all information
     * about what objects can be changed to which type.  The format of the
     * Map is as follows:
     * 
     *  replaceAuthTypes 
     *     = <SystemLinux:RemoteOnly>
     *         <newType>SystemLinux:LOCAL, SystemLinux:Samba, SystemLinux:NIS</newType>
     *         <actions>RemoteOnly</actions>
     *         <repoTypes>
     *           <String>System:Linux</String>
     *           <String>View</String>
     *         </repoTypes>
     *       </SystemLinux:RemoteOnly>
     *       <SystemLinux:LocalOnly>
     *         <newType>SystemLinux:LOCAL</newType>
     *         <actions>LocalOnly, RemoteOnly, LocalAndRemote, Synchronize</actions>
     *         <repoTypes>
     *           <String>Group</String>
     *         </repoTypes>
     *       </SystemLinux:LocalOnly>
     *  
     * @param verbose Whether or not update information should be displayed.
     * @throws GarrefenException
     */
    private void replaceAuthTypes(ImporterContext ctx, Map replaceAuthTypes, boolean verbose)
        throws GarrefenException {

        // Each old type has up to three keys: "newType.X", "actions.X" and "repoTypes.X". Only
        // "newType." keys drive the loop, and the other two are looked up from them. For example,
        // the key "newType.SystemLinux:RemoteOnly" gives the old type "SystemLinux:RemoteOnly".
        Iterator it = replaceAuthTypes.entrySet().iterator();
        while (it.hasNext()) {
            // Iterate over each replacement auth type.  Each replacement auth type should
            // have one map entry with it as a key.
            Map.Entry entry = (Map.Entry)it.next();

            String key = (String)entry.getKey();
            if (key.startsWith("newType.")) {
                String oldTypeName = key.substring("newType.".length());
                String newTypeName = (String)entry.getValue();
                // The actions value is only tested for null, and its contents are never read.
                String actions = (String)replaceAuthTypes.get("actions." + oldTypeName);

                // Get a list of all repository types.
                Collection repoTypes = (Collection)replaceAuthTypes.get("repoTypes." + oldTypeName);
                // Change the authTypes of each of the required types.
                Iterator typeIt = repoTypes.iterator();
                while (typeIt.hasNext()) {
                    String repoTypeName = (String)typeIt.next();
                    // Each listed type name is resolved with Type.getType and renamed
                    // independently. A failure on a later type leaves earlier types already
                    // changed and checked in.
                    Type repoType = Type.getType(repoTypeName);
                    renameObjectAuthTypes(ctx, repoType, oldTypeName, newTypeName, verbose);
                }
                
                // Without actions for the old authType, the permissions of
                // groups and roles are renamed as well.
                if (actions == null) {
                    // Change the authTypes of each permission.
                    renamePermissionAuthTypes(ctx, Type.ADMIN_GROUP, oldTypeName, newTypeName, verbose);
                    renamePermissionAuthTypes(ctx, Type.ADMIN_ROLE, oldTypeName, newTypeName, verbose);
                }
            }
        }
    }

    /**
     * Use this method to replace the authType for a set of objects of a
     * certain type matched by AttributeConditions.
     * 
     * @param ctx A reference to the ImporterContext.
     * @param replaceAuthTypePerObject A list of hashmap specifications of how the authType
     *  should be changed for a set (might be one) of object.  Each hash
     *  map should look like this:
     *  
     *  <Map>
     *     <MapEntry key='Type' value='System:Linux'/>
     *     <MapEntry key='AttrConds'>
     *       <List>
     *         <Map>
     *           <MapEntry key='Attribute' value='[.RegionHostDomain]'/>
     *           <MapEntry key='Operator' value='CONTAINS_ALL'/>
     *           <MapEntry key='Operand' value='JAPAN'/>
     *         </Map>
     *       </List>
     *     </MapEntry>
     *     <MapEntry key='NewAuthType' value='SystemLinux:LOCAL, SystemLinux:Samba, SystemLinux:NIS'/>
     *     <MapEntry key='IgnoreMissingObjects' value="true"/>
     *  </Map>
     *  
     *  If the attr conditions are null, then a single object is taken 
     *  as name or id and the authtype is updated.
     *  
     * @param verbose Whether or not update information should be displayed.
     * @throws GarrefenException
     */
    private void replaceAuthTypePerObject(ImporterContext ctx, List replaceAuthTypePerObject, boolean verbose)
        throws GarrefenException {

        Repository repo = ctx.getRepository();
        
        // Iterate through all update hash maps.  Each hash map in the list 
        // should define an update to a set of objects in the repository.
        Iterator it = replaceAuthTypePerObject.iterator();
        
        // List of types that actually need/have an attempted or completed update.
        List types = new ArrayList();
        
        while (it.hasNext()) {
            Map updateData = (Map)it.next();
            if (updateData != null) {
                
                // Type and NewAuthType are used in both branches. NameOrId selects the object only
                // when AttrConds is absent.
                String type = (String)updateData.get("Type");
                Type repoType = Type.getType(type);
            	String nameOrId = (String)updateData.get("NameOrId");
                String newAuthType = (String)updateData.get("NewAuthType");            	
                List attrConds = (List)updateData.get("AttrConds");

                // if set to "true", ignore ItemNotFound instead of failing.
                boolean ignoreMissingObjects = "true".equals(updateData.get("IgnoreMissingObjects"));
                
                if (attrConds != null) {
                
                    // array to hold the attribute conditions to search for
                    AttributeCondition[] conds = new AttributeCondition[attrConds.size()];
                    // Create an AttributeCondition object.
                    for (int i=0; i<attrConds.size(); i++) {
                        // Each condition map needs Attribute, Operator and Operand. The attribute
                        // and operator are looked up by name.
                        Map condMap = (Map)attrConds.get(i);
                        Attribute attr = Attribute.findAttribute((String)condMap.get("Attribute"));
                        AttributeCondition.Operator operator = 
                            AttributeCondition.Operator.findOperator((String)condMap.get("Operator"));
                        String operand = (String)condMap.get("Operand");
                        AttributeCondition attrCond = new AttributeCondition(attr, operator, operand);
                        conds[i] = attrCond;
                    }
                    
                    // Get all objects that match the conditions.
                    RepositoryResult result = repo.get(repoType, conds);
                    
                    // Change the authType for all objects.
                    for (int i = 0; result != null && i < result.size(); i++) {
                        RepositoryResult.Row row = result.next();
                        if (row != null) {
                            // Each matching object should be changed.
                            try {
                                PersistentObject obj = 
                                    repo.checkout(repoType, row.getNameOrId(), LOCKER);
                                try {
                                    obj.setAuthType(newAuthType);
                                    repo.checkin(obj, LOCKER);
                                    if (verbose)
                                        System.out.println("Updated " + obj.getIdOrName() + ". " +
                                                      "Set authType: " + newAuthType);
                                } finally {
                                    // Runs after checkin as well as after a failure. The type is
                                    // recorded whenever the checkout succeeded, even if the update
                                    // then threw.
                                    repo.unlock(repoType, obj.getNameOrId(), LOCKER);
                                    if (!types.contains(repoType)) {
                                        types.add(repoType);
                                    }
                                }
                            } catch (ItemNotFound itemNotFound) {
                                // Without IgnoreMissingObjects, the first missing object aborts
                                // the whole command. Entries already processed stay changed, and
                                // no cache numbers are bumped.
                                if (!ignoreMissingObjects) {
                                    throw itemNotFound;
                                }
                                if (verbose) {
                                    System.out.println("ItemNotFound (ignored) : did not find the object, " + type + ":" + row.getNameOrId() + ".");
                                }
							}
                         }
                    }
                } else {
                	// attrConds == null implies this is a single account update
                	try {
						// With no conditions, exactly one object is updated, named by NameOrId.
						PersistentObject obj = repo.checkout(repoType, nameOrId, LOCKER);
						try {
						    obj.setAuthType(newAuthType);
						    repo.checkin(obj, LOCKER);
						    if (verbose)
						        System.out.println("Updated " + obj.getIdOrName() + ". " +
						                      "Set authType: " + newAuthType);
						} finally {
						    repo.unlock(repoType, nameOrId, LOCKER);
						    if (!types.contains(repoType)) {
						        types.add(repoType);
						    }
						}
					} catch (ItemNotFound itemNotFound) {
						if (!ignoreMissingObjects) {
							throw itemNotFound;
						}
						if (verbose) {
							System.out.println("ItemNotFound (ignored) : did not find the object, " + type + ":" + nameOrId + ".");
						}
					}                	
				}
            }
        }
        
        // Bump the cache consistency number for all types.
        if (!types.isEmpty()) {
            // Runs after every entry, so a type touched by several entries is bumped only once.
            for (int i=0; i<types.size(); i++) {
                ctx.getServer().bumpCacheConsistencyNumber((Type)types.get(i));
            }
        }
    }

    /**
     * Add a number of new authTypes to the repository.
     * 
     * @param ctx A reference to the ImporterContext.
     * @param addAuthTypes A map of all new authTypes.  The format of the map is:
     * 
     *  <Map>
     *    <MapEntry key='TypeA'>
     *      <List></List>
     *    </MapEntry>
     *    <MapEntry key='TypeB'>
     *      <List>
     *        <String value='TypeA'/>
     *      </List>
     *    </MapEntry>
     *    <MapEntry key='TypeC'>
     *      <List>
     *        <String value='TypeB'/>
     *      </List>
     *    </MapEntry>
     *  </Map>
     *  
     * @param verbose Whether the method should display each authType it adds.
     * @throws GarrefenException
     */
    private void addAuthTypes(ImporterContext ctx, Map addAuthTypes, boolean verbose)
        throws GarrefenException {

        Repository _repo = ctx.getRepository();
        // A different lock owner from the class constant. It must match between the checkout and
        // checkin of the configuration below.
        final String LOCKER = "AuthTypeUpdater";
        final String CONFIG_NAME = "AuthorizationTypes";

        // The AuthorizationTypes configuration stays locked while all additions are made, and is
        // checked in once at the end.
        Configuration authorizationTypes = (Configuration)_repo.checkout(Type.CONFIGURATION, CONFIG_NAME, LOCKER);
        boolean success = false;
        try {
        AuthTypes authTypes = (AuthTypes)authorizationTypes.getExtension();
        
        // For each new authType, check to see if it is already in the
        // AuthTypes Configuration object.  If not, then add it.
        Collection collection = addAuthTypes.entrySet();
        Iterator it = collection.iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            // A name already present is skipped. Its super types are neither checked nor replaced,
            // so re-running with the same map adds nothing.
            if (authTypes.getType(key) == null) {
                // Existing AuthTypes are left as they are; their super types
                // are not checked.
                List value = (List)entry.getValue();
                AuthType authType = new AuthType();
                
                if (verbose) {
                    System.out.println("Adding new AuthType: " + key);
                    if (value != null && value.size() > 0) {
                        for (int i=0; i<value.size(); i++)
                            System.out.println("New AuthType " + key + " extends " + value.get(i));
                
                    }
                }
                
                // Create a new AuthType and add it to the AuthTypes extension object.
                authType.setName(key);
                // The list value is stored as given. An empty list means no super types, and a
                // null value is passed through unchanged.
                authType.setSuperTypes(value);
                authTypes.addType(authType);
            }
        }
        
        // Check the AuthType Configuration object back into the repository.
        _repo.checkin(authorizationTypes, LOCKER);
        success = true;
        } finally {
            if (!success) {
                _repo.unlock(Type.CONFIGURATION, CONFIG_NAME, LOCKER);
            }
        }
    }
}
