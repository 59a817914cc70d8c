package com.garrefen.session;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.util.SyncMediator;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Account;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.Type;
import com.garrefen.object.GarrefenResult;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.view.SynchronizationViewer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides some commonly-accessed utility methods for working
 * with the Lighthouse session API.
 *
 */
public class SessionUtil {

    public static final String code_id = "$Id: SessionUtil.java,v 1.12 2008/11/05 21:56:55 devuser Exp $";

    private static final String CLASS = "com.garrefen.session.SessionUtil";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // Checks out the view (vid) with the given options, adding the targets
    // to the options if non-null
    private static GenericObject checkoutView(LighthouseContext lhContext, String vid, List targets, Map options) throws GarrefenException {
        // add targets to options if present
        if ( targets != null ) {
            if ( options == null ) {
                options = new HashMap();
            } else {
                // Copy the caller's map before adding TargetResources so the map the caller passed
                // in is never modified.
                options = new HashMap(options);
            }
            // The target list goes in under TargetResources only when targets is non-null; with
            // null targets the options pass through untouched, and may stay null.
            options.put("TargetResources", targets);
        }
        GenericObject view = lhContext.checkoutView(vid, options);
        // If no targets specified, selectAll = true means search all targets
        // for account attributes.
        if (targets ==null) {
            // Set on the checked-out view, not in the options, so it applies only when no target
            // list was given.
            view.put("resourceAccounts.selectAll", "true");
        }
        return view;
    }

    // Checks out the view (vid) with the given targets and options
    // and then checks it back in unchanged
    private static GarrefenResult processView(LighthouseContext lhContext, String vid, List targets, Map options) throws GarrefenException {
        // The checkin gets the caller's original options, not the copy that holds TargetResources.
        GenericObject view = checkoutView(lhContext, vid, targets, options);
        // The view goes back unchanged; any action comes from the viewer named in vid.
        return lhContext.checkinView(view, options);
    }

    /**
     * Reprovision the specified account on the specified targets.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param targets list of Strings containing resource names
     * @param doCreates true to create missing accounts on target resources
     * @param doDeletes true to delete extraneous accounts on target resource
     */
    public static GarrefenResult reprovision(LighthouseContext lhContext, String accountId, List targets, boolean doCreates, boolean doDeletes) throws GarrefenException {
        // The view id is the viewer name, a colon, then the account id as given, with no encoding.
        String vid = "ReprovisionViewer:" + accountId;
        Map options = null;
        // With both flags false the options stay null, and checkoutView may still add
        // TargetResources.
        if ( doCreates || doDeletes ) {
            options = new HashMap();
            if ( doCreates ) {
                options.put("getToBeCreatedResourceAccounts", "true");
            }
            if ( doDeletes ) {
                options.put("getToBeDeletedResourceAccounts", "true");
            }
        }
        return processView(lhContext, vid, targets, options);
    }

    /**
     * Reprovision the specified account on the specified targets.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param targets list of Strings containing resource names
     */
    public static GarrefenResult reprovision(LighthouseContext lhContext, String accountId, List targets) throws GarrefenException {
        // Shorthand for a full reprovision that both creates missing accounts and deletes extra
        // ones.
        return reprovision(lhContext, accountId, targets, true, true);
    }

    /**
     * Reprovision a set of accounts specified by an object group
     *
     * @param s The session
     * @param objectGroupName The name of the objectGroup whose members should be reprovisioned
     * @param scope The scope describing the groups of objects that should be
     *                        processed from the objectGroup
     * @param targets list of Strings containing resource names
     */
    public static GarrefenResult reprovision(Session s, String objectGroupName,
             Session.Scope scope, List targets, boolean doCreates, boolean doDeletes) throws GarrefenException {
        GarrefenResult allResults = new GarrefenResult();
        // Each name returned is reprovisioned on its own through the single-account overload, with
        // the same targets and flags.
        String users[] = s.getObjectNamesInObjectGroup(objectGroupName, com.garrefen.object.Type.USER, scope);
        // A null or empty group gives an empty result and no view is touched.
        if ( users!=null && users.length>0 ) {
            for ( int i=0; i<users.length; i++ ) {
                GarrefenResult result = reprovision(s, users[i], targets, doCreates, doDeletes);
                // Results are merged in group order. An exception from one user ends the loop, and
                // changes already checked in for earlier users remain.
                allResults.assimilate(result);
            }
        }
        return allResults;
    }

