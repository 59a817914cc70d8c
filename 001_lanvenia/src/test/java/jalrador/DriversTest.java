/*
 * Checks that the developer driver programs can read an index written by SearchEngine. Two
 * documents are indexed and the engine is closed, so the index is on disk. Then the DiskPartition,
 * FindDocTest and TQueryTest mains are run through ToolsTest.run, which captures what they print.
 * The first two are judged by their printed text, and the last by the non-empty .and file it
 * writes under the given prefix.
 */
package jalrador;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.kt.search.SearchEngine;

public class DriversTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The developer drivers read an index made by the search engine. */
    @Test
    public void driversReadIndex() throws Exception {
        File dir = tmp.newFolder("idx");
        Properties p = new Properties();
        p.setProperty("indexDir", dir.getPath());
        p.setProperty("dockey.type", "string");
        p.setProperty("asyncMerges", "false");
        SearchEngine se = new SearchEngine(p);
        se.index("k1", ToolsTest.doc("k1", "apples and pears"));
        se.index("k2", ToolsTest.doc("k2", "pears and plums"));
        // Closing the engine, with no explicit flush, is what puts k1 and k2 on disk before the
        // drivers open the folder.
        se.close();

        String dump = ToolsTest.run("lanvenia.indexer.DiskPartition",
                                    new String[] { dir.getPath(), "AWord", "1" });
        assertTrue(dump, dump.contains("plums") && dump.contains(" word: 3"));
        String found = ToolsTest.run("jalrador.FindDocTest",
                                     new String[] { dir.getPath(), "1", "pears" });
        assertTrue(found, found.contains("GOOD: 2"));
        File queries = new File(tmp.getRoot(), "queries");
        FileWriter w = new FileWriter(queries);
        // A query line is a number followed by the query terms.
        w.write("7 plums\n");
        w.close();
        String prefix = new File(tmp.getRoot(), "tq").getPath();
        ToolsTest.run("jalrador.TQueryTest", new String[] { "-d", dir.getPath(), "-e", "AWord",
                                                            "-i", queries.getPath(),
                                                            "-o", prefix, "-n", "5" });
        assertTrue(new File(prefix + ".and").length() > 0);
    }
}
