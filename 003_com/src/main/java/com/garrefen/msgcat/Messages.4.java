package com.garrefen.msgcat;

/**
 * Every field here is implicitly public, static and final because this is an interface. Each holds
 * a compile-time constant, so the value is copied into any class that reads it, and a changed
 * value only reaches those classes once they are recompiled. Each value is spelled exactly like
 * its field name. Renaming a field keeps the same string, while editing a value changes the key
 * without changing the field name. No two fields share a value, and a new constant has to keep its
 * value distinct as well.
 */
public interface Messages {

    /**
     * These two keys sit ahead of the first section header and belong to none of the groups below.
     */
    public static final String SES_CALL_WS_NO_RESOURCE = "SES_CALL_WS_NO_RESOURCE";

    public static final String SES_CALL_WS_RESOURCE_NOT_FOUND = "SES_CALL_WS_RESOURCE_NOT_FOUND";

    //
    // Resource View Messages
    //

    /**
     * Error message.
     * 
     * Implementation classnames cannot be edited.
     */
    public static final String RESOURCE_VIEW_NO_CLASSNAME_ERROR = "RESOURCE_VIEW_NO_CLASSNAME_ERROR";

    /**
     * Error message.
     * 
     * View is being updated.  The rule, whose label is parameter 1, does not have 
     * matching displayAttr value.
     */
    public static final String RESOURCE_VIEW_DISPLAYATTR_VALUE_MISSING = "RESOURCE_VIEW_DISPLAYATTR_VALUE_MISSING";
    
    /**
     * Error message.
     * 
     * View is being updated.  The rule, whose label is parameter 1, does not have 
     * matching idAttr value.
     */
    public static final String RESOURCE_VIEW_IDATTR_VALUE_MISSING = "RESOURCE_VIEW_IDATTR_VALUE_MISSING";
    
    /**
     * Error message.
     * 
     * View is being updated.  The rule, whose label is parameter 1, has value 
     * of invalid type.  It cannot be converted to parameter 2.
     */
    public static final String RESOURCE_VIEW_INVALID_TYPE_ERROR = "RESOURCE_VIEW_INVALID_TYPE_ERROR";

    /**
     * Error setting parameter cache.
     * 
     * 
     * View is being updated.  The viewCacheParams are not saved in {0} rule.
     * 
     * 
     * View Cache does not work without saving viewCacheParams for all reference.
     */
    public static final String RESOURCE_VIEW_NO_CACHE_ERROR = "RESOURCE_VIEW_NO_CACHE_ERROR";

    /**
     * UI reminds user of the start parameter conflict.
     */
    public static final String RESOURCE_VIEW_START_PARAMETER_CONFLICT = "RESOURCE_VIEW_START_PARAMETER_CONFLICT";
    
    
    /**
     * UI reminds user that template parameters can no longer be added or removed.
     */
    public static final String RESOURCE_VIEW_TEMPLATE_PARAMETERS_FIXED = "RESOURCE_VIEW_TEMPLATE_PARAMETERS_FIXED";

    /**
     * Message to let user know they may need to configure the ActiveSync adapter
     * 
     */
    public static final String RESOURCE_VIEW_CONFIGURE_ACTIVE_SYNCHRONIZATION_NOTICE = "RESOURCE_VIEW_CONFIGURE_ACTIVE_SYNCHRONIZATION_NOTICE";
    
    /**
     * Error
     * 
     * The rule is being searched for by name but it cannot be found.
     * 
     */
    public static final String RESOURCE_VIEW_NO_SUCH_RULE = "RESOURCE_VIEW_NO_SUCH_RULE";
    
    /**
     * Error
     * 
     * The identity rule is incomplete or invalid.
     * 
     */
    public static final String RESOURCE_VIEW_INVALID_IDENTITY_RULE = "RESOURCE_VIEW_INVALID_IDENTITY_RULE";
    
    /**
     * Warning
     * 
     * Given rule has errors and cannot be saved.
     * 
     */
    public static final String RESOURCE_VIEW_INCOMPLETE_SCHEMA_MAP_ENTRY = "RESOURCE_VIEW_INCOMPLETE_SCHEMA_MAP_ENTRY";

    /**
     * Resource Wizard's label for Account Type that doesn't have a valid name yet.
     */
    public static final String RESOURCE_ACCOUNT_TYPE = "RESOURCE_ACCOUNT_TYPE";
    
    /**
     * Resource Wizard's error message if the account type being deleted 
     * has already been assigned to one or more resources.
     */
    public static final String RESOURCE_ACCOUNT_TYPE_IN_USE = "RESOURCE_ACCOUNT_TYPE_IN_USE";
    
    /**
     * Resource Wizard's error message if the account type's name 
     * failed id syntax check.
     */
    public static final String RESOURCE_ACCOUNT_TYPE_INVALID = "RESOURCE_ACCOUNT_TYPE_INVALID";
    
    /**
     * Resource Wizard's error message if both Account Id, 
     * and Managed Resource an also be merged but cannot 
     * be both different.
     */
    public static final String RESOURCE_ACCOUNT_TYPE_MULTIPLE_ASSIGNS = "RESOURCE_ACCOUNT_TYPE_MULTIPLE_ASSIGNS";

