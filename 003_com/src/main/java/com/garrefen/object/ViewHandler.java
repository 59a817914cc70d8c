/*
 * Declares the operations a pluggable view handler supplies for views held as GenericObjects:
 * obtaining them by creation, fetch, checkout by id or refresh, then unlocking, checking in,
 * committing or deleting them, plus returning a Form for a view. A view obtained from one call is
 * the GenericObject passed back to the methods that take a view, while checkinView, commitView and
 * deleteView report outcomes as a GarrefenResult.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Every operation receives the calling ViewMaster and an options map, and reports failure as a
 * GarrefenException.
 */
public interface ViewHandler {
    public static final String code_id = "$Id: ViewHandler.java,v 1.5 2008/11/05 21:58:49 devuser1 Exp $";
    
    public GenericObject createView( ViewMaster session, Map options ) 
        throws GarrefenException;
    
    public GenericObject getView( ViewMaster session, String operation, Map options )
        throws GarrefenException;
    
    public Form getForm( ViewMaster session, GenericObject view, String name, Map options ) 
        throws GarrefenException;
    
    public GenericObject checkoutView( ViewMaster session, String id, Map options )
        throws GarrefenException;
    
    public void unlockView( ViewMaster session, GenericObject view, Map options ) 
        throws GarrefenException;
    
    public GarrefenResult checkinView( ViewMaster session, GenericObject view, Map options )
        throws GarrefenException;
    
    public GarrefenResult commitView( ViewMaster session, GenericObject view, Map options )
        throws GarrefenException;

    public GenericObject refreshView( ViewMaster session, GenericObject view, Map options )
        throws GarrefenException;

    /**
     * Takes no session or options and declares no exception, unlike every other operation here.
     */
    public boolean isFormHandler(); 
    
    public GarrefenResult deleteView( ViewMaster session, String operation, Map options )
        throws GarrefenException;
    
}
