/*
 * Collects string constants shared across the view code: option keys prefixed OP_, attribute names
 * prefixed ATT_, and result keys prefixed RESULT_, along with resource names and one task status
 * value. Interface fields are implicitly public, static and final, so implementing classes or
 * static references can read them without an instance.
 */
package com.garrefen.object;

public interface ViewConstants {
    public static final String code_id = "$Id: ViewConstants.java,v 1.19 2009/03/09 18:05:46 devuser2 Exp $";

    /**
     * Both resource constants hold the same string, so either name yields an equal value, and code
     * comparing against one also matches the other.
     */
    public static final String LIGHTHOUSE_RESOURCE = "Lighthouse";
    public static final String IDM_RESOURCE        = "Lighthouse";

    /**
     * Option key values mix capitalized and lower camel case forms; String.equals and map lookups
     * are case-sensitive, so callers must use these constants rather than retyping the names.
     */
    public static final String OP_INTERACTIVE                 = "Interactive";
    public static final String OP_FORM                        = "Form";
    public static final String OP_NO_FETCH                    = "NoFetch";
    public static final String OP_NO_FORM_DERIVATION          = "NoFormDerviation";
    public static final String OP_NO_FORM_EXPANSION        = "NoFormExpansion";
    public static final String OP_NO_ACCOUNT_ATTRIBUTES       = "NoAccountAttributes";
    public static final String OP_NO_ACCOUNTINFO_ATTRIBUTES   = "NoAccountInfoAttributes";
    public static final String OP_NO_UPDATE_ATTRIBUTES        = "NoUpdateAttributes";
    public static final String OP_NO_PASSWORD_ATTRIBUTES      = "NoPasswordAttributes";
    public static final String OP_RAW                         = "Raw";
    public static final String OP_PROCESS                     = "Process";
    public static final String OP_OBJECT_ID                   = "ObjectId";
    public static final String OP_OBJECT_TYPE                 = "ObjectType";
    public static final String OP_ORGANIZATION                = "Organization";
    public static final String OP_BACKGROUND                  = "BackgroundWorkflow";
    public static final String OP_DEFER_COMMIT                = "deferCommit";
    public static final String OP_TASK_RESULT                 = "taskResult";
    /**
     * Its value is identical to RESULT_ALLOWED_WORK_ITEM_TRANSITIONS, so the same key string names
     * both an option and a result entry.
     */
    public static final String OP_ALLOWED_WORK_ITEM_TRANSITIONS = "allowedWorkItemTransitions";

    public static final String OP_NO_DISABLE_HINT             = "noDisableHint";
    public static final String OP_NEED_SPE_CONTEXT            = "needSpeContext";
    public static final String OP_NO_RESOURCE_ACTION          = "NoResourceAction";

    /**
     * Most attribute names share the display. prefix; ATT_PROCESS_INPUTS and
     * ATT_RETURNING_FROM_REDIRECT below have no prefix.
     */
    public static final String ATT_ERRORS               	= "display.errors";
    public static final String ATT_ASSIMILATION_ERRORS   = "display.assimilationErrors";
    public static final String ATT_COMMAND              	= "display.command";
    public static final String ATT_DERIVED_FORM	        = "display.derivedForm";
    public static final String ATT_NO_VALIDATION        	= "display.noValidation";
    public static final String ATT_FORCE_VALIDATION      = "display.forceValidation";
    public static final String ATT_VALIDATION_FILTER     = "display.validationFilter";
    public static final String ATT_REQUEST_STATE         = "display.state";
    public static final String ATT_SESSION               = "display.session";
    public static final String ATT_SPE_CONTEXT          	= "display.speContext";
    public static final String ATT_PROCESS_INPUTS        = "processInputs";
    public static final String ATT_RETURNING_FROM_REDIRECT = "returningFromRedirect";

    public static final String RESULT_CONTINUE           = "Continue";
    /**
     * This value contains a space, so it must be matched exactly as written.
     */
    public static final String RESULT_KEEP_VIEW           = "Keep View";
    public static final String RESULT_REQUIRES_CHALLENGE  = "requiresChallenge";
    public static final String RESULT_TASK_STATUS         = "taskStatus";
    public static final String TASK_STATUS_ERROR          = "error";
    public static final String RESULT_USER                = "user";
    public static final String RESULT_ALLOWED_WORK_ITEM_TRANSITIONS = "allowedWorkItemTransitions";
}
