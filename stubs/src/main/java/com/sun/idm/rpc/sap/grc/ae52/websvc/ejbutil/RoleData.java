/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One role of an access request, with its system, action and validity.
 */
public class RoleData implements Serializable {
	private String roleId;
	private String sysId;
	private String action;
	private String company;
	private Calendar validFrom;
	private Calendar validTo;

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setValidFrom(Calendar validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Calendar validTo) {
		this.validTo = validTo;
	}
}
