package com.garrefen.provision;

import com.garrefen.adapter.LocalFileResourceAdapter;
import com.garrefen.object.Constants;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.Repository;
import com.garrefen.repository.ServerRepository;
import com.garrefen.server.Server;
import com.garrefen.session.GarrefenConsole;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.Command;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A repository in a temporary folder made the way lh makes one (setRepo,
 * import sample/init.xml), an administrator "tester" and one resource
 * "Accounts" of the local file stand-in type.
 */
public abstract class ProvisioningFixture {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File _pw;
    protected File _accounts;
    protected Repository _repo;

    @Before
    public void newRepository() throws Exception {
        tmp.newFolder("config");
        System.setProperty(Constants.GARREFEN_HOME, tmp.getRoot().getPath());
        System.setProperty(Constants.GARREFEN_REPOSITORY, tmp.newFolder("WEB-INF").getPath());
        // a task thread of the test before may have started a server again on its repository
        if (Server.isRunning())
            Server.getServer().shutdown();
        ServerRepository.close();
        lh("setRepo", "-tlocalfiles", "-f" + new File(tmp.getRoot(), "repo").getPath());
        lh("import", "sample/init.xml");

        _repo = ServerRepository.getRepository();
        WSUser admin = new WSUser();
        admin.setName("tester");
        admin.setPassword("test-secret");
        List groups = new ArrayList();
        groups.add(new ObjectRef(Type.ADMIN_GROUP, "Configurator"));
        admin.setAdminGroupRefs(groups);
        List top = new ArrayList();
        top.add(new ObjectRef(Type.OBJECT_GROUP, Constants.TOP_ID, Constants.TOP));
        admin.setControlledObjectGroupRefs(top);
        _repo.add(admin, "test");

        _accounts = new File(tmp.getRoot(), "accounts.properties");
        Resource r = LocalFileResourceAdapter.getPrototypeResource();
        r.setName("Accounts");
        r.setResourceAttributeVal(LocalFileResourceAdapter.RA_FILE, _accounts.getPath());
        _repo.add(r, "test");

        _pw = tmp.newFile("pw");
        Util.writeFile(_pw, "test-secret");
    }

    @After
    public void stopServer() throws Exception {
        if (Server.isRunning())
            Server.getServer().shutdown();
        ServerRepository.close();
    }

    /** A user made through the User view, with an account on "Accounts". */
    protected void createUser(String name, String firstname, String password) throws Exception {
        Session s = session();
        GenericObject view = s.createView("User", null);
        view.put("garrefen.accountId", name);
        view.put("global.firstname", firstname);
        List resources = new ArrayList();
        resources.add("Accounts");
        view.put("garrefen.resources", resources);
        view.put("password.password", password);
        s.checkinView(view, null);
        s.logout();
    }

    protected Session session() throws Exception {
        return SessionFactory.getSession("tester", new EncryptedData("test-secret"));
    }

    /** The accounts in the stand-in resource's file. */
    protected Properties accounts() throws Exception {
        Properties p = new Properties();
        if (_accounts.exists()) {
            try (InputStream in = new FileInputStream(_accounts)) {
                p.load(in);
            }
        }
        return p;
    }

    /** The XML of all audit records. */
    protected String auditLog() throws Exception {
        StringBuffer b = new StringBuffer();
        RepositoryResult rr = _repo.get(Type.LOG);
        while (rr.hasNext())
            b.append(rr.next().getObject().toXml());
        return b.toString();
    }

    protected static String lh(String... args) throws Exception {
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

    /** The console of tester running the command lines given, one after another. */
    protected String consoleScript(String... lines) throws Exception {
        File f = tmp.newFile();
        Util.writeFile(f, String.join("\n", lines) + "\n");
        return console("-f", f.getPath());
    }

    /**
     * The console with a session of tester, as lh import runs it (the
     * console's start may run once per process only: it installs the
     * process's trust manager).
     */
    protected String console(String flag, String command) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        Session s = session();
        try {
            new GarrefenConsole(s).run(new String[] { flag, command });
        } finally {
            s.logout();
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }
}
