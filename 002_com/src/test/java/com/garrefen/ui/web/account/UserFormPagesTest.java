package com.garrefen.ui.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Constants;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * Users: create, edit, view and rename a user through the user form over
 * the User view (the forms of sample/userforms.xml).
 */
public class UserFormPagesTest extends WebPagesFixture {

    @Before
    public void importForms() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/userforms.xml");
        // the resource is in the organization tester controls and is used for provisioning,
        // which the user form's resource list asks of it
        Resource r = (Resource)_repo.checkout(Type.RESOURCE, "Accounts", "test");
        r.setMemberObjectGroupRef(new ObjectRef(Type.OBJECT_GROUP, Constants.TOP_ID, Constants.TOP));
        r.setFacets("provision");
        _repo.checkin(r, "test");
        login();
    }

    /**
     * Logs in as the login page does, pooling a new session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception {
        Session s = session();
        s.setLocale(Locale.US);
        LoginHelper.poolSession(s, _sim.getSession(), null);
    }

    /**
     * A user made on the user form gets an account on the resource;
     * editing, disabling, renaming and deleting it on their pages reach
     * the account, and the audit log records each.
     */
    @Test
    public void createEditViewRenameAndDeleteAUser() throws Exception {
        String html = page("account/modify.jsp?newView=true");
        assertTrue(html, html.contains("name='garrefen.accountId'"));
        // the resources to choose from
        assertTrue(html, html.contains("value='Accounts'"));
        assertEquals("redirect:/account/list.jsp",
                     page("account/modify.jsp", "command", "Save", "garrefen.accountId", "erin",
                          "global.firstname", "Erin", "garrefen.resources", "Accounts",
                          "password.password", "Secret-123"));
        assertEquals("Erin", accounts().getProperty("erin/firstname"));

        html = page("account/modify.jsp?id=erin&newView=true");
        assertTrue(html, html.contains("value='Erin'"));
        // the page posts back the user it edits
        assertTrue(html, html.contains("name='id' value='erin'"));
        assertEquals("redirect:/account/list.jsp",
                     page("account/modify.jsp", "id", "erin", "command", "Save", "global.firstname", "Erina"));
        assertEquals("Erina", accounts().getProperty("erin/firstname"));
        assertEquals("Erina", ((WSUser)_repo.get(Type.USER, "erin")).getAttribute("firstname"));

        // the view page shows the user and offers no save
        html = page("account/view.jsp?id=erin&newView=true");
        assertTrue(html, html.contains("Erina"));
        assertFalse(html, html.contains("'Save'"));

        page("account/disable.jsp?User=erin");
        page("account/disable.jsp", "User", "erin", "command", "Save");
        assertEquals("true", accounts().getProperty("erin/disabled"));

        html = page("account/rename.jsp?id=erin&newView=true");
        assertTrue(html, html.contains("name='garrefen.newAccountId'"));
        assertEquals("redirect:/account/list.jsp",
                     page("account/rename.jsp", "id", "erin", "command", "Save", "garrefen.newAccountId", "erika"));
        assertTrue(accounts().containsKey("erika/"));
        assertFalse(accounts().containsKey("erin/"));

        // delete the user and its accounts, as the users list's delete action does
        html = page("account/results.jsp", "command", "Delete", "delRad", "wsUserAndResAccts", "User", "erika");
        assertTrue(html, html.contains("erika"));
        assertFalse(accounts().containsKey("erika/"));
        assertNull(_repo.getIfExists(Type.USER, "erika"));

        // create, edit, disable and rename are recorded under the old name, delete under the new
        String log = auditLog();
        assertTrue(log, log.split("ObjectDesc='erin'").length - 1 >= 4);
        assertTrue(log, log.contains("ObjectDesc='erika'"));
    }

    @Test
    public void aMissingRequiredFieldIsReportedOnTheForm() throws Exception {
        int users = _repo.count(Type.USER, null);
        page("account/modify.jsp?newView=true");
        String html = page("account/modify.jsp", "command", "Save", "garrefen.accountId", "",
                           "global.firstname", "Frank");
        // the form again with the error and what was typed
        assertTrue(html, html.contains("<ul class='errors'>"));
        assertTrue(html, html.contains("A value is required for"));
        assertTrue(html, html.contains("value='Frank'"));
        // no user was made
        assertEquals(users, _repo.count(Type.USER, null));

        // a rename needs the new name
        createUser("gina", "Gina", "Secret-123");
        login();
        page("account/rename.jsp?id=gina&newView=true");
        html = page("account/rename.jsp", "id", "gina", "command", "Save", "garrefen.newAccountId", "");
        assertTrue(html, html.contains("A value is required for"));
        assertTrue(accounts().containsKey("gina/"));
    }

    @Test
    public void endUserEditsOwnAttributes() throws Exception {
        String html = page("user/edit.jsp?newView=true");
        assertTrue(html, html.contains("name='global.firstname'"));
        assertTrue(html, page("user/edit.jsp", "command", "Save", "global.firstname", "Tess")
                   .startsWith("redirect:"));
        assertEquals("Tess", ((WSUser)_repo.get(Type.USER, "tester")).getAttribute("firstname"));
    }
}
