package com.sun.idm.logging.syslog;

import com.sun.idm.logging.TextFormatter;
import com.garrefen.msgcat.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Format Syslog records for viewing on console
 *
 */

class ConsoleFormatter implements TextFormatter
{
  public static final String code_id = "$Id: ConsoleFormatter.java,v 1.9 2009/03/06 20:04:06 mbrown Exp $";

  /** Used to identify the source of the error record */
  private static final String LINE_ID = "[Identity SYSLOG]:";

  /** Flag used to suppress prefacing each line of formatted text with the line identifier */
  private boolean _suppressLineId;

  /**
   * Initialize the standard formatter to not suppress the line id
   */
  ConsoleFormatter()
  {
    this( false );
  }
  
  /**
   *  Initialize the format object
   */
  ConsoleFormatter( boolean suppressIdentifier )
  {
    _suppressLineId = suppressIdentifier;
  }

  /**
   * Build a separator for cause exceptions.
   * 
   * @param msgKey  Message key to use for seperator. 
   * 
   * @return Separator as a string. 
   */
  private String getCauseSeparator(String msgKey) {
    Message msg = new Message(msgKey);
    String msgString = msg.toString();

    // Centers the message in about 60 characters. A 10-character message gives (58-10)/2 = 24
    // dashes per side, so 24+1+10+1+24 = 60. Odd lengths come out one shorter, and messages over
    // 58 characters get no dashes because the loops never run.
    int dashCount = (58 - msgString.length()) / 2;

    // Note that the length of the string below is set to total of dashes and message.
    // We are not guaranteed that the length of the passed in msg key will be an odd number.
    StringBuffer buf = new StringBuffer(62);

    buf.append("\n");
    for(int i = 0; i < dashCount; i++)
      buf.append("-");
    buf.append("<");
    buf.append(msgString);
    buf.append(">");
    for(int i = 0; i < dashCount; i++)
      buf.append("-");
    buf.append("\n");

    return buf.toString();
  }
  /**
   * The logging record is turned into a string concatenating all the
   * attributes of the record. 
   */
  public String format( Map record )
  {
    StringBuffer buffer = new StringBuffer();
    if ( ! _suppressLineId )
    {
      buffer.append( LINE_ID );
    }
    Date timestamp = (Date)record.get( Syslog.ATTR_TIMESTAMP );

    // SimpleDateFormat is not thread-safe, so a new one per call keeps format free of shared
    // state. A record without a timestamp fails here.
    buffer.append( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(timestamp) );
    buffer.append( " " );
    // Missing attributes are appended as the text "null". One example is the event slot of records
    // logged without an event ID.
    buffer.append(record.get( Syslog.ATTR_EVENT ));
    buffer.append( " " );
    buffer.append(record.get( Syslog.ATTR_SEVERITY ));
    buffer.append( " " );
    buffer.append(record.get( Syslog.ATTR_SERVER ));
    buffer.append( " " );
    buffer.append(record.get( Syslog.ATTR_COMPONENT ));
    buffer.append( " " );
    buffer.append(record.get( Syslog.ATTR_ERRCODE ));
    buffer.append( " " );
    buffer.append( record.get( Syslog.ATTR_MSG ));
    
    String causeMsg = null;
    String stackTrace = null;
    // A live exception takes precedence. Without one, the cause may arrive as strings under
    // causeMessage and causeStack.
    Throwable cause = (Throwable)record.get( Syslog.ATTR_EXCEPTION );

    if ( cause != null )
    {
      causeMsg = cause.getLocalizedMessage();
      StringWriter stBuf =  new StringWriter();
      cause.printStackTrace( new PrintWriter(stBuf) );
      stackTrace = stBuf.toString();
    }
    else
    {
    	causeMsg = (String)record.get( "causeMessage" );
    	stackTrace = (String)record.get( "causeStack" );
    }
    
    // The separator block is written only when there is some cause text.
    if ( causeMsg != null || stackTrace != null )
    {
      buffer.append( getCauseSeparator("LG_CAUSE_START") );

      if ( causeMsg != null )
      {
        buffer.append( causeMsg );
        buffer.append( "\n" );
      }

      if ( stackTrace != null )
      {
      	buffer.append( stackTrace );
      }

      buffer.append( getCauseSeparator("LG_CAUSE_END") );
    }
    return buffer.toString();
  }
}
