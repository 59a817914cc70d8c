package com.garrefen.ui.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.ui.LoginHelper;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.web.WebPagesFixture;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

/**
 * Accounts / Extract to File, Load from File and Load from Resource: the
 * accounts of the stand-in resource are downloaded as an exchange file;
 * an uploaded file, and the resource itself, are loaded as users by the
 * load task, whose summary the page shows and whose individual results
 * are downloaded as CSV.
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

    /** Load from File's form posted as a browser posts an upload: its fields in the page's order. */
    String upload(String fileName, String content) throws Exception {
        Map fields = new HashMap();
        fields.put("command", "Load");
        fields.put("resultLevel", "informational");
        fields.put("loadFile", content);
        StringBuffer b = new StringBuffer();
        Matcher m = Pattern.compile("name='(command|resultLevel|loadFile)'").matcher(page("account/loadFromFile.jsp"));
        while (m.find()) {
            b.append("--").append(BOUNDARY).append("\r\n");
            b.append("Content-Disposition: form-data; name=\"").append(m.group(1)).append("\"");
            if (m.group(1).equals("loadFile"))
                b.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: text/xml");
            b.append("\r\n\r\n").append(fields.get(m.group(1))).append("\r\n");
        }
        b.append("--").append(BOUNDARY).append("--\r\n");
        _sim.resetRequest();
        _sim.getRequest().setRequestURI("/account/loadFromFile.jsp");
        _sim.getRequest().setMethod("POST");
        _sim.getRequest().setContent("multipart/form-data; boundary=" + BOUNDARY, b.toString().getBytes("UTF-8"));
        _servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }

    /** The task id a status page carries. */
    static String taskId(String html) {
        Matcher m = Pattern.compile("name='id' value='([^']*)'").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /** The status page of the task, asked for again until the task is done. */
    String finished(String page, String html) throws Exception {
        String url = page + "?id=" + URLEncoder.encode(taskId(html), "UTF-8");
        for (int i = 0; i < 100 && html.indexOf("Load Summary") < 0; i++) {
            Thread.sleep(100);
            html = page(url);
        }
        return html;
    }

    /** What a download servlet sends for the parameters (name, value...). */
    String download(HttpServlet servlet, String... params) throws Exception {
        _sim.resetRequest();
        _sim.getRequest().setMethod("POST");
        Map map = new HashMap();
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], new String[] { params[i + 1] });
        _sim.getRequest().setParameters(map);
        servlet.service(_sim.getRequest(), _sim.getResponse());
        return _sim.getResponse().getContent();
    }

    /** The text of a summary row of the status page. */
    static String summary(String html, String label) {
        Matcher m = Pattern.compile(label + "</td><td class='formfield'><span>([^<]*)<").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    @Test
    public void extractIsDownloadedAndLoadedFromAnUploadedFile() throws Exception {
        createUser("jdoe", "John", "Secret-123");

        // the form offers the resource and posts to the download servlet
        String html = page("account/extract.jsp");
        assertTrue(html, html.contains("<option value='Accounts'"));
        assertTrue(html, html.contains("servlet/filedownload"));
        String extract = download(new FileDownloadServlet(), "command", "Extract",
                                  "fromResource", "Accounts", "outputFormat", "XML");
        assertTrue(extract, extract.contains("name='jdoe'"));
        assertTrue(extract, extract.contains("John"));

        // the uploaded extract makes the user again
        consoleScript("deleteUser jdoe");
        assertNull(_repo.getIfExists(Type.USER, "jdoe"));
        html = finished("account/loadFromFile.jsp", upload("Accounts.dat", extract));
        WSUser user = (WSUser)_repo.getIfExists(Type.USER, "jdoe");
        assertNotNull(html, user);
        assertEquals("John", user.getAttribute("firstname"));
        assertEquals("1", summary(html, "Total"));
        assertEquals("1", summary(html, "New accounts"));

        // loaded again, the user exists: an error, in the summary and the individual results
        html = finished("account/loadFromFile.jsp", upload("Accounts.dat", extract));
        assertEquals("1", summary(html, "Errors"));
        String results = page("account/loadFromFileResults.jsp", "command", "First", "id", taskId(html));
        assertTrue(results, results.contains("jdoe") && results.contains("User jdoe already exists"));
        assertTrue(results, results.contains("servlet/streamdownload"));
        String csv = download(new StreamDownloadServlet(), "id", taskId(html));
        assertTrue(csv, csv.startsWith("Scheduler,jdoe,"));
        assertTrue(csv, csv.contains("jdoe already exists"));

        // a file that is no exchange file is reported
        html = finished("account/loadFromFile.jsp", upload("bad.xml", "this is not XML"));
        assertTrue(html, html.contains("Content is not allowed in prolog"));
    }

    @Test
    public void extractOfAnUnknownResourceIsRefused() throws Exception {
        String answer = download(new FileDownloadServlet(), "command", "Extract",
                                 "fromResource", "Nothing", "outputFormat", "XML");
        assertTrue(answer, answer.startsWith("ERROR: "));
    }

    @Test
    public void extractNeedsALoginWithTheRightToImport() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        // an end user, then nobody logged in
        LoginHelper.saveSubject(_sim.getSession(), SessionFactory.getUserSession("jdoe", new EncryptedData("Secret-123")));
        String answer = download(new FileDownloadServlet(), "command", "Extract",
                                 "fromResource", "Accounts", "outputFormat", "XML");
        assertTrue(answer, answer.startsWith("ERROR: "));
        _sim.getSession().removeAttribute("_wsSubj");
        answer = download(new FileDownloadServlet(), "command", "Extract",
                          "fromResource", "Accounts", "outputFormat", "XML");
        assertTrue(answer, answer.startsWith("ERROR: "));
    }

    @Test
    public void accountsOfTheResourceAreLoadedAsUsers() throws Exception {
        Util.writeFile(_accounts, "asmith/=\nasmith/firstname=Alice\n");
        assertTrue(page("account/loadFromResource.jsp").contains("<option value='Accounts'"));
        String url = page("account/loadFromResource.jsp", "command", "Load", "fromResource", "Accounts");
        assertTrue(url, url.startsWith("redirect:/account/loadFromResourceResults.jsp?id="));
        String html = finished("account/loadFromResourceResults.jsp", page(url.substring("redirect:/".length())));
        WSUser user = (WSUser)_repo.getIfExists(Type.USER, "asmith");
        assertNotNull(html, user);
        assertEquals("Alice", user.getAttribute("firstname"));
    }
}
