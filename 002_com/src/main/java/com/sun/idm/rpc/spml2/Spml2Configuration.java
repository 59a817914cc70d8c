/*
 * Loads a named configuration object and turns its extension into in-memory SPML 2 settings:
 * targets, object-class mappings, query mappings, executor/request pairings, search limits and
 * access-log options. loadConfig joins every target's XML template into one listTargetsResponse
 * document, unmarshals it once, keys the resulting Target objects by target ID and, for
 * DSML-profile targets, indexes member attribute names by target and object class.
 * getListTargetsResponse filters those targets by profile and keeps its answer until the profile
 * or the configuration changes. When built to observe changes, the first successful lookup
 * registers a listener that reruns loadConfig on every stored edit, which is why loadConfig and
 * the map and cache lookups are synchronized on the instance.
 */
package com.sun.idm.rpc.spml2;

import com.sun.idm.logging.spml2.Spml2LoggerConfiguration;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.server.SingleObjectChangeListener;
import com.garrefen.util.GarrefenException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openspml.v2.msg.OCEtoMarshallableAdapter;
import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.XMLUnmarshaller;
import org.openspml.v2.msg.spml.ListTargetsResponse;
import org.openspml.v2.msg.spml.Schema;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spml.Target;
import org.openspml.v2.profiles.spmldsml.AttributeDefinitionReference;
import org.openspml.v2.profiles.spmldsml.AttributeDefinitionReferences;
import org.openspml.v2.profiles.spmldsml.DSMLSchema;
import org.openspml.v2.profiles.spmldsml.ObjectClassDefinition;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.UnknownSpml2TypeException;

public class Spml2Configuration implements Spml2LoggerConfiguration {

	public final static String CLASS = "com.sun.idm.rpc.spml2.Spml2Configuration";
	private final static Trace TRACE = TraceManager.getTrace(CLASS);

	public final static String code_id = "$Id: Spml2Configuration.java,v 1.23 2009/01/22 21:07:14 jsmith Exp $";

	/**
	 * Object name loaded by the no-argument and boolean constructors.
	 */
	public final static String DEFAULT_SPML2_CONFIGURATION = "SPML2";

	private final String _name;
	/**
	 * One entry per executors tuple, rebuilt by each load; null until a load reaches the executors
	 * section, which getExecutorInfos treats as an error.
	 */
	private List _executorInfos = null;

	/**
	 * Maps each mapping entry's name to its GenericObject; a later entry with a duplicate name
	 * replaces the earlier one.
	 */
	private Map _mappings;

	// Additional defs can be put in a configuration object to support
	// various query filters. The classes that these are mapped to are
	// found in attributes of the _queryMappings object
	private GenericObject _queryMappings;

	/**
	 * Lazily chosen User mapping, cleared on every reload and filled by getDefaultObjectClassInfo.
	 */
	private GenericObject _defaultUserClass;

	/**
	 * After a load this matches one of the three SEARCH_INDEX_* values, ignoring case.
	 */
	private String _searchIndexRequired;
    /**
     * Each limit is zero when the configuration omits its attribute.
     */
    private int _searchTimeLimit;
    private int _searchSizeLimit;
    private int _iteratorTimeout;

    public static final String SEARCH_INDEX_FULL = "full";
    public static final String SEARCH_INDEX_PARTIAL = "partial";
    public static final String SEARCH_INDEX_NONE = "none";

    /**
     * Unlike the search settings, access-log settings keep their previous value when a reload
     * omits them, and the setters can override them.
     */
    private String _logLevel;
    private String _logPath;
    private String _logMaxFileSize;
    private String _logMaxFiles;
    private String _logMaxAgeTimeLength;
    private String _logMaxAgeTimeUnit;

	// --------------------------------------------------
	//
	// Targets ...
	//
	// --------------------------------------------------

	/**
	 * Output listTargets xml format ...
	 * 
	 * <listTargetsResponse status="success"> <target targetID="host1">
	 * <description>Host 1 for Garrefen</description> <profileData
	 * profile="urn:oasis:names:tc:SPML:2:0:Ws"> ...host definition...
	 * </profileData> <profileData profile=
	 * "urn:oasis:names:tc:SPML:2:0:DSML">...define for ldap...</profileData>
	 * </target> </listTargetsResponse>
	 */
	private Map _targets = new LinkedHashMap();
	/**
	 * Cached result of getListTargetsResponse; nulled at the end of each load so the next call
	 * rebuilds from the new targets.
	 */
	private ListTargetsResponse _listTargetsResponse = null;
	private String _lastListTargetsProfile = null; // cache the profile for
													// which the response is
													// good
	private boolean _observeChanges = false;

