/*
 * Runs a three-action workflow through WorkflowExecutor on a new user view, checking a successful
 * run and one refused by NewValidator. createThroughWorkflow builds the view, a TaskDefinition
 * whose extension is PROCESS parsed by XmlObjectFactory, and a TaskInstance holding the view in
 * its user variable. It runs the task in the caller's session and returns it. The tests read the
 * task's result and its WFCase extension after logging out.
 */
package com.garrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.WFCase;
import com.garrefen.object.WFProcess;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.workflow.WorkflowExecutor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The provision and NewValidator shortcuts of a workflow action, which
 * WFProcess turns into calls of WorkflowServices, and a call's output
 * that its Return copies to the case.
 */
public class WorkflowServicesTest extends ProvisioningFixture {

    /**
     * The start activity runs three actions in order: NewValidator gets the user, provision gets
     * the same view, and a WorkflowServices call with op getObject reads the Resource named
     * Accounts. That call's Return copies its object output into the case variable resource.
     * WF_ACCOUNT_CREATED is declared so its value can be read from the case afterwards.
     */
    static final String PROCESS =
          "<WFProcess name='Create User'>\n"
        + "  <Variable name='user'/>\n"
        + "  <Variable name='WF_ACCOUNT_CREATED'/>\n"
        + "  <Activity name='start'>\n"
        + "    <Action name='check' application='com.garrefen.provision.NewValidator'>\n"
        + "      <Argument name='user'><ref>user</ref></Argument>\n"
        + "    </Action>\n"
        + "    <Action name='create' application='provision'>\n"
        + "      <Argument name='user'><ref>user</ref></Argument>\n"
        + "    </Action>\n"
        + "    <Action name='read' application='com.garrefen.session.WorkflowServices'>\n"
        + "      <Argument name='op' value='getObject'/>\n"
        + "      <Argument name='type' value='Resource'/>\n"
        + "      <Argument name='name' value='Accounts'/>\n"
        + "      <Return from='object' to='resource'/>\n"
        + "    </Action>\n"
        + "    <Transition to='end'/>\n"
        + "  </Activity>\n"
        + "  <Activity name='end'/>\n"
        + "</WFProcess>\n";

    /** Runs the process with a new user view of that name in its variable user. */
    TaskInstance createThroughWorkflow(Session s, String name) throws Exception {
        GenericObject view = s.createView("User", null);
        view.put("garrefen.accountId", name);
        // The resource list holds the name Accounts as a plain string.
        List resources = new ArrayList();
        resources.add("Accounts");
        view.put("garrefen.resources", resources);
        view.put("password.password", "long-enough-1");

        TaskDefinition def = new TaskDefinition();
        def.setName("Create User");
        def.setExecutor(WorkflowExecutor.class.getName());
        // The process XML is parsed once per call, so each task gets its own WFProcess.
        def.setExtension((WFProcess)XmlObjectFactory.create(PROCESS));
        TaskInstance task = new TaskInstance();
        task.setName("create " + name);
        task.setDefinition(def);
        task.setOwner("tester");
        // The task shares the session's cache and is run with that same session, which the caller
        // logs out only after run returns.
        task.setCache(s.getCache());
        task.setVariable("user", view);
        new WorkflowExecutor().run(s, task);
        return task;
    }

    @Test
    public void provisionCreatesTheUserOfTheViewAndItsAccount() throws Exception {
        Session s = session();
        TaskInstance task = createThroughWorkflow(s, "wfuser");
        s.logout();

        // The result's XML serves as the failure message, so any error is shown in full.
        assertTrue(task.getResult().toXml(), !task.getResult().hasError());
        assertEquals("true", ((WFCase)task.getExtension()).getVariable("WF_ACCOUNT_CREATED"));
        // resource holds the Resource object the getObject call returned, not its name.
        assertEquals("Accounts", ((Resource)((WFCase)task.getExtension()).getVariable("resource")).getName());
        assertTrue(_repo.getIfExists(Type.USER, "wfuser") != null);
        // The new account shows up in the fixture's accounts map under the key wfuser/.
        assertTrue(accounts().containsKey("wfuser/"));
    }

    @Test
    public void newValidatorRefusesAUserThatExists() throws Exception {
        // taken already exists before the workflow runs, so the result must carry
        // SES_VIEW_USER_ALREADY_EXISTS.
        createUser("taken", "Tom", "long-enough-1");
        Session s = session();
        TaskInstance task = createThroughWorkflow(s, "taken");
        s.logout();

        assertTrue(task.getResult().toXml(), task.getResult().toXml().contains("SES_VIEW_USER_ALREADY_EXISTS"));
    }
}
