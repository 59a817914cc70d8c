/*
 * Runs a reconciliation as a task executor. execute lists the resource's accounts through its
 * adapter, collects from the cached users which users claim which account ids, and adds the ids of
 * Account objects kept from earlier runs; it then passes each id, in sorted order, to reconcile.
 * reconcile chooses the situation, finds the response through ReconPolicy.lookup with the stored
 * values and scopes that execute loaded once, and applies it through respond, which calls link,
 * unlink or the adapter. It then writes or deletes the Account object. Statistics gather in one
 * status object that progress stores as a task variable at each checkpoint, and accounts not left
 * CONFIRMED become report rows. launch builds the template that makes the task manager run this
 * class.
 */
package com.garrefen.recon;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Constants;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Rule;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.server.Server;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Report;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Reconciles a resource (task variable "resource") with the repository:
 * the accounts the users claim on the resource against the accounts it
 * has, all of them ("reconcileMode" FULL or INCREMENTAL) or the one named
 * by "accountId" (ACCOUNT). Each account gets a situation, kept in its
 * Account object: a claimed account the resource lacks is MISSING, or
 * DELETED when it was there before; an account one user claims is
 * CONFIRMED, one more users claim is in COLLISION; an account no user
 * claims is correlated to users through a CorrelationPlan (made from the
 * rule named by "correlationRule" or the policy, else by account id =
 * user name) and the matches are confirmed by the confirmation rule, if
 * any: FOUND when one user is left, DISPUTED when more, UNASSIGNED when
 * the correlated users all fail confirmation, UNMATCHED when none
 * correlates. The policy's response to the situation is then applied.
 * The differences are the task's "report" result, variable
 * "differences" counts them and variable "status" holds the statistics
 * the reconciliation status pages show.
 */
public class ReconTask extends Executor {

    public static final String code_id =
        "$Id: ReconTask.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * launch sets the resource, mode and account id variables; execute writes differences and
     * status.
     */
    public static final String VAR_RESOURCE = "resource";
    public static final String VAR_CORRELATION_RULE = "correlationRule";
    public static final String VAR_CONFIRMATION_RULE = "confirmationRule";
    public static final String VAR_MODE = "reconcileMode";
    public static final String VAR_ACCOUNT_ID = "accountId";
    public static final String VAR_DIFFERENCES = "differences";
    public static final String VAR_STATUS = "status";

    public static final String MODE_FULL = "FULL";
    public static final String MODE_INCREMENTAL = "INCREMENTAL";
    public static final String MODE_ACCOUNT = "ACCOUNT";

    /** The prefix of the reconciliation tasks' names, before the resource name. */
    public static final String TASK_PREFIX = "Reconcile ";

    /** The number of accounts after which the progress is stored. */
    static final int PROGRESS_STEP = 100;

    public static final String MISSING = "MISSING";
    public static final String FOUND = "FOUND";
    public static final String UNMATCHED = "UNMATCHED";

    /**
     * The name of the reconciler task instance that runs on the given
     * server, e.g. "Reconciler:server1".
     */
    public static String getTaskName(String server) {
        return Constants.RECONCILER + ":" + server;
    }

