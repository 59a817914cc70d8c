/*
 * Finds the object location of one Locatable by generating from it and capturing the current
 * location when that exact instance is visited. If it is never visited, the lookup falls back to
 * the unknown location.
 */
package com.sun.idm.debugger.common;

public final class ObjectLocationDynamicLookup extends ObjectLocationGenerator {
    public static final String code_id = "$Id: ObjectLocationDynamicLookup.java,v 1.10 2008/11/05 21:57:59 devuser Exp $";

    private Locatable _searchingFor;
    private ObjectLocation _result;

    private ObjectLocationDynamicLookup() {
    }

    /**
     * Matches by identity, not equals, and calls setVisiting(false) after the first hit.
     */
    protected final void doGenerate(Locatable locatable) {
        if (_searchingFor == locatable) {
            _result = getCurrentObjectLocation();
            setVisiting(false);
        }
    }

    public static ObjectLocation getObjectLocationDynamically(Locatable locatable) {
        return getObjectLocationDynamically(locatable, true);
    }

    private static ObjectLocation getObjectLocationDynamically(Locatable locatable, boolean addFullAnonymousSource) {
        ObjectLocationDynamicLookup lookup = new ObjectLocationDynamicLookup();
        lookup._searchingFor = locatable;
        lookup.startGenerating(locatable, addFullAnonymousSource);
        ObjectLocation result = lookup._result;
        if (result == null) {
            result = lookup.getUnknownObjectLocation();
        }
        return result;
    }
    
    /**
     * A static location that is not an ObjectLocation wins. Otherwise, even when the static one is
     * an ObjectLocation, the cached dynamic location is used, computed and stored on the first
     * call.
     */
    public static Location getStaticOrCachedDynamicLocation(Locatable locatable) {
    	Location staticLocation = locatable.getLocation();
    	if (staticLocation != null && !(staticLocation instanceof ObjectLocation)) {
    		return staticLocation;
    	}
		Location cachedLocation = locatable.getCachedLocation();
		if (cachedLocation == null) {
			cachedLocation = ObjectLocationDynamicLookup.getObjectLocationDynamically(locatable);
			locatable.setCachedLocation(cachedLocation);
		}
		return cachedLocation;    	
    }

    /**
     * Does an uncached lookup with the flag false, unlike getStaticOrCachedDynamicLocation. A
     * static location that is not an ObjectLocation is reported as not anonymous.
     */
    public static boolean isAnonymous(Locatable locatable) {
    	Location staticLocation = locatable.getLocation();
    	if (staticLocation != null && !(staticLocation instanceof ObjectLocation)) {
    		return false;
    	}
        return ObjectLocation.isAnonymous(getObjectLocationDynamically(locatable, false));
    }
}
