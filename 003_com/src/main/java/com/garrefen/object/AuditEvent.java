package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Convenience class to access information in an audit log event stored in
 * a log record
 *
 * @see com.garrefen.object.LogRecordUtil
 */
public class AuditEvent extends Hashtable {

   public static final String code_id = "$Id: AuditEvent.java,v 1.17.8.4 2009/10/12 01:02:29 devuser Exp $";
   private static final String CLASS = "com.garrefen.object.AuditEvent";

   public static final String POLICY_VIOLATION      = "PV";
   public static final String INVALID_CREDENTIALS   = "CR";
   public static final String INSUFFICIENT_PRIVILEGES     = "IP";
   public static final String DATABASE_ACCESS_FAILED     = "DA";
   public static final String ACCOUNT_DISABLED      = "DI";
   public static final String ACCOUNT_LOCKED      = "LK";
   public static final String ACCOUNT_QUESTION_LOCKED      = "QL";
   public static final String DUTY_CONFLICT         = "DC";
   public static final String ENTITLEMENT_SCAN      = "ES";
   public static final String NO_RECONCILER         = "NR";

   public static final String BEFORE_PREFIX            = "Before:";
   public static final String AFTER_PREFIX             = "After:";
   public static final String ATTEMPTED_PREFIX         = "Attempted:";

   private static final String ACCOUNT_ATTRIBUTE_LIST = "accountAttributeList";

   private static final String STARS = "****";

   /**
    * Maps the short code, the camel-case name or the message key to the short code, ignoring case.
    * For example, "policyviolation" gives "PV". Null or an unrecognised reason gives null.
    */
   public static String getReasonCode(String reason) {
      String code = null;

      if (reason != null) {
         if ( "PV".equalsIgnoreCase(reason)
              || "policyViolation".equalsIgnoreCase(reason)
              || "LG_POLICY_VIOLATION".equalsIgnoreCase(reason) ) {
            code = POLICY_VIOLATION;
         } else if ( "CR".equalsIgnoreCase(reason)
                     || "invalidCredentials".equalsIgnoreCase(reason)
                     || "LG_INVALID_CREDENTIALS".equalsIgnoreCase(reason) ) {
            code = INVALID_CREDENTIALS;
         } else if ( "DC".equalsIgnoreCase(reason)
                     || "dutyConflict".equalsIgnoreCase(reason) ) {
            code = DUTY_CONFLICT;
         } else if ( "ES".equalsIgnoreCase(reason)
                     || "entitlementScan".equalsIgnoreCase(reason) ) {
            code = ENTITLEMENT_SCAN;
         } else if ( "IP".equalsIgnoreCase(reason)
                     || "insufficientPrivileges".equalsIgnoreCase(reason)
                     || "LG_INSUFFICIENT_PRIVILEGES".equalsIgnoreCase(reason) ) {
            code = INSUFFICIENT_PRIVILEGES;
         } else if ( "DA".equalsIgnoreCase(reason)
                     || "databaseAccessFailed".equalsIgnoreCase(reason)
                     || "LG_DATABASE_ACCESS_FAILED".equalsIgnoreCase(reason) ) {
            code = DATABASE_ACCESS_FAILED;
         } else if ( "NR".equalsIgnoreCase(reason)
                 || "reconcileFailed".equalsIgnoreCase(reason)
                 || "LG_NO_RECONCILER".equalsIgnoreCase(reason) ) {
            code = NO_RECONCILER;
         } else if ( "DI".equalsIgnoreCase(reason)
                 || "accountDisabled".equalsIgnoreCase(reason)
                 || "LG_ACCOUNT_DISABLED".equalsIgnoreCase(reason) ) {
            code = ACCOUNT_DISABLED;
         } else if ( "LK".equalsIgnoreCase(reason)
                 || "accountLocked".equalsIgnoreCase(reason)
                 || "LG_ACCOUNT_LOCKED".equalsIgnoreCase(reason) ) {
            code = ACCOUNT_LOCKED;
         } else if ( "QL".equalsIgnoreCase(reason)
                 || "accountQuestionLocked".equalsIgnoreCase(reason)
                 || "LG_ACCOUNT_QUESTION_LOCKED".equalsIgnoreCase(reason) ) {
             code = ACCOUNT_QUESTION_LOCKED;
          }
      }
      return code;
   }
   
