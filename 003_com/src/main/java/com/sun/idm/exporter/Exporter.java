/*
 * Declares persisting and deleting models, singly or from an array with a size, plus debug output
 * to a stream.
 */
package com.sun.idm.exporter;

import java.io.PrintStream;

public interface Exporter {

    public void persist(Model model) throws Exception;
    
    public void persist(Model[] models, int size) throws Exception;
    
    public void delete(Model model) throws Exception;
    
    public void delete(Model[] models, int size) throws Exception;
    
    public void debug(PrintStream out, Throwable t);
}
