/*
 * Starts the editor's main frame on a new workspace in a temporary folder, opens one XML file
 * through the frame's state, and checks that the file became the only source, holding a Rule named
 * Greeting that has a node in the tree. The home property, the workspace and the options file are
 * set up first. The frame is then built, initialised and shown inside one invokeAndWait, so all
 * Swing work stays on the event thread. tearDown clears the home property only when this test set
 * it, and disposes the frame on the event thread.
 */
package com.garrefen.ui.editor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Rule;
import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.util.Util;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's main frame in a new workspace, opening an object from an XML file as it does for
 * the files named on the command line. Runs on a display (Xvfb on a server).
 */
public class LighthouseEditorFrameTest {

    /**
     * Fully qualified because the imported com.garrefen.object.Rule takes the simple name; the
     * folder is new for each test and removed after it, with the home, the workspace and the XML
     * file inside it.
     */
    @org.junit.Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Assigned on the event thread inside invokeAndWait; it stays null when the test is skipped or
     * fails before the frame is built, which tearDown checks.
     */
    private LighthouseEditorFrame _frame;
    /**
     * True only when this test set garrefen.home, so tearDown removes its own value and leaves a
     * value set from outside untouched.
     */
    private boolean _homeSet;

    @After
    public void tearDown() throws Exception {
        if (_homeSet)
            System.clearProperty("garrefen.home");
        if (_frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    _frame.dispose();
                }
            });
        }
    }

    @Test(timeout = 60000)
    public void aFileNamedAtStartIsOpenedInTheTree() throws Exception {
        // A failed assumption marks the test as skipped rather than failed on a headless machine.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // The editor's home, as the launcher sets it.
        if (System.getProperty("garrefen.home") == null) {
            System.setProperty("garrefen.home", _tmp.newFolder("home").getPath());
            _homeSet = true;
        }
        final Workspace workspace = new Workspace(_tmp.newFolder("workspace"));
        // Saving first puts a workspace on disk for load to read; the options path is then taken
        // from the loaded workspace and handed to the static Options setter.
        workspace.save();
        workspace.load();
        Options.setFile(workspace.getOptionsFile().getPath());

        final File file = new File(_tmp.getRoot(), "greeting.xml");
        // Files are read with validation; this one carries its own grammar.
        Util.writeFile(file.getPath(),
                       "<?xml version='1.0'?>\n"
                       + "<!DOCTYPE Rule [\n"
                       + "<!ELEMENT Rule ANY><!ATTLIST Rule name CDATA #IMPLIED>\n"
                       + "<!ELEMENT concat ANY><!ELEMENT s (#PCDATA)><!ELEMENT ref (#PCDATA)>\n"
                       + "]>\n"
                       + "<Rule name='Greeting'><concat><s>Hello </s><ref>name</ref></concat></Rule>\n");

        // The frame setup and openFile run in one block, and the assertions below read
        // _frame._state from the test thread once invokeAndWait has returned.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                _frame = new LighthouseEditorFrame(workspace, LighthouseEditorMain.MODULES, null);
                _frame.validate();
                // A workspace made by the wizard for a local connection.
                LoginInfo login = new LoginInfo();
                login.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, new ConnectionInfo.LocalConnectionInfo());
                // The login carries only a local connection and no credentials, with the frame as
                // parent.
                Lighthouse.init(_frame, login);
                _frame.setVisible(true);
                _frame._state.openFile(file);
            }
        });

        List sources = _frame._state.getSources();
        assertEquals(1, sources.size());
        ObjectSource src = (ObjectSource) sources.get(0);
        // Absolute paths are compared on both sides, so a difference between a relative and an
        // absolute form of the same file does not fail the check.
        assertEquals(file.getAbsolutePath(), src.getFile().getAbsolutePath());
        Object obj = src.getObject();
        assertTrue(obj instanceof Rule);
        assertEquals("Greeting", ((Rule) obj).getName());
        assertNotNull(_frame._state.getTree().getNode(obj));
    }
}