    /**
     * Reprovision the specified account on the specified targets.  The allowDeletes
     * option contained in the ProvisioningOptions parameter is ignored.
     *
     * @param lhContext The session context
     * @param ops A ProvisioningOptions object specifying the parameters of the
     *            reprovisioning request
     */
    public static GarrefenResult reprovision(LighthouseContext lhContext, ProvisioningOptions ops) throws GarrefenException {
        String accountId     = ops.getUserName();
        String vid = "ReprovisionViewer:" + accountId;
        // Unlike the boolean overload, the options map here is always non-null, even when no key
        // is set.
        Map options = new HashMap();
        List targets         = ops.getTargets();
        // Setup doCreates and doDeletes but ignore ops.allowDeletes
        if ( !ops.isNoCreate() ) {
            options.put("getToBeCreatedResourceAccounts", "true");
        }
        if ( !ops.isNoDelete() ) {
            options.put("getToBeDeletedResourceAccounts", "true");
        }
        // FetchAccounts is added only in this overload.
        if ( ops.isFetchAccounts() ) {
            options.put("FetchAccounts", "true");
        }
        return processView(lhContext, vid, targets, options);
    }

    /**
     * Deprovision the specified account from the specified targets.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param targets list of Strings containing resource names
     * @param unassignResourceAccounts whether to act like "unassign" was checked on checked out view
     * @param unlinkResourceAccounts whether to act like "unlink" was checked on checked out view
     */
    public static GarrefenResult deprovision(LighthouseContext lhContext, String accountId, List targets,
        boolean unassignResourceAccounts, boolean unlinkResourceAccounts) throws GarrefenException {
        String vid = "DeprovisionViewer:" + accountId;
        // Checked out with null options, so the only option that can be set is TargetResources.
        GenericObject view = checkoutView(lhContext, vid, targets, null);
        // Unassign takes precedence; when both flags are true, no account is marked unlink.
        if ( unassignResourceAccounts ) {
            unassignResourceAccounts(view);
        } else if ( unlinkResourceAccounts ) {
            unlinkResourceAccounts(view);
        }
        // Delete resource accounts (either unassign or unlink)
        return lhContext.checkinView(view, null);
    }


    /**
     * Marks for unassign every account in the view that is not of type Lighthouse and is directly
     * assigned; indirectly assigned accounts are left as they are.
     */
    private static void unassignResourceAccounts(GenericObject view) {
        // Get each account and if it is not located on the 'Lighthouse' resource,
        // then set 'unassign' to true.
        List accounts = view.getList("resourceAccounts.currentResourceAccounts");
        // A view with no current resource accounts is left unchanged.
        if ( accounts != null ) {
            for ( int i=0; i<accounts.size(); i++ ) {
                GenericObject account = (GenericObject)accounts.get(i);
                if ( !"Lighthouse".equals(account.getString("type")) ) {
                    // Only unassign directly assigned accounts
                    if ( account.getBoolean("directlyAssigned") ) {
                        account.put("unassign", "true");
                    }
                }
            }
        }
    }

    /**
     * Unlike unassign, this marks every account that is not of type Lighthouse, whether or not it
     * is directly assigned.
     */
    private static void unlinkResourceAccounts(GenericObject view) {
        // Get each account and if it is not located on the 'Lighthouse' resource,
        // then set 'unlink' to true.
        List accounts = view.getList("resourceAccounts.currentResourceAccounts");
        if ( accounts != null ) {
            for ( int i=0; i<accounts.size(); i++ ) {
                GenericObject account = (GenericObject)accounts.get(i);
                if ( !"Lighthouse".equals(account.getString("type")) ) {
                    account.put("unlink", "true");
                }
            }
        }
    }

