package com.sun.idm.debugger.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class that, given a (probably tree-shaped) object (like a Rule,
 * or workflow, or its arguments, or ...) will traverse it and provide
 * a map between ObjectLocation objects and the locatable objects found
 * at their begin location and end location.
 *
 */
public class ObjectLocationMapper extends ObjectLocationVisitor
{
    public static final String code_id = "$Id: ObjectLocationMapper.java,v 1.8 2008/11/05 21:57:59 devuser Exp $";

///////////////////////////////////////////////////////////////////////////
//
//  Instance Data
//
///////////////////////////////////////////////////////////////////////////

    /** Maps from ObjectLocation -> Locatable (where location is begin or end) */
    private Map _mapping = new HashMap();

///////////////////////////////////////////////////////////////////////////
//
//  Constrcutrs
//
///////////////////////////////////////////////////////////////////////////

    private ObjectLocationMapper()
    {
    }

///////////////////////////////////////////////////////////////////////////
//
//  ObjectLocationVisitor impplementation
//
///////////////////////////////////////////////////////////////////////////

    protected void visitLocatable(Locatable locatable)
    {
        super.visitLocatable(locatable);

        // Really: ObjectLocation&&Source Location...
        ObjectLocation location = (ObjectLocation)locatable.getLocation();

        // Each Locatable is stored twice, under its begin and its end location, so a lookup
        // succeeds with either one. The cast needs every visited Locatable to carry an
        // ObjectLocation. When two Locatables share a key, the one visited later replaces the
        // earlier one.
        _mapping.put(location.cloneAndSetBegin(true), locatable);
        _mapping.put(location.cloneAndSetBegin(false), locatable);
    }

///////////////////////////////////////////////////////////////////////////
//
//  Public API
//
///////////////////////////////////////////////////////////////////////////

    /**
     * Completly traverse the given object and map out all locatable
     * objects keyed by their begin/end ObjectLocations.
     *
     * @param object  Object to traverse -- should have OjectLocations
     * @return        A Map from: (Location -> Locatable).
     */
    public static Map buildObjectLocationMapping(Object object)
    {
        // A new mapper is created on each call, and visiting starts out true.
        ObjectLocationMapper mapper = new ObjectLocationMapper();
        mapper.traverseObject(object);
        // The map is returned directly rather than copied.
        return mapper._mapping;
    }
}
