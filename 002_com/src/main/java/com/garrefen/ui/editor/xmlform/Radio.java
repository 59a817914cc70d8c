/*
 * Shows one value as a group of radio buttons and translates between stored values and displayed
 * labels. setValueMap fills a forward map from stored value to shown text and an inverse map back.
 * toSwing runs the label list and the current value through the forward map before building
 * RadioButtons. assimilate runs the chosen button back through the inverse map into the object, so
 * it must be called after toSwing has set _component.
 */
package com.garrefen.ui.editor.xmlform;

import com.garrefen.object.GenericObject;
import com.garrefen.ui.editor.util.RadioButtons;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * A pseudo-component for managing a group of radio buttons.
 */

public class Radio extends XmlComponent
{

    public static final String code_id =
            "$Id: Radio.java,v 1.6 2008/11/05 21:57:24 jdoe Exp $";

    // Instance variables.
    List                  _labels;

    RadioButtons          _component;

    Map                   _valueMap  = new HashMap();

    Map                   _inverseMap = new HashMap();

    public Radio()
    {
    }

    public void setLabels( List labels )
    {
        _labels = labels;
    }

    public void setLabels( String labels )
    {
        _labels = Util.decodeCommaString( labels );
    }

    public List getLabels()
    {
        return _labels;
    }

    public void setValueMap( List valueMap )
    {

        _valueMap.clear();
        _inverseMap.clear();

        if ( valueMap != null )
        {
            // The list alternates key and shown text, e.g. ["y","Yes","n","No"] gives y→Yes and
            // n→No; an odd-length list makes the last get(i + 1) throw, and a repeated key or text
            // keeps its last pair.
            for ( int i = 0; i < valueMap.size(); i += 2 )
            {
                String key = (String) valueMap.get( i );
                String value = (String) valueMap.get( i + 1 );
                _valueMap.put( key, value );
                _inverseMap.put( value, key );
            }
        }

    }

    public String getStringValue()
    {
        String base = super.getStringValue();
        // Values without an entry pass through unchanged, so with the map above "y" becomes "Yes"
        // while "maybe" stays "maybe".
        String mapped = (String) _valueMap.get( base );
        if ( mapped == null )
        {
            mapped = base;
        }
        return mapped;
    }

    public Component toSwing( FormGenerator generator ) throws GarrefenException
    {

        List mappedValues = new ArrayList();

        if ( _labels != null )
        {
            Iterator it = _labels.iterator();
            while ( it.hasNext() )
            {
                String value = (String) it.next();
                String mapped = (String) _valueMap.get( value );
                if ( mapped == null )
                {
                    mapped = value;
                }
                mappedValues.add( mapped );
            }

        }

        _component = new RadioButtons( mappedValues, getStringValue() );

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
            // With the map above, selecting "No" stores "n" under _name; a selection with no
            // inverse entry is stored as shown.
            String value = _component.getSelection();
            String mapped = (String) _inverseMap.get( value );
            if ( mapped == null )
            {
                mapped = value;
            }

            obj.put( _name, mapped );
        }
    }

}
