/*
 * Builds syslog records as maps and hands them to publishRecord, tagged with the component given
 * at construction and the server ID read once at that time. Each fatal, error and warning overload
 * wraps its message key and up to three arguments in a Message, or takes a ready Message, and
 * calls log or logEvent with the matching Severity. log publishes a record from assembleRecord.
 * logEvent uses assembleRecordWithEvent, which adds an event ID built from the component key and
 * the record's timestamp, and returns that ID. ConsoleFormatter reads records by the ATTR keys,
 * and SyslogConfiguration's error handler calls assembleRecord directly to report publish
 * failures.
 */
package com.sun.idm.logging.syslog;

import com.sun.idm.logging.Logger;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Log diagnostic error and warning messages.
 */

public class Syslog
  extends Logger
{
  public static final String code_id = "$Id: Syslog.java,v 1.10 2009/03/06 20:04:06 mbrown Exp $";

  /**
   * Keys of the record map built by assembleRecord; ConsoleFormatter looks values up by these same
   * strings, so renaming one changes what it prints.
   */
  public static final String ATTR_TIMESTAMP = "timestamp";
  public static final String ATTR_COMPONENT = "component";
  public static final String ATTR_SERVER = "server";
  public static final String ATTR_SEVERITY = "severity";
  public static final String ATTR_ERRCODE = "errorCode";
  public static final String ATTR_EXCEPTION = "exception";
  public static final String ATTR_MSG = "message";
  /**
   * Set only by assembleRecordWithEvent; records published through log carry no entry under this
   * key.
   */
  public static final String ATTR_EVENT = "event";

  /** Component generating error record messages with this instance */
  private Component _component;

  /** Server to which the diagnostic log message applies */
  private String _server;
  
  /**
   * Used from the SyslogManager static factory methods
   */
  Syslog( SyslogConfiguration config, Component component )
  {
    // SyslogManager.getLogger passes every Syslog the same SyslogConfiguration, so replacing the
    // publisher there redirects all components at once.
    super( config );
    
    _component = component;
    // The server ID is captured once here, and every record this instance produces carries that
    // value.
    _server = Util.getServerId();
  }

  
  /**
   * The Syslog record object will be created with all its attributes of known components and the 
   * specific attibutes for logging records. 
   * @param component
   * @param server
   * @param severity
   * @param errCode
   * @param t
   * @param errMsg
   * @return a map of Syslog record.
   */
  static Map assembleRecord( Component component, String server,
                             Severity severity, String errCode,
                             Throwable t, Message errMsg )
  {
    // A new map is built for each call. component and severity are dereferenced below, so both
    // must be non-null, while errCode, t and errMsg may be null and are stored as given, which
    // HashMap allows.
    Map syslogRecord = new HashMap();

    // The timestamp is taken when the record is assembled; assembleRecordWithEvent reads this same
    // Date back, so its event ID matches the logged time.
    syslogRecord.put( ATTR_TIMESTAMP, new Date() );
    // Only the component's database key string goes into the record, not the Component object, so
    // a formatter prints keys such as RP.
    syslogRecord.put( ATTR_COMPONENT, component.getDBKey() );
    syslogRecord.put( ATTR_SERVER, server );
    syslogRecord.put( ATTR_SEVERITY, severity.getDBKey() );
    syslogRecord.put( ATTR_ERRCODE, errCode );
    // The Throwable is stored whole; ConsoleFormatter turns it into its localized message and full
    // stack trace.
    syslogRecord.put( ATTR_EXCEPTION, t );
    syslogRecord.put( ATTR_MSG, errMsg );

    return syslogRecord;
  }

  /**
   * Assembles a Syslog record that also carries an event ID. The event ID 
   * consists of three parts, the component, the month and day, and the time
   * in hours, minutes and seconds. For example, 'RP-0331-153412'. 
   * @param component
   * @param server
   * @param severity
   * @param errCode
   * @param t
   * @param errMsg
   * @return syslogRecord - the map representing the syslog record
   */
  static Map assembleRecordWithEvent( Component component,
                                      String server,
                                      Severity severity,
                                      String errCode,
                                      Throwable t,
                                      Message errMsg )
  {
    // All the common attributes come from assembleRecord, and this method only adds the event
    // entry on top.
    Map syslogRecord = assembleRecord( component, server, severity, errCode,
                                       t, errMsg );
    Component comp = component;
    // The ID is derived from the record's own timestamp rather than a fresh Date, so ID and
    // timestamp cannot differ by a clock tick.
    Date timeLogged  = (Date) syslogRecord.get( ATTR_TIMESTAMP );

    if ( comp == null )
      comp = Component.SERVER;

    // The parsing below expects the date as dash-separated year, month and day, and the time as
    // colon-separated hours, minutes and seconds with an optional dot fraction; a string with
    // fewer parts makes nextToken throw NoSuchElementException.
    String date = Util.getCanonicalDateStringOnly( timeLogged ); 
    String time = Util.getCanonicalTimeStringOnly( timeLogged );
    StringBuffer timeBuf = new StringBuffer();

    StringTokenizer tokens = new StringTokenizer( date, "-" );
    tokens.nextToken(); // skip year
    // Month and day are joined with no separator, so month 03 and day 31 give 0331.
    String dateOut = tokens.nextToken() + tokens.nextToken();

    tokens = new StringTokenizer( time, ":" );
    timeBuf.append( tokens.nextToken() ); // hours
    timeBuf.append( tokens.nextToken() ); // minutes

    // Break out seconds and milliseconds.
    String seconds = tokens.nextToken();
    // This drops the fractional part of the seconds; if the seconds token has no dot, the whole
    // token is kept.
    tokens = new StringTokenizer( seconds, "." );
    timeBuf.append( tokens.nextToken() );
  
    // The ID has the form key-MMDD-HHMMSS, so a time of 15:34:12.345 for the Repository component
    // gives RP-MMDD-153412. The resolution is one second, so two records logged by one component
    // within the same second get identical IDs.
    String event = comp.getDBKey() + "-" + dateOut + "-" + timeBuf.toString();
    syslogRecord.put( ATTR_EVENT, event );
    return syslogRecord;
  }

  /**
   * Shorthand for a record with no exception; the null throwable makes ConsoleFormatter fall back
   * to the record's causeMessage and causeStack entries.
   */
  public void log( Severity severity, String errCode, Message errMsg )
  {
    log( severity, errCode, null, errMsg );
  }
  /**
   * Same as the overload above, but through logEvent, so the generated event ID is returned.
   */
  public String logEvent( Severity severity, String errCode, Message errMsg )
  {
    return logEvent( severity, errCode, null, errMsg );
  }

  /**
   * Log just a regular old error/warning message.
   */
  public void log( Severity severity, String errCode, Throwable t,
                   Message errMsg)
  {
    // The component and server come from this instance, so callers supply only severity, code,
    // exception and message.
    Map record = assembleRecord( _component, _server, severity,
                                 errCode, t, errMsg );  
    publishRecord( record );
  }

  /**
   * Log just a regular old error/warning message and return the event ID logged.
   * This method publishes error and exception information specified by the caller 
   * to the Syslog system.
   * @param severity - The syslog severity of the error.
   * @param errCode - The code assigned by the caller to the error.
   * @param t - The throwable object (optional)
   * @param errMsg - The message to publish
   * @return String The Event ID for the generated syslog record.
   */
  public String logEvent( Severity severity, String errCode, Throwable t,
                          Message errMsg)
  {
    Map  record  = assembleRecordWithEvent( _component, _server, severity,
                                            errCode, t, errMsg);
    // The ID is read before publishing and returned to the caller, who can quote it to find the
    // matching logged entry.
    String event = (String) record.get( ATTR_EVENT );

    publishRecord( record );
    return event;
  }


  // FATAL METHODS --------------------------------------------------------

  public void fatal( String errCode, String msgKey )
  {
    // Each fatal overload builds a Message from msgKey and zero to three arguments and delegates
    // to log with Severity.FATAL; each fatalEvent twin does the same through logEvent and returns
    // the event ID.
    log( Severity.FATAL, errCode, new Message( msgKey ) );
  }
  public String fatalEvent( String errCode, String msgKey )
  {
    return logEvent( Severity.FATAL, errCode, new Message( msgKey ) );
  }


  /**
   * The exception variant passes t through, so the record carries its stack trace alongside the
   * message.
   */
  public void fatal( String errCode, Throwable t, String msgKey )
  {
    log( Severity.FATAL, errCode, t, new Message( msgKey ) );
  }
  public String fatalEvent( String errCode, Throwable t, String msgKey )
  {
    return logEvent( Severity.FATAL, errCode, t, new Message( msgKey ) );
  }


  public void fatal( String errCode, String msgKey, Object msgArg )
  {
    log( Severity.FATAL, errCode, new Message( msgKey, msgArg ) );
  }
  public String fatalEvent( String errCode, String msgKey, Object msgArg )
  {
    return logEvent( Severity.FATAL, errCode, new Message( msgKey, msgArg ) );
  }

   
  public void fatal( String errCode, Throwable t, String msgKey, Object msgArg )
  {
    log( Severity.FATAL, errCode, t, new Message( msgKey, msgArg ) );
  }
  public String fatalEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg )
  {
    return logEvent( Severity.FATAL, errCode, t, new Message( msgKey, msgArg ) );
  }


  /**
   * The two arguments are handed to the Message in the given order, so their positions in the
   * message text follow this order.
   */
  public void fatal( String errCode, String msgKey, Object msgArg1,
                     Object msgArg2 )
  {
    log( Severity.FATAL, errCode, 
         new Message( msgKey, msgArg1, msgArg2 ) );
  }
  public String fatalEvent( String errCode, String msgKey, Object msgArg1,
			    Object msgArg2 )
  {
    return logEvent( Severity.FATAL, errCode, 
		     new Message( msgKey, msgArg1, msgArg2 ) );
  }


  public void fatal( String errCode, Throwable t,
                     String msgKey, Object msgArg1, Object msgArg2 )
  {
    log( Severity.FATAL, errCode, t,
         new Message( msgKey, msgArg1, msgArg2 ) );
  }
  public String fatalEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg1, Object msgArg2 )
  {
    return logEvent( Severity.FATAL, errCode, t,
                     new Message( msgKey, msgArg1, msgArg2 ) );
  }


  public void fatal( String errCode, String msgKey, Object msgArg1,
                     Object msgArg2, Object msgArg3 )
  {
    log( Severity.FATAL, errCode, 
         new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }
  public String fatalEvent( String errCode, String msgKey, Object msgArg1,
			    Object msgArg2, Object msgArg3 )
  {
    return logEvent( Severity.FATAL, errCode, 
		     new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }

   
  public void fatal( String errCode, Throwable t,
                     String msgKey, Object msgArg1, Object msgArg2,
                     Object msgArg3 )
  {
    log( Severity.FATAL, errCode, t,
         new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }
  public String fatalEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg1, Object msgArg2,
                            Object msgArg3 )
  {
    return logEvent( Severity.FATAL, errCode, t,
                     new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }


  /**
   * Takes a prebuilt Message unchanged, for callers whose text needs more than three arguments or
   * is assembled elsewhere.
   */
  public void fatal( String errCode, Message msg )
  {
    log( Severity.FATAL, errCode, msg );
  }
  public String fatalEvent( String errCode, Message msg )
  {
    return logEvent( Severity.FATAL, errCode, msg );
  }


  public void fatal( String errCode, Throwable t, Message msg )
  {
    log( Severity.FATAL, errCode, t, msg );
  }
  public String fatalEvent( String errCode, Throwable t, Message msg )
  {
    return logEvent( Severity.FATAL, errCode, t, msg );
  }



  // ERROR METHODS ------------------------------------------------------

  public void error( String errCode, String msgKey )
  {
    // The error family mirrors the fatal overloads argument for argument; only the Severity passed
    // on differs, so a new signature should be added to all three families together.
    log( Severity.ERROR, errCode, new Message( msgKey ) );
  }
  public String errorEvent( String errCode, String msgKey )
  {
    return logEvent( Severity.ERROR, errCode, new Message( msgKey ) );
  }


  public void error( String errCode, Throwable t, String msgKey )
  {
    log( Severity.ERROR, errCode, t, new Message( msgKey ) );
  }
  public String errorEvent( String errCode, Throwable t, String msgKey )
  {
    return logEvent( Severity.ERROR, errCode, t, new Message( msgKey ) );
  }


  public void error( String errCode, String msgKey, Object msgArg )
  {
    log( Severity.ERROR, errCode, new Message( msgKey, msgArg ) );
  }
  public String errorEvent( String errCode, String msgKey, Object msgArg )
  {
    return logEvent( Severity.ERROR, errCode, new Message( msgKey, msgArg ) );
  }

   
  public void error( String errCode, Throwable t, String msgKey, Object msgArg )
  {
    log( Severity.ERROR, errCode, t, new Message( msgKey, msgArg ) );
  }
  public String errorEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg )
  {
    return logEvent( Severity.ERROR, errCode, t, new Message( msgKey, msgArg ) );
  }


  public void error( String errCode, String msgKey, Object msgArg1,
                     Object msgArg2 )
  {
    log( Severity.ERROR, errCode, 
         new Message( msgKey, msgArg1, msgArg2 ) );
  }
  public String errorEvent( String errCode, String msgKey, Object msgArg1,
			    Object msgArg2 )
  {
    return logEvent( Severity.ERROR, errCode, 
		     new Message( msgKey, msgArg1, msgArg2 ) );
  }


  public void error( String errCode, Throwable t,
                     String msgKey, Object msgArg1, Object msgArg2 )
  {
    log( Severity.ERROR, errCode, t,
         new Message( msgKey, msgArg1, msgArg2 ) );
  }
  public String errorEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg1, Object msgArg2 )
  {
    return logEvent( Severity.ERROR, errCode, t,
                     new Message( msgKey, msgArg1, msgArg2 ) );
  }


  public void error( String errCode, String msgKey, Object msgArg1,
                     Object msgArg2, Object msgArg3 )
  {
    log( Severity.ERROR, errCode, 
         new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }
  public String errorEvent( String errCode, String msgKey, Object msgArg1,
			    Object msgArg2, Object msgArg3 )
  {
    return logEvent( Severity.ERROR, errCode, 
		     new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }

   
  public void error( String errCode, Throwable t,
                     String msgKey, Object msgArg1, Object msgArg2,
                     Object msgArg3 )
  {
    log( Severity.ERROR, errCode, t,
         new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }
  public String errorEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg1, Object msgArg2,
                            Object msgArg3 )
  {
    return logEvent( Severity.ERROR, errCode, t,
                     new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }


  public void error( String errCode, Message msg )
  {
    log( Severity.ERROR, errCode, msg );
  }
  public String errorEvent( String errCode, Message msg )
  {
    return logEvent( Severity.ERROR, errCode, msg );
  }

  
  /**
   * With a prebuilt Message and an exception, this is the most general error form; all the others
   * reduce to it or to its no-exception twin.
   */
  public void error( String errCode, Throwable t, Message msg )
  {
    log( Severity.ERROR, errCode, t, msg );
  }
  public String errorEvent( String errCode, Throwable t, Message msg )
  {
    return logEvent( Severity.ERROR, errCode, t, msg );
  }



  // WARNING METHODS ------------------------------------------------------

  public void warning( String errCode, String msgKey )
  {
    // The warning family follows the same pattern with Severity.WARNING, the lowest of the three
    // defined levels.
    log( Severity.WARNING, errCode, new Message( msgKey ) );
  }
  public String warningEvent( String errCode, String msgKey )
  {
    return logEvent( Severity.WARNING, errCode, new Message( msgKey ) );
  }

  public void warning( String errCode, Throwable t, String msgKey )
  {
    log( Severity.WARNING, errCode, t, new Message( msgKey ) );
  }
  public String warningEvent( String errCode, Throwable t, String msgKey )
  {
    return logEvent( Severity.WARNING, errCode, t, new Message( msgKey ) );
  }

  public void warning( String errCode, String msgKey, Object msgArg )
  {
    log( Severity.WARNING, errCode, new Message( msgKey, msgArg ) );
  }
  public String warningEvent( String errCode, String msgKey, Object msgArg )
  {
    return logEvent( Severity.WARNING, errCode, new Message( msgKey, msgArg ) );
  }
  
  public void warning( String errCode, Throwable t, String msgKey, Object msgArg )
  {
    log( Severity.WARNING, errCode, t, new Message( msgKey, msgArg ) );
  }
  public String warningEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg )
  {
    return logEvent( Severity.WARNING, errCode, t, new Message( msgKey, msgArg ) );
  }

  public void warning( String errCode, String msgKey, Object msgArg1,
                     Object msgArg2 )
  {
    log( Severity.WARNING, errCode, 
         new Message( msgKey, msgArg1, msgArg2 ) );
  }
  public String warningEvent( String errCode, String msgKey, Object msgArg1,
			    Object msgArg2 )
  {
    return logEvent( Severity.WARNING, errCode, 
		     new Message( msgKey, msgArg1, msgArg2 ) );
  }

  /**
   * Like every overload here, this allocates a fresh Message per call, so message arguments are
   * bound when the call is made.
   */
  public void warning( String errCode, Throwable t,
                     String msgKey, Object msgArg1, Object msgArg2 )
  {
    log( Severity.WARNING, errCode, t,
         new Message( msgKey, msgArg1, msgArg2 ) );
  }

  public String warningEvent( String errCode, Throwable t,
			      String msgKey, Object msgArg1, Object msgArg2 )
  {
    return logEvent( Severity.WARNING, errCode, t,
		     new Message( msgKey, msgArg1, msgArg2 ) );
  }

  public void warning( String errCode, String msgKey, Object msgArg1,
                     Object msgArg2, Object msgArg3 )
  {
    log( Severity.WARNING, errCode, 
         new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }
  public String warningEvent( String errCode, String msgKey, Object msgArg1,
			      Object msgArg2, Object msgArg3 )
  {
    return logEvent( Severity.WARNING, errCode, 
		     new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }

  public void warning( String errCode, Throwable t,
                     String msgKey, Object msgArg1, Object msgArg2,
                     Object msgArg3 )
  {
    log( Severity.WARNING, errCode, t,
         new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }
  public String warningEvent( String errCode, Throwable t,
                            String msgKey, Object msgArg1, Object msgArg2,
                            Object msgArg3 )
  {
    return logEvent( Severity.WARNING, errCode, t,
                     new Message( msgKey, msgArg1, msgArg2, msgArg3 ) );
  }

  public void warning( String errCode, Message msg )
  {
    log( Severity.WARNING, errCode, msg );
  }
  public String warningEvent( String errCode, Message msg )
  {
    return logEvent( Severity.WARNING, errCode, msg );
  }

  /**
   * Passes t and msg straight to log; a null t is allowed and simply leaves the exception
   * attribute empty.
   */
  public void warning( String errCode, Throwable t, Message msg )
  {
    log( Severity.WARNING, errCode, t, msg );
  }
  /**
   * Last of the event variants; like the rest, it returns the key-MMDD-HHMMSS ID produced by
   * assembleRecordWithEvent.
   */
  public String warningEvent( String errCode, Throwable t, Message msg )
  {
    return logEvent( Severity.WARNING, errCode, t, msg );
  }

}
