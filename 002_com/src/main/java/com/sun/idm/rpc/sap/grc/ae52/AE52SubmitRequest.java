/*
 * Submits an access request to the Access Enforcer 5.2 submit-request web service and turns the
 * reply into a named GenericObject. callService first runs fillRequestData, which walks the
 * argument map and copies each recognised key, upper-cased, into a RequestDetailsData.
 * fillRequestData also builds RoleData entries from a nested role list and gathers AE-prefixed
 * keys as custom fields. Only after that does callService get a port from the per-instance locator
 * and send the request. The reply's status code decides whether callService throws or returns
 * msgCode, msgDesc, msgType and RequestNumber. getArgumentData publishes one descriptor of
 * accepted argument names that all instances share, and addAttribute admits only string-valued
 * AE-prefixed custom attributes into an argument object.
 */
package com.sun.idm.rpc.sap.grc.ae52;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.CustomFieldsDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.RequestDetailsData;
import com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.RoleData;
import com.sun.idm.rpc.sap.grc.ae52.websvc.ejbutil.ServiceStatusDTO;
import com.sun.idm.rpc.sap.grc.ae52.websvc.submitrequest.AESubmitRequestService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae52.websvc.submitrequest.AESubmitRequestService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae52.websvc.submitrequest.RequestSubmissionResult;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.GenericAttribute;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Syntax;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

/**
 * Provides access to the AE52SubmitRequest service, which performs a request
 * submission using the Access Enforcer Web Services API.
 *
 */
final class AE52SubmitRequest extends AccessEnforcerService {
    /**
     * Serves as the name of every result object and as the value of getName, so both always carry
     * the same string.
     */
    static final String SUBMIT_REQUEST
        = AccessEnforcerServiceType.SUBMIT_REQUEST.getName();

    /**
     * Appended directly to the base URL in the constructor with no separator added, so the base
     * URL must already end with the path separator.
     */
    private static final String SUBMIT_REQUEST_PATH
        = "AESubmitRequestService_5_2/Config1?style=document";

    // Argument Names
    static final String FIRST_NAME = "FirstName";
    static final String LAST_NAME = "LastName";
    static final String EMAIL_ADDRESS = "EmailAddress";

    /**
     * fillRequestData matches each argument key exactly, case included, against the keys of the
     * attribute map; a key that differs only in case falls through and is ignored.
     */
    static final String REQUESTOR_ID = "RequestorId";
    static final String REQUESTOR_LASTNAME = "RequestorLastName";
    static final String REQUESTOR_FIRSTNAME = "RequestorFirstName";
    static final String REQUESTOR_EMAIL = "RequestorEmailAddr";

    static final String PRIORITY = "Priority";

    static final String MANAGER_ID = "ManagerId";
    static final String MANAGER_FIRSTNAME = "ManagerFirstName";
    static final String MANAGER_LASTNAME = "ManagerLastName";
    static final String MANAGER_EMAIL = "ManagerEmailAddr";

    static final String APPLICATION = "Application";
    static final String REQUEST_TYPE = "RequestType";
    static final String TELEPHONE = "Telephone";
    /**
     * Used only as the result key for the request number the service returns; fillRequestData has
     * no branch that reads an argument with this name.
     */
    static final String REQUEST_NUMBER = "RequestNumber";
    static final String LOCATION = "Location";
    static final String COMPANY = "Company";
    static final String DEPARTMENT = "Department";
    static final String EMPLOYEE_TYPE = "EmployeeType";
    static final String REQUEST_REASON = "RequestReason";
    /**
     * Under this key the argument must be a GenericAttribute wrapping a GenericObject, which
     * itself holds the role list under the same "Roles" key.
     */
    static final String ROLES = "Roles";

    /**
     * Listed as an accepted argument, but fillRequestData has no branch for it, so a top-level
     * Action value is not copied into the request; per-role actions come from ROLE_ACTION.
     */
    static final String ACTION = "Action";

    // Custom attributes need to be pre-pended with 'AE'
    static final String CUSTOM_ATTR = "AE";

    // Role Data Attrs
    static final String ROLE_ID = "roleId";
    /**
     * These role keys are read from each GenericObject in the nested role list, not from the
     * top-level arguments; the two date keys are parsed into Calendar values.
     */
    static final String ROLE_FROM_DATE = "validFrom";
    static final String ROLE_TO_DATE = "validTo";
    static final String ROLE_SYSTEM_ID = "sysId";
    static final String ROLE_ACTION = "action";
    static final String ROLE_COMPANY = "company";

