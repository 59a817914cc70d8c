/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.selectsystem;

import com.sun.idm.rpc.sap.grc.ae52.websvc.systemsystem.SystemSelectionResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Document port of AESelectSystemService_5_2.
 */
public interface AESelectSystemService_5_2Vi_Document extends Remote {

	/**
	 * The systems of a system type and application type.
	 */
	public SystemSelectionResult getSystems(String systemType, String appType, String locale) throws RemoteException;
}
