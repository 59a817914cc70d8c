/*
 * Defines the reconciliation policy attributes and their built-in values, reads and writes the
 * per-scope values kept in one Configuration object, resolves an attribute for a resource by
 * walking its scopes, and computes when a schedule next runs. The static block fills DEFAULTS and
 * ATTRIBUTES together through define, so the two stay in step and ATTRIBUTES keeps definition
 * order. load returns every stored scope as nested maps. lookup and getValue search those maps
 * along the scope list from getScopes, narrowest first, and fall back to DEFAULTS. store creates
 * or checks out the configuration and rewrites one scope's value list before checking it in.
 */
package com.garrefen.recon;

import com.garrefen.object.Account;
import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Resource;
import com.garrefen.object.Type;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reconciliation policy. Its values are kept per scope in the
 * Configuration "Reconcile Policy": "Resource:&lt;resource id&gt;",
 * "ResType:&lt;resource type&gt;" and "Default". A resource takes a value
 * from its own scope, else from its type's, else from the default one,
 * else the built-in default.
 */
public class ReconPolicy {

    public static final String code_id =
        "$Id: ReconPolicy.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * load and store both find the single configuration that holds every scope's values by this
     * name.
     */
    public static final String CONFIG_NAME = "Reconcile Policy";

    public static final String SCOPE_RESOURCE = "Resource";
    public static final String SCOPE_RESTYPE = "ResType";
    public static final String SCOPE_DEFAULT = "Default";

    /**
     * Attribute names as kept in each scope's value list; they are also the keys of DEFAULTS.
     */
    public static final String RECONCILE_SERVER = "scheduling.reconcileServer";
    public static final String RECONCILE_MODE = "scheduling.reconcileMode";
    public static final String FULL_SCHEDULE = "scheduling.fullSchedule";
    public static final String INCREMENTAL_SCHEDULE = "scheduling.incrementalSchedule";
    public static final String CORRELATION_RULE = "correlation.correlationRule";
    public static final String CONFIRMATION_RULE = "correlation.confirmationRule";
    public static final String PROXY_ADMIN = "workflow.proxyAdmin";
    public static final String PRE_WORKFLOW = "workflow.preReconWorkflow";
    public static final String PER_ACCOUNT_WORKFLOW = "workflow.perAccountWorkflow";
    public static final String POST_WORKFLOW = "workflow.postReconWorkflow";
    public static final String SITUATION_RESPONSE = "response.situation";
    public static final String EXPLAIN_ACTIONS = "response.explainActions";
    public static final String NATIVE_CHANGES = "resource.reconcileNativeChanges";
    public static final String RECONCILED_ATTRIBUTES = "resource.reconciledAttributes";
    public static final String ERROR_THRESHOLD = "resource.errorThreshold";
    public static final String NATIVE_DELETE_THRESHOLD = "resource.nativeDeleteThreshold";

    /** Marks of "no rule" and "no workflow" the policy form offers. */
    public static final String NO_RULE = "CORRELATION_RULE_NONE";
    public static final String NO_CONFIRMATION_RULE = "CONFIRMATION_RULE_NONE";
    public static final String NO_WORKFLOW = "AR_WORKFLOW_NONE";

    /** The built-in values under the default scope. */
    static final Map DEFAULTS = new HashMap();
    /**
     * ATTRIBUTES keeps the names in definition order for the form, which DEFAULTS, a HashMap,
     * cannot.
     */
    static final List ATTRIBUTES = new ArrayList();
    static {
        // The built-in server value is a one-element list rather than a string.
        List any = new ArrayList();
        any.add("AnyServer");
        define(RECONCILE_SERVER, any);
        define(RECONCILE_MODE, "none");
        define(FULL_SCHEDULE, schedule("1", "day"));
        define(INCREMENTAL_SCHEDULE, schedule("1", "hour"));
        define(CORRELATION_RULE, NO_RULE);
        define(CONFIRMATION_RULE, NO_CONFIRMATION_RULE);
        define(PROXY_ADMIN, "Configurator");
        define(PRE_WORKFLOW, NO_WORKFLOW);
        define(PER_ACCOUNT_WORKFLOW, NO_WORKFLOW);
        define(POST_WORKFLOW, NO_WORKFLOW);
        // Only situations that offer possible responses get a response attribute, and each
        // defaults to doing nothing; the names come from getResponseAttribute.
        Account.Situation[] situations = Account.Situation.listSituations();
        for (int i = 0; i < situations.length; i++) {
            if (situations[i].getPossibleResponses() != null)
                define(getResponseAttribute(situations[i]), Account.Response.DO_NOTHING.getId());
        }
        define(EXPLAIN_ACTIONS, "false");
        define(NATIVE_CHANGES, "false");
        define(RECONCILED_ATTRIBUTES, new ArrayList());
        define(ERROR_THRESHOLD, "0");
        define(NATIVE_DELETE_THRESHOLD, "0");
    }

