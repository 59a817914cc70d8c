/*
 * Exercises Console through doCommand, which returns a command's output as a string. The tests
 * cover built-ins, prefix abbreviations, help and properties, scripts run with source, a fallback
 * to an external shell, redirection with ">", and main with -c. Carriage returns are removed
 * before comparing, so the expected text holds with either line separator.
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

public class ConsoleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandsRunFromTheLineAFileAndAnAbbreviation() throws Exception {
        Console console = new Console();
        assertEquals("Garrefen console version 1.0.\n", console.doCommand("version").replace("\r", ""));
        // "vers" is a prefix of "version" and must give the same output.
        assertEquals(console.doCommand("version"), console.doCommand("vers"));
        String help = console.doCommand("help");
        assertTrue(help, help.contains("source ") && help.contains("properties "));
        assertTrue(console.doCommand("properties").contains("java.version="));

        File script = tmp.newFile("cmds.txt");
        // The script runs four lines in order: a comment, version, quit, version. Only one version
        // line is expected, so comment lines are skipped and quit stops reading.
        Util.writeFile(script, "# a comment\nversion\nquit\nversion\n");
        String out = console.doCommand("source " + script.getPath());
        assertEquals("Garrefen console version 1.0.\n", out.replace("\r", ""));
    }

    @Test
    public void unknownCommandsGoToTheShellOnceOneIsSet() throws Exception {
        Console console = new Console();
        // Once setShell names a shell, unknown commands go to it. The line "echo a; echo b" is
        // then run by sh and produces two lines.
        console.doCommand("setShell sh");
        assertEquals("a\nb\n", console.doCommand("echo a; echo b").replace("\r", ""));
    }

    @Test
    public void outputCanBeRedirectedToAFile() throws Exception {
        File target = new File(tmp.getRoot(), "out.txt");
        // The redirected output goes only to the file, which then holds exactly the version line.
        new Console().doCommand("version > " + target.getPath());
        assertEquals("Garrefen console version 1.0.\n", Util.readFile(target).replace("\r", ""));
    }

    @Test
    public void mainRunsTheCommandOfMinusC() throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // -c runs one command and prints its output to System.out.
            Console.main(new String[] { "-c", "version" });
        } finally {
            System.setOut(saved);
        }
        assertEquals("Garrefen console version 1.0.\n", bytes.toString().replace("\r", ""));
    }
}
