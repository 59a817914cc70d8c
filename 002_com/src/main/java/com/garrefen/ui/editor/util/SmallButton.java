/*
 * Makes compact buttons with zero margins: text buttons use a 10-point SansSerif font, and icon
 * buttons hide their border instead.
 */
package com.garrefen.ui.editor.util;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

public class SmallButton
    extends JButton
{
    public static final String code_id = "$Id: SmallButton.java,v 1.2 2008/11/05 21:57:19 devuser Exp $";

    public SmallButton( String text )
    {
        super( text );
        setMargin( new Insets( 0, 0, 0, 0 ) );
        setFont( new Font( "SansSerif", Font.PLAIN, 10 ) );
    }

    public SmallButton( Icon icon )
    {
        super( icon );
        setMargin( new Insets( 0, 0, 0, 0 ) );
        setBorderPainted( false );
    }
}
