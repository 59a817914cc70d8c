package com.sun.idm.logging.audit;

/**
 * Switches the audit configuration filter on and off. With filtering off
 * every event is written, whatever the audit configuration says (report
 * generators use this to write test data).
 */
public class AuditController {
    public static final String code_id = "$Id: AuditController.java,v 1.1 2026/12/17 devuser Exp $";

    private static volatile boolean _filtering = true;

    public static void enableFiltering(boolean enable) {
        _filtering = enable;
    }

    public static boolean isFilteringEnabled() {
        return _filtering;
    }
}
