package com.sun.idm.rpc.sap.grc;

import com.garrefen.object.GenericObject;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 *
 * A representation of a Virtual Access Enforcer across potentially multiple
 * physical AccessEnforcer instances. This class should be built
 * to enable access to AccessEnforcer metadata and functionality in a light-weight
 * fashion, to facilitate division of Access Enforcer categories into different semantic
 * contexts, such as integration packages.
 *
 */
public interface AccessEnforcer {

	/**
	 * Fields of an interface are implicitly public, static and final, so every implementation sees
	 * this one.
	 */
	public static final String code_id = "$Id: AccessEnforcer.java,v 1.7 2008/11/05 21:56:36 builder Exp $";

	/**
	 * Accessor method for this AccessEnforcer's external services.
	 *
	 * @param serviceType
	 * @return the AccessEnforcerService of a specified type if it is available
	 */
	public AccessEnforcerService createWebService(AccessEnforcerServiceType serviceType);

	/**
	 * Return this AccessEnforcer's product name and version as returned by the
	 * Access Enforcer Service.
	 *
	 * @return this AccessEnforcer's product name and version as returned by the
	 * Access Enforcer Service.
	 */
	public String getVersion();

	/**
	 * Returns the AccessEnforcerServiceTypes as a GenericObject
	 */
	public GenericObject getWebServiceTypes();

	/**
	 * Access Enforcer Features
	 */

	public AEProvisionStatus getProvisionStatus(int requestId, GenericObject options)
	   throws GarrefenException;

	/**
	 * The request id can be passed as int or String; both forms declare GarrefenException for a
	 * failed lookup.
	 */
	public AEProvisionStatus getProvisionStatus(String requestId, GenericObject options)
	   throws GarrefenException;

	/**
	 * The only lookup keyed by a user and access code rather than by a request id.
	 */
	public AERequestState getRequestState(String user, String accessCode, GenericObject options)
	   throws GarrefenException;

	public AERequestState getRequestState(int requestId, GenericObject options)
	   throws GarrefenException;

	public AERequestState getRequestState(String stringId, GenericObject options)
			throws GarrefenException;

	///////////////////////////////////////////////////////////////////////////
	//
	// State Methods
	//
	///////////////////////////////////////////////////////////////////////////

	/** Return a boolean indicating whether this AccessEnforcer supports the
	    specified feature. If return true, AE implementation must support
	    that functionality.
	*/
	public boolean supports(AEFeature feature);

	/** Return a GenericObject containing names and descriptions of features that
	this AccessEnforcer instance supports.
	*/
	public GenericObject getFeatures();

	///////////////////////////////////////////////////////////////////////////
	//
	// Query methods
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Fetch a list of AccessEnforcerObjects of type specified by 'objectType'
	 * (i.e. AccessEnforcerObject.ROLES), given a list of criteria
	 * (name - value pairs).
	 * This method should be used when expecting a large number of objects returned.
	 * Returns values in a default format.
	 *
	 * @param objectType   string representing the AccessEnforcerObject to list
	 *                     (i.e. AccessEnforcerObject.ROLES )
	 * @param searchCriteria criteria, for narrowing the list of objects returned
	 * @return A GenericObject containing a List of Maps, which must contain 'id' and
	 *         'name' fields; these names are well-known in the context of
	 *         AccessEnforcerObjects.
	 * @throws GarrefenException
	 */
	public GenericObject listObjects(AccessEnforcerObject objectType,
						  Map searchCriteria) throws GarrefenException;

	/**
	 * Fetch a list of AccessEnforcer objects of type specified by 'objectType'
	 * (i.e. AccessEnforcerObject.USERS), given a list of options. Returns in a
	 * format with Garrefen data model attribute names that should be understood
	 * by most Garrefen utlities (import, resource adapters, etc...)
	 *
	 * @param objectType    The type of the value of the 'objectType' key.
	 * @param searchCriteria the value of this key is a List of Strings naming the
	 *                      requested attributes, using Garrefen data model
	 *                      names; the 'account' key has a special meaning
	 *                      in this context as the user's User ID
	 * @return A GenericObject containing a List of Maps, which must contain 'account'
	 *         'name' fields; these names are well-known in the context of
	 *         AccessEnforcerObjects types.
	 * @throws GarrefenException
	 */
	public GenericObject getObjects(AccessEnforcerObject objectType,
						  Map searchCriteria) throws GarrefenException;

	/**
	 * Fetch the attributes of a specified AccessEnforcerObject, given the name and
	 * type of the object. A single object is, not a collection of objects.
	 *
	 * @param objectId      the name of the object, which should identify it uniquely
	 *                      to this AccessEnforcer
	 * @param objectType    The AccessEnforcerObject of this object
	 * @return A GenericObject containing a List of Maps, which must contain 'id'
	 *         'name' fields; these names are well-known in the context of
	 *         AccessEnforcerObjects types.
	 * @throws GarrefenException
	 */
	public GenericObject getAttributes(GenericObject objectId, String objectType)
		throws GarrefenException;
}
