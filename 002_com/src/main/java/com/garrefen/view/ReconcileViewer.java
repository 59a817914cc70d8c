package com.garrefen.view;

import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.recon.ReconTask;
import com.garrefen.util.GarrefenException;

import java.util.Map;

/**
 * Starts a reconciliation of a resource ("Reconcile:&lt;resource&gt;"):
 * checking in a view with "request" FULL, INCREMENTAL or ACCOUNT (and
 * "accountId" for one account) runs the reconciler task "Reconcile
 * &lt;resource&gt;", to its end when the option "synchronous" is true.
 */
public class ReconcileViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ReconcileViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /** The prefix of the reconciler tasks' names, before the resource name. */
    public static final String TASK_PREFIX = ReconTask.TASK_PREFIX;

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A Reconcile view needs a resource name");
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        Resource res = (Resource)session.getObject(Type.RESOURCE, name);
        GenericObject view = new GenericObject();
        view.put("resource", res.getName());
        view.put("request", ReconTask.MODE_FULL);
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String name = view.getString("resource");
        if (name == null)
            name = ReconcilePolicyViewer.getViewName(view);
        Resource res = (Resource)session.getObject(Type.RESOURCE, name);
        session.checkPermission(res, Right.EXECUTE);
        String mode = view.getString("request");
        if (mode == null)
            mode = ReconTask.MODE_FULL;
        TaskInstance task = launch(session, res, mode, view.getString("accountId"),
                                   isTrue(options != null ? options.get("synchronous") : null));

        GarrefenResult result = new GarrefenResult();
        result.addNamedResult("taskId", task.getId());
        return result;
    }

    /**
     * Runs the reconciler on the resource in the given mode (with the
     * account for ACCOUNT), to its end when sync.
     */
    static TaskInstance launch(ViewMaster session, Resource res, String mode, String accountId, boolean sync)
        throws GarrefenException {
        return ReconTask.launch(session.getSubject(), res, mode, accountId, sync);
    }
}
