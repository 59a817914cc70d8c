/*
 * Checks how LocalQueryReader turns a query string into a SearchRequest. The checks cover the
 * element tree with its operator codes, field blocks and parameters, the sort preferences, and
 * syntax errors with their character span.
 */
package lanvenia.retrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueryReaderTest {

    static SearchRequest parse(String q) {
        // The sort string "+title,-score" gives title increasing and score decreasing, as the
        // checks on sortPreferences show.
        return new LocalQueryReader().makeSearchRequest(0, q, null, "+title,-score", 10, 0, 50);
    }

    /** Terms, phrases, operators and field blocks become the documented elements. */
    @Test
    public void parsesOperators() {
        // The top element holds five children: a term, a quoted phrase, a within block with a
        // distance, a starts block on the field dockey, and a contains block on the field title.
        // Operator codes are compared as the plain numbers the reader produces.
        SearchRequest sr = parse("dog \"big cat\" (<within> 5 a b) (<starts> dockey ab c) (<contains> title x)");
        assertFalse(sr.errorMessage, sr.hasSyntaxError());
        QueryElement root = sr.body[0];
        assertEquals(4, root.operator);
        assertEquals(1, ((QueryElement) root.body[0]).operator);
        assertEquals(19, ((QueryElement) root.body[1]).operator);
        QueryElement within = (QueryElement) root.body[2];
        assertEquals(12, within.operator);
        assertEquals(new Integer(5), within.body[0]);
        QueryElement starts = (QueryElement) root.body[3];
        assertEquals(24, starts.operator);
        assertEquals(29, starts.getFieldOp());
        // The words after the field name, "ab c", are kept together as one string in body[2].
        assertEquals("ab c", starts.body[2]);
        QueryElement contains = (QueryElement) root.body[4];
        assertEquals("title", contains.getFieldNames()[0]);
        assertEquals(25, contains.getFieldOp());
        assertTrue(sr.sortPreferences[0].increasing);
        assertFalse(sr.sortPreferences[1].increasing);
        assertEquals(3, parse("ro*s").body[0].operator);
    }

    /** Errors carry their position. */
    @Test
    public void reportsErrors() {
        SearchRequest sr = parse("cat (<bogus> x)");
        assertTrue(sr.hasSyntaxError());
        // In "cat (<bogus> x)", offset 5 is the "<" and "<bogus>" is seven characters long, so the
        // error span is 5 to 12.
        assertEquals(5, sr.getSyntaxErrorStart());
        assertEquals(12, sr.getSyntaxErrorEnd());
        // The four cases below are an unclosed parenthesis, a stray closing one, a within block
        // whose distance is not a number, and a query of blanks only.
        assertTrue(parse("(<and> a b").hasSyntaxError());
        assertTrue(parse("a )").hasSyntaxError());
        assertTrue(parse("(<within> a b)").hasSyntaxError());
        assertTrue(parse("   ").hasSyntaxError());
    }

    /** A valid filter does not clear the query's own error. */
    @Test
    public void filterKeepsQueryError() {
        // The filter list ["dog"] is valid on its own, but the query's error must still be
        // reported.
        SearchRequest sr = new LocalQueryReader().makeSearchRequest(
            0, "cat (<bogus> x)", java.util.Arrays.asList("dog"), null, 10, 0, 50);
        assertTrue(sr.hasSyntaxError());
    }
}
