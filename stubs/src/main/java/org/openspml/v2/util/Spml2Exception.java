/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util;

/** Any failure while building, sending or handling an SPML 2.0 message. */
public class Spml2Exception extends Exception {

    public Spml2Exception() {
        super();
    }

    public Spml2Exception(String message) {
        super(message);
    }

    public Spml2Exception(Throwable cause) {
        super(cause);
    }

    public Spml2Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
