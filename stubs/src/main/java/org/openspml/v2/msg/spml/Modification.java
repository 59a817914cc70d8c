/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** One change to an object. */
public class Modification extends Extensible {

    private ModificationMode modificationMode;
    private Selection component;
    private Extensible data;
    private CapabilityData[] capabilityData = new CapabilityData[0];

    protected Modification() {
    }

    public ModificationMode getModificationMode() {
        return modificationMode;
    }

    public Selection getComponent() {
        return component;
    }

    public Extensible getData() {
        return data;
    }

    public CapabilityData[] getCapabilityData() {
        return capabilityData;
    }
}
