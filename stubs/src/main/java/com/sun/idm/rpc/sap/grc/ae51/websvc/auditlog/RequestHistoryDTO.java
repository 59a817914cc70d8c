/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One step in the history of a request; childDTOs are its sub-steps.
 */
public class RequestHistoryDTO implements Serializable {
    private String userId;
    private String actionValue;
    private String dependentId;
    private String description;
    private String displayString;
    private String id;
    private String path;
    private String reqNo;
    private String stage;
    private Calendar actionDate;
    private RequestHistoryDTO[] childDTOs;

    public String getUserId() {
        return userId;
    }

    public String getActionValue() {
        return actionValue;
    }

    public String getDependentId() {
        return dependentId;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getReqNo() {
        return reqNo;
    }

    public String getStage() {
        return stage;
    }

    public Calendar getActionDate() {
        return actionDate;
    }

    public RequestHistoryDTO[] getChildDTOs() {
        return childDTOs;
    }
}
