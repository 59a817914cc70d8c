/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlasync;

import org.openspml.v2.msg.spml.Request;

/** Cancels an asynchronous request. */
public class CancelRequest extends Request {

    private String asyncRequestID;

    protected CancelRequest() {
    }

    public String getAsyncRequestID() {
        return asyncRequestID;
    }
}
