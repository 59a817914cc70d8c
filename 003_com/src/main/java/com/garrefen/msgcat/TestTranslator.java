package com.garrefen.msgcat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

class TestTranslator {

	public static final String code_id = "$Id: TestTranslator.java,v 1.4 2008/11/05 21:58:47 dev1 Exp $";
	
	/**
	 * Base name shared by input and output; the output inserts the locale prefix between this name
	 * and the extension.
	 */
	private final static String IN_FILE_NAME = "WPMessages";
	private final static String IN_FILE_EXT = ".properties";
	private final static String IN_FILE = IN_FILE_NAME + IN_FILE_EXT;

	
	/**
	 * A "/" separator is added only for a non-empty srcPath, so null or "" gives the bare file
	 * name, relative to the working directory; e.g. "conf" gives "conf/WPMessages.properties".
	 */
	private static String getInputFile(String srcPath) {
		StringBuffer sb = new StringBuffer();
		if (srcPath != null && srcPath.length() > 0) {
			sb.append(srcPath + "/");
		}
		sb.append(IN_FILE);
		String path = sb.toString();
		println("Reading " + path);
		return path;
	}
	

	
	
	/**
	 * Built like the input path with the prefix spliced in; e.g. targPath "out" and prefix
	 * "_te_TE" give "out/WPMessages_te_TE.properties".
	 */
	private static String getOutputFile(String targPath, String localePrefix) {
		StringBuffer sb = new StringBuffer();
		if (targPath != null && targPath.length() > 0) {			
			sb.append(targPath + "/");
		} 
		sb.append(IN_FILE_NAME + localePrefix + IN_FILE_EXT);
		String path = sb.toString();
		println("Writing " + path);
		return path;
	}
	
	
	/**
	 * Returns silently, without reading or writing anything, unless exactly two arguments are
	 * given.
	 */
	public static void exec(String args[]) throws Exception {
		if (args == null || args.length != 2) {
			return;
		}
	
		String srcPath = args[0];
		String targPath = args[1];
		
        String inFile = getInputFile(srcPath);
        // The reader is opened before the try, so a missing input file throws before any output
        // file is created.
        FileReader fr = new FileReader(inFile);
        BufferedReader in = new BufferedReader(fr);
        
        BufferedWriter out = null;
        
        String localePrefix = "_te_TE";
        
        try {                      
            String outFile = getOutputFile(targPath, localePrefix);
            FileWriter fw = new FileWriter(outFile);
            out = new BufferedWriter(fw);
            out.write("#\n");
            out.write("# TestTranslator from " + inFile + "\n");
            out.write("#\n");
            
            String line;            
            while ((line = in.readLine()) != null) {
                //Process this line.
            	if (line.length() > 0 && line.charAt(0) != '#') {
            		int psn = line.indexOf('=');
            		// The key ends at the first '=', so later '=' characters stay in the value;
            		// e.g. "title=Save" splits into "title" and "Save". A line with no '=', or
            		// with '=' at index 0, is not written at all.
            		if (psn > 0) {
            			String name = line.substring(0, psn);
            			String value = line.substring(psn + 1);            		
            			
	                	StringBuffer valueBuf = new StringBuffer();
	                	String newValue = value;
	                	for (int i = 0; i < value.length(); i++) {
	                		char valueChar = value.charAt(i);
	                		switch (valueChar ) {
	                			case 'a':
	                				// The doubled backslash writes a backslash and "u" into the
	                				// file, which Properties.load later reads as one escaped
	                				// character.
	                				valueBuf.append("\\u0101");
	                				break;
	                			case 'e':
	                				valueBuf.append("\\u0117");
	                				break;	
	                			case 'i':
	                				valueBuf.append("\\u1ec9");
	                				break;	                				
	                			case 'o':
	                				valueBuf.append("\\u1ecd");
	                				break;	
	                			case 'u':
	                				valueBuf.append("\\u016b");
	                				break;	
	                			case 'y':
	                				valueBuf.append("\\u1ef7");
	                				break;
	                			default:
	                				valueBuf.append(valueChar);
	                				break;
	                		}
	                	}
	                	line = name + "=" + valueBuf.toString();
                		out.write(line + "\n");
            		}
            	} else {
            		out.write(line + "\n");
            	}            
            }            
            out.flush();       
            
        } finally { 
            	// The reader is always closed; the writer is closed only if it was created, since
            	// getOutputFile or FileWriter may have failed first.
            	in.close();       
            	if (out != null) {
            		out.close();
            	}
        }        
	}
	
	
	/**
	 * A wrong argument count only prints the count to stderr, and a failure only prints the stack
	 * trace; the process exits normally either way.
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Insufficient args: " + args.length);
		} else {
			try {
				exec(args);
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
	}
	
    public static void println(String msg) {
    	System.out.println(msg);
    }

}
