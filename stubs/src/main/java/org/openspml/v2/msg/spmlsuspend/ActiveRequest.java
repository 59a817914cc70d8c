/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsuspend;

import org.openspml.v2.msg.spml.BatchableRequest;
import org.openspml.v2.msg.spml.PSOIdentifier;

/** Asks whether an object is active. */
public class ActiveRequest extends BatchableRequest {

    private PSOIdentifier psoID;

    protected ActiveRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }
}
