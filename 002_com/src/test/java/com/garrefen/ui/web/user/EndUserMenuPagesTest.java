package com.garrefen.ui.web.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.PersistentObject;
import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.Locale;

import org.junit.Test;

/**
 * The end-user menus (the links of sample/userforms.xml), finding objects
 * and the results page.
 */
public class EndUserMenuPagesTest extends WebPagesFixture {

    /**
     * Logs in as the login page does, pooling a new session: a session
     * pooled by an earlier test belongs to a server that has stopped.
     */
    @Override
    protected void login() throws Exception {
        Session s = session();
        s.setLocale(Locale.US);
        LoginHelper.poolSession(s, _sim.getSession(), null);
    }

    @Test
    public void menusOpenWithTheirLinksAndObjectsAreFound() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/userforms.xml");
        _repo.add(PersistentObject.create("<Role name='Clerk'/>"), "test");
        _repo.add(PersistentObject.create("<Role name='Manager'/>"), "test");
        login();

        String html = page("user/main.jsp");
        assertTrue(html, html.contains("href='user/edit.jsp?newView=true'"));
        assertTrue(html, html.contains("href='user/request.jsp'"));

        html = page("user/request.jsp");
        assertTrue(html, html.contains("href='user/findObjects.jsp?objectType=Role&amp;newView=true'"));

        page("user/findObjects.jsp?objectType=Role&newView=true");
        // the form posts back to the page, which keeps the view of the type asked for
        html = page("user/findObjects.jsp", "command", "Recalculate", "query.name", "cl");
        assertTrue(html, html.contains("Clerk"));
        assertFalse(html, html.contains("Manager"));

        html = page("user/results.jsp");
        assertTrue(html, html.contains("action='user/results.jsp'"));
    }

    @Test
    public void endUserFindsRoles() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/userforms.xml");
        _repo.add(PersistentObject.create("<Role name='Clerk'/>"), "test");
        createUser("jdoe", "John", "Secret-123");
        page("user/login.jsp", "command", "login", "accountId", "jdoe", "password", "Secret-123");
        page("user/findObjects.jsp?objectType=Role&newView=true");
        String html = page("user/findObjects.jsp", "command", "Recalculate", "query.name", "cl");
        assertTrue(html, html.contains("Clerk"));
    }

    @Test
    public void menusOpenWithoutTheirForms() throws Exception {
        // a menu whose form is not in the repository opens empty
        String html = page("user/main.jsp");
        assertTrue(html, html.contains("action='user/main.jsp'"));
        html = page("user/request.jsp");
        assertTrue(html, html.contains("action='user/request.jsp'"));
    }
}
