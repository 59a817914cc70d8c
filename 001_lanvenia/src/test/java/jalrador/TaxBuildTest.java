/*
 * Checks that TaxBuild adds a taxonomy file to a partition that was indexed without one.
 * IndexTest.main indexes a single document without -t, and the test confirms p1.tax is absent.
 * TaxBuild is then run for partition 1 with the bigLif lexicon, after which the file has content
 * and the partition answers parent and child lookups from both morphology and the lexicon.
 */
package jalrador;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.PartitionManager;

public class TaxBuildTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** TaxBuild adds the lexical taxonomy to a partition indexed without one. */
    @Test
    public void buildsTaxonomyOfPartition() throws Exception {
        File docs = tmp.newFolder("docs");
        MorphIndexingTest.write(new File(docs, "a.txt"), "Two puppies chased the cats and walked home.");
        File index = new File(tmp.getRoot(), "index");
        IndexTest.main(new String[] {"-i", docs.getPath(), "-d", index.getPath()});
        File tax = new File(index, "p1.tax");
        // Asserting absence first shows that the later p1.tax comes from TaxBuild and not from the
        // indexer.
        assertFalse(tax.exists());

        TaxBuild.main(new String[] {"-i", index.getPath(), "-p", "1", "-l", "bigLif"});
        assertTrue(tax.length() > 0);
        DiskPartition p = PartitionManager.getManager(index.getPath()).getPartitionArray()[0];
        assertTrue(MorphIndexingTest.names(p.getParents("walked")).contains("walk"));
        assertTrue(MorphIndexingTest.names(p.getParents("cats")).contains("cat"));
        assertTrue(MorphIndexingTest.names(p.getChildren("animal")).contains("cat"));
    }
}
