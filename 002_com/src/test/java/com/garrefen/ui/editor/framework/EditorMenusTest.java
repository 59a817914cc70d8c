/*
 * Runs the main frame's Edit, File > New, Tools and Help actions on in-memory objects. Before each
 * test, a frame is opened over a fresh home and workspace with a local editor connection and no
 * credentials. Each scenario runs as one EditorDialogs step. Dialogs are answered as they appear,
 * and their recorded titles are compared at the end: none for clipboard work, and an exact list
 * for the tools and help menus. The teardown restores the earlier home property and disposes the
 * frame.
 */
package com.garrefen.ui.editor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garrefen.object.Configuration;
import com.garrefen.object.Library;
import com.garrefen.object.Rule;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.util.XmlObjectFactory;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Assume;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main frame's Edit, File > New, Tools and Help menus on objects that are not in a
 * repository. Runs on a display (Xvfb on a server).
 */
public class EditorMenusTest {

    @org.junit.Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * One instance for the class's tests, so a test's titles hold only the dialogs from its own
     * steps.
     */
    private final EditorDialogs _dialogs = new EditorDialogs();
    private LighthouseEditorFrame _frame;
    /**
     * The frame's state object, through which the tests drive the menu actions and read the tree
     * and the open sources.
     */
    private EditorState _state;
    /**
     * The home property's value from before the test, or null when it was unset.
     */
    private String _home;

