package com.garrefen.recon;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.msgcat.Message;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Constants;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.LighthouseContext;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Rule;
import com.garrefen.object.TaskInstance;
import com.garrefen.object.Type;
import com.garrefen.object.WSUser;
import com.garrefen.task.Executor;
import com.garrefen.task.TaskContext;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.Report;
import com.garrefen.util.Util;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reconciles a resource (task variable "resource") with the repository:
 * the accounts the users claim on the resource against the accounts it
 * has. A claimed account the resource lacks is MISSING; an account no
 * user claims is correlated to a user through a CorrelationPlan (made
 * from the rule named by "correlationRule", else by account id = user
 * name): FOUND when one user matches, UNMATCHED otherwise. The
 * differences are the task's "report" result and variable
 * "differences" counts them.
 */
public class ReconTask extends Executor {

    public static final String code_id =
        "$Id: ReconTask.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String VAR_RESOURCE = "resource";
    public static final String VAR_CORRELATION_RULE = "correlationRule";
    public static final String VAR_DIFFERENCES = "differences";

    public static final String MISSING = "MISSING";
    public static final String FOUND = "FOUND";
    public static final String UNMATCHED = "UNMATCHED";

    /**
     * The name of the reconciler task instance that runs on the given
     * server, e.g. "Reconciler:server1".
     */
    public static String getTaskName(String server) {
        return Constants.RECONCILER + ":" + server;
    }

    public void execute(TaskContext context, TaskInstance task) throws GarrefenException {
        LighthouseContext lh = context.getLighthouseContext();
        String resName = Util.toString(task.getVariable(VAR_RESOURCE));
        Resource res = (Resource)lh.getObject(Type.RESOURCE, resName);
        ResourceAdapter adapter = ResourceAdapterBase.getAdapterProxy(res, lh);
        Set accounts = new TreeSet(adapter.listAccounts());

        List rows = new ArrayList();
        Set claimed = new HashSet();
        int linked = 0;
        List users = lh.getCache().getObjects(Type.USER);
        for (int i = 0; users != null && i < users.size(); i++) {
            WSUser user = (WSUser)users.get(i);
            List infos = user.getResourceInfos(res.getName());
            for (int j = 0; infos != null && j < infos.size(); j++) {
                String accountId = ((ResourceInfo)infos.get(j)).getAccountId();
                claimed.add(accountId);
                if (accounts.contains(accountId))
                    linked++;
                else
                    rows.add(new String[] { accountId, MISSING, user.getName() });
            }
        }
        Iterator it = accounts.iterator();
        while (it.hasNext() && !isTerminateRequested()) {
            String accountId = (String)it.next();
            if (claimed.contains(accountId))
                continue;
            CorrelationPlan plan = correlate(lh, task, adapter, accountId);
            AttributeCondition[] conds = plan.getMatchConditions();
            List matches = (conds != null) ? lh.getCache().getObjects(Type.USER, conds) : null;
            if (matches != null && matches.size() == 1)
                rows.add(new String[] { accountId, FOUND, ((WSUser)matches.get(0)).getName() });
            else
                rows.add(new String[] { accountId, UNMATCHED, "" });
        }

        GarrefenResult result = task.getResult();
        result.addResult("report", makeReport(res, rows));
        result.addMessage(new Message(accounts.size() + " accounts on " + res.getName() + ", "
                                      + linked + " linked, " + rows.size() + " differences"));
        task.setVariable(VAR_DIFFERENCES, Integer.valueOf(rows.size()));
    }

    CorrelationPlan correlate(LighthouseContext lh, TaskInstance task, ResourceAdapter adapter, String accountId)
        throws GarrefenException {
        String ruleName = Util.toString(task.getVariable(VAR_CORRELATION_RULE));
        if (ruleName == null)
            return new CorrelationPlan(accountId);
        Rule rule = Rule.findRule(lh.getCache(), ruleName);
        if (rule == null)
            throw new GarrefenException(new Message("Unresolved rule: " + ruleName));
        Map args = new HashMap();
        args.put("accountId", accountId);
        args.put("account", adapter.getAccount(accountId));
        return new CorrelationPlan(rule.eval(args));
    }

    static Report makeReport(Resource res, List rows) throws GarrefenException {
        StringBuffer b = new StringBuffer();
        b.append("<Report>\n<preamble>\n");
        XmlUtil.addElement(b, 1, "title", "Reconciliation of " + res.getName());
        b.append("</preamble>\n<section>\n<table>\n<columns>\n");
        XmlUtil.addElement(b, 2, "col", "account");
        XmlUtil.addElement(b, 2, "col", "situation");
        XmlUtil.addElement(b, 2, "col", "user");
        b.append("</columns>\n<rows>\n");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[])rows.get(i);
            b.append("<row>\n");
            for (int j = 0; j < row.length; j++)
                XmlUtil.addElement(b, 2, "col", row[j]);
            b.append("</row>\n");
        }
        b.append("</rows>\n</table>\n</section>\n</Report>\n");
        return (Report)XmlObjectFactory.create(b.toString());
    }
}
