package com.sun.idm.logging;

import java.util.Map;

/**
 * A simple interface that formats a record as text, usually in a human or
 * machine readable format. For example, the text format could be XML, or CSV.
 */
public interface TextFormatter {

	/** The id */
    public static final String code_id = "$Id: TextFormatter.java,v 1.4 2009/03/06 20:04:05 devuser Exp $";

    /**
     * Format the record as a text string. The string can be in arbitrary (human
     * or machine-readable) format. If called on all records it should return a
     * valid document in the target format.
     * 
     * @param record
     *            The record to format
     * @return The formatted text string.
     */
    public String format(Map record);

}
