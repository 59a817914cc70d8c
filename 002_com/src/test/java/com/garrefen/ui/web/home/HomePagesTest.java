package com.garrefen.ui.web.home;

import static org.junit.Assert.assertTrue;

import com.garrefen.object.PersistentObject;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Home: the home page shows the ticker's counts of audit records, as the
 * ticker settings ask for them, and links to the resource status page,
 * which tests each resource.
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
        _repo.add(PersistentObject.create(
            "<Configuration id='#ID#Configuration.TickerConfig' name='Ticker Configuration'><Extension><Object>"
            + "<Attribute name='tickerData'><List><Object>"
            + "<Attribute name='title' value='By tester:'/>"
            + "<Attribute name='attrConditions'><List><Object>"
            + "<Attribute name='attrName' value='Subject'/><Attribute name='operator' value='equals'/>"
            + "<Attribute name='operand' value='tester'/></Object></List></Attribute>"
            + "</Object></List></Attribute></Object></Extension></Configuration>"), "test");
        String html = page("home/index.jsp");
        assertTrue(html, Pattern.compile("By tester:[1-9]").matcher(html).find());
        assertTrue(html, html.contains("href='" + HomePage.RESOURCE_STATUS_URL + "'"));

        html = page(HomePage.RESOURCE_STATUS_URL);
        assertTrue(html, html.contains("<td>Accounts</td>"));
        assertTrue(html, html.contains("resup.gif"));
    }
}
