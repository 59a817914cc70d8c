/*
 * Builds a new local-files repository through lh before each test, then drives tasks through
 * GarrefenConsole, reached by reflection and fed command files. newRepository points the home and
 * repository properties at a temporary folder, runs setRepo and the sample import, adds the tester
 * administrator, imports TASKS, and stores a template and a schedule for Greeting. console runs
 * its commands in a new console on a new tester session and returns what went to System.out, so
 * console calls share state only through the repository. report calls ReportServlet with proxy
 * request, session and response objects to fetch a task's report bytes.
 */
package com.garrefen.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceAttribute;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Subject;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.TaskTemplate;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.repository.ServerRepository;
import com.garrefen.util.Command;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Background tasks, work items and the scheduler as the lh console
 * drives them, on a new repository holding a few workflow tasks.
 */
public class TaskConsoleTest {

    /**
     * Greeting sets greeting to "Hello " plus who. Approval waits on a ManualAction owned by
     * tester and goes to Approved only when APPROVAL equals "true", otherwise to Rejected; each
     * branch sets decision. UserReport and Reconcile use the report and recon executors, and
     * ReportsConfig is an empty configuration.
     */
    static final String TASKS =
          "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
        + "<Garrefen>\n"
        + "<TaskDefinition name='Greeting' executor='com.garrefen.workflow.WorkflowExecutor' execMode='sync' suspendable='true'>\n"
        + "  <Extension>\n"
        + "    <WFProcess name='Greeting'>\n"
        + "      <Activity name='start'>\n"
        + "        <Action name='greet'>\n"
        + "          <expression><set name='greeting'><concat><s>Hello </s><ref>who</ref></concat></set></expression>\n"
        + "        </Action>\n"
        + "        <Transition to='end'/>\n"
        + "      </Activity>\n"
        + "      <Activity name='end'/>\n"
        + "    </WFProcess>\n"
        + "  </Extension>\n"
        + "</TaskDefinition>\n"
        + "<TaskDefinition name='Approval' executor='com.garrefen.workflow.WorkflowExecutor' execMode='sync' suspendable='true'>\n"
        + "  <Extension>\n"
        + "    <WFProcess name='Approval'>\n"
        + "      <Activity name='start'>\n"
        + "        <ManualAction name='Ask'>\n"
        + "          <Owner name='tester'/>\n"
        + "        </ManualAction>\n"
        + "        <Transition to='Approved'>\n"
        + "          <eq><ref>APPROVAL</ref><s>true</s></eq>\n"
        + "        </Transition>\n"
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
        + "<TaskDefinition name='UserReport' executor='com.garrefen.report.BaseReportTask' execMode='sync'/>\n"
        + "<TaskDefinition name='Reconcile' executor='com.garrefen.recon.ReconTask' execMode='sync'/>\n"
        + "<Configuration id='#ID#Configuration:ReportsConfig' name='ReportsConfig'/>\n"
        + "</Garrefen>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file holding test-secret, passed to lh and the console after -p.
     */
    File _pw;

