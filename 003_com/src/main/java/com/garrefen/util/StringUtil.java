package com.garrefen.util;

/**
 * Static string tests and XML text normalisation.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * true for null, the empty string or white space only.
     */
    public static boolean isBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s)
    {
        return !isBlank(s);
    }

    /**
     * true for a string of at least one character (blanks count).
     */
    public static boolean isNotEmpty(String s)
    {
        return s != null && s.length() > 0;
    }

    /**
     * Removes carriage returns and line feeds.
     */
    public static String stripNewlines(String s)
    {
        if (s == null)
            return null;
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\n' && c != '\r')
                b.append(c);
        }
        return b.toString();
    }

    /**
     * Removes every occurrence of the attribute (name='...' or name="...",
     * with the white space before it) from the XML text.
     */
    public static String stripXmlAttribute(String xml, String name)
    {
        if (xml == null || isBlank(name))
            return xml;
        StringBuffer b = new StringBuffer(xml.length());
        int i = 0;
        int len = xml.length();
        while (i < len) {
            int idx = xml.indexOf(name, i);
            if (idx < 0)
                break;
            int ws = idx;
            while (ws > i && Character.isWhitespace(xml.charAt(ws - 1)))
                ws--;
            int p = idx + name.length();
            while (p < len && Character.isWhitespace(xml.charAt(p)))
                p++;
            boolean isAttr = ws < idx && p < len && xml.charAt(p) == '=';
            if (isAttr) {
                p++;
                while (p < len && Character.isWhitespace(xml.charAt(p)))
                    p++;
                isAttr = p < len && (xml.charAt(p) == '\'' || xml.charAt(p) == '"');
            }
            int end = isAttr ? xml.indexOf(xml.charAt(p), p + 1) : -1;
            if (end < 0) {
                b.append(xml, i, idx + name.length());
                i = idx + name.length();
            }
            else {
                b.append(xml, i, ws);
                i = end + 1;
            }
        }
        b.append(xml.substring(i));
        return b.toString();
    }

    /**
     * Removes XML comments (&lt;!-- ... --&gt;).
     */
    public static String stripXmlComments(String xml)
    {
        if (xml == null)
            return null;
        StringBuffer b = new StringBuffer(xml.length());
        int i = 0;
        while (true) {
            int start = xml.indexOf("<!--", i);
            if (start < 0)
                break;
            int end = xml.indexOf("-->", start + 4);
            if (end < 0)
                break;
            b.append(xml, i, start);
            i = end + 3;
        }
        b.append(xml.substring(i));
        return b.toString();
    }
}
