package com.garrefen.object;

/**
 * Defines constants commonly used in the classes of the Garrefen Object Model.
 */

public final class Constants {

  // Revision control string that can be extracted from the .jar
    public static final String code_id = "$Id: Constants.java,v 1.73.6.4 2009/11/23 21:05:30 devuser Exp $";

  // Copyright string that can be printed
  public static final String COPYRIGHT_YEAR = "2009";
  /**
   * A plain String literal is a compile-time constant, so the compiler copies its text into every
   * class that reads it. A changed value therefore reaches those classes only when they are
   * recompiled, which holds for every literal field in this class.
   */
  public static final String COMPANY_NAME = "Sun";
  public static final String PRODUCT_SUITE = "Java System";
  /**
   * This is not a compile-time constant because it comes from a method call. It is fetched from
   * ReleaseConstants.VERSION once, when this class is initialized, and other classes read the
   * field at run time instead of inlining it. If VERSION were null at that moment, the
   * NullPointerException would surface as an initialization error of this whole class.
   */
  public static final String PRODUCT_NAME =
      ReleaseConstants.VERSION.getProductName();
  /**
   * The version is joined as major, a literal dot, then minor, so a major of 7 and a minor of 1
   * gives "7.1". The dot is a String, so the + operators concatenate from left to right and never
   * add the two numbers together.
   */
  public static final String PRODUCT_VERSION =
      ReleaseConstants.VERSION.getMajor() + "."
          + ReleaseConstants.VERSION.getMinor();
  /**
   * This is taken whole from the version object rather than composed here from PRODUCT_NAME and
   * PRODUCT_VERSION. Changing how those two are built does not change this one.
   */
  public static final String PRODUCT_FULL_NAME =
      ReleaseConstants.VERSION.getFullProductName();


   // Product info key names
   
  // Name of the JVM property that contains the path to the product home
  public static final String GARREFEN_HOME =
                             "garrefen.home";
  
  /**
   * Name of the system property contains the path to the product repository.
   */
  public static final String GARREFEN_REPOSITORY = "garrefen.repository";
  
  
  // Product directories and filenames

  // Name of the directory that contains the application that
  // we deploy and initialize (relative to the GARREFEN_HOME directory.)
  public static final String APP_DIRNAME = "lighthouse";
   
  // Name of the directory that contains publicly resources
  // (web.xml, schemas, etc) and private repository files relative to APP_DIRNAME
  public static final String WEBINF_SUBDIRNAME = "WEB-INF";
   
  // Name of the directory that contains shell scripts relative to APP_DIRNAME.
  public static final String BIN_SUBDIRNAME = "bin";
   
  // Name of the directory that contains config files relative to APP_DIRNAME.
  public static final String CONFIG_SUBDIRNAME = "config";
      
  // Name of the directory that contains patch files relative to APP_DIRNAME.
  public static final String PATCHES_SUBDIRNAME = "patches";
   
  // Name of the directory that contains sample JSPs and other files relative to APP_DIRNAME.
  public static final String SAMPLE_SUBDIRNAME = "sample";

  // Default name of the directory that contains product and application resource files.
  public static final String DEFAULT_REPO_DIR = WEBINF_SUBDIRNAME;

  // Name of the web.xml file that points to GARREFEN_HOME.
  public static final String WEB_XML_FILENAME = "web.xml";
  public static final String WEB_XML_WSHOME = "/full/path/to/tomcat/webapps/pipeline";
  
  // Server repository file and element names
  public static final String BOOTSTRAP_ELEMENT =
                             "ServerRepository";
  /**
   * Appending ".xml" to the element name gives "ServerRepository.xml". Renaming BOOTSTRAP_ELEMENT
   * therefore renames the file as well, and BOOTSTRAP_FILEPATH below follows it as
   * "WEB-INF/ServerRepository.xml".
   */
  public static final String BOOTSTRAP_FILENAME =
                             BOOTSTRAP_ELEMENT + ".xml";
  
  // Location of the garrefen.dtd file that is parsed out of the .jar
  public static final String RESOURCE_IN_DOCROOT =
                             "garrefen.dtd";
  
  // Product repository directories and filenames

  // Path for security bootstrap manager
  public static final String BOOTSTRAP_FILEPATH =
                             WEBINF_SUBDIRNAME + "/"
                             + BOOTSTRAP_FILENAME;
  
  /**
   * This resolves to "WEB-INF/ServerKeyStore.xml". Like BOOTSTRAP_FILEPATH, it joins its parts
   * with a forward slash on every platform and has no leading slash, so it stays a relative path
   * for the caller to resolve. Its file name is a literal and does not follow BOOTSTRAP_ELEMENT.
   */
  public static final String SERVER_KEY_STORE_LOCATION =
                             WEBINF_SUBDIRNAME + "/"
                             + "ServerKeyStore.xml";
  
  /*******************************************************************************************
   * Define constants used when generating and parsing references to objects.
   ******************************************************************************************/
  
  /**
   * If this String appears in a string value, it must be a reference to another object.

   * When writing out an object as XML, this is used to tell us that the value is a reference.
   * Before writing out we append the reference with this prefix, after reading in we strip it off.
   */
  public static final String ID_PREFIX =
                             "#ID#";

  /**
   * This marks a name as internal by wrapping it, as RESET_ID below does, which yields
   * "#ID###Reset##". ID_PREFIX itself ends in '#', so the first "##" in that string starts at
   * index 3, inside the reference prefix. Code looking for these markers has to strip the four
   * characters of ID_PREFIX first and then test the rest, "##Reset##".
   */
  public static final String INTERNAL_PREFIX =
                             "##";
  
  /**
   * This has the same text as INTERNAL_PREFIX, so an opening and a closing marker can be told
   * apart only by position. Use startsWith for the prefix and endsWith for the suffix; searching
   * for the bare marker cannot tell them apart.
   */
  public static final String INTERNAL_SUFFIX =
                             "##";
  
  // Blow up on each of the characters in this string
  public static final String ILLEGAL_CHARS =
                             "'=.|[],:$\"";
  
  /*******************************************************************************************
   * Define all of the built-in types in the system, including built-in objects of
   * each type.
   ******************************************************************************************/
  
  // Defines the valid object types in the system.
  
  public static final String OBJECT_GROUP_TYPE =
                             "ObjectGroup";
  /**
   * The value matches ADMINISTRATOR, the built-in account name further down, so the bare string
   * "Administrator" cannot show whether a type or an object is meant. ADMINISTRATOR_ID adds
   * ID_PREFIX to the account name, giving "#ID#Administrator", and that prefix is what separates
   * the reference from this type name.
   */
  public static final String ADMINISTRATOR_TYPE =
                             "Administrator";
  public static final String ADMIN_GROUP_TYPE =
                             "AdminGroup";
  public static final String ADMIN_ROLE_TYPE =
                             "AdminRole";
  public static final String LOGIN_CONFIG_TYPE =
                             "LoginConfig";
  public static final String LOGIN_MOD_GRP_TYPE =
                             "LoginModGroup";
  public static final String LOGIN_APP_TYPE =
                             "LoginApp";
  public static final String NOTIFY_CONFIG_TYPE =
                             "NotifyConfig";
  public static final String REMEDY_CONFIG_TYPE =
                             "RemedyConfig";
  public static final String AUDIT_CONFIG_TYPE =
                             "AuditConfig";
  public static final String AUDIT_LOG_TYPE =
                             "AuditLog";
  public static final String AUDIT_QUERY_TYPE =
                             "AuditQuery";
  public static final String BEAN_POD_TYPE =
                             "BeanPod";
  /**
   * The identifier has no _TYPE suffix, but the field sits among the object types. It is paired
   * with CONNECTOR_HOST_DB_KEY "CH" in the database key group.
   */
  public static final String CONNECTOR_HOST =
                             "ConnectorHost";
  public static final String DATA_EXPORTER_TYPE =
                             "DataExporter";
  public static final String DATABASE_CONNECTION_TYPE =
                             "DatabaseConnection";
  public static final String REPORT_LOG_TYPE =
                             "ReportLog";
  public static final String ENCRYPTION_KEY_TYPE =
                             "EncryptionKey";
  public static final String LOG_TYPE =
                             "Log";
  public static final String SYSLOG_TYPE =
                             "Syslog";
  public static final String ATTRIBUTE_DEFINITION_TYPE =
                             "AttributeDefinition";
  public static final String DATA_STORE_TYPE =
                             "DataStore";
  public static final String DATA_TYPE_TYPE =
                             "DataType";
  public static final String POLICY_TYPE =
                             "Policy";
  public static final String RESOURCE_TYPE =
                             "Resource";
  public static final String APPLICATION_TYPE =
                             "Application";
  public static final String ROLE_TYPE =
                             "Role";
  public static final String TEST_ITEM_TYPE =
                             "TestItem";
  /**
   * USER_EXTERNAL_TYPE, USER_FORM_TYPE and USER_ENTITLEMENT_TYPE all begin with "User", so only an
   * exact equals test picks out this type. A startsWith("User") check would accept all four.
   */
  public static final String USER_TYPE =
                             "User";
  /**
   * The upper-case "IDMX" is part of the type name. Its database key is IDMX_USER_DB_KEY "UX",
   * which is distinct from USER_DB_KEY "US".
   */
  public static final String IDMX_USER_TYPE =
                             "IDMXUser";
  public static final String USER_EXTERNAL_TYPE =
                             "UserExternalAttribute";
  public static final String WORK_ITEM_TYPE =
                             "WorkItem";
  public static final String EMAIL_TEMPLATE_TYPE =
                             "EmailTemplate";
  public static final String TASK_DEFINITION_TYPE =
                             "TaskDefinition";
  /**
   * Seven type names here begin with "Task", counting TASK_RESULT_PAGE_TYPE further down, and
   * "TaskResult" is itself a prefix of "TaskResultPage". Task types such as AUDIT_PRUNER_TASK_TYPE
   * and the SPE task types end in "Task" instead, so neither a prefix nor a suffix test sorts them
   * cleanly.
   */
  public static final String TASK_INSTANCE_TYPE =
                             "TaskInstance";
  public static final String TASK_RESULT_TYPE =
                             "TaskResult";
  public static final String TASK_SCHEDULE_TYPE =
                             "TaskSchedule";
  public static final String TASK_TEMPLATE_TYPE =
                             "TaskTemplate";
  public static final String TASK_CONFIGURATION_TYPE =
                             "TaskConfiguration";
  public static final String EVENT_TYPE =
                             "Event";
  public static final String CONFIGURATION_TYPE =
                             "Configuration";
  public static final String META_VIEW_TYPE =
                             "MetaView";
  public static final String XML_DATA_TYPE =
                             "XmlData";
  /**
   * The value is spelled "SnapShot" with a capital S in the middle. String.equals is
   * case-sensitive, so "Snapshot" does not match it.
   */
  public static final String SNAPSHOT_TYPE =
                             "SnapShot";
  public static final String REPORT_COUNTER_TYPE =
                             "ReportCounter";
  /**
   * "UsageReport" is a prefix of USAGE_REPORT_TASK_TYPE's value "UsageReportTask", so a startsWith
   * test on this type also matches the task type.
   */
  public static final String USAGE_REPORT_TYPE =
                             "UsageReport";
  public static final String DISCOVERY_TYPE =
                             "Discovery";
  /**
   * The value contains "Log", which the identifier lacks. When tracing uses in stored data or
   * scripts, search for the value rather than the field name.
   */
  public static final String AUDIT_PRUNER_TASK_TYPE =
                             "AuditLogPrunerTask";

