/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** The result of a delete. */
public class DeleteResponse extends Response {

    public DeleteResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error) {
        super(errorMessages, status, requestID, error);
    }

    protected DeleteResponse() {
    }
}
