package com.garrefen.policy;

import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Policy;
import com.garrefen.util.GarrefenException;

import java.util.List;
import java.util.Map;

/**
 * The code behind a policy type: checks a value against a policy.
 */
public abstract class PolicyImplementation {

    public static final String code_id =
        "$Id: PolicyImplementation.java,v 1.1 2026/12/17 devuser Exp $";

    /** Rule value meaning "no limit: every character may be of this type". */
    public static final Integer ALL_CHARS = Integer.valueOf(-1);

    protected LighthouseContext _context;

    public void setContext(LighthouseContext context) {
        _context = context;
    }

    /** The policy type this implementation serves. */
    public abstract String getPolicyType();

    /**
     * Checks a value against the policy; throws PolicyViolation listing
     * every rule it breaks.
     *
     * @param policy the policy
     * @param value the value (a String or EncryptedData)
     * @param attributes attributes of the owner the value may not contain
     * @param history earlier values (EncryptedData or String) it may not repeat
     * @param owner the kind of owner, e.g. "Lighthouse" or a resource name
     */
    public abstract void check(Policy policy, Object value, Map attributes, List history, String owner)
        throws GarrefenException;
}
