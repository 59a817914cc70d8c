/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spml;

/** The targets of the provider. */
public class ListTargetsResponse extends Response {

    private Target[] target = new Target[0];

    public ListTargetsResponse(String[] errorMessages, StatusCode status, String requestID, ErrorCode error, Target[] target) {
        super(errorMessages, status, requestID, error);
        if (target != null) {
            this.target = target;
        }
    }

    public ListTargetsResponse() {
    }

    public Target[] getTargets() {
        return target;
    }

    public void addTarget(Target value) {
        Target[] values = new Target[target.length + 1];
        System.arraycopy(target, 0, values, 0, target.length);
        values[target.length] = value;
        target = values;
    }
}
