/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

import org.openspml.v2.msg.PrefixAndNamespaceTuple;
import org.openspml.v2.util.xml.ObjectFactory;

/** The identifier of an object on a target, optionally in a container. */
public class PSOIdentifier extends Extensible {

    private String ID;
    private String targetID;
    private PSOIdentifier containerID;

    public PSOIdentifier(String ID, PSOIdentifier containerID, String targetID) {
        this.ID = ID;
        this.containerID = containerID;
        this.targetID = targetID;
    }

    protected PSOIdentifier() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTargetID() {
        return targetID;
    }

    public PSOIdentifier getContainerID() {
        return containerID;
    }

    /** The namespaces the identifier's element stands in. */
    public PrefixAndNamespaceTuple[] getNamespacesInfo() {
        return new PrefixAndNamespaceTuple[] {
            new PrefixAndNamespaceTuple("", ObjectFactory.namespaceOf(PSOIdentifier.class))
        };
    }
}
