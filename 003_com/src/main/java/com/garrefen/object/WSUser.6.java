package com.garrefen.object;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A user account holding per-resource ResourceInfo entries, correlation identities and challenge
 * answers, and converting to and from a flat attribute map.
 */
public class WSUser extends Principal {
    // ROLE is the name of a user attribute
    public static final String ROLE = Attribute.ROLE.getName();
    // ROLES is the map key holding all role names
    public static final String ROLES = Attribute.ROLE.getName() + "s";

    public static final String CORRELATION_KEY = Attribute.CORRELATION_KEY.getName();

    //  Services private to this account
    private List      _privateServices;    // <Service> read/write

    /**
     * Null means the user has no resource entries. Mutators replace the array rather than editing
     * it.
     */
    private transient ResourceInfo       _resourceInfo[];  // Account information per resource

    /**
     * Objects for correlation with resource accounts.
     */
    private transient ResourceIdentity[] _resourceIdentities;

    // Answers to the Challenge Response Questions
    transient Answer[] _answers;

    /**
     * List of ObjectRefs to the expanded AdminGroup objects.
     */
    List _expandedAdminGroupRefs = null;

    /**
     * List of ObjectRefs to the expanded controlled ObjectGroup objects.
     */
    List _expandedControlledObjectGroupRefs = null;

    /**
     * Date and time of completion of last processing of this user by the
     * Auditor.
     */
    Date _lastAuditorScan;

    /**
     * List of ObjectRefs to AuditPolicy objects.
     */
    List _auditPolicies;

    // Add Challenge Response answer to list
    private void addAnswer(Answer answer) {
        // Copy-on-write: a fresh array with the answer appended. A null answer leaves _answers
        // untouched.
        if (answer != null) {
            ArrayList al = new ArrayList();
            if (_answers != null) {
                al.addAll(Arrays.asList(_answers));
            }
            al.add(answer);
            _answers =
                    (Answer[]) (Answer[]) al.toArray(new Answer[al.size()]);
        }
    }

    /**
     * Find the ResourceInfo object matching the given one on the same
     * resource, by GUID, accountId or tempId. If there is no exact match,
     * a looser alternate match is returned; if the given one has none of
     * these ids, the primary (or first) ResourceInfo for the resource.
     */

    public synchronized ResourceInfo getResourceInfo(ResourceInfo src,
                                                     boolean caseInsensitive) {

        // Matching order: the very same object wins at once, then other resources are skipped,
        // then the source's GUID, else its accountId, else its tempId picks the rule. An exact
        // match ends the search. A looser match only becomes the alternate, and a later alternate
        // overwrites an earlier one. A destination whose GUID differs from a set source GUID is
        // never matched.
        ResourceInfo found = null;

        if ((_resourceInfo != null) && (src != null)) {

            ResourceInfo alternate = null;
            ResourceInfo primary = null;

            String srcGUID = src.getAccountGUID();
            String srcAccountId = src.getAccountId();
            String srcTempId = src.getTempId();

            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo info = _resourceInfo[i];

                // Fast case: compare memory addresses.
                if (info == src) {
                    found = info;
                    break;
                }

                if (!src.isResourceEqual(info)) {
                    // Not for this resource.
                    continue;
                }

                // If the source has a GUID, a matching GUID is a match.
                // A destination without a GUID can only be an alternate.
                if (srcGUID != null) {
                    String destGUID = info.getAccountGUID();
                    if (srcGUID.equals(destGUID)) {
                        found = info;
                        break;
                    } else if (destGUID == null) {

                        // if this object doesnt have an AccountGUID,
                        // check the accountId
                        String destAccountId = info.getAccountId();
                        // If this object doesnt have an AccountID, look
                        // for the tempID
                        if (destAccountId == null) {
                            String destTempId = info.getTempId();

                            if (destTempId != null) {
                                if (destTempId.equals(srcTempId)) {
                                    alternate = info;
                                }
                            }
                        }
                        // Found AccountID, check 'em
                        else {
                            if (destAccountId.equals(srcAccountId)) {
                                alternate = info;
                            }
                        }
                    }
                } else if (srcAccountId != null) {
                    String destAccountId = info.getAccountId();

                    // caseInsensitive affects only this accountId comparison, and only when the
                    // source has no GUID.
                    if (caseInsensitive) {
                        if (srcAccountId.equalsIgnoreCase(destAccountId)) {
                            found = info;
                            break;
                        }
                    } else {
                        if (srcAccountId.equals(destAccountId)) {
                            found = info;
                            break;
                        }
                    }
                    // A destination that has an accountId or GUID not matching the source is
                    // ignored. Only one with neither can match loosely, by tempId.
                    if ((destAccountId == null) &&
                         (info.getAccountGUID() == null)) {
                        String destTempId = info.getTempId();

                            /**
                             * if the destination has NO AccoutID and NO GUID,
                             *   search for a Temp ID
                             */

                        if (destTempId != null) {
                            if (destTempId.equals(srcTempId)) {
                                alternate = info;
                            }
                        }
                    }
                } else if (srcTempId != null) {

                    // No AccountID, check for a tempID
                    String destTempId = info.getTempId();

                    if (srcTempId.equals(destTempId)) {
                        found = info;
                        break;
                    }


                } else {
                    // The source carries no ids at all. The first info on the resource is kept
                    // unless a later one is primary, so the last primary one wins.
                    // getPrimaryResourceInfo instead returns the first primary.
                    if ((primary == null) || info.isPrimary()) {
                        primary = info;
                    }
                }
            }

            // Precedence is exact match, then the last alternate, then the primary. Null is
            // returned when the array or src is null, or when nothing on the resource qualifies.
            if (found == null) {
                if (alternate != null) {
                    found = alternate;
                } else {
                    found = primary;
                }
            }
        }

