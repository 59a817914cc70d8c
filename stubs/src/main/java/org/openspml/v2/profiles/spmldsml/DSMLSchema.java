/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.spmldsml;

import org.openspml.v2.msg.OpenContentElement;

/** The DSML schema of a target: its object classes. */
public class DSMLSchema implements OpenContentElement {

    private ObjectClassDefinition[] objectClassDefinition = new ObjectClassDefinition[0];

    protected DSMLSchema() {
    }

    public ObjectClassDefinition[] getObjectClassDefinitions() {
        return objectClassDefinition;
    }
}
