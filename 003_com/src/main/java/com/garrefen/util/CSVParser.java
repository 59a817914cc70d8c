/*
 * Parses comma-separated files by passing a comma as the field separator to the inherited
 * delimited-file parser. The encoding constructor also passes a double quote.
 */
package com.garrefen.util;

/**
 * Simple class to parse a CSV file
 */
public class CSVParser extends DelimitedFileParser implements FlatFileIterator {
    public static final String code_id =
      "$Id: CSVParser.java,v 1.5 2008/11/05 21:58:58 dev0001 Exp $";

    public static final char CSV_FIELD_SEPARATOR = ',';

    /**
     * Leaves the quote character and encoding to the parent's defaults.
     */
    public CSVParser(String filePath) throws java.io.IOException {
        super(filePath, CSV_FIELD_SEPARATOR);
    }
    
    public CSVParser(String filePath, String fileEncoding) throws java.io.IOException {
        super(filePath, CSV_FIELD_SEPARATOR, '"', fileEncoding);
    }
}
