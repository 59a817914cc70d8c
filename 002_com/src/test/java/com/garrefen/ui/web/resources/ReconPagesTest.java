/*
 * Tests of reconciliation for the resource Accounts, whose accounts are the names written to the
 * file _accounts before each run. savePolicy posts the policy page, reconcile starts a full
 * synchronous reconciliation through Session.checkinView, and account reads one account's state
 * with ReconTask.findAccount. Each helper opens its own session and logs it out in a finally
 * block, so no session outlives a call. The main test follows a single order: save the policy,
 * reconcile twice, find and show accounts, link carol to dave, then delete her from the file,
 * reconcile her again and remove the claim. The other tests check a status filter, an error on an
 * unknown resource, and the message after postCreate.
 */
package com.garrefen.ui.web.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.recon.ReconPolicy;
import com.garrefen.recon.ReconTask;
import com.garrefen.session.Session;
import com.garrefen.ui.web.WebPagesFixture;
import com.garrefen.util.Util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * Reconciliation of the resource "Accounts" through the pages: its policy,
 * its status and history, finding, showing, linking and reconciling its
 * accounts.
 */
public class ReconPagesTest extends WebPagesFixture
{
    /** The policy of Accounts, saved through the policy page. */
    String savePolicy(String foundResponse) throws Exception
    {
        // The page id is the resource's type string followed by ":Accounts".
        Resource res = (Resource)_repo.get(Type.RESOURCE, "Accounts");
        // Fields set to "__inherit__" leave the value to the default scope, which is why 382
        // expects EXPLAIN_ACTIONS to be "false".
        return page("resources/reconPolicy.jsp?id=" + res.getTypeString() + ":Accounts",
                    "command", "Save",
                    "hostOptions", "AnyServer",
                    "scheduling.reconcileMode", "none",
                    "correlation.correlationRule", "__inherit__",
                    "correlation.confirmationRule", "__inherit__",
                    "response.explainActions", "__inherit__",
                    Account.Situation.FOUND.qualifyParameter("response"), foundResponse);
    }

    /** A full reconciliation of Accounts, started as the pages' applet starts it. */
    GarrefenResult reconcile() throws Exception
    {
        Session s = session();
        try {
            GenericObject request = new GenericObject();
            request.setId("Reconcile:Accounts");
            // A full reconciliation is asked for, and the synchronous option makes checkinView
            // return only when the run is over, so assertions made right after see its results.
            request.put("request", ReconTask.MODE_FULL);
            Map options = new HashMap();
            options.put("synchronous", Boolean.TRUE);
            return s.checkinView(request, options);
        }
        finally {
            // The logout is in finally so the session is closed even when the checkin throws.
            s.logout();
        }
    }

    Account account(String accountId) throws Exception
    {
        Session s = session();
        try {
            // The test at 438 expects null here once the account is gone and its claim removed.
            return ReconTask.findAccount(s, (Resource)_repo.get(Type.RESOURCE, "Accounts"), accountId);
        }
        finally {
            s.logout();
        }
    }

