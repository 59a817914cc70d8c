/*
 * Tests the reconciler on the Accounts resource. It covers the situation the reconciler gives each
 * account, the responses its policy applies, how policy values inherit between scopes, the
 * background reconciler task, and the schedule arithmetic. Helpers add users with or without a
 * claim on an account, store policy values on the resource, and run a synchronous full reconcile
 * through a Reconcile view. Another helper reads an account's situation back, or null when there
 * is no record. Each test writes the account file directly, sets the policy, reconciles, and then
 * checks situations, user claims or policy views.
 */
package com.garrefen.recon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Account;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskState;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.Session;
import com.garrefen.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The situations the reconciler gives the accounts of "Accounts" and the
 * responses its policy applies; the policy's scopes.
 */
public class ReconTaskTest extends ProvisioningFixture {

    /**
     * ByList correlates account x1 to the users cat and dan and any other account to the user
     * named as its account id; SameName confirms a match only when the user's name equals the
     * account id.
     */
    static final String RULES =
          "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
        + "<Garrefen>\n"
        + "<Rule name='ByList'><cond><eq><ref>accountId</ref><s>x1</s></eq>"
        + "<list><s>cat</s><s>dan</s></list><ref>accountId</ref></cond></Rule>\n"
        + "<Rule name='SameName'><eq><ref>userName</ref><ref>accountId</ref></eq></Rule>\n"
        + "</Garrefen>\n";

    /**
     * The resource is read again on each call, so values the reconciler stores on it, such as the
     * reconcile time, are seen.
     */
    Resource resource() throws Exception {
        return (Resource)_repo.get(Type.RESOURCE, "Accounts");
    }

    /**
     * A null account id adds a user with no resource info, so only correlation can link that user
     * to an account.
     */
    void user(String name, String accountId) throws Exception {
        WSUser user = new WSUser();
        user.setName(name);
        if (accountId != null) {
            ResourceInfo info = new ResourceInfo();
            info.setResource(resource());
            info.setAccountId(accountId);
            user.addResourceInfo(info);
        }
        _repo.add(user, "test");
    }

    /** Sets the values of the resource's own policy. */
    void policy(String... pairs) throws Exception {
        Session s = session();
        try {
            // The arguments are taken as name and value pairs; an odd count reaches past the end
            // of the array at the last name and throws.
            Map values = new HashMap();
            for (int i = 0; i < pairs.length; i += 2)
                values.put(pairs[i], pairs[i + 1]);
            // The values are stored under "Resource:" followed by the resource's id, which makes
            // them the resource's own scope.
            ReconPolicy.store(s, "Resource:" + resource().getId(), values);
        }
        finally {
            s.logout();
        }
    }

    void reconcile() throws Exception {
        Session s = session();
        try {
            // A view with id Reconcile:Accounts asks for a full reconcile; the synchronous option
            // makes checkinView return only after it finishes, so assertions see the result.
            GenericObject request = new GenericObject();
            request.setId("Reconcile:Accounts");
            request.put("request", ReconTask.MODE_FULL);
            Map options = new HashMap();
            options.put("synchronous", Boolean.TRUE);
            s.checkinView(request, options);
        }
        finally {
            s.logout();
        }
    }

    Account.Situation situation(String accountId) throws Exception {
        Session s = session();
        try {
            Account acct = ReconTask.findAccount(s, resource(), accountId);
            // null when the reconciler keeps no account record for this id.
            return (acct != null) ? acct.getSituation() : null;
        }
        finally {
            s.logout();
        }
    }

