/*
 * Declares a source with a block size and a completion flag that can be closed, and whose call
 * returns object arrays or throws.
 */
package com.garrefen.util;

public interface Supplier {

    public final static String code_id = "$Id: Supplier.java,v 1.4 2009/03/06 20:01:15 jsmith Exp $";
    
    public int getBlockSize();
    public boolean isComplete();
    public void close();
    public Object[] call() throws Exception;
    
}
