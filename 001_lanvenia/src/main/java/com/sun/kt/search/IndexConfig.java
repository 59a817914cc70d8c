/*
 * Builds index settings from a Properties object, matching each property name case-insensitively.
 * Numeric settings keep their default when parsing fails, and all but queueLength are reset to the
 * default when the value is not positive. Properties ending in .type, .indexed or .tokenized build
 * a FieldInfo per lowercased field name, merging attributes as each property arrives. A field
 * whose type is unknown is added to an ignore set, so properties for it handled afterwards are
 * skipped. Names matching no branch are skipped silently.
 */
package com.sun.kt.search;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lanvenia.indexer.FieldInfo;

/**
 * Configuration for an index, read from a set of properties.
 */
public class IndexConfig implements Cloneable {

    protected String indexDir;
    protected String lockDir;
    protected String indexName;
    protected int numPipelines=1;
    protected int queueLength=-1;
    protected int inMemSize=32;
    protected int mergeRate=5;
    protected int maxMergeSize=20;
    protected boolean asyncMerges=true;

    protected Map fieldInfo=new HashMap();

    protected String postingsType="AWord";

    /**
     * Dictionary codes set below: partial 4, bigram 2, simple 3.
     */
    protected int dictionaryType=4;

    protected static Log log=Log.getLog();
    protected static String logTag="IC";


