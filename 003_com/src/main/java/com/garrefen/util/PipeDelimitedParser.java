/*
 * Reads pipe-separated flat files by handing the pipe delimiter to DelimitedFileParser, which does
 * the parsing; the second constructor also supplies a double-quote character and a file encoding.
 */
package com.garrefen.util;

/**
 * Parser to handle Pipe delimited files:
 * val1|val2|val3"val"|val5
 * 
 */
public class PipeDelimitedParser extends DelimitedFileParser implements FlatFileIterator {
  public static final String code_id = "$Id: PipeDelimitedParser.java,v 1.5 2008/11/05 21:58:58 devuser2 Exp $";
  
  public static final char PIPE_DELIMETER = '|';

  /**
   * Passes only the path and delimiter, so quoting and encoding are left to the superclass
   * constructor.
   */
  public PipeDelimitedParser(String filePath) throws java.io.IOException {
    super(filePath, PIPE_DELIMETER);
  }
  
  public PipeDelimitedParser(String filePath, String fileEncoding) throws java.io.IOException {
      super(filePath, PIPE_DELIMETER, '"', fileEncoding);
  }

}
