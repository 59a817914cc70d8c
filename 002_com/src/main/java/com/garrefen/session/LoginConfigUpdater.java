/*
 * Upgrades the stored login configuration named "Garrefen Login Configuration" in one checkout and
 * checkin cycle, driven by string flags in the argument map. process() loads the config and
 * renames apps. It sets display names and login interface flags, points two login modules at the
 * Lighthouse resource and merges in apps from a bundled sample. It can then convert the apps into
 * LoginModGroup and LoginApp objects. After that it re-saves each LoginApp and may rewrite
 * authentication property display names and the config entries. The first step that changes the
 * config checks it out, and all later steps share that copy.
 */
package com.garrefen.session;

import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Upgrades the "Garrefen Login Configuration" LoginConfig object.
 * <p>
 * Depending on the arguments it renames applications, sets display names and
 * login interface flags, points the Lighthouse login modules at the Lighthouse
 * resource, adds built-in applications missing from the current configuration,
 * converts the applications into LoginApp/LoginModGroup objects, renames
 * authentication property display names and replaces the login config entries
 * with the Lighthouse ones.
 *
 *   Config Parameters
 *      renameApplications
 *      renameAuthnPropertyDisplayNames
 *      setGarrefenLoginModuleAuthnResourceName
 *      addAppDisplayNameAndLoginInterface
 *      removeResLcesAddLighthouseLces
 *      createLoginAppLoginModGrpObjects
 *      verbose
 */
public class LoginConfigUpdater implements ImportCommand {
    public static final String code_id = "$Id: LoginConfigUpdater.java,v 1.10 2008/11/05 21:56:55 devuser Exp $";
    
