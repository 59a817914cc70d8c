package com.garrefen.view;

/**
 * The password view of the administrator's change password page ("AdminChangePassword:<name>").
 */
public class AdminChangePasswordViewer extends PasswordViewer {

    public static final String code_id =
        "$Id: AdminChangePasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";
}