        return found;
    }

    public synchronized ResourceInfo getResourceInfo(ResourceInfo src) {
        return getResourceInfo(src, false);
    }

    public synchronized List getResourceInfos(String resName) {
        // Returns null, not an empty list, when nothing matches. PersistentObject.isId decides
        // whether resName is compared against the ref's id or its name.
        List infos = null;
         if (_resourceInfo != null) {
             for (int i = 0; i < _resourceInfo.length; i++) {
                 ResourceInfo info = _resourceInfo[i];
                 ObjectRef ref = info.getResourceRef();
                 String id = null;
                 if (ref != null) {
                     if (PersistentObject.isId(resName)) {
                         id = ref.getId();
                     } else {
                         id = ref.getName();
                     }

                     if (id == null) {
                        System.out.println("WARNING: ResourceInfo object " +
                                "with no id.");
                     } else if (id.equals(resName)) {
                        if (infos == null) infos = new ArrayList();
                        infos.add(info);
                     }
                 }
             }
         }
         return infos;
    }


    public synchronized List getResourceInfos(Resource res) {
        List infos = null;
        if (_resourceInfo != null) {
            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo info = _resourceInfo[i];
                ObjectRef ref = info.getResourceRef();
                if (ref != null) {
                    // Ids are compared when both sides have one, else names when both have one. A
                    // ref that has an id while res has none falls through to the name test. res
                    // must not be null.
                    if (res.getId() != null && ref.getId() != null) {
                        if (res.getId().equals(ref.getId())) {
                            if (infos == null) infos = new ArrayList();
                            infos.add(info);
                        }
                    } else if (res.getName() != null && ref.getName() != null){
                        if (res.getName().equals(ref.getName())) {
                            if (infos == null) infos = new ArrayList();
                            infos.add(info);
                        }
                    } else {
                        System.out.println("WARNING: Incomparable " +
                                "combination of Resource and ResourceInfo.");
                    }
                }
            }
        }
        return infos;
    }


    public ResourceInfo getResourceInfo(String resName) {
        List infos = getResourceInfos(resName);
        return getPrimaryResourceInfo(infos);
    }


    // Of all the ResourceInfos known for a given Resource,
    // return the primary one.
    private ResourceInfo getPrimaryResourceInfo(List infos) {
        // Returns the first primary entry, else the first entry, else null for a null or empty
        // list.
        ResourceInfo primary = null;

            // look for a primary one.  If not, then we will return
            // the first one we find
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ResourceInfo info = (ResourceInfo)infos.get(i);
                if (primary == null) {
                    primary = info;
                }
                if (info.isPrimary()) {
                    return info;
                }
            }
        }
        return primary;
    }

    public synchronized ResourceInfo getResourceInfo(Resource res) {
        List infos = getResourceInfos(res);
        return getPrimaryResourceInfo(infos);
    }


    private ResourceInfo getResourceInfo(List infos, String accountId) {

        ResourceInfo found = null;

        // A null accountId means "the primary one". Otherwise the accountId comparison is exact
        // and case sensitive, and null is returned when nothing matches.
        if (accountId == null) {
            found = getPrimaryResourceInfo(infos);
        } else if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ResourceInfo info = (ResourceInfo)infos.get(i);
                info.getAccountId();
                if (accountId.equals(info.getAccountId())) {
                    found = info;
                    break;
                }
            }
        }
        return found;
    }

    public ResourceInfo getResourceInfo(String resname, String accountId) {
        return getResourceInfo(getResourceInfos(resname), accountId);
    }

    public ResourceInfo getResourceInfo(Resource resource,
                                        String accountId) {
        return getResourceInfo(getResourceInfos(resource), accountId);
    }


    public String getAccountId(Resource r) {

        String accountId = null;
        ResourceInfo resoInfo = null;

        if (r != null) {
            resoInfo = getResourceInfo(r);
        }

        if (resoInfo != null) {
            accountId = resoInfo.getAccountID();
        }

        return accountId;
    }

    public ResourceInfo[] getResourceInfo() {
        // This returns the internal array itself, so writes to its elements change this user.
        return _resourceInfo;
    }

    public synchronized List<ResourceInfo> getResourceInfos() {
        if (_resourceInfo != null) {
            // Arrays.asList gives a fixed-size view backed by the internal array. set() writes
            // through, while add and remove throw UnsupportedOperationException.
            return Arrays.asList(_resourceInfo);
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * Add a ResourceInfo object to the set already present for this user.
     * An existing ResourceInfo with the same identity (as defined by
     * ResourceInfo.isIdentityEqual()) is replaced.
     */
    public synchronized void addResourceInfo(ResourceInfo info) {

        // The owner must be set before the call below, because the guard checks the owner's cache.
        // A GarrefenException from the lookup does not stop the add.
        info.setOwner(this);
        try {
            if (info.getOwner() != null && info.getOwner().getCache() != null) {
                info.getResource();
            }
        } catch (GarrefenException e) {
        }
        ArrayList al = new ArrayList();

        if (_resourceInfo != null) {
            al.addAll(Arrays.asList(_resourceInfo));

            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo oldinfo = _resourceInfo[i];
                if (info.isIdentityEqual(oldinfo)) {

                    // replaced by the new one added below
                    al.remove(i);
                    break;
                }
            }
        }
        al.add(info);
        // A new array is always built, so an array returned earlier by getResourceInfo() is not
        // changed by later adds or removes.
        _resourceInfo = (ResourceInfo[]) (ResourceInfo[]) al.toArray(new ResourceInfo[al.size()]);
    }

    public synchronized void removeResourceInfo(ResourceInfo info) {

        if (info != null) {
            ArrayList al = new ArrayList();

            if (_resourceInfo != null) {
                al.addAll(Arrays.asList(_resourceInfo));
            }

            // Lookup is by equals(). When nothing matches, only a message is printed and the
            // remaining entries are kept.
            int index = al.indexOf(info);

            if (index == -1) {
                System.out.println("equals() doesn't work on ResourceInfo!");
            } else {
                al.remove(index);
            }

            if (al.size() > 0) {
                _resourceInfo = (ResourceInfo[]) (ResourceInfo[]) al.toArray(new ResourceInfo[al.size()]);
            } else {
                // With no entries left the field goes back to null, the "none" state all getters
                // test for.
                _resourceInfo = null;
            }
        }
    }
    /**
     * Remove ResourceInfo (if any) giving the Resource name or id.
     */
    public synchronized void removeResourceInfo(String id) {
        List infos = getResourceInfos(id);
        if (infos != null) {
            // infos is a separate list, so removing from the internal array while looping over it
            // does not skip entries.
            for (int i = 0; i < infos.size(); i++) {
                ResourceInfo info = (ResourceInfo)infos.get(i);
                removeResourceInfo(info);
            }
        }
    }

    public void setResourceInfo(ResourceInfo[] infos) {
        // The array is adopted as given, not copied, and each element gets this user as owner. A
        // null element would throw here.
        _resourceInfo = infos;
        if (_resourceInfo != null) {
            for (int i = 0; i < _resourceInfo.length; i++) {
                _resourceInfo[i].setOwner(this);
            }
        }
    }


    public void clearResourceInfo() {
        setResourceInfo(null);
    }

    public boolean generateTemporaryIds() {
        boolean changes = false;

        if (_resourceInfo != null) {
            // There is no early exit, so every entry gets the chance to generate its temp id. The
            // result is true if any of them did.
            for (int i = 0; i < _resourceInfo.length; i++) {
                ResourceInfo info = _resourceInfo[i];
                if (info.generateTempId()) {
                    changes = true;
                }
            }
        }

        return changes;
    }


    //
    // Resource Identities
    //

    public ResourceIdentity[] getResourceIdentities() {
        return _resourceIdentities;
    }

    public void clearResourceIdentities() {
        _resourceIdentities = null;
    }

    public ResourceIdentity getResourceIdentity(String name) {
        ResourceIdentity rid = null;
        if (_resourceIdentities != null) {
            // The first identity whose ref id or name equals name is returned.
            // PersistentObject.isId picks which of the two is compared.
            for (int i = 0; i < _resourceIdentities.length; i++) {
                ObjectRef ref = _resourceIdentities[i].getResourceRef();
                String id = null;

                if (ref != null) {
                    if (PersistentObject.isId(name)) {
                        id = ref.getId();
                    }
                    else {
                        id = ref.getName();
                    }

                    if (id != null) {
                        if (id.equals(name)) {
                            rid = _resourceIdentities[i];
                            break;
                        }
                    }
                }
            }
        }
        return rid;
    }

    public ResourceIdentity getResourceIdentity(Resource res) {
        ResourceIdentity rid = null;
        if (_resourceIdentities != null) {
            for (int i = 0; i < _resourceIdentities.length; i++) {
                ObjectRef ref = _resourceIdentities[i].getResourceRef();
                if (ref != null) {
                    // Same comparison rule as getResourceInfos(Resource), but the first match is
                    // returned. res must not be null.
                    if (res.getId() != null && ref.getId() != null) {
                        if (res.getId().equals(ref.getId())) {
                            rid = _resourceIdentities[i];
                            break;
                        }
                    } else if (res.getName() != null &&
                                                   ref.getName() != null) {
                        if (res.getName().equals(ref.getName())) {
                            rid = _resourceIdentities[i];
                            break;
                        }
                    }
                }
            }
        }
        return rid;
    }

    public void addResourceIdentity(ResourceIdentity rid) {

        ArrayList al = new ArrayList();

        if (_resourceIdentities != null) {
            al.addAll(Arrays.asList(_resourceIdentities));
        }

        // No duplicate check is made, and a null rid is appended as it is.
        al.add(rid);
        _resourceIdentities =
                (ResourceIdentity[]) (ResourceIdentity[]) al.toArray(new ResourceIdentity[al.size()]);
    }

    public void removeResourceIdentity(ResourceIdentity rid) {
        if (rid != null) {
            ArrayList al = new ArrayList();

            if (_resourceIdentities != null) {
                al.addAll(Arrays.asList(_resourceIdentities));
            }

            int index = al.indexOf(rid);

            if (index != -1) {
                al.remove(index);
            }
            // Unlike removeResourceInfo, this leaves an empty array rather than null when the last
            // identity is removed.
            _resourceIdentities =
                    (ResourceIdentity[]) (ResourceIdentity[]) al.toArray(new ResourceIdentity[al.size()]);
        }
    }

    /**
     * Get the attributes of this user as a regular HashMap.
     * @param convertAttrValuesToStrings if true, then the values of non-inbuilt
     *      attributes are converted to Strings via Util.convertValueToString().
     *      WARNING!  Use of this option should be confined almost exclusively
     *      to reports, CSV file generation, etc.
     * @return the attributes of this user as a regular HashMap
     * @throws GarrefenException if the role names cannot be read
     */
    public HashMap toHashMap(boolean convertAttrValuesToStrings) throws GarrefenException {
        HashMap map = new HashMap();

        WSAttributes wsAttrs = getWSAttributes();
        if ( wsAttrs != null ) {
            WSAttribute attrs[] = wsAttrs.getAll();
            for (int i = 0; i < attrs.length; i++) {
                WSAttribute attr = attrs[i];
                if ( attr != null ) {
                    String attrName = attr.getName();
                    if ( attrName != null ) {
                        AttributeValues attrVals = attr.getAttrValues();
                        Object attrVal = null;
                        int numVals = 0;
                    
                        if ( attrVals != null ) {
                            numVals = attrVals.size();
                        }
                        // Several values become an ArrayList and one value becomes a scalar. An
                        // attribute with no values is left out of the map.
                        if ( numVals > 1 ) { 
                            ArrayList al = new ArrayList();
                            for (int j = 0; j < numVals; j++) {
                                if ( convertAttrValuesToStrings ) {
                                    al.add( Util.convertValueToString(attr.getValue(j)) );
                                }
                                else {
                                    al.add( attr.getValue(j) );
                                }
                            }
                            attrVal = al;
                        }
                        else if (numVals == 1) {
                            if ( convertAttrValuesToStrings ) {
                                attrVal = Util.convertValueToString(attr.getValue());
                            }
                            else {
                                attrVal = attr.getValue();
                            }
                        }
                        if ( attrVal != null )
                            map.put(attrName,  attrVal);
                    }
                }
            }
        }

        // The entries below are put after the attributes, so they overwrite any attribute with the
        // same key.
        String value = getName();
        if (value != null) {
            map.put("accountId", value);
        }

        // idmManager: prefer the id, fall back to the name
        String idmManager = getIdmManagerId();
        if (idmManager == null) {
            idmManager = getIdmManagerName();
        }
        if (idmManager != null) {
            map.put(Attribute.IDM_MANAGER.getName(), idmManager);
        }

        EncryptedData passValue = getPassword();
        if (passValue != null) {
            // Both keys hold the same EncryptedData object.
            map.put("password", passValue);
            map.put("confirmpassword", passValue);
        }

        value = getEmail();
        if (value != null) {
            map.put("email", value);
        }

        // Add a 'role' entry for a single role and a 'roles' entry
        // with all roles.
        List names = getRoleNames();
        if (names != null && names.size() > 0) {
            // 'role' is added only when there is exactly one role, while 'roles' always holds the
            // whole list. With two roles only 'roles' is present.
            if (names.size() == 1)
                map.put(ROLE, names.get(0));    // map.roles returns a List
            map.put(ROLES, names);
        }

        names = getPolicyRefs();
        if ((names != null) && (names.size() > 0)) {
            map.put("policies", ObjectRef.getObjectNames(names));
        }

        value = null;
        ObjectGroup[] oGroups = null;
        try {
            // The organization is the first member group, and only when a cache is present. Any
            // error while reading the groups leaves it out.
            if (_cache != null)
                oGroups = getMemberObjectGroups();
        }
        catch (Throwable th) { /* Ignore */ }
        ObjectGroup oGroup = null;

        if ((oGroups != null) && (oGroups.length > 0))
            oGroup = oGroups[0];
        if (oGroup != null)
            value = oGroup.getName();
        if (value != null) {
            map.put("organization", value);
        }

        //correlation key
        value = getCorrelationKey();
        if (value != null) {
            map.put(CORRELATION_KEY, value);
        }

        value = null;
        Date passwordExpiry = getPasswordExpiry();
        if (passwordExpiry != null) {
            value = passwordExpiry.toString();
        }
        if (value != null) {
            map.put("passwordExpiration", value);
        }

        // put private resource and application names in the map
        List services = getPrivateServiceRefs();
        if (services != null) {
            ArrayList privResList = new ArrayList();
            ArrayList privAppList = new ArrayList();
            for (int i = 0; i < services.size(); i++) {
                ObjectRef ref = (ObjectRef)services.get(i);
                if (ref != null) {
                    if (ref.getType() == Type.RESOURCE) {
                        String name = ref.getName();
                        if (name != null) {
                            privResList.add(name);
                        }
                    }
                    else
                    if (ref.getType() == Type.APPLICATION) {
                        String name = ref.getName();
                        if (name != null) {
                            privAppList.add(name);
                        }
                    }
                }
            }
            // Each list is added only when it is non-empty.
            if ( privResList.size() > 0 )
                map.put( "resources", privResList );
            if ( privAppList.size() > 0 )
                map.put( "applications", privAppList );
        }
        Answer[] answers = getAnswers();
        if ( answers != null ) {
            for (int i = 0; i < answers.length; i++) {
                String questionId = answers[i].getQuestionId();
                EncryptedData answer = answers[i].getAnswer();
                // Answers are keyed by question id, so a later answer with the same id replaces an
                // earlier one. A null answer is still put.
                if ( questionId != null )
                    map.put( questionId, answer );
            }
         }
        return map;
    }


    public void fromMap(Map map, boolean checkRequiredAttributes)
            throws GarrefenException {
        // A null or empty map returns without changing anything, even when checkRequiredAttributes
        // is true.
        if (map == null || map.isEmpty())
            return;

        // inbuilt attributes
        Attribute[] userAttrDefs = getInbuiltAttrs();
        if (userAttrDefs != null) {
            for (int i = 0; i < userAttrDefs.length; i++) {
                Attribute def = userAttrDefs[i];
                String name = def.getName();
                String type = def.getType();

                Object value = map.get(name);
                if (value == null && checkRequiredAttributes) {
                    // accountId, password and email are not required here
                    if (!Attribute.ACCOUNT_ID.equals(name)
                            && !Attribute.PASSWORD.equals(name)
                            && !Attribute.EMAIL.equals(name)) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("Required user attribute '");
                        sb.append(name);
                        sb.append("' not found.");
                        throw new GarrefenException(sb.toString());
                    }
                }
                if (value != null) {
                    if (Attribute.ACCOUNT_ID.equals(name))
                        setName(value.toString());
                    else if (Attribute.PASSWORD.equals(name)) {
                        // An EncryptedData is kept as it is. Any other value is set through its
                        // string form.
                        if (value instanceof EncryptedData)
                            setPassword((EncryptedData) value);
                        else
                            setPassword(value.toString());
                    } else {
                        WSAttribute att = new WSAttribute(name, value,
                                                                 type);
                        putAttribute(att);
                    }
                }
            }
        }

        // The organization defaults to "Top".
        String groupName = (String) map.get("organization");
        // This needs _cache to be set. The member groups are replaced by this single group.
        if (groupName == null) groupName = "Top";
        ObjectGroup group = (ObjectGroup)
                _cache.getObject(Type.OBJECT_GROUP,
                                           groupName);

        setMemberObjectGroupRefs(null);
        addMemberObjectGroup(group);

        // Assign roles; a single 'role' entry overrides a single-element
        // 'roles' list.
        List roleNames = (List) map.get(ROLES);

        // The 'roles' entry must be a List and 'role' a String. When both are present and 'roles'
        // has one element, set(0) changes the caller's list in place.
        if (roleNames == null || roleNames.size() == 1) {
            String roleName = (String) map.get(ROLE);

            if (roleName != null) {
                if (roleNames == null) {
                    roleNames = new ArrayList(1);
                    roleNames.add(roleName);
                } else
                    roleNames.set(0, roleName);
            }
        }

        // remember the roles and the resources we processed
        Role[] roles = null;
        Resource[] resources = null;

        if (roleNames != null && roleNames.size() > 0) {
            roles = new Role[roleNames.size()];

            List resourceList = new ArrayList();

            // Add each role and collect the resources of all roles
            for (int i = 0; i < roleNames.size(); i++) {
                roles[i] = (Role) _cache.getObject(Type.ROLE,
                                                   (String) roleNames.get(i));
                // An unknown role throws, but roles earlier in the list have already been added to
                // this user.
                if (roles[i] == null) {
                    String msg = "Unknown role name " +
                                (String) roleNames.get(i) + ".";
                    throw new GarrefenException(msg);
                }
                addRole(roles[i]);

                // get all the resources for the role and add to accumulator
                Resource[] roleRes = roles[i].getResources();

                if (roleRes != null)
                    resourceList.addAll(Arrays.asList(roleRes));
            }

            // A resource shared by several roles is handled once in the account attribute loop
            // below.
            Util.removeDuplicates(resourceList);
            resources = (Resource[]) (Resource[]) resourceList.toArray(new Resource[0]);
        }

        // restore private resources of this account.  note that the restored
        // resources may or may not be those assigned via role
        _privateServices = null;
        restorePrivateServices(map.get("resources"), Type.RESOURCE);
        restorePrivateServices(map.get("applications"), Type.APPLICATION);

        // setup account attributes of the role resources if not already
        // present, using the map value or the default
        if (resources != null) {
            for (int i = 0; i < resources.length; i++) {
                Resource r = resources[i];
                AccountAttributeType[] types = r.getAccountAttributeTypes();

                if (types != null) {
                    for (int j = 0; j < types.length; j++) {
                        AccountAttributeType t = types[j];
                        String name = t.getName();
                        t.getSyntax();

                        // An attribute already set, for example by the inbuilt loop above, is
                        // kept. Otherwise the map value wins over the type's default, and the
                        // required check applies only when both are null.
                        if (name != null && getAttribute(name) == null) {
                            Object dflt = t.getValue();
                            Object value = map.get(name);
                            if (value == null && dflt != null)
                                value = dflt;

                            if (value == null && checkRequiredAttributes &&
                                t.getRequired()) {
                                String msg = "Account attribute " +
                                        name + " is required by resource " + 
                                        r.getName() + " but not found.";
                                throw new GarrefenException(msg);
                            }

                            if ( value != null ) {
                                setWSAttribute( name, value );
                            }
                        }
                    }
                }
            }
        }

        // Add any leftover non-null values on the map that are not yet
        // set as attributes.
        Iterator i = map.entrySet().iterator();
        java.util.Map.Entry entry = null;
        WSAttribute attr = null;
        // This pass does not skip keys handled above, such as organization, roles or resources.
        // Only an existing attribute of the same name stops a key from being stored.
        while (i.hasNext()) {
            entry = (java.util.Map.Entry) i.next();
            if (getAttribute(entry.getKey().toString()) == null) {
                if (entry.getValue() != null) {
                    setWSAttribute( entry.getKey().toString(), 
                                    entry.getValue() );
                }
            }
        }
    }

    private void restorePrivateServices(Object o, Type type) {
        if (o != null) {
            List list = null;
            // A single value is treated as a one-element list. Elements that are not Strings are
            // skipped.
            if (o instanceof List)
                list = (List)o;
            else {
                list = new ArrayList();
                list.add(o);
            }
            for (int i = 0; i < list.size(); i++) {
                o = list.get(i);
                if (o instanceof String) {
                    String name = (String)o;
                    PersistentObject obj = null;
                    try {
                        obj = _cache.getObject(type, name);
                     }
                     catch (Throwable th) { /*ignore */ }

                     // Lookup failures and objects that are not Services are silently skipped.
                     if (obj instanceof Service) {
                        addPrivateService((Service)obj);
                     }
                }
            }
        }
    }

    /**
     * Get the expanded controlled object group references.
     * @return the expanded controlled object group references.
     */
    public List getExpandedControlledObjectGroupRefs() {
        return _expandedControlledObjectGroupRefs;
    }

    protected void setExpandedControlledObjectGroupRefs(List expandedControlledObjectGroupRefs) {
        _expandedControlledObjectGroupRefs = expandedControlledObjectGroupRefs;
    }

    /**
     * Get the expanded administrative group references.
     * @return the expanded administrative group references.
     */
    public List getExpandedAdminGroupRefs() {
        return _expandedAdminGroupRefs;
    }

    protected void setExpandedAdminGroupRefs(List expandedAdminGroupRefs) {
        _expandedAdminGroupRefs = expandedAdminGroupRefs;
    }

    /**
     * Get the date and time of completion of last processing of this user by
     * the Auditor.
     * @return the date and time of completion of last processing of this user
     * by the Auditor.
     */
    public Date getLastAuditorScan() {
        return _lastAuditorScan;
    }

    /**
     * Set the date and time of completion of last processing of this user by
     * the Auditor.
     * @param lastScan the date and time of completion of last processing of
     * this user by the Auditor.
     */
    public void setLastAuditorScan(Date lastScan) {
        _lastAuditorScan = lastScan;
    }

    /**
     * Set the AuditPolicy references from a list of references.
     * @param auditPolicies the list of AuditPolicy references.
     */
    public void setAuditPolicyRefs(List auditPolicies) {
        _auditPolicies = auditPolicies;
    }

    /**
     * Set a single AuditPolicy reference, or clear them if null.
     * @param ref the audit policy.
     */
    public void setAuditPolicyRef(ObjectRef ref) {
        // A non-null ref replaces any existing list with a new one-element list.
        if (ref == null) {
            _auditPolicies = null;
        } else {
            _auditPolicies = new ArrayList();
            _auditPolicies.add(ref);
        }
    }

}
