/*
 * Reads a per-connector configuration object from the cache and merges the "content" of each
 * extension entry into one private object, taking only entries whose version criteria match the
 * resource's connector bundle version. The getters then read the action exec modes and the default
 * action type from that merged object. The constructor does all the loading, so the getters only
 * see what it merged. Version strings are split by the nested Version class, and
 * checkVersionCriteria tests each criterion. checkVersion requires every criterion to hold.
 */
package com.sun.idm.connector;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectCache;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ConnectorIntegration
{
    private static String CLASS = "com.sun.idm.connector.ConnectorIntegration";

    private final static Trace TRACE = TraceManager.getTrace(CLASS);

    private final static String ACTION_EXEC_MODES = "actionExecModes";

    private final static String DEFAULT_ACTION_TYPE = "defaultActionType";

    /**
     * Accumulates the content of every matching entry in list order; it starts empty and stays
     * empty when no config exists or no entry matches.
     */
    private final GenericObject _object = new GenericObject();

    /**
     * Built from _object on the first getActionExecModes call that finds the key; stays null while
     * the key is absent.
     */
    private ActionExecModes _actionExecModes = null;

    // TODO: Need to consider caching these objects to avoid loading the XML 
    // every time this constructor is called.
    public ConnectorIntegration(Resource resource, ObjectCache cache)
    throws GarrefenException
    {
        // The configuration looked up is named after the normalized connector name with
        // "-Integration" appended.
        String connectorName = resource.getConnectorRef().getConnectorName();
        connectorName = ConnectorUtil.normalizeConnectorName(connectorName);

        StringBuffer configObjectName = new StringBuffer(connectorName);
        configObjectName.append("-Integration");


        Configuration config = 
            (Configuration)cache.getObjectIfExists(Type.CONFIGURATION, 
                                                   configObjectName.toString());

        // A missing configuration object leaves _object empty instead of failing construction.
        if (config != null) {
            // The extension is expected to be a list of GenericObject entries, each with an
            // optional "version" criteria list and an optional "content" object.
            List gos = (List)config.getExtension();      
            if (gos != null && gos.size() > 0) {

                for (int i=0; i<gos.size(); i++) {

                    GenericObject go = (GenericObject)gos.get(i);

                    // An entry with no "version" list never matches, while an empty list matches
                    // because checkVersion starts from true.
                    boolean versionMatch = false;

                    List versionCriteriaList = go.getList("version");
                    if (versionCriteriaList != null) {
                        // A null bundle version also counts as a match, so then every entry that
                        // has a version list is applied.
                        versionMatch = checkVersion(resource.getConnectorRef().getBundleVersion(), 
                                                    versionCriteriaList);
                    }

                    if (versionMatch) { 
                        GenericObject content = go.getObject("content");
                        if (content != null) {
                            // Entries are merged in list order, so when several match, later
                            // content is assimilated after earlier content.
                            _object.assimilate(content);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only if every criterion holds against the parsed bundle version, stopping at
     * the first failure. For example, "2.1.5" with criteria major eq 2 and minor gte 3 stops at
     * the second criterion (1 >= 3 fails) and returns false. Malformed versions and unsupported
     * names raise GarrefenException.
     */
    private boolean checkVersion(String versionString, 
                                 List versionCriteriaList)
    throws GarrefenException
    {
        String method = "checkVersion";
        boolean match = true;

        if (versionString != null) {

            Version version = new Version(versionString);

            TRACE.info3(method,"Comparing against version {0} {1} {2} {3}", 
                        new Object[]{Integer.valueOf(version.major), 
                                     Integer.valueOf(version.minor), 
                                     Integer.valueOf(version.build), 
                                     Integer.valueOf(version.revision)});

            for (int i=0; versionCriteriaList != null && i<versionCriteriaList.size(); i++) {
                GenericObject criteria = (GenericObject)versionCriteriaList.get(i);

                String versionSegment = criteria.getString("versionSegment");
                String operator = criteria.getString("operator");
                String operandString = criteria.getString("operand");
                // The operand is parsed before the try block, so a non-numeric operand surfaces as
                // a NumberFormatException, not a GarrefenException.
                int operand = new Integer(operandString).intValue();

                try {
                    // Each criterion overwrites match, so after the loop it is false only when the
                    // loop broke early.
                    match = checkVersionCriteria(versionSegment, operator, operand, version);

                    if (!match) {
                        // This criteria is not met so return false
                        break;
                    }
                }
                catch (Exception e) {
                    // TODO: improve Exception
                    throw new GarrefenException(e);
                }
            }
        }

        return match;
    }

    /**
     * Compares one version segment against the operand. Segment and operator names ignore case.
     * Any other name throws, which checkVersion wraps in a GarrefenException.
     */
    private boolean checkVersionCriteria(String segment, String operator,
                                         int operand, Version version)
    {
        boolean matches = false;

        int compareVal;

        if ("major".equalsIgnoreCase(segment)) {
            compareVal = version.major;

        }
        else if ("minor".equalsIgnoreCase(segment)) {
            compareVal = version.minor;
        }
        else if ("build".equalsIgnoreCase(segment)) {
            compareVal = version.build;
        }
        else if ("revision".equalsIgnoreCase(segment)) {
            compareVal = version.revision;
        }
        else {
            throw new IllegalArgumentException("Unsupported value '"+segment+"' for segment");
        }

        if ("eq".equalsIgnoreCase(operator)) {
            matches = (compareVal == operand);
        }
        else if ("gt".equalsIgnoreCase(operator)) {
            matches = (compareVal > operand);
        }
        else if ("lt".equalsIgnoreCase(operator)) {
            matches = (compareVal < operand);
        }
        else if ("gte".equalsIgnoreCase(operator)) {
            matches = (compareVal >= operand);
        }
        else if ("lte".equalsIgnoreCase(operator)) {
            matches = (compareVal <= operand);
        }
        else {
            throw new IllegalArgumentException("Unsupported value '"+operator+"' for operator");
        }

        return matches;
    }    

    /**
     * Caches the wrapper once built; while the "actionExecModes" key is missing it returns null
     * and re-reads _object on every call.
     */
    public ActionExecModes getActionExecModes()
    {
        if (_actionExecModes == null) {
            Map object = (Map)_object.get(ACTION_EXEC_MODES);
            if (object != null) {
                _actionExecModes = new ActionExecModes(object);
            }
        }
        return _actionExecModes;
    }

    /**
     * Reads the value merged under "defaultActionType" straight from _object, with no caching.
     */
    public String getDefaultActionType()
    {
        return _object.getString(DEFAULT_ACTION_TYPE);

    }

    /**
     * Case-insensitive lookup of exec modes by action type, copied from the merged map.
     */
    public static class ActionExecModes
    {
        private final Map<String, String> _actionExecModes = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        ActionExecModes(Map actionExecModes)
        {
            Map<String, String> input = actionExecModes;
            for (Map.Entry<String, String> entry : input.entrySet()) {
                // Keys are upper-cased so lookups ignore case; keys differing only in case
                // collapse to one entry, the last iterated value winning. Values are stored
                // through toString.
                _actionExecModes.put(entry.getKey().toUpperCase(), entry
                        .getValue().toString());
            }
        }

        /**
         * For example, a map {"create":"sync"} answers getExecMode("Create") with "sync"; an
         * unknown type returns null.
         */
        public String getExecMode(String actionType)
        {
            return _actionExecModes.get(actionType.toUpperCase());
        }

    }

    /**
     * Parses a dotted version of three or four integers into major, minor, build and revision; a
     * three-part version has no build, so build is 0 and the third number is the revision.
     */
    private static class Version
    {
        public int major;
        public int minor;
        public int build;
        public int revision;

        public Version(String versionString)
        throws GarrefenException
        {
            // StringTokenizer skips empty tokens, so "1..2.3" parses like "1.2.3".
            StringTokenizer toker = new StringTokenizer(versionString,
                                                        ".");
            try {
                List<Integer> segments = new ArrayList<Integer>();
                while (toker.hasMoreTokens()) {
                    String segment = toker.nextToken();
                    try {
                        segments.add(new Integer(segment));
                    }
                    catch (Exception e) {
                        throw new GarrefenException("Illegal version format + "+versionString, 
                                                   Severity.ERROR);
                    }
                }

                if ((segments.size() < 3) || 
                    (segments.size() > 4)) {
                    throw new GarrefenException("Illegal version format + "+versionString, 
                                               Severity.ERROR);
                }

                major = segments.get(0).intValue();
                minor = segments.get(1).intValue();

                if (segments.size() == 3) {
                    build = 0;
                    revision = segments.get(2).intValue();
                }
                else {  // segments.size() == 4
                    build = segments.get(2).intValue();
                    revision = segments.get(3).intValue();
                }
            }
            catch (Exception e) {
                // Any failure inside, including the GarrefenExceptions thrown above, is rethrown
                // as a new GarrefenException with the same message.
                throw new GarrefenException("Illegal version format + "+versionString, 
                                           Severity.ERROR);
            }
        }
    }
}