  // Defines the additional object types only in Lighthouse.
  public static final String ACCOUNT_TYPE =
                             "Account";
  /**
   * An extract object's key is EXTRACT_DB_KEY "ER", not "EX". "EX" belongs to EXTRACT_TASK_DB_KEY,
   * and in the action group it also means EXPIRED_DB_KEY.
   */
  public static final String EXTRACT_TYPE =
                             "Extract";
  public static final String LOAD_CONFIG_TYPE =
                             "LoadConfig";
  public static final String RESOURCE_ACCOUNT_TYPE =
                             "ResourceAccount";
  public static final String RESOURCE_ACTION_TYPE =
                             "ResourceAction";
  public static final String RESOURCE_OBJECT_TYPE =
                             "ResourceObject";
  public static final String ROLE_ATTRIBUTE_TYPE =
                             "RoleAttribute";
  public static final String RULE_TYPE =
                             "Rule";
  public static final String SYSTEM_TYPE =
                             "System";
  public static final String TASK_RESULT_PAGE_TYPE =
                             "TaskResultPage";
  public static final String ATTR_PARSE_TYPE =
                             "AttrParse";
  public static final String AUDIT_POLICY_TYPE =
                             "AuditPolicy";
  public static final String COMPLIANCE_VIOLATION_TYPE =
                             "ComplianceViolation";
  public static final String ACCESS_SCAN_TYPE =
                             "AccessScan";
  public static final String ACCESS_REVIEW_TYPE =
                             "AccessReview";
  public static final String MISCELLANEOUS_TYPE =
                             "Miscellaneous";
  public static final String USER_ENTITLEMENT_TYPE =
                             "UserEntitlement";

  // Defines the additional object types only in the SPE.
  
  public static final String TRACKED_EVENTS_FOR_INTERVAL_TYPE =
                             "TrackedEventsForInterval";
  public static final String TRACKED_EVENTS_FOR_SERVER_TYPE =
                             "TrackedEventsForServer";
  public static final String TRACKED_EVENT_TIMER_TYPE =
                             "TrackedEventTimer";
  public static final String USAGE_REPORT_TASK_TYPE =
                             "UsageReportTask";
  public static final String SUMMARY_REPORT_TASK_TYPE =
                             "SummaryReportTask";
  public static final String RISK_REPORT_TASK_TYPE =
                             "RiskReportTask";
  public static final String PROVISIONING_TASK_TYPE =
                             "ProvisioningTask";
  /**
   * The type name "UserForm" has no space. The form object named by USER_FORM is "User Form", with
   * a space, so the two strings cannot stand in for each other.
   */
  public static final String USER_FORM_TYPE =
                             "UserForm";
  public static final String RESOURCE_FORM_TYPE =
                             "ResourceForm";
  
  // Define the objects that are built into each Repository by default.
  
  // Global config objects
   public static final String WSLOGINCONFIG =
                             "Garrefen Login Configuration";
  /**
   * WSAUDITCONFIG_ID prefixes this value with ID_PREFIX to give "#ID#Garrefen Audit
   * Configuration", spaces included. The login and remedy configuration names have no matching _ID
   * constant in this class.
   */
  public static final String WSAUDITCONFIG =
                             "Garrefen Audit Configuration";
  /**
   * This value ends in "Config", while the two names above end in "Configuration". The full string
   * has to be matched exactly.
   */
  public static final String WSREMEDYCONFIG =
                             "Garrefen Remedy Config";
  
  // Built-in Administrators
  
  // This guy is the IDM admin for managing access to the SPE application
  public static final String SRMROLEADMIN =
                             "SRMRoleAdmin";
  /**
   * This evaluates to "#ID#SRMRoleAdmin". It is not listed in BUILTIN_IDS, which holds only
   * CONFIGURATOR_ID, ADMINISTRATOR_ID and RESET_ID.
   */
  public static final String SRMROLEADMIN_ID =
                             ID_PREFIX + SRMROLEADMIN;
  
  /**
   *  A LoginApp.
   */
  public static final String LOGIN_APPLICATION =
                             "loginApplication";

  // Applications associated with LoginApp applications.  These are
  // used as session keys to determine login app during chunk interactions.
  public static final String ADMINCONSOLE =
                             "Administrator Interface";
  /**
   * Unlike most names in this group, this value is a short code rather than a phrase ending in
   * "Interface". These values are used as session keys, so each must differ from the rest. As
   * written, all ten are distinct.
   */
  public static final String BPE =
                             "BPE";
  public static final String SELFPROVISION =
                             "User Interface";
  public static final String RESETPASSWORD =
                             "Secondary Authentication Interface";
  /**
   * The identifier and the value describe the application differently. Search by the value
   * "Command Line Interface" when looking for stored references to it.
   */
  public static final String DEFAULTADMIN =
                             "Command Line Interface";
  /**
   * The value "DefaultUser" has no space, unlike the "... Interface" names around it, and has to
   * be matched as one word.
   */
  public static final String DEFAULTUSER =
                             "DefaultUser";
  public static final String IVR =
                             "IVR Interface";
  public static final String SOAPCONSOLE =
                             "SOAP Interface";
  public static final String IAPI_APPLICATION =
                             "IAPI";
  public static final String RECONCILER =
                             "Reconciler";

  // Possible application types corresponding to Application subtypes that
  // we accept for administrative and end user login respectivelly.
  public static final String ADMIN_APP =
                             "Admin";
  /**
   * Application types are accepted by comparing against these two exact strings. "User" here is
   * also the text of USER_TYPE and USER_ATTR_PREFIX, so String equality alone cannot tell which
   * meaning a stored "User" carries; the field it was read from decides.
   */
  public static final String USER_APP =
                             "User";

  /**
   * The name and the type share the text "None". A value read without knowing whether it came from
   * a name field or a type field compares equal to both constants.
   */
  public static final String NONE_APP_NAME =
                             "None";

  /**
   * This is kept separate from NONE_APP_NAME even though the text is the same, so either can
   * change without affecting the other.
   */
  public static final String NONE_APP_TYPE =
                             "None";
  
  /**
   * The leading underscore is part of the key. A lookup written as "wsSubj" finds nothing.
   */
  public static final String  WS_SUBJECT_ATTRIBUTE = "_wsSubj";
  
  
  /*******************************************************************************************
   * Define constants used for defining, parsing, and changing global constants.
   ******************************************************************************************/
  
  public static final long ADMINCONSOLE_TIMEOUT = 3600000;

  /**
   * The literals put the timeouts in a fixed order: the admin console at 3600000, self-provision
   * at 1800000, and reset password and IVR at 600000 each. The admin console value is twice this
   * one and six times the shortest.
   */
  public static final long SELFPROVISION_TIMEOUT = 1800000;
  
  /**
   * This equals IVR_TIMEOUT, but each is its own literal, so editing one leaves the other
   * unchanged.
   */
  public static final long RESETPASSWORD_TIMEOUT = 600000;
  
  public static final long IVR_TIMEOUT = 600000;

  /*******************************************************************************************
   * Define constants used for parsing form data.
   ******************************************************************************************/
  
  // Name of the WSAuthnLoginModule, which accepts and IDM account id and password composite
  public static final String WS_ID_PWD_LOGIN_MODULE =
                             "com.garrefen.security.authn.WSIdPwdLoginModule";
  
  // Name of the login module that authenticates with an account id and answers to questions
  public static final String WS_ID_QUESTIONS_LOGIN_MODULE =
                             "com.garrefen.security.authn.WSIdQuestionsLoginModule";
  
  // Name of the WSX509CertificateLoginModule, which use an X509 certificate for authentication
  public static final String WS_X509_CERT_LOGIN_MODULE =
                             "com.garrefen.security.authn.WSX509CertLoginModule";
  
  /**
   * Defines the WSResourceLoginModule, which is can be used to cross check passwords.
   */
  public static final String WS_RESOURCE_LOGIN_MODULE =
                             "com.garrefen.security.authn.WSResourceLoginModule";

  
   // name of the subject private data element that stores the GUID of the user that was GUID authenticated
   public static final String AUTHENTICATED_GUID =
                              "AUTHENTICATED_GUID";

   // Name of the the subject private data element that stores user's identity
   public static final String AUTHENTICATED_IDENTITY =
                              "AUTHENTICATED_IDENTITY";

   // name of the subject private data element that indicates the user has not finished logging in
   public static final String LOGIN_IN_PROGRESS =
                              "LOGIN_IN_PROGRESS";
   
   /**
    * The four CONTINUE_AUTHENTICATION_ keys carry values equal to their own identifiers. As keys
    * they must stay distinct from each other and from AUTHENTICATED_GUID, AUTHENTICATED_IDENTITY
    * and LOGIN_IN_PROGRESS, and as written they are.
    */
   public static final String CONTINUE_AUTHENTICATION_INFO =
                              "CONTINUE_AUTHENTICATION_INFO";
   
   public static final String CONTINUE_AUTHENTICATION_ATTR =
                              "CONTINUE_AUTHENTICATION_ATTR";
   
   /**
    * "CONTINUE_AUTHENTICATION_ATTR" is a prefix of this value, so a prefix test for the shorter
    * key also matches this one. Compare keys with equals.
    */
   public static final String CONTINUE_AUTHENTICATION_PREVIOUS_ATTR =
                              "CONTINUE_AUTHENTICATION_PREVIOUS_ATTR";
   
   public static final String CONTINUE_AUTHENTICATION_ACCOUNT_HANDLE =
                              "CONTINUE_AUTHENTICATION_ACCOUNT_HANDLE";
   
   // Values for the loginMode attribute 
   public static final String INTERACTIVE_LOGIN_MODE =
                              "interactive";
   
   /**
    * Value of the loginMode attribute that indicates this is a
    * special circumstance where end-user login is only allowed after answering
    * correct challenge questions.
    */
   public static final String INTERACTIVE_CHALLENGE_MODE =
                              "interactive challenge";
   
   /**
    * The loginMode values are "interactive", "interactive challenge", "batch" and "disabled". The
    * challenge mode begins with the interactive one, so startsWith("interactive") accepts both,
    * and modes must be compared with equals.
    */
   public static final String BATCH_LOGIN_MODE =
                              "batch";
   
   /**
    * This is declared among the loginMode values but has the camel-case shape of an attribute
    * name. Its value is not one of the four mode strings, so it cannot be matched against the
    * loginMode values.
    */
   public static final String ALLOW_INTER_APP_AUTHENTICATION =
                              "allowInterAppAuthentication";   
   
   /**
    * Value of the loginMode attribute that disables login.
    */
   public static final String DISABLED_LOGIN_MODE =
                              "disabled";
   