    static final String ROLE_ATTRIBUTES = "RoleAttributes";

    // Request Types
    static final String TYPE_NEW = "NEW";
    static final String TYPE_NEW_HIRE = "NEW_HIRE";
    static final String TYPE_CHANGE = "CHANGE";
    static final String TYPE_DELETE = "DELETE";
    static final String TYPE_LOCK = "LOCK";
    static final String TYPE_UNLOCK = "UNLOCK";
    static final String TYPE_INFORMATION = "INFORMATION";

    /**
     * Descriptor of accepted arguments shared by all instances; getArgumentData creates it once
     * while holding the class lock.
     */
    private static GenericObject _attrs;

    /**
     * Per-instance locator whose endpoint is fixed in the constructor; callService asks it for a
     * port on each call.
     */
    private AESubmitRequestService_5_2Locator _locator;

    /**
     * Constructs a Submit Request service.
     * 
     * @param baseUrl
     *        The Access Enforcer web services base URL used to find the
     *        desired web service.
     */
    AE52SubmitRequest(String baseUrl) {
        super();

        _locator = new AESubmitRequestService_5_2Locator();
        // Example: a base URL ending in "/" gives that base followed by
        // "AESubmitRequestService_5_2/Config1?style=document"; without the trailing "/" the two
        // parts run together.
        _locator.setConfig1Port_DocumentEndpointAddress(baseUrl
                + SUBMIT_REQUEST_PATH);
    }

    /**
     * Builds the request from args, submits it and maps the reply. Returns null when args is null
     * or the service returns no result. Transport failures are thrown as GarrefenException, and so
     * is any status code other than "000". The result holds msgCode, msgDesc and msgType only when
     * a status came back, and always holds RequestNumber.
     */
    @Override
    public GenericObject callService(GenericObject args)
        throws GarrefenException {
        // Stays null when args is null, so a null argument object returns null and the service is
        // never contacted.
        GenericObject resultObj = null;

        if (args != null) {
            RequestSubmissionResult result = null;
            Exception ex = null;
            // Only ServiceException and RemoteException are caught here. A GarrefenException from
            // fillRequestData propagates unchanged, with its own message.
            try {
                // The request is built before the port is fetched, so an invalid argument set
                // fails before any web service lookup.
                RequestDetailsData requestDetailsData = fillRequestData(args);

                AESubmitRequestService_5_2Vi_Document port = _locator
                        .getConfig1Port_Document();

                // Sends the whole request in one document-style call; failing to obtain the port
                // shows up as ServiceException, and a transport failure shows up as
                // RemoteException.
                result = port.getSubmitRequest(requestDetailsData);

            } catch (ServiceException e) {
                ex = e;
            } catch (RemoteException e) {
                ex = e;
            }

            // Both caught exception types are reported under one generic message, and the original
            // exception is kept as the cause.
            if (ex != null) {
                // Create a generic message for throwing the exception
                ErrorMessage msg =
                        new ErrorMessage(Severity.ERROR,
                                "Access Enforcer web service error.");
                throw new GarrefenException(msg, ex);
            }
            if (result != null) {
                resultObj = new GenericObject();
                resultObj.setName(SUBMIT_REQUEST);
	
				// The status may be absent; then no msg fields are added and the result holds only
				// RequestNumber.
				ServiceStatusDTO status = result.getStatus();
				if (null != status) {
					String code = status.getMsgCode();
					String desc = status.getMsgDesc();
					
					// Any code other than "000" aborts with the service's description as the error
					// text, so the caller gets no result object at all. For example, a code of
					// "001" throws here.
					if (!code.equals("000")) {
						ErrorMessage msg = new ErrorMessage(Severity.ERROR,
								desc);
						throw new GarrefenException(msg);
					} else {
						if ((null != desc) && (desc.length() > 0)) {
						
						}
	            	}
					// Reached only when the code is "000", so any msgCode stored in a result is
					// always "000".
					resultObj.put("msgCode", code);
					resultObj.put("msgDesc", desc);
					resultObj.put("msgType", status.getMsgType());
				}
				
				// Read whether or not a status came back, so RequestNumber is put on every
				// returned result.
				String reqNum = result.getRequestNo();
                resultObj.put(AE52SubmitRequest.REQUEST_NUMBER, reqNum);
			}
		}
		return resultObj;
	}

