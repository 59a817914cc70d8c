package lanvenia.indexer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import lanvenia.retrieval.QueryElement;
import lanvenia.util.BitBuffer;
import lanvenia.util.NDateParser;
import lanvenia.util.NovaLog;

/* Should we just use an IntegerSavedField and store everything as seconds
since the epoch ?  Hmm. */

public class DateSavedField extends IntegerSavedField {
    /**
     * Wraps an existing FieldInfo; values are stored as whole seconds since the epoch, as addData
     * and loadFully show.
     */
    public DateSavedField(FieldInfo f) {
	super(f);
    }

    public DateSavedField(RandomAccessFile in) throws IOException {
	super(in);
    }

    public int getType() { 
	return FieldInfo.DATE;
   }
    
    /**
     * A string that parses as an int is taken as seconds since the epoch. For example, "86400"
     * stores 86400. Anything else goes through NDateParser, and an unparseable date stores 0,
     * which reads back as the epoch.
     */
    public void addData(int doc, String data) {
	try {
	    saveInternal(doc, Integer.parseInt(data));
	} catch (NumberFormatException nfe) { // It wasn't a number so parse it
	    try {
		// Milliseconds are divided by 1000 and truncated to int seconds.
		saveInternal(doc, (int)(NDateParser.parse(data).getTime()/1000));
	    } catch (ParseException pe) {
		NovaLog.getNovaLog().warn(logTag, 2, 
				  "Unable to parse date for field "+
				  field.name +" \"" + data+"\"");
		saveInternal(doc, 0); // Save a null value
	    }
	}
    }

    protected void loadFully() throws IOException {
	if (fullyLoaded) {
	    return;
	}
	BitBuffer myEnc = new BitBuffer(1);
	// Document ids start at 1, so slot 0 is never filled.
	dateData = new Date[nDocs+1];
	for (int i=0, nextChunk = 0; i<nDocs; i++) { 
	    // Every chunkSize documents begin a new encoded chunk at offsets[nextChunk].
	    if ((i % chunkSize) == 0) { // New chunk
		// The seek and the read share one file pointer, so they must run together under the lock.
		synchronized (data) {
		    data.seek(offsets[nextChunk++]);
		    myEnc.read(data);
		}
	    }
	    // Multiplying by 1000L keeps the millisecond value in long arithmetic.
	    dateData[i+1] = new Date(myEnc.directDecode(32)*1000L);
	}
	fullyLoaded = true;
    }

    public Object getSavedData(int docID)  throws IOException { 
	if (fullyLoaded) {
	    // An id of 0 or less, or above nDocs, yields the epoch instead of an exception.
	    if ((docID > 0) && (docID <= nDocs)) {
		return dateData[docID];
	    } else { // Should we do this or throw an exception ?
		return new Date(0);
	    }
	} else {
	    // The cast to long comes before the multiply, so the product cannot wrap as an int.
	    return new Date((long)getSavedDataInternal(docID)*1000);
	}
    }


    public PostingsIterator iterator(DiskPartition p, int op, Object value) {
	// Only a Date or a QueryElement can be matched; any other value yields no iterator.
	if ((!(value instanceof Date)) && (!(value instanceof QueryElement)))
	    return null;
	return new DSFIterator(p, op, value);
    }

    public class DSFIterator extends IntegerSavedField.ISFIterator {
	protected DSFIterator() {
	}

	// We just grab each value directly
	public DSFIterator(DiskPartition p, int op, Object v) {
	    part = p;
	    del = part.getDeletedDocumentsMap();
	    operator = op;
	    if (v instanceof QueryElement) {
		complex = remapDates((QueryElement)v);
	    } else {
		lowVal = (Date)v;
		long lowMS = lowVal.getTime();
		long highMS = -1;
		// A date without a time of day covers the whole day
		if (isDayResolution(lowVal)) {
			highVal = new Date(lowMS + dayMilliSeconds - 1000);
			lowMS -= 1000;
		}
		lowVal = new Date(lowMS);
		currDoc = 0; // currDoc is the last read value, pre-increment
	    }
	}
	// this remaps the dates of a complex query, padding day-only dates to a day range.
	protected QueryElement remapDates(QueryElement qe) {
	    // Operators 4 and 5 are compound; satisfies requires every child for 4 and any child for
	    // 5. The children must themselves be QueryElements.
	    switch (qe.operator) {
	    case 4 :
	    case 5 :
		QueryElement ret = new QueryElement(qe.operator, qe.body.length);
		// go through the body remapping all
		for (int i=0; i<qe.body.length; i++) {
		    ret.body[i] = remapDates((QueryElement)qe.body[i]);
		}
		return ret;
	    default :
		// A leaf always gets a two-slot body [low, high]. A null high makes satisfies use
		// single-value comparisons.
		ret = new QueryElement(qe.operator, 2);
		// We have a query element on part of a date
		// Format the date pad if needed
		Date d = (Date)qe.body[0];
		if (isDayResolution(d)) {
		    long lowMS = d.getTime();
		    ret.body[0] = new Date(lowMS - 1000);
		    ret.body[1] = new Date(lowMS + dayMilliSeconds - 1000);
		} else {
		    ret.body[0] = qe.body[0];
		    ret.body[1] = null;
		}
		return ret;
	    }
	}

