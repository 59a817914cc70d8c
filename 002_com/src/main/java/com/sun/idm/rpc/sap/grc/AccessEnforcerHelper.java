package com.sun.idm.rpc.sap.grc;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericAttribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSUser;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * AccessEnforcerHelper is a utility class that wraps an Access Enforcer
 * and offers helpers for calling its services and keeping per-request
 * information on a user.
 */
public class AccessEnforcerHelper {
	public static final String code_id = "$Id: AccessEnforcerHelper.java,v 1.12 2008/11/05 21:56:36 devuser Exp $";

	protected static final Syslog SYSLOG = SyslogManager.getLogger(Component.SERVER);

	/**
	 * This user attribute holds a GenericObject keyed by request number. Each value is a
	 * GenericObject of attributes for that request.
	 */
	protected static final String REQUEST_INFO_NAME = "aeRequestInfo";
    
	/**
	 * Access enforcer that helper is using. Should not make it
	 * accessible
	 */
	protected AccessEnforcer _ae;

	/**
	 * Create a helper for the Access Enforcer of the given version and base URL
	 * 
	 */
	public AccessEnforcerHelper(String version, String baseUrl) throws GarrefenException {
		this._ae = AccessEnforcerFactory.getAccessEnforcer(version, baseUrl);
	}

	public AEProvisionStatus getProvisionStatus(int requestNo, WSUser user) throws GarrefenException {
		return getProvisionStatus(String.valueOf(requestNo), user);
	}
	
	public AEProvisionStatus getProvisionStatus(String requestNo, WSUser user) throws GarrefenException {
		AccessEnforcerService provLogSvc = this.getService(AccessEnforcerServiceType.PROVISION_LOG);
		GenericObject provLog = this.callService(provLogSvc, user);

		return this._ae.getProvisionStatus(requestNo, provLog);
	}
	/**
	 * True only when toString() parses as an int >= 0. For example "007" gives 7 and passes. "-1",
	 * "1.0", " 1" and values above Integer.MAX_VALUE fail.
	 */
	protected boolean isValidRequestNumber(Object reqNo) {
		boolean isNumber = false;
		if (reqNo != null) {
			try {
				int num = Integer.parseInt(reqNo.toString());
				isNumber = num >= 0;
			} catch (NumberFormatException nfe) {
				isNumber = false;
			}
		}
		return isNumber;
	}
	
	/**
	 * Returns null when the user, request number, stored attribute or entry for that request is
	 * absent.
	 */
	public Object getAttribute(WSUser user, String requestNo, String attrName) {
		Object attr = null;
		
		if ((user != null) && (requestNo != null)) {
			WSAttribute reqInfoAttr = user.getWSAttribute(REQUEST_INFO_NAME);
			if (reqInfoAttr != null) {
				GenericAttribute ga = (GenericAttribute)reqInfoAttr.getValue();
				if (ga != null) {
					// extract the map containing the request information
					GenericObject go = ga.get();
					GenericObject reqInfo = go.getObject(requestNo);
					if (reqInfo != null) {
						attr = reqInfo.get(attrName);
					}
				}
			}
		}
		
		return attr;
	}

	/**
	 * Any null argument makes this a no-op. The value is stored only if an entry for requestNo
	 * already exists, but the attribute is written back to the user either way.
	 */
	public void setAttribute(WSUser user, String requestNo, String attrName, Serializable value) {
		if ((user != null) && (requestNo != null) && (attrName != null) && (value != null)) {
			// get request information - new or existing
			GenericAttribute ga = null;
			WSAttribute reqInfoAttr = user.getWSAttribute(REQUEST_INFO_NAME);
			if (reqInfoAttr == null) {
				reqInfoAttr = new WSAttribute(REQUEST_INFO_NAME, null, Syntax.GENERIC);
			} else {
				ga = (GenericAttribute)reqInfoAttr.getValue();
			}
			
			// extract the map containing the request information
			GenericObject go = null;
			if (ga == null) {
				ga = new GenericAttribute();
				go = new GenericObject();
			} else {
				go = ga.get();
			}
			
			// add the request information
			GenericObject reqInfo = go.getObject(requestNo);
			if (reqInfo != null) {
				reqInfo.put(attrName, value);
			}
			
			// set the data back into the user
			ga = new GenericAttribute(go);
			reqInfoAttr.setValue(ga);
			user.setWSAttribute(reqInfoAttr);
		}
	}

