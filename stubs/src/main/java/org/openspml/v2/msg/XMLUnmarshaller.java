/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg;

import org.openspml.v2.util.xml.UnknownSpml2TypeException;

/** Reads an SPML object from XML. */
public interface XMLUnmarshaller {

    Marshallable unmarshall(String xml) throws UnknownSpml2TypeException;
}
