/*
 * Drives the console's view commands on the User view and its conversion commands upgradeViews,
 * convert, convertRoles and rule, each through consoleScript as tester. The checks look at the
 * console's printed output, at repository objects and their locks, and at the account file of
 * Accounts. The view test walks a lock cycle. vcheckout writes the view to a file and locks the
 * user, and vunlock and vcheckin each leave the user unlocked. vcheckin also pushes an edited
 * value to both the user and its account.
 */
package com.garrefen.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Permission;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.util.Util;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * The console's view commands on the User view, and upgradeViews,
 * convert and convertRoles.
 */
public class ConsoleViewsTest extends ProvisioningFixture {

    @Test
    public void vcommandsCreateGetCheckoutUnlockAndCheckInUserViews() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        File f = new File(tmp.getRoot(), "jdoe.xml");

        // vcreate prints a blank User view and vget the user's view, whose attributes appear as
        // name and value pairs; vunlock drops the lock that vcheckout took, without saving.
        String out = consoleScript("vcreate User", "vget User:jdoe", "vcheckout User:jdoe " + f.getPath(),
                                   "vunlock " + f.getPath());
        assertTrue(out, out.contains("name='accountId' value='jdoe'"));
        assertTrue(out, out.contains("name='firstname' value='John'"));
        assertTrue(f.exists());
        assertNull(_repo.getLockInfo(Type.USER, "jdoe"));

        consoleScript("vcheckout User:jdoe " + f.getPath());
        // The second checkout locks the user again; the value is edited as plain text in the file,
        // then vcheckin stores it and must leave no lock.
        Util.writeFile(f, Util.readFile(f.getPath()).replace("value='John'", "value='Jane'"));
        consoleScript("vcheckin " + f.getPath());
        assertEquals("Jane", ((WSUser)_repo.get(Type.USER, "jdoe")).getAttribute("firstname"));
        assertEquals("Jane", accounts().getProperty("jdoe/firstname"));
        assertNull(_repo.getLockInfo(Type.USER, "jdoe"));
        // the check-in kept the password as it was
        assertEquals("Secret-123", ((WSUser)_repo.get(Type.USER, "jdoe")).getPassword().decryptToString());
    }

    @Test
    public void upgradeViewsRewritesMovedViewAttributesInForms() throws Exception {
        // The form refers to a field by its old view path; upgradeViews must rewrite the stored
        // form so the field uses the path password.password.
        _repo.add(PersistentObject.create("<Configuration name='Old Form'><Extension><Object>"
                                          + "<Attribute name='field' value='garrefen.password'/>"
                                          + "</Object></Extension></Configuration>"), "test");
        consoleScript("upgradeViews");
        String xml = _repo.get(Type.CONFIGURATION, "Old Form").toXml();
        assertTrue(xml, xml.contains("'password.password'"));
    }

    @Test
    public void convertMakesUsersOfAdministratorsAndConvertRolesPoliciesOfOldRoles() throws Exception {
        // Administrator is a type of old releases, outside the Configurator's capabilities
        WSUser tester = (WSUser)_repo.checkout(Type.USER, "tester", "test");
        // The permission is stored through a checkout and checkin of tester, so the later console
        // session runs with view and list rights on Administrator objects.
        tester.setPermissions(new Permission[] { new Permission(Type.ADMINISTRATOR, new Right[] { Right.VIEW, Right.LIST }) });
        _repo.checkin(tester, "test");
        _repo.add(PersistentObject.create("<Administrator name='olda' email='olda@example.com'><MemberObjectGroups>"
                                          + "<ObjectRef type='ObjectGroup' id='#ID#Top' name='Top'/>"
                                          + "</MemberObjectGroups></Administrator>"), "test");
        _repo.add(PersistentObject.create("<Role name='Old Role' questionPolicy='Any'><AuthenticationQuestions>"
                                          + "<Question id='q1'>First pet?</Question></AuthenticationQuestions></Role>"), "test");

        // convert makes a user carrying the administrator's email; convertRoles makes a Lighthouse
        // account policy named after the role, whose question policy "Any" becomes "any".
        String out = consoleScript("convert Administrator User", "convertRoles");
        assertEquals(out, "olda@example.com", ((WSUser)_repo.get(Type.USER, "olda")).getEmail());
        Policy policy = (Policy)_repo.get(Type.POLICY, "Old Role");
        assertEquals(LighthouseAccountPolicy.POLICY_TYPE, policy.getPolicyType());
        assertEquals("any", policy.getPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath(
                                 LighthouseAccountPolicy.ALL_INTERFACES, LighthouseAccountPolicy.ATT_QUESTION_POLICY)));
        // the role's questions are those the policy asks at login
        Object questions = policy.getPolicyAttribute(LighthouseAccountPolicy.getQuestionAttrPath(
                                 LighthouseAccountPolicy.ALL_INTERFACES, LighthouseAccountPolicy.ATT_QUESTIONS));
        // The questions are read at the path for all interfaces and come back as a list of
        // Question objects.
        assertEquals("First pet?", ((LighthouseAccountPolicy.Question)((List)questions).get(0)).getQuestion());
    }

    @Test
    public void ruleGetsEveryArgumentPair() throws Exception {
        // The words after the rule name are taken as name and value pairs, so a is "left-" and b
        // is "right", and the concat gives "left-right".
        _repo.add(PersistentObject.create("<Rule name='Join'><concat><ref>a</ref><ref>b</ref></concat></Rule>"), "test");
        String out = consoleScript("rule Join a left- b right");
        assertTrue(out, out.contains("left-right"));
    }
}
