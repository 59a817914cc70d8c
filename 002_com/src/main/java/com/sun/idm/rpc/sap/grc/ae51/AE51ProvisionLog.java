package com.sun.idm.rpc.sap.grc.ae51;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae51.websvc.dao.dto.ApplicationLogDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.ServiceStatusDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.provisionlog.AEProvisionalLogService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae51.websvc.provisionlog.AEProvisionalLogService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae51.websvc.provisionlog.ArrayOfApplicationLogDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.provisionlog.ProvisionLogResults;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.rpc.ServiceException;

/**
 * Retrieves a provisioning log.
 *
 */
final class AE51ProvisionLog extends AccessEnforcerService
{
    /** Provisioning log service name. */
    static final String PROVISION_LOG = 
        AccessEnforcerServiceType.PROVISION_LOG.getName();

    /** Provisioning log service path. */
    private static final String PROVISION_LOG_PATH = 
        "AEProvisionalLogService_5_2/Config1?style=document";

    /** The attribute name for the Access Enforcer user that changed the
     * user account.
     */
    static final String CHANGED_BY = "ChangedBy";

    /** The attribute name for the Access Enforcer role. */
    static final String ROLE_NAME = "RoleName";

    /* These constants represent the expected Access Enforcer attributes. */
    static final String PROVLOG_USER_ID = "userId";
    /**
     * AE51ProvisionStatus reads entries back through these keys, so changing a value here changes
     * what its getters return.
     */
    static final String PROVLOG_LOG_ACTION = "logAction";
    static final String PROVLOG_DESC = "description";
    static final String PROVLOG_NEW_VALUE = "newValue";
    static final String PROVLOG_CHANGED_BY = "changedBy";
    static final String PROVLOG_REC_DATE = "recDate";
    static final String PROVLOG_REQUEST_NO = "requestNo";
    static final String PROVLOG_SYSTEM = "system";
    
    // Action values specified during a call to the provisioning log.
    /** An action value for creating an Access Enforcer user. */
    static final String ACTION_CREATED = "USER CREATE";
    /** An action value for changing an Access Enforcer user. */
    static final String ACTION_CHANGED = "USER CHANGE";
    /** An action value for deleting an Access Enforcer user. */
    static final String ACTION_DELETED = "USER DELETE";
    /** An action value for locking an Access Enforcer user. */
    static final String ACTION_LOCKED = "USER LOCKED";
    /** An action value for unlocking an Access Enforcer user. */
    static final String ACTION_UNLOCKED = "USER UNLOCKED";

    /* The date format used in the provisioning log dates. */
    private static final String PROVLOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /** Attributes to be used globally */
    private static volatile GenericObject _attrs;

    /** Webservice locator */
    private AEProvisionalLogService_5_2Locator _locator =
        new AEProvisionalLogService_5_2Locator();
    

    /**
     * The service path is appended directly, so baseUrl must already end with a separator.
     */
    AE51ProvisionLog(String baseUrl)
    {
        _locator.setConfig1Port_DocumentEndpointAddress(baseUrl + 
                PROVISION_LOG_PATH);
    }

