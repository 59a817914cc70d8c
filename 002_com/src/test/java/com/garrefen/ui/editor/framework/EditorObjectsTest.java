/*
 * Drives the editor's objects through the main frame's menu actions, with the local repository
 * from ProvisioningFixture behind them. Each test opens a frame logged in locally with
 * credentials. A rule is saved to an XML file, checked in, reloaded after a repository change,
 * closed, and reopened from the file. Smaller tests build form, MetaView and workflow panels or
 * dialogs directly and commit them. Tree and menu work runs through EditorDialogs so dialogs are
 * answered, and most tests check the answered titles. The teardown disposes the frame and shuts
 * Lighthouse down.
 */
package com.garrefen.ui.editor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.expression.ExParser;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.GenericObject;
import com.garrefen.object.MetaViewSource;
import com.garrefen.object.MetaViewTarget;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Rule;
import com.garrefen.object.Type;
import com.garrefen.object.WFProcess;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.ui.editor.form.FieldPanel;
import com.garrefen.ui.editor.form.FormModule;
import com.garrefen.ui.editor.form.Menus;
import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Credentials;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.lighthouse.ObjectSource;
import com.garrefen.ui.editor.metaview.MetaViewModule;
import com.garrefen.ui.editor.metaview.MetaViewSourcePanel;
import com.garrefen.ui.editor.metaview.MetaViewSourceTable;
import com.garrefen.ui.editor.metaview.MetaViewTargetPanel;
import com.garrefen.ui.editor.util.LabeledCheckbox;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.workflow.ActionDialog;
import com.garrefen.ui.editor.workflow.WorkflowModule;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The editor's objects between the tree, XML files and the local repository, through the main
 * frame's menu actions. Runs on a display (Xvfb on a server).
 */
public class EditorObjectsTest extends ProvisioningFixture {

    private LighthouseEditorFrame _frame;
    /**
     * The frame's state object, through which the tests drive the menu actions.
     */
    private EditorState _state;
    /**
     * Titles build up over every step of a test, so some checks count all the dialogs of that
     * test.
     */
    private final EditorDialogs _dialogs = new EditorDialogs();

