/*
 * Adjusts a resource view, either before or after processing, from a per-connector configuration
 * object loaded through the ViewMaster. Each extension entry whose version criteria match the
 * view's "bundleVersion" first applies its "replace" map as direct puts into the view. It then
 * applies its "accountAttributeOrder" list to reorder the "accountAttributes" list. Entries run in
 * list order and each version check re-reads the view, so an earlier replace of "bundleVersion"
 * changes which later entries match. Every criterion of an entry must hold for it to apply.
 */
package com.sun.idm.connector;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Severity;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ResourceProcessor
{
    /**
     * Loads the pre- and post-processing Configuration objects by type and name.
     */
    private ViewMaster _vm;

    private static String CLASS = "com.sun.idm.connector.ResourceProcessor";

    private final static Trace TRACE = TraceManager.getTrace(CLASS);

    public ResourceProcessor(ViewMaster vm)
    {
        _vm = vm;
    }

    /**
     * Uses the configuration named after the normalized connector name with "-PreProcessing"
     * appended.
     */
    public void preProcess(GenericObject resourceView)
    throws GarrefenException
    {
        process(resourceView, false);
    }

    /**
     * Uses the configuration named with "-PostProcessing" appended.
     */
    public void postProcess(GenericObject resourceView)
    throws GarrefenException
    {
        process(resourceView, true);
    }

    /**
     * Mutates resourceView in place; the post flag picks the configuration suffix, so separate
     * configuration objects drive the pre and post steps.
     */
    @SuppressWarnings("unchecked")
    public void process(GenericObject resourceView, 
                        boolean post)
    throws GarrefenException
    {
        String METHOD = "doProcess";

        // TODO Need to add some caching here

        String connectorName = resourceView.getString("connectorName");

        connectorName = ConnectorUtil.normalizeConnectorName(connectorName);

        StringBuffer configObjectName = new StringBuffer(connectorName);
        configObjectName.append(post ? "-PostProcessing" : "-PreProcessing");


        // A missing configuration is not an error: ItemNotFound is traced and the view is returned
        // untouched, while other exceptions from getObject propagate.
        Configuration config = null;
        try {
            config = 
                (Configuration)_vm.getObject(Type.CONFIGURATION, 
                                             configObjectName.toString());
        }
        catch (ItemNotFound e) {
            TRACE.info(METHOD, "Configuration object not found, returning resource with no changes");
            return;

        }

        if (config != null) {
            List gos = (List)config.getExtension();      
            if (gos != null && gos.size() > 0) {

                for (int i=0; i<gos.size(); i++) {

                    GenericObject go = (GenericObject)gos.get(i);


                    // An entry with no "version" list is skipped; an empty list, or a view without
                    // "bundleVersion", counts as a match.
                    boolean versionMatch = false;

                    List versionCriteriaList = go.getList("version");
                    if (versionCriteriaList != null) {
                        versionMatch = checkVersion(resourceView, 
                                                    versionCriteriaList);
                    }

                    if (versionMatch) { 
                        // Replacements run before the reorder within an entry, so a replaced
                        // "accountAttributes" value is the one that gets reordered.
                        Map puts = (Map)go.get("replace");
                        if (puts != null) {
                            doReplace(resourceView,
                                      puts);
                        }
                        List accAttrOrder = (List)go.get("accountAttributeOrder");
                        if (accAttrOrder != null) {
                            doAccountAttributeOrder(resourceView,
                                                    accAttrOrder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts each key/value pair of the map into the view in key-set order; a null or empty map does
     * nothing.
     */
    private void doReplace(GenericObject view,
                           Map puts)
    throws GarrefenException
    {
        String method = "doReplace";

        if ((puts == null) || (puts.size() == 0)) {
            return;
        }

        Set keySet = puts.keySet();

        Iterator iter = keySet.iterator();
        while (iter.hasNext()) {

            String key = (String)iter.next();
            Object value = puts.get(key);

            // The original value is fetched only when level-3 tracing is on, keeping that lookup
            // off the normal path.
            if (TRACE.level3(method)) {
                Object orgValue = view.get(key);
                TRACE.info3(method,"Changing {0} from {1} to {2}",
                            new Object[]{key, orgValue, value});
            }

            view.put(key,value);
        }
    }

    /**
     * Rebuilds "accountAttributes" so the named attributes come first in template order and the
     * rest follow in their original order. For example, attributes a, b, c with template c, x, a
     * give c, a, b, and x is logged as unknown.
     */
    @SuppressWarnings("unchecked")
    private void doAccountAttributeOrder(GenericObject resourceView,
                                         List accAttrOrder)
    {
        String method = "doAccountAttributeOrder";

        if ((accAttrOrder == null) || (accAttrOrder.size() == 0)) {
            return;
        }

        List<GenericObject> attrs = (List)resourceView.get("accountAttributes");
        // LinkedHashMap keeps the original order for the leftovers; when two attributes share a
        // name, only the later object is kept.
        Map<String,GenericObject> attrMap = new LinkedHashMap<String,GenericObject>();

        // Populate attrMap with name->attr
        for (GenericObject attr : attrs) {
            String attrName = (String)attr.get("attributeName");
            attrMap.put(attrName,attr);
        }

        // Remove attributes from the map based on the account attribute 
        // order template.  Move the attributes to the properly order list
        // when we find it in the template.
        List<GenericObject> newAttrs = new ArrayList<GenericObject>();
        List<String> typedAccAttrOrder = accAttrOrder;
        for (String attrName : typedAccAttrOrder) {
            // Removing on match means a name repeated in the template is placed once; its second
            // occurrence is logged as unknown.
            GenericObject attr = attrMap.remove(attrName);
            if (attr != null) {
                newAttrs.add(attr);
            }
            else {
                TRACE.info1(method,"Ignoring unknown attribute name {0}", attrName);
            }
        }

        // At this point we have attributes that matched the order specified
        // by the template.  Attributes the template does not name are
        // appended at the end.
        // TODO: Make it so you can specifically place these anywhere in the list.        
        newAttrs.addAll(attrMap.values());

        // A new list replaces the view's list instead of the old one being reordered in place.
        resourceView.put("accountAttributes", newAttrs);
    }


    /**
     * Reads the version from the view's "bundleVersion" string and returns true only if every
     * criterion holds, stopping at the first that fails; a missing version matches any criteria.
     */
    private boolean checkVersion(GenericObject view, List versionCriteriaList)
    throws GarrefenException
    {
        String method = "checkVersion";
        boolean match = true;
        
        String versionString = (String)view.get("bundleVersion");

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
                // Parsed before the try, so a non-numeric operand escapes as a
                // NumberFormatException, unwrapped.
                int operand = new Integer(operandString).intValue();

                try {
                    match = checkVersionCriteria(versionSegment, operator, operand, version);

                    if (!match) {
                        break;
                    }
                }
                catch (Exception e) {
                    // Unsupported segment or operator names arrive here as
                    // IllegalArgumentException and leave wrapped in a GarrefenException.
                    throw new GarrefenException(e);
                }
            }
        }
        
        return match;
    }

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
     * Splits a dotted string of three or four integers; with three parts the last is the revision
     * and build defaults to 0.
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

                // For example, "7.2.5" yields 7, 2, 0, 5, while "7.2" and "7.2.5.1.0" are
                // rejected.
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
                // The outer catch also traps the GarrefenExceptions thrown above and rethrows one
                // with the same message.
                throw new GarrefenException("Illegal version format + "+versionString, 
                                           Severity.ERROR);
            }
        }
    }
}
