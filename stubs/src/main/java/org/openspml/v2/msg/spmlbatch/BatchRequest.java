/*
 * Stand-in for the OpenSPML v2 toolkit, which no package registry serves: written from the
 * product's calls. See README.md, "Stand-ins under stubs/".
 */
package org.openspml.v2.msg.spmlbatch;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.spml.Request;

/** Runs several requests. */
public class BatchRequest extends Request {

    private Processing processing;
    private OnError onError;
    private List requests = new ArrayList();

    protected BatchRequest() {
    }

    public OnError getOnError() {
        return onError;
    }

    public Processing getProcessing() {
        return processing;
    }

    public List getRequests() {
        return requests;
    }
}
