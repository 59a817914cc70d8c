/*
 * Computes a keyed, record-by-record difference between two FlatFileIterator sources. The
 * constructor copies each source into its own temporary file of length-prefixed serialized records
 * and builds an in-memory list of key/offset entries for it. It then sorts both lists by key. A
 * merge walk over the two sorted lists produces records tagged create, update or delete. Keys
 * found only on the right (rhs) become creates, keys only on the left (lhs) become deletes, and
 * same-key records whose attributes differ become updates carrying the right-hand record. One
 * result is always computed ahead into nextRecord, which is what hasNext reports and nextRecord
 * hands out.
 */
package com.garrefen.util;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FlatFileDiffIterator 
    implements FlatFileIterator
{
    public static final String code_id = "$Id: FlatFileDiffIterator.java,v 1.6 2008/11/05 21:58:58 devuser Exp $";

    private static final String CLASS = "com.garrefen.adapter.FlatFileActiveSyncAdapter";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);
    
    private RandomAccessFile lhsTempFile;
    private RandomAccessFile rhsTempFile;    

    /**
     * Lists of IndexEntry, one per record in the matching temp file; they are sorted by key before
     * any diffing starts.
     */
    private ArrayList lhsIndex;
    private ArrayList rhsIndex;
    
    /**
     * Cursors into lhsIndex and rhsIndex; both start at zero and only move forward during the
     * merge walk.
     */
    private int lhsLoc;
    private int rhsLoc = 0;
    
    private String primaryKey;
    /**
     * Lookahead result for the iterator, or null once both indexes are consumed.
     */
    private Map nextRecord;
    
    private File tempFile1;
    private File tempFile2;
    
    /**
     * Key added to each returned record, naming its diff action.
     */
    private static final Object FLAT_FILE_DIFF_ACTION = "diffAction";
    /**
     * FLAT_FILE_DIFF_ACTION value which indicates an add.
     */
    private static final Object FLAT_FILE_DIFF_CREATE = "create";
    /**
     * FLAT_FILE_DIFF_ACTION value which indicates an update.
     */
    private static final Object FLAT_FILE_DIFF_UPDATE = "update";
    /**
     * FLAT_FILE_DIFF_ACTION value which indicates an delete.
     */
    private static final Object FLAT_FILE_DIFF_DELETE = "delete";
    
    /**
     * The lhs source plays the old side, producing deletes, and rhs the new side, producing
     * creates. tempDir must name a directory that File.createTempFile can write into. A
     * GarrefenException is thrown if any record lacks a value for uniqueKey.
     */
    public FlatFileDiffIterator(FlatFileIterator lhs, FlatFileIterator rhs, String uniqueKey, String tempDir) 
        throws IOException, GarrefenException  
    {
        final String method = "FlatFileDiffIterator";
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        boolean done = false;
        
        try {
            File dir = new File(tempDir);
            primaryKey = uniqueKey;            
            lhsIndex = new ArrayList(2000);
            tempFile1 = File.createTempFile("FFAS-Index", ".FFAS", dir);
            // Closing dos flushes the 4000-byte buffer, so the temp file is complete before it is
            // reopened for reading below.
            try
            {
                fos = new FileOutputStream(tempFile1);
                bos = new BufferedOutputStream(fos, 4000);
                dos = new DataOutputStream(bos);
                writeFlatFile(lhs, lhsIndex, dos);
                lhsIndex.trimToSize();
            }
            finally
            {
                if (dos != null) dos.close();
                if (bos != null) bos.close();
                if (fos != null) fos.close();
            }
            rhsIndex = new ArrayList(2000);
            tempFile2 = File.createTempFile("FFAS-Index", ".FFAS", dir);
            try
            {
                fos = new FileOutputStream(tempFile2);
                bos = new BufferedOutputStream(fos, 4000);
                dos = new DataOutputStream(bos);
                writeFlatFile(rhs, rhsIndex, dos);
                rhsIndex.trimToSize();
            }
            finally
            {
                if (dos != null) dos.close();
                if (bos != null) bos.close();
                if (fos != null) fos.close();
            }
            // Opened read-only; records are fetched from these files by offset for the rest of the
            // iterator's life.
            lhsTempFile = new RandomAccessFile(tempFile1, "r");
            rhsTempFile = new RandomAccessFile(tempFile2, "r");
            
            TRACE.info4(method, "Starting sorts");
            // Collections.sort is stable, so records with duplicate keys keep their input order
            // within each index.
            sortFlatFile(lhsIndex, lhsTempFile);
            sortFlatFile(rhsIndex, rhsTempFile);
            
            TRACE.info4(method, "Sorting complete");
            
            // Primes the lookahead so hasNext is correct right after construction.
            calculateNextRecord();
            
            TRACE.info4(method, "First diff calculated");
            
            // This is a fallback only; close deletes the files earlier.
            tempFile1.deleteOnExit();
            tempFile2.deleteOnExit();
            done = true;
            
            // Forces a collection purely so the logged memory figure reflects live data.
            System.gc();
            Runtime runtime = Runtime.getRuntime();
            long total = runtime.totalMemory();
            long free = runtime.freeMemory();
            long used = total - free;
            TRACE.info4(method, " Memory after sorts " + used / 1000000 + " Mb ");
            
        } finally
        {
            // On any failure, close releases whichever files were opened and deletes the temp
            // files. Its own IOException is swallowed so the first exception propagates.
            if (!done) {
                try {
                    close();
                } catch (IOException e) {
                    // the original failure is the one reported
                }
            }
            // Both sources are closed whether or not construction succeeded, since their contents
            // have already been copied out.
            lhs.close();
            rhs.close();
        }    }

    
    /**
     * Sort the list of index keys using the supplied random access file.
     */
    protected void sortFlatFile(ArrayList index, RandomAccessFile db)
    {
        // The comparator looks only at the in-memory key characters, so sorting does no file
        // reads.
        Collections.sort(index, new KeyComparator(db));
    }

    
    /**
     * Write out the flat file suppiled by the iterator to the supplied
     * data output stream.  Calculate the index at the same time.
     */
    protected void writeFlatFile(FlatFileIterator itr, ArrayList index, DataOutputStream dos) 
        throws java.io.IOException, GarrefenException
    {
        final String method = "writeFlatFile";  
        int i = 0;        
        long written = 0;
        
        while (itr.hasNext()) {            
            Map record = itr.nextRecord();
            String key = (String)record.get(primaryKey);
            
            // A missing or empty key aborts the whole diff rather than skipping the record.
            if ((key == null) || (key.length() == 0)) {
                throw new GarrefenException("Unable to diff file because some records do not have a value key: " + primaryKey);
            }
            
            // The offset is the byte count written so far. For example, a first record taking 4
            // length bytes plus 30 payload bytes puts the second record at offset 34.
            long offset = written;
            
            index.add(new IndexEntry(key, offset));

            // A fresh wrapper starts its size() at zero, so it counts exactly the bytes of this
            // one record while still writing through to dos.
            DataOutputStream counter = new DataOutputStream(dos);
            writeRecord(record, counter);
            written += counter.size();

            i++;
            // Every 50000 records, garbage collection is forced and memory use is logged.
            if (i % 50000 == 0) {
                System.gc();
                Runtime runtime = Runtime.getRuntime();
                long total = runtime.totalMemory();
                long free = runtime.freeMemory();
                long used = total - free;
                TRACE.info4(method, " Memory after " + i + " reads: " + used / 1000000 + " Mb ");
            }            
        }
    }
    
    /**
     * @see FlatFileIterator#hasNext()
     */
    public boolean hasNext()
    {
        return nextRecord!=null;
    }

    
    /**
     * @see FlatFileIterator#nextRecord()
     */
    public Map nextRecord() 
        throws IOException
    {
        // Exhaustion is reported as an IOException rather than by returning null.
        if (nextRecord==null) {
            throw new IOException("no more records");
        } else {
            Map retval = nextRecord;
            // Advances the lookahead before returning the previously computed record.
            calculateNextRecord();
            return retval;
        }
    }

    
    /**
     * The main workhorse of this class.  Looks at the current postion in the two files and
     * determines if the left or the right file has the next diff.  Sets nextRecord to null
     * if there are no more records.
     */
    protected void calculateNextRecord() 
        throws IOException
    {
        // The helper returns null for keys whose records are identical, so the loop keeps calling
        // it until it finds a difference or both indexes run out.
        nextRecord = null;
        
        //Keep running the looking until we find something
        while ((nextRecord == null) && (lhsLoc < lhsIndex.size() || rhsLoc < rhsIndex.size())) {
            nextRecord = calculateNextRecordHelper();
        }
    }
    
    
    /**
     * Each call consumes at least one index entry and returns either a tagged record or null when
     * the compared records are equal.
     */
    private final Map calculateNextRecordHelper() 
        throws IOException
    {
        boolean leftSideDone = lhsLoc >= lhsIndex.size();
        boolean lastRecordLeft = lhsLoc == lhsIndex.size() - 1;
        boolean rightSideDone = rhsLoc >= rhsIndex.size();
        boolean lastRecordRight = rhsLoc == rhsIndex.size() - 1;
        KeyComparator lhsCompare = new KeyComparator(lhsTempFile);
        KeyComparator rhsCompare = new KeyComparator(rhsTempFile);
        KeyComparator sideCompare = new KeyComparator(lhsTempFile, rhsTempFile);
        Map lhsRecord = null;
        Map rhsRecord = null;
        Map finalRecord = null;
        
        //Scan the left side to the end of this key while at the left side
        while (leftSideDone == false && lastRecordLeft == false && lhsCompare.compare(lhsIndex.get(lhsLoc), lhsIndex.get(lhsLoc + 1)) == 0) {
            lhsLoc++;
            leftSideDone = lhsLoc >= lhsIndex.size();
            lastRecordLeft = lhsLoc == lhsIndex.size() - 1;
        }
        
        //if you finish both sides at once then we should never have got here
        if (leftSideDone && rightSideDone) {
            return null;
        }
        
        // Once the left side is exhausted, every remaining right record is a create.
        if (leftSideDone) {
            finalRecord = getRHSRecord(rhsLoc);
            finalRecord.put(FLAT_FILE_DIFF_ACTION, FLAT_FILE_DIFF_CREATE);
            rhsLoc++;                        
        } else if (rightSideDone) {
            finalRecord = getLHSRecord(lhsLoc);
            finalRecord.put(FLAT_FILE_DIFF_ACTION, FLAT_FILE_DIFF_DELETE);            
            lhsLoc++;            
        } else {
            
            // Both entries are compared by key characters only; the files passed to sideCompare
            // are not read.
            int comparison = sideCompare.compare(lhsIndex.get(lhsLoc), rhsIndex.get(rhsLoc));
            
            if (comparison == 0) {
                lhsRecord = getLHSRecord(lhsLoc);
                rhsRecord = getRHSRecord(rhsLoc);
                
                // HashMap equality compares every attribute name and value. When the records
                // match, finalRecord stays null and the key produces no output.
                if (lhsRecord.equals(rhsRecord) == false) {
                    finalRecord = rhsRecord;
                    finalRecord.put(FLAT_FILE_DIFF_ACTION, FLAT_FILE_DIFF_UPDATE);
                }
                
                // Each duplicate key on the right is compared with the same left record. With left
                // A(x) and right A(x), A(y), the first step yields nothing and advances only
                // rhsLoc. The second step yields an update and advances both cursors.
                if (lastRecordRight == false && rhsCompare.compare(rhsIndex.get(rhsLoc), rhsIndex.get(rhsLoc + 1)) == 0) {
                    //same keys on the same side, leave lhsLoc alone
                    rhsLoc++;
                } else {
                    //increment both
                    rhsLoc++;
                    lhsLoc++;
                }
            } else if (comparison < 0) {
                //delete, key on the right is greater
                finalRecord = getLHSRecord(lhsLoc);
                finalRecord.put(FLAT_FILE_DIFF_ACTION, FLAT_FILE_DIFF_DELETE);
                lhsLoc++;                
            } else {
                //create
                finalRecord = getRHSRecord(rhsLoc);
                finalRecord.put(FLAT_FILE_DIFF_ACTION, FLAT_FILE_DIFF_CREATE);
                rhsLoc++;                
            }
        }
        return finalRecord;
    }
    

    /**
     * Each call decodes a new HashMap from the file, so adding the diff action key does not alter
     * the stored data.
     */
    private final Map getLHSRecord(int indexOffset)
        throws IOException
    {
        IndexEntry entry = (IndexEntry)lhsIndex.get(indexOffset);
        return readRecord(entry.fileOffset, lhsTempFile);
    }

    private final Map getRHSRecord(int indexOffset)
        throws IOException
    {
        IndexEntry entry = (IndexEntry)rhsIndex.get(indexOffset);
        return readRecord(entry.fileOffset, rhsTempFile);
    }


    /**
     * Closes any open files and will delete the temp files.
     */
    public void close() throws IOException
    {
        // Every field is null-checked, so this can run after a constructor that failed partway.
        // Each random access file is closed before its temp file is deleted.
        if (lhsTempFile != null)
            lhsTempFile.close();
        if (tempFile1 != null && tempFile1.exists())
            tempFile1.delete();
        if (rhsTempFile != null)
            rhsTempFile.close();        
        if (tempFile2 != null && tempFile2.exists())
            tempFile2.delete();
    }
    
