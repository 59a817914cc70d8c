/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.submitrequest;

import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.ServiceStatusDTO;

import java.io.Serializable;

/**
 * Answer of getSubmitRequest: status and the number of the new request.
 */
public class RequestSubmissionResult implements Serializable {
    private ServiceStatusDTO status;
    private String requestNo;

    public ServiceStatusDTO getStatus() {
        return status;
    }

    public String getRequestNo() {
        return requestNo;
    }
}
