/*
 * Loads tracked-event definitions into a registry supplied by a subclass. initialize stores the
 * context, hands it to the registry, lets the subclass register its events, then loads the
 * configuration object named by getConfigurationId and passes it to refreshConfig, and finally
 * starts the registry's event collector. refreshConfig skips work when the configuration's
 * last-modified date (or its create date, when there is none) equals the date recorded at the
 * previous assimilation. The public instance methods are synchronized on the instance, so _context
 * and _configLastModDate are read and written under one lock, and initialize and loadConfiguration
 * trace their errors instead of throwing them.
 */
package com.sun.idm.stat;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.Date;

/**
 * An abstract base class for loading the Registry
 * with TrackedEvent objects.
 *
 */

public abstract class AbstractTrackedEventInitializer
{
    //----------------------------------
	// CONSTANTS

	public static final String code_id = "$Id: AbstractTrackedEventInitializer.java,v 1.4 2009/03/06 20:04:09 devuser2 Exp $";

	public static final String CLASS = "com.garrefen.server.TrackedEventInitializer";

    private static final Trace TRACE = TraceManager.getTrace( CLASS );

    //----------------------------------
    // ABSTRACT METHODS

    protected abstract Registry getRegistry();

    /**
     * Return the name of the Configuration object whose extension
     * is assimilated into the registry.
     */

    protected abstract String getConfigurationId();

    //----------------------------------
    // DATA

    private LighthouseContext _context = null;
    /**
     * Date of the configuration last assimilated by refreshConfig; null until the first
     * assimilation, or when that configuration had neither a modification nor a create date, in
     * which case every later refresh assimilates again.
     */
    private Date _configLastModDate = null;

    //----------------------------------
    // PROTECTED METHODS

    protected abstract void registerEvents( Registry registry );

    protected LighthouseContext getContext()
    {
        // Null until initialize has been called.
        return _context;
    }

    //----------------------------------
    // PUBLIC METHODS

    public synchronized void initialize( LighthouseContext context )
    {
        final String METHOD = "initialize";
        TRACE.info1( METHOD, "Loading " + getConfigurationId() );
        // Stored before the try block, so getContext already returns it when registerEvents runs,
        // even if a later step fails.
        _context = context;
        try {
            Registry registry = getRegistry();
            registry.setContext( context );
            registerEvents( registry );
            loadConfiguration( context );
            // Reached only after events are registered and the configuration is loaded; an
            // exception earlier in the block skips this call and is only traced.
            registry.startEventCollector();
        }
        catch ( Exception e ) {
            TRACE.caught1( METHOD, e );
        }
    }

    /**
     * Load the configuration object and pass it to refreshConfig.
     * Errors are traced, not thrown.
     */

    public synchronized void loadConfiguration( LighthouseContext context )
    {
        final String METHOD = "loadConfiguration";
        if ( null == context ) {
            // A null context returns without any trace; initialize passes its own argument here,
            // so this happens when initialize is given null.
            return;
        }
        try
        {
            Type type = Type.CONFIGURATION;
            String id = getConfigurationId();
            TRACE.info1( METHOD, "Loading " + id );
            PersistentObject obj = context.getObjectIfExists( type, id );
            // A missing configuration is traced at info level and treated as no error;
            // _configLastModDate keeps its previous value.
            if ( null == obj )
            {
                final String ERR = "Could not initialize the tracked events because the configuration ";
                TRACE.info1( METHOD, ERR + id + " is missing." );
                return;
            }

            // The cast expects the object stored under Type.CONFIGURATION to be a Configuration; a
            // ClassCastException is caught below and traced like any other failure.
            refreshConfig( (Configuration) obj );
        }
        catch ( Exception e )
        {
            final String ERR = "Could not initialize the tracked events because ";
            TRACE.info1( METHOD, ERR + e.getMessage() );
            TRACE.caught1( METHOD, e );
        }
    }

    /**
     * Reads the configuration object and initializes the event tracking classes,
     * unless it has not been modified since the last time it was read.
     */

    public synchronized void refreshConfig( Configuration config )
      throws GarrefenException
    {
        final String METHOD = "assimilateConfiguration";
        
        Date lastModDate = getLastModDate( config );
        // Skips only when a date exists and matches. Example: if the last assimilation recorded
        // 10:00 and the configuration still reports 10:00, nothing happens; if it reports 10:05,
        // or has no dates at all, the extension is assimilated again.
        if (( null != lastModDate ) && ( lastModDate.equals( _configLastModDate ))) {
            return;
        }
        GenericObject ext = (GenericObject) config.getExtension();
        // The registry reports per-entry failures as an array instead of throwing; each is traced
        // and the refresh still counts as done.
        Exception[] errors = getRegistry().assimilateConfig( ext );
        for ( int i = 0 ; i < errors.length ; i++ ) {
            Exception error = errors[ i ];
            TRACE.caught1( METHOD, error );
        }
        // Updated only after assimilateConfig returns; if it throws, the old date stays so the
        // next refresh tries again.
        _configLastModDate = lastModDate;
    }

    //----------------------------------
    // STATIC METHODS

    public static Date getLastModDate( PersistentObject object )
    {
        // Falls back to the create date for objects never modified; returns null for a null object
        // or when both dates are null.
        Date lastModDate = null;
        if ( null != object ) {
            lastModDate = object.getLastModDate();
            if ( null == lastModDate ) {
                lastModDate = object.getCreateDate();
            }
        }
        return lastModDate;
    }

}
