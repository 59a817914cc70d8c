/*
 * Reads the whole multipart request body into memory and walks it part by part. init finds the
 * first delimiter, which is "--" plus the boundary, and stores its offset in _pos. Each
 * nextParameter call starts at _pos, stops on the closing "--" or on a part with no blank line
 * after its headers, and copies the content up to the next delimiter. It then reads the name, file
 * name and content type from the part's headers. The getters show only the part from the latest
 * nextParameter call, so it must be called before them.
 */
package com.garrefen.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

/**
 * Walks the parts of a multipart/form-data request body in order.
 * nextParameter() moves to the next part and returns its content type
 * (null when there are no more); the part's name, file name and content
 * are then available.
 */
public class RequestTokenizer
{
    byte[] _body;
    byte[] _boundary;
    int _pos;

    String _name;
    String _fileName;
    String _contentType;
    byte[] _content;

    /**
     * Reads the request's body; a body that cannot be read has no parts.
     */
    public RequestTokenizer(HttpServletRequest req)
    {
        // A null request or a non-multipart content type leaves _body null, so nextParameter
        // returns null at once; the input stream is read only when a boundary was found.
        String boundary = getBoundary((req != null) ? req.getContentType() : null);
        if (boundary != null) {
            try {
                init(boundary, readAll(req.getInputStream()));
            }
            catch (IOException e) {
                // A body that fails to read is treated as having no parts.
                _body = null;
            }
        }
    }

    /**
     * Walks a body already read.
     */
    RequestTokenizer(String contentType, byte[] body)
    {
        String boundary = getBoundary(contentType);
        if (boundary != null)
            init(boundary, body);
    }

    private void init(String boundary, byte[] body)
    {
        // ISO-8859-1 maps each character to one byte, so a boundary "xyz" becomes the bytes of
        // "--xyz".
        _boundary = ascii("--" + boundary);
        _body = body;
        // When the delimiter never occurs, _pos is -1 and the walk yields no parts; anything
        // before the first delimiter is skipped.
        _pos = indexOf(_body, _boundary, 0);
    }

    /**
     * The boundary of a multipart content type, or null when it is not one.
     */
    static String getBoundary(String contentType)
    {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/"))
            return null;
        // The parameter is found case-insensitively but cut from the original string; 9 is the
        // length of "boundary=". For example, multipart/form-data; boundary="a b"; x=1 gives a b.
        int i = contentType.toLowerCase().indexOf("boundary=");
        if (i < 0)
            return null;
        String b = contentType.substring(i + 9);
        int semi = b.indexOf(';');
        if (semi >= 0)
            b = b.substring(0, semi);
        b = b.trim();
        if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1)
            b = b.substring(1, b.length() - 1);
        return b;
    }

    static byte[] ascii(String s)
    {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of stream, or 0.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] pattern, int from)
    {
        if (data == null)
            return -1;
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    /**
     * Moves to the next part.
     *
     * @return the part's content type ("text/plain" when it names none),
     *         or null after the last part
     */
    public String nextParameter()
    {
        // Clearing these first means a call that finds no more parts leaves no stale values for
        // the getters.
        _name = null;
        _fileName = null;
        _contentType = null;
        _content = null;
        if (_body == null || _pos < 0)
            return null;
        // start is the first byte after the delimiter.
        int start = _pos + _boundary.length;
        // "--" after the boundary closes the body
        if (start + 1 < _body.length && _body[start] == '-' && _body[start + 1] == '-') {
            _pos = -1;
            return null;
        }
        int headersStart = skipLineEnd(start);
        // The headers end at the first blank line; when there is none, the walk stops for good.
        int headersEnd = indexOf(_body, ascii("\r\n\r\n"), headersStart);
        if (headersEnd < 0) {
            _pos = -1;
            return null;
        }
        String headers = new String(_body, headersStart, headersEnd - headersStart,
                                    java.nio.charset.StandardCharsets.UTF_8);
        int contentStart = headersEnd + 4;
        int next = indexOf(_body, _boundary, contentStart);
        // With no later delimiter, the content runs to the end of the body and _pos becomes -1, so
        // this part is the last.
        int contentEnd = (next < 0) ? _body.length : next;
        // the line end before the boundary belongs to it
        if (contentEnd - 2 >= contentStart && _body[contentEnd - 2] == '\r' && _body[contentEnd - 1] == '\n')
            contentEnd -= 2;
        _content = new byte[contentEnd - contentStart];
        System.arraycopy(_body, contentStart, _content, 0, _content.length);
        _pos = next;

        // Header names are compared in lower case, and lines without a colon are skipped.
        String[] lines = headers.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int colon = line.indexOf(':');
            if (colon < 0)
                continue;
            String h = line.substring(0, colon).trim().toLowerCase();
            String v = line.substring(colon + 1).trim();
            if (h.equals("content-disposition")) {
                // For a header such as form-data; name="f"; filename="a.txt", this gives f and
                // a.txt; a plain field has no filename, so _fileName stays null.
                _name = getHeaderParam(v, "name");
                _fileName = getHeaderParam(v, "filename");
            }
            else if (h.equals("content-type"))
                _contentType = v;
        }
        return (_contentType != null) ? _contentType : "text/plain";
    }

    private int skipLineEnd(int i)
    {
        if (i < _body.length && _body[i] == '\r')
            i++;
        if (i < _body.length && _body[i] == '\n')
            i++;
        return i;
    }

    static String getHeaderParam(String header, String param)
    {
        String[] parts = header.split(";");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            int eq = p.indexOf('=');
            // The key must equal param exactly, ignoring case, so looking up "name" does not match
            // "filename".
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String v = p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1)
                    v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * The file name of an uploaded file part; null for a plain field.
     */
    public String getFileName()
    {
        return _fileName;
    }

    public InputStream getContentStream()
    {
        // With no current part, this returns an empty stream rather than null.
        return new ByteArrayInputStream(_content != null ? _content : new byte[0]);
    }

    public String getContentString()
    {
        if (_content == null)
            return null;
        try {
            // UTF-8 is always available, so the fallback to the platform charset is not expected
            // to run.
            return new String(_content, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return new String(_content);
        }
    }
}
