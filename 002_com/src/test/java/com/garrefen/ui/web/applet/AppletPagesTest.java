package com.garrefen.ui.web.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.ui.web.WebPagesFixture;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The pages that host the tree applets, asked for through the front
 * servlet: each writes the applet tag with its code base and the
 * parameters that point the applet at its tree-browser servlet.
 */
public class AppletPagesTest extends WebPagesFixture
{
    /** The applet's object tag in a page; fails when there is none. */
    static String appletTag(String html)
    {
        Matcher m = Pattern.compile("<OBJECT [^>]*>").matcher(html);
        assertTrue("no applet in " + html, m.find());
        return m.group();
    }

    /** The params of an applet, by upper-case name. */
    static Map params(String html)
    {
        Map params = new HashMap();
        Matcher m = Pattern.compile("<param name=[\"']?([^\"'> ]+)[\"']? value=(?:\"([^\"]*)\"|'([^']*)')",
                                    Pattern.CASE_INSENSITIVE).matcher(html);
        while (m.find())
            params.put(m.group(1).toUpperCase(), (m.group(2) != null) ? m.group(2) : m.group(3));
        return params;
    }

    @Test
    public void treePagesWriteTheirAppletWithItsServlet() throws Exception
    {
        // the user tree's menus come from the product's user actions configuration
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/userforms.xml");
        login();
        String[][] pages = {
            { "resources/resourceTree.jsp", "servlet/resourcetreebrowser" },
            { "resources/reconacctlist.jsp", "servlet/accttreebrowser" },
            { "account/userTree.jsp", "servlet/treebrowser" },
            { "security/capabilitylist.jsp", "servlet/capabilitytreebrowser" },
        };
        for (int i = 0; i < pages.length; i++) {
            String html = page(pages[i][0]);
            String tag = appletTag(html);
            assertTrue(pages[i][0] + ": " + tag, tag.contains("codebase=\"applet/\""));
            assertTrue(pages[i][0] + ": " + tag, tag.contains("classid=\"java:com.garrefen.ui.web.applet.tree.JTreeGridApplet.class\""));
            Map params = params(html);
            assertEquals(pages[i][0], pages[i][1], params.get("GET_DOC"));
            // the applet resolves the servlet and its images against the page's address
            assertEquals(pages[i][0], "http://localhost/", params.get("BASE_URL"));
            assertNotNull(pages[i][0], params.get("HEADER"));
            // the page posts back to itself, as the applet's menu actions submit it
            assertTrue(pages[i][0], html.contains("<form method='post' action='" + pages[i][0] + "'>"));
        }
    }
}