    //
    // User Find View Messages
    //

    /**
     * Error setting user attribute.
     * The given attribute name is not one of the recognized user attributes or
     * resource user attributes.
     * 
     */
    public static final String USER_FIND_VIEW_INVALID_ATTR = "USER_FIND_VIEW_INVALID_ATTR";

    /**
     * Error setting user attribute operation.
     * The given operator is not one of the recognized types.
     * 
     */
     public static final String USER_FIND_VIEW_INVALID_OPER = "USER_FIND_VIEW_INVALID_OPER";

    /**
     * Error setting user attribute operation.
     * An operator is required when a user attribute is specified.
     * 
     */
    public static final String USER_FIND_VIEW_OPERATOR_NEEDED = "USER_FIND_VIEW_OPERATOR_NEEDED";
    
    /**
     * Error setting user attribute value.
     * A value is required when a user attribute is specified.
     * 
     */
    public static final String USER_FIND_VIEW_VALUE_NEEDED = "USER_FIND_VIEW_VALUE_NEEDED";

    //
    // Policy Messages
    //

    /**
     * Header to be prepended to list of policy setup violations.
     * 
     */
    public static final String PL_POLICY_SETUP_VIOLATION_HEADER = "PL_POLICY_SETUP_VIOLATION_HEADER";
    
    /**
     * Header to be prepended to list of policy violations.
     * 
     */
    public static final String PL_POLICY_VIOLATION_HEADER = "PL_POLICY_VIOLATION_HEADER";

    /**
     * Format string when a resource account policy minimum number of accounts 
     * hasn't been selected.  Parameter 1 will be the value of the display
     * name for the attribute.
     * 
     */
    public static final String PL_RESOURCE_ACCOUNT_MIN_SELECTED = "PL_RESOURCE_ACCOUNT_MIN_SELECTED";
    
    /**
     * Format string to describe a generic policy violation.  Parameter 0
     * will be the display name of the policy.  Parameter 1 will be a 
     * violation string provided by the policy implementation.
     * 
     */
    public static final String PL_POLICY_VIOLATION = "PL_POLICY_VIOLATION";
    
    /**
     * String policy violation when the length of the string is too small.
     * Parameter 1 will be the value of the display name for the attribute.
     * Parameter 2 will be the minimum string length.
     * 
     */    
    public static final String PL_STRING_MIN_LEN = "PL_STRING_MIN_LEN";

    /**
     * String policy violation when the length of the string is too long.
     * Parameter 1 will be the value of the display name for the attribute.
     * Parameter 2 will be the maximum string length.
     * 
     */     
    public static final String PL_STRING_MAX_LEN = "PL_STRING_MAX_LEN";
    
    /**
     * String policy violation when the first word of the string matches one
     * from the attribute array.  Parameter 1 will be the value of the display
     * name for the attribute.  Parameter 2 will be the name of the attribute.
     * 
     */    
    public static final String PL_STRING_ATTRIBUTE = "PL_STRING_ATTRIBUTE";
    
    /** 
     * String policy violation when string matches a word in the list of 
     * illegal or disallowed words.  Parameter 1 will be the value of the
     * display name for the attribute.  Parameter 2 will be the name of the
     * illegal word.     
     */
    public static final String PL_STRING_WORD = "PL_STRING_WORD";

    /**
     * String policy violation when the string contains too many of a 
     * certain character type.  Parameter 1 will be the value of the
     * display name for the attribute.  Parameter 2 will be the character type 
     * name.  Parameter 3 will be the maximum number of occurences allowed.     
     */  
    public static final String PL_STRING_MAX_OCCURENCES = "PL_STRING_MAX_OCCURENCES";

    /** 
     * String policy violation when the string contains too many repetitive
     * characters.  This is for a format string.  Parameter 1 will be the
     * value of the display name for the attribute.  Parameter 2 will be 
     * the maximum occurences allowed.     
     */    
    public static final String PL_STRING_MAX_REPETITIVE = "PL_STRING_MAX_REPETITIVE";
    
    /**
     * String policy violation when the string contains too many sequential
     * characters.  This is for a format string.  Parameter 1 will be the 
     * value of the display name for the attribute.  Parameter 2 will be the
     * maximum occurences allowed.    
     */    
    public static final String PL_STRING_MAX_SEQUENTIAL = "PL_STRING_MAX_SEQUENTIAL";

    /**
     * String policy violation when the first character in the string does 
     * not match the minimum number of alpha characters.  Parameter 1 will 
     * be the value of the display name for the attribute.  Parameter 2 will 
     * be the given minimum number of characters for comparison.     
     */
    public static final String PL_STRING_MIN_START_ALPHA = "PL_STRING_MIN_START_ALPHA";
    
    /** 
     * String policy violation when the first character in the string does not
     * match the minimum number of numeric characters.  Parameter 1 will be 
     * the value of the display name for the attribute.  Parameter 2 will be 
     * the given minimum number of characters for comparison.     
     */
    public static final String PL_STRING_MIN_START_NUMERIC = "PL_STRING_MIN_START_NUMERIC";
    
    /**
     * String policy violation when there are not enough embedded numeric
     * characters in the string.  Parameter 1 will be the value of the 
     * display name for the attribute.  Parameter 2 will be the given minimum
     * number of characters for comparison.     
     */
                                                                                       
