package com.sun.idm.rpc.sap.grc.ae51;

import com.sun.idm.rpc.sap.grc.AccessEnforcerService;
import com.sun.idm.rpc.sap.grc.AccessEnforcerServiceType;
import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.CustomFieldsDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.RequestDetailsData;
import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.RoleData;
import com.sun.idm.rpc.sap.grc.ae51.websvc.ejbutil.ServiceStatusDTO;
import com.sun.idm.rpc.sap.grc.ae51.websvc.submitrequest.AESubmitRequestService_5_2Locator;
import com.sun.idm.rpc.sap.grc.ae51.websvc.submitrequest.AESubmitRequestService_5_2Vi_Document;
import com.sun.idm.rpc.sap.grc.ae51.websvc.submitrequest.RequestSubmissionResult;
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
 * A request to submit a request object. Below are the list of arguments for this service:
 * <ul>
 *  <li><em>UserId</em><br>
 *      User ID for the requestor of the access.</li>
 *  <li><em>FirstName</em><br>
 *      First name of the user requesting the access.</li>
 *  <li><em>LastName</em><br>
 *      Last name of the user requesting the access.</li>
 *  <li><em>EmailAddress</em><br>
 *      E-mail address of the user requesting the access.</li>
 *  <li><em>RequestorId</em><br>
 *      User ID of the Requestor.</li>
 *  <li><em>RequestorFirstName</em><br>
 *      First name of the Requestor.</li>
 *  <li><em>RequestorLastName</em><br>
 *      Last name of the Requestor.</li>
 *  <li><em>RequestorEmailAddr</em><br>
 *      E-mail address of the Requestor.</li>
 *  <li><em>ManagerId</em><br>
 *      Manager User ID.</li>
 *  <li><em>ManagerFirstName</em><br>
 *      First name of the user's manager.</li>
 *  <li><em>ManagerLastName</em><br>
 *      Last name of the user's manager.</li>
 *  <li><em>ManagerEmailAddr</em><br>
 *      E-mail address of the user's manager.</li>
 *  <li><em>Priority</em><br>
 *      Request priority.</li>
 *  <li><em>RequestType</em><br>
 *      Request type.</li>
 *  <li><em>RequestReason</em><br>
 *      Request reason.</li>
 *  <li><em>EmployeeType</em><br>
 *      Employee type of the user requesting the access.</li>
 *  <li><em>Company</em><br>
 *      Company code.</li>
 *  <li><em>Location</em><br>
 *      Physical location of the user.</li>
 *  <li><em>Department</em><br>
 *      Department of the user requesting the access.</li>
 *  <li><em>Telephone</em><br>
 *      Contact number of the user.</li>
 *  <li><em>Action</em><br>
 *      Request action.</li>
 *  <li><em>ValidFrom</em><br>
 *      Validity start date of the request. In general, when an access or role is attached with validity, it means that the access will
 *      be valid for the specified period of time of a user. Such access will be automatically removed from the user after the end of
 *      the validity.</li>
 *  <li><em>ValidTo</em><br>
 *      Validity end date of the request. In general, when an access or role is attached with validity, it means that the access will
 *      be valid for the specified period of time of a user. Such access will be automatically removed from the user after the end
 *      of the validity.</li>
 *  <li><em>Application</em><br>
 *      Application name in the user request.</li>
 *  <li><em>Roles</em><br>
 *      Map of roles.</li>
 *  <li><em>AE</em><br>
 *      Custom attributes, see below.</li>
 * </ul>
 * Custom attributes are passed with the prefix <code>AE</code>, which is stripped before the value is sent.
 * So if the custom attribute is <code>SomeCustomAttribute</code>, the attribute name should be passed to the
 * service as <code>AESomeCustomAttribute</code>.
 *
 * It will return the following values:
 * <ul>
 *  <li><em>RequestNumber</em><br>
 *      Request number of the submitted request.</li>
 * </ul>
 */
