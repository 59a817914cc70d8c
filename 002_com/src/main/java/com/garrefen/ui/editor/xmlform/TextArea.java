/*
 * Represents a multi-line text input of a form, building a JTextArea from the stored value and its
 * size and edit options, and reading the typed text back into a GenericObject under _name. The
 * area is wrapped in a JScrollPane unless scrolling is turned off, but _component always keeps the
 * JTextArea itself, so assimilate reads the text and not the pane.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.Coercer;
import com.garrefen.ui.editor.util.SwingUtil;
import com.garrefen.util.GarrefenException;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextArea extends XmlComponent
{

    public static final String  code_id =
            "$Id: TextArea.java,v 1.5 2008/11/05 21:57:24 jdoe Exp $";

    public static final String FORMAT_STRING = "string";

    public static final String FORMAT_LIST = "list";

    public static final String FORMAT_CSV = "csv";

    // Instance variables.
    String      _format;

    int         _rows;

    int         _columns;

    boolean     _readOnly;

    boolean     _noTrim;

    boolean     _noScroll;

    JTextArea   _component;

    public TextArea()
    {
    }

    public int getRows()
    {
        return _rows;
    }

    public void setRows( int rows )
    {
        _rows = rows;
    }

    public int getColumns()
    {
        return _columns;
    }

    public void setColumns( int columns )
    {
        _columns = columns;
    }

    public boolean isReadOnly()
    {
        return _readOnly;
    }

    public void setReadOnly( boolean readOnly )
    {
        _readOnly = readOnly;
    }

    public boolean isNoScroll()
    {
        return _noScroll;
    }

    public void setNoScroll( boolean noScroll )
    {
        _noScroll = noScroll;
    }

    public boolean isNoTrim()
    {
        return _noTrim;
    }

    public void setNoTrim( boolean noTrim )
    {
        _noTrim = noTrim;
    }

    public String getFormat()
    {
        return _format;
    }

    public void setFormat( String format )
    {
        _format = format;
    }

    public Component toSwing( FormGenerator generator ) throws GarrefenException
    {

        _component = new JTextArea();

        // Rows and columns default to 10 and 20 when zero or negative, so an area with no size set
        // comes out 10 rows by 20 columns.
        if ( _rows > 0 )
        {
            _component.setRows( _rows );
        }
        else
        {
            _component.setRows( 10 );
        }

        if ( _columns > 0 )
        {
            _component.setColumns( _columns );
        }
        else
        {
            _component.setColumns( 20 );
        }

        if ( _readOnly )
        {
            _component.setEditable( false );
        }

        if ( _value != null )
        {
            // The value is converted by Coercer.getString, so non-string values can be shown; a
            // null value leaves the area empty.
            _component.setText( Coercer.getString( _value ) );
        }

        Component c = _component;
        if ( !_noScroll )
        {
            c = new JScrollPane( _component );
        }

        return c;
    }

    public void assimilate( GenericObject obj )
    {
        // Unnamed areas contribute nothing; the text is read from the JTextArea built by the last
        // toSwing, which must have run first.
        if ( _name != null )
        {
            String text = SwingUtil.getText( _component );
            obj.put( _name, text );
        }
    }

}
