package com.garrefen.view;

import com.garrefen.object.Form;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.provision.Provisioner;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the views that do one thing to a user and its accounts
 * ("<Viewer>:<name>"): the view lists the accounts in
 * resourceAccounts.currentResourceAccounts (name, resource (the name
 * again), type, accountId, directlyAssigned, selected; "Lighthouse" is
 * the user itself), only those
 * of the TargetResources option when given (all but those named when it
 * starts with "~"). Checking it in does the
 * action on the selected accounts, or on all with
 * resourceAccounts.selectAll. Without a form of its own the view shows
 * a check box for each account's selected.
 */
public abstract class UserActionViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: UserActionViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_ACCOUNTS = "resourceAccounts.currentResourceAccounts";
    public static final String ATT_SELECT_ALL = "resourceAccounts.selectAll";
    public static final String OP_TARGETS = "TargetResources";
    public static final String EXCEPT = "~";

    /** The right the action needs on the user. */
    protected abstract Right getRight();

    /** Does the action on the targeted accounts (null: all). */
    protected abstract GarrefenResult act(ViewMaster session, GenericObject view, ProvisioningOptions ops)
        throws GarrefenException;

    /** Refuses the action unless the session may do it to the user. */
    protected void checkRight(ViewMaster session, WSUser user) throws GarrefenException {
        if (!session.isAuthorized())
            session.checkPermission(user, getRight());
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        throw new GarrefenException("A " + getClass().getName() + " view needs a user name");
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, name);
        checkRight(session, user);
        List targets = (options != null && options.get(OP_TARGETS) instanceof List) ? (List)options.get(OP_TARGETS) : null;
        GenericObject view = new GenericObject();
        view.put("garrefen.accountId", user.getName());
        view.put("garrefen.id", user.getId());
        List accounts = new ArrayList();
        if (isTarget(targets, UserViewer.LIGHTHOUSE))
            accounts.add(account(UserViewer.LIGHTHOUSE, UserViewer.LIGHTHOUSE, user.getName(), false, user.isDisabled()));
        List direct = ObjectViewer.refNames(user.getPrivateResourceRefs());
        List infos = user.getResourceInfos();
        List listed = new ArrayList();
        for (int i = 0; infos != null && i < infos.size(); i++) {
            ResourceInfo ri = (ResourceInfo)infos.get(i);
            String res = ri.getResourceName();
            if (!isTarget(targets, res))
                continue;
            Resource r = (Resource)session.getObjectIfExists(Type.RESOURCE, res);
            accounts.add(account(res, (r != null) ? r.getTypeString() : null, ri.getAccountId(), direct.contains(res), ri.isDisabled()));
            listed.add(res);
        }
        for (int i = 0; i < direct.size(); i++) {
            String res = (String)direct.get(i);
            if (!listed.contains(res) && isTarget(targets, res)) {
                GenericObject acc = account(res, null, user.getName(), true, false);
                acc.put("exists", false);
                accounts.add(acc);
            }
        }
        view.put(ATT_ACCOUNTS, accounts);
        return view;
    }

    /**
     * Whether the TargetResources option takes in that account: all when
     * null; a list led by "~" names the accounts left out.
     */
    static boolean isTarget(List targets, String name) {
        if (targets == null)
            return true;
        if (!targets.isEmpty() && EXCEPT.equals(targets.get(0)))
            return !targets.contains(name);
        return targets.contains(name);
    }

    /**
     * The form named or the viewer's own; without one, a form of the
     * view's accounts: a check box each for whether the action takes it in.
     */
    public Form getForm(ViewMaster session, GenericObject view, String name, Map options) throws GarrefenException {
        Form form = super.getForm(session, view, name, options);
        if (form != null || view == null)
            return form;
        StringBuffer b = new StringBuffer("<Form name='Resource Accounts'>");
        b.append("<Field name='garrefen.accountId'><Display class='Label'>");
        b.append("<Property name='title' value='UI_ATTR_ACCOUNTID'/></Display></Field>");
        List accounts = view.getList(ATT_ACCOUNTS);
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            GenericObject acc = (GenericObject)accounts.get(i);
            String title = acc.getName() + " (" + acc.getString("accountId") + ")";
            b.append("<Field name='").append(XmlUtil.escape(ATT_ACCOUNTS + "[" + acc.getName() + "].selected"));
            b.append("'><Display class='Checkbox'><Property name='title' value='").append(XmlUtil.escape(title));
            b.append("'/></Display></Field>");
        }
        b.append("</Form>");
        return toForm(b.toString());
    }

    static GenericObject account(String name, String type, String accountId, boolean direct, boolean disabled) {
        GenericObject acc = new GenericObject();
        acc.setName(name);
        acc.put("resource", name);
        if (type != null)
            acc.put("type", type);
        acc.put("accountId", accountId);
        acc.put("directlyAssigned", direct);
        acc.put("disabled", disabled);
        acc.put("selected", true);
        return acc;
    }

    /** The names of the accounts to act on; null for all. */
    static List getTargets(GenericObject view) {
        if (view.getBoolean(ATT_SELECT_ALL))
            return null;
        List accounts = view.getList(ATT_ACCOUNTS);
        List targets = new ArrayList();
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            GenericObject acc = (GenericObject)accounts.get(i);
            if (acc.getBoolean("selected"))
                targets.add(acc.getName());
        }
        return targets;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String name = view.getString("garrefen.accountId");
        WSUser user = (WSUser)session.getObject(Type.USER, (view.getString("garrefen.id") != null) ? view.getString("garrefen.id") : name);
        checkRight(session, user);
        ProvisioningOptions ops = UserViewer.options(session, user.getName());
        ops.setTargets(getTargets(view));
        return act(session, view, ops);
    }

    static Provisioner getProvisioner() throws GarrefenException {
        return UserViewer.getProvisioner();
    }
}