   /**
    * Accepts the same spellings as getReasonCode and returns the message key. Duty-conflict and
    * entitlement-scan reasons have no key here and give null.
    */
   public static String getReasonMsgKey(String reason) {
       String msgKey = null;

       if (reason != null) {
          if ( "PV".equalsIgnoreCase(reason)
                  || "policyViolation".equalsIgnoreCase(reason)
                  || "LG_POLICY_VIOLATION".equalsIgnoreCase(reason) ) {
             msgKey = "LG_POLICY_VIOLATION";
          } else if ( "CR".equalsIgnoreCase(reason)
                      || "invalidCredentials".equalsIgnoreCase(reason)
                      || "LG_INVALID_CREDENTIALS".equalsIgnoreCase(reason) ) {
             msgKey = "LG_INVALID_CREDENTIALS";
          } else if ( "IP".equalsIgnoreCase(reason)
                      || "insufficientPrivileges".equalsIgnoreCase(reason)
                      || "LG_INSUFFICIENT_PRIVILEGES".equalsIgnoreCase(reason) ) {
             msgKey = "LG_INSUFFICIENT_PRIVILEGES";
          } else if ( "DA".equalsIgnoreCase(reason)
                      || "databaseAccessFailed".equalsIgnoreCase(reason)
                      || "LG_DATABASE_ACCESS_FAILED".equalsIgnoreCase(reason) ) {
             msgKey = "LG_DATABASE_ACCESS_FAILED";
          } else if ( "NR".equalsIgnoreCase(reason)
                  || "reconcileFailed".equalsIgnoreCase(reason)
                  || "LG_NO_RECONCILER".equalsIgnoreCase(reason) ) {
             msgKey = "LG_NO_RECONCILER";
          } else if ( "DI".equalsIgnoreCase(reason)
                  || "accountDisabled".equalsIgnoreCase(reason)
                  || "LG_ACCOUNT_DISABLED".equalsIgnoreCase(reason) ) {
             msgKey = "LG_ACCOUNT_DISABLED";
          } else if ( "LK".equalsIgnoreCase(reason)
                  || "accountLocked".equalsIgnoreCase(reason)
                  || "LG_ACCOUNT_LOCKED".equalsIgnoreCase(reason) ) {
             msgKey = "LG_ACCOUNT_LOCKED";
          } else if ( "QL".equalsIgnoreCase(reason)
                  || "accountQuestionLocked".equalsIgnoreCase(reason)
                  || "LG_ACCOUNT_QUESTION_LOCKED".equalsIgnoreCase(reason) ) {
              msgKey = "LG_ACCOUNT_QUESTION_LOCKED";
           }
       }
       return msgKey;
    }
   
   //--------------------------------------------------------------------------
   //
   // Constructors and initializers
   //
   //--------------------------------------------------------------------------
   /**
    * Default Constructor
    */
   public AuditEvent() {
      // Every event starts stamped with the current time and status "Success". A failing caller
      // must set the status itself.
      this.setTimeStamp(System.currentTimeMillis());
      this.setStatus("Success");
   }

   public AuditEvent(String objectType, String action) {
      this();
      this.setObjectType(objectType);
      this.setAction(action);
   }

   /**
    * type and right must not be null.
    */
   public AuditEvent(Type type, Right right) {
      this(type.getName(), right.getName());
   }

   public AuditEvent(Type type, String action) {
      this(type.getName(), action);
   }

   public AuditEvent(String type, Right right) {
      this(type, right.getName());
   }

