/*
 * Keeps lookups between object locations and lines. addMapping stores each location, tagged as
 * begin or end, against a line and appends it to that line's list. addElementMapping stores an
 * element name and name attribute under both the begin and end forms of a location. The getters
 * read these maps back and return -1 or null when nothing was recorded.
 */
package com.sun.idm.debugger.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineNumberMapping
{
    public final static String code_id = "$Id: LineNumberMapping.java,v 1.1 2026/12/17 devuser Exp $";

    private Map _lineForObjectLocation;
    private Map _elementNameForObjectLocation;
    private Map _nameAttributeForObjectLocation;
    /**
     * Keys are Integer line numbers; each value is a list of locations in the order they were
     * added.
     */
    private Map _objectLocationsForLine;
    
    public LineNumberMapping()
    {
        _lineForObjectLocation = new HashMap();
        _elementNameForObjectLocation = new HashMap();
        _nameAttributeForObjectLocation = new HashMap();
        _objectLocationsForLine = new HashMap();
    }
    
    /**
     * The lookup key must carry the same begin flag it was added with, since begin and end forms
     * are separate keys.
     */
    public int getLineForObjectLocation(ObjectLocation objectLocation)
    {
        Integer rv = (Integer)_lineForObjectLocation.get(objectLocation);
        if (rv == null)
        {
            return -1;
        }
        
        return rv.intValue();
    }
    
    public String getElementNameForObjectLocation(ObjectLocation objectLocation)
    {
        return (String)_elementNameForObjectLocation.get(objectLocation);
    }
    
    public String getNameAttributeForObjectLocation(ObjectLocation objectLocation)
    {
        return (String)_nameAttributeForObjectLocation.get(objectLocation);
    }
    
    /**
     * Returns null, not an empty list, for a line that has no mappings.
     */
    public List getObjectLocationsForLine(int line)
    {
        return (List)_objectLocationsForLine.get(new Integer(line));
    }
    
    /**
     * The map's live key set, so lines added later by addMapping appear in a collection already
     * returned.
     */
    public Collection getValidLines()
    {
        return _objectLocationsForLine.keySet();
    }
    
    public void addMapping(ObjectLocation objectLocation, int line, boolean isBegin)
    {
        if (objectLocation == null)
        {
            return;
        }
        
        Integer lineInteger = new Integer(line);
        // Re-keying with the flag lets the begin and end of one object map to different lines.
        objectLocation = (ObjectLocation)objectLocation.cloneAndSetBegin(isBegin);
        
        _lineForObjectLocation.put(objectLocation, lineInteger);
        
        List objectLocations = (List)_objectLocationsForLine.get(lineInteger);
        if (objectLocations == null)
        {
            objectLocations = new ArrayList();
            _objectLocationsForLine.put(lineInteger, objectLocations);
        }
        
        objectLocations.add(objectLocation);
    }
    
    public void addElementMapping(ObjectLocation objectLocation,
                                   String elementName,
                                   String nameAttribute)
    {
        if (objectLocation == null)
        {
            return;
        }
        
        // Both forms get the same names, so a lookup works whichever flag the caller's location
        // has.
        ObjectLocation begin = (ObjectLocation)objectLocation.cloneAndSetBegin(true);
        ObjectLocation end = (ObjectLocation)objectLocation.cloneAndSetBegin(false);
        
        _elementNameForObjectLocation.put(begin, elementName);
        _elementNameForObjectLocation.put(end, elementName);
        
        _nameAttributeForObjectLocation.put(begin, nameAttribute);
        _nameAttributeForObjectLocation.put(end, nameAttribute);
    }
}
