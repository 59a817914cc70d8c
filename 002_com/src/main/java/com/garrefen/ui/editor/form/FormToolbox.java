/*
 * Builds a Swing toolbox model from the form module's default library, with one item set for each
 * nested sub-library and one item for each FormItem in it. The constructor gets the library from
 * the module and turns each top-level Library entry into a named ItemSet through
 * buildLibraryModel. The private overload then fills that set with items, each carrying an icon
 * image, a display name and the FormItem itself. readLibrary separately loads a Library from a
 * resource or file path.
 */
package com.garrefen.ui.editor.form;

import com.garrefen.object.Configuration;
import com.garrefen.object.FieldDisplay;
import com.garrefen.object.Form;
import com.garrefen.object.FormItem;
import com.garrefen.object.Library;
import com.garrefen.ui.editor.util.Toolbox;
import com.garrefen.ui.editor.util.ToolboxModel;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 *
 * A Toolbox for selecting FormItems from Library objects.
 *
 */

public class FormToolbox extends Toolbox
{
    public static final String code_id = "$Id: FormToolbox.java,v 1.4 2008/11/05 21:57:04 dev0000 Exp $";

    /**
     * Transient, so the module is not serialized with the toolbox.
     */
    transient FormModule _module;

    public static void println(String msg)
    {
        System.out.println(msg);
    }

    public FormToolbox(FormModule mod)
    {
        _module = mod;
        ToolboxModel model = new ToolboxModel();

        FormLibrary wflib = _module.getLibrary();
        // When there is no library or no default library, the model stays empty but is still
        // installed.
        if (wflib != null) {
            Library lib = wflib.getDefaultLibrary();
            if (lib != null) {
                List sets = buildLibraryModel(lib);
                model.addSets(sets);
            }
        }

        setModel(model);
    }

    public List buildLibraryModel(Library lib)
    {
        List sets = new ArrayList();

        if (lib != null) {
            List items = lib.getItems();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Object element = items.get(i);
                    // At the top level only sub-libraries become sets; any other entry is printed
                    // and skipped.
                    if (element instanceof Library) {
                        Library sublib = (Library)element;
                        String name = sublib.getName();
                        // The number comes from the entry's position among all items, not only
                        // libraries: an unnamed library at index 2 becomes "Library 3".
                        if (name == null) name = "Library " + Util.itoa(i + 1);
                        ToolboxModel.ItemSet set = new ToolboxModel.ItemSet(name);
                        sets.add(set);
                        buildLibraryModel(sublib, set);
                    } else {
                        FormToolbox.println("Unexpected object " + element);
                    }
                }
            }
        }

        return sets;
    }

    private void buildLibraryModel(Library lib, ToolboxModel.ItemSet set)
    {
        if (lib != null) {
            List items = lib.getItems();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Object element = items.get(i);
                    // The icon falls back to the FIELD icon. It is looked up for every entry,
                    // although only FormItems are added; nested libraries at this level are not
                    // walked.
                    ImageIcon icon = FormTreeNode.getIcon(element);
                    if (icon == null) icon = Icons.getIcon(Icons.FIELD);
                    if (element instanceof FormItem) {
                        FormItem item = (FormItem)element;
                        String name = getItemName(item);
                        ToolboxModel.Item tbi = new ToolboxModel.Item(name, icon.getImage(), item);
                        set.add(tbi);
                    }
                }
            }
        }
    }

    private String getItemName(FormItem item)
    {
        String name = null;
        // A field whose display has the title property "Amount" is shown as "Amount"; otherwise
        // the item name is used, then "Unnamed".
        if (item instanceof Form.Field) {
            Form.Field f = (Form.Field)item;
            FieldDisplay disp = f.getDisplay();
            if (disp != null) {
                Object title = disp.getProperty("title");
                if (title != null) name = title.toString();
            }
        }
        if (name == null) name = item.getName();
        if (name == null) name = "Unnamed";
        return name;
    }

    public Library readLibrary(String path)
    {
        // Tries the Garrefen resource first, then a plain file at the same path. The root may be a
        // Library, or a Configuration whose extension is a Library. Any failure gives null.
        Library library = null;
        try {
            String xml = null;
            // Trap all errors to guarantee full fallback.  We don't care
            // if the resource access methods throw exceptions or not,
            // if we can't get a hit, just use the file access logic below.
            try {
                URL url = Util.getGarrefenResource(path);
                if (url != null) {
                    byte[] bytes = Util.readURLBytes(url);
                    // new String(bytes) decodes with the platform default charset. An empty or
                    // null result leaves xml null, so the file read below is tried.
                    if (bytes != null && bytes.length > 0)
                        xml = new String(bytes);
                    else
                        FormToolbox.println("Unable to read " + path);
                }
            } catch (Throwable t) {
            }
            
            // Reached when the resource is absent, empty or threw.
            if (xml == null) xml = Util.readFile(path);
            
            if (xml != null) {
                try {
                    Object obj = XmlObjectFactory.create(xml);
                    if (obj instanceof Library)
                        library = (Library)obj;
                    else if (obj instanceof Configuration) {
                        // A Configuration whose extension is not a Library leaves library null,
                        // which is reported below.
                        obj = ((Configuration)obj).getExtension();
                        if (obj instanceof Library) library = (Library)obj;
                    }
                    if (library == null) {
                        FormToolbox.println("Not a library: " + path);
                    }
                } catch (Exception ex) {
                    FormToolbox.println("Unable to parse " + path);
                    FormToolbox.println(Util.stackToString(ex));
                }
            }
        } catch (Throwable t) {
            FormToolbox.println("Unable to read " + path);
            FormToolbox.println(t.toString());
        }
        return library;
    }

}
