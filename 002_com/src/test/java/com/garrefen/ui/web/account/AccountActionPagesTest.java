package com.garrefen.ui.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * Accounts: enable, disable, unlock, deprovision and reprovision one
 * user's accounts on their pages, and act on many users at once.
 */
public class AccountActionPagesTest extends WebPagesFixture {

    static final String ACCOUNTS = "resourceAccounts.currentResourceAccounts";

    /**
     * Logs in as the login page does, pooling a new session with the
     * browser's locale: a session pooled by an earlier test belongs to a
     * server that has stopped.
     */
    @Override
    protected void login() throws Exception {
        Session s = session();
        s.setLocale(Locale.US);
        LoginHelper.poolSession(s, _sim.getSession(), null);
    }

    WSUser user(String name) throws Exception {
        return (WSUser)_repo.get(Type.USER, name);
    }

    @Test
    public void disableAndEnableReachTheSelectedAccounts() throws Exception {
        createUser("alice", "Alice", "Secret-123");
        login();

        String html = page("account/disable.jsp?User=alice");
        // the page posts back the user it acts on and offers each account
        assertTrue(html, html.contains("name='User' value='alice'"));
        assertTrue(html, html.contains("name='" + ACCOUNTS + "[Accounts].selected'"));
        assertTrue(html, html.contains("name='" + ACCOUNTS + "[Lighthouse].selected'"));
        assertEquals("redirect:/account/list.jsp", page("account/disable.jsp", "User", "alice", "command", "Save"));
        assertEquals("true", accounts().getProperty("alice/disabled"));
        assertTrue(user("alice").isDisabled());

        // enable the user only: the account left unchecked stays disabled
        page("account/enable.jsp?User=alice");
        assertEquals("redirect:/account/list.jsp",
                     page("account/enable.jsp", "User", "alice", "command", "Save",
                          ACCOUNTS + "[Accounts].selected_cb", "true"));
        assertEquals("true", accounts().getProperty("alice/disabled"));
        assertFalse(user("alice").isDisabled());

        page("account/enable.jsp?User=alice");
        page("account/enable.jsp", "User", "alice", "command", "Save");
        assertFalse("true".equals(accounts().getProperty("alice/disabled")));
    }

    @Test
    public void unlockDeprovisionReprovisionAndCancel() throws Exception {
        createUser("bob", "Bob", "Secret-123");
        createUser("carol", "Carol", "Secret-123");
        WSUser locked = (WSUser)_repo.checkout(Type.USER, "bob", "test");
        locked.setLocked(true);
        _repo.checkin(locked, "test");
        login();

        page("account/unlock.jsp?User=bob");
        assertEquals("redirect:/account/list.jsp", page("account/unlock.jsp", "User", "bob", "command", "Save"));
        assertFalse(user("bob").isLocked());

        // cancel leaves the accounts as they are
        page("account/deprovision.jsp?User=bob");
        assertEquals("redirect:/account/list.jsp", page("account/deprovision.jsp", "User", "bob", "command", "Cancel"));
        assertTrue(accounts().containsKey("bob/"));

        page("account/deprovision.jsp?User=bob");
        assertEquals("redirect:/account/list.jsp", page("account/deprovision.jsp", "User", "bob", "command", "Save"));
        assertFalse(accounts().containsKey("bob/"));
        // the user stays, still assigned the resource
        assertNotNull(_repo.getIfExists(Type.USER, "bob"));

        // reprovision brings the accounts left in step with the user
        WSUser changed = (WSUser)_repo.checkout(Type.USER, "carol", "test");
        changed.setAttribute("firstname", "Caroline");
        _repo.checkin(changed, "test");
        login();
        page("account/reprovision.jsp?User=carol");
        assertEquals("redirect:/account/list.jsp", page("account/reprovision.jsp", "User", "carol", "command", "Save"));
        assertEquals("Caroline", accounts().getProperty("carol/firstname"));
        // and makes again the account bob lost
        page("account/reprovision.jsp?User=bob");
        assertEquals("redirect:/account/list.jsp", page("account/reprovision.jsp", "User", "bob", "command", "Save"));
        assertTrue(accounts().containsKey("bob/"));

        // the accounts page changes nothing
        page("account/resourceAccounts.jsp?User=bob");
        assertEquals("redirect:/account/list.jsp", page("account/resourceAccounts.jsp", "User", "bob", "command", "Save"));
    }

    @Test
    public void manyUsersAreDeprovisionedAndReprovisionedAtOnce() throws Exception {
        createUser("carol", "Carol", "Secret-123");
        createUser("dave", "Dave", "Secret-123");
        login();

        // the users chosen in the list, as "type!|name!|id"
        String html = page("account/multiUserAction.jsp?command=De-provision"
                           + "&id=" + "User!|carol!|" + user("carol").getId());
        assertTrue(html, html.contains("carol"));
        // each choice with its own text
        assertTrue(html, html.matches("(?s).*value='deleteResAccts'[^>]*> Delete and unlink resource accounts<.*"));
        assertTrue(html, html.contains("action='account/results.jsp'"));

        // the form posts the action and the users to the results page
        Map params = new HashMap();
        params.put("command", new String[] { "Delete" });
        params.put("delRad", new String[] { "deleteResAccts" });
        params.put("User", new String[] { "carol", "dave" });
        html = post("account/results.jsp", params);
        assertTrue(html, html.contains("carol") && html.contains("dave"));
        assertFalse(accounts().containsKey("carol/"));
        assertFalse(accounts().containsKey("dave/"));
        assertNotNull(_repo.getIfExists(Type.USER, "carol"));

        // Update reprovisions them: the accounts are made again
        _sim.getSession().removeAttribute("_wsResults");
        params.put("command", new String[] { "Update" });
        params.remove("delRad");
        html = post("account/results.jsp", params);
        assertTrue(html, html.contains("carol") && html.contains("dave"));
        assertTrue(accounts().containsKey("carol/"));
        assertTrue(accounts().containsKey("dave/"));

        // deleting the user only leaves its account on the resource
        _sim.getSession().removeAttribute("_wsResults");
        params.put("command", new String[] { "Delete" });
        params.put("delRad", new String[] { "wsUserOnly" });
        params.put("User", new String[] { "carol" });
        html = post("account/results.jsp", params);
        assertNull(html, _repo.getIfExists(Type.USER, "carol"));
        assertTrue(accounts().containsKey("carol/"));
    }

    /** Posts parameters with several values to a page; returns its HTML. */
    String post(String name, Map params) throws Exception {
        _sim.resetRequest();
        _sim.getRequest().setRequestURI("/" + name);
        _sim.getRequest().setMethod("POST");
        _sim.getRequest().setParameters(params);
        _servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }
}
