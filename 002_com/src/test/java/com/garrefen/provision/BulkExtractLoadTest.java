/*
 * Exercises the console's extract and load commands against the repository and the "Accounts"
 * resource that ProvisioningFixture sets up. Each test first creates a user through the User view.
 * It then registers an Extract, either as a repository object or as an XML file, runs a console
 * script, and checks the written file or the resource's account file. Load configurations read an
 * extracted file back and, with provisioning requested, create the user and its account again. In
 * test mode the load must leave the resource's account file as it found it.
 */
package com.garrefen.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Extract;
import com.garrefen.object.LoadConfig;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.util.Util;

import java.io.File;

import org.junit.Test;

/**
 * The console's extract and load: users written to a file are created
 * again from it.
 */
public class BulkExtractLoadTest extends ProvisioningFixture {

    /**
     * The user is deleted between extract and load, so the load has to create it again instead of
     * finding it already there.
     */
    @Test
    public void extractWritesUsersThatLoadCreatesAgain() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        File file = new File(tmp.getRoot(), "users.xml");
        Extract extract = new Extract();
        extract.setName("AllUsers");
        extract.setOutputFile(file.getPath());
        _repo.add(extract, "test");

        // The Extract names only its output file; the assertion only needs the user's XML element,
        // with its name attribute, to appear in that file.
        consoleScript("extract AllUsers");
        assertTrue(Util.readFile(file.getPath()).contains("name='jdoe'"));

        // deleteUser removes the repository user and its account, so the final account check can
        // only pass if the load provisions again.
        consoleScript("deleteUser jdoe");
        assertNull(_repo.getIfExists(Type.USER, "jdoe"));

        LoadConfig load = new LoadConfig();
        load.setName("AllUsers");
        load.setInFile(file.getPath());
        load.setLogFile(new File(tmp.getRoot(), "load.log").getPath());
        load.setOutFile(new File(tmp.getRoot(), "load.out").getPath());
        // The final check expects the account key back on Accounts, which is what these two
        // provisioning flags ask the load to do.
        load.setDoProvision(true);
        load.setReProvision(true);
        _repo.add(load, "test");
        consoleScript("load AllUsers");
        WSUser user = (WSUser)_repo.get(Type.USER, "jdoe");
        assertEquals("John", user.getAttribute("firstname"));
        // Keys in the account file are the account id followed by a slash, then any attribute
        // name.
        assertTrue(accounts().containsKey("jdoe/"));
    }

    /**
     * The same definition runs twice: straight from its file with -f, then by name after checkin
     * has stored it.
     */
    @Test
    public void extractFromAFileOrCheckedInWritesTheCsvItNames() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        File out = new File(tmp.getRoot(), "accounts.csv");
        File xml = new File(tmp.getRoot(), "extract.xml");
        Util.writeFile(xml, "<!DOCTYPE Extract PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Extract name='Csv' output='" + out.getPath() + "' outputFormat='csv'>"
                       + "<Source><ObjectRef type='Resource' name='Accounts'/></Source></Extract>");

        consoleScript("extract -f " + xml.getPath());
        assertTrue(Util.readFile(out.getPath()).startsWith("accountId,"));
        // Removing the output between runs means the second assertion proves that the extract run
        // by name wrote the file.
        out.delete();
        // Both lines run in one console session, so the Extract that checkin stores is found by
        // the extract command that follows.
        consoleScript("checkin " + xml.getPath(), "extract Csv");
        assertTrue(Util.readFile(out.getPath()).startsWith("accountId,"));
    }

    @Test
    public void csvExtractWithAPrefixListsTheAccountId() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        File out = new File(tmp.getRoot(), "accounts.csv");
        File xml = new File(tmp.getRoot(), "extract.xml");
        Util.writeFile(xml, "<!DOCTYPE Extract PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Extract name='Csv' output='" + out.getPath() + "' outputFormat='csv' prefix='x-'>"
                       + "<Source><ObjectRef type='Resource' name='Accounts'/></Source></Extract>");

        consoleScript("extract -f " + xml.getPath());
        // Row 0 is the CSV header, so index 1 is the first account; the row must still start with
        // the account id itself.
        String row = Util.readFile(out.getPath()).split("\n")[1];
        assertTrue(row, row.startsWith("jdoe,"));
    }

    @Test
    public void loadInTestModeLeavesAnExistingUserAsItIs() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        File file = new File(tmp.getRoot(), "users.xml");
        Extract extract = new Extract();
        extract.setName("AllUsers");
        extract.setOutputFile(file.getPath());
        _repo.add(extract, "test");
        consoleScript("extract AllUsers");

        // the account is gone from the resource: reprovisioning would make it again
        Util.writeFile(_accounts, "");
        LoadConfig load = new LoadConfig();
        load.setName("TryAllUsers");
        load.setInFile(file.getPath());
        load.setDoProvision(true);
        load.setReProvision(true);
        // Provisioning and reprovisioning are requested but test mode is on, so the emptied
        // account file must stay without the user's key.
        load.setTestMode(true);
        _repo.add(load, "test");
        consoleScript("load TryAllUsers");
        assertFalse(accounts().containsKey("jdoe/"));
    }
}