    public static final String PL_STRING_MIN_EMBEDDED_NUMERIC = "PL_STRING_MIN_EMBEDDED_NUMERIC";

    /**
     * String policy violation when multiple of all has been specified.
     * 
     */    
    public static final String PL_STRING_ALL_CHARS = "PL_STRING_ALL_CHARS";
    
    /**
     * String policy violation when a password has been used before.
     * 
     */        
    public static final String PL_STRING_PASSWORD_HISTORY = "PL_STRING_PASSWORD_HISTORY";
    
    /**
     * Like the fields around it, this key carries no description. Its meaning rests on its name
     * and on the text stored under the same string.
     */
    public static final String PL_STRING_PASSWORD_HISTORY_SIMILAR = "PL_STRING_PASSWORD_HISTORY_SIMILAR";
    
    public static final String PL_STRING_DUPLICATE_ANSWER = "PL_STRING_DUPLICATE_ANSWER";

   public static final String PL_STRING_QUESTION_WORD_IN_ANSWER = "PL_STRING_QUESTION_WORD_IN_ANSWER";


   public static final String PL_STRING_MAX_EMBEDDED_SPACES = "PL_STRING_MAX_EMBEDDED_SPACES";

    /**
     * String policy error when maxALpha > length
     * 
     */    
    public static final String PL_STRING_MAX_ALPHA = "PL_STRING_MAX_ALPHA";
    
    /**
     * String policy error when maxNumeric > length
     * 
     */
    public static final String PL_STRING_MAX_NUMERIC = "PL_STRING_MAX_NUMERIC";

    /**
     * String policy error when maxSpecial > length
     * 
     */
    public static final String PL_STRING_MAX_SPECIAL = "PL_STRING_MAX_SPECIAL";

    /**
     * String policy error when maxUpper > length
     * 
     */    
    public static final String PL_STRING_MAX_UPPER = "PL_STRING_MAX_UPPER"; 

    /**
     * String policy error when maxLower > length
     * 
     */    
    public static final String PL_STRING_MAX_LOWER = "PL_STRING_MAX_LOWER";     

    /**
     * String policy error when the minimum number of character types are 
     * greater than the minimum length, defaultLength
     * 
     */
    public static final String PL_STRING_MIN_CHARACTER_TYPE_RULES = 
                    "PL_STRING_MIN_CHARACTER_TYPE_RULES";

    /**
     * This group of MIN keys mirrors the PL_STRING_MAX_ALPHA through PL_STRING_MAX_LOWER group
     * above, one key per character type. The MIN and MAX keys are separate strings, so a new
     * character type needs an entry in each group.
     */
    public static final String PL_STRING_MIN_CHARACTERS = "PL_STRING_MIN_CHARACTERS";

    public static final String PL_STRING_MIN_ALPHA = "PL_STRING_MIN_ALPHA";

    public static final String PL_STRING_MIN_NUMERIC = "PL_STRING_MIN_NUMERIC";

    public static final String PL_STRING_MIN_UPPER = "PL_STRING_MIN_UPPER";

    public static final String PL_STRING_MIN_LOWER = "PL_STRING_MIN_LOWER";

    public static final String PL_STRING_MIN_SPECIAL = "PL_STRING_MIN_SPECIAL";
    
    /**
     * String policy error when the value of a field type exceeds the 
     * actual max length of the string
     * 
     */
    public static final String PL_STRING_MAX_LEN_EXCEEDED =
    		"PL_STRING_MAX_LEN_EXCEEDED";
    
    /**
     * String policy error when the start character rules conflict.
     * 
     */
    public static final String PL_STRING_START_CHARS_CONFLICT =
    		"PL_STRING_START_CHARS_CONFLICT";

    /**
     * String policy error when the embedded character rules conflict.
     * 
     */
    public static final String PL_STRING_EMBEDDED_CHARS_CONFLICT =
    		"PL_STRING_EMBEDDED_CHARS_CONFLICT";
    
    /**
     * String policy error when more than one rule specifies all.
     * 
     */
    public static final String PL_STRING_MORE_THAN_ONE_ALL = "PL_STRING_MORE_THAN_ONE_ALL";

    /**
     * String policy violation when two fields do not match, parameter 1 is
     * the first field display name
     */
    public static final String PL_FIELDS_DO_NOT_MATCH ="PL_FIELDS_DO_NOT_MATCH";

    /**
     * Each _GT_MAX key here is a separate string for one minimum setting. None is built from
     * PL_STRING_MIN_ALPHA or from another key, so renaming one leaves the others as they are.
     */
    public static final String PL_STRING_MINALPHA_GT_MAX = "PL_STRING_MINALPHA_GT_MAX";

    public static final String PL_STRING_MINNUMERIC_GT_MAX = "PL_STRING_MINNUMERIC_GT_MAX";
    
    public static final String PL_STRING_MINLOWER_GT_MAX = "PL_STRING_MINLOWER_GT_MAX";
    
    public static final String PL_STRING_MINUPPER_GT_MAX = "PL_STRING_MINUPPER_GT_MAX";
    
