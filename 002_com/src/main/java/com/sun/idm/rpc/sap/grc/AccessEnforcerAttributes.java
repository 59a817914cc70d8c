/*
 * String keys shared by the access enforcer code: configuration property names, request-detail and
 * role field names, role sub-field names, web service attribute names taken from Attribute, and
 * two nested holders for provision log and audit log keys. Only the request-detail and role field
 * names are gathered into ATTRIBUTES, which the static initializer fills in declaration order when
 * the class loads. The other keys stand alone.
 */
package com.sun.idm.rpc.sap.grc;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class holds property name keys and inner classes that hold values that
 * describe an Access Enforcer. These constants are shared across AccessEnforcer
 * implementations.
 *
 */
public final class AccessEnforcerAttributes {

	public static final String code_id = "$Id: AccessEnforcerAttributes.java,v 1.11 2008/11/05 21:56:36 builder Exp $";

	///////////////////////////////////////////////////////////////////////////
	//
	// Constants for IdM-specific or integration-neutral attributes used in IdM
	// configurations and tasks and workflow processes
	//
	///////////////////////////////////////////////////////////////////////////

	public static final String AE_ENABLE  = "Enable Access Enforcer";
	/**
	 * AE_VERSION and AE_BASE_URL, like AE_ENABLE, contain spaces and are not in ATTRIBUTES.
	 */
	public static final String AE_VERSION = "Access Enforcer Version";
	public static final String AE_BASE_URL = "Access Enforcer URL";
	/**
	 * Same string as APPLICATION, so a map entry written under either key is read by the other.
	 */
	public static final String AE_APPLICATION = "Application";

	// Request Details Fields

	public static final String REQUEST_TYPE     	  = "RequestType";
	/**
	 * The request-detail names from REQUEST_TYPE through REQUEST_REASON make up the first 22
	 * entries of ATTRIBUTES.
	 */
	public static final String PRIORITY             = "Priority";
	public static final String EMAIL_ADDRESS        = "EmailAddress";
	public static final String FIRST_NAME			  = "FirstName";
	public static final String LAST_NAME			  = "LastName";
	public static final String USER_ID				  = "UserId";
	public static final String REQUESTOR_ID		  = "RequestorId";
	public static final String REQUESTOR_LASTNAME	  = "RequestorLastName";
	public static final String REQUESTOR_FIRSTNAME    = "RequestorFirstName";
	public static final String REQUESTOR_EMAIL        = "RequestorEmailAddr";
	public static final String MANAGER_ID			  = "ManagerId";
	public static final String APPLICATION			  = "Application";
	public static final String MANAGER_FIRSTNAME      = "ManagerFirstName";
	public static final String MANAGER_LASTNAME       = "ManagerLastName";
	public static final String MANAGER_EMAIL          = "ManagerEmailAddr";
	public static final String TELEPHONE			      = "Telephone";
	public static final String REQUEST_NUMBER         = "RequestNumber";
	public static final String LOCATION			        = "Location";
	/**
	 * Differs from ROLE_COMPANY only in case; string lookups are case-sensitive, so the two are
	 * separate keys.
	 */
	public static final String COMPANY			        = "Company";
	public static final String DEPARTMENT			      = "Department";
	public static final String EMPLOYEE_TYPE	 		  = "EmployeeType";
	public static final String REQUEST_REASON 	     = "RequestReason";

	// Roles Fields

	public static final String ROLES				= "Roles";
	/**
	 * ACTION, FROM_DATE and TO_DATE differ from ROLE_ACTION, ROLE_FROM_DATE and ROLE_TO_DATE only
	 * in the case of the first letter, so they name distinct keys.
	 */
	public static final String ACTION				= "Action";
	public static final String FROM_DATE			= "ValidFrom";
	public static final String TO_DATE			= "ValidTo";

	/**
	 * The reference is final but the list is an ordinary ArrayList; after class initialization it
	 * holds 26 names, 22 request-detail fields followed by 4 role fields.
	 */
	public static final List ATTRIBUTES = new ArrayList();