	/**
	 * Every flag except renameApplications is on only when its value is the string "true"; a
	 * missing key or any other value leaves that step off. updatedLoginConfig stays null until a
	 * step needs to write, and is then reused, so there is at most one checkout and one checkin,
	 * both as "upgrade". The app-level steps run only when the stored config exists and has apps,
	 * while the LoginApp re-save runs on every call.
	 */
	public void process( ImporterContext ctx, Map args ) throws GarrefenException {
	
		Repository repo = ctx.getRepository();
		String who = "upgrade";
		LoginConfig updatedLoginConfig = null;
		// Maps old app names to new ones; a key whose value is null still checks the config out
		// and re-adds the app, but keeps its old name.
		HashMap nameMapping = (HashMap) args.get( "renameApplications" );
		String renameAuthnPropertyDisplayNames = (String ) args.get( "renameAuthnPropertyDisplayNames" );
		String setWsLmAuthnResName = ( String )args.get( "setGarrefenLoginModuleAuthnResourceName" );
		String addAppAttrs = ( String )args.get( "addAppDisplayNameAndLoginInterface" );
		String removeResLcesAddLhLces = (String ) args.get( "removeResLcesAddLighthouseLces" );
		String createLoginAppLoginModGrpObjects = (String ) args.get( "createLoginAppLoginModGrpObjects" );
	
		boolean verbose = false;
		String verboseFlag = ( String )args.get( "verbose" );
		LoginConfig currentLoginConfig = null;
		if ( verboseFlag != null && verboseFlag.equals( "true" ) ) {
			verbose = true;
		}
	
		// May return null; then currentApps stays null and every app-level step below is skipped.
		currentLoginConfig = (LoginConfig)repo.get( Type.LOGIN_CONFIG, "Garrefen Login Configuration" );
		LoginConfig.App[] currentApps = null;
        LoginConfig.App application = null;
        
		if ( currentLoginConfig != null ) {
			currentApps = currentLoginConfig.getApps();
		}
				
		if (currentApps != null ) {
		    // Holds the app names as they stand after renaming, and the sample merge further down
		    // decides from it which sample apps are missing.
		    Set currentAppNames = new HashSet();
			for ( int i = 0; i < currentApps.length; i++ ) {
			    application = currentApps[i];
				String appName = application.getName();
				if ( nameMapping != null && nameMapping.containsKey( appName ) ) {
					// Only the first app found in the mapping checks the config out; every later
					// step reuses this copy.
					if ( updatedLoginConfig == null ) {
						updatedLoginConfig = (LoginConfig)repo.checkout( Type.LOGIN_CONFIG,
																currentLoginConfig.getId(),
																who );
					}
					if ( verbose ) {
						System.out.print( "renaming login app : " + appName );
					}
					String newName = (String)nameMapping.get( appName );
					if ( verbose ) {
						System.out.println( " to: " + newName );
					}
					// This set holds the names as they will be after renaming. The sample merge
					// below checks it, so an app is not added again under its new name. A null
					// mapping leaves the old name on the app, and the old name is added here.
					currentAppNames.add(newName != null ? newName : appName);
			    // The app is removed while it still has its old name, then renamed and added back.
			    // Example: a mapping of "Old UI" to "User Interface" leaves the app as "User
			    // Interface", and that name, not "Old UI", is what the sample merge sees.
			    updatedLoginConfig.removeApp(application);
					if ( newName != null ) {
					  application.setName( newName );
					}
					updatedLoginConfig.addApp(application);
				} else {
					currentAppNames.add( appName );
				}
			}
			
			// Runs over the apps of the checked-out copy, so it sees names after renaming but not
			// the sample apps merged later. Six fixed names get a display key; the administrator,
			// user and IVR interfaces are marked as login interfaces and the other three are not.
			// Any other name is left unchanged.
			if ( "true".equals(addAppAttrs) ) {
			    if (updatedLoginConfig == null)
			        updatedLoginConfig = (LoginConfig)repo.checkout( Type.LOGIN_CONFIG,
										 currentLoginConfig.getId(), who );
			    LoginConfig.App[] apps = updatedLoginConfig.getApps();
			    for (int i = 0 ; i < apps.length ; i++) {
			        LoginConfig.App app = apps[i];
				String appName = app.getName();
				if ( verbose )
				    System.out.println("Setting displayName and loginInterface on application: " + appName);	   
				if ( "Command Line Interface".equals(appName) ) {
				    app.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_CLI_INTERFACE");
				    app.setLoginInterface(false);
				} else if ( "DefaultUser".equals(appName) ) {
				    app.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_DEFAULT_USER_INTERFACE");
				    app.setLoginInterface(false);
				} else if ( "Secondary Authentication Interface".equals(appName) ) {
				    app.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_QUESTION_INTERFACE");
				    app.setLoginInterface(false);
				} else if ( "Administrator Interface".equals(appName) ) {
				    app.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_ADMIN_INTERFACE");
				    app.setLoginInterface(true);
				} else if ( "User Interface".equals(appName) ) {
				    app.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_USER_INTERFACE");
				    app.setLoginInterface(true);
				} else if ( "IVR Interface".equals(appName) ) {
				    app.setDisplayName("UI_LOGIN_CONFIG_DISPLAY_NAME_IVR_INTERFACE");
				    app.setLoginInterface(true);
				}
			    }
			}
	
			// Only refs whose class name is one of the two WSId login modules are changed, and
			// apps merged from the sample below are not reached because they are added afterwards.
			if (setWsLmAuthnResName != null && setWsLmAuthnResName.equals("true")) {
			    // Point the Lighthouse login modules at the Lighthouse resource
			    if (updatedLoginConfig == null) {
				updatedLoginConfig = (LoginConfig)repo.checkout( Type.LOGIN_CONFIG,currentLoginConfig.getId(), who );
			    }
			    LoginConfig.App[] updatedApps = updatedLoginConfig.getApps();
		
			    if (updatedApps != null && updatedApps.length > 0) {
			    for (int k = 0 ; k < updatedApps.length ; k++) {
				LoginConfig.App updatedApp = updatedApps[k];
				if (updatedApp != null) {
				    LoginConfig.App.LoginConfigEntryRef[] updatedLcerefs = updatedApp.getLoginConfigEntryRefs();
				    if (updatedLcerefs != null && updatedLcerefs.length > 0) {
					for (int l = 0; l < updatedLcerefs.length ; l++) {
					    LoginConfig.App.LoginConfigEntryRef updatedLceref = updatedLcerefs[l];
					    if (updatedLceref != null) {
						String updatedLcerefName = updatedLceref.getName();
						if (updatedLcerefName != null && 
						    ((updatedLcerefName.equals("com.garrefen.security.authn.WSIdPwdLoginModule")) || 
						     (updatedLcerefName.equals("com.garrefen.security.authn.WSIdQuestionsLoginModule")))) { 
						    updatedLceref.setAuthnResourceName("Lighthouse");
						    updatedLceref.setAuthnResourceType("Lighthouse");
						    updatedLceref.setAuthnResourceDisplayName("[PRODUCT_NAME]");
						    updatedLceref.setAuthnResourceDisplayType("[PRODUCT_NAME]");						    
						}
					    }
					}
				    }
				}
			    }
			    }
			}
				
			//
			// Migrate in any built-in apps from the sample configuration
			// that do not exist in the current configuration.
			// 
			LoginConfig newConfig = getNewConfig();
			LoginConfig.App[] newApps = newConfig.getApps();
			
			// A sample app is added only if no current or renamed app has its name; putting its
			// name into the set also stops a second sample app with the same name from being
			// added.
			for ( int i = 0; newApps != null && i < newApps.length; i++ ) {
				LoginConfig.App newApp = newApps[i];
				String newName = newApp.getName();
				if ( !currentAppNames.contains(newName) ) {
					if ( verbose ) {
						System.out.println( "Adding new application: " + newName );
					}
					if ( updatedLoginConfig == null ) {
						updatedLoginConfig = (LoginConfig)repo.checkout( Type.LOGIN_CONFIG,
																currentLoginConfig.getId(),
																who );
					}
					updatedLoginConfig.addApp( newApp );
					currentAppNames.add( newName );
				}
			}
			
		      // The conversion runs only while the repository has no LoginApp at all, so a rerun
		      // does not create a second set of objects. It checks out the config if no earlier
		      // step has done so.
		      RepositoryResult rr = repo.get( Type.LOGIN_APP );
		      // When the conversion runs it empties the config's app list, so the checkin at the
		      // end stores the config without apps.
		      if ( ( rr == null || !rr.hasNext() ) && createLoginAppLoginModGrpObjects != null && 
		    		  createLoginAppLoginModGrpObjects.equals("true")) {
		          if (updatedLoginConfig == null)
		              updatedLoginConfig = (LoginConfig)repo.checkout( Type.LOGIN_CONFIG, currentLoginConfig.getId(), who );
	    		  	createLoginAppLoginModGrpObjects( ctx, repo, updatedLoginConfig );
		      }
		}
		
		//Re-save the LoginModGroups of every LoginApp object
		addLmgId (ctx, repo);
	
		// This and the next step act on the config entries and do not depend on the config having
		// apps, only on their flags.
		if ( renameAuthnPropertyDisplayNames != null && renameAuthnPropertyDisplayNames.equals("true") ) {
			if (updatedLoginConfig == null) {
				updatedLoginConfig = (LoginConfig)repo.checkout( Type.LOGIN_CONFIG, currentLoginConfig.getId(), who );
			}
			LoginConfig.LoginConfigEntry[] lces = updatedLoginConfig.getLoginConfigEntries();
			updateAuthnPropertyDisplayName( lces );
		}
	
		// Runs after the display-name step and replaces every entry, so with both flags set only
		// the three entries built there are stored.
		if ( removeResLcesAddLhLces != null && removeResLcesAddLhLces.equals("true") ) {
			if (updatedLoginConfig == null) {
				updatedLoginConfig = (LoginConfig)repo.checkout( Type.LOGIN_CONFIG, currentLoginConfig.getId(), who );
			}
			removeResLcesAddLighthouseLces( updatedLoginConfig );
		}
		
		// Checkin happens only if some step checked the config out, and the login config cache
		// number is bumped after it.
		if ( updatedLoginConfig != null ) {
			repo.checkin( updatedLoginConfig, who );
			ctx.getServer().bumpCacheConsistencyNumber( Type.LOGIN_CONFIG );
		}

	}//end of process()
	
