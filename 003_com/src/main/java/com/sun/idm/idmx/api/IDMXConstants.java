/*
 * Collects the string constants shared by the IDMX API: task parameter and context option keys,
 * names of well-known components, a configuration id, a local host name, and login type and
 * interface names. Because they live in an interface, types that extend it, such as IDMXContext,
 * can use them without qualification.
 */
package com.sun.idm.idmx.api;

public interface IDMXConstants {
    /** The id */
    public static final String code_id = "$Id: IDMXConstants.java,v 1.4 2008/11/05 21:58:07 devuser Exp $";

	// task parameters
	public static final String OP_ATTRS_TO_GET = "attrsToGet";

	// context functionality
	public static final String OP_AUDIT = "audit";

	// "well-known" components
	public static final String COMP_AUTHENTICATOR = "authenticator";
	public static final String COMP_CHANGE_NOTIFIER = "changeNotifier";
	public static final String COMP_TRANSACTION_MANAGER = "transactionManager";
	public static final String COMP_PERSISTENT_TRANSACTION_STORE = "persistentTransactionStore";

	// Operations Context options
	public static final String OP_NO_TRANSACTIONS = "noTransactions";

	public static final String CONFIGURATION_ID = "#ID#IDMXConfiguration";
	public static final String LOCAL_HOST = "local";
	
	// login interface
	public static final String PRE_AUTHENTICATED_USER_LOGIN_TYPE = "pre-authenticated spe user";
	public static final String USER_LOGIN_TYPE = "spe user";
	public static final String SPE_LOGIN_USER_INTERFACE = "Service Provider User Interface";
}