  // names of the adaptor types we understand
   public static final String AD_RESOURCE_TYPE =
                              "Windows Active Directory";
   /**
    * The value is AD_RESOURCE_TYPE's text followed by a suffix, and
    * ACTIVE_DIRECTORY_SOURCE_RESOURCE_TYPE also starts with that text. A startsWith or contains
    * test on AD_RESOURCE_TYPE therefore hits three adapters, so adapter types need exact equals.
    */
   public static final String AD_LDAP_RESOURCE_TYPE =
                              "Windows Active Directory (LDAP)";
   public static final String NW_NDS_RESOURCE_TYPE =
                              "NetWare NDS";
   public static final String NW_NDS_SECRETSTORE_RESOURCE_TYPE =
                              "NetWare NDS with SecretStore";
   public static final String NW_LDAP_RESOURCE_TYPE =
                              "eDirectory";
   public static final String GROUPWISE_RESOURCE_TYPE =
                              "GroupWise";
   /**
    * Six values in this group begin with "LDAP": this one and the five sync types after it.
    * AD_LDAP, NW_LDAP, RACF_LDAP and SITEMINDER_LDAP do not begin with it, despite their
    * identifiers, so grouping adapters by identifier and grouping them by value give different
    * sets.
    */
   public static final String LDAP_RESOURCE_TYPE =
                              "LDAP";
   public static final String LDAP_ACTIVESYNC_RESOURCE_TYPE =
                              "LDAP ActiveSync";
   public static final String LDAP_OBJECTGROUP_SYNC_RESOURCE_TYPE =
                              "LDAP ObjectGroupSync";
   public static final String LDAP_CHANGELOG_SYNC_RESOURCE_TYPE =
                              "LDAP ChangeLog ActiveSync";
   public static final String LDAP_ROLE_SYNC_RESOURCE_TYPE =
                              "LDAP Role ActiveSync";
   public static final String LDAP_LISTENER_SYNC_RESOURCE_TYPE =
                              "LDAP Listener ActiveSync";
   public static final String NT_RESOURCE_TYPE =
                              "Windows NT";
   public static final String REMEDY_RESOURCE_TYPE =
                              "Remedy";
   public static final String REMEDY_SYNC_RESOURCE_TYPE =
                              "Remedy ActiveSync";
   /**
    * EXCHANGE55_RESOURCE_TYPE's text is the tail of this value, so an endsWith test on it matches
    * both. The version is written with an underscore in both values, and stored type names must
    * keep that underscore to match.
    */
   public static final String NT_EXCHANGE_RESOURCE_TYPE =
                              "Windows NT with Exchange 5_5";
   public static final String EXCHANGE55_RESOURCE_TYPE =
                              "Exchange 5_5";
   public static final String SCRIPTED_GATEWAY_RESOURCE_TYPE =
                              "ScriptedGateway";
   public static final String ORACLE_RESOURCE_TYPE =
                              "Oracle";
   public static final String ORACLE_ERP_RESOURCE_TYPE =
                              "Oracle ERP";
   public static final String IMAIL_RESOURCE_TYPE =
                              "I-Mail";
   public static final String ACF2_RESOURCE_TYPE =
                              "ACF2";
   /**
    * The value ends in three underscores, which are part of the type name. Trimming or normalizing
    * them breaks the match.
    */
   public static final String REQUEST_RESOURCE_TYPE =
                              "Request___";
   public static final String MSSQL_RESOURCE_TYPE =
                              "Microsoft SQL Server";
   public static final String MYSQL_RESOURCE_TYPE =
                              "MySQL";
   public static final String SECURID_RESOURCE_TYPE =
                              "SecurID ACE/Server";
   public static final String ACCESS_MANAGER_RESOURCE_TYPE =
                              "Access Manager";
   public static final String AIX_RESOURCE_TYPE =
                              "AIX";
   public static final String DB2_RESOURCE_TYPE =
                              "DB2 Database";
   public static final String DOMINO_RESOURCE_TYPE =
                              "Domino";
   /**
    * This value begins with DOMINO_RESOURCE_TYPE's text and adds a second word. A prefix test on
    * the shorter name matches both adapters.
    */
   public static final String NEW_DOMINO_RESOURCE_TYPE =
                              "Domino Gateway";
   public static final String OS400_RESOURCE_TYPE =
                              "OS400";
   public static final String RACF_RESOURCE_TYPE =
                              "RACF";
   public static final String SKELETON_RESOURCE_TYPE =
                              "Skeleton";
   public static final String SOLARIS_RESOURCE_TYPE =
                              "Solaris";
   public static final String SOIS_RESOURCE_TYPE =
                              "Sun ONE Identity Server";
   public static final String SAM_RESOURCE_TYPE =
                              "Sun Access Manager";
   /**
    * This value begins with SAM_RESOURCE_TYPE's text. A prefix test on SAM_RESOURCE_TYPE selects
    * both adapters, so the realm adapter has to be matched whole.
    */
   public static final String SAM_REALM_RESOURCE_TYPE =
                              "Sun Access Manager Realm";
   public static final String SYBASE_RESOURCE_TYPE =
                              "Sybase";
   public static final String NSK_RESOURCE_TYPE =
                              "NonStop Kernel OS";
   public static final String PEOPLESOFT_RESOURCE_TYPE =
                              "PeopleSoft";
   public static final String PEOPLESOFT_ACTIVE_SYNC_RESOURCE_TYPE =
                              "PeopleSoft Component ActiveSync";
   /**
    * Ten values in this group end in " ActiveSync": this one, four of the LDAP sync types, and the
    * REMEDY, PEOPLESOFT, AD source, NDS and SAP HR sync types. LDAP_OBJECTGROUP_SYNC_RESOURCE_TYPE
    * ends in "ObjectGroupSync", so a test for that suffix would not include it.
    */
   public static final String SKELETONSOURCE_RESOURCE_TYPE =
                              "Skeleton ActiveSync";
   public static final String ACTIVE_DIRECTORY_SOURCE_RESOURCE_TYPE =
                              "Windows Active Directory ActiveSync";
   public static final String NDS_ACTIVE_SYNC_RESOURCE_TYPE =
                              "NetWare NDS ActiveSync";
   public static final String XML_RESOURCE_TYPE =
                              "XML File";
   /**
    * This value uses an underscore where most names in the group use spaces. Written with a space,
    * it matches nothing.
    */
   public static final String RACF_LDAP_RESOURCE_TYPE =
                              "RACF_LDAP";
   public static final String DBTABLE_RESOURCE_TYPE =
                              "Database Table";
   /**
    * Referenced as MIIS_RESORUCE_TYPE. Its builtin attribute keys, MIIS_USER and MIIS_PASSWORD,
    * appear further down, and no DISPLAY_ labels are declared for them.
    */
   public static final String MIIS_RESORUCE_TYPE =
                              "Microsoft Identity Integration Server";
   public static final String SJSCS_RESOURCE_TYPE =
                              "Sun Java System Communications Services";
   /**
    * The builtin attribute keys for this type use the prefix "scriptdb_", seen in
    * SCRIPTEDJDBC_USER, which is not derived from this value.
    */
   public static final String SCRIPTEDJDBC_RESOURCE_TYPE =
                              "ScriptedJDBC";
   public static final String SAP_HR_RESOURCE_TYPE =
                              "SAP HR ActiveSync";
   public static final String SITEMINDER_LDAP_RESOURCE_TYPE =
                              "SiteMinderLDAP";
   public static final String TOPSECRET_RESOURCE_TYPE =
                              "TopSecret";

  // some parameters used in LoginUtil
   
  // 1) used to rotate question challenges
   public static final String QUESTION_LOGIN_COUNT =
                              "QuestionLoginCount";
   
  // 2) names of cookie values that we want to use in other applicaitons to
  // rotate challenge questions for those apps since the resources are the same 
   public static final String CK_APPNAME =
                              "appName";
   /**
    * Cookie names are case-sensitive, so "appType" has to be written exactly. "apptype" would read
    * as a different cookie.
    */
   public static final String CK_APPTYPE =
                              "appType";
   public static final String CK_LMGREF =
                              "lmgref";
  
  // 3) indicators that question/password (or both) login resutls need to be persisted across interactions
  // note both logins may never occur in the same iteraction so the same names can be used.
   public static final String QUESTION_LOGIN_PROCESS_RESULT =
                              "QuestionLoginResult";
   public static final String PASSWORD_LOGIN_PROCESS_RESULT =
                              "PasswordLoginResult";

  /*******************************************************************************************
   * Define constants used for forms and views.
   ******************************************************************************************/
  
   public static final String LDAP_RESOURCE_USER_FORM =
                              "LDAP User Form";
   /**
    * Each form name in this group is the matching resource type text from above followed by " User
    * Form", here NT_RESOURCE_TYPE plus that suffix. Because they are separate literals, renaming a
    * resource type leaves its form name unchanged, and the two must be edited together.
    */
   public static final String NT_RESOURCE_USER_FORM =
                              "Windows NT User Form";
   public static final String NT_EXCHANGE_RESOURCE_USER_FORM =
                              "Windows NT with Exchange 5_5 User Form";
   public static final String AD_RESOURCE_USER_FORM =
                              "Windows Active Directory User Form";
   public static final String AD_LDAP_RESOURCE_USER_FORM =
                              "Windows Active Directory (LDAP) User Form";
   /**
    * The text comes from NW_NDS_RESOURCE_TYPE, not from a type named NW4. The form's identifier
    * and its resource type's identifier use different abbreviations for the same value.
    */
   public static final String NW4_RESOURCE_USER_FORM =
                              "NetWare NDS User Form";
   public static final String GW_RESOURCE_USER_FORM =
                              "GroupWise User Form";
   public static final String OR_RESOURCE_USER_FORM =
                              "Oracle User Form";
   public static final String MSSQL_RESOURCE_USER_FORM =
                              "Microsoft SQL Server User Form";
   public static final String MYSQL_RESOURCE_USER_FORM =
                              "MySQL User Form";
   public static final String SECURID_RESOURCE_USER_FORM =
                              "SecurID ACE/Server User Form";
   public static final String ACCESS_MANAGER_RESOURCE_USER_FORM =
                              "Access Manager User Form";
   public static final String AIX_RESOURCE_USER_FORM =
                              "AIX User Form";
   public static final String DB2_RESOURCE_USER_FORM =
                              "DB2 Database User Form";
   public static final String DOMINO_RESOURCE_USER_FORM =
                              "Domino User Form";

   public static final String OS400_RESOURCE_USER_FORM =
                              "OS400 User Form";
   public static final String RACF_RESOURCE_USER_FORM =
                              "RACF User Form";
   public static final String SKELETON_RESOURCE_USER_FORM =
                              "Skeleton User Form";
   public static final String SOLARIS_RESOURCE_USER_FORM =
                              "Solaris User Form";
   /**
    * This form pairs with SOIS_RESOURCE_TYPE, SCS_RESOURCE_USER_FORM pairs with
    * SJSCS_RESOURCE_TYPE, and SUNACCESSMANAGER_RESOURCE_USER_FORM pairs with SAM_RESOURCE_TYPE.
    * Match them by value, since the identifiers differ.
    */
   public static final String SUNONEIDSERVER_RESOURCE_USER_FORM =
                              "Sun ONE Identity Server User Form";
   public static final String SYBASE_RESOURCE_USER_FORM =
                              "Sybase User Form";
   public static final String NSK_RESOURCE_USER_FORM =
                              "NonStop Kernel OS User Form";
   public static final String REMEDY_RESOURCE_USER_FORM =
                              "Remedy User Form";
   public static final String SCS_RESOURCE_USER_FORM =
                              "Sun Java System Communications Services User Form";
   public static final String SUNACCESSMANAGER_RESOURCE_USER_FORM =
                              "Sun Access Manager User Form";

