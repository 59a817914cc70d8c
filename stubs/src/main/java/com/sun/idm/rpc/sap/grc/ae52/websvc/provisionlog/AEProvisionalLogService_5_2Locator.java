/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

/**
 * Axis locator for AEProvisionalLogService_5_2, port Config1Port_Document. The endpoint address
 * defaults to a loopback URL until setConfig1Port_DocumentEndpointAddress replaces it.
 */
public class AEProvisionalLogService_5_2Locator extends Service {

	// Use to get a proxy class for Config1Port_Document
	private String Config1Port_Document_address = "http://localhost/AEProvisionalLogService_5_2/Config1?style=document";

	public AEProvisionalLogService_5_2Locator() {
	}

	public void setConfig1Port_DocumentEndpointAddress(String address) {
		Config1Port_Document_address = address;
	}

	/**
	 * A port for the address held now; a malformed address or a stub that cannot be built is
	 * reported as ServiceException.
	 */
	public AEProvisionalLogService_5_2Vi_Document getConfig1Port_Document() throws ServiceException {
		try {
			Config1BindingStub stub = new Config1BindingStub(new URL(Config1Port_Document_address), this);
			stub.setPortName("Config1Port_Document");
			return stub;
		}
		catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		catch (AxisFault e) {
			throw new ServiceException(e);
		}
	}
}