    @Before
    public void newRepository() throws Exception {
        // the session layer is reached by name, as lh reaches it
        Assume.assumeTrue(exists("com.garrefen.session.GarrefenConsole") && exists("com.garrefen.install.ImportXml")
                          && exists("com.garrefen.workflow.WorkflowExecutor"));
        // scheduler cycles run only when a test asks for them
        GarrefenProperties.setProperty("task.scheduler.suspended", "true");
        tmp.newFolder("config");
        System.setProperty(Constants.GARREFEN_HOME, tmp.getRoot().getPath());
        // The repository property points at WEB-INF under the temporary root, and the home at the
        // root itself.
        System.setProperty(Constants.GARREFEN_REPOSITORY, tmp.newFolder("WEB-INF").getPath());
        // Closes any repository this JVM still holds before setRepo sets up the new one.
        ServerRepository.close();

        // Option values are glued to their flags: -t picks localfiles and -f the repo folder.
        lh("setRepo", "-tlocalfiles", "-f" + new File(tmp.getRoot(), "repo").getPath());
        lh("import", "sample/init.xml");
        // tester is in the Configurator admin group and controls the Top object group. Every later
        // login in these tests uses this account and test-secret.
        Repository repo = ServerRepository.getRepository();
        WSUser admin = new WSUser();
        admin.setName("tester");
        admin.setPassword("test-secret");
        List groups = new ArrayList();
        groups.add(new ObjectRef(Type.ADMIN_GROUP, "Configurator"));
        admin.setAdminGroupRefs(groups);
        List top = new ArrayList();
        top.add(new ObjectRef(Type.OBJECT_GROUP, Constants.TOP_ID, Constants.TOP));
        admin.setControlledObjectGroupRefs(top);
        repo.add(admin, "test");

        _pw = tmp.newFile("pw");
        Util.writeFile(_pw, "test-secret");
        File tasks = tmp.newFile("tasks.xml");
        Util.writeFile(tasks, TASKS);
        // Unlike the sample import, this one runs as tester, which exists only from here on.
        lh("import", "-u", "tester", "-p", _pw.getPath(), tasks.getPath());

        ObjectRef greeting = new ObjectRef(Type.TASK_DEFINITION, "Greeting");
        // The template fixes who to Template, so runTemplate should print Hello Template.
        TaskTemplate tt = new TaskTemplate();
        tt.setName("GreetingTemplate");
        tt.setDefinitionRef(greeting);
        tt.setVariable("who", "Template");
        repo.add(tt, "test");
        // The start date is 1000 ms after the epoch, long past, and no repetition is set. The
        // first schedulerRun therefore starts a task named scheduledGreeting with who set to
        // Scheduler.
        TaskSchedule sched = new TaskSchedule();
        sched.setName("Greeting schedule");
        sched.setTaskName("scheduledGreeting");
        sched.setDefinitionRef(greeting);
        sched.setStartDate(new Date(1000));
        GenericObject vars = new GenericObject();
        vars.put("who", "Scheduler");
        sched.setVariables(vars);
        repo.add(sched, "test");
    }

    @After
    public void stopServer() throws Exception {
        // Skips the shutdown when the Server class is not on the class path.
        if (!exists("com.garrefen.server.Server"))
            return;
        Class server = Class.forName("com.garrefen.server.Server");
        // getServer is called only when isRunning is true, so a test that never started the server
        // does not create one here.
        if (Boolean.TRUE.equals(server.getMethod("isRunning").invoke(null)))
            server.getMethod("shutdown").invoke(server.getMethod("getServer").invoke(null));
    }

    /**
     * Class.forName also initializes the class when it is found.
     */
    static boolean exists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static String lh(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output is captured as UTF-8 and decoded the same way; only System.out is redirected, not
        // System.err.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            new Command().run(args);
        } finally {
            // finally restores System.out even when run throws, and the exception then propagates
            // without returning the text.
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }

    /** A session of the tester. */
    static Object login() throws Exception {
        // getSession is found by its (String, EncryptedData) signature and invoked statically.
        return Class.forName("com.garrefen.session.SessionFactory")
            .getMethod("getSession", String.class, EncryptedData.class)
            .invoke(null, "tester", new EncryptedData("test-secret"));
    }

    /**
     * Runs console commands, one a line, in one session of the tester
     * (the console of lh console, on a session of its own).
     */
    String console(String... commands) throws Exception {
        // newFile() picks a new unique name on each call, so one test can call console many times.
        File cmds = tmp.newFile();
        Util.writeFile(cmds, String.join("\n", commands) + "\n");
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            Class c = Class.forName("com.garrefen.session.GarrefenConsole");
            // Each call builds its console on a fresh login of tester.
            Object console = c.getConstructor(Class.forName("com.garrefen.session.Session")).newInstance(login());
            String[] args = { "-f", cmds.getPath() };
            // Casting the array to Object passes it as the single String[] argument instead of
            // spreading it as varargs.
            c.getMethod("run", String[].class).invoke(console, (Object)args);
        } catch (InvocationTargetException e) {
            // The invocation wrapper is removed, so a test sees the console's own exception.
            throw (Exception)e.getTargetException();
        } finally {
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }

    /** A user with an account on a resource. */
    static WSUser user(String name, Resource res, String accountId) throws Exception {
        // With a null resource the user gets no ResourceInfo, so no account.
        WSUser user = new WSUser();
        user.setName(name);
        if (res != null) {
            ResourceInfo info = new ResourceInfo();
            info.setResource(res);
            info.setAccountId(accountId);
            user.addResourceInfo(info);
        }
        return user;
    }

