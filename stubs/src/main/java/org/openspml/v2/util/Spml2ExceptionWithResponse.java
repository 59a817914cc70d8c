/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.util;

import org.openspml.v2.msg.spml.Response;

/** A request that came back failed: carries the response. */
public class Spml2ExceptionWithResponse extends Spml2Exception {

    private final Response response;

    public Spml2ExceptionWithResponse(String message, Response response) {
        super(message);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
