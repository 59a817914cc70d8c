/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog;

import java.io.Serializable;

/**
 * The entries of an audit log.
 */
public class ArrayOfAuditLogDTO1 implements Serializable {
	private AuditLogDTO[] auditLogDTO;

	public AuditLogDTO[] getAuditLogDTO() {
		return auditLogDTO;
	}
}