    /**
     * Runs a reconciliation of the resource in the given mode (with the
     * account for ACCOUNT) as the task "Reconcile &lt;resource&gt;" of the
     * subject, to its end when sync.
     */
    public static TaskInstance launch(Subject subject, Resource res, String mode, String accountId, boolean sync)
        throws GarrefenException {
        // The definition is built here rather than looked up, so the executor is this class.
        TaskDefinition def = new TaskDefinition();
        def.setName("Reconcile");
        def.setExecutor(ReconTask.class.getName());
        def.setResultOption(TaskSchedule.ResultOption.RENAME);
        TaskTemplate tt = new TaskTemplate();
        tt.setDefinition(def);
        tt.setTaskName(TASK_PREFIX + res.getName());
        tt.setSubject(subject);
        tt.setExecMode(sync ? TaskDefinition.ExecMode.SYNC : TaskDefinition.ExecMode.ASYNC);
        // Only the resource name travels in the variables; execute fetches the resource again by
        // that name.
        tt.setVariable(VAR_RESOURCE, res.getName());
        tt.setVariable(VAR_MODE, mode);
        // With no account id given, no variable is set, so an ACCOUNT launch without one makes
        // execute take only as null and go over all accounts.
        if (accountId != null)
            tt.setVariable(VAR_ACCOUNT_ID, accountId);
        return Server.getServer().getTaskManager().launchTask(tt);
    }

    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        LighthouseContext lh = context.getLighthouseContext();
        String resName = Util.toString(task.getVariable(VAR_RESOURCE));
        Resource res = (Resource)lh.getObject(Type.RESOURCE, resName);
        String mode = Util.toString(task.getVariable(VAR_MODE));
        // A task without a mode runs as FULL; in execute, INCREMENTAL takes the same path as FULL
        // and differs only in the mode recorded in the status.
        if (mode == null)
            mode = MODE_FULL;
        // only is the single account id in ACCOUNT mode and null otherwise; it changes the
        // listing, the claim filter, the id set and the final update of the resource.
        String only = MODE_ACCOUNT.equals(mode) ? Util.toString(task.getVariable(VAR_ACCOUNT_ID)) : null;

        GenericObject status = new GenericObject();
        status.put("reconcileMode", mode);
        status.put("startedAt", new Date());
        progress(context, task, status, "Examining " + res.getName(), 0);

        long start = System.currentTimeMillis();
        ResourceAdapter adapter = ResourceAdapterBase.getAdapterProxy(res, lh);
        // The TreeSet keeps ids sorted and unique; in ACCOUNT mode the id is added only if the
        // adapter finds it, so an absent account is reconciled with exists false.
        Set accounts = new TreeSet();
        if (only == null)
            accounts.addAll(adapter.listAccounts());
        else if (adapter.getAccount(only) != null)
            accounts.add(only);

        // account id -> the users claiming it
        Map claims = new TreeMap();
        // Counts distinct user names across all accounts for the statistics, not users per
        // account.
        Set claimants = new HashSet();
        List users = lh.getCache().getObjects(Type.USER);
        for (int i = 0; users != null && i < users.size(); i++) {
            WSUser user = (WSUser)users.get(i);
            List infos = user.getResourceInfos(res.getName());
            for (int j = 0; infos != null && j < infos.size(); j++) {
                String accountId = ((ResourceInfo)infos.get(j)).getAccountId();
                // In ACCOUNT mode claims on other ids are skipped, so at most one id is claimed.
                if (only != null && !only.equals(accountId))
                    continue;
                List list = (List)claims.get(accountId);
                if (list == null)
                    claims.put(accountId, list = new ArrayList());
                // A user listing the same account twice is kept once, so that user alone still
                // yields CONFIRMED and not COLLISION.
                if (!list.contains(user))
                    list.add(user);
                claimants.add(user.getName());
            }
        }
        status.put("statistics.accounts.claimed", claims.size());
        status.put("statistics.accounts.claimants", claimants.size());
        status.put("statistics.processing.resourceExamDuration", Long.toString(System.currentTimeMillis() - start));

