/*
 * Builds the field map for one file: its absolute path as dockey, its encoding, modification date
 * and length, and the file itself. The length is clamped to Integer.MAX_VALUE to fit the Integer
 * stored.
 */
import com.sun.kt.search.IndexableFile;
import com.sun.kt.search.SequencedMap;

import java.util.Date;
import java.util.Map;

public class SEMain {
    
    public static Map makeDocMap(IndexableFile f) {
	Map m = new SequencedMap();
	
	m.put("dockey", f.getAbsolutePath());
	m.put("enc", f.getEncoding());
	m.put("last-mod", new Date(f.lastModified()));
	long len = f.length();
	if (len > Integer.MAX_VALUE)
	    len = Integer.MAX_VALUE;
	m.put("length", new Integer((int)len));
	
	// Add the file itself
	m.put("file", f);
	return m;
    }
}
