/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/". It lives in this module, beside the port interface it implements.
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog;

import com.sun.idm.rpc.sap.grc.ae51.websvc.core.BOException;
import com.sun.idm.rpc.sap.grc.websvc.DocumentLiteral;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

/**
 * Axis stub of the port Config1Port_Document of AEAuditLogService_5_2: each call is one
 * document/literal SOAP request to the endpoint (see DocumentLiteral).
 */
public class Config1BindingStub extends Stub implements AEAuditLogService_5_2Vi_Document {

    private static final String NAMESPACE = "urn:AEAuditLogService_5_2Vi";

    private static final String[] ARGS = { "requestId", "createDate", "userId", "requestState", "startDate", "endDate" };

    public Config1BindingStub(URL endpointURL, Service service) throws AxisFault {
        super.cachedEndpoint = endpointURL;
        super.service = (service != null) ? service : new org.apache.axis.client.Service();
    }

    public AuditLogResult getAuditLogs(String requestId, String createDate, String userId, String requestState, String startDate, String endDate)
        throws RemoteException, BOException {
        return (AuditLogResult) DocumentLiteral.invoke(this, cachedEndpoint, NAMESPACE, "getAuditLogs", ARGS,
                new Object[] { requestId, createDate, userId, requestState, startDate, endDate }, AuditLogResult.class);
    }
}
