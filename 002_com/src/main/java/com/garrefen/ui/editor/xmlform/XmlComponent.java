/*
 * Base node of a form tree: it carries a name, a value, a title and flags, and may own child
 * nodes. Subclasses override toSwing to build their Swing widget and assimilate to copy the
 * widget's content into a GenericObject under their name. captureUIState and restoreUIState walk
 * the tree children first, keeping each node's hook result in a map keyed by name so state can
 * carry over when widgets are rebuilt.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.GenericObject;
import com.garrefen.util.GarrefenException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XmlComponent
{

    public static final String code_id =
            "$Id: XmlComponent.java,v 1.5 2008/11/05 21:57:24 jdoe Exp $";

    // Instance variables.
    String       _name;

    Object       _value;

    String       _title;

    List         _children;

    boolean      _action;

    boolean      _noNewRow;

    public XmlComponent()
    {
        super();
    }

    public String getName()
    {
        return _name;
    }

    public void setName( final String name )
    {
        _name = name;
    }

    public Object getValue()
    {
        return _value;
    }

    public void setValue( Object value )
    {
        _value = value;
    }

    // String representation of the value, or null if there is none.
    public String getStringValue()
    {
        return ( _value != null ) ? _value.toString() : null;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle( String title )
    {
        _title = title;
    }

    public void add( XmlComponent c )
    {
        // The child list is created on the first add, so a leaf keeps _children null and every
        // traversal checks for null.
        if ( _children == null )
        {
            _children = new ArrayList();
        }
        _children.add( c );
    }

    public List getChildren()
    {
        return _children;
    }

    public void setAction( boolean action )
    {
        _action = action;
    }

    public boolean isAction()
    {
        return _action;
    }

    public void setNoNewRow( boolean noNewRow )
    {
        _noNewRow = noNewRow;
    }

    public boolean isNoNewRow()
    {
        return _noNewRow;
    }

    public Component toSwing( FormGenerator generator ) throws GarrefenException
    {
        // Returning null marks a node with no widget of its own; Panel skips such children.
        return null;
    }

    // Copies the UI values of the children into the object.
    public void assimilate( GenericObject obj )
    {
        if ( _children != null )
        {
            for ( int i = 0; i < _children.size(); i++ )
            {
                XmlComponent child = (XmlComponent) _children.get( i );
                child.assimilate( obj );
            }
        }
    }

    public final void captureUIState( Map nameToState )
    {
        if ( _children != null )
        {
            for ( int i = 0; i < _children.size(); i++ )
            {
                XmlComponent child = (XmlComponent) _children.get( i );
                child.captureUIState( nameToState );
            }
        }
        // Each node writes its entry even when the hook returns null or the name is null, so nodes
        // sharing a name, unnamed ones included, overwrite each other and the one visited last
        // wins.
        nameToState.put( _name, captureUIStateImpl() );
    }

    public final void restoreUIState( Map nameToState )
    {
        if ( _children != null )
        {
            for ( int i = 0; i < _children.size(); i++ )
            {
                XmlComponent child = (XmlComponent) _children.get( i );
                child.restoreUIState( nameToState );
            }
        }
        Object state = nameToState.get( _name );
        // A missing or null entry leaves the node untouched, so nodes whose hook captured nothing
        // get no restore call.
        if ( state != null )
        {
            restoreUIStateImpl( state );
        }
    }

    protected Object captureUIStateImpl()
    {
        return null;
    }

    protected void restoreUIStateImpl( Object state )
    {

    }

}
