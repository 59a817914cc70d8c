/*
 * Writes small CSV files to a temporary folder and reads them with CSVParser. The parser maps each
 * record's values to the names in the header line. Each test closes the parser in a finally block.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsRecordsByHeaderNamesWithQuotedSeparators() throws Exception {
        File f = tmp.newFile("users.csv");
        // The input has a quoted value containing a comma and an empty line between records. The
        // quoted value must come back whole without its quotes. The blank line must give no
        // record, so the second nextRecord returns the asmith line.
        Util.writeFile(f, "accountId,fullname\njdoe,\"Doe, John\"\n\nasmith,Ann Smith\n");
        CSVParser p = new CSVParser(f.getPath());
        try {
            assertTrue(p.hasNext());
            Map first = p.nextRecord();
            assertEquals("jdoe", first.get("accountId"));
            assertEquals("Doe, John", first.get("fullname"));
            assertEquals("Ann Smith", p.nextRecord().get("fullname"));
            assertFalse(p.hasNext());
        } finally {
            p.close();
        }
    }

    @Test
    public void valuesBeyondTheHeaderNamesAreIgnored() throws Exception {
        File f = tmp.newFile("extra.csv");
        // The first record has three values for two headers. The map keeps two entries, and the
        // extra value must not spill into the next record.
        Util.writeFile(f, "accountId,fullname\njdoe,John Doe,extra\nasmith,Ann Smith\n");
        CSVParser p = new CSVParser(f.getPath());
        try {
            Map first = p.nextRecord();
            assertEquals(2, first.size());
            assertEquals("John Doe", first.get("fullname"));
            assertEquals("asmith", p.nextRecord().get("accountId"));
        } finally {
            p.close();
        }
    }
}
