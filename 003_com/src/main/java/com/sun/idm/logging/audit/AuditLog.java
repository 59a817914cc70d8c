package com.sun.idm.logging.audit;

import com.garrefen.object.AuditConfig;
import com.garrefen.object.AuditEvent;
import com.garrefen.object.Constants;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.LogRecord;
import com.garrefen.object.Type;
import com.garrefen.util.AuditLoggingError;
import com.garrefen.util.GarrefenException;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

/**
 * Writes audit events as log records (Type.LOG objects) through the
 * context the server gives it. While filtering is on (see
 * AuditController), nothing is written when the audit configuration in
 * the repository turns auditing off.
 */
public class AuditLog {
    public static final String code_id = "$Id: AuditLog.java,v 1.1 2026/12/17 devuser Exp $";

    private static final String CLASS = "com.sun.idm.logging.audit.AuditLog";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    private LighthouseContext _context;

    /** The context log records are written through; null stops writing. */
    public void setContext(LighthouseContext context) {
        _context = context;
    }

    public LighthouseContext getContext() {
        return _context;
    }

    /**
     * False when filtering is on and the audit configuration turns
     * auditing off. No configuration means auditing is on.
     */
    boolean isAuditing(LighthouseContext ctx) throws GarrefenException {
        if (!AuditController.isFilteringEnabled())
            return true;
        AuditConfig config = (AuditConfig)ctx.getObjectIfExists(Type.AUDIT_CONFIG, Constants.WSAUDITCONFIG);
        return config == null || !"false".equalsIgnoreCase(config.getAuditState());
    }

    public void logEvent(AuditEvent event) {
        final String METHOD = "logEvent";
        LighthouseContext ctx = _context;
        if (event == null)
            return;
        if (ctx == null) {
            TRACE.info1(METHOD, "no audit context, event dropped: " + event);
            return;
        }
        if (event.getTimeStamp() == 0)
            event.setTimeStamp(System.currentTimeMillis());
        try {
            if (isAuditing(ctx)) {
                LogRecord rec = new LogRecord(event);
                rec.setObjectTypeDbKey(LogKeyResolver.getObjectTypeDbKey(event.getObjectType()));
                rec.setActionDbKey(LogKeyResolver.getActionDbKey(event.getAction()));
                rec.setStatusDbKey(event.getStatus());
                ctx.checkinObject(rec, null);
            }
        }
        catch (GarrefenException e) {
            TRACE.throwing1(METHOD, e);
            throw new AuditLoggingError(e);
        }
    }
}
