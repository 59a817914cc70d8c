package com.garrefen.util;

public class ConfigurableDelimitedFileParser extends DelimitedFileParser {

    public static final String code_id = "$Id: ConfigurableDelimitedFileParser.java,v 1.3 2008/11/05 21:58:58 devuser1 Exp $";

    /**
     * Creates a parser with the given field separator, text qualifier and encoding.
     */
    public ConfigurableDelimitedFileParser(String filePath, char fieldSeparator, char textQualifier, String encoding)
            throws java.io.IOException {
        super(filePath, fieldSeparator, textQualifier, encoding);
    }

}