	public void clearRequest(WSUser user, String requestNo) {
		if ((user != null) && (requestNo != null)) {
			// get the request information attribute from the user
			WSAttribute reqInfoAttr = user.getWSAttribute(REQUEST_INFO_NAME);
			if (reqInfoAttr != null) {
				// extract the map containing the request information
				GenericAttribute ga = (GenericAttribute)reqInfoAttr.getValue();
				if (ga != null) {
					GenericObject go = ga.get();
	
					if (go.containsKey(requestNo)) {
						go.remove(requestNo);
						
						// When the last request is gone, the value is set to null so an empty map
						// is not kept. The attribute itself stays on the user.
						if (go.isEmpty()) {	// if no more requests, remove completely
							reqInfoAttr.setValue(null);
						}
						
						// The user is written back only when the request was actually present.
						user.setWSAttribute(reqInfoAttr);
					}
				}
			}
		}
	}
	
    /**
     * Create the Access Enforcer service of the given type.
     * 
	 * @param serviceType The type of service
	 * @return the service
     */
	public AccessEnforcerService getService(AccessEnforcerServiceType serviceType) throws GarrefenException {
		return this._ae.createWebService(serviceType);
	}

	public GenericObject callService(AccessEnforcerService svc, WSUser user) throws GarrefenException {
		GenericObject args = svc.fillServiceArguments(user);
		
		return svc.callService(args);
	}
    