    /**
     * Parse configuration from the properties file.
     *
     * @param indexConfig The index configuration properties.
     */
    public IndexConfig(Properties indexConfig) {
	Enumeration e=indexConfig.propertyNames();
	Set ignore=new HashSet();
	while (e.hasMoreElements()) {
	    String n=(String)e.nextElement();
	    String v=indexConfig.getProperty(n);
	    n=n.toLowerCase();
	    if (n.equals("indexdir")) {
		indexDir=v;
		// The index directory becomes the name only if indexname has not been seen yet; an
		// indexname seen later overwrites it, so an explicit name wins in either order.
		if (indexName==null) indexName=indexDir;
	    } else if (n.equals("lockdir")) {
		lockDir=v;
	    } else if (n.equals("indexname")) {
		indexName=v;
	    } else if (n.equals("numpipelines")) {
		try {
		    // A bad number keeps the previous value, so "abc" leaves 1 while "0" passes parsing
		    // and is reset to 1 below.
		    numPipelines=Integer.parseInt(v);
		} catch (NumberFormatException nfe) {
		    log.warn(logTag,3,"Unable to parse numPipelines value: "+v);
		}
		if (numPipelines<=0) {
		    log.warn(logTag,3,
			     "numPipelines must be greater than 0, using default");
		    numPipelines=1;
		}
	    } else if (n.equals("queuelength")) {
		try {
		    // No range check here, so negative values other than the default -1 are accepted as
		    // given.
		    queueLength=Integer.parseInt(v);
		} catch (NumberFormatException nfe) {
		    log.warn(logTag,3,"Unable to parse queueLength value: "+v);
		}
	    } else if (n.equals("inmemsize")) {
		try {
		    inMemSize=Integer.parseInt(v);
		} catch (NumberFormatException nfe) {
		    log.warn(logTag,3,"Unable to parse inMemSize value: "+v);
		}
		if (inMemSize<=0) {
		    log.warn(logTag,3,
			     "inMemSize must be greater than 0, using default");
		    inMemSize=32;
		}
	    } else if (n.equals("mergerate")) {
		try {
		    mergeRate=Integer.parseInt(v);
		} catch (NumberFormatException nfe) {
		    log.warn(logTag,3,"Unable to parse mergeRate value: "+v);
		}
		if (mergeRate<=0) {
		    log.warn(logTag,3,
			     "mergeRate must be greater than 0, using default");
		    mergeRate=5;
		}
	    } else if (n.equals("maxmergesize")) {
		try {
		    maxMergeSize=Integer.parseInt(v);
		} catch (NumberFormatException nfe) {
		    log.warn(logTag,3,"Unable to parse maxMergeSize value: "+v);
		}
		if (maxMergeSize<=0) {
		    log.warn(logTag,3,
			     "maxMergeSize must be greater than 0, using default");
		    maxMergeSize=20;
		}
	    } else if (n.endsWith(".type")) {
		// This is a field
		String name=n.substring(0,n.length()-5).toLowerCase();
		// Only properties enumerated after the bad type are skipped; ones already processed stay
		// in fieldInfo.
		if (ignore.contains(name)) {
		    log.warn(logTag,3,
			     "Ignoring field: "+name+" due to earlier error");
		    continue;
		}
		v=v.toLowerCase();
		int type=0;
		if (v.equals("string")) {
		    type=FieldInfo.VARCHAR;
		} else if (v.equals("integer")) {
		    type=FieldInfo.INTEGER;
		} else if (v.equals("date")) {
		    type=FieldInfo.DATE;
		} else if (v.equals("float")) {
		    type=FieldInfo.FLOAT;
		} else {
		    log.error(logTag,1,"Unknown type for field "+name+": "+v+", defaulting to String");
		    // Marks the field so later properties for it are dropped, and no FieldInfo is created
		    // or changed by this property.
		    ignore.add(name);
		    continue;
		}
		FieldInfo fi=(FieldInfo)fieldInfo.get(name);
		if (fi==null) {
		    fi=new FieldInfo(name,FieldInfo.SAVED,type);
		    fieldInfo.put(name,fi);
		} else {
		    // An entry already made by .indexed or .tokenized gets the type and the SAVED
		    // attribute added.
		    fi.setSubAttribute(type);
		    fi.addAttribute(FieldInfo.SAVED);
		}
	    } else if (n.endsWith(".indexed")) {
		// This is a field
		String name=n.substring(0,n.length()-8).toLowerCase();
		if (ignore.contains(name)) {
		    log.warn(logTag,3,"Ignoring field: "+name+" due to earlier error");
		    continue;
		}
		// Boolean.valueOf yields true only for "true" in any case; every other value means false.
		boolean tf=Boolean.valueOf(v).booleanValue();
		FieldInfo fi=(FieldInfo)fieldInfo.get(name);
		if (fi==null) {
		    // A false value still creates an entry with no attributes and type 0, which a later
		    // .type property can fill in.
		    fi=new FieldInfo(name,tf?FieldInfo.INDEXED:0,0);
		    fieldInfo.put(name,fi);
		} else if (tf) {
		    fi.addAttribute(FieldInfo.INDEXED);
		}
	    } else if (n.endsWith(".tokenized")) {
		// This is a field
		String name=n.substring(0,n.length()-10).toLowerCase();
		if (ignore.contains(name)) {
		    log.warn(logTag,3,"Ignoring field: "+name+" due to earlier error.");
		    continue;
		}
		boolean tf=Boolean.valueOf(v).booleanValue();
		FieldInfo fi=(FieldInfo)fieldInfo.get(name);
		if (fi==null) {
		    fi=new FieldInfo(name,tf?FieldInfo.TOKENIZED:0,0);
		    fieldInfo.put(name,fi);
		} else if (tf) {
		    fi.addAttribute(FieldInfo.TOKENIZED);
		}
	    } else if (n.equals("asyncmerges")) {
		asyncMerges=Boolean.valueOf(v).booleanValue();
	    } else if (n.equals("postingtype")) {
		postingsType=v;
	    } else if (n.equals("dictionarytype")) {
		// Grab dictionary type
		v=v.toLowerCase();
		if (v.equals("partial")) {
		    dictionaryType=4;
		} else if (v.equals("bigram")) {
		    dictionaryType=2;
		} else if (v.equals("simple")) {
		    dictionaryType=3;
		} else {
		    // An unknown dictionary type leaves the current value unchanged.
		    log.warn(logTag,3,"Unknown dictionary type: "+v+
			     ", using default type");
		}
	    }

	}
    }
}
