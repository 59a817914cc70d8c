package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Base for objects whose service refs may point at resources, applications or roles. The find
 * methods walk those refs recursively and add what they reach to a collection the caller supplies.
 */
public abstract class Service
    extends PersistentObject
{
    //--------------------------------------------------------------------------
    //
    // FIELDS
    //
    //--------------------------------------------------------------------------

    /**
     * SCCS id
     */
    public static final String code_id =
        "$Id: Service.java,v 1.14 2008/11/05 21:58:49 devuser1 Exp $";

    /**
     * Fully qualified class name
     */
    private static final String CLASS = "com.garrefen.object.Service";

    /**
     * Tracer
     */
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    //--------------------------------------------------------------------------
    //
    // INITIALIZATION
    //
    //--------------------------------------------------------------------------

    public Service()
    {
        // The null is cast so that the IDMObjectClass constructor of the superclass is the one
        // chosen.
        super((IDMObjectClass) null);
    }

    public Service(IDMObjectClass objectClass)
    {
        super(objectClass);
    }

    //--------------------------------------------------------------------------
    //
    // METHODS
    //
    //--------------------------------------------------------------------------

    //
    // Attribute and relationship extractions.
    // These just pull the cached refs.
    //

    public abstract List getServiceRefs();

    //--------------------------------------------------------------------------
    //
    // OLD ROLE CYCLE APIS
    //
    // These are legacy APIs that pull ROLES. Services can contain
    // Applications as well.
    //
    //--------------------------------------------------------------------------

    public abstract Service[] getServices()
        throws GarrefenException;

    public abstract List getResourceRefs()
        throws GarrefenException;
    public abstract Set getResourceAssignmentRefs()
        throws GarrefenException;
    public abstract Resource[] getResources()
        throws GarrefenException;
    public abstract Set getResourceAssignments()
        throws GarrefenException;

    /**
     * This is a misnomer, it should have been called
     * findResourceAssignments()
     */
    public void findResources(List list)
        throws GarrefenException
    {
        // Copying into a LinkedHashSet drops duplicates but keeps first-seen order, with the
        // caller's entries ahead of new ones. The list is then refilled in place, so the caller
        // sees the result through the same list object.
        Set assignments = new LinkedHashSet(list);
        // Passing false strips qualifiers, so refs to one resource that differ only by qualifier
        // collapse into one entry.
        findResourceAssignments(assignments, false);

        list.clear();
        list.addAll(assignments);
    }

    /**
     * Depth-first walk. Resource refs are added and every other ref is resolved and descended
     * into. A non-resource ref must resolve to a Service, or the cast throws ClassCastException.
     */
    private Collection findResourceAssignments(Collection assignments,
                                               boolean qualified)
        throws GarrefenException
    {
        // Safe guard.
        List refs = getServiceRefs();
        if (refs != null) {
            Iterator iter = refs.iterator();
            while(iter.hasNext()) {
                ObjectRef ref = (ObjectRef)iter.next();
                if(ref.getType() == Type.RESOURCE) {
                    if (!qualified && ref.isQualified()) {
                        // The ref is copied before its qualifier is cleared, so the ref held in
                        // this service's list stays unchanged.
                        ref = new ObjectRef(ref);
                        ref.setQualifier(null);
                    }

                    assignments.add(ref);
                } else {
                    Service child = (Service) resolveReference(ref);
                    child.findResourceAssignments(assignments, qualified);
                }
            }
        }

        return assignments;
    }

    /**
     * Subclass entry point that keeps qualifiers on the collected refs.
     */
    protected Collection findResourceAssignments(Collection assignments)
        throws GarrefenException
    {
        return findResourceAssignments(assignments, true);
    }

    public void findApplications(List list)
        throws GarrefenException
    {
        findApplications(list, true);
    }

    /**
     * Collects APPLICATION refs reached through application refs only; refs of other types are
     * neither added nor followed. A null list performs only the cycle check and the walk.
     */
    public void findApplications(List list, boolean checkForCycles)
        throws GarrefenException
    {
        // Check for autoselection cycles.
        if (checkForCycles) {
            // The whole-graph cycle check runs once at the top. Recursive calls pass false so it
            // is not repeated at every level.
            checkForReferenceCycles(this, null);
        }

        // Safe guard.
        List refs = getServiceRefs();
        if (refs != null) {
            int max = refs.size();
            for (int i = 0; i < max; i++) {
                ObjectRef ref = (ObjectRef)refs.get(i);

                if (ref.getType() == Type.APPLICATION) {
                    // The list can be null if we are only checking for cycles.
                    if (list != null) {
                        // contains() keeps each ref once, so an application reached along two
                        // paths is listed a single time, in first-seen order.
                        if (!list.contains(ref))
                            list.add(ref);
                    }

                    // Catches a child that refers straight back to this object before descending
                    // into it.
                    if (ref.isReferencing(this))
                        throw new GarrefenException(
                            "Application has an application assigned that " +
                            "contains this application");

                    // Now, get this application
                    Service child = (Service) resolveReference(ref);
                    child.findApplications(list, false);
                }
            }
        }
    }

    public void findRoles(List list)
        throws GarrefenException
    {
        findRoles(list, true);
    }

    /**
     * Same walk as findApplications, restricted to ROLE refs.
     */
    public void findRoles(List list, boolean checkForCycles)
        throws GarrefenException
    {
        // Check for autoselection cycles.
        if (checkForCycles) {
            checkForReferenceCycles(this, null);
        }

        // Safe guard.
        List refs = getServiceRefs();
        if (refs != null) {
            int max = refs.size();
            for (int i = 0; i < max; i++) {
                ObjectRef ref = (ObjectRef)refs.get(i);

                if (ref.getType() == Type.ROLE) {
                    // The list can be null if we are only checking for cycles.
                    if (list != null) {
                        if (!list.contains(ref))
                            list.add(ref);
                    }

                    if (ref.isReferencing(this))
                        throw new GarrefenException(
                            "Role has an role assigned that " +
                            "contains this role");

                    // Now, get this role
                    Service child = (Service) resolveReference(ref);
                    child.findRoles(list, false);
                }
            }
        }
    }

    public void findServices(List list)
        throws GarrefenException
    {
        findServices(list, true);
    }

    public void findServices(List list, boolean checkForCycles)
        throws GarrefenException
    {
        // Check for autoselection cycles.
        if (checkForCycles) {
            checkForReferenceCycles(this, null);
        }

        // Safe guard.
        List refs = getServiceRefs();
        if (refs != null) {
            int max = refs.size();
            for (int i = 0; i < max; i++) {
                ObjectRef ref = (ObjectRef)refs.get(i);

                // Follows both ROLE and APPLICATION refs, so the result mixes both kinds.
                if (ref.getType().equals(Type.ROLE) || ref.getType().equals(Type.APPLICATION)) {
                    // The list can be null if we are only checking for cycles.
                    if (list != null) {
                        if (!list.contains(ref))
                            list.add(ref);
                    }

                    if (ref.isReferencing(this))
                        throw new GarrefenException(
                            "This service has a service assigned that " +
                            "contains this service");

                    // Now, get this service
                    Service child = (Service) resolveReference(ref);
                    child.findServices(list, false);
                }
            }
        }
    }

    /**
     * This method makes a recursive descent into all roles in a service
     * containing role attributes. The roles attributes are placed into the
     * list.
     */
    public void findRoleAttributes(List list)
        throws GarrefenException
    {
        // A null list is a no-op, and the role walk and its cycle check are skipped.
        if (list == null) {
            return;
        }

        List roles = new ArrayList();
        // Collects every role reachable below this one, not this role itself. Its own attributes
        // are added afterwards.
        findRoles(roles);

        Iterator it = roles.iterator();
        while (it.hasNext()) {
            ObjectRef or = (ObjectRef)it.next();
            if (or.getType().equals(Type.ROLE)) {
                Role role = (Role)resolve(or);

                List subAttrs = role.getRoleAttributes();
                if (subAttrs != null && subAttrs.size() > 0) {
                    list.addAll(subAttrs);
                }
            }
        }

        if (this instanceof Role) {
            List these = ((Role)this).getRoleAttributes();
            if (these != null) {
                list.addAll(these);
            }
        }

        // Sub-role attributes come first and this role's own come last. Duplicates across roles
        // are dropped only here, at the end.
        Util.removeDuplicates(list);
    }

    /**
     * This method makes a recursive descent into all roles in a service
     * containing role exclusions.  A map of role exclusion name keys to
     * role names for the map value are placed into the map.
     */
    public void findRoleExclusions(Map map)
        throws GarrefenException
    {
        // A null map is a no-op.
        if (map == null) {
            return;
        }

        List roles = new ArrayList();
        findRoles(roles);

        Iterator it = roles.iterator();
        while (it.hasNext()) {
            ObjectRef or = (ObjectRef)it.next();
            if (or.getType().equals(Type.ROLE)) {
                Role role = (Role)resolve(or);

                List exclusionRefs = role.getRoleExclusionRefs();
                if (exclusionRefs != null && exclusionRefs.size() > 0) {
                    Iterator it2 = exclusionRefs.iterator();
                    while (it2.hasNext()) {
                        ObjectRef er = (ObjectRef)it2.next();
                        // Keyed by the excluded role's name, so when several roles exclude the
                        // same role, the last one visited wins.
                        map.put(er.getName(), role.getName());
                    }
                }
            }
        }

        if (this instanceof Role) {
            List these = ((Role)this).getRoleExclusionRefs();
            if (these != null && these.size() > 0) {
                Iterator it2 = these.iterator();
                while (it2.hasNext()) {
                    ObjectRef er = (ObjectRef)it2.next();
                    // This role's own exclusions are put last, so they override a sub-role's entry
                    // for the same excluded name.
                    map.put(er.getName(), getName());
                }
            }
        }
    }

    /**
     * Check for cycles in role/application autoselections.  This is
     * needed to prevent endless recursion when scanning for autoselections.
     */
    public static void checkForReferenceCycles(Service service, Stack history)
        throws GarrefenException
    {
        // Only applications and roles take part; any other type ends the walk at that node without
        // descending. history holds the current path from the top, not every node seen. A role
        // reached along two separate branches is therefore not a cycle; only a role found again on
        // its own path is.
        if (service == null ||
            (service.getType() != Type.APPLICATION && service.getType() != Type.ROLE)) {
            return;
        }

        if (history == null) {
            history = new Stack();
        }

        // Check for a cycle.  This is easy.  Look to see if this
        // role is in the tail (or child) of the list.
        if (history.contains(service)) {
            StringBuffer sb = new StringBuffer(
                "Error: cycle detected. " +
                service.getName() + " is in ");

            // Unwinds the path back to the repeated node to name the loop. Example: path A, B, C
            // with C referring to A gives "Error: cycle detected. A is in C, in B, in A."
            Service prev = (Service)history.pop();
            while (prev != null && !prev.equals(service)) {
                sb.append(prev.getName());
                sb.append(", in ");
                prev = (Service)history.pop();
            }
            if (prev == null) { // This one will be last.
                sb.append(service.getName());
                sb.append(".");
                throw new GarrefenException(sb.toString());
            } else if (prev.equals(service)) {
                sb.append(prev.getName());
                sb.append(".");
                throw new GarrefenException(sb.toString());
            }
        }

        // Add the role to the tail of the list.
        history.push(service);

        // Recurse into subroles.
        List refs = service.getServiceRefs();
        // This node was pushed just above and is popped after the loop, so history always matches
        // the recursion path.
        if (refs != null) {
            int max = refs.size();
            for (int i = 0; i < max; i++) {
                ObjectRef ref = (ObjectRef)refs.get(i);

                Object resolved = null;
                // Null refs, and refs that do not resolve to a Service, are skipped and not
                // reported.
                if (ref != null) {
                    resolved = service.resolveReference(ref);
                }
                if (resolved != null && resolved instanceof Service) {
                    checkForReferenceCycles((Service)resolved, history);
                }
            }
        }

        // We're done with this one.
        history.pop();
    }

    //--------------------------------------------------------------------------
    //
    // NEW CYCLE SAFE METHODS
    //
    // These are cycle safe, and can be used for all types of service objects
    // including Applications and Roles.
    //
    //--------------------------------------------------------------------------

    /**
     * Get the flat resource assignment list w/ embedded user accounts
     */
    public void getFlatResources(List resources)
        throws GarrefenException
    {
        // Uses this object's own refs and cache. getCache() must not be null, or the static form
        // throws.
        getFlatResources(getServiceRefs(), getCache(), resources);
    }

    /**
     * Get the flat resource assignment list w/ embedded user accounts
     */
    public Set getFlatResources(Set resources)
        throws GarrefenException
    {
        return getFlatResources(getServiceRefs(), getCache(), resources);
    }

    /**
     * Get the flat resource assignment list w/o embedded user accounts
     */
    public Set getFlatResourceAssignments(Set assigns)
        throws GarrefenException
    {
        return getFlatResourceAssignments(getServiceRefs(),
                                          getCache(), assigns);
    }

    /**
     * Build a flat list of resources w/ embedded user accounts
     */
    public static void getFlatResources(List services,
                                        ObjectCache cache,
                                        List resources)
        throws GarrefenException
    {
        // Checked before the list is touched, so a null cache leaves the caller's list unchanged.
        if (cache == null) {
            throw new GarrefenException("Cannot resolve resources without a cache.");
        }

        // The LinkedHashSet keeps existing entries first and drops duplicates. The caller's list
        // is then refilled in place.
        Set resourceSet = new LinkedHashSet(resources);

        // Traverse role hierarchy.
        flattenServiceHierarchy(services, cache, resourceSet,
                                false, false);

        resources.clear();
        resources.addAll(resourceSet);
    }

    /**
     * Build a flat list of resources w/ embedded user accounts
     */
    public static Set getFlatResources(List services,
                                       ObjectCache cache,
                                       Set resources)
        throws GarrefenException
    {
        if (cache == null) {
            throw new GarrefenException("Cannot resolve resources without a cache.");
        }

        // Traverse role hierarchy.
        flattenServiceHierarchy(services, cache, resources,
                                false, false);

        return resources;
    }

    /**
     * Build a flat list of resources w/o embedded user accounts
     */
    public static Set getFlatResourceAssignments(List services,
                                                 ObjectCache cache,
                                                 Set assigns)
        throws GarrefenException
    {
        // Traverse role hierarchy.
        flattenServiceHierarchy(services, cache, assigns,
                                true, false);

        return assigns;
    }

    /**
     * Get the flat resource assignment list w/o embedded user accounts,
     * without role assignments
     */
    public Set getFlatResourceAssignmentsNoRoles(Set assigns)
        throws GarrefenException
    {
        return getFlatResourceAssignmentsNoRoles(getServiceRefs(),
                                                 getCache(), assigns);
    }

    /**
     * Build a flat list of resources w/o embedded user accounts,
     * without role assignments
     */
    public static Set getFlatResourceAssignmentsNoRoles(List services,
                                                        ObjectCache cache,
                                                        Set assigns)
        throws GarrefenException
    {
        // Traverse role hierarchy.
        flattenServiceHierarchy(services, cache, assigns,
                                true, true);

        return assigns;
    }

    /**
     * Get the flat resource assignment list w/ embedded user accounts,
     * without role assignments
     */
    public Set getFlatResourcesNoRoles(Set assigns)
        throws GarrefenException
    {
        return getFlatResourcesNoRoles(getServiceRefs(),
                                       getCache(), assigns);
    }

    /**
     * Build a flat list of resources w/ embedded user accounts,
     * without role assignments
     */
    public static Set getFlatResourcesNoRoles(List services,
                                              ObjectCache cache,
                                              Set assigns)
        throws GarrefenException
    {
        // Traverse role hierarchy.
        flattenServiceHierarchy(services, cache, assigns,
                                false, true);

        return assigns;
    }

    /**
     * Recursively trace through a service and build a list of resource
     * assignments.
     */
    static void flattenServiceHierarchy(List services,
                                        ObjectCache cache,
                                        Collection resources,
                                        boolean qualifyAssignments,
                                        boolean excludeRoles)
        throws GarrefenException
    {
        // Elements of services may be ObjectRefs, resolved through the cache, or persistent
        // objects used as they are; anything else is ignored. Applications are always descended
        // into, but roles only when excludeRoles is false. With it set, resources reachable only
        // through roles are left out.
        final String METHOD = "flattenServiceHierarchy";

        TRACE.entry1(
            METHOD,
            services,
            cache,
            resources,
            qualifyAssignments ? Boolean.TRUE : Boolean.FALSE,
            excludeRoles ? Boolean.TRUE : Boolean.FALSE
            );

        // Thrown before any element is examined, even when services is null or empty.
        if (cache == null) {
            throw new GarrefenException("Cannot resolve assignments without a cache.");
        }

        if (services != null) {
            for (int i = 0; i < services.size(); i++) {
                PersistentObject po = null;
                Object o = services.get(i);
                TRACE.variable4(METHOD, "service", o);

                if (o instanceof ObjectRef) {
                    po = cache.resolve((ObjectRef) o);
                } else if (o instanceof PersistentObject) {
                    po = (PersistentObject) o;
                }

                if (po instanceof Resource) {
                    // Add resource
                    if (qualifyAssignments) {
                        // With qualifyAssignments set, ResourceAssignment objects carrying the
                        // ref's qualifier are added. A Resource given directly has no ref, so its
                        // qualifier is null. Without the flag, the Resource objects themselves are
                        // added.
                        String idClass=null;
                        if(o instanceof ObjectRef) {
                            idClass = ((ObjectRef)o).getQualifier();
                        }
                        resources.add(new ResourceAssignment((Resource) po, idClass));
                    } else {
                        resources.add(po);
                    }
                }
                else if (po instanceof Application) {
                    // Traverse down another level
                    Application a = (Application) po;
                    flattenServiceHierarchy(a.getServiceRefs(),
                                            cache,
                                            resources,
                                            qualifyAssignments,
                                            excludeRoles);
                }
                else if (po instanceof Role && !excludeRoles) {
                    // Traverse down another level
                    Role r = (Role) po;
                    flattenServiceHierarchy(r.getServiceRefs(),
                                            cache,
                                            resources,
                                            qualifyAssignments,
                                            excludeRoles);
                }
            }
        }

        TRACE.variable3(METHOD, "resources", resources);
        TRACE.exit1(METHOD);
    }

    // Service are not ordered.
    public boolean isOrdered() {
        return false;
    }

    //--------------------------------------------------------------------------
    //
    // UTILITIES
    //
    //--------------------------------------------------------------------------

    public void dumpSummary(String file)
    {
        // Any Throwable, errors included, is printed to standard error and swallowed, so a failed
        // dump never reaches the caller.
        try {
            Util.writeFile(file, toVerboseString());
        }
        catch (Throwable t) {
            // We don't want to blow up, just dump the problem.
            System.err.println(t);
        }
    }

    public String toIdentityString()
    {
        // Uses the identity hash, so two distinct instances that compare equal still print
        // differently.
        return "Service@" + Integer.toString(System.identityHashCode(this));
    }

    public String toVerboseString()
    {
        return toVerboseString("");
    }

    public String toVerboseString(String indent)
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(indent).append(toIdentityString()).
               append(" ").append(getName()).append("\n");

        return buffer.toString();
    }
}
