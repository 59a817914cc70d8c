/*
 * Stores float field values as their int bit patterns in the integer saved-field store and turns
 * them back into Float on read. FSFIterator scans the documents of a partition and skips deleted
 * ones. It keeps each document whose value passes a comparison against a single Float or a nested
 * QueryElement.
 */
package lanvenia.indexer;

import java.io.IOException;
import java.io.RandomAccessFile;

import lanvenia.retrieval.QueryElement;
import lanvenia.util.NovaLog;

/**
  * This object stores saved float fields
  */

public class FloatSavedField extends IntegerSavedField 
{
    public FloatSavedField(FieldInfo f) 
    {
        super(f);
    }

    public FloatSavedField(RandomAccessFile in) throws IOException
    {
        super(in);
    }

    public int getType()
    {
        return FieldInfo.FLOAT;
    }

    public void addData(int doc, String data)
    {
        try {
            // The float's bit pattern travels through the integer path, and getSavedData restores
            // it with intBitsToFloat. Unparseable text is logged and stored as 0.0, so the
            // document still gets a value.
            saveInternal(doc, Float.floatToIntBits(Float.parseFloat(data)));
        }
        catch (NumberFormatException nfe) {
            log.warn("FloatSavedField", 2, 
                     "Non-float value for FLOAT SAVED field: " + data + " \"" +
                     nfe + "\", using default value");

            saveInternal(doc, Float.floatToIntBits((float)0.0));
        }
    }

    public Object getSavedData(int docID) throws IOException
    {
        Integer val = (Integer)super.getSavedData(docID);
        
        if (val == null)
            return null;
        else
            return new Float(Float.intBitsToFloat(val.intValue()));
    }

    /**
     * For this field the raw and decoded data are the same Float.
     */
    public Object getRawSavedData(int docID) throws IOException
    {
        return getSavedData(docID);
    }

    public PostingsIterator iterator(DiskPartition p, int op, Object value)
    {
        // Any other value type yields no iterator, and null is returned.
        if ((value instanceof Float) ||
            (value instanceof QueryElement))
            return new FSFIterator(p, op, value);
        else
            return null;
    }

    public class FSFIterator extends IntegerSavedField.ISFIterator
    {
        protected float value;

        public FSFIterator(DiskPartition p, int op, Object v)
        {
            part = p;
            del = part.getDeletedDocumentsMap();
            operator = op;
            currDoc = 0;

            if (v instanceof QueryElement) {
                complex = (QueryElement)v;
            }
            else {
                complex = null;
                value = ((Float)v).floatValue();
            }
        }

        public boolean satisfies(float val) 
        {
            // Which operator codes succeed depends on where val falls against value. 43 matches
            // below or above, 31 only below, 33 only above, 32 only equal, 34 below or equal, and
            // 35 equal or above. For example, value 2.5, val 1.0 and operator 34 gives true.
            if (val < value) 
                return (operator == 43 ||
                        operator == 31 ||
                        operator == 34);
            else if (val == value)
                return (operator == 32 ||
                        operator == 34 ||
                        operator == 35);
            else
                return (operator == 43 ||
                        operator == 35 ||
                        operator == 33);
        }

        /** Does val match the complex query object?
          */
        protected boolean satisfies(float val, QueryElement complex) 
        {
            if (complex == null)
                return satisfies(val);
            
            // Operator 4 requires every sub-element to match, and 5 requires any one of them. Any
            // other operator is treated as a leaf whose first body element is the Float to compare
            // against.
            switch (complex.operator) {
            case 4:
                for (int i = 0; i < complex.body.length; i++) {
                    if (!satisfies(val, (QueryElement)(complex.body[i])))
                        return false;
                }
                return true;
            case 5:
                for (int i = 0; i < complex.body.length; i++) {
                    if (satisfies(val, (QueryElement)(complex.body[i])))
                        return true;
                }
                return false;
            default:
                operator = complex.operator;
                value = ((Float)complex.body[0]).floatValue(); 
                return satisfies(val);
            }
        }

        public boolean next()
        {
            // Documents are numbered from 1 up to nDocs: currDoc is raised before each test, so
            // starting from 0 the first document tested is 1. An I/O error ends the scan with
            // false.
            while (currDoc < nDocs) {
                currDoc++;

                if (del != null && del.test(currDoc))
                    continue;

                try {
                    if (satisfies(((Float)getSavedData(currDoc)).floatValue(), 
                                  complex)) 
                        return true;
                }
                catch (IOException ioe) {
                    return false;
                }
            }

            return false;
        }

        /**
         * Tests exactly document d. On a miss, currDoc moves one past d. A deleted document or an
         * I/O error gives false.
         */
        public boolean findDoc(int d)
        {
            currDoc = d;

            if (del != null && del.test(currDoc))
                return false;
            
            try {
                if (satisfies(((Float)getSavedData(currDoc)).floatValue(), 
                              complex)) 
                    return true;
                else 
                    currDoc++;

                return false;
            }
            catch (IOException ioe) {
                return false;
            }
        }
    }

    protected static String logTag = "FlSF";
}
