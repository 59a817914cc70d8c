package com.garrefen.view;

import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

/**
 * The page after a login was recovered ("LoginRecoveryResults"): the
 * messages the recovery left, with the form "Login Recovery Results
 * Form" when there is one.
 */
public class LoginRecoveryResultsViewer extends LookupUserIdResultsViewer {

    public static final String code_id =
        "$Id: LoginRecoveryResultsViewer.java,v 1.1 2026/12/17 devuser Exp $";

    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        return "Login Recovery Results Form";
    }
}
