/*
 * Holds only the version id string and declares no other members.
 */
package com.garrefen.ui.web.applet;

public class multiselectBeanInfo
{
    public static final String code_id = "$Id: multiselectBeanInfo.java,v 1.4 2008/11/05 21:55:46 builder Exp $";
}
