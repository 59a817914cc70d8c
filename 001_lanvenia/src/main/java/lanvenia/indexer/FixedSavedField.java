/*
 * Stores fixed-width character fields on top of the variable-length saved-field store. Values
 * longer than the width are truncated when saved, and shorter ones are left-padded with spaces
 * when read back.
 */
package lanvenia.indexer;

import java.io.IOException;
import java.io.RandomAccessFile;

import lanvenia.util.NovaLog;

/**
  * This object stores saved fixed-width character fields.
  */

public class FixedSavedField extends VarSavedField 
{
    public FixedSavedField(FieldInfo f) 
    {
        super(f);

        fieldWidth = f.fieldWidth;

        // A zero or negative width from the field definition is logged and replaced by 32.
        if (fieldWidth <= 0) {
            log.warn(logTag, 2, "Illegal fixed length character field width: " +
                     f.name + " " + fieldWidth + ", using default of 32");

            fieldWidth = 32;
        }
    }

    public FixedSavedField(RandomAccessFile in) throws IOException
    {
        super(in);
    }

    public int getType()
    {
        return FieldInfo.FIXEDCHAR;
    }

    public void addData(int doc, String data)
    {
        if (data.length() > fieldWidth) {
            log.warn(logTag, 2, "Data for field " + field.name + 
                     " is wider than fixed field width of " + 
                     fieldWidth + ", truncating");
            data = data.substring(0, fieldWidth);
        }

        super.addData(doc, data);
    }

    public Object getSavedData(int docID) throws IOException
    {
        String val = (String)super.getSavedData(docID);

        if (val == null)
            return null;

        /* If we don't left pad like this, stuff like "10" 
         * will be AFTER all stuff like "1"
         */
        if (val.length() < fieldWidth) {
            // Padding with spaces to the full width makes string order match numeric order for
            // digit strings. With width 3, "9" becomes "  9", which sorts before " 10" because a
            // space is below '1'.
            StringBuffer ret = new StringBuffer();

            for (int i = 0; i < fieldWidth - val.length(); i++) {
                ret.append(' ');
            }

            ret.append(val);

            return ret.toString();
        }

        return val;
    }

    protected static String logTag = "FSF";
}
