/*
 * Follows one user's accounts on Accounts through their life, calling the session API directly
 * instead of the console. Creation through the User view writes the account into the properties
 * file, whose keys are the account id followed by a slash and an attribute name. Disabling,
 * renaming and deleting must each change that file, and the audit log must record each step. A
 * second test makes one of two resources unreadable so that a delete only partly succeeds. A third
 * runs the deleteUser process with account deletion turned off.
 */
package com.garrefen.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.adapter.LocalFileResourceAdapter;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.session.Session;
import com.garrefen.session.SessionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * A user created through the User view gets an account on the stand-in
 * resource; disabling, renaming and deleting the user reach the account,
 * and the audit log records each.
 */
public class UserAccountsOnResourceTest extends ProvisioningFixture {

    @Test
    public void userViewProvisionsAndLaterChangesReachTheAccount() throws Exception {
        Session s = session();
        GenericObject view = s.createView("User", null);
        view.put("garrefen.accountId", "jdoe");
        view.put("global.firstname", "John");
        view.put("global.lastname", "Doe");
        List resources = new ArrayList();
        resources.add("Accounts");
        view.put("garrefen.resources", resources);
        view.put("password.password", "Secret-123");
        view.put("password.confirmPassword", "Secret-123");
        // Checking in the view provisions the account to Accounts, which is why the file holds the
        // jdoe key right after.
        s.checkinView(view, null);

        Properties acc = accounts();
        assertTrue(acc.toString(), acc.containsKey("jdoe/"));
        assertEquals("John", acc.getProperty("jdoe/firstname"));
        // a refresh reads the accounts again: Lighthouse and Accounts, once each
        GenericObject shown = s.getView("User:jdoe", null);
        // Two refreshes in a row must still list exactly two accounts, so a refresh replaces the
        // account list instead of adding to it.
        shown = s.refreshView(s.refreshView(shown, null), null);
        assertEquals(2, shown.getList("accounts").size());

        // Disabling writes disabled=true under the account's key in the file.
        SessionUtil.disable(s, "jdoe", null);
        assertEquals("true", accounts().getProperty("jdoe/disabled"));

        // The rename viewer carries the new account id; checking it in moves the account's keys
        // from the old id to the new one.
        GenericObject rename = s.checkoutView("RenameUserViewer:jdoe", null);
        rename.put("garrefen.newAccountId", "jsmith");
        s.checkinView(rename, null);
        acc = accounts();
        assertFalse(acc.containsKey("jdoe/"));
        assertTrue(acc.containsKey("jsmith/"));

        // Deleting the renamed account removes its keys and, with them, the user from the
        // repository.
        s.deleteAccount("jsmith", false);
        assertFalse(accounts().containsKey("jsmith/"));
        assertNull(_repo.getIfExists(Type.USER, "jsmith"));

        // create, disable and rename are recorded under the old name, delete under the new
        String log = auditLog();
        // Splitting on the marker and subtracting one counts its occurrences, so at least three
        // records must name the old account id.
        assertTrue(log, log.split("ObjectDesc='jdoe'").length - 1 >= 3);
        assertTrue(log, log.contains("ObjectDesc='jsmith'"));
    }

    @Test
    public void userKeptAfterAFailedDeleteNoLongerListsTheAccountsDeleted() throws Exception {
        File others = new File(tmp.getRoot(), "others.properties");
        Resource r = LocalFileResourceAdapter.getPrototypeResource();
        r.setName("Others");
        r.setResourceAttributeVal(LocalFileResourceAdapter.RA_FILE, others.getPath());
        _repo.add(r, "test");
        Session s = session();
        GenericObject view = s.createView("User", null);
        view.put("garrefen.accountId", "jdoe");
        List resources = new ArrayList();
        resources.add("Accounts");
        resources.add("Others");
        view.put("garrefen.resources", resources);
        view.put("password.password", "Secret-123");
        view.put("password.confirmPassword", "Secret-123");
        s.checkinView(view, null);

        // the other resource cannot be read now: its account is not deleted, nor the user
        assertTrue(others.delete() && others.mkdir());
        // The delete succeeds on Accounts and fails on Others, so the user stays with its Accounts
        // entry removed and its Others entry kept.
        s.deleteAccount("jdoe", false);
        assertFalse(accounts().containsKey("jdoe/"));
        WSUser user = (WSUser)_repo.get(Type.USER, "jdoe");
        assertNull(user.getResourceInfo("Accounts", "jdoe"));
        assertNotNull(user.getResourceInfo("Others", "jdoe"));
    }

    @Test
    public void deleteUserProcessWithDeleteAccountsFalseKeepsTheAccount() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        Session s = session();
        Map create = new HashMap();
        create.put("process", "deleteUser");
        // The ProcessViewer is created for the deleteUser process; its options delete the user but
        // not the accounts, so the account key must remain.
        GenericObject view = s.createView("ProcessViewer", create);
        view.put("accountId", "jdoe");
        GenericObject options = new GenericObject();
        options.put("deleteUser", "true");
        options.put("deleteAccounts", "false");
        view.put("options", options);
        s.checkinView(view, null);
        assertNull(_repo.getIfExists(Type.USER, "jdoe"));
        assertTrue(accounts().containsKey("jdoe/"));
    }
}
