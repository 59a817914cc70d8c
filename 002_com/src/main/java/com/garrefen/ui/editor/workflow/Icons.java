/*
 * Maps fixed integer indices for workflow tree and diagram elements to GIF resources and loads
 * them lazily into a shared static cache of ImageIcons. FILES is the active file-name table, and
 * ICONS is the cache filled from it, position for position. setIconSet swaps the table and drops
 * the cache when the set changes, so icons then reload from the new files. getIcon loads an entry
 * on first request through getImage(String); getImage(int) and getTreeIconForObject both go
 * through getIcon.
 */
package com.garrefen.ui.editor.workflow;

import com.garrefen.object.Configuration;
import com.garrefen.object.TaskDefinition;
import com.garrefen.object.Variable;
import com.garrefen.object.WFProcess;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Defines indices for the icons that are associated with the elements of a
 * workflow, and maps each index to an image file in the resource directory.
 * Several icon sets are available; the active one is chosen with
 * setIconSet.
 */
public class Icons {

    //--------------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------------

    public static final String code_id = 
        "$Id: Icons.java,v 1.4 2009/03/06 20:16:06 devuser Exp $";

    /** Icons used by the tree editor */
    public static final int PROCESS = 0;
    public static final int SUB_PROCESS = 1;
    public static final int VARIABLE = 2;
    public static final int ACTIVITY = 3;
    public static final int ACTION = 4;

    /**
     * Indices 5 to 9 have no file in any of the three sets, so getIcon returns null for them.
     */
    public static final int ACTION_MANUAL = 5;
    public static final int ACTION_SCRIPT = 6; 
    public static final int ACTION_APPLICATION = 7; 
    public static final int ACTION_EXPRESSION = 8; 
    public static final int ACTION_SUBPROCESS = 9; 
    
    public static final int ARGUMENT = 10; 
    public static final int RETURN = 11;
    public static final int RESULT = 12;
    public static final int TRANSITION = 13; 

    /** Icons used by the diagram editor */
    public static final int DIAG_NORMAL =      14; 
    public static final int DIAG_FUNCTION =    15; 
    public static final int DIAG_SPLIT =       16; 
    public static final int DIAG_SUBPROCESS =  17; 
    public static final int DIAG_MANUAL =      18; 
    public static final int DIAG_SCRIPT =      19; 

    /**
     * Length of every file table and of ICONS; each index constant must stay below it, and a new
     * index needs an entry in all three file arrays.
     */
    public static final int NICONS = 20;

    /**
     * Names accepted by setIconSet; any name other than the last two selects the standard set.
     */
    public static final String SET_STANDARD = "Standard";
    public static final String SET_ORIGINAL = "Original";
    public static final String SET_WHITE = "White";
    
    /**
     * Position in the array equals the index constant; each entry is a resource name that
     * getImage(String) resolves.
     */
    private static final String[] STANDARD_FILES = {
        "process.gif",                  // 0 PROCESS
        "subprocess.gif",               // 1 SUB_PROCESS
        "variable.gif",                 // 2 VARIABLE
        "activity.gif",                 // 3 ACTIVITY
        "action.gif",                   // 4 ACTION
        null,                           // 5 ACTION_MANUAL
        null,                           // 6 ACTION_SCRIPT
        null,                           // 7 ACTION_APPLICATION
        null,                           // 8 ACTION_EXPRESSION
        null,                           // 9 ACTION_SUBPROCESS
        "argument.gif",                 // 10 ARGUMENT
        "return.gif",                   // 11 RETURN
        "result.gif",                   // 12 RESULT
        "transition.gif",               // 13 TRANSITION
        "activity_process.gif",         // 14 DIAG_NORMAL
        "activity_calculate.gif",       // 15 DIAG_FUNCTION
        "activity_split.gif",           // 16 DIAG_SPLIT
        "activity_loop.gif",            // 17 DIAG_SUBPROCESS
        "activity_manual.gif",          // 18 DIAG_MANUAL
        "activity_script.gif"           // 19 DIAG_SCRIPT
    };

    /**
     * Differs from the standard set only in the diagram entries 14 to 19.
     */
    public static final String[] ORIGINAL_FILES = {
        "process.gif",                  // 0 PROCESS
        "subprocess.gif",               // 1 SUB_PROCESS
        "variable.gif",                 // 2 VARIABLE
        "activity.gif",                 // 3 ACTIVITY
        "action.gif",                   // 4 ACTION
        null,                           // 5 ACTION_MANUAL
        null,                           // 6 ACTION_SCRIPT
        null,                           // 7 ACTION_APPLICATION
        null,                           // 8 ACTION_EXPRESSION
        null,                           // 9 ACTION_SUBPROCESS
        "argument.gif",                 // 10 ARGUMENT
        "return.gif",                   // 11 RETURN
        "result.gif",                   // 12 RESULT
        "transition.gif",               // 13 TRANSITION
        "orig_activity_process.gif",    // 14 DIAG_NORMAL
        "orig_activity_calculate.gif",  // 15 DIAG_FUNCTION
        "orig_activity_split.gif",      // 16 DIAG_SPLIT
        "orig_activity_loop.gif",       // 17 DIAG_SUBPROCESS
        "orig_activity_manual.gif",     // 18 DIAG_MANUAL
        "orig_activity_script.gif"      // 19 DIAG_SCRIPT
    };
    
