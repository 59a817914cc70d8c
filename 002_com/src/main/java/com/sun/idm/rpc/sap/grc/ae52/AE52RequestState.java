/*
 * Exposes one audit log entry, as built by AE52AuditLog.callService, through the AERequestState
 * accessors. Each getter fetches the state object from getState and reads the AUDITLOG_ key under
 * which its field was stored.
 */
package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AERequestState;
import com.garrefen.object.GenericObject;

import java.util.Date;

class AE52RequestState
    extends AERequestState
{

    public static final String code_id =
        "$Id: AE52RequestState.java,v 1.2 2008/11/05 21:56:39 builduser Exp $";


    protected AE52RequestState( GenericObject stateObj ) {
        super( stateObj );
    }

    /**
     * Present only when the service sent a create date, because AE52AuditLog stores a Date and
     * skips nulls.
     */
    @Override
    public Date getCreateDate() {
        GenericObject state = getState();
        return( state.getDate( AE52AuditLog.AUDITLOG_CREATE_DATE ) );
    }


    @Override
    public String getPriority() {
        GenericObject state = getState();
        return( state.getString( AE52AuditLog.AUDITLOG_PRIORITY ) );
    }


    /**
     * Reads the requestHst key, which AE52AuditLog sets only for entries that have history.
     */
    @Override
    public GenericObject getRequestHistory() {
        GenericObject state = getState();
        return( state.getObject( AE52AuditLog.AUDITLOG_REQUEST_HISTORY ) );
    }


    @Override
    public String getRequestId() {
        GenericObject state = getState();
        return( state.getString( AE52AuditLog.AUDITLOG_REQUEST_ID ) );
    }


    /**
     * Requestor maps to requestedBy and submitter, below, to submittedBy.
     */
    @Override
    public String getRequestor() {
        GenericObject state = getState();
        return( state.getString( AE52AuditLog.AUDITLOG_REQUESTED_BY ) );
    }


    @Override
    public String getStatus() {
        GenericObject state = getState();
        return( state.getString( AE52AuditLog.AUDITLOG_STATUS ) );
    }


    @Override
    public String getSubmitter() {
        GenericObject state = getState();
        return( state.getString( AE52AuditLog.AUDITLOG_SUBMITTED_BY ) );
    }
}