	/**
	 * Key is targetID + ":" + object class name and the value lists that class's DSML member
	 * attribute names, for example target host1 and class person give the key host1:person.
	 */
	private Map _dsmlTargetNamePlusOCToListOfAttributeNames = new HashMap();

	public Spml2Configuration() {
		_name = DEFAULT_SPML2_CONFIGURATION;
	}

	/** Use this constructor to indicate that changes to the Configuration should be observed */
	public Spml2Configuration(boolean observeChanges) {
	    // Delegates so the object name becomes SPML2 before observing is switched on.
	    this();
	    this._observeChanges = observeChanges;
	}
	
    /** Use this constructor to specify a non-default configuration name */
    public Spml2Configuration(String configurationName) {
        // Change observing stays off with this constructor.
        _name = configurationName;
    }

	public void load(LighthouseContext ctx) throws GarrefenException {
	    // Fails with a fatal error when the object is missing or its extension lacks targets,
	    // mappings or executors.
	    load(ctx, _name);
	}
	
	/**
	 * Static so listeners from different instances get distinct names, for example the first two
	 * registered are CLASS + 0 and CLASS + 1.
	 */
	private static int _listenerIndex = 0;
	
	private synchronized void registerChangeListenerOnce(LighthouseContext ctx, final String name) throws GarrefenException {
	    // At most one registration per instance; later loads reuse the existing listener.
	    if (_listener == null) {
	        int index = 0;
	        
	        // Locks the class because the counter is static, while the method itself only holds
	        // this instance's lock.
	        synchronized(Spml2Configuration.class) {
	            index = _listenerIndex++;
	        }
	        
	        // The callback reloads from the changed object itself and only traces a failed reload;
	        // fields assigned before the failure keep their new values.
	        _listener = SingleObjectChangeListener.registerListener(CLASS + index, Type.CONFIGURATION, name, new SingleObjectChangeListener.ChangeListener() {
	            public void instanceChanged(PersistentObject instance) {
	                try {
	                    loadConfig((Configuration)instance, name);
	                } catch (GarrefenException e) { 
	                    TRACE.caught(1, "load", e);
	                }
	            }
	        });
	    }
	}
	
    /**
     * Wrapping the joined templates in one root element lets every target be unmarshalled in a
     * single pass.
     */
    private static final String LTR_START = 
        "<listTargetsResponse status=\"success\" xmlns=\"urn:oasis:names:tc:SPML:2:0\">\n";
    private static final String LTR_END = "</listTargetsResponse>";
    
	private void load(LighthouseContext ctx, String objectName) throws GarrefenException {
	    // Null when no object has this name; loadConfig turns that into a fatal error.
	    Configuration config = (Configuration)ctx.getObjectIfExists(Type.CONFIGURATION, objectName, null);
	    
	    // The listener is keyed by the object's ID and is only registered when the object exists
	    // and observing was requested.
	    if (config != null && this._observeChanges) {
	        registerChangeListenerOnce(ctx, config.getId());
	    }
	    
	    loadConfig(config, objectName);
	}

