/*
 * Remote interface of the audit log port, with one call that takes the request ID, dates, user and
 * request state as strings and returns an AuditLogResult.
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog;

import com.sun.idm.rpc.sap.grc.ae51.websvc.core.BOException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AEAuditLogService_5_2Vi_Document extends Remote {

/**
 * Get AuditLogs
 */
    public AuditLogResult getAuditLogs(java.lang.String requestId, java.lang.String createDate, java.lang.String userId, java.lang.String requestState, java.lang.String startDate, java.lang.String endDate) throws RemoteException, BOException;
}
