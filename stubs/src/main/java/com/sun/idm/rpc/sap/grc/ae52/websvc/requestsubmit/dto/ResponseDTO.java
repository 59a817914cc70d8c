/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.requestsubmit.dto;

import java.io.Serializable;

/**
 * Answer of submitRequest: status, error code and text, request id and message parameters.
 */
public class ResponseDTO implements Serializable {
	private String status;
	private String errorCode;
	private String errorMessage;
	private String requestId;
	private ResponseMessageParamsDTO[] messageParamsDTO;

	public String getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getRequestId() {
		return requestId;
	}

	public ResponseMessageParamsDTO[] getMessageParamsDTO() {
		return messageParamsDTO;
	}
}
