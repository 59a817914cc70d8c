/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlupdates;

import org.openspml.v2.msg.spml.Request;

/** Ends an updates iterator. */
public class CloseIteratorRequest extends Request {

    protected CloseIteratorRequest() {
    }
}
