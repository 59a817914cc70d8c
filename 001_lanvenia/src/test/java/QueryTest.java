/*
 * Builds a small index with Indexer and then drives the Query console with scripted standard
 * input. Two documents are written along with a list file of their paths and a properties file.
 * Indexer.main indexes that list under those properties, and Query.main then opens the same
 * properties. Standard input and output are swapped for in-memory streams only while the console
 * runs, so what it printed can be read back as one string and checked.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The query console answers queries over an index built by Indexer, with passages. */
    @Test
    public void consoleAnswersQueries() throws Exception {
        File docs = tmp.newFolder("docs");
        File a = IndexerTest.write(new File(docs, "a.txt"), "The harbour lights shine at night.\n");
        IndexerTest.write(new File(docs, "b.txt"), "Ships sail from the harbour every morning.\n");
        File list = IndexerTest.write(new File(docs, "list"),
                                      a.getPath() + "\n" + new File(docs, "b.txt").getPath() + "\n");
        File idx = tmp.newFolder("idx");
        File props = IndexerTest.props(new File(docs, "q.properties"), idx);
        Indexer.main(new String[] { props.getPath(), list.getPath() });

        // The JVM-wide streams are saved first so that the finally block can put them back even
        // when Query.main throws, and later tests are not left reading or printing through the
        // buffers.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // Each line of this string is one console input, read in order, and the script ends
            // with :q.
            System.setIn(new ByteArrayInputStream(
                ":n 5\n:display dockey\nharbour\n:dp\nships\n:q\n".getBytes()));
            // Autoflush on the print stream makes sure everything written reaches buf before it is
            // read.
            System.setOut(new PrintStream(buf, true));
            Query.main(new String[] { props.getPath() });
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // The buffer holds all console output, so each assertion passes the whole text as its
        // message to show it on failure.
        String s = buf.toString();
        // both documents for "harbour", then b.txt with its passage for "ships"
        assertTrue(s, s.contains("2/2/2"));
        assertTrue(s, s.contains(a.getPath()));
        assertTrue(s, s.contains("<b>Ships</b>"));
    }
}
