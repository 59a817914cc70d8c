/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** Adds an object. */
public class AddRequest extends BatchableRequest {

    private String targetID;
    private ReturnData returnData;
    private PSOIdentifier psoID;
    private PSOIdentifier containerID;
    private Extensible data;
    private CapabilityData[] capabilityData = new CapabilityData[0];

    protected AddRequest() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }

    public String getTargetId() {
        return targetID;
    }

    public Extensible getData() {
        return data;
    }

    public CapabilityData[] getCapabilityData() {
        return capabilityData;
    }

    /** SPML 2.0's default is everything. */
    public ReturnData getReturnData() {
        return (returnData != null) ? returnData : ReturnData.EVERYTHING;
    }
}
