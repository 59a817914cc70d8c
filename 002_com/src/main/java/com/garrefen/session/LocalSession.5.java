package com.garrefen.session;
import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Configuration;
import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Principal;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.ResultItem;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.object.GarrefenResult;
import com.garrefen.repository.RepoUtil;
import com.garrefen.repository.Repository;
import com.garrefen.security.authn.LoginConfigInfo;
import com.garrefen.security.authz.AccessPolicy;
import com.garrefen.server.AdminCache;
import com.garrefen.server.AuthCache;
import com.garrefen.server.Server;
import com.garrefen.server.SubjectAuthCache;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.Util;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.WSFailedLoginException;
import com.garrefen.util.GarrefenException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalSession implements Session {

  Repository _repo;
  ObjectRef _lmgRef;
  
  public RepositoryResult listUsers(AttributeCondition[] conds) throws GarrefenException
  {
      RepositoryResult results = _repo.list(Type.USER, conds);
    
      // Eliminate capabilities entities and reset entries.
      if (results != null) {
          List rowList
              = (List)RepositoryProxy.getCurrentRowList(results);
          // A null row list leaves the results unfiltered.
          Iterator rowIter = rowList == null ? null : rowList.iterator();
          
          if (rowIter != null) {
              while (rowIter.hasNext()) {
                  RepositoryResult.Row row = (RepositoryResult.Row)rowIter.next();
                  // The string literals come first, so a row without the attribute compares as
                  // false instead of throwing. Removal goes through the iterator because removing
                  // from rowList while iterating would throw ConcurrentModificationException.
                  if ("true".equals(row.getAttribute(Attribute.HAS_CAPABILITIES))
                      || "#ID###Reset##".equals(row.getAttribute(Attribute.ID)))
                  {
                      rowIter.remove();
                  }
              }
          }
      }
    
      return results;
  }
  
  public List getAdmins() throws GarrefenException {
    
    // Stays null, not an empty list, when the admin cache returns no result, so callers must check
    // for null.
    List adminlist = null;
    AdminCache adminCache = _server.getAdminCache();
    RepositoryResult admins = adminCache.getAdmins();
    
    if (admins != null) {
        adminlist = new ArrayList();
        while (admins.hasNext()) {
        RepositoryResult.Row row = (RepositoryResult.Row)admins.next();
        adminlist.add((WSUser)row.getObject());
        }
    }
    return adminlist;
  }
  
  public RepositoryResult listAdmins(AttributeCondition[] conds)
    throws GarrefenException
  {
    MethodTimer mt = new MethodTimer("listAdmins", "com.garrefen.session.LocalSession");
      
    int condsSize = 0;
    if (conds != null)
      condsSize = conds.length;
    // Two leading slots hold the fixed administrator conditions, followed by the caller's
    // conditions. For example, three caller conditions give an array of five.
    AttributeCondition[] attrConds = new AttributeCondition[2 + condsSize];
      
    // make conditions that:
    //   - member of an administrator group; and
    //   - controls an object group
    attrConds[0] = new AttributeCondition(Attribute.MEMBER_ADMIN_GROUPS,
                                          AttributeCondition.Operator.IS_PRESENT,
                                          null);
    attrConds[1] = new AttributeCondition(Attribute.CONTROLLED_OBJECT_GROUPS,
                                          AttributeCondition.Operator.IS_PRESENT,
                                          null);
    if (conds != null) {
      for (int i = 0; i < conds.length; i++) {
        AttributeCondition cond = conds[i];

        attrConds[i + 2] = cond;
      }
    }
    mt.exit(false);
    
    return listObjects(Type.USER,
                       conds);
  }
    
  public boolean loginConfigContainsAppLoginModule(String appName,
      String loginModuleName) throws GarrefenException {
    // The argument order here is module name, then application name, the reverse of this method's
    // parameters.
    return _loginConfigInfo.containsAppLoginModule(loginModuleName, appName, _lmgRef);
  }
  
  /**
   * Get the names from loginConfigResourceNames that share a group of
   * common resources with the given resource.
   */
  private List getListOfCommonLoginConfigResources(String resName, List loginConfigResourceNames) throws GarrefenException {
    // Returns null when there is no system configuration, no "common resources" object, or no
    // group holding both resName and a login config name. Each entry value is a list of resource
    // names. The first group, in entrySet order, that contains resName and at least one login
    // config name decides the result. For example, with groups A=[r1,r2] and B=[r1,r3], resName r1
    // and names [r3], group A contributes nothing and B yields [r3].
    List commonLcResList = null;
    List commonResList = null;
    
    Configuration sysConf = 
      (Configuration)_serverCache.getObjectIfExists(Type.CONFIGURATION, "System Configuration");
    if (sysConf != null) {
      GenericObject sysConfObj = (GenericObject)sysConf.getExtension();
      GenericObject resConfObj = sysConfObj.getObject("common resources");
      if (resConfObj != null) {
        for (Iterator it = resConfObj.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry commonResEntry = (Map.Entry)it.next();
          
          commonResList = (List)commonResEntry.getValue(); 
          if (commonResList != null) {
            if (commonResList.contains(resName)) {
              if (loginConfigResourceNames != null &&
                  loginConfigResourceNames.size() > 0) {
                for (int i = 0; i < loginConfigResourceNames.size(); i++) {
                  String lcResName = (String)loginConfigResourceNames.get(i);
                  if (commonResList.contains(lcResName)) {
                    if ( commonLcResList == null) {
                      commonLcResList = new ArrayList();
                    }
                    commonLcResList.add(lcResName);
                  }
                }
              }
              // A group containing resName but none of the login config names does not stop the
              // search.
              if (commonLcResList != null) {
                break;
              }
            }
          }  
        }
      }
    }
        
    return commonLcResList;
  }
  
  public static List getUsersWithResourceAccount(Repository repo,
                                                 String accountId,
                                                 boolean supportsCaseInsensitiveAccountIds)
    throws GarrefenException
  {
    // With no GUID, the GUID search is skipped and only the account id search runs.
    return getUsersWithResourceAccount(repo, accountId, (String)null,
                                       (Resource)null,
                                       supportsCaseInsensitiveAccountIds);
  }

  public static List getUsersWithResourceAccount(Repository repo,
                                                 String accountId,
                                                 Resource r,
                                                 boolean supportsCaseInsensitiveAccountIds)
    throws GarrefenException
  {
      return getUsersWithResourceAccount(repo, accountId, (String)null, r,
                                         supportsCaseInsensitiveAccountIds);
  }

  /**
   * Search for any user who has a resource account with the given account
   * GUID (guid) or, failing that, the given account name (accountId), on
   * (optionally) resource (r).
   *
   * The object returned consists of a List of WSUser objects.
   * 
   * Returns null if no matches found.
   */
  public static List getUsersWithResourceAccount(Repository repo,
                                                 String accountId,
                                                 String guid,
                                                 Resource r,
                                                 boolean supportsCaseInsensitiveAccountIds)
    throws GarrefenException
  {
    String METHOD = "getUsersWithResourceAccount";
    TRACE.entryMsg1(METHOD,
                    "repo={0}, accountId={1}, guid={2}, r={3}, supportsCaseInsensitiveAccountIds={4}",
                    repo, accountId, guid, r, supportsCaseInsensitiveAccountIds);

    List al = null;

    // Try to find the user for the account guid
    AttributeCondition attrCond = null;
    // The GUID search runs only for a non-empty guid. With a resource it must equal the account
    // name built from that resource. Without one, any value starting with guid + "@" matches, on
    // any resource. The "@" stops "ab" from matching "abc@...".
    if (guid != null && guid.length() > 0) {
      if (r != null) {
        attrCond = new AttributeCondition(Attribute.RESOURCE_ACCOUNT_GUIDS,
                                          AttributeCondition.Operator.EQUALS,
                                          Account.getName(r, guid));
      }
      else {
        attrCond = new AttributeCondition(Attribute.RESOURCE_ACCOUNT_GUIDS,
                                          AttributeCondition.Operator.STARTS_WITH,
                                          guid + "@");
      }
    }
    if (attrCond != null) {
      AttributeCondition[] attrConds = { attrCond };
      RepositoryResult rres = repo.get(Type.USER, attrConds);
      TRACE.info3(METHOD,
                  "rres={0}",
                  rres);
      // i only numbers the rows for trace output.
      for (int i = 0; (rres != null) && rres.hasNext(); i++) {
        RepositoryResult.Row row = (RepositoryResult.Row) rres.next();
        WSUser user = (WSUser)row.getObject();
        if (al == null) {
          al = new ArrayList();
        }
        al.add(user);
        TRACE.info3(METHOD,
                    "added user[{0}]={1}",
                    i,
                    user);
      }

    }

    // If we didn't find a matching user, find a user from the account
    // id.  If more than one user, then try to find them from the
    // given resource
    if ((al == null) || (al.size() == 0)) {
      // A null resource means the id search is not limited to one resource.
      RepositoryResult rres = RepoUtil.getUsersWithResourceAccountId(repo,
                                                                     r != null ? r.getId() : null,
                                                                     accountId);
      
      for (int i = 0; (rres != null) && rres.hasNext(); i++) {
        RepositoryResult.Row row = (RepositoryResult.Row) rres.next();
        WSUser user = (WSUser)row.getObject();
        TRACE.info4(METHOD,
                    "user[{0}]={1}",
                    i,
                    user);
        if (user != null) {
          // When account ids are case-insensitive, every non-null user from the id search is
          // accepted without a further exact check.
          if (supportsCaseInsensitiveAccountIds) {
            if (al == null) {
              al = new ArrayList();
            }
            al.add(user);
            TRACE.info3(METHOD,
                        "added user={0}",
                        user);
          }
          else {
            // Make sure this is an exact match
            if (r != null) {
              // With a resource, a user counts only if it holds resource info matching this
              // resource, account id and guid. The guid may be null here.
              ResourceInfo desired = new ResourceInfo();
              desired.setResource(r);
              desired.setAccountId(accountId);
              desired.setAccountGUID(guid);
              if (user.getResourceInfo(desired) != null) {
                if (al == null) {
                  al = new ArrayList();
                }
                al.add(user);
                TRACE.info3(METHOD,
                            "added user={0}",
                            user);
              }
            }
            else {
              // make sure the the account name matches
              WSAttributes attrs = user.getQueryableAttributes();
              if ((attrs != null) && (attrs.size() > 0)) {
                WSAttribute attr = attrs.get(Attribute.RESOURCE_ACCOUNT_IDS);
                boolean completeMatch = false;
                // The loop stops at the first matching value, so a user is added at most once.
                for (int j = 0; (attr != null) && !completeMatch && (j < attr.size()); j++) {
                  String attrVal = attr.getValueAsString(j);
                  TRACE.info4(METHOD,
                              "attrVal[{0}]={1}",
                              j,
                              attrVal);
                  if (attrVal != null) {
                    // This is a case-sensitive prefix check. For example, "jdoe" matches
                    // "jdoe@..." but not "JDoe@..." or "jdoe2@...".
                    if (attrVal.startsWith(accountId + "@")) {
                      completeMatch = true;
                      if (al == null) {
                        al = new ArrayList();
                      }
                      al.add(user);
                      TRACE.info3(METHOD,
                                  "added user={0}",
                                  user);
                    }
                  }
                } // for (int j =
              }
            }
          }
        }
      }
    }
    TRACE.exit1(METHOD,
                al);
    // Null rather than an empty list when no user matched.
    return al;
  }

  public static WSUser getUserByResourceAccount(Repository repo,
                                                String accountId,
                                                boolean supportsCaseInsensitiveAccountIds)
    throws WSFailedLoginException, GarrefenException
  {
    return getUserByResourceAccount(repo, accountId, (Resource)null,
                                    supportsCaseInsensitiveAccountIds);
  }

  public static WSUser getUserByResourceAccountGuid(Repository repo,
                                                    String accountGuid,
                                                    Resource r,
                                                    boolean supportsCaseInsensitiveAccountIds)
    throws WSFailedLoginException, GarrefenException
  {
    WSUser user = null;
    List matchingUsers = getUsersWithResourceAccount(repo, (String)null,
                                                     accountGuid, r,
                                                     supportsCaseInsensitiveAccountIds);

    // One match returns that user and no match returns null. Several matches fail the login,
    // because the account cannot be tied to a single user.
    if (matchingUsers != null) {
      if (matchingUsers.size() == 1) {
        user = (WSUser)matchingUsers.get(0);
      }
      else if (matchingUsers.size() > 1) {
        Message msg = null;
        if (r != null) {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountGuid, r.getName()
          };
          msg = new Message("SES_MORE_THAN_ONE_USER_WITH_RESOURCE",
                            args);
        }
        else {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountGuid
          };
          msg = new Message("SES_MORE_THAN_ONE_USER",
                            args);
        }
        throw new WSFailedLoginException(msg);
      }
    }
    return user;
  }
    
  public static WSUser getUserByResourceAccount(Repository repo,
                                                String accountId,
                                                Resource r,
                                                boolean supportsCaseInsensitiveAccountIds)
    throws WSFailedLoginException, GarrefenException
  {
    WSUser user = null;
    List matchingUsers = getUsersWithResourceAccount(repo,
                                                     accountId,
                                                     r,
                                                     supportsCaseInsensitiveAccountIds);

    // One match returns that user and no match returns null. Several matches fail the login,
    // because the account cannot be tied to a single user.
    if (matchingUsers != null) {
      if (matchingUsers.size() == 1) {
        user = (WSUser)matchingUsers.get(0);
      }
      else if (matchingUsers.size() > 1) {
        Message msg = null;
        if (r != null) {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountId, r.getName()
          };
          msg = new Message("SES_MORE_THAN_ONE_USER_WITH_RESOURCE",
                            args);
        }
        else {
          Object[] args = new Object[] {
            Constants.PRODUCT_NAME, accountId
          };
          msg = new Message("SES_MORE_THAN_ONE_USER",
                            args);
        }
        throw new WSFailedLoginException(msg);
      }
    }
    return user;
  }
    
  public GarrefenResult getLoginResult() {
    return _loginResult;
  }

  public void setLoginResult(GarrefenResult loginResult) {
    _loginResult = loginResult;
  }
    
  public AccessPolicy getAccessPolicy() {
    return _accessPolicy;
  }
    
  public SubjectAuthCache getSubjectAuthCache() throws GarrefenException {
    // For administrators the cache is fetched again from the auth cache on every call. For other
    // subjects the stored field is returned as it is.
    if (_subject.isAdministrator())
        _subjectAuthCache = _authCache.getCache(_subject);
    
    return _subjectAuthCache;
  }

  private void logResultErrors(GarrefenResult result, Type type, String id,
                               Right action)
    throws GarrefenException
  {
    logResultErrors(result, type, id, action.getName());
  }
    
  private void logResultErrors(GarrefenResult result, Type type, String id,
                               String action)
    throws GarrefenException
  {
    // Only error items reach the audit log. Each one gets its own failure event, carrying the
    // item's message when it has one.
    if (result != null) {
        ArrayList items = result.getResults();
        if (items != null) {
            int max = items.size();
            for (int i = 0; i < max; i++) {
            AuditEvent auditEvent = new AuditEvent(type, action);
        
            auditEvent.setSubjectInfo(_subject);
            auditEvent.setStatus("Failure");
            auditEvent.setObjectName(id);
            auditEvent.setInterface(getAppName());
        
            ResultItem item = (ResultItem)items.get(i);
            if (item.isError()) {
                Message msg = item.getMessage();
                if (msg != null)
                auditEvent.setErrorString(msg.getMessage());
                    auditEvent.setReason("DA");
                _eventlogger.logEvent(auditEvent);
            }
            }
        }
    }
  }
    
  public Type[] getEffectiveTypes(Subject subject)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypes(subject);
  }
    
  public Type[] getEffectiveTypes(Principal principal)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypes(principal);
  }
    
  public Right[] getEffectiveTypeRights(Subject subject, Type type)
    throws GarrefenException
  {
    return getSubjectAuthCache().getEffectiveTypeRights(type.toString());
  }
    
  public Right[] getEffectiveTypeRights(Subject subject, String typeName)
    throws GarrefenException
  {
    return getSubjectAuthCache().getEffectiveTypeRights(typeName);
  }

  public Right[] getEffectiveTypeRights(Principal principal, Type type)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypeRights(principal, type.toString());
  }
    
  public Right[] getEffectiveTypeRights(Principal principal, String typeName)
    throws GarrefenException
  {
    return _accessPolicy.getEffectiveTypeRights(principal, typeName);
  }
    
  public Permission getEffectivePermission(Subject s,
                                           PersistentObject o)
    throws GarrefenException 
  {
    PersistentObject obj = null;
    // Suppressed types are checked against a clone of the caller's object attached to the server
    // cache. Other types are checked against the copy the server cache holds for the same type and
    // id, not the passed object.
    if (_serverCache.isSuppressedType(o.getType())) {
      obj = o.cloneObject();
      obj.setCache(_serverCache);
    }
    else {
      obj = _serverCache.getObject(o.getType(), o.getId());
    }
    return _accessPolicy.getEffectivePermission(s, obj, null);
  }
    
  public Permission getEffectivePermission(Principal p,
                                           PersistentObject o)
    throws GarrefenException 
  {
    PersistentObject obj = null;
    // Suppressed types are checked against a clone of the caller's object attached to the server
    // cache. Other types are checked against the copy the server cache holds for the same type and
    // id, not the passed object.
    if (_serverCache.isSuppressedType(o.getType())) {
      obj = o.cloneObject();
      obj.setCache(_serverCache);
    }
    else {
      obj = _serverCache.getObject(o.getType(), o.getId());
    }
    return _accessPolicy.getEffectivePermission(p, obj, null);
  }

  public boolean subjectHasRight(Type type, Right right)
    throws GarrefenException
  {
    return getSubjectAuthCache().subjectHasRight(type.getName(), right);
  }

  public boolean subjectHasRight(String typeName, Right right)
    throws GarrefenException
  {
    return getSubjectAuthCache().subjectHasRight(typeName, right);
  }

  public boolean subjectHasRightToAnyAuthTypeSubType(String type, Right right)
    throws GarrefenException
  {
    return getSubjectAuthCache().subjectHasRightToAnyAuthTypeSubType(type, right);
  }
    
  public boolean subjectIsAssignedAdminGroups(List admingroups)
    throws GarrefenException
  {
    return getSubjectAuthCache().isAssignedAdminGroups(admingroups);
  }
    
  public boolean subjectControlsObjectGroup(List objectgroups)
    throws GarrefenException
  {
    return getSubjectAuthCache().controlsObjectGroup(objectgroups);
  }

  public boolean controlsTop()
  {
    return controlsTop(getSubject());
  }
    
  public boolean controlsTop(Subject subject)
  {
    String METHOD = "controlsTop";
    TRACE.entryMsg2(METHOD,
                    "subject={0}",
                    subject);
    boolean controlsTop = false;
    // Any GarrefenException while finding the groups makes the answer false rather than
    // propagating.
    try {
      ObjectGroup[] cogs = getTopControlledObjectGroups(subject);
      if (TRACE.level3(METHOD)) {
        TRACE.info3(METHOD,
                    "cogs=" + Util.arrayToString(cogs));
      }
      for (int i = 0; (cogs != null) && (i < cogs.length); i++) {
        if (TRACE.level4(METHOD)) {
          TRACE.info4(METHOD,
                      "cogs[" + i + "]=" + cogs[i]);
        }
        // The match is on the group name "Top", so any controlled group with that name grants it.
        if ("Top".equals(cogs[i].getName())) {
          controlsTop = true;
        }
      }
    }
    catch (GarrefenException ex) {
      // not necessary in this case
    }
    TRACE.exit2(METHOD,
                Boolean.valueOf(controlsTop));
    return controlsTop;
  }
    
  public ObjectGroup[] getTopControlledObjectGroups(String pname)
    throws GarrefenException
  {
    WSUser user = (WSUser)getObject(Type.USER, pname);
    return getTopControlledObjectGroups(user);
  }
    
  public ObjectGroup[] getTopControlledObjectGroups(Principal p)
    throws GarrefenException
  {
    // Rejects every principal that is not a WSUser, including null.
    if (!(p instanceof WSUser)) {
      throw new GarrefenException("Must pass WSUser when requesting top controlled object groups.");
    }

    return _authCache.getCache((WSUser)p).getTopControlledObjectGroups();
  }
    
  public ObjectGroup[] getTopControlledObjectGroups(Subject subject)
    throws GarrefenException
  {
    ObjectGroup[] TCOG = null;
    if (subject != null) {
      // The "%STARTUP%Configurator" subject, matched ignoring case, controls Top without
      // consulting the auth cache. A null subject yields null.
      if (subject.getName().equalsIgnoreCase("%STARTUP%Configurator")) {
        TCOG = new ObjectGroup[1];
        TCOG[0] = ObjectGroup.Top;
        return TCOG;
      }
      TCOG = _authCache.getCache(subject).getTopControlledObjectGroups();
    }
    return TCOG;
  }

  public ObjectGroup[] getTopControlledObjectGroups(Subject subject,
                                                    Map options)
    throws GarrefenException
  {
    ObjectGroup[] TCOG = null;
    if (subject != null) {
      // The "%STARTUP%Configurator" subject, matched ignoring case, controls Top without
      // consulting the auth cache. A null subject yields null.
      if (subject.getName().equalsIgnoreCase("%STARTUP%Configurator")) {
        TCOG = new ObjectGroup[1];
        TCOG[0] = ObjectGroup.Top;
        return TCOG;
      }
      TCOG = _authCache.getCache(subject).getTopControlledObjectGroups(options);
    }
    return TCOG;
  }

  public ObjectGroup[] getControlledObjectGroups(Subject subject,
                                                 Map options)
    throws GarrefenException
  {
    ObjectGroup[] TCOG = null;
    if (subject != null) {
      // The "%STARTUP%Configurator" subject, matched ignoring case, controls Top without
      // consulting the auth cache. A null subject yields null.
      if (subject.getName().equalsIgnoreCase("%STARTUP%Configurator")) {
        TCOG = new ObjectGroup[1];
        TCOG[0] = ObjectGroup.Top;
        return TCOG;
      }
      TCOG = _authCache.getCache(subject).getControlledObjectGroups(options);
    }
    return TCOG;
  }

  /**
   * Unresolves each object group reference and clears the cache link, so the object no longer
   * points into the server cache.
   */
  private void unresolveServerCache(PersistentObject obj)
  {
    List refs = obj.getMemberObjectGroupRefs();
    if (refs != null) {
      for (int i = 0;  i < refs.size(); i++) {
        ObjectRef ref = (ObjectRef)refs.get(i);
        ref.unresolve();
      }
    }
    obj.setCache(null);
  }
    
  private PersistentObject getLocalObject(PersistentObject src)
    throws GarrefenException
  {
    PersistentObject obj = null;
    if (src != null) {
      // Objects of suppressed types are detached and returned as the same instance, which changes
      // the caller's object. Other types are cloned, leaving src untouched. A null src returns
      // null.
      if (_serverCache.isSuppressedType(src.getType())) {
        // unresolve server cache!!
        unresolveServerCache(src);
        obj = src;
      }
      else {
        obj = src.cloneObject();
      }
    }
    return obj;
  }
    
  public String resolveName(Type type, String id)
    throws WSAuthorizationException, ItemNotFound, GarrefenException
  {
    PersistentObject obj = _serverCache.getObject(type, id);
    // LIST is tried first and CONNECT second, so either right is enough to read the name. A denial
    // is reported against CONNECT.
    boolean authorized = getSubjectAuthCache().testPermission(obj, Right.LIST);
    if (!authorized) {
      authorized = getSubjectAuthCache().testPermission(obj, Right.CONNECT);
      if (!authorized) {
        _accessPolicy.throwAuthorizationException(_subject, obj, Right.CONNECT);
      }
    }
    return obj.getName();
  }
 
  Server _server;
    
  ObjectCache _serverCache;
  AuthCache _authCache;
  SubjectAuthCache _subjectAuthCache;
  GarrefenResult _loginResult;
  Subject _subject;
  LoginConfigInfo _loginConfigInfo;
  AccessPolicy _accessPolicy;
  AuditLog _eventlogger;
    
  private static final Trace TRACE
    = TraceManager.getTrace("com.garrefen.session.LocalSession");

}
