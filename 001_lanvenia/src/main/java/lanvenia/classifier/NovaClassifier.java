package lanvenia.classifier;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/************************************************************************************
* Classification module
************************************************************************************/

public class NovaClassifier
{
public static final int _REL_PATTERN = 0x80000000;
public static final int _VISITED = 0x40000000;
public static final int _CON_PATTERN = 0x00000001;

public static final int _EMPTY_PATTERN = 0x00000000;
public static final int _FULL_PATTERN = 0xFFFFFFFF;

public static final int _MARKER_SET = 0;


protected NovaKb _pNovaKb = null;

public static boolean _bDebugPrint = false;


public NovaClassifier()
{
}


public void setKb(NovaKb kb)
{
	_pNovaKb = kb;
}


/************************************************************************************
* Debug
************************************************************************************/
public String toString()
{
	return "NovaKb Intensional Subsumption Classifier using kb: " + _pNovaKb;
}



/************************************************************************************
* Concept classifier
************************************************************************************/
/**
 * Classifies the concept using intensional subsumption.
 *
 * @param c  The concept to classify.
 * @param do_insert  If true, this concept is inserted into the kb graph.  If false,
 * the concept c is classified but not inserted and its KIND_OF link set is removed.
 *
 * @return  A reference to the result of the classification.  If the concept was not
 * classified (it is atomic, or it is identically structured to an existing concept)
 * a ClassifyInfo obj is returned with mss and mgs set to null, and a message is printed out.
 */
public ClassifyInfo classifyConcept(Concept c, boolean do_insert)
{
	// Atomic concepts are never placed by structure; the caller gets a ClassifyInfo whose mss and
	// mgs are null.
	if(c._bIsAtomic) {
		System.err.println("\nNON-FATAL ERROR: Trying to classify atomic concept " + c);
		return new ClassifyInfo(c, null, null);
	}

	Set conc_mss = conceptMSS(c);
	Set conc_mgs = conceptMGS(c, conc_mss);

	// A single mss equal to a single mgs means c would sit exactly on an existing concept, so
	// nothing is inserted and both sets are reported as null.
	if(conc_mss.size() == 1 && conc_mgs.size() == 1 && conc_mss.iterator().next().equals(conc_mgs.iterator().next())) {
		System.err.println("\nWARNING: '" + c + "' and '" + ((Concept)conc_mss.iterator().next()) + "'" +
			" are identically structured, \n    classification of '" + c + "' not performed, continuing... \n" +
			"    (should use aliasing)");
		return new ClassifyInfo(c, null, null);
	}		

	if(do_insert)
		insertConcept(c, conc_mss, conc_mgs);
	else
		_pNovaKb.removeORVLinkSet(c, Relation._KIND_OF, NovaKb._AISR_LINK);

	return new ClassifyInfo(c, conc_mss, conc_mgs);
	
}



/**
 * Finds the set of immediately subsuming concepts for c.
 */
public Set conceptMSS(Concept c)
{
	PerfMon.StartConcMSS();

	/* Step 1:
	* Create topmost constituents for c
	*/
	TreeSet top_children = new TreeSet();
	// Marks are shared by all resources, so every search clears them first; a stale _VISITED from
	// an earlier pass would make nodes be skipped.
	clearMarks(_MARKER_SET);
	Iterator iparents = ORV.GetValues(_pNovaKb.getORVLinkSet(
		c, Relation._KIND_OF, 2)).iterator();
	while(iparents.hasNext()) {
		// Each iparent and all of its ancestors get _CON_PATTERN; the ancestors lying directly
		// under _TOP become the starting points of the downward search.
		top_children.addAll(markUpAllConParentsAndReturnTopChildren(
			(Constituent)iparents.next(), _CON_PATTERN, 7));
	}

	if(top_children.contains(Concept._TOP)) {
		System.err.println("top_children contains _TOP_!");
		System.exit(1);
		return null;
	}

	/* If no parents found, point to top of Constituent hierarchy */
	if(top_children.size() == 0) {
		top_children.add(Concept._TOP);
	}
	

	/* Step 2:
	* Travel downward through the OR graph; a node none of whose children
	* is a subsumer is an mss, otherwise the subsuming children are queued.
	*/
	LinkedList frontier = new LinkedList();
	Set mss = new TreeSet();
	frontier.addAll(top_children);
	while(frontier.size() > 0) {
		Constituent possible_mss = (Constituent)frontier.removeFirst();

		/* ignore if already visited */
		if(possible_mss.containsMark(_VISITED, _MARKER_SET))
			continue;
		possible_mss.addMark(_VISITED, _MARKER_SET);

		/* Add all children that are con subsumers to the frontier */
		Iterator children = ORV.GetValues(_pNovaKb.getORVLinkSet(
			possible_mss, Relation._INV_KIND_OF, 7)).iterator();
		boolean has_child_subsumer = false;
		while(children.hasNext()) {
			Constituent child = (Constituent)children.next();
			if(allConstituentsHaveMark(child, _CON_PATTERN)) {
				has_child_subsumer = true;
				// The child is marked so that its own children can count it as a marked parent
				// when they are tested.
				child.addMark(_CON_PATTERN, _MARKER_SET);
				frontier.addLast(child);
			}
		}

		/* If parents of possible_mss were all subsumers but no children were */
		if(!has_child_subsumer) {
			// A node is an mss when no child qualifies, so the set holds only the lowest subsumers
			// reached.
			mss.add(possible_mss); // add possible_mss as an mss
		}

	}


	/* Step 3:
	* Remove 'c' and the KIND_OF values of 'c' from mss set
	*/
	mss.remove(c);
	// Existing parents of c are not reported as newly found subsumers.
	mss.removeAll(ORV.GetValues(_pNovaKb.getORVLinkSet(c, Relation._KIND_OF, NovaKb._AI_LINK)));

	/* Remove all modifiers from the MSS set - don't consider them in the classification. */
	Iterator mssi = ((TreeSet)((TreeSet)mss).clone()).iterator();
	while(mssi.hasNext()) {
		Constituent possible_mss =(Constituent)mssi.next();
		if(possible_mss instanceof Modifier) {
			mss.remove(possible_mss);
		}
	}


	PerfMon.EndConcMSS();

	return mss;
}




/**
 * Calculates the mgs for the concept, given that the mss is already calculated
 * (the search starts from one element of the mss) 
 */
public Set conceptMGS(Concept c, Set mss)
{
	PerfMon.StartConcMGS();
	clearMarks(_MARKER_SET);

	// Each iparent gets its own bit, starting at the lowest. With three iparents the bits are 1, 2
	// and 4, and mgs_mark ends as 7. The bits must stay below _VISITED (bit 30).
	int iparent_mark = 0x00000001;
	int mgs_mark = _EMPTY_PATTERN;
	Iterator iparents = ORV.GetValues(_pNovaKb.getORVLinkSet(
		c, Relation._KIND_OF, 2)).iterator();
	Constituent con_iparent = null; /* will be last iparent in the end */
	while(iparents.hasNext()) {
		mgs_mark |= iparent_mark;
		con_iparent = (Constituent)iparents.next();
		// The descendants of an iparent carry its bit, so a node carrying every bit in mgs_mark
		// lies below all iparents.
		markDownConstituents(con_iparent, iparent_mark, 7);
		iparent_mark <<= 1; /* use new iparent bit */
	}


	/* Breadth-first search down the OR hierarchy, starting from one mss
	 * (or from an iparent of c if there is no mss):
	 *	- a non-modifier carrying the marks of all iparents is an mgs; its
	 *	  strict descendants are marked visited and removed from the mgs set
	 *	- otherwise its kind_of children are queued
	 */
	LinkedList frontier = new LinkedList();
	Set mgs = new TreeSet();
	Iterator mss_iterator = mss.iterator();
	// Starting from any one mss is enough, because every candidate must lie below all iparents and
	// hence below each mss.
	if(mss_iterator.hasNext())
		frontier.addLast((Constituent)mss_iterator.next()); /* add start at one point of mss, continue down hier */
	else
		frontier.addLast(con_iparent); /* no mss, start at one of c's iparents */

	while(frontier.size() > 0) {
		Constituent possible_mgs = (Constituent)frontier.removeFirst();

		if(possible_mgs instanceof Modifier)
			continue;

		/* Visited? */
		if(possible_mgs.containsMark(_VISITED, _MARKER_SET))
			continue;
		possible_mgs.addMark(_VISITED, _MARKER_SET);


		/* MGS if below all iparents */
		if(possible_mgs.containsMark(mgs_mark, _MARKER_SET)) {
			mgs.add(possible_mgs);
			// Descendants of an mgs are marked visited and dropped from the set, so only the most
			// general ones remain even when a descendant was added earlier through another path.
			markStrictlyDownAndRemove(possible_mgs, _VISITED, mgs);
		}

		/* else not mgs, add all kind_of children */
		else {
			Iterator children = ORV.GetValues(_pNovaKb.getORVLinkSet(
				possible_mgs, Relation._INV_KIND_OF, 7)).iterator();
			while(children.hasNext()) {
				frontier.addLast(children.next());
			}
		}

	}


	/* In case 'c' made it to the MGS set, don't include it */
	mgs.remove(c);

	PerfMon.EndConcMGS();

	return mgs;
}




/**
 * Checks whether constituent c counts as marked with pattern: modifiers and
 * atomic concepts must carry the mark themselves, any other constituent
 * needs all of its KIND_OF values to carry it.
 */
public boolean allConstituentsHaveMark(Constituent c, int pattern)
{
	// A constituent with no KIND_OF values counts as marked.
	if((c instanceof Modifier) || ((c instanceof Concept) && ((Concept)c)._bIsAtomic))
		return c.containsMark(pattern, _MARKER_SET);

	Iterator parents = ORV.GetValues(_pNovaKb.getORVLinkSet(
		c, Relation._KIND_OF, 10)).iterator();
	while(parents.hasNext()) {
		if(!((Constituent)parents.next()).containsMark(pattern, _MARKER_SET))
			return false;
	}

	return true;
} 




/************************************************************************************
* Modifier classifier
************************************************************************************/
public void classifyModifier(Modifier m)
{

	Set mod_mss = modifierMSS(m);
	Set mod_mgs = modifierMGS(m, mod_mss);

	insertModifier(m, mod_mss, mod_mgs);
}




/**
 * Calculate mss for modifiers by a breadth-first search from the top modifier.
 */
public Set modifierMSS(Modifier m)
{
	PerfMon.StartModMSS();
	clearMarks(_MARKER_SET);
	// The relation and its ancestors get _REL_PATTERN, and the concept and its ancestors get
	// _CON_PATTERN. A modifier subsumes m when both its relation and its concept carry these
	// marks.
	markUpAllRelParents(m._rel, _REL_PATTERN);
	markUpAllConParents(m._conc, _CON_PATTERN, 7);

	/* Conduct search from the Modifier top to find all modifiers with the same marks
	* that do not have children that also satisfy them */
	LinkedList frontier = new LinkedList();
	Set mss = new TreeSet();
	frontier.addLast(Modifier._ME_MOD_TOP);

	while(frontier.size() > 0) {
		Modifier possible_mss = Modifier.CastToModifier((Resource)frontier.removeFirst());

		if(possible_mss.containsMark(_VISITED, _MARKER_SET))
			continue;
		possible_mss.addMark(_VISITED, _MARKER_SET);


		/* Are any of the possible mss's children subsumers?  If so, add them to the frontier */
		Iterator children = ORV.GetValues(_pNovaKb.getORVLinkSet(
			possible_mss, Relation._INV_KIND_OF, 4)).iterator();
		boolean has_child_subsumer = false;
		while(children.hasNext()) {
			Modifier child = (Modifier)children.next();
			/* Check for both relation and concept subsumption for candidate child */
			if(child._rel.containsMark(_REL_PATTERN, _MARKER_SET) &&
				child._conc.containsMark(_CON_PATTERN, _MARKER_SET)) {
				has_child_subsumer = true;
				frontier.addLast(child);
			}
		}

		/* If no children of possible_mss were subsumers,
		* then possible_mss is in the MSS set. */
		if(!has_child_subsumer) {
			mss.add(possible_mss); // add possible_mss as an mss
		}
		

	}

	/* If m itself was found, remove it from the set */
	mss.remove(m);

	/* There should always be at least one, if top modifier.	If for some reason
	* there is none, then just add top back in as a default mss. */
	if(mss.size() <= 0) {
		System.err.println("Modifier has no mss: '" + m + "'!!!");
		// Because of this fallback the result is never empty, which modifierMGS relies on when it
		// takes the first element.
		mss.add(Modifier._ME_MOD_TOP);
	}


	PerfMon.EndModMSS();
	return mss;
}




/**
 * Find the mgs for the modifier, given the mss set, by going down the marked
 * modifier hierarchy from the first mss.
 */
public Set modifierMGS(Modifier m, Set mss)
{
	PerfMon.StartModMGS();
	clearMarks(_MARKER_SET);
	// The marks here go downward, so a candidate qualifies when its relation and concept lie at or
	// below those of m.
	markDownRelations(m._rel, _REL_PATTERN);
	markDownConstituents(m._conc, _CON_PATTERN, 7);


	/* Travel down hierarchy from the mss */
	LinkedList frontier = new LinkedList();
	Set mgs = new TreeSet();
	// Only the first mss is used as the start; mss is never empty (see modifierMSS).
	frontier.addLast((Modifier)mss.iterator().next()); 

	while(frontier.size() > 0) {
		Modifier possible_mgs = Modifier.CastToModifier((Resource)frontier.removeFirst());

		if(possible_mgs.containsMark(_VISITED, _MARKER_SET))
			continue;
		possible_mgs.addMark(_VISITED, _MARKER_SET);


		/* Relation and concept both below those of m?	If so, it's an mgs */
		if(possible_mgs._rel.containsMark(_REL_PATTERN, _MARKER_SET) &&
			possible_mgs._conc.containsMark(_CON_PATTERN, _MARKER_SET)) {
			mgs.add(possible_mgs);
			markStrictlyDownAndRemove(possible_mgs, _VISITED, mgs);
		}

		/* else not mgs, add kind_of children to end of frontier and continue */
		else {
			Iterator children = ORV.GetValues(_pNovaKb.getORVLinkSet(
				possible_mgs, Relation._INV_KIND_OF, 4)).iterator();
			while(children.hasNext()) {
				frontier.addLast(children.next());
			}
		}

	}


	/* In case 'm' made it to the MGS set, don't include it */
	mgs.remove(m);

	PerfMon.EndModMGS();
	return mgs;
}




/************************************************************************************
* Marking support methods
************************************************************************************/
public void clearMarks(int default_pattern)
{
	// Clears marks in set _MARKER_SET for every resource, not only those touched by this
	// classifier.
	Resource.ClearMarks(_MARKER_SET);
	Resource.SetDefaultMark(default_pattern, _MARKER_SET);
}


public void markUpAllRelParents(Relation r, int pattern)
{
	r.addMark(pattern, _MARKER_SET);
	Iterator par = r.getParents(false).iterator();
	while(par.hasNext()) { // for all parents of r, mark with pattern
		((Relation)par.next()).addMark(pattern, _MARKER_SET);
	}
}




/**
 * Mark up all concept parents, return a set of the top-most children, while doing
 * this.
 */
public Set markUpAllConParentsAndReturnTopChildren(Constituent c, int pattern, int link_type)
{
	c.addMark(pattern, _MARKER_SET);
	Iterator par = _pNovaKb.getTransitiveLinkClosure(c, Relation._KIND_OF, link_type, false).iterator();
	Set top_children = new TreeSet();
	while(par.hasNext()) {
			Constituent cpar = (Constituent)par.next();
			cpar.addMark(pattern, _MARKER_SET);

			// Only an ancestor with a direct KIND_OF link of type 15 to _TOP counts as a top
			// child.
			if(_pNovaKb.isORVLink(cpar, Relation._KIND_OF, Concept._TOP, NovaKb._AISR_LINK))
				top_children.add(cpar);
	}
	return top_children;
}




/**
 * Marks up all con parents of constituent c with pattern.
 */
public void markUpAllConParents(Constituent c, int pattern, int link_type)
{
	c.addMark(pattern, _MARKER_SET);
	Iterator par = _pNovaKb.getTransitiveLinkClosure(c, Relation._KIND_OF, link_type, false).iterator();
	while(par.hasNext()) {
			Constituent cpar = (Constituent)par.next();
			cpar.addMark(pattern, _MARKER_SET);
	}
}




/**
 * Marks c and its KIND_OF closure over link_type1 with pattern, then marks the
 * full KIND_OF closure over link_type2 of each of those parents as well.
 */
public void markUpAllConParentsDelayFullSearch(Constituent c, int pattern, int link_type1, int link_type2)
{
	c.addMark(pattern, _MARKER_SET);
	// The first closure uses link_type1 with the flag set to true, and the full closure over
	// link_type2 is then taken from each parent found.
	Iterator par = _pNovaKb.getTransitiveLinkClosure(c, Relation._KIND_OF, link_type1, true).iterator();
	while(par.hasNext()) {
			Constituent cpar = (Constituent)par.next();
			cpar.addMark(pattern, _MARKER_SET);
			markUpAllConParents(cpar, pattern, link_type2);
	}
}


public void markDownRelations(Relation r, int pattern)
{
	r.addMark(pattern, _MARKER_SET);
	Iterator children = r.getAllChildren().iterator();
	while(children.hasNext()) {
		((Relation)children.next()).addMark(pattern, _MARKER_SET);
	}
}


public void markDownConstituents(Constituent c, int pattern, int link_type)
{
	c.addMark(pattern, _MARKER_SET);
	Iterator children = _pNovaKb.getTransitiveLinkClosure(c, Relation._INV_KIND_OF, link_type, false).iterator();
	while(children.hasNext()) {
			((Constituent)children.next()).addMark(pattern, _MARKER_SET);
	}
}



public void markStrictlyDownAndRemove(Constituent c, int pattern, Set cset)
{
	// c itself is not marked here; callers have already marked it _VISITED.
	Iterator children = _pNovaKb.getTransitiveLinkClosure(c, Relation._INV_KIND_OF, 7, false).iterator();
	while(children.hasNext()) {
			Constituent child = ((Constituent)children.next());
			child.addMark(pattern, _MARKER_SET);
			cset.remove(child);
	}
}




/************************************************************************************
* Insertion methods
************************************************************************************/
public void insertConcept(Concept c, Set mss, Set mgs)
{
	Iterator mss_iter = mss.iterator();
	Iterator mgs_iter = mgs.iterator();
	Set linked_mss = new TreeSet(mss);

	/* Link c below each mss; atomic mss's are reported and skipped. */
	while(mss_iter.hasNext()) {
		Concept cmss = (Concept)mss_iter.next();
		if(cmss._bIsAtomic) {
			System.err.println("\nNON-FATAL ERROR: MSS of " + c + " is atomic (" + cmss + "), ignoring...");
			linked_mss.remove(cmss);
			continue;
		}

		_pNovaKb.addORVLink(c, Relation._KIND_OF, cmss, NovaKb._S_LINK);
	}


	/* Link each mgs below c; atomic mgs's are reported but still linked. */
	while(mgs_iter.hasNext()) {
		Concept cmgs = (Concept)mgs_iter.next();
		if(cmgs._bIsAtomic)
			System.err.println("\nNON-FATAL ERROR: MGS of " + c + " is atomic (" + cmgs + ")");
		_pNovaKb.addORVLink(cmgs, Relation._KIND_OF, c, NovaKb._S_LINK);
	}


	// Pruning runs after both link loops, once c sits between each mss and mgs.
	pruneSharedSLinks(linked_mss, mgs);
	pruneRedundantILinks(c, mgs);
}


public void insertModifier(Modifier m, Set mss, Set mgs)
{
	Iterator mss_iter = mss.iterator();
	Iterator mgs_iter = mgs.iterator();

	while(mss_iter.hasNext())
		_pNovaKb.addORVLink(m, Relation._KIND_OF, (Modifier)mss_iter.next(), NovaKb._S_LINK);

	while(mgs_iter.hasNext())
		_pNovaKb.addORVLink((Modifier)mgs_iter.next(), Relation._KIND_OF, m, NovaKb._S_LINK);

	pruneSharedSLinks(mss, mgs);
}





/**
 * Delete old obviated links between the mss and mgs of a newly inserted constituent.	
 */
public void pruneSharedSLinks(Set mss, Set mgs)
{
	Iterator mss_iter = mss.iterator();

	while(mss_iter.hasNext()) {
		Constituent c1 = (Constituent)mss_iter.next();
		Iterator mgs_iter = mgs.iterator();
		while(mgs_iter.hasNext()) {
			Constituent c2 = (Constituent)mgs_iter.next();
			// Once the new constituent sits between c2 and c1, the direct link from c2 up to c1 is
			// implied and is removed. This is done for every pair.
			_pNovaKb.removeORVLink(c2, Relation._KIND_OF, c1, NovaKb._S_LINK);
		}
	}
}




/**
 * For the new concept and each of its mgs, re-types the links to iparents that
 * are redundant by intensional subsumption (already reachable through the
 * marked parents).
 */
public void pruneRedundantILinks(Concept c, Set mgs)
{
	Iterator mgs_i = mgs.iterator();
	// The new concept is handled first, so the loop body runs even when mgs is empty. After that,
	// each mgs that casts to a Concept is handled.
	while(mgs_i.hasNext() || c != null) {
		Concept cld;
		if(c != null) { // run loop at least once, in case c doesn't have mgs's
			cld = c;
			c = null;
		}
		else {
			cld = Concept.CastToConcept((Constituent)mgs_i.next());
			if(cld == null)
				continue;

		}
		
		// The marks are rebuilt for each concept, because the closure marked with _VISITED belongs
		// to cld alone.
		clearMarks(_MARKER_SET);
		markUpAllConParentsDelayFullSearch(cld, _VISITED, 5, 7);
		Iterator iparents = ORV.GetValues(_pNovaKb.getORVLinkSet(
			cld, Relation._KIND_OF, 2)).iterator();
		while(iparents.hasNext()) {
			Concept iparent;
			// Only concept iparents reached by the marking are changed.
			if(!((iparent = Concept.CastToConcept((Constituent)iparents.next())) != null) ||
				!iparent.containsMark(_VISITED, _MARKER_SET)) {
				continue; /* not a concept or not marked, not redundant */
			}

			/* Marked parent is redundant: change the link type */
			_pNovaKb.removeORVLink(cld, Relation._KIND_OF, iparent, NovaKb._I_LINK);
			_pNovaKb.addORVLink(cld, Relation._KIND_OF, iparent, NovaKb._R_LINK);
		}		

	}
}



/**
 * Container for classification information. Used as a return type.
 */
public static class ClassifyInfo
{
	public Concept _conc;
	public Set _mss; public Set _mgs;

	public ClassifyInfo(Concept c, Set mss, Set mgs)
	{
		_conc = c; _mss = mss; _mgs = mgs;
	}
}

}
