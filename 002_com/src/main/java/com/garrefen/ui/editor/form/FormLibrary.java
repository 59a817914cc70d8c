/*
 * Loads a library configuration from a resource file at construction, keeps it in a private
 * ObjectCache, and resolves form references against that cache. getFileLibrary reads the resource
 * as UTF-8 XML, parses it, and accepts the result only when it is a Configuration whose extension
 * is a Library. Each failure is reported through SwingUtil.displayError, and the method then
 * returns null. getForm accepts a Form, a name string or a configuration ObjectRef, and passes
 * lookups to findForm, which handles both plain names and "library:form" names.
 */
package com.garrefen.ui.editor.form;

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

/**
 * Interface to the Form Library which is used by the Designer.
 *
 * The Form Library is a configuration extending a Library which is
 * stored locally in the Designer installation.
 *
 */
public class FormLibrary {
    
    //////////////////////////////
    //
    // Statics
    //
    //////////////////////////////

    public static final String code_id = "$Id: FormLibrary.java,v 1.3 2009/03/06 20:16:47 builder Exp $";

    public static final String LIBRARY_FILE = "formLibrary.xml";
    /**
     * Uses the platform separator and is resolved through Util.getGarrefenResource.
     */
    public static final String LIBRARY_PATH = "config" + File.separator + LIBRARY_FILE;
    /**
     * This is the key getDefaultLibrary passes to the cache when it looks up the default library
     * configuration.
     */
    public static final String DEFAULT_LIBRARY = "Form Library";

    //////////////////////////////
    //
    // Locals
    //
    //////////////////////////////
    
    ObjectCache _cache;

    //////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////

    public FormLibrary() {
        _cache = new ObjectCache();
        init();
    }

    private void init() {
        try {
            Configuration lib = getFileLibrary();
            if (lib != null) {
                // A library without an id is given its name as its id before it is added to the
                // cache.
                if (lib.getId() == null) {
                    RepositoryProxy.setId(lib, lib.getName());
                }
                _cache.addObject(lib);
            }
        }
        catch (Throwable t) {
            // Load errors are displayed rather than thrown, so construction still completes even
            // if nothing was cached.
            SwingUtil.displayError(t);
        }
    }

    //////////////////////////////
    //
    // Library Finders
    //
    //////////////////////////////

    public Library getDefaultLibrary() {
        Library lib = null;
        try {
            // Returns null when no such configuration is cached or when its extension is not a
            // Library.
            Configuration config = (Configuration)_cache.getObjectIfExists(Type.CONFIGURATION, DEFAULT_LIBRARY);
            if (config != null) {
                Object ext = config.getExtension();
                if (ext instanceof Library) {
                    lib = (Library)ext;
                }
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
            URL url = Util.getGarrefenResource(LIBRARY_PATH);
            if (url == null) {
                SwingUtil.displayError("Unable to locate " + LIBRARY_PATH);
            }
            else {
                String xml = null;
                byte[] bytes = Util.readURLBytes(url);
                // A null or empty read is reported as unreadable, and parsing is skipped.
                if ((bytes != null) && (bytes.length > 0)) {
                    // Decoded as UTF-8.
                    xml = new String(bytes, "UTF-8");
                }
                else {
                    SwingUtil.displayError("Unable to read " + url);
                }

                if (xml != null) {
                    try {
                        Object obj = XmlObjectFactory.create(xml);
                        if (obj instanceof Configuration) {
                            Object ext = ((Configuration)obj).getExtension();
                            if (ext instanceof Library) {
                                library = (Configuration)obj;
                            }
                        }

                        // This one message covers both a parsed object that is not a Configuration
                        // and a Configuration whose extension is not a Library.
                        if (library == null) {
                            SwingUtil.displayError("Not a library: " + url);
                        }
                    }
                    catch (Exception ex) {
                        SwingUtil.displayError("Unable to parse " + url);
                        // A parse failure shows a short message to the user and prints the full
                        // stack trace to standard output.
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

    public Form getForm(Object formref) throws GarrefenException {
        
        Form form = null;
        
        try {
            // A Form is returned unchanged. An ObjectRef of a type other than configuration, or
            // any other kind of argument, yields null.
            if (formref instanceof Form) {
                form = (Form)formref;
            }
            else if (formref instanceof String) {
                form = findForm(_cache, (String)formref);
            }
            else if (formref instanceof ObjectRef) {
                ObjectRef ref = (ObjectRef)formref;
                if (ref.getType() == Type.CONFIGURATION) {
                    form = findForm(_cache, ref.getIdOrName());
                }
            }
        }
        catch (Throwable t) {
            SwingUtil.displayError(t);
        }

        return form;
    }

    public Form findForm(ObjectCache cache, String name) throws GarrefenException {

        Form form = null;

        if ((cache != null) && (name != null)) {

            // Without a colon, the name must be a cached configuration whose extension is a Form.
            // A colon at the first or last position yields null. Otherwise the name splits at the
            // first colon, so "Form Library:Address" looks up the object "Address" in the "Form
            // Library" configuration, and "a:b:c" looks up "b:c" in library "a".
            int colon = name.indexOf(':');
            if (colon < 0) {
                Configuration config = (Configuration)cache.getObjectIfExists(Type.CONFIGURATION, name);
                if (config != null) {
                    Object ext = config.getExtension();
                    if (ext instanceof Form) {
                        form = (Form)ext;
                    }
                }
            }
            else if ((colon > 0) && (colon < name.length()-1)) {
                String libname = name.substring(0, colon);
                name = name.substring(colon + 1);

                Configuration config = (Configuration)cache.getObjectIfExists(Type.CONFIGURATION, libname);
                if (config != null) {
                    Object ext = config.getExtension();
                    if (ext instanceof Library) {
                        // The object named after the colon must be a Form; any other object from
                        // the library yields null.
                        Object o = (((Library)ext).getObject(name));
                        if (o instanceof Form) {
                            form = (Form)o;
                        }
                    }
                }
            }
        }

        return form;
    }
}
