package lanvenia.retrieval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.SneakyThrows;
import lanvenia.document.DocumentAnalyzer;
import lanvenia.document.DocumentDescription;
import lanvenia.document.HLProcessor;
import lanvenia.indexer.DiskPartition;
import lanvenia.pipeline.TokenCollectorStage;
import lanvenia.util.NovaLog;

/** Class that models a document argument to a search, i.e. a document which
    matches the search.

    <p>Use the accessors to get information about the document: collection name,
    passages, etc.
    */
public class Hit {
    protected SimpleAccumulator accum;    
    protected boolean noFieldCross;
    protected HLProcessor hlpr;
    protected boolean addedFields[];
    protected int hp[][], seData[];
    protected Map pMap;
    protected boolean gotPassages;
    protected static NovaLog log = NovaLog.getNovaLog();
    protected static String logTag = "HIT";

    /** Simple constructor.
        */
    public Hit (SimpleAccumulator a) {
        accum = a;
    }

    /** Recreate a Hit from it's pieces.
        */
    public Hit (DiskPartition p, int d, String qt[][], int pos[][], float scores[]) {
        // A rebuilt hit always scores 1, whatever score it had before.
        accum = new SimpleAccumulator(null);
        accum.docID = d;
        accum.score = 1f;
        accum.part = p;
        accum.queryTerms = qt;
        accum.hitPos = pos;
        accum.nPass = pos == null ? 0 : pos.length;
        accum.passageScores = scores;
    }

    /** Returns the document id.
        */
    public int getDocument () {
        return accum.docID;
    }

    /** Returns the document score.
        */
    public float getScore () {
        return accum.score;
    }

    /** Returns the number of passages in the document.
        */
    public int getNPassages () {
        return accum.nPass;
    }

    //returns all the columns on which the score is based
    public List getColumns () {
        return accum.pas.columns;
    }

    /** Returns the name of the Partition Manager that manages this document.
        */
    public String getIndexName () {
        return accum.indexName;
    }

    /** Internal method to prepare for extraction of passages of the document.
        <p>This method is used internally. The user need only call
        <code>getPassages</code>
        methods to produce a list of passages.
        @param da DocumentAnalyzer
        @param d Document Description
        @see getPassages
        */
    public void passageSetup (DocumentAnalyzer da, DocumentDescription d) {
	passageSetup(da.getHLProcessor(d));
    }

    /** Internal method to prepare for extraction of passages of the document.
        <p>This method is used internally. The user need only call
        <code>getPassages</code>
        methods to produce a list of passages.
        @param hlpr HLProcessor
        @see getPassages
        */
    @SneakyThrows
    public void passageSetup (HLProcessor hlpr) {
	// Hit positions are built lazily. If that fails, one-slot placeholders with nPass 0 make every
	// later loop over nPass do nothing.
	if (accum.hitPos == null) {
	    if (!accum.makeHitPos(noFieldCross)) {
		accum.hitPos = new int [1][];
                accum.passageScores = new float [1];
                accum.queryTerms = new String [1][1];
		accum.nPass = 0;
	    }
	}
        pMap = new HashMap();
	this.hlpr = hlpr;
        // This is a shallow copy. Setting hp[j] to null leaves accum.hitPos alone, but writes into
        // an inner array are seen through accum as well.
        hp = accum.hitPos.clone();
        // seData holds flat triples of start, end and field ID, so seData[i-2], seData[i-1] and
        // seData[i] belong together.
        seData = accum.part.getFlatSEData(accum.docID);
	if (seData.length == 0) {
	    // With no field data, one triple covering 0..0 and tagged field 1 gives the loops below
	    // something to scan.
	    seData = new int[3];
	    seData[2] = 1;
	}
	// Indexed by field ID, with slot 0 reserved for NonField, hence the +1.
	addedFields = new boolean [accum.part.getFieldCount()+1];
    }

    /** Internal method to add additional passage field
        @param fieldName String
        @param type int
        @param context int
        */
    public void addPassageField (String fieldName, int type, int context, int maxSize) {
	addPassageField(fieldName, type, context, maxSize, true);
    }

