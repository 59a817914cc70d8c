/*
 * Builds the exception from a prepared Message or from a policy name and detail text.
 */
package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * PolicyMissing exceptions are thrown when a required policy is missing.
 */
public class PolicyMissing extends GarrefenException {
    public static final String code_id = "$Id: PolicyMissing.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public PolicyMissing(Message message) {
        super(message);
    }

    /**
     * Reuses the PL_POLICY_VIOLATION catalog key, with the policy name and detail text as its two
     * arguments.
     */
    public PolicyMissing(String policyName, String message) {
        super(new Message("PL_POLICY_VIOLATION", policyName, message));
    }
}
