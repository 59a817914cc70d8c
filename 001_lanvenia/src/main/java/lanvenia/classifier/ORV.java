package lanvenia.classifier;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 ***************************************************************************
 * This class implements an object-role-value triple.  This object
 * is mainly used for constructing and operating on the link
 * and MSS/MGS sets.  It is used in the form <obj,rel,val> where 
 * rel and val may be null.
 *
 ***************************************************************************
 */
public class ORV
{
    /**
     * Runs during static initialization and assigns _C_ORV. _C_ORV must keep having no
     * initializer, because field initializers run in textual order and one would overwrite the
     * value Init set.
     */
    static public boolean _bORVInitialized = Init();

    static public Class _C_ORV;

    //! The objects for the triple
    public UOO _UOO_Object;
    public UOO _UOO_Relation;
    public UOO _UOO_Value;
    /**
     * These flags are true exactly when the matching element is null; every constructor and set
     * method keeps that rule.
     */
    public boolean _bRelUnknown;
    public boolean _bValueUnknown;

    /**
     ************************************************************************
     * Class constructor (an empty ORV is not allowed; prints an error
     * and exits)
     ***********************************************************************/
    public ORV()
    {
	// Any use of the no-argument constructor ends the whole JVM.
	System.err.println("Cannot have an empty ORV... exiting");
	System.exit(1);
    }

    /**
     ************************************************************************
     * Class constructor (Partially empty ORV)
     ***********************************************************************/
    public ORV(UOO o1)
    {
	_bRelUnknown = true;
	_bValueUnknown = true;
	_UOO_Object = o1;
	_UOO_Relation = null;
	_UOO_Value  = null;
    }

    /**
     ************************************************************************
     * Class constructor (Partially empty ORV)
     ***********************************************************************/
    public ORV(UOO o1, UOO o2)
    {
	_bRelUnknown = (o2 == null);
	_bValueUnknown = true;
	_UOO_Object = o1;
	_UOO_Relation = o2;
	_UOO_Value  = null;
    }

    /**
     ************************************************************************
     * Class constructor (ORV fully specified)
     ***********************************************************************/
    public ORV(UOO o1, UOO o2, UOO o3)
    {
	_bRelUnknown = (o2 == null);
	_bValueUnknown = (o3 == null);
	_UOO_Object = o1;
	_UOO_Relation = o2;
	_UOO_Value  = o3;
    }

    /**
     ************************************************************************
     * Sets this object to be the triple with the first element obj
     * and the rest null
     ***********************************************************************/
    public void set(UOO o1)
    {
	_bRelUnknown = true;
	_bValueUnknown = true;
	_UOO_Object = o1;
	_UOO_Relation = null;
	_UOO_Value  = null;
    }

    /**
     ************************************************************************
     * Sets this object to be the triple with the first two elements obj and
     * rel and the value null
     ***********************************************************************/
    public void set(UOO o1, UOO o2)
    {
	_bRelUnknown = (o2 == null);
	_bValueUnknown = true;
	_UOO_Object = o1;
	_UOO_Relation = o2;
	_UOO_Value  = null;
    }

    /**
     ************************************************************************
     * Sets this object to be the triple <obj,rel,val>
     ***********************************************************************/
    public void set(UOO o1, UOO o2, UOO o3)
    {
	_bRelUnknown = (o2 == null);
	_bValueUnknown = (o3 == null);
	_UOO_Object = o1;
	_UOO_Relation = o2;
	_UOO_Value = o3;
    }

    /**
     ***********************************************************************
     * Returns the contents of the object.
     ***********************************************************************/
    public String toString()
    {
	return "<" + _UOO_Object + "," + _UOO_Relation + "," + _UOO_Value + ">";
    }

    static public boolean Init()
    {
	try
	{
	    _C_ORV = Class.forName("lanvenia.classifier.ORV");
	}
	catch(ClassNotFoundException ex)
	{
	    System.exit(1);
	}
	return true;
    }

