/*
 * Runs Checksum.main on two temporary files with System.out captured. It checks that one line is
 * printed per file and that the first line is the decimal CRC32 of that file's content. The old
 * System.out is restored in a finally block.
 */
package com.garrefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChecksumTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsTheCrcOfEachFile() throws Exception {
        File a = tmp.newFile("a.txt");
        Util.writeFile(a, "abc");
        File b = tmp.newFile("b.txt");
        // The two contents differ in the last byte only, so the test expects the two checksums to
        // differ.
        Util.writeFile(b, "abd");
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            Checksum.main(new String[] { a.getPath(), b.getPath() });
        } finally {
            System.setOut(saved);
        }
        // The expected line is computed with java.util.zip.CRC32 over the same three ASCII bytes,
        // printed as the unsigned long that getValue returns.
        CRC32 crc = new CRC32();
        crc.update("abc".getBytes("US-ASCII"));
        String[] lines = bytes.toString().split("\r?\n");
        assertEquals(2, lines.length);
        assertEquals(Long.toString(crc.getValue()), lines[0]);
        assertNotEquals(lines[0], lines[1]);
    }
}
