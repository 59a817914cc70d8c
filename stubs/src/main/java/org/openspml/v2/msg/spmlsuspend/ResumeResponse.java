/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsuspend;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** The result of a resume. */
public class ResumeResponse extends Response {

    public ResumeResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error) {
        super(errorMessages, status, requestID, error);
    }

    protected ResumeResponse() {
    }
}
