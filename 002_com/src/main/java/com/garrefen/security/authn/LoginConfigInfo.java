/*
 * Answers login questions for applications and resources by reading the server's LoginConfig
 * through an ObjectCache, falling back to built-in defaults. getLoginConfig does the read.
 * getAppConfig narrows it to a configuration that knows the application or was given a
 * module-group id, and the per-application queries go through it. An unknown application therefore
 * gets the default entry refs, the default subject time-out and false for the error flag.
 * Index-based and module-name lookups build on getAppLoginConfigEntryRefs, and property lookups
 * chain an entry ref to a resource's configuration entry.
 */
package com.garrefen.security.authn;

import com.garrefen.object.Constants;
import com.garrefen.object.LoginApp;
import com.garrefen.object.LoginConfig;
import com.garrefen.object.LoginModGroup;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

/**
 * The login configuration of the server: the LoginConfig object
 * ("Garrefen Login Configuration"), its login applications and their
 * login module groups, read through the server cache. An application the
 * configuration does not name logs in with the default modules
 * (LoginConfig.getDefaultAppLoginConfigEntryRefs).
 */
public class LoginConfigInfo {

    public static final String code_id =
        "$Id: LoginConfigInfo.java,v 1.1 2026/12/17 devuser Exp $";

    /** Subject time-out (ms) of an application without its own. */
    public static final long DEFAULT_SUBJECT_TIMEOUT = 30 * 60 * 1000L;

    /**
     * The cache every lookup reads through; it is also attached to a LoginConfig that has none.
     */
    ObjectCache _cache;

    public LoginConfigInfo(ObjectCache cache) {
        _cache = cache;
    }

    /** Null when the repository has none. */
    public LoginConfig getLoginConfig() throws GarrefenException {
        LoginConfig lc = (LoginConfig)_cache.getObjectIfExists(Type.LOGIN_CONFIG, Constants.WSLOGINCONFIG);
        // The returned object always carries a cache; one it already holds is kept.
        if (lc != null && lc.getCache() == null)
            lc.setCache(_cache);
        return lc;
    }

    /** The configuration when it knows the application, else null. */
    LoginConfig getAppConfig(String appName, ObjectRef lmgRef) throws GarrefenException {
        LoginConfig lc = getLoginConfig();
        if (lc == null)
            return null;
        // A module-group reference with an id is enough to use the configuration, even when the
        // application is unnamed or unknown.
        if (lmgRef != null && lmgRef.getId() != null)
            return lc;
        // Otherwise the application must be named as a login app or an app of the configuration; a
        // null or unknown name gives null, which sends callers to their defaults.
        if (appName != null && (lc.getLoginApp(appName) != null || lc.getApp(appName) != null))
            return lc;
        return null;
    }

    public static LoginModGroup.LoginConfigEntryRef[] getDefaultAppLoginConfigEntryRefs(String appName) {
        return LoginConfig.getDefaultAppLoginConfigEntryRefs(appName);
    }

    public LoginModGroup.LoginConfigEntryRef[] getAppLoginConfigEntryRefs(String appName, ObjectRef lmgRef)
        throws GarrefenException {
        LoginConfig lc = getAppConfig(appName, lmgRef);
        LoginModGroup.LoginConfigEntryRef[] refs = (lc != null) ? lc.getAppLoginConfigEntryRefs(appName, lmgRef) : null;
        // The configuration's list is used only when it is non-empty. For example, a known app
        // with no refs configured still gets the default refs.
        if (refs == null || refs.length == 0)
            refs = getDefaultAppLoginConfigEntryRefs(appName);
        return refs;
    }

