/*
 * Checks the bit and byte buffers. Values written with each coding (gamma, delta, byte, unary,
 * fixed-width and UTF) must read back in the order they were written. Serialisation must be a
 * count followed by whole units, and the bit map operations set, test, or, countBits, pop and
 * reset are exercised.
 */
package lanvenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class BitBufferTest {

    /** Every code reads back what was written, across unit boundaries. */
    @Test
    public void codesRoundTrip() {
        // The buffer starts small, so the writes below make it grow across unit boundaries.
        BitBuffer b = new BitBuffer(8);
        int[] vals = { 1, 2, 3, 7, 8, 255, 256, 65537, Integer.MAX_VALUE };
        // The three codings are interleaved per value and read back in the same order. Reading
        // takes values from the front.
        for (int v : vals) {
            b.gammaEncode(v);
            b.deltaEncode(v);
            b.byteEncode(v);
        }
        b.unaryEncode(5);
        // 0x1234 shifted left by 20 needs 33 bits, which is more than an int holds. It is written
        // in a field of 45 bits.
        b.directEncode(0x1234L << 20, 45);
        b.encodeUTF("h\u00e9llo \u4e16");
        for (int v : vals) {
            assertEquals(v, b.gammaDecode());
            assertEquals(v, b.deltaDecode());
            assertEquals(v, b.byteDecode());
        }
        assertEquals(5, b.unaryDecode());
        assertEquals(0x1234L << 20, b.directDecodeLong(45));
        assertEquals("h\u00e9llo \u4e16", b.decodeUTF());
        // Length 0 shows that reading consumed every bit that was written.
        assertEquals(0, b.length());
    }

    /** The serialised form is the bit count less one, then whole words; popping shortens. */
    @Test
    public void serialisedFormAndBitmap() throws Exception {
        BitBuffer b = new BitBuffer();
        b.set(3);
        b.set(40);
        // Setting bit 40 makes the length 41, the highest set bit plus one.
        assertEquals(41, b.length());
        // 41 bits fit in one 8-byte word, and the bit count adds 4 bytes.
        assertEquals(4 + 8, b.getWBytes());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.write(new DataOutputStream(bytes));
        assertEquals(12, bytes.size());
        BitBuffer r = new BitBuffer(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(r.test(3) && r.test(40) && !r.test(4) && !r.test(41));
        assertEquals(2, r.countBits(true));

        BitBuffer o = new BitBuffer();
        o.set(70);
        // Or-ing in bit 70 grows the length to 71 and brings the count of set bits to 3.
        r.or(o);
        assertEquals(71, r.length());
        assertEquals(3, r.countBits(true));
        assertFalse(r.pop());
        assertEquals(70, r.length());
        r.reset();
        assertEquals(71, r.length());

        BitBuffer empty = new BitBuffer();
        bytes.reset();
        empty.write(new DataOutputStream(bytes));
        // An empty buffer writes a count of 0 less one, which is -1 as four 0xFF bytes, followed
        // by no words.
        assertArrayEquals(new byte[] { -1, -1, -1, -1 }, bytes.toByteArray());
    }

    /** A BABuffer grown to one byte more than its units writes and reads back. */
    @Test
    public void byteBufferWritesPaddedUnits() throws Exception {
        // Every value is below 100, so each one takes a single byte, which makes 129 bytes.
        BABuffer src = new BABuffer(200);
        for (int i = 0; i < 129; i++)
            src.byteEncode(i % 100);
        BABuffer b = new BABuffer();
        b.append(src);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // 129 bytes need 33 four-byte units. The output is 132 bytes of units plus 4 bytes of
        // count.
        b.write(new DataOutputStream(bytes));
        assertEquals(4 + 132, bytes.size());
        BABuffer r = new BABuffer(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        for (int i = 0; i < 129; i++)
            assertEquals(i % 100, r.byteDecode());
    }
}
