/*
 * Holds one object/relation/value triple of UOOs, where a null relation or value marks that slot
 * as unknown and sets the matching flag. The constructors and the set methods fill the fields the
 * same way, so one ORV can be rebuilt in place. Init stores the class object during static
 * initialization so that CastToORV and IsORV can test assignability. GetObjects, GetRelations and
 * GetValues each copy one slot of every triple into a new sorted set. ORVComparator orders triples
 * by object ID, then relation ID, then value ID.
 */
package lanvenia.litetax;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * ORV.java
 *
 * Represents a <OBJECT, RELATION, VALUE> tuple.
 *
 */

public class ORV{
    // PUBLIC STATIC NON-FINAL VARIABLES

    public static Class _C_ORV;

    /**
     * Runs during class initialization, so _C_ORV is set before any static method reads it; if the
     * lookup fails the process exits.
     */
    public static boolean _bORVInitialized = Init();

    // PUBLIC MEMBER VARIABLES

    public UOO _UOO_Object;
    public UOO _UOO_Relation;
    public UOO _UOO_Value;

    public boolean _bRelUnknown;
    public boolean _bValueUnknown;

    // PUBLIC MEMBER FUNCTIONS

    // default constructor
    public ORV(){
	// An ORV always needs an object, so the no-argument form ends the JVM.
	System.err.println("Cannot have an empty ORV... exiting");
    	System.exit(1);
    }

    // use null as a wildcard
    public ORV(UOO o){ 
        // Only the object is known; relation and value stay null, and both flags are set.
        _bRelUnknown = true;
    	_bValueUnknown = true;

    	_UOO_Object = o;
    	_UOO_Relation = null;
    	_UOO_Value = null;
    }

    public ORV(UOO o, UOO r){
    	// Each flag mirrors whether its argument is null, which is what isPartiallyUnknown
    	// reports.
    	_bRelUnknown = (r==null);
	_bValueUnknown = true;
	
	_UOO_Object = o;
	_UOO_Relation = r;
	_UOO_Value = null;
    }

    public ORV(UOO o, UOO r, UOO v){
    	_bRelUnknown = (r==null);
	_bValueUnknown = (v==null);

	_UOO_Object = o;
	_UOO_Relation = r;
	_UOO_Value = v;
    }

    /**
     * Overwrites every field, just as the one-argument constructor does, so an existing ORV can be
     * reused as a probe.
     */
    public void set(UOO o){
	_bRelUnknown = true;
	_bValueUnknown = true;

	_UOO_Object = o;
	_UOO_Relation = null;
	_UOO_Value = null;
    }

    public void set(UOO o, UOO r){
    	_bRelUnknown = (r==null);
	_bValueUnknown = true;
	
	_UOO_Object = o;
	_UOO_Relation = r;
	_UOO_Value = null;
    }
    
    public void set(UOO o, UOO r, UOO v){
    	_bRelUnknown = (r==null);
	_bValueUnknown = (v==null);

	_UOO_Object = o;
	_UOO_Relation = r;
	_UOO_Value = v;
    }

    public String toString(){
	// Null slots print as "null", giving for example <a,null,null>.
	return new StringBuffer().
	    append("<").append(_UOO_Object).append(",").
	    append(_UOO_Relation).append(",").append(_UOO_Value).append(">").toString();
    }

    // STATIC FUNCTIONS
    public static boolean Init(){
	
	try {
	    _C_ORV = Class.forName("lanvenia.litetax.ORV");
	    
	} catch (ClassNotFoundException e){
	    System.exit(1);
	}
	return true;
    }
    
    public boolean isPartiallyUnknown(){
	// Only relation and value are tracked; there is no flag for an unknown object.
	return (_bRelUnknown||_bValueUnknown);
    }

    public static ORV CastToORV(Object r){
	// r must be non-null because getClass is called on it; subclasses of ORV count as ORVs.
	if(_C_ORV.isAssignableFrom(r.getClass())){
	    return (ORV)r;
	} else {
	    return null;
	}
    }

    public static boolean IsORV(Object r){
	return _C_ORV.isAssignableFrom(r.getClass());
    }
    	
    public static SortedSet GetObjects(Set orvs){
	TreeSet ts = new TreeSet();
	Iterator i = orvs.iterator();
	while(i.hasNext()){
	    // With no comparator the TreeSet orders by Resource.compareTo, so objects with equal _nID
	    // collapse into one entry.
	    ts.add((Resource)(((ORV)i.next())._UOO_Object));
	}
	return ts;
    }

    public static SortedSet GetRelations(Set orvs){
	TreeSet ts = new TreeSet();
	Iterator i = orvs.iterator();
	while(i.hasNext()){
	    ts.add((Relation)(((ORV)i.next())._UOO_Relation));
	}
	return ts;
    }

    public static SortedSet GetValues(Set orvs){
	TreeSet ts = new TreeSet();
	Iterator i = orvs.iterator();
	while(i.hasNext()){
	    ts.add((Resource)(((ORV)i.next())._UOO_Value));
	}
	return ts;
    }

    // INNER CLASSES

    public static class ORVComparator implements Comparator{
	public boolean equals(Object obj){
	    return this==obj;
	}
	
	public int compare(Object o1, Object o2){
	    ORV orv1 = (ORV)o1, orv2 = (ORV)o2;
	    // Through getID, _MIN_RESOURCE counts as Integer.MIN_VALUE and _MAX_RESOURCE as
	    // Integer.MAX_VALUE, so (5,9,MIN) < (5,9,3) < (5,9,MAX); ORVSet builds its range bounds
	    // this way.
	    int orv1_obj=orv1._UOO_Object.getID(), orv2_obj=orv2._UOO_Object.getID();
	    
	    if(orv1_obj<orv2_obj) return -1;
	    else if(orv1_obj>orv2_obj) return 1;
	    else{
		// Relations are compared only when the object IDs tie, and values only when relations tie
		// too.
		int orv1_rel=orv1._UOO_Relation.getID(), orv2_rel=orv2._UOO_Relation.getID();

		if(orv1_rel<orv2_rel) return -1;
		else if(orv1_rel>orv2_rel) return 1;
		else{
		    int orv1_val=orv1._UOO_Value.getID(), orv2_val=orv2._UOO_Value.getID();
		    
		    if(orv1_val<orv2_val) return -1;
		    else if(orv1_val>orv2_val) return 1;
		    else return 0;
		}
	    }
	}
    }
}
