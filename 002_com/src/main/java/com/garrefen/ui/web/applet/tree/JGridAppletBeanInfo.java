/*
 * Holds only a version identifier string and no bean information.
 */
package com.garrefen.ui.web.applet.tree;

public class JGridAppletBeanInfo {
    static public final String code_id = "$Id: JGridAppletBeanInfo.java,v 1.4 2008/11/05 21:55:51 devuser Exp $";
}
