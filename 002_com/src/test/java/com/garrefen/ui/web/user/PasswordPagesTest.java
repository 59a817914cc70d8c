/*
 * Checks the administrator and end-user password pages through the fixture's helpers: lh imports
 * the sample password forms, createUser adds an account, page and submit post to the JSPs, and
 * password() reads the stored password back to show whether a save took effect. A save that
 * succeeds returns a "redirect:" string, while a refused one returns the page HTML. Account
 * policies are added to the repository before the pages that depend on them are used. The first
 * policy refuses short passwords, and the second supplies the questions that the answers page
 * asks.
 */
package com.garrefen.ui.web.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Answer;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Policy;
import com.garrefen.object.Subject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.policy.StringQualityPolicy;
import com.garrefen.security.authn.LoginModule;
import com.garrefen.server.Server;
import com.garrefen.session.SessionFactory;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Passwords changed on the pages: another user's by an administrator
 * (changed or reset), and one's own; and one's own answers.
 */
public class PasswordPagesTest extends WebPagesFixture {

    /** Logs tester in as the login page does, pooling the session. */
    @Override
    protected void login() throws Exception {
        // Unlike the menu tests, this sets no locale; it only places the fixture's tester session
        // in the simulated servlet session, so that the admin pages act as tester.
        LoginHelper.poolSession(session(), _sim.getSession(), null);
    }

    String password(String user) throws Exception {
        // Decrypts the stored password so that assertions compare plain text; the USER object is
        // cast to WSUser.
        return ((WSUser)_repo.get(Type.USER, user)).getPassword().decryptToString();
    }

    /** Passwords shorter than 8 characters break the default account policy. */
    void minimumLengthPolicy() throws Exception {
        // With MIN_LENGTH 8, "Short-1" (7 characters) is refused and "Longer-pw-9" (11 characters)
        // is accepted.
        Policy strong = new Policy();
        strong.setName("Strong Password");
        strong.setImplementation(StringQualityPolicy.class.getName());
        strong.setPolicyAttribute(StringQualityPolicy.MIN_LENGTH, 8);
        _repo.add(strong, "test");
        Policy account = new Policy();
        account.setName("Default Lighthouse Account Policy");
        account.setImplementation(LighthouseAccountPolicy.class.getName());
        // The account policy names its password policy by name, so this value must match the name
        // set on the quality policy above.
        account.setPolicyAttribute(LighthouseAccountPolicy.ATT_PASSWORD_POLICY, "Strong Password");
        addDefaultAccountPolicy(account);
    }

    /** The default account policy is found by its id. */
    void addDefaultAccountPolicy(Policy account) throws Exception {
        // Inserts an id attribute just after the element name in the serialized XML, so the policy
        // is stored under the fixed id that PolicyManager uses for the default account policy.
        _repo.add(PersistentObject.create(account.toXml().replace(
            "<Policy ", "<Policy id='" + PolicyManager.DEFAULT_LIGHTHOUSE_ACCOUNT_POLICY + "' ")), "test");
    }

    @Test
    public void administratorChangesAnotherUsersPassword() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/passwordforms.xml");
        minimumLengthPolicy();
        createUser("jdoe", "John", "Secret-123");
        // Opens the change form for the created user; the field check confirms that the imported
        // form is the one in use.
        String form = page("admin/changeUserPassword.jsp?id=jdoe");
        assertTrue(form, form.contains("name='resourceAccounts.password'"));

        // too short: the page shows the refusal and nothing changes
        String refused = submit(form, "command", "Save",
                                "resourceAccounts.password", "Short-1", "resourceAccounts.confirmPassword", "Short-1");
        // Not redirected: the same page comes back, carrying the policy's message.
        assertFalse(refused, refused.startsWith("redirect:"));
        assertTrue(refused, refused.contains("Must be at least 8 characters long"));
        // The refused save left the stored password as it was created.
        assertEquals("Secret-123", password("jdoe"));

