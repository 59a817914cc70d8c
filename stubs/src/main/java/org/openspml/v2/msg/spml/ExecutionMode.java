/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */

package org.openspml.v2.msg.spml;

import org.openspml.v2.util.EnumeratedType;

/** Whether a request runs synchronously or asynchronously. */
public class ExecutionMode extends EnumeratedType {

    public static final ExecutionMode SYNCHRONOUS = new ExecutionMode("synchronous");
    public static final ExecutionMode ASYNCHRONOUS = new ExecutionMode("asynchronous");

    private ExecutionMode(String token) {
        super(token);
    }
}