	/**
	 * The log name picks the date field: recDate for provision logs and actionDate for audit logs.
	 * Any other name throws. Returns the key of the latest dated entry, or null for a null log or
	 * record.
	 */
	protected String getLastAction(GenericObject log) throws GarrefenException {
		String idmAction = null;
		String action = null;

		if (log != null) {
			String logType = log.getName();
			if (AccessEnforcerServiceType.PROVISION_LOG.getName().equals(logType)) {
				action = "recDate";
			} else if (AccessEnforcerServiceType.AUDIT_LOG.getName().equals(logType)) {
				action = "actionDate";
			} else {
				ErrorMessage msg = new ErrorMessage(Severity.ERROR, logType + "is not a supported response type.");
				throw new GarrefenException(msg);
			}

			GenericObject record = this._ae.getAttributes(log, action);

			if (record != null) {
				Map attributes = record.getAttributes();

				if (attributes != null) {
					Set attrSet = attributes.entrySet();
					Iterator iter = attrSet.iterator();
					Date lastDate = null;

					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Date actionDate = (Date) entry.getValue();
						// The first entry seeds lastDate even when its date is null. After that,
						// null dates and entries not after the current latest are skipped.
						if (lastDate == null) {
							lastDate = actionDate;
						} else {
							if (actionDate == null) {
								continue;
							}

							if (Util.dateAfter(actionDate, lastDate)) {
								lastDate = actionDate;
							} else {
								continue;
							}
						}

						idmAction = (String) entry.getKey();
					}
				}
			}
		}
		return idmAction;
	}
	
	/**
	 * The result is recomputed each time an entry becomes the latest. "Disable" gives true.
	 * "Update" gives true only after an earlier latest "Update", or after "Disable" while already
	 * disabled. So Disable then Update gives true, Create then Update gives false.
	 */
	public boolean isUserDisabled(GenericObject provLog) throws GarrefenException {
		boolean disabled = false;

		GenericObject record = this._ae.getAttributes(provLog, "recDate");

		if (record != null) {

			Map attributes = record.getAttributes();
			if (attributes != null) {
				Set attrSet = attributes.entrySet();
				Iterator iter = attrSet.iterator();
				Date lastDate = null;
				String idmAction = null;
				String lastLogAction = null;

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();

					Date actionDate = (Date) entry.getValue();

					if (lastDate == null) {
						lastDate = actionDate;
					} else {
						if (actionDate == null) {
							continue;
						}
						if (Util.dateAfter(actionDate, lastDate)) {
							lastDate = actionDate;
						} else {
							continue;
						}

					}

					idmAction = (String) entry.getKey();
					if (idmAction != null) {
						disabled =
							(idmAction.equalsIgnoreCase("Disable"))
								|| (idmAction.equalsIgnoreCase("Update")
									&& (lastLogAction != null)
									&& (((disabled) && lastLogAction.equalsIgnoreCase("Disable"))
										|| lastLogAction.equalsIgnoreCase("Update")));
						// This tracks only entries that became the latest, not every entry seen.
						lastLogAction = idmAction;
					}
				}
			}
		}

		return disabled;
	}

	/**
	 * Check for user disabled based on the provision log on Access Enforcer
	 * system
	 * 
	 * @param user The user to check
	 * @return A boolean value indicating whether the user has been disabled
	 */
	public boolean isUserDisabled(WSUser user) throws GarrefenException {
		boolean disabled = false;
		
		if (user != null) {
			AccessEnforcerService svc = this.getService(AccessEnforcerServiceType.PROVISION_LOG);
			GenericObject provLog = this.callService(svc, user);

			disabled = this.isUserDisabled(provLog);
    		
		} else {
			// A null user throws rather than returning false.
			ErrorMessage msg = new ErrorMessage(Severity.ERROR, "user object is required.");
			throw new GarrefenException(msg);
		}
    	
		return disabled;
	}

	/**
	 * Check for user deleted based on the object on Access Enforcer
	 * system
	 * 
	 * @param identity The identity of the user
	 * @param user 
	 * @return A boolean value indicating whether the user has been deleted
	 * @throws GarrefenException 
	 */
	public boolean isUserDeleted(String identity, WSUser user) throws GarrefenException {
		AccessEnforcerService svc = this.getService(AccessEnforcerServiceType.PROVISION_LOG);
    	
		GenericObject provisionLog = this.callService(svc, user);
    
		return this.isUserDeleted(provisionLog);
	}

	/**
	 * Check for user deleted based on the object on Access Enforcer
	 * system
	 * 
	 * @param log A provision or audit log
	 * @return A boolean value indicating whether the user has been deleted
	 * @throws GarrefenException 
	 */
	public boolean isUserDeleted(GenericObject log) throws GarrefenException {
		String action = this.getLastAction(log);
    	
		// Compares the latest action against "Delete", ignoring case. Works for both provision and
		// audit logs.
		return ((action != null) && (action.equalsIgnoreCase("Delete")));
	}

	/**
	 * Get the request state based on the request number including
	 * reason code and reject code (if applicable). This will query access enforcer
	 * server for the audit log of the request.
	 * 
	 * @param requestNo The request number
	 * @param user The user the request belongs to
	 * @return The state of the request
	 * @throws GarrefenException 
	 */
	public AERequestState getRequestState(String requestNo, WSUser user) throws GarrefenException {
		AERequestState state = null;
		
		// update the Request Number
		user.setWSAttribute("RequestNumber", requestNo);
		
		// get the audit log to find the state
		AccessEnforcerService svc = this.getService(AccessEnforcerServiceType.AUDIT_LOG);
		GenericObject auditLog = this.callService(svc, user);
		
		// A null audit log yields a null state.
		if (auditLog != null) {
			state = this._ae.getRequestState(requestNo, auditLog);
		}
		
		return state;
	}

	/**
	 * Get the request state based on the request number including
	 * reason code and reject code (if applicable). This will query access enforcer
	 * server for the audit log of the request.
	 * 
	 * @param requestNo The request number
	 * @param user The user the request belongs to
	 * @return The state of the request
	 * @throws GarrefenException 
	 */
	public AERequestState getRequestState(int requestNo, WSUser user) throws GarrefenException {
		AERequestState state = null;
		
		// update the Request Number
		user.setWSAttribute("RequestNumber", String.valueOf(requestNo));
		
		// get the audit log to find the state
		AccessEnforcerService svc = this.getService(AccessEnforcerServiceType.AUDIT_LOG);
		GenericObject auditLog = this.callService(svc, user);
		
		if (auditLog != null) {
			state = this._ae.getRequestState(requestNo, auditLog);
		}
		
		return state;
	}

    
	/**
	 * List objects of the specified type, filtered by the given options.
	 * 
	 *@param type The type of object that is required
	 *@param options Filter
	 *@return GenericObject
	 *@throws GarrefenException
	*/
	public GenericObject listObjects(AccessEnforcerObject type, Map options)
		throws GarrefenException {
		return this._ae.listObjects(type, options);
	}
    
	/**
	 * Get objects of the specified type, filtered by the given options.
	 * 
	 *@param type The type of object that is required. 
	 *@param options Filter
	 *@return GenericObject
	 *@throws GarrefenException
	 */
	public GenericObject getObjects(AccessEnforcerObject type, Map options) throws GarrefenException {
		return this._ae.getObjects(type, options);
	}
}