        // Submitting from the refused page posts its form state again, this time with an
        // 11-character password, which passes the policy.
        assertEquals("redirect:/home/index.jsp",
                     submit(refused, "command", "Save",
                            "resourceAccounts.password", "Longer-pw-9", "resourceAccounts.confirmPassword", "Longer-pw-9"));
        assertEquals("Longer-pw-9", password("jdoe"));
    }

    @Test
    public void resetAndOwnPasswords() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/passwordforms.xml");
        createUser("jdoe", "John", "Secret-123");
        // a reset gives a new password that has expired
        assertEquals("redirect:/admin/resetUserPasswordResults.jsp", page("admin/resetUserPassword.jsp?id=jdoe", "command", "Save"));
        // The reset stored a generated password that differs from the old one, and marked it
        // expired.
        WSUser jdoe = (WSUser)_repo.get(Type.USER, "jdoe");
        assertFalse(jdoe.getPassword().decryptToString().equals("Secret-123"));
        assertTrue(jdoe.isPasswordExpired());
        // the results page shows the new password to the administrator
        String shown = page("admin/resetUserPasswordResults.jsp");
        // The results page shows the generated password as stored, which is read back from the
        // reloaded user.
        assertTrue(shown, shown.contains(jdoe.getPassword().decryptToString()));

        // the administrator's own password: the confirmation must match
        String refused = page("admin/changeself.jsp", "command", "Save",
                              "password.password", "Mine-456", "password.confirmPassword", "Mine-457");
        // The confirmation "Mine-457" does not match "Mine-456", so nothing is saved and tester
        // keeps the fixture's "test-secret".
        assertFalse(refused, refused.startsWith("redirect:"));
        assertEquals("test-secret", password("tester"));
        // Once the confirmation matches, the page redirects home and the new password is stored
        // for tester.
        assertEquals("redirect:/home/index.jsp",
                     page("admin/changeself.jsp", "command", "Save",
                          "password.password", "Mine-456", "password.confirmPassword", "Mine-456"));
        assertEquals("Mine-456", password("tester"));
    }

    @Test
    public void endUserChangesOwnPasswordAndAnswers() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/passwordforms.xml");
        createUser("jdoe", "John", "Secret-123");
        // jdoe logged in to the user interface, as its login page leaves him
        Subject subject = LoginModule.getSubject(Server.getServer().getCache(), (WSUser)_repo.get(Type.USER, "jdoe"));
        // The application option must be "User Interface", the same name later used to read the
        // answers back.
        subject.setOption(Subject.APPLICATION, "User Interface");
        // Replaces tester's pooled session with one for the created user, so that the user pages
        // act for that account.
        LoginHelper.poolSession(SessionFactory.getSession(subject, "User Interface", "User"), _sim.getSession(), null);

        String form = page("user/changePassword.jsp");
        assertTrue(form, form.contains("name='password.confirmPassword'"));
        // The end-user change redirects to its own results page instead of going home.
        assertEquals("redirect:/user/changePasswordResults.jsp",
                     page("user/changePassword.jsp", "command", "Save",
                          "password.password", "Mine-789", "password.confirmPassword", "Mine-789"));
        assertEquals("Mine-789", password("jdoe"));

        // and the answers to the questions of the account policy
        Policy account = new Policy();
        // This policy has a single question keyed "color" and no password policy, and it is added
        // only after the password change.
        account.setName("Default Lighthouse Account Policy");
        account.setImplementation(LighthouseAccountPolicy.class.getName());
        List questions = new ArrayList();
        questions.add(new LighthouseAccountPolicy.Question("color", "Favourite colour?"));
        account.setPolicyAttribute(LighthouseAccountPolicy.ATT_QUESTIONS, questions);
        addDefaultAccountPolicy(account);
        String answers = page("user/changeAnswers.jsp");
        assertTrue(answers, answers.contains("Favourite colour?"));
        // the page stays, with the result
        String saved = page("user/changeAnswers.jsp", "command", "Save", "answers.color", "Blue");
        // The answers page stays in place after a save instead of redirecting.
        assertFalse(saved, saved.startsWith("redirect:"));
        // Answers are read per application, here the one set on the subject.
        Answer[] kept = ((WSUser)_repo.get(Type.USER, "jdoe")).getAnswers("User Interface");
        assertEquals(1, kept.length);
        // "Blue" is submitted and "BLUE" is stored, so the answer is kept in upper case.
        assertEquals("BLUE", kept[0].getAnswer().decryptToString());
    }
}