  // During user interface login session in an error occurs this parameter is
  // used to transfer error information form LoginUtil to login.jsp.
   public static final String LOGIN_ERROR_INFO =
                              "loginErrorInfo";

   /**
    * These login outcome codes are plain ints compared by value. The eight values 101, 102, 104,
    * 108, 110, 120, 140 and 180 are all different, so a new code needs a number outside that list.
    */
   public static final int LIGHTHOUSE_USER_NOT_FOUND =
                              101;
   public static final int LIGHTHOUSE_AUTHN_FAILED =
                              102;
   public static final int RESOURCE_AUTHN_SUCCESSFUL =
                              104;
   public static final int RESOURCE_AUTHN_FAILED =
                              108;
   public static final int X509_CERT_NOT_FOUND =
                              110;
   public static final int END_USER_ATTEMPTED_LOGIN_TO_ADMIN_APP =
                              120;
   public static final int LIGHTHOUSE_USER_DISABLED =
                              140;
   public static final int LIGHTHOUSE_USER_LOCKED =
                              180;
   
   public static final String USER_DATA_SOURCE =
                              "user";
   
   public static final String RESOURCE_ATT_DATA_SOURCE =
                              "resource attribute";
   
   public static final String HTTP_REMOTE_USER_DATA_SOURCE =
                              "http remote user";
   
   public static final String HTTP_ATTRIBUTE_DATA_SOURCE =
                              "http attribute";
   
   public static final String HTTP_REQUEST_DATA_SOURCE =
                              "http request";
   
   public static final String HTTP_HEADER_DATA_SOURCE =
                              "http header";
   
   /**
    * Despite the HTTPS_ identifier, the value "x509 certificate" does not begin with "http". A
    * test on the "http" prefix shared by the four values above leaves this source out.
    */
   public static final String HTTPS_X509_CERTIFICATE_DATA_SOURCE =
                              "x509 certificate";

  /*******************************************************************************************
   * Define constants used for moving data from forms into the session and back.
   ******************************************************************************************/
  
   public static final String ACCOUNT_ID =
                              "accountId";
   /**
    * "accountId", the value of ACCOUNT_ID, is a prefix of this value and of ACCOUNT_ID_FROM_LOGIN.
    * Form or session lookups by prefix would match all three keys.
    */
   public static final String ACCOUNT_ID_ATTR =
                              "accountIdAttr";
   public static final String ACCOUNT_DISPLAY_NAME =
                              "accountDisplayName";
   public static final String ACCOUNT_ID_FROM_LOGIN =
                              "accountIdFromLogin"; // The ID of the account which was used in authentication.
   public static final String ROLE =
                              "role";
   public static final String ORGANIZATION =
                              "organization";
   public static final String EMAIL =
                              "email";
   public static final String REMARKS =
                              "remarks";
   public static final String ASCII_PASSWORD =
                              "asciipassword";
   public static final String USERID =
                              "userid";
   /**
    * The form keys "password", "confirmpassword", "asciipassword", "resourcepasswords" and
    * "passwordexpiry" are all lower-case, and each contains "password". A contains or endsWith
    * test picks up several of them, so key lookups need equals.
    */
   public static final String PASSWORD =
                              "password";
   public static final String CONFIRM_PASSWORD =
                              "confirmpassword";
   public static final String RESOURCE_PASSWORDS =
                              "resourcepasswords";
   public static final String PASSWORD_EXPIRY =
                              "passwordexpiry";
   public static final String RESOURCE_PASSWORD_EXPIRED =
                              "resourcepasswordexpired";
   public static final String RESOURCE_PASSWORD_EXPIRE_WARNING =
                              "resourcepasswordexpirewarning";
   public static final String ANSWERS =
                              "answers";

  // The name that X509 certificates are stored in HttpServletRequest.
   public static final String X509_CERTIFICATE =
                              "javax.servlet.request.X509Certificate";
   public static final String CORRELATION_KEY =
                              "correlationkey";
   /**
    * The value is the bare word "resources". The field is one of the ten entries of BUILTIN_ATTRS,
    * which reads the field when the class initializes, so renaming the value changes that list
    * too.
    */
   public static final String PRIVATE_RESOURCES =
                              "resources";
   public static final String PRIVATE_APPLICATIONS =
                              "applications";
   public static final String AUTHORIZED_RESOURCES =
                              "authorizedResources";
   public static final String AUTHORIZED_RESOURCE_TYPES =
                              "authorizedResourceTypes";
   public static final String ASSIGNED_RESOURCES =
                              "assignedResources";
   public static final String ASSIGNED_RESOURCE_TYPES =
                              "assignedResourceTypes";
   public static final String AUTHORIZED_ASSIGNED_RESOURCES =
                              "authorizedAssignedResources";
   public static final String AUTHORIZED_ASSIGNED_RESOURCE_TYPES =
                              "authorizedAssignedResourceTypes";
   public static final String GROUPS =
                              "groups";
   public static final String NAME =
                              "name";
   public static final String FULLNAME =
                              "fullname";
   public static final String URL =
                              "url";
   public static final String USER_FORM_TITLE =
                              "formtitle";
   public static final String USER_FORM_SUBTITLE =
                              "formsubtitle";
   /**
    * The value "User" equals USER_TYPE and USER_APP. Used as a prefix it carries no separator of
    * its own, so any separator before an attribute name is added by the caller.
    */
   public static final String USER_ATTR_PREFIX =
                              "User";
  // Need to rationalize the Lighthouse login constants with those defined here
   public static final String JDBC_DRIVER =
                              "jdbcDriver";

  /*******************************************************************************************
   * Define built-in attribute names and their labels.
   ******************************************************************************************/

  // login view attributes
   public static final String DISPLAY_WS_ADMINID_OR_EMAIL =
                              "Administrator ID or Email Address:";
   public static final String DISPLAY_WS_USERID_OR_EMAIL =
                              "User ID or Email Address:";
   public static final String DISPLAY_WS_ADMIN =
                              "User ID:";
   /**
    * This has the same label text as DISPLAY_WS_ADMIN, so admin and end-user login show identical
    * prompts. Being separate constants, either can change without the other.
    */
   public static final String DISPLAY_WS_USER =
                              "User ID:";
   public static final String DISPLAY_WS_PASSWORD =
                              "Password:";
   public static final String DISPLAY_WS_ANSWERS =
                              "Answer the following Questions:";

  // Name of the account attribute that holds the accounts associated email address.
   public static final String DISPLAY_EMAIL =
                              "Email Address:";

  // List of attribute names that are generated by the policy enforcer.
   public static final String[] BUILTIN_ATTRS =
       { Constants.ACCOUNT_ID
           , Constants.PASSWORD
           , Constants.CONFIRM_PASSWORD
           , Constants.RESOURCE_PASSWORDS
           , Constants.EMAIL
           , Constants.ROLE
           , Constants.ORGANIZATION
           , Constants.PRIVATE_APPLICATIONS
           , Constants.PRIVATE_RESOURCES
           , Constants.CORRELATION_KEY };

  // names and labels for the Windows NT resource builtin attributes
   public static final String NT_USER =
                              "nt_user";
   /**
    * Resource builtin attribute keys in these groups are lower-case "<prefix>_user" and
    * "<prefix>_password" strings. The DISPLAY_ labels are separate text meant for the screen, and
    * the key, not the label, is what gets stored and matched.
    */
   public static final String NT_PASSWORD =
                              "nt_password";
   public static final String NT_DOMAIN =
                              "nt_domain";
   public static final String DISPLAY_NT_USER =
                              "User ID:";
   public static final String DISPLAY_NT_PASSWORD =
                              "Password:";
   public static final String DISPLAY_NT_DOMAIN =
                              "Domain:";
  
  // names and labels for the Windows Active Directory resource builtin attributes
   public static final String W2K_USER =
                              "w2k_user";
   public static final String W2K_PASSWORD =
                              "w2k_password";
   public static final String W2K_DOMAIN =
                              "w2k_domain";
   public static final String DISPLAY_W2K_USER =
                              "User ID:";
   public static final String DISPLAY_W2K_PASSWORD =
                              "Password:";
   public static final String DISPLAY_W2K_DOMAIN =
                              "Domain:";
  
  // names and labels for the NetWare 4 resource builtin attributes
   public static final String NW4_USER =
                              "nw4_user";
   public static final String NW4_PASSWORD =
                              "nw4_password";
   public static final String NW4_CONTEXT =
                              "nw4_context";
   /**
    * NW4_IDENTITY has no DISPLAY_ label, unlike NW4_USER, NW4_PASSWORD and NW4_CONTEXT.
    * GW_IDENTITY below is the same.
    */
   public static final String NW4_IDENTITY =
                              "nw4_identity";
   public static final String DISPLAY_NW4_USER =
                              "User ID:";
   public static final String DISPLAY_NW4_PASSWORD =
                              "Password:";
   public static final String DISPLAY_NW4_CONTEXT =
                              "Context:";
  
  // names and labels for the Groupwise resource builtin attributes
   public static final String GW_USER =
                              "gw_user";
   public static final String GW_PASSWORD =
                              "gw_password";
   public static final String GW_IDENTITY =
                              "gw_identity";
   public static final String DISPLAY_GW_USER =
                              "User ID:";
   public static final String DISPLAY_GW_PASSWORD =
                              "Password:";
  
  // names and labels for the Oracle resource builtin attributes
   public static final String OR_USER =
                              "or_user";
   public static final String OR_PASSWORD =
                              "or_password";
   public static final String DISPLAY_OR_USER =
                              "User ID:";
   public static final String DISPLAY_OR_PASSWORD =
                              "Password:";
  
  // names and labels for Microsoft SQL Server resource builtin attributes
   public static final String MSSQL_USER =
                              "mssql_user";
   public static final String MSSQL_PASSWORD =
                              "mssql_password";
   /**
    * This label reads "Login Name:" rather than the "User ID:" most groups use. DISPLAY_MYSQL_USER
    * uses the same text.
    */
   public static final String DISPLAY_MSSQL_USER =
                              "Login Name:";
   public static final String DISPLAY_MSSQL_PASSWORD =
                              "Password:";
  
  // names and labels for MySql resource builtin attributes
   public static final String MYSQL_USER =
                              "mysql_user";
   public static final String MYSQL_PASSWORD =
                              "mysql_password";
   public static final String DISPLAY_MYSQL_USER =
                              "Login Name:";
   public static final String DISPLAY_MYSQL_PASSWORD =
                              "Password:";
  
  // names and labels for the LDAP resource builtin attributes
   public static final String LDAP_UID_ATTRIBUTES =
                              "ldap_uid_attributes";
   /**
    * This group uses "uid" instead of "user". "ldap_uid" is a prefix of LDAP_UID_ATTRIBUTES's
    * value "ldap_uid_attributes", so only exact matching separates the two keys.
    */
   public static final String LDAP_UID =
                              "ldap_uid";
   public static final String LDAP_PASSWORD =
                              "ldap_password";
   public static final String DISPLAY_LDAP_UID =
                              "User ID:";
   public static final String DISPLAY_LDAP_PASSWORD =
                              "Password:";
  
