/*
 * Defines named relations as Resources with an inverse link and parent and child lists that form a
 * specialization hierarchy. Every constructor adds the new relation to the static sorted set
 * _tsRelSet. A constructor given an inverse also points that inverse back at the new relation. The
 * built-in relations are created with fixed negative IDs, and Init then reloads several of them by
 * name from the resource map. Hierarchy queries recurse up _alParents or down _alChildren.
 * remapID, merge and deleteResource keep _tsRelSet in step with ID and name changes.
 */
package lanvenia.litetax;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Relation.java
 *
 * A class which encapsulates predicates. All relations have inverses,
 * except for symmetric relations (which are their own inverses).
 * Relations may specialize or generalize each other. For example,
 * kind-of is a specialization of is-a, whereas is-a is a generalization
 * of kind-of.
 *
 */

public class Relation extends Resource{

    public static final String _sPrettyMod = "(modified by)";

    /**
     * Ordered by Resource.compareTo on _nID. It is declared before the built-in relations because
     * static initializers run in textual order, and their constructors add to it.
     */
    public static TreeSet _tsRelSet = new TreeSet();

    /**
     * Negative IDs stay below the counter in Resource, so the built-ins never raise _nResCount.
     */
    public static Relation _MOD = new Relation("_MOD_", -3);
    /**
     * Passing _MOD as the inverse makes the constructor set _MOD._relInverse to this relation.
     */
    public static Relation _INV_MOD = new Relation("_INV_MOD_", -4, _MOD);
    public static Relation _SUBSUMED_BY = new Relation("_SUBSUMED_BY_", -5);
    /**
     * _SUBSUMES is the inverse of _SUBSUMED_BY and is filed as a child of _INV_MOD.
     */
    public static Relation _SUBSUMES = new Relation("_SUBSUMES_", -6, _SUBSUMED_BY, _INV_MOD);

    public static Relation _PART_OF = new Relation("_PART_OF_", -7, null, _SUBSUMED_BY);
    public static Relation _INV_PART_OF = new Relation("_INV_PART_OF_", -8, _PART_OF, _SUBSUMES);

    public static Relation _IS_A = new Relation("_IS_A_", -9, null, _SUBSUMED_BY);
    public static Relation _INV_IS_A = new Relation("_INV_IS_A_", -10, _IS_A, _SUBSUMES);

    /**
     * Each inverse is placed under the inverse of its forward relation's parent: _KIND_OF sits
     * under _IS_A, and _INV_KIND_OF sits under _INV_IS_A.
     */
    public static Relation _KIND_OF = new Relation("_KIND_OF_", -11, null, _IS_A);
    public static Relation _INV_KIND_OF = new Relation("_INV_KIND_OF_", -12, _KIND_OF, _INV_IS_A);

    public static Relation _MORPH_OF = new Relation("_MORPH_OF_", -13, null, _IS_A);
    public static Relation _INV_MORPH_OF = 
	new Relation("_INV_MORPH_OF_", -14, _MORPH_OF, _INV_IS_A);

    public static Relation _INSTANCE_OF = new Relation("_INSTANCE_OF_", -15, null, _IS_A);
    public static Relation _INV_INSTANCE_OF = 
	new Relation("_INV_INSTANCE_OF_", -16, _INSTANCE_OF, _INV_IS_A);

    // PUBLIC STATIC NON-FINAL VARIABLES
    
    public static Class _C_RELATION;

    /**
     * This runs after all the built-in relations above, so GetResource can find each of them by
     * name.
     */
    public static boolean _bRelInitialized = Init();

    // PUBLIC MEMBER VARIABLES

    public Relation _relInverse;
    /**
     * This is true only on the relation that was constructed with an inverse argument, not on the
     * relation it points to.
     */
    public boolean _bIsInverse = false;
    public ArrayList _alParents;
    public ArrayList _alChildren;

    // PUBLIC MEMBER FUNCTIONS

    public Relation(){ 
	// Takes the next counter value as its ID.
	this(null, _nResCount++, null, null); 
    }

    public Relation(String name){
	this(name, _nResCount++, null, null);
    }

    public Relation(String name, int ID){ 
	this(name, ID, null, null); 
    }

    public Relation(String name, Relation inv){
	this(name, _nResCount++, inv, null);
    }

    public Relation(String name, int ID, Relation inv){
	this(name, ID, inv, null);
    }

    public Relation(String name, Relation inv, Relation parent){
	this(name, _nResCount++, inv, parent);
    }

    public Relation(String name, int ID, Relation inv, Relation parent){
	super(name, ID);
	
	_relInverse = inv;

	if(inv!=null){ 
	    // This overwrites any earlier inverse link held by inv.
	    inv._relInverse = this;
	    _bIsInverse = true;
	}	    

	_alParents = new ArrayList();
	_alChildren = new ArrayList();

	// The relation is added after super has set _nID, because the set orders by ID.
	_tsRelSet.add(this);

	if(parent!=null){
	    _alParents.add(parent);
	    parent._alChildren.add(this);
	}
    }