    /**
     * All six diagram indices share one image file in this set.
     */
    private static final String[] WHITE_FILES = {
        "process.gif",                  // 0 PROCESS
        "subprocess.gif",               // 1 SUB_PROCESS
        "variable.gif",                 // 2 VARIABLE
        "activity.gif",                 // 3 ACTIVITY
        "action.gif",                   // 4 ACTION
        null,                           // 5 ACTION_MANUAL
        null,                           // 6 ACTION_SCRIPT
        null,                           // 7 ACTION_APPLICATION
        null,                           // 8 ACTION_EXPRESSION
        null,                           // 9 ACTION_SUBPROCESS
        "argument.gif",                 // 10 ARGUMENT
        "return.gif",                   // 11 RETURN
        "result.gif",                   // 12 RESULT
        "transition.gif",               // 13 TRANSITION
        "activity_calculate_white.gif", // 14 DIAG_NORMAL
        "activity_calculate_white.gif", // 15 DIAG_FUNCTION
        "activity_calculate_white.gif", // 16 DIAG_SPLIT
        "activity_calculate_white.gif", // 17 DIAG_SUBPROCESS
        "activity_calculate_white.gif", // 18 DIAG_MANUAL
        "activity_calculate_white.gif", // 19 DIAG_SCRIPT
    };

    /**
     * Starts as the standard set and is changed only by setIconSet.
     */
    public static String[] FILES = STANDARD_FILES;
    
    /**
     * An entry stays null until its image loads.
     */
    public static ImageIcon[] ICONS = 
        new ImageIcon[Icons.NICONS];

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------
    
    public static void setIconSet(String name) {
        // name must not be null, since equals is called on it; an unknown name falls back to the
        // standard set.
        String[] set = STANDARD_FILES;
        
        if ( name.equals(SET_ORIGINAL) ) {
            set = ORIGINAL_FILES;
        }
        else if ( name.equals(SET_WHITE) ) {
            set = WHITE_FILES;
        }
        
        // Compares references against the shared arrays: picking the set already active keeps the
        // cache, and any other choice replaces it with an empty one.
        if ( set != FILES ) {
            FILES = set;
            ICONS = new ImageIcon[Icons.NICONS];
        }
    }

    public static ImageIcon getIcon(int num) {
        ImageIcon icon = null;
        // A negative index, or one of NICONS or more, returns null instead of throwing.
        if ( num >= 0 && num < ICONS.length ) {
            icon = ICONS[num];
            // An index with no file name, or an image that could not be found, is not cached, so
            // later calls look it up again.
            if ( (icon == null) && (FILES[num] != null) ) {
                Image image = getImage(FILES[num]);
                if ( image != null ) {
                    icon = new ImageIcon(image);
                    ICONS[num] = icon;
                }
            }
        }
        
        return icon;
    }

    public static Image getImage(int num) {
        Image image = null;
        ImageIcon icon = getIcon(num);
        if ( icon != null ) {
            // Goes through the cache, so repeated calls return the Image of the same cached icon.
            image = icon.getImage();
        }

        return image;
    }

    public static Image getImage(String name) {
        Image image = null;
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Class.getResource with a relative name looks in this class's package, so the GIF files
        // must sit beside Icons.
        URL url = Icons.class.getResource(name);
        if ( url == null ) {
            // A missing resource is only reported on standard output and yields null.
            System.out.println("Unable to locate resource: " + name);
        }
        else {
            image = tk.getImage(url);
            // Width and height of -1 ask the toolkit to start loading the image at its own size,
            // with no observer to notify.
            tk.prepareImage(image, -1, -1, null);
        }

        return image;
    }
        
    /**
     * Chooses a tree icon by the object's type; the checks run in order and the first match wins,
     * and an unmatched or null object gives null.
     */
    public static ImageIcon getTreeIconForObject(Object o) {
        ImageIcon icon = null;
        
        //  Pick the icon by the kind of object
        if ( o instanceof TaskDefinition ) {
            icon = Icons.getIcon(Icons.PROCESS);
        }
        else if ( o instanceof Configuration ) {
            // Configuration and WFProcess share the SUB_PROCESS icon.
            icon = Icons.getIcon(Icons.SUB_PROCESS);
        }
        else if ( o instanceof WFProcess ) {
            icon = Icons.getIcon(Icons.SUB_PROCESS);
        }
        else if ( o instanceof Variable ) {
            icon = Icons.getIcon(Icons.VARIABLE);
        }
        else if ( o instanceof WFProcess.Activity ) {
            icon = Icons.getIcon(Icons.ACTIVITY);
        }
        else if ( o instanceof WFProcess.Action ) {
            icon = Icons.getIcon(Icons.ACTION);
        }
        else if ( o instanceof WFProcess.Argument ) {
            icon = Icons.getIcon(Icons.ARGUMENT);
        }
        else if ( o instanceof WFProcess.Return ) {
            icon = Icons.getIcon(Icons.RETURN);
        }
        else if ( o instanceof WFProcess.ActionResult ) {
            icon = Icons.getIcon(Icons.RESULT);
        }
        else if ( o instanceof WFProcess.Transition ) {
            icon = Icons.getIcon(Icons.TRANSITION);
        }
        
        return icon;
    }

}