  // names and labels for the SecurID resource builtin attributes
   public static final String SECURID_USER =
                              "securid_user"; // SRSA login name
   /**
    * This group has a passcode field in place of a password, labelled "Passcode:". Code that
    * collects keys ending in "_password" finds none for this resource.
    */
   public static final String SECURID_PASSCODE =
                              "securid_passcode"; // SDI passcode
   public static final String DISPLAY_SECURID_USER =
                              "User ID:";
   public static final String DISPLAY_SECURID_PASSCODE =
                              "Passcode:";
  
  // names for the special Access Manager headers used for authentication
   public static final String ACCESS_MANAGER_USER =
                              "iv-user";
   /**
    * These are HTTP header names, which HTTP treats as case-insensitive.
    * HttpServletRequest.getHeader matches them without regard to case, so "iv-user" also finds a
    * header sent as "IV-USER".
    */
   public static final String ACCESS_MANAGER_CREDS =
                              "iv-creds";
   public static final String ACCESS_MANAGER_CLIENT =
                              "iv-remote-address";

  // names and labels for the Aix resource builtin attributes
   public static final String AIX_USER =
                              "aix_user";
   public static final String AIX_PASSWORD =
                              "aix_password";
   public static final String DISPLAY_AIX_USER =
                              "User ID:";
   public static final String DISPLAY_AIX_PASSWORD =
                              "Password:";

  // names and labels for the DB2 resource builtin attributes
   public static final String DB2_USER =
                              "db2_user";
   public static final String DB2_PASSWORD =
                              "db2_password";
   public static final String DISPLAY_DB2_USER =
                              "User ID:";
   public static final String DISPLAY_DB2_PASSWORD =
                              "Password:";

  // names and labels for Domino R5, R6 resource builtin attributes
   public static final String DOMINO_USER =
                              "domino_user";
   public static final String DOMINO_PASSWORD =
                              "domino_password";
   public static final String DISPLAY_DOMINO_USER =
                              "User ID:";
   public static final String DISPLAY_DOMINO_PASSWORD =
                              "Password:";

  // names and labels for the OS400 resource builtin attributes
   public static final String OS400_USER =
                              "os400_user";
   public static final String OS400_PASSWORD =
                              "os400_password";
   public static final String DISPLAY_OS400_USER =
                              "User ID:";
   public static final String DISPLAY_OS400_PASSWORD =
                              "Password:";

  // names and labels for the RACF resource builtin attributes
   public static final String RACF_USER =
                              "racf_user";
   public static final String RACF_PASSWORD =
                              "racf_password";
   public static final String DISPLAY_RACF_USER =
                              "User ID:";
   public static final String DISPLAY_RACF_PASSWORD =
                              "Password:";

  // names and labels for the Skeleton resource builtin attributes
   public static final String SKELETON_USER =
                              "skeleton_user";
   public static final String SKELETON_PASSWORD =
                              "skeleton_password";
   public static final String DISPLAY_SKELETON_USER =
                              "User ID:";
   public static final String DISPLAY_SKELETON_PASSWORD =
                              "Password:";

  // names and labels for the Solaris resource builtin attributes
   public static final String SOLARIS_USER =
                              "solaris_user";
   public static final String SOLARIS_PASSWORD =
                              "solaris_password";
   public static final String DISPLAY_SOLARIS_USER =
                              "User ID:";
   public static final String DISPLAY_SOLARIS_PASSWORD =
                              "Password:";

  // names and labels for Sun ONE Identity Server resource builtin attributes
   public static final String SOIS_USER =
                              "sois_user";

  // names and labels for Sybase resource builtin attributes
   public static final String SYBASE_USER =
                              "sybase_user";
   public static final String SYBASE_PASSWORD =
                              "sybase_password";
   public static final String DISPLAY_SYBASE_USER =
                              "User ID:";
   public static final String DISPLAY_SYBASE_PASSWORD =
                              "Password:";

  // names and labels for the Tandem resource builtin attributes
   public static final String NSK_USER =
                              "nsk_user";
   public static final String NSK_PASSWORD =
                              "nsk_password";
   public static final String DISPLAY_NSK_USER =
                              "User ID:";
   public static final String DISPLAY_NSK_PASSWORD =
                              "Password:";

  // names and labels for the XML builtin attributes
   public static final String XML_USER =
                              "xml_user";
   public static final String XML_PASSWORD =
                              "xml_password";
   public static final String DISPLAY_XML_USER =
                              "User ID:";
   public static final String DISPLAY_XML_PASSWORD =
                              "Password:";
  
  // names and labels for the Remedy builtin attributes
   public static final String REMEDY_USER =
                              "remedy_user";
   public static final String REMEDY_PASSWORD =
                              "remedy_password";
   public static final String DISPLAY_REMEDY_USER =
                              "User ID:";
   public static final String DISPLAY_REMEDY_PASSWORD =
                              "Password:";
  
  // names and labels for the SiteMinder builtin attributes
   public static final String SITEMINDER_USER =
                              "siteminder_user";
   public static final String SITEMINDER_PASSWORD =
                              "siteminder_password";
   public static final String DISPLAY_SITEMINDER_USER =
                              "User ID:";
   public static final String DISPLAY_SITEMINDER_PASSWORD =
                              "Password:";
  
  // names and labels for the Database Table resource builtin attributes
   public static final String DBTABLE_USER =
                              "db_user";
   /**
    * Database table keys use the short prefix "db_", while the DB2 group uses "db2_". The two sets
    * are distinct keys and must not be swapped.
    */
   public static final String DBTABLE_PASSWORD =
                              "db_password";
   public static final String DISPLAY_DBTABLE_USER =
                              "User ID:";
   public static final String DISPLAY_DBTABLE_PASSWORD =
                              "Password:";

   public static final String SCRIPTEDJDBC_USER =
                              "scriptdb_user";
   public static final String SCRIPTEDJDBC_PASSWORD =
                              "scriptdb_password";

   public static final String MIIS_USER =
                              "miis_user";
   public static final String MIIS_PASSWORD =
                              "miis_password";

  // generic user and password fields used in non-adaptered resources 
   public static final String STD_USER_FIELD =
                              "std_user";
   public static final String STD_PASSWORD_FIELD =
                              "std_password";
  
  // This is the name used in WS2_PARAMETERS, etc to indicate
  // the name of whichever resource is currently being processed.
   public static final String RESOURCE =
                              "resource";
   
   /**
    * This lower-case "context" is a generic key and differs from NW4_CONTEXT's "nw4_context". One
    * does not find values stored under the other.
    */
   public static final String CONTEXT =
                              "context";

  // Name of the attribute in IDM accounts that indicates if the password for
  // the account is expired.  If true, then password expiration warnings
  // are displayed in the user interface when the IDM password doesn't
  // match that which is stored on the resource.
   public static final String PASSWORD_EXPIRED_ATTR =
                              "ws_passwordExpired";
   
   public static final String QUESTION_CREDENTIALS =
                              "QuestionCredentials";

  // generic constants that represent attribute properites
   public static final String REQUIRED =
                              "y";
   /**
    * REQUIRED is the single letter "y", while YES is the word "yes", so equals treats them as
    * different. A property written as "yes" does not match REQUIRED, and since case matters, "Yes"
    * matches neither.
    */
   public static final String YES =
                              "yes";
   public static final String NO =
                              "no";

  /*******************************************************************************************
   * Define user names and passwords for each of the built-in User accounts.
   ******************************************************************************************/
  // Define the Configurator account
   public static final String CONFIGURATOR =
                              "Configurator";
   public static final byte[] CONFIG_PWD =
                              { 99, 111, 110, 102, 105, 103, 117, 114, 97, 116, 111, 114 };
   public static final String CONFIG_EMAIL =
                              "configurator@example.com";

  // Define the Administrator account.
   public static final String ADMINISTRATOR =
                              "Administrator";
   public static final byte[] ADMIN_PWD =
                              { 97, 100, 109, 105, 110, 105, 115, 116, 114, 97, 116, 111, 114 };
   public static final String ADMIN_EMAIL =
                              "administrator@example.com";

  // Define the Reset account.
   public static final String RESET_ADMINISTRATOR =
                              "Reset";
   public static final byte[] RESET_ADMIN_PWD =
                              { 114, 101, 115, 101, 116 };
   public static final String RESET_ADMIN_EMAIL =
                              "reset@example.com";

  // Define built-in organization name.
   public static final String INTERNAL =
                              "Internal";

  /*******************************************************************************************
   * Define name id for built-in objects.
   ******************************************************************************************/

  // name ids for builtin user objects
   public static final String STARTUP_CONFIGURATOR_ID =
                              "%STARTUP%Configurator";
   /**
    * This evaluates to "#ID#Configurator". STARTUP_CONFIGURATOR_ID above uses a "%STARTUP%" marker
    * instead of ID_PREFIX, so it does not start with "#ID#", and a startsWith(ID_PREFIX) test does
    * not treat it as a reference.
    */
   public static final String CONFIGURATOR_ID =
                              ID_PREFIX + Constants.CONFIGURATOR;
   /**
    * This evaluates to "#ID#Administrator". BUILTIN_IDS lists it second, between CONFIGURATOR_ID
    * and RESET_ID, in declaration order.
    */
   public static final String ADMINISTRATOR_ID =
                              ID_PREFIX + Constants.ADMINISTRATOR;
  
  // name id for builtin config objects
   public static final String WSAUDITCONFIG_ID =
                              ID_PREFIX + Constants.WSAUDITCONFIG;
  
  // name ids for both global administrator and reset objects
   public static final String RESET_ID =
                              ID_PREFIX + INTERNAL_PREFIX + Constants.RESET_ADMINISTRATOR + INTERNAL_SUFFIX;
  
  // Place all of the BUILT_IDs in this array - used when uploading 
  // ServerRepositoryBootstrap.xml during initial repository installtion 
   public static String BUILTIN_IDS[] =
       { CONFIGURATOR_ID, ADMINISTRATOR_ID, RESET_ID };
  
  /*******************************************************************************************
   * Define names of built-in administrator groups and roles.
   ******************************************************************************************/
  
