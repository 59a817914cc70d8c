package com.sun.idm.logging.audit;

import com.sun.idm.logging.TextFormatter;

/**
 * Common text formatter to take a Log Record and format it according to a
 * defined format.
 */
public interface AuditRecordFormatter extends TextFormatter {
    public static final String code_id = "$Id: AuditRecordFormatter.java,v 1.4 2008/11/05 21:58:10 devuser1 Exp $";

    /**
     * User-facing label for this formatter, like getDisplayName on publishers.
     */
    String getDisplayName();
}
