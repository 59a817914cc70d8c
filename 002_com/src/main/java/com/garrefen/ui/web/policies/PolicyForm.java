package com.garrefen.ui.web.policies;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Catalog;
import com.garrefen.msgcat.Message;
import com.garrefen.object.Attribute;
import com.garrefen.object.ObjectGroup;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Policy;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.policy.PolicyImplementation;
import com.garrefen.policy.StringQualityPolicy;
import com.garrefen.session.Session;
import com.garrefen.ui.EditForm;
import com.garrefen.ui.util.RequestState;
import com.garrefen.util.URLUTF8Encoder;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The back end for the Policy resource page
 */
public class PolicyForm extends EditForm {
    //
    // ------------------------- Class Variables ---------------------------
    //

    public static final String code_id = "$Id: PolicyForm.java,v 1.11 2008/11/05 21:57:41 devuser Exp $";

    /**
     * Fully qualified class name, used to look up the trace logger.
     */
    private static final String CLASS = "com.garrefen.ui.web.policies.PolicyForm";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    // The nav URL that the page should follow up when done (Save or Cancel)
    private String _returnURL = "policies/policylist.jsp";

    /**
     * Page to continue to when an existing policy is saved under a changed name. processCommand
     * appends newname, oldname and id to it.
     */
    private String _saveRenameURL = "policies/policysaverename.jsp";

    public String getReturnURL() {
        return _returnURL;
    }

    public void setReturnURL(String returnURL) {
        _returnURL = returnURL;
    }

    public String getSaveRenameURL() {
        return _saveRenameURL;
    }

    public void setSaveRenameURL(String saveRenameURL) {
        _saveRenameURL = saveRenameURL;
    }

    // Form Button and Field Values
    public static final String CANCEL_BUTTON = "Cancel";

    public static final String SAVE_BUTTON = "Save";

    /**
     * Every rule checkbox shares this parameter name, so getParameterValues returns the names of
     * all checked rules.
     */
    public static final String CHECKBOX_NAMES = "select";

    public static final String FIELD_NAME = "TableNameField";

    public static final String FIELD_TYPE = "TableTypeField";

    public static final String FIELD_TYPE_OTHER = "TableTypeOtherField";

    public static final String FIELD_DESCRIPTION = "TableDescription";

    public static final String FIELD_MUST_NOT_CONTAIN_WORDS = "MustNotContainWord";

    public static final String FIELD_PASSWORD_HISTORY_DEPTH = "PasswordHistoryDepth";

    public static final String FIELD_DISALLOW_DUPLICATE_ANSWERS = "DisallowDuplicateAnswers";

    public static final String FIELD_DISALLOW_QUESTION_WORDS_IN_ANSWERS = "DisallowQuestionWordsInAnswers";

    public static final String FIELD_PASSWORD_HISTORY_MAX_SIMILAR_CHARS = "PasswordHistoryMaxSimilarChars";

    public static final String FIELD_PASSWORD_DICTIONARY = "PasswordDictionary";

    public static final String FIELD_MEMBER_ORGANIZATIONS = "AvailableToOrganizations";

    public static final String FIELD_DN_FORMAT = "LdapDnFormat";

    // special IDREG implementation constant value for "all" rules
    public static final String ALL_RULES_REQUIRED_VALUE = "0";

    //
    // ----------------------------- Methods -------------------------------
    //

