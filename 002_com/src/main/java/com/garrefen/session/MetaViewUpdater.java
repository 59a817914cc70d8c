package com.garrefen.session;

import com.sun.idm.util.IOUtils;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.MetaEvent;
import com.garrefen.object.MetaView;
import com.garrefen.object.MetaViewAttribute;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.QueryOptions;
import com.garrefen.object.QueryResult;
import com.garrefen.object.QueryResultRow;
import com.garrefen.object.Type;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Merge missing MetaView attributes and events into the existing MetaView.
 */
public class MetaViewUpdater
  implements ImportCommand
{
  public static final String code_id =
    "$Id: MetaViewUpdater.java,v 1.13 2008/11/05 21:56:55 devuser Exp $";

  public static final String DEFAULT_FILE = "sample/metaView.xml";
  public static final String ARG_FILE = "file";
  public static final String ARG_UPGRADE71 = "upgradeTo71";
  public static final String ARG_HIDE_METAVIEW = "hideMetaView";
  
  private Object getArgument(Map args, String argName){
    Object value = null;
    if (args!=null)
      value = args.get(argName);
    // Only the file argument has a default; every other missing argument comes back as null.
    if (value==null && ARG_FILE.equals(argName))
      value = DEFAULT_FILE;
    return value;
  }
    
  // This class imports a MetaView object defined in an external format
  // containing Map objects.  The format does not define the Map
  // structure, so we must do unchecked casts.
  @SuppressWarnings( { "unchecked" })
  public void process(ImporterContext ctx,  Map args)
    throws GarrefenException
  {
    Object upgrade71 = getArgument(args, ARG_UPGRADE71);
    Object hideMetaView = getArgument(args, ARG_HIDE_METAVIEW);
        
    // Any non-null upgradeTo71 value, even "false", runs the upgrade instead of the file merge, so
    // the two never run together.
    if ( upgrade71 != null ) {
      upgradeToVersion71(ctx);
    } else {      
      updateMetaView(ctx, (String)getArgument(args, ARG_FILE));
    }

    if ( hideMetaView != null ) {
      hideMetaView(ctx);
    }
  }

  void updateMetaView(ImporterContext ctx, String file) 
    throws GarrefenException {
    
    // prepare to read the MetaView file
    URL url = Util.getGarrefenResource(file);
    StringBuffer xml = new StringBuffer();
    
    // read it    
    BufferedReader reader = null;  
    try {
      InputStream is = url.openStream();
      reader = new BufferedReader(new InputStreamReader(is));
      String line = null;
      // readLine drops line terminators, so each line is followed by a newline before
      // parsing.
      while (null != (line = reader.readLine()))
        xml.append(line).append('\n');
    } catch (IOException e) {
      throw new GarrefenException(e);
    } finally {
      IOUtils.quietClose(reader);
    }

    // parse it into a MetaView object
    Document doc = XmlUtil.getDefault().parseString(xml.toString());
    MetaView golden = new MetaView(doc.getDocumentElement());
    
    // get the corresponding metaView from the repository
    MetaView actual = (MetaView)ctx.getSession().checkoutObject( 
      Type.META_VIEW, "#ID#MetaView:UserMetaView" );     
    actual = (MetaView) actual.cloneObject();
        
    // compare attributes
    List goldenAttrs = golden.getMetaViewAttributes();
    Iterator it = goldenAttrs.iterator();
    while (it.hasNext()) {
      MetaViewAttribute attr = (MetaViewAttribute)it.next();
      // Attributes are matched by name only. An attribute that already exists is kept as is, even
      // when the file defines it differently.
      if ( null == actual.getAttribute(attr.getName()) ) {
        // add the missing attribute
        actual.addMetaViewAttribute(attr);
      }
    }
    
    // compare events
    List goldenEvents = golden.getMetaEvents();
    Iterator it1 = goldenEvents.iterator();
    while (it1.hasNext()) {
      MetaEvent event = (MetaEvent)it1.next();
      // A file event is added only when the MetaView has no event of that type, so existing events
      // are never replaced and at most one file event per missing type is needed.
      if (actual.getMetaEvents(event.getEventType()).isEmpty()){
        actual.addMetaEvent(event);
      }
    }
    
    ctx.getSession().checkinObject(actual, null);
    
  }

  /**
   * Checks the object out and back in unchanged. Failures are swallowed so that one resource
   * cannot stop the refresh loop.
   */
  void refreshObject(Session s, Type type, String id) {
    try {
      PersistentObject o;
      o = s.checkoutObject(type, id);
      s.checkinObject(o);
    }
    catch(GarrefenException ex) 
    {
      // do nothing - we'll just swallow the exception as we don't really care.
    }
  }
  
  /**
   * Refreshes all resources modified since the MetaView's last seen resource
   * modification time, then stores the current time in the MetaView (or -1
   * if no marker was set).
   * 
   * @param ctx ImporterContext to obtain current session
   */
  void upgradeToVersion71(ImporterContext ctx)
    throws GarrefenException
  {
    Session s = ctx.getSession();

    MetaView mv = 
      (MetaView) s.getObject(Type.META_VIEW, "#ID#MetaView:UserMetaView");
    
    long lastModMarker = mv.getLastSeenResourceLastMod();
    long lastModDate = -1L;
    
    // A negative marker skips the refresh and stores -1. Otherwise the current time becomes the
    // new marker.
    if ( lastModMarker >= 0 ) {
      
      // Refresh all resource objects whose lastMod attribute is newer than
      // the marker.
      lastModDate = System.currentTimeMillis();
      QueryOptions options = new QueryOptions();
      // The comparison is strictly greater-than: a resource whose lastMod equals the marker is not
      // refreshed.
      options.addCondition(Attribute.LAST_MOD,
                          AttributeCondition.Operator.GT,
                          new Long(lastModMarker));
    
      QueryResult result = s.listObjects(Type.RESOURCE,options);
    
      if ( result != null )
      {
        while (result.hasNext()) {
          QueryResultRow row = result.next();
          refreshObject(s,Type.RESOURCE,row.getId());
        }
      }
    }
        
    // The MetaView is checked out again after the refresh, because the earlier getObject call does
    // not take a lock.
    mv = (MetaView) s.checkoutObject(Type.META_VIEW, "#ID#MetaView:UserMetaView");
    mv.setLastSeenResourceLastMod(lastModDate);
    s.checkinObject(mv);
  }
  
  void hideMetaView(ImporterContext ctx)
    throws GarrefenException
  {
    Session s = ctx.getSession();
    MetaView mv = (MetaView) s.getObject(Type.META_VIEW, "#ID#MetaView:UserMetaView");

    List mvApps = null;
    boolean mvAttr = false;

    // With no MetaView, or one with no enabled applications and no attributes, the configuration
    // is left untouched.
    if ( mv != null ) {
      mvApps = mv.getEnabledApplications();  
      List mvAttribs = mv.getMetaViewAttributes();
      if ( mvAttribs != null ) {
        mvAttr = !mvAttribs.isEmpty();
      }
    }

    // Only touch the setting if the meta view has enabled applications
    // or attributes.
    
    if ( (mvApps != null && mvApps.size() > 0) || mvAttr ) {

      // Get the configuration object containing the setting.
      Configuration config =
        (Configuration) s.checkoutObject( Type.CONFIGURATION,
                                          "System Configuration" );
      if ( config != null ) {
        GenericObject data = (GenericObject) config.getExtension();

        Boolean flag = new Boolean(false);
        // Stores false under ui.web.hideMetaView in the System Configuration extension.
        data.put("ui.web.hideMetaView", flag);

        s.checkinObject(config);
      }
    }
  }
 
}
