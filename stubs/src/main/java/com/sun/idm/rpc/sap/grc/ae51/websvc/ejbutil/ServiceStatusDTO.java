/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil;

import java.io.Serializable;

/**
 * Status of an Access Enforcer answer: message type, code ("000" = success) and text.
 */
public class ServiceStatusDTO implements Serializable {
    private String msgCode;
    private String msgDesc;
    private String msgType;

    public String getMsgCode() {
        return msgCode;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public String getMsgType() {
        return msgType;
    }
}
