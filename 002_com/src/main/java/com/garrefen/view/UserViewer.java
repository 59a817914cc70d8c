/*
 * Builds a user and its accounts as one editable GenericObject view and turns an edited view back
 * into a create or update through the provisioner. toView fills the base fields and the global
 * attributes, seeds the accounts list with the Lighthouse entry, then has addAccounts append what
 * each resource holds and addQuestions add the policy questions. checkoutView locks the user
 * before building the view, and checkinView relies on that lock: with it, the stored user is
 * cloned, and without it, the user is checked out there. A view with no garrefen.id is always a
 * new user, which checkinView sends to provision. A view with an id goes to update, after fromView
 * and getPassword have copied the edited fields and the new password into the user.
 */
package com.garrefen.view;

import com.garrefen.adapter.ResourceAdapter;
import com.garrefen.adapter.ResourceAdapterBase;
import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Policy;
import com.garrefen.object.Resource;
import com.garrefen.object.ResourceInfo;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSAttribute;
import com.garrefen.object.WSAttributes;
import com.garrefen.object.WSUser;
import com.garrefen.policy.LighthouseAccountPolicy;
import com.garrefen.policy.PolicyManager;
import com.garrefen.provision.Provisioner;
import com.garrefen.provision.ProvisioningOptions;
import com.garrefen.server.Server;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The User view ("User:<name>"; "User" to create one): a user and its
 * accounts as one GenericObject.
 * <ul>
 * <li>garrefen.accountId, id, email, disabled, locked, organization,
 *     roles (names), resources (names of the directly assigned resources),
 *     questions (of the user's account policy: id and question)</li>
 * <li>global.*: the user's attributes, pushed to every account;
 *     accounts[Lighthouse].* the same as stored</li>
 * <li>accounts[resource].*: the account as the resource has it (not with
 *     the NoFetch option)</li>
 * <li>accountInfo.accounts: per account name (resource), accountId,
 *     exists, disabled</li>
 * <li>password.password, password.confirmPassword: a new password</li>
 * </ul>
 * Checking it in creates or updates the user through the provisioner.
 * The form is the administrator's user form, else "User Form".
 */
public class UserViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: UserViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /**
     * Name of the account entry that mirrors the global attributes; it is the first entry of the
     * accounts list, and refreshView keeps it while dropping the others.
     */
    public static final String LIGHTHOUSE = "Lighthouse";
    /**
     * Option key: when its value is true, addAccounts does not contact any resource, so every
     * accountInfo entry has exists false and no resource accounts are added.
     */
    public static final String OP_NO_FETCH = "NoFetch";
    /**
     * Used by getDefaultFormName when there is no session user, the user is not found, or the user
     * has no user form of its own.
     */
    public static final String DEFAULT_FORM = "User Form";

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // An authorized session skips the check; otherwise the caller needs CREATE on the USER
        // type.
        if (!session.isAuthorized())
            session.checkPermission(Type.USER, Right.CREATE);
        // The new view has no garrefen.id, no accounts list and no accountInfo; the missing id is
        // what makes checkinView create the user.
        GenericObject view = new GenericObject();
        view.put("garrefen.resources", new ArrayList());
        view.put("global", new GenericObject());
        // With a null user, the questions come from the policy that is effective when no user is
        // given.
        addQuestions(session, view, null);
        return view;
    }

    public GenericObject getView(ViewMaster session, String name, Map options) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, name);
        if (!session.isAuthorized())
            session.checkPermission(user, Right.VIEW);
        return toView(session, user, options);
    }

    /** Without a name ("User") the view is the one of a new user. */
    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        if (name == null)
            return createView(session, options);
        WSUser user = (WSUser)session.getObject(Type.USER, name);
        if (!session.isAuthorized())
            session.checkPermission(user, Right.MODIFY);
        // The lock taken here is what checkinView later finds; it then edits a clone instead of
        // checking the user out again, and unlockView releases it.
        session.lockObject(Type.USER, user.getId(), null);
        return toView(session, user, options);
    }

    public void unlockView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString("garrefen.id");
        // A view with no id (a new user) or a user that holds no lock is left alone.
        if (id != null && session.getLock(Type.USER, id) != null)
            session.unlockObject(Type.USER, id, null);
    }

    /** Re-reads the accounts and questions of the view. */
    public GenericObject refreshView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString("garrefen.id");
        // A view whose user was deleted since checkout gets only its questions refreshed; a
        // new-user view has no id and takes the same path.
        WSUser user = (id != null) ? (WSUser)session.getObjectIfExists(Type.USER, id) : null;
        if (user != null) {
            // drop the accounts fetched before; only the Lighthouse one stays
            List accounts = view.getList("accounts");
            for (Iterator it = accounts.iterator(); it.hasNext(); )
                if (!LIGHTHOUSE.equals(((GenericObject)it.next()).getName()))
                    it.remove();
            // Re-appends the fetched accounts after the kept Lighthouse entry and replaces
            // accountInfo.accounts as a whole.
            addAccounts(session, view, user, options);
        }
        addQuestions(session, view, user);
        return view;
    }

    public GarrefenResult deleteView(ViewMaster session, String name, Map options) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, name);
        if (!session.isAuthorized())
            session.checkPermission(user, Right.DELETE);
        // Deletion is done by the provisioner for the user's name, with the session's subject,
        // administrator and application.
        return getProvisioner().deleteAccount(options(session, user.getName()));
    }

    /** The user form of the administrator, else the one named "User Form". */
    protected String getDefaultFormName(ViewMaster session) throws GarrefenException {
        // The administrator is the session's own user; with none, or when that user is not found,
        // the default name is returned.
        WSUser admin = (session.getUser() != null) ? (WSUser)session.getObjectIfExists(Type.USER, session.getUser()) : null;
        String form = (admin != null) ? admin.getUserFormId() : null;
        return (form != null) ? form : DEFAULT_FORM;
    }

    static Provisioner getProvisioner() throws GarrefenException {
        return Server.getServer().getProvisioner();
    }

    /**
     * The same option set serves deleteView, provision and update: the target user's name plus who
     * acts (subject, admin name) and from which login application.
     */
    static ProvisioningOptions options(ViewMaster session, String userName) {
        ProvisioningOptions ops = new ProvisioningOptions();
        ops.setUserName(userName);
        ops.setSubject(session.getSubject());
        ops.setAdminName(session.getUser());
        ops.setLoginAppName(session.getAppName());
        return ops;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // User to view
    //
    //////////////////////////////////////////////////////////////////////

    GenericObject toView(ViewMaster session, WSUser user, Map options) throws GarrefenException {
        GenericObject view = new GenericObject();
        view.put("garrefen.accountId", user.getName());
        view.put("garrefen.id", user.getId());
        if (user.getEmail() != null)
            view.put("garrefen.email", user.getEmail());
        view.put("garrefen.disabled", user.isDisabled());
        view.put("garrefen.locked", user.isLocked());
        List orgs = user.getMemberObjectGroupRefs();
        // Only the first organization reference is shown, so a user in several groups shows only
        // one of them.
        if (orgs != null && !orgs.isEmpty())
            view.put("garrefen.organization", ((ObjectRef)orgs.get(0)).getName());
        List roles = user.getRoleNames();
        // A fresh list, so edits to the view's roles do not touch the list getRoleNames returned;
        // null roles become an empty list.
        view.put("garrefen.roles", (roles != null) ? new ArrayList(roles) : new ArrayList());
        view.put("garrefen.resources", ObjectViewer.refNames(user.getPrivateResourceRefs()));

        GenericObject global = new GenericObject();
        WSAttributes atts = user.getWSAttributes();
        String[] names = (atts != null) ? atts.getNames() : null;
        for (int i = 0; names != null && i < names.length; i++) {
            Object v = atts.getValue(names[i]);
            // Attributes with a null value are left out of global, so fromView does not write them
            // back.
            if (v != null)
                global.put(names[i], v);
        }
        view.put("global", global);
        // The Lighthouse account is built from the global attributes and put first; addAccounts
        // appends the resource accounts after it.
        GenericObject lh = new GenericObject(global);
        lh.setName(LIGHTHOUSE);
        List accounts = new ArrayList();
        accounts.add(lh);
        view.put("accounts", accounts);
        // Order matters: addAccounts appends to view.getList("accounts"), so that list must
        // already be in the view.
        addAccounts(session, view, user, options);
        addQuestions(session, view, user);
        return view;
    }

    /** Puts the accounts of the user into the view. */
    void addAccounts(ViewMaster session, GenericObject view, WSUser user, Map options) throws GarrefenException {
        // Fetching is on unless the options say NoFetch; with null options every resource is read.
        boolean fetch = options == null || !isTrue(options.get(OP_NO_FETCH));
        List infos = new ArrayList();
        List ris = user.getResourceInfos();
        for (int i = 0; ris != null && i < ris.size(); i++) {
            ResourceInfo ri = (ResourceInfo)ris.get(i);
            GenericObject info = new GenericObject();
            info.setName(ri.getResourceName());
            info.put("accountId", ri.getAccountId());
            info.put("disabled", ri.isDisabled());
            boolean exists = false;
            // A resource that no longer exists gives an entry with exists false and no error; the
            // lookup happens even without fetch, but its result is used only when fetching.
            Resource r = (Resource)session.getObjectIfExists(Type.RESOURCE, ri.getResourceName());
            if (fetch && r != null) {
                try {
                    ResourceAdapter ra = ResourceAdapterBase.getAdapterProxy(r, session);
                    // A missing adapter or an account the resource does not have both leave exists
                    // false. For example, with two resources where one lacks the account,
                    // accountInfo lists two entries and only one account is appended.
                    Map account = (ra != null) ? ra.getAccount(ri.getAccountId()) : null;
                    if (account != null) {
                        exists = true;
                        GenericObject acc = new GenericObject(account);
                        acc.setName(r.getName());
                        view.getList("accounts").add(acc);
                    }
                } catch (GarrefenException e) {
                    // A failing resource records its message in its own info entry and the loop
                    // goes on with the others; exists stays false for it.
                    info.put("error", e.getMessageOnly());
                }
            }
            info.put("exists", exists);
            infos.add(info);
        }
        view.put("accountInfo.accounts", infos);
    }

    /** Puts the questions of the user's account policy into the view. */
    void addQuestions(ViewMaster session, GenericObject view, WSUser user) throws GarrefenException {
        PolicyManager pm = new PolicyManager(session);
        Policy policy = pm.getEffectivePolicy(user, LighthouseAccountPolicy.POLICY_TYPE);
        Object qs = pm.getPolicyValue(policy, user, LighthouseAccountPolicy.ATT_QUESTIONS);
        List list = new ArrayList();
        // Any other value, including null, yields an empty questions list; garrefen.questions is
        // put in every case.
        if (qs instanceof LighthouseAccountPolicy.Question[]) {
            LighthouseAccountPolicy.Question[] q = (LighthouseAccountPolicy.Question[])qs;
            for (int i = 0; i < q.length; i++) {
                GenericObject go = new GenericObject();
                go.put("id", q[i].getId());
                go.put("question", q[i].getQuestion());
                list.add(go);
            }
        }
        view.put("garrefen.questions", list);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // View to user
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Copies what the view sets into the user. The email is both
     * garrefen.email and global.email: garrefen.email wins only when the
     * view changed it, so a change of either one is kept.
     */
    static void fromView(GenericObject view, WSUser user) throws GarrefenException {
        // The email is read before global is copied in, so garrefen.email is compared with the
        // value the user had before. For example, with stored a, garrefen.email a and global.email
        // b, the check below skips garrefen.email and b is kept.
        String stored = user.getEmail();
        GenericObject global = view.getObject("global");
        if (global != null) {
            for (Iterator it = global.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry)it.next();
                Object v = e.getValue();
                // an encrypted value (the stored password) is kept as it is, not encrypted again
                if (v instanceof EncryptedData)
                    user.setWSAttribute(new WSAttribute((String)e.getKey(), v));
                else
                    user.setAttribute((String)e.getKey(), (v != null) ? v.toString() : null);
            }
        }
        String email = view.getString("garrefen.email");
        if (email != null && !email.equals(stored))
            user.setEmail(email);
        String org = view.getString("garrefen.organization");
        // A view without an organization leaves the user's membership as it was.
        if (org != null)
            user.setMemberObjectGroupRef(new ObjectRef(Type.OBJECT_GROUP, org));
        List roles = view.getList("garrefen.roles");
        if (roles != null) {
            List refs = new ArrayList();
            for (int i = 0; i < roles.size(); i++)
                refs.add(new ObjectRef(Type.ROLE, roles.get(i).toString()));
            // The view's list replaces all role refs; an empty list clears them, and an absent
            // list leaves them unchanged.
            user.setRoleRefs(refs);
        }
        List resources = view.getList("garrefen.resources");
        if (resources != null) {
            List refs = new ArrayList();
            List old = user.getPrivateServiceRefs();
            // Non-resource refs are kept and resource refs are replaced. For example, old
            // [Resource A, other ref B] with view [C] gives [B, Resource C].
            for (int i = 0; old != null && i < old.size(); i++)
                if (!Type.RESOURCE.equals(((ObjectRef)old.get(i)).getType()))
                    refs.add(old.get(i));
            for (int i = 0; i < resources.size(); i++)
                refs.add(new ObjectRef(Type.RESOURCE, resources.get(i).toString()));
            user.setPrivateServiceRefs(refs);
        }
    }

    /** The new password of the view, null when none; it must match its confirmation. */
    static EncryptedData getPassword(GenericObject view) throws GarrefenException {
        Object pw = view.get("password.password");
        // Null or empty means no new password, and the stored one is kept.
        if (pw == null || pw.toString().length() == 0)
            return null;
        Object confirm = view.get("password.confirmPassword");
        String s = (pw instanceof EncryptedData) ? ((EncryptedData)pw).decryptToString() : pw.toString();
        // Without a confirmation field, no match is checked; encrypted values are compared after
        // decryption, so equal plain texts match.
        if (confirm != null) {
            String c = (confirm instanceof EncryptedData) ? ((EncryptedData)confirm).decryptToString() : confirm.toString();
            if (!s.equals(c))
                throw new GarrefenException(new Message("The password and its confirmation differ"));
        }
        // The result is always encrypted anew from the plain text, whether the input was encrypted
        // or not.
        return new EncryptedData(s);
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String name = view.getString("garrefen.accountId");
        String id = view.getString("garrefen.id");
        if (name == null && id == null)
            throw new GarrefenException(new Message("SES_SERVER_MISSING_USER_NAME", null));
        Provisioner prov = getProvisioner();
        // The password is checked before any lookup or permission check, so a mismatch fails the
        // checkin first.
        EncryptedData password = getPassword(view);
        // The lookup is by id when the view has one, else by name.
        WSUser stored = (WSUser)session.getObjectIfExists(Type.USER, (id != null) ? id : name);
        // a view without an id is a new user: the provisioner refuses an existing name
        if (stored == null || id == null) {
            // An id that no longer resolves is an error, rather than a reason to create a new
            // user.
            if (id != null)
                throw new ItemNotFound(Type.USER.getName() + ":" + id);
            if (!session.isAuthorized())
                session.checkPermission(Type.USER, Right.CREATE);
            WSUser user = new WSUser();
            user.setName(name);
            fromView(view, user);
            if (password != null)
                user.setPassword(password);
            // The disabled flag is set from the view even when absent, which gives whatever isTrue
            // returns for null.
            user.setDisabled(isTrue(view.get("garrefen.disabled")));
            ProvisioningOptions ops = options(session, name);
            ops.setUser(user);
            // Marks the provisioning as the creation of a new Lighthouse user.
            ops.setNewLighthouseUser(true);
            GarrefenResult result = prov.provision(ops);
            // the id of the new user's view, read by callers that create through the view
            result.addNamedResult("user", "User:" + name);
            return result;
        }
        if (!session.isAuthorized())
            session.checkPermission(stored, Right.MODIFY);
        LockInfo lock = session.getLock(Type.USER, stored.getId());
        // With the lock from checkoutView held, the stored user is cloned; without it,
        // checkoutObject fetches the user for modification here.
        WSUser user = (lock == null)
            ? (WSUser)session.checkoutObject(Type.USER, stored.getId(), null)
            : (WSUser)stored.cloneObject();
        fromView(view, user);
        // A null password is passed when the view sets none.
        return prov.update(user, password, options(session, user.getName()));
    }
}