    public static final String PL_STRING_MINSPECIAL_GT_MAX = "PL_STRING_MINSPECIAL_GT_MAX";
    
    /**
     * The only key in this run that names two character types together, upper and lower.
     */
    public static final String PL_STRING_UPPER_PLUS_LOWER_GT_MAX = "PL_STRING_UPPER_PLUS_LOWER_GT_MAX";
    
    public static final String PL_STRING_MINSTARTALPHA_GT_MAX = "PL_STRING_MINSTARTALPHA_GT_MAX";
    
    public static final String PL_STRING_MINSTARTNUMERIC_GT_MAX = "PL_STRING_MINSTARTNUMERIC_GT_MAX";
    
    public static final String PL_STRING_MINEMBEDDEDNUMERIC_GT_MAX = "PL_STRING_MINEMBEDDEDNUMERIC_GT_MAX";  

    /**
     * A single key for rule sets that cannot all hold at once, alongside the per-type _GT_MAX keys
     * above.
     */
    public static final String PL_STRING_UNSATISFIABLE_RULES = "PL_STRING_UNSATISFIABLE_RULES"; 
    
    public static final String PL_STRING_MINLEN_GT_MAX = "PL_STRING_MINLEN_GT_MAX";
    
    public static final String PL_STRING_MINTYPES_GT_MAX = "PL_STRING_MINTYPES_GT_MAX"; 
    
    public static final String PL_STRING_MAXATYPE_LT_MIN = "PL_STRING_MAXATYPE_LT_MIN";
    
    public static final String PL_STRING_START_AND_EMBEDDED_NUMERIC = "PL_STRING_START_AND_EMBEDDED_NUMERIC";
    
    //
    // Rule Messages
    //
    
    public static final String PL_ENABLED_RULE_ERROR = "PL_ENABLED_RULE_ERROR";
    
    /**
     * Several errors here come as a pair: a plain key and an _ALL_ key, such as
     * PL_RULE_LIMIT_ERROR and PL_RULE_LIMIT_ALL_ERROR. The two values differ only by that infix,
     * so a change to one leaves its twin untouched.
     */
    public static final String PL_RULE_LIMIT_ERROR = "PL_RULE_LIMIT_ERROR";
    
    public static final String PL_RULE_LIMIT_ALL_ERROR = "PL_RULE_LIMIT_ALL_ERROR";    
    
    /**
     * Paired with PL_RULE_INVALID_ALL_ERROR just below, in the same way as the limit pair above.
     */
    public static final String PL_RULE_INVALID_ERROR = "PL_RULE_INVALID_ERROR";
    
    public static final String PL_RULE_INVALID_ALL_ERROR = "PL_RULE_INVALID_ALL_ERROR";
    
    public static final String PL_RULE_INVALID_CHAR_ERROR = "PL_RULE_INVALID_CHAR_ERROR";
    
    /**
     * Two password-history keys in this group differ only in their suffixes, _DEPTH and
     * _MAX_SIMILAR_CHARS_ALLOWED. Both are full strings and neither is derived from the other.
     */
    public static final String PL_RULE_INVALID_PASSWORD_HISTORY_DEPTH = "PL_RULE_INVALID_PASSWORD_HISTORY_DEPTH";
    
    public static final String PL_RULE_MISSING_PASSWORD_HISTORY = "PL_RULE_MISSING_PASSWORD_HISTORY";
    
    public static final String PL_RULE_INCOMPATIBLE_RULES = "PL_RULE_INCOMPATIBLE_RULES";
    
    public static final String PL_RULE_INCOMPATIBLE_TYPE = "PL_RULE_INCOMPATIBLE_TYPE";
    
    public static final String PL_RULE_INVALID_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED = "PL_RULE_INVALID_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED";
    
    public static final String PL_TOO_MANY_RULES_ERROR = "PL_TOO_MANY_RULES_ERROR";
    
    public static final String PL_MIN_MAX_LENGTH_ERROR = "PL_MIN_MAX_LENGTH_ERROR";
    
    public static final String PL_TOTAL_RULE_ERROR = "PL_TOTAL_RULE_ERROR";
    
    /**
     * This key sits among the rule errors but has no _ERROR suffix.
     */
    public static final String PL_ALL = "PL_ALL";
     

    /**
     * Error when a script used to populate the dropdown box in a policy does not work
     * properly.  Parameter one will be the name of the script, parameter two will be
     * the exception message.
     */
    public static final String PL_INVALID_NUMERIC_TYPE = "PL_INVALID_NUMERIC_TYPE";
    
    /**
     * Error when the dropdown value returned by the script for a policy is 
     * not parsable.  Parameter one will be the passed in value, parameter two 
     * will the name of the script.
     */   
    public static final String PL_INVALID_NUMERIC_VALUE = "PL_INVALID_NUMERIC_VALUE";

    /**
     * Error when the dropdown value returned by the script for a policy is
     * less than the minimum value.  Parameter one will be the value of the 
     * name map, parameter two will be the value of the attribute.
     */    
    public static final String PL_INVALID_NUMERIC_VALUE_MIN = "PL_INVALID_NUMERIC_VALUE_MIN";

