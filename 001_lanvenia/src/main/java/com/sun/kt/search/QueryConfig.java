package com.sun.kt.search;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stores tunable parameters for searching a single index.
 */
public class QueryConfig {
    /**
     * The query time limit (ms). A negative value is stored as -1.
     */
    protected long proxLimit;
    
    /**
     * The maximum number of terms allowed in a query. A negative value is
     * stored as -1.
     */
    protected int maxTerms;

    /**
     * The map of field names to their Float score multipliers.
     */
    protected Map fieldMults;

    /**
     * The wall clock time limit (ms). A negative value is stored as -1.
     */
    protected long maxWCTime;

    /**
     * Whether or not to always check for case variants of query terms.
     */
    protected boolean alwaysFindCaseVariants;

    /**
     * Whether a query term that is entirely in upper case is matched case
     * insensitively.
     */
    protected boolean allUpperIsCI;

    /**
     * If true, a single query term can be found in all query fields that are
     * specified.
     */
    protected boolean fieldCross;

    /**
     * The logging instance.
     */
	protected static Log log = Log.getLog(); 

	/**
	 * The log tag to identify the source of a log record.
	 */
	protected static String logTag = "QC";

    /**
     * Create a QueryConfig, getting configuration information from queryConfig.
     * Property names are matched case insensitively.
     *
     * @param queryConfig a Properties file containing the search properties, or
     * null to use defaults.
     */
    public QueryConfig(Properties queryConfig) {
	// Defaults are set first; each recognised property then overrides one value, and a null
	// Properties keeps them all.
	proxLimit = 4000;
	maxTerms = 100;
	fieldMults = new HashMap();
	maxWCTime = 1000;
	alwaysFindCaseVariants = false;
	allUpperIsCI = true;
	fieldCross = false;
	if(queryConfig == null)
		return;
	Enumeration e = queryConfig.propertyNames();
	while(e.hasMoreElements()) {
	    String pn = (String)e.nextElement();
	    // Names are lower-cased, so "MaxTerms" and "maxterms" match alike, and multiplier field
	    // names are stored lower-case.
	    String n = pn.toLowerCase();
	    String v = queryConfig.getProperty(pn);
	    if(n.endsWith(".mult")) {
			// Dropping the five characters of ".mult" turns "title.mult" into field "title".
			String name = n.substring(0, n.length() - 5);
			try {
			    Float m = new Float(v);
			    fieldMults.put(name, m);
			} catch(NumberFormatException nfe) {
				log.warn(logTag, 0, "Invalid multiplier for field: " + name + ": " + v + ", ignoring");
			}
    	} else if(n.equals("maxterms")) {
			try {
				maxTerms = Integer.parseInt(v);
				// Every negative setting is stored as -1, so a single value marks it.
				if(maxTerms < 0)
					maxTerms = -1;
			} catch(NumberFormatException nfe) {
				log.warn(logTag, 0, "Invalid maxTerms value: " + v + ", ignoring");
			}
    	} else if(n.equals("maxwctime")) {
			try {
				maxWCTime = Long.parseLong(v);
				if(maxWCTime < 0)
					maxWCTime = -1;
			} catch(NumberFormatException nfe) {
				log.warn(logTag, 0, "Invalid maxWCTime value: " + v + ", ignoring");
			}
		} else if(n.equals("proxlimit")) {
			try {
				proxLimit = Long.parseLong(v);
				if(proxLimit < 0)
					proxLimit = -1;
			} catch(NumberFormatException nfe) {
				log.warn(logTag, 0, "Invalid proxLimit value: " + v + ", ignoring");
			}
		} else if(n.equals("fieldcross")) {
				// Boolean.valueOf gives true only for "true" in any case; any other text sets
				// false.
				fieldCross = Boolean.valueOf(v).booleanValue();
    	} else if(n.equals("allupperisci")) {
				allUpperIsCI = Boolean.valueOf(v).booleanValue();
		}
	}
    }
}
