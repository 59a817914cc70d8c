/*
 * Reads one provisioning log entry, as built by AE51ProvisionLog, from the inherited _status
 * object, using that class's key constants.
 */
package com.sun.idm.rpc.sap.grc.ae51;

import com.sun.idm.rpc.sap.grc.AEProvisionStatus;
import com.garrefen.object.GenericObject;

import java.util.Date;

/**
 * Provisioning status.
 *
 */
class AE51ProvisionStatus extends AEProvisionStatus
{
    public static final String code_id = "$Id: AE51ProvisionStatus.java,v 1.2 2008/11/05 21:56:38 devuser Exp $";

    protected AE51ProvisionStatus(GenericObject go)
    {
        super(go);
    }
    
    public String getAction()
    {
        return _status.getString(AE51ProvisionLog.PROVLOG_LOG_ACTION);
    }

    public Date getDate()
    {
        // A Date is stored under this key only when the entry's date string parsed, so the result
        // can be absent.
        return _status.getDate(AE51ProvisionLog.PROVLOG_REC_DATE);
    }

    public String getDescription()
    {
        return _status.getString(AE51ProvisionLog.PROVLOG_DESC);
    }
    
    public String getIDMAction()
    {
        // Maps the raw log action through AccessEnforcer51.convertAction.
        return AccessEnforcer51.convertAction(getAction());
    }
    
    public String getSystem()
    {
        return _status.getString(AE51ProvisionLog.PROVLOG_SYSTEM);
    }
    
    public String getUserId()
    {
        return _status.getString(AE51ProvisionLog.PROVLOG_USER_ID);
    }

}
