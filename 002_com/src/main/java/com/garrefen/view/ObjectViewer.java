package com.garrefen.view;

import com.garrefen.exception.ItemNotFound;
import com.garrefen.msgcat.Message;
import com.garrefen.object.GarrefenResult;
import com.garrefen.object.GenericObject;
import com.garrefen.object.LockInfo;
import com.garrefen.object.ObjectRef;
import com.garrefen.object.PersistentObject;
import com.garrefen.object.Right;
import com.garrefen.object.Type;
import com.garrefen.object.ViewMaster;
import com.garrefen.util.GarrefenException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Base of the views that edit one repository object ("<View>:<name>";
 * "<View>" alone, without a name, makes a new one): name, id,
 * organizations (the names of the object groups it is a member of) and
 * what the subclass adds. Checking the view in stores the object: a new
 * one is created, an existing one is updated under the lock the checkout
 * took; a view without a name, or naming objects that are not there, is
 * refused with the result's errors. The form is the one the "Form"
 * option names, else the viewer's own (getDefaultFormName) when the
 * repository has it.
 */
public abstract class ObjectViewer extends AbstractViewer {

    public static final String code_id =
        "$Id: ObjectViewer.java,v 1.1 2026/12/17 devuser Exp $";

    public static final String ATT_NAME = "name";
    public static final String ATT_ID = "id";
    public static final String ATT_ORGANIZATIONS = "organizations";

    /** The type of the object the view edits. */
    protected abstract Type getObjectType();

    /** Puts what the subclass shows of the object into the view. */
    protected void toView(ViewMaster session, PersistentObject obj, GenericObject view) throws GarrefenException {
    }

    /** Takes what the subclass shows back from the view into the object. */
    protected void fromView(ViewMaster session, GenericObject view, PersistentObject obj) throws GarrefenException {
    }

    /** A new object of the type. */
    protected PersistentObject newObject() throws GarrefenException {
        try {
            return (PersistentObject)getObjectType().getJavaClass().getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new GarrefenException(e);
        }
    }

    public GenericObject createView(ViewMaster session, Map options) throws GarrefenException {
        if (!session.isAuthorized())
            session.checkPermission(getObjectType(), Right.CREATE);
        PersistentObject obj = newObject();
        GenericObject view = new GenericObject();
        view.put(ATT_ORGANIZATIONS, new ArrayList());
        toView(session, obj, view);
        return view;
    }

    public GenericObject getView(ViewMaster session, String name, Map options) throws GarrefenException {
        if (name == null)
            return createView(session, options);
        PersistentObject obj = session.getObject(getObjectType(), name);
        if (!session.isAuthorized())
            session.checkPermission(obj, Right.VIEW);
        return toView(session, obj);
    }

    public GenericObject checkoutView(ViewMaster session, String name, Map options) throws GarrefenException {
        if (name == null)
            return createView(session, options);
        PersistentObject obj = session.getObject(getObjectType(), name);
        if (!session.isAuthorized())
            session.checkPermission(obj, Right.MODIFY);
        session.lockObject(getObjectType(), obj.getId(), null);
        return toView(session, obj);
    }

    GenericObject toView(ViewMaster session, PersistentObject obj) throws GarrefenException {
        GenericObject view = new GenericObject();
        view.put(ATT_NAME, obj.getName());
        view.put(ATT_ID, obj.getId());
        view.put(ATT_ORGANIZATIONS, refNames(obj.getMemberObjectGroupRefs()));
        toView(session, obj, view);
        return view;
    }

    public void unlockView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString(ATT_ID);
        if (id != null && session.getLock(getObjectType(), id) != null)
            session.unlockObject(getObjectType(), id, null);
    }

    public GarrefenResult checkinView(ViewMaster session, GenericObject view, Map options) throws GarrefenException {
        String id = view.getString(ATT_ID);
        PersistentObject obj;
        if (id == null) {
            String name = view.getString(ATT_NAME);
            if (name == null || name.trim().length() == 0) {
                GarrefenResult result = new GarrefenResult();
                result.addError(new Message("A name is needed"));
                return result;
            }
            obj = newObject();
            obj.setName(name.trim());
        }
        else {
            LockInfo lock = session.getLock(getObjectType(), id);
            obj = (lock == null) ? session.checkoutObject(getObjectType(), id, null)
                                 : session.getObject(getObjectType(), id).cloneObject();
        }
        try {
            List orgs = toList(view.get(ATT_ORGANIZATIONS));
            if (orgs != null && !orgs.equals(refNames(obj.getMemberObjectGroupRefs())))
                obj.setMemberObjectGroupRefs(refs(session, Type.OBJECT_GROUP, orgs));
            fromView(session, view, obj);
        }
        catch (ItemNotFound e) {
            // a name in the view that names nothing: the view is shown again
            GarrefenResult result = new GarrefenResult();
            List messages = e.getMessages();
            if (messages == null || messages.isEmpty())
                result.addError(new Message(e.getMessage()));
            for (int i = 0; messages != null && i < messages.size(); i++)
                result.addError((Message)messages.get(i));
            return result;
        }
        if (!session.isAuthorized())
            session.checkPermission(obj, (id == null) ? Right.CREATE : Right.MODIFY);
        // the references are resolved through the session's objects
        obj.setCache(session.getCache());
        GarrefenResult result = session.checkinObject(obj, null);
        return (result != null) ? result : new GarrefenResult();
    }

    public GarrefenResult deleteView(ViewMaster session, String name, Map options) throws GarrefenException {
        PersistentObject obj = session.getObject(getObjectType(), name);
        if (!session.isAuthorized())
            session.checkPermission(obj, Right.DELETE);
        session.deleteObject(getObjectType(), obj.getId(), null);
        return new GarrefenResult();
    }

    /** The names of the objects referred to. */
    static List refNames(Collection refs) {
        List names = new ArrayList();
        if (refs != null) {
            for (Object o : refs)
                names.add(((ObjectRef)o).getNameOrId());
        }
        return names;
    }

    /** References to the named objects of a type; an unknown name fails. */
    static List refs(ViewMaster session, Type type, List names) throws GarrefenException {
        List refs = new ArrayList();
        for (int i = 0; names != null && i < names.size(); i++) {
            PersistentObject o = session.getObject(type, names.get(i).toString());
            refs.add(new ObjectRef(type, o.getId(), o.getName()));
        }
        return refs;
    }

    /**
     * A view value as a list: a list as it is, a string (as a form's text
     * field posts it) split at commas, null when absent.
     */
    static List toList(Object value) {
        if (value == null || value instanceof List)
            return (List)value;
        List list = new ArrayList();
        String[] parts = value.toString().split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0)
                list.add(parts[i].trim());
        }
        return list;
    }
}
