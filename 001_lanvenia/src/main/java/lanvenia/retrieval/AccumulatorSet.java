/*
 * Keeps one accumulator (PAS) per disk partition, stored in an array aligned index-for-index with
 * a sorted copy of the partitions, and combines them with entry iterators or other sets by union
 * and intersection. Negated sets store the documents they exclude, and mixed cases are rewritten
 * with De Morgan's laws. Raw scores are mapped into [0,1] once, by a scheme chosen through static
 * settings, before sets are combined or weighted. Hits are then paged out through a bounded
 * MinHeap, or, for negated sets, by scanning every document number in each partition. The
 * negative, strict, index-name and column settings are pushed down into every existing PAS.
 */
package lanvenia.retrieval;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lanvenia.indexer.DiskPartition;
import lanvenia.indexer.EntryIterator;
import lanvenia.indexer.PostingsIterator;
import lanvenia.util.BitBuffer;
import lanvenia.util.MinHeap;
import lanvenia.util.NovaLog;
import lanvenia.util.Orderable;
import lanvenia.util.Util;

/**An AccumulatorSet holds all the information for a possibly boolean
 * expression of a search.
 *
 */
public class AccumulatorSet implements Orderable, Comparator, Cloneable{

    /**
     * Used only by merge, which fills parts and accums itself; gamma correction is on by default
     * here as in the public constructor.
     */
    private AccumulatorSet() {
	gammaCorrect = true;
    }

    /**Create a new AccumulatorSet.
     *
     * <br>P is the set of DiskPartitions on  which this accumulator set will be produced.
     * This class will make of copy of the array p and sort the partitions.
     *
     * <br>c is the collection-wide statistics for the this search.
     */
    public AccumulatorSet(DiskPartition[] p, CollectionStats c, SortPreferenceElement[] sP, boolean nfc){
	sortPref = sP;
	stats = c;
	gammaCorrect =true;
	noFieldCross = nfc;
	// A null preference, or a single preference whose first field path is "score", means plain
	// score order; its direction defaults to false (decreasing) when no preference is given.
	if (sortPref == null || (sortPref.length==1 && sortPref[0].fieldPath[0].equals("score"))) {
	    scoreSort = true;
	    if (sortPref != null)
		simpleSortDir = sortPref[0].increasing;
	    else
		simpleSortDir = false;
	}
	else {
	    // For field sorting only the first component of each field path is kept, with the
	    // directions in a parallel array.
	    sortFields = new String[sortPref.length];
	    sortDirs = new boolean[sortPref.length];
	    for (int i=0; i<sortPref.length; i++){
		sortDirs[i]= sortPref[i].increasing;
		sortFields[i]= sortPref[i].fieldPath[0];
	    }
	}
	
	// With a null array, parts and accums stay null and setCombine stays 0, so add() matches no
	// case and does nothing.
	if (p != null){
	    // Sorting the clone fixes the index order: two sets combined by union or intersect pair
	    // their accumulators by index, so both must be built over the same partitions.
	    parts = p.clone();
	    Util.sort(parts);
	    accums = new PAS[parts.length];
	    setCombine = AccumulatorSet.INCLUSIVE;
	    scoreCombine = AccumulatorSet.SUM;
	}
    }

    /**
     * Only accumulators that already exist are updated; getPAS copies the flag into ones it
     * creates later.
     */
    protected void setNegative(boolean v){
	negative = v;
	if (accums != null)
	    for (int i=0; i<accums.length; i++)
		if (accums[i] != null) accums[i].negative = v;
    }

    protected void setStrict(boolean v){
	strictBoolean = v;
	if (accums != null)
	    for (int i=0; i<accums.length; i++)
		if (accums[i] != null) accums[i].strictBoolean = v;
    }

    /** Set index name
     */
    public void setIndexName(String n){
	indexName = n;
	if (accums != null)
	    for (int i=0; i<accums.length; i++)
		if (accums[i] != null) accums[i].indexName = n;
    }

    public String getIndexName () {
        return indexName;
    }

    /**Set the list of columns to be collected.
     */
    protected void setColumns(List l){
	width = l.size();
	columns = l;
	if (accums != null)
	    for (int i=0; i<accums.length; i++)
		if (accums[i] != null) accums[i].columns = l;
    }

