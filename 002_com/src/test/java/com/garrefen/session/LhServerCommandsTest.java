/*
 * Runs lh jobs in this process through Command.run, with System.out captured, against a repository
 * made afresh in a temporary folder for each test. Setup points the home and repository properties
 * at that folder and stops a leftover server. It then runs setRepo and an import of
 * sample/init.xml, adds the administrator tester with the Configurator group over Top, and writes
 * tester's password to a file for the -p option. The tests drive console, script and imports of
 * ImportCommand updaters, then read the results back from ServerRepository. Session-layer classes
 * are reached by name; without them each test is skipped through Assume and the teardown does
 * nothing.
 */
package com.garrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.TaskSchedule;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.repository.ServerRepository;
import com.garrefen.util.Command;
import com.garrefen.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the server core as lh runs them: setRepo and import make a
 * repository, console and script work in it. The console is started the
 * way lh console starts it, without its final System.exit.
 */
public class LhServerCommandsTest {

    /**
     * A new folder for each test, holding config, WEB-INF, the repository under repo, and the
     * password file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file holding tester's password, passed as the -p option of the lh jobs.
     */
    File _pw;

    @Before
    public void newRepository() throws Exception {
        // the classes of the session layer are reached by name, as lh reaches them
        Assume.assumeTrue(sessionLayer());
        tmp.newFolder("config");
        System.setProperty(Constants.GARREFEN_HOME, tmp.getRoot().getPath());
        System.setProperty(Constants.GARREFEN_REPOSITORY, tmp.newFolder("WEB-INF").getPath());
        // The teardown runs here too, so a server left by an earlier test, still working on its
        // own repository, is gone before setRepo.
        shutdown();

        lh("setRepo", "-tlocalfiles", "-f" + new File(tmp.getRoot(), "repo").getPath());
        lh("import", "sample/init.xml");

        // an administrator of the test's own, with the Configurator capabilities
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
        // Added straight to the repository rather than through a session.
        repo.add(admin, "test");

        _pw = tmp.newFile("pw");
        Util.writeFile(_pw, "test-secret");
    }

    /** Stops the server of an earlier test, which works on that test's repository. */
    @After
    public void shutdown() throws Exception {
        if (!sessionLayer())
            return;
        Class server = Class.forName("com.garrefen.server.Server");
        // Server is reached by reflection like the rest of the session layer; its static methods
        // are invoked with a null target.
        if (((Boolean)server.getMethod("isRunning").invoke(null)).booleanValue()) {
            Object s = server.getMethod("getServer").invoke(null);
            server.getMethod("shutdown").invoke(s);
        }
        // Closes the repository as well, since the next test makes a new one in its own folder.
        ServerRepository.close();
    }

    static boolean sessionLayer() {
        return exists("com.garrefen.session.LocalSession") && exists("com.garrefen.install.ImportXml");
    }

    static boolean exists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The output is returned only when the job returns; if the job throws, the finally block still
     * restores System.out, and the exception goes up while the captured text is lost.
     */
    static String lh(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            new Command().run(args);
        } finally {
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }

