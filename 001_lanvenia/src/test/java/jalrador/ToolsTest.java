/*
 * Runs command-line tools over small indexes and checks what they print or write. Indexes are
 * built either by IndexTest.main from plain or TREC files, or by SearchEngine with properties that
 * are also stored to a file so DocList can read them. run captures the standard output of any
 * class's static main. trecIndex builds the same two TREC documents into a fresh folder each time
 * it is called, which lets two indexes be compared.
 */
package jalrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.kt.search.SearchEngine;
import com.sun.kt.search.SequencedMap;

import lanvenia.indexer.PartitionManager;

public class ToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Map doc(String key, String body) {
        Map m = new SequencedMap();
        m.put("dockey", key);
        m.put("body", body);
        return m;
    }

    /** Runs a main of the default package, returning what it printed. */
    static String run(String cls, String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buf, true));
            Method m = Class.forName(cls).getMethod("main", String[].class);
            m.invoke(null, new Object[] { args });
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /** EntryStats passes over the document keys in the dictionary, which have no postings. */
    @Test
    public void entryStatsSkipsDocumentKeys() throws Exception {
        File docs = tmp.newFolder("docs");
        FileWriter w = new FileWriter(new File(docs, "a.txt"));
        w.write("the cat and the dog");
        w.close();
        File index = new File(tmp.getRoot(), "index");
        IndexTest.main(new String[] { "-i", docs.getPath(), "-d", index.getPath() });
        String out = run("jalrador.EntryStats", new String[] { index.getPath() });
        assertTrue(out, out.contains("For partition: 1"));
        // "the cat and the dog" is five words in one document, so the average number of positions
        // per document is 5.0.
        assertTrue(out, out.contains("Avg number of positions per doc: 5.0"));
    }

    /** Indexes a TREC file of two documents into the given index folder. */
    File trecIndex(String name) throws Exception {
        File docs = new File(tmp.getRoot(), "trec");
        // mkdir succeeds only the first time, so later calls reuse the same TREC file and only the
        // index folder differs.
        if (docs.mkdir()) {
            FileWriter w = new FileWriter(new File(docs, "a.trec"));
            w.write("<DOC>\n<DOCNO> FT-1 </DOCNO>\n<TEXT>apples and pears</TEXT>\n</DOC>\n"
                    + "<DOC>\n<DOCNO> FT-2 </DOCNO>\n<TEXT>pears and plums</TEXT>\n</DOC>\n");
            w.close();
        }
        File index = new File(tmp.getRoot(), name);
        IndexTest.main(new String[] { "-i", docs.getPath(), "-d", index.getPath(), "-e", "AWord" });
        return index;
    }

    /** Two indexes of the same documents compare equal. */
    @Test
    public void compareIdenticalIndexes() throws Exception {
        // The two indexes are built from identical input.
        String out = run("jalrador.Compare", new String[] { trecIndex("i1").getPath(),
                                                            trecIndex("i2").getPath() });
        assertTrue(out, out.contains("Successful comparison"));
    }

    /** Indexes with different terms: every term held by one index only is listed. */
    @Test
    public void compareListsDifferingTerms() throws Exception {
        String[] idx = new String[2];
        // "zebra" occurs only in the first index, so it is the one term the comparison must report
        // for p1.
        String[] text = { "apples pears zebra", "apples pears" };
        for (int k = 0; k < 2; k++) {
            File docs = tmp.newFolder("c" + k);
            FileWriter w = new FileWriter(new File(docs, "a.trec"));
            w.write("<DOC>\n<DOCNO> FT-1 </DOCNO>\n<TEXT>" + text[k] + "</TEXT>\n</DOC>\n");
            w.close();
            idx[k] = new File(tmp.getRoot(), "ci" + k).getPath();
            IndexTest.main(new String[] { "-i", docs.getPath(), "-d", idx[k], "-e", "AWord" });
        }
        String out = run("jalrador.Compare", idx);
        assertTrue(out, out.contains("p1 contains: zebra"));
    }

    /** The batch query test writes the TREC document numbers of the hits. */
    @Test
    public void batchQueryWritesDocumentNumbers() throws Exception {
        File queries = tmp.newFile("queries");
        FileWriter w = new FileWriter(queries);
        w.write("7 plums\n");
        w.close();
        String prefix = new File(tmp.getRoot(), "tq").getPath();
        run("jalrador.TQueryTest", new String[] { "-d", trecIndex("i").getPath(), "-e", "AWord",
                                                  "-i", queries.getPath(), "-o", prefix });
        String and = new String(java.nio.file.Files.readAllBytes(new File(prefix + ".and").toPath()));
        // Query 7 is printed as 007, and only FT-2 contains "plums", so it must rank first.
        assertTrue(and, and.startsWith("007 Q0 FT-2 1 "));
    }

    /** DocList, Delete, Merge and GenWild on an index of two partitions. */
    @Test
    public void listDeleteMergeRebuildDictionary() throws Exception {
        File dir = tmp.newFolder("idx");
        Properties p = new Properties();
        p.setProperty("indexDir", dir.getPath());
        p.setProperty("dockey.type", "string");
        p.setProperty("asyncMerges", "false");
        File props = new File(tmp.getRoot(), "idx.properties");
        // The properties are stored to a file because DocList takes a properties path rather than
        // a directory.
        FileOutputStream po = new FileOutputStream(props);
        p.store(po, null);
        po.close();

        SearchEngine se = new SearchEngine(p);
        se.index("k1", doc("k1", "apples and pears"));
        // A flush after each document gives the two partitions that Merge later joins.
        se.flush();
        se.index("k2", doc("k2", "pears and plums"));
        se.flush();
        se.close();

        String listed = run("DocList", new String[] { props.getPath() });
        assertTrue(listed, listed.contains("k1") && listed.contains("k2"));

        File keys = new File(tmp.getRoot(), "keys");
        FileWriter w = new FileWriter(keys);
        w.write("k1\n");
        w.close();
        Delete.main(new String[] { "-d", dir.getPath(), "-f", keys.getPath() });

        // Merge receives partition numbers 1 and 2, and the merged partition's own number is then
        // read back, because it is the one GenWild needs.
        Merge.main(new String[] { dir.getPath(), "AWord", "1", "2" });
        PartitionManager pm = PartitionManager.getManager(dir.getPath());
        assertEquals(1, pm.getPartitionArray().length);
        int merged = pm.getPartitionArray()[0].getPartitionNumber();
        assertEquals(1, pm.getNDocs());
        // The manager is shut down before DocList and GenWild open the same directory.
        pm.shutdown();
        listed = run("DocList", new String[] { props.getPath() });
        assertTrue(listed, listed.contains("k2") && !listed.contains("k1"));

        // the dictionary rebuilt in the bigram format still answers queries
        GenWild.main(new String[] { "p", "bg", dir.getPath(), "AWord", "" + merged });
        SearchEngine after = new SearchEngine(p);
        // Only k2 survives the delete, and "plums" in it matches plum*, which gives one hit.
        assertEquals(1, after.search("plum*", "-score", null).size());
        after.close();
    }
}
