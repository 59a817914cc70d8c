package com.garrefen.bulkop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the bulk user ops need from their input.
 */
public class UserOpContext {

    public static final String code_id =
        "$Id: UserOpContext.java,v 1.1 2026/12/17 devuser Exp $";

    /** Ops whose user may be found by correlation when the name is missing. */
    public static final List CORRELATABLE_OPS = Arrays.asList(new String[] {
        "Update", "Delete", "Disable", "Enable", "Unlock", "Deprovision", "Reprovision",
        "ChangePassword", "ResetPassword",
    });

    /** Op -> fields it needs. */
    public static final Map REQUIRED_OP_FIELDS = new HashMap();

    static {
        REQUIRED_OP_FIELDS.put("ChangePassword", Arrays.asList(new String[] { "password" }));
    }
}