    /**
     * Deprovision a set of accounts specified by an object group
     *
     * @param s The session
     * @param objectGroupName The name of the objectGroup whose members should be deprovisioned
     * @param scope The scope describing the groups of objects that should be
     *                        processed from the objectGroup
     * @param targets list of Strings containing resource names
     * @param unassignResourceAccounts whether to act like "unassign" was checked on checked out view
     * @param unlinkResourceAccounts whether to act like "unlink" was checked on checked out view
     */
    public static GarrefenResult deprovision(Session s, String objectGroupName,
            Session.Scope scope, List targets,
            boolean unassignResourceAccounts, boolean unlinkResourceAccounts) throws GarrefenException {
        GarrefenResult allResults = new GarrefenResult();
        // Same per-user loop as the group reprovision: an empty group gives an empty result, and
        // an exception stops at that user.
        String users[] = s.getObjectNamesInObjectGroup(objectGroupName, com.garrefen.object.Type.USER, scope);
        if ( users!=null && users.length>0 ) {
            for ( int i=0; i<users.length; i++ ) {
                GarrefenResult result = deprovision(s, users[i], targets, unassignResourceAccounts, unlinkResourceAccounts);
                allResults.assimilate(result);
            }
        }
        return allResults;
    }


    /**
     * Disable the specified account on the specified targets.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param targets list of Strings containing resource names
     */
    public static GarrefenResult disable(LighthouseContext lhContext, String accountId, List targets) throws GarrefenException {
        String vid = "DisableViewer:" + accountId;
        return processView(lhContext, vid, targets, null);
    }

    /**
     * Disable a set of accounts specified by an object group
     *
     * @param s The session
     * @param objectGroupName The name of the objectGroup whose members should be disabled
     * @param scope The scope describing the groups of objects that should be
     *                        processed from the objectGroup
     * @param targets list of Strings containing resource names
     */
    public static GarrefenResult disable(Session s, String objectGroupName,
             Session.Scope scope, List targets) throws GarrefenException {
        GarrefenResult allResults = new GarrefenResult();
        // Same per-user loop as the group reprovision: results are merged, and an exception stops
        // at that user.
        String users[] = s.getObjectNamesInObjectGroup(objectGroupName, com.garrefen.object.Type.USER, scope);
        if ( users!=null && users.length>0 ) {
            for ( int i=0; i<users.length; i++ ) {
                GarrefenResult result = disable(s, users[i], targets);
                allResults.assimilate(result);
            }
        }
        return allResults;
    }

    /**
     * Enable the specified account on the specified resources.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param targets list of Strings containing resource names
     */
    public static GarrefenResult enable(LighthouseContext lhContext, String accountId, List targets) throws GarrefenException {
        String vid = "EnableViewer:" + accountId;
        return processView(lhContext, vid, targets, null);
    }

    /**
     * Enable a set of accounts specified by an object group
     *
     * @param s The session
     * @param objectGroupName The name of the objectGroup whose members should be enabled
     * @param scope The scope describing the groups of objects that should be
     *                        processed from the objectGroup
     * @param targets list of Strings containing resource names
     */
    public static GarrefenResult enable(Session s, String objectGroupName,
             Session.Scope scope, List targets) throws GarrefenException {
        GarrefenResult allResults = new GarrefenResult();
        // Same per-user loop as the group reprovision: results are merged, and an exception stops
        // at that user.
        String users[] = s.getObjectNamesInObjectGroup(objectGroupName, com.garrefen.object.Type.USER, scope);
        if ( users!=null && users.length>0 ) {
            for ( int i=0; i<users.length; i++ ) {
                GarrefenResult result = enable(s, users[i], targets);
                allResults.assimilate(result);
            }
        }
        return allResults;
    }

    /**
     * Unlock the specified account on the specified targets.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param targets List of Strings containing resource names
     */
    public static GarrefenResult unlock(LighthouseContext lhContext, String accountId, List targets) throws GarrefenException {
        String vid = "UnlockViewer:" + accountId;
        return processView(lhContext, vid, targets, null);
    }

