/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg;

/** An element that travels as open content inside another SPML element. */
public interface OpenContentElement extends Marshallable {
}
