package com.garrefen.util;

import com.sun.idm.logging.trace.TraceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class Encoding
{
    public static final String code_id = "$Id: Encoding.java,v 1.8 2008/11/05 21:58:58 devuser Exp $";

    private static final String CLASS = "com.garrefen.util.Encoding";

    private static final com.sun.idm.logging.trace.Trace TRACE = TraceManager.getTrace(CLASS);


    ////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final String UTF8   = "UTF-8";

    public static final String UTF16  = "UTF-16";
 
    public static final String UCS2   = "ISO-10646-UCS-2";

    public static final String UCS4   = "ISO-10646-UCS-4";
 
    public static final String LATIN1 = "ISO-8859-1";

    public static final String LATIN2 = "ISO-8859-2";

    public static final String ASCII = "ASCII";

    /**
     * Filled on the first call to getDefaultEncoding() and reused after that.
     */
    private static String _defaultEncoding;


    ////////////////////////////////////////////////////////////////////////////
    //
    // Static Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     *  Determine the length of a String in UTF-8 encoding.
     */
    public static int lengthInUTF8(String psz)
        throws InternalError
    {
        int lengthInUTF8 = 0;
        // A null or empty string gives 0, without encoding anything.
        if ((psz != null) && (psz.length() > 0))
        {
            try {
                byte[] bytes = psz.getBytes(UTF8);
                lengthInUTF8 = bytes.length;
            }
            catch (java.lang.Throwable th)
            {
                // Every JVM must support UTF-8, so this is not expected to happen. Any failure is
                // rethrown unchecked, so callers need no try block.
                throw new InternalError(th);
            }
        }
        return lengthInUTF8;

    } // lengthInUTF8

    /**
     *  Determine the platform's default encoding.
     */
    public static String getDefaultEncoding()
    {
        if (_defaultEncoding == null)
        {
            InputStreamReader isr = null;
            // The stream is never read. It exists only so the reader picks the platform default
            // charset when it is built.
            byte seedBytes[] = { 't', 'e', 's', 't' };
            isr = new InputStreamReader(new ByteArrayInputStream(seedBytes));
            // This is the reader's own name for the charset. It can differ in spelling from the
            // name used elsewhere for the same charset.
            _defaultEncoding = isr.getEncoding();
            isr = null;
        }
        return _defaultEncoding;

    } // getDefaultEncoding


    /**
     * Decode pseudo-UTF-8 to Unicode (UTF-16).
     * 
     * <p>The input string is structured so that each 
     * character's code is to one byte of the UTF-8 
     * encoding of the corresponding Unicode 
     * (UTF-16BE?) string. For example, the UTF-16
     * string "\u2754aZ" would be encoded as:
     * 
     * <blockquote><pre><tt>
     * byte[] unicodeBytes = 
     *     { (byte)0xE2, (byte)0x9D, (byte)0x94, (byte)0x61, (byte)0x5A };
     * char[] utf16Chars = 
     *     { (char)0xE2, (char)0x9D, (char)0x94, (char)0x61, (char)0x5A} ;
     * String unicodeString = new String(unicodeData, "UTF-8");
     * </tt></pre></blockquote>
     * 
     * <br>
     * 
     * @param  pseudoUTF8    A pseudo-UTF8 string.
     * @return A String whose chars are in UTF-16.
     *
     */
    public static String decodePseudoUTF8(String pseudoUTF8)
    {
        final String METHOD = "decodePseudoUTF8";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, "pseudoUTF8="+pseudoUTF8);
        
        String psz = null;
        if (pseudoUTF8 != null)
        {
            int length = pseudoUTF8.length();
            if (TRACE.level3(METHOD))
                TRACE.info3(METHOD, "length="+length);
            
            // A null input stays null and an empty input gives "". No trace of the length-zero
            // case follows.
            if (length > 0)
            {
                char charAt;
                byte aByte;
                byte[] byteArray = new byte[length];
                for (int i=0; i<length; i++)
                {
                    charAt = pseudoUTF8.charAt(i);
                    aByte = (byte)charAt;
                    if (TRACE.level4(METHOD))
                        TRACE.info4(METHOD, "charAt["+i+"]=" + charAt + "(byte="+aByte+")");

                    byteArray[i] = aByte;

                }
                
                try {
                    // Byte runs that are not well-formed UTF-8 are replaced with U+FFFD rather
                    // than raising an exception.
                    psz = new String(byteArray, UTF8);

                } catch (UnsupportedEncodingException ex) {
                    // UTF-8 is a charset every JVM must support, so this branch is not expected to
                    // run.
                    throw new IllegalStateException(ex.getMessage());
                }
            }
            else
            {
                psz = "";
            }
        }
        
        TRACE.exit1(METHOD, psz);
        return psz;
        
    } // decodePseudoUTF8

