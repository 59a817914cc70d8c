/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** Reads an object. */
public class LookupRequest extends BatchableRequest {

    private ReturnData returnData;
    private PSOIdentifier psoID;

    protected LookupRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }

    /** SPML 2.0's default is everything. */
    public ReturnData getReturnData() {
        return (returnData != null) ? returnData : ReturnData.EVERYTHING;
    }
}
