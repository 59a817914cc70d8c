/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;

/** The objects a search found, and an iterator over the rest. */
public class SearchResponse extends Response {

    private PSO[] pso = new PSO[0];
    private ResultsIterator iterator;

    public SearchResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, PSO[] pso, ResultsIterator iterator) {
        super(errorMessages, status, requestID, error);
        if (pso != null) {
            this.pso = pso;
        }
        this.iterator = iterator;
    }

    protected SearchResponse() {
    }

    public void addPSO(PSO value) {
        PSO[] values = new PSO[pso.length + 1];
        System.arraycopy(pso, 0, values, 0, pso.length);
        values[pso.length] = value;
        pso = values;
    }

    public PSO[] getPSOs() {
        return pso;
    }

    public void setIterator(ResultsIterator iterator) {
        this.iterator = iterator;
    }
}
