/*
 * Holds the result of one resource check. A checking thread writes it, and the request thread
 * reads it while polling. Every field is volatile, so a write becomes visible to the poller
 * without locking. The status value drives the table: the poller waits while it is 0, and the row
 * shows a failure icon only for -1.
 */
package com.garrefen.ui.web.home;

public class ResourceStatus
{
    public static final String code_id = "$Id: ResourceStatus.java,v 1.3 2009/03/06 20:15:57 devuser Exp $";

    // -1 = failure, 0 = still running, 1 = success
    volatile int     _status = -1;

    /**
     * This stays null unless a check throws; it then holds the exception's text.
     */
    volatile String  _errorMsg   = null;
    volatile String  _resourceName;
    volatile String  _resourceType;
    
    /**
     * Being private, this forces callers to supply an initial status through the public
     * constructor.
     */
    private ResourceStatus(){

    }

    public ResourceStatus(int status)
    {
        this();
        setStatus(status);
    }

    public void setStatus(int status)
    {
        _status = status;
    }

    public int getStatus()
    {
        return _status;
    }

    public void setErrorMessage(String msg)
    {
        _errorMsg = msg;
    }

    public String getErrorMessage()
    {
        return _errorMsg;
    }
    
    public String getResourceName() {
        return _resourceName;
    }
    
    public void setResourceName( String resourceName ) {
        _resourceName = resourceName;
    }
    
    public void setResourceType( String resourceType ) {
        _resourceType = resourceType;
    }
    
    public String getResourceType() {
        return _resourceType;
    }

}
