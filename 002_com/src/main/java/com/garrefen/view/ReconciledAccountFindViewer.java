/*
 * Lists the accounts in the repository cache that match a query held in the view, as plain view
 * objects and as a text list. Checkout (for a predefined query), refresh and check in all call
 * runQuery. runQuery checks the LIST right, builds one equality condition for each non-empty query
 * field and asks the cache for accounts. It writes result.accounts and result.list back into the
 * view it was given, so the view carries its own latest results. Check in also returns the
 * accounts as the named result accounts, with a count message.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.Account;
import com.garrefen.object.Attribute;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.Resource;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds reconciled accounts ("ReconciledAccountFind:&lt;any&gt;"). The
 * query is query.resource, query.situation, query.owner (a user name) and
 * query.accountId; the option predefinedQuery sets it as
 * "resource:&lt;name&gt;,situation:&lt;id&gt;,owner:&lt;user&gt;" and runs it
 * unless the option noAutoQuery is set. A query run (on refresh or check
 * in) leaves result.accounts (objects named by the account's display name
 * with accountId, accountGUID, resource, situation, owner: the owner's name
 * or __Unknown__) and result.list, one line per account.
 */
public class ReconciledAccountFindViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ReconciledAccountFindViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * The built-in form, used when no queryForm resolves: one text field per query key, a Search
     * button whose command is Recalculate, and a read-only 10 by 80 text area for result.list. Its
     * field names must match the keys runQuery reads and writes.
     */
    static final String FORM =
        "<Form name='Reconciled Account Query'>"
        + "<Field name='query.resource'><Display class='Text'><Property name='title' value='UI_ATTR_RESOURCE'/></Display></Field>"
        + "<Field name='query.situation'><Display class='Text'><Property name='title' value='UI_ATTR_SITUATION'/></Display></Field>"
        + "<Field name='query.owner'><Display class='Text'><Property name='title' value='UI_ATTR_OWNER'/></Display></Field>"
        + "<Field name='query.accountId'><Display class='Text'><Property name='title' value='UI_ATTR_ACCOUNTID'/></Display></Field>"
        + "<Field name='search'><Display class='Button'><Property name='label' value='UI_SEARCH_LABEL'/>"
        + "<Property name='command' value='Recalculate'/></Display></Field>"
        + "<Field name='result.list'><Display class='TextArea'><Property name='readOnly' value='true'/>"
        + "<Property name='rows' value='10'/><Property name='columns' value='80'/></Display></Field>"
        + "</Form>";

    /**
     * checkoutView never reads the name, so a new view is the same as a checkout: an empty query,
     * or the predefined one.
     */
    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        return checkoutView(session, "query", options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        // Checked here as well as in runQuery, so a view is refused even when no query runs at
        // checkout.
        session.checkPermission(Type.ACCOUNT, Right.LIST);
        GenericObject view = new GenericObject();
        Object predefined = (options != null) ? options.get("predefinedQuery") : null;
        // The query runs at checkout only when putPredefinedQuery reports that it filled the query
        // and noAutoQuery is not true; otherwise the view comes back without result keys.
        if (putPredefinedQuery(view, predefined)) {
            if (!isTrue(options.get("noAutoQuery")))
                runQuery(session, view);
        }
        return view;
    }

    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        // Runs whatever query the view now holds and replaces its earlier results.
        runQuery(session, view);
        return view;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        // With every query field empty, no condition is added and the cache is asked with an empty
        // condition list; the message counts whatever comes back.
        List accounts = runQuery(session, view);
        GarrefenResult result = new GarrefenResult();
        result.addNamedResult("accounts", accounts);
        result.addMessage(new Message(accounts.size() + " accounts found"));
        return result;
    }

    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        // the form the queryForm option names, else the viewer's own
        Object queryForm = (options != null) ? options.get("queryForm") : null;
        // An empty queryForm skips the lookup. A null from super.getForm also falls back to FORM.
        Form form = (queryForm != null && queryForm.toString().length() > 0)
            ? super.getForm(session, view, queryForm.toString(), options) : null;
        if (form != null)
            return form;
        return toForm(FORM);
    }

    /** Runs the view's query into its results; returns the accounts found. */
    static List runQuery(ViewMaster session, GenericObject view) throws GarrefenException {
        // Checked again on every run, so a refresh or check in by a session without the right
        // fails before any lookup.
        session.checkPermission(Type.ACCOUNT, Right.LIST);
        // the repository knows an account's resource by id, its situation by
        // its name and its owner by id
        List conds = new ArrayList();
        String resource = view.getString("query.resource");
        if (resource != null && resource.length() > 0) {
            // The typed name is resolved to a Resource, and only its id goes into the condition.
            Resource res = (Resource)session.getObject(Type.RESOURCE, resource);
            conds.add(new AttributeCondition(Attribute.RESOURCE_ID, AttributeCondition.Operator.EQUALS, res.getId()));
        }
        String situation = view.getString("query.situation");
        if (situation != null && situation.length() > 0) {
            // An unrecognised situation text makes fromString return null, which is reported as an
            // error rather than being dropped from the query.
            Account.Situation s = Account.Situation.fromString(situation);
            if (s == null)
                throw new GarrefenException(new Message("Not a situation: " + situation));
            conds.add(new AttributeCondition(Attribute.SITUATION, AttributeCondition.Operator.EQUALS, s.getName()));
        }
        String owner = view.getString("query.owner");
        if (owner != null && owner.length() > 0) {
            // The typed owner is resolved as a user, and the condition matches on that user's id.
            WSUser user = (WSUser)session.getObject(Type.USER, owner);
            conds.add(new AttributeCondition(Attribute.OWNER, AttributeCondition.Operator.EQUALS, user.getId()));
        }
        String accountId = view.getString("query.accountId");
        // The account id is compared exactly as typed, with no lookup.
        if (accountId != null && accountId.length() > 0)
            conds.add(new AttributeCondition(Attribute.ACCOUNT_ID, AttributeCondition.Operator.EQUALS, accountId));
        List found = session.getCache().getObjects(Type.ACCOUNT, conds);
        List accounts = new ArrayList();
        StringBuffer list = new StringBuffer();
        // The guard on found lets a null answer from the cache produce empty results instead of
        // failing.
        for (int i = 0; found != null && i < found.size(); i++) {
            Account acct = (Account)found.get(i);
            GenericObject a = new GenericObject();
            a.setName(acct.getDisplayName());
            a.put("accountId", acct.getAccountId());
            a.put("accountGUID", acct.getNativeGUID());
            a.put("resource", acct.getResourceName());
            // The result carries the situation's id, although the condition compared names. An
            // account with no situation gets null in its object and in its list line.
            String sit = (acct.getSituation() != null) ? acct.getSituation().getId() : null;
            a.put("situation", sit);
            // getOwnerName is asked only when hasOwner is true. An unowned account gets
            // Account.OWNER_UNKNOWN in its object but no owner word in its list line, which reads
            // "<display name> <situation id>" instead of "<display name> <situation id> <owner>".
            String ownerName = acct.hasOwner() ? acct.getOwnerName() : null;
            a.put("owner", (ownerName != null) ? ownerName : Account.OWNER_UNKNOWN);
            accounts.add(a);
            list.append(acct.getDisplayName()).append(' ').append(sit);
            if (ownerName != null)
                list.append(' ').append(ownerName);
            list.append('\n');
        }
        // Both result keys are overwritten on every run, so a narrower query leaves none of the
        // earlier accounts in the view.
        view.put("result.accounts", accounts);
        view.put("result.list", list.toString());
        return accounts;
    }
}