	private synchronized void loadConfig(Configuration config, String objectName) throws GarrefenException {
		if (config == null) {
			throw new GarrefenException(new ErrorMessage(Severity.FATAL,	"SPML2_NO_CONFIG", objectName));
		}

		Object o = config.getExtension();
		// An extension that is not a GenericObject leaves every setting unchanged and raises no
		// error.
		if (o instanceof GenericObject) {
			GenericObject geo = (GenericObject) o;
			List targets = geo.getList("targets");
			// Targets are mandatory: a missing or empty list fails the load before any field is
			// changed.
			if (targets == null || targets.isEmpty()) {
				throw new GarrefenException(new ErrorMessage(Severity.FATAL,
						"SPML2_NO_TARGETS", _name));
			}

			// First, assemble xml for Targets and cache results ....
			XMLUnmarshaller unmarshaller = new ReflectiveDOMXMLUnmarshaller();
			StringBuffer ltrXml = new StringBuffer();

			ltrXml.append(LTR_START);

			for (int k = 0; k < targets.size(); k++) {
				GenericObject targetGeo = (GenericObject) targets.get(k);

				String xmlTemplate = targetGeo.getString("xmlTemplate");
				String targetName = targetGeo.getName();

				// Each template may use $OBJECT_NAME$, replaced by the target entry's name, and
				// $PROFILE_ATTRIBUTE$, filled below.
				xmlTemplate = replaceMacro(xmlTemplate, "$OBJECT_NAME$",
						targetName);

				String profileAttribute = targetGeo.getString("profile");
				// A profile of urn:oasis:names:tc:SPML:2:0:DSML becomes
				// profile="urn:oasis:names:tc:SPML:2:0:DSML"; with no profile the macro is erased,
				// so the element carries no profile attribute.
				if (profileAttribute != null) {
					profileAttribute = "profile=\"" + profileAttribute + "\"";
				} else {
					profileAttribute = "";
				}

				xmlTemplate = replaceMacro(xmlTemplate, "$PROFILE_ATTRIBUTE$",
						profileAttribute);

				ltrXml.append(xmlTemplate);

			}
			ltrXml.append(LTR_END);

			try {
				// Unmashall once per group ....
				ListTargetsResponse resp = (ListTargetsResponse) unmarshaller
						.unmarshall(ltrXml.toString());

				Target[] targetsArray = resp.getTargets();
				// Both caches are rebuilt from scratch so targets removed from the configuration
				// disappear; a repeated targetID replaces the earlier Target but keeps its first
				// position in the LinkedHashMap.
				_targets = new LinkedHashMap();
				_dsmlTargetNamePlusOCToListOfAttributeNames = new HashMap();
				for (int k = 0; k < targetsArray.length; k++) {
					Target target = targetsArray[k];
					_targets.put(target.getTargetID(), target);
					cacheTargetAttributeNames(target);
				}
			} catch (UnknownSpml2TypeException e) {
				throw new GarrefenException(e);
			}

			// Grab ObjectType Mappings from configuration object
			List mappings = geo.getList("mappings");
			// Mappings are mandatory; when this check fails the targets have already been
			// replaced.
			if (mappings == null || mappings.isEmpty()) {
				throw new GarrefenException(new ErrorMessage(Severity.FATAL,
						"SPML2_NO_MAPPINGS", _name));
			}

			_mappings = new HashMap();
			// Cleared so getDefaultObjectClassInfo picks again from the new mappings.
			_defaultUserClass = null;
			for (int k = 0; k < mappings.size(); k++) {
				GenericObject mappingGeo = (GenericObject) mappings.get(k);
				String mappingName = mappingGeo.getName();
				_mappings.put(mappingName, mappingGeo);
			}

			// Grab Query Mappings from configuration object
			GenericObject queryMappings = geo.getObject("queryMappings");
			// Missing or empty query mappings become an empty object, so after a load that reaches
			// this point getQueryMappings returns non-null.
			if ((queryMappings == null) || (queryMappings.isEmpty())) {
				_queryMappings = new GenericObject();
			} else {
				_queryMappings = new GenericObject(queryMappings);
			}

			List tuples = geo.getList("executors");
			// Executors are mandatory like targets and mappings.
			if (tuples == null || tuples.isEmpty()) {
				throw new GarrefenException(new ErrorMessage(Severity.FATAL,
						"SPML2_NO_EXECUTORS", _name));
			}

			_executorInfos = new ArrayList();
			for (int k = 0; k < tuples.size(); k++) {
				GenericObject tuple = (GenericObject) tuples.get(k);
				// Each tuple's name is the executor class name, and its requests attribute names
				// the request classes that executor handles.
				String executorClassname = tuple.getName();

				Map attrs = tuple.getAttributes();

				Object requestClassesObj = attrs.get("requests");

				List requestClassnames = this
						.convertObjectToList(requestClassesObj);
				ExecutorInfo ei = new ExecutorInfo(executorClassname,
						requestClassnames);
				_executorInfos.add(ei);

			}

			// A missing value defaults to full, and so does any value other than full, partial or
			// none compared ignoring case; for example "Partial" is kept as written.
			if (geo.get("SearchIndexRequired") == null) {
	            _searchIndexRequired = SEARCH_INDEX_FULL;	
			} else {
	            _searchIndexRequired = geo.getString("SearchIndexRequired");	
			}	
			
            if (!_searchIndexRequired.equalsIgnoreCase(SEARCH_INDEX_FULL) &&
					!_searchIndexRequired.equalsIgnoreCase(SEARCH_INDEX_PARTIAL) &&
					!_searchIndexRequired.equalsIgnoreCase(SEARCH_INDEX_NONE)) {
                _searchIndexRequired = SEARCH_INDEX_FULL;    
            }

            if (geo.get("SearchSizeLimit") == null) {
	            _searchSizeLimit = 0;	
			} else {
	            _searchSizeLimit = geo.getInt("SearchSizeLimit");	
			}	

            if (geo.get("SearchTimeLimit") == null) {
	            _searchTimeLimit = 0;	
			} else {
	            _searchTimeLimit = geo.getInt("SearchTimeLimit");	
			}

            if (geo.get("IteratorTimeout") == null) {
	            _iteratorTimeout = 0;	
			} else {
	            _iteratorTimeout = geo.getInt("IteratorTimeout");	
			}

			// Log settings are only overwritten when present, so values from an earlier load or a
			// setter survive.
			if (geo.get("AccessLogLevel") != null) {
			    _logLevel = geo.getString("AccessLogLevel");
			}
			
			if (geo.get("AccessLogPath") != null) {
			    _logPath = geo.getString("AccessLogPath");
			}	
			
			if (geo.get("AccessLogMaxSize") != null) {
			    _logMaxFileSize = geo.getString("AccessLogMaxSize");
			}
			
			if (geo.get("AccessLogMaxAge") != null) {
			    _logMaxAgeTimeLength = geo.getString("AccessLogMaxAge");
			}

            if (geo.get("AccessLogMaxAgeUnit") != null) {
                _logMaxAgeTimeUnit = geo.getString("AccessLogMaxAgeUnit");
            }

			if (geo.get("AccessLogMaxArchiveFiles") != null) {
			    _logMaxFiles = geo.getString("AccessLogMaxArchiveFiles");
			}
			
			//
			// Reset response ...
			//
			this._listTargetsResponse = null;
		}
	}