   /**
    * Convenience constructor
    * @param po Garrefen object
    */
   public AuditEvent(PersistentObject po) {
      this();
      setPersistentObject(po);
   }

   /**
    * Convenience constructor
    * @param po Garrefen object
    */
   public AuditEvent(PersistentObject po, String action) {
      this(po);
      this.setAction(action);
   }

   /**
    * Convenience constructor
    * @param po Garrefen object
    */
   public AuditEvent(PersistentObject po, Right right) {
      this(po);
      this.setAction(right.getName());
   }

   /**
    * Initialize the log record with information from a persistent object
    * @param po Garrefen object
    */
   public void setPersistentObject(PersistentObject po) {
      // po and its type must not be null.
      setObjectType(po.getType().getName());
      setObjectName(po.getNameOrId());
      try {
         // The groups are loaded only for their side effect. A failure is printed, and the refs
         // are still read below.
         po.getMemberObjectGroups();
      } catch (GarrefenException e) {
         System.out.println("AuditEvent: unable to set organization: "+e.toString());
      }
      setMemberObjectGroupRefs(po.getMemberObjectGroupRefs());
   }

   /**
    * Initialize the log record with information about a role
    * @param roleName
    */
   public void setRoleName(String roleName) {
      LogRecordUtil.setRoleName(this, roleName);
   }

   /**
    * Initialize the log record with information about a role
    * @param role
    */
   public void setRole(Role role) {
      // A null role passes a null name on.
      String roleName = null;
      if (role != null) {
         roleName = role.getNameOrId();
      }
      LogRecordUtil.setRoleName(this, roleName);
   }

   /**
    * Get the role name from the audit event
    * @return Role name
    */
   public String getRoleName() {
      return LogRecordUtil.getRoleName(this);
   }

   /**
    * Indicate the server where this logging event was recorded
    * @param server
    */
   public void setServer(String server) {
      LogRecordUtil.setServer(this, server);
   }

   /**
    * Get the server
    * @return Server name
    */
   public String getServer() {
      return LogRecordUtil.getServer(this);
   }
   
   /**
    * Set the reason for this audit event.
    * @param reason
    */
   public void setReason(String reason) {
      LogRecordUtil.setReason(this, reason);
   }
   
   /**
    * Return the reason for this audit event, if any.
    * @return The reason code for this event.
    */
   public String getReason() {
      return LogRecordUtil.getReason(this);
   }

   /**
    * Save an error string
    * @param errorMessage The error string.
    */
   public void setErrorString(String errorMessage) {
      LogRecordUtil.setErrorString(this, errorMessage);
   }

   /**
    * Set the errorString given an error result.
    * @param result The wavesetresult.
    */
   public void setErrorString(GarrefenResult result) {
      // The error string is changed only when the result yields text. A null or non-error result
      // leaves any earlier string in place.
      String errorMessage = null;

      if (result != null) {
         errorMessage = this.extractErrors(result);
      }

      if (errorMessage != null) {
         LogRecordUtil.setErrorString(this, errorMessage);
      }
   }

   /**
    * Return the error string, if there is one.
    * @return The error string
    */
   public String getErrorString() {
      return LogRecordUtil.getErrorString(this);
   }

   /**
    * Identify the interface where the logging event occurred.
    * For example - "user", "api", "lcw", "rpc"
    * @param interfaceName
    */
   public void setInterface(String interfaceName) {
      LogRecordUtil.setInterface(this, interfaceName);
   }

   /**
    * Get the interface identifier associated with this logging event
    * @return Interface identifier (i.e. user, api, rpc, ...)
    */
   public String getInterface() {
      return LogRecordUtil.getInterface(this);
   }

