package com.garrefen.ui.web.debug;

import static org.junit.Assert.assertTrue;

import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The debug pages read the running server: the object sizes page counts
 * the repository's objects by type.
 */
public class DebugPagesTest extends WebPagesFixture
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
    public void sizesPageCountsTheRepositorysObjects() throws Exception
    {
        String html = page("debug/sizes.jsp");
        // one Resource ("Accounts") and one ObjectGroup (Top)
        assertTrue(html, Pattern.compile("Resource<[^0-9]*>1<", Pattern.DOTALL).matcher(html).find());
        assertTrue(html, Pattern.compile("ObjectGroup<[^0-9]*>1<", Pattern.DOTALL).matcher(html).find());
    }
}
