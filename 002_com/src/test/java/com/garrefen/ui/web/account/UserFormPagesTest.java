package com.garrefen.ui.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Constants;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.net.URLEncoder;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * Users: create, edit, view and rename a user through the user form over
 * the User view (the forms of sample/userforms.xml).
 */
public class UserFormPagesTest extends WebPagesFixture {

    /**
     * A review process whose work item names the rule that chooses the
     * user form of the attestation and remediation pages; the rule reads
     * the form's name from the item's variables.
     */
    static final String REVIEW =
          "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
        + "<Garrefen>\n"
        + "<Rule name='Review User Form Rule'><ref>item.reviewForm</ref></Rule>\n"
        + "<Configuration name='Review User Form'><Extension><Form name='Review User Form'>\n"
        + "  <Field name='global.firstname'><Display class='Text'><Property name='title' value='Reviewed First Name'/></Display></Field>\n"
        + "</Form></Extension></Configuration>\n"
        + "<TaskDefinition name='Review' executor='com.garrefen.workflow.WorkflowExecutor' execMode='sync' suspendable='true'>\n"
        + "  <Extension>\n"
        + "    <WFProcess name='Review'>\n"
        + "      <Activity name='start'>\n"
        + "        <ManualAction name='Attest'><Owner name='tester'/><Argument name='workItemType' value='attestation'/>\n"
        + "          <Argument name='userFormRule' value='Review User Form Rule'/><Argument name='reviewForm' value='Review User Form'/></ManualAction>\n"
        + "        <Transition to='end'/>\n"
        + "      </Activity>\n"
        + "      <Activity name='end'/>\n"
        + "    </WFProcess>\n"
        + "  </Extension>\n"
        + "</TaskDefinition>\n"
        + "</Garrefen>\n";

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

    /** A work item naming a rule that is gone gets the user form. */
    @Test
    public void attestationPageWithoutItsRuleShowsTheUserForm() throws Exception {
        importXml(REVIEW.replace("<Argument name='userFormRule' value='Review User Form Rule'/>",
                                 "<Argument name='userFormRule' value='Deleted Rule'/>"));
        createUser("erin", "Erin", "Secret-123");
        consoleScript("runTask Review review1");
        login();
        RepositoryResult rr = _repo.list(Type.WORK_ITEM, new AttributeCondition[] {
            new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQ, "tester") });
        String html = page("account/attestModify.jsp?id=erin&newView=true&workItemId="
                           + URLEncoder.encode(rr.next().getId(), "UTF-8"));
        assertTrue(html, html.contains("name='garrefen.accountId'"));
    }

    /**
     * The attestation and remediation pages edit the user with the form the
     * rule of their work item chooses, and post the work item back; without
     * one they show the user form. The end user's partial edit shows his own
     * account; the redirect page goes on to its next page.
     */
    @Test
    public void reviewPagesShowTheFormTheirWorkItemChooses() throws Exception {
        importXml(REVIEW);
        createUser("erin", "Erin", "Secret-123");
        consoleScript("runTask Review review1");
        login();
        RepositoryResult rr = _repo.list(Type.WORK_ITEM, new AttributeCondition[] {
            new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQ, "tester") });
        String item = rr.next().getId();

        String[] pages = { "account/attestModify.jsp", "account/remModify.jsp" };
        String[] names = { "Erina", "Erika" };
        for (int i = 0; i < pages.length; i++) {
            String html = page(pages[i] + "?id=erin&newView=true&workItemId=" + URLEncoder.encode(item, "UTF-8"));
            assertTrue(html, html.contains("Reviewed First Name"));
            assertFalse(html, html.contains("name='garrefen.accountId'"));
            assertTrue(html, html.contains("name='workItemId' value='" + item + "'"));
            assertEquals("redirect:/account/list.jsp",
                         page(pages[i], "id", "erin", "workItemId", item, "command", "Save", "global.firstname", names[i]));
            assertEquals(names[i], ((WSUser)_repo.get(Type.USER, "erin")).getAttribute("firstname"));

            html = page(pages[i] + "?id=erin&newView=true");
            assertTrue(html, html.contains("name='garrefen.accountId'"));
            assertFalse(html, html.contains("Reviewed First Name"));
        }

        // the request menu's link to change one's own account
        String html = page("user/partialEdit.jsp?newView=true");
        assertTrue(html, html.contains("name='garrefen.accountId' value='tester'"));
        // the redirect page reads the user's own view and goes on to its next page
        assertEquals("redirect:/user/main.jsp", page("user/redirect.jsp"));
    }
}
