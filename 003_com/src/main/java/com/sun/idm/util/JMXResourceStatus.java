package com.sun.idm.util;

import com.sun.idm.logging.syslog.Component;
import com.garrefen.object.Resource;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Interface for Ping Resource Status information exposed by JMX
 *
 */
public interface JMXResourceStatus {
    /**
     * The Resource and base name set here together build the MBean ObjectName. isRegistered may
     * throw GarrefenException, while registerMBean and unregisterMBean declare no checked
     * exception.
     */
    public static final String code_id = "$Id: JMXResourceStatus.java,v 1.4 2008/11/05 21:58:31 builder2 Exp $";

    /**
     * Sets the Resource used to build the MBean ObjectName.
     * @param r The resource to set.
     */
    public void setResource(Resource r);

    /**
     * Sets the object base name used as part of the MBean ObjectName
     */
    public void setObjectBaseName(String objectBaseName);

    /**
     * Sets the Status data for this resource.
     * @param data Status data
     */
    public void setDataFromMap(Map data);

    /**
     * Gets the Status data for this resource.
     * 
     * @return Map containing the status data for this Resource
     */
    public Map getDataAsMap();

    /**
     * Checks whether this MBean is registered with the Platform MBean server.
     */
    public boolean isRegistered() throws GarrefenException;

    /**
     * Registers this MBean with the Platform MBean server.
     */
    public void registerMBean();

    /**
     * Removes this MBean from the Platform MBean server.
     */
    public void unregisterMBean();

    /**
     * Sets the logging component.
     * @param name The logging component to be used.
     */
    public void setComponent(Component name);
}
