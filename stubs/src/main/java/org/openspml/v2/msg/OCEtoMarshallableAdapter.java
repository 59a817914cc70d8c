/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg;

/** Carries a known SPML object that arrived where open content stands. */
public class OCEtoMarshallableAdapter implements OpenContentElement {

    private final Object adapted;

    public OCEtoMarshallableAdapter(Object adapted) {
        this.adapted = adapted;
    }

    public Object getAdaptedObject() {
        return adapted;
    }
}