    //
    // This is the commit work for saving all of an Policy object's
    // attributes which have a one-to-one relationship with ui elements so the
    // Policy object can be saved with updated values from a form.
    //
    // @param policy The Policy object to apply the attribute value changes
    // to.
    // @param req Original servlet HttpServletRequest parameters
    // @param session The session, for localization and permissions
    // checking
    //
    private void updateWithFormData(Policy policy, 
                                    HttpServletRequest req, 
                                    Session session)
            throws GarrefenException {
        // Validation problems are collected here instead of being thrown at once, so every problem
        // is reported together at the end.
        List errors = new ArrayList();
        String type = req.getParameter(FIELD_TYPE);
        // This is the localized word for "all" that the user types or sees in place of
        // ALL_RULES_REQUIRED_VALUE and ALL_CHARS.
        String allRulesRequired = Catalog.format(session.getLocale(),
                "PL_ALL");

        // Clear the string quality rule attributes before applying the
        // submitted values
        policy.removePolicyAttributes(StringQualityPolicy.getAttributeNames());

        // Set minimum number of character rules that must be passed
        String minctrules = req.getParameter(
                "Minimum Number of Character Type Rules That Must Passvalue");
        // The typed value is compared case-insensitively with the localized word for "all" from
        // PL_ALL, in the user's locale. A match is stored as ALL_RULES_REQUIRED_VALUE ("0"). Any
        // other value that Util.atoi reads as 0 is an error, because zero enabled rules is not
        // allowed. For example, "All" in an English locale becomes "0", "3" stays "3", and "0" or
        // "x" adds PL_ENABLED_RULE_ERROR.
        if (minctrules.equalsIgnoreCase(allRulesRequired)) {
            minctrules = ALL_RULES_REQUIRED_VALUE; // special implementation
            // constant for "all"
        } else if (Util.atoi(minctrules) == 0) {
            Message msg = new Message("PL_ENABLED_RULE_ERROR", null);
            errors.add(msg);
        }
        // When an error was already recorded, "0" is stored instead of the submitted text. new
        // Integer would throw NumberFormatException on text such as "x" before the collected
        // errors could be reported. The only error that can exist at this point is the one added
        // just above.
        policy.setPolicyAttribute("Minimum Number of Character Type Rules That Must Pass",
                (errors != null && errors.size() != 0) ? new Integer(ALL_RULES_REQUIRED_VALUE)
                        :new Integer(minctrules));

        // Get the enabled rule names to be processed
        String[] ruleNames = req.getParameterValues(CHECKBOX_NAMES);

        // These counts come only from checked rules that appear in CHAR_TYPE_RULES.
        // charTypeRuleCnt is later compared with minctrules, and allowedAllCharTypes decides
        // whether "all" or an empty limit is accepted. They stay zero or null when no rule is
        // checked.
        int charTypeRuleCnt = 0;
        List charTypeRules = null;
        List allowedAllCharTypes = null;

        if (ruleNames != null) {
            charTypeRules = new ArrayList();
            allowedAllCharTypes = new ArrayList();

            // Get number of character type rules to make sure they don't 
            // exceed the minctrules value
            for (int i = 0; i < ruleNames.length; i++) {
                String checkedRuleName = ruleNames[i];

                // determine the number of character type rules
                for (int j = 0; j < StringQualityPolicy.CHAR_TYPE_RULES.length; j++) {
                    String ruleName = StringQualityPolicy.CHAR_TYPE_RULES[j];
                    if (checkedRuleName.equals(ruleName)) {
                        charTypeRuleCnt++;
                        charTypeRules.add(ruleName);
                        break;
                    }
                }

                // determine the rules that can have the ALL_CHARS value
                for (int k = 0; k < StringQualityPolicy.ALLOWED_ALL_CHAR_TYPES.length; k++) {
                    String ruleName = StringQualityPolicy.ALLOWED_ALL_CHAR_TYPES[k];
                    if (checkedRuleName.equals(ruleName)) {
                        allowedAllCharTypes.add(ruleName);
                        break;
                    }
                }
            }

            // Process enabled rules and their values
            StringQualityPolicy sQp = new StringQualityPolicy();
            int allcnt = 0;
            for (int i = 0; i < ruleNames.length; i++) {
                // Rules whose allowed values come back as a List are drop-down choices, so their
                // submitted text is stored as is. All other rules must parse as an Integer. Text
                // that does not parse goes to the catch block, which either accepts the localized
                // "all" or records an error.
                Object o = sQp.getAllowedAttributeValues(ruleNames[i], type);
                if (o != null && o instanceof List) {
                    policy.setPolicyAttribute(ruleNames[i], req
                            .getParameter(ruleNames[i] + "value"));
                } else {
                    String ruleValue = null;
                    try {
                        ruleValue = 
                            req.getParameter(ruleNames[i] + 
                                             "value");
                        // This is to convert the rule value to an Integer.
                        // If the value is not a convertible number then
                        // a NumberFormatException will be thrown and the 
                        // catch block will handle the rule value.
                        policy.setPolicyAttribute(ruleNames[i],
                                                  new Integer(ruleValue));
                    } catch (NumberFormatException th) {
                        // An empty limit gets a message that depends on whether the rule may also
                        // take "all". That way the user is told which kinds of value the rule
                        // accepts.
                        if (ruleValue.equals("")) {
                            // An empty value is reported with the message
                            // that fits the rule's category.
                            if (!allowedAllCharTypes.contains(ruleNames[i])) {
                                Object[] args = {ruleNames[i]};
                                Message msg = 
                                    new Message(
                                                "PL_RULE_LIMIT_ERROR", 
                                                args);
                                errors.add(msg);
                            } else {
                                Object[] args = {ruleNames[i]};
                                Message msg = 
                                    new Message(
                                                "PL_RULE_LIMIT_ALL_ERROR", 
                                                args);
                                errors.add(msg);
                            }
                        } else if (ruleValue.equalsIgnoreCase(allRulesRequired)) {
                            // Only rules with ALLOWED_ALL_CHAR types can
                            // have this value, and only one of them.
                            if (!allowedAllCharTypes.contains(ruleNames[i])) {
                                Object[] args = {ruleNames[i], ruleValue};
                                Message msg = 
                                    new Message(
                                                "PL_RULE_INVALID_ERROR", 
                                                args);
                                errors.add(msg);
                            } else if (++allcnt > 1) {
                                // The message argument is the policy type attribute, which
                                // processCommand sets before calling this method.
                                Object[] args = {(String) policy.getPolicyAttribute(Attribute.STRING_QUALITY_POLICY_TYPE.toString())};
                                Message msg = 
                                    new Message(
                                                "PL_RULE_INVALID_CHAR_ERROR", 
                                                args);
                                errors.add(msg);
                            } else
                                policy.setPolicyAttribute(ruleNames[i],
                                        PolicyImplementation.ALL_CHARS);
                        } else if (!allowedAllCharTypes.contains(ruleNames[i])) {
                            Object[] args = {ruleNames[i], ruleValue};
                            Message msg = 
                                new Message(
                                            "PL_RULE_INVALID_ERROR", 
                                            args);
                            errors.add(msg);
                        } else {
                            Object[] args = {ruleNames[i], ruleValue};
                            Message msg = 
                                new Message(
                                            "PL_RULE_INVALID_ALL_ERROR", 
                                            args);
                            errors.add(msg);
                        }
                    }
                }
            }

            // check the incompatible rules
            for (int i = 0; i < StringQualityPolicy.INCOMPATIBLE_CHAR_TYPE_RULES.length; i++) {
                String[] incompRules = 
                    StringQualityPolicy.INCOMPATIBLE_CHAR_TYPE_RULES[i];
                StringBuffer buf = new StringBuffer();
                int incompRuleCnt = 0;

                for (int j = 0; j < ruleNames.length; j++) {
                    for (int k = 0; k < incompRules.length; k++) {
                        if (incompRules[k].equals(ruleNames[j])) {
                            if (incompRuleCnt == 0)
                                buf.append(incompRules[k]);
                            else
                                buf.append(", " + incompRules[k]);
                            incompRuleCnt++;
                            break;
                        }
                    }
                }

                // found multiple incompatible rules, so generate error
                if (incompRuleCnt > 1) {
                    String[] args = { buf.toString() };
                    Message msg = 
                        new Message("PL_RULE_INCOMPATIBLE_RULES", args);
                    errors.add(msg);
                }
            }
        }

        // Process DN Format ...
        String requireDnFormat = req.getParameter(FIELD_DN_FORMAT);
        // A checkbox that is not checked is not sent with the request. A missing value is
        // therefore stored as FALSE rather than removed.
        policy.setPolicyAttribute("DN Format",
                (null == requireDnFormat) ? Boolean.FALSE
                        : Boolean.valueOf(requireDnFormat));

        // Process password dictionary ...
        String dictionary = req.getParameter(FIELD_PASSWORD_DICTIONARY);
        // Only the presence of the dictionary checkbox counts, not its value. When it is
        // unchecked, the attribute is removed rather than set to false.
        if (dictionary != null)
            policy.setPolicyAttribute("Check Dictionary",
                    Boolean.valueOf(true));
        else
            policy.removePolicyAttribute("Check Dictionary");

        // Process password history ...
        String depth = req.getParameter(FIELD_PASSWORD_HISTORY_DEPTH);

        // Only set the value if greater than 0
        if ((depth != null) && (Util.atoi(depth) > 0)) {
            Integer d = new Integer(depth);
            policy.setPolicyAttribute(
                    "Number of Previous Passwords that Cannot be Reused", d);
        } else {
            if ((depth != null) && (depth.length() > 0)
                    && (Util.atoi(depth) == 0)) {
                Message msg = 
                    new Message("PL_RULE_INVALID_PASSWORD_HISTORY_DEPTH");
                errors.add(msg);
            }
        }

        // Process password history max similar chars allowed
        String maxSimilarChars = 
            req.getParameter(FIELD_PASSWORD_HISTORY_MAX_SIMILAR_CHARS);
        // The literal "0" is accepted as a similarity limit, unlike the history depth. The limit
        // is stored only when the history depth is above 0, since it applies to previous
        // passwords. Otherwise PL_RULE_MISSING_PASSWORD_HISTORY is reported.
        if (maxSimilarChars != null
                && (Util.atoi(maxSimilarChars) > 0 || "0"
                        .equals(maxSimilarChars))) {
            // Only set this if the History Depth is greater than 0
            if (depth != null && Util.atoi(depth) > 0) {
                Integer msc = new Integer(maxSimilarChars);
                policy
                        .setPolicyAttribute(
                                "Maximum Number of Similar Characters Allowed in Previous Passwords",
                                msc);
            } else {
                Message msg = 
                    new Message("PL_RULE_MISSING_PASSWORD_HISTORY");
                errors.add(msg);
            }
        } else {
            // A non-empty value that Util.atoi reads as 0 but is not exactly "0" is reported as
            // invalid. For example, "abc" is rejected here.
            if ((maxSimilarChars != null) && (maxSimilarChars.length() > 0)
                    && (Util.atoi(maxSimilarChars) == 0)) {
                Message msg = new Message(
                        "PL_RULE_INVALID_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED");
                errors.add(msg);
            }
        }

        // Process disallow duplicate answers policy
        String disallowDuplicateAnswersString =
            req.getParameter(FIELD_DISALLOW_DUPLICATE_ANSWERS);
        if (disallowDuplicateAnswersString != null) {
            policy.setPolicyAttribute("Disallow duplicate answers per Login Interface",
                                      Boolean.TRUE);
        } else {
            policy.removePolicyAttribute("Disallow duplicate answers per Login Interface");
        }

        // Process disallow question words in answers
        String disallowQuestionWordsInAnswers = 
            req.getParameter(FIELD_DISALLOW_QUESTION_WORDS_IN_ANSWERS);
        if (disallowQuestionWordsInAnswers != null) {
            policy.setPolicyAttribute(
                    "Disallow question words in answer",
                    Boolean.TRUE);
        } else {
            policy.removePolicyAttribute("Disallow question words in answer");
        }

        // Process words not allowed to exist in this password
        String value = req.getParameter(FIELD_MUST_NOT_CONTAIN_WORDS);
        if (value != null && value.length() > 0) {
            List list = new ArrayList();
            // The words are split one per line and each line is trimmed, so a trailing "\r" from a
            // "\r\n" line end is dropped. StringTokenizer skips empty lines. generate joins the
            // stored words with "\n", so the text area round-trips.
            StringTokenizer toks = new StringTokenizer(value, "\n");
            while (toks.hasMoreTokens()) {
                list.add(toks.nextToken().trim());
            }
            policy
                    .setPolicyAttribute("Must Not Contain Words",
                            (String[]) list.toArray(new String[list.size()]));
        }

        String[] values = 
            AppletMultiSelect.
            getSelectedValues("Must Not Containvalue", 
                              req);
        if (values != null) {
            policy.setPolicyAttribute("Must Not Contain",
                    values);
        }

        // check to make sure the number of minctrules passed doesn't
        // exceed the number of character type rules selected.
        if (Util.atoi(minctrules) > charTypeRuleCnt) {
            Object[] args = {minctrules, Util.itoa(charTypeRuleCnt)};
            Message msg = new Message("PL_TOO_MANY_RULES_ERROR", args);
            errors.add(msg);
        }

        policy.getPolicyAttribute("Minimum Length");
        policy.getPolicyAttribute("Maximum Length");
        // The implementation must be set before validCharacterRules, which checks the edited
        // policy itself.
        policy.setImplementation("com.garrefen.policy.StringQualityPolicy");

        // Check to see the constraints are valid
        try {
            // A GarrefenException from the check is not rethrown on its own. Its messages join the
            // list, so the user sees every problem in one report.
            if (!StringQualityPolicy.validCharacterRules(policy)) {
                errors.add(new Message(
                        "PL_STRING_UNSATISFIABLE_RULES"));
            }
        } catch (GarrefenException e) {
            List messages = e.getMessages();
            Iterator it = messages.iterator();

            while (it.hasNext()) {
                errors.add(it.next());
            }
        }

        // Report all collected errors
        if (errors.size() > 0) {
            // All collected messages go into one exception under a header message. By the time it
            // is thrown, the policy has already been modified. processCommand keeps that edited
            // state so the form can be shown again.
            GarrefenException ex = new GarrefenException(new Message(
                    "PL_POLICY_SETUP_VIOLATION_HEADER", null));
            for (int i = 0; i < errors.size(); i++) {
                ex.addMessage((Message) errors.get(i));
            }
            throw ex;
        }
    }

