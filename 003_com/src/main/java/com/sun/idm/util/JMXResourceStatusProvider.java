package com.sun.idm.util;

/**
 * This interface is used to provide the implementation class for the Resource
 * MBean that will hold the resource status information for
 * the associated resource.
 *
 */
public interface JMXResourceStatusProvider {
    public static final String code_id = "$Id: JMXResourceStatusProvider.java,v 1.4 2008/11/05 21:58:31 builder2 Exp $";

    /**
     * Returns the JMXResourceStatus implementation that holds status for the associated resource.
     */
    public JMXResourceStatus createJMXResourceStatus();
}
