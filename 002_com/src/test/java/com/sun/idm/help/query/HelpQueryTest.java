/*
 * Writes two small HTML pages and a list of their paths into a temporary folder, and builds an
 * index from them with Indexer.main, using the index.properties found beside the Indexer class.
 * HelpQuery then queries the index by word and builds anchor-linked passages for a hit.
 */
package com.sun.idm.help.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.idm.help.index.Indexer;

import lanvenia.retrieval.Hit;

public class HelpQueryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text to a new file in the temporary folder with the platform's default encoding.
     */
    File page(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * Indexed with the shipped properties, a one-word query ranks the page that has the word in
     * its title, heading and text above one that mentions it once, and passages link anchors.
     */
    @Test
    public void oneWordQueryRanksAndLinksAnchors() throws Exception {
        File a = page("a.html", "<html><head><title>Accounts</title></head><body><h1>Accounts</h1>"
                      + "<a name=\"wp100\"></a><p>Accounts are listed. A widget may help.</p></body></html>");
        File b = page("b.html", "<html><head><title>Widget</title></head><body><h1>Widget setup</h1>"
                      + "<a name=\"wp200\"></a><p>The widget is set up first. Each widget has a name"
                      + " and the widget list shows every widget.</p></body></html>");
        // One page path per line; Indexer takes the properties file, the index directory and this
        // list, in that order.
        File list = page("list", a.getPath() + "\n" + b.getPath() + "\n");
        String dir = new File(tmp.getRoot(), "idx").getPath();
        Indexer.main(new String[] { new File(Indexer.class.getResource("index.properties").toURI()).getPath(),
                                    dir, list.getPath() });

        // b has "widget" in its title, its heading and four times in its text, while a has it
        // once, so b ranks first with the higher score.
        Hit[] hits = HelpQuery.query("widget", 10, dir);
        assertEquals(b.getPath(), hits[0].getField("docKey"));
        assertTrue(hits[0].getScore() > hits[1].getScore());
        // Passages for the second hit (a) use the anchor names matched by "wp*". Runs of
        // whitespace are collapsed so that the check does not depend on line breaks, and it
        // expects the anchor link followed by the highlighted word.
        String passages = HelpQuery.getPassages(hits[1], "", HelpQuery.query("wp*", 10, dir))
            .toString().replaceAll("\\s+", " ");
        assertTrue(passages, passages.contains("a.html#wp100\">wp100 Accounts are listed. A <em>widget</em>"));
    }
}
