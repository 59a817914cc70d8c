/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The audit log entry of one request: its state and history.
 */
public class AuditLogDTO implements Serializable {
    private String requestId;
    private String logDetails;
    private String status;
    private String requestedBy;
    private String priority;
    private String submittedBy;
    private Calendar createDate;
    private RequestHistoryDTO[] requestHst;

    public String getRequestId() {
        return requestId;
    }

    public String getLogDetails() {
        return logDetails;
    }

    public String getStatus() {
        return status;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public String getPriority() {
        return priority;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public Calendar getCreateDate() {
        return createDate;
    }

    public RequestHistoryDTO[] getRequestHst() {
        return requestHst;
    }
}
