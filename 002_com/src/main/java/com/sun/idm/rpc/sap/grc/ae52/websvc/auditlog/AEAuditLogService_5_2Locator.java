/*
 * Builds Apache Axis client stubs for the one port of the audit log service, Config1Port_Document.
 * The endpoint address and the WSDD port name are mutable fields read by every accessor, so change
 * them before asking for a stub; stubs already created keep what they were built with. Each port
 * request builds a new Config1BindingStub against the current address. Lookups by interface, by
 * QName and through the address setters all end up at the same port name check or the same stub
 * construction.
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog;

public class AEAuditLogService_5_2Locator extends org.apache.axis.client.Service implements com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AEAuditLogService_5_2 {

	public AEAuditLogService_5_2Locator() {
	}


	public AEAuditLogService_5_2Locator(org.apache.axis.EngineConfiguration config) {
		super(config);
	}

	public AEAuditLogService_5_2Locator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
		super(wsdlLoc, sName);
	}

	// Use to get a proxy class for Config1Port_Document
	private java.lang.String Config1Port_Document_address = "http://127.0.0.1/AEAuditLogService_5_2/Config1?style=document";

	/**
	 * Returns the current endpoint, which setConfig1Port_DocumentEndpointAddress or
	 * setEndpointAddress may have replaced.
	 */
	public java.lang.String getConfig1Port_DocumentAddress() {
		return Config1Port_Document_address;
	}

	// The WSDD service name defaults to the port name.
	private java.lang.String Config1Port_DocumentWSDDServiceName = "Config1Port_Document";

	public java.lang.String getConfig1Port_DocumentWSDDServiceName() {
		return Config1Port_DocumentWSDDServiceName;
	}

	/**
	 * The new name is applied to each stub created afterwards through setPortName.
	 */
	public void setConfig1Port_DocumentWSDDServiceName(java.lang.String name) {
		Config1Port_DocumentWSDDServiceName = name;
	}

	public com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AEAuditLogService_5_2Vi_Document getConfig1Port_Document()
		throws javax.xml.rpc.ServiceException {
		java.net.URL endpoint;
		// The address field is parsed on each call, so a bad value set through the setters only
		// shows up here, as a ServiceException.
		try {
			endpoint = new java.net.URL(Config1Port_Document_address);
		} catch (java.net.MalformedURLException e) {
			throw new javax.xml.rpc.ServiceException(e);
		}
		return getConfig1Port_Document(endpoint);
	}

	public com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AEAuditLogService_5_2Vi_Document getConfig1Port_Document(java.net.URL portAddress)
		throws javax.xml.rpc.ServiceException {
		try {
			com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.Config1BindingStub _stub =
				new com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.Config1BindingStub(portAddress, this);
			_stub.setPortName(getConfig1Port_DocumentWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			return null;
		}
	}

	public void setConfig1Port_DocumentEndpointAddress(java.lang.String address) {
		Config1Port_Document_address = address;
	}


	// Use to get a proxy class for Config1Port_Document
	@SuppressWarnings("unchecked")
	public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
		try {
			// Matches when the requested interface is AEAuditLogService_5_2Vi_Document or a
			// subtype of it; a null argument throws NullPointerException, which the catch below
			// wraps.
			if (com.sun.idm.rpc
				.sap
				.grc
				.ae52
				.websvc
				.auditlog
				.AEAuditLogService_5_2Vi_Document.class
				.isAssignableFrom(serviceEndpointInterface)) {
				com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.Config1BindingStub _stub =
					new com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.Config1BindingStub(new java.net.URL(Config1Port_Document_address), this);
				_stub.setPortName(getConfig1Port_DocumentWSDDServiceName());
				return _stub;
			}
		} catch (java.lang.Throwable t) {
			throw new javax.xml.rpc.ServiceException(t);
		}
		throw new javax.xml.rpc.ServiceException(
			"There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	}

	/**
	 * For the given interface, get the stub implementation.
	 * If this service has no port for the given interface,
	 * then ServiceException is thrown.
	 */
	@SuppressWarnings("unchecked")
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
		// With no port name, the lookup depends on the interface alone.
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		java.lang.String inputPortName = portName.getLocalPart();
		// Only the local part is compared, so a Config1Port_Document QName in any namespace
		// returns the standard port.
		if ("Config1Port_Document".equals(inputPortName)) {
			return getConfig1Port_Document();
		}
		// For any other name, the stub is found by interface and then given the requested QName as
		// its port name.
		java.rmi.Remote _stub = getPort(serviceEndpointInterface);
		((org.apache.axis.client.Stub) _stub).setPortName(portName);
		return _stub;
	}

	public javax.xml.namespace.QName getServiceName() {
		return new javax.xml.namespace.QName("urn:AEAuditLogService_5_2Wsd", "AEAuditLogService_5_2");
	}

	private java.util.HashSet ports = null;

	@SuppressWarnings("unchecked")
	public java.util.Iterator getPorts() {
		// The port set is built on the first call and reused afterwards; it always holds the
		// single Config1Port_Document QName.
		if (ports == null) {
			ports = new java.util.HashSet();
			ports.add(new javax.xml.namespace.QName("urn:AEAuditLogService_5_2Wsd", "Config1Port_Document"));
		}
		return ports.iterator();
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {

		// Only the one known port can be readdressed; any other name, including null, throws.
		if ("Config1Port_Document".equals(portName)) {
			setConfig1Port_DocumentEndpointAddress(address);
		} else { // Unknown Port Name
			throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
		}
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
		// The namespace is dropped, so this behaves exactly like the String overload with the
		// local part.
		setEndpointAddress(portName.getLocalPart(), address);
	}

}
