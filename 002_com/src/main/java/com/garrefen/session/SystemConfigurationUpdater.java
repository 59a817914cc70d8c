/*
 * Applies upgrade-time edits to the stored system configuration: it checks out the
 * SystemConfiguration object, applies each argument entry to that object's GenericObject
 * extension, then checks the object back in and bumps the configuration cache consistency number.
 * An entry keyed "properties" goes to parseProperties as newline-separated path=value lines. Any
 * other key is read as name or name:action, and the action picks how the argument value is merged
 * with whatever is already stored under that name. Checkin and the cache bump run even when args
 * is null or empty.
 */
package com.garrefen.session;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryResult;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SystemConfigurationUpdater implements ImportCommand {

    public static final String code_id = "$Id: SystemConfigurationUpdater.java,v 1.8 2008/11/24 19:49:29 dev00001 Exp $";

    private static final String CLASS = "com.garrefen.session.SystemConfigurationUpdater";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    /**
     * Entries are applied in the iteration order of args, and all of them edit the same extension
     * object, so a later entry sees the changes made by earlier ones. The checkout and the final
     * checkin use the same caller name; if any step throws, the checkin and cache bump are not
     * reached.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException{
        
        final String METHOD = "process()";
        TRACE.entry1(METHOD);
        
        Repository _repo = ctx.getRepository();
        String who = "upgrade";
        
        // fetch the SystemConfiguration object
        Configuration sysconfig = (Configuration)_repo.checkout(Type.CONFIGURATION, "#ID#Configuration:SystemConfiguration", who);

        Iterator iter = null;
        if ( TRACE.level3(METHOD) ) TRACE.info3(METHOD, "sysconfig=" + sysconfig);
        
        // do something with the args
        if (args != null && args.size() > 0 ){
            
            // get the SystemConfiguration genericObject
            GenericObject scobj = (GenericObject)sysconfig.getExtension();
            // Each key is matched exactly, and each action case-insensitively; a key whose action
            // matches no branch below is silently ignored.
            iter = args.entrySet().iterator();
            int i = 0;
            while(iter.hasNext()){
                
                Map.Entry parentEntry = (Map.Entry)iter.next();
                String parentName = (String)parentEntry.getKey();
                
                // Only the exact key "properties" takes this path; its value is turned into text
                // with toString before parsing.
                if ( parentName.equals("properties") ) {
                    // This one is parsed as property=value lines.
                    Object lines = parentEntry.getValue();
                    if ( lines != null )
                        parseProperties(scobj, lines.toString());
                }
                else {
                    // A key with no ":" suffix defaults to add. For example "mail:addmissing"
                    // yields name "mail", action "add" and addOnlyMissing true. Only the second
                    // ":" token is read, so in "a:b:c" the "c" is ignored.
                    String action = "add";
                    boolean addOnlyMissing = false;
                    StringTokenizer tok = new StringTokenizer(parentName, ":");
                    if (tok != null) {
                        String strippedParentName = tok.nextToken();
                        if (tok.hasMoreTokens()) {
                            action = tok.nextToken();
                        }
                        // addmissing is folded into add with a flag, so the add branch below
                        // serves both and only skips keys that already hold a value.
                        if (action.equalsIgnoreCase("addmissing")) {
                            // only add if not present.
                            addOnlyMissing = true;
                            action = "add";
                        }
                        // use stripped name (no :action suffix)
                        parentName = strippedParentName;
                    }
                    Object parentValue = parentEntry.getValue();
                    if ( TRACE.level3(METHOD) ) {
                        TRACE.info3(METHOD, "parentName=" + parentName);
                        TRACE.info3(METHOD, "parentValue=" + parentValue);
                    }
                    
                        // See if we already have one.  If we don't, we want to fall through and add the entire parent.
                    GenericObject existingGenericObject = scobj.getObject(parentName);
                    // existing falls back to the plain stored value when getObject finds no
                    // GenericObject. It is therefore non-null for any stored value, while
                    // existingGenericObject is set only for a nested GenericObject; the branches
                    // below rely on telling these two cases apart.
                    Object existing = (existingGenericObject == null) ? scobj.get(parentName) : existingGenericObject;
                    if ( TRACE.level3(METHOD) ) TRACE.info3(METHOD, "existing=" + existing);
                    
                    // add has three cases: nothing stored, so store the whole value; a
                    // GenericObject stored, so merge child by child; any other value stored, so
                    // replace it unless addOnlyMissing is set.
                    if (action.equalsIgnoreCase("add") ) {
                        if ( existing == null ) {
                            // no preexisting data, just add these values
                            scobj.put(parentName, parentValue);    
                        }
                        else if ( existingGenericObject != null ) {

                            // The argument value must be a GenericObject here, or the cast fails.
                            // Example: stored {a=1} merged with {a=2, b=3} gives {a=2, b=3} under
                            // add and {a=1, b=3} under addmissing. Children with a null name or
                            // value are skipped in both modes.
                            GenericObject parent = (GenericObject)parentValue;
                            if ( parent != null ) {
                                Iterator childIter = parent.entrySet().iterator();
                                int j = 0;
                                while( childIter.hasNext()){
                                    Map.Entry childEntry = (Map.Entry)childIter.next();
                                    String childName = (String)childEntry.getKey();
                                    Object childValue = childEntry.getValue();
                                    
                                    if ( TRACE.level3(METHOD) ) {
                                        TRACE.info3(METHOD, "childName=" + childName);
                                        TRACE.info3(METHOD, "childValue=" + childValue);
                                    }

                                    // work on the generic object
                                    if (childName != null && childValue != null && (!addOnlyMissing || 
                                            existingGenericObject.get(childName) == null)) {
                                        existingGenericObject.put(childName, childValue);
                                    }
                                    
                                    ++j;
                                }
                            }
                        }
                        else {
                            // there's a pre-existing value and dest is not a GO
                            // so only replace if not addOnlyMissing
                            if (!addOnlyMissing) {
                                scobj.put(parentName, parentValue);         
                            }
                        }
                    }
                    else if (action.equalsIgnoreCase("remove") ) {
                        
                        // only remove if the existing target is a GenericObject
                        if ( existingGenericObject != null ) {
                            // For remove only the keys of the argument object matter and their
                            // values are ignored. Example: stored {a=1, b=2} with argument {a=x}
                            // leaves {b=2}. A stored non-GenericObject value is left untouched.
                            GenericObject parent = (GenericObject)parentValue;
                            if ( parent != null ) {
                                Iterator childIter = parent.entrySet().iterator();
                                int j = 0;
                                while( childIter.hasNext()){
                                    Map.Entry childEntry = (Map.Entry)childIter.next();
                                    String childName = (String)childEntry.getKey();
                                    if ( TRACE.level3(METHOD) ) TRACE.info3(METHOD, "childName=" + childName);

                                    // work on the generic object
                                    if (childName != null ) {
                                        existingGenericObject.remove(childName);
                                    }
                                    
                                    ++j;
                                }
                            }
                        }
                        
                    }
                    else if ( action.equalsIgnoreCase("rename")){
                        // The argument maps old child names to new ones, and each value must be a
                        // String. Example: stored {old=5} with argument {old=new} becomes {new=5}.
                        // Names that are not present are skipped, and an existing child under the
                        // new name is overwritten.
                        GenericObject parent = (GenericObject)parentValue;
                        
                        if ( parent != null && existingGenericObject != null ){
                            Iterator it = parent.entrySet().iterator();
                            while ( it.hasNext() ){
                                Map.Entry entry = (Map.Entry)it.next();
                                String name = (String)entry.getKey();
                                String newName = (String)entry.getValue();
                                
                                if ( existingGenericObject.containsKey(name) ){
                                    Object value = existingGenericObject.get(name);
                                    existingGenericObject.remove(name);
                                    existingGenericObject.put(newName,value);
                                }
                            }
                        }
                    }
                    else if ( "resources".equals(parentName) && action.equalsIgnoreCase("populate") ) {
                        // get the list of resource adapters from properties
                        // and put it under resources:custom if it doesn't already exist there
                        if ( existingGenericObject == null ) {
                            // there are no pre-existing resources so we creating the entry
                            GenericObject resources = (GenericObject) parentValue;
                            // populate acts only when no resources GenericObject is stored yet.
                            // The argument object itself is stored, so the lists put into
                            // resources below end up in the configuration.
                            scobj.put(parentName, parentValue);
                            
                            List currList = (List) resources.get("custom");
                            if (currList == null) {
                                currList = new ArrayList();
                            }
                            // resource.adapters is a semicolon-separated list whose entries are
                            // appended to custom if absent, keeping order. Example: custom [b]
                            // with "a;b" becomes [b, a]. When the property is null, custom is left
                            // as the argument supplied it.
                            String propList = GarrefenProperties.getString( "resource.adapters" );
                            if ( propList != null ) {
                                
                                StringTokenizer toks = new StringTokenizer( propList, ";" );
                                
                                while ( toks.hasMoreElements() ) {
                                    String token = toks.nextToken();
                                    if ( ! currList.contains(token) ) {
                                        currList.add(token);
                                    }
                                }
                                resources.put("custom", currList);
                            }
                            
                            // Now loop through all of the resource objects and update the lighthouse list.
                            List lighthouseSupplied = (List) resources.get("lighthouseSupplied");
                            if (lighthouseSupplied == null) {
                                lighthouseSupplied = new ArrayList();
                            }
                            
                            // Now get the list of lighthouse resources that were configured.
                            currList = (List) resources.get("lighthouse");
                            if (currList == null) {
                                currList = new ArrayList();
                            }
                            
                            // Each stored resource's adapter class name is added to the lighthouse
                            // list when it appears in lighthouseSupplied and is not already
                            // listed. Example: supplied [X, Y], lighthouse [X], and resources
                            // using X and Y give lighthouse [X, Y].
                            RepositoryResult rr = _repo.get(Type.RESOURCE);
                            while ((rr != null) && rr.hasNext()) {
                                RepositoryResult.Row row = rr.next();
                                Resource res = (Resource)row.getObject();
                                String classPath = res.getAdapterClassName();
                                
                                // If the existing resource adapter is a lighthouse supplied resource adapter and it is not 
                                // currently in the lighthouse list then add it.
                                if (lighthouseSupplied.contains(classPath) && (!currList.contains(classPath))) {
                                    currList.add(classPath);
                                }
                            }
                            resources.put("lighthouse", currList);
                        }
                    } else if ( "resources.lighthouseSupplied".equals(parentName) && action.equalsIgnoreCase("replace") ){
                        // replace overwrites whatever is stored under this exact key with the
                        // argument value, with no merging.
                        scobj.put(parentName, parentValue);
                    } else if ( "resources.lighthouseSupplied".equals(parentName) && action.equalsIgnoreCase("addMissingResources") ) {
                        // addMissingResources appends each non-null, non-empty argument string not
                        // already present, keeping the existing order. Example: stored [A] with
                        // argument [B, "", A] gives [A, B]. A missing stored list starts empty, so
                        // the result is always stored back.
                        List supplied = (List)scobj.get(parentName);
                        List newResources = (List)parentValue;
                        
                        if ( supplied == null ) {
                            supplied = new ArrayList();
                        }
                        
                        for (int idx=0; (newResources!=null) && (idx < newResources.size()); idx++) {
                            String newResource = (String)newResources.get(idx);
                            if ( (null!=newResource) && (!newResource.equals("")) ) {
                                if ( ! supplied.contains(newResource) ) {
                                    supplied.add(newResource);
                                }
                            }
                        }
                        
                        scobj.put(parentName, supplied);
                    } else if ( "resources.lighthouseSupplied".equals(parentName) && action.equalsIgnoreCase("removeResources") ) {
                        // removeResources drops each listed non-empty string that is present.
                        // Example: stored [A, B] with argument [B, C] gives [A]. A missing stored
                        // list is stored back as an empty list.
                        List supplied = (List)scobj.get(parentName);
                        List deleteResources = (List)parentValue;
                        
                        if ( supplied == null ) {
                            supplied = new ArrayList();
                        }
                        
                        for (int idx=0; (deleteResources!=null) && (idx < deleteResources.size()); idx++) {
                            String deleteResource = (String)deleteResources.get(idx);
                            if ( (null!=deleteResource) && (!deleteResource.equals("")) ) {
                                if ( supplied.contains(deleteResource) ) {
                                    supplied.remove(deleteResource);
                                }
                            }
                        }
                        scobj.put(parentName, supplied);
                    } else if ("scheduler".equals(parentName) && action.equalsIgnoreCase("addifnotexist")) {
                        // set the default scheduler value to repo if one does not exist
                        if (existingGenericObject == null) {
                            // The value is stored only when no GenericObject is found under this
                            // name; any existing scheduler object is kept as is.
                            scobj.put(parentName, parentValue);
                        }
                        
                    } else if ("useOrganizationDisplayNames".equals(parentName) && action.equalsIgnoreCase("addifnotexist") ) {
                        // set the new value to the repo if it does not already exist
                        if (existingGenericObject == null) {
                            // Same rule as scheduler: the value is written only when getObject
                            // finds nothing under this name.
                            scobj.put(parentName, parentValue);
                        }
                    }
                    
                    else if ( action.equalsIgnoreCase("trim") ){
                        // only trim if the existing target is a String
                        if ( existing != null && existing instanceof String ){
                            // trim acts only on a stored String and ignores the argument value.
                            // Example: " yes " is stored back as "yes".
                            String value = (String)existing;
                            value = value.trim();
                            scobj.put(parentName, value.toString());
                        }
                    }
                    
                }
                ++i;
            }
        }
        
        // put it back and bump the number
        _repo.checkin(sysconfig, who);
        // The consistency number is bumped only after the checkin, so anything that compares it
        // sees the change once the updated object is stored.
        ctx.getServer().bumpCacheConsistencyNumber(Type.CONFIGURATION);
        
        TRACE.exit1(METHOD);
    }
    
    /**
     * Each line is "path=value" to set, "path=?value" to set only when nothing is stored, or
     * "path=" or "path=?" to remove the path. The path is trimmed but the value is not. Lines with
     * no "=" or with "=" as the first character are ignored.
     */
    private void parseProperties(GenericObject config, String lines) {
        // Tokenize based on new lines and then parse the property=value
        StringTokenizer toks = new StringTokenizer(lines, "\n" );
        while (toks.hasMoreTokens()) {
            String tok = toks.nextToken();
            
            // Find equals
            String path = null;
            String value = null;
            boolean conditional = false;
            int equals = tok.indexOf("=");
            // The first "=" splits the line, so in "a=b=c" the path is "a" and the value is "b=c".
            if ((equals >= 0) && (equals > 0)) {
                path = tok.substring(0, equals).trim();
                
                // The value starts right after equals.
                int next = equals + 1;
                int max = tok.length();
                if (next < max) {
                    // Check for the conditional indicator
                    char qual = tok.charAt(next);
                    // A "?" right after "=" marks the line conditional. If nothing follows it,
                    // value stays null and the path is removed, just as with a bare "path=".
                    if (qual == '?') {
                        conditional = true;
                        // Skip over this
                        next++;
                    }

                    // Grab the rest of this as the value.
                    if (next < max) {
                        value = tok.substring(next);
                    }
                }
                
            }

            if (path != null) {
                if (value == null) {
                    // Property has been disabled.
                    config.remove(path);
                } else {
                    // If marked as conditional and there is already a value,
                    // don't override it.
                    if ((!conditional) || (config.get(path) == null)) {
                        config.put(path, value);
                    }
                }
            }
        }
    }
}
