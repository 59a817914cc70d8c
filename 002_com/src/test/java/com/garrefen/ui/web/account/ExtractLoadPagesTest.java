package com.garrefen.ui.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;
import com.garrefen.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Accounts / Extract to File, Load from File and Load from Resource: the
 * accounts of the stand-in resource are downloaded as an exchange file,
 * an uploaded file and the resource itself are loaded as users by the
 * load task, and the task's individual results are downloaded as CSV.
 */
public class ExtractLoadPagesTest extends WebPagesFixture {

    static final String BOUNDARY = "----loadBoundary";

    /**
     * Logs in as the login page does, pooling the session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception {
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    /** The page's form posted as a browser posts a file upload. */
    String upload(String fileName, String content) throws Exception {
        StringBuffer b = new StringBuffer();
        String[] fields = { "command", "Load", "resultLevel", "informational", "appletGUID", "test-guid" };
        for (int i = 0; i < fields.length; i += 2) {
            b.append("--").append(BOUNDARY).append("\r\n");
            b.append("Content-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n");
            b.append(fields[i + 1]).append("\r\n");
        }
        b.append("--").append(BOUNDARY).append("\r\n");
        b.append("Content-Disposition: form-data; name=\"loadFile\"; filename=\"").append(fileName).append("\"\r\n");
        b.append("Content-Type: text/xml\r\n\r\n").append(content).append("\r\n");
        b.append("--").append(BOUNDARY).append("--\r\n");
        _sim.resetRequest();
        _sim.getRequest().setRequestURI("/account/loadFromFile.jsp");
        _sim.getRequest().setMethod("POST");
        _sim.getRequest().setContent("multipart/form-data; boundary=" + BOUNDARY, b.toString().getBytes("UTF-8"));
        _servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }

    /** The task the page shows, once it has finished. */
    String finished(String page, String html) throws Exception {
        Matcher m = Pattern.compile("name='id' value='([^']*)'").matcher(html);
        assertTrue(html, m.find());
        String id = m.group(1);
        for (int i = 0; i < 200 && html.indexOf("UI_RETRIEVING_STATUS") >= 0 || i == 0; i++) {
            html = page(page + "?id=" + java.net.URLEncoder.encode(id, "UTF-8"));
            if (html.indexOf("Load Summary") >= 0)
                break;
            Thread.sleep(100);
        }
        return html;
    }

    @Test
    public void extractDownloadAndLoadFromFileAndResource() throws Exception {
        createUser("jdoe", "John", "Secret-123");

        // Extract to File: the form offers the resource and posts to the download servlet
        String html = page("account/extract.jsp");
        assertTrue(html, html.contains("Accounts"));
        assertTrue(html, html.contains("servlet/filedownload"));
        _sim.resetRequest();
        _sim.getRequest().setMethod("POST");
        Map params = new HashMap();
        params.put("command", new String[] { "Extract" });
        params.put("fromResource", new String[] { "Accounts" });
        params.put("outputFormat", new String[] { "XML" });
        _sim.getRequest().setParameters(params);
        new FileDownloadServlet().service(_sim.getRequest(), _sim.getResponse());
        String extract = _sim.getResponse().getContent();
        assertTrue(extract, extract.contains("name='jdoe'"));
        assertTrue(extract, extract.contains("John"));

        // Load from File: the extract, uploaded, makes the user again
        consoleScript("deleteUser jdoe");
        assertNull(_repo.getIfExists(Type.USER, "jdoe"));
        html = upload("Accounts.dat", extract);
        System.out.println(html);
        html = finished("account/loadFromFile.jsp", html);
        System.out.println(html);
        WSUser user = (WSUser)_repo.getIfExists(Type.USER, "jdoe");
        assertNotNull(html, user);
        assertEquals("John", user.getAttribute("firstname"));

        // a file that is no exchange file is reported
        html = finished("account/loadFromFile.jsp", upload("bad.xml", "this is not XML"));
        System.out.println(html);

        // Load from Resource: the accounts on the resource become users
        Util.writeFile(_accounts, "asmith/=\nasmith/firstname=Alice\n");
        html = page("account/loadFromResource.jsp");
        html = page("account/loadFromResource.jsp", "command", "Load", "fromResource", "Accounts");
        System.out.println(html);
        html = page(html.substring("redirect:/".length()));
        System.out.println(html);
        html = finished("account/loadFromResourceResults.jsp", html);
        System.out.println(html);
        user = (WSUser)_repo.getIfExists(Type.USER, "asmith");
        assertNotNull(html, user);
        assertEquals("Alice", user.getAttribute("firstname"));
    }
}
