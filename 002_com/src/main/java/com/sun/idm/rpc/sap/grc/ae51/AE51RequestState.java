/*
 * Reads one audit log entry, as built by AE51AuditLog.callService, from the object returned by
 * getState. Each getter looks up a single key defined by AE51AuditLog's constants.
 */
package com.sun.idm.rpc.sap.grc.ae51;

import com.sun.idm.rpc.sap.grc.AERequestState;
import com.garrefen.object.GenericObject;

import java.util.Date;

/**
 *
 * Retrievs the approval status for a request submission.
 *
 */
class AE51RequestState extends AERequestState
{
    public static final String code_id = "$Id: AE51RequestState.java,v 1.4 2008/11/05 21:56:38 devuser Exp $";
    
    protected AE51RequestState(GenericObject stateObj)
    {
        super(stateObj);
    }

    public Date getCreateDate() {
        // The value here is a Date converted from the service Calendar; the key is absent when the
        // service sent no create date.
        return getState().getDate(AE51AuditLog.AUDITLOG_CREATE_DATE);
    }
    
    public String getPriority() {
        return getState().getString(AE51AuditLog.AUDITLOG_PRIORITY);
    }
    
    /**
     * AE51AuditLog writes this key only when the entry had at least one history entry.
     */
    public GenericObject getRequestHistory() {
        return getState().getObject(AE51AuditLog.AUDITLOG_REQUEST_HISTORY);
    }
    
    public String getRequestId() {
        return getState().getString(AE51AuditLog.AUDITLOG_REQUEST_ID);
    }
    
    public String getRequestor() {
        return getState().getString(AE51AuditLog.AUDITLOG_REQUESTED_BY);
    }
    
    public String getStatus() {
        return getState().getString(AE51AuditLog.AUDITLOG_STATUS);
    }
    
    public String getSubmitter() {
        return getState().getString(AE51AuditLog.AUDITLOG_SUBMITTED_BY);
    }
    
}