	// Returns true if the date is only accurate to the day, and
	// not greater precision.  A negative answer just means that the
	// user may or may not have specfied a time, but it doesn't matter
	protected boolean isDayResolution(Date d) {
	    // Midnight is judged in the default Calendar's time zone.
	    Calendar valCal = Calendar.getInstance();
	    valCal.setTime(d);
	    return (valCal.get(Calendar.HOUR_OF_DAY) == 0) &&
		(valCal.get(Calendar.MINUTE) == 0) &&
		(valCal.get(Calendar.SECOND) == 0);
	}

	/**
	 * With a range: 31 is below low, 32 is within [low, high], 33 is above high, 34 is at most
	 * high, 35 is at least low, and 43 is outside the range. Without a range, the operators
	 * compare against lowVal alone.
	 */
	public boolean satisfies(Date val) {
	    int cmp = val.compareTo(lowVal);
	    int cmp2;
	    if (highVal != null) {
		cmp2 = val.compareTo(highVal);
		switch (operator) {
		case 31 :
		    return (cmp<0);
		case 32 :
		    return ((cmp>=0) && (cmp2<=0));
		case 33 :
		    return (cmp2>0);
		case 34 : 
		    return ((cmp<=0) || (cmp2<=0));
		case 35 : 
		    return (cmp>=0);
		case 43 :
		    return ((cmp<0) || (cmp2>0));
		default :
		    return false;
		}
	    }
	    else if (cmp<0) { // val < lowVal
		return ((operator == 43) || 
			(operator == 31) ||
			(operator == 34));
	    } else if (cmp==0) { // val == lowVal
		return ((operator == 32) ||
			(operator == 34) || 
			(operator == 35));
	    } else { // val > lowVal
		return ((operator == 43) || 
			(operator == 33) ||
			(operator == 35));
	    }
	}

	/* hmm. . . this fails if the date was originally specified
	as an INTEGER, not a Date. */
	protected boolean satisfies(Date val, QueryElement complex) {
	    if (complex == null) {
		return satisfies(val);
	    }
	    switch (complex.operator) {
	    case 4: {
		for (int i=0; i<complex.body.length; i++) {
		    if (!satisfies(val, (QueryElement)complex.body[i])) {
			return false;
		    }
		}
		return true;
	    }
	    case 5: {
		for (int i=0; i<complex.body.length; i++) {
		    if (satisfies(val, (QueryElement)complex.body[i])) {
			return true;
		    }
		} 
		return false;
	    }
	    default:
		// The leaf's operator and bounds overwrite the iterator's own, so they keep the last leaf
		// evaluated.
		operator = complex.operator;
		lowVal = (Date)complex.body[0];
		highVal = (Date)complex.body[1];
		return satisfies(val);
	    }
	}

	public boolean next() {
	    // currDoc is incremented before use, so starting at 0 visits document 1 first. Deleted
	    // documents are skipped, and a read error ends the iteration.
	    while (currDoc < nDocs) {
		currDoc++;
		if (del != null && del.test(currDoc)) {
		    continue;
		}
		try {
		    Date curr =(Date)getSavedData(currDoc);
		    if ((curr != null) && satisfies(curr, complex)) 
			return true;
		} catch (IOException ioe) {
		    return false;
		}
	    }
	    return false;
	}

	public boolean findDoc(int d) {
	    currDoc = d; 
	    if ((del != null) && del.test(currDoc))
		return false;
	    try {
		Date curr = (Date)getSavedData(currDoc);
		if ((curr!=null) && satisfies(curr, complex))
		    return true;
	    } catch (IOException ioe) {
		return false;	    }
	    // On a miss, currDoc moves past d so that next() resumes after it. On a hit it stays at d.
	    currDoc++; 
	    return false;
	}


	protected boolean dayResolution; // Field is supposed to match entire day
	protected Date lowVal;
	protected Date highVal;
    }

    protected static DateFormat form = DateFormat.getDateInstance(); 
    protected static String logTag = "DSF";
    /**
     * 86,400,000 ms; the int product stays below 2^31.
     */
    protected static long dayMilliSeconds = 24*60*60*1000;

    protected Date[] dateData;
}
