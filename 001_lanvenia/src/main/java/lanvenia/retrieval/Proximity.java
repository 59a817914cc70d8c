package lanvenia.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.EntryIterator;
import lanvenia.indexer.PostingsIterator;
import lanvenia.indexer.SearchTerm;
import lanvenia.util.MaxHeap;
import lanvenia.util.NovaLog;
import lanvenia.util.Orderable;
import lanvenia.util.Util;

/**
 * A set of methods for proximity operators 
 * such as window, and, and ordered window.
 * This class performs the intersection of EntryIterators and AccumulatorSets. 
 * If a partial result AccumulatorSet (one corresponding to an argument
 *    expression which is not a single term) 
 *    is passed in,
 * this last set is intersected into the result.
 */
public class Proximity
{
    /** 
     *  Provide the query evaluator, query element, query status, vectors
     *  of set elements and an optional input AccumulatorSet.
     *  Will perform set intersection, if necessary, of partial result sets
     *  in vectors and an inset (if not null).
     *  @param qev query evaluator doing the parsing and set creation
     *  @param qe  query element causing this
     *  @param op  operator type
     *  @param qs  query status, holds ordering and multiplier settings
     *  @param eis term iterators
     *  @param ocs one-char term elements
     *  @param sets partial result sets to be intersected in 
     *  @param inSet partial result set to be intersected in
     */
    public Proximity( QueryEvaluator qev, QueryElement qe, int op, 
		      QueryStatus qs, List eis, List ocs, List sets,
		      AccumulatorSet inSet)
    {
	this.qev = qev;
	this.qe = qe;
	this.qs = qs;
	this.inSet = inSet;
	this.eis = eis;
	this.ocs = ocs;
	this.sets = sets;
	// Counts term and one-char columns only; partial result sets are not included.
	this.width = eis.size() + ocs.size();
	this.noFieldCross = QueryEvaluator.noFieldCross;
	this.parts = qev.parts;

	andTerms = true;
	maxMissingCols = 0;
	mustBegin = mustFinish = mustSpan = false;
	// The defaults accept any cover.
	minWindow = Integer.MIN_VALUE;
	maxWindow = Integer.MAX_VALUE;
	switch ( op ) {
	case 12:
	    maxWindow = ((Integer) qe.body[0]).intValue();
	    if ( qe.body[1] instanceof Integer ) {
		minWindow = ((Integer) qe.body[1]).intValue();
		isAsianWildcard = true;
	    }
	    break;
	case 13: 
	    // Example: 4 columns give window 200 and allow up to 2 missing columns.
	    maxWindow = 100 + (width * 25);
	    andTerms = false;
	    maxMissingCols = Math.min(width / 2, 9);
	    break;
	case 14: 
	    maxWindow = 100 + (width * 25);
	    maxMissingCols = Math.min(width / 2, 9);
	    break;
	case 19: 
	    // n terms must fill n consecutive positions. For example, 3 terms need cover 2.
	    maxWindow = width - 1;
	    this.qs.inOrder = true;
	    break;
	case 26: 
	case 27: 
	case 28: 
	    maxWindow = width - 1;
	    this.qs.inOrder = true;
	    // These flags are read only by oneTermOptimization, and only with keepPositions set.
	    mustBegin = (op == 27);
	    mustFinish = (op == 28);
	    mustSpan = (op == 26);
	    break;
	case 39: 
	    maxWindow=1000;
	    break;
	default: 
	    break;
	}
    }
    
    
    /** 
     * Do the work of setting up and doing the set intersections
     */
    public AccumulatorSet eval( long timeLimit )
    {
	AccumulatorSet temp = null;
	boolean removedSet = false;
	
	
	// inSet has priority; without one, the first partial result set 
	// is taken from the list
	if ( inSet == null && sets.size()>0 ) {
	    inSet = (AccumulatorSet) sets.remove(0);
	    removedSet = true;
	}
	
	// intersect all partial result sets into otherSets
	if ( inSet != null ) {
	    // Intersections accumulate in otherSets, which the term evaluations then intersect into
	    // their own results.
	    otherSets = (AccumulatorSet) inSet.clone();
	    Iterator i = sets.iterator();
	    while ( i.hasNext() ) {
		AccumulatorSet x = (AccumulatorSet) i.next();
		intersect ( otherSets, x, minWindow, maxWindow, qs.inOrder );
	    }
	    
	    // reset set list, so the input set is back in array
	    if ( removedSet ) {
		// Putting the set back at index 0 leaves the caller's list as it was passed.
		sets.add(0, inSet);
		inSet = null;
		removedSet = false;
	    }
	}
	
	AccumulatorSet ret = null;
	if( (eis.size()+ocs.size()) == 1 ) {
	    // only one term in the window
	    ret = oneTermOptimization(timeLimit);
	} else if ( qs.inOrder ) {
	    // special handling for components of adjacent/positional 
	    ret = evalInOrder (timeLimit);
	} else if ( (eis.size()+ocs.size()) > 0 ) {
	    // merge terms, split back into lists of OCs and terms with 
	    // lower order (overall) coming first
	    List allTerms = new ArrayList();
	    allTerms.addAll(eis);
	    allTerms.addAll(ocs);
	    eis.clear();
	    ocs.clear();
	    // The elements act as their own Comparator. Renumbering makes the orders 0..n-1 so they
	    // can index the column arrays.
	    Collections.sort(allTerms,(Comparator)(allTerms.get(0)));
	    for ( int i=0; i<allTerms.size(); i++ ) {
		Object el = allTerms.get(i);
		((Orderable)el).setOrder(i);
		if ( el instanceof EntryIterator ) {
		    eis.add(el);
		} else {
		    ocs.add(el);
		}
	    }
	    ret = evalTerms(eis, ocs, timeLimit);
	    ret.setColumns(allTerms);
	} else {
	    ret = otherSets;
	}
	
	// Scores exceed 1 only through field multipliers. Dividing by the largest brings them back to
	// at most 1.
	if ( maxScore > 1.0f ) {
	    ret.normalizeByMax( maxScore );
	}
	ret.normalized = true;
	ret.gammaCorrect = false;
	ret.noFieldCross = noFieldCross;

	return ret;
    }

	
    /** 
     * For use in positional/adjacent queries, where order is important. 
     * Runs evalTerms on each contiguous segment of iterators/onecharterms 
     * and intersects the results with any partial result sets in between.
     */
    public AccumulatorSet evalInOrder(long timeLimit)
    {
	AccumulatorSet curr;
	List allSets = new ArrayList();
	Iterator iter,setsIter;
	int i,currOrder;

	// place every element at the position given by its order
	Object[] elements = new Object[eis.size()+ocs.size()+sets.size()];
	int[] origOrder = new int[elements.length];
	
	// Orders across eis, ocs and sets must form 0..n-1 with no gaps or repeats. A gap leaves a
	// null slot, and the cast to Orderable below then throws.
	for ( iter = eis.iterator(); iter.hasNext(); ) {
	    EntryIterator ei = (EntryIterator) iter.next();
	    elements[ei.getOrder()] = ei;
	}
	for ( iter = ocs.iterator(); iter.hasNext(); ) {
	    QueryElement oc = (QueryElement) iter.next();
	    elements[oc.order] = oc;    
	}
	for ( iter = sets.iterator(); iter.hasNext(); ) {
	    AccumulatorSet set = (AccumulatorSet) iter.next();
	    elements[set.order] = set;
	}
	

	List myEis = new ArrayList();
	List myOcs = new ArrayList();
	currOrder = 0;
	for ( i=0; i<elements.length; i++ ) {
	    Object el = elements[i];
	    if ( !(el instanceof AccumulatorSet) ) {
		// Each run of terms between sets is renumbered from 0, so evalTerms sees columns 0..k-1.
		// origOrder keeps the real orders so they can be restored afterwards.
		origOrder[currOrder] = ((Orderable)el).getOrder();
		((Orderable)el).setOrder( currOrder );
		if ( el instanceof EntryIterator ) {
		    myEis.add(el);
		} else {
		    myOcs.add(el);
		}
		currOrder++;
	    } else {	
		if( (myEis.size()+myOcs.size()) > 0 ) {
		    AccumulatorSet temp = evalTerms(myEis, myOcs, timeLimit);
		    List cl = new ArrayList();
		    cl.addAll(myEis);
		    cl.addAll(myOcs);
		    Collections.sort(cl,(Comparator)(cl.get(0)));
		    
		    temp.setColumns(cl);
		    
		    allSets.add(temp);
		    // restore the original orders
		    for( iter=myEis.iterator(); iter.hasNext(); ) {
			EntryIterator ei = (EntryIterator) iter.next();
			ei.setOrder( origOrder[ei.getOrder()] );
		    }
		    for( iter=myOcs.iterator(); iter.hasNext(); ) {
			QueryElement qe = (QueryElement) iter.next();
			qe.order = origOrder[qe.order];
		    }
		    myEis.clear();
		    myOcs.clear();
		    currOrder = 0;
		}
			
		// Sets keep their place between the term runs, so the intersection below proceeds left to
		// right in query order.
		allSets.add(el);
	    }
	}
	if( (myEis.size()+myOcs.size()) > 0 ) {
	    AccumulatorSet temp = evalTerms(myEis, myOcs, timeLimit);
	    List cl = new ArrayList();
	    cl.addAll(myEis);
	    cl.addAll(myOcs);
	    Collections.sort(cl,(Comparator)(cl.get(0)));
	    
	    temp.setColumns(cl);
	    
	    allSets.add(temp);
	    for( iter=myEis.iterator(); iter.hasNext(); ) {
		EntryIterator ei = (EntryIterator) iter.next();
		ei.setOrder( origOrder[ei.getOrder()] );
	    }
	    for( iter=myOcs.iterator(); iter.hasNext(); ) {
		QueryElement qe = (QueryElement) iter.next();
		qe.order = origOrder[qe.order];
	    }
	}
	
	// Needs at least one element. With no terms and no sets, allSets is empty and remove(0)
	// throws.
	curr = (AccumulatorSet) allSets.remove(0);
	for ( setsIter=allSets.iterator(); setsIter.hasNext(); ) {
	    curr = intersect(curr,(AccumulatorSet)setsIter.next(),
			     minWindow, maxWindow, qs.inOrder );
	}

	return curr;
    }

	
    /**
     * Calls either evalTermsAnd or evalTermsSor, as appropriate
     */
    public AccumulatorSet evalTerms( List iters, List onechars, long timeLimit )
    {
	return (andTerms ? 
		 evalTermsAnd( iters, onechars, timeLimit ) : 
		 evalTermsSor( iters, onechars, timeLimit ));
    }

    
    /** Extract the string associated with a oneCharTerm, following nested elements */
    protected String getActualTerm(QueryElement qe)
    {
	if ( qe.body[0] instanceof String ) {
	    return (String) qe.body[0];
	} else if ( qe.body[0] instanceof QueryElement ) {
	    return getActualTerm((QueryElement)qe.body[0]);
	} else {
	    return null;
	}
    }