  // Lighthouse administrator roles
   public static final String ACCOUNT_ADMIN =
                              "Account Administrator";
   public static final String CHANGE_ACCOUNT_ADMIN =
                              "Change Account Administrator";
   public static final String APPROVER =
                              "Approver";
   public static final String APPROVER_ADMIN =
                              "Approver Administrator";
   public static final String REPORT_ADMIN =
                              "Report Administrator";
   public static final String CAPABILITY_ADMIN =
                              "Capability Administrator";
   /**
    * Several role names end in the text of another: "Change Password Administrator" and "Reset
    * Password Administrator" both end with this value, and CHANGE_ACCOUNT_ADMIN ends with
    * ACCOUNT_ADMIN. Roles have to be compared whole.
    */
   public static final String PASSWORD_ADMIN =
                              "Password Administrator";
   public static final String CHANGE_PASSWORD_ADMIN =
                              "Change Password Administrator";
   public static final String RESET_PASSWORD_ADMIN =
                              "Reset Password Administrator";
   /**
    * Each "(Verification Required)" role is its base role name plus that suffix in parentheses,
    * but written out as a separate literal. Renaming a base role does not rename its verified
    * variant.
    */
   public static final String PASSWORD_ADMIN_VERIFY =
                              "Password Administrator (Verification Required)";
   public static final String CHANGE_PASSWORD_ADMIN_VERIFY =
                              "Change Password Administrator (Verification Required)";
   public static final String RESET_PASSWORD_ADMIN_VERIFY =
                              "Reset Password Administrator (Verification Required)";
   public static final String REMEDY_ADMIN =
                              "Remedy Integration Administrator";
   public static final String RESOURCE_ADMIN =
                              "Resource Administrator";
   public static final String RESOURCE_OBJ_ADMIN =
                              "Resource Object Administrator";
   public static final String CHANGE_RESOURCE_PASSWORD_ADMIN =
                              "Change Resource Password Administrator";
   public static final String RESET_RESOURCE_PASSWORD_ADMIN =
                              "Reset Resource Password Administrator";
   public static final String RESOURCE_PASSWORD_ADMIN =
                              "Resource Password Administrator";
   public static final String ROLE_ADMIN =
                              "Role Administrator";
   public static final String SECURITY_ADMIN =
                              "Security Administrator";
   public static final String IMPORT_EXPORT_ADMIN =
                              "Import/Export Administrator";
   public static final String GARREFEN_ADMIN =
                              "Garrefen Administrator";

  // Lighthouse end user admin roles
   public static final String AUDITOR =
                              "Auditor";

  // SRM account administrator roles
   public static final String SPE_END_USER =
                              "Service Provider User Interface";

  // Names of special capabilities used for admin and end user eight each side of the hierarchy.
   public static final String TOP =
                              "Top";
   public static final String ALL =
                              "All";
   public static final String END_USER =
                              "End User";

  // Name IDs for admin and end user roles used to establish the top of each hierarchy.
   public static final String TOP_ID =
                              ID_PREFIX + TOP;
   public static final String ALL_ID =
                              ID_PREFIX + ALL;
   /**
    * END_USER is "End User", with a space, so this evaluates to "#ID#End User", and TOP_ID and
    * ALL_ID follow the same pattern as "#ID#Top" and "#ID#All".
    */
   public static final String END_USER_ID =
                              ID_PREFIX + END_USER;

  // Names of special administrator rules enforced byt he policy enforcer.
   public static final String END_USER_CONTROLLED_ORGANIZATIONS_RULE =
                              "End User Controlled Organizations";
   /**
    * This evaluates to "#ID#End User Controlled Organizations", which begins with END_USER_ID's
    * text. A startsWith test on END_USER_ID also matches this rule's ID.
    */
   public static final String END_USER_CONTROLLED_ORGANIZATIONS_RULE_ID =
                              Constants.ID_PREFIX + Constants.END_USER_CONTROLLED_ORGANIZATIONS_RULE;
  
  // administrator capabilities used in SPE
   public static final String IDENTITY_OBJECT_ADMIN_ROLE =
                              "IdentityObjectAdminRole";
   /**
    * The SPE capability names are single camel-case words, unlike the spaced Lighthouse role names
    * above. Both kinds are matched exactly as written.
    */
   public static final String RESOURCE_OBJECT_ADMIN_ROLE =
                              "ResourceObjectAdminRole";
   public static final String SERVICE_PROVIDER_USER_ADMIN_ROLE =
                              "ServiceProviderUserAdminRole";

  /*******************************************************************************************
   * Define names of built-in policies.
   ******************************************************************************************/
  
   public static final String DEFAULT_PASSWORD_POLICY =
                              "Password Policy";
   /**
    * DEFAULT_PASSWORD_POLICY begins with POLICYTYPE_PASSWORD ("Password") and this one begins with
    * POLICYTYPE_ACCOUNTID ("AccountId"). Each policy name is its policy type followed by "
    * Policy", though both are written as literals.
    */
   public static final String DEFAULT_ACCOUNT_ID_POLICY =
                              "AccountId Policy";

   public static final String LIST_RIGHT =
                              "List"; // obsolte - replace with view.  still used on some forms
   public static final String VIEW_RIGHT =
                              "View";
   /**
    * "View" is a prefix of this value, so startsWith(VIEW_RIGHT) grants-checks would also accept
    * "View Only". The two rights map to different action codes, VIEW_DB_KEY "VW" and
    * VIEW_ONLY_DB_KEY "VO".
    */
   public static final String VIEW_ONLY_RIGHT =
                              "View Only";
   public static final String MODIFY_RIGHT =
                              "Modify";
   public static final String DELETE_RIGHT =
                              "Delete";
   public static final String CREATE_RIGHT =
                              "Create";
   public static final String EXECUTE_RIGHT =
                              "Execute";
   public static final String IMPORT_RIGHT =
                              "Import";
   public static final String EXPORT_RIGHT =
                              "Export";
   public static final String CHANGE_PASSWORD_RIGHT =
                              "Change Password";
   public static final String RESET_PASSWORD_RIGHT =
                              "Reset Password";
   public static final String BYPASS_VERIFY =
                              "Bypass Verify";
   public static final String CONNECT_RIGHT =
                              "Connect";
   public static final String DISCONNECT_RIGHT =
                              "Disconnect";
   public static final String CONFIGURE_RIGHT =
                              "Configure";
   public static final String PROVISION_RIGHT =
                              "Provision";
   public static final String DEPROVISION_RIGHT =
                              "Deprovision";
   public static final String ENABLE_RIGHT =
                              "Enable";
   public static final String DISABLE_RIGHT =
                              "Disable";
   public static final String RENAME_RIGHT =
                              "Rename";
   public static final String APPROVE_RIGHT =
                              "Approve";
   public static final String REJECT_RIGHT =
                              "Reject";
   public static final String DELEGATE_RIGHT =
                              "Delegate";
   public static final String UNLOCK_RIGHT =
                              "Unlock";
   /**
    * Each bulk right is "Bulk " followed by an existing right's text, so this one comes from
    * CREATE_RIGHT and BULK_RESET_PASSWORD_RIGHT from RESET_PASSWORD_RIGHT. They are separate
    * literals, so a renamed base right leaves its bulk form as it was.
    */
   public static final String BULK_CREATE_RIGHT =
                              "Bulk Create";
   public static final String BULK_MODIFY_RIGHT =
                              "Bulk Modify";
   public static final String BULK_DELETE_RIGHT =
                              "Bulk Delete";
   public static final String BULK_ENABLE_RIGHT =
                              "Bulk Enable";
   public static final String BULK_DISABLE_RIGHT =
                              "Bulk Disable";
   public static final String BULK_UNASSIGN_RIGHT =
                              "Bulk Unassign";
   public static final String BULK_UNLINK_RIGHT =
                              "Bulk Unlink";
   public static final String BULK_DEPROVISION_RIGHT =
                              "Bulk Deprovision";
   public static final String BULK_CHANGE_PASSWORD_RIGHT =
                              "Bulk Change Password";
   public static final String BULK_RESET_PASSWORD_RIGHT =
                              "Bulk Reset Password";
   public static final String ASSIGN_CAPABILITIES_RIGHT =
                              "Assign Capabilities";
   public static final String ASSIGN_AUDIT_POLICIES_RIGHT =
                              "Assign Audit Policies";
   public static final String CONTROL_ACTIVE_SYNC_RIGHT =
                              "Control Active Sync";
   public static final String MODIFY_ACTIVE_SYNC_RIGHT =
                              "Modify Active Sync";
   /**
    * This and DEBUG_RIGHT are different rights. Their codes sit in different groups:
    * RUN_DEBUGGER_DB_KEY "RD" among the object-type keys and DEBUG_DB_KEY "DB" among the action
    * codes.
    */
   public static final String RUN_DEBUGGER_RIGHT =
                              "Run Debugger";
   public static final String UNASSIGN_RIGHT =
                              "Unassign";
   public static final String UNLINK_RIGHT =
                              "Unlink";
   public static final String DEBUG_RIGHT =
                              "Debug";

  /**
   * Common attributes
   *
   */
   public static final String CREATE_DATE_ATTRIBUTE =
                              "createDate";

  /*******************************************************************************************
   * Define audit attribute names.
   ******************************************************************************************/
  
   public static final String TYPE_ATTRIBUTE =
                              "Type";
   public static final String STATUS_ATTRIBUTE =
                              "Status";
   public static final String ACTION_ATTRIBUTE =
                              "Action";
   public static final String OBJECTDESC_ATTRIBUTE =
                              "ObjectDesc";
  // AuditLog fields (need to migrate to AuditEvent fields above)
   public static final String CLIENT_ATTRIBUTE =
                              "Client";
   public static final String SERVER_ATTRIBUTE =
                              "Server";
   public static final String REASON_DENIED_ATTRIBUTE =
                              "ReasonDenied";
   public static final String DAYOFYEAR_ATTRIBUTE =
                              "DayOfYear";
   public static final String TIMESTAMP_ATTRIBUTE =
                              "TimeStamp";
   /**
    * This is the only upper-case value among the audit field names, which are otherwise
    * capitalized words such as "Status". Matching is case-sensitive, so "Message" does not find
    * it.
    */
   public static final String MESSAGE =
                              "MESSAGE";

  // Audit event attributes
   public static final String EVENTTIME_ATTRIBUTE =
                              "EventTime";
   public static final String EVENTDATE_ATTRIBUTE =
                              "EventDate";
   public static final String EVENT_PARMS_ATTRIBUTE =
                              "EventParms";
   public static final String EVENT_PARAMETER_ATTRIBUTE =
                              "EventParameter";

  /*******************************************************************************************
   * Define other stuff.
   ******************************************************************************************/
  
   public static final String LAST_MOD_ITEM =
                              "LastModified";
   /**
    * ":" is also one of the characters in ILLEGAL_CHARS, so a name that passes that check cannot
    * contain the separator. A "type:name" string such as the tail of SRM_RESOURCE_ID,
    * "Resource:SRMWebServices", then splits at its first colon into exactly one type and one name.
    */
   public static final String TYPE_NAME_SEP =
                              ":";
   /**
    * These are three full stops, not a single ellipsis character, so the length is 3. Text cut to
    * fit n characters with this appended keeps only n - 3 of the original characters.
    */
   public static final String ELLIPSIS =
                              "...";
   public static final String REPOSITORY_CONFIG =
                              "RepositoryConfiguration";
   /**
    * This evaluates to "#ID#RepositoryConfiguration". It uses the same ID_PREFIX join as the
    * built-in user IDs, with no internal markers.
    */
   public static final String REPOSITORY_CONFIG_ID =
                              Constants.ID_PREFIX + Constants.REPOSITORY_CONFIG;

