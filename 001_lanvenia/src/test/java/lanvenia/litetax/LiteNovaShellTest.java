/*
 * Tests the two lite shells. MemNovaShell gets command scripts through an in-memory stream, and
 * the test checks its printed answers to link, closure and hourglass queries. It also checks that
 * links survive a text or binary export and import, and that a failed export is reported. For
 * DiskNovaShell, the dictionary and taxonomy files are written directly from a MemoryTaxonomy
 * classified from a small lexicon, and the shell then imports them by base path. Each shell gets a
 * preference path in the test's temporary folder.
 */
package lanvenia.litetax;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.MemoryDictionary;
import lanvenia.lexmorph.Lexicon;

public class LiteNovaShellTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Autoflushing UTF-8 stream over the buffer, so the buffer holds all the shell's output when
     * run returns.
     */
    static PrintStream capture(ByteArrayOutputStream buf) throws Exception {
        return new PrintStream(buf, true, "UTF-8");
    }

    /**
     * Wraps a script as the shell's input. Input ends after its last line.
     */
    static ByteArrayInputStream script(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    /** The in-memory shell builds a kb and answers link, closure and hourglass queries. */
    @Test
    public void memShellBuildsAndQueries() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        String prefs = new File(tmp.getRoot(), "prefs.txt").getPath();
        // Unlike NovaShell, addlink here takes no leading "a". linktran with "all" prints each
        // ancestor on its own line, hound then mammal. hg mammal 2 draws two levels marked "|-K-",
        // which reach down to beagle.
        new MemNovaShell(script("addc beagle\naddc hound\naddc mammal\n"
                                + "addlink beagle _KIND_OF_ hound\naddlink hound _KIND_OF_ mammal\n"
                                + "islink hound _KIND_OF_ mammal\nlinktran beagle _KIND_OF_ all\n"
                                + "hg mammal 2\nquit\n"),
                         capture(buf), prefs).run();
        String out = buf.toString("UTF-8");
        assertTrue(out, out.contains("Link exists"));
        assertTrue(out, out.contains("\nhound\nmammal\n"));
        assertTrue(out, out.contains("|-K- hound"));
        assertTrue(out, out.contains("|-K- beagle"));
    }

    /** A negative hourglass depth on a morph-of cycle stops at the first level. */
    @Test
    public void memShellHourglassWithNegativeDepthEnds() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // runs and run are each a morph-of the other, which makes a cycle. A depth of -1 must not
        // loop around it: the output shows " |--- ..." where the drawing stops.
        new MemNovaShell(script("newkb cycle\naddc runs\naddc run\naddlink runs _MORPH_OF_ run\n"
                                + "addlink run _MORPH_OF_ runs\nhg run -1\nquit\n"),
                         capture(buf), new File(tmp.getRoot(), "prefs.txt").getPath()).run();
        String out = buf.toString("UTF-8");
        assertTrue(out, out.contains(" |--- ..."));
        assertTrue(out, out.contains("Exiting MemNovaShell"));
    }

    /** exptxt/expbin write the kb's links to a file and imptxt/impbin read them back. */
    @Test
    public void memShellExportsAndImportsLinks() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        String kb = new File(tmp.getRoot(), "kb").getPath();
        // Deletes the link and confirms it is gone. The script runs this twice, once before each
        // import.
        String del = "dellink terrier _KIND_OF_ ratter\nislink terrier _KIND_OF_ ratter\n";
        // The kb is exported both as text (base kb) and as binary (base kbb). Each import then
        // restores the link after a delete.
        new MemNovaShell(script("newkb dogs\naddc terrier\naddc ratter\naddlink terrier _KIND_OF_ ratter\n"
                                + "exptxt " + kb + "\nexpbin " + kb + "b\n" + del
                                + "imptxt " + kb + "\nislink terrier _KIND_OF_ ratter\n" + del
                                + "impbin " + kb + "b\nislink terrier _KIND_OF_ ratter\nquit\n"),
                         capture(buf), new File(tmp.getRoot(), "prefs.txt").getPath()).run();
        String out = buf.toString("UTF-8");
        assertTrue(out, new File(kb + ".tax").length() > 0);
        // (?s) lets .* match across line breaks. The four answers must come in this order: gone,
        // back after imptxt, gone, back after impbin.
        assertTrue(out, out.matches("(?s).*not exist.*Link exists.*not exist.*Link exists.*"));
    }

    /** expbin into a folder that does not exist reports the error, not a successful export. */
    @Test
    public void memShellReportsFailedExport() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The folders no/such do not exist, so the binary export cannot create its file.
        String kb = new File(tmp.getRoot(), "no/such/kb").getPath();
        new MemNovaShell(script("expbin " + kb + "\nquit\n"),
                         capture(buf), new File(tmp.getRoot(), "prefs.txt").getPath()).run();
        String out = buf.toString("UTF-8");
        // The error names the path with ".tax" appended, and the shell still goes on to quit.
        assertTrue(out, out.contains("File IO Error with '" + kb + ".tax'"));
        assertTrue(out, !out.contains("successfully exported"));
        assertTrue(out, out.contains("Exiting MemNovaShell"));
    }

    /** A lite taxonomy classified from the lexicon and dumped is read back by the disk shell. */
    @Test
    public void diskShellReadsDumpedTaxonomy() throws Exception {
        // The chain is puppies (root puppy), then puppy kind-of dog, then dog kind-of animal.
        Lexicon lex = new Lexicon(1000, 100);
        lex.makeEntry("animal cat=n");
        lex.makeEntry("dog cat=n kindof=animal");
        lex.makeEntry("puppies cat=npl root=puppy");
        lex.makeEntry("puppy cat=n kindof=dog");
        MemoryDictionary dict = MemoryDictionary.getMemoryDictionary(3);
        // This MemoryTaxonomy gets no partition manager.
        MemoryTaxonomy mt = new MemoryTaxonomy(lex, dict, null);
        // Only puppies is classified. The shell output later shows dog and animal as well, reached
        // through the root and the kindof links.
        mt.classify(lex.getWord("puppies"));

        File base = new File(tmp.getRoot(), "lite");
        // The renumbered entries are written to both files from this one call. Element [0] goes to
        // the dictionary dump, element [1] to dumpTax, and element [2] is also passed to the
        // dictionary dump.
        Object[] ret = dict.getRenumberedEntries();
        dict.dump(new File(base.getPath() + ".dict"), (ConceptInfo[])ret[0], 10, ((Long)ret[2]).longValue());
        mt.setIOFile(new File(base.getPath() + ".tax"));
        mt.dumpTax((int[])ret[1]);

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // impbin takes the base path without an extension. hg puppy 3 draws up to three levels
        // around puppy.
        new DiskNovaShell(script("impbin " + base.getPath() + "\nhg puppy 3\nquit\n"),
                          capture(buf), new File(tmp.getRoot(), "prefs.txt").getPath()).run();
        String out = buf.toString("UTF-8");
        assertTrue(out, out.contains("successfully imported"));
        assertTrue(out, out.contains("dog"));
        assertTrue(out, out.contains("animal"));
        assertTrue(out, out.contains("puppies"));
    }

    /** impbin of a dictionary without its taxonomy files says so, and hg then shows no links. */
    @Test
    public void diskShellWithoutTaxonomyFiles() throws Exception {
        MemoryDictionary dict = MemoryDictionary.getMemoryDictionary(3);
        // The dictionary's only entry is kitten, and no taxonomy is written for it.
        dict.getInfo("kitten");
        File base = new File(tmp.getRoot(), "notax");
        Object[] ret = dict.getRenumberedEntries();
        dict.dump(new File(base.getPath() + ".dict"), (ConceptInfo[])ret[0], 10, ((Long)ret[2]).longValue());

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        new DiskNovaShell(script("impbin " + base.getPath() + "\nhg kitten 3\nquit\n"),
                          capture(buf), new File(tmp.getRoot(), "prefs.txt").getPath()).run();
        String out = buf.toString("UTF-8");
        // The failed import is reported, but the shell keeps running and ends on quit. Nothing
        // creates the missing ".tax" file.
        assertTrue(out, out.contains("could not be imported"));
        assertTrue(out, out.contains("Exiting DiskNovaShell"));
        assertTrue(out, !new File(base.getPath() + ".tax").exists());
    }
}
