/*
 * Defines the fixed severity levels for syslog records; define stores each level in a static map
 * keyed by its database key, so getSeverityByKey turns a stored key back into the shared instance.
 */
package com.sun.idm.logging.syslog;

import java.util.Map;
import java.util.TreeMap;

/**
 * Define the importance of syslog error/warning records.
 */
public class Severity
{
  public static final String code_id = "$Id: Severity.java,v 1.5 2009/03/06 20:04:06 mbrown Exp $";

  private static Map _severities = new TreeMap();

  /**
   * These constants depend on _severities being declared above them, because static initializers
   * run in source order and define writes into that map.
   */
  public static final Severity FATAL = define( "F", "UI_REPTS_XML_SEVERITY_FATAL" );
  public static final Severity ERROR = define( "E", "UI_REPTS_XML_SEVERITY_ERROR" );
  public static final Severity WARNING = define( "W", "UI_REPTS_XML_SEVERITY_WARNING" );

  private String _id;
  private String _msgKey;

  private Severity( String id, String msgKey )
  {
    _id = id;
    _msgKey = msgKey;
  }

  public String getDBKey()
  {
    return _id;
  }

  public String getMsgKey()
  {
    return _msgKey;
  }

  private static Severity define( String id, String msgKey )
  {
    Severity severity = new Severity( id, msgKey );
    _severities.put( id, severity );
    return severity;
  }

  public static Severity getSeverityByKey( String key )
  {
    return (Severity)_severities.get(key);
  }
}