	/**
	 * Error when the dropdown value returned by the script for a policy is
	 * greater than the maximum value.  Parameter one will be the value of the 
	 * name map, parameter two will be the value of the attribute.
	 */    
    public static final String PL_INVALID_NUMERIC_VALUE_MAX = "PL_INVALID_NUMERIC_VALUE_MAX";

    //
    // Arguments Messages
    //
    
    /**
     * This arguments object is not from the password class.
     * 
     */
    public static final String PL_UNSUPPORTED_ARGUMENT = "PL_UNSUPPORTED_ARGUMENT";
    
    /**
     * Invalid arguments, not of the right type for this policy class.
     * 
     */
    public static final String PL_INVALID_ARGUMENT = "PL_INVALID_ARGUMENT";
    
	/**
	 * Grouped with the argument messages, apart from PL_NO_POLICY_ARG-like keys in any other
	 * section.
	 */
	public static final String PL_NO_POLICY_ARG = "PL_NO_POLICY_ARG";
	
    //
    // Implementation messages
    //
    
    /**
     * A policy implementation is required.
     * 
     */
    public static final String PL_NO_IMPLEMENTATION = "PL_NO_IMPLEMENTATION";
    
	/**
     * The impl name and frost lookup name must be equivalent.
     * 
     */
	public static final String PL_IMPLEMENTATION_NAME_NOT_EQUAL = 
                               "PL_IMPLEMENTATION_NAME_NOT_EQUAL";
	
	/**
     * The class could not be found.  The name of the class will be the first 
     * parameter in error message.
     * 
     */
	public static final String PL_CLASS_ERROR_1 = "PL_CLASS_ERROR_1";
	
	/**
     * The class could not be instantiated on the first try.  The name of the 
     * class will be the first parameter in error message.
     * 
     */
	public static final String PL_CLASS_ERROR_2 = "PL_CLASS_ERROR_2";
	
	/**
     * There are no permission for the policy.
     * 
     */
	public static final String PL_NULL_PERMISSION = "PL_NULL_PERMISSION";
	
	/** 
     * Invalid number of permission entries configured for the policy.
     * 
     */
	public static final String PL_PERMISSION_ERROR = "PL_PERMISSION_ERROR";
	
	/**
	 * No required implementation in context.
	 * 
	 */
	public static final String PL_NO_IMPLEMENTATION_SHORT = "PL_NO_IMPLEMENTATION_SHORT";
	
	/**
	 * Policy cannot be deleted when an object is assigned to it.
	 * 
	 */
	public static final String PL_NO_OWNING_PRINCIPAL = "PL_NO_OWNING_PRINCIPAL";
	
	/**
	 * No principal, no constraints.
	 */
	public static final String PL_PRINCIPAL_NO_CACHE = "PL_PRINCIPAL_NO_CACHE";
	
    /** 
     * Policy is assigned directly.  Parameter 1 is the format string that
     * describes the order in which to print the assignment hint.
     * 
     */
	public static final String PL_ASSIGNED_DIRECTLY = "PL_ASSIGNED_DIRECTLY";
	
	/** 
	 * Policy is assigned by way of an organization membership.  Parameter 1
	 * will be the name of the organization.  Parameter 2 is the format string
	 * to describe the assignment hint.  Parameter 3 will be the name of the
	 * resource.
	 * 
	 */
	public static final String PL_ASSIGNED_ORGANIZATION = "PL_ASSIGNED_ORGANIZATION";
	

	/** 
	 * Policy is assigned by way of a role membership.  Parameter 1
	 * will be the name of the role.  Parameter 2 is the format string
	 * to describe the assignment hint.  Parameter 3 will be the name of the
	 * resource.
	 * 
	 */
	public static final String PL_ASSIGNED_ROLE = "PL_ASSIGNED_ROLE";
	
	/** 
	 * Policy is assigned by way of the default policy.  Parameter will be the
	 * name of the default policy.
	 * 
	 */
	public static final String PL_ASSIGNED_DEFAULT = "PL_ASSIGNED_DEFAULT";
	
	
	/**
	 * Two keys exist for the same expiry, one for several accounts and one for a single account.
	 * Neither value is derived from the other, so both strings stay in step with their field
	 * names.
	 */
	public static final String AN_PASSWORD_EXPIRED_MULTI_ACCOUNTS = "AN_PASSWORD_EXPIRED_MULTI_ACCOUNTS";
	public static final String AN_PASSWORD_EXPIRED_ONE_ACCOUNT = "AN_PASSWORD_EXPIRED_ONE_ACCOUNT";
	
	//
    // Authentication messages
    //
    
    /**
     * A username and password must be provided to login.
     * 
     */
    public static final String AN_LOGIN_FIRST = "AN_LOGIN_FIRST";    
    
    /**
     * The appName or appType is missing from the request.
     * 
     */
    public static final String AN_MISSING_APPNAME_APPTYPE = "AN_MISSING_APPNAME_APPTYPE";
    
    /**
     * The loginMode is missing from the requesting application.
     * 
     */
    public static final String AN_MISSING_LOGIN_MODE = "AN_MISSING_LOGIN_MODE";
    
    /**
     * The session has expired message.
     * 
     */
    public static final String AN_LOGIN_TIMEOUT_MSG = "AN_LOGIN_TIMEOUT_MSG";
    
