/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.spmldsml;

import org.openspml.v2.msg.Marshallable;

/** An object class of a DSML schema and the attributes it holds. */
public class ObjectClassDefinition implements Marshallable {

    private String name;
    private AttributeDefinitionReferences memberAttributes;

    protected ObjectClassDefinition() {
    }

    public String getName() {
        return name;
    }

    public AttributeDefinitionReferences getMemberAttributes() {
        return memberAttributes;
    }
}
