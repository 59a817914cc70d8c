/*
 * Feeds a hand-built multipart/form-data body through a simulated POST. It checks both views
 * RequestState gives of it: fields by name as parameters, and the same body walked part by part
 * with RequestTokenizer afterwards. A second test checks that RequestState attributes go into the
 * HTTP session when there is one, so a later request in that session sees them. Without a session
 * they stay inside the one RequestState object.
 */
package com.garrefen.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrefen.ui.editor.util.J2EESimulator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A posted upload as the load pages read it: the plain fields as
 * parameters, then the parts in order through a RequestTokenizer.
 */
public class BufferedRequestTest
{
    /**
     * Each part opens with "--" and this boundary. The body ends with the boundary followed by
     * "--".
     */
    static final String BOUNDARY = "----b0undary";

    static byte[] body()
    {
        // The body has three parts: a plain field id, a file part loadFile with CSV content that
        // holds a non-ASCII character, and a field after the file. The CRLF before each delimiter
        // belongs to the delimiter, not to the content.
        String s =
            "--" + BOUNDARY + "\r\n" +
            "Content-Disposition: form-data; name=\"id\"\r\n\r\n" +
            "42\r\n" +
            "--" + BOUNDARY + "\r\n" +
            "Content-Disposition: form-data; name=\"loadFile\"; filename=\"users.csv\"\r\n" +
            "Content-Type: text/csv\r\n\r\n" +
            "a,b\r\n1,\u00e9\r\n" +
            "--" + BOUNDARY + "\r\n" +
            "Content-Disposition: form-data; name=\"after\"\r\n\r\n" +
            "x\r\n" +
            "--" + BOUNDARY + "--\r\n";
        // Encoded as UTF-8, so é takes two bytes. The file content is decoded back as UTF-8 below.
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void multipartUploadIsReadAsParametersAndParts() throws Exception
    {
        J2EESimulator sim = new J2EESimulator();
        sim.getRequest().setMethod("POST");
        sim.getRequest().setContent("multipart/form-data; boundary=" + BOUNDARY, body());
        RequestState rs = new RequestState(sim.getSession(), sim.getRequest(), sim.getResponse(), null, null);

        assertEquals("42", rs.getParameter("id"));
        // For a file part, the parameter value is the file name, not the content.
        assertEquals("users.csv", rs.getParameter("loadFile"));
        assertEquals("x", rs.getParameter("after"));

        // the body can still be walked part by part after the parameters were read
        RequestTokenizer rt = new RequestTokenizer(rs.getRequest());
        // nextParameter returns the part's content type: text/plain for the id part, which
        // declares none. It returns null once no part is left.
        assertEquals("text/plain", rt.nextParameter());
        assertEquals("id", rt.getName());
        assertNull(rt.getFileName());
        assertEquals("42", rt.getContentString());

        assertEquals("text/csv", rt.nextParameter());
        assertEquals("loadFile", rt.getName());
        assertEquals("users.csv", rt.getFileName());
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        rt.getContentStream().transferTo(content);
        // The content stops before the CRLF that precedes the next boundary.
        assertEquals("a,b\r\n1,\u00e9", content.toString("UTF-8"));

        rt.nextParameter();
        assertEquals("after", rt.getName());
        assertNull(rt.nextParameter());
    }

    @Test
    public void attributesOutliveTheRequestOnlyWithAnHttpSession()
    {
        J2EESimulator sim = new J2EESimulator();
        RequestState first = new RequestState(sim.getSession(), sim.getRequest(), null, null, null);
        first.setAttribute("GarrefenResult", "<GarrefenResult/>");
        // A new request in the same simulated session.
        sim.resetRequest();
        RequestState next = new RequestState(sim.getSession(), sim.getRequest(), null, null, null);
        assertEquals("<GarrefenResult/>", next.getAttribute("GarrefenResult"));
        next.removeAttribute("GarrefenResult");
        // Removing through the RequestState also clears the session attribute.
        assertNull(sim.getSession().getAttribute("GarrefenResult"));

        // With no session the attribute lives only in this object, so a second session-less
        // RequestState sees nothing.
        RequestState offline = new RequestState(null, null, null, null, null);
        offline.setAttribute("a", "1");
        assertEquals("1", offline.getAttribute("a"));
        assertNull(offline.getParameter("a"));
        assertNull(new RequestState(null, null, null, null, null).getAttribute("a"));
    }
}
