/*
 * Builds a Selector for one named value and copies the user's choice back into a GenericObject.
 * toSwing may first default the value to the first allowed choice, then passes the allowed values,
 * the current value as a string and the label for the empty choice to Selector. assimilate later
 * reads the selection from that Selector, so it must follow toSwing.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.Selector;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.awt.Component;
import java.util.List;
import java.util.Map;

public class Select extends XmlComponent
{

    public static final String code_id =
            "$Id: Select.java,v 1.5 2008/11/05 21:57:24 jdoe Exp $";

    int             _size;

    String          _nullLabel;

    boolean         _autoSelect;

    boolean         _sorted;

    boolean         _multiple;

    Map             _valueMap;

    List            _allowedValues;

    Selector        _component;

    public Select()
    {
    }

    public int getSize()
    {
        return _size;
    }

    public void setSize( int size )
    {
        _size = size;
    }

    public boolean isAutoSelect()
    {
        return _autoSelect;
    }

    public void setAutoSelect( boolean autoSelect )
    {
        _autoSelect = autoSelect;
    }

    public boolean isSorted()
    {
        return _sorted;
    }

    public void setSorted( boolean sorted )
    {
        _sorted = sorted;
    }

    public boolean isMultiple()
    {
        return _multiple;
    }

    public void setMultiple( boolean multiple )
    {
        _multiple = multiple;
    }

    public String getNullLabel()
    {
        return _nullLabel;
    }

    public void setNullLabel( String nullLabel )
    {
        _nullLabel = nullLabel;
    }

    public List getAllowedValues()
    {
        return _allowedValues;
    }

    public void setAllowedValues( List allowedValues )
    {
        _allowedValues = allowedValues;
    }

    public void setAllowedValues( String allowedValues )
    {
        _allowedValues = Util.decodeCommaString( allowedValues );
    }

    public Component toSwing( FormGenerator generator ) throws GarrefenException
    {

        // With autoSelect on, allowed values ["red","blue"] and no value, _value becomes "red"
        // before the Selector is built; an existing value, or an empty or absent list, is left
        // alone.
        if ( _autoSelect && ( _value == null ) && ( _allowedValues != null ) && ( _allowedValues.size() > 0 ) )
        {
            _value = _allowedValues.get( 0 );
        }

        _component = new Selector( _allowedValues, getStringValue(), _nullLabel );

        // The generator is registered as action listener only for components flagged as actions
        // and only when one is supplied, so building without a generator is allowed.
        if ( isAction() && ( generator != null ) )
        {
            _component.addActionListener( generator );
        }

        return _component;
    }

    public void assimilate( GenericObject obj )
    {
        if ( _name != null )
        {
            obj.put( _name, _component.getSelection() );
        }
    }

}