    /** Internal method to add additional passage field
        @param fieldName String
        @param type int
        @param context int
        @param doSort boolean
        */
    public void addPassageField (String fieldName, int type, int context, int maxSize, boolean doSort) {
	int fieldID;
	if (fieldName.equalsIgnoreCase("NonField")) fieldID = 0;
	else fieldID = accum.part.getFieldID(fieldName);
	addPassageField(fieldID, fieldName, type, context, maxSize, doSort);
    }

    protected void addPassageField (int fieldID, String useFieldName, int type, int context, int maxSize, boolean doSort) {
	// passageSetup must run first, since it creates pMap, hp, seData and addedFields.
	if (pMap == null) throw new UnsupportedOperationException("Hit: addPassageField called before passageSetup");
	addedFields[fieldID] = true;
	SortedSet s = new TreeSet();
        List pass = new ArrayList();
    	int allMin = Integer.MAX_VALUE;
    	int allMax = Integer.MIN_VALUE;
	float minScore = Float.MAX_VALUE;
	int maxCols = Integer.MIN_VALUE;
	int fs = 0;
	int fe = 0;
	boolean found;
	for (int i=2; i < seData.length; i = i + 3) {
	    found = false;
	    if (fieldID != 0) { //named field (not NonField)
		if (seData[i] == fieldID) {
		    found = true;
		    fs = seData[i-2];
		    fe = seData[i-1];
		}
	    } else { //NonField
		// NonField means the gap between this range and the next. For example, (0,9,f) followed by
		// (20,29,g) gives 10..19. Adjacent ranges leave no gap and are skipped.
		if (i < seData.length - 3) { //not the last range
		    fe = seData[i-1]; 
		    int nextStart = seData[i+1];
		    if (fe < nextStart-1) { // this is a nonfield gap
			fs = fe+1;
			fe = nextStart-1;
			found = true;
		    }
		} else { //the last range
		    // After the last range, NonField runs to the end of the document.
		    fs = seData[i-1]+1;
		    fe = Integer.MAX_VALUE;
		    found = true;
		}
	    }
	    if (found) {
        	nextHitPos:
		for (int j=0; j < accum.nPass; j++) { // INNER LOOP, each hitpos multiple time
		    int pos[] = hp[j];
		    if (pos == null) continue;
		    int min = Integer.MAX_VALUE;
		    int max = Integer.MIN_VALUE;
		    for (int k=0; k < pos.length; k++) {
			int cp = pos[k];
			if (cp < 0) continue;
			if (cp >= fs && cp <= fe) {
			    if (cp < min) min = cp;
			    if (cp > max) max = cp;
			} else continue nextHitPos;
		    }
		    PPosn pp;
		    for (int k=0; k < pos.length; k++) {
			int cp = pos[k];
			if (cp < 0) continue;
			pp = new PPosn(cp, k, cp == min, cp == max);
			s.add(pp);
			if (cp < allMin) allMin = cp;
			if (cp > allMax) allMax = cp;
		    }
		    if (accum.passageScores[j] < minScore) minScore = accum.passageScores[j];
		    // Type 1 makes one passage per hit set. Type 2, below, makes one passage per range
		    // from all matching sets.
		    if (type == 1 && (fieldID != 0 || s.size() > 0)) { //BYPASSAGE
			Passage np = new Passage(accum.passageScores[j], accum.queryTerms[j], fs, fe, pos.length, min, max, context, maxSize, s, doSort);
		        np.fieldID = fieldID;
			np.bodyPassage = fieldID == 0;
			pass.add(np);
			s.clear();
		    } // end of BYPASSAGE
		    if (pos.length > maxCols) maxCols = pos.length;
		    // A consumed set is removed, so across calls each hit set lands in at most one field
		    // or gap.
		    hp[j] = null;
		}
		if (type == 2 && (fieldID != 0 || s.size() != 0)) { //BYFIELD if there is at least one hit or it is a real field
		    // When no set matched, the score is 1 and the query terms come from the first hit set.
		    Passage np = new Passage(minScore==Float.MAX_VALUE ? 1f : minScore, accum.queryTerms[0], fs, fe, maxCols, allMin, allMax, context, maxSize, s, doSort);
		    np.bodyPassage = fieldID == 0;
		    np.fieldID = fieldID;
		    np.type = type;
		    pass.add(np);
		    s.clear();
		    minScore = Float.MAX_VALUE;
		    allMin = Integer.MAX_VALUE;
		    allMax = Integer.MIN_VALUE;
		} // end of BYFIELD
	    } // end of if found
	} // end of OUTER LOOP, each range 
	if (pass.size() > 0) {
	    // Passages accumulate under the given name, so repeated calls and every remaining field
	    // added as "NonField" share one list.
	    List l = (List) pMap.get(useFieldName);
	    if (l != null) l.addAll(pass);
	    else pMap.put(useFieldName, pass);
	}
    }

