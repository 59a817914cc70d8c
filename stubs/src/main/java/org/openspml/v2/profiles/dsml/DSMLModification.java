/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.ModificationMode;

/** A change to one DSML attribute: add, delete or replace values. */
public class DSMLModification implements OpenContentElement {

    private String name;
    private ModificationMode operation;
    private DSMLValue[] value = new DSMLValue[0];

    protected DSMLModification() {
    }

    public String getName() {
        return name;
    }

    public ModificationMode getOperation() {
        return operation;
    }

    public DSMLValue[] getValues() {
        return value;
    }
}
