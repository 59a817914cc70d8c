/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.pass;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** The new password of a reset. */
public class ResetPasswordResponse extends Response {

    private String password;

    public ResetPasswordResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, String password) {
        super(errorMessages, status, requestID, error);
        this.password = password;
    }

    protected ResetPasswordResponse() {
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
