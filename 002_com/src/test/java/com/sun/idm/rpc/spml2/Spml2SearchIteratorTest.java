package com.sun.idm.rpc.spml2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;

import org.junit.Before;
import org.junit.Test;

/**
 * Searches that hand out an iterator over what they have not yet sent:
 * with a search time limit that is over at once, each answer holds what
 * was found before it and an iterator over the rest. The provider reads
 * this setting at the first request of the process.
 */
public class Spml2SearchIteratorTest extends Spml2Fixture {

    @Before
    public void searchTimeLimitOverAtOnce() throws Exception {
        Configuration c = (Configuration)_repo.checkout(Type.CONFIGURATION, "SPML2", "test");
        ((GenericObject)c.getExtension()).put("SearchTimeLimit", "-1");
        _repo.checkin(c, "test");
    }

    String iterate(String request, String iterator) throws Exception {
        return post("<" + request + " xmlns='" + SEARCH + "'>" + token() + "<iterator ID='" + iterator + "'/></" + request + ">");
    }

    @Test
    public void searchIteratesUntilTheIteratorIsClosed() throws Exception {
        login();
        for (int i = 1; i <= 4; i++)
            add("it" + i, "it" + i + "@example.com");
        add("other", "other@example.com");

        String found = post("<searchRequest xmlns='" + SEARCH + "' returnData='identifier'>" + token()
            + query("it") + "</searchRequest>");
        assertTrue(found, found.contains("status=\"success\""));
        String it = iterator(found);
        assertNotNull(found, it);
        int seen = count(found, "<psoID ");

        String next = iterate("iterateRequest", it);
        assertTrue(next, next.contains("status=\"success\""));
        seen += count(next, "<psoID ");
        assertTrue(next, seen < 4);
        it = iterator(next);
        assertNotNull(next, it);

        String closed = iterate("closeIteratorRequest", it);
        assertTrue(closed, closed.contains("status=\"success\""));
        // a closed iterator is gone
        next = iterate("iterateRequest", it);
        assertTrue(next, next.contains("status=\"failure\"") && next.contains("noSuchIdentifier"));
        closed = iterate("closeIteratorRequest", it);
        assertTrue(closed, closed.contains("status=\"failure\"") && closed.contains("noSuchIdentifier"));
    }
}