    //
    // Returns the largest value submitted for the numeric character type
    // rules.
    //
    private String getMinNumericCharCnt(HttpServletRequest req) {
        // Only the submitted "value" parameters are read, whether or not the rule's checkbox is
        // checked. The result is "0" when none are submitted or none parse above 0. For example,
        // values 2 and 5 return "5".
        int mincnt = 0;
        for (int i = 0; i < StringQualityPolicy.NUMERIC_CHAR_TYPES.length; i++) {
            int val = 0;
            String strval = req.getParameter(StringQualityPolicy.NUMERIC_CHAR_TYPES[i] + "value");
            if (strval != null) {
                val = Util.atoi(strval);
                if (val > mincnt) {
                    mincnt = val;
                }
            }
        }
        return Util.itoa(mincnt);
    }

    //
    // Returns the largest value submitted for the alphabetic character type
    // rules.
    //
    private String getMinAlphaCharCnt(HttpServletRequest req) {
        // Same rule as getMinNumericCharCnt, applied to ALPHA_CHAR_TYPES. For example, values 1
        // and 3 return "3".
        int mincnt = 0;
        for (int i = 0; i < StringQualityPolicy.ALPHA_CHAR_TYPES.length; i++) {
            int val = 0;
            String strval = req.getParameter(StringQualityPolicy.ALPHA_CHAR_TYPES[i] + "value");
            if (strval != null) {
                val = Util.atoi(strval);
                if (val > mincnt) {
                    mincnt = val;
                }
            }
        }
        return Util.itoa(mincnt);
    }