    /**
     * Failed attempt to login with user id and password.
     * 
     */
    public static final String AN_LOGIN_ATTEMPT_FAILED_FOR_OBFUSCATE = "AN_LOGIN_ATTEMPT_FAILED_FOR_OBFUSCATE";
    
    /**
     * Failed attempt to login.
     * 
     */
    public static final String AN_LOGIN_ATTEMPT_FAILED_OBFUSCATE = "AN_LOGIN_ATTEMPT_FAILED_OBFUSCATE";
    

    /**
     * Failed attempt to login with user id and password.
     * 
     */
    public static final String AN_LOGIN_ATTEMPT_FAILED_FOR = "AN_LOGIN_ATTEMPT_FAILED_FOR";
    
    /**
     * Failed attempt to login.
     * 
     */
    public static final String AN_LOGIN_ATTEMPT_FAILED = "AN_LOGIN_ATTEMPT_FAILED";

    /**
     * Warning that the password will expire.
     * 
     */
    public static final String AN_PASSWORD_EXPIRE_WARNING = "AN_PASSWORD_EXPIRE_WARNING";

    /**
     * Warning that the password expires today.
     * 
     */
    public static final String AN_PASSWORD_EXPIRES_TODAY_WARNING = "AN_PASSWORD_EXPIRES_TODAY_WARNING";

    /**
     * Error message when there is no user that matches the id.
     * 
     */
    public static final String AN_EX_INVALID_ID = "AN_EX_INVALID_ID";
    
    /**
     * Error message when the password is invalid.
     * 
     */
    public static final String AN_EX_INVALID_PWD = "AN_EX_INVALID_PWD";
    
    /**
     * Error message when a user account is disable.
     * 
     */
    public static final String AN_EX_ACCOUNT_DISABLED = "AN_EX_ACCOUNT_DISABLED";
    
    /**
     * Error message when a user account is locked.
     * 
     */
    public static final String AN_EX_ACCOUNT_LOCKED = "AN_EX_ACCOUNT_LOCKED";
    
    /**
     * Error message when a user account is unlocked.
     * 
     */
    public static final String AN_EX_ACCOUNT_UNLOCKED = "AN_EX_ACCOUNT_UNLOCKED";
    
    /**
     * Error message when a user account is locked.
     * 
     */
    public static final String AN_EX_ACCOUNT_QUESTION_LOCKED = "AN_EX_ACCOUNT_QUESTION_LOCKED";
    
    /**
     * Error message when a user account is unlocked.
     * 
     */
    public static final String AN_EX_ACCOUNT_QUESTION_UNLOCKED = "AN_EX_ACCOUNT_QUESTION_UNLOCKED";
    
    /**
     * Error message when a user id or email must be entered.
     * 
     */
    public static final String AN_EX_MUST_HAVE_ID_OR_EMAIL = "AN_EX_MUST_HAVE_ID_OR_EMAIL";
    
    /**
     * Error message when more than one account matches the email address.
     * 
     */
    public static final String AN_EX_MULTIPLE_ACCOUNT_TO_EMAIL = "AN_EX_MULTIPLE_ACCOUNT_TO_EMAIL";
    
    /**
     * Error message when the organizations and capabilities of the user cannot
     * be determined and the administrator has not controlled this
     * by access control.
     * 
     */
    public static final String AN_EX_NO_ORGS_NO_CAPS = "AN_EX_NO_ORGS_NO_CAPS";
    
    /**
     * Error message when the organizations that the user can log into cannot
     * be determined and the administrator has not controlled this
     * by access control.  
     * 
     */
    public static final String AN_EX_NO_ORGS = "AN_EX_NO_ORGS";
    
    /**
     * Error message when the capabilities that the user requires cannot
     * be determined and the administrator has not controlled this
     * by access control.  
     * 
     */
    public static final String AN_EX_NO_CAPS = "AN_EX_NO_CAPS";

    /**
     * Error message when the password format is bad.
     * 
     */
    public static final String AN_EX_INVALID_PWD_FMT = "AN_EX_INVALID_PWD_FMT";
    
    /**
     * Error message when the maximum number of login or pin resets 
     * have been reached.
     * 
     */
    public static final String AN_EX_MAX_AUTH_ATTEMPTS_EXC = "AN_EX_MAX_AUTH_ATTEMPTS_EXC";
    
    /**
     * Error message when the user is already logged in to the application
     * and concurrent logins are not allowed.
     * 
     */
    public static final String AN_EX_MULTIPLE_CONCURRENT_LOGINS_NOT_ALLOWED = "AN_EX_MULTIPLE_CONCURRENT_LOGINS_NOT_ALLOWED";
    
    /**
     * Sits among the AN_EX_ keys and follows the same AN_EX_ prefix.
     */
    public static final String AN_EX_NO_MATCHING_RES_ACCOUNTID = "AN_EX_NO_MATCHING_RES_ACCOUNTID";
    
    /**
     * User not found warning from login correlation rule.
     * 
     */
    public static final String AN_USER_NOT_FOUND = "AN_USER_NOT_FOUND";

    /**
     * User certificate can't be found.
     */
    
    public static final String AN_USER_CERT_NOT_FOUND = "AN_USER_CERT_NOT_FOUND"; 
    
