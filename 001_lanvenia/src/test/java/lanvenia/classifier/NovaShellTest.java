/*
 * Runs NovaShell end to end: each test feeds a command script through an in-memory input stream
 * and searches the captured UTF-8 output for the shell's messages. Every test gets a fresh
 * temporary folder for its preference file and its kb files. A script builds concepts and links,
 * queries them and exports the kb to a ".tax" file. A second shell run in the same test reaches
 * that kb only by importing the exported file.
 */
package lanvenia.classifier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NovaShellTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs one shell over the whole script until it quits or input ends, and returns everything it
     * printed. The print stream flushes on each write, and both sides use UTF-8, so the buffer
     * decodes to exactly the text the shell wrote. The prefs path is handed to the shell as its
     * preference file.
     */
    static String run(String script, File prefs) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        NovaShell ns = new NovaShell(new ByteArrayInputStream(script.getBytes("UTF-8")),
                                     new PrintStream(buf, true, "UTF-8"), prefs.getPath());
        ns.run();
        return buf.toString("UTF-8");
    }

    /** A script builds a kb, queries its links and exports it; a second shell imports it. */
    @Test
    public void buildsQueriesSavesAndLoadsKb() throws Exception {
        File kb = new File(tmp.getRoot(), "zoo");
        File prefs = tmp.newFile("prefs.txt");
        java.io.FileWriter w = new java.io.FileWriter(prefs);
        // The preference file defines KB, which the script below reads back as $KB in its exptxt
        // command.
        w.write("# shell settings\nKB=" + kb.getPath() + "\n");
        w.close();
        // Two kind-of links make the chain poodle, dog, animal. islink is asked both ways round,
        // so one answer is "Link exists" and the reversed one is "Link does not exist". isintran
        // asks for poodle to animal, which only holds through dog, and nosuch checks the
        // unknown-command message.
        String out = run("addc poodle\naddc dog\naddc animal\n"
                         + "addlink a poodle _KIND_OF_ dog\naddlink a dog _KIND_OF_ animal\n"
                         + "islink a dog _KIND_OF_ animal\nislink a animal _KIND_OF_ dog\n"
                         + "isintran a poodle _KIND_OF_ animal\nhg animal 2\nlistc none\n"
                         + "exptxt $KB\nnosuch\nquit\n", prefs);
        assertTrue(out, out.contains("Link exists"));
        assertTrue(out, out.contains("Link does not exist"));
        assertTrue(out, out.contains("Concept: 'poodle'"));
        assertTrue(out, out.contains(" |- dog"));
        assertTrue(out, out.contains("Unknown command 'nosuch'"));
        // exptxt appends ".tax" to the base path it is given, which here comes from $KB.
        assertTrue(out, out.contains("exported to '" + kb.getPath() + ".tax'"));
        assertTrue(new File(kb.getPath() + ".tax").length() > 0);

        // end of input ends the shell like quit
        out = run("imptxt " + kb.getPath() + "\nislink a poodle _KIND_OF_ dog\n", prefs);
        assertTrue(out, out.contains("imported from"));
        assertTrue(out, out.contains("Link exists"));
        assertTrue(out, out.contains("Exiting NovaShell"));
    }

    /** After newkb, export and import work on the new kb. */
    @Test
    public void exportsAndImportsTheNewKb() throws Exception {
        String kb = new File(tmp.getRoot(), "pets").getPath();
        // After exporting, the script switches to a second kb named "other" and imports into it.
        // The final islink passes only if the import went into the kb that is current at that
        // moment.
        String out = run("newkb pets\naddc cat\naddc mammal\naddlink a cat _KIND_OF_ mammal\n"
                         + "exptxt " + kb + "\nnewkb other\nimptxt " + kb
                         + "\nislink a cat _KIND_OF_ mammal\n", tmp.newFile("prefs.txt"));
        assertTrue(out, out.contains("Link exists"));
    }

    /** After newkb, kbi commands build into the new kb. */
    @Test
    public void kbiCommandsUseTheNewKb() throws Exception {
        // kbiaddax adds wolf kind-of canine, and islink must then find that link in the kb that
        // newkb just made.
        String out = run("newkb wild\nkbiaddax wolf canine\nislink a wolf _KIND_OF_ canine\n",
                         tmp.newFile("prefs.txt"));
        assertTrue(out, out.contains("Link exists"));
    }

    /** impbin of a missing file keeps the kb; imptxt of a file cut before [DATA] still ends. */
    @Test(timeout = 60000)
    public void badImportFilesKeepKbAndEnd() throws Exception {
        String kb = new File(tmp.getRoot(), "cut").getPath();
        String gone = new File(tmp.getRoot(), "gone").getPath();
        File prefs = tmp.newFile("prefs.txt");
        // impbin names a file that was never written. The hawk link must still be there
        // afterwards, and no file may be created under that name.
        String out = run("newkb birds\naddc hawk\naddc bird\naddlink a hawk _KIND_OF_ bird\nexptxt " + kb
                         + "\nimpbin " + gone + "\nislink a hawk _KIND_OF_ bird\n", prefs);
        assertTrue(out, out.contains("Link exists"));
        assertFalse(new File(gone + ".tax").exists());

        File tax = new File(kb + ".tax");
        String text = new String(java.nio.file.Files.readAllBytes(tax.toPath()), "UTF-8");
        // Keeps only the text before the "[DATA]" marker, so the file has its header but no data
        // section. The timeout on this test turns a hang while reading the cut file into a
        // failure.
        java.nio.file.Files.write(tax.toPath(), text.substring(0, text.indexOf("[DATA]")).getBytes("UTF-8"));
        // The import of the cut file must return, so that quit can still run.
        out = run("imptxt " + kb + "\nquit\n", prefs);
        assertTrue(out, out.contains("Exiting NovaShell"));
    }
}
