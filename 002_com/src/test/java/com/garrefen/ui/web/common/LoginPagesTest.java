package com.garrefen.ui.web.common;

import com.garrefen.ui.web.WebPagesFixture;

import org.junit.Test;

public class LoginPagesTest extends WebPagesFixture {

    @Override
    protected void login() throws Exception {
    }

    @Test
    public void scratch() throws Exception {
        createUser("jdoe", "John", "Secret-123");
        String html = page("login.jsp");
        System.out.println("ADMINPAGE " + html);
        System.out.println("ADMIN " + page("login.jsp", "command", "login", "accountId", "tester", "password", "test-secret"));
        try { com.garrefen.session.SessionFactory.getUserSession("jdoe", new com.garrefen.util.EncryptedData("Secret-123")); } catch (Exception e) { e.printStackTrace(System.out); }
        _sim = new com.garrefen.ui.editor.util.J2EESimulator();
        html = page("user/login.jsp");
        System.out.println("USERPAGE " + html);
        System.out.println("USER " + page("user/login.jsp", "command", "login", "accountId", "jdoe", "password", "Secret-123"));
    }
}
