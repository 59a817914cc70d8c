/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.pass;

import org.openspml.v2.msg.spml.BatchableRequest;
import org.openspml.v2.msg.spml.PSOIdentifier;

/** Expires the password of an object. */
public class ExpirePasswordRequest extends BatchableRequest {

    private int remainingLogins = 1;
    private PSOIdentifier psoID;

    protected ExpirePasswordRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }

    public int getRemainingLogins() {
        return remainingLogins;
    }
}