    /**
     * generates the form's items.
     * 
     * @param session
     *            the user session
     * @param req
     *            the HttpServletRequest
     * 
     * @exception GarrefenException
     *                the error reason if any
     */
    @Override
    @SuppressWarnings("unchecked")
    public void generate(HttpSession httpsession, 
                         HttpServletRequest req,
                         Session session) 
            throws GarrefenException {
        final String METHOD = "generate";
        TRACE.entry1(METHOD);
        // Creating needs CREATE rights and editing needs MODIFY rights. Which one applies is
        // decided only by whether a "create" parameter is present.
        if (req.getParameter("create") != null)
            session.checkPermission(Type.POLICY, Right.CREATE);
        else
            session.checkPermission(Type.POLICY, Right.MODIFY);

        ArrayList items = new ArrayList();
        ArrayList buttons = null;
        AppletMultiSelect ms = null;
        FormTable ft = null;
        Object attr = null;
        Locale locale = session.getLocale();
        String allRulesRequired = Catalog.format(session.getLocale(),
                "PL_ALL");

        // Set the create flag to create a new object
        if (req.getParameter("create") != null) {
            // Releasing the held edit object makes the next call build a fresh policy instead of
            // reusing one left in the http session.
            staticReleaseEditObject(httpsession, session, "garrefenObject");
        }

        // Get the object for editing...
        Policy policy = (Policy) staticCreateEditObject(httpsession, req,
                session, Type.POLICY, "garrefenObject", "id");

        TRACE.variable3(METHOD, "policy=", policy);

        if (policy == null)
            throw new GarrefenException("UI_POLICYFORM_WAVESETEXCEPTION1");

        // This is a new policy, so set up its initial member object groups.
        if (null == policy.getName()) {
            setInitialMemberObjectGroups(session, policy, true);
            setTitle("UI_POLICYFORM_JAVA_TITLE_CREATE");
        } else {
            setTitle("UI_POLICYFORM_JAVA_TITLE_EDIT");
        }

        // IdentityManager Policy Name
        String name = req.getParameter(FIELD_NAME);
        TRACE.variable3(METHOD, "from request, name=", name);
        if (name == null) {
            name = policy.getName();
            TRACE.variable3(METHOD, "from policy, name=", name);
        }
        if (name == null) {
            Object[] args = { Type.POLICY.getDisplayName() };
            Message msg = new Message("UI_NEW_NAME", args);
            name = msg.toString(locale);
            TRACE.variable3(METHOD, "defaulting new name=", name);
        }
        
        Text textName = new Text("UI_POLICYFORM_JAVA_POLICYNAME",
                FIELD_NAME, name, 40, 128);
        textName.setRequired(true);
        TRACE.variable3(METHOD, "textName=", textName);
        items.add(textName);

        // IdentityManager Policy Type
        String type = req.getParameter(FIELD_TYPE);
        // The type comes from the request, then from the stored attribute, and otherwise defaults
        // to "Password". It also chooses the allowed values for each rule and which extra sections
        // are shown.
        if (type == null) {
            Object typeAttr = 
                policy.getPolicyAttribute(Attribute.STRING_QUALITY_POLICY_TYPE
                        .toString());
            if (typeAttr != null)
                type = typeAttr.toString();
            else
                type = "Password";
        }
        String otherTextValue = null;
        // values are not localized since they are internal values
        String[] rvalues = 
            new String[] {"Password", 
                          "AccountId", 
                          "Authentication Question", 
                          "Authentication Answer", 
                          "Other"};

        // The labels must stay in the same order as rvalues. The setChecked indexes below depend
        // on that order.
        String[] rlabels = 
            new String[] {
                    "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_PASSWORD", 
                "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_ACCOUNTID", 
                "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_QUESTION_STRING", 
                "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_QUESTION_ANSWER",
                "UI_POLICYFORM_JAVA_POLICYTYPE_LABEL_OTHER"};
        ActionRadio radio = new ActionRadio("UI_POLICYFORM_JAVA_POLICYTYPE",
                FIELD_TYPE, rlabels, rvalues);

        // Set the true value according to the attribute
        if (type 
                .equalsIgnoreCase("Password")) {
            radio.setChecked(0, true);
        } else if (type
                .equalsIgnoreCase("AccountId")) {
            radio.setChecked(1, true);
        } else if (type
                .equalsIgnoreCase("Authentication Question")) {
            radio.setChecked(2, true);
        } else if (type
                .equalsIgnoreCase("Authentication Answer")) {
            radio.setChecked(3, true);
        } else {
            // Any type outside the four fixed values selects "Other". The stored custom type is
            // copied into the text field unless the request already carries one.
            radio.setChecked(4, true);
            otherTextValue = req.getParameter(FIELD_TYPE_OTHER);
            if (otherTextValue == null
                    && !type
                            .equalsIgnoreCase("Other")) {
                otherTextValue = type;
            }
        }

        items.add(radio);
        Text otherText = new Text(null, FIELD_TYPE_OTHER,
                otherTextValue, 16, 24);
        otherText.setNoWrap(true);
        items.add(otherText);

        // Description
        String description = req.getParameter(FIELD_DESCRIPTION);
        if (description == null) {
            description = policy.getDescription();
            if (description != null) {
                // The stored description is shown formatted for the locale. processCommand
                // compares the submitted text against the same formatted string, so an unchanged
                // field keeps the stored value.
                description = Catalog.format(session.getLocale(), description,
                        null, description);
            }
        }
        items.add(new Text("UI_POLICYFORM_JAVA_DESCRIPTION",
                FIELD_DESCRIPTION, description, 64, 128));

        StringQualityPolicy sQp = new StringQualityPolicy();

        String[] ruleNames = StringQualityPolicy.getAttributeNames();

        // character type of rules category
        List lengthRuleNames = new ArrayList();
        List charTypeRuleNames = new ArrayList();

        // Each attribute name is placed in the length category first. Only names that are not
        // length rules are checked against CHAR_TYPE_RULES. Names in neither list get no row.
        if ((ruleNames != null) && (ruleNames.length > 0)) {

            // group rules into the various categories
            for (int i = 0; i < ruleNames.length; i++) {
                boolean found = false;
                String ruleName = ruleNames[i];

                // determine the length rules category 
                for (int j = 0; j < StringQualityPolicy.LENGTH_RULES.length; j++) {
                    String lenRuleName = StringQualityPolicy.LENGTH_RULES[j];
                    if (ruleName.equals(lenRuleName)) {
                        lengthRuleNames.add(ruleName);
                        found = true;
                    }
                }

                // if the length rules category isn't found then check
                // other categories
                if (found == false) {
                    // determine the character type rules category
                    for (int k = 0; k < StringQualityPolicy.CHAR_TYPE_RULES.length; k++) {
                        String charTypeRuleName = 
                            StringQualityPolicy.CHAR_TYPE_RULES[k];
                        if (ruleName.equals(charTypeRuleName)) {
                            charTypeRuleNames.add(ruleName);
                        }
                    }
                }
            }
        }

        // Column names shared by the rule tables
        String[] columnNames = 
            new String[] {
                RequestState.getLocalizedString("UI_POLICYFORM_JAVA_RULES_COLUMN_ENABLED", locale),
                RequestState.getLocalizedString("UI_POLICYFORM_JAVA_RULES_COLUMN_NAME", locale),
                RequestState.getLocalizedString("UI_POLICYFORM_JAVA_RULES_COLUMN_LIMIT_VALUE", locale)};

        // Length rules category
        ft = 
            new FormTable("UI_POLICYFORM_JAVA_LENGTH_RULES", 
                            "formTable", columnNames);
        ft.setAlignment("left");

        // Process each Length rule on its own line 
        for (int i = 0; i < lengthRuleNames.size(); i++) {
            String lengthRuleName = (String) lengthRuleNames.get(i);
            String lengthRuleDisplayName = 
                StringQualityPolicy.getAttributeDisplayName(lengthRuleName);
            ArrayList ruleRow = new ArrayList();
            attr = policy.getPolicyAttribute(lengthRuleName);

            // A length rule is shown checked exactly when the policy holds a value for it.
            boolean isChecked = attr != null;
            String value = (attr != null) ? attr.toString() : "";

            ruleRow.add(new Checkbox(null, CHECKBOX_NAMES, lengthRuleName,
                    isChecked));

            Label l = new Label(null, lengthRuleDisplayName);
            l.setNoWrap(true);
            ruleRow.add(l);

            // get the rule's valid values
            Object o = sQp.getAllowedAttributeValues(lengthRuleName, type);

            if (o != null && o instanceof List)
                ruleRow.add(new Select(null, lengthRuleName
                        + "value", value, (String[]) ((List) o)
                        .toArray(new String[0])));
            else
                ruleRow.add(new Text(null, lengthRuleName
                        + "value", value, 4, 4));

            ft.addRow(ruleRow);
        }

        items.add(ft);

        // Field for minimum character type rules that must pass ...
        // the value "all" is shown in place of the special implementation
        // value
        String minctrules = req.getParameter(
                "Minimum Number of Character Type Rules That Must Passvalue");
        // The stored "0" is shown as the localized "all". When neither the request nor the policy
        // has a value, "all" is the default.
        if (minctrules == null) {
            attr = policy
                    .getPolicyAttribute("Minimum Number of Character Type Rules That Must Pass");
            if (attr != null) {
                minctrules = attr.toString();
                if (minctrules.equals(ALL_RULES_REQUIRED_VALUE)) // special
                //
                // value
                // implementation
                // for all
                {
                    minctrules = allRulesRequired;
                }
            }
        }
        if (minctrules == null) {
            minctrules = allRulesRequired;
        }

        items.add(new Text(
                "UI_POLICYFORM_JAVA_MIN_CHAR_TYPE_RULES_REQUIRED_TO_PASS",
                "Minimum Number of Character Type Rules That Must Passvalue",
                minctrules, 10, 20));

        // Process the character type rules on their own line
        ft = new FormTable(
                        "UI_POLICYFORM_JAVA_CHAR_TYPE_RULES", 
                        "formTable", columnNames);
        ft.setAlignment("left");

        for (int i = 0; i < charTypeRuleNames.size(); i++) {
            String charTypeRuleName = (String) charTypeRuleNames.get(i);
            String charTypeRuleDisplayName = 
                StringQualityPolicy.getAttributeDisplayName(charTypeRuleName);
            ArrayList ruleRow = new ArrayList();

            // A submitted limit is preferred, but an empty one counts as absent so the stored
            // value shows instead. The checkbox is checked whenever either source gives a value.
            attr = req.getParameter(charTypeRuleName
                    + "value");
            if ((attr != null) && (((String) attr).equals("")))
                attr = null;

            if (attr == null) {
                attr = policy.getPolicyAttribute(charTypeRuleName);
            }

            boolean isChecked = attr != null;
            String value = (attr != null) ? attr.toString() : "";
            // The stored ALL_CHARS is shown as the localized "all", which updateWithFormData turns
            // back into ALL_CHARS.
            if (value.equalsIgnoreCase(PolicyImplementation.ALL_CHARS
                    .toString())) {
                value = allRulesRequired;
            }

            ruleRow.add(new Checkbox(null, CHECKBOX_NAMES, charTypeRuleName,
                    isChecked));

            Label l = new Label(null, charTypeRuleDisplayName);
            l.setNoWrap(true);
            ruleRow.add(l);

            // get the rule's valid values
            Object o = 
                sQp.getAllowedAttributeValues(charTypeRuleName, type);

            if (o != null && o instanceof List)
                ruleRow.add(new Select(null, charTypeRuleName
                        + "value", value, (String[]) ((List) o)
                        .toArray(new String[0])));
            else
                ruleRow.add(new Text(null, charTypeRuleName
                        + "value", value, 4, 24));

            ft.addRow(ruleRow);
        }

        items.add(ft);

        // Process AccountId Policy Items ...
        if (type.equalsIgnoreCase("AccountId"))
            addAccountIdItems(req, policy, items);

        // Process Password Policy Items ...
        if (type.equalsIgnoreCase("Password"))
            addPasswordPolicyItems(req, policy, items);

        // Process Authentication Answer Items ...
        if (type.equalsIgnoreCase("Authentication Answer"))
            addAuthenticationAnswerItems(req, policy, items);

        // Process words not allowed to exist in the caseless fields ...
        String value = null;
        value = req.getParameter(FIELD_MUST_NOT_CONTAIN_WORDS);
        if (value == null) {
            attr = policy
                    .getPolicyAttribute("Must Not Contain Words");
            if (attr != null) {
                // A single String value is wrapped in a list so the single-value and multi-value
                // forms are handled alike.
                if (attr instanceof String) {
                    List l = new ArrayList(1);
                    l.add(attr);
                    attr = l;
                }

                // convert the returned object into a list of string objects
                List attrvals = (List) attr;

                // if atleast one item in the list then show
                if ((attrvals != null) && (attrvals.size() > 0)) {
                    StringBuffer b = new StringBuffer();
                    for (int i = 0; i < attrvals.size(); i++) {
                        if (i != 0)
                            b.append("\n");
                        b.append(attrvals.get(i).toString());
                    }

                    value = b.toString();
                }
            }
        }
        items.add(new TextArea("UI_POLICYFORM_JAVA_FORBIDDEN_WORDS",
                FIELD_MUST_NOT_CONTAIN_WORDS, value, 5, 48));

        // AppletMultiSelect Field
        // Item#1 - For the "Must Not Contain" field
        ms = 
            new AppletMultiSelect("UI_POLICYFORM_JAVA_AVAILABLE",
                    "Must Not Containvalue",
                    "UI_POLICYFORM_JAVA_MUST_NOT_CONTAIN_ATTRIB_VALUES");

        List allowedValList = 
            ((List) sQp.getAllowedAttributeValues(
                           "Must Not Contain", type));
        if (allowedValList != null && allowedValList.size() > 0) {
            ms.setAllowedValues(
                    (String[]) allowedValList
                            .toArray(new String[allowedValList.size()]));
        }

        ArrayList values = new ArrayList();
        // Values already stored are preselected. Unlike the other fields, this selection is read
        // only from the policy and never from the request.
        attr = 
            policy.getPolicyAttribute(
                       "Must Not Contain");
        if (attr != null) {
            if (attr instanceof String) {
                List l = new ArrayList(1);
                l.add(attr);
                attr = l;
            }

            // convert the returned object into a list of string objects
            List attrvals = (List) attr;

            // if atleast one item in the list then show
            if ((attrvals != null) && (attrvals.size() > 0)) {
                for (int i = 0; i < attrvals.size(); i++) {
                    values.add(attrvals.get(i).toString());
                }
            }
        }
        ms.setSelectedValues(values);
        items.add(ms);

        // AppletMultiSelect Field
        // Item#2 - For the list of organizations ...
        ms = 
            new AppletMultiSelect("UI_POLICYFORM_JAVA_ORGANIZATIONS",
                    FIELD_MEMBER_ORGANIZATIONS,
                    "UI_POLICYFORM_JAVA_ORGANIZATIONS_AVAILABLE_TO");
        items.add(ms);

        // IdentityManager's ObjectGroups
        ArrayList orgs = getIndentedOrgList(session);
        String[] groupNames = (String[]) orgs.toArray(new String[0]);
        ms.setAllowedValues(groupNames);

        // Member groups are stored as references. Each one is loaded to show the same displayable
        // name that the organization list offers.
        List memberGroups = policy.getMemberObjectGroupRefs();
        if (memberGroups != null) {
            ArrayList assigned = new ArrayList();
            for (int i = 0; i < memberGroups.size(); i++) {
                ObjectRef oref = (ObjectRef) memberGroups.get(i);
                ObjectGroup org = 
                    (ObjectGroup) session.getObject(Type.OBJECT_GROUP, 
                                                    oref.getIdOrName());
                assigned.add(org.getDisplayableName());
            }
            ms.setSelectedValues(assigned);
        }

        // fill in the items
        setItems(items);

        // all buttons
        buttons = new ArrayList();
        buttons.add(new Button(SAVE_BUTTON, "UI_SAVE_LABEL", SAVE_BUTTON));
        buttons.add(new Button(CANCEL_BUTTON, "UI_CANCEL_LABEL", CANCEL_BUTTON));
        setButtons(buttons);
        TRACE.exit1(METHOD);
    }

