/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlasync;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** The status of asynchronous requests, with the responses of those that ended. */
public class StatusResponse extends Response {

    private String asyncRequestID;
    private List responses = new ArrayList();

    public StatusResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, String asyncRequestID) {
        super(errorMessages, status, requestID, error);
        this.asyncRequestID = asyncRequestID;
    }

    protected StatusResponse() {
    }

    public String getAsyncRequestID() {
        return asyncRequestID;
    }

    public void addResponse(Response response) {
        responses.add(response);
    }
}
