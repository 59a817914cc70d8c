package com.garrefen.ui.web.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Type;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.net.URLDecoder;
import java.util.Collections;

import org.junit.Test;

/**
 * Accounts / Bulk Actions: actions typed as CSV on account/bulkop.jsp run
 * as a task.
 */
public class AccountPagesTest extends WebPagesFixture {

    /**
     * Logs in as the login page does, pooling the session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception {
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    @Test
    public void bulkActionsFromCsvRunAsATask() throws Exception {
        String html = page("account/bulkop.jsp", "command", BulkOpForm.COMMAND_OK,
                           BulkOpForm.BULK_OP, BulkOpForm.OP_FROM_INPUT,
                           BulkOpForm.ALLOW_CREATES, "true",
                           BulkOpForm.TEXT_AREA, "command,user,global.firstname,password\n"
                           + "Create,bsmith,Bob,Secret-456\nCreate,cjones,Cy,Secret-789\n");
        // the results page offers the task's results for download
        assertTrue(html, html.contains(BulkOpForm.CMD_DL));
        // which its page's download button sends to the application's download servlet
        String dl = html.replaceAll("(?s).*value=&#39;(" + BulkOpForm.CMD_DL + "[^&]*)&#39;.*", "$1");
        String url = submit(html, "command", dl);
        assertTrue(url, url.startsWith("redirect:/servlet/streamdownload?id="));
        // which sends a row per action
        _sim.resetRequest();
        _sim.getRequest().setParameters(Collections.singletonMap("id", new String[] { URLDecoder.decode(url.replaceAll(".*id=", ""), "UTF-8") }));
        new StreamDownloadServlet().service(_sim.getRequest(), _sim.getResponse());
        String csv = _sim.getResponse().getContent();
        assertTrue(csv, csv.contains("Create bsmith,") && csv.indexOf("Create bsmith,") == csv.lastIndexOf("Create bsmith,"));
        // the task runs synchronously: the user is there now
        assertNotNull(html, _repo.getIfExists(Type.USER, "bsmith"));
    }
}