    //
    // Add the AccountId Items ...
    //
    private void addAccountIdItems(HttpServletRequest req, 
                                   Policy policy, 
                                   ArrayList items) {

        String value = req.getParameter(FIELD_DN_FORMAT);
        Boolean isEnabled = Boolean.FALSE;
        Label l;

        // If the value of LdapDnFormat is false, then the key will not be 
        // set, requiring the value to be retrieved from the Policy Attribute.
        if (null == value) {
            Boolean v = 
                (Boolean) policy.getPolicyAttribute("DN Format");
            if (null != v)
                isEnabled = v;
        } else {
            isEnabled = Boolean.valueOf(value);
        }
        l = new Label("UI_POLICYFORM_JAVA_DN_FORMAT", null);
        items.add(l);
        // The checkbox submits "true", which updateWithFormData reads back with Boolean.valueOf.
        Checkbox cb = new Checkbox(null, FIELD_DN_FORMAT,
                Boolean.TRUE.toString(), isEnabled);
        items.add(cb);

    }

    //
    // Add the Password Items ...
    //
    private void addPasswordPolicyItems(HttpServletRequest req, 
                                        Policy policy, 
                                        ArrayList items) {

        String value = req.getParameter(FIELD_PASSWORD_DICTIONARY);
        // The request value wins; otherwise the stored flag is used, and the flag stays false when
        // neither is present.
        Boolean isEnabled = false;

        // If the value is false attribute isn't set
        if (value == null) {
            Boolean v = 
                (Boolean) policy
                        .getPolicyAttribute("Check Dictionary");
            if (v != null)
                isEnabled = v;
        } else {
            isEnabled = Boolean.valueOf(value);
        }

        Label l = new Label("UI_POLICYFORM_JAVA_DICTIONARY_RULE", null);
        items.add(l);
        Checkbox cb = 
            new Checkbox(null, FIELD_PASSWORD_DICTIONARY, value, isEnabled);
        items.add(cb);

        // The history depth and the similarity limit are shown from the request first, then from
        // the stored Integer. They stay empty when neither is present.
        String depth = req.getParameter(FIELD_PASSWORD_HISTORY_DEPTH);
        if (depth == null) {
            Integer d = (Integer) policy
                    .getPolicyAttribute("Number of Previous Passwords that Cannot be Reused");
            if (d != null) {
                depth = Util.itoa(d);
            }
        }

        items.add(new Text("UI_POLICYFORM_JAVA_PASSWORD_HISTORY_DEPTH",
                FIELD_PASSWORD_HISTORY_DEPTH, depth, 3, 3));

        String maxSimilarChars = 
            req.getParameter(FIELD_PASSWORD_HISTORY_MAX_SIMILAR_CHARS);
        if (maxSimilarChars == null) {
            Integer msc = 
                (Integer) policy
                        .getPolicyAttribute("Maximum Number of Similar Characters Allowed in Previous Passwords");
            if (msc != null) {
                maxSimilarChars = Util.itoa(msc);
            }
        }

        items.add(new Text(
                            "UI_POLICYFORM_JAVA_PASSWORD_HISTORY_MAX_SIMILAR_CHARS_ALLOWED",
                            FIELD_PASSWORD_HISTORY_MAX_SIMILAR_CHARS, 
                            maxSimilarChars, 
                            3, 3));
    }

