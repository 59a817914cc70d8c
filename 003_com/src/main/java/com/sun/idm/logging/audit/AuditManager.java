package com.sun.idm.logging.audit;

/**
 * Hands out the audit log of this server.
 */
public class AuditManager {
    public static final String code_id = "$Id: AuditManager.java,v 1.1 2026/12/17 devuser Exp $";

    private static final AuditLog _logger = new AuditLog();

    public static AuditLog getLogger() {
        return _logger;
    }
}
