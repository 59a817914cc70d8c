/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlbatch;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** The responses of a batch, in order. */
public class BatchResponse extends Response {

    private List responses = new ArrayList();

    public BatchResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error) {
        super(errorMessages, status, requestID, error);
    }

    protected BatchResponse() {
    }

    public void addResponse(Response response) {
        responses.add(response);
    }

    public List getResponses() {
        return responses;
    }
}
