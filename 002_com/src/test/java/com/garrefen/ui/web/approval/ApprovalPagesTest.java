package com.garrefen.ui.web.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Before;
import org.junit.Test;

/**
 * The work items of the administrator on the approvals page.
 */
public class ApprovalPagesTest extends WebPagesFixture
{
    static final String APPROVAL =
          "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
        + "<Garrefen>\n"
        + "<TaskDefinition name='Approval' executor='com.garrefen.workflow.WorkflowExecutor' execMode='sync' suspendable='true'>\n"
        + "  <Extension>\n"
        + "    <WFProcess name='Approval'>\n"
        + "      <Activity name='start'>\n"
        + "        <ManualAction name='Ask'><Owner name='tester'/></ManualAction>\n"
        + "        <Transition to='Approved'><eq><ref>APPROVAL</ref><s>true</s></eq></Transition>\n"
        + "        <Transition to='Rejected'/>\n"
        + "      </Activity>\n"
        + "      <Activity name='Approved'>\n"
        + "        <Action name='mark'><expression><set name='decision'><s>approved</s></set></expression></Action>\n"
        + "        <Transition to='end'/>\n"
        + "      </Activity>\n"
        + "      <Activity name='Rejected'>\n"
        + "        <Action name='mark'><expression><set name='decision'><s>rejected</s></set></expression></Action>\n"
        + "        <Transition to='end'/>\n"
        + "      </Activity>\n"
        + "      <Activity name='end'/>\n"
        + "    </WFProcess>\n"
        + "  </Extension>\n"
        + "</TaskDefinition>\n"
        + "</Garrefen>\n";

    @Before
    public void waitingApproval() throws Exception
    {
        importXml(APPROVAL);
        consoleScript("runTask Approval approval1");
    }

    @Test
    public void approvingMyWorkItemAfterConfirmationEndsTheProcess() throws Exception
    {
        String list = page("approval/approval.jsp");
        String id = checkbox(list, "select");
        assertNotNull(list, id);
        assertTrue(list, list.contains("approval/workItemEdit.jsp"));

        String confirm = page("approval/approval.jsp", "command", "Approve", "select", id);
        assertTrue(confirm, confirm.contains("Ok"));
        page("approval/approval.jsp", "command", "Ok");

        String task = consoleScript("getTask approval1");
        assertTrue(task, task.contains("value='approved'") && task.contains("state='finished'"));
        assertEquals(null, checkbox(page("approval/approval.jsp"), "select"));
    }
}
