/*
 * Runs Command with given arguments while System.out is captured, restoring it in a finally block.
 * The tests check the usage text and that xmlparse reports an error only for a file that is not
 * well-formed.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            new Command().run(args);
        } finally {
            System.setOut(saved);
        }
        return bytes.toString("UTF-8");
    }

    @Test
    public void noArgumentPrintsTheUsageWithTheCommandNames() throws Exception {
        String out = run();
        // Passing out as the assertion message shows the full output when a check fails; command
        // names are listed indented by four spaces.
        assertTrue(out, out.startsWith("Usage: lh "));
        assertTrue(out, out.contains("    xmlparse "));
        assertTrue(out, out.contains("    console "));
    }

    @Test
    public void xmlparseReportsTheErrorOfABrokenFileAndNothingForAGoodOne() throws Exception {
        File good = tmp.newFile("good.xml");
        Util.writeFile(good, "<?xml version='1.0'?>\n<a><b x='1'/></a>\n");
        File bad = tmp.newFile("bad.xml");
        // The b element is never closed, so this file is not well-formed XML.
        Util.writeFile(bad, "<?xml version='1.0'?>\n<a><b></a>\n");

        // With -novalidate, only well-formedness is checked, and a good file must print nothing at
        // all.
        assertEquals("", run("xmlparse", "-novalidate", good.getPath()));
        String out = run("xmlparse", "-novalidate", bad.getPath());
        assertTrue(out, out.length() > 0);
    }
}