    @Test
    public void claimsAndCorrelationGiveTheSituations() throws Exception {
        File rules = tmp.newFile("rules.xml");
        Util.writeFile(rules, RULES);
        // The rules are imported with lh, logging in as tester with the password read from the pw
        // file.
        lh("import", "-u", "tester", "-p", _pw.getPath(), rules.getPath());
        // shared is claimed by both ann and ben, giving a collision; x1 is unclaimed and
        // correlates to cat and dan, giving a dispute; cat correlates only to user cat, so it is
        // found.
        Util.writeFile(_accounts, "shared/=\nx1/=\ncat/=\n");
        user("ann", "shared");
        user("ben", "shared");
        user("cat", null);
        user("dan", null);
        policy(ReconPolicy.CORRELATION_RULE, "ByList");

        reconcile();
        assertEquals(Account.Situation.COLLISION, situation("shared"));
        // x1 correlates to cat and dan
        assertEquals(Account.Situation.DISPUTED, situation("x1"));
        assertEquals(Account.Situation.FOUND, situation("cat"));

        // the confirmation rule confirms neither for x1
        policy(ReconPolicy.CORRELATION_RULE, "ByList", ReconPolicy.CONFIRMATION_RULE, "SameName");
        // With SameName as confirmation, neither cat nor dan equals x1, so x1 becomes unassigned;
        // cat equals its own user name and stays found.
        reconcile();
        assertEquals(Account.Situation.UNASSIGNED, situation("x1"));
        assertEquals(Account.Situation.FOUND, situation("cat"));

        // what the account tree and the link page are told
        Session s = session();
        try {
            Map options = new HashMap();
            // includeUnconfirmed lists the two correlated but unconfirmed users of x1, and no
            // confirmed match.
            options.put("includeUnconfirmed", "true");
            GenericObject matches = s.getView("AccountCorrelation:x1@Accounts", options);
            assertEquals(0, matches.getList("matches.correlated").size());
            assertEquals(2, matches.getList("matches.unconfirmed").size());
            options = new HashMap();
            // The predefined query filters by resource and by situation; only shared is in
            // collision, so it is the one result.
            options.put("predefinedQuery", "resource:Accounts,situation:COLLISION");
            List found = s.getView("ReconciledAccountFind:rpc", options).getList("result.accounts");
            assertEquals(1, found.size());
            assertEquals("shared", ((GenericObject)found.get(0)).getString("accountId"));
        }
        finally {
            s.logout();
        }
    }

    @Test
    public void policyResponsesCreateThenUnlinkAClaimedAccount() throws Exception {
        // eve claims an account that the empty file lacks, so the account is missing, and the
        // CREATE_ACCOUNT response writes it and leaves it confirmed.
        Util.writeFile(_accounts, "");
        user("eve", "gone");
        policy(ReconPolicy.getResponseAttribute(Account.Situation.MISSING), Account.Response.CREATE_ACCOUNT.getId(),
               ReconPolicy.getResponseAttribute(Account.Situation.DELETED), Account.Response.UNLINK_ACCOUNT.getId());

        reconcile();
        assertTrue(accounts().containsKey("gone/"));
        assertEquals(Account.Situation.CONFIRMED, situation("gone"));

        // deleted on the resource behind the reconciler's back: eve loses the claim
        Util.writeFile(_accounts, "");
        // With the file emptied again, the account counts as deleted; UNLINK_ACCOUNT removes eve's
        // resource info, and no account record is left.
        reconcile();
        assertNull(((WSUser)_repo.get(Type.USER, "eve")).getResourceInfo("Accounts", "gone"));
        assertNull(situation("gone"));
    }

