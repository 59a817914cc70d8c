package lanvenia.classifier;

import java.util.Set;

/**
 ***************************************************************************
 * This is the primary interface class used to communicate with a 
 * NovaKb Object.  NovaKb Objects become difficult to use and interface 
 * with due to their sheer size and all the accompanying sub-objects.  The
 * intended functionality of this class is to present a clean, simple, and
 * robust interface to code that needs to use or update a NovaKb without
 * requiring that the code know anything about the inner-workings of the
 * classifiers nor NovaKb.  
 * 
 * *Bugs/etc:*<br>
 * Minimal error handling capabilities, though those provided should work
 * nicely.
 *
 ***************************************************************************
 */
public class NovaKbInterface
{
    /**
     * Name of the default relation type used by the two-argument addStructuredConceptModifier; it
     * must match the name RelType registers for RelType._ME, or the lookup finds no reltype and
     * the modifier is refused.
     */
    public static final String _DEF_REL_TYPE
	= new String("_ME_");

    /**
     * Null until setKb is called, so the axiom, structured-concept and MSS/MGS methods all require
     * setKb first.
     */
    protected NovaKb _pNovaKb = null;

    /**
     * Only one structured concept is under construction at a time. After finishStructuredConcept
     * this still refers to the finished concept until the next start.
     */
    protected Concept _concSCurrent = null;
    protected boolean _bBuildingSConc = false;

    /**
     *************************************************************************
     * Changes the kb that is being interfaced to.  Required to use the
     * interface with a NovaKb object.
     ************************************************************************/
    public void setKb(NovaKb kb)
    {
        _pNovaKb = kb;
    }

    /**
     *************************************************************************
     * Returns the name of this object.
     ************************************************************************/
    public String toString()
    {
        return "Primary NovaKb Interface using kb: " + _pNovaKb;
    }

    /**
     *************************************************************************
     * Returns the named concept.  Returns null if it does not exist.
     ************************************************************************/
    public Concept getConcept(String name)
    {
        return Concept.CastToConcept(Resource.GetResource(name));
    }

    /**
     *************************************************************************
     * Adds the named atomic relation with generic parent relation.
     ************************************************************************/
    public void addRelation(String srel)
    {
	new Relation(srel);
    }

    /**
     *************************************************************************
     * Adds the named atomic relation to the relation hierachy as a 
     * child to the designated relation parent.
     ************************************************************************/
    public void addRelation(String srel, String spar)
    {
	// The parent must already exist as a Relation. Otherwise nothing is added, not even the child.
	Relation par = Relation.CastToRelation(Resource.GetResource(spar));
	if(par == null)
	{
	    System.err.println("\nRelation parent '" + spar
			       + "' does not exist\n");
	    return;
	}
	new Relation(srel, null, par);
    }

    /**
     *************************************************************************
     * Adds the axiom that the first concept is a kindof the second.  Prints
     * an error and returns if either name is null.  Concepts that do
     * not exist yet are created.
     ************************************************************************/
    public void addAxiom(String csub, String csuper)
    {
	// Checked before any lookup so that a null name never leaves a half-made axiom or a stray
	// concept.
	if(csub == null || csuper == null)
	{
	    System.err.println("\nCannot axiomatize a null concept");
	    return;
	}

	// Both ends are created if missing, so a misspelt name creates a new concept instead of
	// failing.
	Concept conc_sub = Concept.GetOrCreateConcept(csub);
	Concept conc_super = Concept.GetOrCreateConcept(csuper);

	// Axioms pass 1 as the trailing argument, where the structured-concept links pass 2.
	_pNovaKb.addORVLink(conc_sub, Relation._KIND_OF,
			    conc_super, 1);
    }

    /**
     *************************************************************************
     * Initiates the creation of a structured concept which must 
     * be completed by calling @see finishStructuredConcept().  Prints an
     * error and returns if the concept already exists.
     ************************************************************************/
    public void startStructuredConcept(String name)
    {
	// A second start is refused and leaves the concept already being built untouched.
	if(_bBuildingSConc)
	{
	    System.err.println("\nMust complete '" + _concSCurrent
	    		       + "' before starting to build"
	    		       + name);
	    return;
	}
	// An existing name is refused so that building never replaces a concept that already exists.
	if(getConcept(name) != null)
	{
	    System.err.println("\nThe concept '" + name
	    		       + "' already exists, cannot overwrite");
	    return;
	}
	_bBuildingSConc = true;
	_concSCurrent = new Concept(name, false);
    }

