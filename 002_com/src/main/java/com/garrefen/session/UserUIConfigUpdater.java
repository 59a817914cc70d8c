/*
 * Runs an import command that edits the UserUIConfig configuration object under the "upgrade" lock
 * and can derive other repository objects from it. process checks UserUIConfig out, applies the
 * "add" entries and then the "remove" entries of the command map through updateUIConfig, then runs
 * at most one conversion chosen from the "convert" map. The conversions are building a
 * search-defaults form library, customizing two search forms and repointing SystemConfiguration,
 * or moving index attributes into inline User attributes. Conversions that touch
 * SystemConfiguration check it out separately while UserUIConfig stays checked out. UserUIConfig
 * is checked in last, followed by a server cache bump and refresh.
 */
package com.garrefen.session;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.expression.ExDefun;
import com.garrefen.expression.ExValueNode;
import com.garrefen.object.Attribute;
import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.repository.Repository;
import com.garrefen.server.Server;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserUIConfigUpdater implements ImportCommand {

    public static final String code_id =
        "$Id: UserUIConfigUpdater.java,v 1.11 2008/11/05 21:56:55 jdoe Exp $";

    public static final String CLASS = "com.garrefen.session.UserUIConfigUpdater";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    private static final Syslog SYSLOG = SyslogManager.getLogger(Component.SERVER);

    /**
     * Every checkout, checkin, unlock and add in this class passes this same name, so each release
     * must use the name the matching checkout used.
     */
    private static final String LOCK_NAME = "upgrade";

    /**
     * Stored as the comments of the generated search-defaults form; it documents the six functions
     * that generateUserSearchDefaults adds, in the same order they are added.
     */
    private static final String searchLibraryComment =
        "This form library defines a number of default values used\n" +
        "by the user search forms (both query and result), taking\n" +
        "the place of the search related attributes formerly located\n" +
        "in UserUIConfig.\n\n" +
        "To make simple, global changes to the user search forms,\n" +
        "modify the functions defined here.  To make more complex or\n" +
        "localized changes, customize the appropriate form.\n\n" +
        "Future upgrades will attempt to preserve changes made to\n" +
        "this object as best as is possible.\n\n" +
        "The following functions are defined here:\n\n" +
        "- getSearchableAttrConditionCount\n\n" +
        "  Returns the number of attribute conditions to display\n" +
        "on the user search query form.\n\n" +
        "- getSearchableAttrs\n\n" +
        "  Returns the searchable attributes displayed in the search\n" +
        "form.  The value returned is treated as a value map; each\n" +
        "consecutive pair in the list identifies the attribute\n" +
        "and associates a display label with it.\n\n" +
        "- getDefaultSearchAttr\n\n" +
        "  Returns the searchable attribute to which the user search\n" +
        "forms should default.\n\n" +
        "- getSearchOperators\n\n" +
        "  Returns the search operators which will be selectable for\n" +
        "searchable attributes in the search form. The value returned\n" +
        "is treated as a value map; each consecutive pair in the list\n" +
        "identifies the operator and associates a display label with it.\n\n" +
        "- getResultColumns\n\n" +
        "  Returns the summary attributes to display in the results\n" +
        "table, in the order they should be displayed.  The value\n" +
        "returned is treated as a value map; each consecutive pair\n" +
        "in the list identifies the attribute and associates a\n" +
        "display label with it.\n\n" +
        "  NOTE: The default forms will always insert the user name\n" +
        "as the first column.  To get different behavior, customize\n" +
        "the appropriate form(s).\n\n" +
        "- getResultSortColumn\n\n" +
        "  Returns the index of the default sorting column in the\n" +
        "results table.";

    /**
     * Process the import commands.
     * @param ctx  The context in which to do the import.
     * @param args A map containing the import command.
     */
    public void process(ImporterContext ctx, Map args)
        throws GarrefenException {

        final String METHOD = "process";
        TRACE.entryMsg1(METHOD, "ctx={0}, args={1}", ctx, args);

        Repository repo = ctx.getRepository();
        // UserUIConfig is checked out before any change. Every path must end in either checkin or
        // unlock of this object, which the checkedIn flag and the finally block ensure even when a
        // helper throws.
        Configuration currentUIConfig = (Configuration)repo.checkout
            (Type.CONFIGURATION, "#ID#Configuration:UserUIConfig", LOCK_NAME);
        boolean checkedIn = false;
        try {
        // All helpers below read and modify this extension object, and its edits are stored
        // through the checkin of currentUIConfig.
        UserUIConfig uiconfig = (UserUIConfig)currentUIConfig.getExtension();

        // With no entries in args nothing is changed, but the object is still checked in and the
        // server still refreshed.
        if (Util.size(args) > 0) {
            // Adds run before removes, so for a list-valued tag a value named in both ends up
            // absent. Example: current [a], add [b], remove [b] gives [a].
            String command = "add";// Look for add first
            GenericObject adds = (GenericObject)args.get(command);
            if ( Util.size(adds) > 0 ) updateUIConfig(adds, uiconfig, command);

            command = "remove";// Look for remove next
            GenericObject removes = (GenericObject)args.get(command);
            if ( Util.size(removes) > 0 ) updateUIConfig(removes, uiconfig, command);

            GenericObject converts = (GenericObject)args.get("convert");
            TRACE.info4(METHOD, "converts={0}", converts);
            int numConverts = Util.size(converts);
            TRACE.info3(METHOD, "numConverts={0}", numConverts);
            // Only one conversion runs per call, chosen in the order searchDefaults, searchForms,
            // RepoIndexAttrs. For example, a convert map holding both searchForms and
            // RepoIndexAttrs customizes the forms and leaves the index attributes alone. The first
            // two require a non-null string value, the last only the key's presence.
            if (numConverts > 0) {
                if (converts.getString("searchDefaults") != null) {
                    generateUserSearchDefaults(repo, uiconfig);
                } else if (converts.getString("searchForms") != null) {
                    customizeSearchForms(repo, uiconfig);
                } else if (converts.containsKey("RepoIndexAttrs")) {
                    // convertRepoIndexAttrs empties the index attributes on uiconfig, and that
                    // change is stored only by the checkin of UserUIConfig below.
                    convertRepoIndexAttrs(uiconfig, repo);
                }
            }
        }

        // Checkin happens whether or not anything changed. checkedIn is set only after it returns,
        // so a failing checkin still leaves the finally block to unlock.
        repo.checkin(currentUIConfig, LOCK_NAME);
        checkedIn = true;
        } finally {
            if (!checkedIn) {
                repo.unlock(Type.CONFIGURATION, currentUIConfig.getId(), LOCK_NAME);
            }
        }

        // Reached only after a successful checkin: the server is told configuration objects
        // changed and is asked to reload UserUIConfig.
        Server server = ctx.getServer();
        server.bumpCacheConsistencyNumber(Type.CONFIGURATION);
        server.refreshUserUIConfig();

        TRACE.exit1(METHOD);
    }


    /**
     * Applies one command map to uiconfig, where each key is a tag and each value the data to add
     * or remove. A tag that has a current value and list values on both sides gets a per-element
     * merge. A tag with no current value can only be set, and only by the add command for four
     * known tags. Null keys or values and RepoIndexAttrs entries are skipped, and other tags are
     * ignored.
     */
    private void updateUIConfig(GenericObject updates, UserUIConfig uiconfig, String command) {
        String METHOD = "updateUIConfig";
        TRACE.entryMsg2(METHOD, "updates={0}, uiconfig={1}, command={2}",
                        updates, uiconfig, command);
        if ( Util.size(updates) > 0 ) {

            for(Iterator iter = updates.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry)iter.next();

                String tagname = (String)entry.getKey();
                Object newval = entry.getValue();

                // Skip, nothing to do...empty tagname or empty new value
                if ( tagname == null || newval == null) continue;

                // RepoIndexAttrs, in any letter case, is never merged here; it changes only
                // through the RepoIndexAttrs convert entry handled in process.
                if ("RepoIndexAttrs".equalsIgnoreCase(tagname)) {
                    TRACE.info1(METHOD, "RP_SKIP_REPOINDEXATTRS");
                    continue;
                }

                Object curval = getCurrentVal(tagname, uiconfig);

                if ( curval != null ) {
                    // Need to check if the properties exist...if so and it already
                    // equals the new value...then don't add, if not add to the current
                    if ( curval instanceof List && newval instanceof List ) {
                        // The merge edits curvalList in place and calls no setter, and the
                        // contains checks keep add from inserting duplicates. Example: current [a,
                        // b], add [b, c] gives [a, b, c]; then remove [a, x] gives [b, c], and the
                        // absent x is ignored. List.remove(Object) drops only the first equal
                        // element.
                        List newvalList = (List)newval;
                        List curvalList = (List)curval;
                        for (int i=0; i < newvalList.size(); i++) {
                            if ( "add".equalsIgnoreCase(command) ) {
                                if (!curvalList.contains(newvalList.get(i))) {
                                    curvalList.add(newvalList.get(i));
                                }
                            } else if ( "remove".equalsIgnoreCase(command) ) {
                                if ( curvalList.contains(newvalList.get(i)) ) {
                                    curvalList.remove(newvalList.get(i));
                                }
                            }
                        }
                    } else if ( tagname.equalsIgnoreCase("UserListViewer") ) {
                        // An existing UserListViewer changes only under the replace command and
                        // only when the text differs; add and remove leave it as it is.
                        String newvalStr = (String)newval;
                        String curvalStr = (String)curval;
                        if ("replace".equalsIgnoreCase(command)) {
                            if (!curvalStr.equals(newvalStr)) {
                                uiconfig.setUserListViewer(newvalStr);
                            }
                        }
                    }
                } else {

                    // Need to do specific add
                    if ( "add".equalsIgnoreCase(command) ) {
                        // Reached only when getCurrentVal returned null, meaning unset for the two
                        // tags it looks up and always for every other tag. Values are cast to
                        // ArrayList, Map or String, so a value of another type for these tags
                        // throws ClassCastException.
                        if ( tagname.equalsIgnoreCase("PolicyPasswordAttributeNames") ) {
                            uiconfig.setPolicyPasswordAttributeNames((ArrayList)newval);
                        } else if ( tagname.equalsIgnoreCase("PolicyOtherAttributeNames") ) {
                            uiconfig.setPolicyOtherAttributeNames((ArrayList)newval);
                        } else if ( tagname.equalsIgnoreCase("ListViewAttributes") ) {
                            uiconfig.setListViewAttributes((Map)newval);
                        } else if ( tagname.equalsIgnoreCase("UserListViewer") ) {
                            uiconfig.setUserListViewer((String)newval);
                        }
                    }
                }
            }
        }
        TRACE.exit2(METHOD);
    }

    /**
     * Returns a value only for PolicyAccountAttributeNames and UserListViewer, matched
     * case-sensitively, and null for every other tag. A tag such as PolicyPasswordAttributeNames
     * therefore always goes to the set-on-add branch of updateUIConfig.
     */
    private Object getCurrentVal(String tagname, UserUIConfig uiconfig) {
        Object curval = null;

        // Look for simple case...mostly list case
        if ( "PolicyAccountAttributeNames".equals(tagname) ) {
            curval = uiconfig.getPolicyAccountAttributeNames();
        } else if ( "UserListViewer".equals(tagname) ) {
            curval = uiconfig.getUserListViewer();
        }
        return curval;
    }

    /**
     * Builds a form expression defining a named zero-argument function whose body is a single
     * value node wrapping value. For example, ("getResultSortColumn", 2) gives a function whose
     * body is the constant 2.
     */
    private Form.Expression generateFunction(String name, Object value) {
        Form.Expression expression = new Form.Expression();
        ExDefun function = new ExDefun();
        function.setName(name);
        function.setArgCount(0);
        function.addChild(new ExValueNode(value));
        expression.setNode(function);
        return expression;
    }

    /**
     * Builds a flat list of name/label pairs, two entries per search attribute, in the order
     * UserUIConfig lists them. Known attributes use the Attribute's name and display name; unknown
     * ones repeat the raw name. Example: [lastName, dept], where only lastName resolves to an
     * Attribute named lastName labelled "Last Name", gives [lastName, Last Name, dept, dept].
     */
    private List generateSearchableAttrValueMap(UserUIConfig uiconfig) {

        List attrs = uiconfig.getFindUserSearchAttributes();
        List searchableAttrs = new ArrayList(2 * attrs.size());
        for (Iterator iter = attrs.iterator() ; iter.hasNext() ; ) {
            String attrName = (String)iter.next();
            Attribute attr = Attribute.findAttribute(attrName);
            if (attr != null) {
                searchableAttrs.add(attr.getName());
                searchableAttrs.add(attr.getDisplayName());
            } else {
            	searchableAttrs.add(attrName);
            	searchableAttrs.add(attrName);
            }
        }

        return searchableAttrs;
    }

    /**
     * Pairs each match operator with the display-name key at the same position, giving [op1, key1,
     * op2, key2, ...]. Iteration follows the operator list, so the key list must be at least as
     * long: a shorter one makes nameIter.next() throw NoSuchElementException, and extra keys are
     * ignored.
     */
    private List generateSearchOperatorValueMap(UserUIConfig uiconfig) {

        List operators = uiconfig.getFindMatchOperators();
        List operatorNames = uiconfig.getFindMatchOperatorDisplayNameKeys();

        List searchOp = new ArrayList(2 * operators.size());
        Iterator opIter = operators.iterator();
        Iterator nameIter = operatorNames.iterator();
        while (opIter.hasNext()) {
            searchOp.add(opIter.next());
            searchOp.add(nameIter.next());
        }

        return searchOp;
    }

    /**
     * Same pairing as generateSearchableAttrValueMap, applied to the result columns. Their order
     * is kept, matching the display order described for getResultColumns.
     */
    private List generateResultColumnValueMap(UserUIConfig uiconfig) {

        List attrs = uiconfig.getFindResultsColumns();
        List columns = new ArrayList(2 * attrs.size());
        for (Iterator iter = attrs.iterator() ; iter.hasNext() ; ) {
            String attrName = (String)iter.next();
            Attribute attr = Attribute.findAttribute(attrName);
            if (attr != null) {
                columns.add(attr.getName());
                columns.add(attr.getDisplayName());
            } else {
            	columns.add(attrName);
            	columns.add(attrName);
            }
        }

        return columns;
    }

    private void generateUserSearchDefaults(Repository repo, UserUIConfig uiconfig)
        throws GarrefenException {

        // Does nothing when a USER_FORM named "User Search Defaults" already exists, so repeating
        // the conversion never overwrites an edited library. Otherwise it builds a form holding
        // six generated functions and adds it as a new configuration.
        if (repo.getIfExists(Type.USER_FORM, "User Search Defaults") == null) {

            System.out.println("Generating user search defaults library...");

            Form defaultsForm = new Form();
            defaultsForm.setComments(searchLibraryComment);

            // Generate the number of conditions function.
            int simpleConditionCount = 0;
            // Counts how many of attribute slots 1 to 5 are shown; for example, slots 1, 2 and 4
            // shown gives 3 conditions.
            for (int i = 1; i <= 5; ++i) {
                if (uiconfig.getFindUserShowAttribute(i)) {
                    ++simpleConditionCount;
                }
            }
            defaultsForm.addItem(generateFunction("getSearchableAttrConditionCount",
                                                  new Integer(simpleConditionCount)));

            // Generate the searchable attribute function.  For each attribute in
            // the list find the corresponding Attribute instance to provide the
            // display name.  If the attribute is not in the dictionary, use
            // the attribute name instead of the display name
            List searchableAttrs = generateSearchableAttrValueMap(uiconfig);
            defaultsForm.addItem(generateFunction("getSearchableAttrs",
                                                  searchableAttrs));

            // Generate the default search attribute function.
            defaultsForm.addItem(generateFunction("getDefaultSearchAttr",
                                                  uiconfig.getFindUserDefaultSearchAttribute()));

            // Generate the search operators function.  For each operator,
            // find the display name key for that operator and generate a
            // function that returns the value map.
            List searchOperators = generateSearchOperatorValueMap(uiconfig);
            defaultsForm.addItem(generateFunction("getSearchOperators",
                                                  searchOperators));

            // Generate the result columns function.
            List resultColumns = generateResultColumnValueMap(uiconfig);
            defaultsForm.addItem(generateFunction("getResultColumns",
                                                  resultColumns));

            // Generate the result sort column.
            defaultsForm.addItem(generateFunction("getResultSortColumn",
                                                  new Integer(uiconfig.getFindResultsSortColumn())));

            // Create a new configuration.
            Configuration defaults = new Configuration();
            // Name and type must match the existence check above, or a later run would not find
            // this object and would add it again.
            defaults.setName("User Search Defaults");
            defaults.setType(Type.USER_FORM);
            defaults.setExtension(defaultsForm);

            // Add the new configuration.
            repo.add(defaults, LOCK_NAME);
        }
    }

    /**
     * Customize a form based on the contents of UserUIConfig.
     *
     * @param  repo       Repository.
     * @param  uiconfig   UserUIConfig
     * @param  sysconfig  SystemConfiguration
     * @param  mapName    User-friendly name of the form being customized.
     * @param  formName   Form name.
     *
     * @throws GarrefenException If an error occurs reading, updating or adding
     *                          objects or configuration.
     */
    private boolean customizeForm(Repository repo, UserUIConfig uiconfig,
                                  GenericObject sysconfig, String mapName, String formName)
        throws GarrefenException {

        boolean changed = false;
        // The key is "form." plus mapName, e.g. "form.findUser". The form is customized only while
        // that key still names the stock form, so a SystemConfiguration already pointing elsewhere
        // is left alone and false is returned.
        String mappingKey = "form." + mapName;
        if (formName.equals(sysconfig.getString(mappingKey))) {

            Configuration basicForm = (Configuration)repo.get(Type.USER_FORM, formName);
            Form form = (Form)basicForm.getExtension();

            List formItems = form.getItems();
            int formItemsSize = formItems.size();
            // Removes FieldRef items whose show flag is off, directly from the form's own item
            // list. controlledOrganizations, hasCapabilities and hasAdminRole all follow the
            // capabilities flag. Non-FieldRef items and FieldRefs with other names are kept.
            for (Iterator iter = formItems.iterator() ; iter.hasNext() ; ) {
                FormItem item = (FormItem)iter.next();
                if (item instanceof Form.FieldRef) {
                    String itemName = item.getName();
                    if (itemName.equals("disabledStatus")) {
                        if (!uiconfig.getFindUserShowDisabledSearch()) {
                            iter.remove();
                        }
                    } else if (itemName.equals("provisioningStatus")) {
                        if (!uiconfig.getFindUserShowProvisioningSearch()) {
                            iter.remove();
                        }
                    } else if (itemName.equals("resourceAssignment")) {
                        if (!uiconfig.getFindUserShowResourcesSearch()) {
                            iter.remove();
                        }
                    } else if (itemName.equals("roleAssignment")) {
                        if (!uiconfig.getFindUserShowRoleSearch()) {
                            iter.remove();
                        }
                    } else if (itemName.equals("organizationMembership")) {
                        if (!uiconfig.getFindUserShowOrganizationSearch()) {
                            iter.remove();
                        }
                    } else if (itemName.equals("controlledOrganizations")) {
                        if (!uiconfig.getFindUserShowCapabilitiesSearch()) {
                            iter.remove();
                        }
                    } else if (itemName.equals("hasCapabilities")) {
                        if (!uiconfig.getFindUserShowCapabilitiesSearch()) {
                            iter.remove();
                        }
                    } else if (itemName.equals("hasAdminRole")) {
                        if (!uiconfig.getFindUserShowCapabilitiesSearch()) {
                            iter.remove();
                        }
                    }
                }
            }

            // The size change is the only sign of edits. Example: two of ten items removed gives 8
            // != 10, so a "Custom Find User Form" configuration holding the edited form is added
            // and the key is repointed to it. The stock configuration is never checked in here.
            if (formItemsSize != formItems.size()) {

                String customName = "Custom " + formName;
                System.out.println("Changing " + mapName + " to use " + customName);

                // Create a new configuration.
                Configuration customForm = new Configuration();
                customForm.setName(customName);
                customForm.setType(Type.USER_FORM);
                customForm.setExtension(form);

                // Add the new configuration.
                repo.add(customForm, LOCK_NAME);

                // Change the system configuration.
                sysconfig.put(mappingKey, customName);

                // sysconfig.put changed only the in-memory SystemConfiguration; returning true
                // tells customizeSearchForms to check it in.
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Converts the repoIndexAttrs attribute, which lived in the UserUIConfig object,
     * into inline attributes of a User object.  The repoIndexAttrsAlreadyConverted
     * flag in the system configuration determines whether to perform the conversion.
     *
     * @throws GarrefenException If there is an error saving the data.
     */
    private void convertRepoIndexAttrs(UserUIConfig uiconfig, Repository repo)
        throws GarrefenException {

        final String METHOD = "convertRepoIndexAttrs";

        TRACE.entryMsg2(METHOD, "uiconfig={0}, repo={1}", uiconfig, repo);

        // SystemConfiguration is checked out under the same lock name. The branches below release
        // it by unlock in the first two and by checkin in the last.
        Configuration sysConfig =
            (Configuration)repo.checkout(Type.CONFIGURATION,
                    "#ID#Configuration:SystemConfiguration",
                    LOCK_NAME);

        GenericObject sysconf = (GenericObject) sysConfig.getExtension();

        boolean alreadyConverted = sysconf.getBoolean("repoIndexAttrsAlreadyConverted");
        TRACE.variable3(METHOD, "alreadyConverted={0}", alreadyConverted);

        // Let's see if the list of attributes to convert sits in the UI Config.
        List currentRepoIndexAttrs = uiconfig.getRepoIndexAttributes();
        TRACE.variable3(METHOD, "currentRepoIndexAttrs={0}", currentRepoIndexAttrs);

        // If we've already done this, then bail out.
        if (alreadyConverted) {
            // When the conversion is already done, the checkout is released unchanged, and
            // leftover index attributes only produce a warning, never a second conversion.
            TRACE.info1(METHOD, "RP_REPOINDEXATTRS_ALREADY_CONVERTED");
            SYSLOG.warning("UUCU00", "RP_REPOINDEXATTRS_ALREADY_CONVERTED");
            repo.unlock(Type.CONFIGURATION, sysConfig.getId(), LOCK_NAME);

            // However, it should be empty, because we will have emptied it out
            // the first time the conversion was performed.  If it's not
            // empty, then inform the user, but do nothing else.  This is because
            // it might be OK for us to do nothing.
            if (Util.size(currentRepoIndexAttrs) > 0) {
                TRACE.info1(METHOD, "RP_CONVERTED_REPOINDEXATTRS_NOT_EMPTY");
                SYSLOG.warning("UUCU01",
                               "RP_CONVERTED_REPOINDEXATTRS_NOT_EMPTY");
            }
        } else if (Util.size(currentRepoIndexAttrs) <= 0) {
            // If it's not already converted and there's nothing to convert, then
            // this is a problem.  Thus, we should be more worried
            // and the administrator should trouble-shoot.
            repo.unlock(Type.CONFIGURATION, sysConfig.getId(), LOCK_NAME);
            // Not yet converted and nothing to convert: the lock is released before the
            // ConfigurationError is logged as fatal and thrown. The throw then lets the finally
            // block in process unlock UserUIConfig as well.
            ConfigurationError ce =
                new ConfigurationError("RP_UNCONVERTED_REPOINDEXATTRS_ARE_EMPTY");
            SYSLOG.fatal("UUCU02", ce,
                         "RP_UNCONVERTED_REPOINDEXATTRS_ARE_EMPTY");
            TRACE.throwing1(METHOD, ce);
            throw ce;
        } else {
            // The list becomes the inline attribute names of the User type, is then emptied on
            // uiconfig, and the flag is set so a later run takes the already-converted branch.
            // SystemConfiguration is checked in here, while the emptied uiconfig is stored by the
            // later checkin in process.
            repo.setInlineAttributeNames(Type.USER, currentRepoIndexAttrs, LOCK_NAME);
            // And now empty out the attributes over in UIConfig
            uiconfig.emptyRepoIndexAttributes();
            // Set RepoIndexAttributesAlreadyConverted
            sysconf.put("repoIndexAttrsAlreadyConverted", "true");
            TRACE.info3(METHOD, "set repoIndexAttrsAlreadyConverted=true");

            repo.checkin(sysConfig, LOCK_NAME);
        }
        TRACE.exit2(METHOD);
    }


    /**
     * Customize the forms that are mentioned in the system configuration.
     * Customizing refers to the process of copying the basic form, doing some
     * simple processing, saving the newly minted form, and updating the
     * system configuration to refer to it.
     *
     * @param  repo       Repository.
     * @param  uiconfig   UserUIConfig
     *
     * @throws GarrefenException If an error occurs reading, updating or adding
     *                          objects or configuration.
     */
    private void customizeSearchForms(Repository repo, UserUIConfig uiconfig)
        throws GarrefenException {

        // One checkout of SystemConfiguration is shared by both customizeForm calls, each of which
        // may repoint one key in it.
        Configuration sysConfig = (Configuration)repo.checkout(Type.CONFIGURATION,
                                                               "#ID#Configuration:SystemConfiguration",
                                                               LOCK_NAME);
        boolean released = false;
        try {
        GenericObject sysconf = (GenericObject)sysConfig.getExtension();
        boolean changedSysConfig = false;

        // Both forms are always attempted, so a change to the first still lets the second be
        // customized.
        if (customizeForm(repo, uiconfig, sysconf, "findUser", "Find User Form")) {
            changedSysConfig = true;
        }

        if (customizeForm(repo, uiconfig, sysconf, "findAccountOwner", "Find Account Owner Form")) {
            changedSysConfig = true;
        }

        // The object is checked in only when at least one key changed, otherwise just unlocked.
        // released is set afterwards, so the finally block unlocks only when a call above threw.
        if (changedSysConfig) {
            repo.checkin(sysConfig, LOCK_NAME);
        } else {
            repo.unlock(Type.CONFIGURATION, sysConfig.getId(), LOCK_NAME);
        }
        released = true;
        } finally {
            if (!released) {
                repo.unlock(Type.CONFIGURATION, sysConfig.getId(), LOCK_NAME);
            }
        }
    }

}
