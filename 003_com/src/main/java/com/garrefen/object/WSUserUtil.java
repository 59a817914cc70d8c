package com.garrefen.object;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExState;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Locales;
import com.garrefen.util.MethodTimer;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 *
 * The WSUserUtil is a utility class for WSUsers which also provides support
 * for Principal.
 *
 */
public final class WSUserUtil {

    public static final String code_id = "$Id: WSUserUtil.java,v 1.25 2009/03/09 18:05:46 devuser Exp $";

    private static final String CLASS = "com.garrefen.object.WSUserUtil";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);


    /**
     * Calculates all of AdminGroups for a Principal based on AdminGroupRefs,
     * AdminGroupRuleRef in both Principal and AdminRoles it belongs to.
     *
     * @param p
     *            The Principal for which to calculate. Must not be null.
     * @param context
     *            The Lighthouse Context. Must not be null.
     * @param options
     *            the optional flags
     * @throws GarrefenException
     * @return A List of AdminGroup references to which the Principal belongs.
     *         Null if the user does not belong to any AdminGroups.
     */
    public static List getAllAdminGroups(
                                         Principal p,
                                         LighthouseContext context,
                                         Map options)
        throws GarrefenException
    {
        final String METHOD = "getAllAdminGroups";
        TRACE.entryMsg1(METHOD, "principal={0}", p.getName());

        MethodTimer mt =
            new MethodTimer("getAllAdminGroups( " + p.getName() + " )", CLASS);

        List aglist = null;

        if (p != null && context != null) {
            if (p.getAdminGroupRefs() != null) {
                // Add the list of AdminGroups to which the user DIRECTLY
                // belongs to
                // the final collection
                aglist = new ArrayList();
                aglist.addAll(p.getAdminGroupRefs());
            }

            if (p.getAdminGroupsRuleRef() != null) {
                // Get any additional AdminGroups based on a rule that may be
                // run and add it to the final collection
                String subjectUser = null;
                // For a WSUser the rule runs against the user's own view. Any other Principal must
                // supply the user whose view is used through the "subjectUser" option.
                if (p instanceof WSUser) {
                    subjectUser = p.getName();
                }
                else {
                    // If it is not a WSUser then it should be an InternalUser
                    // so get the acting user from a passed option
                    if (options == null || options.get("subjectUser") == null)
                    {
                        throw new GarrefenException("Internal Error:WSUserUtil::getAllAdminGroups - "
                                                    + "Must pass 'subjectUser' as an option when the "
                                                    + "passed in principal is not a WSUser");
                    }
                    subjectUser = (String)options.get("subjectUser");
                }

                // The result is null when nothing is found from any source. Refs are appended in
                // order: direct refs, the principal's rule, then each role's refs and rule. The
                // same group can appear more than once.
                List ruleaglist = getRuleDrivenObjectRefs(p.getAdminGroupsRuleRef(),
                                                          Type.ADMIN_GROUP,
                                                          subjectUser,
                                                          context);
                if (ruleaglist != null) {
                    if (aglist == null) {
                        aglist = new ArrayList();
                    }
                    aglist.addAll(ruleaglist);
                }
            }

            if (p.getAdminRoleRefs() != null) {
                // Get any additional AdminGroups based on a what admin groups
                // any Admin Roles that the user belongs to and add it to the
                // final collection
                List arrefs = p.getAdminRoleRefs();
                for (int i = 0; i < arrefs.size(); i++) {
                    ObjectRef arref = (ObjectRef) arrefs.get(i);
                    AdminRole ar =
                        (AdminRole) context.getObject(Type.ADMIN_ROLE, arref
                            .getId());
                    List aragrefs = ar.getAdminGroupRefs();
                    if (aragrefs != null) {
                        if (aglist == null) {
                            aglist = new ArrayList();
                        }
                        aglist.addAll(aragrefs);
                    }

                    ObjectRef agsRuleRef = ar.getAdminGroupsRuleRef();
                    if (agsRuleRef != null) {
                        List araglist =
                            getRuleDrivenObjectRefs(agsRuleRef,
                                                    Type.ADMIN_GROUP,
                                                    (p instanceof WSUser || options == null
                                                     || options.get("subjectUser") == null)
                                                        ? p.getName()
                                                        : (String) options.get("subjectUser"),
                                                    context);
                        if (araglist != null) {
                            if (aglist == null) {
                                aglist = new ArrayList();
                            }
                            aglist.addAll(araglist);
                        }
                    }
                }
            }

            if (aglist != null) {
                // Flattening happens only when the "flatten" option is the string "true".
                if (options != null && "true".equals((String) options.get("flatten"))) {
                    flattenAdminGroupList(aglist, context);
                }
            }
        }
        mt.exit(false);
        TRACE.exit1(METHOD);

        // The list might contain duplicates.
        return aglist;
    }


    /**
     * Calculates all controlled ObjectGroups for a Principal based on
     * ControlledObjectGroupRefs, ControlledObjectGroupRuleRef in both
     * Principal and AdminRoles it belongs to.
     * <p>
     * If options flatten is set to true, then the implied controlled
     * ObjectGroups resulting from subgroup policies in Admin Roles will
     * be included.
     * <p>
     * Note: No duplicate Objects are returned in the list.
     * <p>
     *
     * @param principal
     *            The Principal for which to calculate.
     * @param context
     *            The Lighthouse Context
     * @param options
     *            the optional flags
     * @return a list of ObjectRef of the controlled ObjectGroup to which the
     *         Principal belongs.
     * @throws GarrefenException
     */
    public static List getAllControlledObjectGroups(Principal principal,
                                                    LighthouseContext context,
                                                    Map options)
        throws GarrefenException
    {
        final String METHOD = "getAllControlledObjectGroups";
        TRACE.entryMsg1(METHOD, "principal={0}", principal.getName());

        MethodTimer mt =
            new MethodTimer("getAllControlledObjectGroups( "
                + principal.getName() + " )", CLASS);

        boolean flatten = (options != null && "true".equals((String) options
            .get("flatten")));

        // A Set is used so that a group reached through several roles or rules appears once. The
        // returned list has no defined order.
        Set temp = new HashSet();

        if (principal != null && context != null) {
            // The principal's own refs and rule-driven refs get no subgroup policy. When
            // flattened, every group below them qualifies.
            addControlledObjectGroupList(context,
                                         principal
                                             .getControlledObjectGroupRefs(),
                                         null,
                                         null,
                                         temp,
                                         flatten);

            if (principal.getAdminRoleRefs() != null) {
                // Get any additional Controlled ObjectGroups from the
                // Admin Roles that the user belongs to and add it to the
                // final collection
                List arrefs = principal.getAdminRoleRefs();
                for (int i = 0; i < arrefs.size(); i++) {
                    ObjectRef arref = (ObjectRef) arrefs.get(i);
                    AdminRole ar =
                        (AdminRole) context.getObject(Type.ADMIN_ROLE, arref
                            .getId());

                    // Get subgroup membership policy for include and exclude
                    // policies
                    Map cogininfo =
                        ar.getControlledObjectSubGroupObjectGroups("include");
                    Map cogexinfo =
                        ar.getControlledObjectSubGroupObjectGroups("exclude");

                    addControlledObjectGroupList(context,
                                                 ar.getControlledObjectGroupRefs(),
                                                 cogininfo,
                                                 cogexinfo,
                                                 temp,
                                                 flatten);

                    ObjectRef cogsRuleRef =
                        ar.getControlledObjectGroupsRuleRef();
                    if (cogsRuleRef != null) {
                        List arcoglist =
                            getRuleDrivenObjectRefs(cogsRuleRef,
                                                    Type.OBJECT_GROUP,
                                                    principal.getName(),
                                                    context);
                        addControlledObjectGroupList(context,
                                                     arcoglist,
                                                     null,
                                                     null,
                                                     temp,
                                                     flatten);
                    }
                }
            }
        }
        mt.exit(false);
        TRACE.exit1(METHOD);
        // No groups gives null rather than an empty list, matching getAllAdminGroups.
        if (temp.size() == 0) {
            return null;
        }
        return new ArrayList(temp);
    }

    /**
     * This method runs the rule with the name specified in the ruleRef and
     * returns a list of ObjectRefs for each object name returned.
     *
     * @param ruleRef
     *            The ref to the rule to run. Must be of type RULE. Must not be
     *            null.
     * @param type
     *            The type of Object to retrieve and add to list. Must not be
     *            null.
     * @param userName
     *            The name of the user off of whose view the rules are run.
     * @param context
     *            The Lighthouse context to use to load the user view. Must not
     *            be null.
     * @throws GarrefenException
     */
    public static List getRuleDrivenObjectRefs(
                                               ObjectRef ruleRef,
                                               Type type,
                                               String userName,
                                               LighthouseContext context)
        throws GarrefenException
    {
        final String METHOD = "getRuleDrivenObjectRefs";
        TRACE.entryMsg1(METHOD, "rule={0}, type={1}, userName={2}", ruleRef
            .getName(), type.toString(), userName);

        MethodTimer mt =
            new MethodTimer("getRuleDrivenObjectRefs( " + ruleRef.getName()
                + ":" + type.getName() + ":" + userName + " )", CLASS);

        List oreflist = null;
        Object orefsRuleResult = null;
        try {
            orefsRuleResult =
                callInternalRule(ruleRef.getName(),
                                 getUserViewArgs(context, ruleRef, userName),
                                 context.getCache());
        } catch (GarrefenException ex) {
            // A missing rule is only logged and skipped when the user is
            // one of the admins; otherwise the error is rethrown.
            List messages = ex.getMessages();
            boolean isAdmin = false;
            if ((messages != null)
                && (messages.size() == 1)
                && (messages.get(0) instanceof Message)
                && (((Message) messages.get(0)).getId() == "SES_UNRESOLVED_RULE")) {
                ObjectCache cache = context.getCache();
                List admins = cache.getAdmins();

                for (int i = 0; i < admins.size(); i++) {
                    WSUser admin = (WSUser) admins.get(i);
                    if (admin.getName().equals(userName)) {
                        Syslog syslog = SyslogManager.getLogger(Component.LOGGING);
                        syslog.error("LOGI00", ex, "SES_UNRESOLVED_RULE", ruleRef.getName());
                        isAdmin = true;
                        break;
                    }
                }
            }
            if (!isAdmin) {
                // The timer is closed as failed before rethrowing, so timing is recorded on this
                // path too.
                mt.exit(true);
                TRACE.exit1(METHOD);
                throw ex;
            }
        }

        // A null rule result gives null, not an empty list. A String result gives one ref and a
        // List gives one ref per element, each element cast to String. A result of any other type
        // gives an empty list.
        if (orefsRuleResult != null) {
            oreflist = new ArrayList();
            if (orefsRuleResult instanceof String) {
                addObjectRef(type,
                             (String) orefsRuleResult,
                             ruleRef.getName(),
                             context,
                             oreflist);
            } else if (orefsRuleResult instanceof List) {
                for (int j = 0; j < ((List) orefsRuleResult).size(); j++) {
                    addObjectRef(type,
                                 (String) ((List) orefsRuleResult).get(j),
                                 ruleRef.getName(),
                                 context,
                                 oreflist);
                }
            }
        }
        mt.exit(false);
        TRACE.exit1(METHOD);
        return oreflist;
    }

    /**
     * @param type
     * @param name
     * @param rulename
     * @param context
     * @param oreflist
     * @throws GarrefenException
     */
    private static void addObjectRef(
                                     Type type,
                                     String name,
                                     String rulename,
                                     LighthouseContext context,
                                     List oreflist)
        throws GarrefenException
    {
        PersistentObject po = null;

        // A null type, name or context adds nothing and raises nothing, so a null entry in a
        // rule's result list is skipped without error.
        if (type == null || name == null || context == null) {
        } else {
            po = context.getObjectIfExists(type, name);

            // A name the rule returns that matches no existing object aborts the whole
            // calculation, after logging, rather than being skipped. A caller such as
            // getAllAdminGroups therefore gets no partial list.
            if (po == null) {
                String[] margs = new String[3];

                margs[0] = type.getName();
                margs[1] = name;
                margs[2] = rulename;

                GarrefenException ex =
                    new GarrefenException(new Message("SES_OBJECT_RETURNED_FROM_RULE_NOT_FOUND", margs));
                // log the exception
                Syslog syslog = SyslogManager.getLogger(Component.LOGGING);
                syslog.error("LOGI00", ex, "SES_OBJECT_RETURNED_FROM_RULE_NOT_FOUND", type.getName(), name, rulename);

                throw ex;
            } else {
                oreflist.add(new ObjectRef(po));
            }
        }
    }

    /**
     * Gets the user view of a user, to be used as the arguments when
     * evaluating a rule.
     *
     * @param context
     *            the Lighthouse Context. With a loginContext. Must not be null.
     * @param ruleRef
     *            the ref to the rule that will be evaluated
     * @param userName
     *            name of the user to retrieve. Must not be null.
     * @throws GarrefenException
     */
    public static GenericObject getUserViewArgs(
                                                LighthouseContext context,
                                                ObjectRef ruleRef,
                                                String userName)
        throws GarrefenException
    {
        final String METHOD = "getUserViewArgs";
        TRACE.entryMsg1(METHOD, "userName={0}", userName);

        MethodTimer mt =
            new MethodTimer("getUserViewArgs( " + userName + " )", CLASS);

        GenericObject args = null;

        if (context != null) {
            // Call the UserViewer with a fetchless form to get an ARGs
            // GenericObject to use when evaluating the rules sent as an Option
            Map options = new HashMap();
            options.put("NoFetch", "true");
            options.put("NoFormDerviation", "true");
            options.put("NoFormExpansion", "true");
            options.put("SkipRoleRefresh", "true");
            options.put("SkipRoleAttrs", "true");
            options.put("IncludeAvailable", "false");
            options.put("IncludeDiscovery", "false");
            options.put("NoUpdateAttributes", "true");
            options.put("NoPasswordAttributes", "true");

            boolean accountArgFound = false;
            boolean accountInfoArgFound = false;
            boolean updateArgFound = false;
            boolean passwordArgFound = false;

            // Optimize fetch only the data needed for rule eval
            Rule rule =
                (Rule) context.getObjectIfExists(Type.RULE, ruleRef
                    .getIdOrName());
            if (rule != null) {
                // Customer rule may still look at any of the args, so set
                // options to include requested parts of the user view

                // The rule's arg list could contain 'accounts.*',
                // 'accountInfo.*', 'update.*', 'password.*'
                // We will catch it with .startsWith
                List ruleargs = rule.getArguments();
                // A rule with no argument list, or no rule found at all, sets none of the account
                // options. The view then includes account and account info attributes, while
                // password attributes stay off.
                if (ruleargs != null) {
                    for (int i = 0; i < ruleargs.size(); i++) {
                        Rule.Argument rulearg =
                            (Rule.Argument) ruleargs.get(i);

                        if (rulearg.getName() != null) {
                            if (rulearg.getName().startsWith("accounts")) {
                                accountArgFound = true;
                            } else if (rulearg.getName().startsWith("accountInfo")) {
                                accountInfoArgFound = true;
                            } else if (rulearg.getName().startsWith("update")) {
                                updateArgFound = true;
                            } else if (rulearg.getName().startsWith("password")) {
                                passwordArgFound = true;
                            }

                        }
                    }

                    // The order of these four checks matters. For rule arguments ["update.x"],
                    // NoAccountAttributes is first put because no "accounts" argument was seen,
                    // then removed because of "update". For ["accounts.x"], only
                    // NoAccountInfoAttributes is set. "accountInfo.x" does not match the
                    // "accounts" prefix, because the eighth character differs.
                    if (!accountArgFound) {
                        options.put("NoAccountAttributes", "true");
                    }
                    if (!accountInfoArgFound) {
                        options.put("NoAccountInfoAttributes", "true");
                    }
                    if (updateArgFound) {
                        options.remove("NoAccountAttributes");
                    }
                    if (passwordArgFound) {
                        options.remove("NoPasswordAttributes");
                    }
                }
            }

            // Use an empty form to keep the view slim.
            options.put("Form", "Empty Form");
            // The view is requested by the name "UserViewer:" followed by the user's name.
            args = context.getView("UserViewer:" + userName, options);

            if (args != null) {
                // The context is put into the view so that a rule can reach it through its
                // "context" argument.
                args.put("context", context);
            }
        }

        mt.exit(false);
        TRACE.exit1(METHOD);

        return args;
    }

    /**
     * This is a helper method to run a rule.
     *
     * @param name
     *            The rule name
     * @param args
     *            The user Object view
     * @param cache
     *            The ObjectCache used to find the rule.
     * @throws GarrefenException
     */
    public static Object callInternalRule(
                                          String name,
                                          Map args,
                                          ObjectCache cache)
        throws GarrefenException
    {
        final String METHOD = "callInternalRule";
        TRACE.entry1(METHOD);

        MethodTimer mt =
            new MethodTimer("callInternalRule( " + name + " )", CLASS);

        Object value = null;

        // A null name returns null without looking up or running anything.
        if (name != null) {
            if (TRACE.level1(METHOD)) {
                TRACE.info1(METHOD, "\nInvoking Rule '" + name + "'\n");
            }

            Rule rule = Rule.findRule(cache, name);

            // getRuleDrivenObjectRefs looks for this exact message id to decide whether a missing
            // rule may be skipped.
            if (rule == null) {
                Object[] margs = new Object[1];
                margs[0] = name;

                throw new GarrefenException(new Message(
                                                       "SES_UNRESOLVED_RULE",
                                                       margs));
            } else {
                // Each evaluation gets a fresh ExState, so no expression state carries over
                // between rule calls.
                ExState state = new ExState();
                value = rule.eval(state, args);

                // The result is rendered with toString only when tracing is enabled at this level.
                if (TRACE.level1(METHOD)) {
                    if (value != null) {
                        TRACE.info1(METHOD, "\nRule " + name + " results = "
                            + value.toString() + "\n");
                    } else {
                        TRACE.info1(METHOD, "\nRule " + name + " results = "
                            + "No Results Returned\n");
                    }
                }
            }
        }
        mt.exit(false);
        TRACE.exit1(METHOD);

        return value;

    }

    /**
     * Set the explicitly specified Locale for this user. This does not check if
     * the locale is a supported GUI editing locale. It is up to the caller to
     * check this.
     *
     * @param user
     *            the user whose explicitly specified Locale is to be set
     * @param locale
     *            the locale to set
     */
    public static void setExplicitLocale(Principal user, Locale locale) {
        String localeId = null;

        if (locale != null) {
            localeId = Locales.localeToString(locale);
        }

        // A null locale, or one that converts to no id, removes the property instead of storing an
        // empty value.
        if (localeId == null) {
            user.removeProperty("idm_userLocale");
        } else {
            // The property key must stay the same as the one read in getExplicitLocale.
            user.setProperty("idm_userLocale", localeId);
        }
    }

    /**
     * Set the last specified Login Locale for this user
     *
     * @param user
     *            the user whose last specified Login Locale is to be set
     * @param locale
     *            the locale to set
     */
    public static void setLastLoginLocale(Principal user, Locale locale) {
        String localeId = null;

        if (locale != null) {
            localeId = Locales.localeToString(locale);
        }

        if (localeId == null) {
            user.removeProperty("idm_lastLoginLocale");
        } else {
            // The property key must stay the same as the one read in getLastLoginLocale.
            user.setProperty("idm_lastLoginLocale", localeId);
        }
    }

    /**
     * Get the explicitly specified Locale for this user.
     *
     * @param user
     *            the user whose explicitly specified Locale is to be retrieved
     */
    public static Locale getExplicitLocale(Principal user) {
        String localeId =
            user.getPropertyAsString("idm_userLocale");

        // The locale is rebuilt from the stored id string, the same form written by
        // setExplicitLocale.
        return Locales.stringToLocale(localeId);
    }

    /**
     * Get the last used Login Locale for this user.
     *
     * @param user
     *            the user whose last used Login Locale is to be retrieved
     */
    public static Locale getLastLoginLocale(Principal user) {
        String localeId = user
            .getPropertyAsString("idm_lastLoginLocale");

        return Locales.stringToLocale(localeId);
    }

    /**
     * This is a helper method to determine if the passed in User has the
     * caller in its management chain.
     *
     * @param ctx
     *            the LH context to use to load the user's manager. Must not be
     *            null.
     * @param userName
     *            String name of the user
     * @param options
     *            the optional flags
     * @throws GarrefenException
     */
    public static boolean isSubordinate(
                                        LighthouseContext ctx,
                                        String userName,
                                        Map options)
        throws GarrefenException
    {

        if (ctx == null) {
            return false;
        }

        if (userName == null) {
            return false;
        }

        // optional limit on how far up the management chain to look
        int maxDepth = -1;
        try {
            if ((options != null) && (options.get("lastLevel") != null)) {
                Object obj = options.get("lastLevel");
                if (obj instanceof String) {
                    maxDepth = Integer.parseInt((String) obj);
                }
                // Only String and Integer values of lastLevel are read. Any other type leaves the
                // limit unset.
                if (obj instanceof Integer) {
                    maxDepth = (Integer) obj;
                }
            }
        } catch (NumberFormatException nfe) {
            // ignoring any parsing exceptions
        }

        boolean foundCaller = false;
        // A context with no user can never be a manager, so the answer is false.
        String caller = ctx.getUser();
        if (caller == null) {
            return foundCaller;
        }

        // cnt is the number of the management level being checked: 1 for the user's direct
        // manager, 2 for that manager's manager. With lastLevel 2, the loop stops before comparing
        // the third manager. A lastLevel of zero or below, or a missing or unparseable one, leaves
        // only the fixed cap of 100 levels.
        int cnt = 1;
        WSUser user = (WSUser) ctx.getObjectIfExists(Type.USER, userName);
        while (user != null && !foundCaller) {
            String manager = user.getIdmManagerName();
            // check for no self management,
            // the max depth of management chain
            if (manager == null || manager.equalsIgnoreCase(user.getName())
                || (cnt > 100) || (maxDepth > 0 && cnt > maxDepth)) {
                break;
            } else if (caller.equalsIgnoreCase(manager)) {
                foundCaller = true;
                break;
            } else {
                // A manager name that matches no existing user ends the loop with false.
                user = (WSUser) ctx.getObjectIfExists(Type.USER, manager);
                cnt++;
            }
        }

        return foundCaller;
    }

    /**
     * Flatten a current list to make it deep, regardless of how deeply nested
     * the AdminGroups are.
     * <p>
     * Note : Modifies already existing aglist.
     *
     * @param aglist
     *            The list of AdminGroups to flatten, the list will have the
     *            same or greater length, but all nesting will be lost since the
     *            AdminGroupRefs will be sorted up to contain only one level of
     *            references. Must not be null.
     * @param context
     *            The Lighthouse Context for this user. Must not be null.
     */
    private static void flattenAdminGroupList(List aglist,
                                              LighthouseContext context)
        throws GarrefenException
    {
        final String METHOD = "flattenAdminGroupList";
        TRACE.entry1(METHOD);

        MethodTimer mt = new MethodTimer("flattenAdminGroupList", CLASS);

        if (aglist != null) {
            // The size is re-read on every pass because addNestedAdminGroupRefs appends to this
            // same list while it is being walked. Appended entries are visited again.
            for (int i = 0; i < aglist.size(); i++) {
                ObjectRef agref = (ObjectRef) aglist.get(i);
                addNestedAdminGroupRefs(agref, aglist, context);
            }
        }
        mt.exit(false);
        TRACE.exit1(METHOD);
    }

    /**
     * Get the nested AdminGroups for each of the passed in AdminGroupRef.
     *
     * @param agref
     *            The ObjectRef for a single AdminGroup.
     * @param aglist
     *            The Flat List for the AdminGroups that you want built up.
     * @param context
     *            the Lighthouse Context. Must not be null.
     */
    private static void addNestedAdminGroupRefs(ObjectRef agref,
                                                List aglist,
                                                LighthouseContext context)
        throws GarrefenException
    {
        final String METHOD = "addNestedAdminGroupRefs";
        TRACE.entry1(METHOD);
        MethodTimer mt = new MethodTimer("addNestedAdminGroupRefs", CLASS);

        if (agref != null) {
            AdminGroup ag =
                (AdminGroup) context.getObject(Type.ADMIN_GROUP, agref.getId());
            List nestedAgrefs = ag.getAdminGroupRefs();
            if (nestedAgrefs != null) {
                for (int j = 0; j < nestedAgrefs.size(); j++) {
                    ObjectRef nestedAgref = (ObjectRef) nestedAgrefs.get(j);
                    // Only newly found nested refs are checked against the list. Duplicates
                    // already in the list before flattening remain.
                    if (!aglist.contains(nestedAgref)) {
                        aglist.add(nestedAgref);
                        // The recursion runs only for a newly added ref. A ref already in the
                        // list is reached by the flattening loop.
                        addNestedAdminGroupRefs(nestedAgref, aglist, context);
                    }
                }
            }
        }
        mt.exit(false);
        TRACE.exit1(METHOD);
    }

    /**
     * Adds the list of controlled object groups, flattening the list,
     * if necessary
     *
     * @param context: the current context
     * @param oglist: the object group list
     * @param ogincludeinfo: for each parent, contains a list of allowable children (for include policy)
     * @param ogexcludeinfo: for each parent, contains a list of excluded children (for exclude policy)
     * @param results: the results list to return
     * @param flatten: true for flatten
     * @throws GarrefenException
     */
    private static void addControlledObjectGroupList(LighthouseContext context,
                                                     List oglist,
                                                     Map ogincludeinfo,
                                                     Map ogexcludeinfo,
                                                     Set results,
                                                     boolean flatten)
    throws GarrefenException {
        if (oglist != null) {
            if (flatten) {
                // With flatten, oglist serves as a set of roots, and all qualifying descendants in
                // the system are added. Without it, exactly the refs in oglist are added and the
                // policies are not used.
                flattenControlledObjectGroupList(context, oglist,
                        ogincludeinfo, ogexcludeinfo, results);
            }
            else {
                // Add the list directly to the results list (set).
                results.addAll(oglist);
            }
        }
    }

    /**
     * Adds all of the object groups for the passed in list and group
     * membership policy to the passed in flattenedoglist.  Used when
     * the flatten option was passed in.
     *
     * Algorithm:
     *   for each objectgroup G in the system
     *     set ancestor = G
     *     while (ancestor != null)
     *       note whether ancestor is in oglist
     *       if ancestor has a parent
     *         if ancestor is not in ogincludeinfo[parent] (when present)
     *         or ancestor is in ogexcludeinfo[parent] (when present)
     *         then
     *           G is not OK, stop
     *         ancestor = parent
     *       else
     *         ancestor = null
     *     add G to flattenedoglist if G or any ancestor is in oglist
     *     and G is OK
     *
     * @param context: the current context
     * @param oglist: the object group list
     * @param ogincludeinfo: for each parent, contains a list of allowable children (for include policy)
     * @param ogexcludeinfo: for each parent, contains a list of excluded children (for exclude policy)
     * @param flattenedoglist: the results set to add to
     * @throws GarrefenException
     */
    private static void flattenControlledObjectGroupList(
                                            LighthouseContext context,
                                            List oglist,
                                            Map ogincludeinfo,
                                            Map ogexcludeinfo,
                                            Set flattenedoglist)
        throws GarrefenException {

        final String METHOD = "flattenControlledObjectGroupList";
        TRACE.entry1(METHOD);

        MethodTimer mt = new MethodTimer("flattenControlledObjectGroupList", CLASS);

        // Every object group in the cache is scanned on each call, not only the descendants of
        // oglist. A null cache list adds nothing.
        List allObjectGroups = context.getCache().getObjects(Type.OBJECT_GROUP);

        if (allObjectGroups != null) {
            if (oglist != null) {
                Iterator it = allObjectGroups.iterator();
                while (it.hasNext()) {
                    ObjectGroup group = (ObjectGroup)it.next();

                    // A group qualifies when it, or any group above it, is in oglist, and every
                    // parent-child link up to the root passes the subgroup policy. Links above the
                    // listed group also count. Example: chain Top > Mid > Leaf, oglist [Mid], and
                    // Mid's include list [Leaf], with no policy on Top. Then Mid and Leaf are
                    // added, but a sibling of Leaf not in that include list is not.
                    boolean atLeastOneAncestor = false;
                    boolean allAncestorsOK = true;

                    ObjectGroup ancestor = group;
                    while (ancestor != null) {
                        ObjectRef ancestorRef = ObjectRef.create(ancestor);

                        // if one of the ancestors is on the object group list, then
                        // the object group qualifies.
                        if (atLeastOneAncestor == false) {
                            atLeastOneAncestor = oglist.contains(ancestorRef);
                        }

                        ObjectRef parentRef = getParentRef(ancestor);

                        if (parentRef != null) {
                            // Get subgroup membership policy for include and exclude
                            // policies

                            List ogincludelist = (ogincludeinfo != null) ? (List)ogincludeinfo.get(parentRef.getId()) : null;
                            List ogexcludelist = (ogexcludeinfo != null) ? (List)ogexcludeinfo.get(parentRef.getId()) : null;

                            // A link passes when the parent has no include list or lists this
                            // child, and when the parent has no exclude list or does not list this
                            // child. Missing policy maps mean every link passes.
                            boolean ok = ((ogincludelist == null || (ogincludelist != null && ogincludelist.contains(ancestorRef))) &&
                                          (ogexcludelist == null || (ogexcludelist != null && ogexcludelist.contains(ancestorRef) == false)));
                            if (ok == false) {
                                // If one of the subgroups does not fit the includes/excludes,
                                // the group is not added.
                                allAncestorsOK = false;
                                break;
                            }

                            // Move up the chain.
                            // Not every object group has a parent.
                            ancestor = (ObjectGroup)context.getObject(Type.OBJECT_GROUP, parentRef.getId());
                        } else {
                            // Break out of loop
                            ancestor = null;
                        }
                    }

                    if (atLeastOneAncestor == true && allAncestorsOK == true) {
                        // Add this group
                        flattenedoglist.add(ObjectRef.create(group));
                    }
                }
            }
        }
        mt.exit(false);
        TRACE.exit1(METHOD);
    }

    /**
     * Get the parent of specified objectGroup. Only the first member object
     * group is used. Return null if there is no parent.
     *
     * @param objectGroup Get the parent of this group.
     */
    private static ObjectRef getParentRef(ObjectGroup objectGroup) {
        List mogreflist = objectGroup.getMemberObjectGroupRefs();

        if (mogreflist == null || mogreflist.size() == 0) {
            return null;
        }

        // Only the first member object group ref is taken as the parent. Any further refs play no
        // part in walking up the chain.
        ObjectRef ref = (ObjectRef) mogreflist.get(0);

        return ref;
    }

}
