/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.Extensible;

/** Names the rest of a search's results. */
public class ResultsIterator extends Extensible {

    private String ID;

    public ResultsIterator(String ID) {
        this.ID = ID;
    }

    protected ResultsIterator() {
    }

    public String getID() {
        return ID;
    }
}