    @Test
    public void resourcePolicyInheritsFromItsTypeUntilItSetsItsOwn() throws Exception {
        // Scopes in this test: Default gives false, the resource type sets true locally and the
        // resource inherits it, then overrides with false, then returns to the type's true.
        String attr = ReconPolicy.EXPLAIN_ACTIONS;
        Session s = session();
        try {
            String type = resource().getTypeString();
            GenericObject typePolicy = s.checkoutView("ReconcilePolicy:ResType:" + type, null);
            typePolicy.put(attr + ".value", "true");
            typePolicy.put(attr + ".scope", "Local");
            s.checkinView(typePolicy, null);

            GenericObject res = s.getView("ReconcilePolicy:Resource:Accounts", null);
            assertEquals("true", res.getString(attr + ".value"));
            assertEquals("ResType", res.getString(attr + ".scope"));
            // the type's own view inherits the default scope's value
            GenericObject typeView = s.getView("ReconcilePolicy:ResType:" + type, null);
            assertEquals("Local", typeView.getString(attr + ".scope"));
            // The type's view shows its own scope Local, and under inheritance the value and scope
            // it would take from Default.
            assertEquals("false", typeView.getString(attr + ".inheritance.value"));
            assertEquals("Default", typeView.getString(attr + ".inheritance.scope"));

            res = s.checkoutView("ReconcilePolicy:Resource:Accounts", null);
            res.put(attr + ".value", "false");
            res.put(attr + ".scope", "Local");
            s.checkinView(res, null);
            assertEquals("false", ReconPolicy.getValue(s, resource(), attr));
            res = s.getView("ReconcilePolicy:Resource:Accounts", null);
            // After the override, the view still reports under inheritance the type's true that
            // the local false replaces.
            assertEquals("true", res.getString(attr + ".inheritance.value"));

            // back to the inherited value
            res = s.checkoutView("ReconcilePolicy:Resource:Accounts", null);
            // Setting the scope back to ResType drops the resource's local false in favour of the
            // type's value.
            res.put(attr + ".scope", "ResType");
            s.checkinView(res, null);
            assertEquals("true", ReconPolicy.getValue(s, resource(), attr));
        }
        finally {
            s.logout();
        }
    }

    @Test
    public void reconcilerReconcilesWhatThePolicyTurnsOnThenWaitsForTheSchedule() throws Exception {
        Util.writeFile(_accounts, "bob/=\n");
        user("bob", null);
        Session s = session();
        try {
            GenericObject policy = s.checkoutView("ReconcilePolicy:Resource:Accounts", null);
            policy.put(ReconPolicy.RECONCILE_MODE + ".value", "full");
            policy.put(ReconPolicy.RECONCILE_MODE + ".scope", "Local");
            s.checkinView(policy, null);
            // nextFull, read from the policy view after full mode is set, is the date the
            // suspended task is expected to resume at.
            Date next = (Date)s.getView("ReconcilePolicy:Resource:Accounts", null).get("scheduling.nextFull");

            // never reconciled, Accounts is reconciled at once
            TaskInstance reconciler = null;
            // Polls up to 300 times with 100 ms pauses, about 30 seconds, for the reconciler task
            // of this server to reach SUSPENDED.
            for (int i = 0; i < 300; i++) {
                reconciler = (TaskInstance)_repo.getIfExists(Type.TASK_INSTANCE, ReconTask.getTaskName(Util.getServerId()));
                if (reconciler != null && reconciler.getState() == TaskState.SUSPENDED)
                    break;
                Thread.sleep(100);
            }
            assertEquals(TaskState.SUSPENDED, reconciler.getState());
            assertEquals(next, reconciler.getResumeDate());
            assertEquals(Account.Situation.FOUND, situation("bob"));
            // A reconcile time above zero shows the run that happened at once was recorded on the
            // resource.
            assertTrue(resource().getReconcileTime() > 0);
        }
        finally {
            s.logout();
        }
    }

    @Test
    public void monthlyScheduleFromLongAgoRunsNextInTheComingMonth() throws Exception {
        // A one-month schedule at 02:00 that started long ago, asked from a reference in the
        // middle of a month, must next run on the first of the following month at 02:00.
        GenericObject schedule = new GenericObject();
        schedule.put("date", "2000-01-01");
        schedule.put("time", "02:00");
        schedule.put("count", "1");
        schedule.put("units", "month");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(f.parse("2024-04-01 02:00"), ReconPolicy.getNextTime(schedule, f.parse("2024-03-15 10:00")));
    }
}