    /** Extract a map of Passage lists from the document (to cover all hit positions).
        <p>Use the accessors on each returned Passage to obtain the text for
        the passage, the column information, etc.
        @return Map
        @see Passage
        */
    public Map getPassages () {
        return getPassages(false, 1, 0, 512);
    }

    /** Extract a map of Passage lists from the document (to cover all hit positions).
        <p>Use the accessors on each returned Passage to obtain the text for
        the passage, the column information, etc.
        @return Map
        @see Passage
        */
    public Map getPassages (boolean addRemaining, int type, int context, int maxSize) {
	return getPassages(addRemaining, type, context, maxSize, true);
    }

    /** Extract a map of Passage lists from the document (to cover all hit positions).
        <p>Use the accessors on each returned Passage to obtain the text for
        the passage, the column information, etc.
        @return Map
        @see Passage
        */
    @SneakyThrows
    public Map getPassages (boolean addRemaining, int type, int context, int maxSize, boolean doSort) {
        if (pMap == null) {
            throw new UnsupportedOperationException("getPassages called before passageSetup");
        }
	// Results are cached, and later calls return the same map whatever the arguments.
	if (gotPassages) return pMap;
	// Only fields added by the caller before this point are marked explicit. NonField never is.
	boolean explicit[] = addedFields.clone();
	explicit[0] = false; //NonField
	if (addRemaining) {
	    for (int i=0; i < addedFields.length; i++) {
		if (!addedFields[i]) addPassageField(i, "NonField", type, context, maxSize, doSort);
	    }
	}

	Iterator it;
	int nRanges = 0;
	it = pMap.entrySet().iterator();
	while (it.hasNext()) {
	    List l = (List)((java.util.Map.Entry)it.next()).getValue();
	    nRanges += l.size();
	    Iterator i = l.iterator();
	    while (i.hasNext()) {
		Passage p = (Passage) i.next();
		p.explicit = explicit[p.fieldID];
	    }
	}

        TokenCollectorStage tcs = hlpr.getTCS();
        // Returning here leaves gotPassages false, so a later call starts over.
        if(tcs == null) return null;
	// The three passes walk pMap in the same order, so index k in starts, ends and ranges always
	// refers to the same passage.
	int starts[] = new int [nRanges];
	int ends[] = new int [nRanges];
	boolean wf[] = new boolean [nRanges];
	Passage pass;
	it = pMap.entrySet().iterator();
	int pIndex = 0;
	while (it.hasNext()) {
	    List l = (List) ((java.util.Map.Entry)it.next()).getValue();
	    Iterator i = l.iterator();
	    while (i.hasNext()) {
		pass = (Passage) i.next();
	        starts[pIndex] = pass.start;
	        ends[pIndex] = pass.end;
	        wf[pIndex++] = pass.wholeField;
	    }
	}
	tcs.reset(starts, ends, wf);
        hlpr.process();
        TokenCollectorStage.Range ranges[] = tcs.getRanges();
	it = pMap.entrySet().iterator();
	pIndex = 0;
	while (it.hasNext()) {
	    List l = (List) ((java.util.Map.Entry)it.next()).getValue();
	    Iterator i = l.iterator();
	    while (i.hasNext()) {
		pass = (Passage) i.next();
		pass.range = ranges[pIndex++];
	    }
	    // Whether a list is sorted depends only on the doSort flag of its first passage.
	    if (l.size() > 0 && ((Passage)l.get(0)).doSort) Collections.sort(l);
	}
	gotPassages = true;
	return pMap;
    }

