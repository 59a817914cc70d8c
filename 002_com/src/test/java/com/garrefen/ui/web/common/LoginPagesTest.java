/*
 * Drives the login pages with nobody logged in beforehand, since login is overridden to do
 * nothing. Each test posts the login form's command with credentials and tells success from
 * failure by whether the answer starts with redirect: and whether the _wsSubj attribute is in the
 * HTTP session; the expired and forgotten password cases then go on from the page that came back.
 */
package com.garrefen.ui.web.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Answer;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

/**
 * Logging in at the login pages of the user and administrator interfaces:
 * the login page leaves the subject in the HTTP session and sends the user
 * to the end-user menu or the administrator to the home page; a wrong
 * password keeps the user on the page with the error, an expired one gets
 * the change password form there; a forgotten one goes to the questions,
 * and their right answers to the end-user menu.
 */
public class LoginPagesTest extends WebPagesFixture {

    /** Nobody is logged in. */
    @Override
    protected void login() throws Exception {
    }

    @Test
    public void endUserLogsInToTheMenuAndAWrongPasswordShowsTheError() throws Exception {
        // The end-user forms are imported here; the administrator test below runs without this
        // import.
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/userforms.xml");
        createUser("jdoe", "John", "Secret-123");

        String form = page("user/login.jsp");
        assertTrue(form, form.contains("name='accountId'"));
        assertTrue(form, form.contains("type='password' name='password'"));

        String html = page("user/login.jsp", "command", "login", "accountId", "jdoe", "password", "Wrong-123");
        assertTrue(html, html.contains("class='errors'"));
        // The page comes back with the typed account id kept in its field.
        assertTrue(html, html.contains("value='jdoe'"));
        // _wsSubj is where a successful login leaves the subject, so its absence shows nobody was
        // logged in.
        assertNull(_sim.getSession().getAttribute("_wsSubj"));

        String next = page("user/login.jsp", "command", "login", "accountId", "jdoe", "password", "Secret-123");
        assertTrue(next, next.startsWith("redirect:/user/main.jsp"));
        html = page("user/main.jsp");
        assertTrue(html, html.contains("href='user/changePassword.jsp'"));
        assertTrue(html, html.contains("href='user/logout.jsp'"));

        // Logout answers with a redirect to the end-user login page and removes the subject from
        // the session.
        assertEquals("redirect:/user/login.jsp", page("user/logout.jsp"));
        assertNull(_sim.getSession().getAttribute("_wsSubj"));
    }

    @Test
    public void anExpiredPasswordIsChangedAtLogin() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/passwordforms.xml");
        createUser("jdoe", "John", "Secret-123");
        // The user is checked out, marked expired and checked back in, so the repository holds the
        // expired state the login reads.
        WSUser jdoe = (WSUser)_repo.checkout(Type.USER, "jdoe", "test");
        jdoe.expirePassword();
        _repo.checkin(jdoe, "test");

        String html = page("user/login.jsp", "command", "login", "accountId", "jdoe", "password", "Secret-123");
        // An expired password gives no redirect; the login page answers with the change password
        // fields instead.
        assertFalse(html, html.startsWith("redirect:"));
        assertTrue(html, html.contains("name='resourceAccounts.confirmPassword'"));
        // Posts back the form just returned with the new password in both fields; decrypting the
        // stored password below proves the change was saved.
        String next = submit(html, "command", "change", "resourceAccounts.password", "Newer-456", "resourceAccounts.confirmPassword", "Newer-456");
        assertTrue(next, next.startsWith("redirect:/user/"));
        assertEquals("Newer-456", ((WSUser)_repo.get(Type.USER, "jdoe")).getPassword().decryptToString());
    }

    @Test
    public void forgotPasswordGoesToTheQuestionsAndTheRightAnswersToTheMenu() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        WSUser jdoe = (WSUser)_repo.checkout(Type.USER, "jdoe", "test");
        jdoe.setAnswers(new Answer[] { new Answer("color", "Blue", "User Interface") });
        _repo.checkin(jdoe, "test");
        String next = page("user/login.jsp", "command", "forgot_password", "accountId", "jdoe");
        // The loginError attribute is added to the message so a missing redirect shows why.
        assertTrue(next + " " + _sim.getSession().getAttribute("loginError"), next.startsWith("redirect:/user/questionLogin.jsp"));
        String html = page(next.substring("redirect:/".length()));
        assertTrue(html, html.contains("name='anonymousUser'"));

        String asked = submit(html, "command", "Save", "anonymousUser", "jdoe");
        assertTrue(asked, asked.contains("name='answers.color'"));
        // A wrong answer keeps the user on the question page; the stored answer Blue is then
        // matched by the lower-case blue.
        String again = submit(asked, "command", "Save", "anonymousUser", "jdoe", "answers.color", "red");
        assertFalse(again, again.startsWith("redirect:"));
        assertEquals("redirect:/user/anonMenu.jsp", submit(asked, "command", "Save", "anonymousUser", "jdoe", "answers.color", "blue"));
    }

    @Test
    public void administratorLogsInToTheHomePageAndAWrongPasswordShowsTheError() throws Exception {
        // The administrator interface uses the login page at the root and the built-in
        // Configurator account.
        String html = page("login.jsp", "command", "login", "accountId", "Configurator", "password", "wrong");
        assertTrue(html, html.contains("class='errors'"));
        assertNull(_sim.getSession().getAttribute("_wsSubj"));

        String next = page("login.jsp", "command", "login", "accountId", "Configurator", "password", "configurator");
        assertTrue(next, next.startsWith("redirect:/home/index.jsp"));
        html = page("home/index.jsp");
        assertTrue(html, html.contains("href='home/resourceStatus.jsp'"));

        assertEquals("redirect:/login.jsp", page("logout.jsp"));
        assertNull(_sim.getSession().getAttribute("_wsSubj"));
    }
}
