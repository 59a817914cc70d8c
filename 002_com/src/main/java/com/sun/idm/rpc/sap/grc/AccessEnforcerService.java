package com.sun.idm.rpc.sap.grc;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.Iterator;
import java.util.Map;

/**
 * <p> This class is used to specify a service call based on
 * the service type. This class is also responsible for fill in service
 * arguments and handling the service response.
 */
public abstract class AccessEnforcerService {

	public static final String code_id = "$Id: AccessEnforcerService.java,v 1.9 2008/11/05 21:56:36 devuser Exp $";

	/**
	 * The key stored in a hashtable representing the list of tags related to services.
	 */
	public static final String SERVICES = "AccessEnforcerServices";
	/**
	 * The key stored in a hashtable representing the list of tags related to attributes
	 */
	public static final String ATTRIBUTES = "Attributes";
	/**
	 * Attribute UserId
	 */
	public final static String USER_ID = "UserId";

	/**
	 * Account Activation date
	 */
	public final static String FROM_DATE = "ValidFrom";

	/**
	 * Account deactivation date
	 */
	public final static String TO_DATE = "ValidTo";

	
	/**
	 * Return message
	 */
	public final static String MSG_CODE = "msgCode";


	/**
	 * Return message description
	 */
	public final static String MSG_DESC = "msgDesc";


	/**
	 * Return message type
	 */
	public final static String MSG_TYPE = "msgType";

	/** 
	 * The name of this service
	 * 
	 * @return The name of this service.
	 */
	public abstract String getName();

	/**
	 * Get the arguments this service accepts, mapped to their syntax
	 * 
	 *@return GenericObject
	 */
	public abstract GenericObject getArgumentData();

	/**
	 * This should make the actual service call. The user should be 
	 * able to pass arguments to this method and it should return result 
	 * in generic object. A service can send back multiple objects in the
	 * return object, so instead of plain domString the response is returned
	 * as a generic object
	 * 
	 * @param args Service arguments
	 * @return Response from the service
	 * @throws GarrefenException 
	 */
	public abstract GenericObject callService(GenericObject args) throws GarrefenException;

	/**
	 * Fill arguments for this service based on the user 
	 * 
	 * @param user user related to the service request
	 * @return GenericObject
	 * @throws GarrefenException 
	 */
	public GenericObject fillServiceArguments(WSUser user) throws GarrefenException {
		// A null user throws. Missing argument data, attributes or user attributes give an empty
		// argument object.
		GenericObject args = new GenericObject();

		if (user != null) {
			GenericObject availArgs = this.getArgumentData();
			if (availArgs != null) {
				// filter tags that we have already covered
				Map argAttrs = availArgs.getAttributes();

				if (argAttrs != null) {
					WSAttributes wsAttrsObj = user.getWSAttributes();

					if (wsAttrsObj != null) {
						WSAttribute[] wsAttrs = wsAttrsObj.getAll();

						for (int i = 0; i < wsAttrs.length; i++) {
							// Each user attribute name is mapped through the attribute map, or
							// passed on unchanged when no mapping exists.
							String aeAttrName = this.getAccessEnforcerAttrName(wsAttrs[i].getName());

							if (aeAttrName != null) {
								boolean attrFound = false;
								Iterator argIter = argAttrs.entrySet().iterator();
								while (argIter.hasNext()) {
									Map.Entry entry = (Map.Entry) argIter.next();
									String argName = entry.getKey().toString();

									if (aeAttrName.equals(argName)) {
										Object aeAttrVal = wsAttrs[i].getValue();

										if (aeAttrVal != null) {
											Object syntax = entry.getValue();

											// When the declared argument syntax is a Syntax, the
											// value's syntax is taken from the attribute's type.
											// If the attribute has no type, it is inferred from
											// the value. A mismatch throws, and a match stores the
											// converted value and stops the search.
											if (syntax instanceof Syntax) {// It is supposed to be...
												// convert the attribute value as specified by the argument's syntax
												String aeAttrType = wsAttrs[i].getType();
												Syntax aeAttrSyntax = null;
												if (aeAttrType == null) {
													aeAttrSyntax = Syntax.getSyntaxOfObject(aeAttrVal);
												} else {
													aeAttrSyntax = Syntax.findSyntax(aeAttrType);
												}

												if ((syntax != null) && (aeAttrSyntax != null) && aeAttrSyntax.equals(syntax)){
													args.put(argName, Syntax.convertValue(aeAttrSyntax, aeAttrVal));

													attrFound = true;
													break;
												} else {
													ErrorMessage msg = new ErrorMessage(Severity.ERROR, "Argument syntax does not match.");
													throw new GarrefenException(msg);
												}
											}
										}
									}
								}
								
								// Undeclared names, null values and non-Syntax declarations all
								// reach the subclass with the raw value.
								if (!attrFound) {
									this.addAttribute(aeAttrName, wsAttrs[i].getValue(), args);
								}
							}
						}
					}
				}
			}
		} else {
			ErrorMessage msg = new ErrorMessage(Severity.ERROR, "user is null.");
			throw new GarrefenException(msg);
		}

		return args;
	}

	/**
	 * Implement how you want to convert Identity Maanger attributes to 
	 * the appropriate Access Enforcer service arguments
	 * 
	 * @throws GarrefenException 
	 */
	protected abstract void addAttribute(String name, Object value, GenericObject args) throws GarrefenException;

	protected GenericObject _attrMap; 

	/**
	 * Set the attribute mappings for the account attributes
	 * that you want to use while calling services
	 * 
	 * @param attrMap A generic object containing attribute mappings
	 */
	public void setAttributeMap(GenericObject attrMap) {
		this._attrMap = attrMap;
	}

	/**
	 * Get the Access Enforcer attribute name for a 
	 *  Configured Identity Manager attribute
	 * 
	 * @param attrName The name of the attribute
	 * @return The name of the equivalent access enforcer attribute
	 */
	public String getAccessEnforcerAttrName(String attrName) {
		String mappedAttrName = null;
		
		if (this._attrMap != null) {
			// The map is keyed by Identity Manager attribute name, and each value is the Access
			// Enforcer name.
			mappedAttrName = this._attrMap.getString(attrName);
		}
		
		return (mappedAttrName != null) ? mappedAttrName : attrName;
	}
}
