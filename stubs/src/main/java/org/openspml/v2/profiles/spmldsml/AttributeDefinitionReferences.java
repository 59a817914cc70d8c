/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.spmldsml;

import org.openspml.v2.msg.Marshallable;

/** The attributes of an object class. */
public class AttributeDefinitionReferences implements Marshallable {

    private AttributeDefinitionReference[] attributeDefinitionReference = new AttributeDefinitionReference[0];

    protected AttributeDefinitionReferences() {
    }

    public AttributeDefinitionReference[] getAttributeDefinitionReferences() {
        return attributeDefinitionReference;
    }
}
