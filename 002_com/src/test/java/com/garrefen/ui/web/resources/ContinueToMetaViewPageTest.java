package com.garrefen.ui.web.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * The page between the resources and the meta views: a form without a
 * view whose Save goes on to the meta views and whose Cancel goes back.
 */
public class ContinueToMetaViewPageTest extends WebPagesFixture
{
    @Test
    public void continueGoesToMetaViewsAndCancelBackToResources() throws Exception
    {
        String html = page("resources/continueToMetaView.jsp");
        // its buttons set the command the form posts
        assertTrue(html, html.contains(".value=&#39;Save&#39;") && html.contains(".value=&#39;Cancel&#39;"));
        assertEquals("redirect:/metaview/index.jsp", page("resources/continueToMetaView.jsp", "command", "Save"));
        assertEquals("redirect:/resources/list.jsp", page("resources/continueToMetaView.jsp", "command", "Cancel"));
    }
}
