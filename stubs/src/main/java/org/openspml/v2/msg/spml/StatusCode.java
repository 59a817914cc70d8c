/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */

package org.openspml.v2.msg.spml;

import org.openspml.v2.util.EnumeratedType;

/** The status of a response. */
public class StatusCode extends EnumeratedType {

    public static final StatusCode SUCCESS = new StatusCode("success");
    public static final StatusCode FAILURE = new StatusCode("failure");
    public static final StatusCode PENDING = new StatusCode("pending");

    private StatusCode(String token) {
        super(token);
    }
}
