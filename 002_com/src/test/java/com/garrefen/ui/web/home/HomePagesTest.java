package com.garrefen.ui.web.home;

import static org.junit.Assert.assertTrue;

import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Home: the home page shows the ticker's counts of audit records, as the
 * ticker settings of sample/adminforms.xml ask for them, and links to the
 * resource status page, which tests each resource.
 */
public class HomePagesTest extends WebPagesFixture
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
    public void homePageShowsTheTickerAndTheResourcesStatus() throws Exception
    {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/adminforms.xml");
        String html = page("home/index.jsp");
        assertTrue(html, Pattern.compile("Audit events today:[1-9]").matcher(html).find());
        // the ticker's script element ends, so its body shows
        assertTrue(html, html.contains("IETicker.js\"&gt; &lt;/script&gt;&lt;/head&gt;"));
        assertTrue(html, html.contains("href='" + HomePage.RESOURCE_STATUS_URL + "'"));

        html = page(HomePage.RESOURCE_STATUS_URL);
        assertTrue(html, html.contains("<td>Accounts</td>"));
        assertTrue(html, html.contains("resup.gif"));
    }
}
