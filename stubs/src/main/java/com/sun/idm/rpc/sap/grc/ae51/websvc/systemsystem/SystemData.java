/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.systemsystem;

import java.io.Serializable;

/**
 * One system known to the Access Enforcer.
 */
public class SystemData implements Serializable {
    private String systemId;
    private String systemType;
    private String description;
    private String systemCategory;

    public String getSystemId() {
        return systemId;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getDescription() {
        return description;
    }

    public String getSystemCategory() {
        return systemCategory;
    }
}
