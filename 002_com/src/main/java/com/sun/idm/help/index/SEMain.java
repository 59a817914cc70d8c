package com.sun.idm.help.index;

import com.sun.kt.search.IndexableFile;
import com.sun.kt.search.SequencedMap;

import java.util.Date;
import java.util.Map;

/****************************************************************************
 * SEMain is a utility class that contains static methods used for invoking
 * the search engine.
 ****************************************************************************/
public class SEMain {

    public static final String code_id = "$Id: SEMain.java,v 1.4 2008/11/05 21:56:31 builder1 Exp $";

    /**
     * Create a Map suitable for indexing a file.
     *
     * @param f the IndexableFile to be indexed
     */
    public static Map makeDocMap(IndexableFile f) {
        Map m = new SequencedMap();
        m.put("dockey", f.getExactPathname());
        m.put("enc", f.getEncoding());
        m.put("last-mod", new Date(f.lastModified()));

        // The length is clamped so the int cast cannot wrap. A 3 GB file is recorded as
        // 2147483647, not as a negative number.
        long len = f.length();
        if (len > Integer.MAX_VALUE) {
            len = (long) Integer.MAX_VALUE;
        }
        m.put("length", new Integer((int) len));

        m.put("file", f);
        return m;
    }

}