    /** lh console without the System.exit of its main. */
    static String console(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            // The String array is cast to Object so that invoke passes it as the single argument
            // of start, not spread out as separate arguments.
            Object console = Class.forName("com.garrefen.session.GarrefenConsole").getConstructor().newInstance();
            console.getClass().getMethod("start", String[].class).invoke(console, (Object)args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the test sees the console's own exception.
            throw (Exception)e.getTargetException();
        } finally {
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }

    /**
     * One console per process (it installs the process's trust manager),
     * so one console run opens the sessions.
     */
    @Test
    public void theConsoleRefusesAWrongPasswordAndReadsWhatAnEarlierSessionWrote() throws Exception {
        File xml = tmp.newFile("sales.xml");
        Util.writeFile(xml, "<?xml version='1.0' encoding='UTF-8'?>\n"
                       + "<!DOCTYPE ObjectGroup PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
                       + "<ObjectGroup name='Sales'/>\n");
        File cmds = tmp.newFile("cmds");
        // The commands run in order: the session is closed after the import, and the wrong
        // password's login error is printed while the run goes on. The session opened with the
        // right password then reads back the group imported earlier.
        Util.writeFile(cmds, "import " + xml.getPath() + "\n"
                       + "close\n"
                       + "open local tester wrong\n"
                       + "open local tester test-secret\n"
                       + "getObject ObjectGroup Sales\n");

        String out = console("-u", "tester", "-p", _pw.getPath(), "-f", cmds.getPath());
        assertTrue(out, out.contains("WSLoginException"));
        assertTrue(out, out.contains("name='Sales'"));
        // The imported group carries a reference to the Top object group.
        assertTrue(out, out.contains("<ObjectRef type='ObjectGroup' id='#ID#Top' name='Top'/>"));
    }

    @Test
    public void scriptRunsAgainstASessionOfItsUser() throws Exception {
        File script = tmp.newFile("user.bsh");
        Util.writeFile(script, "session.getUser();\n");
        String out = lh("script", "-u", "tester", "-p", _pw.getPath(), script.getPath());
        // The script's session belongs to tester, so the user it reports names tester.
        assertTrue(out, out.contains("tester"));
    }

    @Test
    public void scriptChangingAnAdministratorsPasswordMarksThePasswordChanged() throws Exception {
        Repository repo = ServerRepository.getRepository();
        WSUser admin = (WSUser)repo.checkout(Type.USER, "tester", "test");
        // The flag is cleared first, so the assertion passes only if the script sets it again.
        admin.setPasswordChanged(false);
        repo.checkin(admin, "test");

        File script = tmp.newFile("password.bsh");
        Util.writeFile(script, "session.changeAdminPassword(\"tester\", new com.garrefen.util.EncryptedData(\"other-secret\"));\n");
        String out = lh("script", "-u", "tester", "-p", _pw.getPath(), script.getPath());
        // The output serves only as the failure message; the check reads the stored user again.
        assertTrue(out, ((WSUser)ServerRepository.getRepository().get(Type.USER, "tester")).isPasswordChanged());
    }

    /** lh import of a file of upgrade commands, as the tester. */
    String importCommands(String xml) throws Exception {
        // newFile without a name picks a unique one, so a test can import more than once, as the
        // schedule test does.
        File f = tmp.newFile();
        Util.writeFile(f, "<?xml version='1.0' encoding='UTF-8'?>\n"
                       + "<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
                       + "<Garrefen>\n" + xml + "</Garrefen>\n");
        return lh("import", "-u", "tester", "-p", _pw.getPath(), f.getPath());
    }

    @Test
    public void administratorUpdaterAddsTheNamedGroupsToAnAdministratorWithoutAny() throws Exception {
        Repository repo = ServerRepository.getRepository();
        WSUser admin = (WSUser)repo.checkout(Type.USER, Constants.ADMINISTRATOR_ID, "test");
        // Leaves the administrator with no groups at all, the case the updater is run on.
        admin.setAdminGroupRefs(new ArrayList());
        repo.checkin(admin, "test");

        String out = importCommands("<ImportCommand class='com.garrefen.session.AdministratorUpdater'>\n"
                                    + "  <Map><MapEntry key='End User'/></Map>\n"
                                    + "</ImportCommand>\n");
        List groups = ((WSUser)ServerRepository.getRepository().get(Type.USER, Constants.ADMINISTRATOR_ID)).getAdminGroupRefs();
        // Exactly one group after the import: the one named by the End User key of the command's
        // map.
        assertTrue(out, groups != null && groups.size() == 1);
        assertEquals("End User", ((ObjectRef)groups.get(0)).getName());
    }

    @Test
    public void auditConfigUpdaterAddsAGroupToAConfigurationWithoutGroups() throws Exception {
        // The configuration has an extendedActions list but no filterConfiguration; the command's
        // addGroup entry named Logins must create filterConfiguration[Logins].
        String out = importCommands("<Configuration id='#ID#Configuration:AuditConfiguration' name='AuditConfiguration'>\n"
                                    + "  <Extension><Object><Attribute name='extendedActions'><List/></Attribute></Object></Extension>\n"
                                    + "</Configuration>\n"
                                    + "<ImportCommand class='com.garrefen.session.AuditConfigUpdater'>\n"
                                    + "  <Map><MapEntry key='addGroup'><Object><Attribute name='name' value='Logins'/></Object></MapEntry></Map>\n"
                                    + "</ImportCommand>\n");
        Configuration c = (Configuration)ServerRepository.getRepository().get(Type.CONFIGURATION, "#ID#Configuration:AuditConfiguration");
        GenericObject group = ((GenericObject)c.getExtension()).getObject("filterConfiguration[Logins]");
        assertTrue(out, group != null);
    }

    /** Without a session the login applications are read from the repository. */
    @Test
    public void loginModGroupUpdaterWithoutASessionKeepsAndUnlocksAGroupInUse() throws Exception {
        Repository repo = ServerRepository.getRepository();
        Map args = new HashMap();
        args.put("deleteList", Collections.singletonList("Default"));
        // The null session is the case of the doc comment; deleteList names the group Default.
        new LoginModGroupUpdater().process(new ImporterContext(repo, null, null), args);
        assertEquals("Default", repo.get(Type.LOGIN_MOD_GRP, "Default").getName());
        // No lock is left on the group that was kept.
        assertNull(repo.getLockInfo(Type.LOGIN_MOD_GRP, "Default"));
    }

    /** A schedule that has its subject already is left unlocked. */
    @Test
    public void taskScheduleUpdaterUnlocksAScheduleThatHasASubject() throws Exception {
        String cmd = "<ImportCommand class='com.garrefen.session.TaskScheduleUpdater'>\n"
            + "  <Map><MapEntry key='addMissing'><Object><Attribute name='subject' value='Configurator'/>\n"
            + "    <Attribute name='objects'><List><ObjectRef type='TaskSchedule' name='Nightly'/></List></Attribute>\n"
            + "  </Object></MapEntry></Map>\n"
            + "</ImportCommand>\n";
        // The first import creates Nightly and runs the command once; the second import runs it
        // again on that schedule, so the assertions see the state after a repeated run.
        importCommands("<TaskSchedule name='Nightly'/>\n" + cmd);
        String out = importCommands(cmd);
        Repository repo = ServerRepository.getRepository();
        assertTrue(out, ((TaskSchedule)repo.get(Type.TASK_SCHEDULE, "Nightly")).getSubject() != null);
        assertNull(out, repo.getLockInfo(Type.TASK_SCHEDULE, "Nightly"));
    }

    /** An entry of the stored tasks that is no list does not keep the new task out. */
    @Test
    public void tasksUpdatersAddANewTaskBesideAStoredEntryThatIsNoList() throws Exception {
        String[] names = { "EndUserTasks", "AnonymousUserTasks" };
        StringBuffer xml = new StringBuffer();
        for (int i = 0; i < names.length; i++)
            xml.append("<Configuration id='#ID#Configuration:" + names[i] + "' name='" + names[i] + "'>\n"
                       + "  <Extension><List><String>note</String><List><String>a</String></List></List></Extension>\n"
                       + "</Configuration>\n");
        for (int i = 0; i < names.length; i++)
            xml.append("<ImportCommand class='com.garrefen.session." + names[i] + "Updater'>\n"
                       + "  <Map><MapEntry key='add'><List><List><String>b</String></List></List></MapEntry></Map>\n"
                       + "</ImportCommand>\n");
        String out = importCommands(xml.toString());

        for (int i = 0; i < names.length; i++) {
            Configuration c = (Configuration)ServerRepository.getRepository().get(Type.CONFIGURATION, "#ID#Configuration:" + names[i]);
            List tasks = (List)c.getExtension();
            // Each stored extension is [note, [a]], a text entry and one task list; the add entry
            // holds the task list [b], so the result is [note, [a], [b]], three entries with [b]
            // last.
            assertEquals(out, 3, tasks.size());
            // names[i] is the failure message, telling which of the two configurations failed.
            assertEquals(names[i], "[b]", tasks.get(2).toString());
        }
    }
}
