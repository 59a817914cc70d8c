/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.pass;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** Whether the password is valid. */
public class ValidatePasswordResponse extends Response {

    private Boolean valid;

    public ValidatePasswordResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, Boolean valid) {
        super(errorMessages, status, requestID, error);
        this.valid = valid;
    }

    protected ValidatePasswordResponse() {
    }

    public void setValid(boolean valid) {
        this.valid = Boolean.valueOf(valid);
    }
}
