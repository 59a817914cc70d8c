/*
 * Supplies the reset-password names to UserPasswordForm. ResetUserPassword prefixes the view id
 * and the session attribute, and resetPasswordSelection becomes the resultsForm of the account
 * find URL.
 */
package com.garrefen.ui.web.admin;

public class ResetUserPasswordForm extends UserPasswordForm
{
    /** CVS version. */
    public static final String code_id = "$Id: ResetUserPasswordForm.java,v 1.2 2008/11/05 21:57:28 builder Exp $";

    private static final String VS_RESETUSERPASSWORD = "ResetUserPassword";
    private static final String ST_RESETPASSWORD = "resetPasswordSelection";

    protected String getViewSourceTarget() {
        return VS_RESETUSERPASSWORD;
    }

    protected String getSelectionTarget() {
        return ST_RESETPASSWORD;
    }
}