	/**
	 * Converts each application of the LoginConfig into a LoginModGroup holding
	 * its login modules and a LoginApp referencing that group, stores both in
	 * the repository and then removes the applications from the LoginConfig.
	 */
	private void createLoginAppLoginModGrpObjects(ImporterContext ctx, Repository repo, LoginConfig updatedLoginConfig )
	throws GarrefenException {

		// Reads the apps from the checked-out copy, so renames, merged sample apps and Lighthouse
		// settings from earlier steps are carried into the new objects.
		LoginConfig.App[] oldApps = updatedLoginConfig.getApps();
		
		for (int i = 0 ; oldApps != null && i < oldApps.length ; i++  ) {
			LoginConfig.App oldApp = oldApps[i];

			//For each app, create a new LoginModuleGroup
			//convert/put the LoginConfigEntryRefs into a LoginModGroup
			LoginConfig.App.LoginConfigEntryRef[] lcerefs = oldApp.getLoginConfigEntryRefs();
			LoginModGroup.LoginConfigEntryRef[] loginMods = null;
			// An app with no refs still gets a group, which then holds an empty array.
			if (lcerefs == null) {
				lcerefs = new LoginConfig.App.LoginConfigEntryRef[0];
			}
			if (lcerefs != null) {
				loginMods = new LoginModGroup.LoginConfigEntryRef[lcerefs.length];
				
				for (int x = 0 ; x < lcerefs.length ; x++) {
					LoginModGroup.LoginConfigEntryRef loginMod = null;
					String newLceClass = lcerefs[x].getName();
					String newAuthnResourceName = lcerefs[x].getAuthnResourceName();
					String newAuthnResourceDisplayName = lcerefs[x].getAuthnResourceDisplayName();
					String newAuthnResourceType = lcerefs[x].getAuthnResourceType();
					String newAuthnResourceDisplayType = lcerefs[x].getAuthnResourceDisplayType();
					ObjectRef corRule = lcerefs[x].getLoginCorrelationRuleRef();
					ObjectRef newUserNameRule = lcerefs[x].getNewUserNameRuleRef();
					
					//LoginModGroup has its own ControlFlag type, so map across by display name
					LoginConfig.App.LoginConfigEntryRef.ControlFlag control = lcerefs[x].getControlFlag();
				    String controlDisplayName = control.getDisplayName();
					LoginModGroup.LoginConfigEntryRef.ControlFlag newControl = LoginModGroup.LoginConfigEntryRef.ControlFlag.findControlFlagByDisplayName( controlDisplayName );
					
					String newUidAttrs[] = lcerefs[x].getUidAttributes();
					LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[] newAuthnPropRefs = null;
					
					LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] authnPropRefs = lcerefs[x].getAuthnPropertyRefs();
					// Property refs are copied one by one into the LoginModGroup type; a null
					// array stays null in the new ref.
					if (authnPropRefs != null) {
						newAuthnPropRefs = new LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[authnPropRefs.length];
						for (int z = 0; z < authnPropRefs.length ; z++) {
							String mapName = authnPropRefs[z].getMapName();
							String name = authnPropRefs[z].getName();
							boolean wsAdminId = authnPropRefs[z].wsAdminId();
							
							LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef ref = new LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef(name,mapName);
							ref.setWsAdminId(wsAdminId);
							newAuthnPropRefs[z] = ref;
						}
					}
					
					// Built from the copied class, resource type and name, properties, uid
					// attributes and mapped control flag; display name, display type and the two
					// rule refs are set afterwards.
					loginMod = new LoginModGroup.LoginConfigEntryRef(newLceClass, newAuthnResourceType, newAuthnResourceName, newAuthnPropRefs, newUidAttrs, null, newControl);
					if ( loginMod == null )
						throw new GarrefenException( "Error converting LoginConfig to LoginModGroup." );
					
					loginMod.setAuthnResourceDisplayName( newAuthnResourceDisplayName );
					loginMod.setAuthnResourceDisplayType( newAuthnResourceDisplayType );
					
					if ( corRule != null )
						loginMod.setLoginCorrelationRuleRef( corRule );
					
					if (newUserNameRule != null)
						loginMod.setNewUserNameRuleRef( newUserNameRule );
					
					loginMods[x] = loginMod;
				} //each x
				
				//convert this grouping into a loginModGroup and store in repository
				LoginModGroup loginModGrp = new LoginModGroup();
				loginModGrp.setLoginConfigEntryRefs(loginMods);
				// Groups are named by the app's position in the array: the third app gets
				// "LoginModGroup 2", so names are distinct within one run.
				loginModGrp.setName("LoginModGroup "+i);
				loginModGrp.setDisplayName("LoginModGroup "+i);
				
				//add LoginApp attrs to the LoginApp object in the repo
				String appName = oldApp.getName();
				String appDisplayName = oldApp.getDisplayName();
				long subjectTimeout = oldApp.getSubjectTimeout();
				boolean loginInterface = oldApp.isLoginInterface();
				boolean obfErrors = oldApp.obfuscateLoginErrors();
				
				LoginApp la = new LoginApp();
				la.setName(appName);
				la.setDisplayName(appDisplayName);
				// The timeout is stored as its decimal string, for example 300 becomes "300".
				la.setSubjectTimeout(new Long(subjectTimeout).toString());
				la.setObfuscateLoginErrors(obfErrors);
				// An app that is not a login interface becomes hidden, and so does its group.
				la.setHidden(!loginInterface);
				
				loginModGrp.setHidden( !loginInterface );
				
				//add the reference to the LoginModGrp just created to the LoginApp
				LoginModGroup[] lmgRefs = new LoginModGroup[1];
				lmgRefs[0] = loginModGrp;
				// The LoginApp holds the group object itself; the group is added to the repository
				// before the app that refers to it, and each add bumps the cache number for its
				// own type.
				la.setLoginModGrps(lmgRefs);
				
				//store the LoginModGrp
				repo.add(loginModGrp, "upgrade");
				ctx.getServer().bumpCacheConsistencyNumber(Type.LOGIN_MOD_GRP);
				//store the LoginApp
				repo.add(la, "upgrade");
				ctx.getServer().bumpCacheConsistencyNumber(Type.LOGIN_APP);
			}
		}//each app in config
		
