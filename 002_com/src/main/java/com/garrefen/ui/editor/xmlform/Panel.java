/*
 * Builds a Swing container for a group of form components, laying its children out side by side
 * when the horizontal flag is set and stacked otherwise. Each child is converted through its own
 * toSwing with the same generator, so nested panels recurse down the tree.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.ui.editor.util.HorizontalLayout;
import com.garrefen.ui.editor.util.VerticalLayout;
import com.garrefen.util.GarrefenException;

import java.awt.Component;

import javax.swing.JPanel;

public class Panel extends XmlComponent
{

    public static final String code_id =
            "$Id: Panel.java,v 1.5 2008/11/05 21:57:24 jdoe Exp $";

    // Instance variables.
    boolean    _horizontal;

    JPanel     _component;

    public Panel()
    {
    }

    public boolean isHorizontal()
    {
        return _horizontal;
    }

    public void setHorizontal( boolean horizontal )
    {
        _horizontal = horizontal;
    }

    public Component toSwing( FormGenerator generator ) throws GarrefenException
    {

        _component = new JPanel();

        if ( _horizontal )
        {
            _component.setLayout( new HorizontalLayout() );
        }
        else
        {
            _component.setLayout( new VerticalLayout() );
        }

        // A panel with no added children yields an empty JPanel; children whose toSwing returns
        // null, such as a plain XmlComponent, are left out, and the others keep their add order.
        if ( _children != null )
        {
            for ( int i = 0; i < _children.size(); i++ )
            {

                XmlComponent child = (XmlComponent) _children.get( i );
                Component c = child.toSwing( generator );
                if ( c != null )
                {
                    _component.add( c );
                }

            }
        }

        return _component;

    }

}
