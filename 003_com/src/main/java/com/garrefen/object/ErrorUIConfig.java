/*
 * Keeps the error UI options, a message id and an enabled flag, in a GenericObject taken from the
 * stored Configuration named ErrorUIConfig. setupUIConfig stores the context, creates the
 * Configuration if absent, adds defaults when the Enabled key is missing, and caches an instance.
 * getUIConfig reads the context that setupUIConfig stored, so setup must run first. On each call
 * getUIConfig fetches the Configuration again and rebuilds the cached instance when its
 * last-modified value differs or it has disappeared. Both static methods are synchronized on the
 * class.
 */
package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.Map;
import java.util.TreeMap;

/**
 * just a data structure for holding a few options 
 * controlling the error UI
 * 
 */
public class ErrorUIConfig {

	public static final String code_id = 
		"$Id: ErrorUIConfig.java,v 1.5 2008/11/05 21:58:49 devuser1 Exp $";

	private static final String CLASS = "com.garrefen.adapter.ErrorUIConfig";

	public static final String NAME = "ErrorUIConfig";
	public static final String ERROR_MSG_ID = "ErrorMsgID";
	public static final String ENABLED = "Enabled";

	private static final String DEFAULT_MSG_ID = "UI_ERROR_DEFAULT_FATAL_MESSAGE";

	private static ErrorUIConfig _singleton;
	private static LighthouseContext _lhCtx;

	private GenericObject _config;
	/**
	 * Last-modified value of the Configuration this instance was built from; -1 means it was built
	 * without one.
	 */
	private long _ccn = -1;

	public ErrorUIConfig(Configuration uiConfig)
	{
		if (uiConfig != null) {
			_ccn = uiConfig.getLastMod();			
			_config = (GenericObject) uiConfig.getExtension();
		}

		if (_config == null) {
			_config = new GenericObject();
		}

		// Adds any missing default keys to the extension object itself, which may be the object
		// held by the Configuration.
		validate(_config);
	}

	public static synchronized void setupUIConfig(LighthouseContext lhCtx)
	{
		Configuration uiConfig = null;

		_lhCtx = lhCtx;			
		try {
			// A missing Configuration is created, given the defaults and checked in.
			uiConfig = (Configuration) lhCtx.getObjectIfExists(Type.CONFIGURATION, NAME);

			if (uiConfig == null) {
				GenericObject configuration = new GenericObject();
				Map opts = new TreeMap();

				uiConfig = new Configuration();
				uiConfig.setName(NAME);
				validate(configuration);
				uiConfig.setExtension(configuration);
				opts.put("user", ErrorUIConfig.class.getName());
				lhCtx.checkinObject(uiConfig, opts);
			}

			// Add the missing defaults to a stored configuration without the Enabled key
			GenericObject config = (GenericObject) uiConfig.getExtension();
			// Only a missing Enabled key triggers the locked update; a stored object that lacks
			// only ErrorMsgID is filled in memory by the constructor.
			if (config == null || !config.containsKey(ENABLED)) {
				Map opts = new TreeMap();
				opts.put("user", ErrorUIConfig.class.getName());
				lhCtx.lockObject(Type.CONFIGURATION, uiConfig.getId(), opts);
				if (config == null) {
					config = new GenericObject();
					uiConfig.setExtension(config);
				}
				validate(config);
				lhCtx.checkinObject(uiConfig, opts);
			}

		} catch (GarrefenException ex) {
			// After any repository failure the instance is built from defaults alone, with _ccn
			// left at -1.
			uiConfig = null;
			System.out.println("ErrorUIConfig: could not find object in repository.  Using defaults.");
		}

		_singleton = new ErrorUIConfig(uiConfig);					
	}


	public static synchronized ErrorUIConfig getUIConfig()
	{
		Configuration uiConfig = null;

		try {
			uiConfig = (Configuration) _lhCtx.getObjectIfExists(Type.CONFIGURATION, NAME);
		} catch (GarrefenException ex) {
			uiConfig = null;
			System.out.println("ErrorUIConfig: error locating object in repository.  Using defaults.");
		}

		// Example: cached _ccn 5 and stored last-mod 5 reuses the instance; a stored last-mod of 6
		// builds a new one.
		if (_singleton == null || _singleton.hasChanged(uiConfig))
			_singleton = new ErrorUIConfig(uiConfig);			

		return _singleton;		
	}


	private boolean hasChanged(Configuration uiConfig)
	{    
		// A null Configuration with _ccn still -1 counts as unchanged, so a defaults-only instance
		// is reused.
		boolean changed = false;

		// <Configuration name='ErrorUIConfig' ... /> has been updated
		if (uiConfig != null && _ccn != uiConfig.getLastMod())
			changed = true;

		// <Configuration name='ErrorUIConfig' ... /> has been removed
		if (uiConfig == null && _ccn != -1)
			changed = true;

		return changed;
	}


	private static void validate(GenericObject config)
	{ 
		// Only absent keys are filled, so stored values are never overwritten.
		if (!config.containsKey(ERROR_MSG_ID)) {
			config.put(ERROR_MSG_ID, DEFAULT_MSG_ID);
		}

		if (!config.containsKey(ENABLED)) {
			config.put(ENABLED, Boolean.TRUE);
		}
	}


	public void setErrorMsgId(String errorMsgId) {
		_config.put(ERROR_MSG_ID, errorMsgId);
	}

	public String getErrorMsgId() {
		String msgId = _config.getString(ERROR_MSG_ID);
		// Falls back to the default id when the stored value is null.
		if ( msgId == null )
			msgId = DEFAULT_MSG_ID;

		return msgId;
	}

	public void setEnabled( Boolean enabled ) {
		_config.put(ENABLED, enabled);
	}

	public void setEnabled( boolean enabled ) {
		_config.put(ENABLED, Boolean.valueOf(enabled));
	}

	public Boolean getEnabled() {
		boolean enabled = _config.getBoolean(ENABLED);

		return enabled;
	}

	public boolean isEnabled()
	{
		return _config.getBoolean(ENABLED);
	}
}
