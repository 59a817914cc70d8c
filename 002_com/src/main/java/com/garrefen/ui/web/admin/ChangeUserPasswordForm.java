/*
 * Supplies the change-password names to UserPasswordForm. ChangeUserPassword prefixes the view id
 * and the session attribute, and changePasswordSelection becomes the resultsForm of the account
 * find URL.
 */
package com.garrefen.ui.web.admin;

public class ChangeUserPasswordForm extends UserPasswordForm
{
    /** CVS version. */
    public static final String code_id = "$Id: ChangeUserPasswordForm.java,v 1.2 2008/11/05 21:57:28 builder Exp $";

    private static final String VS_CHANGEUSERPASSWORD = "ChangeUserPassword";
    private static final String ST_CHANGEPASSWORD = "changePasswordSelection";

    protected String getViewSourceTarget() {
        return VS_CHANGEUSERPASSWORD;
    }

    protected String getSelectionTarget() {
        return ST_CHANGEPASSWORD;
    }
}
