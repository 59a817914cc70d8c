package com.garrefen.ui.util.html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL: a base, then arguments, each value URL encoded, joined
 * with "?" first and "&amp;" after. toString() gives the URL.
 */
public class HtmlBuffer
{
    StringBuffer _buffer = new StringBuffer();

    public HtmlBuffer()
    {
    }

    public void addUrl(String url)
    {
        if (url != null)
            _buffer.append(url);
    }

    public void addUrlArgument(String name, String value)
    {
        if (name == null || value == null)
            return;
        separator();
        _buffer.append(encode(name));
        _buffer.append('=');
        _buffer.append(encode(value));
    }

    /**
     * Appends arguments already encoded, as "a=1&amp;b=2" (a leading "&amp;"
     * or "?" is dropped).
     */
    public void addUrlArguments(String args)
    {
        if (args == null)
            return;
        while (args.startsWith("&") || args.startsWith("?"))
            args = args.substring(1);
        if (args.length() == 0)
            return;
        separator();
        _buffer.append(args);
    }

    private void separator()
    {
        _buffer.append(_buffer.indexOf("?") < 0 ? '?' : '&');
    }

    static String encode(String s)
    {
        try {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public String toString()
    {
        return _buffer.toString();
    }
}
