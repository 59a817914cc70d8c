/*
 * Runs the lh tools against the fixture's repository and checks what they print and the files or
 * repository records they leave behind. Tools that end the JVM go through lhProcess. It starts
 * Command.main in a child java process with this JVM's class path and the fixture's home and
 * repository properties, then returns the child's merged output. The other tools go through lh in
 * this JVM. Several tests call stopServer before a child runs. auditRecords and the SSO console
 * test reopen ServerRepository afterwards, so records the child wrote are read back from the
 * repository files.
 */
package com.garrefen.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Constants;
import com.garrefen.object.Keychain;
import com.garrefen.object.PrivateKey;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.repository.ServerRepository;
import com.garrefen.server.Server;
import com.garrefen.util.Util;
import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.SyslogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Test;

/**
 * The tools lh starts against a repository: msgtool, syslog, FormFixer,
 * genReports and GenAuditorReports, and the console with its SSO
 * commands. Those that end the process when done (msgtool, the report
 * generators and the console) run as bin/lh runs them: through
 * Command.main in a process of their own.
 */
public class LhToolsTest extends ProvisioningFixture {

    @Test
    public void msgtoolExtractsKeysOfThePatternAndUpdateMakesThemTheConfigMessages() throws Exception {
        // The catalog goes into idmcommon.jar under WEB-INF/lib of the home. It holds two keys
        // starting UI_ and one starting SES_, so extracting UI_ must copy exactly two of them.
        File lib = new File(tmp.getRoot(), "WEB-INF/lib");
        lib.mkdirs();
        // try-with-resources closes the jar, which writes its central directory before the child
        // process reads it.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "idmcommon.jar")), new Manifest())) {
            jar.putNextEntry(new ZipEntry("com/garrefen/msgcat/WPMessages.properties"));
            jar.write("UI_ONE=first\nSES_TWO=second\nUI_THREE=third\n".getBytes("UTF-8"));
        }

        // The child's working directory and home are both the temporary root, so extract's output
        // is looked up under custom/msgcat there.
        lhProcess("msgtool", "extract", "UI_");
        String custom = Util.readFile(new File(tmp.getRoot(), "custom/msgcat/CustomMessages.properties").getPath());
        assertTrue(custom, custom.contains("UI_ONE=first") && custom.contains("UI_THREE=third"));
        assertFalse(custom, custom.contains("SES_TWO"));

