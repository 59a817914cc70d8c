/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog;

import com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO;

import java.io.Serializable;

/**
 * Answer of getProvisionLog: status and entries.
 */
public class ProvisionLogResults implements Serializable {
	private ServiceStatusDTO status;
	private ArrayOfApplicationLogDTO provisionLog;

	public ServiceStatusDTO getStatus() {
		return status;
	}

	public ArrayOfApplicationLogDTO getProvisionLog() {
		return provisionLog;
	}
}
