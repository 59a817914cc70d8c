package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class read and manage a "counter" based on a file in the system (usually
 * writing them under $WSHOME/config). This counter is a single number that
 * keeps on increasing.
 * 
 */
public class FileCounter
{
    static public final  String code_id = "$Id: FileCounter.java,v 1.5 2009/03/06 20:01:16 devuser Exp $";
    public static final String MAX_REACHED = "MAX";

    /**
     * A map of String/Integer representing the file names and the counter's
     * current value.
     */
    private static Map _counters = Collections.synchronizedMap(new TreeMap());
    
    /**
     * Reads the given file file and returns the current counter or null if
     * there is an error reading the file and it's not set to be thrown.
     * 
     * @param fileName
     *            Name of the file to read
     * @param throwEx
     *            Whether or not to throw an exception on error
     * @return The counter or null
     * @throws GarrefenException
     *             If there is an error reading the file and <I>throwEx</I> is
     *             true.
     */
    private static Integer readFile(String fileName, boolean throwEx)
        throws GarrefenException
    {
        final String method = "readFile";
        Integer i = null;
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(fileName));
            String line = in.readLine();
            // readLine returns null for an empty file, so trim throws and an empty file is handled
            // like any read error; text that is not an integer fails the same way.
            i = new Integer(line.trim());
        }
        catch (Exception e)
        {
            String msg = "Error reading file '" + fileName + "'";
            if (TRACE.level1(method))
            {
                TRACE.info1(method, msg);
                TRACE.caught1(method, e);
            }
            // With throwEx false the error is only traced and null is returned, which makes
            // getNext return null without writing anything.
            if (throwEx)
                throw new GarrefenException(msg, e);
        }
        finally
        {
            // A close failure is only traced, never thrown, so a value already parsed is still
            // returned.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    if (TRACE.level1(method))
                    {
                        TRACE.info1(method, "Error closing file '" + fileName
                                + "'");
                        TRACE.caught1(method, e);
                    }
                }
            }
        }
        return i;
    }
    
    /**
     * Called to write the counter to the given file causing the file to be
     * deleted and re-created.
     * 
     * @param i
     *            Integer representing the new value of the counter.
     * @param fileName
     *            Name of the file to count.
     * @param throwEx
     *            Whether or not to throw an exception on error.
     * @throws GarrefenException
     *             If there is a problem creating or updating the given file.
     */
    private static void writeFile(Integer i, String fileName, boolean throwEx)
        throws GarrefenException
    {
        final String method = "writeFile";
        try
        {
            File file = new File(fileName);
            boolean ok = false;
            // The counter file is deleted and re-created rather than overwritten; a directory with
            // that name is refused.
            if (file.exists())
            {
                if (file.isFile())
                {
                    if (file.delete())
                    {
                        ok = true;
                    }
                    else
                    {
                        String msg = "Can't delete file '" + fileName + "'";
                        if (TRACE.level1(method))
                            TRACE.info1(method, msg);
                        if (throwEx)
                            throw new GarrefenException(msg);
                    }
                }
                else
                {
                    String msg = "Not a file: '" + fileName + "'";
                    if (TRACE.level1(method))
                        TRACE.info1(method, msg);
                    if (throwEx)
                        throw new GarrefenException(msg);
                }
            }
            else
            {
                ok = true;
            }
            
            if (ok)
            {
                // createNewFile returns false if the file already exists again, e.g. created by
                // another process between delete and create.
                if (file.createNewFile())
                {
                    BufferedWriter out = null;
                    try
                    {
                        out = new BufferedWriter(new FileWriter(file));
                        out.write(i.toString());
                        out.newLine();
                    }
                    catch (Exception e)
                    {
                        if (TRACE.level1(method))
                        {
                            TRACE.info1(method, "Error writing file '"
                                    + fileName + "'");
                            TRACE.caught1(method, e);
                        }
                        // Rethrows the raw exception; the outer catch (Exception) wraps it into a
                        // GarrefenException when throwEx is true.
                        if (throwEx)
                            throw e;
                    }
                    finally
                    {
                        if (out != null)
                        {
                            // Flush and close run even after a failed write; an IOException here
                            // also reaches the outer catch.
                            try
                            {
                                out.flush();
                            }
                            finally
                            {
                                out.close();
                            }
                        }
                    }
                }
                else
                {
                    String msg = "Can't create file '" + fileName + "'";
                    if (TRACE.level1(method))
                        TRACE.info1(method, msg);
                    if (throwEx)
                        throw new GarrefenException(msg);
                }
            }
        }
        catch (GarrefenException we)
        {
            // Rethrown unchanged so the following catch (Exception) does not wrap it a second
            // time.
            throw we;
        }
        catch (Exception e)
        {
            String msg = "Error writing file '" + fileName + "'";
            if (TRACE.level1(method))
            {
                TRACE.info1(method, msg);
                TRACE.caught1(method, e);
            }
            if (throwEx)
                throw new GarrefenException(msg, e);
        }
    }

    /**
     * The main method of this class that is called to return the next available
     * counter.
     * 
     * @param  baseName    Name of the file storing the counter.
     * @param  maxStr      Maximum allowed value, or 0 for no maximum.
     * @param  throwEx     Whether or not to throw an exception.
     * @return The new value of the counter, MAX_REACHED, or null.
     * @throws GarrefenException  If <I>throwEx</I> is true and the counter cannot
     *                             be incremented.
     */
    public static String getNext(String baseName, String maxStr, boolean throwEx)
        throws GarrefenException
    {
        final String method = "getNext";
        String next = null;
        try 
        {
            // We have to put this in a synch block
            int max = Integer.parseInt(maxStr.trim());
            String wshome = Util.getApplicationHome();
            if (wshome != null)
            {
                String fileName = wshome + "/config/" + baseName;
                // Read, increment and write happen as one step for all threads of this JVM, so two
                // callers never receive the same number from it.
                synchronized (_counters)
                {
                    Integer i = (Integer) _counters.get(fileName);
                    if (i == null)
                    {
                        i = readFile(fileName, throwEx);
                    }
                    if (i != null)
                    {
                        int tmp = i.intValue();
                        // With max 0 nothing bounds this, so a stored Integer.MAX_VALUE wraps to
                        // Integer.MIN_VALUE.
                        tmp++;
                        // A max of 0 means no limit. With 41 stored and maxStr "42" the call
                        // returns "42"; once 42 is stored the next call returns MAX_REACHED.
                        if (max != 0 && tmp > max)
                        {
                            // Neither the stored counter nor the file is changed once the maximum
                            // is reached.
                            next = MAX_REACHED;
                            if (TRACE.level1(method))
                                TRACE.info1(method, "Max value reached: " + max);
                        }
                        else
                        {
                            next = Integer.toString(tmp);
                            i = new Integer(tmp);
                            _counters.put(fileName, i);
                            // The new value is returned even if this write fails while throwEx is
                            // false.
                            writeFile(i, fileName, throwEx);
                        }
                    }
                }
            }
            else
            {
                String msg = "Couldn't determine 'garrefen.home'.";
                if (TRACE.level1(method))
                    TRACE.info1(method, msg);
                if (throwEx)
                    throw new GarrefenException(msg);
            }
        }
        catch (GarrefenException we)
        {
            throw we;
        }
        catch (Exception e)
        {
            String msg = "Error getting counter";
            if (TRACE.level1(method))
            {
                TRACE.info1(method, msg);
                TRACE.caught1(method, e);
            }
            if (throwEx)
                throw new GarrefenException(msg, e);
        }
        // null means the counter could not be read, written or located and throwEx was false.
        return next;
    }
    
// ---------------------------------------------------------------------------
//  Private implementations
// ---------------------------------------------------------------------------
    
    /**
     * The name of the class.
     */
    protected static final String CLASS = "com.garrefen.util.FileCounter";

    /**
     * The tracing object that can be used to display messages in the logs.
     */
    private   static final Trace TRACE = TraceManager.getTrace(CLASS);
    
}
