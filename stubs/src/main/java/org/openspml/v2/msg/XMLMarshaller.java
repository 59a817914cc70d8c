/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg;

import org.openspml.v2.util.Spml2Exception;

/** Writes an SPML object as XML. */
public interface XMLMarshaller {

    String marshall(Marshallable object) throws Spml2Exception;
}
