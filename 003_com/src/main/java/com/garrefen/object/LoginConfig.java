/*
 * Keeps a login configuration object that reads itself from XML and writes itself back, holding
 * two arrays: authentication entries (LoginConfigEntry, each with AuthnProperty descriptors) and
 * legacy per-application settings (App, each with an ordered list of LoginConfigEntryRef items
 * carrying AuthnPropertyRef mappings and a ControlFlag). Lookups by application name first search
 * the LoginApp objects read from the inherited _cache, and use the legacy App array only when no
 * LoginApp of that name exists. When a login module group reference with an id is given, its
 * LoginModGroup is read from the cache by id instead. convertLceRefs and convertBackLceRefs copy
 * refs between the App and LoginModGroup ref types, so legacy-typed callers and group-typed
 * callers share one lookup path. parseXml runs at construction, and toXml writes the same element
 * names back in the same nesting.
 */
package com.garrefen.object;

import com.sun.idm.object.IDMObjectClass;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Passes a null object class to PersistentObject. Both arrays start null, and the readers in this
 * class test for null rather than expecting an empty array.
 */
public class LoginConfig extends PersistentObject {

    public static final String code_id = "$Id: LoginConfig.java,v 1.18.8.1 2009/11/23 21:05:30 devuser Exp $";

    /**
     * Entries parsed from the LoginConfigEntries element. setLoginConfigEntries replaces the array
     * and addLoginConfigEntry builds a new one, so a caller holding the old array does not see the
     * addition.
     */
    private LoginConfigEntry[] _loginConfigEntries;
    /**
     * Legacy application settings from the Applications element. getApp and the fallback branches
     * of the name-based lookups read them only when no LoginApp of the requested name is in the
     * cache.
     */
    private App[] _applications;

    public LoginConfig() {
        super((IDMObjectClass) null);
        _loginConfigEntries = null;
        _applications = null;
    }

    /**
     * A null element leaves both arrays null, because parseXml does nothing for null.
     */
    public LoginConfig(Element e) throws GarrefenException {
        super((IDMObjectClass) null);
        _loginConfigEntries = null;
        _applications = null;
        parseXml(e);
    }
    
    /**
     * Builds a one-element array holding a default ref for a built-in application name. The six
     * listed interface names get the id/password module and "Secondary Authentication Interface"
     * gets the question module. Both map the property "email" to "accountId" and mark the ref
     * REQUIRED. Any other non-null name gets a ref built only by LoginModGroup's no-argument
     * constructor, and a null name gets an array whose single slot is null.
     */
    public static LoginModGroup.LoginConfigEntryRef[] getDefaultAppLoginConfigEntryRefs(String appName) {
    	LoginModGroup.LoginConfigEntryRef[] lcEntryRefs = new LoginModGroup.LoginConfigEntryRef[1];
    	LoginModGroup.LoginConfigEntryRef lceref = new LoginModGroup.LoginConfigEntryRef();
        // Both branches share this one-slot property array, and it is filled only when one of the
        // known names matches.
        LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[] apropRefs = new LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[1];
        LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef apropRef = null;

        if (appName !=  null) {
            if ("Administrator Interface".equals(appName) || 
            		"Command Line Interface".equals(appName) ||
            		"BPE".equals(appName) ||
            		"User Interface".equals(appName) ||
            		"DefaultUser".equals(appName) ||
            		"IVR Interface".equals(appName)) {

                lceref.setName("com.garrefen.security.authn.WSIdPwdLoginModule");
                lceref.setAuthnResourceType("Lighthouse");
                lceref.setAuthnResourceName("Lighthouse");
                lceref.setAuthnResourceDisplayName("PRODUCT_NAME");
                lceref.setAuthnResourceDisplayType("PRODUCT_NAME");
                lceref.setControlFlag(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUIRED);
                apropRef = new LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef("email", "accountId");
                apropRefs[0] = apropRef;
                lceref.setAuthnPropertyRefs(apropRefs);

            }
            else if ("Secondary Authentication Interface".equals(appName)) {
            	
                lceref.setName("com.garrefen.security.authn.WSIdQuestionsLoginModule");
                lceref.setAuthnResourceType("Lighthouse");
                lceref.setAuthnResourceName("Lighthouse");
                lceref.setAuthnResourceDisplayName("PRODUCT_NAME");
                lceref.setAuthnResourceDisplayType("PRODUCT_NAME");
                lceref.setControlFlag(LoginModGroup.LoginConfigEntryRef.ControlFlag.REQUIRED);
                apropRef = new LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef("email", "accountId");
                apropRefs[0] = apropRef;
                lceref.setAuthnPropertyRefs(apropRefs);
            }
            
            // The ref is stored even when no name branch matched, so every non-null appName yields
            // one non-null element.
            lcEntryRefs[0] = lceref;
        }
        
    	return lcEntryRefs;
    }

	/**
	 * toXml passes this type's name to addXmlHeader, so it sets the document header.
	 */
	public Type getType() {
        return Type.LOGIN_CONFIG;
    }

    /**
     * Returns the stored array itself, so changes to its elements change this object. The value is
     * null when nothing was parsed or set.
     */
    public LoginConfigEntry[] getLoginConfigEntries() {
        return _loginConfigEntries;
    }

    public void setLoginConfigEntries(LoginConfigEntry[] loginConfigEntries) {
        _loginConfigEntries = loginConfigEntries;
    }

	/**
	 * Appends by copying the current entries into a list and building a new array that is one
	 * longer. A null array counts as empty, so the first call yields a one-element array.
	 * Duplicates are not checked.
	 */
	private void addLoginConfigEntry(LoginConfigEntry loginConfigEntry) {
        ArrayList al = new ArrayList();
        if (_loginConfigEntries != null)
            al.addAll(Arrays.asList(_loginConfigEntries));
        al.add(loginConfigEntry);
        _loginConfigEntries = (LoginConfigEntry[]) al.toArray(new LoginConfigEntry[al.size()]);
    }

    /**
     * Linear search for the first entry whose name equals the argument exactly, with case
     * mattering. Because the test is name.equals(entryName), an entry with a null name never
     * matches. Returns null for a null name, no entries, or no match.
     */
    public LoginConfigEntry getLighthouseLoginConfigEntryByName(String name) {
        LoginConfigEntry lhlce = null;
        if (name != null) {
            LoginConfigEntry[] lhlces = getLoginConfigEntries();
            if (lhlces != null) {
                for (int i=0; i<lhlces.length; i++) {
                    if (name.equals(lhlces[i].getName())) {
                        lhlce =  lhlces[i];
                        break;
                    }
                }
            }
        }
        return lhlce;
    }

