/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil;

import java.io.Serializable;

/**
 * The details of an access request: the user, the manager, the requestor, the request and its roles.
 */
public class RequestDetailsData implements Serializable {
    private String userId;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String mgrId;
    private String mgrFirstName;
    private String mgrLastName;
    private String mgrEmailAddress;
    private String priority;
    private String requestorId;
    private String requestorFirstName;
    private String requestorLastName;
    private String requestorEmailAddress;
    private String requestType;
    private String telephone;
    private String location;
    private String company;
    private String department;
    private String employeeType;
    private String requestReason;
    private String application;
    private RoleData[] roles;
    private CustomFieldsDTO[] customField;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setMgrId(String mgrId) {
        this.mgrId = mgrId;
    }

    public void setMgrFirstName(String mgrFirstName) {
        this.mgrFirstName = mgrFirstName;
    }

    public void setMgrLastName(String mgrLastName) {
        this.mgrLastName = mgrLastName;
    }

    public void setMgrEmailAddress(String mgrEmailAddress) {
        this.mgrEmailAddress = mgrEmailAddress;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRequestorId(String requestorId) {
        this.requestorId = requestorId;
    }

    public void setRequestorFirstName(String requestorFirstName) {
        this.requestorFirstName = requestorFirstName;
    }

    public void setRequestorLastName(String requestorLastName) {
        this.requestorLastName = requestorLastName;
    }

    public void setRequestorEmailAddress(String requestorEmailAddress) {
        this.requestorEmailAddress = requestorEmailAddress;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setRequestReason(String requestReason) {
        this.requestReason = requestReason;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setRoles(RoleData[] roles) {
        this.roles = roles;
    }

    public void setCustomField(CustomFieldsDTO[] customField) {
        this.customField = customField;
    }
}
