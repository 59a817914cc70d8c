package com.garrefen.provision;

import com.garrefen.object.GarrefenResult;

/**
 * What the provisioner reports in a GarrefenResult beside errors: one
 * named result per account whose password it changed.
 */
public class ProvisionResult {

    public static final String code_id =
        "$Id: ProvisionResult.java,v 1.1 2026/12/17 devuser Exp $";

    static final String PASSWORD_CHANGED = "passwordChanged:";

    private ProvisionResult() {
    }

    /** Records that the password of the account on a resource was changed. */
    public static void setAccountPasswordChanged(String resourceName, GarrefenResult result) {
        result.setNamedResult(PASSWORD_CHANGED + resourceName, "string", "true");
    }

    /** True when the result says the password on the resource was changed. */
    public static boolean accountPasswordChanged(String resourceName, GarrefenResult result) {
        return result != null && result.getNamedResultValue(PASSWORD_CHANGED + resourceName) != null;
    }
}
