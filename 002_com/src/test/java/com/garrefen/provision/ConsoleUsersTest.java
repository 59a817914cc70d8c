/*
 * Runs the console's user, password, export and import commands as the administrator tester
 * against the fixture's repository. Before each test a string quality policy with a minimum length
 * of 8 is stored, together with a Lighthouse account policy that names it, and then a user jdoe
 * with an account on Accounts is created. Each test checks three places: what the console prints,
 * what the repository holds, and what the Accounts file holds after the commands. Stored account
 * passwords are encrypted strings, which the password helper decrypts for comparison.
 */
package com.garrefen.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Account;
import com.garrefen.object.AdminRole;
import com.garrefen.object.Attribute;
import com.garrefen.object.Extract;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Role;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.StringQualityPolicy;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The console's user and account commands.
 */
public class ConsoleUsersTest extends ProvisioningFixture {

    @Before
    public void passwordPolicy() throws Exception {
        Policy pw = new Policy();
        pw.setName("Password Policy");
        pw.setImplementation(StringQualityPolicy.class.getName());
        pw.setPolicyAttribute(Attribute.TYPE_STRING.toString(), StringQualityPolicy.POLICY_TYPE);
        // The minimum of 8 makes "changePassword jdoe short" fail with output mentioning "at least
        // 8", while the longer password passes.
        pw.setPolicyAttribute(StringQualityPolicy.MIN_LENGTH, Integer.valueOf(8));
        _repo.add(pw, "test");
        Policy lh = new Policy();
        lh.setName("Default Lighthouse Account Policy");
        lh.setImplementation(LighthouseAccountPolicy.class.getName());
        lh.setPolicyAttribute(Attribute.TYPE_STRING.toString(), LighthouseAccountPolicy.POLICY_TYPE);
        lh.setPolicyAttribute(LighthouseAccountPolicy.ATT_PASSWORD_POLICY, "Password Policy");
        // The policy goes in through its XML with an id attribute spliced into the opening tag, so
        // it is stored under that fixed id.
        _repo.add(PersistentObject.create(lh.toXml().replaceFirst("<Policy ", "<Policy id='#ID#Policy.DefaultLighthouseAccount' ")), "test");
        createUser("jdoe", "John", "Secret-123");
    }

    /**
     * Turns an encrypted string, as the account file stores it, back into plain text so tests can
     * compare passwords on the resource.
     */
    static String password(String stored) throws Exception {
        EncryptedData ed = new EncryptedData();
        ed.fromString(stored);
        return ed.decryptToString();
    }

    @Test
    public void exportOfEachTypeImportsBack() throws Exception {
        // One object of each listed type is added with a numbered name; export, delete and import
        // must bring every one of them back by name.
        PersistentObject[] objs = { new Role(), new AdminRole(), new LoginApp(), new LoginModGroup(), new Account(), new Extract() };
        for (int i = 0; i < objs.length; i++) {
            objs[i].setName("Sample " + i);
            _repo.add(objs[i], "test");
        }
        File file = new File(tmp.getRoot(), "export.xml");
        // changePassword runs before export so that the exported user XML carries
        // passwordChanged='true'.
        consoleScript("changePassword jdoe Longer-Secret1",
                      "export " + file.getPath() + " User Role AdminRole LoginApp LoginModGroup Account Extract");
        assertTrue(Util.readFile(file.getPath()), Util.readFile(file.getPath()).contains("passwordChanged='true'"));
        for (int i = 0; i < objs.length; i++)
            _repo.delete(objs[i].getType(), objs[i].getId(), "test");
        String out = consoleScript("import " + file.getPath());
        for (int i = 0; i < objs.length; i++)
            assertNotNull(out, _repo.getIfExists(objs[i].getType(), "Sample " + i));
    }

    @Test
    public void userAndAccountCommands() throws Exception {
        // The short password must be refused, and the second change must reach both the repository
        // user and the account on Accounts.
        String out = consoleScript("listUsers", "getUser jdoe", "changePassword jdoe short",
                                   "changePassword jdoe Longer-Secret1", "listPolicyTypes", "listResourceTypes");
        assertTrue(out, out.contains("jdoe"));
        assertTrue(out, out.contains("name='jdoe'"));
        assertTrue(out, out.contains("at least 8"));
        assertEquals("Longer-Secret1", ((WSUser)_repo.get(Type.USER, "jdoe")).getPassword().decryptToString());
        assertEquals("Longer-Secret1", password(accounts().getProperty("jdoe/password")));
        assertTrue(out, out.contains(LighthouseAccountPolicy.POLICY_TYPE));
        assertTrue(out, out.contains("Local File"));

        // resetPassword marks the password expired; deprovision removes the account but keeps the
        // user, whom reprovision then gives an account again.
        consoleScript("resetPassword jdoe", "deprovision jdoe");
        WSUser user = (WSUser)_repo.get(Type.USER, "jdoe");
        assertTrue(user.isPasswordExpired());
        assertFalse(accounts().containsKey("jdoe/"));

        consoleScript("reprovision jdoe");
        assertTrue(accounts().containsKey("jdoe/"));

        // deleteUser removes the repository user and its account together.
        consoleScript("deleteUser jdoe");
        assertNull(_repo.getIfExists(Type.USER, "jdoe"));
        assertFalse(accounts().containsKey("jdoe/"));
    }
}
