/*
 * Exercises the static helpers of Util and a few classes beside it: list encoding and splitting,
 * column padding, date round trips, truncation, file IO, wildcards and booleans, name mangling,
 * resource lookup under the garrefen.home system property, property-file rewriting, reflective
 * varargs calls, variable expansion, and XML parsing and escaping. Tests that change garrefen.home
 * save it first and restore it in finally, so later tests see the original value.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    /**
     * TemporaryFolder gives each test a fresh directory that is deleted afterwards; it serves both
     * as a file sandbox and as the home directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commaStringsKeepCommasQuotesAndBlanksOfTheirValues() {
        // Each value is a hard case for a comma list: an embedded comma, embedded quotes, leading
        // and trailing blanks, and an empty string; the round trip must return all of them
        // unchanged.
        List values = Arrays.asList("plain", "a,b", "say \"hi\"", " padded ", "");
        String s = Util.encodeCommaString(values);
        assertEquals(values, Util.decodeCommaString(s));
        // Unquoted items are trimmed, so " x , y " gives x and y; a null string gives null, not an
        // empty list.
        assertEquals(Arrays.asList("x", "y"), Util.decodeCommaString(" x , y "));
        assertNull(Util.decodeCommaString(null));
    }

    @Test
    public void quotedListItemsKeepTheirDelimiters() {
        // With "'" as the quote character, a quoted item keeps its comma and its leading blank, so
        // 'b,c' stays one item and ' d' keeps its space.
        assertEquals(Arrays.asList("a", "b,c", " d"), Util.stringToList("'a', 'b,c',' d'", ",", false, "'"));
        // With true, empty items are left out: "x,, y ," gives only x and y, with y trimmed.
        assertEquals(Arrays.asList("x", "y"), Util.stringToList("x,, y ,", ",", true));
        // Both \r\n and \n end a line; with true, the blank line is dropped and each item is
        // trimmed.
        assertEquals(Arrays.asList("one", "two"), Util.decodeNewlineString(" one\r\n\n two \n", true));
    }

    @Test
    public void sprintfPadsEachColumnToItsWidth() {
        // Widths 5, 3 and 4: "ab" takes five columns, null fills three blanks, and "xyz" ends the
        // string with no trailing blank, giving 2 + 3 + 3 + 3 = 11 characters.
        assertEquals("ab      xyz", Util.sprintf("5 3 4", new Object[] { "ab", null, "xyz" }).toString());
        // A value longer than its width is not cut: "abcd" overflows width 2, and one blank still
        // separates it from "x".
        assertEquals("abcd x", Util.sprintf("2 2", new Object[] { "abcd", "x" }).toString());
    }

    @Test
    public void datesComeBackFromEachWrittenForm() throws ParseException {
        Date d = new Date(1234567890123L);
        assertEquals(d, Util.stringToDate(Util.getCanonicalDateString(d)));
        assertEquals(d, Util.stringToDate(Util.dateToString(d, "DateToMillis")));
        Date secs = new Date(1234567890000L);
        // The old canonical form is checked with a value whose milliseconds are zero, so the round
        // trip works with whole seconds.
        assertEquals(secs, Util.stringToDate(Util.getOldCanonicalDateString(secs, true)));
    }

    @Test(expected = ParseException.class)
    public void anUnreadableDateIsAParseError() throws ParseException {
        // Text that matches none of the date forms must raise ParseException rather than return
        // null.
        Util.stringToDate("yesterday");
    }

    @Test
    public void truncateAtCutsAtTheLastSeparatorWithinTheLimit() {
        // Limit 6 covers "aa,bb,"; the text is cut at its last comma, which is dropped. With limit
        // 8 the whole string fits and comes back unchanged.
        assertEquals("aa,bb", Util.truncateAt("aa,bb,cc", ",", 6));
        assertEquals("aa,bb,cc", Util.truncateAt("aa,bb,cc", ",", 8));
    }

    @Test
    public void filesRoundTripAndMissingFilesFail() throws Exception {
        File f = new File(tmp.getRoot(), "t.txt");
        // The é checks that the text is written and read as UTF-8; appendFile then adds "!" to the
        // end of the file.
        Util.writeFileUtf8(f.getPath(), "h\u00e9llo");
        Util.appendFile(f.getPath(), "!");
        assertEquals("h\u00e9llo!", Util.readFileUtf8(f));
        try {
            // A missing file must raise GarrefenException; the assertion after the call fails only
            // if no exception is thrown.
            Util.readFile(new File(tmp.getRoot(), "none.txt"));
            assertTrue("no exception", false);
        } catch (GarrefenException expected) {
        }
    }

    @Test
    public void wildcardsAndBooleans() {
        // The lower-case pattern matches the mixed-case name, so this match ignores case.
        assertTrue(Util.matchSimpleWildcard("ResourceAdapter", "res*adapt*"));
        assertFalse(Util.matchSimpleWildcard("Resource", "*x*"));
        // "Yes" reads as true; null gives false, unless a default is passed as the second
        // argument.
        assertTrue(Util.getBoolean("Yes"));
        assertFalse(Util.getBoolean(null));
        assertTrue(Util.getBoolean(null, true));
    }

    @Test
    public void mangledNamesAreFileNames() {
        // The expected names show the coding: a space becomes _sp_, ':' becomes _c_, '/' becomes
        // _s_, and '#' becomes its hex code 23 between underscores.
        assertEquals("Report_sp_-_sp_Q1_c_2009", Util.mangle("Report - Q1:2009"));
        assertEquals("a_s_b_23_", Util.mangle("a/b#"));
        assertEquals("DOMAIN/user", Util.normalizeString("DOMAIN\\user"));
    }

    @Test
    public void resourcesComeFromTheHomeThenTheClassPath() throws Exception {
        String saved = System.getProperty("garrefen.home");
        try {
            System.clearProperty("garrefen.home");
            // With no home set, resources come from the class path only, and a path found on
            // neither raises InternalError.
            assertNull(Util.getGarrefenHome());
            assertTrue(Util.getGarrefenResource("org/junit/Test.class").toString().endsWith("org/junit/Test.class"));
            try {
                Util.getGarrefenResource("config/none.xml");
                assertTrue("no exception", false);
            } catch (InternalError expected) {
            }

            // Once home is set, files under it are read first and class path resources are still
            // found. A missing path resolves to its file URL under home instead of failing, and a
            // trailing separator comes back as "/".
            System.setProperty("garrefen.home", tmp.getRoot().getPath());
            File conf = new File(tmp.newFolder("config"), "a.xml");
            Util.writeFile(conf, "<a/>");
            assertEquals("<a/>", Util.readGarrefenResource("config/a.xml"));
            assertTrue(Util.getGarrefenResource("org/junit/Test.class").toString().endsWith("org/junit/Test.class"));
            assertEquals(new File(tmp.getRoot(), "config/none.xml").toURI().toURL(), Util.getGarrefenResource("config/none.xml"));
            assertTrue(Util.getGarrefenResource("lib" + File.separator).toString().endsWith("/lib/"));
        } finally {
            if (saved != null)
                System.setProperty("garrefen.home", saved);
            else
                System.clearProperty("garrefen.home");
        }
    }

    @Test
    public void storingAPropertyRewritesOnlyItsOwnLine() throws Exception {
        String saved = System.getProperty("garrefen.home");
        try {
            System.setProperty("garrefen.home", tmp.getRoot().getPath());
            File props = new File(tmp.newFolder("config"), "Garrefen.properties");
            Util.writeFile(props, "ui.port=1\nport=2\n");
            // Reload so GarrefenProperties reads the file just written under the new home.
            GarrefenProperties.reload();
            GarrefenProperties.storeProperty("port", "3");
            // Only the line for port changes; ui.port also ends in "port" and is kept, so the key
            // must match whole.
            assertEquals("ui.port=1\nport=3\n", Util.readFile(props));
        } finally {
            if (saved != null)
                System.setProperty("garrefen.home", saved);
            else
                System.clearProperty("garrefen.home");
            // Reloading after the home is restored keeps the temporary file's values away from
            // later tests.
            GarrefenProperties.reload();
        }
    }

    @Test
    public void aVarargsMethodCalledWithoutExtraArgumentsGetsAnEmptyArray() throws Exception {
        // String.join is varargs: the arguments after the separator are packed into the array, and
        // with none the array is empty, so join returns "".
        Method join = String.class.getMethod("join", CharSequence.class, CharSequence[].class);
        assertEquals("", Reflection.invoke(join, null, Arrays.asList("-")));
        assertEquals("a-b", Reflection.invoke(join, null, Arrays.asList("-", "a", "b")));
    }

    /**
     * The timeout stops the test if a variable that names itself makes expansion loop forever.
     */
    @Test(timeout = 10000)
    public void variablesExpandUntilAValueNamesItself() {
        Map vars = new HashMap();
        vars.put("greeting", "Hello $(name)");
        vars.put("name", "Bob");
        vars.put("a", "x$(a)");
        assertEquals("Hello Bob!", VariableExpander.expand("$(greeting)!", vars));
        // a's value is put in once and not expanded again, so "$(a)" gives "x$(a)"; greeting above
        // shows that nested names in other values are expanded.
        assertEquals("x$(a)", VariableExpander.expand("$(a)", vars));
    }

    @Test
    public void aLeadingDoctypeIsSkippedWithItsInternalSubset() throws Exception {
        // One prolog has a DOCTYPE with public and system ids, the other an XML declaration and an
        // internal subset in brackets; both must parse to the Rule element.
        String plain = "<!DOCTYPE Rule PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Rule name='Greeting'/>";
        String subset = "<?xml version='1.0'?>\n<!DOCTYPE Rule [\n<!ELEMENT Rule ANY>\n]>\n<Rule name='Greeting'/>";
        assertEquals("Greeting", XmlUtil.getDefault().parseString(plain).getDocumentElement().getAttribute("name"));
        assertEquals("Greeting", XmlUtil.getDefault().parseString(subset).getDocumentElement().getAttribute("name"));
    }

    @Test
    public void escapeDropsNonXmlCharsButKeepsSurrogatePairs() {
        StringBuffer b = new StringBuffer();
        XmlUtil.escape(b, "a\uFFFFb\uD800c\uD83D\uDE00", '"');
        assertEquals("abc\uD83D\uDE00", b.toString());
    }

    @Test
    public void codeIdGivesItsRevision() {
        // The revision is taken from the code id of GUID; the test expects 1.3.
        assertEquals("1.3", Util.getVersionFromCodeId(Util.getCodeId(GUID.class)));
    }
}