  // Names of commonly used email templates
   public static final String EMAIL_TEMPLATE_PASS_RESET =
                              "Password Reset";
   /**
    * EMAIL_TEMPLATE_PASS_RESET's text, "Password Reset", is the tail of this name. An endsWith
    * test selects both templates.
    */
   public static final String EMAIL_TEMPLATE_PASS_RESET_TEMP =
                              "Temporary Password Reset";
   public static final String EMAIL_TEMPLATE_PASS_RECOVERY =
                              "Password Recovery";
   public static final String EMAIL_TEMPLATE_PROVISION_APPROVAL =
                              "Account Creation Approval";
  // Provisioning notification template
   public static final String EMAIL_TEMPLATE_PROVISION_NOTIFICATION =
                              "Account Creation Notification";
   public static final String EMAIL_TEMPLATE_REQUEST_NOTIFICATION =
                              "Request Resource";

   public static final String FAKE_PASSWORD =
                              "tesevaw2266wav";

   public static final String TEMP_PASSWORD =
                              "change";

  // External tool access
   public static final String TYPE_SET_ALL =
                              "all";
   public static final String TYPE_SET_DEFAULT =
                              "default";
   public static final String TYPE_SET_USERS =
                              "users";
   public static final String TYPE_SET_ADMINS =
                              "administrators";
   /**
    * TYPE_SET_ADMINS and TYPE_SET_ADMINS_SHORT are two distinct strings, so matching one does not
    * match the other. Input accepted in either spelling has to be tested against both.
    */
   public static final String TYPE_SET_ADMINS_SHORT =
                              "admins";

  // Schema names
   public static final String SCHEMA_IDM =
                              "IDM Schema";
   public static final String SCHEMA_DATA_WAREHOUSE =
                              "Data Warehouse Mapping";

  // Forms
   public static final String USER_FORM =
                              "User Form";

   public static final int MAX_SUMMARY_STRING_LENGTH =
                              2048;
   public static final int MAX_QUERY_ATTRIBUTES =
                              10;
   /**
    * This inline limit of 5 is half of MAX_QUERY_ATTRIBUTES, 10. Each is a separate literal, so
    * changing one leaves the other fixed.
    */
   public static final int MAX_INLINE_ATTRIBUTES =
                              5;
   /**
    * With a limit of one, a check written as count > MAX_VALUES_PER_ATTRIBUTE rejects 2 and
    * accepts 0 and 1. Raising this value changes what every such check allows.
    */
   public static final int MAX_VALUES_PER_ATTRIBUTE =
                              1;
   public static final int MAX_ATTRIBUTE_VALUE_LENGTH =
                              255;
   public static final int MAX_ATTRIBUTE_LABEL_LENGTH =
                              50;
   /**
    * This equals MAX_ATTRIBUTE_LABEL_LENGTH. If the limit is applied to a full reference string,
    * the four characters of ID_PREFIX count against it: "#ID#Configurator" is 16 characters.
    */
   public static final int MAX_ID_LENGTH =
                              50;
   public static final int MAX_NAME_LENGTH =
                              128; // used for search column name creation

   /**
    * The lowest long marks "no counter", which is why MIN_COUNTER starts one above it: every real
    * counter lies between MIN_COUNTER and MAX_COUNTER and never equals this marker. Decrementing
    * MIN_COUNTER lands exactly on NO_COUNTER, and Long.MAX_VALUE + 1 overflows to Long.MIN_VALUE,
    * so incrementing MAX_COUNTER also lands on it.
    */
   public static final long NO_COUNTER =
                              Long.MIN_VALUE;
   public static final long MIN_COUNTER =
                              Long.MIN_VALUE + 1;
   public static final long MAX_COUNTER =
                              Long.MAX_VALUE;
   /**
    * Zero lies inside the counter range, between MIN_COUNTER and MAX_COUNTER. A reset counter is
    * therefore an ordinary value and cannot be mistaken for NO_COUNTER.
    */
   public static final long RESET_COUNTER =
                              0;

  /****************************************
   * The garrefen wrapper element name
   ***************************************/

   public static final String GARREFEN_WRAPPER_ELEMENT =
                              "Garrefen";

   /**
    * XML element names are case-sensitive, so an element named "exchange" would not match this
    * value. Both wrapper names are single words with no namespace prefix.
    */
   public static final String EXCHANGE_WRAPPER_ELEMENT =
                              "Exchange";

  /***************************************
   * lighthouse resource name
   ***************************************/
   public static final String LIGHTHOUSE_RESOURCE =
                              "Lighthouse";

   /**
    * "Service Provider" is the start of SPE_END_USER's value, "Service Provider User Interface". A
    * prefix test on this resource name also matches that role.
    */
   public static final String SPE_RESOURCE =
                              "Service Provider";

   /**
    * This is spelled out as a literal instead of being built from ID_PREFIX and TYPE_NAME_SEP, so
    * a change to either constant leaves this value as it is. Its tail names a type and a resource
    * name joined by ':'.
    */
   public static final String SRM_RESOURCE_ID =
                              "#ID#Resource:SRMWebServices";

  /************************************
   * Connection-related values for audit events
   **********************************/
   
   public static final String CLIENT_IP =
                              "Client IP";
   
   public static final String LOGIN_PASSWORD_FAILURES = 
                              "loginPasswordFailures";
   
   public static final String LOGIN_QUESTION_FAILURES = 
                              "loginQuestionFailures";

   /**
    * "Session ID", "Client IP" and "SPML Request ID" contain spaces that are part of the key. The
    * spaces must be kept wherever these names are written or looked up.
    */
   public static final String SESSION_ID =
                              "Session ID";
   
   public static final String SPMLREQUEST_ID =
                              "SPML Request ID";

   public static final String POLICYTYPE_PASSWORD =
                              "Password";
   
   public static final String POLICYTYPE_ACCOUNTID =
                              "AccountId";
   
   public static final String POLICYTYPE_QUESTION_STRING =
                              "Authentication Question";
   
   public static final String POLICYTYPE_QUESTION_ANSWER =
                              "Authentication Answer";
   
   public static final String POLICYTYPE_OTHER =
                              "Other";
   
   public static final String LOCALE = "locale";
   
   public static final String LOCALHOST = "localhost";

  /**
   * Database keys
   */
   
  // Major Object Types
   public static final String ACCOUNT_DB_KEY =
                              "AN";
   /**
    * Object-type keys are two upper-case letters, and every value in this group differs from the
    * rest, so a key maps back to one type. Several are not the type's initials, such as
    * ENCRYPTION_KEY_DB_KEY "KY" and DATABASE_CONNECTION_DB_KEY "DX", so look them up instead of
    * deriving them.
    */
   public static final String ADMIN_GROUP_DB_KEY =
                              "AG";
   public static final String ADMIN_ROLE_DB_KEY =
                              "AR";
   public static final String ADMINISTRATOR_DB_KEY =
                              "AD";
   public static final String ATTRIBUTE_DEF_DB_KEY =
                              "AF";
   public static final String APPLICATION_DB_KEY =
                              "AP";
   public static final String ATTR_PARSE_DB_KEY =
                              "AT";
   public static final String AUDIT_CONFIG_DB_KEY =
                              "AC";
   public static final String AUDIT_POLICY_DB_KEY =
                              "CP";
   public static final String ACCESS_SCAN_DB_KEY =
                              "AS";
   public static final String ACCESS_REVIEW_DB_KEY =
                              "AV";
   public static final String BEAN_POD_DB_KEY =
                              "BP";
   public static final String COMPLIANCE_VIOLATION_DB_KEY =
                              "CV";
   public static final String CONFIGURATION_DB_KEY =
                              "CN";
   public static final String DATA_EXPORTER_DB_KEY =
                              "DE";
   public static final String DATABASE_CONNECTION_DB_KEY =
                              "DX";
   public static final String DISCOVERY_DB_KEY =
                              "DS";
   public static final String EMAIL_TEMPLATE_DB_KEY =
                              "ET";
   public static final String EVENT_DB_KEY =
                              "EV";
   public static final String EXTRACT_TASK_DB_KEY =
                              "EX";
   public static final String EXTRACT_DB_KEY =
                              "ER";
   public static final String ENCRYPTION_KEY_DB_KEY =
                              "KY";
   public static final String IDMX_USER_DB_KEY =
                              "UX";
   public static final String LIGHTHOUSE_ACCOUNT_DB_KEY =
                              "LA";
   public static final String LOAD_CONFIG_DB_KEY =
                              "LD";
   public static final String LOAD_TASK_DB_KEY =
                              "LT";
   public static final String LOG_DB_KEY =
                              "LG";
   public static final String LOGIN_CONFIG_DB_KEY =
                              "LC";
   public static final String LOGIN_MOD_GRP_DB_KEY =
                              "LF";
   public static final String LOGIN_APP_DB_KEY =
                              "LP";
   public static final String META_VIEW_DB_KEY =
                              "MV";
   public static final String OBJECT_GROUP_DB_KEY =
                              "OG";
   public static final String POLICY_DB_KEY =
                              "PO";
   public static final String PROVISIONING_TASK_DB_KEY =
                              "PT";
   public static final String RESOURCE_DB_KEY =
                              "RS";
   public static final String CONNECTOR_HOST_DB_KEY =
                              "CH";
   public static final String RESOURCE_ACCOUNT_DB_KEY =
                              "RA";
   public static final String RESOURCE_OBJECT_DB_KEY =
                              "RE";
   public static final String RISK_REPORT_TASK_DB_KEY =
                              "RR";
   public static final String RESOURCE_ACTION_DB_KEY =
                              "RN";
   public static final String RESOURCE_FORM_DB_KEY =
                              "RF";
   public static final String REMEDY_CONFIG_DB_KEY =
                              "RC";
   /**
    * Although the value is placed among the object-type keys, RUN_DEBUGGER_RIGHT is a right. The
    * right's code is read from this group, not from the action codes below.
    */
   public static final String RUN_DEBUGGER_DB_KEY =
                              "RD";
   public static final String ROLE_DB_KEY =
                              "RL";
   public static final String RULE_DB_KEY =
                              "RU";
   /**
    * These sit in the object-type group, though SCAN_BEGIN_ACTION and SCAN_END_ACTION below are
    * action values. "SB" and "SE" do not appear among the action codes.
    */
   public static final String SCAN_BEGIN_DB_KEY =
                              "SB";
   public static final String SCAN_END_DB_KEY =
                              "SE";
   public static final String SERVER_DB_KEY =
                              "SV";
   public static final String SYSLOG_DB_KEY =
                              "SL";
   public static final String SYSTEM_DB_KEY =
                              "SY";
   public static final String TASK_INSTANCE_DB_KEY =
                              "TI";
   public static final String TASK_DEFINITION_DB_KEY =
                              "TD";
   public static final String TASK_SCHEDULE_DB_KEY =
                              "TS";
   public static final String TASK_CONFIGURATION_DB_KEY =
                              "TC";
   public static final String TASK_TEMPLATE_DB_KEY =
                              "TT";
   public static final String TASK_RESULT_DB_KEY =
                              "TR";
   public static final String TASK_RESULT_PAGE_DB_KEY =
                              "TP";
   public static final String USER_DB_KEY =
                              "US";
   public static final String USER_FORM_DB_KEY =
                              "UF";
   public static final String WFCASE_DB_KEY =
                              "WC";
   public static final String WFPROCESS_DB_KEY =
                              "WP";
   public static final String WORKFLOW_TASK_DB_KEY =
                              "WT";
   public static final String WORK_ITEM_DB_KEY =
                              "WI";
   public static final String XML_DATA_DB_KEY =
                              "XD";
   public static final String SNAPSHOT_DB_KEY =
                              "SS";
   public static final String USER_ENTITLEMENT_DB_KEY =
                              "UE";

