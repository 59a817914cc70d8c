/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlasync;

import org.openspml.v2.msg.spml.Request;

/** Asks for the status of asynchronous requests. */
public class StatusRequest extends Request {

    private String asyncRequestID;
    private boolean returnResults;

    protected StatusRequest() {
    }

    public String getAsyncRequestID() {
        return asyncRequestID;
    }

    public boolean getReturnResults() {
        return returnResults;
    }
}
