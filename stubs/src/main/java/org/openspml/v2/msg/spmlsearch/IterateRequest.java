/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.Request;

/** Asks for the next results of a search. */
public class IterateRequest extends Request {

    private ResultsIterator iterator;

    protected IterateRequest() {
    }

    public ResultsIterator getIterator() {
        return iterator;
    }
}
