package com.garrefen.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.adapter.LocalFileResourceAdapter;
import com.garrefen.adapter.ResourceManager;
import com.garrefen.object.Resource;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;
import com.garrefen.util.Base64;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The tree-browser servlets answer the applets' and tables' requests with
 * the data of the logged-in administrator's session.
 */
public class TreeBrowserServletsTest extends WebPagesFixture
{
    /**
     * Logs in as the login page does: the subject in the HTTP session and
     * its session pooled (one pooled by an earlier test belongs to a
     * server that has stopped).
     */
    @Override
    protected void login() throws Exception
    {
        super.login();
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    /** The servlet's answer to a GET with the parameters given as name, value... */
    String get(HttpServlet servlet, String... params) throws Exception
    {
        _sim.resetRequest();
        _sim.getRequest().setMethod("GET");
        Map map = new HashMap();
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], new String[] { params[i + 1] });
        _sim.getRequest().setParameters(map);
        servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }

    /** The id of the row holding the text given. */
    static String rowId(String xml, String text)
    {
        Matcher m = Pattern.compile("<Row id='([^']*)'[^>]*>(?:(?!</Row>).)*" + Pattern.quote(text)).matcher(xml);
        assertTrue(xml, m.find());
        return m.group(1);
    }

    @Test
    public void resourceTreeGoesFromTheRootToTypesToResources() throws Exception
    {
        ResourceTreeBrowserServlet servlet = new ResourceTreeBrowserServlet();

        String xml = get(servlet, "format", "xml", "request", "initialize");
        assertTrue(xml, xml.startsWith("<ServletResponse>"));
        assertEquals(AbstractTreeBrowserServlet.ROOT_ID, rowId(xml, "<Attr"));

        // the root holds the stand-in type, with the menu of a type
        String type = LocalFileResourceAdapter.getPrototypeResource().getTypeString();
        String typeName = ResourceManager.getTypeDisplayString(session().getCache(), Locale.getDefault(), type);
        xml = get(servlet, "format", "xml", "id", AbstractTreeBrowserServlet.ROOT_ID);
        String typeId = rowId(xml, typeName);
        assertEquals(type, ResourceTreeBrowserServlet.unpackResType(typeId));
        assertTrue(xml, xml.contains("command='" + ResourceTreeBrowserServlet.NEW_RESOURCE_COMMAND + "'"));

        // the type holds its resources, leaves with the resource menu
        xml = get(servlet, "format", "xml", "id", typeId);
        String resId = rowId(xml, ">Accounts<");
        assertEquals("Accounts", ResourceTreeBrowserServlet.unpackResource(resId));
        assertTrue(xml, xml.contains("expands='false'"));
        assertTrue(xml, xml.contains("command='" + ResourceTreeBrowserServlet.DELETE_RESOURCE_COMMAND + "'"));

        // a resource has nothing below it
        xml = get(servlet, "format", "xml", "id", resId);
        assertFalse(xml, xml.contains("<Row"));
    }

    @Test
    public void treesAnswerErrorsThroughTheirFormat() throws Exception
    {
        // an expand without an id is refused as an alert
        String xml = get(new ResourceTreeBrowserServlet(), "format", "xml");
        assertTrue(xml, xml.contains("<Error") && xml.contains("ALERT"));

        // without a login subject the applet is told to log out, in either format
        _sim.getSession().removeAttribute("_wsSubj");
        xml = get(new AccountTreeBrowserServlet(), "format", "xml", "request", "initialize");
        assertTrue(xml, xml.contains("LOGOUT"));
        String scand = get(new CapabilityTreeBrowserServlet(), "id", "'__root__'");
        assertTrue(scand, scand.startsWith("ERROR@ERROR@LOGOUT$"));
    }

    @Test
    public void accountCapabilityAndUserTreesServeTheirRoots() throws Exception
    {
        createUser("jdoe", "John", "Secret-123");

        // the account tree's user view lists the organization's users
        String xml = get(new AccountTreeBrowserServlet(), "format", "xml", "request", "initialize",
                         AccountTreeBrowserServlet.VIEW_PARAM, AccountTreeBrowserServlet.USER_VIEW);
        assertTrue(xml, xml.contains(">jdoe<"));

        // the capability tree lists the capabilities, tester's among them
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
                  + "<Garrefen><AdminGroup name='Help Desk'/></Garrefen>\n");
        String lines = get(new CapabilityTreeBrowserServlet(), "id", "'__root__'");
        assertTrue(lines, lines.contains("Configurator") && lines.contains("Help Desk"));
        assertFalse(lines, lines.startsWith("ERROR"));

        // the user tree's root lists the top organization
        lines = get(new TreeBrowserServlet(), "id", "'__root__'");
        assertFalse(lines, lines.startsWith("ERROR"));
        String top = lines.substring(0, lines.indexOf('@'));
        assertEquals("Top", TreeBrowserServlet.unpackName(top));
        assertTrue(lines, lines.startsWith(top + "@Top@"));
    }

    @Test
    public void capabilityWhoseIdHasAPeriodShowsItsMembers() throws Exception
    {
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
                  + "<Garrefen><AdminGroup id='#ID#Help.Tier1' name='Tier One'/>"
                  + "<AdminGroup id='#ID#Help.Desk' name='Help Desk'><AdminGroups>"
                  + "<ObjectRef type='AdminGroup' id='#ID#Help.Tier1' name='Tier One'/></AdminGroups></AdminGroup></Garrefen>\n");
        String lines = get(new CapabilityTreeBrowserServlet(), "id", "'__root__'");
        Matcher m = Pattern.compile("(?m)^([^@]*)@Help Desk").matcher(lines);
        assertTrue(lines, m.find());
        String members = get(new CapabilityTreeBrowserServlet(), "id", m.group(1));
        assertTrue(members, members.contains("@Tier One"));
    }
}
