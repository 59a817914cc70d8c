/*
 * Exercises the indexer from its command-line entry points down to single stages. Whole runs of
 * Indexer and WSIndexer are checked by searching the index they build; the field store, the
 * document key map, the analyzer's flush, three markup analyzers and the field indexer are tested
 * on their own. All files go under a temporary folder. The analyzer tests share one pattern: a
 * Stage subclass records each event as a text line, and the assertions look for lines in that
 * text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvenia.control.FieldIndexer;
import lanvenia.document.DocumentAnalyzer;
import lanvenia.document.DocumentDescription;
import lanvenia.document.MarkUpAnalyzer_bug;
import lanvenia.document.MarkUpAnalyzer_field;
import lanvenia.document.MarkUpAnalyzer_soif;
import lanvenia.document.UniversalTokenizer;
import lanvenia.indexer.DiskFieldStore;
import lanvenia.indexer.DocKeyMap;
import lanvenia.indexer.FieldInfo;
import lanvenia.indexer.MemoryFieldStore;
import lanvenia.indexer.PartitionManager;
import lanvenia.pipeline.DocumentEvent;
import lanvenia.pipeline.SBPipe;
import lanvenia.pipeline.Stage;
import lanvenia.pipeline.TokenCollectorStage;
import lanvenia.util.MetaFile;

import com.sun.kt.search.Result;
import com.sun.kt.search.ResultSet;
import com.sun.kt.search.SearchEngine;

public class IndexerTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so no test sees
     * another's indexes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Uses the platform default encoding, and returns the file so the call can sit inside another.
     */
    static File write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    static File props(File f, File indexDir) throws IOException {
        Properties p = new Properties();
        // indexDir is written only when given; the WSIndexer run passes null and names the
        // directory with -d instead.
        if (indexDir != null) p.setProperty("indexDir", indexDir.getPath());
        p.setProperty("dockey.type", "string");
        p.setProperty("title.type", "string");
        p.setProperty("asyncMerges", "false");
        FileOutputStream out = new FileOutputStream(f);
        p.store(out, null);
        out.close();
        return f;
    }

    static Set search(File indexDir, String q) throws Exception {
        Properties p = new Properties();
        p.setProperty("indexDir", indexDir.getPath());
        SearchEngine se = new SearchEngine(p);
        Set keys = new HashSet();
        try {
            // Sorted by descending score; only the first ten results are read, more than any test
            // here expects.
            ResultSet rs = se.search(q, "-score", null);
            for (Iterator i = rs.getResults(0, 10).iterator(); i.hasNext(); )
                keys.add(new File((String) ((Result) i.next()).getField("dockey")).getName());
        } finally {
            // In finally, so the engine is closed even when the search throws.
            se.close();
        }
        return keys;
    }

    /** Indexer and WSIndexer build indexes of text and HTML files. */
    @Test
    public void indexTextAndHtmlFiles() throws Exception {
        File docs = tmp.newFolder("docs");
        File txt = write(new File(docs, "notes.txt"), "Gardening notes: roses need water.\n");
        File html = write(new File(docs, "page.html"),
            "<html><head><title>Rose care</title><style>p {color: red}</style></head>"
            + "<body><h1>Watering</h1><p>Water the <b>roses</b> early &amp; often.</p></body></html>");
        // The input list holds one document path per line.
        File list = write(new File(docs, "list"), txt.getPath() + "\n" + html.getPath() + "\n");

        File idx1 = tmp.newFolder("idx1");
        // Indexer takes the properties file and the list as positional arguments.
        Indexer.main(new String[] { props(new File(docs, "i.properties"), idx1).getPath(),
                                    list.getPath() });
        assertEquals(new HashSet(java.util.Arrays.asList("notes.txt", "page.html")),
                     search(idx1, "rose"));
        // Only the HTML file has a title element, so only it matches the title field query.
        assertEquals(new HashSet(java.util.Arrays.asList("page.html")),
                     search(idx1, "(<contains> title care)"));
        // style sheets are not text
        assertTrue(search(idx1, "color").isEmpty());

        File idx2 = tmp.newFolder("idx2");
        // WSIndexer takes flags instead: -p for properties, -i for the list, -d for the index
        // directory.
        WSIndexer.main(new String[] { "-p", props(new File(docs, "w.properties"), null).getPath(),
                                      "-i", list.getPath(), "-d", idx2.getPath() });
        assertEquals(new HashSet(java.util.Arrays.asList("page.html")), search(idx2, "early"));
    }

    /** The field still open when a cut-off XML file ends is searchable by its words. */
    @Test
    public void cutOffXmlKeepsOpenField() throws Exception {
        File docs = tmp.newFolder("docs");
        // The text stops inside body with no closing tags, so the words before the cut must still
        // land in the body field.
        File xml = write(new File(docs, "care.xml"), "<doc><body>water the roses <b>often</b> and");
        File list = write(new File(docs, "list"), xml.getPath() + "\n");
        File idx = tmp.newFolder("idx");
        Indexer.main(new String[] { props(new File(docs, "i.properties"), idx).getPath(), list.getPath() });
        assertEquals(Collections.singleton("care.xml"), search(idx, "(<contains> body water)"));
    }

    /** A document still open when the next one starts is ended under its own id. */
    @Test
    public void fieldStoreEndsOpenDocumentUnderItsId() throws Exception {
        MetaFile mf = new MetaFile(new File(tmp.getRoot(), "MF"));
        MemoryFieldStore fs = new MemoryFieldStore(mf);
        fs.startDocument(1);
        // The title field is saved and of VARCHAR type, so its data can be read back from the disk
        // store.
        fs.startField(new FieldInfo("title", FieldInfo.SAVED, FieldInfo.VARCHAR));
        fs.saveData("Rose care");
        // Document 1 is never ended; starting document 2 must close it with its title under id 1.
        fs.startDocument(2);
        File f = new File(tmp.getRoot(), "p1.fs");
        fs.dump(f, 2);
        DiskFieldStore ds = new DiskFieldStore(null, f, mf);
        assertEquals("Rose care", ds.getSavedFieldData("title", 1));
        // Document 2 saved no title, and it reads back as the empty string rather than null.
        assertEquals("", ds.getSavedFieldData("title", 2));
        ds.close();
    }

    /** A key removed through the key map or deleted from the index is no longer among its values. */
    @Test
    public void docKeyMapLeavesOutRemovedValues() throws Exception {
        File dir = tmp.newFolder("keys");
        Properties p = new Properties();
        p.setProperty("indexDir", dir.getPath());
        p.setProperty("dockey.type", "string");
        p.setProperty("asyncMerges", "false");
        SearchEngine se = new SearchEngine(p);
        // Three documents d1, d2 and d3, each keyed by its own name.
        for (int i = 1; i <= 3; i++)
            se.index("d" + i, Collections.singletonMap("dockey", "d" + i));
        // Flushed first, so the deletion and the key map below work on indexed partitions.
        se.flush();
        se.delete("d2");
        // The map covers every partition the manager of this directory holds, keyed on the dockey
        // field.
        DocKeyMap keys = new DocKeyMap(Arrays.asList(PartitionManager.getManager(dir.getPath()).getPartitionArray()),
                                       "dockey");
        // d1 goes only through the map and d2 only through the engine; both must be gone while d3
        // stays.
        keys.remove("d1");
        assertFalse(keys.containsValue("d1"));
        assertFalse(keys.containsValue("d2"));
        assertTrue(keys.containsValue("d3"));
        se.close();
    }

    /** Records the events a markup analyzer sends through the tokenizer, one "type/subType data" a line. */
    static class Events extends Stage {
        StringBuffer out = new StringBuffer();
        /**
         * Left empty: this stage only records the event form that carries type and data.
         */
        public void processData() {}
        public void processData(int type, int subType, int begin, int end, Object data) {
            // One line per event, type/subType then data, so tests can search for text such as
            // "5/0 roses".
            out.append(type + "/" + subType + " " + data + "\n");
        }
    }

    /** A flush returns when the stage takes the last event while the flush looks at the pipe (a slow one). */
    @Test(timeout = 20000)
    public void flushWhileStageTakesLastEvent() throws Exception {
        // The empty check sleeps half a second after reading the pipe, widening the window in
        // which the analyzer thread takes the last event while flush is still looking; the timeout
        // turns a hung flush into a failure.
        SBPipe in = new SBPipe() {
            public boolean empty() {
                boolean e = super.empty();
                try { Thread.sleep(500); } catch (InterruptedException ie) {}
                return e;
            }
        };
        Events ev = new Events();
        DocumentAnalyzer da = new DocumentAnalyzer(in, ev);
        Thread t = new Thread(da);
        // Daemon, so an analyzer thread that never stops does not keep the JVM alive after the
        // test.
        t.setDaemon(true);
        t.start();
        // A token event spanning chars 0 to 5 with data "roses".
        in.add(DocumentEvent.DE_TOKEN, 0, 0, 5, "roses");
        da.flush();
        // Exactly one line: the token reached the stage before flush returned.
        assertEquals("5/0 roses\n", ev.out.toString());
    }

    static DocumentDescription text(String s) {
        DocumentDescription d = new DocumentDescription(DocumentDescription.RT_STRING, s);
        // getReader is called once before the description is handed to an analyzer; its return
        // value is not kept.
        d.getReader();
        return d;
    }

    /** Each SOIF document ends once, and a file cut off inside a document still ends. */
    @Test(timeout = 20000)
    public void soifDocumentsEndOnce() throws Exception {
        Events ev = new Events();
        // Two SOIF documents: the first closed with "}", the second cut off right after its URL.
        new MarkUpAnalyzer_soif(text("@DOCUMENT { http://a/roses\ntitle{5}:\tRoses\n}\n"
                                     + "@DOCUMENT { http://a/lilies"),
                                new UniversalTokenizer(ev), null).analyzeDoc(false, true);
        String s = ev.out.toString();
        assertTrue(s, s.contains("5/0 Roses\n"));
        // Lines of type 4, subtype 1 are counted as document ends: splitting with limit -1 gives
        // one piece more than there are separators, so two ends give three pieces and a count of
        // 2.
        assertEquals(s, 2, s.split("\n4/1 ", -1).length - 1);
    }

    /** Indented labels of a bug report open their fields, and a last line without newline is kept. */
    @Test
    public void bugReportFieldsAndLastLine() throws Exception {
        Events ev = new Events();
        // The Synopsis label is indented two spaces, and the last line has no newline.
        new MarkUpAnalyzer_bug(text("Bug report\n  Synopsis: roses wilt\nwater them"),
                               new UniversalTokenizer(ev)).analyzeDoc(false, true);
        String s = ev.out.toString();
        int f = s.indexOf("3/33 field: synopsis");
        // The synopsis field must open after the first line, and the last line's words must come
        // after it.
        assertTrue(s, f > 0 && s.indexOf("water them", f) > f);
    }

    /** Field data keeps its semicolons, and a line of fewer than three columns is skipped. */
    @Test
    public void fieldFileData() throws Exception {
        Events ev = new Events();
        // "note" has no semicolons and is skipped; in the second line the data after the third
        // semicolon, "roses; lilies", keeps its own semicolon, and both words must reach the
        // stage.
        new MarkUpAnalyzer_field(text("note\ntitle;c;ti;roses; lilies\n"),
                                 new UniversalTokenizer(ev)).analyzeDoc(false, true);
        String s = ev.out.toString();
        assertTrue(s, s.contains("5/0 roses\n") && s.contains("5/0 lilies\n"));
    }

    /** A list value without a field name is indexed without a field. */
    @Test
    public void listWithoutField() throws Exception {
        TokenCollectorStage tcs = new TokenCollectorStage();
        new FieldIndexer(new java.util.HashMap(), tcs)
            .indexField(null, Arrays.asList(new String[] { "roses", "water them" }), FieldIndexer.PLAIN);
        // "water them" splits into two tokens, and all tokens keep the order of the list.
        assertEquals(Arrays.asList(new String[] { "roses", "water", "them" }), Arrays.asList(tcs.getTokens()));
    }
}
