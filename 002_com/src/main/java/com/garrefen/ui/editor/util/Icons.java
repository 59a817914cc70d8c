package com.garrefen.ui.editor.util;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This is an icon repository. There are 2 ways to get icons: by name or by pre-defined constant.
 *
 */

public class Icons {
    public static final String code_id = "$Id: Icons.java,v 1.8 2009/03/06 20:16:45 devuser Exp $";  

    // Colored buttons
    public static final int RED_BUTTON = 0;
    public static final int YELLOW_BUTTON = 1;
    public static final int WHITE_BUTTON = 2;

    // Icon types
    public static final int OBJ_PROCESS = 3;
    public static final int OBJ_SUBPROCESS = 4;
    public static final int OBJ_FORM = 5;
    public static final int OBJ_RULE = 6;
    public static final int OBJ_EMAIL = 7;
    public static final int OBJ_LIBRARY = 8;
    public static final int OBJ_CONFIGURATION = 9;
    public static final int OBJ_GENERIC_OBJECT = 10;
    public static final int OBJ_LIST = 11;
    public static final int OBJ_EXPRESSION = 12;
    public static final int OBJ_METAVIEW = 13;
    
    // This is where all of the image files are. Make sure the array order matches
    // the above "enum"
    public static final String[] FILES = {
        "redbutton.gif", 
        "yellowbutton.gif",
        "whitebutton.gif", 
        "process.gif", 
        "subprocess.gif", 
        "form.gif", 
        "rule.gif", 
        "email.gif", 
        "library.gif", 
        "configuration.gif", 
        "genericobject.gif", 
        "list.gif",
        "expression.gif",
        "metaviews.gif"
    };
    
    // This is where the images are stored after they are loaded. The size of the array must match what is above
    public static ImageIcon[] ICONS = new ImageIcon[FILES.length];

    // PUBLIC METHODS

    public static ImageIcon getIcon(int num) {
        // An out-of-range number returns null. A loaded icon is cached in ICONS. A failed load is
        // not cached, so it is retried on every call.
        ImageIcon icon = null;
        
        // if valid index and it has an image entry
        if (num >= 0 && num < ICONS.length) {
            // try to get the cached icon,
            icon = ICONS[num];
            // if not, go to disk
            if (icon == null && FILES[num] != null) {
                // try to get the image
                Image image = Icons.getImage(FILES[num]);
                if (image != null) {
                    // it is good, create the icon
                    icon = new ImageIcon(image);
                    // put it into the array, so we won't have to go to disk next time
                    ICONS[num] = icon;
                }
            }
        } 
        
        return icon;
    } 

    // This method may return null
    public static Image getImage(int num) {
        Image image = null;
        // Goes through getIcon so the image comes from the icon cache.
        ImageIcon icon = Icons.getIcon(num);
        if (icon != null) {
            image = icon.getImage();
        }
        return image;
    }

    // This method may return null
    public static Image getImage(String name) {
        Image image = null;
        // A name without a leading slash is resolved relative to this class's package.
        URL url = Icons.class.getResource(name);
        if (url == null) {
            System.out.println("Unable to locate resource: " + name);
        } else {
            image = SwingUtil.getImage(url);
        }
        return image;
    } 

}
