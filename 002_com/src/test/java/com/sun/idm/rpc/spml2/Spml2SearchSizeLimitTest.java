package com.sun.idm.rpc.spml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;

import org.junit.Before;
import org.junit.Test;

/**
 * Iteration up to the search size limit: with a size limit of 2 and a
 * search time limit that is over at once, each answer holds one PSO and an
 * iterator over the rest until the limit is reached. The provider reads
 * these settings at the first request of the process.
 */
public class Spml2SearchSizeLimitTest extends Spml2Fixture {

    @Before
    public void sizeLimitOfTwo() throws Exception {
        Configuration c = (Configuration)_repo.checkout(Type.CONFIGURATION, "SPML2", "test");
        ((GenericObject)c.getExtension()).put("SearchSizeLimit", "2");
        ((GenericObject)c.getExtension()).put("SearchTimeLimit", "-1");
        _repo.checkin(c, "test");
    }

    @Test
    public void iterationStopsAtTheSizeLimit() throws Exception {
        login();
        for (int i = 1; i <= 4; i++)
            add("sz" + i, "sz" + i + "@example.com");

        // answered by the repository alone, then through the query's filter
        String[] queries = { query(new String[] { "sz1", "sz2", "sz3", "sz4" }), query("sz") };
        for (String query : queries) {
            String answer = post("<searchRequest xmlns='" + SEARCH + "' returnData='identifier'>" + token()
                + query + "</searchRequest>");
            int seen = count(answer, "<psoID ");
            for (String it = iterator(answer); it != null; it = iterator(answer)) {
                answer = post("<iterateRequest xmlns='" + SEARCH + "'>" + token() + "<iterator ID='" + it
                    + "'/></iterateRequest>");
                seen += count(answer, "<psoID ");
            }
            assertEquals(answer, 2, seen);
            assertTrue(answer, answer.contains("Limit exceeded: 2"));
        }
    }
}