    /**
     * Adds to both collections, so each defined attribute has a built-in value and a place in the
     * form order; defining a name twice would list it twice.
     */
    static void define(String attr, Object value) {
        ATTRIBUTES.add(attr);
        DEFAULTS.put(attr, value);
    }

    /**
     * Built-in schedules share one fixed first date and a time of 03:00, and getNextTime steps
     * forward from there; schedule("1", "hour") thus fires on every whole hour.
     */
    static GenericObject schedule(String count, String units) {
        GenericObject s = new GenericObject();
        s.put("count", count);
        s.put("units", units);
        s.put("time", "03:00");
        s.put("date", "2000-01-01");
        return s;
    }

    /** The attribute holding the response to a situation. */
    public static String getResponseAttribute(Account.Situation situation) {
        // A situation with id X gives "response.situation[X]"; this same string is the key in
        // stored scopes and in DEFAULTS.
        return SITUATION_RESPONSE + "[" + situation.getId() + "]";
    }

    /** The attributes of a policy, in the order the policy form shows them. */
    public static List getAttributes() {
        // Returns a copy, so callers may change the list without touching ATTRIBUTES.
        return new ArrayList(ATTRIBUTES);
    }

    /**
     * The scopes a resource takes values from, narrowest first.
     */
    public static List getScopes(Resource res) {
        List scopes = new ArrayList();
        // The resource scope is keyed by id and the type scope by type string; lookup relies on
        // this order so the narrower scope wins.
        scopes.add(SCOPE_RESOURCE + ":" + res.getId());
        scopes.add(SCOPE_RESTYPE + ":" + res.getTypeString());
        scopes.add(SCOPE_DEFAULT);
        return scopes;
    }

    /**
     * The scopes a scope inherits from, itself first: a resource type
     * inherits the default scope, the default scope nothing.
     */
    public static List getScopes(LighthouseContext ctx, String scope) throws GarrefenException {
        // A resource scope fetches the resource by the id after the colon and returns its three
        // scopes. Any other scope yields itself, then Default: "ResType:X" gives [ResType:X,
        // Default], and "Default" gives [Default].
        if (scope.startsWith(SCOPE_RESOURCE + ":")) {
            Resource res = (Resource)ctx.getObject(Type.RESOURCE, scope.substring(SCOPE_RESOURCE.length() + 1));
            return getScopes(res);
        }
        List scopes = new ArrayList();
        if (!SCOPE_DEFAULT.equals(scope))
            scopes.add(scope);
        scopes.add(SCOPE_DEFAULT);
        return scopes;
    }

    /** The kind of a scope: Resource, ResType or Default. */
    public static String getScopeKind(String scope) {
        // colon > 0 leaves a scope with a leading colon whole; "Resource:42" gives "Resource", and
        // "Default" has no colon and returns itself.
        int colon = scope.indexOf(':');
        return (colon > 0) ? scope.substring(0, colon) : scope;
    }

    /**
     * The values stored under each scope: scope -> (attribute -> value).
     */
    public static Map load(LighthouseContext ctx) throws GarrefenException {
        Map scopes = new HashMap();
        // A missing configuration, or one whose extension is not a GenericObject, yields an empty
        // map, so every lookup falls back to DEFAULTS.
        Configuration cfg = (Configuration)ctx.getObjectIfExists(Type.CONFIGURATION, CONFIG_NAME);
        Object ext = (cfg != null) ? cfg.getExtension() : null;
        List list = (ext instanceof GenericObject) ? ((GenericObject)ext).getList("scopes") : null;
        for (int i = 0; list != null && i < list.size(); i++) {
            GenericObject scope = (GenericObject)list.get(i);
            Map values = new HashMap();
            List entries = scope.getList("values");
            for (int j = 0; entries != null && j < entries.size(); j++) {
                GenericObject entry = (GenericObject)entries.get(j);
                // The entry's name is the attribute. A later entry with the same name overwrites
                // an earlier one, and a stored null still counts as present for lookup's
                // containsKey.
                values.put(entry.getName(), entry.get("value"));
            }
            // Of two scopes with the same name, the later one replaces the earlier.
            scopes.put(scope.getName(), values);
        }
        return scopes;
    }

