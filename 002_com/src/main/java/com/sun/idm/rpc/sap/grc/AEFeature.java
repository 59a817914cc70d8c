/*
 * Declares only a version-id constant and has no other members.
 */
package com.sun.idm.rpc.sap.grc;

public class AEFeature {

	public static final String code_id = "$Id: AEFeature.java,v 1.5 2008/11/05 21:56:36 builder Exp $";
}