    /*
     * (non-Javadoc)
     * 
     * @see com.sun.idm.rpc.sap.grc.AccessEnforcerService#getArgumentData()
     */
    @Override
    public GenericObject getArgumentData() {
        // The class lock makes the lazy build happen once across all instances, since _attrs is
        // static and every instance returns it.
        synchronized (AE52SubmitRequest.class) {
        if (_attrs == null) {
            _attrs = new GenericObject();
            _attrs.setName("Attributes");
            // UserId, ValidFrom and ValidTo are listed as literal names; fillRequestData has no
            // branch for ValidFrom or ValidTo and reads role dates from each role entry instead.
            _attrs.put("UserId", Syntax.STRING);
            _attrs.put(FIRST_NAME, Syntax.STRING);
            _attrs.put(LAST_NAME, Syntax.STRING);
            _attrs.put(EMAIL_ADDRESS, Syntax.STRING);

            _attrs.put(REQUESTOR_ID, Syntax.STRING);
            _attrs.put(REQUESTOR_FIRSTNAME, Syntax.STRING);
            _attrs.put(REQUESTOR_LASTNAME, Syntax.STRING);
            _attrs.put(REQUESTOR_EMAIL, Syntax.STRING);

            _attrs.put(MANAGER_ID, Syntax.STRING);
            _attrs.put(MANAGER_FIRSTNAME, Syntax.STRING);
            _attrs.put(MANAGER_LASTNAME, Syntax.STRING);
            _attrs.put(MANAGER_EMAIL, Syntax.STRING);

            _attrs.put(PRIORITY, Syntax.STRING);
            _attrs.put(REQUEST_TYPE, Syntax.STRING);
            _attrs.put(REQUEST_REASON, Syntax.STRING);
            _attrs.put(EMPLOYEE_TYPE, Syntax.STRING);
            _attrs.put(COMPANY, Syntax.STRING);
            _attrs.put(LOCATION, Syntax.STRING);
            _attrs.put(DEPARTMENT, Syntax.STRING);
            _attrs.put(TELEPHONE, Syntax.STRING);
            _attrs.put(ACTION, Syntax.STRING);
            _attrs.put("ValidFrom", Syntax.STRING);
            _attrs.put("ValidTo", Syntax.STRING);
            _attrs.put(APPLICATION, Syntax.STRING);
            // Roles is the only GENERIC entry here, matching the nested role list that
            // fillRequestData expects under this key.
            _attrs.put(ROLES, Syntax.GENERIC);
            // Same value as CUSTOM_ATTR, the prefix that fillRequestData and addAttribute use to
            // recognise custom attributes.
            _attrs.put("AE", Syntax.STRING);
        }
        }
        // Returns the shared instance itself, so a change a caller makes to it is seen by every
        // instance.
        return _attrs;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sun.idm.rpc.sap.grc.AccessEnforcerService#getName()
     */
    @Override
    public String getName() {
        return SUBMIT_REQUEST;
    }

    /**
     * Builds the web service request data from the given arguments.
     * 
     * @param args
     * @throws GarrefenException
     */
    private RequestDetailsData fillRequestData(GenericObject args)
        throws GarrefenException {
        RequestDetailsData requestDetailsData = null;
        ErrorMessage errorMsg = null;

        // A null args and a null attribute map both end in the same AE_SUBMIT_REQUEST_ATTRS_ERROR
        // GarrefenException, which is thrown at the end of the method.
        if (args != null) {
            Map attributes = args.getAttributes();
            if (attributes != null) {
                requestDetailsData = new RequestDetailsData();
                // Only created once a custom field is found.
                ArrayList customFields = null;

                Iterator keyIter = attributes.entrySet().iterator();
                // Attribute values are sent in upper case.
                while (keyIter.hasNext()) {
                    Map.Entry element = (Map.Entry) keyIter.next();
                    String key = element.getKey().toString();
                    Object value = element.getValue();
                    // Entries with a null value are skipped, which leaves the matching field unset
                    // rather than cleared.
                    if (value != null) {
                        // toString is taken before upper-casing, so a value that is not a string
                        // is sent as its upper-cased text. For example, a FirstName value of "ann"
                        // is sent as "ANN".
                        String stringValue = value.toString().toUpperCase();

                        // A key that matches none of these branches and does not start with "AE"
                        // is ignored without error.
                        if ("UserId".equals(key)) {
                            requestDetailsData.setUserId(stringValue);
                        } else if (FIRST_NAME.equals(key)) {
                            requestDetailsData.setFirstName(stringValue);
                        } else if (LAST_NAME.equals(key)) {
                            requestDetailsData.setLastName(stringValue);
                        } else if (EMAIL_ADDRESS.equals(key)) {
                            requestDetailsData.setEmailAddress(stringValue);
                        } else if (MANAGER_ID.equals(key)) {
                            requestDetailsData.setMgrId(stringValue);
                        } else if (MANAGER_FIRSTNAME.equals(key)) {
                            requestDetailsData.setMgrFirstName(stringValue);
                        } else if (MANAGER_LASTNAME.equals(key)) {
                            requestDetailsData.setMgrLastName(stringValue);
                        } else if (MANAGER_EMAIL.equals(key)) {
                            requestDetailsData.setMgrEmailAddress(stringValue);
                        } else if (PRIORITY.equals(key)) {
                            requestDetailsData.setPriority(stringValue);
                        } else if (REQUESTOR_ID.equals(key)) {
                            requestDetailsData.setRequestorId(stringValue);
                        } else if (REQUESTOR_FIRSTNAME.equals(key)) {
                            requestDetailsData.setRequestorFirstName(stringValue);
                        } else if (REQUESTOR_LASTNAME.equals(key)) {
                            requestDetailsData.setRequestorLastName(stringValue);
                        } else if (REQUESTOR_EMAIL.equals(key)) {
                            requestDetailsData
                                    .setRequestorEmailAddress(stringValue);
                        } else if (REQUEST_TYPE.equals(key)) {
                            requestDetailsData.setRequestType(stringValue);
                        } else if (TELEPHONE.equals(key)) {
                            requestDetailsData.setTelephone(stringValue);
                        } else if (PRIORITY.equals(key)) {
                            requestDetailsData.setPriority(stringValue);
                        } else if (LOCATION.equals(key)) {
                            requestDetailsData.setLocation(stringValue);
                        } else if (COMPANY.equals(key)) {
                            requestDetailsData.setCompany(stringValue);
                        } else if (DEPARTMENT.equals(key)) {
                            requestDetailsData.setDepartment(stringValue);
                        } else if (EMPLOYEE_TYPE.equals(key)) {
                            requestDetailsData.setEmployeeType(stringValue);
                        } else if (REQUEST_REASON.equals(key)) {
                            requestDetailsData.setRequestReason(stringValue);
                        } else if (APPLICATION.equals(key)) {
                            requestDetailsData.setApplication(stringValue);
                        } else if (ROLES.equals(key)) {
                            // A Roles value that is not a GenericAttribute, or whose wrapped
                            // object or role list is null, leaves the roles unset without raising
                            // an error.
                            if (value instanceof GenericAttribute) {
                                GenericAttribute attr = 
                                    (GenericAttribute) value;
                                GenericObject roleDataObj = attr
                                        .get();
                                if (roleDataObj != null) {
                                    List roleList = roleDataObj
                                            .getList(ROLES);
                                    if (roleList != null) {
                                        // The array is sized to the whole list, but i advances
                                        // only for non-null role entries.
                                        RoleData[] roles = new RoleData[roleList
                                                .size()];
                                        Iterator rolesIter = roleList
                                                .iterator();
                                        int i = 0;
                                        while (rolesIter.hasNext()) {
                                            GenericObject roleObj = (GenericObject) rolesIter
                                                    .next();
                                            if (roleObj != null) {
                                                RoleData roleData = new RoleData();
                                                // Each role string is upper-cased, and a key missing
                                                // from the role object leaves that RoleData field
                                                // unset.
                                                String roleId = roleObj
                                                        .getString(AE52SubmitRequest.ROLE_ID);
                                                if (roleId != null) {
                                                    roleData.setRoleId(roleId
                                                            .toUpperCase());
                                                }
                                                
                                                String sysId = roleObj
                                                	.getString(AE52SubmitRequest.ROLE_SYSTEM_ID);
                                                if (sysId != null) {
                                                	roleData.setSysId(sysId.toUpperCase());
                                                }

                                                String roleAction = roleObj
                                                        .getString(AE52SubmitRequest.ROLE_ACTION);
                                                if (roleAction != null) {
                                                    roleData.setAction(roleAction
                                                            .toUpperCase());
                                                }
                                                String roleCompany = roleObj
                                                        .getString(AE52SubmitRequest.ROLE_COMPANY);
                                                if (roleCompany != null) {
                                                    roleData.setCompany(roleCompany
                                                            .toUpperCase());
                                                }

                                                // Each date string is parsed by Util.stringToDate
                                                // and placed in a Calendar from
                                                // Calendar.getInstance, which uses the default time
                                                // zone and locale.
                                                String validFrom = roleObj
                                                        .getString(AE52SubmitRequest.ROLE_FROM_DATE);
                                                String validTo = roleObj
                                                        .getString(AE52SubmitRequest.ROLE_TO_DATE);
                                                if (validFrom != null) {
                                                    Calendar validFromDate = Calendar
                                                            .getInstance();
                                                    try {
                                                        validFromDate.setTime(Util.stringToDate(validFrom));
                                                    } catch (ParseException e) {
                                                        GarrefenException we = new GarrefenException(
                                                                e);
                                                        throw we;
                                                    }
                                                    roleData
                                                            .setValidFrom(validFromDate);
                                                }
                                                if (validTo != null) {
                                                    Calendar validToDate = Calendar
                                                            .getInstance();
                                                    try {
                                                        validToDate.setTime(Util.stringToDate(validTo));
                                                    } catch (ParseException e) {
                                                        GarrefenException we = new GarrefenException(
                                                                e);
                                                        throw we;
                                                    }
                                                    roleData
                                                            .setValidTo(validToDate);
                                                }
                                                roles[i++] = roleData;
                                            }
                                        }
                                        // Set only when a role list exists; an empty list gives an
                                        // empty array.
                                        requestDetailsData.setRoles(roles);
                                    }
                                }
                            }
                            // Any remaining AE-prefixed attribute is treated
                            // as a custom field.
                        } else if (key.startsWith(CUSTOM_ATTR)) {
                            // This prefix is tested only after every named key, so a named
                            // argument never becomes a custom field. The list is created lazily,
                            // so no custom field array is set when no AE key appears.
                            if (customFields == null) {
                                customFields = new ArrayList();
                            }
                            // strip off the custom attribute prefix
                            int idx = CUSTOM_ATTR.length();
                            // The AE prefix is dropped, so
                            // "AECostCenter" is sent as "CostCenter". The value is sent as its
                            // toString() without upper-casing.
                            String newKey = key.substring(idx);
                            customFields.add(new CustomFieldsDTO(newKey, value
                                    .toString()));
                        }
                    }
                }
                // Custom fields follow the iteration order of the attribute map, which depends on
                // the map implementation.
                if (customFields != null) {
                    CustomFieldsDTO[] customFieldsAry = (CustomFieldsDTO[]) customFields
                            .toArray(new CustomFieldsDTO[0]);
                    requestDetailsData.setCustomField(customFieldsAry);
                }
            } else {
                errorMsg =
                        new ErrorMessage(Severity.ERROR,
                                "AE_SUBMIT_REQUEST_ATTRS_ERROR");
            }
        } else {
            errorMsg =
                    new ErrorMessage(Severity.ERROR,
                            "AE_SUBMIT_REQUEST_ATTRS_ERROR");
        }
        // Both error paths only record errorMsg, and the exception is thrown here in one place.
        if (errorMsg != null) {
            GarrefenException ex = new GarrefenException(errorMsg);
            throw ex;
        }
        return requestDetailsData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sun.idm.rpc.sap.grc.AccessEnforcerService#addAttribute(java.lang.
     * String, java.lang.Object, com.garrefen.object.GenericObject)
     */
    @Override
    protected void addAttribute(String attrName, Object attrVal,
            GenericObject args) throws GarrefenException {
        // Any null input, or a name without the "AE" prefix, is ignored silently, so this method
        // only ever adds custom attributes.
        if ((args != null) && (attrName != null) && (attrVal != null)
                && (attrName.startsWith(CUSTOM_ATTR))) {
            // only have string custom attribute data.
            Syntax aeAttrSyntax = Syntax.getSyntaxOfObject(attrVal);
            // A value whose syntax is unknown or is not STRING is refused, and the message carries
            // the attribute name; args is left unchanged.
            if ((aeAttrSyntax == null) || (!Syntax.STRING.equals(aeAttrSyntax))) {
                ErrorMessage msg =
                        new ErrorMessage(Severity.ERROR,
                                "AE_SUBMIT_REQUEST_INVALID_SYNTAX",
                                attrName);
                GarrefenException e = new GarrefenException(msg);
                throw e;
            }
            // Custom attributes are stored as strings.
            args.put(attrName, attrVal.toString());
        }
    }
}