   /**
    * A null subject leaves the event unchanged. The option values must be Strings. Each missing
    * option is skipped, so earlier values stay.
    */
   public void setSubjectInfo(Subject subject) {
      if (subject != null) {
         String subjectName = null;

         if (subject != null) {
            subjectName = subject.getName();
         }

         if (subjectName != null)
            setSubjectName(subjectName);

         String loginApp = (String) subject.getOption("loginApplication");
         if (loginApp != null)
            setInterface(loginApp);
         String sessionId = (String) subject.getOption("Session ID");
         if (sessionId != null)
            addParameter("Session ID", sessionId);
         String ip = (String) subject.getOption("Client IP");
         if (ip != null)
            addParameter("Client IP", ip);
      }
   }

   /**
    * Set the name of subject that triggered this logging event
    * @param subjectName
    */
   public void setSubjectName(String subjectName) {
      LogRecordUtil.setSubjectName(this, subjectName);
   }

   /**
    * Get the subject name of the account that triggered this logging event
    * @return  Subject name
    */
   public String getSubjectName() {
      return LogRecordUtil.getSubjectName(this);
   }

   /**
    * Set the id associated with a WS-Provision account
    * @param accountId
    */
   public void setAccountId(String accountId) {
      LogRecordUtil.setAccountId(this, accountId);
   }

   /**
    * Get the WS-Provision acct id associated with this logging event
    * @return WS-Provision account id
    */
   public String getAccountId() {
      return LogRecordUtil.getAccountId(this);
   }

   /**
    * Set the resource name
    * @param resource
    */
   public void setResourceName(String resource) {
      LogRecordUtil.setResourceName(this, resource);
   }

   /**
    * Get the name of the resource associated with the logging event
    * @return Name of affected resource
    */
   public String getResourceName() {
      return LogRecordUtil.getResourceName(this);
   }

   /**
    * Set the WS-Provision type of the object associated the logging event
    * @param objectType
    */
   public void setObjectType(String objectType) {
      LogRecordUtil.setObjectType(this, objectType);
   }

   /**
    * type must not be null.
    */
   public void setObjectType(Type type) {
      LogRecordUtil.setObjectType(this, type.getName());
   }

   /**
    * Return the type of the object associated with the logging event
    * @return Object type
    */
   public String getObjectType() {
      return LogRecordUtil.getObjectType(this);
   }

   /**
    * Get action taken
    * @return Action name
    */
   public String getAction() {
      return LogRecordUtil.getAction(this);
   }

   /**
    * Set action taken
    * @param action
    */
   public void setAction(String action) {
      LogRecordUtil.setAction(this, action);
   }

   /**
    * Get the status of the logging event (i.e. success/failure)
    * @return Result status
    */
   public String getStatus() {
      return LogRecordUtil.getStatus(this);
   }

   /**
    * Set the status of the logging event (i.e. success/failure)
    * @param status
    */
   public void setStatus(String status) {
      LogRecordUtil.setStatus(this, status);
   }

   /**
    * Set the name of the object associated with the logging event
    * @param objectName
    */
   public void setObjectName(String objectName) {
      LogRecordUtil.setObjectName(this, objectName);
   }

   /**
    * Falls back to the id when there is no name or id. A null object leaves the name unchanged.
    */
   public void setObjectName(PersistentObject po) {
      String objectName = null;

      if (po != null) {
         objectName = po.getNameOrId();

         if (objectName == null) {
            objectName = po.getId();
         }

         LogRecordUtil.setObjectName(this, objectName);
      }
   }

   /**
    * Get the name of the object associated with the logging event
    * @return Object name
    */
   public String getObjectName() {
      return LogRecordUtil.getObjectName(this);
   }

   /**
    * Add a parameter to the log record
    * @param name Parameter name
    * @param value Parameter value
    */
   public void addParameter(String name, String value) {
      LogRecordUtil.addParameter(this, name, value);
   }

   /**
    * Set the parameters of the log record
    * @param attrs Attribute list
    */
   public void setParameterList(HashMap attrs) {
      LogRecordUtil.setParameterList(this, attrs);
   }

   /**
    * Look up value of a parameter
    * @param name Parameter name
    * @return value Parameter value
    */
   public String getParameterValue(String name) {
      return LogRecordUtil.getParameterValue(this, name);
   }

