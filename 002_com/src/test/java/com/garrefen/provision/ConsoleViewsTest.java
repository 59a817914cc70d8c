package com.garrefen.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.util.Util;

import java.io.File;

import org.junit.Test;

/**
 * The console's view commands on the User view, and upgradeViews.
 */
public class ConsoleViewsTest extends ProvisioningFixture {

    @Test
    public void vcommandsCreateGetCheckoutUnlockAndCheckInUserViews() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        File f = new File(tmp.getRoot(), "jdoe.xml");

        String out = consoleScript("vcreate User", "vget User:jdoe", "vcheckout User:jdoe " + f.getPath(),
                                   "vunlock " + f.getPath());
        assertTrue(out, out.contains("name='accountId' value='jdoe'"));
        assertTrue(out, out.contains("name='firstname' value='John'"));
        assertTrue(f.exists());
        assertNull(_repo.getLockInfo(Type.USER, "jdoe"));

        consoleScript("vcheckout User:jdoe " + f.getPath());
        Util.writeFile(f, Util.readFile(f.getPath()).replace("value='John'", "value='Jane'"));
        consoleScript("vcheckin " + f.getPath());
        assertEquals("Jane", ((WSUser)_repo.get(Type.USER, "jdoe")).getAttribute("firstname"));
        assertEquals("Jane", accounts().getProperty("jdoe/firstname"));
        assertNull(_repo.getLockInfo(Type.USER, "jdoe"));
    }

    @Test
    public void upgradeViewsRewritesMovedViewAttributesInForms() throws Exception {
        _repo.add(PersistentObject.create("<Configuration name='Old Form'><Extension><Object>"
                                          + "<Attribute name='field' value='garrefen.password'/>"
                                          + "</Object></Extension></Configuration>"), "test");
        consoleScript("upgradeViews");
        String xml = _repo.get(Type.CONFIGURATION, "Old Form").toXml();
        assertTrue(xml, xml.contains("'password.password'"));
    }
}