   /**
     * Unlock a set of accounts specified by an object group
     *
     * @param s The session
     * @param objectGroupName The name of the objectGroup whose members should be unlocked
     * @param scope The scope describing the groups of objects that should be
     *                        processed from the objectGroup
     * @param targets list of Strings containing resource names
     */
    public static GarrefenResult unlock(Session s, String objectGroupName,
             Session.Scope scope, List targets) throws GarrefenException {
        GarrefenResult allResults = new GarrefenResult();
        // Same per-user loop as the group reprovision: results are merged, and an exception stops
        // at that user.
        String users[] = s.getObjectNamesInObjectGroup(objectGroupName, com.garrefen.object.Type.USER, scope);
        if ( users!=null && users.length>0 ) {
            for ( int i=0; i<users.length; i++ ) {
                GarrefenResult result = unlock(s, users[i], targets);
                allResults.assimilate(result);
            }
        }
        return allResults;
    }

    /**
     * Change the password for the specified account on the specified targets.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param password A EncryptedData object containing the cleartext password that will be
     *          applied to the user's targets
     * @param targets List of Strings containing resource names, or null
     */
    public static GarrefenResult changePassword(LighthouseContext lhContext, String accountId, EncryptedData password, List targets) throws GarrefenException {
        String vid = "ChangeUserPassword:" + accountId;
        GenericObject view = checkoutView(lhContext, vid, targets, null);
        // Set the new password and its confirmation
        String spass = password.decryptToString();
        view.put("resourceAccounts.password", spass);
        // The confirmation is given the same value so that the viewer's confirmation check
        // matches.
        view.put("resourceAccounts.confirmPassword", spass);

        return lhContext.checkinView(view, null);
    }

    /**
     * Change the password for the specified account.
     *
     * @param lhContext The session context
     * @param accountId The name of the user or account ID
     * @param password A EncryptedData object containing the cleartext password that will be
     *          applied to the user's targets
     */
    public static GarrefenResult changePassword(LighthouseContext lhContext, String accountId, EncryptedData password) throws GarrefenException {
        // A null target list means no TargetResources option, and checkoutView sets
        // resourceAccounts.selectAll instead.
        return changePassword(lhContext, accountId, password, null);
    }

    /**
     * Resets the password through ResetUserPassword on the given targets; with null targets,
     * resourceAccounts.selectAll is set on the view.
     */
    public static GarrefenResult resetPassword(LighthouseContext lhContext, String accountId, List targets) throws GarrefenException {
        String vid = "ResetUserPassword:" + accountId;
        return processView(lhContext, vid, targets, null);
    }

    /**
     * Reset the password of the specified user on the Lighthouse user and all target accounts of
     *  that user.
     * @param lhContext The session context
     * @param accountId The name of the user whose password is to be reset
     */
    public static GarrefenResult resetPassword(LighthouseContext lhContext, String accountId) throws GarrefenException {
        return resetPassword(lhContext, accountId, null);
    }


    /**
     * Delete a resource object from the specified resource.
     *
     * @param lhContext  The session context
     * @param resType  The resource type
     * @param resName  The resource name
     * @param resId    The resource ID
     * @param objType  The object type
     * @param objName  The object name
     * @param objId    The object ID
     */
    public static GarrefenResult deleteResourceObject(LighthouseContext lhContext, String resType, String resName, String resId, String objType, String objName, String objId) throws GarrefenException {
        Map options = new HashMap();
        options.put("action", "delete");
        options.put("objectType", objType);
        // Each part is URL-encoded so that an '&' inside a name or id cannot be taken for a
        // separator. The part order is fixed: resource type, name and id, then object type, name
        // and id.
        String vid = "ResourceObjectViewer:" + Util.URLEncode(resType) + '&' + Util.URLEncode(resName) + '&' + Util.URLEncode(resId) + '&' + Util.URLEncode(objType) + '&' + Util.URLEncode(objName) + '&' + Util.URLEncode(objId);
        // Delete resources object
        GenericObject view = lhContext.checkoutView(vid, options);
        // The same options, including action=delete, are passed to both checkout and checkin.
        return lhContext.checkinView(view, options);
    }

