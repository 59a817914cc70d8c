/*
 * Loads the workflow library configuration from an XML resource into an object cache and resolves
 * forms against that cache. The constructor fills the cache once through init and getFileLibrary;
 * after that, getDefaultLibrary, getForm and findForm only read from it. Outside findForm,
 * failures are reported through SwingUtil.displayError and turned into a null result rather than
 * thrown, so callers must expect null.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.Configuration;
import com.garrefen.object.Form;
import com.garrefen.object.Library;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Type;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;

import java.io.File;
import java.net.URL;

public class WorkflowLibrary {

    public static final String code_id =
        "$Id: WorkflowLibrary.java,v 1.3 2009/03/06 20:16:06 jsmith Exp $";
                
    public static final String LIBRARY_FILE = "workflowLibrary.xml";

    /**
     * Resolved through Util.getGarrefenResource and built with the platform file separator.
     */
    public static final String LIBRARY_PATH = "config"+File.separator+LIBRARY_FILE;
    
    public static final String DEFAULT_LIBRARY = "Workflow Library";

    /**
     * Holds the loaded library configuration; nothing but init adds to it.
     */
    ObjectCache _cache;

    public WorkflowLibrary() {

        _cache = new ObjectCache();

        init();
    }

    private void init() {
        try {
            Configuration lib = getFileLibrary();
            if (lib != null) {
                // A configuration read without an id is given its name as its id before it is
                // cached.
                if (lib.getId() == null)
                    RepositoryProxy.setId(lib, lib.getName());
                _cache.addObject(lib);
            }
        }
        catch (Throwable t) {
            SwingUtil.displayError(t);
        }
    }

    public Library getDefaultLibrary() {
        Library lib = null;
        try {
            // The result stays null unless a cached configuration matches DEFAULT_LIBRARY and its
            // extension is a Library.
            Configuration config = (Configuration)
                _cache.getObjectIfExists(Type.CONFIGURATION, DEFAULT_LIBRARY);
            if (config != null) {
                Object ext = config.getExtension();
                if (ext instanceof Library)
                    lib = (Library)ext;
            } 
        }
        catch (Throwable t) {
            SwingUtil.displayError(t);
        }
        return lib;
    }

    public Configuration getFileLibrary() {
        Configuration library = null;
        
        try {
            // Each call reads and parses the resource again; it does not consult the cache.
            URL url = Util.getGarrefenResource(LIBRARY_PATH);
            if (url == null)
                SwingUtil.displayError("Unable to locate " + LIBRARY_PATH);
            else {
                String xml = null;
                byte[] bytes = Util.readURLBytes(url);
                // A missing or zero-length read is reported and leaves xml null, so nothing is
                // parsed and null is returned; bytes that are read are decoded with the platform
                // default charset.
                if ((bytes != null) && (bytes.length > 0))
                    xml = new String(bytes);
                else
                    SwingUtil.displayError("Unable to read " + url);
                
                if (xml != null) {
                    try {
                        Object obj = XmlObjectFactory.create(xml);
                        // Only a Configuration whose extension is a Library is accepted; any other
                        // parsed object is reported as not a library.
                        if (obj instanceof Configuration) {
                            Object ext = ((Configuration)obj).getExtension();
                            if (ext instanceof Library)
                                library = (Configuration)obj;
                        }
                        if (library == null) 
                            SwingUtil.displayError("Not a library: " + url);
                    }
                    catch (Exception ex) {
                        // A parse error shows a short message in the UI and prints the full stack
                        // to standard output, then falls through to return null.
                        SwingUtil.displayError("Unable to parse " + url);
                        System.out.println(Util.stackToString(ex));
                    }
                }
            }
        }
        catch (Throwable t) {
            SwingUtil.displayError(t);
        }

        return library;
    }

    // ======================================================================
    //
    // Object Retrieval
    // 
    // ======================================================================

    public Form getForm(Object formref) throws GarrefenException {
        Form form = null;
        try {
            // A Form passes through unchanged, and a String goes to findForm as a plain or
            // library-qualified name. An ObjectRef counts only if it refers to a configuration.
            // Anything else, including null, gives null.
            if (formref instanceof Form)
                form = (Form)formref;
            else if (formref instanceof String)
                form = findForm(_cache, (String)formref);
            else if (formref instanceof ObjectRef) {
                ObjectRef ref = (ObjectRef)formref;
                if (ref.getType() == Type.CONFIGURATION) 
                    form = findForm(_cache,ref.getIdOrName());
            }
        }
        catch (Throwable t) {
            SwingUtil.displayError(t);
        }
        return form;
    }

    public Form findForm(ObjectCache cache, String name) 
        throws GarrefenException {

        Form form = null;

        if ((cache != null) && (name != null)) {

            // Splits on the first colon: "Lib:Form" gives library "Lib" and member "Form", while
            // "a:b:c" gives library "a" and member "b:c".
            int colon = name.indexOf(':');
            if (colon < 0) {
                // Without a colon, the name must identify a configuration whose own extension is
                // the Form.
                Configuration config = (Configuration)
                    cache.getObjectIfExists(Type.CONFIGURATION, name);
                if (config != null) {
                    Object ext = config.getExtension();
                    if (ext instanceof Form)
                        form = (Form)ext;
                }
            }
            else if ((colon > 0) && (colon < (name.length()-1))) {
                String libname = name.substring(0,colon);
                name = name.substring(colon+1);
                Configuration config = (Configuration)
                    cache.getObjectIfExists(Type.CONFIGURATION, libname);
                if (config != null) {
                    Object ext = config.getExtension();
                    if (ext instanceof Library) {
                        Object o = ((Library)ext).getObject(name);
                        if (o instanceof Form)
                            form = (Form)o;
                    }
                }
            }
        }
        return form;
    }

}