	static {
		// The adding order follows the declarations, so iterating the list yields request fields
		// before role fields.
		ATTRIBUTES.add(REQUEST_TYPE);
		ATTRIBUTES.add(PRIORITY);
		ATTRIBUTES.add(EMAIL_ADDRESS);
		ATTRIBUTES.add(FIRST_NAME);
		ATTRIBUTES.add(LAST_NAME);
		ATTRIBUTES.add(USER_ID);
		ATTRIBUTES.add(REQUESTOR_ID);
		ATTRIBUTES.add(REQUESTOR_LASTNAME);
		ATTRIBUTES.add(REQUESTOR_FIRSTNAME);
		ATTRIBUTES.add(REQUESTOR_EMAIL);
		ATTRIBUTES.add(MANAGER_ID);
		// APPLICATION is added once; AE_APPLICATION has the same value, so contains reports it
		// present too.
		ATTRIBUTES.add(APPLICATION);
		ATTRIBUTES.add(MANAGER_FIRSTNAME);
		ATTRIBUTES.add(MANAGER_LASTNAME);
		ATTRIBUTES.add(MANAGER_EMAIL);
		ATTRIBUTES.add(TELEPHONE);
		ATTRIBUTES.add(REQUEST_NUMBER);
		ATTRIBUTES.add(LOCATION);
		ATTRIBUTES.add(COMPANY);
		ATTRIBUTES.add(DEPARTMENT);
		ATTRIBUTES.add(EMPLOYEE_TYPE);
		ATTRIBUTES.add(REQUEST_REASON);

		// The four role fields come last, at indexes 22 to 25.
		ATTRIBUTES.add(ROLES);
		ATTRIBUTES.add(ACTION);
		ATTRIBUTES.add(FROM_DATE);
		ATTRIBUTES.add(TO_DATE);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Constants for AccessEnforcer-specific data, which should be kept small
	// and is meant to be used within an AccessEnforcer session, such as integration
	// texts or search filters.
	//
	///////////////////////////////////////////////////////////////////////////

	public static final String CUSTOM_ATTR = "AE";

	///////////////////////////////////////////////////////////////////////////
	//
	// Constants for Role Fields
	//
	///////////////////////////////////////////////////////////////////////////

	public static final String ROLE_ID = "roleId";
	/**
	 * These role sub-field keys are in lower camel case, and none of them are in ATTRIBUTES.
	 */
	public static final String ROLE_FROM_DATE = "validFrom";
	public static final String ROLE_TO_DATE   = "validTo";
	public static final String ROLE_SYSTEM_ID = "sysId";
	public static final String ROLE_ACTION = "action";
	public static final String ROLE_COMPANY = "company";

	///////////////////////////////////////////////////////////////////////////
	//
	// Constants for Well-Known IdM Attributes used in Access Enforcer
	// Role Request Web Service Interface Attributes
	//
	///////////////////////////////////////////////////////////////////////////

	public static final String WS_ATTR_ACCOUNT_ID =
		com.garrefen.object.Attribute.ACCOUNT_ID.getName();

	/**
	 * These four are set by calling getName during class initialization, so they are not
	 * compile-time constants; other classes read their values at run time instead of having them
	 * inlined.
	 */
	public static final String WS_ATTR_FIRST_NAME =
		com.garrefen.object.Attribute.FIRST_NAME.getName();

	public static final String WS_ATTR_LAST_NAME =
		com.garrefen.object.Attribute.LAST_NAME.getName();

	public static final String WS_ATTR_EMAIL =
		com.garrefen.object.Attribute.EMAIL.getName();

	///////////////////////////////////////////////////////////////////////////
	//
	// Constants for IdM Attributes used to Map to Fields Specific to an Access
	// Enforcer web service implementation.
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Log Provisioning related data
	 *
	 */
	public static final class ProvisionLog {
		/**
		 * PROVLOG_USER_ID and PROVLOG_DESC hold the same strings as AUDITLOG_USER_ID and
		 * AUDITLOG_DESCRIPTION in AuditLog.
		 */
		public static final String PROVLOG_USER_ID        = "userId";
		public static final String PROVLOG_LOG_ACTION     = "logAction";
		public static final String PROVLOG_DESC           = "description";
		public static final String PROVLOG_NEW_VALUE      = "newValue";
		/**
		 * Differs from CHANGED_BY only in the case of the first letter.
		 */
		public static final String PROVLOG_CHANGED_BY     = "changedBy";
		public static final String PROVLOG_REC_DATE       = "recDate";
		public static final String PROVLOG_REQUEST_NO     = "requestNo";
		public static final String PROVLOG_SYSTEM         = "system";
	}

	/**
	 * 
	 * Context instance
	 *
	 */
	public static final String CHANGED_BY = "ChangedBy";
	/**
	 * Neither CHANGED_BY nor ROLE_NAME is in ATTRIBUTES.
	 */
	public static final String ROLE_NAME = "RoleName";

	/**
	 *
	 * Audit Log Attributes
	 *
	 */
	public static final class AuditLog {
		/**
		 * The nested class only groups these keys; they are read as
		 * AccessEnforcerAttributes.AuditLog members.
		 */
		public static final String AUDITLOG_REQUEST_ID		 	= "requestId";
		public static final String AUDITLOG_LOG_DETAILS        = "logDetails";
		public static final String AUDITLOG_STATUS        	 	= "status";
		public static final String AUDITLOG_REQUESTED_BY  	 	= "requestedBy";
		public static final String AUDITLOG_PRIORITY        	= "priority";
		public static final String AUDITLOG_SUBMITTED_BY  	 	= "submittedBy";
		public static final String AUDITLOG_CREATE_DATE        = "createDate";
		public static final String AUDITLOG_REQUEST_HISTORY    = "requestHst";
		public static final String AUDITLOG_USER_ID    		 	= "userId";
		public static final String AUDITLOG_ACTION_VALUE   	= "actionValue";
		public static final String AUDITLOG_DEPENDENT_ID  	 	= "dependentId";
		public static final String AUDITLOG_DESCRIPTION        = "description";
		public static final String AUDITLOG_DISPLAY_STRING 	 	= "displayString";
		public static final String AUDITLOG_ID 			    	 	= "id";
		public static final String AUDITLOG_PATH			 	 	= "path";
		public static final String AUDITLOG_REQ_NO        	 	= "reqNo";
		public static final String AUDITLOG_STAGE        	 	= "stage";
		public static final String AUDITLOG_ACTION_DATE        = "actionDate";
		public static final String AUDITLOG_CHILD_DTOS		 	= "childDTOs";
	}


	/**
	 * These four keys are also outside ATTRIBUTES, so walking that list does not reach them.
	 */
	public static final String REQUEST_INFO = "RequestInfo";
	public static final String APPLICATION_TYPE = "ApplicationType";
	public static final String SYSTEM_TYPE = "SystemType";
	public static final String WORKFLOW_TYPE = "WorkflowType";
}