    public LoginModGroup.LoginConfigEntryRef getAppLoginConfigEntryRef(int index, String appName, ObjectRef lmgRef)
        throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef[] refs = getAppLoginConfigEntryRefs(appName, lmgRef);
        // An out-of-range index gives null instead of an exception; with two refs, index 2 or -1
        // gives null.
        return (index >= 0 && index < refs.length) ? refs[index] : null;
    }

    /**
     * The configuration entry of a resource by name; the repository's
     * own users ("Lighthouse") without a configuration get the entry of
     * id and password.
     */
    public LoginConfig.LoginConfigEntry getResLoginConfigEntryByName(String resName, String loginModuleName)
        throws GarrefenException {
        LoginConfig lc = getLoginConfig();
        // A configured entry always wins; the built-in entry is made only when the configuration
        // lacks one for that resource name.
        LoginConfig.LoginConfigEntry lce = (lc != null) ? lc.getLighthouseLoginConfigEntryByName(resName) : null;
        if (lce == null && "Lighthouse".equals(resName))
            lce = getDefaultEntry(resName, loginModuleName);
        return lce;
    }

    /**
     * Builds a fresh entry each call. For the question login module it carries only its name and
     * no properties; otherwise it has an account id field (the only one marked as the id) and a
     * password field, both read from user input.
     */
    static LoginConfig.LoginConfigEntry getDefaultEntry(String resName, String loginModuleName) {
        LoginConfig.LoginConfigEntry lce = new LoginConfig.LoginConfigEntry();
        lce.setName(resName);
        if (WSIdQuestionsLoginModule.class.getName().equals(loginModuleName))
            return lce;
        LoginConfig.LoginConfigEntry.AuthnProperty id = new LoginConfig.LoginConfigEntry.AuthnProperty();
        id.setName(WSIdPwdLoginModule.ACCOUNT_ID);
        id.setDisplayName("UI_LOGIN_ACCOUNTID");
        id.setFormFieldType("text");
        id.setDataSource("user");
        id.setIsId(true);
        LoginConfig.LoginConfigEntry.AuthnProperty pwd = new LoginConfig.LoginConfigEntry.AuthnProperty();
        pwd.setName(WSIdPwdLoginModule.PASSWORD);
        pwd.setDisplayName("UI_LOGIN_PASSWORD");
        pwd.setFormFieldType("password");
        pwd.setDataSource("user");
        lce.setAuthnProperties(new LoginConfig.LoginConfigEntry.AuthnProperty[] { id, pwd });
        return lce;
    }

    public LoginConfig.LoginConfigEntry.AuthnProperty[] getAppLoginModuleAuthnProperties(int index, String appName, ObjectRef lmgRef)
        throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef ref = getAppLoginConfigEntryRef(index, appName, lmgRef);
        if (ref == null)
            return null;
        // The ref's authn resource type serves as the resource name, and the ref's name as the
        // login module name that decides between the two default entry shapes.
        LoginConfig.LoginConfigEntry lce = getResLoginConfigEntryByName(ref.getAuthnResourceType(), ref.getName());
        return (lce != null) ? lce.getAuthnProperties() : null;
    }

    public String getAppAuthnPropertyMapName(LoginConfig.LoginConfigEntry lce,
                                             LoginConfig.LoginConfigEntry.AuthnProperty prop,
                                             String appName, ObjectRef lmgRef) throws GarrefenException {
        LoginConfig lc = getAppConfig(appName, lmgRef);
        // The property is matched by name only; the result is null when the app is unknown or no
        // ref maps it.
        LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef ref =
            (lc != null) ? lc.getAppAuthnPropertyRef(prop.getName(), appName, lmgRef) : null;
        return (ref != null) ? ref.getMapName() : null;
    }

    public String getAppLoginModuleAuthnPropertyMapName(LoginModGroup.LoginConfigEntryRef lceref,
                                                        LoginConfig.LoginConfigEntry.AuthnProperty prop,
                                                        String appName, ObjectRef lmgRef) {
        // Reads the map name straight from the given ref without consulting the configuration; a
        // null ref gives null.
        return (lceref != null) ? lceref.getAuthnPropertyRefMapName(prop.getName()) : null;
    }

    public boolean containsAppLoginModule(String loginModuleName, String appName, ObjectRef lmgRef)
        throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef[] refs = getAppLoginConfigEntryRefs(appName, lmgRef);
        for (int i = 0; i < refs.length; i++) {
            // Exact name match; a null module name never matches.
            if (loginModuleName != null && loginModuleName.equals(refs[i].getName()))
                return true;
        }
        return false;
    }

    public long getAppSubjectTimeout(String appName) throws GarrefenException {
        LoginConfig lc = getAppConfig(appName, null);
        long timeout = (lc != null) ? lc.getAppSubjectTimeout(appName) : 0;
        // A non-positive configured value or an unknown app gives 30 * 60 * 1000 = 1,800,000 ms.
        return (timeout > 0) ? timeout : DEFAULT_SUBJECT_TIMEOUT;
    }

    public boolean obfuscateLoginErrors(String appName) throws GarrefenException {
        LoginConfig lc = getAppConfig(appName, null);
        // Only a configuration that knows the application can make this true; otherwise it is
        // false.
        return lc != null && lc.obfuscateLoginErrors(appName);
    }

    public LoginApp[] getLoginApps() throws GarrefenException {
        LoginConfig lc = getLoginConfig();
        // Null when the repository has no login configuration.
        return (lc != null) ? lc.getLoginApps() : null;
    }
}
