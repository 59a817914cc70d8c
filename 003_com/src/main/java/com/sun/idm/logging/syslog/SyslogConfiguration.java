package com.sun.idm.logging.syslog;

import com.sun.idm.logging.LogPublisher;
import com.sun.idm.logging.LoggerConfiguration;
import com.sun.idm.logging.LoggingErrorHandler;
import com.sun.idm.logging.LoggingException;
import com.sun.idm.logging.RecordFilter;
import com.sun.idm.logging.TextFormatter;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;

import java.util.Map;

/**
 *  Syslog config options. Composed of a privately maintained publisher and the
 *  fatal error handler
 */
class SyslogConfiguration
  extends LoggerConfiguration
{
  /* Code version change indicator */
  public static final String code_id = "$Id: SyslogConfiguration.java,v 1.7 2009/03/06 20:04:06 mbrown Exp $";

  /**
   * Concrete error handling class
   */
  private static class ErrorHandler
    implements LoggingErrorHandler
  {
    /** Formatter used to generate message string of log records. */
    TextFormatter _formatter;

    /**
     * Initialize handler with given formatter.
     */
    public ErrorHandler( TextFormatter formatter )
    {
      _formatter = formatter;
    }

    /**
     * Report failure of the publisher to write the log record to the appropriate
     * resource location. (e.g. database, file, etc) The failed record and an
     * error record for the logging component are written to stderr.
     */
    public void handleError( Map record, LoggingException ex )
    {
      // The failed record goes to stderr first, so its content survives the publish failure.
      System.err.println( _formatter.format( record ) );

      // Put in one more error for the logging component
      Message error = new Message( "LG_SYSLOG_PUBLISH_FAILURE",
                                    _formatter.format( record ) );

      // This report is printed straight to stderr rather than published, so the failing publisher
      // is never asked to write its own failure.
      Map errRecord = Syslog.assembleRecord(
                                 Component.LOGGING, Util.getServerId(),
                                 Severity.ERROR, "SYLG00",
                                 ex, error );
      System.err.println( _formatter.format( errRecord ) );
    }
  }


  /**
   * Initialize syslog with the specified publisher
   */
  public SyslogConfiguration( LogPublisher publisher )
  {
    // The error handler always uses a console formatter with the line id, whatever publisher is
    // configured.
    super( publisher, new ErrorHandler( new ConsoleFormatter( ) ) );
  }

  /*
   * (non-Javadoc)
   *
   * @see com.sun.idm.logging.LoggerConfiguration#getFilter()
   */
  @Override
  public RecordFilter getFilter()
  {
    // Always null, and setFilter discards its argument, so no filter can be set on syslog.
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.sun.idm.logging.LoggerConfiguration#setFilter(com.sun.idm.logging.RecordFilter)
   */
  @Override
  public void setFilter( RecordFilter filter )
  {
    // If we want to use a log filter, will need to add to this implementation.
  }
}
