/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog;

import com.sun.idm.rpc.sap.grc.ae52.websvc.dao.dto.ApplicationLogDTO;

import java.io.Serializable;

/**
 * The entries of a provision log.
 */
public class ArrayOfApplicationLogDTO implements Serializable {
	private ApplicationLogDTO[] applicationLogDTO;

	public ApplicationLogDTO[] getApplicationLogDTO() {
		return applicationLogDTO;
	}
}
