/*
 * Runs ChartServlet end to end without a container. A bar chart becomes the script tag a page
 * would embed, and the JSON in that tag is POSTed. The servlet stores the chart in the session and
 * writes an img tag pointing at the chart producer; a GET with the id from that tag then returns
 * PNG bytes at the chart's width. Requests, responses and sessions are dynamic proxies backed by
 * maps, and both requests share one session map, so the GET sees what the POST stored.
 */
package com.sun.idm.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class ChartServletTest {

    /** Answers the servlet calls of a request from a map of method name to result. */
    private static Object fake(Class type, final Map<String, Object> answers) {
        return Proxy.newProxyInstance(ChartServletTest.class.getClassLoader(), new Class[] {type},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    // setAttribute and getAttribute are kept in the same map under an "attr:"
                    // prefix, so the proxy acts as session storage; every other call returns the
                    // entry for its method name, or null, whatever its arguments.
                    if (m.getName().equals("setAttribute")) {
                        answers.put("attr:" + args[0], args[1]);
                        return null;
                    }
                    if (m.getName().equals("getAttribute"))
                        return answers.get("attr:" + args[0]);
                    return answers.get(m.getName());
                }
            });
    }

    @Test
    public void postedJsonChartIsServedAsPng() throws Exception {
        // Headless mode lets the AWT image code run with no display.
        System.setProperty("java.awt.headless", "true");
        Chart chart = new Chart();
        chart.setType(Chart.Type.BAR);
        chart.setHeader("Logins");
        chart.setWidth(300);
        chart.setHeight(200);
        DataSet set = new DataSet("today");
        set.addDataPoint(new DataPoint("ok", 12));
        set.addDataPoint(new DataPoint("failed", 3));
        chart.addDataSet(set);

        // the JSON the page's script posts
        StringWriter script = new StringWriter();
        ChartServlet.buildScriptTag(chart, script);
        // The group takes what follows "var data = " up to the first semicolon that ends a line;
        // DOTALL lets the JSON span lines, and the lazy match stops at that first semicolon.
        Matcher json = Pattern.compile("var data = (.*?);\\s*$", Pattern.MULTILINE | Pattern.DOTALL)
            .matcher(script.toString());
        assertTrue(json.find());

        Map<String, Object> session = new HashMap<String, Object>();
        Map<String, Object> post = new HashMap<String, Object>();
        // The JSON is served from getReader as the body of the POST.
        post.put("getReader", new BufferedReader(new StringReader(json.group(1))));
        post.put("getSession", fake(HttpSession.class, session));
        // The context path "/idm" becomes the prefix of the img src matched below.
        post.put("getContextPath", "/idm");
        post.put("getMethod", "POST");
        StringWriter page = new StringWriter();
        Map<String, Object> postAnswer = new HashMap<String, Object>();
        postAnswer.put("getWriter", new PrintWriter(page, true));
        ChartServlet servlet = new ChartServlet();
        servlet.service((HttpServletRequest)fake(HttpServletRequest.class, post),
                       (HttpServletResponse)fake(HttpServletResponse.class, postAnswer));

        Matcher img = Pattern.compile("<img src='/idm/servlet/chartproducer\\?id=([^']+)'/>").matcher(page.toString());
        assertTrue(page.toString(), img.find());
        // The id is URL-encoded in the src, so it is decoded before being used as a session
        // attribute name.
        String id = java.net.URLDecoder.decode(img.group(1), "UTF-8");
        // The stored attribute must equal the chart built above, which shows the POST rebuilt it
        // from the JSON.
        assertEquals(chart, session.get("attr:" + id));

        Map<String, Object> get = new HashMap<String, Object>();
        // getParameter answers the decoded id whatever parameter name is asked for.
        get.put("getParameter", id);
        get.put("getMethod", "GET");
        get.put("getSession", fake(HttpSession.class, session));
        get.put("getRequestURL", new StringBuffer("http://localhost/idm/servlet/chartproducer"));
        get.put("getServletPath", "/servlet/chartproducer");
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        Map<String, Object> getAnswer = new HashMap<String, Object>();
        // Only write(int) is overridden; every byte the servlet writes is collected for the checks
        // below.
        getAnswer.put("getOutputStream", new ServletOutputStream() {
            public void write(int b) {
                png.write(b);
            }
        });
        servlet.service((HttpServletRequest)fake(HttpServletRequest.class, get),
                      (HttpServletResponse)fake(HttpServletResponse.class, getAnswer));

        byte[] bytes = png.toByteArray();
        // A PNG file begins with byte 0x89 followed by "PNG"; reading the image back confirms the
        // width 300 set on the chart.
        assertArrayEquals(new byte[] {(byte)0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        assertEquals(300, ImageIO.read(new java.io.ByteArrayInputStream(bytes)).getWidth());
    }
}
