/*
 * Builds the toolbox that lists workflow activities in the editor, and reads library XML files.
 * The constructor asks the module for its workflow library and turns each enabled sublibrary of
 * the default library into a named item set. Each set is filled with that sublibrary's activities,
 * and all items share one icon. The static docking queries read one editor option, so their three
 * answers (floating, docked left, docked right) always agree.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.Configuration;
import com.garrefen.object.Library;
import com.garrefen.object.WFProcess;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.ui.editor.util.Toolbox;
import com.garrefen.ui.editor.util.ToolboxModel;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WorkflowToolbox extends Toolbox {

    /**
     * Option key and values for where the toolbox sits; any stored value other than Floating is
     * treated as docked.
     */
    private static final String OPT_TOOLBOX_STYLE = "workflowToolboxStyle";
    private static final String OPT_VAL_FLOATING = "Floating";
    private static final String OPT_VAL_DOCKED_LEFT = "Docked Left";

     public static final String code_id =
        "$Id: WorkflowToolbox.java,v 1.5 2008/11/05 21:57:22 builder Exp $";

    transient Image _image;
    transient WorkflowModule _module;

    /**
     * The toolbox is docked unless the option is exactly Floating, so an unknown or misspelled
     * value still counts as docked.
     */
    public static boolean isDocked() {
        return !OPT_VAL_FLOATING.equals(Options.get(OPT_TOOLBOX_STYLE));
    }

    public static boolean isDockedLeft() {
        if (!isDocked()) return false;
        return OPT_VAL_DOCKED_LEFT.equals(Options.get(OPT_TOOLBOX_STYLE));
    }

    /**
     * Right is the fallback for docked: Docked Right, or any value other than Floating and Docked
     * Left, gives true here.
     */
    public static boolean isDockedRight() {
        return isDocked() && !isDockedLeft();
    }

    public static void println(String msg) {
        System.out.println(msg);
    }

    public WorkflowToolbox(WorkflowModule mod) {
        super();

        _module = mod;
        _image = com.garrefen.ui.editor.util.Icons.getImage(4);

        ToolboxModel model = new ToolboxModel();

        //----------------------------------------------
        // builtin default library
        //----------------------------------------------

        WorkflowLibrary wflib = _module.getLibrary();
        // With no workflow library or no default library, the empty model is still installed, so
        // the toolbox shows no sets.
        if (wflib != null) {

            Library lib = wflib.getDefaultLibrary();
            if (lib != null) {
                List sets = buildLibraryModel(lib);
                model.addSets(sets);
            }
        }

        setSorted(true);
        setModel(model);

    }

    /**
     * Builds toolbox item sets from the sublibraries of a library.
     */
    public List buildLibraryModel(Library lib) {
        List sets = new ArrayList();
        if (lib != null) {
            List items = lib.getItems();
            if (items != null) {
                // Each top-level item should be a sublibrary: enabled ones become one item set
                // each, disabled ones are skipped, and anything else is only logged.
                for ( int i = 0; i < items.size(); i++ ) {
                    Object o = items.get(i);
                    if (o instanceof Library) {
                        Library sublib = (Library)o;

                        if (!sublib.isDisabled()) {
                            String name = sublib.getName();
                            // The fallback number is the 1-based position in the full item list,
                            // counting skipped entries: an unnamed library at index 2 becomes
                            // Library 3 even if an earlier item was disabled.
                            if (name == null)
                                name = "Library " + Util.itoa(i+1);

                            ToolboxModel.ItemSet set = new ToolboxModel.ItemSet(name);
                            sets.add(set);
                            // Only one level is expanded: the sublibrary's activities fill this
                            // set, and libraries nested deeper do not become sets.
                            buildLibraryModel(sublib, set);
                        }
                    }
                    else {
                        println("Unexpected object " + o);
                    }
                }
            }
        }
        // Returns an empty list, never null, when the library or its item list is missing.
        return sets;
    }

    /**
     * Adds the activities in a library to the item set.
     */
    private void buildLibraryModel(Library lib, ToolboxModel.ItemSet set) {
        if (lib != null) {
            List items = lib.getItems();
            if (items != null) {
                // Items that are not activities are ignored here without a message; each activity
                // item carries the shared toolbox icon and the activity itself as its payload.
                for ( int i = 0; i < items.size(); i++ ) {
                    Object o = items.get(i);
                    if (o instanceof WFProcess.Activity) {
                        WFProcess.Activity act = (WFProcess.Activity)o;
                        String name = act.getName();
                        // Unnamed activities are numbered by their 1-based position, so the first
                        // item becomes Activity 1.
                        if (name == null)
                            name = "Activity " + Util.itoa(i+1);
                        set.add(new ToolboxModel.Item(name, _image, act));
                    }
                }
            }
        }
    }

    /**
     * Reads a library XML file.
     * Throws away all errors and returns null if unable to parse the 
     * file.
     */
    public Library readLibrary(String path) {

        Library library = null;
        try {
            String xml = null;

            // Try it as a resource first, then fall back to reading
            // it from disk.
            try {
                // Any failure while locating or reading the resource is swallowed so that the disk
                // fallback below still runs; an empty resource is logged and also falls through.
                URL url = Util.getGarrefenResource(path);
                if (url != null) {
                    byte[] bytes = Util.readURLBytes(url);
                    if (bytes != null && bytes.length > 0)
                        xml = new String(bytes);
                    else
                        println("Unable to read " + path);
                }
            }
            catch (Throwable t) {}

            if (xml == null)
                xml = Util.readFile(path);

            if (xml != null) {
                try {
                    Object obj = XmlObjectFactory.create(xml);
                    // A Configuration is accepted when its extension is a Library; any other
                    // parsed object leaves the result null and is reported.
                    if (obj instanceof Library)
                        library = (Library)obj;
                    else if (obj instanceof Configuration) {
                        obj = ((Configuration)obj).getExtension();
                        if (obj instanceof Library)
                            library = (Library)obj;
                    }
                    if (library == null)
                        println("Not a library: " + path);
                }
                catch (Exception ex) {
                    // illegal file
                    println("Unable to parse " + path);
                    println(Util.stackToString(ex));
                }
            }
        }
        catch (Throwable t) {
            // A failure in the disk read, or anywhere else, also yields null instead of
            // propagating.
            println("Unable to read " + path);
            println(t.toString());
        }

        return library;
    }

}
