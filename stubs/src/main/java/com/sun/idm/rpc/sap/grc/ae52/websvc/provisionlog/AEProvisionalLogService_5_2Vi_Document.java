/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Document port of AEProvisionalLogService_5_2.
 */
public interface AEProvisionalLogService_5_2Vi_Document extends Remote {

	/**
	 * The provision log of a user, filtered by who made the change, role and dates.
	 */
	public ProvisionLogResults getProvisionLog(String userId, String changedBy, String roleName, String fromDate, String toDate, String locale) throws RemoteException;
}