    /**
     * Replaces the values stored under one scope.
     */
    public static void store(LighthouseContext ctx, String scope, Map values) throws GarrefenException {
        Configuration cfg = (Configuration)ctx.getObjectIfExists(Type.CONFIGURATION, CONFIG_NAME);
        // A new configuration is checked in without a checkout; an existing one is checked out by
        // id first so it can be changed.
        boolean create = (cfg == null);
        if (create) {
            cfg = new Configuration();
            cfg.setName(CONFIG_NAME);
        }
        else {
            cfg = (Configuration)ctx.checkoutObject(Type.CONFIGURATION, cfg.getId(), null);
        }
        GenericObject ext = (cfg.getExtension() instanceof GenericObject) ? (GenericObject)cfg.getExtension()
                                                                          : new GenericObject();
        List list = ext.getList("scopes");
        if (list == null)
            list = new ArrayList();
        GenericObject entry = null;
        // Finds this scope's existing entry by name so its values are replaced in place and the
        // other scopes stay as they are.
        for (int i = 0; i < list.size() && entry == null; i++) {
            if (scope.equals(((GenericObject)list.get(i)).getName()))
                entry = (GenericObject)list.get(i);
        }
        if (entry == null) {
            entry = new GenericObject();
            entry.setName(scope);
            list.add(entry);
        }
        List entries = new ArrayList();
        // The TreeMap sorts the attributes by name, so the stored list is in name order; keys must
        // be non-null Strings for both the sort and the cast below.
        java.util.Iterator it = new java.util.TreeMap(values).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            GenericObject value = new GenericObject();
            value.setName((String)e.getKey());
            value.put("value", e.getValue());
            entries.add(value);
        }
        // Replaces the whole value list, so any attribute missing from values is removed from this
        // scope rather than kept.
        entry.put("values", entries);
        ext.put("scopes", list);
        cfg.setExtension(ext);
        ctx.checkinObject(cfg, null);
    }

    /**
     * The value of an attribute for the given scopes (narrowest first) and
     * the scope it comes from: { value, scope }; the built-in value counts
     * as the default scope's.
     */
    public static Object[] lookup(Map stored, List scopes, String attr) {
        // A scope holding the attribute, even as null, beats broader scopes. With scopes
        // [Resource:7, ResType:T, Default] and only ResType:T holding the attribute, the result is
        // { its value, "ResType:T" }.
        for (int i = 0; i < scopes.size(); i++) {
            Map values = (Map)stored.get(scopes.get(i));
            if (values != null && values.containsKey(attr))
                return new Object[] { values.get(attr), scopes.get(i) };
        }
        // Nothing stored in any scope gives the built-in value, which is null for a name that was
        // never defined.
        return new Object[] { DEFAULTS.get(attr), SCOPE_DEFAULT };
    }

    /** The value of a policy attribute for a resource. */
    public static Object getValue(LighthouseContext ctx, Resource res, String attr) throws GarrefenException {
        // Loads the configuration again on each call; a caller resolving many attributes can load
        // once and call lookup instead, as ReconTask does.
        return lookup(load(ctx), getScopes(res), attr)[0];
    }

    /**
     * The next time a schedule ({ count, units, time "HH:MM", date
     * "YYYY-MM-DD" }) comes after the given time: its first time, then
     * every count units.
     */
    public static Date getNextTime(GenericObject schedule, Date after) {
        // Starts from after and overwrites the date and time from the schedule, giving the
        // schedule's first time in the default time zone; any part that is missing or malformed
        // keeps after's value.
        Calendar c = Calendar.getInstance();
        c.setTime(after);
        String date = (schedule != null) ? schedule.getString("date") : null;
        if (date != null && date.matches("\\d+-\\d+-\\d+")) {
            String[] ymd = date.split("-");
            // Calendar months count from zero, so a month written as 3 is set as 2.
            c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        String time = (schedule != null) ? schedule.getString("time") : null;
        if (time != null && time.matches("\\d+:\\d+")) {
            String[] hm = time.split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A null schedule, or a count that is missing or not a number, throws inside the try and
        // leaves count at 1; counts below 1 are raised to 1.
        int count = 1;
        try {
            count = Math.max(1, Integer.parseInt(schedule.getString("count")));
        }
        catch (RuntimeException e) {
            // no count: once per unit
        }
        String units = (schedule != null) ? schedule.getString("units") : null;
        // Missing or unknown units mean days. unit only estimates one period in milliseconds for
        // the skip below; a month is taken as 31 days, so the skip falls short and the loop makes
        // up the rest.
        int field = Calendar.DAY_OF_MONTH;
        long unit = 24L * 3600 * 1000;
        if ("second".equals(units)) {
            field = Calendar.SECOND;
            unit = 1000;
        }
        else if ("minute".equals(units)) {
            field = Calendar.MINUTE;
            unit = 60 * 1000;
        }
        else if ("hour".equals(units)) {
            field = Calendar.HOUR_OF_DAY;
            unit = 3600 * 1000;
        }
        else if ("week".equals(units)) {
            field = Calendar.WEEK_OF_YEAR;
            unit *= 7;
        }
        else if ("month".equals(units)) {
            field = Calendar.MONTH;
            unit *= 31;
        }
        // a first time long past: skip the whole periods up to "after" at once
        long behind = after.getTime() - c.getTimeInMillis();
        if (behind > 0) {
            // Skips one period fewer than the whole periods behind, so an estimate that runs long
            // never carries it past after. Hourly from 03:00 with after at 10:30: behind is 7.5 h,
            // periods is 7, 6 hours are added to reach 09:00, and the loop then steps to 10:00 and
            // 11:00.
            long periods = behind / (unit * count);
            if (periods > 1)
                c.add(field, (int)Math.min(Integer.MAX_VALUE, (periods - 1) * count));
        }
        // Steps whole periods until strictly later than after, so a time equal to after moves on
        // one period; a first time already in the future is returned unchanged.
        while (!c.getTime().after(after))
            c.add(field, count);
        return c.getTime();
    }
}
