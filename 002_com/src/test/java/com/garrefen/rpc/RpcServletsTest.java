package com.garrefen.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.TaskState;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.editor.util.J2EESimulator;
import com.garrefen.util.EncryptedData;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The servlets the pages and the password agents call: the status of a
 * running task, a report streamed as CSV, and a password changed on a
 * resource passed on to its user.
 */
public class RpcServletsTest extends ProvisioningFixture {

    J2EESimulator _sim = new J2EESimulator();

    /**
     * Calls the servlet with the parameters (name, value, ...) in the HTTP
     * session of tester as the login page leaves it; returns the body.
     */
    String call(HttpServlet servlet, String... params) throws Exception {
        _sim.resetRequest();
        Session s = session();
        // the web login keeps the browser's locale on the subject
        s.setLocale(Locale.getDefault());
        LoginHelper.poolSession(s, _sim.getSession(), null);
        Map map = new LinkedHashMap();
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], new String[] { params[i + 1] });
        _sim.getRequest().setParameters(map);
        _sim.getRequest().setMethod("GET");
        servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }

    @Test
    public void activityStatusReportsARunningTask() throws Exception {
        TaskInstance task = new TaskInstance();
        task.setName("Nightly load");
        task.setState(TaskState.EXECUTING);
        task.setProgress("Loaded 40 of 100 users");
        _repo.add(task, "test");
        String json = call(new ActivityStatusServlet(), "type", "task", "id", "Nightly load");
        assertTrue(json, json.contains("\"complete\":false"));
        assertTrue(json, json.contains("\"progress\":\"Loaded 40 of 100 users\""));
    }

    @Test
    public void reportIsStreamedAsCsv() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        _repo.add(PersistentObject.create("<TaskDefinition name='UserReport' "
                                          + "executor='com.garrefen.report.BaseReportTask' execMode='sync'/>"), "test");
        _repo.add(PersistentObject.create("<Configuration id='" + ReportServlet.REPORTS_CONFIG_ID + "' "
                                          + "name='Reports Configuration'><Extension><Object/></Extension></Configuration>"), "test");
        TaskTemplate tt = new TaskTemplate();
        tt.setName("All users");
        tt.setDefinitionRef(new ObjectRef(Type.TASK_DEFINITION, "UserReport"));
        tt.setVariable("objectType", "User");
        _repo.add(tt, "test");

        String csv = call(new ReportServlet(), "id", "All users");
        assertTrue(_sim.getResponse().getContentType(), _sim.getResponse().getContentType().startsWith("text/csv"));
        assertTrue(csv, csv.contains("jdoe"));
        assertTrue(csv, csv.contains("tester"));
    }

    @Test
    public void passwordSyncChangesTheUsersPassword() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        // the agent of resource Accounts reports jdoe's new password there, logged in as tester
        call(new PasswordSyncServlet(), "direct", "true",
             "accountId", "tester", "password", new EncryptedData("test-secret").toString(),
             "resourceAccountId", "jdoe", "resourcename", "Accounts",
             "resourcePassword", new EncryptedData("Changed-456").toString());
        assertEquals(HttpServletResponse.SC_OK, _sim.getResponse().getStatus());
        WSUser jdoe = (WSUser)_repo.get(Type.USER, "jdoe");
        assertEquals("Changed-456", jdoe.getPassword().decryptToString());
    }
}
