/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** Changes an object. */
public class ModifyRequest extends BatchableRequest {

    private ReturnData returnData;
    private PSOIdentifier psoID;
    private Modification[] modification = new Modification[0];

    protected ModifyRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }

    public Modification[] getModifications() {
        return modification;
    }

    /** SPML 2.0's default is everything. */
    public ReturnData getReturnData() {
        return (returnData != null) ? returnData : ReturnData.EVERYTHING;
    }
}
