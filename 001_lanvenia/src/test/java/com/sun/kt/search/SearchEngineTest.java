/*
 * Exercises SearchEngine end to end on small indexes kept in per-test temporary folders. The
 * config, doc and keys helpers build the engine properties, a SequencedMap document holding
 * dockey, title and body, and the list of dockey values on the first results page. The tests cover
 * indexing, flushing, searching, passages, deletion, optimizing, reopening, meta search over two
 * engines, queued pipelines, bigram dictionaries, paging and two-digit-year dates. Each test
 * closes its engines at the end.
 */
package com.sun.kt.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both dockey and title are string fields, and title is additionally indexed and tokenized.
     * Merges run in the caller's thread, so results are settled when flush or optimize returns.
     */
    protected Properties config(File dir) {
        Properties p = new Properties();
        p.setProperty("indexDir", dir.getPath());
        p.setProperty("indexName", dir.getName());
        p.setProperty("dockey.type", "string");
        p.setProperty("title.type", "string");
        p.setProperty("title.indexed", "true");
        p.setProperty("title.tokenized", "true");
        p.setProperty("asyncMerges", "false");
        return p;
    }

    protected Map doc(String key, String title, String body) {
        Map m = new SequencedMap();
        m.put("dockey", key);
        m.put("title", title);
        m.put("body", body);
        return m;
    }

    /**
     * Only results 0 to 9 are read, so a result set of more than ten hits would be cut off here.
     */
    protected List keys(ResultSet rs) throws SearchEngineException {
        List l = new ArrayList();
        for (Object o : rs.getResults(0, 10))
            l.add(((Result) o).getField("dockey"));
        return l;
    }

    @Test
    public void indexSearchDeleteMergeReopen() throws Exception {
        File dir = tmp.newFolder("idx");
        SearchEngine se = new SearchEngine(config(dir));
        Map d1 = doc("d1", "Dogs and cats", "The quick brown dog jumps over the lazy fox.");
        se.index("d1", d1);
        se.index("d2", doc("d2", "Birds", "Birds sing in the morning."));
        se.index("d3", doc("d3", "Night", "A dog barks at night, and barks again."));
        se.flush();

        // Both d1 (with "Dogs" in its title and "dog" in its body) and d3 (with "dog" in its body)
        // must match, while d2 must not.
        ResultSet rs = se.search("dogs", "-score", null);
        assertEquals(2, rs.size());
        List found = keys(rs);
        assertTrue(found.contains("d1") && found.contains("d3"));

        // passages of the hit in d1, highlighted
        Result r = null;
        // r stays null only if d1 is missing, which the assertion just above has already ruled
        // out.
        for (Object o : rs.getResults(0, 10))
            if ("d1".equals(((Result) o).getField("dockey"))) r = (Result) o;
        // Passages are asked of d1's own map, the same map that was indexed.
        List passages = r.getPassages(d1, 5, 200);
        assertTrue(passages.size() > 0);
        StringBuffer all = new StringBuffer();
        for (Object o : passages) {
            Passage p = (Passage) o;
            p.highlightPassage("[", "]", "<b>", "</b>", false);
            all.append(p.getHLValue(false));
        }
        assertTrue(all.toString(), all.indexOf("<b>dog</b>") >= 0);

        se.delete("d3");
        // d3 is gone after delete, and d4 is not indexed yet, so d1 is the only hit left.
        assertEquals(java.util.Arrays.asList("d1"), keys(se.search("dog", "-score", null)));

        se.index("d4", doc("d4", "Puppies", "A young dog is a puppy."));
        se.flush();
        se.optimize();
        se.close();

        // reopened, with a second index searched at the same time
        File dir2 = tmp.newFolder("idx2");
        SearchEngine other = new SearchEngine(config(dir2));
        other.index("e1", doc("e1", "Hounds", "Every hound is a dog."));
        other.flush();
        List engines = new ArrayList();
        // A fresh engine over the closed folder has to see d1 and d4 after the optimize, and e1
        // from the second index brings the merged count to 3.
        engines.add(new SearchEngine(config(dir)));
        engines.add(other);
        MetaSearchEngine meta = new MetaSearchEngine(engines);
        List all2 = keys(meta.search("dog", "-score", null));
        assertEquals(3, all2.size());
        assertTrue(all2.contains("d1") && all2.contains("d4") && all2.contains("e1"));
        meta.close();
    }

    /**
     * syncFlush runs on its own daemon thread so a hang cannot block the test forever or keep the
     * JVM alive. The method waits up to 20 seconds and reports true only when the thread has
     * finished.
     */
    protected boolean syncFlushes(final Pipeline pipe) throws InterruptedException {
        Thread t = new Thread() {
            public void run() {
                pipe.syncFlush();
            }
        };
        t.setDaemon(true);
        t.start();
        t.join(20000);
        return !t.isAlive();
    }

    /** syncFlush on a queued pipeline returns, also while its worker is idle. */
    @Test
    public void syncFlushOnQueuedPipeline() throws Exception {
        Properties p = config(tmp.newFolder("q"));
        p.setProperty("queueLength", "4");
        SearchEngine se = new SearchEngine(p);
        Pipeline pipe = se.getIndexingPipeline();
        // The first call flushes a pipeline that has no work queued.
        assertTrue(syncFlushes(pipe));
        pipe.index("d1", doc("d1", "Dogs", "A dog barks."));
        assertTrue(syncFlushes(pipe));
        se.returnIndexingPipeline(pipe);
        assertEquals(Arrays.asList("d1"), keys(se.search("dog", "-score", null)));
        se.close();
    }

    /** A bigram dictionary answers a word that sorts before all of its terms. */
    @Test
    public void bigramDictionaryLookups() throws Exception {
        Properties p = config(tmp.newFolder("bg"));
        p.setProperty("dictionaryType", "bigram");
        SearchEngine se = new SearchEngine(p);
        se.index("d1", doc("d1", "Birds", "Birds sing."));
        se.flush();
        assertEquals(0, se.search("10", "-score", null).size());
        assertEquals(Arrays.asList("d1"), keys(se.search("sing", "-score", null)));
        se.close();
    }

    /** Pages of a sorted negative query follow the sort; a page past the end is empty. */
    @Test
    public void pagesOfResults() throws Exception {
        SearchEngine se = new SearchEngine(config(tmp.newFolder("idx")));
        se.index("d1", doc("d1", "delta", "apples"));
        se.index("d2", doc("d2", "alpha", "pears"));
        se.index("d3", doc("d3", "charlie", "plums"));
        se.index("d4", doc("d4", "bravo", "figs"));
        se.flush();
        // The only hit excluded is d1 ("apples"), and the rest sort by title as alpha (d2), bravo
        // (d4), charlie (d3). getResults(1, 1) then takes one result starting at index 1, which is
        // d4.
        ResultSet rs = se.search("(<not> apples)", "+title", null);
        List page = new ArrayList();
        for (Object o : rs.getResults(1, 1))
            page.add(((Result) o).getField("dockey"));
        assertEquals(java.util.Arrays.asList("d4"), page);
        // "pears" has one hit, so a page starting at index 5 lies past the end and comes back
        // empty.
        assertEquals(0, se.search("pears", "-score", null).getResults(5, 10).size());
        se.close();
    }

    /** A slash date with a two-digit year is taken in the last or this century. */
    @Test
    public void twoDigitYearDate() throws Exception {
        Properties p = config(tmp.newFolder("idx"));
        p.setProperty("when.type", "date");
        SearchEngine se = new SearchEngine(p);
        Map d = doc("d1", "delta", "apples");
        // If "99" is read as 1999, the date falls before 2003 and the less query must return d1.
        d.put("when", "12/25/99");
        se.index("d1", d);
        se.flush();
        assertEquals(java.util.Arrays.asList("d1"),
                     keys(se.search("(<less> when 01/01/2003)", "-score", null)));
        se.close();
    }
}
