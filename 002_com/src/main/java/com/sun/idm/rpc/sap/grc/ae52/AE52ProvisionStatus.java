/*
 * Wraps one provision log entry built by AE52ProvisionLog.callService and exposes its fields
 * through the AEProvisionStatus accessors, reading each from _status by the PROVLOG_ key it was
 * stored under.
 */
package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AEProvisionStatus;
import com.garrefen.object.GenericObject;

import java.util.Date;

class AE52ProvisionStatus
    extends AEProvisionStatus
{

    public static final String code_id = "$Id: AE52ProvisionStatus.java,v 1.2 2008/11/05 21:56:39 builduser Exp $";


    protected AE52ProvisionStatus( GenericObject go ) {
        super( go );
    }


    @Override
    public String getAction() {
        return( _status.getString( AE52ProvisionLog.PROVLOG_LOG_ACTION ) );
    }


    /**
     * Returns the Date parsed from the record date; an entry whose date did not parse has no such
     * key.
     */
    @Override
    public Date getDate() {
        return( _status.getDate( AE52ProvisionLog.PROVLOG_REC_DATE ) );
    }


    @Override
    public String getDescription() {
        return( _status.getString( AE52ProvisionLog.PROVLOG_DESC ) );
    }


    /**
     * Passes the service's action text through AccessEnforcer52.convertAction.
     */
    @Override
    public String getIDMAction() {
        return( AccessEnforcer52.convertAction( getAction() ) );
    }


    @Override
    public String getSystem() {
        return( _status.getString( AE52ProvisionLog.PROVLOG_SYSTEM ) );
    }


    @Override
    public String getUserId() {
        return( _status.getString( AE52ProvisionLog.PROVLOG_USER_ID ) );
    }

}
