/*
 * A GarrefenException that can also hold a map from resource name to LoginError, which pairs an
 * error code with an account id. Every way of adding info ends in the three-argument
 * addLoginErrorInfo, which creates the map on first use: the resource-name constructors call it
 * once, and the list constructors hand each element to the Map overload, which walks its entries.
 * Constructors without resource info leave the map null, so getLoginErrorInfo can return null.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Login exception that can carry per-resource login error info,
 * keyed by resource name.
 */
 
public class WSLoginException extends GarrefenException {

    public static final String code_id = "$Id: WSLoginException.java,v 1.4 2009/03/06 20:01:15 devuser1 Exp $";

    private Map _loginErrorInfo;

    public WSLoginException() {
        super();
    }

    public WSLoginException(Message msg) {
        super(msg);
    }

    public WSLoginException(Message msg, String resName, String accountId, int errorCode) {
        super(msg);
        addLoginErrorInfo(resName, accountId, errorCode);
    }

    public WSLoginException(Message msg, List loginErrorList) {
        super(msg);

        // Each element must be a Map of String to LoginError or the casts throw
        // ClassCastException; a null element is skipped by the Map overload.
        if (loginErrorList != null)
        	for (int i = 0; i < loginErrorList.size(); i++)
        		addLoginErrorInfo((Map)loginErrorList.get(i));
    }

    public WSLoginException(List msgs) {
        super(msgs);
    }

    public WSLoginException(String msg) {
        super(msg);
    }

    public WSLoginException(String msg, String resName, String accountId, int errorCode) {
        super(msg);
        addLoginErrorInfo(resName, accountId, errorCode);
    }

    public WSLoginException(String msg, List loginErrorList) {
        super(msg);

        if (loginErrorList != null)
        	for (int i = 0; i < loginErrorList.size(); i++)
        		addLoginErrorInfo((Map)loginErrorList.get(i));
    }

    public WSLoginException(Throwable e) {
        super(e);
    }

    /**
     * Returns the field itself, so callers see and can change the live map; null until the first
     * info is added.
     */
    public Map getLoginErrorInfo() {
        return _loginErrorInfo;
    }

    /**
     * Copies each entry's account id and error code into a new LoginError under the same key; an
     * entry whose value is null throws NullPointerException at the getAccountId call.
     */
    public void addLoginErrorInfo(Map loginErrorInfo) {
        if (loginErrorInfo != null) {

        	Iterator iter = loginErrorInfo.entrySet().iterator(); 
			Map.Entry entry = null;
			while (iter.hasNext()) { 
				entry = (Map.Entry)iter.next(); 
				
				String resName = (String)entry.getKey(); 
				LoginError lr = (LoginError)entry.getValue();
				
				addLoginErrorInfo(resName, lr.getAccountId(), lr.getErrorCode());
			}
        }
    }

    /**
     * Store information about a login error on a resource.
     *
     * @param resName Resource's Name
     * @param accountId account id of the user
     * @param errorCode the error code from the resource
     */
    public void addLoginErrorInfo(String resName, String accountId, int errorCode) {
        if (_loginErrorInfo == null) {
            _loginErrorInfo = new HashMap();
        }

        // A second error for the same resource name replaces the first, because put overwrites the
        // key.
        _loginErrorInfo.put(resName, new LoginError(errorCode, accountId));
    }

    /**
     * Serializable value pair; the no-argument constructor leaves the code at 0 and the account id
     * null.
     */
    public static class LoginError implements Serializable {
        protected int _errorCode;
        protected String _accountId;

        public LoginError() {
        }

        public LoginError(int errorCode, String accountId) {
            setErrorCode(errorCode);
            setAccountId(accountId);
        }

        public int getErrorCode() {
            return _errorCode;
        }

        public void setErrorCode(int errorCode) {
            _errorCode = errorCode;
        }

        public String getAccountId() {
            return _accountId;
        }

        public void setAccountId(String accountId) {
            _accountId = accountId;
        }

    }
}