    /**
     * Partitions are matched by identity, not equals; the PAS is created lazily, and null is
     * returned for a partition outside this set.
     */
    protected PAS getPAS(DiskPartition p){
	for (int i=0; i<parts.length; i++)
	    if (parts[i] == p) {
		if (accums[i] == null) {
		    accums[i] = new PAS(parts[i]);
		    accums[i].negative = negative;
		}
		return accums[i];
	    }
	return null;
    }


    /** Add another entry iterator to this accumulator set,
     * using the current set and score combining methods.
     * This should be used for conjonction and disjonction clauses.
     */
    public void add(EntryIterator ei) {
	// EXCLUSIVE means conjunction (intersect), INCLUSIVE disjunction (union); any other value adds
	// nothing.
	switch(setCombine){
	case AccumulatorSet.EXCLUSIVE: intersect(ei, scoreCombine, false); break;
	case AccumulatorSet.INCLUSIVE: union(ei, scoreCombine, false); break;
	}
    }

    /** Add another accumulator to this accumulator set,
     * using the current set and score combining methods.
     * This should be used for conjonction and disjonction clauses.
     */
    public void add(AccumulatorSet s){
	switch(setCombine){
	case AccumulatorSet.EXCLUSIVE: 
	    intersect(s, scoreCombine);
	    break;
	case AccumulatorSet.INCLUSIVE: 
	    union(s, scoreCombine); 
	    break;
	}
    }


    /** Union this Accumulator set with an entryIterator.
     * If cache is true, don't throw away existing set.
     * If the entryIterator has simple entries (not representing partitions) then normalize scores first.
     */
    public void union(EntryIterator ei, int combine, boolean cache){
	if (ei.getSimple()) normalizeScores();
	// For each partition the whole iterator is rescanned from reset and the matching elements are
	// copied into a cleared clone, so cost grows with partitions times entries.
	EntryIterator thisPart = (EntryIterator)ei.clone();
	for (int i=0; i<parts.length; i++){
	    DiskPartition currPart = parts[i];
	    thisPart.clear();
	    ei.reset();
	    while (ei.next()){
		DiskPartition p = ei.getPartition();
		if (p == currPart) thisPart.add(ei.getElement());
	    }
	    thisPart.done();
	    // A partition with no entries keeps its existing accumulator unchanged, as a union
	    // requires.
	    if (thisPart.size() == 0) continue;

	    if (accums[i] == null)
		accums[i] = new PAS(currPart);

	    accums[i].union(thisPart, combine, cache);
	}
    }

    /** Union this Accumulator set with another.
     * If either set is normalized, both sets are normalized first (but not renormalized).
     */
    public void union(AccumulatorSet s, int combine){
	// Both sides are brought into the [0,1] range so summed or compared scores are on one scale.
	if (normalized || s.normalized){
	    normalizeScores();
	    s.normalizeScores();
	}
	if (!negative && !s.negative){
	    for (int i=0; i<parts.length; i++){
		// A partition present only in s gets a clone of s's accumulator, so later changes here do
		// not alter s.
		PAS s1 = accums[i];
		PAS s2 = s.accums[i];
		
		if (s2 != null){
		    if (s1 == null)
			accums[i] = (PAS)s2.clone();
		    else{
			accums[i].union(s2, combine);
		    }
		}
	    }
	    // The result can be gamma-corrected, or must keep fields apart, if either operand asked
	    // for it.
	    gammaCorrect = gammaCorrect || s.gammaCorrect;
	    noFieldCross = noFieldCross || s.noFieldCross;
	    return;
	}
	else if (!negative && s.negative){
	    // A | !B is computed as !(!A & B): this is flagged negated and s positive, they are
	    // intersected, then the result is marked negated and s is restored.
	    setNegative(true);
	    s.setNegative(false);
	    intersect(s, combine);
	    setNegative(true);
	    s.setNegative(true);
	    return;
	}
	else if (negative && !s.negative){
	    // !A | B is computed as !(A & !B), with this positive and s negated during the
	    // intersection, and s's flag restored afterwards.
	    setNegative(false);
	    s.setNegative(true);
	    intersect(s, combine);
	    setNegative(true);
	    s.setNegative(false);
	    return;
	}
	else if (negative && s.negative){
	    // !A | !B is computed as !(A & B).
	    setNegative(false);
	    s.setNegative(false);
	    intersect(s, combine);
	    setNegative(true);
	    s.setNegative(true);
	    return;
	}
	gammaCorrect = gammaCorrect || s.gammaCorrect;
	noFieldCross = noFieldCross || s.noFieldCross;
    }    