    /**
     * Error message provided when no login correlation rule is defined
     * in the MAR.  This is a system error.
     * 
     */
    public static final String AN_NO_LOGIN_CORR_RULE = "AN_NO_LOGIN_CORR_RULE";
    
    /**
     * Error when no new user name rule is defined.
     * 
     */
    public static final String AN_NO_NEW_USER_NAME_RULE = "AN_NO_NEW_USER_NAME_RULE";
    
    /**
     * Login correlation rule returned null or empty string.
     * 
     */
    public static final String AN_LOGIN_CORR_RULE_NO_RESULT = "AN_LOGIN_CORR_RULE_NO_RESULT";
    
    /**
     * Login correlation rule returned an invalid result.
     * 
     */
    public static final String AN_LOGIN_CORR_RULE_INVALID_RESULT = "AN_LOGIN_CORR_RULE_INVALID_RESULT";
    
    /**
     * No user matches login correlation rule.
     * 
     */
    public static final String AN_NO_USER_MATCHES_LOGIN_CORR_RULE = "AN_NO_USER_MATCHES_LOGIN_CORR_RULE";
    
    /**
     * More than one user matches login correlation rule.
     * 
     */
    public static final String AN_MORE_THAN_ONE_USER_MATCHES_LOGIN_CORR_RULE = "AN_MORE_THAN_ONE_USER_MATCHES_LOGIN_CORR_RULE";
    
    /**
     * New user rule returns invalid result.
     * 
     */
    public static final String AN_NEW_USER_RULE_INVALID_RESULT = "AN_NEW_USER_RULE_INVALID_RESULT";
    
    /**
     * Invalid type for right: "<right>"
     * 
     * 
     */
    public static final String AN_INVALID_TYPE_FOR_RIGHT = "AN_INVALID_TYPE_FOR_RIGHT";

    /**
     * Invalid rights "<rights>" for LH admin.
     * 
     * 
     */
    public static final String AN_INVALID_RIGHTS_FOR_TYPE = "AN_INVALID_RIGHTS_FOR_TYPE";

    /**
     * Invalid rights "<rights>" found while merging rights for user.
     * 
     * 
     */
    public static final String AN_INVALID_RIGHTS_FOR_TYPE_2 = "AN_INVALID_RIGHTS_FOR_TYPE_2";

    /**
     * Admin Merge failed for <admin>
     * 
     * 
     */
    public static final String AN_TYPE_MERGE_FAILED = "AN_TYPE_MERGE_FAILED";

    /**
     * Set if the supplied email address matches a single user.  Arg1 is the 
     * id of the matched user.  Arg2 is the list of administrators you'll
     * forward the notification to.
     * 
     * 
     */
    public static final String AN_LOOKUP_USERID_FOUND = "AN_LOOKUP_USERID_FOUND";

    /**
     * Sent to user if the supplied email address matches a single, recoverable
     * user.  Arg1 is the id of the matched user.
     * 
     * 
     */
    public static final String AN_LOOKUP_USERID_RECOVERED = "AN_LOOKUP_USERID_RECOVERED";

    /**
     * Set if the supplied email address matches multiple users.  Arg1 is list of 
     * ids to return to the user.
     * 
     * 
     */
    public static final String AN_LOOKUP_USERID_AMBIGUOUS = "AN_LOOKUP_USERID_AMBIGUOUS";
    
    /**
     * Returned to the user if the supplied email address does not match any user.
     * 
     * 
     */
    public static final String AN_LOOKUP_USERID_NOT_FOUND = "AN_LOOKUP_USERID_NOT_FOUND";
    
    /**
     * No user matched given attribute in forgotten userid.
     */
    public static final String AN_LOOKUP_USERID_NONE = "AN_LOOKUP_USERID_NONE";
    
    /**
     * Single user matched given attribute in forgotten userid but no notification
     * email address.
     */
    public static final String AN_LOOKUP_USERID_FOUND_BUT_NO_EMAIL_ADDRESS_TO_NOTIFY = "AN_LOOKUP_USERID_FOUND_BUT_NO_EMAIL_ADDRESS_TO_NOTIFY";
    
    /**
     * No attribute values found from user list.
     */
    public static final String AN_LOOKUP_USERID_NO_ATTRIBUTE_VALUES = "AN_LOOKUP_USERID_NO_ATTRIBUTE_VALUES";
    
    /**
     * User not found email address.
     */
    public static final String AN_LOOKUP_USERID_NONE_FOUND = "AN_LOOKUP_USERID_NONE_FOUND";
    
    /**
     * Notification email address name.
     */
    public static final String AN_LOOKUP_USERID_NOTIFY_EMAIL_ADDERSS = "AN_LOOKUP_USERID_NOTIFY_EMAIL_ADDERSS";
    
    /**
     * Label to use when displaying the token lookup name for the view.
     */
    public static final String AN_LOOKUP_USERID_PREFORMED = "AN_LOOKUP_USERID_PREFORMED";
    
    /**
     * Label to use when displaying the token lookup name for the view.
     */
    public static final String AN_LOGIN_RECOVERY_PREFORMED = "AN_LOGIN_RECOVERY_PREFORMED";
    
