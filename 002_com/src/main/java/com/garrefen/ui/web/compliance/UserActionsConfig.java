package com.garrefen.ui.web.compliance;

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

/**
 * This class provides access to user action definitions from the user action 
 * configuration. 
 *
 */
public class UserActionsConfig {
	/**
	 * Hook to retrieve the string identifier for this particular source code
	 * version.
	 */
	public static final String code_id = "$Id: UserActionsConfig.java,v 1.5 2008/11/05 21:57:32 builder Exp $";

	// Trace variables
	private static final String CLASS = "com.garrefen.ui.web.account.UserActionsConfig";
	/**
	 * The trace name is kept as written; changing it changes which trace configuration applies to
	 * this class.
	 */
	private static final Trace TRACE = TraceManager.getTrace(CLASS);

	private LighthouseContext _lighthouseContext = null;
	private String _userActionsConfigMapping = null;
	
	// Configuration that maps to which Configuration object contains the list of user buttons. 
	public static final String DEFAULT_REPOSITORY_ID = "#ID#Configuration:UserActionsConfiguration";
	public static final String USER_ACTION_CONFIG_MAPPING = "userActionsConfigMapping";

	// Parts of user actions defined in the configuration that we care about.  These keys are relative
	// to a specific entry in the map. 
	static final String FIND_USERS = "findUsersButtons";
	static final String USER_APPLET = "userApplet";
	/**
	 * Nested keys are built by appending to the parent key with a dot, so renaming USER_APPLET or
	 * REQUIRED_PERMISSION also moves every path derived from it.
	 */
	static final String USER_APPLET_USER_MENU = USER_APPLET + ".userMenu";
	static final String USER_APPLET_ORG_MENU = USER_APPLET + ".organizationMenu";
	
	static final String TEXT_KEY = "textKey";
	static final String COMMAND_NAME = "commandName";
	static final String REQUIRED_PERMISSION = "requiredPermission";
	static final String REQUIRED_PERM_OBJECT_TYPE = REQUIRED_PERMISSION + ".objectType";
	static final String REQUIRED_PERM_RIGHTS = REQUIRED_PERMISSION + ".rights";
	static final String ALWAYS_DISPLAY = "alwaysDisplay";
	static final String SEPARATOR = "separator";
	static final String ORGANIZATION_TYPES = "orgTypes";
	static final String ORGANIZATION_TYPE_NORMAL = "normal";
	static final String ORGANIZATION_TYPE_DYNAMIC = "dynamic";
	static final String ORGANIZATION_TYPE_VIRTUAL = "virtual";
	
	/**
	 * One configured action entry. The permission is set only when both an object type and a
	 * non-empty rights list are configured; otherwise it stays null, and getUserActions then
	 * checks view access to the TaskDefinition named by the command instead.
	 */
	public static class UserAction {
		private String textKey;
		private String commandName;
		private Permission permission;
		private boolean alwaysDisplay;
		private List orgTypes;
		private boolean separator;
		
		public UserAction(GenericObject geo) throws GarrefenException {
			textKey = geo.getString(TEXT_KEY);
			commandName = geo.getString(COMMAND_NAME);
			String permObjectType = geo.getString(REQUIRED_PERM_OBJECT_TYPE);
			List rightsList = geo.getList(REQUIRED_PERM_RIGHTS);		
			if ((null != permObjectType) && (null != rightsList) && !rightsList.isEmpty()) {
				Right[] rights = new Right[rightsList.size()];
				for (int i = 0; i < rights.length; i++) {
					// One Right per configured name, kept in list order.
					rights[i] = Right.findRight((String)rightsList.get(i));
				}
				permission = new Permission(permObjectType, rights);				
			}
			
			alwaysDisplay = (geo.getBoolean(ALWAYS_DISPLAY));
			// Only presence is tested, so any value under the separator key, even false, makes
			// this entry a separator.
			separator = (null != geo.get(SEPARATOR));
			orgTypes = geo.getList(ORGANIZATION_TYPES);
		}
		
		public String getTextKey() { return textKey; }
		public String getCommandName() { return commandName; }
		public Permission getPermission() { return permission; }
		public boolean getAlwaysDisplay() { return alwaysDisplay; }
		public boolean isSeparator() { return separator; }

