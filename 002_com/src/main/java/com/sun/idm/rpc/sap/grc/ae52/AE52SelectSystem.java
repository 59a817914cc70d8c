/*
 * Calls a remote system selection web service and returns the systems it lists. The constructor
 * sets the endpoint. callService passes the system type, application type and locale unchanged,
 * apart from a default locale, then builds one GenericObject per returned system and adds each
 * under the Systems key of the result. It copies the service status when present, and it prints
 * failures from port lookup or the call and wraps them in a GarrefenException.
 */
package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.selectsystem.AESelectSystemService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae52.websvc.selectsystem.AESelectSystemService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae52.websvc.systemsystem.ArrayOfSystemDatas;
import com.sun.idm.rpc.sap.grc.ae52.websvc.systemsystem.SystemData;
import com.sun.idm.rpc.sap.grc.ae52.websvc.systemsystem.SystemSelectionResult;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

final class AE52SelectSystem
    extends AccessEnforcerService
{


    final static String SELECT_SYSTEM = AccessEnforcerServiceType.SELECT_SYSTEM.getName();

    /**
     * Appended directly to the base URL, which needs its trailing slash.
     */
    private static final String SELECT_SYSTEM_PATH =
        "AESelectSystemService_5_2/Config1?style=document";

    /**
     * Argument keys read by callService; SYSTEM_TYPE is also the key of each returned system's
     * type.
     */
    final static String APPLICATION_TYPE = "ApplicationType";
    final static String SYSTEM_TYPE = "SystemType";
    final static String LOCALE        = "locale";
    final static String SYSTEM_ID = "SystemId";
    final static String SYSTEM_DESC = "SystemDescription";
    final static String SYSTEM_CATEGORY = "SystemCategory";
    final static String SYSTEMS_ATTR = "Systems";

    /**
     * Built once by getArgumentData and shared by all instances.
     */
    private static volatile GenericObject _attrs;

    private AESelectSystemService_5_2Locator _locator =
        new AESelectSystemService_5_2Locator();

    AE52SelectSystem( String baseUrl ) {
        super();

        _locator.setConfig1Port_DocumentEndpointAddress( baseUrl + SELECT_SYSTEM_PATH );
    }


    /**
     * Returns null when args is null or the service returns no result. A missing or empty system
     * array gives an object holding only its name and any status fields.
     */
    @Override
    public GenericObject callService( GenericObject args )
        throws GarrefenException
    {
    	GenericObject serviceObj = null;

        if (args != null) {
            String systemType = args.getString(SYSTEM_TYPE);
            String appType = args.getString(APPLICATION_TYPE);
            String locale = args.getString(LOCALE);

            SystemSelectionResult result = null;
            Exception ex = null;
            try {
                AESelectSystemService_5_2Vi_Document port =
                    _locator.getConfig1Port_Document();

                // Unlike the log services, the filters are sent as given, not upper-cased; only a
                // missing locale is replaced with the JVM default language.
                result = port.getSystems(systemType, appType,
                		(locale != null) ? locale : Locale.getDefault().getLanguage());
            } catch (ServiceException e) {
                // The trace goes to standard error before the exception is wrapped below.
                e.printStackTrace();
                ex = e;
            } catch (RemoteException e) {
            	e.printStackTrace();
                ex = e;
            }

            if (ex != null) {
                ErrorMessage msg =
                    new ErrorMessage( Severity.ERROR, "Access Enforcer web service error.");
                throw new GarrefenException(msg, ex);
            }

            if (result != null) {
                serviceObj = new GenericObject();
                serviceObj.setName( SELECT_SYSTEM );

                ArrayOfSystemDatas sysDataAry = result.getSystems();
                // A null array becomes null here, and the loop condition then skips all work.
                SystemData[] sysData = sysDataAry != null ? sysDataAry.getSystemData() : null;

                for (int i = 0; sysData != null && i < sysData.length; ++i) {
                    GenericObject go = new GenericObject();
                    go.put(SYSTEM_ID, sysData[i].getSystemId());
                    go.put(SYSTEM_TYPE, sysData[i].getSystemType());
                    go.put(SYSTEM_DESC, sysData[i].getDescription());
                    go.put(SYSTEM_CATEGORY, sysData[i].getSystemCategory());

                    // Each system is added under SYSTEMS_ATTR with add, instead of being collected
                    // into a list that is put once as the log services do.
                    serviceObj.add(SYSTEMS_ATTR, go);
                }

                ServiceStatusDTO status = result.getStatus();
                // Status fields are set only when the service sends a status, so callers must
                // allow them to be absent.
                if (status != null) {
                    serviceObj.put("msgCode", status.getMsgCode());
                    serviceObj.put("msgDesc", status.getMsgDesc());
                    serviceObj.put("msgType", status.getMsgType());
                }
            }
        }

        return( serviceObj );
    }


    /**
     * Only ApplicationType and SystemType are described.
     */
    @Override
    public GenericObject getArgumentData() {
        if (_attrs == null) {
            GenericObject attrs = new GenericObject();
            attrs.put(APPLICATION_TYPE, Syntax.STRING);
            attrs.put(SYSTEM_TYPE, Syntax.STRING);
            _attrs = attrs;
        }
        return _attrs;
    }


    @Override
    public String getName() {
        return( SELECT_SYSTEM );
    }


    /**
     * Empty: callService reads args directly.
     */
    @Override
    protected void addAttribute( String attrName, Object attrVal,
        GenericObject args)
       throws GarrefenException
    {
    }

}
