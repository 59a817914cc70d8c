package com.garrefen.server;

import com.garrefen.object.LighthouseContext;
import com.garrefen.session.Session;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;
import com.garrefen.util.Util;
import com.sun.idm.util.script.ScriptInterpreter;
import com.sun.idm.util.script.ScriptInterpreterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Runs a BeanShell or JavaScript file (by its suffix: .js is
 * JavaScript, anything else BeanShell) against a session. The script
 * sees the session as "session", the output as "out" and the command
 * words as "args"; what it returns is printed.
 *
 * <pre>
 *   lh script [-u user -p passwordfile] file
 * </pre>
 *
 * The console's script command runs scripts through run.
 */
public class ScriptCommand {

    public static final String code_id =
        "$Id: ScriptCommand.java,v 1.1 2026/12/17 devuser Exp $";

    static final String USAGE = "usage: lh script [-u user -p passwordfile] file";

    public void run(File file, PrintWriter out, LighthouseContext session, Object[] args) throws Exception {
        String type = file.getName().toLowerCase().endsWith(".js") ? "js" : "bsh";
        ScriptInterpreter interpreter = ScriptInterpreterFactory.newScriptInterpreter(type);
        interpreter.setVariable("session", session);
        interpreter.setVariable("out", out);
        interpreter.setVariable("args", args);
        Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        Object result;
        try {
            result = interpreter.eval(in);
        }
        finally {
            in.close();
        }
        // JavaScript gives its Undefined object for a script without a value
        if (result != null && !result.getClass().getName().endsWith(".Undefined"))
            out.println(result);
        out.flush();
    }

    /** Runs the command; returns the exit status. */
    public static int run(String[] args, PrintWriter out) throws Exception {
        String user = null;
        EncryptedData password = null;
        String file = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-u") && i + 1 < args.length)
                user = args[++i];
            else if (args[i].equals("-p") && i + 1 < args.length)
                password = new EncryptedData(Util.readFile(new File(args[++i])).trim());
            else if (file == null && !args[i].startsWith("-"))
                file = args[i];
            else {
                out.println(USAGE);
                return 1;
            }
        }
        if (file == null) {
            out.println(USAGE);
            return 1;
        }
        GarrefenProperties.setProperty("task.scheduler.suspended", "true");
        Session session = SessionFactory.getSession(SessionFactory.LOCAL_HOST, user, password, false);
        try {
            new ScriptCommand().run(new File(file), out, session, args);
        }
        finally {
            session.logout();
        }
        return 0;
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
