/*
 * Queries a remote provision log web service and copies its entries and status into
 * GenericObjects. The constructor sets the endpoint. callService reads user, changer, role, date
 * range and locale from args, upper-cases the filters and calls getProvisionLog. It builds one
 * GenericObject per log entry, parsing each text record date with PROVLOG_DATE_FORMAT, and also
 * copies the service's message code, description and type onto the result. AE52ProvisionStatus
 * reads the per-entry keys written here.
 */
package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae52.websvc.dao.dto.ApplicationLogDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog.AEProvisionalLogService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog.AEProvisionalLogService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog.ArrayOfApplicationLogDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.provisionlog.ProvisionLogResults;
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
import java.util.Locale;

import javax.xml.rpc.ServiceException;

/**
 *  Implements the Provision Log 5.2 web service as document-literal
 *
 */
final class AE52ProvisionLog
    extends AccessEnforcerService
{

    /**
     * Used as the result object's name and as the key of its entry list.
     */
    final static String PROVISION_LOG = AccessEnforcerServiceType.PROVISION_LOG.getName();

    /**
     * Appended directly to the base URL, which therefore needs its trailing slash.
     */
    private static final String PROVISION_LOG_PATH =
        "AEProvisionalLogService_5_2/Config1?style=document";

    final static String CHANGED_BY         = "ChangedBy";
    final static String ROLE_NAME         = "RoleName";

    /**
     * Keys of each entry object; AE52ProvisionStatus reads userId, logAction, description, recDate
     * and system back by these names.
     */
    final static String PROVLOG_USER_ID       = "userId";
    final static String PROVLOG_LOG_ACTION    = "logAction";
    final static String PROVLOG_DESC          = "description";
    final static String PROVLOG_NEW_VALUE     = "newValue";
    final static String PROVLOG_CHANGED_BY    = "changedBy";
    final static String PROVLOG_REC_DATE      = "recDate";
    final static String PROVLOG_REQUEST_NO    = "requestNo";
    final static String PROVLOG_SYSTEM        = "system";

	final static String LOCALE        = "locale";

    /**
     *  Action values used by the Access Enforcer web service.
     */
    final static String ACTION_CREATED   = "USER CREATE";
    final static String ACTION_CHANGED   = "USER CHANGE";
    final static String ACTION_DELETED   = "USER DELETE";
    final static String ACTION_LOCKED    = "USER LOCKED";
    final static String ACTION_UNLOCKED  = "USER UNLOCKED";
    
    /**
     * Pattern of the text dates the service returns: four-digit year, month, day, then 24-hour
     * time with milliseconds.
     */
    private final static String PROVLOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static volatile GenericObject _attrs;

    private AEProvisionalLogService_5_2Locator _locator =
        new AEProvisionalLogService_5_2Locator();


    AE52ProvisionLog( String baseUrl ) {
        super();

        _locator.setConfig1Port_DocumentEndpointAddress(baseUrl + PROVISION_LOG_PATH);
    }


    /**
     * Returns null when args is null or the service returns no result. Otherwise it returns an
     * object named PROVISION_LOG that carries msgDesc, msgCode and msgType, plus a list under
     * PROVISION_LOG when at least one entry came back.
     */
    @Override
    public GenericObject callService( GenericObject args )
        throws GarrefenException
    {
        GenericObject resultObj = null;

        if (args != null) {

            String identity = args.getString("UserId");
            String changedBy = args.getString("ChangedBy");
            String roleName = args.getString("RoleName");
            String fromDate = args.getString("ValidFrom");
            String toDate = args.getString("ValidTo");
            String locale = args.getString(LOCALE);

            ProvisionLogResults result = null;
            Exception ex = null;

            try {
                AEProvisionalLogService_5_2Vi_Document port =
                    _locator.getConfig1Port_Document();
                // Upper-cases each filter, so "jdoe" becomes "JDOE", keeps nulls as null, and uses
                // the JVM default language when no locale is given.
                result = port.getProvisionLog((identity != null) ? identity.toUpperCase() : null,
                	(changedBy != null) ? changedBy.toUpperCase() : null,
                	(roleName != null) ? roleName.toUpperCase() : null,
                	(fromDate != null) ? fromDate.toUpperCase() : null,
                	(toDate != null) ? toDate.toUpperCase() : null,
                	(locale != null) ? locale : Locale.getDefault().getLanguage());
            } catch (ServiceException e) {
                ex = e;
            } catch (RemoteException e) {
                ex = e;
            }

            if (ex != null) {
                // The message here is a key string, unlike the plain text the other services in
                // this package pass.
                ErrorMessage msg =
                    new ErrorMessage( Severity.ERROR, "AE_WEB_SVC_ERROR" );
                throw new GarrefenException(msg, ex);
            }

            if (result != null) {
                resultObj = new GenericObject();
                resultObj.setName( PROVISION_LOG );
                
                ServiceStatusDTO status = result.getStatus();
                String desc = status.getMsgDesc();
                
                ArrayOfApplicationLogDTO log = result.getProvisionLog();
                ApplicationLogDTO[] logs = log.getApplicationLogDTO();
                
				if ((logs != null) && (logs.length > 0)) {
					ArrayList provLogList = new ArrayList( logs.length );
                    for (int i = 0; i < logs.length; ++i) {
                        GenericObject provLogGo = new GenericObject();
                        String userId = logs[i].getUserId();
                        provLogGo.put(PROVLOG_USER_ID, userId);
                        // The entry is also named by its user id, so a caller can identify it
                        // without reading PROVLOG_USER_ID.
                        provLogGo.setName(userId);
                        provLogGo.put(PROVLOG_LOG_ACTION, logs[i].getLogAction());
                        provLogGo.put(PROVLOG_DESC, logs[i].getDescription());
                        provLogGo.put(PROVLOG_NEW_VALUE, logs[i].getNewValue());
                        provLogGo.put(PROVLOG_CHANGED_BY, logs[i].getChangedBy());
						Date recDate = null;
                        try {
							// A new formatter per entry. parse reads from the start of the text,
							// so characters after the milliseconds are ignored rather than
							// rejected.
							SimpleDateFormat sdf = new SimpleDateFormat(PROVLOG_DATE_FORMAT);
							recDate = sdf.parse(logs[i].getRecDate());
							// Stored only when parsing succeeds, so an entry whose bad date was
							// tolerated has no PROVLOG_REC_DATE key.
							provLogGo.put(PROVLOG_REC_DATE, recDate);
						} catch (ParseException e) {
							// A bad date is only fatal for an entry of the requested user;
							// other entries are kept without a date.
							if (identity != null && identity.equalsIgnoreCase(userId)) {
								throw new GarrefenException(e);
							}
						}
                        provLogGo.put(PROVLOG_REQUEST_NO, logs[i].getReqNo());
                        provLogGo.put(PROVLOG_SYSTEM, logs[i].getSystem());

                        provLogList.add( provLogGo );
                    }
                    
                    resultObj.put(PROVISION_LOG, provLogList );
                }
                
                // Status fields are set after the list, whether or not any entries came back.
                resultObj.put("msgDesc", desc);
                resultObj.put("msgCode", status.getMsgCode());
                resultObj.put("msgType", status.getMsgType());
            }
        }
        
        return( resultObj );
    }


    /**
     * Builds the argument description once and caches it in the static field shared by all
     * instances.
     */
    @Override
    public GenericObject getArgumentData() {
        if (_attrs == null) {
            GenericObject attrs = new GenericObject();
            attrs.put("UserId", Syntax.STRING);
            attrs.put("ChangedBy", Syntax.STRING);
            attrs.put("RoleName", Syntax.STRING);
            attrs.put("ValidFrom", Syntax.STRING);
            attrs.put("ValidTo", Syntax.STRING);
            _attrs = attrs;
        }
        return _attrs;
    }


    @Override
    public String getName() {
        return( PROVISION_LOG );
    }


    /**
     * Ignores its arguments; callService reads args directly.
     */
    @Override
    protected void addAttribute( String attrName, Object attrVal,
        GenericObject args)
       throws GarrefenException
    {
        /* No input arguments for the provision log service */
    }

}
