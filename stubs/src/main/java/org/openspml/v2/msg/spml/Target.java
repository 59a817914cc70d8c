/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

import java.net.URI;

/** A target of the provider, with the schemas of its objects. */
public class Target extends Extensible {

    private String targetID;
    private URI profile;
    private Schema[] schema = new Schema[0];

    protected Target() {
    }

    public String getTargetID() {
        return targetID;
    }

    public URI getProfile() {
        return profile;
    }

    public Schema[] getSchemas() {
        return schema;
    }
}
