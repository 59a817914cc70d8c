package com.garrefen.util;

import java.nio.charset.StandardCharsets;

/**
 * URL encoder that writes the UTF-8 bytes of each character as %xy escapes;
 * the counterpart of URLUTF8Decoder.
 */
public class URLUTF8Encoder
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Letters, digits and - _ . ! ~ * ' ( ) are kept, a blank becomes '+',
     * every other character becomes the %xy escapes of its UTF-8 bytes.
     * Null gives the empty string.
     */
    public static String encode(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length() + 16);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                || "-_.!~*'()".indexOf(b) >= 0) {
                sb.append((char)b);
            }
            else if (b == ' ') {
                sb.append('+');
            }
            else {
                sb.append('%');
                sb.append(HEX[b >> 4]);
                sb.append(HEX[b & 0x0f]);
            }
        }
        return sb.toString();
    }
}