    /** Intersect this Accumulator set with an entryIterator.
     * If cache is true, don't throw away existing set.
     * If the entryIterator has simple entries (not representing partitions) then normalize scores first.
     */
    public void intersect(EntryIterator ei, int combine, boolean cache){
	if (ei.getSimple()) normalizeScores();
	EntryIterator thisPart = (EntryIterator)ei.clone();
	for (int i=0; i<parts.length; i++){
	    DiskPartition currPart = parts[i];
	    thisPart.clear();
	    ei.reset();
	    while (ei.next()){
		DiskPartition p = ei.getPartition();
		if (p == currPart) thisPart.add(ei.getElement());
	    }
	    thisPart.done();
	    // No entries for this partition means no document in it can survive the intersection.
	    if (thisPart.size() == 0){
		accums[i] = null;
	    }
	    else{
		if (accums[i] == null)
		    accums[i] = new PAS(currPart);
		accums[i].intersect(thisPart, combine, cache);
	    }
	}
    }


    /** Intersect this Accumulator set with another.
     * If either set is normalized, both sets are normalized first (but not renormalized).
     */
    public void intersect(AccumulatorSet s, int combine){
	if (normalized || s.normalized){
	    normalizeScores();
	    s.normalizeScores();
	}
	if (negative && s.negative){
	    // !A & !B computed by !(A|B)
	    setNegative(false);
	    s.setNegative(false);
	    union(s, combine);
	    setNegative(true);
	    s.setNegative(true);
	    return;
	}
	for (int i=0; i<parts.length; i++){
	    PAS s1 = accums[i];
	    PAS s2 = s.accums[i];

	    // With this set negated, a missing accumulator stands for every document, so the
	    // intersection is s's accumulator.
	    if (s1 == null){
		if (negative) accums[i] = s2;
	    }
	    else if (s2 == null){
		if (!s.negative) accums[i] = null;
	    }
	    else{
		accums[i].intersect(s2, combine);
	    }
	}
	// Once the both-negated case is handled, an intersection with a positive operand is a positive
	// set.
	setNegative(false);
	gammaCorrect = gammaCorrect || s.gammaCorrect;
	noFieldCross = noFieldCross || s.noFieldCross;
    }


    /** Weight the scores of all items in an AccumulatorSet.
     * Scores are normalized first.
     */
    protected void weight(float w){
	normalizeScores();
	// A negated set stores no scores for its hits, so the weight is kept and applied to each hit
	// in getNegativeHits.
	if (negative)
	    negativeWeight *= w;
	else{
	    if (accums == null) return;
	    for (int i=0; i<accums.length; i++){
		PAS ps = accums[i];
		if (ps == null) continue;
		for (int j=0; j<ps.accums.scores.length; j++){
		    ps.accums.scores[j] *= w;
		}
	    }
	}
    }