// ---------------------------------------------------------------------------
//  Private implementations
// ---------------------------------------------------------------------------

    protected static class IndexEntry
    {

        /**
         * The key is kept as a char array and compared character by character in KeyComparator.
         */
        public final char[] key;
        public final long fileOffset;        

        public IndexEntry(String key, long fileOffset) 
            throws IOException
        {
            this.fileOffset = fileOffset;
            this.key = key.toCharArray();
        }

    }
    
    /**
     * Writes an int payload length, then the payload. The payload is an int attribute count
     * followed by a writeUTF name and writeUTF value for each attribute. Keys and values are cast
     * to String, and writeUTF rejects strings whose encoded form exceeds 65535 bytes.
     */
    protected final void writeRecord(Map record, DataOutputStream dos) 
        throws IOException
    {
        byte [] data = null;
        // The payload is built in memory first so that its length can be written ahead of it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        DataOutputStream dos2 = new DataOutputStream(bos);
        Set entrySet = record.entrySet();
        int size = entrySet.size();
        Iterator itr = entrySet.iterator();
        
        dos2.writeInt(size);
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry)itr.next(); 
            dos2.writeUTF((String)entry.getKey());
            dos2.writeUTF((String)entry.getValue());            
        }
        
        data = bos.toByteArray();
        dos2.close();
        dos2.close();
        
        dos.writeInt(data.length);
        dos.write(data);
        
    }
        
    /**
     * Reverses writeRecord: it seeks to the entry offset, reads the length prefix, reads exactly
     * that many bytes, and decodes the count and the name/value pairs.
     */
    protected final Map readRecord(long offset, RandomAccessFile db) 
        throws IOException
    {
        Map retval = null;
        db.seek(offset);
        int arraySize = db.readInt();   
    
        byte [] data = new byte[arraySize]; 
        db.readFully(data);
        
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        
        int numAttributes = dis.readInt();
        retval = new HashMap();
        for(int i=0;i<numAttributes;i++) {
            String key = dis.readUTF();
            retval.put(key, dis.readUTF());
        }
        
        dis.close();
        bis.close();
        
        return retval;
    }
    
    /**
     * A comparator used for sorting.
     */
    protected static class KeyComparator
        implements Comparator
    {
        final RandomAccessFile db;
        final RandomAccessFile dbRight;
        
        public KeyComparator(RandomAccessFile db)
        {
            this(db, null);
        }

        public KeyComparator(RandomAccessFile db1, RandomAccessFile db2)
        {
            this.db = db1;
            this.dbRight = db2;
        }
        
        /**
         * Orders keys lexicographically by UTF-16 char value, case-sensitively, with a shorter
         * prefix sorting first. For example, "ab" against "abc" gives 2 - 3 = -1, and "b" against
         * "a" gives 1.
         */
        final public int compare(Object o1, Object o2)
        {
            IndexEntry entry1 = (IndexEntry)o1;
            IndexEntry entry2 = (IndexEntry)o2;
            char [] key1 = entry1.key;
            char [] key2 = entry2.key;
            int len1 = key1.length;
            int len2 = key2.length;
            int length = Math.min(len1, len2);
            for (int i=0;i<length;i++) {
                char c1 = key1[i];
                char c2 = key2[i];
                if (c1!=c2) 
                    return c1-c2;
            }
            return len1 - len2;
        }
    }

}
