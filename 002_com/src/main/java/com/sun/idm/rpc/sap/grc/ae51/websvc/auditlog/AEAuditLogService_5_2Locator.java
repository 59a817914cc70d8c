/*
 * Axis client service that builds Config1BindingStub proxies for the single audit log port. The
 * endpoint address and the WSDD port name are kept in mutable fields, and their setters affect
 * every stub built afterwards. getConfig1Port_Document and getPort both build a new stub on each
 * call. getPort(QName, Class) chooses its path from the local part of the QName alone.
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class AEAuditLogService_5_2Locator extends Service implements AEAuditLogService_5_2 {

/**
 * Auditlog service for Access Enforcer 5.2
 */

    public AEAuditLogService_5_2Locator() {
    }


    /**
     * Passes the Axis engine configuration to the base Service, while the address and port name
     * fields still start at their defaults.
     */
    public AEAuditLogService_5_2Locator(EngineConfiguration config) {
        super(config);
    }

    /**
     * The base Axis Service loads the WSDL at wsdlLoc for service sName, but the address used by
     * the getters below is still the field default and is not read from that WSDL.
     */
    public AEAuditLogService_5_2Locator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for Config1Port_Document
    private String Config1Port_Document_address = "http://127.0.0.1/AEAuditLogService_5_2/Config1?style=document";

    public java.lang.String getConfig1Port_DocumentAddress() {
        return Config1Port_Document_address;
    }

    // The WSDD service name defaults to the port name.
    private String Config1Port_DocumentWSDDServiceName = "Config1Port_Document";

    public String getConfig1Port_DocumentWSDDServiceName() {
        return Config1Port_DocumentWSDDServiceName;
    }

    public void setConfig1Port_DocumentWSDDServiceName(String name) {
        Config1Port_DocumentWSDDServiceName = name;
    }

    public AEAuditLogService_5_2Vi_Document getConfig1Port_Document() throws ServiceException {
       URL endpoint;
        try {
            // The address is parsed again on each call, so a value set through
            // setConfig1Port_DocumentEndpointAddress or setEndpointAddress takes effect here, and
            // a malformed value comes out as ServiceException.
            endpoint = new URL(Config1Port_Document_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getConfig1Port_Document(endpoint);
    }

    public AEAuditLogService_5_2Vi_Document getConfig1Port_Document(URL portAddress) throws ServiceException {
        try {
            // A new stub bound to this locator is built on each call, and its port name comes from
            // the WSDD name, which defaults to Config1Port_Document.
            Config1BindingStub _stub = new Config1BindingStub(portAddress, this);
            _stub.setPortName(getConfig1Port_DocumentWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // When stub construction fails with AxisFault, the caller gets null rather than an
            // exception, so the result must be checked.
            return null;
        }
    }

    public void setConfig1Port_DocumentEndpointAddress(java.lang.String address) {
        Config1Port_Document_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // The stub is returned for the document port interface or any supertype of it, and a
            // null argument makes isAssignableFrom throw NullPointerException, which the catch
            // below wraps.
            if (AEAuditLogService_5_2Vi_Document.class.isAssignableFrom(serviceEndpointInterface)) {
                Config1BindingStub _stub = new Config1BindingStub(new URL(Config1Port_Document_address), this);
                _stub.setPortName(getConfig1Port_DocumentWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Wraps every failure here in ServiceException, including a malformed address, Axis
            // faults and a null interface.
            throw new ServiceException(t);
        }
        // Reached only when the requested interface is not assignable from the document port
        // interface.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // Without a port name, the lookup falls back to matching on the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName with local part Config1Port_Document in any
        // namespace selects the default stub and ignores serviceEndpointInterface.
        if ("Config1Port_Document".equals(inputPortName)) {
            return getConfig1Port_Document();
        }
        else  {
            // Any other name still needs a matching interface, and the stub it returns is then
            // given the requested QName as its port name.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:AEAuditLogService_5_2Wsd", "AEAuditLogService_5_2");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            // Built on the first call and reused afterwards, and the set holds the one document
            // port.
            ports = new HashSet();
            ports.add(new QName("urn:AEAuditLogService_5_2Wsd", "Config1Port_Document"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws ServiceException {
        // The port name must match exactly, including case, and any other name is rejected.
        if ("Config1Port_Document".equals(portName)) {
            setConfig1Port_DocumentEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, java.lang.String address) throws ServiceException {
        // Only the local part of the QName is used, and a null portName throws
        // NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
