/*
 * Holds only a version identifier constant and declares nothing else.
 */
package com.garrefen.ui.web.applet.tree;

public class JTreeGridAppletBeanInfo
{
    public static final String code_id = "$Id: JTreeGridAppletBeanInfo.java,v 1.4 2008/11/05 21:55:51 devuser Exp $";
}
