/*
 * Tests the script interpreters created by ScriptInterpreterFactory from a language name: "bsh"
 * gives BshScriptInterpreter and "JavaScript" gives JSScriptInterpreter. Variables set with
 * setVariable are seen by eval, and a variable assigned by a script can be read back. A compiled
 * Script takes its variables as a map. A syntax error caught by validate surfaces as
 * ConfigurationError, and an exception thrown by script code surfaces as InternalError, carrying
 * the Java exception as its cause for BeanShell.
 */
package com.sun.idm.util.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.util.ConfigurationError;
import com.garrefen.util.InternalError;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ScriptInterpreterTest {

    @Test
    public void beanShellEvaluatesWithVariables() throws Exception {
        ScriptInterpreter bsh = ScriptInterpreterFactory.newScriptInterpreter("bsh");
        assertTrue(bsh instanceof BshScriptInterpreter);
        bsh.setVariable("count", Integer.valueOf(4));
        // eval returns the last statement's value: total = 4 * 10 = 40, then 40 + 2 = 42.
        Object result = bsh.eval(new StringReader("total = count * 10; total + 2;"));
        assertEquals(Integer.valueOf(42), result);
        assertEquals(Integer.valueOf(40), bsh.getVariable("total"));
    }

    @Test
    public void javaScriptCompiledScriptRunsWithVariables() throws Exception {
        ScriptInterpreter js = ScriptInterpreterFactory.newScriptInterpreter("JavaScript");
        assertTrue(js instanceof JSScriptInterpreter);
        Script script = js.compile(new StringReader("greeting + ', ' + name"));
        Map vars = new HashMap();
        vars.put("greeting", "Hello");
        vars.put("name", "Ada");
        // exec binds greeting and name from the map for this run.
        assertEquals("Hello, Ada", script.exec(vars));
        js.setVariable("n", Integer.valueOf(6));
        // The result is compared through intValue because JavaScript may return a number type
        // other than Integer; 6 + 1 gives 7.
        assertEquals(7, ((Number) js.eval(new StringReader("n + 1"))).intValue());
    }

    @Test
    public void scriptErrorsBecomeProductExceptions() throws Exception {
        try {
            ScriptInterpreterFactory.newScriptInterpreter("bsh").validate(new StringReader("int x = ;"));
            fail("syntax error not reported");
        } catch (ConfigurationError expected) {
        }
        try {
            ScriptInterpreterFactory.newScriptInterpreter("bsh")
                .eval(new StringReader("throw new IllegalStateException(\"boom\");"));
            fail("script exception not reported");
        } catch (InternalError expected) {
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
        try {
            ScriptInterpreterFactory.newScriptInterpreter("JavaScript")
                .eval(new StringReader("throw new java.lang.StringBuffer('boom')"));
            fail("script exception not reported");
        } catch (InternalError expected) {
        }
    }
}