		public List getOrgTypes() { return orgTypes; }
		/**
		 * Filtering applies only to organizations; every other type always passes. An absent or
		 * empty orgTypes list shows the action for every organization. An organization with
		 * neither flag counts as normal, and one that is both virtual and dynamic needs both types
		 * listed. For example, orgTypes ["normal", "virtual"] with virtualOrg true and dynamicOrg
		 * false shows the action, but with dynamicOrg true it is hidden.
		 */
		public boolean shouldDisplayOrg(Type type, boolean virtualOrg, boolean dynamicOrg) {
			if (Type.OBJECT_GROUP.equals(type)) {
				if ((null == orgTypes) || orgTypes.isEmpty()) {
					return true;
				} else if ((!virtualOrg && !dynamicOrg && !orgTypes.contains(ORGANIZATION_TYPE_NORMAL)) ||
						   (virtualOrg && !orgTypes.contains(ORGANIZATION_TYPE_VIRTUAL)) ||
						   (dynamicOrg && !orgTypes.contains(ORGANIZATION_TYPE_DYNAMIC))) {
					return false;
				} else {
					return true;
				}
			} else {
				// Org types are only relevant for organizations
				return true;
			}
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer("UserAction: ");
			sb.append(TEXT_KEY).append("=").append(getTextKey()).append(",");
			sb.append(COMMAND_NAME).append("=").append(getCommandName()).append(",");
			sb.append("permission").append("=[").append(getPermission()).append("],");
			sb.append(ALWAYS_DISPLAY).append("=").append(getAlwaysDisplay()).append(",");
			sb.append(ORGANIZATION_TYPES).append("=").append(getOrgTypes()).append(",");
			sb.append(SEPARATOR).append("=").append(isSeparator());
			
			return sb.toString();
		}

	}
	
	/**
	 * Constructs a UserActionsConfig instance for the given context, using the
	 * given system configuration mapping to locate the configuration data. 
	 */
	public UserActionsConfig(LighthouseContext ctx, String userActionsConfigMapping) {
		_lighthouseContext = ctx;
		_userActionsConfigMapping = userActionsConfigMapping;
	}	
	
