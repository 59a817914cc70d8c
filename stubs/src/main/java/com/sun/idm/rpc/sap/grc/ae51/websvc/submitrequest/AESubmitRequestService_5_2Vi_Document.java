/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.submitrequest;

import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.RequestDetailsData;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Document port of AESubmitRequestService_5_2.
 */
public interface AESubmitRequestService_5_2Vi_Document extends Remote {

    /**
     * Submits an access request; the answer carries the request number.
     */
    public RequestSubmissionResult getSubmitRequest(RequestDetailsData request) throws RemoteException;
}