	/**
	 * A single string becomes a one-element list, a list is returned as is, and any other type,
	 * including null, gives null.
	 */
	private List convertObjectToList(Object obj) {
		List result = null;

		if (obj instanceof String) {
			result = new ArrayList();
			result.add(obj);
		} else if (obj instanceof List) {
			result = (List) obj;
		}

		return result;
	}

	/**
	 * Only DSML-profile targets are indexed; only the first schema is read, and within it the
	 * first open-content element that is, or adapts, a DSMLSchema. Object classes without member
	 * attributes get no entry, so lookups for them return an empty list.
	 */
	@SuppressWarnings("unchecked")
	private void cacheTargetAttributeNames(Target t) {
		final URI profile = t.getProfile();
		if (profile != null && profile.toString().equals("urn:oasis:names:tc:SPML:2:0:DSML")) {
			Schema[] schemas = t.getSchemas();
			OpenContentElement[] profileSchemas = schemas[0]
					.getOpenContentElements();
			DSMLSchema dsmlSchema = null;
			for (int k = 0; k < profileSchemas.length; k++) {
				Object o = profileSchemas[k];
				if (o instanceof OCEtoMarshallableAdapter) {
					// Unwraps adapter-wrapped content so the DSMLSchema type check can match it.
					o = ((OCEtoMarshallableAdapter) o).getAdaptedObject();
				}
				if (o instanceof DSMLSchema) {
					dsmlSchema = (DSMLSchema) o;
					break;
				}
			}

			if (dsmlSchema != null) {
				ObjectClassDefinition[] ocDefs = dsmlSchema
						.getObjectClassDefinitions();
				for (int j = 0; j < ocDefs.length; j++) {
					ObjectClassDefinition ocDef = ocDefs[j];
					AttributeDefinitionReferences refs = ocDef
							.getMemberAttributes();
					if (refs != null) {
						List dsmlAttributeNames = new ArrayList();
						AttributeDefinitionReference[] attrs = refs
								.getAttributeDefinitionReferences();
						for (int l = 0; l < attrs.length; l++) {
							AttributeDefinitionReference attr = attrs[l];
							dsmlAttributeNames.add(attr.getName());
						}
						// Key format: <targetid>:<object class name>
						String key = t.getTargetID() + ":" + ocDef.getName();
						this._dsmlTargetNamePlusOCToListOfAttributeNames.put(
								key, dsmlAttributeNames);
					}
				}

			}

		}

	}