    /**
     * This method launches a process.
     *
     * @param lhContext The session context
     * @param process The process that should be launched
     * @param taskName A description of this process
     * @param variables Variable Map to pass to the process
     */
    public static GarrefenResult launchProcess(LighthouseContext lhContext, String process, String taskName, Map variables) throws GarrefenException {
        // The process variables form the view contents.
        GenericObject view = new GenericObject(variables);
        view.setId("ProcessViewer");
        // These are put after the variables, so they replace any task.process or task.taskName in
        // the variable map.
        view.put("task.process",  process);
        view.put("task.taskName", taskName);
        return lhContext.checkinView(view, null);
    }

    /**
     * This method starts Active Sync processing on a resource.
     *
     * @param lhContext The session context
     * @param resourceIdOrName The ID or name of the resource
     */
    public static GarrefenResult startActiveSyncOnResource(LighthouseContext lhContext, String resourceIdOrName) throws GarrefenException {
        final String METHOD = "startActiveSyncOnResource";

        TRACE.entry1(METHOD, resourceIdOrName);
        
        GarrefenResult result = startOrStopActiveSyncOnResource(lhContext, resourceIdOrName, "start");

        TRACE.exit1(METHOD, result);
        
        return result;
    }

    /**
     * This method stops Active Sync processing on a resource.
     *
     * @param lhContext The session context
     * @param resourceIdOrName The ID or name of the resource
     */
    public static GarrefenResult stopActiveSyncOnResource(LighthouseContext lhContext, String resourceIdOrName) throws GarrefenException {
        final String METHOD = "stopActiveSyncOnResource";

        TRACE.entry1(METHOD, resourceIdOrName);
        
        GarrefenResult result = startOrStopActiveSyncOnResource(lhContext, resourceIdOrName, "stop");

        TRACE.exit1(METHOD, result);
        
        return result;
    }

    //----------------------------------------------------------------------
    // startSPESyncOnResource
    //----------------------------------------------------------------------

    /**
     * This method starts SPE Sync on a resource.
     * 
     * @param lhContext The session context
     * @param resourceId The ID of the resource
     */
    public static GarrefenResult startSPESyncOnResource(LighthouseContext lhContext, String resourceId) throws GarrefenException {
        final String METHOD = "startSPESyncOnResource";

        TRACE.entry1(METHOD, resourceId);
        
        GarrefenResult result = startOrStopSPESyncOnResource(lhContext, resourceId, "start");

        TRACE.exit1(METHOD, result);
        
        return result;
    }

    //----------------------------------------------------------------------
    // stopSPESyncOnResource
    //----------------------------------------------------------------------

    /**
     * This method stops SPE Sync on a resource.
     * 
     * @param lhContext The session context
     * @param resourceId The ID of the resource
     */
    public static GarrefenResult stopSPESyncOnResource(LighthouseContext lhContext, String resourceId) throws GarrefenException {
        final String METHOD = "stopSPESyncOnResource";

        TRACE.entry1(METHOD, resourceId);
        
        GarrefenResult result = startOrStopSPESyncOnResource(lhContext, resourceId, "stop");

        TRACE.exit1(METHOD, result);
        
        return result;
    }

    //----------------------------------------------------------------------
    // startOrStopActiveSyncOnResource
    //----------------------------------------------------------------------