    /** The eval used when all terms must appear in a document. 
     */
    protected AccumulatorSet evalTermsAnd ( List iters, List onechars, 
					    long timeLimit )
    {
	List[]      postings;
	int[][] posns;
	String[]      queryTerms;
	boolean[] ocColumn;
	AccumulatorSet ret;
	boolean[] hF;
	float[] missP;
	float[] hFMissP;

	postings = new List[iters.size()+onechars.size()];
	queryTerms = new String[postings.length];
	ocColumn = new boolean[postings.length];
	hF = new boolean[width];
	missP = new float[width];
	hFMissP = new float[width];

	// initialize the miss penalties
	for ( int i=0; i<missP.length; i++ ) {
	    // A missing column costs 10 of the 100-point budget. The high-frequency cost is 1/20 of
	    // that, 0.5.
	    missP[i] = 10.0f;
	    hFMissP[i] = missP[i] / 20f;
	}
	for ( int i=0; i<postings.length; i++ ) {
	    postings[i] = new ArrayList();
	}

	// sort terms 
	Collections.sort(iters);
	
	// prepare accumulator object
	ret = qev.makeSet();
	ret.width = iters.size()+onechars.size();
	
	// Start with a document list from the first term, intersect the rest
	boolean first = true;
	// A union with the first term followed by intersections with the rest leaves only documents
	// holding every term.
	for ( Iterator i=iters.iterator(); i.hasNext(); ) {
	    EntryIterator ei = (EntryIterator) i.next();
	    ei.setMustAppear(true);
	    queryTerms[ei.getOrder()] = ei.getQueryTerm();
	    if ( first ) {
		ret.union( ei, 1, true );
	    } else {
		ret.intersect( ei, 1, true );
	    }
	    first = false;
	}

	// intersect in other result sets
	if ( otherSets != null ) {
	    ret.intersect (otherSets,1);
	}
	
	// mark the one-char columns
	for ( Iterator i=onechars.iterator(); i.hasNext(); ) {
	    QueryElement qe = (QueryElement) i.next();
	    queryTerms[qe.order] = getActualTerm(qe);
	    ocColumn[qe.order] = true;
	}

	// one position array for each column
	posns = new int[postings.length][256];
	int[] lens = new int[postings.length];
	int[][] fieldCols = null;
	int[] fieldLens = null;

	int nIter = 0;
	boolean limitExceeded = false;
	
	// for each partial set 
	for ( int p=0; p<ret.accums.length; p++ ) {
	    if ( limitExceeded ) {
		ret.accums[p] = null;
		continue;
	    }

	    PAS pas = ret.accums[p];
	    DiskPartition currPart;
	    boolean termsAdded;
		
	    if( pas!=null && pas.accums.size!=0 ) {
		termsAdded = false;
		currPart = pas.part;
		if( qs.multFields!=null && qs.fullMult==null ) {
		    qs.fullMult = currPart.getMultArray( qs.multFields,qs.mult );
		}

		// collect the postings of each term in this partition
		for( int pi=0; pi<postings.length; pi++ ) {
		    postings[pi].clear();
		}
		// guess sums the document counts of all this partition's postings.
		int guess = 0;
		for ( Iterator i = iters.iterator(); i.hasNext() ; ) {
		    EntryIterator ei = (EntryIterator) i.next();
		    ei.reset();
		    while ( ei.next() ) {
			if( ei.getPartition() != currPart ) {
			    continue;
			}
			SearchTerm st = ei.getTerm();
			// a rough guess at the number of documents we'd need 
			// to go through for the terms
			if( st != null ) {
			    guess += st.getNDocs();
			}
			postings[ei.getOrder()].add(ei.getIterator(true));
		    }
		}
		// Example: postings totalling 800 documents against 100 candidates give 800 < 1000, so the
		// lists are walked linearly. Otherwise each document is looked up with findDoc. The walk
		// relies on docs in pas.accums being ascending.
		boolean iterate = guess < 10 * pas.accums.size;
		if( iterate ) {
		    // reset to start iterating over docs when needed
		    for( int pi=0; pi<postings.length; pi++ ) {
			for ( Iterator i=postings[pi].iterator(); i.hasNext(); ) {
			    PostingsIterator pi2 = (PostingsIterator) i.next();
			    pi2.reset();
			    // One next() puts each iterator on its first document, where the walk below
			    // expects it.
			    pi2.next();
			}
		    }
		}
		
		// for each document
		for ( int d=0; d<pas.accums.l; d++, nIter++ ) {
		    if( limitExceeded ) {
			pas.accums.docs[d] = -1;
			pas.accums.size--;
			continue;
		    }
		    int currDoc = pas.accums.docs[d];
		    if( currDoc == -1 ) {
			continue;
		    }
		    float origScore = pas.accums.scores[d];
		    // The stored score is cleared so that only a passage found by checkDocument leaves a
		    // nonzero score.
		    pas.accums.scores[d] = 0f;
		    int[][] seData = null;

		    // find matrix of proximity data for the doc
		    for( int j=0; j<postings.length; j++ ) {
			if( ocColumn[j] ) {
			    continue;
			}
			int[] currPosns = posns[j];
			int len = 0;
			// Several postings can feed one column; their positions are merged and then sorted.
			for ( Iterator i = postings[j].iterator(); i.hasNext() ; ) {
			    PostingsIterator pi = (PostingsIterator) i.next();
			    boolean found;
			    if( iterate ) {
				// iterate method
				while( pi.getDoc() < currDoc && pi.next() ) { }
				found = (pi.getDoc()==currDoc);
			    } else {
				// search method
				found = pi.findDoc( currDoc );
			    }
			    if( found ) {
				int[] w = pi.getWords();
				int nw = w[0];
				// Field ranges are taken from the first posting found and applied to every column.
				if ( seData==null && noFieldCross ) {
				    seData = pi.getFieldSEData();
				}
				// Grows the buffer to fit, with 256 slots to spare.
				if( (nw+len) >= currPosns.length ) {
				    currPosns = Util.expandInt( currPosns,nw+len+256 );
				}
				System.arraycopy(w, 1, currPosns, len, nw);
				len += nw;
			    }
			}
			Arrays.sort(currPosns,0,len);
			lens[j] = len;
			posns[j] = currPosns;
		    }

		    // calculate proximity for each document
		    boolean passagesFound = false;
		    
		    if ( noFieldCross ) {
			if( seData == null ) {
			    continue;
			}

			if( fieldCols == null ) {
			    fieldCols = new int[posns.length][];
			    fieldLens = new int[posns.length];
			}
			// set up the field arrays, at a large enough size
			for( int pi=0; pi<posns.length; pi++ ) {
			    if( (fieldCols[pi]==null) || (fieldCols[pi].length<=lens[pi]) ) {
				fieldCols[pi] = new int[lens[pi]+1];
			    }
			}

			// Entry 0 is skipped. Each later entry holds se[0] start,end pairs, and its index is
			// passed as the fieldID that selects the multiplier.
			for ( int seIdx=1; seIdx<seData.length; seIdx++ ) {
			    int[] se = seData[seIdx];
			    int nR = se[0] * 2;
			    for ( int j=1; j<=nR; j += 2 ) {
				boolean emptyColumn = false;
				int fStart = se[j];
				int fEnd = se[j+1];
				for ( int k=0; k<posns.length; k++ ) {
				    if ( ocColumn[k] ) {
					// skip any ocColumn column
					continue;
				    }
				    int l = lens[k];
				    int cl = 0;
				    int[] currCol = posns[k];
				    int[] fieldCol = fieldCols[k];
				    int cp,bp;
				    // Finds the first position at or after fStart. A negative result encodes the
				    // insertion point as -(point+1).
				    bp = Util.binarySearch(currCol, 0, l-1, fStart);

				    if( bp<0 ) {
					bp = -(bp+1);
				    }
				    while( bp<l ) {
					cp = currCol[bp];
					if( cp < fStart || cp > fEnd ) {
					    break;
					}
					fieldCol[cl++] = cp;
					bp++;
				    }
				    // A field lacking any term cannot hold a match where all terms must appear.
				    if( cl==0 ) {
					// don't waste time checking doc if word missing
					emptyColumn = true;
				    }
				    fieldLens[k] = cl;
				}
				if( !emptyColumn ) {
				    // check for match in just this field
				    if( checkDocument( pas, seIdx, d, currDoc, origScore, 
						       fieldCols, fieldLens, null,
						       ocColumn, missP, hFMissP,
						       hF, fStart, fEnd, 0, queryTerms ) ) {
					passagesFound = true;
				    }
				}				
			    }
			}

			// then check the positions outside all fields,
			// applying the default multiplier
			boolean emptyColumn = false;
			for( int pi=0; pi<posns.length; pi++ ) {
			    if( ocColumn[pi] ) {
				continue;
			    }
			    int[] currCol = posns[pi];
			    int[] fieldCol = fieldCols[pi];
			    int cl = lens[pi];
			    int fl = 0;
			    // Positions inside any field are dropped, leaving those outside all fields.
			    for( int j=0; j<cl; j++ ) {
				int cp = currCol[j];
				boolean good = true;
				seLoop:
				for( int k=1; k<seData.length; k++ ) {
				    int nR = seData[k][0] * 2;
				    for( int l=1; l<=nR; l+=2 ) {
					if( cp >= seData[k][l] && cp <= seData[k][l+1] ) {
					    good = false;
					    break seLoop;
					}
				    }
				}
				if( good ) {
				    fieldCol[fl++] = cp;
				}
			    }
			    if( fl==0 ) {
				emptyColumn = true;
			    }
			    fieldLens[pi] = fl;
			}
			// check without field info (and with mult applied)
			if( !emptyColumn ) {
			    if( checkDocument( pas, 0, d, currDoc, origScore, 
					       fieldCols, fieldLens, null,
					       ocColumn, missP, hFMissP,
					       hF, 0, Integer.MAX_VALUE, 0, queryTerms )) {
				if( qs.fullMult != null ) {
				    pas.accums.scores[d] *= qs.fullMult[0];
				}
				passagesFound = true;
			    }
			}

		    } else {
			// no field restrictions, check the whole document
			if( checkDocument( pas, 0, d, currDoc, origScore, 
					   posns, lens, null,
					   ocColumn, missP, hFMissP,
					   hF, 0, Integer.MAX_VALUE, 0, queryTerms)) {
			    passagesFound = true;
			}
		    }
		    
		    // -1 in docs marks a deleted slot. size counts live entries, while l stays unchanged.
		    if( !passagesFound ) {
			// remove doc from set
			pas.accums.docs[d] = -1;
			pas.accums.size--;
		    }

		    // The clock is read every iterCheck documents. Once the limit is passed, the remaining
		    // documents of this partition and all later partitions are dropped.
		    if( timeLimit>0 && nIter>=iterCheck ) {
			if( System.currentTimeMillis() > timeLimit ) {
			    limitExceeded = true;
			}
			nIter = 0;		
		    }
		}
	    }
	}
	return ret;
    }


