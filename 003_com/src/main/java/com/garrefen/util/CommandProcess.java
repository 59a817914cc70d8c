/*
 * Generic command-line launcher. run takes the first argument as a command name or a class name,
 * then calls that class's static main with the remaining arguments. Named commands come from
 * Register implementations, which getLineOptions gathers and subclasses extend. main loads the
 * class through the launcher class loader and runs it reflectively. It turns the outcome into a
 * process exit code, taken from a ProcessException in the cause chain when one is found.
 */
package com.garrefen.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommandProcess {
    public static final String code_id = "$Id: CommandProcess.java,v 1.3 2009/03/06 20:01:15 devuser1 Exp $";

    public static final String[] NOARGS = new String[0];

    /**
     * Holds String[].class, the single parameter type of both main(String[]) and run(String[]).
     */
    public static final Class[] MAINPARAMETER_TYPES = { NOARGS.getClass() };

    public static interface Register {
        LineOption[] getLineOptions();
    }

    public static interface LineOption {
        String getName();

        String getUsage();

        String getClassName();
    }

    public static class LineOptionImpl implements LineOption {
        private String _name = null;

        private String _usage = null;

        private String _classname = null;

        public LineOptionImpl(String name, String classname) {
            this(name, classname, null);
        }

        /**
         * The name and the class name are required and a null for either throws
         * IllegalArgumentException. usage may be null, and then the usage listing shows only the
         * name.
         */
        public LineOptionImpl(String name, String classname, String usage) {
            if (name == null) {
                String ERR = "Variable name cannot be null!";
                throw new IllegalArgumentException("Variable name cannot be null!");
            }
            if (classname == null) {
                String ERR = "Variable classname cannot be null!";
                throw new IllegalArgumentException("Variable classname cannot be null!");
            }

            _name = name;
            _usage = usage;
            _classname = classname;
        }

        public String getClassName() {
            return _classname;
        }

        public String getName() {
            return _name;
        }

        public String getUsage() {
            return _usage;
        }
    }

    class CommonRegister implements Register {
        private LineOption[] OPTIONS = { new LineOptionImpl("import", "com.garrefen.install.ImportXml") };

        public LineOption[] getLineOptions() {
            return OPTIONS;
        }
    }

    /**
     * Command process.
     */
    private void launch(LineOption cmd, String[] args) throws Exception {
        String className = cmd.getClassName();
        // Class.forName(String) resolves the name with this class's defining loader. A class with
        // no public static main(String[]) fails later in getMethod with NoSuchMethodException.
        Class clazz = Class.forName(className);
        // Interfaces and primitive types are rejected here with a message naming the class, before
        // any lookup of main.
        if (clazz.isInterface())
            throw new Exception(className + " is an interface.");
        if (clazz.isPrimitive())
            throw new Exception(className + " is primitive.");
        invokeMain(clazz, args);
    }

    /**
     * Names are compared without regard to case and the loop never breaks, so the last match wins.
     * An unknown name becomes an option whose class name is the name itself. For example,
     * "com.garrefen.session.GarrefenConsole" launches that class directly. A null name returns
     * null.
     */
    private LineOption getOption(String name) {
        LineOption cmd = null;
        if (name != null) {
            Iterator iter = null;
            iter = getLineOptions().iterator();
            while (iter.hasNext()) {
                LineOption op = (LineOption) iter.next();
                if (name.equalsIgnoreCase(op.getName()))
                    cmd = op;

            }

            if (cmd == null)
                cmd = new LineOptionImpl(name, name);
        }
        return cmd;
    }

    public List getLineOptions() {
        // A new list is built on each call, so a subclass may append to the list it gets from
        // super without touching shared state.
        List ret = new ArrayList();
        LineOption[] options = null;
        options = new CommonRegister().getLineOptions();
        int x;
        for (x = 0; x < options.length; x++)
            ret.add(options[x]);

        return ret;
    }

    void invokeMain(Class clazz, String[] args) throws Exception {
        Method main = clazz.getMethod("main", MAINPARAMETER_TYPES);
        // The receiver is null because main is static. The args array is wrapped in an Object
        // array so that it is passed as the single String[] parameter rather than spread into
        // separate arguments.
        main.invoke(null, new Object[] { args });
    }

    /**
     * Usage Information
     */
    public void usage() {
        println("Usage: lh [ $javaopt [ $javaopt... ] ] { $class | $command } [ $arg [ $arg... ] ]");
        println();
        println("class:    a fully-qualified class name);");
        println("          (e.g., com.garrefen.session.GarrefenConsole)");
        println();
        println("command:  one of the following command names:");
        // Commands are listed in getLineOptions order, so subclass entries appear after the common
        // ones.
        Iterator iter = getLineOptions().iterator();
        while (iter.hasNext()) {
            LineOption option = (LineOption) iter.next();
            print("    ");
            print(option.getName());
            print(" ");
            String usage = option.getUsage();
            if (usage != null)
                print(usage);
            println();
        }

        println();
        println("Examples:");
        println("    lh com.garrefen.session.GarrefenConsole");
        println("    lh console");
        println("    lh console -u $user -p $password");
        println("    lh setRepo -c");
        println("    lh setRepo -tlocalfiles -f$WSHOME");
        println("    lh -Xmx128M console");
        println("    lh \"-Dtrace.enabled=true\" \"-Dtrace.methods=com.garrefen.task\" console");
        println();
    }

    public static void println() {
        System.out.println();
    }

    /**
     * Utilities
     */
    public static void println(Object o) {
        System.out.println(o);
    }

    public static void print(Object o) {
        System.out.print(o);
    }

    public static void printException(Throwable th) {
        println("Problem during execution: " + th);
        String message = th.getLocalizedMessage();
        // A stack trace is printed only when the exception has no localized message; otherwise the
        // single line above is all the output.
        if (message == null) {
            th.printStackTrace();
        }
    }

    public void run(String[] args) throws Exception {
        // Both "help" and an empty argument list show usage, and "help" is matched without regard
        // to case.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            usage();
        } else {
            // Convert to command, then execute.
            LineOption cmd = getOption(args[0]);
            // Drops the command name. For example, ["console", "-u", "x"] leaves ["-u", "x"] for
            // the launched class.
            String[] remainingArgs = new String[args.length - 1];
            System.arraycopy(args, 1, remainingArgs, 0, remainingArgs.length);
            launch(cmd, remainingArgs);
        }
    }

    /**
     * Process entry point.
     * 
     * @param args
     *            arguments
     */
    public static void main(String[] args) {
        // Stays -1 unless run returns normally, and then it becomes 0.
        int ret = -1;
        ClassLoader cl = null;
        try {
            cl = getClassLoader();
            Thread.currentThread().setContextClassLoader(cl);
            Class cmd;
            cmd = Class.forName(CommandProcess.class.getName(), true, cl);
            Object instance = cmd.newInstance();
            Method run = cmd.getMethod("run", MAINPARAMETER_TYPES);
            run.invoke(instance, new Object[] { args });
            ret = 0;
        } catch (Exception e) {
            // The exit code is taken from the exception chain before the root cause is printed. cl
            // is still null if getClassLoader itself threw.
            ret = getError(e, cl);
            printException(getRootException(e));
        }

        System.exit(ret);

    }

    /**
     * Follows RuntimeException causes and InvocationTargetException targets until neither applies.
     * For example, an InvocationTargetException wrapping a RuntimeException caused by an
     * IOException yields the IOException. A RuntimeException with no cause is returned as it is.
     */
    static Throwable getRootException(Throwable th) {
        Throwable t = null;
        if (th instanceof RuntimeException) {
            t = ((RuntimeException) th).getCause();

        } else if (th instanceof InvocationTargetException) {
            t = ((InvocationTargetException) th).getTargetException();
        }

        return (t == null) ? th : getRootException(t);
    }

    /**
     * Walks the same chain as getRootException but stops at the first exception whose class is
     * exactly ProcessException. Its getError result becomes the exit code; if there is none, the
     * result is -1.
     */
    static int getError(Throwable th, ClassLoader cl) {
        int ret = -1;
        Throwable t = null;
        boolean found = false;
        String name = ProcessException.class.getName();
        // Matching by class name still finds the exception when its class was defined by a
        // different loader than the one here, where instanceof would be false. Subclasses of
        // ProcessException do not match.
        if (name.equals(th.getClass().getName())) {
            found = true;
            try {
                Class c = Class.forName(name, false, cl);
                Method main = c.getMethod("getError");
                // getError is called reflectively with no arguments, and the returned Integer is
                // unboxed. Any reflective failure falls back to -1.
                Integer code = (Integer) main.invoke(th, (Object[]) null);
                ret = code.intValue();
            } catch (Exception e) {
                ret = -1;
            }

        } else if (th instanceof RuntimeException) {
            t = ((RuntimeException) th).getCause();

        } else if (th instanceof InvocationTargetException) {
            t = ((InvocationTargetException) th).getTargetException();
        }

        // Once a ProcessException is found, its code is final; otherwise recursion continues down
        // the chain and gives -1 when the chain ends.
        return found ? ret : (t == null ? ret : getError(t, cl));
    }

    /**
     * This method creates the ClassLoader used by lh launcher
     */
    static ClassLoader getClassLoader() throws Exception {
        // The launcher class loader gets Command's own loader as its argument.
        return LHClassLoader.getClassLoader(Command.class.getClassLoader());
    }
}