   /**
    * Get all parameters for the log record
    * @return Attribute list
    */
   public HashMap getParameterList() {
      return LogRecordUtil.getParameterList(this);
   }

   /**
    * Set the timestamp indicating when the log event occurred
    * @param time Timestamp when the log event occurred
    */
   public void setTimeStamp(long time) {
      LogRecordUtil.setTimeStamp(this, time);
   }

   /**
    * Get when the log record event occurred
    * @return Timestamp when the log event occurred
    */
   public long getTimeStamp() {
      return LogRecordUtil.getTimeStamp(this);
   }

   /**
    * Get the auditable attributes associated with this log record
    *
    * @return Attributes hash
    */
   public Map getAuditableAttributes () {
      return LogRecordUtil.getAuditableAttributes(this);
   }

   /**
    * Set the auditable attributes associated with this log record
    *
    * @param map Attributes map
    */
   public void setAuditableAttributes(Map map) {
      LogRecordUtil.setAuditableAttributes(this, map);
   }

   /**
    * Get the overflow attributes associated with this log record
    *
    * @return Attributes object
    */
   public Map getOverflowAttributes () {
      return LogRecordUtil.getOverflowAttributes(this);
   }

   /**
    * Set the overflow attributes associated with this log record
    *
    * @param obj Attributes object
    */
   public void setOverflowAttributes(Map obj) {
      LogRecordUtil.setOverflowAttributes(this, obj);
   }

   /**
    * Add auditable account attributes to this log event
    *
    * @param acctAttrs Array of account attributes on a resource
    * @param attrs Hashtable or attributes on a account
    */
   public void addAuditableAttributes(AccountAttributeType[] acctAttrs, Map attrs) {
      Map map = (Map)this.getAttribute(ACCOUNT_ATTRIBUTE_LIST);
      if (map == null) map = new HashMap();

      for (int i = 0; i < acctAttrs.length; i++) {
         AccountAttributeType attribute = acctAttrs[i];
         if (attribute.isAuditable()) {
            String attrName = attribute.getName();
            map.put(attrName, attrs.get(attrName));
         }
      }

      // The auditable attributes are set only when at least one entry exists.
      if (map.size() > 0) {
         this.setAuditableAttributes(map);
      }
   }

   /**
    * Add auditable attributes from a user to a LogRecord
    */
   public void addAuditableAttributes(AccountAttributeType[] acctAttrs, WSAttributes userAttrs) {
      Map map = null;
      map = (Map)this.getAttribute(ACCOUNT_ATTRIBUTE_LIST);
      if (map == null) map = new HashMap();

      for (int i = 0; i < acctAttrs.length; i++) {
         AccountAttributeType attribute = acctAttrs[i];
         if (attribute.isAuditable()) {
            String attrName = attribute.getName();
            WSAttribute attr = userAttrs.get(attrName);

            if (attr != null) {
               StringBuffer sb = new StringBuffer();
               String name = attr.getName();

               for (int j = 0; j < attr.size(); j++) {
                  String value = attr.getValueAsString(j);
                  ObjectSummary.packValue( sb, value );
               }

               map.put(name, sb.toString());
            }
         }
      }

      if (map.size() > 0) {
         this.setAttributeMap(map);
      }
   }

   public void setAttributeMap(Map map) {
      this.setAttribute(ACCOUNT_ATTRIBUTE_LIST, map);
   }

   public Map getAttributeMap() {
      return (Map)this.getAttribute(ACCOUNT_ATTRIBUTE_LIST);
   }

   /**
    * Values in the account attribute map must be Strings, or this cast fails. A null name or a
    * missing map gives null.
    */
   public String getAttributeValue( String name ) {
      String value = null;
      Map map = null;
      map = (Map)this.getAttribute(ACCOUNT_ATTRIBUTE_LIST);
      if (map != null && name != null) {
         value = (String)map.get(name);
      }

      return value;
   }

