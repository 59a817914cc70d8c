/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.pass;

import org.openspml.v2.msg.spml.BatchableRequest;
import org.openspml.v2.msg.spml.PSOIdentifier;

/** Asks whether a password would be accepted for an object. */
public class ValidatePasswordRequest extends BatchableRequest {

    private PSOIdentifier psoID;
    private String password;

    protected ValidatePasswordRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }

    public String getPassword() {
        return password;
    }
}
