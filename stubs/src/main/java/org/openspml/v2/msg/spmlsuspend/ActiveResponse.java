/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsuspend;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** Whether the object is active. */
public class ActiveResponse extends Response {

    private Boolean active;

    public ActiveResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, Boolean active) {
        super(errorMessages, status, requestID, error);
        this.active = active;
    }

    protected ActiveResponse() {
    }

    public boolean getActive() {
        return active != null && active.booleanValue();
    }

    public void setActive(boolean active) {
        this.active = Boolean.valueOf(active);
    }
}
