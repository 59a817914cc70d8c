/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

import java.net.URI;

/** Capability-specific data of an object. */
public class CapabilityData extends Extensible {

    private URI capabilityURI;
    private boolean mustUnderstand;

    protected CapabilityData() {
    }

    public URI getCapabilityURI() {
        return capabilityURI;
    }

    public boolean isMustUnderstand() {
        return mustUnderstand;
    }
}