	// STATIC FUNCTIONS  
    public static boolean Init(){
	
	try {
	    _C_RELATION = Class.forName("lanvenia.litetax.Relation");

	} catch (ClassNotFoundException e){
	    System.exit(1);
	}

	// Each field is reassigned to whatever resource its name maps to at this point.
	_MOD = (Relation)GetResource("_MOD_");
	_INV_MOD = (Relation)GetResource("_INV_MOD_");
	_SUBSUMED_BY = (Relation)GetResource("_SUBSUMED_BY_");
	_SUBSUMES = (Relation)GetResource("_SUBSUMES_");
      	_PART_OF = (Relation)GetResource("_PART_OF_");
	_INV_PART_OF = (Relation)GetResource("_INV_PART_OF_");
	_IS_A = (Relation)GetResource("_IS_A_");
	_INV_IS_A = (Relation)GetResource("_INV_IS_A_");
	_KIND_OF = (Relation)GetResource("_KIND_OF_");
	_INV_KIND_OF = (Relation)GetResource("_INV_KIND_OF_");
	_INSTANCE_OF = (Relation)GetResource("_INSTANCE_OF_");
	_INV_INSTANCE_OF = (Relation)GetResource("_INV_INSTANCE_OF_");
 
	return true;
    }

    public void remapID(int ID){
	// The relation is removed while it still has its old ID and re-added with the new one. If it
	// were removed after the change, the TreeSet would search the wrong position.
	_tsRelSet.remove(this);
	super.remapID(ID);
	_tsRelSet.add(this);
    }
 
    public String getPrettyString(){
	StringBuffer ret = new StringBuffer();
	int i=-1; char c;
	
	if(this == _MOD) return _sPrettyMod;
	
	ret.append('(');
	
	// Underscores are dropped, so "_IS_A_" becomes "(ISA)".
	while(++i<_sName.length()){
	    switch(c=_sName.charAt(i)){
	    case '_': break;
	    default: ret.append(c); break;
	    }
	}

	ret.append(')');
	             
	return ret.toString();
    }

    public void merge(Relation m){
	// m leaves the set and takes this relation's ID and name, and its old name is removed from the
	// name map. It then shares this relation's alias and parent lists by reference, so a later
	// change to either list shows in both relations.
	_tsRelSet.remove(m);
	m._nID = _nID;
	_hmResMap.remove(m._sName);
	m._sName = _sName;

	m._alOtherNames = _alOtherNames;
	m._alParents = _alParents;
    }

    public void addParent(Relation rel){
	_alParents.add(rel);
	rel._alChildren.add(this);
    }

    /**
     * direct_only returns the live list itself. Otherwise a new list holds every ancestor
     * depth-first, and an ancestor reached by two paths appears twice.
     */
    public ArrayList getParents(boolean direct_only){
	if(direct_only){
	    return _alParents;

	} else {
	    Iterator i = _alParents.iterator();
	    ArrayList retset = new ArrayList();
	    retset.addAll(_alParents);
	    
	    while(i.hasNext()){
		retset.addAll(((Relation)i.next()).getParents(false));
	    }
	    
	    return retset;
	}
    }

    public ArrayList getDirectChildren(){ return _alChildren; }

    public ArrayList getAllChildren(){
	// The result is a copy, so _alChildren is untouched. Iteration runs over a second copy because
	// the result list grows while the loop runs.
	ArrayList children = (ArrayList)_alChildren.clone();

	Iterator c = ((ArrayList)children.clone()).iterator();

	while(c.hasNext()){
	    children.addAll(((Relation)c.next()).getAllChildren());
	}
	return children;
    }

    public boolean hasParent(Relation rel){
	// A relation counts as its own parent. Equality is by _nID, direct parents are checked before
	// the search recurses.
	if(equals(rel)) return true;

	Iterator i = _alParents.iterator();
	
	while(i.hasNext()){
	    if(rel.equals(i.next())) return true;
	}

	i = _alParents.iterator();
	while(i.hasNext()){
	    if(((Relation)i.next()).hasParent(rel)) return true;
	}
	
	return false;
    }

    public void printDef(PrintStream ps, boolean print_all){
	printDef(ps, print_all, false);
    }

    public void printDef(PrintStream ps, boolean print_all, boolean infer_parents){
	ps.println(new StringBuffer().append("Relation: '").append(this).
		   append("' [").append(_nID).append("]").toString());

	if(print_all){
	    // With infer_parents, every ancestor is printed and the direct children are listed as
	    // well.
	    ArrayList par = getParents(!infer_parents);
	    Iterator i = par.iterator();
	    
	    while(i.hasNext()){
	    	ps.println(new StringBuffer().append("   +- Par: ").
			   append((Relation)i.next()).toString());
	    }
	    
	    if(infer_parents){
	    	i = getDirectChildren().iterator();
		while(i.hasNext()){
		    ps.println(new StringBuffer().append("   +- Dch: ").
			       append((Relation)i.next()).toString());
		}
	    }

	    if(_relInverse!=null){
		ps.println(new StringBuffer().append("   +- Inv: ").
			   append(_relInverse).toString());
	    }
	}
    }

    public static Relation CastToRelation(Resource r){
	// Unlike IsRelation, a null argument yields null.
	if(r==null) return null;

	if(_C_RELATION.isAssignableFrom(r.getClass())){
	    return (Relation)r;
	} else {
	    return null;
	}
    }

    public static boolean IsRelation(Resource r){
	return _C_RELATION.isAssignableFrom(r.getClass());
    }

    /**
     * Returns the live static set, not a copy.
     */
    public static Set GetRelationSet(){
	return _tsRelSet;
    }

    public static Relation GetOrCreateRelation(String name){
	// If the name belongs to a non-Relation resource, the cast gives null and a new Relation is
	// built under that name; the Resource constructor then exits because the name is already in
	// use.
	Relation r = CastToRelation(GetResource(name));

	if(r==null) r = new Relation(name);
	
	return r;
    }

    public void deleteResource(){
	// Removed from the set before super renames it and marks it deleted.
	_tsRelSet.remove(this);
	super.deleteResource();
    }
}
