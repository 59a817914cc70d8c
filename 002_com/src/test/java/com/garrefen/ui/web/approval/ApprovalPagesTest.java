/*
 * Exercises the approval pages against a one-step workflow whose manual action gives an approval
 * work item to tester and then branches on the APPROVAL variable to set decision to approved or
 * rejected. Before each test the workflow and task forms are imported and case approval1 is
 * started. The tests act on its work item through the edit page, the delegation pages and the
 * approvals list, and check the outcome by listing work items by owner and by reading the task
 * back through the console.
 */
package com.garrefen.ui.web.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Before;
import org.junit.Test;

/**
 * The work items of the administrator on the approvals page.
 */
public class ApprovalPagesTest extends WebPagesFixture
{
    /**
     * Each branch sets the decision variable, and the tests read its value from the task to tell
     * which branch ran.
     */
    static final String APPROVAL =
          "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
        + "<Garrefen>\n"
        + "<TaskDefinition name='Approval' executor='com.garrefen.workflow.WorkflowExecutor' execMode='sync' suspendable='true'>\n"
        + "  <Extension>\n"
        + "    <WFProcess name='Approval'>\n"
        + "      <Activity name='start'>\n"
        + "        <ManualAction name='Ask'><Owner name='tester'/><Argument name='workItemType' value='approval'/></ManualAction>\n"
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

    /**
     * Runs before each test, so each test begins with case approval1 already waiting on a work
     * item owned by tester.
     */
    @Before
    public void waitingApproval() throws Exception
    {
        importXml(APPROVAL);
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/taskforms.xml");
        consoleScript("runTask Approval approval1");
    }

    /** The id of the first work item of the user. */
    String workItem(String owner) throws Exception
    {
        // When the owner has several work items only the first one returned is used; null means
        // the owner has none.
        RepositoryResult rr = _repo.list(Type.WORK_ITEM, new AttributeCondition[] {
            new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQ, owner) });
        return rr.hasNext() ? rr.next().getId() : null;
    }

    /** Posts the work item page's Save with the button or fields given. */
    String saveWorkItem(String id, String... fields) throws Exception
    {
        // Opens the item's page in a new view first, as a browser would before posting to it.
        page("approval/workItemEdit.jsp?newView=true&id=" + id);
        // The first four entries hold the Save command and the id, so the caller's name, value
        // pairs follow from index 4; the four strings of a forward give an array of eight.
        String[] params = new String[fields.length + 4];
        params[0] = "command";
        params[1] = "Save";
        params[2] = "id";
        params[3] = id;
        System.arraycopy(fields, 0, params, 4, fields.length);
        return page("approval/workItemEdit.jsp", params);
    }

    @Test
    public void workItemPageApprovesRejectsAndForwards() throws Exception
    {
        createUser("bob", "Bob", "Secret-456");
        String id = workItem("tester");
        String html = page("approval/workItemEdit.jsp?newView=true&id=" + id);
        assertTrue(html, html.contains("value='approve'") && html.contains("name='workItem.forwardTo'"));

        // forward: the item goes to bob, the case still waits
        saveWorkItem(id, "workItem.action", "forward", "workItem.forwardTo", "bob");
        // Forwarding changes the owner, so the same id is now found under the second user and none
        // under tester.
        assertEquals(id, workItem("bob"));
        assertEquals(null, workItem("tester"));
        // a user who does not exist is refused, the item stays
        String refused = saveWorkItem(id, "workItem.action", "forward", "workItem.forwardTo", "nobody");
        assertTrue(refused, refused.contains("nobody"));
        assertEquals(id, workItem("bob"));

        // approve: the process goes on to its end
        String next = saveWorkItem(id, "workItem.action", "approve");
        // A successful save answers with a redirect back to the approvals list instead of a page.
        assertTrue(next, next.startsWith("redirect:") && next.contains("approval/approval.jsp"));
        String task = consoleScript("getTask approval1");
        assertTrue(task, task.contains("value='approved'") && task.contains("state='finished'"));

        // reject: it takes the reject path
        consoleScript("runTask Approval approval2");
        // The approval1 item was forwarded and is done, so tester's first work item now belongs to
        // approval2.
        saveWorkItem(workItem("tester"), "workItem.action", "reject");
        task = consoleScript("getTask approval2");
        assertTrue(task, task.contains("value='rejected'") && !task.contains("value='approved'"));
    }

    @Test
    public void delegatedApprovalsGoToTheDelegateUntilTheDelegationEnds() throws Exception
    {
        createUser("bob", "Bob", "Secret-456");
        String html = page("approval/delegateApprovers.jsp?newView=true");
        assertTrue(html, html.contains("delegate.delegateTo"));
        // without an end date the delegation is refused
        String refused = submit(html, "command", "Save", "delegate.delegateTo_other", "bob");
        assertTrue(refused, refused.contains("class='errors'"));
        assertEquals(null, ((WSUser)_repo.get(Type.USER, "tester")).getApproverDelegate());
        // Posting from the refused page adds the end date to the same form, and this time the save
        // redirects.
        String next = submit(refused, "command", "Save", "delegate.endDate", "12/31/2099");
        assertTrue(next, next.startsWith("redirect:"));
        consoleScript("runTask Approval approval2");
        // The case started while the delegation is active gives its work item to the delegate
        // instead of tester.
        assertNotNull(workItem("bob"));

        // other work items stay with their owner
        assertTrue(page("approval/delegateWorkItems.jsp?newView=true").contains("delegate.delegateTo"));
        page("approval/delegateApprovers.jsp?newView=true");
        page("approval/delegateApprovers.jsp", "command", "Save", "delegate.remove", "true");
        consoleScript("runTask Approval approval3");
        RepositoryResult rr = _repo.list(Type.WORK_ITEM, new AttributeCondition[] {
            new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQ, "tester") });
        // Two items: the untouched one of approval1 and the new one of approval3, which went to
        // tester because the delegation was removed first.
        assertEquals(2, rr.getRowCount());
    }

    @Test
    public void approvingMyWorkItemAfterConfirmationEndsTheProcess() throws Exception
    {
        String list = page("approval/approval.jsp");
        String id = checkbox(list, "select");
        assertNotNull(list, id);
        assertTrue(list, list.contains("approval/workItemEdit.jsp"));

        // Approving from the list first answers with a confirmation page; only the Ok post
        // completes the item.
        String confirm = page("approval/approval.jsp", "command", "Approve", "select", id);
        assertTrue(confirm, confirm.contains("Ok"));
        page("approval/approval.jsp", "command", "Ok");

        String task = consoleScript("getTask approval1");
        assertTrue(task, task.contains("value='approved'") && task.contains("state='finished'"));
        // With the only item done, the list has no selection checkbox left.
        assertEquals(null, checkbox(page("approval/approval.jsp"), "select"));
    }
}