    @Test
    public void reportTaskRendersThroughTheReportServletAsCsvAndPdf() throws Exception {
        // runTask takes the task definition, the task name and a properties file of task
        // variables.
        String out = console("runTask UserReport rep1 " + props("rep1", "objectType=User", "attributes=name"),
                             "showTaskReport rep1");
        assertTrue(out, out.contains("<Report>") && out.contains("tester"));

        String csv = new String(report("rep1", "csv"), "UTF-8");
        assertTrue(csv, csv.contains("\"name\"") && csv.contains("tester"));
        byte[] pdf = report("rep1", "pdf");
        // A PDF body begins with the bytes %PDF-; ISO-8859-1 maps each of the first five bytes to
        // one char for the comparison.
        assertTrue(new String(pdf, 0, 5, "ISO-8859-1"), new String(pdf, 0, 5, "ISO-8859-1").equals("%PDF-"));
    }

    @Test
    public void reconTaskReportsTheDifferencesOfResourceAndRepository() throws Exception {
        File accounts = tmp.newFile("accounts.properties");
        // The file lists tester, bob and carol as account keys ending in "/", each with an empty
        // value.
        Util.writeFile(accounts, "tester/=\nbob/=\ncarol/=\n");
        Resource res = new Resource();
        res.setName("Files");
        res.setAdapterClassName("com.garrefen.adapter.LocalFileResourceAdapter");
        ResourceAttribute file = new ResourceAttribute();
        file.setName("file");
        file.setValue(accounts.getPath());
        res.addResourceAttribute(file);
        Repository repo = ServerRepository.getRepository();
        repo.add(res, "test");
        // The expected report: tester's Files account matches the file and must not be listed.
        // alice has an account the file lacks (MISSING). bob is in the file, but his repository
        // user has no account (FOUND). carol is only in the file (UNMATCHED).
        WSUser tester = (WSUser)repo.checkout(Type.USER, "tester", "test");
        // The user named x is only a way to build the ResourceInfo and is never stored.
        tester.addResourceInfo(user("x", res, "tester").getResourceInfo("Files"));
        repo.checkin(tester, "test");
        repo.add(user("alice", res, "alice"), "test");
        repo.add(user("bob", null, null), "test");

        String out = console("runTask Reconcile recon1 " + props("recon1", "resource=Files"), "showTaskReport recon1");
        assertTrue(out, out.contains("alice") && out.contains("MISSING"));
        assertTrue(out, out.contains("bob") && out.contains("FOUND"));
        assertTrue(out, out.contains("carol") && out.contains("UNMATCHED"));
        assertFalse(out, out.contains(">tester<"));
    }

    /** A property file of task variables. */
    String props(String name, String... lines) throws Exception {
        // TemporaryFolder.newFile throws if the file exists, so each name can be used once per
        // test.
        File p = tmp.newFile(name + ".properties");
        Util.writeFile(p, String.join("\n", lines) + "\n");
        return p.getPath();
    }