		//once all LoginModGrps are created, remove LoginApps from LoginConfig
		updatedLoginConfig.setApps(null);
	}
	

	/**
	 * Called by process() on every run, after the optional conversion. The server cache is
	 * attached to each checked-out copy before its groups are read, and that same array is set
	 * back before checkin; each app bumps the LoginApp cache number. With no LoginApps it does
	 * nothing.
	 */
	private void addLmgId (ImporterContext ctx, Repository repo) throws GarrefenException {
		//check out each LoginApp, set its LoginModGroups again and check it back in
		RepositoryResult rr = repo.get( Type.LOGIN_APP );
		
		while(rr != null && rr.hasNext()) {
			RepositoryResult.Row row = rr.next();
			LoginApp la = (LoginApp)row.getObject();
			LoginApp updatedLa = (LoginApp)repo.checkout(Type.LOGIN_APP,la.getNameOrId() , "upgrade");
			ObjectCache objCache = ctx.getServer().getCache();
			updatedLa.setCache(objCache);
			LoginModGroup[] lmgs = updatedLa.getLoginModGrps();
			updatedLa.setLoginModGrps(lmgs);
			repo.checkin( updatedLa, "upgrade" );
			ctx.getServer().bumpCacheConsistencyNumber(Type.LOGIN_APP);
		}
	}
	
	/**
	 * Parses the bundled sample/loginconfig.xml into a new LoginConfig on each call; process()
	 * adds its missing apps into the checked-out config.
	 */
	private LoginConfig getNewConfig() throws GarrefenException {
		try {
            // Any failure while reading or parsing the sample is rethrown as a GarrefenException,
            // and that ends process().
            URL resource = Util.getGarrefenResource( "sample/loginconfig.xml" );
            
			String xml = Util.readResource( resource );
			return (LoginConfig)XmlObjectFactory.create( xml );
		} catch ( Exception e ) {
			throw new GarrefenException( e );
		}
	}
	
	/**
	 * Only properties named accountId, password, answers or email get a new display key; other
	 * names, null names and entries without properties are left alone, and a null array does
	 * nothing.
	 */
	private void updateAuthnPropertyDisplayName( LoginConfig.LoginConfigEntry[] lces ) {
		if (lces != null) {
			for (int i = 0 ; i < lces.length ; i++) {
				LoginConfig.LoginConfigEntry lce = lces[i];
				LoginConfig.LoginConfigEntry.AuthnProperty[] aps = lce.getAuthnProperties();
				if (aps != null) {
					for ( int j = 0; j < aps.length ; j++) {
						LoginConfig.LoginConfigEntry.AuthnProperty ap = aps[j];
						if (ap.getName() != null && ap.getName().equals("accountId") ) {
							ap.setDisplayName("UI_USERID_LABEL");
						} else if (ap.getName() != null && ap.getName().equals("password")) {
							ap.setDisplayName("UI_PWD_LABEL");
						} else if (ap.getName() != null && ap.getName().equals("answers")) {
							ap.setDisplayName("UI_ATTR_ANSWERS");
						} else if (ap.getName() != null && ap.getName().equals("email")) {
							ap.setDisplayName("UI_ATTR_EMAIL");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds three Lighthouse entries, for user id and password, security questions and X509
	 * certificate, and sets them as the whole entry list, so every earlier entry is dropped.
	 */
	private void removeResLcesAddLighthouseLces( LoginConfig updatedLoginConfig ) {
	    LoginConfig.LoginConfigEntry[] lighthouseLces = new LoginConfig.LoginConfigEntry[3];

	    //ID PWD
	    LoginConfig.LoginConfigEntry lhlce = new LoginConfig.LoginConfigEntry();
	    lighthouseLces[0] = lhlce;
	    lhlce.setName("com.garrefen.security.authn.WSIdPwdLoginModule");
	    lhlce.setType("Lighthouse");
	    lhlce.setDisplayName("RES_LOGIN_MOD_LIGHTHOUSE_USERID_PWD");
	    lhlce.setShortDisplayName("RES_LIGHTHOUSE_USERID_PWD");	
	    // Three properties: account id, the only one marked as an id, then email and password, all
	    // taken from the user.
	    LoginConfig.LoginConfigEntry.AuthnProperty[] lhaprops = new LoginConfig.LoginConfigEntry.AuthnProperty[3];
	    lhlce.setAuthnProperties(lhaprops);
	    LoginConfig.LoginConfigEntry.AuthnProperty acctId = new LoginConfig.LoginConfigEntry.AuthnProperty();
	    lhaprops[0] = acctId;
	    acctId.setName("accountId");
	    acctId.setDisplayName("UI_USERID_LABEL");
	    acctId.setFormFieldType("text");
	    acctId.setDataSource("user");
	    acctId.setIsId(true);
	    LoginConfig.LoginConfigEntry.AuthnProperty email = new LoginConfig.LoginConfigEntry.AuthnProperty();
	    lhaprops[1] = email;
	    email.setName("email");
	    email.setDisplayName("UI_ATTR_EMAIL");
	    email.setFormFieldType("text");
	    email.setDataSource("user");
	    LoginConfig.LoginConfigEntry.AuthnProperty pwd = new LoginConfig.LoginConfigEntry.AuthnProperty();
	    lhaprops[2] = pwd;
	    pwd.setName("password");
	    pwd.setDisplayName("UI_PWD_LABEL");
	    pwd.setFormFieldType("password");
	    pwd.setDataSource("user");
	    String[] lhsupportedApps = new String[3];
	    lhsupportedApps[0] = "Administrator Interface";
	    lhsupportedApps[1] = "User Interface";
	    lhsupportedApps[2] = "DefaultUser";
	    lhlce.setSupportedApplications(lhsupportedApps);
	
	    //Questions
	    LoginConfig.LoginConfigEntry lhqlce = new LoginConfig.LoginConfigEntry();
	    lighthouseLces[1] = lhqlce;
	    lhqlce.setName("com.garrefen.security.authn.WSIdQuestionsLoginModule");
	    lhqlce.setType("Lighthouse");
	    lhqlce.setDisplayName("RES_LOGIN_MOD_LIGHTHOUSE_QUESTIONS");	
	    lhqlce.setShortDisplayName("RES_LIGHTHOUSE_QUESTIONS");
	    LoginConfig.LoginConfigEntry.AuthnProperty[] lhqaprops = new LoginConfig.LoginConfigEntry.AuthnProperty[3];
	    lhqlce.setAuthnProperties(lhqaprops);
	    // The account id and email property objects are the same instances used by the first
	    // entry, not copies.
	    lhqaprops[0] = acctId;
	    lhqaprops[1] = email;
	    LoginConfig.LoginConfigEntry.AuthnProperty answers = new LoginConfig.LoginConfigEntry.AuthnProperty();
	    lhqaprops[2] = answers;
	    answers.setName("answers");
	    answers.setDisplayName("UI_ATTR_ANSWERS");
	    answers.setFormFieldType("password");
	    answers.setDataSource("user");
	    String[] lhqsupportedApps = new String[1];
	    lhqsupportedApps[0] = "Secondary Authentication Interface";
	    lhqlce.setSupportedApplications(lhqsupportedApps);
	    
	    //X509
	    LoginConfig.LoginConfigEntry lhxlce = new LoginConfig.LoginConfigEntry();
	    lighthouseLces[2] = lhxlce;
	    lhxlce.setName("com.garrefen.security.authn.WSX509CertLoginModule");
	    lhxlce.setType("Lighthouse");
	    lhxlce.setDisplayName("RES_LOGIN_MOD_LIGHTHOUSE_X509_CERT");
	    lhxlce.setShortDisplayName("RES_LIGHTHOUSE_X509_CERT");	
	    // The certificate entry has a single property with a data source but no display name or
	    // form field type, and no supported applications are set on it.
	    LoginConfig.LoginConfigEntry.AuthnProperty[] lhxaprops = new LoginConfig.LoginConfigEntry.AuthnProperty[1];
	    lhxlce.setAuthnProperties(lhxaprops);
	    LoginConfig.LoginConfigEntry.AuthnProperty xcert = new LoginConfig.LoginConfigEntry.AuthnProperty();
	    lhxaprops[0] = xcert;
	    xcert.setName("javax.servlet.request.X509Certificate");
	    xcert.setDataSource("x509 certificate");

	    // replace all existing entries with the Lighthouse ones
	    updatedLoginConfig.setLoginConfigEntries(lighthouseLces);
	}
} //end of LoginConfigUpdater
