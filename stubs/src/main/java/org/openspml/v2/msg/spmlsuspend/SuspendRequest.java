/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsuspend;

import org.openspml.v2.msg.spml.BatchableRequest;
import org.openspml.v2.msg.spml.PSOIdentifier;

/** Suspends an object. */
public class SuspendRequest extends BatchableRequest {

    private String effectiveDate;
    private PSOIdentifier psoID;

    protected SuspendRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }
}
