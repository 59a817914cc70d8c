/*
 * Builds filtered lists of user actions, such as buttons and menu entries, for the find-users page
 * and for the user applet's user and organization menus. Each public getter passes a fixed dot
 * path, an object type and organization flags to getUserActions. That method finds the name of a
 * Configuration object through a system configuration mapping, falling back to
 * DEFAULT_REPOSITORY_ID, reads the list at the path from the object's extension and wraps each
 * entry in a UserAction. An entry is kept only if it passes the org-type test and then either
 * holds every right of its declared permission or, when it has no permission, passes a VIEW check
 * on the TaskDefinition named by its command. The context and mapping key are read again on every
 * call, so setLighthouseContext affects later lookups.
 */
package com.garrefen.ui.web.account;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Permission;
import com.garrefen.object.Right;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.util.WSAuthorizationException;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserActionsConfig {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public static final String code_id = "$Id: UserActionsConfig.java,v 1.7 2009/03/06 20:15:19 devuser Exp $";
    
    private static final String CLASS = "com.garrefen.ui.web.account.UserActionsConfig";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    private LighthouseContext _lighthouseContext = null;
    /**
     * Key looked up in SystemConfiguration on each getUserActions call; its value names the
     * Configuration object that holds the action lists.
     */
    private String _userActionsConfigMapping = null;
    
    /**
     * Configuration object name used whenever the mapping key resolves to null.
     */
    public static final String DEFAULT_REPOSITORY_ID = "#ID#Configuration:UserActionsConfiguration";
    public static final String USER_ACTION_CONFIG_MAPPING = "userActionsConfigMapping";
    
    /**
     * Dot-notation paths passed to GenericObject.getList on the configuration extension; each must
     * name a list of action entries.
     */
    static final String FIND_USERS = "findUsersButtons";
    static final String USER_APPLET = "userApplet";
    static final String USER_APPLET_USER_MENU = "userApplet.userMenu";
    static final String USER_APPLET_ORG_MENU = "userApplet.organizationMenu";
    
    //UserAction properties
    static final String TEXT_KEY = "textKey";
    static final String COMMAND_NAME = "commandName";
    static final String REQUIRED_PERMISSION = "requiredPermission";
    static final String REQUIRED_PERM_OBJECT_TYPE = "requiredPermission.objectType";
    static final String REQUIRED_PERM_RIGHTS = "requiredPermission.rights";
    static final String ALWAYS_DISPLAY = "alwaysDisplay";
    static final String SEPARATOR = "separator";
    static final String ORGANIZATION_TYPES = "orgTypes";
    
    /**
     * Values compared against an action's orgTypes list in shouldDisplayOrg; other strings in that
     * list never match a flag combination.
     */
    static final String ORGANIZATION_TYPE_NORMAL = "normal";
    static final String ORGANIZATION_TYPE_DYNAMIC = "dynamic";
    static final String ORGANIZATION_TYPE_VIRTUAL = "virtual";
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public static class UserAction {
        
        /**
         * The i18n key for the displayable text.
         */
        private String textKey;
        
        /**
         * The command name for this action.
         */
        private String commandName;
        
        /**
         * The <code>Permission</code> object required to view this action. This
         * may be <code>null</code>.
         */
        private Permission permission;
        
        /**
         * Whether this action is always displayed.
         */
        private boolean alwaysDisplay;

        /**
         * A <code>List</code> of "normal", "virtual", or "dynamic" indicating
         * which display types in which this action should be displayed.
         */
        private List orgTypes;
        
        /**
         * This action is a separator.
         */
        private boolean separator;
        
        /**
         * Create a new <code>UserAction</code> instance from a
         * <code>GenericObject</code>.
         * 
         * @param geo <code>GenericObject</code> with the properties of the
         *            user action
         */
        public UserAction(GenericObject geo) throws GarrefenException {
            // The permission is built only when the entry has both an object type and a non-empty
            // rights list; otherwise it stays null and getUserActions falls back to the
            // TaskDefinition VIEW check.
            this.textKey = geo.getString(TEXT_KEY);
            this.commandName = geo.getString(COMMAND_NAME);
            
            String permObjectType = geo.getString(REQUIRED_PERM_OBJECT_TYPE);
            List rightsList = geo.getList(REQUIRED_PERM_RIGHTS);
            if ((null != permObjectType) && (null != rightsList) && !rightsList.isEmpty()) {
                Right[] rights = new Right[rightsList.size()];
                for (int i = 0; i < rights.length; i++) {
                    // Rights keep the order of the configured list, and getUserActions checks them
                    // in that order.
                    rights[i] = Right.findRight((String)rightsList.get(i));
                }
                this.permission = new Permission(permObjectType, rights);
            }
            
            this.alwaysDisplay = geo.getBoolean(ALWAYS_DISPLAY);
            // Any non-null value under the separator key marks the entry as a separator, whatever
            // that value is.
            this.separator = null != geo.get(SEPARATOR);
            this.orgTypes = geo.getList(ORGANIZATION_TYPES);
        }
        
        public String getTextKey() {
            return this.textKey;
        }
        
        public String getCommandName() {
            return this.commandName;
        }
        
        public Permission getPermission() {
            return this.permission;
        }
        
        public boolean getAlwaysDisplay() {
            return this.alwaysDisplay;
        }
        
        public boolean isSeparator() {
            return this.separator;
        }
        
        public List getOrgTypes() {
            return this.orgTypes;
        }
        
        /**
         * Filters only OBJECT_GROUP actions with a non-empty orgTypes list, and every other case
         * returns true. Example: orgTypes ["normal","virtual"] with virtualOrg true and dynamicOrg
         * false gives true, while ["normal"] with virtualOrg true gives false. When both flags are
         * true, both "virtual" and "dynamic" must be listed.
         */
        public boolean shouldDisplayOrg(Type type, boolean virtualOrg, boolean dynamicOrg) {
            if (Type.OBJECT_GROUP.equals(type) && (null != this.orgTypes) && !this.orgTypes.isEmpty()) {
                if ((!virtualOrg && !dynamicOrg && !this.orgTypes.contains(UserActionsConfig.ORGANIZATION_TYPE_NORMAL)) ||
                    (virtualOrg && !this.orgTypes.contains(UserActionsConfig.ORGANIZATION_TYPE_VIRTUAL)) ||
                    (dynamicOrg && !this.orgTypes.contains(UserActionsConfig.ORGANIZATION_TYPE_DYNAMIC))) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer("UserAction: ");
            sb.append("textKey=").append(getTextKey()).append(",");
            sb.append("commandName=").append(getCommandName()).append(",");
            sb.append("permission=[").append(getPermission()).append("],");
            sb.append("alwaysDisplay=").append(getAlwaysDisplay()).append(",");
            sb.append("orgTypes=").append(getOrgTypes()).append(",");
            sb.append("separator=").append(isSeparator());
            return sb.toString();
        }
        
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public UserActionsConfig(LighthouseContext ctx, String userActionsConfigMapping) {
        this._lighthouseContext = ctx;
        this._userActionsConfigMapping = userActionsConfigMapping;
    }
    
    public List getFindUsersActions() throws GarrefenException {
        final String METHOD = "getFindUsersActions";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext });
        }
        
        // USER is passed as the type, so the org-type filter never removes find-users actions and
        // the flags here have no effect.
        List actions = getUserActions(FIND_USERS, Type.USER, false, false);
        
        if (TRACE.level2(METHOD)) {
            TRACE.exit(0, METHOD);
        }
        
        return actions;
    }

    public List getUserAppletUserMenuActions() throws GarrefenException {
        return getUserAppletUserMenuActions(USER_ACTION_CONFIG_MAPPING);
    }

    public List getUserAppletUserMenuActions(String userActionCfgMapping)
            throws GarrefenException {
        final String METHOD = "getUserAppletUserMenuActions";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext });
        }
        
        // The user menu uses the USER type, so only permission checks and separator position
        // decide which entries are kept.
        List actions = getUserActions(USER_APPLET_USER_MENU, Type.USER, false, false);
        
        if (TRACE.level2(METHOD)) {
            TRACE.exit(0, METHOD);
        }
        
        return actions;
    }

    public List getUserAppletOrgMenuActions(boolean virtual, boolean dynamic) throws GarrefenException {
        final String METHOD = "getUserAppletOrgMenuActions";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext });
        }
        
        // OBJECT_GROUP is passed so that the virtual and dynamic flags reach shouldDisplayOrg and
        // can hide entries.
        List actions = getUserActions(USER_APPLET_ORG_MENU, Type.OBJECT_GROUP, virtual, dynamic);
        
        if (TRACE.level2(METHOD)) {
            TRACE.exit(0, METHOD);
        }
        
        return actions;
    }
    
    /**
     * Get the <code>List</code> of <code>UserAction</code> objects defined
     * at the given config path.
     * 
     * @param path dot notation path inside userActionConfig.
     */
    private List getUserActions(String path, Type objType, boolean virtual, boolean dynamic) throws GarrefenException {
        final String METHOD = "getUserActions";
        
        if (TRACE.level2(METHOD)) {
            TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext, path, objType,
                                                  (virtual ? Boolean.TRUE : Boolean.FALSE),
                                                  (dynamic ? Boolean.TRUE : Boolean.FALSE)
                                                });
        }
        
        // The mapping is resolved through the context's cache each time, so a change to the system
        // configuration is seen on the next call.
        String userActionConfigName = SystemConfiguration.get(this._lighthouseContext.getCache(),
                this._userActionsConfigMapping);

        userActionConfigName = (null != userActionConfigName) ? userActionConfigName
                : DEFAULT_REPOSITORY_ID;
        
        if (TRACE.level3(METHOD)) {
            TRACE.info(0, METHOD, "Using Configuration object '" + userActionConfigName +
                    "' for user action configuration.");
        }
        
        // The method returns this empty list when the Configuration object or the list at the path
        // is missing.
        List actions = new ArrayList();
        
        Configuration configObject = 
        	(Configuration) this._lighthouseContext.getObject(Type.CONFIGURATION, 
        			userActionConfigName);
        if (null != configObject) {
            GenericObject config = (GenericObject)configObject.getExtension();
            List items = config.getList(path);
            if (null != items) {
                if (TRACE.level3(METHOD)) {
                    TRACE.info(0, METHOD, "User actions has " + items.size() + " actions defined.");
                }
                
                for (Iterator it = items.iterator(); it.hasNext(); ) {
                    // Each entry is cast to GenericObject, so a list element of another type
                    // throws ClassCastException.
                    UserAction action = new UserAction((GenericObject)it.next());
                    if (TRACE.level3(METHOD)) {
                        TRACE.info(0, METHOD, "Found action: " + action);
                    }
                    boolean addItem = true;
                    
                    // Separators skip the org-type and permission checks entirely.
                    if (!action.isSeparator()) {
                        if (!action.shouldDisplayOrg(objType, virtual, dynamic)) {
                            addItem = false;
                        } else if (null != action.getPermission()) {
                            if (TRACE.level4(METHOD)) {
                                TRACE.info(0, METHOD, "Checking permission: " + action.getPermission());
                            }
                            
                            String type = action.getPermission().getTypeName();
                            Right[] rights = action.getPermission().getRights();
                            // The action needs every listed right, and the first right the subject
                            // lacks ends the loop with the action hidden.
                            for (int i = 0; i < rights.length; i++) {
                                if (!this._lighthouseContext.subjectHasRight(type, rights[i])) {
                                    addItem = false;
                                    break;
                                }
                            }
                        } else {
                            // Without an explicit permission, visibility is VIEW on the
                            // TaskDefinition named by the command. An authorization failure hides
                            // the action, while any other GarrefenException propagates to the
                            // caller.
                            try {
                                if (TRACE.level4(METHOD)) {
                                    TRACE.info(0, METHOD, "Attempting to load TaskDefinition: " + action.getCommandName());
                                }
                                addItem = this._lighthouseContext.testPermission(Type.TASK_DEFINITION,
                                        action.getCommandName(), Right.VIEW);
                            } catch (WSAuthorizationException e) {
                                addItem = false;
                                if (TRACE.level4(METHOD)) {
                                    TRACE.info(0, METHOD, "Authorization failed loading TaskDefinition: "
                                            + action.getCommandName());
                                }
                            }
                        }
                    } else if (actions.size() == 0) { 
                        /*
                         * first action cannot be a separator
                         */
                        addItem = false;
                    }
                    
                    if (TRACE.level4(METHOD)) {
                        TRACE.info(0, METHOD, ((addItem) ? "" : "Not ") + "adding action.");
                    }
                    
                    // Kept actions stay in configuration order. Only a separator at the very start
                    // of the kept list is dropped, so a separator that follows a hidden action is
                    // still added.
                    if (addItem) {
                        actions.add(action);
                    }
                }
            }
        }
        
        return actions;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Getters/Setters
    //
    ///////////////////////////////////////////////////////////////////////////

    public LighthouseContext getLighthouseContext() {
        return _lighthouseContext;
    }
    
    /**
     * Replaces the context used by all later lookups and permission checks.
     */
    public void setLighthouseContext(LighthouseContext lighthouseContext) {
        _lighthouseContext = lighthouseContext;
    }
}