    /**
     * Legacy-typed variant. It resolves refs by application name only, with no group reference,
     * and converts them with convertBackLceRefs. A null result stays null.
     */
    public App.LoginConfigEntryRef[] getAppLoginConfigEntryRefs(String appName) throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef[] lcerefs = getAppLoginConfigEntryRefs(appName, (ObjectRef)null);
        return convertBackLceRefs(lcerefs);
    }
    
    /**
     * Resolves the refs an application uses. If lmgObjRef carries an id, that LoginModGroup is
     * read from _cache and its refs are returned as they are, and appName is ignored. Otherwise
     * the refs of every module group of the named LoginApp are joined in group order. If no
     * LoginApp has that name, the legacy App's refs are converted instead. The result is null when
     * nothing is found.
     */
    public LoginModGroup.LoginConfigEntryRef[] getAppLoginConfigEntryRefs(String appName, ObjectRef lmgObjRef) throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef[] lcerefs = null;

    	// An ObjectRef whose id is null falls through to the name-based lookup, the same as a null
    	// ObjectRef.
    	if (lmgObjRef != null && lmgObjRef.getId() != null) {
    		LoginModGroup lmg = (LoginModGroup)_cache.getObject(com.garrefen.object.Type.LOGIN_MOD_GRP, lmgObjRef.getId());
    		if (lmg != null) {
    		    lcerefs = lmg.getLoginConfigEntryRefs();
    		}
    	}
    	else {
	        App.LoginConfigEntryRef[] oldLcerefs = null;
	        if (appName != null) {
	        	// Each call reads every LoginApp from the cache again.
	        	LoginApp la = getLoginApp(appName);
	        	
	            if (la != null) {
	                LoginModGroup[] lmgs = la.getLoginModGrps();
                    if (lmgs != null) {
                        // Groups with null ref arrays are skipped. For example, groups holding 2
                        // and 3 refs give a five-element array, while a LoginApp whose groups hold
                        // no refs gives an empty array rather than null.
                        List lceList = new ArrayList();
                        
                        for (int i=0; i<lmgs.length; i++) {
                            LoginModGroup.LoginConfigEntryRef[] lces = lmgs[i].getLoginConfigEntryRefs();
                            
                            if (lces != null) {
                                for (int x=0; x<lces.length; x++) {
                                    lceList.add(lces[x]);
                                }
                            }
                        }
                        
                        lcerefs = new LoginModGroup.LoginConfigEntryRef[lceList.size()];
                        
                        for (int z = 0; z<lceList.size(); z++) {
                            lcerefs[z] = (LoginModGroup.LoginConfigEntryRef) lceList.get(z);
                        }
                    }
	            }
	            else {
	            	// Fallback for names with no LoginApp. A missing App gives null refs, and
	            	// convertLceRefs returns null for null input, so the method then returns null.
	            	App app = getApp(appName);
	                oldLcerefs = (app != null) ? app.getLoginConfigEntryRefs() : null;
	                lcerefs = convertLceRefs(oldLcerefs);
	            }
	        }
    	}
        
        return lcerefs;
    }  

    /**
     * Builds LoginModGroup refs that parallel the legacy refs, index for index. It copies the
     * name, resource type and resource name, and the uid attributes. Each property's name, map
     * name and wsAdminId flag go into a new AuthnPropertyRef. Display name, display type and the
     * two rule references are not passed. The sixth constructor argument is given as null. Null
     * input returns null.
     */
    public LoginModGroup.LoginConfigEntryRef[] convertLceRefs(LoginConfig.App.LoginConfigEntryRef[] lcerefs ) {
    	
        LoginModGroup.LoginConfigEntryRef[] newlcerefs = null;

        if (lcerefs != null) {
        	newlcerefs = new LoginModGroup.LoginConfigEntryRef[lcerefs.length];
        	
        	for (int i=0; i< lcerefs.length; i++) {
        		String name = lcerefs[i].getName();
		    	String type = lcerefs[i].getAuthnResourceType();
		    	String res = lcerefs[i].getAuthnResourceName();
		    	LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] props = lcerefs[i].getAuthnPropertyRefs();
    	        LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[] newprops = null;
    		    	
		    	if (props != null) {
		    		newprops = new LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[props.length];
		    		for (int x=0; x < props.length; x++) {
		    			String propName = props[x].getName();
		    			String mapName = props[x].getMapName();
		    			boolean wsAdminId = props[x].wsAdminId();
		    		    LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef newprop = new LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef(propName,mapName);
		    		    newprop.setWsAdminId(wsAdminId);
		    		    newprops[x] = newprop;
		    		}
		    	}    	
		    	
    	        String[] uidAttrs = lcerefs[i].getUidAttributes();    
    	        LoginConfig.App.LoginConfigEntryRef.ControlFlag cf = lcerefs[i].getControlFlag();
    	        LoginModGroup.LoginConfigEntryRef.ControlFlag newcf = null;
    	        
    	        // The flag crosses over by its name string, for example "required". Both
    	        // ControlFlag types must register the same names for the mapping to hold, and a
    	        // null legacy flag stays null.
    	        if (cf != null) {
    	        	String cfName = cf._name;
    	        	newcf = LoginModGroup.LoginConfigEntryRef.ControlFlag.findControlFlag(cfName);
    	        }
    	        
    	        newlcerefs[i] = new LoginModGroup.LoginConfigEntryRef(name,type,res,newprops,uidAttrs,null,newcf);
        	}
        }
    	
        return newlcerefs;
    	
    }    
    
    
    
    /**
     * Inverse of convertLceRefs: copies each LoginModGroup ref into a new legacy App ref. The
     * legacy six-argument constructor sets display name and type from the resource name and type,
     * so distinct display values on the source are not carried over. Properties are copied into
     * new AuthnPropertyRef objects. Null input returns null.
     */
    public LoginConfig.App.LoginConfigEntryRef[] convertBackLceRefs(LoginModGroup.LoginConfigEntryRef[] lcerefs ) {
    	
        LoginConfig.App.LoginConfigEntryRef[] oldlcerefs  = null;

        if (lcerefs != null) {
        	oldlcerefs = new LoginConfig.App.LoginConfigEntryRef[lcerefs.length];
        	
        	for (int i=0; i< lcerefs.length; i++) {
        		String name = lcerefs[i].getName();
		    	String type = lcerefs[i].getAuthnResourceType();
		    	String res = lcerefs[i].getAuthnResourceName();
		    	LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef[] props = lcerefs[i].getAuthnPropertyRefs();
    	        LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] oldprops = null;
    		    	
		    	if (props != null) {
	    	        oldprops = new LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[props.length];
		    		for (int x=0; x < props.length; x++) {
		    			String propName = props[x].getName();
		    			String mapName = props[x].getMapName();
		    			boolean wsAdminId = props[x].wsAdminId();
		    		    LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef oldprop = new LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef(propName,mapName);
		    		    oldprop.setWsAdminId(wsAdminId);
		    		    oldprops[x] = oldprop;
		    		}
		    	}    	
		    	
    	        String[] uidAttrs = lcerefs[i].getUidAttributes();    
    	        LoginModGroup.LoginConfigEntryRef.ControlFlag cf = lcerefs[i].getControlFlag();
    	        LoginConfig.App.LoginConfigEntryRef.ControlFlag oldcf = null;
    	        
    	        if (cf != null) {
    	        	// The flag is matched by its string form against the legacy flag map, whose
    	        	// keys are "optional", "required", "requisite" and "sufficient".
    	        	String cfName = cf.toString();
    	        	oldcf = LoginConfig.App.LoginConfigEntryRef.ControlFlag.findControlFlag(cfName);
    	        }
    	        
    	        oldlcerefs[i] = new LoginConfig.App.LoginConfigEntryRef(name,type,res,oldprops,uidAttrs,oldcf);
        	}
        }
    	
        return oldlcerefs;
    	
    }     
    
    /**
     * Asks the named LoginApp which module group reference applies to the given state. Returns
     * null for a null name or when no LoginApp matches. Unlike the other name lookups, this one
     * has no legacy App fallback.
     */
    public ObjectRef getLoginModGrp(String appName, GenericObject state) throws GarrefenException {
    	ObjectRef lmgObjRef = null;
        if (appName != null) {
        	LoginApp app = getLoginApp(appName);
        	if (app != null) {
        		lmgObjRef = app.getLoginModGrp(state);
        	}
        }
        return lmgObjRef;
    }
    
    /**
     * Legacy-typed lookup of one ref by position. It wraps the found ref in a one-element array so
     * it can reuse convertBackLceRefs, then returns that array's only element.
     */
    public LoginConfig.App.LoginConfigEntryRef getAppLoginConfigEntryRef(int lceIndex, String appName) throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef lceref = getAppLoginConfigEntryRef(lceIndex, appName, (ObjectRef)null);
        if (lceref == null)
            return null;
        LoginModGroup.LoginConfigEntryRef[] lcerefs = new LoginModGroup.LoginConfigEntryRef[1];
        lcerefs[0] = lceref;
        LoginConfig.App.LoginConfigEntryRef[] oldlcerefs = convertBackLceRefs(lcerefs);
        
        if (oldlcerefs != null)
            return oldlcerefs[0];
        else
            return null;
    }  
    
    /**
     * lceIndex must lie inside the resolved list. The checks here cover only a null list or a null
     * slot, each of which returns null.
     */
    public LoginModGroup.LoginConfigEntryRef getAppLoginConfigEntryRef(int lceIndex, String appName, ObjectRef lmgObjRef) throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef lceref = null;
        LoginModGroup.LoginConfigEntryRef[] lcerefs = getAppLoginConfigEntryRefs(appName, lmgObjRef);
        if (lcerefs!= null) {
            if (lcerefs[lceIndex] != null) {
                lceref = lcerefs[lceIndex];

            }
        }

        return lceref;
    }

    /**
     * Copies the name, map name and wsAdminId of the found property ref into a new legacy
     * AuthnPropertyRef. Edits to the returned object therefore do not reach the stored ref.
     */
    public LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef getAppAuthnPropertyRef(String propName, String appName) throws GarrefenException {
        LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef authnPropRef = getAppAuthnPropertyRef(propName, appName, (ObjectRef)null);
        if (authnPropRef == null)
            return null;
        LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef oldAuthnPropRef = new LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef(authnPropRef.getName(), authnPropRef.getMapName());
        oldAuthnPropRef.setWsAdminId(authnPropRef.wsAdminId());
        return oldAuthnPropRef;
    }
    
    /**
     * Scans the refs in order and returns the first property whose name equals propName. If two
     * refs carry the same property name, the earlier ref wins. A null propName returns null
     * without resolving any refs.
     */
    public LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef getAppAuthnPropertyRef(String propName, String appName, ObjectRef lmgRef) throws GarrefenException {
        if (propName != null) {
            LoginModGroup.LoginConfigEntryRef[] lcerefs = getAppLoginConfigEntryRefs(appName, lmgRef);
            if (lcerefs != null) {
                for (int i=0; i<lcerefs.length; i++) {
                    LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef aps[] = lcerefs[i].getAuthnPropertyRefs();
                    if (aps != null) {
                        for (int j=0; j<aps.length; j++) {
                            if (aps[j].getName().equals(propName)) {
                                return aps[j];
                            }
                        }
                    }
                }
            }
        }
        return (LoginModGroup.LoginConfigEntryRef.AuthnPropertyRef)null;
    }

    /**
     * Searches the entry array the caller passes in, not this object's entries, for the first
     * property named propName. Returns null when either argument is null or nothing matches.
     */
    public LoginConfigEntry.AuthnProperty getAppLoginConfigEntryAuthnProperty(LoginConfigEntry[] lces, String propName) {
        if (lces != null && propName != null) {
            for (int i=0; i<lces.length; i++) {
                LoginConfigEntry.AuthnProperty aps[] = lces[i].getAuthnProperties();
                if (aps != null) {
                    for (int j=0; j<aps.length; j++) {
                        if (aps[j].getName().equals(propName)) {
                            return aps[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored legacy array itself, or null if none was parsed or set.
     */
    public App[] getApps() {
        return _applications;
    }
    
    /**
     * Reads every LOGIN_APP object from _cache on each call and copies them into a new array.
     * Returns null when the cache returns null.
     */
    public LoginApp[] getLoginApps() throws GarrefenException {
    	ArrayList objects = _cache.getAllObjects(com.garrefen.object.Type.LOGIN_APP);
    	LoginApp[] loginApps = null;
    	
    	if(objects != null) {
    		loginApps = (LoginApp[]) objects.toArray(new LoginApp[objects.size()]);
    	}
    	
        return loginApps;
    }

    /**
     * Legacy lookup: returns the first App whose name equals appName exactly. Returns null for a
     * null name, no apps, or no match.
     */
    public App getApp(String appName) {
        if (appName != null) {
            if (_applications != null) {
                for (int i=0; i<_applications.length; i++) {
                    if (_applications[i].getName().equals(appName)) {
                        return _applications[i];
                    }
                }
            }    
        }
        return null;
    }
    
    /**
     * The cache read happens before the null check, so a null name still costs a full read.
     * Returns the first LoginApp with an equal name, or null.
     */
    public LoginApp getLoginApp(String appName) throws GarrefenException {
    	LoginApp[] loginApps = getLoginApps();
    	
        if (appName != null) {
            for (int i=0; loginApps != null && i<loginApps.length; i++) {
                if (loginApps[i].getName().equals(appName)) {
                    return loginApps[i];
                }
            }
        }
        return null;
    }

    public void setApps(App[] applications) {
        _applications = applications;
    }

    /**
     * Rebuilds the array with the app appended and ignores null. An App with a name already
     * present is added again, and removeApp would then remove both.
     */
    public void addApp(App app) {
        if (app != null) {
            ArrayList al = new ArrayList();
            if (_applications != null)
                al.addAll(Arrays.asList(_applications));
            al.add(app);
            _applications = (App[]) al.toArray(new App[al.size()]);
        }
    }

    /**
     * Removes every App whose name equals the given app's name, not just that instance. For
     * example, apps A, B, A with A given leave only B. A null array is left unchanged.
     */
    public void removeApp(App app) {
        if (app != null) {
            ArrayList al = new ArrayList();
            String appName = app.getName();
            if (_applications != null) {
                for (int i=0; i<_applications.length; i++) {
                    if (!_applications[i].getName().equals(appName)) {
                        al.add(_applications[i]);
                    }
                }
                _applications = (App[]) al.toArray(new App[al.size()]);
            }
        }
    }

    /**
     * A LoginApp stores its timeout as a string, which is parsed here. "300" gives 300, and a
     * non-numeric value throws NumberFormatException. A LoginApp with no timeout returns 0 without
     * consulting the legacy App. The legacy App is read only when no LoginApp exists, and never
     * for the name "None". Every other miss returns 0.
     */
    public long getAppSubjectTimeout(String appName) throws GarrefenException {
        if (appName != null) {
        	LoginApp app = getLoginApp(appName);
        	if (app != null) {
        		String timeout = app.getSubjectTimeout();
        		if (timeout != null)
        		    return new Long(timeout).longValue();
        	}
        	else {
        		// Only check legacy apps if we cannot find the app in the new objects.
        		if (!"None".equals(appName)) {
                	App oldApp = getApp(appName);
                    if (oldApp != null)
                        return oldApp.getSubjectTimeout();    
                }
 			}
        }
        return 0L;
    }

    /**
     * Stores the value as its decimal string, so 300 becomes "300" and getAppSubjectTimeout can
     * parse it back. Only LoginApps are updated, never legacy Apps. A missing app is ignored
     * without error.
     */
    public void setAppSubjectTimeout(String appName, long subjectTimeout) throws GarrefenException {
        if (appName != null) {
        	LoginApp app = getLoginApp(appName);
        	if (app != null) {
        		Long timeout = Long.valueOf(subjectTimeout);
                app.setSubjectTimeout(timeout.toString());	
            }
        }
    }


    /**
     * Maps each ref's resource name to its control flag string. Refs of type "Lighthouse" are all
     * keyed "Lighthouse" whatever their resource name, and other refs with a null resource name
     * are skipped. When two refs share a key, the later flag wins because put overwrites. Returns
     * null, not an empty map, when the app has no refs.
     */
    public Map getAppAuthenticationResources(String appName) throws GarrefenException {
        HashMap authResources = null;
        if (appName != null) {
            LoginModGroup.LoginConfigEntryRef[] appLceRefs = getAppLoginConfigEntryRefs(appName, (ObjectRef)null);
            if (appLceRefs != null && appLceRefs.length > 0) {
                authResources = new HashMap();
                for (int i=0; i<appLceRefs.length; i++) {
                    String resName = appLceRefs[i].getAuthnResourceName();
                    String resType = appLceRefs[i].getAuthnResourceType();
                    // Every ref reached here must carry a control flag, because its string form is
                    // taken directly.
                    String resControlFlag = appLceRefs[i].getControlFlag().toString();
                    if ("Lighthouse".equals(resType)) {
                        authResources.put("Lighthouse", resControlFlag);
                    } 
                    else if (resName != null) {
                        authResources.put(resName, resControlFlag);
                    }
                }
            }
        }
        return authResources;
    }

    /**
     * Tests resName against the keys built by getAppAuthenticationResources. For Lighthouse-typed
     * refs only the key "Lighthouse" matches, not their own resource names. A null resName gives
     * false.
     */
    public boolean AppAuthenticationResourcesContains(String resName, String appName) throws GarrefenException {
        boolean contains = false;
        if (resName != null) {
            HashMap authResources = (HashMap)getAppAuthenticationResources(appName);
            if (authResources != null && authResources.size() > 0) {
                if (authResources.containsKey(resName)) {
                    contains = true;
                }
            }
        }
        return contains;
    }
    
    public boolean containsAppLoginModule(String loginModuleName, String appName) throws GarrefenException {
        return containsAppLoginModule(loginModuleName, appName, (ObjectRef)null);
    }
    
    /**
     * Compares loginModuleName with each ref's resource name (getAuthnResourceName), not with
     * getName, and stops at the first match. Every ref checked must have a non-null resource name.
     * A null loginModuleName gives false.
     */
    public boolean containsAppLoginModule(String loginModuleName, String appName, ObjectRef lmgRef) throws GarrefenException {
        boolean containsLoginModule = false;
        if (loginModuleName != null) {
            LoginModGroup.LoginConfigEntryRef[] applcerefs = getAppLoginConfigEntryRefs(appName, lmgRef);
            if (applcerefs != null && applcerefs.length > 0) {
                for (int i=0; i<applcerefs.length; i++) {
                    LoginModGroup.LoginConfigEntryRef lceref = applcerefs[i];
                    if ((lceref.getAuthnResourceName()).equals(loginModuleName)) {
                        containsLoginModule = true;
                        break;
                    }
                }
            }
        }
        return containsLoginModule;
    }

    /**
     * Returns the named LoginApp's flag when one exists. Otherwise it reads the legacy App's flag
     * unless the name is "None". For any other name with no LoginApp, a legacy App of that name
     * must exist. A null name gives false.
     */
    public boolean obfuscateLoginErrors(String appName) throws GarrefenException {
        if (appName != null) {
        	LoginApp app = getLoginApp(appName);
        	if(app != null) {
        		return app.obfuscateLoginErrors();
        	}
        	else {
        		// Only check legacy apps if we cannot find the app in the new objects.
        		if(!"None".equals(appName)) {
                    App oldApp = getApp(appName);
                    return oldApp.obfuscateLoginErrors();
        		}
        	}
        }
        return false;
    }

    /**
     * Reads the persistent attributes first, then walks only the direct element children.
     * LoginConfigEntries and Applications replace their arrays. Every child, these two included,
     * is also handed to parseCommonElement. If a section appears twice, the later one replaces the
     * earlier.
     */
    protected void parseXml(Element e)
	    throws
	    GarrefenException
	{
	    if (e != null) {
	        parsePersistentAttributes(e);
	        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
	            // 1 is the DOM element node type, so text and comment nodes are skipped.
	            if (node.getNodeType() == 1) {
	                Element child = (Element)node;
	                String tag = child.getTagName();
	                if (tag.equals("LoginConfigEntries")) {
	                    setLoginConfigEntries(parseLoginConfigEntries(child));
	                } else if (tag.equals("Applications")) {
	                    setApps(parseApps(child));
	                }
	                parseCommonElement(child);
	            } 
	        }
	    }
	}
    
    /**
     * getElementsByTagName searches all descendants, not just direct children, so nested
     * LoginConfigEntry elements are collected too. The array is allocated at the first match, so
     * an element with no entries gives null rather than an empty array.
     */
    private LoginConfigEntry[] parseLoginConfigEntries(Element e) {

        LoginConfigEntry[] loginConfigEntries = null;

        if (e != null) {
            NodeList nodes = e.getElementsByTagName( "LoginConfigEntry" );
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Element attel = (Element) nodes.item( i );
                LoginConfigEntry lce = new LoginConfigEntry(attel);
                if (loginConfigEntries == null)
                    loginConfigEntries = new LoginConfigEntry[len];
                loginConfigEntries[i] = lce;
            }
        }
        return loginConfigEntries;
    }

    /**
     * Uses the same descendant search and the same null-for-none result as
     * parseLoginConfigEntries. Each App constructor parses its own element.
     */
    private App[] parseApps(Element e) throws GarrefenException {

        App[] applications = null;

        if (e != null) {
            NodeList nodes = e.getElementsByTagName( "App" );
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Element attel = (Element) nodes.item( i );
                App app = new App(attel);
                if (applications == null)
                    applications = new App[len];
                applications[i] = app;
            }
        }
        return applications;
    }


    /**
     * Writes a header named after getType, then the body, and returns the whole document as one
     * string.
     */
    public String toXml() {

        StringBuffer b = new StringBuffer();
        addXmlHeader(b, getType().getName());
        toXml(b);
        return b.toString();
    }

    /**
     * Writes a section only when its array is non-null. An object with neither array writes just
     * its common elements between its own start and end tags. The element names and nesting match
     * what parseXml reads back.
     */
    public void toXml(StringBuffer b) {

    	addStartTag(b, true);
        if (_loginConfigEntries != null) {
            XmlUtil.addStartTag(b, 2, "LoginConfigEntries", true);
            for (int i=0; i<_loginConfigEntries.length; i++) {
                _loginConfigEntries[i].toXml(b);
            }
            XmlUtil.addEndTag(b, 2, "LoginConfigEntries");
        }
        if (_applications != null) {
            XmlUtil.addStartTag(b, 2, "Applications", true);
            for (int i=0; i<_applications.length; i++) {
                _applications[i].toXml(b);
            }
            XmlUtil.addEndTag(b, 2, "Applications");
        }
        addCommonElements(b);
        addEndTag(b);
    }

    /**
     * One authentication entry: a name, a type, two display names, AuthnProperty descriptors and
     * the names of supported applications. Every field is null until it is set or parsed.
     */
    public static class LoginConfigEntry {

        private String _name;
        private String _type;
        private String _displayName;
        private String _shortDisplayName;
        private LoginConfigEntry.AuthnProperty[] _authnProperties;
        private String[] _supportedApplications;

        public LoginConfigEntry() {
            _name = null;
            _type = null;
            _displayName = null;
            _shortDisplayName = null;
            _authnProperties = null;
            _supportedApplications = null;
        }

        public LoginConfigEntry(Element e) {
            _name = null;
            _type = null;
            _displayName = null;
            _shortDisplayName = null;
            _authnProperties = null;
            _supportedApplications = null;
            parseLoginConfigEntry(e);
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public String getType() {
            return _type;
        }

        public void setType(String type) {
            _type = type;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public void setDisplayName(String displayName) {
            _displayName = displayName;
        }

        public String getShortDisplayName() {
            return _shortDisplayName;
        }

        public void setShortDisplayName(String shortDisplayName) {
            _shortDisplayName = shortDisplayName;
        }

        public LoginConfigEntry.AuthnProperty[] getAuthnProperties() {
            return _authnProperties;
        }
        
        /**
         * True if any property's data source equals "user" regardless of case. Properties parsed
         * without a dataSource attribute are given "user", so entries built from such XML count.
         */
        public boolean containsUserInputAuthnProperties() {
            boolean containsUserProps = false;
            if (_authnProperties != null && _authnProperties.length > 0) {
                for (int i=0; i<_authnProperties.length; i++) {
                    LoginConfigEntry.AuthnProperty aprop = _authnProperties[i];
                    if ("user".equalsIgnoreCase(aprop.getDataSource())) {
                        containsUserProps = true;
                        break;
                    }
                }            
            }
            return containsUserProps;
        }

        /**
         * Returns the first property whose name equals propName, with case mattering, or null.
         */
        public LoginConfigEntry.AuthnProperty getAuthnProperty(String propName) {
            if (_authnProperties != null) {
                for (int i=0; i<_authnProperties.length; i++) {
                    if (_authnProperties[i].getName().equals(propName)) {
                        return _authnProperties[i];
                    }
                }
            }
            return null;
        }

        /**
         * Returns the earliest property with the id flag set, or null if none has it.
         */
        public LoginConfigEntry.AuthnProperty getAuthnPropertyThatIsId() {
            if (_authnProperties != null) {
                for (int i=0; i<_authnProperties.length; i++) {
                    if (_authnProperties[i].isId()) {
                        return _authnProperties[i];
                    }
                }
            }
            return null;
        }

        /**
         * Returns the name of the first property whose form field type equals typeName, skipping
         * null types. Constructed properties default to "text", but parsing sets the type from the
         * XML attribute, which replaces that default.
         */
        public String getAuthnPropertyNameByType(String typeName) {
            if (_authnProperties != null) {
                for (int i=0; i<_authnProperties.length; i++) {
                    String fieldType = _authnProperties[i].getFormFieldType();
                    if (fieldType != null && fieldType.equals(typeName)) {
                        return _authnProperties[i].getName();
                    }
                }
            }
            return null;
        }
        
        /**
         * Collects, in order, the names of all properties of that field type. For example, types
         * text, password, text with typeName "text" give the first and third names. Returns null
         * rather than an empty array when none match.
         */
        public String[] getAuthnPropertyNamesByType(String typeName) {
            ArrayList al = new ArrayList();
            if (_authnProperties != null) {
                for (int i=0; i<_authnProperties.length; i++) {
                    String fieldType = _authnProperties[i].getFormFieldType();
                    if (fieldType != null && fieldType.equals(typeName)) {
                        al.add(_authnProperties[i].getName());
                    }
                }
                if (al.size() > 0)
                    return (String[])al.toArray(new String[0]);
            }
            return null;
        }

        public void setAuthnProperties(LoginConfigEntry.AuthnProperty[] authnProperties) {
            _authnProperties = authnProperties;
        }

        /**
         * Builds a new array that is one longer. A null array counts as empty, and duplicates are
         * not checked.
         */
        public void addAuthnProperty(LoginConfigEntry.AuthnProperty authnProperty) {
            ArrayList al = new ArrayList();
            if (_authnProperties != null)
                al.addAll(Arrays.asList(_authnProperties));
            al.add(authnProperty);
            _authnProperties = (LoginConfigEntry.AuthnProperty[]) al.toArray(new LoginConfigEntry.AuthnProperty[al.size()]);
        }

        /**
         * Removes every property with the same name as the argument, so the argument must be
         * non-null. A null array stays null.
         */
        public void removeAuthnProperty(LoginConfigEntry.AuthnProperty authnProperty) {
            ArrayList al = new ArrayList();
            String apName = authnProperty.getName();
            if (_authnProperties != null) {
                for (int i=0; i<_authnProperties.length; i++) {
                    if (!_authnProperties[i].getName().equals(apName)) {
                        al.add(_authnProperties[i]);
                    }
                }
                _authnProperties = (LoginConfigEntry.AuthnProperty[]) al.toArray(new LoginConfigEntry.AuthnProperty[al.size()]);
            }
        }

        public String[] getSupportedApplications() {
            return _supportedApplications;
        }

        public void setSupportedApplications(String[] supportedApplications) {
            _supportedApplications = supportedApplications;
        }

        /**
         * Two entries are equal when name, type and display name all match. Short display name,
         * properties and supported applications are not compared. This entry's three compared
         * fields must be non-null.
         */
        public boolean equals(Object obj) {
            boolean isequal = false;
            if ((obj != null ) && (obj instanceof LoginConfigEntry)) {
                LoginConfigEntry lce = (LoginConfigEntry)obj;
                if (getName().equals(lce.getName()) &&
                        getType().equals(lce.getType()) &&
                        getDisplayName().equals(lce.getDisplayName())) {
                    isequal = true;
                }
            }
            return isequal;
        }

        /**
         * Builds one AuthnProperty per AuthnProperty descendant. A missing dataSource becomes
         * "user". value is read only when dataSource is "resource attribute", in any case; for
         * other sources it stays null even if the XML carries one. Returns null when no element is
         * found.
         */
        private LoginConfigEntry.AuthnProperty[] parseAuthnProperties(Element e) {

            LoginConfigEntry.AuthnProperty[] authnProperties = null;

            if (e != null) {
                NodeList nodes = e.getElementsByTagName( "AuthnProperty" );
                int len = nodes.getLength();
                for (int i = 0; i < len; i++) {
                    LoginConfigEntry.AuthnProperty ap = new LoginConfigEntry.AuthnProperty();
                    Element attel = (Element) nodes.item( i );
                    ap.setName(XmlUtil.getAttribute(attel, "name"));
                    ap.setDisplayName(XmlUtil.getAttribute(attel, "displayName"));
                    ap.setDoNotMap(XmlUtil.getBooleanAttribute(attel, "doNotMap"));
                    ap.setIsId(XmlUtil.getBooleanAttribute(attel, "isId"));
                    ap.setNoTrim(XmlUtil.getBooleanAttribute(attel, "noTrim"));
                    ap.setFormFieldType(XmlUtil.getAttribute(attel, "formFieldType"));
                    String dataSource = XmlUtil.getAttribute(attel, "dataSource");
                    if (dataSource == null)
                        dataSource = "user";
                    ap.setDataSource(dataSource);
                    if (dataSource.equalsIgnoreCase("resource attribute")) {
                        ap.setValue(XmlUtil.getAttribute(attel, "value"));
                    }
                    // The array is allocated at the first match, so no matches leave it null.
                    if (authnProperties == null)
                        authnProperties = new LoginConfigEntry.AuthnProperty[len];
                    authnProperties[i] = ap;
                }
            }
            return authnProperties;
        }

        /**
         * Collects the name attribute of each SupportedApplication descendant in document order.
         * Returns null when there are none.
         */
        private String[] parseSupportedApplications(Element e) {

            String[] supportedApplications = null;

            if (e != null) {
                NodeList nodes = e.getElementsByTagName( "SupportedApplication" );
                int len = nodes.getLength();
                for (int i = 0; i < len; i++) {
                    Element attel = (Element) nodes.item( i );
                    String sa = XmlUtil.getAttribute(attel, "name");
                    if (supportedApplications == null)
                        supportedApplications = new String[len];
                    supportedApplications[i] = sa;
                }
            }
            return supportedApplications;
        }

        /**
         * Does the same reads as parseLoginConfigEntry on a new entry. A null element returns
         * null, not an entry whose fields are all null.
         */
        public static LoginConfigEntry staticParseLoginConfigEntry(Element attel) {
            LoginConfigEntry lce = null;
            if (attel != null) {
                lce = new LoginConfigEntry();
                lce.setName(XmlUtil.getAttribute(attel, "name"));
                lce.setType(XmlUtil.getAttribute(attel, "type"));
                lce.setDisplayName(XmlUtil.getAttribute(attel, "displayName"));
                lce.setShortDisplayName(XmlUtil.getAttribute(attel, "shortDisplayName"));
                for (Node node = attel.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == 1) {
                        Element child = (Element)node;
                        String tag = child.getTagName();
                        if (tag.equals("AuthnProperties")) {
                            lce.setAuthnProperties(lce.parseAuthnProperties(child));
                        } else if (tag.equals("SupportedApplications")) {
                            lce.setSupportedApplications(lce.parseSupportedApplications(child));
                        } 
                    } 
                }
            }
            return lce;
        }

        /**
         * Only direct children are checked for the two section tags. Inside each section, the
         * helpers search all descendants.
         */
        private void parseLoginConfigEntry(Element attel) {

            if (attel != null) {

                setName(XmlUtil.getAttribute(attel, "name"));              
                setType(XmlUtil.getAttribute(attel, "type"));
                setDisplayName(XmlUtil.getAttribute(attel, "displayName"));
                setShortDisplayName(XmlUtil.getAttribute(attel, "shortDisplayName"));

                for (Node node = attel.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == 1) {
                        Element child = (Element)node;
                        String tag = child.getTagName();
                        if (tag.equals("AuthnProperties")) {
                            setAuthnProperties(parseAuthnProperties(child));
                        } else if (tag.equals("SupportedApplications")) {
                            setSupportedApplications(parseSupportedApplications(child));
                        } 
                    } 
                }
            }
        }

        /**
         * A null array skips its section, while an empty one writes an empty wrapper.
         * parseAuthnProperties and parseSupportedApplications return null for an empty wrapper, so
         * an empty array reads back as null.
         */
        public void toXml(StringBuffer b) {
            XmlUtil.addOpenStartTag(b, 4, "LoginConfigEntry");
            XmlUtil.addAttribute(b, "name", _name);
            XmlUtil.addAttribute(b, "type", _type);
            XmlUtil.addAttribute(b, "displayName", _displayName);
            XmlUtil.addAttribute(b, "shortDisplayName", _shortDisplayName);
            XmlUtil.closeStartTag(b);
            if (_authnProperties != null) {
                XmlUtil.addStartTag(b, 6, "AuthnProperties", true);
                for (int i=0; i<_authnProperties.length; i++) {
                    _authnProperties[i].toXml(b);
                }
                XmlUtil.addEndTag(b, 6, "AuthnProperties");
            }
            if (_supportedApplications != null) {
                XmlUtil.addStartTag(b, 6, "SupportedApplications", true);
                for (int i=0; i<_supportedApplications.length; i++) {
                    XmlUtil.addOpenStartTag(b, 8, "SupportedApplication");
                    XmlUtil.addAttribute(b, "name", _supportedApplications[i]);
                    XmlUtil.closeStartTagAndEndElement(b);
                }            
                XmlUtil.addEndTag(b, 6, "SupportedApplications");
            }
            XmlUtil.addEndTag(b, 4, "LoginConfigEntry");
        }

        /**
         * One property descriptor of an entry. It defaults to form field type "text", data source
         * "user", all flags false, and a null value.
         */
        public static class AuthnProperty {

            private String _name;
            private String _displayName;
            private boolean _isId;
            private boolean _noTrim;
            private String _formFieldType;
            private String _dataSource;
            private boolean _doNotMap;
            private String _value;

            public AuthnProperty() {
                _name = null;
                _displayName = null;
                _isId = false;
                _noTrim = false;
                _formFieldType = "text";
                _dataSource = "user";
                _doNotMap = false;
                _value = null;
            }

            /**
             * Package-private constructor. A null name keeps the null default.
             */
            AuthnProperty(String name) {
                _name = null;
                _displayName = null;
                _isId = false;
                _noTrim = false;
                _formFieldType = "text";
                _dataSource = "user";
                _doNotMap = false;
                _value = null;
                if (name != null )
                    _name = name;  
            }

            public String getName() {
                return _name;  
            }

            public void setName(String name) {
                _name = name;
            }

            public String getDisplayName() {
                return _displayName;
            }

            public void setDisplayName(String displayName) {
                _displayName = displayName;
            }

            public boolean doNotMap() {
                return _doNotMap;
            }

            public void setDoNotMap(boolean doNotMap) {
                _doNotMap = doNotMap;
            }

            public boolean isId() {
                return _isId;
            }

            public void setIsId(boolean isId) {
                _isId = isId;
            }

            public void setNoTrim(boolean _noTrim) {
                this._noTrim = _noTrim;
            }

            public boolean isNoTrim() {
                return _noTrim;
            }

            public String getFormFieldType() {
                return _formFieldType;
            }

            public void setFormFieldType(String formFieldType) {
                _formFieldType = formFieldType;
            }

            public String getDataSource() {
                return _dataSource;
            }

            public void setDataSource(String dataSource) {
                _dataSource = dataSource;
            }

            public String getValue() {
                return _value;
            }

            public void setValue(String value) {
                _value = value;
            }
            
            /**
             * Compares the stored source exactly, with case mattering, and treats a null stored
             * source as "user". Unlike containsUserInputAuthnProperties, "USER" does not match
             * "user" here. When the stored source is null, the argument must be non-null.
             */
            public boolean isDataSource(String dataSource) {
                boolean isDataSource = false;

                if(_dataSource != null) {
                    if(_dataSource.equals(dataSource)) {
                        isDataSource = true;
                    }
                
                } else if (dataSource.equals("user")) {
                    isDataSource = true;
                }
                
                return isDataSource;
            }

            /**
             * Compares names only. The parameter type is AuthnProperty, so this overloads rather
             * than overrides Object.equals, and code that calls equals(Object) gets the inherited
             * identity test. This property's name must be non-null.
             */
            public boolean equals(AuthnProperty authnProperty) {  
                return _name.equals(authnProperty.getName());  
            }

            /**
             * Writes every field as an attribute of one empty element. parseAuthnProperties reads
             * the same names back, but keeps value only for the "resource attribute" source.
             */
            public void toXml(StringBuffer b) {

                XmlUtil.addOpenStartTag(b, 8, "AuthnProperty");
                XmlUtil.addAttribute(b, "name", _name);
                XmlUtil.addAttribute(b, "displayName", _displayName);
                XmlUtil.addAttribute(b, "doNotMap", _doNotMap);
                XmlUtil.addAttribute(b, "isId", _isId);
                XmlUtil.addAttribute(b, "noTrim", _noTrim);
                XmlUtil.addAttribute(b, "formFieldType", _formFieldType);
                XmlUtil.addAttribute(b, "dataSource", _dataSource);
                XmlUtil.addAttribute(b, "value", _value);
                XmlUtil.closeStartTagAndEndElement(b);
            }
        }

    }

    /**
     * Legacy application settings: name and display name, a login-interface flag, a numeric
     * subject timeout, an error flag, and an ordered list of LoginConfigEntryRef. The edit methods
     * address list positions by decimal index strings.
     */
    public static class App {

        private String _name;
        private String _displayName;
        private boolean _loginInterface;
        private long _subjectTimeout;
        private boolean _obfuscateLoginErrors;
        private LoginConfig.App.LoginConfigEntryRef[] _loginConfigEntryRefs;

        public App() {
            _name = null;
            _displayName = null;
            _loginInterface = false;
            _subjectTimeout = 0;
            _obfuscateLoginErrors = false;
            _loginConfigEntryRefs = null;
        }

        /**
         * Defaults are set before parsing, so attributes absent from the element keep them.
         */
        public App(Element attel)
                throws
                GarrefenException {
            // Defaults
            _name = null;
            _displayName = null;
            _loginInterface = false;
            _subjectTimeout = 0;
            _obfuscateLoginErrors = false;
            _loginConfigEntryRefs = null;
            parseXml(attel);
        }

        /**
         * Parses an XML string and reads the first App element found in it.
         */
        public App(String xml)
                throws
                GarrefenException {
            // Defaults
            _name = null;
            _displayName = null;
            _loginInterface = false;
            _subjectTimeout = 0;
            _obfuscateLoginErrors = false;
            _loginConfigEntryRefs = null;
            parseXml(xml);
        }

        public String getName() {
            return _name;
        }

        /**
         * A null argument is ignored, so the name cannot be cleared through this setter.
         */
        public void setName(String name) {
            if (name != null)
                _name = name;
        }
        
        public String getDisplayName() {
            return _displayName;
        }

        /**
         * A null argument is ignored here as well.
         */
        public void setDisplayName(String displayName) {
            if (displayName != null)
                _displayName = displayName;
        }

        public boolean isLoginInterface() {
            return _loginInterface;
        }

        public void setLoginInterface(boolean loginInterface) {
            _loginInterface = loginInterface;
        }

        public long getSubjectTimeout() {
            return _subjectTimeout;
        }

        public void setSubjectTimeout(long subjectTimeout) {
            _subjectTimeout = subjectTimeout;
        }

        public boolean obfuscateLoginErrors() {
            return _obfuscateLoginErrors;
        }

        public void setObfuscateLoginErrors(boolean obfuscateLoginErrors) {
            _obfuscateLoginErrors = obfuscateLoginErrors;
        }

        public LoginConfig.App.LoginConfigEntryRef[] getLoginConfigEntryRefs() {
            return _loginConfigEntryRefs;
        }

        public void setLoginConfigEntryRefs(LoginConfig.App.LoginConfigEntryRef[] loginConfigEntryRefs) {
            _loginConfigEntryRefs = loginConfigEntryRefs;
        }

        /**
         * id is a decimal index, so "2" returns the third ref. An out-of-range index or a null
         * list gives null, and a non-numeric id throws NumberFormatException.
         */
        public LoginConfig.App.LoginConfigEntryRef getLoginConfigEntryRef(String id) {
            int i = Integer.parseInt(id);
            if (_loginConfigEntryRefs != null && i >= 0 && i < _loginConfigEntryRefs.length) {
                return _loginConfigEntryRefs[i];
            }
            else {
                return null;
            }
        }

        /**
         * Builds a new array that is one longer. A null list counts as empty, and a null ref is
         * accepted.
         */
        public void addLoginConfigEntryRef(LoginConfig.App.LoginConfigEntryRef lceref) {
            ArrayList al = new ArrayList();
            if (_loginConfigEntryRefs != null)
                al.addAll(Arrays.asList(_loginConfigEntryRefs));
            al.add(lceref);
            _loginConfigEntryRefs = (LoginConfig.App.LoginConfigEntryRef[]) al.toArray(new LoginConfig.App.LoginConfigEntryRef[al.size()]);
        }

        /**
         * Replaces the ref in place. An out-of-range index or a null list changes nothing.
         */
        public void replaceLoginConfigEntryRef(String id, LoginConfig.App.LoginConfigEntryRef lceref) {
            int i = Integer.parseInt(id);
            if (_loginConfigEntryRefs != null && i >= 0 && i < _loginConfigEntryRefs.length) {
                _loginConfigEntryRefs[i] = lceref;
            }
        }

        /**
         * Removes only that one position, so refs [a,b,c] with id "1" leave [a,c]. An out-of-range
         * id changes nothing.
         */
        public void removeLoginConfigEntryRef(String id) {
            int index = Integer.parseInt(id);
            ArrayList al = new ArrayList();
            if (_loginConfigEntryRefs != null && index >= 0 && index < _loginConfigEntryRefs.length) {
                for (int i=0; i<_loginConfigEntryRefs.length; i++) {
                    if (i != index) {
                        al.add(_loginConfigEntryRefs[i]);
                    }
                }
                _loginConfigEntryRefs = (LoginConfig.App.LoginConfigEntryRef[]) al.toArray(new LoginConfig.App.LoginConfigEntryRef[al.size()]);
            }
        }

        /**
         * Removes every ref whose name equals the given ref's name, not just the same instance.
         */
        public void removeLoginConfigEntryRef(LoginConfig.App.LoginConfigEntryRef lceref) {
            ArrayList al = new ArrayList();
            String name = lceref.getName();
            if (_loginConfigEntryRefs != null) {
                for (int i=0; i<_loginConfigEntryRefs.length; i++) {
                    if (!_loginConfigEntryRefs[i].getName().equals(name)) {
                        al.add(_loginConfigEntryRefs[i]);
                    }
                }
                _loginConfigEntryRefs = (LoginConfig.App.LoginConfigEntryRef[]) al.toArray(new LoginConfig.App.LoginConfigEntryRef[al.size()]);
            }
        }

        /**
         * Swaps the ref at id with the one before it and returns its new index. For example,
         * [a,b,c] with "2" becomes [a,c,b] and returns 1. Index 0 does not move and returns 0, as
         * does an index at or past the end or a null list.
         */
        public int moveUp(String id) {
            int i = Integer.parseInt(id);
            if (i == 0) {
                return 0;
            }
            else {
                if (_loginConfigEntryRefs != null && i < _loginConfigEntryRefs.length) {
                    LoginConfig.App.LoginConfigEntryRef temp = _loginConfigEntryRefs[i-1];
                    _loginConfigEntryRefs[i-1] = _loginConfigEntryRefs[i];
                    _loginConfigEntryRefs[i] = temp;
                    return i-1;
                }
            }
            return 0;
        }

        /**
         * Swaps the ref at id with the one after it and returns its new index. The last position,
         * or any larger index, returns length-1 without moving, so three refs with "2" return 2. A
         * null list returns 0, and an empty list returns -1.
         */
        public int moveDown(String id) {
            int i = Integer.parseInt(id);
            if (_loginConfigEntryRefs == null) {
                return 0;
            }
            else {
                if (i >= _loginConfigEntryRefs.length - 1) {
                    return _loginConfigEntryRefs.length - 1;
                }
                else {
                    LoginConfig.App.LoginConfigEntryRef temp = _loginConfigEntryRefs[i];
                    _loginConfigEntryRefs[i] = _loginConfigEntryRefs[i+1];
                    _loginConfigEntryRefs[i+1] = temp;
                    return i+1;
                }
            }
        }

        /**
         * Collects every LoginConfigEntryRef descendant, allocating at the first match. Returns
         * null when there are none.
         */
        private LoginConfig.App.LoginConfigEntryRef[] parseLoginConfigEntryRefs(Element e) throws GarrefenException {

            LoginConfig.App.LoginConfigEntryRef[] loginConfigEntryRefs = null;

            if (e != null) {
                NodeList nodes = e.getElementsByTagName( "LoginConfigEntryRef" );
                int len = nodes.getLength();
                for (int i = 0; i < len; i++) {
                    Element attel = (Element) nodes.item( i );
                    LoginConfig.App.LoginConfigEntryRef lceref = new LoginConfig.App.LoginConfigEntryRef(attel);
                    if (loginConfigEntryRefs == null)
                        loginConfigEntryRefs = new LoginConfig.App.LoginConfigEntryRef[len];
                    loginConfigEntryRefs[i] = lceref;
                }
            }
            return loginConfigEntryRefs;
        }

        /**
         * The display name falls back to the name when absent. Only a direct LoginConfigEntryRefs
         * child is read for the ref list.
         */
        private void parseXml(Element attel) throws GarrefenException {

            if (attel != null) {
                String appName = XmlUtil.getAttribute(attel, "name");
                setName(appName);              
                String displayName = XmlUtil.getAttribute(attel, "displayName");
                setDisplayName((displayName != null) ? displayName : appName);
                setLoginInterface(XmlUtil.getBooleanAttribute(attel, "loginInterface"));  
                // A missing subjectTimeout gives 0, while a non-numeric one throws
                // NumberFormatException. The String constructor path wraps that exception in
                // GarrefenException.
                setSubjectTimeout((XmlUtil.getAttribute(attel, "subjectTimeout") != null) ? Long.parseLong(XmlUtil.getAttribute(attel, "subjectTimeout")) : 0L);                
                setObfuscateLoginErrors(XmlUtil.getBooleanAttribute(attel, "obfuscateLoginErrors"));

                for (Node node = attel.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == 1) {
                        Element child = (Element)node;
                        String tag = child.getTagName();
                        if (tag.equals("LoginConfigEntryRefs")) {
                            setLoginConfigEntryRefs(parseLoginConfigEntryRefs(child));
                        } 
                    }
                }
            }
        }

        /**
         * When no App element is found, the fields keep their defaults and no error is raised. Any
         * parse failure becomes a GarrefenException.
         */
        void parseXml(String xml) throws GarrefenException {

            if (xml != null) {

                try {
                    XmlUtil xu = XmlUtil.getDefault();
                    Document d = xu.parseString( xml );
                    Element e = XmlUtil.findElement( d, "App" );
                    if (e != null)
                        parseXml( e );
                } catch (Exception e) {
                    throw new GarrefenException("Error deserializing App", e);
                }
            }
        }

        /**
         * subjectTimeout is always written as a decimal number, so the default 0 is written as "0"
         * and parses back to 0.
         */
        public void toXml(StringBuffer b) {
            XmlUtil.addOpenStartTag(b, 4, "App");
            XmlUtil.addAttribute(b, "name", _name);
            XmlUtil.addAttribute(b, "displayName", _displayName);
            XmlUtil.addAttribute(b, "loginInterface", _loginInterface);
            XmlUtil.addAttribute(b, "subjectTimeout", Long.toString(_subjectTimeout));
            XmlUtil.addAttribute(b, "obfuscateLoginErrors", _obfuscateLoginErrors);
            XmlUtil.closeStartTag(b);
            if (_loginConfigEntryRefs != null) {
                XmlUtil.addStartTag(b, 6, "LoginConfigEntryRefs", true);
                for (int i=0; i<_loginConfigEntryRefs.length; i++) {
                    _loginConfigEntryRefs[i].toXml(b);
                }
                XmlUtil.addEndTag(b, 6, "LoginConfigEntryRefs");
            }
            XmlUtil.addEndTag(b, 4, "App");
        }

        /**
         * A legacy App's pointer to an entry: the entry name, a resource type and name with
         * display variants, property mappings, uid attribute names, a control flag, and two
         * optional rule references.
         */
        public static class LoginConfigEntryRef {

            private String _name;
            private String _authnResourceType;
            private String _authnResourceName;
            private String _authnResourceDisplayType;
            private String _authnResourceDisplayName;
            private LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] _authnPropertyRefs;
            private String[] _uidAttributes;
            private LoginConfig.App.LoginConfigEntryRef.ControlFlag _controlFlag;
            private ObjectRef _loginCorrelationRuleRef;
            private ObjectRef _newUserNameRuleRef;

            /**
             * A new ref starts as SUFFICIENT with "?" as its name, resource name and resource
             * type. The display fields, properties, uid attributes and rule refs stay null.
             */
            public LoginConfigEntryRef() {
                _name = null;
                _authnResourceType = null;
                _authnResourceName = null;
                _authnResourceDisplayType = null;
                _authnResourceDisplayName = null;
                _authnPropertyRefs = null;
                _uidAttributes = null;
                _controlFlag = null;
                _loginCorrelationRuleRef = null;
                _newUserNameRuleRef = null;
                // apply defaults
                setControlFlag(LoginConfig.App.LoginConfigEntryRef.ControlFlag.SUFFICIENT);
                setName("?");
                setAuthnResourceName("?");
                setAuthnResourceType("?");
            }

            public LoginConfigEntryRef(String xml) throws GarrefenException {
                _name = null;
                _authnResourceType = null;
                _authnResourceName = null;
                _authnResourceDisplayType = null;
                _authnResourceDisplayName = null;
                _authnPropertyRefs = null;
                _uidAttributes = null;
                _controlFlag = null;
                _loginCorrelationRuleRef = null;
                _newUserNameRuleRef = null;
                parseXml(xml);
            }

            /**
             * Display name and type copy the resource name and type. The flag is compared with the
             * four constants, and since equals is not overridden that comparison is by identity. A
             * flag object that is none of them leaves _controlFlag null. controlFlag must be
             * non-null.
             */
            public LoginConfigEntryRef(String name, String authnResourceType, String authnResourceName, LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] authnPropertyRefs, String[] uidAttributes, LoginConfig.App.LoginConfigEntryRef.ControlFlag controlFlag) {
                _name = name;
                _authnResourceType = authnResourceType;
                _authnResourceName = authnResourceName;
                _authnResourceDisplayName = authnResourceName;
                _authnResourceDisplayType = authnResourceType;
                _authnPropertyRefs = authnPropertyRefs;
                _uidAttributes = uidAttributes;
                if (controlFlag.equals(LoginConfig.App.LoginConfigEntryRef.ControlFlag.OPTIONAL)) {
                    _controlFlag = LoginConfig.App.LoginConfigEntryRef.ControlFlag.OPTIONAL;
                }
                if (controlFlag.equals(LoginConfig.App.LoginConfigEntryRef.ControlFlag.REQUIRED)) {
                    _controlFlag = LoginConfig.App.LoginConfigEntryRef.ControlFlag.REQUIRED;
                }
                if (controlFlag.equals(LoginConfig.App.LoginConfigEntryRef.ControlFlag.REQUISITE)) {
                    _controlFlag = LoginConfig.App.LoginConfigEntryRef.ControlFlag.REQUISITE;
                }
                if (controlFlag.equals(LoginConfig.App.LoginConfigEntryRef.ControlFlag.SUFFICIENT)) {
                    _controlFlag = LoginConfig.App.LoginConfigEntryRef.ControlFlag.SUFFICIENT;
                }
            }

            /**
             * Fields start at Java's null defaults and parseXml fills them. A null element is not
             * accepted here.
             */
            public LoginConfigEntryRef(Element attel) throws GarrefenException {
                parseXml(attel);
            }

            public String getName() {
                return _name;
            }

            public void setName(String name) {
                _name = name;
            }

            public String getAuthnResourceType() {
                return _authnResourceType;
            }

            public String getAuthnResourceDisplayType() {
                    return _authnResourceDisplayType;
            }

            public void setAuthnResourceType(String authnResourceType) {
                _authnResourceType = authnResourceType;
            }

            public void setAuthnResourceDisplayType(String authnResourceDisplayType) {
                    _authnResourceDisplayType = authnResourceDisplayType;
            }

            public String getAuthnResourceName() {
                return _authnResourceName;
            }

            public void setAuthnResourceName(String authnResourceName) {
                _authnResourceName = authnResourceName;
            }

            public String getAuthnResourceDisplayName() {
                    return _authnResourceDisplayName;
            }

            public void setAuthnResourceDisplayName(String authnResourceDisplayName) {
                    _authnResourceDisplayName = authnResourceDisplayName;
            }
            

            public LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] getAuthnPropertyRefs() {
                return _authnPropertyRefs;
            }

            public void setAuthnPropertyRefs(LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] authnPropertyRefs) {
                _authnPropertyRefs = authnPropertyRefs;
            }

            /**
             * Returns the map name of the first property ref named propName, or null when there
             * are no refs or no match.
             */
            public String getAuthnPropertyRefMapName(String propName) {
                if (_authnPropertyRefs != null) {
                    for (int i=0; i<_authnPropertyRefs.length; i++) {
                        if (_authnPropertyRefs[i].getName().equals(propName)) {
                            return _authnPropertyRefs[i].getMapName();
                        }
                    }
                }
                return null;
            }

            public String[] getUidAttributes() {
                return _uidAttributes;
            }

            public void setUidAttributes(String[] uidAttributes) {
                _uidAttributes = uidAttributes;
            }

            /**
             * Ignores null and does not check duplicates. It builds a new array that is one
             * longer.
             */
            public void addUidAttribute(String uidAttribute) {
                if (uidAttribute != null) {
                    ArrayList al = new ArrayList();
                    if (_uidAttributes != null)
                        al.addAll(Arrays.asList(_uidAttributes));
                    al.add(uidAttribute);
                    _uidAttributes = (String[]) al.toArray(new String[al.size()]);
                }
            }

            /**
             * Removes every occurrence equal to the argument. A null array stays null.
             */
            public void removeUidAttribute(String uidAttribute) {
                ArrayList al = new ArrayList();
                if (_uidAttributes != null) {
                    for (int i=0; i<_uidAttributes.length; i++) {
                        if (!_uidAttributes[i].equals(uidAttribute)) {
                            al.add(_uidAttributes[i]);
                        }
                    }
                    _uidAttributes = (String[]) al.toArray(new String[al.size()]);
                }
            }

            public LoginConfig.App.LoginConfigEntryRef.ControlFlag getControlFlag() {
                return _controlFlag;
            }

            public void setControlFlag(LoginConfig.App.LoginConfigEntryRef.ControlFlag controlFlag) {
                _controlFlag = controlFlag;
            }

            public ObjectRef getLoginCorrelationRuleRef() {
                return _loginCorrelationRuleRef;
            }

            public void setLoginCorrelationRuleRef(ObjectRef loginCorrelationRuleRef) {
                _loginCorrelationRuleRef = loginCorrelationRuleRef;
            }

            public ObjectRef getNewUserNameRuleRef() {
                return _newUserNameRuleRef;
            }

            public void setNewUserNameRuleRef(ObjectRef newUserNameRuleRef) {
                _newUserNameRuleRef = newUserNameRuleRef;
            }

            /**
             * Unlike the other parsers, this one collects into a list before building the array,
             * so the array has no gaps. Returns null when no AuthnPropertyRef is found.
             */
            private LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] parseAuthnXml(Element e) {

                LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[] authnPropertyRefs = null;
                ArrayList al = new ArrayList();

                if (e != null) {
                    NodeList nodes = e.getElementsByTagName( "AuthnPropertyRef" );
                    int len = nodes.getLength();
                    for (int i = 0; i < len; i++) {
                        LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef apMap = new LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef();
                        Element attel = (Element) nodes.item( i );
                        apMap.setName(XmlUtil.getAttribute(attel, "name"));
                        apMap.setMapName(XmlUtil.getAttribute(attel, "mapName"));
                        apMap.setWsAdminId(XmlUtil.getBooleanAttribute(attel, "wsAdminId"));
                        al.add(apMap);
                    }
                    if (al.size() > 0)
                        authnPropertyRefs = (LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[]) al.toArray(new LoginConfig.App.LoginConfigEntryRef.AuthnPropertyRef[al.size()]);
                }
                return authnPropertyRefs;
            }

            /**
             * Collects the name attribute of each UidAttribute descendant in order. Returns null
             * when there are none.
             */
            private String[] parseUidAttributes(Element e) {

                String[] uidAttributes = null;

                if (e != null) {
                    NodeList nodes = e.getElementsByTagName( "UidAttribute" );
                    int len = nodes.getLength();
                    for (int i = 0; i < len; i++) {
                        Element attel = (Element) nodes.item( i );
                        String uidattr = XmlUtil.getAttribute(attel, "name");
                        if (uidAttributes == null)
                            uidAttributes = new String[len];
                        uidAttributes[i] = uidattr;
                    }
                }
                return uidAttributes;
            }

            /**
             * When no LoginConfigEntryRef element is found, the fields stay null without an error.
             * Any parse failure becomes a GarrefenException.
             */
            void parseXml(String xml) throws GarrefenException {

                if (xml != null) {

                    try {
                        XmlUtil xu = XmlUtil.getDefault();
                        Document d = xu.parseString( xml );
                        Element e = XmlUtil.findElement( d, "LoginConfigEntryRef" );
                        if (e != null)
                            parseXml( e );
                    } catch (Exception e) {
                        throw new GarrefenException("Error deserializing LoginConfigEntryRef", e);
                    }
                }
            }

            /**
             * attel must be non-null. Each direct child is tested against all four tags
             * independently. Each rule reference takes the first ObjectRef found under its
             * wrapper, and a wrapper without one leaves the reference unset.
             */
            private void parseXml(Element attel) throws GarrefenException {

                setName(XmlUtil.getAttribute(attel, "name"));              
                String resType = XmlUtil.getAttribute(attel, "authnResourceType");
                setAuthnResourceType( resType );
                String resName = XmlUtil.getAttribute(attel, "authnResourceName");
                setAuthnResourceName( resName );
                String dispName = XmlUtil.getAttribute(attel, "authnResourceDisplayName");
                // Fall back to the resource name if no display name is given in the XML.
                if (dispName == null) {
                	dispName = resName;
                }
                setAuthnResourceDisplayName( dispName );

                // As with the display name, the display type falls back to the resource type when
                // the attribute is absent.
                String dispType = XmlUtil.getAttribute(attel, "authnResourceDisplayType");
                if (dispType == null) {
                	dispType = resType;
                }
                setAuthnResourceDisplayType( dispType );
                // An absent or unrecognized "control" value gives a null flag, which toXml then
                // leaves out.
                setControlFlag(ControlFlag.findControlFlag(XmlUtil.getAttribute(attel, "control")));

                for (Node node = attel.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == 1) {
                        Element child = (Element)node;
                        String tag = child.getTagName();
                        if (tag.equals("AuthnPropertyRefs")) {
                            setAuthnPropertyRefs(parseAuthnXml(child));
                        } 
                        if (tag.equals("UidAttributes")) {
                            setUidAttributes(parseUidAttributes(child));
                        }
                        if (tag.equals("LoginCorrelationRule")) {
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if (ref != null)
                                setLoginCorrelationRuleRef(new ObjectRef(ref));
                        }
                        if (tag.equals("NewUserNameRule")) {
                            Element ref = XmlUtil.findElement(child, "ObjectRef");
                            if (ref != null)
                                setNewUserNameRuleRef(new ObjectRef(ref));
                        }                       
                    } 
                }
            }

            /**
             * The property and uid sections are written only when non-empty, unlike
             * LoginConfigEntry.toXml. The rule wrappers appear only when a reference is set.
             * Attribute names match what parseXml reads back.
             */
            public void toXml(StringBuffer b) {
                XmlUtil.addOpenStartTag(b, 8, "LoginConfigEntryRef");
                XmlUtil.addAttribute(b, "name", _name);
                XmlUtil.addAttribute(b, "authnResourceType", _authnResourceType);
                XmlUtil.addAttribute(b, "authnResourceName", _authnResourceName);
                XmlUtil.addAttribute(b, "authnResourceDisplayName", _authnResourceDisplayName);
                XmlUtil.addAttribute(b, "authnResourceDisplayType", _authnResourceDisplayType);
                XmlUtil.addAttribute(b, "control", (_controlFlag != null) ? _controlFlag.toString() : null);
                XmlUtil.closeStartTag(b);
                if (_authnPropertyRefs != null && _authnPropertyRefs.length > 0) {
                    XmlUtil.addStartTag(b, 10, "AuthnPropertyRefs", true);
                    for (int i=0; i<_authnPropertyRefs.length; i++) {
                        _authnPropertyRefs[i].toXml(b);
                    }
                    XmlUtil.addEndTag(b, 10, "AuthnPropertyRefs");
                }
                if (_uidAttributes != null && _uidAttributes.length > 0) {
                    XmlUtil.addStartTag(b, 10, "UidAttributes", true);
                    for (int j=0; j<_uidAttributes.length; j++) {
                        XmlUtil.addOpenStartTag(b, 12, "UidAttribute");
                        XmlUtil.addAttribute(b, "name", _uidAttributes[j]);
                        XmlUtil.closeStartTagAndEndElement(b);
                    }
                    XmlUtil.addEndTag(b, 10, "UidAttributes");
                }
                if (_loginCorrelationRuleRef != null) {
                    XmlUtil.addStartTag(b, 10, "LoginCorrelationRule", true);
                    _loginCorrelationRuleRef.toXml(b, 12);
                    XmlUtil.addEndTag(b, 10, "LoginCorrelationRule");
                }
                if (_newUserNameRuleRef != null) {
                    XmlUtil.addStartTag(b, 10, "NewUserNameRule", true);
                    _newUserNameRuleRef.toXml(b, 12);
                    XmlUtil.addEndTag(b, 10, "NewUserNameRule");
                }                           
                XmlUtil.addEndTag(b, 8, "LoginConfigEntryRef");
            }

            /**
             * Maps an entry property name to a map name and carries a wsAdminId flag. The copy
             * code in the outer classes transfers all three fields.
             */
            public static class AuthnPropertyRef {

                private String _name;
                private String _mapName;
                private boolean _wsAdminId;

                public AuthnPropertyRef() {
                    _name = null;
                    _mapName = null;
                    _wsAdminId = false;
                }

                /**
                 * wsAdminId starts false.
                 */
                public AuthnPropertyRef(String name, String mapName) {
                    _wsAdminId = false;
                    _name = name;  
                    _mapName = mapName;
                }

                public String getName() {
                    return _name;
                }

                public void setName(String name) {
                    _name = name;
                }

                public String getMapName() {
                    return _mapName;
                }

                public void setMapName(String mapName) {
                    _mapName = mapName;
                }

                public boolean wsAdminId() {
                    return _wsAdminId;
                }

                public void setWsAdminId(boolean wsAdminId) {
                    _wsAdminId = wsAdminId;
                }

                /**
                 * Writes the three fields as attributes of one empty element, under the names
                 * parseAuthnXml reads back.
                 */
                private void toXml(StringBuffer b) {
                    XmlUtil.addOpenStartTag(b, 12, "AuthnPropertyRef");
                    XmlUtil.addAttribute(b, "name", _name);
                    XmlUtil.addAttribute(b, "mapName", _mapName);
                    XmlUtil.addAttribute(b, "wsAdminId", _wsAdminId);
                    XmlUtil.closeStartTagAndEndElement(b);
                }       	        	
            }

            /**
             * A fixed set of named flags kept in a static map keyed by lowercase name. The four
             * public constants register themselves as the class initializes. Code elsewhere
             * compares flags with equals, which is identity here, so only these registered
             * instances match.
             */
            public static class ControlFlag {	

                private String _name;
                private String _displayName;
                /**
                 * Static initializers run in textual order, so this map must stay declared above
                 * the constants. Otherwise it would still be null when addControlFlag runs for
                 * them.
                 */
                private static HashMap _flagMap = new HashMap();

                protected ControlFlag() {
                    _name = null;
                    _displayName = null;
                }

                private ControlFlag(String name) {
                    _name = name;
                    _displayName = null;
                }

                private ControlFlag(String name, String displayName) {
                    _name = name;
                    _displayName = displayName;
                }

                /**
                 * Registering a name that is already in the map replaces the earlier entry.
                 */
                private static final LoginConfig.App.LoginConfigEntryRef.ControlFlag addControlFlag(String name) {
                    LoginConfig.App.LoginConfigEntryRef.ControlFlag controlFlag = new LoginConfig.App.LoginConfigEntryRef.ControlFlag(name);
                    _flagMap.put(name, controlFlag);
                    return controlFlag;
                }

                private static final LoginConfig.App.LoginConfigEntryRef.ControlFlag addControlFlag(String name, String displayName) {
                    LoginConfig.App.LoginConfigEntryRef.ControlFlag controlFlag = new LoginConfig.App.LoginConfigEntryRef.ControlFlag(name, displayName);
                    _flagMap.put(name, controlFlag);
                    return controlFlag;
                }

                /**
                 * The key is matched exactly, with case mattering, so "Required" gives null. A
                 * null or unknown name also gives null, which parseXml then stores as the flag.
                 */
                public static LoginConfig.App.LoginConfigEntryRef.ControlFlag findControlFlag(String name) {
                    return (LoginConfig.App.LoginConfigEntryRef.ControlFlag) _flagMap.get(name);
                }

                /**
                 * Returns a new sorted array of the registered names on each call: optional,
                 * required, requisite, sufficient.
                 */
                public static String[] getControlFlags() {
                    String[] flags = (String[])_flagMap.keySet().toArray(new String[0]);
                    Arrays.sort(flags);
                    return flags;
                }

                /**
                 * The name returned here is what toXml writes as "control" and what
                 * findControlFlag looks up, so the two round-trip.
                 */
                public String toString() {
                    return _name;
                }

                /**
                 * Returns the second string given at registration, or null for flags made with the
                 * one-argument constructor.
                 */
                public String getDisplayName() {
                    return _displayName;
                }

                /**
                 * Each constant is created and registered in one step as the class initializes.
                 */
                public static final LoginConfig.App.LoginConfigEntryRef.ControlFlag OPTIONAL = addControlFlag("optional", "UI_OPTIONAL");
				public static final LoginConfig.App.LoginConfigEntryRef.ControlFlag REQUIRED = addControlFlag("required", "UI_REQUIRED");
				public static final LoginConfig.App.LoginConfigEntryRef.ControlFlag REQUISITE = addControlFlag("requisite", "UI_REQUISITE");
				public static final LoginConfig.App.LoginConfigEntryRef.ControlFlag SUFFICIENT = addControlFlag("sufficient", "UI_SUFFICIENT");

            }
        }
    }
}
