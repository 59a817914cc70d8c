package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.recon.ReconPolicy;
import com.garrefen.recon.Reconciler;
import com.garrefen.session.SessionFactory;
import com.garrefen.util.GarrefenException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reconciliation policy of one scope ("ReconcilePolicy:&lt;scope&gt;":
 * "Default", "ResType:&lt;type&gt;" or "Resource:&lt;resource id or
 * name&gt;"). Each policy attribute is an object with the value in force
 * ("value"), "scope" ("Local" when the scope sets it, else the scope it
 * comes from: Resource, ResType or Default) and, but on the default scope,
 * "inheritance": the value and scope it would take without its own. A
 * resource's view also has scheduling.nextFull and
 * scheduling.nextIncremental. Checking it in keeps the Local values as the
 * scope's own and drops the others, and has the reconciler follow them.
 */
public class ReconcilePolicyViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ReconcilePolicyViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String LOCAL = "Local";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, ReconPolicy.SCOPE_DEFAULT, options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        session.checkPermission(Type.RESOURCE, Right.VIEW);
        String scope = getScope(session, name);
        List scopes = ReconPolicy.getScopes(session, scope);
        List wider = scopes.subList(1, scopes.size());
        Map stored = ReconPolicy.load(session);
        GenericObject view = new GenericObject();
        view.put("scope", scope);
        List attrs = ReconPolicy.getAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            String attr = (String)attrs.get(i);
            Object[] own = ReconPolicy.lookup(stored, scopes, attr);
            // a situation's response is an element of a list: set it part by part
            view.put(attr + ".value", own[0]);
            view.put(attr + ".scope", scope.equals(own[1]) || scopes.size() == 1 ? LOCAL
                                      : ReconPolicy.getScopeKind((String)own[1]));
            if (!wider.isEmpty()) {
                Object[] inherited = ReconPolicy.lookup(stored, wider, attr);
                view.put(attr + ".inheritance.value", inherited[0]);
                view.put(attr + ".inheritance.scope", ReconPolicy.getScopeKind((String)inherited[1]));
            }
        }
        if (scope.startsWith(ReconPolicy.SCOPE_RESOURCE + ":")) {
            Date now = new Date();
            view.put("scheduling.nextFull",
                     ReconPolicy.getNextTime(view.getObject(ReconPolicy.FULL_SCHEDULE + ".value"), now));
            view.put("scheduling.nextIncremental",
                     ReconPolicy.getNextTime(view.getObject(ReconPolicy.INCREMENTAL_SCHEDULE + ".value"), now));
        }
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        session.checkPermission(Type.RESOURCE, Right.MODIFY);
        String scope = view.getString("scope");
        if (scope == null)
            scope = getScope(session, getViewName(view));
        Map values = new HashMap();
        List attrs = ReconPolicy.getAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            String attr = (String)attrs.get(i);
            GenericObject policy = view.getObject(attr);
            if (policy != null && LOCAL.equalsIgnoreCase(policy.getString("scope")))
                values.put(attr, policy.get("value"));
        }
        ReconPolicy.store(session, scope, values);
        // the reconciler follows the policy from now on
        Reconciler.start(SessionFactory.getServerInternalContext());
        return new GarrefenResult();
    }

    static String getViewName(GenericObject view) {
        String id = view.getId();
        int colon = (id != null) ? id.indexOf(':') : -1;
        return (colon >= 0) ? id.substring(colon + 1) : ReconPolicy.SCOPE_DEFAULT;
    }

    /**
     * The scope a view name names; a resource's by its id, whether the
     * name gives its id or its name.
     */
    static String getScope(ViewMaster session, String name) throws GarrefenException {
        if (name == null || name.length() == 0)
            return ReconPolicy.SCOPE_DEFAULT;
        String prefix = ReconPolicy.SCOPE_RESOURCE + ":";
        if (name.startsWith(prefix)) {
            Resource res = (Resource)session.getObject(Type.RESOURCE, name.substring(prefix.length()));
            return prefix + res.getId();
        }
        return name;
    }
}
