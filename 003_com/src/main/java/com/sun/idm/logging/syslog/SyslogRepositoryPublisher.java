package com.sun.idm.logging.syslog;

import com.sun.idm.logging.AsynchronousPublisher;
import com.sun.idm.logging.LogPublisher;
import com.sun.idm.logging.LoggingErrorHandler;
import com.sun.idm.logging.LoggingException;
import com.sun.idm.logging.TextLogPublisher;
import com.sun.idm.logging.TextWriter;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.SyslogRecord;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Writes syslog records to the repository (Type.SYSLOG objects, which
 * lh syslog lists) through the context the server gives it. The server
 * installs it, behind an asynchronous writer, when it starts and takes
 * it out when it stops; until then records go to the console.
 */
public class SyslogRepositoryPublisher
  implements LogPublisher
{
  public static final String code_id = "$Id: SyslogRepositoryPublisher.java,v 1.1 2026/12/17 devuser Exp $";

  /** Context the records are checked in through */
  private LighthouseContext _context;

  SyslogRepositoryPublisher( LighthouseContext context )
  {
    _context = context;
  }

  /**
   * Checks the record in as a SyslogRecord; a failure goes to the
   * handler (which writes the record to stderr).
   */
  public void publish( Map record, LoggingErrorHandler handler )
  {
    try
    {
      _context.checkinObject( new SyslogRecord( record ), null );
    }
    catch ( GarrefenException e )
    {
      if ( handler != null )
        handler.handleError( record, new LoggingException( e ) );
    }
  }

  public void shutdown()
  {
    _context = null;
  }

  /**
   * From now on syslog records are written to the repository through the
   * context.
   */
  public static void start( LighthouseContext context )
  {
    SyslogManager.setSyslogPublisher(
      new AsynchronousPublisher( "Syslog Writer", new SyslogRepositoryPublisher( context ) ) );
  }

  /**
   * Writes out the records still queued, then sends syslog records to the
   * console again.
   */
  public static void stop()
  {
    SyslogManager.logSynchronously();
    SyslogManager.setSyslogPublisher( new TextLogPublisher( TextWriter.STDERR, new ConsoleFormatter() ) );
  }
}