    //
    // Add the Authentication Answer Items ...
    //
    private void addAuthenticationAnswerItems(HttpServletRequest req, 
                                              Policy policy, 
                                              ArrayList items) {
        Label label;
        Checkbox cb;

        String value = req.getParameter(FIELD_DISALLOW_DUPLICATE_ANSWERS);
        // Each flag starts false and is taken from the request when it is present, otherwise from
        // the policy.
        Boolean isEnabled = Boolean.FALSE;

        if (value == null) {
            Boolean v = 
                (Boolean) policy
                        .getPolicyAttribute("Disallow duplicate answers per Login Interface");
            if (v != null) {
                isEnabled = v;
            }
        } else {
            isEnabled = Boolean.valueOf(value);
        }

        label = new Label(
                "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_DUPLICATE_ANSWERS",
                null);
        items.add(label);
        cb = 
            new Checkbox(null, FIELD_DISALLOW_DUPLICATE_ANSWERS, value, 
                    isEnabled);
        items.add(cb);

        value = req.getParameter(FIELD_DISALLOW_QUESTION_WORDS_IN_ANSWERS);
        isEnabled = Boolean.FALSE;
        if (value == null) {
            Boolean v = 
                (Boolean) policy
                        .getPolicyAttribute("Disallow question words in answer");
            if (v != null) {
                isEnabled = v;
            }
        } else {
            isEnabled = Boolean.valueOf(value);
        }

        label = new Label(
                            "UI_POLICYFORM_JAVA_AUTHENTICATION_ANSWER_DISALLOW_QUESTION_WORDS",
                            null);
        items.add(label);
        cb = 
            new Checkbox(null, FIELD_DISALLOW_QUESTION_WORDS_IN_ANSWERS, 
                    value, isEnabled);
        items.add(cb);
    }

