/*
 * Tests indexing with English morphology, a lexical taxonomy and phrase terms, reading the results
 * back through DiskPartition. The documents are indexed either by running IndexTest.main or by
 * running an indexing pipeline on its own thread. A pipeline is fed a file event, then a shutdown
 * event, and joined before mergeNew runs. The search helper sends a parsed query through
 * QueryEvaluator over the partitions using LiteMorph_en, and names turns taxonomy lookups into
 * comparable string lists.
 */
package jalrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvenia.control.IndexingPipeline;
import lanvenia.control.MorphATNIndexingPipeline;
import lanvenia.document.DocumentAnalyzer;
import lanvenia.document.DocumentDescription;
import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.PartitionManager;
import lanvenia.lexmorph.LiteMorph_en;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.Pipe;
import lanvenia.retrieval.Hit;
import lanvenia.retrieval.LocalQueryReader;
import lanvenia.retrieval.QueryEvaluator;
import lanvenia.retrieval.SearchRequest;

public class MorphIndexingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * A null array gives an empty list, so contains assertions fail plainly instead of throwing.
     */
    static List names(ConceptInfo[] cis) {
        List l = new ArrayList();
        for (int i = 0; cis != null && i < cis.length; i++)
            l.add(cis[i].getName());
        return l;
    }

    static Hit[] search(DiskPartition[] parts, String q) {
        SearchRequest sr = new LocalQueryReader().makeSearchRequest(0, q, null, null, 10, 0, 50);
        // At most 10 hits are taken from the evaluated result.
        return new QueryEvaluator(sr).evaluate(parts, LiteMorph_en.getMorph()).getHits(10);
    }

    /** IndexTest -t builds the lexical taxonomy; queries find a document by an inflection and a phrase. */
    @Test
    public void indexesWithMorphologyAndTaxonomy() throws Exception {
        File docs = tmp.newFolder("docs");
        write(new File(docs, "a.txt"), "The old dogs walked into the big house.");
        write(new File(docs, "b.txt"), "A cat sat near the river.");
        File index = new File(tmp.getRoot(), "index");
        // The -t flag makes the indexer write the taxonomy file p1.tax beside the single
        // partition.
        IndexTest.main(new String[] {"-i", docs.getPath(), "-d", index.getPath(), "-l", "bigLif", "-t"});

        assertTrue(new File(index, "p1.tax").length() > 0);
        DiskPartition[] parts = PartitionManager.getManager(index.getPath()).getPartitionArray();
        assertEquals(1, parts.length);
        // "walk" as a parent of "walked" and "dogs" under "dog" come from morphology, while "cat"
        // under "animal" comes from the lexicon.
        assertTrue(names(parts[0].getParents("walked")).contains("walk"));
        assertTrue(names(parts[0].getSubsumed("dog", -1)).contains("dogs"));
        assertTrue(names(parts[0].getChildren("animal")).contains("cat"));

        // "walk" does not occur in a.txt as written, so its one hit comes through the morphology
        // given to the evaluator.
        Hit[] hits = search(parts, "walk");
        assertEquals(1, hits.length);
        hits = search(parts, "\"big house\"");
        assertEquals(1, hits.length);
    }

    /** The morphology + phrase pipeline indexes each phrase as a term that is a kind of its head. */
    @Test
    public void indexesPhrases() throws Exception {
        File doc = tmp.newFile("c.txt");
        write(doc, "Mary Jones bought three new computers in Boston, Massachusetts. The big house stood.");
        File index = tmp.newFolder("pindex");
        PartitionManager m = PartitionManager.getManager(index.getPath(), "AWord", false);
        MorphATNIndexingPipeline p = new MorphATNIndexingPipeline(index.getPath(), m, 16, false, "",
            new String[] {"biglifworddict.jlf", "biglifformdict.jlf", "biglifnamedict.jlf"}, 4);
        // The pipeline runs on its own thread. Events are put into its input pipe, and the
        // shutdown event added last is what lets run return so that join can finish.
        Thread t = new Thread(p);
        t.start();
        Pipe in = p.getInput();
        in.add(new DocumentEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_INITFILE, 0, 0, new DocumentDescription(doc.getPath(), "en", "8859_1")));
        in.flush();
        in.add(new DocumentEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_SHUTDOWN, 0, 0));
        t.join();
        // mergeNew runs after the pipeline thread has ended, so all of its output is on disk and
        // the test expects exactly one partition.
        m.mergeNew();

        DiskPartition[] parts = m.getPartitionArray();
        assertEquals(1, parts.length);
        // Each multi-word phrase is stored as a single term whose parent is a word from that
        // phrase.
        assertTrue(names(parts[0].getParents("three new computers")).contains("computers"));
        assertTrue(names(parts[0].getParents("mary jones")).contains("jones"));
        assertTrue(names(parts[0].getParents("boston massachusetts")).contains("boston"));
        assertEquals(1, search(parts, "\"the big house\"").length);
    }

    /** A pipeline given its document analyzer indexes the documents put into its input. */
    @Test(timeout = 60000)
    public void indexesWithGivenAnalyzer() throws Exception {
        File doc = tmp.newFile("d.txt");
        write(doc, "The old dogs walked into the big house.");
        File index = tmp.newFolder("aindex");
        PartitionManager m = PartitionManager.getManager(index.getPath(), "AWord", false);
        IndexingPipeline p = new IndexingPipeline(index.getPath(), 4, m, 16, new DocumentAnalyzer());
        Thread t = new Thread(p);
        t.start();
        Pipe in = p.getInput();
        in.add(new DocumentEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_INITFILE, 0, 0, new DocumentDescription(doc.getPath(), "en", "8859_1")));
        in.add(new DocumentEvent(DocumentEvent.DE_CONTROL, DocumentEvent.CO_SHUTDOWN, 0, 0));
        t.join();
        m.mergeNew();
        assertEquals(1, search(m.getPartitionArray(), "walked").length);
    }
}