  // Values of the Action column
  // when multiple values are provided, the second char helps determine status
   public static final String APPROVE_DB_KEY =
                              "AP";
   /**
    * The action codes are all distinct within this group, but many reuse letters from the
    * object-type keys above. "AP" is also APPLICATION_DB_KEY, "CN" is CONFIGURATION_DB_KEY and
    * "LG" is LOG_DB_KEY, so a code has meaning only together with the column it is read from.
    */
   public static final String ALLOWED_DB_KEY =
                              "AL";
   public static final String ASSIGN_CAPABILITIES_DB_KEY =
                              "AC";
   public static final String ASSIGN_AUDIT_POLICIES_DB_KEY =
                              "AA";
   /**
    * This field has no _DB_KEY suffix, but its value sits in the action group. "AV" is also
    * ACCESS_REVIEW_DB_KEY in the object-type group.
    */
   public static final String AUDIT_POLICY_VIOLATION =
                              "AV";
   public static final String BYPASS_VERIFY_DB_KEY =
                              "BV";
   public static final String BULK_CREATE_DB_KEY =
                              "BC";
   public static final String BULK_DELETE_DB_KEY =
                              "BD";
   public static final String BULK_ENABLE_DB_KEY =
                              "BE";
   public static final String BULK_DISABLE_DB_KEY =
                              "BF";
   public static final String BULK_MODIFY_DB_KEY =
                              "BM";
   public static final String BULK_UNASSIGN_DB_KEY =
                              "BU";
   public static final String BULK_UNLINK_DB_KEY =
                              "BL";
   public static final String BULK_DEPROVISION_DB_KEY =
                              "BP";
   public static final String BULK_CHANGE_PASSWORD_DB_KEY =
                              "BW";
   public static final String BULK_RESET_PASSWORD_DB_KEY =
                              "BR";
   public static final String CONTROL_ACTIVE_SYNC_DB_KEY =
                              "CA";
   public static final String CHANGE_PASSWORD_DB_KEY =
                              "CP";
   public static final String CONNECT_DB_KEY =
                              "CN";
   public static final String CREATE_DB_KEY =
                              "CT";
   public static final String CREDENTIALS_EXPIRED_DB_KEY =
                              "CE";
   public static final String DELEGATE_DB_KEY =
                              "DG";
   public static final String DELETE_DB_KEY =
                              "DL";
   public static final String CANCEL_RECONCILE_DB_KEY =
                              "CR";
   public static final String DEPROVISION_DB_KEY =
                              "DP";
   public static final String DISABLE_DB_KEY =
                              "DS";
   public static final String DISCONNECT_DB_KEY =
                              "DC";
   public static final String ENABLE_DB_KEY =
                              "EN";
   public static final String FIXED_DB_KEY =
                              "FX";
   /**
    * Execute is coded "LN", not its initials: "EX" is taken by EXPIRED_DB_KEY and "EP" by
    * EXPORT_DB_KEY in this group.
    */
   public static final String EXECUTE_DB_KEY =
                              "LN";
   public static final String EXPORT_DB_KEY =
                              "EP";
   public static final String EXPIRED_DB_KEY =
                              "EX";
   public static final String EXEMPTED_DB_KEY =
                              "EM";
   public static final String IMPORT_DB_KEY =
                              "IM";
   public static final String LIST_DB_KEY =
                              "LI"; // TODO: this is obsolte - will be replaced by view - Left for use by LHAccount backwards compatability
   /**
    * "LD" is also LOAD_CONFIG_DB_KEY in the object-type group. The two are told apart only by the
    * column being read.
    */
   public static final String LOAD_DB_KEY =
                              "LD";
   public static final String LOGIN_DB_KEY =
                              "LG";
   public static final String LOGOUT_DB_KEY =
                              "LO";
   public static final String MODIFY_ACTIVE_SYNC_DB_KEY =
                              "MA";
   /**
    * The value "MO" is not the initials of UPDATE. No field named MODIFY_DB_KEY is declared, and
    * MODIFY_ACTIVE_SYNC_DB_KEY is "MA".
    */
   public static final String UPDATE_DB_KEY =
                              "MO";
   public static final String NATIVE_CHANGE_DB_KEY =
                              "NC";
   public static final String PROVISION_DB_KEY =
                              "PV";
   public static final String REQUEST_RECONCILE_DB_KEY =
                              "RR";
   public static final String RECURRING_DB_KEY =
                              "RC";
   public static final String RESET_PASSWORD_DB_KEY =
                              "RP";
   public static final String REPROVISION_DB_KEY =
                              "RV";
   public static final String REJECT_DB_KEY =
                              "RJ";
   public static final String RENAME_DB_KEY =
                              "RE";
   public static final String TERMINATE_DB_KEY =
                              "TR";
   public static final String UNASSIGN_DB_KEY =
                              "UA";
   public static final String UNLINK_DB_KEY =
                              "UN";
   public static final String UNLOCK_DB_KEY =
                              "UL";
   public static final String VIEW_DB_KEY =
                              "VW";
   public static final String VIEW_ONLY_DB_KEY =
                              "VO";
   public static final String DEBUG_DB_KEY =
                              "DB";
  // Values of the Status column
   public static final String SUCCESS_DB_KEY =
                              "S";
   /**
    * Status codes are single letters, while action codes are two, and they equal the first letters
    * of SUCCESS_STATUS and FAILURE_STATUS, "Success" and "Failure".
    */
   public static final String FAILURE_DB_KEY =
                              "F";

  /*******************************************************************************************
   * Define values of AuditEvent Type enum
   ********************************************************************************************/
   public static final String LIGHTHOUSE_ACCOUNT_AUDIT_TYPE =
                              "LighthouseAccount";

  /*******************************************************************************************
   * Define values of AuditEvent Action enum.  Some of these values should eventually
   * probably be replaced with minor types as we deprecate the Action column and
   * incorporate elements into a Action nesting structure (e.g. minor type, login type) like an SPML request.
   ********************************************************************************************/
   public static final String CANCEL_RECONCILE_ACTION =
                              "CancelReconcile";
   /**
    * Most action values here have a matching code in the action group, for example this one with
    * CREDENTIALS_EXPIRED_DB_KEY "CE" and LOAD_ACTION with "LD". USERNAME_RECOVERY and
    * LOGIN_RECOVERY have none, and the scan actions' codes sit in the object-type group.
    */
   public static final String CREDENTIALS_EXPIRED_ACTION =
                              "CredentialsExpired";
   public static final String LOAD_ACTION =
                              "Load";
   public static final String LOGIN_ACTION =
                              "Login";
   public static final String LOGOUT_ACTION =
                              "Logout";
   /**
    * The value "usernameRecovery" starts with a lower-case letter, unlike the capitalized action
    * values around it. It has to be matched with that exact case.
    */
   public static final String USERNAME_RECOVERY =
                              "usernameRecovery";    // this need to be refactored as will it feel.  either an action or type
   public static final String LOGIN_RECOVERY =
                              "loginRecovery";    // this need to be refactored as will it feel.  either an action or type
   public static final String NATIVE_CHANGE_ACTION =
                              "NativeChange";
   public static final String REQUEST_RECONCILE_ACTION =
                              "RequestReconcile";
   public static final String TERMINATE_ACTION =
                              "Terminate";
   public static final String FIXED_ACTION =
                              "Fixed";
   public static final String SCAN_BEGIN_ACTION =
                              "ScanBegin";
   public static final String SCAN_END_ACTION =
                              "ScanEnd";
   public static final String ALLOWED_ACTION =
                              "Allowed";
   public static final String RECURRING_ACTION =
                              "Recurring";
   public static final String EXPIRED_ACTION =
                              "Expired";
   public static final String EXEMPTED_ACTION =
                              "Exempted";

  /*******************************************************************************************
   * Define values of AuditEvent status enum
   ********************************************************************************************/
   public static final String SUCCESS_STATUS =
                              "Success";
   public static final String FAILURE_STATUS =
                              "Failure";

  /*******************************************************************************************
   * Define cipher names
   ********************************************************************************************/
   public static final String CIPHER_DES =
                              "DES";
   /**
    * These strings match standard Java Cryptography Architecture algorithm names and can be handed
    * to javax.crypto.Cipher.getInstance or SecretKeyFactory.getInstance. The names are not checked
    * until run time, where an unknown one throws NoSuchAlgorithmException.
    */
   public static final String CIPHER_3DES =
                              "DESede";
   public static final String CIPHER_PBE =
                              "PBEWithMD5AndDES";

  /*******************************************************************************************
   * Define property names for the WS_Encryptor class.
   ****************************************************************************************/
   public static final String ENCRYPTIONALGORITHM =
                              "encryptionAlgorithm";
   /**
    * The value names the property after PKCS #5, while the identifier says PBE. Property files
    * carry the value, so search for "pkcs5Encrypt" rather than the field name.
    */
   public static final String PBEENCRYPT =
                              "pkcs5Encrypt";
   public static final String PBEENCRYPTIONALGORITHM =
                              "pkcs5EncryptionAlgorithm";
   /**
    * This value shares the "pkcs5" spelling of PBEENCRYPT and PBEENCRYPTIONALGORITHM. All three
    * are property names and differ from their identifiers in the same way.
    */
   public static final String UPDATE_PBE_PASSWORD =
                              "updatePkcs5Password";

  /*******************************************************************************************
   * Define property names for the iapi_ClientBean class.
   ****************************************************************************************/
   public static final String SECURE_GATEWAY =
                              "secureGateways";

  /*******************************************************************************************
   * Define property names for the JNDI_EncryptorFactory class
   ****************************************************************************************/
   public static final String AUTHN_CONTEXTS =
                              "authnContexts";
   /**
    * Property names in this group are lower camel case. "processChange" has to be written with
    * exactly that capitalization to match.
    */
   public static final String PROCESS_CHANGE =
                              "processChange";

  // Name of session (Workflow & iapi) deferred tasks property.
   public static final String DEFERRED_TASKS_PROPERTY =
                              "tasks";

  // Name of Workflow Misc Data property.
   public static final String MISC_DATA =
                              "miscData";

  // Name of session attribute that locks onto a Diff to track resource
  // synchronization fixups where the resource adapter was successful
  // but associated indexData wasn't written to the repository.
   public static final String SYNC_RESOURCE_ADAPTER_DATA =
                              "ResourceAdapterData";

  // stores the status of the iPlanet resource synchronization adapter.
   public static final String SYNC_STATUS =
                              "SynchronizationStatus";

  // Name of attribute used to inform the user interface of the next view to navigate to.
   public static final String RESET_VIEW_ID =
                              "resetViewId";

  // Name of the parameter used to carry redirection url thru login
   public static final String HTTP_PARAMETER_GOTO_URL =
                              "goto";

  // Name of the session value that stores urls the user has been redirected to.
   public static final String HTTP_SESSION_GOTO_URL =
                              "goturl";
}
