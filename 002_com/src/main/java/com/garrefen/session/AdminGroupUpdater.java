package com.garrefen.session;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.ObjectRef;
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
 * This is a import command class used to update Admin Groups.
 * This class will take up to 2 lists a Map of AdminGroups to be replaced
 * and a Map of Capabilities to associate to Principles.
 * 
 * This changes are done with a repository lock so it should be done when
 * no users are using the system (i.e when upgrading from a shutdown instance)
 * @see ImportCommand
 *
 * @version $Revision: 1.3 $
 */
public class AdminGroupUpdater implements ImportCommand {
    public static final String code_id = "$Id: AdminGroupUpdater.java,v 1.3 2008/12/03 17:21:51 dev0003 Exp $";

    private static final String LOCKER = "upgrade";

    /**
     * Replacement runs before association, so the association map sees admin group ids that have
     * already been replaced. "verbose" must be exactly "true", while
     * "associatePrincipalCapabilities" ignores case.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        
        // validate that an action needs to be performed
        boolean verbose = "true".equals(args.get("verbose"));
        
        // A missing map skips replacement entirely.
        Map replaceAdminGroups = (Map) args.get("replaceAdminGroups");
        if(replaceAdminGroups != null) {
            replaceAdminGroups(ctx, replaceAdminGroups, verbose);
        }

        // validate that an action needs to be performed
        boolean assocPrinCaps = "true".equalsIgnoreCase((String) args.get("associatePrincipalCapabilities"));
        if(assocPrinCaps) {
            Map assocPrinCapsMap = (Map) args.get("associatePrincipalCapabilitiesMap");
            if(assocPrinCapsMap != null) {
                assocPrinCaps(ctx, assocPrinCapsMap, verbose);
            }
        }
    }

    /**
     * This method will replace admin groups (used as a principle capability)
     * in the repository
     * @param ctx
     * @param replaceAdminGroups
     * @param verbose
     * @throws GarrefenException
     */
    private void replaceAdminGroups(ImporterContext ctx, Map replaceAdminGroups, boolean verbose) throws GarrefenException {
        // Each old-to-new pair is applied to admin groups, admin roles, users and administrators,
        // in that order.
        Iterator it = replaceAdminGroups.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String oldID = (String) entry.getKey();
            String newID = (String) entry.getValue();
            replaceAdminGroup(ctx, Type.ADMIN_GROUP, oldID, newID, verbose);
            replaceAdminGroup(ctx, Type.ADMIN_ROLE, oldID, newID, verbose);
            replaceAdminGroup(ctx, Type.USER, oldID, newID, verbose);
            replaceAdminGroup(ctx, Type.ADMINISTRATOR, oldID, newID, verbose);
        }
    }

    /**
     * This method will actually search for and update a principle (filtering by its capabilities)
     * to reference a different admingroup than the 'old' one.
     * 
     * @param ctx current ImporterContext
     * @param principalType - The Type 
     * @param oldAdminGroupID - admin group to find
     * @param newAdminGroupID - admin group to replace with
     * @param verbose - Show Status Details
     * @throws GarrefenException
     */
    private void replaceAdminGroup(ImporterContext ctx, Type principalType, String oldAdminGroupID, String newAdminGroupID, boolean verbose) throws GarrefenException {
        Repository repo = ctx.getRepository();
        Principal principal = null;
        AttributeCondition[] attrConds = new AttributeCondition[1];
        // Matches principals whose member admin groups equal the old id.
        attrConds[0] = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS, AttributeCondition.Operator.EQUALS, oldAdminGroupID);
        RepositoryResult results = repo.list(principalType, attrConds);
        if(results != null) {
            boolean changed = false;
            while(results.hasNext()) { // Do we need to worry about a huge number of results?
                 // Set for every row returned, so the cache number is bumped even if a row turns
                 // out to be null.
                 changed = true;
                 RepositoryResult.Row row = results.next();
                 if(row != null) {
                     if(verbose) {
                         System.out.println("Changing admingroup for " + row.getId() + " from " + oldAdminGroupID + " to " + newAdminGroupID);
                     }
                     // Checkout locks the principal under "upgrade". If checkin is not reached,
                     // the finally block below releases the lock, and the exception still
                     // propagates.
                     principal = (Principal) repo.checkout(principalType, row.getId(), LOCKER);
                     
                     boolean success = false;
                     try {
                         Collection adminGroupRefs = principal.getAdminGroupRefs();
                         // Replace the old with the new one
                         if(adminGroupRefs != null) {
                             List updatedAdminGroupRefs = new ArrayList();
                             Iterator it = adminGroupRefs.iterator();
                             while(it.hasNext()) {
                                 ObjectRef oldRef = (ObjectRef) it.next();
                                 // The new ref takes the old ref's position in the list; all other
                                 // refs are kept unchanged.
                                 if(oldAdminGroupID.equals(oldRef.getId())) {
                                     updatedAdminGroupRefs.add(new ObjectRef(Type.ADMIN_GROUP, newAdminGroupID));
                                 } else {
                                     updatedAdminGroupRefs.add(oldRef);
                                 }
                             }
                             principal.setAdminGroupRefs(updatedAdminGroupRefs);
                         }
                         repo.checkin(principal, LOCKER);
                         success = true;
                         changed = true;
                     } finally {
                         if(!success) {
                            repo.unlock(principalType, principal.getId(), LOCKER); 
                         }
                     }
                 }
            }
            // One cache bump per type, after all rows, rather than one per principal.
            if(changed) {
                ctx.getServer().bumpCacheConsistencyNumber(principalType);
            }
        }
    }

    /**
     * Associate Principal capability
     * Finds a Principal (User/AdminGroup/AdminRole) that has capabilities and associates them
     * 
     * @param ctx - ImporterContext
     * @param princType
     * @param assocPrinCapsMap
     * @param verbose
     * @throws GarrefenException
     */
    private void assocPrinCap(ImporterContext ctx, Type princType, Map assocPrinCapsMap, boolean verbose) throws GarrefenException {
        Repository repo = ctx.getRepository();
        Principal princ = null;
        RepositoryResult results = null;
        // Users are narrowed by presence conditions on member admin groups and controlled object
        // groups. Every other type is read in full.
        if(princType.equals(Type.USER)){
            AttributeCondition[] attrConds = new AttributeCondition[2];
            attrConds[0] = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS, AttributeCondition.Operator.IS_PRESENT, null);
            attrConds[1] = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS, AttributeCondition.Operator.IS_PRESENT, null);
            results = repo.get(princType, attrConds);
        } else { 
            // Find all principals of this type
            results = repo.get(princType);
        }
        if(results != null) {
            boolean bumpCache = false;
            while(results.hasNext()) { // Do we need to worry about a huge number of results?
                 RepositoryResult.Row row = results.next();
                 if(row != null) {
                     princ = (Principal) row.getObject();
                     boolean locked = false;
                     StringBuffer caps = new StringBuffer();
                
                     // Protected principals, and principals with no admin groups, are left
                     // untouched.
                     if(princ != null && !princ.isProtected()) {
                         ArrayList agrefs = princ.getAdminGroupRefs();
                         
                         try {
                             if(agrefs != null) {
                                 for(int i = 0; i < agrefs.size(); i++) {
                                     ObjectRef ref = (ObjectRef) agrefs.get(i);
                                     String refId = ref.getId();
                                     if(assocPrinCapsMap.containsKey(refId)) {              
                                         // The lock is taken only at the first matching ref, so a
                                         // principal with no mapped group is never locked or
                                         // saved.
                                         if(!locked) {
                                             repo.lock(princType, princ.getName(), LOCKER);
                                             locked=true;
                                         }
                                         
                                         Object val = assocPrinCapsMap.get(refId);
                                         // A map value may be a single id or a list of ids; values
                                         // of any other type add nothing.
                                         if(val instanceof String) {//For now one ONE of each
                                             ObjectRef newagref = new ObjectRef(Type.ADMIN_GROUP, (String) val);
                                             princ.addAdminGroupRef(newagref);
                                             caps.append(" '" + newagref.getIdOrName() + "' ");
                                             // This is so hacky but is done so we only do one save.
                                         } else if (val instanceof List) { // SupportMultipleMappings
                                             List vals = (List) val;
                                             for(int j = 0; j < vals.size();j++) {
                                                 ObjectRef newagref = new ObjectRef(Type.ADMIN_GROUP, (String) vals.get(j));
                                                 princ.addAdminGroupRef(newagref);
                                                 caps.append(" '" + newagref.getIdOrName() + "' ");
                                             }
                                         }
                                     }
                                 }
                             }
                         } finally {
                             // Runs in finally, so it is reached whether or not the loop above
                             // completes.
                             if(locked) {
                                 repo.checkin(princ, LOCKER);
                                 bumpCache = true; // only bump one time per type.
                                 repo.unlock(princType, princ.getId(), LOCKER);
                                 if(verbose)
                                     System.out.println("Updated " + row.getName() + ". Added Capabilities " + caps.toString() + ".");
                             }
                         }
                     }
                 }
            }
            if(bumpCache) {
                ctx.getServer().bumpCacheConsistencyNumber(princType);
            }
        }
    }

    /**
     * Find Users, Admins and AdminGroups and associate Capabilities(AdminGroups)
     * to them based on needs (i.e if they contain other certain AdminGroups (based on name))
     * @param ctx - Import Command Context
     * @param assocPrinCapsMap
     * @param verbose
     * @throws GarrefenException
     */
    private void assocPrinCaps(ImporterContext ctx, Map assocPrinCapsMap, boolean verbose) throws GarrefenException {
        // Each type is processed fully before the next, and each gets at most one cache bump.
        assocPrinCap(ctx, Type.ADMIN_GROUP, assocPrinCapsMap, verbose);
        assocPrinCap(ctx, Type.ADMIN_ROLE, assocPrinCapsMap, verbose);
        assocPrinCap(ctx, Type.USER, assocPrinCapsMap, verbose);
        assocPrinCap(ctx, Type.ADMINISTRATOR, assocPrinCapsMap, verbose);
    }
}