    /**
     * Returns null when args is null or no result comes back. Otherwise the named object carries
     * the status message fields and, when entries exist, the entry list. Service and remote
     * failures are rethrown as GarrefenException.
     */
    public GenericObject callService(GenericObject args)
	    throws GarrefenException {
        GenericObject resultObj = null;
        if (args != null) {
            // This value is sent upper-cased. It is also compared, ignoring case, with each entry's
            // user id when a date fails to parse.
            String identity = args.getString("UserId");
            String changedBy = args.getString(CHANGED_BY);
            String roleName = args.getString(ROLE_NAME);
            String fromDate = args.getString("ValidFrom");
            String toDate = args.getString("ValidTo");
            
            // service result
            ProvisionLogResults result = null;
            
            Exception ex = null;
            try {
                AEProvisionalLogService_5_2Vi_Document port =
                    _locator.getConfig1Port_Document();
                
                // NOTE: all the search args are upperCased
                result = port.getProvisionLog((identity != null) ? identity.toUpperCase() : null,
                        (changedBy != null) ? changedBy.toUpperCase() : null,
                        (roleName != null) ? roleName.toUpperCase() : null,
                        (fromDate != null) ? fromDate.toUpperCase() : null,
                        (toDate != null) ? toDate.toUpperCase() : null);
            } catch (ServiceException e) {
                ex = e;
            } catch (RemoteException e) {
                ex = e;
            }
            if (ex != null) {
                ErrorMessage msg = new ErrorMessage(Severity.ERROR,
                                                     "AE_WEB_SVC_ERROR");
                throw new GarrefenException(msg, ex);
            }
            
            if (result != null) {
                resultObj = new GenericObject();
                resultObj.setName(PROVISION_LOG);
                
                ServiceStatusDTO status = result.getStatus();
                String desc = status.getMsgDesc();
                
        	    ArrayOfApplicationLogDTO log = result.getProvisionLog();
                ApplicationLogDTO[] logs = log.getApplicationLogDTO();
                if (logs != null && logs.length > 0) {
                    ArrayList provLogList = new ArrayList(logs.length);
                    for (int i = 0; i < logs.length; i++) {
                        GenericObject provLogGo = new GenericObject();
                        
                        String userId = logs[i].getUserId();
                        provLogGo.put(PROVLOG_USER_ID, userId);
                        // Each entry is named by its user id, so several entries for one user
                        // share a name.
                        provLogGo.setName(userId);
                        provLogGo.put(PROVLOG_LOG_ACTION, logs[i].getLogAction());
                        provLogGo.put(PROVLOG_DESC, logs[i].getDescription());
                        provLogGo.put(PROVLOG_NEW_VALUE,logs[i].getNewValue());
                        provLogGo.put(PROVLOG_CHANGED_BY,logs[i].getChangedBy());
                        
                        Date recDate = null;
                        try {
                            // A new formatter is made for each entry because SimpleDateFormat
                            // keeps parse state. The pattern requires milliseconds, so a value
                            // without the ".SSS" part fails to parse.
                            SimpleDateFormat sdf =
                                new SimpleDateFormat(PROVLOG_DATE_FORMAT);
                            recDate = sdf.parse(logs[i].getRecDate());
                            
                            provLogGo.put(PROVLOG_REC_DATE,recDate);
                        }
                        catch (ParseException e) {
                            // A bad date fails the whole call only for entries whose user id
                            // equals the UserId argument, ignoring case. Any other entry is
                            // kept without a recDate.
                            if (identity != null && identity.equalsIgnoreCase(userId)) {
                                throw new GarrefenException(e);
                            }
                        }
                        
                        provLogGo.put(PROVLOG_REQUEST_NO,logs[i].getReqNo());
                        provLogGo.put(PROVLOG_SYSTEM,logs[i].getSystem());
                        
                        provLogList.add(provLogGo);
                    }
                    
                    resultObj.put(PROVISION_LOG, provLogList);
                }
                
                // The status fields are set even when no entries came back.
                resultObj.put("msgDesc", desc);
                resultObj.put("msgCode", status.getMsgCode());
                resultObj.put("msgType", status.getMsgType());
            }
        }

        return resultObj;
    }
    
    /**
     * Builds the shared argument descriptor once. All five search arguments are strings.
     */
    public GenericObject getArgumentData() {
        if (_attrs == null) {
            GenericObject attrs = new GenericObject();
            attrs.put("UserId", Syntax.STRING);
            attrs.put(CHANGED_BY, Syntax.STRING);
            attrs.put(ROLE_NAME, Syntax.STRING);
            attrs.put("ValidFrom", Syntax.STRING);
            attrs.put("ValidTo", Syntax.STRING);
            _attrs = attrs;
        }
        return _attrs;
    }

    public String getName() {
        return PROVISION_LOG;
    }

    /**
     * This service takes no extra attributes, so this does nothing.
     */
    protected void addAttribute(String attrName, Object attrVal,
            GenericObject args) throws GarrefenException {
        // no attributes to add
    }
}
