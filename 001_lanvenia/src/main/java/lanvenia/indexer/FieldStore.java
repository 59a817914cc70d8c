package lanvenia.indexer;

import lanvenia.util.NovaLog;

/**
  * This object keeps track of the association between
  * field names and field IDs as well as which fields
  * are saved and indexed.
  */

public abstract class FieldStore 
{
    public abstract int getFieldID(String name);
    public abstract String getFieldName(int id);

    protected static NovaLog log = NovaLog.getNovaLog();
    /**
     * One header per store format version, each ending with a newline.
     */
    protected static String v10Header = "LanveNia v1.0 Field Store\n";
    protected static String v11Header = "LanveNia v1.1 Field Store\n";
}
