package com.garrefen.install;

import com.garrefen.object.Constants;
import com.garrefen.object.ReleaseConstants;
import com.garrefen.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * The console's installed: the release this server runs and what was
 * installed over it, the folders of the patches directory of the home
 * directory, with their dates.
 */
public class Installed {

    public static final String code_id =
        "$Id: Installed.java,v 1.1 2026/12/17 devuser Exp $";

    public static void run(Vector args, PrintWriter out) {
        out.println(ReleaseConstants.VERSION.getFullProductName());
        File[] patches = new File(Util.getGarrefenHome(), Constants.PATCHES_SUBDIRNAME).listFiles();
        if (patches == null || patches.length == 0) {
            out.println("No patches installed.");
            return;
        }
        Arrays.sort(patches);
        for (int i = 0; i < patches.length; i++)
            out.println(patches[i].getName() + "  " + Util.dateToString(new Date(patches[i].lastModified())));
    }
}
