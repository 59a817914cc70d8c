package com.garrefen.util;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 over java.util.Base64.
 */
public final class Base64
{
    private Base64()
    {
    }

    public static String encode(byte[] data)
    {
        return (data != null) ? java.util.Base64.getEncoder().encodeToString(data) : null;
    }

    /**
     * Encodes the UTF-8 bytes of the string.
     */
    public static String encode(String s)
    {
        return (s != null) ? encode(s.getBytes(StandardCharsets.UTF_8)) : null;
    }

    /**
     * Line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decode(String s)
    {
        return (s != null) ? java.util.Base64.getMimeDecoder().decode(s) : null;
    }
}
