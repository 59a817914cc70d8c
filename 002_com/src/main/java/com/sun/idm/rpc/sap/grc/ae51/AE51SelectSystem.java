/*
 * Calls the select-system web service for a system type and an application type, and returns the
 * systems found plus the service status fields in one named GenericObject. The constructor points
 * a per-instance locator at the base URL plus the service path, and callService gets a port from
 * it on each call. Each system becomes a GenericObject stored under the Systems attribute.
 * getArgumentData declares the two string arguments and caches that description in a static field
 * shared by all instances.
 */
package com.sun.idm.rpc.sap.grc.ae51;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.ServiceStatusDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.selectsystem.AESelectSystemService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae51.websvc.selectsystem.AESelectSystemService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae51.websvc.systemsystem.ArrayOfSystemDatas;
import com.sun.idm.rpc.sap.grc.ae51.websvc.systemsystem.SystemData;
import com.sun.idm.rpc.sap.grc.ae51.websvc.systemsystem.SystemSelectionResult;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Retrieves the Access Enforcer systems.
 *
 */
final class AE51SelectSystem extends AccessEnforcerService
{
    /** Select system name. */
    static final String SELECT_SYSTEM =AccessEnforcerServiceType.SELECT_SYSTEM.getName(); 
    
    /** Path to the select system web service. */
    private static final String SELECT_SYSTEM_PATH = 
        "AESelectSystemService_5_2/Config1?style=document";

    /** Constants that represent the possible select system attributes. */
    static final String APPLICATION_TYPE = "ApplicationType";
    /**
     * Serves both as the name of an input argument and as the per-system key for the type the
     * service returns.
     */
    static final String SYSTEM_TYPE = "SystemType";
   
    /** Constants that represent the Access Enforcer system attributes. */
     static final String SYSTEM_ID = "SystemId";
     static final String SYSTEM_DESC = "SystemDescription";
     static final String SYSTEM_CATEGORY = "SystemCategory";
    
    /** Constants that represent the possible user available systems. */
    static final String SYSTEMS_ATTR = "Systems";
    
    /**
     * Caches the argument description, built when first needed and reused by every instance.
     */
    private static volatile GenericObject _attrs;
    
    /** Select system locator **/
    private AESelectSystemService_5_2Locator _locator = new 
    AESelectSystemService_5_2Locator();
    
    /**
     * Object constructor.
     */
    AE51SelectSystem(String baseUrl)
    {
        // The path is appended with no separator, so the base URL must end with a slash.
        _locator.setConfig1Port_DocumentEndpointAddress(
                baseUrl + SELECT_SYSTEM_PATH);
    }
    
    public GenericObject callService(GenericObject args)
        throws GarrefenException
    {
        GenericObject serviceObj = null;
       
        if (args != null)
        {
            // Both values are forwarded exactly as given, with no upper-casing and no null check.
            String systemType = args.getString(SYSTEM_TYPE);
            String appType = args.getString(APPLICATION_TYPE);
           
            // service result
            SystemSelectionResult result = null;
            
            Exception ex = null;
            try
            {
                AESelectSystemService_5_2Vi_Document port =
                    _locator.getConfig1Port_Document();
                
               result = port.getSystems(systemType,appType);
            } catch (ServiceException e)
            {
                // The stack trace is written to standard error before the exception is wrapped and
                // rethrown below.
                e.printStackTrace();
                ex = e;
            } catch (RemoteException e) {
                e.printStackTrace();
                ex = e;
            }
            
            if (ex != null) {
                ErrorMessage msg = new ErrorMessage(Severity.ERROR,
                        "Access Enforcer web service error.");
                // The original exception is kept as the cause beneath the generic message.
                throw new GarrefenException(msg, ex);
            }
            
            // The named object exists whenever there is a result, even one that lists no systems.
            if (result != null) {
                serviceObj = new GenericObject();
                serviceObj.setName(SELECT_SYSTEM);
                
                // getSystemsResponse{}{Systems}{SystemData}[]
                ArrayOfSystemDatas sysDataAry = result.getSystems();
                // A missing wrapper is treated the same as an empty array.
                SystemData[] sysData = sysDataAry != null ? sysDataAry.getSystemData() : null;

                // The null check sits in the loop condition, so when there are no systems the loop
                // never runs and SYSTEMS_ATTR is never set.
                for (int i = 0; sysData != null && i < sysData.length; i++ ) {
                    
                    GenericObject go = new GenericObject();
                    /** constants that define systemData attrs */
                    go.put(SYSTEM_ID, sysData[i].getSystemId()); 
                    go.put(SYSTEM_TYPE, sysData[i].getSystemType()); 
                    go.put(SYSTEM_DESC, sysData[i].getDescription()); 
                    go.put(SYSTEM_CATEGORY, sysData[i].getSystemCategory()); 
                    
                    // add is called once per system under the same SYSTEMS_ATTR key, rather than
                    // collecting the systems into a list and using put.
                    serviceObj.add(SYSTEMS_ATTR, go);

                }
                
                ServiceStatusDTO status = result.getStatus();
                // The three status fields are written only when the result carries a status.
                if (status != null) {
                    serviceObj.put("msgCode", status.getMsgCode());
                    serviceObj.put("msgDesc", status.getMsgDesc());
                    serviceObj.put("msgType",status.getMsgType()); 

                }
            }
        }
        
        return serviceObj;
    }
    
    public GenericObject getArgumentData()
    {
        if (_attrs == null)
        {
            GenericObject attrs = new GenericObject();
            
            attrs.put(APPLICATION_TYPE, Syntax.STRING);
            attrs.put(SYSTEM_TYPE, Syntax.STRING);
            _attrs = attrs;
        }
        
        return _attrs;
    }
    
    public String getName()
    {
        return SELECT_SYSTEM;
    }
    
    /**
     * Does nothing, so no attribute is ever added for this service.
     */
    protected void addAttribute(String attrName,
                                Object attrVal,
                                GenericObject args)
        throws GarrefenException
    {
        // no attributes to add
    }
}