        long processing = System.currentTimeMillis();
        // The union of ids on the resource and ids users claim; a claimed id the resource lacks
        // goes on to become MISSING or DELETED.
        Set ids = new TreeSet(accounts);
        ids.addAll(claims.keySet());
        // the accounts kept from before, gone now, are forgotten
        if (only != null) {
            // The single id is reconciled even when it is absent everywhere, so a stale Account
            // object for it can be deleted.
            ids.add(only);
        }
        else {
            // Ids of Account objects from earlier runs are added so that ones now gone from both
            // sides reach reconcile and are deleted.
            List kept = lh.getCache().getObjects(Type.ACCOUNT, Account.forResource(res));
            for (int i = 0; kept != null && i < kept.size(); i++)
                ids.add(((Account)kept.get(i)).getAccountId());
        }
        // Policy values are loaded once per run and passed down, so policy changes made during the
        // run are not seen.
        Map stored = ReconPolicy.load(lh);
        List scopes = ReconPolicy.getScopes(res);
        List rows = new ArrayList();
        int reconciled = 0;
        int linked = 0;
        progress(context, task, status, "Reconciling " + ids.size() + " accounts", 0);
        Iterator it = ids.iterator();
        // A terminate request stops the loop between accounts, leaving ids in the iterator, which
        // later skips the update of the resource's times.
        while (it.hasNext() && !isTerminateRequested()) {
            String accountId = (String)it.next();
            // Progress is stored every PROGRESS_STEP accounts: with 250 ids it is stored at 100
            // (40%) and at 200 (80%).
            if (reconciled > 0 && reconciled % PROGRESS_STEP == 0)
                progress(context, task, status, "Reconciling " + ids.size() + " accounts", reconciled * 100 / ids.size());
            Account acct = reconcile(lh, task, adapter, res, accountId, accounts.contains(accountId),
                                     (List)claims.get(accountId), stored, scopes, status);
            reconciled++;
            // Null means no Account is kept for the id, so it is neither counted as linked nor
            // reported.
            if (acct == null)
                continue;
            // Accounts left CONFIRMED count as linked and stay out of the report; every other
            // resulting situation becomes a difference row.
            if (Account.Situation.CONFIRMED.equals(acct.getSituation())) {
                linked++;
                continue;
            }
            List owners = acct.getPotentialOwners();
            // The user column shows the owner, else the potential owners' names joined by commas,
            // else nothing.
            String user = "";
            if (acct.hasOwner())
                user = acct.getOwnerName();
            else if (owners != null)
                user = Util.listToString(userNames(lh, owners), ",");
            rows.add(new String[] { accountId, acct.getSituation().getId(), user });
        }
        status.put("statistics.accounts.reconciled", reconciled);
        status.put("statistics.processing.reconcileProcessingDuration", Long.toString(System.currentTimeMillis() - processing));
        status.put("finishedAt", new Date());
        status.put("accountsProcessed", reconciled);
        status.put("phaseDescription", "Reconciled " + reconciled + " accounts");
        status.put("phaseCompletion", 100);
        task.setVariable(VAR_STATUS, status);

        // The resource's examine and reconcile times change only after a FULL or INCREMENTAL pass
        // that reached the last id; ACCOUNT runs and terminated runs leave them as they were.
        if (only == null && !it.hasNext()) {
            Resource r = (Resource)lh.checkoutObject(Type.RESOURCE, res.getId(), null);
            // start is the moment the adapter listing began, not the moment the loop ended.
            r.setTimeLastExamined(start);
            r.setReconcileTime(System.currentTimeMillis());
            lh.checkinObject(r, null);
        }

