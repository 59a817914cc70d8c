/*
 * Declares the audit log web service: callers read the configured port address, or get a
 * document-style port at that address or at a URL they supply.
 */
package com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog;

public interface AEAuditLogService_5_2 extends javax.xml.rpc.Service {
    public java.lang.String getConfig1Port_DocumentAddress();

    public com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AEAuditLogService_5_2Vi_Document getConfig1Port_Document() throws javax.xml.rpc.ServiceException;

    public com.sun.idm.rpc.sap.grc.ae52.websvc.auditlog.AEAuditLogService_5_2Vi_Document getConfig1Port_Document(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