    /* Returns an iterator over the NonField passages, using the
        HLProcessor of the given DocumentAnalyzer.
	*/
    public Iterator getPassages (DocumentAnalyzer da, 
		    DocumentDescription dd, int context, int maxSize) {
	return getPassages(da.getHLProcessor(dd), context, maxSize);
    }

    /* Returns an iterator over the NonField passages, one passage per
        hit position set.
	*/
    public Iterator getPassages (HLProcessor hlp, int context, int maxSize) {
	if (!gotPassages) {
	    passageSetup(hlp);
    	    int min, max, maxPos, fs = 0, fe = 0, pos[], nextStart, cp;
	    SortedSet s = new TreeSet();
	    boolean found, body;
	    List l = new ArrayList();
	    for (int i=0; i < accum.nPass; i++) {
		pos = hp[i];
		if (pos == null) return null; //should never occur
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;
		maxPos = 0;
		s.clear();
		for (int j=0; j < pos.length; j++) {
		    cp = pos[j];
		    if (cp < 0) continue;
		    if (cp < min) min = cp;
		    if (cp > max) {
			max = cp;
			maxPos = j;
		    }
		}
		if (min == Integer.MAX_VALUE) continue; //all positions were unhittable
		for (int j=0; j < pos.length; j++) {
		    cp = pos[j];
		    if (cp < 0) continue;
		    s.add(new PPosn(cp, j, cp == min, cp == max));
		}
		found = body = false;
		// Look for a range that holds the whole set. Otherwise look for the NonField gap after a
		// range, or the region past the last range.
		for (int j=0; j < seData.length; j = j + 3) {
		    fs = seData[j];
		    fe = seData[j+1];
		    if (min >= fs && max <= fe) {
			//fs and fe are correct field stopping points
			found = true;
			break;
		    }
		    // The set starts at or before this range's end but does not fit inside it, so move on.
		    if (min <= fe) continue; //try the next range
	            if (j >= seData.length-3) {
			// trailing non-field after the last range
			fs = fe+1;
			fe = Integer.MAX_VALUE;
			body = found = true;
			break;
		    }
		    nextStart = seData[j+3];
		    // The set reaches into the next range, so it cannot fit in this gap.
		    if (max >= nextStart) continue;		    
		    fs = fe+1;
		    fe = nextStart-1;
		    body = found = true;
		    break;
		}
		if (!found) {
		    // drop the highest position and retry this passage
		    pos[maxPos] = -1;
		    i--;
		} else {
	            Passage np = new Passage(accum.passageScores[i], accum.queryTerms[i], fs, fe, pos.length, min, max, context, maxSize, s, true);
	            np.bodyPassage = body;
		    l.add(np);
		}
	    }
	    pMap.put("NonField", l);
	    // This uses the defaults: no remaining fields, type 1, context 0 and maxSize 512. It only
	    // attaches text ranges to the list just stored.
	    getPassages();
	}
	return ((List)pMap.get("NonField")).iterator();
    }

    /** Return the disk partition containing the matches.
        */
    public DiskPartition getPartition() {
        return accum.part;
    }

    /**
        Return the indexed field.  This should always return a
        string description of the field but may return
        other data types.  @param n String
        */
    public Object getField(String n) {
        return accum.part.getSavedField(n, accum.docID);
    }
    
    /**
       Get an iterator over the FieldValue objects in this document.
       Each FieldValue represents a field value.  
       @return Iterator */
    public Iterator getFieldIterator() {
        return accum.part.getSavedFields(accum.docID);
    }

    /** Returns the name of the collection containing this hit.
        */
    public String getCollectionName() {
        return accum.part.getManager().getName();
    }

    /** Disable hits across fields.
        <p>The setting is used when the hit positions are built.
        @param b boolean
        */
    public void setNoFieldCross(boolean b) {
	noFieldCross = b;
    }

    public String toString() {
        return "Partition: " + accum.part.getPartitionNumber() + " Document ID: " + accum.docID + " Score: " + accum.score;
    }

}
