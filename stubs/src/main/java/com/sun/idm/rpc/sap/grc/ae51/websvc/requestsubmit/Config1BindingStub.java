/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit;

import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.dto.InputParamsDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.requestsubmit.dto.ResponseDTO;
import com.sun.idm.rpc.sap.grc.websvc.DocumentLiteral;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

/**
 * Axis stub of the port Config1Port_Document of AEWFRequestSubmissionService_5_2: each call is one
 * document/literal SOAP request to the endpoint (see DocumentLiteral).
 */
public class Config1BindingStub extends Stub implements AEWFRequestSubmissionService_5_2Vi_Document {

    private static final String NAMESPACE = "urn:AEWFRequestSubmissionService_5_2Vi";

    private static final String[] ARGS = { "inputParams" };

    public Config1BindingStub(URL endpointURL, Service service) throws AxisFault {
        super.cachedEndpoint = endpointURL;
        super.service = (service != null) ? service : new org.apache.axis.client.Service();
    }

    public ResponseDTO submitRequest(InputParamsDTO inputParams)
        throws RemoteException {
        return (ResponseDTO) DocumentLiteral.invoke(this, cachedEndpoint, NAMESPACE, "submitRequest", ARGS,
                new Object[] { inputParams }, ResponseDTO.class);
    }
}
