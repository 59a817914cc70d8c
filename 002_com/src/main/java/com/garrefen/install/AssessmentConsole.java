package com.garrefen.install;

import com.garrefen.session.GarrefenConsole;
import com.garrefen.util.Console;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * lh assessment: a console with the admin console's Assessment Tools
 * commands (inventory, installed, checksum), which need no session.
 *
 * <pre>
 *   lh assessment [-c command | -f file]
 * </pre>
 */
public class AssessmentConsole extends Console {

    public static final String code_id =
        "$Id: AssessmentConsole.java,v 1.1 2026/12/17 devuser Exp $";

    private GarrefenConsole _console;

    public AssessmentConsole() throws GarrefenException {
        _console = new GarrefenConsole();
        addCommand("Assessment Tools", null, null);
        addCommand("inventory", "create a report of all modified objects", "cmdInventory");
        addCommand("installed", "create a report of all installs", "cmdInstalled");
        addCommand("checksum", "show checksum of file relative to WSHOME", "cmdCheckSum");
    }

    public void cmdInventory(Vector args, PrintWriter out) throws Exception {
        _console.cmdInventory(args, out);
    }

    public void cmdInstalled(Vector args, PrintWriter out) throws Exception {
        _console.cmdInstalled(args, out);
    }

    public void cmdCheckSum(Vector args, PrintWriter out) throws Exception {
        _console.cmdCheckSum(args, out);
    }

    public static void main(String[] args) throws Exception {
        // as lh console starts: no scheduler, no server cache
        GarrefenProperties.setProperty("task.scheduler.suspended", "true");
        GarrefenProperties.setProperty("task.scheduler.disable.daemon", "true");
        GarrefenProperties.setProperty("server.cache.disable", "true");
        new AssessmentConsole().run(args);
        System.exit(0);
    }
}