    @Test
    public void policyIsEditedAndReconciliationShownFoundAndLinked() throws Exception
    {
        // Two accounts, bob and carol; of the users added below, only bob has a matching name.
        Util.writeFile(_accounts, "bob/=\ncarol/=\n");
        WSUser bob = new WSUser();
        bob.setName("bob");
        _repo.add(bob, "test");
        WSUser dave = new WSUser();
        dave.setName("dave");
        _repo.add(dave, "test");
        login();

        // FOUND accounts are to be linked, so bob's account should end up linked to the user bob.
        String saved = savePolicy(Account.Response.LINK_ACCOUNT.getId());
        assertTrue(saved, saved.startsWith("redirect:"));
        Session s = session();
        Resource res = (Resource)_repo.get(Type.RESOURCE, "Accounts");
        assertEquals("none", ReconPolicy.getValue(s, res, ReconPolicy.RECONCILE_MODE));
        assertEquals("LINK_ACCOUNT", ReconPolicy.getValue(s, res, ReconPolicy.getResponseAttribute(Account.Situation.FOUND)));
        // what the resource does not set comes from the default scope
        assertEquals("false", ReconPolicy.getValue(s, res, ReconPolicy.EXPLAIN_ACTIONS));
        s.logout();
        String form = page("resources/reconPolicy.jsp?id=" + res.getTypeString() + ":Accounts");
        assertTrue(form, form.contains("scheduling.reconcileMode"));

        reconcile();
        // bob was found by his name and linked as the policy says; carol matches no one
        assertEquals(Account.Situation.CONFIRMED, account("bob").getSituation());
        // The initial situation keeps FOUND, while the current one becomes CONFIRMED after the
        // link.
        assertEquals(Account.Situation.FOUND, account("bob").getInitialSituation());
        assertNotNull(((WSUser)_repo.get(Type.USER, "bob")).getResourceInfo("Accounts", "bob"));
        assertEquals(Account.Situation.UNMATCHED, account("carol").getSituation());

        String status = page("resources/reconStatus.jsp?id=" + res.getTypeString() + ":Accounts");
        // The status page links to a predefined query of the unmatched accounts of Accounts.
        assertTrue(status, status.contains("predefinedQuery=resource:Accounts,situation:UNMATCHED"));
        // a second run: the history shows both
        reconcile();
        String history = page("resources/reconHistory.jsp?id=" + res.getTypeString() + ":Accounts");
        // Each run processes two accounts, so this message should appear exactly twice: a first
        // match, a second one after it, and none after the second.
        String processed = new Message("AR_PROCESSED_N_ACCOUNTS", new com.garrefen.msgcat.Number(2)).getMessage(Locale.getDefault());
        int first = history.indexOf(processed);
        assertTrue(history, first >= 0 && history.indexOf(processed, first + 1) > first
                   && history.indexOf(processed, history.indexOf(processed, first + 1) + 1) < 0);

        String found = page("resources/findReconAccount.jsp?newView=true&predefinedQuery=resource:Accounts,situation:UNMATCHED");
        assertTrue(found, found.contains("carol@Accounts UNMATCHED"));
        assertTrue(found, !found.contains("bob@Accounts"));
        String statuses = page("resources/reconAccountStatus.jsp?id=Accounts");
        assertTrue(statuses, statuses.contains("carol@Accounts") && statuses.contains("bob@Accounts"));
        // a page number past the last shows the last page
        statuses = page("resources/reconAccountStatus.jsp?id=Accounts&resultPage=2");
        // Two accounts fit on one page, so asking for page 2 is expected to show page 1 again,
        // with carol on it.
        assertTrue(statuses, statuses.contains("carol@Accounts"));
        // the account tree gets its accounts from the account tree servlet
        String tree = page("resources/reconacctlist.jsp");
        assertTrue(tree, tree.contains("servlet/accttreebrowser"));

        String details = page("resources/reconAccountDetails.jsp?account=carol&resource=Accounts");
        assertTrue(details, details.contains("carol"));

        // carol is claimed for dave through the response page
        String linked = page("resources/reconResponse.jsp?account=carol&resource=Accounts",
                             "command", "linkAcct", "owner", "dave");
        assertTrue(linked, linked.startsWith("redirect:"));
        assertNotNull(((WSUser)_repo.get(Type.USER, "dave")).getResourceInfo("Accounts", "carol"));
        assertEquals(Account.Situation.CONFIRMED, account("carol").getSituation());
        // the link page (its result buttons from the sample user actions) suggests dave, who claims carol now
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/userforms.xml");
        // Suggest is expected to put dave, followed by a newline, in the textarea, since he now
        // claims carol.
        String suggested = page("resources/reconLinkAccount.jsp?account=carol&resource=Accounts", "command", "suggest");
        assertTrue(suggested, suggested.contains(">dave\n</textarea>"));

        // gone from the resource, dave's carol is deleted; the claim is removed on the claims page
        Util.writeFile(_accounts, "bob/=\n");
        // With carol gone from the file, reconciling her one account should mark it DELETED.
        String again = page("resources/reconResponse.jsp?account=carol&resource=Accounts", "command", "reconcile");
        assertTrue(again, again.startsWith("redirect:"));
        assertEquals(Account.Situation.DELETED, account("carol").getSituation());
        WSUser d = (WSUser)_repo.get(Type.USER, "dave");
        // The claim to remove is chosen by the user's repository id, not by his name.
        page("resources/reconRemoveClaims.jsp?account=carol&resource=Accounts", "command", "Delete", "select", d.getId());
        assertNull(((WSUser)_repo.get(Type.USER, "dave")).getResourceInfo("Accounts", "carol"));
        assertNull(account("carol"));
    }

    @Test
    public void statusFilterRowCheckedWithNoValueChosenListsTheAccounts() throws Exception
    {
        Util.writeFile(_accounts, "carol/=\n");
        reconcile();
        // The filter row is checked through its "_cb" field but no value is chosen, and every
        // account is still expected to be listed.
        String html = page("resources/reconAccountStatus.jsp", "id", "Accounts",
                           "resotypeCheckbox", "true", "resotypeCheckbox_cb", "1");
        assertTrue(html, html.contains("carol@Accounts"));
    }

    @Test
    public void reconcileThatFailsStaysOnThePageWithItsError() throws Exception
    {
        // Nowhere is not a resource, so the page is expected to render an error list instead of a
        // redirect.
        String html = page("resources/reconResponse.jsp?account=carol&resource=Nowhere", "command", "reconcile");
        assertTrue(html, html.contains("<ul class='errors'>"));
    }

    @Test
    public void returnAfterAUserIsMadeFromAnAccountNamesItsOwner() throws Exception
    {
        Util.writeFile(_accounts, "carol/=\n");
        WSUser dave = new WSUser();
        dave.setName("dave");
        _repo.add(dave, "test");
        login();
        reconcile();
        page("resources/reconResponse.jsp?account=carol&resource=Accounts", "command", "linkAcct", "owner", "dave");

        // postCreate is expected to redirect with a URL-encoded message naming the owner and the
        // account.
        String back = page("resources/reconResponse.jsp?account=carol&resource=Accounts", "command", "postCreate");
        String created = new Message("UI_RECONRESPONSE_CREATED_USER", "dave", "carol@Accounts").getMessage(Locale.getDefault());
        // The redirect is decoded before the comparison because the message carries spaces and
        // punctuation.
        assertTrue(back, URLDecoder.decode(back, "UTF-8").endsWith("?message=" + created));
    }
}
