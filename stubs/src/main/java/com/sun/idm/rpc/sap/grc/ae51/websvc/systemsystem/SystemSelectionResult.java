/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.systemsystem;

import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.ServiceStatusDTO;

import java.io.Serializable;

/**
 * Answer of getSystems: status and systems.
 */
public class SystemSelectionResult implements Serializable {
    private ServiceStatusDTO status;
    private ArrayOfSystemDatas systems;

    public ServiceStatusDTO getStatus() {
        return status;
    }

    public ArrayOfSystemDatas getSystems() {
        return systems;
    }
}
