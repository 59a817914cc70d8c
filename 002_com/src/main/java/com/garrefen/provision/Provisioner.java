/*
 * Creates, updates, renames, enables and deletes users, and changes or resets their passwords,
 * together with their accounts on resources. Each public operation opens an InternalSession for
 * the options' subject and checks the user out under the admin's lock; provision and update
 * instead check in without a checkout of their own. It then does the account work one resource at
 * a time through that resource's adapter, and records a resource's failure in the GarrefenResult
 * instead of stopping. Finally it clears the user's cache, checks the user in and writes an audit
 * event. A user's ResourceInfo records change only after that resource's adapter calls have
 * succeeded.
 */
package com.garrefen.provision;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.exception.AlreadyExists;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AccountAttributeType;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.ObjectSource;
import com.garrefen.object.Policy;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Right;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.server.InternalSession;
import com.garrefen.server.Server;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.audit.AuditManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps users and their accounts on the resources in step. A user's
 * accounts are the ResourceInfos of its WSUser: one per resource the user
 * is assigned (directly or through roles), with the account id there
 * (the user's name unless set). Each operation stores the user in the
 * repository, does the account work through the resource adapters, puts
 * what failed on a resource into the result, and writes an audit event.
 */
public class Provisioner {

    public static final String code_id =
        "$Id: Provisioner.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.garrefen.provision.Provisioner";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String LIGHTHOUSE = "Lighthouse";

    /** Lengths of the passwords resetPassword makes. */
    static final int RESET_PASSWORD_LENGTH = 12;

    Server _server;
    /**
     * When set, every timestamp the provisioner writes uses this fixed time instead of the clock.
     */
    Date _currentTime;

    public Provisioner() throws GarrefenException {
        _server = Server.getServer();
    }

    /** Fixes the time the provisioner takes as now (null: the clock). */
    public void setCurrentTime(Date date) {
        _currentTime = date;
    }

    Date now() {
        return (_currentTime != null) ? _currentTime : new Date();
    }

    /**
     * A new session for each call, acting as the options' subject; null options give a session
     * with no subject.
     */
    InternalSession context(ProvisioningOptions ops) throws GarrefenException {
        Subject subject = (ops != null) ? ops.getSubject() : null;
        return new InternalSession(_server, subject, null);
    }

    /**
     * Returns a new map on each call, so deleteAccount can add OP_FORCE to its own copy. The admin
     * name, when known, goes with every checkout, checkin, unlock, rename and delete.
     */
    static Map lockOptions(ProvisioningOptions ops) {
        Map options = new HashMap();
        String who = (ops != null) ? ops.getAdminName() : null;
        if (who != null)
            options.put(ObjectSource.OP_USER, who);
        return options;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Accounts
    //
    //////////////////////////////////////////////////////////////////////

    /** The account id of a user on a resource. */
    public static String getAccountId(WSUser user, Resource resource) {
        // rename depends on this fallback: an account with no id of its own is the one named after
        // the user.
        ResourceInfo ri = user.getResourceInfo(resource.getName());
        String id = (ri != null) ? ri.getAccountId() : null;
        return (id != null) ? id : user.getName();
    }

    /** The attributes a resource keeps of a user, by the resource's schema map. */
    public static Map getAccountAttributes(WSUser user, Resource resource) {
        Map atts = new HashMap();
        AccountAttributeType[] types = resource.getAccountAttributeTypes();
        for (int i = 0; types != null && i < types.length; i++) {
            String userAtt = types[i].getName();
            // A schema entry's map name, when set, becomes the resource's attribute name; e.g.
            // user attribute email with map name mail gives mail=value. Attributes the user lacks
            // are left out rather than sent as null.
            String resAtt = (types[i].getMapName() != null) ? types[i].getMapName() : userAtt;
            Object v = user.getAttribute(userAtt);
            if (v != null)
                atts.put(resAtt, v);
        }
        return atts;
    }

    /** The resources of a user that the options target. */
    List getTargetResources(WSUser user, ProvisioningOptions ops, InternalSession ctx) throws GarrefenException {
        // The user gets the session's cache before its assigned resources are read; each operation
        // clears the cache again before check-in.
        user.setCache(ctx.getCache());
        List assigned = user.getAssignedResourceList();
        List targets = ops.getTargets();
        List list = new ArrayList();
        for (int i = 0; assigned != null && i < assigned.size(); i++) {
            Resource r = (Resource)assigned.get(i);
            // Null targets mean every assigned resource; otherwise only resources whose name is
            // listed are kept.
            if (targets == null || targets.contains(r.getName()))
                list.add(r);
        }
        return list;
    }

    /** The resources a user has accounts on that the options target. */
    List getAccountResources(WSUser user, ProvisioningOptions ops, InternalSession ctx) throws GarrefenException {
        List list = new ArrayList();
        List infos = user.getResourceInfos();
        List targets = ops.getTargets();
        for (int i = 0; infos != null && i < infos.size(); i++) {
            ResourceInfo ri = (ResourceInfo)infos.get(i);
            // Only records marked as created count. A resource no longer in the repository is
            // skipped, so its account is neither updated nor deleted.
            if (!ri.isAccountCreated() || (targets != null && !targets.contains(ri.getResourceName())))
                continue;
            Resource r = (Resource)ctx.getObjectIfExists(Type.RESOURCE, ri.getResourceName());
            if (r != null)
                list.add(r);
        }
        return list;
    }

    static ResourceAdapter adapter(Resource r, InternalSession ctx) throws GarrefenException {
        ResourceAdapter ra = ResourceAdapterBase.getAdapterProxy(r, ctx);
        // A missing adapter becomes an exception, which the per-resource catch blocks turn into an
        // error on that resource.
        if (ra == null)
            throw new GarrefenException("Resource " + r.getName() + " has no adapter");
        return ra;
    }

    /**
     * A GarrefenException contributes its message alone and any other exception its toString, e.g.
     * "Resource R1, account jdoe: ...".
     */
    static void addError(GarrefenResult result, Resource r, String accountId, Exception e) {
        result.addError(new Message("Resource " + r.getName() + ", account " + accountId + ": "
                                    + ((e instanceof GarrefenException) ? ((GarrefenException)e).getMessageOnly() : e.toString())));
    }

    /**
     * Creates the missing accounts of a user (unless noCreate) and updates
     * the others with its attributes; a password is sent when given.
     */
    void syncAccounts(WSUser user, ProvisioningOptions ops, EncryptedData password, InternalSession ctx, GarrefenResult result)
        throws GarrefenException {
        // Each resource has its own try block, so a failing resource adds an error and the loop
        // goes on.
        List resources = getTargetResources(user, ops, ctx);
        for (int i = 0; i < resources.size(); i++) {
            Resource r = (Resource)resources.get(i);
            String accountId = getAccountId(user, r);
            try {
                ResourceAdapter ra = adapter(r, ctx);
                Map atts = getAccountAttributes(user, r);
                ResourceInfo ri = user.getResourceInfo(r.getName());
                // The adapter's answer decides between create and update, not the user's record,
                // so an account missing on the resource is created again.
                if (ra.getAccount(accountId) == null) {
                    if (ops.isNoCreate())
                        continue;
                    // With no new password, the user's stored password is used for the new
                    // account.
                    ra.createAccount(accountId, atts, (password != null) ? password : user.getPassword());
                    // A new account of a disabled user is disabled right after creation. Its
                    // record is written only after both calls succeed.
                    if (user.isDisabled())
                        ra.enableAccount(accountId, false);
                    if (ri == null) {
                        ri = new ResourceInfo();
                        ri.setResource(r);
                        user.addResourceInfo(ri);
                    }
                    ri.setAccountId(accountId);
                    ri.setAccountCreated(true);
                    ri.setDisabled(user.isDisabled());
                    result.addMessage("Created account " + accountId + " on " + r.getName());
                }
                else {
                    // password is null when called from provision and reProvision, and then no
                    // password change is recorded for the resource.
                    ra.updateAccount(accountId, atts, password);
                    // An account found on the resource but with no record is adopted under the id
                    // it was looked up by.
                    if (ri == null) {
                        ri = new ResourceInfo();
                        ri.setResource(r);
                        ri.setAccountId(accountId);
                        user.addResourceInfo(ri);
                    }
                    ri.setAccountCreated(true);
                    if (password != null)
                        ProvisionResult.setAccountPasswordChanged(r.getName(), result);
                }
            } catch (Exception e) {
                addError(result, r, accountId, e);
            }
        }
    }

    /** Deletes the accounts of a user on the targeted resources. */
    void deleteAccounts(WSUser user, ProvisioningOptions ops, InternalSession ctx, GarrefenResult result)
        throws GarrefenException {
        List resources = getAccountResources(user, ops, ctx);
        for (int i = 0; i < resources.size(); i++) {
            Resource r = (Resource)resources.get(i);
            String accountId = getAccountId(user, r);
            try {
                ResourceAdapter ra = adapter(r, ctx);
                // An account already gone from the resource is not an error, and its record is
                // still dropped. When deletion fails, the record stays, so the account is targeted
                // again next time.
                if (ra.getAccount(accountId) != null)
                    ra.deleteAccount(accountId);
                ResourceInfo ri = user.getResourceInfo(r.getName());
                if (ri != null)
                    user.removeResourceInfo(ri);
                result.addMessage("Deleted account " + accountId + " on " + r.getName());
            } catch (Exception e) {
                addError(result, r, accountId, e);
            }
        }
    }

    /** Deletes accounts on resources no longer assigned. */
    void deleteUnassignedAccounts(WSUser user, ProvisioningOptions ops, InternalSession ctx, GarrefenResult result)
        throws GarrefenException {
        // Both lists honour the options' targets. For example, with A and B assigned and accounts
        // on A and C, only the account on C is deleted.
        List assigned = getTargetResources(user, ops, ctx);
        List names = new ArrayList();
        for (int i = 0; i < assigned.size(); i++)
            names.add(((Resource)assigned.get(i)).getName());
        List targets = new ArrayList();
        List have = getAccountResources(user, ops, ctx);
        for (int i = 0; i < have.size(); i++) {
            String name = ((Resource)have.get(i)).getName();
            if (!names.contains(name))
                targets.add(name);
        }
        if (targets.isEmpty())
            return;
        // The fresh options carry only the target names, which is all deleteAccounts reads from
        // them.
        ProvisioningOptions dops = new ProvisioningOptions();
        dops.setTargets(targets);
        deleteAccounts(user, dops, ctx, result);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Users
    //
    //////////////////////////////////////////////////////////////////////

    WSUser checkoutUser(ProvisioningOptions ops, InternalSession ctx) throws GarrefenException {
        String name = ops.getUserName();
        // A user name is required. The checkout locks the user under the admin name until checkin
        // or unlock.
        if (name == null)
            throw new GarrefenException(new Message("SES_SERVER_MISSING_USER_NAME", null));
        return (WSUser)ctx.checkoutObject(Type.USER, name, lockOptions(ops));
    }

    void checkin(WSUser user, ProvisioningOptions ops, InternalSession ctx) throws GarrefenException {
        ctx.checkinObject(user, lockOptions(ops));
    }

    void unlock(WSUser user, ProvisioningOptions ops, InternalSession ctx) {
        try {
            // Unlock failures are only traced, so the caller sees the exception that led here.
            ctx.unlockObject(Type.USER, user.getId(), lockOptions(ops));
        } catch (GarrefenException e) {
            TRACE.caught1("unlock", e);
        }
    }

    /** Work an operation does on a user it holds checked out. */
    private interface UserWork {
        /**
         * Lets the operations pass lambdas that throw GarrefenException, which Runnable does not
         * allow.
         */
        void run() throws GarrefenException;
    }

    /** Does the work on a checked-out user and checks it in; unlocks the user when either fails. */
    private void checkinAfter(WSUser user, ProvisioningOptions ops, InternalSession ctx, UserWork work)
        throws GarrefenException {
        try {
            work.run();
            // The cache is cleared before the user is stored.
            user.setCache(null);
            checkin(user, ops, ctx);
        } catch (GarrefenException e) {
            // A failed step or a failed checkin releases the lock before the exception goes on.
            unlock(user, ops, ctx);
            throw e;
        }
    }

    static void audit(ProvisioningOptions ops, String userName, Right action, GarrefenResult result) {
        AuditEvent event = new AuditEvent(Type.USER, action);
        event.setObjectName(userName);
        if (ops.getSubject() != null)
            event.setSubjectInfo(ops.getSubject());
        if (ops.getLoginAppName() != null)
            event.setInterface(ops.getLoginAppName());
        // Any error in the result, including one from a single resource, marks the event as a
        // failure and records the errors.
        if (result != null && result.hasError()) {
            event.setStatus("Failure");
            event.setErrorString(result);
        }
        AuditManager.getLogger().logEvent(event);
    }

    /**
     * Creates a new user and its accounts; the user may not exist yet.
     * A password that breaks the user's password policy is refused.
     */
    public GarrefenResult provision(ProvisioningOptions ops) throws GarrefenException {
        final String METHOD = "provision";
        TRACE.entry1(METHOD, ops.getUserName());
        WSUser user = ops.getUser();
        InternalSession ctx = context(ops);
        // The name must be free before any account work. A password that breaks the policy also
        // throws before any account is created.
        if (ctx.getObjectIfExists(Type.USER, user.getName()) != null)
            throw new AlreadyExists(new Message("SES_VIEW_USER_ALREADY_EXISTS", user.getName()));
        GarrefenResult result = new GarrefenResult();
        if (user.getPassword() != null)
            checkPassword(user, user.getPassword(), ctx);
        // With no explicit password, new accounts get the user's own and existing ones are updated
        // with attributes only.
        syncAccounts(user, ops, null, ctx, result);
        user.setLastPasswordChange(now().getTime());
        user.setCache(null);
        // The user is new, so it is checked in directly, with no checkout to release.
        ctx.checkinObject(user, lockOptions(ops));
        audit(ops, user.getName(), Right.CREATE, result);
        TRACE.exit1(METHOD);
        return result;
    }

    /**
     * Stores a changed user (checked out by the caller, or new) and brings
     * its accounts in step; accounts on resources it lost are deleted
     * unless noDelete.
     */
    public GarrefenResult update(WSUser user, EncryptedData password, ProvisioningOptions ops) throws GarrefenException {
        InternalSession ctx = context(ops);
        GarrefenResult result = new GarrefenResult();
        if (password != null) {
            // The check runs before setPassword moves the old password into history, so it sees
            // the history as it was before this change.
            checkPassword(user, password, ctx);
            setPassword(user, password);
        }
        // The new password goes to every existing account, and new accounts are created with it.
        syncAccounts(user, ops, password, ctx, result);
        if (!ops.isNoDelete())
            deleteUnassignedAccounts(user, ops, ctx, result);
        user.setCache(null);
        // Nothing here unlocks on failure; the caller holds the checkout.
        checkin(user, ops, ctx);
        audit(ops, user.getName(), Right.MODIFY, result);
        return result;
    }

    /** Brings the accounts of a stored user in step with it. */
    public GarrefenResult reProvision(ProvisioningOptions ops) throws GarrefenException {
        InternalSession ctx = context(ops);
        WSUser user = checkoutUser(ops, ctx);
        GarrefenResult result = new GarrefenResult();
        // Existing accounts get attributes only, missing ones are created with the stored
        // password, and accounts on resources no longer assigned are deleted unless noDelete is
        // set.
        checkinAfter(user, ops, ctx, () -> {
            syncAccounts(user, ops, null, ctx, result);
            if (!ops.isNoDelete())
                deleteUnassignedAccounts(user, ops, ctx, result);
        });
        audit(ops, user.getName(), Right.PROVISION, result);
        return result;
    }

    /** Deletes the targeted accounts of a user and keeps the user. */
    public GarrefenResult deProvision(ProvisioningOptions ops) throws GarrefenException {
        InternalSession ctx = context(ops);
        WSUser user = checkoutUser(ops, ctx);
        GarrefenResult result = new GarrefenResult();
        // The user is kept; only the records of the accounts that were deleted are removed from
        // it.
        checkinAfter(user, ops, ctx, () -> deleteAccounts(user, ops, ctx, result));
        audit(ops, user.getName(), Right.DEPROVISION, result);
        return result;
    }

    /**
     * Deletes all accounts of a user and then the user; when an account
     * cannot be deleted the user stays, unless forceDelete.
     */
    public GarrefenResult deleteAccount(ProvisioningOptions ops) throws GarrefenException {
        InternalSession ctx = context(ops);
        // Reading first gives ItemNotFound for an unknown user before any lock is taken. The copy
        // read here supplies the id for the delete and the name for the audit.
        WSUser user = (WSUser)ctx.getObjectIfExists(Type.USER, ops.getUserName());
        if (user == null)
            throw new ItemNotFound(Type.USER.getName() + ":" + ops.getUserName());
        WSUser held = checkoutUser(ops, ctx);
        GarrefenResult result = new GarrefenResult();
        checkinAfter(held, ops, ctx, () -> deleteAccounts(held, ops, ctx, result));
        // The user was checked in without the records of its deleted accounts. With errors and no
        // forceDelete it stays, still listing the accounts that could not be deleted.
        if (!result.hasError() || ops.isForceDelete()) {
            Map options = lockOptions(ops);
            // OP_FORCE goes only into this call's map, since lockOptions returns a new one.
            options.put(ObjectSource.OP_FORCE, "true");
            ctx.deleteObject(Type.USER, user.getId(), options);
        }
        audit(ops, user.getName(), Right.DELETE, result);
        return result;
    }

    /** Renames a user, and its accounts whose id is the user's name. */
    public GarrefenResult rename(ProvisioningOptions ops, String newName) throws GarrefenException {
        InternalSession ctx = context(ops);
        // The new name must be free before the user is locked.
        if (ctx.getObjectIfExists(Type.USER, newName) != null)
            throw new AlreadyExists(new Message("SES_VIEW_USER_ALREADY_EXISTS", newName));
        WSUser user = checkoutUser(ops, ctx);
        String oldName = user.getName();
        GarrefenResult result = new GarrefenResult();
        checkinAfter(user, ops, ctx, () -> {
            List resources = getAccountResources(user, ops, ctx);
            for (int i = 0; i < resources.size(); i++) {
                Resource r = (Resource)resources.get(i);
                String accountId = getAccountId(user, r);
                // Accounts with an id of their own keep it; only those named after the user follow
                // the rename.
                if (!accountId.equals(oldName))
                    continue;
                try {
                    adapter(r, ctx).renameAccount(accountId, newName);
                    // The record changes only after the resource has renamed the account.
                    user.getResourceInfo(r.getName()).setAccountId(newName);
                } catch (Exception e) {
                    addError(result, r, accountId, e);
                }
            }
        });
        // The repository rename runs after checkin, even when some accounts failed, and the audit
        // event names the old user.
        ctx.renameObject(Type.USER, user.getId(), newName, lockOptions(ops));
        audit(ops, oldName, Right.RENAME, result);
        return result;
    }

    /** Enables or disables a user and its targeted accounts. */
    public GarrefenResult setEnabled(ProvisioningOptions ops, boolean enable) throws GarrefenException {
        InternalSession ctx = context(ops);
        WSUser user = checkoutUser(ops, ctx);
        GarrefenResult result = new GarrefenResult();
        checkinAfter(user, ops, ctx, () -> {
            List resources = getAccountResources(user, ops, ctx);
            for (int i = 0; i < resources.size(); i++) {
                Resource r = (Resource)resources.get(i);
                String accountId = getAccountId(user, r);
                try {
                    adapter(r, ctx).enableAccount(accountId, enable);
                    // The record's disabled flag changes only after the adapter call succeeds.
                    user.getResourceInfo(r.getName()).setDisabled(!enable);
                } catch (Exception e) {
                    addError(result, r, accountId, e);
                }
            }
            // The user's own flag changes only when no targets are given or Lighthouse is among
            // them; targets of just ["R1"] change only that account.
            if (ops.getTargets() == null || ops.getTargets().contains(LIGHTHOUSE))
                user.setDisabled(!enable);
        });
        audit(ops, user.getName(), enable ? Right.ENABLE : Right.DISABLE, result);
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Passwords
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Checks a new password of a user against the password policy of its
     * Lighthouse account policy (throws PolicyViolation).
     */
    public void checkPassword(WSUser user, EncryptedData password, InternalSession ctx) throws GarrefenException {
        PolicyManager pm = new PolicyManager(ctx);
        // The Lighthouse account policy nearest to the user decides; when none is found, any
        // password is accepted. The user's attributes and password history go to the check, along
        // with the owner kind Lighthouse.
        Policy policy = pm.getEffectivePolicy(user, LighthouseAccountPolicy.POLICY_TYPE);
        if (policy != null)
            pm.getImplementation(policy).check(policy, password, user.toHashMap(false),
                                               user.getPasswordHistory(), LIGHTHOUSE);
    }

    void setPassword(WSUser user, EncryptedData password) throws GarrefenException {
        EncryptedData old = user.getPassword();
        // The old password is decrypted into history before it is replaced; a user without one
        // adds nothing.
        if (old != null)
            user.addPasswordToPasswordHistory(old.decrypt(), null);
        user.setPassword(password);
        user.setPasswordChanged(true);
        user.setLastPasswordChange(now().getTime());
        // a new password is no longer expired (a reset expires it again)
        user.setPasswordExpiry(null);
    }

    /**
     * Changes the password of a user and of its targeted accounts; a
     * password that breaks the policy is refused.
     */
    public GarrefenResult changePassword(ProvisioningOptions ops, EncryptedData password) throws GarrefenException {
        // A plain change is checked against the policy and does not expire.
        return changePassword(ops, password, false, Right.CHANGE_PASSWORD);
    }

    GarrefenResult changePassword(ProvisioningOptions ops, EncryptedData password, boolean expire, Right action)
        throws GarrefenException {
        InternalSession ctx = context(ops);
        WSUser user = checkoutUser(ops, ctx);
        GarrefenResult result = new GarrefenResult();
        try {
            // expire marks a reset: the generated password skips the policy check and is expired
            // once stored.
            if (!expire)
                checkPassword(user, password, ctx);
            List resources = getAccountResources(user, ops, ctx);
            for (int i = 0; i < resources.size(); i++) {
                Resource r = (Resource)resources.get(i);
                String accountId = getAccountId(user, r);
                try {
                    // Null attributes mean only the password goes to the account.
                    adapter(r, ctx).updateAccount(accountId, null, password);
                    ProvisionResult.setAccountPasswordChanged(r.getName(), result);
                } catch (Exception e) {
                    addError(result, r, accountId, e);
                }
            }
            // The user's own password changes only when no targets are given or Lighthouse is
            // listed; otherwise only the accounts change.
            if (ops.getTargets() == null || ops.getTargets().contains(LIGHTHOUSE)) {
                setPassword(user, password);
                // expirePassword runs after setPassword, which has just cleared the expiry.
                if (expire)
                    user.expirePassword();
                ProvisionResult.setAccountPasswordChanged(LIGHTHOUSE, result);
            }
            user.setCache(null);
            checkin(user, ops, ctx);
        } catch (GarrefenException e) {
            // Only a GarrefenException from the lookup, policy check, password storing or checkin
            // gets here; per-resource failures are in the result instead. The lock is released,
            // and the failure is audited under the requested user name.
            unlock(user, ops, ctx);
            audit(ops, ops.getUserName(), action, errorResult(e));
            throw e;
        }
        audit(ops, user.getName(), action, result);
        return result;
    }

    /**
     * Wraps a thrown exception's message as the single error of a new result, so audit can mark
     * the event as a failure.
     */
    static GarrefenResult errorResult(GarrefenException e) {
        GarrefenResult r = new GarrefenResult();
        r.addError(new Message(e.getMessageOnly()));
        return r;
    }

    /**
     * Gives a user and its targeted accounts a new random password, which
     * expires at once; the password is in the result as "password" and
     * under the user's own account ("Lighthouse").
     */
    public GarrefenResult resetPassword(ProvisioningOptions ops) throws GarrefenException {
        String pw = randomPassword();
        // The reset is audited as RESET_PASSWORD, and the plain password is returned to the caller
        // under both names.
        GarrefenResult result = changePassword(ops, new EncryptedData(pw), true, Right.RESET_PASSWORD);
        result.addNamedResult("password", pw);
        result.addNamedResult(LIGHTHOUSE, pw);
        return result;
    }

    static String randomPassword() {
        // The sets leave out I, O, l, 0 and 1. Positions cycle uppercase, lowercase, digit, so 12
        // characters give 4 of each; e.g. position 4 takes sets[1], lowercase. The result is not
        // checked against any policy.
        String[] sets = { "ABCDEFGHJKLMNPQRSTUVWXYZ", "abcdefghijkmnopqrstuvwxyz", "23456789" };
        SecureRandom rnd = new SecureRandom();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < RESET_PASSWORD_LENGTH; i++) {
            String set = sets[i % sets.length];
            b.append(set.charAt(rnd.nextInt(set.length())));
        }
        return b.toString();
    }
}
