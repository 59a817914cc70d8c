/*
 * Runs XML expression programs through the Interpreter and checks their results. Each program is
 * written to a temporary file inside an expression document. run() calls Interpreter.main and
 * collects the printed lines. eval() loads the file into an ExEnvironment and evaluates its top
 * block against a fresh Interpreter, returning the block's value. The tests cover variables,
 * functions, recursion, argument binding, scripts, loops, break, error recording and invoke
 * interception.
 */
package com.garrefen.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterpreterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps the body in a complete expression document with its DOCTYPE; the TemporaryFolder rule
     * deletes the file after the test.
     */
    private String write(String body) throws Exception {
        File f = tmp.newFile();
        Util.writeFile(f.getPath(), "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<!DOCTYPE expression PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n"
            + "<expression>\n" + body + "</expression>\n");
        return f.getPath();
    }

    /** Runs the interpreter's main on the body and returns the printed lines. */
    private List run(String body) throws Exception {
        String path = write(body);
        // System.out is global, so the original stream is kept and restored in the finally block
        // even when main throws; otherwise later output would still go into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            Interpreter.main(new String[] { path });
        }
        finally {
            System.setOut(out);
        }
        // Only the printed values: the XML factory may warn first about classes it lacks.
        List all = Arrays.asList(buf.toString("UTF-8").trim().split("\\r?\\n"));
        List printed = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            String line = (String)all.get(i);
            if (!line.startsWith("XmlObjectFactory:") && !line.startsWith("com.garrefen.util.GarrefenException"))
                printed.add(line);
        }
        return printed;
    }

    @Test
    public void xpressFileRunsAndPrintsItsResults() throws Exception {
        // Traced: x = 5, so 5+3 prints 8; after set, x is 7, so sq gives 49, cond sees 7 > 6 and
        // switch picks the case for 7. invoke without a class calls the method on its first
        // argument, and with class='java.lang.Math' it calls the static max(4, 9). get takes index
        // 1 of [p, q], so indexes start at 0.
        List lines = run(
              "<defvar name='x'><i>5</i></defvar>\n"
            + "<defun name='sq'><defarg name='n'/><mult><ref>n</ref><ref>n</ref></mult></defun>\n"
            + "<print><add><ref>x</ref><i>3</i></add></print>\n"
            + "<set name='x'><i>7</i></set>\n"
            + "<print><call name='sq'><ref>x</ref></call></print>\n"
            + "<print><concat><s>Hello, </s><s>World</s></concat></print>\n"
            + "<print><list><s>a</s><s>b</s></list></print>\n"
            + "<block><defvar name='y'><s>inner</s></defvar><print><ref>y</ref></print></block>\n"
            + "<print><cond><gt><ref>x</ref><i>6</i></gt><s>big</s><s>small</s></cond></print>\n"
            + "<print><switch><ref>x</ref><case><i>3</i><s>three</s></case>"
            + "<case><i>7</i><s>seven</s></case><case default='true'><s>other</s></case></switch></print>\n"
            + "<print><invoke name='toUpperCase'><s>shout</s></invoke></print>\n"
            + "<print><invoke name='max' class='java.lang.Math'><i>4</i><i>9</i></invoke></print>\n"
            + "<print><invoke name='size'><new class='java.util.ArrayList'/></invoke></print>\n"
            + "<print><get><list><s>p</s><s>q</s></list><i>1</i></get></print>\n");
        assertEquals(Arrays.asList("8", "49", "Hello, World", "[a, b]", "inner", "big", "seven",
                                   "SHOUT", "9", "0", "q"), lines);
    }

    @Test
    public void anUnknownFunctionIsAnError() throws Exception {
        // An element that names no known function makes main throw a GarrefenException that names
        // it, rather than print a value.
        String path = write("<print><frobnicate><i>1</i></frobnicate></print>\n");
        try {
            Interpreter.main(new String[] { path });
            fail("no error");
        }
        catch (GarrefenException e) {
            assertTrue(e.toString(), e.toString().contains("frobnicate"));
        }
    }

    private Object eval(String body) throws Exception {
        ExEnvironment env = new ExEnvironment();
        env.loadFile(write(body));
        Interpreter state = new Interpreter();
        // The block's value is that of its last expression, and that is what the tests below
        // compare.
        return env.getBlock().evalToObject(state);
    }

    @Test
    public void recursiveCallsKeepTheirOwnArguments() throws Exception {
        // 5 * 4 * 3 * 2 * 1 = 120; the cond returns 1 once n <= 1, which ends the recursion.
        Object v = eval(
              "<defun name='fact'><defarg name='n'/>"
            + "<cond><lte><ref>n</ref><i>1</i></lte><i>1</i>"
            + "<mult><ref>n</ref><call name='fact'><sub><ref>n</ref><i>1</i></sub></call></mult>"
            + "</cond></defun>\n"
            + "<call name='fact'><i>5</i></call>\n");
        assertEquals(Integer.valueOf(120), v);
    }

    @Test
    public void namedArgumentsGoToTheirDefargAndMissingOnesTakeTheDefault() throws Exception {
        // Named arguments bind by name whatever their order, giving a = 1, b = 2 and "12". A
        // positional argument fills the first defarg and b falls back to its default, giving "xB".
        Object v = eval(
              "<defun name='f'><defarg name='a'/><defarg name='b'><s>B</s></defarg>"
            + "<concat><ref>a</ref><ref>b</ref></concat></defun>\n"
            + "<list><call name='f'><argument name='b' value='2'/><argument name='a' value='1'/></call>"
            + "<call name='f'><s>x</s></call></list>\n");
        assertEquals(Arrays.asList("12", "xB"), v);
    }

    @Test
    public void aScriptPassesItsArgumentsToTheFunctionItCalls() throws Exception {
        // The script's env.call passes the list [7] as sq's arguments, and its value, 49, becomes
        // the block's value.
        Object v = eval(
              "<defun name='sq'><defarg name='n'/><mult><ref>n</ref><ref>n</ref></mult></defun>\n"
            + "<script>env.call('sq', [7])</script>\n");
        assertEquals(Integer.valueOf(49), v);
    }

    @Test
    public void aVariableIsBoundAgainEachTimeItsBlockRuns() throws Exception {
        // Trace: for i = 1, acc is bound to 10, 1 is added and 11 is appended. For i = 2, acc must
        // be bound to 10 again and 12 appended; if the binding from the first pass survived, the
        // second value would be 13.
        Object v = eval(
              "<defvar name='out'><list/></defvar>\n"
            + "<dolist name='i'><list><i>1</i><i>2</i></list>"
            + "<block><defvar name='acc'><i>10</i></defvar>"
            + "<set name='acc'><add><ref>acc</ref><ref>i</ref></add></set>"
            + "<append name='out'><ref>acc</ref></append></block></dolist>\n"
            + "<ref>out</ref>\n");
        assertEquals(Arrays.asList(Integer.valueOf(11), Integer.valueOf(12)), v);
    }

    @Test
    public void aBreakLeavesTheBlockWithItsValue() throws Exception {
        // break ends the block at once with its own value "b", so "c" is never reached and does
        // not become the result.
        Object v = eval(
              "<block><s>a</s><break><s>b</s></break><s>c</s></block>\n");
        assertEquals("b", v);
    }

    @Test
    public void aFailedInvokeIsRecordedUnlessExceptionsAreAllowed() throws Exception {
        ExEnvironment env = new ExEnvironment();
        env.loadFile(write("<invoke name='noSuchMethod'><s>x</s></invoke>\n"));
        Interpreter state = new Interpreter();
        // By default the failed invoke yields null and is only recorded in the state's error list.
        assertNull(env.getBlock().evalToObject(state));
        assertEquals(1, state.getErrors().size());

        // The same block is evaluated again with exceptions allowed, so this time the failure
        // surfaces as a GarrefenException that names the method.
        state.setAllowExceptions(true);
        try {
            env.getBlock().evalToObject(state);
            fail("no exception");
        }
        catch (GarrefenException e) {
            assertTrue(e.toString(), e.toString().contains("noSuchMethod"));
        }
    }

    @Test
    public void anInterceptorTakesOverInvoke() throws Exception {
        ExEnvironment env = new ExEnvironment();
        env.loadFile(write("<invoke name='getAll'><new class='java.util.ArrayList'/></invoke>\n"));
        Interpreter state = new Interpreter();
        state.setInvokeInterceptor(new SimpleInterceptor());
        // ArrayList has no getAll method, so this value can only come from the interceptor, which
        // handles the call in place of the method lookup on the object.
        assertEquals("getAll result", env.getBlock().evalToObject(state));
    }

    @Test
    public void rtrimOfOnlyWhitespaceLeavesAnEmptyString() throws Exception {
        // Trimming a string of only spaces must give the empty string, not null.
        assertEquals("", eval("<rtrim><s>  </s></rtrim>\n"));
    }
}