   /**
    * Writes one line per attribute as "Before:", "Attempted:" and "After:" parts, in that order,
    * joined by commas. Each null part is left out. For example, old "a", attempted "b" and no new
    * value give "Before:" + packed old + ",Attempted:" + packed attempted + a newline. If all
    * three are null, nothing is written, not even the newline.
    */
   private void formatAttributeChange(StringBuffer sb, String attrName, Object oldValue,
           Object attemptedValue, Object newValue) {
      boolean firstValue = true;

      if (oldValue != null) {
         firstValue = false;
         sb.append(AuditEvent.BEFORE_PREFIX);
         if (oldValue instanceof WSAttribute)
            ObjectSummary.packAttr(sb, (WSAttribute)oldValue);
         else
            ObjectSummary.packAttr(sb, attrName, oldValue);
      }


      if (attemptedValue != null) {
         if (!firstValue)
            sb.append(",");
         else
            firstValue = false;

         sb.append(AuditEvent.ATTEMPTED_PREFIX);
         if (attemptedValue instanceof WSAttribute)
            ObjectSummary.packAttr(sb, (WSAttribute)attemptedValue);
         else
            ObjectSummary.packAttr(sb, attrName, attemptedValue);
      }

      if (newValue != null) {
         if (!firstValue)
            sb.append(",");
         else
            firstValue = false;

         sb.append(AuditEvent.AFTER_PREFIX);
         if (newValue instanceof WSAttribute)
            ObjectSummary.packAttr(sb, (WSAttribute)newValue);
         else
            ObjectSummary.packAttr(sb, attrName, newValue);
      }

      if (!firstValue) sb.append("\n");
   }

   /**
    * Create a string blob containing all the attribute values for a user
    */
   public void setAccountAttributesBlob(WSAttributes attemptedAttributes, WSAttributes oldAttributes,
           WSAttributes newAttributes, List secretList) {

      StringBuffer sb = new StringBuffer();
      // A null attempted set writes no blob. The old and new sets may be null, which drops their
      // parts.
      if (attemptedAttributes == null) return;
      if (secretList == null) secretList = new ArrayList();

      WSAttribute[] attr = attemptedAttributes.getAll();

      for (int i = 0; i < attr.length; i++) {
         String attrName = attr[i].getName();

         // The account id is never written into the blob.
         if (attrName.equals(Attribute.ACCOUNT_ID.getName()))
            continue;

         WSAttribute attemptedValue = attr[i];
         WSAttribute oldValue = (oldAttributes != null) ? oldAttributes.get(attrName) : null;
         WSAttribute newValue = (newAttributes != null) ? newAttributes.get(attrName) : null;

         // A secret attribute is masked with the same "****" attribute in every part. Old and new
         // stay null when they were absent, so the blob still shows which parts existed without
         // their values.
         if (LogRecordUtil.isSecret(attemptedValue, secretList)) {
            attemptedValue = new WSAttribute(attrName, STARS);
            if (oldValue != null) oldValue = attemptedValue;
            if (newValue != null) newValue = attemptedValue;
         }
         else {
            // An attribute with no values is given one empty-string value before packing. Old and
            // new values that are absent stay null and are left out.
            if (attemptedValue.size() == 0)
               attemptedValue = new WSAttribute(attrName, "");
            if ((oldValue != null) && (oldValue.size() == 0))
               oldValue = new WSAttribute(attrName, "");
            if ((newValue != null) && (newValue.size() == 0))
               newValue = new WSAttribute(attrName, "");
         }

         this.formatAttributeChange(sb, attrName, oldValue, attemptedValue, newValue);
      }

      if (sb.length() > 0) {
         this.setAccountAttributesBlob(sb.toString());
      }
   }

   /**
    * Create a string blob containing all the attribute values for a user
    *
    */
   public void setAccountAttributesBlob(Map attrs, Map oldAttrs, Set secretSet) {
      // No new values are passed, so no After part is written.
      setAccountAttributesBlob(attrs, oldAttrs, (Map)null, secretSet);
   }

