package com.sun.kt.search;

import java.io.File;

/**
 * Wrapper class for an indexable file, which is just a File
 * with an added encoding parameter.
 */
public class IndexableFile extends File {
    
    protected String encoding;
    /**
     * Parts are joined with File.pathSeparatorChar, so "docs" and "a.txt" give "docs:a.txt" on
     * Unix. This is not the same string as getPath().
     */
    protected String exactPath;

    /**
     * Construct an Indexable file from a parent and child path.
     *
     * @param p The parent directories.
     * @param n The child path.  Need not be a single directory.
     */ 
    public IndexableFile(IndexableFile p, String n) {
	super(p,n);
	// A child always inherits its parent's encoding.
	encoding=p.encoding;
	exactPath=p.exactPath+File.pathSeparatorChar+n; 
    }


    /**
     * Construct an Indexable file from a pathname.
     *
     * @param p The pathname of the file.
     */
    public IndexableFile(String p) {
	super(p);
	exactPath=p;
	try {
	    // If reading the property throws, for example under a security manager, utf-8 is used. A
	    // missing property leaves null, which getEncoding also maps to utf-8.
	    encoding=System.getProperties().getProperty("file.encoding");
	} catch (Exception e) {
	    encoding="utf-8";
	}
    }

    /**
     * Construct an Indexable file from a pathname and an encoding.
     *
     * @param p The pathname of the file.
     * @param encoding The encoding of the file.
     */
    public IndexableFile(String p, String encoding) {
	super(p);
	exactPath=p;
	this.encoding=encoding;
    }

    /**
     * Creates a new <code>IndexableFile</code> instance from parts.
     */
    public IndexableFile(String a, String b, String c) {
	super(a,b);
	exactPath=a+File.pathSeparatorChar+b;
	encoding=c;
    }

    /**
     * Get the encoding of the file.
     *
     * @return The encoding of the file.
     */
    public String getEncoding() {
	// Null from any constructor or from setEncoding reads as utf-8.
	if (encoding==null) return "utf-8";
	return encoding;
    }

    /**
     * Set the encoding of the file.
     *
     * @param newEncoding The encoding to be set.
     */
    public void setEncoding(String newEncoding) {
	encoding=newEncoding;
    }

    public String getExactPathname() {
	return exactPath;
    }

}
