/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

import java.net.URI;

/** Asks for the targets of the provider. */
public class ListTargetsRequest extends Request {

    private URI profile;

    public ListTargetsRequest(String requestID, ExecutionMode executionMode, URI profile) {
        super(requestID, executionMode);
        this.profile = profile;
    }

    public ListTargetsRequest() {
    }

    public URI getProfile() {
        return profile;
    }
}