    /** The eval used when not all terms have to appear. 
     *  Uses one SorSet object for each DiskPartition. 
     *  The SorSets are merged in sorted order to minimize 
     *  calls to checkDocument. 
     */
    protected AccumulatorSet evalTermsSor
	( List iters, List onechars, long timeLimit )
    {
	AccumulatorSet ret;
	List postings[];           // holds actual postings to combine
	boolean ocColumn[];        // is this column a one-char column?
	String queryTerms[];
	float[] missP;
	float[] hFMissP;

	// set up accumulator object
	ret = qev.makeSet();
	ret.width = width;

	if( width==0 ) { return ret; }

	int totalSorSize = 0;
	SorSet[] sorSets = new SorSet[parts.length];

	ocColumn = new boolean[width];
	queryTerms = new String[width];
	missP = new float[width];
	hFMissP = new float[width];

	// mark the one-char columns
	for ( Iterator i=onechars.iterator(); i.hasNext(); ) {
	    QueryElement qe = (QueryElement) i.next();
	    queryTerms[qe.order] = getActualTerm(qe);
	    ocColumn[qe.order] = true;
	}

	// build a SorSet for each disk partition, count total number 
	// of entries
	for ( int partIdx=0; partIdx<parts.length; partIdx++ ) {
	    DiskPartition currPart = parts[partIdx];
	    // one entry iterator for each term + OC column
	    EntryIterator[] currTerms = new EntryIterator[width];
	    postings = new List[width];
	    if( qs.multFields!=null && qs.fullMult==null ) {
		// full multiplier array for this particular disk partition
		qs.fullMult = currPart.getMultArray( qs.multFields,qs.mult );
	    }

	    // Each partition gets clones holding only its own terms. One-char columns stay null and
	    // are skipped by done() below.
	    for ( Iterator j=iters.iterator(); j.hasNext(); ) {
		EntryIterator ei = (EntryIterator) j.next();
		int order = ei.getOrder();
		currTerms[order] = (EntryIterator) ei.clone();
		queryTerms[order] = ei.getQueryTerm();
		postings[order] = new ArrayList();
		missP[order] = 10.0f;
		hFMissP[order] = missP[order] / 20f;
		currTerms[order].clear();
	    }
	    
	    // add the terms of this partition
	    for ( Iterator j=iters.iterator(); j.hasNext(); ) {
		EntryIterator ei = (EntryIterator) j.next();
		ei.reset();
		while ( ei.next() ) {
		    if( ei.getPartition() != currPart ) {
			continue;
		    }
		    currTerms[ei.getOrder()].add(ei.getTerm());
		}
	    }
	    for ( int termIdx=0; termIdx<currTerms.length; termIdx++ ) {
		if( !ocColumn[termIdx] ) {
		    currTerms[termIdx].done();
		}
	    }

	    // now build, evaluate and save the set
	    sorSets[partIdx] = new SorSet(
			    currPart, ret.getPAS(currPart), 
			    (otherSets!=null ? otherSets.getPAS(currPart) : null),
			    currTerms, postings );
	    // Closed-class words reach SorSet only when ignoreClosedClass is set.
	    sorSets[partIdx].eval( ignoreClosedClass ? closedClass : null );
	    totalSorSize += sorSets[partIdx].setLen;
	}

	// stick them into a comparable heap
	MaxHeap sorHeap = new MaxHeap(sorSets.length);
	for ( int setIdx=0; setIdx<sorSets.length; setIdx++ ) {
	    if( sorSets[setIdx].setLen != 0 ) {
		sorHeap.insert(sorSets[setIdx]);
	    }
	}

	if( sorHeap.empty() ) {
	    return ret;
	}

	// take documents from the SorSets in heap order until all consumed

	int[][] columns = new int[width][8];
	int[][] fieldCols = null;
	float[][] termPens = new float[width][8];
	float[][] fieldPens = null;
	int[] lens = new int[width];
	int[] fieldLens = null;
	SorSet s = (SorSet) sorHeap.peek();
	
	float minDocScore = Float.MAX_VALUE;
	int nIter=0;
	// Example: width 5 and maxMissingCols 2 give minFilledCols 3.
	int minFilledCols = columns.length - maxMissingCols;
	boolean exceededMaxMissing = false;

	while( !sorHeap.empty() ) {
	    s = (SorSet) sorHeap.remove();
	    // Leaving the loop here means no later entry is scored. exceededMaxMissing then keeps only
	    // the documents already scored.
	    if( s.filled[s.curr] < minFilledCols ) {
		// once we don't have an adequate match, break out 
		exceededMaxMissing = true;
		break;
	    }

	    int currDoc = s.docIDs[s.curr];
	    float origScore = s.scores[s.curr];

	    // A -1 entry only advances its SorSet.
	    if( currDoc == -1 ) {
		// special deleted doc entry
		if( s.next() ) { sorHeap.insert(s); }
		continue;
	    }

	    // clear out column lengths
	    for ( int i=0; i<lens.length; i++ ) {
		lens[i] = 0;
	    }

	    // collect postings into columns for each term
	    for ( int termIdx=0; termIdx<s.postings.length; termIdx++ ) {
		if( ocColumn[termIdx] ) {
		    continue;
		}
		List currPost = s.postings[termIdx];
		EntryIterator currTerms = s.terms[termIdx];

		int[] currCol = columns[termIdx];
		float[] currPen = termPens[termIdx];
		int len = lens[termIdx];
		for( int j=0; j<currPost.size(); j++ ) {
		    PostingsIterator pi = (PostingsIterator) currPost.get(j);
		    boolean found = pi.findDoc( currDoc );
		    if( found ) {
			SearchTerm st = (SearchTerm) currTerms.get(j);
			int[] w = pi.getWords();
			int nw = w[0];
			if( (len+nw) >= currCol.length ) {
			    currCol = Util.expandInt( currCol,(len+nw+8) );
			    currPen = Util.expandFloat( currPen,(len+nw+8) );
			}
			System.arraycopy(w, 1, currCol, len, nw);
			// small penalty for inflected terms
			float termPen = st.isInflected() ? 0.01f : 0.0f;
			// Every position of an inflected term carries the 0.01 penalty.
			for( int k=len; k<len+nw; k++ ) {
			    currPen[k] = termPen;
			}
			len += nw;
		    }
		}
		// assign back in case of resize
		columns[termIdx] = currCol;
		termPens[termIdx] = currPen;
		lens[termIdx] = len;
	    }

	    // proximity handling
	    for ( int colIdx=0; colIdx<columns.length; colIdx++ ) {
		// Util.sort moves each penalty together with its position.
		Util.sort(columns[colIdx],termPens[colIdx],0,lens[colIdx]);
	    }

	    int[] seData = null;
	    if( noFieldCross ) {
		// The flat form holds triples of start, end and fieldID.
		seData = s.part.getFlatSEData( currDoc );
	    }
	    boolean someAdded;
	    someAdded = false;

	    if ( noFieldCross && seData!=null ) {
		if( fieldCols==null ) {
		    fieldCols = new int[columns.length][];
		    fieldPens = new float[columns.length][];
		    fieldLens = new int[columns.length];
		}
		for ( int colIdx=0; colIdx<columns.length; colIdx++ ) {
		    if( (fieldCols[colIdx]==null) || (fieldCols[colIdx].length<lens[colIdx]) ) {
			fieldCols[colIdx] = new int[lens[colIdx]];
			fieldPens[colIdx] = new float[lens[colIdx]];
		    }
		}

		// seData holds start, end and field ID for each field
		for ( int seIdx=0; seIdx<seData.length; seIdx+=3 ) {
		    boolean someColumn = false;
		    int fStart = seData[seIdx];
		    int fEnd = seData[seIdx + 1];
		    for ( int j=0; j<columns.length; j++ ) {
			int l = lens[j];
			int cl = 0;
			int[] currCol = columns[j];
			int[] fieldCol = fieldCols[j];
			float[] currPen = termPens[j];
			float[] fieldPen = fieldPens[j];
			int cp,bp;

			bp = Util.binarySearch(currCol, 0, l-1, fStart);
			if( bp<0 ) {
			    bp = -(bp+1);
			}
			while( bp<l ) {
			    cp = currCol[bp];
			    if( cp < fStart || cp > fEnd ) {
				break;
			    }
			    fieldCol[cl] = cp;
			    fieldPen[cl++] = currPen[bp];
			    bp++;
			}
			if( cl>0 ) {
			    someColumn = true;
			}
			fieldLens[j] = cl;
		    } 
		    // Results are written at slot l, one past the last recorded document. l and size
		    // advance only when some check succeeds, so a failed document's slot is reused.
		    if( someColumn ) {
			// record and update minDocScore
			if( checkDocument(s.pas, seData[seIdx+2], s.pas.accums.l, currDoc, 
					  origScore, fieldCols, fieldLens, fieldPens,
					  ocColumn, missP, hFMissP, s.isHighFreq, fStart, fEnd, s.highFreq, queryTerms) ) {
			    someAdded = true;
			    if( s.pas.accums.scores[s.pas.accums.l]<minDocScore ) {
				minDocScore = s.pas.accums.scores[s.pas.accums.l];
			    }
			}
		    }
		} 
		// now record matches *not* in fields
		boolean someColumn = false;

		for ( int colIdx=0; colIdx<columns.length; colIdx++ ) {
		    int[] currCol = columns[colIdx];
		    int[] fieldCol = fieldCols[colIdx];
		    float[] currPen = termPens[colIdx];
		    float[] fieldPen = fieldPens[colIdx];
		    int cl = lens[colIdx];
		    int fl = 0;
		    for( int j=0; j<cl; j++ ) {
			int cp = currCol[j];
			boolean good = true;
			for( int k=0; k<seData.length; k += 3 ) {
			    if( cp >= seData[k] && cp <= seData[k+1] ) {
				good = false;
				break;  // skip
			    }
			}
			if( good ) {
				fieldCol[fl] = cp;
				fieldPen[fl++] = currPen[j];
			}
		    }
		    if( fl>0 ) {
			someColumn = true;
		    }
		    fieldLens[colIdx] = fl;
		} 
		if( someColumn ) {
		    // fStart -1 exempts positions outside fields from the non-covering penalty.
		    if( checkDocument(s.pas, 0, s.pas.accums.l, currDoc, 
				      origScore, fieldCols, fieldLens, fieldPens,
				      ocColumn, missP, hFMissP, s.isHighFreq, -1, -1, s.highFreq, queryTerms) ) {
			someAdded = true;
			if( s.pas.accums.scores[s.pas.accums.l]<minDocScore ) {
			    minDocScore = s.pas.accums.scores[s.pas.accums.l];
			}
		    }
		}
	    } else if( checkDocument(s.pas, 0, s.pas.accums.l, currDoc, 
				     origScore, columns, lens, termPens,
				     ocColumn, missP, hFMissP, s.isHighFreq, -1, -1, s.highFreq, queryTerms) ) {
		someAdded = true;
		if( s.pas.accums.scores[s.pas.accums.l]<minDocScore ) {
		    minDocScore = s.pas.accums.scores[s.pas.accums.l];
		}
	    }
	    if( someAdded ) {
		// Every heap entry adds at most one document, even when several fields matched.
		s.pas.accums.l++;
		s.pas.accums.size++;
	    } 
	    // advance this SorSet and put it back if it has more documents
	    if( s.next() ) { sorHeap.insert(s); }
	    
	    nIter++;
	    // A time break leaves exceededMaxMissing false, so unscored documents are still appended
	    // below.
	    if( timeLimit>0 && nIter==iterCheck ) {
		if( System.currentTimeMillis() > timeLimit ) {
		    break;
		}
		nIter = 0;		
	    }
	}
	
	// sort the accumulators of each partition
	for ( int retIdx=0; retIdx<ret.accums.length; retIdx++ ) {
	    if ( ret.accums[retIdx]!=null ) {
		ret.accums[retIdx].accums.sort();
	    }
	}

	ret.noFieldCross = noFieldCross;
	ret.normalized = true;
	ret.gammaCorrect = false;
	// put together the final set
	for( int setIdx=0; setIdx<sorSets.length; setIdx++ ) {
	    s = sorSets[setIdx];
	    PAS pas = s.pas;
	    if( !exceededMaxMissing ) {
		if( s.curr >= s.setLen ) {
		    // completed the entire postings list, just have to sort
		    pas.accums.sort();
		} else {
		    // not exhausted -- the remaining documents are added 
		    // with a score just below the minimum found
		    int l = pas.accums.l;
		    // Example: minDocScore 0.35 gives 0.25. A result at or below zero becomes 0.001, so
		    // these documents stay in the set but rank below every scored one.
		    float ns = minDocScore - 0.1f;
		    if( ns <= 0.0f ) {
			ns = 0.001f;
		    }
		    
		    int n = s.setLen-s.curr;
		    pas.accums.ensureCapacity(l+n);

		    System.arraycopy( s.docIDs, s.curr, pas.accums.docs, l, n );
		    for( int j=s.curr; j<s.setLen; j++) {
			pas.accums.scores[l++] = ns;
		    }
		    pas.accums.l = l;
		    pas.accums.size += n;
		    pas.accums.sort();
		}
	    } else {
		// too many missing columns, keep only the existing entries
		s.pas.accums.sort();
	    }
	}
	
	return ret;
    }

    
    /** The main calculation of proximity values, called from both 
     *  evalTermsAnd and evalTermsSor. 
     *  Works through the sorted position columns, always advancing 
     *  the column holding the lowest position. 
     *  Passages are scored by their penalty and stored in the 
     *  accumulator pas at position p, with their positions if 
     *  keepPositions is set. 
     *@return true if any passages added
     */   
    protected boolean checkDocument(
		PAS pas, int fieldID, int p, int doc, float origScore, 
		int[][] columns, int[] lens, float[][] termPens, 
		boolean ocColumn[], float[] missP, float[] hFMissP, 
		boolean[] hF, int fStart, int fEnd, int highFreq, 
		String[] queryTerms)
    {
	int minCol = -1;
	int maxPos = Integer.MIN_VALUE;
	int[] currPos = new int[columns.length];
	int[] tops = new int[columns.length];
	float[] topTermPens = new float[columns.length];
	int nAdded = 0;
	boolean first = true;
	int[][] passages = null;
	String passTerms[][] = null;
	float[] scores = null;
	int nPass = 0;
	float minPenalty = Float.MAX_VALUE;
	boolean addedPassages = false;
	int prevTop = -1;

	// identify highest position and initialize tops
	for ( int i=0; i<columns.length; i++ ) {
	    tops[i] = -1;
	    // A one-char column has no positions of its own. It is placed one past the previous
	    // column, so a previous top of 12 gives 13. A previous top of -1 or 0 is copied as is.
	    if( !ocColumn[i] ) {
		if( lens[i] > 0 ) {
		    tops[i] = columns[i][0];
		}
		if( tops[i] > maxPos ) {
		    maxPos = tops[i];
		}
	    } else {
		// a one-char column follows the previous column
		tops[i] = (prevTop>0 ? (prevTop+1) : prevTop);
	    }
	    prevTop = tops[i];
	}

	// main loop, repeated for each possible alignment of terms in window
	topLoop:
	while( true ) {

	    // advance the column that held the lowest position
	    if( minCol!=-1 ) {
	    	int pos = currPos[minCol];
		if( pos >= lens[minCol] ) {
		    // done with this column for the document
		    tops[minCol] = -1;
		} else {
		    // reset the top value
		    int newPos = columns[minCol][pos];
		    tops[minCol] = newPos;
		    topTermPens[minCol] = (termPens==null ? 0f : termPens[minCol][pos]);
		    int nc = minCol+1;
		    if( nc<ocColumn.length && ocColumn[nc] ) {
			tops[nc] = newPos + 1;
		    }

		    if( newPos > maxPos ) {
			maxPos = newPos;
		    }
		}
	    }

	    // find the lowest position and the penalties for 
	    // term penalties and missing columns
	    int nMissing = 0;
	    int minPos = Integer.MAX_VALUE;
	    float penalty = 0.0f;
	    minCol = 0;
	    prevTop = -1;
	    for ( int i=0; i<tops.length; i++ ) {
		int currTop = tops[i];
		// Only positions above zero count as present. Anything else, including -1 for an exhausted
		// column, is charged as missing.
		if ( currTop > 0 ) {
		    // ok, use this column
		    if( currTop < minPos ) {
			minCol = i;
			minPos = currTop;
		    }
		    penalty += topTermPens[i];
		} else {
		    nMissing++;
		    if( hF[i] ) {
			penalty += hFMissP[i];
		    } else {
			penalty += missP[i];
		    }
		    // More than maxMissingCols absent columns ends the scan of this whole document, not
		    // just this alignment.
		    if( nMissing > maxMissingCols ) {
			return addedPassages;
		    }
		}
		prevTop = currTop;
	    }
	    if ( nMissing == columns.length ) {
		// no more columns on which to work
		return addedPassages;
	    }
	    // maxPos never decreases, so cover runs from the lowest current top to the largest
	    // position read so far. For example, tops 14, 17, 15 give cover 3.
	    int cover = maxPos - minPos;

	    if ( cover <= maxWindow && cover >= minWindow ) {

    		// test condition for ordered query
    		if ( qs.inOrder ) {
    		    for ( int i=0; i<tops.length; i++ ) {
    			int pos = tops[i];	    
			if ( pos >= 0 ) {
			    for ( int j=i+1; j<tops.length; j++ ) {
				int pos2 = tops[j];
				if ( pos2 >= 0 ) {
				    if ( pos > pos2 ) {
					// An earlier column may never sit at a later position than a later column.
					// Advancing the lowest column searches for the next alignment.
					currPos[minCol]++;
					// out of order
					continue topLoop;
				    } else if ( pos == pos2 ) {
					// One word cannot fill two columns, so the later column moves on and the
					// earlier one keeps the position.
					minCol = j;
					// same position, advance the later column
					currPos[minCol]++;
					continue topLoop;
				    }
				}
			    }
    			}
    		    }
    		} else {
		    // check every pair against every other pair
    		    for ( int i=0; i<tops.length; i++ ) {
    			int pos = tops[i];	    
			if ( pos >= 0 ) {
			    int j=i+1;
			    while ( j<tops.length ) {
				int pos2 = tops[j];
				if ( pos2 >= 0 && pos == pos2 ) {
				    break;
				}
    				j++;
			    }
			    if ( j<tops.length ) {
				boolean oc1 = ocColumn[i];
				boolean oc2 = ocColumn[j];
				if( oc1 && oc2 ) {
				    if( !oc2 ) {
					minCol = j;
					currPos[minCol]++;
				    } else {
					// advance this column 
					currPos[minCol]++;
				    }
				    continue topLoop;
				}
				// When only the second column of the pair is one-char, the first is advanced,
				// because the one-char position is derived from its neighbour. Otherwise the later
				// column is advanced.
				if( oc2 ) { 
				    minCol = i;
				    currPos[minCol]++;
				    continue topLoop;
				} else {
				    minCol = j;
				    // same position, advance the later column
				    currPos[minCol]++;
				    continue topLoop;
				}
			    }
			} 
		    }
		}
		    
		// calculate proximity with out-of-orderness
		penalty += calcPenalty( tops, gapPenalty, oooPenalty );
		
		if( penalizeNonCovering && fStart>0 ) {
		    // Example: field 10..30 and passage 12..25 add (2 + 5) * 0.1 = 0.7. This applies only
		    // when fStart > 0, so calls passing 0 or -1 are never charged.
		    penalty += ((minPos - fStart) * gapPenalty) + ((fEnd - maxPos) * gapPenalty);
		}
		
		// discard passages with too high a penalty
		if( penalty >= 100f ) {
		    currPos[minCol]++;
		    continue;
		}
		
		// want to find minimum penalty for each passage
		if( qs.keepPositions || penalty < minPenalty ) {
		    // Only a strictly lower penalty rewrites slot p, so pas ends up holding the best
		    // passage. With keepPositions, the tops of every qualifying alignment are stored as
		    // well.
		    if( penalty < minPenalty ) {
			minPenalty = penalty;
			// A penalty of 100 would give score 0. For example, penalty 12.5 gives 0.875.
			float score = (100f - penalty)/100f;
			if( qs.fullMult != null ) {
			    score *= qs.fullMult[fieldID];
			    // maxScore tracks scores raised above 1 by a field multiplier. eval divides by it
			    // when it exceeds 1.
			    if( score > maxScore ) {
				maxScore = score;
			    }
			}
			pas.add( p,doc,score );
		    }
		    if( qs.keepPositions ) {
			pas.accums.add( p,tops );
		    }
		}
		addedPassages = true;
		// No alignment can do better than zero penalty, so the sweep stops early unless all
		// positions are wanted.
		if( penalty == 0f && !qs.keepPositions ) {
		    break;
		} 
		currPos[minCol]++;
		continue; 

	    } else {
		// not within window
		currPos[minCol]++;
		continue; 
	    }
	}
	return addedPassages;
    }

        
    /** Assesses two lists of passages, to see if they are compatible, and if
     *  so, returns the lowest penalty found (as positive score),
     *  or -1f if no match found. 
     *  Positions are stored in res if keepPositions is set. 
     *@param s1 first set of passages to consider
     *@param p1 passage number (they are stored in a long array) to consider
     *@param s2 second set of passages to consider
     *@param p2 passage number (they are stored in a long array) to consider
     *@param res result (of iterating over two groups), pre-created
     *@param resPos where to place the result in res
     */
    protected float checkPassages
	(PAS.ArrayGroup s1, int p1, 
	 PAS.ArrayGroup s2, int p2, 
	 PAS.ArrayGroup res, int resPos) 
    {
	boolean goodPos = false;
	float minScore = Float.MAX_VALUE;

	// test holds the s1 passage followed by the s2 passage, in the layout calcPenalty reads.
	int[] test = new int[s1.passWidth + s2.passWidth];

	// The passages of one document lie back to back in pass, passWidth ints each, from pB[p] up to
	// pE[p].
	for( int i1=s1.pB[p1]; i1<s1.pE[p1]; i1+=s1.passWidth ) {
	    int l1 = i1+s1.passWidth;
	    int max1 = Integer.MIN_VALUE;
	    int min1 = Integer.MAX_VALUE;
	    int tp = 0;
	    for( int i = i1; i<l1; i++ ) {
		int p = s1.pass[i];
		if( p<min1) { min1 = p; }
		if( p>max1) { max1 = p; }
		test[tp++] = p;
	    }
	    pairLoop:
	    for( int i2=s2.pB[p2]; i2<s2.pE[p2]; i2+=s2.passWidth ) {
		int l2 = i2+s2.passWidth;
		int max2 = Integer.MIN_VALUE;
		int min2 = Integer.MAX_VALUE;
		tp = s1.passWidth;
		for( int i = i2; i<l2; i++ ) {
		    int p = s2.pass[i];
		    if( p<min2) { min2 = p; }
		    if( p>max2) { max2 = p; }
		    test[tp++] = p;
		}
		// for ordered queries the first passage must come first
		if( qs.inOrder ) {
		    // A pair is skipped when the second passage starts before the first.
		    if( min1 > min2 ) {
			continue;
		    }
		}

		// ensure no positions of the two passages are equal
		for( int i=0; i<s1.passWidth; i++ ) {
		    // A pair sharing any position is skipped.
		    for( int j=s1.passWidth; j<test.length; j++ ) {
			if( test[i] == test[j] ) {
			    continue pairLoop;
			}
		    }
		}
		
		int lmin,lmax,rmin,rmax;
		
		if( min1>min2 ) {
		    lmin = min2; lmax = max2; rmin = min1; rmax = max1;
		} else {
		    lmin = min1; lmax = max1; rmin = min2; rmax = max2;
		} 
		
		// A pair qualifies when the passages overlap or when their joint span rmax-lmin lies
		// within [minWindow, maxWindow]. Overlap never counts under the wildcard mode, so there
		// rmax-lmin is at most maxWindow and the run built below always fits in maxWindow+1 slots.
		if( !( (!isAsianWildcard && rmin<=lmax) ||
		       ( ((rmax-lmin) <= maxWindow) && ((rmax-lmin) >= minWindow) ) ) ) {
		    continue; 
		}
		
		if( isAsianWildcard ) {
		    // The wildcard result is every position from lmin to rmax. For example, lmin 4 and
		    // rmax 7 give 4,5,6,7, with the remaining slots left unfilled.
		    int[] temp = new int[maxWindow+1];
		    for( int i=lmin,j=0; i<=rmax; i++,j++ ) {
			temp[j] = i;
		    }
		    res.add(resPos, temp);
		    goodPos = true;
		    continue; 
		}

		float newScore = calcPenalty( test,gapPenalty,oooPenalty );
		if( newScore < minScore ) {
		    minScore = newScore;
		}
		if( qs.keepPositions ) {
		    res.add(resPos, test);
		}
	    }
	}

	// Example: best penalty 20 gives 0.8. -1 means no pair qualified.
	return minScore < Float.MAX_VALUE ? ((100f - minScore) / 100f) : -1f;
    }

    
    /**
     * Intersects two accumulator sets partition by partition, 
     * including their positional data. set1 is modified and returned.
     */
    protected AccumulatorSet intersect
	( AccumulatorSet set1, AccumulatorSet set2,
	  int minw, int maxw, boolean inO)
    {
	PAS.ArrayGroup s1,s2;

	// When both sets are negative, the whole job goes to AccumulatorSet.intersect with mode 3.
	if (set1.negative && set2.negative) {
	    set1.intersect(set2,3);
	    return set1;
	}

	for( int i=0; i<parts.length; i++ ) {
	    // A partition missing from a negative set1 takes set2's. One missing from set2 is dropped
	    // unless both sets are negative.
	    if( set1.accums[i]==null ) {
		if( set1.negative ) {
		    set1.accums[i] = set2.accums[i];
		}
	    } else if( set2.accums[i]==null ) {
		if( !set2.negative || !set1.negative ) {
		    set1.accums[i] = null;
		}
	    } else {
		s1 = set1.accums[i].accums;
		s2 = set2.accums[i].accums;
	    
		if( s1==null || s2==null ) {
		    set1.accums[i] = null;
		} else {
		    // Without positions on both sides, equal documents take the higher score. With
		    // positions, checkPassages decides the match and the score.
		    boolean andOnly = (s1.pass==null || s2.pass==null);
		    
		    if( !andOnly && qe.operator == 19 ) {
			// This overwrites the maxWindow field itself, so every later check in this Proximity
			// uses it too. For example, widths 2 and 3 give 5.
			maxWindow = set1.width+set2.width;
		    } 
		    
		    PAS.ArrayGroup res = 
			set1.accums[i].getAG( (!set1.negative && !set2.negative) ? 
					      // intersection, so just take min
					      Math.min(s1.size, s2.size) : 
					      // otherwise take max
					      Math.max(s1.size, s2.size) 
					    );

		    int rp = 0;		
		    int i1,i2;
		
		    // The merge assumes both doc arrays are ascending. -1 slots are skipped.
		    for( i1=0,i2=0; i1<s1.l && i2<s2.l; ) {
			int d1 = s1.docs[i1];
			if( d1 == -1 ) {
			    i1++;
			    continue;
			}
			int d2 = s2.docs[i2];
			if( d2 == -1 ) {
			    i2++;
			    continue;
			}
			if( d1<d2 ) {
			    // A negative set2 works as an exclusion: documents found only in set1 are kept,
			    // and documents in both are dropped.
			    if( set2.negative ) {
				if( s1.pass != null ) {
				    res.add(rp, s1.pass, s1.passWidth, s1.pB[i1], s1.pE[i1] );
				}
				res.docs[rp] = d1; res.scores[rp++] = s1.scores[i1];
			    }
			    i1++;
			} else if( d1>d2 ) {
			    if( set1.negative ) {
				if( s2.pass != null ) {
				    res.add( rp, s2.pass, s2.passWidth, s2.pB[i2], s2.pE[i2] );
				}
				res.docs[rp] = d2; res.scores[rp++] = s2.scores[i2];
			    }
			    i2++;
			} else {
			    // equal docs
			    if( !set1.negative && !set2.negative ) {
				// A shared document survives only when neither set is negative.
				if( andOnly ) {
				    if( s1.pass != null ) {
					res.add( rp, 
						 s1.pass, s1.passWidth,
						 s1.pB[i1], s1.pE[i1] );
				    }
				    if( s2.pass != null ) {
					res.add( rp, 
						 s2.pass, s2.passWidth,
						 s2.pB[i2], s2.pE[i2] );
				    }
				    float sc1 = s1.scores[i1];
				    float sc2 = s2.scores[i2];
				    res.docs[rp] = d1;
				    res.scores[rp++] = (sc1>sc2 ? sc1 : sc2);
				} else {
				    float ns = checkPassages(s1, i1, s2, i2, res, rp);
				    if( ns > 0 ) {
					res.docs[rp] = d1;
					res.scores[rp++] = ns;
				    }
				}
			    }
			    i1++;
			    i2++; 
			}
		    }
		    
		    // empty out other list if negative flag
		    if( set2.negative && i1<s1.l ) {
			for( int j=i1; j<s1.l; j++ ) {
			    int d1 = s1.docs[j];
			    if( d1 != -1 ) {
				if( s1.pass != null ) {
				    res.add( rp,s1.pass, s1.passWidth,s1.pB[j], s1.pE[j] );
				}
				res.docs[rp] = d1; res.scores[rp++] = s1.scores[j];
			    }
			}
		    } 
		    if( set1.negative && i2<s2.l ) {
			for( int j=i2; j<s2.l; j++ ) {
			    int d1 = s2.docs[j];
			    if( d1 != -1 ) {
				if( s2.pass != null ) {
				    res.add( rp,s2.pass, s2.passWidth,s2.pB[j], s2.pE[j] );
				}
				res.docs[rp] = d1; res.scores[rp++] = s2.scores[j];
			    }
			}
		    }
		    
		    res.size = rp;
		    res.l = rp;
		    set1.accums[i].accums = res;
		}
	    }
	}
	// The widths add up, since the result now spans the columns of both sets.
	set1.width = set1.width + set2.width;

	return set1;
    }
    
	
    /** Carries out optimized calculations on a 
     *  degenerate (single-term) proximity operator. 
     *  This is list manipulation, rather than the 
     *  loops of an ordinary proximity calculation. 
     */
    protected AccumulatorSet oneTermOptimization( long timeLimit )
    {
	EntryIterator ei;
	AccumulatorSet ret;
	PAS pas,restrict;
	PAS.ArrayGroup column,term,merge,temp;
	Object o;
	int p,d,nDocs,tp,n;
	int[][] pass;
	int[] w;
	SearchTerm st;
	PostingsIterator pi;
	
	// prepare accumulator object
	ret = qev.makeSet();

	// start with first partition
	for ( p=0; p<parts.length; p++ ) {
	    DiskPartition currPart = parts[p];
	    pas = ret.getPAS(currPart);
	    // The term list is unioned from column into merge and the two are then swapped, so column
	    // always holds the running union.
	    column = pas.getAG(1);
	    term = pas.getAG(1);
	    merge = pas.getAG(1);
	    // add additional terms
	    for ( Iterator iter=eis.iterator(); iter.hasNext(); ) {
		ei = (EntryIterator) iter.next();
		while ( ei.next() ) {
		    if( ei.getPartition() != currPart ) {
			continue;
		    }
		    o = ei.getElement();
		    if( o instanceof SearchTerm ) {
			st = (SearchTerm) o;
			pi = st.iterator(null, null);
			nDocs = st.getNDocs();
			if ( pi == null ) {
			    continue;
			}
			tp = 0;
			// Sized for every document of the term, the most the loop below can write.
			term.resize(nDocs);

			while( pi.next() ) {
			    d = pi.getDoc();
			    // Without keepPositions, every document of the term scores 1.
			    if( !qs.keepPositions ) { 
				term.docs[tp] = d;
				term.scores[tp++] = 1.0f;
				continue;
			    }
			    w = pi.getWords();
			    n = w[0];
			    // A document is kept only if some position sits exactly on a field start, a field
			    // end, or, for mustSpan, both at once (a field one word long).
			    if( mustBegin || mustFinish || mustSpan ) {
				int[][] seData = pi.getFieldSEData();
				if( seData == null ) {
				    continue;
				}
				boolean good = false;
				seLoop:
				for ( int j=0; j<seData.length; j++ ) {
				    int[] se = seData[j];
				    int nR = se[0] * 2;
				    for ( int k=1; k<=nR; k += 2 ) {
					int fStart = se[k];
					int fEnd = se[k + 1];
					for ( int l=1; l<=n; l++ ) {
					    int curr = w[l];
					    if( 
					      (mustBegin && curr==fStart) || 
					      (mustFinish && curr==fEnd) || 
					      (mustSpan && curr==fStart && curr==fEnd) ) {
					      good = true;
					      break seLoop;
					  }
				      }
				  }
			      }
			      if( !good ) {
				  continue;
			      }
			  } else {
			      pass = new int[n][1];
			      String[][] qt = new String[n][1];
			      for ( int j=1,k=0; j<=n; j++,k++ ) {
				  pass[k][0] = w[j];
				  qt[k][0] = st.getName();
			      }
			  }
			  term.docs[tp] = d;
			  term.scores[tp++] = 1.0f;
			}
			term.l = tp; term.size = tp;
			
			PAS.union(column,term,merge,false,false,PAS.MAX);
			temp = column; column = merge; merge = temp;
			// Returns at once; the union built so far for this partition is not assigned to pas.
			if( timeLimit>0 && System.currentTimeMillis() > timeLimit ) {
			    return ret;
			}
		    }
		}
		// Resetting lets the next partition scan the whole list again from the start.
		ei.reset();
	    }
	    // assign the new column to the accumulator set
	    pas.accums = column;
	    if ( otherSets!=null ) {
		// otherSets for this partition
		restrict = otherSets.getPAS(currPart);
		if ( restrict != null ) {
		    // Restricts this partition to documents of the partial result sets.
		    pas.intersect(restrict,3);
		}
	    }
	}
	
	return ret;
    }
    

