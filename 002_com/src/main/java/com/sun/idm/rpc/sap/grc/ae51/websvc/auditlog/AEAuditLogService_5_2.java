/*
 * Client service for the audit log web service, which hands out the document-style port either at
 * its configured address or at a given URL.
 */
package com.sun.idm.rpc.sap.grc.ae51.websvc.auditlog;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface AEAuditLogService_5_2 extends Service {

/**
 * Auditlog service for Access Enforcer 5.2
 */
    public java.lang.String getConfig1Port_DocumentAddress();

    public AEAuditLogService_5_2Vi_Document getConfig1Port_Document() throws ServiceException;

    public AEAuditLogService_5_2Vi_Document getConfig1Port_Document(URL portAddress) throws ServiceException;
}
