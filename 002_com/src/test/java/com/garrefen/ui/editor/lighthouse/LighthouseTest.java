/*
 * Drives the static Lighthouse connection against the repository held by ProvisioningFixture: a
 * password check, picking a rule in RepositoryTreeSelector and fetching it, canceling the picker,
 * and reading a view back from a source written to XML. Every test except the password check first
 * calls Lighthouse.init with a LoginInfo holding credentials and a local connection.
 * closeConnections calls Lighthouse.shutdown after each test, including failed and skipped ones.
 * Each test is skipped when no display is present.
 */
package com.garrefen.ui.editor.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.expression.ExParser;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Rule;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The editor's connection to a local repository: the login on first use and the repository
 * picker. Runs on a display (Xvfb on a server), since the login shows its progress.
 */
public class LighthouseTest extends ProvisioningFixture {

    /**
     * Builds credentials for the user tester, with the password wrapped in EncryptedData; the
     * first test expects the repository to accept only the right password.
     */
    private static Credentials credentials(String password) {
        return new Credentials("tester", new EncryptedData(password));
    }

    @After
    public void closeConnections() {
        // JUnit runs this after each test, including failed ones and those stopped by the display
        // assumption.
        Lighthouse.shutdown();
    }

    @Test(timeout = 120000)
    public void aLocalLoginChecksThePassword() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        ConnectionInfo local = new ConnectionInfo.LocalConnectionInfo();

        // Passes only if no exception is thrown; the parent is null.
        Lighthouse.testConnection(null, credentials("test-secret"), local);

        // The wrong password must throw GarrefenException: a normal return reaches fail, and an
        // exception of any other type fails the test too.
        try {
            Lighthouse.testConnection(null, credentials("wrong"), local);
            fail("a wrong password was accepted");
        }
        catch (GarrefenException expected) {
        }
    }

    @Test(timeout = 120000)
    public void aRuleIsPickedFromTheRepositoryAndCheckedOut() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        Rule rule = new Rule();
        rule.setName("Greeting");
        rule.setExpression(ExParser.parse("<concat><s>Hello </s><ref>name</ref></concat>", false));
        // _repo comes from ProvisioningFixture; the rule is added before init and before the
        // picker is built, so it is present when the rules node loads.
        _repo.add(rule, "test");

        // A workspace that keeps the password logs in without asking.
        LoginInfo login = new LoginInfo();
        login.setCredentials(credentials("test-secret"));
        login.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, new ConnectionInfo.LocalConnectionInfo());
        Lighthouse.init(null, login);

        RepositoryTreeSelector sel = RepositoryTreeSelector.getDialog(null, "Select Rule",
                                                                      Lighthouse.AbstractType.RULE, true);
        sel.setMultiSelect(false);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) sel._model.getRoot();
        // The rules, then the libraries that may hold rules.
        assertEquals(2, root.getChildCount());
        RepositoryTreeSelector.TypeNode rules = (RepositoryTreeSelector.TypeNode) root.getChildAt(0);
        // Loads the rule type node's children directly, so the loop below can walk them.
        rules.installData(rules.loadData());

        RepositoryTreeSelector.ObjectNode found = null;
        // Keeps the last node named Greeting; found stays null if none matches, and the
        // assertNotNull below then fails.
        for (int i = 0; i < rules.getChildCount(); i++) {
            RepositoryTreeSelector.ObjectNode n = (RepositoryTreeSelector.ObjectNode) rules.getChildAt(i);
            if ("Greeting".equals(n.getReference().getName()))
                found = n;
        }
        assertNotNull(found);
        // A type is not a choice.
        sel._tree.setSelectionPath(new TreePath(rules.getPath()));
        assertTrue(!sel._ok.isEnabled());
        sel._tree.setSelectionPath(new TreePath(found.getPath()));
        // Once the object node is selected, the click on OK makes the selection read below.
        sel._ok.doClick();

        assertEquals("Greeting", sel.getSelectionNames().get(0));
        List sources = sel.getSelections();
        assertEquals(1, sources.size());
        ObjectSource src = (ObjectSource) sources.get(0);
        // fetch reads the object back through the source, which must give the rule added above.
        Object o = src.fetch();
        assertTrue(o instanceof Rule);
        assertEquals("Greeting", ((Rule) o).getName());
    }

    @Test(timeout = 120000)
    public void cancelingThePickerChoosesNothing() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        LoginInfo login = new LoginInfo();
        login.setCredentials(credentials("test-secret"));
        login.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, new ConnectionInfo.LocalConnectionInfo());
        Lighthouse.init(null, login);

        RepositoryTreeSelector sel = RepositoryTreeSelector.getDialog(null, "Select objects to edit",
                                                                      (Lighthouse.AbstractType) null, false);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) sel._model.getRoot();
        assertEquals(RepositoryTreeSelector.EDITABLE_TYPES.length, root.getChildCount());
        // Disposing without OK counts as a cancel, and both selection getters then return null
        // rather than empty lists.
        sel.dispose();
        assertTrue(sel.isCanceled());
        assertNull(sel.getSelections());
        assertNull(sel.getSelectionNames());
    }

    /** A view left open is recorded in the workspace and read again from that record. */
    @Test(timeout = 120000)
    public void aRecordedViewSourceReadsTheView() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        LoginInfo login = new LoginInfo();
        login.setCredentials(credentials("test-secret"));
        login.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, new ConnectionInfo.LocalConnectionInfo());
        Lighthouse.init(null, login);

        // Writes the source to XML and builds a new source from that text with XmlObjectFactory;
        // the object fetched through the copy must be a GenericObject.
        String xml = new ObjectSource(true, "User:tester").toXml();
        ObjectSource src = (ObjectSource) XmlObjectFactory.create(xml);
        assertTrue(src.fetch() instanceof GenericObject);
    }
}