    private static GarrefenResult startOrStopActiveSyncOnResource(LighthouseContext lhContext, String resourceIdOrName, String startOrStopOption) throws GarrefenException {
        final String METHOD = "startOrStopActiveSyncOnResource";

        TRACE.entry2(METHOD, resourceIdOrName, startOrStopOption);
        
        // Find the resource
        PersistentObject resource = lhContext.getObjectIfExists(Type.RESOURCE, resourceIdOrName);

        GarrefenResult result;
        
        // A resource missing from the repository gives a FATAL error in the result instead of an
        // exception.
        if (resource != null) {
            GenericObject view = new GenericObject();
            view.setId("SourceAdapterManageViewer");
            // The view always names the resource by its id, even when it was looked up by name.
            view.put("sourceAdapter.name", resource.getId());
    
            Map options = new HashMap();
    
            // The option key is the action itself ("start" or "stop"), set to TRUE.
            options.put(startOrStopOption, Boolean.TRUE);
    
            result = lhContext.checkinView(view, options);
        }
        else {
            result = new GarrefenResult();
            result.addError(new ErrorMessage(Severity.FATAL, "SES_UTIL_RESOURCE_NOT_FOUND", resourceIdOrName));
        }

        TRACE.exit2(METHOD, result);
        
        return result;
    }

    //----------------------------------------------------------------------
    // startOrStopSPESyncOnResource
    //----------------------------------------------------------------------

    private static GarrefenResult startOrStopSPESyncOnResource(LighthouseContext lhContext, String resourceId, String startOrStopOption) throws GarrefenException {
        final String METHOD = "startOrStopSPESyncOnResource";

        TRACE.entry2(METHOD, resourceId, startOrStopOption);
        
        // Stays empty unless starting is refused. A missing resource, task schedule, sync
        // configuration or SPE sync section gives an empty result with no error.
        GarrefenResult result = new GarrefenResult();
        
        // Internal session used to commit the sync status below
        LighthouseContext internalSession = new com.garrefen.server.InternalSession();
        
        Resource resource = (Resource)lhContext.getObjectIfExists(Type.RESOURCE, resourceId);

        if (resource != null) {
            
            // Options for checking out the SPE Sync task schedule
            Map scheduleOptions = new HashMap();

            Subject subject = lhContext.getSubject();
            if (subject != null) {
                // The schedule is checked out on behalf of the caller's subject when there is one.
                scheduleOptions.put("user", subject.getName());
            }

            // Allow a missing task schedule
            scheduleOptions.put("allowNotFound", "true");

            // The schedule id is SYNC_IDMXUser: followed by the resource id. The object is checked
            // out, so it must be checked back in below.
            TaskSchedule ts = (TaskSchedule)lhContext.checkoutObject(
                    Type.TASK_SCHEDULE,
                    "SYNC_IDMXUser:" + resource.getId(),
                    scheduleOptions);
            // Nothing to do if there is no task schedule
            if ( ts != null ) {
                // Only the exact string "start" starts; any other value takes the stop branch.
                if ( "start".equals(startOrStopOption) ) {
                    // Never enabled if 'schedule.enableSync' is False
                    Configuration syncConfig = (Configuration) lhContext.getObjectIfExists(
                            Type.CONFIGURATION, SynchronizationViewer.getSyncConfigName(resource.getId()));

                    // Without a sync configuration or extension, nothing is changed, but the
                    // schedule is still checked back in below.
                    if ((syncConfig != null) && (syncConfig.getExtension() != null)) {
                        GenericObject extension = (GenericObject)syncConfig.getExtension();
                        
                        GenericObject speSyncConfig = extension.getObject(Component.SPE_SYNC.getName());
                        if (speSyncConfig != null) {
                            boolean enabled = speSyncConfig.getBoolean("schedule.enableSync");
                            if ( enabled ) {
                                // Enable the task schedule
                                ts.setDisabled(false);
            
                                // Publish results
                                SyncMediator syncMediator = SyncMediator.getInstance();
                                // Ordered as request, progress message, then commit; nothing is
                                // published until commit.
                                syncMediator.requestStart(Component.SPE_SYNC, resource);
                                syncMediator.setProgress(Component.SPE_SYNC, resource,
                                        new Message("UI_RESOURCETABLE_ACTIVESYNC_STARTING"));
                                syncMediator.commit(internalSession, Component.SPE_SYNC, resource);
                            } else {
                                ErrorMessage msg = new ErrorMessage(
                                    Severity.ERROR,
                                    "UI_RESOURCETREETABLE_SPESYNC_DISABLED",
                                    resource.getDisplayableName());
                                // Starting is refused with ERROR severity, and the schedule is
                                // left as it was.
                                result.addError(msg);
                            }
                        }
                    }
                } else {
                    // Disable the task schedule when stopping
                    ts.setDisabled(true);
    
                    // Publish results
                    SyncMediator syncMediator = SyncMediator.getInstance();
                    syncMediator.requestStop(Component.SPE_SYNC, resource);
                    syncMediator.setProgress(Component.SPE_SYNC, resource,
                            new Message("UI_RESOURCETABLE_ACTIVESYNC_STOPPED"));
                    syncMediator.commit(internalSession, Component.SPE_SYNC, resource);
                }
                // Runs for every schedule that was checked out, including refused or unconfigured
                // starts, so the checkout is always released.
                lhContext.checkinObject(ts, scheduleOptions);
            }
        }

        TRACE.exit2(METHOD, result);
        
        return result;
    }

    
    // Lists the users holding the given resource account id, trying the
    // normalized id first and then the id as given
    public static QueryResult getUsersWithResourceAccountId( LighthouseContext ctx,
                                                             Subject subject,
                                                             String resId,
                                                             String accountId )
        throws GarrefenException
    {
        QueryResult res = null;
        Subject subj = ( subject != null ) ? subject : ctx.getSubject();
        // An empty account id gives a null result without a query.
        if ( Util.length( accountId ) > 0 ) {
            String normalizedAccountId = Util.normalizeString( accountId );
            QueryOptions ops = buildResAcctIdQueryOptions( subj, resId, normalizedAccountId );
            res = ctx.listObjects( Type.USER, ops );
            // The id as given is tried only when the normalized query returns null; an empty,
            // non-null result is returned as it is.
            if ( res == null ) {
                ops = buildResAcctIdQueryOptions( subj, resId, accountId );
                res = ctx.listObjects( Type.USER, ops );
            }
        }        
        return ( res );
    }
    
