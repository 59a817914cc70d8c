package com.sun.idm.rpc.sap.grc;

/**
 * <p> This class is used to specify the type of service based on
 * that type fill argument method will add the arguments. The provided
 * types are SUBMIT_REQUEST, PROVISION_LOG, AUDIT_LOG, SELECT_SYSTEM and
 * WF_REQUEST_SUBMISSION.
 */
public final class AccessEnforcerServiceType {

	public static final String code_id = "$Id: AccessEnforcerServiceType.java,v 1.5 2008/11/05 21:56:36 devuser Exp $";

	/**
	 * The key stored in a hashtable representing the service types
	 */
	public static final String SERVICE_TYPES = "ServiceTypes";
	private String _name;
	
	/**
	 * A private constructor. Used to construct
	 * the predefined service types
	 * 
	 * @param name the name of this new instance
	 */
	private AccessEnforcerServiceType(String name) {
		// The constructor is private, so the five constants below are the only instances.
		this._name = name;
	}

	/** Submit Requset - Define request of any type */
	public static final AccessEnforcerServiceType SUBMIT_REQUEST = new AccessEnforcerServiceType("SubmitRequest");
	
	/** Provision Log - Provision Log of the attribute */
	public static final AccessEnforcerServiceType PROVISION_LOG = new AccessEnforcerServiceType("ProvisionLog");
	
	/** Audit Log */
	public static final AccessEnforcerServiceType AUDIT_LOG = new AccessEnforcerServiceType("AuditLog");
	
	/** Select System */
	public static final AccessEnforcerServiceType SELECT_SYSTEM = new AccessEnforcerServiceType("SelectSystem");

	/** Workflow Request Submission */
	public static final AccessEnforcerServiceType WF_REQUEST_SUBMISSION = new AccessEnforcerServiceType("WFRequestSubmission");

	/** 
	 * The name of this service type
	 */
	public String getName() {
		// The names are matched against GenericObject.getName() of returned logs in
		// AccessEnforcerHelper.getLastAction. Renaming one changes which logs are recognised
		// there.
		return this._name;
	}
	
	/** 
	 * The name of this service type
	 */
	public String toString() {
		return this._name;
	}
	
	/**
	 * Compare two service types depending based on thier names
	 * 
	 * @param type service type
	 * @return True if both the service type is the same, false otherwise
	 */
	public boolean equals(Object type) {
		// Names are compared against the other object's toString(). So the String "AuditLog"
		// equals AUDIT_LOG here, though not the reverse.
		return ((this._name != null) && (type != null) && (this._name.equals(type.toString())));
	}
	
}
