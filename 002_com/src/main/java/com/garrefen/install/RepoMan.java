package com.garrefen.install;

import com.garrefen.object.Constants;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.repository.LocalFiles;
import com.garrefen.repository.Repository;
import com.garrefen.repository.ServerRepository;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * lh setRepo: chooses where the server's repository is and creates it.
 *
 * <pre>
 *   lh setRepo -c                  show the current repository
 *   lh setRepo -tlocalfiles -fDIR  keep the repository as files under DIR
 * </pre>
 *
 * The choice is written to the ServerRepository file (see
 * ServerRepository.getBootstrapFile). A new repository holds the
 * built-in users; lh import then loads the initial objects.
 */
public class RepoMan {

    public static final String code_id =
        "$Id: RepoMan.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String TYPE_LOCAL_FILES = "localfiles";

    /** Admin group of the Configurator capabilities (in the initial objects). */
    static final String CONFIGURATOR_GROUP_ID = "#ID#AdminGroup:Configurator";

    static final String LOCKER = "setRepo";

    static final String USAGE =
        "usage: lh setRepo -c\n" +
        "       lh setRepo -tlocalfiles -f<directory>";

    /**
     * Runs the command; returns the exit status (0 when done, 1 on a
     * usage error).
     */
    public static int run(String[] args, PrintStream out) throws GarrefenException {
        boolean show = false;
        String type = null;
        String file = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-c"))
                show = true;
            else if (arg.startsWith("-t"))
                type = (arg.length() > 2) ? arg.substring(2) : (i + 1 < args.length ? args[++i] : null);
            else if (arg.startsWith("-f"))
                file = (arg.length() > 2) ? arg.substring(2) : (i + 1 < args.length ? args[++i] : null);
            else {
                out.println(USAGE);
                return 1;
            }
        }

        if (show) {
            File f = ServerRepository.getBootstrapFile();
            if (f.isFile())
                out.println(Util.readFileUtf8(f));
            else
                out.println("No repository: " + f + " does not exist.");
            return 0;
        }
        if (type == null || file == null) {
            out.println(USAGE);
            return 1;
        }
        if (!TYPE_LOCAL_FILES.equalsIgnoreCase(type)) {
            out.println("Unsupported repository type: " + type);
            out.println(USAGE);
            return 1;
        }
        String dir = new File(file).getAbsolutePath();
        LocalFiles store = new LocalFiles(dir);
        ServerRepository.setDataStore(store);
        installBuiltinUsers(store);
        out.println("Repository " + dir + " set in " + ServerRepository.getBootstrapFile());
        return 0;
    }

    /**
     * A new repository gets the built-in users (Configurator,
     * Administrator, Reset) with their initial passwords; the first two
     * hold the Configurator capabilities over Top.
     */
    static void installBuiltinUsers(Repository repo) throws GarrefenException {
        addUser(repo, Constants.CONFIGURATOR_ID, Constants.CONFIGURATOR, Constants.CONFIG_EMAIL, Constants.CONFIG_PWD, true);
        addUser(repo, Constants.ADMINISTRATOR_ID, Constants.ADMINISTRATOR, Constants.ADMIN_EMAIL, Constants.ADMIN_PWD, true);
        addUser(repo, Constants.RESET_ID, Constants.RESET_ADMINISTRATOR, Constants.RESET_ADMIN_EMAIL, Constants.RESET_ADMIN_PWD, false);
    }

    static void addUser(Repository repo, String id, String name, String email, byte[] password, boolean admin)
        throws GarrefenException {
        if (repo.getIfExists(Type.USER, id) != null)
            return;
        WSUser user = new WSUser();
        RepositoryProxy.setId(user, id);
        user.setName(name);
        user.setEmail(email);
        user.setPassword(new EncryptedData(true, password));
        List top = new ArrayList();
        top.add(new ObjectRef(Type.OBJECT_GROUP, Constants.TOP_ID, Constants.TOP));
        user.setMemberObjectGroupRefs(top);
        if (admin) {
            List groups = new ArrayList();
            groups.add(new ObjectRef(Type.ADMIN_GROUP, CONFIGURATOR_GROUP_ID, Constants.CONFIGURATOR));
            user.setAdminGroupRefs(groups);
            user.setControlledObjectGroupRefs(new ArrayList(top));
        }
        repo.restore(user, LOCKER);
    }

    public static void main(String[] args) throws Exception {
        int rc = run(args, System.out);
        if (rc != 0)
            System.exit(rc);
    }
}
