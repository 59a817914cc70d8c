/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.requestsubmit.dto;

import java.io.Serializable;

/**
 * The parameters of a workflow request submission.
 */
public class InputParamsDTO implements Serializable {
	private String priority;
	private String requestorId;
	private String requestType;
	private String workflowType;

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setRequestorId(String requestorId) {
		this.requestorId = requestorId;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setWorkflowType(String workflowType) {
		this.workflowType = workflowType;
	}
}
