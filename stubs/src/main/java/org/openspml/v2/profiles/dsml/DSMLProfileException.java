/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.util.Spml2Exception;

/** A DSML filter or attribute that cannot be used. */
public class DSMLProfileException extends Spml2Exception {

    public DSMLProfileException(String message) {
        super(message);
    }
}
