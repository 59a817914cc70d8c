/*
 * Makes labels in a bold 10-point SansSerif font for compact layouts.
 */
package com.garrefen.ui.editor.util;

import java.awt.Font;

import javax.swing.JLabel;

public class SmallLabel
    extends JLabel
{
    public static final String code_id = "$Id: SmallLabel.java,v 1.2 2008/11/05 21:57:19 devuser Exp $";

    public SmallLabel( String text )
    {
        super( text );
        setFont( new Font( "SansSerif", Font.BOLD, 10 ) );
    }
}