    /** Normalize the scores of this AccumulatorSet into the [0,1] range.
     * Only normalize if normalized is false, otherwise do nothing.
     */
    protected  void normalizeScores(){
	// Normalization runs at most once; union, intersect and merge call it freely because of this
	// guard.
	if (normalized) return;
	if (negative){
	    normalized = true;
	    return;
	}
	if (accums == null){
	    normalized = true;
	    return;
	}
	// In strict boolean mode every stored document scores exactly 1.
	if (strictBoolean){
	    for (int i=0; i<accums.length; i++){
		PAS ps = accums[i];
		if (ps == null) continue;
		for (int j=0; j<ps.accums.l; j++)
		    ps.accums.scores[j] = 1.0f;
	    }
	    normalized = true;
	    return;
	}
	// normType is static, so the scheme is shared by every set; unknown values fall back to the
	// sigmoid scheme.
	switch(normType){
	case AccumulatorSet.EXP: 
	    expNormalization(); 
	    break;
	case AccumulatorSet.GAMMA: 
	    gammaNormalization(); 
	    break; 
	case AccumulatorSet.OLD: 
	    oldBooleanNormalization(); 
	    break;  
	// NONE keeps raw scores but still marks the set normalized so it is not attempted again.
	case AccumulatorSet.NONE: 
	    break;  
	case AccumulatorSet.SIGMOID: 
	    sigmoidBooleanNormalization(); 
	    break;        
	case AccumulatorSet.SIMPLE:
	    simpleBooleanNormalization(); 
	    break;
	default: 
	    sigmoidBooleanNormalization();  
	    break;
	}
	normalized=true;
    }


    /** Normalize the scores of this AccumulatorSet into the [0,1] range
     * using the given max score.
     */
    protected  void normalizeByMax(float max){
	if (accums != null){
	    for (int i = 0; i < accums.length; i++){
		PAS ps = accums[i];
		if (ps == null) continue;
		for (int j = 0; j < ps.accums.l; j++){
		    // Every slot up to l is divided, removed ones included; a max of 0 produces Infinity
		    // or NaN scores.
		    ps.accums.scores[j] = ps.accums.scores[j] / max;
		}
	    }
	}
	normalized = true;
    }


