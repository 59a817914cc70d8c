package com.sun.idm.logging.syslog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry of the components that can write syslog records.
 */
public class Component
{
  public static final String code_id = "$Id: LogRecord.java,v 1.2 2000/09/19 22:56:53 jsmith";

  /** Map of components valid for this server */
  private static Map _components = new TreeMap();

  // Public Logging Components ---------------------------------------------
  
  public static final Component REPOSITORY = define( "RP", "Repository" );
  public static final Component PROVISIONER = define( "PV", "Provisioner" );
  public static final Component SCHEDULER = define( "TK", "Scheduler" );
  public static final Component RECONCILER = define( "AR", "Reconciler" );
  public static final Component LOGGING = define( "LG", "Logging" );
  public static final Component DEFERRED_TASK = define( "DT", "DeferredTaskScanner" );
  public static final Component ACTIVESYNC = define( "AS", "ActiveSync" );
  public static final Component SPE_SYNC = define( "XS", "SPE Sync" );
  public static final Component DATA_EXPORT = define( "DE", "DataExport" );
  public static final Component UI = define( "UI", "User Interface" );
  public static final Component SERVER = define( "SV", "Server" );
  public static final Component OBJECT_CLASS_SCHEMA = define( "OC", "ObjectClass Schema" );

  // End of Public Logging Components --------------------------------------

  /** String identifying component for DB */
  private String _id;

  /** Component name */
  private String _name;

  private Component( String key, String name )
  {
    _id = key;
    _name = name;
  }

  /**
   * Return name string
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Return the key identifying the component in the DB
   */
  public String getDBKey()
  {
    return _id;
  }

  /**
   * Create and register a new component
   */
  synchronized static Component define( String id, String name )
  {
    // Static fields initialize in textual order, so _components must stay declared above the
    // constants that call this method; otherwise the map is still null here.
    Component component = new Component( id, name );
    // A repeated id replaces the earlier entry in the map, so getComponent then returns only the
    // later component.
    _components.put( id, component );
    return component;
  }

  /**
   * Get the component registered with the given key
   */
  public synchronized static Component getComponent( String key )
  {
    // Returns null for an unknown key. The map is a TreeMap, so a null key throws
    // NullPointerException.
    return (Component)_components.get( key );
  }

  /**
   * Get a list containing a key/value pair for every defined component, in
   * specific order: 1st key, 1st value, 2nd key, 2nd value, etc
   *
   * @return A List<String> containing the defined component key (db id) and name.
   */
  public synchronized static List getComponentValueMap()
  {
    List valueMap = new ArrayList();

    // The TreeMap iterates in key order, not definition order, so the list starts "AR",
    // "Reconciler", "AS", "ActiveSync".
    Iterator iter = _components.entrySet().iterator();

    while ( iter.hasNext() ) {
      Map.Entry entry = (Map.Entry)iter.next();
      valueMap.add( entry.getKey() );

      Component component = (Component)entry.getValue();
      valueMap.add( component.getName() );
    }
    return valueMap;
  }

}