final class AE51SubmitRequest extends AccessEnforcerService {
    /**
     * Name this service is registered under. It is also set as the name of the object that
     * callService returns.
     */
    static final String SUBMIT_REQUEST = AccessEnforcerServiceType.SUBMIT_REQUEST.getName();

    /**
     * Appended to the base URL with no separator, so baseUrl is expected to end with '/'.
     */
    private static final String SUBMIT_REQUEST_PATH = "AESubmitRequestService_5_2/Config1?style=document";

    // Simple types.
    static final String FIRST_NAME = "FirstName";
    static final String LAST_NAME = "LastName";
    static final String EMAIL_ADDRESS = "EmailAddress";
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
    static final String REQUEST_NUMBER = "RequestNumber";
    static final String LOCATION = "Location";
    static final String COMPANY = "Company";
    static final String DEPARTMENT = "Department";
    static final String EMPLOYEE_TYPE = "EmployeeType";
    static final String REQUEST_REASON = "RequestReason";

    // Complex types.
    static final String ROLES = "Roles";
    static final String ACTION = "Action";

    /**
     * Prefix that marks a custom attribute. Its length (2) is the number of characters cut from
     * every custom key before sending, so AECostCenter is sent as CostCenter.
     */
    static final String CUSTOM_ATTR = "AE";

    // Role item types.
    static final String ROLE_ID = "roleId";
    /**
     * Both role dates are parsed with Util.stringToDate. One unparseable date fails the whole
     * request, not just that role.
     */
    static final String ROLE_FROM_DATE = "validFrom";
    static final String ROLE_TO_DATE = "validTo";
    static final String ROLE_SYSTEM_ID = "sysId";
    static final String ROLE_ACTION = "action";
    static final String ROLE_COMPANY = "company";

    static final String ROLE_ATTRIBUTES = "RoleAttributes";

    // Action types.
    static final String TYPE_NEW = "NEW";
    static final String TYPE_NEW_HIRE = "NEW_HIRE";
    static final String TYPE_CHANGE = "CHANGE";
    static final String TYPE_DELETE = "DELETE";
    static final String TYPE_LOCK = "LOCK";
    static final String TYPE_UNLOCK = "UNLOCK";
    static final String TYPE_INFORMATION = "INFORMATION";

    /**
     * Built on the first getArgumentData call and then shared by every instance of this class.
     */
    private static GenericObject _attrs;
    private AESubmitRequestService_5_2Locator _locator;

    /**
     * The locator is created once per instance. Each callService call asks it for a fresh port.
     */
    AE51SubmitRequest(String baseUrl) {
        super();

        _locator = new AESubmitRequestService_5_2Locator();
        _locator.setConfig1Port_DocumentEndpointAddress(baseUrl + SUBMIT_REQUEST_PATH);
    }

    /**
     * Null args gives null, and so does a null service result. Bad input from fillRequestData and
     * a non-"000" status code are thrown as GarrefenException. Transport and locator failures are
     * wrapped under one generic message.
     */
    @Override
    public GenericObject callService(GenericObject args) throws GarrefenException {
        GenericObject resultObj = null;
        if (args != null){
            RequestSubmissionResult result = null;
            Exception ex = null;
            try {
                // fillRequestData throws GarrefenException, which these catch clauses do not
                // handle. Input errors therefore reach the caller with their own message, not the
                // generic one below.
                RequestDetailsData requestDetailsData = fillRequestData(args);
                AESubmitRequestService_5_2Vi_Document port = _locator.getConfig1Port_Document();
                result = port.getSubmitRequest(requestDetailsData);
            }
            catch(ServiceException e) {
                ex = e;
            }
            catch(RemoteException e) {
                ex = e;
            }

            // Only ServiceException and RemoteException get here. The original is kept as the
            // cause.
            if (ex != null) {
                ErrorMessage msg = new ErrorMessage(Severity.ERROR, "Access Enforcer web service error.");
                throw new GarrefenException(msg, ex);
            }

            if (result != null) {
                resultObj = new GenericObject();
                resultObj.setName(SUBMIT_REQUEST);

                ServiceStatusDTO status = result.getStatus();
                if (status != null) {
                    // Any code other than "000" counts as a failure, and the service's own
                    // description becomes the error text. On success the three status fields are
                    // copied into the result.
                    String code = status.getMsgCode();
                    String desc = status.getMsgDesc();
                    // If an error code was returned, it's an error.
                    if (!code.equals("000")) {
                        ErrorMessage msg = new ErrorMessage(Severity.ERROR, desc);
                        throw new GarrefenException(msg);
                    }

                    if (desc != null && desc.length() > 0) {
                    }

                    resultObj.put("msgCode", code);
                    resultObj.put("msgDesc", desc);
                    resultObj.put("msgType", status.getMsgType());
                }

                // Set even when no status came back, so RequestNumber may be the only value
                // present.
                String reqNum = result.getRequestNo();
                resultObj.put(REQUEST_NUMBER, reqNum);
            }
        }


        return resultObj;
    }

