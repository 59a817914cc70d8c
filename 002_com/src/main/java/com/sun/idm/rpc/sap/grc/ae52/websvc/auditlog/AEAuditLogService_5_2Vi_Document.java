package com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog;

/**
 * This is the remote interface of the audit log port. The locator returns Config1BindingStub
 * instances as its implementation.
 */
public interface AEAuditLogService_5_2Vi_Document extends java.rmi.Remote {

	/*
		* NAME
		*   getAuditLogs : returns a list of audit logs
		*
		*  The seven string parameters are the filters passed to the audit log
		*  web service.
		*
		* RETURNS: An AuditLogResult instance containing a ServiceStatusDTO
		*          and an ArrayOfAuditLogDTO1
		*
		* EXCEPTIONS: RemoteException, BOException
	*/

	public com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AuditLogResult getAuditLogs(java.lang.String in0, java.lang.String in1, java.lang.String in2,
		java.lang.String in3, java.lang.String in4, java.lang.String in5, java.lang.String in6)
		throws java.rmi.RemoteException, com.sun.idm.rpc.sap.grc.ae52.websvc.core.BOException;
}
