/*
 * Tests the trace runtime from configuration to file. TraceManager.configure takes a settings map,
 * or null to turn tracing off. getTrace hands out a Trace for a class name, and records at or
 * below the level configured for the matching scope are written to the trace file. Scopes may be a
 * package, a class or class#method, with options after the level such as noargs or subcalls. Each
 * test writes its own file in a temporary folder. read reconfigures with null before opening the
 * file, and tracingOff does the same after every test, so no configuration carries over.
 */
package com.sun.idm.logging.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.logging.trace.TraceConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceTest {

    /**
     * TemporaryFolder gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tracingOff() throws Exception {
        TraceManager.configure(null);
    }

    /**
     * Each entry in levels has the form "scope=level" with optional comma-separated options, such
     * as "com.example.m.Svc#secret=4,noargs".
     */
    private Map settings(File file, String... levels) {
        Map settings = new HashMap();
        settings.put(TraceConfiguration.ATT_IS_LOGGING, "true");
        settings.put(TraceConfiguration.ATT_DESTINATION, "file");
        settings.put(TraceConfiguration.ATT_TRACE_FILE, file.getPath());
        settings.put(TraceConfiguration.ATT_MAX_FILES, "1");
        // The tests read the file right after tracing, which relies on records being written in
        // synchronous mode rather than later.
        settings.put(TraceConfiguration.ATT_MODE, "synchronous");
        settings.put(TraceConfiguration.ATT_LEVELS, new ArrayList(Arrays.asList(levels)));
        return settings;
    }

    private String read(File file) throws Exception {
        // Tracing stays off after this, so nothing traced later reaches the file.
        TraceManager.configure(null);   // closes the trace file
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesRecordsUpToTheConfiguredLevelToTheTraceFile() throws Exception {
        File file = new File(tmp.getRoot(), "trace.log");
        // Level 2 on the package admits info1, entry2 and exit2 but not info3. Classes of
        // com.example.other have no level at all.
        TraceManager.configure(settings(file, "com.example.traced=2"));

        Trace traced = TraceManager.getTrace("com.example.traced.Worker");
        traced.entry2("run", "job-7");
        traced.info1("run", "step {0} done", Integer.valueOf(3));
        traced.info3("run", "too detailed");
        traced.exit2("run", "ok");
        TraceManager.getTrace("com.example.other.Worker").info1("run", "other package");

        String log = read(file);
        // An entry line shows the class#method, the level, then "Entry:" with arguments named arg1
        // onward.
        assertTrue(log, log.contains("com.example.traced.Worker#run 2 Entry: arg1=job-7"));
        assertTrue(log, log.contains("Info: step 3 done"));
        assertTrue(log, log.contains("Exit: returned= ok"));
        assertFalse(log, log.contains("too detailed"));
        assertFalse(log, log.contains("other package"));
    }

    @Test
    public void disabledTracingWritesNothing() throws Exception {
        File file = new File(tmp.getRoot(), "off.log");
        Map settings = settings(file, "com.example=4");
        // isLogging "false" overrides the level 4 scope: level1 answers false and the file is
        // never even created.
        settings.put(TraceConfiguration.ATT_IS_LOGGING, "false");
        TraceManager.configure(settings);

        Trace trace = TraceManager.getTrace("com.example.Quiet");
        trace.info("m", "never");
        assertFalse(trace.level1("m"));
        assertFalse(file.exists());
    }

    @Test
    public void methodScopeOverridesClassAndNoargsHidesArguments() throws Exception {
        File file = new File(tmp.getRoot(), "method.log");
        // The method scope, level 4 with noargs, takes precedence over the class scope at level 1.
        // Methods without a scope of their own get the class level.
        TraceManager.configure(settings(file,
                "com.example.m.Svc=1",
                "com.example.m.Svc#secret=4,noargs"));

        Trace trace = TraceManager.getTrace("com.example.m.Svc");
        // The scope "secret" matches the method name "secret(String)" even though the signature is
        // included.
        assertEquals(4, trace.getLevel("secret(String)"));
        assertEquals(1, trace.getLevel("open"));
        trace.entry4("secret(String)", "password");
        trace.exit4("secret(String)");
        trace.info2("open", "hidden at level 2");

        String log = read(file);
        // noargs prints "..." in place of each argument value.
        assertTrue(log, log.contains("Entry: arg1=..."));
        assertFalse(log, log.contains("password"));
        // info2 on open is above the class level 1, so it is dropped.
        assertFalse(log, log.contains("hidden at level 2"));
    }

    @Test
    public void subcallsRaiseTheLevelOfCalledClassesUntilExit() throws Exception {
        File file = new File(tmp.getRoot(), "sticky.log");
        // While handle is active, subcalls=3 raises other classes to level 3. Inner has no scope
        // of its own.
        TraceManager.configure(settings(file, "com.example.s.Outer#handle=1,subcalls=3"));

        Trace outer = TraceManager.getTrace("com.example.s.Outer");
        Trace inner = TraceManager.getTrace("com.example.s.Inner");
        outer.entry1("handle");
        inner.entry3("work");
        inner.info3("work", "inside the call");
        inner.exit3("work");
        outer.exit1("handle");
        // After exit1 the raise has ended, so this level-3 record from Inner is dropped.
        inner.info3("work", "after the call");

        String log = read(file);
        assertTrue(log, log.contains("inside the call"));
        assertFalse(log, log.contains("after the call"));
    }

    @Test
    public void consoleTraceConfigReachesTheRuntime() throws Exception {
        // TraceConfig keeps its values in the map it is built on. The config is then stored back
        // into that map under ATT_TRACE_CONFIG.
        Map extension = new HashMap();
        TraceConfig config = new TraceConfig(extension);
        config.setNameSpace("Global");
        // setSettings takes the settings string first and the scope second.
        config.setSettings("3", "com.example.cfg");
        config.setSettings("1,stack=4", "com.example.cfg.Deep#run");
        config.setIsLogging("true");
        config.setDestination("file");
        config.setTraceFile(new File(tmp.getRoot(), "cfg.log").getPath());
        config.put(TraceConfiguration.ATT_MODE, "synchronous");
        extension.put(TraceConfig.ATT_TRACE_CONFIG, config);

        // A second TraceConfig read from the same extension map sees the settings, so they live in
        // the map rather than in the first object.
        TraceConfig reread = new TraceConfig(extension);
        assertTrue(reread.isLogging());
        assertEquals("3", reread.getMethodTraceLevels().get("com.example.cfg"));

        // a server without a namespace of its own uses the global one
        TraceManager.configure((Map) extension.get(TraceConfig.ATT_TRACE_CONFIG), "host-a");
        // A class in a subpackage inherits level 3 from the package scope com.example.cfg.
        assertEquals(3, TraceManager.getTrace("com.example.cfg.sub.Any").getLevel());
        // The method scope "1,stack=4" gives run level 1.
        assertEquals(1, TraceManager.getTrace("com.example.cfg.Deep").getLevel("run"));

        // clearLevel removes only the named scope, leaving the method scope as the sole key.
        config.clearLevel("com.example.cfg");
        List<String> scopes = new ArrayList<String>(config.getMethodTraceLevels().keySet());
        assertEquals(Arrays.asList("com.example.cfg.Deep#run"), scopes);
    }
}