    /** The body ReportServlet sends for a task, as a logged in tester asks for it. */
    byte[] report(String task, String type) throws Exception {
        Object ses = login();
        // the web login keeps the browser's locale on the subject
        ses.getClass().getMethod("setLocale", java.util.Locale.class).invoke(ses, java.util.Locale.getDefault());
        // The subject XML is what the fake HttpSession returns for the _wsSubj attribute.
        final String subject = ((Subject)ses.getClass().getMethod("getSubject").invoke(ses)).toXml();
        final Map params = new HashMap();
        params.put("id", task);
        params.put("objType", "TaskInstance");
        params.put("reportType", type);
        // Every other call on these proxies returns null. A call to a method that returns a
        // primitive would therefore throw, so the servlet must only use the handled methods or
        // ones returning objects or void.
        final HttpSession http = (HttpSession)fake(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return "getAttribute".equals(m.getName()) && "_wsSubj".equals(a[0]) ? subject : null;
            }
        });
        HttpServletRequest req = (HttpServletRequest)fake(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if ("getParameter".equals(m.getName()))
                    return params.get(a[0]);
                if ("getSession".equals(m.getName()))
                    return http;
                if ("getLocale".equals(m.getName()))
                    return java.util.Locale.getDefault();
                return null;
            }
        });
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final List redirects = new ArrayList();
        // getWriter and getOutputStream both feed the same body buffer, and each sendRedirect
        // target is recorded.
        HttpServletResponse res = (HttpServletResponse)fake(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws Exception {
                if ("getWriter".equals(m.getName()))
                    return new PrintWriter(new OutputStreamWriter(body, "UTF-8"), true);
                if ("getOutputStream".equals(m.getName()))
                    return new ServletOutputStream() {
                        public void write(int b) { body.write(b); }
                    };
                if ("sendRedirect".equals(m.getName()))
                    redirects.add(a[0]);
                return null;
            }
        });
        Object servlet = Class.forName("com.garrefen.rpc.ReportServlet").getConstructor().newInstance();
        servlet.getClass().getMethod("doGet", HttpServletRequest.class, HttpServletResponse.class)
            .invoke(servlet, req, res);
        // Any redirect fails the test, with its target as the message.
        assertTrue(redirects.toString(), redirects.isEmpty());
        return body.toByteArray();
    }

    static Object fake(Class c, InvocationHandler h) {
        // The proxy implements just the given interface and is defined in that interface's class
        // loader.
        return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, h);
    }

    @Test
    public void consoleRunsListsAndControlsTasks() throws Exception {
        // All commands run in one session, in order. Approval is suspended, resumed and
        // terminated, then the scheduler is stopped, started and run once.
        String out = console("listDefinitions",
                             "runTask Greeting greet1 " + props("greet1", "who=World"),
                             "runTemplate GreetingTemplate",
                             "listTasks",
                             "runTask Approval approval1",
                             "suspend approval1",
                             "resume approval1",
                             "terminate approval1",
                             "schedulerStop",
                             "schedulerStart",
                             "schedulerRun");
        assertTrue(out, out.contains("Greeting") && out.contains("Approval"));
        assertTrue(out, out.contains("Hello World"));
        assertTrue(out, out.contains("greet1") && out.contains("approval1"));

        // The task started by runTemplate is fetched as Greeting, and it must have finished with
        // Hello Template.
        String greeting = console("getTask Greeting");
        assertTrue(greeting, greeting.contains("Hello Template") && greeting.contains("state='finished'"));
        String approval = console("getTask approval1");
        assertTrue(approval, approval.contains("terminated='true'") && approval.contains("state='finished'"));
        // The terminated task still records both the suspend and the resume.
        assertTrue(approval, approval.contains("name='suspend'") && approval.contains("name='resume'"));
    }

    @Test
    public void consoleRunsAProcessBehindTheProcessView() throws Exception {
        // After the process name, runProcess takes name and value pairs: who is Process, and
        // task.taskName names the task greetProcess.
        console("runProcess Greeting who Process task.taskName greetProcess");
        String out = console("getTask greetProcess");
        assertTrue(out, out.contains("Hello Process"));
    }

    @Test
    public void approvedWorkItemLetsTheProcessGoOnToItsEnd() throws Exception {
        // #0 is used only after listWorkItems, within the same console session.
        String out = console("runTask Approval approval1",
                             "listWorkItems",
                             "getWorkItem #0",
                             "approveWorkItem #0");
        assertTrue(out, out.contains("Approval") && out.contains("tester") && out.contains("<WorkItem"));
        String task = console("getTask approval1");
        assertTrue(task, task.contains("value='approved'") && task.contains("state='finished'"));
        String items = console("listWorkItems");
        // Once approved, the work item is no longer listed.
        assertFalse(items, items.contains("approval1"));
    }

    @Test
    public void rejectedWorkItemTakesTheRejectPath() throws Exception {
        console("runTask Approval approval1", "listWorkItems", "rejectWorkItem #0");
        String task = console("getTask approval1");
        assertTrue(task, task.contains("value='rejected'") && !task.contains("value='approved'"));
    }

    @Test
    public void scheduledTaskRunsWhenItsTimeComesAndLeavesItsResult() throws Exception {
        console("schedulerRun");
        String out = console("getTask scheduledGreeting");
        assertTrue(out, out.contains("Hello Scheduler") && out.contains("state='finished'"));
        // the schedule had no repetition: it runs once
        console("schedulerRun");
        // split with limit -1 gives one more piece than there are matches. For example, "a
        // scheduledGreeting b" gives 2 pieces, so length 2 means the second schedulerRun started
        // no second task.
        assertTrue(console("listTasks").split("scheduledGreeting", -1).length == 2);
    }
}