    protected void simpleBooleanNormalization(){
	// Starts at the smallest positive float, so with no accumulators the term count is effectively
	// zero.
	float maxTerms = Float.MIN_VALUE;
	for (int i=0; i<accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    if (ps.nTerms > maxTerms)
		maxTerms = ps.nTerms ;
	}
	// Theoretical best score ln(nDocs)·t·avgLen/(2t+avgLen): nDocs 1000, t 2, avgLen 100 gives
	// 6.908·200/104 ≈ 13.28, so a raw 6.64 becomes 0.5.
	float maxPossibleScore = (float)Math.log(stats.nDocs) * (maxTerms * stats.avgLen / (2.0f * maxTerms + stats.avgLen));
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		// A docs value of -1 marks a removed slot; every scan skips it.
		if (ps.accums.docs[j] == -1) continue;
		float f = ps.accums.scores[j] / maxPossibleScore;
		// Dropped entries are marked -1 and size decremented rather than compacted. With the
		// default cut of negative infinity nothing is dropped.
		if (f < cut){
		    ps.accums.docs[j] = -1;
		    ps.accums.size--;
		}
		else
		    ps.accums.scores[j] = f;
	    }
	}
    }


    protected float getMaxScore(){
	// Float.MIN_VALUE is the smallest positive float, returned when no live entry exists.
	float max = Float.MIN_VALUE;
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		if (ps.accums.docs[j] == -1) continue;
		float f = ps.accums.scores[j];
		if (f > max)
		    max  =f;
	    }
	}
	return max;
    }


    protected void sigmoidBooleanNormalization(){
	float maxTerms = Float.MIN_VALUE;
	for (int i=0; i<accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    if (ps.nTerms > maxTerms)
		maxTerms = ps.nTerms;
	}
	float maxPossibleScore = (float)Math.log(stats.nDocs) * (maxTerms * stats.avgLen / (2.0f * maxTerms + stats.avgLen));

	float maxActual = getMaxScore();
	// If any score beats the theoretical best, every score is simply divided by the actual top
	// score and the cut is not applied.
	if (maxActual > maxPossibleScore){
	    for (int i = 0; i < accums.length; i++){
		PAS ps = accums[i];
		if (ps == null) continue;
		for (int j = 0; j < ps.accums.l; j++){
		    if (ps.accums.docs[j] == -1) continue;
		    ps.accums.scores[j] /= maxActual;
		}
	    }
	    return;
	}
	float f;
	// Piecewise-linear map with defaults 0.9 and 0.1 and best M: scores up to 0.09M are divided by
	// 0.1M into [0,0.9]; the rest of [0.09M,M] maps linearly into [0.9,1]. With M 13.28, raw 0.6 →
	// 0.45 and raw 7.24 → 0.95.
	float scaledMax = maxScale * maxPossibleScore;
	float inflectionScale = 1f - inflectionPoint;
	float inflectionScore =  inflectionPoint * scaledMax;
	float diff = maxPossibleScore * (1f - (maxScale*inflectionPoint));
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		if (ps.accums.docs[j] == -1) continue;
		f = ps.accums.scores[j];
		float origF = f;
		if (f > inflectionScore){
		    f = inflectionPoint + ((f - inflectionScore) / diff) * inflectionScale;
		}
		else
		    f = f / scaledMax;
		if (f < cut){
		    ps.accums.docs[j] = -1;
		    ps.accums.size--;
		}
		else
		    ps.accums.scores[j] = (f > 1f ? 1f : f);
	    }
	}
    }

    protected void gammaNormalization(){
	float maxTerms = Float.MIN_VALUE;
	for (int i=0; i<accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    if (ps.nTerms > maxTerms)
		maxTerms = ps.nTerms ;
	}
	float maxPossibleScore = (float)Math.log(stats.nDocs) * (maxTerms * stats.avgLen / (2.0f * maxTerms + stats.avgLen));
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		if (ps.accums.docs[j] == -1) continue;
		// The score is taken as a fraction of the theoretical best and raised to the gamma power:
		// a fraction of 0.5 with the default 2.5 gives 0.177.
		float f = (float)Math.pow(ps.accums.scores[j] / maxPossibleScore, gamma);
		if (f < cut){
		    ps.accums.docs[j] = -1;
		    ps.accums.size--;
		}
		else
		    ps.accums.scores[j] = f;
	    }
	}
    }

    protected void expNormalization(){
	float maxTerms = Float.MIN_VALUE;
	for (int i=0; i<accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    if (ps.nTerms > maxTerms)
		maxTerms = ps.nTerms ;
	}
	float maxPossibleScore = maxScale * (float)Math.log(stats.nDocs) * (maxTerms * stats.avgLen / (2.0f * maxTerms + stats.avgLen));
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		if (ps.accums.docs[j] == -1) continue;
		// Logistic e^s/(1+e^s): a raw score of 0 maps to 0.5, and non-negative scores stay in
		// [0.5,1).
		float f = (float)Math.exp(ps.accums.scores[j]);
		f = f / (1f + f);
		if (f < cut){
		    ps.accums.docs[j] = -1;
		    ps.accums.size--;
		}
		else
		    ps.accums.scores[j] = f;
	    }
	}
    }

    protected void oldBooleanNormalization(){
	float minScore = Float.MAX_VALUE;
	float maxScore = Float.MIN_VALUE;
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		if (ps.accums.docs[j] == -1) continue;
		float s = ps.accums.scores[j];
		if (s < minScore)
		    minScore  =s;
		if (s > maxScore)
		    maxScore = s;
	    }
	}
	float scale = 1f;
	// The scale is the largest power of ten not above the top score, e.g. 350 gives 100; then f =
	// 1 − e^(−s/scale), so 100 maps to 0.632.
	if (maxScore >= 10)
	    scale = (float)Math.pow(10, Math.floor(Math.log(maxScore) / AccumulatorSet.log10));
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		if (ps.accums.docs[j] == -1) continue;
		float f = (1f - (float)Math.exp(-(ps.accums.scores[j] / scale)));
		if (f < cut){
		    ps.accums.docs[j] = -1;
		    ps.accums.size--;
		}
		else
		    ps.accums.scores[j] = f;
	    }
    }
    }

    /** Apply a gamma correction to the current scores of the accumulators.
     */
    public void gammaCorrect(float gamma){
	// Sets with the flag off are left unchanged; results are capped at 1.
	if (!gammaCorrect) return;
	for (int i = 0; i < accums.length; i++){
	    PAS ps = accums[i];
	    if (ps == null) continue;
	    for (int j = 0; j < ps.accums.l; j++){
		if (ps.accums.docs[j] == -1) continue;
		float s = (float)Math.pow(ps.accums.scores[j], gamma);
		if (s>1.0f) s=1.0f;
		ps.accums.scores[j] = s;
	    }
	}
    }

    protected BitBuffer[] getDocBitMaps(){
	// One bitmap per partition with a bit for each stored document; partitions without an
	// accumulator get an empty bitmap.
	BitBuffer[] ret = new BitBuffer[parts.length];
	if (accums != null)
	    for (int i=0; i<accums.length; i++){
		PAS ps =  accums[i];
		ret[i] = new BitBuffer();
		if (ps != null)
		    for (int j=0; j<ps.accums.l; j++){
			if (ps.accums.docs[j] == -1) continue;
			ret[i].set(ps.accums.docs[j]);
		    }
	    }
	return ret;
    }



    /** Retrieve a set of resulting Hits from this AccumulatorSet.
     */
    public Hit[] getHits(int nHits){
	return getHits(0, nHits);
    }

    /** Retrieve a set of resulting Hits from this AccumulatorSet, given an offset for paging.
     */
    public Hit[] getHits(int start, int nHits){
	if (accums == null) return null;
	int sz = size();
	// The count is clipped to what remains after the offset: size 25, start 20, nHits 10 gives 5;
	// a start beyond the size gives null.
	if (nHits + start > sz) nHits = sz-start;
	if (nHits < 0) return null;
	if (negative) return getNegativeHits(start, nHits);
	// The heap holds start+nHits candidates gathered from every partition; each PAS applies the
	// filters and sort keys as it inserts.
	sorter = new MinHeap(start+nHits);
	for (int i=0; i<accums.length; i++){
	    if (accums[i] == null) continue;
	    accums[i].getHits(sorter, heapFilters, heapFilterFields, start+nHits, scoreSort, simpleSortDir, sortFields, sortDirs);
	}
	Hit[] hits = null;
	if (sorter.size() == 0) return null;
	if (sorter.size() > nHits)
	    hits = new Hit[nHits];
	else
	    hits = new Hit[sorter.size()];

	// Entries removed first are placed at the end of the array, so hits[0] gets the last one
	// taken, and the start entries left in the heap are those ranked ahead of the page.
	for (int i=hits.length-1; i>=0; i--){
	    SimpleAccumulator a = (SimpleAccumulator)(sorter.remove());
	    hits[i] = new Hit(a);
	    hits[i].noFieldCross = noFieldCross;
	}
	return hits;
    }


    protected Hit[] getNegativeHits(int start, int nHits){
	Hit[] hits = null;
	BitBuffer[] inSet = getDocBitMaps();

	// In score order every excluded document has the same score, so documents are taken in
	// partition order, then document number, with no sorting.
	if (sortPref == null || (sortPref.length==1 && sortPref[0].fieldPath[0].equals("score"))){
	    List hitAccums = new ArrayList();
	    int n=0, curr = 0;
	    for (int i=0; i<parts.length && n < nHits; i++){
		DiskPartition dp = parts[i];
		PAS pas = accums[i];
		if (pas == null) pas = new PAS(dp);
		PostingsIterator [] filters = pas.getFilters(heapFilters, heapFilterFields);
		BitBuffer del = dp.getDeletedDocumentsMap();
		BitBuffer ig = inSet[i];
		// Deleted documents are merged into the exclusion bitmap so they are skipped like
		// documents in the stored set.
		if (del != null)
		    ig.or(del);
		
		for (int j=1; j<=dp.getMaxSequenceNum() && n < nHits; j++){
		    if (ig != null && ig.test(j)) continue;
		    // filter
		    if (!pas.checkDoc(filters,j)) continue;
		    // The first start matches are counted but not returned, which gives paging.
		    if (curr >= start){
			SimpleAccumulator a = new SimpleAccumulator(pas, j, 0f);
			a.score = 1f * negativeWeight;
			hitAccums.add(a);
			n++;
		    }
		    curr++;
		}
	    }
	    if (hitAccums.size() == 0) return null;
	    hits = new Hit[hitAccums.size()];
	    for (int i=0; i<hits.length; i++){
		hits[i] = new Hit((SimpleAccumulator)hitAccums.get(i));
	    }
	}
	else {
	  int heapSize = start + nHits;
	    sorter = new MinHeap(heapSize);  //use the heap to maintain nHits docs for page offsets.
	    SimpleAccumulator a = null;
	    // Candidates are reused: a is replaced only after it enters the heap or when its partition
	    // changes, and the entry pushed out of a full heap becomes the next candidate.
	    int curr = start;
	    for (int i=0; i<parts.length; i++) {
		DiskPartition dp = parts[i];
		BitBuffer del = dp.getDeletedDocumentsMap();
		BitBuffer ig = inSet[i];
		if (del != null)
		    ig.or(del);

		PAS pas = accums[i];
		if (pas == null) pas = new PAS(dp);
		PostingsIterator [] filters = pas.getFilters(heapFilters, heapFilterFields);
		
		for (int j=1; j<=dp.getMaxSequenceNum() ; j++){
		    if (ig != null && ig.test(j)) continue;
		    // Paging is done by the heap of start+nHits entries, so curr begins at start and no
		    // candidate is skipped here.
		    if (curr < start)	{  //move through the startPage set
			curr++;
			continue;
		    }
		    if (a == null || a.part != dp)
			a = new SimpleAccumulator(pas, j, 1f*negativeWeight);
		    else{
			a.docID = j;
			a.score = 1f*negativeWeight;
		    }
		    a.part = dp;
		    a.partNumber = dp.getPartitionNumber();
		    a.setSort(sortDirs, sortFields);
		    if (sorter.size() < heapSize){
		    // filter
			if (pas.checkDoc(filters,j)){
			    sorter.insert(a);
			    a = null;
			}
		    }
		    else{
			SimpleAccumulator t = (SimpleAccumulator)sorter.peek();
			// The filter runs only for a candidate that beats the heap's root, because &&
			// short-circuits.
			if (t.compareTo(a)<0 && pas.checkDoc(filters,j)){
			    t = (SimpleAccumulator)(sorter.remove());
			    sorter.insert(a);
			    a = t;
			}
			curr++;
		    }
		}
	    }
	    if (sorter.size() == 0) return null;
	    if (sorter.size() > nHits)
		hits = new Hit[nHits];
	    else
		hits = new Hit[sorter.size()];

	    for (int i=hits.length-1; i>=0; i--){
		a = (SimpleAccumulator)(sorter.remove());
		hits[i] = new Hit(a);
	    }
	}
	return hits;
    }

    /** Size is the number of entries in the accumulator set.
     */
    public int size(){
	if (accums == null) return 0;
	int ts = 0;
	for (int i=0; i<accums.length; i++)
	    if (accums[i] != null)
		ts+= accums[i].accums.size;
	// A negated set's size is every document minus the stored ones: 1000 documents with 40 stored
	// gives 960.
	if (negative)
	    return stats.nDocs - ts;
	else
	    return ts;
    }

    public static AccumulatorSet merge(AccumulatorSet[] sets){
	// A single set is returned itself, not a copy.
	if (sets.length == 1) return sets[0];
	AccumulatorSet res = new AccumulatorSet();
	res.sortPref = sets[0].sortPref;
	res.sortDirs =sets[0].sortDirs;
	res.sortFields = sets[0].sortFields;
	res.simpleSortDir = sets[0].simpleSortDir;
	res.scoreSort = sets[0].scoreSort;
	res.stats = sets[0].stats;

	List l = new ArrayList();
	List ps = new ArrayList();
	int np=0;
	boolean gc = false;
	boolean neg = false;
	// Empty sets are skipped; the others are normalized and their partitions and accumulators
	// concatenated without re-sorting, so indexes stay aligned within the result.
	for (int i=0; i<sets.length; i++){
	    AccumulatorSet currS = sets[i];
	    if (currS.parts == null || currS.parts.length == 0) continue;
	    currS.normalizeScores();
	    if (currS.gammaCorrect) gc = true;
	    if (currS.negative) neg=true;
	    for (int j=0; j<currS.parts.length; j++){
		ps.add(currS.parts[j]);
		l.add(currS.accums[j]);
	    }
	}
	res.gammaCorrect = gc;
	// The result is negated, or gamma-corrected, if any input is.
	res.negative = neg;

	res.parts = new DiskPartition[ps.size()];
	res.accums = new PAS[l.size()];

	ps.toArray( res.parts);
	l.toArray( res.accums);
	return res;
    }


    /** Set various Engine-wide parameters once and for all.
     */
    public static void setInflectionPoint(float p){if (p > 0f && p < 1f) inflectionPoint = p;}
    public static void setMaxScale(float s){if (s > 0f && s < 1f) maxScale = s;}
    public static void setGamma(float g){if (g >= 0f) gamma = g;}
    public static void setNormType(int t){normType = t;}

    public void setOrder(int o){order = o;}
    public int getOrder(){return order;}

    /**
     * Every PAS is cloned so combining the copy leaves this set's scores alone; parts, stats,
     * columns and sort arrays remain shared.
     */
    public Object clone(){
	AccumulatorSet result = null;
	try {
	    result = (AccumulatorSet)super.clone();
	}
	catch(CloneNotSupportedException e) { // won't happen
	    throw new InternalError();
	}
	if (accums != null){
	    result.accums = new PAS[accums.length];
	    for (int i=0; i<accums.length; i++)
		if (accums[i] != null)
		    result.accums[i] =(PAS)(accums[i].clone());
	}
	return result;
    }
    

    /**
     * Orders by the Orderable key only; equals compares the same key.
     */
    public int compare(Object o1, Object o2){
	return ((Orderable)o1).getOrder() - ((Orderable)o2).getOrder();
    }
    public boolean equals(Object o){
	return (order == ((Orderable)o).getOrder());
    }

    public String toString(){
	if (accums == null) return "empty";
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<accums.length; i++)
	    sb.append((i>0 ? "\n":"") + accums[i]);
	sb.append(" columns: " + columns + (negative ? " negative" : ""));
	return sb.toString();
    }

    protected String indexName;
    protected int order;  // ordering key for Orderable

    protected PAS[] accums;   // this  array is aligned with the parts array.
    protected List columns;
    /**
     * Number of requested columns, taken from the list passed to setColumns.
     */
    protected int width;
    protected DiskPartition[] parts;
    protected MinHeap sorter;
    protected CollectionStats stats;
    /**
     * EXCLUSIVE or INCLUSIVE; chooses what add() does.
     */
    protected int setCombine;
    /**
     * SUM, MAX or MIN, passed down to each PAS when combining scores.
     */
    protected int scoreCombine;
    protected boolean negative;
    protected float negativeWeight = 1f;
    /**
     * Normalized scores below this value are removed; the default removes none.
     */
    protected float cut = Float.NEGATIVE_INFINITY;
    protected boolean normalized;
    protected boolean gammaCorrect;
    protected boolean noFieldCross;
    protected boolean strictBoolean;

    protected List heapFilters;  // filter used in hit selection (based on Fieldpath)
    /**
     * Parallel to heapFilters; both are passed to PAS.getFilters.
     */
    protected List heapFilterFields;


    //sort options
    protected SortPreferenceElement[] sortPref;
    /**
     * Filled only when sorting is not by score alone.
     */
    protected String[] sortFields;
    protected boolean[] sortDirs;
    protected boolean scoreSort;
    protected boolean simpleSortDir;  // direction, true increasing, of score when sort

    protected final static int EXCLUSIVE = 1;
    protected final static int INCLUSIVE = 2;

    //Score combinations
    protected final static int SUM = 1;
    protected final static int MAX = 2;
    protected final static int MIN = 3;

    /**
     * Normalization schemes chosen by normType.
     */
    protected final static int SIGMOID= 1;
    protected final static int SIMPLE = 2;
    protected final static int GAMMA = 3;
    protected final static int EXP = 4;
    protected final static int OLD = 5;
    protected final static int NONE = 6;


    //log stuff
    protected static NovaLog log= NovaLog.getNovaLog();
    protected static String logTag = "AccumulatorSet";
    /**
     * Used to take base-10 logarithms with Math.log.
     */
    protected static final double log10 = Math.log(10);

    protected static float inflectionPoint = 0.9f;
    protected static float maxScale = 0.1f;
    protected static float gamma = 2.5f;
    protected static int normType = AccumulatorSet.SIGMOID;
}
