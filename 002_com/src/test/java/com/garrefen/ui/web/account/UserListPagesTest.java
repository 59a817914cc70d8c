package com.garrefen.ui.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.session.Session;
import com.garrefen.ui.LoginHelper;
import com.garrefen.ui.web.WebPagesFixture;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * Users: the accounts list, the find page and the find users page.
 */
public class UserListPagesTest extends WebPagesFixture {

    @Before
    public void createUsers() throws Exception {
        lh("import", "-u", "tester", "-p", _pw.getPath(), "sample/userforms.xml");
        createUser("alice", "Alice", "Secret-123");
        createUser("albert", "Albert", "Secret-123");
        createUser("bob", "Bob", "Secret-123");
        login();
    }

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
    public void listAndFindUsers() throws Exception {
        String html = page("account/list.jsp");
        assertTrue(html, html.contains("alice Alice") && html.contains("albert Albert") && html.contains("bob Bob"));

        page("account/find.jsp?newView=true");
        html = page("account/find.jsp", "command", "Recalculate", "query.accountId", "AL");
        assertTrue(html, html.contains("alice Alice") && html.contains("albert Albert"));
        assertFalse(html, html.contains("bob Bob"));

        // one user found: the page goes on to edit that user; so does the next
        // search, from the form or from a link, to its own one
        assertEquals("redirect:/account/modify.jsp?id=alice",
                     page("account/find.jsp", "command", "Recalculate", "query.accountId", "", "query.firstname", "ali"));
        assertEquals("redirect:/account/modify.jsp?id=bob",
                     page("account/find.jsp", "command", "Recalculate", "query.firstname", "", "query.accountId", "bo"));
        assertEquals("redirect:/account/modify.jsp?id=alice", page("account/find.jsp?newView=true&predefinedQuery=accountId:ali"));
    }

    @Test
    public void findUsersPageShowsTheUsersFound() throws Exception {
        // the form, built from the user interface configuration, posts to its results
        String html = page("account/search.jsp");
        assertTrue(html, html.contains("action='account/searchResults.jsp'")
                   && html.contains("name='FieldSelectAttribute1'"));

        html = page("account/searchResults.jsp", "searchrow", "MatchCheckboxAttribute1",
                    "FieldSelectAttribute1", "name", "MatchSelectAttribute1", "starts with",
                    "MatchTextAttribute1", "al", "command", "Search");
        assertTrue(html, html.contains("alice</a>") && html.contains("albert</a>"));
        assertFalse(html, html.contains("bob"));
        // a user found links to the user form
        assertTrue(html, html.contains("href=\"account/modify.jsp?id="));

        html = page("account/searchResults.jsp", "searchrow", "MatchCheckboxAttribute1",
                    "FieldSelectAttribute1", "name", "MatchSelectAttribute1", "contains",
                    "MatchTextAttribute1", "b", "command", "Search");
        assertTrue(html, html.contains("albert</a>") && html.contains("bob</a>"));
        assertFalse(html, html.contains("alice"));
    }

    @Test
    public void aPredefinedQueryRunsAtOnce() throws Exception {
        String html = page("account/find.jsp?newView=true&predefinedQuery=accountId:al");
        assertTrue(html, html.contains("alice Alice") && html.contains("albert Albert"));
        assertFalse(html, html.contains("bob"));
    }
}
