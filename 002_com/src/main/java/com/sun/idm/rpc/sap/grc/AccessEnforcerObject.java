package com.sun.idm.rpc.sap.grc;

/**
 * <p> This class is used to specify the type of object
 * needed while constructing list of servces to call. This class
 * has been modelled as enum. The provided types are REQUEST_TYPE,
 * APPLICATION and SYSTEM.
 */
public final class AccessEnforcerObject {

	public static final String code_id = "$Id: AccessEnforcerObject.java,v 1.8 2008/11/05 21:56:36 devuser Exp $";

	private String _name;
	
	/**
	 * A public non-static constructor. Used to construct
	 * a variable
	 * 
	 * @param name the name of this new instance
	 */
	public AccessEnforcerObject(String name) {
		// The constructor is public, so types other than the constants below can be created.
		this._name = name;
	}
	
	/** Request Type */
	public static final AccessEnforcerObject REQUEST_TYPE = new AccessEnforcerObject("RequestType");
	
	/** Application */
	public static final AccessEnforcerObject APPLICATION = new AccessEnforcerObject("Application");
	
	/** System */
	public static final AccessEnforcerObject SYSTEM = AccessEnforcerObject.APPLICATION;

	/** 
	 * The name of this object type
	 */
	public String getName() {
		return this._name;
	}
	
	/** 
	 * The name of this object type
	 */
	public String toString() {
		return this._name;
	}
	
	/**
	 * Compare two object types based on their names
	 * 
	 * @param type object type
	 * @return True if both the object type is the same, false otherwise
	 */
	public boolean equals(Object type) {
		// Names are compared against the other object's toString(). So the String "Application"
		// equals APPLICATION here, though not the reverse.
		return ((this._name != null) && (type != null) && (this._name.equals(type.toString())));
	}
}
