/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.systemsystem;

import java.io.Serializable;

/**
 * The systems of a getSystems answer.
 */
public class ArrayOfSystemDatas implements Serializable {
    private SystemData[] systemData;

    public SystemData[] getSystemData() {
        return systemData;
    }
}
