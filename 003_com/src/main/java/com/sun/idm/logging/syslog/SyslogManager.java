package com.sun.idm.logging.syslog;

import com.sun.idm.logging.AsynchronousPublisher;
import com.sun.idm.logging.LogPublisher;
import com.sun.idm.logging.TextLogPublisher;
import com.sun.idm.logging.TextWriter;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Factory class to provide access to Syslog instances
 */
public class SyslogManager
{
  /* Code version change indicator */
  public static final String code_id = "$Id: SyslogManager.java,v 1.6 2009/03/06 20:04:06 mbrown Exp $";

  /** Instances of log messagers for use by each valid component */
  private static Map _componentLoggers = new HashMap();

  /** Record configuration options for Logger instances */
  private static SyslogConfiguration _config =
                       new SyslogConfiguration( getConsolePublisher() );

  /**
   * Generate an instance of a console/stderr text log publisher
   */
  private static LogPublisher getConsolePublisher()
  {
    // Default publisher. Records are formatted by ConsoleFormatter and written to stderr.
    ConsoleFormatter formatter = new ConsoleFormatter();
    return new TextLogPublisher( TextWriter.STDERR, formatter );
  }

  /**
   * Get an instance of Logger configured to log messages for the specfied
   * component
   */
  public synchronized static Syslog getLogger( Component component )
  {
    // One Syslog per Component, created on first request and reused afterwards. Component does not
    // override equals, so lookups go by instance.
    Syslog logger = (Syslog)_componentLoggers.get( component );

    if ( logger == null )
    {
      logger = new Syslog( _config, component );
      _componentLoggers.put( component, logger );
    }

    return logger;
  }

  /**
   * Override the default console-oriented syslog configuration with a particular
   * publisher. The new publisher is installed before the old one is shut down.
   */
  static void setSyslogPublisher( LogPublisher publisher )
  {
    LogPublisher oldPublisher = _config.getPublisher();
    // The new publisher is installed before the old one shuts down, so log calls in between always
    // find a publisher.
    _config.setPublisher( publisher );

    if ( oldPublisher != null )
      oldPublisher.shutdown();
  }

  /**
   * Switch Syslog publisher to a synchronous one and shutdown current asynchronous
   * one, so that following log messages are written before the call returns.
   */
  static void logSynchronously()
  {
    LogPublisher publisher = _config.getPublisher();

    if ( publisher instanceof AsynchronousPublisher )
    {
      AsynchronousPublisher asyncPub = (AsynchronousPublisher)publisher;
      // Switching to the wrapped publisher before shutting the asynchronous one down sends new
      // records straight to the wrapped one. Publishers that are not asynchronous are left in
      // place.
      _config.setPublisher( asyncPub.getWrappedPublisher() );
      asyncPub.shutdown(false);
    }
  }
}
