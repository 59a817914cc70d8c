/*
 * Stand-in for the web-service client code generated for SAP GRC Access Enforcer, which no
 * package registry serves: written from the product's calls. See README.md, "Stand-ins under
 * stubs/".
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.core;

import org.apache.axis.AxisFault;

/**
 * A business fault of the Access Enforcer.
 */
public class BOException extends AxisFault {
}
