/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil;

import java.io.Serializable;

/**
 * A custom field of an access request: name and value.
 */
public class CustomFieldsDTO implements Serializable {
    private String name;
    private String value;

    public CustomFieldsDTO(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