	private String replaceMacro(String xmlTemplate, String fromString,
			String toString) {
		String result = null;
		result = com.garrefen.util.Util.replaceString(xmlTemplate, fromString,
				toString);
		return result;
	}

	/**
	 * A null profile selects every non-null target, otherwise only targets whose profile URI
	 * string equals it exactly. The response is reused while the same profile is asked for:
	 * requesting DSML twice builds once, but DSML then null builds twice.
	 */
	public synchronized ListTargetsResponse getListTargetsResponse(String profile)
			throws GarrefenException {
		
		//
		// If profile changed then refresh target list ...
		//
		if (profile == null ? this._lastListTargetsProfile != null : !profile.equals(this._lastListTargetsProfile)) {
			// Any change of profile, including switching between null and non-null, discards the
			// cached response.
			this._listTargetsResponse = null;
		}

		//
		// Check for cached result ...
		//
		if (this._listTargetsResponse == null) {
			ListTargetsResponse ltr = new ListTargetsResponse();

			ltr.setStatus(StatusCode.SUCCESS);

			Iterator iter = _targets.values().iterator();
			while (iter.hasNext()) {
				Target t = (Target) iter.next();

				if (t == null)
					continue;

				if (profile == null) {
					ltr.addTarget(t);
				} else {
					URI uri = t.getProfile();
					if (uri != null) {
						String prof = uri.toString();
						if (profile.equals(prof)) {
							ltr.addTarget(t);
						}
					}
				}
			}

			this._listTargetsResponse = ltr;
			// Every caller asking for the same profile gets this same response object until a
			// change of profile or a reload.
			this._lastListTargetsProfile = profile;
		}
		return this._listTargetsResponse;
	}

	/**
	 * With a null targetId, returns the first entry, in no defined order, whose key ends with ":"
	 * + objectclass, as the stored list itself; if none matches it falls through to the key
	 * "null:objectclass". Otherwise returns an unmodifiable view for the exact key, or an empty
	 * list.
	 */
	@SuppressWarnings("unchecked")
	// <targetid>:<object class name>
	public synchronized List getAttributeNamesForDSMLTarget(String targetId,
			String objectclass) {

		// The leading colon makes endsWith match whole class names, so ":person" matches
		// host1:person but not host1:xperson.
		objectclass = ":" + objectclass;

		Map map = this._dsmlTargetNamePlusOCToListOfAttributeNames;
		if (targetId == null) {
			Iterator mapIter = map.entrySet().iterator();
			while (mapIter.hasNext()) {
				Map.Entry e = (Map.Entry) mapIter.next();
				String key = (String) e.getKey();
				if (key.endsWith(objectclass)) {
					return (List) e.getValue();
				}
			}
		}

		List list = (List) map.get(targetId + objectclass);
		if (list == null) {
			return Collections.EMPTY_LIST;
		}
		return Collections.unmodifiableList(list);
	}

	public synchronized GenericObject getObjectClassInfo(String oc) {
		GenericObject info = null;
		// Null before any load or for a null class name; otherwise the mapping entry with that
		// exact name.
		if (_mappings != null && oc != null) {
			info = (GenericObject) _mappings.get(oc);
		}
		return info;
	}

	public GenericObject getQueryMappings() {
		return _queryMappings;
	}

	public int getSearchTimeLimit() {
		return _searchTimeLimit;
	}

    public int getSearchSizeLimit() {
        return _searchSizeLimit;
    }

    public int getIteratorTimeout() {
        return _iteratorTimeout;
    }
    
	public String getSearchIndexRequired() {
		return _searchIndexRequired;
	}

