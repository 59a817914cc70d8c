/*
 * Carries the state of one login request: application name and type, login mode, an optional
 * chosen group reference and a subject timeout. The caller's user-info map is stored by reference
 * and also serves as the store for getOption and setOption. A second map, always created empty by
 * the constructors, is exposed through getLoginInfo for callers to fill.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.HashMap;

/*
 * Holds login information for a login request.
 */
public class LoginInfo {
    public static final String code_id = "$Id: LoginInfo.java,v 1.3 2009/03/06 20:02:12 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.LoginInfo";


    // Private instance variables
    private String _appName = null; 
    private String _appType = null;
    private ObjectRef  _loginModGrp = null;
    private String _loginMode = null;
    /**
     * Stays 0 until setSubjectTimeout is called; no unit is applied here.
     */
    private long  _subjectTimeout = 0; 
    private HashMap _userInfo;
    private HashMap _loginInfo;

    public LoginInfo(String appName, String appType, String loginMode, 
    			     HashMap userInfo) throws GarrefenException {
		_appName = appName;
		_appType = appType;
		// The group starts unset and can be supplied later through setLoginModGrp.
		_loginModGrp = (ObjectRef)null; 
		_loginMode = loginMode;
		_userInfo = userInfo;
		// Always a new empty map, and it is never replaced afterwards.
		_loginInfo = new HashMap(); 
 	}

	public LoginInfo(String appName, ObjectRef lmgRef, String appType, String loginMode,
			HashMap userInfo) throws GarrefenException {
	
		_appName = appName;
		_loginModGrp = lmgRef;
		_appType = appType;
		_loginMode = loginMode;
		_userInfo = userInfo;
		_loginInfo = new HashMap();
	}
	
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // The superclass text is the default Object form. Only the two maps follow it; the name,
        // type and mode are left out.
        sb.append(super.toString());
        sb.append("(_userInfo=");
        sb.append(_userInfo);
        sb.append(", _loginInfo=");
        sb.append(_loginInfo);
        sb.append(")");
        return sb.toString();        
    }

    public String getAppName() { return _appName; }
    public String getAppType() { return _appType; }
    public ObjectRef getLoginModGrp() { return _loginModGrp; }
    public void setLoginModGrp(ObjectRef loginModGrp) { this._loginModGrp = loginModGrp; }  
    public String getLoginMode() { return _loginMode; }
	/**
	 * Both mode checks ignore case and are false for a null mode, so one mode matches at most one
	 * of them.
	 */
	public boolean interactiveLoginMode(){ return(this._loginMode != null && this._loginMode.equalsIgnoreCase("interactive"));}
	public boolean batchLoginMode(){ return(this._loginMode != null && this._loginMode.equalsIgnoreCase("batch"));}
    public HashMap getUserInfo() { return _userInfo; }
    public HashMap getLoginInfo() { return _loginInfo; }
    public long getSubjectTimeout() { return this._subjectTimeout; }
    public void setSubjectTimeout(long subjectTimeout) { this._subjectTimeout = subjectTimeout; }

    // Get the specified option value from the user info.
    public Object getOption(String name) {
    	// Returns null both when the key is absent and when no user map exists.
    	Object val = null;
		if ( this._userInfo != null ) {
			val = this._userInfo.get(name);
		}
		
		return val;	
	}
    
    // Set the specified option value in the user info.
    public void setOption(String name, Object val) {
    	// Calls with a null name or a null value are ignored. A missing map is created on the
    	// first accepted call, and any existing map, including one handed to a constructor, is
    	// modified in place.
    	if ( ( name != null ) && ( val != null ) ) {
			if ( this._userInfo == null ) {
				this._userInfo = new HashMap();
			}
			this._userInfo.put(name, val);	
		}
	}
}
