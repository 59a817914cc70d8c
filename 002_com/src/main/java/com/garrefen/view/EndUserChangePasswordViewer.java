package com.garrefen.view;

/**
 * The password view of the end user's change password page ("EndUserChangePassword:<name>").
 */
public class EndUserChangePasswordViewer extends PasswordViewer {

    public static final String code_id =
        "$Id: EndUserChangePasswordViewer.java,v 1.1 2026/12/17 devuser Exp $";
}
