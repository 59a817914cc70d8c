/*
 * Runs an expression file from the command line, acting itself as the state that the loaded block
 * is evaluated against. run parses the options and loads the file into an ExEnvironment. It then
 * either prints the parsed XML or evaluates the block and frees the result. testFile evaluates
 * with trace collection on and prints the collected trace. Host variables set through setExternal
 * are the only names the resolve methods can find; calls, rules and objects resolve to null.
 */
package com.garrefen.expression;

import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interpreter
    extends ExState {

    public static final String code_id = "$Id: Interpreter.java,v 1.3 2009/03/06 20:02:09 kd229373 Exp $";

    /**
     * Filled by setExternal and read by resolveReference. A name stored with a null value looks
     * the same as an unresolved one.
     */
    Map _hostVariables = new HashMap();

    boolean _trace;

    public static void main(String[] args)
        throws Exception {

        Interpreter i = new Interpreter();
        i.run(args);
    }

    public void run(String[] args)
        throws GarrefenException {

        if (args.length < 1) {
            println("args: [options] <filename>");
            println("options: -echo | -trace");
        } else {
            boolean echo = false;
            String file = null;

            // The first argument that is not an option becomes the file, and later ones are
            // reported. For example, "-echo a.xml b.xml" echoes a.xml and prints "Unknown option:
            // b.xml".
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-trace")) {
                    _trace = true;
                } else if (args[i].equals("-echo")) {
                    echo = true;
                } else {
                    if (file == null)
                        file = args[i];
                    else
                        println("Unknown option: " + args[i]);
                }
            }

            // Options alone, such as just "-trace", leave no file, so the usage text is printed
            // and nothing is loaded.
            if (file == null) {
                println("args: [options] <filename>");
                println("options: -echo | -trace");
                return;
            }

            ExEnvironment env = new ExEnvironment();
            env.loadFile(file);

            ExBlock block = env.getBlock();

            if (echo) {
                // Print the parsed XML without running it
                ExNode[] nodes = block.getChildren();
                // Only the block's first child is printed.
                if (nodes != null && nodes.length > 0) {
                    String xml = nodes[0].toXml();
                    println(xml);
                }
            } else {
                // The actual execution
                setConsoleTraceEnable(_trace);
                // This interpreter is passed as the state, so the resolve methods below answer the
                // block's lookups.
                ExValue v = block.eval(this);
                if (v != null)
                    v.free();

                if (_trace)
                    println("\n");
            }
        }
    }

    public void testFile(String filename)
        throws GarrefenException {

        ExEnvironment env = new ExEnvironment();
        setTraceEnable(true);
        env.loadFile(filename);

        ExBlock block = env.getBlock();
        ExValue v = block.eval(this);
        if (v != null)
            v.free();

        String trace = getTrace();
        if (trace != null) {
            println("TRACE:");
            println(trace);
        }
    }

    public Object resolveReference(String name) {
        Object value = _hostVariables.get(name);

        if (value == null && _trace)
            println("Unresolved reference to '" + name + "'");

        return value;
    }

    public Object resolveCall(String name, List args) {
        if (_trace)
            println("Unresolved call to '" + name + "'");

        return null;
    }

    public Object resolveRule(String name, Map args) {
        if (_trace)
            println("Unresolved call to '" + name + "'");

        return null;
    }

    public Object resolveObject(String path)
        throws GarrefenException {

        if (_trace)
            println("Unresolved object '" + path + "'");

        return null;
    }

    @Override
    public void setExternal(String name, Object value) {
        if (_trace)
            println("Setting host variable " + name);
        _hostVariables.put(name, value);
    }

}
