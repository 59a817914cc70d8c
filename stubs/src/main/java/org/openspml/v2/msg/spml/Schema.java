/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** The schema of a target; its profile's schema stands as open content. */
public class Schema extends Extensible {

    public Schema() {
    }
}
