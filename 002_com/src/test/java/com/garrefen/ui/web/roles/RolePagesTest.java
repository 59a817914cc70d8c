package com.garrefen.ui.web.roles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.Role;
import com.garrefen.object.Type;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.List;

import org.junit.Test;

/**
 * Roles: a role made on roles/modify.jsp (through the Role view and the
 * form of sample/adminforms.xml) is found on roles/findrole.jsp, listed on
 * roles/rolelist.jsp, edited through its link there and deleted with the
 * list's Delete button.
 */
public class RolePagesTest extends WebPagesFixture
{
    /**
     * Logs in as the login page does, pooling the session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception
    {
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    @Test
    public void roleIsCreatedListedEditedAndDeleted() throws Exception
    {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/adminforms.xml");
        String html = page("roles/modify.jsp?newView=true");
        assertTrue(html, html.contains("name='description'"));
        html = page("roles/modify.jsp", "command", "Save", "name", "Clerk",
                    "description", "front desk", "resources", "Accounts");
        Role role = (Role)_repo.getIfExists(Type.ROLE, "Clerk");
        assertNotNull(html, role);
        assertEquals("front desk", role.getDescription());
        List resources = role.getAssignedRefs(Type.RESOURCE);
        assertEquals("Accounts", ((ObjectRef)resources.get(0)).getNameOrId());

        // found by its name on the find page, which posts to the results
        html = page("roles/findrole.jsp");
        assertTrue(html, html.contains("action='roles/dofindrole.jsp'"));
        String op = html.replaceAll("(?s).*<select name='nameMatchSelect'[^>]*><option value='([^']*)'.*", "$1");
        String field = html.replaceAll("(?s).*<input type='hidden' name='nameFieldSelect' value='([^']*)'.*", "$1");
        html = page("roles/dofindrole.jsp", "searchrow", "nameMatchCheckbox", "nameFieldSelect", field,
                    "nameMatchSelect", op, "nameMatchText", "Clerk");
        assertTrue(html, html.contains(">Clerk<"));

        // the roles page offers it to its actions
        html = page("roles/list.jsp");
        assertTrue(html, html.contains("<option value='Clerk'>"));

        // the list links the role to its edit page
        html = page("roles/rolelist.jsp");
        assertTrue(html, html.contains(">Clerk<"));
        String link = html.replaceAll("(?s).*href=\"([^\"]*)\">Clerk.*", "$1").replace("&amp;", "&");
        html = page(link);
        assertTrue(html, html.contains("front desk"));
        page("roles/modify.jsp", "command", "Save", "description", "back office");
        assertEquals("back office", ((Role)_repo.getIfExists(Type.ROLE, "Clerk")).getDescription());

        // the New button goes to a new role's page, Delete deletes the checked roles
        assertEquals("redirect:/roles/modify.jsp?newView=true", page("roles/rolelist.jsp", "New...", "New"));
        html = page("roles/rolelist.jsp");
        String select = checkbox(html, "select");
        assertEquals("redirect:/roles/rolelist.jsp", page("roles/rolelist.jsp", "Delete", "Delete", "select", select));
        assertNull(_repo.getIfExists(Type.ROLE, "Clerk"));
    }

    @Test
    public void roleWithoutANameOrWithAnUnknownResourceIsRefusedOnThePage() throws Exception
    {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/adminforms.xml");
        page("roles/modify.jsp?newView=true");
        String html = page("roles/modify.jsp", "command", "Save", "description", "no name");
        assertTrue(html, html.contains("A name is needed"));
        html = page("roles/modify.jsp", "command", "Save", "name", "Clerk", "resources", "Nowhere");
        assertTrue(html, html.contains("<li>Resource:Nowhere</li>"));
        assertNull(_repo.getIfExists(Type.ROLE, "Clerk"));
        // the view kept on the page saves once the resource is right
        page("roles/modify.jsp", "command", "Save", "resources", "Accounts");
        assertNotNull(_repo.getIfExists(Type.ROLE, "Clerk"));
    }
}
