/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlasync;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** The result of a cancel. */
public class CancelResponse extends Response {

    private String asyncRequestID;

    public CancelResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, String asyncRequestID) {
        super(errorMessages, status, requestID, error);
        this.asyncRequestID = asyncRequestID;
    }

    protected CancelResponse() {
    }

    public String getAsyncRequestID() {
        return asyncRequestID;
    }
}