        // update reads the custom file back: its output counts the 2 extracted keys, and the same
        // entries must then appear in config/WPMessages.properties.
        String out = lhProcess("msgtool", "update");
        assertTrue(out, out.contains("There were 2 keys"));
        String config = Util.readFile(new File(tmp.getRoot(), "config/WPMessages.properties").getPath());
        assertTrue(config, config.contains("UI_ONE=first") && config.contains("UI_THREE=third"));
    }

    @Test
    public void syslogPrintsTheRecordsTheServerWrote() throws Exception {
        // getServer is called before logging, so a running server exists whose shutdown can write
        // the record out.
        Server.getServer();
        SyslogManager.getLogger(Component.REPOSITORY).error("RPTEST1", "RP_TEST_KEY");
        // stopping the server writes out the queued records
        Server.getServer().shutdown();

        // Both syslog runs use lh in this JVM with the password given inline after -p: with -d 0
        // the RPTEST1 record is listed, with -F it must not be.
        String out = lh("syslog", "-u", "tester", "-p", "test-secret", "-d", "0");
        assertTrue(out, out.contains("RPTEST1"));
        assertTrue(out, lh("syslog", "-u", "tester", "-p", "test-secret", "-F").indexOf("RPTEST1") < 0);
    }

    @Test
    public void formFixerReportsThePathsItWouldChangeAndLeavesTheFiles() throws Exception {
        // The form carries one case for each change FormFixer reports: a baseContext, a path
        // starting variables. and a global. path without the user. prefix.
        File dir = tmp.newFolder("forms");
        File form = new File(dir, "form.xml");
        String xml = "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<!DOCTYPE Form PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
            + "<Form name='Old Form' baseContext='variables.user'>\n"
            + "  <Field name='variables.global.email'/>\n"
            + "  <Field name='global.firstname'/>\n"
            + "</Form>\n";
        Util.writeFile(form, xml);

        // FormFixer is started by class name through lh and gets the folder, not the file.
        String out = lh("com.garrefen.session.FormFixer", dir.getPath());
        assertTrue(out, out.contains("removing baseContext 'variables.user'"));
        assertTrue(out, out.contains("pruning 'variables.' from path 'variables.global.email'"));
        assertTrue(out, out.contains("adding 'user.' prefix to path 'global.firstname'"));
        // The file must hold exactly the text written before, since the tool only reports the
        // paths.
        assertEquals(xml, Util.readFile(form.getPath()));
    }

    @Test
    public void genReportsAndGenAuditorReportsWriteAuditRecordsThroughTheLauncher() throws Exception {
        stopServer();
        // auditRecords reopens the repository, so this count covers what is already on file before
        // either generator runs.
        int before = auditRecords();

        // The check only needs the count to grow, not a set number for -n 2; a failed login must
        // appear in the audit log as a failure.
        String out = lhProcess("genReports", "-u", "tester", "-p", "test-secret", "-n", "2");
        int afterGenReports = auditRecords();
        assertTrue(out, afterGenReports > before);
        // the login failures are stored as failures
        assertTrue(auditLog().contains("Action='Login' Status='Failure'"));

        // The -rpr value holds three colon-separated names, and the second of them, Policy 1, must
        // then show up in the audit log.
        out = lhProcess("com.garrefen.session.GenAuditorReports", "-u", "tester", "-p", "test-secret",
                        "-days", "2", "-count", "3", "-rpr", "Accounts:Policy 1:Rule 1");
        // the three events, besides the login of the generator's session
        assertTrue(out, auditRecords() >= afterGenReports + 3);
        assertTrue(auditLog().contains("Policy 1"));
    }

    /**
     * lh console -sso: the keychain commands, and the SSO server thread
     * (port 4444) handing a key to a client, here a script of the console.
     */
    @Test
    public void consoleWithSsoKeepsKeychainsAndServesThemOnTheServerThread() throws Exception {
        // jdoe and Secret-123 are the credentials the client script sends to the SSO server; the
        // server is stopped before the console process starts.
        createUser("jdoe", "John", "Secret-123");
        stopServer();
        // The script retries the connection up to 100 times with 100 ms pauses, about ten seconds
        // in all, because serverStart may not have bound port 4444 when the script line runs. It
        // then sends two requests and prints the second reply after "credentials ".
        File client = tmp.newFile("client.bsh");
        Util.writeFile(client, "s = null;\n"
                       + "for (i = 0; s == null && i < 100; i++) {\n"
                       + "  try { s = new java.net.Socket(\"localhost\", 4444); }\n"
                       + "  catch (java.io.IOException e) { Thread.sleep(100); }\n"
                       + "}\n"
                       + "buf = new byte[1024];\n"
                       + "s.getOutputStream().write(\"1|jdoe|Secret-123\".getBytes());\n"
                       + "s.getInputStream().read(buf);\n"
                       + "s.getOutputStream().write(\"2|jdoe|app.example|login|app|\".getBytes());\n"
                       + "n = s.getInputStream().read(buf);\n"
                       + "s.close();\n"
                       + "out.println(\"credentials \" + new String(buf, 0, n));\n");
        // The commands run in order in one console: the key added for jdoe is shown, then served
        // to the script while the server thread runs, and clearKeys removes it after serverStop.
        File cmds = tmp.newFile("sso");
        Util.writeFile(cmds, "addKey jdoe app.example/login jdoe-app app-secret\n"
                       + "showKeys jdoe\n"
                       + "serverStart\n"
                       + "script " + client.getPath() + "\n"
                       + "serverStop\n"
                       + "clearKeys jdoe\n");

        // Here -p gets the fixture's password file and -f the command file.
        String out = lhProcess("console", "-sso", "-u", "tester", "-p", _pw.getPath(), "-f", cmds.getPath());
        assertTrue(out, out.contains("app.example/login jdoe-app app-secret"));
        assertTrue(out, out.contains("credentials 200|0|jdoe-app|app-secret"));
        // Reopening the repository reads jdoe as the child left it; a missing keychain, a null key
        // array and an empty one all count as cleared.
        ServerRepository.close();
        _repo = ServerRepository.getRepository();
        Keychain chain = ((WSUser)_repo.get(Type.USER, "jdoe")).getKeychain();
        assertTrue(chain == null || chain.getPrivateKeys() == null || chain.getPrivateKeys().length == 0);
    }

    /** A request shorter than the one before it is read from its own bytes only. */
    @Test
    public void ssoConnectionAnswersAShortRequestAfterALongerOne() throws Exception {
        // The user is added straight to the repository with a password, and no other setup is
        // done.
        WSUser user = new WSUser();
        user.setName("jdoe");
        user.setPassword("Secret-123");
        _repo.add(user, "test");
        // Port 0 lets the OS choose a free port. The client connects first, accept then returns
        // its socket, and ServerConnection serves that one client on its own thread.
        try (ServerSocket listener = new ServerSocket(0);
             Socket client = new Socket("localhost", listener.getLocalPort())) {
            new ServerConnection(listener.accept()).start();
            // All three requests share one socket, and the second is longer than the third. The
            // third reply holds exactly the values the second stored, so no bytes of the longer
            // request are read into the shorter one.
            assertEquals("200|jdoe", ssoRequest(client, "1|jdoe|Secret-123"));
            assertEquals("200|jdoe", ssoRequest(client, "3|jdoe|app|app.example|login|jdoe-app|app-secret|"));
            assertEquals("200|0|jdoe-app|app-secret", ssoRequest(client, "2|jdoe|app.example/login|"));
        }
    }

    /** The credential requests act only for the subject that logged in on the connection. */
    @Test
    public void ssoConnectionServesOnlyTheSubjectLoggedInOnIt() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        createUser("asmith", "Anna", "Secret-456");
        try (ServerSocket listener = new ServerSocket(0);
             Socket client = new Socket("localhost", listener.getLocalPort())) {
            new ServerConnection(listener.accept()).start();
            // Before any login on the connection, a request for asmith is answered 202|.
            assertEquals("202|", ssoRequest(client, "4|asmith"));
            assertEquals("200|asmith", ssoRequest(client, "1|asmith|Secret-456"));
            // After asmith's login, a key stored with an empty name field lands on asmith's
            // keychain, as the checks after the loop confirm.
            assertEquals("200|asmith", ssoRequest(client, "3||app|app.example|login|asmith|app-secret|"));
            // A second login on the same connection switches it to jdoe. From then on, every
            // request naming asmith gets 202|, including one that would overwrite the key with
            // other.
            assertEquals("200|jdoe", ssoRequest(client, "1|jdoe|Secret-123"));
            for (String request : new String[] { "2|asmith|app.example/login|", "4|asmith",
                                                 "3|asmith|app|app.example|login|other|other-secret|", "5|asmith" })
                assertEquals(request, "202|", ssoRequest(client, request));
        }
        // The key still holds asmith and app-secret, so the refused store request changed nothing.
        PrivateKey key = ((WSUser)_repo.get(Type.USER, "asmith")).getKeychain().getPrivateKey("app.example/login");
        assertEquals("asmith", key.getAccountId());
        assertEquals("app-secret", key.getPassword().decryptToString());
    }

    /**
     * Returns the bytes of a single read, at most 1024. The requests carry no terminator, so each
     * reply is whatever that one read delivers.
     */
    String ssoRequest(Socket s, String request) throws Exception {
        s.getOutputStream().write(request.getBytes("UTF-8"));
        byte[] buf = new byte[1024];
        int n = s.getInputStream().read(buf);
        return new String(buf, 0, n, "UTF-8");
    }

    @Test
    public void assessmentRunsItsToolsWithoutASession() throws Exception {
        // assessment is given no -u or -p, and the server is stopped before the child runs.
        stopServer();
        String out = lhProcess("assessment", "-c", "inventory");
        assertTrue(out, out.contains("modified objects"));
    }

    /** A script's export to a stream is UTF-8, as its header says, on a host of another charset too. */
    @Test
    public void scriptExportsToAStreamInUtf8OnALatin1Host() throws Exception {
        // ü is one byte in ISO-8859-1 but two in UTF-8, so reading the export as UTF-8 finds the
        // email only if it was written as UTF-8.
        WSUser user = new WSUser();
        user.setName("jmueller");
        user.setEmail("j\u00fcrgen@example.com");
        _repo.add(user, "test");
        stopServer();
        File xml = new File(tmp.getRoot(), "users.xml");
        File script = tmp.newFile("export.bsh");
        // The script hands exportObjects a raw FileOutputStream, so the charset is chosen by the
        // export, not by a Writer in the script.
        Util.writeFile(script, "session.exportObjects(\"users\", new java.io.FileOutputStream(\"" + xml.getPath() + "\"), null);\n");

        // The leading -Dfile.encoding argument starts with '-', so lhProcess passes it to the
        // child JVM, making Latin-1 that JVM's default charset.
        lhProcess("-Dfile.encoding=ISO-8859-1", "script", "-u", "tester", "-p", _pw.getPath(), script.getPath());
        assertTrue(Util.readFileUtf8(xml).contains("email='j\u00fcrgen@example.com'"));
    }

    /** The number of audit records, read again from the files of the repository. */
    int auditRecords() throws Exception {
        // Closing and reopening makes the count include records other processes wrote to the
        // repository files.
        ServerRepository.close();
        _repo = ServerRepository.getRepository();
        int n = 0;
        for (RepositoryResult rr = _repo.get(Type.LOG); rr.hasNext(); rr.next())
            n++;
        return n;
    }

    /**
     * lh as bin/lh runs it: Command.main in a JVM of its own, loading the
     * product through the launcher's class loader from the lib directory
     * under the home (here holding only the jars the loader requires, so
     * the classes come from the class path). Leading arguments that start
     * with '-' go to the JVM, as with bin/lh.
     */
    String lhProcess(String... args) throws Exception {
        // The launcher's loader needs these three jars under WEB-INF/lib. They are written empty,
        // so the product's classes still come from -cp.
        File lib = new File(tmp.getRoot(), "WEB-INF/lib");
        lib.mkdirs();
        for (String name : new String[] { "idm.jar", "xml-apis.jar", "providerutil.jar" })
            new JarOutputStream(new FileOutputStream(new File(lib, name)), new Manifest()).close();
        List cmd = new ArrayList();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // n counts the leading arguments that start with '-'. For "-Dfile.encoding=ISO-8859-1",
        // "script", "-u", ... n becomes 1: only the first goes before -cp, and the loop stops at
        // script, so the later -u stays with the tool.
        int n = 0;
        while (n < args.length && args[n].startsWith("-"))
            cmd.add(args[n++]);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-D" + Constants.GARREFEN_HOME + "=" + tmp.getRoot().getPath());
        // The repository property is copied from this JVM, so the child opens the same repository.
        cmd.add("-D" + Constants.GARREFEN_REPOSITORY + "=" + System.getProperty(Constants.GARREFEN_REPOSITORY));
        cmd.add("com.garrefen.util.Command");
        cmd.addAll(Arrays.asList(args).subList(n, args.length));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(tmp.getRoot());
        // stderr is merged into the same file, so any stack trace is part of the text returned and
        // shown on failure.
        pb.redirectErrorStream(true);
        File out = tmp.newFile();
        pb.redirectOutput(out);
        // Output goes to a file rather than a pipe, so nothing has to be drained while waitFor
        // blocks until the child exits.
        int rc = pb.start().waitFor();
        String text = Util.readFile(out.getPath());
        // A non-zero exit fails the test with the child's whole output as the message.
        assertEquals(text, 0, rc);
        return text;
    }
}
