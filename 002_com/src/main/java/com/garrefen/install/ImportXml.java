package com.garrefen.install;

import com.garrefen.session.GarrefenConsole;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * lh import: imports XML files into the repository, as the console's
 * import does.
 *
 * <pre>
 *   lh import [-u user -p passwordfile] [-q] [-f] file...
 * </pre>
 *
 * A new repository (no system configuration yet) needs no user: the
 * startup Configurator imports the initial objects.
 */
public class ImportXml {

    public static final String code_id =
        "$Id: ImportXml.java,v 1.1 2026/12/17 devuser Exp $";

    static final String USAGE = "usage: lh import [-u user -p passwordfile] [-q] [-f] file...";

    /** Runs the command; returns the exit status. */
    public static int run(String[] args, PrintWriter out) throws Exception {
        String user = null;
        EncryptedData password = null;
        Vector flags = new Vector();
        Vector files = new Vector();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-u") && i + 1 < args.length)
                user = args[++i];
            else if (arg.equals("-p") && i + 1 < args.length)
                password = readPassword(args[++i]);
            else if (arg.equals("-q") || arg.equals("-f") || arg.equals("-v"))
                flags.add(arg);
            else if (arg.startsWith("-")) {
                out.println(USAGE);
                return 1;
            }
            else
                files.add(arg);
        }
        if (files.isEmpty()) {
            out.println(USAGE);
            return 1;
        }

        // no scheduler in a command line import
        GarrefenProperties.setProperty("task.scheduler.suspended", "true");
        GarrefenProperties.setProperty("task.scheduler.disable.daemon", "true");

        Session session = SessionFactory.getSession(SessionFactory.LOCAL_HOST, user, password, false);
        try {
            GarrefenConsole console = new GarrefenConsole(session);
            for (int i = 0; i < files.size(); i++) {
                Vector cmd = new Vector();
                cmd.add("import");
                cmd.addAll(flags);
                cmd.add(files.get(i));
                console.cmdImport(cmd, out);
            }
        }
        finally {
            out.flush();
            session.logout();
        }
        return 0;
    }

    /** The password is the text of the file. */
    static EncryptedData readPassword(String path) throws GarrefenException {
        return new EncryptedData(Util.readFile(new File(path)).trim());
    }

    public static void main(String[] args) throws Exception {
        int rc = 1;
        try {
            rc = run(args, new PrintWriter(System.out, true));
        }
        catch (GarrefenException e) {
            System.out.println(e.getMessage());
        }
        if (rc != 0)
            System.exit(rc);
    }
}