        GarrefenResult result = task.getResult();
        result.addResult("report", makeReport(res, rows));
        // The first number counts accounts listed on the resource, not ids reconciled, so claimed
        // ids that are missing are not in it.
        result.addMessage(new Message(accounts.size() + " accounts on " + res.getName() + ", "
                                      + linked + " linked, " + rows.size() + " differences"));
        task.setVariable(VAR_DIFFERENCES, Integer.valueOf(rows.size()));
    }

    /**
     * Shows how far the reconciliation is: the phase and its percentage in
     * the status, stored with the task.
     */
    static void progress(TaskContext context, TaskInstance task, GenericObject status, String phase, int percent)
        throws GarrefenException {
        // Each call overwrites the phase and percentage, stores the same status object again and
        // checkpoints, so the stored status carries the counters gathered so far.
        status.put("phaseDescription", phase);
        status.put("phaseCompletion", percent);
        task.setVariable(VAR_STATUS, status);
        context.checkpoint();
    }

    /**
     * Gives one account its situation and applies the policy's response;
     * returns the Account kept for it, null when none is left (an account
     * gone from both the resource and its users).
     */
    Account reconcile(LighthouseContext lh, TaskInstance task, ResourceAdapter adapter, Resource res,
                      String accountId, boolean exists, List claimants, Map stored, List scopes,
                      GenericObject status) throws GarrefenException {
        // The kept Account is looked up first so that ids gone from both sides can be cleaned up
        // and DELETED can be told apart from MISSING.
        Account acct = findAccount(lh, res, accountId);
        boolean known = (acct != null);
        // The id is neither on the resource nor claimed: its Account, if one is kept, is removed
        // and nothing is reported.
        if (!exists && (claimants == null || claimants.isEmpty())) {
            if (known)
                lh.deleteObject(Type.ACCOUNT, acct.getId(), null);
            return null;
        }
        if (acct == null)
            acct = new Account(res, accountId);
        GarrefenResult explain = new GarrefenResult();
        List owners = new ArrayList();
        Account.Situation situation;
        if (!exists) {
            // DELETED needs a kept Account that recorded the account as existing; a first
            // sighting, or one never seen to exist, is MISSING.
            situation = (known && acct.getAccountExists()) ? Account.Situation.DELETED : Account.Situation.MISSING;
            owners.addAll(claimants);
        }
        else if (claimants != null && claimants.size() == 1) {
            situation = Account.Situation.CONFIRMED;
            owners.addAll(claimants);
        }
        else if (claimants != null) {
            situation = Account.Situation.COLLISION;
            owners.addAll(claimants);
        }
        else {
            long t = System.currentTimeMillis();
            // Only accounts nobody claims are correlated, and the time each correlation takes is
            // added to the statistics.
            List[] matches = correlate(lh, task.getVariables(), adapter, res, accountId, stored, scopes);
            count(status, "statistics.processing.correlations", System.currentTimeMillis() - t);
            List confirmed = matches[1];
            if (!matches[0].isEmpty())
                explain.addMessage(new Message("Correlation matched " + Util.listToString(names(matches[0]), ", ")));
            if (matches[1].size() < matches[0].size())
                explain.addMessage(new Message("Confirmation confirmed " + Util.listToString(names(matches[1]), ", ")));
            // If correlation matches A and B and confirmation keeps A, the account is FOUND;
            // keeping both gives DISPUTED, keeping neither gives UNASSIGNED, and no match at all
            // gives UNMATCHED.
            if (confirmed.size() == 1)
                situation = Account.Situation.FOUND;
            else if (confirmed.size() > 1)
                situation = Account.Situation.DISPUTED;
            else if (matches[0].size() > 0)
                situation = Account.Situation.UNASSIGNED;
            else
                situation = Account.Situation.UNMATCHED;
            // Potential owners are the confirmed users, or every matched user when confirmation
            // kept none.
            owners.addAll(confirmed.isEmpty() ? matches[0] : confirmed);
        }
        // -1 makes count add one plain occurrence without timing.
        count(status, "statistics.situations[" + situation.getId() + "].discovered", -1);

        Account.Situation result = situation;
        // The response comes from the narrowest scope that sets one for this situation, else from
        // the built-in default.
        String response = Util.toString(ReconPolicy.lookup(stored, scopes, ReconPolicy.getResponseAttribute(situation))[0]);
        Account.Response r = (response != null) ? situation.getResponse(response) : null;
        boolean gone = false;
        if (r != null && !Account.Response.DO_NOTHING.equals(r)) {
            long t = System.currentTimeMillis();
            try {
                // respond may empty owners, as unlink does, and returns null when the Account
                // should be forgotten.
                result = respond(lh, adapter, res, accountId, situation, r, owners);
                gone = (result == null);
                explain.addMessage(new Message("Applied " + r.getId()));
                count(status, "statistics.responses[" + r.getId() + "]", System.currentTimeMillis() - t);
            }
            catch (GarrefenException e) {
                // A failed response is recorded as a warning and in the explanation. r is cleared
                // so that no create or disable effect is recorded, and the account keeps the
                // situation it was found in.
                List warnings = status.getList("errors.warnings");
                if (warnings == null)
                    status.put("errors.warnings", warnings = new ArrayList());
                warnings.add(accountId + ": " + e.getMessage());
                explain.addError(new Message(e.getMessage()));
                r = null;
            }
        }
        // After unlink or delete the Account object is dropped, just like an id gone from both
        // sides.
        if (gone) {
            if (known)
                lh.deleteObject(Type.ACCOUNT, acct.getId(), null);
            return null;
        }
        count(status, "statistics.situations[" + result.getId() + "].resulting", -1);

        // A kept Account is checked out before it is changed; a new one is created by the checkin
        // below.
        if (known)
            acct = (Account)lh.checkoutObject(Type.ACCOUNT, acct.getId(), null);
        // The initial situation is set only when the Account is first made, so it keeps what the
        // first run found.
        if (!known)
            acct.setInitialSituation(situation);
        // The change time moves only when the resulting situation differs from the one recorded.
        if (!result.equals(acct.getSituation()))
            acct.setSituationChangeTime(new Date());
        acct.setSituation(result);
        // A CREATE response marks the account as existing even though the listing did not show it.
        acct.setAccountExists(exists || Account.Response.CREATE_ACCOUNT.equals(r));
        if (Account.Response.DISABLE_ACCOUNT.equals(r))
            acct.setAccountDisabled(Boolean.TRUE);
        // An owner is set only for a CONFIRMED result with exactly one user; otherwise any owner
        // is cleared and the users are kept as potential owner ids.
        if (Account.Situation.CONFIRMED.equals(result) && owners.size() == 1) {
            acct.setOwner((WSUser)owners.get(0));
            acct.setPotentialOwners(null);
        }
        else {
            acct.setOwner(null);
            acct.setPotentialOwners(ids(owners));
        }
        acct.setExplanation(explain);
        lh.checkinObject(acct, null);
        return acct;
    }

    /**
     * Applies a response; returns the situation that follows, null when
     * the account no longer exists anywhere.
     */
    public static Account.Situation respond(LighthouseContext lh, ResourceAdapter adapter, Resource res, String accountId,
                                     Account.Situation situation, Account.Response response, List owners)
        throws GarrefenException {
        // LINK needs exactly one user, so COLLISION or DISPUTED cases throw here, and reconcile
        // turns that into a warning.
        if (Account.Response.LINK_ACCOUNT.equals(response)) {
            if (owners.size() != 1)
                throw new GarrefenException(new Message("No single user to link " + accountId + " to"));
            link(lh, (WSUser)owners.get(0), res, accountId);
            return Account.Situation.CONFIRMED;
        }
        if (Account.Response.UNLINK_ACCOUNT.equals(response)) {
            // Unlinks every owner and empties the caller's list; returning null makes reconcile
            // delete the Account.
            for (int i = 0; i < owners.size(); i++)
                unlink(lh, (WSUser)owners.get(i), res, accountId);
            owners.clear();
            return null;
        }
        if (Account.Response.CREATE_ACCOUNT.equals(response)) {
            // The account is created with no attributes; the result is CONFIRMED for one owner and
            // COLLISION otherwise, zero owners included.
            adapter.createAccount(accountId, new HashMap(), null);
            return (owners.size() == 1) ? Account.Situation.CONFIRMED : Account.Situation.COLLISION;
        }
        if (Account.Response.DELETE_ACCOUNT.equals(response)) {
            adapter.deleteAccount(accountId);
            return null;
        }
        if (Account.Response.DISABLE_ACCOUNT.equals(response)) {
            // Disabling keeps the situation as it was; reconcile then marks the Account disabled.
            adapter.enableAccount(accountId, false);
            return situation;
        }
        // Any other response throws, and reconcile records it as a warning.
        throw new GarrefenException(new Message("Response " + response.getId() + " is not applied by the reconciler"));
    }

    /**
     * Adds the account to the user's accounts (and the resource to the
     * user's resources: a user keeps the accounts of its resources only).
     */
    public static void link(LighthouseContext lh, WSUser user, Resource res, String accountId) throws GarrefenException {
        WSUser u = (WSUser)lh.checkoutObject(Type.USER, user.getId(), null);
        if (!isPrivateResource(u, res))
            u.addPrivateService(res);
        // An account already listed for the user is not added again, so linking twice only checks
        // the user in again.
        if (u.getResourceInfo(res.getName(), accountId) == null) {
            ResourceInfo info = new ResourceInfo();
            info.setResource(res);
            info.setAccountId(accountId);
            u.addResourceInfo(info);
        }
        lh.checkinObject(u, null);
    }

    /** Takes the account out of the user's accounts. */
    public static void unlink(LighthouseContext lh, WSUser user, Resource res, String accountId) throws GarrefenException {
        WSUser u = (WSUser)lh.checkoutObject(Type.USER, user.getId(), null);
        ResourceInfo info;
        // Removes every entry for this account id, duplicates included, until none is left.
        while ((info = u.getResourceInfo(res.getName(), accountId)) != null)
            u.removeResourceInfo(info);
        // with no account left there, the resource is no longer the user's
        List left = u.getResourceInfos(res.getName());
        if ((left == null || left.isEmpty()) && isPrivateResource(u, res)) {
            List refs = new ArrayList();
            List old = u.getPrivateServiceRefs();
            for (int i = 0; old != null && i < old.size(); i++) {
                ObjectRef ref = (ObjectRef)old.get(i);
                // Keeps every reference except this resource's, which is matched by type and id.
                if (!(Type.RESOURCE.equals(ref.getType()) && res.getId().equals(ref.getId())))
                    refs.add(ref);
            }
            u.setPrivateServiceRefs(refs);
        }
        lh.checkinObject(u, null);
    }

    static boolean isPrivateResource(WSUser user, Resource res) {
        List refs = user.getPrivateServiceRefs();
        for (int i = 0; refs != null && i < refs.size(); i++) {
            ObjectRef ref = (ObjectRef)refs.get(i);
            // A reference counts if it matches either the resource's id or its name.
            if (Type.RESOURCE.equals(ref.getType()) && (res.getId().equals(ref.getId()) || res.getName().equals(ref.getName())))
                return true;
        }
        return false;
    }

    /** The Account kept for an account of a resource, null when none. */
    public static Account findAccount(LighthouseContext lh, Resource res, String accountId) throws GarrefenException {
        // When several Account objects match, the first one returned is used.
        List found = lh.getCache().getObjects(Type.ACCOUNT, Account.withResourceAndAccountId(res, accountId));
        return (found != null && found.size() > 0) ? (Account)found.get(0) : null;
    }

    /**
     * The users the correlation matches and, of those, the ones the
     * confirmation rule confirms (all of them without a rule).
     */
    public static List[] correlate(LighthouseContext lh, Map vars, ResourceAdapter adapter, Resource res,
                                   String accountId, Map stored, List scopes) throws GarrefenException {
        Map account = null;
        // The plan supplies the match conditions; when there are none, no user matches.
        CorrelationPlan plan = correlate(lh, vars, adapter, accountId, stored, scopes);
        AttributeCondition[] conds = plan.getMatchConditions();
        List matches = (conds != null) ? lh.getCache().getObjects(Type.USER, conds) : null;
        if (matches == null)
            matches = new ArrayList();
        // A task variable overrides the policy's confirmation rule. No rule, the none mark, or no
        // matches means every match counts as confirmed, and the same list is returned twice.
        String ruleName = (vars != null) ? Util.toString(vars.get(VAR_CONFIRMATION_RULE)) : null;
        if (ruleName == null)
            ruleName = Util.toString(ReconPolicy.lookup(stored, scopes, ReconPolicy.CONFIRMATION_RULE)[0]);
        if (ruleName == null || ReconPolicy.NO_CONFIRMATION_RULE.equals(ruleName) || matches.isEmpty())
            return new List[] { matches, matches };
        Rule rule = Rule.findRule(lh.getCache(), ruleName);
        if (rule == null)
            throw new GarrefenException(new Message("Unresolved rule: " + ruleName));
        // The account's attributes are read once and shared by every rule evaluation.
        account = adapter.getAccount(accountId);
        List confirmed = new ArrayList();
        for (int i = 0; i < matches.size(); i++) {
            WSUser user = (WSUser)matches.get(i);
            Map args = new HashMap();
            args.put("accountId", accountId);
            args.put("account", account);
            args.put("userName", user.getName());
            args.put("userView", user);
            // The rule gets the account id, the account's attributes, the user's name and the user
            // object; the user is confirmed when the result reads as true.
            if (Util.getBoolean(rule.eval(args)))
                confirmed.add(user);
        }
        return new List[] { matches, confirmed };
    }

    static CorrelationPlan correlate(LighthouseContext lh, Map vars, ResourceAdapter adapter, String accountId,
                                     Map stored, List scopes)
        throws GarrefenException {
        // As with confirmation, the task variable comes first, then the policy; a null stored map
        // skips the policy.
        String ruleName = (vars != null) ? Util.toString(vars.get(VAR_CORRELATION_RULE)) : null;
        if (ruleName == null && stored != null)
            ruleName = Util.toString(ReconPolicy.lookup(stored, scopes, ReconPolicy.CORRELATION_RULE)[0]);
        // With no rule, the plan is built from the account id alone.
        if (ruleName == null || ReconPolicy.NO_RULE.equals(ruleName))
            return new CorrelationPlan(accountId);
        Rule rule = Rule.findRule(lh.getCache(), ruleName);
        if (rule == null)
            throw new GarrefenException(new Message("Unresolved rule: " + ruleName));
        Map args = new HashMap();
        args.put("accountId", accountId);
        args.put("account", adapter.getAccount(accountId));
        // The rule sees the account id and its attributes, and its result is handed to
        // CorrelationPlan as it is.
        return new CorrelationPlan(rule.eval(args));
    }

    /**
     * Counts one event under the statistic: a plain count when no time is
     * given, else "performed" and "accumulatedTime" below it.
     */
    static void count(GenericObject status, String stat, long millis) {
        // Negative millis marks a plain counter, while 0 or more adds to performed and
        // accumulatedTime; correlations of 5 and 7 ms give performed 2 and accumulatedTime "12".
        if (millis < 0) {
            status.put(stat, status.getInt(stat) + 1);
        }
        else {
            status.put(stat + ".performed", status.getInt(stat + ".performed") + 1);
            status.put(stat + ".accumulatedTime", Long.toString(Util.atol(status.getString(stat + ".accumulatedTime")) + millis));
        }
    }

    static List names(List users) {
        List names = new ArrayList();
        for (int i = 0; i < users.size(); i++)
            names.add(((WSUser)users.get(i)).getName());
        return names;
    }

    /**
     * Potential owners are kept as ids, and userNames turns them back into names for the report.
     */
    static List ids(List users) {
        List ids = new ArrayList();
        for (int i = 0; i < users.size(); i++)
            ids.add(((WSUser)users.get(i)).getId());
        return ids;
    }

    /** The names of the users of the given ids (an id of no user stands for itself). */
    public static List userNames(LighthouseContext lh, List ids) throws GarrefenException {
        List names = new ArrayList();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            // An id that finds no user is shown as the id itself.
            WSUser u = (WSUser)lh.getObjectIfExists(Type.USER, (String)ids.get(i));
            names.add((u != null) ? u.getName() : ids.get(i));
        }
        return names;
    }

    static Report makeReport(Resource res, List rows) throws GarrefenException {
        StringBuffer b = new StringBuffer();
        // The report XML is built by hand and parsed into a Report; each row holds account id,
        // situation id and user, matching the three columns.
        b.append("<Report>\n<preamble>\n");
        XmlUtil.addElement(b, 1, "title", "Reconciliation of " + res.getName());
        b.append("</preamble>\n<section>\n<table>\n<columns>\n");
        XmlUtil.addElement(b, 2, "col", "account");
        XmlUtil.addElement(b, 2, "col", "situation");
        XmlUtil.addElement(b, 2, "col", "user");
        b.append("</columns>\n<rows>\n");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[])rows.get(i);
            b.append("<row>\n");
            for (int j = 0; j < row.length; j++)
                XmlUtil.addElement(b, 2, "col", row[j]);
            b.append("</row>\n");
        }
        b.append("</rows>\n</table>\n</section>\n</Report>\n");
        return (Report)XmlObjectFactory.create(b.toString());
    }
}
