package com.sun.idm.rpc.sap.grc;

import com.sun.idm.rpc.sap.grc.ae51.AccessEnforcer51;
import com.sun.idm.rpc.sap.grc.ae52.AccessEnforcer52;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.util.GarrefenException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class should be used to create an AccessEnforcer object.
 */
public final class AccessEnforcerFactory {

	public static final String code_id = "$Id: AccessEnforcerFactory.java,v 1.7 2008/11/05 21:56:36 devuser Exp $";

	/**
	 * Private default constructor to prevent instantiation.
	 *
	 */
	private AccessEnforcerFactory() {}
	
	/*
	 * The list of SUPPORTED_VERSIONS (of Access Enforcer) is mapped to the
	 * corresponding implementation class
	 */
	private static final Map SUPPORTED_VERSIONS = new HashMap();
	static {
		// Keys must match exactly. A value such as "5.1.0" or " 5.1" is treated as unsupported.
		SUPPORTED_VERSIONS.put("5.1", AccessEnforcer51.class);
		SUPPORTED_VERSIONS.put("5.2", AccessEnforcer52.class);
	}
	
	/**
	 * Get a list of supported versions for the Access Enforcer.
	 */
	public final static List getVersions() {
		// The list is a copy of the keys, so changing it never changes the map. Its order follows
		// HashMap iteration, not the order of the puts above.
		return Arrays.asList(SUPPORTED_VERSIONS.keySet().toArray());
	}
	
	/**
	 * Get an Access Enforcer object based on the supplied version of AE.
	 * If no version is specified, null is returned; an unsupported version
	 * causes an exception.
	 *
	 * @param version The version of _access enforcer to be used
	 * @param baseUrl The base URL of the access enforcer sever, ending with '/'
	 * @return A an Access Enforcer object
	 */
	public final static AccessEnforcer getAccessEnforcer(String version, String baseUrl)
	throws GarrefenException {

		AccessEnforcer ae = null;
		// The URL is checked before the version. A null URL, or one without a trailing '/', throws
		// even when version is null. A valid URL with a null version returns null.
		if (baseUrl != null && baseUrl.endsWith("/")) {
			if (version != null) {
				if (SUPPORTED_VERSIONS.containsKey(version)) {
					Exception ex = null;
					Class aeClass = (Class) SUPPORTED_VERSIONS.get(version);
					Class[] paramTypes = { String.class };

					try {
						// Each mapped class needs a constructor that takes exactly one String.
						// Without one, NoSuchMethodException ends up wrapped in a
						// GarrefenException.
						Constructor c = aeClass.getDeclaredConstructor(paramTypes);
						Object[] args = new String[] { baseUrl };
						ae = (AccessEnforcer) c.newInstance(args);
					} catch (SecurityException e) {
						ex = e;
					} catch (NoSuchMethodException e) {
						ex = e;
					} catch (IllegalArgumentException e) {
						ex = e;
					} catch (InstantiationException e) {
						ex = e;
					} catch (IllegalAccessException e) {
						ex = e;
					} catch (InvocationTargetException e) {
						// Anything the constructor throws arrives wrapped in
						// InvocationTargetException, and is wrapped once more below.
						ex = e;
					}

					if (ex != null) {
						throw new GarrefenException(ex);
					}
				} else {
					ErrorMessage msg = new ErrorMessage(Severity.ERROR, "Unsupported Access Enforcer Version " + version);
					throw new GarrefenException(msg);
				}
			}
		} else {
			ErrorMessage eMsg = new ErrorMessage(Severity.ERROR, "AE_URL_INVALID", baseUrl);
			throw new GarrefenException(eMsg);
		}

		return ae;
	}
}
