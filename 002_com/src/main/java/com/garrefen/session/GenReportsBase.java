/*
 * Holds the session, the audit logger and the resource names that GenReports draws on, plus
 * timestamp-seeded helpers for names. The constructor must run first. It opens the session, stores
 * the logger in a static field, and creates the empty resource list that createResourceList fills
 * and getRandomResource reads.
 */
package com.garrefen.session;

import com.sun.idm.logging.audit.AuditController;
import com.sun.idm.logging.audit.AuditLog;
import com.sun.idm.logging.audit.AuditManager;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/** 
 * 
 * Base class for generating Reporting test data.
 *
 */
public class GenReportsBase {
    
    public static final String code_id = "$Id: GenReportsBase.java,v 1.5 2009/03/06 20:15:16 devuser Exp $";
    
    /**
     * Static, so it can be set by the static main before any instance exists and is seen by every
     * instance.
     */
    protected static boolean        _debug = false;
    /**
     * Static and shared by all instances; each constructor call overwrites it with the logger from
     * AuditManager.
     */
    protected static AuditLog       _event = null;
    
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    protected static final int MILLI_PER_DAY = 86400000;
    
    protected Session _session = null;
    
    protected ArrayList _resourceList = null;

    /**
     * Initialize a new instance of the class.
     */    
    public GenReportsBase(String user, String pass) throws GarrefenException {
        
        EncryptedData epass = null;
        
        // A null password leaves epass null, and that null is what getSession receives.
        if(pass != null) {
        
            epass = new EncryptedData(pass);
            
        }        
        
        if ( _debug ) System.out.println("Creating session ...");

        _session = SessionFactory.getSession("local", user, epass, true);
        _event = AuditManager.getLogger();
        // Filtering is switched off once here, before any subclass logs events.
        AuditController.enableFiltering(false);
        _resourceList = new ArrayList();
    } // end constructor    
    
    /**
     * Creates an ArrayList of actual resource names.
     */
    protected void createResourceList() throws Exception {
        
        // A null result leaves the list empty, so getRandomResource falls back to generated names.
        RepositoryResult resources = _session.listObjects(Type.RESOURCE);
        
        if(resources != null) {
        
            System.out.println("Using existing resource names.");
            
            while(resources.hasNext()) {
                
                RepositoryResult.Row row = resources.next();
                
                String name = row.getName();
                
                // Falls back to the row id when there is no name; rows with neither are skipped.
                if(name == null) name = row.getId();
                
                if(name != null) {
                    
                    if(_debug) System.out.println("Adding resource:" + name);
                    
                    _resourceList.add(name);
                    
                }
                
            }
            
        }
        
    }
    
    /**
     * Logs out of the session, if one was created.
     */
    public void destroy() throws GarrefenException {
        
        if (_session != null) {
            
            if ( _debug ) System.out.println("Logging out ...");            
            
            _session.logout();
        }
    }
    
    protected String getRandomString(long timeStamp, int max, String prefix) {
    
        String randomString = null;    
        
        // A fresh Random per call seeded with the timestamp, so equal timestamps and bounds always
        // give the same string; a max of 5 yields prefix0 to prefix4.
        Random rng = new Random(timeStamp);
        
        int i = rng.nextInt(max);
        
        randomString = prefix + i;
            
        return randomString;
        
    }
    
    protected String getRandomResource(long timeStamp) {
        
        String resourceName = null;
        
        int listSize = 0;
        
        // The size is captured by the assignment inside the condition. A null or empty list takes
        // the else branch and yields Resource0 to Resource9.
        if(_resourceList != null && (listSize = _resourceList.size()) > 0) {
            
            Random rng = new Random(timeStamp);
        
            int i = rng.nextInt(listSize);
            
            resourceName = (String)_resourceList.get(i);
            
        }
        else {
        
            resourceName = getRandomString(timeStamp, 10, "Resource");
            
        }
        
        if(_debug) System.out.println("Random Resource: " + resourceName);
        
        return resourceName;
        
    }
    
    public static void printTimeStamp(String prefix) {
        
        // hh is a 12-hour field with no AM/PM marker. This prints the wall-clock time of the call,
        // not event timestamps.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss:SSS");
        
        dateFormat.setTimeZone(TimeZone.getDefault());
        
        StringBuffer outputString = new StringBuffer(prefix);
        outputString = outputString.append(" ");
        outputString = outputString.append(dateFormat.format(new Date(System.currentTimeMillis())));

        System.out.println(outputString.toString());
        
    }
    
}
