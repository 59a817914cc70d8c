/*
 * Checks CommandInterface line handling: a command table built with addCommand, variables loaded
 * from a preference file, and one input line read per getCommand call. The test covers quoting,
 * $NAME expansion, blank lines, unknown words and end of input. It also checks what gets echoed to
 * the output stream.
 */
package lanvenia.comshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandInterfaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Quotes keep blanks, $NAME takes the preference, blank lines are skipped, end of input quits. */
    @Test
    public void splitsExpandsAndEndsOnEof() throws Exception {
        File prefs = tmp.newFile("prefs.txt");
        FileWriter w = new FileWriter(prefs);
        // These preferences set the prompt to "$ ", turn on echo, and define DIR. The blanks
        // around "=" in the DIR line are dropped, as getParam(1) shows.
        w.write("# test\nprompt=$ \necho=true\nDIR = /data/kb\n");
        w.close();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        CommandInterface ci = new CommandInterface(
            new ByteArrayInputStream("\n  open \"a b\" $DIR $NONE\nfly\n".getBytes("UTF-8")),
            new PrintStream(buf, true, "UTF-8"));
        // addCommand returns the id that getCommand later stores in command.type when it reads
        // this command's name.
        int quit = ci.command.addCommand("quit", " - quit");
        int open = ci.command.addCommand("open", " <f> - open");
        ci.initEnvVarsFromFile(prefs.getPath());

        // The blank first line is skipped but still gets a prompt. That is why the output starts
        // with two prompts, "$ $ ", before the echoed open line.
        ci.getCommand();
        assertEquals(open, ci.command.type);
        assertEquals(3, ci.command.numParams());
        assertEquals("a b", ci.command.getParam(0));
        assertEquals("/data/kb", ci.command.getParam(1));
        assertEquals("$NONE", ci.command.getParam(2));
        // $NONE names no preference, so it stays as written. Asking for a parameter past the last
        // one gives null.
        assertNull(ci.command.getParam(3));

        ci.getCommand();
        // "fly" is not in the table, so the type is NONE and the shell prints an unknown-command
        // message.
        assertEquals(Command.NONE, ci.command.type);
        ci.getCommand();
        // Input ends after "fly", and the next read returns the quit command's id.
        assertEquals(quit, ci.command.type);

        String out = buf.toString("UTF-8");
        assertTrue(out, out.startsWith("$ $ open \"a b\" $DIR $NONE\n"));
        assertTrue(out, out.contains("Unknown command 'fly'"));
        // After the unknown command, the usage line of each command is printed: its name followed
        // by its description.
        assertTrue(out, out.contains("open <f> - open"));
    }
}