	/**
	 * Only the type User is answered; any other type gives null. The mapping of type User with
	 * default true wins, otherwise one of the User mappings in HashMap order; the choice is kept
	 * until the next reload, but when no User mapping exists the search repeats on every call.
	 */
	public synchronized GenericObject getDefaultObjectClassInfo(String type) {
		GenericObject info = null;
		if ("User".equals(type)) {
			if (_defaultUserClass == null && _mappings != null) {
				GenericObject first = null;
				Iterator it = _mappings.values().iterator();
				while (it.hasNext()) {
					GenericObject geo = (GenericObject) it.next();
					String ctype = geo.getString("type");
					if ("User".equals(ctype)) {
						if (geo.getBoolean("default")) {
							_defaultUserClass = geo;
							break;
						} else if (first == null) {
							first = geo;
						}
					}
					// Although this fallback is stored inside the loop, a later mapping marked
					// default still replaces it, because the default branch assigns before
					// breaking.
					if (_defaultUserClass == null) {
						_defaultUserClass = first;
					}
				}
			}
			info = _defaultUserClass;
		}
		return info;
	}

	public String getObjectClassType(String oc) {
		String type = null;
		GenericObject info = getObjectClassInfo(oc);
		if (info != null) {
			type = info.getString("type");
		}
		// Falls back to the class name itself when there is no mapping or the mapping has no type.
		if (type == null) {
			type = oc;
		}
		return type;
	}

	public String getObjectClassForm(String oc) {
		String form = null;
		GenericObject info = getObjectClassInfo(oc);
		if (info != null) {
			form = info.getString("form");
		}
		return form;
	}

	/**
	 * Returns a new array on each call, so callers cannot change the stored list.
	 */
	public synchronized ExecutorInfo[] getExecutorInfos() throws GarrefenException {
		if (this._executorInfos == null) {
			throw new GarrefenException(new ErrorMessage(Severity.FATAL,
					"SPML2_NO_EXECUTORS", _name));
		}

		return (ExecutorInfo[]) this._executorInfos
				.toArray(new ExecutorInfo[this._executorInfos.size()]);
	}

	/**
	 * Looks the object up again on each call, so a configuration that no longer exists fails here
	 * even if this instance loaded it; the caller needs the View right on it.
	 */
	public void checkPermissionToDoSPML2(LighthouseContext context)
			throws GarrefenException {
		// Use the View right ...
		Configuration config = (Configuration) context.getObjectIfExists(
				Type.CONFIGURATION, _name, null);
		if (config != null) {
			context.checkPermission(config, Right.VIEW);
		} else {
			throw new GarrefenException(new ErrorMessage(Severity.FATAL,
					"SPML2_NO_CONFIG", _name));
		}
	}

	/**
	 * Pairs one executor class name with the request class names it handles; the set drops
	 * duplicate names and the array it returns has no fixed order.
	 */
	public static class ExecutorInfo {
		private String _executorClassname;
		private Set _requestClassnames = new HashSet();

		public ExecutorInfo(String executorClassname, List requestClassnames) {
			_executorClassname = executorClassname;
			_requestClassnames.addAll(requestClassnames);
		}

		public String getExecutorClassname() {
			return _executorClassname;
		}

		public String[] getRequestClassnames() {
			return (String[]) _requestClassnames
					.toArray(new String[_requestClassnames.size()]);
		}
	}

	/**
	 * Set by registerChangeListenerOnce; non-null means this instance already listens for changes.
	 */
	private SingleObjectChangeListener _listener;

    /**
     * Log getters return whatever the last load or setter stored, or null if neither set a value.
     */
    public String getLogLevel() {
        return _logLevel;
    }

    public void setLogLevel(String logLevel) {
        _logLevel = logLevel;
    }

    public String getLogPath() {
        return _logPath;
    }

    public void setLogPath(String logPath) {
        _logPath = logPath;
    }

    public String getLogMaxFileSize() {
        return _logMaxFileSize;
    }

    public void setLogMaxFileSize(String maxFileSize) {
        _logMaxFileSize = maxFileSize;
    }
    
    public String getLogMaxFiles() {
        return _logMaxFiles;
    }
    
    public void setLogMaxFiles(String maxLogFiles) {
        _logMaxFiles = maxLogFiles;
    }

    public String getLogMaxAgeTimeLength () {
        return _logMaxAgeTimeLength;
    }
    public String getLogMaxAgeTimeUnit () {
        return _logMaxAgeTimeUnit;
    }
    
    public void setLogMaxAgeTimeLength (String maxAgeTimeLength) {
        _logMaxAgeTimeLength = maxAgeTimeLength;
    }
    public void setLogMaxAgeTimeUnit (String maxAgeTimeUnit) {
        _logMaxAgeTimeUnit = maxAgeTimeUnit;
    }
}