    /** Calculate the penalty for an instance of terms in a window. 
     */
    protected static float calcPenalty( int[] posns, float gap, float ooo )
    {
	float penalty = 0f;
	// Example with gap 0.1 and ooo 0.25: positions 5,7,6. 5 to 7 skips one word (0.1); 7 to 6
	// steps back one (0.1 + 0.25); total 0.45. Negative positions are skipped.
	int prev = posns[0];
	
	for ( int i=1; i<posns.length; i++ ) {
	    int pos = posns[i];	    
	    if ( pos >= 0 ) {
		// A previous position of 0 adds nothing for the following pair.
		if( prev > 0 ) {
		    int diff = pos - prev;
		    if ( diff < 0 ) {
			penalty += ((-diff) * gap) + ooo;
		    } else if ( diff > 1 ) {
			penalty += ((diff-1) * gap);
		    }
		}
		prev = pos;
	    }
	}
	return penalty;
    }

    
    public static String printTops( int[] tops )
    {
	StringBuffer b = new StringBuffer();
	for ( int i=0; i<tops.length; i++ ) {
	    b.append(" "+tops[i]);
	}
	return b.toString();
    }
    
    protected static String printCols( int[][] columns, int[] lens )
    {
	StringBuffer b = new StringBuffer();
	int maxLen = 0;
	for ( int i=0; i<lens.length; i++ ) {
	    if ( lens[i] > maxLen ) {
		maxLen = lens[i];
	    }
	}
	
	for ( int i=0; i<maxLen; i++ ) {
	    for ( int j=0; j<columns.length; j++ ) {
		if ( i < lens[j] ) {
		    b.append("  "+columns[j][i]);
		} else {
		    b.append("  -1");
		}
	    }
	    b.append('\n');
	}

	return b.toString();
    }
    