    // Builds a query on resource account ids: an exact match when the resource
    // is known, otherwise a prefix match on the account id
    public static QueryOptions buildResAcctIdQueryOptions( Subject subj, String resId, String accountId )
    {
        QueryOptions ops = new QueryOptions();
        // With a resource id, the query is an exact match on the account name built from resource
        // and account id.
        if ( resId != null )
        {
            ops.addCondition( Attribute.RESOURCE_ACCOUNT_IDS, AttributeCondition.Operator.EQUALS, Account.getName( resId, accountId ) );
        }
        else
        {
            String name;
            try
            {
                // Truncate the UTF-8 encoded account id to 128 - 51 bytes
                final int lenSuffix = 51;
                // Allows 128 - 51 = 77 bytes. For example, a 100-byte UTF-8 id is cut to its first
                // 77 bytes, and a 60-byte id is used whole.
                final int accountIdMaxBytes = 128 - lenSuffix;
                byte[] accountIdBytes = accountId.getBytes( "UTF-8" );
                int accountIdLength = accountIdBytes.length;
                if ( accountIdLength > accountIdMaxBytes )
                {
                    accountIdLength = accountIdMaxBytes;
                }
                // A cut inside a multi-byte character moves back to that character's first byte.
                while ( accountIdLength > 0 && accountIdLength < accountIdBytes.length
                        && ( accountIdBytes[accountIdLength] & 0xC0 ) == 0x80 )
                {
                    accountIdLength--;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream( 128 );
                baos.write( accountIdBytes, 0, accountIdLength );
                name = baos.toString( "UTF-8" );
            }
            catch ( UnsupportedEncodingException e )
            {
                // If UTF-8 is reported unsupported, the full, uncut account id is used as the
                // prefix.
                name = accountId;
            }
            // Without a resource id, any stored resource account id that begins with the cut name
            // matches.
            ops.addCondition( Attribute.RESOURCE_ACCOUNT_IDS, AttributeCondition.Operator.STARTS_WITH, name );
        }
        // The subject is set on both the exact and prefix queries.
        ops.setSubject( subj );    
        
        return ops;
    }
}
