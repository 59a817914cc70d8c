/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util.xml;

import org.openspml.v2.util.Spml2Exception;

/** The XML could not be read as an SPML 2.0 object. */
public class UnknownSpml2TypeException extends Spml2Exception {

    public UnknownSpml2TypeException(String message) {
        super(message);
    }

    public UnknownSpml2TypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