    /** For adding a word to the initial closed class word list
     */
    protected static void addClosedClassWord(String w)
    {
	// The map is static and shared by all instances, so additions lock on it.
	synchronized ( closedClass ) {
	    closedClass.put(w,mv);
	}
    }
    
    /**
     * These are static, so a change affects every Proximity. The gap penalty is charged per
     * skipped word; the out-of-order penalty is added per backward step.
     */
    public static float gapPenalty = 0.1f;
    public static float oooPenalty = 0.25f;
    public boolean ignoreClosedClass = false;
    public boolean penalizeNonCovering = false;

    /** Variables **/
    protected QueryEvaluator    qev;
    protected QueryElement      qe;
    protected QueryStatus       qs;
    protected boolean           noFieldCross;

    protected List eis;
    protected List ocs;
    protected List sets;

    protected AccumulatorSet    otherSets;
    protected AccumulatorSet    inSet;

    protected DiskPartition[]   parts;

    protected float             maxScore;

    protected int               width;          // total terms
    protected int               minWindow;      // minimum size of window 
    protected int               maxWindow;      // maximum size of window 
    protected int               maxMissingCols;
    protected boolean           andTerms;       // for handling AND-like calls

    protected boolean           mustBegin;
    protected boolean           mustFinish;
    protected boolean           mustSpan;
    protected boolean           isAsianWildcard;

