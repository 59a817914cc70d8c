/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** The object a lookup read. */
public class LookupResponse extends Response {

    private PSO pso;

    public LookupResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, PSO pso) {
        super(errorMessages, status, requestID, error);
        this.pso = pso;
    }

    protected LookupResponse() {
    }

    public PSO getPso() {
        return pso;
    }

    public void setPso(PSO pso) {
        this.pso = pso;
    }
}
