/*
 * Import command that repairs role hierarchy links or, when the updatecontainedroles argument is
 * "true", refreshes roles with contained roles and the users holding them. In the default path
 * each role is checked out under the "upgrade" lock. Each of its sub-roles is made to list it as a
 * super-role and, unless nofixsubrolelinks is set, each of its super-roles is made to list it as a
 * sub-role. Each object checked out is then checked in or unlocked, and each check-in bumps the
 * ROLE cache consistency number. Progress and warnings go to standard out.
 */
package com.garrefen.session;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.ContainedRole;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Role;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoleUpdater implements ImportCommand {
    public static final String code_id = "$Id: RoleUpdater.java,v 1.10.6.1 2009/09/09 14:56:03 builder2 Exp $";

    /**
     * Lock owner name passed to every checkout, checkin and unlock here; an unlock must use the
     * same name as its checkout.
     */
    private static final String LOCK_NAME = "upgrade";

    @SuppressWarnings( "unchecked" )
    public void process( ImporterContext ctx, Map args ) throws GarrefenException {
        final Repository _repo = ctx.getRepository();
        final String who = LOCK_NAME;
        // args is read without a null check, so callers must pass a map. Only the exact string
        // "true" enables a flag; "TRUE" or Boolean.TRUE does not.
        final boolean updatecontainedroles = "true".equals( args.get( "updatecontainedroles" ) );

        if ( updatecontainedroles ) {
            updateContainedRoles( ctx, args );
        } else {
            final boolean verbose = "true".equals( args.get( "verbose" ) );
            // noupdate turns linking into a report: missing links are printed and none are added,
            // but roles are still checked in.
            final boolean noupdate = "true".equals( args.get( "noupdate" ) );
            final boolean nofixsubrolelinks = "true".equals( args.get( "nofixsubrolelinks" ) );

            final RepositoryResult results = _repo.list( Type.ROLE );
            // Holds ids of roles checked out in this pass; membership decides below whether an
            // object is checked in or only unlocked.
            List lockedRoles = new ArrayList();
            if ( results != null ) {
                while ( results.hasNext() ) {
                    final RepositoryResult.Row row = results.next();
                    // The outer role stays checked out while its sub-roles and super-roles are
                    // checked out and saved, and it is released only after both loops.
                    final Role role = (Role) _repo.checkout( Type.ROLE, row.getId(), who );
                    final String roleId = role.getId();
                    try {
                        if ( !lockedRoles.contains( roleId ) ) {
                            lockedRoles.add( roleId );
                        }                
                        if ( verbose ) {
                            System.out.println( "Role: " + role.getName() );
                        }
                        // refresh / relink sub-roles
                        // Looks for all subroles of this role and ensures that each subrole includes this role as a superrole
                        final List subRoles = role.getSubRoleIdList();
                        if ( subRoles != null ) {
                            final Iterator newSubRoleIterator = subRoles.iterator();
                            while ( newSubRoleIterator.hasNext() ) {
                                final String subRoleId = (String) newSubRoleIterator.next();
                                lockedRoles.add( roleId );
                                final Role newSubRole = (Role) _repo.checkout( Type.ROLE, subRoleId, who );
                                if ( !lockedRoles.contains( subRoleId ) ) {
                                    lockedRoles.add( subRoleId );
                                }
                                if ( verbose ) {
                                    System.out.println( "  SubRole: " + newSubRole.getName() );
                                }
                                final List newSubRoleSuperIdList = newSubRole.getSuperRoleIdList();
                                try {
                                    if ( !newSubRoleSuperIdList.contains( roleId ) ) {
                                        if ( noupdate ) {
                                            System.out.println( "Role: " + newSubRole.getName() + " missing link to SuperRole: " + role.getName() + "." );
                                        } else {
                                            newSubRole.addSuperRole( role );
                                            if ( verbose ) {
                                                System.out.println( "    Linked SuperRole: " + role.getName() + " to " + newSubRole.getName() + "." );
                                            }
                                        }
                                    }
                                } catch ( Exception e ) {
                                    // A failure on one link is printed and does not stop the loop,
                                    // so the sub-role is still checked in below.
                                    System.out.println( "WARNING:Exception: " + e );
                                }
                                // The sub-role id was ensured in the list just above, so each
                                // sub-role is checked in here and the cache number is bumped once
                                // per sub-role.
                                if ( lockedRoles.contains( subRoleId ) ) {
                                    lockedRoles.remove( subRoleId );
                                    _repo.checkin( newSubRole, who );
                                    ctx.getServer().bumpCacheConsistencyNumber( Type.ROLE );
                                } else {
                                    _repo.unlock( Type.ROLE, subRoleId, who );
                                }
                            }
                        }
                        if ( !nofixsubrolelinks ) {
                            // Ensure that each super role of this role includes this role as a sub role
                            final List superRoles = role.getSuperRoleIdList();
                            if ( superRoles != null ) {
                                final Iterator newSuperRoleIterator = superRoles.iterator();
                                while ( newSuperRoleIterator.hasNext() ) {
                                    final String superRoleId = (String) newSuperRoleIterator.next();
                                    if ( !lockedRoles.contains( superRoleId ) ) {
                                        lockedRoles.add( superRoleId );
                                    }
                                    final Role newSuperRole = (Role) _repo.checkout( Type.ROLE, superRoleId, who );
                                    if ( verbose ) {
                                        System.out.println( "  SuperRole: " + newSuperRole.getName() );
                                    }
                                    // Reverse direction: when the super-role's sub-role list lacks
                                    // this role's id, the role is added through addService.
                                    final List newSuperRoleSubRoleIdList = newSuperRole.getSubRoleIdList();
                                    try {
                                        if ( !newSuperRoleSubRoleIdList.contains( roleId ) ) {
                                            if ( noupdate ) {
                                                System.out.println( "Role: " + newSuperRole.getName() + " missing link to SubRole: " + role.getName() + "." );
                                            } else {
                                                newSuperRole.addService( role );
                                                if ( verbose ) {
                                                    System.out.println( "    Linked SubRole: " + role.getName() + " to " + newSuperRole.getName() + "." );
                                                }
                                            }
                                        }
                                    } catch ( Exception e ) {
                                        System.out.println( "WARNING:Exception: " + e );
                                    }
                                    // The super-role id was ensured in the list before checkout,
                                    // so each super-role is checked in here as well.
                                    if ( lockedRoles.contains( superRoleId ) ) {
                                        lockedRoles.remove( superRoleId );
                                        _repo.checkin( newSuperRole, who );
                                        ctx.getServer().bumpCacheConsistencyNumber( Type.ROLE );
                                    } else {
                                        _repo.unlock( Type.ROLE, superRoleId, who );
                                    }
                                }
                            }
                        }
                    } catch ( Exception e1 ) {
                        // Any failure for this role is printed and the loop goes on to the next
                        // role; the role is still released below.
                        System.out.println( "WARNING: Exception: " + e1 );
                    }
                    // The role is checked in even when nothing on it changed.
                    if ( lockedRoles.contains( roleId ) ) {
                        lockedRoles.remove( roleId );
                        _repo.checkin( role, who );
                        ctx.getServer().bumpCacheConsistencyNumber( Type.ROLE );
                    } else {
                        _repo.unlock( Type.ROLE, roleId, who );
                    }
                }
            }
        }
    }

    /**
     * Runs in three phases. First it re-saves each role, or only reads it when noroleupdates is
     * set, while collecting the ids of roles that have contained roles. Next it re-saves the view
     * of every user holding one of those roles, unless nouserupdates is set. Last, unless
     * noroleconfigurationupdate is set, it enables manual ITRole user assignment when any user
     * holds a role whose auth type is ITRole or, failing that, a role with no auth type.
     */
    @SuppressWarnings( "unchecked" )
    public void updateContainedRoles( ImporterContext ctx, Map args ) throws GarrefenException {
        final Repository _repo = ctx.getRepository();
        final String who = LOCK_NAME;
        final boolean verbose = "true".equals( args.get( "verbose" ) );
        final boolean noroleupdates = "true".equals( args.get( "noroleupdates" ) );
        final boolean nouserupdates = "true".equals( args.get( "nouserupdates" ) );
        final boolean noroleconfigurationupdate = "true".equals( args.get( "noroleconfigurationupdate" ) );
        // Refresh all the roles and collect those that have contained roles.
        final RepositoryResult results = _repo.list( Type.ROLE );
        final List rolesWithContainedRoles = new ArrayList();
        if ( results != null ) {
            while ( results.hasNext() ) {
                final RepositoryResult.Row row = results.next();
                Role role = null;
                // locked records whether this role still needs unlocking if an exception is
                // thrown; it is cleared once checkin succeeds.
                boolean locked = !noroleupdates;
                if ( !noroleupdates ) {
                    role = (Role) _repo.checkout( Type.ROLE, row.getId(), who );
                } else {
                    // A plain get takes no lock, so nothing needs releasing in this branch.
                    role = (Role) _repo.get( Type.ROLE, row.getId() );
                }
                final String roleId = role.getId();
                try {
                    final List<ContainedRole> containedRoles = role.getContainedRoles();
                    if ( containedRoles != null && containedRoles.size() > 0 ) {
                        rolesWithContainedRoles.add( role.getId() );
                        if ( verbose ) {
                            System.out.println( "Role with contained roles: " + role.getName() );
                        }
                    }
                    if ( !noroleupdates ) {
                        if ( verbose ) {
                            System.out.println( "Refreshing role: " + role.getName() );
                        }

                        // The role is checked in unchanged, so the repository saves it again.
                        _repo.checkin( role, who );
                        locked = false;
                        ctx.getServer().bumpCacheConsistencyNumber( Type.ROLE );
                    }
                } catch ( Exception e1 ) {
                    System.out.println( "WARNING: Exception: " + e1 );
                    if ( locked ) {
                        _repo.unlock( Type.ROLE, roleId, who );
                    }
                }
            }
        }

        // The user search and refresh run only when at least one role has contained roles.
        if ( rolesWithContainedRoles != null && rolesWithContainedRoles.size() > 0 ) {
            AttributeCondition hasRole = new AttributeCondition( Attribute.ROLE, AttributeCondition.Operator.IN, rolesWithContainedRoles );
            AttributeCondition[] conds = { hasRole };
            RepositoryResult userResults = _repo.list( Type.USER, conds );
            if ( userResults != null && userResults.hasNext() ) {
                // Any user assigned a role that includes contained roles needs to 
                // be refreshed.
                final Map options = new HashMap();
                // The same option map is passed to both checkoutView and checkinView for each
                // user.
                options.put( "NoFetch", "true" );
                options.put( "Form", "Empty Form" );
                options.put( "NoFormDerviation", "true" );
                options.put( "NoFormExpansion", "true" );
                options.put( "NoMissingFields", "true" );
                options.put( "SkipRoleAttrs", "true" );
                options.put( "NoReprovision", "true" );

                final Session session = ctx.getSession();
                while ( userResults.hasNext() ) {
                    final RepositoryResult.Row row = userResults.next();
                    if ( verbose ) {
                        if ( nouserupdates ) {
                            System.out.println( "User assigned role with contained roles: " + row.getNameOrId() );
                        } else {
                            System.out.println( "Refreshing User assigned role with contained roles: " + row.getNameOrId() );
                        }
                    }
                    if ( !nouserupdates ) {
                        try {
                            // Each user view is checked out and straight back in with no edits; a
                            // failure for one user is printed and the loop continues.
                            GenericObject user = session.checkoutView( "User:" + row.getId(), options );
                            session.checkinView( user, options );
                        } catch ( Exception e ) {
                            System.out.println( "WARNING: Exception: " + e );
                        }
                    }

                }
            }
        }

        if ( !noroleconfigurationupdate ) {
            // If any users are assigned ITRoles, enable manual user assignment
            // for ITRoles in the role configuration
            AttributeCondition itRoleAuthType = new AttributeCondition( Attribute.AUTH_TYPE, AttributeCondition.Operator.EQUALS, "ITRole" );
            AttributeCondition[] attrConds = { itRoleAuthType };

            // Lists roles whose auth type equals ITRole, then looks for users holding any of them.
            RepositoryResult roleResults = _repo.list( Type.ROLE, attrConds );

            boolean configUpdated = false;
            if ( roleResults != null ) {
                List<String> roleIDs = new ArrayList<String>();
                while ( roleResults.hasNext() ) {
                    roleIDs.add( roleResults.next().getId() );
                }
                if ( roleIDs.size() > 0 ) {
                    // IS_ONE_OF is used here, and IN in the contained-role search; both take a
                    // list of role ids.
                    AttributeCondition itRolesUsers = new AttributeCondition( Attribute.ROLE, AttributeCondition.Operator.IS_ONE_OF, roleIDs );
                    attrConds = new AttributeCondition[] { itRolesUsers };
                    RepositoryResult itUsers = _repo.list( Type.USER, attrConds );
                    if ( itUsers != null && itUsers.hasNext() ) {
                        // Once set, the no-auth-type search below is skipped.
                        updateRoleConfiguration( ctx, who );
                        configUpdated = true;
                    }
                }
            }

            // Reached when no ITRole roles exist, none are assigned, or the role list came back
            // null.
            if ( !configUpdated ) {
                /* catch the case where users are assigned to roles that 
                 * have no authType attribute..
                 */
                AttributeCondition noAuthType = new AttributeCondition( Attribute.AUTH_TYPE, AttributeCondition.Operator.NOT_PRESENT, null );
                attrConds = new AttributeCondition[] { noAuthType };
                RepositoryResult oldRoles = _repo.list( Type.ROLE, attrConds );
                if ( oldRoles != null ) {
                    List<String> roleIDs = new ArrayList<String>();
                    while ( oldRoles.hasNext() ) {
                        roleIDs.add( oldRoles.next().getId() );
                    }
                    if ( roleIDs.size() > 0 ) {
                        AttributeCondition oldRoleConds = new AttributeCondition( Attribute.ROLE, AttributeCondition.Operator.IS_ONE_OF, roleIDs );
                        attrConds = new AttributeCondition[] { oldRoleConds };
                        RepositoryResult oldRoleUsers = _repo.list( Type.USER, attrConds );
                        if ( oldRoleUsers != null && oldRoleUsers.hasNext() ) {
                            updateRoleConfiguration( ctx, who );
                        }
                    }
                }

            }
        }
    }

    /**
     * Sets "types[ITRole].features.userAssignment.manual" to "true" in the RoleConfiguration
     * extension without reading its current value, checks it in and bumps the CONFIGURATION cache
     * number. It runs at most once per updateContainedRoles call, because the second search runs
     * only when the first made no update.
     */
    private void updateRoleConfiguration( ImporterContext ctx, String who ) throws GarrefenException {
        final Repository repo = ctx.getRepository();
        final Configuration roleconfig = (Configuration) repo.checkout( Type.CONFIGURATION, "#ID#Configuration:RoleConfiguration", who );
        final GenericObject obj = (GenericObject) roleconfig.getExtension();
        String path = "types[ITRole].features.userAssignment.manual";
        obj.put( path, "true" );
        repo.checkin( roleconfig, who );
        ctx.getServer().bumpCacheConsistencyNumber( Type.CONFIGURATION );
    }

}