    @Before
    public void openFrame() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // The editor's home, as the launcher sets it.
        _home = System.setProperty("garrefen.home", _tmp.newFolder("home").getPath());
        final Workspace workspace = new Workspace(_tmp.newFolder("workspace"));
        workspace.save();
        workspace.load();
        Options.setFile(workspace.getOptionsFile().getPath());
        // A free port for the form preview server: other editor tests may hold the default one.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            // A free port from the operating system, released when the socket closes so the
            // preview server can take it.
            Options.getOptions().put("formServerPort", String.valueOf(free.getLocalPort()));
        }
        _dialogs.run(new EditorDialogs.Step() {
            public void run() {
                _frame = new LighthouseEditorFrame(workspace, LighthouseEditorMain.MODULES, null);
                _state = _frame._state;
                // A workspace made by the wizard for a local connection; nothing logs in here.
                LoginInfo login = new LoginInfo();
                // Only an editor connection is set, with no credentials.
                login.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, new ConnectionInfo.LocalConnectionInfo());
                Lighthouse.init(_frame, login);
                _frame.setVisible(true);
            }
        });
    }

    @After
    public void closeFrame() throws Exception {
        // Restores the previous home value, or clears it when there was none before.
        if (_home != null)
            System.setProperty("garrefen.home", _home);
        else
            System.clearProperty("garrefen.home");
        if (_frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    _frame.dispose();
                }
            });
        }
    }

    /**
     * Builds a Rule with a name and nothing else, for use as a library item.
     */
    private static Rule rule(String name) {
        Rule r = new Rule();
        r.setName(name);
        return r;
    }

    private void select(Object o) {
        // Selection goes through the tree node that stands for the object, the same path a click
        // takes.
        _state.getTree().selectNode(_state.getTree().getNode(o));
    }

    @Test(timeout = 60000)
    public void libraryItemsAreCutCopiedPastedAndDeletedInTheTree() throws Exception {
        // The Library module makes a Configuration, and the Library itself is its extension.
        final Configuration config = (Configuration) _state.getModuleForType("Library").newObject("Library");
        final Library lib = (Library) config.getExtension();
        final Rule first = rule("First");
        final Rule second = rule("Second");
        lib.addItem(first);
        lib.addItem(second);
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                _state.loadObject(new ObjectSource(config));

                // Copy then paste into the configuration appends a new Rule as item 2, so the list
                // becomes First, Second, copy.
                select(first);
                _state.menuCopy();
                select(config);
                _state.menuPaste(null, Environment.PASTE_INTO);
                assertEquals(3, lib.getItems().size());
                Rule copy = (Rule) lib.getItems().get(2);
                assertNotSame(first, copy);
                assertEquals("First", copy.getName());

                // Cut removes Second, leaving First and the copy. Pasting appends it again as item
                // 2: First, copy, Second.
                select(second);
                _state.menuCut();
                assertEquals(2, lib.getItems().size());
                select(config);
                _state.menuPaste(null, Environment.PASTE_INTO);
                assertEquals(3, lib.getItems().size());
                assertEquals("Second", ((Rule) lib.getItems().get(2)).getName());

                // Delete leaves the clipboard as it was.
                select(copy);
                _state.menuDelete();
                assertEquals(2, lib.getItems().size());
                assertEquals("First", ((Rule) lib.getItems().get(0)).getName());
                assertEquals(1, _state.getClipboard().size());

                // A copied object opens beside the original.
                select(config);
                _state.menuCopy();
                _state.getTree().clearSelection();
                _state.menuPaste(null, Environment.PASTE_INTO);
                assertEquals(2, _state.getSources().size());
            }
        });
        // None of these clipboard actions may show a dialog.
        assertEquals(new ArrayList(), _dialogs.titles);
    }

    @Test(timeout = 60000)
    public void theObjectEditorsAndToolsOpen() throws Exception {
        // The editors are matched by module class simple name; any other module offered by File >
        // New is skipped.
        final List editors = Arrays.asList("GenericObjectModule", "EmailModule", "LibraryModule",
                                           "ConfigurationModule", "MetaViewModule");
        final List opened = new ArrayList();
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // File > New of each of these editors, confirmed in its dialog, opens the object.
                List types = _state.getNewTypes();
                for (int i = 0; i < types.size(); i++) {
                    String type = (String) types.get(i);
                    Module m = _state.getModuleForType(type);
                    if (editors.contains(m.getClass().getSimpleName())) {
                        int before = _state.getSources().size();
                        _state.menuNew(type);
                        // The type name is the message, so a failure names the type.
                        assertEquals(type, before + 1, _state.getSources().size());
                        // The new source is the one at the former count, the end of the list
                        // before the call.
                        Object o = ((ObjectSource) _state.getSources().get(before)).getObject();
                        assertSame(type, m, _state.getModule(o));
                        assertNotNull(type, _state.getTree().getNode(o));
                        opened.add(m.getClass().getSimpleName());
                    }
                }
            }
        });
        // Compares as sets, so every listed editor must have opened at least once, whatever order
        // the types come in.
        assertEquals(new HashSet(editors), new HashSet(opened));
        int dialogs = _dialogs.titles.size();
        // The answered dialogs so far must equal the number of listed editors; this count also
        // marks where the next step's titles start.
        assertEquals(editors.size(), dialogs);

        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // Clear Caches must not show a dialog, since only three titles are expected after
                // this point.
                _frame.jMenuClearCaches.doClick();
                _state.getUIPersistence().addFieldHistory("name", "Greeting");
                // Clear History must drop the field value recorded just before it.
                _frame.jMenuClearHistory.doClick();
                assertNull(_state.getUIPersistence().getLastValue("name"));
                // Options, Help and About each show a dialog, and the answerer closes them in this
                // order.
                _frame.menuOptions();
                _frame.menuHelp(null);
                _frame.menuAbout(null);
            }
        });
        // Only titles added by the second step are compared.
        assertEquals(Arrays.asList("Editor Options", "Help", "About Business Process Editor"),
                     _dialogs.titles.subList(dialogs, _dialogs.titles.size()));
    }

    @Test(timeout = 60000)
    public void aWorkflowArgumentIsCopiedToAnotherAction() throws Exception {
        // One activity, start, with two actions: greet carries the argument who, and log has none.
        final TaskDefinition def = (TaskDefinition) XmlObjectFactory.create(
            "<TaskDefinition name='Greeting' executor='com.garrefen.workflow.WorkflowExecutor'><Extension>"
            + "<WFProcess name='Greeting'><Activity name='start'>"
            + "<Action name='greet'><Argument name='who' value='world'/></Action><Action name='log'/>"
            + "</Activity></WFProcess></Extension></TaskDefinition>");
        final WFProcess.Activity start = ((WFProcess) def.getExtension()).getActivity("start");
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                _state.loadObject(new ObjectSource(def));
                // Selects the who argument of the first action, greet.
                select(start.getActions()[0].getArgument("who"));
                _state.menuCopy();
                // Pasting onto the second action, log, must give it its own who argument and a
                // tree node for it.
                select(start.getActions()[1]);
                _state.menuPaste(null, Environment.PASTE_INTO);
                WFProcess.Argument copy = start.getActions()[1].getArgument("who");
                assertNotNull(copy);
                assertNotNull(_state.getTree().getNode(copy));
            }
        });
        // The copy and paste must not show a dialog.
        assertEquals(new ArrayList(), _dialogs.titles);
    }
}
