/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.spmldsml;

import org.openspml.v2.msg.Marshallable;

/** An attribute of an object class, and whether it is required. */
public class AttributeDefinitionReference implements Marshallable {

    private String name;
    private boolean required;

    protected AttributeDefinitionReference() {
    }

    public String getName() {
        return name;
    }

    public boolean getRequired() {
        return required;
    }
}
