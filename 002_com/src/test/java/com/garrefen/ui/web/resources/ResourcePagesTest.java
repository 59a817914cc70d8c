package com.garrefen.ui.web.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.adapter.LocalFileResourceAdapter;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.io.File;

import org.junit.Test;

/**
 * Resources: a resource of the stand-in type is created on the create
 * page, edited, tested, renamed, saved under another name and deleted,
 * each on its page, and the list page shows the resources.
 */
public class ResourcePagesTest extends WebPagesFixture
{
    static final String LIST = "redirect:/resources/list.jsp";

    /**
     * Logs in as the login page does, pooling the session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception
    {
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    Resource resource(String name) throws Exception
    {
        return (Resource)_repo.getIfExists(Type.RESOURCE, name);
    }

    @Test
    public void resourceIsCreatedEditedTestedRenamedCopiedAndDeleted() throws Exception
    {
        String html = page("resources/list.jsp");
        assertTrue(html, html.contains("Accounts"));

        // create: the new-resource menu gives the type's display name
        File hr = new File(tmp.getRoot(), "hr.properties");
        html = page("resources/create.jsp?displayName=" + LocalFileResourceAdapter.TYPE);
        assertTrue(html, html.contains("name='attributes.file'"));
        assertEquals(LIST, page("resources/create.jsp", "command", "Save", "name", "HR",
                                "attributes.file", hr.getPath()));
        assertEquals(hr.getPath(), resource("HR").getResourceAttributeVal(LocalFileResourceAdapter.RA_FILE));
        assertEquals(LocalFileResourceAdapter.TYPE, resource("HR").getTypeString());

        // edit
        File moved = new File(tmp.getRoot(), "hr2.properties");
        html = page("resources/modify.jsp?newView=true&id=HR");
        assertTrue(html, html.contains(hr.getPath()));
        assertEquals(LIST, page("resources/modify.jsp?id=HR", "command", "Save", "attributes.file", moved.getPath()));
        assertEquals(moved.getPath(), resource("HR").getResourceAttributeVal(LocalFileResourceAdapter.RA_FILE));
        assertNull(_repo.getLockInfo(Type.RESOURCE, resource("HR").getId()));

        // test: the notice goes to the resources page
        page("resources/modify.jsp?newView=true&action=test&id=HR");
        assertEquals(LIST, page("resources/modify.jsp?action=test&id=HR", "command", "Save"));
        assertNotNull(_sim.getSession().getAttribute("noticeMessage"));

        // rename, save as, delete
        assertEquals(LIST, page("resources/rename.jsp", "command", "Save", "resourceName", "HR", "newName", "Staff"));
        assertNull(resource("HR"));
        assertEquals(moved.getPath(), resource("Staff").getResourceAttributeVal(LocalFileResourceAdapter.RA_FILE));
        assertEquals(LIST, page("resources/saveas.jsp", "command", "Save", "resourceName", "Staff", "newName", "Staff Copy"));
        assertEquals(moved.getPath(), resource("Staff Copy").getResourceAttributeVal(LocalFileResourceAdapter.RA_FILE));
        assertNotNull(resource("Staff"));

        html = page("resources/list.jsp?newView=true");
        assertTrue(html, html.contains("Staff Copy"));
        assertEquals(LIST, page("resources/delete.jsp", "command", "Save", "resourceNames", "Staff, Staff Copy"));
        assertNull(resource("Staff"));
        assertNull(resource("Staff Copy"));
        assertNotNull(resource("Accounts"));
    }

    @Test
    public void refusedChangesStayOnThePageWithAnError() throws Exception
    {
        // a configuration that fails its test is reported and not saved
        File nowhere = new File(new File(tmp.getRoot(), "missing"), "a.properties");
        page("resources/modify.jsp?newView=true&action=test&id=Accounts");
        String html = page("resources/modify.jsp?action=test&id=Accounts", "command", "Save",
                           "attributes.file", nowhere.getPath());
        assertFalse(html, html.startsWith("redirect:"));
        assertTrue(html, html.contains("Resource test failed"));
        assertEquals(_accounts.getPath(), resource("Accounts").getResourceAttributeVal(LocalFileResourceAdapter.RA_FILE));

        // a new name that is taken is refused
        html = page("resources/rename.jsp", "command", "Save", "resourceName", "Accounts", "newName", "Accounts");
        assertFalse(html, html.startsWith("redirect:"));
        assertNotNull(resource("Accounts"));

        // a resource that is not there is reported; the others are still deleted
        assertEquals(LIST, page("resources/saveas.jsp", "command", "Save", "resourceName", "Accounts", "newName", "Old"));
        html = page("resources/delete.jsp", "command", "Save", "resourceNames", "Nothing,Old");
        assertFalse(html, html.startsWith("redirect:"));
        assertTrue(html, html.contains("Nothing"));
        assertNull(resource("Old"));
    }

    @Test
    public void conditionGoesBackCheckedWithItsOperatorsName() throws Exception
    {
        // the page that asks for a condition hands it over in the HTTP session
        GenericObject given = new GenericObject();
        given.put("attribute", "lastname");
        _sim.getSession().setAttribute(ConditionForm.HTTP_ATT_CONDITION, given.toXml());
        String html = page("resources/condition.jsp");
        assertTrue(html, html.contains("lastname"));

        // an operator that is none is refused
        html = page("resources/condition.jsp", "command", "Save",
                    "condition.operator", "sounds like", "condition.value", "Sm");
        assertFalse(html, html.startsWith("redirect:"));

        // shown by its display name, kept by its name
        assertEquals(LIST, page("resources/condition.jsp", "command", "Save",
                                "condition.operator", "starts with", "condition.value", "Sm"));
        GenericObject cond = (GenericObject)_sim.getSession().getAttribute(ConditionForm.HTTP_ATT_CONDITION);
        assertEquals("lastname", cond.getString("attribute"));
        assertEquals(AttributeCondition.Operator.STARTS_WITH.getName(), cond.getString("operator"));
        assertEquals("Sm", cond.getString("value"));
    }
}
