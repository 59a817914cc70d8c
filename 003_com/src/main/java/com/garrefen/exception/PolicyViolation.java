package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * PolicyViolation exceptions should be thrown by methods in which a
 * password does not meet the requirements of a PasswordPolicy.
 */
public class PolicyViolation extends GarrefenException {
    public static final String code_id = "$Id: PolicyViolation.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public PolicyViolation(Message message) {
        super(message);
    }

    public PolicyViolation(String policyName, String message) {
        super(new Message("PL_POLICY_VIOLATION", policyName, message));
    }
}