    /**
     * Schema of accepted arguments. Every entry is a string except Roles, which is a nested
     * object.
     */
    @Override
    public GenericObject getArgumentData() {
        synchronized (AE51SubmitRequest.class) {
        if (_attrs == null) {
            _attrs = new GenericObject();
            _attrs.setName("Attributes");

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
            _attrs.put("Action", Syntax.STRING);
            _attrs.put("ValidFrom", Syntax.STRING);
            _attrs.put("ValidTo", Syntax.STRING);
            _attrs.put(APPLICATION, Syntax.STRING);
            _attrs.put(ROLES, Syntax.GENERIC);
            // Stands for the whole family of AE-prefixed custom attributes. Each concrete one is
            // checked by addAttribute.
            _attrs.put("AE", Syntax.STRING);
        }
        }
        return _attrs;
    }

    @Override
    public String getName() {
        return SUBMIT_REQUEST;
    }

    /**
     * Builds the web service payload from args. Null args, or args without an attribute map, both
     * fail with AE_SUBMIT_REQUEST_ATTRS_ERROR. Entries with a null value are skipped. The payload
     * holds only the keys actually present, in the map's iteration order.
     */
    private RequestDetailsData fillRequestData(GenericObject args) throws GarrefenException {
        RequestDetailsData requestDetailsData = null;
        ErrorMessage errorMsg = null;

        if(args != null) {
            Map attributes = args.getAttributes();
            if (attributes != null) {
                requestDetailsData = new RequestDetailsData();

                // Using ArrayList as the length of the array is not known initially.
                ArrayList customFields = null;
                Iterator keyIter = attributes.entrySet().iterator();

                while (keyIter.hasNext()) {
                    Map.Entry element = (Map.Entry) keyIter.next();
                    String key = element.getKey().toString();
                    Object value = element.getValue();

                    if(value != null){
                        // Every simple field is sent in upper case, names and e-mail included.
                        // Custom fields use the original value.
                        String stringValue = value.toString().toUpperCase();
                        if("UserId".equals(key)) {
                            requestDetailsData.setUserId(stringValue);
                        } else if(AE51SubmitRequest.FIRST_NAME.equals(key)) {
                            requestDetailsData.setFirstName(stringValue);
                        } else if(AE51SubmitRequest.LAST_NAME.equals(key)) {
                            requestDetailsData.setLastName(stringValue);
                        } else if(AE51SubmitRequest.EMAIL_ADDRESS.equals(key)) {
                            requestDetailsData.setEmailAddress(stringValue);
                        } else if(AE51SubmitRequest.MANAGER_ID.equals(key)) {
                            requestDetailsData.setMgrId(stringValue);
                        } else if(AE51SubmitRequest.MANAGER_FIRSTNAME.equals(key)) {
                            requestDetailsData.setMgrFirstName(stringValue);
                        } else if(AE51SubmitRequest.MANAGER_LASTNAME.equals(key)) {
                            requestDetailsData.setMgrLastName(stringValue);
                        } else if(AE51SubmitRequest.MANAGER_EMAIL.equals(key)) {
                            requestDetailsData.setMgrEmailAddress(stringValue);
                        } else if(AE51SubmitRequest.PRIORITY.equals(key)) {
                            requestDetailsData.setPriority(stringValue);
                        } else if(AE51SubmitRequest.REQUESTOR_ID.equals(key)) {
                            requestDetailsData.setRequestorId(stringValue);
                        } else if(AE51SubmitRequest.REQUESTOR_FIRSTNAME.equals(key)) {
                            requestDetailsData.setRequestorFirstName(stringValue);
                        } else if(AE51SubmitRequest.REQUESTOR_LASTNAME.equals(key)) {
                            requestDetailsData.setRequestorLastName(stringValue);
                        } else if(AE51SubmitRequest.REQUESTOR_EMAIL.equals(key)) {
                            requestDetailsData.setRequestorEmailAddress(stringValue);
                        } else if(AE51SubmitRequest.REQUEST_TYPE.equals(key)) {
                            requestDetailsData.setRequestType(stringValue);
                        } else if(AE51SubmitRequest.TELEPHONE.equals(key)) {
                            requestDetailsData.setTelephone(stringValue);
                        } else if(AE51SubmitRequest.PRIORITY.equals(key)) {
                            requestDetailsData.setPriority(stringValue);
                        } else if(AE51SubmitRequest.LOCATION.equals(key)) {
                            requestDetailsData.setLocation(stringValue);
                        } else if(AE51SubmitRequest.COMPANY.equals(key)) {
                            requestDetailsData.setCompany(stringValue);
                        } else if(AE51SubmitRequest.DEPARTMENT.equals(key)) {
                            requestDetailsData.setDepartment(stringValue);
                        } else if(AE51SubmitRequest.EMPLOYEE_TYPE.equals(key)) {
                            requestDetailsData.setEmployeeType(stringValue);
                        } else if(AE51SubmitRequest.REQUEST_REASON.equals(key)) {
                            requestDetailsData.setRequestReason(stringValue);
                        } else if(AE51SubmitRequest.APPLICATION.equals(key)) {
                            requestDetailsData.setApplication(stringValue);
                        }
                        else if(AE51SubmitRequest.ROLES.equals(key)) {
                          // Roles must arrive as a GenericAttribute. A value of any other type is
                          // ignored without error.
                          if (value instanceof GenericAttribute) {
                            GenericObject roleDataObj = ((GenericAttribute)value).get();
                            if (roleDataObj != null) {
                              // The wrapped object holds its list under the same "Roles" key, and
                              // each item must be a GenericObject.
                              List roleList = roleDataObj.getList(ROLES);
                              if (roleList != null) {
                                // Sized from the list up front. The service gets exactly
                                // roleList.size() entries.
                                RoleData[] roles = new RoleData[roleList.size()];
                                Iterator rolesIter = roleList.iterator();
                                int i = 0;
                                while (rolesIter.hasNext()) {
                                  GenericObject roleObj = (GenericObject)rolesIter.next();
                                  if (roleObj != null) {
                                    RoleData roleData = new RoleData();

                                    // A role field that is missing stays unset on RoleData.
                                    // Present ones are sent in upper case.
                                    String roleId = roleObj.getString(ROLE_ID);
                                    if (roleId != null) {
                                      roleData.setRoleId(roleId.toUpperCase());
                                    }

                                    String sysId = roleObj.getString(ROLE_SYSTEM_ID);
                                    if (sysId != null) {
                                      roleData.setSysId(sysId.toUpperCase());
                                    }

                                    String roleAction = roleObj.getString(ROLE_ACTION);
                                    if (roleAction != null) {
                                      roleData.setAction(roleAction.toUpperCase());
                                    }

                                    String roleCompany = roleObj.getString(ROLE_COMPANY);
                                    if (roleCompany != null) {
                                      roleData.setCompany(roleCompany.toUpperCase());
                                    }

                                    String validFrom = roleObj.getString(ROLE_FROM_DATE),
                                           validTo = roleObj.getString(ROLE_TO_DATE);

                                    if (validFrom != null) {
                                      // Calendar.getInstance uses the JVM's default time zone and
                                      // locale. Only the time is replaced by the parsed date.
                                      Calendar validFromDate = Calendar.getInstance();
                                      try {
                                        validFromDate.setTime(Util.stringToDate(validFrom));
                                      }
                                      catch(ParseException e) {
                                        // Wrapped so it fits the method's throws clause. The
                                        // request is aborted before anything is sent.
                                        GarrefenException we = new GarrefenException(e);
                                        throw we;
                                      }
                                      roleData.setValidFrom(validFromDate);
                                    }

                                    if (validTo != null) {
                                      Calendar validToDate = Calendar.getInstance();
                                      try {
                                        validToDate.setTime(Util.stringToDate(validTo));
                                      }
                                      catch(ParseException e) {
                                        GarrefenException we = new GarrefenException(e);
                                        throw we;
                                      }
                                      roleData.setValidTo(validToDate);
                                    }

                                    roles[i++] = roleData;
                                  }
                                }

                                // Without a Roles list the request goes out with no roles set.
                                requestDetailsData.setRoles(roles);
                              }
                            }
                          }
                        } else if (key.startsWith(CUSTOM_ATTR)) {
                            // Any other AE-prefixed attribute is a custom attribute; its AE prefix is stripped.
                            if(customFields == null) {
                                customFields = new ArrayList();
                            }

                            // Any AE-prefixed key not matched above lands here. For example, AEProject with
                            // value x becomes a field named Project with value x.
                            int idx = CUSTOM_ATTR.length();
                            String newKey = key.substring(idx);
                            // Sent as value.toString(), not uppercased, unlike the simple fields.
                            customFields.add(new CustomFieldsDTO(newKey, value.toString()));
                        }
                    }
                }

                // The custom field array is set only when at least one custom attribute was seen.
                // Otherwise it is left unset rather than empty.
                if(customFields != null) {
                    CustomFieldsDTO[] customFieldsAry = (CustomFieldsDTO[])customFields.toArray(new CustomFieldsDTO[0]);
                    requestDetailsData.setCustomField(customFieldsAry);
                }
            }
            else {
                // No attributes.
                errorMsg = new ErrorMessage(Severity.ERROR, "AE_SUBMIT_REQUEST_ATTRS_ERROR");
            }
        }
        else {
            // Parameters not specified.
            errorMsg = new ErrorMessage(Severity.ERROR, "AE_SUBMIT_REQUEST_ATTRS_ERROR");
        }

        // The same message key covers both a missing args object and a missing attribute map.
        if(errorMsg != null) {
            throw new GarrefenException(errorMsg);
        }

        return requestDetailsData;
    }

    @Override
    protected void addAttribute(String attrName, Object attrVal, GenericObject args) throws GarrefenException {
      // Handles only AE-prefixed names with a non-null value and non-null args. Any other call
      // leaves args unchanged.
      if (args != null && attrName != null && attrVal != null && attrName.startsWith(CUSTOM_ATTR)) {
        Syntax aeAttrSyntax = Syntax.getSyntaxOfObject(attrVal);

        // Custom fields travel as strings, so any other syntax is rejected with
        // AE_SUBMIT_REQUEST_INVALID_SYNTAX naming the attribute.
        if (aeAttrSyntax == null || !Syntax.STRING.equals(aeAttrSyntax)) {
          ErrorMessage msg = new ErrorMessage(Severity.ERROR, "AE_SUBMIT_REQUEST_INVALID_SYNTAX", attrName);

          GarrefenException e = new GarrefenException(msg);
          throw e;
        }

        // Stored under the full prefixed name. fillRequestData strips the prefix when building the
        // payload.
        args.put(attrName, attrVal.toString());
      }
    }
}
