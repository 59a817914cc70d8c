/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit;

import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.dto.InputParamsDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.dto.ResponseDTO;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Document port of AEWFRequestSubmissionService_5_2.
 */
public interface AEWFRequestSubmissionService_5_2Vi_Document extends Remote {

    /**
     * Submits a workflow request.
     */
    public ResponseDTO submitRequest(InputParamsDTO inputParams) throws RemoteException;
}
