/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg;

/** An object that has an SPML 2.0 XML form. */
public interface Marshallable {
}