    /**
     * Successful recovery message.
     */
    public static final String AN_LOGIN_RECOVERY_SUCCESS = "AN_LOGIN_RECOVERY_SUCCESS";
    
    /**
     * Failed recovery message.
     */
    public static final String AN_LOGIN_RECOVERY_FAILED = "AN_LOGIN_RECOVERY_FAILED";
    
    /**
     * Password reset failure message.
     */
    public static final String AN_PASSWORD_RESET_FAILED = "AN_PASSWORD_RESET_FAILED";
    
    /**
     * This long key and the one below share the prefix AN_TOO_FEW_USER_QUESTIONS_. They differ
     * only in _SUPPLIED_AND_, so a search on the shorter value also matches the longer one.
     */
    public static final String AN_TOO_FEW_USER_QUESTIONS_ANSWERED_GIVEN_QUESTION_POLICY = "AN_TOO_FEW_USER_QUESTIONS_ANSWERED_GIVEN_QUESTION_POLICY";

    
    public static final String AN_TOO_FEW_USER_QUESTIONS_SUPPLIED_AND_ANSWERED_GIVEN_QUESTION_POLICY = "AN_TOO_FEW_USER_QUESTIONS_SUPPLIED_AND_ANSWERED_GIVEN_QUESTION_POLICY";
    
    /**
     * Listed beside the question keys and carries the AN_ prefix, not the PL_ prefix used by the
     * policy keys.
     */
    public static final String AN_QUESTION_ANSWER_POLICY_VIOLATION = "AN_QUESTION_ANSWER_POLICY_VIOLATION";
    
    /**
     * Error message when user questions have been answered incorrectly.
     * 
     */
    public static final String AN_QUESTIONS_ANSWERED_INCORRECTLY = "AN_QUESTIONS_ANSWERED_INCORRECTLY";

    /**
     * Placed at the end of the authentication group and shares that group's AN_ prefix.
     */
    public static final String AN_SYNC_AUTHENTICATION_PASSWORDS = "AN_SYNC_AUTHENTICATION_PASSWORDS";
    
    public static final String AN_MUST_ANSWER_QUESTION_FIRST = "AN_MUST_ANSWER_QUESTION_FIRST";    
    
    // Notifications and Triggers
    public static final String RA_PASSCHANGE = "RA_PASSCHANGE";    
    /**
     * From here on, each RA_ label key is followed by a help key. The help key's value is the
     * label value with _HELP appended. For example, RA_CONTAINER becomes RA_CONTAINER_HELP.
     */
    public static final String RA_PASSCHANGE_HELP = "RA_PASSCHANGE_HELP";    
    public static final String RA_CONTAINER = "RA_CONTAINER";
    public static final String RA_CONTAINER_HELP = "RA_CONTAINER_HELP";
    public static final String RA_CONTEXT = "RA_CONTEXT";
    public static final String RA_CONTEXT_HELP = "RA_CONTEXT_HELP";
    
    public static final String RA_DISABLED = "RA_DISABLED";
    public static final String RA_DISABLED_HELP = "RA_DISABLED_HELP";
    
    public static final String RA_EXPIREDACCT = "RA_EXPIREDACCT";
    public static final String RA_EXPIREDACCT_HELP = "RA_EXPIREDACCT_HELP";
    
    public static final String RA_EXPIREDPWD = "RA_EXPIREDPWD";
    public static final String RA_EXPIREDPWD_HELP = "RA_EXPIREDPWD_HELP";
    
    public static final String RA_LOCKEDOUT = "RA_LOCKEDOUT";
    public static final String RA_LOCKEDOUT_HELP = "RA_LOCKEDOUT_HELP";
    
    public static final String RA_DORMANT = "RA_DORMANT";
    public static final String RA_DORMANT_HELP = "RA_DORMANT_HELP";
    
    public static final String RA_NOOWNERSHIP = "RA_NOOWNERSHIP";
    public static final String RA_NOOWNERSHIP_HELP = "RA_NOOWNERSHIP_HELP";
    
    public static final String RA_NOPASSWORDREQ = "RA_NOPASSWORDREQ";
    public static final String RA_NOPASSWORDREQ_HELP = "RA_NOPASSWORDREQ_HELP";      
    
    public static final String RA_INACTIVE = "RA_INACTIVE";
    public static final String RA_INACTIVE_HELP = "RA_INACTIVE_HELP";
    
    /**
     * RA_INACTIVEFORDAYS and RA_INACTIVE differ only by the FORDAYS suffix. Each is a full,
     * separate value, and the help keys follow the same rule.
     */
    public static final String RA_INACTIVEFORDAYS = "RA_INACTIVEFORDAYS";
    public static final String RA_INACTIVEFORDAYS_HELP = "RA_INACTIVEFORDAYS_HELP";
    
    /**
     * A space-free assignment, unlike the fields above. The value still equals the field name.
     */
    public static final String RA_EMAIL_ADDRESS ="RA_EMAIL_ADDRESS";
    public static final String RA_EMAIL_ADDRESS_HELP ="RA_EMAIL_ADDRESS_HELP";
    
    /**
     * The last RA_ key in this interface.
     */
    public static final String RA_NUMINACTIVEDAYS ="RA_NUMINACTIVEDAYS";

}