   /**
    * On "Success" the attempted values are also reported as the new values. On any other status
    * the old values are reported as the new ones. status must not be null.
    */
   public void setAccountAttributesBlob(Map attrs, Map oldAttrs, String status) {
      if (status.equals("Success"))
         setAccountAttributesBlob(attrs, oldAttrs, attrs, null);
      else setAccountAttributesBlob(attrs, oldAttrs, oldAttrs, null);
   }

   public void setAccountAttributesBlob(Map attemptedAttrs, Map oldAttrs, Map newAttributes, Set secretSet) {
      if (attemptedAttrs == null) return;
      StringBuffer sb = new StringBuffer();

      Iterator i = attemptedAttrs.entrySet().iterator();
      while (i.hasNext()) {
         Map.Entry entry = (Map.Entry)i.next();
         String attrName = (String)entry.getKey();
         Object attemptedValue = entry.getValue();

         if (attrName.equals(Attribute.ACCOUNT_ID.getName()))
            continue;

         Object oldValue = (oldAttrs != null) ? oldAttrs.get(attrName) : null;
         Object newValue = (newAttributes != null) ? newAttributes.get(attrName) : null;

         if (LogRecordUtil.isSecret(attrName, attemptedValue, secretSet)) {
            if (newValue != null) newValue = STARS;
            if (oldValue != null) oldValue = STARS;
            if (attemptedValue != null) attemptedValue = STARS;
         }

         this.formatAttributeChange(sb, attrName, oldValue, attemptedValue, newValue);
      }

      if (sb.length() > 0) {
         this.setAccountAttributesBlob(sb.toString());
      }
   }

   /**
    * Create a string blob containing all the attribute values for a user
    */
   public void setAccountAttributesBlob(WSAttributes attrs, List secretList) {
      this.setAccountAttributesBlob(attrs, (WSAttributes)null, (WSAttributes)null, secretList);
   }

   public void setAccountAttributesBlob(String blob) {
      LogRecordUtil.setAccountAttributesBlob(this, blob);
   }

   public void setAccountAttributesBlob(Map attrs, Map oldAttrs) {
      // No secret list is passed, so only an empty list is used for masking.
      setAccountAttributesBlob(new WSAttributes(attrs), new WSAttributes(oldAttrs), (WSAttributes)null, null);
   }
   public void setAccountAttributesBlob(Map attrs) {
      setAccountAttributesBlob(attrs, (Map)null);
   }

   /**
    * Create a string blob containing all attribute values for a user view.
    * attrObjs is a collection of attribute objects from the user form.
    */
   public void setAccountAttributesBlob(List attrObjs) {

      if (attrObjs == null) return;

      StringBuffer sb = new StringBuffer();

      for (Iterator iter = attrObjs.iterator(); iter.hasNext();) {
         Object o = iter.next();

         if (o instanceof GenericObject) {
            GenericObject attr =  (GenericObject)o;

            // Prefer the display values, falling back to the raw old/new values
            Object newValue = attr.get("newDisplayName");
            Object oldValue = attr.get("oldDisplayName");

            if (newValue == null)
                newValue = attr.get("new");

            if (oldValue == null)
                oldValue = attr.get("old");

            // For a secret entry, the new value becomes "****" even when it was null. The old
            // value is masked only if present.
            if (LogRecordUtil.isSecret(attr)) {
               newValue = STARS;
               if (oldValue != null)
                  oldValue = newValue;
            }

            String name = attr.getString("name");
            // The new value is passed as both the attempted and the new value, so every entry
            // shows the same Attempted and After text.
            this.formatAttributeChange(sb, name, oldValue, newValue, newValue);
         }
      }

      if (sb.length() > 0) {
         this.setAccountAttributesBlob(sb.toString());
      }
   }

