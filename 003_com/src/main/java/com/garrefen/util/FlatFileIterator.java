package com.garrefen.util;

import java.io.IOException;
import java.util.Map;

/**
 * A special interface for interatiing over records in a large flat
 * file that may have to stream line by line.
 * 
 */

public interface FlatFileIterator 
{
    /**
     * Callers test hasNext before each nextRecord; FlatFileDiffIterator reads every record of its
     * inputs in its constructor and then closes them.
     */
    static public final  String code_id = "$Id: FlatFileIterator.java,v 1.6 2008/11/05 21:58:58 devuser Exp $";
    
    /**
     * Returns true if another record of the flat file is available.
     * 
     * @return boolean
     */
    public boolean hasNext();
    
    /**
     * Returns the next record of a flat file in Map format.
     * 
     * @return Map
     */
    public Map nextRecord()
        throws IOException;
    
    /**
     * Cleans up any resources associated with this iterator.
     */
    public void close()
        throws IOException;

}
