/*
 * Tests the recovery pages with nobody logged in, as login is overridden to do nothing. Each test
 * calls setUpRecovery first: it imports the password forms, starts a small SMTP server on a free
 * loopback port in a daemon thread, imports two mail templates that send to that port, and stores
 * a user with an email address and password. The server thread captures each mail's text in
 * _mails, and the tests check that text, the session's loginError attribute and the user read back
 * from the repository. Closing the server socket after each test ends the thread.
 */
package com.garrefen.ui.web.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Answer;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.session.Session;
import com.garrefen.ui.web.WebPagesFixture;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * A forgotten user id or login recovered on the pages of the user
 * interface without logging in: the user is found by email address and
 * mailed the user id (and a new password), or sets a new password after
 * answering the authentication questions.
 */
public class RecoveryPagesTest extends WebPagesFixture {

    ServerSocket _smtp;
    /**
     * Written by the server thread and read by the test thread; the add and lastMail lock on the
     * list itself.
     */
    List _mails = new ArrayList();

    /** Nobody is logged in. */
    @Override
    protected void login() throws Exception {
    }

    @After
    public void stopSmtp() throws Exception {
        // The socket is null when a test never called setUpRecovery.
        if (_smtp != null)
            _smtp.close();
    }

    /**
     * The recovery forms and mail templates, the templates sending to an
     * SMTP server of the test on a free port of localhost, and jdoe with
     * email address jdoe@example.com.
     */
    void setUpRecovery() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/passwordforms.xml");
        // Port 0 asks the system for any free port, with a backlog of 5 and bound to loopback
        // only; the chosen port is read back below for the templates.
        _smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serveSmtp);
        t.setDaemon(true);
        t.start();
        String port = Integer.toString(_smtp.getLocalPort());
        // Both templates send to the test server's port, and the tests match the text that comes
        // out with the login id and new password filled in.
        importXml("<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Garrefen PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n<Garrefen>\n"
                  + "<EmailTemplate name='User ID Recovery' smtpHost='localhost' port='" + port + "' fromAddress='admin@localhost'>"
                  + "<subject>Your user ID</subject><body>Your user ID is $(loginId).</body></EmailTemplate>\n"
                  + "<EmailTemplate name='Login Recovery' smtpHost='localhost' port='" + port + "' fromAddress='admin@localhost'>"
                  + "<subject>Your login</subject><body>User $(loginId), password $(newpass).</body></EmailTemplate>\n"
                  + "</Garrefen>\n");
        // The user is made through a session view with a plain password, then the session is
        // logged out so the pages run without it.
        Session s = session();
        GenericObject view = s.createView("User", null);
        view.put("garrefen.accountId", "jdoe");
        view.put("garrefen.email", "jdoe@example.com");
        view.put("password.password", "Secret-123");
        s.checkinView(view, null);
        s.logout();
    }

    /** A plain SMTP server keeping the data of each mail it is given. */
    void serveSmtp() {
        try {
            while (true) {
                // Connections are served one at a time, each closed by the try when the client
                // quits or disconnects.
                try (Socket c = _smtp.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                    PrintWriter out = new PrintWriter(c.getOutputStream(), true);
                    // An SMTP client waits for this 220 greeting before it sends any command.
                    out.print("220 localhost\r\n");
                    out.flush();
                    String line;
                    while ((line = in.readLine()) != null) {
                        String cmd = line.toUpperCase();
                        // Commands are matched on their upper-cased start; any command other than
                        // DATA and QUIT is answered 250, so HELO, MAIL and RCPT are accepted
                        // without checks.
                        if (cmd.startsWith("DATA")) {
                            out.print("354 go ahead\r\n");
                            out.flush();
                            StringBuffer mail = new StringBuffer();
                            // Reads up to the lone dot line that ends SMTP data; headers and body
                            // are kept together, which is why the tests find the To header in the
                            // text.
                            while ((line = in.readLine()) != null && !line.equals("."))
                                mail.append(line).append('\n');
                            synchronized (_mails) {
                                _mails.add(mail.toString());
                            }
                            out.print("250 ok\r\n");
                        }
                        else if (cmd.startsWith("QUIT")) {
                            out.print("221 bye\r\n");
                            out.flush();
                            break;
                        }
                        else {
                            out.print("250 ok\r\n");
                        }
                        out.flush();
                    }
                }
            }
        }
        catch (Exception e) {
            // closed at the end of the test
        }
    }

    String lastMail() {
        synchronized (_mails) {
            return _mails.isEmpty() ? null : (String)_mails.get(_mails.size() - 1);
        }
    }

    @Test
    public void forgottenUserIdIsMailedToTheUsersAddress() throws Exception {
        setUpRecovery();
        String form = page("user/lookupUserId.jsp");
        assertTrue(form, form.contains("name='email'"));
        assertTrue(form, form.contains("value=&#39;Save&#39;"));

        String next = page("user/lookupUserId.jsp", "command", "Save", "email", "jdoe@example.com");
        // On success the page redirects to the login page; loginError is appended to the message
        // to explain a failure.
        assertTrue(next + " " + _sim.getSession().getAttribute("loginError"), next.startsWith("redirect:/user/login.jsp"));
        String mail = lastMail();
        assertNotNull(mail);
        assertTrue(mail, mail.contains("To: jdoe@example.com"));
        assertTrue(mail, mail.contains("Your user ID is jdoe."));

        // an address nobody has: back to the look-up page with the error
        next = page("user/lookupUserId.jsp", "command", "Save", "email", "nobody@example.com");
        assertTrue(next, next.startsWith("redirect:/user/lookupUserId.jsp"));
        assertNotNull(_sim.getSession().getAttribute("loginError"));

        // an address two users have names neither: nothing is mailed
        Session s = session();
        GenericObject view = s.createView("User", null);
        view.put("garrefen.accountId", "jdoe2");
        // This address differs from the first user's only in case, and the look-up treats both as
        // the same address, so two users match.
        view.put("garrefen.email", "JDOE@example.com");
        s.checkinView(view, null);
        s.logout();
        // The error left by the previous look-up is cleared so the assertion below proves the new
        // attempt set one again.
        _sim.getSession().removeAttribute("loginError");
        next = page("user/lookupUserId.jsp", "command", "Save", "email", "jdoe@example.com");
        assertTrue(next, next.startsWith("redirect:/user/lookupUserId.jsp"));
        assertNotNull(_sim.getSession().getAttribute("loginError"));
        String error = String.valueOf(_sim.getSession().getAttribute("loginError"));
        assertTrue(error, error.contains("jdoe@example.com") && !error.contains("jdoe2"));
        // Only the first look-up sent a mail; neither failing look-up added one.
        assertEquals(1, _mails.size());
    }

    @Test
    public void recoveredLoginGetsANewPasswordByMail() throws Exception {
        setUpRecovery();
        String next = page("user/loginRecovery.jsp", "command", "Save", "email", "jdoe@example.com");
        assertTrue(next + " " + _sim.getSession().getAttribute("loginError"), next.startsWith("redirect:/user/login.jsp"));
        // The new password is taken from the mail text and compared with the stored one, which the
        // recovery also marks expired.
        Matcher m = Pattern.compile("User jdoe, password (\\S+)\\.").matcher(String.valueOf(lastMail()));
        assertTrue(lastMail(), m.find());
        WSUser jdoe = (WSUser)_repo.get(Type.USER, "jdoe");
        assertEquals(m.group(1), jdoe.getPassword().decryptToString());
        assertTrue(jdoe.isPasswordExpired());
    }

    @Test
    public void anonymousUserSetsANewPasswordWithTheAnswers() throws Exception {
        setUpRecovery();
        Session s = session();
        // The answers are set through a session checkout so the page has a question to ask;
        // logging out leaves the pages anonymous.
        WSUser jdoe = (WSUser)s.checkoutObject(Type.USER, "jdoe", null);
        jdoe.setAnswers(new Answer[] { new Answer("color", "Blue", "User Interface") });
        s.checkinObject(jdoe, null);
        s.logout();

        String form = page("user/anonResetPassword.jsp?accountId=jdoe&next=user/anonMenu.jsp");
        assertTrue(form, form.contains("name='answers.color'"));
        assertTrue(form, form.contains("name='password.confirmPassword'"));

        // a wrong answer: the page asks again
        String again = page("user/anonResetPassword.jsp", "command", "Save", "answers.color", "red",
                            "password.password", "Fresh-321", "password.confirmPassword", "Fresh-321");
        assertTrue(again, again.contains("One or more questions were answered incorrectly."));
        assertEquals("Secret-123", ((WSUser)_repo.get(Type.USER, "jdoe")).getPassword().decryptToString());

        assertEquals("redirect:/user/anonMenu.jsp",
                     page("user/anonResetPassword.jsp", "command", "Save", "answers.color", "blue",
                          "password.password", "Fresh-321", "password.confirmPassword", "Fresh-321"));
        assertEquals("Fresh-321", ((WSUser)_repo.get(Type.USER, "jdoe")).getPassword().decryptToString());
        // A successful reset leaves the account id in _anonUser, which the anonymous menu then
        // shows.
        assertEquals("jdoe", _sim.getSession().getAttribute("_anonUser"));
        String menu = page("user/anonMenu.jsp");
        assertTrue(menu, menu.contains("jdoe"));

        // the anonymous login asks the questions of the user named on its page
        String asked = submit(page("user/anonLogin.jsp?next=user/anonMenu.jsp"), "command", "Save", "anonymousUser", "jdoe");
        assertTrue(asked, asked.contains("name='answers.color'"));
        assertEquals("redirect:/user/anonMenu.jsp", submit(asked, "command", "Save", "anonymousUser", "jdoe", "answers.color", "blue"));
    }
}
