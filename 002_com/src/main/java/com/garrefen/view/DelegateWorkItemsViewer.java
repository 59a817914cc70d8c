/*
 * Reads and writes one work item delegation on a user, keyed by work item type. checkoutView
 * copies the user's delegate for getWorkItemType into the delegate.* attributes. checkinView
 * checks the user out, then either removes the delegate for the view's type or builds a new one
 * from the view, and checks the user back in. Each of the three refusals after the checkout goes
 * through refuse, which unlocks the user. DelegateApproversViewer changes only getWorkItemType.
 */
package com.garrefen.view;

import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.object.WSUser;
import com.garrefen.object.WorkItemType;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The work item delegation of a user ("DelegateWorkItems:<user>"): for
 * one work item type ("delegate.workItemType"), who gets the items
 * ("delegate.delegateType": selectedUsers with the user names in
 * "delegate.delegateTo", or manager) from "delegate.startDate" to
 * "delegate.endDate". Checking it in stores the delegate on the user;
 * "delegate.remove" ends the delegation of that type. The workflow
 * gives the user's new work items of that type to the delegate while
 * the delegation lasts.
 */
public class DelegateWorkItemsViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: DelegateWorkItemsViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATTR_USER = "delegate.user";
    public static final String ATTR_WORKITEM_TYPE = "delegate.workItemType";
    public static final String ATTR_DELEGATE_TYPE = "delegate.delegateType";
    public static final String ATTR_DELEGATE_TO = "delegate.delegateTo";
    public static final String ATTR_START = "delegate.startDate";
    public static final String ATTR_END = "delegate.endDate";
    public static final String ATTR_REMOVE = "delegate.remove";

    protected String getDefaultFormName(ViewMaster session) {
        return "Delegate Work Items Form";
    }

    /** The work item type the view starts with. */
    protected String getWorkItemType() {
        return WorkItemType.WORKITEM;
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        // Without a name, the view is for the session's own user.
        return checkoutView(session, session.getUser(), options);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        WSUser user = getUser(session, name, Right.VIEW);
        GenericObject view = new GenericObject();
        view.put(ATTR_USER, user.getName());
        view.put(ATTR_WORKITEM_TYPE, getWorkItemType());
        // With no delegate of this type, only the user and the type are filled in.
        WSUser.Delegate d = user.getWorkItemDelegate(getWorkItemType());
        if (d != null) {
            view.put(ATTR_DELEGATE_TYPE, d.getDelegateType());
            List names = new ArrayList();
            List refs = d.getDelegateToRefs();
            // Only the names are shown, and a null reference list gives an empty delegateTo list.
            for (int i = 0; refs != null && i < refs.size(); i++)
                names.add(((ObjectRef)refs.get(i)).getName());
            view.put(ATTR_DELEGATE_TO, names);
            view.put(ATTR_START, d.getStartDate());
            view.put(ATTR_END, d.getEndDate());
        }
        return view;
    }

    /**
     * A null name falls back to the session user. Users reach their own delegation without the
     * right; for another user, the right is checked unless the session is authorized.
     */
    WSUser getUser(ViewMaster session, String name, Right right) throws GarrefenException {
        WSUser user = (WSUser)session.getObject(Type.USER, (name != null) ? name : session.getUser());
        if (!session.isAuthorized() && !user.getName().equals(session.getUser()))
            session.checkPermission(user, right);
        return user;
    }

    /** Gives the user back and returns the reason as the result's error. */
    GarrefenResult refuse(ViewMaster session, String name, Message msg) throws GarrefenException {
        session.unlockObject(Type.USER, name, null);
        GarrefenResult result = new GarrefenResult();
        result.addError(msg);
        return result;
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        // A view without a type falls back to the viewer's own type; for example, an approvals
        // viewer uses "approval".
        String type = view.getString(ATTR_WORKITEM_TYPE);
        if (type == null)
            type = getWorkItemType();
        // Permission is checked on a plain fetch first. The user's name as stored is what gets
        // checked out and locked.
        String name = getUser(session, view.getString(ATTR_USER), Right.MODIFY).getName();
        WSUser user = (WSUser)session.checkoutObject(Type.USER, name, null);
        // Removal ignores every other delegate field in the view.
        if (view.getBoolean(ATTR_REMOVE)) {
            user.removeWorkItemDelegate(type);
        }
        else {
            WSUser.Delegate d = new WSUser.Delegate();
            d.setWorkItemType(type);
            String delegateType = view.getString(ATTR_DELEGATE_TYPE);
            // An unset delegate type means selected users, which then needs at least one name.
            d.setDelegateType((delegateType != null) ? delegateType : WSUser.Delegate.SELECTED_USERS_TYPE);
            List refs = new ArrayList();
            List names = view.getListOfStrings(ATTR_DELEGATE_TO);
            for (Iterator it = (names != null) ? names.iterator() : null; it != null && it.hasNext(); ) {
                String to = (String)it.next();
                // Each named user must exist. The first missing name refuses the whole change, and
                // the stored delegation stays as it was.
                if (session.getObjectIfExists(Type.USER, to) == null) {
                    return refuse(session, name, new Message("No user " + to + " to delegate to"));
                }
                refs.add(new ObjectRef(Type.USER, to));
            }
            // Only the selected users type needs names; for example, the manager type with an
            // empty list is accepted.
            if (WSUser.Delegate.SELECTED_USERS_TYPE.equals(d.getDelegateType()) && refs.isEmpty()) {
                return refuse(session, name, new Message("No user named to delegate to"));
            }
            d.setDelegateToRefs(refs);
            Date start = view.getDate(ATTR_START);
            // A missing start date means the delegation starts now.
            d.setStartDate((start != null) ? start : new Date());
            d.setEndDate(view.getDate(ATTR_END));
            // An end date is required; without one the change is refused and the user is unlocked.
            if (d.getEndDate() == null) {
                return refuse(session, name, new Message("The delegation needs an end date"));
            }
            // The delegate reaches the user only after every check has passed, so a refused view
            // never changes the user.
            user.addWorkItemDelegate(d);
        }
        session.checkinObject(user, null);
        return new GarrefenResult();
    }
}