    protected boolean stopAfterFirst;

    /** Constants */
    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "PRX";
    /**
     * Number of documents between clock reads in the evaluation loops.
     */
    protected static final int iterCheck = 250;

    /**
     *  Closed class (stop) word list
     */
    protected static Map closedClass;  
    /**
     *  Marker value stored for each closed class word
     */
    protected static Integer mv = new Integer(1);

    static {
	closedClass = new HashMap();
	closedClass.put("a",mv);
	closedClass.put("an",mv);
	closedClass.put("and",mv);
	closedClass.put("for",mv);
	closedClass.put("from",mv);
	closedClass.put("he",mv);
	closedClass.put("i",mv);
	closedClass.put("in",mv);
	closedClass.put("is",mv);
	closedClass.put("it",mv);
	closedClass.put("it",mv);
	closedClass.put("me",mv);
	closedClass.put("of",mv);
	closedClass.put("on",mv);
	closedClass.put("or",mv);
	closedClass.put("she",mv);
	closedClass.put("the",mv);
	closedClass.put("they",mv);
	closedClass.put("to",mv);
	closedClass.put("us",mv);
	closedClass.put("we",mv);
	closedClass.put("with",mv);
	closedClass.put("you",mv);
	closedClass.put("your",mv);
    }
	
}