    /**
     *************************************************************************
     * Adds the given primary to the current structured concept.
     * Prints an error and returns if the primary doesn't exist, or if a
     * concept is not currently being built.
     ************************************************************************/
    public void addStructuredConceptPrimary(String primary)
    {
	if(!_bBuildingSConc)
	{
	    System.err.println("\nMust start a structured concept"
	    		       + " before adding to it");
	    return;
	}
	// Unlike addAxiom, the primary is never created here; it must already be in the kb.
	Concept conc_primary = Concept.CastToConcept(Resource.GetResource(primary));
	if(conc_primary == null)
	{
	    System.err.println("\nThe primary '" + primary
	    		       + "' does not exist, must be in kb");
	    return;
	}
	_pNovaKb.addORVLink(_concSCurrent, Relation._KIND_OF, conc_primary,
			       2);
    }

    /**
     *************************************************************************
     * Adds the triple <rel,val,@DEF_REL_TYPE> to the current structured
     * concepts as a modifier. Prints an error and returns if the
     * relation or value do not exist or a concept is not being built.
     ************************************************************************/
    public void addStructuredConceptModifier(String rel, String value)
    {
	addStructuredConceptModifier(rel, value, _DEF_REL_TYPE);
    }

    /**
     *************************************************************************
     * Adds the triple <rel,val,reltype> to the current structured
     * concepts as a modifier. Prints an error and returns if the
     * relation or value do not exist or a concept is not being built.
     ************************************************************************/
    public void addStructuredConceptModifier(String rel, String value,
					     String reltype)
    {
	if(!_bBuildingSConc)
	{
	    System.err.println("\nMust start a structured concept"
	    		       + " before adding to it");
	    return;
	}
	Relation r = Relation.CastToRelation(Resource.GetResource(rel));
	Concept  v = Concept.CastToConcept(Resource.GetResource(value));	
	RelType rt = RelType.CastToRelType(Resource.GetResource(reltype));
	// All three must resolve. The message prints the resolved objects, so whichever name failed
	// shows up as null.
	if(r == null || v == null || rt == null)
	{
	    System.err.println("\nCannot determine modifier from <"
	    		       + r + "," + v
	    		       + "," + rt + ">");
	    return;	    
	}
	// An existing modifier with this triple is reused. Only a new one is classified and linked
	// kind-of its value, so that work happens once per distinct triple.
	Modifier m_primary = Modifier.GetModifier(r,v,rt);
	if(m_primary == null)
	{
	    m_primary = new Modifier(null,r,v,rt);
	    _pNovaKb.classifyModifier(m_primary);
	    _pNovaKb.addORVLink(m_primary, Relation._KIND_OF, v,
				   2);
	}
	// The current concept is linked to the modifier whether it was new or reused.
	_pNovaKb.addORVLink(_concSCurrent, Relation._KIND_OF, m_primary,
			       2);
    }

    /**
     *************************************************************************
     * Finalizes and classifies the current structured concept.
     * Returns the classifier info so that the caller can print it, etc,
     * if they want.
     ************************************************************************/
    public NovaClassifier.ClassifyInfo finishStructuredConcept(boolean do_insert)
    {
	if(!_bBuildingSConc)
	{
	    System.err.println("\nMust start a structured concept"
	    		       + " before finishing it");
	    return null;
	}
	// Cleared before classifying, so a new concept can be started even if classification does not
	// return normally.
	_bBuildingSConc = false;
	return _pNovaKb.classifyConcept(_concSCurrent, do_insert);
    }

    /**
     *************************************************************************
     * Returns the set of most specific elements that subsume this concept
     * The elements are the values cast as Resources.  Returns null if 
     * the named concept does not exist.
     ************************************************************************/
    public Set getClassifiedMSS(String name)
    {
	Concept c;
	if( (c = Concept.CastToConcept(Resource.GetResource(name))) == null)
	{
	    return null;
	}
	// MSS follows _KIND_OF links and MGS follows _INV_KIND_OF, with the same trailing argument. An
	// existing concept with no such links gives an empty set, not null.
	return ORV.GetValues(_pNovaKb.getORVLinkSet(c, Relation._KIND_OF, NovaKb._AIS_LINK));
    }

    /**
     *************************************************************************
     * Returns the set of most general elements that this concept
     * subsumes.
     * The elements are the values cast as Resources.  Returns null if 
     * the named concept does not exist.
     ************************************************************************/
    public Set getClassifiedMGS(String name)
    {
	Concept c;
	if( (c = Concept.CastToConcept(Resource.GetResource(name))) == null)
	{
	    return null;
	}
	return ORV.GetValues(_pNovaKb.getORVLinkSet(c, Relation._INV_KIND_OF, NovaKb._AIS_LINK));
    }

}
