/*
 * Tests of the resource object pages, using groups of the resource Accounts. The results are
 * checked in a properties file next to the accounts file, named by adding ".Group", whose keys
 * take the form "group/attribute". Each successful save is expected to redirect to the resource
 * list, while refused changes stay on the page. The last two tests call
 * Session.listResourceObjects directly to check when its kept lists are reused, when they are
 * dropped, and that each call's filter still applies to them.
 */
package com.garrefen.ui.web.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The objects of a resource: groups on the stand-in resource "Accounts"
 * are created, found, edited, renamed, copied and deleted, each on its
 * page.
 */
public class ResourceObjectPagesTest extends WebPagesFixture
{
    /**
     * The redirect each successful save is expected to answer with.
     */
    static final String LIST = "redirect:/resources/list.jsp";

    @Override
    protected void login() throws Exception
    {
        // The fixture's session is pooled into the simulated HTTP session, as the login page does.
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    /** The groups in the stand-in resource's file of groups. */
    Properties groups() throws Exception
    {
        Properties p = new Properties();
        File f = new File(_accounts.getPath() + ".Group");
        // Before any group is made the file may not exist, and then an empty Properties is
        // returned, which is what lets 591 check that every group is gone.
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    /** Creates a group on the create page: resource and type first, then the rest. */
    String create(String name, String description) throws Exception
    {
        // newView starts a fresh form; Recalculate with resource and type makes the page render
        // that type's attribute fields, and only then is Save posted.
        page("resources/objectCreate.jsp?newView=true");
        String html = page("resources/objectCreate.jsp", "command", "Recalculate",
                           "resourceName", "Accounts", "objectType", "Group");
        assertTrue(html, html.contains("name='attributes.description'"));
        return page("resources/objectCreate.jsp", "command", "Save", "objectName", name,
                    "attributes.description", description);
    }

    @Test
    public void groupsAreCreatedFoundEditedRenamedCopiedAndDeleted() throws Exception
    {
        assertEquals(LIST, create("admins", "Administrators"));
        assertEquals("Administrators", groups().getProperty("admins/description"));

        // the edit page creates one too
        String create = "resources/objectModify.jsp?action=create&resName=Accounts&objType=Group";
        String html = page(create + "&newView=true");
        assertTrue(html, html.contains("name='attributes.name'"));
        assertEquals(LIST, page(create, "command", "Save", "attributes.name", "staff",
                                "attributes.description", "Staff"));

        // list the groups, then find some
        html = page("resources/objectFind.jsp?newView=true&resName=Accounts");
        assertTrue(html, html.contains("admins") && html.contains("staff"));
        // A query value alone, "st", is expected to find staff and not admins.
        html = page("resources/objectFind.jsp", "command", "Recalculate", "query.value", "st");
        assertTrue(html, html.contains("staff"));
        assertFalse(html, html.contains("admins"));
        // A description containing "ministr" matches "Administrators", so only admins is expected.
        html = page("resources/objectFind.jsp", "command", "Recalculate", "query.attribute", "description",
                    "query.operator", "contains", "query.value", "ministr");
        assertTrue(html, html.contains("admins"));
        assertFalse(html, html.contains("staff"));

        // edit
        String staff = "resources/objectModify.jsp?action=update&resName=Accounts&objType=Group&objName=staff&objId=staff";
        html = page(staff + "&newView=true");
        assertTrue(html, html.contains("Staff"));
        assertEquals(LIST, page(staff, "command", "Save", "attributes.description", "Staff members"));
        assertEquals("Staff members", groups().getProperty("staff/description"));

        // rename, save as
        page("resources/objectRename.jsp?newView=true");
        assertEquals(LIST, page("resources/objectRename.jsp", "command", "Save", "resourceName", "Accounts",
                                "objectType", "Group", "objectId", "staff", "newName", "team"));
        // After the rename, no "staff/" entry is expected and the group is kept under the name
        // team.
        assertNull(groups().getProperty("staff/"));
        assertEquals("team", groups().getProperty("team/name"));
        // Save as copies team to crew and keeps team, so both end up with the same description.
        String saveas = "resources/objectModify.jsp?action=saveas&resName=Accounts&objType=Group"
            + "&objName=team&objId=team&newName=crew";
        page(saveas + "&newView=true");
        assertEquals(LIST, page(saveas, "command", "Save"));
        assertEquals("Staff members", groups().getProperty("crew/description"));
        assertEquals("Staff members", groups().getProperty("team/description"));

        // delete, on the delete page and on the edit page
        page("resources/objectDelete.jsp?newView=true");
        // The ids are a comma-separated list, here with a space after the comma, so two groups are
        // deleted at once.
        assertEquals(LIST, page("resources/objectDelete.jsp", "command", "Save", "resourceName", "Accounts",
                                "objectType", "Group", "objectIds", "admins, team"));
        String crew = "resources/objectModify.jsp?action=delete&resName=Accounts&objType=Group&objName=crew&objId=crew";
        page(crew + "&newView=true");
        assertEquals(LIST, page(crew, "command", "Save"));
        assertTrue(groups().toString(), groups().isEmpty());
    }

    @Test
    public void refusedChangesStayOnThePageWithAnError() throws Exception
    {
        assertEquals(LIST, create("admins", "Administrators"));
        assertEquals(LIST, create("staff", "Staff"));

        // a name that is taken is refused, on create and on rename
        String html = create("admins", "Others");
        // Creating a second admins is refused, and the first group's description stays as it was.
        assertFalse(html, html.startsWith("redirect:"));
        assertEquals("Administrators", groups().getProperty("admins/description"));
        page("resources/objectRename.jsp?newView=true");
        html = page("resources/objectRename.jsp", "command", "Save", "resourceName", "Accounts",
                    "objectType", "Group", "objectId", "staff", "newName", "admins");
        assertFalse(html, html.startsWith("redirect:"));
        assertEquals("Staff", groups().getProperty("staff/description"));

        // an object that is not there is reported; the others are still deleted
        page("resources/objectDelete.jsp?newView=true");
        html = page("resources/objectDelete.jsp", "command", "Save", "resourceName", "Accounts",
                    "objectType", "Group", "objectIds", "nobody,staff");
        // The missing id, nobody, keeps the page from redirecting and is named in the response,
        // yet staff is still deleted.
        assertFalse(html, html.startsWith("redirect:"));
        assertTrue(html, html.contains("nobody"));
        assertNull(groups().getProperty("staff/"));
        assertEquals("Administrators", groups().getProperty("admins/description"));
    }

    @Test
    public void cachedListsAreKeptUntilClearedOrChangedOnAPage() throws Exception
    {
        Session s = session();
        // With the fifth argument true the call may answer from a kept list; nothing has been made
        // yet, so the list is empty.
        assertEquals(Collections.emptyList(), s.listResourceObjects("Group", "Accounts", null, "tester", true, 0, false));

        // a group made on the resource itself is not seen in the kept list
        GenericObject group = new GenericObject();
        group.put("objectType", "Group");
        group.put("objectId", "outside");
        // The group is made through the adapter proxy, bypassing the pages, so the kept list is
        // not told.
        ResourceAdapterBase.getAdapterProxy((Resource)_repo.get(Type.RESOURCE, "Accounts"), s).createObject(group, null);
        assertEquals(Collections.emptyList(), s.listResourceObjects("Group", "Accounts", null, "tester", true, 0, false));
        // With false the resource is asked again and outside is seen, while 631 still gets the
        // kept empty list.
        assertEquals(Arrays.asList("outside"), s.listResourceObjects("Group", "Accounts", null, "tester", false, 0, false));
        // Clearing this user's list for Group on Accounts makes the next kept-list call return
        // outside.
        s.clearResourceObjectListCache("tester", "Group", "Accounts");
        assertEquals(Arrays.asList("outside"), s.listResourceObjects("Group", "Accounts", null, "tester", true, 0, false));

        // a group made on a page drops the kept lists
        assertEquals(LIST, create("admins", "Administrators"));
        // A create through the page drops the kept lists, so both groups are listed, admins before
        // outside.
        assertEquals(Arrays.asList("admins", "outside"), s.listResourceObjects("Group", "Accounts", null, "tester", true, 0, false));
        s.logout();
    }

    @Test
    public void keptListsAnswerTheConditionsOfEachCall() throws Exception
    {
        assertEquals(LIST, create("admins", "Administrators"));
        assertEquals(LIST, create("staff", "Staff"));
        Session s = session();
        Map options = new HashMap();
        // The attributes option filters by description, and each of these calls is expected to get
        // only its own match from the kept list.
        options.put("attributes", Collections.singletonMap("description", "Staff"));
        assertEquals(Arrays.asList("staff"), s.listResourceObjects("Group", "Accounts", options, "tester", true, 0, false));
        options.put("attributes", Collections.singletonMap("description", "Administrators"));
        assertEquals(Arrays.asList("admins"), s.listResourceObjects("Group", "Accounts", options, "tester", true, 0, false));
        assertEquals(Arrays.asList("admins", "staff"), s.listResourceObjects("Group", "Accounts", null, "tester", true, 0, false));
        s.logout();
    }
}