    /**
     * Generic action processing; no follow-up URL is returned.
     * 
     * @exception GarrefenException
     *                the error reason
     */
    @Override
    @SuppressWarnings("unchecked")
    public String process(HttpSession session, 
                          HttpServletRequest request, 
                          Session wsession) 
            throws GarrefenException {

        // This always returns null. The form's commands are handled in processCommand.
        return null;
    }

    //
    // Applies the submitted form values to the edited Policy and saves it,
    // or cancels, renames or saves it under a new name as the command asks.
    //
    // @param httpsession The http session holding the edit object
    // @param req Original servlet HttpServletRequest parameters
    // @param session The session, for localization and object access
    // @param command The command the user requested
    //
    // @return the URL to follow up with
    //
    // @exception GarrefenException Any error if there is one
    //
    public String processCommand(HttpSession httpsession, 
                                 HttpServletRequest req,
                                 Session session, 
                                 String command)
            throws GarrefenException {
        String value = null;

        // Get the Policy object associated with this page ...
        Policy policy = (Policy) staticGetEditObject(httpsession, session,
                Type.POLICY, "garrefenObject");
        // Without an edit object in the http session there is nothing to save, so the page leaves
        // through the cancel URL.
        if (policy == null) {
            return getCancelURL();
        }

        if (command == null) {
            command = 
                req.getParameter("command");
        }
        // Cancel releases the edit object so unsaved changes are not reused later.
        if (command != null && command.equalsIgnoreCase(CANCEL_BUTTON)) {
            staticReleaseEditObject(httpsession, session, "garrefenObject");
            return getCancelURL();
        }

        boolean isNameChanged = false;
        String newname = null;

        // Save the Policy Name
        newname = getParameter(req, FIELD_NAME);
        // A new policy takes the name directly. When an existing policy that has an id gets a new
        // name, the old name is kept for now, and the save-rename page handles the change at the
        // end.
        if (policy.getName() == null) {
            policy.setName(newname);
        } else
            if (newname != null && !newname.equals(policy.getName())) {
                if (policy.getId() != null) {
                    // Changing the name of an existing policy
                    isNameChanged = true;
                } else {
                    policy.setName(newname);
                }
            }

        // Rename and Save As return before any other form field is applied. Only the name given in
        // "newname" is used.
        if (command != null
                && (command.equalsIgnoreCase("Rename") || command
                        .equalsIgnoreCase("Save As"))) {

            // cannot do save as, or rename without a newname passed in
            newname = getParameter(req, "newname");
            if (newname != null) {
                saveAsOrRenameEditObject(httpsession, session, command, policy,
                        newname);
                return getReturnURL();
            } else
                throw new GarrefenException("UI_POLICYFORM_WAVESETEXCEPTION2");
        }

        // Save the Policy Type
        value = getParameter(req, FIELD_TYPE);
        if (value != null) {

            // Set the type from the 'Other' button
            if (value.equalsIgnoreCase("Other")) {
                // Choosing "Other" takes the type from the free-text field. When that field is
                // missing, an exception is thrown instead of storing a type.
                value = getParameter(req, FIELD_TYPE_OTHER);
            }

            if (value == null) {
                throw new GarrefenException("UI_POLICYFORM_WAVESETEXCEPTION3");
            }

            policy.setPolicyAttribute(
                           Attribute.STRING_QUALITY_POLICY_TYPE.toString(), 
                           value);
        }

        // Save the Policy Description
        value = getParameter(req, FIELD_DESCRIPTION);
        if (value != null) {
            String old = policy.getDescription();
            if (old != null) {
                Catalog.getCatalog();
                old = Catalog.format(session.getLocale(), old);
            }
            // The description is replaced only when its text differs, ignoring case, from the
            // formatted stored one.
            if (!value.equalsIgnoreCase(old)) {
                // Set the description
                policy.setDescription(value);
            }
        }

        // Process the list of organizations
        String[] values = 
            AppletMultiSelect.getSelectedValues(FIELD_MEMBER_ORGANIZATIONS, 
                                                req);
        ArrayList objGroups = null;
        // An empty or missing organization selection leaves objGroups null, and null is what is
        // passed to setMemberObjectGroupRefs.
        if (values != null) {
            if (values.length > 0)
                objGroups = new ArrayList();
            for (int i = 0; i < values.length; i++) {
                String name = values[i];
                objGroups.add(new ObjectRef(Type.OBJECT_GROUP, name));
            }
        }

        policy.setMemberObjectGroupRefs(objGroups);

        // Save a copy of the policy using the form data ...
        try {
            // The type, description and organizations are set before this call, and it then
            // applies and validates the rule fields.
            updateWithFormData(policy, req, session);
        } catch (GarrefenException th) {
            // Keep the edited state so the form can be shown again with the
            // errors
            updateEditObject(httpsession, session, command, policy);
            throw th;
        }

        // Just save a new copy of the Policy if the name hasn't changed, and
        // move the user back to where they came from ...
        if (!isNameChanged) {
            // Without a name change the policy is saved and the edit ends at the return URL.
            saveEditObject(httpsession, session, command, policy);
            return getReturnURL();
        }

        // Save a new version of the Policy and handle the name change
        updateEditObject(httpsession, session, command, policy);
        return getSaveRenameURL() + "?newname="
                + URLUTF8Encoder.encode(newname) + "&oldname="
                + URLUTF8Encoder.encode(policy.getName()) + "&id="
                + URLUTF8Encoder.encode(policy.getId());
    }

}
