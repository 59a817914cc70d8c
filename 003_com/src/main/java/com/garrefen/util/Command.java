/*
 * Launcher entry point that adds the product's named commands to CommandProcess. Each option maps
 * a short name to a class whose static main is run with the remaining arguments. main gets Command
 * through the launcher class loader, which it also sets as the thread's context loader. It then
 * creates an instance and invokes run reflectively.
 */
package com.garrefen.util;

import java.lang.reflect.Method;
import java.util.List;

public class Command extends CommandProcess {
    public static final String code_id = "$Id: Command.java,v 1.25.8.2 2009/06/24 15:04:55 devuser2 Exp $";

    public List getLineOptions() {
        // The base list holds the CommonRegister entries and these are appended after them.
        // getOption keeps the last matching name, so an entry here wins over a base entry with the
        // same name; "import" is in both and maps to the same class.
        List ret = super.getLineOptions();
        int x;
        LineOption[] opts = null;
        opts = new CommandRegister().getLineOptions();
        for (x = 0; x < opts.length; x++)
            ret.add(opts[x]);

        return ret;
    }

    /**
     * A non-static inner class, so it needs an enclosing Command instance; getLineOptions provides
     * one through this.
     */
    class CommandRegister implements Register {
        /**
         * Names are matched without regard to case. None of these entries has usage text, so usage
         * prints only the name.
         */
        private LineOption[] OPTIONS = { new LineOptionImpl("console", "com.garrefen.session.GarrefenConsole"),
                new LineOptionImpl("setup", "com.garrefen.install.Setup"),
                new LineOptionImpl("js", "org.mozilla.javascript.tools.shell.Main"),
                new LineOptionImpl("javascript", "org.mozilla.javascript.tools.shell.Main"),
                new LineOptionImpl("garrefen", "com.garrefen.session.GarrefenConsole"),
                new LineOptionImpl("setRepo", "com.garrefen.install.RepoMan"),
                new LineOptionImpl("xmlparse", "com.garrefen.util.XmlUtil"),
                new LineOptionImpl("xpress", "com.garrefen.expression.Interpreter"),
                new LineOptionImpl("genReports", "com.garrefen.session.GenReports"),
                new LineOptionImpl("config", "com.garrefen.ui.editor.framework.LighthouseEditorMain"),
                new LineOptionImpl("msgtool", "com.garrefen.session.MsgTool"),
                new LineOptionImpl("spml", "org.openspml.browser.Browser"),
                new LineOptionImpl("assessment", "com.garrefen.install.AssessmentConsole"),
                new LineOptionImpl("syslog", "com.sun.idm.logging.syslog.SyslogDumper"),
                new LineOptionImpl("script", "com.garrefen.server.ScriptCommand"),
                new LineOptionImpl("register", "com.garrefen.view.ProductRegistrator"),
                new LineOptionImpl("import", "com.garrefen.install.ImportXml") };

        public LineOption[] getLineOptions() {
            return OPTIONS;
        }
    }

    public static void main(String[] args) {
        try {
            ClassLoader cl = getClassLoader();
            Thread.currentThread().setContextClassLoader(cl);
            Class cmd;
            cmd = Class.forName(Command.class.getName(), true, cl);
            Object instance = cmd.newInstance();
            Method run = cmd.getMethod("run", MAINPARAMETER_TYPES);
            // The args array is wrapped in an Object array so that it reaches run(String[]) as one
            // argument.
            run.invoke(instance, new Object[] { args });
        } catch (Exception e) {
            printException(getRootException(e));
            System.exit(-1);
        }
    }
}
