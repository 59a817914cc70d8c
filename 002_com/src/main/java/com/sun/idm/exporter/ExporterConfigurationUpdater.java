/*
 * Updates the stored data warehouse configuration from import arguments. It checks out the
 * configuration under a fixed id, or builds an empty one in memory if the repository has none.
 * Each argument entry is merged into the configuration's extension object. Entries of exported
 * types are matched by their "name" value: known types gain only the keys they lack, and unknown
 * types start from defaults that the new values override. The object is then saved by restore if
 * new or checkin if existing, and the configuration cache consistency number is bumped.
 */
package com.sun.idm.exporter;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.RepositoryProxy;
import com.garrefen.object.Type;
import com.garrefen.repository.Repository;
import com.garrefen.session.ImportCommand;
import com.garrefen.session.ImporterContext;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExporterConfigurationUpdater implements ImportCommand {

    public static final String code_id = "$Id: ExporterConfigurationUpdater.java,v 1.3 2008/11/05 21:56:29 builder1 Exp $";

    private static final String CLASS = "com.sun.idm.exporter.ExporterConfigurationUpdater";

    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * The same id is used for checkout and is stamped onto a newly built object, so a later run
     * finds what this run created.
     */
    private static final String CFG_ID = "#ID#Configuration:DataWarehouseConfiguration";

    /**
     * A new map is built on each call rather than kept in a static field, so no two new types are
     * handed the same map.
     */
    private static Map getDefaultType() {
        Map TYPE_DEFAULT = new HashMap();
        TYPE_DEFAULT.put("exported", "true");
        TYPE_DEFAULT.put("queryable", "true");
        TYPE_DEFAULT.put("captureDelete", "false");
        TYPE_DEFAULT.put("queue", "false");
        TYPE_DEFAULT.put("canPoll", "true");
        TYPE_DEFAULT.put("pollInterval", "0 0 * * *");
        return TYPE_DEFAULT;
    }

    public ExporterConfigurationUpdater() {}

    /**
     * If args is null or empty nothing is merged, but the object is still saved, so the first run
     * still creates the configuration.
     */
    public void process(ImporterContext ctx, Map args) throws GarrefenException {
        String METHOD = "process()";
        TRACE.entry1(METHOD);
        Repository _repo = ctx.getRepository();
        String who = "upgrade";
        Configuration expconfig = null;
        boolean mustCreate = false;
        try {
            // ItemNotFound is the only signal that the configuration is absent; the catch marks it
            // with mustCreate so the save step uses restore instead of checkin.
            expconfig = (Configuration) _repo.checkout(Type.CONFIGURATION,
                    CFG_ID, who);
        } catch (ItemNotFound inf) {
            expconfig = new Configuration();
            expconfig.setName("Data Warehouse Configuration");
            RepositoryProxy.setId(expconfig, CFG_ID);
            GenericObject ext = new GenericObject();
            expconfig.setExtension(ext);
            mustCreate = true;
        }
        Iterator iter = null;
        if (TRACE.level3(METHOD)) {
            TRACE.info3(METHOD, "expconfig=" + expconfig);
        }
        if (args != null && args.size() > 0) {
            GenericObject expcfg = (GenericObject) expconfig.getExtension();
            iter = args.entrySet().iterator();
            String elementName = null;
            int i = 0;
            while (iter.hasNext()) {
                Map.Entry parentEntry = (Map.Entry) iter.next();
                elementName = (String) parentEntry.getKey();
                Object elementValue = parentEntry.getValue();
                if (TRACE.level3(METHOD)) {
                    TRACE.info3(METHOD, "elementName=" + elementName);
                    TRACE.info3(METHOD, "elementValue=" + elementValue);
                }
                try {
                    if ("exportedTypes".equalsIgnoreCase(elementName)) {
                        List<GenericObject> oldTypes = expcfg.getList(elementName);
                        if (oldTypes == null) {
                            oldTypes = new ArrayList<GenericObject>();
                            expcfg.put(elementName, oldTypes);
                        }
                        // Each element needs a non-null "name", because name.equals would throw on
                        // a null one; the outer catch would then skip the rest of this list while
                        // keeping the types already merged.
                        List<GenericObject> newTypes = (List) elementValue;
                        if (newTypes == null) {
                            newTypes = new ArrayList<GenericObject>();
                        }
                        for (int j = 0; j < newTypes.size(); j++) {
                            GenericObject newObj = newTypes.get(j);
                            String name = newObj.getString("name");
                            int index = -1;
                            // This is a linear search in which the first old type with an equal
                            // name wins. A duplicate name later in newTypes merges into the entry
                            // that an earlier duplicate added.
                            for (int k = 0; k < oldTypes.size(); k++) {
                                GenericObject oldObj = oldTypes.get(k);
                                String oldName = oldObj.getString("name");
                                if (name.equals(oldName)) {
                                    index = k;
                                    break;
                                }
                            }
                            // Example: old {name:A, queue:true} and new {name:A, queue:false,
                            // canPoll:false} give {name:A, queue:true, canPoll:false}. A new type
                            // B with pollInterval "5 * * * *" keeps the other defaults and
                            // replaces the default pollInterval.
                            if (index >= 0) {
                                oldTypes.set(index, merge(oldTypes.get(index), newObj, false));
                            } else {
                                GenericObject deflt =
                                        new GenericObject(getDefaultType());
                                oldTypes.add(merge(deflt, newObj, true));
                            }
                        }
                    } else if ("warehouseConfig".equalsIgnoreCase(elementName)) {
                        GenericObject existingConfig = expcfg.getObject(elementName);
                        if (existingConfig == null) {
                            existingConfig = new GenericObject();
                        }
                        GenericObject newConfig = (GenericObject) elementValue;
                        GenericObject merged = merge(existingConfig, newConfig, false);
                        expcfg.put(elementName, merged);
                    } else {
                        GenericObject existingConfig = expcfg.getObject(elementName); 
                        if (existingConfig == null) {
                            existingConfig = new GenericObject();
                        }
                        GenericObject newConfig = (GenericObject) elementValue;
                        GenericObject merged = merge(existingConfig, newConfig, false);
                        expcfg.put(elementName, merged);
                    }
                } catch (Exception e) {
                    TRACE.info3(METHOD, "Error processing attribute " + elementName);
                    TRACE.caught3(METHOD, e);
                    System.out.println(e);
                }
                i++;
            }
        }
        if (mustCreate) {
            _repo.restore(expconfig, who);
        } else {
            _repo.checkin(expconfig, who);
        }
        // This runs only after the save returns, because a failing restore or checkin throws first
        // and skips it.
        ctx.getServer().bumpCacheConsistencyNumber(Type.CONFIGURATION);
        TRACE.exit1(METHOD);
    }

    /**
     * Mutates and returns oldObj, or a new object when oldObj is null. When newObj is null, oldObj
     * is returned unchanged even if it is null.
     */
    private GenericObject merge(GenericObject oldObj,
                                GenericObject newObj,
                                boolean replace) {
        String METHOD = "merge()";
        TRACE.entry1(METHOD, oldObj, newObj);
        if (newObj == null) {
            return oldObj;
        }
        if (oldObj == null) {
            oldObj = new GenericObject();
        }
        Iterator iter = newObj.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object val = newObj.get(key);
            Object oldVal = oldObj.get(key);
            // A key whose old value is null counts as missing, so it is filled even when replace
            // is false.
            if (oldVal != null && !replace) {
                continue;
            }
            oldObj.put(key, val);
        }
        TRACE.exit1(METHOD, oldObj);
        return oldObj;
    }

}
