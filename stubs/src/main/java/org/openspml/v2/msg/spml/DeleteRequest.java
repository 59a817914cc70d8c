/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** Deletes an object. */
public class DeleteRequest extends BatchableRequest {

    private PSOIdentifier psoID;

    protected DeleteRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }
}
