/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */

package org.openspml.v2.msg.spmlbatch;

import org.openspml.v2.util.EnumeratedType;

/** What a batch does when one of its requests fails. */
public class OnError extends EnumeratedType {

    public static final OnError RESUME = new OnError("resume");
    public static final OnError EXIT = new OnError("exit");

    private OnError(String token) {
        super(token);
    }
}