   public String getAccountAttributesBlob() {
      return LogRecordUtil.getAccountAttributesBlob(this);
   }

   /**
    * A null list removes the key, because setAttribute ignores null values. Every element must be
    * an ObjectRef. Refs without an id are only reported on the console, and the list is still
    * stored.
    */
   public void setMemberObjectGroupRefs(List ogRefs) {
      if (ogRefs != null) {
         for (int i=0; i<ogRefs.size(); i++) {
            ObjectRef ref = (ObjectRef)ogRefs.get(i);
            if (ref.getId() == null) System.out.println("AuditEvent: Organization ID not available");
         }
         this.setAttribute(Attribute.MEMBER_OBJECT_GROUPS, ogRefs);
      } else {
         this.remove(Attribute.MEMBER_OBJECT_GROUPS.getName());
      }
   }

   public ArrayList getMemberObjectGroupRefs() {
      // The stored list must be an ArrayList, or this cast fails.
      return (ArrayList)this.getAttribute(Attribute.MEMBER_OBJECT_GROUPS);
   }

   /**
    * True only when a non-empty group list is stored.
    */
   public boolean belongsToObjectGroup() {
      boolean flag = false;
      ArrayList groups = this.getMemberObjectGroupRefs();
      if (groups != null && groups.size() > 0) flag = true;
      return flag;
   }

   /**
    * Returns null unless the result is an error that holds at least one "error" or "message" item.
    * Texts are joined with single spaces and keep a trailing space. An "error" item's value must
    * be a ResultError, or the cast fails.
    */
   private String extractErrors(GarrefenResult result) {
      String errorString = null;

      if (result.isError()) {
         ArrayList items = result.getResults();
         StringBuffer sb = null;
         boolean errorsAdded = false;

         for (int i = 0; i < items.size(); i++) {
            ResultItem item = (ResultItem)items.get(i);
            Object value = item.getValue();
            String iType = item.getType();

            if ("error".equals(iType)) {
               if (sb == null) {
                  sb = new StringBuffer();
               }
               ResultError re = (ResultError)value;

               ArrayList errorList  = new ArrayList();
               // The error texts come from the whole result, and a stack trace follows them when
               // present.
               if (!errorsAdded) {
                  result.getErrors(errorList);
                  errorsAdded = true;
               }

               for (int k = 0; k < errorList.size(); k++) {
                  String err = (String)errorList.get(k);
                  if (err != null) {
                     sb.append(err);
                     sb.append(" ");
                  }
               }

               String st = re.getStackTrace();
               if (st != null) {
                  sb.append(st);
               }
            }
            else if ("message".equals(iType)) {
               if (sb == null) {
                  sb = new StringBuffer();
               }

               sb.append(item.getMessageText());
               sb.append(" ");
            }
         }
         if (sb != null) {
            errorString = sb.toString();
         }
      }
      return(errorString);

   }

   /**
    * The stored value must be a String, or this cast fails.
    */
   private String getStringAttribute(Attribute attr) {
      if (attr == null) return null;

      Object o = this.getAttribute(attr.getName());
      return (String)o;
   }

   /**
    * The stored value must be a String, or this cast fails.
    */
   private String getStringAttribute(String attrName) {
      if (attrName == null) return null;

      Object o = this.getAttribute(attrName);
      return (String)o;
   }

   /**
    * Null keys and null values are silently ignored, since Hashtable rejects both. Storing null
    * therefore never clears an existing entry.
    */
   public void setAttribute(Attribute key, Object value) {
      if ((key != null) && (value != null))
         this.put(key.getName(), value);
   }

   public void setAttribute(String key, Object value) {
      if ((key != null) && (value != null))
         this.put(key, value);
   }

   public Object getAttribute(Attribute key) {
      Object value = null;

      if (key != null)
         value = this.get(key.getName());

      return value;
   }

   public Object getAttribute(String key) {
      Object value = null;

      if (key != null)
         value = this.get(key);

      return value;
   }

}