/**
     * Encode Unicode (UTF-16) to pseudo-UTF-8.
     * 
     * <p>The return string is structured so that each 
     * character's code is to one byte of the UTF-8 
     * encoding of the corresponding Unicode 
     * (UTF-16BE?) string. For example, the UTF-16
     * string "\u2754aZ" would be encoded as:
     * 
     * <blockquote><pre><tt>
     * byte[] unicodeBytes = 
     *     { (byte)0xE2, (byte)0x9D, (byte)0x94, (byte)0x61, (byte)0x5A };
     * char[] utf16Chars = 
     *     { (char)0xE2, (char)0x9D, (char)0x94, (char)0x61, (char)0x5A} ;
     * String unicodeString = new String(unicodeData, "UTF-8");
     * </tt></pre></blockquote>
     * 
     * <br>
     * 
     * @param  psz    A Unicode (UTF-16) string.
     * @return  A String whose chars represent bytes in the UTF-8 encoding of the input string.
     *
     */
    public static String encodePseudoUTF8(String psz)
    {
        final String METHOD = "encodePseudoUTF8";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, "psz="+psz);
        
        String pseudoUTF8 = null;
        // A null input stays null and an empty input gives "".
        if (psz != null)
        {
            if (psz.length() > 0)
            {
                byte[] utf8Bytes = null; 
                try {
                    utf8Bytes = psz.getBytes(UTF8);
                } catch (UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex.getMessage());
                }
                
                StringBuffer sb = new StringBuffer(utf8Bytes.length);
                byte aByte;
                char charAt;
                for (int i=0; i<utf8Bytes.length; i++)
                {
                    aByte = utf8Bytes[i];
                    charAt = (char)(aByte & 0xFF);
                    if (TRACE.level3(METHOD))
                        TRACE.info3(METHOD, "charAt["+i+"]=" + charAt + "(byte="+aByte+")");

                    sb.append(charAt);
                }
                
                pseudoUTF8 = sb.toString();
            }
            else
            {
                pseudoUTF8 = "";
            }
        }
        
        TRACE.exit1(METHOD, pseudoUTF8);
        return pseudoUTF8;
        
    } // encodePseudoUTF8

    /**
     * Convenience method for encoding psz into encoding.
     * <p>This method does not modify psz.
     * <br>
     * @param  psz       Java string that we will re-encode.
     * @param  encoding
     * @return The string re-encoded with encoding.
     *
     */
    public static String encode(String psz, String encoding)
        throws InvalidArgument
    {
        // A null or empty psz, or a null or empty encoding, returns psz unchanged.
        String encoded = psz;
        if ((psz != null)
            && (psz.length() > 0)
            && (encoding != null)
            && (encoding.length() > 0))
        {
            try {
                // The bytes are made in the named encoding and then read back with the platform
                // default. decode() does the reverse. The pair only undoes itself when the default
                // maps every byte value to a char and back unchanged, as ISO-8859-1 does.
                encoded = new String(psz.getBytes(encoding));
            }
            catch (UnsupportedEncodingException ex) {
                throw new InvalidArgument(ex);
            }
        }
        return encoded;

    } // encode


    /* *****************************************************************************

    The entire ISO 10646 Basic Multilingual Plane is 
    encoded as 3 bytes or fewer, and the rest of ISO 10646 is encoded by using 4 
    bytes or more. The 2nd to 4th bytes of a multi-byte sequence 
    representing a non-ASCII character always have the value 10xxxxxx.


    0x00-0x7F   0xxxxxxx
    
      Single-byte sequences, representing all US-ASCII characters


    0x80-0xBF   10xxxxxx - 10xxxxxx

      Non-leading bytes in a multi-byte sequence, also known as "trailing bytes."
      These bytes should NOT appear at the start of a sequence.  Placing them
      out of sequence invalidates the UTF-8 encoding.
        

    These bytes, in various arrangements, signal the start of a multi-byte sequence:

    0xC0-0xDF   110xxxxx - 10xxxxxx

      Two-byte sequence of the form [110yyyyy 10xxxxxx].  This sequence represents
      the a character having a 11-bit value (yyyyy xxxxxx). 

    0xE0-0xEF   1110xxxx - 10xxxxxx

      Three-byte sequence of the form [1110yyyy 10yyyyxx 10xxxxxx].  This
      sequence represents a character having a 16-bit value (yyyy yyyy xxxxxx).
      All characters having values of 0x0800 and above must be represented
      using the three-byte sequence.

************************************************************************* */

    /**
     *  Convert a Unicode string to a byte array in UTF-8 format.
     *  <p>This method does not modify s.
     *  <br>
     *
     */
    private static byte[] toUTF8Bytes(String s)
        throws InvalidArgument
    {
        final String METHOD = "toUTF8Bytes";
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD, "s="+s);

        byte[] bytes = null;
        // A null or empty string returns null, not an empty array.
        if ((s != null) && (s.length() > 0))
        {
            int len = s.length();
            ByteArrayOutputStream baos =
                new ByteArrayOutputStream(len);

            int ch;
            byte firstByte, secondByte, thirdByte;
            for (int i=0; i<len; i++)
            {
                // Each char is encoded on its own, so a surrogate pair becomes two three-byte
                // sequences and never one four-byte sequence.
                ch = (int)s.charAt(i);

                if (ch <= 0x7F) // \u007F, 127
                {
                    
                    byte singleByte = (byte)ch;
                    if (TRACE.level3(METHOD))
                        TRACE.info3(METHOD, "singleByte="+singleByte);
                    baos.write(ch);
                }
                else if (ch <= 0x07FF) // 2047
                {
                    firstByte  =
                        (byte) (0xC0 | (((ch >> 6) & 0x1F)));    // 110xxxxx
                    secondByte =
                        (byte) (0x80 | (ch & 0x3F));             // 10xxxxxx

                    if (TRACE.level3(METHOD))
                    {
                        TRACE.info3(METHOD, "firstByte="+firstByte);
                        TRACE.info3(METHOD, "secondByte="+secondByte);
                    }
                    // write(int) stores only the low 8 bits, so passing a negative byte writes the
                    // intended value.
                    baos.write(firstByte);
                    baos.write(secondByte);
                }
                else if (ch <= 0xFFFF) // \uFFFF, 65535
                {
                    firstByte =
                        (byte) (0xE0 | (((ch >> 12) & 0x0F)));   // 1110xxxx
                    secondByte =
                        (byte) (0x80 | ((ch >> 6) & 0x3F));      // 10xxxxxx
                    thirdByte =
                        (byte) (0x80 | ((ch) & 0x3F));           // 10xxxxxx

                    if (TRACE.level3(METHOD))
                    {
                        TRACE.info3(METHOD, "firstByte="+firstByte);
                        TRACE.info3(METHOD, "secondByte="+secondByte);
                        TRACE.info3(METHOD, "thirdByte="+thirdByte);
                    }
                    baos.write(firstByte);
                    baos.write(secondByte);
                    baos.write(thirdByte);
                    
                }
                else
                {
                    try { baos.close(); } catch (java.io.IOException ex)
                    {
                        TRACE.caught1(METHOD, ex);
                    }
                    baos = null;
                    throw new InvalidArgument(
                        "Character value "+ch+" out of supported range.");
                }

                    
            }
           
            bytes = baos.toByteArray();
            // Closing a ByteArrayOutputStream has no effect. The catch is only there because the
            // signature declares IOException.
            try { baos.close(); } catch (java.io.IOException ex)
            {
                TRACE.caught1(METHOD, ex);
            }
            baos = null;
            
        } 

        if (TRACE.level2(METHOD))
            TRACE.exit2(METHOD, "bytes=" + Util.arrayToString(bytes));

        return bytes;

    } // toUTF8Bytes


    /**
     *  Convert a byte array in UTF-8 format to a Unicode string which Java can
     *  accept.
     *  <br>
     *
     */
    private static String fromUTF8Bytes(byte[] bytes)
        throws InvalidArgument
    {
        String decoded = null;
        // Null or empty input returns null, not "".
        if ((bytes != null) && (bytes.length > 0))
        {
            StringBuffer sb = new StringBuffer();
            byte currentByte;
            char aChar;
            for (int i=0; i<bytes.length; i++)
            {
                currentByte = bytes[i];
                
                // Bytes 0x00-0x7F are non-negative as Java bytes and stand for themselves.
                if (currentByte >= 0)
                {
                    if (!isValidUTF8(bytes, i, 1))
                        throw new InvalidArgument("Not UTF-8");

                    aChar = charFromUTF8(bytes, i, 1); 
                    sb.append(aChar);

                    // No need to advance i.
                }
                else if ((currentByte & 0xE0) == 0xC0) 
                {
                    // Each multi-byte branch checks that the trailing bytes exist and start with
                    // bits 10 before decoding. charFromUTF8 assumes this has been done.
                    if (!isValidUTF8(bytes, i, 2))
                        throw new InvalidArgument("Not UTF-8");

                    aChar = charFromUTF8(bytes, i, 2); 
                    sb.append(aChar);

                    // Advance i to the next character;
                    // we just decoded this one.
                    i++;
                }
                else if ((currentByte & 0xf0) == 0xe0) 
                {
                    if (!isValidUTF8(bytes, i, 3))
                        throw new InvalidArgument("Not UTF-8");

                    aChar = charFromUTF8(bytes, i, 3); 
                    sb.append(aChar);

                    // Advance i to the next character;
                    // we just decoded this one.
                    i+=2;
                }
            }
            decoded = sb.toString();

        }
        return decoded;

    } // fromUTF8Bytes


    /**
     * Builds one char from len bytes starting at offset. Callers must pass len 1, 2 or 3 and must
     * have checked the trailing bytes first, because the lead byte is masked only for len 2 and 3.
     */
    private static char charFromUTF8(byte[] bytes, int offset, int len)
    {
        final String METHOD = "charFromUTF8";
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD, "bytes=" + Util.arrayToString(bytes)
                + ", offset="+offset + ", len="+len);

        int value = 0;

        // This is one past the last byte, so the loop reads len-1 trailing bytes.
        int lastPos = offset + len; // Last byte for the UTF-8 char.

        // The cast sign-extends negative bytes. The masks below clear those high bits again.
        int aByte = (int)bytes[offset];
        if (len == 1)
        {
            if (TRACE.level4(METHOD))
                TRACE.info4(METHOD, "first byte=" + aByte);
        }
        else if (len == 2)
        {
            aByte &= 0x1f; // remove first three bits
            if (TRACE.level4(METHOD))
                TRACE.info4(METHOD, "first five bits=" + aByte);
        }
        else if (len == 3)
        {
            aByte &= 0x0f; // remove first four bits
            if (TRACE.level4(METHOD))
                TRACE.info4(METHOD, "first four bits=" + aByte);
        }

        // Example: 0xC5 0x9B gives a masked lead byte of 5. Then 5<<6 = 320, and 320|0x1B = 347 =
        // 0x15B.
        value = aByte;
        int sixBits;
        for (int i=offset+1; i<lastPos; i++)
        {
            value <<= 6;    // shift to left over to make room
                            // for groups of six bits
            if (TRACE.level4(METHOD))
                TRACE.info4(METHOD, "right-shifted by six, value=" + value);

            sixBits = bytes[i] & 0x3f; // 00111111 
            if (TRACE.level4(METHOD))
                TRACE.info4(METHOD, "nextSixBits=" + sixBits);

            value |= sixBits;          // get next six bits
            if (TRACE.level4(METHOD))
                TRACE.info4(METHOD, "after appending, value=" + value);
        }

        if (TRACE.level3(METHOD))
            TRACE.info3(METHOD, "int value=" + value);

        // At most 4+6+6 = 16 bits are collected, so the value fits in a char.
        char c = (char)value;
        if (TRACE.level2(METHOD))
            TRACE.exit2(METHOD, Character.valueOf(c));

        return c;

    } // charFromUTF8


    /**
     *  Convenience method for decoding psz from encoding.
     *  <p>This method does not modify psz.
     *  <br>
     */
    public static String decode(String psz, String encoding)
        throws InvalidArgument
    {
        // A null or empty psz, or a null or empty encoding, returns psz unchanged.
        String decoded = psz;
        if ((psz != null)
            && (psz.length() > 0)
            && (encoding != null)
            && (encoding.length() > 0))
        {
            try {
                // getBytes() with no argument uses the platform default encoding. See encode() for
                // when the two methods undo each other.
                decoded = new String(psz.getBytes(), encoding);
            }
            catch (UnsupportedEncodingException ex) {
                throw new InvalidArgument(ex);
            }
        }
        return decoded;

    } // decode



    /**
     *  Any byte >= 0x80 indicates non-ASCII data, and therefore cannot be
     *  in an ASCII string.
     */
    public static boolean isValidASCII(byte[] bytes)
    {
        boolean isValidASCII = true;
        // A null array counts as valid ASCII, and so does an empty one.
        for (int i=0; isValidASCII && (bytes != null) && (i<bytes.length); i++)
        {
            // Bytes are signed, so 0x80-0xFF are exactly the negative values.
            if (bytes[i] < 0)
                isValidASCII = false;
        }
        return isValidASCII;

    } // isValidASCII

    /**
     *  Return true unless one of the String's char values is > 0x7F.
     */
    public static boolean isValidASCII(String s)
    {
        boolean isValidASCII = true;
        int len = Util.length(s);
        int ch;
        for (int i=0; isValidASCII && (i<len); i++)
        {
            ch = (int)s.charAt(i);
            isValidASCII = (ch <= 0x7F);
        }
        return isValidASCII;

    } // isValidASCII

    /**
     * Determine if this byte array is a valid UTF-8 string.
     * The first byte determines how many bytes are in this
     * character, and the following bytes must begin with the
     * bits <i>10</i>.
     */
    public static boolean isValidUTF8(byte[] bytes, boolean beStrict)
    {
        final String METHOD = "isValidUTF8";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, 
                "bytes=" + Util.arrayToString(bytes) 
                + ", beStrict="+beStrict);

        boolean isValidUTF8 = true;
        byte currentByte;
        byte nextByte;
        byte nextNextByte;
        char c;
        // A null or empty array is reported as valid. ASCII bytes pass without any check.
        for (int i=0; isValidUTF8 && (bytes != null) && (i<bytes.length); i++)
        {
            currentByte = bytes[i];
            if (TRACE.level4(METHOD))
                TRACE.info4(METHOD, "bytes[" + i + "]="+currentByte);

            if (currentByte < 0) // & 10000000
            {
                // Two-byte sequences must decode to 0x80-0x7FF, which rejects overlong forms. When
                // beStrict is false, the two-byte form of NUL, 0xC0 0x80, is also accepted.
                if ((currentByte & 0xE0) == 0xC0) // 11100000
                {
                    if (TRACE.level4(METHOD))
                        TRACE.info4(METHOD, "two-byte sequence");

                    isValidUTF8 = isValidUTF8(bytes, i, 2);
                    if (TRACE.level4(METHOD))
                        TRACE.info4(METHOD, "isValidUTF8="+isValidUTF8);

                    if (isValidUTF8)
                    {
                        // nextByte is the next byte of the sequence,
                        // and we want to extract xxxxxx (6 bits in [110yyyyy 10xxxxxx]).
                        nextByte = bytes[i+1];
                        c = (char)(((currentByte & 0x1f) << 6) | (nextByte & 0x3f));
                        if (TRACE.level4(METHOD))
                            TRACE.info4(METHOD, "this method returned c="+c);

                        c = charFromUTF8(bytes, i, 2); 
                        if (TRACE.level4(METHOD))
                            TRACE.info4(METHOD, "charFromUTF8 returned c="+c);

                        if (!(((c >= 0x80) && (c <= 0x7FF)) ||
                            (!beStrict && (c == 0x0))))
                        {
                            if (TRACE.level4(METHOD))
                                TRACE.info4(METHOD, "char "+c+" outside proper range.");
                            isValidUTF8 = false;
                        }
                        else {
                            i++; // advance to next char, which we've already checked 
                        }
                    }
                }
                else if ((currentByte & 0xF0) == 0xE0) // 1111 0000
                {
                    if (TRACE.level4(METHOD))
                        TRACE.info4(METHOD, "three-byte sequence");

                    // Be sure all the non-leading bytes start with 10XXXXXX
                    isValidUTF8 = isValidUTF8(bytes, i, 3);
                    if (TRACE.level4(METHOD))
                        TRACE.info4(METHOD, "isValidUTF8="+isValidUTF8);

                    if (isValidUTF8)
                    {
                        // nextByte and nextNextByte are the trailing bytes
                        // of [1110yyyy 10yyyyxx 10xxxxxx].
                        nextByte = bytes[i+1];
                        nextNextByte = bytes[i+2];

                        c = (char)(((currentByte & 0xf) << 12)
                                | ((nextByte & 0x3f) << 6)
                                    | (nextNextByte & 0x3f));
                        if (TRACE.level4(METHOD))
                            TRACE.info4(METHOD, "this method returned c="+c);

                        c = charFromUTF8(bytes, i, 3); 
                        if (TRACE.level4(METHOD))
                            TRACE.info4(METHOD, "charFromUTF8 returned c="+c);

                        // A char is never above 0xFFFF, so this bound rejects only values below
                        // 0x800, the overlong three-byte forms.
                        if ((c >= 0x800) && (c <= 0xFFFF))
                        {
                            i+=2; // advance to next char, which we've already checked 
                        }
                        else
                        {
                            if (TRACE.level4(METHOD))
                                TRACE.info4(METHOD, "char "+c+" outside proper range.");
                            isValidUTF8 = false;
                        }
                    }
                }
                else if ((currentByte & 0xF8) == 0xF0) // 11111000
                {
                    // Be sure all the non-leading bytes start with 10XXXXXX
                    isValidUTF8 = isValidUTF8(bytes, i, 4);
                    // Four- to six-byte forms are checked only for their trailing bytes. When that
                    // check fails, the loop condition stops the scan, so the skip count no longer
                    // matters.
                    i+=3; // advance to next char, which we've already checked 
                }
                else if ((currentByte & 0xFC) == 0xF8) // 11111100
                {
                    // Be sure all the non-leading bytes start with 10XXXXXX
                    isValidUTF8 = isValidUTF8(bytes, i, 5);
                    i+=4; // advance to next char, which we've already checked 
                }
                else if ((currentByte & 0xFE) == 0xFC) // 11111110
                {
                    // Be sure all the non-leading bytes start with 10XXXXXX
                    isValidUTF8 = isValidUTF8(bytes, i, 6);

                    i+=5; // advance to next char, which we've already checked 
                }
                else
                {
                    // Not a valid leading byte
                    isValidUTF8 = false;

                    // Continuation bytes 0x80-0xBF and 0xFE/0xFF land here when they appear where
                    // a lead byte is expected.
                    i+=6;
                }
            }
        }

        return isValidUTF8;

    } // isValidUTF8


    public static String toUnicodeEscapedAscii(String str)
    {

        StringBuffer escaped = new StringBuffer(str.length() * 2);

        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            // A space stands in past the end of the string, so a trailing backslash is copied
            // as-is.
            char nextChar = ' ';
            if (i + 1 < str.length())
                nextChar = str.charAt(i + 1);
            
            if (c <= 0x7F && (c != '\\' || nextChar != 'u'))
            {
                escaped.append(c);
            }
            else
            {
                escaped.append("\\u").append(HEX_NIBBLE_TO_CHAR[(c >> 12) & 0xf])
                       .append(HEX_NIBBLE_TO_CHAR[(c >>  8) & 0xf])
                       .append(HEX_NIBBLE_TO_CHAR[(c >>  4) & 0xf])
                       .append(HEX_NIBBLE_TO_CHAR[c  & 0xf]);
            }
        }

        return escaped.toString();
    }

    /**
     * Index 0-15 gives the uppercase hex digit for one nibble.
     */
    private static final char[] HEX_NIBBLE_TO_CHAR = { '0', '1', '2', '3', '4',
                                                       '5', '6', '7', '8', '9',
                                                       'A', 'B', 'C', 'D', 'E',
                                                       'F'};




    /**
     * Checks only that bytes offset+1 to offset+len-1 exist and start with bits 10. The lead byte
     * is not examined. With len 1 it only checks that offset is within the array.
     */
    private static boolean isValidUTF8(byte[] bytes, int offset, int len)
    {
        final String METHOD = "isValidUTF8(byte[])";
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD, 
                "bytes=" + Util.arrayToString(bytes)
                + ", offset="+offset + ", len="+len);

        byte nextByte;
        int nextPos = offset + 1;
        int lastPos = offset + (len-1);

        // A sequence that runs past the end of the array is rejected before any byte is read.
        boolean isValidUTF8 = ((bytes != null) && (lastPos < bytes.length));
        if (TRACE.level3(METHOD))
        {
            TRACE.info3(METHOD, "nextPos=" + nextPos + ", lastPos="+lastPos);
            TRACE.info3(METHOD, "by length, isValidUTF8=" + isValidUTF8);
        }

        for (int j=nextPos; isValidUTF8 && (j<=lastPos); j++)
        {
            nextByte = bytes[j];
            if ((nextByte & 0xc0) != 0x80) // bitmask 11000000
            {
                if (TRACE.level4(METHOD))
                    TRACE.info4(METHOD, "byte["+j+"]=" + nextByte + " does not start with bits \"10\".");
                isValidUTF8 = false;
            }
        }
        TRACE.exit2(METHOD, isValidUTF8);
        return isValidUTF8;

    } // isValidUTF8

    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Convenience methods
    //
    ////////////////////////////////////////////////////////////////////////////

    private static void println(Object o)
    {
        Util.println(o);
    }

    private static void println()
    {
        Util.println();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Main
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     *  Testing.
     */
    public static void main (String[] args) throws Exception
    {

        // Each test throws on the first mismatch, so main stops at the first failure.
        testCharacterEncoding(); // regular, and special Java-to-Java handling

        testPseudoUTF8(); // encode using byte-per-char scheme

    } // main


    private static void testAllJavaCharacters()
        throws Exception
    {
        StringBuffer sb = new StringBuffer();
        // Failures are grouped into runs. A run's range is printed when the next passing char ends
        // it.
        int failedRangeStart = -1;
        int i;
        for (i=0; i<65535; i++)
        {
            char c = (char)i;
            sb.setLength(0);
            sb.append(c);
            String s = sb.toString();
            try {
                testUTF8Bytes(s);
                if (failedRangeStart >= 0)
                {
                    println("Failed values " + failedRangeStart + " to " + (i-1));
                    failedRangeStart = -1;
                }
            }
            catch (Exception ex) {

                println("failed i="+i);
                if (failedRangeStart < 0) {
                    failedRangeStart = i;
                    println("failedRangeStart="+failedRangeStart);
                }
            }
        }

        if (failedRangeStart > 0)
        {
            println("Failed values " + failedRangeStart + " to " + i);
            failedRangeStart = -1;
        }


    } // testAllJavaCharacters


    /**
     * Checks toUTF8Bytes against the JDK encoder byte for byte, then checks that both decoders
     * give back s.
     */
    private static void testUTF8Bytes(String s)
        throws Exception
    {
        final String METHOD = "testUTF8Bytes";
        if (TRACE.level2(METHOD))
            TRACE.entry2(METHOD, "s="+s);

            byte[] b1 = s.getBytes(UTF8);
            byte[] b2 = toUTF8Bytes(s);

            String label1 = "getBytes(\"" + UTF8 + "\") returned ";
            String label2 = "toUTF8Bytes returned ";
            confirmByteArraysMatch(b1, b2, label1, label2);

            String s1 = new String(b1, UTF8);
            String s2 = fromUTF8Bytes(b2);
            
            if (!s.equals(s1))
            {
                throw new Exception("new String(getBytes()) roundtrip failed.");
            }

            if (!s.equals(s2))
            {
                throw new Exception("to/fromUTF8Bytes() roundtrip failed.");
            }

        TRACE.exit2(METHOD);
    }

    /**
     * Several checks below expect a mixed conversion to differ from the original. They throw when
     * it matches, for example when the platform default is UTF-8.
     */
    private static void testCharacterEncoding()
        throws Exception
    {
        final String DEFAULT_ENCODING = getDefaultEncoding();
        println("default encoding="+DEFAULT_ENCODING);

        byte[] b1;
        byte[] b2;
        String s1A;
        String s1B;
        String s2A;
        String s2B;

        String decoded;
        String encoded;

        /////////////////////////////////////////////////////////////////////
        println("\nNON-ASCII LATIN-1\n");
        /////////////////////////////////////////////////////////////////////

        final String NON_ASCII_LATIN_1 = "\uFFFD";

        b1= NON_ASCII_LATIN_1.getBytes();
        b2 = NON_ASCII_LATIN_1.getBytes(UTF8);

        printByteArray("\uFFFD->"  + DEFAULT_ENCODING, b1);
        printByteArray("\uFFFD->UTF-8", b2);

        s1A = new String(b1);
        if (!NON_ASCII_LATIN_1.equals(s1A))
        {
            println("From defaultEncoding bytes to defaultEncoding String....");
            printString(DEFAULT_ENCODING + "Bytes->"  + DEFAULT_ENCODING + "String", s1A);
            throw new Exception("Latin1 defaultEncoding round-trip failed.");
        }

        // Does not work
        s1B = new String(b1, UTF8);
        if (NON_ASCII_LATIN_1.equals(s1B))
        {
            println("From defaultEncoding bytes to UTF8 String....");
            printString(DEFAULT_ENCODING + "Bytes->"  + UTF8 + "String", s1B);
            throw new Exception("This doesn't normally work.");
        }

        // Does not work
        s2A = new String(b2);
        if (NON_ASCII_LATIN_1.equals(s2A))
        {
            println("From UTF8 bytes to defaultEncoding String....");
            printString("UTF-8Bytes->"  + DEFAULT_ENCODING + "String", s2A);
            throw new Exception("This doesn't normally work.");
        }

        s2B = new String(b2, UTF8);
        if (!NON_ASCII_LATIN_1.equals(s2B))
        {
            println("From UTF8 bytes to UTF8 String....");
            printString("UTF-8Bytes->UTF-8String", s2B);
            throw new Exception("Latin1 UTF-8 Encoding round-trip failed.");
        }

        encoded = encode(NON_ASCII_LATIN_1, UTF8);
        decoded = decode(encoded, UTF8);

        if (!NON_ASCII_LATIN_1.equals(decoded))
        {
            println("encoded="+encoded);
            println("decoded="+decoded);
            throw new Exception("Latin1 encode-decode round-trip failed.");
        }

        /////////////////////////////////////////////////////////////////////
        println("\nMULTI-BYTE LATIN-2\n");
        /////////////////////////////////////////////////////////////////////

        // s with acute accent
        final String LATIN_2 ="\u015B";
        final String LATIN_2_LABEL = "\\u015b";

        b1= LATIN_2.getBytes();
        b2 = LATIN_2.getBytes(UTF8);

        printByteArray(LATIN_2_LABEL + "->"  + DEFAULT_ENCODING, b1);
        printByteArray(LATIN_2_LABEL + "->UTF-8", b2);

        // Does not work
        s1A = new String(b1);
        if (LATIN_2.equals(s1A))
        {
            println("From defaultEncoding bytes to defaultEncoding String....");
            printString(DEFAULT_ENCODING + "Bytes->"  + DEFAULT_ENCODING + "String", s1A);
            throw new Exception("This doesn't normally work.");
        }

        // Does not work
        s1B = new String(b1, UTF8);
        if (LATIN_2.equals(s1B))
        {
            println("From defaultEncoding bytes to UTF8 String....");
            printString(DEFAULT_ENCODING + "Bytes->"  + UTF8 + "String", s1B);
            throw new Exception("This doesn't normally work.");
        }

        // Does not work
        s2A = new String(b2);
        if (LATIN_2.equals(s2A))
        {
            println("From UTF8 bytes to defaultEncoding String....");
            printString("UTF-8Bytes->"  + DEFAULT_ENCODING + "String", s2A);
            throw new Exception("This doesn't normally work.");
        }

        s2B = new String(b2, UTF8);

        if (!LATIN_2.equals(s2B))
        {
            println("From UTF8 bytes to UTF8 String....");
            printString("UTF-8Bytes->UTF-8String", s2B);
            throw new Exception("Latin2 UTF-8 Encoding round-trip failed.");
        }

        encoded = encode(LATIN_2, UTF8);
        decoded = decode(encoded, UTF8);

        if (!LATIN_2.equals(decoded))
        {
            println("encoded="+encoded);
            println("decoded="+decoded);
            throw new Exception("Latin2 encode-decode round-trip failed.");
        }

        //////////////////////////////////////////////////////////////////////////////

        testUTF8Bytes(NON_ASCII_LATIN_1);
        println();
        testUTF8Bytes(LATIN_2);
        println();

        final String L_STROKE = "\u0141";
        println("Testing CAPITAL L WITH STROKE (\\u0141)");
        String s141A = L_STROKE;
        String s141B = new String(L_STROKE.getBytes(UTF8), UTF8);
        if (!s141A.equals(s141B))
            throw new Exception("Java roundtrip failed.");
        testUTF8Bytes(L_STROKE);
        println();

        // Valid: 1100 0101 = 197 = S WITH ACUTE
        final String S_ACUTE = "\u015A";
        println("Testing CAPITAL S WITH ACUTE (\\u015a)");
        String s16aA = S_ACUTE;
        String s16aB = new String(S_ACUTE.getBytes(UTF8), UTF8);
        if (!s16aA.equals(s16aB))
            throw new Exception("Java roundtrip failed.");
        testUTF8Bytes(S_ACUTE);
        println();

        // Valid: 1100 0101 = 197 = s WITH CIRCUMFLEX
        final String S_CIRCUM = "\u015d";
        println("Testing LATIN SMALL LETTER S WITH CIRCUMFLEX (\\u015d)");
        String s16BA = S_CIRCUM;
        String s16BB = new String(S_CIRCUM.getBytes(UTF8), UTF8);
        if (!s16BA.equals(s16BB))
            throw new Exception("Java roundtrip failed.");
        testUTF8Bytes(S_CIRCUM);
        println();

        // L WITH STROKE, s WITH CIRCUMFLEX
        final String LOSER = "\u0141u\u015der";
        println("Testing LOSER");
        String sA = LOSER;
        String sB = new String(LOSER.getBytes(UTF8), UTF8);
        if (!sA.equals(sB))
            throw new Exception("Java roundtrip failed.");
        testUTF8Bytes(LOSER);
        println();

    } // testCharacterEncoding


    private static void testPseudoUTF8()
        throws Exception
    {
        final String DEFAULT_ENCODING = getDefaultEncoding();
        println("default encoding="+DEFAULT_ENCODING);

        /////////////////////////////////////////////////////////////////////
        println("\nNON-ASCII LATIN-1\n");
        /////////////////////////////////////////////////////////////////////

        final String NON_ASCII_LATIN_1 = "\uFFFD";
        testPseudoUTF8(NON_ASCII_LATIN_1);
        println();

        /////////////////////////////////////////////////////////////////////
        println("\nMULTI-BYTE LATIN-2\n");
        /////////////////////////////////////////////////////////////////////

        final String LATIN_2 ="\u015B";
        testPseudoUTF8(LATIN_2);
        println();

        final String L_STROKE = "\u0141";
        testPseudoUTF8(L_STROKE);
        println();

        final String S_ACUTE = "\u015A";
        testPseudoUTF8(S_ACUTE);
        println();

        final String S_CIRCUM = "\u015d";
        testPseudoUTF8(S_CIRCUM);
        println();

        // L WITH STROKE, s WITH CIRCUMFLEX
        final String LOSER = "\u0141u\u015der";
        testPseudoUTF8(LOSER);
        println();

        /////////////////////////////////////////////////////////////////////
        println("\nLATIN-2 with NEWLINE\n");
        /////////////////////////////////////////////////////////////////////

        final String NEWLINE = LATIN_2 + "\n" + LATIN_2;
        testPseudoUTF8(NEWLINE);
        println();

    } // testPseudoUTF8


    /**
     * psz must not be null. encodePseudoUTF8 followed by decodePseudoUTF8 must give back the same
     * string.
     */
    private static void testPseudoUTF8(String psz)
        throws Exception
    {
        String encoded = encodePseudoUTF8(psz);
        String decoded = decodePseudoUTF8(encoded);

        println("psz="+psz);
        println("encoded="+encoded);

        if (!psz.equals(decoded))
        {
            println("encoded="+encoded);
            println("decoded="+decoded);
            throw new Exception("Pseudo-UTF8 roundtrip failed.");
        }

    } // testPseudoUTF8


    private static void printByteArray(String label, byte[] b)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(label + "=");
        if (b != null)
        {
            sb.append("byte array, length="+b.length + "\n");
            for (int i=0; i<b.length; i++)
            {
                sb.append("byte["+i+"]=" + b[i]);
                // Masking with 0xFF prints the unsigned value, so -59 prints as c5.
                sb.append(" (hex=" + Integer.toHexString(0xFF & b[i]) + ")");
                sb.append("\n");
            }
        }
        else
        {
            sb.append(b);
        }
        println(sb.toString());

    } // printByteArray


    private static void printString(String label, String s)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(label + "=" + s);
        if (s != null)
        {
            sb.append(", length="+s.length()+ "\n");
            for (int i=0; i<s.length(); i++)
            {
                sb.append("char["+i+"] as int=" + (int)s.charAt(i) + "\n");
            }
        }
        println(sb.toString());
        
    } // printString


    /**
     * Both arrays must be non-null. They are dumped on any mismatch, and on a match only at trace
     * level 3.
     */
    private static void confirmByteArraysMatch(byte[] b1, byte[] b2, String label1, String label2)
        throws Exception
    {
        final String METHOD = "confirmByteArraysMatch";
        String errMsg = null;
        if (b1.length != b2.length)
            errMsg = "Length mismatch";

        // After a length mismatch errMsg is already set, so this loop does not run and cannot
        // index past the shorter array.
        for (int i=0; (errMsg == null) && (i<b1.length); i++)
            if (b1[i] != b2[i])
                errMsg = "b1["+i+"]=" + b1[i] + ", b2[" + i + "]=" + b2[i];

        if (errMsg != null)
        {
            printByteArray(label1, b1);
            printByteArray(label2, b2);
            throw new Exception(errMsg);
        }

        if (TRACE.level3(METHOD))
        {
            printByteArray(label1, b1);
            printByteArray(label2, b2);
        }
    
    } // confirmByteArraysMatch


}
