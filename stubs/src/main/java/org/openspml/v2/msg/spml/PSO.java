/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** A provisioning service object: identifier, data and capability data. */
public class PSO extends Extensible {

    private PSOIdentifier psoID;
    private Extensible data;
    private CapabilityData[] capabilityData = new CapabilityData[0];

    public PSO(PSOIdentifier psoID, Extensible data, CapabilityData[] capabilityData) {
        this.psoID = psoID;
        this.data = data;
        if (capabilityData != null) {
            this.capabilityData = capabilityData;
        }
    }

    public PSO() {
    }

    public PSOIdentifier getPsoID() {
        return psoID;
    }

    public void setPsoID(PSOIdentifier psoID) {
        this.psoID = psoID;
    }

    public Extensible getData() {
        return data;
    }

    public void setData(Extensible data) {
        this.data = data;
    }

    public CapabilityData[] getCapabilityData() {
        return capabilityData;
    }

    public void addCapabilityData(CapabilityData value) {
        CapabilityData[] values = new CapabilityData[capabilityData.length + 1];
        System.arraycopy(capabilityData, 0, values, 0, capabilityData.length);
        values[capabilityData.length] = value;
        capabilityData = values;
    }
}
