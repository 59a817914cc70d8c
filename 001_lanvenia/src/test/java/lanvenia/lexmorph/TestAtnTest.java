/*
 * Tests phrase extraction in two ways. The first test runs the TestAtn console with a scripted
 * System.in and checks the "phrase" lines it prints for a file and for a typed sentence. The
 * second test builds a two-word lexicon, parses a date with no year or day, classifies it into a
 * MemoryTaxonomy and checks its parents.
 */
package lanvenia.lexmorph;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvenia.classifier.MemoryTaxonomy;
import lanvenia.indexer.MemoryDictionary;
import lanvenia.indexer.PartitionManager;

public class TestAtnTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The console loads the bundled lexicons and prints the phrases of a file and of a sentence. */
    @Test
    public void parsesFileAndSentence() throws Exception {
        File doc = tmp.newFile("doc.txt");
        FileWriter w = new FileWriter(doc);
        w.write("The old dogs walked into the big house at 10 pm EST.\n"
                + "Mary Jones bought three new computers in Boston, Massachusetts.\n");
        w.close();
        // The script runs jlf first, then file parses the document, tokens parses one sentence,
        // roots prints the morphological roots of a word, check prints a checkpoint, and exit ends
        // the console.
        String script = "jlf\nfile " + doc.getPath() + "\n"
            + "tokens Dr John Smith drove to Paris, France on Monday, May 5, 2003\n"
            + "roots walked\ncheck\nexit\n";

        // main reads System.in and writes System.out, so both are swapped for the run. The finally
        // block puts them back even if main throws, so later tests see the real streams.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(script.getBytes("UTF-8")));
            System.setOut(new PrintStream(buf, true, "UTF-8"));
            TestAtn.main(new String[] {"-t"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String s = buf.toString("UTF-8");
        // Each phrase is printed as "phrase Type[words]". The sentence's opening "The" comes out
        // lower-cased.
        assertTrue(s, s.contains("phrase NounPhrase[the old dogs]"));
        assertTrue(s, s.contains("phrase PrepPhrase[into the big house]"));
        assertTrue(s, s.contains("phrase TimePhrase[10 pm EST]"));
        assertTrue(s, s.contains("phrase NamePhrase[Mary Jones]"));
        assertTrue(s, s.contains("phrase VerbPhrase[bought three new computers]"));
        assertTrue(s, s.contains("phrase CityPhrase[Boston, Massachusetts]"));
        assertTrue(s, s.contains("phrase CityPhrase[Paris, France]"));
        assertTrue(s, s.contains("phrase DatePhrase[Monday, May 5, 2003]"));
        assertTrue(s, s.contains("walked:  morphRoots = (walk)"));
        assertTrue(s, s.contains("checkpoint:"));
    }

    /** A date phrase without year or day is classified under its weekday, with no "0" for the missing parts. */
    @Test
    public void dateWithoutYearIsHeadedByWeekday() throws Exception {
        // The lexicon holds only a weekday and a month, which is enough for "Monday, March".
        Lexicon lex = new Lexicon(1000, 100);
        lex.makeEntry("monday cat=weekday");
        lex.makeEntry("march cat=month");
        MemoryDictionary dict = MemoryDictionary.getMemoryDictionary(3);
        MemoryTaxonomy mt = new MemoryTaxonomy(lex, dict, PartitionManager.getManager(tmp.newFolder("idx").getPath()));
        // parseInput returns the phrases of the input, and the first one is taken as the date
        // phrase.
        mt.classify(new ATNPhraseExtractor(lex).parseInput("Monday, March", false)[0]);
        // The taxonomy is flushed before getMSSAlreadyClassified is asked about the phrase.
        mt.flush();
        // The phrase is looked up by its lower-cased text, "monday, march".
        List parents = mt.getMSSAlreadyClassified("monday, march", 0);
        assertTrue(parents.toString(), parents.contains(new Integer(dict.getID("monday"))));
        // An id of 0 for "0" is taken as meaning that no "0" concept was made for the missing year
        // or day.
        assertTrue(parents.toString(), dict.getID("0") == 0);
    }
}