    /**
     ***********************************************************************
     * Returns whether or not this ORV is partially unknown, that is has
     * the relation or value unsepcified.
     ***********************************************************************/
    public boolean isPartiallyUnknown()
    {
	return _bRelUnknown || _bValueUnknown;
    }

    /**
     ***********************************************************************
     * Returns the object cast to an ORV if it is an ORV, else returns null
     ***********************************************************************/
    public static ORV CastToORV(Object o)
    {
	// o must be non-null, since getClass on null throws NullPointerException. Subclasses of ORV
	// also pass, because isAssignableFrom is used.
	return _C_ORV.isAssignableFrom(o.getClass())?(ORV)o:null;
    }

    /**
     ***********************************************************************
     * Returns whether or not the argument is an ORV
     ***********************************************************************/
    public static boolean IsORV(Object o)
    {
	return _C_ORV.isAssignableFrom(o.getClass());
    }

    /**
     ***********************************************************************
     * Returns a set that is made up of all the objects in this set of
     * ORV's.
     ***********************************************************************/
    public static Set GetObjects(Set orvs)
    {
	// Natural-order TreeSet, so equal elements collapse: three ORVs sharing one object give a
	// one-element set. Each element must be a non-null Constituent, or the cast or the add throws.
	Set objects = new TreeSet();
	Iterator i = orvs.iterator();
	while(i.hasNext())
	{
	    objects.add((Constituent)((ORV)i.next())._UOO_Object);
	}
	return objects;
    }

    /**
     ***********************************************************************
     * Returns a set that is made up of all the relations in this set of
     * ORV's.
     ***********************************************************************/
    public static Set GetRelations(Set orvs)
    {
	Set relations = new TreeSet();
	Iterator i = orvs.iterator();
	while(i.hasNext())
	{
	    relations.add((Relation)((ORV)i.next())._UOO_Relation);
	}
	return relations;
    }

    /**
     ***********************************************************************
     * Returns a set that is made up of all the values in this set of
     * ORV's.
     ***********************************************************************/
    public static Set GetValues(Set orvs)
    {
	Set values = new TreeSet();
	Iterator i = orvs.iterator();
	while(i.hasNext())
	{
	    values.add((Constituent)((ORV)i.next())._UOO_Value);
	}
	return values;
    }

    /**
     ***********************************************************************
     * Comparator for the ORV objects.  This method ensures that the 
     * results are sorted by objects, then relations, and then values
     * in that order of importance.
     ***********************************************************************/
    public static class ORVComparator implements Comparator
    {
	/**
	 * Identity equality, so two comparator instances never count as equal.
	 */
	public boolean equals(Object obj)
	{
	    return this == obj;
	}

	/**
	 * Orders by the integer IDs of object, then relation, then value; for example <3,5,9> sorts
	 * before <3,6,0>. All three elements must be non-null, since getID is called on each.
	 */
	public int compare(Object o1, Object o2)
	{
	    ORV orv1 = (ORV)o1;
	    ORV orv2 = (ORV)o2;

	    //! Compare based on the _UOO_Object
	    int orv1_obj = (orv1._UOO_Object).getID();
	    int orv2_obj = (orv2._UOO_Object).getID();	    
	    if(orv1_obj < orv2_obj) return -1;
	    if(orv1_obj > orv2_obj) return 1;

	    //! Compare again based on the _UOO_Relation
	    int orv1_rel = (orv1._UOO_Relation).getID();
	    int orv2_rel = (orv2._UOO_Relation).getID();	    
	    if(orv1_rel < orv2_rel) return -1;
	    if(orv1_rel > orv2_rel) return 1;

	    //! Compare again based on the _UOO_Value
	    int orv1_val = (orv1._UOO_Value).getID();
	    int orv2_val = (orv2._UOO_Value).getID();	    
	    if(orv1_val < orv2_val) return -1;
	    if(orv1_val > orv2_val) return 1;
	    
	    //! They must be the same link
	    return 0;
	}
    }

}