    @Before
    public void openFrame() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final Workspace workspace = new Workspace(tmp.newFolder("workspace"));
        workspace.save();
        workspace.load();
        Options.setFile(workspace.getOptionsFile().getPath());
        // A free port for the form preview server: other editor tests may hold the default one.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            // A port the operating system reports unused, released when the socket closes so the
            // preview server can bind it.
            Options.getOptions().put("formServerPort", String.valueOf(free.getLocalPort()));
        }
        _dialogs.run(new EditorDialogs.Step() {
            public void run() {
                _frame = new LighthouseEditorFrame(workspace, LighthouseEditorMain.MODULES, null);
                _state = _frame._state;
                LoginInfo login = new LoginInfo();
                // Unlike the menus test, this login carries credentials, so check-in and reload
                // act on the local repository.
                login.setCredentials(new Credentials("tester", new EncryptedData("test-secret")));
                login.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, new ConnectionInfo.LocalConnectionInfo());
                Lighthouse.init(_frame, login);
                _frame.setVisible(true);
            }
        });
    }

    @After
    public void closeFrame() throws Exception {
        if (_frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    _frame.dispose();
                }
            });
        }
        // Lighthouse is shut down after the frame, since openFrame initialized it.
        Lighthouse.shutdown();
    }

    @Test(timeout = 180000)
    public void anObjectGoesToAFileTheRepositoryAndBack() throws Exception {
        // The XML file sits under the fixture's temporary root, so it is removed with the folder.
        final File file = new File(tmp.getRoot(), "greeting.xml");
        final ObjectSource[] src = new ObjectSource[1];
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // Each module makes its new objects.
                List types = _state.getNewTypes();
                // A loose lower bound: more than five types must be offered.
                assertTrue(types.size() > 5);
                for (int i = 0; i < types.size(); i++) {
                    String type = (String) types.get(i);
                    // Every offered type must produce a non-null object from its own module.
                    assertNotNull(type, _state.getModuleForType(type).newObject(type));
                }
                Rule rule = (Rule) _state.getModuleForType("Rule").newObject("Rule");
                rule.setName("Greeting");
                rule.setExpression(ExParser.parse("<concat><s>Hello </s><ref>name</ref></concat>", false));
                src[0] = new ObjectSource(rule);
                _state.loadObject(src[0]);
                // Giving the source a file makes Save write there.
                src[0].setFile(file);
                _state.menuSave();
            }
        });
        // The rule's name in the file shows the save wrote the object.
        assertTrue(Util.readFile(file).contains("Greeting"));

        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // Check-in stores the rule in the repository, and afterwards the source no longer
                // points at the file.
                _state.menuCheckin();
            }
        });
        Rule stored = (Rule) _repo.getIfExists(Type.RULE, "Greeting");
        assertNotNull(stored);
        assertNull(src[0].getFile());

        // Reload takes the stored version again.
        stored.setComments("changed elsewhere");
        // Changes the stored copy directly in the repository, outside the editor.
        _repo.set(stored, "tester");
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // Reload replaces the open object with the stored one, so the changed comments
                // reach the source.
                _state.menuReload();
            }
        });
        assertEquals("changed elsewhere", ((Rule) src[0].getObject()).getComments());

        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // Close leaves no open sources.
                _state.menuClose();
                assertEquals(0, _state.getSources().size());
                // A view and the file again.
                ObjectSource view = new ObjectSource(true, "User:tester");
                _state.loadObject(view);
                assertTrue(view.getObject() instanceof GenericObject);
                _state.forceCloseObjectSource(view);
                // Reopening the saved XML file must give one source holding the rule named
                // Greeting.
                _state.openFile(file);
            }
        });
        List sources = _state.getSources();
        assertEquals(1, sources.size());
        assertEquals("Greeting", ((Rule) ((ObjectSource) sources.get(0)).getObject()).getName());

        // Deleting through a repository source removes the stored rule.
        new ObjectSource(true, Type.RULE, "Greeting").delete();
        assertNull(_repo.getIfExists(Type.RULE, "Greeting"));
        // No step in the round trip may have shown a dialog.
        assertEquals(new ArrayList(), _dialogs.titles);
    }

    /** File > New > MetaView, Save In Repository, with the Configurator's rights that init.xml ships. */
    @Test(timeout = 180000)
    public void aNewMetaViewIsSavedInTheRepository() throws Exception {
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                com.garrefen.object.PersistentObject view =
                    (com.garrefen.object.PersistentObject) _state.getModuleForType("MetaView").newObject("MetaView");
                view.setName("Directory View");
                _state.loadObject(new ObjectSource(view));
                _state.menuCheckin();
            }
        });
        // The titles are the failure message, so a missing view shows which dialogs appeared
        // during check-in.
        assertNotNull(_dialogs.titles.toString(), _repo.getIfExists(Type.META_VIEW, "Directory View"));
    }

    /** A field panel moved from a field without a confirmation to one with it keeps the confirmation. */
    @Test(timeout = 180000)
    public void theFieldPanelKeepsAConfirmation() throws Exception {
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                Form form = (Form) XmlObjectFactory.create(
                    "<Form name='Password'><Field name='password'/><Field name='again' confirm='password'/></Form>");
                // The panel is built on the password field, then switched to again before
                // committing.
                FieldPanel panel = new FieldPanel((FormModule) _state.getModuleForType("Form"), form.getField("password"));
                panel.setObject(form.getField("again"));
                // The committed confirmation must be the one on again, not the empty one from the
                // panel's first field.
                panel.commitPartial();
                assertEquals("password", form.getField("again").getConfirmation());
            }
        });
    }

    /** Open Library on a field reference searches forms that include each other once each. */
    @Test(timeout = 180000)
    public void openLibraryStopsOnFormsIncludingEachOther() throws Exception {
        // Form A and Form B include each other, and Form C includes A and refers to a phone field
        // defined in none of them.
        _repo.add(form("Form A", "Form B", ""), "test");
        _repo.add(form("Form B", "Form A", ""), "test");
        final Configuration c = form("Form C", "Form A", "<FieldRef name='phone'/>");
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                _state.loadObject(new ObjectSource(c));
                // Item 0 of Form C is taken as its field reference.
                Object ref = ((Form) c.getExtension()).getItems().get(0);
                _state.getTree().selectNode(_state.getTree().getNode(ref));
                FormModule module = (FormModule) _state.getModuleForType("Form");
                ((JMenuItem) Menus.getMenu(module, ref).getComponent(0)).doClick();
            }
        });
        // The field is in none of them: one error says so.
        assertEquals(1, _dialogs.titles.size());
    }

    private static Configuration form(String name, String include, String items) throws Exception {
        // Wraps a UserForm Configuration around a Form that includes one other form by name,
        // followed by the given item XML. The names are inserted into single-quoted attributes as
        // they are.
        return (Configuration) XmlObjectFactory.create("<Configuration name='" + name + "' wstype='UserForm'>"
            + "<Extension><Form name='" + name + "'><Include><ObjectRef type='UserForm' name='" + include + "'/>"
            + "</Include>" + items + "</Form></Extension></Configuration>");
    }

    /**
     * A MetaView target keeps its attribute name on loading, and set back to no resource and to no
     * condition keeps neither reference.
     */
    @Test(timeout = 180000)
    public void aMetaViewTargetDropsItsResourceAndCondition() throws Exception {
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // A target with a resource reference, an attribute name and a rule as its
                // condition.
                MetaViewTarget target = new MetaViewTarget(new ObjectRef(Type.RESOURCE, "HR"), "email",
                    new ObjectRef(Type.RULE, "Is Employee"), false);
                MetaViewTargetPanel panel =
                    new MetaViewTargetPanel((MetaViewModule) _state.getModuleForType("MetaView"), target, true);
                // The combo boxes in order: attribute name, resource, condition.
                List combos = new ArrayList();
                // Collected depth first in component order, which the indexes below depend on.
                addComboBoxes(panel, combos);
                ((JComboBox) combos.get(1)).setSelectedIndex(0);
                ((JComboBox) combos.get(2)).setSelectedIndex(0);
                panel.commit();
                // The attribute name must survive, while both references are cleared to null.
                assertEquals("email", target.getTargetAttributeName());
                assertNull(target.getTargetRef());
                assertNull(target.getConditionRef());
            }
        });
    }

    /** A constant MetaView source changed to a rule shows as the rule, not as the old constant. */
    @Test(timeout = 180000)
    public void aMetaViewSourceChangedFromAConstantToARuleDropsTheConstant() throws Exception {
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                // A source built from a constant value.
                MetaViewSource source = new MetaViewSource("Employee");
                MetaViewSourcePanel panel =
                    new MetaViewSourcePanel((MetaViewModule) _state.getModuleForType("MetaView"), source, true);
                // The combo boxes in order: attribute name, source type, source name.
                List combos = new ArrayList();
                addComboBoxes(panel, combos);
                ((JComboBox) combos.get(1)).setSelectedIndex(MetaViewSourcePanel.RULE);
                ((JComboBox) combos.get(2)).setSelectedItem("Is Employee");
                panel.commit();
                // A model with a null argument is built only to read how a source is shown.
                MetaViewSourceTable.MetaViewSourceModel table = new MetaViewSourceTable.MetaViewSourceModel(null);
                // Column 0 shows the source type and column 1 its name; both must show the rule,
                // not the constant.
                assertEquals("Rule", table.getValueAt(source, 0));
                assertEquals("Is Employee", table.getValueAt(source, 1));
            }
        });
    }

    /** Ignore Results on an application action is kept by the action dialog and shown again. */
    @Test(timeout = 180000)
    public void anApplicationActionKeepsIgnoreResults() throws Exception {
        _dialogs.run(new EditorDialogs.Step() {
            public void run() throws Exception {
                WorkflowModule module = (WorkflowModule) _state.getModuleForType("Workflow Task");
                WFProcess.Action action = new WFProcess.Action();
                action.setApplication("com.example.Notify");
                // setCheckError(true) is set before the dialog is built, on a Java application
                // action.
                action.setCheckError(true);
                ActionDialog dialog = new ActionDialog(_frame, module, action);
                checkbox(dialog, "Ignore Results").setSelected(true);
                // Commit builds the new action from the dialog, and that action is then opened in
                // a second dialog.
                dialog.commit();
                WFProcess.Action saved = (WFProcess.Action) dialog.getNewObject();
                dialog.dispose();
                dialog = new ActionDialog(_frame, module, saved);
                // The second dialog must show Ignore Results as checked.
                assertTrue(checkbox(dialog, "Ignore Results").isSelected());
                dialog.dispose();
            }
        });
    }

    /** The check box with the given label. */
    private static LabeledCheckbox checkbox(Container c, String label) {
        for (Component k : c.getComponents()) {
            // A LabeledCheckbox matches when its child at index 1, a JLabel, has the given text.
            if (k instanceof LabeledCheckbox && label.equals(((JLabel) ((Container) k).getComponent(1)).getText()))
                return (LabeledCheckbox) k;
            // Otherwise the search descends into the component, so the first match in depth-first
            // order is returned, or null if none.
            LabeledCheckbox found = (k instanceof Container) ? checkbox((Container) k, label) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static void addComboBoxes(Container c, List combos) {
        for (Component k : c.getComponents()) {
            // Combo boxes are collected without looking inside them; other containers are searched
            // recursively.
            if (k instanceof JComboBox)
                combos.add(k);
            else if (k instanceof Container)
                addComboBoxes((Container) k, combos);
        }
    }
}