	/**
	 * Returns a List of UserAction objects containing the user actions available 
	 * for the find users page results.   Filtering will be applied based on permissions.
	 */
	public List getFindUsersActions() throws GarrefenException {
		final String METHOD = "getFindUsersActions";
		if (TRACE.level2(METHOD))
			TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext });
			
		// Type.USER makes the organization-type filter pass for every action.
		List actions = getUserActions(FIND_USERS, Type.USER, false, false);
		
		if (TRACE.level2(METHOD))
			TRACE.exit(0, METHOD);			
			
		return actions;
	}

	/**
	 * Returns a List of UserAction objects containing the user actions available 
	 * from within the user applet user menu.   Filtering will be applied based on 
	 * permissions.  
	 */
	public List getUserAppletUserMenuActions() throws GarrefenException {
		return getUserAppletUserMenuActions(_userActionsConfigMapping);
	}

	/**
	 * Returns a List of UserAction objects containing the user actions available 
	 * from within the user applet user menu.   Filtering will be applied based on 
	 * permissions.  
	 */
	public List getUserAppletUserMenuActions(String userActionCfgMapping) throws GarrefenException {
		final String METHOD = "getUserAppletUserMenuActions";
		if (TRACE.level2(METHOD))
			TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext });

		List actions = getUserActions(userActionCfgMapping, USER_APPLET_USER_MENU, Type.USER, false, false);
		
		if (TRACE.level2(METHOD))
			TRACE.exit(0, METHOD);			
			
		return actions;
	}

	/**
	 * Returns a List of UserAction objects containing the user actions available 
	 * from within the user applet organizations menu.   Filtering will be applied based on 
	 * permissions and of the organization type.  
	 */
	public List getUserAppletOrgMenuActions(boolean virtual, boolean dynamic) throws GarrefenException {
		final String METHOD = "getUserAppletOrgMenuActions";
		if (TRACE.level2(METHOD))
			TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext });

		// The flags are passed through only here, because only the organization menu filters by
		// organization type.
		List actions = getUserActions(USER_APPLET_ORG_MENU, Type.OBJECT_GROUP, virtual, dynamic);
		
		if (TRACE.level2(METHOD))
			TRACE.exit(0, METHOD);			
			
		return actions;
	}

	private List getUserActions(String path, Type objType, boolean virtual, boolean dynamic) throws GarrefenException {
		return getUserActions(_userActionsConfigMapping, path, objType, virtual, dynamic);
	}

	@SuppressWarnings("unchecked")
	private List getUserActions(String configMapping, String path, Type objType, boolean virtual, boolean dynamic) throws GarrefenException {
		final String METHOD = "getUserActions";
		if (TRACE.level2(METHOD))
			TRACE.entry(0, METHOD, new Object[] { this._lighthouseContext, path, objType, (virtual ? Boolean.TRUE : Boolean.FALSE), (dynamic ? Boolean.TRUE : Boolean.FALSE) });

		String userActionConfigName = SystemConfiguration.get(_lighthouseContext.getCache(), configMapping);
		// If the system configuration has no value under the mapping, the default Configuration
		// object is used.
		userActionConfigName = ((null != userActionConfigName) ? userActionConfigName : DEFAULT_REPOSITORY_ID); 
		if (TRACE.level3(METHOD))
			TRACE.info(0, METHOD, "Using Configuration object '" + userActionConfigName + "' for user action configuration.");
					
		List actions = new ArrayList();
	
		Configuration configObject = (Configuration)_lighthouseContext.getObject(Type.CONFIGURATION, userActionConfigName);
		if (null != configObject) {
			GenericObject config = ((GenericObject)configObject.getExtension());
			List items = config.getList(path);
			if (null != items) {
				if (TRACE.level3(METHOD))
					TRACE.info(0, METHOD, "User actions has " + items.size() + " actions defined.");
				
				Iterator it = items.iterator();
				while (it.hasNext()) {		
					UserAction action = new UserAction((GenericObject)it.next()); 
					if (TRACE.level3(METHOD))							
						TRACE.info(0, METHOD, "Found action: " + action);
					
					boolean addItem = true;
					// Separators skip the organization-type and permission checks.
					if (!action.isSeparator()) { // Separators are assumed to be authorized
						if (!action.shouldDisplayOrg(objType, virtual, dynamic))
							addItem = false;
						else if (null != action.getPermission()) {
							// Using static permissions - check these
							if (TRACE.level4(METHOD))
								TRACE.info(0, METHOD, "Checking permission: " + action.getPermission());
							
							String type = action.getPermission().getTypeName();
							Right[] rights = action.getPermission().getRights(); 
							// Every configured right is required; the first missing right hides
							// the action.
							for (int i = 0; i < rights.length; i++) {
								if (!_lighthouseContext.subjectHasRight(type, rights[i])) {
									addItem = false;
									break;
								}
							}													
						} else {
							// Use tasks named for each action that are to be executed
							try {
								if (TRACE.level4(METHOD))
									TRACE.info(0, METHOD, "Attempting to load TaskDefinition: " + action.getCommandName());
								// Check whether the subject may view the TaskDefinition named by the command;
								// an authorization failure hides the action
								addItem = _lighthouseContext.testPermission(Type.TASK_DEFINITION, action.getCommandName(), Right.VIEW);
							} catch (WSAuthorizationException e) {
								// Only authorization failures hide the action; any other
								// GarrefenException propagates and aborts building the whole list.
								addItem = false;
								if (TRACE.level4(METHOD))
									TRACE.info(0, METHOD, "Authorization failed loading TaskDefinition: " + action.getCommandName());
							}							
						}
					} else if (actions.size() == 0) {
						// If the separator is the very first action in the list skip it 
						addItem = false;
					}
						
					if (TRACE.level4(METHOD))							
						TRACE.info(0, METHOD, (addItem ? "" : "Not ") + "adding action.");							
					
					if (addItem) { 
						actions.add(action);
					}
				}	
			}
		}
			
		return actions;
	}	
	
	/**
	 * Returns the lighthouse context associated with this instance.
	 */
	public LighthouseContext getLighthouseContext() {
		return _lighthouseContext;
	}

	/**
	 * Sets the lighthouse context for this instance.
	 */
	public void setLighthouseContext(LighthouseContext lighthouseContext) {
		// Later lookups use this context both to find the configuration and to check permissions.
		this._lighthouseContext = lighthouseContext;
	}


}
