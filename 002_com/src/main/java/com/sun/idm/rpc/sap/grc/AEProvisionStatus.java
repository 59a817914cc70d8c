package com.sun.idm.rpc.sap.grc;

import com.garrefen.object.GenericObject;

import java.util.Date;

/** 
 * Abstract representation of a provisioning request and its status.
 * 
 */
public abstract class AEProvisionStatus {

	public static final String code_id = "$Id: AEProvisionStatus.java,v 1.4 2008/11/05 21:56:36 builder Exp $";

	public static final String NAME = "AccessEnforcerStatus";

	/**
	 * May be null; equals treats two null states as equal, while toString calls it directly.
	 */
	protected GenericObject _status;

	protected AEProvisionStatus(GenericObject go) {
		_status = go;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	///////////////////////////////////////////////////////////////////////////

	/** Provisioning option: Create */
	public static final String CREATE = "Create";

	/** Provisioning option: Update */
	public static final String UPDATE = "Update";
	
	/** Provisioning option: Delete */
	public static final String DELETE = "Delete";

	/** Provisioning option: Enable */
	public static final String ENABLE = "Enable";

	/** Provisioning option: Disable */
	public static final String DISABLE = "Disable";

	/** Provisioning option: Add a role/assignment */
	public static final String ROLE_ADD = "RoleAdd";

	/** Provisioning option: Keep a role/assignment, but might change attributes */
	public static final String ROLE_KEEP = "RoleKeep";

	/** Provisioning option: Delete a role/assignment */
	public static final String ROLE_DELETE = "RoleDelete";

	///////////////////////////////////////////////////////////////////////////
	//
	// Object Identity
	//
	///////////////////////////////////////////////////////////////////////////

	public String toString() {
		return _status.toXml();
	}

	/**
	 * Equality depends only on the wrapped GenericObject, so two subclasses of different types
	 * with equal status objects compare equal.
	 */
	public boolean equals(Object o) {
		if ( (null == o) || !(o instanceof AEProvisionStatus) ) {
			return false;
		} else {
			boolean ret = false;
			AEProvisionStatus aep = (AEProvisionStatus)o;
			// Equal objects
			if ( _status == aep._status ) {
				ret = true;
			// Equal nulls
			} else if ( (null == _status) && (null == aep._status) ) {
				ret = true;
			// Possibly equal objects, if there are comparable
			} else if ( (null != _status) && (null != aep._status) ) {
				ret = _status.equals(aep._status);
			}
			return ret;
		}
	}

	public int hashCode() {
		return (null == _status) ? 0 : _status.hashCode();
	}

	/**
	 * Returns the wrapped object itself, so changes made through it show in this status.
	 */
	public GenericObject getStatus() {
		return _status;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Getter methods
	//
	///////////////////////////////////////////////////////////////////////////

	/** Get the action performed on the object as a java.lang.String, using provision
	    status constants defined by IdM; one of:
	    <UL>
	    <LI>[[AEProvisionStatus.CREATE]]</LI>
	    <LI>[[AEProvisionStatus.UPDATE]]</LI>
	    <LI>[[AEProvisionStatus.DELETE]]</LI>
	    <LI>[[AEProvisionStatus.ENABLE]]</LI>
	    <LI>[[AEProvisionStatus.DISABLE]]</LI>
	    </UL>
	*/
	public abstract String getIDMAction();

	/** Get current provision status ("Action"), as an eip id string of a status
	    of this provision request-- as from a java.lang.Integer
	*/
	public abstract String getAction();

	/** Get the date and time of the status request */
	public abstract Date getDate();

	/** Get the user Id of the user that executed the request */
	public abstract String getUserId();

	/** Get the system for which provisioning was performed, via eip id string */
	public abstract String getSystem();

	/** Get a short text description of the request, e.g. Provision account */
	public abstract String getDescription();
}
