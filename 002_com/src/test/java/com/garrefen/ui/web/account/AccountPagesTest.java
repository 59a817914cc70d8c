package com.garrefen.ui.web.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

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
        _repo.add(PersistentObject.create("<TaskDefinition name='Bulk Actions Task' "
                                          + "executor='com.garrefen.bulkop.BulkOpTask' execMode='sync'/>"), "test");
        String html = page("account/bulkop.jsp", "command", BulkOpForm.COMMAND_OK,
                           BulkOpForm.BULK_OP, BulkOpForm.OP_FROM_INPUT,
                           BulkOpForm.ALLOW_CREATES, "true",
                           BulkOpForm.TEXT_AREA, "command,user,global.firstname,password\n"
                           + "Create,bsmith,Bob,Secret-456\n");
        // the results page offers the task's results for download
        assertTrue(html, html.contains(BulkOpForm.CMD_DL));
        // the task runs synchronously: the user is there now
        assertNotNull(html, _repo.getIfExists(Type.USER, "bsmith"));
    }
}
