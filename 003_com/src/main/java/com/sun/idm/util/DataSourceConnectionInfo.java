/*
 * Connection description for a JNDI data source, stored as map entries naming the initial context
 * factory and the data source name. DatabaseConnectionInfo's type registry selects it when the
 * type is "Data Source". A JNDI lookup tests it, and it exports its entries as strings to a
 * GenericObject or a map. It declares no database-type defaults, so
 * DatabaseConnectionInfo.addDefaults never dispatches to it.
 */
package com.sun.idm.util;

import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.util.GarrefenException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

public class DataSourceConnectionInfo
extends DatabaseConnectionInfo { 
	public static final String code_id = "$Id: DataSourceConnectionInfo.java,v 1.6 2008/11/05 21:58:31 jdoe Exp $";

    public static final String HIBERNATE_DIALECT = "hibernatedialect";
    public static final String DATA_SOURCE_NAME = "datasourcename";
    public static final String INITIAL_CONTEXT = "datasourceinitialcontext";
    public static final String DESCRIPTION = "description";
    public static final String TEST_CMD = "testCmd";
	
	
	/**
	 * Matches the type name ignoring case, so "data source" also selects this class; null matches
	 * nothing.
	 */
	public boolean isHandledType(final String type) {
		if (type != null && type.equalsIgnoreCase(DatabaseConnectionInfo.CONNECTION_TYPE_DATA_SOURCE)) {
			return true;
		}
		
		return false;
	}
	
	public DataSourceConnectionInfo() {     
		 super();
	}
   
	public DataSourceConnectionInfo(GenericObject data) {
		super(data);
	}
   
	public String getConnectionName() {
		return getString(DatabaseConnectionInfo.CONNECTION_NAME);
	}
   
	/**
	 * Returns "<initial context>:<data source name>", using NoInitialContext or NoDataSource when
	 * an entry is absent.
	 */
	public String getUrl() {
		String initialContext = (String)get(INITIAL_CONTEXT);
		String dataSourceName = (String)get(DATA_SOURCE_NAME);
		StringBuffer buf = new StringBuffer();
		if (initialContext != null) {
			buf.append(initialContext);
		} else {
			buf.append("NoInitialContext");
		}
		buf.append(":");
		
		if (dataSourceName != null) {
			buf.append(dataSourceName);
		} else {
			buf.append("NoDataSource");
		}
		return buf.toString();
	}
	
	/**
	 * Returns true only when the lookup succeeds; any failure propagates as an exception.
	 * Hashtable rejects null values, so a missing entry fails before any context is created. The
	 * context is closed even when the lookup throws.
	 */
	public boolean testConnection(LighthouseContext ctx) throws Exception {
	   Hashtable props = new Hashtable();
	   String initialContext = (String)get(INITIAL_CONTEXT);
	   String dataSourceName = (String)get(DATA_SOURCE_NAME);
	   props.put(Context.INITIAL_CONTEXT_FACTORY, initialContext);
	   props.put(Context.PROVIDER_URL, dataSourceName);
	   Context context = new InitialContext(props);
	   try {
		   context.lookup(dataSourceName);
	   } finally {
		   context.close();
	   }
	   return true;
	}
	
	public GenericObject toGenericObject(LighthouseContext ctx, String name,
			String displayName) throws GarrefenException {
		GenericObject go = super.toGenericObject(ctx, name, displayName);
		
		       
		Iterator<String>keys = keySet().iterator();
		    
		boolean passwordIncluded = false;
		while (keys.hasNext()) {
			   
		   String key = keys.next();
		   
		   // safeGet turns non-string values into empty strings.
		   go.put(key, safeGet(key));
		 
		}

		go.put("typei18n", DatabaseConnectionInfo.CONNECTION_TYPE_DATA_SOURCE_I18N); 
		return go;
	}
   
	
	public Map<String, String> toMap(LighthouseContext ctx) throws GarrefenException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = keySet().iterator();
		
	    while (keys.hasNext()) {
		   String key = keys.next();
		   map.put(key, safeGet(key));
		}
		
		return map;
	}

	public void addDbTypeDefaults(GenericObject view, String dbType) {
	}

	public boolean isHandledDbType(String dbType) {
		return false;
	}

}
