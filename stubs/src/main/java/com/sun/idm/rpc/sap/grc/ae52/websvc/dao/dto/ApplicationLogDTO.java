/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.dao.dto;

import java.io.Serializable;

/**
 * One provisioning action of the provision log. recDate reads "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class ApplicationLogDTO implements Serializable {
	private String userId;
	private String logAction;
	private String description;
	private String newValue;
	private String changedBy;
	private String recDate;
	private String reqNo;
	private String system;

	public String getUserId() {
		return userId;
	}

	public String getLogAction() {
		return logAction;
	}

	public String getDescription() {
		return description;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getChangedBy() {
		return changedBy;
	}

	public String getRecDate() {
		return recDate;
	}

	public String getReqNo() {
		return reqNo;
	}

	public String getSystem() {
		return system;
	}
}
