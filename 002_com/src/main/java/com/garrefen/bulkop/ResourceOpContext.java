/*
 * Lists the fields each resource op type must have on its line, in the map of op type to field
 * list that ParseOptions.setRequiredOpFields reads.
 */
package com.garrefen.bulkop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * What the bulk resource ops need from their input.
 */
public class ResourceOpContext {

    public static final String code_id =
        "$Id: ResourceOpContext.java,v 1.1 2026/12/17 devuser Exp $";

    /** Op -> fields it needs. */
    public static final Map REQUIRED_OP_FIELDS = new HashMap();

    static {
        REQUIRED_OP_FIELDS.put("Create", Arrays.asList(new String[] { "resourceType" }));
        REQUIRED_OP_FIELDS.put("Clone", Arrays.asList(new String[] { "source" }));
        // ChangePassword needs both fields, and toOp reports only the first one missing.
        REQUIRED_OP_FIELDS.put("ChangePassword", Arrays.asList(new String[] { "targetAccount", "password" }));
        REQUIRED_OP_FIELDS.put("ResetPassword", Arrays.asList(new String[] { "targetAccount" }));
    }
}
