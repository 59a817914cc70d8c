/*
 * Builds an editor frame over a temporary home and workspace, makes a one-field form in memory,
 * and fetches its preview page from the editor's embedded HTTP server with a plain URL connection,
 * as a browser would. The options file, the simulated context and a free server port are all set
 * before the frame is created. The page is addressed by the object ID of a PreviewManager built
 * for the form, so the manager has to exist before the URL is formed. The teardown clears the home
 * property only if this test set it, and disposes the frame on the event thread.
 */
package com.garrefen.ui.editor.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Form;
import com.garrefen.ui.editor.framework.LighthouseEditorFrame;
import com.garrefen.ui.editor.framework.LighthouseEditorMain;
import com.garrefen.ui.editor.framework.Workspace;
import com.garrefen.ui.editor.lighthouse.BaseHttpFormHandler;
import com.garrefen.ui.editor.util.HttpServer;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.util.ObjectID;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.XmlObjectFactory;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The form preview: the editor's HTTP server renders the edited form through the web form engine,
 * and the page is fetched over HTTP as the browser does. Runs on a display (Xvfb on a server).
 */
public class FormPreviewTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Stays null when the test is skipped before the frame is built, which the teardown checks.
     */
    private LighthouseEditorFrame _frame;
    /**
     * True only when the test set the home property itself, so a value supplied from outside the
     * run is left in place.
     */
    private boolean _homeSet;

    @After
    public void tearDown() throws Exception {
        if (_homeSet)
            System.clearProperty("garrefen.home");
        if (_frame != null) {
            // Disposal waits on the event thread, so the frame is gone before another test builds
            // its own.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    _frame.dispose();
                }
            });
        }
    }

    @Test(timeout = 60000)
    public void thePreviewPageShowsTheFormsFields() throws Exception {
        // Skips rather than fails on a headless JVM, since the frame is a Swing window.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        if (System.getProperty("garrefen.home") == null) {
            System.setProperty("garrefen.home", _tmp.newFolder("home").getPath());
            _homeSet = true;
        }
        // The workspace is saved and loaded before its options file path is handed to Options.
        final Workspace workspace = new Workspace(_tmp.newFolder("workspace"));
        workspace.save();
        workspace.load();
        Options.setFile(workspace.getOptionsFile().getPath());
        // Preview without a repository connection.
        Options.getOptions().put(HttpHandler.CONTEXT_OPTION, "Simulated");
        // A free port: other editor tests may hold the default one at the same time.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            // Port 0 asks the operating system for an unused port; the socket closes when the
            // block ends, which leaves that number for the preview server to take.
            Options.getOptions().put("formServerPort", String.valueOf(free.getLocalPort()));
        }

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // invokeAndWait returns only after the constructor finishes, so _frame is set
                // before the module lookup below.
                _frame = new LighthouseEditorFrame(workspace, LighthouseEditorMain.MODULES, null);
            }
        });

        // The single field, phone, has a Text display whose title is the text the page is expected
        // to show.
        Form form = (Form) XmlObjectFactory.create(
            "<Form name='Contact'>"
            + "<Display class='EditForm'/>"
            + "<Field name='phone'><Display class='Text'><Property name='title' value='Telephone number'/></Display></Field>"
            + "</Form>");
        // The frame's environment chooses the module for the form, and the cast expects a
        // FormModule.
        FormModule module = (FormModule) _frame.getMainPanel().getEnvironment().getModule(form);
        PreviewManager pm = new PreviewManager(module, form);

        // The preview manager's ID is URL-encoded into the ID parameter of the preview path, and
        // addAuthToken then adds the token to the resulting URL.
        String url = BaseHttpFormHandler.addAuthToken(HttpServer.getServer().getUrl(
            "preview?" + PreviewManager.ID_PARAM + "="
            + URLUTF8Encoder.encode(ObjectID.getIDForObject(pm, false))));
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Together the 10 s connect and 30 s read limits stay under the test's 60 s timeout, so a
        // stalled server fails on its own error.
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        // getResponseCode sends the request, and any status other than 200 fails before the body
        // is read.
        assertEquals(200, con.getResponseCode());
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            in.transferTo(page);
        }
        String html = page.toString("UTF-8");
        // The whole page is the failure message, so a miss shows what was rendered; both the field
        // title and the field name must appear.
        assertTrue(html, html.contains("Telephone number"));
        assertTrue(html, html.contains("phone"));
    }
}
